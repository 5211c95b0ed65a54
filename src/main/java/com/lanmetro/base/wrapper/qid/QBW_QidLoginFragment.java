/*
 * Handles the step after the sign-in web page has finished loading. A worker thread exchanges the
 * access token for the signed-in QID and stores the QID details. It then reconciles the account's
 * cloud device lists with the locally stored servers and reports the outcome in a dialog on the UI
 * thread. onCreate reads app settings from an asset and the optional login site argument, init
 * builds the controllers, and onWebViewFinished runs the reconciling path. When the hosting
 * QBW_QidLogin supplies a target server, only that server and the servers bound to the same QID
 * are matched; otherwise the whole server list is merged and written back. The fetch flags set by
 * the matching methods are shared state that the worker reads afterwards to pick a dialog.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.ui.activity.qid.QBU_QidLoginFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extends the base QID login screen. It supplies the app id, redirect URL, login site, e-mail hint
 * and info version, and it handles what happens once the sign-in page has loaded.
 */
public class QBW_QidLoginFragment extends QBU_QidLoginFragment {

    /**
     * Public bundle keys. Of these, only KEY_QID_LOGIN_URL_SITE is read in this class, from the
     * fragment arguments in onCreate.
     */
    public static final String KEY_QID = "Logged_In_QID";
    public static final String KEY_ADD_SERVER_IF_NOT_EXIST = "Add QidServer to ServerList if not exist";
    public static final String KEY_QID_LOGIN_URL_SITE = "QID_Login_Url_Site";

    /**
     * Stored in onCreate. Every dialog, UI-thread post and controller constructor uses it, so it
     * has to be set before init or the worker runs.
     */
    private Activity                    mActivity; // current ui context
    /**
     * Non-null only when the host is a QBW_QidLogin. It supplies the target server, the assigned
     * account and the before-finish callback. A null value sends the worker down the full-merge
     * path.
     */
    private QBW_QidLogin                qidLoginActivity = null;
    /**
     * Started by onWebViewFinished. The fetch and database calls run on it, and results come back
     * to the UI through mActivity.runOnUiThread.
     */
    private Thread                      mGetQidThread = null;

    /**
     * Created in both init and the worker, whichever runs first. init keeps an existing instance,
     * but it always recreates the other two controllers.
     */
    private VlinkController1_1          mVlinkController;
    private QBW_ServerController        mServerController;
    private QBW_QidController           mQidController;

    /**
     * Filled by loadDataFromAsset. Each field stays empty when its key line is missing from the
     * asset.
     */
    private String                      mAppPackageName = "";
    private String                      mAppName = "";
    private String                      mAppId = "";
    private String                      mAppKey = "";
    private String                      mRedUrl = "";

    /**
     * getQidInfoVerion returns this default of 3 unless the asset has a non-empty
     * fetch_qidinfo_version value.
     */
    private int mFetchQidInfoVerion = 3;

    /**
     * Output of mergeCloudDeviceListToServerList: the reconciled server list that is then written
     * back to the database.
     */
    private ArrayList<QCL_Server>       mQclServerList = null;
    /**
     * Set on the worker by compareTargetServerWithCloudDeviceList. It is read later inside a
     * UI-thread runnable to choose between result 10 with the success dialog and the mismatch
     * dialog.
     */
    private boolean                     mIsTargetServerMatch = false;
    /**
     * Each flag records the outcome of the last fetch of one cloud list, and both matching methods
     * write them. The worker tests only the "my" and "shared" flags afterwards; the organization
     * flag only affects the early exits inside those methods.
     */
    private boolean                     mIsFetchMyDeviceList = false;
    private boolean                     mIsFetchSharedDeviceList = false;
    boolean                     mIsFetchOrganizationDeviceList = false;
    /**
     * Holds the mismatch dialog built by showServerNotMatchDlg. It is replaced on every call.
     */
    private AlertDialog                 mServerNotMatchDlg = null;
    /**
     * Login site taken from the fragment arguments. It stays empty when there are no arguments or
     * the key is absent.
     */
    private String                      mQidLoginUrlSite = "";

    @Override
    public String getActionBarTitleString() {
        // Reads resources through mActivity, so it works only after onCreate has stored the
        // activity.
        return mActivity.getResources().getString(R.string.qbu_add_nas);
    }

    @Override
    protected String getAppId() {
        return mAppId;
    }

    @Override
    protected String getRedirectUrl() {
        return mRedUrl;
    }

    @Override
    protected String getQidLoginUrlSite() {
        return mQidLoginUrlSite;
    }

    @Override
    protected String getQidEmail() {
        // An empty account is passed when the host is not a QBW_QidLogin; the cloud utility builds
        // the e-mail hint from whichever account it receives.
        String assignedAccount = "";
        if ( qidLoginActivity != null ){
            assignedAccount = qidLoginActivity.getAssignedQidCallback();
        }
        return QCL_CloudUtil.getEmailInfo(getActivity(), assignedAccount);
    }

    @Override
    protected int getQidInfoVerion(){
        return mFetchQidInfoVerion;
    }

    @Override
    protected boolean init(ViewGroup root) {
        // The base class sets up the view first. Its result is returned unchanged after the
        // controllers are built.
        boolean result = super.init(root);
        if(mVlinkController == null){
            mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
        }
        // A fresh empty list on each init. mergeCloudDeviceListToServerList also clears it before
        // use, so entries never carry over between merges.
        mQclServerList = new ArrayList<QCL_Server>();
        mServerController = new QBW_ServerController(mActivity);
        mQidController = new QBW_QidController(mActivity);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before loadDataFromAsset, which needs the application context taken from it.
        mActivity = getActivity();
        if ( mActivity instanceof  QBW_QidLogin ){
            qidLoginActivity = (QBW_QidLogin)mActivity;
        }

        // Runs synchronously during creation, so from here on the getters for app id, redirect URL
        // and info version return the asset values.
        loadDataFromAsset(mActivity.getApplicationContext());

        if ( getArguments() != null ){
            // A missing key yields the empty default.
            mQidLoginUrlSite = getArguments().getString( KEY_QID_LOGIN_URL_SITE, "" );
        }
    }

    /**
     * Starts a worker that turns mAccessToken into a QID and then reconciles the device lists.
     * Every UI update is posted through runOnUiThread so the fetch and database calls stay off the
     * UI thread. Each branch ends by sending message 2 to mProgressHandler when that handler
     * exists.
     */
    @Override
    protected void onWebViewFinished() {
        // For Qid getting

        mGetQidThread = new Thread() {
            public void run() {
                // onWebViewFinished can run before init has created the controllers, so they are
                // created here if missing.
                if(mVlinkController == null){
                    mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
                }
                if(mQidController == null){
                    mQidController = new QBW_QidController(mActivity);
                }
                if(mServerController == null){
                    mServerController = new QBW_ServerController(mActivity);
                }
                // Called with an empty first argument and the access token from the base class. A
                // false result leads to the failure dialog in the last else branch.
                if (mVlinkController.fetchQidMeInfo("", mAccessToken)) {
                    // mQid is the base-class field that every later step reads, including the
                    // matching methods and the dialogs.
                    mQid = mVlinkController.getQid();
                    DebugLog.log("[QidLogin]---mGetQidThread: "+mQid);

                    // A successful fetch can still yield no QID; this case is handled the same way
                    // as a failed fetch.
                    if (mQid == null || mQid.equals("")) {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure dialog is shown only inside the handler null
                                    // check, together with message 2.
                                    if ( mProgressHandler != null ){
                                        mProgressHandler.sendEmptyMessage( 2 );
                                        QBW_QidHelper.showGetCloudServerFailedDlg(mActivity);
                                    }
                                }
                            });
                        }
                    }
                    else if (qidLoginActivity != null && qidLoginActivity.getTargetServerCallback() != null) {
                        // Wrtie Device info into DB
                        mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken, mVlinkController.getQIDDisplayName(),
                                mVlinkController.getQIDPhoneList(), mVlinkController.getQIDEmailList(), mVlinkController.getQIDUserId(), mVlinkController.getQIDSite());
                        // Target-server path: the QID details are stored first, then the target is
                        // matched. A false result covers a failed fetch, an empty device list, or
                        // no best-scoring device.
                        mIsTargetServerMatch = compareTargetServerWithCloudDeviceList();

                        if (!mIsTargetServerMatch) {

                            // On a mismatch, the QID that was just stored is signed out again with
                            // true as the second argument; the full-merge path passes false
                            // instead.
                            QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", mQid, "");
                            mVlinkController.signOutQid(cloudInfo, true);
                        }

                        // The sign-in result is shown only if the "my" or "shared" device list was
                        // fetched; otherwise the list failure is shown.
                        if (mIsFetchMyDeviceList || mIsFetchSharedDeviceList) {
                            // Runs on the worker before the UI-thread post, so the host's callback
                            // runs before any activity result is set.
                            if ( qidLoginActivity != null ){
                               qidLoginActivity.beforeActivityFinishedCallBack();

                            }

                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ( mProgressHandler != null ){
                                            mProgressHandler.sendEmptyMessage( 2 );
                                        }
                                        // The host and target are checked again here on the UI
                                        // thread. If either is missing, the outcome is RESULT_OK
                                        // and the success dialog.
                                        if ( qidLoginActivity == null || qidLoginActivity.getTargetServerCallback() == null) {
                                            mActivity.setResult(Activity.RESULT_OK);
                                            showQidSigninSuccessDlg();
                                            return;
                                        }

                                        if (mIsTargetServerMatch) {
                                            // Result code 10 is used only for the matched-target
                                            // outcome. The other success paths use RESULT_OK.
                                            mActivity.setResult(10);
                                            showQidSigninSuccessDlg();
                                        } else {
                                            // The result is left unset here. The dialog's own
                                            // buttons either reload the web view or finish the
                                            // activity with result 11.
                                            showServerNotMatchDlg();
                                        }
                                    }
                                });
                            }
                        } else if (mActivity != null) {
                            // Neither the "my" nor the "shared" list was fetched, so the list
                            // failure dialog is shown instead of a sign-in result.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ( mProgressHandler != null ){
                                        mProgressHandler.sendEmptyMessage( 2 );
                                    }
                                    QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                }
                            });
                        }
                    } else {

                        // Full-merge path: if this QID is already recorded in the database, it is
                        // signed out with false as the second argument. Its stored info is then
                        // deleted, so the write below replaces the old record.
                        if ( isQidExistedInDb() ){
                            QCL_CloudInfo qidInfo = new QCL_CloudInfo("", mQid, "");
                            mVlinkController.signOutQid(qidInfo, false);
                        }
                        QCL_CloudUtil.deleteQidInfoFromDB(getActivity(), mQid);

                        mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken, mVlinkController.getQIDDisplayName(),
                                mVlinkController.getQIDPhoneList(), mVlinkController.getQIDEmailList(), mVlinkController.getQIDUserId(), mVlinkController.getQIDSite());

                        // Must run after the QID info is written and before the flags below are
                        // read, because it sets mIsFetchMyDeviceList and mIsFetchSharedDeviceList.
                        mergeCloudDeviceListToServerList();

                        // Here both lists must have been fetched, which is stricter than the
                        // either-one test on the target-server path. The organization list is not
                        // consulted.
                        if (mIsFetchMyDeviceList && mIsFetchSharedDeviceList) {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if ( mProgressHandler != null ){
                                            mProgressHandler.sendEmptyMessage( 2 );
                                        }
                                        mActivity.setResult(Activity.RESULT_OK);
                                        showQidSigninSuccessDlg();
                                        return;
                                    }
                                });
                            }
                        } else {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ( mProgressHandler != null ){
                                            mProgressHandler.sendEmptyMessage( 2 );
                                        }
                                        QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // fetchQidMeInfo returned false.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ( mProgressHandler != null ){
                                    mProgressHandler.sendEmptyMessage( 2 );
                                    QBW_QidHelper.showGetCloudServerFailedDlg(mActivity);
                                }
                            }
                        });
                    }
                }
            }
        };
        mGetQidThread.start();
    }

    /**
     * Parses Vlink_Info_1_1.txt as key=value lines. The value is everything after the first '=',
     * and keys are matched with contains, so a key name anywhere in the line counts. For example,
     * 'redir_url=a=b' sets mRedUrl to 'a=b'. A line without '=' yields the whole line as its
     * value, because indexOf returns -1 and -1 + 1 is 0.
     */
    private void loadDataFromAsset(Context context) {
        BufferedReader reader = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("Vlink_Info_1_1.txt");
            if (is != null) {
                // Read line by line the text information
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    String text = line.substring(line.indexOf("=") + 1);
                    // This chain is an else-if, so one line sets at most one of package name, app
                    // name and redirect URL. The id and key tests below are evaluated separately
                    // for the same line.
                    if (line.contains("package_name")) {
                        mAppPackageName = text;
                    } else if (line.contains("app_name")) {
                        mAppName = text;
                    } else if (line.contains("redir_url")) {
                        mRedUrl = text;
                    }
                    // useAlphaSite decides which key pair fills mAppId and mAppKey, and lines of
                    // the other pair are ignored. 'app_alpha_id' does not contain the substring
                    // 'app_id', so alpha lines never match the plain tests.
                    if (VlinkController1_1.useAlphaSite()) {
                        if (line.contains("app_alpha_id")) {
                            mAppId = text;
                        } else if (line.contains("app_alpha_key")) {
                            mAppKey = text;
                        }
                    } else {
                        if (line.contains("app_id")) {
                            mAppId = text;
                        } else if (line.contains("app_key")) {
                            mAppKey = text;
                        }
                    }

                    // Integer.parseInt runs only for a non-empty value; otherwise the default of 3
                    // stays.
                    if(line.contains("fetch_qidinfo_version")){
                        if(text != null && !text.isEmpty()){
                            mFetchQidInfoVerion = Integer.parseInt(text);
                        }
                    }

                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged. Any fields not read before the failure
            // keep their defaults.
            DebugLog.log(e);
        } finally {
            // The stream and the reader are closed in separate try blocks, so a failure closing
            // one does not skip the other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the three cloud lists for mQid into one buffer, then merges them with the stored
     * server list into mQclServerList and writes every merged entry back. It blocks on fetches and
     * database calls; both onWebViewFinished and showQidExistDlg call it from a non-UI thread.
     */
    private void mergeCloudDeviceListToServerList() {
        DebugLog.log("[QidLogin]---QBW_QidLogin mergeCloudDeviceListToServerList()");
        ArrayList<CloudDeviceInfo> bufferCloudDeviceList = new ArrayList<CloudDeviceInfo>();
        // mQclServerList is emptied first so that nothing from an earlier merge is carried over.
        if (mQclServerList == null) {
            mQclServerList = new ArrayList<QCL_Server>();
        } else {
            mQclServerList.clear();
        }

        // Get Cloud Device list by VLink
        QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", mQid, "");
        // The same info object is used for all three fetches. A failed fetch clears its flag and
        // adds nothing, while the other lists still contribute. The buffer order is my devices,
        // then shared, then organization, and every later index refers to this order.
        if (mVlinkController.fetchMyDeviceList(cloudInfo)) {
            mIsFetchMyDeviceList = true;
            // Add my cloud device into server list by VLink
            for (int i = 0; i < mVlinkController.getMyDeviceList().size(); i++) {
                CloudDeviceInfo deviceInfo = (CloudDeviceInfo) mVlinkController.getMyDeviceList().get(i);
                bufferCloudDeviceList.add(deviceInfo);
            }
        } else {
            mIsFetchMyDeviceList = false;
        }

        if (mVlinkController.fetchSharedDeviceList(cloudInfo)) {
            mIsFetchSharedDeviceList = true;
            // Add shared cloud device into server list by VLink
            for (int i = 0; i < mVlinkController.getSharedToMeDeviceList().size(); i++) {
                CloudDeviceInfo deviceInfo = (CloudDeviceInfo) mVlinkController.getSharedToMeDeviceList().get(i);
                bufferCloudDeviceList.add(deviceInfo);
            }
        } else {
            mIsFetchSharedDeviceList = false;
        }

        if (mVlinkController.fetchOrganizationDeviceList(cloudInfo)) {
            mIsFetchOrganizationDeviceList = true;
            // Add organization cloud device into server list by VLink
            for (int i = 0; i < mVlinkController.getOrganizationDeviceList().size(); i++) {
                CloudDeviceInfo deviceInfo = (CloudDeviceInfo) mVlinkController.getOrganizationDeviceList().get(i);
                bufferCloudDeviceList.add(deviceInfo);
            }
        } else {
            mIsFetchOrganizationDeviceList = false;
        }

        // Merge Two Server List --> mQclServerList
        if (!mIsFetchMyDeviceList && !mIsFetchSharedDeviceList && !mIsFetchOrganizationDeviceList) {
            // All three fetches failed: the method returns before the stored cloud device list is
            // deleted, so the database keeps the previous copy and mQclServerList stays empty.
            return;
        }

        // Merge Cloud Server List to Local Sever List and update DB
        mQidController.deleteCloudDeviceListFromDB(mQid);
        // The stored cloud device list for mQid is replaced by the new buffer before merging, so
        // the database reflects the latest fetch even when the buffer is empty.
        mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, bufferCloudDeviceList);
        // The stored servers come from the controller. Which of the three branches below runs
        // depends on which list is empty.
        ArrayList<QCL_Server> serverList = mServerController.getServerList();
        // First Condition: There is no cloud server in CloudDeviceList
        if (bufferCloudDeviceList.size() == 0) {
            // No cloud devices: the stored list object itself becomes mQclServerList, unchanged.
            mQclServerList = serverList;
        } // Second Condition: There is no server in Server List
        else if (serverList.size() == 0) {
            // No stored servers: each cloud device becomes a new server through
            // copyCloudDeviceToServer. A device whose belong type is not 0, 1 or 4 is not added.
            for (int i = 0; i < bufferCloudDeviceList.size(); i++) {
                if (bufferCloudDeviceList.get(i).getBelongType() == 0) {
                    mQclServerList.add(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 0));
                } else if (bufferCloudDeviceList.get(i).getBelongType() == 1) {
                    mQclServerList.add(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 1));
                } else if (bufferCloudDeviceList.get(i).getBelongType() == 4) {
                    mQclServerList.add(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 4));
                }

            }
        } else { // Third Condition
            // Both lists are non-empty. isCompared records which cloud devices a stored server has
            // claimed, so the unclaimed remainder can be added as new servers afterwards.
            Boolean[] isCompared = new Boolean[bufferCloudDeviceList.size()];
            Arrays.fill(isCompared, Boolean.FALSE);
            ArrayList<Integer> scoreList = new ArrayList<Integer>();
            for (int i = 0; i < serverList.size(); i++) {
                // A stored server bound to a different QID (non-empty and judged different by
                // compareTwoQidInfo) is kept as is. Servers with no QID or the same QID are scored
                // against every cloud device.
                if (!serverList.get(i).getQid().isEmpty() && QCL_CloudUtil.compareTwoQidInfo(getActivity(), serverList.get(i).getQid(), mQid) == false) {
                    mQclServerList.add(serverList.get(i));
                } else {
                    scoreList.clear();
                    for (int j = 0; j < bufferCloudDeviceList.size(); j++) {
                        // scoreList holds one score per cloud device in buffer order, so the index
                        // returned by maxScoreIndex also indexes bufferCloudDeviceList and
                        // isCompared.
                        int score = mQidController.calculateSimilarScore(serverList.get(i), bufferCloudDeviceList.get(j));
                        scoreList.add(score);
                    }
                    int scoreIndex = mQidController.maxScoreIndex(scoreList);
                    // With a best match, the stored server is updated in place with the cloud
                    // device's details and then added. Several stored servers can claim the same
                    // cloud device, because isCompared is only a flag. If the best device's belong
                    // type is not 0, 1 or 4, this server is not added to mQclServerList.
                    if (scoreIndex > -1) {
                        isCompared[scoreIndex] = true;
                        if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 0) {
                            mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i),
                                    bufferCloudDeviceList.get(scoreIndex), 0));
                        } else if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 1) {
                            mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i),
                                    bufferCloudDeviceList.get(scoreIndex), 1));
                        } else if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 4) {
                            mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i),
                                    bufferCloudDeviceList.get(scoreIndex), 4));
                        }
                    } else {
                        // No match (-1): any QID binding is cleared with resetQIDInfo, and the
                        // server is kept as a plain local entry.
                        if ( serverList.get( i ).getQid() != null && !serverList.get( i ).getQid().isEmpty() ){
                            serverList.get( i ).resetQIDInfo();
                        }
                        mQclServerList.add(serverList.get(i));
                    }
                }
            }
            // Cloud devices that no stored server claimed are appended as new servers, with the
            // same 0, 1 or 4 belong-type rule.
            for (int i = 0; i < bufferCloudDeviceList.size(); i++) {
                if (isCompared[i] == false) {
                    if (bufferCloudDeviceList.get(i).getBelongType() == 0) {
                        mQclServerList.add(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 0));
                    } else if (bufferCloudDeviceList.get(i).getBelongType() == 1) {
                        mQclServerList.add(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 1));
                    } else if (bufferCloudDeviceList.get(i).getBelongType() == 4) {
                        mQclServerList.add(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 4));
                    }
                }
            }
        }

        //Update to DB.
        QCL_ServerListDatabaseManager qctDb = new QCL_ServerListDatabaseManager(mContext);
        // Walks the merged list from last to first. Entries whose unique ID already exists are
        // updated without changing their order; the rest are inserted as new servers.
        for (int i = mQclServerList.size() - 1; i >= 0; i--) {
            String uniqueId = mQclServerList.get(i).getUniqueID();
            if (mServerController.getServerByUniqueID(uniqueId) != null) {
                mServerController.updateServerNoChangeOrderToDB(uniqueId, mQclServerList.get(i));
            } else {
                mServerController.newServer(mQclServerList.get(i));
            }
            // Cloud access permission is set only for entries with both a non-empty unique ID and
            // a non-empty QID, so plain local servers kept by the merge are not given it.
            if (!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(mQclServerList.get(i).getQid())) {
                qctDb.setCloudAccessPermission(uniqueId, true);
            }
        }

    }

    private boolean isQidExistedInDb(){
        ArrayList<String> qidListDb = mQidController.getQidListFromDB();
        ArrayList<String> userIDListDb = mQidController.getUserIdListFromDB();
        ArrayList<String> emailListDb = mQidController.getEmailListFromDB();

        if ( qidListDb.size() == 0 && userIDListDb.size() == 0 && emailListDb.size() == 0 ){
            return false;
        }

        for (int i = 0;i < userIDListDb.size(); i++) {
            if (mQid.equals(userIDListDb.get(i))) {
                return true;
            }
        }

        for (int i = 0;i < qidListDb.size(); i++) {
            if (mQid.equals(qidListDb.get(i))) {
                return true;
            }
        }

        for (int i = 0;i < emailListDb.size(); i++) {
            // Stored entries start with the e-mail, followed by comma-separated data
            String[] splitStr = emailListDb.get(i).split(",");
            String email = splitStr[0];
            if (mQid.equals(email)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Target-server form of the merge. It fetches the same three lists and points the host's
     * target server at its best-scoring cloud device. It then re-matches the other stored servers
     * bound to the same QID, adds unclaimed devices as new servers and stores the fetched list.
     * Returns true once a best index is found for the target. Returns false when the host is
     * missing, all fetches fail, the lists are empty, or maxScoreIndex gives -1.
     */
    private boolean compareTargetServerWithCloudDeviceList() {
        // The only caller reaches this method with a non-null host. Even so, the method returns
        // false here rather than dereference a null one.
        if ( qidLoginActivity == null ){
            DebugLog.log("qidLoginActivity should not be null when compareTargetServerWithCloudDeviceList");
            return false;
        }

        DebugLog.log("[QidLogin]---QBW_QidLogin compareTargetServerWithCloudDeviceList()");

        ArrayList<CloudDeviceInfo> bufferCloudDeviceList = new ArrayList<CloudDeviceInfo>();

        // Read once here. updateSimilarCloudDeviceToServer updates this same object in place
        // before it is saved.
        QCL_Server targetServer = qidLoginActivity.getTargetServerCallback();

        // Get Cloud Device list by VLink
        QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", mQid, "");
        // The same three fetches as the merge. They refresh the shared flags that the worker reads
        // after this method returns.
        if (mVlinkController.fetchMyDeviceList(cloudInfo)) {
            mIsFetchMyDeviceList = true;
            // Add my cloud device into server list by VLink
            for (int i = 0; i < mVlinkController.getMyDeviceList().size(); i++) {
                CloudDeviceInfo deviceInfo = (CloudDeviceInfo) mVlinkController.getMyDeviceList().get(i);
                bufferCloudDeviceList.add(deviceInfo);
            }
        } else {
            mIsFetchMyDeviceList = false;

        }

        if (mVlinkController.fetchSharedDeviceList(cloudInfo)) {
            mIsFetchSharedDeviceList = true;
            // Add shared cloud device into server list by VLink
            for (int i = 0; i < mVlinkController.getSharedToMeDeviceList().size(); i++) {
                CloudDeviceInfo deviceInfo = (CloudDeviceInfo) mVlinkController.getSharedToMeDeviceList().get(i);
                bufferCloudDeviceList.add(deviceInfo);
            }
        } else {
            mIsFetchSharedDeviceList = false;

        }

        if (mVlinkController.fetchOrganizationDeviceList(cloudInfo)) {
            mIsFetchOrganizationDeviceList = true;
            // Add organization cloud device into server list by VLink
            for (int i = 0; i < mVlinkController.getOrganizationDeviceList().size(); i++) {
                CloudDeviceInfo deviceInfo = (CloudDeviceInfo) mVlinkController.getOrganizationDeviceList().get(i);
                bufferCloudDeviceList.add(deviceInfo);
            }
        } else {
            mIsFetchOrganizationDeviceList = false;

        }

        // All fetches failed, so the stored device list and servers are left unchanged.
        if (!mIsFetchMyDeviceList && !mIsFetchSharedDeviceList && !mIsFetchOrganizationDeviceList) {
            return false;
        }

        // With no cloud devices there is nothing to match, and this is reported as a mismatch.
        if (bufferCloudDeviceList.size() == 0) {
            return false;
        } else {
            Boolean[] isCompared = new Boolean[bufferCloudDeviceList.size()];
            Arrays.fill(isCompared, Boolean.FALSE);
            ArrayList<Integer> scoreList = new ArrayList<Integer>();

            // Scores the target against each cloud device in buffer order, so score indices line
            // up with the buffer.
            for (int i = 0; i < bufferCloudDeviceList.size(); i++) {
                int score = mQidController.calculateSimilarScore(targetServer,
                        bufferCloudDeviceList.get(i));
                scoreList.add(score);
            }

            QCL_Server serverTmp = null;
            // The claimed device is flagged so that the loop at the end does not add it again as a
            // new server.
            int scoreIndex = mQidController.maxScoreIndex(scoreList);
            if (scoreIndex > -1) {
                isCompared[scoreIndex] = true;
                if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 0) {
                    serverTmp = updateSimilarCloudDeviceToServer(
                            targetServer,
                            bufferCloudDeviceList.get(scoreIndex),
                            0);
                }
                else if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 1) {
                    serverTmp = updateSimilarCloudDeviceToServer(
                            targetServer,
                            bufferCloudDeviceList.get(scoreIndex),
                            1);
                }
                else if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 4) {
                    serverTmp = updateSimilarCloudDeviceToServer(
                            targetServer,
                            bufferCloudDeviceList.get(scoreIndex),
                            4);
                }

                // serverTmp stays null when the best device's belong type is not 0, 1 or 4, and
                // then nothing is saved for the target.
                if (serverTmp != null) {
                    mServerController.updateServer(serverTmp.getUniqueID(), serverTmp);
                }
                // Reloaded after the target's update. The unique-ID test below keeps the target
                // out of the re-matching.
                ArrayList<QCL_Server> serverList = mServerController.getServerList();
                for (int i = 0; i < serverList.size(); i++) {
                    // Only servers whose QID matches mQid according to compareTwoQidInfo are
                    // scored again, each against every cloud device. Servers bound to another QID,
                    // or to none, are not touched here.
                    if (QCL_CloudUtil.compareTwoQidInfo(getActivity(), serverList.get(i).getQid(), mQid) && serverList.get(i).getUniqueID().equals(targetServer.getUniqueID()) == false) {
                        scoreList.clear();
                        for (int j = 0; j < bufferCloudDeviceList.size(); j++) {
                            int score = mQidController.calculateSimilarScore(serverList.get(i),
                                    bufferCloudDeviceList.get(j));
                            scoreList.add(score);
                        }
                        scoreIndex = mQidController.maxScoreIndex(scoreList);

                        if (scoreIndex > -1) {
                            isCompared[scoreIndex] = true;
                            if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 0) {
                                serverTmp = updateSimilarCloudDeviceToServer(
                                        serverList.get(i),
                                        bufferCloudDeviceList.get(scoreIndex),
                                        0);
                            } else if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 1) {
                                serverTmp = updateSimilarCloudDeviceToServer(
                                        serverList.get(i),
                                        bufferCloudDeviceList.get(scoreIndex),
                                        1);
                            } else if (bufferCloudDeviceList.get(scoreIndex).getBelongType() == 4) {
                                serverTmp = updateSimilarCloudDeviceToServer(
                                        serverList.get(i),
                                        bufferCloudDeviceList.get(scoreIndex),
                                        4);
                            }
                        }

                        if (serverTmp != null) {
                            mServerController.updateServer(serverTmp.getUniqueID(), serverTmp);
                        }
                    }
                }

                // Devices that neither the target nor a re-matched server claimed become new
                // servers, under the same belong-type rule.
                for (int i = 0; i < bufferCloudDeviceList.size(); i++) {
                    if (isCompared[i] == false) {
                        if (bufferCloudDeviceList.get(i).getBelongType() == 0) {
                            mServerController.newServer(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 0));
                        } else if (bufferCloudDeviceList.get(i).getBelongType() == 1) {
                            mServerController.newServer(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 1));
                        } else if (bufferCloudDeviceList.get(i).getBelongType() == 4) {
                            mServerController.newServer(copyCloudDeviceToServer(bufferCloudDeviceList.get(i), 4));
                        }

                    }
                }

                // Add all Cloud Device List into DB, then we can compare by Cloud Device List
                mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, bufferCloudDeviceList);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Non-cancelable dialog naming the signed-in account. OK dismisses it and reloads the web
     * view; Cancel sets result 11 and finishes the activity.
     */
    private void showServerNotMatchDlg() {
        DebugLog.log("[QidLogin]---QBW_QidLogin showServerNotMatchDlg()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.qid_server_not_match_qid);
        builder.setMessage(String.format(mActivity.getResources().getString(R.string.qid_server_not_match_qid_message), QCL_CloudUtil.getNickInfo(mActivity, mQid)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                reloadWebView();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mActivity.setResult(11);
                mActivity.finish();
            }
        });
        mServerNotMatchDlg = builder.create();
        // Showing is skipped when the activity is finishing. A BadTokenException is logged rather
        // than thrown, because the call arrives from a posted runnable after worker-thread work.
        try {
            if (!mActivity.isFinishing()) {
                mServerNotMatchDlg.show();
            }
        }catch (WindowManager.BadTokenException tokenException){
            DebugLog.log(tokenException.toString());
        }
    }

    /**
     * Non-cancelable success dialog whose OK button only finishes the activity. Callers therefore
     * set the activity result before calling this method.
     */
    private void showQidSigninSuccessDlg() {
        DebugLog.log("[QidLogin]---QBW_QidLogin showQidSigninSuccessDlg()");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setTitle(mActivity.getResources().getString(R.string.qid_signin_success));
        builder.setMessage(String.format(mActivity.getResources().getString(R.string.qid_signin_success_message), QCL_CloudUtil.getNickInfo(getActivity(), mQid)));
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mActivity.finish();
            }
        });
        AlertDialog dialog = builder.create();
        try {
            if ( !mActivity.isFinishing() ){
                dialog.show();
            }
        }catch (WindowManager.BadTokenException tokenException){
            DebugLog.log(tokenException.toString());
        }
    }

    /**
     * Asks the question in the qid_duplicate_qid strings. Yes sends message 1 and runs the full
     * merge on a new thread, then finishes with RESULT_OK when both the "my" and "shared" lists
     * were fetched, or shows the list failure dialog. No reloads the web view.
     */
    private void showQidExistDlg() {
        DebugLog.log("[QidLogin]---QBW_QidLogin showExistQidDlg()");
        AlertDialog ad = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.qid_duplicate_qid_title)
                .setMessage(R.string.qid_duplicate_qid_message)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                if ( mProgressHandler != null ){
                                    mProgressHandler.sendEmptyMessage( 1 );
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same merge and same both-lists rule as the full-merge
                                        // path. Unlike that path, success finishes the activity
                                        // directly without a success dialog.
                                        mergeCloudDeviceListToServerList();
                                        if (mIsFetchMyDeviceList && mIsFetchSharedDeviceList) {
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if ( mProgressHandler != null ){
                                                        mProgressHandler.sendEmptyMessage( 2 );
                                                    }
                                                    mActivity.setResult(Activity.RESULT_OK);
                                                    mActivity.finish();
                                                }
                                            });
                                        } else {
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if ( mProgressHandler != null ){
                                                        mProgressHandler.sendEmptyMessage( 2 );
                                                    }
                                                    QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                reloadWebView();
                            }
                        }).create();
        // Only touches outside the dialog are disabled. Unlike the other two dialogs, the back key
        // can still cancel it, because the builder's default stays cancelable.
        ad.setCanceledOnTouchOutside(false);
        try {
            if ( !mActivity.isFinishing() ){
                ad.show();
            }
        }catch (WindowManager.BadTokenException tokenException){
            DebugLog.log(tokenException.toString());
        }
    }

    /**
     * Builds a new server from a cloud device under the current mQid, and returns null for a null
     * device. The name falls back to the device name when the host name is empty; the host is
     * always set to the device name.
     */
    private QCL_Server copyCloudDeviceToServer(CloudDeviceInfo cloudDevice, int belongType) {
        QCL_Server qclServer = null;

        if (cloudDevice != null) {
            int i = 0;
            qclServer = new QCL_Server();
            qclServer.setName(!TextUtils.isEmpty(cloudDevice.getHostName()) ? cloudDevice.getHostName() : cloudDevice.getDeviceName());
            qclServer.setHost(cloudDevice.getDeviceName());
            qclServer.setModelName(cloudDevice.getModelName());
            qclServer.setDisplayModelName(cloudDevice.getDisplayModelName());
            qclServer.setMAC0(cloudDevice.getMac0());
            qclServer.setDeviceName(cloudDevice.getDeviceName());
            qclServer.addDdns(cloudDevice.getMyQNAPcloudAddress());
            qclServer.setQid(mQid);
            qclServer.setDeviceId(cloudDevice.getDeviceId());

            qclServer.setCloudDeviceBelongType(belongType);

            qclServer.setInternalHttpPort(cloudDevice.getInternalPort());
            qclServer.setInternalHttpsPort(cloudDevice.getInternalSslPort());
            qclServer.setExternalHttpPort(cloudDevice.getExternalPort());
            qclServer.setExternalHttpsPort(cloudDevice.getExternalSslPort());

            String ip = "";

            for (i = 0; i < cloudDevice.getLanIpV4List().size(); i++) {
                if (i == cloudDevice.getLanIpV4List().size() - 1) {
                    ip += (String) cloudDevice.getLanIpV4List().get(i);
                } else {
                    ip += (String) cloudDevice.getLanIpV4List().get(i) + ";";
                }
            }

            if (cloudDevice.getLanIpV6List().size() > 0) {
                if ( !ip.isEmpty() ){
                    ip = ip + ";";
                }
                for (int ipv6Index = 0; ipv6Index < cloudDevice.getLanIpV6List().size(); ipv6Index++) {
                    if (ipv6Index == cloudDevice.getLanIpV6List().size() - 1) {
                        ip += (String) cloudDevice.getLanIpV6List().get(ipv6Index);
                    } else {
                        ip += (String) cloudDevice.getLanIpV6List().get(ipv6Index) + ";";
                    }
                }
            }

            qclServer.setLocalIPstring(ip);
            // setExternalIP is called once for each WAN IPv4 entry, in list order. With an empty
            // list it is never called.
            for (i = 0; i < cloudDevice.getWanIpV4List().size(); i++) {
                qclServer.setExternalIP((String) cloudDevice.getWanIpV4List().get(i));
            }

            // Replace CloudDevice Firmware information to Server
            qclServer.setFWversoin(cloudDevice.getFirmwareVersion());
            qclServer.setFirmwareNumber(cloudDevice.getFirmwareNumber());
        }
        return qclServer;
    }

    /**
     * Overwrites an existing server in place with the cloud device's identity, ports, addresses
     * and the current mQid, and returns that same object. A null device returns null and changes
     * nothing. Unlike copyCloudDeviceToServer, it leaves the name, host and firmware fields as
     * they were.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server qclServer, CloudDeviceInfo cloudDevice, int belongType) {
        if (cloudDevice != null) {
            int i = 0;
            qclServer.setModelName(cloudDevice.getModelName());
            qclServer.setDisplayModelName(cloudDevice.getDisplayModelName());
            qclServer.setMAC0(cloudDevice.getMac0());
            qclServer.setDeviceName(cloudDevice.getDeviceName());
            qclServer.addDdns(cloudDevice.getMyQNAPcloudAddress());
            qclServer.setQid(mQid);
            qclServer.setDeviceId(cloudDevice.getDeviceId());

            qclServer.setCloudDeviceBelongType(belongType);

            qclServer.setInternalHttpPort(cloudDevice.getInternalPort());
            qclServer.setInternalHttpsPort(cloudDevice.getInternalSslPort());
            qclServer.setExternalHttpPort(cloudDevice.getExternalPort());
            qclServer.setExternalHttpsPort(cloudDevice.getExternalSslPort());

            String ip = "";
            // Joins the LAN addresses the same way as copyCloudDeviceToServer and passes the
            // result to setLocalIPstring.
            for (i = 0; i < cloudDevice.getLanIpV4List().size(); i++) {
                if (i == cloudDevice.getLanIpV4List().size() - 1) {
                    ip += (String) cloudDevice.getLanIpV4List().get(i);
                } else {
                    ip += (String) cloudDevice.getLanIpV4List().get(i) + ";";
                }
            }

            if (cloudDevice.getLanIpV6List().size() > 0) {
                if ( !ip.isEmpty() ){
                    ip = ip + ";";
                }
                for (int ipv6Index = 0; ipv6Index < cloudDevice.getLanIpV6List().size(); ipv6Index++) {
                    if (ipv6Index == cloudDevice.getLanIpV6List().size() - 1) {
                        ip += (String) cloudDevice.getLanIpV6List().get(ipv6Index);
                    } else {
                        ip += (String) cloudDevice.getLanIpV6List().get(ipv6Index) + ";";
                    }
                }
            }


            qclServer.setLocalIPstring(ip);
            for (i = 0; i < cloudDevice.getWanIpV4List().size(); i++) {
                qclServer.setExternalIP((String) cloudDevice.getWanIpV4List().get(i));
            }
            return qclServer;
        }
        return null;
    }

    /**
     * Fixed site type 3, returned to the base class.
     */
    @Override
    protected int getCloudServerSiteType() {
        return 3;
    }
}
