package com.zendavel.mobile.qnotes3.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.ClipperViewModel;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.ClipperDialog;
import com.zendavel.mobile.qnotes3.editor.EditorTool;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.zendavel.mobile.qnotes3.login.activity.TutorialWithCommActivity;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.service.NotesService;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareDataActivity extends AppCompatActivity {
    /**
     * Prefix for the DebugLog messages written when a text note is saved and when a sync result
     * arrives.
     */
    private final static String DEBUG_TAG = "ShareToQnotes3";
    String TAG = "GetShareData";
    /**
     * EXTRA_TEXT of the incoming intent, set in handleSendText and read again by the processHTML
     * fallback.
     */
    String mSharedText;
    private Context context;
    /**
     * Sent as the "server" extra when redirecting to a login or tutorial screen.
     */
    protected QCL_Server SelServer = null;
    /**
     * Thread that saves the clipped note. A back press interrupts it so that a thread blocked in
     * wait() returns without saving.
     */
    Thread parsingHTMLThread;
    /**
     * Monitor for the save thread. The thread waits on it while the clip dialog or tutorial is
     * showing, and the clip button notifies it when the clip view is hidden.
     */
    Object waitingParsingDoneObj = new Object();
    private ProgressDialog progressDialog = null;
    private RichEditor mEditor;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Cleared at each page start and set after the first handled onPageFinished, so a page
     * produces only one clipping note and one extraction.
     */
    private boolean isRedirected;
    /**
     * domainName is the host of the URL as shared, clipURL is the URL of the page that finished
     * loading, and webTitle is that page's title. localNoteID is the clipping note row, set in
     * generateClippingNote and cleared once the save completes.
     */
    private String domainName, clipURL, webTitle, localNoteID;
    private ClipperDialog clipperDialog, clipperDialogTutorial;
    private View clipView, clipTutorialView;
    private ImageView clipButton;
    private TextView clipTypeMsg;
    /**
     * Shared with ClipperDialog. saveContent reads the tag names chosen in the dialog from it.
     */
    ClipperViewModel clipperViewModel;

    /**
     * Empty receiver for the result of the notes sync service
     */
    private ResultReceiver resultCallback = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    };

    /**
     * Requires a login first. After that, the intent decides between the web-clip layout, whose
     * share handling waits for the editor, and the plain share layout, which handles the share at
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before context is assigned, so nothing below runs for a logged-out user.
        if (!AppController.getInstance().isLogin()) {
            redirectToLoginPage();
            return;
        }
        context = this;

        //webcontent parsing ver.
        if (checkWhetherDoWebContentParsing()) {
            // Clip branch. The WebView stays hidden; it only loads the page and runs the
            // extraction script.
            setContentView(R.layout.shared_content_view_for_webclipper);
            mWebView = findViewById(R.id.clipper_webview);
            mWebView.setVisibility(View.GONE);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The bridge name must match window.HTMLOUT in the javascript: URL loaded in
            // onPageFinished.
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            //Init clipper dialog
            clipView = findViewById(R.id.clip_view);
            clipTutorialView = findViewById(R.id.clip_tutorial_view);
            clipButton = findViewById(R.id.clip_button);
            // The animated drawable must be set before getDrawable is cast to AnimationDrawable.
            // Starting is posted so it runs from the view's message queue rather than during
            // onCreate.
            clipButton.setImageResource(R.drawable.webclip_animation);
            AnimationDrawable frameAnimation = (AnimationDrawable) clipButton.getDrawable();
            clipButton.post(new Runnable() {
                public void run() {
                    frameAnimation.start();
                }
            });
            clipTypeMsg = findViewById(R.id.clip_type_msg);
            if (clipperViewModel == null) {
                clipperViewModel = new ClipperViewModel(this);
            }
            // Toggles the clip dialog. Opening shows the static clip icon. Closing restarts the
            // animation and wakes a save thread that is waiting for the dialog.
            clipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipperDialog == null) {
                        clipperDialog = new ClipperDialog(GetShareDataActivity.this, clipperViewModel);
                    }
                    // Flips between VISIBLE and INVISIBLE, and the dialog is given the new state.
                    clipView.setVisibility((clipView.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
                    clipperDialog.showView(clipView.getVisibility());
                    clipperDialog.getClipperDefaultNotePath();
                    //Update button status first
                    if (clipView.getVisibility() == View.VISIBLE) {
                        clipButton.setImageResource(R.drawable.btn_clipper_clip);
                    } else {
                        clipButton.setImageResource(R.drawable.webclip_animation);
                        AnimationDrawable frameAnimation = (AnimationDrawable) clipButton.getDrawable();
                        clipButton.post(new Runnable() {
                            @Override
                            public void run() {
                                frameAnimation.start();
                            }
                        });
                        // Wakes the saveContent thread if it is blocked waiting for the dialog to
                        // close. notify must be called while holding the same monitor the thread
                        // waits on.
                        synchronized (waitingParsingDoneObj) {
                            waitingParsingDoneObj.notify();
                        }
                    }
                    //Hide the clip type message while the clip view is shown
                    clipTypeMsg.setVisibility((clipView.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);

                    // The first click ends the tutorial. Clearing the first-time flag also removes
                    // one of the conditions that makes saveContent wait.
                    if (AppController.getInstance().isFirstTimeClip()) {
                        clipperDialogTutorial.showTutorialView(View.INVISIBLE);
                        clipperDialogTutorial = null;
                        AppController.getInstance().setFirstTimeClip(false);
                    }
                }
            });

            //Show tutorial view only for first time clipping
            if (AppController.getInstance().isFirstTimeClip()) {
                // First clip only. The tutorial hides the mode message and shows the static icon.
                // Because isFirstTimeClip stays true until the button is pressed, saveContent
                // waits until then.
                clipperDialogTutorial = new ClipperDialog(this);
                clipperDialogTutorial.showTutorialView(View.VISIBLE);
                clipTypeMsg.setVisibility(View.INVISIBLE);
                clipButton.setImageResource(R.drawable.btn_clipper_clip);
            }
            // Semi-transparent black status bar over the clip layout.
            getWindow().setStatusBarColor(Color.parseColor("#66000000"));
            mEditor = findViewById(R.id.editor);
            mWebView.setVisibility(View.GONE);
            mEditor.init(context.getString(R.string.cannot_confirm_address_is_secure), "");
            mEditor.getSettings().setAllowFileAccess(true);
            mEditor.getSettings().setJavaScriptEnabled(true);
            // Exposes JSInterface's methods to the editor page's JavaScript under the name
            // "android".
            mEditor.addJavascriptInterface(new JSInterface(), "android");
            // setClipModeToast needs clipTypeMsg, which was looked up above. configDefaultNotePath
            // fills the clip path before any clipping note is created. In this branch
            // handleShareContent runs from loadCallback, not from here.
            setClipModeToast();
            configDefaultNotePath();
            initEditor();
        } else {
            //normal share ver.
            setContentView(R.layout.shared_content_view_for_normal_share);
            // Plain share layout. There is no rich editor, so mEditor stays null on this path.
            mWebView = findViewById(R.id.clipper_webview);
            mWebView.setVisibility(View.GONE);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            // Handles the share immediately, because there is no editor load to wait for.
            handleShareContent();
        }
    }

    /**
     * Tears down the clip session: stops the save thread, releases both web views and removes the
     * clipping note if its content was never saved.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");
        super.onBackPressed();
        if (parsingHTMLThread != null) {
            // The interrupt makes wait() throw, so saveContent returns before touching the note. A
            // thread already in its final sleep just finishes sooner.
            parsingHTMLThread.interrupt();
            Log.d(TAG, "[onBackPressed] Force stop clipping thread when press back");
        }
        if (mEditor != null) {
            mEditor.destroy();
            mEditor = null;
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        // localNoteID is non-empty only between generateClippingNote and the end of saveContent,
        // so only an unfinished clip is deleted.
        if (localNoteID != null && !localNoteID.equals("")) {
            Log.e(TAG, "delete local note id= " + localNoteID);
            DBUtility.deleteNote(context, localNoteID, false);
        }
        finish();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop]");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy] Force stop clipping thread when destroy");
        super.onDestroy();
    }

    private boolean checkWhetherDoWebContentParsing() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String tmpText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (tmpText != null && (tmpText.startsWith("http://") || tmpText.startsWith("https://"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the note row before extraction, in the clip path's notebook and section. Server ids
     * are translated to local ids because createSingleNote takes local ones.
     */
    private void generateClippingNote(String url) {
        Log.d(TAG, "[generateClippingNote]");
        AppController.ClipPath clipPath = AppController.getInstance().getClipPathInstance();
        //Get local notebook id and local section id
        String clip_nb_local_id = DBUtility.getLocalNotebookIDFromNbID(context, clipPath.getClipNbId());
        String clip_sec_local_id = DBUtility.getLocalSectionIDFromSecID(context, clipPath.getClipSecId());

        //Get clip to notebook, section names
        String clipNbName = clipPath.getClipNbName();
        String clipSecName = clipPath.getClipSecName();

        //Create the note
        Note newNote = SyncManager.createSingleNote(context, webTitle, clip_nb_local_id, "0",
                clipNbName, clip_sec_local_id, clipSecName, null, null);
        //Update local note's clip info and mark it as clipping
        localNoteID = newNote.getLocal_note_id();
        // Kept so onBackPressed can delete this row and saveContent can fill it.
        Log.e(TAG, "[generateClippingNote] local note id= " + localNoteID);
        NoteInfo localNoteInfo = DBUtility.getNoteInfo(context, newNote.getLocal_note_id(), false);
        localNoteInfo.setClipURL(url);
        // The clipping flag stays 1 until saveContent sets it to 0 in the same update that stores
        // the content.
        localNoteInfo.setClipping(1);
        // An empty page title falls back to the generic note name.
        String noteName = webTitle.equals("") ? getString(R.string.note_name) : webTitle;
        localNoteInfo.setNote_name(noteName);
        DBUtility.updateNote(context, localNoteInfo, false);
        DBUtility.notifyNoteTable(context);
    }

    /**
     * Runs the dispatch on the UI thread and re-checks the login. ACTION_SEND with text/plain goes
     * to handleSendText, ACTION_SEND with any other type to handleSendFile, and
     * ACTION_SEND_MULTIPLE to handleSendMultipleFile. Any other action does nothing.
     */
    private void handleShareContent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppController.getInstance().isLogin()) {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    String type = intent.getType();

                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if ("text/plain".equals(type)) {
                            handleSendText(intent); // Handle text being sent
                        } else {
                            handleSendFile(intent);
                        }
                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                        handleSendMultipleFile(intent);
                    }
                } else {
                    Toast.makeText(GetShareDataActivity.this, getString(R.string.please_login), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results on to the permissions dispatcher class for
        // this activity.
        GetShareDataActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Text that starts with an http(s) prefix is rendered for clipping, and other text opens in
     * the editor. When there is no text, the EXTRA_STREAM URI is treated as a single file.
     */
    protected void handleSendText(Intent intent) {
        Log.d(TAG, "[handleSendText]");
        mSharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (mSharedText != null) {
            if (mSharedText.startsWith("http://") || mSharedText.startsWith("https://")) {
                renderWebPage(mSharedText);
            } else {
                createNoteAndPasteContent(mSharedText);
            }
        } else {
            // Wraps the single stream URI in a list, because saveFileTask takes a list.
            ArrayList<Uri> fileUris = new ArrayList<>();
            fileUris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            new saveFileTask(fileUris).execute();
        }
    }

    /**
     * Fills each empty clip-path field from the defaults and leaves non-empty fields as they are.
     * For example, a saved notebook id with an empty section id keeps the notebook and takes the
     * default section id. Each field is checked on its own.
     */
    private void configDefaultNotePath() {
        //Get default notebook and section
        Notebook defaultNotebook
                = DBUtility.getDefaultNotebook(this, AppController.getInstance().getMyUserID());
        Section defaultSection = DBUtility.getDefaultSection(this, defaultNotebook.getNb_id());
        AppController.ClipPath clipPath
                = AppController.getInstance().getClipPathInstance();

        // The default names are refreshed from the database here. The default ids are read from
        // the default-value instance as they already are.
        AppController.getInstance().getDefaultValueInstance().setDefaultNbName(defaultNotebook.getNb_name());
        AppController.getInstance().getDefaultValueInstance().setDefaultSecName(defaultSection.getSec_name());
        clipPath.setClipNbID(clipPath.getClipNbId().equals("") ? AppController.getInstance().getDefaultValueInstance().getDefaultNbId() : clipPath.getClipNbId());
        clipPath.setClipNbName(clipPath.getClipNbName().equals("") ? AppController.getInstance().getDefaultValueInstance().getDefaultNbName() : clipPath.getClipNbName());
        clipPath.setClipSecID(clipPath.getClipSecId().equals("") ? AppController.getInstance().getDefaultValueInstance().getDefaultSecId() : clipPath.getClipSecId());
        clipPath.setClipSecName(clipPath.getClipSecName().equals("") ? AppController.getInstance().getDefaultValueInstance().getDefaultSecName() : clipPath.getClipSecName());
    }

    /**
     * Mode 0 shows the full-article message and any other mode shows the URL message. This matches
     * saveContent, which stores the converted page in mode 0 and a link document otherwise.
     */
    public void setClipModeToast() {
        clipTypeMsg.setText((AppController.getInstance().getClipMode() == 0) ?
                R.string.str_clip_full_article_msg : R.string.str_clip_url_msg);
    }

    private void writeHtml(String content) {
        try {
            File file = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "html.txt");
            if (!file.exists()) file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
        }
    }

    /**
     * Cast to ViewGroup, so the clip_view layout element must be a view group.
     */
    public ViewGroup getClipView() {
        return (ViewGroup) clipView;
    }

    public ViewGroup getClipTutorialView() {
        return (ViewGroup) clipTutorialView;
    }

    /**
     * Methods called from the editor page's JavaScript. Such calls arrive on a WebView background
     * thread, so UI work is posted.
     */
    private class JSInterface {

        /**
         * Receives the converted page and saves it into the clipping note on a separate thread,
         * because saving may block until the dialog closes and ends with a 3-second pause.
         */
        @JavascriptInterface
        public void saveContent(String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "[saveContent]");
                    parsingHTMLThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Waits while the clip view is shown, while this is the first clip, or
                            // while the tutorial is shown. It waits once rather than in a loop, so
                            // one notify or interrupt lets it go on.
                            if ((clipView != null && clipView.getVisibility() == View.VISIBLE) ||
                                    AppController.getInstance().isFirstTimeClip() ||
                                    (clipTutorialView != null && clipTutorialView.getVisibility() == View.VISIBLE)) {
                                synchronized (waitingParsingDoneObj) {
                                    Log.d(TAG, "[saveContent] suspend wait");
                                    try {
                                        waitingParsingDoneObj.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }
                            Log.d(TAG, "[saveContent] leave wait block");

                            //Create a folder to save image/attachment
                            FileManager.createFolder(context.getFilesDir(), "share");

                            //Update to DB
                            AppController.ClipPath clipPath = AppController.getInstance().getClipPathInstance();
                            // Loads the row created by generateClippingNote. This relies on
                            // localNoteID still being set.
                            NoteInfo note = DBUtility.getNoteInfo(context, localNoteID, false);

                            //Create clip url json string
                            String jsonString = clipURL;
                            try {
                                // Builds a one-paragraph editor document whose text is the URL,
                                // underlined and linked to itself with a _blank target.
                                JSONObject clipUrlObject = new JSONObject("{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"class\":\"auth-849b4e19548bb5bb9e44dffcb56543ae7e45f958 t-1584088141150 name-admin color-fe8988\",\"align\":\"left\",\"indent\":0},\"content\":[{\"type\":\"text\",\"marks\":[{\"type\":\"u\"},{\"type\":\"link\",\"attrs\":{\"href\":\"" + clipURL + "\",\"title\":\"" + clipURL + "\",\"onclick\":null,\"target\":\"_blank\"}}],\"text\":\"" + clipURL + "\"}]}]}");
                                jsonString = clipUrlObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Mode 0 keeps the editor's converted page, and other modes keep only
                            // the link document.
                            note.setContent((AppController.getInstance().getClipMode() == 0) ? content : jsonString);
                            note.setNb_id(clipPath.getClipNbId());
                            note.setSec_id(clipPath.getClipSecId());
                            note.setNote_name(webTitle);
                            note.setCacheFolderName(EditorUtil.getCacheFolderName());
                            note.setSummary(null);
                            note.setMountUserID(null);
                            note.setConnectionID(null);
                            note.setNoteStatus("create");

                            //Add the selected tags to the note
                            ArrayList<TagInfo> tagList = DBUtility.getTagList(context, AppController.getInstance().getSelectConnectionID());
                            if (clipperViewModel.getTagList() != null && clipperViewModel.getTagList().length > 0) {
                                for (String tagName : clipperViewModel.getTagList()) {
                                    TagInfo newTag = new TagInfo();
                                    newTag.setConnectionid(AppController.getInstance().getSelectConnectionID());
                                    newTag.setMount_userid(AppController.getInstance().getSelectMountUserID());
                                    newTag.setTag_id("");
                                    newTag.setTag_name(tagName);
                                    // A matching tag is reused so its local id links the note.
                                    // Otherwise the tag is inserted and the returned row id, as a
                                    // string, becomes its local id.
                                    if (tagList.contains(newTag)) {
                                        newTag = tagList.get(tagList.indexOf(newTag));
                                    } else {
                                        long id = DBUtility.insertTag(context, newTag);
                                        newTag.setLocalTagID(id + "");
                                    }
                                    //add note id to tag_note table
                                    DBUtility.insertTagNote(context, newTag.getLocalTagID(), localNoteID);
                                }
                                //update tag_list for note
                                String[] newTagListArray = clipperViewModel.getTagList();
                                // The note's tag list is replaced only when at least one tag was
                                // chosen.
                                note.setTag_list(newTagListArray);
                            }
                            note.setCover_url(null);
                            //set shared web domain
                            note.setSharedWebDomain(domainName);
                            //set note status to normal and let sync can process note
                            note.setClipping(0);
                            DBUtility.updateNote(context, note, false);
                            DBUtility.notifyNoteTable(context);
                            // Queues the note for sync, in the same call order that
                            // syncNoteToServer uses.
                            DBUtility.getIDinSync(context, "note");
                            DBUtility.insertSyncData(context, localNoteID, "note");
                            Log.d(TAG, "Add " + localNoteID + " to NotesServer");
                            // Cleared so a later back press does not delete the saved note.
                            localNoteID = null;
                            if (!FunctionUtils.isServiceRunning(GetShareDataActivity.this, NotesService.class)) {
                                startNotesService();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // UI changes are posted back to the main thread from this
                                    // worker thread. The button is made unclickable so the dialog
                                    // cannot reopen after saving.
                                    clipButton.setImageResource(R.drawable.ic_clipper_success);
                                    clipButton.setClickable(false);
                                    clipTypeMsg.setText(R.string.str_clip_editor_state_clip_complete);
                                }
                            });

                            try {
                                //wait 3s and exit parsing
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Called from the worker thread after the pause, which closes the
                            // activity whether or not the sleep was interrupted.
                            finish();
                        }
                    });
                    parsingHTMLThread.start();
                }
            });
        }

        /**
         * Signals that the editor page is ready. It starts an empty create-mode document with the
         * current user's mark and then dispatches the share. The share is handled even if building
         * the JSON fails, because that call sits outside the try.
         */
        @JavascriptInterface
        public void loadCallback() {
            Log.d(TAG, "[loadCallback]");
            if (mEditor != null) {
                mEditor.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject createObject = null;
                        try {
                            createObject = EditorUtil.getCreateObject("0", "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[]}]}", null, 1, 0, 0);

                            JSONObject user = EditorUtil.createMarkJsonObject("#fe8988",AppController.getInstance().getMyUserID(), AppController.getInstance().getUsername());
                            // Starts with no other users in the document.
                            JSONArray userList = new JSONArray("[]");

                            mEditor.initEditor(createObject, 1, "",
                                    "create_mode", 0, userList, user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handleShareContent();
                    }
                });
            } else {
                // Without an editor, no share is dispatched on the clip path.
                Log.e(TAG, "editor null");
            }
        }

        /**
         * Saves content returned by the editor as a plain text note in the default notebook and
         * queues it for sync.
         */
        @JavascriptInterface
        public void contentCallback(String content, String extra) {
            Log.d(TAG, "[contentCallback] content= " + content);
            handleNormalText(content);
        }

        /**
         * Intentionally empty; the editor's init callback needs no action here.
         */
        @JavascriptInterface
        public void initCallback(String content) {
        }
    }

    /**
     * Bridge for the hidden WebView. processHTML receives the page body wrapped in body tags.
     */
    protected class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(final String html) {
            // process the html as needed by the app
            GetShareDataActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webTitle.equals("") || html.equals("<body></body>")) {
                        DebugLog.log("[processHTML] Fail to parsing text which include prefix http or https will save as plain text directly");
                        String saveText = !mSharedText.startsWith("http://") && !mSharedText.startsWith("https://") ?
                                mSharedText : "<a href=\"" + mSharedText + "\">" + mSharedText + "</a>";
                        createNoteAndPasteContent(saveText);
                        finish();
                    } else {
                        // Hands the raw HTML to the editor for conversion in create mode, then
                        // sets the editor's user to the current display name and id.
                        JSONObject createObject = EditorUtil.getCreateObject("0", null, html, 1, 0, 0);
                        mEditor.webClipperConvertHtmlToJson(createObject, "");

                        JSONObject userObject = EditorUtil.getUserObject(AppController.getInstance().getUserDisplayName(),
                                AppController.getInstance().getMyUserID());
                        mEditor.setUser(userObject);
                    }
                }
            });
        }
    }

    /**
     * An {@link android.os.AsyncTask} that copies the shared files into the app and opens them in the editor
     */
    protected class saveFileTask extends AsyncTask<Object, Void, Boolean> {
        ArrayList<Uri> fileUris;
        String fileHtml;
        String folderName;

        public saveFileTask(ArrayList<Uri> fileUris) {
            this.fileUris = fileUris;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... arg0) {
            // Each task gets its own cache folder. Its name is passed to the editor as
            // folder_name.
            folderName = EditorUtil.getCacheFolderName();
            File file = FileManager.createFolder(getFilesDir(), folderName);
            fileHtml = "";
            float fileSize;
            for (int i = 0; i < fileUris.size(); i++) {
                Uri uri = Uri.parse(fileUris.get(i).toString().replace("%0A", ""));
                String title;
                String type;
                String fileExtension;
                String extension;
                String filePath;
                ContentResolver resolver = getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                filePath = file.getPath();
                // Normally the file is saved under the URI's last path segment. If reading the
                // extension throws, the fallback uses the provider's MIME type to build a
                // timestamped name (yyyyMMdd_HHmmss.ext), or the last segment when no extension is
                // known.
                try {
                    fileExtension = FileManager.getExtensionFromFilename(uri.getLastPathSegment());
                    String[] pathTmp = uri.getPath().split("/");
                    filePath += "/" + pathTmp[pathTmp.length - 1];
                } catch (Exception e) {
                    fileExtension = mime.getExtensionFromMimeType(resolver.getType(uri));
                    if (fileExtension != null) filePath += "/" + df.format(new Date()) + "." + fileExtension;
                    else {
                        String[] pathTmp = uri.getPath().split("/");
                        filePath += "/" + pathTmp[pathTmp.length - 1];
                    }
                }
                // A type of "unknown" makes the provider query below try to derive the type from
                // the MIME type.
                type = FileManager.getFileType(fileExtension);
                String[] pathTmp = filePath.split("/");
                title = pathTmp[pathTmp.length - 1];
                // Extension taken from the content provider's mime type, if any
                extension = "";
                // The provider's display name replaces the title. For an unknown type, a MIME type
                // such as "image/png" gives type "image" and extension "png". If that lookup
                // throws, the extension comes from the resolver type or the file name, and the
                // type becomes "file".
                Cursor cursor = getContentResolver().query(fileUris.get(i), new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        title = cursor.getString(index);
                        if (type.equals("unknown")) {
                            try {
                                int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                                String mimeType = cursor.getString(column_index);
                                if (mimeType.contains("/")) {
                                    type = mimeType.split("/")[0];
                                    extension = mimeType.split("/")[1];
                                }
                            } catch (Exception e) {
                                DebugLog.log(e.toString());
                                extension = mime.getExtensionFromMimeType(resolver.getType(uri));
                                if (TextUtils.isEmpty(extension)) {
                                    extension = FileManager.getExtensionFromFilename(uri.getLastPathSegment());
                                }
                                type = "file";
                            }
                        }
                    }
                    cursor.close();
                }
                // When the saved name has no dot, the title's suffix from its first dot is
                // appended, so "report.v2.pdf" adds ".v2.pdf". Otherwise "." plus extension is
                // appended when the type is non-empty.
                if (filePath.contains("/")) {
                    if (!filePath.split("/")[filePath.split("/").length - 1].contains(".")) {
                        if (title.contains(".")) {
                            filePath += title.substring(title.indexOf("."));
                        } else if (!(type == null || type.equals("")))
                            filePath += "." + extension;
                    }
                }
                DebugLog.log("[saveFileTask] filePath= " + filePath +
                        "\n title= " + title +
                        "\n type= " + type + "\n extension= " + extension);
                try {
                    // Rejects a name that resolves outside the cache folder, such as one
                    // containing "..". The IOException lands in the catch below.
                    if (!isInsideFolder(file, new File(filePath))) {
                        throw new IOException("Invalid file path: " + filePath);
                    }
                    InputStream in = resolver.openInputStream(uri);
                    // Reads the whole stream once just to count bytes, then FileManager converts
                    // the count into the units its limits use.
                    fileSize = FileManager.getFileSize(getContentSize(resolver, uri));
                    // && binds tighter than ||, so this means a non-image over the attachment
                    // limit, or an image over the image limit. An oversized file gets an error
                    // block and is not copied.
                    if (!type.equals("image") && fileSize > FileManager.ATTACHMENT_LIMIT_SIZE ||
                            type.equals("image") && fileSize > FileManager.IMAGE_LIMIT_SIZE) {
                        if (type.equals("image")) {
                            fileHtml += EditorUtil.getErrorHtml(String.format(getString(R.string.file_limit),
                                    (int) FileManager.IMAGE_LIMIT_SIZE));
                        } else {
                            fileHtml += EditorUtil.getErrorHtml(String.format(getString(R.string.file_limit),
                                    (int) FileManager.ATTACHMENT_LIMIT_SIZE));
                        }
                        continue;
                    }

                    // Transfer bytes from in to out
                    OutputStream out = new FileOutputStream(filePath);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();

                    if (type.equals("image")) {
                        fileHtml += EditorUtil.getImageHtml(filePath, pathTmp[pathTmp.length - 1], title);
                    } else {
                        // The size is scaled by 1024 before being passed to the attachment markup.
                        fileHtml += EditorUtil.getAttachmentHtml(filePath, type, title, fileSize * 1024);
                    }
                } catch (final Exception e) {
                    // A failure shows a generic error toast on the UI thread and finishes the
                    // activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GetShareDataActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                        }
                    });
                    finish();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Notebook defaultNotebook
                    = DBUtility.getDefaultNotebook(context, AppController.getInstance().getMyUserID());
            Section defaultSection = DBUtility.getDefaultSection(context, defaultNotebook.getNb_id());

            Intent intent = new Intent(context, NoteEditorActivity.class);

            Bundle b = new Bundle();
            b.putString("notes_mode", "create_mode");
            b.putString(NoteEditorActivity.NOTEBOOK_ID, defaultNotebook.getNb_id());
            b.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, defaultNotebook.getLocalNbId());
            b.putString(NoteEditorActivity.SECTION_ID, defaultSection.getSec_id());
            b.putString(NoteEditorActivity.LOCAL_SECTION_ID, defaultSection.getLocalSecId());
            b.putString(NoteEditorActivity.MOUNT_USERID, null);
            b.putString(NoteEditorActivity.CONNECTION_ID, null);
            b.putString("service", "file");
            b.putString("html", fileHtml);
            b.putString("folder_name", folderName);
            intent.putExtras(b);

            startActivity(intent);
            finish();
        }
    }

    /**
     * Counts bytes by reading a separate stream to its end, which leaves the copy stream
     * untouched. try-with-resources closes it, and an empty stream gives 0.
     */
    private static long getContentSize(ContentResolver resolver, Uri uri) throws IOException {
        long total = 0;
        try (InputStream sizeIn = resolver.openInputStream(uri)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = sizeIn.read(buf)) != -1) {
                total += len;
            }
        }
        return total;
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The appended separator keeps
     * ".../share2" from counting as inside ".../share", and the folder itself does not count as
     * inside.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String basePath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    private void handleNormalText(String content) {
        Log.d(TAG, "[handleNormalText]");
        // A null title makes saveTextNoteToDb use the "new note" name.
        String localNoteId = saveTextNoteToDb(null, content);
        syncNoteToServer(localNoteId);
    }

    /**
     * Creates a text note in the default notebook and section and returns its local id. A null or
     * empty title becomes the new_note string, and null content becomes "", which is still saved.
     * The notebook and section names are re-read by local id, and the summary is built from the
     * content.
     */
    private String saveTextNoteToDb(String title, String content) {
        Log.d(TAG, "[saveTextNoteToDb]");
        if (title == null || title.isEmpty()) title = getString(R.string.new_note);
        if (content == null) content = "";

        if (content.isEmpty()) {
            DebugLog.log(String.format("[%s] Create text note with empty content", DEBUG_TAG));
        }

        Notebook defaultNotebook = DBUtility.getDefaultNotebook(this, AppController.getInstance().getMyUserID());
        Section defaultSection = DBUtility.getDefaultSection(this, defaultNotebook.getNb_id());
        String notebookName = DBUtility.getNotebook(this, defaultNotebook.getLocalNbId(), false).getNb_name();
        String sectionName = DBUtility.getSection(this, defaultSection.getLocalSecId(), false).getSec_name();

        Note newNote = SyncManager.createSingleNote(this, title, defaultNotebook.getLocalNbId(), "0",
                notebookName, defaultSection.getLocalSecId(), sectionName, null, null);

        NoteInfo note = DBUtility.getNoteInfo(this, newNote.getLocal_note_id(), false);
        note.setContent(content);
        note.setNb_id(defaultNotebook.getNb_id());
        note.setSec_id(defaultSection.getSec_id());
        note.setNote_name(title);
        note.setCacheFolderName(EditorUtil.getCacheFolderName());
        String textNoteSummary = EditorUtil.getTextNoteSummary(content);
        note.setSummary(textNoteSummary);
        note.setMountUserID(null);
        note.setConnectionID(null);
        note.setNoteStatus("create");
        note.setCover_url(null);
        DBUtility.updateNote(this, note, false);
        DBUtility.notifyNoteTable(this);

        DebugLog.log(String.format("[%s] Note %s (%s) has been saved in %s / %s",
                DEBUG_TAG, newNote.getLocal_note_id(), title, notebookName, sectionName));

        return newNote.getLocal_note_id();
    }

    /**
     * Queues the note for sync. It starts NotesService as a foreground service only when it is not
     * already running, attaching a receiver that logs the result.
     */
    private void syncNoteToServer(String localNoteId) {
        Log.d(TAG, "[syncNoteToServer] localNoteId= " + localNoteId);
        DBUtility.getIDinSync(context, "note");
        DBUtility.insertSyncData(context, localNoteId, "note");

        if (!FunctionUtils.isServiceRunning(GetShareDataActivity.this, NotesService.class)) {
            Intent intent = new Intent(this, NotesService.class);
            intent.putExtra("result_receiver", new DoOnReceiveSyncResult(new Handler()));
            startForegroundService(intent);
        }
    }

    private class DoOnReceiveSyncResult extends ResultReceiver {

        private DoOnReceiveSyncResult(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The note id is read from the result bundle before the code is checked.
            String localNoteId = resultData.getString(NoteEditorActivity.LOCAL_NOTE_ID);
            switch (resultCode) {
                // Code 0 is logged as success and 1 as failure; any other code is logged as an
                // error.
                case 0:
                    DebugLog.log(String.format("[%s] Note %s sync succeeded", DEBUG_TAG, localNoteId));
                    break;
                case 1:
                    DebugLog.log(String.format("[%s] Note %s sync failed", DEBUG_TAG, localNoteId));
                    break;
                default:
                    DebugLog.logE(String.format("[%s] Unknown result code", DEBUG_TAG));
            }
        }
    }

    /**
     * Starts the notes service with the receiver that ignores results. The clip save uses this
     * after queuing its note.
     */
    public void startNotesService() {
        Intent intent = new Intent(context, NotesService.class);
        intent.putExtra("result_receiver", resultCallback);
        context.startForegroundService(intent);
    }

    /**
     * Uses editor.js and editor.css from files/editor when those copies exist, and the bundled
     * assets otherwise. Each file is checked on its own, so a downloaded script can be paired with
     * the bundled stylesheet.
     */
    private void initEditor() {
        String jsFilePath = "file:///android_asset/editor.js";
        File jsFile = new File(getFilesDir(), "editor/editor.js");
        if (jsFile.exists()) jsFilePath = "file://" + jsFile.getPath();

        String cssFilePath = "file:///android_asset/css/editor.css";
        File cssFile = new File(getFilesDir(), "editor/css/editor.css");
        if (cssFile.exists()) cssFilePath = "file://" + cssFile.getPath();
        mEditor.loadEditorFile(jsFilePath, cssFilePath);
    }

    /**
     * Loads the shared URL in the hidden WebView. When the page finishes, it records the domain,
     * final URL and title, creates the clipping note and runs a script that sends the body HTML to
     * processHTML.
     */
    protected void renderWebPage(final String urlToRender) {
        Log.d(TAG, "[renderWebPage]");
        if (mWebView != null) {
            //for clip
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    isRedirected = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d(TAG, "[onPageFinished]");
                    if (!isRedirected) {
                        // An about:blank URL or title means nothing loaded, so the link is opened
                        // in the editor as text instead.
                        if (view.getUrl().equals("about:blank") || view.getTitle().equals("about:blank")) {
                            // The page did not load; create a note and paste the URL in content
                            createNoteAndPasteContent(urlToRender);
                        } else {
                            try {
                                java.net.URL urlTmp = new URL(urlToRender);
                                // The domain comes from the URL as shared, while clipURL below is
                                // the URL that finished loading and may differ after redirects.
                                domainName = urlTmp.getHost();
                                Log.d(TAG, "[renderWebPage] domain= " + domainName + "\n, url= " + url + "\n, urlToRender= " + urlToRender);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            clipURL = url;
                            isRedirected = true;
                            // webTitle must be set before generateClippingNote, which reads it for
                            // the note name.
                            webTitle = view.getTitle();
                            generateClippingNote(url);
                            // Online, the script wraps document body innerHTML in body tags and
                            // passes it to HTMLOUT.processHTML. Offline, a toast is shown and the
                            // activity finishes.
                            if (FunctionUtils.isNetworkConnected(context))
                                mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<body>'+document.getElementsByTagName('body')[0].innerHTML+'</body>');");
                            else {
                                Toast.makeText(GetShareDataActivity.this, getString(R.string.str_noNetwork), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Log.d(TAG, "[onReceivedError]");
                }
            });
            mWebView.loadUrl(urlToRender);
        } else {
            Log.e(TAG, "webview null");
        }
    }

    /**
     * Opens the editor in create mode on the default notebook and section with service "text" and
     * the given text, then finishes this activity.
     */
    private void createNoteAndPasteContent(String text) {
        //Get default notebook and section
        Notebook defaultNotebook
                = DBUtility.getDefaultNotebook(context, AppController.getInstance().getMyUserID());
        Section defaultSection = DBUtility.getDefaultSection(context, defaultNotebook.getNb_id());

        Intent intent = new Intent(context, NoteEditorActivity.class);

        Bundle b = new Bundle();
        b.putString("notes_mode", "create_mode");
        b.putString(NoteEditorActivity.NOTEBOOK_ID, defaultNotebook.getNb_id());
        b.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, defaultNotebook.getLocalNbId());
        b.putString(NoteEditorActivity.SECTION_ID, defaultSection.getSec_id());
        b.putString(NoteEditorActivity.LOCAL_SECTION_ID, defaultSection.getLocalSecId());
        b.putString(NoteEditorActivity.MOUNT_USERID, null);
        b.putString(NoteEditorActivity.CONNECTION_ID, null);
        b.putString("service", "text");
        b.putString("text", text);

        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it while files are being saved.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, this.context.getString(R.string.processing),
                this.context.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    /**
     * Saves the single EXTRA_STREAM file. The list holds exactly one URI, so the amount check
     * rejects it only when the limit is below one.
     */
    protected void handleSendFile(Intent intent) {
        // create new progress dialog
        showProgressDialog();
        ArrayList<Uri> fileUris = new ArrayList<>();
        // The same encoded-newline strip that saveFileTask applies.
        fileUris.add(Uri.parse(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("%0A", "")));

        if (fileUris.size() > EditorTool.SHARE_FILE_MAX_AMOUNT) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.str_share_file_from_other_app_over_amount_limit), Toast.LENGTH_LONG).show();
            finish();
        } else {
            new saveFileTask(fileUris).execute();
        }
    }

    /**
     * Saves every EXTRA_STREAM URI. Too many files dismisses the dialog and finishes with a
     * message, and a missing list shows an error toast and finishes.
     */
    protected void handleSendMultipleFile(Intent intent) {
        // create new progress dialog
        showProgressDialog();
        // listed file
        ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        if (fileUris != null && fileUris.size() > EditorTool.SHARE_FILE_MAX_AMOUNT) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.str_share_file_from_other_app_over_amount_limit), Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (fileUris != null) {
                new saveFileTask(fileUris).execute();
            } else {
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Chooses where a logged-out share goes. On a first launch (second_launch is 0) it marks the
     * tutorial as first-in and opens the welcome tutorial. Otherwise a live session goes to
     * BaseActivity and anything else goes to NasLogin.
     */
    public void redirectToLoginPage() {
        Intent intent = new Intent();
        intent.putExtra("server", SelServer);
        int iSecondLaunch = this.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE)
                .getInt("second_launch", 0);
        if (iSecondLaunch == 0) {
            try {
                SharedPreferences.Editor tPerefsEditor = this.getSharedPreferences("QBU_TUTORIAL_PROPERTY",
                        Context.MODE_PRIVATE).edit();
                // commit writes the flag synchronously, before the tutorial activity starts.
                tPerefsEditor.putBoolean("bFirstIn", true);
                tPerefsEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setAction("welcomepage");
            intent.setClass(this, TutorialWithCommActivity.class);
        } else {
            if (AppController.getInstance().isLogin()) {
                //keep login session
                intent.setClass(this, BaseActivity.class);
            } else {
                // Extra key spelled as it stands, "fromeSplash"; the login screen must read the
                // same spelling.
                intent.putExtra("fromeSplash", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(this, NasLogin.class);
            }
        }
        startActivity(intent);
        finish();
    }
}
