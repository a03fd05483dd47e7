/*
 * Firebase messaging entry point. Each incoming message that has a sender is checked against the
 * configured project id. It is then re-sent as an explicit broadcast to PushReceiver, carrying the
 * data map as JSON text and the RemoteMessage itself. New registration tokens are saved in
 * preferences under registration_id. The sent and send-error callbacks are only logged.
 */
package com.tms.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.PushSettings;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService {

    private void sendNotification(RemoteMessage message) {

        String gcmProjectId = PushSettings.getGcmProjectId(this);
        // Matches by substring, so a configured value of "111,222" accepts a sender of "222".
        if (gcmProjectId.contains(message.getFrom())) {
            // If PushReceiver is not declared, the message is dropped after an error is logged.
            if (PushSettings.isReceiverClassRegistered(getApplicationContext(), PushReceiver.class)) {
                Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
                intent.setAction("com.google.android.fcm.intent.RECEIVE");
                intent.addCategory(getApplication().getPackageName());
                // The data map becomes a JSON object string; for example, {i=5, t=A} becomes
                // {"i":"5","t":"A"}.
                intent.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(message.getData()).toString());
                intent.putExtra("remoteMessage", message);
                this.sendBroadcast(intent);
            } else {
                Logger.error("you must declare " + PushReceiver.class.getCanonicalName() + " on your AndroidManifest.xml first");
            }
        } else {
            Logger.error("No Match SenderID from:" + message.getFrom() + " set:" + gcmProjectId);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            Logger.warn("remoteMessage is null");
            return;
        }

        if (TextUtils.isEmpty(remoteMessage.getFrom())) {
            Logger.warn("remoteMessage.getFrom() is empty");
            return;
        }

        Logger.info("FCM OnMessageReceived From : " + remoteMessage.getFrom() + "\npayload : " + remoteMessage.getData());

        // Exceptions from the sender check or the broadcast are printed and not rethrown.
        try {
            sendNotification(remoteMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageSent(String s) {
        Logger.info("onMessageSent() " + s);
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // An empty or null token is not saved, so any earlier registration_id stays in place.
        if (TextUtils.isEmpty(token)) {
            Logger.info("onNewToken() token is null");
        } else {
            PreferenceUtil.setValue(getApplicationContext(), "registration_id", token);
            Logger.info("onNewToken, registration ID = " + token);
        }
    }

    @Override
    public void onSendError(String s, Exception exception) {
        Logger.info("onSendError() " + s + ", " + exception.toString());
        super.onSendError(s, exception);
    }
}
