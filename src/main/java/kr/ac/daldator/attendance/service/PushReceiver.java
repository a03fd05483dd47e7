/*
 * Wakeful receiver for the push service's two app-specific actions: a registration result, which
 * is only logged, and an incoming message, which is handed whole to PushIntentService under a wake
 * lock.
 */
package kr.ac.daldator.attendance.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.daldator.attendance.SLog;

public class PushReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String msgID;
		String strContents;

		SLog.debug("PushReceiver", "++ onReceive action : " + action);
		if (action.equals("com.Escape.ESM.receive.REGISTRATION.kr.ac.daldator.attendance")) {
			int resultCode = intent.getIntExtra("result", 0);
			// Result codes 1 and 200 both count as success and log the registration ID; any other
			// code logs the detail text.
			if (resultCode == 1 || resultCode == 200) {
				SLog.debug("PushReceiver", "++ onReceive id : " + intent.getStringExtra("regId"));
			} else {
				SLog.debug("PushReceiver", "++ onReceive detail : " + intent.getStringExtra("detail"));
			}
		} else if (action.equals("com.Escape.ESM.receive.MESSAGE.kr.ac.daldator.attendance")) {
			msgID = intent.getStringExtra("MESSAGE_ID");
			strContents = intent.getStringExtra("CONTENTS");
			SLog.debug("PushReceiver", "++ onReceive msgID : " + msgID);
			SLog.debug("PushReceiver", "++ onReceive strContents : " + strContents);
			ComponentName cn = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
			// PushIntentService completes this intent when it finishes, so the method returns here
			// instead of reaching completeWakefulIntent.
			startWakefulService(context, intent.setComponent(cn));
			return;
		}

		// For intents that were not started through startWakefulService, this holds no wake lock
		// and does nothing.
		completeWakefulIntent(intent);
	}
}
