/*
 * Cancels the alarm that drives ObservingService by rebuilding its PendingIntent; the same request
 * code 20 and action make it match the one ObservingService sets. Only the future alarm is
 * removed, and a scan already in progress is left untouched.
 */
package kr.ac.daldator.attendance.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import kr.ac.daldator.attendance.utils.PendingIntentUtils;

public class StopObservingService extends IntentService {
	public StopObservingService() {
		super(StopObservingService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent observingIntent = PendingIntentUtils.getBroadcastPendingIntent(this, 20, new Intent("action.ble.observing"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(observingIntent);
	}
}
