package com.zendavel.mobile.qnotes3.util;

import android.content.res.Configuration;

import com.zendavel.mobile.qnotes3.application.AppController;

/**
 * Device state that the notification colours follow.
 */
public class AndroidUtil {

    /** Whether the app shows its night (dark) colours now. */
    public static boolean isDarkMode() {
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_UNDEFINED counts as not dark.
        int mode = AppController.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
