package com.zendavel.mobile.qnotes3.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.license.QBU_LicenseList;
import com.lanmetro.base.ui.activity.license.QBU_LicenseMain;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.zendavel.mobile.qnotes3.R;

/**
 * The about page's open-source licence declarations: hosts the shared licence list, and a tapped
 * licence's text under its title.
 */
public class LicenseDeclareActivity extends QBU_Toolbar implements QBU_LicenseMain {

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

    @Override
    public void gotoLicensePage(String title, String licenseUrl) {
        Bundle args = new Bundle();
        args.putString("url", licenseUrl);
        LicensePage page = new LicensePage();
        page.setArguments(args);
        replaceFragmentToMainContainer(page, true);
        setActionBarTitle(title);
    }

    /** A licence's text: the app's own asset at the licence's address; Back returns to the list. */
    public static class LicensePage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView text = new WebView(requireContext());
            text.loadUrl(requireArguments().getString("url"));
            return text;
        }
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
