/*
 * Converts density-independent sizes to pixels for the current screen.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public class DisplayUtil {
    /**
     * Multiplies by the display density factor; for example, 16 dp at density 2.0 gives 32.0 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
