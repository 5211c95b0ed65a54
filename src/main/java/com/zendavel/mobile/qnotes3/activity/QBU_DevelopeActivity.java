/*
 * Hosts the library's developer-mode fragment in a toolbar activity and wires up its
 * customer-portal action. initMainFrameControl sets the bar title, reads an optional server from
 * the launch intent, and builds the fragment with the portal listener and the launch intent as
 * arguments. It then places the fragment in content_container. The portal is filled with device
 * details only when its action starts, not when the screen opens.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zendavel.helpdesk.QHL_CustomerPortal;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QBU_DevelopeActivity extends QBU_Toolbar {
    /**
     * Optional server passed under the "server" extra. It stays null when the launch intent lacks
     * that extra.
     */
    private QCL_Server mServer = null;

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(R.string.qbu_developer_mode);
        }

        Intent intent = getIntent();
        if (intent != null){
            mServer = intent.getParcelableExtra("server");
        }

        QBU_DevelopFragment.OnCustomerPortal dlgListener = new QBU_DevelopFragment.OnCustomerPortal() {
            @Override
            public void onStart() {
                QHL_CustomerPortal customer = new QHL_CustomerPortal(2);
                // Device details come from the passed server first and from the current login
                // session otherwise. With neither, the portal starts without them.
                if (mServer != null) {
                    customer.setFirmware(mServer.getFWversion());
                    customer.setNasModel(mServer.getModelName());
                    customer.setNasDisplay(mServer.getDisplayModelName());
                } else if (AppController.getInstance().getLoginSession() != null) {
                    customer.setFirmware(AppController.getInstance().getLoginSession().getFirmwareVersion());
                    customer.setNasModel(AppController.getInstance().getLoginSession().getServer().getInternalModelName());
                    customer.setNasDisplay(AppController.getInstance().getLoginSession().getServer().getDisplayModelName());
                }
                // Station name and version are set only when a version string is known, never as
                // an empty value.
                if (!AppController.getInstance().getNS3Version().equals("")) {
                    customer.setStationVersion(AppController.getInstance().getNS3Version());
                    customer.setStationName(Constants.NS3_NAME);
                }
                customer.start(QBU_DevelopeActivity.this);
            }
        };

        QBU_DevelopFragment fmDevelop = new QBU_DevelopFragment();
        fmDevelop.enableCustomerPortal(dlgListener);

        Bundle bundle = new Bundle();
        // Gives the fragment the same intent that launched this activity, under the key "Intent".
        bundle.putParcelable("Intent", getIntent());
        fmDevelop.setArguments(bundle);

        replaceFragmentToMainContainer(fmDevelop);

        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }
 }
