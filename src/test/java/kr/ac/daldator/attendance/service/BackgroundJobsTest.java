package kr.ac.daldator.attendance.service;

import static kr.ac.daldator.attendance.AppHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import kr.ac.daldator.attendance.AppHost;
import kr.ac.daldator.attendance.AppTestRunner;
import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.ui.activity.LoginActivity;
import kr.ac.daldator.attendance.ui.activity.MainActivity;
import kr.ac.daldator.attendance.ui.activity.PushClickActivity;
import kr.ac.daldator.attendance.AppHost.Beacon;
import stubs.Servers;
import stubs.attendance.AttendanceServer;

/**
 * The background jobs (J22-J27), driven as the phone drives them: the alarms the app set fire, the system and the push
 * SDK send their broadcasts, beacons advertise to the scan callback. Student 20260002 takes 모바일프로그래밍 on
 * Mondays and Wednesdays 09:00-10:50 in 공학관 101호 (beacon 1001/1; certification from 08:50, absent from 09:15) and
 * 글쓰기와소통 on Fridays 11:00-11:50 in 인문관 301호 (beacon 1002/1); each test uses its own days.
 * The wake-up and boot services read the phone's clock, which the tests set (Robolectric's clock in those classes).
 */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = {"kr.ac.daldator.attendance.service.BLEWakeupService",
        "kr.ac.daldator.attendance.service.BootCompletedService"})
public class BackgroundJobsTest {
    private static final String STUDENT = "20260002", PASSWORD = "stu2pass!";
    private static final String CLICK = "kr.ac.daldator.attendance.service.push.notification";
    private static final String ROOM_UUID = "017449FE-903F-4908-A10F-3F80C7A0E748";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void phoneWithAutomaticTimeAndBluetoothOn() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** J22: the wake-up alarm finds the lecture open now (R013), scans, maps the room (R014) and opens the app there. */
    @Test
    public void wakeUpScanOpensTheAppInTheRoom() throws Exception {
        at(LocalDateTime.of(2026, 11, 16, 8, 30));
        AppPreferences.setAutoLaunch(app, true);
        AppHost.login(STUDENT, PASSWORD);
        scan();
        closeApp();

        ScheduledAlarm wakeUp = alarm(BLEWakeupService.class.getName());
        long opens = LocalDateTime.of(2026, 11, 16, 8, 50).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(wakeUp.triggerAtTime >= opens && wakeUp.triggerAtTime < opens + 20000);
        // a wake-up before the window opens only sets the alarm again and lets the device sleep
        at(LocalDateTime.of(2026, 11, 16, 8, 40));
        shadowOf(alarms).fireAlarm(wakeUp);
        AppHost.settle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        wakeUp = alarm(BLEWakeupService.class.getName());
        at(LocalDateTime.of(2026, 11, 16, 8, 50, 20));
        shadowOf(alarms).fireAlarm(wakeUp);
        AppHost.settle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        scan(new Beacon("00:1A:7D:DA:71:01", 1001, 1, -60));

        assertTrue(AppHost.top() instanceof MainActivity);
        assertTrue(AppHost.texts().contains("모바일프로그래밍"));
    }

    /** J23: once attended, each observing alarm sends the strongest beacon (U002) and re-arms; the stop alarm ends it. */
    @Test
    public void observesWhileAttendedUntilTheStopAlarm() throws Exception {
        at(LocalDateTime.of(2026, 11, 20, 10, 55));
        AppHost.login(STUDENT, PASSWORD);
        scan();
        assertNull(alarm("action.ble.observing"));
        AppHost.top().findViewById(R.id.MAIN_STU_MY_CERTIFICATION).performClick();
        scan(new Beacon("00:1A:7D:DA:72:01", 1002, 1, -58));
        scan();
        ScheduledAlarm stop = alarm("action.ble.stop_observing");
        assertNotNull(stop);

        int sent = Servers.attendance.observations().size();
        shadowOf(alarms).fireAlarm(alarm("action.ble.observing"));
        AppHost.settle();
        scan(new Beacon("00:1A:7D:DA:71:01", 1001, 1, -75), new Beacon("00:1A:7D:DA:72:01", 1002, 1, -58));
        assertEquals(sent + 1, Servers.attendance.observations().size());
        AttendanceServer.Observation observed = Servers.attendance.observations().get(sent);
        assertEquals(STUDENT, observed.userId());
        assertEquals(List.of("1002", "1", "-58"), List.of(observed.ble().get("bleMajor"), observed.ble().get("bleMinor"),
                observed.ble().get("bleRssi")));
        assertNotNull(alarm("action.ble.observing"));

        shadowOf(alarms).fireAlarm(stop);
        AppHost.settle();
        assertNull(alarm("action.ble.observing"));
    }

    /** J24: a recertification push reaches the app left in the background; its notification brings home back refreshed. */
    @Test
    public void recertificationPushRefreshesHome() throws Exception {
        at(LocalDateTime.of(2026, 11, 18, 8, 55));
        AppHost.login(STUDENT, PASSWORD);
        scan();
        int absences = count(R.id.MAIN_STU_COUNT2);
        AppHost.home();

        at(LocalDateTime.of(2026, 11, 18, 9, 20));
        String contents = "모바일프로그래밍 재인증을 시작합니다.";
        app.sendBroadcast(new Intent("com.Escape.ESM.receive.MESSAGE.kr.ac.daldator.attendance")
                .putExtra("MESSAGE_ID", "E24").putExtra("CONTENTS", contents));
        AppHost.settle();
        Notification notice = notification();
        assertEquals(contents, notice.extras.getString(Notification.EXTRA_TEXT));
        notice.contentIntent.send();
        AppHost.settle();

        assertTrue(AppHost.top() instanceof MainActivity);
        assertEquals(absences + 1, count(R.id.MAIN_STU_COUNT2));
    }

    /** J25: the tapped notification opens the closed app (PushClickActivity); a push's alert leads to the message box. */
    @Test
    public void tappedPushOpensTheAppAndItsAlertTheMessageBox() throws Exception {
        AppHost.login(STUDENT, PASSWORD);
        scan();
        closeApp();
        Bundle push = push("P25", "[휴/보강] 글쓰기와소통 11월 6일 휴강", "11월 6일(금) 글쓰기와소통 수업은 휴강입니다.");
        Intent tap = new Intent(app, PushClickActivity.class).setAction(CLICK).putExtras(push);
        PendingIntent.getActivity(app, 25, tap, PendingIntent.FLAG_IMMUTABLE).send();
        AppHost.settle();
        scan();
        assertTrue(AppHost.top() instanceof MainActivity);
        Intent tapNoText = new Intent(app, PushClickActivity.class).setAction(CLICK).putExtras(push("P25B", "출결 안내", null));
        PendingIntent.getActivity(app, 26, tapNoText, PendingIntent.FLAG_IMMUTABLE).send();
        AppHost.settle();
        assertTrue(AppHost.top() instanceof MainActivity);

        app.sendBroadcast(new Intent(app, PushIntentReceiver.class).setAction("com.tms.sdk.push").putExtras(push));
        AppHost.settle();
        assertTrue(AppHost.texts().contains("11월 6일(금) 글쓰기와소통 수업은 휴강입니다."));
        ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
        AppHost.settle();
        assertTrue(AppHost.describe().contains("fragment: MessageBoxFragment"));
        assertTrue(AppHost.texts().contains("[휴/보강] 모바일프로그래밍 10월 5일 휴강"));
    }

    /**
     * J26: a click event on the screen alerts (PushNotiReceiver); an ESM push to the closed app becomes a notification
     * (PushReceiver -> PushIntentService) whose tap opens the app.
     */
    @Test
    public void pushReceiversAlertOnScreenAndNotifyInTheBackground() throws Exception {
        AppHost.launch();
        app.sendBroadcast(new Intent(app, PushNotiReceiver.class).setAction(CLICK)
                .putExtras(push("P26", "출결 안내", "내일 수업은 실습실에서 진행합니다.")));
        AppHost.settle();
        assertTrue(AppHost.texts().containsAll(List.of("출결 안내", "내일 수업은 실습실에서 진행합니다.")));
        ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_CLOSE).performClick();
        AppHost.settle();
        assertTrue(AppHost.top() instanceof LoginActivity);
        closeApp();

        app.sendBroadcast(new Intent("com.Escape.ESM.receive.MESSAGE.kr.ac.daldator.attendance")
                .putExtra("MESSAGE_ID", "E26").putExtra("CONTENTS", "내일 수업은 실습실에서 진행합니다."));
        AppHost.settle();
        Notification notice = notification();
        assertEquals("내일 수업은 실습실에서 진행합니다.", notice.extras.getString(Notification.EXTRA_TEXT));
        notice.contentIntent.send();
        AppHost.settle();
        assertTrue(AppHost.top() instanceof LoginActivity);
    }

    /** J27: after a reboot the boot receiver has BootCompletedService arm the wake-up again for the next lecture. */
    @Test
    public void bootArmsTheWakeUpAgain() throws Exception {
        at(LocalDateTime.of(2026, 11, 24, 22, 0));
        AppPreferences.setAutoLaunch(app, true);
        AppHost.login(STUDENT, PASSWORD);
        scan();
        closeApp();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        ScheduledAlarm wakeUp = alarm(BLEWakeupService.class.getName());
        long opens = LocalDateTime.of(2026, 11, 25, 8, 50).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(wakeUp.triggerAtTime >= opens && wakeUp.triggerAtTime < opens + 20000);
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    /** The wake-up maps only a beacon of the lecture's own room: next door it opens nothing and keeps scanning. */
    @Test
    public void wakeUpOpensNothingOutsideTheRoom() throws Exception {
        at(LocalDateTime.of(2026, 11, 23, 8, 30));
        AppPreferences.setAutoLaunch(app, true);
        AppHost.login(STUDENT, PASSWORD);
        scan();
        closeApp();
        at(LocalDateTime.of(2026, 11, 23, 8, 50, 20));
        shadowOf(alarms).fireAlarm(alarm(BLEWakeupService.class.getName()));
        AppHost.settle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        scan(new Beacon("00:1A:7D:DA:71:02", 1001, 2, -55));
        assertNull(AppHost.top());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        scan(new Beacon("00:1A:7D:DA:71:02", 1001, 2, -55));
        assertNull(AppHost.top());
    }

    /** The wake-up is armed only with auto-run, the phone's automatic time and auto-attendance all on. */
    @Test
    public void wakeUpIsArmedOnlyWithAutoRunAutomaticTimeAndAutoAttendance() throws Exception {
        at(LocalDateTime.of(2026, 12, 1, 22, 0));
        AppPreferences.setAutoLaunch(app, true);
        AppPreferences.setAttendAuto(app, false);
        AppHost.login(STUDENT, PASSWORD);
        scan();
        closeApp();
        assertNull(alarm(BLEWakeupService.class.getName()));

        AppPreferences.setAttendAuto(app, true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        assertNull(alarm(BLEWakeupService.class.getName()));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        AppPreferences.setAutoLaunch(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        assertNull(alarm(BLEWakeupService.class.getName()));
    }

    /** A recertification push to the app on screen refreshes home at once, or on another screen alerts and goes home. */
    @Test
    public void recertificationPushOnScreenRefreshesHomeOrAlerts() throws Exception {
        at(LocalDateTime.of(2026, 11, 11, 8, 55));
        AppHost.login(STUDENT, PASSWORD);
        scan();
        int absences = count(R.id.MAIN_STU_COUNT2);
        at(LocalDateTime.of(2026, 11, 11, 9, 20));
        app.sendBroadcast(new Intent("com.Escape.ESM.receive.MESSAGE.kr.ac.daldator.attendance")
                .putExtra("MESSAGE_ID", "E27").putExtra("CONTENTS", "모바일프로그래밍 재인증을 시작합니다."));
        AppHost.settle();
        assertEquals(absences + 1, count(R.id.MAIN_STU_COUNT2));
        assertNull(notification());

        AppHost.top().findViewById(R.id.SIDEMENU_ITEM_MESSAGEBOX).performClick();
        AppHost.settle();
        app.sendBroadcast(new Intent("com.Escape.ESM.receive.MESSAGE.kr.ac.daldator.attendance")
                .putExtra("MESSAGE_ID", "E28").putExtra("CONTENTS", "데이터베이스 재인증을 시작합니다."));
        AppHost.settle();
        assertTrue(AppHost.texts().contains("데이터베이스 재인증을 시작합니다."));
        ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
        AppHost.settle();
        assertTrue(AppHost.describe().contains("fragment: MainStuFragment"));
    }

    // ---------------------------------------------------------------- the phone's part



    /** A push as the SDK hands it on: its message id, title, text and type (text). */
    private static Bundle push(String id, String title, String text) {
        Bundle push = new Bundle();
        push.putString("i", id);
        push.putString("notiTitle", title);
        push.putString("notiMsg", text);
        push.putString("t", "T");
        return push;
    }

    /** The app's own push notification (PushIntentService posts it as id 257). */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(257);
    }

    private static int count(int id) {
        return Integer.parseInt(((TextView) AppHost.top().findViewById(id)).getText().toString());
    }

    /** The user leaves the app with Back: its activities finish and its task goes. */
    private static void closeApp() {
        while (AppHost.top() != null) {
            AppHost.top().finish();
            AppHost.settle();
        }
    }

    /** The alarm the app set for the broadcast action or the service class named, or null. */
    private ScheduledAlarm alarm(String target) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (target.equals(intent.getAction()) || intent.getComponent() != null && target.equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Lets the app's scan run to its end; the beacons given (if any) advertise to the callback it registered. */
    private static void scan(Beacon... beacons) throws InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter bluetooth = shadowOf(adapter);
        long deadline = System.currentTimeMillis() + 5000;
        while (beacons.length > 0 && bluetooth.getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue("the app scans", beacons.length == 0 || !bluetooth.getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(bluetooth.getLeScanCallbacks())) {
            for (Beacon b : beacons) callback.onLeScan(adapter.getRemoteDevice(b.mac()), b.rssi(), b.scanRecord());
        }
        while (!bluetooth.getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        AppHost.settle();
    }
}
