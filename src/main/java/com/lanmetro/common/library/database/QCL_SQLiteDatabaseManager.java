/*
 * Opens the app's SQLite file through the Android helper and lays out its schema, serializing
 * every open, close and schema step of all instances on one static lock. The constructor records
 * the running package name. onCreate builds serverlist on a new file and adds the tables chosen by
 * that name, and onOpen re-issues the same IF NOT EXISTS statements on each open so a file lacking
 * one of them gains it. onUpgrade hands migration to QCL_GlobalValueDatabase in two steps that
 * share a list of row maps. The getters wrap the base ones with one retry and return null when
 * both tries fail, and two static methods map the package name to a file name and that name to a
 * version.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every instance serializes schema work, opening and closing on the one static mDatabaseLock.
 * close and both getters take this helper's own monitor first and mDatabaseLock second, so new
 * methods that need both should keep that order.
 */
public class QCL_SQLiteDatabaseManager extends SQLiteOpenHelper
{
	/**
	 * Prefix for the retry messages logged by the two getters.
	 */
	private static final String TAG = "QCL_SQLiteDatabaseManager - ";
	/**
	 * Kept for onUpgrade, which hands it to QCL_GlobalValueDatabase together with the open
	 * database.
	 */
	protected Context mContext;

	// Serves as a synchronized object to control access to database
	protected static volatile Object mDatabaseLock = new Object();


	/**
	 * Starts empty and is replaced in the constructor. onCreate and onOpen compare it
	 * case-insensitively against package names, and when no branch matches, only serverlist is
	 * created.
	 */
	private String mAppPackageName = "";

	public static final String DATABASENAME_QNAP = "qnap_db";	//Common library version
	public static final String DATABASENAME_QVR = "qvr_db";

	/**
	 * Returned by getDefaultDatabaseName for the matching package. Each distinct name opened
	 * through the constructor is a separate file with its own stored version and schema.
	 */
	public static final String DATABASENAME_QPHOTO = "qhoto_db";
	public static final String DATABASENAME_QPHOTOHD = "qhotohd_db";
	public static final String DATABASENAME_QMUSIC = "qmusic_db";
	public static final String DATABASENAME_QMUSICHD = "qmusichd_db";
	public static final String DATABASENAME_QVIDEO = "qvideo_db";
	public static final String DATABASENAME_QGET = "QG_db";

	public static final String DATABASENAME_QMANAGER = "qmanager_universal_db";
	public static final String DATABASENAME_QMANAGERHD = "qmanagerhd_db";
	public static final String DATABASENAME_QSYNC = "qsync_db";
	public static final String DATABASENAME_QFILE = "qfile_universal_db";
	public static final String DATABASENAME_QFILEHD = "qfilehd_db";

	public static final String DATABASENAME_SYNCED_VIEW = "synced_view_db";
	
	public static final String DATABASENAME_QMEDIA = "qmedia_db";
	public static final String DATABASENAME_QNOTES3 = "qnotes3_db";

	
	public static final String DATABASENAME_QMAIL = "qmail_db";
	
	// Fujitsu and generic editions
	public static final String DATABASENAME_QMANAGER_FUJITSU = "fujitsunasmanager_universal_db";
	public static final String DATABASENAME_QMANAGER_GENERIC = "nassystemmanager_universal_db";
	public static final String DATABASENAME_QFILE_FUJITSU = "fujitsunasexplorer_universal_db";
	public static final String DATABASENAME_QFILE_GENERIC = "nasfileexplorer_universal_db";
	
	/**
	 * getDefaultDatabaseVersion picks DATABASEVERSION_QGET for the QG_db name and
	 * DATABASEVERSION_QNAP for every other name. Raising the version passed to the constructor is
	 * what makes the helper call onUpgrade on files that already exist.
	 */
	public static final int DATABASEVERSION_QMAIL = 4;
	public static final int DATABASEVERSION_QGET = 12;
	public static final int DATABASEVERSION_QNAP = 5;

	/**
	 * The base constructor does not open the file, so mAppPackageName is already set by the time
	 * onCreate or onOpen first runs from one of the getters.
	 */
	public QCL_SQLiteDatabaseManager(Context appcontext, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(appcontext, name, factory, version);
		mContext = appcontext;
		mAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(appcontext);
	}
	
	/**
	 * The base helper calls this only for a file whose stored version is 0, inside its transaction
	 * and before onOpen; an exception here rolls the schema back and the getter's attempt throws.
	 * When reached through this class's getters, mDatabaseLock is already held by this thread, and
	 * Java monitors are reentrant, so the block below does not wait.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		synchronized (mDatabaseLock) {
			String SQL;
			// Every NOT NULL column without a DEFAULT, such as remember_password, port or
			// cloud_device_type, must be given on each insert or SQLite rejects the row. unique_id
			// is UNIQUE, so a second row with the same value fails with a constraint error.
			// BOOLEAN and DATETIME are not SQLite storage types; such columns get NUMERIC
			// affinity, so true and false are held as numbers.
			SQL = "CREATE TABLE if not exists serverlist (" +
					"_id INTEGER primary key autoincrement, " +
					"unique_id text not null UNIQUE, " + 
					"pair_id text, " + 
					"name text not null, "+
					"hostip text not null, "+
					"internetip text, "+
					"localip text, "+
					"mycloudnas text, "+
					"ddns text, "+
					"login_id text, "+
					"login_password text, "+
					"remember_password BOOLEAN not null," + // bool
					"ssl_login BOOLEAN not null," + // bool
					"port INTEGER not null," + // int
					"system_port INTEGER not null," + // int
					"system_ssl_port INTEGER not null," + // int
					"web_port INTEGER not null," + // int
					"web_ssl_port INTEGER not null," + // int
					"time_used DATETIME not null," + // date
					"webdav_port text, "+
					"login_refresh text, " +
					"song_cache_number text, " +
					"photo_auto_upload_path text, " +
					"nas_uid text, " +
					"fw_version text, " +
					"fw_number text, " +
					"fw_build text, " +
					"mac0 text, " +
					"mac_list text, " +
					"internal_http_port text, " +
					"internal_https_port text, " +
					"external_http_port text, " +
					"external_https_port text, " +
					"last_connect_address text, " +
					"last_connect_port text, " +
					"already_try_address_list text, " +
					"connect_list text, " +
					"last_connect_type text, " +
					"remember_login_first_priority text, " +
					"use_auto_port BOOLEAN not null," + // bool
					"user_input_internal_port text, " +
					"user_input_external_port text, " +
					"user_input_port_mode INTEGER not null," + // int
					"model_name text, " +
					"internal_model_name text, " +
					"display_model_name text, " +
					"is_qgenie BOOLEAN not null," + // bool
					"is_guest_login BOOLEAN not null," + // bool
					"login_first_priority text, " +
					"unknown_domainip BOOLEAN not null, " + // bool
					"system_cmd_process_failed BOOLEAN not null, " + // bool
					"user_home BOOLEAN not null, " + // bool
					"qsync BOOLEAN not null, " + // bool
					"qsync_folder BOOLEAN not null, " + // bool
					"qsync_ver text, " +
					"ssl_certificate_stored BOOLEAN not null, " + // bool
					"pair_status INTEGER not null, " + // int
					"unpair_status INTEGER not null, " + // int
					"need_to_update_pair_at_next_login BOOLEAN not null, " + // bool
					"qtoken text, " +
					"group_uid text," +
					"tv_remote_devices BOOLEAN, " +
					"is_openin_nas BOOLEAN not null, " + // bool
					"openin_upload_path text, " +
					"has_ssl_login_pass BOOLEAN not null, " + // bool
					"NasUserUid text, " + // text
					"is_newserver BOOLEAN not null, " + // bool
					"is_support_sleep_mode BOOLEAN not null, " + // bool
					"is_check_file_system_not_show_again BOOLEAN, " + // bool
					"is_monitorfolder_nas BOOLEAN not null, " + // bool
					"monitorfolder_upload_path text, " +
					"monitorfolder_upload_displaypath text, " +
					"photo_auto_upload_displaypath text, " +
					"openin_upload_displaypath text, " +
                    "cloud_qid text, " +
                    "cloud_device_id text, " +
                    "cloud_device_type INTEGER not null, " + // int
                    "cloud_access_token text, " +
                    "cloud_refresh_token text, " +
					"cloud_access_permission text DEFAULT '1', " +
					"func_bit INTEGER DEFAULT 0, " +
					"cuid text, "+
					"recycle BOOLEAN, " +
					"metadata BLOB, " +
					"is_qts_hero_server BOOLEAN, " +
					"nas_device_name text, "+
					"try_default_port BOOLEAN DEFAULT 0, " + // bool, written by QBW_ServerController
					"myqnapcloudlink_enable BOOLEAN not null " + // bool
					");";
			// IF NOT EXISTS keeps this from failing when the table is present. It also means a
			// column added to this statement never reaches a table that already exists; that needs
			// an ALTER TABLE during an upgrade.
			db.execSQL(SQL);
			// At most one branch runs, chosen by the package name, and every file gets serverlist
			// whichever branch matches.
			if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile")) 
			{
				SQL = "CREATE TABLE if not exists autouploadalbumtable (" +
						"_id INTEGER primary key autoincrement, " +
						"time_used DATETIME not null, " + // date
						"display_name text not null, "+
						"bucket_id text, " +
						"album_id text" +
						");";
				db.execSQL(SQL);
				
				// QsyncServer is created here only. onOpen does not repeat it, so only files first
				// created by the com.zendavel.qfile package have this table.
				SQL = "CREATE TABLE if not exists QsyncServer (" +
						"_id INTEGER primary key autoincrement, " +
						"QsyncServerID text not null, " + 
						"time_used DATETIME not null" + // date
						");";
				db.execSQL(SQL);
				
				// cachefilelist points at a server only through the server_uniqueid text, with no
				// foreign key, so deleting a serverlist row leaves its cache rows in place unless
				// a caller removes them.
				SQL = "CREATE TABLE if not exists cachefilelist (" +
						"_id INTEGER primary key autoincrement, " +
						"server_uniqueid text not null, "+
						"file_name text not null, "+
						"nas_file_time text not null, "+
						"cache_file_time text not null" +
						");";
				db.execSQL(SQL);
			}
			else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) 
			{
				// Entries are tied to a server by the server_id text, again without a foreign key.
				// Only server_id, FileName, FileType, Extension and time_used are required; all
				// tag columns are optional text.
				SQL = "CREATE TABLE if not exists fileinfolist (" +
						"_id INTEGER primary key autoincrement, " +
						"server_id text not null, " +
						"FileName text not null, "+
						"FileType text not null, " +
						"Extension text not null, "+
						"LinkID text, "+
						"SongID text, "+
						"ImagePath text, "+
						"audio_playtime text, "+
						"Title text, "+
						"Artist text, "+
						"Album text, "+
						"Tracknumber text, "+
						"Genre text,"+
						"Year text,"+
						"favorite text,"+
						"time_used DATETIME not null" + // date
						");";
				db.execSQL(SQL);
			}			
			else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
			{
				// Both photo package names share this branch, so each gets the same bgmList table
				// in its own file.
				SQL = "CREATE TABLE if not exists bgmList (" +
						"_id INTEGER primary key autoincrement, " +
						"Name text not null, "+
						"Path text not null " +
						");";
				db.execSQL(SQL);
			}
			else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qsync"))
			{
				// MonitorServer repeats most serverlist columns, but unique_id is not UNIQUE here.
				// The table also lacks fw_number, fw_build, is_check_file_system_not_show_again
				// and every column from cloud_qid onward, so copying rows between the two tables
				// needs an explicit column list.
				SQL = "CREATE TABLE if not exists MonitorServer (" +
						"_id INTEGER primary key autoincrement, " +
						"unique_id text not null, " + 
						"pair_id text, " + 
						"name text not null, "+
						"hostip text not null, "+
						"internetip text, "+
						"localip text, "+
						"mycloudnas text, "+
						"ddns text, "+
						"login_id text, "+
						"login_password text, "+
						"remember_password BOOLEAN not null," + // bool
						"ssl_login BOOLEAN not null," + // bool
						"port INTEGER not null," + // int
						"system_port INTEGER not null," + // int
						"system_ssl_port INTEGER not null," + // int
						"web_port INTEGER not null," + // int
						"web_ssl_port INTEGER not null," + // int
						"time_used DATETIME not null," + // date
						"webdav_port text, "+
						"login_refresh text, " +
						"song_cache_number text, " +
						"photo_auto_upload_path text, " +
						"nas_uid text, " +
						"fw_version text, " +
						"mac0 text, " +
						"mac_list text, " +
						"internal_http_port text, " +
						"internal_https_port text, " +
						"external_http_port text, " +
						"external_https_port text, " +
						"last_connect_address text, " +
						"last_connect_port text, " +
						"already_try_address_list text, " +
						"connect_list text, " +
						"last_connect_type text, " +
						"remember_login_first_priority text, " +
						"use_auto_port BOOLEAN not null," + // bool
						"user_input_internal_port text, " +
						"user_input_external_port text, " +
						"user_input_port_mode INTEGER not null," + // int
						"model_name text, " +
						"internal_model_name text, " +
						"display_model_name text, " +
						"is_qgenie BOOLEAN not null," + // bool
						"is_guest_login BOOLEAN not null," + // bool
						"login_first_priority text, " +
						"unknown_domainip BOOLEAN not null, " + // bool
						"system_cmd_process_failed BOOLEAN not null, " + // bool
						"user_home BOOLEAN not null, " + // bool
						"qsync BOOLEAN not null, " + // bool
						"qsync_folder BOOLEAN not null, " + // bool
						"qsync_ver text, " +
						"ssl_certificate_stored BOOLEAN not null, " + // bool
						"pair_status INTEGER not null, " + // int
						"unpair_status INTEGER not null, " + // int
						"need_to_update_pair_at_next_login BOOLEAN not null, " + // bool
						"qtoken text, " +
						"group_uid text," +
						"tv_remote_devices BOOLEAN, " +
						"is_openin_nas BOOLEAN not null, " + // bool
						"openin_upload_path text, " +
						"has_ssl_login_pass BOOLEAN not null, " + // bool
						"NasUserUid text, " + // text
						"is_newserver BOOLEAN not null, " + // bool
						"is_support_sleep_mode BOOLEAN not null, " + // bool
						"is_monitorfolder_nas BOOLEAN not null, " + // bool
						"monitorfolder_upload_path text, " +
						"monitorfolder_upload_displaypath text, " +
						"photo_auto_upload_displaypath text, " +
						"openin_upload_displaypath text " +
						");";
				db.execSQL(SQL);
				
				// The profile table and its view come from QCL_ServerProfileListDatabase, so their
				// SQL is defined there. Here the view statement runs after the table statement,
				// inside the same creation transaction.
				SQL = QCL_ServerProfileListDatabase.CREATE_TABLE_SQL;
				db.execSQL(SQL);
				
				SQL = QCL_ServerProfileListDatabase.CREATE_VIEW_SQL;
				db.execSQL(SQL);
			}
		}
	}
	/**
	 * Runs on every successful open, after onCreate or onUpgrade and outside their transaction.
	 * Re-issuing the CREATE TABLE IF NOT EXISTS statements gives an existing file any table it
	 * lacks; where a table exists, its statement does nothing.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		synchronized (mDatabaseLock) {
			super.onOpen(db);
			String SQL;
			// Keep this copy identical to the one in onCreate. On a new file onCreate runs first
			// and this statement then does nothing, while on an older file without serverlist this
			// is the copy that defines the table.
			SQL = "CREATE TABLE if not exists serverlist (" +
					"_id INTEGER primary key autoincrement, " +
					"unique_id text not null UNIQUE, " + 
					"pair_id text, " + 
					"name text not null, "+
					"hostip text not null, "+
					"internetip text, "+
					"localip text, "+
					"mycloudnas text, "+
					"ddns text, "+
					"login_id text, "+
					"login_password text, "+
					"remember_password BOOLEAN not null," + // bool
					"ssl_login BOOLEAN not null," + // bool
					"port INTEGER not null," + // int
					"system_port INTEGER not null," + // int
					"system_ssl_port INTEGER not null," + // int
					"web_port INTEGER not null," + // int
					"web_ssl_port INTEGER not null," + // int
					"time_used DATETIME not null," + // date
					"webdav_port text, "+
					"login_refresh text, " +
					"song_cache_number text, " +
					"photo_auto_upload_path text, " +
					"nas_uid text, " +
					"fw_version text, " +
					"fw_number text, " +
					"fw_build text, " +
					"mac0 text, " +
					"mac_list text, " +
					"internal_http_port text, " +
					"internal_https_port text, " +
					"external_http_port text, " +
					"external_https_port text, " +
					"last_connect_address text, " +
					"last_connect_port text, " +
					"already_try_address_list text, " +
					"connect_list text, " +
					"last_connect_type text, " +
					"remember_login_first_priority text, " +
					"use_auto_port BOOLEAN not null," + // bool
					"user_input_internal_port text, " +
					"user_input_external_port text, " +
					"user_input_port_mode INTEGER not null," + // int
					"model_name text, " +
					"internal_model_name text, " +
					"display_model_name text, " +
					"is_qgenie BOOLEAN not null," + // bool
					"is_guest_login BOOLEAN not null," + // bool
					"login_first_priority text, " +
					"unknown_domainip BOOLEAN not null, " + // bool
					"system_cmd_process_failed BOOLEAN not null, " + // bool
					"user_home BOOLEAN not null, " + // bool
					"qsync BOOLEAN not null, " + // bool
					"qsync_folder BOOLEAN not null, " + // bool
					"qsync_ver text, " +
					"ssl_certificate_stored BOOLEAN not null, " + // bool
					"pair_status INTEGER not null, " + // int
					"unpair_status INTEGER not null, " + // int
					"need_to_update_pair_at_next_login BOOLEAN not null, " + // bool
					"qtoken text, " +
					"group_uid text," +
					"tv_remote_devices BOOLEAN, " +
					"is_openin_nas BOOLEAN not null, " + // bool
					"openin_upload_path text, " +
					"has_ssl_login_pass BOOLEAN not null, " + // bool
					"NasUserUid text, " + // text
					"is_newserver BOOLEAN not null, " + // bool
					"is_support_sleep_mode BOOLEAN not null, " + // bool
					"is_check_file_system_not_show_again BOOLEAN, " + // bool
					"is_monitorfolder_nas BOOLEAN not null, " + // bool
					"monitorfolder_upload_path text, " +
					"monitorfolder_upload_displaypath text, " +
					"photo_auto_upload_displaypath text, " +
					"openin_upload_displaypath text, " +
                    "cloud_qid text, " +
                    "cloud_device_id text, " +
                    "cloud_device_type INTEGER not null, " + // int
                    "cloud_access_token text, " +
                    "cloud_refresh_token text, " +
					"cloud_access_permission text DEFAULT '1', " +
					"func_bit INTEGER DEFAULT 0, " +
					"cuid text, "+
					"recycle BOOLEAN, " +
					"metadata BLOB, " +
					"is_qts_hero_server BOOLEAN, " +
					"nas_device_name text, " +
					"try_default_port BOOLEAN DEFAULT 0, " + // bool, written by QBW_ServerController
					"myqnapcloudlink_enable BOOLEAN not null " + // bool
					");";
			db.execSQL(SQL);
			// Same package test as in onCreate. A table added to a branch there also belongs here
			// if files already on a device should get it.
			if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile")) 
			{
				SQL = "CREATE TABLE if not exists autouploadalbumtable (" +
						"_id INTEGER primary key autoincrement, " +
						"time_used DATETIME not null, " + // date
						"display_name text not null, "+
						"bucket_id text, " +
						"album_id text" +
						");";
				db.execSQL(SQL);
				
				SQL = "CREATE TABLE if not exists cachefilelist (" +
						"_id INTEGER primary key autoincrement, " +
						"server_uniqueid text not null, "+
						"file_name text not null, "+
						"nas_file_time text not null, "+
						"cache_file_time text not null" +
						");";
				db.execSQL(SQL);
			}
			else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) 
			{
				SQL = "CREATE TABLE if not exists fileinfolist (" +
						"_id INTEGER primary key autoincrement, " +
						"server_id text not null, " +
						"FileName text not null, "+
						"FileType text not null, " +
						"Extension text not null, "+
						"LinkID text, "+
						"SongID text, "+
						"ImagePath text, "+
						"audio_playtime text, "+
						"Title text, "+
						"Artist text, "+
						"Album text, "+
						"Tracknumber text, "+
						"Genre text,"+
						"Year text,"+
						"favorite text,"+
						"time_used DATETIME not null" + // date
						");";
				db.execSQL(SQL);
			}			
			else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
			{
				SQL = "CREATE TABLE if not exists bgmList (" +
						"_id INTEGER primary key autoincrement, " +
						"Name text not null, "+
						"Path text not null " +
						");";
				db.execSQL(SQL);
			}
			else if (mAppPackageName.equalsIgnoreCase("com.zendavel.qsync"))
			{
				SQL = "CREATE TABLE if not exists MonitorServer (" +
						"_id INTEGER primary key autoincrement, " +
						"unique_id text not null, " + 
						"pair_id text, " + 
						"name text not null, "+
						"hostip text not null, "+
						"internetip text, "+
						"localip text, "+
						"mycloudnas text, "+
						"ddns text, "+
						"login_id text, "+
						"login_password text, "+
						"remember_password BOOLEAN not null," + // bool
						"ssl_login BOOLEAN not null," + // bool
						"port INTEGER not null," + // int
						"system_port INTEGER not null," + // int
						"system_ssl_port INTEGER not null," + // int
						"web_port INTEGER not null," + // int
						"web_ssl_port INTEGER not null," + // int
						"time_used DATETIME not null," + // date
						"webdav_port text, "+
						"login_refresh text, " +
						"song_cache_number text, " +
						"photo_auto_upload_path text, " +
						"nas_uid text, " +
						"fw_version text, " +
						"mac0 text, " +
						"mac_list text, " +
						"internal_http_port text, " +
						"internal_https_port text, " +
						"external_http_port text, " +
						"external_https_port text, " +
						"last_connect_address text, " +
						"last_connect_port text, " +
						"already_try_address_list text, " +
						"connect_list text, " +
						"last_connect_type text, " +
						"remember_login_first_priority text, " +
						"use_auto_port BOOLEAN not null," + // bool
						"user_input_internal_port text, " +
						"user_input_external_port text, " +
						"user_input_port_mode INTEGER not null," + // int
						"model_name text, " +
						"internal_model_name text, " +
						"display_model_name text, " +
						"is_qgenie BOOLEAN not null," + // bool
						"is_guest_login BOOLEAN not null," + // bool
						"login_first_priority text, " +
						"unknown_domainip BOOLEAN not null, " + // bool
						"system_cmd_process_failed BOOLEAN not null, " + // bool
						"user_home BOOLEAN not null, " + // bool
						"qsync BOOLEAN not null, " + // bool
						"qsync_folder BOOLEAN not null, " + // bool
						"qsync_ver text, " +
						"ssl_certificate_stored BOOLEAN not null, " + // bool
						"pair_status INTEGER not null, " + // int
						"unpair_status INTEGER not null, " + // int
						"need_to_update_pair_at_next_login BOOLEAN not null, " + // bool
						"qtoken text, " +
						"group_uid text," +
						"tv_remote_devices BOOLEAN, " +
						"is_openin_nas BOOLEAN not null, " + // bool
						"openin_upload_path text, " +
						"has_ssl_login_pass BOOLEAN not null, " + // bool
						"NasUserUid text, " + // text
						"is_newserver BOOLEAN not null, " + // bool
						"is_support_sleep_mode BOOLEAN not null, " + // bool
						"is_monitorfolder_nas BOOLEAN not null, " + // bool
						"monitorfolder_upload_path text, " +
						"monitorfolder_upload_displaypath text, " +
						"photo_auto_upload_displaypath text, " +
						"openin_upload_displaypath text " +
						");";
				db.execSQL(SQL);
				// These run again on every open, so both statements from
				// QCL_ServerProfileListDatabase have to succeed on a file that already has the
				// table and view, or the open fails.
				SQL = QCL_ServerProfileListDatabase.CREATE_TABLE_SQL;
				db.execSQL(SQL);
				
				SQL = QCL_ServerProfileListDatabase.CREATE_VIEW_SQL;
				db.execSQL(SQL);
			}
		}
	}
	
	/**
	 * Takes this helper's monitor, then mDatabaseLock, so the database is not closed while another
	 * thread is opening any instance of this class through a getter or running a schema callback.
	 */
	@Override
	public synchronized void close()
	{
		// touch SQLite3 only the mDatabaseLock is granted
		synchronized (mDatabaseLock) {
			super.close();
		}
	}
	
	/**
	 * Runs inside the base helper's upgrade transaction, which records newVersion afterward when
	 * nothing throws. So if beforeUpgradeVersion returns false and afterUpgradeVersion is skipped,
	 * the file is still marked upgraded, and this method will not run again for that pair.
	 * Example: a file at version 4 opened with DATABASEVERSION_QNAP (5) arrives here with 4 and 5.
	 */
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion < newVersion)
		{
			QCL_GlobalValueDatabase globalDb=new QCL_GlobalValueDatabase();
			// carries data from beforeUpgradeVersion to afterUpgradeVersion
			ArrayList<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
			// afterUpgradeVersion runs only when beforeUpgradeVersion reports true. listMap starts
			// empty, so the second step sees only what the first one added, and both get the same
			// db, context and version pair.
			if(globalDb.beforeUpgradeVersion(db,mContext,listMap,oldVersion,newVersion))
			{
				globalDb.afterUpgradeVersion(db,mContext,listMap,oldVersion,newVersion);
			}
		}
	}
	
	/**
	 * Tries the base getter once. On any exception it logs, closes the helper first when the
	 * message names DatabaseObjectNotClosedException, and tries once more. If the retry also
	 * throws, the error is only logged and null is returned, so callers must check for null.
	 */
	@Override 
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase temp = null;
		synchronized (mDatabaseLock) 
		{
			try
			{
				temp = super.getReadableDatabase();
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				String eString = e.getMessage();
				DebugLog.log(TAG + "Exception handle - getReadableDatabase again");
				
				try
				{
					// super.close() drops the helper's cached database object, so the retry opens
					// a new one instead of reusing it.
					if(eString != null && eString.contains("DatabaseObjectNotClosedException")) //prevent the database object is not closed problem
					{
						super.close();
					}
					// The retry runs whether or not the message matched; for any other error it
					// simply repeats the same open.
					temp = super.getReadableDatabase();
				}
				catch(Exception e1)
				{
					DebugLog.log(e1);
				}
			}
			
			// Returned while mDatabaseLock is still held; the caller then uses the handle without
			// the lock.
			return temp;
		}
	}
	/**
	 * Same single-retry path as getReadableDatabase but asks for a writable handle, which can also
	 * run onCreate, onUpgrade and onOpen. When both tries fail, nothing is thrown and the result
	 * is null.
	 */
	@Override 
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase temp = null;
		synchronized (mDatabaseLock) 
		{
			try
			{
				temp = super.getWritableDatabase();
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				String eString = e.getMessage();
				DebugLog.log(TAG + "Exception handle - getWritableDatabase again");
				
				try
				{
					if(eString != null && eString.contains("DatabaseObjectNotClosedException")) //prevent the database object is not closed problem
					{
						super.close();
					}
					temp = super.getWritableDatabase();
				}
				catch(Exception e1)
				{
					DebugLog.log(e1);
				}
			}
			
			return temp;
		}
	}
	/**
	 * Maps the current package name, compared ignoring case, to a file-name constant, and the
	 * first match wins. Example: com.zendavel.qvideo gives DATABASENAME_QVIDEO, "qvideo_db". Any
	 * package not listed falls through to DATABASENAME_QNAP.
	 */
	public static String getDefaultDatabaseName(Context context)
	{
		// Read from the context on each call, independent of any helper already constructed.
		String packageName = QCL_HelperUtil.getVlinkAppPackageName(context);
		if(packageName.equalsIgnoreCase("com.zendavel.qmusic")) 
		{
			return DATABASENAME_QMUSIC;
		}
		else if(packageName.equalsIgnoreCase("com.zendavel.qphoto"))
		{
			return DATABASENAME_QPHOTO;
		}
		else if(packageName.equalsIgnoreCase("com.zendavel.qvideo"))
		{
			return DATABASENAME_QVIDEO;
		}
		else if(packageName.equalsIgnoreCase("com.zendavel.qphotohd"))
		{
			return DATABASENAME_QPHOTOHD;
		}
		else if(packageName.equalsIgnoreCase("com.zendavel.qmanager"))
			return DATABASENAME_QMANAGER;
		else if(packageName.equalsIgnoreCase("com.fujitsu.fujitsumanager"))
			return DATABASENAME_QMANAGER_FUJITSU;
		else if(packageName.equalsIgnoreCase("com.mynasapp.genericqmanager"))
			return DATABASENAME_QMANAGER_GENERIC;
		else if(packageName.equalsIgnoreCase("com.zendavel.qmanagerhd"))
			return DATABASENAME_QMANAGERHD;
		else if(packageName.equalsIgnoreCase("com.zendavel.qsync"))
			return DATABASENAME_QSYNC;
		else if(packageName.equalsIgnoreCase("com.zendavel.qfile"))
			return DATABASENAME_QFILE;
		else if(packageName.equalsIgnoreCase("com.fujitsu.nasexplorer"))
			return DATABASENAME_QFILE_FUJITSU;
		else if(packageName.equalsIgnoreCase("com.mynasapp.genericqfile"))
			return DATABASENAME_QFILE_GENERIC;
		else if(packageName.equalsIgnoreCase("com.zendavel.qmail"))
			return DATABASENAME_QMAIL;
		else if(packageName.equalsIgnoreCase("com.zendavel.qmedia"))
			return DATABASENAME_QMEDIA;
		else if(packageName.equalsIgnoreCase("com.zendavel.com.qgetpro"))
			return DATABASENAME_QGET;
		else if(packageName.equalsIgnoreCase("com.zendavel.qvrproclient"))
			return DATABASENAME_QVR;
		else if(packageName.equalsIgnoreCase("com.zendavel.mobile.qnotes3"))
			return DATABASENAME_QNOTES3;
		
		return DATABASENAME_QNAP;
	}
	 /**
	  * Derives the version from the file name chosen above. Only the QG_db name, which
	  * getDefaultDatabaseName returns for com.zendavel.com.qgetpro, gets DATABASEVERSION_QGET
	  * (12); every other name gets DATABASEVERSION_QNAP (5).
	  */
	 public static int getDefaultDatabaseVersion(Context context){
        String defaultVersion = getDefaultDatabaseName(context);
        // "QG_db" is the literal value of DATABASENAME_QGET, so changing that constant means
        // changing this string too.
        if(defaultVersion.equalsIgnoreCase("QG_db"))
            return DATABASEVERSION_QGET;
        return DATABASEVERSION_QNAP;
    }
}
