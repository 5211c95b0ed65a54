/*
 * Receives a request's outcome: an untyped result, or an error message.
 */
package com.zendavel.mobile.qnotes3.util;

public interface RequestCallback {
    void onSuccess(Object result);
    void onError(String message);
}
