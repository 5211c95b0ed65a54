/*
 * Holds the schema of the QID table and carries its rows across a database version change.
 * beforeUpgradeVersion reads every row, newest first, into dataList as one map per row keyed by
 * column name, then drops the table. afterUpgradeVersion recreates the table with the current
 * columns and inserts one row per map, filling in blank values. The two therefore share dataList,
 * and the second expects maps shaped as the first builds them; both return false on a null db or
 * list.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_QidInfoDatabase implements QCL_IDatabaseInterface{

    public static final String TABLENAME_QIDINFOTABLE = "qidinfotable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_QID = "qid";
    public static final String COLUMNNAME_ACCESS_TOKEN = "access_token";
    public static final String COLUMNNAME_REFRESH_TOKEN = "refresh_token";
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String COLUMNNAME_EMAIL = "qid_email";
    public static final String COLUMNNAME_PHONE = "qid_phone";
    public static final String COLUMNNAME_DISPLAY_NAME = "qid_display_name";
    public static final String COLUMNNAME_USER_ID = "qid_user_id";
    public static final String COLUMNNAME_SITE = "qid_site";

    /**
     * QCL_QidInfoDatabaseManager runs this on create and open, while afterUpgradeVersion repeats
     * the same column list inline, so a new column must be added in both places.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_QIDINFOTABLE + " (" +
            COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
            COLUMNNAME_QID + " text not null, " +
            COLUMNNAME_ACCESS_TOKEN + " text not null, " +
            COLUMNNAME_REFRESH_TOKEN + " text not null, " +
            COLUMNNAME_EMAIL + " text, " +
            COLUMNNAME_PHONE + " text, " +
            COLUMNNAME_DISPLAY_NAME + " text, " +
            COLUMNNAME_USER_ID + " text, " +
            COLUMNNAME_SITE + " text, " +
            COLUMNNAME_TIMEUSED + " DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context cntx, ArrayList<HashMap<String, Object>> dataList, int oldversion, int newversion) {
        DebugLog.log("[QNAP]---QCL_QidInfoDatabase beforeUpgradeVersion");
        if(db == null || dataList == null) {
            return false;
        }
        Cursor cursor = null;
        String[] columns = null;
        try {
            // Null columns selects every column, so the cursor shows whichever columns the old
            // table has. If the query throws, for instance because the table is absent, the catch
            // returns false and the table is not dropped.
            cursor = db.query(QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE, columns, null, null, null, null, QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // A column that exists but holds NULL goes into the map as null;
                    // afterUpgradeVersion turns such optional values into empty strings.
                    map.put(COLUMNNAME_QID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_QID)));
                    map.put(COLUMNNAME_ACCESS_TOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ACCESS_TOKEN)));
                    map.put(COLUMNNAME_REFRESH_TOKEN, cursor.getString(cursor.getColumnIndex(COLUMNNAME_REFRESH_TOKEN)));
                    map.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                    // Columns added later may be missing in older tables
                    map.put(COLUMNNAME_EMAIL, (cursor.getColumnIndex(COLUMNNAME_EMAIL) != -1 ? cursor.getString(cursor.getColumnIndex(COLUMNNAME_EMAIL)):""));
                    map.put(COLUMNNAME_PHONE, (cursor.getColumnIndex(COLUMNNAME_PHONE) != -1 ? cursor.getString(cursor.getColumnIndex(COLUMNNAME_PHONE)):""));
                    map.put(COLUMNNAME_DISPLAY_NAME, (cursor.getColumnIndex(COLUMNNAME_DISPLAY_NAME) != -1 ? cursor.getString(cursor.getColumnIndex(COLUMNNAME_DISPLAY_NAME)):""));
                    map.put(COLUMNNAME_USER_ID, (cursor.getColumnIndex(COLUMNNAME_USER_ID) != -1 ? cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_ID)):""));
                    map.put(COLUMNNAME_SITE, (cursor.getColumnIndex(COLUMNNAME_SITE) != -1 ? cursor.getString(cursor.getColumnIndex(COLUMNNAME_SITE)):""));
                    dataList.add(map);
                    // moveToNext followed by the isAfterLast check visits each row once. An empty
                    // table skips the loop through moveToFirst and is still dropped.
                    cursor.moveToNext();
                } while(!cursor.isAfterLast());
            }

            // The table is dropped only after every row is in dataList, so a true result means the
            // list holds the full copy and the table is gone.
            db.execSQL("DROP TABLE IF EXISTS " + QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context cntx, ArrayList<HashMap<String, Object>> dataList, int oldversion, int newversion) {
        DebugLog.log("[QNAP]---QCL_QidInfoDatabase afterUpgradeVersion");
        if(db == null || dataList == null) {
            return false;
        }
        // The table is created before the list is inspected, so an empty dataList still leaves an
        // empty table behind.
        db.execSQL("CREATE TABLE if not exists " + QCL_QidInfoDatabase.TABLENAME_QIDINFOTABLE + " (" +
                QCL_QidInfoDatabase.COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
                QCL_QidInfoDatabase.COLUMNNAME_QID + " text not null, " +
                QCL_QidInfoDatabase.COLUMNNAME_ACCESS_TOKEN + " text not null, " +
                QCL_QidInfoDatabase.COLUMNNAME_REFRESH_TOKEN + " text not null, " +
                QCL_QidInfoDatabase.COLUMNNAME_EMAIL + " text, " +
                QCL_QidInfoDatabase.COLUMNNAME_PHONE + " text, " +
                QCL_QidInfoDatabase.COLUMNNAME_DISPLAY_NAME + " text, " +
                QCL_QidInfoDatabase.COLUMNNAME_USER_ID + " text, " +
                QCL_QidInfoDatabase.COLUMNNAME_SITE + " text, " +
                QCL_QidInfoDatabase.COLUMNNAME_TIMEUSED + " DATETIME not null);");
        if(dataList != null){
            try {
                // An empty list returns false even though the table now exists.
                if (dataList.size() > 0) {
                    for (int i=0;i < dataList.size();i++) {
                        HashMap<String, Object> dataHashMap = dataList.get(i);
                        ContentValues cv = new ContentValues();
                        String data_QID = (String) dataHashMap.get(COLUMNNAME_QID);
                        cv.put(COLUMNNAME_QID, data_QID);
                        cv.put(COLUMNNAME_ACCESS_TOKEN, (String) dataHashMap.get(COLUMNNAME_ACCESS_TOKEN));
                        cv.put(COLUMNNAME_REFRESH_TOKEN, (String) dataHashMap.get(COLUMNNAME_REFRESH_TOKEN));
                        // The stored time is copied unchanged, so the newest-first order survives
                        // the upgrade.
                        cv.put(COLUMNNAME_TIMEUSED, (String) dataHashMap.get(COLUMNNAME_TIMEUSED));
                        String data_Email = (dataHashMap.get(COLUMNNAME_EMAIL) != null ? (String) dataHashMap.get(COLUMNNAME_EMAIL):"");
                        // Use the QID as e-mail when none is stored and the QID looks like an address
                        if((data_Email == null || data_Email.isEmpty()) && data_QID != null && !data_QID.isEmpty() && data_QID.indexOf("@") != -1){
                            data_Email = data_QID;
                        }
                        cv.put(COLUMNNAME_EMAIL, data_Email);
                        cv.put(COLUMNNAME_PHONE, (dataHashMap.get(COLUMNNAME_PHONE) != null ? (String) dataHashMap.get(COLUMNNAME_PHONE):""));
                        cv.put(COLUMNNAME_DISPLAY_NAME, (dataHashMap.get(COLUMNNAME_DISPLAY_NAME) != null ? (String) dataHashMap.get(COLUMNNAME_DISPLAY_NAME):""));
                        cv.put(COLUMNNAME_USER_ID, (dataHashMap.get(COLUMNNAME_USER_ID) != null ? (String) dataHashMap.get(COLUMNNAME_USER_ID):""));
                        String data_Site = dataHashMap.get(COLUMNNAME_SITE) != null ? (String) dataHashMap.get(COLUMNNAME_SITE):"";
                        // Rows without a site, including rows from tables that lacked the column,
                        // get the region QCL_RegionUtil reports for cntx, so cntx must be usable
                        // here.
                        if(TextUtils.isEmpty(data_Site)){
                            data_Site = QCL_RegionUtil.getCurrentRegionUpperCase(cntx);
                        }
                        cv.put(COLUMNNAME_SITE, data_Site);
                        // An exception ends the loop, keeps the rows already inserted and leads to
                        // a false return.
                        db.insert(TABLENAME_QIDINFOTABLE, null, cv);
                    }
                    return true;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }
}
