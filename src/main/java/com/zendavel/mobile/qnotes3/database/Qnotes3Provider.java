/*
 * Exposes twelve SQLite tables of the notes database to other components through the
 * ContentProvider interface, and registers each table path twice: once plain and once with a
 * "_NotNotify" suffix. Query, insert, update and delete each follow the same path: the static
 * UriMatcher turns the request URI into an integer code, a switch maps that code to a table name,
 * and the matching SQLiteDatabase call runs with the caller's arguments passed straight through.
 * The database handle comes from Qnotes3DBHelper on every call, and the class keeps no
 * per-instance state. Codes below 100 belong to the plain paths, and the three write methods call
 * notifyChange only for those. Query attaches the request URI to the returned cursor, so the URI a
 * caller reads through decides which writes will notify that cursor.
 */
package com.zendavel.mobile.qnotes3.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class Qnotes3Provider extends ContentProvider {

    /**
     * Qnotes3 Content Provider
     */

    private static String AUTHORITY = "com.zendavel.mobile.qnotes3";
    private static final String NOT_NOTIFY = "_NotNotify";
    /**
     * Matcher codes for the notifying paths, numbered 1 to 12; the write methods treat a code
     * below 100 as one that must call notifyChange.
     */
    private static final int TYPE_NOTEBOOK_TABLE = 1;
    private static final int TYPE_SECTION_TABLE = 2;
    private static final int TYPE_NOTE_TABLE = 3;
    private static final int TYPE_TAG_TABLE = 4;
    private static final int TYPE_NOTE_TAG_TABLE = 5;
    private static final int TYPE_SYNC_TABLE = 6;
    private static final int TYPE_SITE_INFO = 7;
    private static final int TYPE_SHARE = 8;
    private static final int TYPE_SHARE_INFO = 9;
    private static final int TYPE_ACCOUNT_LIST = 10;
    private static final int TYPE_TASK_TABLE = 11;
    private static final int TYPE_USER_TASK_PATH_TABLE = 12;

    /**
     * Silent codes are the notifying code plus 100 (note: 3 becomes 103), which places every one
     * of them above the 100 threshold the write methods test.
     */
    private static final int TYPE_NOTEBOOK_TABLE_NOT_NOTIFY = 101;
    private static final int TYPE_SECTION_TABLE_NOT_NOTIFY = 102;
    private static final int TYPE_NOTE_TABLE_NOT_NOTIFY = 103;
    private static final int TYPE_TAG_TABLE_NOT_NOTIFY = 104;
    private static final int TYPE_NOTE_TAG_TABLE_NOT_NOTIFY = 105;
    private static final int TYPE_SYNC_TABLE_NOT_NOTIFY = 106;
    private static final int TYPE_SITE_INFO_NOT_NOTIFY = 107;
    private static final int TYPE_SHARE_NOT_NOTIFY = 108;
    private static final int TYPE_SHARE_INFO_NOT_NOTIFY = 109;
    private static final int TYPE_ACCOUNT_LIST_NOT_NOTIFY = 110;
    private static final int TYPE_TASK_TABLE_NOT_NOTIFY = 111;
    private static final int TYPE_USER_TASK_PATH_TABLE_NOT_NOTIFY = 112;


    /**
     * Public URIs callers pass to a ContentResolver; each path here matches a pattern registered
     * in the static block, which is how the matcher routes it back to a table.
     */
    public static Uri NOTEBOOK_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/notebook");
    public static Uri SECTION_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/section");
    public static Uri NOTE_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/note");
    public static Uri TAG_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/tag");
    public static Uri NOTE_TAG_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/note_tag");
    public static Uri SYNC_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/sync");
    public static Uri SITE_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/site_info");
    public static Uri SHARE_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/share");
    public static Uri SHARE_INFO_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/share_info");
    public static Uri ACCOUNT_LIST_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/account_id_list");
    public static Uri TASK_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/task");
    public static Uri USER_TASK_PATH_TABLE_URI = Uri.parse("content://" + AUTHORITY + "/task_user_path");

    /**
     * These URIs address the same tables as the ones above. Writes through them skip notifyChange;
     * queries through them read the same rows.
     */
    public static Uri NOTEBOOK_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/notebook" + NOT_NOTIFY);
    public static Uri SECTION_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/section" + NOT_NOTIFY);
    public static Uri NOTE_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/note" + NOT_NOTIFY);
    public static Uri TAG_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/tag" + NOT_NOTIFY);
    public static Uri NOTE_TAG_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/note_tag" + NOT_NOTIFY);
    public static Uri SYNC_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/sync" + NOT_NOTIFY);
    public static Uri SITE_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/site_info" + NOT_NOTIFY);
    public static Uri SHARE_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/share" + NOT_NOTIFY);
    public static Uri SHARE_INFO_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/share_info" + NOT_NOTIFY);
    public static Uri ACCOUNT_LIST_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/account_id_list" + NOT_NOTIFY);
    public static Uri TASK_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/task" + NOT_NOTIFY);
    public static Uri USER_TASK_PATH_TABLE_URI_NOT_NOTIFY = Uri.parse("content://" + AUTHORITY + "/task_user_path" + NOT_NOTIFY);

    /**
     * Passing NO_MATCH as the root code makes match() return NO_MATCH for any URI whose path was
     * not registered. Every pattern is a single fixed segment with no "#" or "*" wildcard, so a
     * URI carrying an extra segment such as /note/42 matches none of them.
     */
    private static final UriMatcher urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {

        urlMatcher.addURI(AUTHORITY,"notebook",TYPE_NOTEBOOK_TABLE);
        urlMatcher.addURI(AUTHORITY,"section",TYPE_SECTION_TABLE);
        urlMatcher.addURI(AUTHORITY,"note",TYPE_NOTE_TABLE);
        urlMatcher.addURI(AUTHORITY,"tag",TYPE_TAG_TABLE);
        urlMatcher.addURI(AUTHORITY,"note_tag",TYPE_NOTE_TAG_TABLE);
        urlMatcher.addURI(AUTHORITY,"sync",TYPE_SYNC_TABLE);
        urlMatcher.addURI(AUTHORITY,"site_info",TYPE_SITE_INFO);
        urlMatcher.addURI(AUTHORITY,"share",TYPE_SITE_INFO);
        urlMatcher.addURI(AUTHORITY,"share",TYPE_SHARE);
        urlMatcher.addURI(AUTHORITY,"share_info",TYPE_SHARE_INFO);
        urlMatcher.addURI(AUTHORITY,"account_id_list",TYPE_ACCOUNT_LIST);
        urlMatcher.addURI(AUTHORITY,"task",TYPE_TASK_TABLE);
        urlMatcher.addURI(AUTHORITY,"task_user_path",TYPE_USER_TASK_PATH_TABLE);

        // The silent twins use the same table names plus the suffix, so each one resolves to a
        // code that the write methods map to the same table as its plain partner.
        urlMatcher.addURI(AUTHORITY,"notebook" + NOT_NOTIFY, TYPE_NOTEBOOK_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"section" + NOT_NOTIFY, TYPE_SECTION_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"note" + NOT_NOTIFY, TYPE_NOTE_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"tag" + NOT_NOTIFY, TYPE_TAG_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"note_tag" + NOT_NOTIFY, TYPE_NOTE_TAG_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"sync" + NOT_NOTIFY, TYPE_SYNC_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"site_info" + NOT_NOTIFY, TYPE_SITE_INFO_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"share" + NOT_NOTIFY, TYPE_SHARE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"share_info" + NOT_NOTIFY, TYPE_SHARE_INFO_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"account_id_list" + NOT_NOTIFY, TYPE_ACCOUNT_LIST_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"task" + NOT_NOTIFY, TYPE_TASK_TABLE_NOT_NOTIFY);
        urlMatcher.addURI(AUTHORITY,"task_user_path" + NOT_NOTIFY, TYPE_USER_TASK_PATH_TABLE_NOT_NOTIFY);
    }
    /**
     * The framework creates providers through this no-argument constructor; no database work
     * happens here, and each operation fetches its own handle.
     */
    public Qnotes3Provider()
    {

    }

    /**
     * Deletes the rows of the matched table that satisfy selection and selectionArgs and returns
     * how many were removed. Under SQLiteDatabase.delete a null selection removes every row of the
     * table, so a call on NOTE_TABLE_URI with null selection empties the note table and returns
     * its former row count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Fetched on every call instead of being cached in a field; onCreate opens nothing, so
        // this is where the database is first reached.
        SQLiteDatabase db = Qnotes3DBHelper.getDatabase(getContext());
        // Stays 0 when no case runs, so the caller sees zero rows deleted.
        int rows = 0;
        int type = urlMatcher.match(uri);

        // The table name comes only from the matched code and never from the URI text, so a table
        // is reachable only if its path is registered above.
        switch(type){
            case TYPE_NOTEBOOK_TABLE:
                rows = db.delete("notebook", selection, selectionArgs);
                break;
            case TYPE_SECTION_TABLE:
                rows = db.delete("section", selection, selectionArgs);
                break;
            case TYPE_NOTE_TABLE:
                rows = db.delete("note", selection, selectionArgs);
                break;
            case TYPE_TAG_TABLE:
                rows = db.delete("tag", selection, selectionArgs);
                break;
            case TYPE_NOTE_TAG_TABLE:
                rows = db.delete("note_tag", selection, selectionArgs);
                break;
            case TYPE_SYNC_TABLE:
                rows = db.delete("sync", selection, selectionArgs);
                break;
            case TYPE_SITE_INFO:
                rows = db.delete("site_info", selection, selectionArgs);
                break;
            case TYPE_SHARE:
                rows = db.delete("share", selection, selectionArgs);
                break;
            case TYPE_SHARE_INFO:
                rows = db.delete("share_info", selection, selectionArgs);
                break;
            case TYPE_ACCOUNT_LIST:
                rows = db.delete("account_id_list", selection, selectionArgs);
                break;
            case TYPE_TASK_TABLE:
                rows = db.delete("task", selection, selectionArgs);
                break;
            case TYPE_USER_TASK_PATH_TABLE:
                rows = db.delete("task_user_path", selection, selectionArgs);
                break;

            // The silent branches perform the same delete as their notifying partners. Only the
            // notifyChange step after the switch differs, because their codes are 101 to 112.
            case TYPE_NOTEBOOK_TABLE_NOT_NOTIFY:
                rows = db.delete("notebook", selection, selectionArgs);
                break;
            case TYPE_SECTION_TABLE_NOT_NOTIFY:
                rows = db.delete("section", selection, selectionArgs);
                break;
            case TYPE_NOTE_TABLE_NOT_NOTIFY:
                rows = db.delete("note", selection, selectionArgs);
                break;
            case TYPE_TAG_TABLE_NOT_NOTIFY:
                rows = db.delete("tag", selection, selectionArgs);
                break;
            case TYPE_NOTE_TAG_TABLE_NOT_NOTIFY:
                rows = db.delete("note_tag", selection, selectionArgs);
                break;
            case TYPE_SYNC_TABLE_NOT_NOTIFY:
                rows = db.delete("sync", selection, selectionArgs);
                break;
            case TYPE_SITE_INFO_NOT_NOTIFY:
                rows = db.delete("site_info", selection, selectionArgs);
                break;
            case TYPE_SHARE_NOT_NOTIFY:
                rows = db.delete("share", selection, selectionArgs);
                break;
            case TYPE_SHARE_INFO_NOT_NOTIFY:
                rows = db.delete("share_info", selection, selectionArgs);
                break;
            case TYPE_ACCOUNT_LIST_NOT_NOTIFY:
                rows = db.delete("account_id_list", selection, selectionArgs);
                break;
            case TYPE_TASK_TABLE_NOT_NOTIFY:
                rows = db.delete("task", selection, selectionArgs);
                break;
            case TYPE_USER_TASK_PATH_TABLE_NOT_NOTIFY:
                rows = db.delete("task_user_path", selection, selectionArgs);
                break;
        }

        // Codes 1 to 12 pass this test and 101 to 112 fail it. Observers watching the request URI,
        // for example /note, are told of the change; writes through /note_NotNotify send no
        // notification.
        if(type < 100) getContext().getContentResolver().notifyChange(uri,null);
        // The count SQLiteDatabase.delete reports, which is 0 when the selection matched no rows.
        return rows;
    }

    /**
     * Returns null for every URI, so the provider reports no MIME type for any table.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = Qnotes3DBHelper.getDatabase(getContext());
        long id = 0;
        // Holds only the table name for the branch that runs; nothing reads it after the switch.
        String cmdString;
        int type = urlMatcher.match(uri);
        switch(type){
            case TYPE_NOTEBOOK_TABLE:
                cmdString = "notebook";
                // With a null nullColumnHack, an empty ContentValues cannot form a valid INSERT,
                // so SQLiteDatabase.insert reports -1 instead of adding a row. The same applies in
                // every branch below.
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SECTION_TABLE:
                cmdString = "section";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_NOTE_TABLE:
                cmdString = "note";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_TAG_TABLE:
                cmdString = "tag";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_NOTE_TAG_TABLE:
                cmdString = "note_tag";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SYNC_TABLE:
                cmdString = "sync";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SITE_INFO:
                cmdString = "site_info";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SHARE:
                cmdString = "share";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SHARE_INFO:
                cmdString = "share_info";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_ACCOUNT_LIST:
                cmdString = "account_id_list";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_TASK_TABLE:
                cmdString = "task";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_USER_TASK_PATH_TABLE:
                cmdString = "task_user_path";
                id = db.insert(cmdString, null, values);
                break;

            // These branches insert into the same tables as the notifying ones; the code above 100
            // is what skips the notification after the switch.
            case TYPE_NOTEBOOK_TABLE_NOT_NOTIFY:
                cmdString = "notebook";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SECTION_TABLE_NOT_NOTIFY:
                cmdString = "section";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_NOTE_TABLE_NOT_NOTIFY:
                cmdString = "note";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_TAG_TABLE_NOT_NOTIFY:
                cmdString = "tag";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_NOTE_TAG_TABLE_NOT_NOTIFY:
                cmdString = "note_tag";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SYNC_TABLE_NOT_NOTIFY:
                cmdString = "sync";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SITE_INFO_NOT_NOTIFY:
                cmdString = "site_info";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SHARE_NOT_NOTIFY:
                cmdString = "share";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_SHARE_INFO_NOT_NOTIFY:
                cmdString = "share_info";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_ACCOUNT_LIST_NOT_NOTIFY:
                cmdString = "account_id_list";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_TASK_TABLE_NOT_NOTIFY:
                cmdString = "task";
                id = db.insert(cmdString, null, values);
                break;
            case TYPE_USER_TASK_PATH_TABLE_NOT_NOTIFY:
                cmdString = "task_user_path";
                id = db.insert(cmdString, null, values);
                break;
        }

        // The id is appended to the URI exactly as it was passed in, so a silent insert returns a
        // row URI that keeps the "_NotNotify" path.
        Uri insertUri = ContentUris.withAppendedId(uri, id);

        // The notification goes to the table URI rather than the row URI just built, so observers
        // registered on the table path hear about each insert.
        if(type < 100) getContext().getContentResolver().notifyChange(uri,null);

        // The matcher has no id-suffixed patterns, so this row URI tells the caller the new id but
        // is not itself routed by the switch statements here.
        return insertUri;
    }

    /**
     * Returning true reports that the provider loaded. No database is opened here; the first CRUD
     * call reaches it through Qnotes3DBHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Reads from the matched table through a SQLiteQueryBuilder and returns the cursor with the
     * request URI attached for change notifications. Projection, selection, arguments and sort
     * order reach SQLite exactly as the caller passed them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // A new builder is created on every call, so the table set in one query never carries over
        // to the next.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = Qnotes3DBHelper.getDatabase(getContext());
        Cursor cursor = null;
        int type = urlMatcher.match(uri);

        // The notifying table URIs and their "_NotNotify" twins read the same table. Each branch passes the caller's
        // selection, arguments and sort order through unchanged, with no grouping or having
        // clause.
        switch(type){
            case TYPE_NOTEBOOK_TABLE:
            case TYPE_NOTEBOOK_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("notebook");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_SECTION_TABLE:
            case TYPE_SECTION_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("section");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_NOTE_TABLE:
            case TYPE_NOTE_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("note");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_TAG_TABLE:
            case TYPE_TAG_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("tag");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_NOTE_TAG_TABLE:
            case TYPE_NOTE_TAG_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("note_tag");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_SYNC_TABLE:
            case TYPE_SYNC_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("sync");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_SITE_INFO:
            case TYPE_SITE_INFO_NOT_NOTIFY:
                queryBuilder.setTables("site_info");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_SHARE:
            case TYPE_SHARE_NOT_NOTIFY:
                queryBuilder.setTables("share");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_SHARE_INFO:
            case TYPE_SHARE_INFO_NOT_NOTIFY:
                queryBuilder.setTables("share_info");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_ACCOUNT_LIST:
            case TYPE_ACCOUNT_LIST_NOT_NOTIFY:
                queryBuilder.setTables("account_id_list");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_TASK_TABLE:
            case TYPE_TASK_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("task");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
            case TYPE_USER_TASK_PATH_TABLE:
            case TYPE_USER_TASK_PATH_TABLE_NOT_NOTIFY:
                queryBuilder.setTables("task_user_path");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);

                break;
        }

        // The cursor is told about notifyChange calls on this URI and its descendants. A cursor
        // from /note is refreshed by writes through /note. A cursor from /note_NotNotify watches a
        // path that no write here notifies, because that path is not a descendant of /note.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The caller owns the returned cursor and is responsible for closing it.
        return cursor;
    }

    /**
     * Applies values to the rows of the matched table that satisfy selection and selectionArgs and
     * returns how many rows changed. Under SQLiteDatabase.update a null selection changes every
     * row, so a selection matching three rows returns 3 and one matching nothing returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        SQLiteDatabase db = Qnotes3DBHelper.getDatabase(getContext());
        // Stays 0 when no case runs, so the caller sees zero rows updated.
        int rows = 0;
        int type = urlMatcher.match(uri);
        // As in delete, only the matched code picks the table, and each branch passes values,
        // selection and arguments through unchanged.
        switch(type){
            case TYPE_NOTEBOOK_TABLE:
                rows = db.update("notebook", values, selection, selectionArgs);
                break;
            case TYPE_SECTION_TABLE:
                rows = db.update("section", values, selection, selectionArgs);
                break;
            case TYPE_NOTE_TABLE:
                rows = db.update("note", values, selection, selectionArgs);
                break;
            case TYPE_TAG_TABLE:
                rows = db.update("tag", values, selection, selectionArgs);
                break;
            case TYPE_NOTE_TAG_TABLE:
                rows = db.update("note_tag", values, selection, selectionArgs);
                break;
            case TYPE_SYNC_TABLE:
                rows = db.update("sync", values, selection, selectionArgs);
                break;
            case TYPE_SITE_INFO:
                rows = db.update("site_info", values, selection, selectionArgs);
                break;
            case TYPE_SHARE:
                rows = db.update("share", values, selection, selectionArgs);
                break;
            case TYPE_SHARE_INFO:
                rows = db.update("share_info", values, selection, selectionArgs);
                break;
            case TYPE_ACCOUNT_LIST:
                rows = db.update("account_id_list", values, selection, selectionArgs);
                break;
            case TYPE_TASK_TABLE:
                rows = db.update("task", values, selection, selectionArgs);
                break;
            case TYPE_USER_TASK_PATH_TABLE:
                rows = db.update("task_user_path", values, selection, selectionArgs);
                break;


            // The silent branches update the same tables as their notifying partners. Because
            // their codes are above 100, the notifyChange step after the switch skips them.
            case TYPE_NOTEBOOK_TABLE_NOT_NOTIFY:
                rows = db.update("notebook", values, selection, selectionArgs);
                break;
            case TYPE_SECTION_TABLE_NOT_NOTIFY:
                rows = db.update("section", values, selection, selectionArgs);
                break;
            case TYPE_NOTE_TABLE_NOT_NOTIFY:
                rows = db.update("note", values, selection, selectionArgs);
                break;
            case TYPE_TAG_TABLE_NOT_NOTIFY:
                rows = db.update("tag", values, selection, selectionArgs);
                break;
            case TYPE_NOTE_TAG_TABLE_NOT_NOTIFY:
                rows = db.update("note_tag", values, selection, selectionArgs);
                break;
            case TYPE_SYNC_TABLE_NOT_NOTIFY:
                rows = db.update("sync", values, selection, selectionArgs);
                break;
            case TYPE_SITE_INFO_NOT_NOTIFY:
                rows = db.update("site_info", values, selection, selectionArgs);
                break;
            case TYPE_SHARE_NOT_NOTIFY:
                rows = db.update("share", values, selection, selectionArgs);
                break;
            case TYPE_SHARE_INFO_NOT_NOTIFY:
                rows = db.update("share_info", values, selection, selectionArgs);
                break;
            case TYPE_ACCOUNT_LIST_NOT_NOTIFY:
                rows = db.update("account_id_list", values, selection, selectionArgs);
                break;
            case TYPE_TASK_TABLE_NOT_NOTIFY:
                rows = db.update("task", values, selection, selectionArgs);
                break;
            case TYPE_USER_TASK_PATH_TABLE_NOT_NOTIFY:
                rows = db.update("task_user_path", values, selection, selectionArgs);
                break;
        }

        // The same gate as in delete and insert: codes 1 to 12 notify observers of the request
        // URI, while codes 101 to 112 leave listening cursors unaware of the change.
        if(type < 100) getContext().getContentResolver().notifyChange(uri,null);
        // The count SQLiteDatabase.update reports for the rows the selection matched.
        return rows;
    }
}
