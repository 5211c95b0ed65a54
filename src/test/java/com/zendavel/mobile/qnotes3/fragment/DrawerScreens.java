package com.zendavel.mobile.qnotes3.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.NotesServer;
import standin.StandInNas;

/**
 * The screens of the main screen's drawer against the stand-in NAS, user admin logged in with the main screen's
 * session: the setup the tests of those screens share, and their waits, rows and requests.
 */
abstract class DrawerScreens {
    NotesTestSite site;
    StandInNas nas;
    NotesServer.Store store;
    AppController app;

    @Before
    public void logIn() throws Exception {
        // Logged in with a session, as the screen's intent carries the session's server.
        site = NotesTestSite.loggedInWithSession();
        nas = site.nas;
        store = site.store;
        app = site.app;
    }

    @After
    public void stop() {
        BaseActivity.noteEditorFragment = null; // static: the sync of later tests would write into this test's editor
        site.stop();
    }

    void pump(BooleanSupplier done) {
        site.pump(done);
    }

    BaseActivity openDrawerItem(int id) {
        return openDrawerItemOnScreen(id).get();
    }

    ActivityController<BaseActivity> openDrawerItemOnScreen(int id) {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        // Runs the screen's posted start-up work before the tap, and then the tap's own work.
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The row of the list whose texts include the given one (waits for background loads). */
    View row(RecyclerView list, String text) {
        return ListRows.row(site, list, text);
    }

    /** A request to the notes server with the app's session, as another client of the same user sends it. */
    String send(String method, String path, String json) throws Exception {
        return site.send(method, path, json);
    }
}
