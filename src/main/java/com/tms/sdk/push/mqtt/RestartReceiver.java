/*
 * Broadcast receiver that restarts MQTT delivery on MQTT.START or MQTT.FORCE_START when the stored
 * private flag is set and neither the private nor the MQTT flag is "N". It parses the stored
 * server URL and connects through MqttManager with the app user id and a 60-second keep-alive. It
 * then starts the connection, and once ready schedules its close 65 seconds later. Other actions
 * are only logged.
 */
package com.tms.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;

import java.net.URI;

public class RestartReceiver extends BroadcastReceiver {
	@Override
	public synchronized void onReceive(final Context context, Intent intent) {
		if (intent == null) {
			Logger.warn("[ RestartReceiver ] intent is null");
			return;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			Logger.warn("[ RestartReceiver ] intent action is empty");
			return;
		}

		if (TextUtils.isEmpty(PushSettings.getPrivateFlag(context))) {
			Logger.warn("[ RestartReceiver ] private is not enabled");
			return;
		}

		// A missing MQTT flag passes this check; only an explicit "N" on either flag blocks it.
		if (!"N".equals(PushSettings.getMqttFlag(context)) && !"N".equals(PushSettings.getPrivateFlag(context))) {
			final int androidSDKVer = Build.VERSION.SDK_INT;
			Log.d("TAG", "Device build version: " + androidSDKVer + ", Release version: " + Build.VERSION.RELEASE);

			if ("MQTT.FORCE_START".equals(action) || "MQTT.START".equals(action)) {
				try {
					/* url */
					String url = PushSettings.getMqttServerUrl(context);
					if (TextUtils.isEmpty(url)) {
						Logger.warn("url is empty");
						return;
					}

					/* appUserId */
					String appUserId = PushSettings.getAppUserId(context);
					if (TextUtils.isEmpty(appUserId)) {
						Logger.warn("appUserId is null");
						return;
					}

					URI serverUri = new URI(url);
					String scheme = serverUri.getScheme();
					String host = serverUri.getHost();
					int port = serverUri.getPort();
					// A URL with no port yields -1, which is copied into the connect string
					// unchanged.
					MqttManager.getInstance(context).connect(appUserId, scheme, host, port, 60);

					MqttManager.MqttConnection conn = MqttManager.requireInstance().getConnection();
					// connect sets the connection to null when the existing one had no protocol,
					// so this check can be reached.
					if (conn == null) {
						Logger.warn("service is null");
						return;
					}

					conn.start(new MqttManager.ConnectionListener() {
						@Override
						public void onReady(MqttManager.MqttConnection conn) {
							// 60 000 ms plus the 5 000 ms added in scheduleClose closes the client
							// 65 seconds after it becomes ready.
							conn.scheduleClose(60 * 1000);
						}

						@Override
						public void onClosed() {
							Logger.debug("[ Binder finish ]");
						}
					});
				} catch (Exception e){
					// Catches URI parse errors and the RuntimeException from requireInstance
					// alike; each is only logged.
					Logger.error("Receiver error(mqtt) " + e.getMessage());
				}
			} else {
				Logger.warn("[ RestartReceiver ] not support action: " + action);
			}
		} else {
			Logger.warn("[ RestartReceiver ] private is not enabled");
		}
	}
}
