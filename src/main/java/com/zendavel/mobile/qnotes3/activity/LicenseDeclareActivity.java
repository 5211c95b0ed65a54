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
        replaceFragmentToMainContainer(new AppLicenseList());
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

    /**
     * The shared licence list with the libraries that the app is built with (pom.xml): AndroidX,
     * Material, Play services, Kotlin, Gson, Jackson, Glide, Volley, Guava, the Apache Commons,
     * Bouncy Castle and the UI libraries.
     */
    public static class AppLicenseList extends QBU_LicenseList {
        public AppLicenseList() {
            setAPPLicenseList(new int[]{3000, 3001, 3002, 3003, 3004, 3006, 3007, 3010, 3021, 3022, 3023, 3030, 3033,
                    3041, 3042, 3043, 3044, 3045, 3046, 3048, 3059, 3060, 3062, 3073, 3075, 3076, 3077, 3081, 3082});
        }
    }
}
