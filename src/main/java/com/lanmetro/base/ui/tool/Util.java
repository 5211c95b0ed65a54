/*
 * Helpers for dark theme. They read whether the current configuration is in night mode, turn the
 * stored theme choice into a night-mode code, and apply forced dark to a WebView's settings.
 * configDarkMode takes its input from the live configuration on API 29 and later, and from the
 * stored preference below that. When the WebView lacks the force-dark feature, it shows a toast
 * instead of changing anything.
 */
package com.lanmetro.base.ui.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.lanmetro.base.ui.R;

public class Util {
    public static final int DARK_THEME_LIGHT = 0;
    public static final int DARK_THEME_DARK = 1;
    public static final int DARK_THEME_SYSTEM = 2;
    public static final String PREFERENCES_NAME = "qnotes3_preferences";
    public static final String PREFERENCES_DARK_THEME_SETTING = "preference_dark_theme_setting";

    public static boolean checkNightMode(Context context) {
        if (context != null) {
            // uiMode also carries device-type bits, so it is masked down to the night bits before
            // the comparison.
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        }
        return false;
    }

    // Night mode value: 1 = no, 2 = yes, -1 = follow system
    public static int getDarkModeValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // With nothing stored, API 29 and later default to following the system, and older levels
        // default to light. Any unknown stored value, such as 5, falls through to 1, the same as
        // light.
        int dark_setting = settings.getInt(PREFERENCES_DARK_THEME_SETTING, Build.VERSION.SDK_INT >= 29 ? DARK_THEME_SYSTEM : DARK_THEME_LIGHT);

        int forceDark;
        if (dark_setting == DARK_THEME_LIGHT) {
            forceDark = 1;
        } else if (dark_setting == DARK_THEME_DARK) {
            forceDark = 2;
        } else if (dark_setting == DARK_THEME_SYSTEM) {
            forceDark = -1;
        } else {
            forceDark = 1;
        }
        return forceDark;
    }

    public static void configDarkMode(WebSettings webSettings, Context context) {
        int forceDarkMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isDarkMode = checkNightMode(context);
            forceDarkMode = isDarkMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF;
        } else {
            // Below Q only the stored choice counts. Light gives 1 and turns forced dark off,
            // while dark (2) and follow system (-1) both turn it on.
            forceDarkMode = getDarkModeValue(context) != 1 ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF;
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webSettings, forceDarkMode);
        } else {
            Toast.makeText(context, context.getString(R.string.web_view_not_support_dark_mode), Toast.LENGTH_LONG).show();
        }
    }
}
