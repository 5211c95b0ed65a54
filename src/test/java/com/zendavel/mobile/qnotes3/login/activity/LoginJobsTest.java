/*
 * Drives the login activities end to end under Robolectric against a NAS CGI server on loopback.
 * Servers are added through EditServer, listed and tapped in NasLogin, and each test then checks
 * started activities, shown dialogs and the server's open session count. Tests set up the cgi
 * account or firmware before tapping a server, then poll with waitFor until the background login
 * work posts its result to the main thread. LAN search is pointed at loopback through two system
 * properties, which tearDown clears so later tests see the defaults.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPBaseControl;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import standin.NasCgi;

/** The server list jobs against the stand-in NAS on loopback: add, search, log in, errors, delete, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends NasLoginScreens {
    /**
     * Runs after every test, including those that never set the search properties or started a
     * search responder.
     */
    @After
    public void tearDown() {
        System.clearProperty(QCL_UDPBaseControl.PROPERTY_BROADCAST_ADDRESS);
        System.clearProperty(QCL_UDPBaseControl.PROPERTY_SEARCH_PORT);
        cgi.stopSearchResponder();
        // the stand-in NAS stops after this (NasLoginScreens.stopNas)
    }

    @Test
    public void addNasByHandAndSeeItInTheList() {
        // An empty host must be rejected on the page itself: the activity stays open and shows the
        // no-host error text instead of finishing.
        EditServer refused = addServer("", nas.port(), "admin", "admin");
        assertFalse(refused.isFinishing());
        assertEquals(refused.getString(R.string.edit_server_no_host),
                ((TextView) refused.findViewById(R.id.edit_server_error)).getText().toString());

        // A valid entry finishes with RESULT_OK; the list opened next must then hold exactly one
        // server, which also shows the refused entry was never saved.
        EditServer page = addServer(nas.host(), nas.port(), "admin", "admin");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        NasLogin list = openServerList();
        assertEquals(1, list.getServerList().size());
        QCL_Server saved = list.getServerList().get(0);
        // The name is checked even though it is not one of addServer's arguments.
        assertEquals("Office NAS", saved.getName());
        assertEquals(nas.host(), saved.getHost());
        assertEquals("admin", saved.getUsername());
    }

    @Test
    public void lanSearchFindsTheStandInAndOpensTheEditPage() throws Exception {
        // The responder port is passed as 0 and the returned port is used, so the search is sent
        // to whatever port the responder actually bound.
        int responder = cgi.startSearchResponder(0);
        System.setProperty(QCL_UDPBaseControl.PROPERTY_BROADCAST_ADDRESS, "127.0.0.1");
        System.setProperty(QCL_UDPBaseControl.PROPERTY_SEARCH_PORT, String.valueOf(responder));
        // setup() takes the activity through create, start and resume, which starts the search;
        // replies come back asynchronously, so the adapter is polled until it holds at least one
        // server.
        SearchNasActivity search = Robolectric.buildActivity(SearchNasActivity.class).setup().get();
        ListView found = search.findViewById(com.lanmetro.base.wrapper.R.id.IDLV_SERVERS);
        waitFor("a search result", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        QCL_Server server = (QCL_Server) found.getAdapter().getItem(0);
        assertEquals(cgi.serverName, server.getName());

        // performItemClick with a null view still fires the item listener for position 0; the
        // started intent must target EditServer and carry the found server under the "server"
        // extra.
        found.performItemClick(null, 0, 0);
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(EditServer.class.getName(), edit.getComponent().getClassName());
        assertEquals(cgi.serverName, ((QCL_Server) edit.getParcelableExtra("server")).getName());
    }

    @Test
    public void loginOpensTheMainScreenAndLogoutEndsTheSession() throws Exception {
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin page = openServerList();
        tapServer(page, 0);
        // Login finishes on background work, so the test peeks until an activity has been started,
        // then takes it with getNextStartedActivity, which removes it from the queue.
        waitFor("the main screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(BaseActivity.FIRST_LOGIN, false));
        assertTrue(main.getBooleanExtra(BaseActivity.SHOW_LOGIN_OK, false));
        assertNotNull(main.getParcelableExtra("server"));
        // The session id kept by the app must be one the cgi issued; it is kept so the logout
        // check can confirm the server dropped it.
        String sid = AppController.getInstance().getLoginSession().getSid();
        assertTrue(NasCgi.isValidSid(sid));

        // Logout is triggered by launching NasLogin again with ACTION_LOGOUT; the sid wait shows
        // the server ended the session, and isLogin shows the app's own state was cleared.
        Intent logout = NasLogin.createIntent(RuntimeEnvironment.getApplication()).setAction(CommonResource.ACTION_LOGOUT);
        Robolectric.buildActivity(NasLogin.class, logout).setup();
        waitFor("the session to end", () -> !NasCgi.isValidSid(sid));
        assertFalse(AppController.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordShowsItsMessageAndStaysOnTheList() throws Exception {
        addServer(nas.host(), nas.port(), "admin", "wrong");
        NasLogin page = openServerList();
        tapServer(page, 0);
        String message = page.getString(R.string.incorrect_username_or_password);
        waitFor("the wrong password message", () -> latestDialogShows(message));
        // A refused login starts no activity, keeps the list page open and leaves no session open
        // on the server.
        assertNull(shadowOf(page).peekNextStartedActivity());
        assertFalse(page.isFinishing());
        assertEquals(0, cgi.openSessions());
    }

    @Test
    public void firmwareOlderThanTheAppNeedsIsRefused() throws Exception {
        // Firmware 4.2.10 sorts below 4.3.0 part by part (4 equals 4, then 2 is less than 3), so
        // the login must stop with the message formatted with "4.3.0".
        cgi.firmwareVersion = "4.2.10";
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin page = openServerList();
        tapServer(page, 0);
        String message = page.getString(R.string.only_support_nas_firmware_version_and_above, "4.3.0");
        waitFor("the firmware message", () -> latestDialogShows(message));
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void unreachableAddressShowsConnectionFailure() throws Exception {
        // The port comes from a socket that is closed again when the try block ends, so no
        // listener remains there and the connection is refused instead of waiting for a timeout.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        addServer(nas.host(), closedPort, "admin", "admin");
        NasLogin page = openServerList();
        tapServer(page, 0);
        String message = page.getString(R.string.connection_failure);
        waitFor("the connection failure message", () -> latestDialogShows(message));
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void twoStepCodeWrongThenRight() throws Exception {
        // Turning on two-step with a set authenticator code makes the password step succeed and
        // then ask for the code.
        NasCgi.Account admin = cgi.account("admin");
        admin.twoStep = true;
        admin.authenticatorCode = "246810";
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin page = openServerList();
        tapServer(page, 0);

        waitFor("the 2-step dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edittext_SecurityCodeInput) != null);
        Dialog twoStep = ShadowDialog.getLatestDialog();
        ((EditText) twoStep.findViewById(R.id.edittext_SecurityCodeInput)).setText("111111");
        // The code typed in above does not match the account's code, so the wrong-code message is
        // expected.
        twoStep.findViewById(R.id.button_Login).performClick();
        String wrong = page.getString(R.string.incorrect_security_code_please_try_again);
        waitFor("the wrong code message", () -> latestDialogShows(wrong));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper after dismissing the error lets the code entry dialog be shown
        // again; the rejected code must not have opened a session.
        ShadowLooper.idleMainLooper();
        assertEquals(0, cgi.openSessions());

        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edittext_SecurityCodeInput)).setText("246810");
        again.findViewById(R.id.button_Login).performClick();
        waitFor("the session", () -> cgi.openSessions() == 1);
        // The session can appear before the main screen is started, so both are awaited.
        waitFor("the main screen", () -> shadowOf(page).peekNextStartedActivity() != null); // the login has ended
    }

    @Test
    public void deleteServerFromTheList() {
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin page = openServerList();
        ListView list = page.findViewById(R.id.nas_login_server_list);
        // Robolectric does not lay out list rows on its own; populateItems creates the child views
        // so getChildAt(0) and its edit button exist.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.button_ServerMoreEdit).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the menu is expected to delete the server; reopening the list checks that the
        // deletion was stored, not only removed from this page.
        shadowOf(menu).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(page.getServerList().isEmpty());
        assertTrue(openServerList().getServerList().isEmpty());
    }

    /**
     * Counts every dialog shown so far that contains a security code field; getLatestDialog alone
     * cannot tell a freshly shown dialog from an old one still on record.
     */
    private static long twoStepDialogsShown() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.edittext_SecurityCodeInput) != null).count();
    }

    @Test
    public void aRememberedLoginSkipsTwoStepNextTime() throws Exception {
        NasCgi.Account admin = cgi.account("admin");
        admin.twoStep = true;
        admin.authenticatorCode = "135790";
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin first = openServerList();
        tapServer(first, 0);
        waitFor("the 2-step dialog", () -> twoStepDialogsShown() == 1);
        Dialog twoStep = ShadowDialog.getLatestDialog();
        ((EditText) twoStep.findViewById(R.id.edittext_SecurityCodeInput)).setText("135790");
        twoStep.findViewById(R.id.button_Login).performClick();
        waitFor("the main screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        // Takes the main screen intent off the first page's queue before logging out.
        shadowOf(first).getNextStartedActivity();
        Intent logout = NasLogin.createIntent(RuntimeEnvironment.getApplication()).setAction(CommonResource.ACTION_LOGOUT);
        Robolectric.buildActivity(NasLogin.class, logout).setup();
        // Waiting for zero open sessions makes sure the second login starts a new session rather
        // than reusing the first.
        waitFor("the logout", () -> cgi.openSessions() == 0);

        NasLogin second = openServerList();
        tapServer(second, 0);
        waitFor("the main screen again", () -> shadowOf(second).peekNextStartedActivity() != null);
        // The second login reaches the main screen while the count is still 1, so no new code
        // dialog was shown.
        assertEquals(1, twoStepDialogsShown());
    }

    @Test
    public void twoStepBySecurityQuestionWrongThenRight() throws Exception {
        NasCgi.Account admin = cgi.account("admin");
        admin.twoStep = true;
        admin.lostPhone = 2;
        admin.securityQuestion = "Name of your first pet?";
        admin.securityAnswer = "rex";
        addServer(nas.host(), nas.port(), "admin", "admin");
        NasLogin page = openServerList();
        tapServer(page, 0);
        waitFor("the 2-step dialog", () -> twoStepDialogsShown() == 1);
        // Choosing another way to verify must switch to the security question, whose text is taken
        // from the account.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_VerifyAnotherWay).performClick();

        waitFor("the question", () -> latestDialogShows("Name of your first pet?"));
        Dialog question = ShadowDialog.getLatestDialog();
        ((EditText) question.findViewById(R.id.edittext_SecurityAnswerInput)).setText("cat");
        question.findViewById(R.id.button_Login).performClick();
        String wrong = page.getString(R.string.incorrect_answer);
        waitFor("the wrong answer message", () -> latestDialogShows(wrong));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // As in the code flow, a wrong answer must not open a session, and the answer dialog is
        // shown again after the message is dismissed.
        assertEquals(0, cgi.openSessions());

        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edittext_SecurityAnswerInput)).setText("rex");
        again.findViewById(R.id.button_Login).performClick();
        waitFor("the session", () -> cgi.openSessions() == 1);
        waitFor("the main screen", () -> shadowOf(page).peekNextStartedActivity() != null); // the login has ended
    }
}
