/*
 * Carries the KeepFileDateTime table across a database version change. beforeUpgradeVersion reads
 * each row's known columns as strings into the caller's list and drops the table.
 * afterUpgradeVersion then recreates the table and inserts each saved row, so the two calls must
 * run in that order on the same list.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The KeepFileDateTime table (file modify times kept across a sync) and its migration hooks:
 * rows are saved before the upgrade and put back into the rebuilt table after it.
 */
public class QCL_KeepFileDateTimeDatabase implements QCL_IDatabaseInterface {
    public static final String TABLENAME = "KeepFileDateTime";
    /**
     * The columns carried over. _id is left out, so the rebuilt table assigns new ids, and a
     * column missing from the old table is skipped for every row.
     */
    private static final String[] COLUMNS = {"server_unique_id", "from_path", "file_name", "file_size", "modify_time"};

    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME + " ("
            + "_id INTEGER primary key autoincrement, "
            + "server_unique_id text not null, "
            + "from_path text, "
            + "file_name text, "
            + "file_size text, "
            + "modify_time text);";

    public QCL_KeepFileDateTimeDatabase() {
    }

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
        if (db == null || data == null) return false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLENAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (String column : COLUMNS) {
                    int index = cursor.getColumnIndex(column);
                    if (index != -1) row.put(column, cursor.getString(index));
                }
                data.add(row);
            }
        } catch (Exception e) {
            // a first install has no table yet: nothing to keep
            DebugLog.log(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Runs even when the read threw, so afterUpgradeVersion can always create the table fresh.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        return true;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion) {
        if (db == null) return false;
        db.execSQL(CREATE_TABLE_SQL);
        if (data == null) return true;
        for (HashMap<String, Object> row : data) {
            ContentValues values = new ContentValues();
            for (String column : COLUMNS) {
                Object value = row.get(column);
                // server_unique_id is not null in the schema, so a row without it gets "" instead
                // of null. For example, a row holding only file_name is inserted with
                // server_unique_id "" and its other three columns null.
                values.put(column, value == null ? (column.equals("server_unique_id") ? "" : null) : value.toString());
            }
            db.insert(TABLENAME, null, values);
        }
        return true;
    }
}
