// Stand-in for NoHttp's Logger: error lines go to the Android log.
package com.yolanda.nohttp;

public class Logger {
    public static void e(String message) {
        android.util.Log.e("NoHttp", String.valueOf(message));
    }
}
