package com.lanmetro.base.ui.activity.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Screen that shows the subclass's tutorial fragment in its main container.
 */
public abstract class QBU_TutorialWithToolbar extends QBU_Toolbar {

    /** The action of the intent that opens the tutorial on the first start. */
    public static final String ACTION_WELCOME_PAGE = "welcomepage";

    /**
     * Supplies the fragment put into the main container on the first creation of this screen only.
     */
    protected abstract Fragment getTutorialFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // The tutorial is shown without the action bar, even though this screen has a toolbar.
        if (mActionBar != null) {
            mActionBar.hide();
        }
        // After a restore, the fragment manager brings back the earlier fragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(getTutorialFragment());
        }
        return true;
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
