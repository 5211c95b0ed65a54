/*
 * Supplies the about page fragment and the NAS details that the base about screen shows. Each
 * detail comes from the server passed in the "server" extra if there is one, otherwise from the
 * app's current login session, and otherwise is the empty string.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.fragment.AboutFragment;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.lanmetro.base.ui.activity.about.QBU_AboutWithToolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AboutCommActivity extends QBU_AboutWithToolbar implements QBU_INASDetailInfo {
    /**
     * Filled from the launching intent in initMainFrameControl; while it is null, the getters fall
     * back to the login session.
     */
    protected QCL_Server SelServer = null;

    @Override
    protected Fragment getAboutFragment() {
        return new AboutFragment();
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                // This is read before the base initialisation runs, so the getters can already see
                // the passed server; a failure here only logs and leaves the field null.
                SelServer = intent.getParcelableExtra("server");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.initMainFrameControl(savedInstanceState);
    }

    @Override
    public String getFirmwareVersion() {
        if (SelServer != null) {
            return SelServer.getFWversion();
        } else {
            if (AppController.getInstance().getLoginSession() != null) {
                return AppController.getInstance().getLoginSession().getFirmwareVersion();
            } else {
                return "";
            }
        }
    }

    @Override
    public String getNASModel() {
        if (SelServer != null) {
            return SelServer.getDisplayModelName();
        } else {
            if (AppController.getInstance().getLoginSession() != null) {
                // Unlike getNASDisplay, the session fallback returns the internal model name,
                // while a passed server still gives its display name.
                return AppController.getInstance().getLoginSession().getServer().getInternalModelName();
            } else {
                return "";
            }
        }
    }

    @Override
    public String getStationName() {
        return Constants.NS3_NAME;
    }

    @Override
    public String getStationVersion() {
        // Returns the controller's NS3 version as it is; an empty version yields the empty string
        // either way.
        if (!AppController.getInstance().getNS3Version().equals(""))
            return AppController.getInstance().getNS3Version();
        else
            return "";
    }

    @Override
    public String getNASDisplay() {
        if (SelServer != null) {
            return SelServer.getDisplayModelName();
        } else {
            if (AppController.getInstance().getLoginSession() != null) {
                return AppController.getInstance().getLoginSession().getServer().getDisplayModelName();
            } else {
                return "";
            }
        }
    }

}
