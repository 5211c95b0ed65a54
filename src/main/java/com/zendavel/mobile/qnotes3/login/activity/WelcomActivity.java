/*
 * Shows the welcome layout with the action bar hidden. Its button starts the tutorial with the
 * welcome-page action and closes this screen. Back closes the screen and sets a flag that
 * onDestroy only logs.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zendavel.mobile.qnotes3.R;
import com.lanmetro.debugtools.DebugLog;

public class WelcomActivity extends CommonActionBarActivity {
    /**
     * Same action string that the splash screen puts on its tutorial intent.
     */
    public static final String ACTION_WELCOME_PAGE = "welcomepage";
    private int      secondLaunch = 0;
    /**
     * Set when back is pressed; onDestroy only logs it and does not end the process.
     */
    private boolean  mSystemExit  = false;
    SharedPreferences preferences;
    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_tutorial_welcome;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        findViewById(R.id.button_Goto).setOnClickListener(startbtnEvent);
        if(mActionBar!=null) {
            mActionBar.hide();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSystemExit) {
            DebugLog.log("onDestroy   System.exit(0)");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSystemExit = true;
            finish();
        }
        // The back key is still passed to the base class after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }


    private View.OnClickListener startbtnEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(ACTION_WELCOME_PAGE);
            intent.setClass(WelcomActivity.this, TutorialWithCommActivity.class);
            startActivity(intent);
            // Finishing keeps the welcome screen out of the back stack behind the tutorial.
            finish();
        }
    };

}
