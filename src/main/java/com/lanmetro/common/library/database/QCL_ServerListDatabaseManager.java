/*
 * Reads and writes rows of the "serverlist" table through a SQLite helper subclass. Each write
 * method opens a writable database, runs one statement and closes the helper, and on any exception
 * it logs and closes instead of rethrowing. Query methods return an open Cursor ordered by
 * time_used descending, which the caller must close, or null on failure. insert and
 * updateByGroupUID treat an SQLException as a damaged table: they rebuild it through
 * QCL_ServerListDatabase and retry the statement once. Reads and writes of the
 * cloud_access_permission column are serialized on one static lock.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QCL_ServerListDatabaseManager extends QCL_SQLiteDatabaseManager
{
    /**
     * Static, so all instances in the process share it, but only hasCloudAccessPermission and
     * setCloudAccessPermission take it; other methods touching the same rows do not.
     */
    private static Object mAccessCloudPermissionLocker = new Object();

    public QCL_ServerListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public QCL_ServerListDatabaseManager(Context context)
    {
        // Database name and version come from getDefaultDatabaseName and getDefaultDatabaseVersion
        // for this context rather than from the caller.
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    /**
     * Errors are only logged, so the caller cannot tell whether a row was removed; no matching
     * unique_id is not an error.
     */
    public void delete(String id)
    {
        try
        {
            getWritableDatabase().delete("serverlist", "unique_id=?", new String[] { id });
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * A null where-clause removes every row of serverlist.
     */
    public void deleteAll()
    {
        try
        {
            getWritableDatabase().delete("serverlist", null, null);
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    public void deleteByQid(String qid)
    {
        try
        {
            getWritableDatabase().delete("serverlist", "cloud_qid=?", new String[] { qid });
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    public void deleteByGroupUID(String groupUid)
    {
        try
        {
            getWritableDatabase().delete("serverlist", "group_uid=?", new String[] { groupUid });
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    public void insert(ContentValues values)
    {
        insert(values, null);
    }

    /**
     * Puts time_used into the caller's own ContentValues, so a reused values object carries the
     * stamp into later calls.
     */
    public void insert(ContentValues values, String timeUsed)
    {
        try
        {
            if (timeUsed != null)
            {
                // Stored verbatim; it should follow getDateTimeNow's zero-padded,
                // largest-unit-first pattern so that the text ordering used by time_used DESC
                // matches time order.
                values.put("time_used", timeUsed);
            }
            else
            {
                values.put("time_used", getDateTimeNow());
            }
            SQLiteDatabase db = getWritableDatabase();
            try
            {
                // insertOrThrow is used so a schema mismatch raises SQLException here and reaches
                // the rebuild path below; plain insert would only return -1.
                db.insertOrThrow("serverlist", null, values);
            }
            catch (SQLException se)
            {
                DebugLog.log(se);
                // The rebuild runs on the same open db, so the retry below targets the rebuilt
                // table.
                dropAndCreateNewTableWithOldData(db);
                // A second failure is not rethrown: db.insert reports it only by returning -1,
                // which is discarded.
                db.insert("serverlist", null, values);
            }
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    public void update(ContentValues values, String id)
    {
        update(values, id, true);
    }

    /**
     * With updateNow true the row gets a fresh time_used and moves to the top of every time_used
     * DESC query; the affected-row count is discarded.
     */
    public void update(ContentValues values, String id, boolean updateNow)
    {
        try
        {
            if (updateNow)
            {
                values.put("time_used", getDateTimeNow());
            }
            getWritableDatabase().update("serverlist", values, "unique_id=?", new String[] { id });
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * Unlike update, an SQLException triggers the same rebuild-and-retry-once sequence as insert.
     */
    public void updateByGroupUID(ContentValues values, String groupUid, boolean updateNow)
    {
        try
        {
            if (updateNow)
            {
                values.put("time_used", getDateTimeNow());
            }
            SQLiteDatabase db = getWritableDatabase();
            try
            {
                db.update("serverlist", values, "group_uid=?", new String[] { groupUid });
            }
            catch (SQLException se)
            {
                DebugLog.log(se);
                dropAndCreateNewTableWithOldData(db);
                db.update("serverlist", values, "group_uid=?", new String[] { groupUid });
            }
            close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
    }

    public Cursor query()
    {
        return query(null);
    }

    /**
     * A null id returns all rows. The database stays open because the returned Cursor still reads
     * from it.
     */
    public Cursor query(String id)
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if (id == null)
            {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
            else
            {
                return db.query("serverlist", null, "unique_id=?", new String[] { id }, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
        return null;
    }

    /**
     * The first argument is matched against nas_uid and the second against NasUserUid. Only when
     * both are null is the filter dropped and every row returned.
     */
    public Cursor query(String accountKey, String lanIpKey)
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if ((accountKey == null) && (lanIpKey == null))
            {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
            else
            {
                return db.query("serverlist", null, "nas_uid=? and NasUserUid=?", new String[] { accountKey, lanIpKey }, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
        return null;
    }

    public Cursor queryByUniqueId(String serverUniqueId)
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if (serverUniqueId == null)
            {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
            else
            {
                return db.query("serverlist", null, "unique_id=?", new String[] { serverUniqueId }, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
        return null;
    }

    public Cursor queryByGroupUID(String groupUid)
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            if (groupUid == null)
            {
                return db.query("serverlist", null, null, null, null, null, "time_used DESC");
            }
            else
            {
                return db.query("serverlist", null, "group_uid=?", new String[] { groupUid }, null, null, "time_used DESC");
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
        return null;
    }

    /**
     * A null qid returns an empty list without opening the database. Unlike the Cursor-returning
     * queries, this one closes both cursor and helper in finally. On an error mid-scan the rows
     * collected so far are returned.
     */
    public ArrayList<String> queryServerUniqueIdListByQid(String qid)
    {
        ArrayList<String> serverUniqueIdList = new ArrayList<String>();
        Cursor c = null;
        if (qid == null)
        {
            return serverUniqueIdList;
        }
        SQLiteDatabase db = getReadableDatabase();
        try
        {
            c = db.query("serverlist", null, "cloud_qid=?", new String[] { qid }, null, null, null);
            if ((c != null) && (c.moveToFirst()))
            {
                do
                {
                    serverUniqueIdList.add(c.getString(c.getColumnIndex("unique_id")));
                }
                while (c.moveToNext());
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                close();
            }
        }
        return serverUniqueIdList;
    }

    /**
     * Selects rows flagged tv_remote_devices=1 whose hostip equals QCL_Server.QTS_HOST, newest
     * first.
     */
    public Cursor queryTVRemoteServer()
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            return db.query("serverlist", null, "tv_remote_devices=1 and hostip=?", new String[] { QCL_Server.QTS_HOST }, null, null, "time_used DESC");
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            super.close();
        }
        return null;
    }

    /**
     * The LIMIT 1 on time_used DESC picks the most recently used row. An empty table or any error
     * yields "". The helper is left open.
     */
    public String getLastLoginServerUniqueId()
    {
        String result = "";
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(String.format("select %s, %s, %s from %s order by %s DESC limit 1", new Object[] { "name", "unique_id", "time_used", "serverlist", "time_used" }), null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                result = cursor.getString(cursor.getColumnIndex("unique_id"));
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            result = "";
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts through query(null), so every row is counted; the cursor and the helper are both
     * closed afterwards.
     */
    public int getServerListDataCount()
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            cursor = query(null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        catch (Exception e)
        {
            count = 0;
            DebugLog.log(e);
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return count;
    }

    /**
     * Same filtering rules as query(accountKey, lanIpKey); only the cursor is closed here, the
     * helper stays open.
     */
    public int getCount(String accountKey, String lanIpKey)
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            cursor = query(accountKey, lanIpKey);
            if (cursor != null)
            {
                cursor.moveToFirst();
                count = cursor.getCount();
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            count = 0;
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Works on a database the caller already holds, so it neither opens nor closes the helper. It
     * appends one map per row holding _id and unique_id as strings, each only if that column
     * exists. It returns false on null arguments or an error, possibly after serverList was partly
     * filled.
     */
    public boolean queryAllServerUniqueID(SQLiteDatabase db, ArrayList<HashMap<String, Object>> serverList)
    {
        if ((db == null) || (serverList == null)) {
            return false;
        }
        Cursor cursor = null;
        try
        {
            cursor = db.query("serverlist", null, null, null, null, null, "time_used DESC");
            if ((cursor != null) && (cursor.moveToFirst())) {
                do
                {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (cursor.getColumnIndex("_id") != -1) {
                        map.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                    }
                    if (cursor.getColumnIndex("unique_id") != -1) {
                        map.put("unique_id", cursor.getString(cursor.getColumnIndex("unique_id")));
                    }
                    serverList.add(map);
                    // Advancing before the isAfterLast test ends the loop right after the last row
                    // has been added.
                    cursor.moveToNext();
                }
                while (!cursor.isAfterLast());
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            return false;
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Millisecond precision, local default time zone; a new formatter is built on each call, so no
     * formatter is shared between threads.
     */
    private String getDateTimeNow()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String timeUsed = sdf.format(new Date());

        return timeUsed;
    }

    /**
     * Delegates the repair to QCL_ServerListDatabase with both versions 0. afterUpgradeVersion
     * runs only if beforeUpgradeVersion returns true, and it receives the same list object.
     */
    private void dropAndCreateNewTableWithOldData(SQLiteDatabase db)
    {
        QCL_ServerListDatabase sListDB = new QCL_ServerListDatabase();
        ArrayList<HashMap<String, Object>> serverDataList = new ArrayList<HashMap<String, Object>>();
        if (sListDB.beforeUpgradeVersion(db, mContext, serverDataList, 0, 0)) {
            sListDB.afterUpgradeVersion(db, mContext, serverDataList, 0, 0);
        }
    }

    /**
     * Returns "" for a null or empty id, no matching row, or an error. Only the requested column
     * is selected, and the first matching row wins.
     */
    public String getColumnValueByUniqueId(String serverUniqueId, String columnName)
    {
        Cursor cursor = null;
        String columnValue = "";
        if ((serverUniqueId == null) || (serverUniqueId.isEmpty()))
        {
            columnValue = "";
        }
        else
        {
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                cursor = db.query("serverlist", new String[] { columnName }, "unique_id=?", new String[] { serverUniqueId }, null, null, null);
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    columnValue = cursor.getString(cursor.getColumnIndex(columnName));
                    return columnValue;
                }
            }
            catch (Exception e)
            {
                columnValue = "";
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return columnValue;
    }

    // Access is allowed when no row is found or the query fails.
    public boolean hasCloudAccessPermission(String serverUniqueId)
            throws Exception
    {
        // Only a null id raises; every database failure below is swallowed and yields true.
        if (serverUniqueId == null) {
            throw new Exception("serverUniqueId should not null");
        }
        synchronized (mAccessCloudPermissionLocker)
        {
            Cursor cursor = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                cursor = db.query("serverlist", new String[] { "cloud_access_permission" }, "unique_id=?", new String[] { serverUniqueId }, null, null, null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    // setCloudAccessPermission stores "1" or "0", so any stored value other than
                    // "1" means no permission.
                    return cursor.getString(cursor.getColumnIndex("cloud_access_permission")).equals("1");
                }
                return true;
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return true;
    }

    /**
     * Writes "1" or "0" as text and returns the number of rows changed: 0 when no row has this
     * unique_id or the update fails. The helper is not closed.
     */
    public int setCloudAccessPermission(String serverUniqueId, boolean isPermission)
    {
        synchronized (mAccessCloudPermissionLocker)
        {
            ContentValues cv = new ContentValues();
            cv.put("cloud_access_permission", String.valueOf(isPermission ? 1 : 0));
            int ret = 0;
            try
            {
                ret = getWritableDatabase().update("serverlist", cv, "unique_id=?", new String[] { serverUniqueId });
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            return ret;
        }
    }
}
