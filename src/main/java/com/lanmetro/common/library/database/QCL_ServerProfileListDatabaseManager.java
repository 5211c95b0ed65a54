/*
 * Stores and reads server profiles in the serverProfileList table and the
 * view_serverProfileList_serverlist view, matching rows by their unique_id column. Each write
 * opens a writable database, runs one statement and closes it. The methods that return a Cursor
 * leave the database open, so the caller must close that cursor. Most methods catch exceptions,
 * log them and close the helper, then return null, 0 or false or return nothing. If an insert
 * throws SQLException, the table is rebuilt through the two upgrade hooks of
 * QCL_ServerProfileListDatabase and the insert is tried once more.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_ServerProfileListDatabaseManager extends QCL_SQLiteDatabaseManager {

    public QCL_ServerProfileListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Takes the database name and version from the base class's static defaults for this context,
     * so it opens the same file as other managers built this way.
     */
    public QCL_ServerProfileListDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    /**
     * Removes every row whose unique_id equals serverID. If no row matches, nothing changes and
     * nothing is reported.
     */
    public void delete(String serverID) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete("serverProfileList", "unique_id=?", new String[]{serverID});
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
            // Closes the helper's open handle after a failure, so the next getWritableDatabase
            // call opens it again.
            super.close();
        }
    }

    /**
     * Used only by insertOrUpdate. It writes one new row and does not check for duplicates.
     */
    private void insert(ContentValues values) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // insertOrThrow is used so that a schema or constraint failure arrives as
                // SQLException and starts the rebuild. The retry uses insert, which returns -1
                // instead of throwing, so a second failure is silent.
                database.insertOrThrow("serverProfileList", null, values);
            } catch (SQLException e){
                DebugLog.log(e);
                // drop and recreate the table with its old rows, then retry
                dropAndCreateNewTableWithOldData(database);
                database.insert("serverProfileList", null, values);
            }
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void update(ContentValues values, String serverID) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.update("serverProfileList", values, "unique_id=?", new String[]{serverID});
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * Tries an update keyed on serverID first and inserts only when the update changed no rows. A
     * null or empty serverID writes nothing. The caller's values object is changed, because
     * unique_id is added to it on the insert path.
     */
    public void insertOrUpdate(ContentValues values, String serverID) {
        if( null ==serverID ||  serverID.isEmpty()){
            return;
        }

        SQLiteDatabase database = getWritableDatabase();
        try {
            int affect =  database.update("serverProfileList", values, "unique_id=?", new String[]{serverID});
            if( affect<=0){
                // The key is needed only for an insert. An update already selects the row through
                // its where clause. Example: a new server has 0 affected rows, so values gains
                // unique_id and becomes a new row.
                values.put("unique_id",serverID);
                insert(values);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }finally {
            if( database !=null) database.close();
        }
    }

    /**
     * A null serverID returns every row in ascending _id order. Any other value returns only the
     * matching rows. Returns null if opening or querying fails.
     */
    public Cursor query(String serverID) {
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (serverID == null)
                return database.query("serverProfileList", null, null, null, null, null, "_id ASC");
            else
                return database.query("serverProfileList", null, "unique_id=?", new String[]{serverID}, null, null, "_id ASC");
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
            return null;
        }
    }

    /**
     * Reads the first row that matches nasUID and copies each requested column into the result as
     * a string. Returns null if no row matches or no columns are given. A column name that is not
     * in the table ends in the catch, which also returns null.
     */
    public ContentValues query(String nasUID, String... columns) {
        ContentValues values = new ContentValues();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("serverProfileList", null, "unique_id=?", new String[]{nasUID}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                for (String column : columns) {
                    values.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
            }

            return (values.size() > 0) ? values : null;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // Both the database and the cursor are closed here, so the returned ContentValues is
            // the only thing the caller holds.
            if (database != null) database.close();
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * Queries the view rather than the table. The filter is dropped only when both ids are null.
     * If just one is null, the two-column filter is still used.
     */
    public Cursor queryByNasUid(String nasUid, String nasUserUid) {
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (nasUid == null && nasUserUid == null)
                return database.query("view_serverProfileList_serverlist", null, null, null, null, null, "_id ASC");
            else
                return database.query("view_serverProfileList_serverlist", null, "nas_uid=? and NasUserUid=?", new String[]{nasUid, nasUserUid}, null, null, "_id ASC");
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
            return null;
        }
    }

    /**
     * Runs the same queries as query(String), with the same null handling and ordering.
     */
    public Cursor queryByUniqueId(String uniqueId) {
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (uniqueId == null)
                return database.query("serverProfileList", null, null, null, null, null, "_id ASC");
            else
                return database.query("serverProfileList", null, "unique_id=?", new String[]{uniqueId}, null, null, "_id ASC");
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
            return null;
        }
    }

    /**
     * Counts the rows through the full-table cursor from query(null) and closes that cursor.
     * Returns 0 on a null cursor or on failure.
     */
    public int getDataCount() {
        Cursor cursor = null;
        try{
            cursor = query(null);
            if( cursor !=null){
                return cursor.getCount();
            }else{
                return 0;
            }
        }catch(Exception e){
            DebugLog.log(e);
        }finally{
            if(cursor !=null) cursor.close();
        }
        return 0;
    }

    /**
     * Works on a database the caller passes in and leaves it open. For each row it appends one map
     * holding _id and unique_id as strings, and skips any column the table lacks. The list is
     * added to, not cleared. Returns true even when the table is empty.
     */
    public boolean queryAllServerUniqueID(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayListDBOutput){
        if(null==db || null==arrayListDBOutput)
            return false;

        Cursor cursor = null;
        try{
            cursor = db.query("serverProfileList", null, null, null, null, null, "_id ASC");

            if(null!=cursor && cursor.moveToFirst()){
                do{
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if(cursor.getColumnIndex("_id")!=-1)            map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                    if(cursor.getColumnIndex("unique_id")!=-1)      map.put("unique_id", cursor.getString(cursor.getColumnIndex("unique_id")));

                    arrayListDBOutput.add(map);
                    cursor.moveToNext();
                }while(!cursor.isAfterLast());
            }
            return true;
        }catch(Exception e){
            DebugLog.log(e);
        }finally{
            if(null!=cursor) cursor.close();
        }
        return false;
    }

    /**
     * Passes a new list and versions 0 and 0 to the hooks. afterUpgradeVersion runs only if
     * beforeUpgradeVersion returns true. The database is left open for the caller to close.
     */
    private void dropAndCreateNewTableWithOldData(SQLiteDatabase db) {
        ArrayList<HashMap<String, Object>> arrayListDBOutput = new ArrayList<HashMap<String, Object>>();
        QCL_IDatabaseInterface dbInterface = new QCL_ServerProfileListDatabase();
        if(dbInterface.beforeUpgradeVersion(db, mContext, arrayListDBOutput, 0,0)){
            dbInterface.afterUpgradeVersion(db, mContext, arrayListDBOutput, 0,0);
        }
    }
}
