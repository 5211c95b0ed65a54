package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * Sites (the NAS and cloud accounts that the notes server mounts), the site summary used by the
 * two-way sync, offline editing steps and the NAS users to share with. Every answer goes raw to
 * the callback (see NotesRequest).
 */
public class SystemAPI extends BaseApi {

    /** Answers SiteInfo {sites}. */
    public static void siteInfo(Context context, APICallback callback) {
        // No mount user or connection is given, since the site list does not belong to one site.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/site", null, null, null, callback);
    }

    /** Answers SiteSummary {nb_list}: every notebook, section and note of the site with its update time. */
    public static void siteSummary(Context context, String mountUserID, String connectionID, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/site/summary", null, mountUserID, connectionID, callback);
    }

    /**
     * The type "Cloud" goes with serial_id and alias to the same POST /api/v2/site that mountNAS
     * uses with type "NAS".
     */
    public static void mountCloud(Context context, String serialID, String alias, APICallback callback) {
        NotesRequest.send(context, Request.Method.POST, "/api/v2/site",
                NotesRequest.fields("type", "Cloud", "serial_id", serialID, "alias", alias), null, null, callback);
    }

    /**
     * port and ssl are strings, like every field passed to NotesRequest.fields.
     */
    public static void mountNAS(Context context, String ip, String port, String ssl, String user_site, APICallback callback) {
        NotesRequest.send(context, Request.Method.POST, "/api/v2/site",
                NotesRequest.fields("type", "NAS", "host", ip, "port", port, "ssl", ssl, "user_site", user_site), null, null, callback);
    }

    public static void unmount(Context context, String connectionID, APICallback callback) {
        // The site is named only by the connection id in the path. The connectionID argument of
        // send stays null.
        NotesRequest.send(context, Request.Method.DELETE, "/api/v2/site/" + connectionID, null, null, null, callback);
    }

    /** Sends the editing steps made offline on top of version offlineVersion; answers {"message":"success"}. */
    public static void updateSteps(Context context, String note_id, int offlineVersion, int clientID, String steps,
                                   String content, APICallback callback) {
        // Both ints are turned into strings, because every NotesRequest field is a string.
        NotesRequest.send(context, Request.Method.POST, "/api/v2/note/" + note_id + "/steps",
                NotesRequest.fields("version", String.valueOf(offlineVersion), "clientID", String.valueOf(clientID), "steps", steps,
                        "content", content), null, null, callback);
    }

    /** Answers {"users":[ContactModel]}. */
    public static void getNASUsers(Context context, String connectionID, APICallback callback) {
        // Only connectionID is given, with no mount user, so the users come from that one site.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/system/users", null, null, connectionID, callback);
    }
}
