/*
 * Maps notebooks, sections, notes, tags, tasks, sites, shares and sync markers onto SQLite tables
 * and offers static read and write helpers over them. Most helpers build ContentValues or a
 * selection string and send it through the ContentResolver using Qnotes3Provider URIs. A boolean
 * argument often chooses between a plain URI and its _NOT_NOTIFY twin. A few helpers instead call
 * the SQLiteDatabase held in the static db field: the keyword searches, the image cache helpers
 * and clearAllTableData. Each row has a local autoincrement id next to a server id, and most
 * lookups accept either. Notebook, section and note writers keep a share_info row in step, keyed
 * by local id, an id type string and a connection id. Readers convert each row into a model
 * object, turning integer columns into strings.
 */
package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.ShareInfo;

import java.util.ArrayList;
import android.database.Cursor;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteList;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SectionInfoForNoteList;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;
import java.util.Collections;
import java.util.Comparator;
import android.util.Log;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.util.NoteUtil;
import android.text.TextUtils;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.ImageCache;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.model.TaskListModel;
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo;
import java.util.List;
import com.zendavel.mobile.qnotes3.model.MySharedDataModel;
import com.zendavel.mobile.qnotes3.model.PublicLinkModel;
import com.zendavel.mobile.qnotes3.model.ShareDataModel;
import com.zendavel.mobile.qnotes3.model.ShareWithMeModel;
import com.zendavel.mobile.qnotes3.model.SyncData;
import java.util.Arrays;
import org.json.JSONArray;

/**
 * Table and column name constants, SQL create statements and database helpers.
 * Inserting or updating a notebook also stores its share info and account list entry.
 *
 * Query and write helpers for notes, notebooks, sections, images, sites and tags.
 *
 * Static helpers over the app's content provider tables. Each call opens and closes its own
 * cursor, so no cursor outlives the method that created it.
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
	/**
	 * Notebook columns. A notebook is keyed locally by local_nb_id, which is declared with the
	 * local id columns further down, and on the server by nb_id. getNotebook and getNotebookCount
	 * accept either key, chosen by a boolean argument.
	 */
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
	 * The section and note tables reuse the notebook's column names nb_id and local_nb_id. The
	 * same name therefore means a notebook's own key in the notebook table and a link to the
	 * parent notebook in a child table, depending on which table is queried.
	 */
	public static final String COLUMN_SECTION_NOTEBOOK_ID = "nb_id";
	/**
	 * This column is declared TEXT in the section table, although the notebook key it points to is
	 * an INTEGER primary key. The queries in this file bind it as a string argument, and a string
	 * argument compares as text against this column.
	 */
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
	 * A note links to its section and its notebook twice: by server id (sec_id, nb_id) and by
	 * local id (local_sec_id, local_nb_id). The list queries in this file filter on the local
	 * links.
	 */
	public static final String COLUMN_NOTE_SECTION_ID = "sec_id";
	public static final String COLUMN_LOCAL_NOTE_SECTION_ID = "local_sec_id";
	public static final String COLUMN_NOTE_NOTEBOOK_ID = "nb_id";
	public static final String COLUMN_LOCAL_NOTE_NOTEBOOK_ID = "local_nb_id";
	/**
	 * Only the NoteInfo insert, NoteInfo update and getNoteInfo paths write or read tmp_id. The
	 * Note-based insert and update leave it untouched.
	 */
	public static final String COLUMN_NOTE_TMP_ID = "tmp_id";
	public static final String COLUMN_NOTE_NAME = "note_name";
	public static final String COLUMN_NOTE_CREATOR = "creator";
	public static final String COLUMN_NOTE_TYPE = "note_type";
	public static final String COLUMN_NOTE_IS_DEFAULT = "is_default";
	public static final String COLUMN_NOTE_COVER_URL = "cover_url";
	public static final String COLUMN_NOTE_CONTENT = "content";
	public static final String COLUMN_NOTE_OFFLINE_CONTENT = "offline_content";
	/**
	 * The constant name and the column name differ. Readers and writers here use the literal
	 * "content_change", and the models expose it through getSteps and setSteps.
	 */
	public static final String COLUMN_NOTE_STEPS = "content_change";
	/**
	 * offline_steps, offline_version and offline_content are written only by the NoteInfo paths
	 * and by updataNoteForSyncSuccess. The Note-based insert and update never put these keys.
	 */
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
	/**
	 * The note table also declares a content_text column. The NoteInfo insert and update fill it
	 * from NotesParser.getText(content), and searchNoteWithKeyword matches keywords against it.
	 */
	public static final String COLUMN_NOTE_CONTENT_TEXT = "content_text";
	public static final String COLUMN_NOTE_CONTENT_CONTENT = "content";
	/**
	 * The note table also declares a version column next to ver. Readers keep the two apart: ver
	 * maps to setVer and version maps to setVersion.
	 */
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
	public static final String COLUMN_LOCAL_SHARE_ID = "share_local_id";
	public static final String COLUMN_SHARE_NAME = "share_name";
	public static final String COLUMN_SHARE_TYPE = "share_type";
	/**
	 * Likewise, "shar_account" is the literal column name that insertShareData writes.
	 */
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
	/**
	 * local_id and type together identify one sync record. Every sync helper filters on both,
	 * except getIDinSync, which filters on type alone.
	 */
	public static final String COLUMN_SYNC_LOCAL_ID = "local_id";
	public static final String COLUMN_SYNC_TYPE = "type";
	public static final String COLUMN_SYNC_UPDATE_TIME = "update_time";

	// database image cache table columns

	public static final String COLUMN_IMAGE_CACHE_ID = "image_cache_id";
	/**
	 * The image cache maps a remote url to a local file path. insert_time is filled with
	 * System.currentTimeMillis() as a string.
	 */
	public static final String COLUMN_IMAGE_CACHE_FILE = "file";
	public static final String COLUMN_IMAGE_CACHE_URL = "url";
	public static final String COLUMN_IMAGE_CACHE_TIME = "insert_time";
	public static final String COLUMN_IMAGE_CACHE_NOTE_ID = "note_id";

	//cache folder name
	public static final String COLUMN_NOTE_CACHE_FOLDER_NAME = "cache_folder_name";

	// database tag table columns
	
	public static final String COLUMN_TAG_ID = "tag_id";
	/**
	 * local_tag_id is the tag table's autoincrement primary key, and tag_id holds the server id.
	 * getTag and getTagCount look tags up by the local id.
	 */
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
	 * account_id_list links a local notebook id to a mount id and a connection id. One notebook
	 * can have links to several connections. deleteNotebookIDAccountList(context, connectId)
	 * relies on this when it decides whether to remove the notebook itself.
	 */
	public static final String COLUMN_ACCOUNT_ID_CONNECTIONID="connection_id";
	public static final String COLUMN_ACCOUNT_ID_LIST_LOCAL_NOTEBOOK="local_notebook_id";

	/**
	 * Task rows mirror TaskListModel.TaskListBean. The note, notebook and section ids and names
	 * are copied onto each task row, and the task readers here take them from that row alone
	 * without joining other tables.
	 */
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

	/**
	 * These are the columns of task_user_path, which is keyed locally by local_user_task_path_id
	 * and looked up by task_cuid.
	 */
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
	 * This field is shared by all static methods, and most of them reassign it from
	 * Qnotes3DBHelper on entry. Only the search helpers, insertImageCache, getImageCachePath and
	 * clearAllTableData read it to run SQL directly. All other methods go through the
	 * ContentResolver.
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

	/**
	 * Each section stores both the server nb_id and the local_nb_id of its notebook. is_synced is
	 * declared here, but none of the section writers in this file put it.
	 */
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
	 * The note table holds the note body (content, offline_content, content_text) and its metadata
	 * in one row. getNoteInfo and the NoteInfo writers therefore work on a single row per note.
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
	 * note_content is keyed locally by local_note_content_id and requires a note_id. No helper in
	 * this file reads or writes this table.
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
	 * update_time is NOT NULL. insertSyncData and updateSyncData each supply it from
	 * FunctionUtils.getCurrentUTCTime().
	 */
	public static final String CREATE_SYNC_TABLE =
			"CREATE TABLE "
					+ TABLE_SYNC + " ("
					+ COLUMN_SYNC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_SYNC_LOCAL_ID + " TEXT, "
					+ COLUMN_SYNC_TYPE + " TEXT, "
					+ COLUMN_SYNC_UPDATE_TIME + " TEXT NOT NULL"
					+ ")";

	/**
	 * Tags are scoped per connection through connectionid. The name lookups below match
	 * connectionid IS NULL when no connection is given, because an SQL "= NULL" comparison never
	 * matches.
	 */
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
	 * note_tag has no key column. Each row pairs a tag_id with a note_id, and the schema does not
	 * prevent the same pair from being stored twice. getCountFromTagIDAndNoteID lets a caller
	 * check for a pair before inserting it.
	 */
	public static final String CREATE_NOTETAG_TABLE = 
			"CREATE TABLE " + TABLE_NOTE_TAG + " (" 
					+ COLUMN_NOTETAG_TAG_ID + " TEXT NOT NULL, "
					+ COLUMN_NOTETAG_NOTE_ID + " TEXT NOT NULL"
					+ ")"; 

	/**
	 * url is NOT NULL, so insertImageCache needs an image URL. The other columns may be NULL.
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
	 * local_notebook_id is NOT NULL, while mount_id and connection_id may be NULL. The lookups
	 * below match a NULL connection with "is NULL".
	 */
	public static final String CREATE_ACCOUNT_ID_LIST_TABLE = 
			"CREATE TABLE " + TABLE_ACCOUNT_ID_LIST + " (" 
					+ COLUMN_ACCOUNT_ID_LIST_LOCAL_NOTEBOOK + " TEXT NOT NULL, "
					+ COLUMN_ACCOUNT_ID_MOUNT_ID + " TEXT, "
					+ COLUMN_ACCOUNT_ID_CONNECTIONID + " TEXT"
					+ ")"; 

	/**
	 * One table holds three kinds of share rows, told apart by share_type; the readers below
	 * select types 0, 1 and 2. insertShareData fills only the columns that belong to each model
	 * class and leaves the rest NULL.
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

	/**
	 * Site rows are looked up, updated and deleted by connectionid. A null connection id is
	 * matched with "is NULL".
	 */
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

	/**
	 * The helpers look up share_info rows by local id, id type and connection id. The writers here
	 * set id type "1" for notebooks, "2" for sections and "3" for notes, and the readers request
	 * the same values.
	 */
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

	/**
	 * Task rows keep task_checked and task_need_sync as TEXT. getTaskNeedSync selects rows where
	 * task_need_sync equals '1'.
	 */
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

	/**
	 * user_task_source holds the string produced by UserTaskPathInfo.convertArrayToString.
	 * getUserTaskPath turns it back into an array with convertStringToArray.
	 */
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
	 * Returns the helper's database directly, without storing it in the shared db field.
	 */
	public static SQLiteDatabase getDatabase(Context context){

		return Qnotes3DBHelper.getDatabase(context);
	}

	/**
	 * This is a String.format template: replacing %s with a local section id selects that
	 * section's enabled notes.
	 */
	private static final String QUERY_NOTE_SECTION_SELECTION =
			COLUMN_LOCAL_NOTE_SECTION_ID + "='%s' and " + COLUMN_NOTE_ENABLED + " = 1";

	/**
	 * Inserts the notebook row and returns its new local_nb_id as a string. The notebook's own
	 * local id is not written, because AUTOINCREMENT assigns it. needNotify picks
	 * NOTEBOOK_TABLE_URI or NOTEBOOK_TABLE_URI_NOT_NOTIFY, and the same flag is passed to the
	 * share-info write.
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

		// The insert target depends on needNotify. Both branches return the URI of the new row,
		// which is parsed next.
		Uri uri = null;
		if (needNotify) {
			uri = context.getContentResolver().insert(Qnotes3Provider.NOTEBOOK_TABLE_URI, values);
		} else {
			uri = context.getContentResolver().insert(Qnotes3Provider.NOTEBOOK_TABLE_URI_NOT_NOTIFY, values);
		}
		// ContentUris.parseId reads the numeric last path segment of the returned URI; for
		// example, a URI ending in /42 yields "42". The share info and account link below are
		// keyed by this new id, so they can only be written after the insert.
		String ref = String.valueOf(ContentUris.parseId(uri));
		// The caller's ShareInfo object is modified in place. It is stamped with id type "1", the
		// notebook's mount user id and its connection id before the lookup, so the query matches
		// the connection the row will be stored under.
		if(notebook.getShare_info() != null) {
			notebook.getShare_info().setIdType("1");
			notebook.getShare_info().setMountUserID(notebook.getMount_userid());
			notebook.getShare_info().setConnectionID(notebook.getConnectionid());
			ShareInfo shareInfo = getShareInfo(context, ref, notebook.getShare_info().getIdType(), notebook.getConnectionid());
			// If a share_info row already exists for this local id, type and connection, it is
			// updated. Otherwise a new row is inserted, so a repeated save does not add a second
			// row for the same key.
			if(shareInfo != null) {
				updateShareInfo(context, ref, notebook.getNb_id(), notebook.getShare_info(), needNotify);
			} else{
				insertShareInfo(context, ref, notebook.getNb_id(), notebook.getShare_info(), needNotify);
			}
		}
		// The account link is added only when no link exists for this local id and connection, so
		// the notebook shows up in getNotebookFromConnectionID for that connection.
		ArrayList<String> account =getNotebookIDAccountList(context,ref,notebook.getConnectionid());
		if(account.size()==0) {
			insertNotebookAccountList(context,ref,notebook.getMount_userid(),notebook.getConnectionid());
		}
		return ref;

	}

	/**
	 * Overwrites every notebook column on the row whose local_nb_id equals notebook.getLocalNbId()
	 * and returns the number of rows updated. The share info and the account link are written
	 * first, before the row update, keyed by the object's existing local id.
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
		// Same share-info handling as insertNotebook: stamp id type "1", mount user and connection
		// on the caller's object, then update or insert depending on whether a matching row
		// exists.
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
		// The account link is re-created if it is missing. disableNotebook deletes the link only
		// after this call has run, which is why it does so afterwards.
		ArrayList<String> account =getNotebookIDAccountList(context,notebook.getLocalNbId(),notebook.getConnectionid());
		if(account.size()==0) {
			insertNotebookAccountList(context,notebook.getLocalNbId(),notebook.getMount_userid(),notebook.getConnectionid());
		}
		// The local id is placed in the SQL text inside quotes, for example local_nb_id='12'.
		// SQLite compares the quoted text with the INTEGER key by applying the column's numeric
		// affinity.
		String where = COLUMN_LOCAL_NOTEBOOK_ID + "='" + notebook.getLocalNbId() +"'";
		if (needNotify) {
			return context.getContentResolver().update(Qnotes3Provider.NOTEBOOK_TABLE_URI, values, where, null);
		} else {
			return context.getContentResolver().update(Qnotes3Provider.NOTEBOOK_TABLE_URI_NOT_NOTIFY, values, where, null);
		}
	}

    /**
     * Hard-deletes the notebook row with this local id and returns how many rows were removed.
     * This method does not touch sections, notes, share_info rows or account links. setNotify
     * picks the plain or _NOT_NOTIFY notebook URI.
     */
    public static long deleteNotebook(Context context, String localNbId, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_nb_id=?";
        long count = context.getContentResolver().delete(setNotify ? Qnotes3Provider.NOTEBOOK_TABLE_URI : Qnotes3Provider.NOTEBOOK_TABLE_URI_NOT_NOTIFY, selection, new String[]{String.valueOf(localNbId)});
        return count;
    }

    /**
     * Soft-deletes a notebook. It loads the notebook by local id, sets enabled to "0" and
     * update_time to the current UTC time string, saves it through updateNotebook, and returns
     * that update count. The id must name an existing notebook, because getNotebook returns null
     * when nothing matches.
     */
    public static long disableNotebook(Context context, String localNbId, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_nb_id='" + localNbId + "'";
        Notebook notebook = getNotebook(context, localNbId, false);
        notebook.setEnabled("0");
        notebook.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());

        long count = updateNotebook(context, notebook, setNotify);
        // This must run after updateNotebook, because updateNotebook adds an account link when
        // none exists. Deleting the link afterwards leaves the disabled notebook unlinked from its
        // connection, so getNotebookFromConnectionID no longer lists it.
        deleteNotebookIDAccountList(context, localNbId, notebook.getConnectionid());
        return count;
    }

    /**
     * Looks up one notebook by server nb_id when isNbId is true, otherwise by local_nb_id. Returns
     * null when no row matches or when the query throws; the exception is logged through DebugLog.
     * If several rows share an id, the first row the provider returns is used.
     */
    public static Notebook getNotebook(Context context, String id, boolean isNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = null;
        if (isNbId) {
            selection = "nb_id=?";
        } else {
            selection = "local_nb_id=?";
        }

        Cursor cursor = null;
        Notebook notebook = null;
        try {
            // The id is passed through String.valueOf, so a null id is bound as the text "null"
            // and matches only a row that stores that exact text.
            cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                notebook = new Notebook();
                notebook.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                notebook.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                // Integer columns are read with getInt and converted to strings to fit the model's
                // String setters. is_synced is the exception and stays an int.
                notebook.setNb_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("nb_type"))));
                notebook.setNb_name(cursor.getString(cursor.getColumnIndex("nb_name")));
                notebook.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                notebook.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notebook.setSection_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("section_number"))));
                notebook.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                notebook.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                notebook.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                notebook.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
                notebook.setIsSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
                notebook.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
                notebook.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The share info is looked up after the cursor is closed, with id type "1" and the row's
        // own connection id. A notebook with no share_info row keeps whatever share info the new
        // Notebook object starts with.
        if (notebook != null) {
            ShareInfo shareinfo = getShareInfo(context, notebook.getLocalNbId(), "1", notebook.getConnectionid());
            if (shareinfo != null) {
                notebook.setShare_info(shareinfo);
            }
        }

        return notebook;
    }

    /**
     * Returns nb_name for the given local id, or null when no row matches.
     */
    public static String getNotebookNameFromLocalNbID(Context context, String localNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_nb_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(localNbId)}, null);
        String nbName = null;
        if(cursor.moveToFirst()) {
            nbName = cursor.getString(cursor.getColumnIndex("nb_name"));
        }
        cursor.close();
        return nbName;
    }

    /**
     * Maps a server nb_id to the local id, reading the INTEGER key with getInt and converting it
     * back to a string. If several rows share the nb_id, the first row the provider returns is
     * used.
     */
    public static String getLocalNotebookIDFromNbID(Context context, String nbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "nb_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(nbId)}, null);
        // "-1" when no notebook matches
        int localNbId = -1;
        if(cursor.moveToFirst()) {
            localNbId = cursor.getInt(cursor.getColumnIndex("local_nb_id"));
        }
        cursor.close();
        return String.valueOf(localNbId);
    }

    /**
     * Builds the list of enabled notebooks linked to connectionId in account_id_list, running one
     * provider query per linked local id. The mount user id and connection id on each result are
     * taken from the arguments, not from the row. Each notebook gets its id type "1" share info.
     */
    public static ArrayList<Notebook> getNotebookFromConnectionID(Context context, String mountUserid, String connectionId) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Notebook> notebooks = new ArrayList<>();
        // A null connectId selects links whose connection_id IS NULL, so local-only notebooks can
        // be listed by passing null.
        ArrayList<String> notebookAccountLinkList = getNotebookIDAccountList(context, connectionId);

        for(String localNbId : notebookAccountLinkList) {
            String selection = "local_nb_id=?";
            selection = selection + " and enabled = 1";
            Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(localNbId)}, "create_time DESC");

            // Only the first row for each local id is read. A disabled notebook returns no row and
            // is skipped, even though its link still exists.
            if(cursor.moveToNext()) {
                Notebook notebook = new Notebook();
                notebook.setLocalNbId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_nb_id"))));
                notebook.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                notebook.setNb_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("nb_type"))));
                notebook.setNb_name(cursor.getString(cursor.getColumnIndex("nb_name")));
                notebook.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                notebook.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                notebook.setSection_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("section_number"))));
                notebook.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                notebook.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                notebook.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                notebook.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
                notebook.setIsSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
                notebook.setMount_userid(mountUserid);
                notebook.setConnectionid(connectionId);

                ShareInfo shareinfo = getShareInfo(context, notebook.getLocalNbId(), "1", notebook.getConnectionid());
                if(shareinfo!=null) {
                    notebook.setShare_info(shareinfo);
                }

                notebooks.add(notebook);
            }
            cursor.close();
        }

        // Sorts by create_time in descending order by comparing the stored strings character by
        // character, not as numbers. For example, "900" sorts ahead of "1000" because '9' is
        // greater than '1'. Every notebook in the list must have a non-null create_time, or
        // compareTo throws.
        Collections.sort(notebooks, new Comparator<Notebook>() {
            @Override
            public int compare(Notebook a1, Notebook a2) {
                return a2.getCreate_time().compareTo(a1.getCreate_time());
            }
        });

        // Each visited entry whose is_default equals "1" is removed from its position and appended
        // at the end of the list.
        for (int i = 0; i < notebooks.size(); i++) {
            if(notebooks.get(i).getIs_default().equals("1")) {
                Notebook notebook = notebooks.get(i);
                notebooks.remove(i);
                notebooks.add(notebook);
            }
        }
        return notebooks;
    }

    /**
     * Returns the connectionid of the notebook with this server id. The result of moveToFirst is
     * not checked, so a row with this nb_id must exist for the column read to succeed.
     */
    public static String getConnectionIDFromNotebookID(Context context, String nbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "nb_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(nbId)}, null);
        cursor.moveToFirst();
        String connectionId = cursor.getString(cursor.getColumnIndex("connectionid"));
        cursor.close();
        return connectionId;
    }

    /**
     * Returns the enabled notes whose local_nb_id matches, in provider order since no sort is
     * given. Each note gets its id type "3" share info.
     */
    public static ArrayList<Note> getNoteListFromNbID(Context context, String localNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> notes = new ArrayList<>();
        String selection = "local_nb_id=?";
        selection = selection + " and enabled = 1";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, selection, new String[]{String.valueOf(localNbId)}, null);

        while(cursor.moveToNext()) {
            Note note = new Note();
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));

            // encrypt_status is copied only when it is non-empty, so the Note keeps its own
            // default when the column is NULL or "".
            setNoteEncryptStatus(note, cursor);
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));

            // The connection id is read from the row above, so this lookup uses the note's own
            // connection.
            ShareInfo shareinfo = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if(shareinfo!=null) {
                note.setShare_info(shareinfo);
            }

            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * Copies encrypt_status from the current cursor row onto the note only when the value is
     * non-null and non-empty. The column is read again for each check, but the row does not change
     * between reads.
     */
    private static void setNoteEncryptStatus(Note note, Cursor cursor) {
        if (cursor.getString(cursor.getColumnIndex("encrypt_status")) != null && !cursor.getString(cursor.getColumnIndex("encrypt_status")).isEmpty()) {
            note.setEncrypt_status(cursor.getString(cursor.getColumnIndex("encrypt_status")));
        }
    }

    /**
     * Reads every note row, enabled or not, and keeps only local_note_id and status. A note table
     * with no rows yields an empty list.
     */
    public static ArrayList<Note> getNoteListForLogoutInfo(Context context)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> notes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, null, null, null);
        while(cursor.moveToNext()) {
            Note note = new Note();
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * Like getNoteListFromNbID, but without any filter: disabled notes from every notebook and
     * connection are included. Each note gets its id type "3" share info.
     */
    public static ArrayList<Note> getNoteList(Context context) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> notes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, null, null, null);

        while(cursor.moveToNext()) {
            Note note = new Note();
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));

            setNoteEncryptStatus(note, cursor);
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));

            ShareInfo shareinfo = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if(shareinfo!=null) {
                note.setShare_info(shareinfo);
            }

            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * Counts notebook rows matching a server or local id, regardless of enabled. Returns 0 when
     * the query throws; the exception is logged.
     */
    public static int getNotebookCount(Context context, String id, boolean isNbId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = null;
        int count = 0;

        if (isNbId) {
            selection = "nb_id=?";
        } else {
            selection = "local_nb_id=?";
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(id)}, null);
            count = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Increments section_number with a read-modify-write through getNotebook and updateNotebook,
     * using the _NOT_NOTIFY URI; for example, "4" becomes "5". The local id must name an existing
     * notebook. The stored value is always numeric, because getNotebook reads it with getInt.
     */
    public static void addSectionNumber(Context context,String localNbId)
    {
        Notebook notebook = getNotebook(context, localNbId, false);
        String number = notebook.getSection_number();
        if(number!=null)
        {
            int secNumber = Integer.parseInt(number) + 1;
            notebook.setSection_number(String.valueOf(secNumber));
            updateNotebook(context, notebook, false);
        }
    }

    /**
     * Decrements section_number the same way; for example, "3" becomes "2". There is no lower
     * bound, so "0" becomes "-1".
     */
    public static void minusSectionNumber(Context context,String localNbId)
    {
        Notebook notebook = getNotebook(context,localNbId, false);
        String number = notebook.getSection_number();
        if(number!=null)
        {
            int secNumber = Integer.parseInt(number) - 1;
            notebook.setSection_number(String.valueOf(secNumber));
            updateNotebook(context, notebook, false);
        }
    }

    /**
     * Returns the enabled default notebook created by this creator. If several qualify, the first
     * row in create_time DESC order is used, and it gets its id type "1" share info. When none
     * qualifies, an empty Notebook is returned rather than null, so callers should test a field
     * such as the local id.
     */
    public static Notebook getDefaultNotebook(Context context, String creator) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "creator =?";
        selection = selection + " and enabled = 1";
        selection = selection + " and is_default = 1";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTEBOOK_TABLE_URI, null, selection, new String[]{String.valueOf(creator)}, "create_time DESC");
        Notebook notebook = new Notebook();
        if(cursor.moveToFirst()) {
            notebook.setLocalNbId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_nb_id"))));
            notebook.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            notebook.setNb_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("nb_type"))));
            notebook.setNb_name(cursor.getString(cursor.getColumnIndex("nb_name")));
            notebook.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            notebook.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
            notebook.setSection_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("section_number"))));
            notebook.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            notebook.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            notebook.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
            notebook.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            notebook.setIsSynced(cursor.getInt(cursor.getColumnIndex("is_synced")));
            notebook.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            notebook.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            // This lookup uses id type "1" for a notebook, as getNotebook and
            // getNotebookFromConnectionID do for the same kind of record.
            ShareInfo shareinfo = getShareInfo(context, notebook.getLocalNbId(), "1", notebook.getConnectionid());
            if(shareinfo!=null) {
                notebook.setShare_info(shareinfo);
            }
        }
        cursor.close();
        return notebook;
    }

    /**
     * Inserts a section from list-screen data and returns its new local_sec_id as a string. A null
     * sec_type is stored as 0. is_default, note_number, enabled and ver go through
     * Integer.valueOf, so each must be a numeric string. No share info is written, and the db
     * field is not touched.
     */
    public static String insertSection(Context context, SectionInfoForNoteList section, boolean setNotify) {
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocal_nb_id());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        cv.put("note_number", Integer.valueOf(section.getNote_number()));
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));
        Uri uri = context.getContentResolver().insert(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv);
        long local_sec_id = ContentUris.parseId(uri);
        return String.valueOf(local_sec_id);
    }

    /**
     * Inserts a section and returns its new local_sec_id as a string. A null note_number is stored
     * as 1 and a null sec_type as 0. is_default, enabled and ver must be numeric strings.
     */
    public static String insertSection(Context context, Section section, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocalNbId());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        cv.put("note_number", section.getNote_number() == null ? 1 : Integer.valueOf(section.getNote_number()));
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));

        Uri uri = context.getContentResolver().insert(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv);
        long local_sec_id = ContentUris.parseId(uri);
        String secid = String.valueOf(local_sec_id);

        // The share info is keyed by the new local section id and stamped with id type "2". The
        // existence check uses a null connection id, so it matches only rows whose
        // share_info_connection_id IS NULL.
        if(section.getShare_info()!=null) {
            section.getShare_info().setIdType("2");
            ShareInfo shareinfo = getShareInfo(context, secid, section.getShare_info().getIdType(), null);
            if(shareinfo!=null) {
                updateShareInfo(context, secid, section.getSec_id(), section.getShare_info(), setNotify);
            } else {
                insertShareInfo(context, secid, section.getSec_id(), section.getShare_info(), setNotify);
            }
        }
        return secid;
    }

    /**
     * Rewrites the section row identified by local_sec_id and returns the number of rows updated.
     * note_number is taken from the size of the given note list, so a list of 7 notes stores 7.
     * noteList.getNote() must not be null.
     */
    public static long updateSection(Context context, SectionInfoForNoteList section, NoteList noteList, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocal_nb_id());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        cv.put("note_number", noteList.getNote().size());
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));
        String selection = "local_sec_id=?";
        long count = context.getContentResolver().update(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv, selection, new String[]{String.valueOf(section.getLocal_sec_id())});
        return count;
    }

    /**
     * Rewrites the section row identified by its local id and returns the update count. A null
     * note_number is stored as 0. The share info is written before the section row, keyed by the
     * local section id with id type "2".
     */
    public static long updateSection(Context context, Section section, boolean setNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("sec_id", section.getSec_id());
        cv.put("nb_id", section.getNb_id());
        cv.put("local_nb_id", section.getLocalNbId());
        cv.put("sec_name", section.getSec_name());
        cv.put("sec_type", section.getSec_type() == null ? 0 : Integer.valueOf(section.getSec_type()));
        cv.put("is_default", Integer.valueOf(section.getIs_default()));
        cv.put("creator", section.getCreator());
        cv.put("note_number", section.getNote_number() != null ? Integer.valueOf(section.getNote_number()) : 0);
        cv.put("create_time", section.getCreate_time());
        cv.put("update_time", section.getUpdate_time());
        cv.put("enabled", Integer.valueOf(section.getEnabled()));
        cv.put("ver", Integer.valueOf(section.getVer()));

        if(section.getShare_info()!=null) {
            section.getShare_info().setIdType("2");
            ShareInfo shareinfo = getShareInfo(context, section.getLocalSecId(), section.getShare_info().getIdType(), null);
            if(shareinfo!=null) {
                updateShareInfo(context, section.getLocalSecId(), section.getSec_id(), section.getShare_info(), setNotify);
            } else {
                insertShareInfo(context, section.getLocalSecId(), section.getSec_id(), section.getShare_info(), setNotify);
            }
        }

        String selection = "local_sec_id=?";

        long count = context.getContentResolver().update(setNotify ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY, cv, selection, new String[]{String.valueOf(section.getLocalSecId())});
        return count;
    }


    /**
     * Hard-deletes the section with this local id. isLocalChange picks SECTION_TABLE_URI or
     * SECTION_TABLE_URI_NOT_NOTIFY. The section's notes and share_info row are not touched.
     */
    public static long deleteSection(Context context, String local_sec_id, boolean isLocalChange)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=?";
        return context.getContentResolver().delete(isLocalChange ? Qnotes3Provider.SECTION_TABLE_URI : Qnotes3Provider.SECTION_TABLE_URI_NOT_NOTIFY , whereClause, new String[]{local_sec_id});
    }

    /**
     * Soft-deletes a section: sets enabled to "0", stamps the current UTC time, and saves through
     * updateSection with the same notify choice. The section must exist. getSection returns an
     * empty Section for a missing row, and updateSection then fails when it parses the empty
     * numeric fields.
     */
    public static long disableSection(Context context, String local_sec_id, boolean isLocalChange)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=" + "'" + local_sec_id + "'";
        Section section = getSection(context, local_sec_id, false);
        section.setEnabled("0");
        section.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());
        return updateSection(context, section, isLocalChange);
    }

    /**
     * Maps a server sec_id to the local id and returns "-1" when no row matches. Disabled sections
     * are included.
     */
    public static String getLocalSectionIDFromSecID(Context context, String sec_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{sec_id}, null);
        int local_sec_id = -1;
        if (cursor.moveToFirst()) {
            local_sec_id = cursor.getInt(cursor.getColumnIndex("local_sec_id"));
        }
        cursor.close();
        return String.valueOf(local_sec_id);
    }

    /**
     * The reverse mapping: returns the server sec_id for a local id, or null when no row matches
     * or the stored sec_id is NULL.
     */
    public static String getSectionIDFromLocalSecID(Context context, String local_sec_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{local_sec_id}, null);
        String sec_id = null;
        if (cursor.moveToFirst()) {
            sec_id = cursor.getString(cursor.getColumnIndex("sec_id"));
        }
        cursor.close();
        return sec_id;
    }

    /**
     * Returns the local notebook id that a section points to. isServerId chooses whether id is
     * matched against sec_id or local_sec_id. Returns null when no row matches.
     */
    public static String getLocalNotebookIDFromSecID(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId? "sec_id" + "=?" :
                                "local_sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
        String local_nb_id = null;
        if (cursor.moveToFirst()) {
            local_nb_id = cursor.getString(cursor.getColumnIndex("local_nb_id"));
        }
        cursor.close();
        return local_nb_id;
    }

    /**
     * The argument is matched against the sec_id column. The result is the matching local_sec_id
     * as an int, or -1 when no row matches.
     */
    @Deprecated
    public static int getLocalSectionIDFromNbID(Context context, String nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "sec_id" + "=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{nb_id}, null);
        int local_sec_id = -1;
        if (cursor.moveToFirst()) {
            local_sec_id = cursor.getInt(cursor.getColumnIndex("local_sec_id"));
        }
        cursor.close();
        return local_sec_id;
    }

    /**
     * Collects the server sec_id of every section row, including disabled sections and sections
     * whose sec_id is NULL. If the query throws, the items gathered so far are returned and the
     * exception is logged.
     */
    public static ArrayList<String> getSectionIDList(Context context)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> data = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, null, null, null);

            while(cursor != null && cursor.moveToNext()) {
                data.add(cursor.getString(cursor.getColumnIndex("sec_id")));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {

            if(cursor != null)
                cursor.close();
        }

        return data;
    }

    /**
     * Reads one section by local id into a SectionInfoForNoteList. It never returns null: a
     * missing row or a failed query leaves the object empty. This overload attaches no share info.
     */
    public static SectionInfoForNoteList getSection(Context context, String local_sec_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        SectionInfoForNoteList section = new SectionInfoForNoteList();

        String whereClause = "local_sec_id" + "=?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{local_sec_id}, null);
            if(cursor != null && cursor.moveToFirst()) {
                section.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
                section.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                section.setLocal_sec_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_sec_id"))));
                section.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                section.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
                section.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
                section.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                section.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                section.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
                section.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                section.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                section.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                section.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {

            if(cursor != null)
                cursor.close();
        }

        return section;
    }

    /**
     * Reads one section by server or local id into a Section and attaches its id type "2" share
     * info, looked up with a null connection. A missing row leaves the returned Section empty
     * rather than null.
     */
    public static Section getSection(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        Section section = new Section();

        String whereClause = isServerId? "sec_id" + "=?" :
                "local_sec_id" + "=?";
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
            if(cursor != null && cursor.moveToFirst()) {
                section.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
                section.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                section.setLocalSecId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_sec_id"))));
                section.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                section.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
                section.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
                section.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                section.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
                section.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
                section.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                section.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                section.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
                section.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
                ShareInfo shareInfo = getShareInfo(context, section.getLocalSecId(), "2", null);
                if (shareInfo != null) {
                    section.setShare_info(shareInfo);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {

            if(cursor != null)
                cursor.close();
        }

        return section;
    }

    /**
     * Returns the enabled default section of the notebook with this server nb_id, taking the first
     * row in create_time DESC order. An empty Section is returned when none exists.
     */
    public static Section getDefaultSection(Context context, String nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "nb_id" + " =?";
        whereClause += " and " + "enabled" + " = 1";
        whereClause += " and " + "is_default" + " = 1";

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{nb_id}, "create_time" + " DESC");
        Section item = new Section();

        if (cursor.moveToFirst()) {
            item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            item.setLocalSecId(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_sec_id"))));
            item.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            item.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
            item.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
            item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            item.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
            item.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
            item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            item.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
            item.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            ShareInfo shareInfo = getShareInfo(context, item.getLocalSecId(), "2", null);
            if (shareInfo != null) {
                item.setShare_info(shareInfo);
            }
        }

        cursor.close();
        return item;
    }

    /**
     * Lists the enabled sections of a local notebook, newest first by create_time text, each with
     * its id type "2" share info. Sections marked default are then handled by the loop below.
     */
    public static ArrayList<Section> getSectionListFromNbID(Context context, String local_nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);

        ArrayList<Section> section_list = new ArrayList<Section>();
        String whereClause = "local_nb_id" + "=?";
        whereClause += " and " + "enabled" + " = 1";

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{local_nb_id}, "create_time" + " DESC");

        while (cursor.moveToNext()) {
            Section item = new Section();
            item.setLocalSecId(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            item.setLocalNbId(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            item.setSec_name(cursor.getString(cursor.getColumnIndex("sec_name")));
            item.setSec_type(String.valueOf(cursor.getInt(cursor.getColumnIndex("sec_type"))));
            item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            item.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
            item.setNote_number(String.valueOf(cursor.getInt(cursor.getColumnIndex("note_number"))));
            item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            item.setEnabled(String.valueOf(cursor.getInt(cursor.getColumnIndex("enabled"))));
            item.setVer(String.valueOf(cursor.getInt(cursor.getColumnIndex("ver"))));
            ShareInfo shareInfo = getShareInfo(context, item.getLocalSecId(), "2", null);
            if (shareInfo != null) {
                item.setShare_info(shareInfo);
            }
            section_list.add(item);
        }
        cursor.close();

        Section item;
        //Sort default at the last element of section_list
        for (int i=0; i<section_list.size(); i++)
        {
            if (section_list.get(i).getIs_default().equals("1")) {
                item = section_list.get(i);
                section_list.remove(i);
                section_list.add(item);
            }
        }

        return section_list;
    }

    /**
     * Counts section rows matching a server or local id, with no enabled filter.
     */
    public static int getSectionCount(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId? "sec_id" + "=?" :
                "local_sec_id" + "=?";
        int count = 0;

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Increments the stored note_number of a section through getSection and updateSection, using
     * the _NOT_NOTIFY URI; for example, "9" becomes "10". A missing section yields a null
     * note_number and the method does nothing.
     */
    public static void addNoteNumber(Context context, String local_sec_id)
    {
        Section section = getSection(context, local_sec_id, false);
        String noteNumber = section.getNote_number();
        if (noteNumber != null) {
            int no = Integer.parseInt(noteNumber);
            no++;
            section.setNote_number(String.valueOf(no));
            updateSection(context, section, false);
        }
    }

    /**
     * Stores the given note_number as it is. updateSection parses it with Integer.valueOf, so it
     * must be a numeric string; null is stored as 0.
     */
    public static void updateNoteNumberBySecID(Context context, String local_sec_id, String note_number)
    {
        Section section = getSection(context, local_sec_id, false);
        section.setNote_number(note_number);
        updateSection(context, section, false);
    }

    /**
     * Returns the stored note_number counter of an enabled section, not a fresh count of note
     * rows, or 0 when the section is missing or disabled. enabled is an INTEGER column, so SQLite
     * converts the text '1' to 1 before comparing. Errors are printed and 0 is returned.
     */
    public static long getNoteNumber(Context context, String id)
    {
        long note_number = 0;
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id" + "=?";
        whereClause += " and " + "enabled" + "='1'";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst())
            {
                note_number = cursor.getLong(cursor.getColumnIndexOrThrow("note_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return note_number;
    }

    /**
     * Decrements the stored note_number the same way as addNoteNumber; for example, "1" becomes
     * "0". There is no lower bound.
     */
    public static void minusNoteNumber(Context context, String local_sec_id)
    {
        Section section = getSection(context, local_sec_id, false);
        String noteNumber = section.getNote_number();
        if (noteNumber != null) {
            int no = Integer.parseInt(noteNumber);
            no--;
            section.setNote_number(String.valueOf(no));
            updateSection(context, section, false);
        }
    }

    /**
     * Counts the enabled sections of a notebook, matched by server or local notebook id.
     */
    public static int getSectionCountFromNbID(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId? "nb_id" + "=?" :
                "local_nb_id" + "=?";
        whereClause += " and " + "enabled" + "='1'";
        int count = 0;
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SECTION_TABLE_URI, null, whereClause, new String[]{id}, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Lists the enabled notes of a local notebook, newest first by create_time text. Each note
     * gets its id type "3" share info, and the default note is handled by the loop below.
     */
    public static ArrayList<Note> getNoteListFromNotebookID(Context context, String local_nb_id)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_nb_id" + "=?";
        whereClause += " and " + "enabled" + " = 1";

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, whereClause, new String[]{local_nb_id}, "create_time" + " DESC");
        ArrayList<Note> note_list = new ArrayList<>();

        while (cursor.moveToNext()) {
            Note item = new Note();
            item.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            item.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            item.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            item.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            item.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            item.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            item.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(item, cursor);
            item.setNoteStatus((cursor.getString(cursor.getColumnIndex("status"))));
            item.setMount_userid((cursor.getString(cursor.getColumnIndex("mount_userid"))));
            item.setConnectionid((cursor.getString(cursor.getColumnIndex("connectionid"))));
            ShareInfo shareInfo = getShareInfo(context, item.getLocal_note_id(), "3", item.getConnectionid());
            if (shareInfo != null) {
                item.setShare_info(shareInfo);
            }
            note_list.add(item);
        }
        cursor.close();

        //Sort default at the last element of note_list
        for (int i=0; i<note_list.size(); i++)
        {
            if (note_list.get(i).getIs_default().equals("1")) {
                Note item = note_list.get(i);
                note_list.remove(i);
                note_list.add(item);
            }
        }

        return note_list;
    }

    /**
     * Lists the enabled notes of a local section, reading them in pages. When the version check
     * passes, the sort column and direction come from user settings; otherwise the order is
     * create_time DESC. Each note gets its id type "3" share info.
     */
    public static ArrayList<Note> getNoteListFromSecID(Context context, String local_sec_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = "local_sec_id=? and enabled = 1";
        //Sort order
        String orderClause = null;

        // ascArray is indexed by the saved sort option, so the option must be 0, 1 or 2. For
        // example, option 2 with reverse order 1 gives "note_name DESC", and option 0 with order 0
        // gives "update_time ASC".
        if (FunctionUtils.featureCompatibleCheck("3.7.2", AppController.getInstance().getNS3Version())) {
            int option = NoteUtil.getNoteSortOption(context);
            int reverseOption = NoteUtil.getNoteSortOrder(context);
            String[] ascArray = new String[]{"update_time", "create_time", "note_name"};
            String sortOption = reverseOption == 1 ? "DESC" : "ASC";
            orderClause = ascArray[option] + " " + sortOption;
        } else {
            orderClause = "create_time" + " DESC";
        }

        Cursor cursor = null;
        ArrayList<Note> note_list = new ArrayList<>();

        // Load notes page by page, 100 at a time, until a page comes back empty
        for (int offset = 0; ; offset+=100) {
            String limitClause = " LIMIT 100 OFFSET " + offset;
            cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, whereClause, new String[]{local_sec_id}, orderClause + limitClause);

            // A null cursor or an empty page stops paging. An empty section therefore returns an
            // empty list after one query.
            if(cursor == null || cursor.getCount() <= 0)
                break;

            Log.d("DBUtility", "[getNoteListFromSecID] range= " + limitClause + ", range count= 100");

            while (cursor.moveToNext()) {
                Note item = new Note();
                item.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
                item.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
                item.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
                item.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
                item.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
                item.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
                item.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
                item.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
                item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                item.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
                item.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
                item.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
                item.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
                setNoteEncryptStatus(item, cursor);
                item.setNoteStatus((cursor.getString(cursor.getColumnIndex("status"))));
                item.setMount_userid((cursor.getString(cursor.getColumnIndex("mount_userid"))));
                item.setConnectionid((cursor.getString(cursor.getColumnIndex("connectionid"))));
                ShareInfo shareInfo = getShareInfo(context, item.getLocal_note_id(), "3", item.getConnectionid());
                if (shareInfo != null) {
                    item.setShare_info(shareInfo);
                }
                note_list.add(item);
            }
            cursor.close();
        }

        if(cursor != null)
            cursor.close();

        return note_list;
    }

    /**
     * Counts the enabled notes of a section, matched by server or local section id. enabled is
     * compared with '1', which SQLite turns into 1 for this INTEGER column.
     */
    public static int getNoteCountFromSecID(Context context, String id, boolean isServerId)
    {
        db = Qnotes3DBHelper.getDatabase(context);
        String whereClause = isServerId?       "sec_id" + "=?" :  "local_sec_id" + "=?";

        whereClause += " and " + "enabled" + "='1'";
        int count = 0;
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, whereClause, new String[]{id}, null);
        count = cursor.getCount();
        cursor.close();

        return count;
    }


    /**
     * A lighter list of a local section's enabled notes. It applies no sort, no paging and no
     * share info, and does not fill mount or connection ids.
     */
    public static ArrayList<Note> getNoteArrayListFromSecID(Context context, String secId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_sec_id=? and enabled = 1";
        String[] selectionArgs = new String[]{String.valueOf(secId)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        ArrayList<Note> noteArrayList = new ArrayList<>();

        while (cursor.moveToNext()) {
            Note note = new Note();
            String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
            note.setNote_id(noteId);
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(note, cursor);
            noteArrayList.add(note);

        }

        cursor.close();

        return noteArrayList;
    }

    /**
     * Checks by server note_id whether the note is already stored. It returns false when no row
     * matches, and also when the matched row's note_id is empty.
     */
    public static boolean checkNoteExistInDB(Context context, Note note) {
        Note localNote = getNote(context, note.getNote_id(), true);
        if (TextUtils.isEmpty(localNote.getNote_id()))
            return false;
        else
            return true;
    }

    /**
     * The NoteInfo version of the same existence check, going through the full getNoteInfo read.
     */
    public static boolean checkNoteExistInDB(Context context, NoteInfo note) {
        NoteInfo localNote = getNoteInfo(context, note.getNote_id(), true);
        if (TextUtils.isEmpty(localNote.getNote_id()))
            return false;
        else
            return true;
    }

    /**
     * Inserts a note row from a NoteInfo and returns the new local id. It returns 0 when a row
     * with the same server note_id already exists. enabled is always stored as 1, and content_text
     * is derived from content by NotesParser.
     */
    public static long insertNote(Context context, NoteInfo note, boolean isnotify) {
        if (checkNoteExistInDB(context, note))
            return 0;
        db = Qnotes3DBHelper.getDatabase(context);
        NotesParser notesParser = new NotesParser();
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("tmp_id", note.getTmp_id());
        cv.put("note_name", note.getNote_name());
        cv.put("creator", note.getCreator());
        cv.put("is_default", Integer.valueOf(note.getIs_default()));
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        cv.put("content", note.getContent());
        cv.put("offline_content", note.getOfflineContent());
        cv.put("content_text", notesParser.getText(note.getContent()));
        cv.put("update_time", note.getUpdate_time());
        cv.put("create_time", note.getCreate_time());
        cv.put("cache_folder_name", note.getCacheFolderName());
        cv.put("status", note.getNoteStatus());
        cv.put("enabled", 1);
        // ver falls back to 0 when it cannot be parsed; for example, "abc" or null is stored as 0
        // and the error is logged.
        try {
            cv.put("ver", Integer.valueOf(note.getVer()));
        } catch (Exception e) {
            DebugLog.log(e.toString());
            cv.put("ver", 0);
        }
        // A null version is stored as SQL NULL rather than 0.
        cv.put("version",
                note.getVersion() != null ? Integer.valueOf(note.getVersion()) : null);
        cv.put("encrypt", Integer.valueOf(note.getEncrypt()));
        cv.put("encrypt_status",
                note.getEncrypt_status() != null
                        && !note.getEncrypt_status().isEmpty() ? note
                        .getEncrypt_status() : null);
        cv.put("mount_userid", note.getMountUserID());
        cv.put("connectionid", note.getConnectionID());
        cv.put("content_change", note.getSteps());
        // offline_steps is stored only when non-empty. A missing value leaves the column NULL on
        // this new row.
        if (note.getOfflineSteps() != null && !note.getOfflineSteps().equals("")) {
            cv.put("offline_steps", note.getOfflineSteps());
        }
        Log.d("DBUtility", "insert offline version=" + note.getOfflineVersion());
        cv.put("offline_version", note.getOfflineVersion());
        cv.put("shared_web_domain", note.getSharedWebDomain());
        cv.put("clip_web_url", note.getClipURL());
        cv.put("web_clipping", note.isClipping());

        // encrypt_code is stored only for encrypted notes ("1") that carry a non-empty code.
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }
        return ContentUris.parseId(context.getContentResolver().
                insert(isnotify ?
                        Qnotes3Provider.NOTE_TABLE_URI : Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv));
    }

    /**
     * Inserts a note row from a Note and returns the new local id as a string, or "-1" when a row
     * with the same server note_id already exists. A null is_default is stored as 0, a null
     * enabled as 1, and a null ver as NULL. encrypt must be a numeric string.
     */
    public static String insertNote(Context context, Note note, boolean isnotify) {
        if (checkNoteExistInDB(context, note))
            return "-1";
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("note_name", note.getNote_name());
        cv.put("is_default", note.getIs_default() != null ? Integer.valueOf(note.getIs_default()) : 0);
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        cv.put("create_time", note.getCreate_time());
        cv.put("update_time", note.getUpdate_time());
        cv.put("enabled", note.getEnabled() != null ? Integer.parseInt(note.getEnabled()) : 1);
        cv.put("mount_userid", note.getMount_userid());
        cv.put("connectionid", note.getConnectionid());
        cv.put("ver", note.getVer() != null ? Integer.valueOf(note.getVer()) : null);
        if (note.getVersion() != null) {
            cv.put("version", Integer.valueOf(note.getVersion()));
        }
        cv.put("status", note.getNoteStatus());
        cv.put("encrypt", Integer.valueOf(note.getEncrypt()));
        cv.put("encrypt_status", note.getEncrypt_status() != null ? note.getEncrypt_status() : null);
        cv.put("mount_userid", note.getMount_userid());
        cv.put("connectionid", note.getConnectionid());
        cv.put("content_change", note.getSteps());
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }

        // The new local id is parsed from the returned URI before the share info is written,
        // because that share row is keyed by this id.
        String newInsertNoteID = String.valueOf(ContentUris.parseId(context.getContentResolver().insert(
                isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv)));

        // The note's share info is stamped with id type "3" and the note's own mount and
        // connection ids. It is then updated or inserted under the new local id, with note_id as
        // the server id.
        if (note.getShare_info() != null) {
            note.getShare_info().setIdType("3");
            note.getShare_info().setMountUserID(note.getMount_userid());
            note.getShare_info().setConnectionID(note.getConnectionid());
            ShareInfo shareInfo = getShareInfo(context, newInsertNoteID, note.getShare_info().getIdType(),
                    note.getConnectionid());
            if (shareInfo != null) {
                updateShareInfo(context, newInsertNoteID, note.getNote_id(),
                        note.getShare_info(), isnotify);
            } else {
                insertShareInfo(context, newInsertNoteID, note.getNote_id(),
                        note.getShare_info(), isnotify);
            }
        }
        return newInsertNoteID;
    }

    /**
     * After a sync, rewrites only the offline content, offline steps, offline version and
     * content_change columns of the note with this local id, and leaves every other column as it
     * is. Returns the number of rows updated.
     */
    public static long updataNoteForSyncSuccess(Context context, NoteInfo note, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        NotesParser notesParser = new NotesParser();
        ContentValues cv = new ContentValues();
        cv.put("offline_content", note.getOfflineContent());
        cv.put("offline_steps", note.getOfflineSteps());
        cv.put("offline_version", note.getOfflineVersion());
        cv.put("content_change", note.getSteps());
        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(note.getLocal_note_id())};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Overwrites a note row from a NoteInfo, matched by local_note_id, and returns the update
     * count. Some columns are written only when the NoteInfo carries a value, so the stored value
     * survives otherwise. getEncrypt() must not be null, because the content condition calls
     * equals on it.
     */
    public static long updateNote(Context context, NoteInfo note, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        NotesParser notesParser = new NotesParser();
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("tmp_id", note.getTmp_id());
        cv.put("note_name", note.getNote_name());
        cv.put("creator", note.getCreator());
        cv.put("is_default", Integer.valueOf(note.getIs_default()));
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        // content is written when the note is not encrypted ("0"), or when it is encrypted ("1")
        // and the new content is non-empty. An encrypted note saved with empty content therefore
        // keeps the stored content.
        if ((note.getEncrypt() != null && note.getEncrypt().equals("0"))
                || (note.getEncrypt().equals("1") &&
                note.getContent() != null && !note.getContent().equals(""))) {
            cv.put("content", note.getContent());
        }
        String offlinecontent = note.getOfflineContent();
        Log.d("DBUtility", "note name= " + note.getNote_name() + "\n" + ", local note id= " + note.getLocal_note_id() + "\n" +
                ", note content= " + note.getContent());
        // offline_content is skipped when it is null, empty or the text "null" in any letter case,
        // so a blank value never clears the stored offline copy.
        if (offlinecontent != null && !offlinecontent.equalsIgnoreCase("null") && !offlinecontent.equals("")) {
            cv.put("offline_content", note.getOfflineContent());
        }
        cv.put("content_text", notesParser.getText(note.getContent()));
        cv.put("update_time", note.getUpdate_time());
        cv.put("create_time", note.getCreate_time());
        cv.put("enabled", note.getEnabled());
        cv.put("cache_folder_name", note.getCacheFolderName());
        cv.put("status", note.getNoteStatus());
        cv.put("ver", note.getVer() != null ? Integer.valueOf(note.getVer()) : null);
        Log.d("DBUtility", "update note version=" + note.getVersion());
        cv.put("version", note.getVersion() != null ? Integer.valueOf(note.getVersion()) : null);
        cv.put("encrypt", Integer.valueOf(note.getEncrypt()));
        cv.put("encrypt_status",
                note.getEncrypt_status() != null
                        && !note.getEncrypt_status().isEmpty() ? note
                        .getEncrypt_status() : null);
        Log.d("DBUtility", "update note encrypt status=" + note.getEncrypt_status());
        cv.put("mount_userid", note.getMountUserID());
        cv.put("connectionid", note.getConnectionID());
        cv.put("content_change", note.getSteps());
        String offlineSteps = note.getOfflineSteps();
        Log.d("DBUtility", "update note offlinestep=" + offlineSteps);

        // Blank offline steps leave the stored offline_steps unchanged.
        if (offlineSteps != null && !offlineSteps.equals("")) {
            cv.put("offline_steps", offlineSteps);
        }
        int offlineversion = note.getOfflineVersion();
        Log.d("DBUtility", "update note offlineVersion=" + offlineversion);
        // An offline version of 0 is treated as unset and leaves the stored offline_version
        // unchanged.
        if (offlineversion != 0) {
            cv.put("offline_version", offlineversion);
        }

        cv.put("shared_web_domain", note.getSharedWebDomain());
        cv.put("clip_web_url", note.getClipURL());
        cv.put("web_clipping", note.isClipping());

        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }

        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(note.getLocal_note_id())};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Writes a single column, named by the caller, on the note with this local id and returns the
     * update count. The column name goes into ContentValues as given, so it must be one of the
     * note table's columns.
     */
    public static long updateSpecificNoteData(Context context, String targetNoteID,
                                              String noteColumnName, String value, boolean isnotify) {
        ContentValues cv = new ContentValues();
        cv.put(noteColumnName, value);

        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(targetNoteID)};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Overwrites a note row from a Note, matched by local_note_id, and returns the update count. A
     * null encrypt is stored as 0, a null is_default as 0, a null enabled as 1, and a null ver as
     * NULL. The share info is written before the note row.
     */
    public static long updateNote(Context context, Note note, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("note_id", note.getNote_id());
        cv.put("sec_id", note.getSec_id());
        cv.put("nb_id", note.getNb_id());
        cv.put("local_sec_id", note.getLocal_sec_id());
        cv.put("local_nb_id", note.getLocal_nb_id());
        cv.put("note_name", note.getNote_name());
        cv.put("is_default", note.getIs_default() != null ? Integer.valueOf(note.getIs_default()) : 0);
        cv.put("cover_url", note.getCover_url());
        cv.put("summary", note.getSummary());
        cv.put("create_time", note.getCreate_time());
        cv.put("update_time", note.getUpdate_time());
        cv.put("enabled", note.getEnabled() != null ? Integer.parseInt(note.getEnabled()) : 1);
        cv.put("ver", note.getVer() != null ? Integer.valueOf(note.getVer()) : null);
        if (note.getVersion() != null) {
            cv.put("version", Integer.valueOf(note.getVersion()));
        }
        cv.put("status", note.getNoteStatus());
        cv.put("encrypt", note.getEncrypt() != null ?
                Integer.parseInt(note.getEncrypt()) : 0);
        cv.put("encrypt_status", note.getEncrypt_status() != null ? note.getEncrypt_status() : null);
        cv.put("mount_userid", note.getMount_userid());
        cv.put("connectionid", note.getConnectionid());
        cv.put("content_change", note.getSteps());
        if (note.getEncrypt() != null && note.getEncrypt().equals("1")) {
            if (note.getEncrypt_code() != null && !note.getEncrypt_code().equals("")) {
                cv.put("encrypt_code", note.getEncrypt_code());
            }
        }

        // The share info is stamped with id type "3", then updated or inserted under the note's
        // local id with the note's sec_id as the server id.
        if (note.getShare_info() != null) {
            note.getShare_info().setIdType("3");
            note.getShare_info().setMountUserID(note.getMount_userid());
            note.getShare_info().setConnectionID(note.getConnectionid());
            ShareInfo shareInfo = getShareInfo(context, note.getLocal_note_id(), note.getShare_info().getIdType(),
                    note.getConnectionid());
            if (shareInfo != null) {
                updateShareInfo(context, note.getLocal_note_id(), note.getSec_id(),
                        note.getShare_info(), isnotify);
            } else {
                insertShareInfo(context, note.getLocal_note_id(), note.getSec_id(),
                        note.getShare_info(), isnotify);
            }
        }

        String selection = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(note.getLocal_note_id())};
        return context.getContentResolver().
                update(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, cv, selection, selectionArgs);
    }

    /**
     * Resets every note whose encrypt_status is '2' (NOTE_DECRYPT_STATUS.DECRYPT) back to "0"
     * (NOT_ENCRYPT). Each note is reloaded by local id and saved with updateNote through the
     * _NOT_NOTIFY URI.
     */
    public static void resetNoteDecryptStatus(Context context, boolean isnotify) {

        ArrayList<Note> noteArrayList = new ArrayList<>();
        String where = "encrypt_status='2'";

        Cursor cursor = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, null, null);
        while (cursor.moveToNext()) {
            String localNoteID = String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id")));
            Note note = getNote(context, localNoteID, false);
            Log.e("DBUtility", "[resetNoteDecryptStatus] reset note title= " + note.getNote_name());
            note.setEncrypt_status(String.valueOf(0));
            updateNote(context, note, false);
        }

        cursor.close();

        return;
    }

    /**
     * Hard-deletes the note with this local id and returns the number of rows removed. Its tags
     * and share_info row are not touched here.
     */
    public static long deleteNote(Context context, String targetLocalNoteID, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(targetLocalNoteID)};
        return context.getContentResolver().
                delete(isnotify ? Qnotes3Provider.NOTE_TABLE_URI :
                        Qnotes3Provider.NOTE_TABLE_URI_NOT_NOTIFY, where, selectionArgs);
    }

    /**
     * Soft-deletes a note: it reloads the note, sets enabled to "0", stamps the current UTC time
     * and saves it with updateNote, returning that count. The note should exist, because getNote
     * returns an empty Note on a miss.
     */
    public static long disableNote(Context context, String local_note_id, boolean isnotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        String selection = "local_note_id='" + local_note_id + "'";
        Note note = getNote(context, local_note_id, false);
        note.setEnabled("0");
        note.setUpdate_time(FunctionUtils.getCurrentUTCTimeStr());

        long result = updateNote(context, note, isnotify);
        return result;
    }

    /**
     * Maps a server note_id to the local id and returns "-1" when no row matches.
     */
    public static String getLocalNoteIDFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(noteID)};
        Cursor cursor = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        int localNoteID = -1;

        if (cursor.moveToFirst()) {
            localNoteID = cursor.getInt(cursor.getColumnIndex("local_note_id"));
        }
        cursor.close();

        return String.valueOf(localNoteID);
    }

    /**
     * Returns the local section id stored on the note with this server note_id, or null when no
     * row matches.
     */
    public static String getLocalSectionIDFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "note_id=?";
        String[] selectionArgs = new String[]{String.valueOf(noteID)};
        Cursor cursor = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        String localSectionID = null;

        if (cursor.moveToFirst()) {
            localSectionID = cursor.getString(cursor.getColumnIndex("local_sec_id"));
        }
        cursor.close();

        return localSectionID;
    }

    /**
     * Returns a NoteInfo with only the local note id, the connection id and the note's id type "3"
     * share info filled in. A miss leaves it empty. Despite the parameter name, localNoteId holds
     * a server id when findByNoteId is true.
     */
    public static NoteInfo getNoteShareInfo(Context context, String localNoteId, boolean findByNoteId) {
        db = Qnotes3DBHelper.getDatabase(context);

        NoteInfo noteInfo = new NoteInfo();
        String where;
        if (findByNoteId) {
            where = "note_id=?";
        } else {
            where = "local_note_id=?";
        }
        String[] selectionArgs = new String[]{String.valueOf(localNoteId)};
        Cursor c = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            noteInfo.setLocal_note_id(String.valueOf(c.getInt(c.getColumnIndex("local_note_id"))));
            noteInfo.setConnectionID(c.getString(c.getColumnIndex("connectionid")));

            // share info of a note is stored with id type "3"
            String idType = "3";
            ShareInfo noteShare = getShareInfo(context, noteInfo.getLocal_note_id(), idType, noteInfo.getConnectionID());
            if (noteShare != null) {
                noteInfo.setShare_info(noteShare);
            }
        }

        c.close();
        return noteInfo;
    }

    /**
     * Returns a NoteInfo with only content, offline_content and encrypt filled in. The note is
     * matched by server id when findByNoteId is true, otherwise by local id. A miss leaves the
     * NoteInfo empty.
     */
    public static NoteInfo getNoteContent(Context context, String localNoteId, boolean findByNoteId) {
        db = Qnotes3DBHelper.getDatabase(context);

        NoteInfo noteInfo = new NoteInfo();
        String where;
        if (findByNoteId) {
            where = "note_id=?";
        } else {
            where = "local_note_id=?";
        }
        String[] selectionArgs = new String[]{String.valueOf(localNoteId)};
        Cursor c = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            noteInfo.setContent(c.getString(c.getColumnIndex("content")));
            noteInfo.setOfflineContent(c.getString(c.getColumnIndex("offline_content")));
            noteInfo.setEncrypt(String.valueOf(c.getInt(c.getColumnIndex("encrypt"))));
        }

        c.close();
        return noteInfo;
    }

    /**
     * Copies only the requested columns into the NoteInfo. The query still reads every column, and
     * the projection only picks which values to copy. For example, {"note_name", "content"} fills
     * just those two fields. Names without a case below are ignored, and a miss returns an empty
     * NoteInfo.
     */
    public static NoteInfo getNoteInfo(Context context, String localNoteId, boolean findByNoteId, String[] projection) {
        db = Qnotes3DBHelper.getDatabase(context);

        NoteInfo noteInfo = new NoteInfo();
        String where;
        if (findByNoteId) {
            where = "note_id=?";
        } else {
            where = "local_note_id=?";
        }
        String[] selectionArgs = new String[]{String.valueOf(localNoteId)};
        Cursor c = context.getContentResolver().
                query(Qnotes3Provider.NOTE_TABLE_URI, null, where, selectionArgs, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            for (String field : projection) {
                switch (field) {
                    case "note_id": {
                        noteInfo.setNote_id((c.getString(c.getColumnIndex("note_id"))));
                        break;
                    }
                    case "note_name": {
                        noteInfo.setNote_name((c.getString(c.getColumnIndex("note_name"))));
                        break;
                    }
                    case "content": {
                        noteInfo.setContent(c.getString(c.getColumnIndex("content")));
                        break;
                    }
                    case "encrypt": {
                        noteInfo.setEncrypt(String.valueOf(c.getInt(c.getColumnIndex("encrypt"))));
                        break;
                    }
                    case "encrypt_code": {
                        noteInfo.setEncrypt_code(c.getString(c.getColumnIndex("encrypt_code")));
                        break;
                    }
                    case "clip_web_url": {
                        noteInfo.setClipURL(c.getString(c.getColumnIndex("clip_web_url")));
                        break;
                    }
                    case "local_note_id": {
                        noteInfo.setLocal_note_id(String.valueOf(c.getInt(c.getColumnIndex("local_note_id"))));
                        break;
                    }
                    case "mount_userid": {
                        noteInfo.setMountUserID(c.getString(c.getColumnIndex("mount_userid")));
                        break;
                    }
                    case "status": {
                        noteInfo.setNoteStatus(c.getString(c.getColumnIndex("status")));
                        break;
                    }
                    case "offline_steps": {
                        noteInfo.setOfflineSteps(c.getString(c.getColumnIndex("offline_steps")));
                        break;
                    }
                    case "shared_web_domain": {
                        noteInfo.setSharedWebDomain(c.getString(c.getColumnIndex("shared_web_domain")));
                        break;
                    }
                    case "web_clipping": {
                        noteInfo.setClipping(c.getInt(c.getColumnIndex("web_clipping")));
                        break;
                    }
                    case "version": {
                        noteInfo.setVersion(c.getString(c.getColumnIndex("version")));
                        break;
                    }
                    case "cache_folder_name": {
                        noteInfo.setCacheFolderName(c.getString(c.getColumnIndex("cache_folder_name")));
                        break;
                    }
                    case "offline_version": {
                        noteInfo.setOfflineVersion(c.getInt(c.getColumnIndex("offline_version")));
                        break;
                    }
                    case "connectionid": {
                        noteInfo.setConnectionID(c.getString(c.getColumnIndex("connectionid")));
                        break;
                    }
                    case "cover_url": {
                        noteInfo.setCover_url(c.getString(c.getColumnIndex("cover_url")));
                        break;
                    }
                    case "enabled": {
                        noteInfo.setEnabled(c.getString(c.getColumnIndex("enabled")));
                        break;
                    }
                }
            }
        }

        c.close();
        return noteInfo;
    }


    /**
     * Loads one note by server or local id, including its id type "3" share info, and logs the
     * elapsed milliseconds. It never returns null: on a miss, the Note is empty and getNote_id()
     * is null, which checkNoteExistInDB relies on.
     */
    public static Note getNote(Context context, String note_id, boolean isServerID) {
        long start = System.currentTimeMillis();
        db = Qnotes3DBHelper.getDatabase(context);
        Note note = new Note();
        String where = (isServerID) ? "note_id=?" : "local_note_id=?";
        String[] whereArgs = {String.valueOf(note_id)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);

        if (cursor.moveToFirst()) {
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setVer(cursor.getString(cursor.getColumnIndex("ver")));
            note.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            note.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(note,cursor);
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            note.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));

            ShareInfo share = getShareInfo(context, note.getLocal_note_id(),"3",note.getConnectionid());
            if (share != null) {
                note.setShare_info(share);
            }
        }

        cursor.close();

        long end = System.currentTimeMillis();
        long total = end-start;
        Log.d("DBUtility", "[getNote] total time= " + total);
        return note;
    }

    /**
     * Loads the full NoteInfo row by server or local id, including content, offline fields,
     * encrypt code, tag names and share info, and logs the elapsed time. On a miss, it returns an
     * empty NoteInfo with no tag list set.
     */
    public static NoteInfo getNoteInfo(Context context, String note_id, boolean isServerID) {
        long start = System.currentTimeMillis();
        db = Qnotes3DBHelper.getDatabase(context);
        NoteInfo noteInfo = new NoteInfo();
        String where = (isServerID) ? "note_id=?" : "local_note_id=?";
        String[] whereArgs = {String.valueOf(note_id)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);

        if (cursor.getCount()>0&&cursor.moveToFirst()) {
            noteInfo.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            noteInfo.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            noteInfo.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            noteInfo.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            noteInfo.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            noteInfo.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            noteInfo.setTmp_id(cursor.getString(cursor.getColumnIndex("tmp_id")));
            noteInfo.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            noteInfo.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            noteInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            noteInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            noteInfo.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            noteInfo.setCacheFolderName(cursor.getString(cursor.getColumnIndex("cache_folder_name")));
            noteInfo.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            noteInfo.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            noteInfo.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            noteInfo.setVer(cursor.getString(cursor.getColumnIndex("ver")));
            noteInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            noteInfo.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            if(cursor.getString(cursor.getColumnIndex("encrypt_status"))!=null&&!cursor.getString(cursor.getColumnIndex("encrypt_status")).isEmpty())
                noteInfo.setEncrypt_status(cursor.getString(cursor.getColumnIndex("encrypt_status")));
            noteInfo.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
            noteInfo.setMountUserID(cursor.getString(cursor.getColumnIndex("mount_userid")));
            noteInfo.setConnectionID(cursor.getString(cursor.getColumnIndex("connectionid")));
            noteInfo.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));
            noteInfo.setOfflineSteps(cursor.getString(cursor.getColumnIndex("offline_steps")));
            noteInfo.setOfflineVersion(cursor.getInt(cursor.getColumnIndex("offline_version")));
            noteInfo.setSharedWebDomain(cursor.getString(cursor.getColumnIndex("shared_web_domain")));
            noteInfo.setClipURL(cursor.getString(cursor.getColumnIndex("clip_web_url")));
            noteInfo.setClipping(cursor.getInt(cursor.getColumnIndex("web_clipping")));
            noteInfo.setOfflineContent(cursor.getString(cursor.getColumnIndex("offline_content")));
            noteInfo.setEncrypt_code(cursor.getString(cursor.getColumnIndex("encrypt_code")));
            Log.d("DBUtility","get offline version="+noteInfo.getOfflineVersion());

            //get tag list
            ArrayList<TagInfo> tags = getTagInfoListFromNoteID(context, noteInfo.getLocal_note_id());
            // A null tag list becomes an empty array, so tag_list is never left null for a found
            // note.
            String[] tmp = new String[0];
            if(tags != null) {
                tmp = new String[tags.size()];
                for(int i=0; i<tags.size(); i++) {
                    tmp[i] = tags.get(i).getTag_name();
                }
            }
            noteInfo.setTag_list(tmp);

            ShareInfo share = getShareInfo(context, noteInfo.getLocal_note_id(),"3",noteInfo.getConnectionID());
            if (share != null) {
                noteInfo.setShare_info(share);
            }
        }

        cursor.close();

        long end = System.currentTimeMillis();
        long total = end-start;
        Log.d("DBUtility", "[getNoteInfo] total time= " + total);
        return noteInfo;
    }

    /**
     * Finds a note whose cover_url contains cover_id, using LIKE '%cover_id%'. When several match,
     * the last row read with a non-empty note_id wins. A '%' or '_' inside cover_id acts as a LIKE
     * wildcard.
     */
    public static String getNoteIDByCoverID(Context context, String cover_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "cover_url like ?";
        String[] whereArgs = {"%" + cover_id + "%"};
        String noteID = null;
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        while (cursor.moveToNext()) {
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("note_id"))))
            {
                noteID = cursor.getString(cursor.getColumnIndex("note_id"));
            }
        }
        cursor.close();
        return noteID;
    }

    /**
     * Lists the disabled (enabled = 0) notes of one connection, each with its share info. A null
     * connection id matches connectionid IS NULL, because "= NULL" never matches in SQL.
     */
    public static ArrayList<Note> getRecycleNoteList(Context context, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        String where = (connectionID == null) ? "enabled= 0 and connectionid is NULL" : "enabled= 0 and connectionid=?";
        String[] whereArgs = (connectionID == null) ? null : new String[]{connectionID};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(note,cursor);
            note.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            note.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));

            ShareInfo share = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if (share != null) {
                note.setShare_info(share);
            }
            noteList.add(note);
        }

        cursor.close();
        return noteList;
    }

    /**
     * Counts note rows matching a server or local id, including disabled notes.
     */
    public static int getNoteCount(Context context, String note_id, boolean isServerID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = (isServerID) ? "note_id=?" : "local_note_id=?";
        String[] whereArgs = {String.valueOf(note_id)};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TABLE_URI, null, where, whereArgs, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Finds enabled notebooks of the connection whose name contains the keyword, then collects the
     * enabled notes of each one through getNoteListFromNotebookID. The keyword "work" becomes the
     * pattern "%work%". SQLite LIKE ignores case for ASCII letters, so "Work" also matches.
     */
    public static ArrayList<Note> searchNotebookWithKeyword(Context context, String keyword, String mount_userid, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        ArrayList<String> nbIDList = new ArrayList<>();
        String where = (connectionID == null) ? "connectionid is NULL" : "connectionid=?";
        where = where + " and ";
        where = where + "enabled = 1";
        where = where + " and ";
        where = where + "(nb_name like ?)";
        String nbPattern = "%" + keyword + "%";
        String[] whereArgs = (connectionID == null) ? new String[]{nbPattern} : new String[]{connectionID, nbPattern};

        // This query runs on the shared SQLiteDatabase directly with DISTINCT, not through the
        // provider.
        Cursor cursor = db.query(true, "notebook", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            nbIDList.add(cursor.getString(cursor.getColumnIndex("local_nb_id")));
        }
        cursor.close();
        for(String nbID : nbIDList) {
            noteList.addAll(getNoteListFromNotebookID(context, nbID));
        }

        return noteList;
    }

    /**
     * Finds enabled sections whose name contains the keyword and collects their notes through the
     * paged getNoteListFromSecID. This query has no connection filter, so sections of every
     * connection are searched.
     */
    public static ArrayList<Note> searchSectionWithKeyword(Context context, String keyword, String mount_userid, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        ArrayList<String> secIDList = new ArrayList<>();
        String where = "enabled = 1";
        where = where + " and ";
        where = where + "(sec_name like ?)";
        String[] whereArgs = {"%" + keyword + "%"};

        Cursor cursor = db.query(true, "section", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            secIDList.add(cursor.getString(cursor.getColumnIndex("local_sec_id")));
        }
        cursor.close();
        for(String secID : secIDList) {
            noteList.addAll(getNoteListFromSecID(context, secID));
        }

        return noteList;
    }

    /**
     * Concatenates three result sets: notes in matching notebooks, notes in matching sections,
     * then notes whose name, summary or content_text contains the keyword. Nothing removes
     * duplicates. For example, a note named "work" inside a notebook named "work" appears twice.
     */
    public static ArrayList<Note> searchNoteWithKeyword(Context context, String keyword, String mount_userid, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<Note> noteList = new ArrayList<>();
        ArrayList<Note> nbCond = searchNotebookWithKeyword(context, keyword, mount_userid,connectionID);
        noteList.addAll(nbCond);
        ArrayList<Note> secCond = searchSectionWithKeyword(context, keyword, mount_userid,connectionID);
        noteList.addAll(secCond);
        String where = (connectionID == null) ? "connectionid is NULL" : "connectionid=?";
        where = where + " and ";
        where = where + "enabled = 1";
        where = where + " and ";
        where = where + "(note_name like ? or summary like ? or content_text like ?)";
        String pattern = "%" + keyword + "%";
        // With a connection id there are four arguments, in the order of the ? marks: connection
        // id, then the pattern for name, summary and content_text. With a null connection id, only
        // the three patterns are bound.
        String[] whereArgs = (connectionID == null) ? new String[]{pattern, pattern, pattern} : new String[]{connectionID, pattern, pattern, pattern};

        Cursor cursor = db.query(true, "note", null, where, whereArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setLocal_note_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_note_id"))));
            note.setLocal_nb_id(cursor.getString(cursor.getColumnIndex("local_nb_id")));
            note.setLocal_sec_id(cursor.getString(cursor.getColumnIndex("local_sec_id")));
            note.setNote_id(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setSec_id(cursor.getString(cursor.getColumnIndex("sec_id")));
            note.setNb_id(cursor.getString(cursor.getColumnIndex("nb_id")));
            note.setNote_name(cursor.getString(cursor.getColumnIndex("note_name")));
            note.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
            note.setIs_default(String.valueOf(cursor.getInt(cursor.getColumnIndex("is_default"))));
            note.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            note.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            note.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
            note.setNoteStatus(cursor.getString(cursor.getColumnIndex("status")));
            note.setEncrypt(String.valueOf(cursor.getInt(cursor.getColumnIndex("encrypt"))));
            setNoteEncryptStatus(note,cursor);
            note.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            note.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            note.setSteps(cursor.getString(cursor.getColumnIndex("content_change")));

            ShareInfo share = getShareInfo(context, note.getLocal_note_id(), "3", note.getConnectionid());
            if (share != null) {
                note.setShare_info(share);
            }
            noteList.add(note);
        }

        cursor.close();
        return noteList;
    }

    /**
     * Inserts straight into image_cache, bypassing the provider, and returns the new row id.
     * SQLiteDatabase.insert returns -1 when the insert fails. insert_time is the current epoch
     * milliseconds as text.
     */
    public static long insertImageCache(Context context, ImageCache imageInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("url", imageInfo.getImageURL());
        values.put("file", imageInfo.getImagePath());
        String now = String.valueOf(System.currentTimeMillis());
        values.put("insert_time", now);
        values.put("note_id", imageInfo.getNote_id());

        long imageCacheID = db.insert("image_cache", null, values);
        return imageCacheID;
    }

    /**
     * Returns the cached file path for an exact url match, or null when the url is not cached.
     * Only the first matching row is read.
     */
    public static String getImageCachePath(Context context, String imageURL) {
        db = Qnotes3DBHelper.getDatabase(context);
        String path = null;
        String where = "url=?";
        String[] whereArgs = {String.valueOf(imageURL)};
        Cursor cursor = db.query("image_cache", null, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            path = cursor.getString(cursor.getColumnIndex("file"));
        }
        cursor.close();

        return path;
    }

    /**
     * Inserts one site row through the provider and returns its new row id.
     */
    public static long insertSite(Context context, SiteListForInfo siteInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("connection_name", siteInfo.getConnection_name());
        values.put("mount_userid", siteInfo.getMount_userid());
        values.put("connectionid", siteInfo.getConnectionid());
        values.put("site_type", siteInfo.getType());
        values.put("user_site", siteInfo.getUser_site());
        values.put("host", siteInfo.getHost());
        values.put("port", siteInfo.getPort());
        values.put("username", siteInfo.getUsername());

        Uri uri = context.getContentResolver().insert(Qnotes3Provider.SITE_TABLE_URI, values);
        long siteID = ContentUris.parseId(uri);
        return siteID;
    }

    /**
     * Rewrites the site rows with the same connectionid, or those with a NULL connectionid when it
     * is null. Despite the variable name, the result is the number of rows updated, not a site id.
     */
    public static long updateSite(Context context, SiteListForInfo siteInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("connection_name", siteInfo.getConnection_name());
        values.put("mount_userid", siteInfo.getMount_userid());
        values.put("connectionid", siteInfo.getConnectionid());
        values.put("site_type", siteInfo.getType());
        values.put("user_site", siteInfo.getUser_site());
        values.put("host", siteInfo.getHost());
        values.put("port", siteInfo.getPort());
        values.put("username", siteInfo.getUsername());

        String where = "connectionid" + ((siteInfo.getConnectionid() == null)? " is NULL" : "=?" );
        String[] whereArgs = (siteInfo.getConnectionid() == null) ? null : new String[]{siteInfo.getConnectionid()};
        long siteID = context.getContentResolver().update(Qnotes3Provider.SITE_TABLE_URI, values, where, whereArgs);

        return siteID;
    }

    /**
     * Counts the site rows for one connection, where null matches connectionid IS NULL.
     */
    public static int getSiteCount(Context context, String connectionid) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = (connectionid == null) ? ("connectionid is NULL") : ("connectionid=?");
        String[] whereArgs = (connectionid == null) ? null : new String[]{connectionid};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SITE_TABLE_URI, null, where, whereArgs, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Returns the site for a connection, or null when none exists. The loop overwrites site on
     * every row, so with several matches the last row read wins.
     */
    public static SiteListForInfo getSiteInfo(Context context, String connectionid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = (connectionid == null) ? ("connectionid is NULL"): ("connectionid=?");
        String[] whereArgs = (connectionid == null) ? null : new String[]{connectionid};
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SITE_TABLE_URI, null, where, whereArgs, null);
        SiteListForInfo site = null;

        while(cursor.moveToNext()){
            site = new SiteListForInfo();
            site.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            site.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            site.setConnection_name(cursor.getString(cursor.getColumnIndex("connection_name")));
            site.setType(cursor.getString(cursor.getColumnIndex("site_type")));
            site.setUser_site(cursor.getString(cursor.getColumnIndex("user_site")));
            site.setHost(cursor.getString(cursor.getColumnIndex("host")));
            site.setPort(cursor.getString(cursor.getColumnIndex("port")));
            site.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        }
        cursor.close();
        return site;
    }

    /**
     * Returns every site row as an array, in provider order. With no sites, the array is empty.
     */
    public static SiteListForInfo[] getAllSite(Context context){
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<SiteListForInfo> siteList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SITE_TABLE_URI, null, null, null, null);

        while(cursor.moveToNext()){
            SiteListForInfo site = new SiteListForInfo();
            site.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            site.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            site.setConnection_name(cursor.getString(cursor.getColumnIndex("connection_name")));
            site.setType(cursor.getString(cursor.getColumnIndex("site_type")));
            site.setUser_site(cursor.getString(cursor.getColumnIndex("user_site")));
            site.setHost(cursor.getString(cursor.getColumnIndex("host")));
            site.setPort(cursor.getString(cursor.getColumnIndex("port")));
            site.setUsername(cursor.getString(cursor.getColumnIndex("username")));

            siteList.add(site);
        }
        cursor.close();

        SiteListForInfo[] siteArray = siteList.toArray(new SiteListForInfo[siteList.size()]);

        return siteArray;
    }

    /**
     * Deletes the site rows of one connection, where null matches connectionid IS NULL, and
     * returns the number removed.
     */
    public static int deleteSite(Context context, String connectionID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = connectionID == null ? "connectionid is NULL" : "connectionid=?";
        String[] whereArgs = connectionID == null ? null : new String[]{connectionID};
        int count = context.getContentResolver().delete(Qnotes3Provider.SITE_TABLE_URI, where, whereArgs);
        return count;
    }

    /**
     * Inserts a tag and returns its new local_tag_id. update_time is set to the current epoch
     * milliseconds as text.
     */
    public static long insertTag(Context context, TagInfo tagInfo) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("tag_id", tagInfo.getTag_id());
        values.put("tag_name", tagInfo.getTag_name());
        values.put("mount_userid", tagInfo.getMount_userid());
        values.put("connectionid", tagInfo.getConnectionid());
        String now = String.valueOf(System.currentTimeMillis());
        values.put("update_time", now);
        Uri uri = context.getContentResolver().insert(Qnotes3Provider.TAG_TABLE_URI, values);
        long tagID = ContentUris.parseId(uri);
        return tagID;
    }

    /**
     * Rewrites the tag with this local id and refreshes update_time. notifyForSyncing picks
     * TAG_TABLE_URI or TAG_TABLE_URI_NOT_NOTIFY. Returns the number of rows updated.
     */
    public static long updateTag(Context context, TagInfo tagInfo, boolean notifyForSyncing) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("tag_id", tagInfo.getTag_id());
        values.put("tag_name", tagInfo.getTag_name());
        values.put("mount_userid", tagInfo.getMount_userid());
        values.put("connectionid", tagInfo.getConnectionid());
        String now = String.valueOf(System.currentTimeMillis());
        values.put("update_time", now);

        String where = "local_tag_id=?";
        String[] whereArgs = {String.valueOf(tagInfo.getLocalTagID())};
        Uri notification = (notifyForSyncing) ? Qnotes3Provider.TAG_TABLE_URI : Qnotes3Provider.TAG_TABLE_URI_NOT_NOTIFY;
        long count = context.getContentResolver().update(notification, values, where, whereArgs);
        return count;
    }


    ///==============================================================================
    //  Tag Table Class
    ///==============================================================================
    public static TagInfo getTag(Context context, String tag_lid){
        // Looks up a tag by local_tag_id. On a miss, it returns an empty TagInfo whose getters
        // give null, so callers that need the name must check it.
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tag_lid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        TagInfo tagInfo = new TagInfo();
        if (cursor.getCount() > 0){ //比對資料是否在DB
            cursor.moveToFirst();
            tagInfo.setLocalTagID(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_tag_id"))));
            tagInfo.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            tagInfo.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
            tagInfo.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            tagInfo.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
        }
        cursor.close();
        return tagInfo;
    }

    /**
     * Finds a tag by exact name within one connection, where null matches connectionid IS NULL,
     * and returns null when it is absent. Unlike getTag, a miss returns null, not an empty object.
     */
    public static TagInfo getTagFromTagName(Context context, String tag_name, String connection_id) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "tag_name" + "= ? and ";
        String[] selectionArgs;
        if(connection_id == null){
            where = where + "connectionid" + " is NULL";
            selectionArgs = new String[]{ String.valueOf(tag_name) };
        }else{
            where = where + "connectionid" + "= ?";
            selectionArgs = new String[]{ String.valueOf(tag_name), connection_id };
        }

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        TagInfo tagInfo = null;
        if (cursor.getCount() > 0){ //比對資料是否在DB
            tagInfo = new TagInfo();
            cursor.moveToFirst();
            tagInfo.setLocalTagID(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_tag_id"))));
            tagInfo.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            tagInfo.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
            tagInfo.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            tagInfo.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
        }
        cursor.close();
        return tagInfo;
    }

    /**
     * Counts tag rows with this local id; the result is 0 or 1 because local_tag_id is the primary
     * key.
     */
    public static int getTagCount(Context context, String tag_lid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "local_tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tag_lid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    ///==============================================================================
    //  Task Table Class
    ///==============================================================================

    public static long insertTask(Context context, TaskListModel.TaskListBean taskInfo){
        // Inserts a task row and returns its new local_task_id. The id and name fields go through
        // taskInsertUpdateNullCheck, so blank values leave those columns NULL.
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues taskValues = new ContentValues();
        taskValues.put("task_id", taskInfo.getTask_id());
        taskValues.put("task_content", taskInfo.getContent());
        taskValues.put("task_raw_data", taskInfo.getRaw_content());

        taskInsertUpdateNullCheck(taskValues, "task_note_id", taskInfo.getNote_id());
        taskInsertUpdateNullCheck(taskValues, "task_note_name", taskInfo.getNote_name());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_id", taskInfo.getNb_id());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_name", taskInfo.getNb_name());
        taskInsertUpdateNullCheck(taskValues, "task_section_id", taskInfo.getSec_id());
        taskInsertUpdateNullCheck(taskValues, "task_section_name", taskInfo.getSec_name());

        taskValues.put("task_checked", taskInfo.getChecked());
        taskValues.put("task_need_sync", taskInfo.isNeed_sync());

        return ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.TASK_TABLE_URI, taskValues));
    }

    /**
     * Updates the task row(s) with this server task_id, but only when checkNeedUpdateTaskIntoDB
     * finds a difference. Otherwise it returns 0 without writing. Blank id and name fields are not
     * put, so the stored values survive an update.
     */
    public static long updateTask(Context context, TaskListModel.TaskListBean taskInfo, boolean needNotifyTableChange){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues taskValues = new ContentValues();
        taskValues.put("task_id", taskInfo.getTask_id());
        taskValues.put("task_content", taskInfo.getContent());
        taskValues.put("task_raw_data", taskInfo.getRaw_content());

        taskInsertUpdateNullCheck(taskValues, "task_note_id", taskInfo.getNote_id());
        taskInsertUpdateNullCheck(taskValues, "task_note_name", taskInfo.getNote_name());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_id", taskInfo.getNb_id());
        taskInsertUpdateNullCheck(taskValues, "task_notebook_name", taskInfo.getNb_name());
        taskInsertUpdateNullCheck(taskValues, "task_section_id", taskInfo.getSec_id());
        taskInsertUpdateNullCheck(taskValues, "task_section_name", taskInfo.getSec_name());

        taskValues.put("task_checked", taskInfo.getChecked());
        taskValues.put("task_need_sync", taskInfo.isNeed_sync());


        if(checkNeedUpdateTaskIntoDB(context, taskInfo)){
            String where = "task_id" + "= ?";
            String[] selectionArgs = { String.valueOf(taskInfo.getTask_id()) };

            int updateCount = context.getContentResolver().update(needNotifyTableChange? Qnotes3Provider.TASK_TABLE_URI : Qnotes3Provider.TASK_TABLE_URI_NOT_NOTIFY, taskValues, where, selectionArgs);
            // ContentResolver.update returns a row count, never -1, so this sends a TASK_TABLE_URI
            // change notification after every update that reaches this point. That includes
            // updates sent through the _NOT_NOTIFY URI.
            if(updateCount != -1) {
                notifyTaskTable(context);
            }
            return updateCount;
        }else{
            return 0;
        }
    }

    /**
     * Puts the key only when the value is non-null and non-empty. On insert, a skipped column
     * stays NULL; on update, it keeps its stored value.
     */
    public static void taskInsertUpdateNullCheck(ContentValues taskValues, String key, String value){
        if(value != null && !value.equals("")) {
            taskValues.put(key, value);
        }
    }

    /**
     * Returns true unless all eight fields of the stored task are non-null and equal to the new
     * ones. A stored task with a null sec_name therefore always needs an update. An unknown
     * task_id reads as an empty bean, which also returns true.
     */
    public static boolean checkNeedUpdateTaskIntoDB(Context context, TaskListModel.TaskListBean taskInfo){
        TaskListModel.TaskListBean oldTask = getTask(context, taskInfo.getTask_id());
        return !(oldTask.getChecked() != null && oldTask.getChecked().equals(taskInfo.getChecked()) &&
                oldTask.getContent() != null && oldTask.getContent().equals(taskInfo.getContent()) &&
                oldTask.getNote_name() != null && oldTask.getNote_name().equals(taskInfo.getNote_name()) &&
                oldTask.getNote_id() != null && oldTask.getNote_id().equals(taskInfo.getNote_id()) &&
                oldTask.getNb_name() != null && oldTask.getNb_name().equals(taskInfo.getNb_name()) &&
                oldTask.getNb_id() != null && oldTask.getNb_id().equals(taskInfo.getNb_id()) &&
                oldTask.getSec_name() != null && oldTask.getSec_name().equals(taskInfo.getSec_name()) &&
                oldTask.getSec_id() != null && oldTask.getSec_id().equals(taskInfo.getSec_id()));
    }

    /**
     * With several rows for one task_id, only the first is read.
     */
    public static TaskListModel.TaskListBean getTask(Context context, String task_sid){
        // On a miss, this returns a new empty bean rather than null. checkNeedUpdateTaskIntoDB
        // depends on that, because it calls getters on the result.
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "task_id" + "= ?";
        String[] selectionArgs = { String.valueOf(task_sid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TASK_TABLE_URI, null, where, selectionArgs, null);
        TaskListModel.TaskListBean taskInfo = new TaskListModel.TaskListBean();
        if (cursor.getCount() > 0) { //比對資料是否在DB
            cursor.moveToFirst();
            taskInfo.setLocal_task_id(Long.parseLong(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_task_id")))));
            taskInfo.setTask_id(cursor.getString(cursor.getColumnIndex("task_id")));
            taskInfo.setContent(cursor.getString(cursor.getColumnIndex("task_content")));
            taskInfo.setRaw_content(cursor.getString(cursor.getColumnIndex("task_raw_data")));
            taskInfo.setNote_id(cursor.getString(cursor.getColumnIndex("task_note_id")));
            taskInfo.setNote_name(cursor.getString(cursor.getColumnIndex("task_note_name")));
            taskInfo.setNb_id(cursor.getString(cursor.getColumnIndex("task_notebook_id")));
            taskInfo.setNb_name(cursor.getString(cursor.getColumnIndex("task_notebook_name")));
            taskInfo.setSec_id(cursor.getString(cursor.getColumnIndex("task_section_id")));
            taskInfo.setSec_name(cursor.getString(cursor.getColumnIndex("task_section_name")));
            taskInfo.setChecked(cursor.getString(cursor.getColumnIndex("task_checked")));
            taskInfo.setNeed_sync(cursor.getInt(cursor.getColumnIndex("task_need_sync")));
        }
        cursor.close();

        return taskInfo;
    }


    /**
     * Reads every task row in provider order. local_task_id is not copied onto these beans, unlike
     * getTask.
     */
    public static List<TaskListModel.TaskListBean> getAllTask(Context context){
        db = Qnotes3DBHelper.getDatabase(context);
        List<TaskListModel.TaskListBean> results = new ArrayList();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TASK_TABLE_URI, null, null, null, null);
        while (cursor.moveToNext())
        {
            TaskListModel.TaskListBean task = new TaskListModel.TaskListBean();
            task.setTask_id(cursor.getString(cursor.getColumnIndex("task_id")));
            task.setContent(cursor.getString(cursor.getColumnIndex("task_content")));
            task.setRaw_content(cursor.getString(cursor.getColumnIndex("task_raw_data")));
            task.setChecked(cursor.getString(cursor.getColumnIndex("task_checked")));
            task.setNote_id(cursor.getString(cursor.getColumnIndex("task_note_id")));
            task.setNote_name(cursor.getString(cursor.getColumnIndex("task_note_name")));
            task.setNb_id(cursor.getString(cursor.getColumnIndex("task_notebook_id")));
            task.setNb_name(cursor.getString(cursor.getColumnIndex("task_notebook_name")));
            task.setSec_id(cursor.getString(cursor.getColumnIndex("task_section_id")));
            task.setSec_name(cursor.getString(cursor.getColumnIndex("task_section_name")));
            task.setNeed_sync(cursor.getInt(cursor.getColumnIndex("task_need_sync")));
            results.add(task);
        }
        cursor.close();

        return results;
    }

    /**
     * Returns the tasks flagged task_need_sync = '1', for all notes when note_id is "*" or for one
     * note_id otherwise. note_id must not be null, because equals is called on it.
     */
    public static List<TaskListModel.TaskListBean> getTaskNeedSync(Context context, String note_id){
        db = Qnotes3DBHelper.getDatabase(context);
        List<TaskListModel.TaskListBean> results = new ArrayList();
        String where;
        String[] selectionArgs;
        if(note_id.equals("*")) {
            where = "task_need_sync" + "='" + "1" + "'";
            selectionArgs = null;
        }else {
            where = "task_need_sync" + "='" + "1" + "'" + " AND ";
            where += "task_note_id" + "= ?";
            selectionArgs = new String[]{ note_id };
        }

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TASK_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext())
        {
            TaskListModel.TaskListBean task = new TaskListModel.TaskListBean();
            task.setTask_id(cursor.getString(cursor.getColumnIndex("task_id")));
            task.setContent(cursor.getString(cursor.getColumnIndex("task_content")));
            task.setRaw_content(cursor.getString(cursor.getColumnIndex("task_raw_data")));
            task.setChecked(cursor.getString(cursor.getColumnIndex("task_checked")));
            task.setNote_id(cursor.getString(cursor.getColumnIndex("task_note_id")));
            task.setNote_name(cursor.getString(cursor.getColumnIndex("task_note_name")));
            task.setNb_id(cursor.getString(cursor.getColumnIndex("task_notebook_id")));
            task.setNb_name(cursor.getString(cursor.getColumnIndex("task_notebook_name")));
            task.setSec_id(cursor.getString(cursor.getColumnIndex("task_section_id")));
            task.setSec_name(cursor.getString(cursor.getColumnIndex("task_section_name")));
            task.setNeed_sync(cursor.getInt(cursor.getColumnIndex("task_need_sync")));
            results.add(task);
        }
        cursor.close();

        return results;
    }

    ///==============================================================================
    //  UserTaskPath Table Class
    ///==============================================================================

    public static long insertUserTaskPath(Context context, UserTaskPathInfo userTaskInfo){
        // Inserts one user task path and returns its new local id. The task source array is stored
        // as a single string by convertArrayToString.
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues userTaskPathValues = new ContentValues();
        userTaskPathValues.put("task_user", userTaskInfo.getUser());
        userTaskPathValues.put("task_cuid", userTaskInfo.getCuid());
        userTaskPathValues.put("task_notebook_path_id", userTaskInfo.getNotebook_id());
        userTaskPathValues.put("task_section_path_id", userTaskInfo.getSection_id());
        userTaskPathValues.put("task_notebook_path_name", userTaskInfo.getNotebook_name());
        userTaskPathValues.put("task_section_path_name", userTaskInfo.getSection_name());
        userTaskPathValues.put("user_task_status", userTaskInfo.getTask_status());

        String convertTaskSourceToString =  UserTaskPathInfo.convertArrayToString(userTaskInfo.getTask_source());
        userTaskPathValues.put("user_task_source", convertTaskSourceToString);

        long taskID = ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.USER_TASK_PATH_TABLE_URI, userTaskPathValues));

        return taskID;
    }

    /**
     * Rewrites the user task path with this local id and returns the update count. The local id is
     * also put into the values, so it is rewritten with the same value.
     */
    public static long updateUserTaskPath(Context context, UserTaskPathInfo userTaskInfo, boolean needNotifyTableChange){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues userTaskPathValues = new ContentValues();
        userTaskPathValues.put("local_user_task_path_id", userTaskInfo.getLocal_user_task_path_id());
        userTaskPathValues.put("task_user", userTaskInfo.getUser());
        userTaskPathValues.put("task_cuid", userTaskInfo.getCuid());
        userTaskPathValues.put("task_notebook_path_id", userTaskInfo.getNotebook_id());
        userTaskPathValues.put("task_section_path_id", userTaskInfo.getSection_id());
        userTaskPathValues.put("task_notebook_path_name", userTaskInfo.getNotebook_name());
        userTaskPathValues.put("task_section_path_name", userTaskInfo.getSection_name());
        userTaskPathValues.put("user_task_status", userTaskInfo.getTask_status());

        String convertTaskSourceToString =  UserTaskPathInfo.convertArrayToString(userTaskInfo.getTask_source());
        userTaskPathValues.put("user_task_source", convertTaskSourceToString);

        String where = "local_user_task_path_id" + "= ?";
        String[] selectionArgs = { String.valueOf(userTaskInfo.getLocal_user_task_path_id()) };
        int updateCount = context.getContentResolver().update(needNotifyTableChange? Qnotes3Provider.USER_TASK_PATH_TABLE_URI : Qnotes3Provider.USER_TASK_PATH_TABLE_URI_NOT_NOTIFY, userTaskPathValues, where, selectionArgs);
        return updateCount;
    }

    /**
     * The same rewrite as updateUserTaskPath, but rows are matched by task_cuid. Every row with
     * that cuid receives the values, including the local id from the object.
     */
    public static long updateUserTaskPathByCUID(Context context, UserTaskPathInfo userTaskInfo, boolean needNotifyTableChange){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues userTaskPathValues = new ContentValues();
        userTaskPathValues.put("local_user_task_path_id", userTaskInfo.getLocal_user_task_path_id());
        userTaskPathValues.put("task_user", userTaskInfo.getUser());
        userTaskPathValues.put("task_cuid", userTaskInfo.getCuid());
        userTaskPathValues.put("task_notebook_path_id", userTaskInfo.getNotebook_id());
        userTaskPathValues.put("task_section_path_id", userTaskInfo.getSection_id());
        userTaskPathValues.put("task_notebook_path_name", userTaskInfo.getNotebook_name());
        userTaskPathValues.put("task_section_path_name", userTaskInfo.getSection_name());
        userTaskPathValues.put("user_task_status", userTaskInfo.getTask_status());

        String convertTaskSourceToString =  UserTaskPathInfo.convertArrayToString(userTaskInfo.getTask_source());
        userTaskPathValues.put("user_task_source", convertTaskSourceToString);

        String where = "task_cuid" + "= ?";
        String[] selectionArgs = { String.valueOf(userTaskInfo.getCuid()) };
        int updateCount = context.getContentResolver().update(needNotifyTableChange? Qnotes3Provider.USER_TASK_PATH_TABLE_URI : Qnotes3Provider.USER_TASK_PATH_TABLE_URI_NOT_NOTIFY, userTaskPathValues, where, selectionArgs);
        return updateCount;
    }

    /**
     * Reads the first user task path with this cuid. On a miss, it returns an empty
     * UserTaskPathInfo rather than null.
     */
    public static UserTaskPathInfo getUserTaskPath(Context context, String cuid) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "task_cuid" + "= ?";
        String[] selectionArgs = { String.valueOf(cuid) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.USER_TASK_PATH_TABLE_URI, null, where, selectionArgs, null);
        UserTaskPathInfo userTaskPathInfo = new UserTaskPathInfo();
        if (cursor.getCount() > 0){ //比對資料是否在DB
            cursor.moveToFirst();
            userTaskPathInfo.setLocal_user_task_path_id(Long.parseLong(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_user_task_path_id")))));

            userTaskPathInfo.setUser(String.valueOf(cursor.getInt(cursor.getColumnIndex("task_user"))));
            userTaskPathInfo.setCuid(cursor.getString(cursor.getColumnIndex("task_cuid")));
            userTaskPathInfo.setNotebook_id(cursor.getString(cursor.getColumnIndex("task_notebook_path_id")));
            userTaskPathInfo.setSection_id(cursor.getString(cursor.getColumnIndex("task_section_path_id")));
            userTaskPathInfo.setNotebook_name(cursor.getString(cursor.getColumnIndex("task_notebook_path_name")));
            userTaskPathInfo.setSection_name(cursor.getString(cursor.getColumnIndex("task_section_path_name")));
            userTaskPathInfo.setTask_status(cursor.getInt(cursor.getColumnIndex("user_task_status")));

            // The stored source string is split back into an array by convertStringToArray, the
            // counterpart of the conversion used when writing.
            userTaskPathInfo.setTask_source(UserTaskPathInfo.convertStringToArray(cursor.getString(cursor.getColumnIndex("user_task_source"))));
        }
        cursor.close();

        return userTaskPathInfo;
    }



    ///==============================================================================
    //  Note Tag Table Class
    ///==============================================================================

    public static int getLocalTagIDFromTagID(Context context, String tagID) {
        // Maps a server tag_id to its local id and returns 0 when no row matches. AUTOINCREMENT
        // keys start at 1, so 0 never names a stored tag.
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tagID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);
        int lid = 0;
        if(cursor.moveToFirst()){
            lid = cursor.getInt(cursor.getColumnIndex("local_tag_id"));
        }
        cursor.close();
        return lid;
    }
    public static int getLocalTagIDFromTagName(Context context, String tagName, String connection_id) {
        // Maps a tag name within a connection to its local id, where null matches connectionid IS
        // NULL. Returns 0 when the tag is not found.
        db = Qnotes3DBHelper.getDatabase(context);
        Cursor cursor;
        String where;
        String[] selectionArgs;
        if(connection_id == null){
            where = "tag_name" + "= ? and "+ "connectionid" + " is NULL";
            selectionArgs = new String[]{ tagName };
        }else{
            where = "tag_name" + "= ? and "+ "connectionid" + "= ?";
            selectionArgs = new String[]{ tagName, connection_id };
        }
        cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, null);

        int lid = 0;
        if(cursor.moveToFirst()){
            lid = cursor.getInt(cursor.getColumnIndex("local_tag_id"));
        }
        cursor.close();
        return lid;
    }

    public static ArrayList<TagInfo> getTagList(Context context, String connection_id) {
        // Lists a connection's tags sorted by tag_name ASC. SQLite's default BINARY collation
        // compares bytes, so "B" sorts before "a".
        db = Qnotes3DBHelper.getDatabase(context);
        String where;
        String[] selectionArgs;
        if(connection_id == null){
            where = "connectionid" + " is NULL";
            selectionArgs = null;
        }else {
            where = "connectionid" + "= ?";
            selectionArgs = new String[]{ connection_id };
        }
        ArrayList<TagInfo> tagList = new ArrayList<TagInfo>();
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.TAG_TABLE_URI, null, where, selectionArgs, "tag_name" + " ASC");
        while (cursor.moveToNext()) {
            TagInfo list = new TagInfo();
            list.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            list.setLocalTagID(String.valueOf(cursor.getInt(cursor.getColumnIndex("local_tag_id"))));
            list.setTag_name(cursor.getString(cursor.getColumnIndex("tag_name")));
            list.setMount_userid(cursor.getString(cursor.getColumnIndex("mount_userid")));
            list.setConnectionid(cursor.getString(cursor.getColumnIndex("connectionid")));
            tagList.add(list);
        }
        cursor.close();
        return tagList;
    }


    /**
     * Inserts one note_tag pair and returns its row id. This method does not check whether the
     * same pair already exists.
     */
    public static long insertTagNote(Context context, String tagid, String noteid){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues noteTagValues = new ContentValues();
        noteTagValues.put("tag_id", tagid);
        noteTagValues.put("note_id", noteid);
        long noteTagID = ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.NOTE_TAG_TABLE_URI, noteTagValues));

        return noteTagID;
    }

    /**
     * Points every note_tag link that uses oldTagID at newTagID and returns the number of links
     * changed. The tag table itself is not updated here.
     */
    public static long updateTagNoteByTagID(Context context, String newTagID, String oldTagID){
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues noteTagValues = new ContentValues();
        noteTagValues.put("tag_id", newTagID);

        String where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(oldTagID) };
        int updateCount = context.getContentResolver().update(Qnotes3Provider.NOTE_TAG_TABLE_URI, noteTagValues, where, selectionArgs);
        return updateCount;
    }

    /**
     * Removes every tag link of one note id and returns the number removed. The tags themselves
     * stay.
     */
    public static long deleteTagFromNoteID(Context context, String noteid){
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteid) };
        int deleteCount = context.getContentResolver().delete(Qnotes3Provider.NOTE_TAG_TABLE_URI, where, selectionArgs);
        return deleteCount;
    }

    /**
     * Deletes the tag row, matched by server tag_id when isServerTagID is true or by local_tag_id
     * otherwise. It then deletes note_tag rows whose tag_id equals the same value. The returned
     * count covers only the note_tag deletions.
     */
    public static long deleteTag(Context context, String tag_id, boolean isServerTagID){
        //Delete Tag in note
        db = Qnotes3DBHelper.getDatabase(context);
        String note_tag_where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tag_id) };
        //Delete Tag in tag
        String tag_where;
        if(isServerTagID) {
            tag_where = "tag_id" + "= ?";
        }else{
            tag_where = "local_tag_id" + "= ?";
        }
        context.getContentResolver().delete(Qnotes3Provider.TAG_TABLE_URI, tag_where, selectionArgs);
        int deleteCount = context.getContentResolver().delete(Qnotes3Provider.NOTE_TAG_TABLE_URI, note_tag_where, selectionArgs);
        return deleteCount;
    }


    /**
     * Returns the note ids linked to one tag id, in provider order.
     */
    public static ArrayList<String> getNoteIDListFromTagID(Context context, String tagID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> noteIDList = new ArrayList<String>();
        String where = "tag_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tagID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            String noteID = cursor.getString(cursor.getColumnIndex("note_id"));
            noteIDList.add(noteID);
        }
        cursor.close();
        return noteIDList;
    }

    /**
     * Returns the tag ids linked to one note id, in provider order.
     */
    public static ArrayList<String> getTagIDListFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> tagIDList = new ArrayList<String>();
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            String tagID = cursor.getString(cursor.getColumnIndex("tag_id"));
            tagIDList.add(tagID);
        }
        cursor.close();
        return tagIDList;
    }

    /**
     * Returns the name of each tag linked to a note. Each linked tag_id is resolved through
     * getTag, which matches local_tag_id, and a tag with no row adds null to the list.
     */
    public static ArrayList<String> getTagNameListFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> tagIDList = new ArrayList<String>();
        ArrayList<String> tagNameList = new ArrayList<String>();
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            String tagID = cursor.getString(cursor.getColumnIndex("tag_id"));
            tagIDList.add(tagID);
        }
        // The names are resolved while the note_tag cursor is still open; that cursor is closed
        // only after the loop.
        for(String tag_sid : tagIDList) {
            TagInfo infoFromTagID = getTag(context, tag_sid);
            tagNameList.add(infoFromTagID.getTag_name());
        }
        cursor.close();
        return tagNameList;
    }

    /**
     * Returns each tag linked to a note with its tag_id and name, sorted by name. Names are
     * resolved through getTag by local id. Every name must be non-null, because the comparator
     * calls compareTo on it.
     */
    public static ArrayList<TagInfo> getTagInfoListFromNoteID(Context context, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<TagInfo> tagInfoList = new ArrayList<TagInfo>();
        String where = "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);

        while (cursor.moveToNext()) {
            TagInfo tagInfo = new TagInfo();
            tagInfo.setTag_id(cursor.getString(cursor.getColumnIndex("tag_id")));
            TagInfo infoFromTagID = getTag(context, cursor.getString(cursor.getColumnIndex("tag_id")));
            tagInfo.setTag_name(infoFromTagID.getTag_name());
            tagInfoList.add(tagInfo);
        }
        cursor.close();
        Collections.sort(tagInfoList, new Comparator<TagInfo>() {
            @Override
            public int compare(TagInfo lhs, TagInfo rhs) {
                return lhs.getTag_name().compareTo(rhs.getTag_name());
            }
        });
        return tagInfoList;
    }

    public static int getCountFromTagIDAndNoteID(Context context, String tagID, String noteID) {
        db = Qnotes3DBHelper.getDatabase(context);
        String where = "tag_id" + "= ?" + " and " + "note_id" + "= ?";
        String[] selectionArgs = { String.valueOf(tagID), String.valueOf(noteID) };
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.NOTE_TAG_TABLE_URI, null, where, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }




    /**
     * These are encrypt_status values kept as ints. The note table stores them as text, so
     * resetNoteDecryptStatus compares encrypt_status with '2' (DECRYPT) and writes back "0"
     * (NOT_ENCRYPT).
     */
    public @interface NOTE_DECRYPT_STATUS {
        int NOT_ENCRYPT = 0;
        int ENCRYPT = 1;
        int DECRYPT = 2;
    }

    /**
     * Sync Table
     */
    public static int getSyncDataCount(Context context, String localID, String type) {
        // Counts the sync rows matching both local_id and type, which is 0 when the item has no
        // sync marker.
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");

        Cursor cursorCount = context.getContentResolver().query(Qnotes3Provider.SYNC_TABLE_URI, null, filter.toString(), new String[]{localID, type}, null);

        int count = cursorCount.getCount();
        cursorCount.close();
        return count;
    }

    /**
     * Adds a sync marker for an item and returns its new sync_id. update_time is the current UTC
     * time as a numeric string, which getSyncData later parses with Long.parseLong.
     */
    public static long insertSyncData(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("local_id", localID);
        cv.put("type", type);
        cv.put("update_time", String.valueOf(FunctionUtils.getCurrentUTCTime()));
        return ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.SYNC_TABLE_URI, cv));
    }

    /**
     * Refreshes update_time on the sync marker(s) matching local_id and type and returns the
     * number of rows updated. When no marker exists, the count is 0 and no row is created.
     */
    public static long updateSyncData(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("local_id", localID);
        cv.put("type", type);
        cv.put("update_time", String.valueOf(FunctionUtils.getCurrentUTCTime()));

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");

        return context.getContentResolver().update(Qnotes3Provider.SYNC_TABLE_URI, cv, filter.toString(), new String[]{localID, type});
    }

    /**
     * Removes the sync markers matching local_id and type and returns the number removed.
     */
    public static long deleteSyncData(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");
        return context.getContentResolver().delete(Qnotes3Provider.SYNC_TABLE_URI, filter.toString(), new String[]{localID, type});
    }

    /**
     * Reads the first sync marker for local_id and type. A marker must exist, because the result
     * of moveToFirst is not checked. update_time must hold digits only, because it is parsed with
     * Long.parseLong.
     */
    public static SyncData getSyncData(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SYNC_TABLE_URI, null, filter.toString(), new String[]{localID, type}, null);
        cursor.moveToFirst();
        SyncData syncData = new SyncData();
        syncData.setLocalID(cursor.getString(cursor.getColumnIndex("local_id")));
        syncData.setType(cursor.getString(cursor.getColumnIndex("type")));
        syncData.setUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("update_time"))));

        cursor.close();
        return syncData;
    }

    /**
     * Counts the sync markers for local_id and type, using the same query as getSyncDataCount.
     */
    public static int getSyncCount(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");

        Cursor cursorCount = context.getContentResolver().query(Qnotes3Provider.SYNC_TABLE_URI, null, filter.toString(), new String[]{localID, type}, null);

        int count = cursorCount.getCount();
        cursorCount.close();
        return count;
    }

    /**
     * Returns the local ids of every sync marker of one type, including duplicates when an item
     * has more than one marker.
     */
    public static ArrayList<String> getIDinSync(Context context, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("type=?");

        ArrayList<String> idList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SYNC_TABLE_URI, null, filter.toString(), new String[]{type}, null);
        while (cursor.moveToNext()) {
            idList.add(cursor.getString(cursor.getColumnIndex("local_id")));
        }
        cursor.close();
        return idList;
    }


    /**
     * Inserts one share row and returns its local id. An empty or null mount user id or connection
     * id is stored as the text "empty", and the three readers substitute the same text so their
     * bound arguments match. The instanceof checks decide which type-specific columns are filled.
     */
    public static long insertShareData(Context context, ShareDataModel shareData, String mountUserID, String connectionID, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("share_name", shareData.getName());
        cv.put("shar_account", shareData.getAccount());
        cv.put("share_user_site", shareData.getUserSite());
        cv.put("share_create_time", shareData.getCreateTime());
        cv.put("share_mount_user_id", TextUtils.isEmpty(mountUserID) ? "empty" : mountUserID);
        cv.put("share_connection_id", TextUtils.isEmpty(connectionID) ? "empty" : connectionID);
        cv.put("share_type", shareData.getType());

        if (shareData instanceof MySharedDataModel) {
            //my shared data
            MySharedDataModel mySharedData = (MySharedDataModel) shareData;
            cv.put("share_owner_user", mySharedData.getUser());
            cv.put("nb_id", mySharedData.getNotebookId());
            cv.put("sec_id", mySharedData.getSectionId());
            cv.put("note_id", mySharedData.getNoteId());

        } else if (shareData instanceof PublicLinkModel) {
            //PublicLink data
            PublicLinkModel publicLinkrData = (PublicLinkModel) shareData;
            cv.put("shqare_link_id", publicLinkrData.getLinkId());
            cv.put("share_passcode_protected", publicLinkrData.getPasscodeProtected());
            // The public link values are wrapped in a JSONArray and stored as its JSON text, so
            // the whole list fits in one TEXT column.
            JSONArray linkArray = new JSONArray(Arrays.asList(publicLinkrData.getLink()));
            cv.put("share_link", linkArray.toString());

        } else if (shareData instanceof ShareWithMeModel) {
            //ShareWithMe data
            ShareWithMeModel shareWithMeData = (ShareWithMeModel) shareData;
            cv.put("share_owner_user", shareWithMeData.getOwner());
            cv.put("nb_id", shareWithMeData.getNotebookId());
            cv.put("sec_id", shareWithMeData.getSectionId());
            cv.put("note_id", shareWithMeData.getNoteId());
            cv.put("share_permission", shareWithMeData.getPermission());
        }

        return ContentUris.parseId(context.getContentResolver().insert(isNotify ? Qnotes3Provider.SHARE_TABLE_URI : Qnotes3Provider.SHARE_TABLE_URI_NOT_NOTIFY, cv));
    }

    /**
     * Reads the share rows with share_type 0 for this mount user and connection, with blank ids
     * mapped to "empty" as in insertShareData. Each row is turned into a ShareWithMeModel by its
     * initFromCursor.
     */
    public static ArrayList<ShareWithMeModel> getSharedWithMeData(Context context, String mountUserID, String connectionID, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);

        ArrayList<ShareWithMeModel> shareDataList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("share_mount_user_id=?");
        sb.append(" and ");
        sb.append("share_connection_id=?");
        sb.append(" and ");
        sb.append("share_type=" + 0);
        String[] selectionArgs = new String[]{TextUtils.isEmpty(mountUserID) ? "empty" : mountUserID, TextUtils.isEmpty(connectionID) ? "empty" : connectionID};

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SHARE_TABLE_URI, null, sb.toString(), selectionArgs, null);

        while (cursor.moveToNext()) {
            ShareWithMeModel shareData = new ShareWithMeModel();
            shareData.initFromCursor(cursor);
            shareDataList.add(shareData);
        }

        cursor.close();
        return shareDataList;
    }

    /**
     * Reads the share rows with share_type 2 for this mount user and connection into
     * PublicLinkModel objects through initFromCursor.
     */
    public static ArrayList<PublicLinkModel> getPublicLinkData(Context context, String mountUserID, String connectionID, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);

        ArrayList<PublicLinkModel> shareDataList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("share_mount_user_id=?");
        sb.append(" and ");
        sb.append("share_connection_id=?");
        sb.append(" and ");
        sb.append("share_type=" + 2);
        String[] selectionArgs = new String[]{TextUtils.isEmpty(mountUserID) ? "empty" : mountUserID, TextUtils.isEmpty(connectionID) ? "empty" : connectionID};

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SHARE_TABLE_URI, null, sb.toString(), selectionArgs, null);

        while (cursor.moveToNext()) {
            PublicLinkModel shareData = new PublicLinkModel();
            shareData.initFromCursor(cursor);
            shareDataList.add(shareData);
        }

        cursor.close();
        return shareDataList;
    }

    /**
     * Reads the share rows with share_type 1 for this mount user and connection into
     * MySharedDataModel objects through initFromCursor.
     */
    public static ArrayList<MySharedDataModel> getMySharedData(Context context, String mountUserID, String connectionID, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);

        ArrayList<MySharedDataModel> shareDataList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("share_mount_user_id=?");
        sb.append(" and ");
        sb.append("share_connection_id=?");
        sb.append(" and ");
        sb.append("share_type=" + 1);
        String[] selectionArgs = new String[]{TextUtils.isEmpty(mountUserID) ? "empty" : mountUserID, TextUtils.isEmpty(connectionID) ? "empty" : connectionID};

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SHARE_TABLE_URI, null, sb.toString(), selectionArgs, null);

        while (cursor.moveToNext()) {
            MySharedDataModel shareData = new MySharedDataModel();
            shareData.initFromCursor(cursor);
            shareDataList.add(shareData);
        }

        cursor.close();
        return shareDataList;
    }

    /**
     * Deletes every share row with this share_name, across all types and connections, and returns
     * the number removed.
     */
    public static long deleteShareData(Context context, String shareName, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        return context.getContentResolver().delete(isNotify ? Qnotes3Provider.SHARE_TABLE_URI : Qnotes3Provider.SHARE_TABLE_URI_NOT_NOTIFY, "share_name=?", new String[]{shareName});
    }


    /**
     * Deletes every row of the share table and returns the number removed.
     */
    public static long clearShareTable(Context context, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        return context.getContentResolver().delete(isNotify ? Qnotes3Provider.SHARE_TABLE_URI : Qnotes3Provider.SHARE_TABLE_URI_NOT_NOTIFY, null, null);
    }


    /**
     * Inserts one share_info row for an item and returns its row id. The id type, mount user id
     * and connection id are taken from the ShareInfo, so callers stamp them before calling.
     */
    public static long insertShareInfo(Context context, String localID, String serverID, ShareInfo shareInfo, boolean isNotify) {
        ContentValues cv = new ContentValues();
        cv.put("share_info_level", shareInfo.getLevel());
        cv.put("share_info_local_id", localID);
        cv.put("share_info_server_id", serverID);
        cv.put("share_info_type", shareInfo.getType());
        cv.put("share_info_permission", shareInfo.getPermission());
        cv.put("share_info_id_type", shareInfo.getIdType());
        cv.put("share_info_mount_id", shareInfo.getMountUserID());
        cv.put("share_info_connection_id", shareInfo.getConnectionID());
        return ContentUris.parseId(context.getContentResolver().insert(isNotify ? Qnotes3Provider.SHARE_INFO_TABLE_URI : Qnotes3Provider.SHARE_INFO_TABLE_URI_NOT_NOTIFY, cv));

    }

    /**
     * Rewrites the share_info row(s) that match the local id, the id type and the connection id,
     * all taken from the ShareInfo. A null connection id matches share_info_connection_id IS NULL.
     * Returns the number of rows updated.
     */
    public static long updateShareInfo(Context context, String localID, String serverID, ShareInfo shareInfo, boolean isNotify) {
        ContentValues cv = new ContentValues();
        cv.put("share_info_level", shareInfo.getLevel());
        cv.put("share_info_local_id", localID);
        cv.put("share_info_server_id", serverID);
        cv.put("share_info_type", shareInfo.getType());
        cv.put("share_info_permission", shareInfo.getPermission());
        cv.put("share_info_id_type", shareInfo.getIdType());
        cv.put("share_info_mount_id", shareInfo.getMountUserID());
        cv.put("share_info_connection_id", shareInfo.getConnectionID());
        StringBuilder sb = new StringBuilder("share_info_local_id=?");
        sb.append(" and share_info_id_type=?");
        sb.append(" and ");
        String[] selectionArgs;
        if(shareInfo.getConnectionID() == null ) {
            sb.append("share_info_connection_id is NULL");
            selectionArgs = new String[]{localID, String.valueOf(shareInfo.getIdType())};
        } else {
            sb.append("share_info_connection_id=?");
            selectionArgs = new String[]{localID, String.valueOf(shareInfo.getIdType()), shareInfo.getConnectionID()};
        }
        return context.getContentResolver().update(isNotify ? Qnotes3Provider.SHARE_INFO_TABLE_URI : Qnotes3Provider.SHARE_INFO_TABLE_URI_NOT_NOTIFY, cv, sb.toString(), selectionArgs);
    }

    /**
     * Returns the first share_info row that matches the local id, the id type and the connection,
     * or null when there is none. A null connectionID matches only rows whose connection column IS
     * NULL, not rows of any connection.
     */
    public static ShareInfo getShareInfo(Context context, String localID, String idType, String connectionID) {
        StringBuilder sb = new StringBuilder("share_info_local_id=?");
        sb.append(" and share_info_id_type=?");
        sb.append(" and ");
        String[] selectionArgs;
        if(connectionID == null ) {
            sb.append("share_info_connection_id is NULL");
            selectionArgs = new String[]{localID, idType};
        } else {
            sb.append("share_info_connection_id=?");
            selectionArgs = new String[]{localID, idType, connectionID};
        }

        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.SHARE_INFO_TABLE_URI, null, sb.toString(), selectionArgs, null);
        ShareInfo shareInfo = null;
        if (cursor.moveToFirst()) {
            shareInfo = new ShareInfo();
            shareInfo.setType(cursor.getString(cursor.getColumnIndex("share_info_type")));
            shareInfo.setLevel(cursor.getString(cursor.getColumnIndex("share_info_level")));
            shareInfo.setPermission(cursor.getString(cursor.getColumnIndex("share_info_permission")));
            shareInfo.setIdType(cursor.getString(cursor.getColumnIndex("share_info_id_type")));
            shareInfo.setMountUserID(cursor.getString(cursor.getColumnIndex("share_info_mount_id")));
            shareInfo.setConnectionID(cursor.getString(cursor.getColumnIndex("share_info_connection_id")));
        }
        cursor.close();
        return shareInfo;
    }

    /**
     * Adds one link between a local notebook and an account, and returns its row id. Callers check
     * for an existing link first, because the table has no unique constraint.
     */
    public static long insertNotebookAccountList(Context context, String localNotebookID, String mountId, String connectId) {
        ContentValues cv = new ContentValues();
        cv.put("local_notebook_id", localNotebookID);
        cv.put("mount_id", mountId);
        cv.put("connection_id", connectId);
        return ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, cv));
    }

    /**
     * Returns the local notebook ids linked to a connection, or to no connection when connectId is
     * null. The result is an empty list when nothing matches and null when the query throws.
     */
    public static ArrayList<String> getNotebookIDAccountList(Context context, String connectId) {
        String filter;
        String[] selectionArgs;
        if(connectId == null) {
            filter =  "connection_id is NULL";
            selectionArgs = null;
        } else {
            filter =  "connection_id=?";
            selectionArgs = new String[]{connectId};
        }
        ArrayList<String> list = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, null, filter, selectionArgs, null);
            list = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("local_notebook_id")));
            }

        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the links between one local notebook and one connection. Callers only test whether
     * the list is empty. The result is null when the query throws.
     */
    public static ArrayList<String> getNotebookIDAccountList(Context context, String localID, String connectId) {
        String filter;
        String[] selectionArgs;
        if(connectId == null) {
            filter =  "local_notebook_id=?" + " and connection_id is NULL";
            selectionArgs = new String[]{localID};
        } else {
            filter =   "local_notebook_id=?" +" and connection_id=?";
            selectionArgs = new String[]{localID, connectId};
        }
        ArrayList<String> list = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, null, filter, selectionArgs, null);
            list = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("local_notebook_id")));
            }

        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Counts the links of one local notebook across all connections.
     */
    public static int getNotebookCountByNotebookID(Context context, String localID) {
        String filter =  "local_notebook_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, null, filter, new String[]{localID}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Removes the link between one local notebook and one connection, where null matches
     * connection_id IS NULL, and returns the number removed.
     */
    public static long deleteNotebookIDAccountList(Context context, String localID,  String connectId) {
        db = Qnotes3DBHelper.getDatabase(context);
        String filter;
        String[] selectionArgs;
        if(connectId == null) {
            filter =  "local_notebook_id=?" +" and connection_id is NULL";
            selectionArgs = new String[]{localID};
        } else {
            filter =  "local_notebook_id=?" + " and connection_id=?";
            selectionArgs = new String[]{localID, connectId};
        }
        return context.getContentResolver().delete(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, filter, selectionArgs);
    }

    /**
     * Deletes every notebook whose only account link belongs to this connection, then removes all
     * of the connection's links. For example, a notebook linked to connections A and B has a count
     * of 2 and is kept when A is removed. A notebook linked only to A has a count of 1 and is
     * deleted.
     */
    public static long deleteNotebookIDAccountList(Context context, String connectId) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> list = getNotebookIDAccountList(context, connectId);
        // getNotebookIDAccountList returns null when its query throws, so this loop requires that
        // query to succeed.
        for(String id : list){
            int count = getNotebookCountByNotebookID(context, id);
            if(count == 1)
                deleteNotebook(context, id, false);
        }
        String filter;
        String[] selectionArgs;
        if(connectId == null) {
            filter =  "connection_id is NULL";
            selectionArgs = null;
        } else {
            filter =  "connection_id=?";
            selectionArgs = new String[]{connectId};
        }
        return context.getContentResolver().delete(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, filter, selectionArgs);
    }

    /**
     * Empties the notebook, section, note, tag, site, sync, note_tag, share, share_info and
     * account tables directly on the SQLiteDatabase. image_cache, task, task_user_path and
     * note_content are left as they are.
     */
    public static void clearAllTableData(Context context) {
        //clear all table data
        db = Qnotes3DBHelper.getDatabase(context);
        db.delete("notebook", null, null);
        db.delete("section", null, null);
        db.delete("note", null, null);
        db.delete("tag", null, null);
        db.delete("site_info", null, null);
        db.delete("sync", null, null);
        db.delete("note_tag", null, null);
        db.delete("share", null, null);
        db.delete("share_info", null, null);
        db.delete("account_id_list", null, null);

        // SQLiteDatabase.delete bypasses the provider and sends no ContentResolver notification.
        // Change notifications are therefore sent by hand for the notebook, section, note and tag
        // URIs only.
        notifyNotebookTable(context);
        notifySectionTable(context);
        notifyNoteTable(context);
        notifyTagTable(context);
    }

    /**
     * Each notify helper tells observers of one provider URI that it changed. It is used after
     * direct database writes or after writes sent through a _NOT_NOTIFY URI.
     */
    public static void notifySiteTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.SITE_TABLE_URI, null);
    }

    public static void notifyNotebookTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.NOTEBOOK_TABLE_URI, null);
    }

    public static void notifySectionTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.SECTION_TABLE_URI, null);
    }

    public static void notifyNoteTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.NOTE_TABLE_URI, null);
    }

    public static void notifyTagTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.TAG_TABLE_URI, null);
    }

    public static void notifyTaskTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.TASK_TABLE_URI, null);
    }

    public static void notifyUserTaskPathTable(Context context) {
        context.getContentResolver().notifyChange(Qnotes3Provider.USER_TASK_PATH_TABLE_URI, null);
    }

    /**
     * Counts the rows of the given uri that match the filter.
     *
     * @return long count
     */
    public static long queryNumEntriesByContentResolver(Context context,
                                                        Uri uri, String filterStr, String[] filterArgs, String sortBy) {
        // Asks the provider for a single "count(*) AS count" column and reads it from the first
        // row. The result is 0 when the cursor is null or has no row. sortBy is passed through
        // unchanged.
        Cursor cursor = null;
        long count = 0;
        String[] p = new String[]{"count(*) AS count"};
        cursor = context.getContentResolver().query(uri, p, filterStr, filterArgs, sortBy);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return count;
    }
}
