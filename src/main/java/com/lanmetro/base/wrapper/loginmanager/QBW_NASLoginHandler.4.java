package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import java.util.Iterator;
import java.util.Map;

public class QBW_NASLoginHandler {
    private QBW_AuthenticationAPI mAuthAPI = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    private Context mContext = null;
    private QCL_Session mNewSession = null;
    private QCL_Server mSelServer = null;
    /**
     * This value is static, so it is shared by all handler instances.
     */
    private static int  buildOemType = 1;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private View mView = null;
    private QCL_IPInfoItem mIPInfoItem = null;

    /**
     * Builder defaults are launch behaviour 1, OEM type 1 and redirect off. The context is
     * required because every dialog and string lookup uses it.
     */
    public static class Builder {
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;
        private Context context;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI){
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int buildOemType){
            this.buildOemType = buildOemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom){
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect){
            this.supportRedirect = supportRedirect;
            return this;
        }

        public QBW_NASLoginHandler create(){
            return new QBW_NASLoginHandler(this);
        }
    }

    /**
     * Each connector captures the listener to report to and logs in against the selected server at
     * the moment connect() runs.
     */
    private class doConnectTUTK implements doSelectConnectType{

        LoginServerStatusListener listener = null;

        public doConnectTUTK(LoginServerStatusListener listener){
            super();
            this.listener = listener;

        }
        @Override
        public void connect() {
            // The login first priority is overwritten only when the server remembers it. Value 4
            // matches the cloud-link connect type used below.
            if(mSelServer.isRememberLoginFirstPriority()){
                mSelServer.setLoginFirstPriority(4);
            }
            // Retry through the myQNAPcloud link (type 4, flow 3)
            QCL_IPInfoItem connectAddr = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
            NASLogin(this.listener, mSelServer, connectAddr);
            // This flag is cleared only after NASLogin returns, so it stays set for the whole
            // duration of that call.
            mLoginTryTutkOnly = false;
        }

    }

    private class doConnectHost implements doSelectConnectType{
        LoginServerStatusListener listener = null;
        String mConnectIP = null;
        public doConnectHost(LoginServerStatusListener listener, String connectIP) {
            super();
            this.mConnectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // When priority is remembered, it is reset to 0 before a host login. A null IP item
            // leaves the choice of address to NASLogin.
            if(mSelServer.isRememberLoginFirstPriority()){
                mSelServer.setLoginFirstPriority(0);
            }
            NASLogin(this.listener, mSelServer, null);
        }

    }

    private class doAutoConnect implements doSelectConnectType{

        LoginServerStatusListener listener = null;

        public doAutoConnect(LoginServerStatusListener listener){
            super();
            this.listener = listener;
        }

        @Override
        public void connect() {
            // An empty IP item, unlike null, is passed to request an automatic connect.
            NASLogin(this.listener, mSelServer, new QCL_IPInfoItem());
        }

    }

    protected void showEnableStationConfirmDlg(LoginServerStatusListener listener, QCL_Server server, String message){
        final LoginServerStatusListener tmplistener = listener;
        final String tmpMessage = message;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setMessage(tmpMessage)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result controller is reset before enabling the station, so
                                // errors from the failed login do not carry over into the new
                                // attempt.
                                mCommandResultController.reset();
                                dialog.dismiss();
                                enableStation(tmplistener);
                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On cancel, the pending session is removed from the session
                                // manager before code 52 is reported with it. The listener
                                // therefore receives a session that is no longer registered.
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                // Code 52 is the result used by every cancel or dismiss path in
                                // this class.
                                tmplistener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        }).create();
                dlg.show();
            }
        });

    }
    protected void showEnableWebServerConfirmDlg(LoginServerStatusListener listener, QCL_Server server, String message){
        final LoginServerStatusListener tmplistener = listener;
        final String tmpMessage = message;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setMessage(tmpMessage)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                enableWebServer(tmplistener);

                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                tmplistener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        }).create();
                dlg.show();
            }
        });

    }

    public void enableWebServer(final QBW_LoginStatusListener enableWebServerListener) {
        new Thread(){
            @Override
            public void run() {
                // 4 shows the progress bar, 2 dismisses it
                progressDialogHandler.sendEmptyMessage(4);
                mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));
                // A copy of the selected server is made so that clearing its connect list below
                // does not change the selected server.
                QCL_Server tmpsever = new QCL_Server(mSelServer);
                QCL_NASControlInfo nasControlInfo = (new QCL_NASControlInfo.Builder())
                        .setConnectionIp(mCommandResultController.getLastConnectionIP())
                        .setConnectionPort(mCommandResultController.getLastConnectionPort())
                        .setServer(tmpsever)
                        .build();

                // The flag is only ever "1" or "0", and it decides whether to retry login over UDP
                // or show the failure alarm.
                String requestResultSuccessFlag = "1";
                if(mAuthAPI.enableWebServer(nasControlInfo, mCommandResultController)) {
                    requestResultSuccessFlag = "1";
                }else{
                    requestResultSuccessFlag = "0";
                }
                // The progress bar is dismissed before either branch, so it never stays visible
                // after a success or a failure.
                progressDialogHandler.sendEmptyMessage(2);
                if(requestResultSuccessFlag.equalsIgnoreCase("1")){
                    // The connect list is cleared on the server copy built for this request, not
                    // on the selected server, and that copy is used for the UDP login retry.
                    nasControlInfo.getServer().cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, nasControlInfo.getServer(), mIPInfoItem);
                }else{
                    String tmpMessage = String.format(mContext.getResources().getString(R.string.enable_station_or_server_failed), mContext.getResources().getString(R.string.web_server));
                    alarm(mNASLoginHandlerListener, tmpMessage, R.string.dismiss, true, mView);
                }
            }
        }.start();
    }

    protected void showForceSSLRedirectDlg(final LoginServerStatusListener listener, final QCL_Server server){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK path saves the server as SSL and then retries on a new thread so the
                // network call stays off the UI thread. Cancel reports code 52 only when a
                // listener is given.
                String title = getAppNameByPackageName();
                String message = mContext.getResources().getString(R.string.https_is_enable_on_your_nas);
                QBU_DialogManager.showMessageDialog2(mContext,
                        title,
                        message,
                        false,
                        "",
                        null,
                        mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // This names the same server object and does not copy it. Setting
                                // SSL to "1" and clearing the connect list change the caller's
                                // server, and that changed server is then stored and reported.
                                QCL_Server copiedServer = server;
                                copiedServer.setSSL("1");
                                QBW_ServerController serverController = new QBW_ServerController(mContext);
                                serverController.updateServer(copiedServer.getUniqueID(), copiedServer);
                                if(listener!=null){
                                    listener.updateServerAsForceSSL(copiedServer);
                                }

                                copiedServer.cleanAlreadyConnectList();
                                // The redirect address and port are read on the UI thread before
                                // the worker thread starts, so the worker uses the values seen
                                // when OK was pressed.
                                final String connectIP = mCommandResultController.getRedirectIpAddress();
                                final String connectPort = mCommandResultController.getRedirectPort();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A loopback redirect means the cloud link is in use
                                        if (connectIP.equalsIgnoreCase("127.0.0.1")){
                                            doConnectTUTK myQnapLinkConnector = new doConnectTUTK(mNASLoginHandlerListener);
                                            myQnapLinkConnector.connect();
                                        } else {
                                            // With auto port, the redirect address and port are
                                            // passed as an explicit IP item. Otherwise the
                                            // redirect port overwrites both user-input ports, and
                                            // login picks its own address.
                                            if(server.isUseAutoPort()){
                                                QCL_IPInfoItem connectAddr = new QCL_IPInfoItem(connectIP, connectPort, -1, 8, 1, true, false);
                                                NASLogin(listener, server, connectAddr);
                                            } else {
                                                server.setUserInputInternalPort(connectPort);
                                                server.setUserInputExternalPort(connectPort);
                                                NASLogin(listener, server, null);
                                            }
                                        }

                                    }
                                }).start();

                            }
                        },
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        });
            }
        });
    }

    protected void showVerifyCertificateConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // This dialog has only an OK button, so it always ends the login
                                // with code 52.
                                if(listener!=null){
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        })
                        .create();
                dlg.show();
            }
        });

    }

    protected void showVerifyCertificateConfirmDlgV2(final LoginServerStatusListener listener, final QCL_Server server, final String message, final String lastAddress){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCL_Server copiedServer =  server;
                String title = getAppNameByPackageName();
                QBU_DialogManager.showMessageDialog2(mContext, title, message, false,
                        "",
                        null,
                        mContext.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Error code 2 is recorded on the shared result controller before
                                // retrying, so the later login result starts from this code rather
                                // than the failed one.
                                mCommandResultController.setErrorCode(2);
                                // The already-connected list is cleared so the retry can try
                                // addresses that failed the certificate check. The pass flag is
                                // set so the same certificate is not rejected again.
                                copiedServer.cleanAlreadyConnectList();
                                copiedServer.setSslCertificatePass(true);
                                // The last address is checked in a fixed order: DDNS names, then
                                // the external IP, then the cloud-link names, then local IPs and
                                // the host. An address that matches several is handled by the
                                // first match.
                                if(copiedServer.containsDDNS(lastAddress)){
                                    doConnectDDNS ddnsConnector = new doConnectDDNS(mNASLoginHandlerListener, lastAddress);
                                    ddnsConnector.connect();
                                }else if(lastAddress.equals(copiedServer.getExternalIP())){
                                    doConnectExternal externalConnector = new doConnectExternal(mNASLoginHandlerListener, lastAddress);
                                    externalConnector.connect();
                                }else if ((lastAddress.equalsIgnoreCase("127.0.0.1") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link_retry")) && buildOemType == 1){
                                    doConnectTUTK tutkConnector = new doConnectTUTK(mNASLoginHandlerListener);
                                    tutkConnector.connect();
                                }else if(!lastAddress.isEmpty()){
                                    boolean establishLocalConnect = false;
                                    Map localIPDic = copiedServer.getLocalIP();
                                    Iterator localIPItemInterator = localIPDic.entrySet().iterator();
                                    Map.Entry localIPModal;
                                    while (localIPItemInterator.hasNext()){
                                        localIPModal = (Map.Entry)localIPItemInterator.next();
                                        if(lastAddress.equals(localIPModal.getValue())){
                                            doConnectLanIP localIPConnector= new doConnectLanIP(mNASLoginHandlerListener, lastAddress);
                                            establishLocalConnect = true;
                                            break;
                                        }
                                    }
                                    // Once a local address matches, the method returns here, so
                                    // neither the host nor the automatic fallback below is
                                    // attempted for that address.
                                    if(establishLocalConnect) return;

                                    if (lastAddress.equals(copiedServer.getHost())){
                                        doConnectHost hostConnector = new doConnectHost(mNASLoginHandlerListener, lastAddress);
                                        hostConnector.connect();
                                    }else{
                                        doAutoConnect autoConnector = new doAutoConnect(mNASLoginHandlerListener);
                                        autoConnector.connect();
                                    }
                                }else{
                                    doAutoConnect autoConnector = new doAutoConnect(mNASLoginHandlerListener);
                                    autoConnector.connect();
                                }

                            }
                        },
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        });
            }
        });

    }
    protected void showVerifyCertificateConfirmDlgV3(final LoginServerStatusListener listener, final QCL_Server server, final String message, final QCL_IPInfoItem lastAddress){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCL_Server copiedServer =  server;
                String title = getAppNameByPackageName();
                QBU_DialogManager.showMessageDialog2(mContext, title, message, false,
                        "",
                        null,
                        mContext.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copiedServer.cleanAlreadyConnectList();
                                copiedServer.setSslCertificatePass(true);
                                // A null last address falls back to an automatic connect, which
                                // reports to the handler's own listener rather than to the
                                // caller's listener.
                                if(lastAddress != null){
                                    NASLogin(listener, copiedServer, lastAddress);
                                } else {
                                    doAutoConnect autoConnector = new doAutoConnect(mNASLoginHandlerListener);
                                    autoConnector.connect();
                                }
                            }
                        },
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        });
            }
        });
    }

    private void show2StepBeforeEnableInstallConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.two_step_verification))
                        .setMessage(String.format(mContext.getResources().getString(R.string.confirm_two_step_enable_install_station_msg), getStationNameByPackageName()))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Error code 49 is recorded before the two-step dialog opens, so
                                // that dialog sees the enable-install case. The message is left
                                // empty.
                                mCommandResultController.setErrorCode(49);
                                show2StepVerificationDlg(listener, server, "");
                                dialog.dismiss();
                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(listener!=null){
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        }).create();
                dlg.show();
            }
        });

    }




}
