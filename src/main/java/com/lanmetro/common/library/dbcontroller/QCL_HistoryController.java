/*
 * Keeps a per-server list of history entries in an in-memory cache and stores that whole list as
 * one Gson JSON string in a database row keyed by the server's unique ID. initialize reads the
 * stored row through getHistoryList, decodes it and fills a fresh cache. addHistoryItem puts an
 * entry into the cache, then writes the cache's full list back, inserting a row when the server
 * has none and updating it otherwise. initialize must run before addHistoryItem or clearCache,
 * because the cache is created only there, and each database call opens and closes its own manager
 * with the shared name and version.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmetro.common.library.database.QCL_HistoryListDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_HistoryCache;
import com.lanmetro.common.library.database.data.QCL_HistoryEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class aim to used to store the history to local side
 *
 */
public class QCL_HistoryController
{

	private static  final String TAG = "[QCL_HistoryController]---";
	/**
	 * Process-wide instance; the Context given on the first getInstance call is the one kept, and
	 * later callers' contexts are ignored until clearCache resets this.
	 */
	private static QCL_HistoryController sInstance;
	private Context context;

	// Database related settings...
	private String databaseName = "";
	/**
	 * Overwritten to 5 by the constructor, so this default is never passed to a manager.
	 */
	private int    databaseVersion = 1;

	/**
	 * Null until initialize runs; entries are keyed by file ID.
	 */
	private QCL_HistoryCache<String, QCL_HistoryEntry> historyCache;
	/**
	 * Replaced by the value given to initialize before the cache is built.
	 */
	private int cacheSize = 3;

	public static synchronized QCL_HistoryController getInstance(Context context)
	{
		if (sInstance == null)
		{
			DebugLog.log(  TAG + "New instance of QCL_HistoryController is created");
			sInstance = new QCL_HistoryController(context);
		}

		return sInstance;
	}

	private QCL_HistoryController(Context context)
	{
		this.context = context;

		// The database name depends on the running app's package; for any other package the name
		// keeps its initial value.
		if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo"))
		{
			databaseName = "qvideo_db";
		}

		databaseVersion = 5;
	}

	public void initialize(QCL_Server server, int cacheSize)
	{
		if (server == null)
		{
			DebugLog.logE("Server can't be null");
			return;
		}

		this.cacheSize = cacheSize;
		String serverUniqueID = server.getUniqueID();

		// A new cache is built on every call, so earlier in-memory entries are dropped and only
		// what the database holds for this server is reloaded.
		historyCache = new QCL_HistoryCache<String, QCL_HistoryEntry>(this.cacheSize);

		ArrayList<QCL_HistoryEntry> historyEntryList = getHistoryList(serverUniqueID);

		for (QCL_HistoryEntry entry : historyEntryList)
		{
			DebugLog.log(  TAG + "entry name:"+ entry.getFileName());
			DebugLog.log(  TAG + "entry id:"+ entry.getFileId());

			historyCache.put(entry.getFileId(), entry);
		}
	}

	/**
	 * Requires initialize to have run, since historyCache is used without a null check.
	 */
	public void addHistoryItem(QCL_Server server, QCL_HistoryEntry media)
	{
		historyCache.put(media.getFileId(), media);

		// Choosing insert or update by whether a row exists keeps one row per server; both write
		// the complete cached list, not just the new item. Their boolean results are ignored here.
		boolean hasData = checkIsDataAlreadyInDBorNot(server.getUniqueID());

		if (!hasData)
		{
			insert(server);
		}
		else
		{
			update(server);
		}
	}

	/**
	 * After this, getInstance builds a new controller, and initialize must be called again before
	 * adding items.
	 */
	public void clearCache()
	{
		historyCache.clear();
		historyCache = null;
		sInstance = null;
	}

	private boolean insert(QCL_Server server)
	{
		DebugLog.log(  TAG + "insert()");

		try
		{
			ContentValues initialValues = new ContentValues();

			initialValues.put("time_used", getDateTimeNow());

			String serverIdValue = server.getUniqueID();
			initialValues.put("server_id", serverIdValue);

			ArrayList<QCL_HistoryEntry> historyList = historyCache.getHistoryList();

			Gson gson = new Gson();
			// The full cache contents are serialized, so the stored row always mirrors the cache
			// as a whole.
			String result = gson.toJson(historyList);

			initialValues.put("historyItem", result);

			QCL_HistoryListDatabaseManager manager = new QCL_HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
			manager.insert(initialValues);
			manager.close();

			return true;
		} catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}


	private boolean update(QCL_Server server)
	{
		DebugLog.log(  TAG + "update()");

		try
		{
			ContentValues values = new ContentValues();

			values.put("time_used", getDateTimeNow());

			// The server ID is both written as a column value and used as the row selector for the
			// update.
			String whereUniqueId = server.getUniqueID();
			values.put("server_id", whereUniqueId);

			ArrayList<QCL_HistoryEntry> historyList = historyCache.getHistoryList();

			Gson gson = new Gson();
			String result = gson.toJson(historyList);

			values.put("historyItem", result);

			QCL_HistoryListDatabaseManager manager = new QCL_HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
			manager.update(values, whereUniqueId);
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
	 * Returns an empty list for a null or empty ID, when no row exists, or when reading or
	 * decoding throws, because the list is created before the query and only replaced on a
	 * successful decode.
	 */
	public ArrayList<QCL_HistoryEntry> getHistoryList(String serverUniqueID)
	{
		String historyList = "";

		ArrayList<QCL_HistoryEntry> historyEntryList = new ArrayList<QCL_HistoryEntry>();

		if (serverUniqueID == null || serverUniqueID.equals(""))
		{
			return historyEntryList;
		}

		QCL_HistoryListDatabaseManager manager = new QCL_HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = manager.query(serverUniqueID);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					historyList =
							cursor.getColumnIndex("historyItem") != -1 ?
							cursor.getString(cursor.getColumnIndex("historyItem")) : "";

					Type listType = new TypeToken<ArrayList<QCL_HistoryEntry>>(){}.getType();


					Gson gson = new Gson();

					historyEntryList = gson.fromJson(historyList, listType);
				}
			}
			catch (Exception e)
			{
				DebugLog.log(e);
			}
			finally
			{
				// Closing the cursor in finally releases it even when decoding fails; the manager
				// is closed after.
				cursor.close();
			}
		}
		manager.close();

		return historyEntryList;
	}


	/**
	 * Returns true only when the query yields at least one row; a thrown exception leaves false,
	 * which makes addHistoryItem insert.
	 */
	private boolean checkIsDataAlreadyInDBorNot(String fieldId)
	{
		boolean hasData = false;
		QCL_HistoryListDatabaseManager manager = new QCL_HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = null;
		try
		{
			cursor = manager.query(fieldId);

			if (cursor != null && cursor.getCount() > 0)
			{
				hasData = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			manager.close();
		}

		return hasData;
	}

	/**
	 * Removes the stored row only; the in-memory cache keeps its entries.
	 */
	public boolean delete(String whereUniqueId)
	{
		try
		{
			QCL_HistoryListDatabaseManager manager = new QCL_HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
			manager.delete(whereUniqueId);
			manager.close();
			return true;
		}
		catch (Exception e)
		{
			DebugLog.log(e);
			return false;
		}
	}

	private String getDateTimeNow()
	{
		// A new formatter per call gives the device's local time as year-month-day and 24-hour
		// hours:minutes:seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
