package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEvent;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.Map;

public class QBW_NASLoginHandler {

    private Context mContext = null;
    private Thread mInstallStationThread = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private String mSelectVolumeNo = "";
    private QCL_UDPControllPoint mUDPControllPoint = null;
    private View mView = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private QCL_IPInfoItem mIPInfoItem = null;
    private String mNewIP = "";
    boolean mUseNewIP = true;
    private QBW_LoginStatusListener mLoginStatusListener = null;
    /**
     * Receives UDP search replies and forwards them to the parsing thread. Once stopUDPthread has
     * cleared mParsePacketHandler, later packets are silently dropped.
     */
    private QCL_PacketReceivedEvent mUDPPacketReceivedEvent = new QCL_PacketReceivedEvent() {
        @Override
        public void fire(QCL_PacketReceivedEventParam obj) {
            if (obj == null)
                return;


            Message msg = Message.obtain();
            if (msg == null)
                return;
            msg.what = 0x00;
            msg.obj = obj;

            if (mParsePacketHandler != null)
                mParsePacketHandler.sendMessage(msg);
        }
    };
    private QBW_AuthenticationAPI mAuthAPI = null;
    private Thread mStartInstallStationThread = null;
    private Handler mParsePacketHandler = null;
    private HandlerThread mParsePacketHandlerThread = null;

    private int mLaunchFrom = 1;
    private static int buildOemType = 1;
    boolean supportRedirect = false;

    private QBW_NASLoginHandler(Builder builder) {
        mContext = builder.context;
        mAuthAPI = builder.authAPI;
        mLaunchFrom = builder.launchFrom;
        // buildOemType is static, so every new handler overwrites the value seen by all instances.
        // The last one built wins.
        buildOemType = builder.buildOemType;
        supportRedirect = builder.supportRedirect;
        // The session manager singleton is re-initialised with this handler's listener each time a
        // handler is built.
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(mContext)
                .setAuthenticationAPI(mAuthAPI)
                .setSupportRedirect(supportRedirect)
                .seLoginStatusListener(mNASLoginHandlerListener).build());
        // The packet-parsing thread is created once per handler. Packets from the UDP search are
        // parsed there rather than on the thread that delivers them.
        if (mParsePacketHandlerThread == null && mParsePacketHandler == null) {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    QCL_PacketReceivedEventParam obj = (QCL_PacketReceivedEventParam) msg.obj;
                    if (obj == null)
                        return;
                    byte packetData[] = obj.getByteArrayData();
                    if (packetData == null)
                        return;
                    String newIP = obj.getLocalAddress();
                    newIP = newIP.substring(newIP.indexOf("/") + 1, newIP.length());


                    String mac = QCL_Protocols.getCmdHeaderMacAddress(packetData);
                    // The packet header gives the MAC with dashes, while the server stores it with
                    // colons, so the separators are rewritten before the case-insensitive compare.
                    mac = mac.replaceAll("-", ":");
                    // Only replies from the selected server are considered; packets from other
                    // devices on the network are ignored.
                    if (mSelServer.getMAC0().compareToIgnoreCase(mac) == 0) {
                        mNewIP = "";
                        mUseNewIP = false;

                        Map<String, String> localIp = mSelServer.getLocalIP();
                        for (Map.Entry<String, String> entry : localIp.entrySet()) {
                            // If the replying address is already one of the server's known local
                            // IPs, no new IP is needed and the search is stopped. mUseNewIP stays
                            // false and mNewIP stays empty.
                            if (entry.getValue().equals(newIP)) {

                                if (mUDPControllPoint != null) {
                                    mUDPControllPoint.asyncStop();
                                    mUDPControllPoint = null;
                                }

                                return;
                            }
                        }

                        // The server answered from an address not in its local IP list, so that
                        // address is recorded and passed to the controller for later connection
                        // attempts.
                        mUseNewIP = true;

                        mNewIP = newIP;
                        if (mCommandResultController != null)
                            mCommandResultController.setNewIP(mNewIP);

                        DebugLog.log("!!!!!! get new IP " + mNewIP);
                    }
                }
            };
        }
    }

    /**
     * After this, any call that reads mContext, such as installing, enabling or showing a dialog,
     * has no context to use.
     */
    public void release() {
        if (mContext != null)
            mContext = null;
    }

    public void cancel() {
        if (mCommandResultController.isCancelled() == false) {
            mCommandResultController.cancel();
        }
    }

    public int getErrorCode() {
        return mCommandResultController.getErrorCode();
    }

    public long getLoginProcessTime() {
        return mCommandResultController.getLoginProcessTime();
    }

    public void stopUDPthread() {
        if (mUDPControllPoint != null) {
            mUDPControllPoint.asyncStop();
            mUDPControllPoint = null;
        }

        // The handler field is cleared before the looper quits, so fire() stops posting to a
        // thread that is going away.
        if (mParsePacketHandler != null && mParsePacketHandlerThread != null) {
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            mParsePacketHandler = null;

            HandlerThread dummy = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            dummy.getLooper().quit();
        }
    }

    private void alarmWithTitle(final LoginServerStatusListener listener, final String title, final String message, final int btnString, final boolean retFail,
                                View v) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        mContext);

                // set title
                if (title != null && !title.isEmpty())
                    alertDialogBuilder.setTitle(title);

                // set dialog message
                alertDialogBuilder
                        .setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(btnString), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // When retFail is set, dismissing the dialog reports login result
                                // 52 to the listener, ending the login as failed.
                                if (retFail) {
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
    }

    private void alarm(final LoginServerStatusListener listener, final String message, final int btnString, final boolean retFail,
                       View v) {
        // An empty title means alarmWithTitle sets no title on the dialog.
        alarmWithTitle(listener, "", message, btnString, retFail, v);
    }

    public void getVolumeForInstallStation(int stationStatus, boolean isShowErrorMsg, boolean isReLogin, QBW_LoginStatusListener loginStatusListener) {

        String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        // For these two packages, volume selection is skipped and the install starts directly.
        if (packageName.equalsIgnoreCase("com.zendavel.qfile") ||
                packageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
            installStation(stationStatus, isShowErrorMsg, isReLogin, loginStatusListener);
            return;
        }

        Thread getVolumeThread = new Thread() {
            public void run() {
                progressDialogHandler.sendEmptyMessage(8); // install station.... preparing

                // If a volume can be chosen, the listener is kept and message 7 hands control to
                // the volume picker. The install is then not started from this thread.
                if (mAuthAPI.isInstallStationVolumeSelectable(mCommandResultController)) {
                    // the user can select the volume to install on
                    mLoginStatusListener = loginStatusListener;
                    progressDialogHandler.sendEmptyMessage(7);
                    return;
                } else
                    progressDialogHandler.sendEmptyMessage(2); // finished...

                installStation(stationStatus, isShowErrorMsg, isReLogin, loginStatusListener);
            }
        };
        getVolumeThread.start();
    }

    public void installStation(int stationStatus, boolean isShowErrorMsg, boolean isReLogin, QBW_LoginStatusListener loginStatusListener) {
        mStartInstallStationThread = new Thread() {
            boolean reLogin = false;
            boolean showErrorMsg = false;

            public void run() {
                reLogin = isReLogin;
                showErrorMsg = isShowErrorMsg;
                String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

                // The install is only attempted on a first pass. Status 5 means it is already
                // done, and a pending error or re-login skips straight to the outcome handling
                // below.
                if (stationStatus != 5 && !showErrorMsg && !reLogin) {
                    progressDialogHandler.sendEmptyMessage(6); // preparing

                    if (packageName.equalsIgnoreCase("com.zendavel.qfile") == true
                            || packageName.equalsIgnoreCase("com.zendavel.qfilehd") == true) {
                        mAuthAPI.installStation(mNewSession, mSelectVolumeNo, mCommandResultController, progressDialogHandler);
                    } else {
                        QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                                .setConnectionIp(mCommandResultController.getLastConnectionIP())
                                .setConnectionPort(mCommandResultController.getLastConnectionPort())
                                .setServer(mSelServer)
                                .build();

                        if (mAuthAPI.installStation(nasControlInfo, mSelectVolumeNo, mCommandResultController, progressDialogHandler) == true) {
                            reLogin = true;
                        } else {
                            // A null thread field is taken as cancellation. The login ends with
                            // result 52 instead of showing an install error.
                            if (mStartInstallStationThread == null) { // cancel
                                progressDialogHandler.sendEmptyMessage(2); // finished...
                                loginStatusListener.loginFinished(52, mNewSession, mCommandResultController);
                                return;
                            }

                            showErrorMsg = true;
                        }
                    }
                    progressDialogHandler.sendEmptyMessage(2); // finished...
                }

                // The outcome is only acted on while the thread field is set. Once it is cleared,
                // the user has cancelled and nothing more is reported.
                if (mStartInstallStationThread != null) {
                    if (reLogin == true) {
                        // After a successful install, the already-connected list is cleared so the
                        // UDP re-login tries every address again.
                        mSelServer.cleanAlreadyConnectList();
                        NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                    } else if (showErrorMsg == false) {
                        loginStatusListener.loginFinished(50, mNewSession, mCommandResultController);
                    } else if (showErrorMsg == true) {
                        String szStationName = getStationNameByPackageName();
                        String szMsg = "";
                        // Error 104 gets the no-network message, and all other errors get the
                        // generic install failure message. Both are formatted with the station
                        // name.
                        if (mCommandResultController.getErrorCode() == 104) {
                            szMsg = mContext.getResources().getString(R.string.query_installing_station_status_no_network);
                            szMsg = String.format(szMsg, szStationName);
                        } else {
                            szMsg = mContext.getResources().getString(R.string.failed_install_station);
                            szMsg = String.format(szMsg, szStationName);
                        }
                        alarm(mNASLoginHandlerListener, szMsg, R.string.dismiss, true, mView);
                    }
                }
            }
        };
        mStartInstallStationThread.start();
    }

    public void enableStation(QBW_LoginStatusListener loginStatusListener) {
        Thread enableStationThread = new Thread() {
            public void run() {
                // For the two file-app packages, both flags stay 0. The result of enableStation is
                // not checked, and success (50) is reported.
                int is_Installed = 0;
                int is_Error = 0;
                progressDialogHandler.sendEmptyMessage(3); // enabling...
                String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

                if (packageName.equalsIgnoreCase("com.zendavel.qfile") == true
                        || packageName.equalsIgnoreCase("com.zendavel.qfilehd") == true) {
                    mAuthAPI.enableStation(mNewSession, mCommandResultController);
                } else {
                    QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                            .setConnectionIp(mCommandResultController.getLastConnectionIP())
                            .setConnectionPort(mCommandResultController.getLastConnectionPort())
                            .setServer(mSelServer)
                            .build();

                    // Success triggers a full re-login so the newly enabled station is picked up.
                    if (mAuthAPI.enableStation(nasControlInfo, mCommandResultController) == true) {
                        is_Installed = 1;
                        is_Error = 0;
                    } else {
                        is_Error = 1;
                        is_Installed = 0;
                    }
                }
                progressDialogHandler.sendEmptyMessage(2); // enabling finished...

                if (is_Installed == 1) {
                    mSelServer.cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                } else {
                    if (is_Error == 0) {
                        // enable station success
                        loginStatusListener.loginFinished(50, mNewSession, mCommandResultController);
                    } else if (is_Error == 1) {
                        String stationName = getStationNameByPackageName();

                        Object[] stationObj = new Object[1];
                        stationObj[0] = stationName;

                        String szMsg = mContext.getResources().getString(R.string.failed_enable_station);
                        szMsg = String.format(szMsg, stationObj);
                        alarm(mNASLoginHandlerListener, szMsg, R.string.dismiss, true, mView);
                    }

                }
            }
        };

        enableStationThread.start();
    }

    protected void showInstallStationConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        mLoginStatusListener = listener;
        mInstallStationThread = new Thread() {
            boolean reLogin = false;
            boolean showErrorMsg = false;
            int stationStatus = 0;

            public void run() {
                stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                // Statuses 1, 2 and 3 mean an install is already in progress. In that case the
                // code waits for it instead of asking the user.
                if (stationStatus == 1 || stationStatus == 3 || stationStatus == 2) {
                    progressDialogHandler.sendEmptyMessage(9);

                    // poll the install status until it leaves the pending states
                    do {
                        DebugLog.log("showInstallStationConfirmDlg: " + stationStatus);
                        // Status 0 also keeps the loop polling, and any other status ends it. Each
                        // round waits 3 seconds, so a pending install is checked about every 3000
                        // ms.
                        if (stationStatus == 1 ||
                                stationStatus == 3 || stationStatus == 2 ||
                                stationStatus == 0) {
                            stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                        } else {
                            break;
                        }

                        // Status 5 means the install finished. It leaves the loop and leads to a
                        // re-login.
                        if (stationStatus == 5)
                            break;

                        try {
                            progressDialogHandler.sendEmptyMessage(10);
                            sleep(3 * 1000);
                        } catch (Exception e) {

                        }
                    } while (true);
                    if (stationStatus == 5) {
                        reLogin = true;
                        installStation(stationStatus, showErrorMsg, reLogin, listener);
                    } else {
                        // Polling stopped on a status other than 5, so installStation is called
                        // only to show the failure message.
                        showErrorMsg = true;
                        installStation(stationStatus, true, reLogin, listener);
                    }
                    progressDialogHandler.sendEmptyMessage(2); // finished...
                } else if (mInstallStationThread != null) {
                    boolean isSelectable = false;

                    // Volume selection is offered only when the firmware version is known and
                    // passes the "4.2.1" check. An empty version means the install is not
                    // selectable.
                    if (!server.getFWversion().isEmpty())
                        isSelectable = QCL_FirmwareParserUtil.validNASFWversion("4.2.1", server.getFWversion());

                    final boolean isSelectable2 = isSelectable;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setMessage(message)
                                    .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The controller is reset so errors from the status
                                            // query do not carry into the install.
                                            mCommandResultController.reset();
                                            dialog.dismiss();

                                            if (isSelectable2)
                                                getVolumeForInstallStation(stationStatus, showErrorMsg, reLogin, listener);
                                            else
                                                installStation(stationStatus, showErrorMsg, reLogin, listener);
                                        }
                                    })
                                    .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Declining the install drops the new session and ends
                                            // the login with result 52.
                                            QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                            listener.loginFinished(52, mNewSession, mCommandResultController);
                                        }
                                    })
                                    .create().show();
                        }
                    });
                }
            }
        };
        mInstallStationThread.start();
    }

    /**
     * Defaults: launch behaviour 1, OEM type 1, no redirect support and no authentication API. The
     * API must be set before any install or enable call, because those calls use it without
     * checking for null.
     */
    public static class Builder {
        private Context context;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI api) {
            authAPI = api;
            return this;
        }

        public Builder setOemType(int oemType) {
            buildOemType = oemType;
            return this;
        }

        public Builder setLaunchBehavior(int behavior) {
            launchFrom = behavior;
            return this;
        }

        public Builder setSupportRedirect(boolean support) {
            supportRedirect = support;
            return this;
        }

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }

    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
}
