/*
 * Debug page that turns a typed model name into the icon path that the device icon library
 * returns, or into a "not found" text when there is none; it has no menu, no back handling and
 * nothing to release.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * Debug page: looks up the device icon that the icon library holds for a typed model name.
 */
public class QBU_DeviceIconTestFragment extends QBU_BaseFragment {

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_device_icon_test;
    }

    /**
     * The two views are found once here and captured by the click listener, so each tap reads the
     * field's current text and writes into the same result view.
     */
    @Override
    protected boolean init(final ViewGroup topViewGroup) {
        final EditText modelName = topViewGroup.findViewById(R.id.qbu_device_icon_model);
        final TextView result = topViewGroup.findViewById(R.id.qbu_device_icon_result);
        topViewGroup.findViewById(R.id.qbu_device_icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed and lower-cased before the lookup, so " TS-453D " and
                // "ts-453d" give the same key; toLowerCase without an argument uses the device's
                // default locale.
                IconPath path = QnapDeviceIcon.getPath(modelName.getText().toString().trim().toLowerCase());
                // A null path means the library holds no entry for that name.
                result.setText(path != null ? path.path : getString(R.string.qbu_device_icon_not_found));
            }
        });
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_device_icon_test);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
}
