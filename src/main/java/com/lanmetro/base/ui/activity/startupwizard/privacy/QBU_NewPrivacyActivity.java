/*
 * First-start page with accept and decline buttons and two links whose addresses come from
 * QCL_NewPrivacyUtil. Accept stores the acceptance and closes only this page. Decline and Back
 * both store the refusal and finish this activity and those below it that share its affinity.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * First-start page with the terms of use and the privacy notice. Accepting stores the choice
 * through QCL_NewPrivacyUtil (whose listener lets the app finish its start) and closes the page;
 * declining, or Back, stores the refusal and leaves the app.
 */
public class QBU_NewPrivacyActivity extends QBU_Base {

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_activity_new_privacy;
    }

    @Override
    protected boolean initControl() {
        // The page is shown without an action bar; mActionBar may be null here.
        if (mActionBar != null) {
            mActionBar.hide();
        }
        findViewById(R.id.qbu_privacy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCL_NewPrivacyUtil.setUserSelect(QBU_NewPrivacyActivity.this, QCL_NewPrivacyUtil.PRIVACY_USER_ACCEPT);
                finish();
            }
        });
        findViewById(R.id.qbu_privacy_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });
        // Each link opens its address in whichever app handles ACTION_VIEW for it.
        setLink((TextView) findViewById(R.id.qbu_privacy_terms_link), QCL_NewPrivacyUtil.getEULAlink());
        setLink((TextView) findViewById(R.id.qbu_privacy_notice_link), QCL_NewPrivacyUtil.getPrivacylink());
        return true;
    }

    private void setLink(TextView textView, final String link) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }

    private void decline() {
        QCL_NewPrivacyUtil.setUserSelect(this, QCL_NewPrivacyUtil.PRIVACY_USER_REJECT);
        // finishAffinity ends this activity and the ones below it in the task with the same
        // affinity, so the app does not go on without an acceptance.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        decline();
    }
}
