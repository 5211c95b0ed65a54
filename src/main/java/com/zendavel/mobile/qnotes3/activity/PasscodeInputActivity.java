/*
 * After the inherited passcode screen accepts the code, onPasscodePass opens the passcode settings
 * screen with input_mode set to 2.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Intent;

import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeSettingActivity;

public class PasscodeInputActivity extends QBW_PasscodeInputActivity {
    @Override
    public void onPasscodePass() {
        Intent intent = new Intent(this, QBW_PasscodeSettingActivity.class);
        intent.putExtra("input_mode", 2);
        startActivity(intent);
    }
}
