/*
 * Wraps android.util.Log and logs only while the static enabled flag is true, which it is not by
 * default; otherwise each method returns 0 instead of the Log call's result.
 */
package kr.ac.daldator.attendance;

import android.util.Log;

public class SLog {
    public static boolean enabled = false;

    public static int verbose(String tag, String msg) {
        return !enabled ? 0 : Log.v(tag, msg);
    }

    public static int info(String tag, String msg) {
        return !enabled ? 0 : Log.i(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return !enabled ? 0 : Log.d(tag, msg);
    }

    public static int error(String tag, String msg) {
        return !enabled ? 0 : Log.e(tag, msg);
    }

    public static int errorWithException(String tag, String msg, Throwable tr) {
        return !enabled ? 0 : Log.e(tag, msg, tr);
    }
}
