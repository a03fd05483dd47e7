/*
 * Service that turns each start request into a Message and queues it on one background
 * HandlerThread, so subclasses handle requests one at a time, in arrival order, off the main
 * thread. Each Message carries the start id in arg1 and the Intent in obj. Nothing here stops the
 * service after a message is handled; the thread's looper quits only in onDestroy.
 */
package kr.ac.daldator.attendance.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class CustomIntentService extends Service {
    private volatile Looper looper;
    protected volatile MessageHandler handler;
    private String threadName;
    private boolean redeliver;

    public CustomIntentService(String name) {
        threadName = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService["+threadName+"]");
        thread.start();
        looper = thread.getLooper();
        handler = new MessageHandler(looper);
    }

    @Override
    public void onDestroy() {
        // Looper.quit discards messages still queued, so requests not yet handled are dropped.
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With redeliver false, the system does not restart a killed service to redeliver its
        // intents.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    protected abstract void onHandleIntent(Message msg);

    public final class MessageHandler extends Handler{
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent(msg);
        }
    }
}
