package kr.ac.daldator.attendance;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ac.daldator.attendance.protocol.Message;
import kr.ac.daldator.attendance.protocol.RequestMessage;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLectureAttendStudentListForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.daldator.attendance.utils.DateUtils;
import stubs.Servers;
import stubs.attendance.AttendanceServer;

/**
 * The professor's jobs (J8-J13) as PROF01 signs in and works through the screens, each on its own day of the
 * 2026 fall term (the server's clock); then the roll-book and recertification rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class ProfessorJobsTest {
    /** 모바일프로그래밍: Mon and Wed, periods 1-2 (09:00-10:50), students 20260001, 20260002 and 20260003 (not counted). */
    private static final String MOBILE = "20262-CSE2001-01";

    /**
     * J8: home shows today's lectures and the notices dated up to today, refreshes them (R002) and opens a lecture;
     * J21: the side menu's objection page loads.
     */
    @Test
    public void homeShowsTodaysLecturesAndOpensOne() throws IOException {
        at(2026, 11, 13, 10, 40);
        signIn();
        assertTrue(shown("글쓰기와소통"));
        assertTrue(shown("2026학년도 2학기 전자출결 시행 안내"));
        assertFalse(shown("2026학년도 2학기 기말고사 기간 출결 안내"));
        click(R.id.SIDEMENU_ITEM_OPPOSITION);
        URL page = new URL(((WebView) AppHost.top().findViewById(R.id.WEB_CONTAINER_WEBVIEW)).getUrl());
        assertTrue(new String(page.openStream().readAllBytes(), UTF_8).contains("<h1>/mobile/web/opposition/professor?"));
        at(2026, 11, 16, 8, 55);
        click(R.id.SIDEMENU_ITEM_HOME);
        assertFalse(shown("글쓰기와소통"));
        tap("모바일프로그래밍");
        assertTrue(shown("수업 시간 11.16 (Mon)09:00~10:50"));
    }

    /** J9: the term under way and its lectures of this week (R003), grouped by lecture, each once; one opens its detail. */
    @Test
    public void lectureListByTerm() {
        at(2026, 4, 14, 10, 0);
        signIn();
        assertTrue(shown("2026.04.13 ~ 2026.04.19"));
        assertEquals(1, count("프로그래밍기초"));
        at(2026, 11, 17, 10, 0);
        AppHost.launch();
        assertTrue(shown("2026.11.16 ~ 2026.11.22"));
        assertEquals(1, count("모바일프로그래밍"));
        assertEquals(1, count("글쓰기와소통"));
        item("모바일프로그래밍");
        item("(Wed) 09:00~10:50");
        assertTrue(shown("수업 시간 11.18 (Wed)09:00~10:50"));
    }

    /** J10: a lecture's weeks (R015), its info (R004), its attendance summary (R005) and a student search. */
    @Test
    public void lectureDetail() {
        at(2026, 11, 23, 9, 30);
        signIn();
        tap("모바일프로그래밍");
        assertTrue(shown("2026/가을학기 주차13 (Mon)"));
        assertTrue(shown("조교 윤가람"));
        click(R.id.SECTION_HEADER_ARROW_LEFT);
        assertTrue(shown("수업 시간 11.18 (Wed)09:00~10:50"));
        tab(R.id.SMART_ATTEND_TABS, 1);
        assertTrue(shown("3명"));
        ((EditText) AppHost.top().findViewById(R.id.ATTEND_HISTORY_EDIT)).setText("이서연");
        click(R.id.ATTEND_HISTORY_SEARCH);
        assertTrue(shown("20260002"));
        assertFalse(shown("20260001"));
    }

    /** J11: the roll book changes one student's status, then marks all attended (C002); the server holds it. */
    @Test
    public void rollBookChange() {
        at(2026, 11, 25, 9, 10);
        signIn();
        tap("모바일프로그래밍");
        tab(R.id.SMART_ATTEND_TABS, 2);
        choose("20260001", R.id.ROLLBOOK_ROW_BOTTOM_LATE);
        assertEquals(Map.of("1", "S", "2", "A"), record("20260001", "20261125").periods());
        click(R.id.ATTEND_ROLLBOOK_TOP_CHECK);
        click(R.id.ATTEND_ROLLBOOK_TOP_CONFIRM);
        assertEquals("A", record("20260001", "20261125").status());
        assertEquals("A", record("20260002", "20261125").status());
        assertNull(record("20260003", "20261125"));
    }

    /** J12: a student's detail (R006 searchType 4) and history (R007), paged down to today. */
    @Test
    public void studentDetail() {
        at(2026, 10, 19, 9, 20);
        signIn();
        tap("모바일프로그래밍");
        tab(R.id.SMART_ATTEND_TABS, 2);
        row("20260002").findViewById(R.id.ROLLBOOK_ROW_TOP).performClick();
        AppHost.settle();
        assertEquals("이서연", ((TextView) AppHost.top().findViewById(R.id.ATTEND_DETAIL_NAME)).getText().toString());
        click(R.id.ATTEND_INFO_DETAIL_HISTORY);
        assertTrue(shown("주차 1(Mon) - 08.31"));
        ListView list = AppHost.top().findViewById(R.id.ATTEND_HISTORY_LIST_LIST).findViewById(android.R.id.list);
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        AppHost.settle();
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        assertEquals(15, last + 1 - list.getHeaderViewsCount());
        assertEquals("20261019", ((ResStudentAttendHistory.StudentList) list.getItemAtPosition(last)).lectureDate);
        Message rollBook = ((SCampusApplication) AppHost.top().getApplication()).getAccountStore().getLectureAttendStudentList(
                MOBILE, "0", "12", "20261019", "20262", "0", "D1", "CSE2001", "01", "", "4", "20260002", "01", null);
        assertEquals("D1", ((ReqLectureAttendStudentListForPro) ((RequestMessage) rollBook.getReqMessage()).getBody()).domainCd);
    }

    /** J13: the professor starts a recertification (R002 list, C001); a student's phone then certifies with the code. */
    @Test
    public void recertificationCode() throws IOException {
        at(2026, 12, 2, 8, 55);
        signIn();
        click(R.id.SIDEMENU_ITEM_RECERTIFICATION);
        item("모바일프로그래밍");
        String code = shownCode();
        tab(R.id.RECERTIFICATION_MINUTE_TABS, 0);
        tab(R.id.RECERTIFICATION_PROCESS_TABS, 0);
        click(R.id.RECERTIFICATION_BTN_START);
        assertNull(AppHost.top().findViewById(R.id.RECERTIFICATION_BTN_START));
        assertEquals("000000", enterCode("20260001", code));
        assertEquals("A", record("20260001", "20261202").status());
    }

    /** Roll book: today is open; early is the last period only, absence every period; a later day is locked; one period has no early. */
    @Test
    public void rollBookRules() {
        // the day a roll book compares reads the same at every moment, so today's roll book is never locked
        long today = DateUtils.dateToMillis("20261214");
        for (long end = System.currentTimeMillis() + 5; System.currentTimeMillis() < end; ) {
            assertEquals(today, DateUtils.dateToMillis("20261214092000"));
        }
        at(2026, 12, 14, 9, 20);
        signIn();
        tap("모바일프로그래밍");
        tab(R.id.SMART_ATTEND_TABS, 2);
        choose("20260001", R.id.ROLLBOOK_ROW_BOTTOM_EARLY);
        assertEquals(Map.of("1", "A", "2", "O"), record("20260001", "20261214").periods());
        choose("20260002", R.id.ROLLBOOK_ROW_BOTTOM_ABSENCE);
        assertEquals(Map.of("1", "C", "2", "C"), record("20260002", "20261214").periods());

        click(R.id.SIDEMENU_ITEM_ATTEND);
        item("글쓰기와소통");
        item("(Fri) 11:00~11:50");
        tab(R.id.SMART_ATTEND_TABS, 2);
        row("20260001").findViewById(R.id.ROLLBOOK_ROW_STATUS).performClick();
        assertEquals("출결 상태를 변경할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        click(R.id.SECTION_HEADER_ARROW_LEFT);
        choose("20260001", R.id.ROLLBOOK_ROW_BOTTOM_EARLY);
        assertEquals("교시가 하나뿐인 수업은 조퇴로 바꿀 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(Servers.attendance.attendance("20260001", "20262-GEN1003-02", "20261211"));
    }

    /** Recertification: both choices are required; the chosen time and "keep not certified" reach the server; an ended lecture can't. */
    @Test
    public void recertificationRules() throws IOException {
        at(2026, 12, 7, 9, 0);
        signIn();
        click(R.id.SIDEMENU_ITEM_RECERTIFICATION);
        item("모바일프로그래밍");
        String code = shownCode();
        click(R.id.RECERTIFICATION_BTN_START);
        assertTrue(shown("인증 시간을 선택해 주세요."));
        tap("확인");
        tab(R.id.RECERTIFICATION_MINUTE_TABS, 1);
        click(R.id.RECERTIFICATION_BTN_START);
        assertTrue(shown("미인증 학생 처리 방법을 선택해 주세요."));
        tap("확인");
        tab(R.id.RECERTIFICATION_PROCESS_TABS, 1);
        click(R.id.RECERTIFICATION_BTN_START);
        at(2026, 12, 7, 9, 2);
        assertEquals("000000", enterCode("20260001", code));
        at(2026, 12, 7, 9, 4);
        assertEquals("200007", enterCode("20260002", code));
        assertEquals("U", record("20260002", "20261207").status());

        at(2026, 12, 7, 10, 51);
        click(R.id.SIDEMENU_ITEM_RECERTIFICATION);
        item("모바일프로그래밍");
        assertEquals("출결이 종료된 수업은 재인증할 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ the user's hands and eyes

    private static void signIn() {
        AppHost.login("PROF01", "prof1pass!");
    }

    /** Sets the server's clock (Asia/Seoul); the app takes "today" from the server. */
    private static void at(int year, int month, int day, int hour, int minute) {
        Servers.attendance.setClock(Clock.fixed(LocalDateTime.of(year, month, day, hour, minute)
                .atZone(AttendanceServer.SEOUL).toInstant(), AttendanceServer.SEOUL));
    }

    private static AttendanceServer.Attendance record(String studentId, String date) {
        return Servers.attendance.attendance(studentId, MOBILE, date);
    }

    private static boolean shown(String text) {
        return AppHost.texts().contains(text);
    }

    private static int count(String text) {
        return Collections.frequency(AppHost.texts(), text);
    }

    /** Taps the last shown view reading text (in the dialog in front, else the screen) and lets the app rest. */
    private static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : AppHost.top().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        View v = found.get(found.size() - 1);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppHost.settle();
    }

    /** Taps the list item showing text (a text that contains it), as a finger on the list. */
    private static void item(String text) {
        ArrayList<View> found = new ArrayList<>();
        AppHost.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown());
        View v = found.get(found.size() - 1);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        AppHost.settle();
    }

    private static void click(int id) {
        AppHost.top().findViewById(id).performClick();
        AppHost.settle();
    }

    private static void tab(int group, int index) {
        ((ViewGroup) AppHost.top().findViewById(group)).getChildAt(index).performClick();
        AppHost.settle();
    }

    /** The roll book's row of a student. */
    private static View row(String stdId) {
        ArrayList<View> found = new ArrayList<>();
        AppHost.top().getWindow().getDecorView().findViewsWithText(found, stdId, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(found.size() - 1);
        while (v.findViewById(R.id.ROLLBOOK_ROW_BOTTOM) == null) v = (View) v.getParent();
        return v;
    }

    /** Opens a student's status choices in the roll book and picks one. */
    private static void choose(String stdId, int status) {
        row(stdId).findViewById(R.id.ROLLBOOK_ROW_STATUS).performClick();
        AppHost.settle();
        row(stdId).findViewById(status).performClick();
        AppHost.settle();
    }

    /** The four digits the recertification screen shows the professor. */
    private static String shownCode() {
        StringBuilder code = new StringBuilder();
        for (int id : new int[] {R.id.RECERTIFICATION_NUM1, R.id.RECERTIFICATION_NUM2, R.id.RECERTIFICATION_NUM3, R.id.RECERTIFICATION_NUM4}) {
            code.append(((TextView) AppHost.top().findViewById(id)).getText());
        }
        return code.toString();
    }

    /** A student's phone sends the code (A002 with verifyNum) for 모바일프로그래밍; returns the answer's resCd. */
    private static String enterCode(String studentId, String code) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(Servers.attendance.url() + "/mobile/A002").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(("{\"header\":{\"trId\":\"A002\",\"loginId\":\"" + studentId + "\",\"authType\":\"0\"},\"body\":{\"userId\":\""
                + studentId + "\",\"lectureId\":\"" + MOBILE + "\",\"verifyNum\":\"" + code + "\",\"bleList\":[]}}").getBytes(UTF_8));
        String answer = new String(http.getInputStream().readAllBytes(), UTF_8);
        String header = JsonParser.parseString(answer).getAsJsonObject().get("header").getAsString();
        return JsonParser.parseString(header).getAsJsonObject().get("resCd").getAsString();
    }
}
