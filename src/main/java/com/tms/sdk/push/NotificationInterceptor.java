/*
 * Receiver that only records the context and intent it is given. getRemoteMessage reads the
 * Parcelable "remoteMessage" extra, and getPushMsg builds a PushMessage from the extras. Both log
 * an error and return null until onReceive has stored the fields. showNotification always returns
 * true here.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.log.PushMessage;

public class NotificationInterceptor extends BroadcastReceiver {
	private Context context = null;
	private Intent intent = null;

	/* 푸시메시지 및 RemoteMessage 리턴을 위한 메소드 */
	public RemoteMessage getRemoteMessage() {
		if (context == null || intent == null) {
			Logger.error("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}
		try {
			// Any exception thrown while reading the Parcelable extra is logged and turned into
			// null.
			RemoteMessage remoteMessage = intent.getParcelableExtra("remoteMessage");
			return remoteMessage;
		} catch (Exception e) {
			Logger.error(e.toString());
			return null;
		}
	}
	
	public PushMessage getPushMsg() {
		if (context == null || intent == null) {
			Logger.error("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");
			return null;
		}

		return new PushMessage(this.intent.getExtras());
	}

	public boolean showNotification() {
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
}
