/*
 * Robolectric tests that drive the tag list, task list, shared-data page, notebook tree, Settings,
 * the about and licences pages and the passcode lock of the app, then check what reaches the
 * server's store or the phone's database. The inherited helpers do the heavy lifting: `pump`
 * repeats a check until it holds, `row` waits for a list row, `send` calls the server, and
 * `openDrawerItem` opens a drawer screen. The `archive` server is started and trusted before the
 * base login and stopped after the base teardown, so every test has it running whether or not it
 * mounts it. Tests that read server state lock `store` while reading it.
 */
package com.zendavel.mobile.qnotes3.fragment;

import static com.zendavel.mobile.qnotes3.fragment.ListRows.find;
import static com.zendavel.mobile.qnotes3.fragment.ListRows.pickMenuItem;
import static com.zendavel.mobile.qnotes3.fragment.ListRows.shows;
import static com.zendavel.mobile.qnotes3.fragment.ListRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeSettingActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeUtil;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeVerifyRemoveActivity;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.LicenseDeclareActivity;
import com.zendavel.mobile.qnotes3.activity.QBU_DevelopeActivity;
import com.zendavel.mobile.qnotes3.activity.SearchResultActivity;
import com.zendavel.mobile.qnotes3.login.activity.AboutCommActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.NasCgi;
import standin.NotesServer;
import standin.StandInNas;

/** Tags, tasks, shares' link passcode, Settings (clear cache, developer row, passcode lock) and the licences page, against the stand-in NAS. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {TagsTasksSettingsJobsTest.RealTabHost.class, TagsTasksSettingsJobsTest.RealTabSpec.class})
public class TagsTasksSettingsJobsTest extends DrawerScreens {
    /** The framework's own TabHost, as on Android: Robolectric's shadow keeps the tabs' indicators out of the TabWidget. */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    // An empty shadow, like `RealTabHost`, so that Robolectric runs the framework's own `TabSpec`
    // code; together they let the shared-data test count and read the three tab indicators.
    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A second NAS that a test mounts as a site; the phone trusts its certificate before its first request. */
    private StandInNas archive;

    // Runs before each test, in place of the base login, so that `archive` is running and its
    // certificate is trusted before the phone makes any request.
    @Before
    @Override
    public void logIn() throws Exception {
        // A second server, apart from `nas`, that a test can mount as an extra site.
        archive = StandInNas.start();
        archive.trustItsCertificate();
        super.logIn();
    }

    // Replaces the base teardown so that the steps run in a fixed order.
    @After
    @Override
    public void stop() {
        // Background work may still be talking to the servers, so the app's threads must finish
        // before anything is shut down.
        site.awaitAppThreads();
        super.stop();
        // `archive` is stopped last, after the base teardown has stopped the logged-in site.
        archive.stop();
    }

    /** Waits for the row, opening the group of the given header first when the row is not shown. */
    private View rowInGroup(RecyclerView list, String header, String text) {
        // `pump` calls the lambda again and again until it returns true, so the reference carries
        // the row found in the last round out to the caller.
        AtomicReference<View> found = new AtomicReference<>();
        pump(() -> {
            // The header is clicked only in rounds where the row is missing; a row that is already
            // shown never makes this click the header again.
            View group = find(list, text) == null ? find(list, header) : null;
            if (group != null) group.performClick();
            // The row is looked up again after the click, so a group that opened during this round
            // is seen in the same round.
            found.set(find(list, text));
            return found.get() != null;
        });
        return found.get();
    }

    /** The view of a shown dialog. */
    private static View shownDialogView(int id) {
        // Goes through every dialog Robolectric has shown. It returns the view from the first
        // dialog that is still showing and holds the id; dialogs that were dismissed are skipped.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        // When no showing dialog holds the id, the test fails with that id in its message.
        throw new AssertionError("no dialog shows " + id);
    }

    @Test
    public void aTagIsRenamedAndThenDeletedOnTheServer() {
        // The tag is put straight into the server's store and onto the first note, so the list
        // shows exactly one tag.
        NotesServer.Note tagged = store.notes.values().iterator().next();
        store.tags.put("tg1", "Errands");
        tagged.tagIds.add("tg1");
        BaseActivity activity = openDrawerItem(R.id.tag);
        RecyclerView tags = activity.findViewById(R.id.tag_list_recyclerView);
        row(tags, "Errands");
        site.awaitAppThreads(); // the tags are saved a moment after the list shows, before a user's tap
        row(tags, "Errands").findViewById(R.id.more_layout).performClick();
        pickMenuItem(activity.getString(R.string.rename_tag));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Chores");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename counts as done only when the server's tag map holds the new name under the
        // same id.
        pump(() -> "Chores".equals(store.tags.get("tg1")));

        row(tags, "Chores").findViewById(R.id.more_layout).performClick();
        pickMenuItem(activity.getString(R.string.delete_tag));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting a tag on the server must also take its id off the note that carried it, so both
        // collections are checked.
        pump(() -> store.tags.isEmpty() && tagged.tagIds.isEmpty());
    }

    @Test
    public void aSiteMountedAfterSearchWasOpenedFromTheTagListShowsTheListWithNoTags() {
        // The controller is kept so that the test can drive the screen's lifecycle, for example
        // when it leaves for Search and comes back.
        ActivityController<BaseActivity> screen = openDrawerItemOnScreen(R.id.tag);
        BaseActivity activity = screen.get();
        TagListFragment tags = (TagListFragment) activity.getSupportFragmentManager().findFragmentByTag("TagListFragment");
        View noTags = tags.getView().findViewById(R.id.no_tag);
        pump(() -> noTags.getVisibility() == View.VISIBLE); // no site has tags
        SwipeRefreshLayout pull = tags.getView().findViewById(R.id.swipeRefreshLayout);
        // `setRefreshing` only shows the spinner, so the listener is called by hand, as a pull
        // would call it.
        pull.setRefreshing(true); // pull to refresh
        tags.getSwipeRefreshListener().onRefresh();
        pump(() -> !pull.isRefreshing());
        // The search item must be visible and enabled on the no-tags screen before it is tapped
        // through the menu.
        MenuItem search = tags.mToolbar.getMenu().findItem(R.id.option_search);
        assertTrue(search.isVisible() && search.isEnabled());
        tags.mToolbar.getMenu().performIdentifierAction(R.id.option_search, 0);
        assertEquals(SearchResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Stopping and then restarting the screen is the lifecycle a user goes through when coming
        // back from Search.
        screen.pause().stop();
        screen.restart().start().resume(); // back from Search
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.mount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mount pane is reached through the root view of its host field, so that its other
        // fields and its button can be found.
        View pane = activity.findViewById(R.id.mount_host).getRootView();
        ((EditText) pane.findViewById(R.id.mount_host)).setText(archive.host());
        ((EditText) pane.findViewById(R.id.mount_port)).setText(String.valueOf(archive.sslPort()));
        ListRows.tap(pane.findViewById(R.id.mount_nas_btn));
        // Two sites means the logged-in site plus the newly mounted `archive`.
        pump(() -> store.sites.size() == 2);
        long settled = System.currentTimeMillis() + 1500; // the tag list reloads each site's tags, one after another
        pump(() -> System.currentTimeMillis() > settled);
        // Checked only after the wait, so that the empty state still shows after every site's
        // reload has finished.
        assertEquals(View.VISIBLE, noTags.getVisibility());
    }

    @Test
    public void aTaskIsCheckedAndAfterTheReloadUncheckedUnderTheStatusFilter() throws Exception {
        NotesServer.Note home = store.notes.values().iterator().next();
        // A second note under the same section, so the tasks fall into two note groups.
        NotesServer.Note errands = NotesServer.of(nas).addNote(store, home.secId, "Errands", null);
        // the note of the task that is checked is the last group of the list
        send("POST", "/task", "{\"tasks\":[{\"task_id\":\"t3\",\"note_id\":\"" + errands.id + "\",\"content\":\"Call Bob\",\"checked\":0},"
                + "{\"task_id\":\"t1\",\"note_id\":\"" + home.id + "\",\"content\":\"Buy milk\",\"checked\":0},"
                + "{\"task_id\":\"t2\",\"note_id\":\"" + home.id + "\",\"content\":\"Pay rent\",\"checked\":0}]}");
        // The sync brings the server's three tasks into the phone's database before the task list
        // opens.
        site.syncAll();
        BaseActivity activity = openDrawerItem(R.id.task_management);
        RecyclerView list = activity.findViewById(R.id.taskListView);
        tap(rowInGroup(list, home.name, "Buy milk").findViewById(R.id.task_checkbox));
        // The server records the check as `checked == 1` on task `t1`.
        pump(() -> store.tasks.get("t1").checked == 1);
        assertNotNull(rowInGroup(list, home.name, "Pay rent")); // the checked task left the group of unchecked ones
        TaskListFragment tasks = null;
        // The loop keeps the last `TaskListFragment` among the activity's fragments.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskListFragment) tasks = (TaskListFragment) f;
        }
        tasks.getSwipeRefreshListener().onRefresh(); // pull to refresh: the phone takes the server's tasks
        // The phone's database stores the checked state as the string "1", so a match shows that
        // the refresh wrote the server's tasks into it.
        pump(() -> "1".equals(com.zendavel.mobile.qnotes3.database.DBUtility.getTask(app, "t1").getChecked()));
        long settled = System.currentTimeMillis() + 1500; // the reload that the changed task table starts
        // A 1.5 second wait on the wall clock, repeated through `pump`, so that the reload has
        // time to rebuild the groups before they are asserted.
        pump(() -> System.currentTimeMillis() > settled);
        assertNotNull(rowInGroup(list, home.name, "Pay rent")); // a group opens after the reload
        assertNotNull(rowInGroup(list, "Errands", "Call Bob"));

        // The filter is opened through the toolbar menu, and the dialog's "all" choice makes the
        // checked task show again in its group.
        tasks.mToolbar.getMenu().performIdentifierAction(R.id.action_task_list_status, 0); // the toolbar's status filter
        shownDialogView(R.id.action_task_list_status_all).performClick();
        View milk = rowInGroup(list, home.name, "Buy milk");
        // Under the "all" filter the checked task is shown with its box ticked.
        assertTrue(((android.widget.CheckBox) milk.findViewById(R.id.task_checkbox)).isChecked());
        tap(milk.findViewById(R.id.task_checkbox));
        // Unticking it sends `checked == 0` back to the server.
        pump(() -> store.tasks.get("t1").checked == 0);
    }

    @Test
    public void checkingTheSecondTaskOfANoteKeepsTheFirstShown() throws Exception {
        NotesServer.Note home = store.notes.values().iterator().next();
        send("POST", "/task", "{\"tasks\":[{\"task_id\":\"t1\",\"note_id\":\"" + home.id + "\",\"content\":\"Buy milk\",\"checked\":0},"
                + "{\"task_id\":\"t2\",\"note_id\":\"" + home.id + "\",\"content\":\"Pay rent\",\"checked\":0}]}");
        site.syncAll();
        BaseActivity activity = openDrawerItem(R.id.task_management);
        RecyclerView list = activity.findViewById(R.id.taskListView);
        // Only the second of the note's two tasks is checked, so the first must stay in place
        // while the second leaves the list.
        tap(rowInGroup(list, home.name, "Pay rent").findViewById(R.id.task_checkbox));
        assertNotNull(rowInGroup(list, home.name, "Buy milk")); // the checked task leaves the group, the other stays
        // These asserts run right after the tap and before the server is waited on, so they check
        // what the list shows at once.
        assertEquals(null, find(list, "Pay rent"));
        pump(() -> store.tasks.get("t2").checked == 1);
    }

    @Test
    public void aLinkPasscodeReachesTheServerAndStoppingTheLinkTakesItsRowAway() throws Exception {
        NotesServer.Note note = store.notes.values().iterator().next();
        NotesServer.Note errands = NotesServer.of(nas).addNote(store, note.secId, "Errands", null);
        // A public link for each of the two notes, so stopping one of them still leaves one row.
        send("POST", "/my/public_link?note_id=" + note.id, null);
        send("POST", "/my/public_link?note_id=" + errands.id, null);
        BaseActivity activity = openDrawerItem(R.id.shared_management);
        android.widget.TabWidget tabs = activity.findViewById(android.R.id.tabs);
        // Three tabs are found only because `RealTabHost` and `RealTabSpec` let the framework's
        // code add the indicators.
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            // The tab titles are expected in this order: shared with me, my shared data, public
            // link.
            int title = new int[]{R.string.shared_with_me, R.string.my_shared_data, R.string.public_link}[i];
            assertTrue(shows(tabs.getChildTabViewAt(i), activity.getString(title)));
        }
        // Tab 2 is the public-link list.
        RecyclerView links = sharedDataTab(activity, 2);
        setLinkPasscode(activity, links, note, "s3cret");
        pump(() -> {
            // The lock keeps the check from reading `publicLinks` while the server's threads
            // change it.
            synchronized (store) {
                return store.publicLinks.stream().anyMatch(l -> l.get("note_id").getAsString().equals(note.id)
                        && l.get("pass_code").getAsString().equals("s3cret") && l.get("passcode_protected").getAsInt() == 1);
            }
        });

        row(links, errands.name).findViewById(R.id.img_more).performClick();
        pickMenuItem(activity.getString(R.string.stop_sharing));
        // After stopping the errands link, the server keeps one link.
        pump(() -> store.publicLinks.size() == 1);
        pump(() -> find(links, errands.name) == null && find(links, note.name) != null); // the reloaded list shows the link that stays
    }

    @Test
    public void aLinkPasscodeWithSignsReachesTheServerAsTyped() throws Exception {
        NotesServer.Note note = store.notes.values().iterator().next();
        send("POST", "/my/public_link?note_id=" + note.id, null);
        BaseActivity activity = openDrawerItem(R.id.shared_management);
        // '+' and '&' have special meanings in URL-encoded forms, so this passcode shows whether
        // it reaches the server as typed.
        setLinkPasscode(activity, sharedDataTab(activity, 2), note, "tea+cake&jam");
        pump(() -> {
            synchronized (store) {
                return store.publicLinks.stream().anyMatch(l -> l.get("passcode_protected").getAsInt() == 1);
            }
        });
        synchronized (store) {
            // Only one link exists, so the first entry is the one whose passcode was set.
            assertEquals("tea+cake&jam", store.publicLinks.get(0).get("pass_code").getAsString());
        }
    }

    @Test
    public void aStopSharingThatFailedAddsNoRowToTheNextOne() throws Exception {
        // A second account to share the notes with.
        NasCgi.of(nas).addAccount("bob", "bob", false);
        NotesServer.Note note = store.notes.values().iterator().next();
        NotesServer.Note errands = NotesServer.of(nas).addNote(store, note.secId, "Errands", null);
        // Both notes are shared with that account in one call, so the "my shared data" tab has two
        // rows.
        send("PUT", "/my/share_list", "{\"note_id_list\":[\"" + note.id + "\",\"" + errands.id + "\"],\"users\":[\"bob\"],\"permission\":1}");
        BaseActivity activity = openDrawerItem(R.id.shared_management);
        RecyclerView mine = sharedDataTab(activity, 1);
        String session = app.getLoginCookie();
        // The real cookie is saved first and put back after the failed attempt, so the next step
        // runs under a valid session.
        app.setLoginCookie("QNSID=expired"); // the session has run out: stopping the note's share fails
        row(mine, note.name).findViewById(R.id.img_more).performClick();
        pickMenuItem(activity.getString(R.string.stop_sharing));
        // The failed stop is over once the latest dialog has closed; the note's share stays on the
        // server.
        pump(() -> !ShadowDialog.getLatestDialog().isShowing());
        app.setLoginCookie(session);

        android.view.Menu menu = null; // then the errands' share is stopped through the selection
        // The toolbar menu of the last `ShareFragment` among the fragments is the one used.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareFragment) menu = ((ShareFragment) f).mToolbar.getMenu();
        }
        // Multiselect mode comes first; only then does the select icon on a row pick it, and the
        // options item act on the selection.
        menu.performIdentifierAction(R.id.action_multiselect, 0);
        tap(row(mine, errands.name).findViewById(R.id.img_select));
        menu.performIdentifierAction(R.id.action_options, 0);
        pickMenuItem(activity.getString(R.string.stop_sharing));
        pump(() -> ListRows.find(mine, errands.name) == null);
        synchronized (store) {
            // Only the note's share is left, so the failed stop added nothing to the selection's
            // stop and only the errands' share was removed.
            assertEquals(List.of(note.id), store.myShares.stream().map(sh -> sh.get("note_id").getAsString()).collect(java.util.stream.Collectors.toList()));
        }
    }

    /** The list of one of the shared-data page's tabs (1 my shared data, 2 public links), shown. */
    private RecyclerView sharedDataTab(BaseActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The main looper is idled after switching pages so that the page's fragment has its view
        // when its list is read.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
    }

    /** Sets a note's link passcode through its row's menu, typing it twice in the passcode dialog. */
    private void setLinkPasscode(BaseActivity activity, RecyclerView links, NotesServer.Note note, String code) {
        row(links, note.name).findViewById(R.id.img_more).performClick();
        // In the public-link row's menu, the passcode item is the `encrypt_note` string.
        pickMenuItem(activity.getString(R.string.encrypt_note));
        AlertDialog passcode = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) passcode.findViewById(R.id.editText)).setText(code);
        ((EditText) passcode.findViewById(R.id.editText_two)).setText(code);
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void clearingTheCacheEmptiesTheNotesAndChangesTheSummary() throws Exception {
        // The sync and the wait that follows make sure the note's content is stored locally, so
        // clearing the cache has content to remove.
        site.syncAll(); // the notes' contents are on the phone
        NotesServer.Note note = store.notes.values().iterator().next();
        String localId = com.zendavel.mobile.qnotes3.database.DBUtility.getLocalNoteIDFromNoteID(app, note.id);
        pump(() -> com.zendavel.mobile.qnotes3.database.DBUtility.getNoteInfo(app, localId, false).getContent() != null);
        java.io.File shared = new java.io.File(app.getFilesDir(), "share/clip/page.html"); // a page kept from a share to the app
        shared.getParentFile().mkdirs();
        // 100,000 zero bytes, so the cache size in the summary has something to measure.
        java.nio.file.Files.write(shared.toPath(), new byte[100_000]);
        BaseActivity activity = openDrawerItem(R.id.settings);
        TextView summary = activity.findViewById(R.id.txt_cache_subtitle);
        // The summary is filled in after the screen shows, so the test waits for text before
        // saving it.
        pump(() -> summary.getText().length() > 0);
        String before = summary.getText().toString();
        activity.findViewById(R.id.btn_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After clearing, the note's local content is null while the note itself stays in the
        // database.
        assertEquals(null, com.zendavel.mobile.qnotes3.database.DBUtility.getNoteInfo(app, localId, false).getContent());
        assertFalse(shared.exists());
        // The summary is recomputed after clearing, so it must differ from the value saved before.
        pump(() -> !summary.getText().toString().equals(before));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.clear_cache_success)));
    }

    @Test
    public void theNotebookMenusPublicLinkWithAPasswordReachesTheServer() {
        NotesServer.Notebook chores = NotesServer.of(nas).addNotebook(store, "Chores");
        // The main screen is opened with the logged-in session's server as its "server" extra.
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        RecyclerView notebooks = activity.findViewById(R.id.primary_fragment).findViewById(R.id.list);
        // Clicking the site's row expands it so that the notebook rows appear under it.
        row(notebooks, store.defaultSite().connectionName).performClick();
        row(notebooks, "Chores").findViewById(R.id.img_more).performClick();
        pickMenuItem(activity.getString(R.string.get_public_link));
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> fields = new java.util.ArrayList<>();
        // Every view of the dialog is collected, and the fields are found by type and text rather
        // than by id.
        collect(link.getWindow().getDecorView(), fields);
        for (View v : fields) {
            // The radio button whose text is the password string picks the passcode-protected kind
            // of link.
            if (v instanceof android.widget.RadioButton && activity.getString(R.string.password).contentEquals(((TextView) v).getText())) v.performClick();
        }
        // Every edit text in the dialog gets the passcode.
        for (View v : fields) if (v instanceof EditText) ((EditText) v).setText("n0tebook");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(() -> {
            synchronized (store) {
                // The link is matched by the notebook's id, the passcode and the protected flag
                // together.
                return store.publicLinks.stream().anyMatch(l -> l.get("nb_id").getAsString().equals(chores.id)
                        && l.get("pass_code").getAsString().equals("n0tebook") && l.get("passcode_protected").getAsInt() == 1);
            }
        });
    }

    // Collects the view and then its children, depth first, so a dialog's whole tree ends up in
    // one flat list.
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Settings' about page (the about screen it starts), after its version was tapped seven times when the tapping is wanted. */
    private Activity openAbout(BaseActivity settings, boolean tapVersionSevenTimes) {
        // Tapping the about row starts the about screen, which is then built by hand from the
        // started intent.
        settings.findViewById(R.id.txt_about_title).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutCommActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutPage = Robolectric.buildActivity(AboutCommActivity.class, about).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag false the loop stops before the first tap; with it true the version is
        // tapped exactly seven times.
        for (int i = 0; tapVersionSevenTimes && i < 7; i++) aboutPage.findViewById(R.id.qbu_IDTV_Version).performClick();
        return aboutPage;
    }

    /** Settings → About → Licenses. */
    private LicenseDeclareActivity openLicences() {
        // The about page is opened without the seven taps, then its license item starts the
        // licences page.
        Activity about = openAbout(openDrawerItem(R.id.settings), false);
        about.findViewById(R.id.qbu_IDTV_LICENSE).performClick();
        Intent licences = shadowOf(about).getNextStartedActivity();
        LicenseDeclareActivity page = Robolectric.buildActivity(LicenseDeclareActivity.class, licences).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void sevenTapsOnTheVersionShowTheDeveloperRowThatOpensTheDeveloperPage() {
        ActivityController<BaseActivity> screen = openDrawerItemOnScreen(R.id.settings);
        BaseActivity activity = screen.get();
        View developer = activity.findViewById(R.id.developer_option_field);
        // The developer row is hidden before the version taps.
        assertEquals(View.GONE, developer.getVisibility());
        // Settings is stopped while the about page runs on top of it.
        screen.pause().stop();
        openAbout(activity, true);
        // Coming back to Settings is where the row's visibility is read again, so the row is
        // checked only after resuming.
        screen.restart().start().resume(); // back on Settings
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, developer.getVisibility());
        assertTrue(shows(developer, activity.getString(R.string.qbu_developer_mode)));
        developer.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(QBU_DevelopeActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(QBU_DevelopeActivity.class, page).setup();
    }

    @Test
    public void aTappedLicenceShowsItsTextUnderItsTitle() throws Exception {
        LicenseDeclareActivity page = openLicences();
        ListView list = page.findViewById(com.lanmetro.base.ui.R.id.IDLV_SERVERS);
        // `getPosition` finds the library's index in the adapter.
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition("androidx.appcompat");
        // List children hold only the visible rows, so the child index is the adapter position
        // minus the first visible position, for example position 5 with first visible 2 gives
        // child 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The row must be shown and enabled, as a user would need in order to tap it.
        assertTrue("a user can't tap " + row, row.isShown() && row.isEnabled());
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("androidx.appcompat", page.getSupportActionBar().getTitle());
        WebView text = (WebView) ((ViewGroup) page.findViewById(R.id.content_container)).getChildAt(0);
        // The loaded URL is turned back into an asset path by dropping the asset URL prefix, so
        // the asset can be read and its start compared.
        String asset = shadowOf(text).getLastLoadedUrl().replace("file:///android_asset/", "");
        try (java.io.InputStream shown = page.getAssets().open(asset)) {
            assertTrue(new String(shown.readAllBytes()).startsWith("AndroidX AppCompat (androidx.appcompat) is used under the Apache License"));
        }
    }

    @Test
    public void theLicencesPageListsTheLibrariesOfTheBuild() {
        LicenseDeclareActivity page = openLicences();
        ListView list = page.findViewById(com.lanmetro.base.ui.R.id.IDLV_SERVERS);
        List<String> names = new java.util.ArrayList<>();
        // Every adapter item's text is collected so that the assert message lists all the names
        // when a library is missing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("androidx.appcompat", "Glide", "volley", "guava",
                "com.google.code.gson", "kotlin", "Bouncy Castle Cryptography APIs")));
    }

    /** Taps the digits on the passcode keypad of the given page. */
    private static void typePasscode(Activity keypad, String digits) {
        int[] keys = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
                R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        // `digit - '0'` turns a character into its key index, for example '7' gives 7; a character
        // that is not a digit would fall outside the ten-entry array.
        for (char digit : digits.toCharArray()) tap(keypad.findViewById(keys[digit - '0']));
        // The main looper is run two seconds forward so that work the keypad delays after the last
        // digit has time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The keypad that the passcode page starts asks for a new passcode twice; then the page is back in front. */
    private static void setNewPasscode(ActivityController<QBW_PasscodeSettingActivity> page, String digits) {
        // The passcode page is paused while the keypad activity is in front of it.
        Intent keypad = shadowOf(page.get()).getNextStartedActivity();
        page.pause();
        assertEquals(QBW_PasscodeInputActivity.class.getName(), keypad.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(QBW_PasscodeInputActivity.class, keypad).setup().get();
        // Typed twice: once to enter the new passcode and once to confirm it; after that the
        // keypad finishes.
        typePasscode(input, digits);
        typePasscode(input, digits);
        assertTrue(input.isFinishing());
        page.resume();
    }

    @Test
    public void turningThePasscodeLockOffAgainAfterAVerifiedTurnOffAsksForThePasscode() {
        BaseActivity settings = openDrawerItem(R.id.settings);
        // Tapping the passcode row in Settings starts the passcode settings page.
        tap(settings.findViewById(R.id.passcode_enable));
        ActivityController<QBW_PasscodeSettingActivity> page =
                Robolectric.buildActivity(QBW_PasscodeSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        View lockRow = page.get().findViewById(R.id.passcode_enable);
        SwitchCompat lockSwitch = page.get().findViewById(R.id.passcode_enable_Btn);
        // The lock is turned on through its row, which starts the keypad that `setNewPasscode`
        // goes through.
        tap(lockRow);
        setNewPasscode(page, "1234");

        tap(lockSwitch); // off: the passcode is asked for first
        Intent verify = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(QBW_PasscodeVerifyRemoveActivity.class.getName(), verify.getComponent().getClassName());
        Activity verifyPage = Robolectric.buildActivity(QBW_PasscodeVerifyRemoveActivity.class, verify).setup().get();
        typePasscode(verifyPage, "1234");
        assertTrue(verifyPage.isFinishing());
        // The result of the verify page is handed back by hand, as Android would return it to the
        // settings page.
        shadowOf(page.get()).receiveResult(verify, shadowOf(verifyPage).getResultCode(), null);
        // With the passcode verified, the lock flag reads 0, which means off.
        assertEquals(0, QBW_PasscodeUtil.getPasscodeEnabled(page.get()));

        tap(lockRow); // on again, from the row this time
        setNewPasscode(page, "5678");
        // Setting the new passcode must tick the switch again.
        assertTrue(lockSwitch.isChecked());
        tap(lockSwitch); // off again: the new passcode is asked for too
        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull("nothing asked for the passcode", next);
        assertEquals(QBW_PasscodeVerifyRemoveActivity.class.getName(), next.getComponent().getClassName());
        // No passcode was typed on the new verify page, so the lock flag still reads 1.
        assertEquals(1, QBW_PasscodeUtil.getPasscodeEnabled(page.get()));
    }
}
