package com.zendavel.mobile.qnotes3.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * Tags on the notes server. Every answer goes raw to the callback (see NotesRequest).
 */
public class TagAPI extends BaseApi {

    /** Answers TagList {tag_list}. */
    public static void getTagList(Context context, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/tag", null, mountUserID, connectionID, callback);
    }

    /** Answers NoteListForTag {tag_info, note_list}. */
    public static void getNoteListFromTagID(Context context, String tag_id, String mountUserID, String connectionID,
                                            APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/tag/" + tag_id + "/note", null, mountUserID, connectionID, callback);
    }

    /** Renames the tag called originalName; answers the whole TagList after the change. */
    public static void renameTag(Context context, String originalName, String newName, String mountUserID, String connectionID,
                                 APICallback callback) {
        // A rename names the tag by its name rather than its id, so both the old and the new name
        // go as fields.
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/tag",
                NotesRequest.fields("tag_name", originalName, "new_tag_name", newName), mountUserID, connectionID, callback);
    }

    /** Answers the whole TagList after the change. */
    public static void deleteTag(Context context, String tag_id, String mountUserID, String connectionID, APICallback callback) {
        // Unlike renameTag, a delete names the tag by id in the path.
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/tag/" + tag_id, null, mountUserID, connectionID, callback);
    }

    /** Sets the tags of a note (names, a comma-separated list). */
    public static void addTags(Context context, String note_id, String[] tags, String connectionID, String mountUserID,
                               APICallback callback) {
        // Null tags send an empty tag_list. Example: {"a","b"} is sent as "a,b". Note that
        // connectionID and mountUserID come in the reverse order from the other calls, so callers
        // must watch the order.
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/note/" + note_id + "/tag",
                NotesRequest.fields("tag_list", tags == null ? "" : TextUtils.join(",", tags)), mountUserID, connectionID, callback);
    }
}
