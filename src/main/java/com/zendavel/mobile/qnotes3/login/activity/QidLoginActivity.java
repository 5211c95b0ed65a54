/*
 * Feeds the inherited QID login screen its target server and assigned ID, both read from the
 * launching intent in initControl after the base setup has run.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QidLoginActivity extends QBW_QidLogin {

    private QCL_Server mTargetServer = null;
    private String mAssignedQid = "";

    @Override
	protected boolean initControl()
	{
		super.initControl();

        // Stays null when the intent has no targetServer extra.
        mTargetServer = getIntent().getParcelableExtra("targetServer");
        if(getIntent().getExtras() != null) {
            // With no extras the empty default remains, but extras lacking this key give null.
            mAssignedQid = getIntent().getExtras().getString("assignedQid");
        }

        return true;
	}

    @Override
    protected QCL_Server getTargetServer() {
        return mTargetServer;
    }

    @Override
    protected String getAssignedQid() {
        return mAssignedQid;
    }

    @Override
    protected void beforeActivityFinished() {
	    super.beforeActivityFinished();
    }
}
