/*
 * Activity that supplies its base QID login screen with a target server, an assigned QID and a
 * login site, all read from the launching intent, and builds the login fragment from that site.
 * initControl has to run before getQidLoginFragment, or the fragment receives the empty default
 * site. The public callback methods expose the protected getters and the finish hook to callers
 * outside the class hierarchy.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.qid.QBU_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class QBW_QidLogin extends QBU_QidLogin {
    public static final String DEBUG_TAG = "[QBW]---";

    public static final String KEY_QID_WEBVIEW_LOGIN_URL_SITE = "qidLoginUrlSite";
    public static final String KEY_QID_WEBVIEW_TARGET_SERVER = "targetServer";
    protected String mQidLoginUrlSite = "";
    public static final int RESULT_CODE_TARGET_SERVER_MATCH = 10;
    public static final int RESULT_CODE_TARGET_SERVER_NOT_MATCH = 11;
    protected QCL_Server mTargetServer = null;

    public static final String KEY_QID_WEBVIEW_ASSIGNED_QID = "assignedQid";
    protected String mAssignedQid = "";

    private QBW_QidLoginFragment mQidFragment = null;


    @Override
    protected QCL_Server getTargetServer() {
        return mTargetServer;
    }

    @Override
    protected String getAssignedQid() {
        return mAssignedQid;
    }

    @Override
    protected String getQidLoginUrlSite() {
        return mQidLoginUrlSite;
    }

    @Override
    protected boolean initControl() {
        // Base setup runs first; the fields below are read only when the intent carries extras and
        // otherwise keep their defaults.
        super.initControl();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mTargetServer = intent.getParcelableExtra(KEY_QID_WEBVIEW_TARGET_SERVER);
            // getString without a default returns null when the extra is absent, so mAssignedQid
            // can become null here, while mQidLoginUrlSite falls back to an empty string.
            mAssignedQid = intent.getExtras().getString(KEY_QID_WEBVIEW_ASSIGNED_QID);
            mQidLoginUrlSite = intent.getExtras().getString(KEY_QID_WEBVIEW_LOGIN_URL_SITE,"");
            DebugLog.log("0506 mQidLoginUrlSite :"+mQidLoginUrlSite);
        }
        return true;
    }

    @Override
    protected Fragment getQidLoginFragment() {
        Bundle bundle = new Bundle();
        // The site is passed under the key "QID_Login_Url_Site", which is not the intent key, so
        // the fragment has to read it under this name.
        bundle.putString("QID_Login_Url_Site", mQidLoginUrlSite);
        // Each call creates a new fragment and keeps it in mQidFragment, replacing any earlier
        // one.
        mQidFragment = new QBW_QidLoginFragment();
        mQidFragment.setArguments(bundle);
        return mQidFragment;
    }

    // Hook for subclasses, called before the activity finishes
    protected void beforeActivityFinished() {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin beforeActivityFinished()");
    }

    public QCL_Server getTargetServerCallback() {
        return getTargetServer();
    }

    public String getAssignedQidCallback() {
        return getAssignedQid();
    }

    public void beforeActivityFinishedCallBack() {
        beforeActivityFinished();
    }
}
