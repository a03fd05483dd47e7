/*
 * Passes only the boot-completed broadcast on to BootCompletedService, reusing the received intent
 * as the service's start intent.
 */
package kr.ac.daldator.attendance.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Starts BootCompletedService at boot while holding a wake lock, which that service releases.
 */
public class BootCompletedReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so no wake lock is taken for it.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            // setComponent changes the received intent and returns it, so the service sees the
            // boot action.
            startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), BootCompletedService.class.getName())));
        }
    }
}
