/*
 * Holds one TBL_LOGS row: date, time, type flag, the API fields used by type "A" and the text used
 * by type "P". Every field starts as an empty string.
 */
package com.tms.sdk.log;

import android.database.Cursor;

public class LogEntry {
    public String date;
    public String time;
    public String logType;

    public String api;
    public String param;
    public String result;

    public String privateLog;

    public LogEntry() {
        date = "";
        time = "";
        logType = "";

        api = "";
        param = "";
        result = "";

        privateLog = "";
    }

    public LogEntry(Cursor cursor) {
        this();
        String rowId = cursor.getString(cursor.getColumnIndexOrThrow("_ID"));
        logType = cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG"));

        // Because this() has already set every field to "", date and time are read only for types
        // "A" and "P". Any other flag leaves them empty, so flag "X" yields only logType.
        if ("A".equals(logType)) {
            date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
            time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));

            api = cursor.getString(cursor.getColumnIndexOrThrow("API"));
            param = cursor.getString(cursor.getColumnIndexOrThrow("PARAM"));
            result = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"));
        } else if ("P".equals(logType)) {
            date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
            time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));

            privateLog = cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG"));
        }
    }
}
