/*
 * Passes broadcasts with action "action.ble.observing" to ObservingService by retargeting the same
 * intent and starting the service under a wake lock, which that service has to release with
 * completeWakefulIntent. For other actions completeWakefulIntent is called, and it releases only a
 * lock the intent actually carries.
 */
package kr.ac.daldator.attendance.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.daldator.attendance.SLog;

public class ObservingReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "action.ble.observing")) {
            SLog.debug("ObservingReceiver", ">> onReceive");
            startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), ObservingService.class.getName())));
        } else {
            completeWakefulIntent(intent);
        }
    }
}
