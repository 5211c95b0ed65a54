package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

public class QBW_ServerController implements ShareServerProfileCallback
{
    private Context context;
    private boolean usingDatabase = false;
    private String databaseName = "";
    private int databaseVersion = 1;

    /**
     * With needSync set, shared server info is synced before the read, so the list reflects that
     * sync; without it, the database is read as it stands.
     */
    public synchronized ArrayList<QCL_Server>  getServerList(boolean needSync)
    {
        if(needSync){
            syncSharedServerInfo();
        }
        return getServerListFromDB();
    }

    public synchronized ArrayList<QCL_Server> getServerList(String username)
    {
        return getServerList(username, false);
    }

    public synchronized ArrayList<QCL_Server> getServerList(String qid, boolean isStrictModel)
    {
        // The result stays null when the cursor is null, so callers of this overload must handle
        // null as well as an empty list.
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
                        QCL_Server server = getServerInfo(serverListCursor);
						// Strict mode needs an exact match on the stored qid and throws
						// NullPointerException if it is null; that exception is caught below, so
						// the rest of the list is dropped and only the servers matched so far come
						// back.
						if(isStrictModel)
						{
							if(server.getQid().equals(qid)) serverList.add(server);
						}
						else
						{
							// Non-strict mode hands the comparison to
							// QCL_CloudUtil.compareTwoQidInfo, so the rule for which qids count as
							// equal lives there, not here.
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

        // The database manager is closed on every path, after the cursor, so the cursor is always
        // closed before its database.
        serverListDB.close();
        return serverList;
    }

    private ArrayList<QCL_Server> getServerListFromDB()
    {
        // Unlike the qid filter, this never returns null: a null cursor yields an empty list.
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

    public synchronized int getSeverListCount()
    {
        return getSeverListCountFromDB();
    }

    /**
     * Any failure is logged and reported as a count of 0, so 0 cannot tell an empty list from an
     * unreadable one.
     */
    private int getSeverListCountFromDB()
    {
        int count = 0;
        try
        {
            QCL_ServerListDatabaseManager database = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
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
     * Only the first row of the auto-login table is used; the stored id is resolved against the
     * server list table, so this returns null if that server is no longer listed.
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

    private String getAutoLoginServerIdFromDB()
    {
        // Returns an empty string, not null, when the table is empty or cannot be read.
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
     * A null or empty id clears the auto-login table. Otherwise the table is cleared first so it
     * holds at most one row, and the result is true even when the insert threw, because the
     * exception is only logged.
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
                // The delete result is ignored here; a failed delete followed by an insert could
                // leave more than one row, and readers take only the first.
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

    public synchronized String getQsyncServerId()
    {
        return getQsyncServerIdFromDB();
    }

    private String getQsyncServerIdFromDB()
    {
        // Empty string means no Qsync server is set; callers should test for that instead of null.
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
                    // The id is resolved through getServer, which is not the direct server-list
                    // lookup used for auto-login.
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

    public synchronized boolean setQsyncServerByServerID(String serverId)
    {
        return setQsyncServerByServerIDToDB(serverId);
    }

    /**
     * The empty-id branch returns false even when the table was cleared, so false does not mean
     * the clear failed.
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
     * Before the Qsync row is dropped, the server it pointed to has auto upload turned off and is
     * saved without changing its order. The id must be read before deleteAll, because after it the
     * link is gone.
     */
    private boolean deleteQsyncTableFromDB()
    {
        boolean result = false;
        try
        {
            // This opens a second database handle while this method runs; it is closed inside
            // getQsyncServerIdFromDB before the delete below opens its own.
            String serverId = getQsyncServerIdFromDB();
            if (serverId != null && !serverId.isEmpty())
            {
                QCL_Server server = getServerFromDB(serverId, QCL_ServerListDatabaseManager.class);
                if (server != null)
                {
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
                // As with the other single-server tables, only the first row counts and an empty
                // table gives null.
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
        if(usingDatabase)
        {
            // OR-ing into false just yields the update result; when usingDatabase is false nothing
            // is written, yet shared info is still synced.
            result = result | updateServerToDB(key, server, false);
        }
        else
        {
            result = false;
        }
        // The sync runs whatever the write result was, so shared profiles are refreshed even after
        // a failed update.
        syncSharedServerInfo();
        return result;
    }

    public synchronized boolean updateServer(String key, QCL_Server server)
    {
        boolean result = false;
        // Passing true lets the update change the server's order, unlike
        // updateServerNoChangeOrderToDB. The sync follows the write so shared info sees the new
        // row.
        result = result | updateServerToDB(key, server, true);
        syncSharedServerInfo();
        return result;
    }

    public synchronized boolean updateServerIPInfoToDB(String key, QCL_Server server) {
        // The key must be non-empty and already match a stored server; otherwise nothing is
        // written and false is returned.
        if (key == null || key.equals("") || server == null) return false;
        if (getServerByUniqueID(key) == null) return false;
        try {
            ContentValues cv = new ContentValues();
            // Only the three network columns are written, so the server's other stored fields stay
            // as they were. The false flag keeps the list order unchanged.
            cv.put("internetip", server.getExternalIP());
            cv.put("localip", server.getLocalIPstring());
            cv.put("ddns", server.getDdnsListString());
            QCL_ServerListDatabaseManager database = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            database.update(cv, key, false);
            database.close();
            return true;
        } catch (Exception e) {
            // Unlike the other methods, this reports failure through printStackTrace, not
            // DebugLog, and returns false.
            e.printStackTrace();
            return false;
        }
    }
}
