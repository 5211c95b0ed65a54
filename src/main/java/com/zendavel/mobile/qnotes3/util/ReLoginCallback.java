/*
 * Reports a re-login result: two ids on success, or message and code.
 */
package com.zendavel.mobile.qnotes3.util;

public interface ReLoginCallback {
    void onSuccess(String Qnoteid, String clientId);
    void onFail(String message, int code);
}
