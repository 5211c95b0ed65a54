/*
 * Builds and queues the notes-server requests of the API wrappers. create turns a path into a full
 * URL, moves GET and DELETE fields into the query string and makes the request. send,
 * sendKeepingCookie and sendAndWait differ only in how the answer is handed back and whether
 * cookies are stored. The login cookie held by AppController is shared state: getHeaders reads it
 * when each request goes out, and parseNetworkResponse overwrites it for sendKeepingCookie
 * requests.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.util.APICallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * One request to the notes server, sent the way MyApi sends them: the login cookie (with its
 * "Set-Cookie:" prefix) and, when both are known, the site's X-Auth-Token and X-Auth-Userid;
 * fields go as a form body, or in the query string for GET and DELETE. onSuccess gets the raw
 * answer, onError the message of ErrorHandler.genErrorMsg.
 */
class NotesRequest extends StringRequest {
    /**
     * These are the form fields for POST, PUT and PATCH. The value is null when there are none, or
     * when create has moved them into the URL; in either case no body is sent.
     */
    private final Map<String, String> params;
    private final String mountUserID;
    private final String connectionID;
    /**
     * Set only by sendKeepingCookie, before the request is queued, so parseNetworkResponse sees
     * it.
     */
    private boolean keepCookie;

    private NotesRequest(int method, String url, Map<String, String> params, String mountUserID, String connectionID,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.mountUserID = mountUserID;
        this.connectionID = connectionID;
    }

    /** Path below the site's "/ns" base; params may be null. */
    static void send(final Context context, int method, String path, Map<String, String> params,
                     String mountUserID, String connectionID, final APICallback callback) {
        // Answers and errors both reach the callback through Volley's listeners; an error is
        // turned into a message first.
        AppController.getInstance().addToRequestQueue(create(context, method, path, params, mountUserID, connectionID,
                callback::onSuccess, error -> callback.onError(ErrorHandler.genErrorMsg(context, error))));
    }

    /** The same request; the session cookies that the answer sets become the stored login cookie ("NAME=value;" each). */
    static void sendKeepingCookie(final Context context, int method, String path, Map<String, String> params,
                                  final APICallback callback) {
        NotesRequest req = create(context, method, path, params, null, null,
                callback::onSuccess, error -> callback.onError(ErrorHandler.genErrorMsg(context, error)));
        req.keepCookie = true;
        AppController.getInstance().addToRequestQueue(req);
    }

    /** The same request, waited for on the calling (background) thread: the answer, or null after callback.onError. */
    static String sendAndWait(Context context, int method, String path, Map<String, String> params,
                              String mountUserID, String connectionID, APICallback callback) {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as both listener and error listener. setRequest ties it to the request
        // so that cancelling the future cancels the request.
        NotesRequest req = create(context, method, path, params, mountUserID, connectionID, future, future);
        future.setRequest(req);
        AppController.getInstance().addToRequestQueue(req);
        try {
            // Waits at most 120 seconds; a timeout or interrupt lands in the generic catch. The
            // callback runs on this calling thread before the value is returned.
            String result = future.get(120, TimeUnit.SECONDS);
            callback.onSuccess(result);
            return result;
        } catch (ExecutionException e) {
            // Volley's failure arrives as the cause of the ExecutionException. A cause of any
            // other type is wrapped, so genErrorMsg always gets a VolleyError.
            callback.onError(ErrorHandler.genErrorMsg(context,
                    e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e.getCause())));
        } catch (Exception e) {
            callback.onError(ErrorHandler.genErrorMsg(context, new VolleyError(e)));
        }
        return null;
    }

    static NotesRequest create(Context context, int method, String path, Map<String, String> params,
                               String mountUserID, String connectionID,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The base comes from BaseApi.getURL for this connectionID, and path is appended
        // unchanged.
        String url = BaseApi.getURL(context, connectionID) + path;
        // Only GET and DELETE with at least one field use the query string. For example, a GET of
        // /api/v2/search with keyword=abc becomes .../api/v2/search?keyword=abc, and the builder
        // percent-encodes each key and value.
        if ((method == Method.GET || method == Method.DELETE) && params != null && !params.isEmpty()) {
            Uri.Builder b = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped here as well, because a map not made by fields may hold
                // them.
                if (e.getValue() != null) {
                    b.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            url = b.build().toString();
            // Cleared so that getParams returns null and no body is sent on top of the query.
            params = null;
        }
        return new NotesRequest(method, url, params, mountUserID, connectionID, listener, errorListener);
    }

    /** Fields without null values (Volley refuses nulls). */
    static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments in key/value pairs. With an odd count the last key has no value and
        // is ignored, so ("a","1","b",null,"c") gives {a=1}. A repeated key keeps its later value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Each Set-Cookie header is cut to its NAME=value part, so "A=1; Path=/" and "B=2;
        // HttpOnly" give "A=1;B=2;". The stored cookie changes only if at least one header was
        // found.
        if (keepCookie && response.allHeaders != null) {
            StringBuilder cookies = new StringBuilder();
            for (Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    cookies.append(header.getValue().split(";")[0].trim()).append(';');
                }
            }
            if (cookies.length() > 0) {
                AppController.getInstance().setLoginCookie(cookies.toString());
            }
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The cookie is read when the request is sent, not when it was built, so a cookie stored
        // by a login just before reaches every request sent after it.
        headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
        // Both ids are needed: a request with only one of them, or neither, carries just the
        // cookie.
        if (mountUserID != null && connectionID != null) {
            headers.put("X-Auth-Token", connectionID);
            headers.put("X-Auth-Userid", mountUserID);
        }
        return headers;
    }
}
