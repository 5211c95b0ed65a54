/*
 * Sets up from the fragment arguments and the local database in onCreateView, then loads the
 * editor page, which talks back through the JSInterface bridge named "android". Bridge calls
 * arrive on a WebView thread, and each one is reposted through onUiThread, which drops it once the
 * fragment is detached. showNote draws the note only after loadCallback has fired, while the note
 * is unlocked and no server fetch is pending, so whichever of these finishes last shows it. Edits
 * arrive on contentCallback and are held in fields until saveNotes writes them, which onPause does
 * on every pause. An encrypted note, and a note with no local content, are first fetched by
 * loadServerNote.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.MultiMediaViewPagerActivity;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.adapter.AddTagListAdapter;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.DecryptNoteDialog;
import com.zendavel.mobile.qnotes3.dialog.DialogWithEditTextCallback;
import com.zendavel.mobile.qnotes3.dialog.EditLinkDialog;
import com.zendavel.mobile.qnotes3.dialog.EncryptNoteDialog;
import com.zendavel.mobile.qnotes3.dialog.InsertLinkDialog;
import com.zendavel.mobile.qnotes3.editor.EditorTool;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.editor.QnoteAudioRecorder;
import com.zendavel.mobile.qnotes3.editor.TagManager;
import com.zendavel.mobile.qnotes3.model.MultiMediaInfo;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.NoteUtil;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;
import permissions.dispatcher.NeedsPermission;

/**
 * The note editor: the note's title, its tags and its document in the editor page (RichEditor,
 * assets/editor.js) with the toolbar (EditorTool). The page hands back each change as a document
 * and the steps made on top of the version the note was opened at; saveNotes keeps them as the
 * note's content and offline edit, and queues the note for the next sync. Images, files, camera
 * photos, recordings and the location go into the document as local files under files/share, which
 * the sync uploads. An encrypted note stays hidden until its password is given.
 */
public class NoteEditorFragment extends BaseFragment {
    /**
     * Marker looked for inside hrefs; openLink reads the section id and note id from the two path
     * segments after it.
     */
    public static final String NOTE_LINK_PATH = "/note_link/";
    public static final String NOTELINK_PREFIX = "qnotes3:/" + NOTE_LINK_PATH;
    /**
     * Static, so it is shared by every editor instance; toolStatusCallback sets it and
     * addEditLinkMenuItem reads it.
     */
    public static boolean isLink = false;

    private Context mContext;
    private EditText titleText;
    private TextView tagView;
    private RichEditor mEditor;
    private EditorTool editorTool;
    /**
     * Stopped in onDestroyView if still recording, so a recording never outlives the view.
     */
    private final QnoteAudioRecorder audioRecorder = new QnoteAudioRecorder();
    private AlertDialog recordingDialog;
    /**
     * Never null after onCreateView, since missing arguments are replaced by an empty Bundle.
     */
    private Bundle args;
    /**
     * The values acted on are "text", "file", "camera" and "audio"; anything else, including the
     * default, just opens the note.
     */
    private String service;
    private String localNoteID;
    private String mountUserID;
    private String connectionID;
    /**
     * Folder under getFilesDir where inserted photos, recordings and picked files are copied. A
     * stored note's own folder wins, so its files stay together.
     */
    private String cacheFolderName;
    /**
     * The title as last loaded or saved; saveNotes compares the field against it to detect a title
     * change.
     */
    private String loadedTitle = "";
    private String content;
    /**
     * The page's steps since baseVersion, replaced on each contentCallback and saved as the note's
     * offline steps.
     */
    private String steps = "[]";
    /**
     * The note's version when opened, or 0 if missing or not numeric; the steps are made on top of
     * this version.
     */
    private int baseVersion;
    private boolean changed = false;
    private boolean tagsChanged = false;
    /**
     * True while an encrypted note has not been decrypted; it blocks showNote, saveNotes and the
     * tag dialog.
     */
    private boolean locked = false;
    /**
     * True while loadServerNote is pending, so showNote waits for the server's document.
     */
    private boolean fetching = false;
    private boolean pageLoaded = false;
    private boolean editable = true;
    private String[] tags = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds its own options menu only when it has no toolbar of its own; with a
        // toolbar the menu is set through setToolbar below.
        setHasOptionsMenu(mToolbar == null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_note_editor, container, false);
        titleText = view.findViewById(R.id.note_title);
        tagView = view.findViewById(R.id.note_tags);
        mEditor = view.findViewById(R.id.editor);
        args = getArguments() == null ? new Bundle() : getArguments();
        service = args.getString("service", "default");
        mountUserID = args.getString(NoteEditorActivity.MOUNT_USERID);
        connectionID = args.getString(NoteEditorActivity.CONNECTION_ID);
        // The view-only flag from the section makes the title and the page read-only.
        editable = !args.getBoolean(NotebookListFragment.SEC_VIEWONLY, false);
        // In create mode there is no local note; otherwise the local id comes from the arguments
        // or is looked up from the server note id.
        if (!"create_mode".equals(args.getString("notes_mode"))) {
            localNoteID = args.getString(NoteEditorActivity.LOCAL_NOTE_ID);
            if (TextUtils.isEmpty(localNoteID) && !TextUtils.isEmpty(args.getString(NoteEditorActivity.NOTE_ID))) {
                localNoteID = DBUtility.getNote(mContext, args.getString(NoteEditorActivity.NOTE_ID), true).getLocal_note_id();
            }
        }
        cacheFolderName = "file".equals(service) && args.getString("folder_name") != null
                ? args.getString("folder_name") : EditorUtil.getCacheFolderName();
        String noteID = null;
        if (!TextUtils.isEmpty(localNoteID)) {
            NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, localNoteID, false);
            noteID = noteInfo.getNote_id();
            loadedTitle = noteInfo.getNote_name() == null ? "" : noteInfo.getNote_name();
            content = noteInfo.getContent();
            baseVersion = parseVersion(noteInfo.getVersion());
            if (!TextUtils.isEmpty(noteInfo.getCacheFolderName())) {
                cacheFolderName = noteInfo.getCacheFolderName();
            }
            // The connection stored with the note overrides the one in the arguments, and the
            // mount user comes along with it.
            if (noteInfo.getConnectionID() != null) {
                connectionID = noteInfo.getConnectionID();
                mountUserID = noteInfo.getMountUserID();
            }
            tags = DBUtility.getTagNameListFromNoteID(mContext, localNoteID).toArray(new String[0]);
            // An encrypt value of "1" means the note is hidden until askPassword succeeds.
            locked = "1".equals(noteInfo.getEncrypt());
        }
        if ("text".equals(service) && args.getString("text") != null && TextUtils.isEmpty(localNoteID)) {
            content = EditorUtil.getTextNoteContent(args.getString("text"));
            // Marked changed so the first saveNotes creates the note even if the page never
            // reports an edit.
            changed = true;
        }
        titleText.setText(loadedTitle);
        titleText.setEnabled(editable);
        showTags();
        tagView.setOnClickListener(v -> showTagDialog());

        editorTool = new EditorTool();
        editorTool.init((AppCompatActivity) getActivity(), view, mEditor);
        mEditor.init(getString(R.string.cannot_confirm_address_is_secure), AppController.getInstance().getNASIP());
        // The page calls these methods as window.android.*; the name must match what editor.js
        // uses.
        mEditor.addJavascriptInterface(new JSInterface(), "android");
        loadEditor();
        if (mToolbar != null) {
            setToolbar(mToolbar); // its menu again, now that the note is known
        }

        // Order matters: a locked note asks for its password first, an unfetched note is loaded
        // next, and only a note that needs neither opens the camera or recorder. That happens only
        // on a fresh creation, so a rotation does not reopen it.
        if (locked) {
            askPassword(null);
        } else if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(noteID)) {
            // a note listed but not kept here yet: its document comes from the server first
            fetching = true;
            loadServerNote(noteID);
        } else if (savedInstanceState == null) {
            if ("camera".equals(service)) {
                dispatchOpenCamera();
            } else if ("audio".equals(service)) {
                dispatchStartRecording();
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editorTool.showEditorTool(view);
    }

    /**
     * "7" gives 7, while null, "" or "v7" give 0.
     */
    private static int parseVersion(String version) {
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The page: editor.js and css/editor.css, or the newer copies FileManager.downloadEditorFile fetched. */
    private void loadEditor() {
        // Each file is chosen on its own: a downloaded copy in files/editor wins, otherwise the
        // bundled asset is used.
        String jsFilePath = "file:///android_asset/editor.js";
        File jsFile = new File(mContext.getFilesDir(), "editor/editor.js");
        if (jsFile.exists()) jsFilePath = "file://" + jsFile.getPath();
        String cssFilePath = "file:///android_asset/css/editor.css";
        File cssFile = new File(mContext.getFilesDir(), "editor/css/editor.css");
        if (cssFile.exists()) cssFilePath = "file://" + cssFile.getPath();
        mEditor.loadEditorFile(jsFilePath, cssFilePath);
    }

    /** Shows the note in the page, once the page has loaded and the note is not locked. */
    private void showNote() {
        // Called from loadCallback and again when a fetch or decryption finishes; each of those
        // guards is cleared by one of these callers.
        if (!pageLoaded || locked || fetching || mEditor == null) {
            return;
        }
        String html = null;
        // An empty or missing content falls back to the empty-note template, so the page always
        // gets a document.
        String document = TextUtils.isEmpty(content) ? EditorUtil.getEmptyNoteContent() : content;
        // A new note made from a shared file is given the file's HTML with no document; the page
        // converts it and reports the result through initCallback.
        if ("file".equals(service) && args.getString("html") != null && TextUtils.isEmpty(localNoteID)) {
            html = args.getString("html");
            document = null;
        }
        JSONObject note = EditorUtil.getCreateObject(String.valueOf(baseVersion), document, html, editable ? 1 : 0, 0, 0);
        try {
            // the note's images and files on the server ("/{note id}/image/{name}") are under the site's editor URL
            String base = EditorUtil.getEditorUrl(connectionID);
            note.put("base", base);
            // The login cookie is set for the base URL so the WebView's requests for the note's
            // images and files carry it.
            CookieManager.getInstance().setCookie(base, String.valueOf(AppController.getInstance().getLoginCookie()));
        } catch (JSONException e) {
            DebugLog.log(e.toString());
        }
        JSONObject user = EditorUtil.createMarkJsonObject("#fe8988", AppController.getInstance().getMyUserID(),
                AppController.getInstance().getUsername());
        // The mode is create_mode exactly when there is no local note yet.
        mEditor.initEditor(note, editable ? 1 : 0, "", TextUtils.isEmpty(localNoteID) ? "create_mode" : "edit_mode", 0,
                new JSONArray(), user);
    }

    private void showTags() {
        // With no tags the view shows the plain "tag" label as a prompt.
        tagView.setText(tags.length == 0 ? getString(R.string.tag) : TextUtils.join(", ", tags));
    }

    public boolean isInEditMode() {
        // False before onCreateView has run; otherwise true while the title or page has focus or
        // the colour or font-size list is open.
        return titleText != null && (titleText.hasFocus() || mEditor.hasFocus()
                || !editorTool.isColorToolAndFontSizeListHide());
    }

    /** Leaves edit mode: the keyboard closes and the page itself takes the focus from the fields. */
    public void onBackPressed() {
        View focus = getView() == null ? null : getView().findFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            // Focus is cleared before being handed to the root view so the focused field drops its
            // cursor.
            focus.clearFocus();
            getView().requestFocus();
        }
    }

    /**
     * Keeps the title and the page's last document in the local note, with the document and steps
     * as the offline edit made on top of the version the note was opened at, and queues the note
     * for sync. A new note is created in the given section on the first save that has something.
     */
    public void saveNotes() {
        // A locked note is never written, so its hidden state in the database is left alone.
        if (titleText == null || locked) {
            return;
        }
        String title = titleText.getText().toString();
        // Opening a note and leaving without typing, retagging or retitling writes nothing and
        // queues no sync.
        if (!changed && !tagsChanged && title.equals(loadedTitle)) {
            return;
        }
        // The note's record is created here, on the first save that has something to keep.
        if (TextUtils.isEmpty(localNoteID)) {
            String localNotebookID = args.getString(NoteEditorActivity.LOCAL_NOTEBOOK_ID);
            String localSectionID = args.getString(NoteEditorActivity.LOCAL_SECTION_ID);
            Note note = SyncManager.createSingleNote(mContext, title, localNotebookID, "0",
                    DBUtility.getNotebookNameFromLocalNbID(mContext, localNotebookID), localSectionID,
                    DBUtility.getSection(mContext, localSectionID).getSec_name(), mountUserID, connectionID);
            localNoteID = note.getLocal_note_id();
            // When the page never reported a document, the empty template is stored so the new
            // note has content.
            if (content == null) {
                content = EditorUtil.getEmptyNoteContent();
                changed = true;
            }
            String localTagID = args.getString(NoteEditorActivity.LOCAL_TAG_ID);
            // The tag given in the arguments is linked to the newly created note.
            if (!TextUtils.isEmpty(localTagID)) {
                DBUtility.insertTagNote(mContext, localTagID, localNoteID);
            }
        }
        NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, localNoteID, false);
        noteInfo.setNote_name(title);
        noteInfo.setCacheFolderName(cacheFolderName);
        // Content, summary and the offline document, steps and version are written only when the
        // document changed; title, tags and update time are written on every save.
        if (changed) {
            noteInfo.setContent(content);
            noteInfo.setSummary(EditorUtil.getTextNoteSummary(EditorUtil.getPlainText(content)));
            noteInfo.setOfflineContent(content);
            noteInfo.setOfflineSteps(steps);
            // Storing baseVersion with the steps keeps them paired with the version they were made
            // on.
            noteInfo.setOfflineVersion(baseVersion);
        }
        noteInfo.setTag_list(tags);
        noteInfo.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
        // A note still marked "create" keeps that status so it is created, not updated, on its
        // first sync.
        if (!"create".equals(noteInfo.getNoteStatus())) {
            noteInfo.setNoteStatus("update");
        }
        DBUtility.updateNote(mContext, noteInfo, true);
        SyncManager.updateSyncData(mContext, localNoteID, "note");
        // The new baselines make the next save a no-op until something changes again.
        loadedTitle = title;
        changed = false;
        tagsChanged = false;
    }

    // ---- the page's callbacks -------------------------------------------------------------

    private void onUiThread(Runnable runnable) {
        // Posts to the main looper and checks isAdded when the task runs, so a callback that
        // arrives after the fragment is detached is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded()) runnable.run();
        });
    }

    private class JSInterface {
        @JavascriptInterface
        public void loadCallback() {
            onUiThread(() -> {
                // The page must finish loading before initEditor can be called, so showNote is
                // tried only from here onward.
                pageLoaded = true;
                showNote();
            });
        }

        /** The document as the page shows it; shared text or files given to a new note are its content. */
        @JavascriptInterface
        public void initCallback(String document) {
            onUiThread(() -> {
                // Only a new note made from shared text or a file takes the page's first document;
                // for any other note this callback is ignored.
                if (TextUtils.isEmpty(localNoteID) && ("file".equals(service) || "text".equals(service))) {
                    content = document;
                    changed = true;
                }
            });
        }

        @JavascriptInterface
        public void contentCallback(String document, String documentSteps) {
            onUiThread(() -> {
                // Each change replaces the held document and steps with the page's full current
                // versions.
                content = document;
                steps = documentSteps;
                changed = true;
            });
        }

        /** Which marks, colours, size, table and link are at the cursor, and where it is. */
        @JavascriptInterface
        public void toolStatusCallback(String status) {
            onUiThread(() -> {
                try {
                    JSONObject object = new JSONObject(status);
                    // Missing keys fall back to the opt defaults: null objects, "" for fontSize,
                    // false for table and link, and 0 for cursor.
                    editorTool.setEditorToolStatus(object.optJSONObject("menu"));
                    editorTool.setColorStatus(object.optJSONObject("color"));
                    editorTool.setFontSize(object.optString("fontSize"));
                    editorTool.showTableTool(object.optBoolean("table"));
                    isLink = object.optBoolean("link");
                    // Runs after isLink is updated so the selection menu matches the current
                    // cursor.
                    addEditLinkMenuItem();
                    editorTool.checkColorTool("true", object.optInt("cursor"));
                } catch (JSONException e) {
                    DebugLog.log(e.toString());
                }
            });
        }

        /** The link at the selection (href empty for none) is to be added or edited. */
        @JavascriptInterface
        public void linkCallback(String title, String href) {
            onUiThread(() -> showLinkDialog(title, href));
        }

        /** An image tapped in the page: the note's images open in the media viewer, on that one. */
        @JavascriptInterface
        public void imageCallback(String src) {
            onUiThread(() -> openImage(src));
        }

        @JavascriptInterface
        public void noteLinkCallback(String href) {
            onUiThread(() -> openLink(href));
        }
    }

    /** The text-selection menu gets the edit-link item while the selection is in a link. */
    private void addEditLinkMenuItem() {
        if (!(getActivity() instanceof BaseActionBarActivity)) return;
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        Menu menu = activity.getNoteEditorLinkMenu();
        // Without an active text-selection action mode there is no menu to change.
        if (activity.getActionMode() == null || menu == null) return;
        // The findItem check keeps the item from being added twice while the cursor stays inside a
        // link.
        if (isLink && menu.findItem(R.id.menu_edit_link) == null) {
            menu.add(Menu.NONE, R.id.menu_edit_link, Menu.NONE, R.string.link).setOnMenuItemClickListener(item -> {
                mEditor.addOrEditHyperLink();
                return true;
            });
        } else if (!isLink) {
            menu.removeItem(R.id.menu_edit_link);
        }
    }

    private void showLinkDialog(String title, String href) {
        // An empty href means the selection has no link yet, so the insert dialog opens. Otherwise
        // the edit dialog opens, where its neutral button removes the link and the last argument
        // marks note links.
        if (TextUtils.isEmpty(href)) {
            new InsertLinkDialog(mContext, title, mountUserID, connectionID).show(new InsertLinkDialog.Callback() {
                @Override
                public void onPositiveButtonClick(String linkTitle, String url) {
                    mEditor.insertLink(url, linkTitle);
                }

                @Override
                public void onNegativeButtonButtonClick() {
                }
            });
        } else {
            new EditLinkDialog(mContext, title, href, mountUserID, connectionID).show(new EditLinkDialog.Callback() {
                @Override
                public void onPositiveButtonClick(String linkTitle, String url) {
                    mEditor.insertLink(url, linkTitle);
                }

                @Override
                public void onNegativeButtonButtonClick() {
                }

                @Override
                public void onNeutralButtonClick() {
                    mEditor.removeLink();
                }
            }, href.contains(NOTE_LINK_PATH));
        }
    }

    private void openImage(String src) {
        // The media list is rebuilt from the held document, so it reflects the latest reported
        // edit.
        ArrayList<MultiMediaInfo> media = new NotesParser().getMultiMediaInfo(
                TextUtils.isEmpty(content) ? EditorUtil.getEmptyNoteContent() : content, connectionID);
        int position = 0;
        for (int i = 0; i < media.size(); i++) {
            // For src "a.jpg" an entry whose URL ends in "/image/a.jpg" matches. The last match
            // wins, and position stays 0 when nothing matches.
            if (media.get(i).photoUrl != null && media.get(i).photoUrl.endsWith(src)) {
                position = i;
            }
        }
        if (media.isEmpty()) return;
        Intent intent = new Intent(mContext, MultiMediaViewPagerActivity.class);
        intent.putParcelableArrayListExtra(MultiMediaViewPagerActivity.MEDIA_LIST, media);
        intent.putExtra(MultiMediaViewPagerActivity.POSITION, position);
        startActivity(intent);
    }

    /** A note link opens that note in the main screen; any other link opens in its app. */
    private void openLink(String href) {
        if (href == null) return;
        // For ".../note_link/12/345", ids becomes ["12","345"]: section 12, note 345. Fewer than
        // two segments does nothing.
        int at = href.indexOf(NOTE_LINK_PATH);
        if (at >= 0) {
            String[] ids = href.substring(at + NOTE_LINK_PATH.length()).split("/");
            if (ids.length < 2) return;
            NoteInfo noteInfo = new NoteInfo();
            noteInfo.setSec_id(ids[0]);
            noteInfo.setNote_id(ids[1]);
            noteInfo.setMountUserID(mountUserID);
            noteInfo.setConnectionID(connectionID);
            Intent intent = new Intent("show_notebook");
            intent.putExtra("type", BaseActivity.TYPE_NOTE_LINK);
            intent.putExtra("share_data", noteInfo);
            // The main screen opens the linked note; this editor activity finishes so that screen
            // is what the user sees.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            if (getActivity() instanceof NoteEditorActivity) {
                getActivity().finish();
            }
        } else {
            // a file of the note on the server is under the site's editor URL
            String url = href.startsWith("/") && !href.startsWith("//") ? EditorUtil.getEditorUrl(connectionID) + href : href;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    // ---- images, files, camera, recording, location ----------------------------------------

    public void openImageSelector() {
        // The picked content's URI comes back to onActivityResult under RESULT_LOAD_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, EditorTool.RESULT_LOAD_IMAGE);
    }

    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, EditorTool.RESULT_PICK_FILE);
    }

    public void dispatchOpenCamera() {
        // The dispatcher methods check the permissions listed on the matching @NeedsPermission
        // method and call it once they are granted. On Android 13 and later the media-read
        // permission is requested as well.
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            NoteEditorFragmentPermissionsDispatcher.openCameraSdk33WithPermissionCheck(this);
        } else {
            NoteEditorFragmentPermissionsDispatcher.openCameraWithPermissionCheck(this);
        }
    }

    private void dispatchStartRecording() {
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            NoteEditorFragmentPermissionsDispatcher.startRecordingSdk33WithPermissionCheck(this);
        } else {
            NoteEditorFragmentPermissionsDispatcher.startRecordingWithPermissionCheck(this);
        }
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES})
    public void openCameraSdk33() {
        openCamera();
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    public void openCamera() {
        // The camera result arrives at the activity's onActivityResult under REQUEST_CAMERA.
        FileManager.openCamera(getActivity());
    }

    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO})
    public void startRecordingSdk33() {
        startRecording();
    }

    /** Records until the user stops; the recording goes into the note as an audio file. */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO})
    public void startRecording() {
        try {
            audioRecorder.startRecording();
        } catch (IOException e) {
            // A failure to start recording is shown as lack of space.
            Toast.makeText(mContext, R.string.insufficient_space, Toast.LENGTH_LONG).show();
            return;
        }
        // Not cancelable, so the only way out is the stop button, which inserts the recording.
        recordingDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.str_recording)
                .setCancelable(false)
                .setPositiveButton(R.string.str_stop_recording, (dialog, which) -> stopRecording())
                .show();
    }

    private void stopRecording() {
        audioRecorder.stopRecording();
        List<File> recorded = audioRecorder.getRecordedFiles();
        if (recorded.isEmpty()) return;
        // Only the most recent file is inserted; if nothing was recorded, nothing is added.
        File record = recorded.get(recorded.size() - 1);
        File folder = FileManager.createFolder(mContext.getFilesDir(), cacheFolderName);
        // Copied into the note's cache folder so the inserted path lies with the note's other
        // files.
        FileManager.copyFile(record.getPath(), folder.getPath(), record.getName());
        File copy = new File(folder, record.getName());
        // Size in KB as length/1024, so 51,200 bytes gives 50.0.
        insertUploaded(copy, "audio", copy.length() / 1024f);
    }

    /** Puts where the device is into the note, as a geo: link. */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION})
    public void requestLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Only enabled providers are asked, and the newest last-known fix by time wins; no new
            // fix is requested.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            DebugLog.log(e.toString());
        }
        if (location == null) {
            Toast.makeText(mContext, R.string.str_location_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // For example "25.03,121.56"; the href uses it raw and the link text is HTML-escaped.
        String where = location.getLatitude() + "," + location.getLongitude();
        mEditor.insertHTML("<a href=\"geo:" + where + "\">" + TextUtils.htmlEncode(where) + "</a>");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to the generated dispatcher, which calls the permitted method
        // only when all its permissions were granted.
        NoteEditorFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera, or one returning no data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            // The camera's small bitmap from the "data" extra is saved as a JPEG named by the
            // current time in milliseconds.
            if (requestCode == FileManager.REQUEST_CAMERA && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                File folder = FileManager.createFolder(mContext.getFilesDir(), cacheFolderName);
                File photo = new File(folder, System.currentTimeMillis() + ".jpg");
                FileManager.saveBitmap((Bitmap) data.getExtras().get("data"), photo);
                insertUploaded(photo, "image", photo.length() / 1024f);
            } else if ((requestCode == EditorTool.RESULT_LOAD_IMAGE || requestCode == EditorTool.RESULT_PICK_FILE)
                    && data.getData() != null) {
                insertFile(data.getData());
            }
        } catch (IOException e) {
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    /** Copies a picked image or file under files/share and puts it into the document. */
    private void insertFile(Uri uri) throws IOException {
        // A file of the same name already in the folder is overwritten by the copy.
        String name = displayName(uri);
        String type = FileManager.getFileType(FileManager.getExtensionFromFilename(name));
        File folder = FileManager.createFolder(mContext.getFilesDir(), cacheFolderName);
        File file = new File(folder, name);
        try (InputStream in = mContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        }
        float size = FileManager.getFileSize(file.length());
        boolean image = "image".equals(type);
        // Images are limited to 20 MB and other files to 50 MB; an oversized copy is deleted and a
        // toast shows the limit as a whole number.
        if (size > (image ? FileManager.IMAGE_LIMIT_SIZE : FileManager.ATTACHMENT_LIMIT_SIZE)) {
            file.delete();
            Toast.makeText(mContext, String.format(getString(R.string.file_limit),
                    (int) (image ? FileManager.IMAGE_LIMIT_SIZE : FileManager.ATTACHMENT_LIMIT_SIZE)), Toast.LENGTH_LONG).show();
            return;
        }
        // Converts MB back to KB, so 2.5 MB gives 2560.
        insertUploaded(file, type, size * 1024);
    }

    /**
     * Puts a file of files/share into the document: uploaded through FileManager to a note that is
     * on the server, with the URL the server gives; otherwise (or offline) by its path, which the
     * note's sync uploads.
     */
    private void insertUploaded(File file, String type, float sizeKB) {
        boolean image = "image".equals(type);
        // Only a note that already has a server id is uploaded to; a new or unsynced note gets the
        // local path straight away.
        String noteID = TextUtils.isEmpty(localNoteID) ? null : DBUtility.getNoteInfo(mContext, localNoteID, false).getNote_id();
        if (TextUtils.isEmpty(noteID)) {
            insertFileHtml(file.getPath(), file.getName(), type, sizeKB);
            return;
        }
        // These callbacks run on OkHttp's thread, so each reposts through onUiThread before
        // touching the page.
        FileManager.UpLoadFileCallback callback = new FileManager.UpLoadFileCallback() {
            @Override
            public void onSucceed(String result, String localPath) {
                String url = null;
                try {
                    // When the answer is not JSON or has no "url", the local path is inserted
                    // instead.
                    url = new JSONObject(result).optString("url");
                } catch (JSONException e) {
                    DebugLog.log(e.toString());
                }
                String src = TextUtils.isEmpty(url) ? file.getPath() : url;
                onUiThread(() -> insertFileHtml(src, file.getName(), type, sizeKB));
            }

            @Override
            public void onFailed(String error, String localPath) {
                // A failed upload still inserts the file by its local path, so the insertion is
                // never lost.
                onUiThread(() -> insertFileHtml(file.getPath(), file.getName(), type, sizeKB));
            }
        };
        if (image) {
            FileManager.upLoadImage(mContext, file, noteID, connectionID, false, callback);
        } else {
            FileManager.upLoadFile(mContext, file, noteID, connectionID, false, callback);
        }
    }

    private void insertFileHtml(String src, String name, String type, float sizeKB) {
        // Images get image markup with the name as both title and alt; other types get attachment
        // markup carrying type, name and size.
        mEditor.insertHTML("image".equals(type) ? EditorUtil.getImageHtml(src, name, name)
                : EditorUtil.getAttachmentHtml(src, type, name, sizeKB));
    }

    private String displayName(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            // A content URI's display name is asked for first, since its last path segment is
            // often an opaque id.
            try (Cursor cursor = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Directory parts are stripped, so "docs/a.pdf" gives "a.pdf"; with no name at all the
        // current time in milliseconds is used.
        return TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : new File(name).getName();
    }

    // ---- tags ----------------------------------------------------------------------------

    /** The tags of the note to pick from or add; they go to the server with the note. */
    private void showTagDialog() {
        // A locked or view-only note cannot be retagged.
        if (locked || !editable) return;
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_tags, null);
        EditText tagName = dialogView.findViewById(R.id.tag_name);
        ListView list = dialogView.findViewById(R.id.tag_list);
        AddTagListAdapter adapter = new AddTagListAdapter(mContext, connectionID);
        adapter.setSelectedTags(tags);
        list.setAdapter(adapter);
        // The OK button inside the layout adds the typed tag to the list and keeps the dialog
        // open.
        dialogView.findViewById(R.id.ok).setOnClickListener(v -> {
            String name = tagName.getText().toString().trim();
            if (!name.isEmpty()) {
                adapter.addNewTag(name);
                tagName.setText("");
            }
        });
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.tag)
                .setView(dialogView)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    // New tags are committed to the adapter only on the dialog's positive button;
                    // the negative button discards them.
                    adapter.resetNewlyAddedTags();
                    setTags(adapter.getSelectedTags());
                })
                .setNegativeButton(R.string.str_cancel, (dialog, which) -> adapter.disposeChanges())
                .show();
    }

    /** The note's tags go to the server (or, for a note not there yet, are linked here until its sync). */
    private void setTags(String[] newTags) {
        tags = newTags;
        showTags();
        // A note not yet created is saved here so it gets a local id; tagsChanged makes that save
        // run even with no other change.
        if (TextUtils.isEmpty(localNoteID)) {
            tagsChanged = true;
            saveNotes();
        }
        // The server id decides the path: none means the tags are linked locally, otherwise
        // TagManager sends them.
        String noteID = DBUtility.getNoteInfo(mContext, localNoteID, false).getNote_id();
        if (TextUtils.isEmpty(noteID)) {
            linkTagsHere();
            return;
        }
        new TagManager(mContext, noteID, tags, localNoteID, connectionID, mountUserID).addTag();
    }

    /** Links the tags to a note not on the server yet, where NotesService reads them for its first sync. */
    private void linkTagsHere() {
        // All existing links are removed first, so the note ends up with exactly the chosen tags.
        DBUtility.deleteTagFromNoteID(mContext, localNoteID);
        ArrayList<TagInfo> known = DBUtility.getTagList(mContext, connectionID);
        for (String name : tags) {
            TagInfo tag = new TagInfo();
            tag.setConnectionid(connectionID);
            tag.setMount_userid(mountUserID);
            tag.setTag_id("");
            tag.setTag_name(name);
            // A known tag equal to the new one is reused with its local id; otherwise a row is
            // inserted and its new row id becomes the local id.
            if (known.contains(tag)) {
                tag = known.get(known.indexOf(tag));
            } else {
                tag.setLocalTagID(DBUtility.insertTag(mContext, tag) + "");
            }
            DBUtility.insertTagNote(mContext, tag.getLocalTagID(), localNoteID);
        }
        // Notifies observers of the note table so lists showing the note's tags refresh.
        DBUtility.notifyNoteTable(mContext);
    }

    // ---- encryption ----------------------------------------------------------------------

    /** Asks the password of an encrypted note; only the right one opens it (the server decrypts it). */
    private void askPassword(String error) {
        DecryptNoteDialog dialog = new DecryptNoteDialog(mContext, getString(R.string.decrypt),
                getString(R.string.decrypt_note_dialog_message), getString(R.string.password), null);
        dialog.show(new DialogWithEditTextCallback() {
            @Override
            public void onPositiveButtonClick(String password) {
                Note note = DBUtility.getNote(mContext, localNoteID, false);
                NoteUtil.decryptNote(mContext, note, mountUserID, connectionID, password, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // onUiThread adds the isAdded check, so an answer after the editor closed
                        // is dropped.
                        onUiThread(() -> {
                            if (resultCode == 0) {
                                loadServerNote(note.getNote_id());
                            } else {
                                // A wrong password reopens the dialog with the server's message,
                                // or a generic error when no bundle came back.
                                askPassword(resultData == null ? getString(R.string.error) : resultData.getString("request_return"));
                            }
                        });
                    }
                });
            }

            @Override
            public void onNegativeButtonButtonClick() {
                close();
            }
        });
        // Not cancelable, so the user must give a password or press the negative button, which
        // closes the editor.
        dialog.setCancelable(false);
        if (error != null) {
            dialog.setError(error);
        }
    }

    /** The note's document and version from the server (once decrypted there), kept here and shown. */
    private void loadServerNote(String noteID) {
        NoteAPI.getNoteInfo(mContext, noteID, mountUserID, connectionID, new APICallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject info = new JSONObject(result).getJSONObject("note_info");
                    NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, localNoteID, false);
                    noteInfo.setEncrypt("0");
                    // An empty content from the server keeps the locally stored content.
                    if (!TextUtils.isEmpty(info.optString("content"))) {
                        noteInfo.setContent(info.optString("content"));
                    }
                    // The version is normalised through parseVersion, so a missing version is
                    // stored as "0".
                    noteInfo.setVersion(String.valueOf(parseVersion(info.optString("version"))));
                    DBUtility.updateNote(mContext, noteInfo, false);
                    onUiThread(() -> {
                        content = noteInfo.getContent();
                        baseVersion = parseVersion(noteInfo.getVersion());
                        locked = false;
                        fetching = false;
                        // Rebuilds the menu so the encrypt item reflects the note's new state.
                        getActivity().invalidateOptionsMenu();
                        showNote();
                    });
                } catch (JSONException e) {
                    // A malformed answer is handled like a failed request.
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String error) {
                onUiThread(() -> {
                    Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    // On failure the guard is cleared and showNote shows whatever content is held;
                    // a still-locked note stays hidden.
                    fetching = false;
                    showNote();
                });
            }
        });
    }

    /** Leaves the note, as the back key does out of edit mode. */
    private void close() {
        if (getActivity() == null) return;
        // Clears focus and the keyboard first, then leaves through the activity's own back
        // handling.
        onBackPressed();
        getActivity().onBackPressed();
    }

    private void encryptNote() {
        new EncryptNoteDialog(mContext, getString(R.string.encrypt_note), getString(R.string.enter_new_password),
                getString(R.string.confirm_password), getString(R.string.new_password), getString(R.string.confirm_the_password),
                null, 32).show(new DialogWithEditTextCallback() {
            @Override
            public void onPositiveButtonClick(String password) {
                // Saved first so the latest edits are in the note before it is encrypted.
                saveNotes();
                Note note = DBUtility.getNote(mContext, localNoteID, false);
                NoteUtil.encryptNote(mContext, note, mountUserID, connectionID, password, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        onUiThread(() -> {
                            if (resultCode != 0) {
                                Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, localNoteID, false);
                            noteInfo.setEncrypt("1");
                            DBUtility.updateNote(mContext, noteInfo, false);
                            DBUtility.notifyNoteTable(mContext);
                            // Set before close so the saveNotes run by onPause returns without
                            // rewriting the now-encrypted note.
                            locked = true;
                            close();
                        });
                    }
                });
            }

            @Override
            public void onNegativeButtonButtonClick() {
            }
        });
    }

    // ---- menu ----------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_note_editor, menu);
        // No note record exists for a new note or before the fragment has its context, which hides
        // the encrypt item.
        NoteInfo noteInfo = TextUtils.isEmpty(localNoteID) || mContext == null ? null : DBUtility.getNoteInfo(mContext, localNoteID, false);
        // encryption is the server's: only a note already there can be encrypted
        menu.findItem(R.id.menu_encrypt_note).setVisible(noteInfo != null && !TextUtils.isEmpty(noteInfo.getNote_id())
                && !"1".equals(noteInfo.getEncrypt()));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_encrypt_note) {
            encryptNote();
            return true;
        } else if (item.getItemId() == R.id.menu_insert_location) {
            // Goes through the dispatcher so the location permission is requested before
            // requestLocation runs.
            NoteEditorFragmentPermissionsDispatcher.requestLocationWithPermissionCheck(this);
            return true;
        } else if (item.getItemId() == R.id.menu_note_tag) {
            showTagDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause writes pending changes, including the one caused by leaving the editor.
        saveNotes();
    }

    @Override
    public void onDestroyView() {
        // A recording still running when the view goes is stopped without being inserted, and its
        // dialog is dismissed so no window is left attached to the closing activity.
        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecording();
        }
        if (recordingDialog != null) {
            recordingDialog.dismiss();
        }
        super.onDestroyView();
    }
}
