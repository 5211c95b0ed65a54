package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_WakeOnLan;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

public class QBW_NASLoginHandler {

    private AlertDialog mLoginDialog = null;

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    private QCL_Session mNewSession = null;
    private boolean mIsUserNamePasswordError = false;
    private AlertDialog mLoginErrorAlertDlg = null;
    private Context mContext = null;

    public static class Builder {
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = 1;
        private int buildOemType = 1;
        private Context context = null;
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

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }

    protected void showAPPLoginConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    View createKV = mInflater.inflate(R.layout.qbu_widget_login_error_dialog, null);

                    /**
                     * show error messages
                     */
                    TextView textView_error_info;
                    textView_error_info = (TextView) createKV.findViewById(R.id.textView_error_info);
                    textView_error_info.setText(R.string.connect_fail_recommend_you_use_other_connection);

                    /**
                     * Use Other Connection
                     */
                    Button button_use_other_connection;
                    button_use_other_connection = (Button) createKV.findViewById(R.id.button_UseOtherConnection);
                    button_use_other_connection.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLoginErrorAlertDlg.dismiss();
                            showSelectConnectDlg(listener, serverNew);
                        }
                    });

                    /**
                     * Modify
                     */
                    Button button_modify;
                    button_modify = (Button) createKV.findViewById(R.id.button_Modify);
                    button_modify.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLoginErrorAlertDlg.dismiss();
                            QCL_Session session = new QCL_Session();
                            session.setServer(serverNew);
                            if (listener != null) {
                                if (mIsUserNamePasswordError)
                                    listener.loginFinished(54, session, mCommandResultController);
                                else
                                    listener.loginFinished(53, session, mCommandResultController);
                            }
                        }
                    });

                    /**
                     * Save anyway
                     */
                    Button button_save_anyway;
                    button_save_anyway = (Button) createKV.findViewById(R.id.button_Save_anyway);
                    button_save_anyway.setVisibility(View.GONE); // APP Mode
                                                                 // don't
                                                                 // allow to save
                                                                 // when login
                                                                 // failed.

                    /**
                     * Connect error dialog build
                     */
                    AlertDialog.Builder AlertDLG = new AlertDialog.Builder(mContext);
                    AlertDLG.setTitle(R.string.connection_failure);
                    AlertDLG.setCancelable(false);
                    AlertDLG.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            DebugLog.log("onKey() called");
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                            return false;
                        }
                    });
                    AlertDLG.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    });
                    if (QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qmanager")) {
                        if (serverNew != null && serverNew.getMacList() != null && serverNew.getMacList().size() > 0) {
                            Button button_WOL;
                            button_WOL = (Button) createKV.findViewById(R.id.button_WOL);
                            button_WOL.setText(R.string.wol);
                            button_WOL.setVisibility(View.VISIBLE);
                            button_WOL.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        final ArrayList<byte[]> macList = new ArrayList<byte[]>();
                                        macList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMAC0()));
                                        for (int i = 0; i < serverNew.getMacList().size(); i++) {
                                            DebugLog.log("mac " + i + " = " + serverNew.getMacList().get(i));
                                            macList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMacList().get(
                                                    i)));
                                            DebugLog.log("macList = " + macList.get(i));
                                        }
                                        Thread WOLThread = new Thread(new Runnable() {
                                            public void run() {
                                                QCL_WakeOnLan mQNAPWoL = new QCL_WakeOnLan();
                                                for (int i = 0; i < 5; i++) {
                                                    DebugLog.log("start " + i);
                                                    mQNAPWoL.wakeUp(macList);
                                                    mQNAPWoL.wakeUp(macList);
                                                    DebugLog.log("End " + i);
                                                }
                                                DebugLog.log("It Work!! :" + macList);
                                            }
                                        });

                                        WOLThread.start();
                                        mLoginErrorAlertDlg.dismiss();
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }

                                }
                            });
                        }
                    }
                    mLoginErrorAlertDlg = AlertDLG.setView(createKV).create();
                    if (!((Activity) mContext).isFinishing()) {
                        mLoginErrorAlertDlg.show();
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    protected void showReloginErrorDialog(final LoginServerStatusListener listener, final QCL_Server serverNew,
            boolean showQID) {
        CharSequence[] modifyItem = { mContext.getResources().getString(R.string.str_relogin_btn), };
        CharSequence[] modifyItemWithQbox = { mContext.getResources().getString(R.string.edit_user_pwd),
                mContext.getResources().getString(R.string.qid_signin), };
        String error_msg = null;
        CharSequence[] items = null;

        if (showQID) {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
            items = modifyItemWithQbox;
        } else {
            error_msg = mContext.getResources().getString(R.string.str_relogin_msg);
            items = modifyItem;
        }
        try {
            QBU_DialogManager.showChoiceDialog(mContext, mContext.getResources().getString(R.string.str_relogin_title),
                    error_msg, showQID, items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    showEditUserPsdDlg(listener, serverNew);
                                }
                                    break;
                                case 1:
                                    QCL_Session session = new QCL_Session();
                                    session.setServer(serverNew);
                                    if (listener != null)
                                        listener.loginFinished(60, session, mCommandResultController);
                                    break;
                            }
                        }
                    }, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (listener != null)
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                            return false;
                        }
                    }, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (listener != null)
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    });
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    protected void showUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew,
            boolean showQID) {
        CharSequence[] modifyItem = { mContext.getResources().getString(R.string.edit_user_pwd), };
        CharSequence[] modifyItemWithQbox = { mContext.getResources().getString(R.string.edit_user_pwd),
                mContext.getResources().getString(R.string.qid_signin), };
        String error_msg = null;
        CharSequence[] items = null;

        if (showQID) {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
            items = modifyItemWithQbox;
        } else {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password);
            items = modifyItem;
        }
        try {
            QBU_DialogManager.showChoiceDialog(mContext,
                    mContext.getResources().getString(R.string.connection_failure), error_msg, showQID, items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    showEditUserPsdDlg(listener, serverNew);
                                }
                                    break;
                                case 1:
                                    QCL_Session session = new QCL_Session();
                                    session.setServer(serverNew);
                                    if (listener != null)
                                        listener.loginFinished(60, session, mCommandResultController);
                                    break;
                            }
                        }
                    }, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (listener != null)
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                            return false;
                        }
                    }, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (listener != null)
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                    });
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    protected void showQGenieGuestErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder AlertDLG = new AlertDialog.Builder(mContext);
                AlertDLG.setTitle(mContext.getResources().getString(R.string.connection_failure))
                        .setMessage(
                                mContext.getResources().getString(R.string.guest_access_has_been_disabled_on_this_qgenie))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (listener != null)
                                    listener.loginFinished(52, mNewSession, mCommandResultController);
                            }
                        });
                AlertDLG.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            dialog.dismiss();

                        if (listener != null)
                            listener.loginFinished(52, mNewSession, mCommandResultController);

                        return false;
                    }
                });
                AlertDialog alert = AlertDLG.create();
                alert.show();
            }
        });

    }

    protected void showEditModeUsernamePasswordErrorDlg(final LoginServerStatusListener listener,
            final QCL_Server serverNew, final boolean showQID) {
        String app_name = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        CharSequence[] modifyItem = { mContext.getResources().getString(R.string.edit_this_connect), };
        CharSequence[] modifyItemWithSave = { mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.save_this_connection), };
        CharSequence[] modifyItemWithQbox = { mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.qid_signin), };
        CharSequence[] modifyItemWithSaveAndQbox = { mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.qid_signin),
                mContext.getResources().getString(R.string.save_this_connection), };
        String error_msg = null;
        CharSequence[] items = null;

        if (showQID) {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
        } else {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password);
        }

        if (!app_name.equalsIgnoreCase("com.zendavel.qmail")) {
            if (showQID)
                items = modifyItemWithSaveAndQbox;
            else
                items = modifyItemWithSave;
        } else {
            if (showQID) {
                items = modifyItemWithQbox;
            } else
                items = modifyItem;
        }

        QBU_DialogManager.showChoiceDialog(mContext,
                mContext.getResources().getString(R.string.connection_failure), error_msg, showQID, items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (!showQID) {
                            switch (which) {
                                case 0:
                                    if (listener != null)
                                        listener.loginFinished(54, session, mCommandResultController);
                                    break;
                                case 1:
                                    if (listener != null)
                                        listener.loginFinished(55, session, mCommandResultController);
                                    break;
                            }
                        } else {
                            switch (which) {
                                case 0:
                                    if (listener != null)
                                        listener.loginFinished(54, session, mCommandResultController);
                                    break;
                                case 1:
                                    if (listener != null)
                                        listener.loginFinished(60, session, mCommandResultController);
                                    break;
                                case 2:
                                    if (listener != null)
                                        listener.loginFinished(55, session, mCommandResultController);
                                    break;
                            }
                        }

                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (listener != null)
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                        return false;
                    }
                }, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.loginFinished(52, mNewSession, mCommandResultController);
                    }
                });
    }

    protected void showEditModeConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                View createKV = mInflater.inflate(R.layout.qbu_widget_login_error_dialog, null);

                /**
                 * show error messages
                 */
                TextView textView_error_info;
                textView_error_info = (TextView) createKV.findViewById(R.id.textView_error_info);
                textView_error_info.setText(R.string.connect_fail_try_again);

                /**
                 * Use Other Connection
                 */
                Button button_use_other_connection;
                button_use_other_connection = (Button) createKV.findViewById(R.id.button_UseOtherConnection);
                button_use_other_connection.setVisibility(View.GONE);

                /**
                 * Modify
                 */
                Button button_modify;
                button_modify = (Button) createKV.findViewById(R.id.button_Modify);
                button_modify.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (listener != null) {
                            if (mIsUserNamePasswordError)
                                listener.loginFinished(54, session, mCommandResultController);
                            else
                                listener.loginFinished(53, session, mCommandResultController);
                        }
                    }
                });
                String app_name = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                button_modify.setText(R.string.edit_this_connect);

                /**
                 * Save Anyway
                 */
                Button button_save_anyway;
                button_save_anyway = (Button) createKV.findViewById(R.id.button_Save_anyway);
                if (app_name.equalsIgnoreCase("com.zendavel.qmail")) {
                    button_save_anyway.setVisibility(View.GONE);
                } else {
                    button_save_anyway.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLoginErrorAlertDlg.dismiss();
                            QCL_Session session = new QCL_Session();
                            session.setServer(serverNew);
                            if (listener != null)
                                listener.loginFinished(55, session, mCommandResultController);
                        }
                    });
                }
                /**
                 * Connect error dialog build
                 */
                AlertDialog.Builder AlertDLG = new AlertDialog.Builder(mContext);
                AlertDLG.setTitle(R.string.connection_failure);
                AlertDLG.setCancelable(false);
                AlertDLG.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        DebugLog.log("onKey() called");
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();

                            if (listener != null)
                                listener.loginFinished(52, mNewSession, mCommandResultController);
                        }
                        return false;
                    }
                });
                AlertDLG.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        listener.loginFinished(52, mNewSession, mCommandResultController);
                    }
                });

                try {
                    mLoginErrorAlertDlg = AlertDLG.setView(createKV).create();
                    if (!((Activity) mContext).isFinishing()) {
                        mLoginErrorAlertDlg.show();
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    public void disableProgressDialog() {
        progressDialogHandler.sendEmptyMessage(2);
    }

    public void showProgressDialog() {
        progressDialogHandler.sendEmptyMessage(1);
    }

    public boolean progressDialogIsShowing() {
        return mLoginDialog != null && mLoginDialog.isShowing();
    }

}
