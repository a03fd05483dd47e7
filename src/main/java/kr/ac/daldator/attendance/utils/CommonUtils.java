/*
 * Static helpers shared across the attendance app: device and settings queries, permission and
 * Bluetooth readiness checks, alarms for the wake-up service and BLE broadcasts, URL building and
 * version comparison. The language field is shared state: updateLanguage sets it from the device
 * locale, and getLanguage hands it to callers such as the DateUtils weekday formatters. The alarm
 * setters and cancellers find their alarms by matching request code and intent, so those values
 * must stay in step with whatever schedules them. checkBluetoothReady reports each failed check to
 * the user through showErrorDialog.
 */
package kr.ac.daldator.attendance.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.UrlConstants;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.service.BLEWakeupService;
import kr.ac.daldator.attendance.ui.activity.BaseActivity;
import kr.ac.daldator.attendance.ui.activity.IntroActivity;
import kr.ac.daldator.attendance.ui.activity.LoginActivity;
import kr.ac.daldator.attendance.ui.activity.MainActivity;
import kr.ac.daldator.attendance.dialog.SimpleDialog;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Starts as "ko" and becomes "ko" or "en" after updateLanguage runs; it is public and mutable,
     * so any writer changes what every later getLanguage call returns.
     */
    public static String language = "ko";

    @SuppressLint("NewApi")
    public static boolean isAutoTimeEnabled(Context context) {
        int autoTime = 0;
        try {
            // Below API 17 the setting is read from Settings.System; from 17 on it comes from
            // Settings.Global.
            if (Build.VERSION.SDK_INT < 17) {
                autoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME);
            } else {
                autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            }
        } catch (Settings.SettingNotFoundException e) {
            // 설정 값이 없으면 0으로 처리
        }
        return autoTime == 1;
    }

    /**
     * Cancels the alarm that setWakeupAlarm sets. It matches because both use request code 19 and
     * an Intent for BLEWakeupService, and AlarmManager matches intents by target and action, not
     * by extras. A null context is ignored.
     */
    public static void cancelWakeupAlarm(Context context) {
        if (context == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BLEWakeupService.class);
        PendingIntent sender = PendingIntentUtils.getServicePendingIntent(context, 19, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(sender);
    }

    public static void cancelBleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent stopIntent = new Intent("action.ble.stop_observing");
        Intent observingIntent = new Intent("action.ble.observing");

        // Cancels the pending broadcasts that stop and start BLE observing. Only alarms created
        // with the same action and request code are affected: 21 for stop and 20 for observing.
        alarmManager.cancel(PendingIntentUtils.getBroadcastPendingIntent(context, 21, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        alarmManager.cancel(PendingIntentUtils.getBroadcastPendingIntent(context, 20, observingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Before API 23 (M) permissions are granted at install time, so only newer systems are
     * actually checked.
     */
    public static boolean hasPermission(String permission, Activity act) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return act.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }


    /**
     * Maps user types to code strings: STU to "0", PRO to "1", CH to "2" and MA to "3". Any other
     * value, including null, gives null.
     */
    public static String toTypeCode(BaseActivity.UserType userType) {
        if (userType == BaseActivity.UserType.STU) {
            return "0";
        } else if (userType == BaseActivity.UserType.PRO) {
            return "1";
        } else if (userType == BaseActivity.UserType.CH) {
            return "2";
        } else if (userType == BaseActivity.UserType.MA) {
            return "3";
        } else {
            return null;
        }
    }

    /**
     * A stored value is returned as it is; otherwise an identifier is derived once and stored, so
     * later calls return the same text.
     */
    public static String getDeviceUuid(Context context) {
        String uuidValue = AppPreferences.getUuid(context);
        if(!TextUtils.isEmpty(uuidValue)) {
            UUID uuid = UUID.fromString(uuidValue);
        } else {
            UUID uuid = null;
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                SLog.debug(TAG, "++ getDeviceUUID androidId : " + androidId );
                // A name-based UUID from the Android ID stays the same for the same ID, and when
                // the ID equals this fixed value a random UUID is used instead. A null ID raises
                // NullPointerException at getBytes, which is caught and leaves uuidValue as it
                // was.
                if(!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    SLog.debug(TAG, "++ getDeviceUUID uuid : " + uuid );
                } else {
                    uuid = UUID.randomUUID();
                }
                uuidValue = uuid.toString();
            } catch (UnsupportedEncodingException e) {
            } catch(NullPointerException npe) {
            }

            // Stored so the next call takes the first branch.
            AppPreferences.setUuid(context, uuidValue);
        }
        return uuidValue;
    }

    /**
     * Maps the SSO result codes F001 to F003 to their toast strings; any other code, or null,
     * returns 0, which callers must treat as no message.
     */
    public static int getSsoFailMessageId(String resultCode) {
        if (TextUtils.equals(resultCode, "F001")) {
            return R.string.toast_sso_fail_f001;
        } else if (TextUtils.equals(resultCode, "F002")) {
            return R.string.toast_sso_fail_f002;
        } else if (TextUtils.equals(resultCode, "F003")) {
            return R.string.toast_sso_fail_f003;
        }
        return 0;
    }

    /**
     * Each step from context to Locale is checked for null, so a missing piece gives null instead
     * of an exception; otherwise the result is the language code, such as "ko" or "en".
     */
    public static String getLanguageCode(Context context) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        Configuration config = resources.getConfiguration();
        if (config == null) {
            return null;
        }
        Locale locale = config.locale;
        if (locale == null) {
            return null;
        }
        return locale.getLanguage();
    }

    /**
     * A missing Wi-Fi service or connection info shows up as NullPointerException, which becomes a
     * null result.
     */
    public static String getMacAddress2(Context context) {
        String macaddr;
        try {
            macaddr = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch(NullPointerException e) {
            macaddr = null;
        }
        return macaddr;
    }

    public static String buildUrl(String path, String userId, ArrayList<ResLogin.TermList> termList, String lang) {
        // Same as buildUrlWithParams with no authType value.
        return buildUrlWithParams(path, userId, termList, lang, null);
    }

    /**
     * Appends the path and query to baseUrl, sending only the first term's yearTerm as hyhg; with
     * a null or empty list, StringBuffer appends the text null. lang and params are added only
     * when non-empty, params under the authType key. Example: path "/list", userId "u1" and lang
     * "en" with no params give baseUrl + "/list?userId=u1&hyhg=<first yearTerm>&lang=en".
     */
    public static String buildUrlWithParams(String path, String userId, ArrayList<ResLogin.TermList> termList, String lang, String params) {
        String hyhg = null;
        if (termList != null && termList.size() > 0) {
            hyhg = termList.get(0).yearTerm;
        }
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.baseUrl);
        urlBuffer.append(path);
        urlBuffer.append("?userId=");
        urlBuffer.append(userId);
        urlBuffer.append("&hyhg=");
        urlBuffer.append(hyhg);
        if (!TextUtils.isEmpty(lang)) {
            urlBuffer.append("&lang=");
            urlBuffer.append(lang);
        }
        if (!TextUtils.isEmpty(params)) {
            urlBuffer.append("&authType=");
            urlBuffer.append(params);
        }
        return urlBuffer.toString();
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * Returns versionName from the package info, or null if the lookup fails or any step is null;
     * isUpdateRequired treats null as no update needed.
     */
    public static String getAppVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // no process
        }
        return versionName;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its message and
     * returning false. The order is: adapter present, adapter enabled (API 33+), BLUETOOTH_SCAN
     * and BLUETOOTH_CONNECT granted (API 31+), fine location granted, then location services on.
     * true means every check that applies passed.
     */
    public static boolean checkBluetoothReady(Activity context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            showErrorDialog(context, R.string.unsupport_bluetooth_guide);
            return false;
        }
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(Build.VERSION.SDK_INT >= 33) {
            if(!mBluetoothManager.getAdapter().isEnabled()) {
                showErrorDialog(context, R.string.bluetooth_enable);
                return false;
            }
        }
        if(Build.VERSION.SDK_INT >= 31) {
            if((ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)){

                showErrorDialog(context, R.string.permission_bluetooth);
                return false;
            }
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            showErrorDialog(context, R.string.permission_location);
            return false;
        }

        // From API 19 location services count as off when LOCATION_MODE is 0 or the setting is
        // missing; older systems instead need a non-empty list of allowed location providers.
        if (Build.VERSION.SDK_INT >= 19) {
            int mode;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                showErrorDialog(context, R.string.location_service);
                return false;
            }
            if(mode == 0) {
                showErrorDialog(context, R.string.location_service);
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                showErrorDialog(context, R.string.location_service);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the top activity of each running task and returns true when one of them is the intro,
     * login or main screen in a task with at least one activity.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
        String introClassName = IntroActivity.class.getName();
        String loginClassName = LoginActivity.class.getName();
        String mainClassName = MainActivity.class.getName();
        for (ActivityManager.RunningTaskInfo task : tasks) {
            String topActivityName = task.topActivity.getClassName();
            if ((topActivityName.equals(introClassName) || topActivityName.equals(loginClassName) || topActivityName.equals(mainClassName)) && task.numActivities > 0) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean checkBleSupport(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new IllegalStateException(context.getString(R.string.unsupport_bluetooth_ble_guide));
        }
        if (Build.VERSION.SDK_INT < 18) {
            throw new IllegalStateException(context.getString(R.string.unsupport_bluetooth_ble_guide));
        }
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            throw new IllegalStateException(context.getString(R.string.unsupport_bluetooth_guide));
        }
        return true;
    }

    /**
     * 업데이트 필요한지 확인.
     * @param majorVersion 비교할 버전.(Major.Minor.Revision.Build)
     */
    public static boolean isUpdateRequired(Context context, String majorVersion) {
        if(context==null) {
            return false;
        }

        String appVersion = getAppVersion(context);
        if(TextUtils.isEmpty(appVersion)||TextUtils.isEmpty(majorVersion)) {
            return false;
        }

        // A limit of 4 keeps at most four parts, leaving any further dots in the fourth part,
        // which then fails to parse and gives false.
        String[] currVersion = appVersion.split("\\.",4);
        String[] newVersion = majorVersion.split("\\.",4);
        // The shorter version is padded with "0" parts so both arrays line up. Example: app 1.2
        // against required 1.2.1 becomes [1,2,0] against [1,2,1], and index 2 finds 1 > 0, so an
        // update is required.
        if(currVersion.length!=newVersion.length) {
            String[] temp;
            int i=0;
            temp = new String[Math.max(currVersion.length,newVersion.length)];
            for(i=0; i<temp.length; i++) temp[i]="0";
            if(currVersion.length<newVersion.length) {
                System.arraycopy(currVersion, 0, temp, 0, currVersion.length);
                currVersion = new String[temp.length];
                System.arraycopy(temp, 0, currVersion, 0, temp.length);
            } else {
                System.arraycopy(newVersion, 0, temp, 0, newVersion.length);
                newVersion = new String[temp.length];
                System.arraycopy(temp, 0, newVersion, 0, temp.length);
            }
        }

        try {
            // The first part that differs decides: a larger required part means update, a smaller
            // one means no update, and equal versions fall through to false. Any non-numeric part
            // also gives false.
            for(int i=0; i<currVersion.length; i++) {
                if(Integer.valueOf(newVersion[i]) > Integer.valueOf(currVersion[i]))
                    return true;
                if(Integer.valueOf(newVersion[i]) < Integer.valueOf(currVersion[i]))
                    return false;
            }
        } catch(NumberFormatException ue) {
            return false;
        }

        return false;
    }

    /**
     * Returns true when nothing needs requesting, either before API 23 or when every permission is
     * already held. Otherwise it asks only for the missing ones and returns false; the answer
     * arrives later in the activity's permission result callback with reqCode.
     */
    public static boolean requestPermissions(String[] permissions, Activity activity, int reqCode) {
        if(Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> needReqPermissions = new ArrayList<String>();
            for(String permission : permissions) {
                if(!hasPermission(permission, activity)) {
                    needReqPermissions.add(permission);
                }
            }
            if(needReqPermissions.size()>0) {
                activity.requestPermissions(needReqPermissions.toArray(new String[needReqPermissions.size()]), reqCode);
                return false;
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static void setWakeupAlarm(Context context, String timetableTime, long lectureMillis) {
        if (context == null) {
            return;
        }
        // wakeupTime only decides whether to schedule: the alarm is set only when lectureMillis is
        // after the timetable time. A malformed timetableTime makes toMillis return 0, so any
        // positive lectureMillis passes.
        long wakeupTime = lectureMillis - DateUtils.toMillis(timetableTime);
        if (wakeupTime <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent scanServiceIntent = new Intent(context, BLEWakeupService.class);
        SLog.debug("BLEWakeupService", "++ setAlarm time : " + DateUtils.formatTimestamp(lectureMillis));
        PendingIntent sender = PendingIntentUtils.getServicePendingIntent(context, 19, scanServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first replaces any earlier alarm with request code 19, so at most one wake-up
        // is pending.
        alarmManager.cancel(sender);
        // From KitKat, plain set may be deferred, so setExact keeps the trigger at lectureMillis;
        // RTC_WAKEUP wakes the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, lectureMillis, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, lectureMillis, sender);
        }
        SLog.debug("BLEWakeupService", "++ setAlarm lectureMillis : " + lectureMillis);
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void updateLanguage(Context context) {
        // Any locale language containing "ko" selects Korean and every other language selects
        // English, so later date formatting sees only these two values.
        if (CommonUtils.getLanguageCode(context).contains("ko")) {
            language = "ko";
        } else {
            language = "en";
        }
    }

    /**
     * Builds an alert-titled dialog with the close button hidden and passes it to the
     * application's showDialog instead of showing it directly; the activity's application must be
     * an SCampusApplication or the cast throws.
     */
    private static void showErrorDialog(final Activity activity, int resId) {
        final Activity mActivity = activity;
        final SCampusApplication mApplication = (SCampusApplication)mActivity.getApplication();
        SimpleDialog dialog = new SimpleDialog(mActivity);
        dialog.setTitleText(mActivity.getString(R.string.alert));
        dialog.setContent(mActivity.getString(resId));
        dialog.setCloseVisible(false);

        mApplication.showDialog(dialog);
    }
}
