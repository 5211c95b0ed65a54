package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * The notes-server session: login with the NAS session (its answer sets the QNSID cookie that
 * every later request sends), the user's data, the cookie refresh, the cloud sign-in and the
 * server's start-up state. Every answer goes raw to the callback.
 */
public class UserAPI extends BaseApi {

    /** Answers Loginid and sets the session cookie. */
    public static void loginid(Context context, String hostname, String username, String sid, APICallback callback) {
        // This uses sendKeepingCookie, not send: the answer sets the QNSID cookie that every later
        // request sends.
        NotesRequest.sendKeepingCookie(context, Request.Method.POST, "/api/v2/user/loginid",
                NotesRequest.fields("hostname", hostname, "user", username, "sid", sid), callback);
    }

    /** Answers Loginid of the logged-in user (user_usage and the rest). */
    public static void loginid(Context context, APICallback callback) {
        // The GET on the same path needs no site arguments. It answers for the user logged in
        // through the POST form.
        NotesRequest.send(context, Request.Method.GET, "/api/v2/user/loginid", null, null, null, callback);
    }

    /** Answers Cookie {cookie}: a fresh value for the session cookie. */
    public static void getCookie(Context context, APICallback callback) {
        NotesRequest.send(context, Request.Method.GET, "/api/v2/user/cookie", null, null, null, callback);
    }

    /** Cloud sign-in; its answer sets the session cookie. */
    public static void myqnapcloud(Context context, String account, String password, APICallback callback) {
        // As with the NAS login, the answer's cookie must be kept, so sendKeepingCookie is used.
        NotesRequest.sendKeepingCookie(context, Request.Method.POST, "/api/v2/user/cloud",
                NotesRequest.fields("account", account, "password", password), callback);
    }

    /** baseAddress is scheme + host + ":" + port; answers SystemStatusModel {status, progress}. */
    public static void systemStatus(final Context context, String baseAddress, final APICallback callback) {
        // This is a plain StringRequest to the given address, not through NotesRequest, with /ns
        // placed before the API path. Failures reach the callback as ErrorHandler's message.
        StringRequest req = new StringRequest(Request.Method.GET, baseAddress + "/ns/api/v2/system/status",
                callback::onSuccess, error -> callback.onError(ErrorHandler.genErrorMsg(context, error)));
        AppController.getInstance().addToRequestQueue(req);
    }
}
