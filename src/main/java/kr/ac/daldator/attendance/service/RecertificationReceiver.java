/*
 * Forwards every intent it receives, whatever its action, to ResertificationService with its
 * extras intact, holding a wake lock while the service starts.
 */
package kr.ac.daldator.attendance.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.daldator.attendance.SLog;

public class RecertificationReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		SLog.debug("RecertificationReceiver", "++ onReceive action : " + action);

		ComponentName cn = new ComponentName(context.getPackageName(), ResertificationService.class.getName());
		startWakefulService(context, intent.setComponent(cn));
	}
}
