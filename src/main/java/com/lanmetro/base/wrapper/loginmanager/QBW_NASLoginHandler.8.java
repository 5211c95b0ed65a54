package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.Map;

public class QBW_NASLoginHandler {
    public static class Builder {
        private Context context;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        boolean supportRedirect = false;

        public Builder(Context context) {
            this.context = context;
        }

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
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
    }

    private Thread mLoginThread = null;
    private Handler mParsePacketHandler = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    private View mView = null;
    private Context mContext = null;

    private QCL_Server mSelServer = null;
    private QCL_Session mNewSessionTwoStepVerification = null;

    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginListener = null;

    private Handler mHandler = new Handler();
    private QCL_UDPControllPoint mUDPControllPoint = null;

    private long mStartTime = 0;
    private long mEndTime = 0;

    private QCL_IPInfoItem mIPInfoItem = null;

    private int mLaunchFrom = 1;

    private boolean mLoginTryTutkOnly = false;

    private boolean relogin = false;

    public void setLoginFrom() {
        mLaunchFrom = 5;
    }

    public void NASLoginWithTUTK(QBW_LoginStatusListener mLoginListener, QCL_Server mSelServer,
            QCL_IPInfoItem mIPInfoItem) {

        try {
            // Must run before connect(), which reads this flag to decide whether to overwrite the
            // server's first-priority login type.
            mSelServer.setRememberLoginFirstPriority(true);
            this.mSelServer = mSelServer;
            this.mLoginListener = mLoginListener;
            this.mIPInfoItem = mIPInfoItem;

            // Set before connect() so the login attempt started there can see that only the TUTK
            // route is being tried.
            mLoginTryTutkOnly = true;

            doConnectTUTK doConnectTUTK = new doConnectTUTK(mNASLoginHandlerListener);
            doConnectTUTK.connect();

        } catch (Exception e) {
            DebugLog.log(e);
            // A UDP search started by an earlier login may still be running; it is stopped so it
            // cannot report results for a login that has already failed.
            if (this.mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
            return;
        }
    }

    private class doConnectTUTK implements doSelectConnectType {

        LoginServerStatusListener listener = null;

        public doConnectTUTK(LoginServerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect() {
            // Only a server flagged with setRememberLoginFirstPriority(true) gets its
            // first-priority login type forced to 4; NASLoginWithTUTK sets that flag before
            // calling connect(), so the TUTK path always overrides it.
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(4);
            }
            // This is a fixed placeholder address rather than a real host: empty host text, port
            // -1, and the remaining flags passed as constants, so NASLogin is pointed at the
            // cloud-link retry route instead of any address supplied by the caller.
            QCL_IPInfoItem connectAddr = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1,
                    4, 3, true, false);
            NASLogin(listener, mSelServer, connectAddr);
            // The TUTK-only flag is cleared once NASLogin returns, so it is true only for the
            // duration of that one call; if NASLogin throws, the flag is left set.
            mLoginTryTutkOnly = false;
        }
    }

    public void NASLoginWithUDP(QBW_LoginStatusListener mLoginListener, QCL_Server server,
            QCL_IPInfoItem connectAddr) {
        this.mLoginListener = mLoginListener;
        this.mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr);
    }

    public void ReNASLoginWithUDP(QBW_LoginStatusListener mLoginListener, QCL_Server server,
            QCL_IPInfoItem connectAddr, boolean relogin) {
        this.mLoginListener = mLoginListener;
        this.mIPInfoItem = connectAddr;
        // The field is always set to true here, whatever value the relogin argument carries; the
        // argument itself is only passed on.
        this.relogin = true;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, relogin);
    }

    public void NASLoginWithUDP(QBW_LoginStatusListener mLoginListener, QCL_Server server,
            QCL_IPInfoItem connectAddr, boolean relogin) {
        this.mLoginListener = mLoginListener;
        this.mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, relogin);
    }

    private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server server,
            QCL_IPInfoItem connectAddr) {
        try {
            NASLogin(listener, server, connectAddr);
            // The UDP search starts only after NASLogin has returned, and it is skipped when
            // NASLogin throws, because both calls share one try block.
            this.checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server server,
            QCL_IPInfoItem connectAddr, boolean relogin) {
        try {
            NASLogin(listener, server, connectAddr);
            this.checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkMACandUDP(QCL_Server server) {
        try {
            // The search needs a known MAC address; an empty MAC0 means no UDP search is started
            // at all.
            if (!server.getMAC0().isEmpty()) {

                String localIP = "";
                Map<String, String> localMap = server.getLocalIP();
                if (localMap.size() > 0) {
                    // Keeps the value of the first entry met in map iteration order, but an empty
                    // value does not count, so the next entry is taken instead; with an empty map
                    // localIP stays empty and nothing more happens.
                    for (Map.Entry<String, String> entry : localMap.entrySet()) {
                        if (localIP.isEmpty()) {
                            localIP = entry.getValue();
                        }
                    }
                }

                if (!localIP.equals("")) {
                    // The search runs only when the connection type reported is 2.
                    if (QCL_NetworkCheck.getConnectiveType() == 2) {
                        // Any earlier search and its queued packet messages are torn down first,
                        // so at most one UDP control point is active and stale packets from an old
                        // search are not parsed.
                        if (mUDPControllPoint != null) {
                            mUDPControllPoint.asyncStop();
                        }

                        if (mParsePacketHandler != null) {
                            mParsePacketHandler.removeMessages(0);
                        }

                        mUDPControllPoint = new QCL_UDPControllPoint();
                        mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);

                        // The search is bounded: waitResultRunnable stops it 30000 ms (30 s)
                        // later. Calling this again before then posts a second runnable without
                        // removing the first, so the earlier timer can stop the newer search
                        // early.
                        mHandler.postDelayed(waitResultRunnable, 30000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure part-way through may leave a control point already started, so it is
            // stopped here rather than leaked.
            if (mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
        }
    }

    // Stops the UDP search once the wait time has passed.
    private Runnable waitResultRunnable = new Runnable() {
        @Override
        public void run() {
            stopUDPthread();
        }
    };

    /**
     * Sends the user's verification data on a background thread. verifyBy == 1 sends data as a
     * security code; any other value sends it as a security-question answer. Results are reported
     * through listener and dialogs.
     */
    public void NASLoginWithTwoStepVerification(final LoginServerStatusListener listener,
            final QCL_Server server, final String message, final String data, final int verifyBy) {
        // Message 5 is sent before the thread starts and message 2 right after the session call
        // returns, so the progress handler gets both messages on success and on failure alike.
        progressDialogHandler.sendEmptyMessage(5);
        mLoginThread = new Thread() {
            @Override
            public void run() {
                mCommandResultController.resetCancel();
                // The error code is preset to 2, so that value remains if the session call fails
                // without setting its own code.
                mCommandResultController.setErrorCode(2);
                if (verifyBy == 1) {
                    mCommandResultController.setSecurityCode(data);
                } else {
                    mCommandResultController.setSecurityAnswer(data);
                }
                mCommandResultController.resetCancel();
                // This uses the mSelServer field, not the server argument; the argument is used
                // only when the verification dialog is reopened after an error.
                mNewSessionTwoStepVerification = QBW_SessionManager.getSingletonObject()
                        .acquireSessionTwoStepVerification(mSelServer, mCommandResultController, verifyBy);
                progressDialogHandler.sendEmptyMessage(2);
                DebugLog.log("mNewSessionTwoStepVerification sid received = "
                        + (mNewSessionTwoStepVerification != null
                                && mNewSessionTwoStepVerification.getSid().length() > 0));
                // A session counts as successful only if it is non-null and has a non-empty sid; a
                // session with an empty sid goes to the error branches.
                if (mNewSessionTwoStepVerification != null
                        && mNewSessionTwoStepVerification.getSid().length() > 0) {
                    listener.loginFinished(50, mNewSessionTwoStepVerification, mCommandResultController);
                    // mStartTime is not set anywhere in this method, so the reported time runs
                    // from whatever start value the field already holds (0 unless set elsewhere).
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                } else {
                    // Station-related codes are grouped by the action offered: an enable dialog
                    // (13, 17, 20, 32, 51, 83, 84), an install dialog (35-37, 43, 81, 87-89,
                    // 97-100), or a plain notice for non-admin users and users without permission.
                    // A code outside these cases shows nothing.
                    if (isStationNotEnableInstall(mCommandResultController.getErrorCode())) {
                        String stationName = getStationNameByPackageName();
                        String showMessage = "";
                        switch (mCommandResultController.getErrorCode()) {
                            case 14:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_not_admin),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 15:
                                showMessage = String.format(
                                        mContext.getResources().getString(R.string.user_no_permission),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 13:
                            case 17:
                            case 20:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_admin),
                                        stationName);
                                showEnableStationConfirmDlg(listener, mSelServer, showMessage);
                                break;
                            case 18:
                            case 21:
                                showMessage = String
                                        .format(mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_not_admin),
                                                stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 19:
                            case 22:
                                showMessage = String.format(
                                        mContext.getResources().getString(R.string.user_no_permission),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 87:
                            case 88:
                            case 89:
                            case 97:
                            case 98:
                            case 99:
                                // These codes open the install dialog with an empty message rather
                                // than the formatted install text.
                                showInstallStationConfirmDlg(listener, mSelServer, "");
                                break;
                            case 35:
                            case 36:
                            case 37:
                            case 43:
                            case 81:
                            case 100:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_install_user_is_admin),
                                        stationName);
                                showInstallStationConfirmDlg(listener, mSelServer, showMessage);
                                break;
                            case 32:
                            case 51:
                            case 83:
                            case 84:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_admin),
                                        stationName);
                                showEnableStationConfirmDlg(listener, mSelServer, showMessage);
                                break;
                            case 33:
                            case 82:
                            case 85:
                            case 101:
                                showMessage = String
                                        .format(mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_not_admin),
                                                stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 34:
                            case 42:
                                showMessage = String.format(
                                        mContext.getResources().getString(R.string.user_no_permission),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                        }
                    } else {
                        // Error 40 gets its own notice and no retry dialog; every other
                        // non-station error goes to the retry dialogs below.
                        if (mCommandResultController.getErrorCode() == 40) {
                            String message = mContext.getResources().getString(
                                    R.string.str_isadmin_error);

                            alarm(listener, message,
                                    R.string.dismiss, true, mView);
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (verifyBy == 1) {
                                        String errorMessage = mContext.getResources().getString(
                                                R.string.incorrect_security_code_please_try_again);
                                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                .setMessage(errorMessage)
                                                .setPositiveButton(mContext.getResources().getString(
                                                        R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick
                                                                    (DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // Dismissing this dialog reopens the verification
                                                                // dialog so the user can try again;
                                                                // setCancelable(false) means the button is the only
                                                                // way to leave it.
                                                                show2StepVerificationDlg(listener, server, message);
                                                            }
                                                        })
                                                .setCancelable(false)
                                                .create();
                                        dialog.show();
                                    } else {
                                        // Both counts are strings parsed as integers, so a null or
                                        // non-numeric value throws NumberFormatException on the UI
                                        // thread. Once the try count reaches the limit, the user
                                        // is sent back to the general verification dialog instead
                                        // of the question dialog.
                                        if (Integer.parseInt(mCommandResultController.getEmergencyTryCount()) >=
                                                Integer.parseInt(mCommandResultController.getEmergencyTryLimit())) {
                                            String errorMessage = mContext.getResources().getString(
                                                    R.string.have_reached_maximum);
                                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                    .setMessage(errorMessage)
                                                    .setPositiveButton(mContext.getResources().getString(
                                                            R.string.confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                    show2StepVerificationDlg(listener, server, message);
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .create();
                                            dialog.show();
                                        } else {
                                            String errorMessage = mContext.getResources().getString(
                                                    R.string.incorrect_answer);
                                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                    .setMessage(errorMessage)
                                                    .setPositiveButton(mContext.getResources().getString(
                                                            R.string.confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                    // A wrong answer with tries remaining reopens the
                                                                    // security-question dialog specifically.
                                                                    show2StepVerificationQuestionDlg(listener, server, message);
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .create();
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        mLoginThread.start();
    }

}
