/*
 * Volley request that sends a JSON string body and decodes the response with the app's shared Gson
 * instance into the class given at construction. The decoded object and the cache entry built from
 * the response headers are delivered together to the success listener.
 */
package com.zendavel.mobile.qnotes3.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

/**
 * Volley request with a JSON body whose JSON answer Gson decodes into mClass, as ApiRequest does.
 */
public class JsonApiRequest<T> extends JsonRequest<T> {
    private final Class<T> mClass;

    public JsonApiRequest(int method, String url, String jsonBody, Class<T> clz, Response.Listener<T> lis,
                          Response.ErrorListener errlis) {
        super(method, url, jsonBody, lis, errlis);
        this.mClass = clz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes in the charset named by Content-Type, falling back to UTF-8 when
            // the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(GsonUtil.getGson().fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset name reaches here; it becomes a ParseError for the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }
}
