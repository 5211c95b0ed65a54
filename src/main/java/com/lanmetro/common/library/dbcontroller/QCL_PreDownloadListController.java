/*
 * Stores one database row per pair of server unique ID and file name, holding a NAS file time and
 * a cache file time. A process-wide singleton always uses the fixed cachefile_db name and version
 * 1, and every operation opens a new manager, runs one call and closes it. Write and delete
 * methods return false for null or empty input or when any exception is thrown, which is logged,
 * and true otherwise. query returns null only for missing arguments; otherwise it returns an
 * object that stays blank when no row matches.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_PreDownloadListDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.debugtools.DebugLog;

public class QCL_PreDownloadListController {
	private static final String TAG = "[QCL_PreDownloadListController]---";
	private static QCL_PreDownloadListController sInstance;
	private Context context;

    /**
     * Version number handed to every manager this controller opens.
     */
    public static final int DATABASEVERSION_CACHEFILE = 1;

    public static final String DATABASENAME_CACHEFILE = "cachefile_db";


	// Database related settings...
	private String databaseName;
	private int    databaseVersion;

	/**
	 * Synchronized so concurrent first calls create only one instance; the Context from the first
	 * call is kept.
	 */
	public static synchronized QCL_PreDownloadListController getInstance(Context context)
	{
		if (sInstance == null) {
			DebugLog.log(TAG + "New instance of QCL_PreDownloadListController is created");
			sInstance = new QCL_PreDownloadListController(context);
		}

		return sInstance;
	}

	private QCL_PreDownloadListController(Context context){
		this.context = context;
        this.databaseName = DATABASENAME_CACHEFILE;
        this.databaseVersion = DATABASEVERSION_CACHEFILE;
	}

	/**
	 * insert the PreDownloadInfo into db.
	 * @param preDownloadInfo
	 * @return true on success
	 */
	public boolean insert(QCL_PreDownloadInfo preDownloadInfo){
		// A null object is rejected before any database work, so false here also means nothing was
		// written.
		if (preDownloadInfo == null)
		{
			return false;
		}

		try
		{
			ContentValues initialValues = new ContentValues();

			// Column names written here must match those read back in query.
			initialValues.put("server_uniqueid", preDownloadInfo.getmServeruniqueId());
			initialValues.put("file_name", preDownloadInfo.getFileName());
			initialValues.put("nas_file_time", preDownloadInfo.getmLastNASFileTime());
            initialValues.put("cache_file_time", preDownloadInfo.getmLastCacheFileTime());

			QCL_PreDownloadListDatabaseManager manager = new QCL_PreDownloadListDatabaseManager(context, databaseName, null, databaseVersion);
			// The server ID and file name are passed again beside the values, so the manager can
			// address the row by that pair.
			manager.insert(initialValues, preDownloadInfo.getmServeruniqueId(), preDownloadInfo.getFileName());
			manager.close();

			return true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}

	/**
	 * update the PreDownloadInfo in db.
	 * @param preDownloadInfo
	 * @return true on success
	 */
	public boolean update(QCL_PreDownloadInfo preDownloadInfo){
		if (preDownloadInfo == null)
		{
			return false;
		}

		try
		{
			ContentValues initialValues = new ContentValues();

			initialValues.put("server_uniqueid", preDownloadInfo.getmServeruniqueId());
			initialValues.put("file_name", preDownloadInfo.getFileName());
			initialValues.put("nas_file_time", preDownloadInfo.getmLastNASFileTime());
			initialValues.put("cache_file_time", preDownloadInfo.getmLastCacheFileTime());

			QCL_PreDownloadListDatabaseManager manager = new QCL_PreDownloadListDatabaseManager(context, databaseName, null, databaseVersion);
			// The row is located by the server ID and file name of the same object, so this can
			// change the times but cannot move a row to a new key.
			manager.update(initialValues, preDownloadInfo.getmServeruniqueId(), preDownloadInfo.getFileName());
			manager.close();

			return true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}

	/**
	 * delete the PreDownloadInfo in db
	 * @param nasId
	 * @param cacheFilePath
	 * @return true on success
	 */
	public boolean deleteByFile(String nasId,String cacheFilePath)
	{
		// Only the two key fields are set, since delete reads nothing else from the object.
		QCL_PreDownloadInfo preDownloadInfo = new QCL_PreDownloadInfo();

		preDownloadInfo.setFileName(cacheFilePath);
		preDownloadInfo.setmServeruniqueId(nasId);

		return delete(preDownloadInfo);
	}

	/**
	 * delete the PreDownloadInfo in db
	 * @param preDownloadInfo
	 * @return true on success
	 */
	public boolean delete(QCL_PreDownloadInfo preDownloadInfo)
	{
		if (preDownloadInfo == null)
		{
			return false;
		}

		try
		{
			QCL_PreDownloadListDatabaseManager manager = new QCL_PreDownloadListDatabaseManager(context, databaseName, null, databaseVersion);
			manager.delete(preDownloadInfo.getmServeruniqueId(), preDownloadInfo.getFileName());
			manager.close();

			return true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}

	public boolean deleteByServer(String nasID){

		// An empty or null server ID is rejected so this cannot reach the manager with no server.
		if (nasID == null || nasID.isEmpty())
		{
			return false;
		}

		try
		{
			QCL_PreDownloadListDatabaseManager manager = new QCL_PreDownloadListDatabaseManager(context, databaseName, null, databaseVersion);
			manager.deleteByServer(nasID);
			manager.close();
			return true;
		} catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}

	/**
	 * Clears every row regardless of server; there is no argument check.
	 */
	public boolean deleteAll(){

		try
		{
			QCL_PreDownloadListDatabaseManager manager = new QCL_PreDownloadListDatabaseManager(context, databaseName, null, databaseVersion);
			manager.deleteAll();
			manager.close();
			return true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}

	/**
	 * query the PreDownloadInfo in db.
	 * @param nasID
	 * @param fileName
	 * @return PreDownloadInfo
	 */
	public QCL_PreDownloadInfo query(String nasID, String fileName){

		// Both keys must be present; this is the only path that returns null.
		if (nasID == null || nasID.isEmpty()||fileName == null || fileName.isEmpty())
			return null;

		Cursor cursor = null;
		QCL_PreDownloadListDatabaseManager manager = null;

		// Created before the query, so a missing row or a thrown exception returns this blank
		// object instead of null, and callers must check its fields to tell a match.
		QCL_PreDownloadInfo preDownloadInfo = new QCL_PreDownloadInfo();

		try
		{
			manager = new QCL_PreDownloadListDatabaseManager(context, databaseName, null, databaseVersion);

			cursor = manager.query(nasID, fileName);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					// Each field falls back to an empty string when its column is absent from the
					// cursor; only the first matching row is read.
					preDownloadInfo.setmServeruniqueId(
											cursor.getColumnIndex("server_uniqueid") != -1 ?
													cursor.getString(cursor.getColumnIndex("server_uniqueid")) : "");
					preDownloadInfo.setFileName(
											cursor.getColumnIndex("file_name") != -1 ?
													cursor.getString(cursor.getColumnIndex("file_name")) : "");
					preDownloadInfo.setmLastNASFileTime(
											cursor.getColumnIndex("nas_file_time") != -1 ?
													cursor.getString(cursor.getColumnIndex("nas_file_time")) : "");
					preDownloadInfo.setmLastCacheFileTime(
											cursor.getColumnIndex("cache_file_time") != -1 ?
													cursor.getString(cursor.getColumnIndex("cache_file_time")) : "");
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		finally
		{
			// Both objects may still be null if the manager constructor or query threw, hence the
			// separate checks.
			if (cursor != null)
			{
				cursor.close();
			}
			if (manager != null)
			{
				manager.close();
			}
		}
		return preDownloadInfo;
	}
}
