/*
 * Signs into the help desk with a QID through the base sign-in web page. The app id and redirect
 * URL come from the vlink info asset read in onCreate, and the sign-in site comes from the opening
 * intent's extras. When the web view finishes, a worker thread looks up the account's info with
 * the access token. Then the UI thread dismisses the waiting dialog and either reloads the sign-in
 * page or hands the user id and both tokens to QCP_GetQidInfoTask, and closes the activity.
 */
package com.zendavel.helpdesk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.helpdesk.base.QHL_HelpdeskBaseActivity;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.qid.QBU_QidLoginFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.lanmetro.common.library.util.QCL_VlinkInfoHelper;
import com.lanmetro.customerportallibrary.qid.QCP_GetQidInfoTask;
import com.lanmetro.debugtools.DebugLog;

/**
 * The help desk's QID sign-in page (in QHL_QidLogin): after the sign-in site hands back the tokens,
 * the account's user id is looked up and QCP_GetQidInfoTask keeps the account for the customer
 * portal and opens the help desk with the extras this page was opened with.
 */
public class QHL_QidLoginFragment extends QBU_QidLoginFragment {
    /**
     * Starts as an empty instance, so the app id and redirect getters still have an object to read
     * when loading the asset fails.
     */
    private QCL_VlinkInfo mVlinkInfo = new QCL_VlinkInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mVlinkInfo = QCL_VlinkInfoHelper.loadDataFromAsset(requireActivity().getApplicationContext());
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected String getAppId() {
        return mVlinkInfo.mAppId;
    }

    @Override
    protected String getRedirectUrl() {
        return mVlinkInfo.mRedUrl;
    }

    @Override
    protected String getQidEmail() {
        return "";
    }

    @Override
    protected String getQidLoginUrlSite() {
        Activity activity = getActivity();
        String site = activity != null ? activity.getIntent().getStringExtra("key_QidSigninUrlSite") : null;
        // Either a missing extra or a detached fragment gives an empty site.
        return site == null ? "" : site;
    }

    @Override
    protected int getCloudServerSiteType() {
        return BuildConfig.CLOUD_SERVER_SITE;
    }

    @Override
    protected void onWebViewFinished() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The lookup runs on a worker thread. Only the posted UI-thread block touches the dialog,
        // the web view and the activity.
        new Thread(() -> {
            VlinkController1_1 controller = new VlinkController1_1(activity.getApplicationContext());
            final boolean found = controller.fetchQidMeInfo("", mAccessToken);
            final String userId = controller.getQIDUserId();
            activity.runOnUiThread(() -> {
                if (mProgressHandler != null) {
                    mProgressHandler.sendEmptyMessage(QBU_DialogManager.MSG_DISMISS_WAITING_DIALOG);
                }
                // When the account info cannot be fetched, the sign-in page loads again so the
                // user can retry.
                if (!found) {
                    DebugLog.log("[QHL] the signed-in account's info could not be fetched");
                    reloadWebView();
                    return;
                }
                QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(activity, userId, mAccessToken, mRefreshToken,
                        QHL_HelpdeskBaseActivity.class);
                // Copies every extra of this page's intent, such as key_page_type and
                // key_nas_model, so the help desk still gets them.
                task.setLastPageIntent(new Intent().putExtras(activity.getIntent()));
                task.execute();
                activity.finish();
            });
        }).start();
    }
}
