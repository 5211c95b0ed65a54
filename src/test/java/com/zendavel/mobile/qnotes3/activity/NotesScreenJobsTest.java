package com.zendavel.mobile.qnotes3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3DBHelper;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.fragment.NoteEditorFragment;
import com.zendavel.mobile.qnotes3.fragment.NoteListFragment;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;
import com.zendavel.mobile.qnotes3.sync.SyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's jobs on a local database holding one site with a notebook, a section and a
 * note: the notebook list, a section's note list, and editing a note.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesScreenJobsTest {
    private Context ctx;
    /**
     * The local id of the seeded note, used to read the note back after editing.
     */
    private String localNoteId;
    /**
     * The local id of the seeded section, whose notes are searched for a note made from the
     * floating menu.
     */
    private String localSec;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        AppController app = AppController.getInstance();
        app.setIsLogin(true);
        app.setLoginType(0);
        app.setSSL("http://");
        app.setNASIP("127.0.0.1");
        app.setMyUserID("admin");

        SiteListForInfo site = new SiteListForInfo();
        site.setConnection_name("Office NAS");
        site.setType("NAS");
        site.setUser_site("NAS");
        DBUtility.insertSite(ctx, site);
        Notebook notebook = new Notebook();
        notebook.setNb_id("nb1");
        notebook.setNb_name("Home");
        notebook.setNb_type("0");
        notebook.setIs_default("1");
        notebook.setCreator("admin");
        notebook.setSection_number("1");
        notebook.setEnabled("1");
        notebook.setVer("1");
        notebook.setCreate_time("2024-01-02 10:00:00");
        notebook.setUpdate_time("2024-01-02 10:00:00");
        // The returned local notebook id links the section and the note to this notebook.
        String localNb = DBUtility.insertNotebook(ctx, notebook, false);
        Section section = new Section();
        section.setSec_id("sec1");
        section.setNb_id("nb1");
        // The section is tied to its notebook by both the server id "nb1" and the local id just
        // returned.
        section.setLocalNbId(localNb);
        section.setSec_name("Lists");
        section.setIs_default("1");
        section.setCreator("admin");
        section.setEnabled("1");
        section.setVer("1");
        section.setCreate_time("2024-01-02 10:00:00");
        section.setUpdate_time("2024-01-02 10:00:00");
        localSec = DBUtility.insertSection(ctx, section, false);
        // Created through SyncManager rather than a bare insert; its local id is the one every
        // later read uses.
        Note note = SyncManager.createSingleNote(ctx, "Groceries", localNb, "0", "Home", localSec, "Lists", null, null);
        localNoteId = note.getLocal_note_id();
    }

    @After
    public void closeDatabase() {
        // the helper keeps one connection for the process; each test has its own files
        Qnotes3DBHelper.getDatabase(ctx).close();
    }

    private BaseActivity openMainScreen() {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("server-1");
        // The main screen is opened with a QCL_Server whose unique ID is "server-1".
        Intent intent = new Intent(ctx, BaseActivity.class).putExtra("server", server);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper before the test touches the views.
        idle();
        return activity;
    }

    /** Waits for the list's background loads (AsyncTask) and returns the row whose text is given. */
    private View row(RecyclerView list, String text) throws InterruptedException {
        // Up to 100 rounds of idling, laying out and 20 ms sleeps; an AssertionError naming the
        // text ends the search if no row shows it.
        for (int tries = 0; tries < 100; tries++) {
            idle();
            // A tall 4000-pixel layout lets more rows be created at once, since a list makes rows
            // only when laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (containsText(list.getChildAt(i), text)) {
                    // Returns the list's direct child, the whole row, so performClick reaches the
                    // row's listener rather than an inner label.
                    return list.getChildAt(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean containsText(View view, String text) {
        // Matching is exact through contentEquals, so "Home" does not match "Home NAS".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Text written in the editor page: the page hands the document back as it does after a change. */
    private static void type(View editor, String text) throws Exception {
        // The text is turned into note content by EditorUtil.getTextNoteContent, and "[]" is
        // passed as the callback's second argument.
        NotesTestSite.pageCalls(editor, "contentCallback", EditorUtil.getTextNoteContent(text), "[]");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NoteListFragment openSection(BaseActivity activity) throws InterruptedException {
        RecyclerView notebooks = activity.findViewById(R.id.primary_fragment).findViewById(R.id.list);
        // Each click opens one level: the site row shows its notebooks, the notebook row its
        // sections, and the section row opens its note list, so the order cannot change.
        row(notebooks, "Office NAS").performClick();
        row(notebooks, "Home").performClick();
        row(notebooks, "Lists").performClick();
        idle();
        return activity.getNoteListFragment();
    }

    @Test
    public void mainScreenShowsSitesNotebooksAndSectionsFromTheDatabase() throws Exception {
        BaseActivity activity = openMainScreen();
        RecyclerView notebooks = activity.findViewById(R.id.primary_fragment).findViewById(R.id.list);
        row(notebooks, "Office NAS").performClick();
        assertNotNull(row(notebooks, "Home"));
        row(notebooks, "Home").performClick();
        assertNotNull(row(notebooks, "Lists"));
    }

    @Test
    public void openingASectionShowsItsNotes() throws Exception {
        NoteListFragment noteList = openSection(openMainScreen());
        assertNotNull(noteList);
        assertNotNull(row(noteList.getView().findViewById(R.id.note_list), "Groceries"));
    }

    @Test
    public void aNoteEditedAndSavedReachesTheDatabase() throws Exception {
        BaseActivity activity = openMainScreen();
        NoteListFragment noteList = openSection(activity);
        row(noteList.getView().findViewById(R.id.note_list), "Groceries").performClick();
        idle();
        // The editor fragment is read from BaseActivity's static field.
        NoteEditorFragment editor = BaseActivity.noteEditorFragment;
        assertEquals("Groceries", ((EditText) editor.getView().findViewById(R.id.note_title)).getText().toString());
        ((EditText) editor.getView().findViewById(R.id.note_title)).setText("Groceries for Monday");
        type(editor.getView().findViewById(R.id.editor), "milk\neggs");
        // Back is pressed until the editor leaves edit mode; one more press then leaves the
        // editor, and the checks below expect the change in the database by then.
        while (editor.isInEditMode()) {
            activity.onBackPressed();
        }
        activity.onBackPressed();
        idle();

        NoteInfo saved = DBUtility.getNoteInfo(ctx, localNoteId, false);
        assertEquals("Groceries for Monday", saved.getNote_name());
        assertEquals("milk\neggs", EditorUtil.getPlainText(saved.getContent()));
        // The edited note must be listed by getIDinSync for "note".
        assertTrue(DBUtility.getIDinSync(ctx, "note").contains(localNoteId));
        // The note list must show the new title without being reopened.
        assertNotNull(row(noteList.getView().findViewById(R.id.note_list), "Groceries for Monday"));
    }

    @Test
    public void aNoteWrittenFromTheFloatingMenuIsCreatedInTheDefaultSection() throws Exception {
        BaseActivity activity = openMainScreen();
        activity.findViewById(R.id.fab_action).performClick();
        // A started activity is only recorded, so each screen is built here from the intent its
        // click started.
        FloatingActionActivity menu = Robolectric.buildActivity(FloatingActionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.fabNote).performClick();
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.note_title)).setText("Call the plumber");
        type(editor.findViewById(R.id.editor), "before Friday");
        editor.findViewById(R.id.note_title).requestFocus();
        editor.onBackPressed();
        editor.onBackPressed();

        Note created = null;
        // Scans the seeded section's notes for the new title; that section and its notebook are
        // the ones seeded with is_default "1".
        for (Note note : DBUtility.getNoteListFromSecID(ctx, localSec)) {
            if ("Call the plumber".equals(note.getNote_name())) {
                created = note;
            }
        }
        assertNotNull(created);
        assertEquals("before Friday", EditorUtil.getPlainText(DBUtility.getNoteInfo(ctx, created.getLocal_note_id(), false).getContent()));
        // The new note must also be listed by getIDinSync for "note".
        assertTrue(DBUtility.getIDinSync(ctx, "note").contains(created.getLocal_note_id()));
    }

    @Test
    public void searchFindsNotesByTheirTextAndOpensThem() throws Exception {
        NoteInfo info = DBUtility.getNoteInfo(ctx, localNoteId, false);
        // The body gets "oat milk", so a search for "milk" can match only the note's text and not
        // its title "Groceries".
        info.setContent(EditorUtil.getTextNoteContent("oat milk"));
        DBUtility.updateNote(ctx, info, false);
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        search.search("milk");
        idle();
        RecyclerView results = search.findViewById(R.id.list);
        // row throws if no result shows "Groceries", so finding it is the check.
        row(results, "Groceries");
        search.search("plumber");
        idle();
        // No note holds "plumber", so the empty-list view must be visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_list_data).getVisibility());
    }
}
