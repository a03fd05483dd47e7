package kr.ac.daldator.attendance;

import static kr.ac.daldator.attendance.AppHost.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ac.daldator.attendance.model.CheckStateView;
import kr.ac.daldator.attendance.ui.component.TabButtonGroup;
import kr.ac.daldator.attendance.ui.component.pulltorefresh.CustomPullToRefreshListView;
import kr.ac.daldator.attendance.service.BLEWakeupService;
import kr.ac.daldator.attendance.AppHost.Beacon;
import stubs.Servers;

/**
 * The message box (J14) and the settings jobs (J15-J18) as the users open them from the side menu.
 */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void phoneWithBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** J14: a student opens the message box (R010), picks the 출결알림 tab and reads a message (R011). */
    @Test
    public void messageBoxShowsAMessage() {
        AppHost.login("20260001", "stu1pass!");
        click(R.id.SIDEMENU_ITEM_MESSAGEBOX);
        assertTrue(AppHost.texts().contains("[공지] 2026학년도 2학기 전자출결 시행 안내"));
        tab(1);
        assertFalse(AppHost.texts().contains("[공지] 2026학년도 2학기 전자출결 시행 안내"));
        row(R.id.MESSAGE_LIST_LIST, 0);
        assertTrue(AppHost.texts().contains("12월 9일(수) 모바일프로그래밍 수업이 결석 처리되었습니다. 이의가 있으면 출결 이의신청을 이용하세요."));
    }

    /**
     * The message box's rules: a professor's tabs skip 출결알림 (their codes shift), the last page ("E") ends the paging
     * (each message once), and notices are titled 공지사항 rather than by lecture.
     */
    @Test
    public void professorsTabsAndTheLastPage() {
        AppHost.login("PROF01", "prof1pass!");
        click(R.id.SIDEMENU_ITEM_MESSAGEBOX);
        tab(1);
        assertEquals(1, count("[휴/보강] 모바일프로그래밍 10월 5일 휴강"));
        assertEquals(1, count("[휴/보강] 글쓰기와소통 11월 6일 휴강"));
        tab(2);
        assertEquals(1, count("[출결변경 신청] 김민준 학생 출결 변경 신청"));
        assertEquals(0, count("[휴/보강] 글쓰기와소통 11월 6일 휴강"));
        tab(0);
        assertEquals(1, count("[공지] 2026학년도 2학기 전자출결 시행 안내"));
        row(R.id.MESSAGE_LIST_LIST, 0);
        assertEquals("공지사항", ((TextView) AppHost.top().findViewById(R.id.MESSAGE_DETAIL_TITLE)).getText().toString());
    }

    /** J15: the push row shows the server's pushYN (R009) and a tap sets the other (C004); a newer version links to the store. */
    @Test
    public void pushSettingAndUpgradeLink() {
        String version = Servers.attendance.setApp("appVer", "1.1.0");
        try {
            AppHost.login("20260003", "stu3pass!");
            click(R.id.SIDEMENU_ITEM_PREFERENCES);
            boolean on = "Y".equals(Servers.attendance.pushYN("20260003"));
            assertEquals(on, checked(R.id.SETTING_NOTI_ROW));
            click(check(R.id.SETTING_NOTI_ROW));
            assertEquals(on ? "N" : "Y", Servers.attendance.pushYN("20260003"));
            assertEquals(!on, checked(R.id.SETTING_NOTI_ROW));

            assertTrue(AppHost.texts().containsAll(List.of("현재 버전 1.0", "업데이트", "최신 버전 1.1.0")));
            click(R.id.SETTING_VERSION_CURRENT);
            ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().contains("id=kr.ac.daldator.attendance"));
        } finally {
            Servers.attendance.setApp("appVer", version);
        }
    }

    /**
     * J17: 앱 자동 실행 on starts the wake-up service, which sets the alarm for the next attendance window (R013) while
     * 자동 출석 is on; off cancels it; on needs the phone's automatic time. Student 20260003 has 모바일프로그래밍 on
     * Mondays at 09:00 (window from 08:50).
     */
    @Test
    @Config(instrumentedPackages = "kr.ac.daldator.attendance.service.BLEWakeupService")
    public void autoRunSetsAndCancelsTheWakeUpAlarm() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        at(LocalDateTime.of(2026, 12, 7, 8, 0));
        AppHost.login("20260003", "stu3pass!");
        click(R.id.SIDEMENU_ITEM_PREFERENCES);
        assertTrue(checked(R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW));
        click(check(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW));
        assertEquals("자동 출석을 쓰려면 기기의 날짜와 시간을 자동으로 설정해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW));

        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        click(check(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW));
        long opens = LocalDateTime.of(2026, 12, 7, 8, 50).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<ScheduledAlarm> alarms = wakeUpAlarms();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).triggerAtTime >= opens && alarms.get(0).triggerAtTime < opens + 20000);

        click(check(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW));
        assertTrue(wakeUpAlarms().isEmpty());
        click(check(R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW));
        assertFalse(checked(R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW));
        click(check(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW));
        assertTrue(checked(R.id.SETTING_ATTENDMANAGE_AUTORUN_ROW));
        assertTrue(wakeUpAlarms().isEmpty());
    }

    /** J18: the manager lists the beacons around, opens one (R012) and sends its data (U001), which the server then holds. */
    @Test
    public void managerUpdatesABeacon() throws InterruptedException {
        AppHost.login("ADMIN01", "adminpass!");
        click(R.id.SIDEMENU_ITEM_PREFERENCES);
        AppHost.top().findViewById(R.id.SETTING_BEACON_SIG_ROW).performClick();
        advertise(new Beacon("00:1A:7D:DA:73:01", 1001, 1, -80), new Beacon("00:1A:7D:DA:73:02", 1002, 1, -67));
        assertTrue(AppHost.texts().containsAll(List.of("1001.1", "1002.1", "-67dbm")));
        row(R.id.SETTINGS_BLE_LIST, 1);
        assertTrue(AppHost.texts().containsAll(List.of("설치 위치: 인문관 301호", "수신 세기: -67", "동작 시간: 08:00~21:00")));
        click(R.id.SETTINGS_BEACON_UPDATE);
        Map<String, String> held = Servers.attendance.beacon("1002", "1");
        assertEquals(List.of("00:1A:7D:DA:73:02", "-67", "0800", "2100", "ADMIN01"), List.of(held.get("bleMacAddress"),
                held.get("bleRssi"), held.get("bleWorkStartTime"), held.get("bleWorkEndTime"), held.get("updatedBy")));
    }

    /**
     * J16: the Bluetooth row opens the system's Bluetooth settings and follows the adapter's state; with it, J18's student
     * check: the dialog tells whether the room's beacon is heard, and the check asks for Bluetooth while it is off.
     */
    @Test
    public void bluetoothRowAndStudentBeaconCheck() throws InterruptedException {
        AppHost.login("20260003", "stu3pass!");
        click(R.id.SIDEMENU_ITEM_PREFERENCES);
        checkBeacon(new Beacon("00:1A:7D:DA:73:05", 1001, 2, -62));
        assertTrue(AppHost.texts().contains("강의실 비콘 신호가 잡힙니다."));
        checkBeacon();
        assertTrue(AppHost.texts().contains("강의실 비콘 신호가 잡히지 않습니다."));

        assertTrue(checked(R.id.SETTING_BEACON_BLE_ROW));
        check(R.id.SETTING_BEACON_BLE_ROW).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        bluetooth(false);
        assertFalse(checked(R.id.SETTING_BEACON_BLE_ROW));
        click(R.id.SETTING_BEACON_SIG_ROW);
        assertTrue(AppHost.texts().contains("블루투스를 켜 주세요."));
        bluetooth(true);
        assertTrue(checked(R.id.SETTING_BEACON_BLE_ROW));
    }

    // ---------------------------------------------------------------- the phone's part


    /** The student taps 비콘 신호 확인, the beacons around advertise, and the student closes the dialog shown before. */
    private static void checkBeacon(Beacon... beacons) throws InterruptedException {
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null && shown.isShowing()) shown.findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
        AppHost.top().findViewById(R.id.SETTING_BEACON_SIG_ROW).performClick();
        advertise(beacons);
    }

    /** While the app scans, the beacons around advertise to the callback it registered; then the scan ends. */
    private static void advertise(Beacon... beacons) throws InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter bluetooth = shadowOf(adapter);
        long deadline = System.currentTimeMillis() + 5000;
        while (bluetooth.getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BluetoothAdapter.LeScanCallback callback = new ArrayList<>(bluetooth.getLeScanCallbacks()).get(0);
        for (Beacon b : beacons) callback.onLeScan(adapter.getRemoteDevice(b.mac()), b.rssi(), b.scanRecord());
        while (!bluetooth.getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        AppHost.settle();
    }


    private static List<ScheduledAlarm> wakeUpAlarms() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        List<ScheduledAlarm> wakeUps = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && BLEWakeupService.class.getName().equals(intent.getComponent().getClassName())) wakeUps.add(alarm);
        }
        return wakeUps;
    }

    /** The user switches Bluetooth in the system's settings; the system tells the apps. */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        AppHost.settle();
    }

    private static View check(int row) {
        return AppHost.top().findViewById(row).findViewById(R.id.SETTINGS_SECTION_ROW_CHECK);
    }

    private static boolean checked(int row) {
        return ((CheckStateView) check(row)).isChecked();
    }

    /** Taps the message box's index-th tab. */
    private static void tab(int index) {
        click(((TabButtonGroup) AppHost.top().findViewById(R.id.MESSAGE_LIST_TABS)).getChildAt(index));
    }

    private static int count(String text) {
        return Collections.frequency(AppHost.texts(), text);
    }

    /** Taps the index-th row of a pull-to-refresh list. */
    private static void row(int list, int index) {
        ListView view = ((CustomPullToRefreshListView) AppHost.top().findViewById(list)).getRefreshableView();
        int position = view.getHeaderViewsCount() + index;
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        AppHost.settle();
    }

    private static void click(int id) {
        click(AppHost.top().findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        AppHost.settle();
    }
}
