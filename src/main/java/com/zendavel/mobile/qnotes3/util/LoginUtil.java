/*
 * Runs the login chain that ends in a usable notes-server session and reports the outcome through
 * ReLoginCallback. reLogin logs back into the most recently used NAS with the login-manager
 * library and hands the result to an AuthLoginListener. loginNotesStation feeds an existing
 * session into the same listener. Given a session, the listener stores it in AppController, checks
 * the notes package through QPKGUtil, polls the system status, then runs the auth login and the
 * loginid request, filling AppController with host, user and URL data. Failures carry a message
 * and a numeric code, and reLoginType decides whether package problems open dialogs or fail at
 * once.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.api.QTSApi;
import com.zendavel.mobile.qnotes3.api.UserAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.dialog.CircleProgressDialog;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.login.common.ServerRuntimeDataManager;
import com.zendavel.mobile.qnotes3.login.controller.AuthController;
import com.zendavel.mobile.qnotes3.model.ConnectionMethodViewModel;
import com.zendavel.mobile.qnotes3.model.Loginid;
import com.zendavel.mobile.qnotes3.model.SystemStatusModel;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class LoginUtil {

    /**
     * Re-login modes read in checkQpkgStatus. RELOGIN_ON_CHECKVERSION lets the user install,
     * enable or update the package through dialogs. RELOGIN_ON_SYNC and RELOGIN_ON_REFRESH fail
     * with the sync-error text. RELOGIN_DEFAULT and any other value fail with the not-installed
     * text.
     */
    public static final int RELOGIN_DEFAULT = 0;
    public static final int RELOGIN_ON_SYNC = 1;
    public static final int RELOGIN_ON_CHECKVERSION = 2;
    public static final int RELOGIN_ON_REFRESH = 3;

    /**
     * Listener that carries one login attempt from loginFinished to a single onSuccess or onFail
     * on reLoginCallback. It holds the session and the dialog that the later asynchronous steps
     * share.
     */
    private static class AuthLoginListener implements QBW_LoginStatusListener {

        /**
         * Used as a Context; in loginNotes3Station the connection address is also posted to the
         * context's view model (the BaseActivity's, on a re-login).
         */
        Context context;
        /**
         * Set only on the success branch of loginFinished; checkQpkgStatus and loginNotes3Station
         * dereference it, so they must not run before that point.
         */
        QCL_Session mSession;
        int reLoginType;
        ReLoginCallback reLoginCallback;
        /**
         * Shown only while the server reports "waiting", and dismissed when the chain ends in
         * success or error.
         */
        CircleProgressDialog circleProgressDialog;

        public AuthLoginListener(Context context, int reLoginType, ReLoginCallback reLoginCallback) {
            this.context = context;
            this.reLoginType = reLoginType;
            this.reLoginCallback = reLoginCallback;
            circleProgressDialog = new CircleProgressDialog(context);
        }

        /**
         * These notifications, down to updateServerAsForceSSL, are left empty; only loginFinished
         * advances the flow.
         */
        @Override
        public void notifyOnNasLoginStart(QCL_Server qcl_server, QCL_IPInfoItem qcl_ipInfoItem) {

        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server qcl_server, QCL_IPInfoItem qcl_ipInfoItem) {

        }

        @Override
        public void notifyTwoStepVerification(boolean b) {

        }

        @Override
        public void sendInformation(String s) {

        }

        @Override
        public void notifyBatteryInfo(String s, String s1) {

        }

        @Override
        public void notifyConnectionTypeChange(String s) {

        }

        /**
         * A Handler built with no Looper binds to the Looper of the thread that creates the
         * listener. Whatever thread loginFinished runs on, checkQpkgStatus therefore runs on that
         * creating thread.
         */
        public Handler loginHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkQpkgStatus();
            }
        };

        @Override
        public void loginFinished(int errorCode, QCL_Session session, QBW_CommandResultController commandResultController) {
            // LOGIN_SUCCESS is the only success path, and it continues only when a session is
            // returned. LOGIN_GOTO_EDIT_USERPASSWORD_ERROR reports the wrong-password text with
            // error 0, LOGIN_CANCEL reports cannot-connect with -1, and any other code reports
            // cannot-connect with 1.
            if (errorCode == QBW_NASLoginHandler.LOGIN_SUCCESS) {
                // mSession is assigned before the message is sent, because the handler reads it.
                // With a null session neither the handler nor the callback is reached.
                if(session != null ) {
                    AppController.getInstance().setLoginSession(session);
                    mSession = session;
                    loginHandler.sendEmptyMessage(0);
                }
            } else if(errorCode == QBW_NASLoginHandler.LOGIN_GOTO_EDIT_USERPASSWORD_ERROR){
                reLoginCallback.onFail(context.getString(R.string.wrong_user_password_enter_again), 0);
            } else if(errorCode == QBW_NASLoginHandler.LOGIN_CANCEL){
                reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), -1);
            } else {
                reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), 1);
            }
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server qcl_server) {

        }

        /**
         * Records the server's unique ID, then turns each QPKGUtil outcome into either a further
         * step or an onFail code. The codes are 2 for no container station, 3 for a station
         * missing or disabled or a sync error, 4 and 5 for an incompatible package, and 1 for a
         * failed check.
         */
        private void checkQpkgStatus() {
            AppController.getInstance().setServerId(mSession.getServer().getUniqueID());
            QPKGUtil.checkQpkgStatus(context, mSession, new QPKGUtil.QpkgStatusListener() {
                @Override
                public void onContainStationError() {
                    reLoginCallback.onFail(String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.container_station)), 2);
                }

                @Override
                public void onNotesStation3Install() {
                    // Only the check-version mode asks the user. "Yes" opens the install dialog
                    // and "No" fails with code 3.
                    if (reLoginType == RELOGIN_ON_CHECKVERSION) {
                        MessageDialogWithTwoBtn messageDialogWithTwoBtn
                                = new MessageDialogWithTwoBtn(context,
                                null,
                                String.format(context.getString(R.string.station_not_install_user_is_admin),
                                        context.getString(R.string.ns3_name)),
                                context.getString(R.string.yes), context.getString(R.string.no));
                        messageDialogWithTwoBtn.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {
                                // A successful install calls checkQpkgStatus again, so the status
                                // is re-read and the flow continues from whatever it reports now,
                                // for example onAvailable.
                                QPKGUtil.showInstallQpkgDialog(context, mSession, false, new QPKGUtil.QpkgActivateListener() {
                                    @Override
                                    public void onActivate() {
                                        checkQpkgStatus();
                                    }

                                    @Override
                                    public void onFail(String title, int error) {
                                        reLoginCallback.onFail(title, error);
                                    }

                                    @Override
                                    public void onCancel(String title, int error) {

                                    }
                                });
                            }

                            @Override
                            public void onNegativeButtonButtonClick() {
                                reLoginCallback.onFail(String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.ns3_name)), 3);
                            }
                        });
                    } else if (reLoginType == RELOGIN_ON_SYNC || reLoginType == RELOGIN_ON_REFRESH) {
                        // Sync and refresh run without user interaction, so a missing package
                        // fails at once with the sync-error text.
                        reLoginCallback.onFail(context.getString(R.string.sync_error_station), 3);
                    } else {
                        reLoginCallback.onFail(String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.ns3_name)), 3);
                    }
                }

                @Override
                public void onNotesStation3InstallNonAdmin() {
                    if (reLoginType == RELOGIN_ON_SYNC || reLoginType == RELOGIN_ON_REFRESH) {
                        reLoginCallback.onFail(context.getString(R.string.sync_error_station), 3);
                    } else {
                        reLoginCallback.onFail(String.format(context.getString(R.string.station_not_install), context.getString(R.string.ns3_name)), 3);
                    }
                }

                @Override
                public void onNotesStation2Update() {
                    // Handled exactly like a missing notes station, dialog and codes included.
                    onNotesStation3Install();
                }

                @Override
                public void onNotesStation3Enable() {
                    if (reLoginType == RELOGIN_ON_CHECKVERSION) {
                        // The dialog has a single button. Its label is the "active" string for
                        // admin sessions and the OK string otherwise, and either way it leads to
                        // showEnableQpkgDialog.
                        MessageDialogWithTwoBtn messageDialogWithTwoBtn
                                = new MessageDialogWithTwoBtn(context,
                                context.getString(R.string.connection_failed_title),
                                context.getString(R.string.ns3_disable_message),
                                mSession.isAdmin() ? context.getString(R.string.active) : context.getString(R.string.str_ok));
                        messageDialogWithTwoBtn.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {
                                QPKGUtil.showEnableQpkgDialog(context, mSession, new QPKGUtil.QpkgActivateListener() {
                                    @Override
                                    public void onActivate() {
                                        checkQpkgStatus();
                                    }

                                    @Override
                                    public void onFail(String title, int error) {
                                        reLoginCallback.onFail(title, error);
                                    }

                                    @Override
                                    public void onCancel(String title, int error) {

                                    }
                                });
                            }

                            @Override
                            public void onNegativeButtonButtonClick() {
                                reLoginCallback.onFail(String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.ns3_name)), 3);
                            }
                        });
                        // Called after show, so back or outside taps cannot close the dialog
                        // without a button choice.
                        messageDialogWithTwoBtn.setCancelable(false);
                    } else if (reLoginType == RELOGIN_ON_SYNC || reLoginType == RELOGIN_ON_REFRESH) {
                        reLoginCallback.onFail(context.getString(R.string.sync_error_station), 3);
                    } else {
                        reLoginCallback.onFail(String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.ns3_name)), 3);
                    }
                }

                @Override
                public void onNotesStation3EnableNonAdmin() {
                    if (reLoginType == RELOGIN_ON_SYNC || reLoginType == RELOGIN_ON_REFRESH) {
                        reLoginCallback.onFail(context.getString(R.string.sync_error_station), 3);
                    } else {
                        reLoginCallback.onFail(String.format(context.getString(R.string.station_not_install), context.getString(R.string.ns3_name)), 3);
                    }
                }

                @Override
                public void onNotesStation3Update() {
                    if (reLoginType == RELOGIN_ON_CHECKVERSION) {
                        MessageDialogWithTwoBtn twoBtn = new MessageDialogWithTwoBtn(context,
                                context.getString(R.string.error),
                                context.getString(R.string.qpkg_not_compatible_admin_string),
                                context.getString(R.string.update_now_string),
                                context.getString(R.string.update_later_string));
                        twoBtn.show(new DialogCallback() {
                            @Override
                            public void onPositiveButtonClick() {
                                // Same install dialog as for a missing station, but with true as
                                // the third argument. After activation the status is checked
                                // again.
                                QPKGUtil.showInstallQpkgDialog(context, mSession, true, new QPKGUtil.QpkgActivateListener() {
                                    @Override
                                    public void onActivate() {
                                        checkQpkgStatus();
                                    }

                                    @Override
                                    public void onFail(String title, int error) {
                                        reLoginCallback.onFail(title, error);
                                    }

                                    @Override
                                    public void onCancel(String title, int error) {

                                    }
                                });
                            }

                            @Override
                            public void onNegativeButtonButtonClick() {
                                reLoginCallback.onFail(context.getString(R.string.qpkg_not_compatible_admin_string), 4);
                            }
                        });
                        twoBtn.setCancelable(false);
                    } else {
                        reLoginCallback.onFail(context.getString(R.string.qpkg_not_compatible_admin_string), 4);
                    }
                }

                @Override
                public void onNotesStation3UpdateNonAdmin() {
                    reLoginCallback.onFail(context.getString(R.string.qpkg_not_compatible_non_admin_string), 5);
                }

                @Override
                public void onAvailable(String version) {
                    // The package is usable, so the chain moves on to the server login, carrying
                    // the reported version through to onSuccess.
                    loginNotes3Station(version);
                }

                @Override
                public void onFail(String title, int error) {
                    // Any failure of the status check itself is reported as the generic
                    // cannot-connect error with code 1.
                    reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), 1);
                }
            });
        }

        private void loginNotes3Station(final String notes3Version) {
            // Base address for both API calls: the getSSL() value, the last connect address, a
            // colon and the last connect port, joined without separators.
            String NASIP = mSession.getSSL() + mSession.getServer().getLastConnectAddr() + ":" + mSession.getServer().getLastConnectPort();
            UserAPI.systemStatus(context, NASIP, new APICallback() {
                @Override
                public void onSuccess(String response) {
                    SystemStatusModel systemStatusModel = new Gson().fromJson(response, SystemStatusModel.class);
                    // "success" continues the login, "waiting" polls again after a delay, and any
                    // other status fails with code 7.
                    if (systemStatusModel.getServerStatus().equals("success")) {
                        // The dialog is showing only if an earlier poll returned "waiting".
                        // Setting 100 completes that progress before the later dismiss.
                        if (circleProgressDialog.isShowing()) {
                            circleProgressDialog.updateProgress(100);
                        }
                        AppController.getInstance().setSSL(mSession.getSSL());
                        AppController.getInstance().setNASIP(mSession.getServer().getLastConnectAddr());
                        DebugLog.log("[loginNotes3Station] notify update connection method observer");
                        // Only a ViewModelStoreOwner context gets the address update. postValue
                        // hands the value to observers on the main thread.
                        if (context instanceof ViewModelStoreOwner)
                            new ViewModelProvider(((ViewModelStoreOwner) context)).get(ConnectionMethodViewModel.class).getConnectionMethod().postValue(mSession.getServer().getLastConnectAddr());
                        AppController.getInstance().setNASPort(mSession.getServer().getLastConnectPort());
                        // The hostname parsed from the XML reply is stored and then used as the
                        // host for the loginid request.
                        QTSApi.authLogin(context, NASIP, new APICallback() {
                            @Override
                            public void onSuccess(String response) {
                                String hostname = XMLUtils.parseHostName(response);
                                AppController.getInstance().setHostname(hostname);
                                AppController.getInstance().setLoginType(1);
                                UserAPI.loginid(context, hostname, mSession.getUsername(), mSession.getSid(), new APICallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Dismissed before parsing, so the dialog closes on both
                                        // the success and the failure outcome below.
                                        circleProgressDialog.dismiss();
                                        String androidLowestVer;
                                        try {
                                            Loginid loginid = new Gson().fromJson(response, Loginid.class);
                                            AppController.getInstance().setMyUserID(loginid.getUserid());
                                            AppController.getInstance().setUsername(mSession.getServer().getUsername());
                                            AppController.getInstance().setSid(mSession.getSid());
                                            AppController.getInstance().setUserDisplayName(mSession.getServer().getUsername());
                                            AppController.getInstance().setIsLogin(true);
                                            AppController.getInstance().getDefaultValueInstance().setDefaultNbID(loginid.getDefault_nb_id());
                                            AppController.getInstance().getDefaultValueInstance().setDefaultSecID(loginid.getDefault_sec_id());
                                            androidLowestVer = loginid.getAndroid_lowest_ver();
                                            // Integer.parseInt throws on a port that is not
                                            // numeric. That case, like a malformed loginid reply,
                                            // is caught below and reported as code 1 instead of
                                            // success.
                                            String userPicURL = String.format(Constants.USER_PROFILE_URL,
                                                    mSession.getSSL(),
                                                    mSession.getServer().getLastConnectAddr(),
                                                    Integer.parseInt(mSession.getServer().getLastConnectPort()),
                                                    mSession.getSid());
                                            AppController.getInstance().setUserProfilePic(userPicURL);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), 1);
                                            return;
                                        }
                                        // Reached only when every AppController field above was
                                        // set. It passes the minimum Android version from the
                                        // server together with the package version.
                                        reLoginCallback.onSuccess(androidLowestVer, notes3Version);
                                    }

                                    @Override
                                    public void onError(String response) {
                                        circleProgressDialog.dismiss();
                                        reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), 1);
                                    }
                                });
                            }

                            @Override
                            public void onError(String response) {
                                circleProgressDialog.dismiss();
                                reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), 1);
                            }
                        });
                    } else if (systemStatusModel.getServerStatus().equals("waiting")) {
                        // Repeated "waiting" replies reuse one dialog and only move its progress,
                        // for example 40 then 75, until the status changes.
                        if (!circleProgressDialog.isShowing()) {
                            circleProgressDialog.show();
                        }
                        circleProgressDialog.updateProgress(systemStatusModel.getProgress());
                        reLoginLate(notes3Version);
                    } else {
                        // Covers every status other than "success" and "waiting".
                        circleProgressDialog.dismiss();
                        reLoginCallback.onFail(context.getString(R.string.status_fail_message), 7);
                    }
                }

                @Override
                public void onError(String response) {
                    circleProgressDialog.dismiss();
                    reLoginCallback.onFail(context.getString(R.string.cannot_connect_server), 1);
                }
            });
        }

        private void reLoginLate(String notes3Version) {
            // Re-runs loginNotes3Station 3000 ms later on the current thread's Looper. Polling
            // continues for as long as the server keeps answering "waiting".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginNotes3Station(notes3Version);
                }
            }, 3000);
        }
    }

    /**
     * After a NAS login from the server list: the same package check and notes-server login that
     * a re-login runs, ending in one call to the callback.
     */
    public static void loginNotesStation(Context context, QCL_Session session, ReLoginCallback callback) {
        // No NAS login happens here. The session and code 50 go straight into loginFinished, whose
        // branches decide the next step; the result controller is unused there, so null is passed.
        new AuthLoginListener(context, RELOGIN_DEFAULT, callback).loginFinished(50, session, null);
    }

    public static void reLogin(Context context, int reLoginType, ReLoginCallback callback) {
        DebugLog.log("reLogin");
        // A fresh server controller is installed before the latest server ID is read, so the
        // lookup uses the server list the controller loads from this context.
        ServerRuntimeDataManager.setServerController(new QBW_ServerController(context));
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QCL_Server server = serverController.getServer(serverController.getLatestServerUniqueID());
            // Both connection lists are cleared so the UDP re-login starts without addresses left
            // over from earlier attempts.
            server.cleanAlreadyConnectList();
            server.cleanConnectList();
            QBW_NASLoginHandler qbw_nasLoginHandler = new QBW_NASLoginHandler.Builder(context)
                    .setQBW_AuthenticationAPI(new AuthController())
                    .setLaunchBehavior(5)
                    .setSupportRedirect(true)
                    .create();
            // The listener receives loginFinished and continues with the same chain that
            // loginNotesStation uses.
            qbw_nasLoginHandler.ReNASLoginWithUDP(new AuthLoginListener(context, reLoginType, callback), server, new QCL_IPInfoItem(false), true);
        } catch (Exception e) {
            DebugLog.log(e.toString());
            UiUtils.showErrorToast(context);
            return;
        }
    }

    /**
     * True when a previous server exists and at least one of CUID, display model name, model name
     * or firmware version is null or empty. A null server gives false.
     */
    public static boolean checkNeedCallSysInfoReq(QCL_Server lastLoginServer_old) {
        return lastLoginServer_old != null &&
                (TextUtils.isEmpty(lastLoginServer_old.getCuid()) || TextUtils.isEmpty(lastLoginServer_old.getDisplayModelName())
                        || TextUtils.isEmpty(lastLoginServer_old.getModelName()) || TextUtils.isEmpty(lastLoginServer_old.getFWversion()));
    }
}
