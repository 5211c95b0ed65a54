/*
 * Keeps each list of strings as one preference value: putListString joins the items with SEPARATOR
 * and getListString splits the stored value back on it. Both use the preferences file the
 * constructor opens, named after the package plus "_preferences".
 */
package com.zendavel.mobile.qnotes3.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists of strings kept in the app's default preferences (one preference a list).
 */
public class TinyDB {
    private static final String SEPARATOR = "\u241F";
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getListString(String key) {
        String value = preferences.getString(key, "");
        // A missing key reads as "" and gives an empty list, so a saved list holding one empty
        // string also comes back empty.
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(TextUtils.split(value, SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> list) {
        // An item that itself contains SEPARATOR comes back as two items.
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, list)).apply();
    }
}
