/*
 * On each handled intent, when AppPreferences.isDisabled reports true, cancels the BLE alarms and,
 * if automatic time is enabled, schedules the automatic launch from the current time for the
 * stored login id.
 */
package kr.ac.daldator.attendance.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.utils.SemesterUtils;

public class BootCompletedService extends IntentService {
    private static final String TAG = BootCompletedService.class.getSimpleName();

    public BootCompletedService() {
        super(BootCompletedService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean wakeupSet = AppPreferences.isDisabled(this);
        SLog.info(TAG, "onHandleIntent wakeupSet : " + wakeupSet);
        if (wakeupSet) {
            CommonUtils.cancelBleAlarms(this);
            if (CommonUtils.isAutoTimeEnabled(this)) {
                String fromTime = DateUtils.formatTimestamp(System.currentTimeMillis());
                String loginId = AppPreferences.getLoginId(this);
                SemesterUtils.setAutoLaunch(this, fromTime, loginId);
            }
        }
        // Runs on every path, so a wake lock taken by WakefulBroadcastReceiver.startWakefulService
        // for this intent is released.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
