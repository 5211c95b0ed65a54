/*
 * Returns a new Gson on every call, with HTML escaping turned off so characters such as < and >
 * stay as they are.
 */
package com.zendavel.mobile.qnotes3.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    public static Gson getGson() {
        return new GsonBuilder()
                .disableHtmlEscaping()
                .create();
    }

}
