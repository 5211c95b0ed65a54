package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table that survives a database version change: beforeUpgradeVersion saves its rows into the
 * list (and drops the table), afterUpgradeVersion recreates the table and puts the rows back.
 */
public interface QCL_IDatabaseInterface {
    /**
     * Called before the schema changes; the same list is later handed to afterUpgradeVersion, so
     * it must carry the rows across.
     */
    boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> result, int oldVersion, int newVersion);

    boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> result, int oldVersion, int newVersion);
}
