package com.zendavel.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_SQLiteOpenHelperManager;

/** The common library's locked SQLite helper, under the name this package's databases use. */
public class SQLiteOpenHelperManager extends QCL_SQLiteOpenHelperManager {
    /**
     * Passes every argument straight to the base class and adds no behaviour of its own.
     */
    public SQLiteOpenHelperManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
