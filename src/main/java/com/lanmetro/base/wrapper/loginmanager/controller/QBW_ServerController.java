/*
 * Stores, reads and rewrites saved server profiles in per-app SQLite tables, turning each row into
 * a QCL_Server and back. The constructor picks a database name and schema version from the host
 * package name. Most reads and writes open a fresh database manager on that pair and close it
 * before returning. Writes to the main server list also keep the single-row role tables
 * (auto-upload, open-in, monitor folder, sync) pointing at the right server. init compares each
 * version stored in the global value table with a hard-coded target, runs an upgrade or downgrade
 * path and records the outcome in static status fields. As a share-profile callback, the class
 * applies profile edits and deletions from the shared controller to rows matched by group UID.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.zendavel.shareserverinfo.controller.ShareServerProfileController;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncServerDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.util.QCL_MD5;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;
import android.database.sqlite.SQLiteDatabase;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabase;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabase;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabase;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabase;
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
import com.lanmetro.common.library.database.QCL_DownloadDatabase;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabase;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import com.zendavel.shareserverinfo.ProcessListenerInterface;
import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.shareserverinfo.controller.ShareServerProfileConfiguration;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import de.greenrobot.event.EventBus;
import java.util.Comparator;

/**
 * Persists server profiles for the login manager; the public entry points write only when
 * usingDatabase is true and otherwise return false without touching storage.
 *
 * Checks the stored versions of the global, security and per-app databases at startup
 * and upgrades or downgrades them as needed.
 *
 * Implements ShareServerProfileCallback and turns stored server rows into QCL_Server objects.
 * Context stays null until something assigns it, and getAppName checks for that.
 */
public class QBW_ServerController implements ShareServerProfileCallback
{ // Server data model controller
    private static final String TAG = "QBW_ServerController - ";
    /**
     * Values taken by the static status fields that init sets: 0 when the stored and target
     * versions match, 1 after the upgrade path ran, 2 after the downgrade path ran. getStatus
     * exposes only the security one.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPGRADE = 1;
    public static final int STATUS_DOWNGRADE = 2;
    /**
     * Same number as the literal target that init uses for the offline file info step. init does
     * not read this constant, so changing one leaves the other as it was.
     */
    private static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
    /**
     * Matches the literal security target in init and the value that the security upgrade and
     * downgrade paths write back. None of them read this constant.
     */
    private static final int SECURITY_VERSION = 1;
    /**
     * Static, so every instance of the controller shares these values. init overwrites a field
     * only when its step runs, so steps limited to certain host packages leave their field at
     * whatever an earlier init set, or 0.
     */
    private static int databaseStatus;
    private static int globalStatus;
    /**
     * Set to true at the end of init and never reset. Because it is static, a second instance sees
     * true as soon as any instance has finished init.
     */
    private static boolean inited;
    /**
     * True only while init runs. It is raised before the global table is touched and lowered after
     * the last step.
     */
    private static boolean initing;
    private static int monitorServerStatus;
    private static int offlineFileInfoStatus;
    private static int securityStatus;
    private static int serverProfileListStatus;
    private static int transferStatus;
    /**
     * Holds the singleton fetched in checkShareServerProfileCtrlInit. The instance is reassigned
     * by each constructor call, but the object is the same shared controller.
     */
    private ShareServerProfileController shareServerProfileCtrl = null;


                /**
                 * Context passed to the constructor. It opens every database manager, looks up the
                 * host package and loads string resources. getAppName, deleteAppServerInfo and
                 * syncSharedServerInfo test it for null; the database paths use it directly.
                 */
                private Context	context;
    /**
     * False unless the constructor recognises the host package or the three-argument constructor
     * is used. Only some public methods check it. updateServer, newServer, deleteServer and
     * setQsyncServerByServerID write whatever its value.
     */
    private boolean usingDatabase = false;
    /**
     * File name handed to every database manager this class opens. It stays an empty string when
     * the host package is not in the constructor's list and no explicit name is given.
     */
    private String databaseName = "";
    /**
     * Matches the main database target in init and the value written by its upgrade and downgrade
     * paths. Those paths use literals rather than this constant.
     */
    private static final int DATABASE_VERSION = 23;
    /**
     * Schema version handed to the database managers together with databaseName. It is 5 for most
     * recognised packages, 12 for one, and 1 when the package is not recognised.
     */
    private int databaseVersion = 1;
    /**
     * Compares the host package name without regard to case against a fixed list. For a match it
     * turns on usingDatabase and picks a database name and version; an unmatched package keeps the
     * field defaults. In both cases the share-profile controller is initialised last, with this
     * instance registered as its callback.
     */
    public QBW_ServerController(Context context)
    {
        this.context = context;
        // The package name is read once here. init, updateServerToDB and deleteServerFromDB each
        // ask QCL_HelperUtil for it again instead of storing it.
        String packageName = QCL_HelperUtil.getVlinkAppPackageName(context);
        if (packageName.equalsIgnoreCase("com.zendavel.qmusic")) {
            usingDatabase = true;
            databaseName = "qmusic_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qphoto")) {
            usingDatabase = true;
            databaseName = "qhoto_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qvideo")) {
            usingDatabase = true;
            databaseName = "qvideo_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
            usingDatabase = true;
            databaseName = "qhotohd_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qmanager")) {
            usingDatabase = true;
            databaseName = "qmanager_universal_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
            usingDatabase = true;
            databaseName = "fujitsunasmanager_universal_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
            usingDatabase = true;
            databaseName = "nassystemmanager_universal_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qmanagerhd")) {
            usingDatabase = true;
            databaseName = "qmanagerhd_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qsync")) {
            usingDatabase = true;
            databaseName = "qsync_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qfile")) {
            usingDatabase = true;
            databaseName = "qfile_universal_db";
            databaseVersion = 5;
        }else if (packageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
            usingDatabase = true;
            databaseName = "fujitsunasexplorer_universal_db";
            databaseVersion = 5;
        }else if (packageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
            usingDatabase = true;
            databaseName = "nasfileexplorer_universal_db";
            databaseVersion = 5;
        } else if (packageName.equalsIgnoreCase("com.zendavel.qmail")) {
            usingDatabase = true;
            databaseName = "qmail_db";
            databaseVersion = 5;
        }else if (packageName.equalsIgnoreCase("com.zendavel.qmedia")) {
            usingDatabase = true;
            databaseName = "qmedia_db";
            databaseVersion = 5;
        }else if (packageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
            usingDatabase = true;
            databaseName = "QG_db";
            databaseVersion = 12;
        }else if(packageName.equalsIgnoreCase("com.zendavel.qvrproclient")){
            usingDatabase = true;
            databaseName = "qvr_db";
            databaseVersion = 5;
        }else if (packageName.equalsIgnoreCase("com.zendavel.mobile.qnotes3")) {
            usingDatabase = true;
            databaseName = "qnotes3_db";
            databaseVersion = 5;
        }

        // Runs for every instance, including those built by the three-argument constructor. That
        // registration happens before the three-argument constructor applies its own name and
        // version.
        checkShareServerProfileCtrlInit();
    }

    /**
     * Gives an explicit database name and version for packages that are not in the list above.
     * usingDatabase becomes true whatever the package.
     */
    public QBW_ServerController(Context context, String databaseName, int databaseVersion)
    {
        // Runs the package mapping and the share-profile registration first, so the three
        // assignments below replace anything the mapping chose.
        this(context);
        this.usingDatabase = true;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Joins the map's values with a semicolon after each one, in HashMap iteration order rather
     * than insertion order. Values "a" and "b" give "a;b;" or "b;a;", an empty map gives an empty
     * string, and a null map throws.
     */
    private String ConverIPListToString(HashMap<String,String> ipStringList) {
        String returnstring = "";
        for (Map.Entry<String, String> entry : ipStringList.entrySet()) {
            String ipString = entry.getValue();
            returnstring += ipString+";";
        }
        return returnstring;
    }

    /**
     * Same join for a list, in list order: ["x","y"] becomes "x;y;". An empty list gives an empty
     * string.
     */
    private String ConverIPListToString(ArrayList<String> ipStringList) {
        String returnstring = "";
        for (String value : ipStringList) {
            returnstring += value+";";
        }
        return returnstring;
    }

    /**
     * Splits a stored semicolon-joined MAC string back into a list, the reverse of
     * ConverMacListToString. String.split drops trailing empty parts, so "aa;bb;" gives
     * ["aa","bb"], and an inner empty part stays: "aa;;bb" gives ["aa","","bb"]. An empty input
     * returns an empty list and a null input throws.
     */
    private ArrayList<String> ConverStringToMacArrayList(String macString)
    {
        ArrayList<String> macList = new ArrayList<String>();
        if(!macString.isEmpty())
        {
            String[] macListArray = macString.split(";");
            for(int index = 0; index < macListArray.length; index++)
            {
                macList.add(macListArray[index]);
            }

            // Reached only when split yields no parts at all, which happens for text made only of
            // semicolons. For example, ";;" comes back as the single entry ";;".
            if(macList.size() == 0)
            {
                macList.add(macString);
            }
        }

        return macList;
    }

    /**
     * Adds a semicolon after every entry, so ["aa","bb"] becomes "aa;bb;" and an empty list an
     * empty string. This is the form stored in the mac_list column and read back by
     * ConverStringToMacArrayList. A null list throws.
     */
    public String ConverMacListToString(ArrayList<String> macList) {
        String returnstring = "";
        for (String value : macList) {
            returnstring += value+";";
        }
        return returnstring;
    }

    /**
     * Looks the id up in the main server-list table through getServerFromDB. It returns null for a
     * null or empty id, for an unknown id, or when the read fails.
     */
    public synchronized QCL_Server getServer(String uniqueId)
    {
        return getServerFromDB(uniqueId, QCL_ServerListDatabaseManager.class);
    }
    /**
     * Any monitorID outside the four listed cases returns null without opening a database.
     * newMonitorServer passes the FOLDER_SYNC ordinal here to find out whether a monitor row
     * already exists before inserting one.
     */
    public synchronized QCL_Server getMonitorServer(String uniqueId, int monitorID)
    {
        QCL_Server MonitorServer = null;

        // IDs 0, 1 and 3 are kept in the monitor table, 2 in the regular server list
        switch (monitorID)
        {
            case 0:
                MonitorServer = getServerFromDB(uniqueId, QCL_MonitorServerDatabaseManager.class);
                break;
            case 1:
                MonitorServer = getServerFromDB(uniqueId, QCL_MonitorServerDatabaseManager.class);
                break;
            case 2:
                MonitorServer = getServerFromDB(uniqueId, QCL_ServerListDatabaseManager.class);
                break;
            case 3:
                MonitorServer = getServerFromDB(uniqueId, QCL_MonitorServerDatabaseManager.class);
                break;
            default:
                MonitorServer = null;
        }

        return MonitorServer;
    }

    /**
     * Opens the manager class given by the argument, held through the
     * QCL_ServerListDatabaseManager type. Only the first row from query(uniqueId) is examined, and
     * the match is confirmed against that row. With a unique_id column that value must equal the
     * argument exactly; without one, the row's integer _id in text form must. No row, a mismatch
     * and a read error all return null. The cursor is closed in finally and the manager
     * afterwards.
     */
    private synchronized QCL_Server getServerFromDB(String uniqueId, Class DatabaseManagerClass)
    {
        QCL_Server server = null;
        if(uniqueId == null || uniqueId.equals(""))
            return server;
        QCL_ServerListDatabaseManager serverDB = null;

        // The class object is compared by identity, so only these two manager classes are handled.
        if (DatabaseManagerClass == QCL_ServerListDatabaseManager.class) {
            serverDB = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        } else if (DatabaseManagerClass == QCL_MonitorServerDatabaseManager.class) {
            serverDB = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
        }
        Cursor cursor = serverDB.query(uniqueId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String UniID = "";
                if(cursor.getColumnIndex("unique_id") != -1) {
                    UniID = cursor.getString(cursor.getColumnIndex("unique_id"));
                } else {
                    // Fallback for tables without a unique_id column. The integer row id becomes
                    // text, so a row with _id 7 matches the argument "7".
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    UniID = String.valueOf(id);
                }
                // The comparison is exact and case-sensitive, so an argument differing only in
                // letter case finds nothing.
                if(UniID.equals(uniqueId))
                {
                    server = getServerInfo(cursor);
                }
            }
        }catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        // Closed after the cursor, so the manager stays open for every read from that cursor.
        serverDB.close();
        return server;
    }

    /**
     * Makes uniqueId the only entry in the monitor-folder table. A null or empty id just clears
     * the table and returns the clear result. Any other id clears the old entry and inserts one
     * row with the new id, returning true even when the insert throws, because the exception is
     * only logged.
     */
    private boolean setMonitorFolderUploadServerByServerIDToDB(String uniqueId) {
        try {
            if(uniqueId == null || uniqueId.isEmpty())
                return deleteMonitorFolderUploadTableFromDB();

            // Clearing first keeps the table at one row, and getMonitorFolderUploadServerIdFromDB
            // reads only the first row.
            deleteMonitorFolderUploadTableFromDB();
            ContentValues value = new ContentValues();
            value.put("MonitorFolderServerID",uniqueId);
            // A new manager is opened here because deleteMonitorFolderUploadTableFromDB has
            // already closed the managers it used.
            QCL_MonitorFolderServerDatabaseManager database = new QCL_MonitorFolderServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.insert(value);
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return true;
    }

    /**
     * Returns false without writing when usingDatabase is false. updateServerToDB,
     * updateCopyServerToDB, newServerToDB and newCopyServerToDB call this wrapper rather than the
     * private method, so for them the monitor-folder role is skipped for packages that do not use
     * the database.
     */
    public synchronized boolean setMonitorFolderUploadServerByServerID(String uniqueId) {
        if(usingDatabase)
            return setMonitorFolderUploadServerByServerIDToDB(uniqueId);
        return false;
    }

    /**
     * Turns the monitor-folder flag off on the server that currently holds the role, saves it
     * without reordering, then empties the table. The flag must be cleared before calling
     * updateServerToDB, because that method re-registers any server whose monitor-folder flag is
     * set, which would call back into this method again. It returns false only when an exception
     * is thrown.
     */
    private boolean deleteMonitorFolderUploadTableFromDB() {
        try {
            String monitorFolderUploadServerID = getMonitorFolderUploadServerIdFromDB();
            if(monitorFolderUploadServerID != null && !monitorFolderUploadServerID.isEmpty()) {
                // A stored id whose server no longer exists is skipped here, and the table is
                // still emptied below.
                QCL_Server monitorFolderUploadServer = getServerFromDB(monitorFolderUploadServerID, QCL_ServerListDatabaseManager.class);
                if (monitorFolderUploadServer != null) {
                    monitorFolderUploadServer.setMonitorFolderServer(false);
                    updateServerToDB(monitorFolderUploadServerID, monitorFolderUploadServer, false);
                }
            }

            QCL_MonitorFolderServerDatabaseManager database = new QCL_MonitorFolderServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.deleteAll();
            database.close();
            return true;
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Open-in counterpart of setMonitorFolderUploadServerByServerIDToDB, with the same rules. An
     * empty id clears the table and returns the clear result; any other id replaces the single row
     * and returns true even if the insert failed. Unlike the monitor-folder setter, there is no
     * public wrapper with a usingDatabase check.
     */
    private boolean setOpenInUploadServerByServerIDToDB(String uniqueId) {
        try {
            if(uniqueId == null || uniqueId.isEmpty())
                return deleteOpenInUploadTableFromDB();

            // Clearing first also turns off the open-in flag on the previous holder, so at most
            // one stored server keeps this role in the table.
            deleteOpenInUploadTableFromDB();
            ContentValues value = new ContentValues();
            value.put("OpeninServerID",uniqueId);
            QCL_OpeninServerDatabaseManager database = new QCL_OpeninServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.insert(value);
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return true;
    }

    /**
     * Clears the open-in flag on the current holder before saving it. Otherwise updateServerToDB,
     * which registers every server with that flag set, would call
     * setOpenInUploadServerByServerIDToDB and come back here. It then deletes every row of the
     * open-in table and returns false only on an exception.
     */
    private boolean deleteOpenInUploadTableFromDB() {
        try {
            String openInUploadServerID = getOpenInUploadServerIdFromDB();
            if(openInUploadServerID != null && !openInUploadServerID.isEmpty()) {
                QCL_Server openInUploadServer = getServerFromDB(openInUploadServerID, QCL_ServerListDatabaseManager.class);
                if (openInUploadServer != null) {
                    openInUploadServer.setOpeninServer(false);
                    updateServerToDB(openInUploadServerID, openInUploadServer, false);
                }
            }

            QCL_OpeninServerDatabaseManager database = new QCL_OpeninServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.deleteAll();
            database.close();
            return true;
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Reads MonitorFolderServerID from the first row of the monitor-folder table. A null cursor,
     * an empty table or a read error, including a missing column, leaves the initial empty string.
     * Callers treat null and empty alike.
     */
    private String getMonitorFolderUploadServerIdFromDB()
    {
        String serverUniqueId = "";
        QCL_MonitorFolderServerDatabaseManager libDatabase = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = libDatabase.query();
        try {
            if (null != cursor && cursor.moveToFirst()) {
                serverUniqueId = cursor.getString(cursor.getColumnIndex("MonitorFolderServerID"));
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        libDatabase.close();
        return serverUniqueId;
    }

    /**
     * Same single-row read for the open-in table's OpeninServerID column, with the same
     * empty-string result when nothing is stored or the read fails.
     */
    private String getOpenInUploadServerIdFromDB()
    {
        String serverUniqueId = "";
        QCL_OpeninServerDatabaseManager libDatabase = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = libDatabase.query();
        try {
            if (null != cursor && cursor.moveToFirst()) {
                serverUniqueId = cursor.getString(cursor.getColumnIndex("OpeninServerID"));
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        libDatabase.close();
        return serverUniqueId;
    }

    /**
     * Replaces the single row of the QGenie table. Unlike the monitor-folder and open-in setters,
     * a null or empty id returns false after clearing, not the clear result. A non-empty id
     * returns true even if the insert threw.
     */
    private boolean setQGenieAutoUploadServerByServerIDToDB(String uniqueId) {
        try {
            if(uniqueId == null || uniqueId.isEmpty()){
                deleteQGenieAutoUploadTableFromDB();
                return false;
            }

            deleteQGenieAutoUploadTableFromDB();
            ContentValues value = new ContentValues();
            value.put("QgenieServerID",uniqueId);
            QCL_QgenieServerDatabaseManager database = new QCL_QgenieServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.insert(value);
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return true;
    }
    /**
     * Clears the auto-upload flag on the current QGenie holder before saving it. updateServerToDB
     * sends QGenie servers with auto-upload set to setQGenieAutoUploadServerByServerIDToDB, which
     * would clear the table again through this method. It returns false only on an exception.
     */
    private boolean deleteQGenieAutoUploadTableFromDB(){
        try {
            String qGenieAutoUploadServerID = getQGenieAutoUploadServerIdFromDB();
            if(qGenieAutoUploadServerID != null && !qGenieAutoUploadServerID.isEmpty()) {
                QCL_Server qGenieAutoUploadServer = getServerFromDB(qGenieAutoUploadServerID, QCL_ServerListDatabaseManager.class);
                if (qGenieAutoUploadServer != null) {
                    qGenieAutoUploadServer.setEnableAutoUpload(false);
                    updateServerToDB(qGenieAutoUploadServerID, qGenieAutoUploadServer, false);
                }
            }

            QCL_QgenieServerDatabaseManager database = new QCL_QgenieServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.deleteAll();
            database.close();
            return true;
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            return false;
        }
    }
    /**
     * Reads the same MonitorFolderServerID column as getMonitorFolderUploadServerIdFromDB, with
     * the same empty-string result when the table is empty or unreadable.
     */
    private String getMonitorFolderAutoUploadServerIdFromDB()
    {
        String serverUniqueId = "";
        QCL_MonitorFolderServerDatabaseManager libDatabase = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = libDatabase.query();
        try {
            if (null != cursor && cursor.moveToFirst()) {
                serverUniqueId = cursor.getString(cursor.getColumnIndex("MonitorFolderServerID"));
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        libDatabase.close();
        return serverUniqueId;
    }
    /**
     * Reads QgenieServerID from the first row of the QGenie table, or returns an empty string when
     * there is none or the read fails.
     */
    private String getQGenieAutoUploadServerIdFromDB()
    {
        String serverUniqueId = "";
        QCL_QgenieServerDatabaseManager libDatabase = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = libDatabase.query();
        try {
            if (null != cursor && cursor.moveToFirst()) {
                serverUniqueId = cursor.getString(cursor.getColumnIndex("QgenieServerID"));
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        libDatabase.close();
        return serverUniqueId;
    }

    /**
     * Unlike getServer, this queries through queryByUniqueId. Without a unique_id column it reads
     * _id straight as text instead of going through an int. The update methods use it as their
     * existence check, so an unknown id makes them return false before anything is written.
     */
    public QCL_Server getServerByUniqueID(String uniqueID)
    {
        QCL_Server server = null;
        if(uniqueID == null || uniqueID.equals(""))
            return server;

        QCL_ServerListDatabaseManager serverListDB = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        // Only the first row is looked at, so with several rows under the same unique id the first
        // one returned wins.
        Cursor cursor = serverListDB.queryByUniqueId(uniqueID);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                String UniID = "";
                if(cursor.getColumnIndex("unique_id") != -1) {
                    UniID = cursor.getString(cursor.getColumnIndex("unique_id"));
                } else {
                    UniID = cursor.getString(cursor.getColumnIndex("_id")) ;
                }
                if(UniID.equals(uniqueID))
                {
                    server = getServerInfo(cursor);
                }
            }
        }catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        serverListDB.close();
        return server;
    }

    // TV_REMOTE
    public QCL_Server getTVRemoteServer() {
        // Delegates to the database path even when usingDatabase is false.
        return getTVRemoteServerFromDB();
    }

    /**
     * Takes the first id from getTVRemoteServerIdFromDB and loads it through getServer. If several
     * rows are flagged, only the first in the query's order is used; none flagged gives null.
     */
    private QCL_Server getTVRemoteServerFromDB() {
        ArrayList<String> TVRemoteServerIdList = getTVRemoteServerIdFromDB();
        if (TVRemoteServerIdList.size() > 0) {
            return getServer(TVRemoteServerIdList.get(0));
        } else
            return null;
    }

    /**
     * Collects the unique_id of every row returned by queryTVRemoteServer, in cursor order. An
     * exception, such as a missing unique_id column, is logged and returns whatever was collected
     * up to that point, which may be an empty list but never null.
     */
    private ArrayList<String> getTVRemoteServerIdFromDB() {
        ArrayList<String> serverUniqueIdList = new ArrayList<String>();
        QCL_ServerListDatabaseManager libDatabase = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = null;
        try {
            cursor = libDatabase.queryTVRemoteServer();
            // Looked up once before the loop, so every row reads the same column index.
            int columnIndexUniqueId = cursor.getColumnIndexOrThrow("unique_id");
            if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    serverUniqueIdList.add(cursor.getString(columnIndexUniqueId));
                } while (cursor.moveToNext());
            }
            libDatabase.close();
        }catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return serverUniqueIdList;
    }

    /**
     * Plain read with no share-profile sync first; the same as getServerList(false).
     */
    public synchronized ArrayList<QCL_Server> getServerList()
    {
        return getServerList(false);
    }


    /**
     * When needSync is true, syncSharedServerInfo runs before the table is read. The list itself
     * always comes from getServerListFromDB.
     */
    public synchronized ArrayList<QCL_Server>  getServerList(boolean needSync)
    {
        if(needSync){
            syncSharedServerInfo();
        }
        return getServerListFromDB();
    }

    /**
     * The single string is passed on as the qid of the non-strict lookup, so servers are matched
     * through QCL_CloudUtil.compareTwoQidInfo rather than by equality.
     */
    public synchronized ArrayList<QCL_Server> getServerList(String username)
    {
        return getServerList(username, false);
    }

    /**
     * Filters every stored server by cloud qid. In strict mode the stored qid must equal the
     * argument exactly; otherwise compareTwoQidInfo decides, with this controller's context. It
     * returns null rather than an empty list when the cursor is null. A cursor error ends the scan
     * and returns the servers gathered so far.
     */
    public synchronized ArrayList<QCL_Server> getServerList(String qid, boolean isStrictModel)
    {
        ArrayList<QCL_Server> serverList = null;
        QCL_ServerListDatabaseManager serverListDB = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor serverListCursor = serverListDB.query();

        if(serverListCursor != null)
        {
            serverList = new ArrayList<QCL_Server>();
            try
            {
                if (serverListCursor.moveToFirst())
                {
                    do
                    {
                        // Each row goes through getServerInfo, which catches its own errors, so a
                        // bad row still adds a server object, possibly with default fields.
                        QCL_Server server = getServerInfo(serverListCursor);
						if(isStrictModel)
						{
							if(server.getQid().equals(qid)) serverList.add(server);
						}
						else
						{
							if (QCL_CloudUtil.compareTwoQidInfo(this.context, server.getQid(), qid))
								serverList.add(server);
						}
                    } while (serverListCursor.moveToNext() && !serverListCursor.isAfterLast());
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                serverListCursor.close();
            }
        }

        serverListDB.close();
        return serverList;
    }

    /**
     * Reads every row of the server list in the query's order without filtering. It returns an
     * empty list when the cursor is null or the table is empty, and a partial list if the cursor
     * itself throws part way.
     */
    private ArrayList<QCL_Server> getServerListFromDB()
    {
        ArrayList<QCL_Server> serverList = new ArrayList<>();

        QCL_ServerListDatabaseManager serverListDB = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor serverListCursor = serverListDB.query();

        if(serverListCursor != null)
        {
            serverList = new ArrayList<QCL_Server>();
            try
            {
                if (serverListCursor.moveToFirst())
                {
                    do
                    {
                        QCL_Server server = getServerInfo(serverListCursor);
                        serverList.add(server);
                    } while (serverListCursor.moveToNext() && !serverListCursor.isAfterLast());
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if(serverListCursor != null) serverListCursor.close();
            }
        }
        serverListDB.close();
        return serverList;
    }

    /**
     * Row count of the main server list, read without a usingDatabase check. It is 0 when the
     * count query throws.
     */
    public synchronized int getSeverListCount()
    {
        return getSeverListCountFromDB();
    }

    private int getSeverListCountFromDB()
    {
        int count = 0;
        try
        {
            QCL_ServerListDatabaseManager database = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            // getServerListDataCount is the same count the upgrade paths in init use to decide
            // whether there are rows to migrate.
            count = database.getServerListDataCount();
            database.close();
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }

        return count;
    }

    /**
     * Follows the AutoLoginID in the first row of the auto-login table to the main server list. It
     * returns null when the table is empty, the stored id is blank or unknown, or the read fails.
     */
    private QCL_Server getAutoLoginServerFromDB()
    {
        QCL_Server server = null;

        QCL_AutoLoginServerDatabaseManager database = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("AutoLoginID");
                    String serverId = cursor.getString(idColumn);
                    server = getServerFromDB(serverId, QCL_ServerListDatabaseManager.class);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return server;
    }

    /**
     * Same auto-login table read, but returns only the stored id, or an empty string when none is
     * stored.
     */
    private String getAutoLoginServerIdFromDB()
    {
        String serverId = "";
        QCL_AutoLoginServerDatabaseManager database = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("AutoLoginID");
                    serverId = cursor.getString(idColumn);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return serverId;
    }

    /**
     * Replaces the single auto-login row. A null or empty id only clears the table and returns
     * whether clearing worked. Any other id returns true even if the insert throws. Unlike the
     * other role setters, no flag is cleared on the server that held the role before.
     */
    private boolean setAutoLoginServerByServerIDToDB(String serverId)
    {
        boolean result = false;
        if(serverId == null || serverId.equals(""))
        {
            result = deleteAutoLoginTableFromDB();
        }
        else
        {
            try
            {
                deleteAutoLoginTableFromDB();
                ContentValues cv = new ContentValues();
                cv.put("AutoLoginID", serverId);
                QCL_AutoLoginServerDatabaseManager database = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
                database.insert(cv);
                database.close();
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            result = true;
        }
        return result;
    }

    /**
     * Empties the auto-login table and returns false only when the delete throws.
     */
    private boolean deleteAutoLoginTableFromDB()
    {
        boolean result = false;
        try
        {
            QCL_AutoLoginServerDatabaseManager database = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            database.deleteAll();
            database.close();
            result = true;
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        return result;
    }

    /**
     * Id of the server registered in the sync table, or an empty string when none is stored.
     */
    public synchronized String getQsyncServerId()
    {
        return getQsyncServerIdFromDB();
    }

    private String getQsyncServerIdFromDB()
    {
        String serverId = "";
        QCL_QsyncServerDatabaseManager database = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("QsyncServerID");
                    serverId = cursor.getString(idColumn);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return serverId;
    }

    /**
     * Resolves the stored sync id through getServer, so an id whose row was deleted returns null.
     * The nested synchronized call is on the same instance and so does not block.
     */
    public synchronized QCL_Server getQsyncServer()
    {
        return getQsyncServerFromDB();
    }

    private QCL_Server getQsyncServerFromDB()
    {
        QCL_Server server = null;
        QCL_QsyncServerDatabaseManager database = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("QsyncServerID");
                    String serverId = cursor.getString(idColumn);
                    server = getServer(serverId);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return server;
    }

    /**
     * There is no usingDatabase check here, so the sync table is written for any host package.
     */
    public synchronized boolean setQsyncServerByServerID(String serverId)
    {
        return setQsyncServerByServerIDToDB(serverId);
    }

    /**
     * A null or empty id clears the sync table and returns false. Any other id replaces the single
     * row and returns true even if the insert threw.
     */
    private boolean setQsyncServerByServerIDToDB(String serverId)
    {
        boolean result = false;
        if(serverId == null || serverId.equals(""))
        {
            deleteQsyncTableFromDB();
        }
        else
        {
            try
            {
                deleteQsyncTableFromDB();
                ContentValues cv = new ContentValues();
                cv.put("QsyncServerID", serverId);
                QCL_QsyncServerDatabaseManager database = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
                database.insert(cv);
                database.close();
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            result = true;
        }
        return result;
    }

    /**
     * Turns off auto-upload on the current sync server and saves it before emptying the table.
     * updateServerToDB sends non-QGenie servers with auto-upload set to
     * setQsyncServerByServerIDToDB, which would clear the table again through this method. It
     * returns false only on an exception.
     */
    private boolean deleteQsyncTableFromDB()
    {
        boolean result = false;
        try
        {
            String serverId = getQsyncServerIdFromDB();
            if (serverId != null && !serverId.isEmpty())
            {
                QCL_Server server = getServerFromDB(serverId, QCL_ServerListDatabaseManager.class);
                if (server != null)
                {
                    // The sync role is tied to the auto-upload flag, the same flag that
                    // updateServerToDB stores in the qsync column.
                    server.setEnableAutoUpload(false);
                    updateServerToDB(serverId, server, false);
                }
            }
            QCL_QsyncServerDatabaseManager database = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            database.deleteAll();
            database.close();
            result = true;
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        return result;
    }

    /**
     * Loads the server named in the first row of the QGenie table through getServer, or returns
     * null when the table is empty or the id is unknown.
     */
    public synchronized QCL_Server getQGenieAutoUploadServer()
    {
        return getQGenieAutoUploadServerFromDB();
    }

    private QCL_Server getQGenieAutoUploadServerFromDB()
    {
        QCL_Server server = null;
        QCL_QgenieServerDatabaseManager database = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("QgenieServerID");
                    String serverId = cursor.getString(idColumn);
                    server = getServer(serverId);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return server;
    }

    /**
     * Loads the server named in the first row of the monitor-folder table through getServer, or
     * returns null.
     */
    public synchronized QCL_Server getMonitorFolderAutoUploadServer()
    {
        return getMonitorFolderAutoUploadServerFromDB();
    }

    private QCL_Server getMonitorFolderAutoUploadServerFromDB()
    {
        QCL_Server server = null;
        QCL_MonitorFolderServerDatabaseManager database = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("MonitorFolderServerID");
                    String serverId = cursor.getString(idColumn);
                    server = getServer(serverId);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return server;
    }

    /**
     * Open-in counterpart of getMonitorFolderAutoUploadServerFromDB: null when the table is empty,
     * the id is unknown or the read fails.
     */
    private QCL_Server getOpenInUploadServerFromDB()
    {
        QCL_Server server = null;
        QCL_OpeninServerDatabaseManager database = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = database.query();
        if(cursor != null)
        {
            try
            {
                if(cursor.moveToFirst())
                {
                    int idColumn = cursor.getColumnIndex("OpeninServerID");
                    String serverId = cursor.getString(idColumn);
                    server = getServer(serverId);
                }
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        database.close();
        return server;
    }

    //////////////////////////////////////////////////////////////////////////////
    //functions that update server data
    public synchronized boolean updateServerNoChangeOrderToDB(String key, QCL_Server server)
    {
        boolean result = false;
        // Passes false as the manager's update flag, where updateServer passes true. Without the
        // database nothing is written and false is returned, but syncSharedServerInfo still runs.
        if(usingDatabase)
        {
            result = result | updateServerToDB(key, server, false);
        }
        else
        {
            result = false;
        }
        syncSharedServerInfo();
        return result;
    }

    /**
     * Writes every column of an existing row and then the role tables, passing true as the
     * manager's update flag. There is no usingDatabase check. It returns false for a blank id, a
     * null server, an unknown id, or a port string that is not a number.
     */
    public synchronized boolean updateServer(String key, QCL_Server server)
    {
        boolean result = false;
        result = result | updateServerToDB(key, server, true);
        syncSharedServerInfo();
        return result;
    }

    /** Stores the myQNAPcloud name of a known server. */
    public synchronized boolean updateServerMyqnapcloudDDNS(String key, QCL_Server server) {
        // Both checks must pass before the update manager is opened. Only the cloud-name column is
        // written, with false as the update flag; the role tables are not touched.
        if (key == null || key.equals("") || server == null) return false;
        if (getServerByUniqueID(key) == null) return false;
        try {
            ContentValues cv = new ContentValues();
            cv.put(QCL_ServerListDatabase.COLUMNNAME_SERVERMYCLOUDNAS, server.getMycloudnas());
            QCL_ServerListDatabaseManager database = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            database.update(cv, key, false);
            database.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Writes only the external IP, the local IP string and the DDNS list of an existing row, with
     * false as the update flag. It returns false for a blank key, a null server, an unknown id or
     * an exception.
     */
    public synchronized boolean updateServerIPInfoToDB(String key, QCL_Server server) {
        if (key == null || key.equals("") || server == null) return false;
        if (getServerByUniqueID(key) == null) return false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("internetip", server.getExternalIP());
            cv.put("localip", server.getLocalIPstring());
            cv.put("ddns", server.getDdnsListString());
            QCL_ServerListDatabaseManager database = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            database.update(cv, key, false);
            database.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Full-row update. It confirms the row exists through getServerByUniqueID and fills
     * ContentValues from every stored field of data. It writes them with the caller's update flag,
     * copies the same values into the monitor table for one host package, then refreshes the role
     * tables. Any exception, such as a port that is not a number, is logged and returns false; one
     * thrown after the write leaves the row updated.
     */
    private boolean updateServerToDB(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            QCL_Server oldData = getServerByUniqueID(uniqueID);
            if (oldData == null) return false;
            try {
                ContentValues updateValues = new ContentValues();
                String qsyncVersion = data.getQsyncVersion();
                // Written only when non-empty, so a server object with no sync version leaves the
                // stored qsync_ver value in place.
                if (qsyncVersion != null && !qsyncVersion.isEmpty()) {
                    updateValues.put("qsync_ver", qsyncVersion);
                }
                updateValues.put("name", data.getName());
                updateValues.put("hostip", data.getHost());
                updateValues.put("internetip", data.getExternalIP());
                updateValues.put("localip", data.getLocalIPstring());
                updateValues.put("ddns", data.getDdnsListString());
                updateValues.put("login_id", data.getUsername());
                String pw = data.getPassword();
                // The stored password follows the remember flag. When it is "1", the password is
                // encoded with the security version read from the global table at this moment;
                // otherwise the column is set to an empty string, so forgetting a password erases
                // it from storage.
                if (data.getDoRememberPassword().equals("1")) {
                    updateValues.put("login_password", QCL_DatabaseUtil.passwordEncode(pw, getSecurityVersion()));
                } else {
                    updateValues.put("login_password", "");
                }
                // Stored as a boolean, true only when the remember flag is exactly "1".
                // getServerInfo reads it back as "1" or "0" text.
                updateValues.put("remember_password", data.getDoRememberPassword().equals("1"));
                updateValues.put("ssl_login", data.getSSL().equals("1"));

                // These five port strings go through Integer.parseInt, so "8080" is stored as the
                // integer 8080. An empty string or "abc" throws NumberFormatException, and that
                // happens before anything is written.
                updateValues.put("port", Integer.parseInt(data.getPort()));
                updateValues.put("system_port", Integer.parseInt(data.getSystemPort()));
                updateValues.put("system_ssl_port", Integer.parseInt(data.getSystemSSLPort()));
                updateValues.put("web_port", Integer.parseInt(data.getWebPort()));
                updateValues.put("web_ssl_port", Integer.parseInt(data.getWebSSLPort()));
                // The WebDAV port is stored as the object gives it, not parsed, so it cannot fail
                // this way.
                updateValues.put("webdav_port", data.getWebDavPort());

                updateValues.put("login_refresh", data.getLoginRefresh());
                // Numbers from here on are stored as text. getServerInfo reads these columns with
                // getString and parses them, so they must stay numeric strings.
                updateValues.put("song_cache_number", String.valueOf(data.getSongCacheNumber()));
                updateValues.put("photo_auto_upload_path", data.getPhotoAutoUploadPath());
                updateValues.put("nas_uid", data.getNASUid());
                updateValues.put("fw_version", data.getFWversion());
                updateValues.put("fw_number", data.getFirmwareNumber());
                updateValues.put("fw_build", data.getFirmwareBuild());
                updateValues.put("mac0", data.getMAC0());
                // The MAC list is stored semicolon-joined; ConverStringToMacArrayList splits it
                // again when the row is read.
                updateValues.put("mac_list", ConverMacListToString(data.getMacList()));
                updateValues.put("internal_http_port", String.valueOf(data.getInternalHttpPort()));
                updateValues.put("internal_https_port", String.valueOf(data.getInternalHttpsPort()));
                updateValues.put("external_http_port", String.valueOf(data.getExternalHttpPort()));
                updateValues.put("external_https_port", String.valueOf(data.getExternalHttpsPort()));
                updateValues.put("last_connect_address", data.getLastConnectAddr());
                updateValues.put("last_connect_port", data.getLastConnectPort());
                updateValues.put("already_try_address_list", data.getAlreadyTryListString());
                updateValues.put("connect_list", data.getConnectListString());
                updateValues.put("last_connect_type", String.valueOf(data.getLastConnectType()));
                // Stored as "1" or "0" text, which getServerInfo compares with "1".
                updateValues.put("remember_login_first_priority", data.isRememberLoginFirstPriority() ? "1" : "0");
                updateValues.put("login_first_priority", String.valueOf(data.getLoginFirstPriority()));
                // Booleans in ContentValues are stored by SQLite as 1 or 0. getServerInfo reads
                // them as text and treats only "1" as true.
                updateValues.put("use_auto_port", data.isUseAutoPort());
                updateValues.put("user_input_internal_port", data.getUserInputInternalPort());
                updateValues.put("user_input_external_port", data.getUserInputExternalPort());
                updateValues.put("user_input_port_mode", data.getHostUseInputPortMode());

                updateValues.put("model_name", data.getModelName());
                updateValues.put("internal_model_name", data.getInternalModelName());
                updateValues.put("display_model_name", data.getDisplayModelName());
                updateValues.put("is_qgenie", data.isQGenie());
                updateValues.put("is_guest_login", data.isGuestLogin());
                updateValues.put("unknown_domainip", data.isUnknownDomainIP());
                updateValues.put("system_cmd_process_failed", data.isSystemCmdProcessFailed());

                // userHome and Qsync field management
                updateValues.put("user_home", data.isUserHome());
                // The qsync column holds the auto-upload flag. Together with isQGenie it decides
                // which role table is refreshed below.
                updateValues.put("qsync", data.isEnableAutoUpload());
                updateValues.put("qsync_folder", data.isQsyncFolderEnable());
                updateValues.put("ssl_certificate_stored", data.isSslCertificatePass());

                updateValues.put("pair_id", data.getPairID());
                updateValues.put("pair_status", data.getPairStatus());
                updateValues.put("unpair_status", data.getUnpairStatus());
                updateValues.put("need_to_update_pair_at_next_login", data.isNeedToUpdatePairAtNextLogin());
                updateValues.put("qtoken", data.getQtoken());

                updateValues.put("group_uid", data.getGroupUID());
                updateValues.put("tv_remote_devices", data.isTVRemoteServer());
                updateValues.put("is_openin_nas", data.isOpeninServer());
                updateValues.put("openin_upload_path", data.getOpeninUploadPath());
                updateValues.put("has_ssl_login_pass", data.isHasSSLLoginPass());
                updateValues.put("NasUserUid", data.getNasUserId());
                updateValues.put("is_newserver", data.isNewServer());
                updateValues.put("is_support_sleep_mode", data.isSupportSleepMode());
                updateValues.put("is_monitorfolder_nas", data.isMonitorFolderServer());
                updateValues.put("monitorfolder_upload_path", data.getMonitorFolderUploadPath());
                updateValues.put("monitorfolder_upload_displaypath", data.getMonitorFolderUploadDisplayPath());
                updateValues.put("photo_auto_upload_displaypath", data.getPhotoAutoUploadDisplayPath());
                updateValues.put("openin_upload_displaypath", data.getOpeninUploadDisplayPath());

                updateValues.put("cloud_qid", data.getQid());
                updateValues.put("cloud_device_id", data.getDeviceId());
                updateValues.put("cloud_device_type", data.getCloudDeviceBelongType());

                updateValues.put("func_bit", data.getFunctionBit());
                updateValues.put("cuid", data.getCuid());
                updateValues.put("recycle", data.isRecycle());
                updateValues.put("nas_device_name", data.getDeviceName());
                updateValues.put("myqnapcloudlink_enable", data.isMyqnapcloudLinkEnable());
                // Stored as a blob. getServerInfo turns it back into a HashMap with
                // ObjectInputStream.
                updateValues.put("metadata", data.getBytesFromMetaData());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                // The row is written before the role tables are touched. The role setters read
                // servers back from this table, so they see the new values.
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();

                // Only when the host package is com.zendavel.qsync is the same set of values also
                // written to the monitor-server table, keyed by unique ID, NAS UID and NAS user
                // ID. This must run before the role updates below, since they rely on the row
                // already being saved.
                if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
                    // The same ContentValues, qsync_ver included when present, go into the monitor
                    // table, matched on unique ID, NAS UID and NAS user ID.
                    QCL_MonitorServerDatabaseManager monitorServerDatabaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
                    monitorServerDatabaseManager.update(updateValues, data.getUniqueID(), data.getNASUid(), data.getNasUserId());
                    monitorServerDatabaseManager.close();
                }

                // This method only sets roles; it never clears them, so a server whose flags are
                // off keeps any role row it already had. Auto-upload goes to the QGenie table for
                // QGenie servers and to the sync table for all others.
                if(data.isEnableAutoUpload()) {
                    if (data.isQGenie()) {
                        setQGenieAutoUploadServerByServerIDToDB(uniqueID);
                    } else {
                        setQsyncServerByServerIDToDB(uniqueID);
                    }
                }
                if(data.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToDB(uniqueID);
                }
                if(data.isMonitorFolderServer()) {
                    // Goes through the public wrapper, so the monitor-folder role is skipped when
                    // usingDatabase is false, while the other three setters run regardless.
                    setMonitorFolderUploadServerByServerID(uniqueID);
                }

                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Applies shared-profile edits to the server-list rows of a group. It builds the same values
     * as updateServerToDB, but group_uid is forced to the id argument and time_used comes from the
     * modified time, and there is no existence check. Rows are chosen by group UID. When the first
     * matching row has no group UID, or the group query gives no cursor, the row with that unique
     * id is updated instead.
     */
    private boolean updateCopyServerToDB(String uniqueID, QCL_Server copyServerData) {
        if (uniqueID != null && !uniqueID.equals("") && copyServerData != null) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put("name", copyServerData.getName());
                updateValues.put("hostip", copyServerData.getHost());
                updateValues.put("internetip", copyServerData.getExternalIP());
                updateValues.put("localip", copyServerData.getLocalIPstring());
                updateValues.put("ddns", copyServerData.getDdnsListString());
                updateValues.put("login_id", copyServerData.getUsername());
                // Same remember rule as the full update: encoded with the current security version
                // only when the flag is "1", otherwise cleared.
                String pw = copyServerData.getPassword();
                if (copyServerData.getDoRememberPassword().equals("1")) {
                    updateValues.put("login_password", QCL_DatabaseUtil.passwordEncode(pw, getSecurityVersion()));
                } else {
                    updateValues.put("login_password", "");
                }
                updateValues.put("remember_password", copyServerData.getDoRememberPassword().equals("1"));
                updateValues.put("ssl_login", copyServerData.getSSL().equals("1"));

                // These parses can throw before any write, which makes the whole method return
                // false.
                updateValues.put("port", Integer.parseInt(copyServerData.getPort()));
                updateValues.put("system_port", Integer.parseInt(copyServerData.getSystemPort()));
                updateValues.put("system_ssl_port", Integer.parseInt(copyServerData.getSystemSSLPort()));
                updateValues.put("web_port", Integer.parseInt(copyServerData.getWebPort()));
                updateValues.put("web_ssl_port", Integer.parseInt(copyServerData.getWebSSLPort()));
                updateValues.put("webdav_port", copyServerData.getWebDavPort());

                updateValues.put("login_refresh", copyServerData.getLoginRefresh());
                updateValues.put("song_cache_number", String.valueOf(copyServerData.getSongCacheNumber()));
                updateValues.put("photo_auto_upload_path", copyServerData.getPhotoAutoUploadPath());
                updateValues.put("nas_uid", copyServerData.getNASUid());
                updateValues.put("fw_version", copyServerData.getFWversion());
                updateValues.put("fw_number", copyServerData.getFirmwareNumber());
                updateValues.put("fw_build", copyServerData.getFirmwareBuild());
                updateValues.put("mac0", copyServerData.getMAC0());
                updateValues.put("mac_list", ConverMacListToString(copyServerData.getMacList()));
                updateValues.put("internal_http_port", String.valueOf(copyServerData.getInternalHttpPort()));
                updateValues.put("internal_https_port", String.valueOf(copyServerData.getInternalHttpsPort()));
                updateValues.put("external_http_port", String.valueOf(copyServerData.getExternalHttpPort()));
                updateValues.put("external_https_port", String.valueOf(copyServerData.getExternalHttpsPort()));
                updateValues.put("last_connect_address", copyServerData.getLastConnectAddr());
                updateValues.put("last_connect_port", copyServerData.getLastConnectPort());
                updateValues.put("already_try_address_list", copyServerData.getAlreadyTryListString());
                updateValues.put("connect_list", copyServerData.getConnectListString());
                updateValues.put("last_connect_type", String.valueOf(copyServerData.getLastConnectType()));
                updateValues.put("remember_login_first_priority", copyServerData.isRememberLoginFirstPriority() ? "1" : "0");
                updateValues.put("login_first_priority", String.valueOf(copyServerData.getLoginFirstPriority()));
                updateValues.put("use_auto_port", copyServerData.isUseAutoPort());
                updateValues.put("user_input_internal_port", copyServerData.getUserInputInternalPort());
                updateValues.put("user_input_external_port", copyServerData.getUserInputExternalPort());
                updateValues.put("user_input_port_mode", copyServerData.getHostUseInputPortMode());

                updateValues.put("model_name", copyServerData.getModelName());
                updateValues.put("internal_model_name", copyServerData.getInternalModelName());
                updateValues.put("display_model_name", copyServerData.getDisplayModelName());
                updateValues.put("is_qgenie", copyServerData.isQGenie());
                updateValues.put("is_guest_login", copyServerData.isGuestLogin());
                updateValues.put("unknown_domainip", copyServerData.isUnknownDomainIP());
                updateValues.put("system_cmd_process_failed", copyServerData.isSystemCmdProcessFailed());

                // userHome and Qsync related fields management
                updateValues.put("user_home", copyServerData.isUserHome());
                updateValues.put("qsync", copyServerData.isEnableAutoUpload());
                updateValues.put("qsync_folder", copyServerData.isQsyncFolderEnable());
                updateValues.put("ssl_certificate_stored", copyServerData.isSslCertificatePass());

                updateValues.put("pair_status", copyServerData.getPairStatus());
                updateValues.put("unpair_status", copyServerData.getUnpairStatus());
                updateValues.put("need_to_update_pair_at_next_login", copyServerData.isNeedToUpdatePairAtNextLogin());
                updateValues.put("pair_id", copyServerData.getPairID());
                updateValues.put("qtoken", copyServerData.getQtoken());
                // group_uid is set to the id argument, which updateAppServerInfo supplies as the
                // shared profile's group UID. Every updated row keeps that value.
                updateValues.put("group_uid", uniqueID);
                // time_used takes the modified time of the shared profile. getServerInfo reads
                // this column back as the server's modified time.
                updateValues.put("time_used", copyServerData.getModifiedTime());
                updateValues.put("tv_remote_devices", copyServerData.isTVRemoteServer());
                updateValues.put("is_openin_nas", copyServerData.isOpeninServer());
                updateValues.put("openin_upload_path", copyServerData.getOpeninUploadPath());
                updateValues.put("has_ssl_login_pass", copyServerData.isHasSSLLoginPass());
                updateValues.put("NasUserUid", copyServerData.getNasUserId());
                updateValues.put("is_newserver", copyServerData.isNewServer());
                updateValues.put("is_support_sleep_mode", copyServerData.isSupportSleepMode());
                updateValues.put("is_monitorfolder_nas", copyServerData.isMonitorFolderServer());
                updateValues.put("monitorfolder_upload_path", copyServerData.getMonitorFolderUploadPath());
                updateValues.put("monitorfolder_upload_displaypath", copyServerData.getMonitorFolderUploadDisplayPath());
                updateValues.put("photo_auto_upload_displaypath", copyServerData.getPhotoAutoUploadDisplayPath());
                updateValues.put("openin_upload_displaypath", copyServerData.getOpeninUploadDisplayPath());

                updateValues.put("cloud_qid", copyServerData.getQid());
                updateValues.put("cloud_device_id", copyServerData.getDeviceId());
                updateValues.put("cloud_device_type", copyServerData.getCloudDeviceBelongType());
                updateValues.put("func_bit", copyServerData.getFunctionBit());
                updateValues.put("cuid", copyServerData.getCuid());
                updateValues.put("recycle", copyServerData.isRecycle());
                updateValues.put("nas_device_name", copyServerData.getDeviceName());
                updateValues.put("myqnapcloudlink_enable", copyServerData.isMyqnapcloudLinkEnable());
                updateValues.put("metadata", copyServerData.getBytesFromMetaData());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

                Cursor c = databaseManager.queryByGroupUID(uniqueID); //  Note: Use GroupUID
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // From here on, copyServerData refers to the stored row read from the
                            // cursor. The role checks further down therefore use the flags that
                            // row held before this update, not the incoming values.
                            copyServerData = getServerInfo(c);
                            if (copyServerData.getGroupUID().equals("")) {
                                // Entries without a group UID are updated by unique ID.
                                if (databaseManager.queryByUniqueId(uniqueID) != null) {
                                    databaseManager.update(updateValues, uniqueID, false);
                                }
                            } else {
                                // Otherwise every entry of the group is updated.
                                databaseManager.updateByGroupUID(updateValues, uniqueID, false);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    } finally {
                        c.close();
                    }
                } else {
                    // With no cursor from the group query, it falls back to updating by unique id
                    // when that lookup gives a cursor.
                    if (databaseManager.queryByUniqueId(uniqueID) != null) {
                        databaseManager.update(updateValues, uniqueID, false);
                    }
                }

                if(copyServerData.isEnableAutoUpload()) {
                    if (copyServerData.isQGenie()) {
                        setQGenieAutoUploadServerByServerIDToDB(uniqueID);
                    } else {
                        setQsyncServerByServerIDToDB(uniqueID);
                    }
                }
                if(copyServerData.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToDB(uniqueID);
                }
                if(copyServerData.isMonitorFolderServer()) {
                    setMonitorFolderUploadServerByServerID(uniqueID);
                }
                // Closed only after the role setters have run.
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Writes the four pairing columns of a row with the caller's update flag. There is no
     * existence check, so it returns true whenever the write does not throw.
     */
    private boolean updateServerPairInfoToDB(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put("pair_id", data.getPairID());
                updateValues.put("pair_status", data.getPairStatus());
                updateValues.put("unpair_status", data.getUnpairStatus());
                updateValues.put("need_to_update_pair_at_next_login", data.isNeedToUpdatePairAtNextLogin());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Without the database nothing is written and false is returned.
     */
    public synchronized boolean updateServerTryDefaultPort(String uniqueID, boolean tryDefault) {
        if (usingDatabase) {
            return updateServerTryDefaultPortToDB(uniqueID, tryDefault);
        } else {
            return false;
        }
    }

    /**
     * Writes only try_default_port, with false as the update flag. getServerInfo does not read
     * that column back into the server object.
     */
    private boolean updateServerTryDefaultPortToDB(String uniqueID, boolean tryDefault) {
        if (uniqueID != null && !uniqueID.equals("")) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put("try_default_port", tryDefault);

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, false);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Passes true as the manager's update flag, unlike updateServerIPInfoToDB, which writes the
     * same address columns with false.
     */
    public synchronized boolean updateServerDomainList(String uniqueID, QCL_Server data) {
        if (usingDatabase) {
            return updateServerDomainListToDB(uniqueID, data, true);
        } else {
            return false;
        }
    }

    /**
     * Writes the password, the unknown-domain flag, the login refresh value and the three address
     * columns. The password follows the same remember rule as the full update: encoded when the
     * flag is "1", empty otherwise.
     */
    private boolean updateServerDomainListToDB(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            try {
                ContentValues updateValues = new ContentValues();
                String pw = data.getPassword();
                if (data.getDoRememberPassword().equals("1")) {
                    updateValues.put("login_password", QCL_DatabaseUtil.passwordEncode(pw, getSecurityVersion()));
                } else {
                    updateValues.put("login_password", "");
                }

                updateValues.put("unknown_domainip", data.isUnknownDomainIP());
                updateValues.put("login_refresh", data.getLoginRefresh());

                updateValues.put("internetip", data.getExternalIP());
                updateValues.put("localip", data.getLocalIPstring());
                updateValues.put("ddns", data.getDdnsListString());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    public synchronized boolean updateServerIsSupportSleepMode(String uniqueID, QCL_Server data) {
        if (usingDatabase) {
            return updateServerIsSupportSleepMode(uniqueID, data, true);
        } else {
            return false;
        }
    }

    /**
     * Writes only is_support_sleep_mode, logging the value first. It returns false for a blank id,
     * null data or an exception.
     */
    private boolean updateServerIsSupportSleepMode(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            try {
                ContentValues updateValues = new ContentValues();
                boolean isSupportSleepMode = data.isSupportSleepMode();
                DebugLog.log("isSupportSleepMode = " + isSupportSleepMode);
                updateValues.put("is_support_sleep_mode", isSupportSleepMode);

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

	/**
	 * Runs updateServerListToDB only when usingDatabase is true; the share-profile sync runs
	 * either way, and the result stays false without the database.
	 */
	public synchronized boolean updateServerList() {
		boolean result = false;
		if (usingDatabase) {
			result = updateServerListToDB();
		}
		syncSharedServerInfo();
		return result;
	}

	/**
	 * Goes through every stored server and rewrites those whose remember flag is "0" or empty with
	 * a blank password, through updateServerToDB without reordering. It returns true when at least
	 * one server exists and the loop finishes, and false for an empty list or an exception.
	 */
	private boolean updateServerListToDB() {
		try {
			// getServerList is synchronized on this same instance, so calling it here does not
			// block.
			ArrayList<QCL_Server> serverList = getServerList();
			if (serverList != null && serverList.size() > 0) {
				for (QCL_Server server : serverList) {
					String serverId = server.getUniqueID();
					String rememberPassword = server.getDoRememberPassword();
					// Clear the stored password of servers that do not remember it
					if (rememberPassword.equals("0") || rememberPassword.equals("")) {
						DebugLog.log("QBW_ServerController - rememberPassword = false, ServerID = " + serverId);
						server.setPassword("");
						// updateServerToDB also clears the stored password column for these
						// servers, since their remember flag is not "1", and it refreshes their
						// role tables as a side effect.
						updateServerToDB(serverId, server, false);
					}
				}
				return true;
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	public synchronized boolean deleteServerByQid(String qid) {
		if (usingDatabase) {
			return deleteServerByQidFromDB(qid);
		}
		return false;
	}

	/**
	 * Returns the unique ids of all rows with this qid as the manager reports them. There is no
	 * usingDatabase check, and the manager is not closed here.
	 */
	public synchronized ArrayList<String> queryServerUniqueIdByQid(String qid) {
		QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
		return db.queryServerUniqueIdListByQid(qid);
	}

	/**
	 * Removes every server-list row with the given qid and returns true unless the delete throws.
	 * Role tables and the monitor table are not touched.
	 */
	private boolean deleteServerByQidFromDB(String qid) {
		try {
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			db.deleteByQid(qid);
			db.close();
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * There is no usingDatabase check. It removes the row and, for one host package, its copy in
	 * the monitor table.
	 */
	public synchronized boolean deleteServer(String serverId) {
		return deleteServerFromDB(serverId);
	}

	/**
	 * Deletes the monitor-table row with this id and returns true unless the delete throws.
	 */
	public synchronized boolean deleteMonitorServer(String serverId) {
		try {
			QCL_MonitorServerDatabaseManager db = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
			db.delete(serverId);
			db.close();
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	private boolean deleteServerFromDB(String serverId) {
		try {
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			db.delete(serverId);
			db.close();

			//delete monitor server by serverID
			if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
				deleteMonitorServer(serverId);
			}
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * Deletes every row that shares the group UID. This is how a removed shared profile is dropped
	 * from this app.
	 */
	private boolean deleteCopyServerFromDB(String groupUid) {
		try {
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			db.deleteByGroupUID(groupUid);
			db.close();
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * Inserts into the main server list under a new random UUID and returns true on success.
	 */
	public synchronized boolean newServer(QCL_Server server) {
		return newServerToDB(server);
	}

	/**
	 * Replaces any existing monitor row for this server, then inserts the server there under its
	 * own unique id rather than a new UUID.
	 */
	public synchronized boolean newMonitorServer(QCL_Server server) {
		QCL_Server monitorServer = getMonitorServer(server.getUniqueID(), QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal());
		if (monitorServer != null) {
			deleteMonitorServer(server.getUniqueID());
		}
		return newServerToDB(server, server.getUniqueID(), QCL_MonitorServerDatabaseManager.class);
	}

	private boolean newServerToDB(QCL_Server server) {
		return newServerToDB(server, "", QCL_ServerListDatabaseManager.class);
	}

	/**
	 * Builds a full row from the server and inserts it into the table chosen by dbClass, then
	 * registers the server in each role table its flags select. A null server returns false at
	 * once. An exception from parsing a port or from the insert is logged and returns false; if it
	 * happens before the insert, no row is written.
	 */
	private boolean newServerToDB(QCL_Server server, String uniqueId, Class<?> dbClass) {
		if (server == null) {
			return false;
		}
		try {

			ContentValues row = new ContentValues();
			// uniqueId is generated only when none is given (server list table)
			if ((uniqueId == null) || uniqueId.isEmpty()) {
				// A null or empty id gets a random UUID. The local variable is reassigned, so the
				// role setters below use the generated id.
				uniqueId = UUID.randomUUID().toString();
			}
			row.put("unique_id", uniqueId);
			row.put("pair_id", server.getPairID());
			row.put("name", server.getName());
			row.put("hostip", server.getHost());
			row.put("internetip", server.getExternalIP());
			row.put("localip", server.getLocalIPstring());
			row.put("ddns", server.getDdnsListString());
			row.put("login_id", server.getUsername());
			// Unlike the update paths, the password is encoded here whatever the remember flag
			// says.
			row.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), getSecurityVersion()));
			row.put("remember_password", server.getDoRememberPassword().equals("1"));
			row.put("ssl_login", server.getSSL().equals("1"));
			// Same integer parsing as the update paths; a non-numeric port aborts before the
			// insert.
			row.put("port", Integer.parseInt(server.getPort()));
			row.put("system_port", Integer.parseInt(server.getSystemPort()));
			row.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
			row.put("web_port", Integer.parseInt(server.getWebPort()));
			row.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
			row.put("webdav_port", server.getWebDavPort());
			row.put("login_refresh", server.getLoginRefresh());
			row.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
			row.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
			row.put("nas_uid", server.getNASUid());
			row.put("fw_version", server.getFWversion());
			row.put("fw_number", server.getFirmwareNumber());
			row.put("fw_build", server.getFirmwareBuild());
			String mac0 = server.getMAC0();
			row.put("mac0", mac0);
			row.put("mac_list", ConverMacListToString(server.getMacList()));
			row.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
			row.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
			row.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
			row.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
			row.put("last_connect_address", server.getLastConnectAddr());
			row.put("last_connect_port", server.getLastConnectPort());
			row.put("already_try_address_list", server.getAlreadyTryListString());
			row.put("connect_list", server.getConnectListString());
			row.put("last_connect_type", String.valueOf(server.getLastConnectType()));
			row.put("remember_login_first_priority", (server.isRememberLoginFirstPriority() == true) ? "1" : "0");
			row.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
			row.put("use_auto_port", server.isUseAutoPort());
			row.put("user_input_internal_port", server.getUserInputInternalPort());
			row.put("user_input_external_port", server.getUserInputExternalPort());
			row.put("user_input_port_mode", server.getHostUseInputPortMode());
			row.put("model_name", server.getModelName());
			row.put("internal_model_name", server.getInternalModelName());
			row.put("display_model_name", server.getDisplayModelName());
			row.put("is_qgenie", server.isQGenie());
			row.put("is_guest_login", server.isGuestLogin());
			row.put("unknown_domainip", server.isUnknownDomainIP());
			row.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
			row.put("user_home", server.isUserHome());
			row.put("qsync", server.isEnableAutoUpload());
			row.put("qsync_folder", server.isQsyncFolderEnable());
			row.put("ssl_certificate_stored", server.isSslCertificatePass());
			row.put("pair_status", server.getPairStatus());
			row.put("unpair_status", server.getUnpairStatus());
			row.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
			row.put("qtoken", server.getQtoken());

			// Group UID => MD5(login mac address + current GMT time)
			long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
			// Millisecond clock in decimal text. With mac0 "m" and a clock value of 42, the MD5
			// input is the bytes of "m42" in the platform's default charset. An empty mac0 leaves
			// only the time, so two servers created in the same millisecond with the same mac0 get
			// the same group UID.
			String timestamp = Long.toString(currentTime);
			row.put("group_uid", QCL_MD5.getMD5((mac0 + timestamp).getBytes()));
			row.put("tv_remote_devices", server.isTVRemoteServer());
			row.put("is_openin_nas", server.isOpeninServer());
			row.put("openin_upload_path", server.getOpeninUploadPath());
			row.put("has_ssl_login_pass", server.isHasSSLLoginPass());
			row.put("NasUserUid", server.getNasUserId());
			row.put("is_newserver", server.isNewServer());
			row.put("is_support_sleep_mode", server.isSupportSleepMode());
			row.put("is_monitorfolder_nas", server.isMonitorFolderServer());
			row.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
			row.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
			row.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
			row.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
			row.put("cloud_qid", server.getQid());
			row.put("cloud_device_id", server.getDeviceId());
			row.put("cloud_device_type", server.getCloudDeviceBelongType());
			row.put("func_bit", server.getFunctionBit());
			row.put("cuid", server.getCuid());
			row.put("recycle", server.isRecycle());
			row.put("nas_device_name", server.getDeviceName());
			row.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
			row.put("metadata", server.getBytesFromMetaData());
			QCL_ServerListDatabaseManager db = null;
			// The table is chosen by comparing class objects; only these two manager classes are
			// handled.
			if (dbClass == QCL_ServerListDatabaseManager.class) {
				db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			} else if (dbClass == QCL_MonitorServerDatabaseManager.class) {
				// qsync_ver is added only for the monitor table; the main list insert leaves that
				// column out.
				row.put("qsync_ver", server.getQsyncVersion());
				db = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
			}
			db.insert(row);
			db.close();

			// The role setters receive the id chosen above, so a generated UUID and a supplied one
			// are handled alike.
			if (server.isEnableAutoUpload()) {
				if (server.isQGenie()) {
					setQGenieAutoUploadServerByServerIDToDB(uniqueId);
				} else {
					setQsyncServerByServerIDToDB(uniqueId);
				}
			}
			if (server.isOpeninServer()) {
				setOpenInUploadServerByServerIDToDB(uniqueId);
			}

			if (server.isMonitorFolderServer()) {
				setMonitorFolderUploadServerByServerID(uniqueId);
			}

			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * Inserts a copy of a shared profile under a new UUID. It keeps the profile's group UID and
	 * passes its modified time to the insert. If a row with the same group UID already exists, it
	 * returns false and inserts nothing, so a profile is copied into this app at most once.
	 */
	private boolean newCopyServerToDB(QCL_Server server) {
		if (server == null) {
			return false;
		}
		try {
			ContentValues row = new ContentValues();
			String uniqueId = UUID.randomUUID().toString();
			row.put("unique_id", uniqueId);
			row.put("pair_id", server.getPairID());
			row.put("name", server.getName());
			row.put("hostip", server.getHost());
			row.put("internetip", server.getExternalIP());
			row.put("localip", server.getLocalIPstring());
			row.put("ddns", server.getDdnsListString());
			row.put("login_id", server.getUsername());
			// The password is always encoded here, as in newServerToDB, regardless of
			// remember_password.
			row.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), getSecurityVersion()));
			row.put("remember_password", server.getDoRememberPassword().equals("1"));
			row.put("ssl_login", server.getSSL().equals("1"));
			row.put("port", Integer.parseInt(server.getPort()));
			row.put("system_port", Integer.parseInt(server.getSystemPort()));
			row.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
			row.put("web_port", Integer.parseInt(server.getWebPort()));
			row.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
			row.put("webdav_port", server.getWebDavPort());
			row.put("login_refresh", server.getLoginRefresh());
			row.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
			row.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
			row.put("nas_uid", server.getNASUid());
			row.put("fw_version", server.getFWversion());
			row.put("fw_number", server.getFirmwareNumber());
			row.put("fw_build", server.getFirmwareBuild());
			row.put("mac0", server.getMAC0());
			row.put("mac_list", ConverMacListToString(server.getMacList()));
			row.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
			row.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
			row.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
			row.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
			row.put("last_connect_address", server.getLastConnectAddr());
			row.put("last_connect_port", server.getLastConnectPort());
			row.put("already_try_address_list", server.getAlreadyTryListString());
			row.put("connect_list", server.getConnectListString());
			row.put("last_connect_type", String.valueOf(server.getLastConnectType()));
			row.put("remember_login_first_priority", (server.isRememberLoginFirstPriority() == true) ? "1" : "0");
			row.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
			row.put("use_auto_port", server.isUseAutoPort());
			row.put("user_input_internal_port", server.getUserInputInternalPort());
			row.put("user_input_external_port", server.getUserInputExternalPort());
			row.put("user_input_port_mode", server.getHostUseInputPortMode());
			row.put("model_name", server.getModelName());
			row.put("internal_model_name", server.getInternalModelName());
			row.put("display_model_name", server.getDisplayModelName());
			row.put("is_qgenie", server.isQGenie());
			row.put("is_guest_login", server.isGuestLogin());
			row.put("unknown_domainip", server.isUnknownDomainIP());
			row.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
			row.put("user_home", server.isUserHome());
			row.put("qsync", server.isEnableAutoUpload());
			row.put("qsync_folder", server.isQsyncFolderEnable());
			row.put("ssl_certificate_stored", server.isSslCertificatePass());
			row.put("pair_status", server.getPairStatus());
			row.put("unpair_status", server.getUnpairStatus());
			row.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
			row.put("qtoken", server.getQtoken());
			// Kept from the source profile instead of being generated, so every app's copy shares
			// one group UID and later edits and deletes can find them all.
			String groupUid = server.getGroupUID();
			row.put("group_uid", groupUid);
			row.put("tv_remote_devices", server.isTVRemoteServer());
			// Not put into the row; it is passed to the two-argument insert below.
			String modifyTime = server.getModifiedTime();
			row.put("is_openin_nas", server.isOpeninServer());
			row.put("openin_upload_path", server.getOpeninUploadPath());
			row.put("has_ssl_login_pass", server.isHasSSLLoginPass());
			row.put("NasUserUid", server.getNasUserId());
			row.put("is_newserver", server.isNewServer());
			row.put("is_support_sleep_mode", server.isSupportSleepMode());
			row.put("is_monitorfolder_nas", server.isMonitorFolderServer());
			row.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
			row.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
			row.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
			row.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
			row.put("cloud_qid", server.getQid());
			row.put("cloud_device_id", server.getDeviceId());
			row.put("cloud_device_type", server.getCloudDeviceBelongType());
			row.put("func_bit", server.getFunctionBit());
			row.put("cuid", server.getCuid());
			row.put("nas_device_name", server.getDeviceName());
			row.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
			row.put("recycle", server.isRecycle());
			row.put("metadata", server.getBytesFromMetaData());
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			// Skip the insert when a server with the same group UID already exists
			Cursor cursor = db.queryByGroupUID(groupUid);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						QCL_Server qnapServer = getServerInfo(cursor);
						// Compares the found row's group UID before treating it as a duplicate,
						// since the query's matching rule is not visible from here.
						if (qnapServer.getGroupUID().equals(groupUid)) {
							return false;
						}
					}
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The two-argument insert receives the profile's modified time along with the row.
			db.insert(row, modifyTime);
			db.close();

			if (server.isEnableAutoUpload()) {
				if (server.isQGenie()) {
					setQGenieAutoUploadServerByServerIDToDB(uniqueId);
				} else {
					setQsyncServerByServerIDToDB(uniqueId);
				}
			}
			if (server.isOpeninServer()) {
				setOpenInUploadServerByServerIDToDB(uniqueId);
			}

			if (server.isMonitorFolderServer()) {
				setMonitorFolderUploadServerByServerID(uniqueId);
			}
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}


    /**
     * Brings each stored version to this release's target in a fixed order: global, security, main
     * database, transfer status for some packages, the sync databases for one package, QID info
     * for all, the mail cache for one package, then the monitor-server and profile-list tables for
     * the sync package. Each step overwrites result, so the return value reflects only the last
     * step that assigned it. A later step whose versions already match leaves it unchanged.
     */
    synchronized public boolean init() {
        boolean result = false;

        initing = true;
        // The global table is initialised only for packages that use the database, and before any
        // version is read from it.
        if (usingDatabase) { //wrapper has used database
            QCL_GlobalValueDatabaseManager globalValue = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
            globalValue.initGlobalTableValue();
            globalValue.close();
        }

        /****************************/
        /** 1.Gloval Version Part **/
        /****************************/
        int previousGlobalVersion = getGlobalVersionFromDB();
        int currentGlobalVersion = 12;
        DebugLog.log("currentGlobalVersion:" + currentGlobalVersion);
        DebugLog.log("previousGlobalVersion:" + previousGlobalVersion);
        // For example, a stored global version of 10 against the target 12 takes the upgrade path
        // and sets globalStatus to 1. A stored 13 takes the downgrade path, which writes 12 back
        // and shows a warning dialog.
        if (currentGlobalVersion > previousGlobalVersion) {
            globalStatus = 1;
            result = onUpgradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
            DebugLog.log("init() - global version upgrade");
        } else if (currentGlobalVersion < previousGlobalVersion) {
            globalStatus = 2;
            result = onDowngradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
            DebugLog.log("init() - global version downgrade");
        } else {
            globalStatus = 0;
            // Only this step sets result to true on equal versions. Later steps with matching
            // versions keep the value set here or by an earlier step.
            result = true;
            DebugLog.log("init() - global version is the same");
        }

        /****************************/
        /** 2.Security Version Part**/
        /****************************/
        {
            int previousSecurityVersion = getSecurityVersion();
            int currentSecurityVersion = 1;
            DebugLog.log("currentSecurityVersion:" + currentSecurityVersion);
            DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);

            // With a target of 1, the upgrade path runs only when the stored value is below 1,
            // such as 0 on a fresh table. securityStatus is what getStatus reports.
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
            // A stored 22 against the target 23 runs the server-list schema hooks, but only if the
            // list has rows. The version is recorded as 23 either way.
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
        // Only the listed packages track the transfer status version; for other packages
        // transferStatus keeps its previous value.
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
                // Each sync component passes its own manager, schema object and version column to
                // the generic onUpgradeDatabaseVersionForDB, which writes the new number into that
                // column.
                if (currentOfflineFileInfoDBVersion > previousOfflineFileInfoDBVersion) {
                    offlineFileInfoStatus = 1;
                    // The manager and schema object are created only inside the upgrade branch
                    // here. The later components create theirs before comparing, on every start.
                    QCL_OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = new QCL_OfflineFileInfoDatabaseManager(context);
                    QCL_OfflineFileInfoDatabase qclOfflineFileInfoDatabase = new QCL_OfflineFileInfoDatabase();
                    result = onUpgradeDatabaseVersionForDB(offlineFileInfoDatabaseManager, qclOfflineFileInfoDatabase, "offline_file_info_database_version", previousOfflineFileInfoDBVersion, currentOfflineFileInfoDBVersion);
                    DebugLog.log("init() - offline file info db version upgrade");
                } else if (currentOfflineFileInfoDBVersion < previousOfflineFileInfoDBVersion) {
                    offlineFileInfoStatus = 2;
                    // The downgrade goes through the shared path that takes only the target number
                    // and shows the standard warning.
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
            int previousQIDInfoDBVersion = getDBVersionFromGlobalValueTable("qid_info_version");
            int currentQIDInfoDBVersion = 6;
            DebugLog.log("currentQIDInfoDBVersion:" + currentQIDInfoDBVersion);
            DebugLog.log("previousQIDInfoDBVersion:" + previousQIDInfoDBVersion);

            // QID info runs for every package, on the default database name and version from
            // QCL_SQLiteDatabaseManager rather than this instance's databaseName.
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
                // Mail cache versions are checked only for one host package; the step sets no
                // status field.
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
            // The monitor-server and profile-list steps run only for the sync host package, the
            // same one whose server updates are copied into the monitor table.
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


        // Set after all steps even when some failed, so isInited reports that init finished, not
        // that it succeeded.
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
            // The after hook runs only when the before hook returns true. Both receive the same
            // list, which carries data from the first hook to the second.
            if (globalValueDatabase.beforeUpgradeVersion(db, context, dataArrayList, previousGlobalVersion, currentGlobalVersion)) {
                globalValueDatabase.afterUpgradeVersion(db, context, dataArrayList, previousGlobalVersion, currentGlobalVersion);
            }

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
     * Downgrade path: it records the target version so the next start sees a match, then shows a
     * message built from getAppName. flag becomes true before the dialog, so a failure while
     * showing it still returns true.
     */
    private boolean onDowngradeGlobalVersionForDB(int previousGlobalVersion, int currentGlobalVersion) {
        DebugLog.log("onDowngradeGlobalVersionForDB()");
        boolean flag = false;
        QCL_GlobalValueDatabaseManager globalValueDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        try {
            globalValueDatabaseManager.updateGlobalVersion(12);
            flag = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName,
                    String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception  e) {
            DebugLog.log(e);
        }

        globalValueDatabaseManager.close();
        return flag;
    }

    /** 2.Security Version Part **/

    private boolean onUpgradeSecurityVersion(int previousSecurityVersion, int currentSecurityVersion) {
        return onUpgradeSecurityVersionForDB(previousSecurityVersion, currentSecurityVersion);
    }

    /**
     * Upgrades the server-list rows only when the table has at least one row, then records
     * security version 1. flag is set to true after the hooks, so a before hook returning false
     * does not fail the step; only an exception does.
     */
    private boolean onUpgradeSecurityVersionForDB(int previousSecurityVersion, int currentSecurityVersion) {
        DebugLog.log("onUpgradeSecurityVersion()");
        boolean flag = false;
        QCL_ServerListDatabaseManager serverListDatabaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager globalValueDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        try {
            // An empty list skips the row migration entirely; there is nothing to re-encode.
            if (serverListDatabaseManager.getServerListDataCount() > 0) {
                SQLiteDatabase db = serverListDatabaseManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> dataArrayList = new ArrayList<HashMap<String, Object>>();
                QCL_ServerListDatabase serverListDatabase = new QCL_ServerListDatabase();
                flag = serverListDatabase.beforeUpgradeVersion(db, context, dataArrayList, previousSecurityVersion, currentSecurityVersion);
                if (flag) {
                    serverListDatabase.afterUpgradeVersion(db, context, dataArrayList, previousSecurityVersion, currentSecurityVersion);
                }
            }
            flag = true;
            // Written after the row migration, so getSecurityVersion keeps returning the old
            // number while the hooks run.
            globalValueDatabaseManager.updateSecurityVersion(1);
        } catch (Exception  e) {
            DebugLog.log(e);
            flag = false;
        }
        serverListDatabaseManager.close();
        globalValueDatabaseManager.close();
        return flag;
    }

    private boolean onDowngradeSecurityVersion() {
        return onDowngradeSecurityVersionForDB();
    }




    private boolean onUpgradeDatabaseVersion(int oldVersion, int newVersion) {
        return onUpgradeDatabaseVersionForDB(oldVersion, newVersion);
    }

    /**
     * Runs the server-list schema hooks when the table is not empty and stores database version 23
     * whether or not they ran. It returns false only on an exception.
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
                if (serverListDatabase.beforeUpgradeVersion(database, context, dataList, oldVersion, newVersion)) {
                    serverListDatabase.afterUpgradeVersion(database, context, dataList, oldVersion, newVersion);
                }
                // Closes the writable handle obtained from db before the version is written
                // through the separate global value manager.
                database.close();
            }

            gvDatabase.updateDatabaseVersion(23);
        }
        catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        db.close();
        gvDatabase.close();
        return result;
    }

    /**
     * Writes security version 1 back and warns the user. result is true once the write succeeds,
     * even if the dialog throws afterwards.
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
     * Same pattern for the main database version: it writes 23 back and then warns the user.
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
     * Collects every server's unique id and hands that list to the download and upload schema
     * objects, whose hooks run on the server list's writable database. Nothing is migrated when
     * the server list is empty, but transfer status version 1 is recorded either way. It returns
     * false only on an exception.
     */
    private boolean onUpgradeTransferStatusVersion(int oldVersion, int newVersion) {
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            if (db.getServerListDataCount() > 0) {
                SQLiteDatabase database = db.getWritableDatabase();

                ArrayList<HashMap<String, Object>> mServerListDatas = new ArrayList<HashMap<String, Object>>();
                // queryAllServerUniqueID fills the list in place, and both schema objects receive
                // the same list.
                db.queryAllServerUniqueID(database, mServerListDatas);

                {
                    DebugLog.log("Download Database upgrade");
                    new QCL_DownloadDatabaseManager(context, databaseName, null, databaseVersion);
                    ArrayList<HashMap<String, Object>> downloadDatas = new ArrayList<HashMap<String, Object>>();
                    QCL_DownloadDatabase downloadDatabase = new QCL_DownloadDatabase(mServerListDatas);
                    // Download hooks run before the upload hooks, on the same database handle;
                    // that handle is closed only after both.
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

    /**
     * Records transfer status version 1 and shows the standard warning dialog; it returns true
     * once the write succeeds.
     */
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
        // The version write goes through this handle. The globalvalue table is therefore updated
        // in the database owned by databaseManager, on the row whose id this instance's global
        // value manager reports.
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
            // Updates only the row whose _id matches. If none matches, nothing is written, no
            // exception occurs and result still becomes true.
            database.update("globalvalue", values, "_id=?", new String[]{globalValueId});
            result = true;
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // Closed in finally, so the handle is released even when a hook throws.
            database.close();
        }
        gvDatabase.close();
        return result;
    }

    /**
     * Uses the monitor manager's single-argument constructor, runs its schema hooks and records
     * monitor version 3. It returns false only on an exception.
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
            gvDatabase.updateMonitorServerDatabaseVersion(3);
        }
        catch (Exception e) {
            result = false;
            DebugLog.log(e);
        }
        gvDatabase.close();
        return result;
    }

    /**
     * Writes monitor version 3 back and shows the standard warning; true once the write succeeds.
     */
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
     * Reads the static flag, so any instance reports whether some instance has finished init.
     */
    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized boolean isIniting() {
        return initing;
    }

    /**
     * Reports only the security step's status, not the other status fields init sets.
     */
    public synchronized int getStatus() {
        return securityStatus;
    }

    /**
     * Read from the global value table on every call. Password encoding and decoding therefore
     * always use the stored number, which init may just have changed.
     */
    private int getSecurityVersion(){
        return getSecurityVersionFromDB();
    }

    private int getSecurityVersionFromDB(){
        QCL_GlobalValueDatabaseManager gvDatabase = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int version = gvDatabase.getSecurityVersion();
        gvDatabase.close();

        return version;
    }

    /**
     * Opens and closes its own global value manager on each call, as the other version getters
     * below do.
     */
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

    /**
     * Read through a dedicated getter, while the other sync components use
     * getDBVersionFromGlobalValueTable with a column name.
     */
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
     * Runs the profile-list schema hooks and records version 2. It returns false only on an
     * exception.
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

    /**
     * Writes profile-list version 2 back and shows the standard warning; true once the write
     * succeeds.
     */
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
     * Downgrade path shared by the component databases checked in init. It passes the given target
     * to updateDatabaseVersion, then shows the standard warning, and returns true once that write
     * succeeds.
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
     * Reads an integer from the named column of the global value table, for components that have
     * no dedicated getter.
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
     * Returns the _id of the first row from the manager's default query, as text, or an empty
     * string when the table is empty. Which row comes first depends on how that query orders rows.
     */
    private String getLatestServerIDFromDB() {
        String id = "";
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = db.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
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
     * Same first-row read, returning unique_id instead of the row id, or an empty string when the
     * table is empty or the read fails.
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

    /**
     * Builds a QCL_Server from a DOM node by reading each child element's text and converting it
     * to the matching type. A parse error stops reading, and the server is built from what was read.
     */
    private QCL_Server getServerInfoFromNode(Node profile) {
        String id = "";
        String serverName = "";
        String serverUrl = "";
        String serverUsername = "";
        String serverPassword = "";
        String serverAutoLogin = "";
        String serverPort = "";
        String serverUseSSL = "";
        String localIP = "";
        String serverMyCloudNAS = "";
        String serverDDNS = "";
        String serverExternalIP = "";
        int serverSongCacheNumber = 0;
        // Defaults kept when an element is absent: WebDAV port "80", web port 80, web SSL port
        // 8081, system port "8080", system SSL port "443", both user-input ports "-1", and
        // useAutoPort true.
        String webDavPort = "80";
        String serverLoginRefresh = "";
        String serverModifiedTime = "";
        String photoAutoUploadPath = "";
        String nasuid = "";
        String fwVersion = "";
        String mac0 = "";
        int internalHttpPort = 0;
        int internalHttpsPort = 0;
        int externalHttpPort = 0;
        int externalHttpsPort = 0;
        String lastConnectAddr = "";
        String lastConnectPort = "";
        String alreadyTryAddressList = "";
        String connectList = "";
        int lastConnectType = 0;
        boolean rememberLoginFirstPriority = false;
        int loginFirstPriority = 0;
        String fileStationAppVersion = "";
        String modelName = "";
        String internalModelName = "";
        String displayModelName = "";
        boolean isQGenie = false;
        boolean isGuestLogin = false;
        boolean useAutoPort = true;
        int hostUseInputPortMode = 0;
        String userInputInternalPort = "-1";
        String userInputExternalPort = "-1";
        boolean hasUnknownDomainIP = false;
        // Becomes 1 only when an unknownDomainIP element with text is read. While it stays 0, the
        // flag is derived from the local IP after the loop.
        int setUnknownDomainIP = 0;
        String openinUploadPath = "";

        boolean sslCertificatePass = false;
        String uniqueID = "";
        int webPort = 80;
        int webSSLPort = 8081;
        boolean hasSSLLoginPass = false;
        String pairID = "";
        String macList = "";
        String groupUID = "";
        String sysPort = "8080";
        String sysSSLPort = "443";
        boolean isTVRemoteServer = false;
        boolean isOpeninServer = false;
        String qtoken = "";

        try {
            // A node that is not an element skips the loop and yields a server built entirely from
            // the defaults.
            if (profile.getNodeType() == Node.ELEMENT_NODE) {
                NodeList childNodeList = profile.getChildNodes();
                id = "";
                serverName = "";
                serverUrl = "";
                serverUsername = "";
                serverPassword = "";
                serverAutoLogin = "";
                serverPort = "";
                serverUseSSL = "";
                localIP = "";
                serverMyCloudNAS = "";
                serverDDNS = "";
                serverExternalIP = "";
                serverLoginRefresh = "";
                serverModifiedTime = "";
                photoAutoUploadPath = "";
                nasuid = "";
                fwVersion = "";
                mac0 = "";
                lastConnectAddr = "";
                lastConnectPort = "";
                alreadyTryAddressList = "";
                connectList = "";
                fileStationAppVersion = "";
                modelName = "";
                internalModelName = "";
                displayModelName = "";
                openinUploadPath = "";

                uniqueID = "";
                pairID = "";
                macList = "";
                groupUID = "";
                useAutoPort = true;

                // These temporaries keep their value between children, so a numeric child without
                // usable text reuses the last value read into them.
                String songCacheNumber = "";
                String tmpNumberValue = "";

                // Element names are matched case-sensitively, and a later duplicate element
                // overwrites an earlier one. Each branch needs a first child with non-empty text,
                // and most trim the value.
                for (int i = 0; i < childNodeList.getLength(); i++) {
                    if (childNodeList.item(i).getNodeName().equals("ID")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            // This branch checks that the first child exists rather than checking
                            // its value. A first child without a value makes length() throw, which
                            // ends the loop.
                            if (childNodeList.item(i).getFirstChild() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                id = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ServerName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ServerHost")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverUrl = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("username")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverUsername = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("password")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                // The password alone is kept untrimmed, so leading or trailing
                                // spaces reach passwordDecode.
                                serverPassword = childNodeList.item(i).getFirstChild().getNodeValue();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("autoLogin")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverAutoLogin = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("port")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("useSSL")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverUseSSL = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("localip")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                localIP = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("mycloudnas")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverMyCloudNAS = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ddns")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverDDNS = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("externalip")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverExternalIP = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("loginRefresh")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverLoginRefresh = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("SongCacheNumber")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                // Text "12" becomes 12. Text such as "abc" throws
                                // NumberFormatException, which leaves the fields read so far and
                                // skips the rest.
                                songCacheNumber = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (songCacheNumber != null && !songCacheNumber.equals("")) {
                                serverSongCacheNumber = Integer.parseInt(songCacheNumber);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("WebDavPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                webDavPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ModifiedTime")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverModifiedTime = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("PhotoAutoUploadPath")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                photoAutoUploadPath = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("NASUID")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                nasuid = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("FWversion")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                fwVersion = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("MAC0")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                mac0 = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("InternalHttpPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                internalHttpPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("InternalHttpsPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                internalHttpsPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ExternalHttpPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                externalHttpPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ExternalHttpsPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                externalHttpsPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LastConnectAddr")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                lastConnectAddr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LastConnectPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                lastConnectPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("AlreadyTryAddressList")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                alreadyTryAddressList = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("connectList")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                connectList = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LastConnectType")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                lastConnectType = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("RememberLoginFirstPriority")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String remember = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                remember = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (remember != null && !remember.equals("")) {
                                // Only "1" counts as true; "0", "true" or any other text gives
                                // false. The same rule applies to every flag element below.
                                rememberLoginFirstPriority = remember.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LoginFirstPriority")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String firstPriority = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                firstPriority = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (firstPriority != null && !firstPriority.equals("")) {
                                loginFirstPriority = Integer.parseInt(firstPriority);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("FileStationAppVersion")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                fileStationAppVersion = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ModelName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                modelName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("InternalModelName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                internalModelName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("DisplayModelName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                displayModelName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("isQGenie")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String isQGenieStr = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                isQGenieStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (isQGenieStr != null && !isQGenieStr.equals("")) {
                                isQGenie = isQGenieStr.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("isGuestLogin")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String isguest = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                isguest = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (isguest != null && !isguest.equals("")) {
                                isGuestLogin = isguest.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("useAutoPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String useAutoPortStr = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                useAutoPortStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (useAutoPortStr != null && !useAutoPortStr.equals("")) {
                                useAutoPort = useAutoPortStr.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("userInputInternalPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                userInputInternalPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("userInputExternalPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                userInputExternalPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("userInputPortMode")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                hostUseInputPortMode = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("SystemPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                // Kept as text here; the setter receives the string unchanged.
                                sysPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("SystemSSLPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                sysSSLPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("unknownDomainIP")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String unknownDomainStr = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                unknownDomainStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (unknownDomainStr != null && !unknownDomainStr.equals("")) {
                                hasUnknownDomainIP = unknownDomainStr.equals("1");
                                // Records that the flag came from the XML, so the local-IP rule
                                // after the loop is not applied.
                                setUnknownDomainIP = 1;
                            }
                        }
                    }else if (childNodeList.item(i).getNodeName().equals("openinUploadPath")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                openinUploadPath = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("sslCertificatePass")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String certPassStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                certPassStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(certPassStr != null && !certPassStr.equals("")){
                                sslCertificatePass = certPassStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("uniqueID")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                uniqueID = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("webPort")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String webPortStr = "";
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                webPortStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(webPortStr != null && !webPortStr.equals("")){
                                webPort = Integer.parseInt(webPortStr);
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("webSSLPort")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String webPortStr = "";
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                webPortStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(webPortStr != null && !webPortStr.equals("")){
                                webSSLPort = Integer.parseInt(webPortStr);
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("pairID")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                pairID = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("macList")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                macList = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("groupUID")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                groupUID = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("hasSSLLoginPass")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String hasSSLPassStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                hasSSLPassStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(hasSSLPassStr != null && !hasSSLPassStr.equals("")){
                                hasSSLLoginPass = hasSSLPassStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("isTVRemoteServer")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String hasTvRemoteStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                hasTvRemoteStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(hasTvRemoteStr != null && !hasTvRemoteStr.equals("")){
                                isTVRemoteServer = hasTvRemoteStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("isOpeninServer")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String hasOpeninServerStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                hasOpeninServerStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(hasOpeninServerStr != null && !hasOpeninServerStr.equals("")){
                                isOpeninServer = hasOpeninServerStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("qtoken")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                qtoken = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        // The password is decoded with the security version in the global table now. The object
        // comes from a different constructor overload than the one getServerInfo uses.
        QCL_Server server = new QCL_Server(id, serverName, serverUrl, serverUsername, QCL_DatabaseUtil.passwordDecode(serverPassword, getSecurityVersion()), serverAutoLogin, serverPort, serverUseSSL, localIP, serverMyCloudNAS, serverDDNS,
                serverExternalIP, serverSongCacheNumber, serverLoginRefresh, webDavPort, serverModifiedTime, false, photoAutoUploadPath,
                nasuid, fwVersion, mac0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort,
                lastConnectAddr, lastConnectPort, alreadyTryAddressList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
        server.setFileStationAppVersion(fileStationAppVersion);
        server.setModelName(modelName);
        server.setInternalModelName(internalModelName);
        server.setDisplayModelName(displayModelName);
        server.setIsQGenie(isQGenie);
        server.setIsGuestLogin(isGuestLogin);
        server.setUseAutoPort(useAutoPort);
        server.setUserInputInternalPort(userInputInternalPort);
        server.setUserInputExternalPort(userInputExternalPort);
        server.setHostUseInputPortMode(hostUseInputPortMode);
        server.setSystemPort(sysPort);
        server.setSystemSSLPort(sysSSLPort);
        // Without a stored flag, the domain counts as unknown when no local IP is known
        if (setUnknownDomainIP == 0) {
            // For example, with no unknownDomainIP element and an empty localip the flag is true;
            // any localip text makes it false.
            hasUnknownDomainIP = localIP.isEmpty();
        }
        server.setUnknownDomainIP(hasUnknownDomainIP);
        server.setOpeninUploadPath(openinUploadPath);

        server.setSslCertificatePass(sslCertificatePass);
        server.setUniqueID(uniqueID);
        server.setWebPort(String.valueOf(webPort));
        server.setWebSSLPort(String.valueOf(webSSLPort));
        server.setPairID(pairID);
        // The macList text is split on semicolons, as when reading from the database.
        server.setMacList(ConverStringToMacArrayList(macList));
        server.setGroupUID(groupUID);
        server.setHasSSLLoginPass(hasSSLLoginPass);
        server.setTVRemoteServer(isTVRemoteServer);
        server.setOpeninServer(isOpeninServer);
        server.setQtoken(qtoken);
        return server;
    }

    /**
     * Maps the host package to a localised app-name string for the downgrade dialogs. Packages
     * outside the list, or a null context, give an empty string, which then appears as the dialog
     * title and inside the formatted message.
     */
    private String getAppName()
    {
        if (context != null)
        {
            String mType = QCL_HelperUtil.getVlinkAppPackageName(context);
            if(mType.equalsIgnoreCase("com.zendavel.qmusic"))
                return context.getString(R.string.qmusic);
            else if(mType.equalsIgnoreCase("com.zendavel.qphoto"))
                return context.getString(R.string.qphoto);
            else if(mType.equalsIgnoreCase("com.zendavel.qvideo"))
                return context.getString(R.string.qvideo);
            else if(mType.equalsIgnoreCase("com.zendavel.qmanager"))
                return context.getString(R.string.qmanager);
            else if(mType.equalsIgnoreCase("com.fujitsu.fujitsumanager"))
                return context.getString(R.string.qmanager_fuijitsu);
            else if(mType.equalsIgnoreCase("com.mynasapp.genericqmanager"))
                return context.getString(R.string.qmanager_generic);
            else if(mType.equalsIgnoreCase("com.zendavel.qfile"))
                return context.getString(R.string.qfile);
            else if(mType.equalsIgnoreCase("com.zendavel.qphotohd"))
                return context.getString(R.string.qphotohd);
        }
        return "";
    }

    /**
     * Builds a QCL_Server from the cursor's current row, with a default for each column the cursor
     * lacks, so rows from narrower tables such as the monitor table still convert. An exception
     * before the constructor call returns the bare server created first. An exception during the
     * setters returns the object with the setters applied up to that point.
     */
    private QCL_Server getServerInfo(Cursor session)
    {
        QCL_Server server = new QCL_Server();

        try
        {
            String row_id = "";
            // getColumnIndex returns -1 for an absent column, and every read below tests for that
            // before touching the cursor.
            if (session.getColumnIndex("_id") != -1)
                row_id = String.valueOf(session.getInt(session.getColumnIndex("_id")));
            String unique_id = "";
            if (session.getColumnIndex("unique_id") != -1)
                unique_id = session.getString(session.getColumnIndex("unique_id"));
            String pair_id = "";
            if (session.getColumnIndex("pair_id") != -1)
                pair_id = session.getString(session.getColumnIndex("pair_id"));
            String name = "";
            if (session.getColumnIndex("name") != -1)
                name = session.getString(session.getColumnIndex("name"));
            String hostip = "";
            if (session.getColumnIndex("hostip") != -1)
                hostip = session.getString(session.getColumnIndex("hostip"));
            String internetip = "";
            if (session.getColumnIndex("internetip") != -1)
                internetip = session.getString(session.getColumnIndex("internetip"));
            String localip = "";
            if (session.getColumnIndex("localip") != -1)
                localip = session.getString(session.getColumnIndex("localip"));
            String domain = "";
            if (session.getColumnIndex("ddns") != -1)
                domain = session.getString(session.getColumnIndex("ddns"));
            String user_id = "";
            if (session.getColumnIndex("login_id") != -1)
                user_id = session.getString(session.getColumnIndex("login_id"));
            String password = "";
            if (session.getColumnIndex("login_password") != -1)
                password = session.getString(session.getColumnIndex("login_password"));
            String remember_password = "";
            if (session.getColumnIndex("remember_password") != -1)
                remember_password = session.getString(session.getColumnIndex("remember_password"));
            // Defaults when the column is missing: SSL off, port and system port 8080, system SSL
            // port 443, web port 80, web SSL port 8081, WebDAV port 80.
            String is_ssl = "0";
            if (session.getColumnIndex("ssl_login") != -1)
                is_ssl = session.getString(session.getColumnIndex("ssl_login"));
            String port = "8080";
            if (session.getColumnIndex("port") != -1)
                port = session.getString(session.getColumnIndex("port"));
            String time_used = "";
            if (session.getColumnIndex("time_used") != -1)
                time_used = session.getString(session.getColumnIndex("time_used"));
            String system_port = "8080";
            if (session.getColumnIndex("system_port") != -1)
                system_port = session.getString(session.getColumnIndex("system_port"));
            String system_ssl_port = "443";
            if (session.getColumnIndex("system_ssl_port") != -1)
                system_ssl_port = session.getString(session.getColumnIndex("system_ssl_port"));
            String web_port = "80";
            if (session.getColumnIndex("web_port") != -1)
                web_port = session.getString(session.getColumnIndex("web_port"));
            String web_ssl_port = "8081";
            if (session.getColumnIndex("web_ssl_port") != -1)
                web_ssl_port = session.getString(session.getColumnIndex("web_ssl_port"));
            String webdav_port = "80";
            if (session.getColumnIndex("webdav_port") != -1)
                webdav_port = session.getString(session.getColumnIndex("webdav_port"));
            String login_refresh = "";
            if (session.getColumnIndex("login_refresh") != -1)
                login_refresh = session.getString(session.getColumnIndex("login_refresh"));
            // read but not used
            if (session.getColumnIndex("song_cache_number") != -1)
                session.getString(session.getColumnIndex("song_cache_number"));
            String photo_auto_upload_path = "";
            if (session.getColumnIndex("photo_auto_upload_path") != -1)
                photo_auto_upload_path = session.getString(session.getColumnIndex("photo_auto_upload_path"));
            String nas_uid = "";
            if (session.getColumnIndex("nas_uid") != -1)
                nas_uid = session.getString(session.getColumnIndex("nas_uid"));
            String fw_version = "";
            if (session.getColumnIndex("fw_version") != -1)
                fw_version = session.getString(session.getColumnIndex("fw_version"));
            String fw_number = "";
            if (session.getColumnIndex("fw_number") != -1)
                fw_number = session.getString(session.getColumnIndex("fw_number"));
            String fw_build = "";
            if (session.getColumnIndex("fw_build") != -1)
                fw_build = session.getString(session.getColumnIndex("fw_build"));
            String mac_0 = "";
            if (session.getColumnIndex("mac0") != -1)
                mac_0 = session.getString(session.getColumnIndex("mac0"));
            String mac_list = "";
            if (session.getColumnIndex("mac_list") != -1)
                mac_list = session.getString(session.getColumnIndex("mac_list"));
            int internal_http_port = 8080;
            // These text columns go through Integer.parseInt. An empty or non-numeric value throws
            // and ends the conversion early.
            if (session.getColumnIndex("internal_http_port") != -1)
                internal_http_port = Integer.parseInt(session.getString(session.getColumnIndex("internal_http_port")));
            int internal_https_port = 8080;
            if (session.getColumnIndex("internal_https_port") != -1)
                internal_https_port = Integer.parseInt(session.getString(session.getColumnIndex("internal_https_port")));
            int external_http_port = 8080;
            if (session.getColumnIndex("external_http_port") != -1)
                external_http_port = Integer.parseInt(session.getString(session.getColumnIndex("external_http_port")));
            int external_https_port = 8080;
            if (session.getColumnIndex("external_https_port") != -1)
                external_https_port = Integer.parseInt(session.getString(session.getColumnIndex("external_https_port")));
            String last_connect_address = "";
            if (session.getColumnIndex("last_connect_address") != -1)
                last_connect_address = session.getString(session.getColumnIndex("last_connect_address"));
            String last_connect_port = "";
            if (session.getColumnIndex("last_connect_port") != -1)
                last_connect_port = session.getString(session.getColumnIndex("last_connect_port"));
            String already_try_address_list = "";
            if(session.getColumnIndex("already_try_address_list") != -1)
                already_try_address_list = session.getString(session.getColumnIndex("already_try_address_list"));
            String connect_list = "";
            if(session.getColumnIndex("connect_list") != -1)
                connect_list = session.getString(session.getColumnIndex("connect_list"));
            int last_connect_type = -1;
            if (session.getColumnIndex("last_connect_type") != -1)
                last_connect_type = Integer.parseInt(session.getString(session.getColumnIndex("last_connect_type")));
            boolean remember_login_first_priority = false;
            if(session.getColumnIndex("remember_login_first_priority") != -1)
                remember_login_first_priority = session.getString(session.getColumnIndex("remember_login_first_priority")).equals("1");
            boolean use_auto_port = false;
            if(session.getColumnIndex("use_auto_port") != -1)
                use_auto_port = session.getString(session.getColumnIndex("use_auto_port")).equals("1");
            String host_input_internal_port = "8080";
            if (session.getColumnIndex("user_input_internal_port") != -1)
                host_input_internal_port = session.getString(session.getColumnIndex("user_input_internal_port"));
            String host_input_external_port = "8080";
            if (session.getColumnIndex("user_input_external_port") != -1)
                host_input_external_port = session.getString(session.getColumnIndex("user_input_external_port"));
            int host_input_port_mode = 0;
            if (session.getColumnIndex("user_input_port_mode") != -1)
                host_input_port_mode = Integer.parseInt(session.getString(session.getColumnIndex("user_input_port_mode")));
            String model_name = "";
            if (session.getColumnIndex("model_name") != -1)
                model_name = session.getString(session.getColumnIndex("model_name"));
            String internal_model_name = "";
            if (session.getColumnIndex("internal_model_name") != -1)
                internal_model_name = session.getString(session.getColumnIndex("internal_model_name"));
            String disaplay_model_name = "";
            if (session.getColumnIndex("display_model_name") != -1)
                disaplay_model_name = session.getString(session.getColumnIndex("display_model_name"));
            boolean is_qgenie = false;
            if (session.getColumnIndex("is_qgenie") != -1)
                is_qgenie = session.getString(session.getColumnIndex("is_qgenie")).equals("1");
            boolean is_guest_login = false;
            if (session.getColumnIndex("is_guest_login") != -1)
                is_guest_login = session.getString(session.getColumnIndex("is_guest_login")).equals("1");
            int login_first_priority = 0;
            if (session.getColumnIndex("login_first_priority") != -1)
                login_first_priority = Integer.parseInt(session.getString(session.getColumnIndex("login_first_priority")));
            // Absent-column defaults that are true: unknown_domainip, user_home, is_newserver and
            // the cloud link flag further down; every other flag defaults to false.
            boolean unknown_domainip = true;
            if(session.getColumnIndex("unknown_domainip") != -1)
                unknown_domainip = session.getString(session.getColumnIndex("unknown_domainip")).equals("1");
            boolean system_cmd_process_failed = false;
            if(session.getColumnIndex("system_cmd_process_failed") != -1)
                system_cmd_process_failed = session.getString(session.getColumnIndex("system_cmd_process_failed")).equals("1");
            boolean user_home = true;
            if(session.getColumnIndex("user_home") != -1)
                user_home = session.getString(session.getColumnIndex("user_home")).equals("1");
            boolean qsync = false;
            if(session.getColumnIndex("qsync") != -1)
                qsync = session.getString(session.getColumnIndex("qsync")).equals("1");
            boolean qsync_folder = false;
            if(session.getColumnIndex("qsync_folder") != -1)
                qsync_folder = session.getString(session.getColumnIndex("qsync_folder")).equals("1");
            String qsync_ver = "";
            if(session.getColumnIndex("qsync_ver") != -1)
                qsync_ver = session.getString(session.getColumnIndex("qsync_ver"));
            boolean ssl_certificate_stored = false;
            if(session.getColumnIndex("ssl_certificate_stored") != -1)
                ssl_certificate_stored = session.getString(session.getColumnIndex("ssl_certificate_stored")).equals("1");
            int pair_status = 0;
            if(session.getColumnIndex("pair_status") != -1)
                pair_status = Integer.parseInt(session.getString(session.getColumnIndex("pair_status")));
            int unpair_status = 0;
            if(session.getColumnIndex("unpair_status") != -1)
                unpair_status = Integer.parseInt(session.getString(session.getColumnIndex("unpair_status")));
            boolean need_to_update_pair_at_next_login = false;
            if(session.getColumnIndex("need_to_update_pair_at_next_login") != -1)
                need_to_update_pair_at_next_login = session.getString(session.getColumnIndex("need_to_update_pair_at_next_login")).equals("1");
            String group_uid = "";
            if(session.getColumnIndex("group_uid") != -1)
                group_uid = session.getString(session.getColumnIndex("group_uid"));
            String qtoken = "";
            // qtoken alone among the string columns turns a null cell into an empty string; the
            // others keep whatever getString returns.
            if(session.getColumnIndex("qtoken") != -1) {
                String qt = session.getString(session.getColumnIndex("qtoken"));
                if(qt != null)
                    qtoken = qt;
            }
            boolean isTVRemote = false;
            if(session.getColumnIndex("tv_remote_devices") != -1)
                isTVRemote = session.getString(session.getColumnIndex("tv_remote_devices")).equals("1");
            boolean is_openin = false;
            if(session.getColumnIndex("is_openin_nas") != -1)
                is_openin = session.getString(session.getColumnIndex("is_openin_nas")).equals("1");
            String openin_path = "";
            if(session.getColumnIndex("openin_upload_path") != -1)
                openin_path = session.getString(session.getColumnIndex("openin_upload_path"));
            boolean has_ssl_login_pass = false;
            if(session.getColumnIndex("has_ssl_login_pass") != -1)
                has_ssl_login_pass = session.getString(session.getColumnIndex("has_ssl_login_pass")).equals("1");
            String nas_user_id = "";
            if(session.getColumnIndex("NasUserUid") != -1)
                nas_user_id = session.getString(session.getColumnIndex("NasUserUid"));
            boolean is_newServer = true;
            if(session.getColumnIndex("is_newserver") != -1)
                is_newServer = session.getString(session.getColumnIndex("is_newserver")).equals("1");
            boolean is_support_sleep_mode = false;
            if(session.getColumnIndex("is_support_sleep_mode") != -1)
                is_support_sleep_mode = session.getString(session.getColumnIndex("is_support_sleep_mode")).equals("1");
            boolean is_monitorfolder = false;
            if(session.getColumnIndex("is_monitorfolder_nas") != -1)
                is_monitorfolder = session.getString(session.getColumnIndex("is_monitorfolder_nas")).equals("1");
            String monitorFolder_path = "";
            if(session.getColumnIndex("monitorfolder_upload_path") != -1)
                monitorFolder_path = session.getString(session.getColumnIndex("monitorfolder_upload_path"));
            String monitorfolder_displaypath = "";
            if(session.getColumnIndex("monitorfolder_upload_displaypath") != -1)
                monitorfolder_displaypath = session.getString(session.getColumnIndex("monitorfolder_upload_displaypath"));
            String photoautoupload_displaypath = "";
            if(session.getColumnIndex("photo_auto_upload_displaypath") != -1)
                photoautoupload_displaypath = session.getString(session.getColumnIndex("photo_auto_upload_displaypath"));
            String openin_displaypath = "";
            if(session.getColumnIndex("openin_upload_displaypath") != -1)
                openin_displaypath = session.getString(session.getColumnIndex("openin_upload_displaypath"));
            String qid = "";
            if(session.getColumnIndex("cloud_qid") != -1)
                qid = session.getString(session.getColumnIndex("cloud_qid"));
            String deviceID = "";
            if(session.getColumnIndex("cloud_device_id") != -1)
                deviceID = session.getString(session.getColumnIndex("cloud_device_id"));
            int cloudDeviceBelongType = -1;
            if(session.getColumnIndex("cloud_device_type") != -1)
                cloudDeviceBelongType = session.getInt(session.getColumnIndex("cloud_device_type"));
            // read but not used
            if(session.getColumnIndex("cloud_access_token") != -1)
                session.getString(session.getColumnIndex("cloud_access_token"));
            if(session.getColumnIndex("cloud_refresh_token") != -1)
                session.getString(session.getColumnIndex("cloud_refresh_token"));
            long func_bit = 0;
            if(session.getColumnIndex("func_bit") != -1)
                func_bit = session.getLong(session.getColumnIndex("func_bit"));
            String cuid = "";
            if(session.getColumnIndex("cuid") != -1)
                cuid = session.getString(session.getColumnIndex("cuid"));
            boolean recycle = false;
            if(session.getColumnIndex("recycle") != -1)
            {
                // A null cell or any value other than "1" leaves recycle false.
                String recycle_string = session.getString(session.getColumnIndex("recycle"));
                if(recycle_string != null && recycle_string.equals("1"))
                    recycle = true;
            }
            String deviceName = "";
            if(session.getColumnIndex("nas_device_name") != -1)
                deviceName = session.getString(session.getColumnIndex("nas_device_name"));
            boolean myqnapcloudlink_enable = true;
            if(session.getColumnIndex("myqnapcloudlink_enable") != -1)
            {
                // When the column exists, a null or non-"1" value turns the flag off; only a
                // missing column keeps the true default.
                String myqnapcloudlink = session.getString(session.getColumnIndex("myqnapcloudlink_enable"));
                if(myqnapcloudlink != null && myqnapcloudlink.equals("1"))
                    myqnapcloudlink_enable = true;
                else
                    myqnapcloudlink_enable = false;

            }
            HashMap<String, Object> metadata_map = new HashMap<String, Object>();
            // load metadata
            if(session.getColumnIndex("metadata") != -1)
            {
                // Java object serialisation with an unchecked cast. A blob holding another type
                // throws ClassCastException, which is printed below and leaves the empty map.
                byte[] btClassName = session.getBlob(session.getColumnIndex("metadata"));
                //byte to object
                try
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(btClassName);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    metadata_map = (HashMap<String, Object>) ois.readObject();
                    //clean
                    ois.close();
                    bais.close();
                }
                catch(EOFException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // This overload takes the remember flag, port and SSL text before the decoded
            // password, and an empty string in one slot. Its argument order differs from the one
            // in getServerInfoFromNode.
            server = new QCL_Server(row_id, name, hostip, user_id, remember_password,
                    port, is_ssl, QCL_DatabaseUtil.passwordDecode(password,getSecurityVersion()),
                    localip, "",domain, internetip,
                    login_refresh, webdav_port, time_used, photo_auto_upload_path, nas_uid, fw_version,
                    mac_0,
                    internal_http_port, internal_https_port,
                    external_http_port,external_https_port,
                    last_connect_address, last_connect_port, already_try_address_list, connect_list, last_connect_type, remember_login_first_priority, login_first_priority);
            server.setFirmwareNumber(fw_number);
            server.setFirmwareBuild(fw_build);
            server.setUniqueID(unique_id);
            server.setPairID(pair_id);
            // mac_list text is split on semicolons; an empty column gives an empty list.
            server.setMacList(ConverStringToMacArrayList(mac_list));
            server.setSystemPort(system_port);
            server.setSystemSSLPort(system_ssl_port);
            server.setWebPort(web_port);
            server.setWebSSLPort(web_ssl_port);
            server.setUseAutoPort(use_auto_port);
            server.setUserInputInternalPort(host_input_internal_port);
            server.setUserInputExternalPort(host_input_external_port);
            server.setHostUseInputPortMode(host_input_port_mode);
            server.setModelName(model_name);
            server.setInternalModelName(internal_model_name);
            server.setDisplayModelName(disaplay_model_name);
            server.setIsQGenie(is_qgenie);
            server.setIsGuestLogin(is_guest_login);
            server.setUnknownDomainIP(unknown_domainip);
            server.setSystemCmdProcessFailed(system_cmd_process_failed);
            server.setUserHome(user_home);
            server.setEnableAutoUpload(qsync);
            server.setQsyncFolderEnable(qsync_folder);
            server.setQsyncVersion(qsync_ver);
            server.setSslCertificatePass(ssl_certificate_stored);
            server.setPairStatus(pair_status);
            server.setUnpairStatus(unpair_status);
            server.setNeedToUpdatePairAtNextLogin(need_to_update_pair_at_next_login);
            server.setQtoken(qtoken);
            server.setGroupUID(group_uid);
            server.setTVRemoteServer(isTVRemote);
            server.setOpeninServer(is_openin);
            server.setOpeninUploadPath(openin_path);
            server.setHasSSLLoginPass(has_ssl_login_pass);
            server.setNasUserId(nas_user_id);
            server.setIsNewServer(is_newServer);
            server.setIsSupportSleepMode(is_support_sleep_mode);
            server.setMonitorFolderServer(is_monitorfolder);
            server.setMonitorFolderUploadPath(monitorFolder_path);
            server.setMonitorFolderUploadDisplayPath(monitorfolder_displaypath);
            server.setPhotoAutoUploadDisplayPath(photoautoupload_displaypath);
            server.setOpeninUploadDisplayPath(openin_displaypath);
            server.setQid(qid);
            server.setDeviceId(deviceID);
            server.setCloudDeviceBelongType(cloudDeviceBelongType);
            server.setFunctionBit(func_bit);
            server.setCuid(cuid);
            server.setRecycle(recycle);
            // Set even when deserialising failed, so callers always get a map, at worst an empty
            // one.
            server.setMetaData(metadata_map);
            server.setDeviceName(deviceName);
            server.setMyqnapcloudLinkEnable(myqnapcloudlink_enable);
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return server;
    }


    /**
     * Fetches the shared controller singleton and initialises it with a configuration built on
     * this context, with this instance as callback. It is called once from the primary
     * constructor.
     */
    private void checkShareServerProfileCtrlInit()
    {
        shareServerProfileCtrl = ShareServerProfileController.getInstance();
        ShareServerProfileConfiguration sspConfig = new ShareServerProfileConfiguration.Builder(this.context)
                .setCallback(this)
                .build();
        shareServerProfileCtrl.init(sspConfig);
    }

    /**
     * Finds the first row with the given group UID. When that row stores no group UID, the same
     * string is looked up as a unique id instead, so callers may pass either. It returns null when
     * nothing matches or on an error.
     */
    private QCL_Server getServerByGroupUid(String groupUID)
    {
        QCL_Server server = null;
        try
        {
            QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
            Cursor cursor = dbManager.queryByGroupUID(groupUID);
            try {
                if(cursor != null)
                {
                    if(cursor.moveToFirst())
                    {
                        server = getServerInfo(cursor);
                        if(server.getGroupUID().equals(""))//no group UID stored, so querying by unique id
                        {
                            // The first cursor is closed before being replaced, so the finally
                            // block only has the second one to close.
                            cursor.close();
                            cursor = dbManager.queryByUniqueId(groupUID);
                            if (cursor != null && cursor.moveToFirst()) {
                                server = getServerInfo(cursor);
                            }
                        }

                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                if(cursor != null)
                    cursor.close();
            }
            dbManager.close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return server;
    }

    /**
     * Profiles that other apps create are not imported; this callback does nothing.
     */
    @Override
    public void newAppServerInfo(ServerInfo serverInfo)
    {

    }

    /**
     * Copies the shared profile's host, user name, remember and SSL flags, ports, addresses, MAC
     * and model names onto the stored server, then writes it back to every row of its group. A
     * setter that throws is logged, and the write still happens with the fields set so far. A
     * profile with no matching row is only logged.
     */
    @Override
    public void updateAppServerInfo(ServerInfo serverInfo)
    {
        QCL_Server server = getServerByGroupUid(serverInfo.getGroupUID());
        if(server != null)
        {
            try {
                server.setName(serverInfo.getHostName());
                server.setHost(serverInfo.getHostAddress());
                server.setUsername(serverInfo.getUserName());
                // Integer flags from ServerInfo become "1" only when equal to 1; any other value,
                // such as 2, becomes "0".
                server.setRememberPassword((serverInfo.getRememberPassword() == 1 ? "1" : "0"));
                server.setSSL((serverInfo.getUseSSL() == 1 ? "1" : "0"));
                server.setUseAutoPort(serverInfo.getUseAutoPort() == 1);
                server.setInternalHttpPort(serverInfo.getLanPort());
                server.setInternalHttpsPort(serverInfo.getLanSSLPort());
                server.setExternalHttpPort(serverInfo.getInternetPort());
                server.setExternalHttpsPort(serverInfo.getInternetSSLPort());
                server.setWebPort(String.valueOf(serverInfo.getWebPort()));
                server.setWebSSLPort(String.valueOf(serverInfo.getWebSSLPort()));
                server.setHostUseInputPortMode(serverInfo.getPortPolicy());
                server.setLocalIPstring(serverInfo.getLanIP());
                server.setExternalIP(serverInfo.getExternalIP());
                server.setMAC0(serverInfo.getMac0());
                server.setModelName(serverInfo.getModelName());
                server.setDisplayModelName(serverInfo.getDisplayModelName());
                server.setGroupUID(serverInfo.getGroupUID());
                server.setModifiedTime(serverInfo.getLastMTime());
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
            // Keyed by group UID, so updateCopyServerToDB updates every copy that shares it.
            updateCopyServerToDB(serverInfo.getGroupUID(), server);
        }
        else
        {
            DebugLog.log("QBW_ServerController - updateAppServerInfo() server == null");
        }
    }

    /**
     * Removes a shared profile. If the session check on the stored server passes, the user is
     * asked first. One button calls the listener's onCancelled; the other deletes the group's rows
     * and posts a QCL_MessageEvent with what 1 and the server as obj. Otherwise the rows are
     * deleted at once, with no event and no listener call.
     */
    @Override
    public void deleteAppServerInfo(String groupUID, ProcessListenerInterface listener)
    {
        if(this.context == null)
            return;
        final QCL_Server selectServer = getServerByGroupUid(groupUID);
        // A new QBW_CommandResultController is passed for each check. selectServer is null when no
        // row matches the group UID.
        if(QBW_SessionManager.getSingletonObject().checkSession(selectServer, new QBW_CommandResultController()))
        {
            String msg = context.getResources().getString(R.string.this_share_profile_has_been_deleted_by_other_app);
            QBU_DialogManagerV2.showMessageDialog(context,
                    context.getResources().getString(R.string.app_name), msg, false, "", null,
                    R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialo, int i) {
                            if (listener != null)
                                listener.onCancelled();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialo, int i) {
                            // Deletes before posting, so a subscriber reacting to the event no
                            // longer finds the rows.
                            deleteCopyServerFromDB(groupUID);
                            QCL_MessageEvent myEvent = new QCL_MessageEvent();
                            myEvent.message = new Message();
                            myEvent.message.what = 1;
                            myEvent.message.obj = selectServer;
                            // Posted on the default EventBus; obj holds the server as it was
                            // before deletion.
                            EventBus.getDefault().post(myEvent);
                        }
                    }
            );
        }
        else
        {
            // With no session check passing, the rows go without a prompt.
            this.deleteCopyServerFromDB(groupUID);
        }
    }

    public void syncSharedServerInfo()
    {
        if(this.context == null)
            return;
        try
        {
            SharedPreferences preferences = this.context.getSharedPreferences("share_server_profile_preferences", 0);
            if(preferences != null)
            {
                preferences.getBoolean("share_server_profile_sync", false);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
    }

    /**
     * Sorts servers by modified time in descending text order after lower-casing both values. For
     * times "19" and "20", compare returns a positive number when the first argument is "19", so
     * "20" sorts first. Because the order is by text, "9" sorts ahead of "10". Both arguments must
     * be QCL_Server objects with non-null times.
     */
    class DateModifiedComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            QCL_Server s1 = (QCL_Server) obj1;
            QCL_Server s2 = (QCL_Server) obj2;
            String date1 = s1.getModifiedTime();
            String date2 = s2.getModifiedTime();
            String lowerDate1 = date1.toLowerCase();
            String lowerDate2 = date2.toLowerCase();
            // Arguments are swapped in compareTo, which makes the order descending.
            return lowerDate2.compareTo(lowerDate1);
        }
    }

}
