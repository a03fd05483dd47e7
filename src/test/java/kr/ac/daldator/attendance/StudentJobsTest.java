/*
 * Robolectric tests that drive the student's screens against a stub attendance server. Each test
 * fixes the server's clock with at, logs in through AppHost and acts through the views: taps,
 * beacon scans or four-digit code entry. It then checks both what the screen shows and what the
 * server recorded. The helpers share state only through the default adapter's shadow, AppHost's
 * top activity and Servers.attendance. at must come before the action it dates, and scan and
 * enterCode expect the certification button or dialog to be up already.
 */
package kr.ac.daldator.attendance;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ac.daldator.attendance.dialog.CertificationDialog;
import kr.ac.daldator.attendance.AppHost.Beacon;
import stubs.Servers;
import stubs.attendance.AttendanceServer;

/**
 * The student's jobs (J3-J7): home, certification by beacon scan and by the professor's code, the web pages and the
 * attendance history, with the certification rules they rest on. Student 20260001 takes 데이터베이스
 * (20262-CSE3002-01) on Tuesdays and Thursdays 13:00-14:50 in 공학관 205호 (beacon 1001/2): certification opens 12:50,
 * late from 13:05, absent from 13:15. Each test uses its own Thursdays.
 */
@RunWith(AppTestRunner.class)
public class StudentJobsTest {
    /**
     * The server's attendance records are looked up by STUDENT and LECTURE together with the
     * meeting date written as yyyyMMdd, e.g. "20261029".
     */
    private static final String STUDENT = "20260001", LECTURE = "20262-CSE3002-01";
    /**
     * The room's beacon is this UUID with major 1001 and minor 2. The same UUID with minor 1
     * stands for another room in these tests.
     */
    private static final String ROOM_UUID = "017449FE-903F-4908-A10F-3F80C7A0E748";

    @Before
    public void bluetoothOn() {
        // Robolectric resets its shadows between tests, so the adapter is switched on again each
        // time; the scan helpers wait for the app to register LE callbacks with it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void homeShowsTodaysLectureAndRefreshes() {
        // 12:55 is after the 12:50 opening and before the 13:05 late mark, so beacon certification
        // is offered and the status icon is the pre-certification one.
        at("2026-10-22T12:55");
        AppHost.login(STUDENT, "stu1pass!");
        assertTrue(AppHost.texts().containsAll(List.of("데이터베이스", "정하늘", "공학관 205호", "8 / 16")));
        // The absence count is kept so the next step can show that it grows by exactly one.
        int absences = count(R.id.MAIN_STU_COUNT2);
        assertEquals(R.drawable.main_icon_condition_stu_02, statusIcon());
        assertTrue(enabled(R.id.MAIN_STU_MY_CERTIFICATION));
        assertFalse(enabled(R.id.MAIN_STU_PRO_CERTIFICATION));
        assertTrue(enabled(R.id.MAIN_STU_OPPOSITION));

        // 13:20 is past the 13:15 absent mark, so the refresh brings back an absence. Beacon
        // certification goes off, while the objection button stays on.
        at("2026-10-22T13:20");
        click(R.id.MAIN_STU_REFRESH);
        assertEquals(absences + 1, count(R.id.MAIN_STU_COUNT2));
        assertEquals(R.drawable.main_icon_condition_stu_06, statusIcon());
        assertFalse(enabled(R.id.MAIN_STU_MY_CERTIFICATION));
        assertTrue(enabled(R.id.MAIN_STU_OPPOSITION));
    }

    @Test
    public void certifiesByTheStrongestBeaconOfTheRoom() {
        at("2026-10-29T12:55");
        AppHost.login(STUDENT, "stu1pass!");
        int attends = count(R.id.MAIN_STU_COUNT1);
        // a stronger beacon of another maker, this room's beacon, and a weaker one of room 101
        scan(new Beacon("00:11:22:33:44:01", UUID.randomUUID().toString(), 1001, 2, -40),
                new Beacon("00:11:22:33:44:02", ROOM_UUID, 1001, 2, -62),
                new Beacon("00:11:22:33:44:03", ROOM_UUID, 1001, 1, -80));

        // Only the middle beacon carries the room's UUID with 1001/2. The -40 one has a random
        // UUID and the -80 one has minor 1, so the app must pass over the strongest signal. 12:55
        // gives status "A".
        AttendanceServer.Attendance held = Servers.attendance.attendance(STUDENT, LECTURE, "20261029");
        assertEquals("A", held.status());
        assertEquals("비콘", held.channel());
        assertEquals(attends + 1, count(R.id.MAIN_STU_COUNT1));
        // The time shown is the server's fixed clock at the moment of certification.
        assertTrue(AppHost.texts().contains("2026.10.29 12:55"));
        assertEquals(R.drawable.main_icon_condition_stu_03, statusIcon());
        assertFalse(enabled(R.id.MAIN_STU_MY_CERTIFICATION));
    }

    @Test
    public void certifiesByTheProfessorsCode() throws IOException {
        // The code is set before login, so the home loaded at 12:58 already shows the
        // CertificationDialog that enterCode expects.
        at("2026-11-05T12:58");
        professorSetsCode("4821");
        AppHost.login(STUDENT, "stu1pass!");
        enterCode("4821");

        AttendanceServer.Attendance held = Servers.attendance.attendance(STUDENT, LECTURE, "20261105");
        assertEquals("A", held.status());
        assertEquals("인증번호", held.channel());
        assertTrue(AppHost.texts().contains("2026.11.05 12:58"));
    }

    @Test
    public void opensTheWebPagesFromTheSideMenu() {
        at("2026-10-20T10:00");
        AppHost.login(STUDENT, "stu1pass!");
        // Insertion order keeps the menu items opening in the same sequence on every run.
        Map<Integer, String> pages = new LinkedHashMap<>();
        pages.put(R.id.SIDEMENU_ITEM_OPPOSITION, "web/opposition/student");
        pages.put(R.id.SIDEMENU_ITEM_DEVICE, "web/device");
        pages.put(R.id.SIDEMENU_ITEM_NOTIFICATION, "web/notice");
        pages.put(R.id.SIDEMENU_ITEM_GUIDE, "web/guide");
        pages.put(R.id.SIDEMENU_ITEM_TIMETABLE, "web/timetable");
        for (Map.Entry<Integer, String> page : pages.entrySet()) {
            click(page.getKey());
            WebView web = AppHost.top().findViewById(R.id.WEB_CONTAINER_WEBVIEW);
            // The assertion message is the loaded URL itself. Matching only a prefix allows more
            // query parameters after hyhg=20262, which equals the first five characters of the
            // lecture id.
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                    .startsWith(Servers.attendance.url() + "/mobile/" + page.getValue() + "?userId=" + STUDENT + "&hyhg=20262"));
        }
    }

    @Test
    public void showsTheAttendanceHistoryDownToTheLecture() {
        at("2026-09-16T09:30");
        AppHost.login("20260002", "stu2pass!");
        click(R.id.SIDEMENU_ITEM_ATTEND_HISTORY);
        assertTrue(AppHost.texts().containsAll(List.of("모바일프로그래밍", "글쓰기와소통")));
        // The lecturer's phone number appears only on the lecture's page, so its absence here
        // shows that the list alone is on screen.
        assertFalse(AppHost.texts().contains("02-3290-1001"));

        assertTrue(tapRow(AppHost.top().getWindow().getDecorView(), "모바일프로그래밍"));
        settle();
        assertTrue(AppHost.texts().contains("02-3290-1001"));
        // The assistant and the absence rule appear only after ATTEND_INFO_MAIN is tapped.
        assertFalse(AppHost.texts().contains("조교 윤가람"));

        click(R.id.ATTEND_INFO_MAIN);
        assertTrue(AppHost.texts().containsAll(List.of("조교 윤가람", "결석: 수업 시작 후 15분부터")));
    }

    /** Attend is J4's and J5's; here late, then too late (absent) and too early: the server's refusal is shown. */
    @Test
    public void certificationWindowDecidesTheStatus() throws IOException {
        // 13:08 lies between 13:05 and 13:15, so the beacon gives "S" and the late counter,
        // COUNT3, rises by one.
        at("2026-11-12T13:08");
        AppHost.login(STUDENT, "stu1pass!");
        int lates = count(R.id.MAIN_STU_COUNT3);
        scan(new Beacon("00:11:22:33:44:02", ROOM_UUID, 1001, 2, -62));
        assertEquals("S", Servers.attendance.attendance(STUDENT, LECTURE, "20261112").status());
        assertEquals(lates + 1, count(R.id.MAIN_STU_COUNT3));

        // The refresh at 13:14 still falls in the late window, which keeps the button enabled for
        // scan's assertion. The clock then moves to 13:16, so the server refuses and records
        // nothing.
        at("2026-11-19T13:14");
        click(R.id.MAIN_STU_REFRESH);
        at("2026-11-19T13:16");
        scan(new Beacon("00:11:22:33:44:02", ROOM_UUID, 1001, 2, -62));
        assertEquals("출석 인증 시간이 지났습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(Servers.attendance.attendance(STUDENT, LECTURE, "20261119"));

        // 12:40 is before the 12:50 opening, so the beacon button stays off. The code dialog is
        // still offered, and the server refuses the code with the too-early message.
        at("2026-11-26T12:40");
        professorSetsCode("7316");
        click(R.id.MAIN_STU_REFRESH);
        assertFalse(enabled(R.id.MAIN_STU_MY_CERTIFICATION));
        enterCode("7316");
        assertEquals("출석 인증 시간이 아닙니다. 수업 시작 10분 전부터 인증할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(Servers.attendance.attendance(STUDENT, LECTURE, "20261126"));
    }

    @Test
    public void refusesABeaconOfAnotherRoomAndAWrongCode() throws IOException {
        at("2026-12-03T12:56");
        AppHost.login(STUDENT, "stu1pass!");
        // This is the strongest beacon in range and has the right UUID, but its minor 1 belongs to
        // another room, so it is refused.
        scan(new Beacon("00:11:22:33:44:03", ROOM_UUID, 1001, 1, -50));
        assertEquals("강의실 비콘이 확인되지 않습니다. 강의실 안에서 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());

        professorSetsCode("2648");
        click(R.id.MAIN_STU_REFRESH);
        // The typed code swaps two digits of 2648, so the server answers that the code does not
        // match.
        enterCode("2468");
        assertEquals("인증번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(Servers.attendance.attendance(STUDENT, LECTURE, "20261203"));
    }

    // ---------------------------------------------------------------- the phone's and the professor's part


    /** Taps 출석 인증; while the app scans, the beacons around advertise to the callback it registered. */
    private static void scan(Beacon... beacons) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(enabled(R.id.MAIN_STU_MY_CERTIFICATION));
        AppHost.top().findViewById(R.id.MAIN_STU_MY_CERTIFICATION).performClick();
        // If no callback appears within ten seconds, get(0) below fails with an
        // IndexOutOfBoundsException.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(adapter).getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) pause();
        // The callbacks are copied so that the app can drop its callback during delivery without
        // disturbing the list. Only the first callback gets the beacons.
        BluetoothAdapter.LeScanCallback callback = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()).get(0);
        for (Beacon b : beacons) callback.onLeScan(adapter.getRemoteDevice(b.mac()), b.rssi(), b.scanRecord());
        settle();
    }

    /** Lets the app rest, its scans included: each runs three seconds on a thread of its own. */
    private static void settle() {
        // Each round waits up to ten seconds for the scans to unregister, then runs
        // AppHost.settle. The loop repeats if settling has started another scan.
        ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        do {
            long deadline = System.currentTimeMillis() + 10000;
            while (!bluetooth.getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) pause();
            AppHost.settle();
        } while (!bluetooth.getLeScanCallbacks().isEmpty());
    }

    private static void pause() {
        try {
            // Polls every ten milliseconds.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, so that the helpers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Confirms the certification dialog the home shows and types the code into the four boxes. */
    private static void enterCode(String code) {
        // The dialog must be the latest one, must be a CertificationDialog and must still be
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CertificationDialog && dialog.isShowing());
        dialog.findViewById(R.id.DIALOG_CERTIFICATION_BTN).performClick();
        settle();
        int[] boxes = {R.id.STUDENT_CERTIFICATION_NUM1, R.id.STUDENT_CERTIFICATION_NUM2, R.id.STUDENT_CERTIFICATION_NUM3,
                R.id.STUDENT_CERTIFICATION_NUM4};
        // Each box gets one character, so "4821" fills 4, 8, 2 and 1. A code shorter than four
        // characters throws StringIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) ((TextView) AppHost.top().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        click(R.id.STUDENT_CERTIFICATION_BTN);
    }

    /** The professor (MULTI01) gives the class a code for today's meeting, valid ten minutes (C001). */
    private static void professorSetsCode(String code) throws IOException {
        // The JSON is built by concatenation, and verifyTime 600 is seconds, which gives the ten
        // minutes.
        String request = "{\"header\":{\"trVer\":\"1\",\"trId\":\"C001\",\"loginId\":\"MULTI01\",\"authType\":\"1\"},"
                + "\"body\":{\"lectureId\":\"" + LECTURE + "\",\"verifyTime\":\"600\",\"verifyNum\":\"" + code + "\",\"failProc\":\"U\"}}";
        HttpURLConnection connection = (HttpURLConnection) new URL(Servers.attendance.url() + "/mobile/C001").openConnection();
        // Turning output on makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(request.getBytes(UTF_8));
        // The request passes only if the reply body contains "000000".
        assertTrue(new String(connection.getInputStream().readAllBytes(), UTF_8).contains("000000"));
    }

    /** Taps the row of a list on screen that shows text. */
    private static boolean tapRow(View view, String text) {
        // The search is depth-first. For a ListView only its current children are checked, and the
        // first row that shows the text is clicked.
        if (view instanceof ListView list) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    // getPositionForView turns the child index into the adapter position, which
                    // differs from it once the list has scrolled.
                    int position = list.getPositionForView(list.getChildAt(i));
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            if (tapRow(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // Only an exact match of the whole text counts, and any TextView descendant of the row
        // qualifies.
        if (view instanceof TextView textView && text.contentEquals(textView.getText())) return true;
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void at(String seoulTime) {
        // The local time is read in the server's Seoul zone, so "2026-10-22T12:55" fixes the stub
        // server's clock at 12:55 in Seoul.
        Servers.attendance.setClock(Clock.fixed(LocalDateTime.parse(seoulTime).atZone(AttendanceServer.SEOUL).toInstant(),
                AttendanceServer.SEOUL));
    }

    /** Taps a view, which a user can only do while it is enabled. */
    private static void click(int id) {
        // The enabled check makes a tap on a disabled view fail the test instead of passing
        // silently.
        assertTrue(enabled(id));
        AppHost.top().findViewById(id).performClick();
        settle();
    }

    private static boolean enabled(int id) {
        return AppHost.top().findViewById(id).isEnabled();
    }

    private static int statusIcon() {
        // This compares the resource id the background drawable was created from.
        return shadowOf(AppHost.top().findViewById(R.id.MAIN_STU_HEADER_STATUS_ICON).getBackground()).getCreatedFromResId();
    }

    private static int count(int id) {
        // The whole text must be a number; anything else throws NumberFormatException.
        return Integer.parseInt(((TextView) AppHost.top().findViewById(id)).getText().toString());
    }
}
