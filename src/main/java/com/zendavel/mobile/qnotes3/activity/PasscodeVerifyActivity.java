/*
 * Exposes the inherited passcode input screen as its own activity, adding no behaviour.
 */
package com.zendavel.mobile.qnotes3.activity;

import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;

public class PasscodeVerifyActivity extends QBW_PasscodeInputActivity {
}
