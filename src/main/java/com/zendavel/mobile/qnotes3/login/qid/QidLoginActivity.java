/*
 * Signs in with a QID account and turns that account's cloud devices into saved NAS server
 * entries. onCreate reads the launch extras, loads the app id, key, name and redirect URL from a
 * bundled asset file, and attaches the QID fragment. The access and refresh tokens must be stored
 * with setAccessToken and setRefreshToken before onWebViewFinished is called, because its worker
 * thread reads them. That thread fetches the QID and then takes one of two paths: it merges both
 * cloud device lists into the whole server list, or, when a target server was passed in, it
 * matches the devices against that server. The fetch flags, tokens and QID are shared between the
 * worker thread and the dialogs on the UI thread, and the dialog that is shown sets the activity
 * result before finishing.
 */
package com.zendavel.mobile.qnotes3.login.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.fragment.QIDFragment;
import com.zendavel.mobile.qnotes3.login.naslogin.BaseActivity;
import com.zendavel.mobile.qnotes3.login.naslogin.ServerLogin;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class QidLoginActivity extends BaseActivity {
    public static final String DEBUG_TAG = "[QBW]---";
    private Activity mActivity = null;
    private QCL_Server mTargetServer = null;

    private String mAssignedQid = "";
    protected VlinkController1_1 mVlinkController;
    protected QBW_QidController mQidController;
    protected QBW_ServerController mServerController;
    protected String mAppPackageName = "";
    protected String mAppName = "";
    protected String mAppId = "";
    protected String mAppKey = "";
    protected String mRedUrl = "";

    protected String mAccessToken = "";
    protected String mRefreshToken = "";

    public String mFromClass = "";
    protected String mQid = "";
    /**
     * Worker started by onWebViewFinished; each call builds and starts a new thread, and this
     * field keeps only the latest one.
     */
    private Thread mGetQidThread = null;
    /**
     * Rebuilt by mergeCloudDeviceListToServerList on each call; holds the merged server entries
     * before they are written back through the server controller.
     */
    private ArrayList<QCL_Server> mQclServerList = null;
    /**
     * QIDs read from the database before the current QID is written, so isQidExistedInDb can tell
     * whether this account had signed in before.
     */
    private ArrayList<String> mQidInDbList = null;

    /**
     * Result codes passed to setResult when a target server was supplied: 10 when a cloud device
     * matched it, 11 when the user cancels after a mismatch.
     */
    public static final int RESULT_CODE_TARGET_SERVER_MATCH = 10;
    public static final int RESULT_CODE_TARGET_SERVER_NOT_MATCH = 11;
    /**
     * Set by compareTargetServerWithCloudDeviceList on the worker thread and read later on the UI
     * thread to choose between the success and mismatch dialogs.
     */
    private boolean mIsTargetServerMatch = false;
    /**
     * Record whether the last fetch of the owned and shared device lists succeeded. Both merge
     * methods overwrite them; full success needs both, and the target-server flow goes on if
     * either is true.
     */
    private boolean mIsFetchMyDeviceList = false;
    private boolean mIsFetchSharedDeviceList = false;

    private AlertDialog mServerNotMatchDlg = null;
    /**
     * Kept so the mismatch and duplicate dialogs can ask it to reload its web view.
     */
    private QIDFragment mQidFragment = null;

    protected QCL_Server getTargetServer() {
        return mTargetServer;
    }

    /**
     * In this class the result is always empty, so getQidEmail returns "" and the check in
     * onWebViewFinished depends only on whether the QID was already in the database; subclasses
     * can override it.
     */
    protected String getAssignedQid() {
        return "";
    }

    private void setQid(String qid) {
        mQid = qid;
    }

    /**
     * Stores the value as the access token, which is later used for every cloud call and copied
     * into each server entry.
     */
    public void setAccessToken(String authCode) {
        mAccessToken = authCode;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qid_login);
        initToolbar();
        setToolbarTitle(getString(R.string.str_add_nas));
        mActivity = this;
        initControl();
    }

    /**
     * Fills the package name, app name, redirect URL, app id and app key from the asset file. A
     * read error is logged and leaves the fields as far as they were read. Keys are matched by
     * substring, so a key appearing anywhere in a line counts.
     */
    private void loadDataFromAsset(Context context) {
        InputStream inputStream = null;
        BufferedReader bufReader = null;

        try {
            inputStream = context.getAssets().open("Vlink_Info_1_1.txt");
            if (inputStream != null) {
                bufReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;

                // Each line is "key=value"; the value is everything after the first '='
                while ((line = bufReader.readLine()) != null) {
                    // For "app_name=Notes", indexOf gives 8, so the value starts at 9 and is
                    // "Notes"; a line without '=' gives index 0, and the whole line becomes the
                    // value.
                    int index = line.indexOf("=") + 1;
                    String subString = line.substring(index);
                    if (line.contains("package_name")) {
                        mAppPackageName = subString;
                    } else if (line.contains("app_name")) {
                        mAppName = subString;
                    } else if (line.contains("redir_url")) {
                        mRedUrl = subString;
                    }

                    // Site type 2 is the alpha cloud site, which has its own app id and key
                    if (VlinkController1_1.mCloudServerSiteType == 2) {
                        if (line.contains("app_alpha_id")) {
                            mAppId = subString;
                        } else if (line.contains("app_alpha_key")) {
                            mAppKey = subString;

                        }
                    } else {
                        // Any other site type reads the plain app_id and app_key keys; lines
                        // carrying the alpha keys do not contain these substrings and are ignored
                        // here.
                        if (line.contains("app_id")) {
                            mAppId = subString;
                        } else if (line.contains("app_key")) {
                            mAppKey = subString;

                        }
                    }
                }
            }
        } catch (IOException e) {
            DebugLog.log(e);
        } finally {
            // The stream and the reader are closed separately, each failure only printed, so an
            // error closing one does not skip the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run after setContentView because it looks up views by id; it also reads the launch
     * extras that decide which path onWebViewFinished takes.
     */
    protected void initControl() {
        // Null when the extra is absent, which selects the full merge flow instead of matching
        // against one server.
        mTargetServer = getIntent().getParcelableExtra("targetServer");
        if (getIntent().getExtras() != null) {
            mAssignedQid = getIntent().getExtras().getString("assignedQid");
            mFromClass = getIntent().getExtras().getString("fromclass");
        }

        if (mVlinkController == null) {
            mVlinkController = new VlinkController1_1(getApplicationContext());
        }

        // "firstlogin" defaults to true, which shows the function bar holding the add-server
        // button and hides the up arrow; a false value hides the bar.
        if (!getIntent().getBooleanExtra("firstlogin", true)) {
            findViewById(R.id.relativelayout_functionbar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.relativelayout_functionbar).setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The lists and controllers are created here, before the fragment is attached, because the
        // worker thread and the merge methods use them without null checks.
        mQclServerList = new ArrayList<>();
        mQidInDbList = new ArrayList<>();
        mServerController = new QBW_ServerController(this);
        mQidController = new QBW_QidController(this);


        // Opens the manual server login screen and then closes this activity, leaving QID sign-in.
        findViewById(R.id.addServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToServerLoginScreen();
                finish();
            }
        });
        // Loaded synchronously on the main thread before the fragment is attached, so getAppId and
        // getRedirectUrl already hold the file's values by then.
        loadDataFromAsset(getApplicationContext());
        getQidLoginFragment();
    }

    /**
     * Takes the fragment from QIDFragment.getInstance, gives it a reference to this activity and
     * places it in the main container, replacing any fragment already there.
     */
    protected void getQidLoginFragment(){
        mQidFragment = QIDFragment.getInstance();
        mQidFragment.setQidLoginActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main_container, mQidFragment).commit();
    }

    public String getActionBarTitleString(){
        return getResources().getString(R.string.qbu_add_nas);
    }
    public String getAppId(){
        return mAppId;
    }

    public String getRedirectUrl(){
        return mRedUrl;
    }

    public String getQidEmail(){
        return getAssignedQid();
    }

    /**
     * Reads a static field of VlinkController1_1; it is the same value that decided which app id
     * and key loadDataFromAsset kept.
     */
    public int getCloudServerSiteType(){
        return VlinkController1_1.mCloudServerSiteType;
    }

    /**
     * Runs the network and database work off the main thread and posts every UI change back with
     * runOnUiThread. It relies on mAccessToken and mRefreshToken being set first. If the QID fetch
     * succeeds but yields a null or empty QID, nothing further happens.
     */
    public void onWebViewFinished() {
        mGetQidThread = new Thread() {
            @Override
            public void run() {
                if (mVlinkController == null) {
                    mVlinkController = new VlinkController1_1(getApplicationContext());
                }

                // On failure, the progress is dismissed and the error dialog shown only when a
                // progress handler exists, and then the thread stops.
                if (mVlinkController.fetchQid(mAccessToken)) {
                    mQid = mVlinkController.getQid();
                    DebugLog.log("[QBW]---mGetQidThread: " + mQid);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressHandler != null) {
                                // 2: dismiss the progress dialog
                                mProgressHandler.sendEmptyMessage(2);
                                QBW_QidHelper.showGetCloudServerFailedDlg(QidLoginActivity.this);
                            }
                        }
                    });
                    return;
                }

                if (mQid != null && !mQid.equals("")) {
                    boolean isQidExisted = false;
                    setQid(mQid);
                    setAccessToken(mAccessToken);
                    setRefreshToken(mRefreshToken);
                    // With no target server, the account's cloud devices are merged into the whole
                    // saved server list.
                    if (getTargetServer() == null) {
                        // Read before writeQidInfoIntoDB so the list reflects only earlier
                        // sign-ins; swapping these two lines would make every QID look already
                        // present.
                        mQidInDbList = mQidController.getQidListFromDB();
                        mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken);
                        isQidExisted = isQidExistedInDb();
                        // Because getAssignedQid returns "" in this class, this branch is taken
                        // only for a QID not yet in the database.
                        if (!isQidExisted || !getAssignedQid().isEmpty()) {
                            mergeCloudDeviceListToServerList();

                            // Success needs both lists. If only one was fetched, the merge still
                            // ran and the result is still RESULT_OK, but the failure dialog is
                            // shown. The returns keep the block below from posting a second
                            // dialog.
                            if (mIsFetchMyDeviceList && mIsFetchSharedDeviceList) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressHandler != null) {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }
                                        setResult(Activity.RESULT_OK);
                                        showQidSigninSuccessDlg();
                                    }
                                });
                                return;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressHandler != null) {
                                            mProgressHandler.sendEmptyMessage(2);
                                        }

                                        setResult(Activity.RESULT_OK);
                                        showGetCloudListFailedDlg();
                                    }
                                });
                                return;
                            }
                        } else {
                            // For a known QID, the user decides in showQidExistDlg whether to
                            // merge again; isQidExisted stays true, so the final block is skipped.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressHandler != null) {
                                        mProgressHandler.sendEmptyMessage(2);
                                    }
                                    showQidExistDlg();
                                }
                            });
                        }
                    } else {
                        // With a target server, it is matched against the cloud devices and the
                        // stored servers are updated; on a mismatch the QID is signed out instead
                        // of being saved.
                        mIsTargetServerMatch = compareTargetServerWithCloudDeviceList();
                        if (!mIsTargetServerMatch) {
                            mVlinkController.signOutQid(mAccessToken);
                        }else{
                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken);
                        }
                    }

                    // Reached with isQidExisted false only in the target-server flow. If neither
                    // device list was fetched, no dialog is posted and the progress is not
                    // dismissed from here.
                    if (!isQidExisted) {
                        if (mIsFetchMyDeviceList || mIsFetchSharedDeviceList) {
                            beforeActivityFinished();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressHandler != null) {
                                        mProgressHandler.sendEmptyMessage(2);
                                    }
                                    // A match returns code 10 and shows the success dialog; a
                                    // mismatch leaves the result unset until the user chooses in
                                    // showServerNotMatchDlg.
                                    if (getTargetServer() != null) {
                                        if (mIsTargetServerMatch) {
                                            setResult(RESULT_CODE_TARGET_SERVER_MATCH);
                                            showQidSigninSuccessDlg();
                                        } else {
                                            showServerNotMatchDlg();
                                        }
                                    }else {
                                        setResult(Activity.RESULT_OK);
                                        showQidSigninSuccessDlg();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        mGetQidThread.start();
    }

    /**
     * Not cancelable, so the activity finishes only through the OK button; the QID is formatted
     * into the message string.
     */
    private void showQidSigninSuccessDlg() {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showQidSigninSuccessDlg()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setTitle(getResources().getString(R.string.qid_signin_success));
        builder.setMessage(String.format(getResources().getString(R.string.qid_signin_success_message), mQid));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Outside touches are ignored, but the dialog is still cancelable, so the back key dismisses
     * it without calling finish.
     */
    public void showGetCloudListFailedDlg() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.qid_get_cloud_list_failed).setMessage(R.string.qid_get_cloud_list_failed_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Starts the login screen without finishing this one; the add-server click handler calls
     * finish afterwards.
     */
    public void navigateToServerLoginScreen(){
        Intent intent = new Intent();
        intent.putExtra("fromlogout", true);
        intent.setClass(this, ServerLogin.class);
        startActivity(intent);
    }
    private void navigateToServerSearchScreen(){
    }

    /**
     * Shown after the QID was already signed out in onWebViewFinished. OK reloads the fragment's
     * web view and keeps this activity open; Cancel returns code 11 and finishes. The dialog is
     * kept in mServerNotMatchDlg.
     */
    private void showServerNotMatchDlg(){
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showServerNotMatchDlg()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qid_server_not_match_qid);
        builder.setMessage(String.format(getResources().getString(R.string.qid_server_not_match_qid_message), mQid));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mQidFragment.reloadWebView();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                setResult(RESULT_CODE_TARGET_SERVER_NOT_MATCH);
                finish();
            }
        });
        mServerNotMatchDlg = builder.create();
        mServerNotMatchDlg.show();
    }

    /**
     * Asked when the signed-in QID was already in the database. Yes redoes the full merge on a new
     * worker thread with the progress shown; No reloads the fragment's web view and keeps the
     * activity open.
     */
    private void showQidExistDlg() {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showExistQidDlg()");

        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.qid_duplicate_qid_title).setMessage(R.string.qid_duplicate_qid_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mProgressHandler != null) {
                    // 1: show the progress dialog
                    mProgressHandler.sendEmptyMessage(1);
                }

                // The merge does network and database work, so it runs on its own thread rather
                // than in the click handler on the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mergeCloudDeviceListToServerList();

                        // Unlike the first-time path, full success finishes with RESULT_OK
                        // directly, without the success dialog; a partial fetch still sets
                        // RESULT_OK and shows the failure dialog.
                        if (mIsFetchMyDeviceList && mIsFetchSharedDeviceList) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressHandler != null) {
                                        mProgressHandler.sendEmptyMessage(2);
                                    }
                                    mActivity.setResult(Activity.RESULT_OK);
                                    mActivity.finish();
                                }
                            });

                            return;
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressHandler != null) {
                                        mProgressHandler.sendEmptyMessage(2);
                                    }

                                    setResult(Activity.RESULT_OK);
                                    showGetCloudListFailedDlg();
                                }
                            });

                            return;
                        }
                    }
                });

                thread.start();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mQidFragment.reloadWebView();
            }
        }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Called on the worker thread just before the final dialog is posted in the target-server
     * flow; here it only logs, and subclasses may override it.
     */
    protected void beforeActivityFinished() {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin beforeActivityFinished()");
    }

    /**
     * A linear exact-match search for mQid in the list read from the database; an empty list gives
     * false.
     */
    private boolean isQidExistedInDb() {
        boolean isQidExisted = false;
        if (mQidInDbList.size() != 0) {
            for (int i = 0; i < mQidInDbList.size(); i++) {
                if (mQid.equals(mQidInDbList.get(i))) {
                    isQidExisted = true;
                    break;
                }
            }
        }
        return isQidExisted;
    }

    /**
     * Fetches the owned and shared device lists and scores every device against the target server.
     * When one device wins, it updates the target, re-matches other servers that have no QID or
     * this QID, adds each unpicked device as a new server and saves the device list. Returns true
     * only when the target matched; the fetch flags are set even when it returns false.
     */
    private boolean compareTargetServerWithCloudDeviceList() {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin compareTargetServerWithCloudDeviceList()");
        ArrayList<CloudDeviceInfo> allCloudDeviceList = new ArrayList<CloudDeviceInfo>();
        QCL_Server newTargetServer = null;
        QCL_Server targetServer = getTargetServer();
        int matchIndex = -1;
        boolean ret = false;

        if (mVlinkController.fetchMyDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchMyDeviceList = true;
            for (int i = 0; i < mVlinkController.getMyDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getMyDeviceList().get(i));
                allCloudDeviceList.add(mVlinkController.getMyDeviceList().get(i));
            }
        } else {
            mIsFetchMyDeviceList = false;
        }
        if (mVlinkController.fetchSharedDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchSharedDeviceList = true;
            for (int i = 0; i < mVlinkController.getSharedToMeDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getSharedToMeDeviceList().get(i));
                allCloudDeviceList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        } else {
            mIsFetchSharedDeviceList = false;
        }

        // Nothing is written when both fetches fail, when they return no devices, or when no
        // device scores as a match for the target.
        if (mIsFetchMyDeviceList || mIsFetchSharedDeviceList) {
            if (allCloudDeviceList.size() != 0) {
                Boolean[] isPickedCloudDeviceList = new Boolean[allCloudDeviceList.size()];
                Arrays.fill(isPickedCloudDeviceList, false);
                ArrayList<Integer> scoreList = new ArrayList<>();

                for (int i = 0; i < allCloudDeviceList.size(); i++) {
                    scoreList.add(mQidController.calculateSimilarScore(targetServer, allCloudDeviceList.get(i)));
                }
                // A result of -1 means no device counts as a match; any other value is an index
                // into allCloudDeviceList.
                matchIndex = mQidController.maxScoreIndex(scoreList);
                if (matchIndex > -1) {
                    ret = true;
                    isPickedCloudDeviceList[matchIndex] = true;
                    // Belong types other than 0 and 1 leave newTargetServer null, so the stored
                    // target is not updated.
                    if (allCloudDeviceList.get(matchIndex).getBelongType() == 0) {
                        newTargetServer = updateSimilarCloudDeviceToServer(targetServer, allCloudDeviceList.get(matchIndex), 0);
                    } else if (allCloudDeviceList.get(matchIndex).getBelongType() == 1) {
                        newTargetServer = updateSimilarCloudDeviceToServer(targetServer, allCloudDeviceList.get(matchIndex), 1);
                    }

                    if (newTargetServer != null) {
                        mServerController.updateServer(newTargetServer.getUniqueID(), newTargetServer);
                    }

                    // The list is read after the target was updated; the target itself is skipped
                    // by unique id, and servers tied to a different QID are left alone.
                    ArrayList<QCL_Server> originServerList = mServerController.getServerList();
                    for (int i = 0; i < originServerList.size(); i++) {
                        if (originServerList.get(i).getQid().isEmpty() || originServerList.get(i).getQid().equals(mQid)) {
                            if (!originServerList.get(i).getUniqueID().equals(targetServer.getUniqueID())) {
                                // scoreList is reused, so it is cleared to keep its indexes
                                // aligned with allCloudDeviceList.
                                scoreList.clear();

                                for (int j = 0; j < allCloudDeviceList.size(); j++) {
                                    scoreList.add(mQidController.calculateSimilarScore(originServerList.get(i), allCloudDeviceList.get(j)));
                                }

                                matchIndex = mQidController.maxScoreIndex(scoreList);

                                if (matchIndex > -1) {
                                    isPickedCloudDeviceList[matchIndex] = true;
                                    if (allCloudDeviceList.get(matchIndex).getBelongType() == 0) {
                                        newTargetServer = updateSimilarCloudDeviceToServer(originServerList.get(i), allCloudDeviceList.get(matchIndex), 0);
                                    } else if (allCloudDeviceList.get(matchIndex).getBelongType() == 1) {
                                        newTargetServer = updateSimilarCloudDeviceToServer(originServerList.get(i), allCloudDeviceList.get(matchIndex), 1);
                                    }
                                }

                                if (newTargetServer != null) {
                                    mServerController.updateServer(newTargetServer.getUniqueID(), newTargetServer);
                                }
                            }
                        }
                    }

                    // A device picked by any server is not added again, and several servers may
                    // pick the same device; each device no server picked becomes a new server
                    // entry.
                    for (int i = 0; i < allCloudDeviceList.size(); i++) {
                        if (isPickedCloudDeviceList[i] == false) {
                            if (allCloudDeviceList.get(i).getBelongType() == 0) {
                                mServerController.newServer(copyCloudDeviceToServer(allCloudDeviceList.get(i),0));
                            } else if (allCloudDeviceList.get(i).getBelongType() == 1) {
                                mServerController.newServer(copyCloudDeviceToServer(allCloudDeviceList.get(i), 1));
                            }
                        }
                    }
                    // The device list is saved together with the QID and tokens only on this
                    // matched path.
                    mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, allCloudDeviceList);
                }
            }
        }

        return ret;
    }

    /**
     * Used when no target server was given; rebuilds the whole stored server list. It fetches both
     * device lists, deletes every stored server, combines the old entries with the cloud devices
     * and inserts the result. If neither fetch succeeds, the stored servers are left as they were.
     */
    private void mergeCloudDeviceListToServerList() {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin mergeCloudDeviceListToServerList()");
        ArrayList<CloudDeviceInfo> allCloudDeviceList = new ArrayList<CloudDeviceInfo>();


        // Cleared so entries from an earlier call are not inserted twice.
        if (mQclServerList == null) {
            mQclServerList = new ArrayList<QCL_Server>();
        } else {
            mQclServerList.clear();
        }

        if (mVlinkController.fetchMyDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchMyDeviceList = true;
            for (int i = 0; i < mVlinkController.getMyDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getMyDeviceList().get(i));
                allCloudDeviceList.add(mVlinkController.getMyDeviceList().get(i));
            }
        } else {
            mIsFetchMyDeviceList = false;
        }
        
        if (mVlinkController.fetchSharedDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchSharedDeviceList = true;
            for (int i = 0; i < mVlinkController.getSharedToMeDeviceList().size(); i++) {
                mQidController.checkMyQnapCloudExist(mVlinkController.getSharedToMeDeviceList().get(i));
                allCloudDeviceList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        } else {
            mIsFetchSharedDeviceList = false;
        }

        if (mIsFetchMyDeviceList || mIsFetchSharedDeviceList) {
            mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, allCloudDeviceList);

            // serverList still holds the entries in memory after they are deleted from storage,
            // and the code below re-adds each of them.
            ArrayList<QCL_Server> serverList =  mServerController.getServerList();
            for (int i = 0; i < serverList.size(); i++) {
                mServerController.deleteServer(serverList.get(i).getUniqueID());
            }

            // With no cloud devices, the old entries are reinserted unchanged.
            if (allCloudDeviceList.size() == 0) {
                mQclServerList = serverList;
            } else {
                if (serverList.size() == 0) {
                    for (int i = 0; i < allCloudDeviceList.size(); i++) {
                        if (allCloudDeviceList.get(i).getBelongType() == 0) {
                            mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 0));
                        } else if (allCloudDeviceList.get(i).getBelongType() == 1) {
                            mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 1));
                        }
                    }
                } else {
                    // Example: stored A (no QID) and B (another QID), devices D0, D1 and D2, with
                    // A scoring best on D1. The list becomes A updated from D1, B unchanged, then
                    // copies of D0 and D2.
                    Boolean[] isPickedCloudDeviceList = new Boolean[allCloudDeviceList.size()];
                    Arrays.fill(isPickedCloudDeviceList, false);
                    ArrayList<Integer> scoreList = new ArrayList<>();

                    for (int i = 0; i < serverList.size(); i++) {
                        // Only entries without a QID or with this QID take part in matching;
                        // entries of other accounts are kept as they are.
                        if (serverList.get(i).getQid().isEmpty() || serverList.get(i).getQid().equals(mQid)) {
                            scoreList.clear();
                            for (int j = 0; j < allCloudDeviceList.size(); j++) {
                                scoreList.add(mQidController.calculateSimilarScore(serverList.get(i), allCloudDeviceList.get(j)));
                            }
                            int matchIndex = mQidController.maxScoreIndex(scoreList);
                            if (matchIndex > -1) {
                                isPickedCloudDeviceList[matchIndex] = true;
                                if (allCloudDeviceList.get(matchIndex).getBelongType() == 0) {
                                    mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), 0));
                                } else if (allCloudDeviceList.get(matchIndex).getBelongType() == 1) {
                                    mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), 1));
                                }
                            } else {
                                // No device matched, so the entry is kept unchanged.
                                mQclServerList.add(serverList.get(i));
                            }
                        } else {
                            mQclServerList.add(serverList.get(i));
                        }
                    }

                    for (int i = 0; i < allCloudDeviceList.size(); i++) {
                        if (isPickedCloudDeviceList[i] == false) {
                            if (allCloudDeviceList.get(i).getBelongType() == 0) {
                                mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 0));
                            } else if (allCloudDeviceList.get(i).getBelongType() == 1) {
                                mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 1));
                            }
                        }
                    }
                }
            }

            // Inserted from last to first, so for the example above the newServer calls come in
            // the order D2, D0, B, A.
            for(int i=mQclServerList.size()-1;i>=0;i--){
                mServerController.newServer(mQclServerList.get(i));
            }
        }
    }

    /**
     * Builds a new server entry from a cloud device, tied to the current QID and tokens, and
     * returns null for a null device. Name and host are both set to the device name.
     */
    private QCL_Server copyCloudDeviceToServer(CloudDeviceInfo infoDevice, int deviceBelongType) {
        String LanIP = "";
        QCL_Server newServer = null;

        if (infoDevice != null) {
            newServer = new QCL_Server();
            newServer.setName(infoDevice.getDeviceName());
            newServer.setHost(infoDevice.getDeviceName());
            newServer.setModelName(infoDevice.getModelName());
            newServer.setDisplayModelName(infoDevice.getDisplayModelName());
            newServer.setMAC0(infoDevice.getMac0());

            // A cloud address reported by the device wins. Otherwise one is built from the device
            // name with a suffix chosen by site type; site types other than 2 and 3 leave it
            // unset.
            if (infoDevice.getMyQNAPcloudAddress() != null && !infoDevice.getMyQNAPcloudAddress().equals("")) {
                newServer.setMycloudnas(infoDevice.getMyQNAPcloudAddress());
            } else if (infoDevice.getDeviceName() != null && !infoDevice.getDeviceName().equals("")) {
                if (VlinkController1_1.mCloudServerSiteType == 2) {
                    newServer.setMycloudnas(infoDevice.getDeviceName() + ".alpha-myqnapcloud.com");
                } else if (VlinkController1_1.mCloudServerSiteType == 3) {
                    newServer.setMycloudnas(infoDevice.getDeviceName() + ".myqnapcloud.com");
                }
            }
            newServer.setQid(mQid);
            newServer.setDeviceId(infoDevice.getDeviceId());
            newServer.setCloudDeviceBelongType(deviceBelongType);
            newServer.setOauth_accessToken(mAccessToken);
            newServer.setOauth_refreshToken(mRefreshToken);

            newServer.setInternalHttpPort(infoDevice.getInternalPort());
            newServer.setInternalHttpsPort(infoDevice.getInternalSslPort());
            newServer.setExternalHttpPort(infoDevice.getExternalPort());
            newServer.setExternalHttpsPort(infoDevice.getExternalSslPort());

            // LAN addresses are joined with ';' and no trailing separator, so ["a", "b", "c"]
            // gives "a;b;c" and an empty list gives "".
            for (int i = 0; i < infoDevice.getLanIpV4List().size(); i++) {
                if (i == infoDevice.getLanIpV4List().size() - 1) {
                    LanIP = LanIP + infoDevice.getLanIpV4List().get(i);
                } else {
                    LanIP = LanIP + infoDevice.getLanIpV4List().get(i) + ";";
                }
            }
            newServer.setLocalIPstring(LanIP);
            // setExternalIP is called once per WAN address in list order; with a single address,
            // that address is what gets passed.
            for (int i = 0; i < infoDevice.getWanIpV4List().size(); i++) {
                newServer.setExternalIP(infoDevice.getWanIpV4List().get(i));
            }
        }
        return newServer;
    }

    /**
     * Overwrites the device-derived fields of an existing entry in place and returns the same
     * object, leaving its name, host and unique id as they were. Callers store it through
     * updateServer or the merged list. A null device returns null and leaves the entry untouched.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server newServer, CloudDeviceInfo infoDevice, int deviceBelongType) {
        String LanIP = "";

        if (infoDevice != null) {
            newServer.setModelName(infoDevice.getModelName());
            newServer.setDisplayModelName(infoDevice.getDisplayModelName());
            newServer.setMAC0(infoDevice.getMac0());

            if (infoDevice.getMyQNAPcloudAddress() != null && !infoDevice.getMyQNAPcloudAddress().equals("")) {
                newServer.setMycloudnas(infoDevice.getMyQNAPcloudAddress());
            } else if (infoDevice.getDeviceName() != null && !infoDevice.getDeviceName().equals("")) {
                if (VlinkController1_1.mCloudServerSiteType == 2) {
                    newServer.setMycloudnas(infoDevice.getDeviceName() + ".alpha-myqnapcloud.com");
                } else if (VlinkController1_1.mCloudServerSiteType == 3) {
                    newServer.setMycloudnas(infoDevice.getDeviceName() + ".myqnapcloud.com");
                }
            }
            newServer.setQid(mQid);
            newServer.setDeviceId(infoDevice.getDeviceId());
            newServer.setCloudDeviceBelongType(deviceBelongType);
            newServer.setOauth_accessToken(mAccessToken);
            newServer.setOauth_refreshToken(mRefreshToken);

            newServer.setInternalHttpPort(infoDevice.getInternalPort());
            newServer.setInternalHttpsPort(infoDevice.getInternalSslPort());
            newServer.setExternalHttpPort(infoDevice.getExternalPort());
            newServer.setExternalHttpsPort(infoDevice.getExternalSslPort());

            for (int i = 0; i < infoDevice.getLanIpV4List().size(); i++) {
                if (i == infoDevice.getLanIpV4List().size() - 1) {
                    LanIP = LanIP + infoDevice.getLanIpV4List().get(i);
                } else {
                    LanIP = LanIP + infoDevice.getLanIpV4List().get(i) + ";";
                }
            }
            newServer.setLocalIPstring(LanIP);
            for (int i = 0; i < infoDevice.getWanIpV4List().size(); i++) {
                newServer.setExternalIP(infoDevice.getWanIpV4List().get(i));
            }
        } else {
            newServer = null;
        }
        return newServer;
    }

}
