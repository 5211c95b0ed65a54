/*
 * Defines the SQLite table of offline file records, two views over it (team-folder roots and path
 * prefixes), and the steps that bring an older table up to the current schema.
 * beforeUpgradeVersion drives the upgrade: it enters at the old version and falls through each
 * later step, running each one in its own transaction. Tables at version 3 or below are rebuilt
 * through the caller's list: beforeUpgradeVersionPrev copies every row into it and drops the
 * table, then afterUpgradeVersionPrev recreates the table and the team-folder view and reinserts
 * the rows. Later steps either rebuild the table through a renamed temporary copy to add a column,
 * or create a view.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the table and view definitions as static constants and implements the upgrade hooks; it
 * keeps no instance state, so each method works only on the SQLiteDatabase and list passed to it.
 */
public class QCL_OfflineFileInfoDatabase extends QCL_QsyncBaseDatabase.QCL_QsyncBaseDatabaseColumn implements
		QCL_IDatabaseInterface {

	public static final String TABLENAME_OFFLINE_FILE_INFO_TABLE = "OfflineFileInfoTable";
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_UNIQUEID = "server_unique_id";
	public static final String COLUMNNAME_SERVER_NAME = "server_name";
	public static final String COLUMNNAME_FILE_NAME = "file_name";
	public static final String COLUMNNAME_EXTENSION = "extension";
	public static final String COLUMNNAME_LINK_ID = "link_id";
	public static final String COLUMNNAME_DURATION = "duration";
	public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
	public static final String COLUMNNAME_FROM_PATH = "from_path";
	public static final String COLUMNNAME_TO_PATH = "to_path";
	public static final String COLUMNNAME_DISPLAY_PATH = "display_path";
	public static final String COLUMNNAME_PARENT_DIR = "parent_dir";
	public static final String COLUMNNAME_OLD_PATH = "old_path";
	public static final String COLUMNNAME_TASK_STATUS = "task_status";
	public static final String COLUMNNAME_TASK_ACTION = "task_action";
	public static final String COLUMNNAME_TASK_TODO = "task_todo";
	public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
	public static final String COLUMNNAME_INSERT_TIME = "insert_time";
	public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
	public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
	public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
	public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
	public static final String COLUMNNAME_CONFLICT_POLICY = "conflict_policy";
	public static final String COLUMNNAME_IMAGE_URL = "image_url";
	public static final String COLUMNNAME_FILE_ID = "file_id";
	public static final String COLUMNNAME_TYPE = "type";
	public static final String COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME = "local_file_last_modify_time";
	public static final String COLUMNNAME_NASUID = "nas_uid";
	public static final String COLUMNNAME_NAS_USER_ID = "NasUserUid";
	public static final String COLUMNNAME_DEVICE_WIPED = "device_wiped";
	public static final String COLUMNNAME_TIMEUSED = "time_used";
	public static final String COLUMNNAME_MARK_DELETED = "mark_deleted";
	public static final String COLUMNNAME_FOLDER_SYNC = "folder_sync_type";
	public static final String COLUMNNAME_SET_OFFLINE = "setOffline"; //added in version 7.

	/**
	 * Output column of the team-folder view; it holds the matched from_path or parent_dir value.
	 */
	public static final String COLUMNNAME_VIEW_TEAMFOLDER = "teamFolder";
	public static final String VIEW_OFFLINEFILEINFOTABLE_TEAMFOLDER = "view_offlineFileInfoTableTeamFolder";
	public static final String CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL = String.format("CREATE VIEW if not exists %s AS SELECT * FROM\n" +
																								 "(\n" +
																								 "SELECT %s AS %s,%s,%s,%s FROM %s WHERE (from_path LIKE 'qtf://________________________________________/')\n" +
																								 "UNION ALL\n" +
																								 "SELECT %s AS %s,%s,%s,%s FROM %s WHERE (parent_dir LIKE 'qtf://________________________________________/')\n" +
																								 ")\n" +
																								 "GROUP BY %s",
			VIEW_OFFLINEFILEINFOTABLE_TEAMFOLDER, COLUMNNAME_FROM_PATH,
			COLUMNNAME_VIEW_TEAMFOLDER, COLUMNNAME_SERVER_UNIQUEID,
			COLUMNNAME_NASUID, COLUMNNAME_NAS_USER_ID,
			TABLENAME_OFFLINE_FILE_INFO_TABLE,

			COLUMNNAME_PARENT_DIR, COLUMNNAME_VIEW_TEAMFOLDER,
			COLUMNNAME_SERVER_UNIQUEID, COLUMNNAME_NASUID,
			COLUMNNAME_NAS_USER_ID, TABLENAME_OFFLINE_FILE_INFO_TABLE,
			COLUMNNAME_VIEW_TEAMFOLDER);

	/**
	 * Current full schema for a fresh table. Only four columns are constrained: _id is the
	 * autoincrement key, and server_unique_id, file_name and extension are NOT NULL. The three
	 * flag columns default to 0, and every other column is nullable text or DATETIME.
	 * afterUpgradeVersionPrev repeats these columns inline, so a column added here must also be
	 * added there and in a new upgrade step.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " ("
			+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
			+ COLUMNNAME_SERVER_UNIQUEID + " text not null"
			+ ", " + COLUMNNAME_SERVER_NAME + " text"
			+ ", " + COLUMNNAME_FILE_NAME + " text not null"
			+ ", " + COLUMNNAME_EXTENSION + " text not null" + ", "
			+ COLUMNNAME_FILE_TOTAL_SIZE + " text" + ", " + COLUMNNAME_FROM_PATH + " text"
			+ ", " + COLUMNNAME_TO_PATH + " text" + ", "
			+ COLUMNNAME_DISPLAY_PATH + " text" + ", " + COLUMNNAME_PARENT_DIR + " text" + ", "
			+ COLUMNNAME_OLD_PATH + " text" + ", " + COLUMNNAME_TASK_STATUS + " text" + ", "
			+ COLUMNNAME_TASK_ACTION + " text" + ", " + COLUMNNAME_TASK_TODO + " text" + ", "
			+ COLUMNNAME_CONTENT_TYPE + " text" + ", " + COLUMNNAME_LINK_ID + " text" + ", "
			+ COLUMNNAME_DURATION + " text" + ", " + COLUMNNAME_INSERT_TIME + " DATETIME"
			+ ", " + COLUMNNAME_MODIFY_TIME + " DATETIME" + ", "
			+ COLUMNNAME_COMPLETE_TIME + " DATETIME" + ", "
			+ COLUMNNAME_NETWORK_POLICY + " text" + ", "
			+ COLUMNNAME_OVERWRITE_POLICY + " text" + ", "
			+ COLUMNNAME_CONFLICT_POLICY + " text" + ", "
			+ COLUMNNAME_IMAGE_URL + " text" + ", "
			+ COLUMNNAME_FILE_ID + " text" + ", "
			+ COLUMNNAME_TYPE + " text" + ", " + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME"
			+ ", " + COLUMNNAME_NASUID + " text"
			+ ", " + COLUMNNAME_NAS_USER_ID + " text"
			+ ", " + COLUMNNAME_DEVICE_WIPED + " text"
			+ ", " + COLUMNNAME_TIMEUSED + " DATETIME"
			+ ", " + COLUMNNAME_MARK_DELETED + " INTEGER default 0"
			+ ", " + COLUMNNAME_SET_OFFLINE + " INTEGER default 0"		// Added in version 7.
			+ ", " + COLUMNNAME_FOLDER_SYNC + " INTEGER default 0"
			+ ");";

	public static final String VIEW_OFFLINEFILEINFOTABLE_PATHPREFIX = "view_offlineFileInfoTable_PathPrefix";
	/**
	 * Single output column of the path-prefix view.
	 */
	public static final String COLUMNNAME_VIEW_PATHPREFIX = "PathPrefix";

	/**
	 * Prefix matched literally by the path-prefix view; rows under it report exactly this string
	 * as their prefix.
	 */
	private static final String HOMEQSYNC = "/home/.Qsync/";
	/**
	 * Builds a view of the distinct top-level prefixes of from_path among rows whose
	 * folder_sync_type is 2. Paths under /home/.Qsync/ yield that 13-character string itself. Any
	 * other path yields its first segment with both slashes: for /Public/docs/a.txt,
	 * substr(from_path, 2) is Public/docs/a.txt, instr finds / at 7, and substr(from_path, 1, 8)
	 * gives /Public/. A path with no second slash, such as /a.txt, gets instr 0 and so the prefix
	 * /. UNION removes duplicate prefixes.
	 */
	public static final String CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL = String.format("CREATE VIEW if not exists %s AS SELECT substr(%s, 1, length('%s')) AS %s FROM %s WHERE %s LIKE '%s' and %s = 2\n" +
			"UNION SELECT substr(%s, 1, instr(substr(%s, 2), '/') + 1) AS %s FROM %s WHERE %s NOT LIKE '%s' and %s = 2",
			VIEW_OFFLINEFILEINFOTABLE_PATHPREFIX, COLUMNNAME_FROM_PATH,
			HOMEQSYNC, COLUMNNAME_VIEW_PATHPREFIX, TABLENAME_OFFLINE_FILE_INFO_TABLE, COLUMNNAME_FROM_PATH,
			HOMEQSYNC +"%", COLUMNNAME_FOLDER_SYNC,
			COLUMNNAME_FROM_PATH, COLUMNNAME_FROM_PATH, COLUMNNAME_VIEW_PATHPREFIX, TABLENAME_OFFLINE_FILE_INFO_TABLE, COLUMNNAME_FROM_PATH,
			HOMEQSYNC+"%", COLUMNNAME_FOLDER_SYNC);


	/**
	 * Table name reported through the database interface; the upgrade code below uses the constant
	 * directly.
	 */
	@Override
	public String getTableName() {
		return TABLENAME_OFFLINE_FILE_INFO_TABLE;
	}

	/**
	 * This getter and the four below override accessors declared in the inherited column type, so
	 * that they resolve to this table's column names.
	 */
	@Override
	protected String getCOLUMNNAME_SERVER_UNIQUEID() {
		return COLUMNNAME_SERVER_UNIQUEID;
	}

	@Override
	protected String getCOLUMNNAME_NASUID() {
		return COLUMNNAME_NASUID;
	}

	@Override
	protected String getCOLUMNNAME_NAS_USER_ID() {
		return COLUMNNAME_NAS_USER_ID;
	}

	@Override
	protected String getCOLUMNNAME_FILE_NAME() {
		return COLUMNNAME_FILE_NAME;
	}

	@Override
	protected String getCOLUMNNAME_FROM_PATH() {
		return COLUMNNAME_FROM_PATH;
	}


	/**
	 * Runs every schema step from oldVersion up to newVersion, and returns true on every path that
	 * returns. Each step checks newVersion itself, so steps beyond the target are skipped. When a
	 * step throws, the break leaves the switch, and endTransaction in finally rolls that step back
	 * because setTransactionSuccessful was never reached. Example: oldVersion 5 and newVersion 8
	 * enter at case 5 and run the steps for 6, 7 and 8; oldVersion 4 and newVersion 6 run only the
	 * steps for 5 and 6. The context parameter is not used.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context,
			ArrayList<HashMap<String, Object>> tmp, int oldVersion, int newVersion) {
		// Each step falls through to the next one; a failed step stops the remaining upgrades.
		switch (oldVersion) {
			// Versions 0 to 3 share one full rebuild: the rows are read into tmp and the table is
			// dropped, then the table is recreated with the current columns and refilled.
			case 0:
			case 1:
			case 2:
			case 3:
				if (newVersion > 3) {
					db.beginTransaction();
					try {
						if (beforeUpgradeVersionPrev(db, tmp, oldVersion, newVersion)) {
							afterUpgradeVersionPrev(db, tmp, oldVersion, newVersion);
						}
						// A false result from the reader skips the refill, but the transaction is
						// still marked successful and committed.
						db.setTransactionSuccessful();
					} catch (Throwable throwable) {
						DebugLog.log("onUpgrade, " + throwable.getMessage());
						break;
					} finally {
						db.endTransaction();
					}
				}
			case 4:
				// add PARENT_DIR column
				if (newVersion > 4) {
					db.beginTransaction();
					try {
						// Copies the rows into a new table that gains parent_dir. A table rebuilt
						// by the case above also passes through this step whenever the target is
						// above 4.
						upgradeDatabaseToVersion5(db);
						db.setTransactionSuccessful();
					} catch (Throwable throwable) {
						DebugLog.log("onUpgrade, " + throwable.getMessage());
						break;
					} finally {
						db.endTransaction();
					}
				}
			case 5:
				// create VIEW_OFFLINEFILEINFOTABLE_TEAMFOLDER
				if (newVersion > 5) {
					db.beginTransaction();
					try {
					    // CREATE VIEW if not exists makes this a no-op when a view of that name
					    // already exists.
					    upgradeDatabaseToVersion6(db);
					    db.setTransactionSuccessful();
					} catch(Throwable throwable) {
					    DebugLog.log("onUpgrade, " + throwable.getMessage());
					    break;
					} finally {
					    db.endTransaction();
					}
				}

			case 6:
				// add COLUMNNAME_SET_OFFLINE
			    if(newVersion > 6) {
			        db.beginTransaction();
			        try {
			            // Adds setOffline with a default of 0, so every existing row reads 0 after
			            // the copy.
			            upgradeDatabaseToVersion7(db);
			            db.setTransactionSuccessful();
                    } catch(Throwable throwable) {
                        DebugLog.log("onUpgrade, " + throwable.getMessage());
                        break;
                    } finally {
			            db.endTransaction();
                    }
                }
			case 7:
				// create VIEW_OFFLINEFILEINFOTABLE_PATHPREFIX
                if(newVersion > 7) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion8(db);
                        db.setTransactionSuccessful();
                    } catch(Throwable throwable) {
                        // Unlike the earlier steps, a failure here only logs; the switch still
                        // ends at default.
                        DebugLog.log("onUpgrade, " + throwable.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
			default:
				break;
		}
		// Returned both after the last step and after a failed one, so the caller cannot tell the
		// two apart from this value.
		return true;
	}

	/**
	 * Does nothing and returns false; all migration work happens in beforeUpgradeVersion.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, Context context,
			ArrayList<HashMap<String, Object>> tmp, int oldVersion, int newVersion) {
		return false;
	}

	/**
	 * Reads every row of the current table into tmp as a map from column name to value, newest
	 * time_used first, then drops the table. Returns true only when both the read and the drop
	 * finish. Any exception is logged and gives false; if the drop was not reached, the table
	 * stays in place. Rows are appended to tmp, which is not cleared first.
	 */
	public boolean beforeUpgradeVersionPrev(SQLiteDatabase db,
			ArrayList<HashMap<String, Object>> tmp, int oldVersion, int newVersion) {
		// A null db or list means nothing is read or dropped.
		if (db == null || tmp == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Because the query orders by time_used, a table without that column fails here with a
			// no-such-column error. That error lands in the catch, and the table is not dropped.
			cursor = db.query(TABLENAME_OFFLINE_FILE_INFO_TABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED +" DESC");
			if (cursor != null) {
				// moveToFirst guards the do-while, so an empty table adds nothing to tmp and goes
				// straight to the drop.
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each column is copied only if the cursor has it, because older schemas
						// lack some of these columns and getColumnIndex returns -1 for those.
						if (cursor.getColumnIndex(COLUMNNAME_ID) != -1) {
							map.put(COLUMNNAME_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_ID)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUEID) != -1) {
							map.put(COLUMNNAME_SERVER_UNIQUEID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUEID)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_SERVER_NAME) != -1) {
							map.put(COLUMNNAME_SERVER_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_FILE_NAME) != -1) {
							map.put(COLUMNNAME_FILE_NAME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_NAME)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_EXTENSION) != -1) {
							map.put(COLUMNNAME_EXTENSION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_EXTENSION)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_LINK_ID) != -1) {
							map.put(COLUMNNAME_LINK_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LINK_ID)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_DURATION) != -1) {
							map.put(COLUMNNAME_DURATION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DURATION)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE) != -1) {
							map.put(COLUMNNAME_FILE_TOTAL_SIZE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_FROM_PATH) != -1) {
							map.put(COLUMNNAME_FROM_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FROM_PATH)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_TO_PATH) != -1) {
							map.put(COLUMNNAME_TO_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TO_PATH)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_OLD_PATH) != -1) {
							map.put(COLUMNNAME_OLD_PATH, cursor.getString(cursor.getColumnIndex(COLUMNNAME_OLD_PATH)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_TASK_STATUS) != -1) {
							map.put(COLUMNNAME_TASK_STATUS, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_TASK_ACTION) != -1) {
							map.put(COLUMNNAME_TASK_ACTION, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE) != -1) {
							map.put(COLUMNNAME_CONTENT_TYPE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_INSERT_TIME) != -1) {
							map.put(COLUMNNAME_INSERT_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME) != -1) {
							map.put(COLUMNNAME_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME) != -1) {
							map.put(COLUMNNAME_COMPLETE_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY) != -1) {
							map.put(COLUMNNAME_NETWORK_POLICY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY) != -1) {
							map.put(COLUMNNAME_OVERWRITE_POLICY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_CONFLICT_POLICY) != -1) {
							map.put(COLUMNNAME_CONFLICT_POLICY, cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONFLICT_POLICY)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_IMAGE_URL) != -1) {
							map.put(COLUMNNAME_IMAGE_URL, cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGE_URL)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_FILE_ID) != -1) {
							map.put(COLUMNNAME_FILE_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_ID)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_TYPE) != -1) {
							map.put(COLUMNNAME_TYPE, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TYPE)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) != -1) {
							map.put(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_NASUID) != -1) {
							map.put(COLUMNNAME_NASUID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NASUID)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID) != -1) {
							map.put(COLUMNNAME_NAS_USER_ID, cursor.getString(cursor.getColumnIndex(COLUMNNAME_NAS_USER_ID)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_DEVICE_WIPED) != -1) {
							map.put(COLUMNNAME_DEVICE_WIPED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_DEVICE_WIPED)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
							map.put(COLUMNNAME_TIMEUSED, cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_MARK_DELETED) != -1) {
							// mark_deleted and folder_sync_type are read as int and boxed to
							// Integer. afterUpgradeVersionPrev casts them back to Integer, so both
							// sides must keep these types in step.
							map.put(COLUMNNAME_MARK_DELETED, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_MARK_DELETED)));
						}
						if (cursor.getColumnIndex(COLUMNNAME_FOLDER_SYNC) != -1) {
							map.put(COLUMNNAME_FOLDER_SYNC, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_FOLDER_SYNC)));
						}
						// display_path, parent_dir, task_todo and setOffline are never copied into
						// the map. _id is copied but is not written back by
						// afterUpgradeVersionPrev.
						tmp.add(map);
						// moveToNext followed by the isAfterLast check ends the loop after the
						// last row.
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
			}
			// The drop runs only after every row is in tmp, so a failed read never removes the
			// table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_OFFLINE_FILE_INFO_TABLE);
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			// Closing in finally releases the cursor on both the success path and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Rebuilds the table through rename, create, copy and drop. The result includes display_path
	 * but has neither parent_dir nor setOffline.
	 */
	@Deprecated
	private void upgradeDatabaseToVersion4(SQLiteDatabase db) {
		// Renaming first keeps the old rows readable under offline_temp_table while the new table
		// takes the original name. The rename fails if a table named offline_temp_table already
		// exists.
		db.execSQL("ALTER TABLE " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " RENAME TO offline_temp_table");
		db.execSQL("CREATE TABLE " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " (" +
				COLUMNNAME_ID +
				" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMNNAME_SERVER_UNIQUEID +
				" text NOT NULL" + ", " +
				COLUMNNAME_SERVER_NAME +
				" text" + ", " +
				COLUMNNAME_FILE_NAME +
				" text NOT NULL" + ", " +
				COLUMNNAME_EXTENSION +
				" text NOT NULL" + ", " +
				COLUMNNAME_FILE_TOTAL_SIZE +
				" text" + ", " +
				COLUMNNAME_FROM_PATH +
				" text" + ", " +
				COLUMNNAME_TO_PATH +
				" text" + ", " +
				COLUMNNAME_DISPLAY_PATH +
				" TEXT" + ", " +
				COLUMNNAME_OLD_PATH +
				" text" + ", " +
				COLUMNNAME_TASK_STATUS +
				" text" + ", " +
				COLUMNNAME_TASK_ACTION +
				" text" + ", " +
				COLUMNNAME_TASK_TODO +
				" text" + ", " +
				COLUMNNAME_CONTENT_TYPE +
				" text" + ", " +
				COLUMNNAME_LINK_ID +
				" text" + ", " +
				COLUMNNAME_DURATION +
				" text" + ", " +
				COLUMNNAME_INSERT_TIME +
				" DATETIME" + ", " +
				COLUMNNAME_MODIFY_TIME +
				" DATETIME" + ", " +
				COLUMNNAME_COMPLETE_TIME +
				" DATETIME" + ", " +
				COLUMNNAME_NETWORK_POLICY +
				" text" + ", " +
				COLUMNNAME_OVERWRITE_POLICY +
				" text" + ", " +
				COLUMNNAME_CONFLICT_POLICY +
				" text" + ", " +
				COLUMNNAME_IMAGE_URL +
				" text" + ", " +
				COLUMNNAME_FILE_ID +
				" text" + ", " +
				COLUMNNAME_TYPE +
				" text" + ", " +
				COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME" + ", " +
				COLUMNNAME_NASUID +
				" text" + ", " +
				COLUMNNAME_NAS_USER_ID +
				" text" + ", " +
				COLUMNNAME_DEVICE_WIPED +
				" text"	+ ", " +
				COLUMNNAME_TIMEUSED + " DATETIME" + ", " +
				COLUMNNAME_MARK_DELETED +" INTEGER DEFAULT 0" +
				", " + COLUMNNAME_FOLDER_SYNC +" INTEGER DEFAULT 0" +")");
		// INSERT ... SELECT matches columns by position, so both lists must name the same columns
		// in the same order. display_path is in neither list.
		db.execSQL("INSERT INTO " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " (" +
				COLUMNNAME_ID + ", " +
				COLUMNNAME_SERVER_UNIQUEID + ", " +
				COLUMNNAME_SERVER_NAME + ", " +
				COLUMNNAME_FILE_NAME + ", " +
				COLUMNNAME_EXTENSION + ", " +
				COLUMNNAME_FILE_TOTAL_SIZE + ", " +
				COLUMNNAME_FROM_PATH + ", " +
				COLUMNNAME_TO_PATH + ", " +
				COLUMNNAME_OLD_PATH + ", " +
				COLUMNNAME_TASK_STATUS + ", " +
				COLUMNNAME_TASK_ACTION + ", " +
				COLUMNNAME_TASK_TODO + ", " +
				COLUMNNAME_CONTENT_TYPE + ", " +
				COLUMNNAME_LINK_ID + ", " +
				COLUMNNAME_DURATION + ", "+
				COLUMNNAME_INSERT_TIME + ", " +
				COLUMNNAME_MODIFY_TIME + ", " +
				COLUMNNAME_COMPLETE_TIME + ", " +
				COLUMNNAME_NETWORK_POLICY + ", " +
				COLUMNNAME_OVERWRITE_POLICY + ", " +
				COLUMNNAME_CONFLICT_POLICY + ", " +
				COLUMNNAME_IMAGE_URL + ", " +
				COLUMNNAME_FILE_ID + ", " +
				COLUMNNAME_TYPE + ", " +
				COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", " +
				COLUMNNAME_NASUID + ", " +
				COLUMNNAME_NAS_USER_ID + ", " +
				COLUMNNAME_DEVICE_WIPED + ", " +
				COLUMNNAME_TIMEUSED + ", " +
				COLUMNNAME_MARK_DELETED +
				", " + COLUMNNAME_FOLDER_SYNC + ") SELECT " +
				COLUMNNAME_ID + ", " +
				COLUMNNAME_SERVER_UNIQUEID + ", " +
				COLUMNNAME_SERVER_NAME + ", " +
				COLUMNNAME_FILE_NAME + ", " +
				COLUMNNAME_EXTENSION + ", " +
				COLUMNNAME_FILE_TOTAL_SIZE + ", " +
				COLUMNNAME_FROM_PATH + ", " +
				COLUMNNAME_TO_PATH + ", " +
				COLUMNNAME_OLD_PATH + ", " +
				COLUMNNAME_TASK_STATUS + ", " +
				COLUMNNAME_TASK_ACTION + ", " +
				COLUMNNAME_TASK_TODO + ", " +
				COLUMNNAME_CONTENT_TYPE + ", " +
				COLUMNNAME_LINK_ID + ", " +
				COLUMNNAME_DURATION + ", "+
				COLUMNNAME_INSERT_TIME + ", " +
				COLUMNNAME_MODIFY_TIME + ", " +
				COLUMNNAME_COMPLETE_TIME + ", " +
				COLUMNNAME_NETWORK_POLICY + ", " +
				COLUMNNAME_OVERWRITE_POLICY + ", " +
				COLUMNNAME_CONFLICT_POLICY + ", " +
				COLUMNNAME_IMAGE_URL + ", " +
				COLUMNNAME_FILE_ID + ", " +
				COLUMNNAME_TYPE + ", " +
				COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", " +
				COLUMNNAME_NASUID + ", " +
				COLUMNNAME_NAS_USER_ID + ", " +
				COLUMNNAME_DEVICE_WIPED + ", " +
				COLUMNNAME_TIMEUSED + ", " +
				COLUMNNAME_MARK_DELETED +
				", " + COLUMNNAME_FOLDER_SYNC + " FROM offline_temp_table");
		// The temporary copy is dropped only after the insert has run.
		db.execSQL("DROP TABLE offline_temp_table");
	}

	/**
	 * Rebuilds the table with parent_dir placed after display_path, keeping the _id values. ALTER
	 * TABLE ADD COLUMN would only append a column at the end, so the table is renamed, recreated
	 * and refilled to place parent_dir here.
	 */
	private void upgradeDatabaseToVersion5(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " RENAME TO offline_temp_table");
		// The new schema matches CREATE_TABLE_SQL except that it has no setOffline column; that
		// column arrives in the version 7 step.
		db.execSQL("CREATE TABLE " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " (" +
				COLUMNNAME_ID +
				" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMNNAME_SERVER_UNIQUEID +
				" text NOT NULL" + ", " +
				COLUMNNAME_SERVER_NAME +
				" text" + ", " +
				COLUMNNAME_FILE_NAME +
				" text NOT NULL" + ", " +
				COLUMNNAME_EXTENSION +
				" text NOT NULL" + ", " +
				COLUMNNAME_FILE_TOTAL_SIZE +
				" text" + ", " +
				COLUMNNAME_FROM_PATH +
				" text" + ", " +
				COLUMNNAME_TO_PATH +
				" text" + ", " +
				COLUMNNAME_DISPLAY_PATH +
				" text" + ", " +
				COLUMNNAME_PARENT_DIR +
				" text" + ", " +
				COLUMNNAME_OLD_PATH +
				" text" + ", " +
				COLUMNNAME_TASK_STATUS +
				" text" + ", " +
				COLUMNNAME_TASK_ACTION +
				" text" + ", " +
				COLUMNNAME_TASK_TODO +
				" text" + ", " +
				COLUMNNAME_CONTENT_TYPE +
				" text" + ", " +
				COLUMNNAME_LINK_ID +
				" text" + ", " +
				COLUMNNAME_DURATION +
				" text" + ", " +
				COLUMNNAME_INSERT_TIME +
				" DATETIME" + ", " +
				COLUMNNAME_MODIFY_TIME +
				" DATETIME" + ", " +
				COLUMNNAME_COMPLETE_TIME +
				" DATETIME" + ", " +
				COLUMNNAME_NETWORK_POLICY +
				" text" + ", " +
				COLUMNNAME_OVERWRITE_POLICY +
				" text" + ", " +
				COLUMNNAME_CONFLICT_POLICY +
				" text" + ", " +
				COLUMNNAME_IMAGE_URL +
				" text" + ", " +
				COLUMNNAME_FILE_ID +
				" text" + ", " +
				COLUMNNAME_TYPE +
				" text" + ", " +
				COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME" + ", " +
				COLUMNNAME_NASUID +
				" text" + ", " +
				COLUMNNAME_NAS_USER_ID +
				" text" + ", " +
				COLUMNNAME_DEVICE_WIPED +
				" text"	+ ", " +
				COLUMNNAME_TIMEUSED + " DATETIME, " +
				COLUMNNAME_MARK_DELETED +" INTEGER DEFAULT 0" +
				", " + COLUMNNAME_FOLDER_SYNC +" INTEGER DEFAULT 0" +
				")");
		// parent_dir is absent from both column lists, so every copied row has it null. _id is
		// copied, and SQLite moves the AUTOINCREMENT counter past the largest copied id, so later
		// inserts get ids above the copied ones.
		db.execSQL("INSERT INTO " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " (" +
				COLUMNNAME_ID + ", " +
				COLUMNNAME_SERVER_UNIQUEID + ", " +
				COLUMNNAME_SERVER_NAME + ", " +
				COLUMNNAME_FILE_NAME + ", " +
				COLUMNNAME_EXTENSION + ", " +
				COLUMNNAME_FILE_TOTAL_SIZE + ", " +
				COLUMNNAME_FROM_PATH + ", " +
				COLUMNNAME_TO_PATH + ", " +
				COLUMNNAME_DISPLAY_PATH + ", " +
				COLUMNNAME_OLD_PATH + ", " +
				COLUMNNAME_TASK_STATUS + ", " +
				COLUMNNAME_TASK_ACTION + ", " +
				COLUMNNAME_TASK_TODO + ", " +
				COLUMNNAME_CONTENT_TYPE + ", " +
				COLUMNNAME_LINK_ID + ", " +
				COLUMNNAME_DURATION + ", "+
				COLUMNNAME_INSERT_TIME + ", " +
				COLUMNNAME_MODIFY_TIME + ", " +
				COLUMNNAME_COMPLETE_TIME + ", " +
				COLUMNNAME_NETWORK_POLICY + ", " +
				COLUMNNAME_OVERWRITE_POLICY + ", " +
				COLUMNNAME_CONFLICT_POLICY + ", " +
				COLUMNNAME_IMAGE_URL + ", " +
				COLUMNNAME_FILE_ID + ", " +
				COLUMNNAME_TYPE + ", " +
				COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", " +
				COLUMNNAME_NASUID + ", " +
				COLUMNNAME_NAS_USER_ID + ", " +
				COLUMNNAME_DEVICE_WIPED + ", " +
				COLUMNNAME_TIMEUSED + ", " +
				COLUMNNAME_MARK_DELETED + ", " +
				COLUMNNAME_FOLDER_SYNC +
				") SELECT " +
				COLUMNNAME_ID + ", " +
				COLUMNNAME_SERVER_UNIQUEID + ", " +
				COLUMNNAME_SERVER_NAME + ", " +
				COLUMNNAME_FILE_NAME + ", " +
				COLUMNNAME_EXTENSION + ", " +
				COLUMNNAME_FILE_TOTAL_SIZE + ", " +
				COLUMNNAME_FROM_PATH + ", " +
				COLUMNNAME_TO_PATH + ", " +
				COLUMNNAME_DISPLAY_PATH + ", " +
				COLUMNNAME_OLD_PATH + ", " +
				COLUMNNAME_TASK_STATUS + ", " +
				COLUMNNAME_TASK_ACTION + ", " +
				COLUMNNAME_TASK_TODO + ", " +
				COLUMNNAME_CONTENT_TYPE + ", " +
				COLUMNNAME_LINK_ID + ", " +
				COLUMNNAME_DURATION + ", "+
				COLUMNNAME_INSERT_TIME + ", " +
				COLUMNNAME_MODIFY_TIME + ", " +
				COLUMNNAME_COMPLETE_TIME + ", " +
				COLUMNNAME_NETWORK_POLICY + ", " +
				COLUMNNAME_OVERWRITE_POLICY + ", " +
				COLUMNNAME_CONFLICT_POLICY + ", " +
				COLUMNNAME_IMAGE_URL + ", " +
				COLUMNNAME_FILE_ID + ", " +
				COLUMNNAME_TYPE + ", " +
				COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", " +
				COLUMNNAME_NASUID + ", " +
				COLUMNNAME_NAS_USER_ID + ", " +
				COLUMNNAME_DEVICE_WIPED + ", " +
				COLUMNNAME_TIMEUSED + ", " +
				COLUMNNAME_MARK_DELETED + ", " +
				COLUMNNAME_FOLDER_SYNC +
				" FROM offline_temp_table");
		// Dropped last, so the old rows exist until the copy has run.
		db.execSQL("DROP TABLE offline_temp_table");
	}

	/**
	 * Adds the team-folder view; the if not exists clause in that SQL makes a repeat run a no-op.
	 */
	private void upgradeDatabaseToVersion6(SQLiteDatabase db) {
	    db.execSQL(CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL);
	}

	// Create temp table, then create table and insert values to the new database.
	// Adds the COLUMNNAME_SET_OFFLINE column.
	private void upgradeDatabaseToVersion7(SQLiteDatabase db) {
		// Same rename, recreate, copy and drop pattern as the version 5 step, again using
		// offline_temp_table as the holding name.
		db.execSQL("ALTER TABLE " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " RENAME TO offline_temp_table");
		// DEFAULT (0) fills setOffline for every copied row, because the copy below does not name
		// that column. Otherwise the schema matches CREATE_TABLE_SQL.
		db.execSQL("CREATE TABLE " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " (" +
    			COLUMNNAME_ID +
    			" INTEGER PRIMARY KEY AUTOINCREMENT, " +
    			COLUMNNAME_SERVER_UNIQUEID +
    			" text NOT NULL" + ", " +
    			COLUMNNAME_SERVER_NAME +
    			" text" + ", " +
    			COLUMNNAME_FILE_NAME +
    			" text NOT NULL" + ", " +
    			COLUMNNAME_EXTENSION +
    			" text NOT NULL" + ", " +
    			COLUMNNAME_FILE_TOTAL_SIZE +
    			" text" + ", " +
    			COLUMNNAME_FROM_PATH +
    			" text" + ", " +
    			COLUMNNAME_TO_PATH +
    			" text" + ", " +
    			COLUMNNAME_DISPLAY_PATH +
    			" text" + ", " +
    			COLUMNNAME_PARENT_DIR +
    			" text" + ", " +
    			COLUMNNAME_OLD_PATH +
    			" text" + ", " +
    			COLUMNNAME_TASK_STATUS +
    			" text" + ", " +
    			COLUMNNAME_TASK_ACTION +
    			" text" + ", " +
    			COLUMNNAME_TASK_TODO +
    			" text" + ", " +
    			COLUMNNAME_CONTENT_TYPE +
    			" text" + ", " +
    			COLUMNNAME_LINK_ID +
    			" text" + ", " +
    			COLUMNNAME_DURATION +
    			" text" + ", " +
    			COLUMNNAME_INSERT_TIME +
    			" DATETIME" + ", " +
    			COLUMNNAME_MODIFY_TIME +
    			" DATETIME" + ", "+
    			COLUMNNAME_COMPLETE_TIME +
    			" DATETIME" + ", " +
    			COLUMNNAME_NETWORK_POLICY +
    			" text" + ", " +
    			COLUMNNAME_OVERWRITE_POLICY +
    			" text" + ", " +
    			COLUMNNAME_CONFLICT_POLICY +
    			" text" + ", " +
                  COLUMNNAME_IMAGE_URL +
                  " text" + ", " +
    			COLUMNNAME_FILE_ID +
    			" text" + ", " +
    			COLUMNNAME_TYPE +
    			" text" + ", " +
    			COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME" + ", " +
    			COLUMNNAME_NASUID +
    			" text" + ", " +
    			COLUMNNAME_NAS_USER_ID +
    			" text" + ", " +
    			COLUMNNAME_DEVICE_WIPED +
    			" text"	+ ", " +
    			COLUMNNAME_TIMEUSED + " DATETIME" + ", " +
    			COLUMNNAME_MARK_DELETED +" INTEGER DEFAULT 0" + ", " +
				COLUMNNAME_SET_OFFLINE +" INTEGER DEFAULT (0)" + ", " +
    			COLUMNNAME_FOLDER_SYNC +" INTEGER DEFAULT 0" +")");
		// Both lists now include parent_dir, so values set since the version 5 step carry over.
		// The column order in the INSERT and SELECT lists must stay identical.
		db.execSQL("INSERT INTO " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " (" +
    			COLUMNNAME_ID + ", " +
    			COLUMNNAME_SERVER_UNIQUEID + ", " +
    			COLUMNNAME_SERVER_NAME + ", " +
    			COLUMNNAME_FILE_NAME + ", " +
    			COLUMNNAME_EXTENSION + ", " +
    			COLUMNNAME_FILE_TOTAL_SIZE + ", " +
    			COLUMNNAME_FROM_PATH + ", " +
    			COLUMNNAME_TO_PATH + ", " +
    			COLUMNNAME_DISPLAY_PATH + ", " +
    			COLUMNNAME_PARENT_DIR + ", " +
    			COLUMNNAME_OLD_PATH + ", " +
    			COLUMNNAME_TASK_STATUS + ", " +
    			COLUMNNAME_TASK_ACTION + ", " +
    			COLUMNNAME_TASK_TODO + ", " +
    			COLUMNNAME_CONTENT_TYPE + ", " +
    			COLUMNNAME_LINK_ID + ", " +
    			COLUMNNAME_DURATION + ", "+
    			COLUMNNAME_INSERT_TIME + ", " +
    			COLUMNNAME_MODIFY_TIME + ", " +
    			COLUMNNAME_COMPLETE_TIME + ", " +
    			COLUMNNAME_NETWORK_POLICY + ", " +
    			COLUMNNAME_OVERWRITE_POLICY + ", " +
    			COLUMNNAME_CONFLICT_POLICY + ", " +
                  COLUMNNAME_IMAGE_URL + ", " +
    			COLUMNNAME_FILE_ID + ", " +
    			COLUMNNAME_TYPE + ", " +
    			COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", " +
    			COLUMNNAME_NASUID + ", " +
    			COLUMNNAME_NAS_USER_ID + ", " +
    			COLUMNNAME_DEVICE_WIPED + ", " +
    			COLUMNNAME_TIMEUSED + ", " +
    			COLUMNNAME_MARK_DELETED +
    			", " + COLUMNNAME_FOLDER_SYNC +
    			") SELECT " +
    			COLUMNNAME_ID + ", " +
    			COLUMNNAME_SERVER_UNIQUEID + ", " +
    			COLUMNNAME_SERVER_NAME + ", " +
    			COLUMNNAME_FILE_NAME + ", " +
    			COLUMNNAME_EXTENSION + ", " +
    			COLUMNNAME_FILE_TOTAL_SIZE + ", " +
    			COLUMNNAME_FROM_PATH + ", " +
    			COLUMNNAME_TO_PATH + ", " +
    			COLUMNNAME_DISPLAY_PATH + ", " +
    			COLUMNNAME_PARENT_DIR + ", " +
    			COLUMNNAME_OLD_PATH + ", " +
    			COLUMNNAME_TASK_STATUS + ", " +
    			COLUMNNAME_TASK_ACTION + ", " +
    			COLUMNNAME_TASK_TODO + ", " +
    			COLUMNNAME_CONTENT_TYPE + ", " +
    			COLUMNNAME_LINK_ID + ", " +
    			COLUMNNAME_DURATION + ", "+
    			COLUMNNAME_INSERT_TIME + ", " +
    			COLUMNNAME_MODIFY_TIME + ", " +
    			COLUMNNAME_COMPLETE_TIME + ", " +
    			COLUMNNAME_NETWORK_POLICY + ", " +
    			COLUMNNAME_OVERWRITE_POLICY + ", " +
    			COLUMNNAME_CONFLICT_POLICY + ", " +
                  COLUMNNAME_IMAGE_URL + ", " +
    			COLUMNNAME_FILE_ID + ", " +
    			COLUMNNAME_TYPE + ", " +
    			COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + ", " +
    			COLUMNNAME_NASUID + ", " +
    			COLUMNNAME_NAS_USER_ID + ", " +
    			COLUMNNAME_DEVICE_WIPED + ", " +
    			COLUMNNAME_TIMEUSED + ", " +
    			COLUMNNAME_MARK_DELETED +
    			", " + COLUMNNAME_FOLDER_SYNC + " FROM offline_temp_table");
		db.execSQL("DROP TABLE offline_temp_table");
	}

	/**
	 * Adds the path-prefix view, which reads from_path and folder_sync_type; both columns exist in
	 * every schema the earlier steps produce.
	 */
	private void upgradeDatabaseToVersion8(SQLiteDatabase db) {
        db.execSQL(CREATE_VIEW_OFFLINE_FILEINFO_TABLE_PATHPREFIX_SQL);
	}

	/**
	 * Recreates the table with the current columns and the team-folder view, then inserts one row
	 * per map in tmp. Returns true only when tmp held at least one map and the loop finished. An
	 * empty list or a caught exception gives false, and rows inserted before an exception stay in
	 * the table.
	 */
	public boolean afterUpgradeVersionPrev(SQLiteDatabase db,
			ArrayList<HashMap<String, Object>> tmp, int oldVersion, int newVersion) {
		if (db == null || tmp == null) {
			return false;
		}
		// Same columns as CREATE_TABLE_SQL, written out again here; the two definitions must
		// change together.
		db.execSQL("CREATE TABLE if not exists " + TABLENAME_OFFLINE_FILE_INFO_TABLE + " ("
				+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
				+ COLUMNNAME_SERVER_UNIQUEID + " text not null"
				+ ", " + COLUMNNAME_SERVER_NAME + " text"
				+ ", " + COLUMNNAME_FILE_NAME + " text not null"
				+ ", " + COLUMNNAME_EXTENSION + " text not null" + ", "
				+ COLUMNNAME_FILE_TOTAL_SIZE + " text" + ", " + COLUMNNAME_FROM_PATH + " text"
				+ ", " + COLUMNNAME_TO_PATH + " text" + ", "
				+ COLUMNNAME_DISPLAY_PATH + " text" + ", "+ COLUMNNAME_PARENT_DIR + " text" + ", "
				+ COLUMNNAME_OLD_PATH + " text" + ", " + COLUMNNAME_TASK_STATUS + " text" + ", "
				+ COLUMNNAME_TASK_ACTION + " text" + ", " + COLUMNNAME_TASK_TODO + " text" + ", "
				+ COLUMNNAME_CONTENT_TYPE + " text" + ", " + COLUMNNAME_LINK_ID + " text" + ", "
				+ COLUMNNAME_DURATION + " text" + ", " + COLUMNNAME_INSERT_TIME + " DATETIME"
				+ ", " + COLUMNNAME_MODIFY_TIME + " DATETIME" + ", "
				+ COLUMNNAME_COMPLETE_TIME + " DATETIME" + ", "
				+ COLUMNNAME_NETWORK_POLICY + " text" + ", "
				+ COLUMNNAME_OVERWRITE_POLICY + " text" + ", "
				+ COLUMNNAME_CONFLICT_POLICY + " text" + ", "
                + COLUMNNAME_IMAGE_URL + " text" + ", "
				+ COLUMNNAME_FILE_ID + " text" + ", "
				+ COLUMNNAME_TYPE + " text" + ", " + COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME + " DATETIME"
				+ ", " + COLUMNNAME_NASUID + " text"
				+ ", " + COLUMNNAME_NAS_USER_ID + " text"
				+ ", " + COLUMNNAME_DEVICE_WIPED + " text"
				+ ", " + COLUMNNAME_TIMEUSED + " DATETIME"
				+ ", " + COLUMNNAME_MARK_DELETED + " INTEGER default 0"
				+ ", " + COLUMNNAME_SET_OFFLINE + " INTEGER default 0"
                + ", " + COLUMNNAME_FOLDER_SYNC + " INTEGER default 0"
                + ");");

        // Created outside the try, so a failure here propagates to beforeUpgradeVersion instead of
        // producing a false return.
        db.execSQL(CREATE_VIEW_OFFLINE_FILEINFO_TABLE_TEAMFOLDER_SQL);

		try {
			if (tmp != null && tmp.size() > 0) {
				// Insert values into new database.
				for (int i = 0; i < tmp.size(); i++) {
					HashMap<String, Object> map = tmp.get(i);
					// _id is not written, so each reinserted row gets a fresh id in list order.
					// Because tmp is sorted by time_used descending, the most recently used row
					// gets the lowest new id.
					ContentValues values = new ContentValues();
					// Every missing or null text value becomes an empty string, which also keeps
					// server_unique_id, file_name and extension within their NOT NULL constraints.
					values.put(COLUMNNAME_SERVER_UNIQUEID, map.get(COLUMNNAME_SERVER_UNIQUEID) != null ? (String) map.get(COLUMNNAME_SERVER_UNIQUEID) : "");
					values.put(COLUMNNAME_SERVER_NAME, map.get(COLUMNNAME_SERVER_NAME) != null ? (String) map.get(COLUMNNAME_SERVER_NAME) : "");
					values.put(COLUMNNAME_FILE_NAME, map.get(COLUMNNAME_FILE_NAME) != null ? (String) map.get(COLUMNNAME_FILE_NAME) : "");
					values.put(COLUMNNAME_EXTENSION, map.get(COLUMNNAME_EXTENSION) != null ? (String) map.get(COLUMNNAME_EXTENSION) : "");
					values.put(COLUMNNAME_LINK_ID, map.get(COLUMNNAME_LINK_ID) != null ? (String) map.get(COLUMNNAME_LINK_ID) : "");
					values.put(COLUMNNAME_DURATION, map.get(COLUMNNAME_DURATION) != null ? (String) map.get(COLUMNNAME_DURATION) : "");
					values.put(COLUMNNAME_FILE_TOTAL_SIZE, map.get(COLUMNNAME_FILE_TOTAL_SIZE) != null ? (String) map.get(COLUMNNAME_FILE_TOTAL_SIZE) : "");
					values.put(COLUMNNAME_FROM_PATH, map.get(COLUMNNAME_FROM_PATH) != null ? (String) map.get(COLUMNNAME_FROM_PATH) : "");
					values.put(COLUMNNAME_TO_PATH, map.get(COLUMNNAME_TO_PATH) != null ? (String) map.get(COLUMNNAME_TO_PATH) : "");
					values.put(COLUMNNAME_OLD_PATH, map.get(COLUMNNAME_OLD_PATH) != null ? (String) map.get(COLUMNNAME_OLD_PATH) : "");
					values.put(COLUMNNAME_TASK_STATUS, map.get(COLUMNNAME_TASK_STATUS) != null ? (String) map.get(COLUMNNAME_TASK_STATUS) : "");
					values.put(COLUMNNAME_TASK_ACTION, map.get(COLUMNNAME_TASK_ACTION) != null ? (String) map.get(COLUMNNAME_TASK_ACTION) : "");
					values.put(COLUMNNAME_CONTENT_TYPE, map.get(COLUMNNAME_CONTENT_TYPE) != null ? (String) map.get(COLUMNNAME_CONTENT_TYPE) : "");
					values.put(COLUMNNAME_INSERT_TIME, map.get(COLUMNNAME_INSERT_TIME) != null ? (String) map.get(COLUMNNAME_INSERT_TIME) : "");
					values.put(COLUMNNAME_MODIFY_TIME, map.get(COLUMNNAME_MODIFY_TIME) != null ? (String) map.get(COLUMNNAME_MODIFY_TIME) : "");
					values.put(COLUMNNAME_COMPLETE_TIME, map.get(COLUMNNAME_COMPLETE_TIME) != null ? (String) map.get(COLUMNNAME_COMPLETE_TIME) : "");
					values.put(COLUMNNAME_NETWORK_POLICY, map.get(COLUMNNAME_NETWORK_POLICY) != null ? (String) map.get(COLUMNNAME_NETWORK_POLICY) : "");
					values.put(COLUMNNAME_OVERWRITE_POLICY, map.get(COLUMNNAME_OVERWRITE_POLICY) != null ? (String) map.get(COLUMNNAME_OVERWRITE_POLICY) : "");
					values.put(COLUMNNAME_CONFLICT_POLICY, map.get(COLUMNNAME_CONFLICT_POLICY) != null ? (String) map.get(COLUMNNAME_CONFLICT_POLICY) : "");
                    values.put(COLUMNNAME_IMAGE_URL, map.get(COLUMNNAME_IMAGE_URL) != null ? (String) map.get(COLUMNNAME_IMAGE_URL) : "");
					values.put(COLUMNNAME_FILE_ID, map.get(COLUMNNAME_FILE_ID) != null ? (String) map.get(COLUMNNAME_FILE_ID) : "");
					values.put(COLUMNNAME_TYPE, map.get(COLUMNNAME_TYPE) != null ? (String) map.get(COLUMNNAME_TYPE) : "");
					values.put(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME, map.get(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) != null ? (String) map.get(COLUMNNAME_LOCAL_FILE_LAST_MODIFY_TIME) : "");
					values.put(COLUMNNAME_NASUID, map.get(COLUMNNAME_NASUID) != null ? (String) map.get(COLUMNNAME_NASUID) : "");
					values.put(COLUMNNAME_NAS_USER_ID, map.get(COLUMNNAME_NAS_USER_ID) != null ? (String) map.get(COLUMNNAME_NAS_USER_ID) : "");
					values.put(COLUMNNAME_DEVICE_WIPED, map.get(COLUMNNAME_DEVICE_WIPED) != null ? (String) map.get(COLUMNNAME_DEVICE_WIPED) : "");
					values.put(COLUMNNAME_TIMEUSED, map.get(COLUMNNAME_TIMEUSED) != null ? (String) map.get(COLUMNNAME_TIMEUSED) : "");
					// A non-Integer value under these two keys would throw ClassCastException
					// here, which ends the loop through the catch with false.
					values.put(COLUMNNAME_MARK_DELETED, map.get(COLUMNNAME_MARK_DELETED) != null ? (Integer) map.get(COLUMNNAME_MARK_DELETED) : 0);
					values.put(COLUMNNAME_FOLDER_SYNC, map.get(COLUMNNAME_FOLDER_SYNC) != null ? (Integer) map.get(COLUMNNAME_FOLDER_SYNC) : 0);
					// db.insert signals a rejected row by returning -1 instead of throwing, so
					// such a row does not change the return value.
					db.insert(TABLENAME_OFFLINE_FILE_INFO_TABLE, null, values);
				}
				return true;
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		// Reached for an empty tmp or after a caught exception.
		return false;
	}
}
