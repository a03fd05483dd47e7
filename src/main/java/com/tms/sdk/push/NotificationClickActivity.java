/*
 * Handles the tap on a push notification. On onCreate and onNewIntent it stores the intent and
 * checks that the push has an id, title, body and type. If so, it broadcasts a click event to
 * PushReceiver and stops the rich push service for the push's richPushType. The public helpers
 * getAppLink, getPushMsg and both requestReadMsg overloads read the stored context and intent.
 * They log an error and do nothing until one of those lifecycle methods has run.
 */
package com.tms.sdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickActivity extends Activity {
    private Context context;
    private Intent intent;

    /**
     * Acts only when the intent targets the click activity class and action configured in
     * PushSettings. A richPushType of "A" stops NotificationAnimatedService, "S" stops
     * NotificationSlideService, and any other value is left alone.
     */
    private void closeForegroundServiceNotification(Intent intent) {
        // 애니메이션/슬라이드 푸시 클릭 시 해당 포그라운드 서비스를 종료
        if (!PushSettings.getNotificationClickActivityClass(context).equals(intent.getComponent().getClassName())) {
            return;
        }
        if (!PushSettings.getNotificationClickActivityAction(context).equals(intent.getAction())) {
            return;
        }

        String richPushType = intent.getStringExtra("richPushType");
        if (TextUtils.isEmpty(richPushType)) {
            return;
        }

        Intent serviceIntent;
        if ("A".equals(richPushType)) {
            serviceIntent = new Intent(context, NotificationAnimatedService.class);
        } else if ("S".equals(richPushType)) {
            serviceIntent = new Intent(context, NotificationSlideService.class);
        } else {
            return;
        }

        context.stopService(serviceIntent);
    }

    /**
     * False when any of msgId, notiTitle, notiMsg or msgType is empty; the caller then skips both
     * the click broadcast and the service stop.
     */
    private boolean isAvailablePush(Bundle bundle) {
        // msgId, title, body, msgType 중 하나라도 없으면 false
        final PushMessage pushMessage = new PushMessage(bundle);

        if (StringUtil.isEmpty(pushMessage.msgId)
                || StringUtil.isEmpty(pushMessage.notiTitle) || StringUtil.isEmpty(pushMessage.notiMsg) || StringUtil.isEmpty(pushMessage.msgType)) {
            return false;
        }

        return true;
    }

    private void sendClickEventToPushReceiver(Intent intent) {
        Intent clickIntent = new Intent(context, PushReceiver.class);
        clickIntent.setAction("pushreceiver.badge.action");
        clickIntent.putExtras(intent.getExtras());
        // Put after putExtras, so badge type 2 wins over any value of the same key copied from the
        // push.
        clickIntent.putExtra("pushreceiver.badge.type", 2);
        context.sendBroadcast(clickIntent);
    }

    /**
     * Returns the "l" entry of the push's data JSON. A missing key makes getString throw, so empty
     * data, bad JSON or no "l" all give null.
     */
    public String getAppLink() {
        if (context == null || intent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }

        String strJSON = new PushMessage(intent.getExtras()).data;
        if (TextUtils.isEmpty(strJSON)) {
            Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
            return null;
        }

        try {
            String appLinkUrl = new JSONObject(strJSON).getString("l");
            if (TextUtils.isEmpty(appLinkUrl)) {
                Logger.info("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
                return null;
            }
            return appLinkUrl;
        } catch (JSONException e) {
            Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
        }
        return null;
    }

    public PushMessage getPushMsg() {
        if (context == null || intent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }

        final PushMessage pushMessage = new PushMessage(intent.getExtras());

        return pushMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        intent = getIntent();
        // Validation comes first; an invalid push still leaves context and intent set for the
        // public helpers.
        if (!isAvailablePush(intent.getExtras())) {
            return;
        }
        sendClickEventToPushReceiver(intent);
        closeForegroundServiceNotification(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        context = getApplicationContext();

        // Replaces the stored intent, so the helpers read the newest push after a relaunch.
        this.intent = intent;
        if (!isAvailablePush(intent.getExtras())) {
            return;
        }
        sendClickEventToPushReceiver(intent);
        closeForegroundServiceNotification(intent);
    }

    /**
     * A null callback is only logged, and the read request is still sent; an empty msgId sends
     * nothing.
     */
    public void requestReadMsg(ReadMsgRequest.ReadMsgCallback callback) {
        if (context == null || intent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        if (callback == null) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        PushMessage pushMessage = new PushMessage(intent.getExtras());
        String pushId = pushMessage.msgId;
        if (TextUtils.isEmpty(pushId)) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }

        ReadMsgRequest request = new ReadMsgRequest(context);
        request.readMsgByIdWithCallback(pushId, callback);
    }

    /**
     * Same checks as the callback overload, but reports through an ApiClient listener via
     * readMsgById.
     */
    public void requestReadMsg(ApiClient.ResponseListener listener) {
        if (context == null || intent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        if (listener == null) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        PushMessage pushMessage = new PushMessage(intent.getExtras());
        String pushId = pushMessage.msgId;
        if (TextUtils.isEmpty(pushId)) {
            Logger.info("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }

        new ReadMsgRequest(context).readMsgById(pushId, listener);
    }
}
