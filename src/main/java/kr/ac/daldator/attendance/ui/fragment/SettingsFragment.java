/*
 * Drives the settings screen. getView binds the rows, initServices takes the API client, beacon
 * scanner and session helper from the application, and init then shows the Bluetooth, beacon and
 * attendance rows according to the user type and requests the push settings. Each network or scan
 * result comes back through one of the listener fields below; these update rows, toast errors and
 * close the showLoading(tag) opened before the request. Taps reach onClick and rowCheckListener,
 * which toggle Bluetooth, run beacon scans, switch role by logging in again, log out or open the
 * upgrade link. Between onResume and onPause, a Bluetooth broadcast receiver keeps the Bluetooth
 * row in step with the adapter.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.protocol.vo.response.ResPushSettings;
import kr.ac.daldator.attendance.protocol.vo.response.ResRegistPushSettings;
import kr.ac.daldator.attendance.service.BLEWakeupService;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.ui.activity.BaseActivity;
import kr.ac.daldator.attendance.ui.activity.LoginActivity;
import kr.ac.daldator.attendance.ui.activity.MainActivity;
import kr.ac.daldator.attendance.ui.component.ActionBar;
import kr.ac.daldator.attendance.ui.component.SettingsSectionArrowRow;
import kr.ac.daldator.attendance.ui.component.SettingsSectionRow;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.PeriodComparator;
import kr.ac.daldator.attendance.utils.SemesterUtils;
import kr.ac.daldator.attendance.dialog.RadioChoiceDialog;
import kr.ac.daldator.attendance.dialog.SimpleDialog;
import kr.ac.daldator.attendance.vo.OnStatusListener;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the fragment itself can be set on the signal, login, version
 * and authority rows, with onClick dispatching on the view id.
 */
public class SettingsFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Key passed to every showLoading and hideLoading call, so the loading indicator this fragment
     * opens is the one it closes.
     */
    private String tag = SettingsFragment.class.getSimpleName();

    private View beaconHeader;
    private SettingsSectionRow bleRow;
    private SettingsSectionArrowRow beaconSigRow;
    private View attendManageHeader;
    private SettingsSectionRow autoRunRow;
    private SettingsSectionRow attendAutoRow;
    private Button changeAuthorityButton;
    private SettingsSectionArrowRow versionCurrentRow;
    private TextView versionNewestText;
    private SettingsSectionRow notiRow;
    private SettingsSectionArrowRow loginRow;

    /**
     * Filled only by pushSettingsListener. The authority dialog adds one option per entry in this
     * order, so the index returned by authSelectListener maps straight back into this list.
     */
    private ArrayList<ResPushSettings.AuthType> authList;
    /**
     * Taken from the push settings response and carried into the upgrade dialog's extras when the
     * version row is tapped.
     */
    private String appUrl;

    /**
     * The three collaborators are set in initServices and stay null if the fragment had no
     * activity then; onDestroyView and every listener use them.
     */
    private AttendanceApi apiClient;
    private BeaconScanner beaconScanner;
    private NetworkStore sessionHelper;

    private Handler handler;

    /**
     * One listener serves four switch rows and dispatches on row id. isChecked is read as the
     * row's state before the tap: true leads to the turn-off branch and false to the turn-on
     * branch. Each branch then sets the row itself or waits for a callback.
     */
    private SettingsSectionRow.RowCheckListener rowCheckListener = new SettingsSectionRow.RowCheckListener() {
        @Override
        public void onRowChecked(View row, boolean isChecked) {
            // When canExcute() is false the tap is ignored and no preference, alarm or request
            // changes.
            if (!canExcute()) {
                return;
            }

            int id = row.getId();
            if (id == R.id.SETTING_BEACON_BLE_ROW) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // On a device with no Bluetooth adapter, only a guide toast is shown.
                if (adapter == null) {
                    showToast(R.string.unsupport_bluetooth_guide);
                    return;
                }

                // From API 33 the row only opens the system Bluetooth settings; the row's checked
                // state follows later through bluetoothStateReceiver or onResume.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent intentOpenBluetoothSettings = new Intent();
                    intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intentOpenBluetoothSettings);
                    return;
                }

                if (isChecked) { // Bluetooth on to off
                    // On API 31 to 32, disable() needs BLUETOOTH_CONNECT at runtime. Without it
                    // the permission is requested under code 1001 and this tap ends, so the user
                    // must tap again after granting.
                    if (Build.VERSION.SDK_INT >= 31
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                                1001
                        );
                        return;
                    }

                    // The row is not set here; once the adapter reaches STATE_OFF,
                    // bluetoothStateReceiver unchecks it.
                    adapter.disable();
                } else { // Bluetooth off to on
                    // Turning on goes through the system ACTION_REQUEST_ENABLE prompt. Its result
                    // is not awaited; the receiver reflects the outcome.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(intent);
                }
            } else if (id == R.id.SETTING_NOTI_ROW) {
                // Any registration still pending is cancelled so only the latest toggle's reply
                // sets the row. For example, a checked row sends "N", and registerPushListener
                // then sets the row from the pushYN the server returns.
                showLoading(tag);
                apiClient.cancelRequest(registerPushListener);
                apiClient.registPushSettings(isChecked ? "N" : "Y", registerPushListener);
            } else if (id == R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Turning auto-run off stores the flag, cancels the wake-up and BLE alarms and
                // stops BLEWakeupService, so nothing is relaunched by an earlier schedule.
                if (isChecked) {
                    AppPreferences.setAutoLaunch(activity, false);
                    autoRunRow.setChecked(false);
                    CommonUtils.cancelWakeupAlarm(activity);
                    CommonUtils.cancelBleAlarms(activity);

                    Intent intent = new Intent(activity, BLEWakeupService.class);
                    activity.stopService(intent);
                } else {
                    // Auto-run can only be enabled while automatic time is on; otherwise a guide
                    // toast is shown and the stored flag and row stay as they were.
                    if (!CommonUtils.isAutoTimeEnabled(activity)) {
                        showToast(R.string.settings_section_guide_autotime);
                        return;
                    }

                    String[] permissions = new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };

                    // When CommonUtils.requestPermissions returns false for fine location, nothing
                    // is saved and the row is left unchanged, so the user has to toggle again.
                    if (!CommonUtils.requestPermissions(permissions, activity, 2)) {
                        return;
                    }

                    AppPreferences.setAutoLaunch(activity, true);
                    autoRunRow.setChecked(true);

                    // The current time, formatted by DateUtils, and the stored login id go to
                    // SemesterUtils.setAutoLaunch together with the activity.
                    long now = System.currentTimeMillis();
                    String timestamp = DateUtils.formatTimestamp(now);
                    String loginId = AppPreferences.getLoginId(activity);

                    SemesterUtils.setAutoLaunch(activity, timestamp, loginId);
                }
            } else if (id == R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Unlike auto-run, the auto-attend switch changes only the stored flag and the
                // row; no alarm or service is touched.
                if (isChecked) {
                    AppPreferences.setAttendAuto(activity, false);
                    attendAutoRow.setChecked(false);
                } else {
                    String[] permissions = new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };

                    if (!CommonUtils.requestPermissions(permissions, activity, 2)) {
                        return;
                    }

                    AppPreferences.setAttendAuto(activity, true);
                    attendAutoRow.setChecked(true);
                }
            }
        }
    };

    /**
     * Receives the getPushSettings reply requested at the end of init and fills the notification,
     * version and authority parts of the screen.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResPushSettings> pushSettingsListener
            = new HttpBaseConnectionTask.OnStatusListener<ResPushSettings>() {
        @Override
        public void onCancel() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception e) {
            hideLoading(tag);

            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResPushSettings response) {
            // resCd "000000" is the only code handled as success; any other code shows
            // header.resMsg as a toast and leaves the rows as they are.
            if(TextUtils.equals(header.resCd,"000000")) {
                boolean isNoti = TextUtils.equals(response.pushYN, "Y");
                notiRow.setChecked(isNoti);

                appUrl = response.appUrl;

                Activity activity = getActivity();
                String versionOriginal = null;
                boolean isUpgrade = false;

                if (activity != null) {
                    versionOriginal = CommonUtils.getAppVersion(activity);
                    // isUpdateRequired compares the installed version with response.appVer. When
                    // it is true, the version row gets an arrow, an update label and this fragment
                    // as click listener, which leads to the upgrade dialog in onClick; otherwise
                    // the listener is removed so a tap does nothing.
                    isUpgrade = CommonUtils.isUpdateRequired(activity, response.appVer);
                }

                if (isUpgrade) {
                    versionCurrentRow.setArrowVisible(true);
                    versionCurrentRow.setOption(R.string.update);
                    versionCurrentRow.setOnClickListener(SettingsFragment.this);
                } else {
                    versionCurrentRow.setArrowVisible(false);
                    versionCurrentRow.setOption(null);
                    versionCurrentRow.setOnClickListener(null);
                }

                authList = response.authList;

                // The switch button appears only with two or more authorities; with a null, empty
                // or single-entry list there is nothing to switch to.
                if(authList != null && authList.size() > 1) {
                    changeAuthorityButton.setVisibility(View.VISIBLE);
                } else {
                    changeAuthorityButton.setVisibility(View.GONE);
                }

                // The version texts are written only while attached, so versionOriginal, which
                // stays null when detached, is never shown.
                if (activity != null) {
                    String prefixNewest = activity.getString(R.string.settings_section_version_newest);
                    String prefixOriginal = activity.getString(R.string.settings_section_version_current);
                    versionNewestText.setText(prefixNewest + " " + response.appVer);
                    versionCurrentRow.setTitle(prefixOriginal + " " + versionOriginal);
                }
            } else {
                showToast(header.resMsg);
            }

            // Runs after both branches, so the indicator opened in init always closes on a reply.
            hideLoading(tag);
        }
    };

    /**
     * Receives the reply to registPushSettings from the notification row and sets the row from the
     * pushYN the server echoes.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResRegistPushSettings> registerPushListener
            = new HttpBaseConnectionTask.OnStatusListener<ResRegistPushSettings>() {
        @Override
        public void onCancel() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception e) {
            hideLoading(tag);

            showToast(R.string.error_network);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResRegistPushSettings response) {
            if (TextUtils.equals(header.resCd, "000000")) {
                boolean isNoti = TextUtils.equals(response.pushYN, "Y");
                notiRow.setChecked(isNoti);
            } else {
                showToast(header.resMsg);
            }

            hideLoading(tag);
        }
    };

    /**
     * Receives the ssoLogout reply started from logoutDialogListener; onStart closes the loading
     * indicator.
     */
    private OnStatusListener<String> sessionCheckListener = new OnStatusListener<String>() {
        @Override
        public void onStart() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception e) {
            // A failed SSO logout still continues to the session logout, so the logout chain
            // carries on.
            sessionHelper.sessionLogout(sessionLogoutListener);
        }

        @Override
        public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) {
                String code = null;

                String[] values = result.split("\\|");
                if (values.length > 0) {
                    code = values[0];
                }

                if (TextUtils.equals(code, "S000")) {
                    // Not needed
                }
            }

            // Whatever the SSO result, the chain continues with sessionLogout, whose callbacks all
            // end in logout().
            sessionHelper.sessionLogout(sessionLogoutListener);
        }
    };

    /**
     * Receives the scan started from the beacon signal row by students; onError toasts the
     * exception's own message.
     */
    private OnStatusListener<ArrayList<BleList>> beaconListListener
            = new OnStatusListener<ArrayList<BleList>>() {
        @Override
        public void onStart() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception e) {
            hideLoading(tag);

            showToast(e.getMessage());
        }

        @Override
        public void onSuccess(ArrayList<BleList> bleList) {
            // showBeaconDialog decides from the list size whether to show the found or not-found
            // message.
            showBeaconDialog(bleList);

            hideLoading(tag);
        }
    };

    /**
     * Used when switching authority with auto-attend on. Every callback ends in a login request,
     * so the switch proceeds whether or not the scan succeeds.
     */
    private OnStatusListener<ArrayList<BleList>> nearestBeaconListener
            = new OnStatusListener<ArrayList<BleList>>() {
        // Cancels any pending login on loginListener first so only one reply drives the role
        // switch. The password fields are sent empty and the beacon list may be null.
        private void sendLoginWithBle(ArrayList<BleList> bleList) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            String loginId = AppPreferences.getLoginId(activity);
            apiClient.cancelRequest(loginListener);
            apiClient.login(loginId, "", "", bleList, loginListener);
        }

        @Override
        public void onStart() {
            // A scan that starts or fails sends the login with a null beacon list.
            sendLoginWithBle(null);
        }

        @Override
        public void onError(Exception e) {
            sendLoginWithBle(null);
        }

        @Override
        public void onSuccess(ArrayList<BleList> bleList) {
            // Keeps only the strongest beacon. For example, bleRssi values "-70", "0" and "-55":
            // "0" is skipped, -70 replaces Integer.MIN_VALUE, then -55 beats -70, so only the -55
            // beacon is sent. If every value is zero or the list is empty, an empty list is sent,
            // not null. A non-numeric bleRssi makes Integer.valueOf throw NumberFormatException
            // out of onSuccess.
            ArrayList<BleList> bleListResult = new ArrayList<>();

            int signal = Integer.MIN_VALUE;
            BleList bleTemp = null;

            // keep only the beacon with the strongest non-zero signal
            for (BleList item : bleList) {
                Integer itemSignal = Integer.valueOf(item.bleRssi);
                if (itemSignal == null || itemSignal == 0) {
                    continue;
                }

                if (itemSignal > signal) {
                    bleTemp = item;
                    signal = itemSignal;
                }
            }

            if (bleTemp != null) {
                bleListResult.add(bleTemp);
            }

            sendLoginWithBle(bleListResult);
        }
    };

    /**
     * Each callback, including onStart, calls logout(), so the screen leaves for LoginActivity
     * whether the session logout succeeds or fails.
     */
    private OnStatusListener<String> sessionLogoutListener = new OnStatusListener<String>() {
        @Override
        public void onStart() {
            logout();
        }

        @Override
        public void onError(Exception e) {
            logout();
        }

        @Override
        public void onSuccess(String result) {
            logout();
        }
    };

    /**
     * Receives the login reply after an authority switch; on success MainActivity is restarted
     * with the new role's data.
     */
    private HttpBaseConnectionTask.OnStatusListener<ResLogin> loginListener
            = new HttpBaseConnectionTask.OnStatusListener<ResLogin>() {
        @Override
        public void onCancel() {
            hideLoading(tag);
        }

        @Override
        public void onError(Exception e) {
            showToast(R.string.error_network);

            hideLoading(tag);
        }

        @Override
        public void onSuccess(ResMsgHeader header, ResLogin response) {
            if(TextUtils.equals(header.resCd,"000000")) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // 1. startupActivity
                Intent intentToLoginActivity = new Intent(activity, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused
                // and the activities above it are cleared. authType "0", "3", "1" and "2" map to
                // the user_type extras "type_stu", "type_ma", "type_pro" and "type_ch"; any other
                // code adds no user_type extra.
                intentToLoginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 2. send user_type
                if(TextUtils.equals(response.authType, "0"))
                    intentToLoginActivity.putExtra("user_type", "type_stu");
                else if(TextUtils.equals(response.authType, "3"))
                    intentToLoginActivity.putExtra("user_type", "type_ma");
                else if(TextUtils.equals(response.authType, "1"))
                    intentToLoginActivity.putExtra("user_type", "type_pro");
                else if(TextUtils.equals(response.authType, "2"))
                    intentToLoginActivity.putExtra("user_type", "type_ch");

                // 3. send login result, id data
                // sorting
                for (LectureList list : response.todayLectureList) {
                    // Each lecture's periodList is sorted in place with PeriodComparator before
                    // the response goes into the extras, so MainActivity receives sorted periods.
                    // Null lectures and null period lists are skipped.
                    if (list != null && list.periodList != null) {
                        Collections.sort(list.periodList, PeriodComparator.periodComparator);
                    }
                }

                // The server time from the header travels with the login data so the receiver can
                // work from it rather than the device clock.
                intentToLoginActivity.putExtra("sys_time", header.sysTime);
                intentToLoginActivity.putExtra("login_data", response);
                // getLoginId sends the upper-cased, trimmed id, or null when none is stored.
                intentToLoginActivity.putExtra("login_id", getLoginId());
                intentToLoginActivity.putExtra("status", BaseActivity.IntentStatus.UPDATE);
                startActivity(intentToLoginActivity);
            } else {
                showToast(header.resMsg);
            }

            hideLoading(tag);
        }
    };

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initServices must run before init, because init ends by calling
        // apiClient.getPushSettings; in the other order apiClient would still be null.
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        beaconHeader = root.findViewById(R.id.SETTING_BEACON_HEADER);
        bleRow = (SettingsSectionRow) root.findViewById(R.id.SETTING_BEACON_BLE_ROW);
        beaconSigRow = (SettingsSectionArrowRow) root.findViewById(R.id.SETTING_BEACON_SIG_ROW);

        attendManageHeader = root.findViewById(R.id.SETTING_ATTENDMANAGE_HEADER);
        autoRunRow = (SettingsSectionRow) root.findViewById(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW);
        attendAutoRow = (SettingsSectionRow) root.findViewById(R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
        changeAuthorityButton = (Button) root.findViewById(R.id.SETTING_CHANGE_AUTHORITY);

        versionCurrentRow = (SettingsSectionArrowRow) root.findViewById(R.id.SETTING_VERSION_CURRENT);
        versionNewestText = (TextView) root.findViewById(R.id.SETTING_VERSION_NEWEST);

        notiRow = (SettingsSectionRow) root.findViewById(R.id.SETTING_NOTI_ROW);
        loginRow = (SettingsSectionArrowRow) root.findViewById(R.id.SETTING_LOGIN_ROW);

        initServices();
        init();

        return root;
    }

    /**
     * Broadcasts "action.logout" to any registered receivers, then opens LoginActivity. When
     * detached it only closes the loading indicator.
     */
    private void logout() {
        hideLoading(tag);

        // broadcast logout event
        Context context = getActivity();
        if (context != null) {
            Intent intentForLogout = new Intent("action.logout");
            context.sendBroadcast(intentForLogout);

            Intent intentToLoginActivity = new Intent(context, LoginActivity.class);
            startActivity(intentToLoginActivity);
        }
    }

    /**
     * Sets the initial state of every row before the push settings reply arrives, then sends the
     * request whose reply finishes the version and authority parts.
     */
    private void init() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        BaseActivity.UserType userType = getUserType();

        // The Bluetooth and beacon section is shown only for MA and STU users; every other type
        // gets all beacon and attendance rows hidden.
        boolean isUserWithAutoTime = userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.STU;
        if (isUserWithAutoTime) {
            beaconHeader.setVisibility(View.VISIBLE);
            bleRow.setVisibility(View.VISIBLE);
            beaconSigRow.setVisibility(View.VISIBLE);

            // The attendance section needs a STU user on API 18 or above, the level where the BLE
            // APIs start.
            if(userType == BaseActivity.UserType.STU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                attendManageHeader.setVisibility(View.VISIBLE);
                boolean hasLocationPermission = CommonUtils.hasPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION, activity);

                // The auto-run row shows the stored auto-run flag and switches it in rowCheckListener.
                autoRunRow.setVisibility(View.VISIBLE);
                autoRunRow.setChecked(AppPreferences.isDisabled(activity));
                autoRunRow.setEventListener(rowCheckListener);

                boolean isAutoAttend = AppPreferences.isAttendAuto(activity);
                attendAutoRow.setVisibility(View.VISIBLE);
                // The auto-attend row shows as checked only when the flag is stored and fine
                // location is granted, so a revoked permission shows the row as off even with the
                // flag still true.
                attendAutoRow.setChecked(isAutoAttend && hasLocationPermission);
                attendAutoRow.setEventListener(rowCheckListener);
            } else {
                attendManageHeader.setVisibility(View.GONE);
                autoRunRow.setVisibility(View.GONE);

                attendAutoRow.setVisibility(View.GONE);
            }

            // With no adapter the row starts unchecked; otherwise it mirrors isEnabled().
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                bleRow.setChecked(false);
            } else {
                bleRow.setChecked(adapter.isEnabled());
            }
            bleRow.setEventListener(rowCheckListener);

            beaconSigRow.setOnClickListener(this);

            // The filter is created only for MA and STU users, the same condition under which
            // onResume registers the receiver, so it is set whenever it is used.
            bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        } else {
            beaconHeader.setVisibility(View.GONE);
            bleRow.setVisibility(View.GONE);
            beaconSigRow.setVisibility(View.GONE);

            attendManageHeader.setVisibility(View.GONE);
            autoRunRow.setVisibility(View.GONE);
            attendAutoRow.setVisibility(View.GONE);
        }

        // The authority button and version update state stay hidden until pushSettingsListener
        // decides from the server reply.
        changeAuthorityButton.setVisibility(View.GONE);

        String versionOriginal = CommonUtils.getAppVersion(activity);

        versionCurrentRow.setArrowVisible(false);
        versionCurrentRow.setOption(null);
        versionCurrentRow.setOnClickListener(null);

        String prefixOriginal = activity.getString(R.string.settings_section_version_current);
        versionCurrentRow.setTitle(prefixOriginal + " " + versionOriginal);

        changeAuthorityButton.setOnClickListener(this);

        loginRow.setOnClickListener(this);

        notiRow.setEventListener(rowCheckListener);

        // Closed by pushSettingsListener on success, error or cancel.
        showLoading(tag);
        apiClient.getPushSettings(pushSettingsListener);
    }

    /**
     * Only students see the result. The dialog shows the found message when the scan returned at
     * least one beacon and the not-found message for an empty list; it cannot be cancelled, so it
     * closes through its own button.
     */
    private void showBeaconDialog(ArrayList<BleList> bleList) {
        if (getUserType() != BaseActivity.UserType.STU) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        boolean isOk = bleList.size() > 0;

        SimpleDialog dialog = new SimpleDialog(activity);
        dialog.setTitleText(getString(R.string.dialog_becon_sig_title));
        dialog.setContent(getString(isOk ? R.string.dialog_becon_sig_ok : R.string.dialog_becon_sig_no));
        dialog.setCancelable(false);
        ((SCampusApplication) activity.getApplication()).showDialog(dialog);
    }

    /**
     * Maps authority codes "0" to "3", compared case-insensitively, to their display strings. An
     * unknown or null code gives "", as does a detached fragment.
     */
    private String getAuthorityName(String authority) {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }

        String text = "";

        if ("0".equalsIgnoreCase(authority)) {
            text = activity.getString(R.string.authority_student);
        } else if ("1".equalsIgnoreCase(authority)) {
            text = activity.getString(R.string.authority_faculty);
        } else if ("2".equalsIgnoreCase(authority)) {
            text = activity.getString(R.string.authority_chapel);
        } else if ("3".equalsIgnoreCase(authority)) {
            text = activity.getString(R.string.authority_manager);
        }

        return text;
    }

    /**
     * Returns null when detached or when no id is stored; otherwise the id upper-cased in the
     * default locale and trimmed, so " ab12 " becomes "AB12".
     */
    private String getLoginId() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        }

        String id = AppPreferences.getLoginId(activity);

        if(!TextUtils.isEmpty(id)) {
            return id.toUpperCase(Locale.getDefault()).trim();
        }

        return null;
    }

    /**
     * Creates the handler once, then takes the shared API client, beacon scanner and session
     * helper from the application, so they outlive this fragment's view.
     */
    private void initServices() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }

        // ref from model to service
        SCampusApplication application = (SCampusApplication)activity.getApplication();
        apiClient = application.getAccountStore();
        beaconScanner = application.getPreferenceStore();
        sessionHelper = application.getNetworkStore();
    }

    @Override
    public void onClick(View v) {
        if(!canExcute())
            return;

        int id = v.getId();
        // The signal row behaves by role: students run a one-off scan whose result shows in a
        // dialog, managers open BleListFragment.
        if (id == R.id.SETTING_BEACON_SIG_ROW) {
            if (getUserType() == BaseActivity.UserType.STU) {
                if (CommonUtils.checkBluetoothReady(getActivity())) {
                    showLoading(tag);

                    // Cancels any previous scan on the same listener before starting, so only one
                    // scan reports to beaconListListener.
                    beaconScanner.cancelScan(beaconListListener);
                    beaconScanner.startScan(false, beaconListListener);
                }
            } else if (getUserType() == BaseActivity.UserType.MA) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                boolean isReady = false;

                // checkBleSupport may throw IllegalStateException; its message is toasted and
                // isReady stays false, which ends the tap.
                try {
                    isReady = CommonUtils.checkBleSupport(activity);
                } catch (IllegalStateException e) {
                    showToast(e.getMessage());
                }

                if (!isReady) {
                    return;
                }

                FragmentTransaction transaction = fm.beginTransaction();

                BleListFragment fragment = new BleListFragment();
                // BleListFragment is added on top of the base container rather than replacing this
                // fragment, and goes on the back stack so Back returns to settings.
                transaction.add(
                        getBaseContainerId(),
                        fragment,
                        BleListFragment.class.getSimpleName()
                );

                transaction.addToBackStack(SettingsFragment.class.getSimpleName());
                transaction.commit();
            }
        } else if (id == R.id.SETTING_LOGIN_ROW) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The logout confirmation's button leads to logoutDialogListener, which starts the
            // logout chain.
            SimpleDialog dialog = new SimpleDialog(activity);
            dialog.setTitleText(getString(R.string.alert));
            dialog.setContent(getString(R.string.guide_logout));
            dialog.setListener(logoutDialogListener);

            ((SCampusApplication) activity.getApplication()).showDialog(dialog);
        } else if (id == R.id.SETTING_VERSION_CURRENT) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            SimpleDialog dialog = new SimpleDialog(activity);
            dialog.setTitleText(getString(R.string.alert));
            dialog.setContent(getString(R.string.upgrade));
            dialog.setListener(upgradeDialogListener);
            // The url goes into the dialog's extras under "app_url", the key upgradeDialogListener
            // reads from its arguments.
            dialog.getExtras().putString("app_url", appUrl);

            ((SCampusApplication) activity.getApplication()).showDialog(dialog);
        } else if (id == R.id.SETTING_CHANGE_AUTHORITY) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            RadioChoiceDialog dialog = new RadioChoiceDialog(activity);
            dialog.setTitleText(getString(R.string.settings_change_authority));

            // Options are added in authList order so the index the dialog returns selects the same
            // entry; the current role is preselected by its display name.
            for(ResPushSettings.AuthType obj : authList) {
                dialog.addOption(getAuthorityName(obj.authType));
            }

            String current = CommonUtils.toTypeCode(getUserType());
            dialog.setSelectedOption(getAuthorityName(current));

            dialog.setListener(authSelectListener);

            ((SCampusApplication) activity.getApplication()).showDialog(dialog);
        }
    }

    /**
     * Stores the chosen authority and, when it differs from the current role, logs in again so
     * loginListener reloads MainActivity under the new role.
     */
    private RadioChoiceDialog.RadioChoiceListener authSelectListener
            = new RadioChoiceDialog.RadioChoiceListener() {
        @Override
        public void onConfirmed(int which) {
            if (!canExcute()) {
                return;
            }

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            ResPushSettings.AuthType item = authList.get(which);

            // The chosen authType is stored before the comparison below, so it is saved even when
            // it equals the current role.
            AppPreferences.setAuthType(activity, item.authType);

            String current = CommonUtils.toTypeCode(getUserType());

            // With no current code, or a choice equal to the current role, no login is sent.
            if (current == null || item == null || current.equalsIgnoreCase(item.authType)) {
                return;
            }

            String loginId = AppPreferences.getLoginId(activity);

            showLoading(tag);

            apiClient.cancelRequest(loginListener);
            apiClient.login(loginId, "", "", null, loginListener);

            // With auto-attend on, a beacon scan runs and nearestBeaconListener sends the login
            // with the strongest beacon, first cancelling any pending login on loginListener.
            if (AppPreferences.isAttendAuto(activity)) {
                beaconScanner.cancelScan(nearestBeaconListener);
                beaconScanner.startScan(false, nearestBeaconListener);
            } else {
                apiClient.cancelRequest(loginListener);
                apiClient.login(loginId, "", "", null, loginListener);
            }
        }

        @Override
        public void onDismissed() {
            // none
        }
    };

    /**
     * Clears the stored token, then calls ssoLogout, whose reply reaches sessionCheckListener,
     * then sessionLogout, then sessionLogoutListener, and finally logout(). A separate SDK logout
     * request is sent as well, and its response is ignored.
     */
    private SimpleDialog.SimpleDialogListener logoutDialogListener
            = new SimpleDialog.SimpleDialogListener() {
        @Override
        public void onConfirmed(Bundle arguments) {
            if (!canExcute()) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            AppPreferences.setToken(activity, null);

            showLoading(tag);

            String loginId = AppPreferences.getLoginId(activity);

            apiClient.cancelRequest(sessionCheckListener);
            apiClient.ssoLogout(loginId, sessionCheckListener);
            new com.tms.sdk.api.request.LogoutRequest(activity)
                    .logout(new com.tms.sdk.network.ApiClient.ResponseListener() {
                        @Override
                        public void response(String response, JSONObject jsonObject) {
                            // response is ignored
                        }
                    });
        }

        @Override
        public void onCancelled(Bundle arguments) {
            // none
        }
    };

    /**
     * Opens the stored app url with ACTION_VIEW. An empty or missing url does nothing, and when no
     * app can handle it the ActivityNotFoundException is caught without any message.
     */
    private SimpleDialog.SimpleDialogListener upgradeDialogListener
            = new SimpleDialog.SimpleDialogListener() {

        @Override
        public void onConfirmed(Bundle arguments) {
            if(!canExcute()) {
                return;
            }

            String appUrl = null;
            if (arguments != null) {
                appUrl = arguments.getString("app_url");
            }

            if (!TextUtils.isEmpty(appUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
            }
        }

        @Override
        public void onCancelled(Bundle arguments) {
            // none
        }
    };

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroyView() {
        // Cancels the requests and scan whose listeners touch this fragment's views, and removes
        // the session logout callback, before the views go away.
        hideLoading(tag);

        apiClient.cancelRequest(pushSettingsListener);
        apiClient.cancelRequest(sessionCheckListener);
        beaconScanner.cancelScan(beaconListListener);
        sessionHelper.removeCallback(sessionLogoutListener);

        super.onDestroyView();
    }

    // **********************************************
    // Bluetooth States
    // **********************************************
    private IntentFilter bluetoothFilter;

    /**
     * Sets the Bluetooth row from EXTRA_STATE, which defaults to STATE_OFF. Only STATE_ON checks
     * it; the turning-on and turning-off states leave it unchecked.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                bleRow.setChecked(state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    @Override
    public void onResume() {
        // Bluetooth may have changed while paused, so the row is read again before the receiver
        // starts reporting changes.
        super.onResume();

        BaseActivity.UserType userType = getUserType();
        if (userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.STU) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            bleRow.setChecked(adapter != null && adapter.isEnabled());

            Activity activity = getActivity();
            if (activity != null) {
                activity.registerReceiver(bluetoothStateReceiver, bluetoothFilter);
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters under the same user-type check as onResume, so each registration is paired
        // with an unregistration as long as getUserType returns the same type in both.
        BaseActivity.UserType userType = getUserType();
        if (userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.STU) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(bluetoothStateReceiver);
            }
        }

        super.onPause();
    }

    /**
     * This screen shows both the back button and the menu in the action bar.
     */
    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

}
