package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class QBW_NASLoginHandler {

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private View mView = null;
    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginListener = null;
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<>();
    private TextView mTextViewConnectionType = null;
    private QBW_AuthenticationAPI mAuthAPI = null;
    private String hostFullName = "";
    private boolean mLoginTryTutkOnly = false;
    private EditText mEditTextSecurityCode = null;
    private String securityQuestion = "";
    private String lastDisplayMessage = "";
    boolean supportRedirect = false;
    private static int buildOemType = 1;

    public static class Builder {
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;
        private Context context;

        /**
         * Builder values are only read by the private constructor; launchFrom defaults to 1,
         * buildOemType to 1 and supportRedirect to false when no setter is called.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI) {
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int buildOemType) {
            this.buildOemType = buildOemType;
            return this;
        }

        public Builder setLaunchBehavior(int launchFrom) {
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }

    /**
     * Positions index mSelectMap by its Integer key, so the list rows must be put in the map under
     * keys 0..size-1 in display order; any other key set makes a valid position look up null.
     */
    class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click beyond the registered entries is ignored rather than looked up.
            if (position < mSelectMap.size()) {
                // The stored login is reused only when password remembering is not "0" and a
                // username exists; otherwise the user is asked for credentials first, and the
                // chosen connect type runs after that dialog.
                if (!mSelServer.getDoRememberPassword().equals("0") && !mSelServer.getUsername().isEmpty()) {
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                } else {
                    showEditUserPsDlg(mSelectMap.get(position));
                }
            }
        }
    }

    public interface doSelectConnectType {
        void connect();
    }

    /**
     * Connect types record which route the user picked: this one sets priority 4, the LAN type
     * sets 1 and the host type sets 0, but only when the server remembers its first-priority
     * login.
     */
    private class doConnectTUTK implements doSelectConnectType {
        LoginServerStatusListener listener;

        public doConnectTUTK(LoginServerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(4);

            QCL_IPInfoItem connectAddr = null;
            // Builds a fixed connect address instead of a real host, so NASLogin is driven to the
            // cloud-link route with port -1.
            connectAddr = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
            NASLogin(listener, mSelServer, connectAddr);
            // Cleared after NASLogin returns, so a tutk-only attempt never carries over to the
            // next connect.
            mLoginTryTutkOnly = false;
        }
    }

    private class doConnectLanIP implements doSelectConnectType {
        String connectIP;
        LoginServerStatusListener listener;

        public doConnectLanIP(LoginServerStatusListener listener, String connectIP) {
            this.connectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(1);
            QCL_IPInfoItem itemMyCloudCo = null;
            // Without auto port the address and port come from QCL_LoginUtil using hostFullName;
            // with auto port the server's stored port is used together with the chosen LAN IP.
            if (!mSelServer.isUseAutoPort()) {
                itemMyCloudCo = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1, true);
            } else {
                itemMyCloudCo = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 1, 1, true, false);
            }
            NASLogin(listener, mSelServer, itemMyCloudCo);
        }
    }

    private class doConnectHost implements doSelectConnectType {
        String mConnectIP;
        LoginServerStatusListener listener;

        public doConnectHost(LoginServerStatusListener listener, String connectIP) {
            this.mConnectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(0);
            // A null address leaves the choice of route to NASLogin itself.
            NASLogin(listener, mSelServer, null);
        }
    }

    class LoginServerStatusListener implements QBW_LoginStatusListener {
        @Override
        public void notifyConnectionTypeChange(final String connectionType) {

            // The label and toast are updated only when the type differs from the last one shown,
            // so repeated notifications of the same type do not toast again.
            if (!lastDisplayMessage.equals(connectionType)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTextViewConnectionType != null && connectionType != null) {
                            mTextViewConnectionType.setText(connectionType);
                            DebugToast.show(mContext, connectionType, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
            // Written on the calling thread, before the posted UI update runs, so a second
            // identical call made right away is already filtered.
            lastDisplayMessage = connectionType;

        }

        @Override
        public void sendInformation(final String message) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugToast.show(mContext, message, Toast.LENGTH_SHORT);
                }
            });

        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server nasLoginServer, QCL_IPInfoItem connectAddr) {
            // do nothing.
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server nasLoginServer, QCL_IPInfoItem connectAddr) {
            // do nothing.
        }

        /**
         * The remaining callbacks only forward to mLoginListener and are dropped while it is null.
         */
        @Override
        public void loginFinished(final int errorCode, QCL_Session session, QBW_CommandResultController commandResultController) {
            if (mLoginListener != null)
                mLoginListener.loginFinished(errorCode, session, commandResultController);
        }

        @Override
        public void notifyTwoStepVerification(final boolean isOnlyOpt) {
            if (mLoginListener != null)
                mLoginListener.notifyTwoStepVerification(isOnlyOpt);
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server newServer) {
            if (mLoginListener != null)
                mLoginListener.updateServerAsForceSSL(newServer);
        }

        @Override
        public void notifyBatteryInfo(String batteryLevel, String batteryStatus) {
            // A non-numeric level throws NumberFormatException, which is only logged and shows no
            // dialog.
            try {
                boolean boolIsCharging = false;
                int intBatteryLevel = 0;
                // A missing or empty level stays 0, which falls into the lowest band below and
                // shows the under-7 warning when not charging.
                if (batteryLevel != null && !batteryLevel.equals(""))
                    intBatteryLevel = Integer.parseInt(batteryLevel);
                // Any status other than "0" counts as charging; a missing status counts as not
                // charging.
                if (batteryStatus != null && !batteryStatus.equals("")) {
                    if (batteryStatus.equals("0")) {
                        boolIsCharging = false;
                    } else {
                        boolIsCharging = true;
                    }
                }

                if (boolIsCharging == false && mContext != null) {
                    // Bands: 8..20 shows the remaining percentage, e.g. level "15" shows 15 in the
                    // message; 7 or less shows the copy/upload warning. Above 20, or while
                    // charging, nothing is shown.
                    if (intBatteryLevel <= 20 && intBatteryLevel > 7) {
                        QBU_DialogManager.showMessageDialog(mContext,
                                mContext.getString(R.string.low_battery_please_connect_your_charger),
                                String.format(mContext.getString(R.string.battery_remaining), batteryLevel));

                    } else if (intBatteryLevel <= 7) {
                        QBU_DialogManager.showMessageDialog(mContext,
                                mContext.getString(R.string.low_battery_please_connect_your_charger),
                                mContext.getString(R.string.you_cannot_copy_or_upload_when_there_is_less_than_7_of_battery_remaining));
                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
    }


    /**
     * Runs the network call on a worker thread; the progress dialog is shown by message 5 and
     * dismissed by message 2 on progressDialogHandler before the result alert.
     */
    public void sendSecurityCodeByMail() {

        new Thread() {
            @Override
            public void run() {

                String strResult = "";
                progressDialogHandler.sendEmptyMessage(5);

                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                // Clears any earlier cancel so this request is not aborted by a stale flag in the
                // shared controller.
                mCommandResultController.resetCancel();

                int result = mAuthAPI.sendSecurityCodeByMail(mSelServer, mCommandResultController);

                DebugLog.log("sendResult = " + result);

                progressDialogHandler.sendEmptyMessage(2);

                String strTitle = mContext.getResources().getString(R.string.qmanager);
                // Result 1 means the mail was sent, 0 means it failed, and every other value is
                // reported as the mail service being disabled.
                if (result == 1)
                    strResult = String.format(mContext.getResources().getString(R.string.a_security_code_has_been_emailed_to_you), strTitle);
                else if (result == 0)
                    strResult = String.format(mContext.getResources().getString(R.string.failed_to_email_the_security_code), strTitle);
                else {
                    strResult = String.format(mContext.getResources().getString(R.string.the_email_notification_service_is_currently_disabled), strTitle);
                }
                alarm(mNASLoginHandlerListener, strResult, R.string.confirm, false, mView);
            }
        }.start();
    }

    /**
     * The question is stored in securityQuestion before the dialog is shown, so the dialog reads
     * the value fetched here; a null answer shows a failure alert instead.
     */
    public void getSecurityQuestion(final LoginServerStatusListener listener, final QCL_Server nasLoginServer, final String message) {


        DebugLog.log("getSecurityQuestion");

        new Thread() {
            @Override
            public void run() {
                // Starting value 5 is always replaced by 0 or 1 before it is checked.
                int result = 5;
                progressDialogHandler.sendEmptyMessage(5);

                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                mCommandResultController.resetCancel();

                securityQuestion = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
                if (securityQuestion == null)
                    result = 1;
                else
                    result = 0;

                progressDialogHandler.sendEmptyMessage(2);
                // strTitle is fetched but not used in this method.
                String strTitle = mContext.getResources().getString(R.string.qmanager);
                if (result == 0) {

                    show2StepVerificationQuestionDlg(listener, nasLoginServer, message);
                } else if (result == 1) {
                    String strMsg = mContext.getResources().getString(R.string.failed_to_get_security_question);
                    alarm(mNASLoginHandlerListener, strMsg, R.string.confirm, true, mView);
                }
            }
        }.start();
    }

    /**
     * Starts the authenticator app by explicit component; if it is not installed the start
     * exception is only logged and nothing else happens.
     */
    private void launchQnapAuthenticator() {

        if (mContext != null) {

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.zendavel.qnapauthenticator", "com.zendavel.qnapauthenticator.OTP.ui.OTPActivity"));
            try {
                mContext.startActivity(intent);

            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Only has an effect while the security-code field exists; otherwise the code is dropped and
     * just logged.
     */
    public void setSecurtiyCode(String code) {
        if (mEditTextSecurityCode != null)
            mEditTextSecurityCode.setText(code);
        else
            DebugLog.log("mEditTextSecurityCode = " + mEditTextSecurityCode);
    }

    /**
     * Messages are handled only when this handler runs on the main looper; on any other looper
     * every message is ignored.
     */
    private class LoadingDialogHandler extends Handler {
        public static final int MSG_DISMISS = 0;
        public static final int MSG_SHOW_DIALOG_INDETERMINATE = 1;
        private Dialog loadingDialog = null;
        private Thread onCanceledThread = null;

        public void setOnCanceledThread(Thread onCanceledThread) {
            this.onCanceledThread = onCanceledThread;
        }

        @Override
        public void handleMessage(Message mes) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (mes.what) {
                    case MSG_DISMISS:
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        // Both fields are cleared even if dismiss threw, so the next show request
                        // always builds a new dialog.
                        loadingDialog = null;
                        onCanceledThread = null;
                        break;

                    case MSG_SHOW_DIALOG_INDETERMINATE:
                        // A second show request while one dialog is visible is ignored instead of
                        // stacking dialogs.
                        if (loadingDialog != null && loadingDialog.isShowing())
                            break;
                        loadingDialog = QBU_DialogManager.showTransparentDialog(mContext, false, true, "", new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back starts the cancel thread at most once; the field is cleared
                                // in finally, so a thread that was already started is swallowed
                                // and not retried.
                                if (keyCode == KeyEvent.KEYCODE_BACK && onCanceledThread != null) {
                                    try {
                                        onCanceledThread.start();
                                    } catch (IllegalThreadStateException e) {

                                    } finally {
                                        onCanceledThread = null;
                                    }
                                }
                                // Returning false lets the dialog still handle the key itself.
                                return false;
                            }

                        });
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        break;

                }

            }

        }
    }

    /**
     * Returns true only when the cloud device list is not empty and the matched server ends up
     * with a non-empty qid, in which case the stored server is updated by its unique ID.
     */
    private boolean updateServerQidInfoFromCloudDeviceList() {
        QBW_QidController qidController = new QBW_QidController(mContext);

        if (qidController.getCloudDeviceListCount() == 0) {
            return false;
        } else {
            // mSelServer is replaced by the returned object even when the method then returns
            // false.
            mSelServer = qidController.updateSimilarCloudDeviceQidInfoToServer(mSelServer);
            if (mSelServer.getQid() != null && !mSelServer.getQid().isEmpty()) {
                QBW_ServerController mServerController = new QBW_ServerController(mContext);
                mServerController.updateServer(mSelServer.getUniqueID(), mSelServer);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same rules as the qid-only variant, but copies the matching cloud device's data into the
     * server rather than just its qid.
     */
    private boolean updateServerFromCloudDeviceList() {
        QBW_QidController qidController = new QBW_QidController(mContext);

        if (qidController.getCloudDeviceListCount() == 0) {
            return false;
        } else {
            mSelServer = qidController.updateSimilarCloudDeviceToServer(mSelServer);
            if (mSelServer.getQid() != null && !mSelServer.getQid().isEmpty()) {
                QBW_ServerController mServerController = new QBW_ServerController(mContext);
                mServerController.updateServer(mSelServer.getUniqueID(), mSelServer);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the body with every line ending in "\n", or "" when anything fails; errors are only
     * logged, never thrown.
     */
    public String doGet(String string, boolean bSSL) {
        String result = null;
        HttpsURLConnection httpsURLConnection = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        StringBuilder sBuilder = null;
        try {
            if (bSSL) {
                httpsURLConnection = (HttpsURLConnection) new URL(string).openConnection();
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(false);
                // The SSL settings are keyed by the selected server's unique ID, so mSelServer
                // must be set before an SSL request.
                HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(mContext, mSelServer.getUniqueID(), true);
                sslUtil.setConnectionInfo(httpsURLConnection);
                httpsURLConnection.setRequestMethod("GET");
                // Each of connect and read waits at most 10000 ms, i.e. 10 seconds.
                httpsURLConnection.setConnectTimeout(10000);
                httpsURLConnection.setReadTimeout(10000);
                httpsURLConnection.connect();

                inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());


            } else {
                httpURLConnection = (HttpURLConnection) new URL(string).openConnection();
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.connect();
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());

            }

            bufferedReader = new BufferedReader(inputStreamReader);
            String readLine = null;
            sBuilder = new StringBuilder();
            while ((readLine = bufferedReader.readLine()) != null) {
                sBuilder.append(readLine + "\n");
            }
            bufferedReader.close();
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            // Only one of the two connections is ever opened, but both are checked so the finally
            // block works for either branch.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }

        // A failure after reading started returns the lines read so far rather than "".
        result = (sBuilder != null) ? sBuilder.toString() : "";
        return result;
    }

    /**
     * Returns true only for the station type numbers listed here; every other value, including
     * unknown types, gives false.
     */
    private boolean isStationNotEnableInstall(int stationType) {
        boolean result = false;
        if (stationType == 13
                || stationType == 14
                || stationType == 15
                || stationType == 17
                || stationType == 18
                || stationType == 19
                || stationType == 36
                || stationType == 97
                || stationType == 20
                || stationType == 21
                || stationType == 22
                || stationType == 37
                || stationType == 98
                || stationType == 32
                || stationType == 33
                || stationType == 35
                || stationType == 34
                || stationType == 87
                || stationType == 83
                || stationType == 82
                || stationType == 81
                || stationType == 89
                || stationType == 84
                || stationType == 85
                || stationType == 43
                || stationType == 42
                || stationType == 88
                || stationType == 51
                || stationType == 101
                || stationType == 100
                || stationType == 99)
            result = true;

        return result;
    }
}
