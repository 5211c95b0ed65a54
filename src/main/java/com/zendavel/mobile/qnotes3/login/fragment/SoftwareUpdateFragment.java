/*
 * Fills the base software-update fragment's hooks with inert values: no options menu, empty menu
 * and lifecycle callbacks, and an empty new-version string and subtitle.
 */
package com.zendavel.mobile.qnotes3.login.fragment;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateFragment;

public class SoftwareUpdateFragment extends QBW_SoftwareUpdateFragment {
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean init(ViewGroup rootView) {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        // Returning false leaves the back press for the caller to handle.
        return false;
    }

    @Override
    protected String getApplicationName() {
        // The application name is the host package name, or null when the fragment has no
        // activity.
        if(getActivity()!=null)
            return getActivity().getPackageName();
        return null;
    }

    @Override
    protected String getNewVersion() {
        return "";
    }

    @Override
    public String getActionBarSubtitleString() {
        return "";
    }
}
