package kr.ac.daldator.attendance.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tms.sdk.common.util.PushSettings;

import kr.ac.daldator.attendance.AppHost;
import kr.ac.daldator.attendance.AppTestRunner;
import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.ui.fragment.MainStuFragment;
import stubs.Servers;
import stubs.push.PushServer;

/**
 * J1 (start-up) and J2 (log in) from the launcher, then the rules they rest on: the login screen's refusals and
 * SSO error, and R001's force-update branch.
 */
@RunWith(AppTestRunner.class)
public class StartAndLoginTest {

    /** J2: ID and password -> SSO -> A001 -> push-server login -> the student's home. */
    @Test
    public void logInOpensTheHomeOfTheRole() {
        Activity home = AppHost.login("20260001", "stu1pass!");
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(((MainActivity) home).getSupportFragmentManager().findFragmentByTag(MainStuFragment.class.getSimpleName()).isVisible());
        assertTrue(AppHost.texts().contains("나의 출결"));
        String uuid = PushSettings.getUuid(home);
        PushServer.Device device = Servers.push.devices().stream().filter(d -> d.uuid.equals(uuid)).findFirst().get();
        assertEquals("20260001", device.custId);
        assertEquals("Y", device.loginState);
    }

    /** J1: a later start asks for the permissions, checks R001 and signs in with the stored SSO token, no login screen. */
    @Test
    public void startSignsInWithTheStoredToken() {
        AppHost.login("20260002", "stu2pass!");
        Activity home = AppHost.launch();
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(((MainActivity) home).getSupportFragmentManager().findFragmentByTag(MainStuFragment.class.getSimpleName()).isVisible());
        assertEquals(PackageManager.PERMISSION_GRANTED, home.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /** A wrong password shows the SSO's error and stays on the login screen; an empty field is refused at once. */
    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        Activity login = AppHost.login("20260001", "wrong-pass!");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(login.getString(R.string.toast_sso_fail_f002), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText("");
        login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
        AppHost.settle();
        assertEquals(login.getString(R.string.error_check_pass_before_login), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.LOGIN_INPUT_ID)).setText("");
        ((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText("stu1pass!");
        login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
        AppHost.settle();
        assertEquals(login.getString(R.string.error_check_id_before_login), ShadowToast.getTextOfLatestToast());
        assertEquals(login, AppHost.top());
    }

    /** R001: a newer version with isForceUpdate=Y stops the start at the update dialog; the same version does not. */
    @Test
    public void forceUpdateStopsTheStartOnlyForANewerVersion() {
        String forced = Servers.attendance.setApp("isForceUpdate", "Y");
        String version = Servers.attendance.setApp("appVer", "1.0.0");
        try {
            assertEquals(LoginActivity.class, AppHost.launch().getClass());

            Servers.attendance.setApp("appVer", "1.0.1");
            Activity intro = AppHost.launch();
            assertEquals(IntroActivity.class, intro.getClass());
            assertTrue(AppHost.texts().contains(intro.getString(R.string.upgrade_force)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().contains("id=kr.ac.daldator.attendance"));
            AppHost.settle();
            assertNull(AppHost.top());
        } finally {
            Servers.attendance.setApp("isForceUpdate", forced);
            Servers.attendance.setApp("appVer", version);
        }
    }
}
