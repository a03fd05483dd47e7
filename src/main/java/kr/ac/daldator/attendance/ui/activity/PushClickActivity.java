/*
 * Handles a tap on a push notification: it sends the read receipt and locks portrait on all but
 * one Android version. For the app's notification action, a foreground app with no login shows the
 * message, either as a recertification broadcast or an alert. Otherwise it scans running tasks for
 * MainActivity, opening IntroActivity when it is absent, or bringing the app's task forward and
 * starting MainActivity when present.
 */
package kr.ac.daldator.attendance.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.log.PushMessage;
import com.tms.sdk.push.NotificationClickAppCompatActivity;

import java.util.List;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SCampusApplication;
import kr.ac.daldator.attendance.utils.AlertDialogActivity;
import kr.ac.daldator.attendance.utils.CommonUtils;

public class PushClickActivity extends NotificationClickAppCompatActivity {
    /**
     * Set only in the notification branch, where it answers isLoggedIn().
     */
    private SCampusApplication campusApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the tapped push is read: its read receipt goes to the push server
        requestReadMsg((com.tms.sdk.network.ApiClient.ResponseListener) null);
        // Portrait is requested on every version except Android 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() == null) {
            finish();
        } else {
            // Only this action is handled; for any other action onCreate ends after the steps
            // above.
            if ("kr.ac.daldator.attendance.service.push.notification".equals(getIntent().getAction())) {

                boolean result;

                campusApp = (SCampusApplication) getApplication();
                result = CommonUtils.isAppInForeground(this);

                boolean topActivity;
                PushMessage pushMsg = getPushMsg();
                String message = pushMsg.notiMsg;
                String title = pushMsg.notiTitle;

                // Foreground without a login: the message is shown in place and no activity is
                // launched; an empty message does nothing.
                if (result && !campusApp.isLoggedIn()) {
                    if (!TextUtils.isEmpty(message)) {
                        // "power" is the power service name; a wake lock with these flags is
                        // acquired and released at once.
                        PowerManager powerManager = (PowerManager) getSystemService("power");
                        int mode2 = 805306394;
                        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(mode2, "Attend:BLEWakeupService");
                        wakeLock.acquire();
                        wakeLock.release();

                        // A message containing the recertification text is broadcast as
                        // "action.recertification" with an empty MESSAGE_ID; any other message
                        // opens AlertDialogActivity with the title and text.
                        if (message.contains(getString(R.string.recertification_parse_text))) {
                            Intent intent = new Intent("action.recertification");
                            intent.putExtra("MESSAGE_ID", "");
                            intent.putExtra("CONTENTS", message);
                            sendBroadcast(intent);
                        } else {
                            AlertDialogActivity.start(this, title, message);
                        }
                    }
                } else {
                    ActivityManager am = (ActivityManager) PushClickActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                    // Looks through the running tasks for one whose base activity is MainActivity.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
                    topActivity = false;
                    for (ActivityManager.RunningTaskInfo topActivityFlg : taskInfo) {
                        ComponentName componentName = topActivityFlg.baseActivity;
                        if (componentName.getClassName().equals(MainActivity.class.getName())) {
                            topActivity = true;
                            break;
                        }
                    }

                    if (!topActivity) {
                        // No task rooted at MainActivity: the app restarts from IntroActivity.
                        Intent launchIntent = new Intent(this, IntroActivity.class);
                        startActivity(launchIntent);
                        finish();
                    } else {

                        ActivityManager.RunningTaskInfo ti;

                        if (!taskInfo.isEmpty()) {

                            int count = taskInfo.size();

                            for (int i = 0; i < count; i++) {
                                ti = taskInfo.get(i);

                                // Brings forward the first task whose top activity belongs to this
                                // package.
                                if (ti.topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                                    am.moveTaskToFront(ti.id, 0);
                                    break;
                                }
                            }
                        }

                        // The recertification broadcast is repeated here; other messages get no
                        // dialog on this path.
                        if (!TextUtils.isEmpty(message) && message.contains(getString(R.string.recertification_parse_text))) {
                            Intent intent = new Intent("action.recertification");
                            intent.putExtra("MESSAGE_ID", "");
                            intent.putExtra("CONTENTS", message);
                            sendBroadcast(intent);
                        }


                        // MainActivity is started after the task is moved forward, then this
                        // activity finishes.
                        Intent launchIntent = new Intent(this, MainActivity.class);
                        startActivity(launchIntent);
                        finish();
                    }
                }
            }
        }
    }
}
