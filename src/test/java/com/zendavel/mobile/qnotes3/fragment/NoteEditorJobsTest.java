/*
 * Drives the note editor through the main screen against a NotesServer reached via NotesTestSite.
 * logIn seeds one section holding one note and syncs; each test then opens that note as a user
 * would, plays the page's JavaScript callbacks itself through pageCalls, reads the last JavaScript
 * the RichEditor evaluated, and checks the server's store after a further sync. The helpers share
 * the site, store, app and note fields, plus the static BaseActivity.noteEditorFragment, which
 * stop() clears. Waits for background work go through site.pump with a condition instead of a
 * fixed delay.
 */
package com.zendavel.mobile.qnotes3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.FloatingActionActivity;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;
import com.zendavel.mobile.qnotes3.util.NoteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;
import standin.NotesServer;

/**
 * The note editor against the stand-in NAS, opened as the main screen opens a note, and its saves
 * meeting the sync (a section list arriving after an edit, the tags of a note not yet on the server).
 * No script runs here: the test makes the page's calls (loadCallback, contentCallback) as editor.js
 * makes them, and reads the commands sent to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorJobsTest {
    private NotesTestSite site;
    private NotesServer.Store store;
    private AppController app;
    private NotesServer.Note note;
    /**
     * Kept so a test can drive the main screen's lifecycle itself, as the background-close test
     * does; openSection sets it.
     */
    private ActivityController<BaseActivity> screen;

    @Before
    public void logIn() throws Exception {
        // Each test starts from a fresh site that is already logged in; store and app are
        // shortcuts into it.
        site = NotesTestSite.loggedInWithSession();
        store = site.store;
        app = site.app;
        // the rule a conflict follows: a conflict makes a copy, so an edit taken for one shows
        app.setSyncHandlingContinueSync(false);
        NoteUtil.selectSyncConflictRule(app);
        NotesServer.Section section = site.server.addSection(store, store.defaultNbId, "Plans");
        // The note starts with the text "first draft", which the editor tests later look for in
        // the initEditor command.
        note = site.server.addNote(store, section.id, "Trip", doc("first draft"));
        // Synced before any screen opens, so the note is already in the local database when its
        // section's list first shows.
        site.syncAll();
    }

    @After
    public void stop() {
        // noteEditorFragment is static, so without this a later test's pump conditions could see
        // this test's fragment and pass too early.
        BaseActivity.noteEditorFragment = null;
        site.stop();
    }

    /**
     * Wraps the text in a one-paragraph document; the text is inserted as is, so it must hold no
     * quotes or backslashes.
     */
    private static String doc(String text) {
        return "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"" + text + "\"}]}]}";
    }

    private static void idle() {
        // Runs only the main-looper tasks already due; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen with the section "Plans" opened, its list come again from the server. */
    private BaseActivity openSection() {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        screen = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        BaseActivity activity = screen.get();
        // a second passes before the first tap: the main screen takes its note panes away a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        openPlans(activity);
        return activity;
    }

    private void openPlans(BaseActivity activity) {
        RecyclerView notebooks = activity.findViewById(R.id.primary_fragment).findViewById(R.id.list);
        // The path is the first site's connection name, then the default notebook's stored name,
        // then the section, all read from the local database so they match what the tree shows.
        ListRows.open(site, notebooks, DBUtility.getAllSite(app)[0].getConnection_name(),
                DBUtility.getNotebook(app, store.defaultNbId, true).getNb_name(), "Plans").performClick();
        idle();
        // the section's list comes again from the server (its notes are written anew): wait for it
        RecyclerView notes = activity.getNoteListFragment().getView().findViewById(R.id.note_list);
        AtomicBoolean reloaded = new AtomicBoolean();
        // Registered before pumping so that a reload happening during the pump is caught;
        // RecyclerView calls onChanged only for a full notifyDataSetChanged, not for range
        // updates.
        notes.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded.set(true);
            }
        });
        site.pump(reloaded::get);
        site.awaitAppThreads(); // the notes that it brought are saved a moment after it shows
    }

    /** The main screen with the note opened from its section's list, as a user opens it. */
    private BaseActivity openNote() {
        BaseActivity activity = openSection();
        RecyclerView notes = activity.getNoteListFragment().getView().findViewById(R.id.note_list);
        row(notes, "Trip").performClick();
        // The editor opens after the tap has been handled; callers read the fragment's view at
        // once, so the pump waits until both the fragment and its view exist.
        site.pump(() -> BaseActivity.noteEditorFragment != null && BaseActivity.noteEditorFragment.getView() != null);
        return activity;
    }

    private static RichEditor editor(View root) {
        return root.findViewById(R.id.editor);
    }

    private static String lastCommand(RichEditor editor) {
        // The WebView shadow keeps only the latest string passed to evaluateJavascript, so each
        // check sees the last command sent, not the history.
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    private void leaveEditor(BaseActivity activity) {
        // Back is pressed until the fragment leaves edit mode, then once more to leave the editor,
        // and the looper is idled so the work those presses post runs.
        while (BaseActivity.noteEditorFragment.isInEditMode()) {
            activity.onBackPressed();
        }
        activity.onBackPressed();
        idle();
    }

    /** The open note's page shows it, its text is changed to the given one, and the note is left. */
    private void editAndLeave(BaseActivity activity, String text) throws Exception {
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        // loadCallback first, as the page reports itself ready, then contentCallback with the new
        // document and an empty step list.
        NotesTestSite.pageCalls(editor, "loadCallback");
        NotesTestSite.pageCalls(editor, "contentCallback", doc(text), "[]");
        leaveEditor(activity);
    }

    private View row(RecyclerView list, String text) {
        return ListRows.row(site, list, text);
    }

    private int conflictCopies() {
        // A conflict copy is found by its name on the server: the app's conflict prefix followed
        // by the original title "Trip".
        String name = app.getString(R.string.conflict_note_name_prefix) + "Trip";
        // Counted over the whole store, so a copy in any section counts.
        return (int) store.notes.values().stream().filter(n -> n.name.equals(name)).count();
    }

    @Test
    public void anEditOfAnExistingNoteReachesTheServerWithoutAConflict() throws Exception {
        BaseActivity activity = openNote();
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        NotesTestSite.pageCalls(editor, "loadCallback");
        // The command itself is the assert message, so a failure shows what was sent instead.
        assertTrue(lastCommand(editor), lastCommand(editor).startsWith("RE.initEditor(") && lastCommand(editor).contains("first draft"));
        // Taken before the edit; the later check needs the server's version only to grow, not to
        // rise by a set step.
        int version = note.version;
        // The step list is passed as the page would pass it; only the saved document is checked
        // afterwards.
        NotesTestSite.pageCalls(editor, "contentCallback", doc("second draft"), "[{\"stepType\":\"replace\",\"from\":0,\"to\":90,\"slice\":{\"content\":[]}}]");
        leaveEditor(activity);

        site.syncAll();
        // The server's note may take more than one round of background work after syncAll to carry
        // the new text, hence the pump.
        site.pump(() -> note.content.contains("second draft"));
        assertTrue(note.version > version);
        assertEquals(0, conflictCopies());
        // The last dialog, if there is one, must be closed: the edit finished without leaving any
        // prompt up.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEditReachesTheServerWhenTheScreenIsClosedInTheBackground() throws Exception {
        openNote();
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        NotesTestSite.pageCalls(editor, "loadCallback");
        NotesTestSite.pageCalls(editor, "contentCallback", doc("second draft"), "[]");
        // the home key, then the system closes the screen left in the background: no back press saves the note
        screen.pause().stop().destroy();

        // No back press happened, so the text reaches the server only if the editor saved it
        // during the lifecycle calls alone.
        site.syncAll();
        site.pump(() -> note.content.contains("second draft"));
    }

    @Test
    public void aSecondEditOfTheSameNoteReachesTheServerWithoutAConflict() throws Exception {
        BaseActivity activity = openNote();
        editAndLeave(activity, "second draft");
        site.syncAll();
        // The server's note id is mapped to the local note id to read the local row.
        String localNoteID = DBUtility.getLocalNoteIDFromNoteID(app, note.id);
        // Waits until the local version string equals the server's version, so the second edit is
        // made against the version the server now holds.
        site.pump(() -> String.valueOf(note.version).equals(DBUtility.getNote(app, localNoteID, false).getVersion()));

        // opened again from the same list, edited and synced once more
        row(activity.getNoteListFragment().getView().findViewById(R.id.note_list), "Trip").performClick();
        site.pump(() -> BaseActivity.noteEditorFragment != null && BaseActivity.noteEditorFragment.getView() != null);
        editAndLeave(activity, "third draft");
        site.syncAll();
        site.pump(() -> note.content.contains("third draft"));
        // Under the conflict rule chosen in logIn, a second save judged stale would leave a copy,
        // so none may exist.
        assertEquals(0, conflictCopies());
    }

    @Test
    public void anEditOfANoteChangedMeanwhileOnTheServerFollowsTheConflictRule() throws Exception {
        BaseActivity activity = openNote();
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        NotesTestSite.pageCalls(editor, "loadCallback");
        // The server's note changes after the page has loaded and before the edit: new text, a
        // higher version and touch(), so the edit is based on an older copy than the server now
        // has.
        note.content = doc("changed elsewhere");
        note.version++;
        note.touch();
        NotesTestSite.pageCalls(editor, "contentCallback", doc("second draft"), "[]");
        leaveEditor(activity);

        site.syncAll();
        // the rule here saves the edit as a copy; the server's note stays as changed elsewhere
        site.pump(() -> conflictCopies() > 0);
        assertTrue(note.content.contains("changed elsewhere"));
        // The edit must survive somewhere in the store; since the original keeps the server's
        // text, it can only be in the copy.
        assertTrue(store.notes.values().stream().anyMatch(n -> n.content != null && n.content.contains("second draft")));
    }

    @Test
    public void aToolbarButtonSendsItsCommandToThePage() {
        openNote();
        View view = BaseActivity.noteEditorFragment.getView();
        // A toolbar button only sends JavaScript and the page's reaction is not modelled, so only
        // the command string is compared.
        view.findViewById(R.id.btnBold).performClick();
        assertEquals("RE.setBold()", lastCommand(editor(view)));
        view.findViewById(R.id.btnAlignCenter).performClick();
        assertEquals("RE.setAlign('center')", lastCommand(editor(view)));
    }

    @Test
    public void aWebLinkEditedUnchangedKeepsItsAddress() throws Exception {
        BaseActivity activity = openNote();
        View page = BaseActivity.noteEditorFragment.getView();
        RichEditor editor = editor(page);
        NotesTestSite.pageCalls(editor, "loadCallback");
        // the user taps into the link: the soft keyboard comes up and shrinks the window (here the
        // decor view's bottom padding stands for it), and the page tells where the cursor is
        page.requestLayout();
        // Each half-second idle lets the layout work posted before and after the padding change
        // run, as a window resize by the keyboard would.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        decor.setPadding(decor.getPaddingLeft(), decor.getPaddingTop(), decor.getPaddingRight(), decor.getPaddingBottom() + 200);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Every menu entry is reported inactive but selectable except link, which is active; the
        // status also says the cursor stands in a link at position 40, so the link button should
        // edit that link.
        String off = "{\"active\":false,\"select\":true}";
        NotesTestSite.pageCalls(editor, "toolStatusCallback", "{\"menu\":{\"strong\":" + off + ",\"em\":" + off
                + ",\"underline\":" + off + ",\"strikethrough\":" + off + ",\"superscript\":" + off + ",\"subscript\":" + off
                + ",\"wrapBulletList\":" + off + ",\"wrapOrderedList\":" + off + ",\"left\":" + off + ",\"center\":" + off
                + ",\"right\":" + off + ",\"increaseIndent\":" + off + ",\"decreaseIndent\":" + off + ",\"undo\":" + off
                + ",\"redo\":" + off + ",\"link\":{\"active\":true,\"select\":true},\"task\":" + off + "}"
                + ",\"color\":{\"text\":\"#000000\",\"background\":\"transparent\"},\"fontSize\":\"16\""
                + ",\"table\":false,\"link\":true,\"cursor\":40}");
        View insertLink = page.findViewById(R.id.btnInsertLink);
        ListRows.tap(insertLink);
        assertEquals("RE.addOrEditHyperLink()", lastCommand(editor));
        // The page answers with the link's text and address; the dialog must come up filled with
        // that address.
        NotesTestSite.pageCalls(editor, "linkCallback", "Map", "https://example.com/map");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/map", ((EditText) dialog.findViewById(R.id.link_url)).getText().toString());
        // isShown also requires the field's parents to be visible, so a hidden address row fails
        // here.
        assertTrue(dialog.findViewById(R.id.link_url).isShown());
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ListRows.tap(ok);
        idle();
        // JSON output may escape slashes, so those are unescaped before comparing; the command
        // takes the address first, then the text.
        assertEquals("RE.insertLink(\"https://example.com/map\",\"Map\")", lastCommand(editor).replace("\\/", "/"));
    }

    @Test
    public void anImagePickedInTheEditorIsUploadedAndItsUrlStandsInTheNote() throws Exception {
        BaseActivity activity = openNote();
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        NotesTestSite.pageCalls(editor, "loadCallback");
        File picked = new File(app.getCacheDir(), "beach.png");
        // A few bytes are enough: only the file's arrival in the note and its path are checked,
        // not its content.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picked.toPath(), png);
        BaseActivity.noteEditorFragment.getView().findViewById(R.id.btnImage).performClick();
        // The image button starts a picker for a result; its intent is answered with a file URI as
        // if the user had chosen the file.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // String.valueOf keeps the condition from failing on a null command before any JavaScript
        // has run.
        site.pump(() -> String.valueOf(lastCommand(editor)).startsWith("RE.insertHTML("));

        // uploaded to the note: the page puts the server's URL where the cursor is and hands the document back
        assertTrue(note.files.containsKey("beach.png"));
        // The pattern matches src= and an escaped quote, then every character up to the next
        // backslash, so group 1 is the image path inside the escaped HTML.
        Matcher src = Pattern.compile("src=\\\\\"([^\\\\]+)\\\\\"").matcher(lastCommand(editor).replace("\\/", "/"));
        assertTrue(lastCommand(editor), src.find());
        // The path is relative: a slash, the server's note id, "/image/", then the file name.
        assertEquals("/" + note.id + "/image/beach.png", src.group(1));
        // The page's document after the insert is rebuilt here with the uploaded path, so the
        // saved content must carry that path to the server.
        String image = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"image\",\"attrs\":{\"src\":\""
                + src.group(1) + "\",\"alt\":\"beach.png\",\"title\":\"beach.png\"}}]}]}";
        NotesTestSite.pageCalls(editor, "contentCallback", image, "[]");
        leaveEditor(activity);

        site.syncAll();
        site.pump(() -> note.content.contains("/" + note.id + "/image/beach.png"));
    }

    @Test
    public void anAudioNoteFromThePlusMenuStartsTheRecorder() {
        // Every permission the recorder path could ask for is granted first, so that the latest
        // dialog checked below is the recorder's, not a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        activity.findViewById(R.id.fab_action).performClick();
        // Each screen in the chain is built from the intent the previous one started: main screen,
        // plus menu, then the editor activity.
        FloatingActionActivity menu = Robolectric.buildActivity(FloatingActionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.fabAudio).performClick();
        Robolectric.buildActivity(NoteEditorActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        // The recording dialog is recognised by the title text in appcompat's alert title view.
        assertEquals(app.getString(R.string.str_recording),
                ((TextView) recording.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** The password dialog shown after the one given (a progress dialog may show between them). */
    private AlertDialog passwordDialogAfter(AlertDialog shown) {
        // A holder the lambda can write to, since a lambda cannot assign a local variable.
        AtomicReference<AlertDialog> dialog = new AtomicReference<>();
        site.pump(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            // A candidate must be an AlertDialog other than the one given and must hold the
            // password field; a progress dialog in between fails that last test and is passed
            // over. With null given, any such dialog counts.
            if (latest instanceof AlertDialog && latest != shown && latest.findViewById(R.id.editText) != null) dialog.set((AlertDialog) latest);
            return dialog.get() != null;
        });
        return dialog.get();
    }

    @Test
    public void anEncryptedNoteOpensOnlyWithItsPassword() throws Exception {
        // The server's note gets a password and is synced before the screen opens, so the note
        // arrives locked.
        note.password = "secret1";
        note.touch();
        site.syncAll();
        openNote();
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        NotesTestSite.pageCalls(editor, "loadCallback");
        AlertDialog ask = passwordDialogAfter(null);
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.editText)).setText("wrong12");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry must be a new dialog, not the first one, and its field must carry the
        // incorrect-password error.
        AtomicReference<AlertDialog> again = new AtomicReference<>(passwordDialogAfter(ask));
        assertEquals(app.getString(R.string.incorrect_password), ((EditText) again.get().findViewById(R.id.editText)).getError().toString());
        // No initEditor was sent, so the wrong password opened nothing, and the server's password
        // is unchanged.
        assertFalse(String.valueOf(lastCommand(editor)).startsWith("RE.initEditor("));
        assertEquals("secret1", note.password);

        ((EditText) again.get().findViewById(R.id.editText)).setText("secret1");
        again.get().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the right password the page is initialised with the note's original text.
        site.pump(() -> String.valueOf(lastCommand(editor)).startsWith("RE.initEditor("));
        assertTrue(lastCommand(editor).contains("first draft"));
    }

    @Test
    public void aTagAddedInTheEditorReachesTheServer() {
        openNote();
        View view = BaseActivity.noteEditorFragment.getView();
        // Tapping the tags field opens the tag dialog; ok adds the typed name and the positive
        // button then applies the tags to the note.
        view.findViewById(R.id.note_tags).performClick();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.tag_name)).setText("Urgent");
        tags.findViewById(R.id.ok).performClick();
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Matched by name through the store's id-to-name map, since the server gives a new tag an
        // id of its own.
        site.pump(() -> note.tagIds.stream().anyMatch(id -> "Urgent".equals(store.tags.get(id))));
        assertEquals("Urgent", ((TextView) view.findViewById(R.id.note_tags)).getText().toString());
    }

    @Test
    public void anEditSavedBeforeTheSectionListComesAgainStillReachesTheServer() throws Exception {
        BaseActivity activity = openNote();
        editAndLeave(activity, "second draft");

        // the section is opened again before the edit is synced: its list is saved over the notes
        note.updateTime = "2020-01-01 00:00:00";
        // openPlans waits again for the section's list to reload; that list brings the update time
        // set just before.
        openPlans(activity);
        String localNoteID = DBUtility.getLocalNoteIDFromNoteID(app, note.id);
        // Waits until the local note holds the server's update time: proof that the list was
        // written over the local note while the edit was still unsynced.
        site.pump(() -> note.updateTime.equals(DBUtility.getNote(app, localNoteID, false).getUpdate_time()));

        site.syncAll();
        // The edit must survive that overwrite and still be sent.
        site.pump(() -> note.content.contains("second draft"));
    }

    @Test
    public void aTagPickedForANewNoteReachesTheServerWithIt() {
        BaseActivity activity = openSection();
        // The list's plus button makes a new note; its editor fragment is waited for as when a
        // note is opened.
        activity.getNoteListFragment().getView().findViewById(R.id.fab_action).performClick();
        site.pump(() -> BaseActivity.noteEditorFragment != null && BaseActivity.noteEditorFragment.getView() != null);
        View view = BaseActivity.noteEditorFragment.getView();
        ((EditText) view.findViewById(R.id.note_title)).setText("Packing");
        view.findViewById(R.id.note_tags).performClick();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.tag_name)).setText("Urgent");
        tags.findViewById(R.id.ok).performClick();
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled before leaving so the tag dialog's posted work finishes first.
        idle();
        leaveEditor(activity);

        site.syncAll();
        site.pump(() -> store.notes.values().stream().anyMatch(n -> n.name.equals("Packing")));
        NotesServer.Note created = store.notes.values().stream().filter(n -> n.name.equals("Packing")).findFirst().get();
        site.pump(() -> created.tagIds.stream().anyMatch(id -> "Urgent".equals(store.tags.get(id))));
        // Exactly one tag id: the tag picked in the editor reached the server once, not also as a
        // second copy.
        assertEquals(1, created.tagIds.size());
    }
}
