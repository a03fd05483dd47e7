package kr.ac.daldator.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Servers;
import stubs.attendance.AttendanceServer;

/**
 * The phone's part for the tests and the start: launches the activities and services the app starts, finishes
 * the ones it finishes, and runs the main looper until the app rests.
 */
public final class AppHost {
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private static int startId;

    private AppHost() {
    }

    /** Starts the manifest's launcher as the home screen would and lets the app rest. */
    public static Activity launch() {
        activities.clear();
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        // a phone has an ANDROID_ID (the app keys its device UUID and stored secrets on it); Robolectric has none
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d5e7b1a46");
        }
        // and Bluetooth LE, which the app scans for beacons with
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the install grants the manifest's normal permissions; the runtime ones wait for the user's Allow
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.GET_TASKS);
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    /** Launches the app and, on the login screen, signs in as a user would. */
    public static Activity login(String id, String password) {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.LOGIN_INPUT_ID)).setText(id);
        ((EditText) activity.findViewById(R.id.LOGIN_INPUT_PASS)).setText(password);
        activity.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
        settle();
        // the first login on a phone asks for the user's agreement ("이용 동의"): the user taps 동의
        Dialog dialog = ShadowDialog.getLatestDialog();
        View agree = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM) : null;
        if (agree instanceof TextView && activity.getString(R.string.agreement).contentEquals(((TextView) agree).getText())) {
            agree.performClick();
            settle();
        }
        return top();
    }

    /** The user presses Home: the top activity pauses and stops, and the app's task stays for it to come back to. */
    public static void home() {
        activities.get(activities.size() - 1).pause().stop();
        settle();
    }

    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Runs the app until it rests: nothing queued, started, finished or stopped for a second. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        long advanced = 0;
        while (System.currentTimeMillis() < deadline) {
            boolean acted = !looper.isIdle();
            looper.idle();
            acted |= drive();
            long now = System.currentTimeMillis();
            if (acted) {
                quietSince = now;
            } else if (now - quietSince >= 1000) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                long wait = next - SystemClock.uptimeMillis();
                if (next == 0 || wait > 3000 || advanced >= 10000) return;
                // the app waits on its timers: its clock moves on by the real time it stayed quiet (at least
                // to the next timer), so timers and the work on other threads keep a phone's pace
                long step = Math.max(wait, now - quietSince);
                looper.idleFor(Duration.ofMillis(step));
                advanced += step;
                quietSince = now;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean drive() {
        Application app = RuntimeEnvironment.getApplication();
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(component(intent, false).getClassName());
            if (controller != null) controller.destroy();
            acted = true;
        }
        // a service that stopped itself (stopSelf) is destroyed too
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                acted = true;
            }
        }
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            // the user allows what the app asks for
            int[] results = new int[request.requestedPermissions.length];
            shadowOf(app).grantPermissions(request.requestedPermissions);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            acted = true;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i);
                if (!controller.get().isDestroyed()) {
                    if (wasTop) controller.pause();
                    controller.stop().destroy();
                }
                if (wasTop && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume();
                }
                acted = true;
            }
        }
        reportTask();
        return acted;
    }

    /** What ActivityManager.getRunningTasks tells the app: its one task, bottom to top, while it has activities. */
    private static void reportTask() {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!activities.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(app, activities.get(0).get().getClass());
            task.topActivity = new ComponentName(app, activities.get(activities.size() - 1).get().getClass());
            task.numActivities = activities.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    private static ComponentName component(Intent intent, boolean activity) {
        if (intent.getComponent() != null) return intent.getComponent();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo info = activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
        if (info == null) return null;
        return activity ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static void startActivity(Intent intent) {
        ComponentName name = component(intent, true);
        if (name == null) return;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name.getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
            boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            for (int i = activities.size() - 1; reuse && i >= 0; i--) {
                if (activities.get(i).get().getClass() == type) {
                    while (activities.size() > i + 1) {
                        activities.remove(activities.size() - 1).pause().stop().destroy();
                    }
                    ActivityController<? extends Activity> controller = activities.get(i);
                    controller.newIntent(intent);
                    if (!controller.get().hasWindowFocus()) controller.restart().resume();
                    return;
                }
            }
            if (!activities.isEmpty()) {
                // an activity floating over the one below (a dialog theme) leaves that one paused and visible, not stopped
                TypedArray theme = RuntimeEnvironment.getApplication().obtainStyledAttributes(info.getThemeResource(),
                        new int[] {android.R.attr.windowIsFloating});
                ActivityController<? extends Activity> below = activities.get(activities.size() - 1).pause();
                if (!theme.getBoolean(0, false)) below.stop();
                theme.recycle();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            activities.add(controller);
            reportTask();
            // an activity that finishes in onCreate is destroyed right there, never started or resumed (as on a phone)
            if (controller.create().get().isFinishing()) {
                activities.remove(controller);
                controller.destroy();
                if (!activities.isEmpty()) activities.get(activities.size() - 1).restart().resume();
                return;
            }
            controller.start().postCreate(null).resume().visible();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        ComponentName name = component(intent, false);
        if (name == null) return;
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
                services.put(name.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts of the top activity and of the dialog in front of it, in screen order. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = top();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A beacon around the phone (of the rooms' UUID unless another is given). */
    public record Beacon(String mac, String uuid, int major, int minor, int rssi) {
        public Beacon(String mac, int major, int minor, int rssi) {
            this(mac, "017449FE-903F-4908-A10F-3F80C7A0E748", major, minor, rssi);
        }

        /** The advertisement's scan record: flags, then Apple's iBeacon frame (UUID, major, minor, tx power). */
        public byte[] scanRecord() {
            UUID id = UUID.fromString(uuid);
            return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21})
                    .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                    .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        }
    }

    /** The wall time for the servers and the phone (the phone's clock only moves forward). */
    public static void at(LocalDateTime time) {
        Servers.attendance.setClock(Clock.fixed(time.atZone(AttendanceServer.SEOUL).toInstant(), AttendanceServer.SEOUL));
        SystemClock.setCurrentTimeMillis(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** What is on screen: the activity, its visible fragments and their texts. */
    public static String describe() {
        Activity activity = top();
        StringBuilder out = new StringBuilder("activity: ").append(activity == null ? "-" : activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) out.append("\nfragment: ").append(fragment.getClass().getSimpleName());
            }
        }
        for (String text : texts()) out.append("\ntext: ").append(text.replace('\n', ' '));
        return out.toString();
    }

    /** Draws the top activity's window into a PNG (needs native graphics). */
    public static void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
