/*
 * Hosts the passcode settings page: onCreate builds the page on the activity's content view, and
 * onResume redraws all of its UI each time the screen comes back. Every activity result goes to
 * the page by its result code alone; the request code and data are not used.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.R;

/** The passcode settings page (QBW_PasscodeSettingPage): lock on/off, change, fingerprint. */
public class QBW_PasscodeSettingActivity extends AppCompatActivity {
    private QBW_PasscodeSettingPage mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_activity_passcode_setting);
        mPage = new QBW_PasscodeSettingPage(this);
        // init gets the content root view, so the layout must be set before it.
        mPage.init(findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the page is drawn once init is done and again on each
        // return from another screen.
        mPage.updateAllUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the verify page answers 10 (keep), 11 (turn off) or 12 (change)
        mPage.updateVerifyClosePasscode(resultCode);
    }
}
