/*
 * Handles a push message forwarded by PushReceiver under a wake lock; onHandleIntent reads
 * MESSAGE_ID and CONTENTS from the intent carried in the Message. When the app is in the
 * background or a user is logged in, it posts a notification. Otherwise, for non-empty contents,
 * it wakes the screen and vibrates unless the ringer is silent. It then either rebroadcasts a
 * recertification message or shows an overlay dialog. Each path ends in finishWakefulWork, the
 * dialog path only once the dialog is dismissed, so the wake lock stays held while the dialog is
 * up.
 */
package kr.ac.daldator.attendance.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.dialog.SimpleDialog;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.PendingIntentUtils;

public class PushIntentService extends CustomIntentService {
	/**
	 * Stored so finishWakefulWork can complete it from the dialog's dismiss callback, after
	 * onHandleIntent has returned.
	 */
	private Intent wakefulIntent;

	public PushIntentService() {
		super(PushIntentService.class.getSimpleName());
	}

	private void sendNotification(String msgID, String strContents) {
		SLog.verbose(PushIntentService.class.getSimpleName(), "sendNotification : " + strContents);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent;
		// Tapping opens a broadcast carrying the ID and contents when the message holds the
		// recertification text; any other message simply opens the app's launcher activity.
		if (strContents.contains(getString(R.string.recertification_parse_text))) {
			Intent broadCastReceiverIntent = new Intent("action.recertification.launch");
			broadCastReceiverIntent.setPackage(getPackageName());
			broadCastReceiverIntent.putExtra("MESSAGE_ID", msgID);
			broadCastReceiverIntent.putExtra("CONTENTS", strContents);
			// Request code 0 with FLAG_UPDATE_CURRENT means the pending intent is reused and its
			// extras are replaced by those of the latest message.
			contentIntent = PendingIntentUtils.getBroadcastPendingIntent(this, 0, broadCastReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage("kr.ac.daldator.attendance");
			contentIntent = PendingIntentUtils.getActivityPendingIntent(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		String strTitle = getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(strTitle);
		builder.setContentText(strContents);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		// The fixed id 257 makes each new push replace the previous notification instead of
		// stacking.
		notificationManager.notify(257, builder.build());
	}

	private void showPushDialog(String strContents) {
		SCampusApplication application = (SCampusApplication) getApplication();

		String strTitle = getString(R.string.push_alert);
		// The application context plus the overlay window type lets the dialog appear from a
		// service that has no activity.
		SimpleDialog dialog = new SimpleDialog(application.getApplicationContext());
		dialog.applyOverlayType();
		dialog.setTitleText(strTitle);
		dialog.setContent(strContents);
		dialog.setCloseVisible(false);
		// Only here, when the user dismisses the dialog, is the wake lock released for the dialog
		// path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finishWakefulWork();
			}
		});
		application.showDialog(dialog);
	}

	private void finishWakefulWork() {
		SLog.debug("PushIntentService", ">> stopService");
		WakefulBroadcastReceiver.completeWakefulIntent(this.wakefulIntent);
	}

	@Override
	protected void onHandleIntent(Message msg) {
		wakefulIntent = (Intent) msg.obj;
		String msgID = wakefulIntent.getStringExtra("MESSAGE_ID");
		String strContents = wakefulIntent.getStringExtra("CONTENTS");
		boolean isRunning = CommonUtils.isAppInForeground(this);
		SCampusApplication application = (SCampusApplication) getApplication();

		SLog.verbose("PushIntentService", "onHandleIntent strContents : " + strContents);
		SLog.verbose("PushIntentService", "onHandleIntent isRunning : " + isRunning);
		SLog.verbose("PushIntentService", "onHandleIntent isBackground : " + application.isLoggedIn());

		// A background app, or a foreground app with a logged-in user, gets the notification; only
		// a foreground app without a login reaches the in-app handling below.
		if (!isRunning || application.isLoggedIn()) {
			sendNotification(msgID, strContents);
			finishWakefulWork();
			return;
		}

		if (!TextUtils.isEmpty(strContents)) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Acquiring and immediately releasing this lock with ACQUIRE_CAUSES_WAKEUP just turns
			// the screen on; ON_AFTER_RELEASE keeps it lit briefly.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BLEWakeupService");

			wakeLock.acquire();
			wakeLock.release();

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Vibration is skipped only in silent mode; vibrate and normal modes both vibrate.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500L);
			}

			if (strContents.contains(getString(R.string.recertification_parse_text))) {
				Intent intentBroadCastReceiver = new Intent("action.recertification");
				intentBroadCastReceiver.setPackage(getPackageName());
				intentBroadCastReceiver.putExtra("MESSAGE_ID", msgID);
				intentBroadCastReceiver.putExtra("CONTENTS", strContents);
				sendBroadcast(intentBroadCastReceiver);
				finishWakefulWork();
			} else {
				showPushDialog(strContents);
			}
		} else {
			finishWakefulWork();
		}
	}
}
