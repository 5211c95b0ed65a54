/*
 * All reads and the single write use the preferences file named by PREFERENCES_NAME, under the
 * three key constants. The writer stores all three values in one edit, so they are replaced
 * together.
 */
package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The QID account that the customer portal signed in with (user id and tokens), kept in private
 * preferences; empty strings when there is none.
 */
public class QCP_QIDInfoStroageUtil {
    /**
     * Previously stored data is found only under these exact names; changing one orphans existing
     * values.
     */
    public static final String PREFERENCES_NAME = "QCP_QID_INFO";
    public static final String KEY_USER_ID = "qcp_qid_user_id";
    public static final String KEY_ACCESS_TOKEN = "qcp_qid_access_token";
    public static final String KEY_REFRESH_TOKEN = "qcp_qid_refresh_token";

    /**
     * Android returns the same SharedPreferences instance for a name within a process, so repeated
     * calls are cheap.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getQCPUserId(Context context) {
        // Returns "" when no value has been written.
        return preferences(context).getString(KEY_USER_ID, "");
    }

    public static String getQCPAccessToken(Context context) {
        return preferences(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static String getQCPRefreshToken(Context context) {
        return preferences(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void setQCPQidInfo(Context context, String userId, String accessToken, String refreshToken) {
        // Nulls become "", so readers never get null for these keys. commit() writes before
        // returning, so a read right after sees the new values.
        preferences(context).edit()
                .putString(KEY_USER_ID, userId == null ? "" : userId)
                .putString(KEY_ACCESS_TOKEN, accessToken == null ? "" : accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken == null ? "" : refreshToken)
                .commit();
    }
}
