/*
 * Turns each note operation into one HTTP method and path under /api/v2 and passes it to
 * NotesRequest.send, with any arguments packed by NotesRequest.fields, which drops null values.
 * The methods keep no state. mountUserID and connectionID pick the site and become the auth
 * headers, and ids are concatenated into the path as given. Several operations share one path and
 * differ only by method: the note path is read with GET, renamed with PUT, moved with PATCH and
 * deleted with DELETE. Batch calls join the notes' ids with idList.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.util.APICallback;

import java.util.ArrayList;

/**
 * Notes on the notes server: new ids, create, content, rename, move, copy, delete, the trash and
 * encryption. Every answer goes raw to the callback (see NotesRequest).
 */
public class NoteAPI extends BaseApi {

    /** {"note_id": a new temporary id} for a note made on this device. */
    public static void getNoteID(Context context, String mountUserID, String connectionID, APICallback callback) {
        // Sends no fields, only the path and the auth headers.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/note/new_id", null, mountUserID, connectionID, callback);
    }

    /** Answers AddModel {note_id}. */
    public static void createNote(Context context, String nb_id, String sec_id, String note_name, String mountUserID,
                                  String connectionID, String content, String summary, String cover_url, String note_id,
                                  APICallback callback) {
        // This is a POST, so the fields go as a form body. Any argument passed as null is left
        // out, so a null cover_url sends only the other six fields.
        NotesRequest.send(context, Request.Method.POST, "/api/v2/note",
                NotesRequest.fields("nb_id", nb_id, "sec_id", sec_id, "note_name", note_name, "content", content,
                        "summary", summary, "cover_url", cover_url, "note_id", note_id),
                mountUserID, connectionID, callback);
    }

    /**
     * Sends the content, version and user_color in a PUT body to the note's content path. A null
     * cover_url leaves the cover field out of the body.
     */
    public static void updateNoteContent(Context context, String note_id, String content, String version, String user_color,
                                         String mountUserID, String connectionID, String cover_url, APICallback callback) {
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/note/" + note_id + "/content",
                NotesRequest.fields("content", content, "version", version, "user_color", user_color, "cover_url", cover_url),
                mountUserID, connectionID, callback);
    }

    /** Renames a note (its section is sent along). */
    public static void modifyNote(Context context, String sec_id, String note_name, String note_id, String mountUserID,
                                  String connectionID, APICallback callback) {
        // This PUT goes to the same path that moveNote patches. Only sec_id and note_name are
        // sent, so the notebook is not part of this call.
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/note/" + note_id,
                NotesRequest.fields("sec_id", sec_id, "note_name", note_name), mountUserID, connectionID, callback);
    }

    public static void deleteNote(Context context, String note_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/note/" + note_id, null, mountUserID, connectionID, callback);
    }

    public static void deleteNoteBatch(Context context, ArrayList<Note> notes, String mountUserID, String connectionID,
                                       APICallback callback) {
        // This is a DELETE, so NotesRequest.create moves note_id_list into the query string
        // instead of a body. An empty list still sends note_id_list with an empty value, because
        // idList returns an empty string, not null.
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/note/batch",
                NotesRequest.fields("note_id_list", idList(notes)), mountUserID, connectionID, callback);
    }

    /** Answers CopyNote {note_id, note_name}. */
    public static void copyNote(Context context, String nb_id, String sec_id, String note_id, String mountUserID,
                                String connectionID, APICallback callback) {
        // The target nb_id and sec_id go in the POST body; the source note is named only by the
        // path.
        NotesRequest.send(context, Request.Method.POST, "/api/v2/note/" + note_id + "/copy",
                NotesRequest.fields("nb_id", nb_id, "sec_id", sec_id), mountUserID, connectionID, callback);
    }

    public static void moveNote(Context context, String note_id, String sec_id, String nb_id, String mountUserID,
                                String connectionID, APICallback callback) {
        // Sends both ids in a PATCH body. If either is null it is dropped and only the other is
        // sent.
        NotesRequest.send(context, Request.Method.PATCH, "/api/v2/note/" + note_id,
                NotesRequest.fields("sec_id", sec_id, "nb_id", nb_id), mountUserID, connectionID, callback);
    }

    public static void moveNoteBatch(Context context, ArrayList<Note> notes, String sec_id, String nb_id, String mountUserID,
                                     String connectionID, APICallback callback) {
        // Unlike deleteNoteBatch this is a PATCH, so note_id_list, sec_id and nb_id all go in the
        // form body.
        NotesRequest.send(context, Request.Method.PATCH, "/api/v2/note/batch",
                NotesRequest.fields("note_id_list", idList(notes), "sec_id", sec_id, "nb_id", nb_id),
                mountUserID, connectionID, callback);
    }

    /** Answers NoteList {sec_info, note_list}; offset pages through a long section. */
    public static void getNoteList(Context context, String sec_id, String offset, String mountUserID, String connectionID,
                                   APICallback callback) {
        // This is a GET, so offset becomes ?offset=... on the URL. With offset null, fields
        // returns an empty map and the URL is the same as getAllNoteList's.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/section/" + sec_id + "/note",
                NotesRequest.fields("offset", offset), mountUserID, connectionID, callback);
    }

    public static void getAllNoteList(Context context, String sec_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/section/" + sec_id + "/note", null, mountUserID, connectionID, callback);
    }

    /** Answers NoteForNoteInfo {note_info}. */
    public static void getNoteInfo(Context context, String note_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/note/" + note_id, null, mountUserID, connectionID, callback);
    }

    /** Answers RecycleList {note_list}. */
    public static void getRecycleNoteList(Context context, String mountUserID, String connectionID, APICallback callback) {
        // Four calls share /recycle: GET lists it, DELETE empties it and PUT restores everything.
        // With an id appended, PUT restores one note and DELETE removes one.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/recycle", null, mountUserID, connectionID, callback);
    }

    public static void emptyRecycleNote(Context context, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/recycle", null, mountUserID, connectionID, callback);
    }

    public static void restoreAllNote(Context context, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/recycle", null, mountUserID, connectionID, callback);
    }

    public static void restoreNote(Context context, String note_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/recycle/" + note_id, null, mountUserID, connectionID, callback);
    }

    public static void deleteRecycleNote(Context context, String note_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/recycle/" + note_id, null, mountUserID, connectionID, callback);
    }

    public static void encryptNote(Context context, String note_id, String password, String mountUserID, String connectionID,
                                   APICallback callback) {
        // POST keeps the password in the form body, whereas GET or DELETE would put it in the URL.
        NotesRequest.send(context, Request.Method.POST, "/api/v2/note/" + note_id + "/encrypt",
                NotesRequest.fields("password", password), mountUserID, connectionID, callback);
    }

    /** Answers BaseModel {status}: 103 when the password is wrong. */
    public static void decryptNote(Context context, String note_id, String password, String mountUserID, String connectionID,
                                   APICallback callback) {
        NotesRequest.send(context, Request.Method.POST, "/api/v2/note/" + note_id + "/decrypt",
                NotesRequest.fields("password", password), mountUserID, connectionID, callback);
    }

    /**
     * Joins the ids in list order with commas and no spaces: ids "4", "9", "12" give "4,9,12", and
     * an empty list gives "". A null id is appended as the text null.
     */
    private static String idList(ArrayList<Note> notes) {
        StringBuilder sb = new StringBuilder();
        for (Note note : notes) {
            // A comma goes before every id but the first, so there is none at either end.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(note.getNote_id());
        }
        return sb.toString();
    }
}
