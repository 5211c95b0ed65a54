package com.lanmetro.base.wrapper.fingerprint;

import android.content.Context;

/** Reads the passcode settings kept in the QBW_PASSCODE_INFO preferences. */
public class QBW_PasscodeUtil {
    public static final String PREFERENCES_NAME = "QBW_PASSCODE_INFO";

    /** 1 when the passcode lock is on, else 0. */
    public static int getPasscodeEnabled(Context context) {
        // A missing key reads as 0, so the lock counts as off until the setting is first written.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
    }
}
