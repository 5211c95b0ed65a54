/*
 * Maps each section operation to an HTTP method and path under /api/v2 and hands it to
 * NotesRequest.send, with arguments packed by NotesRequest.fields, which drops nulls. Nothing is
 * kept between calls. The section path is shared by PUT (rename), PATCH (move), DELETE and GET,
 * and a notebook's section lists sit below that notebook's path.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * Sections on the notes server. Every answer goes raw to the callback (see NotesRequest).
 */
public class SectionAPI extends BaseApi {

    /** Answers AddModel {sec_id, note_id}: the server makes the section with a first note. */
    public static void createSection(Context context, String nb_id, String sec_name, String mountUserID, String connectionID,
                                     APICallback callback) {
        NotesRequest.send(context, Request.Method.POST, "/api/v2/section",
                NotesRequest.fields("nb_id", nb_id, "sec_name", sec_name), mountUserID, connectionID, callback);
    }

    /**
     * Sends both the new name and nb_id in the PUT body; if nb_id is null it is dropped and only
     * the name goes.
     */
    public static void modifySection(Context context, String sec_id, String sec_name, String nb_id, String mountUserID,
                                     String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.PUT, "/api/v2/section/" + sec_id,
                NotesRequest.fields("sec_name", sec_name, "nb_id", nb_id), mountUserID, connectionID, callback);
    }

    public static void moveSection(Context context, String sec_id, String nb_id, String mountUserID, String connectionID,
                                   APICallback callback) {
        // Sends only nb_id in a PATCH, on the same path that modifySection uses for PUT.
        NotesRequest.send(context, Request.Method.PATCH, "/api/v2/section/" + sec_id,
                NotesRequest.fields("nb_id", nb_id), mountUserID, connectionID, callback);
    }

    public static void deleteSection(Context context, String sec_id, String mountUserID, String connectionID, APICallback callback) {
        // With no fields there is neither a body nor a query string.
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/section/" + sec_id, null, mountUserID, connectionID, callback);
    }

    /** Answers SectionInfo {section}. */
    public static void getSectionInfo(Context context, String sec_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/section/" + sec_id, null, mountUserID, connectionID, callback);
    }

    /** Answers SectionList {sections}. */
    public static void getSectionList(Context context, String nb_id, String mountUserID, String connectionID, APICallback callback) {
        // The list is keyed by the notebook, not the section, so nb_id goes in the path.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/notebook/" + nb_id + "/section", null, mountUserID, connectionID, callback);
    }

    /** Answers MoveListForSection {section_list}. */
    public static void getSectionMoveList(Context context, String nb_id, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/notebook/" + nb_id + "/section/move_list", null,
                mountUserID, connectionID, callback);
    }
}
