/*
 * Drives the help desk reached from the About screen's help request, against a StandInCloud
 * holding one user and HelpdeskTickets installed on it. openHelpdesk clicks help request, loads
 * the QHL_QidLogin page, and signs in through signInOnThePage. It hands the returned redirect to
 * the page's WebViewClient, then builds QHL_HelpdeskBaseActivity from the intent that follows. The
 * tests submit a ticket and read it back, check that a ticket without a subject is refused, and
 * check that a second help request skips sign-in. Views are found by the text they show after the
 * window is measured and laid out, and HelpdeskTickets confirms what the server stored.
 */
package com.zendavel.helpdesk;

import static com.zendavel.mobile.qnotes3.login.activity.CloudJobsTest.signInOnThePage;
import static com.zendavel.mobile.qnotes3.login.activity.NasLoginScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.helpdesk.base.QHL_HelpdeskBaseActivity;
import com.zendavel.mobile.qnotes3.login.activity.AboutCommActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import standin.HelpdeskTickets;
import standin.StandInCloud;

/** The help desk from About › Help request, against the stand-in cloud and its help desk. */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskJobsTest {
    /**
     * A new cloud per test, created in setUp and stopped in tearDown.
     */
    private StandInCloud cloud;
    /**
     * Reads the tickets the server holds for a user id, so the tests can check storage apart from
     * the screen.
     */
    private HelpdeskTickets desk;

    @Before
    public void setUp() throws Exception {
        cloud = StandInCloud.start();
        // User id "u-ann" is what desk.ticketsOf is queried with; the email and password are what
        // the sign-in page is filled with.
        cloud.addUser("u-ann", "ann@example.com", "secret", "Ann");
        desk = HelpdeskTickets.install(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** About › Help request, then the cloud sign-in page as a user fills it in; returns the help desk. */
    private QHL_HelpdeskBaseActivity openHelpdesk() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        AboutCommActivity about = Robolectric.buildActivity(AboutCommActivity.class).setup().get();
        about.findViewById(com.lanmetro.base.ui.R.id.qbu_IDTV_HELPREQUEST).performClick();
        // When the user is not yet signed in, the help request must first open QHL_QidLogin;
        // getNextStartedActivity also removes that intent from the queue.
        Intent login = shadowOf(about).getNextStartedActivity();
        assertEquals(QHL_QidLogin.class.getName(), login.getComponent().getClassName());

        QHL_QidLogin page = Robolectric.buildActivity(QHL_QidLogin.class, login).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The shadow WebView only records loads, so the page's redirect is handed straight to the
        // client's shouldOverrideUrlLoading, as a browser following it would.
        String redirect = signInOnThePage(shadowOf(web).getLastLoadedUrl(), "ann@example.com", "secret");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Sign-in finishes asynchronously; peek leaves the intent queued, so the next line still
        // receives it.
        waitFor("the help desk", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent helpdesk = shadowOf(page).getNextStartedActivity();
        assertEquals(QHL_HelpdeskBaseActivity.class.getName(), helpdesk.getComponent().getClassName());
        // The help desk must be opened with key_page_type 3; a missing extra would read as 0 and
        // fail.
        assertEquals(3, helpdesk.getIntExtra("key_page_type", 0));
        QHL_HelpdeskBaseActivity activity = Robolectric.buildActivity(QHL_HelpdeskBaseActivity.class, helpdesk).setup().get();
        // The "Report a problem" row appearing marks the ticket list as loaded.
        waitFor("the ticket list", () -> row(activity, "Report a problem") != null);
        return activity;
    }

    /**
     * Sets the text directly, with no key events, so the field must already be on screen.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void submitATicketAndReadItBack() throws Exception {
        QHL_HelpdeskBaseActivity helpdesk = openHelpdesk();
        row(helpdesk, "Report a problem").performClick();
        // Runs the work the click posted to the main looper, so the submit form is on screen
        // before its fields are read.
        ShadowLooper.idleMainLooper();
        // The form's email comes prefilled from the signed-in account.
        assertEquals("ann@example.com", text(helpdesk, R.id.qbu_et_submit_ticket_email));

        shadowOf(helpdesk).clickMenuItem(R.id.qhl_helpdesk_create_ticket_info);
        ShadowLooper.idleMainLooper();
        // The view can exist before its text is filled, so the wait also requires a non-empty OS
        // version.
        waitFor("the environment page", () -> helpdesk.findViewById(R.id.qbu_tv_environment_os_version) != null
                && !text(helpdesk, R.id.qbu_tv_environment_os_version).isEmpty());
        assertEquals("Android version", text(helpdesk, R.id.qbu_tv_environment_os_version_title));
        // Back returns from the environment page to the form, whose subject and description fields
        // are typed into next.
        helpdesk.onBackPressed();
        ShadowLooper.idleMainLooper();

        type(helpdesk, R.id.qbu_et_submit_ticket_subject, "Sync stops");
        type(helpdesk, R.id.qbu_et_submit_ticket_description, "The notes stop syncing after an hour.");
        shadowOf(helpdesk).clickMenuItem(R.id.qhl_helpdesk_create_ticket_send);
        waitFor("the ticket in the list", () -> row(helpdesk, "Sync stops") != null);
        // Exactly one ticket is stored on the server under the user's id.
        assertEquals(1, desk.ticketsOf("u-ann").size());

        row(helpdesk, "Sync stops").performClick();
        waitFor("the ticket's detail", () -> row(helpdesk, "The notes stop syncing after an hour.") != null);
        // The detail must also show the display name "Ann" given in setUp.
        assertNotNull(row(helpdesk, "Ann"));
    }

    @Test
    public void aTicketWithoutSubjectIsRefused() throws Exception {
        QHL_HelpdeskBaseActivity helpdesk = openHelpdesk();
        row(helpdesk, "Provide feedback").performClick();
        ShadowLooper.idleMainLooper();
        type(helpdesk, R.id.qbu_et_submit_ticket_description, "Please add dark mode.");
        shadowOf(helpdesk).clickMenuItem(R.id.qhl_helpdesk_create_ticket_send);
        // The refusal must be a showing dialog whose text holds the message; a dialog from an
        // earlier step that is closed does not count.
        waitFor("the refusal", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), "Enter a subject and a description.") != null;
        });
        // A refused ticket must not reach the server.
        assertTrue(desk.ticketsOf("u-ann").isEmpty());
    }

    @Test
    public void helpRequestOnceSignedInOpensTheHelpdeskStraightAway() throws Exception {
        // The first call signs in; after that, the same click on a fresh About screen must start
        // the help desk directly, with no sign-in page.
        openHelpdesk();
        AboutCommActivity about = Robolectric.buildActivity(AboutCommActivity.class).setup().get();
        about.findViewById(com.lanmetro.base.ui.R.id.qbu_IDTV_HELPREQUEST).performClick();
        waitFor("the help desk", () -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(QHL_HelpdeskBaseActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity page, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The list row (or any view) that shows text, or null. */
    private static View row(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        // Measuring and laying out the whole window at 1080×1920 makes lists create their row
        // views, which exist only after layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View label = find(root, text);
        if (label == null) return null;
        View v = label;
        while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v.hasOnClickListeners() ? v : label;
    }

    private static View find(View view, String text) {
        // Matching is by substring, so "Sync" would also find "Sync stops". EditText fields are
        // skipped so typed or prefilled input does not count as a label, and views that are not
        // shown are ignored.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first, checking the view itself before its children in order, so the first match in
     * layout order wins.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
