/*
 * Shows the helpdesk environment details (app version, device info, OS version and firmware
 * version) from the EnvironmentInfo held by the hosting QHL_HelpdeskBaseActivity, and hands the
 * region, language and model rows to a FragCallBack to fill. init reads the "showNext" argument
 * and binds the views, and onResume calls updateUI, which posts all view updates to the main
 * thread. The confirm menu item is shown only when showNext is 1, and selecting it calls
 * onGotoCreateTicket. Pressing back passes the same EnvironmentInfo object back through
 * sendEnvironmentInfo. setFragCallBack must be called before the menu is used or back is pressed,
 * because those paths use mCallBack without a null check.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.EnvironmentInfo;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.Objects;

public class QHL_EnvironmentFrag extends QBU_BaseFragment {
    private LinearLayout llLanguage, llRegion, llModel, llFirmwareVersion;
    private TextView tvLanguage, tvRegion, tvModel, tvAppVersionTitle,
            tvAppVersion, tvDeviceInfo, tvOSVersionTitle, tvOSVersion,
            tvFirmwareVersion, tvNasModel;
    private FragCallBack mCallBack;
    private EnvironmentInfo environmentInfo;
    /**
     * Stays false unless the arguments carry showNext equal to 1; it decides whether the confirm
     * menu item is visible.
     */
    private boolean showNext = false;

    public void setFragCallBack(FragCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_environment;
    }

    @Override
    protected boolean init(ViewGroup contentView) {
        Bundle b = getArguments();
        // With no arguments, showNext stays false. Any value other than 1, for example 0 or 2,
        // also gives false.
        if (b != null)
            showNext = b.getInt("showNext", 0) == 1;
        setActionBarDisplayHomeAsUpEnabled(true);
        llLanguage = contentView.findViewById(R.id.qbu_ll_environment_language);
        llRegion = contentView.findViewById(R.id.qbu_ll_environment_region);
        llModel = contentView.findViewById(R.id.qbu_ll_environment_model);
        llFirmwareVersion = contentView.findViewById(R.id.qbu_ll_environment_nas_os);
        tvLanguage = contentView.findViewById(R.id.qbu_tv_environment_language);
        tvRegion = contentView.findViewById(R.id.qbu_tv_environment_region);
        tvModel = contentView.findViewById(R.id.qbu_tv_environment_product_model);
        tvAppVersionTitle = contentView.findViewById(R.id.qbu_tv_environment_app_version_title);
        tvAppVersion = contentView.findViewById(R.id.qbu_tv_environment_app_version);
        tvDeviceInfo = contentView.findViewById(R.id.qbu_tv_environment_device_info);
        tvOSVersionTitle = contentView.findViewById(R.id.qbu_tv_environment_os_version_title);
        tvOSVersion = contentView.findViewById(R.id.qbu_tv_environment_os_version);
        tvFirmwareVersion = contentView.findViewById(R.id.qbu_tv_environment_nas_os);
        tvNasModel = contentView.findViewById(R.id.qbu_tv_environment_nas_model);
        // The host must be a QHL_HelpdeskBaseActivity, or the cast throws. The field points at the
        // activity's own EnvironmentInfo object, so the activity sees any change to it.
        environmentInfo = Objects.requireNonNull(((QHL_HelpdeskBaseActivity) getActivity())).environmentInfo;
        return true;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears the menu before inflating, so a repeated create call does not add the actions
            // twice.
            menu.clear();
            inflater.inflate(R.menu.qhl_helpdesk_environment_actions, menu);
            // Without showNext, the confirm item is hidden, so the create-ticket path cannot be
            // reached from this screen.
            if (!this.showNext) {
                final MenuItem item = menu.findItem(R.id.qhl_helpdesk_confirm);
                if (item != null)
                    item.setVisible(false);
            }
        } catch (Exception e) {
            // On failure the error is only logged, and the menu may be left partly built.
            DebugLog.log(e);
        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.qhl_helpdesk_confirm) {
            // There is no null check here, so mCallBack must already be set.
            mCallBack.onGotoCreateTicket();
        }
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_helpdesk_information);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        // Each back press reports the current environment info to the callback, including anything
        // the callback changed while filling the rows.
        mCallBack.sendEnvironmentInfo(environmentInfo);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows values that were changed while the fragment was hidden.
        updateUI();
    }

    public void updateUI() {
        // Throws if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            try {
                // Inserts the app's label into the localized "app version" format string.
                String text = String.format(getResources().getString(R.string.qbu_helpdesk_app_version), getString(getActivity().getApplicationInfo().labelRes));
                tvAppVersionTitle.setText(text);
                tvOSVersionTitle.setText(getResources().getString(R.string.qbu_helpdesk_android_version));
                // An empty or null field leaves whatever text the layout already shows.
                if (!TextUtils.isEmpty(environmentInfo.appVersion))
                    tvAppVersion.setText(environmentInfo.appVersion);
                if (!TextUtils.isEmpty(environmentInfo.deviceInfo))
                    tvDeviceInfo.setText(environmentInfo.deviceInfo);
                if (!TextUtils.isEmpty(environmentInfo.osVersion))
                    tvOSVersion.setText(environmentInfo.osVersion);
                // The firmware row is shown only when a firmware version is present. Otherwise it
                // is removed from the layout with GONE.
                if (!TextUtils.isEmpty(environmentInfo.firmwareVersion)) {
                    tvFirmwareVersion.setText(environmentInfo.firmwareVersion);
                    llFirmwareVersion.setVisibility(View.VISIBLE);
                } else {
                    llFirmwareVersion.setVisibility(View.GONE);
                }
                // Unlike the menu and back paths, a missing callback is allowed here; the region,
                // language and model rows are then left as they are.
                if (mCallBack != null) {
                    mCallBack.initialEnvironment(llRegion, llLanguage, llModel, tvRegion, tvLanguage, tvModel);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        });
    }

    /**
     * Lets the host supply the data and navigation for this screen: it returns the edited info,
     * opens ticket creation, and fills the three rows that need lookup.
     */
    public interface FragCallBack {
        void sendEnvironmentInfo(EnvironmentInfo info);

        void onGotoCreateTicket();

        void initialEnvironment(LinearLayout llRegion, LinearLayout llLanguage, LinearLayout llModel, TextView tvRegion, TextView tvLanguage, TextView tvModel);
    }
}
