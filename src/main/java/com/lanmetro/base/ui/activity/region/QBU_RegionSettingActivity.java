/*
 * Hosts a single region fragment in its main container, handing it this activity's launch Intent
 * under the argument key "Intent" so the fragment can read its region type extra, and shows an up
 * button in the action bar.
 */
package com.lanmetro.base.ui.activity.region;

import android.os.Bundle;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class QBU_RegionSettingActivity extends QBU_Toolbar {


    private QBU_RegionFragment mRegionFragment = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mRegionFragment = new QBU_RegionFragment();
        Bundle argumentBundle = new Bundle();
        argumentBundle.putParcelable("Intent", getIntent());
        mRegionFragment.setArguments(argumentBundle);
        replaceFragmentToMainContainer(mRegionFragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }


    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
