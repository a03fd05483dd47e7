/*
 * Acts as the process-wide Android application object. It lazily builds and caches shared helper
 * objects, tracks the foreground activity and the single current dialog, and sets up the push
 * client at startup. onCreate applies the saved language and may schedule the wakeup alarm. It
 * then configures the push client and registers lifecycle callbacks that keep currentActivity up
 * to date. Each getter creates its object on the first call and returns that same instance
 * afterwards, so all callers share one instance per process.
 */
package kr.ac.daldator.attendance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tms.sdk.common.util.PopupConfig;
import com.tms.sdk.TmsManager;

import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.prefs.AttendanceApi;
import kr.ac.daldator.attendance.prefs.BeaconScanner;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.dialog.BaseDialog;
import kr.ac.daldator.attendance.utils.CommonUtils;

public class SCampusApplication extends MultiDexApplication {
    private BeaconScanner preferenceStore;
    private NetworkStore networkStore;
    private ImageLoader imageLoader;
    private AttendanceApi accountStore;
    private boolean loggedIn = true;
    protected TmsManager pushClient = null;
    /**
     * Holds the activity last created, started or resumed, and is set to null on pause, so it is
     * non-null only while an activity is in front.
     */
    private Activity currentActivity;
    public static boolean debugEnabled = true;
    /**
     * The dialog last passed to showDialog, kept so the next call can decide whether to dismiss
     * it.
     */
    private BaseDialog currentDialog;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the base context is attached; it lets classes in secondary dex
        // files load on platforms without native multidex support.
        MultiDex.install(this);
    }

    public BeaconScanner getPreferenceStore() {
        if (this.preferenceStore == null) {
            this.preferenceStore = new BeaconScanner(this);
        }
        return this.preferenceStore;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public NetworkStore getNetworkStore() {
        if (this.networkStore == null) {
            this.networkStore = new NetworkStore(this);
        }
        return this.networkStore;
    }

    public ImageLoader getImageLoader() {
        if (this.imageLoader == null) {
            // One Volley request queue is created here and kept for the loader's lifetime, instead
            // of a new queue for every call.
            this.imageLoader = new ImageLoader(Volley.newRequestQueue(this), createImageCache());
        }
        return this.imageLoader;
    }

    public AttendanceApi getAccountStore() {
        if (this.accountStore == null) {
            this.accountStore = new AttendanceApi(this);
        }
        return this.accountStore;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void showDialog(BaseDialog dialog) {
        // The old dialog is dismissed only when both dialogs are non-null and the new type is
        // equal or higher. For example, old type 2 and new type 3 dismisses it, while old 3 and
        // new 2 leaves the old one showing under the new one. Passing null forgets the current
        // dialog without dismissing it.
        if (!(this.currentDialog == null || dialog == null || this.currentDialog.getType() > dialog.getType())) {
            this.currentDialog.dismiss();
        }
        this.currentDialog = dialog;
        SLog.verbose("SCampusApplication", "showDialog dialog : " + dialog);
        if (this.currentDialog != null) {
            this.currentDialog.show();
        }
    }

    /**
     * getBitmap always misses and putBitmap keeps nothing, so the loader holds no bitmaps in
     * memory and every image lookup goes through the request queue.
     */
    private ImageLoader.ImageCache createImageCache() {
        return new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the saved language to the application context before the rest of startup runs.
        CommonUtils.updateLanguage(getApplicationContext());
        String alarmSysTime = AppPreferences.getAlarmSysTime(this);
        long alarmTime = AppPreferences.getAlarmTime(this);
        // The wakeup alarm is scheduled from the stored time string and time value only when
        // AppPreferences.isDisabled returns true.
        if (AppPreferences.isDisabled(this)) {
            CommonUtils.setWakeupAlarm(this, alarmSysTime, alarmTime);
        }
        // push SDK setup; the system properties kr.ac.daldator.attendance.push.server and .push.broker (set by the
        // start and the tests) point the SDK's push server and MQTT broker addresses elsewhere.
        TmsManager.Builder builder = new TmsManager.Builder();
        builder.setAppKey("YOUR_PROJECT_ID");
        builder.setPushToken("YOUR_APP_KEY");
        builder.setServerUrl(System.getProperty("kr.ac.daldator.attendance.push.server", "https://push.campus.example/msg-api/"));
        PopupConfig.PopupConfigBuilder notificationConfig = new PopupConfig.PopupConfigBuilder();
        notificationConfig.setIconResId(R.drawable.icon);
        builder.setNotificationConfig(notificationConfig.build());
        builder.setCustomFlag(true);
        builder.setSenderInfo(System.getProperty("kr.ac.daldator.attendance.push.broker", "tcp://push.campus.example:10001"), "");
        this.pushClient = builder.build(getApplicationContext());
        // After build, the client gets no user tag and do-not-disturb off. Vibration and ring are
        // on, badge and sound flags are off, and existing notifications are cleared.
        this.pushClient.setUserTag(Boolean.valueOf(false), "");
        this.pushClient.setDoNotDisturb(false);
        this.pushClient.setVibeEnabled(true);
        this.pushClient.setRingEnabled(true);
        this.pushClient.setBadgeFlag(Boolean.valueOf(false));
        this.pushClient.setSoundFlag(Boolean.valueOf(false));
        this.pushClient.clearNotification();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                SCampusApplication.this.currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                SCampusApplication.this.currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                SCampusApplication.this.currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // When activity A pauses and B then resumes, the field goes A, null, B, so
                // getCurrentActivity can return null during a transition.
                SCampusApplication.this.currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
