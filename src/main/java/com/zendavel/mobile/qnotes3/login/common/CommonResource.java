/*
 * Static helpers for the login flow: message and choice dialogs, one-time preference resets on TAS
 * devices, HTTPS connection setup, storing and removing server records with their related rows,
 * clearing the cache when the server changes, and comparing addresses. showConfirmDialog builds a
 * three-button dialog on the UI thread and keeps it in a static field so its button listeners can
 * close it. Its keep button starts an updateServerList thread, which merges domain and port
 * details into the stored server record and raises SystemConfig.UPDATE_SERVERLIST.
 * addServerAndRelateInfo saves a server, reads back the unique ID it was given, and only then
 * writes the default extra info keyed by that ID.
 */
package com.zendavel.mobile.qnotes3.login.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.zendavel.mobile.qnotes3.login.controller.AuthController;
import com.zendavel.mobile.qnotes3.login.controller.FileController;
import com.zendavel.mobile.qnotes3.login.controller.ServerExtraInfoController;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Every member is static, so the fields below are shared by all callers in the process.
 */
public class CommonResource {

    /**
     * Intent actions that showConfirmDialog puts on the login activity intent: ACTION_TRY_TUTK
     * from the modify button when the server has a cloud link id, ACTION_QID_LOGIN when it has no
     * device id, and ACTION_LOGOUT from the logout button.
     */
    public static final String ACTION_TRY_TUTK = "connecttutk";

    public static final String ACTION_LOGOUT = "logout";

    public static final String ACTION_QID_LOGIN = "qidlogin";

    public static QCL_Session selectedSession;

    private static QCL_Server mActiveServer;

    /**
     * The last dialog shown by showConfirmDialog; the button listeners reach it through this
     * field, so each new call replaces the one they can dismiss.
     */
    private static AlertDialog isTheSameNASAlertDlg = null;

    /**
     * Each method is called by the matching button in showConfirmDialog before the dialog is
     * dismissed and before any intent or background thread is started.
     */
    public interface ConfirmDialogCallback {
        void keep();

        void logout();

        void modify();

        void QIDLogin();
    }

    /**
     * showConfirmDialog compares its gotoQfileLogin argument against this value to decide whether
     * a button also opens the login activity.
     */
    public static final int GOTO_NAS_LOGIN = 1;


    public static final String QFILE_AGENT_NAME = "QNAP Qfile for Android";

    /**
     * Builds and shows the dialog at once, without posting to the UI thread the way
     * showConfirmDialog does, so callers must already be on it.
     */
    public static void showMessageAlarm(Context ctx, final String title, final String message) {
        android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(ctx);

        // Because it cannot be cancelled, the back key and taps outside do nothing; OK is the only
        // way to close it, and it only dismisses.
        dlg.setCancelable(false)
                .setTitle(title).setMessage(message).setPositiveButton(ctx.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                arg0.dismiss();
            }
        }).create().show();
    }

    /**
     * One-time reset: on a TAS device the first call finds the flag at its default of 0, sets it
     * to 1 and stores "0" as the local folder size. Later calls see 1 and change nothing, and on
     * other devices the preferences are never touched.
     */
    public static void resetTASDownloadFolderSize() {
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences preferences = AppController.getInstance().getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int resetTASSize = preferences.getInt(SystemConfig.PREFERENCES_RESET_TAS_FOLDER_SIZE, 0);
            if (resetTASSize == 0) {
                editor.putInt(SystemConfig.PREFERENCES_RESET_TAS_FOLDER_SIZE, 1).commit();
                editor.putString(SystemConfig.PREFERENCES_LOCAL_FOLDER_SIZE, "0").commit();
            }
        }
    }

    /**
     * Same one-time pattern as resetTASDownloadFolderSize: on the first call on a TAS device auto
     * login is turned off. If the user turns it back on later, it is not reset again because the
     * flag is already 1.
     */
    public static void resetTASAutoLogin() {
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences preferences = AppController.getInstance().getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int resetTASSize = preferences.getInt(SystemConfig.PREFERENCES_RESET_TAS_AUTO_LOGIN, 0);
            if (resetTASSize == 0) {
                editor.putInt(SystemConfig.PREFERENCES_RESET_TAS_AUTO_LOGIN, 1).commit();
                editor.putBoolean(SystemConfig.PREFERENCES_AUTO_LOGIN, false).commit();
            }
        }
    }

    /**
     * Hands the connection to HttpRequestSSLUtil built with the session id and flag; any exception
     * is only logged, so the caller gets no signal and the connection may be left unconfigured.
     */
    public static void setConnectionInfo(HttpsURLConnection urlConnection, String sid,
                                         boolean SystemShowHttp, Context context) {
        try {
            HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context,
                    sid, SystemShowHttp);
            sslUtil.setConnectionInfo(urlConnection);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Uses an empty session id and sets the certificate-verification state before applying it to
     * the connection; failures are logged and swallowed as in setConnectionInfo.
     */
    public static void setConnectionPass(HttpsURLConnection urlConnection,
                                         Context context) {
        try {
            HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context, "", true);
            sslUtil.setVerifierState(HttpRequestSSLUtil.STATE_VERIFY_CERTIFICATE);
            sslUtil.setConnectionInfo(urlConnection);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Returns a relative CGI path ending in "?", so callers append query parameters straight after
     * it; e.g. true gives "qsync/qsyncsrv.cgi?".
     */
    public static String getCgiConnectPath(boolean isQsync) {
        if (isQsync) {
            return "qsync/qsyncsrv.cgi?";
        } else {
            return "filemanager/utilRequest.cgi?";
        }
    }

    /**
     * Removes the server record, then its pre-download rows, then its extra info, all keyed by the
     * same unique ID. A null or empty ID or a null context returns without changes. An exception
     * in any step skips the remaining steps and is only printed.
     */
    public static void deleteServerAndRelateInfo(Context context, String serverUniqueID) {
        if (serverUniqueID == null || serverUniqueID.isEmpty() || context == null) {
            return; // do nothing
        }
        try {
            QBW_ServerController myServerController = ServerRuntimeDataManager.getServerController();
            myServerController.deleteServer(serverUniqueID);
            QCL_PreDownloadListController dbPreDownload = QCL_PreDownloadListController.getInstance(context);
            if (dbPreDownload != null) {
                dbPreDownload.deleteByServer(serverUniqueID);
            }
            ServerExtraInfoController extraInfoController = ServerExtraInfoController.getInstance(context);
            if (extraInfoController != null) {
                extraInfoController.deleteExtraInfo(serverUniqueID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null server is ignored, and exceptions are printed and swallowed, so the caller cannot
     * tell whether anything was saved.
     */
    public static void addServerAndRelateInfo(Context context, QCL_Server newServer) {
        if (newServer == null) {
            return; //do nothing
        }
        try {
            //1.Save new server
            QBW_ServerController myServerController = ServerRuntimeDataManager.getServerController();
            myServerController.newServer(newServer);
            //2.Get server unique id
            String uniqueID = myServerController.getLatestServerUniqueID();
            if (uniqueID == null || uniqueID.equals("")) {
                return; // do nothing
            }
            // addServerOverwriteInfo keys the extra info by newServer.getUniqueID(), so the ID
            // read back must be set on the object first.
            newServer.setUniqueID(uniqueID);
            //3. Add ServerExtraInfoController
            addServerOverwriteInfo(context, newServer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes default extra info only when the firmware version is known, because supportRename
     * tests it; with no version nothing is stored, and checkOverwriteInfoAfterLogin can add it
     * later.
     */
    private static void addServerOverwriteInfo(Context context, QCL_Server newServer) {
        try {
            ServerExtraInfoController extraInfoController = ServerExtraInfoController.getInstance(context);
            if (extraInfoController != null && newServer.getFWversion() != null && !newServer.getFWversion().isEmpty()) {
                boolean bSupportRename = supportRename(newServer);
                extraInfoController.addNewServerDefaultInfo(newServer.getUniqueID(), bSupportRename);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false for a null server, a QGenie device, an ES model, or firmware that
     * validNASFWversion rejects against the "4.3.0" baseline; true otherwise.
     */
    public static boolean supportRename(QCL_Server targetSrv) {
        if (targetSrv == null) {
            return false;
        }
        if (targetSrv.isQGenie()) {
            return false;
        }
        if (QCL_QNAPCommonResource.isESNAS(targetSrv.getInternalModelName())) {
            return false;
        }
        if (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", targetSrv.getFWversion())) {
            return false;
        }

        return true;
    }


    /**
     * Clears the cache unless the server is the one stored as "serverID" and no login refresh is pending.
     *
     * @param server_
     */
    public static void checkServer(Context context, QCL_Server server_) {
        // The unique ID and loginRefresh are read before the null check further down, so server_
        // and both strings must be non-null.
        String serverID = server_.getUniqueID();
        String isDeleteCache = server_.getLoginRefresh();
        Context cr = context;


        SharedPreferences preferences = context.getSharedPreferences(
                SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String checkID = preferences.getString("serverID", "");

        // Early return only when the stored ID matches and no refresh is pending; e.g. stored "7",
        // server "7", loginRefresh "" returns, while a non-empty loginRefresh goes on to clear.
        // The default "" means a fresh install never matches a non-empty ID.
        if (serverID.toString().equals(checkID.toString())) {
            if (isDeleteCache.toString().equals("")) {
                return;
            }
        }

        // The ID is stored before clearing, so the next call for the same server with no refresh
        // pending returns early.
        context.getSharedPreferences(SystemConfig.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("serverID", serverID).commit();


        ServerRuntimeDataManager.getServerController();
        File cr_cache = cr.getCacheDir();
        String cache = "";
        String uniqueID = "";
        String filename = "-1";
        // An empty unique ID leaves cache as "", so the path below resolves to the cache root
        // itself.
        if (server_ == null || serverID.isEmpty()) {
            //Do nothing
        } else {

            // The per-server folder is named by the 64-character SHA-256 hex string of the unique
            // ID rather than by the ID itself.
            uniqueID = QCL_HashUtil.computeSha256HexString(server_.getUniqueID());
            filename = uniqueID;
            cache = filename + "/";

            // If FileController.checkDirectory returns false, the cache root is targeted instead
            // of the server folder.
            if (!FileController.checkDirectory(cr_cache, filename + "/")) {
                cache = "";
            }


        }

        // The path ends up with a doubled slash, e.g. root + "/" + hash + "/" + "/"; File
        // normalizes this, so it names the folder.
        String path = cr_cache.getAbsolutePath() + "/" + cache + "/";
        File cacheFile = new File(path);
        // File.delete does not recurse, so only plain files and empty subfolders are removed; a
        // folder that still has contents stays.
        if (cacheFile.isDirectory() && cacheFile.exists()) {
            if (cacheFile.listFiles() != null) {
                if (cacheFile.listFiles().length > 0) {
                    File[] files = cacheFile.listFiles();
                    for (File item : files) {
                        item.delete();
                    }
                }
            }
            cacheFile.delete();
        } else {
            // Reached when the path is not an existing directory; the top-level entries of the
            // cache root are deleted instead.
            File[] files = cr_cache.listFiles();

            for (File item : files) {
                item.delete();
            }
        }

        // Clearing the refresh marker lets the next checkServer call for this same server skip
        // clearing.
        server_.setLoginRefresh("");
    }


    /*
     * 回傳值為true,如果兩個IP都沒值視為相同
     * 回傳值為true, 如果IP有值且相等
     * 回傳值為false,如果IP有值但不相等
     */
    public static boolean checkIPTheSame(String IP_OBJ, String selectServerIP) {
        if (IP_OBJ == null || selectServerIP == null) {
            return false;
        }

        if (IP_OBJ.isEmpty() && selectServerIP.isEmpty()) {
            return true;
        } else if ((!IP_OBJ.isEmpty() && !selectServerIP.isEmpty()) && (IP_OBJ.toLowerCase().equals(selectServerIP.toLowerCase()))) {
            return true;
        }

        return false;
    }

    /**
     * Unlike checkIPTheSame, an empty address on either side counts as the same: "" against "host"
     * gives true. Nulls still give false, and the comparison ignores case.
     */
    public static boolean checkTwoAddressIsTheSame(String preAddress, String newAddress) {
        if (preAddress == null || newAddress == null) {
            return false;
        }
        if (preAddress.isEmpty() || newAddress.isEmpty()) {
            return true;
        } else if (preAddress.toLowerCase().equals(newAddress.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any previously stored server; nothing here reads it back.
     */
    public static void setActiveServer(QCL_Server activeServer) {
        mActiveServer = activeServer;
    }

    /**
     * ctx must be an Activity, since it is cast to one. Called on the UI thread, the runnable runs
     * at once inside the try; from another thread it is posted, the method returns before the
     * dialog exists, and the catch does not cover the runnable.
     */
    public static void showConfirmDialog(final Context ctx, final String title,
                                         final String message, final QCL_Server server1,
                                         final QCL_Server selServer, final QCL_Session session,
                                         final String ServerID, final QCL_DomainIPList domains,
                                         final int gotoQfileLogin, final QBW_CommandResultController commandResultController,
                                         final ConfirmDialogCallback confirmDialogCallback) {
        try {
            QBW_ServerController myServerController = ServerRuntimeDataManager.getServerController();
            if (myServerController == null || ctx == null) {
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                    LayoutInflater Factory = ((Activity) ctx).getLayoutInflater();
                    View view = Factory.inflate(R.layout.qbu_widget_login_error_dialog, null);

                    TextView error_info = (TextView) view.findViewById(R.id.textView_error_info);
                    error_info.setText(message);

                    Button Keep_UseOtherConnection = (Button) view.findViewById(R.id.button_UseOtherConnection);

                    // Keep: notify the callback, close the dialog, then update the stored server
                    // off the UI thread, passing the cloud link controller from
                    // commandResultController when one was given.
                    Keep_UseOtherConnection.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // other connection
                            confirmDialogCallback.keep();
                            isTheSameNASAlertDlg.dismiss();
                            VlinkController1_1 vlinkController = null;
                            if (commandResultController != null) {
                                vlinkController = commandResultController.getVlinkController();
                            }
                            new Thread(new updateServerList(ctx, server1, selServer, session, ServerID, domains, vlinkController)).start();
                        }
                    });
                    Keep_UseOtherConnection.setText(R.string.keep);

                    Button Modify = (Button) view.findViewById(R.id.button_Modify);
                    // Modify has three outcomes: hidden when server1 has no device name; cloud
                    // link connect when it has a vlink id; sign-in when it has no device id. In
                    // every other case it is hidden too.
                    if (TextUtils.isEmpty(QCL_QNAPCommonResource.getDeviceNameFromServer(server1))) {
                        Modify.setVisibility(View.GONE);
                    } else if (!server1.getVlinkId().isEmpty()) { // modify
                        Modify.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                confirmDialogCallback.modify();
                                isTheSameNASAlertDlg.dismiss();
                                // Only when gotoQfileLogin equals GOTO_NAS_LOGIN is the login
                                // activity started; any other value leaves navigation to the
                                // callback.
                                if (1 == gotoQfileLogin) {
                                    Intent intent = NasLogin.createIntent(ctx);
                                    intent.setAction(ACTION_TRY_TUTK);
                                    ctx.startActivity(intent);
                                }
                            }
                        });
                        Modify.setText(R.string.use_cloudlink_to_connect);
                    } else if (server1.getDeviceId().isEmpty()) {
                        Modify.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                confirmDialogCallback.QIDLogin();
                                isTheSameNASAlertDlg.dismiss();
                                if (1 == gotoQfileLogin) {
                                    Intent intent = NasLogin.createIntent(ctx);
                                    intent.setAction(ACTION_QID_LOGIN);
                                    Bundle bundle = new Bundle();
                                    // The login activity must read the server back under the same
                                    // "targetServer" key.
                                    bundle.putParcelable("targetServer", server1);
                                    intent.putExtras(bundle);
                                    ctx.startActivity(intent);
                                }
                            }
                        });
                        Modify.setText(R.string.qid_signin);
                    } else {
                        Modify.setVisibility(View.GONE);
                    }


                    // logout button
                    Button cancel = (Button) view.findViewById(R.id.button_Save_anyway);
                    // Logout: notify the callback, close the dialog, and open the login activity
                    // with ACTION_LOGOUT when gotoQfileLogin is 1.
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // logout
                            confirmDialogCallback.logout();
                            isTheSameNASAlertDlg.dismiss();
                            if (1 == gotoQfileLogin) {
                                Intent intent = NasLogin.createIntent(ctx);
                                intent.setAction(ACTION_LOGOUT);
                                ctx.startActivity(intent);
                            }
                        }
                    });
                    cancel.setText(R.string.logout);


                    dialog.setTitle(title);
                    // Not cancellable, so the user has to choose one of the buttons to close it.
                    dialog.setCancelable(false);
                    dialog.setView(view);
                    // The static field is set before show() so the listeners above can dismiss
                    // this dialog once it is clicked.
                    isTheSameNASAlertDlg = dialog.create();
                    isTheSameNASAlertDlg.show();
                }
            });
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    public static boolean checkHostIsDeviceName(QCL_Server server) {
        if (server == null || server.getHost().isEmpty()) {
            return false;
        } else {
            String hostString = server.getHost();
            if (!hostString.isEmpty() && hostString.indexOf(".") == -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Captures everything the keep button needs and applies it in run(). A failure at any step is
     * logged, and the writes already made stay saved.
     */
    public static class updateServerList implements Runnable {
        QCL_Server server;
        QCL_Server selServer;
        QCL_Session session;
        String ServerID;
        QCL_DomainIPList domains;
        Context context;
        VlinkController1_1 vlinkCtrl;

        public updateServerList(Context context, QCL_Server Server_obj, QCL_Server selServer, QCL_Session session, String ServerID, QCL_DomainIPList domains, VlinkController1_1 vlinkCtrl) {
            this.context = context;
            this.server = Server_obj;
            this.session = session;
            this.ServerID = ServerID;
            this.domains = domains;
            this.selServer = selServer;
            this.vlinkCtrl = vlinkCtrl;
        }

        @Override
        public void run() {
            try {
                // update server data
                QBW_ServerController SystemcontrollObj = ServerRuntimeDataManager.getServerController();
                if (SystemcontrollObj == null || server == null) {
                    return;
                }
                // With no domain list, device name, IPs and ports stay as they are, and only the
                // fields set after this block change.
                if (domains != null) {

                    // The cloud device name is preferred; if it is empty, a name is derived from
                    // the cloud DDNS address instead.
                    String deviceName = "";
                    if (!TextUtils.isEmpty(domains.getMyqnapcloudDeviceName())) {
                        deviceName = domains.getMyqnapcloudDeviceName();
                    } else {
                        deviceName = QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(domains.getMyCloudNas());
                    }
                    server.setDeviceName(deviceName);

                    // Each LAN IP is both key and value, so a repeated IP is stored only once.
                    HashMap<String, String> localIPList = new HashMap<String, String>();
                    ArrayList<String> lanIPs = domains.getLanIPs();
                    if (lanIPs != null) {
                        for (String ip : lanIPs) {
                            localIPList.put(ip, ip);
                        }
                    }
                    server.setLocalIP(localIPList);

                    ArrayList<String> ddnsList = domains.getDdnsList();
                    if (ddnsList == null) {
                        ddnsList = new ArrayList<String>();

                    }

                    // The cloud DDNS address is added to the DDNS list only when it is non-empty.
                    if (!TextUtils.isEmpty(domains.getMyCloudNas())) {
                        ddnsList.add(domains.getMyCloudNas());
                    }
                    server.setAllDdnsToList(ddnsList);

                    server.setExternalIP(domains.getExtIP());

                    // Each port is parsed on its own: an empty string is skipped, and a
                    // non-numeric one is logged, keeping the port already on the server.
                    String httpPort = domains.getInnerPort();
                    if (!TextUtils.isEmpty(httpPort)) {
                        try {
                            server.setInternalHttpPort(Integer.parseInt(httpPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }

                    String httpSslPort = domains.getInnerPortSsl();
                    if (!TextUtils.isEmpty(httpSslPort)) {
                        try {
                            server.setInternalHttpsPort(Integer.parseInt(httpSslPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }

                    String extHttpPort = domains.getExternalPort();
                    if (!TextUtils.isEmpty(extHttpPort)) {
                        try {
                            server.setExternalHttpPort(Integer.parseInt(extHttpPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }

                    String extHttpsPort = domains.getExternalPortSsl();
                    if (!TextUtils.isEmpty(extHttpsPort)) {
                        try {
                            server.setExternalHttpsPort(Integer.parseInt(extHttpsPort));
                        } catch (NumberFormatException e) {
                            DebugLog.log(e);
                        }
                    }
                }


                server.setUnknownDomainIP(false);
                // update valid vlinkId
                server.setVlinkId(selServer.getVlinkId());
                server.setMappedLocalPort(selServer.getMappedLocalPort());
                // A fresh QBW_CommandResultController is passed rather than the caller's; the
                // version is stored only when one comes back non-empty.
                String fsAppVersion = AuthController.getFileStationAppVersion(session, new QBW_CommandResultController());
                if (fsAppVersion != null && fsAppVersion.length() > 0) {
                    server.setFileStationAppVersion(fsAppVersion);
                }
                if (session != null) {
                    server.setPassword(session.getPassword());
                }
                server.updateModifiedTime();
                server.setSameNasConfirmSuccess(true);
                // First save under ServerID, before the cloud link ports below are applied.
                SystemcontrollObj.updateServer(ServerID, server);

                // take over the ports reported by the cloud link connection
                if (null != vlinkCtrl) {
                    // Only positive values overwrite, so a zero or negative value keeps the port
                    // taken from the domain list or the stored record.
                    if (vlinkCtrl.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
                        server.setInternalHttpPort(vlinkCtrl.getCloudDeviceConnectionInfo().getInternalPort());
                    }
                    if (vlinkCtrl.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
                        server.setInternalHttpsPort(vlinkCtrl.getCloudDeviceConnectionInfo().getInternalSslPort());
                    }
                    if (vlinkCtrl.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
                        server.setExternalHttpPort(vlinkCtrl.getCloudDeviceConnectionInfo().getExternalPort());
                    }
                    if (vlinkCtrl.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
                        server.setExternalHttpsPort(vlinkCtrl.getCloudDeviceConnectionInfo().getExternalSslPort());
                    }
                }
                // System ports mirror the internal ports as strings, e.g. 8080 becomes "8080"; a
                // port of zero or less leaves them unchanged.
                if (server.getInternalHttpPort() > 0) {
                    server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                }

                if (server.getInternalHttpsPort() > 0) {
                    server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                }
                server.updateModifiedTime();
                // Second save, so the stored record includes the cloud link ports and the system
                // ports.
                SystemcontrollObj.updateServer(ServerID, server);
                server.isQGenie();
                // The cloud device merge runs only when the list is non-empty. It may return a
                // different object, which is saved under its own unique ID rather than ServerID.
                QBW_QidController qidController = QidControllerManager.getInstance(context);
                if (qidController != null) {
                    if (qidController.getCloudDeviceListCount() != 0) {
                        server = qidController.updateSimilarCloudDeviceToServer(server);
                        SystemcontrollObj.updateServer(server.getUniqueID(), server);
                    }
                }
                // The flag is raised only when every step above ran without an exception.
                SystemConfig.UPDATE_SERVERLIST = true;
            } catch (Exception ex) {
                DebugLog.log("Exception: " + ex.toString());
            }
        }
    }

    /**
     * Adds default extra info only when none exists yet for this unique ID. Since
     * addServerOverwriteInfo also needs a firmware version, a server without one gets nothing now
     * and is tried again on the next call.
     */
    public static void checkOverwriteInfoAfterLogin(Context context, QCL_Server newServer) {
        try {
            ServerExtraInfoController extraInfoController = ServerExtraInfoController.getInstance(context);
            if (extraInfoController != null && newServer != null) {
                String uniqueID = newServer.getUniqueID();
                if (uniqueID != null) {
                    if (extraInfoController.checkServerExtraInfoExist(newServer.getUniqueID()) == null) {
                        //Not added before, add here
                        addServerOverwriteInfo(context, newServer);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
