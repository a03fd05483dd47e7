/*
 * Single SQLite store for the SDK. It creates four tables: message groups, messages, logs and
 * key/value data. It wraps BaseDatabase's insert, update, delete and rawQuery calls in helpers for
 * each table. Callers get the one shared instance through getInstance and write rows from
 * DataEntry, LogEntry and MessageItem objects or from raw ContentValues. TBL_DATA and TBL_LOGS are
 * read back as cursors that DataEntry and LogEntry can turn into objects. Query helpers build SQL
 * with DatabaseUtils.sqlEscapeString, while the update and delete helpers bind their values as
 * selection arguments.
 */
package com.tms.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tms.sdk.common.util.Logger;
import com.tms.sdk.log.DataEntry;
import com.tms.sdk.log.LogEntry;
import com.tms.sdk.log.MessageItem;
import com.tms.sdk.storage.sqlite.BaseDatabase;

public class MessageDatabase extends BaseDatabase {

    private static MessageDatabase instance = null;

    private MessageDatabase(Context context) {
        super(context);
        // Sets the file name and schema version in BaseDatabase's static fields; these assignments
        // run only after super(context) has returned.
        BaseDatabase.dbName = "tms_1.0.db";
        BaseDatabase.dbVersion = 1;
    }

    /**
     * Creates the instance on the first call only. Later calls return that instance and ignore
     * their context argument, so the first caller's context is the one passed to BaseDatabase.
     */
    public static MessageDatabase getInstance(Context context) {
        if (instance == null) instance = new MessageDatabase(context);
        return instance;
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        Logger.info("onDBCreate");
        // NEW_MSG_CNT defaults to 0 for inserts that omit it. No column in these tables has a
        // uniqueness rule beyond the autoincrement ids.
        String SQL = "CREATE TABLE TBL_MSG_GRP( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "USER_MSG_ID INTEGER, " +
                "MSG_GRP_NM TEXT, " +
                "MSG_TEXT TEXT, " +
                "MSG_GRP_CD TEXT, " +
                "MSG_ID INTEGER, " +
                "MSG_TYPE TEXT, " +
                "NEW_MSG_CNT INTEGER DEFAULT 0, " +
                "REG_DATE TEXT " +
                ");";
        db.execSQL(SQL);
        SQL = "CREATE TABLE TBL_MSG( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "USER_MSG_ID INTEGER, " +
                "MSG_GRP_NM TEXT, " +
                "APP_LINK TEXT, " +
                "ICON_NAME TEXT, " +
                "MSG_ID INTEGER, " +
                "PUSH_TITLE TEXT, " +
                "PUSH_MSG TEXT, " +
                "PUSH_IMG TEXT, " +
                "MSG_TEXT TEXT, " +
                "MAP1 TEXT, " +
                "MAP2 TEXT, " +
                "MAP3 TEXT, " +
                "MSG_TYPE TEXT, " +
                "READ_YN TEXT, " +
                "DEL_YN TEXT, " +
                "EXPIRE_DATE TEXT, " +
                "REG_DATE TEXT, " +
                "MSG_GRP_CD TEXT " +
                ");";
        db.execSQL(SQL);
        SQL = "CREATE TABLE TBL_LOGS(" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_DATE TEXT, " +
                "_TIME TEXT, " +
                "LOG_TYPE_FLAG TEXT, " +
                "API TEXT, " +
                "PARAM TEXT, " +
                "RESULT TEXT, " +
                "PRIVATELOG TEXT " +
                ");";
        db.execSQL(SQL);
        // TBL_DATA has no primary key or UNIQUE constraint, so inserting the same KEY twice stores
        // two rows. After that, updateDataValue changes both rows and countDataByKey reports 2.
        SQL = "CREATE TABLE TBL_DATA( " +
                "KEY TEXT, " +
                "VALUE TEXT " +
                ");";
        db.execSQL(SQL);
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the version change; no table is altered here.
        Logger.info("onUpgrade:Upgrading database from version " + oldVersion + " to "
                + newVersion);
    }

    @Override
    protected void onError(Exception ex) {
        Logger.error("printError:" + ex.getMessage());
        ex.printStackTrace();
    }

    /**
     * Clears message groups, messages and logs but not TBL_DATA, so key/value entries remain.
     */
    public void deleteAll() {
        delete("TBL_MSG_GRP", null, null);
        delete("TBL_MSG", null, null);
        delete("TBL_LOGS", null, null);
    }

    /**
     * Removes the logs whose _DATE text equals date exactly; the value is bound as a selection
     * argument.
     */
    public long deleteLogsByDate(String date) {
        return delete("TBL_LOGS", "_DATE=?", new String[]{date});
    }

    public long insertData(ContentValues values) {
        return insert("TBL_DATA", null, values);
    }

    /**
     * Inserts without checking for an existing KEY; countDataByKey can test for one first, and
     * updateDataValue changes a stored value.
     */
    public long insertDataEntry(DataEntry entry) {
        ContentValues values = new ContentValues();
        values.put("KEY", entry.key);
        values.put("VALUE", entry.value);
        return insertData(values);
    }

    public long insertLog(LogEntry logEntry) {
        ContentValues values = new ContentValues();
        values.put("_DATE", logEntry.date);
        values.put("_TIME", logEntry.time);
        values.put("LOG_TYPE_FLAG", logEntry.logType);

        // Only types "A" and "P" fill their extra columns. For example, type "A" stores API, PARAM
        // and RESULT and leaves PRIVATELOG NULL, while any other type stores just date, time and
        // type.
        if ("A".equals(logEntry.logType)) {
            values.put("API", logEntry.api);
            values.put("PARAM", logEntry.param);
            values.put("RESULT", logEntry.result);
        } else if ("P".equals(logEntry.logType)) {
            values.put("PRIVATELOG", logEntry.privateLog);
        }

        return insert("TBL_LOGS", null, values);
    }

    public long insertMessageRow(ContentValues values) {
        return insert("TBL_MSG", null, values);
    }

    public long insertMessage(MessageItem message) {
        // rowId is not written because SQLite assigns _id. MSG_ID and USER_MSG_ID are INTEGER
        // columns, so SQLite type affinity stores numeric text such as "42" as the integer 42.
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", message.userMsgId);
        values.put("MSG_GRP_NM", message.msgGrpNm);
        values.put("APP_LINK", message.appLink);
        values.put("ICON_NAME", message.iconName);
        values.put("MSG_ID", message.msgId);
        values.put("PUSH_TITLE", message.pushTitle);
        values.put("PUSH_MSG", message.pushMsg);
        values.put("PUSH_IMG", message.pushImg);
        values.put("MSG_TEXT", message.msgText);
        values.put("MAP1", message.map1);
        values.put("MAP2", message.map2);
        values.put("MAP3", message.map3);
        values.put("MSG_TYPE", message.msgType);
        values.put("DEL_YN", message.delYn);
        values.put("READ_YN", message.readYn);
        values.put("EXPIRE_DATE", message.expireDate);
        values.put("REG_DATE", message.regDate);
        values.put("MSG_GRP_CD", message.msgGrpCd);
        return insertMessageRow(values);
    }

    public boolean existsHiddenMessage(String msd_id) {
        int count = 0;
        Cursor cursor = null;
        // sqlEscapeString quotes the id and doubles any inner quotes, so 7 becomes '7' and a'b
        // becomes 'a''b'. Only rows with group code '999999' are counted.
        String SQL = "SELECT *"
                + " FROM TBL_MSG"
                + " WHERE MSG_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(msd_id))
                + " AND MSG_GRP_CD='999999'";
        cursor = rawQuery(SQL, null);
        // A null cursor from rawQuery is reported as false.
        if (cursor == null) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }

        // Any matching row makes the answer true, and an exception while counting gives false. The
        // finally block closes the cursor on every path.
        try {
            count = cursor.getCount();
            if (count >= 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the open cursor as is, and the caller must close it. String.valueOf turns a null key
     * into the text null, which matches only a row whose KEY is that text.
     */
    public Cursor selectDataByKey(String key) {
        String SQL = "SELECT *"
                + " FROM TBL_DATA"
                + " WHERE KEY=" + DatabaseUtils.sqlEscapeString(String.valueOf(key));
        return rawQuery(SQL, null);
    }

    public int countDataByKey(String key) {
        int count = 0;
        Cursor cursor = null;
        // COUNT yields one row, so moveToFirst succeeds on a normal query. If rawQuery returns
        // null, moveToFirst throws inside the try and the catch gives 0.
        String SQL = "SELECT COUNT(0) FROM TBL_DATA WHERE KEY=" + DatabaseUtils.sqlEscapeString(String.valueOf(key));
        cursor = rawQuery(SQL, null);

        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            count = 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Rows come back in _ID order, which follows insertion order because _ID autoincrements. The
     * caller closes the returned cursor.
     */
    public Cursor selectLogs(String logTypeFlag, String date) {
        String SQL = "SELECT *"
                + " FROM TBL_LOGS"
                + " WHERE LOG_TYPE_FLAG=" + DatabaseUtils.sqlEscapeString(String.valueOf(logTypeFlag))
                + " AND _DATE=" + DatabaseUtils.sqlEscapeString(String.valueOf(date))
                + " ORDER BY _ID ASC ";
        return rawQuery(SQL, null);
    }

    /**
     * Changes VALUE on every row with that KEY, and inserts nothing when the key is absent.
     */
    public long updateDataValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        return update("TBL_DATA", values, "KEY=?", new String[]{key});
    }

    /**
     * Sets READ_YN to "Y" on every TBL_MSG row with this MSG_ID, including duplicates.
     */
    public long markMessageRead(String msg_id) {
        ContentValues values = new ContentValues();
        values.put("READ_YN", "Y");
        return update("TBL_MSG", values, "MSG_ID=?", new String[]{msg_id});
    }
}
