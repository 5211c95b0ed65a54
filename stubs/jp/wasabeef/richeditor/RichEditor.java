// Stand-in for the modified jp.wasabeef richeditor-android the app was built with: a WebView that loads the app's own editor page (assets/editor.js, css/editor.css) and sends each command to it as a call on the page's RE object.
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The note editor's WebView. The page (editor.js) calls back through the interface that the app
 * registers as "android": loadCallback() once it has loaded, initCallback(content) once a note is
 * shown, contentCallback(content, steps) after each change, saveContent(content) (or
 * contentCallback) with a web clip turned into a document, linkCallback(title, href) when a link
 * is to be added or edited.
 */
public class RichEditor extends WebView {
    private String insecureMessage = "";
    private String nasHost = "";

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets up the page's WebView: script and file access, and a client that shows insecureMessage
     * and loads nothing from an address whose certificate can't be confirmed, except the NAS (nasHost),
     * whose own certificate the app accepts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(String insecureMessage, String nasHost) {
        this.insecureMessage = insecureMessage;
        this.nasHost = nasHost == null ? "" : nasHost;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (!RichEditor.this.nasHost.isEmpty() && error.getUrl() != null
                        && android.net.Uri.parse(error.getUrl()).getHost() != null
                        && android.net.Uri.parse(error.getUrl()).getHost().equals(RichEditor.this.nasHost)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    Toast.makeText(getContext(), RichEditor.this.insecureMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Loads the editor page: an empty document with the given script and style sheet. */
    public void loadEditorFile(String jsPath, String cssPath) {
        String html = "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssPath + "\">"
                + "</head><body><div id=\"editor\"></div>"
                + "<script type=\"text/javascript\" src=\"" + jsPath + "\"></script>"
                + "</body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    /**
     * Shows a note: note is EditorUtil.getCreateObject's object (version, content document or html),
     * editable 1 lets the user change it, keyword is marked in the text, mode is the editor's mode
     * ("create_mode" for a new note), scrollTop the position to show, users the note's other
     * editors and user the one editing here (EditorUtil.createMarkJsonObject).
     */
    public void initEditor(JSONObject note, int editable, String keyword, String mode, int scrollTop,
                           JSONArray users, JSONObject user) {
        exec("RE.initEditor(" + note + "," + editable + "," + JSONObject.quote(keyword) + ","
                + JSONObject.quote(mode) + "," + scrollTop + "," + users + "," + user + ")");
    }

    /** The user whose name marks the text typed from now on. */
    public void setUser(JSONObject user) {
        exec("RE.setUser(" + user + ")");
    }

    /** Turns the html of note (a web page) into a document and hands it back through saveContent. */
    public void webClipperConvertHtmlToJson(JSONObject note, String keyword) {
        exec("RE.webClipperConvertHtmlToJson(" + note + "," + JSONObject.quote(keyword) + ")");
    }

    public void setBold() {
        exec("RE.setBold()");
    }

    public void setItalic() {
        exec("RE.setItalic()");
    }

    public void setUnderline() {
        exec("RE.setUnderline()");
    }

    public void setStrikeThrough() {
        exec("RE.setStrikeThrough()");
    }

    public void setSuperScript() {
        exec("RE.setSuperScript()");
    }

    public void setSubScript() {
        exec("RE.setSubScript()");
    }

    public void clearFormat() {
        exec("RE.clearFormat()");
    }

    public void setFontSize(int size) {
        exec("RE.setFontSize(" + size + ")");
    }

    public void setTextColor(String color) {
        exec("RE.setTextColor(" + JSONObject.quote(color) + ")");
    }

    public void removeTextColor() {
        exec("RE.removeTextColor()");
    }

    public void setBackgroundColor(String color) {
        exec("RE.setBackgroundColor(" + JSONObject.quote(color) + ")");
    }

    public void removeBackgroundColor() {
        exec("RE.removeBackgroundColor()");
    }

    public void setBullets() {
        exec("RE.setBullets()");
    }

    public void setNumbers() {
        exec("RE.setNumbers()");
    }

    public void insertCheckbox() {
        exec("RE.insertCheckbox()");
    }

    public void increaseIndent() {
        exec("RE.increaseIndent()");
    }

    public void decreaseIndent() {
        exec("RE.decreaseIndent()");
    }

    public void setAlignLeft() {
        exec("RE.setAlign('left')");
    }

    public void setAlignCenter() {
        exec("RE.setAlign('center')");
    }

    public void setAlignRight() {
        exec("RE.setAlign('right')");
    }

    public void undo() {
        exec("RE.undo()");
    }

    public void redo() {
        exec("RE.redo()");
    }

    /** Asks the page for the link at the selection: it answers with linkCallback(title, href). */
    public void addOrEditHyperLink() {
        exec("RE.addOrEditHyperLink()");
    }

    /** Puts a link over the selection (or its title as new text), replacing the link there. */
    public void insertLink(String href, String title) {
        exec("RE.insertLink(" + JSONObject.quote(href) + "," + JSONObject.quote(title) + ")");
    }

    public void removeLink() {
        exec("RE.removeLink()");
    }

    /** Inserts html (an image, an attachment, text) at the cursor as document nodes. */
    public void insertHTML(String html) {
        exec("RE.insertHTML(" + JSONObject.quote(html) + ")");
    }

    public void insertTable() {
        exec("RE.insertTable()");
    }

    public void insertColBefore() {
        exec("RE.insertCol(0)");
    }

    public void insertColAfter() {
        exec("RE.insertCol(1)");
    }

    public void deleteCol() {
        exec("RE.deleteCol()");
    }

    public void insertRowAbove() {
        exec("RE.insertRow(0)");
    }

    public void insertRowBelow() {
        exec("RE.insertRow(1)");
    }

    public void deleteRow() {
        exec("RE.deleteRow()");
    }

    public void deleteTable() {
        exec("RE.deleteTable()");
    }

    /** Runs one command of the page, in the UI thread as a WebView asks. */
    protected void exec(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }
}
