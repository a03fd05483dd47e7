/*
 * Drives retries of read-message reports that are still stored in preferences. A start action,
 * from the read-message or device-cert path, arms one alarm 10 seconds ahead, replacing any
 * pending one, while the stored attempt count is below 5. The alarm delivers ACTION_RESEND_RESEND,
 * which counts the attempt and posts the stored list through ReadMsgRequest, resetting the count
 * on "000". Every action does nothing once the stored list is empty.
 */
package com.tms.sdk.api.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.network.ApiClient;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgResendScheduler extends BroadcastReceiver {
	
	private AlarmManager alarmManager;

	/**
	 * FLAG_NO_CREATE returns the matching PendingIntent or null without creating one; the action
	 * and request code 901231 match createResendIntent so both refer to the same alarm.
	 * FLAG_IMMUTABLE is added for target SDK 31 and up, where a mutability flag is required.
	 */
	private boolean isResendScheduled(Context context) {
		Intent intent = new Intent(context, ReadMsgResendScheduler.class);
		intent.setAction("ACTION_RESEND_RESEND");
		int flag = PushSettings.getTargetSdkVersion(context) >= 31 ?
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE;
		return PendingIntent.getBroadcast(context, 901231, intent, flag) != null;
	}

	private PendingIntent createResendIntent(Context context) {
		Intent intent = new Intent(context, ReadMsgResendScheduler.class);
		intent.setAction("ACTION_RESEND_RESEND");
		int flag = PushSettings.getTargetSdkVersion(context) >= 31 ?
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		return PendingIntent.getBroadcast(context, 901231, intent, flag);
	}
	  
	private void scheduleAlarm(Context context, AlarmManager alarmManager) {

		// 10000 ms, so the alarm fires 10 seconds from now.
		long interval = 10000;
		Calendar startTime = Calendar.getInstance();
		long triggerTime = startTime.getTimeInMillis() + interval;

		Logger.debug("AlarmManager Scheduled, next alarm at " + DateUtil.formatDateTime(triggerTime));
		int osVersion = Build.VERSION.SDK_INT;
		Logger.info("Device os version: " + osVersion);
		try {
			//for API level 23 or higher
			if( osVersion >= Build.VERSION_CODES.M){
				Logger.debug("Alarm schedule using setExactAndAllowWhileIdle.");
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						triggerTime, createResendIntent(context));
			} else if(osVersion >= Build.VERSION_CODES.KITKAT){
				Logger.debug("Alarm schedule using setExact.");
				alarmManager.setExact(AlarmManager.RTC_WAKEUP,
						triggerTime, createResendIntent(context));
			} else{
				Logger.debug("Alarm schedule using set.");
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						triggerTime, createResendIntent(context));
			}
		} catch (Exception e) {
			// A failed scheduling is only logged, so no retry fires for this start.
			Logger.error(e.getMessage());
		}
    }

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent == null) return;
		if (TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		String action = intent.getAction();

		Logger.info("[onReceive] action="+ action);

		final JSONArray readMsgList = PushSettings.getReadMsgList(context);
		if (readMsgList != null && readMsgList.length() > 0) {
			// continue resending

			final Prefs prefs = new Prefs(context);
			int resendCount = prefs.getIntOrDefault("PREF_READMSG_RESEND_COUNT", 0);

			if ("ACTION_RESEND_START_FROM_READMSG".equals(action) ||
				"ACTION_RESEND_START_FROM_DEVICECERT".equals(action)) {

				Logger.info("[ReadMsgResend] resendCount=" + resendCount);
				// A count of 0 to 4 arms an alarm; after the reset below, a later start begins a
				// new round of up to five attempts.
				if (resendCount < 5) {
					alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					if (isResendScheduled(context)) {
						// cancel the pending alarm before scheduling a new one
						Logger.info("[ReadMsgResend] already Scheduled");
						alarmManager.cancel(createResendIntent(context));
					}
					scheduleAlarm(context, alarmManager);
				} else {
					Logger.info("[ReadMsgResend] resend failed " + readMsgList.toString());

					// give up and reset the counter
					prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
				}

				return;
			} else if ("ACTION_RESEND_RESEND".equals(action)) {

				// Counted before the request so an attempt whose reply never arrives still counts.
				resendCount++;
				prefs.putInt("PREF_READMSG_RESEND_COUNT", resendCount);

				/*
					Resend request..
				 */
				ReadMsgRequest readMsgRequest = new ReadMsgRequest(context);
				readMsgRequest.postReadMsgsWithResend(readMsgList, new ApiClient.ResponseListener() {
					@Override
					public void response(String code, JSONObject json) {
						Logger.info("[ReadMsgResend] code : "+code+" json : "+json.toString());
						if ("000".equals(code)) {
							// reset
							prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
						}
					}
				});
			}

		} else {
			Logger.info("[ReadMsgResend] completed");
		}

	}
}
