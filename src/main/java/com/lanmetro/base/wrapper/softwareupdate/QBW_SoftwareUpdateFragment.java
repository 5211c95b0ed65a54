package com.lanmetro.base.wrapper.softwareupdate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.R;

/** The software update page: the app's name and whether a newer version is out. */
public abstract class QBW_SoftwareUpdateFragment extends QBU_BaseFragment {

    protected abstract String getApplicationName();

    /** The newer version, or "" when the app is up to date. */
    protected abstract String getNewVersion();

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbw_software_update);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbw_fragment_software_update;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.qbw_software_update_app)).setText(getApplicationName());
        String newVersion = getNewVersion();
        ((TextView) view.findViewById(R.id.qbw_software_update_status)).setText(newVersion == null || newVersion.isEmpty()
                ? getString(R.string.qbw_software_up_to_date) : getString(R.string.qbw_software_new_version, newVersion));
    }
}
