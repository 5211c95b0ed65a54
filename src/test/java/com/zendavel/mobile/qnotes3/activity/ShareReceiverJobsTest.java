/*
 * Robolectric tests that drive the app's share receivers, the quick-note shortcut, the web clipper
 * and the media viewer, then check what reaches the notes server held by a NotesTestSite. A
 * typical test starts from the logged-in site built in setUp and syncs once so the device has the
 * server's notebooks and sections. It then builds an activity from an Intent and plays the editor
 * page by calling its JS-interface callbacks through pageCalls. Finally it waits with serverNote
 * for the uploaded note. tearDown waits for the app's threads before stopping the site.
 */
package com.zendavel.mobile.qnotes3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.editor.EditorTool;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.fragment.ListRows;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;
import com.zendavel.mobile.qnotes3.util.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.NotesServer;

/**
 * Content shared from other apps, and the media viewer, against the stand-in notes server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiverJobsTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown; gives access to the app, the
     * server's store, the NAS and the pump used for waiting.
     */
    private NotesTestSite site;

    @Before
    public void setUp() throws Exception {
        site = NotesTestSite.loggedIn();
        // Marks the app as logged in and gives it the store's user id, so the receivers act as
        // that user.
        site.app.setIsLogin(true);
        site.app.setMyUserID(site.store.userId); // as LoginUtil stores it from the loginid answer
    }

    @After
    public void tearDown() {
        // Waits for the app's background threads first, so no work started by the test is still
        // running when the server is stopped.
        site.awaitAppThreads();
        site.stop();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 x 30 RGB image encoded as PNG; the media viewer test checks its 4:3 ratio.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The page's JS-interface callback, made as the editor page makes it once loaded or shown. */
    private static void pageCalls(Activity activity, String callback, String... args) throws Exception {
        // Passes the activity's R.id.editor view, so the activity's layout must contain that view.
        NotesTestSite.pageCalls(activity.findViewById(R.id.editor), callback, args);
    }

    /** The server's note whose content holds text, once there. */
    private NotesServer.Note serverNote(String text) {
        AtomicReference<NotesServer.Note> found = new AtomicReference<>();
        // site.pump repeats the lambda until it returns true; the store is locked while its notes
        // are streamed so the read doesn't race with the server's writes to the same map.
        site.pump(() -> {
            synchronized (site.store) {
                // Notes without content are skipped, and findFirst keeps one match when several
                // notes hold the text, so the text should be unique within the test.
                site.store.notes.values().stream().filter(n -> n.content != null && n.content.contains(text))
                        .findFirst().ifPresent(found::set);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Another app shares to the quick-note receiver, whose editor page loads and shows its empty note. */
    private ReceiveSharedContentFromOtherAppActivity shareToQuickNote(Intent share) throws Exception {
        // Targets the share at the quick-note receiver while keeping its action, type and extras.
        share.setClass(site.app, ReceiveSharedContentFromOtherAppActivity.class);
        ReceiveSharedContentFromOtherAppActivity receiver =
                Robolectric.buildActivity(ReceiveSharedContentFromOtherAppActivity.class, share).setup().get();
        // Follows the order the editor page uses: loadCallback first, then initCallback with an
        // empty document.
        pageCalls(receiver, "loadCallback");
        pageCalls(receiver, "initCallback", "{\"type\":\"doc\",\"content\":[]}");
        return receiver;
    }

    @Test
    public void sharedTextBecomesANewNoteOnTheServer() throws Exception {
        // The first sync is asserted to succeed before sharing, so the device has the server's
        // notebooks and sections.
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk\nand bread");
        shareToQuickNote(share);

        // Waits for a note containing the second line, which shows the text after the newline was
        // kept.
        NotesServer.Note note = serverNote("and bread");
        // The note gets the app's new-note title and goes to the store's default notebook.
        assertEquals(site.app.getString(R.string.new_note), note.name);
        assertEquals(site.store.defaultNbId, note.nbId);
    }

    @Test
    public void aNoteFromTheNewNoteShortcutIsFoundBySearch() throws Exception {
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        // Opening the shortcut activity shows the quick-note dialog, which the latest-dialog
        // lookup picks up.
        Robolectric.buildActivity(NoteShortCutActivity.class).setup();
        AlertDialog quickNote = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) quickNote.findViewById(R.id.title_text)).setText("Milk");
        ((EditText) quickNote.findViewById(R.id.content_text)).setText("two litres");
        Button save = quickNote.getButton(AlertDialog.BUTTON_POSITIVE);
        // Checks that a user could tap save, since performClick also works on hidden or disabled
        // buttons.
        assertTrue(save.isShown() && save.isEnabled());
        save.performClick();

        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.editText);
        keyword.setText("Milk");
        // The IME search action starts the search as the keyboard's search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty placeholder being gone and a row showing Milk prove the saved quick note is
        // found; ListRows.row waits for background loads.
        assertEquals(View.GONE, search.findViewById(R.id.empty_list_data).getVisibility());
        assertNotNull(ListRows.row(site, search.findViewById(R.id.list), "Milk"));
    }

    @Test
    public void linkSharedAsAQuickNoteKeepsTheTextOfThePage() throws Exception {
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        // The URL points at a page served by the site's NAS, so the web view loads it from the
        // test server.
        String url = site.nas.baseUrl() + "/recipe.html";
        ReceiveSharedContentFromOtherAppActivity receiver =
                shareToQuickNote(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));

        // the page loads in the web view; its body goes to the editor page, which hands back its document
        WebView page = receiver.findViewById(R.id.clipper_webview);
        // Idling the main looper lets the receiver start loading the URL before its last loaded
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Robolectric runs no page, so the test calls onPageFinished itself, then answers the
        // JavaScript the receiver evaluated with a JSON-quoted body string, the form
        // evaluateJavascript returns.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<body><p>Bake for an hour</p></body>\"");
        shadowOf(Looper.getMainLooper()).idle();
        // The page's contentCallback, tagged webclipper, returns the converted document; the note
        // on the server must hold exactly that JSON.
        pageCalls(receiver, "contentCallback", "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":"
                + "[{\"type\":\"text\",\"text\":\"Bake for an hour\"}]}]}", "webclipper");

        assertEquals("{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"Bake for an hour\"}]}]}",
                serverNote("Bake for an hour").content);
    }

    @Test
    public void textSharedToTheNoteScreenIsSavedAsANewNote() throws Exception {
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call the plumber");
        // Aims the share at GetShareDataActivity, the note-screen receiver, instead of the
        // quick-note one.
        share.setClass(site.app, GetShareDataActivity.class);
        Robolectric.buildActivity(GetShareDataActivity.class, share).setup();

        // the shared text opens in a new note of the default section
        Intent opened = shadowOf(site.app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), opened.getComponent().getClassName());
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, opened).setup().get();
        pageCalls(editor, "loadCallback");
        pageCalls(editor, "initCallback", "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":"
                + "[{\"type\":\"text\",\"text\":\"Call the plumber\"}]}]}");
        // Loops until isFinishing is true rather than pressing back a fixed number of times.
        while (!editor.isFinishing()) {
            editor.onBackPressed(); // the first back leaves edit mode, the next one saves and closes
        }
        site.syncAll(); // the note saved on the device goes up with the next sync

        // The note lands in the store's default section.
        assertEquals(site.store.defaultSecId, serverNote("Call the plumber").secId);
    }

    @Test
    public void sharedImageBecomesANewNoteWithTheImageOnTheServer() throws Exception {
        // Set before any sync or file write, so the upload of local files sees the device-style
        // data folder.
        onDeviceDataFolder();
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        File photo = new File(site.app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png());
        // The PNG is written to the app's cache folder and shared as a file URI.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        shareToQuickNote(share);

        // the note shows the image uploaded to it
        NotesServer.Note note = serverNote("/image/photo.png");
        assertTrue(note.files.containsKey("photo.png"));
        // The content refers to the image through the note's own id, e.g. "/12/image/photo.png"
        // for note 12.
        assertTrue(note.content.contains("\"/" + note.id + "/image/photo.png\""));
    }

    @Test
    public void filesSharedToTheNoteScreenAreUploadedToTheNewNote() throws Exception {
        onDeviceDataFolder();
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        File photo = new File(site.app.getCacheDir(), "garden.png");
        Files.write(photo.toPath(), png());
        // ACTION_SEND_MULTIPLE carries its files as a list of URIs in EXTRA_STREAM, here holding
        // one photo.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(Uri.fromFile(photo))));
        share.setClass(site.app, GetShareDataActivity.class);
        Robolectric.buildActivity(GetShareDataActivity.class, share).setup();
        // Waits until an activity has been started; peek leaves the intent queued for
        // getNextStartedActivity below.
        site.pump(() -> shadowOf(site.app).peekNextStartedActivity() != null);

        // the files, copied into the app, open in a new note; the page shows them as the document it hands back
        Intent opened = shadowOf(site.app).getNextStartedActivity();
        // The html extra holds an img tag for the copied file; its src is fed back as the page's
        // document so the saved note points at that same path.
        Matcher src = Pattern.compile("<img src=\"([^\"]+)\"").matcher(opened.getStringExtra("html"));
        assertTrue(src.find());
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, opened).setup().get();
        pageCalls(editor, "loadCallback");
        pageCalls(editor, "initCallback", "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":"
                + "[{\"type\":\"image\",\"attrs\":{\"src\":\"" + src.group(1) + "\"}}]}]}");
        while (!editor.isFinishing()) {
            editor.onBackPressed();
        }
        // This sync uploads the note saved on the device together with its file.
        site.syncAll();

        NotesServer.Note note = serverNote("/image/garden.png");
        assertTrue(note.files.containsKey("garden.png"));
    }

    @Test
    public void moreFilesThanTheLimitAreRefused() {
        ArrayList<Uri> files = new ArrayList<>();
        // Runs from 0 to the limit inclusive, giving SHARE_FILE_MAX_AMOUNT + 1 URIs, one over the
        // limit: a limit of 9 gives 10 files.
        for (int i = 0; i <= EditorTool.SHARE_FILE_MAX_AMOUNT; i++) {
            files.add(Uri.fromFile(new File(site.app.getCacheDir(), "f" + i + ".txt")));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        share.setClass(site.app, GetShareDataActivity.class);
        GetShareDataActivity receiver = Robolectric.buildActivity(GetShareDataActivity.class, share).setup().get();

        // The receiver shows the over-limit toast, finishes, and starts no editor.
        assertEquals(site.app.getString(R.string.str_share_file_from_other_app_over_amount_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(receiver.isFinishing());
        assertNull(shadowOf(site.app).getNextStartedActivity());
    }

    /** The app's data folder named as on a device (…/com.zendavel.mobile.qnotes3/files), as the sync's upload of local files expects. */
    private void onDeviceDataFolder() {
        // Builds the package-named folder beside the data folder and points the LoadedApk's
        // data-folder fields at it through reflection.
        File data = new File(site.app.getDataDir().getParentFile(), site.app.getPackageName());
        Object loadedApk = ReflectionHelpers.getField(site.app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mDataDirFile", data);
        ReflectionHelpers.setField(loadedApk, "mCredentialProtectedDataDirFile", data);
        // Clearing mFilesDir makes the context work out its files folder again from the new data
        // folder.
        ReflectionHelpers.setField(site.app.getBaseContext(), "mFilesDir", null);
    }

    /** Shares a web page's address to the clipper; the page loads in its web view, which hands its body to the editor page. */
    private GetShareDataActivity clipperWithArticle(String url) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        share.setClass(site.app, GetShareDataActivity.class);
        GetShareDataActivity clipper = Robolectric.buildActivity(GetShareDataActivity.class, share).setup().get();
        // Only loadCallback is sent here; the clipper then loads the shared URL in its web view.
        pageCalls(clipper, "loadCallback");
        WebView page = clipper.findViewById(R.id.clipper_webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The clipper registers a JavaScript interface named HTMLOUT; its processHTML is called by
        // reflection, since its type is reached only as Object, standing for the page script that
        // hands over the body.
        Object htmlOut = shadowOf(page).getJavascriptInterface("HTMLOUT");
        htmlOut.getClass().getMethod("processHTML", String.class).invoke(htmlOut, "<body><p>Article text</p></body>");
        // saveContent returns the converted document, which the clipper holds until the clip
        // button is tapped.
        pageCalls(clipper, "saveContent", "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":"
                + "[{\"type\":\"text\",\"text\":\"Article text\"}]}]}");
        return clipper;
    }

    @Test
    public void sharedLinkIsClippedIntoTheSectionChosenInTheClipper() throws Exception {
        // The section is added on the server before the sync, so the clipper's spinner can offer
        // it.
        NotesServer.Section reading = site.server.addSection(site.store, site.store.defaultNbId, "Reading");
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        // as LoginUtil keeps them from the loginid answer
        site.app.getDefaultValueInstance().setDefaultNbID(site.store.defaultNbId);
        site.app.getDefaultValueInstance().setDefaultSecID(site.store.defaultSecId);
        String url = site.nas.baseUrl() + "/article.html";
        GetShareDataActivity clipper = clipperWithArticle(url);

        // first clip: the clip button opens the clip view, where the section is chosen; the next tap clips
        clipper.findViewById(R.id.clip_button).performClick();
        Spinner sections = clipper.findViewById(R.id.clip_section);
        // Selects the spinner item whose section name is Reading; the items are Section objects.
        for (int i = 0; i < sections.getCount(); i++) {
            if (((Section) sections.getItemAtPosition(i)).getSec_name().equals("Reading")) sections.setSelection(i);
        }
        clipper.findViewById(R.id.clip_button).performClick();

        NotesServer.Note note = serverNote("Article text");
        // The clip goes to the chosen section and is named after the shared URL.
        assertEquals(reading.id, note.secId);
        assertEquals(url, note.name);
    }

    @Test
    public void aClipStaysWhenBackIsPressedWhileItsDoneMessageShows() throws Exception {
        assertEquals(site.app.getString(R.string.sync_success), site.syncAll());
        site.app.getDefaultValueInstance().setDefaultNbID(site.store.defaultNbId); // as LoginUtil keeps them
        site.app.getDefaultValueInstance().setDefaultSecID(site.store.defaultSecId);
        String url = site.nas.baseUrl() + "/article.html";
        GetShareDataActivity clipper = clipperWithArticle(url);
        View clip = clipper.findViewById(R.id.clip_button);
        for (int i = 0; i < 2; i++) { // the first tap opens the clip view, the next one clips
            assertTrue(clip.isShown() && clip.isEnabled());
            clip.performClick();
        }

        // the clip is saved and queued; its done message shows for three seconds, and back is pressed then
        TextView message = clipper.findViewById(R.id.clip_type_msg);
        // Polls for up to 20 seconds, idling the main looper between checks so posted UI updates
        // run; the assert fails the test once the deadline passes.
        long end = System.currentTimeMillis() + 20_000;
        while (!message.getText().toString().equals(clipper.getString(R.string.str_clip_editor_state_clip_complete))) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Back is pressed while the done message shows; the clip must still reach the server,
        // named after its URL.
        clipper.onBackPressed();

        assertEquals(url, serverNote("Article text").name);
    }

    @Test
    public void mediaViewerOpensOnAnImageOfTheNoteAndShowsIt() throws Exception {
        NotesServer.Section sec = site.server.addSection(site.store, site.store.defaultNbId, "Trips");
        // The note exists only on the server, its PNG stored under the file name its content
        // points to.
        NotesServer.Note note = site.server.addNote(site.store, sec.id, "Beach", null);
        note.files.put("beach.png", png());
        String content = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"image\","
                + "\"attrs\":{\"src\":\"/" + note.id + "/image/beach.png\"}}]}]}";

        // NotesParser builds the media list from the document's image nodes; position 0 opens on
        // its only item.
        Intent intent = new Intent(site.app, MultiMediaViewPagerActivity.class)
                .putParcelableArrayListExtra(MultiMediaViewPagerActivity.MEDIA_LIST, new NotesParser().getMultiMediaInfo(content, null))
                .putExtra(MultiMediaViewPagerActivity.POSITION, 0);
        MultiMediaViewPagerActivity viewer = Robolectric.buildActivity(MultiMediaViewPagerActivity.class, intent).setup().get();

        assertEquals("beach.png", ((TextView) viewer.findViewById(R.id.media_title)).getText().toString());
        TouchImageView image = viewer.findViewById(R.id.image);
        // The image loads in the background, so the test waits until a BitmapDrawable is set.
        site.pump(() -> image.getDrawable() instanceof BitmapDrawable);
        // the 40 x 30 image of the note, fitted to the page
        assertEquals(image.getDrawable().getIntrinsicWidth() * 3, image.getDrawable().getIntrinsicHeight() * 4);
    }
}
