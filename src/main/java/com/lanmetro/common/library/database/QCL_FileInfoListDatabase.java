/*
 * Defines the fileinfolist table and carries its rows across a schema upgrade.
 * beforeUpgradeVersion copies every row except _id into the caller's list, newest time_used first,
 * as maps from column name to string, and drops the table only after that. afterUpgradeVersion
 * then inserts those maps back one by one. The two calls share only the list passed in. The table
 * must exist again before the second call, because it inserts into the table by name and does not
 * create it.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_FileInfoListDatabase implements QCL_IDatabaseInterface
{
	public static final String TABLENAME_FILEINFOTABLE = "fileinfolist";

	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_ID = "server_id";
	public static final String COLUMNNAME_FILE_NAME = "FileName";
	public static final String COLUMNNAME_FILE_TYPE = "FileType";
	public static final String COLUMNNAME_EXTENSION = "Extension";
	public static final String COLUMNNAME_LINK_ID = "LinkID";
	public static final String COLUMNNAME_SONG_ID = "SongID";
	public static final String COLUMNNAME_IMAGE_PATH = "ImagePath";
	public static final String COLUMNNAME_AUDIO_PLAYTIME = "audio_playtime";
	public static final String COLUMNNAME_TITLE = "Title";
	public static final String COLUMNNAME_ARTIST = "Artist";
	public static final String COLUMNNAME_ALBUM = "Album";
	public static final String COLUMNNAME_TRACK_NUMBER = "Tracknumber";
	public static final String COLUMNNAME_GENRE = "Genre";
	public static final String COLUMNNAME_YEAR = "Year";
	public static final String COLUMNNAME_FAVORITE = "favorite";
	/**
	 * Holds text that the manager writes as yyyy-MM-dd HH:mm:ss. Every field is zero-padded and
	 * ordered from year down to second, so sorting this text in descending order puts the most
	 * recently used rows first.
	 */
	public static final String COLUMNNAME_TIMEUSED = "time_used";

	/**
	 * "if not exists" lets this run on a database that already has the table. Inserts must supply
	 * server_id, FileName, FileType, Extension and time_used, which are not null; the other
	 * columns may be left out.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_FILEINFOTABLE + " (" //
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, " //
			+ COLUMNNAME_SERVER_ID + " text not null, " //
			+ COLUMNNAME_FILE_NAME + " text not null, " //
			+ COLUMNNAME_FILE_TYPE + " text not null, " //
			+ COLUMNNAME_EXTENSION + " text not null, " //
			+ COLUMNNAME_LINK_ID + " text, " //
			+ COLUMNNAME_SONG_ID + " text, " //
			+ COLUMNNAME_IMAGE_PATH + " text, " //
			+ COLUMNNAME_AUDIO_PLAYTIME + " text, " //
			+ COLUMNNAME_TITLE + " text, " //
			+ COLUMNNAME_ARTIST + " text, " //
			+ COLUMNNAME_ALBUM + " text, " //
			+ COLUMNNAME_TRACK_NUMBER + " text, " //
			+ COLUMNNAME_GENRE + " text," //
			+ COLUMNNAME_YEAR + " text," //
			+ COLUMNNAME_FAVORITE + " text," //
			+ COLUMNNAME_TIMEUSED + " DATETIME not null);";

	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context con, ArrayList<HashMap<String, Object>> rawCacheTable, int oldVersion, int newVersion)
	{
		// A null database or list returns false before anything is read or dropped.
		if (db == null || rawCacheTable == null)
		{
			return false;
		}
		// Declared outside the try so that the finally block can close it however the try exits.
		Cursor tempcursor = null;
		try
		{
			tempcursor = db.query(TABLENAME_FILEINFOTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
			// On an empty table moveToFirst is false, so the loop is skipped and the table is
			// still dropped, returning true with nothing cached.
			if (tempcursor != null && tempcursor.moveToFirst())
			{
				// The cursor is advanced at the end of each pass and then checked with
				// isAfterLast, so a table of 3 rows yields exactly 3 maps.
				do
				{
					HashMap<String, Object> instancetempdata = new HashMap<String, Object>();
					// _id is not copied, so the rows receive fresh ids when they are reinserted.
					instancetempdata.put(COLUMNNAME_SERVER_ID, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_SERVER_ID)));
					instancetempdata.put(COLUMNNAME_FILE_NAME, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_FILE_NAME)));
					instancetempdata.put(COLUMNNAME_FILE_TYPE, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_FILE_TYPE)));
					instancetempdata.put(COLUMNNAME_EXTENSION, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_EXTENSION)));
					instancetempdata.put(COLUMNNAME_LINK_ID, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_LINK_ID)));
					instancetempdata.put(COLUMNNAME_SONG_ID, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_SONG_ID)));
					instancetempdata.put(COLUMNNAME_IMAGE_PATH, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_IMAGE_PATH)));
					instancetempdata.put(COLUMNNAME_AUDIO_PLAYTIME, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_AUDIO_PLAYTIME)));
					instancetempdata.put(COLUMNNAME_TITLE, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_TITLE)));
					instancetempdata.put(COLUMNNAME_ARTIST, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_ARTIST)));
					instancetempdata.put(COLUMNNAME_ALBUM, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_ALBUM)));
					instancetempdata.put(COLUMNNAME_TRACK_NUMBER, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_TRACK_NUMBER)));
					instancetempdata.put(COLUMNNAME_GENRE, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_GENRE)));
					instancetempdata.put(COLUMNNAME_YEAR, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_YEAR)));
					instancetempdata.put(COLUMNNAME_FAVORITE, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_FAVORITE)));
					instancetempdata.put(COLUMNNAME_TIMEUSED, tempcursor.getString(tempcursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
					// Appends to the caller's list without clearing it, so any entries already
					// there are kept and are reinserted as well.
					rawCacheTable.add(instancetempdata);
					tempcursor.moveToNext();
				}
				while (!tempcursor.isAfterLast());
			}
			
			// Runs only after every row has been copied; an exception while reading skips this
			// line and leaves the table in place.
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_FILEINFOTABLE);
			return true;
		}
		catch(Exception ex)
		{
			// Maps added before the failure stay in rawCacheTable.
			DebugLog.log(ex);
			return false;
		}
		finally
		{
			if (tempcursor != null)
			{
				tempcursor.close();
			}
		}
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context con, ArrayList<HashMap<String, Object>> rawCacheTable, int oldVersion, int newVersion)
	{
		if (db == null || rawCacheTable == null)
		{
			return false;
		}
		
		try
		{
			// An empty list inserts nothing and still returns true.
			if (rawCacheTable != null && rawCacheTable.size() > 0)
			{
				int index = 0;
				// Walks the list in order, so rows go back newest first and autoincrement gives
				// the most recently used row the lowest new _id; for 3 entries, index runs 0, 1,
				// 2.
				do
				{
					HashMap<String, Object> instancetempdata = rawCacheTable.get(index);
					ContentValues tempvalues = new ContentValues();
					// Each value is cast to String, so the list may hold only strings or nulls
					// under these keys. Any other type throws ClassCastException, which the catch
					// turns into false after the earlier rows were already inserted.
					tempvalues.put(COLUMNNAME_SERVER_ID, (String) instancetempdata.get(COLUMNNAME_SERVER_ID));
					tempvalues.put(COLUMNNAME_FILE_NAME, (String) instancetempdata.get(COLUMNNAME_FILE_NAME));
					tempvalues.put(COLUMNNAME_FILE_TYPE, (String) instancetempdata.get(COLUMNNAME_FILE_TYPE));
					tempvalues.put(COLUMNNAME_EXTENSION, (String) instancetempdata.get(COLUMNNAME_EXTENSION));
					tempvalues.put(COLUMNNAME_LINK_ID, (String) instancetempdata.get(COLUMNNAME_LINK_ID));
					tempvalues.put(COLUMNNAME_SONG_ID, (String) instancetempdata.get(COLUMNNAME_SONG_ID));
					tempvalues.put(COLUMNNAME_IMAGE_PATH, (String) instancetempdata.get(COLUMNNAME_IMAGE_PATH));
					tempvalues.put(COLUMNNAME_AUDIO_PLAYTIME, (String) instancetempdata.get(COLUMNNAME_AUDIO_PLAYTIME));
					tempvalues.put(COLUMNNAME_TITLE, (String) instancetempdata.get(COLUMNNAME_TITLE));
					tempvalues.put(COLUMNNAME_ARTIST, (String) instancetempdata.get(COLUMNNAME_ARTIST));
					tempvalues.put(COLUMNNAME_ALBUM, (String) instancetempdata.get(COLUMNNAME_ALBUM));
					tempvalues.put(COLUMNNAME_TRACK_NUMBER, (String) instancetempdata.get(COLUMNNAME_TRACK_NUMBER));
					tempvalues.put(COLUMNNAME_GENRE, (String) instancetempdata.get(COLUMNNAME_GENRE));
					tempvalues.put(COLUMNNAME_YEAR, (String) instancetempdata.get(COLUMNNAME_YEAR));
					tempvalues.put(COLUMNNAME_FAVORITE, (String) instancetempdata.get(COLUMNNAME_FAVORITE));
					tempvalues.put(COLUMNNAME_TIMEUSED, (String) instancetempdata.get(COLUMNNAME_TIMEUSED));
					// SQLiteDatabase.insert reports a rejected row, such as one with a null
					// not-null column, by returning -1 rather than throwing. The result is
					// ignored, so the loop goes on to the next row.
					db.insert(TABLENAME_FILEINFOTABLE, null, tempvalues);
					index++;
				}
				while (index < rawCacheTable.size());
			}
			return true;
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
			return false;
		}
	}
}
