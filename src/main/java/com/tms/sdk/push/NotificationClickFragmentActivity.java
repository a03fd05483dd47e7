/*
 * Handles a tap on a push notification inside a FragmentActivity, matching the AppCompat variant
 * step for step. On creation or on a new intent, it records the application context and the
 * intent. If msgId, title, message and type are all present, it broadcasts a badge-update intent
 * to PushReceiver and then stops the foreground service tied to the richPushType extra.
 * getAppLink, getPushMsg and requestReadMsg all parse the stored intent's extras afresh. Before a
 * lifecycle method has filled the fields, they log an error and return null or do nothing.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickFragmentActivity extends FragmentActivity {
	/**
	 * Application context captured by onCreate or onNewIntent; null means the public methods
	 * cannot run yet.
	 */
	private Context context = null;
	/**
	 * Latest delivered intent; the public methods parse its extras on every call.
	 */
	private Intent intent = null;

	private void closeForegroundServiceNotification(Intent intent) {
		// Only an intent aimed at the click-activity class and action configured in PushSettings
		// can stop a service.
		if (PushSettings.getNotificationClickActivityClass(context).equals(intent.getComponent().getClassName()) && PushSettings.getNotificationClickActivityAction(context).equals(intent.getAction())) {
			String richType = intent.getStringExtra("richPushType");

			if (TextUtils.isEmpty(richType)) {
				return;
			}

			Intent serviceIntent;

			// "A" selects the animated-notification service and "S" the slide-notification
			// service; anything else returns without stopping a service.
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

	private boolean isAvailablePush(Bundle bundle) {
		PushMessage pushInfo = new PushMessage(bundle);

		// All four fields msgId, notiTitle, notiMsg and msgType must be non-empty per StringUtil,
		// otherwise the badge broadcast and service stop are skipped.
		if (StringUtil.isEmpty(pushInfo.msgId) || StringUtil.isEmpty(pushInfo.notiTitle) ||
				StringUtil.isEmpty(pushInfo.notiMsg) || StringUtil.isEmpty(pushInfo.msgType)) {
			return false;
		}

		return true;
	}

	private void sendClickEventToPushReceiver(Intent intent) {
		// 배지카운트 처리를 위한 PushReceiver용 인텐트 생성
		Intent badgeIntent = new Intent(context, PushReceiver.class);
		badgeIntent.setAction("pushreceiver.badge.action");
		// The full extras bundle is forwarded, with badge type 2 added under the badge action, so
		// PushReceiver can handle the same message.
		badgeIntent.putExtras(intent.getExtras());
		badgeIntent.putExtra("pushreceiver.badge.type", 2);
		context.sendBroadcast(badgeIntent);
	}

	/**
	 * 클릭한 푸시의 data에 셋팅된 App link url을 얻는다.
	 */
	public String getAppLink() {
		if (context == null || intent == null) {
			Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return null;
		}

		PushMessage pushInfo = new PushMessage(this.intent.getExtras());
		String data = pushInfo.data;

		if (TextUtils.isEmpty(data)) {
			Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
			return null;
		}

		try {
			// getString throws JSONException when data is not a JSON object or has no "l" key, and
			// that case returns null, the same as an empty link.
			JSONObject jsonData = new JSONObject(data);
			String appLinkUrl = jsonData.getString("l");

			if (TextUtils.isEmpty(appLinkUrl)) {
				Logger.info("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
				return null;
			}

			return appLinkUrl;

		} catch (JSONException je) {
			Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
			return null;
		}
	}

	/**
	 * 클릭한 푸시의 정보를 얻는다.
	 */
	public PushMessage getPushMsg() {
		if (context == null || intent == null) {
			Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return null;
		}
		return new PushMessage(this.intent.getExtras());
	}

	/**
	 * 읽음 이벤트를 보낸다.
	 */
	public void requestReadMsg(ReadMsgRequest.ReadMsgCallback callback) {
		if (context == null || intent == null) {
			Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return;
		}

		// A missing callback is logged but does not stop the request.
		if (callback == null) {
			Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
		}

		PushMessage pushInfo = new PushMessage(this.intent.getExtras());
		String msgId = pushInfo.msgId;

		// An empty msgId returns early, so no read request is sent.
		if (TextUtils.isEmpty(msgId)) {
			Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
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
			Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
			return;
		}

		if (listener == null) {
			Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
		}

		PushMessage pushInfo = new PushMessage(this.intent.getExtras());
		String msgId = pushInfo.msgId;

		if (TextUtils.isEmpty(msgId)) {
			Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
			return;
		}

		// Mirrors the callback overload but passes an ApiClient listener to readMsgById.
		ReadMsgRequest request = new ReadMsgRequest(context);
		request.readMsgById(msgId, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fields are stored even if the push turns out incomplete, so getters still work.
		context = this.getApplicationContext();
		this.intent = getIntent();

		if (!isAvailablePush(intent.getExtras())) {
			return;
		}

		// Order is the badge broadcast, then the service stop.
		sendClickEventToPushReceiver(intent);
		closeForegroundServiceNotification(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		context = this.getApplicationContext();
		// Replacing the stored intent makes later getter calls reflect this click.
		this.intent = intent;

		if (!isAvailablePush(intent.getExtras())) {
			return;
		}

		// Repeats the onCreate side effects for a click that reaches an existing instance.
		sendClickEventToPushReceiver(intent);
		closeForegroundServiceNotification(intent);
	}
}
