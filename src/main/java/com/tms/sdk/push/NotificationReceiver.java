/*
 * Receiver for notification events, reached as a broadcast rather than an activity. onReceive
 * stores the context and intent and logs the action. When an action is present, it stops the
 * rich-notification service matching the richPushType extra, but only if the intent's class and
 * action match the values stored in PushSettings. getAppLink, getPushMsg and requestReadMsg parse
 * the stored intent's extras on each call. Before onReceive has run, they log an error and return
 * null or do nothing.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	private Context context = null;
	private Intent intent = null;

	private void closeForegroundServiceNotification(Intent intent) {
		// Compares against the receiver class and action from PushSettings, not the click-activity
		// settings used by the activity handlers.
		if (PushSettings.getNotiReceiverClass(context).equals(intent.getComponent().getClassName()) && PushSettings.getNotiReceiverAction(context).equals(intent.getAction())) {
			String richType = intent.getStringExtra("richPushType");

			if (TextUtils.isEmpty(richType)) {
				return;
			}

			Intent serviceIntent;

			// "A" stops the animated service, "S" the slide service; other values leave services
			// running.
			if ("A".equals(richType)) {
				serviceIntent = new Intent(context, NotificationAnimatedService.class);
			} else if ("S".equals(richType)) {
				serviceIntent = new Intent(context, NotificationSlideService.class);
			} else {
				return;
			}

			context.stopService(serviceIntent);
		}
	}

	/**
	 * 클릭한 푸시의 data에 셋팅된 App link url을 얻는다.
	 */
	public String getAppLink() {
		if (context == null || intent == null) {
			Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}

		PushMessage pushInfo = new PushMessage(this.intent.getExtras());
		String data = pushInfo.data;

		if (TextUtils.isEmpty(data)) {
			Logger.error("[NotificationReceiver] getPushMsg() onParsed error");
			return null;
		}

		try {
			// Data without an "l" key, or data that is not a JSON object, throws JSONException and
			// yields null.
			JSONObject jsonData = new JSONObject(data);
			String appLinkUrl = jsonData.getString("l");

			if (TextUtils.isEmpty(appLinkUrl)) {
				Logger.info("[NotificationReceiver] getPushMsg() appLinkUrl is empty");
				return null;
			}

			return appLinkUrl;

		} catch (JSONException je) {
			Logger.error("[NotificationReceiver] getPushMsg() onParsed error");
			return null;
		}
	}

	public PushMessage getPushMsg() {
		if (context == null || intent == null) {
			Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}

		return new PushMessage(this.intent.getExtras());
	}

	/**
	 * 읽음 이벤트를 보낸다.
	 */
	public void requestReadMsg(ReadMsgRequest.ReadMsgCallback callback) {
		if (context == null || intent == null) {
			Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return;
		}

		// Only logged; the request is still sent with a null callback.
		if (callback == null) {
			Logger.info("[NotificationReceiver] requestReadMsg() callback is null");
		}

		PushMessage pushInfo = new PushMessage(this.intent.getExtras());
		String msgId = pushInfo.msgId;

		// An empty msgId ends the call before any ReadMsgRequest is created.
		if (TextUtils.isEmpty(msgId)) {
			Logger.info("[NotificationReceiver] requestReadMsg() msgId is null");
			return;
		}

		ReadMsgRequest request = new ReadMsgRequest(context);
		request.readMsgByIdWithCallback(msgId, callback);
	}

	/**
	 * 읽음 이벤트를 보낸다.
	 */
	public void requestReadMsg(ApiClient.ResponseListener listener) {
		if (context == null || intent == null) {
			Logger.error("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
			return;
		}

		if (listener == null) {
			Logger.info("[NotificationReceiver] requestReadMsg() callback is null");
		}

		PushMessage pushInfo = new PushMessage(this.intent.getExtras());
		String msgId = pushInfo.msgId;

		if (TextUtils.isEmpty(msgId)) {
			Logger.info("[NotificationReceiver] requestReadMsg() msgId is null");
			return;
		}

		// Listener variant of the callback overload above, sent through readMsgById.
		ReadMsgRequest request = new ReadMsgRequest(context);
		request.readMsgById(msgId, listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The fields are stored before anything else, so the public methods can be called later
		// during this broadcast.
		this.context = context;
		this.intent = intent;

		StringBuilder sb = new StringBuilder();
		sb.append("[NotificationReceiver] onReceive()");

		// With no action, the event is only logged and no service is stopped.
		if (TextUtils.isEmpty(intent.getAction())) {
			sb.append("intent action is null");

		} else {
			sb.append(" action=" + intent.getAction());
			sb.append(" notificationKey=" + intent.getStringExtra("richPushType"));

			closeForegroundServiceNotification(intent);
		}

		Logger.info(sb.toString());
	}
}
