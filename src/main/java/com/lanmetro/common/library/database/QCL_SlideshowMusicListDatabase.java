/*
 * Defines the bgmList table, which holds an autoincrement _id and required Name and Path text, and
 * implements the two upgrade hooks. beforeUpgradeVersion copies each row's Name and Path into the
 * caller's list and then drops the table. afterUpgradeVersion inserts each entry of that list
 * back. It runs no CREATE statement itself, so the table must exist again before it is called.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_SlideshowMusicListDatabase implements QCL_IDatabaseInterface{
	public static final String TABLENAME_MUSICTABLE 			= "bgmList";
	public static final String COLUMNNAME_ID 					= "_id";
	public static final String COLUMNNAME_NAME 					= "Name";
	public static final String COLUMNNAME_PATH 					= "Path";

	/**
	 * Because of "if not exists", running this against a table that already exists changes
	 * nothing.
	 */
	public static final String CREATE_TABLE_SQL
			= "CREATE TABLE if not exists "	+ TABLENAME_MUSICTABLE + " ("
			+ COLUMNNAME_ID 				+ " INTEGER primary key autoincrement, "
			+ COLUMNNAME_NAME 				+ " text not null, "
			+ COLUMNNAME_PATH 				+ " text not null );";

	/**
	 * Reads rows with no ORDER BY, so they come back in the order the table returns them. The drop
	 * happens only after every row is in the list. If the query or a read throws, the method
	 * returns false and the table is not dropped.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context,ArrayList<HashMap<String, Object>> arrayListDBOutput, int oldVersion, int newVersion) {
		if(null==db || null==arrayListDBOutput)
			return false;

		Cursor cursor = null;
		try{
			cursor = db.query(TABLENAME_MUSICTABLE, null, null, null, null, null, null);

			if(null!=cursor && cursor.moveToFirst()){
				do{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(COLUMNNAME_NAME, 	cursor.getString(cursor.getColumnIndex(COLUMNNAME_NAME)));
					map.put(COLUMNNAME_PATH, 	cursor.getString(cursor.getColumnIndex(COLUMNNAME_PATH)));

					arrayListDBOutput.add(map);
					cursor.moveToNext();
				}while(!cursor.isAfterLast());
			}

			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_MUSICTABLE);
			return true;
		}catch(Exception e){
			DebugLog.log(e);
		}finally{
			if(null!=cursor) cursor.close();
		}
		return false;
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context,ArrayList<HashMap<String, Object>> arrayListDBOutput, int oldVersion, int newVersion) {
		if(null==db || null==arrayListDBOutput)
			return false;

		try{
			if(arrayListDBOutput!= null && arrayListDBOutput.size()>0){
				for (int i = 0; i < arrayListDBOutput.size(); i++) {
					HashMap<String, Object> map = arrayListDBOutput.get(i);
					ContentValues values = new ContentValues();
					values.put(COLUMNNAME_NAME, (String) map.get(COLUMNNAME_NAME));
					values.put(COLUMNNAME_PATH, (String) map.get(COLUMNNAME_PATH));
					
					// insert returns -1 instead of throwing, so a row that is rejected is skipped
					// and the method still returns true.
					db.insert(TABLENAME_MUSICTABLE, null, values);
				}
			}
			return true;
		}catch(Exception e){
			DebugLog.log(e);
		}
		return false;
	}
}
