/*
 * Presents a push that arrives as the app's own notification broadcast, choosing the response by
 * app state. In the foreground with a logged-in user, it opens the launcher activity, first
 * sending an "action.recertification" broadcast when the message holds the recertification text.
 * In the foreground without a login and with a non-empty message, it wakes the screen and vibrates
 * unless silent. It then either sends that broadcast or shows the alert dialog activity. In the
 * background, it sends the broadcast for recertification messages and opens the launcher activity
 * either way.
 */
package kr.ac.daldator.attendance.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.tms.sdk.log.PushMessage;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.utils.AlertDialogActivity;
import kr.ac.daldator.attendance.utils.CommonUtils;

public class PushNotiReceiver extends BroadcastReceiver {
	private void handlePush(Context context, String tag, String message, Intent intent) {
		Log.i("PushNotiReceiver", "received message : " + message);
		AudioManager audioManager;
		Vibrator vibrator;

		if (CommonUtils.isAppInForeground(context)) {
			SCampusApplication application = (SCampusApplication) context.getApplicationContext();
			if (application.isLoggedIn()) {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("kr.ac.daldator.attendance");
				if (message.contains(context.getString(R.string.recertification_parse_text))) {
					Intent intentBroadCastReceiver = new Intent("action.recertification");
					intentBroadCastReceiver.setPackage(context.getPackageName());
					// The push carries no message ID, so an empty string is sent here, as in the
					// other two branches.
					intentBroadCastReceiver.putExtra("MESSAGE_ID", "");
					intentBroadCastReceiver.putExtra("CONTENTS", message);
					context.sendBroadcast(intentBroadCastReceiver);
					context.startActivity(launchIntent);
				} else {
					context.startActivity(launchIntent);
				}
			}
			else if (!TextUtils.isEmpty(message)) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Acquire-then-release of a lock with ACQUIRE_CAUSES_WAKEUP only turns the screen
				// on; ON_AFTER_RELEASE keeps it lit for a short while afterwards.
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Attend:BLEWakeupService");

				wakeLock.acquire();
				wakeLock.release();

				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// Only silent mode suppresses the half-second vibration.
				if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500L);
				}

				if (message.contains(context.getString(R.string.recertification_parse_text))) {
					Intent intentBroadCastReceiver = new Intent("action.recertification");
					intentBroadCastReceiver.setPackage(context.getPackageName());
					intentBroadCastReceiver.putExtra("MESSAGE_ID", "");
					intentBroadCastReceiver.putExtra("CONTENTS", message);
					context.sendBroadcast(intentBroadCastReceiver);
				} else {
					AlertDialogActivity.start(context, tag, message);
				}
			}
		}
		else {
			// In the background every message brings the app forward; the recertification check
			// decides only whether the broadcast is sent first.
			if (message.contains(context.getString(R.string.recertification_parse_text))) {
				Intent intentBroadCastReceiver = new Intent("action.recertification");
				intentBroadCastReceiver.setPackage(context.getPackageName());
				intentBroadCastReceiver.putExtra("MESSAGE_ID", "");
				intentBroadCastReceiver.putExtra("CONTENTS", message);
				context.sendBroadcast(intentBroadCastReceiver);
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("kr.ac.daldator.attendance");
				context.startActivity(launchIntent);
			}
			else {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("kr.ac.daldator.attendance");
				context.startActivity(launchIntent);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PushNotiReceiver", "PushNotiReceiver : " + intent.getAction());

		if (intent != null && "kr.ac.daldator.attendance.service.push.notification".equals(intent.getAction())) {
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
