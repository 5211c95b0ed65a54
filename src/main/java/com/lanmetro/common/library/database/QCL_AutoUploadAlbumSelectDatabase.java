/*
 * Carries auto-upload album rows through a schema upgrade. beforeUpgradeVersion reads each row,
 * newest time_used first, into the caller's list of maps, keeping only the columns the old table
 * actually has, and then drops the table. afterUpgradeVersion recreates the table with
 * CREATE_TABLE_SQL and reinserts each map. Old _id values are not kept, and columns added since
 * the old schema come back as empty strings.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_AutoUploadAlbumSelectDatabase implements QCL_IDatabaseInterface
{
	public static final String TABLENAME_AUTOUPLOAD_ALBUM = "autouploadalbumtable";
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_TIMEUSED = "time_used";
	public static final String COLUMNNAME_SERVER_DISPLAYNAME = "display_name";
	public static final String COLUMNNAME_SERVER_BUCKETID = "bucket_id";
	public static final String COLUMNNAME_SERVER_ALBUMID = "album_id";
	/**
	 * time_used and display_name are not null. afterUpgradeVersion meets this by writing an empty
	 * string for any value the old row lacked.
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_AUTOUPLOAD_ALBUM
	                                              + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, " 
	                                              + COLUMNNAME_TIMEUSED + " DATETIME not null, "
	                                              + COLUMNNAME_SERVER_DISPLAYNAME + " text not null, "
	                                              + COLUMNNAME_SERVER_BUCKETID + " text, "
	                                              + COLUMNNAME_SERVER_ALBUMID + " text);";
	                                              
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion)
	{
		if (db == null)
		{
			return false;
		}
		if (data == null)
		{
			return false;
		}
		
		Cursor cursor = null;
		try
		{
			// Ordering by time_used needs that column in the old table. If it is missing, the
			// query throws, the method returns false and the table is not dropped.
			cursor = db.query(TABLENAME_AUTOUPLOAD_ALBUM, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						// getColumnIndex returns -1 for a column the old schema lacks, so that key
						// is left out of the map instead of throwing. For example, a table with
						// only time_used and display_name yields maps with just those two keys.
						if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED) != -1)
							map.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));

						if (cursor.getColumnIndex(COLUMNNAME_SERVER_DISPLAYNAME) != -1)
							map.put(COLUMNNAME_SERVER_DISPLAYNAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DISPLAYNAME)));

						if (cursor.getColumnIndex(COLUMNNAME_SERVER_BUCKETID) != -1)
							map.put(COLUMNNAME_SERVER_BUCKETID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_BUCKETID)));

						if (cursor.getColumnIndex(COLUMNNAME_SERVER_ALBUMID) != -1)
							map.put(COLUMNNAME_SERVER_ALBUMID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ALBUMID)));

						data.add(map);
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
			}
			
			db.execSQL("DROP " + "TABLE IF EXISTS " + TABLENAME_AUTOUPLOAD_ALBUM);
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			return false;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return true;
	}
	
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> data, int oldVersion, int newVersion)
	{
		if (db == null)
		{
			return false;
		}
		if (data == null)
		{
			return false;
		}		
		
		// The table is created before inserting because beforeUpgradeVersion dropped it. IF NOT
		// EXISTS makes this harmless when the table is still present.
		db.execSQL(QCL_AutoUploadAlbumSelectDatabase.CREATE_TABLE_SQL);
		
		if(data != null)
		{
			// Unlike the auto-login version, an empty list still returns true and leaves an empty,
			// freshly created table.
			if (data.size() > 0)
			{
				try
				{
					int index = 0;
					do
					{
						HashMap<String, Object> map = data.get(index);
	
						ContentValues values = new ContentValues();
						// A missing value becomes an empty string. For example, a map without
						// bucket_id stores "" rather than SQL NULL.
						values.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED, map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED) != null ? (String) map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED) : "");
						values.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_DISPLAYNAME, map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_DISPLAYNAME) != null ? (String) map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_DISPLAYNAME) : "");
						values.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID, map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID) != null ? (String) map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID) : "");
						values.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_ALBUMID, map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_ALBUMID) != null ? (String) map.get(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_ALBUMID) : "");
	
						db.insert(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, null, values);
						index++;
					} while (index < data.size());
				}
				catch (Exception ex)
				{
					// Rows inserted before the failing one stay in the table, and the method
					// reports false.
					DebugLog.log(ex);
					return false;
				}
			}
		}		
		return true;
	}
	
}
