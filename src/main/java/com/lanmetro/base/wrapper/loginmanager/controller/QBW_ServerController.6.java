package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_DownloadDatabase;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabase;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabase;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

public class QBW_ServerController implements ShareServerProfileCallback {
    private Context context;

    private String databaseName = "";
    private int databaseVersion = 1;

    /**
     * Delegates unchanged to the server-list upgrade; callers get true only when no exception was
     * thrown during the upgrade or the version write.
     */
    private boolean onUpgradeDatabaseVersion(int oldVersion, int newVersion) {
        return onUpgradeDatabaseVersionForDB(oldVersion, newVersion);
    }

    /**
     * Rebuilds the server list table for a schema change, then records database version 23 in the
     * global value table. An empty server list skips the table migration but still stamps version
     * 23, so the migration is not attempted again on the next start.
     */
    private boolean onUpgradeDatabaseVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeDatabaseVersion()");
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            if (db.getServerListDataCount() > 0) {
                SQLiteDatabase database = db.getWritableDatabase();
                ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                QCL_ServerListDatabase serverListDatabase = new QCL_ServerListDatabase();
                // afterUpgradeVersion runs only when beforeUpgradeVersion returns true; dataList
                // is the shared buffer that carries rows from the "before" step to the "after"
                // step.
                if (serverListDatabase.beforeUpgradeVersion(database, context, dataList, oldVersion, newVersion)) {
                    serverListDatabase.afterUpgradeVersion(database, context, dataList, oldVersion, newVersion);
                }
                database.close();
            }

            // The stored version is the literal 23, not newVersion, so any caller passing a
            // different target still ends up recorded as 23.
            gvDatabase.updateDatabaseVersion(23);
        }
        catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        // Both managers are closed whether or not the upgrade failed; only the SQLiteDatabase
        // obtained inside the try is skipped on failure.
        db.close();
        gvDatabase.close();
        return result;
    }

    /**
     * Resets the stored security version to 1 and tells the user that existing connections cannot
     * be used. Returns true once the version is written, even if showing the dialog then throws.
     */
    private boolean onDowngradeSecurityVersionForDB(){
        DebugLog.log("onDowngradeSecurityVersion()");
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            gvDatabase.updateSecurityVersion(1);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        gvDatabase.close();

        return result;
    }

    private boolean onDowngradeDatabaseVersion() {
        return onDowngradeDatabaseVersionForDB();
    }

    /**
     * Used when the stored database version is newer than this build handles: the version is
     * forced back to 23 and the user is warned that saved connections are unusable.
     */
    private boolean onDowngradeDatabaseVersionForDB() {
        DebugLog.log("onDowngradeDatabaseVersion()");
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            gvDatabase.updateDatabaseVersion(23);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        gvDatabase.close();

        return result;
    }

    /**
     * Migrates the download and upload tables together because both are keyed by server unique IDs
     * read from the server list. The transfer status version is stamped as 1 even when the server
     * list is empty and no table is touched.
     */
    private boolean onUpgradeTransferStatusVersion(int oldVersion, int newVersion) {
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            if (db.getServerListDataCount() > 0) {
                SQLiteDatabase database = db.getWritableDatabase();

                ArrayList<HashMap<String, Object>> mServerListDatas = new ArrayList<HashMap<String, Object>>();
                // The unique IDs are loaded once and handed to both the download and upload
                // migrations, so they must be read before either table is changed.
                db.queryAllServerUniqueID(database, mServerListDatas);

                {
                    DebugLog.log("Download Database upgrade");
                    // The manager is constructed only for its side effects on the database; the
                    // instance itself is not kept.
                    new QCL_DownloadDatabaseManager(context, databaseName, null, databaseVersion);
                    ArrayList<HashMap<String, Object>> downloadDatas = new ArrayList<HashMap<String, Object>>();
                    QCL_DownloadDatabase downloadDatabase = new QCL_DownloadDatabase(mServerListDatas);
                    // Download and upload migrations share one writable handle, which is closed
                    // only after both finish.
                    if(downloadDatabase.beforeUpgradeVersion(database, context, downloadDatas, oldVersion, newVersion)) {
                        downloadDatabase.afterUpgradeVersion(database, context, downloadDatas, oldVersion, newVersion);
                    }
                }

                {
                    DebugLog.log("Upload Database upgrade");
                    new QCL_UploadDatabaseManager(context, databaseName, null, databaseVersion);
                    ArrayList<HashMap<String, Object>> uploadDatas = new ArrayList<HashMap<String, Object>>();
                    QCL_UploadDatabase uploadDatabase = new QCL_UploadDatabase(mServerListDatas);
                    if(uploadDatabase.beforeUpgradeVersion(database, context, uploadDatas, oldVersion, newVersion)) {
                        uploadDatabase.afterUpgradeVersion(database, context, uploadDatas, oldVersion, newVersion);
                    }
                }

                database.close();
            }

            gvDatabase.updateTransferStatusVersion(1);
        }
        catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        db.close();
        gvDatabase.close();
        return result;
    }

    private boolean onDowngradeTransferStatusVersion() {
        DebugLog.log("onDowngradeTransferStatusVersion()");
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            gvDatabase.updateTransferStatusVersion(1);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        gvDatabase.close();

        return result;
    }

    // Upgrades the given database and stores the new version in the given column of the global value table.
    private boolean onUpgradeDatabaseVersionForDB(QCL_SQLiteDatabaseManager databaseManager, QCL_IDatabaseInterface databaseInterface,
            String versionColumn, int oldVersion, int newVersion) {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        boolean result = false;
        try {
            ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
            if (databaseInterface.beforeUpgradeVersion(database, context, dataList, oldVersion, newVersion)) {
                databaseInterface.afterUpgradeVersion(database, context, dataList, oldVersion, newVersion);
            }
            String globalValueId = gvDatabase.getGlobalValueId();
            ContentValues values = new ContentValues();
            values.put(versionColumn, Integer.valueOf(newVersion));
            // The update runs on the handle from databaseManager, so the "globalvalue" table must
            // live in that same database file.
            database.update("globalvalue", values, "_id=?", new String[]{globalValueId});
            result = true;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // The finally block closes the handle even when the migration throws; gvDatabase is
            // closed after it in every case.
            database.close();
        }
        gvDatabase.close();
        return result;
    }

    /**
     * Migrates the monitor server database, which has its own manager created from the context
     * alone, and then stamps version 3 whatever newVersion is.
     */
    private boolean onUpgradeMonitorServerDatabaseVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeMonitorServerDatabaseVersionForDB()");
        QCL_MonitorServerDatabaseManager monitorServerDatabaseManager = new QCL_MonitorServerDatabaseManager(context);
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            SQLiteDatabase database = monitorServerDatabaseManager.getWritableDatabase();
            ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
            QCL_MonitorServerDatabase monitorServerDatabase = new QCL_MonitorServerDatabase();
            if (monitorServerDatabase.beforeUpgradeVersion(database, context, dataList, oldVersion, newVersion)) {
                monitorServerDatabase.afterUpgradeVersion(database, context, dataList, oldVersion, newVersion);
            }
            database.close();
            // The version is written only after the handle is closed, so a failure while closing
            // skips the stamp and returns false.
            gvDatabase.updateMonitorServerDatabaseVersion(3);
        }
        catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        gvDatabase.close();
        return result;
    }

    private boolean onDowngradeMonitorServerDatabaseVersionForDB() {
        DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            gvDatabase.updateMonitorServerDatabaseVersion(3);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        gvDatabase.close();

        return result;
    }

    /**
     * These flags are static, so every instance of this controller shares one init state and one
     * security status; the synchronized getters lock only their own instance.
     */
    private static boolean inited = false;
    private static boolean initing = false;
    private static int securityStatus;

    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized boolean isIniting() {
        return initing;
    }

    public synchronized int getStatus() {
        return securityStatus;
    }

    private int getSecurityVersion(){
        return getSecurityVersionFromDB();
    }

    /**
     * Each reader opens a fresh global value manager and closes it before returning, so no
     * connection is held between calls.
     */
    private int getSecurityVersionFromDB(){
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getSecurityVersion();
        gvDatabase.close();

        return version;
    }

    private int getGlobalVersionFromDB() {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int globalVersion = gvDatabase.getGlobalVersion();
        gvDatabase.close();

        return globalVersion;
    }

    private int getDatabaseVersion() {
        return getDatabaseVersionFromDB();
    }

    private int getDatabaseVersionFromDB() {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getDatabaseVersion();
        gvDatabase.close();

        return version;
    }

    private int getTransferStatusVersion() {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getTransferStatusVersion();
        gvDatabase.close();

        return version;
    }

    private int getOfflineFileInfoDBVersion() {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getOfflineFileInfoDatabaseVersion();
        gvDatabase.close();

        return version;
    }

    private int getMonitorServerDBVersion() {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getMonitorServerDatabaseVersion();
        gvDatabase.close();

        return version;
    }

    private int getServerProfileListVersion() {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getServerProfileListDatabaseVersion();
        gvDatabase.close();

        return version;
    }

    /**
     * Same pattern as the monitor server upgrade, stamping server profile list version 2
     * regardless of newVersion.
     */
    private boolean onUpgradeServerProfileListDatabaseVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeServerProfileListDatabaseVersionForDB()");
        QCL_ServerProfileListDatabaseManager serverProfileListDatabaseManager = new QCL_ServerProfileListDatabaseManager(context);
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            SQLiteDatabase database = serverProfileListDatabaseManager.getWritableDatabase();
            ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
            QCL_ServerProfileListDatabase serverProfileListDatabase = new QCL_ServerProfileListDatabase();
            if (serverProfileListDatabase.beforeUpgradeVersion(database, context, dataList, oldVersion, newVersion)) {
                serverProfileListDatabase.afterUpgradeVersion(database, context, dataList, oldVersion, newVersion);
            }
            database.close();
            gvDatabase.updateServerProfileListDatabaseVersion(2);
        }
        catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        gvDatabase.close();
        return result;
    }

    private boolean onDowngradeServerProfileListDatabaseVersionForDB() {
        DebugLog.log("onDowngradeServerProfileListDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            gvDatabase.updateServerProfileListDatabaseVersion(2);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        gvDatabase.close();

        return result;
    }

    /**
     * Writes the caller-supplied version rather than a fixed one, then shows the same "connection
     * cannot be used" dialog.
     */
    private boolean onDowngradeDatabaseVersionForDB(int version) {
        DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            gvDatabase.updateDatabaseVersion(version);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        gvDatabase.close();

        return result;
    }

    /**
     * Reads the version stored under an arbitrary column, the read-side counterpart of the
     * column-based upgrade helper.
     */
    private int getDBVersionFromGlobalValueTable(String column) {
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getDatabaseVersion(column);
        gvDatabase.close();
        return version;
    }

    public synchronized String getLatestServerUniqueID() {
        return getLatestServerUniqueIDFromDB();
    }

    public synchronized String getLatestServerID() {
        return getLatestServerIDFromDB();
    }

    /**
     * Returns the "_id" of the first row from db.query() as a string, or "" when the cursor is
     * null, the result is empty or reading fails. Example: a first row with _id 7 returns "7".
     */
    private String getLatestServerIDFromDB() {
        String id = "";
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the column is absent, and the read then
                    // throws into the catch, leaving id as "".
                    id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return id;
    }

    /**
     * Same lookup as getLatestServerIDFromDB but returns the "unique_id" text; the result may be
     * null if that column holds null in the first row.
     */
    private String getLatestServerUniqueIDFromDB() {
        String uniqueID = "";
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uniqueID = cursor.getString(cursor.getColumnIndex("unique_id"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        db.close();
        return uniqueID;
    }
}
