/*
 * Reacts to push broadcasts from the push SDK only while the app is in the foreground and no user
 * is logged in. In that state it briefly turns the screen on. It then either forwards a
 * recertification message as an in-package "action.recertification" broadcast or shows the alert
 * dialog activity. In every other state the push is only logged.
 */
package kr.ac.daldator.attendance.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.log.PushMessage;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.utils.AlertDialogActivity;
import kr.ac.daldator.attendance.utils.CommonUtils;

/*
    TMS로 부터 메시지를 받기 위한 BroadcastReceiver 클래스입니다.
*/
public class PushIntentReceiver extends BroadcastReceiver {
	private void handlePush(Context context, String tag, String message, Intent intent) {
		SLog.info("PushIntentReceiver", "received title : " + tag + ", message : " + message);

		if (CommonUtils.isAppInForeground(context)) {
			SCampusApplication application = (SCampusApplication) context.getApplicationContext();
			if (!application.isLoggedIn() && !TextUtils.isEmpty(message)) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Acquiring and at once releasing a full wake lock with ACQUIRE_CAUSES_WAKEUP
				// turns the screen on, and ON_AFTER_RELEASE keeps it lit a little longer after
				// release.
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Attend:BLEWakeupService");

				wakeLock.acquire();
				wakeLock.release();

				if (message.contains(context.getString(R.string.recertification_parse_text))) {
					Intent intentBroadCastReceiver = new Intent("action.recertification");
					intentBroadCastReceiver.setPackage(context.getPackageName());
					// This push carries no message ID, so an empty ID is sent.
					intentBroadCastReceiver.putExtra("MESSAGE_ID", "");
					intentBroadCastReceiver.putExtra("CONTENTS", message);
					context.sendBroadcast(intentBroadCastReceiver);
				} else {
					AlertDialogActivity.start(context, tag, message);
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SLog.debug("PushIntentReceiver", "PushIntentReceiver : " + intent.getAction());

		if (intent != null && "com.tms.sdk.push".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			PushMessage msg = new PushMessage(extras);
			// Any exception thrown while handling is caught and ignored, so the receiver returns
			// normally.
			try {
				handlePush(context, msg.notiTitle, msg.notiMsg, intent);
			} catch (Exception ex) {
			}
		}
	}
}
