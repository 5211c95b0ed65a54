/*
 * Hosts the global SettingsFragment under an action bar titled from str_Setting and keeps the
 * selected server for it through IServer. The server starts as the launching intent's "server"
 * parcelable extra, and setServer can replace it.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.Interface.IServer;
import com.zendavel.mobile.qnotes3.fragment.SettingsFragment;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class GlobalSettingsActivity extends BaseActionBarActivity implements IServer {

    protected QCL_Server SelServer = null;

    public static final String KEY_INTENT = "Intent";

    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_global_settings);

        Bundle bd = new Bundle();
        bd.putParcelable(KEY_INTENT, getIntent());
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the intent carries no "server" extra.
            SelServer = intent.getParcelableExtra("server");
        }

        if (mActionBar != null) {
            mActionBar.setTitle(R.string.str_Setting);
        }
        // Adjusts the root view through UiUtils before the fragment is looked up in the same
        // container.
        UiUtils.adjustUI(findViewById(R.id.root_view_global_settings));
        mSettingsFragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.root_view_global_settings);
        if (mSettingsFragment == null) {
            mSettingsFragment = new SettingsFragment();
            // Adds the fragment only when none was restored.
            getSupportFragmentManager().beginTransaction()
                            .add(R.id.root_view_global_settings, mSettingsFragment)
                            .commit();
        }
    }

    /**
     * Forwards every activity result to the fragment without calling super. mSettingsFragment is
     * always assigned in onCreate, which runs before any result is delivered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSettingsFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setServer(QCL_Server server) {
        SelServer = server;
    }

    @Override
    public QCL_Server getServer() {
        return SelServer;
    }
}
