/*
 * Drives the main screen's notebook tree and note lists against the notes server after a login.
 * Each test seeds notebooks, sections, notes or accounts on the server, syncs, opens the screen,
 * acts through rows, menus, dialogs and the share page, then pumps until the server's store shows
 * the result. A second NAS is started and its certificate trusted before every test, though only
 * the mount test reaches it; stop() shuts both down and clears the static editor fragment. Reads
 * of the store that the server may change meanwhile are made under the store's own lock.
 */
package com.zendavel.mobile.qnotes3.fragment;

import static com.zendavel.mobile.qnotes3.fragment.ListRows.pickMenuItem;
import static com.zendavel.mobile.qnotes3.fragment.ListRows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.SharePageActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.ContactModel;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.NasCgi;
import standin.NotesServer;
import standin.StandInNas;

/** The note lists, the notebook tree's moves, the trash and mounting, through the main screen after a login to the stand-in NAS. */
@RunWith(RobolectricTestRunner.class)
public class NoteListJobsTest {
    private NotesTestSite site;
    private NotesServer server;
    private NotesServer.Store store;
    private AppController app;
    private StandInNas secondNas;
    private NotesServer.Note bills, letters; // the notes that shareBillsAndLetters() adds

    @Before
    public void logIn() throws Exception {
        // a second NAS, reached over https once mounted; the phone trusts its certificate
        secondNas = StandInNas.start();
        secondNas.trustItsCertificate();
        site = NotesTestSite.loggedInWithSession();
        server = site.server;
        store = site.store;
        app = site.app;
        app.setNS3Version("3.9.6"); // as the login reads it from the NAS's package list
    }

    @After
    public void stop() {
        BaseActivity.noteEditorFragment = null;
        site.stop();
        secondNas.stop();
    }

    private void pump(BooleanSupplier done) {
        site.pump(done);
    }

    private BaseActivity openMainScreen() {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // a second passes before the first tap: the main screen takes its note panes away a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the tree then loads the notebooks from the server under a "Loading" dialog: a user waits for it to go
        pump(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && ListRows.shows(d.getWindow().getDecorView(), app.getString(R.string.loading))));
        return activity;
    }

    private static RecyclerView tree(BaseActivity activity) {
        // The tree is the RecyclerView inside the primary fragment; its rows are sites, notebooks
        // and sections, as the paths below show.
        return activity.findViewById(R.id.primary_fragment).findViewById(R.id.list);
    }

    private View open(RecyclerView tree, String... path) {
        return ListRows.open(site, tree, path);
    }

    /** The note list of a section, opened through the notebook tree. */
    private RecyclerView openSection(BaseActivity activity, String notebook, String section) {
        // Every path starts at the site row named StandInNAS, then the notebook and section.
        open(tree(activity), "StandInNAS", notebook, section).performClick();
        // The note list fragment is created after the tap, so its view is waited for before the
        // list is read.
        pump(() -> activity.getNoteListFragment() != null && activity.getNoteListFragment().getView() != null);
        return activity.getNoteListFragment().getView().findViewById(R.id.note_list);
    }

    private View row(RecyclerView list, String text) {
        return ListRows.row(site, list, text);
    }

    private static View find(RecyclerView list, String text) {
        return ListRows.find(list, text);
    }

    private static List<String> titles(RecyclerView notes) {
        List<String> titles = new ArrayList<>();
        // rows with a null text yields every row; each title is read from the row's title view.
        for (View row : rows(notes, null)) titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button may start disabled until the dialog is ready, so it is waited for
        // before the click, and the looper is idled afterwards so the result is handled.
        pump(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the spinner's entry of that name once the spinner has its list. As a tap on the list, the spinner's listener
     * hears of it once, at the next layout (Robolectric's setSelection(int) also calls it at once: a second section list
     * could then come after the pick and undo it).
     */
    private void choose(Spinner spinner, String name) {
        pump(() -> {
            // Idling inside the condition lets the spinner's adapter arrive and lets the pending
            // layout deliver the pick.
            shadowOf(Looper.getMainLooper()).idle();
            if (spinner.getAdapter() == null) return false;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                // An entry matches if its text contains the name, or if it is a Notebook or
                // Section whose stored name equals it exactly.
                if (spinner.getAdapter().getItem(i).toString().contains(name) || name.equals(nameOf(spinner.getAdapter().getItem(i)))) {
                    spinner.setSelection(i, false);
                    return true;
                }
            }
            return false;
        });
    }

    private static String nameOf(Object item) {
        // The name getters give a second match for model objects, whose toString may not be their
        // name.
        if (item instanceof com.zendavel.mobile.qnotes3.model.Notebook) return ((com.zendavel.mobile.qnotes3.model.Notebook) item).getNb_name();
        if (item instanceof com.zendavel.mobile.qnotes3.model.Section) return ((com.zendavel.mobile.qnotes3.model.Section) item).getSec_name();
        return null;
    }

    private static List<Spinner> spinners(View view) {
        // Depth-first over the view tree, so spinners come in tree order, which is why index 0 and
        // index 1 are used below as notebook and then section.
        List<Spinner> found = new ArrayList<>();
        if (view instanceof Spinner) found.add((Spinner) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(spinners(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static long countNamed(NotesServer.Store store, String name) {
        // Trashed notes are left out, so a note sent to the trash does not count as a second copy.
        synchronized (store) {
            return store.notes.values().stream().filter(n -> n.name.equals(name) && !n.trashed).count();
        }
    }

    /** A note made in the open section's list with its plus button, given a title and a text, and left. */
    private static void newNote(BaseActivity activity, String title, String text) throws Exception {
        View plus = activity.getNoteListFragment().getView().findViewById(R.id.fab_action);
        ListRows.tap(plus);
        // Idled so the editor fragment created by the plus tap exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment editor = BaseActivity.noteEditorFragment;
        ((EditText) editor.getView().findViewById(R.id.note_title)).setText(title);
        // the page hands the document back after a change
        NotesTestSite.pageCalls(editor.getView().findViewById(R.id.editor), "contentCallback", EditorUtil.getTextNoteContent(text), "[]");
        while (editor.isInEditMode()) activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterLoginEachNoteIsListedOnceAndANewNoteReachesTheServerOnce() throws Exception {
        // Synced first so the default notebook, section and note are local before the screen
        // opens.
        site.syncAll();
        BaseActivity activity = openMainScreen();
        RecyclerView notes = openSection(activity, "My Notebook", "New section");
        // row waits until the row shows; then exactly one row with that title may exist, so the
        // login did not list the note twice.
        row(notes, "New note");
        assertEquals(1, rows(notes, "New note").size());

        newNote(activity, "Shopping", "bread");
        // Two syncs: after the first one the pump waits for the note to reach the server, and the
        // second must not send it again, which the count of exactly one checks.
        site.syncAll();
        pump(() -> countNamed(store, "Shopping") > 0);
        site.syncAll();
        assertEquals(1, countNamed(store, "Shopping"));
        assertEquals(1, rows(notes, "Shopping").size());
    }

    @Test
    public void aSectionsNotesSortByTitle() {
        NotesServer.Section fruit = server.addSection(store, store.defaultNbId, "Fruit");
        // Added out of order, so neither sort direction can match the order of insertion by
        // chance.
        for (String name : new String[]{"Banana", "Cherry", "Apple"}) server.addNote(store, fruit.id, name, null);
        site.syncAll();
        BaseActivity activity = openMainScreen();
        RecyclerView notes = openSection(activity, "My Notebook", "Fruit");
        row(notes, "Apple");
        View bar = activity.findViewById(R.id.rl_note_sorting);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.performClick(); // the sort choices; the name keeps the order shown (newest first: descending)
        // sheetList returns the first RecyclerView in the latest dialog, the sort sheet, and the
        // row named Name is tapped in it.
        row(sheetList(), "Name").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Traced: choosing Name gives descending order first, so Cherry, Banana, Apple.
        assertEquals(List.of("Cherry", "Banana", "Apple"), titles(notes));
        assertEquals("Name", ((TextView) bar.findViewById(R.id.tv_sorting_option)).getText().toString());

        bar.performClick(); // the chosen field again turns the order round
        row(sheetList(), "Name").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Apple", "Banana", "Cherry"), titles(notes));
    }

    @Test
    public void aSectionsListAndTheTrashShowTheirTitles() {
        server.addSection(store, store.defaultNbId, "Japan");
        site.syncAll();
        BaseActivity activity = openMainScreen();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_major);
        openSection(activity, "My Notebook", "Japan");
        // The toolbar title is the open section's name.
        assertEquals("Japan", String.valueOf(toolbar.getTitle()));

        // Back leaves the section list for the tree, where the trash row is opened next.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        open(tree(activity), "StandInNAS", app.getString(R.string.trash_can)).performClick();
        pump(() -> activity.getNoteListFragment() != null && activity.getNoteListFragment().getView() != null);
        assertEquals(app.getString(R.string.trash_can), String.valueOf(toolbar.getTitle()));
    }

    private static RecyclerView sheetList() {
        // Idled so the sheet is laid out before its list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return find(content);
    }

    private static RecyclerView find(View view) {
        // Depth-first; returns the first RecyclerView found, or null when the tree holds none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void twoSelectedNotesMoveToAnotherSectionAndOneIsDeleted() {
        NotesServer.Section inbox = server.addSection(store, store.defaultNbId, "Inbox");
        NotesServer.Section archive = server.addSection(store, store.defaultNbId, "Archive");
        // Three notes in Inbox: two are moved, the third stays behind to be deleted.
        NotesServer.Note a = server.addNote(store, inbox.id, "Bills", null);
        NotesServer.Note b = server.addNote(store, inbox.id, "Letters", null);
        NotesServer.Note c = server.addNote(store, inbox.id, "Flyers", null);
        site.syncAll();
        BaseActivity activity = openMainScreen();
        RecyclerView notes = openSection(activity, "My Notebook", "Inbox");
        Toolbar toolbar = activity.findViewById(R.id.toolbar_major);

        row(notes, "Bills").performLongClick(); // the selection starts
        row(notes, "Letters").performClick();
        // The toolbar title becomes the selection count: one long press plus one tap gives "2".
        assertEquals("2", toolbar.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_move, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The move dialog fills its spinners after it shows; the first is the notebook, and a
        // second, the section, appears only once a notebook is chosen, hence the wait for two.
        pump(() -> !spinners(dialog).isEmpty());
        choose(spinners(dialog).get(0), "My Notebook");
        pump(() -> spinners(dialog).size() == 2);
        choose(spinners(dialog).get(1), "Archive");
        confirm();
        // Both moved notes' section ids on the server must now point to Archive, while the third
        // stays in Inbox.
        pump(() -> archive.id.equals(a.secId) && archive.id.equals(b.secId));
        assertEquals(inbox.id, c.secId);
        // The moved rows must leave the open list.
        pump(() -> find(notes, "Bills") == null && find(notes, "Letters") == null);

        row(notes, "Flyers").performLongClick();
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        // Deleting only marks the note as trashed on the server; the two moved notes stay
        // untouched.
        pump(() -> c.trashed);
        assertTrue(!a.trashed && !b.trashed);
    }

    @Test
    public void twoSelectedNotesSharedToANasUserAndAnAddressThatIsNoNasUserNameTheAddressInADialog() {
        // Added on the NAS so that the share page can suggest it as a NAS user.
        NasCgi.of(site.nas).addAccount("carol", "carol", false);
        SharePageActivity sharePage = shareBillsAndLetters();
        pickUser(sharePage, "carol"); // a NAS user
        pickUser(sharePage, "dave@example.com"); // an address as a new user
        shadowOf(sharePage).clickMenuItem(R.id.done);
        // Both notes must be shared with the NAS account; the address gets no share but the
        // message checked below.
        pumpUntilBothShared(sh -> sh.get("account").getAsString().equals("carol"));
        pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("\"dave@example.com\" is not NAS user",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void twoNotesSharedAtOnceWithAnOlderNotesServerBothGetTheUserWhoCanEdit() {
        app.setNS3Version("3.8.0"); // older than 3.9.0: each note is shared with its own requests
        NasCgi.of(site.nas).addAccount("carol", "carol", false);
        NasCgi.of(site.nas).addAccount("dave", "dave", false);
        SharePageActivity sharePage = shareBillsAndLetters();
        pickUser(sharePage, "carol"); // can view
        // The authority icon opens a popup; choosing can edit there sets the right for the user
        // picked next.
        ListRows.tap(sharePage.findViewById(R.id.img_authority));
        ListRows.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_option_can_edit));
        pickUser(sharePage, "dave"); // can edit
        shadowOf(sharePage).clickMenuItem(R.id.done);
        // Both notes must carry a share for the second account with permission value 2, which
        // checks that each note's own requests carried the right.
        pumpUntilBothShared(sh -> sh.get("account").getAsString().equals("dave") && sh.get("permission").getAsInt() == 2);
    }

    /** The share page of the new notes Bills and Letters, both chosen in the list of their section Inbox, once the NAS users and the shares are in. */
    private SharePageActivity shareBillsAndLetters() {
        // Sets the bills and letters fields that pumpUntilBothShared reads.
        NotesServer.Section inbox = server.addSection(store, store.defaultNbId, "Inbox");
        bills = server.addNote(store, inbox.id, "Bills", null);
        letters = server.addNote(store, inbox.id, "Letters", null);
        site.syncAll();
        BaseActivity activity = openMainScreen();
        RecyclerView notes = openSection(activity, "My Notebook", "Inbox");
        row(notes, "Bills").performLongClick();
        row(notes, "Letters").performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar_major)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The intent the share action started is replayed into a real SharePageActivity.
        SharePageActivity sharePage = Robolectric.buildActivity(SharePageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pump(() -> sharePage.findViewById(R.id.share_page_progress).getVisibility() != View.VISIBLE);
        return sharePage;
    }

    /** Waits until both Bills and Letters have a share that passes the test. */
    private void pumpUntilBothShared(Predicate<JsonObject> share) {
        pump(() -> {
            synchronized (store) { // the server changes the list under this lock
                // Only shares on Bills or Letters that pass the test are counted, and the count
                // must be exactly two.
                return store.myShares.stream().filter(sh -> share.test(sh)
                        && (sh.get("note_id").getAsString().equals(bills.id) || sh.get("note_id").getAsString().equals(letters.id))).count() == 2;
            }
        });
    }

    /** Types the name in the share page's user box and picks the first suggestion. */
    private void pickUser(SharePageActivity sharePage, String name) {
        AutoCompleteTextView contacts = sharePage.findViewById(R.id.et_contacts);
        contacts.setText(name);
        // Waits until the first suggestion has exactly that user name, then fires the item click
        // listener directly for position 0 with no views.
        pump(() -> contacts.getAdapter().getCount() > 0 && name.equals(((ContactModel) contacts.getAdapter().getItem(0)).getUserName()));
        contacts.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void aSectionMovesToAnotherNotebook() {
        NotesServer.Notebook travel = server.addNotebook(store, "Travel");
        server.addSection(store, travel.id, "Plans");
        NotesServer.Section recipes = server.addSection(store, store.defaultNbId, "Recipes");
        site.syncAll();
        BaseActivity activity = openMainScreen();
        // img_more on the row opens its menu, and pickMenuItem chooses the entry by its shown
        // text.
        open(tree(activity), "StandInNAS", "My Notebook", "Recipes").findViewById(R.id.img_more).performClick();
        pickMenuItem(app.getString(R.string.move_to_title_plain));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pump(() -> !spinners(dialog).isEmpty());
        choose(spinners(dialog).get(0), "Travel");
        confirm();
        // The server's section must now hold the Travel notebook's id.
        pump(() -> travel.id.equals(recipes.nbId));
    }

    @Test
    public void aSectionAddedAndDeletedBeforeTheNextSyncLeavesTheSyncWorking() throws Exception {
        site.syncAll();
        BaseActivity activity = openMainScreen();
        open(tree(activity), "StandInNAS", "My Notebook").findViewById(R.id.img_more).performClick();
        pickMenuItem(app.getString(R.string.add_section));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Cakes");
        confirm();
        // The success text on screen marks that the add finished before the new section is looked
        // up.
        pump(() -> ListRows.shows(activity.getWindow().getDecorView(), app.getString(R.string.add_section_success)));
        open(tree(activity), "StandInNAS", "My Notebook", "Cakes").findViewById(R.id.img_more).performClick();
        pickMenuItem(app.getString(R.string.delete_section));
        confirm();
        pump(() -> ListRows.shows(activity.getWindow().getDecorView(), app.getString(R.string.delete_section_success)));

        // syncAll returns the result text, which must be the success string after the add and the
        // delete.
        assertEquals(app.getString(R.string.sync_success), site.syncAll());
        openSection(activity, "My Notebook", "New section");
        // A note made after that must still reach the server, so the sync keeps working past the
        // removed section.
        newNote(activity, "Shopping", "bread");
        assertEquals(app.getString(R.string.sync_success), site.syncAll());
        pump(() -> countNamed(store, "Shopping") > 0);
    }

    @Test
    public void aNoteTrashedOnTheServerShowsInTheTrashAfterSync() throws Exception {
        // Added to the default section and synced, so the phone knows it before it is trashed on
        // the server.
        NotesServer.Note note = server.addNote(store, store.defaultSecId, "Old receipts", null);
        site.syncAll();
        // Under the store's lock, since the server may change notes from another thread.
        synchronized (store) {
            note.trashed = true; // another client of the same user deletes it
            note.touch();
        }
        site.syncAll();
        BaseActivity activity = openMainScreen();
        open(tree(activity), "StandInNAS", app.getString(R.string.trash_can)).performClick();
        pump(() -> activity.getNoteListFragment() != null && activity.getNoteListFragment().getView() != null);
        assertNotNull(row(activity.getNoteListFragment().getView().findViewById(R.id.note_list), "Old receipts"));
    }

    @Test
    public void aSecondNasMountedByItsAddressShowsAsASiteWithOnlyItsOwnNotebooksAndUnmounts() {
        // Names the second NAS so that its site row can be found in the tree.
        NasCgi.of(secondNas).serverName = "Archive NAS";
        server.addNotebook(store, "Travel");
        NotesServer archive = NotesServer.of(secondNas);
        // The Ledger notebook exists only in the second NAS's admin store, so it can show only
        // under that site.
        archive.addNotebook(archive.store("admin"), "Ledger");
        BaseActivity activity = openMainScreen();
        row(tree(activity), "StandInNAS"); // the sites are loaded
        ListRows.tap(activity.findViewById(R.id.mount));
        shadowOf(Looper.getMainLooper()).idle();
        View pane = activity.findViewById(R.id.mount_host).getRootView();
        EditText host = pane.findViewById(R.id.mount_host);
        ListRows.tap(pane.findViewById(R.id.mount_nas_btn)); // no address: refused
        assertEquals(app.getString(R.string.edit_server_no_host), host.getError().toString());
        // The refused mount added nothing: the first server still lists a single site.
        assertEquals(1, store.sites.size());

        host.setText(secondNas.host());
        ((EditText) pane.findViewById(R.id.mount_port)).setText(String.valueOf(secondNas.sslPort()));
        ListRows.tap(pane.findViewById(R.id.mount_nas_btn));
        // The mount counts as done once the first server's store lists two sites.
        pump(() -> store.sites.size() == 2);
        // The notebook button brings back the tree, where the new site should now show.
        ListRows.tap(activity.findViewById(R.id.notebook));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tree = tree(activity);
        row(tree, "Archive NAS");
        // the tree still fetches the mounted NAS's notebooks and stores them: a user waits for them to show before a sync
        open(tree, "Archive NAS", "Ledger");
        assertEquals(app.getString(R.string.sync_success), site.syncAll());
        open(tree, "Archive NAS", "Ledger"); // its notebooks come from the second NAS
        open(tree, "StandInNAS", "Travel");
        List<String> names = new ArrayList<>();
        for (View row : rows(tree, null)) {
            TextView name = row.findViewById(R.id.txt_title); // the list's footer has none
            if (name != null) names.add(name.getText().toString());
        }
        int mounted = names.indexOf("Archive NAS"); // each site lists only its own notebooks, in either order
        String trash = app.getString(R.string.trash_can);
        // Row 0 is the first site, so the rows between it and the mounted site are the first
        // site's notebooks, sorted to ignore their order. Traced: [StandInNAS, My Notebook, trash,
        // Travel, Archive NAS, Ledger, My Notebook, trash] puts mounted at 4, giving rows 1 to 3
        // and rows 5 to 7.
        assertEquals(names.toString(), List.of("My Notebook", trash, "Travel"), names.subList(1, mounted).stream().sorted().toList());
        assertEquals(names.toString(), List.of("Ledger", "My Notebook", trash), names.subList(mounted + 1, names.size()).stream().sorted().toList());
        // Unmounting goes through the site row's own menu and its confirm dialog.
        row(tree, "Archive NAS").findViewById(R.id.img_more).performClick();
        pickMenuItem(app.getString(R.string.unmount));
        confirm();
        // The site must be gone both from the server's list and from the tree.
        pump(() -> store.sites.size() == 1);
        pump(() -> find(tree, "Archive NAS") == null);
        assertNull(find(tree, "Archive NAS"));
    }
}
