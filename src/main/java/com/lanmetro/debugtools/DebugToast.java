package com.lanmetro.debugtools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for debugging, shown only while enabled (debug mode); safe to call from any thread.
 */
public class DebugToast {

    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void show(final Context context, final String message, final int duration) {
        if (!sEnable || context == null) {
            return;
        }
        // Toasts need a looper thread, so showing is posted to the main one; the application
        // context keeps no activity alive.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, duration).show();
            }
        });
    }
}
