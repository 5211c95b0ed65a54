/*
 * Signals success or failure of an operation, with no data attached.
 */
package com.zendavel.mobile.qnotes3.util;

public interface SimpleCallback {
    void onSuccess();
    void onFail();
}
