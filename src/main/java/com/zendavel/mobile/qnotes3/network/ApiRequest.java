/*
 * This Volley request turns the response body into text using the charset named in the
 * Content-Type header. Gson then parses that text into the class given at construction. The parsed
 * object reaches the success listener through deliverResponse, and failures go to the error
 * listener passed to the superclass. The response's cache headers travel with the parsed object.
 */
package com.zendavel.mobile.qnotes3.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class ApiRequest<T> extends Request<T> {

    /**
     * Each request gets its own Gson from GsonUtil, so HTML escaping is off here as well.
     */
    private Gson mGSon = GsonUtil.getGson();
    private Class<T> mClass;
    private Response.Listener<T> mListener;

    public ApiRequest(String url, Class<T> clz, Response.Listener<T> lis, Response.ErrorListener errlis) {
        // Without an explicit method, the request is a GET.
        this(Method.GET, url, clz, lis, errlis);
    }

    public ApiRequest(int method, String url, Class<T> clz, Response.Listener<T> lis, Response.ErrorListener errlis) {
        super(method, url, errlis);
        this.mClass = clz;
        this.mListener = lis;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; UTF-8 is assumed when
            // none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(mGSon.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unsupported charset is turned into a ParseError here. Exceptions thrown by
            // fromJson are not caught in this method.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

}
