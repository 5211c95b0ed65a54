package com.lanmetro.base.ui.activity.qid;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Screen that hosts the subclass's QID sign-in fragment. The fragment is put in after onCreate,
 * so the subclass has read its intent extras (site, assigned QID, target server) by then.
 */
public abstract class QBU_QidLogin extends QBU_Toolbar {

    protected abstract QCL_Server getTargetServer();

    protected abstract String getAssignedQid();

    protected abstract String getQidLoginUrlSite();

    protected abstract Fragment getQidLoginFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // No fragment is added here: subclass fields may not be set yet.
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * onPostCreate runs after the subclass's onCreate, so its getters can use the extras it read
     * there.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped after recreation, where the fragment is restored, and when the subclass has
        // already called finish().
        if (savedInstanceState == null && !isFinishing()) {
            replaceFragmentToMainContainer(getQidLoginFragment());
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
