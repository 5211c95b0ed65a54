package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.ShareInfo;

import java.util.ArrayList;

/**
 * Table and column name constants, SQL create statements and database helpers.
 * Inserting or updating a notebook also stores its share info and account list entry.
 */
public class DBUtility  {
	private static final String TAG = "DBUtility";

	// database tables
	public static final String TABLE_NOTEBOOK = "notebook";
	public static final String TABLE_SECTION = "section";
	public static final String TABLE_NOTE = "note";
	public static final String TABLE_NOTE_CONTENT = "note_content";
	public static final String TABLE_TAG = "tag";
	public static final String TABLE_NOTE_TAG = "note_tag";
	public static final String TABLE_SYNC = "sync";
	public static final String TABLE_IMAGE_CACHE = "image_cache";
	public static final String TABLE_CLIP_PATH = "clip_path";
	public static final String TABLE_ACCOUNT_ID_LIST = "account_id_list";
	public static final String TABLE_SHARE = "share";
	public static final String TABLE_SITE_INFO = "site_info";
	public static final String TABLE_SHARE_INFO = "share_info";
	public static final String TABLE_TASK = "task";
	public static final String TABLE_USER_TASK_PATH = "task_user_path";

	// database notebook table columns
	
	public static final String COLUMN_NOTEBOOK_ID = "nb_id";
	public static final String COLUMN_NOTEBOOK_NAME = "nb_name";
	public static final String COLUMN_NOTEBOOK_TYPE = "nb_type";
	public static final String COLUMN_NOTEBOOK_IS_DEFAULT = "is_default";
	public static final String COLUMN_NOTEBOOK_CREATOR = "creator";
	public static final String COLUMN_NOTEBOOK_SECTION_NUMBER = "section_number";
	public static final String COLUMN_NOTEBOOK_CREATE_TIME = "create_time";
	public static final String COLUMN_NOTEBOOK_UPDATE_TIME = "update_time";
	public static final String COLUMN_NOTEBOOK_ENABLED = "enabled";
	public static final String COLUMN_NOTEBOOK_IS_SYNCED = "is_synced";
	public static final String COLUMN_NOTEBOOK_MOUNT_USER_ID = "mount_userid";
	public static final String COLUMN_NOTEBOOK_CONNECTION_ID = "connectionid";
	public static final String COLUMN_NOTEBOOK_VER = "ver";

	// database section table columns
	
	public static final String COLUMN_SECTION_ID = "sec_id";
	/**
	 * This is the same column name as the notebook id. The section table stores the server
	 * notebook id under nb_id.
	 */
	public static final String COLUMN_SECTION_NOTEBOOK_ID = "nb_id";
	public static final String COLUMN_LOCAL_SECTION_NOTEBOOK_ID = "local_nb_id";
	public static final String COLUMN_SECTION_NAME = "sec_name";
	public static final String COLUMN_SECTION_TYPE = "sec_type";
	public static final String COLUMN_SECTION_IS_DEFAULT = "is_default";
	public static final String COLUMN_SECTION_CREATOR = "creator";
	public static final String COLUMN_SECTION_NOTE_NUMBER = "note_number";
	public static final String COLUMN_SECTION_CREATE_TIME = "create_time";
	public static final String COLUMN_SECTION_UPDATE_TIME = "update_time";
	public static final String COLUMN_SECTION_IS_SYNCED = "is_synced";
	public static final String COLUMN_SECTION_ENABLED = "enabled";
	public static final String COLUMN_SECTION_VER = "ver";

	// database note table columns
	
	public static final String COLUMN_NOTE_ID = "note_id";
	/**
	 * Column names such as sec_id, nb_id, creator, is_default and enabled repeat across tables. A
	 * change to one constant only affects the statements that use it.
	 */
	public static final String COLUMN_NOTE_SECTION_ID = "sec_id";
	public static final String COLUMN_LOCAL_NOTE_SECTION_ID = "local_sec_id";
	public static final String COLUMN_NOTE_NOTEBOOK_ID = "nb_id";
	public static final String COLUMN_LOCAL_NOTE_NOTEBOOK_ID = "local_nb_id";
	public static final String COLUMN_NOTE_TMP_ID = "tmp_id";
	public static final String COLUMN_NOTE_NAME = "note_name";
	public static final String COLUMN_NOTE_CREATOR = "creator";
	public static final String COLUMN_NOTE_TYPE = "note_type";
	public static final String COLUMN_NOTE_IS_DEFAULT = "is_default";
	public static final String COLUMN_NOTE_COVER_URL = "cover_url";
	public static final String COLUMN_NOTE_CONTENT = "content";
	public static final String COLUMN_NOTE_OFFLINE_CONTENT = "offline_content";
	public static final String COLUMN_NOTE_STEPS = "content_change";
	public static final String COLUMN_OFFLINE_NOTE_STEPS = "offline_steps";
	public static final String COLUMN_OFFLINE_VERSION = "offline_version";
	public static final String COLUMN_SHARED_WEB_DOMAIN = "shared_web_domain";
	public static final String COLUMN_CLIP_WEB_URL = "clip_web_url";
	public static final String COLUMN_WEB_CLIPPING = "web_clipping";
	public static final String COLUMN_SHARE_LINK = "share_link";
	public static final String COLUMN_NOTE_SUMMARY = "summary";
	public static final String COLUMN_NOTE_LONGITUDE = "longitude";
	public static final String COLUMN_NOTE_LATITUDE = "latitude";
	public static final String COLUMN_NOTE_CREATE_TIME = "create_time";
	public static final String COLUMN_NOTE_UPDATE_TIME = "update_time";
	public static final String COLUMN_NOTE_PERMANENT_DELETE = "permanent_delete";
	public static final String COLUMN_NOTE_ENABLED = "enabled";
	public static final String COLUMN_NOTE_STATUS = "status";
	public static final String COLUMN_NOTE_IS_SYNCED = "is_synced";
	public static final String COLUMN_NOTE_MOUNT_USER_ID = "mount_userid";
	public static final String COLUMN_NOTE_CONNECTION_ID = "connectionid";
	public static final String COLUMN_NOTE_VER = "ver";
	public static final String COLUMN_NOTE_ENCRYPT = "encrypt";
	public static final String COLUMN_NOTE_ENCRYPT_CODE = "encrypt_code";
	public static final String COLUMN_NOTE_ENCRYPT_STATUS = "encrypt_status";
	public static final String COLUMN_NOTE_SHARED = "shared";



	// database note content table columns
	
	public static final String COLUMN_NOTE_CONTENT_ID = "note_id";
	public static final String COLUMN_NOTE_CONTENT_TEXT = "content_text";
	public static final String COLUMN_NOTE_CONTENT_CONTENT = "content";
	public static final String COLUMN_NOTE_CONTENT_VERSION = "version";
	public static final String COLUMN_NOTE_CONTENT_USER_COLOR = "user_color";
	public static final String COLUMN_NOTE_CONTENT_IS_LOCK = "is_lock";

	// database site info table columns
	
	public static final String COLUMN_SITE_ID = "site_id";
	public static final String COLUMN_SITE_CONNECTION_NAME = "connection_name";
	public static final String COLUMN_SITE_TYPE = "site_type";
	public static final String COLUMN_SITE_HOST="host";
	public static final String COLUMN_SITE_PORT="port";
	public static final String COLUMN_SITE_MOUNT_USER_ID = "mount_userid";
	public static final String COLUMN_SITE_CONNECTION_ID = "connectionid";
	public static final String COLUMN_SITE_USERNAME = "username";
	public static final String COLUMN_SITE_USER = "user_site";

	// database share info table columns
	
	public static final String COLUMN_SHARE_INFO_ID = "share_info_id";
	public static final String COLUMN_SHARE_INFO_TYPE = "share_info_type";
	public static final String COLUMN_SHARE_INFO_LOCAL_ID = "share_info_local_id";
	public static final String COLUMN_SHARE_INFO_SERVER_ID = "share_info_server_id";
	public static final String COLUMN_SHARE_INFO_PERMISSION = "share_info_permission";
	public static final String COLUMN_SHARE_INFO_ID_TYPE = "share_info_id_type";
	public static final String COLUMN_SHARE_INFO_MOUNT_ID = "share_info_mount_id";
	public static final String COLUMN_SHARE_INFO_CONNECTION_ID = "share_info_connection_id";
	public static final String COLUMN_SHARE_INFO_LEVEL = "share_info_level";

	// database share table columns
	
	public static final String COLUMN_SHARE_LINK_ID = "shqare_link_id";
	/**
	 * The share table's local key is share_local_id. The link id column name is used exactly as
	 * spelled here.
	 */
	public static final String COLUMN_LOCAL_SHARE_ID = "share_local_id";
	public static final String COLUMN_SHARE_NAME = "share_name";
	public static final String COLUMN_SHARE_TYPE = "share_type";
	public static final String COLUMN_SHARE_ACCOUNT = "shar_account";
	public static final String COLUMN_SHARE_USERNAME = "share_username";
	public static final String COLUMN_SHARE_USERSITE = "share_user_site";
	public static final String COLUMN_SHARE_PERMISSION = "share_permission";
	public static final String COLUMN_SHARE_PASSCODE_PROTECTED = "share_passcode_protected";
	public static final String COLUMN_SHARE_OWNER_USER = "share_owner_user";
	public static final String COLUMN_SHARE_MOUNT_USER_ID = "share_mount_user_id";
	public static final String COLUMN_SHARE_CONNECTION_ID ="share_connection_id";
	public static final String COLUMN_SHARE_CREATE_TIME ="share_create_time";

	// database sync table columns
	
	public static final String COLUMN_SYNC_ID = "sync_id";
	public static final String COLUMN_SYNC_LOCAL_ID = "local_id";
	public static final String COLUMN_SYNC_TYPE = "type";
	public static final String COLUMN_SYNC_UPDATE_TIME = "update_time";

	// database image cache table columns

	public static final String COLUMN_IMAGE_CACHE_ID = "image_cache_id";
	public static final String COLUMN_IMAGE_CACHE_FILE = "file";
	public static final String COLUMN_IMAGE_CACHE_URL = "url";
	public static final String COLUMN_IMAGE_CACHE_TIME = "insert_time";
	public static final String COLUMN_IMAGE_CACHE_NOTE_ID = "note_id";

	//cache folder name
	public static final String COLUMN_NOTE_CACHE_FOLDER_NAME = "cache_folder_name";

	// database tag table columns
	
	public static final String COLUMN_TAG_ID = "tag_id";
	public static final String COLUMN_LOCAL_TAG_ID = "local_tag_id";
	public static final String COLUMN_TAG_NAME = "tag_name";
	public static final String COLUMN_TAG_MOUNT_USER_ID = "mount_userid";
	public static final String COLUMN_TAG_CONNECTION_ID = "connectionid";
	public static final String COLUMN_TAG_UPDATE_TIME = "update_time";

	// database note tag table columns
	
	public static final String COLUMN_NOTETAG_TAG_ID = "tag_id";
	public static final String COLUMN_NOTETAG_NOTE_ID = "note_id";

	// local id columns
	
	public static final String COLUMN_LOCAL_NOTEBOOK_ID = "local_nb_id";
	public static final String COLUMN_LOCAL_SECTION_ID = "local_sec_id";
	public static final String COLUMN_LOCAL_NOTE_ID = "local_note_id";
	public static final String COLUMN_LOCAL_NOTE_CONTENT_ID = "local_note_content_id";

	// database account id list table columns
	public static final String COLUMN_ACCOUNT_ID_MOUNT_ID = "mount_id";
	/**
	 * This is "connection_id", unlike the "connectionid" spelling used by the notebook, note, tag
	 * and site tables.
	 */
	public static final String COLUMN_ACCOUNT_ID_CONNECTIONID="connection_id";
	public static final String COLUMN_ACCOUNT_ID_LIST_LOCAL_NOTEBOOK="local_notebook_id";

	public static final String COLUMN_TASK_ID = "task_id";
	public static final String COLUMN_TASK_CONTENT = "task_content";
	public static final String COLUMN_TASK_RAW_DATA = "task_raw_data";
	public static final String COLUMN_TASK_NOTE_ID = "task_note_id";
	public static final String COLUMN_TASK_NOTE_NAME = "task_note_name";
	public static final String COLUMN_TASK_NOTEBOOK_ID = "task_notebook_id";
	public static final String COLUMN_TASK_NOTEBOOK_NAME = "task_notebook_name";
	public static final String COLUMN_TASK_SECTION_ID = "task_section_id";
	public static final String COLUMN_LOCAL_TASK_ID = "local_task_id";
	public static final String COLUMN_TASK_NEED_SYNC = "task_need_sync";
	public static final String COLUMN_TASK_SECTION_NAME = "task_section_name";
	public static final String COLUMN_TASK_CHECKED = "task_checked";

	public static final String COLUMN_TASK_USER = "task_user";
	public static final String COLUMN_TASK_CUID = "task_cuid";
	public static final String COLUMN_TASK_NOTEBOOK_PATH_ID = "task_notebook_path_id";
	public static final String COLUMN_TASK_SECTION_PATH_ID = "task_section_path_id";
	public static final String COLUMN_TASK_NOTEBOOK_PATH_NAME = "task_notebook_path_name";
	public static final String COLUMN_TASK_SECTION_PATH_NAME = "task_section_path_name";
	public static final String COLUMN_USER_TASK_STATUS = "user_task_status";
	public static final String COLUMN_USER_TASK_SOURCE = "user_task_source";
	public static final String COLUMN_LOCAL_USER_TASK_PATH_ID = "local_user_task_path_id";

	/**
	 * Reassigned from the helper on every insert or update call. It is shared by all callers.
	 */
	private static SQLiteDatabase db;
	
	// database creation statements
	public static final String CREATE_NOTEBOOK_TABLE = 
			"CREATE TABLE " + TABLE_NOTEBOOK + " (" 
					+ COLUMN_LOCAL_NOTEBOOK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NOTEBOOK_ID + " TEXT, "
					+ COLUMN_NOTEBOOK_NAME + " TEXT, "
					+ COLUMN_NOTEBOOK_TYPE + " INTEGER, "
					+ COLUMN_NOTEBOOK_IS_DEFAULT + " INTEGER, "
					+ COLUMN_NOTEBOOK_CREATOR + " TEXT, "
					+ COLUMN_NOTEBOOK_SECTION_NUMBER + " INTEGER, "
					+ COLUMN_NOTEBOOK_CREATE_TIME + " TEXT, "
					+ COLUMN_NOTEBOOK_UPDATE_TIME + " TEXT, "
					+ COLUMN_NOTEBOOK_ENABLED + " INTEGER, "
					+ COLUMN_NOTEBOOK_IS_SYNCED + " INTEGER, "
					+ COLUMN_NOTEBOOK_MOUNT_USER_ID + " TEXT,"
					+ COLUMN_NOTEBOOK_CONNECTION_ID + " TEXT,"
					+ COLUMN_NOTEBOOK_VER + " INTEGER"
					+ ")"; 

	public static final String CREATE_SECTION_TABLE = 
			"CREATE TABLE " + TABLE_SECTION + " (" 
					+ COLUMN_LOCAL_SECTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_SECTION_ID + " TEXT, "
					+ COLUMN_SECTION_NOTEBOOK_ID + " TEXT, "
					+ COLUMN_LOCAL_SECTION_NOTEBOOK_ID + " TEXT, "
					+ COLUMN_SECTION_NAME + " TEXT, "
					+ COLUMN_SECTION_TYPE + " INTEGER, "
					+ COLUMN_SECTION_IS_DEFAULT + " INTEGER, "
					+ COLUMN_SECTION_CREATOR + " TEXT, "
					+ COLUMN_SECTION_NOTE_NUMBER + " INTEGER, "
					+ COLUMN_SECTION_CREATE_TIME + " TEXT, "
					+ COLUMN_SECTION_UPDATE_TIME + " TEXT, "
					+ COLUMN_SECTION_IS_SYNCED + " INTEGER, "
					+ COLUMN_SECTION_ENABLED + " INTEGER, "
					+ COLUMN_SECTION_VER + " INTEGER"
					+ ")"; 

	/**
	 * Besides the note_* constants, this table also takes content_text and version from the note
	 * content constants and cache_folder_name. Renaming any of those changes this table as well.
	 */
	public static final String CREATE_NOTE_TABLE =
			"CREATE TABLE " + TABLE_NOTE +" ("
					+ COLUMN_LOCAL_NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NOTE_ID + " TEXT, "
					+ COLUMN_NOTE_SECTION_ID + " TEXT, "
					+ COLUMN_NOTE_NOTEBOOK_ID + " TEXT, "
					+ COLUMN_LOCAL_NOTE_SECTION_ID + " TEXT, "
					+ COLUMN_LOCAL_NOTE_NOTEBOOK_ID + " TEXT, "
					+ COLUMN_NOTE_TMP_ID +  " TEXT, "
					+ COLUMN_NOTE_NAME + " TEXT, "
					+ COLUMN_NOTE_CREATOR + " TEXT, "
					+ COLUMN_NOTE_TYPE + " INTEGER, "
					+ COLUMN_NOTE_IS_DEFAULT + " INTEGER, "
					+ COLUMN_NOTE_COVER_URL + " TEXT, "
					+ COLUMN_NOTE_CONTENT + " TEXT, "
					+ COLUMN_NOTE_OFFLINE_CONTENT + " TEXT, "
					+ COLUMN_OFFLINE_NOTE_STEPS + " TEXT, "
					+ COLUMN_OFFLINE_VERSION + " INTEGER, "
					+ COLUMN_SHARED_WEB_DOMAIN + " TEXT, "
					+ COLUMN_CLIP_WEB_URL + " TEXT, "
					+ COLUMN_WEB_CLIPPING + " INTEGER, "
					+ COLUMN_NOTE_CONTENT_TEXT + " TEXT, "
					+ COLUMN_NOTE_SUMMARY + " TEXT, "
					+ COLUMN_NOTE_LONGITUDE + " REAL, "
					+ COLUMN_NOTE_LATITUDE + " REAL, "
					+ COLUMN_NOTE_CREATE_TIME + " TEXT, "
					+ COLUMN_NOTE_UPDATE_TIME + " TEXT, "
					+ COLUMN_NOTE_ENABLED + " INTEGER, "
					+ COLUMN_NOTE_VER + " INTEGER,"
					+ COLUMN_NOTE_CONTENT_VERSION +" INTEGER,"
					+ COLUMN_NOTE_IS_SYNCED + " INTEGER, "
					+ COLUMN_NOTE_CACHE_FOLDER_NAME + " TEXT, "
					+ COLUMN_NOTE_STATUS + " TEXT, "
					+ COLUMN_NOTE_MOUNT_USER_ID + " TEXT,"
					+ COLUMN_NOTE_CONNECTION_ID + " TEXT,"
					+ COLUMN_NOTE_ENCRYPT + " INTEGER, "
					+ COLUMN_NOTE_ENCRYPT_CODE + " TEXT, "
					+ COLUMN_NOTE_ENCRYPT_STATUS + " INTEGER, "
					+ COLUMN_NOTE_SHARED + " INTEGER, "
					+ COLUMN_NOTE_STEPS + " TEXT, "
					+ COLUMN_NOTE_PERMANENT_DELETE + " INTEGER"
					+")";

	/**
	 * note_id is NOT NULL, so a content row cannot be inserted without its note id.
	 */
	public static final String CREATE_NOTE_CONTENT_TABLE =
			"CREATE TABLE "
					+ TABLE_NOTE_CONTENT + " ("
					+ COLUMN_LOCAL_NOTE_CONTENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NOTE_CONTENT_ID + " TEXT NOT NULL, "
					+ COLUMN_NOTE_CONTENT_TEXT + " TEXT, "
					+ COLUMN_NOTE_CONTENT_CONTENT + " TEXT, "
					+ COLUMN_NOTE_CONTENT_VERSION + " INTEGER, "
					+ COLUMN_NOTE_CONTENT_USER_COLOR + " TEXT, "
					+ COLUMN_NOTE_CONTENT_IS_LOCK + " INTEGER"
					+")";

	/**
	 * update_time is NOT NULL. Inserting a sync row without it fails.
	 */
	public static final String CREATE_SYNC_TABLE =
			"CREATE TABLE "
					+ TABLE_SYNC + " ("
					+ COLUMN_SYNC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_SYNC_LOCAL_ID + " TEXT, "
					+ COLUMN_SYNC_TYPE + " TEXT, "
					+ COLUMN_SYNC_UPDATE_TIME + " TEXT NOT NULL"
					+ ")";

	public static final String CREATE_TAG_TABLE =
			"CREATE TABLE " + TABLE_TAG + " (" 
					+ COLUMN_LOCAL_TAG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_TAG_ID + " TEXT, "
					+ COLUMN_TAG_NAME + " TEXT, "
					+ COLUMN_TAG_MOUNT_USER_ID + " TEXT, "
					+ COLUMN_TAG_CONNECTION_ID + " TEXT, "
					+ COLUMN_TAG_UPDATE_TIME + " TEXT"
					+ ")"; 

	/**
	 * This table has no key and no unique constraint, so the same tag/note pair can be stored more
	 * than once. Both ids must be non-null.
	 */
	public static final String CREATE_NOTETAG_TABLE = 
			"CREATE TABLE " + TABLE_NOTE_TAG + " (" 
					+ COLUMN_NOTETAG_TAG_ID + " TEXT NOT NULL, "
					+ COLUMN_NOTETAG_NOTE_ID + " TEXT NOT NULL"
					+ ")"; 

	/**
	 * url is NOT NULL. It is the only required value besides the generated id.
	 */
	public static final String CREATE_IMAGE_CACHE_TABLE = 
			"CREATE TABLE " + TABLE_IMAGE_CACHE + " (" 
					+ COLUMN_IMAGE_CACHE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_IMAGE_CACHE_URL + " TEXT NOT NULL, "
					+ COLUMN_IMAGE_CACHE_FILE + " TEXT, "
					+ COLUMN_IMAGE_CACHE_TIME + " TEXT, "
					+ COLUMN_IMAGE_CACHE_NOTE_ID + " TEXT"
					+ ")"; 

	/**
	 * This table has no key. Every row needs a local notebook id, and duplicates are only avoided
	 * by the callers checking first.
	 */
	public static final String CREATE_ACCOUNT_ID_LIST_TABLE = 
			"CREATE TABLE " + TABLE_ACCOUNT_ID_LIST + " (" 
					+ COLUMN_ACCOUNT_ID_LIST_LOCAL_NOTEBOOK + " TEXT NOT NULL, "
					+ COLUMN_ACCOUNT_ID_MOUNT_ID + " TEXT, "
					+ COLUMN_ACCOUNT_ID_CONNECTIONID + " TEXT"
					+ ")"; 

	/**
	 * The notebook, section and note id columns reuse nb_id, sec_id and note_id from the other
	 * tables' constants. Renaming one of those constants also renames the column here.
	 */
	public static final String CREATE_SHARE_TABLE = "CREATE TABLE " + TABLE_SHARE + " ("
			+ COLUMN_LOCAL_SHARE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SHARE_NAME + " TEXT, "
			+ COLUMN_SHARE_TYPE + " INTEGER, "
			+ COLUMN_NOTEBOOK_ID + " TEXT, "
			+ COLUMN_SECTION_ID + " TEXT, "
			+ COLUMN_NOTE_ID + " TEXT, "
			+ COLUMN_SHARE_ACCOUNT + " TEXT, "
			+ COLUMN_SHARE_USERNAME + " TEXT, "
			+ COLUMN_SHARE_USERSITE + " TEXT, "
			+ COLUMN_SHARE_LINK_ID + " TEXT, "
			+ COLUMN_SHARE_LINK + " TEXT, "
			+ COLUMN_SHARE_PASSCODE_PROTECTED + " BOOLEAN, "
			+ COLUMN_SHARE_PERMISSION + " INTEGER, "
			+ COLUMN_SHARE_OWNER_USER + " TEXT, "
			+ COLUMN_SHARE_CREATE_TIME + " TEXT, "
			+ COLUMN_SHARE_MOUNT_USER_ID + " TEXT,"
			+ COLUMN_SHARE_CONNECTION_ID + " TEXT"
			+ ")";

	public static final String CREATE_SITE_TABLE = "CREATE TABLE " + TABLE_SITE_INFO + " ("
			+ COLUMN_SITE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SITE_CONNECTION_NAME + " TEXT, "
			+ COLUMN_SITE_TYPE + " TEXT, "
			+ COLUMN_SITE_MOUNT_USER_ID + " TEXT, "
			+ COLUMN_SITE_CONNECTION_ID + " TEXT, "
			+ COLUMN_SITE_HOST + " TEXT, "
			+ COLUMN_SITE_PORT + " TEXT, "
			+ COLUMN_SITE_USERNAME + " TEXT, "
			+ COLUMN_SITE_USER + " TEXT"
			+ ")";

	public static final String CREATE_SHARE_INFO_TABLE = "CREATE TABLE " + TABLE_SHARE_INFO + " ("
			+ COLUMN_SHARE_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SHARE_INFO_TYPE + " TEXT, "
			+ COLUMN_SHARE_INFO_LOCAL_ID + " TEXT, "
			+ COLUMN_SHARE_INFO_SERVER_ID + " TEXT, "
			+ COLUMN_SHARE_INFO_PERMISSION + " TEXT, "
			+ COLUMN_SHARE_INFO_ID_TYPE + " TEXT, "
			+ COLUMN_SHARE_INFO_MOUNT_ID + " TEXT, "
			+ COLUMN_SHARE_INFO_CONNECTION_ID + " TEXT, "
			+ COLUMN_SHARE_INFO_LEVEL + " TEXT"
			+ ")";

	public static final String CREATE_TASK_TABLE = "CREATE TABLE " + TABLE_TASK + " ("
			+ COLUMN_LOCAL_TASK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TASK_ID + " TEXT, "
			+ COLUMN_TASK_CONTENT + " TEXT, "
			+ COLUMN_TASK_RAW_DATA + " TEXT, "
			+ COLUMN_TASK_NOTE_ID + " TEXT, "
			+ COLUMN_TASK_NOTE_NAME + " TEXT, "
			+ COLUMN_TASK_NOTEBOOK_ID + " TEXT, "
			+ COLUMN_TASK_NOTEBOOK_NAME + " TEXT, "
			+ COLUMN_TASK_SECTION_ID + " TEXT, "
			+ COLUMN_TASK_SECTION_NAME + " TEXT, "
			+ COLUMN_TASK_CHECKED + " TEXT, "
			+ COLUMN_TASK_NEED_SYNC + " TEXT"
			+ ")";

	public static final String CREATE_TASK_USER_PATH_TABLE = "CREATE TABLE " + TABLE_USER_TASK_PATH + " ("
			+ COLUMN_LOCAL_USER_TASK_PATH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TASK_USER  + " TEXT, "
			+ COLUMN_TASK_CUID  + " TEXT, "
			+ COLUMN_TASK_NOTEBOOK_PATH_ID + " TEXT, "
			+ COLUMN_TASK_SECTION_PATH_ID + " TEXT, "
			+ COLUMN_TASK_NOTEBOOK_PATH_NAME + " TEXT, "
			+ COLUMN_TASK_SECTION_PATH_NAME + " TEXT, "
			+ COLUMN_USER_TASK_STATUS + " TEXT, "
			+ COLUMN_USER_TASK_SOURCE + " TEXT"
			+ ")";

	/**
	 * Hands out the helper's database for this context.
	 */
	public static SQLiteDatabase getDatabase(Context context){

		return Qnotes3DBHelper.getDatabase(context);
	}

	/**
	 * Format template: %s is replaced by a local section id, and only notes with enabled = 1
	 * match.
	 */
	private static final String QUERY_NOTE_SECTION_SELECTION =
			COLUMN_LOCAL_NOTE_SECTION_ID + "='%s' and " + COLUMN_NOTE_ENABLED + " = 1";

	/**
	 * Inserts a notebook row through the content provider and returns its new local id as a
	 * string. If the notebook has share info, that info is also inserted or updated under the new
	 * id. An account list entry is added when the lookup finds none. The share info object on the
	 * notebook is modified in place.
	 */
	public static String insertNotebook(Context context, Notebook notebook, boolean needNotify)
	{
		db = Qnotes3DBHelper.getDatabase(context);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NOTEBOOK_ID, notebook.getNb_id());
		values.put(COLUMN_NOTEBOOK_NAME, notebook.getNb_name());
		values.put(COLUMN_NOTEBOOK_TYPE, notebook.getNb_type());
		values.put(COLUMN_NOTEBOOK_IS_DEFAULT, notebook.getIs_default());
		values.put(COLUMN_NOTEBOOK_CREATOR, notebook.getCreator());
		values.put(COLUMN_NOTEBOOK_SECTION_NUMBER, notebook.getSection_number());
		values.put(COLUMN_NOTEBOOK_CREATE_TIME, notebook.getCreate_time());
		values.put(COLUMN_NOTEBOOK_UPDATE_TIME, notebook.getUpdate_time());
		values.put(COLUMN_NOTEBOOK_ENABLED, notebook.getEnabled());
		values.put(COLUMN_NOTEBOOK_VER, notebook.getVer());
		values.put(COLUMN_NOTEBOOK_IS_SYNCED, notebook.getIsSynced());
		values.put(COLUMN_NOTEBOOK_MOUNT_USER_ID, notebook.getMount_userid());
		values.put(COLUMN_NOTEBOOK_CONNECTION_ID, notebook.getConnectionid());

		Uri uri = null;
		// needNotify chooses which of the two provider notebook URIs receives the insert.
		if (needNotify) {
			uri = context.getContentResolver().insert(Qnotes3Provider.NOTEBOOK_TABLE_URI, values);
		} else {
			uri = context.getContentResolver().insert(Qnotes3Provider.NOTEBOOK_TABLE_URI_NOT_NOTIFY, values);
		}
		// The provider returns the new row's URI; its trailing id is the autoincremented
		// local_nb_id, kept as a string and used as the local key for the share info and account
		// list rows below.
		String ref = String.valueOf(ContentUris.parseId(uri));
		if(notebook.getShare_info() != null) {
			// The id type is set to "1" before the lookup, so the lookup and the row written
			// afterwards use the same type. Mount user and connection are copied from the
			// notebook, so the share row is tied to the notebook's account.
			notebook.getShare_info().setIdType("1");
			notebook.getShare_info().setMountUserID(notebook.getMount_userid());
			notebook.getShare_info().setConnectionID(notebook.getConnectionid());
			// Updating an existing row instead of always inserting keeps one share info row per
			// local notebook, id type and connection.
			ShareInfo shareInfo = getShareInfo(context, ref, notebook.getShare_info().getIdType(), notebook.getConnectionid());
			if(shareInfo != null) {
				// This call gets the same needNotify flag as the notebook write, so both use the
				// same provider URI choice.
				updateShareInfo(context, ref, notebook.getNb_id(), notebook.getShare_info(), needNotify);
			} else{
				insertShareInfo(context, ref, notebook.getNb_id(), notebook.getShare_info(), needNotify);
			}
		}
		// The account list entry is only added when the lookup returns nothing, so repeated calls
		// do not add duplicates.
		ArrayList<String> account =getNotebookIDAccountList(context,notebook.getLocalNbId(),notebook.getConnectionid());
		if(account.size()==0) {
			insertNotebookAccountList(context,ref,notebook.getMount_userid(),notebook.getConnectionid());
		}
		return ref;

	}

	/**
	 * Updates the notebook row matched by the notebook's local id and returns the number of rows
	 * changed. The local id must already be set, because it keys the share info, the account list
	 * and the WHERE clause. Share info and account list are written before the notebook row. They
	 * are therefore stored even when the update matches no row.
	 */
	public static long updateNotebook(Context context, Notebook notebook, boolean needNotify)
	{
		db = Qnotes3DBHelper.getDatabase(context);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NOTEBOOK_ID, notebook.getNb_id());
		values.put(COLUMN_NOTEBOOK_NAME, notebook.getNb_name());
		values.put(COLUMN_NOTEBOOK_TYPE, notebook.getNb_type());
		values.put(COLUMN_NOTEBOOK_IS_DEFAULT, notebook.getIs_default());
		values.put(COLUMN_NOTEBOOK_CREATOR, notebook.getCreator());
		values.put(COLUMN_NOTEBOOK_SECTION_NUMBER, notebook.getSection_number());
		values.put(COLUMN_NOTEBOOK_CREATE_TIME, notebook.getCreate_time());
		values.put(COLUMN_NOTEBOOK_UPDATE_TIME, notebook.getUpdate_time());
		values.put(COLUMN_NOTEBOOK_ENABLED, notebook.getEnabled());
		values.put(COLUMN_NOTEBOOK_VER, notebook.getVer());
		values.put(COLUMN_NOTEBOOK_IS_SYNCED, notebook.getIsSynced());
		values.put(COLUMN_NOTEBOOK_MOUNT_USER_ID, notebook.getMount_userid());
		values.put(COLUMN_NOTEBOOK_CONNECTION_ID, notebook.getConnectionid());
		if(notebook.getShare_info() != null) {
			notebook.getShare_info().setIdType("1");
			notebook.getShare_info().setMountUserID(notebook.getMount_userid());
			notebook.getShare_info().setConnectionID(notebook.getConnectionid());
			ShareInfo shareInfo = getShareInfo(context, notebook.getLocalNbId(), notebook.getShare_info().getIdType(), notebook.getConnectionid());
			if(shareInfo != null) {
				updateShareInfo(context, notebook.getLocalNbId(), notebook.getNb_id(), notebook.getShare_info(), needNotify);
			} else{
				insertShareInfo(context, notebook.getLocalNbId(), notebook.getNb_id(), notebook.getShare_info(), needNotify);
			}
		}
		ArrayList<String> account =getNotebookIDAccountList(context,notebook.getLocalNbId(),notebook.getConnectionid());
		if(account.size()==0) {
			insertNotebookAccountList(context,notebook.getLocalNbId(),notebook.getMount_userid(),notebook.getConnectionid());
		}
		// Matches on local_nb_id. The value is quoted and compared as text against the integer key
		// column.
		String where = COLUMN_LOCAL_NOTEBOOK_ID + "='" + notebook.getLocalNbId() +"'";
		if (needNotify) {
			// A result of 0 means no notebook row has this local id.
			return context.getContentResolver().update(Qnotes3Provider.NOTEBOOK_TABLE_URI, values, where, null);
		} else {
			return context.getContentResolver().update(Qnotes3Provider.NOTEBOOK_TABLE_URI_NOT_NOTIFY, values, where, null);
		}
	}
}
