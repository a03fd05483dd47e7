/*
 * Android service that, on an MQTT.START, MQTT.FORCE_START or boot-completed action, takes a
 * screen-dim wake lock that also wakes the device when the screen is off. A handler message
 * releases the lock 30 seconds later. The server address from PushSettings is parsed into a URI at
 * creation, and again on start if that failed. Every path of onStartCommand returns
 * START_NOT_STICKY. When no app user id is stored, the service calls stopService with the last
 * received intent. onDestroy cancels any pending timed close on the shared MqttManager connection.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PushSettings;

import java.net.URI;
import java.net.URISyntaxException;

@Deprecated
public class MQTTService extends Service {
	/**
	 * Replaced on each start action; the old lock is released first, so this service holds at most
	 * one lock.
	 */
	private PowerManager.WakeLock wakeLock;
	private Intent intent;
	private URI serverUri;
	/**
	 * Used as the `what` of the delayed release message, and matched by releaseHandler;
	 * wakeTimeout is that delay, 30 000 ms.
	 */
	private final int releaseMessageId = 34590;
	private final long wakeTimeout = 30 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.info("onCreate()");
		super.onCreate();
		try {
			serverUri = new URI(PushSettings.getMqttServerUrl(getApplicationContext()));
		} catch (URISyntaxException e) {
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// requireInstance throws a RuntimeException when MqttManager was never created; the
			// empty catch keeps that from failing onDestroy.
			if (MqttManager.requireInstance().getConnection() != null)
				MqttManager.requireInstance().getConnection().cancelScheduledClose();
		} catch (Exception e) {
		}
		Logger.info("onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("onStartCommand()");

		try {
			// Retries the parse only when onCreate failed. A bad or null URL throws here, and the
			// outer catch returns START_NOT_STICKY before the intent is read.
			if (serverUri == null) {
				serverUri = new URI(PushSettings.getMqttServerUrl(getApplicationContext()));
			}
			Logger.info("(MQTT) serverUrl: " + PushSettings.getMqttServerUrl(getApplicationContext()));

			String scheme = serverUri.getScheme();
			String host = serverUri.getHost();
			int port = serverUri.getPort();

			if (intent == null) {
				return START_NOT_STICKY;
			}

			this.intent = intent;
			String receivedAction = intent.getStringExtra("intentAction");
			Logger.info("receivedAction : " + receivedAction);
			if ("MQTT.START".equals(receivedAction) || "MQTT.FORCE_START".equals(receivedAction)
					|| Intent.ACTION_BOOT_COMPLETED.equals(receivedAction)) {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
				// The lock is acquired only while the screen is off; otherwise the new lock object
				// is kept but never held, and no release is scheduled.
				if (!powerManager.isScreenOn()) {
					wakeLock.acquire();
					releaseHandler.sendEmptyMessageDelayed(releaseMessageId, wakeTimeout);
				}
			}

			// A stored user id leaves the service running; an empty one falls through to the
			// stopService call below.
			if (!TextUtils.isEmpty(PushSettings.getAppUserId(getApplicationContext()))) {
				return START_NOT_STICKY;
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
			return START_NOT_STICKY;
		}

		try {
			Logger.warn("AppUserId is null, Please DeviceCert first");
			stopService(this.intent);
		} catch (Exception e) {
		}
		return START_NOT_STICKY;
	}

	/**
	 * The default constructor binds to the looper of the thread that builds the service. The
	 * release runs as a posted runnable, and any other queued release messages are removed.
	 */
	private Handler releaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == releaseMessageId) {
				post(new Runnable() {
					@Override
					public void run() {
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
				});
				removeMessages(releaseMessageId);
			}
		}
	};
}
