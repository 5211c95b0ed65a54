/*
 * Drives the login screens against the test NAS that NasLoginScreens provides, over HTTPS and
 * through the HTTPS redirect, and checks what the app shows and starts. Each test adds a server,
 * taps it in the server list, waits for a dialog by its text, and presses a button. It then checks
 * the activity the login page started next, or that it started none. The helpers below are called
 * in that order: loginToFirst, pressOnLatestDialog, assertOpensMainScreen, then logOut before the
 * next login. The last test checks the About page's software update answer against a release site
 * that the test starts.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ReleaseSite;

/** Logins over HTTPS to the stand-in NAS (certificate prompt, forced HTTPS), and the login's fix-it buttons. */
@RunWith(RobolectricTestRunner.class)
public class SecureLoginJobsTest extends NasLoginScreens {
    /** Opens the server list and taps the first server. */
    private NasLogin loginToFirst() {
        // The page is returned so that callers can read its strings and the activities it starts.
        NasLogin page = openServerList();
        tapServer(page, 0);
        return page;
    }

    /**
     * ShadowDialog keeps every dialog shown in the test, not only the open one, so this counts all
     * prompts so far. After two logins, a count of 1 means only the first login asked.
     */
    private static long certificatePromptsShown(String prompt) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> containsText(d.getWindow().getDecorView(), prompt)).count();
    }

    private static void pressOnLatestDialog(int button) {
        // The cast needs the latest dialog to be an AlertDialog, since getButton is looked up on
        // it.
        Button pressed = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button);
        // The visible and enabled check makes the test fail rather than click a button the user
        // could not press.
        assertTrue(pressed.isShown() && pressed.isEnabled());
        pressed.performClick();
        // Idling runs the work the click posts to the main looper, so the next wait sees its
        // effect.
        ShadowLooper.idleMainLooper();
    }

    private static void assertOpensMainScreen(NasLogin page) throws InterruptedException {
        // peek leaves the intent in place while polling. get then consumes it, so a later check on
        // the same page sees only newer starts.
        waitFor("the main screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(BaseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs out from the server list, as the main screen's logout does, and waits for the NAS to end the session. */
    private void logOut() throws InterruptedException {
        Intent logout = NasLogin.createIntent(RuntimeEnvironment.getApplication()).setAction(CommonResource.ACTION_LOGOUT);
        // setup runs the activity up to resume, so it handles ACTION_LOGOUT as a real start would.
        Robolectric.buildActivity(NasLogin.class, logout).setup();
        // The wait ends when the NAS reports zero open sessions, so the next login starts from no
        // session.
        waitFor("the logout", () -> cgi.openSessions() == 0);
    }

    /** Adds the NAS that requires HTTPS by its HTTP port and logs in: OK at the redirect message, Confirm at the certificate prompt. */
    private void loginThroughTheHttpsRedirect() throws InterruptedException {
        // This is set before the server is added with the plain port, so the first request gets
        // the HTTPS message.
        nas.requireHttps = true;
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin page = loginToFirst();
        String redirect = page.getString(R.string.https_is_enable_on_your_nas);
        waitFor("the secure connection message", () -> latestDialogShows(redirect));
        // The first positive press accepts the redirect message. The second accepts the
        // certificate prompt that the switch to HTTPS brings.
        pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
        String prompt = page.getString(R.string.cannot_confirm_address_is_secure);
        waitFor("the certificate prompt", () -> latestDialogShows(prompt));
        pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertOpensMainScreen(page);
    }

    @Test
    public void httpsLoginAcceptedAtTheCertificatePromptAndRememberedNextTime() throws Exception {
        // The server is added on the NAS's SSL port, so the certificate prompt comes without a
        // redirect.
        addServer(nas.host(), nas.sslPort(), "admin", "admin", true);
        NasLogin page = loginToFirst();
        String prompt = page.getString(R.string.cannot_confirm_address_is_secure);
        waitFor("the certificate prompt", () -> latestDialogShows(prompt));
        pressOnLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertOpensMainScreen(page);

        logOut();
        // The second login opens the main screen too. The count below shows it did so without a
        // new prompt.
        assertOpensMainScreen(loginToFirst());
        assertEquals(1, certificatePromptsShown(prompt));
    }

    @Test
    public void httpsLoginRefusedAtTheCertificatePromptLogsNothingIn() throws Exception {
        addServer(nas.host(), nas.sslPort(), "admin", "admin", true);
        NasLogin page = loginToFirst();
        String prompt = page.getString(R.string.cannot_confirm_address_is_secure);
        waitFor("the certificate prompt", () -> latestDialogShows(prompt));
        pressOnLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        // The pause gives any login work still running time to post its result before the looper
        // is idled and checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(page).peekNextStartedActivity());
        // Refusing leaves no session open at the NAS, not just no main screen.
        assertEquals(0, cgi.openSessions());
    }

    @Test
    public void httpLoginToANasThatRequiresHttpsFollowsTheRedirect() throws Exception {
        loginThroughTheHttpsRedirect();
        // A fresh login page reloads the saved list. Its first server now has SSL "1", the value
        // the redirect stored.
        assertEquals("1", Robolectric.buildActivity(NasLogin.class).setup().get().getServerList().get(0).getSSL());
    }

    @Test
    public void aNasReachedThroughTheHttpsRedirectLogsInAgainOnALaterStart() throws Exception {
        loginThroughTheHttpsRedirect();
        logOut();
        assertOpensMainScreen(loginToFirst());
    }

    @Test
    public void wrongPasswordsFixItButtonOpensTheEditPageOfThatServer() throws Exception {
        addServer(nas.host(), nas.port(), "admin", "wrong");
        NasLogin page = loginToFirst();
        waitFor("the wrong password message", () -> latestDialogShows(page.getString(R.string.incorrect_username_or_password)));
        // Item 0 of the error dialog's list is the fix-it choice that this test expects to open
        // the edit page.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditServer.class.getName(), edit.getComponent().getClassName());
        QCL_Server server = edit.getParcelableExtra("server");
        // The edit page gets the server under the "server" extra, matched by unique ID to the
        // list's first entry.
        assertEquals(page.getServerList().get(0).getUniqueID(), server.getUniqueID());
    }

    /** Opens About, presses Software update and waits for the check's answer. */
    private static String softwareUpdateAnswer() throws InterruptedException {
        AboutCommActivity about = Robolectric.buildActivity(AboutCommActivity.class).setup().get();
        about.findViewById(com.lanmetro.base.ui.R.id.qbu_IDTV_SOFTWARE_UPDATE).performClick();
        ShadowLooper.idleMainLooper();
        String checking = about.getString(R.string.qbw_software_update_checking);
        TextView status = about.findViewById(R.id.qbw_software_update_status);
        // The wait ends when the status no longer reads the "checking" text, whatever answer
        // replaced it.
        waitFor("the update check", () -> !checking.contentEquals(status.getText()));
        TextView link = about.findViewById(R.id.qbw_software_update_link);
        // The link text is appended only when the link is visible. For example, "up to date" comes
        // back alone, while a newer version comes back as the message, a space, and the file URL.
        return status.getText() + (link.getVisibility() == android.view.View.VISIBLE ? " " + link.getText() : "");
    }

    @Test
    public void softwareUpdateShowsTheLatestOrTheNewerVersionThatTheSiteOffers() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ReleaseSite site = ReleaseSite.start();
        try {
            site.pointAppAt(app.getExternalFilesDir(""));
            // With only release 3.0.0 published, the answer is the up-to-date text.
            site.publish(app.getPackageName(), "3.0.0", "100", new byte[]{1});
            assertEquals(app.getString(R.string.qbw_software_up_to_date), softwareUpdateAnswer());

            // Publishing 3.1.0 makes the same check report that version together with the file URL
            // of that release.
            ReleaseSite.Release newer = site.publish(app.getPackageName(), "3.1.0", "101", new byte[]{2});
            assertEquals(app.getString(R.string.qbw_software_new_version, "3.1.0") + " " + site.fileUrl(newer), softwareUpdateAnswer());
        } finally {
            // The site is stopped even when an assertion fails, so no server outlives the test.
            site.stop();
        }
    }
}
