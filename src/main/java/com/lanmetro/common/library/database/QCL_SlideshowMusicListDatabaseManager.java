/*
 * Wraps the bgmList table with four operations: delete all rows, insert one row, query all rows
 * and count them. The write methods open a writable database and close it after one statement,
 * with no try block, so exceptions reach the caller. query leaves the database open for the Cursor
 * it returns, and the caller must close that cursor.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QCL_SlideshowMusicListDatabaseManager extends QCL_SQLiteDatabaseManager {

    public QCL_SlideshowMusicListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QCL_SlideshowMusicListDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    /**
     * A null where clause deletes every row but keeps the table.
     */
    public void deleteAll(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(QCL_SlideshowMusicListDatabase.TABLENAME_MUSICTABLE, null, null);
        db.close();
    }

    public void insert(ContentValues values){
        SQLiteDatabase db = getWritableDatabase();
        db.insert(QCL_SlideshowMusicListDatabase.TABLENAME_MUSICTABLE, null, values);
        db.close();
    }

    /**
     * Gives the same result as query().
     */
    public Cursor queryAll(){
        return query();
    }

    /**
     * Has no ORDER BY, so rows come back in the order the table returns them. The database is not
     * closed here.
     */
    public Cursor query(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(QCL_SlideshowMusicListDatabase.TABLENAME_MUSICTABLE, null, null, null, null, null, null);
        return cursor;
    }
    
    /**
     * Closes its own cursor in finally. Returns 0 when the query fails or yields no cursor.
     */
    public int getAllMusicListDataCount() {
    	Cursor cursor = null;
    	try {
    		cursor = query();
    		if(cursor != null) {
    			int count = cursor.getCount();
    			return count;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
    	return 0;
    }
}
