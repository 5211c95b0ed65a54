package com.zendavel.mobile.qnotes3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.ResultReceiver;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;
import com.zendavel.mobile.qnotes3.util.NoteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NotesServer;

@RunWith(RobolectricTestRunner.class)
public class NotesServiceJobsTest {
    private static final String EDITED = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"edited here\"}]}]}";
    private NotesTestSite site;
    private NotesServer.Note note;

    @Before
    public void setUp() throws Exception {
        site = NotesTestSite.loggedIn();
        NotesServer.Section sec = site.server.addSection(site.store, site.store.defaultNbId, "Work");
        note = site.server.addNote(site.store, sec.id, "Plan", null);
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        NoteUtil.selectSyncConflictRule(site.app);
    }

    @After
    public void tearDown() {
        // The loads and saves a test's last step started must end before stop takes the database
        // away.
        site.awaitAppThreads();
        site.stop();
    }

    /** An edit made on this device on top of version baseVersion, handed to the upload queue. */
    private void editLocally(int baseVersion) {
        NoteInfo local = DBUtility.getNoteInfo(site.app, note.id, true);
        local.setContent(EDITED);
        local.setOfflineContent(EDITED);
        // The server version the edit started from: below the server's current version, the upload
        // meets a conflict.
        local.setOfflineVersion(baseVersion);
        local.setNoteStatus("update");
        DBUtility.updateNote(site.app, local, false);
        // queued and started the way the share screen hands a note over
        DBUtility.insertSyncData(site.app, local.getLocal_note_id(), "note");
        Intent intent = new Intent(site.app, NotesService.class);
        // A receiver without handler: nothing here reads the service's result.
        intent.putExtra("result_receiver", new ResultReceiver(null));
        // Only queued as a started service; it runs when NotesTestSite.pump picks it up.
        site.app.startForegroundService(intent);
    }

    @Test
    public void noteEditedLocallyReachesTheServer() {
        int before = note.version;
        editLocally(note.version);
        site.pump(() -> note.content.contains("edited here"));
        assertTrue(note.version > before);
    }

    @Test
    public void conflictRuleTakesTheSideTheSettingSays() {
        note.content = "{\"type\":\"doc\",\"content\":[]}";
        // The server moves one version ahead, so an edit on version - 1 is behind it.
        note.version++;
        note.touch();
        // continue: the steps made here go onto the newer server version
        site.app.setSyncHandlingContinueSync(true);
        editLocally(note.version - 1);
        site.pump(() -> note.content.contains("edited here"));
        // With continue on, no conflict copy named with the prefix is made.
        assertEquals(0, notesNamed(site.app.getString(R.string.conflict_note_name_prefix) + "Plan"));
        // the next edit is made on the note once the app has stored the server's version of this upload, as a user's is
        site.pump(() -> String.valueOf(note.version).equals(DBUtility.getNoteInfo(site.app, note.id, true).getVersion()));
        site.awaitAppThreads();

        // duplicate: the server note stays, the local edit becomes a conflict copy
        note.content = "{\"type\":\"doc\",\"content\":[]}";
        // E.g. server at 5 after the upload: now 7, and the edit claims 6, still behind.
        note.version += 2;
        note.touch();
        site.app.setSyncHandlingContinueSync(false);
        editLocally(note.version - 1);
        site.pump(() -> notesNamed(site.app.getString(R.string.conflict_note_name_prefix) + "Plan") == 1);
        // The server's empty document stays; the edit lives only in the copy.
        assertEquals("{\"type\":\"doc\",\"content\":[]}", note.content);
    }

    private int notesNamed(String name) {
        int count = 0;
        for (NotesServer.Note n : site.store.notes.values()) {
            if (n.name.equals(name)) count++;
        }
        return count;
    }
}
