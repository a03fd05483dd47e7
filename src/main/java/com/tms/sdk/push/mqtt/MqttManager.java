/*
 * Keeps a process-wide singleton and a static MqttConnection around a Paho MqttAsyncClient.
 * connect() stores the user id, app key and server URI, creates, rebuilds or restarts the
 * connection, and advances a persisted sequence number. Callers then call start() on
 * getConnection(), which connects and subscribes to the app-key topic at QoS 1. It then notifies a
 * ConnectionListener, and incoming payloads are broadcast to PushReceiver. The connection options
 * read the static userId and appKey, so connect must run before start. scheduleClose and
 * cancelScheduledClose use the sequence as the message code on a main-looper handler.
 */
package com.tms.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.lib.ssl.SSLConfig;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager {
	private static MqttManager instance;
	/**
	 * Shared by every caller; connect replaces it, or sets it to null when the existing connection
	 * has no protocol.
	 */
	private static MqttConnection connection;
	/**
	 * userId serves as the MQTT client id and user name; appKey serves as the password and as the
	 * subscribed topic.
	 */
	private static String userId, appKey;
	private String serverUri;
	public Context context;
	private Prefs prefs;

	private static String closeIdKey = "KEY_HANDLER_CLOSE_ID";
	/**
	 * Persisted under closeIdKey; the current value is the `what` of timed-close messages.
	 */
	private static int sequence;

	private MqttManager(Context context) {
		this.context = context;
	}

	/**
	 * The context is stored only on the first call; contexts passed later are ignored.
	 */
	public static MqttManager getInstance(Context context) {
		if (instance == null) {
			instance = new MqttManager(context);
		}
		return instance;
	}

	public static MqttManager requireInstance() {
		if (instance == null) {
			Logger.error("MQTTBinder is null");
			throw new RuntimeException();
		}
		return instance;
	}

	public void connect(String id, String scheme, String host, int port, int keepAlive) {
		userId = id;
		serverUri = scheme + "://" + host + ":" + port;
		appKey = PushSettings.getAppKey(context);

		prefs = new Prefs(context);

		MqttConnection conn = connection;
		if (conn == null) {
			conn = new MqttConnection(context, scheme, serverUri, keepAlive);
			connection = conn;
			conn.configureOptions();
			conn.createClient(serverUri);
		} else {
			// With the same scheme and address, the existing client is disconnected and reconnected
			// with its old options. With a different scheme or address it is closed and rebuilt,
			// because the socket factory depends on the scheme. With a null scheme the connection
			// is dropped without reconnecting.
			String protocol = conn.protocol;
			if (protocol == null) {
				Logger.warn("The protocol already created is empty.");
				conn.closeClient();
				connection = null;
				return;
			}

			if (protocol.equals(scheme) && serverUri.equals(conn.serverUri)) {
				connection.disconnectAndStop();
			} else {
				conn.forceClose();
				conn = new MqttConnection(context, scheme, serverUri, keepAlive);
				connection = conn;
				conn.configureOptions();
				conn.createClient(serverUri);
			}
		}

		// The stored value defaults to 1000, so the first call gives 1001. Past 1 000 000 it wraps
		// to 1000 and is saved, so the next call gives 1001 again. A timed-close message queued
		// under an older value no longer matches `what` in timeoutHandler and is ignored.
		sequence = prefs.getIntOrDefault(closeIdKey, 1000) + 1;
		if (sequence > 1 * 1000 * 1000) {
			sequence = 1000;
		}
		prefs.putInt(closeIdKey, sequence);
	}

	public MqttConnection getConnection() {
		return connection;
	}

	public static class MqttConnection {
		private Context context;
		private MqttAsyncClient client;
		private MqttConnectOptions connectOptions;
		/**
		 * Read by MqttManager.connect to decide whether the connection can be reused.
		 */
		public String protocol;
		private String serverUri;
		private int keepAlive;
		private ConnectionListener listener;
		public int retryCount;
		/**
		 * On success this resets the retry count and subscribes to appKey at QoS 1. It passes the
		 * static connection to onReady, not necessarily this instance.
		 */
		private IMqttActionListener connectListener = new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken token) {
				try {
					retryCount = 0;
					client.subscribe(appKey, 1);

					MqttConnection conn = connection;
					if (listener != null) {
						listener.onReady(conn);
					}
				} catch (MqttException e) {
					String message = MLog.getMessageByResponseCode(e.toString());
					Logger.error("[[ onSuccess ]] " + message);
				}
			}

			@Override
			public void onFailure(IMqttToken token, Throwable throwable) {
				if (throwable != null) {
					String message = MLog.getMessageByResponseCode(throwable.toString());
					Logger.warn("[[ onFailure ]] " + "currentUri:" + client.getCurrentServerURI() + " " + message);
				} else {
					Logger.warn("[[ onFailure ]] " + "currentUri:" + client.getCurrentServerURI());
				}

				// Blocks the calling thread for 2 seconds before closing.
				try {
					Thread.sleep(2000);  // wait 2 sec
				} catch (Exception e) {}

				Logger.debug("[[ onFailure ]] currentCnt(" + retryCount + ")");

				// retryCount goes from 0 to 1 on the first failure and back to 0 on the next; both
				// branches only call closeClient, which does nothing unless the client is
				// connected.
				if (1 > retryCount) {
					retryCount += 1;
					try {
						closeClient();
					} catch (Exception e) {
						Logger.warn("[[ onFailure ]] retryConnect: " + e.getMessage());
					}
				} else {
					try {
						retryCount = 0;
						closeClient();
					} catch (Exception e) {
						Logger.warn(e.getMessage());
					}
				}
			}
		};
		private MqttCallback callback = new MqttCallback() {
			@Override
			public void connectionLost(Throwable throwable) {
				if (throwable != null) {
					String message = MLog.getMessageByResponseCode(throwable.toString());
					Logger.warn("[[ connectionLost ]]" + message);

				}else {
					Logger.warn("[[ connectionLost ]]");
				}
			}

			@Override
			public void messageArrived(String s, MqttMessage mqttMessage) {
				if (mqttMessage == null) {
					Logger.warn("[[ messageArrived ]] message is empty");
					return;
				}

				if (mqttMessage.getPayload() == null) {
					Logger.warn("[[ messageArrived ]] message payload is empty");
					return;
				}

				// Decodes the payload with the platform default charset and sends it as an
				// explicit broadcast to PushReceiver.
				String msg = new String(mqttMessage.getPayload());
				Intent intent = new Intent(context, PushReceiver.class);
				intent.setAction("org.mosquitto.android.mqtt.MSGRECVD");
				intent.putExtra("org.mosquitto.android.mqtt.MSG", msg);
				context.sendBroadcast(intent);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
			}
		};

		/**
		 * Runs on the main looper; it closes the client only when the message code equals the
		 * current static sequence.
		 */
		private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == sequence) {
					removeMessages(sequence);
					closeClient();
				}
			}
		};

		private MqttConnection(Context context, String protocol, String uri, int keepAlive) {
			this.context = context;
			this.protocol = protocol;
			this.serverUri = uri;
			this.keepAlive = keepAlive;
		}

		/**
		 * For "ssl", the bytes of the stored "ssl_sign_key" value and the "ssl_sign_pass" value
		 * build the socket factory. Any failure, including a missing value, leaves connectOptions
		 * null, and startClient then refuses to connect.
		 */
		private void configureOptions() {
			connectOptions = new MqttConnectOptions();

			if ("ssl".equals(protocol)) {
				try {
					String sig_name = PreferenceUtil.getValue(context, "ssl_sign_key");
					String sig_pass = PreferenceUtil.getValue(context, "ssl_sign_pass");
					InputStream sig_inputStream = new ByteArrayInputStream(sig_name.getBytes());
					connectOptions.setSocketFactory(SSLConfig.getFactory(sig_inputStream, sig_pass));
				} catch (Exception e) {
					Logger.error("[[ ConnectInfo ]] " + e.getMessage());
					connectOptions = null;
					return;
				}
			}
			connectOptions.setCleanSession(true);
			connectOptions.setKeepAliveInterval(keepAlive); //パラメータ化(sec)
			connectOptions.setUserName(userId);
			connectOptions.setPassword(appKey.toCharArray());
			connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
		}

		/**
		 * When construction fails the exception is only logged, and client keeps its previous
		 * value.
		 */
		private void createClient(String uri) {
			try {
				client = new MqttAsyncClient(uri, userId, new MemoryPersistence());
			} catch (MqttException e) {
				String message = MLog.getMessageByResponseCode(e.toString());
				Logger.error(message);
			}
		}

		/**
		 * If the client is connected, this disconnects it and reconnects only when the disconnect
		 * succeeds. If the client is not connected, it starts it at once with the existing
		 * options.
		 */
		private void disconnectAndStop() {
			if (client == null) {
				Logger.warn("[[ forceClose ]] client is null");
				return;
			}
			boolean isConnect = client.isConnected();
			Logger.info("[[ beforeStopAfterRun ]] isConnect: " + isConnect);

			if (isConnect) {
				try {
					client.disconnect(0, userId, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken iMqttToken) {
							Logger.debug("[[ beforeStopAfterRun, onSuccess ]] ");
							startClient();
						}

						@Override
						public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
							Logger.debug("[[ beforeStopAfterRun, onFailure ]] " + throwable);
						}
					});
				} catch (MqttException e) {
					String message = MLog.getMessageByResponseCode(e.toString());
					Logger.warn("[[ beforeStopAfterRun ]] " + message);
				} catch (Exception e) {
				}
			} else {
				startClient();
			}
		}

		/**
		 * Acts only on a connected client. After a successful disconnect it closes the client,
		 * sets it to null and calls onClosed even when close throws. An unconnected client is left
		 * as is.
		 */
		private void closeClient() {
			if (client == null) {
				Logger.warn("[[ disconnect ]] client is null");
				return;
			}

			boolean isConnect = client.isConnected();

			Logger.info("[[ close ]] isConnect: " + isConnect);

			if (isConnect) {
				try {
					client.disconnect(0, userId, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken iMqttToken) {
							Logger.debug("[[ close, onSuccess ]] ");
							try {
								client.close();
								Logger.info("[[ close, isConnect ]] " + client.isConnected());
							} catch (MqttException e) {
								Logger.warn("Client is not close: " + e.getMessage());
							} finally {
								client = null;
								if (listener != null) {
									listener.onClosed();
								}
							}
						}

						@Override
						public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
							Logger.debug("[[ close, onFailure ]] ");
						}
					});
				} catch (MqttException e) {
					String message = MLog.getMessageByResponseCode(e.toString());
					Logger.warn("[[ close ]] " + message);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Same disconnect-and-close as closeClient but without notifying the listener; connect
		 * calls it before replacing the connection.
		 */
		private void forceClose() {
			if (client == null) {
				Logger.warn("[[ forceClose ]] client is null");
				return;
			}
			boolean isConnect = client.isConnected();
			Logger.info("[[ close ]] isConnect: " + isConnect);

			if (isConnect) {
				try {
					client.disconnect(0, userId, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken iMqttToken) {
							Logger.debug("[[ close, onSuccess ]] ");
							try {
								client.close();
								client = null;
							} catch (MqttException e) {
							} finally {
								client = null;
							}
						}

						@Override
						public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
							Logger.debug("[[ close, onFailure ]] ");
						}
					});
				} catch (MqttException e) {
					String message = MLog.getMessageByResponseCode(e.toString());
					Logger.warn("[[ forceClose ]] " + message);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Rebuilds the options and client when the client was nulled by a close, or only the
		 * options when an earlier SSL setup failed. It then attaches the message callback before
		 * connecting.
		 */
		private final synchronized void startClient() {
			try {
				if (client == null) {
					configureOptions();
					createClient(serverUri);
				} else if (connectOptions == null) {
					configureOptions();
				}
				if (connectOptions == null) {
					Logger.error("[[ start ]] connect options are not configured");
					return;
				}

				client.setCallback(callback);
				client.connect(connectOptions, userId, connectListener);
			} catch (MqttSecurityException e) {
				String message = "[[ start ]] " + e.getMessage();

				Logger.error(message);
			} catch (MqttException e) {
				String message = "[[ start ]] " + MLog.getMessageByResponseCode(e.toString());
				Logger.error(message);
			}
		}

		/**
		 * The delay is time plus 5 000 ms; for example, 60 000 gives 65 seconds. The message code
		 * is the sequence at the time of the call.
		 */
		public void scheduleClose(long time) {
			timeoutHandler.sendEmptyMessageDelayed(sequence, 5 * 1000 + time);
		}

		/**
		 * A null listener keeps any listener set earlier.
		 */
		public final synchronized void start(ConnectionListener l) {
			if (l != null) {
				listener = l;
			}

			startClient();
		}

		/**
		 * Removes only messages queued under the current sequence.
		 */
		public void cancelScheduledClose() {
			timeoutHandler.removeMessages(sequence);
		}
	}

	/**
	 * onReady follows a successful connect and subscribe; onClosed follows a successful disconnect
	 * in closeClient.
	 */
	public interface ConnectionListener {
		void onReady(MqttConnection connection);
		void onClosed();
	}
}
