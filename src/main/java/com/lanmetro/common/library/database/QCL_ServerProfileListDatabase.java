/*
 * Defines the serverProfileList table, which holds share-link, share-target and conflict-policy
 * settings per server row, keyed by serverlist's unique_id, and a view that joins it to
 * serverlist. All migration work happens in beforeUpgradeVersion, which falls through version
 * steps. From version 0 it snapshots the old rows into maps, drops the table and view, recreates
 * both and reinserts the rows. From version 1 it adds the three conflict-policy columns and
 * rebuilds the view. afterUpgradeVersion is a no-op.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_ServerProfileListDatabase
        implements QCL_IDatabaseInterface
{
    public static final String TABLENAME = "serverProfileList";
    /**
     * Makes deleting or renaming a serverlist unique_id cascade to its profile rows; SQLite
     * applies this only on connections with foreign-key enforcement enabled.
     */
    private static final String COLUMNNAME_SERVERUNIQUEID_CONSTRAINT = String.format("REFERENCES %s (%s) ON DELETE CASCADE ON UPDATE CASCADE", new Object[]{"serverlist", "unique_id"});
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVERUNIQUEID = "unique_id";
    public static final String COLUMNNAME_SHARELINK_DOMAIN_TYPE = "sharelink_domain_type";
    public static final String COLUMNNAME_SHARELINK_DOMAIN_IP = "sharelink_domain_ip";
    public static final String COLUMNNAME_SHARELINK_USESSL = "sharelink_usessl";
    public static final String COLUMNNAME_SHARE_TO_USER_TYPE = "share_to_user_type";
    public static final String COLUMNNAME_SHARE_TO_USER_VALUE = "share_to_user_value";
    public static final String COLUMNNAME_CONFLICT_POLICY = "conflict_policy";
    public static final String COLUMNNAME_CONFLICT_POLICY_USER_SELECT = "conflict_policy_user_select";
    public static final String COLUMNNAME_CONFLICT_POLICY_NAS = "conflict_policy_nas";
    public static final String VIEW_NAME = "view_serverProfileList_serverlist";
    /**
     * A freshly created table already has the three conflict-policy columns, with defaults 5, 5
     * and 0, the same defaults upgradeDatabaseToVersion2 uses.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists serverProfileList (_id INTEGER primary key autoincrement, unique_id text " + COLUMNNAME_SERVERUNIQUEID_CONSTRAINT + " NOT NULL, sharelink_domain_type text, sharelink_domain_ip text, sharelink_usessl BOOLEAN, share_to_user_type text, share_to_user_value text, conflict_policy integer default 5, conflict_policy_user_select integer default 5, conflict_policy_nas integer default 0 );";
    /**
     * Expands to a view selecting serverProfileList.* plus serverlist.nas_uid and
     * serverlist.NasUserUid, inner-joined on unique_id; profile rows with no matching serverlist
     * row do not appear in it.
     */
    public static final String CREATE_VIEW_SQL = String.format("CREATE VIEW if not exists %s AS SELECT %s.*,%s.%s,%s.%s FROM %s INNER JOIN %s ON %s.%s=%s.%s;", new Object[]{"view_serverProfileList_serverlist", "serverProfileList", "serverlist", "nas_uid", "serverlist", "NasUserUid", "serverProfileList", "serverlist", "serverlist", "unique_id", "serverProfileList", "unique_id"});

    /**
     * case 0 has no break, so starting from version 0 with newVersion 2 runs both steps in order,
     * each in its own transaction. The context argument is unused, and the method returns true on
     * every path.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> serverProfileList, int oldVersion, int newVersion)
    {
        switch (oldVersion)
        {
            case 0:
                if (newVersion > 0) {
                    db.beginTransaction();
                    try
                    {
                        if (beforeUpgradeVersionPrev(db, serverProfileList, oldVersion, newVersion)) {
                            afterUpgradeVersionPrev(db, serverProfileList, oldVersion, newVersion);
                        }
                        // The step commits even when beforeUpgradeVersionPrev returned false and
                        // nothing was rebuilt.
                        db.setTransactionSuccessful();
                    }
                    catch (Throwable t)
                    {
                        DebugLog.log("onUpgrade, " + t.getMessage());
                        db.endTransaction();
                        // Ending without setTransactionSuccessful rolls the step back, and the
                        // early return skips the version-2 step.
                        return true;
                    }
                    db.endTransaction();
                }
            case 1:
                if (newVersion > 1)
                {
                    db.beginTransaction();
                    try
                    {
                        upgradeDatabaseToVersion2(db);
                        db.setTransactionSuccessful();
                    }
                    catch (Throwable t)
                    {
                        // On failure endTransaction in finally rolls back all three ALTERs and the
                        // view change together.
                        DebugLog.log("onUpgrade, " + t.getMessage());
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
                break;
        }
        return true;
    }

    private void upgradeDatabaseToVersion2(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE serverProfileList ADD conflict_policy INTEGER DEFAULT 5");
        db.execSQL("ALTER TABLE serverProfileList ADD conflict_policy_user_select INTEGER DEFAULT 5");
        db.execSQL("ALTER TABLE serverProfileList ADD conflict_policy_nas INTEGER DEFAULT 0");
        // A plain DROP VIEW with no IF EXISTS throws when the view is missing, which rolls back
        // this whole step.
        db.execSQL("DROP VIEW view_serverProfileList_serverlist");
        db.execSQL(CREATE_VIEW_SQL);
    }

    /**
     * Copies every row, ordered by _id, into one map each, reading only the columns that exist in
     * the old schema, then drops the table and the view. It returns false on null arguments or an
     * error; an error before the drops leaves the table in place.
     */
    public boolean beforeUpgradeVersionPrev(SQLiteDatabase db, ArrayList<HashMap<String, Object>> serverProfileList, int oldVersion, int newVersion)
    {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase beforeUpgradeVersion");
        if ((db == null) || (serverProfileList == null)) {
            return false;
        }
        Cursor cursor = null;
        try
        {
            cursor = db.query("serverProfileList", null, null, null, null, null, "_id ASC");
            if ((cursor != null) && (cursor.moveToFirst())) {
                do
                {
                    HashMap map = new HashMap();
                    String id = "";
                    if (cursor.getColumnIndex("_id") != -1)
                    {
                        id = cursor.getString(cursor.getColumnIndex("_id"));
                        map.put("_id", id);
                    }
                    if (cursor.getColumnIndex("unique_id") != -1) {
                        map.put("unique_id", cursor.getString(cursor.getColumnIndex("unique_id")));
                    } else {
                        // Fallback for schemas without unique_id: a row whose _id is "7" gets
                        // unique_id "7".
                        map.put("unique_id", id);
                    }
                    if (cursor.getColumnIndex("sharelink_domain_type") != -1) {
                        map.put("sharelink_domain_type", cursor.getString(cursor.getColumnIndex("sharelink_domain_type")));
                    }
                    if (cursor.getColumnIndex("sharelink_domain_ip") != -1) {
                        map.put("sharelink_domain_ip", cursor.getString(cursor.getColumnIndex("sharelink_domain_ip")));
                    }
                    if (cursor.getColumnIndex("sharelink_usessl") != -1) {
                        // Kept as an Integer because afterUpgradeVersionPrev casts it back to
                        // Integer.
                        map.put("sharelink_usessl", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("sharelink_usessl"))));
                    }
                    serverProfileList.add(map);
                }
                while (cursor.moveToNext());
            }
            db.execSQL("DROP TABLE IF EXISTS serverProfileList");
            db.execSQL("DROP VIEW IF EXISTS view_serverProfileList_serverlist");
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return true;
    }

    /**
     * Recreates the table and view before the try, so a failure there propagates to the caller's
     * transaction handler. It reinserts each map without _id, so rows get new autoincrement ids
     * and default conflict-policy values. It returns true only if the list was non-empty.
     */
    public boolean afterUpgradeVersionPrev(SQLiteDatabase db, ArrayList<HashMap<String, Object>> serverProfileList, int oldVersion, int newVersion)
    {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase afterUpgradeVersion");
        if ((db == null) || (serverProfileList == null)) {
            return false;
        }
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_VIEW_SQL);
        try
        {
            if (serverProfileList != null) {
                if (serverProfileList.size() > 0) {
                    for (int i = 0; i < serverProfileList.size(); i++)
                    {
                        HashMap map = (HashMap) serverProfileList.get(i);
                        ContentValues cv = new ContentValues();

                        String uniqueID = "";
                        if (map.get("unique_id") != null) {
                            uniqueID = (String) map.get("unique_id");
                        }
                        cv.put("unique_id", uniqueID);

                        String domainType = "";
                        if (map.get("sharelink_domain_type") != null) {
                            domainType = (String) map.get("sharelink_domain_type");
                        }
                        cv.put("sharelink_domain_type", domainType);

                        String domainIP = "";
                        if (map.get("sharelink_domain_ip") != null) {
                            domainIP = (String) map.get("sharelink_domain_ip");
                        }
                        cv.put("sharelink_domain_ip", domainIP);

                        // A stored 1 becomes true; 0, any other number or a missing entry becomes
                        // false.
                        boolean useSSL = (map.get("sharelink_usessl") != null) && (((Integer) map.get("sharelink_usessl")).intValue() == 1);

                        cv.put("sharelink_usessl", Boolean.valueOf(useSSL));

                        db.insert("serverProfileList", null, cv);
                    }
                    boolean bool = true;

                    return bool;
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Always returns false; QCL_IDatabaseInterface requires it, but the whole migration already
     * ran inside beforeUpgradeVersion.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> serverProfileList, int oldVersion, int newVersion)
    {
        return false;
    }

    /**
     * Reads security_version from the first globalvalue row. No row, an error, or a stored -1
     * gives 0, and 3 gives 3. The query sits outside the try, so a missing globalvalue table
     * throws to the caller.
     */
    private int getSecurityVersion(SQLiteDatabase db)
    {
        int version = 0;
        int securityVersion = 0;
        Cursor cursor = db.query("globalvalue", null, null, null, null, null, null);
        if (cursor != null) {
            try
            {
                if (cursor.moveToFirst()) {
                    securityVersion = cursor.getInt(cursor.getColumnIndex("security_version"));
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (securityVersion != -1) {
                    version = securityVersion;
                }
                cursor.close();
            }
        }
        return version;
    }
}
