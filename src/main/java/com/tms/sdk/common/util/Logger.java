/*
 * A static logger that prefixes each message with the calling file (or class) and line. It hands
 * the message, with an Asia/Seoul timestamp, to an optional listener, and writes it to Logcat
 * under the current tag only when debugging is enabled. The four public entry points share
 * writeLog and differ only in Logcat priority.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class Logger {

    private static LogListener listener;

    private static String tag = "TMS";
    private static Boolean debugEnabled = false;

    static {
        new ThreadLocal<Object>() {
        };
    }

    public static final void debug(String message) {
        // Depth 4 is tuned to this call chain, so adding a wrapper method between the caller and
        // these entry points would report the wrong frame.
        writeLog(0, getCallerLocation(4) + "> " + message);
    }

    public static final void error(String message) {
        writeLog(3, getCallerLocation(4) + "> " + message);
    }

    private static final String getCallerClassName(int depth) {
        try {
            // Keeps only the part after the last dot, so "com.tms.sdk.Foo" gives "Foo". Any
            // failure, such as a stack that is too short, yields "".
            String className = Thread.currentThread().getStackTrace()[depth].getClassName();
            if (TextUtils.isEmpty(className)) {
                return "";
            }
            String[] parts = className.split(Pattern.quote("."));
            return parts[parts.length - 1];
        } catch (Throwable e) {
            return "";
        }
    }

    // Builds "File:line" (or "Class:line") of the caller at the given stack depth
    private static final String getCallerLocation(int depth) {
        // Each helper reads the stack itself, one frame deeper than this method, which is why one
        // is added.
        int callerDepth = depth + 1;
        StringBuilder builder = new StringBuilder();
        String name = getCallerFileName(callerDepth);
        if (TextUtils.isEmpty(name)) {
            name = getCallerClassName(callerDepth);
        }
        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
            builder.append(":");
        }
        return builder.append(getCallerLineNumber(callerDepth)).toString();
    }

    private static final String getCallerFileName(int depth) {
        try {
            return Thread.currentThread().getStackTrace()[depth].getFileName();
        } catch (Throwable e) {
            // The placeholders FFF and LLL mark a failed stack read without breaking the log call.
            return "FFF";
        }
    }

    private static final String getCallerLineNumber(int depth) {
        try {
            return String.valueOf(Thread.currentThread().getStackTrace()[depth].getLineNumber());
        } catch (Throwable e) {
            return "LLL";
        }
    }

    public static final void info(String message) {
        writeLog(1, getCallerLocation(4) + "> " + message);
    }

    // level: 0 debug, 1 info, 2 warn, 3 error
    private static void writeLog(int level, String message) {
        // Reading the field once means a concurrent setLogListener(null) cannot turn the null
        // check and the call into a NullPointerException. The listener gets every message, even
        // when debugging is off.
        LogListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onLog("[" + DateUtil.currentDateTimeKst() + "] " + message);
        }
        if (!debugEnabled) {
            return;
        }
        if (level == 0) {
            Log.d(tag, message);
        }
        if (level == 1) {
            Log.i(tag, message);
        }
        if (level == 2) {
            Log.w(tag, message);
        }
        if (level == 3) {
            Log.e(tag, message);
        }
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        PreferenceUtil.setValue(context, "debug_flag", enabled ? "Y" : "N");
        debugEnabled = enabled;
    }

    public static void setLogListener(LogListener logListener) {
        listener = logListener;
    }

    public static void setTag(Context context, String newTag) {
        PreferenceUtil.setValue(context, "debug_tag", newTag);
        tag = newTag;
    }

    public static final void warn(String message) {
        writeLog(2, getCallerLocation(4) + "> " + message);
    }

    public interface LogListener {
        void onLog(String message);
    }
}
