/*
 * Checks that data made on the notes server reaches the app through sync and offline caching.
 * Before each test, NotesTestSite.loggedIn starts the NAS, logs the app in, and fetches the site
 * list. After each test, stop waits for the note services, cancels open requests, and stops the
 * NAS. The first test creates a notebook, section, and note on the server, runs the full sync, and
 * reads them back through DBUtility and the content provider. The second test sends a CACHE
 * request for one section and checks that the note's image file is written under the app's files
 * directory.
 */
package com.zendavel.mobile.qnotes3.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.Qnotes3Provider;
import com.zendavel.mobile.qnotes3.model.NoteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.NotesServer;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private NotesTestSite site;

    @Before
    public void setUp() throws Exception {
        site = NotesTestSite.loggedIn();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void notebookSectionAndNoteMadeOnTheServerReachTheDatabaseAndTheProvider() {
        NotesServer.Notebook nb = site.server.addNotebook(site.store, "Travel");
        NotesServer.Section sec = site.server.addSection(site.store, nb.id, "Japan");
        NotesServer.Note note = site.server.addNote(site.store, sec.id, "Kyoto",
                "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"temples\"}]}]}");

        // syncAll returns the message of the app's "sync_action" broadcast. The success text means
        // the whole sync finished.
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());

        assertEquals("Travel", DBUtility.getNotebook(site.app, nb.id, true).getNb_name());
        assertEquals("Japan", DBUtility.getSection(site.app, sec.id, true).getSec_name());
        NoteInfo local = DBUtility.getNoteInfo(site.app, note.id, true);
        assertEquals("Kyoto", local.getNote_name());
        assertTrue(local.getContent().contains("temples"));
        // The provider is queried by the server's note id. Its local_sec_id must equal the local
        // id mapped from the server's section id, not the server id itself.
        try (Cursor c = site.app.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI,
                new String[]{"note_name", "local_sec_id"}, "note_id=?", new String[]{note.id}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Kyoto", c.getString(0));
            assertEquals(DBUtility.getLocalSectionIDFromSecID(site.app, sec.id), c.getString(1));
        }
    }

    @Test
    public void sectionCachedOfflineHasItsImagesOnDisk() throws Exception {
        NotesServer.Section sec = site.server.addSection(site.store, site.store.defaultNbId, "Photos");
        NotesServer.Note note = site.server.addNote(site.store, sec.id, "Beach", null);
        // The image is referenced as "/<note id>/image/sea.png". The server keeps its bytes in
        // note.files under "sea.png", so caching has to fetch it by that name.
        note.content = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"image\","
                + "\"attrs\":{\"src\":\"/" + note.id + "/image/sea.png\"}}]}]}";
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        note.files.put("sea.png", png);

        SyncParameters parameters = new SyncParameters();
        // The section name goes into the message. For example, section_caching formatted with
        // "Photos" is the answer expected below.
        parameters.setFirstParameter("sync_section");
        parameters.setSecondParameter("Photos");
        parameters.setSectionID(sec.id);
        parameters.setMountUserID(site.store.userId);
        parameters.setConnectionID("local");
        // The ResultReceiver is not waited on. The test waits for the "sync_action" broadcast
        // instead and takes its message.
        String message = site.awaitSyncMessage(() -> SyncManager.sendRequest(site.app, SyncManager.Action.CACHE, parameters,
                new android.os.ResultReceiver(null)));

        assertEquals(String.format(site.app.getString(R.string.section_caching), "Photos"), message);
        // The file is expected at files/share/<note id>/sea.png, under the note's id rather than
        // the section's.
        File image = new File(site.app.getFilesDir(), "share/" + note.id + "/sea.png");
        assertTrue(image.exists());
        // ISO-8859-1 maps each byte to one char, so equal strings mean byte-for-byte equal
        // contents.
        assertEquals(new String(png, StandardCharsets.ISO_8859_1), new String(Files.readAllBytes(image.toPath()), StandardCharsets.ISO_8859_1));
        assertEquals("Beach", DBUtility.getNoteInfo(site.app, note.id, true).getNote_name());
    }
}
