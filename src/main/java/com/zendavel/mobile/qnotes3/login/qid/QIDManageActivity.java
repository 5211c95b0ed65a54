/*
 * Lists the QID accounts stored in the local database, opens the login screen to add one, and
 * signs one out on request. initQidAccountList reads every stored qid into a new list and adapter.
 * A row's logout tap opens a dialog whose two action buttons both call signoutQidAccount,
 * differing only in whether servers tied to the account are deleted or detached. Sign-out runs on
 * a worker thread: it revokes the stored access token if a record exists, removes the account and
 * its cloud device list from the database, handles the servers, then rebuilds the list on the UI
 * thread and hides the waiting dialog. A successful login result closes the screen.
 */
package com.zendavel.mobile.qnotes3.login.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.login.common.ServerControlManager;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;

public class QIDManageActivity extends BaseActionBarActivity {
    /**
     * onActivityResult finishes this screen only when this request returns RESULT_OK.
     */
    public static final int REQUEST_CODE_QID_LOGIN = 1;
    private Context context;
    private ListView qidRecycleView;
    private QIDListAdapter qidListAdapter;
    private Handler mProgressHandler = null;
    /**
     * Created in onCreate and again on the sign-out thread if still null; used here only to revoke
     * an access token.
     */
    private VlinkController1_1 mVlinkController = null;
    private QBW_ServerController mServerController;
    /**
     * Holds the sign-out dialog while it is open; closeQidSignoutDialog dismisses it and resets it
     * to null.
     */
    private AlertDialog mQidSignoutDialog = null;
    private ArrayList<String> qidList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qid_manager);
        context = this;
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_qid_account_management);
        }
        if (mVlinkController == null)
            mVlinkController = new VlinkController1_1(this);
        mServerController = ServerControlManager.getInstance(this);
        // signoutQidAccount stops early when this handler is null, so sign-out needs it set here.
        mProgressHandler = QBU_DialogManager.getWaitingDialogHandler(this, "", false, null);
        // initUI must run first, since initQidAccountList sets the adapter on the list view that
        // initUI finds.
        initUI();
        initQidAccountList();
    }

    private void initUI(){
        TextView btnSignIn = findViewById(R.id.loginQID);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Tells the login screen this is not a first login and that it was opened from
                // account management.
                intent.putExtra("firstlogin", false);
                intent.putExtra("fromQIDSetting", true);
                intent.setClass(context, QidLoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
            }
        });
        qidRecycleView = findViewById(R.id.qid_list);
    }

    private void initQidAccountList() {
        qidList = new ArrayList<>();
        // Every database helper in this class opens the same database name at version 4 and is
        // closed right after its single use.
        QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(
                this,
                "qnotes3_db",
                null,
                4
        );

        Cursor cursorQidInfo = sqliteQidList.query();
        if (cursorQidInfo != null) {
            cursorQidInfo.moveToFirst();
            int recordSize = cursorQidInfo.getCount();
            // The loop runs only when there is at least one row, adding each row's qid column
            // until the cursor passes the last row; three rows give three entries in query order,
            // and an empty table leaves the list empty.
            if (recordSize > 0) {
                do {
                    qidList.add(cursorQidInfo.getString(cursorQidInfo.getColumnIndex("qid")));
                    cursorQidInfo.moveToNext();
                } while (!cursorQidInfo.isAfterLast());
            }
            cursorQidInfo.close();
        }
        sqliteQidList.close();

        // A new adapter is built on each call, so the rebuild after sign-out replaces the old rows
        // instead of updating them.
        qidListAdapter = new QIDListAdapter(context, qidList);
        qidListAdapter.setOnDeleteClickListener(new QIDListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(String qid) {
                createQidSignoutDialog(qid);
            }
        });
        qidRecycleView.setAdapter(qidListAdapter);
    }

    private void createQidSignoutDialog(final String qid) {
        View view = View.inflate(context, R.layout.qbu_qid_logout_dialog, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.textView_Qid_Account);
        String title = String.format(getResources().getString(R.string.qid_signout_title), qid);
        txtTitle.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mQidSignoutDialog = builder.setView(view).create();
        mQidSignoutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean bRet = true;
                // Only a back key release closes the dialog and consumes the event; every other
                // key event, back key press included, returns false so normal handling still
                // applies.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeQidSignoutDialog();
                } else {
                    bRet = false;
                }
                return bRet;
            }
        });

        // Signs out with isKeepDevice false, so servers tied to this qid are deleted; the keep
        // button below passes true and keeps them.
        Button btnDeleteDevice = (Button) view.findViewById(R.id.button_DeleteDevice);
        btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button closes the dialog first, which also clears the dialog field.
                closeQidSignoutDialog();
                signoutQidAccount(qid, false);
            }
        });

        Button btnKeepDevice = (Button) view.findViewById(R.id.button_KeepDevice);
        btnKeepDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeQidSignoutDialog();
                signoutQidAccount(qid, true);
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.button_Cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeQidSignoutDialog();
            }
        });

        mQidSignoutDialog.show();
    }

    private void closeQidSignoutDialog() {
        if (mQidSignoutDialog != null && mQidSignoutDialog.isShowing()) {
            mQidSignoutDialog.dismiss();
            mQidSignoutDialog = null;
        }
    }

    private void signoutQidAccount(final String qid, final boolean isKeepDevice) {
        // A null or empty qid, no network (with a toast) or a missing progress handler each stop
        // sign-out before any work or waiting dialog starts.
        if (qid == null || qid.equals(""))
            return;

        if (QCL_NetworkCheck.networkIsAvailable(context) == false) {
            Toast.makeText(context, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
            return;
        }

        if (mProgressHandler == null)
            return;

        // 1 shows the waiting dialog, 2 hides it
        mProgressHandler.sendEmptyMessage(1);

        // Database and network work runs off the UI thread; the list rebuild and the hide message
        // go back through runOnUiThread because they touch views.
        Thread mSignOutQidThread = new Thread() {
            @Override
            public void run() {
                super.run();

                if (mVlinkController == null)
                    mVlinkController = new VlinkController1_1(context);

                ContentValues mQidLoginInfo = queryQidInfoFromDB(qid);
                // When no record exists for the qid, the remote sign-out is skipped but local
                // cleanup still runs.
                if (mQidLoginInfo != null) {
                    String accessToken = mQidLoginInfo.getAsString("access_token");
                    mVlinkController.signOutQid(accessToken);
                }
                // Delete Qid Info from DB
                deleteQidInfoFromDB(qid);

                // Delete Qid Related Device List from DB
                deleteCloudDeviceListFromDB(qid);

                // Deleting servers and clearing their link are exclusive; exactly one runs for
                // each sign-out.
                if(!isKeepDevice) {
                    // Delete Server Related to this Qid
                    mServerController.deleteServerByQid(qid);
                }else{
                    // Clean Server belongs type and belongs info
                    clearCloudDeviceBelongType(qid);
                }

                // The list is reread from the database after the deletes above, so the signed-out
                // qid no longer appears.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initQidAccountList();
                        if (mProgressHandler != null) {
                            mProgressHandler.sendEmptyMessage(2);
                        }
                    }
                });
            }
        };
        mSignOutQidThread.start();
    }

    /**
     * Removes every cloud device record stored under the given qid.
     */
    public void deleteCloudDeviceListFromDB(String qid ) {
        QCL_CloudDeviceListDatabaseManager sqliteCloudDeviceList = new QCL_CloudDeviceListDatabaseManager(
                context,
                "qnotes3_db",
                null,
                4
        );

        // Delete all server list belong to this QID
        sqliteCloudDeviceList.delete(qid);
        sqliteCloudDeviceList.close();
    }
    public void deleteQidInfoFromDB(String qid) {
        QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(
                context,
                "qnotes3_db",
                null,
                4
        );

        sqliteQidList.delete(qid);
        sqliteQidList.close();
    }

    /**
     * Returns the first matching row's access and refresh tokens, or null when the cursor is null
     * or empty; the cursor and helper are closed on both paths.
     */
    public ContentValues queryQidInfoFromDB(String qid) {
        ContentValues qidInfo = new ContentValues();
        QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(
                context,
                "qnotes3_db",
                null,
                4
        );

        Cursor cursorQidInfo = sqliteQidList.query(qid);
        if (cursorQidInfo != null) {
            if (cursorQidInfo.moveToFirst()) {
                qidInfo.put("access_token", cursorQidInfo.getString(cursorQidInfo.getColumnIndex("access_token")));
                qidInfo.put("refresh_token", cursorQidInfo.getString(cursorQidInfo.getColumnIndex("refresh_token")));
                cursorQidInfo.close();
                sqliteQidList.close();
                return qidInfo;
            }
            cursorQidInfo.close();
        }
        sqliteQidList.close();
        return null;
    }

    /**
     * For keep-device sign-out, each server returned for the qid gets resetQIDInfo and is written
     * back with updateServer under its own unique id; an empty list changes nothing.
     */
    private void clearCloudDeviceBelongType(String qid) {
        ArrayList<QCL_Server> serverList = mServerController.getServerList(qid);
        for (int x = 0; x < serverList.size(); x++) {
            serverList.get(x).resetQIDInfo();
            mServerController.updateServer(serverList.get(x).getUniqueID(), serverList.get(x));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled login, leaves this screen open.
        if (requestCode == REQUEST_CODE_QID_LOGIN && resultCode == Activity.RESULT_OK)
            finish();
    }
}
