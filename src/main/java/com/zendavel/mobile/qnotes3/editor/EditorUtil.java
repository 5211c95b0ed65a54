package com.zendavel.mobile.qnotes3.editor;

import android.text.TextUtils;

import com.zendavel.mobile.qnotes3.api.BaseApi;
import com.zendavel.mobile.qnotes3.application.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Helpers for the editor's note content: a document of paragraph nodes holding text nodes
 * ({"type":"doc","content":[{"type":"paragraph","content":[{"type":"text","text":"..."}]}]}),
 * the per-note cache folder name and this client's id in step updates.
 */
public class EditorUtil {
    private static final int SUMMARY_LENGTH = 100;
    /**
     * Drawn once per process, in 0 to Integer.MAX_VALUE - 1. Every editor opened in this run
     * reports the same id through getCreateObject.
     */
    private static int clientID = (int) (Math.random() * Integer.MAX_VALUE);

    /**
     * A note's own folder under files/share, where the sync (NoteAsynctask) uploads local images
     * and files from and the cache settings count and clear.
     */
    public static String getCacheFolderName() {
        // A new random name on every call. A note keeps its folder only if the caller stores this
        // name, as NoteEditorFragment does with the note's cacheFolderName.
        return "share/" + UUID.randomUUID();
    }

    public static int getClientID() {
        return clientID;
    }

    public static String getEmptyNoteContent() {
        return getTextNoteContent("");
    }

    /** One paragraph per line of the text. */
    public static String getTextNoteContent(String text) {
        try {
            JSONArray paragraphs = new JSONArray();
            // The -1 limit keeps trailing empty lines, so "a\n" gives two paragraphs. Null or ""
            // gives one paragraph. An empty line becomes a paragraph with no "content".
            for (String line : (text == null ? "" : text).split("\n", -1)) {
                JSONObject paragraph = new JSONObject();
                paragraph.put("type", "paragraph");
                if (!line.isEmpty()) {
                    JSONObject textNode = new JSONObject();
                    textNode.put("type", "text");
                    textNode.put("text", line);
                    paragraph.put("content", new JSONArray().put(textNode));
                }
                paragraphs.put(paragraph);
            }
            JSONObject doc = new JSONObject();
            doc.put("type", "doc");
            doc.put("content", paragraphs);
            return doc.toString();
        } catch (JSONException e) {
            // The fallback is a document with no paragraphs at all.
            return "{\"type\":\"doc\",\"content\":[]}";
        }
    }

    /** The text of a content document, one line per text block (paragraph, heading, list item). */
    public static String getPlainText(String content) {
        StringBuilder sb = new StringBuilder();
        try {
            // Null content makes JSONObject throw NullPointerException. Null and unparsable
            // content both give "".
            appendBlocks(new JSONObject(content).optJSONArray("content"), sb);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
        return sb.toString();
    }

    private static void appendBlocks(JSONArray blocks, StringBuilder sb) throws JSONException {
        for (int i = 0; blocks != null && i < blocks.length(); i++) {
            JSONObject block = blocks.getJSONObject(i);
            JSONArray children = block.optJSONArray("content");
            // A block whose first child has its own "content" is a container, for example list →
            // list item → paragraph. It is walked into rather than read as text.
            if (children != null && children.length() > 0 && children.getJSONObject(0).has("content")) {
                appendBlocks(children, sb);
                continue;
            }
            // A newline goes before every text block except the first one of the document.
            // Checking i > 0 keeps empty leading lines: [p "a", p empty, p "b"] gives "a\n\nb".
            if (sb.length() > 0 || i > 0) {
                sb.append('\n');
            }
            for (int j = 0; children != null && j < children.length(); j++) {
                sb.append(children.getJSONObject(j).optString("text"));
            }
        }
    }

    public static String getTextNoteSummary(String text) {
        if (text == null) {
            return "";
        }
        String summary = text.replace('\n', ' ').trim();
        // Newlines become spaces and the text is trimmed before the cut, so a summary is at most
        // 100 characters on one line.
        return summary.length() > SUMMARY_LENGTH ? summary.substring(0, SUMMARY_LENGTH) : summary;
    }

    /**
     * A task note: one check list whose items hold the task texts, checked as in status (the
     * layout TaskViewModel.parseTaskList reads back).
     */
    public static JSONObject createTaskNoteContent(List<String> tasks, List<Boolean> status) {
        JSONObject doc = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            // status may be shorter than tasks. Missing and null entries count as unchecked.
            for (int i = 0; i < tasks.size(); i++) {
                JSONObject text = new JSONObject().put("type", "text").put("text", tasks.get(i));
                JSONObject paragraph = new JSONObject().put("type", "paragraph").put("content", new JSONArray().put(text));
                // Each call gives every item a new random taskId, so building the same list twice
                // yields different ids.
                JSONObject attrs = new JSONObject().put("taskId", UUID.randomUUID().toString())
                        .put("checked", i < status.size() && Boolean.TRUE.equals(status.get(i)));
                items.put(new JSONObject().put("type", "check_list_item").put("attrs", attrs)
                        .put("content", new JSONArray().put(paragraph)));
            }
            JSONObject checkList = new JSONObject().put("type", "check_list").put("content", items);
            doc.put("type", "doc").put("content", new JSONArray().put(checkList));
        } catch (JSONException e) {
            // On a JSON error, whatever was already put into doc is returned.
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The note that RichEditor.initEditor shows: the version the edit starts from, the content
     * document (JSON text) or, when that is null, html to turn into one, and whether the user may
     * edit it, whether it is shared and whether it is encrypted (1 or 0).
     */
    public static JSONObject getCreateObject(String version, String content, String html, int editable, int shared, int encrypted) {
        JSONObject object = new JSONObject();
        try {
            object.put("version", version);
            object.put("clientID", getClientID());
            // content must be JSON object text. If it isn't, the exception skips html, editable,
            // shared and encrypted as well, so the object carries only version and clientID.
            object.put("content", content == null ? JSONObject.NULL : new JSONObject(content));
            object.put("html", html == null ? JSONObject.NULL : html);
            object.put("editable", editable);
            object.put("shared", shared);
            object.put("encrypted", encrypted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** The user editing here, as the editor marks the text they write. */
    public static JSONObject createMarkJsonObject(String color, String userId, String userName) {
        JSONObject object = new JSONObject();
        try {
            object.put("color", color).put("userId", userId).put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** The user of a web clip, for RichEditor.setUser. */
    public static JSONObject getUserObject(String displayName, String userId) {
        // The same fixed mark colour that NoteEditorFragment uses for the local user.
        return createMarkJsonObject("#fe8988", userId, displayName);
    }

    /** An image for the editor to insert: src is a local path or URL, name its file name. */
    public static String getImageHtml(String path, String name, String title) {
        // Every attribute value is HTML-escaped, so quotes in a path or name cannot end the
        // attribute early.
        return "<img src=\"" + TextUtils.htmlEncode(path) + "\" alt=\"" + TextUtils.htmlEncode(title == null ? "" : title)
                + "\" title=\"" + TextUtils.htmlEncode(name == null ? "" : name) + "\">";
    }

    /** An attached file for the editor to insert; size in KB. */
    public static String getAttachmentHtml(String path, String type, String title, float size) {
        // size is written as Java prints a float, e.g. 12.5 gives data-size="12.5". The title is
        // both the attribute and the link text.
        return "<a class=\"file\" href=\"" + TextUtils.htmlEncode(path) + "\" data-type=\"" + TextUtils.htmlEncode(type == null ? "" : type)
                + "\" data-size=\"" + size + "\" title=\"" + TextUtils.htmlEncode(title == null ? "" : title) + "\">"
                + TextUtils.htmlEncode(title == null ? "" : title) + "</a>";
    }

    /** A line telling why a file was left out. */
    public static String getErrorHtml(String message) {
        return "<p class=\"error\">" + TextUtils.htmlEncode(message) + "</p>";
    }

    /** A document of one paragraph per image (local paths). */
    public static String getImageNoteContent(List<String> images) {
        try {
            JSONArray paragraphs = new JSONArray();
            for (String path : images) {
                JSONObject attrs = new JSONObject().put("src", path).put("title", new File(path).getName());
                JSONObject image = new JSONObject().put("type", "image").put("attrs", attrs);
                paragraphs.put(new JSONObject().put("type", "paragraph").put("content", new JSONArray().put(image)));
            }
            // slashes unescaped, as the page writes documents: the sync finds each path as written to replace it
            return new JSONObject().put("type", "doc").put("content", paragraphs).toString().replace("\\/", "/");
        } catch (JSONException e) {
            return getEmptyNoteContent();
        }
    }

    /** Base URL of a site's notes server ("…/ns"); note image sources are relative to it. */
    public static String getEditorUrl(String connectionID) {
        return BaseApi.getURL(AppController.getInstance(), connectionID);
    }

    /** The site's server root (scheme, host and port). */
    public static String getServerUrl(String connectionID) {
        String url = getEditorUrl(connectionID);
        return url.endsWith("/ns") ? url.substring(0, url.length() - 3) : url;
    }
}
