package stubs.attendance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.attendance.Campus.Enrolment;
import stubs.attendance.Campus.Lecture;
import stubs.attendance.Campus.Meeting;
import stubs.attendance.Campus.Msg;
import stubs.attendance.Campus.Room;
import stubs.attendance.Campus.Term;
import stubs.attendance.Campus.User;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.attendance.Campus.DAY;
import static stubs.attendance.Campus.TS;

/**
 * STAND-IN, NOT PART OF THE APP: a small working replacement of the university's attendance server and its SSO,
 * used by the app's runs and tests in place of the real ones, which cannot be had here (see README.md, stubs/).
 * <p>
 * One HTTP server on 127.0.0.1: a POST whose last path segment is a trId (A001 ... U002) is an attendance API call in
 * the app's envelope ({"header":{..},"body":{..}} in, {"header":"json","body":"json"} out); a path under /sso/ is
 * the sign-in service (form posts answering {@code <code>S000|ID|NAME|TOKEN</code>} or F001-F003); any other GET is a tiny
 * web page. Every answer is computed from the data file (stubs/server/data/attendance.json), the clock and what was
 * recorded since the start (attendance, codes, push settings, beacon data, observations, tokens); nothing is canned.
 */
public final class AttendanceServer {
    public static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
    private static final Set<String> TR_IDS = Set.of("A001", "A002", "C001", "C002", "C003", "C004", "R001", "R002", "R003",
            "R004", "R005", "R006", "R007", "R008", "R009", "R010", "R011", "R012", "R013", "R014", "R015", "U001", "U002");
    private static final String[] BLE_FIELDS = {"bleUuid", "bleMajor", "bleMinor", "bleMacAddress", "bleTxPower", "bleRssi",
            "bleSignalPeriod", "bleWorkStartTime", "bleWorkEndTime", "bleBattery"};
    /** Status codes (those C002 sends, plus U not certified, X cancelled, B before the lecture) and their labels' keys. */
    private static final Map<String, String> STATUS = Map.of("A", "attend", "S", "late", "O", "early", "C", "absence",
            "U", "nonCertified", "X", "cancel", "B", "beforeLecture");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A student's attendance at one meeting: status A/S/O/C/U, time yyyyMMddHHmmss, channel label, status per period. */
    public record Attendance(String status, String time, String channel, Map<String, String> periods) {}

    /** One U002 observation: the sender, the time (yyyyMMddHHmmss) and the beacon fields sent. */
    public record Observation(String userId, String time, Map<String, String> ble) {}

    /** A recertification code set with C001 for one meeting. */
    private static final class Code {
        int num;
        LocalDateTime deadline;
        String failProc;
        boolean settled;
        Meeting meeting;
        final Set<String> certified = new HashSet<>();
    }

    /** An error answer: resCd and the resMsg the app shows. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Page(List<?> rows, String next) {}

    private final Campus campus;
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile Clock clock = Clock.system(SEOUL);
    private final Map<String, Attendance> records = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> reasons = new HashMap<>();
    private final Map<String, String> pushYN = new HashMap<>();
    private final Map<String, Map<String, String>> beacons = new HashMap<>();
    private final List<Observation> observations = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();

    private AttendanceServer(Campus campus, int port) throws IOException {
        this.campus = campus;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "attendance-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Loads the data file and serves on 127.0.0.1:port (0 = a free port). */
    public static AttendanceServer start(int port, Path dataFile) throws IOException {
        AttendanceServer server = new AttendanceServer(new Campus(dataFile), port);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The server root, e.g. "http://127.0.0.1:8080": the app's setting (API at url()/mobile/trId, SSO at url()/sso/login). */
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Forgets all that was recorded and signed in since the start, and goes back to the system clock. */
    public synchronized void reset() {
        records.clear();
        codes.clear();
        reasons.clear();
        pushYN.clear();
        beacons.clear();
        observations.clear();
        tokens.clear();
        clock = Clock.system(SEOUL);
    }

    /** The clock every time decision reads (default: the system clock in Asia/Seoul). */
    public void setClock(Clock clock) { this.clock = clock; }

    /** Sets one field of the R001 answer (e.g. appVer, isForceUpdate) as a new release would; returns its old value. */
    public synchronized String setApp(String field, String value) {
        String old = str(campus.data.app(), field);
        campus.data.app().addProperty(field, value);
        return old;
    }

    /** The attendance recorded for a student at a lecture's meeting on date (yyyyMMdd), or null. */
    public synchronized Attendance attendance(String studentId, String lectureId, String date) {
        return records.get(lectureId + "|" + date + "|" + studentId);
    }

    public synchronized String pushYN(String userId) { return push(campus.user(userId)); }

    /** The beacon data last sent with U001 for major/minor (decimal), or null. */
    public synchronized Map<String, String> beacon(String major, String minor) { return beacons.get(bkey(major, minor)); }

    public synchronized List<Observation> observations() { return new ArrayList<>(observations); }

    /** Does the user hold an SSO token (signed in, not logged out)? */
    public synchronized boolean signedIn(String userId) {
        User u = campus.user(userId);
        return u != null && tokens.containsValue(u.id());
    }

    /** Args: [port (0)] [data file (stubs/server/data/attendance.json)] [clock start, ISO local time in Asia/Seoul]. */
    public static void main(String[] args) throws Exception {
        AttendanceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/server/data/attendance.json"));
        if (args.length > 2) {
            Instant at = LocalDateTime.parse(args[2]).atZone(SEOUL).toInstant();
            server.setClock(Clock.offset(Clock.system(SEOUL), Duration.between(Instant.now(), at)));
        }
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String input = new String(ex.getRequestBody().readAllBytes(), UTF_8), out, type = "text/html;charset=utf-8";
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/sso/")) {
                out = sso(form(query, input));
            } else if ("POST".equals(ex.getRequestMethod()) && TR_IDS.contains(last)) {
                out = api(last, input);
                type = "application/json;charset=utf-8";
            } else {
                String text = (path + (query == null ? "" : "?" + URLDecoder.decode(query, UTF_8)))
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                out = "<html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><h1>" + text + "</h1></body></html>";
            }
            byte[] bytes = out.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String... parts) {
        Map<String, String> f = new HashMap<>();
        for (String part : parts)
            if (part != null)
                for (String kv : part.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
        return f;
    }

    /** The SSO: F001 unknown id, F002 wrong password, F003 unknown or dropped token; S000|ID|NAME|TOKEN on success. */
    private synchronized String sso(Map<String, String> f) {
        String result;
        User u = campus.user(f.getOrDefault("loginId", ""));
        if (f.containsKey("ssoCltid")) {
            User owner = campus.user(tokens.get(f.get("ssoCltid")));
            result = owner == null ? "F003" : ssoOk(owner, f.get("ssoCltid"));
        } else if (u == null) {
            result = "F001";
        } else if ("logout".equalsIgnoreCase(f.get("type"))) {
            tokens.values().removeIf(u.id()::equals);
            result = "S000|" + u.id().toUpperCase();
        } else if (!u.password().equals(f.get("loginPasswd"))) {
            result = "F002";
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u.id());
            result = ssoOk(u, token);
        }
        return "<html><head><meta charset=\"utf-8\"><title>SSO</title></head><body><code>" + result + "</code></body></html>";
    }

    private static String ssoOk(User u, String token) { return "S000|" + u.id().toUpperCase() + "|" + u.name() + "|" + token; }

    // ---------------------------------------------------------------- the envelope

    private synchronized String api(String trId, String input) {
        JsonObject header = new JsonObject();
        String code = "000000", message = "정상 처리되었습니다.";
        Object body;
        LocalDateTime now = now();
        try {
            JsonObject req = JsonParser.parseString(input).getAsJsonObject();
            header = json(req.get("header"));
            settle(now);
            body = call(trId, header, json(req.get("body")), now);
        } catch (Fail f) {
            code = f.code;
            message = f.getMessage();
            body = Map.of();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = "900000";
            message = "요청을 처리할 수 없습니다. 잠시 후 다시 시도해 주세요.";
            body = Map.of();
        }
        Map<String, Object> h = m("trVer", "1", "trId", trId, "sysTime", now.format(TS), "ssoToken", str(header, "ssoToken"),
                "resCd", code, "resMsg", message);
        return GSON.toJson(m("header", GSON.toJson(h), "body", GSON.toJson(body)));
    }

    private Object call(String trId, JsonObject h, JsonObject b, LocalDateTime now) {
        return switch (trId) {
            case "R001" -> campus.data.app();
            case "A001" -> login(h, b, now);
            case "A002" -> certifyStudent(h, b, now);
            case "C001" -> setCode(h, b, now);
            case "C002" -> modify(h, b, now);
            case "C003" -> reason(h, b);
            case "C004" -> setPush(h, b);
            case "R002" -> {
                User u = caller(h, b, "userId");
                yield status(u, role(u, h), bles(b), now);
            }
            case "R003" -> lectureList(h, b, now);
            case "R004" -> lectureDetail(b);
            case "R005" -> summary(b, now);
            case "R006" -> rollBook(b, now);
            case "R007" -> history(h, b, now);
            case "R008" -> weekHistory(h, b, now);
            case "R009" -> {
                User u = caller(h, b);
                yield m("authList", u.roles().stream().map(r -> m("authType", r)).toList(), "pushYN", push(u),
                        "appVer", str(campus.data.app(), "appVer"), "appUrl", str(campus.data.app(), "appUrl"));
            }
            case "R010" -> messages(h, b);
            case "R011" -> m("msgContent", message(caller(h, b), str(b, "msgId")).msgContent());
            case "R012" -> deviceInfo(b);
            case "R013" -> timeTable(h, b, now);
            case "R014" -> mapRoom(h, b, now);
            case "R015" -> m("termList", campus.meetings(lecture(b)).stream().map(x -> m("yearTerm", x.term().yearTerm(),
                    "day", x.day(), "currentWeek", x.week(), "cancelSeq", "0", "lectureStatus", lectureStatus(x),
                    "classSort", x.lec().classSort(), "periodList", x.periods())).toList());
            case "U001" -> {
                User u = caller(h, b);
                for (Map<String, String> ble : bles(b)) {
                    ble.put("updatedBy", u.id());
                    ble.put("updatedAt", now.format(TS));
                    beacons.put(bkey(ble.get("bleMajor"), ble.get("bleMinor")), ble);
                }
                yield m();
            }
            case "U002" -> {
                observations.add(new Observation(caller(h, b).id(), now.format(TS), ble(b)));
                yield m();
            }
            default -> throw new Fail("900002", "지원하지 않는 요청입니다.");
        };
    }

    // ---------------------------------------------------------------- sign-in and home

    /** A001: the user from body.userId, signed in by the header's SSO token (or body.userPwd); the role from header.authType. */
    private Object login(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = campus.user(str(b, "userId"));
        if (u == null) throw new Fail("100001", "사용자 정보를 찾을 수 없습니다.");
        String pwd = str(b, "userPwd");
        if (pwd.isEmpty() ? !u.id().equals(tokens.get(str(h, "ssoToken"))) : !pwd.equals(u.password()))
            throw new Fail("100002", "로그인 정보가 유효하지 않습니다. 다시 로그인해 주세요.");
        String role = role(u, h);
        Map<String, Object> res = status(u, role, bles(b), now);
        LocalDate today = now.toLocalDate();
        Term current = campus.termOn(today);
        List<Object> terms = new ArrayList<>();
        campus.data.terms().stream().filter(t -> t == current || !t.first().isAfter(today)).sorted(Comparator.comparing((Term t) -> t != current).thenComparing(Term::yearTerm, Comparator.reverseOrder()))
                .forEach(t -> {
                    List<Object> dates = new ArrayList<>();
                    DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
                    for (int w = 1; w <= t.weeks(); w++)
                        dates.add(m("dates", t.monday(w).format(f) + " ~ " + t.monday(w).plusDays(6).format(f), "period", w));
                    int week = t.contains(today) ? t.week(today) : today.isAfter(t.last()) ? t.weeks() : 1;
                    terms.add(m("yearTerm", t.yearTerm(), "domain", t.domain(), "domainCd", t.domainCd(), "currentPeriod", week,
                            "displayDates", dates, "totalPeriod", t.weeks()));
                });
        res.put("authType", role);
        res.put("termList", terms);
        res.put("noticeList", campus.data.notices().stream().filter(n -> n.noticeDate().compareTo(today.format(DAY)) <= 0).sorted(Comparator.comparing(Campus.Notice::noticeDate).reversed()).toList());
        return res;
    }

    /** R002 (and the A001 fields): today's lectures for the role, the current one, and the student's status and counts. */
    private Map<String, Object> status(User u, String role, List<Map<String, String>> bles, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        boolean student = isStudent(role);
        List<Meeting> todays = campus.meetingsOn(campus.lecturesOf(u, role), today);
        Meeting cur = todays.stream().filter(x -> now.isBefore(x.end())).findFirst()
                .orElse(todays.isEmpty() ? null : todays.get(todays.size() - 1));
        if (student && cur != null && !bles.isEmpty()) {
            try { certify(u, cur.lec(), bles, "", now); } catch (Fail notNow) { /* a scan outside the window changes nothing */ }
        }
        Term term = cur != null ? cur.term() : campus.termOn(today);
        int[] n = cur == null ? new int[5] : student ? counts(u.id(), cur.lec(), now) : rosterCounts(cur, now);
        Attendance rec = cur == null ? null : records.get(key(cur, u.id()));
        Code code = cur == null ? null : codes.get(cur.key());
        boolean verify = student && code != null && !now.isAfter(code.deadline) && !code.certified.contains(u.id());
        Room room = cur == null ? null : campus.room(cur.lec());
        return m("day", today.format(DAY), "lectureId", cur == null ? "" : cur.lec().lectureId(), "term", term == null ? "" : term.yearTerm(),
                "inCollegeStatus", bles.stream().anyMatch(x -> campus.roomOf(x) != null) ? "Y" : "N",
                "attendStatus", student && cur != null ? label(status(u.id(), cur, now)) : "", "attendTime", rec == null ? "" : rec.time(),
                "bleAttendYN", room != null ? "Y" : "N", "cntAttend", n[0], "cntLate", n[1], "cntAbsence", n[3], "cntUnknown", n[4],
                "cntEarly", n[2], "verifyYN", verify ? "Y" : "N", "verifyTime", verify ? code.deadline.format(TS) : "",
                "campusNm", room == null ? "" : room.campusNm(), "profNm", cur == null ? "" : campus.profNames(cur.lec()),
                "classSort", cur == null ? "" : cur.lec().classSort(),
                "todayLectureList", todays.stream().map(x -> lectureEntry(x, now)).toList(),
                "authNumList", campus.data.authNums().stream().map(a -> m("authNum", a)).toList());
    }

    // ---------------------------------------------------------------- certification

    /** A002: certify by the room's beacon or the professor's code, inside the meeting's window. */
    private Object certifyStudent(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = caller(h, b, "userId");
        Lecture l = campus.lecture(str(b, "lectureId"));
        if (l == null) {
            Map<String, Object> st = status(u, "0", List.of(), now);
            l = campus.lecture((String) st.get("lectureId"));
        }
        if (l == null) throw new Fail("200001", "오늘 진행하는 수업이 없습니다.");
        Attendance a = certify(u, l, bles(b), str(b, "verifyNum"), now);
        Meeting x = campus.meeting(l, now.toLocalDate());
        int[] n = counts(u.id(), l, now);
        Room r = campus.room(l);
        return m("lectureId", l.lectureId(), "lectureNm", l.lectureNm(), "roomNm", r == null ? "" : r.roomNm(),
                "profNm", campus.profNames(l), "attendStatus", label(a.status()), "attendTime", a.time(), "currentPeriod", x.week(),
                "totalPeriod", x.term().weeks(), "cntAttend", n[0], "cntLate", n[1], "cntAbsence", n[3], "cntEarly", n[2]);
    }

    /**
     * By beacon: from attendStartTime minutes before the start until absenceStartTime minutes after it, with a beacon of
     * the lecture's room (later, no certification: the meeting counts as absent). By code: while the code set with C001
     * holds, until the meeting ends. Attend before lateStartTime minutes after the start, late after. A better record is kept.
     */
    private Attendance certify(User u, Lecture l, List<Map<String, String>> bles, String verifyNum, LocalDateTime now) {
        Meeting x = campus.meeting(l, now.toLocalDate());
        if (x == null) throw new Fail("200001", "오늘 진행하는 수업이 아닙니다.");
        Enrolment e = campus.enrolment(l, u.id());
        if (e == null) throw new Fail("200002", "수강 중인 강의가 아닙니다.");
        if (x.cancelled()) throw new Fail("200008", "휴강된 수업입니다.");
        if (now.isBefore(x.opens()))
            throw new Fail("200003", "출석 인증 시간이 아닙니다. 수업 시작 " + l.attendStartTime() + "분 전부터 인증할 수 있습니다.");
        String channel;
        Code code = codes.get(x.key());
        if (!verifyNum.isEmpty()) {
            if (code == null || now.isAfter(code.deadline)) throw new Fail("200007", "인증번호 입력 시간이 아닙니다.");
            if (Campus.num(verifyNum) != code.num) throw new Fail("200006", "인증번호가 일치하지 않습니다.");
            if (!now.isBefore(x.end())) throw new Fail("200004", "출석 인증 시간이 지났습니다.");
            code.certified.add(e.studentId());
            channel = campus.label("channelCode");
        } else {
            if (!now.isBefore(x.absentFrom())) throw new Fail("200004", "출석 인증 시간이 지났습니다.");
            if (!campus.inRoom(bles, campus.room(l)))
                throw new Fail("200005", "강의실 비콘이 확인되지 않습니다. 강의실 안에서 다시 시도해 주세요.");
            channel = campus.label("channelBeacon");
        }
        String st = now.isBefore(x.lateFrom()) ? "A" : "S";
        Attendance old = records.get(key(x, e.studentId()));
        if (old != null && "ASOCU".indexOf(old.status()) <= "ASOCU".indexOf(st)) return old;
        Attendance a = attendance(st, now, channel, x);
        records.put(key(x, e.studentId()), a);
        return a;
    }

    /** C001: a professor of the lecture sets a code for today's meeting, valid verifyTime seconds. */
    private Object setCode(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = caller(h, b);
        Lecture l = lecture(b);
        mustTeach(u, l);
        Meeting x = campus.meeting(l, now.toLocalDate());
        if (x == null || !x.day().startsWith(str(b, "day").isEmpty() ? x.day() : str(b, "day")))
            throw new Fail("200001", "오늘 진행하는 수업이 아닙니다.");
        if (x.cancelled()) throw new Fail("200008", "휴강된 수업입니다.");
        if (!now.isBefore(x.end())) throw new Fail("200004", "수업이 종료되어 인증번호를 설정할 수 없습니다.");
        int seconds = Campus.num(str(b, "verifyTime")), num = Campus.num(str(b, "verifyNum"));
        if (seconds <= 0 || num < 0) throw new Fail("900001", "인증 시간과 인증번호를 확인해 주세요.");
        Code c = new Code();
        c.num = num;
        c.deadline = now.plusSeconds(seconds);
        c.failProc = str(b, "failProc");
        c.meeting = x;
        codes.put(x.key(), c);
        return m("lectureTodayList", campus.meetingsOn(campus.lecturesOf(u, "1"), now.toLocalDate()).stream().map(t -> m(
                "lectureId", t.lec().lectureId(), "subjectNm", t.lec().lectureNm(), "roomNm", campus.room(t.lec()).roomNm(),
                "subjectStatus", procStatus(t, now), "week", t.week(), "dayOfweek", Campus.korean(t.date().getDayOfWeek()),
                "periodList", t.periods(), "profList", profs(t.lec(), false))).toList());
    }

    /** Once a code's time is over, the roster's students who did not enter it become absent (failProc C) or not certified. */
    private void settle(LocalDateTime now) {
        for (Code c : codes.values())
            if (!c.settled && now.isAfter(c.deadline)) {
                c.settled = true;
                for (Enrolment e : campus.roster(c.meeting.lec()))
                    if (e.target() && !c.certified.contains(e.studentId()))
                        records.put(key(c.meeting, e.studentId()), attendance("C".equals(c.failProc) ? "C" : "U", c.deadline,
                                campus.label("channelCode"), c.meeting));
            }
    }

    /** C002: one student's status per period (attendSimbol for the whole), or all students attend (totalAttendYN=Y). */
    private Object modify(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = caller(h, b);
        Lecture l = lecture(b);
        mustTeach(u, l);
        Meeting x = campus.meeting(l, day(str(b, "lectureDate"), null));
        if (x == null) throw new Fail("200001", "해당 일자의 수업이 없습니다.");
        if (x.cancelled()) throw new Fail("200008", "휴강된 수업입니다.");
        boolean all = "Y".equalsIgnoreCase(str(b, "totalAttendYN"));
        String by = campus.label("channelProfessor");
        List<Object> out = new ArrayList<>();
        List<Enrolment> changed = new ArrayList<>();
        if (all) {
            for (Enrolment e : campus.roster(l))
                if (e.target()) {
                    records.put(key(x, e.studentId()), attendance("A", now, by, x));
                    changed.add(e);
                }
        } else {
            for (JsonObject s : objects(b, "studentList")) {
                Enrolment e = campus.enrolment(l, str(s, "studentId"));
                if (e == null) throw new Fail("200002", "수강생 정보가 없습니다: " + str(s, "studentId"));
                String simbol = str(b, "attendSimbol");
                Map<String, String> periods = new LinkedHashMap<>();
                for (JsonObject p : objects(s, "attendList")) periods.put(str(p, "period"), str(p, "attendStatus"));
                if (simbol.isEmpty() || "ASOCU".indexOf(simbol) < 0)
                    simbol = periods.containsValue("C") ? "C" : periods.containsValue("S") ? "S" : periods.containsValue("O") ? "O"
                            : periods.containsValue("U") ? "U" : "A";
                Attendance a = attendance(simbol, now, by, x);
                for (String p : periods.keySet())
                    if (!a.periods().containsKey(p) || "ASOCU".indexOf(periods.get(p)) < 0 || periods.get(p).isEmpty())
                        throw new Fail("900001", "출결 상태 값이 올바르지 않습니다.");
                a.periods().putAll(periods);
                records.put(key(x, e.studentId()), a);
                changed.add(e);
            }
        }
        for (Enrolment e : changed)
            out.add(m("studentId", e.studentId(), "attendStatus", label(status(e.studentId(), x, now)), "attendList",
                    details(e.studentId(), x, now).stream().map(d -> m("period", d.get("period"), "attendStatus", d.get("periodStatus"))).toList()));
        return m("totalAttendYN", all ? "Y" : "N", "studentList", out);
    }

    private Object reason(JsonObject h, JsonObject b) {
        Lecture l = lecture(b);
        mustTeach(caller(h, b), l);
        Meeting x = campus.meeting(l, day(str(b, "lectureDate"), null));
        Enrolment e = campus.enrolment(l, str(b, "studentId"));
        if (x == null || e == null) throw new Fail("200001", "해당 일자의 수업 또는 수강생이 없습니다.");
        reasons.put(key(x, e.studentId()), str(b, "reason"));
        return m();
    }

    // ---------------------------------------------------------------- lectures, roll book and history

    /** R003: the role's lectures of the term, one entry per meeting in the requested week, 10 a page. */
    private Object lectureList(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = caller(h, b, "userId");
        List<JsonObject> terms = objects(b, "termList");
        JsonObject req = terms.isEmpty() ? new JsonObject() : terms.get(0);
        Term t = campus.term(str(req, "yearTerm"));
        if (t == null) t = campus.termOn(now.toLocalDate());
        int week = Campus.num(str(req, "week")) > 0 ? Campus.num(str(req, "week")) : t.week(now.toLocalDate());
        String yearTerm = t.yearTerm();
        List<Object> rows = new ArrayList<>();
        for (Lecture l : campus.lecturesOf(u, role(u, h)))
            if (l.yearTerm().equals(yearTerm))
                for (Meeting x : campus.meetings(l)) if (x.week() == week) rows.add(lectureEntry(x, now));
        Page p = page(rows, str(b, "pageNum"), 10);
        return m("day", now.toLocalDate().format(DAY), "nextPageNum", p.next(), "lectureList", p.rows());
    }

    private Object lectureDetail(JsonObject b) {
        Lecture l = lecture(b);
        return m("lectureNm", l.lectureNm(), "profList", profs(l, true), "dayList", days(l), "attendStartTime", l.attendStartTime(),
                "lateStartTime", l.lateStartTime(), "absenceStartTime", l.absenceStartTime(), "attendBaseList", l.attendBaseList(),
                "asistanceList", l.asistanceList());
    }

    /** R005: the roster split into normal, failed by absences (the F grade's baseMinAbsence) and not counted. */
    private Object summary(JsonObject b, LocalDateTime now) {
        Lecture l = lecture(b);
        int normal = 0, fail = 0, other = 0;
        for (Enrolment e : campus.roster(l)) {
            if (!e.target()) other++;
            else if (absences(e.studentId(), l, now) >= failLimit(l)) fail++;
            else normal++;
        }
        return m("totalAttendee", campus.roster(l).size(), "cntNormal", normal, "cntFail", fail, "cntBreak", other);
    }

    /** R006: the roll book of the meeting on body.day; searchType 1 normal, 2 failed, 3 not counted, 4 stdInfo (id or name). */
    private Object rollBook(JsonObject b, LocalDateTime now) {
        Lecture l = lecture(b);
        Meeting x = pick(l, str(b, "day"), now);
        String type = str(b, "searchType"), info = str(b, "stdInfo");
        List<Object> rows = new ArrayList<>();
        for (Enrolment e : campus.roster(l)) {
            User s = campus.user(e.studentId());
            String name = s == null ? e.studentId() : s.name();
            int absent = absences(e.studentId(), l, now);
            boolean failed = e.target() && absent >= failLimit(l);
            boolean keep = switch (type) {
                case "1" -> e.target() && !failed;
                case "2" -> failed;
                case "3" -> !e.target();
                case "4" -> !info.isEmpty() && (e.studentId().equalsIgnoreCase(info) || name.contains(info));
                default -> true;
            };
            if (!keep) continue;
            int[] n = counts(e.studentId(), l, now);
            List<Observation> seen = seen(e.studentId(), x);
            Room room = campus.room(l);
            Attendance a = records.get(key(x, e.studentId()));
            rows.add(m("stdId", e.studentId(), "classNm", s == null ? "" : s.dept(), "stdNm", name,
                    "attendStatus", label(status(e.studentId(), x, now)), "reason", reasons.getOrDefault(key(x, e.studentId()), ""),
                    "signFailAttend", failed ? "Y" : "N", "signAlertAttend", e.target() && !failed && absent * 2 >= failLimit(l) ? "Y" : "N",
                    "signAlertBleLoc", !seen.isEmpty() && !room.equals(campus.roomOf(seen.get(seen.size() - 1).ble())) ? "Y" : "N",
                    "attendCnt", n[0], "lateCnt", n[1], "earlyCnt", n[2], "absenceCnt", n[3], "stdImgUrl", "",
                    "inCollegeStatus", !seen.isEmpty() || (a != null && a.channel().equals(campus.label("channelBeacon"))) ? "Y" : "N",
                    "bigo", e.bigo() == null ? "" : e.bigo(), "attendTargetYn", e.target() ? "Y" : "N",
                    "hbChk", seen.isEmpty() ? "" : String.valueOf(seen.stream().filter(o -> room.equals(campus.roomOf(o.ble()))).count())));
        }
        Page p = page(rows, str(b, "pageNum"), 20);
        return m("lectureId", l.lectureId(), "nextPageNum", p.next(), "lectureProcStatus", procStatus(x, now), "classSort", l.classSort(),
                "studentAttendList", p.rows());
    }

    /** R007: one student's meetings of a lecture up to today, 10 a page. */
    private Object history(JsonObject h, JsonObject b, LocalDateTime now) {
        Lecture l = lecture(b);
        String sid = str(b, "studentId").isEmpty() ? caller(h, b).id() : str(b, "studentId");
        Enrolment e = campus.enrolment(l, sid);
        if (e == null) throw new Fail("200002", "수강생 정보가 없습니다.");
        List<Object> rows = new ArrayList<>();
        for (Meeting x : campus.meetings(l)) {
            if (x.date().isAfter(now.toLocalDate())) break;
            Attendance a = records.get(key(x, e.studentId()));
            List<Observation> seen = seen(e.studentId(), x);
            rows.add(m("week", x.week(), "lectureDate", x.day(), "lectureStatus", lectureStatus(x),
                    "attendStatus", label(status(e.studentId(), x, now)), "attendStartDate", a == null ? "" : a.time(),
                    "attendEndData", seen.isEmpty() ? "" : seen.get(seen.size() - 1).time(), "attendChannel", a == null ? "" : a.channel(),
                    "attendDetail", details(e.studentId(), x, now)));
        }
        Page p = page(rows, str(b, "pageNum"), 10);
        return m("lectureId", l.lectureId(), "lectureNm", l.lectureNm(), "nextPageNum", p.next(), "classSort", l.classSort(),
                "profList", profs(l, true), "dayList", days(l), "studentList", p.rows());
    }

    /** R008: the student's own meetings in week weekType of the term, 10 a page. */
    private Object weekHistory(JsonObject h, JsonObject b, LocalDateTime now) {
        User s = str(b, "studentId").isEmpty() ? caller(h, b) : campus.user(str(b, "studentId"));
        if (s == null) throw new Fail("100001", "사용자 정보를 찾을 수 없습니다.");
        Term t = campus.term(str(b, "yearTerm"));
        if (t == null) t = campus.termOn(now.toLocalDate());
        int week = Campus.num(str(b, "weekType")) > 0 ? Campus.num(str(b, "weekType")) : t.week(now.toLocalDate());
        List<Meeting> all = new ArrayList<>();
        for (Lecture l : campus.lecturesOf(s, "0"))
            if (l.yearTerm().equals(t.yearTerm())) for (Meeting x : campus.meetings(l)) if (x.week() == week) all.add(x);
        all.sort(Comparator.comparing(Meeting::start));
        List<Object> rows = new ArrayList<>();
        for (Meeting x : all) {
            Attendance a = records.get(key(x, s.id()));
            List<Observation> seen = seen(s.id(), x);
            rows.add(m("lectureId", x.lec().lectureId(), "lectureName", x.lec().lectureNm(), "lectureDate", x.day(),
                    "lectureStatus", lectureStatus(x), "attendStatus", label(status(s.id(), x, now)), "attendStartDate", a == null ? "" : a.time(),
                    "attendEndData", seen.isEmpty() ? "" : seen.get(seen.size() - 1).time(), "classSort", x.lec().classSort(),
                    "classType", x.lec().classType(), "classTypeNm", x.lec().classTypeNm(), "attendDetail", details(s.id(), x, now)));
        }
        Page p = page(rows, str(b, "pageNum"), 10);
        return m("studentId", s.id(), "currentPeriod", week, "totalPeriod", t.weeks(), "currentPeriodStart", t.monday(week).format(DAY),
                "nextPageNum", p.next(), "classSort", all.isEmpty() ? "" : all.get(0).lec().classSort(), "attendList", p.rows());
    }

    // ---------------------------------------------------------------- messages, devices, timetable

    private Object messages(JsonObject h, JsonObject b) {
        User u = caller(h, b);
        String type = str(b, "pushMsgType");
        List<Object> rows = campus.data.messages().stream().filter(x -> (type.isEmpty() || type.equals(x.msgType())) && visible(u, x))
                .sorted(Comparator.comparing(Msg::msgDate).thenComparing(Msg::msgId).reversed())
                .map(x -> (Object) m("msgId", x.msgId(), "msgDate", x.msgDate(), "msgTitle", x.msgTitle(),
                        "lectureNm", campus.lecture(x.lectureId()) == null ? "" : campus.lecture(x.lectureId()).lectureNm())).toList();
        Page p = page(rows, str(b, "pageNum"), 10);
        return m("msgList", p.rows(), "pushMsgType", type, "nextPageNum", p.next());
    }

    private Msg message(User u, String id) {
        return campus.data.messages().stream().filter(x -> x.msgId().equals(id) && visible(u, x)).findFirst()
                .orElseThrow(() -> new Fail("300001", "메시지를 찾을 수 없습니다."));
    }

    /** Addressed to the user (to), else to those taking part in its lecture (and managers), else to all. */
    private boolean visible(User u, Msg x) {
        if (x.to() != null && !x.to().isEmpty()) return x.to().stream().anyMatch(u.id()::equalsIgnoreCase);
        Lecture l = x.lectureId() == null ? null : campus.lecture(x.lectureId());
        return x.lectureId() == null || (l != null && (campus.takesPart(u, l) || u.roles().contains("3")));
    }

    /** R012: the room device behind a beacon, with the data last sent for it by U001. */
    private Object deviceInfo(JsonObject b) {
        Map<String, String> q = new HashMap<>(Map.of("bleUuid", str(b, "deviceId"), "bleMajor", str(b, "bleMajor"), "bleMinor", str(b, "bleMinor")));
        Room r = campus.roomOf(q);
        if (r == null) throw new Fail("300002", "등록되지 않은 장비입니다.");
        Map<String, String> last = beacons.getOrDefault(bkey(r.major(), r.minor()), Map.of());
        return m("deviceType", "B", "deviceId", campus.data.beaconUuid(), "deviceCampus", r.campusNm(),
                "devciePlace", r.buildingNm() + " " + r.roomNm(), "deviceDate", r.installDate(), "deviceIp", r.ip(),
                "bleMajor", r.major(), "bleMinor", r.minor(), "bleTxPower", last.getOrDefault("bleTxPower", ""),
                "bleRssi", last.getOrDefault("bleRssi", ""), "bleSignalPeriod", last.getOrDefault("bleSignalPeriod", ""),
                "bleWorkStartTime", last.getOrDefault("bleWorkStartTime", "").isEmpty() ? r.workStart() : last.get("bleWorkStartTime"),
                "bleWorkEndTime", last.getOrDefault("bleWorkEndTime", "").isEmpty() ? r.workEnd() : last.get("bleWorkEndTime"),
                "bleBattery", last.getOrDefault("bleBattery", ""));
    }

    /** R013: the user's meetings on currentDate with their rooms' beacons, and the next day that has one. */
    private Object timeTable(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = caller(h, b, "userId");
        List<Lecture> lectures = campus.lecturesOf(u, role(u, h));
        LocalDate d = day(str(b, "currentDate"), now.toLocalDate());
        List<Meeting> on = campus.meetingsOn(lectures, d).stream().filter(x -> !x.cancelled()).toList();
        Term t = on.isEmpty() ? campus.termOn(d) : on.get(0).term();
        String next = "";
        LocalDate end = lectures.stream().map(l -> campus.term(l.yearTerm()).last()).max(Comparator.naturalOrder()).orElse(d);
        for (LocalDate x = d.plusDays(1); next.isEmpty() && !x.isAfter(end); x = x.plusDays(1))
            if (campus.meetingsOn(lectures, x).stream().anyMatch(y -> !y.cancelled())) next = x.format(DAY);
        return m("yearTerm", t.yearTerm(), "yearTermStart", t.first().format(DAY), "yearTermEnd", t.last().format(DAY), "nextDayStart", next,
                "lectureList", on.stream().map(x -> {
                    Room r = campus.room(x.lec());
                    return m("lectureId", x.lec().lectureId(), "day", x.day(), "attendStartTime", x.lec().attendStartTime(),
                            "lateStartTime", x.lec().lateStartTime(), "absenceStartTime", x.lec().absenceStartTime(), "classSort",
                            x.lec().classSort(), "periodList", x.periods(), "roomBleList",
                            List.of(m("bleUuid", campus.data.beaconUuid(), "bleMajor", r.major(), "bleMinor", r.minor())));
                }).toList());
    }

    /** R014: is a sent beacon the room of the user's lecture whose beacon window is open now, and is the user attended there? */
    private Object mapRoom(JsonObject h, JsonObject b, LocalDateTime now) {
        User u = caller(h, b, "userId");
        for (Meeting x : campus.meetingsOn(campus.lecturesOf(u, role(u, h)), now.toLocalDate()))
            if (!x.cancelled() && !now.isBefore(x.opens()) && now.isBefore(x.absentFrom()) && campus.inRoom(bles(b), campus.room(x.lec()))) {
                Attendance a = records.get(key(x, u.id()));
                return m("existYN", "Y", "attendStatusYN", a != null && "ASO".contains(a.status()) ? "Y" : "N");
            }
        return m("existYN", "N", "attendStatusYN", "N");
    }

    // ---------------------------------------------------------------- computed statuses

    private String status(String sid, Meeting x, LocalDateTime now) {
        Attendance a = records.get(key(x, sid));
        if (a != null) return a.status();
        if (x.cancelled()) return "X";
        if (now.isBefore(x.opens())) return "B";
        return now.isBefore(x.absentFrom()) ? "U" : "C";
    }

    private String label(String status) { return campus.label(STATUS.get(status)); }

    private String lectureStatus(Meeting x) { return campus.label(x.cancelled() ? "cancel" : "normal"); }

    private String procStatus(Meeting x, LocalDateTime now) {
        return campus.label(x.cancelled() ? "cancelFixed" : now.isBefore(x.start()) ? "beforeLecture" : now.isBefore(x.end()) ? "ingLecture" : "terminated");
    }

    /** Counts A, S, O, C, U over the lecture's meetings whose window has opened, cancelled ones left out. */
    private int[] counts(String sid, Lecture l, LocalDateTime now) {
        int[] n = new int[5];
        for (Meeting x : campus.meetings(l))
            if (!x.cancelled() && !now.isBefore(x.opens())) {
                int i = "ASOCU".indexOf(status(sid, x, now));
                if (i >= 0) n[i]++;
            }
        return n;
    }

    private int[] rosterCounts(Meeting x, LocalDateTime now) {
        int[] n = new int[5];
        for (Enrolment e : campus.roster(x.lec())) {
            int i = "ASOCU".indexOf(status(e.studentId(), x, now));
            if (i >= 0) n[i]++;
        }
        return n;
    }

    /** Absences, three lates counting as one. */
    private int absences(String sid, Lecture l, LocalDateTime now) {
        int[] n = counts(sid, l, now);
        return n[3] + n[1] / 3;
    }

    private static int failLimit(Lecture l) {
        return l.attendBaseList() == null ? Integer.MAX_VALUE : l.attendBaseList().stream().filter(g -> "F".equals(g.get("grade")))
                .mapToInt(g -> Campus.num(g.get("baseMinAbsence"))).filter(v -> v > 0).findFirst().orElse(Integer.MAX_VALUE);
    }

    private List<Map<String, String>> details(String sid, Meeting x, LocalDateTime now) {
        Attendance a = records.get(key(x, sid));
        String st = status(sid, x, now);
        return x.periods().stream().map(p -> Map.of("period", p.period(),
                "periodStatus", label(a == null ? st : a.periods().getOrDefault(p.period(), st)))).toList();
    }

    /** A record of status st at time t; per period, a late is late in the first period and an early leave in the last. */
    private static Attendance attendance(String st, LocalDateTime t, String channel, Meeting x) {
        Map<String, String> periods = new LinkedHashMap<>();
        for (int i = 0; i < x.periods().size(); i++)
            periods.put(x.periods().get(i).period(), ("S".equals(st) && i > 0) || ("O".equals(st) && i < x.periods().size() - 1) ? "A" : st);
        return new Attendance(st, t.format(TS), channel, periods);
    }

    /** The meeting on day (yyyyMMdd), else today's, else the last begun, else the first. */
    private Meeting pick(Lecture l, String day, LocalDateTime now) {
        List<Meeting> all = campus.meetings(l);
        Meeting x = campus.meeting(l, day(day, now.toLocalDate()));
        if (x != null) return x;
        Meeting last = null;
        for (Meeting y : all) if (!y.opens().isAfter(now)) last = y;
        if (last == null && all.isEmpty()) throw new Fail("200001", "수업 정보가 없습니다.");
        return last != null ? last : all.get(0);
    }

    /** The student's observations during the meeting (from its opening to its end). */
    private List<Observation> seen(String sid, Meeting x) {
        String from = x.opens().format(TS), to = x.end().format(TS);
        return observations.stream().filter(o -> o.userId().equals(sid) && o.time().compareTo(from) >= 0 && o.time().compareTo(to) <= 0).toList();
    }

    private List<Object> profs(Lecture l, boolean phone) {
        List<Object> out = new ArrayList<>();
        for (String id : l.profIds()) {
            User p = campus.user(id);
            Map<String, Object> row = m("profId", id, "profNm", p == null ? id : p.name());
            if (phone) row.put("phoneNum", p == null ? "" : p.phone());
            out.add(row);
        }
        return out;
    }

    private List<Object> days(Lecture l) {
        Room r = campus.room(l);
        return l.days().stream().map(d -> {
            List<Campus.Period> ps = campus.periods(d.periods());
            return (Object) m("dayOfweek", Campus.korean(DayOfWeek.valueOf(Campus.dayName(d.weekday()))), "startTime", ps.get(0).startTime(),
                    "endTime", ps.get(ps.size() - 1).endTime(), "roomNm", r.roomNm(), "buildingNm", r.buildingNm(),
                    "classType", l.classType(), "classTypeNm", l.classTypeNm());
        }).toList();
    }

    /** One LectureList entry for a meeting. */
    private Map<String, Object> lectureEntry(Meeting x, LocalDateTime now) {
        Lecture l = x.lec();
        Term t = x.term();
        Room r = campus.room(l);
        return m("lectureId", l.lectureId(), "term", t.yearTerm(), "domain", t.domain(), "domainCd", t.domainCd(), "subjectNum", l.subjectNum(),
                "classes", l.classes(), "pracClass", l.pracClass(), "campusNm", r.campusNm(), "lectureNm", l.lectureNm(), "roomNm", r.roomNm(),
                "buildingNm", r.buildingNm(), "currentPeriod", x.week(), "currentPeriodStart", t.monday(x.week()).format(DAY),
                "totalPeriod", t.weeks(), "startDate", x.day(), "lectureProcStatus", procStatus(x, now), "makeupYN", "N",
                "classSort", l.classSort(), "cancelSeq", "0", "profList", profs(l, false), "periodList", x.periods(),
                "attendStartTime", l.attendStartTime(), "lateStartTime", l.lateStartTime(), "absenceStartTime", l.absenceStartTime(),
                "classType", l.classType(), "classTypeNm", l.classTypeNm());
    }

    // ---------------------------------------------------------------- helpers

    private LocalDateTime now() { return LocalDateTime.ofInstant(clock.instant(), SEOUL); }

    private static boolean isStudent(String role) { return !"1".equals(role) && !"3".equals(role); }

    /** The caller: header.loginId, else the first of the body's keys that is set. */
    private User caller(JsonObject h, JsonObject b, String... bodyKeys) {
        String id = str(h, "loginId");
        for (String k : bodyKeys) if (id.isEmpty()) id = str(b, k);
        User u = campus.user(id);
        if (u == null) throw new Fail("100001", "사용자 정보를 찾을 수 없습니다. 다시 로그인해 주세요.");
        return u;
    }

    /** header.authType when the user holds that role, else the user's first role. */
    private static String role(User u, JsonObject h) {
        String r = str(h, "authType");
        return u.roles().contains(r) ? r : u.roles().get(0);
    }

    private Lecture lecture(JsonObject b) {
        Lecture l = campus.lecture(str(b, "lectureId"));
        if (l == null) throw new Fail("200001", "수업 정보가 없습니다.");
        return l;
    }

    private static void mustTeach(User u, Lecture l) {
        if (!l.profIds().contains(u.id()) && !u.roles().contains("3")) throw new Fail("100003", "해당 수업에 대한 권한이 없습니다.");
    }

    private String push(User u) { return u == null ? null : pushYN.getOrDefault(u.id(), u.pushYN() == null ? "Y" : u.pushYN()); }

    private Object setPush(JsonObject h, JsonObject b) {
        User u = caller(h, b);
        String v = str(b, "setPushYN").toUpperCase();
        if (!v.equals("Y") && !v.equals("N")) throw new Fail("900001", "설정 값이 올바르지 않습니다.");
        pushYN.put(u.id(), v);
        return m("pushYN", v);
    }

    private static LocalDate day(String s, LocalDate otherwise) {
        try { return LocalDate.parse(s.substring(0, 8), DAY); } catch (RuntimeException e) { return otherwise; }
    }

    private static String key(Meeting x, String sid) { return x.key() + "|" + sid; }

    private static String bkey(String major, String minor) { return Campus.num(major) + "/" + Campus.num(minor); }

    private static Page page(List<?> all, String pageNum, int size) {
        int p = Math.max(0, Campus.num(pageNum)), from = (int) Math.min(all.size(), (long) p * size), to = Math.min(all.size(), from + size);
        return new Page(all.subList(from, to), to < all.size() ? String.valueOf(p + 1) : "E");
    }

    /** An ordered map of the pairs; numbers become strings, as every field of the protocol is a string. */
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] instanceof Number ? String.valueOf(kv[i + 1]) : kv[i + 1]);
        return map;
    }

    private static JsonObject json(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static List<JsonObject> objects(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o.get(k) != null && o.get(k).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(k)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static Map<String, String> ble(JsonObject o) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : BLE_FIELDS) out.put(f, str(o, f));
        return out;
    }

    private static List<Map<String, String>> bles(JsonObject b) {
        return new ArrayList<>(objects(b, "bleList").stream().map(AttendanceServer::ble).toList());
    }
}
