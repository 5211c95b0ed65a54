/*
 * Defines the SQLite schema for a mail cache as column-name constants and CREATE TABLE statements,
 * and upgrades older databases in place. The schema covers accounts, account folders, a message
 * list, a second table with the same message-list layout, attachments and contacts. The upgrade
 * hook adds columns with ALTER TABLE, one switch case per starting version, falling through so
 * each later step up to newVersion runs in order. Nothing is copied into the holder list, and the
 * after-upgrade hook only reports false, so all upgrade work for these tables happens in
 * beforeUpgradeVersion.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state: every table name, column name and CREATE statement is a static
 * constant, so other code can build queries against these tables without an instance.
 */
public class QCL_QMailCacheDatabase implements QCL_IDatabaseInterface{

    /**
     * Every table here declares _id as INTEGER primary key autoincrement, so this one constant
     * names the row key in all six tables.
     */
    public static final String COLUMNNAME_ID                                    ="_id";

    // table mail_accounts
    public static final String TABLENAME_MAIL_ACCOUNTS							="mail_accounts";
    /**
     * account_id is also a column of the folder, attachment and both message-list tables, declared
     * INTEGER in each of them.
     */
    public static final String COLUMNNAME_ACCOUNT_ID                            ="account_id";
    /**
     * Declared text in mail_accounts but INTEGER in the four other tables that carry it, and
     * SQLite applies each table's own affinity when it stores a value.
     */
    public static final String COLUMNNAME_NAS_ID                                = "nas_id";
    public static final String COLUMNNAME_ACCOUNT_NAME                          ="account_name";
    public static final String COLUMNNAME_ACCOUNT_DISPLAY_NAME                  ="account_display_name";
    public static final String COLUMNNAME_ACCOUNT_PROTOCOL                      ="account_protocol";
    public static final String COLUMNNAME_ACCOUNT_PICTURE                       ="account_picture";
    /**
     * is_active and is_default also appear in mail_account_folders, and created_date appears in
     * all six tables as DATETIME, which SQLite stores with numeric affinity.
     */
    public static final String COLUMNNAME_IS_ACTIVE                             ="is_active";
    public static final String COLUMNNAME_IS_DEFAULT                            ="is_default";
    public static final String COLUMNNAME_CREATED_DATE                          ="created_date";
    /**
     * In a freshly created mail_accounts table these four columns have no default, so rows
     * inserted without them read back as NULL. When the version 1 step adds them instead, they get
     * DEFAULT '' and existing rows read back an empty string.
     */
    public static final String COLUMNNAME_SPECIAL_FOLDER_DRAFT                  ="special_foder_drafts";
    public static final String COLUMNNAME_SPECIAL_FOLDER_SENT                   ="special_foder_sent";
    public static final String COLUMNNAME_SPECIAL_FOLDER_JUNK                   ="special_foder_junk";
    public static final String COLUMNNAME_SPECIAL_FOLDER_TRASH                  ="special_foder_trash";

    /**
     * Built by plain concatenation, with ", " after every column except the last. An existing
     * table only gains a column through an ALTER step in beforeUpgradeVersion, because CREATE
     * TABLE if not exists leaves an existing table untouched.
     */
    public static final String CREATE_TABLE_SQL_MAIL_ACCOUNTS = "CREATE TABLE if not exists "+TABLENAME_MAIL_ACCOUNTS+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_ACCOUNT_ID           +" INTEGER, "       +
            COLUMNNAME_NAS_ID               +" text, "          +
            COLUMNNAME_ACCOUNT_NAME         +" text, "          +
            COLUMNNAME_ACCOUNT_DISPLAY_NAME +" text, "          +
            COLUMNNAME_ACCOUNT_PROTOCOL     +" text, "          +
            COLUMNNAME_ACCOUNT_PICTURE      +" text, "          +
            COLUMNNAME_IS_ACTIVE            +" INTEGER, "       +
            COLUMNNAME_IS_DEFAULT           +" INTEGER, "       +
            COLUMNNAME_CREATED_DATE         +" DATETIME, "      +
            COLUMNNAME_SPECIAL_FOLDER_DRAFT +" text, "          +
            COLUMNNAME_SPECIAL_FOLDER_SENT  +" text, "          +
            COLUMNNAME_SPECIAL_FOLDER_JUNK  +" text, "          +
            COLUMNNAME_SPECIAL_FOLDER_TRASH +" text" +
            ");";                                               ;

    // table mail_account_folders
    public static final String TABLENAME_MAIL_ACCOUNT_FOLDERS                   ="mail_account_folders";
    /**
     * The message-list and attachment tables carry folder_name rather than folder_id, so a folder
     * is matched there by name.
     */
    public static final String COLUMNNAME_FOLDER_ID                             ="folder_id";
    public static final String COLUMNNAME_FOLDER_NAME                           ="folder_name";
    public static final String COLUMNNAME_FOLDER_DIAPLY_NAME                    ="folder_diaply_name";
    public static final String COLUMNNAME_FOLDER_ITEM_COUNT                     ="folder_item_count";
    public static final String COLUMNNAME_FOLDER_UNREAD_ITEMCOUNT               ="folder_folder_unread_itemCount";
    public static final String COLUMNNAME_IS_USER_CREATED                       ="is_user_created";
    public static final String COLUMNNAME_FOLDER_ICON                           ="folder_icon";
    public static final String COLUMNNAME_FOLDER_PRIORITY                       ="folder_priority";
    public static final String COLUMNNAME_ZONE_TYPE                             ="zone_type";


    /**
     * zone_type is declared with DEFAULT 0, so an insert that omits it stores 0, the same value
     * the version 0 upgrade step gives rows that already existed.
     */
    public static final String CREATE_TABLE_SQL_MAIL_ACCOUNT_FOLDERS = "CREATE TABLE if not exists "+TABLENAME_MAIL_ACCOUNT_FOLDERS+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_ACCOUNT_ID           +" INTEGER, "       +
            COLUMNNAME_NAS_ID               +" INTEGER, "       +
            COLUMNNAME_FOLDER_ID            +" INTEGER, "       +
            COLUMNNAME_FOLDER_NAME          +" text, "          +
            COLUMNNAME_FOLDER_DIAPLY_NAME   +" text, "          +
            COLUMNNAME_FOLDER_ITEM_COUNT    +" INTEGER, "       +
            COLUMNNAME_FOLDER_UNREAD_ITEMCOUNT +" INTEGER, "    +
            COLUMNNAME_IS_USER_CREATED            +" INTEGER, " +
            COLUMNNAME_FOLDER_ICON          +" text, "          +
            COLUMNNAME_FOLDER_PRIORITY      +" INTEGER, "       +
            COLUMNNAME_IS_ACTIVE            +" INTEGER, "       +
            COLUMNNAME_IS_DEFAULT           +" INTEGER, "       +
            COLUMNNAME_CREATED_DATE         +" DATETIME, "      +
            COLUMNNAME_ZONE_TYPE +" INTEGER DEFAULT 0" +
            ");";                                               ;

    // table mail_list
    public static final String TABLENAME_MAIL_LIST                              ="mail_list";
    public static final String COLUMNNAME_MAIL_ID                               ="mail_id";
    public static final String COLUMNNAME_MAIL_SUBJECT                          ="mail_subject";
    public static final String COLUMNNAME_MAIL_FROM                             ="mail_from";
    public static final String COLUMNNAME_MAIL_TO                               ="mail_to";
    public static final String COLUMNNAME_MAIL_CC                               ="mail_cc";
    public static final String COLUMNNAME_MAIL_BCC                              ="mail_bcc";
    public static final String COLUMNNAME_MAIL_REPLY_TO                         ="mail_reply_to";
    public static final String COLUMNNAME_MAIL_TIMESTAMP                        ="mail_timestamp";
    public static final String COLUMNNAME_MAIL_ENCODING                         ="mail_encoding";
    public static final String COLUMNNAME_MAIL_CHARSET                          ="mail_charset";
    public static final String COLUMNNAME_MAIL_CONTENT_TYPE                     ="mail_content_type";
    public static final String COLUMNNAME_MAIL_PRIORITY                         ="mail_priority";
    public static final String COLUMNNAME_IS_SEEN                               ="is_seen";
    public static final String COLUMNNAME_IS_FLAGGED                            ="is_flagged";
    public static final String COLUMNNAME_HAS_ATTACHMENT                        ="has_attachment";
    public static final String COLUMNNAME_IS_REPLY_ALL                          ="is_reply_all";
    public static final String COLUMNNAME_MAIL_STATUS                           ="mail_status";
    public static final String COLUMNNAME_IS_SYNCED                             ="is_synced";
    public static final String COLUMNNAME_MAIL_CONTENT_PATH                     ="mail_content_path";
    /**
     * is_delete exists only in the two message-list tables, where a new row gets 0 unless the
     * insert sets it.
     */
    public static final String COLUMNNAME_IS_DELETE                             ="is_delete";

    /**
     * mail_timestamp is declared text, so ORDER BY on it compares strings. This column list is
     * repeated exactly in CREATE_TABLE_SQL_MAIL_LIST_NONETWORK_PROCESS, and the version 0 step
     * alters both tables the same way, so the two layouts have to change together.
     */
    public static final String CREATE_TABLE_SQL_MAIL_LIST = "CREATE TABLE if not exists "+TABLENAME_MAIL_LIST+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_ACCOUNT_ID           +" INTEGER, "       +
            COLUMNNAME_NAS_ID               +" INTEGER, "       +
            COLUMNNAME_MAIL_ID              +" INTEGER, "       +
            COLUMNNAME_FOLDER_NAME            +" text, "           +
            COLUMNNAME_MAIL_SUBJECT         +" text, "          +
            COLUMNNAME_MAIL_CONTENT_PATH    +" text, "          +
            COLUMNNAME_MAIL_FROM            +" text, "          +
            COLUMNNAME_MAIL_TO              +" text, "          +
            COLUMNNAME_MAIL_CC              +" text, "          +
            COLUMNNAME_MAIL_BCC             +" text, "          +
            COLUMNNAME_MAIL_REPLY_TO        +" text, "          +
            COLUMNNAME_MAIL_TIMESTAMP       +" text, "          +
            COLUMNNAME_MAIL_ENCODING        +" text, "          +
            COLUMNNAME_MAIL_CHARSET         +" text, "          +
            COLUMNNAME_MAIL_CONTENT_TYPE    +" text, "          +
            COLUMNNAME_MAIL_PRIORITY        +" INTEGER, "       +
            COLUMNNAME_IS_SEEN              +" INTEGER, "       +
            COLUMNNAME_IS_FLAGGED           +" INTEGER, "       +
            COLUMNNAME_HAS_ATTACHMENT       +" INTEGER, "       +
            COLUMNNAME_IS_REPLY_ALL         +" INTEGER, "       +
            COLUMNNAME_MAIL_STATUS          +" INTEGER, "       +
            COLUMNNAME_IS_SYNCED            +" INTEGER, "       +
            COLUMNNAME_CREATED_DATE         +" DATETIME, "      +
            COLUMNNAME_ZONE_TYPE +" INTEGER DEFAULT 0, "        +
            COLUMNNAME_IS_DELETE +" INTEGER DEFAULT 0"          +
            ");";                                               ;

    // table mail_list_nonetwork_process
    public static final String TABLENAME_MAIL_LIST_NONETWORK_PROCESS                              ="mail_list_nonetwork_process";

    /**
     * Same columns, types and defaults as mail_list under a different table name, so a row from
     * one table fits the other column for column.
     */
    public static final String CREATE_TABLE_SQL_MAIL_LIST_NONETWORK_PROCESS = "CREATE TABLE if not exists "+TABLENAME_MAIL_LIST_NONETWORK_PROCESS+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_ACCOUNT_ID           +" INTEGER, "       +
            COLUMNNAME_NAS_ID               +" INTEGER, "       +
            COLUMNNAME_MAIL_ID              +" INTEGER, "       +
            COLUMNNAME_FOLDER_NAME            +" text, "           +
            COLUMNNAME_MAIL_SUBJECT         +" text, "          +
            COLUMNNAME_MAIL_CONTENT_PATH    +" text, "          +
            COLUMNNAME_MAIL_FROM            +" text, "          +
            COLUMNNAME_MAIL_TO              +" text, "          +
            COLUMNNAME_MAIL_CC              +" text, "          +
            COLUMNNAME_MAIL_BCC             +" text, "          +
            COLUMNNAME_MAIL_REPLY_TO        +" text, "          +
            COLUMNNAME_MAIL_TIMESTAMP       +" text, "          +
            COLUMNNAME_MAIL_ENCODING        +" text, "          +
            COLUMNNAME_MAIL_CHARSET         +" text, "          +
            COLUMNNAME_MAIL_CONTENT_TYPE    +" text, "          +
            COLUMNNAME_MAIL_PRIORITY        +" INTEGER, "       +
            COLUMNNAME_IS_SEEN              +" INTEGER, "       +
            COLUMNNAME_IS_FLAGGED           +" INTEGER, "       +
            COLUMNNAME_HAS_ATTACHMENT       +" INTEGER, "       +
            COLUMNNAME_IS_REPLY_ALL         +" INTEGER, "       +
            COLUMNNAME_MAIL_STATUS          +" INTEGER, "       +
            COLUMNNAME_IS_SYNCED            +" INTEGER, "       +
            COLUMNNAME_CREATED_DATE         +" DATETIME, "      +
            COLUMNNAME_ZONE_TYPE +" INTEGER DEFAULT 0, "        +
            COLUMNNAME_IS_DELETE +" INTEGER DEFAULT 0"          +
            ");";                                               ;


    // table mail_attachment
    public static final String TABLENAME_MAIL_ATTACHMENT                        ="mail_attachment";
    /**
     * Of these two ids, only attachment_id is used by mail_attachment. email_id appears only in
     * my_contacts, and attachments link to their message through mail_id.
     */
    public static final String COLUMNNAME_ATTACHMENT_ID                         ="attachment_id";
    public static final String COLUMNNAME_EMAIL_ID                              ="email_id";
    public static final String COLUMNNAME_MIME_TYPE                             ="mime_type";
    public static final String COLUMNNAME_FILE_NAME                             ="file_name";
    public static final String COLUMNNAME_ENCODING                              ="encoding";
    /**
     * size is declared text, so SQL comparisons and ORDER BY on it compare strings unless the
     * query casts the value.
     */
    public static final String COLUMNNAME_SIZE                                  ="size";
    public static final String COLUMNNAME_IS_DOWNLOADED                         ="is_downloaded";
    public static final String COLUMNNAME_IS_NOTIFIED                           ="is_notified";
    public static final String COLUMNNAME_STATUS                                ="status";
    public static final String COLUMNNAME_FILE_PATH                             ="file_path";

    /**
     * An attachment row carries account_id, nas_id, folder_name, mail_id and attachment_id. No
     * UNIQUE constraint covers them, so the table itself does not prevent two rows with the same
     * combination.
     */
    public static final String CREATE_TABLE_SQL_MAIL_ATTACHMENT = "CREATE TABLE if not exists "+TABLENAME_MAIL_ATTACHMENT+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_ACCOUNT_ID           +" INTEGER, "       +
            COLUMNNAME_NAS_ID               +" INTEGER, "       +
            COLUMNNAME_FOLDER_NAME          +" text, "       +
            COLUMNNAME_MAIL_ID              +" INTEGER, "       +
            COLUMNNAME_ATTACHMENT_ID        +" INTEGER, "       +
            COLUMNNAME_MIME_TYPE            +" text, "          +
            COLUMNNAME_FILE_NAME            +" text, "          +
            COLUMNNAME_ENCODING             +" text, "          +
            COLUMNNAME_SIZE                 +" text, "          +
            COLUMNNAME_IS_DOWNLOADED        +" INTEGER, "       +
            COLUMNNAME_IS_NOTIFIED          +" INTEGER, "       +
            COLUMNNAME_STATUS               +" INTEGER, "       +
            COLUMNNAME_FILE_PATH            +" text, "          +
            COLUMNNAME_CREATED_DATE         +" DATETIME"        +
            ");";                                               ;


    // table my_contacts
    public static final String TABLENAME_MY_CONTACTS                            ="my_contacts";
    public static final String COLUMNNAME_NAME                                  ="name";
    public static final String COLUMNNAME_MOBILE_NUMBER                            ="mobile_number";
    public static final String COLUMNNAME_PROFILE_PICTURE                       ="profile_picture";

    /**
     * my_contacts shares no account, folder or message key with the mail tables; it links to
     * nothing else by column.
     */
    public static final String CREATE_TABLE_SQL_MY_CONTACTS = "CREATE TABLE if not exists "+TABLENAME_MY_CONTACTS+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_NAME                     +" text, "      +
            COLUMNNAME_EMAIL_ID                 +" text, "      +
            COLUMNNAME_MOBILE_NUMBER            +" INTEGER, "   +
            COLUMNNAME_PROFILE_PICTURE          +" text, "      +
            COLUMNNAME_CREATED_DATE             +" DATETIME"    +
            ");";                                               ;

    /**
     * Applies the ALTER TABLE steps for a database at schema version `version` moving to
     * newVersion; context is never read and holder is only null-checked. Returns false only when
     * db or holder is null. Otherwise it returns true, even if some ALTER statements failed,
     * because each case catches its own failures.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db,Context context , ArrayList<HashMap<String , Object>> holder,int version, int newVersion ) {
        if( db == null || holder == null )
            return false;


        // upgrades fall through so each step from the old version onwards is applied
        switch (version )
        {
            // Example: going from version 0 to newVersion 2 runs this block, then falls into case
            // 1, whose 2 > 1 check also passes, so all nine columns are added. From 0 to 1, only
            // this block runs, because case 1's check fails.
            case 0: {
                if (newVersion > 0) {
                    try {
                        // SQLite rejects ADD COLUMN for a column that already exists, and these
                        // five statements share one try. If an earlier one fails, the later ones
                        // in this block are not attempted.
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_ACCOUNT_FOLDERS + " ADD COLUMN " + COLUMNNAME_ZONE_TYPE + " INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_LIST + " ADD COLUMN " + COLUMNNAME_ZONE_TYPE + " INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_LIST + " ADD COLUMN " + COLUMNNAME_IS_DELETE + " INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_LIST_NONETWORK_PROCESS + " ADD COLUMN " + COLUMNNAME_ZONE_TYPE + " INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_LIST_NONETWORK_PROCESS + " ADD COLUMN " + COLUMNNAME_IS_DELETE + " INTEGER DEFAULT 0");
                    } catch (Throwable e) {
                        DebugLog.log("onUpgrade, " + e.getMessage());
                        // A failure in the version 0 step is logged and the version 1 step
                        // still runs in that upgrade.
                    }
                }
            }
            // Reached directly when the stored version is 1, or by falling through from case 0.
            case 1:
            {
                if( newVersion > 1) {
                    try {
                        // Each column is added with DEFAULT '', which fills every existing account
                        // row with an empty string instead of NULL.
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_ACCOUNTS + " ADD COLUMN " + COLUMNNAME_SPECIAL_FOLDER_DRAFT + " TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_ACCOUNTS + " ADD COLUMN " + COLUMNNAME_SPECIAL_FOLDER_SENT + " TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_ACCOUNTS + " ADD COLUMN " + COLUMNNAME_SPECIAL_FOLDER_JUNK + " TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + TABLENAME_MAIL_ACCOUNTS + " ADD COLUMN " + COLUMNNAME_SPECIAL_FOLDER_TRASH + " TEXT DEFAULT ''");
                    }catch (SQLException e)
                    {
                        // Only SQLException is caught here, so any other exception from this block
                        // leaves beforeUpgradeVersion, whereas case 0 catches Throwable.
                        e.printStackTrace();
                    }
                }
            }
            // A stored version of 2 or higher matches no step, so the method returns true without
            // changing the database.
            default:
                break;
        }

        return true;
    }

    /**
     * Reports false without touching the database or reading holder.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db,Context context , ArrayList<HashMap<String , Object>> holder,int version, int newVersion ) {
        return false;
    }

}
