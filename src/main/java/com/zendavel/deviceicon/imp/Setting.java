package com.zendavel.deviceicon.imp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the device icon library, kept in its own preference file.
 */
public class Setting {
    public static final String PREFERENCE_NAME = "DEVICE_ICON_SETTING";
    public static final String KEY_DEBUG_MODE = "nas_icon_debug_mode";

    public static void changeNASIconDebugMode(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply() writes the file in the background without blocking; reads in this process see
        // the new value at once.
        preferences.edit().putBoolean(KEY_DEBUG_MODE, enable).apply();
    }
}
