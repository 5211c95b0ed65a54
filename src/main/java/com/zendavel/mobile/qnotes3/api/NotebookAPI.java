package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * Notebooks on the notes server. Every answer goes raw to the callback (see NotesRequest).
 */
public class NotebookAPI extends BaseApi {

    /** Answers AddModel: the server makes the notebook with a first section and note. */
    public static void createNotebook(Context context, String nb_name, String mountUserID, String connectionID, APICallback callback) {
        // The body is nb_name alone, and a null name leaves the body empty.
        NotesRequest.send(context, Request.Method.POST, "/api/v2/notebook",
                NotesRequest.fields("nb_name", nb_name), mountUserID, connectionID, callback);
    }

    public static void modifyNotebook(Context context, String nb_id, String nb_name, String enabled, String mountUserID,
                                      String connectionID, APICallback callback) {
        // A null nb_name or enabled is left out of the body, so either can be changed without the
        // other.
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/notebook/" + nb_id,
                NotesRequest.fields("nb_name", nb_name, "enabled", enabled), mountUserID, connectionID, callback);
    }

    public static void deleteNotebook(Context context, String nb_id, String mountUserID, String connectionID, APICallback callback) {
        // nb_id goes straight into the path, and the request has no body or query.
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/notebook/" + nb_id, null, mountUserID, connectionID, callback);
    }

    /** Answers NotebookInfo {notebook}. */
    public static void getNotebookInfo(Context context, String nb_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/notebook/" + nb_id, null, mountUserID, connectionID, callback);
    }

    /** Answers Account {notebook_list} with each notebook's section_list. */
    public static void fetchNotebookList(Context context, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/notebook", null, mountUserID, connectionID, callback);
    }

    /** The same list, waited for on the calling background thread: the answer, or null after callback.onError. */
    public static String fetchNotebookListSynchronus(Context context, String mountUserID, String connectionID, APICallback callback) {
        // This blocks for up to 120 seconds, and the callback runs on this same thread before the
        // method returns.
        return NotesRequest.sendAndWait(context, Request.Method.GET, "/api/v2/notebook", null, mountUserID, connectionID, callback);
    }

    /** Answers MoveListForNotebook {notebook_list}. */
    public static void getNotebookMoveList(Context context, String mountUserID, String connectionID, APICallback callback) {
        // This is a GET with no fields on the fixed move_list path.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/notebook/move_list", null, mountUserID, connectionID, callback);
    }
}
