package com.zendavel.mobile.qnotes3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import standin.NasCgi;

@RunWith(RobolectricTestRunner.class)
public class QpkgJobsTest {
    private NotesTestSite site;
    private QCL_Session session;

    @Before
    public void setUp() throws Exception {
        site = NotesTestSite.loggedIn();
        String port = String.valueOf(site.nas.port());
        session = new QCL_Session("StandInNAS", site.nas.host(), "admin", "admin", true, site.sid, port, "0", "5.1.0", site.nas.host());
        session.setServer(new QCL_Server.Builder().setName("StandInNAS").setLastConnectAddr(site.nas.host())
                .setLastConnectPort(port).setPort(port).setSystemSSLPort("443").setUsername("admin")
                .setDoRememberPassword("0").build());
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** The listener method the package check of the app ends in. */
    private String check() {
        // An AtomicReference passes the callback's result to the test thread safely, whichever
        // thread the callback runs on.
        AtomicReference<String> outcome = new AtomicReference<>();
        QPKGUtil.checkQpkgStatus(site.app, session, new QPKGUtil.QpkgStatusListener() {
            public void onContainStationError() { outcome.set("container"); }
            public void onAvailable(String version) { outcome.set("available " + version); }
            public void onNotesStation3Update() { outcome.set("update"); }
            public void onNotesStation3UpdateNonAdmin() { outcome.set("update, not admin"); }
            public void onNotesStation3Install() { outcome.set("install"); }
            public void onNotesStation2Update() { outcome.set("old package"); }
            public void onNotesStation3Enable() { outcome.set("enable"); }
            public void onNotesStation3InstallNonAdmin() { outcome.set("install, not admin"); }
            public void onNotesStation3EnableNonAdmin() { outcome.set("enable, not admin"); }
            // Only the type of a failure is kept, so a failed check shows up in the assertion as
            // "fail <type>" rather than as a missing value.
            public void onFail(String errorMsg, int type) { outcome.set("fail " + type); }
        });
        // site.pump is given the condition that some callback has set the outcome, so check()
        // returns only once the package check has ended.
        site.pump(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void packageCheckReportsMissingOrDisabledNotesPackageAndEnablingWorks() {
        NasCgi cgi = NasCgi.of(site.nas);
        // The test keeps this Package object so it can put the same object back later, then read
        // its version and its enabled flag after the dialog.
        NasCgi.Package notes = cgi.packages.get("NotesStation3");
        assertEquals("available " + notes.version, check());

        // Each change to cgi.packages is made inside synchronized(cgi.packages), so it is ordered
        // with any other code that locks the same map.
        synchronized (cgi.packages) {
            cgi.packages.remove("NotesStation3");
        }
        assertEquals("install", check());

        // The flag is cleared before the package goes back into the map, so the next check finds
        // the package present but disabled and expects "enable" rather than "install".
        notes.enabled = false;
        synchronized (cgi.packages) {
            cgi.packages.put("NotesStation3", notes);
        }
        assertEquals("enable", check());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() creates the activity, so the dialog is built on an
        // activity that already has an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        Activity activity = controller.setup().get();
        AtomicReference<String> enabled = new AtomicReference<>();
        QPKGUtil.showEnableQpkgDialog(activity, session, new QPKGUtil.QpkgActivateListener() {
            public void onActivate() { enabled.set("activated"); }
            public void onCancel(String message, int type) { enabled.set("cancel " + type); }
            public void onFail(String message, int type) { enabled.set("fail " + type); }
        });
        site.pump(() -> enabled.get() != null);
        assertEquals("activated", enabled.get());
        assertTrue(notes.enabled);
        // After enabling, the check gives the same version as the first check, because the package
        // object and its version did not change.
        assertEquals("available " + notes.version, check());
    }
}
