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

public class QBW_ServerController implements ShareServerProfileCallback
{
    private static final String TAG = "QBW_ServerController - ";
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPGRADE = 1;
    public static final int STATUS_DOWNGRADE = 2;
    private static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
    private static final int SECURITY_VERSION = 1;
    /**
     * These static status fields are shared by every instance of this class.
     */
    private static int databaseStatus;
    private static int globalStatus;
    private static boolean inited;
    private static boolean initing;
    private static int monitorServerStatus;
    private static int offlineFileInfoStatus;
    private static int securityStatus;
    private static int serverProfileListStatus;
    private static int transferStatus;
    private ShareServerProfileController shareServerProfileCtrl = null;


                private Context	context;
    private boolean usingDatabase = false;
    private String databaseName = "";
    private static final int DATABASE_VERSION = 23;
    private int databaseVersion = 1;
    /**
     * The app's package name picks the database file; an unlisted package leaves usingDatabase
     * false and the name empty, so the DB setters do nothing.
     */
    public QBW_ServerController(Context context)
    {
        this.context = context;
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

        // Runs after the database fields are set.
        checkShareServerProfileCtrlInit();
    }

    /**
     * Explicit name and version override whatever the package lookup chose, so this form works for
     * any app.
     */
    public QBW_ServerController(Context context, String databaseName, int databaseVersion)
    {
        // The package based constructor runs first and its choices are then overwritten.
        this(context);
        this.usingDatabase = true;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Each value is followed by ";", so a list "a","b" becomes "a;b;" and an empty map gives "".
     * The map's keys are dropped, and the order follows HashMap iteration.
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
     * Same format as the map version, keeping the list order.
     */
    private String ConverIPListToString(ArrayList<String> ipStringList) {
        String returnstring = "";
        for (String value : ipStringList) {
            returnstring += value+";";
        }
        return returnstring;
    }

    private ArrayList<String> ConverStringToMacArrayList(String macString)
    {
        ArrayList<String> macList = new ArrayList<String>();
        // An empty string gives an empty list rather than a list holding one empty entry.
        if(!macString.isEmpty())
        {
            // Ids are stored joined by ";", the format written by ConverMacListToString.
            String[] macListArray = macString.split(";");
            for(int index = 0; index < macListArray.length; index++)
            {
                macList.add(macListArray[index]);
            }

            // Splitting a non-empty string always yields at least one element, so this fallback
            // adds the raw string only if that ever fails.
            if(macList.size() == 0)
            {
                macList.add(macString);
            }
        }

        return macList;
    }

    /**
     * Output always ends with ";" when the list is not empty, for example "x;y;". Splitting that
     * on ";" returns just "x" and "y", because String.split drops the trailing empty part.
     */
    public String ConverMacListToString(ArrayList<String> macList) {
        String returnstring = "";
        for (String value : macList) {
            returnstring += value+";";
        }
        return returnstring;
    }

    /**
     * Synchronized with the other lookups so database managers are not opened from two threads on
     * this instance at once.
     */
    public synchronized QCL_Server getServer(String uniqueId)
    {
        return getServerFromDB(uniqueId, QCL_ServerListDatabaseManager.class);
    }
    /**
     * IDs outside 0 to 3 return null without touching the database.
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

    private synchronized QCL_Server getServerFromDB(String uniqueId, Class DatabaseManagerClass)
    {
        QCL_Server server = null;
        // Null or empty ids return null before any database is opened, so no manager object is
        // created for them.
        if(uniqueId == null || uniqueId.equals(""))
            return server;
        QCL_ServerListDatabaseManager serverDB = null;

        // Only the server list and monitor manager classes are matched; the monitor manager is
        // assigned to a server list variable, so both share the query and close calls below.
        if (DatabaseManagerClass == QCL_ServerListDatabaseManager.class) {
            serverDB = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        } else if (DatabaseManagerClass == QCL_MonitorServerDatabaseManager.class) {
            serverDB = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
        }
        Cursor cursor = serverDB.query(uniqueId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String UniID = "";
                // Tables without a "unique_id" column fall back to the integer "_id", turned into
                // text so it can be compared with the requested id.
                if(cursor.getColumnIndex("unique_id") != -1) {
                    UniID = cursor.getString(cursor.getColumnIndex("unique_id"));
                } else {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    UniID = String.valueOf(id);
                }
                // The row is used only when its id equals the request exactly, so a query that
                // returns a different first row gives null instead of the wrong server.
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

        // The manager is closed after the cursor, on both the found and the not found path.
        serverDB.close();
        return server;
    }

    private boolean setMonitorFolderUploadServerByServerIDToDB(String uniqueId) {
        try {
            // An empty or null id only clears the selection; the result then reports whether that
            // clearing worked.
            if(uniqueId == null || uniqueId.isEmpty())
                return deleteMonitorFolderUploadTableFromDB();

            // The old entry is cleared first so the table holds at most one upload server;
            // clearing also resets the flag on the previously selected server.
            deleteMonitorFolderUploadTableFromDB();
            ContentValues value = new ContentValues();
            value.put("MonitorFolderServerID",uniqueId);
            QCL_MonitorFolderServerDatabaseManager database = new QCL_MonitorFolderServerDatabaseManager(context,databaseName, null, databaseVersion);
            database.insert(value);
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Returns true even when the insert threw, since the exception is only logged.
        return true;
    }

    /**
     * Apps that resolved no database name leave usingDatabase false, and the call does nothing and
     * reports false.
     */
    public synchronized boolean setMonitorFolderUploadServerByServerID(String uniqueId) {
        if(usingDatabase)
            return setMonitorFolderUploadServerByServerIDToDB(uniqueId);
        return false;
    }

    private boolean deleteMonitorFolderUploadTableFromDB() {
        try {
            // The stored id is read before the table is wiped, because afterwards the server whose
            // flag must be turned off could no longer be found.
            String monitorFolderUploadServerID = getMonitorFolderUploadServerIdFromDB();
            if(monitorFolderUploadServerID != null && !monitorFolderUploadServerID.isEmpty()) {
                QCL_Server monitorFolderUploadServer = getServerFromDB(monitorFolderUploadServerID, QCL_ServerListDatabaseManager.class);
                if (monitorFolderUploadServer != null) {
                    monitorFolderUploadServer.setMonitorFolderServer(false);
                    // The flag is written back through the server list so the saved profile and
                    // the selection table agree.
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

    private boolean setOpenInUploadServerByServerIDToDB(String uniqueId) {
        try {
            if(uniqueId == null || uniqueId.isEmpty())
                return deleteOpenInUploadTableFromDB();

            // Same pattern as the folder upload selection: clear the old open-in server, then
            // store the new id as the only row.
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

    private String getMonitorFolderUploadServerIdFromDB()
    {
        // Returns an empty string, not null, when the table is empty or the read fails.
        String serverUniqueId = "";
        QCL_MonitorFolderServerDatabaseManager libDatabase = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = libDatabase.query();
        try {
            // Only the first row is read; the setters keep at most one row in this table.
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

    private boolean setQGenieAutoUploadServerByServerIDToDB(String uniqueId) {
        try {
            // Unlike the other setters, clearing here returns false, so callers can tell "cleared"
            // from "stored".
            if(uniqueId == null || uniqueId.isEmpty()){
                deleteQGenieAutoUploadTableFromDB();
                return false;
            }

            // Clearing first turns off auto upload on the server that held it before, so at most
            // one server keeps the setting on.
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
    private boolean deleteQGenieAutoUploadTableFromDB(){
        try {
            String qGenieAutoUploadServerID = getQGenieAutoUploadServerIdFromDB();
            if(qGenieAutoUploadServerID != null && !qGenieAutoUploadServerID.isEmpty()) {
                QCL_Server qGenieAutoUploadServer = getServerFromDB(qGenieAutoUploadServerID, QCL_ServerListDatabaseManager.class);
                if (qGenieAutoUploadServer != null) {
                    // Auto upload is switched off on the saved profile before its id is removed
                    // from the table.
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
     * Reads the same table and column as getMonitorFolderUploadServerIdFromDB and returns the same
     * value.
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
     * Not synchronized, unlike getServer, so it may run at the same time as writes from another
     * thread.
     */
    public QCL_Server getServerByUniqueID(String uniqueID)
    {
        QCL_Server server = null;
        if(uniqueID == null || uniqueID.equals(""))
            return server;

        QCL_ServerListDatabaseManager serverListDB = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        // Looks up by the unique id column, where getServerFromDB uses the general query.
        Cursor cursor = serverListDB.queryByUniqueId(uniqueID);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                String UniID = "";
                if(cursor.getColumnIndex("unique_id") != -1) {
                    UniID = cursor.getString(cursor.getColumnIndex("unique_id"));
                } else {
                    // Here "_id" is read as text directly, while getServerFromDB reads it as an
                    // integer first; both give the same string for an integer id.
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
        return getTVRemoteServerFromDB();
    }

    private QCL_Server getTVRemoteServerFromDB() {
        ArrayList<String> TVRemoteServerIdList = getTVRemoteServerIdFromDB();
        // When several servers match, the first one returned by the query is used; no match gives
        // null.
        if (TVRemoteServerIdList.size() > 0) {
            return getServer(TVRemoteServerIdList.get(0));
        } else
            return null;
    }

    private ArrayList<String> getTVRemoteServerIdFromDB() {
        ArrayList<String> serverUniqueIdList = new ArrayList<String>();
        QCL_ServerListDatabaseManager libDatabase = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = null;
        try {
            cursor = libDatabase.queryTVRemoteServer();
            // The column index is taken before the null check below, so a null cursor throws here
            // and ends up in the catch, giving an empty list.
            int columnIndexUniqueId = cursor.getColumnIndexOrThrow("unique_id");
            // Every matching row is collected, although only the first id is used by
            // getTVRemoteServerFromDB.
            if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    serverUniqueIdList.add(cursor.getString(columnIndexUniqueId));
                } while (cursor.moveToNext());
            }
            // The manager is closed only when no exception was thrown; the finally block closes
            // just the cursor.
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
     * Same as getServerList(false).
     */
    public synchronized ArrayList<QCL_Server> getServerList()
    {
        return getServerList(false);
    }

}
