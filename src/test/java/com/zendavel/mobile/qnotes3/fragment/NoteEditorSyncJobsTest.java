package com.zendavel.mobile.qnotes3.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.wasabeef.richeditor.RichEditor;
import standin.NotesServer;

/**
 * The editor's saves meeting the sync against the stand-in NAS: a section list arriving after an
 * edit, and the tags of a note not yet on the server. As in NoteEditorJobsTest, the test makes the
 * page's calls as editor.js makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorSyncJobsTest {
    private NotesTestSite site;
    private NotesServer.Store store;
    private AppController app;
    private NotesServer.Note note;

    @Before
    public void logIn() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        site = NotesTestSite.loggedIn();
        store = site.store;
        app = site.app;
        app.setIsLogin(true);
        app.setMyUserID(store.userId);
        String port = String.valueOf(site.nas.port());
        QCL_Session session = new QCL_Session("StandInNAS", site.nas.host(), "admin", "admin", true, site.sid, port, "0", "5.1.0", site.nas.host());
        session.setServer(new QCL_Server.Builder().setName("StandInNAS").setLastConnectAddr(site.nas.host()).setLastConnectPort(port)
                .setPort(port).setUsername("admin").setCuid("cuid-1").build());
        app.setLoginSession(session);
        app.setSyncHandlingContinueSync(false);
        NoteUtil.selectSyncConflictRule(app);
        NotesServer.Section section = site.server.addSection(store, store.defaultNbId, "Plans");
        note = site.server.addNote(store, section.id, "Trip", doc("first draft"));
        site.syncAll();
    }

    @After
    public void stop() {
        BaseActivity.noteEditorFragment = null;
        site.stop();
    }

    private static String doc(String text) {
        return "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"" + text + "\"}]}]}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen with the section "Plans" opened, its list come again from the server. */
    private BaseActivity openSection() {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("server", app.getLoginSession().getServer());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        RecyclerView notebooks = activity.findViewById(R.id.primary_fragment).findViewById(R.id.list);
        row(notebooks, DBUtility.getAllSite(app)[0].getConnection_name()).performClick();
        row(notebooks, DBUtility.getNotebook(app, store.defaultNbId, true).getNb_name()).performClick();
        openPlans(activity, notebooks);
        return activity;
    }

    private void openPlans(BaseActivity activity, RecyclerView notebooks) {
        row(notebooks, "Plans").performClick();
        idle();
        RecyclerView notes = activity.getNoteListFragment().getView().findViewById(R.id.note_list);
        AtomicBoolean reloaded = new AtomicBoolean();
        notes.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded.set(true);
            }
        });
        site.pump(reloaded::get);
    }

    private static RichEditor editor(View root) {
        return root.findViewById(R.id.editor);
    }

    /** Calls the page makes on the interface the app registered as "android". */
    private static void page(RichEditor editor, String callback, String... values) throws Exception {
        Object android = shadowOf(editor).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[values.length];
        java.util.Arrays.fill(types, String.class);
        Method method = android.getClass().getMethod(callback, types);
        method.setAccessible(true);
        method.invoke(android, (Object[]) values);
        idle();
    }

    private void leaveEditor(BaseActivity activity) {
        while (BaseActivity.noteEditorFragment.isInEditMode()) {
            activity.onBackPressed();
        }
        activity.onBackPressed();
        idle();
    }

    private View row(RecyclerView list, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        site.pump(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) found.set(list.getChildAt(i));
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void anEditSavedBeforeTheSectionListComesAgainStillReachesTheServer() throws Exception {
        BaseActivity activity = openSection();
        RecyclerView notes = activity.getNoteListFragment().getView().findViewById(R.id.note_list);
        row(notes, "Trip").performClick();
        site.pump(() -> BaseActivity.noteEditorFragment != null && BaseActivity.noteEditorFragment.getView() != null);
        RichEditor editor = editor(BaseActivity.noteEditorFragment.getView());
        page(editor, "loadCallback");
        page(editor, "contentCallback", doc("second draft"), "[]");
        leaveEditor(activity);

        // the section is opened again before the edit is synced: its list is saved over the notes
        note.updateTime = "2020-01-01 00:00:00";
        openPlans(activity, activity.findViewById(R.id.primary_fragment).findViewById(R.id.list));
        String localNoteID = DBUtility.getLocalNoteIDFromNoteID(app, note.id);
        site.pump(() -> note.updateTime.equals(DBUtility.getNote(app, localNoteID, false).getUpdate_time()));

        site.syncAll();
        site.pump(() -> note.content.contains("second draft"));
    }

    @Test
    public void aTagPickedForANewNoteReachesTheServerWithIt() {
        BaseActivity activity = openSection();
        activity.getNoteListFragment().getView().findViewById(R.id.fab_action).performClick();
        site.pump(() -> BaseActivity.noteEditorFragment != null && BaseActivity.noteEditorFragment.getView() != null);
        View view = BaseActivity.noteEditorFragment.getView();
        ((EditText) view.findViewById(R.id.note_title)).setText("Packing");
        view.findViewById(R.id.note_tags).performClick();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.tag_name)).setText("Urgent");
        tags.findViewById(R.id.ok).performClick();
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        leaveEditor(activity);

        site.syncAll();
        site.pump(() -> store.notes.values().stream().anyMatch(n -> n.name.equals("Packing")));
        NotesServer.Note created = store.notes.values().stream().filter(n -> n.name.equals("Packing")).findFirst().get();
        site.pump(() -> created.tagIds.stream().anyMatch(id -> "Urgent".equals(store.tags.get(id))));
        assertEquals(1, created.tagIds.size());
    }
}
