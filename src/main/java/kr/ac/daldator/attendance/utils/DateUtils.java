/*
 * Turns the server's digit-string timestamps (yyyyMMddHHmmss, yyyyMMdd or HHmm) into display
 * strings and epoch milliseconds. Each method cuts fixed positions with substring, loads them into
 * a Calendar in the device's default time zone, then formats the result or reads its milliseconds.
 * Input that is too short returns an empty string, null or 0 depending on the method, while
 * non-digit characters in those positions throw NumberFormatException. The weekday formatters read
 * CommonUtils.getLanguage and use English day names only when it is "en".
 */
package kr.ac.daldator.attendance.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.ac.daldator.attendance.R;

public class DateUtils {

    /**
     * Upper limit used by clampedDiffMillis; it is public and mutable, so a change affects every
     * later call.
     */
    public static long toleranceMillis = 600000L; // 10 minutes

    /**
     * <pre>
     * yyyyMMddHHmmss 형태의 시간에서 시각을 HH:mm:ss 형태로 변경.
     * </pre>
     *
     * @param timestamp yyyyMMddHHmmss 형태의 시간.
     * @return 입력 값이 올바르지 않으면 빈 문자열, 아니면 HH:mm:ss 형태의 시간.
     */
    public static String formatTime(String timestamp) {
        // Only characters 8 to 13 are used, and the date part only has to be present. A value
        // ending in 093015 gives "09:30:15". Calendar is lenient, so an out-of-range hour such as
        // 25 rolls over instead of failing.
        if (timestamp == null || timestamp.length() < 14) {
            return "";
        }
        String strHour = timestamp.substring(8, 10);
        String strMin = timestamp.substring(10, 12);
        String strSec = timestamp.substring(12, 14);

        Calendar mCal = Calendar.getInstance();
        int nHour = Integer.valueOf(strHour);
        int nMin = Integer.valueOf(strMin);
        int nSec = Integer.valueOf(strSec);

        mCal.set(Calendar.HOUR_OF_DAY, nHour);
        mCal.set(Calendar.MINUTE, nMin);
        mCal.set(Calendar.SECOND, nSec);

        Date date = mCal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(date);
    }

    public static String formatDateText(Context context, String timestamp) {
        if (timestamp == null || timestamp.length() < 14) {
            return null;
        }
        String strYear = timestamp.substring(0, 4);
        String strMonth = timestamp.substring(4, 6);
        String strDay = timestamp.substring(6, 8);
        String strHour = timestamp.substring(8, 10);
        String strMin = timestamp.substring(10, 12);
        String strSec = timestamp.substring(12, 14);

        Calendar mCal = Calendar.getInstance();
        // Calendar months start at zero, hence the minus one. The output pattern comes from a
        // string resource, so it can differ by app language.
        mCal.set(Integer.valueOf(strYear), Integer.valueOf(strMonth) - 1, Integer.valueOf(strDay), Integer.valueOf(strHour), Integer.valueOf(strMin), Integer.valueOf(strSec));
        Date date = mCal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.formatter_date_1));
        return dateFormat.format(date);
    }

    public static String formatShortDate(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");

        return formatDate(timestamp, dateFormat);
    }

    public static String formatDate(String timestamp, SimpleDateFormat dateFormat) {
        // Only the first eight characters are read; the Calendar keeps the current time of day,
        // which the date-only patterns here do not show.
        if (timestamp == null || timestamp.length() < 8) {
            return null;
        }
        String strYear = timestamp.substring(0, 4);
        String strMonth = timestamp.substring(4, 6);
        String strDay = timestamp.substring(6, 8);

        Calendar mCal = Calendar.getInstance();
        mCal.set(Integer.valueOf(strYear), Integer.valueOf(strMonth) - 1, Integer.valueOf(strDay));

        return dateFormat.format(mCal.getTime());
    }

    public static String formatDateWithWeekday(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd (E)");

        // Other languages use the default locale's day names; the pattern itself stays the same.
        if(CommonUtils.getLanguage().equals("en")) {
            dateFormat = new SimpleDateFormat("yy.MM.dd (E)", Locale.ENGLISH);
        }
        return formatDate(timestamp, dateFormat);
    }

    public static String formatWeekday(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("(E)");

        if(CommonUtils.getLanguage().equals("en")) {
            dateFormat = new SimpleDateFormat("(E)", Locale.ENGLISH);
        }
        return formatWithPattern(timestamp, dateFormat);
    }

    /**
     * Parses like formatDate, except that short or null input gives an empty string instead of
     * null.
     */
    public static String formatWithPattern(String timestamp, SimpleDateFormat dateFormat) {
        if (timestamp == null || timestamp.length() < 8) {
            return "";
        }
        String strYear = timestamp.substring(0, 4);
        String strMonth = timestamp.substring(4, 6);
        String strDay = timestamp.substring(6, 8);

        Calendar mCal = Calendar.getInstance();
        mCal.set(Integer.valueOf(strYear), Integer.valueOf(strMonth) - 1, Integer.valueOf(strDay));

        return dateFormat.format(mCal.getTime());
    }

    /**
     * Takes HHmm, so "0905" becomes "09:05"; the current date is kept and only the hour and minute
     * are replaced.
     */
    public static String formatTimeHm(String timestamp) {
        if (timestamp == null || timestamp.length() < 4) {
            return "";
        }
        String strHour = timestamp.substring(0, 2);
        String strMin = timestamp.substring(2, 4);

        Calendar mCal = Calendar.getInstance();
        int nHour = Integer.valueOf(strHour);
        int nMin = Integer.valueOf(strMin);

        mCal.set(Calendar.HOUR_OF_DAY, nHour);
        mCal.set(Calendar.MINUTE, nMin);

        Date date = mCal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    /**
     * yyyyMMddHHmmss 형태의 문자열을 밀리초로 반환.
     * @param timestamp
     * @return 잘못된 값이 들어오면 0, 아니면 Epoch time (ms)
     */
    public static long toMillis(String timestamp) {
        if (timestamp == null || timestamp.length() < 14) {
            return 0L;
        }
        String year = timestamp.substring(0, 4);
        String month = timestamp.substring(4, 6);
        String day = timestamp.substring(6, 8);
        String hour = timestamp.substring(8, 10);
        String min = timestamp.substring(10, 12);
        String sec = timestamp.substring(12, 14);

        Calendar mCal = Calendar.getInstance();
        mCal.set(Integer.valueOf(year), Integer.valueOf(month)-1, Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(min), Integer.valueOf(sec));
        // Calendar.getInstance keeps the current milliseconds, so clearing them makes equal
        // timestamps give equal values.
        mCal.set(Calendar.MILLISECOND, 0);
        return mCal.getTimeInMillis();
    }

    public static long dateToMillis(String timestamp) {
        if (timestamp == null || timestamp.length() < 8) {
            return 0L;
        }
        String year = timestamp.substring(0, 4);
        String month = timestamp.substring(4, 6);
        String day = timestamp.substring(6, 8);

        Calendar mCal = Calendar.getInstance();
        // Midnight at the start of that day in the default time zone.
        mCal.set(Integer.valueOf(year), Integer.valueOf(month)-1, Integer.valueOf(day), 0, 0, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        return mCal.getTimeInMillis();
    }

    public static long timeToMillis(String timestamp) {
        if (timestamp == null || timestamp.length() < 4) {
            return 0L;
        }
        String hour = timestamp.substring(0, 2);
        String min = timestamp.substring(2, 4);

        Calendar mCal = Calendar.getInstance();
        // The date is set to the same lenient year 0 on every call, so the result is only useful
        // for comparing or subtracting other timeToMillis values: "0930" minus "0900" gives
        // 1800000.
        mCal.set(0, 0, 0, Integer.valueOf(hour), Integer.valueOf(min), 0);
        mCal.set(Calendar.MILLISECOND, 0);
        return mCal.getTimeInMillis();
    }

    /**
     * 두 시간의 차이를 반환.
     * 음수이면 0, toleranceMillis 보다 크면 toleranceMillis 를 반환한다.
     */
    public static long clampedDiffMillis(String locateTime, String timestamp) {
        // Example: a locateTime five minutes after timestamp gives 300000, fifteen minutes after
        // is capped at 600000, and an earlier locateTime gives 0. A malformed argument counts as 0
        // ms in the subtraction.
        long diff = toMillis(locateTime) - toMillis(timestamp);
        if (diff < 0) {
            diff = 0L;
        } else if (diff > toleranceMillis) {
            diff = toleranceMillis;
        }
        return diff;
    }

    public static String formatTimestamp(final long locateTime) {
        // The reverse of toMillis for whole seconds, in the default time zone; CommonUtils uses it
        // to log the alarm time.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final String formattedTimestamp = sdf.format(new Date(locateTime));
        return formattedTimestamp;
    }
}
