package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.license.QBU_LicenseList;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.zendavel.mobile.qnotes3.R;

/**
 * The about page's open-source licence declarations: hosts the shared licence list.
 */
public class LicenseDeclareActivity extends QBU_Toolbar {

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        replaceFragmentToMainContainer(new QBU_LicenseList());
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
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
