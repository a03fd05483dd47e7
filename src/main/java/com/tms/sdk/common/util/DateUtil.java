/*
 * Date and time helpers that work on compact yyyyMMdd and HHmmss strings, plus a check of whether
 * a moment falls inside a do-not-disturb window. Each call creates its own SimpleDateFormat. The
 * Kst methods format the current time in the Asia/Seoul zone, while parsing and the other
 * formatters use the device's default zone.
 */
package com.tms.sdk.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * Counts whole days from fromStr to toStr, truncated by integer division and negative when
     * toStr is earlier. A parse failure returns 0.
     */
    public static long daysBetween(String fromStr, String toStr) {
        long diffDays = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            Date fromDate = sdf.parse(fromStr);
            Date toDate = sdf.parse(toStr);

            diffDays = (toDate.getTime() - fromDate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return diffDays;
    }

    /**
     * Parses both HHmmss times on day ymd and returns the signed difference in seconds, or 0 on a
     * parse failure. A leading "00" hour is rewritten to "24", which the lenient parser rolls into
     * the next day. So from "233000" to "001500" gives 2700 instead of a negative value.
     */
    public static long secondsBetween(String fromStr, String toStr, String ymd) {
        long diffSeconds = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            Date fromDate = sdf.parse(ymd + normalizeMidnightHour(fromStr, "00", "24"));
            Date toDate = sdf.parse(ymd + normalizeMidnightHour(toStr, "00", "24"));

            diffSeconds = toDate.getTime() - fromDate.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return diffSeconds / 1000;
    }

    public static String formatDateTime(long timeMills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return sdf.format(new Date(timeMills));
    }

    public static String currentAmPmTime() {
        SimpleDateFormat s = new SimpleDateFormat();
        s.applyPattern("a h:mm");
        Date d = new Date();
        long current = d.getTime();
        return s.format(current);
    }

    public static String currentDateTimeKst() {
        SimpleDateFormat s = new SimpleDateFormat();
        s.applyPattern("yyyyMMddHHmmss");
        s.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date d = new Date();
        long current = d.getTime();
        return s.format(current);
    }

    public static String currentDateKst() {
        SimpleDateFormat s = new SimpleDateFormat();
        s.applyPattern("yyyyMMdd");
        s.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date d = new Date();
        long current = d.getTime();
        return s.format(current);
    }

    public static String currentTimeKst() {
        SimpleDateFormat s = new SimpleDateFormat();
        s.applyPattern("HHmmss");
        s.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date d = new Date();
        long current = d.getTime();
        return normalizeMidnightHour(s.format(current), "24", "00");
    }

    /**
     * Replaces the first two characters with to only when time starts with from. A match anywhere
     * else leaves the string unchanged, for example "120000" with from "00".
     */
    private static String normalizeMidnightHour(String time, String from, String to) {
        int idx = time.indexOf(from);
        if (idx == -1) return time;
        if (idx == 0) {
            return to + time.substring(2);
        }
        return time;
    }

    public static String nextDay(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = date.getTime();

        time += 24 * 60 * 60 * 1000;

        Date nextDate = new Date(time);
        return sdf.format(nextDate);
    }

    /**
     * True only when comparedDate is a strictly later day, so equal days give false. A parse error
     * is rethrown as a plain Exception.
     */
    public static boolean isAfterDate(String baseDate, String comparedDate) throws Exception {
        SimpleDateFormat base = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat compared = new SimpleDateFormat("yyyyMMdd");

        boolean result = false;

        try {
            Date baseDt = base.parse(baseDate);
            Date comparedDt = compared.parse(comparedDate);
            result = comparedDt.after(baseDt);
        } catch (Exception e) {
            throw new Exception("error " + e);
        }

        if (result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the Date arguments passed in. An end before the start is moved a day later, which
     * makes an overnight window. A current time before the start is also moved a day later when
     * the window ends on a later calendar day. For example, start 22:00, end 07:00 and current
     * 01:00 on one day become end 07:00 and current 01:00 on the next day, so the result is true.
     * Both boundaries are exclusive.
     */
    public static boolean isInDoNotDisturb(Date doNotStartDate, Date doNotEndDate, Date currentTime) {
        if (doNotEndDate.before(doNotStartDate)) {
            doNotEndDate.setDate((doNotEndDate.getDate() + 1));
        }

        if (currentTime.before(doNotStartDate) && (new SimpleDateFormat("yyyyMMdd").format(doNotEndDate).compareTo(new SimpleDateFormat("yyyyMMdd").format(doNotStartDate)) > 0)) {
            currentTime.setDate((currentTime.getDate() + 1));
        }

        boolean isSkipNoti = currentTime.after(doNotStartDate) && currentTime.before(doNotEndDate);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        Logger.info("DoNotDisturbTime -> " + isSkipNoti + " / " + sdf.format(doNotStartDate) + " ~ " + sdf.format(doNotEndDate) + " currentTime " + sdf.format(currentTime));
        return isSkipNoti;
    }
}
