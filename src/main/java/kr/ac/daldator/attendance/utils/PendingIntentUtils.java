/*
 * Wraps the PendingIntent factories for activities, broadcasts and services so that, from API 23
 * (M) on, FLAG_IMMUTABLE is added to whatever flags the caller passes; below M the flags go
 * through unchanged.
 */
package kr.ac.daldator.attendance.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntent를 사용하는 곳에서 FLAG_IMMUTABLE 속성을 부여하기 위한 유틸
 */
public class PendingIntentUtils {
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR keeps the caller's own flags, so FLAG_UPDATE_CURRENT, for example, stays set next
            // to FLAG_IMMUTABLE.
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        } else {
            // FLAG_IMMUTABLE does not exist before API 23, so older devices get the flags exactly
            // as given.
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same rule as the activity variant, applied to getBroadcast.
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        } else {
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getService(context, requestCode, intent, flags);
        } else {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
    }
}
