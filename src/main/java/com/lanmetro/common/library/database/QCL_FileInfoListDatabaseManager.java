/*
 * Reads and writes rows of the fileinfolist table laid out by QCL_FileInfoListDatabase, using
 * database handles from its base manager. Each delete, insert and update opens a writable
 * database, runs one statement and closes it. Insert and the update overloads first stamp
 * time_used with the current local time, unless the flag passed says not to. All queries go
 * through query(serverID, filename), where a null argument drops that filter, and return the
 * cursor with the newest time_used first; the caller must close it. The two count methods run the
 * same queries and close the cursor themselves.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_FileInfoListDatabaseManager extends QCL_SQLiteDatabaseManager
{

	public QCL_FileInfoListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Takes the database name and version from the base class's static defaults for this context,
	 * with no cursor factory.
	 */
	public QCL_FileInfoListDatabaseManager(Context context)
	{
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
	}

	/**
	 * Delete data matched criteria inside fileInfolist table.
	 * 
	 * @param filename
	 */
	public void deleteByFileName(String filename)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Matches on file name alone, so rows with that name are removed under every server.
		db.delete(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { filename });
		db.close();
	}

	/**
	 * Delete data matched criteria inside fileInfolist table.
	 * 
	 * @param serverID
	 */
	public void deleteByServerID(String serverID)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, QCL_FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { serverID });
		db.close();
	}

	public void deleteAll()
	{
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, null);
		db.close();
	}

	/**
	 * Delete data matched criteria inside fileinfolist table.
	 * 
	 * @param serverID
	 * @param filename
	 */
	public void delete(String serverID, String filename)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Both values must match; the order of whereArgs follows the two placeholders.
		db.delete(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, QCL_FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
				new String[] { serverID, filename });
		db.close();
	}

	/**
	 * Insert data into fileInfolist table.
	 * 
	 * @param values
	 */
	public void insert(ContentValues values)
	{
		// Overwrites any time_used the caller set and changes the caller's ContentValues object.
		// Because time_used is not null, this stamp lets an insert succeed without the caller
		// supplying it.
		values.put(QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		// The returned row id is discarded, so a rejected row, for instance one missing FileName,
		// goes unnoticed here.
		db.insert(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, values);
		db.close();
	}

	/**
	 * Update data matched criteria inside fileInfolist table.
	 * 
	 * @param values
	 * @param filename
	 */
	public void update(ContentValues values, String filename)
	{
		values.put(QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		// Updates every row with this file name, whichever server it belongs to.
		db.update(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, values, QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { filename });
		db.close();
	}

	/**
	 * Update data matched criteria inside fileInfolist table.
	 * 
	 * @param values
	 * @param serverID
	 * @param filename
	 */
	public void update(ContentValues values, String serverID, String filename)
	{
		values.put(QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.update(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, values, QCL_FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
				new String[] { serverID, filename });
		db.close();
	}

	/**
	 * Update data matched criteria inside fileInfolist table.
	 * 
	 * @param values
	 * @param filename
	 * @param needupdateLastTimeItemsBeenUsed
	 */
	public void update(ContentValues values, String filename, boolean needupdateLastTimeItemsBeenUsed)
	{
		// With false, time_used changes only if the caller put it in values; otherwise the row
		// keeps its old place in the query order.
		if (needupdateLastTimeItemsBeenUsed == true)
		{
			values.put(QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		}
		SQLiteDatabase db = getWritableDatabase();
		db.update(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, values, QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { filename });
		db.close();
	}

	/**
	 * Update data matched criteria inside fileInfolist table.
	 * 
	 * @param values
	 * @param serverID
	 * @param filename
	 * @param needupdateLastTimeItemsBeenUsed
	 */
	public void update(ContentValues values, String serverID, String filename, boolean needupdateLastTimeItemsBeenUsed)
	{
		if (needupdateLastTimeItemsBeenUsed == true)
		{
			values.put(QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
		}
		SQLiteDatabase db = getWritableDatabase();
		db.update(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, values, QCL_FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
				new String[] { serverID, filename });
		db.close();
	}

	/**
	 * Query all data from fileInfolist table.
	 * 
	 * @return
	 */
	public Cursor queryAll()
	{
		return query(null, null);
	}

	/**
	 * Query data matched criteria from fileInfolist table.
	 * 
	 * @param serverID
	 * @return
	 */
	public Cursor query(String serverID)
	{
		return query(serverID, null);
	}

	/**
	 * Query data matched criteria from fileInfolist table.
	 * 
	 * @param filename
	 * @return
	 */
	public Cursor queryByFileName(String filename)
	{
		return query(null, filename);
	}

	/**
	 * Query data matched criteria from fileInfolist table.
	 * 
	 * @param serverID
	 * @param filename
	 * @return
	 */
	public Cursor query(String serverID, String filename)
	{
		// Not closed here, unlike in the write methods, because the returned cursor still reads
		// through it.
		SQLiteDatabase db = getReadableDatabase();
		Cursor rtn = null;

		// Null means no filter, not a match on null: query(null, "a.mp3") returns that file from
		// all servers. An empty string is a real filter and matches only empty values.
		if (serverID == null && filename == null)
		{
			rtn = db.query(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, null, null, null, null, QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
		}
		else if (serverID != null && filename == null)
		{
			rtn = db.query(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, QCL_FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { serverID }, null, null,
					QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
		}
		else if (serverID == null && filename != null)
		{
			rtn = db.query(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?", new String[] { filename }, null, null,
					QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
		}
		else
		{
			rtn = db.query(QCL_FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, QCL_FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and " + QCL_FileInfoListDatabase.COLUMNNAME_FILE_NAME
					+ "=?", new String[] { serverID, filename }, null, null, QCL_FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
		}
		return rtn;
	}

	/**
	 * Counts by fetching every row and reading getCount; any exception is printed and 0 is
	 * returned.
	 */
	public int getAllFileInfoListDataCount()
	{
		Cursor tempCur = null;
		int rtn = 0;

		try
		{
			tempCur = query(null, null);

			if (tempCur != null)
			{
				rtn = tempCur.getCount();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (tempCur != null)
			{
				tempCur.close();
				tempCur = null;
			}
		}
		return rtn;
	}


	/**
	 * A null serverID gives the same result as getAllFileInfoListDataCount, since query treats
	 * null as no filter.
	 */
	public int getFileInfoListDataCountByServerID(String serverID)
	{
		Cursor tempCur = null;
		int rtn = 0;

		try
		{
			tempCur = query(serverID, null);

			if (tempCur != null)
			{
				rtn = tempCur.getCount();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (tempCur != null)
			{
				tempCur.close();
				tempCur = null;
			}
		}
		return rtn;
	}

	/**
	 * Formats in the device's default time zone and builds a new formatter on each call, so no
	 * formatter state is shared between callers.
	 */
	private String getDateTimeNow()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
