/*
 * Static device checks, each taking an Activity or Context: whether a software navigation bar is
 * shown, whether the screen is tablet-sized, the Android ID, and whether Google Play services is
 * installed and enabled. The methods share no state and can be called in any order.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class QCL_AndroidDevice {

    /** True when the device shows a software navigation bar (no hardware back/menu keys). */
    public static boolean hasNavigationBar(Activity activity) {
        if (activity == null) return false;
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so the system's own
        // setting is used only when it exists.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) return res.getBoolean(id);
        // Fallback: if the device has neither a permanent menu key nor a back key, navigation must
        // be on screen.
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /** True on a tablet: a large or extra-large screen. */
    public static boolean isTable(Activity activity) {
        if (activity == null) return false;
        // The mask keeps only the size bits of screenLayout, so LARGE and XLARGE pass while SMALL
        // and NORMAL fail.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Unlike the other methods here, context must not be null.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get "" rather than null when the setting has no value.
        return id == null ? "" : id;
    }

    /** True when the Google Play services app is installed and enabled. */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (context == null) return false;
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
