// Stand-in for NoHttp (not served by the registry): the app only initialises it.
package com.yolanda.nohttp;

import android.content.Context;

public class NoHttp {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
