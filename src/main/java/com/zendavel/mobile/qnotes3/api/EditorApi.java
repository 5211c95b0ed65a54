/*
 * Downloads a file with a GET request sent through the app's shared Volley queue, and writes the
 * returned bytes to a local path. The result is reported through the callback: an empty string on
 * success, or an error message. Each request carries the login cookie held by AppController.
 */
package com.zendavel.mobile.qnotes3.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamVolleyRequest;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.util.APICallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class EditorApi {

    public static void getEditorFile(String url, final String filePath, final APICallback callback){
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            File file = new File(filePath);
                            // Any earlier copy at this path is deleted, and a new file holding
                            // only the downloaded bytes is created.
                            if (file.exists()) {
                                FileManager.deleteFile(file.getPath());
                            }
                            file.createNewFile();
                            FileOutputStream fOut = new FileOutputStream(file);
                            fOut.write(response);
                            fOut.close();
                            callback.onSuccess("");
                        }
                        catch (Exception e){
                            // File errors, such as a missing parent directory, are reported
                            // through onError with the exception message, which may be null.
                            callback.onError(e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures skip the file step entirely, so nothing is written or
                // deleted.
                callback.onError(error.getMessage());
            }
        }, null) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The cookie is read when Volley asks for the headers, so the value current at
                // send time is used.
                headers.put("Cookie", "Set-Cookie:"  + AppController.getInstance().getLoginCookie());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }
}
