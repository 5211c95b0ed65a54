/*
 * Turns Volley errors into localized user-facing messages and holds status codes for other code to
 * compare against. The caller passes a Context, which is used both for the string resources and
 * for the network check.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

public class ErrorHandler {

    public static int ID_PASSWORD_NOT_CORRECT = 103;

    public static int NOT_FOUND = 404;

    public static  int INTERNAL_SERVER_ERROR = 500;

    public static  int SERVICE_TEMPORARILY_UNAVAILABLE = 503;

    /**
     * Unlike the other codes this one is a String, so it must be compared as text.
     */
    public static String UNAUTHORIZED = "401";

    public static int SITE_ALREADY_EXISTS = 508;

    public static String genErrorMsg(Context context, VolleyError error){
        String msg = "";

        // NoConnectionError is tested before NetworkError, its Volley superclass, so the order of
        // these branches matters. In both branches a message is set only when the device reports
        // no network. Otherwise the empty string is returned.
        if (error instanceof NoConnectionError) {
            if (!FunctionUtils.isNetworkConnected(context))
                msg = context.getString(R.string.no_network);
        } else if (error instanceof TimeoutError) {
            msg = context.getString(R.string.cannot_connect_server);
        } else if (error instanceof AuthFailureError) {
            msg = context.getString(R.string.unauthorized_error);
        } else if (error instanceof ServerError) {
            msg = context.getString(R.string.server_error);
        } else if (error instanceof NetworkError) {
            if (!FunctionUtils.isNetworkConnected(context))
                msg = context.getString(R.string.no_network);
        } else {
            // Any other error type, such as a parse error, gets the generic unknown message.
            msg = context.getString(R.string.str_unknown);
        }

        return msg;
    }
}
