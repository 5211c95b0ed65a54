/*
 * Takes content another app sends and turns it into a note in the current user's default notebook
 * and section, then queues the note for server sync. Nothing is parsed until the embedded rich
 * editor page loads and calls initCallback through the android JavaScript bridge. parseContent
 * routes by MIME type and ACTION_SEND. Plain text becomes a text note, and an image is copied into
 * the cache folder and saved as an image note. An http or https link is loaded in a separate
 * WebView: its body HTML goes to the editor for conversion, and a capture of the page is written
 * to external storage.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.ClipperViewModel;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.database.TinyDB;
import com.zendavel.mobile.qnotes3.dialog.ClipperDialog;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.service.NotesService;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receive shared content (text, web link or image) from other app
 */
public class ReceiveSharedContentFromOtherAppActivity extends AppCompatActivity {
    /**
     * Prefix put in brackets at the start of each DebugLog message here, so this flow's lines can
     * be filtered together.
     */
    private static final String DEBUG_TAG = "ShareToQnotes3";
    /**
     * Tag for the android.util.Log calls made from the JavaScript bridge callbacks.
     */
    static String TAG = "ReceiveSharedContentFromOtherAppActivity";

    ClipperViewModel clipperViewModel;
    private RichEditor mEditor;
    private View clipView;
    private ImageView clipButton;
    /**
     * Created on the first clip-button press, and later presses reuse the same instance.
     */
    private ClipperDialog clipperDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.setEnable(true);
        DebugLog.log(String.format("[%s] onCreate", DEBUG_TAG));
        setContentView(R.layout.shared_content_view_for_webclipper);
        clipView = findViewById(R.id.clip_view);
        clipButton = findViewById(R.id.clip_button);
        clipperViewModel = new ClipperViewModel(this);
        clipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clipperDialog == null) {
                    clipperDialog = new ClipperDialog(ReceiveSharedContentFromOtherAppActivity.this,clipperViewModel);
                }
                // The dialog and the button icon both read the visibility from before the toggle
                // on the next line, so this order matters; for example, a visible clip view gives
                // the stop icon and then becomes INVISIBLE.
                clipperDialog.showView(clipView.getVisibility());
                clipperDialog.getClipperDefaultNotePath();
                clipButton.setImageResource(clipView.getVisibility() == View.VISIBLE ? R.drawable.btn_clipper_stop : R.drawable.btn_clipper_clip);
                clipView.setVisibility(clipView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Content parsing does not start here. It waits for the editor page to call initCallback,
        // so the editor is loaded before the web path hands it HTML.
        initEditor();
    }

    private void parseContent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (null != type && (type.equals("text/plain") || type.equals("text/html"))) {
            if (null != action && action.equals(Intent.ACTION_SEND)) {
                doOnReceivePlainText(intent);
            } else {
                DebugLog.logE(String.format("[%s] Unsupported action %s with MIME type %s", DEBUG_TAG, action, type));
            }
        } else if (null != type && type.startsWith("image/")) {
            if (null != action && action.equals(Intent.ACTION_SEND)) {
                doOnReceiveImage(intent);
            } else {
                DebugLog.logE(String.format("[%s] Unsupported action %s with MIME type %s", DEBUG_TAG, action, type));
            }
        } else {
            DebugLog.logE(String.format("[%s] Unsupported MIME type %s", DEBUG_TAG, type));
        }
    }
    /**
     * The cast needs the layout's clip_view to be a ViewGroup; otherwise it throws
     * ClassCastException.
     */
    public ViewGroup getClipView(){
        return (ViewGroup)clipView;
    }

    /**
     * Only a string that URLUtil accepts as an http or https URL goes to the web path. Anything
     * else becomes a text note as it is, and null text becomes an empty one.
     */
    private void doOnReceivePlainText(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        DebugLog.log(String.format("[%s] text: %s", DEBUG_TAG, text));
        if (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text)) {
            handleWebContent(text);
        } else {
            handleNormalText(text);
        }
    }

    /**
     * EXTRA_STREAM is read as a single Uri. A missing extra passes null on, which
     * copyImageToTempFolder rejects with a FileNotFoundException.
     */
    private void doOnReceiveImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        DebugLog.log(String.format("[%s] imageUri: %s", DEBUG_TAG, imageUri));
        handleImage(imageUri);
    }

    /**
     * The note is saved first so that its local ID exists in the database before it is queued for
     * sync.
     */
    private void handleNormalText(String text) {
        String localNoteId = saveTextNoteToDb(null, text);
        syncNoteToServer(localNoteId);
    }

    /**
     * Copies the shared image into the editor cache folder under the app files directory, then
     * stores that path as the only image of a new note. Any IOException, including one for a null
     * or unusable URI, is only logged, and no note is created.
     */
    private void handleImage(Uri imageUri) {
        try {
            String tempFolder = EditorUtil.getCacheFolderName();
            File tempDir = FileManager.createFolder(getFilesDir(), tempFolder);
            ArrayList<String> list = new ArrayList<>();
            File file = copyImageToTempFolder(imageUri, tempDir);
            list.add(file.getPath());
            String localNoteId = saveImageNoteToDb(null, list);
            syncNoteToServer(localNoteId);
        } catch (IOException e) {
            DebugLog.log(String.format("[%s] IOException: %s", DEBUG_TAG, e.getMessage()));
        }
    }

    /**
     * Posting moves the setup onto the UI thread. This matters because the caller chain starts in
     * initCallback, which the WebView runs on its bridge thread, not the main thread.
     */
    private void handleWebContent(String url) {
        WebView webview = findViewById(R.id.clipper_webview);
        webview.post(new Runnable() {
            public void run() {
                WebSettings webSettings = webview.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // once the page is loaded, capture it and hand its body HTML to the editor
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        DebugLog.log("[onPageFinished] url= " + url);
                        new CaptureWebIntoImage(ReceiveSharedContentFromOtherAppActivity.this, webview).execute();
                        // The script wraps the body markup in body tags. The callback receives it
                        // JSON-encoded, so it is decoded before being handed on.
                        webview.evaluateJavascript("'<body>'+" +
                                "document.getElementsByTagName('body')[0].innerHTML+'</body>';", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                String html = decodeJsString(value);
                                if (html != null) {
                                    new MyJavaScriptInterface().processHTML(html);
                                }
                            }
                        });
                    }

                });
                webview.loadUrl(url);
            }
        });
    }

    /**
     * evaluateJavascript delivers its result as a JSON value, so the value is wrapped as a
     * one-element array and parsed to unescape it; for example, the quoted text "<p>x<\/p>" yields
     * <p>x</p>. A JavaScript null yields null, and so does any text that fails to parse.
     */
    private static String decodeJsString(String value) {
        if (value == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray("[" + value + "]");
            return array.isNull(0) ? null : array.getString(0);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Loads the rich editor page and registers JSInterface under the name android, which the page
     * uses for its init, load and content callbacks. The copies of editor.js and editor.css under
     * files/editor are used when present, each checked on its own; otherwise the bundled assets
     * are loaded.
     */
    private void initEditor() {
        mEditor = findViewById(R.id.editor);
        mEditor.init(getString(R.string.cannot_confirm_address_is_secure), AppController.getInstance().getNASIP());

        WebSettings webSettings = mEditor.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mEditor.addJavascriptInterface(new JSInterface(),"android");
        String editorPath = "file:///android_asset/editor.js";
        File editor = new File(getFilesDir(), "editor/editor.js");
        if (editor.exists()) {
            editorPath = "file://" + editor.getPath();
        }
        String css = "file:///android_asset/css/editor.css";
        File cssFile = new File(getFilesDir(), "editor/css/editor.css");
        if (cssFile.exists()) {
            css = "file://" + cssFile.getPath();
        }
        mEditor.loadEditorFile(editorPath, css);
    }

    /**
     * Creates the note row through SyncManager in the current user's default notebook and section.
     * It then reloads the row, fills in content, summary, IDs and the create status, writes it
     * back and notifies the note table. A null or empty title falls back to the new_note string,
     * and null text is stored as empty content. Returns the local note ID.
     */
    private String saveTextNoteToDb(String title, String text) {
        String note_name = title == null || title.isEmpty() ? getString(R.string.new_note) : title;
        String content = text == null ? "" : text;
        if (content.isEmpty()) {
            DebugLog.log(String.format("[%s] Create text note with empty content", DEBUG_TAG));
        }
        Notebook nb = DBUtility.getDefaultNotebook(this, AppController.getInstance().getMyUserID());
        Section sec = DBUtility.getDefaultSection(this, nb.getNb_id());
        // The names are read back from the database by local ID rather than taken from the default
        // notebook and section objects.
        String nb_name = DBUtility.getNotebook(this, nb.getLocalNbId(), false).getNb_name();
        String sec_name = DBUtility.getSection(this, sec.getLocalSecId(), false).getSec_name();
        String local_note_id = SyncManager.createSingleNote(this, note_name, nb.getLocalNbId(), "0", nb_name, sec.getLocalSecId(), sec_name, null, null).getLocal_note_id();
        NoteInfo note = DBUtility.getNoteInfo(this, local_note_id, false);
        note.setContent(EditorUtil.getTextNoteContent(content));
        note.setNb_id(nb.getNb_id());
        note.setSec_id(sec.getSec_id());
        note.setNote_name(note_name);
        note.setCacheFolderName(EditorUtil.getCacheFolderName());
        note.setSummary(EditorUtil.getTextNoteSummary(content));
        note.setMountUserID(null);
        note.setConnectionID(null);
        note.setNoteStatus("create");
        note.setCover_url(null);
        // The update and the notify run on the calling thread, which on the web and text paths is
        // the JavaScript bridge thread.
        DBUtility.updateNote(this, note, false);
        DBUtility.notifyNoteTable(this);
        DebugLog.log(String.format("[%s] Note %s (%s) has been saved in %s / %s", DEBUG_TAG, local_note_id, note_name, nb_name, sec_name));

        return local_note_id;
    }

    /**
     * Checks the URI and the target folder, picks a file name, decodes the image from the URI into
     * a Bitmap and writes it under that name. A name whose extension FileManager does not class as
     * an image is replaced by image.jpg. new File(name).getName() keeps only the last component,
     * so a segment like a/b.png becomes b.png.
     */
    private File copyImageToTempFolder(Uri imageUri, File tempDir) throws IOException {
        if (imageUri == null || imageUri.getPath() == null || imageUri.getPath().isEmpty()) {
            throw new FileNotFoundException("Cannot get image URI");
        }

        if (tempDir == null || !tempDir.isDirectory()) {
            throw new FileNotFoundException("Invalid directory");
        }

        if (!tempDir.exists() && !tempDir.mkdirs()) {
            throw new IOException("Failed to create directory");
        }

        String filename = imageUri.getLastPathSegment();
        String ext = FileManager.getExtensionFromFilename(filename);
        if (!FileManager.getFileType(ext).equals("image")) {
            filename = "image.jpg";
        }
        File tempFile = new File(tempDir, new File(filename).getName());
        Bitmap bitmap = FileManager.getImageFromUri(this, imageUri);
        FileManager.saveBitmap(bitmap, tempFile);
        DebugLog.log(String.format("[%s] Image %s has been copied to %s", DEBUG_TAG, tempFile.getName(), tempFile.getParent()));

        return tempFile;
    }

    /**
     * Follows the same steps as saveTextNoteToDb, but the content is built from the image paths
     * and the summary is empty. The last path becomes the cover: paths [a.jpg, b.jpg] give cover
     * b.jpg, and a null or empty list gives no cover.
     */
    private String saveImageNoteToDb(String title, ArrayList<String> images) {
        String note_name = title == null || title.isEmpty() ? getString(R.string.new_note) : title;
        ArrayList<String> _images = images == null ? new ArrayList<>() : images;
        if (_images.isEmpty()) {
            DebugLog.log(String.format("[%s] Create image note with empty content", DEBUG_TAG));
        }
        Notebook nb = DBUtility.getDefaultNotebook(this, AppController.getInstance().getMyUserID());
        Section sec = DBUtility.getDefaultSection(this, nb.getNb_id());
        String nb_name = DBUtility.getNotebook(this, nb.getLocalNbId(), false).getNb_name();
        String sec_name = DBUtility.getSection(this, sec.getLocalSecId(), false).getSec_name();
        String local_note_id = SyncManager.createSingleNote(this, note_name, nb.getLocalNbId(), "0", nb_name, sec.getLocalSecId(), sec_name, null, null).getLocal_note_id();
        NoteInfo note = DBUtility.getNoteInfo(this, local_note_id, false);
        note.setContent(EditorUtil.getImageNoteContent(_images));
        note.setNb_id(nb.getNb_id());
        note.setSec_id(sec.getSec_id());
        note.setNote_name(note_name);
        note.setCacheFolderName(EditorUtil.getCacheFolderName());
        note.setSummary("");
        note.setMountUserID(null);
        note.setConnectionID(null);
        note.setNoteStatus("create");
        note.setCover_url(_images.isEmpty() ? null : _images.get(_images.size() - 1));
        DBUtility.updateNote(this, note, false);
        DBUtility.notifyNoteTable(this);
        DebugLog.log(String.format("[%s] Note %s (%s) has been saved in %s / %s", DEBUG_TAG, local_note_id, note_name, nb_name, sec_name));

        return local_note_id;
    }

    /**
     * Appends the ID to the list stored under sync_notes_list, without checking for duplicates.
     * NotesService is started as a foreground service only when it is not already running. A
     * service that is already running gets no new intent and no result receiver from this call.
     */
    private void syncNoteToServer(String localNoteId) {
        DebugLog.log(String.format("[%s] Start syncing note %s to server", DEBUG_TAG, localNoteId));
        TinyDB tinyDB = new TinyDB(this);
        ArrayList<String> localNoteIdArrayList = tinyDB.getListString("sync_notes_list");
        localNoteIdArrayList.add(localNoteId);
        tinyDB.putListString("sync_notes_list", localNoteIdArrayList);
        if (!FunctionUtils.isServiceRunning(this, NotesService.class)) {
            Intent intent = new Intent(this, NotesService.class);
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none; sync results are delivered through it.
            intent.putExtra("result_receiver", new DoOnReceiveSyncResult(new Handler()));
            startForegroundService(intent);
        }
    }
    /**
     * The editor page calls these methods through the android bridge. WebView runs them on a
     * background thread, so any work that touches mEditor is posted to it.
     */
    private final class JSInterface {
        @JavascriptInterface
        public void initCallback(String data) {
            Log.e(TAG, "[initCallback]");
            // Parsing starts here, once the editor page reports that it has initialised.
            parseContent();
        }

        @JavascriptInterface
        public void loadCallback() {
            Log.e(TAG, "[loadCallback]");
            mEditor.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject;
                    try {
                        // Starts the editor in create_mode on an empty document with one empty
                        // paragraph. The mark object carries the current user's ID and name.
                        jsonObject = EditorUtil.getCreateObject("0", "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[]}]}", null, 1, 0, 0);
                        JSONObject markObject = EditorUtil.createMarkJsonObject("#fe8988", AppController.getInstance().getMyUserID(), AppController.getInstance().getUsername());
                        mEditor.initEditor(jsonObject, 1, "", "create_mode", 0, new JSONArray("[]"), markObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * The mode argument is not used. Whatever the page sends becomes a new text note, which is
         * then queued for sync.
         */
        @JavascriptInterface
        public void contentCallback(String data, String mode) {
            Log.e(TAG, "[contentCallback] content= " + data);
            // the page hands back a document; the note is made from its text
            handleNormalText(EditorUtil.getPlainText(data));
        }
    }

    /**
     * Receives NotesService results on the Handler passed in and only logs them by code; any code
     * other than 0 or 1 is logged as an error.
     */
    private class DoOnReceiveSyncResult extends ResultReceiver {
        private DoOnReceiveSyncResult(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Needs the service to send a non-null resultData bundle holding the note ID under
            // NoteEditorActivity.LOCAL_NOTE_ID.
            String local_note_id = resultData.getString(NoteEditorActivity.LOCAL_NOTE_ID);
            switch (resultCode) {
                case 0: // success
                    DebugLog.log(String.format("[%s] Note %s sync succeeded", DEBUG_TAG, local_note_id));
                    break;
                case 1: // failed
                    DebugLog.log(String.format("[%s] Note %s sync failed", DEBUG_TAG, local_note_id));
                    break;
                default:
                    DebugLog.logE(String.format("[%s] Unknown result code", DEBUG_TAG));
            }
        }
    }

    class MyJavaScriptInterface2 {
        private Context ctx;

        MyJavaScriptInterface2(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            Log.e(TAG, "[showHTML] html= " + html);
            mEditor.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    /**
     * Called from the evaluateJavascript callback with the page's body HTML. On the editor's
     * thread, it asks the editor to convert the HTML to its JSON form, then sets the current
     * user's display name and ID on it.
     */
    protected class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            mEditor.post(new Runnable() {
                @Override
                public void run() {
                    // The HTML goes in as the third argument with no JSON content, unlike the
                    // empty document that loadCallback passes.
                    JSONObject jsonObject = EditorUtil.getCreateObject("0", null, html, 1, 0, 0);
                    mEditor.webClipperConvertHtmlToJson(jsonObject, "");
                    JSONObject user = EditorUtil.getUserObject(AppController.getInstance().getUserDisplayName(), AppController.getInstance().getMyUserID());
                    mEditor.setUser(user);
                }
            });
        }
    }
    /**
     * Renders the loaded page into a fixed-size ARGB bitmap and writes it as a PNG to external
     * storage.
     */
    class CaptureWebIntoImage extends AsyncTask<Void, Void, Bitmap> {
        Activity mActivity;
        WebView webView;

        protected CaptureWebIntoImage(Activity _activity, WebView webView) {
            this.mActivity = _activity;
            this.webView = webView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // All view work is posted to the UI thread, because the WebView must be measured, laid
            // out and drawn there. doInBackground only schedules that work and returns null.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // UNSPECIFIED specs let the WebView report its own preferred size, and the
                    // next line lays it out to that size.
                    webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
                    webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
                    webView.setDrawingCacheEnabled(false);
                    webView.buildDrawingCache();


                    // The canvas is backed by a fixed 1280 by 1920 bitmap, so any part of the page
                    // drawn beyond those bounds is clipped.
                    Bitmap b = Bitmap.createBitmap(1280, 1920, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    Paint paint = new Paint();
                    c.drawBitmap(b, 0, b.getHeight(), paint);
                    webView.draw(c);
                    saveImage(b);
                }

            });


            return null;
        }

        /**
         * Writes the bitmap to a PNG named by timestamp at the external storage root, then
         * recycles it, so the bitmap must not be used afterwards. A null bitmap is skipped, and
         * any exception is only printed.
         */
        private void saveImage(Bitmap finalBitmap) {

            if (finalBitmap != null) {
                try {
                    String root = Environment.getExternalStorageDirectory().toString();

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_hhmmss").format(new Date());


                    String fname = "/" + timeStamp + ".png";
                    File file = new File(root, fname);
                    OutputStream fOut = new FileOutputStream(file);

                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
                    fOut.flush();
                    fOut.close();
                    finalBitmap.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }
    }

}
