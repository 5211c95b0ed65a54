/*
 * Keeps a SQLite table of syncing folder records, each keyed by a server unique ID and holding a
 * folder name, display name, path, last-used time and a local-origin flag. Insert and update stamp
 * time_used with the current local time as text, and every query orders by that column descending,
 * so the most recently used rows come first. Each write method opens a writable database and
 * closes it before returning. Query methods return an open cursor that the caller must close, as
 * getDataCount does. The schema is built in onCreate and is brought forward version by version in
 * onUpgrade.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * syncing folder database manager
 */
public class QCL_SyncingFolderDatabaseManager extends QCL_SQLiteOpenHelperManager {
    private final static String TABLE = "SyncingFolderTable";

    /**
     * onUpgrade has steps only for old versions 1 and 2. Any other old version drops the table and
     * rebuilds it empty.
     */
    public final static int DATABASEVERSION_SYNCING_FOLDER_INFO = 3;	// !!!!!!!!!! update this when upgrade database. !!!!!!!!!!!
    public final static String DATABASENAME_SYNCING_FOLDER_INFO = "syncing_folder_info_db";

    /**
     * These column names are shared by the schema, the selection strings and the keys callers put
     * into ContentValues, so renaming one changes all three.
     */
    private final static String SERVER_UNIQUE_ID = "server_unique_id";
    private final static String FOLDER_NAME = "syncing_folder_name";
    private final static String FOLDER_PATH = "syncing_folder_path";
    private final static String TIME_USED = "time_used";

    public QCL_SyncingFolderDatabaseManager(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASENAME_SYNCING_FOLDER_INFO, factory, DATABASEVERSION_SYNCING_FOLDER_INFO);
    }

    @Override
    public void onCreate(SQLiteDatabase aDatabase) {
        super.onCreate(aDatabase);
        synchronized (mDatabaseLock) {
            // A fresh table already has is_local and syncing_folder_display_name, so new installs
            // never run the upgrade steps that add them.
            aDatabase.execSQL("CREATE TABLE if not exists " + TABLE + " ("
                            + "_id INTEGER primary key autoincrement, "
                            + SERVER_UNIQUE_ID + " text not null, "
                            + FOLDER_NAME + " text not null, "
                            + "syncing_folder_display_name text not null, "
                            + FOLDER_PATH + " text not null, "
                            + TIME_USED + " DATETIME not null, "
                            + "is_local INTEGER DEFAULT 0"          //if this value is 1, item is create by local device.
                            + ");"
            );
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDatabase, int oldVersion, int newVersion) {
        super.onUpgrade(aDatabase, oldVersion, newVersion);
        // Case 1 has no break, so a version-1 database runs step 2 and then step 3, each in its
        // own transaction. If a step throws, the error is logged and the method returns, which
        // skips the later steps. Any other old version falls to default and loses its data.
        switch (oldVersion) {
            case 1:
                if (newVersion > 1) {
                    aDatabase.beginTransaction();
                    try {
                        upgradeDatabaseToVersion2(aDatabase);
                        // This is reached only when the step completes without throwing, so a
                        // failed step leaves its transaction unmarked.
                        aDatabase.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        DebugLog.log(ex.getMessage());
                        return;
                    } finally {
                        dbEndTransactionWithProtection(aDatabase);
                    }
                }
            case 2:
                if (newVersion > 2) {
                    aDatabase.beginTransaction();
                    try {
                        upgradeDatabaseToVersion3(aDatabase);
                        aDatabase.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        DebugLog.log(ex.getMessage());
                        return;
                    } finally {
                        dbEndTransactionWithProtection(aDatabase);
                    }
                }
                break;
            default:
                aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(aDatabase);
                break;
        }
    }

    private void upgradeDatabaseToVersion2(SQLiteDatabase aDatabase) {
        String addColumnLocalSQL = "ALTER TABLE " + TABLE + " ADD COLUMN is_local INTEGER DEFAULT 0";
        aDatabase.execSQL(addColumnLocalSQL);
    }

    private void upgradeDatabaseToVersion3(SQLiteDatabase aDatabase) {
        // Existing rows get '' from the column default and are then filled in row by row below.
        // Unlike in onCreate, this column is not declared not null.
        String addColumnDisplayNameSQL = "ALTER TABLE " + TABLE + " ADD COLUMN syncing_folder_display_name TEXT DEFAULT ''";
        Cursor cursor = null;
        aDatabase.execSQL(addColumnDisplayNameSQL);
        try {
            cursor = aDatabase.query(TABLE,null,null,null,null,null,null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    int nId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String sSyncingFolderName = cursor.getString(cursor.getColumnIndex(FOLDER_NAME));
                    ContentValues contentValues = new ContentValues();
                    // "/home/.Qsync" keeps its full name. Any other name loses one leading slash:
                    // "/Photos" becomes "Photos", "Docs" stays "Docs", and "//a" becomes "/a".
                    if(sSyncingFolderName.equals("/home/.Qsync")){
                        contentValues.put("syncing_folder_display_name",sSyncingFolderName);
                    }else{
                        if(sSyncingFolderName.startsWith("/")){
                            sSyncingFolderName = sSyncingFolderName.substring(1);
                            contentValues.put("syncing_folder_display_name",sSyncingFolderName);
                        }else {
                            contentValues.put("syncing_folder_display_name",sSyncingFolderName);
                        }
                    }
                    // The row is matched by its integer _id, which is formatted straight into the
                    // where clause.
                    aDatabase.update(TABLE,contentValues,String.format("%s = %d", "_id", nId),null);
                }while(cursor.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Removes every row for the server, whatever its folder name or local flag.
     */
    public void delete(String aServerUniqueID) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, SERVER_UNIQUE_ID + "=?", new String[]{aServerUniqueID});
        db.close();
    }

    public void delete(String aServerUniqueID, String aSyncingFolderName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, SERVER_UNIQUE_ID + "=? and " + FOLDER_NAME + "=?", new String[]{aServerUniqueID, aSyncingFolderName});
        db.close();
    }
    /**
     * remove local item from list.
     */
    public void deleteLocalItem(String aServerUniqueID,String aSyncingFolderPath){
        SQLiteDatabase db = getWritableDatabase();
        // Only rows with is_local = 1 match, so a row for the same server and path that is not
        // local stays.
        db.delete(TABLE, SERVER_UNIQUE_ID + "=? and " + FOLDER_PATH + "=? and is_local=?", new String[]{aServerUniqueID, aSyncingFolderPath, "1"});
        db.close();
    }

    public void insert(ContentValues aValue) {
        // This changes the caller's ContentValues and overwrites any time_used already set. The
        // caller must supply the other not-null columns for the insert to succeed.
        aValue.put(TIME_USED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, aValue);
        db.close();
    }

    public void update(ContentValues aValue, String aServerUniqueID) {
        aValue.put(TIME_USED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE, aValue, SERVER_UNIQUE_ID + "=?", new String[]{aServerUniqueID});
        db.close();
    }

    public void update(ContentValues aValue, String aServerUniqueID, boolean updateTimeUsed) {
        // When false, time_used is left as it is, so the row keeps its place in the descending
        // order that the queries return.
        if (updateTimeUsed)
            aValue.put(TIME_USED, getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE, aValue, SERVER_UNIQUE_ID + "=?", new String[]{aServerUniqueID});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    /**
     * A null ID returns all rows. The database is not closed here because the returned cursor
     * still reads from it.
     */
    public Cursor query(String aServerUniqueID) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (aServerUniqueID == null)
            cursor = db.query(TABLE, null, null, null, null, null, TIME_USED + " DESC");
        else
            cursor = db.query(TABLE, null, SERVER_UNIQUE_ID + "=?", new String[]{aServerUniqueID}, null, null, TIME_USED + " DESC");
        return cursor;
    }
    public Cursor query(String aServerUniqueID,String aFolderName){
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        // If either argument is null or empty, no query runs and null is returned, so callers must
        // check for null before using the cursor.
        if(aServerUniqueID != null && !aServerUniqueID.equals("") && aFolderName != null && !aFolderName.equals(""))
            cursor = db.query(TABLE, null, SERVER_UNIQUE_ID + "=? and " + FOLDER_NAME + "=?", new String[]{aServerUniqueID, aFolderName}, null, null, TIME_USED + " DESC");
        return cursor;
    }


    /**
     * Counts all rows through the unfiltered query and closes the cursor. Any exception gives a
     * count of 0.
     */
    public int getDataCount() {
        int iCount = 0;
        Cursor cursor = null;
        try {
            cursor = query(null);
            if (cursor != null)
                iCount = cursor.getCount();
        } catch(Exception ex) {
            ex.printStackTrace();
            iCount = 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return iCount;
    }

    private String getDateTimeNow() {
        // The pattern uses the default time zone and zero-padded fixed-width fields, so comparing
        // two stamps as text gives the same order as comparing their times. That is what the DESC
        // ordering on time_used relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }
}
