/*
 * Developer page with a switch bound to the log recorder's stored on/off state and a support
 * button that is shown only when the host passed a customer portal callback before init ran.
 * Flipping the switch writes the new state at once through LogReporter, together with the app's
 * log filter string. The support button only calls the host's callback.
 */
package com.lanmetro.base.ui.activity.debuglog;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.LogReporter;

/**
 * Developer page: turns the diagnostic log recorder on and off and, when the host enabled it,
 * opens the customer portal to send the log.
 */
public class QBU_DevelopFragment extends QBU_BaseFragment {

    public interface OnCustomerPortal {
        void onStart();
    }

    /**
     * Null means no portal was enabled; init reads it just once, to choose the button's
     * visibility.
     */
    private OnCustomerPortal mCustomerPortal = null;

    /**
     * Call before the view is built, because the button's visibility is decided in init; a
     * callback set later is called on click but does not show a hidden button.
     */
    public void enableCustomerPortal(OnCustomerPortal customerPortal) {
        mCustomerPortal = customerPortal;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_develop;
    }

    @Override
    protected boolean init(ViewGroup topViewGroup) {
        CompoundButton logSwitch = topViewGroup.findViewById(R.id.qbu_develop_log_switch);
        // The switch starts from the stored state, so the page shows what is really in effect and
        // not a default.
        logSwitch.setChecked(LogReporter.getLogReorterEnabled(getActivity()));
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change is written through straight away together with the filter string;
                // there is no separate save step.
                LogReporter.setLogReorter(getActivity(), isChecked, getString(R.string.DEBUG_LOG_FILTER));
            }
        });
        View contactSupport = topViewGroup.findViewById(R.id.qbu_develop_contact_support);
        contactSupport.setVisibility(mCustomerPortal != null ? View.VISIBLE : View.GONE);
        contactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again because enableCustomerPortal can still replace or clear the
                // callback after the button was set up.
                if (mCustomerPortal != null) {
                    mCustomerPortal.onStart();
                }
            }
        });
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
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
