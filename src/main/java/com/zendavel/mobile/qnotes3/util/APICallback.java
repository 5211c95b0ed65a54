/*
 * Serializable callback that receives either a success result string or an error string.
 */
package com.zendavel.mobile.qnotes3.util;

import java.io.Serializable;

public interface APICallback extends Serializable {
    public void onSuccess(String result);

    public void onError(String error);
}
