/*
 * Turns 'yyyyT' year-term codes into display text from string resources and the current language,
 * and on auto-launch decides whether the stored timetable is kept or cleared before starting the
 * BLE wakeup service.
 */
package kr.ac.daldator.attendance.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.AppPreferences;
import kr.ac.daldator.attendance.protocol.vo.response.ResTimeTable;
import kr.ac.daldator.attendance.service.BLEWakeupService;

public class SemesterUtils {

    /**
     * 'yyyyT' 형식을 연도 + 구분자 + 학기명 형식으로 변경.
     *
     * @param str 'yyyyT' 형식
     * @return 연도 + 구분자 + 학기명 형식
     */
    public static String formatYearTerm(Context context, String str) {
        if (context == null) {
            return null;
        }
        // Null or fewer than five characters gives an empty string, while a null context above
        // gives null.
        if (str == null || (str.length() < 5)) {
            return "";
        }

        // Only the first five characters are read: "20141" gives year "2014" and term code "1".
        String year = str.substring(0, 4);
        String term = getTermName(context, str.substring(4, 5));

        return new StringBuffer().append(year).append(context.getString(R.string.slash)).append(term).toString();
    }

    /**
     * 숫자로 된 학기 명을 X학기 로 변환.
     *
     * @param num "1" => "1학기"
     */
    public static String getTermName(Context context, String num) {
        if (context == null) {
            return null;
        }
        String term;
        if (num.length() > 4) {
            // 예: 20143X => 3
            num = num.substring(4, 5);
        }

        // Summer and winter names apply in every language; only the other codes depend on it.
        if (TextUtils.equals(num, context.getString(R.string.three))) {
            term = context.getString(R.string.summer);
        } else if (TextUtils.equals(num, context.getString(R.string.four))) {
            term = context.getString(R.string.winter);
        } else {
            // In English, codes one and two map to spring and fall and any other code is shown as
            // is; otherwise term_suffix is appended to the code.
            if (CommonUtils.getLanguage().equals("en")) {
                if (TextUtils.equals(num, context.getString(R.string.one))) {
                    term = context.getString(R.string.spring);
                } else if (TextUtils.equals(num, context.getString(R.string.two))) {
                    term = context.getString(R.string.fall);
                } else {
                    term = num;
                }
            } else {
                term = num + context.getString(R.string.term_suffix);
            }
        }

        return term;
    }

    public static void setAutoLaunch(Context context, String sysTime, String id) {
        SLog.info("MainActivity", ">> setAutoLaunch sysTime : " + sysTime + ", id : " + id);
        if (context == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (CommonUtils.isAutoTimeEnabled(context)) {

                boolean discardTimeTable = false;
                ResTimeTable timeTable = AppPreferences.getTimeTable(context);
                SLog.info("MainActivity", "++ timeTable : " + timeTable);
                String beforeId = AppPreferences.getTimeTableId(context);
                if (timeTable != null) {
                    // Dividing by 7,200,000 ms counts whole 2-hour buckets, so both times are
                    // compared only at that granularity.
                    long nextDay = DateUtils.dateToMillis(timeTable.nextDayStart) / (1000 * 60 * 60 * 2); //2시간 단위
                    long sysDay = DateUtils.dateToMillis(sysTime) / (1000 * 60 * 60 * 2); //2시간 단위
                    // Expires when nextDayStart is not in a later bucket than sysTime (30 minutes
                    // ahead in the same bucket gives 0) or when the stored id differs from id.
                    if ((nextDay - sysDay) <= 0 || !TextUtils.equals(beforeId, id)) {
                        discardTimeTable = true;
                        SLog.info("test", "++ (nextDay - sysDay) : " + (nextDay - sysDay));
                    }
                }
                if (discardTimeTable) {
                    AppPreferences.setTimeTable(context, null, null);
                    SLog.debug("MainActivity", "timeTable expire");
                }

                // Starts whether or not a timetable was stored or discarded.
                Intent serviceIntent = new Intent(context, BLEWakeupService.class);
                context.startService(serviceIntent);

            } else {
                // With automatic time off, auto-launch is turned off, the timetable is cleared and
                // no service is started.
                AppPreferences.setAutoLaunch(context, false);
                AppPreferences.setTimeTable(context, null, null);
            }
        }
    }
}
