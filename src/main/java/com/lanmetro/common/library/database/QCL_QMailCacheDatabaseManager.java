/*
 * Keeps a local SQLite cache of mail data keyed by NAS id, account id, folder name, mail id and
 * zone type: accounts, folders, message headers and content paths, attachments, contacts, and a
 * separate table of mail rows held back while the network is unavailable. The same six tables are
 * declared in onCreate and again in onOpen, so an existing file gains any missing table the next
 * time it is opened. Most writers stamp created_date from getDateTimeNow and "upsert" by running
 * an update on the row's key columns, then inserting when no row matched. Each write method closes
 * the database in its own finally or at its end, so the next call opens it again. Query methods
 * return open cursors that the caller must close, or null after an SQLException.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QCL_QMailCacheDatabaseManager extends QCL_SQLiteDatabaseManager {

    /**
     * Filter codes used by the fetch and delete methods: 0 adds no extra condition, 1 adds
     * is_flagged=1, and 2 adds is_seen=0.
     */
    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_FLAGGED = 1;
    public static final int FILTER_TYPE_UNREAD = 2;

    /**
     * Both strings start with a space so they can be appended straight to a column name, e.g.
     * "mail_timestamp" + DIRECTION_DESC gives "mail_timestamp DESC".
     */
    public static final String DIRECTION_DESC = " DESC";
    public static final String DIRECTION_ASC = " ASC";

    /**
     * Passes schema version 4 to the base helper; the onUpgrade and onDowngrade switches have
     * cases only for versions 4 to 6 as entry points.
     */
    public QCL_QMailCacheDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, 4);
    }

    /**
     * Runs under the lock field inherited from the base class. IF NOT EXISTS makes each statement
     * a no-op for a table that is already there, so the same block can run again safely from
     * onOpen.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists mail_accounts" +
                    " (_id INTEGER primary key" +
                    " autoincrement, account_id INTEGER, nas_id text, account_name text, account_display_name text, account_protocol text," +
                    " account_picture text, is_active INTEGER, is_default INTEGER, created_date DATETIME, " +
                    "special_foder_drafts text, " +
                    "special_foder_sent text, " +
                    "special_foder_junk text, " +
                    "special_foder_trash text);");

            db.execSQL("CREATE TABLE if not exists mail_account_folders" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER," +
                    " folder_id INTEGER, folder_name text, folder_diaply_name text, folder_item_count INTEGER," +
                    " folder_folder_unread_itemCount INTEGER, is_user_created INTEGER, folder_icon text," +
                    " folder_priority INTEGER, is_active INTEGER, is_default INTEGER, created_date DATETIME, zone_type INTEGER DEFAULT 0);");

            db.execSQL("CREATE TABLE if not exists mail_list" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER," +
                    " mail_id INTEGER, folder_name text, mail_subject text, mail_content_path text, mail_from text," +
                    " mail_to text, mail_cc text, mail_bcc text, mail_reply_to text," +
                    " mail_timestamp text, mail_encoding text, mail_charset text, mail_content_type text, mail_priority INTEGER," +
                    " is_seen INTEGER, is_flagged INTEGER, has_attachment INTEGER, is_reply_all INTEGER," +
                    " mail_status INTEGER, is_synced INTEGER, created_date DATETIME, zone_type INTEGER DEFAULT 0, is_delete INTEGER DEFAULT 0);");

            db.execSQL("CREATE TABLE if not exists mail_attachment" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER," +
                    " folder_name text, mail_id INTEGER, attachment_id INTEGER, mime_type text," +
                    " file_name text, encoding text, size text, is_downloaded INTEGER," +
                    " is_notified INTEGER, status INTEGER, file_path text, created_date DATETIME);");

            db.execSQL("CREATE TABLE if not exists my_contacts" +
                    " (_id INTEGER primary key autoincrement, name text, email_id text," +
                    " mobile_number INTEGER, profile_picture text, created_date DATETIME);");

            // Has the same columns as mail_list, so a row's ContentValues can be written to either
            // table unchanged.
            db.execSQL("CREATE TABLE if not exists mail_list_nonetwork_process" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER, mail_id INTEGER, " +
                    "folder_name text, mail_subject text, mail_content_path text, mail_from text," +
                    " mail_to text, mail_cc text, mail_bcc text, mail_reply_to text," +
                    " mail_timestamp text, mail_encoding text, mail_charset text, mail_content_type text, mail_priority INTEGER," +
                    " is_seen INTEGER, is_flagged INTEGER, has_attachment INTEGER, is_reply_all INTEGER," +
                    " mail_status INTEGER, is_synced INTEGER, created_date DATETIME, zone_type INTEGER DEFAULT 0, is_delete INTEGER DEFAULT 0);");
        }
    }

    /**
     * Repeats the schema from onCreate on every open, so both blocks must be changed together.
     * Because write methods close the database after each call, this block runs again at the start
     * of almost every operation; with IF NOT EXISTS that costs a few no-op statements.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists mail_accounts" +
                    " (_id INTEGER primary key" +
                    " autoincrement, account_id INTEGER, nas_id text, account_name text, account_display_name text, account_protocol text," +
                    " account_picture text, is_active INTEGER, is_default INTEGER, created_date DATETIME, " +
                    "special_foder_drafts text, " +
                    "special_foder_sent text, " +
                    "special_foder_junk text, " +
                    "special_foder_trash text);");

            db.execSQL("CREATE TABLE if not exists mail_account_folders" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER," +
                    " folder_id INTEGER, folder_name text, folder_diaply_name text, folder_item_count INTEGER," +
                    " folder_folder_unread_itemCount INTEGER, is_user_created INTEGER, folder_icon text," +
                    " folder_priority INTEGER, is_active INTEGER, is_default INTEGER, created_date DATETIME, zone_type INTEGER DEFAULT 0);");

            db.execSQL("CREATE TABLE if not exists mail_list" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER," +
                    " mail_id INTEGER, folder_name text, mail_subject text, mail_content_path text, mail_from text," +
                    " mail_to text, mail_cc text, mail_bcc text, mail_reply_to text," +
                    " mail_timestamp text, mail_encoding text, mail_charset text, mail_content_type text, mail_priority INTEGER," +
                    " is_seen INTEGER, is_flagged INTEGER, has_attachment INTEGER, is_reply_all INTEGER," +
                    " mail_status INTEGER, is_synced INTEGER, created_date DATETIME, zone_type INTEGER DEFAULT 0, is_delete INTEGER DEFAULT 0);");

            db.execSQL("CREATE TABLE if not exists mail_attachment" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER," +
                    " folder_name text, mail_id INTEGER, attachment_id INTEGER, mime_type text," +
                    " file_name text, encoding text, size text, is_downloaded INTEGER," +
                    " is_notified INTEGER, status INTEGER, file_path text, created_date DATETIME);");

            db.execSQL("CREATE TABLE if not exists my_contacts" +
                    " (_id INTEGER primary key autoincrement, name text, email_id text," +
                    " mobile_number INTEGER, profile_picture text, created_date DATETIME);");

            db.execSQL("CREATE TABLE if not exists mail_list_nonetwork_process" +
                    " (_id INTEGER primary key autoincrement, account_id INTEGER, nas_id INTEGER, mail_id INTEGER, " +
                    "folder_name text, mail_subject text, mail_content_path text, mail_from text," +
                    " mail_to text, mail_cc text, mail_bcc text, mail_reply_to text," +
                    " mail_timestamp text, mail_encoding text, mail_charset text, mail_content_type text, mail_priority INTEGER," +
                    " is_seen INTEGER, is_flagged INTEGER, has_attachment INTEGER, is_reply_all INTEGER," +
                    " mail_status INTEGER, is_synced INTEGER, created_date DATETIME, zone_type INTEGER DEFAULT 0, is_delete INTEGER DEFAULT 0);");
        }
    }

    /**
     * oldVersion picks the first step to run and newVersion stops the chain. For example,
     * oldVersion 4 and newVersion 6 runs upgradeDatabaseToVersion5, falls into case 5 and runs
     * upgradeDatabaseToVersion6, then returns at case 6 because newVersion is not above 6. An
     * oldVersion that matches no case runs nothing here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Cases fall through so every step up to newVersion is applied; a failed step stops the chain
        switch (oldVersion) {
            case 4:
                if (newVersion <= 4) {
                    // This check stops the chain once the target version is reached, so a later
                    // step is never applied past newVersion.
                    return;
                }
                // Each step has its own transaction, so a failed step rolls back only its own
                // changes; steps that already finished stay committed.
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion5(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    DebugLog.log("onUpgrade, " + ex.getMessage());
                    return;
                } finally {
                    db.endTransaction();
                }
            case 5:
                if (newVersion <= 5) {
                    return;
                }
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion6(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    DebugLog.log("onUpgrade, " + ex.getMessage());
                    return;
                } finally {
                    db.endTransaction();
                }
            case 6:
                if (newVersion <= 6) {
                    return;
                }
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion7(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    DebugLog.log("onUpgrade, " + ex.getMessage());
                } finally {
                    db.endTransaction();
                }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Mirrors onUpgrade, but newVersion picks the entry case and oldVersion ends the chain.
        // With oldVersion 6 and newVersion 4, downgradeDatabaseToVersion4 runs, then
        // downgradeDatabaseToVersion5, and case 6 returns because oldVersion is not above 6.
        super.onUpgrade(db, oldVersion, newVersion);
        // Cases fall through so every step is applied; a failed step stops the chain
        switch (newVersion) {
            case 4:
                if (oldVersion <= 4) {
                    return;
                }
                db.beginTransaction();
                try {
                    downgradeDatabaseToVersion4(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    DebugLog.log("onDowngrade, " + ex.getMessage());
                    return;
                } finally {
                    db.endTransaction();
                }
            case 5:
                if (oldVersion <= 5) {
                    return;
                }
                db.beginTransaction();
                try {
                    downgradeDatabaseToVersion5(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    DebugLog.log("onDowngrade, " + ex.getMessage());
                    return;
                } finally {
                    db.endTransaction();
                }
            case 6:
                if (oldVersion <= 6) {
                    return;
                }
                db.beginTransaction();
                try {
                    downgradeDatabaseToVersion6(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    DebugLog.log("onDowngrade, " + ex.getMessage());
                } finally {
                    db.endTransaction();
                }
        }
    }

    /**
     * Each version step only writes a log line and makes no schema change, so every upgrade or
     * downgrade path leaves the tables as they were created.
     */
    private void downgradeDatabaseToVersion4(SQLiteDatabase db) {
        DebugLog.log("database version downgrade to 4");
    }

    private void upgradeDatabaseToVersion5(SQLiteDatabase db) {
        DebugLog.log("database version upgrade to 5");
    }

    private void downgradeDatabaseToVersion5(SQLiteDatabase db) {
        DebugLog.log("database version downgrade to 5");
    }

    private void upgradeDatabaseToVersion6(SQLiteDatabase db) {
        DebugLog.log("database version upgrade to 6");
    }

    private void downgradeDatabaseToVersion6(SQLiteDatabase db) {
        DebugLog.log("database version downgrade to 6");
    }

    private void upgradeDatabaseToVersion7(SQLiteDatabase db) {
        DebugLog.log("database version upgrade to 7");
    }

    /**
     * Synchronized, so two threads cannot close the helper at the same time; all the work is done
     * by the base class.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat holds mutable state. The
     * fixed-width, zero-padded pattern makes the 19-character strings sort as text in time order.
     * Stamps have whole-second precision, so two batches written in the same second get equal
     * created_date values.
     */
    private String getDateTimeNow() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns all accounts stored for one NAS, ordered by account_id ascending. An exception is
     * logged and gives null, so callers must check for null before use and close the cursor
     * afterward.
     */
    public Cursor queryMailAccount(String nasId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return db.query("mail_accounts", null, "nas_id=?", new String[]{nasId}, null, null, "account_id" + DIRECTION_ASC);
        } catch (Exception ex) {
            DebugLog.log(ex);
            return null;
        }
    }

    /**
     * Returns folders for one NAS and zone across all of its accounts, with no account filter,
     * ordered by account_id.
     */
    public Cursor queryMailFolder(String nasId, int zoneType) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return db.query("mail_account_folders", null, "nas_id=? and zone_type=?", new String[]{nasId, String.valueOf(zoneType)}, null, null, "account_id" + DIRECTION_ASC);
        } catch (Exception ex) {
            DebugLog.log(ex);
            return null;
        }
    }

    /**
     * Reads folder_item_count for one folder key. If several rows match, the loop leaves the value
     * from the last row. It returns 0 when nothing matches or on any exception, so a real count of
     * 0 and a missing folder look the same.
     */
    public int queryMailFolderItems(String nasId, int nasAccountId, String folderName, int zoneType) {
        SQLiteDatabase db = getReadableDatabase();
        int itemCount = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("mail_account_folders", null, "nas_id=? and account_id=? and folder_name=? and zone_type=?", new String[]{nasId, String.valueOf(nasAccountId), folderName, String.valueOf(zoneType)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        itemCount = cursor.getInt(cursor.getColumnIndex("folder_item_count"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemCount;
    }

    /**
     * values must hold nas_id, account_id, folder_name and zone_type. They are used both as the
     * WHERE key and as columns to write, so the key columns are rewritten with their own values. A
     * missing account_id or zone_type makes getAsInteger return null, and unboxing it throws
     * NullPointerException, which the SQLException handler does not catch.
     */
    public void updateMailFolderItems(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String nasId = values.getAsString("nas_id");
            int accountId = values.getAsInteger("account_id");
            String folderName = values.getAsString("folder_name");
            int zoneType = values.getAsInteger("zone_type");
            db.update("mail_account_folders", values, "nas_id=? and account_id=? and folder_name=? and zone_type=?", new String[] {nasId, String.valueOf(accountId), folderName, String.valueOf(zoneType)});
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            // Closes the shared connection; any cursor that another caller still holds from this
            // helper can no longer read after this point.
            db.close();
        }
    }

    /**
     * Upserts an account keyed by account_name plus nas_id, not account_id. The created_date is
     * written on update as well as insert, so it records the latest save rather than the first
     * one.
     */
    public void insertMailAccounts(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String date = getDateTimeNow();
            String accountName = values.getAsString("account_name");
            String nasId = values.getAsString("nas_id");
            values.put("created_date", date);

            // update returns the number of rows changed. A count of 0 means no account with that
            // name exists on that NAS yet, so the following insert adds it.
            int result = db.update("mail_accounts", values, "account_name=? and nas_id=?", new String[] {accountName, nasId});
            if(result <= 0) {
                db.insert("mail_accounts", null, values);
            }
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Removes every account for every NAS. The autoincrement counter is not reset here, unlike
     * clearAllTables.
     */
    public void clearMailAccounts() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_accounts", null, null);
        db.close();
    }

    /**
     * Empties five tables, then resets their autoincrement counters. mail_list_nonetwork_process
     * is not cleared here; clearNoNetworkItem and clearCache remove its rows.
     */
    public void clearAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_accounts", null, null);
        db.delete("mail_account_folders", null, null);
        db.delete("mail_list", null, null);
        db.delete("mail_attachment", null, null);
        db.delete("my_contacts", null, null);
        db.close();
        // Must run after the deletes: each row is reopened and closed inside resetPrimaryKey, and
        // the counters are only meaningful to drop once the tables are empty.
        resetPrimaryKey();
    }

    /**
     * Inserts one folder row with no existence check, so calling it twice for the same folder
     * stores two rows. The batch overload upserts instead.
     */
    public void insertMailAccountFolders(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String date = getDateTimeNow();
            values.put("created_date", date);
            db.insert("mail_account_folders", null, values);
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Upserts each folder on the key account_id + nas_id + folder_name + zone_type. All rows in
     * the batch share one created_date. There is no surrounding transaction, so an exception
     * partway through keeps the rows already written and skips the rest.
     */
    public void insertMailAccountFolders(ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value;
        try {
            String date = getDateTimeNow();
            for(int i=0;i<values.length;i++) {
                value = values[i];

                // getAsLong and getAsInteger return null for a missing key, and unboxing into long
                // or int then throws NullPointerException; every element must carry all four key
                // columns.
                long accountId = value.getAsLong("account_id");
                String nasId = value.getAsString("nas_id");
                String folderName = value.getAsString("folder_name");
                int zoneType = value.getAsInteger("zone_type");

                value.put("created_date", date);
                int result = db.update("mail_account_folders", value, "account_id=? and nas_id=? and folder_name=? and zone_type=?", new String[] {String.valueOf(accountId), nasId, folderName, String.valueOf(zoneType)});
                if(result <= 0) {
                    db.insert("mail_account_folders", null, value);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes folder rows for all NAS devices and all accounts.
     */
    public void clearMailAccountFolder() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_account_folders", null, null);
        db.close();
    }

    /**
     * The id is joined into the SQL text rather than bound. It matches account_id on every NAS,
     * because there is no nas_id condition.
     */
    public void clearMailAccountFolder(int accountId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_account_folders", "account_id=" + accountId, null);
        db.close();
    }

    /**
     * Plain insert with no duplicate check. close is outside a finally, so an exception other than
     * SQLException skips the close.
     */
    public void insertMailList(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String date = getDateTimeNow();
            values.put("created_date", date);
            db.insert("mail_list", null, values);
        } catch (SQLException ex) {
            DebugLog.log(ex);
        }
        db.close();
    }

    /**
     * Upserts each mail on the key account_id + nas_id + mail_id + folder_name + zone_type and
     * returns the single created_date stamp given to the whole batch, or null if an SQLException
     * stopped it. A caller can pass that stamp to deleteMailItemNotOnServer, which removes rows in
     * a time window whose created_date differs, that is, rows this batch did not touch.
     */
    public String insertMailList(ArrayList<ContentValues> values) {
        SQLiteDatabase db = getWritableDatabase();
        String date;
        try {
            date = getDateTimeNow();
            for(ContentValues value : values) {
                String nasId = value.getAsString("nas_id");
                int accountId = value.getAsInteger("account_id");
                long mailId = value.getAsLong("mail_id");
                String folderName = value.getAsString("folder_name");
                int zoneType = value.getAsInteger("zone_type");

                value.put("created_date", date);
                int result = db.update("mail_list", value, "account_id=? and nas_id=? and mail_id=? and folder_name=? and zone_type=?", new String[]{String.valueOf(accountId), nasId, String.valueOf(mailId), folderName, String.valueOf(zoneType)});
                if (result <= 0) {
                    db.insert("mail_list", null, value);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex);
            // Returning null here signals the failure; note that rows saved before the exception
            // remain in the table.
            return null;
        } finally {
            db.close();
        }
        return date;
    }

    /**
     * Updates an existing mail row only and never inserts, so content for a mail that is not
     * already cached is dropped silently. The key is read from values itself, and a null values
     * does nothing.
     */
    public void insertMailContent(ContentValues values) {
        if(values != null) {
            String nasId = values.getAsString("nas_id");
            int accountId = values.getAsInteger("account_id");
            long mailId = values.getAsLong("mail_id");
            String folderName = values.getAsString("folder_name");
            int zoneType = values.getAsInteger("zone_type");

            SQLiteDatabase db = getWritableDatabase();
            try {
                db.update("mail_list", values, "nas_id=? and account_id=? and mail_id=? and folder_name=? and zone_type=?", new String[] {nasId, String.valueOf(accountId), String.valueOf(mailId), folderName, String.valueOf(zoneType)});
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Same key as insertMailContent, but the key is passed in separately, so values need to carry
     * only the columns to change.
     */
    public void updateMailItem(ContentValues values, long mailId, int accountId, String folderName, String nasId, int zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update("mail_list", values, "nas_id=? and account_id=? and mail_id=? and folder_name=? and zone_type=?", new String[]{nasId, String.valueOf(accountId), String.valueOf(mailId), folderName, String.valueOf(zoneType)});
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * A zoneType outside 0..1, such as -1 or 2, drops the zone condition and deletes the folder's
     * mails in every zone; 0 or 1 limits the delete to that zone.
     */
    public void deleteMailItemByFolder(int nasAccountId, String folderName, String nasId, int zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if(zoneType < 0 || zoneType > 1) {
                db.delete("mail_list", "nas_id=? and account_id=? and folder_name=?", new String[]{nasId, String.valueOf(nasAccountId), folderName});
            } else {
                db.delete("mail_list", "nas_id=? and account_id=? and folder_name=? and zone_type=?", new String[]{nasId, String.valueOf(nasAccountId), folderName, String.valueOf(zoneType)});
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Removes one cached mail by its full key; the id parameter is matched against mail_id, not
     * the table's _id.
     */
    public void deleteMailItem(long id, int accountId, String folderName, String nasId, int zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("mail_list", "nas_id=? and account_id=? and mail_id=? and folder_name=? and zone_type=?", new String[]{nasId, String.valueOf(accountId), String.valueOf(id), folderName, String.valueOf(zoneType)});
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Removes all folder rows of one account on one NAS, in every zone.
     */
    public void delteMailFolderByAccount(int nasAccountId, String nasId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("mail_account_folders", "nas_id=? and account_id=?", new String[]{nasId, String.valueOf(nasAccountId)});
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * zoneType is spliced into the SQL text right after the first placeholder, so it must be
     * either empty or a complete condition that starts with "and". The four bind values must line
     * up with the placeholders that remain. A filterType other than 0, 1 or 2 deletes nothing and
     * returns 0. The result is the number of rows deleted, with mail_timestamp compared strictly
     * greater than date.
     */
    public int deleteMailItemAfterTimestamp(String date, int accountId, String folderName, String nasId, int filterType, String zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;
        try {
            if (filterType == FILTER_TYPE_ALL) {
                result = db.delete("mail_list", "nas_id=?" + zoneType + " and account_id=? and folder_name=? and mail_timestamp>?", new String[]{nasId, String.valueOf(accountId), folderName, date});
            } else if (filterType == FILTER_TYPE_UNREAD) {
                result = db.delete("mail_list", "nas_id=?" + zoneType + " and account_id=? and folder_name=? and is_seen=? and mail_timestamp>?", new String[]{nasId, String.valueOf(accountId), folderName, "0", date});
            } else if (filterType == FILTER_TYPE_FLAGGED) {
                result = db.delete("mail_list", "nas_id=?" + zoneType + " and account_id=? and folder_name=? and is_flagged=? and mail_timestamp>?", new String[]{nasId, String.valueOf(accountId), folderName, "1", date});
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Deletes rows whose mail_timestamp lies strictly between startTimestamp and endTimestamp and
     * whose created_date is not createdDate. The zoneType text is joined into the SQL in the same
     * way as in deleteMailItemAfterTimestamp. For example, with createdDate equal to the stamp
     * returned by insertMailList, a row re-saved in that batch carries the same stamp and is kept,
     * while an older row in the window is removed.
     */
    public int deleteMailItemNotOnServer(String createdDate, String startTimestamp, String endTimestamp, int accountId, String folderName, String nasId, int filterType, String zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;
        try {
            if (filterType == FILTER_TYPE_ALL) {
                result = db.delete("mail_list", "nas_id=?" + zoneType + " and account_id=? and folder_name=? and created_date!=? and mail_timestamp>? and mail_timestamp<?", new String[]{nasId, String.valueOf(accountId), folderName, createdDate, startTimestamp, endTimestamp});
            } else if (filterType == FILTER_TYPE_UNREAD) {
                result = db.delete("mail_list", "nas_id=?" + zoneType + " and account_id=? and folder_name=? and is_seen=? and created_date!=? and mail_timestamp>? and mail_timestamp<?", new String[]{nasId, String.valueOf(accountId), folderName, "0", createdDate, startTimestamp, endTimestamp});
            } else if (filterType == FILTER_TYPE_FLAGGED) {
                result = db.delete("mail_list", "nas_id=?" + zoneType + " and account_id=? and folder_name=? and is_flagged=? and created_date!=? and mail_timestamp>? and mail_timestamp<?", new String[]{nasId, String.valueOf(accountId), folderName, "1", createdDate, startTimestamp, endTimestamp});
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Deletes every cached mail on every NAS; attachments and the no-network table are left as
     * they are.
     */
    public void clearMailList() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_list", null, null);
        db.close();
    }

    /**
     * Plain insert of one attachment row with no duplicate check; the array overload upserts
     * instead.
     */
    public void insertMailAttachments(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String date = getDateTimeNow();
            values.put("created_date", date);
            db.insert("mail_attachment", null, values);
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Upserts each attachment on six key columns, including file_name and attachment_id. All rows
     * share one created_date, and there is no transaction, so a failure leaves earlier rows saved.
     * mailId is read as a boxed Long, and a missing value becomes the text "null" in the bind
     * arguments rather than throwing.
     */
    public void insertMailAttachments(ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value;
        try {
            String date = getDateTimeNow();
            for(int i=0;i<values.length;i++) {
                value = values[i];

                long accountId = value.getAsLong("account_id");
                String nasId = value.getAsString("nas_id");
                Long mailId = value.getAsLong("mail_id");
                String folderName = value.getAsString("folder_name");
                String filename = value.getAsString("file_name");
                long attachmentId = value.getAsLong("attachment_id");

                value.put("created_date", date);
                int result = db.update("mail_attachment", value, "account_id=? and nas_id=? and mail_id=? and folder_name=? and file_name=? and attachment_id=?", new String[] {String.valueOf(accountId), nasId, String.valueOf(mailId), folderName, filename, String.valueOf(attachmentId)});
                if(result <= 0) {
                    db.insert("mail_attachment", null, value);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Removes every attachment row on every NAS and account.
     */
    public void clearMailAttachments() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_attachment", null, null);
        db.close();
    }

    /**
     * mailId is joined into the SQL text and matches on mail_id alone, so attachments of mails
     * sharing that id in other folders, accounts or NAS devices are deleted too.
     */
    public void clearMailAttachments(long mailId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_attachment", "mail_id=" + mailId, null);
        db.close();
    }

    /**
     * Upserts contacts keyed only by email_id. created_date is refreshed on each save, and a
     * failure partway through keeps the contacts already written.
     */
    public void insertContacts(ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value;
        try {
            String date = getDateTimeNow();
            for(int i=0;i<values.length;i++) {
                value = values[i];

                String emailId = value.getAsString("email_id");
                value.put("created_date", date);
                int result = db.update("my_contacts", value, "email_id=?", new String[] {emailId});
                if(result <= 0) {
                    db.insert("my_contacts", null, value);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Matches the table's _id row key, not email_id; the id is joined into the SQL text.
     */
    public void updateContact(ContentValues values, int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.update("my_contacts", values, "_id=" + id, null);
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Empties the contact table without resetting its autoincrement counter.
     */
    public void clearContacts() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("my_contacts", null, null);
        db.close();
    }

    /**
     * Deletes by the _id row key; the close is not in a finally, so an exception from delete skips
     * it.
     */
    public void deleteContact(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("my_contacts", "_id=" + id, null);
        db.close();
    }

    /**
     * The key needs all three of account_id, nas_id and account_name to match. The logged count
     * shows 0 when no row matched.
     */
    public void deleteMailAccount(int id, String name, String nasId) {
        SQLiteDatabase db = getWritableDatabase();
        int result = db.delete("mail_accounts", "account_id=? and nas_id=? and account_name=?", new String[]{String.valueOf(id), nasId, name});
        DebugLog.log("deleteMailAccount, result:" + result + ", accountName:" + name);
        db.close();
    }

    /**
     * sqlite_sequence holds the last AUTOINCREMENT value for each table. Removing a table's entry
     * while the table is empty makes the next inserted row get _id 1 again. It opens and closes
     * its own writable handle.
     */
    private void resetPrimaryKey() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'mail_accounts'");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'mail_account_folders'");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'mail_list'");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'mail_attachment'");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'my_contacts'");
        db.close();
    }

    /**
     * A null nasId returns every folder row and ignores accountId and zoneType. On SQLException
     * the whole helper is closed, not just this handle, and null is returned.
     */
    public Cursor fetchAccountFolders(String nasId, int accountId, int zoneType) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (nasId == null) {
                return db.query("mail_account_folders", null, null, null, null, null, null);
            } else {
                return db.query("mail_account_folders", null, "nas_id=? and account_id=? and zone_type=?", new String[]{nasId, String.valueOf(accountId), String.valueOf(zoneType)}, null, null, null);
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * A null nasId returns every account on every NAS; unlike queryMailAccount there is no ORDER
     * BY, so the row order is not fixed.
     */
    public Cursor fetchAccounts(String nasId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (nasId == null) {
                return db.query("mail_accounts", null, null, null, null, null, null);
            } else {
                return db.query("mail_accounts", null, "nas_id=?", new String[]{nasId}, null, null, null);
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * Defaults to newest-first order by mail_timestamp.
     */
    public Cursor fetchMails(String nasId, int accountId, String folderName, int filterType, int limit, int zoneType) {
        return fetchMails(nasId, accountId, folderName, filterType, DIRECTION_DESC, limit, zoneType);
    }

    /**
     * order must be one of the DIRECTION constants or other text that begins with a space, because
     * it is appended straight to "mail_timestamp". A limit of 0 or less gives a null limit string,
     * which means no LIMIT. As in deleteMailItemByFolder, a zoneType outside 0..1 drops the zone
     * condition.
     */
    public Cursor fetchMails(String nasId, int accountId, String folderName, int filterType, String order, int limit, int zoneType) {
        String limitStr = limit > 0 ? String.valueOf(limit) : null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String query;
            if(zoneType < 0 || zoneType > 1) {
                query = "nas_id=? and account_id=? and folder_name=?";
                if (filterType == FILTER_TYPE_FLAGGED) {
                    query += " and is_flagged=1";
                }

                if (filterType == FILTER_TYPE_UNREAD) {
                    query += " and is_seen=0";
                }
            } else {
                query = "nas_id=? and account_id=? and folder_name=? and zone_type=?";
                if (filterType == FILTER_TYPE_FLAGGED) {
                    query += " and is_flagged=1";
                }

                if (filterType == FILTER_TYPE_UNREAD) {
                    query += " and is_seen=0";
                }
            }

            // If nasId or folderName is null, the filter built above, accountId and the limit are
            // all ignored, and every mail row in the table is returned.
            if (nasId == null || folderName == null) {
                return db.query("mail_list", null, null, null, null, null, "mail_timestamp" + order);
            } else {
                if(zoneType < 0 || zoneType > 1) {
                    // The number of bind arguments must match the placeholders in query: three
                    // when the zone condition is left out and four when it is included.
                    return db.query("mail_list", null, query, new String[]{nasId, String.valueOf(accountId), folderName}, null, null, "mail_timestamp" + order, limitStr);
                } else {
                    return db.query("mail_list", null, query, new String[]{nasId, String.valueOf(accountId), folderName, String.valueOf(zoneType)}, null, null, "mail_timestamp" + order, limitStr);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * searchQuery is appended as raw SQL after the zone placeholder. Since only four bind values
     * are passed, it must not contain "?" and should begin with "and". The zone condition is
     * always applied here, unlike fetchMails, so a zoneType of -1 matches no rows. isFlagged is
     * not read. A null nasId or folderName returns all mails with no limit.
     */
    public Cursor fetchSearchedMails(String nasId, int accountId, String folderName, int filterType, String searchQuery, int isFlagged, int limit, int zoneType) {
        String limitStr = limit > 0 ? String.valueOf(limit) : null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (nasId == null || folderName == null) {
                return db.query("mail_list", null, null, null, null, null, "mail_timestamp" + DIRECTION_DESC);
            } else {
                String query = "nas_id=? and account_id=? and folder_name=? and zone_type=?" + searchQuery;
                if (filterType == FILTER_TYPE_FLAGGED) {
                    query += " and is_flagged=1";
                }

                if (filterType == FILTER_TYPE_UNREAD) {
                    query += " and is_seen=0";
                }
                return db.query("mail_list", null, query, new String[]{nasId, String.valueOf(accountId), folderName, String.valueOf(zoneType)}, null, null, "mail_timestamp" + DIRECTION_DESC, limitStr);
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * Passing a null folderName takes the nasId-only branch of fetchMailContent, so the account
     * and mail id of 0 are never used; a null nasId returns every mail row.
     */
    public Cursor fetchAllMailContentByServer(String nasId) {
        return fetchMailContent(nasId, 0, null, 0);
    }

    public Cursor fetchMailContent(String nasId, long accountId, String folderName, long mailId) {
        return fetchMailContent(nasId, accountId, folderName, mailId, DIRECTION_DESC);
    }

    /**
     * Three levels: null nasId gives all mails, null folderName gives all mails of that NAS, and
     * otherwise one mail key. zone_type is not part of the key, so the same mail id in both zones
     * yields two rows.
     */
    public Cursor fetchMailContent(String nasId, long accountId, String folderName, long mailId, String order) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (nasId == null) {
                return db.query("mail_list", null, null, null, null, null, "mail_timestamp" + order);
            } else {
                if (folderName == null) {
                    return db.query("mail_list", null, "nas_id=?", new String[]{nasId}, null, null, "mail_timestamp" + order);
                } else {
                    return db.query("mail_list", null, "nas_id=? and account_id=? and folder_name=? and mail_id=?", new String[]{nasId, String.valueOf(accountId), folderName, String.valueOf(mailId)}, null, null, "mail_timestamp" + order);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * A null nasId or folderName returns every attachment row. Rows are sorted by file_name
     * ascending, which for text is a case-sensitive byte order under SQLite's default collation.
     */
    public Cursor fetchMailAttachments(String nasId, long accountId, String folderName, long mailId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (nasId == null || folderName == null) {
                return db.query("mail_attachment", null, null, null, null, null, "file_name" + DIRECTION_ASC);
            } else {
                return db.query("mail_attachment", null, "nas_id=? and account_id=? and folder_name=? and mail_id=?", new String[]{nasId, String.valueOf(accountId), folderName, String.valueOf(mailId)}, null, null, "file_name" + DIRECTION_ASC);
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * Returns all contacts sorted by name ascending, or null after an SQLException that also
     * closes the helper.
     */
    public Cursor fetchContacts() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            return db.query("my_contacts", null, null, null, null, null, "name" + DIRECTION_ASC);
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * Unlike the other upserts, created_date is set only when a new row is inserted, so an update
     * keeps the time the item was first queued. value is written as it is, so it must carry the
     * key columns for the insert to be found again by this key.
     */
    public void insertNoNetworkProcessItem(ContentValues value, long mailId, int accountId, String folderName, String nasId, int zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            int result = db.update("mail_list_nonetwork_process", value, "nas_id=? and account_id=? and mail_id=? and folder_name=? and zone_type=?", new String[] {nasId, String.valueOf(accountId), String.valueOf(mailId), folderName, String.valueOf(zoneType)});
            if(result <= 0) {
                String date = getDateTimeNow();
                value.put("created_date", date);
                db.insert("mail_list_nonetwork_process", null, value);
            }
        } catch (SQLException ex) {
            DebugLog.log(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Removes one held-back item by its full key once it has been handled; id is matched against
     * mail_id.
     */
    public void deleteNoNetworkProcessItem(long id, int accountId, String folderName, String nasId, int zoneType) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("mail_list_nonetwork_process", "nas_id=? and account_id=? and mail_id=? and folder_name=? and zone_type=?", new String[] {nasId, String.valueOf(accountId), String.valueOf(id), folderName, String.valueOf(zoneType)});
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    public Cursor fetchNoNetworkProcessList(String nasId, int accountId, String folderName, int filterType, int zoneType) {
        return fetchNoNetworkProcessList(nasId, accountId, folderName, filterType, DIRECTION_DESC, zoneType);
    }

    /**
     * Builds the same filter as fetchMails but on mail_list_nonetwork_process and with no limit. A
     * null nasId or folderName returns the whole table in mail_timestamp order.
     */
    public Cursor fetchNoNetworkProcessList(String nasId, int accountId, String folderName, int filterType, String order, int zoneType) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String query;
            if(zoneType < 0 || zoneType > 1) {
                query = "nas_id=? and account_id=? and folder_name=?";
                if (filterType == FILTER_TYPE_FLAGGED) {
                    query += " and is_flagged=1";
                }

                if (filterType == FILTER_TYPE_UNREAD) {
                    query += " and is_seen=0";
                }
            } else {
                query = "nas_id=? and account_id=? and folder_name=? and zone_type=?";
                if (filterType == FILTER_TYPE_FLAGGED) {
                    query += " and is_flagged=1";
                }

                if (filterType == FILTER_TYPE_UNREAD) {
                    query += " and is_seen=0";
                }

            }

            if (nasId == null || folderName == null) {
                return db.query("mail_list_nonetwork_process", null, null, null, null, null, "mail_timestamp" + order);
            } else {
                if(zoneType < 0 || zoneType > 1) {
                    return db.query("mail_list_nonetwork_process", null, query, new String[]{nasId, String.valueOf(accountId), folderName}, null, null, "mail_timestamp" + order);
                } else {
                    return db.query("mail_list_nonetwork_process", null, query, new String[]{nasId, String.valueOf(accountId), folderName, String.valueOf(zoneType)}, null, null, "mail_timestamp" + order);
                }
            }
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    /**
     * Empties the held-back table for all NAS devices and accounts.
     */
    public void clearNoNetworkItem() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mail_list_nonetwork_process", null, null);
        db.close();
    }

    /**
     * mailSyncDate is joined into the SQL as a number. The column is declared text, so SQLite
     * compares the values as text, and the result follows numeric order only when the stored value
     * and mailSyncDate have the same number of digits. Every NAS and account is affected.
     */
    public void deleteEmailRecordsBySyncDays(long mailSyncDate) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("mail_list", "mail_timestamp<" + String.valueOf(mailSyncDate), null);
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
        } finally {
            db.close();
        }
    }

    //query field mail_content_path not null and not empty
    public Cursor queryMailsContentsPathBySyncTimeStamp(long mailSyncDate) {
        // Finds mails older than mailSyncDate that still point to a stored content file, so their
        // files can be handled before deleteEmailRecordsBySyncDays removes the rows. The bound
        // timestamp is a string, compared with the text column as text.
        try {
            SQLiteDatabase db = getReadableDatabase();
            return db.query(
                    "mail_list",
                    null,
                    "mail_timestamp<? AND mail_content_path IS NOT NULL AND mail_content_path != ?",
                    new String[]{String.valueOf(mailSyncDate), ""},
                    null,
                    null,
                    null
            );
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }

    //query field has_attachment =1
    public Cursor queryMailsHasAttachmentBySyncTimeStamp(long mailSyncDate) {
        // Finds mails older than mailSyncDate that are marked as having attachments. The check
        // matches has_attachment=1 only, so any other non-zero value is not matched.
        try {
            SQLiteDatabase db = getReadableDatabase();
            return db.query(
                    "mail_list",
                    null,
                    "mail_timestamp<? and has_attachment=?",
                    new String[]{String.valueOf(mailSyncDate), String.valueOf(1)},
                    null,
                    null,
                    null
            );
        } catch (SQLException ex) {
            DebugLog.log(ex.getMessage());
            super.close();
        }
        return null;
    }


    /**
     * Drops every cached row for one NAS from the five tables that have a nas_id column;
     * my_contacts has none and is left as it is. A null nasId does nothing. The deletes are not in
     * a transaction, so an exception leaves the tables before it cleared and the ones after it
     * untouched.
     */
    public void clearCache(String nasId) {
        if (nasId != null) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("mail_accounts", "nas_id=?", new String[]{nasId});

                db.delete("mail_account_folders", "nas_id=?", new String[]{nasId});

                db.delete("mail_list", "nas_id=?", new String[]{nasId});

                db.delete("mail_attachment", "nas_id=?", new String[]{nasId});

                db.delete("mail_list_nonetwork_process", "nas_id=?", new String[]{nasId});
            } catch (SQLException ex) {
                DebugLog.log(ex.getMessage());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Clears one folder of one account from the folder, mail, attachment and held-back tables,
     * while the account row stays. An accountId of 0 or a null nasId or folderName makes the call
     * do nothing.
     */
    public void clearCache(String nasId, int accountId, String folderName) {
        if (nasId != null && folderName != null && accountId != 0) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("mail_account_folders", "nas_id=? and account_id=? and folder_name=?", new String[]{nasId, String.valueOf(accountId), folderName});
                db.delete("mail_list", "nas_id=? and account_id=? and folder_name=?", new String[]{nasId, String.valueOf(accountId), folderName});
                db.delete("mail_attachment", "nas_id=? and account_id=? and folder_name=?", new String[]{nasId, String.valueOf(accountId), folderName});
                db.delete("mail_list_nonetwork_process", "nas_id=? and account_id=? and folder_name=?", new String[]{nasId, String.valueOf(accountId), folderName});
            } catch (SQLException ex) {
                DebugLog.log(ex.getMessage());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Clears one account from all five NAS-scoped tables, including its account row. An accountId
     * of 0 is treated as "no account" and nothing is deleted.
     */
    public void clearCache(String nasId, int accountId) {
        if (nasId != null && accountId != 0) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("mail_accounts", "nas_id=? and account_id=?", new String[]{nasId, String.valueOf(accountId)});
                db.delete("mail_account_folders", "nas_id=? and account_id=?", new String[]{nasId, String.valueOf(accountId)});
                db.delete("mail_list", "nas_id=? and account_id=?", new String[]{nasId, String.valueOf(accountId)});
                db.delete("mail_attachment", "nas_id=? and account_id=?", new String[]{nasId, String.valueOf(accountId)});
                db.delete("mail_list_nonetwork_process", "nas_id=? and account_id=?", new String[]{nasId, String.valueOf(accountId)});
            } catch (SQLException ex) {
                DebugLog.log(ex.getMessage());
            } finally {
                db.close();
            }
        }
    }
}
