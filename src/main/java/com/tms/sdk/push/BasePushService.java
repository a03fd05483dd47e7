package com.tms.sdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the rich-push services (animated and slide notifications): started, not bound, and able
 * to hand a push to PushReceiver's processing.
 */
public abstract class BasePushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The alert part of a push: screen wake-up, popup and the app's push broadcast (PushReceiver.handleAlert).
     */
    protected void handleAlert(Context context, Bundle bundle) {
        new PushReceiver().handleAlert(context, bundle);
    }

    /**
     * A new push as PushReceiver processes it: the message is saved, then alerted.
     */
    protected void handlePush(Context context, Bundle bundle) {
        PushReceiver receiver = new PushReceiver();
        receiver.saveMessage(context, new Intent().putExtras(bundle));
        receiver.handleAlert(context, bundle);
    }
}
