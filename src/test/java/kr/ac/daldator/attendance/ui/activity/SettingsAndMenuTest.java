package kr.ac.daldator.attendance.ui.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tms.sdk.common.util.PushSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ac.daldator.attendance.AppHost;
import kr.ac.daldator.attendance.AppTestRunner;
import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.ui.fragment.AttendHistoryStuFragment;
import kr.ac.daldator.attendance.ui.fragment.MainProFragment;
import kr.ac.daldator.attendance.ui.fragment.MainStuFragment;
import kr.ac.daldator.attendance.ui.fragment.MessageBoxFragment;
import kr.ac.daldator.attendance.ui.fragment.SettingsFragment;
import kr.ac.daldator.attendance.ui.fragment.SmartAttendListFragment;
import kr.ac.daldator.attendance.ui.fragment.WebContainerFragment;
import stubs.Servers;
import stubs.push.PushServer;

/**
 * J19 (switch role), J20 (log out) and J21 (side menu) from the signed-in home, then what a session ended
 * elsewhere does to them: the server's message on the role switch, and the login screen at the next start.
 */
@RunWith(AppTestRunner.class)
public class SettingsAndMenuTest {

    /** J21: each item of the student's side menu opens its screen; the professor's items are not there. */
    @Test
    public void sideMenuOpensEachScreenOfTheRole() {
        Activity home = AppHost.login("20260001", "stu1pass!");
        assertNull(home.findViewById(R.id.SIDEMENU_ITEM_ATTEND));
        assertNull(home.findViewById(R.id.SIDEMENU_ITEM_RECERTIFICATION));
        Object[][] menu = {
                {R.id.SIDEMENU_ITEM_ATTEND_HISTORY, AttendHistoryStuFragment.class},
                {R.id.SIDEMENU_ITEM_MESSAGEBOX, MessageBoxFragment.class},
                {R.id.SIDEMENU_ITEM_OPPOSITION, "web/opposition/student?userId=20260001"},
                {R.id.SIDEMENU_ITEM_DEVICE, "web/device?userId=20260001"},
                {R.id.SIDEMENU_ITEM_TIMETABLE, "web/timetable?userId=20260001"},
                {R.id.SIDEMENU_ITEM_NOTIFICATION, "web/notice?userId=20260001"},
                {R.id.SIDEMENU_ITEM_GUIDE, "web/guide?userId=20260001"},
                {R.id.SIDEMENU_ITEM_PREFERENCES, SettingsFragment.class},
                {R.id.SIDEMENU_ITEM_HOME, MainStuFragment.class}};
        for (Object[] item : menu) {
            home.findViewById(R.id.ACTIONBAR_MENU).performClick();
            home.findViewById((Integer) item[0]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the menu closes, then the screen changes
            AppHost.settle();
            Fragment shown = shown(home);
            if (item[1] instanceof String) {
                assertEquals(WebContainerFragment.class, shown.getClass());
                assertTrue(((WebView) shown.getView().findViewById(R.id.WEB_CONTAINER_WEBVIEW)).getUrl().contains((String) item[1]));
            } else {
                assertEquals(item[1], shown.getClass());
            }
        }
    }

    /** J19: a professor-and-manager account switches to manager: A001 again, and the manager's home and menu. */
    @Test
    public void switchRoleReopensTheHomeForTheOtherRole() {
        Activity home = AppHost.login("MULTI01", "multipass!");
        assertEquals(SmartAttendListFragment.class, shown(home).getClass());
        assertNotNull(home.findViewById(R.id.SIDEMENU_ITEM_RECERTIFICATION));
        switchRole(home, "관리자");
        assertEquals(home, AppHost.top());
        assertEquals(MainProFragment.class, shown(home).getClass());
        assertNull(home.findViewById(R.id.SIDEMENU_ITEM_RECERTIFICATION));
    }

    /** J20: log out ends the SSO session and the push login and shows the login screen with the saved ID and password. */
    @Test
    public void logOutReturnsToTheLoginScreen() {
        Activity login = AppHost.launch();
        ((CheckBox) login.findViewById(R.id.LOGIN_CHECK_PASS)).setChecked(true);
        ((EditText) login.findViewById(R.id.LOGIN_INPUT_ID)).setText("20260003");
        ((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText("stu3pass!");
        login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
        AppHost.settle();
        confirm();
        Activity home = AppHost.top();
        String uuid = PushSettings.getUuid(home);
        PushServer.Device device = Servers.push.devices().stream().filter(d -> d.uuid.equals(uuid)).findFirst().get();
        assertEquals("Y", device.loginState);

        openSettings(home);
        home.findViewById(R.id.SETTING_LOGIN_ROW).performClick();
        AppHost.settle();
        confirm();
        Activity next = AppHost.top();
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(home.isDestroyed());
        assertFalse(Servers.attendance.signedIn("20260003"));
        assertEquals("N", device.loginState);
        assertEquals("20260003", ((TextView) next.findViewById(R.id.LOGIN_INPUT_ID)).getText().toString());
        assertEquals("stu3pass!", ((TextView) next.findViewById(R.id.LOGIN_INPUT_PASS)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.LOGIN_CHECK_ID)).isChecked());
    }

    /**
     * Logged out on another phone: the role switch's A001 answers an error envelope whose resMsg is shown, the
     * home stays; the next start's auto-login fails and opens the login screen.
     */
    @Test
    public void sessionEndedElsewhereShowsTheServerMessageThenTheLoginScreen() throws IOException {
        Activity home = AppHost.login("MULTI01", "multipass!");
        HttpURLConnection sso = (HttpURLConnection) new URL(Servers.attendance.url() + "/sso/login").openConnection();
        sso.setDoOutput(true);
        try (OutputStream out = sso.getOutputStream()) {
            out.write("loginId=MULTI01&type=logout".getBytes(UTF_8));
        }
        assertEquals(200, sso.getResponseCode());

        switchRole(home, "관리자");
        assertEquals("로그인 정보가 유효하지 않습니다. 다시 로그인해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsFragment.class, shown(home).getClass());

        assertEquals(LoginActivity.class, AppHost.launch().getClass());
    }

    /** The fragment on top of the home screen's container. */
    private static Fragment shown(Activity activity) {
        List<Fragment> fragments = ((MainActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) return fragments.get(i);
        }
        return null;
    }

    private static void openSettings(Activity home) {
        home.findViewById(R.id.ACTIONBAR_MENU).performClick();
        home.findViewById(R.id.SIDEMENU_ITEM_PREFERENCES).performClick();
        AppHost.settle();
    }

    /** Settings -> 권한 변경 -> the role's option -> 확인. */
    private static void switchRole(Activity home, String role) {
        openSettings(home);
        home.findViewById(R.id.SETTING_CHANGE_AUTHORITY).performClick();
        AppHost.settle();
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CONTAINER);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            if (option.getText().toString().equals(role)) option.performClick();
        }
        confirm();
    }

    /** Taps the confirm button of the dialog in front and lets the app rest. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM);
        button.performClick();
        AppHost.settle();
    }
}
