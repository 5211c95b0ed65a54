/*
 * Connects the base QID login fragment to a QidLoginActivity. Each setting the base class asks for
 * (app id, redirect URL, email, site type) is read from that activity. When the web view finishes,
 * the tokens held by the base class are passed back to the activity before it is told to continue.
 * The activity must be attached through setQidLoginActivity before the base class calls any of
 * these overrides, since each one uses it.
 */
package com.zendavel.mobile.qnotes3.login.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.qid.QidLoginActivity;
import com.lanmetro.base.ui.activity.qid.QBU_QidLoginFragment;

public class QIDFragment extends QBU_QidLoginFragment {

    /**
     * Null until setQidLoginActivity runs; every delegating override and the dialog's click
     * handler read it without a null check.
     */
    private QidLoginActivity qidLoginActivity;

    /**
     * Returns a bare fragment with no activity attached, so the caller still has to call
     * setQidLoginActivity.
     */
    public static QIDFragment getInstance() {
        QIDFragment qidFragment = new QIDFragment();
        return qidFragment;
    }

    @Override
    protected String getAppId() {
        return qidLoginActivity.getAppId();
    }

    @Override
    protected String getRedirectUrl() {
        return qidLoginActivity.getRedirectUrl();
    }

    @Override
    protected String getQidEmail() {
        return qidLoginActivity.getQidEmail();
    }

    @Override
    protected int getCloudServerSiteType() {
        return qidLoginActivity.getCloudServerSiteType();
    }

    @Override
    protected void onWebViewFinished() {
        // mRefreshToken and mAccessToken are inherited from the base fragment. They are copied
        // first so the activity already holds both tokens when its onWebViewFinished runs.
        qidLoginActivity.setRefreshToken(mRefreshToken);
        qidLoginActivity.setAccessToken(mAccessToken);
        qidLoginActivity.onWebViewFinished();
    }

    public void setQidLoginActivity(QidLoginActivity qidLoginActivity) {
        this.qidLoginActivity = qidLoginActivity;
    }

    @Override
    protected void showNoNetworkAlarmfromActivity() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.qid_signin_failed_no_network))
                .setMessage(getResources().getString(R.string.qid_signin_failed_no_network_message))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing Yes goes to the server login screen only when the activity's
                        // mFromClass equals "TutorialActivity". A null mFromClass, or any other
                        // value, closes the host activity instead.
                        if (qidLoginActivity.mFromClass != null && qidLoginActivity.mFromClass.equals("TutorialActivity")) {
                            qidLoginActivity.navigateToServerLoginScreen();
                        } else {
                            getActivity().finish();
                        }

                    }
                })
                .create();

        // Touches outside the dialog do not dismiss it, so on screen only the Yes button leads on
        // to one of the two outcomes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
