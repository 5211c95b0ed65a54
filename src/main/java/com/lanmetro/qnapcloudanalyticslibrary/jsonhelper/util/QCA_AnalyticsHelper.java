/*
 * Formats values for analytics records: UTC times, durations in seconds, and a hashed device id.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time and device-id formats of the analytics records (UTC times, seconds with milliseconds).
 */
public class QCA_AnalyticsHelper {

    /**
     * Uses Locale.US and UTC, so the text does not depend on the device; 0 gives "1970-01-01
     * 00:00:00".
     */
    public static String getDateTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    public static String getDateTimeNow() {
        return getDateTime(System.currentTimeMillis());
    }

    public static String getTotalTime(long startTime, long endTime) {
        // Gives seconds to three decimals with a '.' point, e.g. (1000, 2500) gives "1.500"; an
        // end before the start gives a negative value.
        return String.format(Locale.US, "%.3f", (endTime - startTime) / 1000.0);
    }

    /** The device's Android id, SHA-256 hashed so the id itself is never sent. */
    public static String getEncodeAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id is hashed as the empty string rather than failing.
        if (androidId == null) {
            androidId = "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // "%02x" writes each byte, negative ones included, as two lowercase hex digits, so
                // the result is 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // If SHA-256 is not available, the id comes back as "".
            return "";
        }
    }
}
