/*
 * Drives the login screen: the login button checks the typed id and password, may ask for usage
 * agreement first, then calls ssoLogin. The pipe-separated SSO reply gives a token, which is
 * stored, and a user id, which is upper-cased into upperId. That id goes to the attendance login,
 * either directly or, in auto-attend mode, after a BLE scan that picks the strongest beacon. On
 * success the id and password are saved as the check boxes say and MainActivity opens with the
 * login result. The managers are set in onCreate, and onDestroy cancels the pending request and
 * scan.
 */
package kr.ac.daldator.attendance.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.PeriodComparator;
import kr.ac.daldator.attendance.vo.OnStatusListener;
import kr.ac.daldator.attendance.dialog.SimpleDialog;

import org.json.JSONObject;

/**
 * 로그인 Activity
 */
@SuppressWarnings("FieldCanBeLocal")
public class LoginActivity extends BaseABActivity implements View.OnClickListener {

    /**
     * Tag passed with every showLoading, showLoadingMessage and hideLoading call in this activity,
     * and used as the log tag.
     */
    private String logTag = LoginActivity.class.getSimpleName();
    /**
     * 아이디 입력창
     */
    private EditText idInput;
    /**
     * 비밀번호 입력창
     */
    private EditText passInput;
    /**
     * 아이디 저장 체크 박스
     */
    private CheckBox idCheckBox;
    /**
     * 비밀번호 저장 체크 박스
     */
    private CheckBox passCheckBox;
    /**
     * These three managers are set in onCreate from the application; every login, cancel and scan
     * call in the callbacks and onClick goes through them.
     */
    private AttendanceApi loginManager;
    private NetworkStore sessionManager;
    private BeaconScanner bleManager;

    /**
     * 아이디 저장 / 비밀번호 저장 체크 박스를 서로 연동한다.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Together the two branches keep one rule: password saved implies id saved. The
            // setChecked calls re-enter this listener but never loop: unchecking id makes pass
            // false, which the pass branch ignores, and checking pass makes id true, which the id
            // branch ignores.
            int resId = buttonView.getId();
            if (resId == R.id.LOGIN_CHECK_ID) {
                if (!isChecked) {
                    // 아이디를 저장하지 않는다면, 비밀번호도 저장하지 않도록 설정
                    passCheckBox.setChecked(false);
                }
            } else if (resId == R.id.LOGIN_CHECK_PASS) {
                if (isChecked) {
                    // 비밀번호를 저장한다면, 아이디도 저장해야 한다.
                    idCheckBox.setChecked(true);
                }
            }
        }
    };

    /**
     * Listener for the usage agreement dialog built in onClick; the id and password travel in the
     * dialog's extras, not in fields.
     */
    private SimpleDialog.SimpleDialogListener confirmCallback = new SimpleDialog.SimpleDialogListener() {

        @Override
        public void onConfirmed(Bundle extras) {
            // A tap rejected by checkDoubleClick() ends here, before the agreement flag is stored
            // or a login starts.
            if (!checkDoubleClick()) {
                return;
            }

            // Stored before the SSO request is sent, so the flag is set even if that login later
            // fails.
            AppPreferences.setAgreementFirstShot(LoginActivity.this, true);

            // 로그인 버튼 Event 처리
            if (extras != null) {
                String id = extras.getString("id");
                String pass = extras.getString("pass");
                // Both values were already checked non-empty in onClick before being put in the
                // extras; this only guards extras that lack them.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pass)) {
                    showLoadingMessage(getString(R.string.loading_login), logTag);
                    loginManager.ssoLogin(id, pass, loginCallback);
                }
            }
        }

        @Override
        public void onCancelled(Bundle extras) {
            // Cancelling runs only the double-click check; no login is started and the loading
            // indicator was never shown.
            if (!checkDoubleClick()) {
                return;
            }
        }
    };

    /**
     * Upper-cased user id shared by loginCallback, bleCallback and the hidden test button; it must
     * be assigned before a scan or login starts, since bleCallback reads it when it fires.
     */
    String upperId = null;

    /**
     * SSO Login Callback
     */
    private kr.ac.daldator.attendance.vo.OnStatusListener<String> loginCallback = new kr.ac.daldator.attendance.vo.OnStatusListener<String>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(Exception ex) {
            // SSO transport failure: show the network error and end the loading state started
            // before ssoLogin.
            showToast(R.string.error_network);
            hideLoading(logTag);
        }

        @Override
        public void onSuccess(String response) {
            // An empty reply ends loading silently, with no toast.
            if (TextUtils.isEmpty(response)) {
                hideLoading(logTag);
                return;
            } else {
                // The reply is split on '|': field 0 is the status code, field 1 the user id,
                // field 3 the token. Example "S000|ab12|x|tk" gives mainCode "S000", upperId
                // "AB12" and token "tk".
                String[] chunks = response.split("\\|");
                String mainCode = null;
                if (chunks.length > 0) {
                    mainCode = chunks[0];
                }
                // Any code other than "S000", including null when the split yields no fields, ends
                // loading and shows the SSO failure message mapped from that code.
                if (!TextUtils.equals(mainCode, "S000")) {
                    hideLoading(logTag);
                    showToast(CommonUtils.getSsoFailMessageId(mainCode));
                    return;
                } else {

                    String token = null;
                    // A token exists only when there are at least four fields; it is written to
                    // AppPreferences as received but handed to sessionManager only when non-empty.
                    if (chunks.length > 3) {
                        token = chunks[3];
                        AppPreferences.setToken(LoginActivity.this, token);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        sessionManager.saveToken(token, null);
                    }
                }

                if (chunks.length > 1) {
                    upperId = chunks[1];
                }

                // 학번 형식으로 바꾸어준다.
                if (!TextUtils.isEmpty(upperId)) {
                    // Upper-cased with the device's default locale.
                    upperId = upperId.toUpperCase(Locale.getDefault());
                    boolean isAutoAttend = AppPreferences.isAttendAuto(LoginActivity.this);
                    if (isAutoAttend) {
                        // 자동 출석모드
                        bleManager.cancelScan(bleCallback);
                        bleManager.startScan(false, bleCallback);
                    } else {
                        // 평상시 모드
                        loginManager.cancelRequest(loginResponseCallback);
                        loginManager.login(upperId, "", "", null, loginResponseCallback);
                    }
                } else {
                    // No user id in the reply: loading ends and nothing further happens.
                    hideLoading(logTag);
                }
            }
        }
    };

    /**
     * 자동 출석 모드에서 BLE 스캔이 끝난 후의 CallBack
     */
    private kr.ac.daldator.attendance.vo.OnStatusListener<ArrayList<BleList>> bleCallback = new kr.ac.daldator.attendance.vo.OnStatusListener<ArrayList<BleList>>() {
        // A beacon-less login is sent as soon as the scan starts, and again if the scan fails, so
        // login does not wait on BLE; onSuccess later cancels that request and resends with a
        // beacon.
        @Override
        public void onStart() {
            loginManager.cancelRequest(loginResponseCallback);
            loginManager.login(upperId, "", "", null, loginResponseCallback);
        }

        @Override
        public void onError(Exception ex) {
            loginManager.cancelRequest(loginResponseCallback);
            loginManager.login(upperId, "", "", null, loginResponseCallback);
        }

        @Override
        public void onSuccess(ArrayList<BleList> data) {
            ArrayList<BleList> scanLists = new ArrayList<>();
            {
                // Picks the beacon with the highest non-zero RSSI, keeping the first on ties.
                // Example: values "-70", "0", "-55" select the "-55" beacon. With no data, or only
                // zero values, scanLists stays empty and is sent empty.
                int rssi = Integer.MIN_VALUE;
                BleList maxBle = null;
                for (BleList ble : data) {
                    Integer bleRssi = Integer.valueOf(ble.bleRssi);
                    if (bleRssi != null && bleRssi != 0 && bleRssi > rssi) {
                        rssi = bleRssi;
                        maxBle = ble;
                    }
                }

                if (maxBle != null) {
                    // 가장 rssi 값이 높은 Ble 를 담는다.
                    scanLists.add(maxBle);
                }
            }

            loginManager.cancelRequest(loginResponseCallback);
            // The list sent here holds at most one beacon.
            loginManager.login(upperId, "", "", scanLists, loginResponseCallback);
        }
    };

    /**
     * login CallBack
     */
    private HttpBaseConnectionTask.OnStatusListener<ResLogin> loginResponseCallback = new HttpBaseConnectionTask.OnStatusListener<ResLogin>() {

        @Override
        public void onError(Exception ex) {
            showToast(R.string.error_network);
            hideLoading(logTag);
        }

        @Override
        public void onSuccess(ResMsgHeader resMsgHeader, ResLogin result) {
            // "000000" is the only result code treated as success; any other shows the server's
            // message.
            if (TextUtils.equals(resMsgHeader.resCd, "000000")) {
                boolean idChecked = idCheckBox.isChecked();
                boolean passChecked = passCheckBox.isChecked();

                // Both saves use getLoginId(), the typed id trimmed and upper-cased, not upperId
                // from the SSO reply; each check box decides whether its value is kept.
                AppPreferences.saveLoginId(LoginActivity.this, idChecked, getLoginId());
                AppPreferences.saveLoginPass(LoginActivity.this, passChecked, passInput.getText().toString());

                SLog.error(logTag, " ++ login push ");
                // Registers the login id with the push SDK; only when it answers "000" is
                // setConfig("Y", "Y") sent. Both results are only logged, and the move to
                // MainActivity below does not wait for them.
                new com.tms.sdk.api.request.LoginRequest(getApplicationContext()).login(LoginActivity.this.getLoginId(), null, new com.tms.sdk.network.ApiClient.ResponseListener() {
                    @Override
                    public void response(String resCode, JSONObject responseObject) {
                        SLog.error(logTag, " ++ login push result=" + resCode);
                        if ("000".equals(resCode)) {
                            new com.tms.sdk.api.request.SetConfigRequest(getApplicationContext()).setConfig("Y", "Y", new com.tms.sdk.network.ApiClient.ResponseListener() {
                                @Override
                                public void response(String resCode, JSONObject responseObject) {
                                }
                            });
                        }
                    }
                });

                // 메인 Activity 로 이동한다
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                // Maps authType "0", "3", "1", "2" to student, MA, professor and CH; any other
                // value puts no user_type extra.
                if (TextUtils.equals(result.authType, "0")) {
                    intent.putExtra("user_type", "type_stu");
                } else if (TextUtils.equals(result.authType, "3")) {
                    intent.putExtra("user_type", "type_ma");
                } else if (TextUtils.equals(result.authType, "1")) {
                    intent.putExtra("user_type", "type_pro");
                } else if (TextUtils.equals(result.authType, "2")) {
                    intent.putExtra("user_type", "type_ch");
                }

                // 시간 등에 대해서 다시 한번 정렬해야 한다.
                for (LectureList lecture : result.todayLectureList) {
                    if (lecture != null) {
                        final ArrayList periodList = lecture.periodList;
                        if (periodList != null) {
                            Collections.sort(periodList, PeriodComparator.periodComparator);
                        }
                    }
                }

                intent.putExtra("sys_time", resMsgHeader.sysTime);
                intent.putExtra("login_data", result);
                intent.putExtra("login_id", LoginActivity.this.getLoginId());
                LoginActivity.this.startActivity(intent);
                // The login screen is finished, so back from MainActivity does not return to it.
                LoginActivity.this.finish();
            } else {
                showToastMessage(resMsgHeader.resMsg);
            }
            // Runs on both success and failure, ending the loading state.
            hideLoading(logTag);
        }

        @Override
        public void onCancel() {
            // A cancelled request, such as one replaced by a new login call, also ends loading.
            hideLoading(logTag);
        }
    };

    /**
     * 현재 입력한 아이디를 바탕으로, 표준 규격에 맞도록 변환한다.
     */
    private String getLoginId() {
        // Upper-cases then trims: " ab1 " becomes "AB1". An empty field returns null; a blank
        // field like "  " returns "", which callers' isEmpty checks also reject.
        String loginId = idInput.getText().toString();
        if (!TextUtils.isEmpty(loginId)) {
            return loginId.toUpperCase(Locale.getDefault()).trim();
        } else {
            return null;
        }
    }

    /**
     * 이전에 로그인된 ID / PASS 사본을 보여준다.
     */
    private void restoreSavedCredentials() {
        // Each field is filled only when its flag is saved; the check boxes then mirror the two
        // flags. onCreate calls this before attaching checkedChangeListener, so these setChecked
        // calls do not trigger the linkage.
        boolean isIdSaved = AppPreferences.isLoginIdSaved(this);
        boolean isPassSaved = AppPreferences.isLoginPassSaved(this);

        if (isIdSaved) {
            String loginId = AppPreferences.getLoginId(this);
            idInput.setText(loginId);
        }

        if (isPassSaved) {
            String loginPass = AppPreferences.getLoginPass(this);
            passInput.setText(loginPass);
        }

        idCheckBox.setChecked(isIdSaved);
        passCheckBox.setChecked(isPassSaved);
    }

    /**
     * 로그인 버튼이 클릭될 경우, login method 호출
     */
    @Override
    public void onClick(View v) {
        // Shared by the login button and the hidden test view added in onCreateOptionsMenu.
        if (!checkDoubleClick())
            return;

        int resId = v.getId();
        if (resId == R.id.LOGIN_BUTTON_LOGIN) {
            final String loginId = getLoginId();
            final String loginPass = passInput.getText().toString();
            // The id is checked before the password; only the first missing value is reported.
            if (TextUtils.isEmpty(loginId)) {
                showToast(R.string.error_check_id_before_login);
                return;
            } else if (TextUtils.isEmpty(loginPass)) {
                showToast(R.string.error_check_pass_before_login);
                return;
            }

            // 이용동의가 필요한 경우
            if (AppPreferences.isAgreementNeeded(this)) {
                SimpleDialog dialog = new SimpleDialog(this);
                dialog.setTitleText(getString(R.string.usring_confirm_title));
                dialog.setContent(getString(R.string.usring_confirm_content));
                dialog.setConfirmText(getString(R.string.agreement));
                dialog.setCloseText(getString(R.string.cancel));
                dialog.setListener(confirmCallback);
                dialog.getExtras().putString("id", loginId);
                dialog.getExtras().putString("pass", loginPass);
                ((SCampusApplication) getApplication()).showDialog(dialog);
            } else {
                showLoadingMessage(getString(R.string.loading_login), logTag);
                loginManager.ssoLogin(loginId, loginPass, loginCallback);
            }
        } else if (resId == R.id.ACTIONBAR_HIDDEN) {
            // Test-mode path: after a 200 ms delay it logs in with the typed id only, skipping SSO
            // and the password, through the same auto-attend or normal branch as loginCallback.
            showLoading(logTag);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String loginId = getLoginId();
                    if (TextUtils.isEmpty(loginId)) {
                        hideLoading(logTag);
                        showToast(R.string.error_check_id_before_login);
                        return;
                    }

                    // upperId comes from the typed id here instead of from the SSO reply.
                    LoginActivity.this.upperId = loginId.toUpperCase(Locale.getDefault());
                    boolean isAutoAttend = AppPreferences.isAttendAuto(LoginActivity.this);
                    if (isAutoAttend) {
                        // 자동 출석모드
                        bleManager.cancelScan(bleCallback);
                        bleManager.startScan(false, bleCallback);
                    } else {
                        // 평상시 모드
                        loginManager.cancelRequest(loginResponseCallback);
                        loginManager.login(upperId, "", "", null, loginResponseCallback);
                    }
                }
            }, 200);

        }
    }

    /**
     * <pre>
     * Activity 의 생성자 method
     * 기존에 저장되어진 ID / PASS 가 있다면,
     * EditText 에 기본값을 넣는다.
     * </pre>
     *
     * @param savedInstanceState a bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is set.
        CommonUtils.updateLanguage(getApplicationContext());
        setContentView(R.layout.activity_login);

        idInput = (EditText) findViewById(R.id.LOGIN_INPUT_ID);
        passInput = (EditText) findViewById(R.id.LOGIN_INPUT_PASS);
        idCheckBox = (CheckBox) findViewById(R.id.LOGIN_CHECK_ID);
        passCheckBox = (CheckBox) findViewById(R.id.LOGIN_CHECK_PASS);

        // 기존 로그인 Info 를 이용해서 기본값을 설정한다.
        restoreSavedCredentials();

        // Only the login button is wired here; the hidden test view gets its click listener in
        // onCreateOptionsMenu.
        findViewById(R.id.LOGIN_BUTTON_LOGIN).setOnClickListener(this);

        SCampusApplication application = (SCampusApplication) getApplication();
        loginManager = application.getAccountStore();
        sessionManager = application.getNetworkStore();
        // The BLE scanner is the object returned by getPreferenceStore().
        bleManager = application.getPreferenceStore();

        // Password-type inputs default to a monospace face on Android; this gives the field the
        // default face.
        passInput.setTypeface(Typeface.DEFAULT);
        // Attached after restoreSavedCredentials so restoring saved flags does not re-link the
        // boxes.
        idCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        passCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The login screen shows neither back nor menu in the action bar.
        getBaseActionBar().setBackVisible(false);
        getBaseActionBar().setMenuVisible(false);

        // 테스트 모드용 숨김 버튼을 추가한다.
        if (SCampusApplication.debugEnabled && getBaseActionBar().findViewById(R.id.ACTIONBAR_HIDDEN) == null) {
            // Added only in debug builds and only if absent, so repeated calls to this method do
            // not stack duplicate views; the view gets its id so onClick can recognise it.
            View v = new View(this);
            v.setId(R.id.ACTIONBAR_HIDDEN);
            int size = getResources().getDimensionPixelSize(R.dimen.actionbar_hidden_size);
            v.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            v.setOnClickListener(this);
            getBaseActionBar().addView(v);

            // A label of the same size showing the test-mode text.
            TextView tv = new TextView(this);
            tv.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            tv.setText(R.string.test_mode_fixed);
            getBaseActionBar().addView(tv);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending login request and BLE scan tied to this activity's callbacks before
        // teardown.
        loginManager.cancelRequest(loginResponseCallback);
        bleManager.cancelScan(bleCallback);
        super.onDestroy();
    }
}
