package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;

public class QBW_NASLoginHandler {

    public interface doSelectConnectType {
        public void connect();
    }

    private View mView = null;

    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    private QBW_LoginStatusListener mLoginListener = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    //new edit user pwd dialog variable
    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;
    private Dialog mEditDialog = null;

    boolean mUseNewIP = true;
    private String mNewIP = "";

    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, doSelectConnectType>();
    private int mLaunchFrom = 1;
    private AlertDialog mQidSuggestLoginDialog = null;

    /**
     * Asks on the UI thread whether to reconnect using mNewIP. Yes logs in again at that address;
     * No either offers the connection chooser or reports 51; Back reports 52. mContext must be an
     * Activity, because of the cast.
     */
    protected void showIPchangeDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                //new IP
                                if (mUseNewIP && !mNewIP.equals("")) {
                                    // A QGenie server keeps the new address as its external IP,
                                    // while any other server adds it to the local IP map, keyed
                                    // and valued by the same string.
                                    if (serverNew.isQGenie()) {
                                        serverNew.setExternalIP(mNewIP);
                                    } else {
                                        serverNew.getLocalIP().put(mNewIP, mNewIP);
                                    }
                                }
                                // Login-related lists are cleared before logging in again, so
                                // results gathered for the old address do not carry over into this
                                // attempt.
                                serverNew.cleanLoginRelatedList();
                                //use the user-input port unless automatic port is enabled
                                QCL_IPInfoItem selectedConnection =
                                        !mSelServer.isUseAutoPort() ? serverNew.isQGenie()
                                                ? new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputExternalPort(), -1, 2, 2, true, true)
                                                : new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, 1, 1, true, true)
                                                : serverNew.isQGenie()
                                                ? new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 2, 2, true, false)
                                                : new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 1, 1, true, false);
                                NASLogin(listener, serverNew, selectedConnection);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared so later handling on this handler no longer treats the
                                // detected IP as the one to use.
                                mUseNewIP = false;
                                dialog.dismiss();
                                // Declining the new IP only offers the connection chooser when the
                                // server has more than one candidate connection; with one or none,
                                // login ends at once with result 51.
                                if (serverNew.getConnectList().size() > 1) {
                                    showSelectConnectDlg(listener, serverNew);
                                } else {
                                    //Login Result
                                    listener.loginFinished(51, mNewSession, mCommandResultController);
                                }
                            }
                        });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is handled only on ACTION_UP, so one press reports result 52 once,
                        // not once for the down event and again for the up event.
                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            //Login Result
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });

                // Showing the dialog can throw if the activity is no longer able to host a window;
                // the exception is logged and no login result is reported for this path.
                try {
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });

    }
    /**
     * Re-edits credentials for mSelServer without the title row. After saving, the given select
     * callback runs instead of a fresh NASLogin.
     */
    protected void showEditUserPsDlg(doSelectConnectType select) {
        showEditUserPsdDlg(new LoginServerStatusListener(), select, mSelServer, false);
    }
    /**
     * Edits credentials with the title shown. After saving, NASLogin runs with an empty
     * QCL_IPInfoItem.
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final QCL_Server server) {
        showEditUserPsdDlg(listener, null, server, true);
    }
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final doSelectConnectType select, final QCL_Server server, final boolean showTitle) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflate the layout from XML and return the root View object.
                final View myview2 = inflater2.inflate(R.layout.qbu_edit_user_pwd_dialog, null);

                // Only one edit dialog is kept at a time; an earlier one is dismissed before
                // mEditDialog is replaced.
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mEditDialog.setContentView(myview2);

                mUserNameEditText = (EditText) mEditDialog.findViewById(R.id.editText_username);
                mUserPasswordEditText = (EditText) mEditDialog.findViewById(R.id.editText_userpassword);

                Button okButton = (Button) mEditDialog.findViewById(R.id.btn_ok);
                if (!showTitle) {
                    TextView title = (TextView) mEditDialog.findViewById(R.id.title);
                    View titleLine = (View) mEditDialog.findViewById(R.id.titleLine);
                    if (title != null) title.setVisibility(View.GONE);
                    if (titleLine != null) titleLine.setVisibility(View.GONE);
                }
                final CheckBox checkBoxRememberPassword =
                        (CheckBox) mEditDialog.findViewById(R.id.checkBox_RememberPassword);
                // The remember-password flag is stored as the string "1" or "0"; any other value
                // shows the box unchecked.
                boolean doRemember = mSelServer.getDoRememberPassword().equals("1");
                checkBoxRememberPassword.setChecked(doRemember);
                mUserNameEditText.setText(mSelServer.getUsername());
                // The password field always starts empty, even when a password is remembered, so
                // the user must type it again.
                mUserPasswordEditText.setText("");
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        boolean parseOk = true;
                        String username = "";
                        String password = "";
                        String errorString = "";
                        // A username is required; if it is missing, the dialog still closes and
                        // alarm() shows the error instead of logging in.
                        if (mUserNameEditText != null && String.valueOf(mUserNameEditText.getText()).length() > 0) {
                            username = String.valueOf(mUserNameEditText.getText());
                        } else {
                            parseOk = false;
                            errorString = mContext.getResources().getString(R.string.no_username) + "\n";
                        }
                        // A null password field counts as a parse failure, but an empty password
                        // in an existing field is accepted as "".
                        if (mUserPasswordEditText != null) {
                            // an empty password is allowed
                            if (String.valueOf(mUserPasswordEditText.getText()).length() > 0) {
                                password = String.valueOf(mUserPasswordEditText.getText());
                            }
                        } else {
                            parseOk = false;
                            errorString += mContext.getResources().getString(R.string.no_password) + "\n";
                        }


                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());

                        // The dialog is dismissed before validation finishes, so a failed parse
                        // reopens nothing here; only the alarm is shown.
                        mEditDialog.dismiss();
                        if (parseOk) {

                            mSelServer.setUsername(username);
                            mSelServer.setPassword(password);
                            boolean saveCHeck = checkBoxRememberPassword != null ? checkBoxRememberPassword.isChecked() : false;
                            mSelServer.setRememberPassword(saveCHeck ? "1" : "0");
                            // The stored copy is looked up by unique ID and given the new username
                            // and password. Its remember flag is not copied here, only set on
                            // mSelServer.
                            QBW_ServerController mServerController = new QBW_ServerController(mContext);
                            QCL_Server tmp = mServerController.getServerByUniqueID(mSelServer.getUniqueID());
                            tmp.setUsername(username);
                            tmp.setPassword(password);
                            mServerController.updateServer(mSelServer.getUniqueID(), tmp);
                            // Results from the previous attempt are reset, so the retry is not
                            // judged on stale command results.
                            if(mCommandResultController != null) {
                                mCommandResultController.reset();
                            }
                            mSelServer.cleanLoginRelatedList();
                            if(select != null) {
                                select.connect();
                            } else {
                                NASLogin(listener, mSelServer, new QCL_IPInfoItem());
                            }
                        } else {
                            alarm(listener, errorString, R.string.confirm, false, mView);
                        }

                    }
                });

                Button cancelButton = (Button) mEditDialog.findViewById(R.id.btn_cancel);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        // Cancel only closes the dialog and reports no login result, unlike Back,
                        // which reports 52.
                        mEditDialog.cancel();
                    }
                });


                mEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });
                mEditDialog.show();
            }
        });

    }
    /**
     * Public entry point: stores the caller's listener in mLoginListener and routes the dialog's
     * events through this handler's own LoginServerStatusListener.
     */
    public void showSelectConnectDlg(final QBW_LoginStatusListener listener, final QCL_Server myserver) {
        mLoginListener = listener;
        showSelectConnectDlg(mNASLoginHandlerListener, myserver);
    }
    protected void showSelectConnectDlg(final LoginServerStatusListener listener, final QCL_Server myserver) {
        // Choices from any earlier dialog are dropped, and mSelServer is switched to this server
        // before the dialog is built.
        mSelectMap.clear();
        mSelServer = myserver;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                createConnectionDialog();

            }
        });
    }
    protected void showQidLoginConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        // The "<br>" joins the two strings, which suggests the dialog renders the message as HTML.
        String msg = mContext.getResources().getString(R.string.qid_suggest_to_login_message) + "<br>"
                + mContext.getResources().getString(R.string.what_is_qid);
        final String errorMsg = msg;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                CharSequence[] items = {
                        mContext.getResources().getString(R.string.yes),
                        mContext.getResources().getString(R.string.no)
                };

                QBU_DialogManager.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
                        errorMsg, true, items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);
                                // Index 0 is "yes" and reports 60 with a fresh session for
                                // serverNew. Index 1 is "no" and falls back to the error path
                                // chosen by mLaunchFrom (2 edit, 1 app login, 3 manual login, else
                                // generic).
                                switch (which) {
                                    case 0:
                                        if (listener != null) {
                                            listener.loginFinished(60, session, mCommandResultController);
                                        }
                                        break;
                                    case 1:
                                        if (mLaunchFrom == 2) {
                                            DebugLog.log("FROM_EDIT_SERVER");
                                            showEditModeConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == 1) {
                                            DebugLog.log("FROM_APP_LOGIN");
                                            showAPPLoginConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == 3) {
                                            DebugLog.log("FROM_MANUAL_LOGIN");
                                            // Manual login reports 51 on mNewSession, after
                                            // pointing the session at mSelServer.
                                            mNewSession.setServer(mSelServer);
                                            listener.loginFinished(51, mNewSession, mCommandResultController);
                                        } else {
                                            showConnectErrorDlg(listener, mSelServer);
                                        }
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // This key listener reports 52 for every key event, not only Back,
                                // and returns false so the dialog still handles the key as usual.
                                if (listener != null) {
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                                return false;
                            }
                        }, false,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null) {
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                                }
                            }
                        });

            }
        });
    }
    protected void showTokenExpiredConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.qid_expired);
                // The message is filled with nick info from mSelServer's QID, not from serverNew.
                builder.setMessage(String.format(mContext.getResources().getString(R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(mContext, mSelServer.getQid())));
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (listener != null) {
                            listener.loginFinished(61, session, mCommandResultController);
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Cancelling takes the same launch-origin error routing as declining the
                        // QID suggestion.
                        if (mLaunchFrom == 2) {
                            DebugLog.log("(Alex)FROM_EDIT_SERVER");
                            showEditModeConnectErrorDlg(listener, mSelServer);
                        } else if (mLaunchFrom == 1) {
                            DebugLog.log("(Alex)FROM_APP_LOGIN");
                            showAPPLoginConnectErrorDlg(listener, mSelServer);
                        } else if (mLaunchFrom == 3) {
                            DebugLog.log("(Alex)FROM_MANUAL_LOGIN");
                            mNewSession.setServer(mSelServer);
                            // all server is unable connect
                            listener.loginFinished(51, mNewSession, mCommandResultController);
                        } else {
                            showConnectErrorDlg(listener, mSelServer);
                        }

                    }
                });

                // This shares the mQidSuggestLoginDialog field with the cloud-error dialog, so
                // whichever dialog is shown last replaces the reference.
                mQidSuggestLoginDialog = builder.create();
                // The dialog is not shown while the activity is finishing, so showing a window on
                // a closing activity is avoided; in that case no result is reported.
                if (!((Activity) mContext).isFinishing()) {
                    mQidSuggestLoginDialog.show();
                }
            }
        });
    }
    protected void showCloudServerErrorConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.qid_signin_failed_server_error);
                builder.setMessage(mContext.getResources().getString(R.string.qid_signin_failed_server_error_message));
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // A session is built here, but the listener receives mNewSession with
                        // result 52.
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (listener != null) {
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    }
                });

                mQidSuggestLoginDialog = builder.create();
                if (!((Activity) mContext).isFinishing()) {
                    mQidSuggestLoginDialog.show();
                }
            }
        });
    }

    /**
     * Collects settings for the handler. Both launchFrom and buildOemType default to 1, and
     * redirect support defaults to false.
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

        /**
         * Each call builds a new handler from the current builder values.
         */
        public QBW_NASLoginHandler create() {
            QBW_NASLoginHandler handler = new QBW_NASLoginHandler(this);
            return handler;
        }

    }
}
