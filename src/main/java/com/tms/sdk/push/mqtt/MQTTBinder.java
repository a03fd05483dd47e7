/*
 * Keeps one process-wide MQTTBinder and one static ConnectInfo, which owns the connection objects
 * for a url built from protocol, host and port. newInstance must run before getInstance, which
 * otherwise logs and returns null. withInfo must run before any ConnectInfo is used, because it
 * sets the static clientId and topic that addOption, prepareClient and the callbacks read.
 * ConnectInfo.start(callback) hands mqttCallback and actionCallback to the client: actionCallback
 * reports onConnect, and mqttCallback rebroadcasts each message to PushReceiver. Closing happens
 * directly or through a main-looper Handler keyed by HANDLER_CLOSE_ID, and only close() ends by
 * calling onFinish.
 */
package com.tms.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import c.a.a.a.a.a_2;
import c.a.a.a.a.c_2;
import c.a.a.a.a.e;
import c.a.a.a.a.f;
import c.a.a.a.a.g;
import c.a.a.a.a.j;
import c.a.a.a.a.l;
import c.a.a.a.a.q;
import c.a.a.a.a.v.d;

import com.tms.sdk.common.util.b_2;
import com.tms.sdk.common.util.i;
import com.tms.sdk.common.util.m;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;

public class MQTTBinder {
	private static MQTTBinder instance;
	/**
	 * Shared by every withInfo call; it is replaced when the protocol or url changes and set to
	 * null when its protocol is null.
	 */
	private static ConnectInfo child;
	public Context ctx;

	/**
	 * Message code for the delayed close. withInfo assigns a new value on each call, so close
	 * messages queued under an earlier value no longer match in handleMessage.
	 */
	private static int HANDLER_CLOSE_ID;
	private static String KEY_HANDLER_CLOSE_ID = "KEY_HANDLER_CLOSE_ID";

	private static final String MQTT_PROTOCOL_SSL = "ssl";
	private static final int MQTT_RETRY_CNT = 1;

	private String url;
	private static String clientId;
	private static String topic;
	private i pref;

	private static final String DB_SSL_SIGN_KEY = "ssl_sign_key";
	private static final String DB_SSL_SIGN_PASS = "ssl_sign_pass";

	public static final String ACTION_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
	public static final String KEY_MSG = "org.mosquitto.android.mqtt.MSG";


	private MQTTBinder(Context ctx) {
		this.ctx = ctx;
	}

    public static MQTTBinder getInstance() {
        if (instance == null) {
            b_2.b("MQTTBinder is null");
        }

        return instance;
    }

	/**
	 * The first context wins; later calls return the existing instance and ignore ctx.
	 */
	public static MQTTBinder newInstance(Context ctx) {
		if (instance == null) {
			instance = new MQTTBinder(ctx);
		}

		return instance;
	}

	public ConnectInfo getChild() { return child; }


    /**
     * 연결 정보를 설정하고, 기존 연결이 있으면 프로토콜에 따라 재시작하거나 교체한다.
     */
	public void withInfo(String mqttId, String protocol, String host, int port, int keepAlive) {
		clientId = mqttId;
		url = protocol + "://" + host + ":" + port;
		topic = m.c(ctx);
		pref = new i(ctx);

		if (child == null) {
			child = new ConnectInfo(ctx, protocol, url, keepAlive);
			child.addOption();
			child.prepareClient(url);
		} else {
			// A child with a null protocol is closed and dropped. This call then returns early
			// without building a replacement or advancing HANDLER_CLOSE_ID, so the next call
			// starts fresh.
			if (child.protocol == null) {
				b_2.d("The protocol already created is empty.");

				child.close();
				child = null;
				return;
			}

			// The same protocol and url reuse the existing client.
			// A protocol or url change builds a new ConnectInfo.
			if (child.protocol.equals(protocol) && url.equals(child.url)) {
				child.beforeStopAfterRun();
			} else {
				// forceClose never calls onFinish, so discarding the old child reports no finish
				// to its callback.
				child.forceClose();
				child = new ConnectInfo(ctx, protocol, url, keepAlive);
				child.addOption();
				child.prepareClient(url);
			}
		}

		// The value is read, incremented and stored back in preferences. With nothing stored, the
		// default 1000 gives 1001. A stored 1000000 becomes 1000001, which exceeds the cap and
		// wraps to 1000.
		HANDLER_CLOSE_ID = pref.a(KEY_HANDLER_CLOSE_ID, 1000);
		HANDLER_CLOSE_ID = HANDLER_CLOSE_ID + 1;
		if (HANDLER_CLOSE_ID > 1000000) {
			HANDLER_CLOSE_ID = 1000;
		}
		pref.b(KEY_HANDLER_CLOSE_ID, HANDLER_CLOSE_ID);

	}

	public static class ConnectInfo {
		private Context context;
		private f client;
		private j option;
		public String protocol;
		private String url;
		private int keepAlive;
		private IMQTTServiceCallback callback;
		public int currentCnt;

		/**
		 * Builds a new option object on each call and reads the static clientId and topic, so
		 * withInfo must set them first.
		 */
		private void addOption() {
			option = new j();

			// If this step throws, the error is logged and the settings below are still applied.
			if (MQTT_PROTOCOL_SSL.equals(protocol)) {
				try {
					String key = com.tms.sdk.common.util.c_2.a(context, DB_SSL_SIGN_KEY);
					String pass = com.tms.sdk.common.util.c_2.a(context, DB_SSL_SIGN_PASS);
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(key.getBytes());
					option.a(com.tms.sdk.k.c.g.a(byteArrayInputStream, pass));

				} catch(Exception ex) {
					b_2.b("[[ ConnectInfo ]] " + ex.getMessage());
				}
			}

			option.a(true);
			option.a(keepAlive);
			option.a(clientId);
			option.a(topic.toCharArray());
			option.b(3);
		}

		/**
		 * Runs on the main looper, so a close triggered by closeToAfterMillisecond executes on the
		 * main thread. removeMessages drops any duplicate close still queued under the same code.
		 */
		private Handler closeMQTTHandler = new Handler(Looper.getMainLooper()) {
	        public void handleMessage(Message msg) {
	            if (msg.what == HANDLER_CLOSE_ID) {
	            	closeMQTTHandler.removeMessages(HANDLER_CLOSE_ID);

	            	close();
	            }
	        }
		};

		/**
		 * Rebuilds option and client after close() has cleared client. Failures are only logged,
		 * so the caller learns of them only by never receiving onConnect.
		 */
		private final synchronized void start() {
			try {
				if (client == null) {
					addOption();
					prepareClient(url);
				}

				client.a(mqttCallback);
				client.a(option, clientId, actionCallback);

			} catch (q e) {
				b_2.b("[[ start ]] " + e.getMessage());
			} catch (l ex) {
				b_2.b("[[ start ]] " + d.b(ex.toString()));
			}
		}

		private void beforeStopAfterRun() {
			if (client != null) {
				// When client.e() is false, start() runs at once. When it is true, start() runs
				// only from that call's onSuccess, and a failure leaves the client stopped. A null
				// client does nothing.
				boolean isConnect = client.e();
				b_2.c("[[ beforeStopAfterRun ]] isConnect: " + isConnect);


				if (isConnect) {

					try {
						client.a(0L, MQTTBinder.clientId, new a_2() {
							@Override
							public void onSuccess(e e) {
								b_2.a("[[ beforeStopAfterRun, onSuccess ]] ");

								start();
							}

							@Override
							public void onFailure(e e, Throwable throwable) {
								b_2.a("[[ beforeStopAfterRun, onFailure ]] " + throwable);
							}
						});
					} catch (l ex) {
						b_2.d("[[ beforeStopAfterRun ]] " + d.b(ex.toString()));
					} catch (Exception ex) {

					}

				} else {
					start();
				}
			}
		}

		/**
		 * Acts only when client.e() is true; otherwise client is kept and onFinish is not called.
		 */
		private void close() {
			if (client != null) {
				boolean isConnect = client.e();
				b_2.c("[[ close ]] isConnect: " + isConnect);

				if (isConnect) {
					try {
						client.a(0L, MQTTBinder.clientId, new a_2() {
							@Override
							public void onSuccess(e e) {
								b_2.a("[[ close, onSuccess ]] ");

								try {
									client.b();

									b_2.c("[[ close, isConnect ]] " + client.e());
								} catch (l ex) {
									b_2.d("Client is not close: " + ex.getMessage());
								} finally {
									// Set in finally, so client is cleared and onFinish fires even
									// if client.b() throws; the next start() then rebuilds the
									// client.
									client = null;
									if (callback != null) {
										callback.onFinish();
									}
								}
							}

							@Override
							public void onFailure(e e, Throwable throwable) {
								b_2.a("[[ close, onFailure ]] ");
							}
						});
					} catch (l ex) {
						b_2.d("[[ close ]] " + d.b(ex.toString()));
					} catch (Exception ex) {

					}
				}
			} else {
				b_2.d("[[ disconnect ]] client is null");
			}
		}

		/**
		 * Mirrors close() without the onFinish call; withInfo uses it when discarding this
		 * ConnectInfo.
		 */
		private void forceClose() {
			if (client != null) {
				boolean isConnect = client.e();
				b_2.c("[[ close ]] isConnect: " + isConnect);

				if (isConnect) {
					try {
						client.a(0L, MQTTBinder.clientId, new a_2() {
							@Override
							public void onSuccess(e e) {
								b_2.a("[[ close, onSuccess ]] ");

								try {
									client.b();
								} catch(l ex) {

								} finally {
									client = null;
								}
							}

							@Override
							public void onFailure(e e, Throwable throwable) {
								b_2.a("[[ close, onFailure ]] ");
							}
						});
					} catch (l ex) {
						b_2.d("[[ forceClose ]] " + d.b(ex.toString()));
					} catch (Exception ex) {

					}
				}
			} else {
				b_2.d("[[ forceClose ]] client is null");
			}
		}


		/**
		 * On failure client keeps its previous value, which is null on the first build; start()
		 * retries the build while it stays null.
		 */
		private void prepareClient(String url) {
			try {
				client = new f(url, clientId, new c.a.a.a.a.w.a_2());
			} catch (l ex) {
				b_2.b(d.b(ex.toString()));
			}
		}

		public void cancelListener() {
			closeMQTTHandler.removeMessages(HANDLER_CLOSE_ID);
		}

		public void closeToAfterMillisecond(long millisecond) {
			// The delay always adds 5000 ms, e.g. 3000 gives 8000 ms. cancelListener removes the
			// message only while HANDLER_CLOSE_ID is unchanged.
			closeMQTTHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_ID, 5000+millisecond);
		}

		public final synchronized void start(IMQTTServiceCallback callback) {
			if (callback != null) {
				this.callback = callback;
			}

			start();
		}

		private a_2 actionCallback = new a_2() {
			@Override
			public void onSuccess(e e) {
				try {
					currentCnt = 0;
					// The count resets on success, so a later failure takes the retry branch
					// again. onConnect receives the static child, the ConnectInfo that withInfo
					// installed last.
					client.a(topic, 1);
					if (callback != null) {
						callback.onConnect(child);
					}

				} catch (l ex) {
					b_2.b("[[ onSuccess ]] " + d.b(ex.toString()));
				}

			}

			@Override
			public void onFailure(e e, Throwable throwable) {
				if (throwable != null) {
					b_2.d("[[ onFailure ]] currentUri:" + client.c() + " " + d.b(throwable.toString()));
				} else {
					b_2.d("[[ onFailure ]] currentUri:" + client.c());
				}

				try {
					// Blocks the calling thread for 2000 ms before closing.
					Thread.sleep(2000);
				} catch (Exception e2) {
					;
				}

				b_2.a("[[ onFailure ]] currentCnt(" + currentCnt + ")");

				// With MQTT_RETRY_CNT at 1, the first failure moves currentCnt from 0 to 1 and the
				// next moves it back to 0; both branches call close().
				if (MQTT_RETRY_CNT > currentCnt) {
					currentCnt++;

					try {
						close();
					} catch(Exception ex) {
						b_2.d("[[ onFailure ]] retryConnect: " + ex.getMessage());
					}

				} else {
					// 재시도 횟수를 초과하면 카운트를 초기화하고 연결을 닫음
					try {
						currentCnt = 0;
						close();
					} catch(Exception ex) {
						b_2.d(ex.getMessage());
					}
				}
			}
		};

		private g mqttCallback = new g() {

			@Override
			public void messageArrived(String s, c.a.a.a.a.m mqttMessage) {
				// A null message or a null mqttMessage.b() is dropped. Otherwise the bytes are
				// decoded with the platform default charset and sent as an explicit broadcast to
				// PushReceiver under KEY_MSG.
				if (mqttMessage == null) {
					b_2.d("[[ messageArrived ]] message is empty");
					return;
				}

				if (mqttMessage.b() == null) {
					b_2.d("[[ messageArrived ]] message payload is empty");
					return;
				}

				String msg = new String(mqttMessage.b());
				Intent notificationService = new Intent(context, PushReceiver.class);
				notificationService.setAction(ACTION_RECEIVED_MSG);
				notificationService.putExtra(KEY_MSG, msg);
				context.sendBroadcast(notificationService);

			}

			@Override
			public void deliveryComplete(c_2 iMqttDeliveryToken) {
			}

			// Only logs; nothing here reconnects or notifies the service callback.
			@Override
			public void connectionLost(Throwable cause) {
				if (cause != null) {
					b_2.d("[[ connectionLost ]]" + d.b(cause.toString()));

				} else {
					b_2.d("[[ connectionLost ]]");
				}
			}

		};

		/**
		 * Private, so only MQTTBinder builds it, and every construction is followed by addOption
		 * and prepareClient.
		 */
		private ConnectInfo(Context context, String protocol, String url, int keepAlive) {
			this.context = context;
			this.protocol = protocol;
			this.url = url;
			this.keepAlive = keepAlive;
		}

	}

	/**
	 * onConnect comes from actionCallback after a successful connect; onFinish comes only from
	 * close(), once it has cleared the client.
	 */
	public interface IMQTTServiceCallback {
		void onConnect(ConnectInfo connectInfo);
		void onFinish();
	}
}
