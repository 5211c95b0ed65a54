/*
 * Opens and versions the app's SQLite database. onCreate builds every table in its newest form,
 * onUpgrade brings older databases forward, and getDatabase hands out one shared writable
 * connection. The framework calls onCreate when no database file exists and onUpgrade when the
 * stored version is below VERSION, and both run inside getWritableDatabase, which getDatabase
 * calls. A fresh install and an upgraded one reach the schema by different paths, so the tables in
 * onCreate must match what the full upgrade chain produces.
 */
package com.zendavel.mobile.qnotes3.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Qnotes3DBHelper extends SQLiteOpenHelper {

    /**
     * Static, so every caller of getDatabase gets the same connection no matter which context it
     * passes; it is replaced only when it is null or has been closed.
     */
    private static SQLiteDatabase database;

    public static final String DATABASE_NAME = "Qnotes3DB";
    /**
     * Raising this makes the framework call onUpgrade on existing installs, passing the stored
     * number as oldVersion. Each bump needs a matching oldVersion block in onUpgrade and the same
     * change in onCreate.
     */
    public static final int VERSION = 7;

    /**
     * Uses the fixed name and current version, the same values getDatabase passes to the other
     * constructor.
     */
    public Qnotes3DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Leaves name, cursor factory and version to the caller; a different name opens a separate
     * database file with its own schema history.
     */
    public Qnotes3DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // Returns the shared writable database, reopening it if it was closed
    public static SQLiteDatabase getDatabase(Context context){
        // If a caller closes the returned handle, the next call sees isOpen() as false and opens a
        // new connection instead of returning a closed one.
        if(null== database || !database.isOpen()){
            Qnotes3DBHelper helper = new Qnotes3DBHelper(context,Qnotes3DBHelper.DATABASE_NAME,null,Qnotes3DBHelper.VERSION);
            // The first call after install or app update is where onCreate or onUpgrade actually
            // run. Only the opened database is kept, not the helper object.
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Runs only when the database file does not exist yet, so a fresh install skips onUpgrade
     * entirely. Rows in different tables are linked through TEXT id columns such as
     * note.local_nb_id and note.sec_id, and none of them are declared as foreign keys, so the
     * database neither enforces nor cascades those links.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //####create notebook
        db.execSQL("CREATE TABLE notebook ("+
                "local_nb_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "nb_id TEXT, "+
                "nb_name TEXT, "+
                "nb_type INTEGER, "+
                "is_default INTEGER, "+
                "creator TEXT, "+
                "section_number INTEGER, "+
                "create_time TEXT, "+
                "update_time TEXT, "+
                "enabled INTEGER, "+
                "is_synced INTEGER, "+
                "mount_userid TEXT,"+
                "connectionid TEXT,"+
                "ver INTEGER)");

        //####create section
        db.execSQL("CREATE TABLE section ("+
                "local_sec_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "sec_id TEXT, "+
                "nb_id TEXT, "+
                "local_nb_id TEXT, "+
                "sec_name TEXT, "+
                "sec_type INTEGER, "+
                "is_default INTEGER, "+
                "creator TEXT, "+
                "note_number INTEGER, "+
                "create_time TEXT, "+
                "update_time TEXT, "+
                "is_synced INTEGER, "+
                "enabled INTEGER, "+
                "ver INTEGER)");

        //#### create note
        db.execSQL("CREATE TABLE note ("+
                "local_note_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "note_id TEXT, "+
                "sec_id TEXT, "+
                "nb_id TEXT, "+
                "local_sec_id TEXT, "+
                "local_nb_id TEXT, "+

                "tmp_id TEXT, "+
                "note_name TEXT, "+
                "creator TEXT, "+
                "note_type INTEGER, "+
                "is_default INTEGER, "+
                "cover_url TEXT, "+
                "content TEXT, "+
                "offline_content TEXT, "+
                "offline_steps TEXT, "+
                "offline_version INTEGER, "+
                "shared_web_domain TEXT, "+
                "clip_web_url TEXT, "+
                "web_clipping INTEGER, "+
                "content_text TEXT, "+
                "summary TEXT, "+
                "longitude REAL, "+
                "latitude REAL, "+
                "create_time TEXT, "+
                "update_time TEXT, "+
                "enabled INTEGER, "+
                "ver INTEGER,"+
                "version INTEGER,"+
                "is_synced INTEGER, "+
                "cache_folder_name TEXT, "+
                "status TEXT, "+
                "mount_userid TEXT,"+
                "connectionid TEXT,"+
                "encrypt INTEGER, "+
                "encrypt_code TEXT, "+
                "encrypt_status INTEGER, "+
                "shared INTEGER, "+
                "content_change TEXT, "+
                "permanent_delete INTEGER)");

        //#### create image
        db.execSQL("CREATE TABLE image_cache(" +
                "image_cache_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT NOT NULL, " +
                "file TEXT, " +
                "insert_time TEXT, " +
                "note_id TEXT)");

        //#### create share
        db.execSQL("CREATE TABLE share ("+
                "share_local_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "share_name TEXT, "+
                "share_type INTEGER, "+
                "nb_id TEXT, "+
                "sec_id TEXT, "+
                "note_id TEXT, "+
                "shar_account TEXT, "+
                "share_username TEXT, "+
                "share_user_site TEXT, "+
                "shqare_link_id TEXT, "+
                "share_link TEXT, "+
                "share_passcode_protected BOOLEAN, "+
                "share_permission INTEGER, "+
                "share_owner_user TEXT, "+
                "share_create_time TEXT, "+
                "share_mount_user_id TEXT,"+
                "share_connection_id TEXT)");

        //#### create site
        db.execSQL("CREATE TABLE site_info ("+
                "site_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "connection_name TEXT, "+
                "site_type TEXT, "+
                "mount_userid TEXT, "+
                "connectionid TEXT, "+
                "host TEXT, "+
                "port TEXT, "+
                "username TEXT, "+
                "user_site TEXT)");

        //#### create tag
        db.execSQL("CREATE TABLE tag("+
                "local_tag_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "tag_id TEXT, "+
                "tag_name TEXT, "+
                "mount_userid TEXT, "+
                "connectionid TEXT, "+
                "update_time TEXT)");

        //#### create note tag
        db.execSQL("CREATE TABLE note_tag("+
                "tag_id TEXT NOT NULL, "+
                "note_id TEXT NOT NULL)");

        //#### create sync
        db.execSQL("CREATE TABLE sync("+
                "sync_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "local_id TEXT, "+
                "type TEXT, "+
                "update_time TEXT NOT NULL)");

        //#### create share info
        db.execSQL("CREATE TABLE share_info(" +
                "share_info_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "share_info_type TEXT, " +
                "share_info_local_id TEXT, " +
                "share_info_server_id TEXT, " +
                "share_info_permission TEXT," +
                "share_info_id_type TEXT," +
                "share_info_mount_id TEXT," +
                "share_info_connection_id TEXT, "+
                "share_info_level TEXT)");

        // This table has no primary key, so the schema does not stop duplicate rows for one
        // notebook. Its definition must stay identical to the one created in the version 2 upgrade
        // step.
        db.execSQL("CREATE TABLE account_id_list(" +
                "local_notebook_id TEXT NOT NULL, " +
                "mount_id TEXT, " +
                "connection_id TEXT)");

        //#### create task
        db.execSQL("CREATE TABLE task(" +
                "local_task_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "task_id TEXT, " +
                "task_content TEXT, " +
                "task_raw_data TEXT, " +
                "task_note_id TEXT, " +
                "task_note_name TEXT, " +
                "task_notebook_id TEXT, " +
                "task_notebook_name TEXT, " +
                "task_section_id TEXT, " +
                "task_section_name TEXT, " +
                "task_checked TEXT," +
                "task_need_sync TEXT)");

        //#### create task user path
        db.execSQL("CREATE TABLE task_user_path(" +
                "local_user_task_path_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "task_user TEXT, " +
                "task_cuid TEXT, " +
                "task_notebook_path_id TEXT, " +
                "task_section_path_id TEXT, " +
                "task_notebook_path_name TEXT, " +
                "task_section_path_name TEXT, " +
                "user_task_status TEXT, " +
                "user_task_source TEXT)");

    }

    /**
     * The checks are cumulative, not exclusive: each block runs for every older version. For
     * example, a database at version 3 skips the first two blocks and then runs the blocks for
     * versions below 4, 5, 6 and 7 in that order, ending with the current schema. Any block that
     * fails with an exception stops the upgrade at that point.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both numbers so a failed migration can be traced to the version path it took.
        Log.d("Qnote3DBHelper","oldversion= "+oldVersion +", newVersion="+newVersion);
        // ALTER TABLE ADD COLUMN fails if the column already exists. These steps therefore depend
        // on oldVersion matching the columns the database really has.
        if(oldVersion < 2){
            db.execSQL("ALTER TABLE site_info ADD COLUMN host TEXT");
            db.execSQL("ALTER TABLE site_info ADD COLUMN port TEXT");
            db.execSQL("ALTER TABLE site_info ADD COLUMN username TEXT");
            db.execSQL("ALTER TABLE share_info ADD COLUMN share_info_mount_id TEXT");
            db.execSQL("ALTER TABLE share_info ADD COLUMN share_info_connection_id TEXT");
            // IF NOT EXISTS lets this step succeed even when the table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS account_id_list(" +
                    "local_notebook_id TEXT NOT NULL, " +
                    "mount_id TEXT, " +
                    "connection_id TEXT)");
        }
        // Notes that existed before this step get NULL in content_change, because no default is
        // given.
        if (oldVersion < 3){
            db.execSQL("ALTER TABLE note ADD COLUMN content_change TEXT");
        }

        // ADD COLUMN gives these offline fields no default, so existing notes read back NULL, not
        // zero or empty text, until they are written again.
        if(oldVersion < 4){
            db.execSQL("ALTER TABLE note ADD COLUMN offline_content TEXT");
            db.execSQL("ALTER TABLE note ADD COLUMN offline_steps TEXT");
            db.execSQL("ALTER TABLE note ADD COLUMN offline_version INTEGER");
        }

        // These two definitions repeat the ones in onCreate, and IF NOT EXISTS keeps a rerun
        // harmless. A column change to either table has to be made in both places.
        if(oldVersion < 5){
            db.execSQL("CREATE TABLE IF NOT EXISTS task(" +
                    "local_task_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "task_id TEXT, " +
                    "task_content TEXT, " +
                    "task_raw_data TEXT, " +
                    "task_note_id TEXT, " +
                    "task_note_name TEXT, " +
                    "task_notebook_id TEXT, " +
                    "task_notebook_name TEXT, " +
                    "task_section_id TEXT, " +
                    "task_section_name TEXT, " +
                    "task_checked TEXT," +
                    "task_need_sync TEXT)");

            //#### create task user path
            db.execSQL("CREATE TABLE IF NOT EXISTS task_user_path(" +
                    "local_user_task_path_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "task_user TEXT, " +
                    "task_cuid TEXT, " +
                    "task_notebook_path_id TEXT, " +
                    "task_section_path_id TEXT, " +
                    "task_notebook_path_name TEXT, " +
                    "task_section_path_name TEXT, " +
                    "user_task_status TEXT, " +
                    "user_task_source TEXT)");
        }
        // Web clipping fields. Notes created earlier keep NULL in all three columns.
        if(oldVersion < 6){
            db.execSQL("ALTER TABLE note ADD COLUMN shared_web_domain TEXT");
            db.execSQL("ALTER TABLE note ADD COLUMN clip_web_url TEXT");
            db.execSQL("ALTER TABLE note ADD COLUMN web_clipping INTEGER");
        }
        // Newest step, matching VERSION 7. The next schema change goes in a new block after this
        // one, together with a VERSION bump and the same column in onCreate.
        if(oldVersion < 7){
            db.execSQL("ALTER TABLE note ADD COLUMN encrypt_status INTEGER");
        }
    }
}
