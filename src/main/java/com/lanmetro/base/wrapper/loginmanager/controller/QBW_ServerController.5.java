package com.lanmetro.base.wrapper.loginmanager.controller;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabase;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabase;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabase;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabase;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabase;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabase;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabase;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabase;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks the stored versions of the global, security and per-app databases at startup
 * and upgrades or downgrades them as needed.
 */
public class QBW_ServerController implements ShareServerProfileCallback {

    private boolean usingDatabase = false;
    private Context context;
    private String databaseName = "";
    private int databaseVersion = 1;

    private static boolean inited;
    private static boolean initing;

    // Status values: 0 = same version, 1 = upgrade, 2 = downgrade
    private static int globalStatus;
    private static int securityStatus;
    private static int databaseStatus;
    private static int transferStatus;
    private static int offlineFileInfoStatus;
    private static int monitorServerStatus;
    private static int serverProfileListStatus;

    synchronized public boolean init() {
        boolean result = false;

        // initing is set before any database work and cleared only at the end; if an exception
        // escapes a step below, it stays true and inited stays false.
        initing = true;
        // The global value table is prepared only when this wrapper uses its own database; the
        // later reads of stored versions depend on that table existing.
        if (usingDatabase) { //wrapper has used database
            QCL_GlobalValueDatabaseManager globalValue = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
            globalValue.initGlobalTableValue();
            globalValue.close();
        }

        /****************************/
        /** 1.Gloval Version Part **/
        /****************************/
        int previousGlobalVersion = getGlobalVersionFromDB();
        // The stored global version is compared against this constant; onUpgradeGlobalVersionForDB
        // and onDowngradeGlobalVersionForDB both write 12 back, so this value and those calls must
        // change together or every start will see a mismatch again.
        int currentGlobalVersion = 12;
        DebugLog.log("currentGlobalVersion:" + currentGlobalVersion);
        DebugLog.log("previousGlobalVersion:" + previousGlobalVersion);
        if (currentGlobalVersion > previousGlobalVersion) {
            globalStatus = 1;
            // result is overwritten by each later section that takes an upgrade or downgrade
            // branch, so the value returned from init() reflects only the last section that ran
            // one; an earlier failure is lost if a later step succeeds.
            result = onUpgradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
            DebugLog.log("init() - global version upgrade");
        } else if (currentGlobalVersion < previousGlobalVersion) {
            globalStatus = 2;
            result = onDowngradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
            DebugLog.log("init() - global version downgrade");
        } else {
            globalStatus = 0;
            result = true;
            DebugLog.log("init() - global version is the same");
        }

        /****************************/
        /** 2.Security Version Part**/
        /****************************/
        {
            // Security versions are compared after the global step, so any global upgrade of the
            // shared table is already in place when the server list is migrated.
            int previousSecurityVersion = getSecurityVersion();
            int currentSecurityVersion = 1;
            DebugLog.log("currentSecurityVersion:" + currentSecurityVersion);
            DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);

            if (currentSecurityVersion > previousSecurityVersion) {
                securityStatus = 1;
                result = onUpgradeSecurityVersion(previousSecurityVersion, currentSecurityVersion);
                DebugLog.log("init() - security version upgrade");
            } else if (currentSecurityVersion < previousSecurityVersion) {
                securityStatus = 2;
                result = onDowngradeSecurityVersion();
                DebugLog.log("init() - security version downgrade");
            } else {
                securityStatus = 0;
                // The equal case leaves result unchanged, so it keeps whatever the global step
                // returned.
                DebugLog.log("init() - security version is the same");
            }
        }

        /****************************/
        /** 3.Database Version Part**/
        /****************************/
        {
            int previousDatabaseVersion = getDatabaseVersion();
            int currentDatabaseVersion = 23;
            DebugLog.log("currentDatabaseVersion:" + currentDatabaseVersion);
            DebugLog.log("previousDatabaseVersion:" + previousDatabaseVersion);
            if (currentDatabaseVersion > previousDatabaseVersion) {
                databaseStatus = 1;
                result = onUpgradeDatabaseVersion(previousDatabaseVersion, currentDatabaseVersion);
                DebugLog.log("init() - database version upgrade");
            } else if (currentDatabaseVersion < previousDatabaseVersion) {
                databaseStatus = 2;
                result = onDowngradeDatabaseVersion();
                DebugLog.log("init() - database version downgrade");
            } else {
                databaseStatus = 0;
                DebugLog.log("init() - database version is the same");
            }
        }

        /****************************/
        /** 4.TransferStatus Part   **/
        /****************************/
        String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(context);
        // Transfer status is versioned only for these four apps; for any other package
        // transferStatus keeps its previous static value, which is 0 on a fresh process.
        if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")
                || vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qvideo")
                || vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qphoto")
                || vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qvrproclient")) {
            int preTransferStatusVersion = getTransferStatusVersion();
            int curTransferStatusVersion = 1;
            DebugLog.log("currentTransferStatusVersion:" + curTransferStatusVersion);
            DebugLog.log("previousTransferStatusVersion:" + preTransferStatusVersion);

            if (curTransferStatusVersion > preTransferStatusVersion) {
                transferStatus = 1;
                result = onUpgradeTransferStatusVersion(preTransferStatusVersion, curTransferStatusVersion);
                DebugLog.log("init() - transfer status version upgrade");
            } else if (curTransferStatusVersion < preTransferStatusVersion) {
                transferStatus = 2;
                result = onDowngradeTransferStatusVersion();
                DebugLog.log("init() - transfer status version downgrade");
            } else {
                transferStatus = 0;
                DebugLog.log("init() - transfer status version is the same");
            }
        }
        /****************************/
        /** 5.QsyncDatabase        **/
        /****************************/
        if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qsync")) {
            {
                //oline file info for sync
                int previousOfflineFileInfoDBVersion = getOfflineFileInfoDBVersion();
                int currentOfflineFileInfoDBVersion = 8;
                DebugLog.log("currentOfflineFileInfoDBVersion:" + currentOfflineFileInfoDBVersion);
                DebugLog.log("previousOfflineFileInfoDBVersion:" + previousOfflineFileInfoDBVersion);
                if (currentOfflineFileInfoDBVersion > previousOfflineFileInfoDBVersion) {
                    offlineFileInfoStatus = 1;
                    QCL_OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = new QCL_OfflineFileInfoDatabaseManager(context);
                    QCL_OfflineFileInfoDatabase qclOfflineFileInfoDatabase = new QCL_OfflineFileInfoDatabase();
                    // The key string names the row in the global value table that holds this
                    // store's version; it must match the key used when the version is read back,
                    // or the upgrade repeats on every start.
                    result = onUpgradeDatabaseVersionForDB(offlineFileInfoDatabaseManager, qclOfflineFileInfoDatabase, "offline_file_info_database_version", previousOfflineFileInfoDBVersion, currentOfflineFileInfoDBVersion);
                    DebugLog.log("init() - offline file info db version upgrade");
                } else if (currentOfflineFileInfoDBVersion < previousOfflineFileInfoDBVersion) {
                    offlineFileInfoStatus = 2;
                    result = onDowngradeDatabaseVersionForDB(currentOfflineFileInfoDBVersion);
                    DebugLog.log("init() - offline file info db version downgrade");
                } else {
                    offlineFileInfoStatus = 0;
                    DebugLog.log("init() - offline file info db version is the same");
                }
            }

            {
                //QsyncLog
                int previousQsyncLogDBVersion = getDBVersionFromGlobalValueTable("qsync_log_version");
                int currentQsyncLogDBVersion = 2;
                DebugLog.log("currentQsyncLogDBVersion:" + currentQsyncLogDBVersion);
                DebugLog.log("previousQsyncLogDBVersion:" + previousQsyncLogDBVersion);

                // The manager and database objects are created before the version comparison, so
                // they are built even when the versions match and nothing is upgraded.
                QCL_QsyncLogDatabaseManager qsyncLogDatabaseManager = new QCL_QsyncLogDatabaseManager(context);
                QCL_QsyncLogDatabase qclQsyncLogDatabase = new QCL_QsyncLogDatabase();
                if (currentQsyncLogDBVersion > previousQsyncLogDBVersion) {
                    result = onUpgradeDatabaseVersionForDB(qsyncLogDatabaseManager, qclQsyncLogDatabase, "qsync_log_version", previousQsyncLogDBVersion, currentQsyncLogDBVersion);
                    DebugLog.log("init() - qsync log db version upgrade");
                } else if (currentQsyncLogDBVersion < previousQsyncLogDBVersion) {
                    result = onDowngradeDatabaseVersionForDB(currentQsyncLogDBVersion);
                    DebugLog.log("init() - qsync log db version downgrade");
                } else {
                    DebugLog.log("init() - qsync log db version is the same");
                }
            }

            {
                // QsyncTransferStatus
                int previousQsyncTransferStatusDBVersion = getDBVersionFromGlobalValueTable("qsync_transferStatus_version");
                int currentQsyncTransferStatusDBVersion = 3;
                DebugLog.log("currentQsyncTransferStatusDBVersion:" + currentQsyncTransferStatusDBVersion);
                DebugLog.log("previousQsyncTransferStatusDBVersion:" + previousQsyncTransferStatusDBVersion);

                QCL_QsyncTransferDatabaseManager qsyncTransferStatus = new QCL_QsyncTransferDatabaseManager(context);
                QCL_QsyncTransferDatabase qclQsyncTransferDatabase = new QCL_QsyncTransferDatabase();
                if (currentQsyncTransferStatusDBVersion > previousQsyncTransferStatusDBVersion) {
                    result = onUpgradeDatabaseVersionForDB(qsyncTransferStatus, qclQsyncTransferDatabase, "qsync_transferStatus_version", previousQsyncTransferStatusDBVersion, currentQsyncTransferStatusDBVersion);
                    DebugLog.log("init() - Qsync transferStatus db version upgrade");
                } else if (currentQsyncTransferStatusDBVersion < previousQsyncTransferStatusDBVersion) {
                    result = onDowngradeDatabaseVersionForDB(currentQsyncTransferStatusDBVersion);
                    DebugLog.log("init() - Qsync transferStatus db version downgrade");
                } else {
                    DebugLog.log("init() - Qsync transferStatus db version is the same");
                }
            }

            {
                // QsyncKeepFileDateTime
                int previousKeepFileDateTimeDBVersion = getDBVersionFromGlobalValueTable("qsync_keep_file_date_time_version");
                int currentKeepFileDateTimeDBVersion = 1;
                DebugLog.log("currentKeepFileDateTimeDBVersion:" + currentKeepFileDateTimeDBVersion);
                DebugLog.log("previousKeepFileDateTimeDBVersion:" + previousKeepFileDateTimeDBVersion);

                QCL_KeepFileDateTimeDatabaseManager keepFileDateTimeDatabaseManager = new QCL_KeepFileDateTimeDatabaseManager(context);
                QCL_KeepFileDateTimeDatabase keepFileDateTimeDatabase = new QCL_KeepFileDateTimeDatabase();
                if (currentKeepFileDateTimeDBVersion > previousKeepFileDateTimeDBVersion) {
                    result = onUpgradeDatabaseVersionForDB(keepFileDateTimeDatabaseManager, keepFileDateTimeDatabase, "qsync_keep_file_date_time_version", previousKeepFileDateTimeDBVersion, currentKeepFileDateTimeDBVersion);
                    DebugLog.log("init() - Qsync KeepFileDateTime db version upgrade");
                } else if (currentKeepFileDateTimeDBVersion < previousKeepFileDateTimeDBVersion) {
                    result = onDowngradeDatabaseVersionForDB(currentKeepFileDateTimeDBVersion);
                    DebugLog.log("init() - Qsync KeepFileDateTime db version downgrade");
                } else {
                    DebugLog.log("init() - Qsync KeepFileDateTime db version is the same");
                }
            }

            {
                // QsynUpdateCenter
                int prevQsyncUpdateCenterDBVersion = getDBVersionFromGlobalValueTable("qsync_update_center_version");
                int currQsyncUpdateCenterDBVersion = 1;
                DebugLog.log("currentQsyncUpdateCenterDBVersion:" + currQsyncUpdateCenterDBVersion);
                DebugLog.log("previousQsyncUpdateCenterDBVersion:" + prevQsyncUpdateCenterDBVersion);

                QCL_FileUpdateCenterDatabaseManager fileUpdateCenterDatabaseManager = new QCL_FileUpdateCenterDatabaseManager(context);
                QCL_FileUpdateCenterDatabase fileUpdateCenterDatabase = new QCL_FileUpdateCenterDatabase();
                if (currQsyncUpdateCenterDBVersion > prevQsyncUpdateCenterDBVersion) {
                    result = onUpgradeDatabaseVersionForDB(fileUpdateCenterDatabaseManager, fileUpdateCenterDatabase, "qsync_update_center_version", prevQsyncUpdateCenterDBVersion, currQsyncUpdateCenterDBVersion);
                    DebugLog.log("init() - Qsync UpdateCenter db version upgrade");
                } else if (currQsyncUpdateCenterDBVersion < prevQsyncUpdateCenterDBVersion) {
                    result = onDowngradeDatabaseVersionForDB(currQsyncUpdateCenterDBVersion);
                    DebugLog.log("init() - Qsync UpdateCenter db version downgrade");
                } else {
                    DebugLog.log("init() - Qsync UpdateCenter db version is the same");
                }
            }
        }

        /****************************/
        /** 6.QIDInfoDatabase      **/
        /****************************/
        {
            // This section has no package check, so the QID info store is versioned for every app,
            // using the default database name and version rather than this controller's own.
            int previousQIDInfoDBVersion = getDBVersionFromGlobalValueTable("qid_info_version");
            int currentQIDInfoDBVersion = 6;
            DebugLog.log("currentQIDInfoDBVersion:" + currentQIDInfoDBVersion);
            DebugLog.log("previousQIDInfoDBVersion:" + previousQIDInfoDBVersion);

            // Unlike the other stores, this manager is opened on the default database name and
            // version, not on databaseName and databaseVersion.
            QCL_QidInfoDatabaseManager qclQidInfoDatabaseManager = new QCL_QidInfoDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            QCL_QidInfoDatabase qclQidInfoDatabase = new QCL_QidInfoDatabase();
            if (currentQIDInfoDBVersion > previousQIDInfoDBVersion) {
                result = onUpgradeDatabaseVersionForDB(qclQidInfoDatabaseManager, qclQidInfoDatabase, "qid_info_version", previousQIDInfoDBVersion, currentQIDInfoDBVersion);
                DebugLog.log("init() - QidInfoDatabase db version upgrade");
            } else if (currentQIDInfoDBVersion < previousQIDInfoDBVersion) {
                result = onDowngradeDatabaseVersionForDB(currentQIDInfoDBVersion);
                DebugLog.log("init() - QidInfoDatabase db version downgrade");
            } else {
                DebugLog.log("init() - QidInfoDatabase db version is the same");
            }
        }

        /****************************/
        /** 7.QmailDatabase        **/
        /****************************/
        if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmail")) {
            {
                int previousQmailMailInfoDBVersion = getDBVersionFromGlobalValueTable("qmail_mailinfo_version");
                int currentQmailMailInfoDBVersion = 2;
                DebugLog.log("currentQmailMailInfoDBVersion:" + currentQmailMailInfoDBVersion);
                DebugLog.log("previousQmailMailInfoDBVersion:" + previousQmailMailInfoDBVersion);

                QCL_QMailCacheDatabaseManager qmailMailInfoDatabaseManager = new QCL_QMailCacheDatabaseManager(context);
                QCL_QMailCacheDatabase qclQmailMailInfoDatabase = new QCL_QMailCacheDatabase();
                if (currentQmailMailInfoDBVersion > previousQmailMailInfoDBVersion) {
                    result = onUpgradeDatabaseVersionForDB(qmailMailInfoDatabaseManager, qclQmailMailInfoDatabase, "qmail_mailinfo_version", previousQmailMailInfoDBVersion, currentQmailMailInfoDBVersion);
                    DebugLog.log("init() - Qmail log db version upgrade");
                } else if (currentQmailMailInfoDBVersion < previousQmailMailInfoDBVersion) {
                    result = onDowngradeDatabaseVersionForDB(currentQmailMailInfoDBVersion);
                    DebugLog.log("init() - Qmail log db version downgrade");
                } else {
                    DebugLog.log("init() - Qmail log db version is the same");
                }
            }
        }

        /******************************/
        /** 8.MonitorServerDatabase  **/
        /******************************/
        if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qsync")) {
            int previousMonitorServerDBVersion = getMonitorServerDBVersion();
            int currentMonitorServerDBVersion = 3;
            DebugLog.log("currentMonitorServerDBVersion:" + currentMonitorServerDBVersion);
            DebugLog.log("previousMonitorServerDBVersion:" + previousMonitorServerDBVersion);
            if (currentMonitorServerDBVersion > previousMonitorServerDBVersion) {
                monitorServerStatus = 1;
                result = onUpgradeMonitorServerDatabaseVersionForDB(previousMonitorServerDBVersion, currentMonitorServerDBVersion);
                DebugLog.log("init() - Monitor Server db version upgrade");
            } else if (currentMonitorServerDBVersion < previousMonitorServerDBVersion) {
                monitorServerStatus = 2;
                result = onDowngradeMonitorServerDatabaseVersionForDB();
                DebugLog.log("init() - Monitor Server db version downgrade");
            } else {
                monitorServerStatus = 0;
                DebugLog.log("init() -  Monitor Server db version is the same");
            }
        }

        /********************************/
        /** 9.ServerProfileListDatabase**/
        /********************************/
        if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qsync")) {
            int previousServerProfileListDBVersion = getServerProfileListVersion();
            int currentServerProfileListDBVersion = 2;
            DebugLog.log("currentServerProfileListDBVersion:" + currentServerProfileListDBVersion);
            DebugLog.log("previousServerProfileListDBVersion:" + previousServerProfileListDBVersion);
            if (currentServerProfileListDBVersion > previousServerProfileListDBVersion) {
                serverProfileListStatus = 1;
                result = onUpgradeServerProfileListDatabaseVersionForDB(previousServerProfileListDBVersion, currentServerProfileListDBVersion);
                DebugLog.log("init() - ServerProfileList db version upgrade");
            } else if (currentServerProfileListDBVersion < previousServerProfileListDBVersion) {
                serverProfileListStatus = 2;
                result = onDowngradeServerProfileListDatabaseVersionForDB();
                DebugLog.log("init() - ServerProfileList db version downgrade");
            } else {
                serverProfileListStatus = 0;
                DebugLog.log("init() - ServerProfileList db version is the same");
            }
        }


        // inited and initing are static while usingDatabase, context and the database name are per
        // instance, so once any instance finishes, the flags describe the whole process rather
        // than this object.
        inited = true;
        initing = false;

        return result;
    }



    /** 1.Gloval Version Part **/

    private boolean onUpgradeGlobalVersionForDB(int previousGlobalVersion, int currentGlobalVersion) {
        DebugLog.log("onUpgradeGlobalVersionForDB()");
        QCL_GlobalValueDatabaseManager globalValueDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        try {
            SQLiteDatabase db = globalValueDatabaseManager.getWritableDatabase();
            ArrayList<HashMap<String, Object>> dataArrayList = new ArrayList<HashMap<String, Object>>();
            QCL_GlobalValueDatabase globalValueDatabase = new QCL_GlobalValueDatabase();
            // afterUpgradeVersion runs only when beforeUpgradeVersion reports success;
            // dataArrayList carries rows collected in the first step to the second.
            if (globalValueDatabase.beforeUpgradeVersion(db, context, dataArrayList, previousGlobalVersion, currentGlobalVersion)) {
                globalValueDatabase.afterUpgradeVersion(db, context, dataArrayList, previousGlobalVersion, currentGlobalVersion);
            }

            // The version is written as a fixed 12 instead of currentGlobalVersion; it must stay
            // equal to the constant in init().
            globalValueDatabaseManager.updateGlobalVersion(12);

        } catch (Exception  e) {
            DebugLog.log(e);
            return false;
        } finally {
            globalValueDatabaseManager.close();
        }
        return true;
    }

    /**
     * A stored version newer than this build is overwritten with 12 and the user is told existing
     * connections cannot be used; no data is migrated back.
     */
    private boolean onDowngradeGlobalVersionForDB(int previousGlobalVersion, int currentGlobalVersion) {
        DebugLog.log("onDowngradeGlobalVersionForDB()");
        boolean flag = false;
        QCL_GlobalValueDatabaseManager globalValueDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        try {
            // The version is written before the dialog is shown, so a failure while showing the
            // dialog still leaves the version lowered but returns false.
            globalValueDatabaseManager.updateGlobalVersion(12);
            flag = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName,
                    String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception  e) {
            DebugLog.log(e);
        }

        // close() runs after the catch rather than in finally; it is reached in both outcomes
        // because the catch does not return.
        globalValueDatabaseManager.close();
        return flag;
    }

    /** 2.Security Version Part **/

    private boolean onUpgradeSecurityVersion(int previousSecurityVersion, int currentSecurityVersion) {
        return onUpgradeSecurityVersionForDB(previousSecurityVersion, currentSecurityVersion);
    }

    private boolean onUpgradeSecurityVersionForDB(int previousSecurityVersion, int currentSecurityVersion) {
        DebugLog.log("onUpgradeSecurityVersion()");
        boolean flag = false;
        QCL_ServerListDatabaseManager serverListDatabaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager globalValueDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        try {
            // Server-list migration runs only when saved servers exist; with an empty list the
            // security version is still recorded as 1 and true is returned.
            if (serverListDatabaseManager.getServerListDataCount() > 0) {
                SQLiteDatabase db = serverListDatabaseManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> dataArrayList = new ArrayList<HashMap<String, Object>>();
                QCL_ServerListDatabase serverListDatabase = new QCL_ServerListDatabase();
                flag = serverListDatabase.beforeUpgradeVersion(db, context, dataArrayList, previousSecurityVersion, currentSecurityVersion);
                if (flag) {
                    serverListDatabase.afterUpgradeVersion(db, context, dataArrayList, previousSecurityVersion, currentSecurityVersion);
                }
            }
            // flag is forced to true here, so a false result from beforeUpgradeVersion does not
            // stop the version write or change the return value; only an exception does.
            flag = true;
            // The version is written as a fixed 1 and must match currentSecurityVersion in init().
            globalValueDatabaseManager.updateSecurityVersion(1);
        } catch (Exception  e) {
            DebugLog.log(e);
            flag = false;
        }
        // Both managers are closed after the catch, on success and on failure alike.
        serverListDatabaseManager.close();
        globalValueDatabaseManager.close();
        return flag;
    }

    private boolean onDowngradeSecurityVersion() {
        return onDowngradeSecurityVersionForDB();
    }



}
