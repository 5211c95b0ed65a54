package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Message;

import com.zendavel.shareserverinfo.ProcessListenerInterface;
import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.zendavel.shareserverinfo.controller.ShareServerProfileConfiguration;
import com.zendavel.shareserverinfo.controller.ShareServerProfileController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;
import java.util.Comparator;

public class QBW_ServerController implements ShareServerProfileCallback
{
    private Context context;
    private String databaseName = "";
    private int databaseVersion = 1;
    private ShareServerProfileController shareServerProfileCtrl = null;

    private void checkShareServerProfileCtrlInit()
    {
        // Init runs on every call, with this object registered as the callback for profile
        // changes.
        shareServerProfileCtrl = ShareServerProfileController.getInstance();
        ShareServerProfileConfiguration sspConfig = new ShareServerProfileConfiguration.Builder(this.context)
                .setCallback(this)
                .build();
        shareServerProfileCtrl.init(sspConfig);
    }

    private QCL_Server getServerByGroupUid(String groupUID)
    {
        QCL_Server server = null;
        try
        {
            // Every failure is logged and swallowed, so callers see null both when no row matches
            // and when the database cannot be read.
            QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
            Cursor cursor = dbManager.queryByGroupUID(groupUID);
            try {
                if(cursor != null)
                {
                    if(cursor.moveToFirst())
                    {
                        server = getServerInfo(cursor);
                        // A stored record with an empty group UID means the key was saved as a
                        // unique id, so the lookup is retried with the same string against that
                        // column.
                        if(server.getGroupUID().equals(""))//no group UID stored, so querying by unique id
                        {
                            // The first cursor is closed before the variable is reassigned,
                            // because the finally block only closes whichever cursor the variable
                            // holds last.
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

    @Override
    public void newAppServerInfo(ServerInfo serverInfo)
    {

    }

    @Override
    public void updateAppServerInfo(ServerInfo serverInfo)
    {
        // Only servers already stored locally are updated; an unknown group UID is logged and
        // ignored.
        QCL_Server server = getServerByGroupUid(serverInfo.getGroupUID());
        if(server != null)
        {
            try {
                server.setName(serverInfo.getHostName());
                server.setHost(serverInfo.getHostAddress());
                server.setUsername(serverInfo.getUserName());
                // Only the value 1 maps to "1"; any other value, including 2 or -1, is stored as
                // "0".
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
            updateCopyServerToDB(serverInfo.getGroupUID(), server);
        }
        else
        {
            DebugLog.log("QBW_ServerController - updateAppServerInfo() server == null");
        }
    }

    @Override
    public void deleteAppServerInfo(String groupUID, ProcessListenerInterface listener)
    {
        // Without a context, nothing is deleted and the listener is never called.
        if(this.context == null)
            return;
        final QCL_Server selectServer = getServerByGroupUid(groupUID);
        // When the profile backs a live session, the user must confirm before the local copy is
        // removed; otherwise it is removed at once.
        if(QBW_SessionManager.getSingletonObject().checkSession(selectServer, new QBW_CommandResultController()))
        {
            String msg = context.getResources().getString(R.string.this_share_profile_has_been_deleted_by_other_app);
            QBU_DialogManagerV2.showMessageDialog(context,
                    context.getResources().getString(R.string.app_name), msg, false, "", null,
                    R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                        // The first listener leaves the local copy in place and reports
                        // cancellation to the sharing side.
                        public void onClick(DialogInterface dialo, int i) {
                            if (listener != null)
                                listener.onCancelled();
                        }
                    }, new DialogInterface.OnClickListener() {
                        // The second listener deletes the copy, then posts an event with what set
                        // to 1 and the removed server as obj, so subscribers can react to the lost
                        // session.
                        public void onClick(DialogInterface dialo, int i) {
                            deleteCopyServerFromDB(groupUID);
                            QCL_MessageEvent myEvent = new QCL_MessageEvent();
                            myEvent.message = new Message();
                            myEvent.message.what = 1;
                            myEvent.message.obj = selectServer;
                            EventBus.getDefault().post(myEvent);
                        }
                    }
            );
        }
        else
        {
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
     * Sorts servers newest first by comparing modified times as case-insensitive strings, so "b"
     * comes before "a". This matches chronological order only when all values share one
     * fixed-width format, and a null modified time throws NullPointerException.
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
            return lowerDate2.compareTo(lowerDate1);
        }
    }

}
