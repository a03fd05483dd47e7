/*
 * Stores string key-value settings in the message database rather than in Android preferences,
 * through MessageDatabase's data-entry calls. getValue reads the first row for a key. setValue
 * updates that row when the value differs, or inserts one when none exists.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.database.Cursor;

import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.log.DataEntry;

public class PreferenceUtil {

    /**
     * message db에 저장되어 있는 value를 반환한다.<br>
     *
     * @param key     DB에 저장된 key값
     * @return key 에 대응하는 value에서 문제가 발생하는 경우, ""이 리턴될 수 있으므로 sdk 내에서 사용하는 데이터의 공백 체크를 주의한다.
     */
    public static String getValue(Context context, String key) {
        String value = "";
        if (context == null) {
            Logger.error("[DataKeyUtil] context cannot be null");
            return value;
        }

        if (key == null) {
            Logger.error("[DataKeyUtil] key cannot be null");
            return value;
        }

        MessageDatabase db = MessageDatabase.getInstance(context);
        Cursor cursor = db.selectDataByKey(key);

        // Any failure while reading the row, including a null cursor, yields "", so callers cannot
        // tell a missing key from an empty value.
        try {
            cursor.moveToFirst();
            DataEntry entry = new DataEntry(cursor);
            value = entry.value;
        } catch (Exception e) {
            value = "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return value;
    }

    public static void setValue(Context context, String key, String value) {
        if (context == null) {
            Logger.error("[DataKeyUtil] context cannot be null");
            return;
        }

        if (key == null) {
            Logger.error("[DataKeyUtil] key cannot be null");
            return;
        }

        // Null values are refused, so clearing a setting means storing "".
        if (value == null) {
            Logger.error("[DataKeyUtil] value cannot be null");
            return;
        }

        MessageDatabase db = MessageDatabase.getInstance(context);
        int existCount = db.countDataByKey(key);

        // Counting first decides between update and insert, so this method inserts a row for a key
        // only when none exists yet.
        if (existCount > 0) {
            Cursor cursor = db.selectDataByKey(key);
            cursor.moveToFirst();
            DataEntry entry = new DataEntry(cursor);

            // Skipping the update when the value is unchanged avoids a needless database write.
            if (!value.equals(entry.value)) {
                db.updateDataValue(key, value);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        else {

            DataEntry entry = new DataEntry();
            entry.key = key;
            entry.value = value;

            db.insertDataEntry(entry);
        }
    }
}
