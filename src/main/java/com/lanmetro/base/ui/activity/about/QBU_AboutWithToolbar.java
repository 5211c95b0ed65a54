package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Screen that shows the subclass's about fragment; Back goes to the fragment first (its web
 * pages), then closes the screen.
 */
public abstract class QBU_AboutWithToolbar extends QBU_Toolbar {

    protected abstract Fragment getAboutFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setActionBarDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager has already restored the fragment; replacing it
        // again would throw that copy and its state away.
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(getAboutFragment());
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
        // Nothing of its own on Back: the shown fragment has already had its turn in
        // QBU_Toolbar.onBackPressed.
        return false;
    }
}
