/*
 * Resolves dark-mode state for the portal's screens and web views. checkNightMode reads the night
 * bits of the current configuration, and getDarkModeValue maps the stored theme preference.
 * configDarkMode uses the first on API 29 and above and the second below it, then applies the
 * result to WebSettings only when WebView supports FORCE_DARK.
 */
package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class QCP_Util {
    /*Day/Night Mode settings*/
    public static final String PREFERENCES_NAME = "qnotes3_preferences"; //Day/Night Mode settings, do not translate
    public static final String PREFERENCES_DARK_THEME_SETTING = "preference_dark_theme_setting"; //Day/Night Mode settings, do not translate

    public static final int DARK_THEME_LIGHT = 0;//Day/Night Mode settings, do not translate
    public static final int DARK_THEME_DARK = 1;//Day/Night Mode settings, do not translate
    public static final int DARK_THEME_SYSTEM = 2;//Day/Night Mode settings, do not translate

    public static boolean checkNightMode(Context context) {
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            // The mask isolates the night bits; "not night" and "undefined" both give false.
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // Maps the stored theme setting to a night mode value: 1 = no, 2 = yes, -1 = follow system
    public static int getDarkModeValue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // If nothing is stored, the default is "follow system" on API 29 and above and light below
        // it.
        int darkModeValue = preferences.getInt(PREFERENCES_DARK_THEME_SETTING, (Build.VERSION.SDK_INT >= 29 ? DARK_THEME_SYSTEM : DARK_THEME_LIGHT));
        if (darkModeValue == QCP_Util.DARK_THEME_LIGHT) {
            darkModeValue = 1;
        } else if (darkModeValue == QCP_Util.DARK_THEME_DARK) {
            darkModeValue = 2;
        } else if (darkModeValue == QCP_Util.DARK_THEME_SYSTEM) {
            darkModeValue = -1;
        } else {
            // Any unknown stored value is treated as light.
            darkModeValue = 1;
        }
        return darkModeValue;
    }

    public static void configDarkMode(WebSettings webSettings, Context context) {
        int darkModeValue = 0;
        if (Build.VERSION.SDK_INT >= 29) {
            boolean isNightMode = QCP_Util.checkNightMode(context);
            darkModeValue = isNightMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF;
        } else {
            darkModeValue = QCP_Util.getDarkModeValue(context);
            // Anything other than 1 forces dark: stored DARK maps to 2 and gives FORCE_DARK_ON,
            // and stored SYSTEM maps to -1, which is also ON. Stored LIGHT, which is also the
            // default below API 29, gives 1 and OFF.
            darkModeValue = darkModeValue != 1 ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF ;
        }
        // On a WebView without FORCE_DARK the value is worked out but not applied.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webSettings, darkModeValue);
        }
    }
}
