package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_AutoUploadAlbumSelectDatabaseManager extends QCL_SQLiteDatabaseManager
{
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The create statement is idempotent, and it runs again on every open so that the table
		// exists even in a database first created by another manager.
		synchronized (mDatabaseLock)
		{
			db.execSQL(QCL_AutoUploadAlbumSelectDatabase.CREATE_TABLE_SQL);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		synchronized (mDatabaseLock)
		{
			db.execSQL(QCL_AutoUploadAlbumSelectDatabase.CREATE_TABLE_SQL);
		}
	}
	public QCL_AutoUploadAlbumSelectDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public QCL_AutoUploadAlbumSelectDatabaseManager(Context context)
	{
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager
				.getDefaultDatabaseVersion(context));
	}

	/**
	 * clean all data of database.
	 */
	public void deleteAll()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, null, null);
		db.close();
	}
	
	/**
	 * insert new auto upload album.
	 * 
	 * @param contentValues
	 */
	public void insert(ContentValues contentValues)
	{
		try
		{
			// The caller's ContentValues is changed, with time_used set to now.
			contentValues.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, null, contentValues);
			db.close();
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			// This closes the shared helper after a failure, so the next call opens a new
			// connection.
			super.close();
		}
	}
	
	/**
	 * update data by bucket id.
	 * 
	 * @param contentValues
	 * @param bucketID
	 */
	public void update(ContentValues contentValues, final String bucketID)
	{
		try
		{
			contentValues.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase db = this.getWritableDatabase();
			// Every row with this bucket_id is updated; a null bucketID makes the bind fail and
			// the error is only logged.
			db.update(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, contentValues, QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID + "=?", new String[] {
				bucketID
				});
			db.close();
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			super.close();
		}
	}
	
	/**
	 * @param bucketID
	 *            - can't be null.
	 * @param updatetime
	 *            - if updatetime is true then will update the time field to
	 *            current time.
	 */
	public void update(ContentValues contentValues, final String bucketID, boolean updatetime)
	{
		try
		{
			if (updatetime)
			{
				contentValues.put(QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			}
			SQLiteDatabase db = this.getWritableDatabase();
			db.update(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, contentValues, QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID + "=?", new String[] {
				bucketID
				});
			db.close();
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			super.close();
		}
	}
	
	/**
	 * delete data by bucketID.
	 * 
	 * @param bucketID
	 */
	public void delete(final String bucketID)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// With no match nothing is deleted and no error is reported.
			db.delete(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID + "=?", new String[] { bucketID });
			db.close();
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			super.close();
		}
	}
	
	/**
	 * Query all data from database.
	 * 
	 * @return cursor - the object of the query. Please close it after used.
	 */
	public Cursor queryAll()
	{
		return this.query();
	}
	
	/**
	 * Query all data from database, unsorted.
	 * 
	 * @return cursor - the object of the query. Please close it after used.
	 */
	public Cursor query()
	{
		return this.query(null);
	}
	
	/**
	 * query data by bucketID.
	 * 
	 * @param bucketID
	 * @return cursor - the object of the query, or null on failure.
	 */
	public Cursor query(String bucketID)
	{
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			if (bucketID == null)
				return db.query(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, null, null, null, null, null, null);
			else
				return db.query(QCL_AutoUploadAlbumSelectDatabase.TABLENAME_AUTOUPLOAD_ALBUM, null, QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_SERVER_BUCKETID + "=?", new String[] { bucketID }, null, null, QCL_AutoUploadAlbumSelectDatabase.COLUMNNAME_TIMEUSED + " DESC");
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
			super.close();
			// Callers must check for null before using the cursor.
			return null;
		}
	}	
	
	/**
	 * Get date time now.
	 * 
	 * @return date in string.
	 */
	private String getDateTimeNow()
	{
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return timeFormat.format(date);
	}
}
