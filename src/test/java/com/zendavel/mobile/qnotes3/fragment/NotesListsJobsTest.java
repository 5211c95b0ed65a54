package com.zendavel.mobile.qnotes3.fragment;

import static com.zendavel.mobile.qnotes3.fragment.ListRows.find;
import static com.zendavel.mobile.qnotes3.fragment.ListRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.SharePageActivity;
import com.zendavel.mobile.qnotes3.activity.TaskEditorActivity;
import com.zendavel.mobile.qnotes3.adapter.AddTaskListAdapter;
import com.zendavel.mobile.qnotes3.dialog.TaskDefaultPathActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.NasCgi;
import standin.NotesServer;

/** The tag, task and share screens of the main screen's drawer, against the stand-in NAS (user admin logged in). */
@RunWith(RobolectricTestRunner.class)
public class NotesListsJobsTest extends DrawerScreens {
    @Test
    public void taskListShowsTheServersTasksByNoteAndCheckingOneSendsItsStatus() throws Exception {
        NotesServer.Note home = store.notes.values().iterator().next();
        NotesServer.Note errands = NotesServer.of(nas).addNote(store, home.secId, "Errands", null);
        // the tasks of two notes come interleaved: each note's group gets its own
        send("POST", "/task", "{\"tasks\":[{\"task_id\":\"t1\",\"note_id\":\"" + home.id + "\",\"content\":\"Buy milk\",\"checked\":0},"
                + "{\"task_id\":\"t2\",\"note_id\":\"" + errands.id + "\",\"content\":\"Call Bob\",\"checked\":0},"
                + "{\"task_id\":\"t3\",\"note_id\":\"" + home.id + "\",\"content\":\"Pay rent\",\"checked\":0}]}");
        site.syncAll(); // the notes are on the phone
        BaseActivity activity = openDrawerItem(R.id.task_management);
        RecyclerView list = activity.findViewById(R.id.taskListView);
        row(list, "Errands").performClick(); // a note's group opens
        assertNotNull(row(list, "Call Bob"));
        row(list, home.name).performClick();
        assertNotNull(row(list, "Pay rent"));
        View milk = row(list, "Buy milk");
        tap(milk.findViewById(R.id.task_checkbox));
        pump(() -> store.tasks.get("t1").checked == 1);
        assertEquals(0, store.tasks.get("t3").checked);

        AtomicReference<View> rent = new AtomicReference<>();
        pump(() -> { // the list reloads after the change and its groups close again: open the note's group
            View header = find(list, "Pay rent") == null ? find(list, home.name) : null;
            if (header != null) header.performClick();
            rent.set(find(list, "Pay rent"));
            return rent.get() != null;
        });
        BaseActivity.noteEditorFragment = null; // a task opens its note
        rent.get().findViewById(R.id.task_name).performClick();
        pump(() -> BaseActivity.noteEditorFragment != null && BaseActivity.noteEditorFragment.getView() != null);
        assertEquals(home.name, ((EditText) BaseActivity.noteEditorFragment.getView().findViewById(R.id.note_title)).getText().toString());
    }

    @Test
    public void aNewTaskNoteAsksForTheTaskPathOnceAndIsSavedThere() {
        NotesServer.Notebook chores = NotesServer.of(nas).addNotebook(store, "Chores");
        NotesServer.Section weekly = NotesServer.of(nas).addSection(store, chores.id, "Weekly");
        site.syncAll();
        TaskEditorActivity editor = Robolectric.buildActivity(TaskEditorActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.task_note_name)).setText("Weekend");
        RecyclerView rows = editor.findViewById(R.id.add_task_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.task_name)).setText("Mow the lawn");
        shadowOf(editor).clickMenuItem(R.id.done);

        // no task path yet: the path screen opens first
        Intent pathIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TaskDefaultPathActivity.class.getName(), pathIntent.getComponent().getClassName());
        TaskDefaultPathActivity pathScreen = Robolectric.buildActivity(TaskDefaultPathActivity.class, pathIntent).setup().get();
        Spinner notebooks = pathScreen.findViewById(R.id.notebook_list);
        Spinner sections = pathScreen.findViewById(R.id.section_list);
        // the first notebook is selected and its sections load; a reply that came after the next
        // choice's would fill the list with the first notebook's sections
        pump(() -> notebooks.getAdapter() != null && notebooks.getAdapter().getCount() == 2 && sections.getAdapter() != null);
        notebooks.setSelection(1);
        pump(() -> sections.getAdapter() != null && "Weekly".equals(((com.zendavel.mobile.qnotes3.model.Section) sections.getSelectedItem()).getSec_name()));
        shadowOf(pathScreen).clickMenuItem(R.id.action_task_set_path_done);
        assertTrue(pathScreen.isFinishing());

        shadowOf(editor).receiveResult(pathIntent, Activity.RESULT_CANCELED, null);
        pump(() -> store.notes.values().stream().anyMatch(n -> n.name.equals("Weekend") && weekly.id.equals(n.secId)
                && n.content.contains("Mow the lawn")));
    }

    @Test
    public void theKeyboardsNextKeyOnATaskRowWithAnotherBelowItKeepsTheRows() {
        TaskEditorActivity editor = Robolectric.buildActivity(TaskEditorActivity.class).setup().get();
        RecyclerView rows = editor.findViewById(R.id.add_task_list);
        EditText first = ListRows.rows(rows, null).get(0).findViewById(R.id.task_name);
        first.setText("one two");
        first.setSelection(3);
        first.onEditorAction(EditorInfo.IME_ACTION_DONE); // the only row: the keyboard shows Done, which splits it
        shadowOf(Looper.getMainLooper()).idle();
        first = ListRows.rows(rows, null).get(0).findViewById(R.id.task_name);
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT); // a row with another below it: the keyboard shows Next
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("one", " two"), ((AddTaskListAdapter) rows.getAdapter()).getTaskList());
    }

    @Test
    public void tagListShowsTheServersTagsAndATagOpensItsNotes() {
        NotesServer.Section section = store.sections.values().iterator().next();
        NotesServer.Note tagged = NotesServer.of(nas).addNote(store, section.id, "Receipts", null);
        store.tags.put("tg1", "Errands");
        store.tags.put("tg2", "Ideas");
        tagged.tagIds.add("tg1");
        BaseActivity activity = openDrawerItem(R.id.tag);
        RecyclerView tags = activity.findViewById(R.id.tag_list_recyclerView);
        assertNotNull(row(tags, "Ideas"));
        site.awaitAppThreads(); // the tags' local ids are saved a moment after the list shows, before a user's tap
        row(tags, "Errands").findViewById(R.id.tag_list_bg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        NoteListFragment notes = activity.getNoteListFragment();
        assertNotNull(row(notes.getView().findViewById(R.id.note_list), "Receipts"));
    }

    @Test
    public void shareListsShowWhatTheServerSharesAndStoppingAShareRemovesIt() throws Exception {
        NasCgi.of(nas).addAccount("bob", "bob", false);
        NotesServer.Note note = store.notes.values().iterator().next();
        send("PUT", "/my/share_list", "{\"note_id_list\":[\"" + note.id + "\"],\"users\":[\"bob\"],\"permission\":1}");
        send("POST", "/my/public_link?note_id=" + note.id, null);
        // bob shares his note with admin: an entry of the same form as the server's own sharing makes
        store.sharedWithMe.add(JsonParser.parseString("{\"name\":\"Bob's plans\",\"account\":\"bob\",\"owner\":\"bob\","
                + "\"user_site\":\"bob\",\"create_time\":\"2026-01-02 10:00:00\",\"nb_id\":\"\",\"sec_id\":\"\",\"note_id\":\"n9\","
                + "\"user\":\"admin\",\"permission\":1}").getAsJsonObject());
        BaseActivity activity = openDrawerItem(R.id.shared_management);
        ViewPager pager = activity.findViewById(R.id.pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertNotNull(row(pages.getItem(0).getView().findViewById(R.id.list), "Bob's plans"));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(pages.getItem(2).getView().findViewById(R.id.list), note.name));
        pager.setCurrentItem(1);
        RecyclerView mine = pages.getItem(1).getView().findViewById(R.id.list);

        // "Share to": the share page lists the NAS users; carol is picked and the share is sent
        NasCgi.of(nas).addAccount("carol", "carol", false);
        row(mine, note.name).findViewById(R.id.img_more).performClick();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        SharePageActivity sharePage = Robolectric.buildActivity(SharePageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        android.widget.AutoCompleteTextView contacts = sharePage.findViewById(R.id.et_contacts);
        pump(() -> contacts.getAdapter().getCount() >= 2);
        contacts.setText("carol");
        pump(() -> contacts.getAdapter().getCount() == 2); // carol, and "add carol as a new user"
        contacts.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(sharePage).clickMenuItem(R.id.done);
        pump(() -> {
            synchronized (store) { // the server changes the list under this lock
                return store.myShares.stream().anyMatch(sh -> sh.get("account").getAsString().equals("carol"));
            }
        });
        // as a user, waits for the share page to close (it does when the app has all the server's answers) and for
        // the list, reloaded then, to show carol's share, before touching the list again
        pump(sharePage::isFinishing);
        assertNotNull(row(mine, "carol"));

        row(mine, note.name).findViewById(R.id.img_more).performClick();
        options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1); // stop sharing
        pump(store.myShares::isEmpty);
        pump(() -> mine.getAdapter().getItemCount() == 1); // the site's header stays
    }
}
