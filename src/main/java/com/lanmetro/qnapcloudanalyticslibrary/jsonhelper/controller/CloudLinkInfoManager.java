/*
 * Posts a JSON analytics batch to the address stored under PREFERENCE_KEY_SERVER_URL in the
 * PREFERENCE_NAME preferences. setServerUrl and getServerUrl are static, so the address can be set
 * before any instance exists. SendAnalyticData reads the address again on each call, so a change
 * applies to the next send. Instances come only from getInstance, which keeps a single shared one.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmetro.debugtools.DebugLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends analytics batches (JSON) by HTTP POST to the analytics server whose address is kept in
 * the "QCA_ANALYTICS_PROPERTY" preferences; with no address set, nothing is sent.
 */
public class CloudLinkInfoManager {

    public static final String PREFERENCE_NAME = "QCA_ANALYTICS_PROPERTY";
    public static final String PREFERENCE_KEY_SERVER_URL = "analytics_server_url";

    private static CloudLinkInfoManager sInstance = null;
    private final Context mContext;

    /**
     * Keeps the application context when there is one, so the shared instance does not hold on to
     * an Activity that was passed in.
     */
    private CloudLinkInfoManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads cannot both create the instance. The first non-null context wins
     * and later contexts are ignored; until an instance exists, a null context gives null.
     */
    public static synchronized CloudLinkInfoManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new CloudLinkInfoManager(context);
        }
        return sInstance;
    }

    /**
     * commit() writes synchronously, so the next getServerUrl sees the new address. Storing null
     * removes the key, so getServerUrl then returns "" and nothing is sent.
     */
    public static void setServerUrl(Context context, String url) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREFERENCE_KEY_SERVER_URL, url).commit();
    }

    public static String getServerUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_KEY_SERVER_URL, "");
    }

    /** True when the server took the batch (HTTP 2xx). */
    public boolean SendAnalyticData(String json) {
        String serverUrl = getServerUrl(mContext);
        // With no stored address, or with a null or empty batch, no connection is made and the
        // result is false. QCA_BaseJsonTransfer.getJsonData returns null when there are no
        // records.
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(json)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            // The whole request runs on the calling thread, with up to 10 s to connect and 10 s
            // per read. On Android's main thread the network access throws, and the catch turns
            // that into false, so call this from a worker thread.
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            DebugLog.log("[QCA] analytics sent, HTTP " + code);
            // Only 2xx counts: 204 gives true, while 400 or 500 give false. A getResponseCode that
            // fails lands in the catch.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
