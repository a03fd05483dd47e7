/*
 * Manages an AlarmManager entry aimed at RestartReceiver with the action "MQTT.RESTART" through a
 * lazily created singleton. makePendingIntent always uses the same request code, so every
 * PendingIntent it builds refers to the same alarm. setSchedule works out a time
 * DEFAULT_SCHEDULE_TIME ahead, logs it with the device version, and then calls cancelSchedule.
 * cancelSchedule fetches the AlarmManager on first use and cancels both the alarm and the
 * PendingIntent.
 */
package com.tms.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;

import java.util.Calendar;

public class MQTTScheduler {
    /**
     * A fixed request code, so each call targets the same alarm; FLAG_UPDATE_CURRENT updates the
     * extras of an existing match.
     */
    private static final int SCHEDULE_ALARM_UNIQUE_ID = 901232;
    private static MQTTScheduler instance;
    public static final long DEFAULT_SCHEDULE_TIME = 60000;

    public AlarmManager privateAlarm;

    private MQTTScheduler() {
    }

    public static MQTTScheduler getInstance() {
        if (instance == null) {
            instance = new MQTTScheduler();
        }

        return instance;
    }

    private PendingIntent makePendingIntent(Context ctx) {
        Intent intent = new Intent(ctx, RestartReceiver.class);
        intent.setAction("MQTT.RESTART");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, SCHEDULE_ALARM_UNIQUE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public void setSchedule(Context ctx) {
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // E.g. a current time of 1,000,000 ms gives 1,060,000 ms.
        long nextTimestamp = currentTimestamp + DEFAULT_SCHEDULE_TIME;

        Logger.debug("AlarmManager Schedule next alarm at " + DateUtil.formatDateTime(nextTimestamp));
        Logger.info("Device os version: " + Build.VERSION.SDK_INT + ", Release version: " + Build.VERSION.RELEASE);

        // Errors from cancelling are logged and never reach the caller.
        try {
            cancelSchedule(ctx);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    private void cancelSchedule(Context ctx) {
         Logger.debug("cancelSchedule init..");

        // Cached after the first lookup; because the field is public, a value set from outside is
        // used instead.
        if (privateAlarm == null) {
            privateAlarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        }

        try {
            PendingIntent mPendingIntent = makePendingIntent(ctx);
            // Cancels the alarm first, then the PendingIntent itself, so a later getBroadcast
            // builds a fresh one.
            privateAlarm.cancel(mPendingIntent);
            mPendingIntent.cancel();
        } catch (Exception ex) {
            Logger.error("[ cancelSchedule ] exception: " + ex.getMessage());
        }
    }
}
