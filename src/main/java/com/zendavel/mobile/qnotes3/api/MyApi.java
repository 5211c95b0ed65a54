/*
 * Wraps the server's /api/v2/my sharing endpoints (share lists, items shared with the user, public
 * links and contacts) as static calls that each build one Volley request and add it to the
 * AppController queue. Every method returns at once; the result arrives later through the
 * APICallback, whose onSuccess gets the response body as text and whose onError gets the message
 * ErrorHandler.genErrorMsg builds from the VolleyError. Every request carries the login cookie
 * from AppController, plus two X-Auth headers when both a mount user id and a connection id are
 * given. Reads use GET, creating a link uses a POST form, edits use PUT with a form or JSON body,
 * and the three PATCH calls put their whole payload, a JSON list plus an action code, in the query
 * string.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.MySharedDataModel;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.PublicLinkModel;
import com.zendavel.mobile.qnotes3.util.APICallback;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; login cookie and server version come from the AppController
 * singleton, the cookie being read only when Volley asks for headers at send time.
 */
public class MyApi extends BaseApi {

    /**
     * Fetches the share list with a GET and hands the raw response text to the callback without
     * parsing it, so the caller decides how to read it.
     */
    public static void getShareList(final Context context, final String mount_userid, final String connectionid, final APICallback callback) {
        // The base address comes from getURL with the connection id, so a non-null connection id
        // can point the call at a different server base than the default.
        String apiURL = getURL(context, connectionid) + "/api/v2/my/share_list";

        StringRequest req = new StringRequest(Request.Method.GET, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLog.log(response);
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                // The raw error message is logged, but the callback receives the text genErrorMsg
                // derives from the error and context, not the raw message.
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // getHeaders runs when Volley sends the request, so the cookie used is whatever
                // AppController holds at that moment, not when getShareList was called.
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is the login cookie prefixed with the literal text
                // "Set-Cookie:".
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                // Both ids must be non-null for the auth headers; with only one of them set, the
                // request goes out with the cookie alone.
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }

                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Same GET pattern as getShareList, aimed at the share_with_me path; the headers and callback
     * handling are identical.
     */
    public static void getSharedWithMe(final Context context, final String mount_userid, final String connectionid, final APICallback callback) {
        String apiURL = getURL(context, connectionid) + "/api/v2/my/share_with_me";

        StringRequest req = new StringRequest(Request.Method.GET, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLog.log(response);
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Lists the user's public links with a GET; genPublicLink and editPublicLink use the same path
     * with POST and PUT.
     */
    public static void getPublicLink(final Context context, final String mount_userid, final String connectionid, final APICallback callback) {
        String apiURL = getURL(context, connectionid) + "/api/v2/my/public_link";

        StringRequest req = new StringRequest(Request.Method.GET, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLog.log(response);
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Shares notebook, section or notes with the given users at one permission level. Both the URL
     * and the body shape depend on the server version check, and note ids can come either from
     * note_id or from notesList.
     */
    public static void putShareList(final Context context, String nb_id, String sec_id, String note_id, ArrayList<Note> notesList,
                                    final String[] users, int permission,
                                    final String connectionid, final String mount_userid,
                                    final APICallback callback) {

        String apiURL;
        // The batch path is chosen only when note_id is non-empty, notesList is non-null and the
        // version check passes; every other case uses the plain share_list path.
        if ((note_id != null && !TextUtils.isEmpty(note_id)) && notesList != null) {
            // The same version check is repeated below for the body, so the batch URL and the
            // note_id_list body format are chosen by one test.
            if (FunctionUtils.featureCompatibleCheck(
                    "3.9.0", AppController.getInstance().getNS3Version())) {
                apiURL = getURL(context, connectionid) + "/api/v2/my/share_list/batch";
            } else {
                apiURL = getURL(context, connectionid) + "/api/v2/my/share_list";
            }
        } else {
            apiURL = getURL(context, connectionid) + "/api/v2/my/share_list";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Empty or null notebook and section ids are left out of the body instead of being
            // sent as empty strings.
            if (nb_id != null && !TextUtils.isEmpty(nb_id)) {
                jsonObject.put("nb_id", nb_id);
            }
            if (sec_id != null && !TextUtils.isEmpty(sec_id)) {
                jsonObject.put("sec_id", sec_id);
            }
            // When the check passes, note ids always go as the array note_id_list; otherwise a
            // single note_id string is sent and notesList is ignored.
            if (FunctionUtils.featureCompatibleCheck(
                    "3.9.0", AppController.getInstance().getNS3Version())){
                // A non-empty notesList wins over note_id; for example, notes with ids "a" and "b"
                // plus note_id "a" give note_id_list ["a","b"], and note_id is not added a second
                // time.
                if (notesList != null && notesList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (Note note : notesList) {
                        jsonArray.put(note.getNote_id());
                    }
                    jsonObject.put("note_id_list", jsonArray);
                } else if (note_id != null && !TextUtils.isEmpty(note_id)) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(note_id);
                    jsonObject.put("note_id_list", jsonArray);
                }
            } else {
                // On the older format a non-empty note_id goes as a plain string, so a multi-note
                // list cannot be sent this way.
                if (note_id != null && !TextUtils.isEmpty(note_id)) {
                    jsonObject.put("note_id", note_id);
                }
            }
            // The users array becomes a JSON array in the given order, and the one permission
            // value applies to all of them.
            jsonObject.put("users", new JSONArray(Arrays.asList(users)));
            jsonObject.put("permission", permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.log("123990", "putShareList: " + jsonObject.toString());
        // JsonObjectRequest parses the reply as JSON and this listener turns it back into text, so
        // callers get a string as from the other methods; a reply that is not a JSON object
        // reaches onError as a parse error.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, apiURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log(response.toString());
                callback.onSuccess(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Sends the caller-built jsonArray unchanged under share_list, so each entry can carry its own
     * settings, unlike putShareList's single users list and permission.
     */
    public static void putSingleShareList(final Context context, String nb_id, String sec_id, String note_id, JSONArray jsonArray, final String connectionid,
                                          final String mount_userid,
                                          final APICallback callback) {
        // Targets the same single_share_list path that getSingleShareList reads, here with PUT.
        String apiURL = getURL(context, connectionid) + "/api/v2/my/single_share_list";
        JSONObject jsonObject = new JSONObject();
        try {
            if (nb_id != null && !TextUtils.isEmpty(nb_id)) {
                jsonObject.put("nb_id", nb_id);
            }
            if (sec_id != null && !TextUtils.isEmpty(sec_id)) {
                jsonObject.put("sec_id", sec_id);
            }
            // Ids follow the same rule as putShareList: null or empty values are left out of the
            // body.
            if (note_id != null && !TextUtils.isEmpty(note_id)) {
                jsonObject.put("note_id", note_id);
            }
            // The array is placed as given without validation; if it is null, org.json's put
            // removes the key, so share_list is left out of the body.
            jsonObject.put("share_list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.log("123990", "putShareList: " + jsonObject.toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, apiURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log(response.toString());
                callback.onSuccess(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the user's contacts with a GET and passes the unparsed text to the callback; note
     * the parameter order, connection id before mount user id, differs from getShareList.
     */
    public static void getContacts(final Context context, final String connectionid, final String mount_userid, final APICallback callback) {
        String apiURL = getURL(context, connectionid) + "/api/v2/my/contacts";


        StringRequest req = new StringRequest(Request.Method.GET, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLog.log(response);
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("size","m");
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(req);


    }

    /**
     * Creates a public link with a POST whose form fields name the target item and an optional
     * pass code; the server's reply text goes to the callback as is.
     */
    public static void genPublicLink(final Context context, final String nb_id, final String sec_id, final String note_id,
                                     final String pass_code, final String mount_userid, final String connectionid,
                                     final APICallback callback) {
        String apiURL = getURL(context, connectionid) + "/api/v2/my/public_link";
        DebugLog.log("genPublicLink : " + "apiURL " + apiURL);
        StringRequest req = new StringRequest(Request.Method.POST, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLog.log("genPublicLink : " + "onResponse " + response);
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error text is computed once and used both for the log line and for the
                // callback, so the two always match.
                String errmsg = ErrorHandler.genErrorMsg(context, error);
                DebugLog.log("genPublicLink : " + "onErrorResponse " + errmsg);
                callback.onError(errmsg);

            }
        }) {

            // Volley encodes this map as the form-encoded POST body. Only null arguments are left
            // out, so an empty string is still sent as an empty field, unlike putShareList, which
            // drops empty ids.
            protected Map<String, String> getParams()  {

                Map<String, String> params = new HashMap<>();
                if (nb_id != null) {
                    params.put("nb_id", nb_id);
                }
                if (sec_id != null) {
                    params.put("sec_id", sec_id);
                }

                if (note_id != null) {
                    params.put("note_id", note_id);
                }
                if (pass_code != null) {
                    params.put("pass_code", pass_code);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);

    }


    /**
     * Updates an existing public link with a PUT form body, naming the item the same way as
     * genPublicLink and adding the link itself.
     */
    public static void editPublicLink(final Context context, final String nb_id, final String sec_id, final String note_id,
                                      final String pass_code, final String public_link, final String mount_userid, final String connectionid,
                                      final APICallback callback) {
        String apiURL = getURL(context, connectionid) + "/api/v2/my/public_link";

        StringRequest req = new StringRequest(Request.Method.PUT, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DebugLog.log(response);
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));

            }
        }) {

            // Same null filtering as genPublicLink: null ids and pass code are left out, while
            // empty strings are sent as empty fields.
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<>();
                if (nb_id != null) {
                    params.put("nb_id", nb_id);
                }
                if (sec_id != null) {
                    params.put("sec_id", sec_id);
                }

                if (note_id != null) {
                    params.put("note_id", note_id);
                }
                if (pass_code != null) {
                    params.put("pass_code", pass_code);
                }

                // public_link is added unconditionally, unlike the other fields.
                params.put("public_link", public_link);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Reads the share settings of one notebook, section or note with a GET whose ids travel in the
     * query string rather than a body.
     */
    public static void getSingleShareList(final Context context, String nb_id, String sec_id, String note_id,
                                          final String connectionid, final String mount_userid,
                                          final APICallback callback) {
        String apiURL = getURL(context, connectionid) + "/api/v2/my/single_share_list";
        //?nb_id=&sec_id=&note_id=

        String query = "?";
        // TextUtils.isEmpty is true for both null and "", so either leaves the parameter out;
        // values are appended exactly as given.
        if (!TextUtils.isEmpty(nb_id)) {
            query += "nb_id=" + nb_id + "&";
        }

        if (!TextUtils.isEmpty(sec_id)) {
            query += "sec_id=" + sec_id + "&";
        }

        if (!TextUtils.isEmpty(note_id)) {
            query += "note_id=" + note_id + "&";
        }

        // This strips the trailing '&' left by the loop above. For example, nb_id "5" and note_id
        // "9" build "?nb_id=5&note_id=9&", which becomes "?nb_id=5&note_id=9".
        try {
            // With no ids at all the query is just "?", lastIndexOf returns -1 and substring
            // throws StringIndexOutOfBoundsException, a subclass caught below, so the query stays
            // "?" and the URL ends in a bare "?".
            query = query.substring(0, query.lastIndexOf("&"));
        } catch (IndexOutOfBoundsException e) {
            Log.d("MyAPI", e.toString());
        }

        // The query is appended after the path, giving for example .../single_share_list?sec_id=3
        // when only sec_id "3" was passed.
        apiURL += query;

        DebugLog.log("123990", "getSingleShareList: " + apiURL);

        StringRequest req = new StringRequest(Request.Method.GET, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.log(response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));
            }
        }) {

            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mount_userid != null && connectionid != null) {
                    headers.put("X-Auth-Token", connectionid);
                    headers.put("X-Auth-Userid", mount_userid);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Applies one action code to several public links at once with a PATCH whose data is carried
     * entirely in the query string; the response text goes to the callback unparsed.
     */
    public static void batchUpdatePublicLink(final Context context, String[] link_ids, int action, final String mountUserId, final String connectionId, final APICallback callback){
        // Unlike the methods above, the base address comes from the no-argument getURL, so the
        // connection id here only affects the auth headers.
        String apiURL = getURL() + "/api/v2/my/public_link";
        JSONArray jsonArray = new JSONArray();
        for(String public_id : link_ids) {
            try {
                // Each id is spliced into JSON text that org.json parses leniently, accepting the
                // unquoted key; an id of "7" becomes the number 7, so the object prints as
                // {"link_id":7}.
                JSONObject jsonObject = new JSONObject("{link_id:" + public_id + "}");
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For ids "7" and "8" with action 1 the query becomes
        // ?list=[{"link_id":7},{"link_id":8}]&action=1; an empty link_ids array gives list=[].
        String query = "?list=" + jsonArray.toString() +"&action=" + action;
        apiURL+=query;

        // The PATCH carries no body and overrides neither getParams nor getBody, so the URL holds
        // everything the server gets besides the headers.
        StringRequest req = new StringRequest(Request.Method.PATCH, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.log(response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mountUserId != null && connectionId != null) {
                    headers.put("X-Auth-Token", connectionId);
                    headers.put("X-Auth-Userid", mountUserId);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Applies one action code to several shared items in one PATCH, describing each item by its
     * ids and type in a JSON list in the query string.
     */
    public static void batchUpdateMySharedData(final Context context, MySharedDataModel[] mySharedDataModels, int action, final String mountUserId, final String connectionId, final APICallback callback){
        // Like batchUpdatePublicLink, the base address comes from the no-argument getURL rather
        // than from the connection id.
        String apiURL = getURL() + "/api/v2/my/share_list";
        JSONArray jsonArray = new JSONArray();
        // Each model becomes one object holding nb_id, sec_id, note_id and type, in the array's
        // order.
        for(MySharedDataModel mySharedDataModel : mySharedDataModels) {
            try {
                JSONObject jsonObject = new JSONObject();
                // When a getter returns null, org.json's put removes that key, so such an object
                // simply lacks it instead of holding a null.
                jsonObject.put("nb_id", mySharedDataModel.getNotebookId());
                jsonObject.put("sec_id", mySharedDataModel.getSectionId());
                jsonObject.put("note_id", mySharedDataModel.getNoteId());
                jsonObject.put("type", mySharedDataModel.getType());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The array text and the integer action are appended as is, for example
        // ?list=[{"nb_id":"1","type":2}]&action=3 for one notebook-level item.
        String query = "?list=" + jsonArray.toString() +"&action=" + action;
        apiURL+=query;
        DebugLog.log("123990", "batchUpdatePublicLink: " + apiURL);
        StringRequest req = new StringRequest(Request.Method.PATCH, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.log(response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mountUserId != null && connectionId != null) {
                    headers.put("X-Auth-Token", connectionId);
                    headers.put("X-Auth-Userid", mountUserId);
                }
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Applies an action to a single public link, optionally with a new pass code, using the same
     * list-and-action query format as batchUpdatePublicLink.
     */
    public static void patchPublicLinkApi(final Context context, final PublicLinkModel publicLinkModel, String passCode,
                                          int action, final String mountUserId, final String connectionId, final APICallback callback) {
        String apiURL = getURL() + "/api/v2/my/public_link";
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            // The list always holds exactly one object built from the model's link id.
            jsonObject.put("link_id", publicLinkModel.getLinkId());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String query = "?list=" + jsonArray.toString() + "&action=" + action;
        // Only the pass code goes through Uri.encode, so characters such as & or = in it cannot
        // end the parameter early; a null pass code leaves the parameter out entirely.
        if (passCode != null) {
            query += "&pass_code=" + Uri.encode(passCode);
        }
        apiURL += query;
        // As with the other PATCH calls, there is no body; the callback gets the raw response text
        // or the genErrorMsg text.
        StringRequest req = new StringRequest(Request.Method.PATCH, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.log(response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.log(error.getMessage());
                callback.onError(ErrorHandler.genErrorMsg(context, error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie());
                if (mountUserId != null && connectionId != null) {
                    headers.put("X-Auth-Token", connectionId);
                    headers.put("X-Auth-Userid", mountUserId);
                }
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

}
