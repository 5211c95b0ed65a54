package com.zendavel.mobile.qnotes3.editor;

import com.zendavel.mobile.qnotes3.api.BaseApi;
import com.zendavel.mobile.qnotes3.application.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Helpers for the editor's note content: a document of paragraph nodes holding text nodes
 * ({"type":"doc","content":[{"type":"paragraph","content":[{"type":"text","text":"..."}]}]}),
 * the per-note cache folder name and this client's id in step updates.
 */
public class EditorUtil {
    private static final int SUMMARY_LENGTH = 100;
    private static int clientID = (int) (Math.random() * Integer.MAX_VALUE);

    public static String getCacheFolderName() {
        return UUID.randomUUID().toString();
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
            return "{\"type\":\"doc\",\"content\":[]}";
        }
    }

    /** The text of a content document, one line per text block (paragraph, heading, list item). */
    public static String getPlainText(String content) {
        StringBuilder sb = new StringBuilder();
        try {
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
            if (children != null && children.length() > 0 && children.getJSONObject(0).has("content")) {
                appendBlocks(children, sb);
                continue;
            }
            if (sb.length() > 0 || i > 0) {
                sb.append('\n');
            }
            for (int j = 0; children != null && j < children.length(); j++) {
                sb.append(children.getJSONObject(j).optString("text"));
            }
        }
    }

    /** True when the document holds only paragraphs of plain text, so getTextNoteContent can rewrite it. */
    public static boolean isPlainTextContent(String content) {
        try {
            JSONArray blocks = new JSONObject(content).optJSONArray("content");
            for (int i = 0; blocks != null && i < blocks.length(); i++) {
                JSONObject block = blocks.getJSONObject(i);
                if (!"paragraph".equals(block.optString("type"))) {
                    return false;
                }
                JSONArray inline = block.optJSONArray("content");
                for (int j = 0; inline != null && j < inline.length(); j++) {
                    JSONObject node = inline.getJSONObject(j);
                    if (!"text".equals(node.optString("type")) || node.has("marks")) {
                        return false;
                    }
                }
            }
            return true;
        } catch (JSONException | NullPointerException e) {
            return content == null || content.isEmpty();
        }
    }

    public static String getTextNoteSummary(String text) {
        if (text == null) {
            return "";
        }
        String summary = text.replace('\n', ' ').trim();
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
            for (int i = 0; i < tasks.size(); i++) {
                JSONObject text = new JSONObject().put("type", "text").put("text", tasks.get(i));
                JSONObject paragraph = new JSONObject().put("type", "paragraph").put("content", new JSONArray().put(text));
                JSONObject attrs = new JSONObject().put("taskId", UUID.randomUUID().toString())
                        .put("checked", i < status.size() && Boolean.TRUE.equals(status.get(i)));
                items.put(new JSONObject().put("type", "check_list_item").put("attrs", attrs)
                        .put("content", new JSONArray().put(paragraph)));
            }
            JSONObject checkList = new JSONObject().put("type", "check_list").put("content", items);
            doc.put("type", "doc").put("content", new JSONArray().put(checkList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doc;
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
