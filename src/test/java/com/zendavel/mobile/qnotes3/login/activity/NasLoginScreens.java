package com.zendavel.mobile.qnotes3.login.activity;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.NasCgi;
import standin.StandInNas;

/** The stand-in NAS on loopback for each test of the login screens, and the waits and dialog texts those tests read. */
public abstract class NasLoginScreens {
    protected StandInNas nas;
    protected NasCgi cgi;

    @Before
    public void startNas() throws Exception {
        nas = StandInNas.start();
        cgi = NasCgi.of(nas);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /** The login engine and the help desk work on their own threads: run the main looper until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        return containsText(dialog.getWindow().getDecorView(), text);
    }

    static boolean containsText(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
