package com.zendavel.mobile.qnotes3.login.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.NasCgi;
import standin.StandInNas;

/**
 * The stand-in NAS on loopback for each test of the login screens, the server list steps those tests take, and the
 * waits and dialog texts they read.
 */
public abstract class NasLoginScreens {
    /**
     * A new NAS on loopback per test; cgi reads and changes its accounts and sessions.
     */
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

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Adds a NAS by hand through the edit page, opened from the server list as the app does; returns the page. */
    EditServer addServer(String host, int port, String user, String password) {
        // Plain HTTP: "Use SSL" left unticked.
        return addServer(host, port, user, password, false);
    }

    /** As addServer, with "Use SSL" ticked when secure. */
    EditServer addServer(String host, int port, String user, String password, boolean secure) {
        openServerList();
        EditServer page = Robolectric.buildActivity(EditServer.class,
                EditServer.createIntent(RuntimeEnvironment.getApplication(), null, true, 0)).setup().get();
        // Every server added here is named "Office NAS".
        type(page, R.id.edit_server_name, "Office NAS");
        type(page, R.id.edit_server_host, host);
        type(page, R.id.edit_server_port, String.valueOf(port));
        type(page, R.id.edit_server_username, user);
        type(page, R.id.edit_server_password, password);
        ((CheckBox) page.findViewById(R.id.edit_server_ssl)).setChecked(secure);
        page.findViewById(R.id.edit_server_save).performClick();
        return page;
    }

    NasLogin openServerList() {
        return Robolectric.buildActivity(NasLogin.class).setup().get();
    }

    static void tapServer(NasLogin page, int position) {
        ListView list = page.findViewById(R.id.nas_login_server_list);
        // Creates the rows so getChildAt returns one; a position past the list's size gives null.
        shadowOf(list).populateItems();
        // a row drops taps that come within 800 ms of the last one (counted from boot)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(position).performClick();
    }

    /** The login engine and the help desk work on their own threads: run the main looper until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Real time, not the shadowed clock: the login threads run in real time. The test fails
        // after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            // The sleep gives worker threads time to post results that the next idle runs.
            Thread.sleep(50);
        }
    }

    static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so it only counts while showing.
        if (dialog == null || !dialog.isShowing()) return false;
        return containsText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first through the view tree; a substring of any TextView's text is a match.
     */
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
