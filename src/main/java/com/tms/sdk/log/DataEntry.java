/*
 * Key/value pair for TBL_DATA. The no-argument form starts both fields empty, while the cursor
 * form reads KEY and VALUE from the current row.
 */
package com.tms.sdk.log;

import android.database.Cursor;

public class DataEntry {
    public String key;
    public String value;

    public DataEntry() {
        key = "";
        value = "";
    }

    public DataEntry(Cursor cursor) {
        this.key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        this.value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
    }
}
