/*
 * Runs the splash screen by checking running tasks, root status and runtime permissions, then
 * driving a chain of asynchronous callbacks that ends in MainActivity or, after a splash delay, in
 * LoginActivity. The chain starts with getInitStatus on initStatusListener, which either blocks
 * for a forced update or stores settings and calls fetchSso, reporting to ssoListener. A non-empty
 * SSO value, possibly after an agreement dialog, goes to ssoClientId and userInfoListener, which
 * sets userId and either logs in directly or first scans beacons through bleListListener.
 * loginListener ends the chain, and every fallback passes through navigateWithMessage, whose
 * pending runnable and outstanding requests onDestroy drops.
 */
package kr.ac.daldator.attendance.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.dialog.SimpleDialog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResInitStatus;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.PeriodComparator;
import kr.ac.daldator.attendance.vo.AnimationRunnable;
import kr.ac.daldator.attendance.vo.OnStatusListener;

import org.json.JSONObject;

import security.root.check.RootChecker;

public class IntroActivity extends BaseActivity {

    /**
     * Log tag passed to every SLog call in this class.
     */
    private final String tag3 = IntroActivity.class.getSimpleName();

    private Handler handler;
    /**
     * Time when the init request was sent, taken in onCreate or after the permission result;
     * navigateWithMessage measures the splash delay from it.
     */
    private long startTime;
    /**
     * Becomes true once onCreate has passed the task check. It is saved and restored through the
     * "state" bundle, so a recreated instance is not finished by that check.
     */
    private boolean calledOnCreate;
    /**
     * Shared request source for init status, SSO client id and login, taken from the application.
     */
    private AttendanceApi loginService;
    private String userId;
    /**
     * Supplies the SSO value to ssoListener.
     */
    private NetworkStore pushManager;
    private BeaconScanner beaconScanner;

    /**
     * Posted to handler in onResume and removed in onPause to drive the loading animation.
     */
    private AnimationRunnable frameAnimator;
    private AnimationDrawable loadingAnimation;
    /**
     * Status line under the animation, switched to version-check or auto-login text as the chain
     * advances.
     */
    private TextView guideText;
    /**
     * 스플래시 화면에서 지연 후 실행되는 화면 전환 runnable
     * <ul>
     * <li>pending 된 runnable 은 {@link #onDestroy()} 시점에서 제거</li>
     * </ul>
     */
    private NavigateRunnable pendingNavigation;

    private void navigateTo(Class<?> targetClass) {
        navigateWithMessage(targetClass, null);
    }

    private void navigateWithResId(Class<?> targetClass, int resId) {
        navigateWithMessage(targetClass, getString(resId));
    }

    /**
     * Shows the message, then schedules NavigateRunnable so the splash lasts about three seconds
     * from startTime. With 1200 ms elapsed the delay is 1800 ms; past 3000 ms the delay is
     * negative and Handler treats it as zero, running it as soon as possible.
     */
    private void navigateWithMessage(Class<?> targetClass, String message) {
        showToastMessage(message);
        long elapsedTime = System.currentTimeMillis() - startTime;
        pendingNavigation = new NavigateRunnable(targetClass);
        long delay = 3000L - elapsedTime;
        handler.postDelayed(pendingNavigation, delay);
    }

    /**
     * Receives the init status reply. On success it may stop for a forced update, otherwise it
     * stores settings and continues to fetchSso.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResInitStatus> initStatusListener
            = new HttpBaseConnectionTask.OnStatusListener<ResInitStatus>() {

        @Override
        public void onCancel() {
            // A cancelled init request ends the splash without navigating anywhere.
            finish();
        }

        @Override
        public void onError(Exception e) {
            // A network failure shows a dialog whose confirm retries the request and whose cancel
            // closes the activity.
            SimpleDialog dialog = new SimpleDialog(IntroActivity.this);
            dialog.setTitleText(getString(R.string.alert));
            dialog.setContent(getString(R.string.error_network_intro));
            dialog.setListener(errorDialogListener);
            ((SCampusApplication) getApplication()).showDialog(dialog);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResInitStatus response) {
            String resCd = header.resCd;
            // Only result code "000000" continues; any other code shows the server message and
            // closes the activity.
            if (TextUtils.equals(resCd, "000000")) {
                // The blocking dialog appears only when an update is required for response.appVer
                // and the server flags it as forced with "Y"; an optional update falls through to
                // normal startup.
                if (CommonUtils.isUpdateRequired(IntroActivity.this, response.appVer)
                        && TextUtils.equals(response.isForceUpdate, "Y")) {
                    SimpleDialog dialog = new SimpleDialog(IntroActivity.this);
                    dialog.setTitleText(getString(R.string.alert));
                    dialog.setContent(getString(R.string.upgrade_force));
                    dialog.setListener(updateDialogListener);
                    // Any dismissal of the forced update dialog closes the activity, so startup
                    // cannot continue past it.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    // The download URL rides in the dialog's extras and comes back to
                    // updateDialogListener.onConfirmed.
                    Bundle fragmentArgs = dialog.getExtras();
                    fragmentArgs.putString("app_url", response.appUrl);
                    ((SCampusApplication) getApplication()).showDialog(dialog);
                    return;
                }
                // Settings from the init reply are stored only on the non-forced path, before the
                // SSO step starts.
                AppPreferences.setPeriod(IntroActivity.this, response.bleScanPeriod);
                AppPreferences.setVersion(IntroActivity.this, response.appVer);
                AppPreferences.setPushAuthKey(IntroActivity.this, response.pushAuthkey);

                // Hands control to ssoListener; nothing further happens here until it reports.
                pushManager.fetchSso(ssoListener);
            } else {
                showToastMessage(header.resMsg);
                finish();
            }
        }
    };

    /**
     * Confirm opens the app URL from the dialog extras with ACTION_VIEW; a missing or empty URL
     * does nothing.
     */
    private SimpleDialog.SimpleDialogListener updateDialogListener
            = new SimpleDialog.SimpleDialogListener() {

        @Override
        public void onConfirmed(Bundle extras) {
            // A false result from checkDoubleClick drops the tap, which guards against repeated
            // presses.
            if (!checkDoubleClick())
                return;
            String appUrl = null;
            if (extras != null) {
                appUrl = extras.getString("app_url");
            }
            if (!TextUtils.isEmpty(appUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // 해당 URL을 처리할 수 없는 경우 무시한다.
                }
            }
        }

        @Override
        public void onCancelled(Bundle extras) {
            // Cancel only passes the double-click check and does nothing more here.
            if (!checkDoubleClick())
                return;
        }
    };


    private SimpleDialog.SimpleDialogListener errorDialogListener
            = new SimpleDialog.SimpleDialogListener() {

        @Override
        public void onConfirmed(Bundle extras) {
            if (!checkDoubleClick())
                return;
            // Retry resets the guide text and cancels any request still tied to initStatusListener
            // before issuing a new one.
            guideText.setText(R.string.intro_check_version);
            loginService.cancelRequest(initStatusListener);
            loginService.getInitStatus(initStatusListener);
        }

        @Override
        public void onCancelled(Bundle extras) {
            if (!checkDoubleClick())
                return;
            // Declining the retry closes the splash.
            finish();
        }
    };

    /**
     * Handles the terms agreement dialog shown before an SSO login when preferences still require
     * agreement.
     */
    private SimpleDialog.SimpleDialogListener ssoConfirmListener
            = new SimpleDialog.SimpleDialogListener() {
        @Override
        public void onConfirmed(Bundle extras) {
            if (!checkDoubleClick())
                return;
            // Agreement is recorded before the SSO value is checked, so it is stored even when the
            // flow then falls back to LoginActivity.
            AppPreferences.setAgreementFirstShot(IntroActivity.this, true);

            String sso = null;
            if (extras != null)
                sso = extras.getString("sso");
            // The SSO value comes from the extras filled in by ssoListener; without it the user
            // goes to manual login.
            if (!TextUtils.isEmpty(sso)) {
                loginService.ssoClientId(sso, userInfoListener);
            } else {
                navigateTo(LoginActivity.class);
            }
        }

        @Override
        public void onCancelled(Bundle extras) {
            if (!checkDoubleClick())
                return;
            // Declining the agreement skips SSO and goes to manual login.
            navigateTo(LoginActivity.class);
        }
    };

    /**
     * Outcome of pushManager.fetchSso. An empty value, an error or onStart each send the user to
     * LoginActivity.
     */
    private OnStatusListener<String> ssoListener
            = new OnStatusListener<String>() {

        @Override
        public void onStart() {
            navigateTo(LoginActivity.class);
        }

        @Override
        public void onError(Exception e) {
            navigateTo(LoginActivity.class);
        }

        @Override
        public void onSuccess(String sso) {
            if (!TextUtils.isEmpty(sso)) {

                // The agreement dialog appears only when preferences say it is still needed;
                // otherwise the SSO value goes straight to ssoClientId.
                if (AppPreferences.isAgreementNeeded(IntroActivity.this)) {

                    SimpleDialog dialog = new SimpleDialog(IntroActivity.this);

                    dialog.setTitleText(getString(R.string.usring_confirm_title));
                    dialog.setContent(getString(R.string.usring_confirm_content));
                    dialog.setConfirmText(getString(R.string.agreement));
                    dialog.setCloseText(getString(R.string.cancel));
                    dialog.setListener(ssoConfirmListener);

                    Bundle fragmentArgs = dialog.getExtras();
                    fragmentArgs.putString("sso", sso);
                    ((SCampusApplication)getApplication()).showDialog(dialog);

                } else {
                    loginService.ssoClientId(sso, userInfoListener);
                }
            } else {
                navigateTo(LoginActivity.class);
            }
        }
    };

    /**
     * Parses the pipe-separated reply of ssoClientId into a result code, user id and token.
     */
    private OnStatusListener<String> userInfoListener
            = new OnStatusListener<String>() {

        @Override
        public void onStart() {
            navigateTo(LoginActivity.class);
        }

        @Override
        public void onError(Exception e) {
            navigateTo(LoginActivity.class);
        }

        @Override
        public void onSuccess(String userInfo) {
            boolean autoLoginResult = false;

            if (!TextUtils.isEmpty(userInfo)) {
                // split drops trailing empty fields. "S000|ab12|x|tok" gives four parts, while
                // "S000|ab12||" gives two, so in the second case no token is stored.
                String[] split = userInfo.split("\\|");

				/* API 응답 결과 코드 */
                String succCode = (split.length > 0) ? split[0] : null;
                /** API 응답결과 코드 실패시 처리. S000 : 성공 */
                if (!TextUtils.equals(succCode, "S000")) { // 응답코드 S000이 아니면 모두 로그인 페이지로 이동
                    navigateTo(LoginActivity.class);
                    return;
                }

                /* 사용자 토큰 */
                if (split.length > 3) {
                    String token = split[3];
                    AppPreferences.setToken(IntroActivity.this, token);
                }
                if (split.length > 1) {
                    userId = split[1];
                }
                // An empty id after a successful code falls back to LoginActivity. Otherwise the
                // id is uppercased with the default locale and kept in userId for login and for
                // saving in loginListener.
                if (!TextUtils.isEmpty(userId)) {
                    userId = userId.toUpperCase(Locale.getDefault());
                    // 자동출석
                    autoLoginResult = AppPreferences.isAttendAuto(IntroActivity.this);

                    // With automatic attendance on, login waits for a beacon scan so the strongest
                    // beacon can go with it. Otherwise login is sent at once with a null beacon
                    // list.
                    if (autoLoginResult) {
                        // Any earlier scan registered to bleListListener is cancelled before a new
                        // one starts.
                        beaconScanner.cancelScan(bleListListener);
                        beaconScanner.startScan(false, bleListListener);
                    } else {
                        guideText.setText(R.string.loading_auto_login);
                        loginService.cancelRequest(loginListener);
                        loginService.login(userId, "", "", null, loginListener);
                    }
                    return;
                }
                navigateTo(LoginActivity.class);
            } else {
                navigateTo(LoginActivity.class);
                return;
            }
        }
    };

    private OnStatusListener<ArrayList<BleList>> bleListListener = new OnStatusListener<ArrayList<BleList>>() {
        @Override
        public void onStart() {
            // When the scanner calls onStart, login is sent without any beacon list.
            guideText.setText(R.string.loading_auto_login);
            loginService.cancelRequest(loginListener);
            loginService.login(userId, "", "", null, loginListener);
        }

        @Override
        public void onError(Exception e) {
            navigateTo(LoginActivity.class);
        }

        @Override
        public void onSuccess(ArrayList<BleList> result) {
            ArrayList<BleList> unit_ble_list;
            // Starts below any real reading so the first non-zero RSSI becomes the best.
            Integer rssiPair = Integer.MIN_VALUE;
            BleList unitBle = null;

            // RSSI 값이 가장 큰 비콘 하나만 로그인에 전달한다.
            for (BleList element : result) {
                Integer rssi = Integer.valueOf(element.bleRssi);
                if (rssi == null || rssi == 0)
                    continue;
                // Readings of zero are skipped. For readings of -70, 0 and -55, the beacon at -55
                // is kept and sent alone.
                if (rssi > rssiPair) {
                    rssiPair = rssi;
                    unitBle = element;
                }
            }

            // An empty list, not null, is sent when no beacon qualified.
            unit_ble_list = new ArrayList<BleList>();
            if (unitBle != null) {
                unit_ble_list.add(unitBle);
            }

            guideText.setText(R.string.loading_auto_login);
            loginService.cancelRequest(loginListener);
            loginService.login(userId, "", "", unit_ble_list, loginListener);
        }
    };

    private HttpBaseConnectionTask.OnStatusListener<ResLogin> loginListener
            = new HttpBaseConnectionTask.OnStatusListener<ResLogin>() {

        @Override
        public void onCancel() {
            // Cancel and error both show the failure toast and leave through the delayed
            // LoginActivity route.
            navigateWithResId(LoginActivity.class, R.string.toast_fail_login);
        }

        @Override
        public void onError(Exception e) {
            navigateWithResId(LoginActivity.class, R.string.toast_fail_login);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResLogin response) {
            String resultCd = header.resCd;
            // Success saves the uppercased id as the login id and opens MainActivity directly,
            // without the splash delay. Other codes show the server message and go to
            // LoginActivity after the delay.
            if (TextUtils.equals(resultCd, "000000")) {
                AppPreferences.setLoginId(IntroActivity.this, userId);
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);

                // authType "0" maps to type_stu, "1" to type_pro, "2" to type_ch and "3" to
                // type_ma; any other value leaves user_type unset.
                if (TextUtils.equals(response.authType, "0")) {
                    intent.putExtra("user_type", "type_stu");
                } else if (TextUtils.equals(response.authType, "3")) {
                    intent.putExtra("user_type", "type_ma");
                } else if (TextUtils.equals(response.authType, "1")) {
                    intent.putExtra("user_type", "type_pro");
                } else if (TextUtils.equals(response.authType, "2")) {
                    intent.putExtra("user_type", "type_ch");
                }

                // Each lecture's periodList is sorted in place with PeriodComparator before the
                // response goes into the intent. Null lectures and null period lists are skipped.
                for (LectureList element : response.todayLectureList) {
                    if (element != null) {
                        if (element.periodList != null) {
                            Collections.sort(element.periodList,
                                    PeriodComparator.periodComparator);
                        }
                    }
                }
                // Server time, the full login response and the user id travel to MainActivity as
                // extras.
                intent.putExtra("sys_time", header.sysTime);
                intent.putExtra("login_data", response);
                intent.putExtra("login_id", userId);
                startActivity(intent);
                finish();
            } else {
                navigateWithMessage(LoginActivity.class, header.resMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // calledOnCreate is restored before super.onCreate and the task check below, which depends
        // on it; the bundle comes from onSaveInstanceState.
        if (savedInstanceState != null) {
            Bundle extras = savedInstanceState.getBundle("state");
            calledOnCreate = extras.getBoolean("calledOnCreate");
        }
        super.onCreate(savedInstanceState);
        SLog.verbose(tag3, ">> onCreate");

        com.tms.sdk.api.request.DeviceCertRequest deviceCertRequest = new com.tms.sdk.api.request.DeviceCertRequest(getApplicationContext());
        deviceCertRequest.requestCert(new com.tms.sdk.network.ApiClient.ResponseListener() {
            @Override
            public void response(String resultCode, JSONObject data) {
                "000".equals(resultCode);
            }
        });

        // Intent에 대한 검증을 하기 위해 Intent를 가져온다.
        Intent intent = getIntent();

        // 모든 엑티비티에 대한 태스크 정보와 각 태스크의 정보를 알 수 있는 ActivityManager를 가져오고
        // 태스크 정보를 가져온다. (최대 몇개까지 가져올지에 대한 파라미터가 들어간다.)
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // On recent platforms getRunningTasks returns only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = activityManager
                .getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo taskInfo : list) {

            // Top Activity는 최상위에 있는 액티비티
            // Base Activity는 최하단에 있는 액티비티
            String topActivity = taskInfo.topActivity.getClassName();
            String baseActivity = taskInfo.baseActivity.getClassName();

            SLog.verbose(tag3, "++ onCreate taskInfo.numActivities : "
                    + taskInfo.numActivities);

            String cls1 = LoginActivity.class.getName();
            String cls2 = MainActivity.class.getName();

            // 최상단 또는 최하단 Activity가 LoginActivity 또는 MainActivity 인 경우만 확인한다.
            if (!(topActivity.equals(cls1) || baseActivity.equals(cls1) //
                    || topActivity.equals(cls2) || baseActivity.equals(cls2))) {
                // Only tasks whose top or base activity is LoginActivity or MainActivity are
                // examined.
                continue;
            }

            // In such a task holding more than one activity, a fresh instance launched without
            // FLAG_ACTIVITY_CLEAR_TOP finishes at once and leaves the running screens in front. An
            // instance restored with calledOnCreate set only logs and continues.
            if (taskInfo.numActivities > 1) {

                SLog.verbose(tag3, "++ onCreate onCreateCalled : " + calledOnCreate);
                SLog.verbose(tag3, "++ onCreate topActivity : " + topActivity);
                SLog.verbose(tag3, "++ onCreate baseActivity : " + baseActivity);

                if (calledOnCreate) {

                    // onCreate is called.
                    // activity instance is alive.
                    String message = String.format("%s.onCreate() pass finish()", getClass()
                            .getSimpleName());
                    SLog.debug(tag3, message);
                } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {

                    // onCreate is not called
                    // activity instance are destroyed
                    String message = String.format("%s.onCreate() excute finish()", getClass()
                            .getSimpleName());
                    SLog.debug(tag3, message);
                    finish();
                    return;
                }
            }
        }
        // Set only after the task check passes, so it is saved with this instance's state.
        calledOnCreate = true;

        // A device reported as both rooted and confirmed gets a toast, and the activity closes
        // before any layout or request is set up.
        if (RootChecker.isRooted() && RootChecker.isRootConfirmed()) {
            showToast(R.string.rooting_guide);
            finish();
            return;
        }

        SCampusApplication application = (SCampusApplication) getApplication();

        setContentView(R.layout.intro);

        guideText = (TextView) findViewById(R.id.INTRO_GUIDE);

        View loadingImage = findViewById(R.id.INTRO_LOADING);
        // The loading view's background must be an AnimationDrawable; frameAnimator drives it once
        // it is posted in onResume.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimator = new AnimationRunnable(loadingAnimation);

        // Shared service objects come from the application; onDestroy removes this activity's
        // listeners from them.
        loginService = application.getAccountStore();
        pushManager = application.getNetworkStore();
        beaconScanner = application.getPreferenceStore();
        // Created on the main thread and bound to its looper, this handler carries both the
        // animation and the delayed navigation.
        handler = new Handler();

        List<String> permissionList = new ArrayList<String>();

        // WRITE_EXTERNAL_STORAGE is requested only below API 30. BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT exist as runtime permissions from API 31.
        if (android.os.Build.VERSION.SDK_INT < 30) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);

        String[] permissions = permissionList.toArray(new String[permissionList.size()]);
        // When requestPermissions returns false, startup pauses here and resumes in
        // onRequestPermissionsResult with request code 1.
        if (!CommonUtils.requestPermissions(permissions, this, 1)) {
            return;
        }

        startTime = System.currentTimeMillis();

        // Starts the callback chain; the auth type in preferences is then reset to null.
        loginService.getInitStatus(initStatusListener);
        AppPreferences.setAuthType(this, null);
    }

    /**
     * Opens targetClass and closes the splash when the delayed post fires.
     */
    private class NavigateRunnable implements Runnable {

        final Class<?> targetClass;

        public NavigateRunnable(Class<?> targetClass) {
            this.targetClass = targetClass;
        }

        @Override
        public void run() {
            Intent intent = new Intent(IntroActivity.this, targetClass);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        // Removing the pending navigation keeps a destroyed splash from starting LoginActivity
        // later.
        if (handler != null && pendingNavigation != null) {
            handler.removeCallbacks(pendingNavigation);
        }

        // Outstanding requests tied to each listener are cancelled, and the SSO callback and the
        // beacon scan are removed.
        if (loginService != null) {
            loginService.cancelRequest(initStatusListener);
            loginService.cancelRequest(userInfoListener);
            loginService.cancelRequest(loginListener);
        }

        if (pushManager != null) {
            pushManager.removeCallback(ssoListener);
        }
        if (beaconScanner != null) {
            beaconScanner.cancelScan(bleListListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Both the queued post and the running frames stop while the screen is hidden; onResume
        // restarts them.
        handler.removeCallbacks(frameAnimator);
        frameAnimator.stopAnimation();

        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the call in onCreate. Startup continues whatever was granted, and
        // startTime is reset so the splash delay counts from here.
        switch (requestCode) {
            case 1: {
                startTime = System.currentTimeMillis();
                loginService.getInitStatus(initStatusListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.removeCallbacks(frameAnimator);
        // The animation starts 100 ms after resume; the earlier post is removed first so only one
        // is queued.
        handler.postDelayed(frameAnimator, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // calledOnCreate is nested in a "state" bundle that onCreate reads back when the activity
        // is recreated.
        Bundle extras = new Bundle();
        extras.putBoolean("calledOnCreate",
                calledOnCreate);
        outState.putBundle("state", extras);
        super.onSaveInstanceState(outState);
    }
}
