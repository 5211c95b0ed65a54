/*
 * Receives the outcome of a request: the parsed result on success, or the caller's session and the
 * Volley error on failure.
 */
package com.zendavel.mobile.qnotes3.network;

import com.android.volley.VolleyError;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface ApiCallback<T> {
    void onSuccess(T data);

    void onError(QCL_Session session, VolleyError error);
}
