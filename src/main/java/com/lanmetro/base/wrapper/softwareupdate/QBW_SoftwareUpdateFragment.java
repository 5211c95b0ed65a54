package com.lanmetro.base.wrapper.softwareupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.R;

/**
 * The software update page: the app's name, then what the update check finds: a newer version
 * with its download link, the latest version, or that the check failed.
 */
public abstract class QBW_SoftwareUpdateFragment extends QBU_BaseFragment {

    protected abstract String getApplicationName();

    /** The newer version to name, or "" to name the one that the check finds. */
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
        String applicationName = getApplicationName();
        ((TextView) view.findViewById(R.id.qbw_software_update_app)).setText(applicationName);
        TextView status = view.findViewById(R.id.qbw_software_update_status);
        TextView link = view.findViewById(R.id.qbw_software_update_link);
        status.setText(R.string.qbw_software_update_checking);
        // Taken on the main thread before the work starts; the background thread holds only the
        // application context, not the activity.
        final Context context = getActivity().getApplicationContext();
        // The check runs off the main thread; its answer is shown through view.post, back on the
        // main thread.
        new Thread(() -> {
            // "0" latest, a download link when a newer version is out, anything else a failed check
            String result = QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(context, applicationName == null ? "" : applicationName);
            view.post(() -> {
                // The fragment may have been removed while the check ran; getString and
                // startActivity need it attached, so the answer is dropped.
                if (!isAdded()) return;
                if (result != null && result.startsWith("http")) {
                    // A non-empty getNewVersion() wins; otherwise the version found by the check
                    // is shown.
                    String version = TextUtils.isEmpty(getNewVersion()) ? QBW_SoftwareUpdateManager.getNewVersion() : getNewVersion();
                    status.setText(getString(R.string.qbw_software_new_version, version));
                    link.setText(result);
                    link.setVisibility(View.VISIBLE);
                    link.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result))));
                } else {
                    // A null result counts as a failed check.
                    status.setText("0".equals(result) ? R.string.qbw_software_up_to_date : R.string.qbw_software_update_failed);
                }
            });
        }).start();
    }
}
