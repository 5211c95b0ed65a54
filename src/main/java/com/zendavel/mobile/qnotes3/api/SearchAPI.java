package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * Searching the notes of a site on the notes server: answers SearchResult {note_list}.
 */
public class SearchAPI extends BaseApi {

    public static void search(Context context, String keyword, String mountUserID, String connectionID, APICallback callback) {
        // The keyword goes through NotesRequest.fields, the same way the other calls pass body
        // fields, although this is a GET. mountUserID and connectionID pick the site.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/search", NotesRequest.fields("keyword", keyword),
                mountUserID, connectionID, callback);
    }
}
