/*
 * Starts the app the way the launcher does and checks which screens it opens. Each test starts a
 * release site and points the app's external files directory at it, and the site is stopped after
 * each test. launch builds the splash activity from the package's launch intent, then advances the
 * main looper three seconds so that delayed starts run. The test reads the started activities from
 * the application's shadow, newest first.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.zendavel.mobile.qnotes3.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ReleaseSite;

/** The program's start from the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReleaseSite releases;

    /** The start runs the update check: the app's test setting points it at the stand-in release site. */
    @Before
    public void setUp() throws Exception {
        releases = ReleaseSite.start();
        releases.pointAppAt(app.getExternalFilesDir(""));
    }

    @After
    public void tearDown() {
        // Stopping here frees the site for the next test's own start.
        releases.stop();
    }

    private Activity launch() {
        // The package manager returns the launch intent the manifest declares, so the start goes
        // through the same entry as on a device.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // idleFor moves the looper clock forward, so work the splash posts with a delay runs
        // within the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void firstStartShowsPrivacyOverTutorialThenLaterStartsGoToServerList() {
        assertTrue(launch().isFinishing());
        // newest first: the privacy page sits above the tutorial
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(QBU_NewPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(TutorialWithCommActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The privacy page is built from the very intent the splash sent. Pressing accept finishes
        // the page and records the acceptance that isUserAccept reads.
        Activity page = Robolectric.buildActivity(QBU_NewPrivacyActivity.class, privacy).setup().get();
        page.findViewById(R.id.qbu_privacy_accept).performClick();
        assertTrue(page.isFinishing());
        assertTrue(QCL_NewPrivacyUtil.isUserAccept(app));

        // the tutorial seen, a later start skips it and the accepted privacy page
        app.getSharedPreferences("qnotes3_preferences", 0).edit().putInt("second_launch", 1).commit();
        // With "second_launch" set to 1 and privacy accepted, this start opens the server list
        // only. The null below shows nothing else was started.
        launch();
        assertEquals(NasLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
