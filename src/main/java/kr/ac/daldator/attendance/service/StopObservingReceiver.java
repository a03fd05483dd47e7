/*
 * Starts StopObservingService under a wake lock for "action.ble.stop_observing" broadcasts. Any
 * other action is completed at once, which does nothing for an intent that holds no wake lock.
 */
package kr.ac.daldator.attendance.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.daldator.attendance.SLog;

public class StopObservingReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), "action.ble.stop_observing")) {
			SLog.debug("StopObservingReceiver", ">> onReceive");
			ComponentName cn = new ComponentName(context.getPackageName(), StopObservingService.class.getName());
			WakefulBroadcastReceiver.startWakefulService(context, intent.setComponent(cn));
		} else {
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
