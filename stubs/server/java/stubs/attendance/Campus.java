/*
 * Reads one UTF-8 JSON file into nested records once, in the constructor, and answers every query
 * by scanning those lists, giving the first match or null. A lecture's meetings come from walking
 * each date of its term, from the Monday of the start week through weeks × 7 days, and matching
 * each weekday prefix to a DayOfWeek. Period numbers are resolved to times, throwing if one is
 * unknown, and the meetings are sorted by start. Certification, late and absence times are minute
 * offsets from the first period's start. Role "1" sees the lectures taught, "3" sees all, and any
 * other role sees those enrolled in. A beacon maps to a room only when its UUID equals the data's
 * and its major and minor parse to the room's integers.
 */
package stubs.attendance;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The stand-in server's data file (users, terms, periods, rooms, lectures, enrolments, notices, messages) and the
 * schedule computed from it: each lecture's meetings and their certification windows. Part of stubs/, not of the app.
 */
final class Campus {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HHmm");

    record User(String id, String password, String name, List<String> roles, String dept, String phone, String pushYN) {}
    record Term(String yearTerm, String domain, String domainCd, String start, int weeks) {
        LocalDate first() { return LocalDate.parse(start, DAY).with(DayOfWeek.MONDAY); }
        LocalDate last() { return first().plusWeeks(weeks).minusDays(1); }
        boolean contains(LocalDate d) { return !d.isBefore(first()) && !d.isAfter(last()); }
        /** The week of d in this term, held within 1..weeks. */
        int week(LocalDate d) { return (int) Math.max(1, Math.min(weeks, ChronoUnit.WEEKS.between(first(), d) + 1)); }
        LocalDate monday(int week) { return first().plusWeeks(week - 1L); }
    }
    record Period(String period, String startTime, String endTime) {}
    record Room(String roomId, String roomNm, String buildingNm, String campusNm, String major, String minor, String ip,
                String installDate, String workStart, String workEnd) {}
    record Day(String weekday, List<String> periods) {}
    record Lecture(String lectureId, String yearTerm, String subjectNum, String classes, String pracClass, String lectureNm,
                   List<String> profIds, String roomId, String classSort, String classType, String classTypeNm,
                   int attendStartTime, int lateStartTime, int absenceStartTime, List<Day> days, List<String> cancelled,
                   List<Map<String, String>> attendBaseList, List<Map<String, String>> asistanceList) {}
    record Enrolment(String lectureId, String studentId, String attendTargetYn, String bigo) {
        boolean target() { return !"N".equalsIgnoreCase(attendTargetYn); }
    }
    record Notice(String noticeId, String noticeTitle, String noticeDate) {}
    record Msg(String msgId, String msgType, String msgDate, String msgTitle, String lectureId, List<String> to, String msgContent) {}
    record Data(JsonObject app, Map<String, String> labels, String beaconUuid, List<String> authNums, List<User> users,
                List<Term> terms, List<Period> periods, List<Room> rooms, List<Lecture> lectures, List<Enrolment> enrolments,
                List<Notice> notices, List<Msg> messages) {}

    /** One class meeting: a lecture on a date, with its periods. */
    record Meeting(Lecture lec, Term term, LocalDate date, List<Period> periods) {
        LocalDateTime start() { return date.atTime(LocalTime.parse(periods.get(0).startTime(), HM)); }
        LocalDateTime end() { return date.atTime(LocalTime.parse(periods.get(periods.size() - 1).endTime(), HM)); }
        /** Certification opens attendStartTime minutes before the start. */
        LocalDateTime opens() { return start().minusMinutes(lec.attendStartTime()); }
        LocalDateTime lateFrom() { return start().plusMinutes(lec.lateStartTime()); }
        LocalDateTime absentFrom() { return start().plusMinutes(lec.absenceStartTime()); }
        int week() { return term.week(date); }
        String day() { return date.format(DAY); }
        boolean cancelled() { return lec.cancelled() != null && lec.cancelled().contains(day()); }
        String key() { return lec.lectureId() + "|" + day(); }
    }

    final Data data;

    Campus(Path file) throws IOException {
        data = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
    }

    String label(String key) { return data.labels().getOrDefault(key, key); }

    User user(String id) {
        return id == null ? null : data.users().stream().filter(u -> u.id().equalsIgnoreCase(id.trim())).findFirst().orElse(null);
    }

    Lecture lecture(String id) {
        return data.lectures().stream().filter(l -> l.lectureId().equals(id)).findFirst().orElse(null);
    }

    Term term(String yearTerm) {
        return data.terms().stream().filter(t -> t.yearTerm().equals(yearTerm)).findFirst().orElse(null);
    }

    Room room(Lecture lec) {
        return data.rooms().stream().filter(r -> r.roomId().equals(lec.roomId())).findFirst().orElse(null);
    }

    /** The term holding d, else the latest one begun before it, else the first. */
    Term termOn(LocalDate d) {
        Term best = null;
        for (Term t : data.terms()) {
            if (t.contains(d)) return t;
            if (!t.first().isAfter(d) && (best == null || t.first().isAfter(best.first()))) best = t;
        }
        return best != null ? best : data.terms().isEmpty() ? null : data.terms().get(0);
    }

    List<Enrolment> roster(Lecture lec) {
        return data.enrolments().stream().filter(e -> e.lectureId().equals(lec.lectureId()))
                .sorted(Comparator.comparing(Enrolment::studentId)).toList();
    }

    Enrolment enrolment(Lecture lec, String studentId) {
        return roster(lec).stream().filter(e -> e.studentId().equalsIgnoreCase(studentId)).findFirst().orElse(null);
    }

    /** The lectures a role sees: a professor those taught, a manager all, a student (or chapel) those enrolled in. */
    List<Lecture> lecturesOf(User u, String role) {
        return data.lectures().stream().filter(l -> switch (role) {
            case "1" -> l.profIds().contains(u.id());
            case "3" -> true;
            default -> enrolment(l, u.id()) != null;
        }).sorted(Comparator.comparing(Lecture::lectureId)).toList();
    }

    boolean takesPart(User u, Lecture l) { return l.profIds().contains(u.id()) || enrolment(l, u.id()) != null; }

    String profNames(Lecture l) {
        List<String> names = new ArrayList<>();
        for (String id : l.profIds()) names.add(user(id) != null ? user(id).name() : id);
        return String.join(", ", names);
    }

    List<Period> periods(List<String> numbers) {
        return numbers.stream().map(n -> data.periods().stream().filter(p -> p.period().equals(n)).findFirst().orElseThrow()).toList();
    }

    /** Every meeting of the lecture in its term, in time order. */
    List<Meeting> meetings(Lecture lec) {
        Term t = term(lec.yearTerm());
        List<Meeting> out = new ArrayList<>();
        if (t == null) return out;
        for (LocalDate d = t.first(); !d.isAfter(t.last()); d = d.plusDays(1))
            for (Day day : lec.days())
                if (d.getDayOfWeek() == DayOfWeek.valueOf(dayName(day.weekday())))
                    out.add(new Meeting(lec, t, d, periods(day.periods())));
        out.sort(Comparator.comparing(Meeting::start));
        return out;
    }

    Meeting meeting(Lecture lec, LocalDate d) {
        return meetings(lec).stream().filter(m -> m.date().equals(d)).findFirst().orElse(null);
    }

    List<Meeting> meetingsOn(List<Lecture> lectures, LocalDate d) {
        List<Meeting> out = new ArrayList<>();
        for (Lecture l : lectures) {
            Meeting m = meeting(l, d);
            if (m != null) out.add(m);
        }
        out.sort(Comparator.comparing(Meeting::start));
        return out;
    }

    /** Is one of the beacons the room's (the data's UUID, decimal major/minor)? */
    boolean inRoom(List<Map<String, String>> bles, Room room) {
        return room != null && bles.stream().anyMatch(b -> Objects.equals(roomOf(b), room));
    }

    Room roomOf(Map<String, String> ble) {
        if (ble == null || !data.beaconUuid().equalsIgnoreCase(String.valueOf(ble.get("bleUuid")).trim())) return null;
        return data.rooms().stream().filter(r -> num(r.major()) == num(ble.get("bleMajor")) && num(r.minor()) == num(ble.get("bleMinor")))
                .findFirst().orElse(null);
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return Integer.MIN_VALUE; }
    }

    static String dayName(String weekday) {
        for (DayOfWeek d : DayOfWeek.values()) if (d.name().startsWith(weekday.toUpperCase())) return d.name();
        throw new IllegalArgumentException("weekday " + weekday);
    }

    static String korean(DayOfWeek d) { return "월화수목금토일".substring(d.ordinal(), d.ordinal() + 1); }
}
