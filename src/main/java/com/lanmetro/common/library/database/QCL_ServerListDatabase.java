/*
 * Carries the saved server table across a database schema upgrade by reading every old row into
 * memory, dropping the table, recreating it and writing the rows back. beforeUpgradeVersion fills
 * the caller's list with one map per row, keyed by column name, reading only the columns the old
 * table actually has. afterUpgradeVersion takes that same list, runs CREATE_TABLE_SQL, supplies a
 * fallback for every absent value and inserts one row per map. The two calls must run in that
 * order with the same list, since the second one casts each value to the Java type the first one
 * stored. getSecurityVersion supplies the version used to decode stored passwords.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the before/after upgrade pair of QCL_IDatabaseInterface for the "serverlist" table,
 * keeps no instance state, and passes data between the two phases only through the list argument,
 * so one instance can serve both calls.
 */
public class QCL_ServerListDatabase implements QCL_IDatabaseInterface
{
    /**
     * Table read, dropped, recreated and refilled by the upgrade pair; the drop, create, query and
     * insert calls all take this name, so renaming it changes which table the migration touches.
     */
    public final static String TABLENAME_SERVERTABLE               = "serverlist";

    /**
     * Autoincrement key; beforeUpgradeVersion records it, but afterUpgradeVersion never writes it
     * back, so rows get fresh ids in list order, and the most recently used server ends up with
     * the lowest new id.
     */
    public final static String COLUMNNAME_ID                       = "_id";
    /**
     * Declared UNIQUE and not null; when the old table has no such column, the old _id text is
     * used instead, and a row that repeats a value already inserted is rejected by SQLite.
     */
    public final static String COLUMNNAME_SERVERUNIQUEID           = "unique_id";
    public final static String COLUMNNAME_SERVER_PAIR_ID           = "pair_id";
    public final static String COLUMNNAME_SERVERNAME               = "name";
    public final static String COLUMNNAME_SERVERHOSTIP             = "hostip";
    public final static String COLUMNNAME_SERVERINTERNETIP         = "internetip";
    public final static String COLUMNNAME_SERVERLOCALIP            = "localip";
    /**
     * After migration this column is always written as an empty string, and any old value is
     * appended to the ddns column and also used to derive the device name.
     */
    public final static String COLUMNNAME_SERVERMYCLOUDNAS         = "mycloudnas";
    /**
     * After migration it can hold several addresses joined with ";", because the old mycloudnas
     * value is appended here.
     */
    public final static String COLUMNNAME_SERVERDDNS               = "ddns";
    public final static String COLUMNNAME_LOGINID                  = "login_id";
    /**
     * Stored encoded; the migration decodes it with the version read from the globalvalue table
     * and encodes it again with version 1 before inserting.
     */
    public final static String COLUMNNAME_LOGINPASSWORD            = "login_password";
    /**
     * Read as an int and turned into a Boolean by comparing with 1 during migration, unlike most
     * flag columns, which go through their string form.
     */
    public final static String COLUMNNAME_REMEMBERPASSWORD         = "remember_password";
    public final static String COLUMNNAME_SSLLOGIN                 = "ssl_login";
    public final static String COLUMNNAME_SERVERPORT               = "port";
    public final static String COLUMNNAME_TIMEUSED                 = "time_used";
    public final static String COLUMNNAME_SERVERSYSTEMPORT         = "system_port";
    public final static String COLUMNNAME_SERVERSYSTEMSSLPORT      = "system_ssl_port";
    public final static String COLUMNNAME_SERVERWEBPORT            = "web_port";
    public final static String COLUMNNAME_SERVERWEBSSLPORT         = "web_ssl_port";
    public final static String COLUMNNAME_WEBDAVPORT               = "webdav_port";
    public final static String COLUMNNAME_LOGINREFRESH             = "login_refresh";
    public final static String COLUMNNAME_SONGCACHENUMBER          = "song_cache_number";
    public final static String COLUMNNAME_PHOTOAUTOUPLOADPATH      = "photo_auto_upload_path";
    public final static String COLUMNNAME_NASUID                   = "nas_uid";
    public final static String COLUMNNAME_FWVERSION                = "fw_version";
    public final static String COLUMNNAME_FWNUMBER                 = "fw_number";
    public final static String COLUMNNAME_FWBUILD                   = "fw_build";
    public final static String COLUMNNAME_MAC0                     = "mac0";
    public final static String COLUMNNAME_MACLIST                  = "mac_list";
    public final static String COLUMNNAME_INTERNALHTTPPORT         = "internal_http_port";
    public final static String COLUMNNAME_INTERNALHTTPSPORT        = "internal_https_port";
    public final static String COLUMNNAME_EXTERNALHTTPPORT         = "external_http_port";
    public final static String COLUMNNAME_EXTERNALHTTPSPORT        = "external_https_port";
    public final static String COLUMNNAME_LASTCONNECTADDRESS       = "last_connect_address";
    public final static String COLUMNNAME_LASTCONNECTPORT          = "last_connect_port";
    public final static String COLUMNNAME_ALREADYTRYADDRESSLIST    = "already_try_address_list";
    public final static String COLUMNNAME_CONNECTLIST              = "connect_list";
    public final static String COLUMNNAME_LASTCONNECTTYPE          = "last_connect_type";
    public final static String COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY = "remember_login_first_priority";
    /**
     * Read with getString and becomes true only when that text equals "1"; it defaults to true
     * when the old table lacks the column.
     */
    public final static String COLUMNNAME_USEAUTOPORT              = "use_auto_port";
    public final static String COLUMNNAME_USERINPUTINTERNALPORT    = "user_input_internal_port";
    public final static String COLUMNNAME_USERINPUTEXTERNALPORT    = "user_input_external_port";
    /**
     * Declared INTEGER, but carried between phases as a String and parsed back with
     * Integer.parseInt, so a value that is not numeric makes the whole insert phase fail.
     */
    public final static String COLUMNNAME_USERINPUTPORTMODE        = "user_input_port_mode";
    public final static String COLUMNNAME_MODELNAME                = "model_name";
    public final static String COLUMNNAME_INTERNALMODELNAME        = "internal_model_name";
    public final static String COLUMNNAME_DISPLAYMODELNAME         = "display_model_name";
    public final static String COLUMNNAME_ISQGENIE                 = "is_qgenie";
    public final static String COLUMNNAME_ISGUESTLOGIN             = "is_guest_login";
    /**
     * Text holding a number; the migration rewrites "3" to "7" and leaves any other value, numeric
     * or not, unchanged.
     */
    public final static String COLUMNNAME_LOGINFIRSTPRIORITY       = "login_first_priority";
    public final static String COLUMNNAME_UNKNOWNDOMAINIP_VERSION  = "unknown_domainip";
    public final static String COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED= "system_cmd_process_failed";
    public final static String COLUMNNAME_USER_HOME                = "user_home";
    public final static String COLUMNNAME_QSYNC                    = "qsync";
    public final static String COLUMNNAME_QSYNC_FOLDER             = "qsync_folder";
    public final static String COLUMNNAME_QSYNC_VER                = "qsync_ver";
    public final static String COLUMNNAME_IS_SSL_CERTIFICATE_STOERD= "ssl_certificate_stored";
    public final static String COLUMNNAME_PAIR_STATUS              = "pair_status";
    public final static String COLUMNNAME_UNPAIR_STATUS            = "unpair_status";
    public final static String COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN = "need_to_update_pair_at_next_login";
    public final static String COLUMNNAME_QTOKEN                   = "qtoken";
    public final static String COLUMNNAME_GROUPUID                 = "group_uid";
    public final static String COLUMNNAME_IS_TV_REMOTE_SERVER      = "tv_remote_devices";
    public final static String COLUMNNAME_ISOPENINNAS              = "is_openin_nas";
    public final static String COLUMNNAME_OPENIN_UPLOAD_PATH       = "openin_upload_path";
    public final static String COLUMNNAME_HAS_SSL_LOGIN_PASS       = "has_ssl_login_pass";
    public final static String COLUMNNAME_NAS_USER_ID              = "NasUserUid";
    public final static String COLUMNNAME_IS_NEWSERVER             = "is_newserver";
    public final static String COLUMNNAME_IS_SUPPORT_SLEEP_MODE    = "is_support_sleep_mode";
    public final static String COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN    = "is_check_file_system_not_show_again";
    public final static String COLUMNNAME_ISMONITORFOLDER_NAS      = "is_monitorfolder_nas";
    public final static String COLUMNNAME_MONITORFOLDER_UPLOAD_PATH= "monitorfolder_upload_path";
    public final static String COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH= "monitorfolder_upload_displaypath";
    public final static String COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH= "photo_auto_upload_displaypath";
    public final static String COLUMNNAME_OPENIN_DISPLAYPATH       = "openin_upload_displaypath";
    public final static String COLUMNNAME_CLOUD_QID                = "cloud_qid";
    public final static String COLUMNNAME_CLOUD_DEVICE_ID          = "cloud_device_id";
    public final static String COLUMNNAME_CLOUD_DEVICE_TYPE        = "cloud_device_type";
    public final static String COLUMNNAME_CLOUD_ACCESS_TOKEN       = "cloud_access_token";
    public final static String COLUMNNAME_CLOUD_REFRESH_TOKEN      = "cloud_refresh_token";
    /**
     * Has a schema default of '1', and the migration applies the same "1" when the old table
     * lacked the column.
     */
    public final static String COLUMNNAME_CLOUD_ACCESS_PERMISSION  = "cloud_access_permission";
    /**
     * Read with getLong, so the value crossing between phases is a Long, and the fallback must
     * also be a Long for the cast in afterUpgradeVersion to work.
     */
    public final static String COLUMNNAME_FUNCTION_BIT             = "func_bit";
    public final static String COLUMNNAME_CUID                     = "cuid";
    public final static String COLUMNNAME_RECYCLE                  = "recycle";
    /**
     * The only BLOB column; it is copied as a byte array, and a missing or NULL value is replaced
     * by an empty array rather than left NULL.
     */
    public final static String COLUMNNAME_METADATA                 = "metadata";
    public final static String COLUMNNAME_IS_QTS_HERO_SERVER       = "is_qts_hero_server";
    /**
     * Not copied blindly: when empty, it is derived from the old mycloudnas value or from the host
     * address, in that order.
     */
    public final static String COLUMNNAME_NAS_DEVICE_NAME          = "nas_device_name";
    public final static String COLUMNNAME_MYQNAPCLOUDLINK_ENABLE   = "myqnapcloudlink_enable";


    public final static String COLUMNNAME_TRY_DEFAULT_PORT = "try_default_port";

    /**
     * Schema for the recreated table; the "if not exists" guard makes it a no-op when the table is
     * still present, for instance when beforeUpgradeVersion failed before its drop.
     * afterUpgradeVersion writes a value for every column here except _id, so any new not-null
     * column also needs a fallback there, or its inserts are rejected.
     */
    public final static String CREATE_TABLE_SQL = "" +
            "CREATE TABLE if not exists "+TABLENAME_SERVERTABLE+" (" +
            COLUMNNAME_ID+" INTEGER primary key autoincrement, " +
            COLUMNNAME_SERVERUNIQUEID+" text not null UNIQUE, " +
            COLUMNNAME_SERVER_PAIR_ID+" text, " +
            COLUMNNAME_SERVERNAME+" text not null, " +
            COLUMNNAME_SERVERHOSTIP+" text not null, " +
            COLUMNNAME_SERVERINTERNETIP+" text, " +
            COLUMNNAME_SERVERLOCALIP+" text, " +
            COLUMNNAME_SERVERMYCLOUDNAS+" text, " +
            COLUMNNAME_SERVERDDNS+" text, " +
            COLUMNNAME_LOGINID+" text, " +
            COLUMNNAME_LOGINPASSWORD+" text, " +
            COLUMNNAME_REMEMBERPASSWORD+" BOOLEAN not null," +
            COLUMNNAME_SSLLOGIN+" BOOLEAN not null," +
            COLUMNNAME_SERVERPORT+" INTEGER not null," +
            COLUMNNAME_SERVERSYSTEMPORT+" INTEGER not null," +
            COLUMNNAME_SERVERSYSTEMSSLPORT+" INTEGER not null," +
            COLUMNNAME_SERVERWEBPORT+" INTEGER not null," +
            COLUMNNAME_SERVERWEBSSLPORT+" INTEGER not null," +
            COLUMNNAME_TIMEUSED+" DATETIME not null," +
            COLUMNNAME_WEBDAVPORT + " text, " +
            COLUMNNAME_LOGINREFRESH + " text, " +
            COLUMNNAME_SONGCACHENUMBER + " text, " +
            COLUMNNAME_PHOTOAUTOUPLOADPATH + " text, " +
            COLUMNNAME_NASUID + " text, " +
            COLUMNNAME_FWVERSION + " text, " +
            COLUMNNAME_FWNUMBER + " text, " +
            COLUMNNAME_FWBUILD + " text, " +
            COLUMNNAME_MAC0 + " text, " +
            COLUMNNAME_MACLIST + " text, " +
            COLUMNNAME_INTERNALHTTPPORT + " text, " +
            COLUMNNAME_INTERNALHTTPSPORT + " text, " +
            COLUMNNAME_EXTERNALHTTPPORT + " text, " +
            COLUMNNAME_EXTERNALHTTPSPORT + " text, " +
            COLUMNNAME_LASTCONNECTADDRESS + " text, " +
            COLUMNNAME_LASTCONNECTPORT + " text, " +
            COLUMNNAME_ALREADYTRYADDRESSLIST + " text, " +
            COLUMNNAME_CONNECTLIST + " text, " +
            COLUMNNAME_LASTCONNECTTYPE + " text, " +
            COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY + " text, " +
            COLUMNNAME_USEAUTOPORT+" BOOLEAN not null," +
            COLUMNNAME_USERINPUTINTERNALPORT + " text, " +
            COLUMNNAME_USERINPUTEXTERNALPORT + " text, " +
            COLUMNNAME_USERINPUTPORTMODE+" INTEGER not null," +
            COLUMNNAME_MODELNAME + " text, " +
            COLUMNNAME_INTERNALMODELNAME + " text, " +
            COLUMNNAME_DISPLAYMODELNAME + " text, " +
            COLUMNNAME_ISQGENIE + " BOOLEAN not null," +
            COLUMNNAME_ISGUESTLOGIN + " BOOLEAN not null," +
            COLUMNNAME_LOGINFIRSTPRIORITY + " text, " +
            COLUMNNAME_UNKNOWNDOMAINIP_VERSION + " BOOLEAN not null, " +
            COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED + " BOOLEAN not null, " +
            COLUMNNAME_USER_HOME + " BOOLEAN not null, " +
            COLUMNNAME_QSYNC + " BOOLEAN not null, " +
            COLUMNNAME_QSYNC_FOLDER + " BOOLEAN not null, " +
            COLUMNNAME_QSYNC_VER + " text, " +
            COLUMNNAME_IS_SSL_CERTIFICATE_STOERD + " BOOLEAN not null, " +
            COLUMNNAME_PAIR_STATUS + " INTEGER not null, " +
            COLUMNNAME_UNPAIR_STATUS + " INTEGER not null, " +
            COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN + " BOOLEAN not null, " +
            COLUMNNAME_QTOKEN + " text, " +
            COLUMNNAME_GROUPUID + " text," +
            COLUMNNAME_IS_TV_REMOTE_SERVER + " BOOLEAN, " +
            COLUMNNAME_ISOPENINNAS + " BOOLEAN not null, " +
            COLUMNNAME_OPENIN_UPLOAD_PATH + " text, " +
            COLUMNNAME_HAS_SSL_LOGIN_PASS + " BOOLEAN not null, " +
            COLUMNNAME_NAS_USER_ID + " text, " +
            COLUMNNAME_IS_NEWSERVER + " BOOLEAN not null, " +
            COLUMNNAME_IS_SUPPORT_SLEEP_MODE + " BOOLEAN not null, " +
            COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN + " BOOLEAN, "+
            COLUMNNAME_ISMONITORFOLDER_NAS + " BOOLEAN not null, "+
            COLUMNNAME_MONITORFOLDER_UPLOAD_PATH + " text, " +
            COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH + " text, " +
            COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH + " text, " +
            COLUMNNAME_OPENIN_DISPLAYPATH + " text, " +
            COLUMNNAME_CLOUD_QID + " text, " +
            COLUMNNAME_CLOUD_DEVICE_ID + " text, " +
            COLUMNNAME_CLOUD_DEVICE_TYPE+" INTEGER not null, " +
            COLUMNNAME_CLOUD_ACCESS_TOKEN + " text, " +
            COLUMNNAME_CLOUD_REFRESH_TOKEN + " text, " +
            COLUMNNAME_CLOUD_ACCESS_PERMISSION + " text DEFAULT '1', " +
            COLUMNNAME_FUNCTION_BIT + " INTEGER DEFAULT 0, " +
            COLUMNNAME_CUID + " text, " +
            COLUMNNAME_RECYCLE + " BOOLEAN, " +
            COLUMNNAME_METADATA + " BLOB, " +
            COLUMNNAME_IS_QTS_HERO_SERVER + " BOOLEAN, "+
            COLUMNNAME_NAS_DEVICE_NAME + " text, " +
            COLUMNNAME_MYQNAPCLOUDLINK_ENABLE + " BOOLEAN not null" +
            " );";

    /**
     * Copies every row of the old table into result, one HashMap per row in descending time_used
     * order, then drops the table; it returns true only when both steps finish. Each column is
     * read only if the old cursor has it, so the method works across older layouts that lack newer
     * columns. The Java type stored per key (String, Integer, Long or byte[]) is the type
     * afterUpgradeVersion casts back to.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> result, int oldVersion, int newVersion) {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase beforeUpgradeVersion");

        // Without a database or a list to fill there is nothing to do, so it reports failure
        // before touching the table.
        if (db == null || result == null) {
            return false;
        }

        // Declared outside the try so the finally block can close it on every path, including an
        // exception thrown mid-read.
        Cursor c = null;
        try {
            // Holds the decoded password for the current row; it is reassigned for each row that
            // has the password column.
            String tempPassword;
            // Read before the server query; if the globalvalue table is missing, the query inside
            // throws, and the catch below returns false with the server table not yet dropped.
            int security_version = getSecurityVersion(db);

            // A null projection selects all columns the old table has, whatever its version; the
            // sort puts the most recently used servers first, which fixes the insert order later.
            // The ORDER BY names time_used even though the reads below check for it, so an old
            // table without that column throws here and the migration reports false.
            c = db.query(TABLENAME_SERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED+" DESC");

            // An empty table skips the loop entirely, leaving result empty, but the table is still
            // dropped and true is returned.
            if(c != null && c.moveToFirst()){
                do{
                    // A fresh map per row; keys are the column constants, so afterUpgradeVersion
                    // can look each value up by the same names.
                    HashMap<String, Object> oneRowData = new HashMap<String, Object>();
                    Object originValue = null;

                    // Starts empty so the unique id fallback below still has a String when the old
                    // table has no _id column.
                    String ID = "";
                    // getColumnIndex returns -1 for a column the cursor lacks; this check before
                    // each read is what lets older table layouts migrate.
                    int columnIndex = c.getColumnIndex(COLUMNNAME_ID);
                    if(columnIndex != -1){
                        ID = c.getString(c.getColumnIndex(COLUMNNAME_ID));
                        oneRowData.put(COLUMNNAME_ID, ID);
                    }

                    // When the old table has no unique id column, the _id text stands in, so every
                    // map carries this key; if _id was also absent, it is an empty string.
                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERUNIQUEID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERUNIQUEID));
                        oneRowData.put(COLUMNNAME_SERVERUNIQUEID, originValue);
                    } else {
                        originValue = ID;
                        oneRowData.put(COLUMNNAME_SERVERUNIQUEID, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVER_PAIR_ID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVER_PAIR_ID));
                        oneRowData.put(COLUMNNAME_SERVER_PAIR_ID, originValue);
                    }

                    // Name and host address are not null in the new schema; if absent here,
                    // afterUpgradeVersion substitutes empty strings to satisfy that.
                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERNAME);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERNAME));
                        oneRowData.put(COLUMNNAME_SERVERNAME, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERHOSTIP);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERHOSTIP));
                        oneRowData.put(COLUMNNAME_SERVERHOSTIP, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERINTERNETIP);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERINTERNETIP));
                        oneRowData.put(COLUMNNAME_SERVERINTERNETIP, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERLOCALIP);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERLOCALIP));
                        oneRowData.put(COLUMNNAME_SERVERLOCALIP, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS));
                        oneRowData.put(COLUMNNAME_SERVERMYCLOUDNAS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERDDNS);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SERVERDDNS));
                        oneRowData.put(COLUMNNAME_SERVERDDNS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_LOGINID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LOGINID));
                        oneRowData.put(COLUMNNAME_LOGINID, originValue);
                    }

                    // The raw column holds an encoded password; it is decoded with the version
                    // from getSecurityVersion, and the map keeps only the decoded text, which
                    // afterUpgradeVersion encodes again.
                    columnIndex = c.getColumnIndex(COLUMNNAME_LOGINPASSWORD);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LOGINPASSWORD));
                        tempPassword = QCL_DatabaseUtil.passwordDecode((String)originValue, security_version);
                        oneRowData.put(COLUMNNAME_LOGINPASSWORD, tempPassword);
                    }

                    // Read as int, so the map holds an Integer; afterUpgradeVersion casts it to
                    // Integer and treats 1 as true and any other value as false.
                    columnIndex = c.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD));
                        oneRowData.put(COLUMNNAME_REMEMBERPASSWORD, originValue);
                    }

                    // Same Integer handling as the remember-password flag: 1 becomes true during
                    // insert, anything else false.
                    columnIndex = c.getColumnIndex(COLUMNNAME_SSLLOGIN);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_SSLLOGIN));
                        oneRowData.put(COLUMNNAME_SSLLOGIN, originValue);
                    }

                    // The port columns in this group are read as ints, so the map holds Integer
                    // values that the insert phase casts directly.
                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERPORT);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_SERVERPORT));
                        oneRowData.put(COLUMNNAME_SERVERPORT, originValue);
                    }

                    // Kept as text so the stored datetime passes through unchanged; the new schema
                    // requires it not null, so a missing value becomes "".
                    columnIndex = c.getColumnIndex(COLUMNNAME_TIMEUSED);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_TIMEUSED));
                        oneRowData.put(COLUMNNAME_TIMEUSED, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT));
                        oneRowData.put(COLUMNNAME_SERVERSYSTEMPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT));
                        oneRowData.put(COLUMNNAME_SERVERSYSTEMSSLPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERWEBPORT);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_SERVERWEBPORT));
                        oneRowData.put(COLUMNNAME_SERVERWEBPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT));
                        oneRowData.put(COLUMNNAME_SERVERWEBSSLPORT, originValue);
                    }

                    // Unlike the integer port columns above, these port and setting columns are
                    // text in the schema and are carried as Strings.
                    columnIndex = c.getColumnIndex(COLUMNNAME_WEBDAVPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_WEBDAVPORT));
                        oneRowData.put(COLUMNNAME_WEBDAVPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_LOGINREFRESH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LOGINREFRESH));
                        oneRowData.put(COLUMNNAME_LOGINREFRESH, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SONGCACHENUMBER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SONGCACHENUMBER));
                        oneRowData.put(COLUMNNAME_SONGCACHENUMBER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH));
                        oneRowData.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, originValue);
                    }

                    // From here through the connection columns, values are plain text copied as
                    // Strings; a NULL cell yields a null value, which afterUpgradeVersion treats
                    // as absent.
                    columnIndex = c.getColumnIndex(COLUMNNAME_NASUID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_NASUID));
                        oneRowData.put(COLUMNNAME_NASUID, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_FWVERSION);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_FWVERSION));
                        oneRowData.put(COLUMNNAME_FWVERSION, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_FWNUMBER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_FWNUMBER));
                        oneRowData.put(COLUMNNAME_FWNUMBER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_FWBUILD);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_FWBUILD));
                        oneRowData.put(COLUMNNAME_FWBUILD, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_MAC0);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_MAC0));
                        oneRowData.put(COLUMNNAME_MAC0, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_MACLIST);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_MACLIST));
                        oneRowData.put(COLUMNNAME_MACLIST, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT));
                        oneRowData.put(COLUMNNAME_INTERNALHTTPPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT));
                        oneRowData.put(COLUMNNAME_INTERNALHTTPSPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT));
                        oneRowData.put(COLUMNNAME_EXTERNALHTTPPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT));
                        oneRowData.put(COLUMNNAME_EXTERNALHTTPSPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS));
                        oneRowData.put(COLUMNNAME_LASTCONNECTADDRESS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_LASTCONNECTPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LASTCONNECTPORT));
                        oneRowData.put(COLUMNNAME_LASTCONNECTPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST));
                        oneRowData.put(COLUMNNAME_ALREADYTRYADDRESSLIST, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CONNECTLIST);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CONNECTLIST));
                        oneRowData.put(COLUMNNAME_CONNECTLIST, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE));
                        oneRowData.put(COLUMNNAME_LASTCONNECTTYPE, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY));
                        oneRowData.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, originValue);
                    }

                    // Read as a string rather than an int; a boolean stored as integer 1 comes
                    // back as the text "1", which is what the insert phase compares against.
                    columnIndex = c.getColumnIndex(COLUMNNAME_USEAUTOPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_USEAUTOPORT));
                        oneRowData.put(COLUMNNAME_USEAUTOPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT));
                        oneRowData.put(COLUMNNAME_USERINPUTINTERNALPORT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT));
                        oneRowData.put(COLUMNNAME_USERINPUTEXTERNALPORT, originValue);
                    }

                    // Carried as a String even though the column is INTEGER; afterUpgradeVersion
                    // parses it back with Integer.parseInt.
                    columnIndex = c.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE));
                        oneRowData.put(COLUMNNAME_USERINPUTPORTMODE, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_MODELNAME);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_MODELNAME));
                        oneRowData.put(COLUMNNAME_MODELNAME, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_INTERNALMODELNAME);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_INTERNALMODELNAME));
                        oneRowData.put(COLUMNNAME_INTERNALMODELNAME, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME));
                        oneRowData.put(COLUMNNAME_DISPLAYMODELNAME, originValue);
                    }

                    // Flag columns from here on are read as strings and later become true only for
                    // "1"; for example "0", "true" or "" all become false.
                    columnIndex = c.getColumnIndex(COLUMNNAME_ISQGENIE);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_ISQGENIE));
                        oneRowData.put(COLUMNNAME_ISQGENIE, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_ISGUESTLOGIN);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_ISGUESTLOGIN));
                        oneRowData.put(COLUMNNAME_ISGUESTLOGIN, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY));
                        oneRowData.put(COLUMNNAME_LOGINFIRSTPRIORITY, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION));
                        oneRowData.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED));
                        oneRowData.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_USER_HOME);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_USER_HOME));
                        oneRowData.put(COLUMNNAME_USER_HOME, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_QSYNC);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_QSYNC));
                        oneRowData.put(COLUMNNAME_QSYNC, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_QSYNC_FOLDER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_QSYNC_FOLDER));
                        oneRowData.put(COLUMNNAME_QSYNC_FOLDER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_QSYNC_VER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_QSYNC_VER));
                        oneRowData.put(COLUMNNAME_QSYNC_VER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD));
                        oneRowData.put(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD, originValue);
                    }

                    // Pair and unpair status are read as ints, so the insert phase casts them to
                    // Integer without parsing.
                    columnIndex = c.getColumnIndex(COLUMNNAME_PAIR_STATUS);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_PAIR_STATUS));
                        oneRowData.put(COLUMNNAME_PAIR_STATUS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_UNPAIR_STATUS);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_UNPAIR_STATUS));
                        oneRowData.put(COLUMNNAME_UNPAIR_STATUS, originValue);
                    }

                    // Read as a string like the other flags, unlike the two status columns just
                    // above, which are read as ints.
                    columnIndex = c.getColumnIndex(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN));
                        oneRowData.put(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_QTOKEN);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_QTOKEN));
                        oneRowData.put(COLUMNNAME_QTOKEN, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_GROUPUID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_GROUPUID));
                        oneRowData.put(COLUMNNAME_GROUPUID, originValue);
                    }


                    // A nullable flag column in the schema, but the insert phase still writes
                    // false when it is missing, so the new table never holds NULL here.
                    columnIndex = c.getColumnIndex(COLUMNNAME_IS_TV_REMOTE_SERVER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_IS_TV_REMOTE_SERVER));
                        oneRowData.put(COLUMNNAME_IS_TV_REMOTE_SERVER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_ISOPENINNAS);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_ISOPENINNAS));
                        oneRowData.put(COLUMNNAME_ISOPENINNAS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_PATH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_PATH));
                        oneRowData.put(COLUMNNAME_OPENIN_UPLOAD_PATH, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_HAS_SSL_LOGIN_PASS);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_HAS_SSL_LOGIN_PASS));
                        oneRowData.put(COLUMNNAME_HAS_SSL_LOGIN_PASS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_NAS_USER_ID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_NAS_USER_ID));
                        oneRowData.put(COLUMNNAME_NAS_USER_ID, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_IS_NEWSERVER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_IS_NEWSERVER));
                        oneRowData.put(COLUMNNAME_IS_NEWSERVER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_IS_SUPPORT_SLEEP_MODE);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_IS_SUPPORT_SLEEP_MODE));
                        oneRowData.put(COLUMNNAME_IS_SUPPORT_SLEEP_MODE, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN));
                        oneRowData.put(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_ISMONITORFOLDER_NAS);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_ISMONITORFOLDER_NAS));
                        oneRowData.put(COLUMNNAME_ISMONITORFOLDER_NAS, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH));
                        oneRowData.put(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH));
                        oneRowData.put(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH));
                        oneRowData.put(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_OPENIN_DISPLAYPATH);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_OPENIN_DISPLAYPATH));
                        oneRowData.put(COLUMNNAME_OPENIN_DISPLAYPATH, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CLOUD_QID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CLOUD_QID));
                        oneRowData.put(COLUMNNAME_CLOUD_QID, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_ID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_ID));
                        oneRowData.put(COLUMNNAME_CLOUD_DEVICE_ID, originValue);
                    }

                    // Read as int so the insert phase can cast it to Integer; when absent,
                    // afterUpgradeVersion writes -1.
                    columnIndex = c.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_TYPE);
                    if(columnIndex != -1) {
                        originValue = c.getInt(c.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_TYPE));
                        oneRowData.put(COLUMNNAME_CLOUD_DEVICE_TYPE, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_TOKEN);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_TOKEN));
                        oneRowData.put(COLUMNNAME_CLOUD_ACCESS_TOKEN, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CLOUD_REFRESH_TOKEN);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CLOUD_REFRESH_TOKEN));
                        oneRowData.put(COLUMNNAME_CLOUD_REFRESH_TOKEN, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_PERMISSION);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_PERMISSION));
                        oneRowData.put(COLUMNNAME_CLOUD_ACCESS_PERMISSION, originValue);
                    }

                    // getLong keeps the full 64-bit range of this column, and the map holds a
                    // Long, matching the (Long) cast used when inserting.
                    columnIndex = c.getColumnIndex(COLUMNNAME_FUNCTION_BIT);
                    if(columnIndex != -1) {
                        originValue = c.getLong(c.getColumnIndex(COLUMNNAME_FUNCTION_BIT));
                        oneRowData.put(COLUMNNAME_FUNCTION_BIT, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_CUID);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_CUID));
                        oneRowData.put(COLUMNNAME_CUID, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_RECYCLE);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_RECYCLE));
                        oneRowData.put(COLUMNNAME_RECYCLE, originValue);
                    }

                    // getBlob yields a byte array, or null for a NULL cell; null is replaced with
                    // an empty array on insert.
                    columnIndex = c.getColumnIndex(COLUMNNAME_METADATA);
                    if(columnIndex != -1) {
                        originValue = c.getBlob(c.getColumnIndex(COLUMNNAME_METADATA));
                        oneRowData.put(COLUMNNAME_METADATA, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_IS_QTS_HERO_SERVER);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_IS_QTS_HERO_SERVER));
                        oneRowData.put(COLUMNNAME_IS_QTS_HERO_SERVER, originValue);
                    }

                    columnIndex = c.getColumnIndex(COLUMNNAME_NAS_DEVICE_NAME);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_NAS_DEVICE_NAME));
                        oneRowData.put(COLUMNNAME_NAS_DEVICE_NAME, originValue);
                    }

                    // Last column read; its value is a string, and the insert phase defaults it to
                    // true when missing.
                    columnIndex = c.getColumnIndex(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE);
                    if(columnIndex != -1) {
                        originValue = c.getString(c.getColumnIndex(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE));
                        oneRowData.put(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE, originValue);
                    }

                    // The list is owned by the caller and shared with afterUpgradeVersion; rows
                    // are appended, so any entries already in it are kept and later inserted too.
                    result.add(oneRowData);

                }while(c.moveToNext() && !c.isAfterLast());
            }

            // The drop runs only after every row has been read into memory; if anything above
            // throws, the catch skips it and the old table survives.
            db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_SERVERTABLE);

            // Success means the rows are in result and the table is gone; afterUpgradeVersion must
            // now recreate it.
            return true;

        } catch (Exception e) {
            // Any exception, from the query, a cursor read or password decoding, is logged and
            // reported as false; rows already added to result stay there.
            DebugLog.log(e);
            return false;
        } finally {
            // Closes the cursor on success and on failure, so no reading path leaves it open.
            if(c != null){
                c.close();
            }
        }
    }

    /**
     * Recreates the table and inserts one row per map collected by beforeUpgradeVersion, filling
     * absent values with fixed fallbacks and applying three rewrites: priority 3 becomes 7, the
     * device name is derived when empty, and the mycloudnas value moves into ddns. It returns true
     * only when the list held at least one row and the loop finished without an exception.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> result, int oldVersion, int newVersion) {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase afterUpgradeVersion");

        // The null check comes before the create statement, so a null list leaves no table at all.
        if (db == null || result == null) {
            return false;
        }

        // Runs before the size check below, so the table exists even when there are no rows to
        // restore and the method then returns false.
        db.execSQL(CREATE_TABLE_SQL);

        // The null test repeats the guard above; what matters here is the size, because an empty
        // list sends the method to the false branch at the end.
        if(result != null && result.size() > 0){
            try {
                // Processes maps in list order, which is the descending time_used order from
                // beforeUpgradeVersion, and that order decides the new autoincrement ids.
                for(int count = 0 ; count < result.size() ; count++) {
                    HashMap<String, Object> dataRow = result.get(count);
                    Object originValue = null;

                    // Built fresh per row; every column except _id receives a value, so the insert
                    // never depends on schema defaults for not-null columns.
                    ContentValues values = new ContentValues();

                    // Each block below uses the same pattern: take the map value if present,
                    // otherwise a fallback, then cast to the type the column expects. A map value
                    // of the wrong Java type throws ClassCastException and ends the whole loop.
                    if(dataRow.get(COLUMNNAME_SERVERUNIQUEID) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERUNIQUEID);
                    } else {
                        originValue = "";
                    }
                    // An empty unique id is accepted by the not-null constraint, but a second row
                    // with the same value is rejected by UNIQUE, and db.insert returns -1 without
                    // stopping the loop.
                    values.put(COLUMNNAME_SERVERUNIQUEID, (String)originValue);

                    if(dataRow.get(COLUMNNAME_SERVER_PAIR_ID) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVER_PAIR_ID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_SERVER_PAIR_ID, (String)originValue);

                    if(dataRow.get(COLUMNNAME_SERVERNAME) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERNAME);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_SERVERNAME, (String)originValue);

                    if(dataRow.get(COLUMNNAME_SERVERHOSTIP) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERHOSTIP);
                    } else {
                        originValue = "";
                    }
                    // Kept in a local because the device name step near the end may fall back to
                    // this address.
                    String hostIp = (String)originValue;
                    values.put(COLUMNNAME_SERVERHOSTIP, hostIp);

                    if(dataRow.get(COLUMNNAME_SERVERINTERNETIP) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERINTERNETIP);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_SERVERINTERNETIP, (String)originValue);

                    if(dataRow.get(COLUMNNAME_SERVERLOCALIP) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERLOCALIP);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_SERVERLOCALIP, (String)originValue);

                    if(dataRow.get(COLUMNNAME_LOGINID) != null) {
                        originValue = dataRow.get(COLUMNNAME_LOGINID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_LOGINID, (String)originValue);

                    // The map holds decoded text, so it is encoded again, always with version 1,
                    // whatever version the old table used; a missing password is written as ""
                    // without encoding.
                    if(dataRow.get(COLUMNNAME_LOGINPASSWORD) != null) {
                        originValue = dataRow.get(COLUMNNAME_LOGINPASSWORD);
                        originValue = QCL_DatabaseUtil.passwordEncode((String)originValue, 1);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_LOGINPASSWORD, (String)originValue);

                    // The map holds an Integer from getInt; for example 1 becomes true and 0
                    // becomes false, and a missing value defaults to true.
                    if(dataRow.get(COLUMNNAME_REMEMBERPASSWORD) != null) {
                        originValue = dataRow.get(COLUMNNAME_REMEMBERPASSWORD);
                        if(((Integer)originValue).intValue() == 1){
                            originValue = true;
                        } else {
                            originValue = false;
                        }
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_REMEMBERPASSWORD, (Boolean)originValue);

                    // Same Integer rule as above, but the fallback is false, so a server with no
                    // stored SSL setting migrates with SSL off.
                    if(dataRow.get(COLUMNNAME_SSLLOGIN) != null) {
                        originValue = dataRow.get(COLUMNNAME_SSLLOGIN);
                        if(((Integer)originValue).intValue() == 1){
                            originValue = true;
                        } else {
                            originValue = false;
                        }
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_SSLLOGIN, (Boolean)originValue);

                    // Fallback comes from the shared SSL-off port constant; the same constant also
                    // fills the system port below.
                    if(dataRow.get(COLUMNNAME_SERVERPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERPORT);
                    } else {
                        originValue = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
                    }
                    values.put(COLUMNNAME_SERVERPORT, (Integer)originValue);

                    // The system port falls back to the SSL-off constant, and the SSL system port
                    // below to the SSL-on constant.
                    if(dataRow.get(COLUMNNAME_SERVERSYSTEMPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERSYSTEMPORT);
                    } else {
                        originValue = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
                    }
                    values.put(COLUMNNAME_SERVERSYSTEMPORT, (Integer)originValue);

                    if(dataRow.get(COLUMNNAME_SERVERSYSTEMSSLPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_SERVERSYSTEMSSLPORT);
                    } else {
                        originValue = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
                    }
                    values.put(COLUMNNAME_SERVERSYSTEMSSLPORT, (Integer)originValue);

                    // The map value is unboxed and reboxed as Integer; a missing value becomes 80
                    // here, and the SSL web port below becomes 8081.
                    if(dataRow.get(COLUMNNAME_SERVERWEBPORT) != null) {
                        originValue = ((Integer) dataRow.get(COLUMNNAME_SERVERWEBPORT)).intValue();
                    } else {
                        originValue = 80;
                    }
                    values.put(COLUMNNAME_SERVERWEBPORT, (Integer)originValue);

                    if(dataRow.get(COLUMNNAME_SERVERWEBSSLPORT) != null) {
                        originValue = ((Integer) dataRow.get(COLUMNNAME_SERVERWEBSSLPORT)).intValue();
                    } else {
                        originValue = 8081;
                    }
                    values.put(COLUMNNAME_SERVERWEBSSLPORT, (Integer)originValue);

                    // An empty string keeps the not-null datetime column valid; such rows sort
                    // last by time_used.
                    if(dataRow.get(COLUMNNAME_TIMEUSED) != null) {
                        originValue = dataRow.get(COLUMNNAME_TIMEUSED);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_TIMEUSED, (String)originValue);

                    // Stored as text, so the fallback is the string "80" rather than an int.
                    if(dataRow.get(COLUMNNAME_WEBDAVPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_WEBDAVPORT);
                    } else {
                        originValue = "80";
                    }
                    values.put(COLUMNNAME_WEBDAVPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_LOGINREFRESH) != null) {
                        originValue = dataRow.get(COLUMNNAME_LOGINREFRESH);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_LOGINREFRESH, (String)originValue);

                    // Text column with fallback "0"; this and the following plain text columns
                    // copy the old string unchanged.
                    if(dataRow.get(COLUMNNAME_SONGCACHENUMBER) != null) {
                        originValue = dataRow.get(COLUMNNAME_SONGCACHENUMBER);
                    } else {
                        originValue = "0";
                    }
                    values.put(COLUMNNAME_SONGCACHENUMBER, (String)originValue);

                    if(dataRow.get(COLUMNNAME_PHOTOAUTOUPLOADPATH) != null) {
                        originValue = dataRow.get(COLUMNNAME_PHOTOAUTOUPLOADPATH);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, (String)originValue);

                    if(dataRow.get(COLUMNNAME_NASUID) != null) {
                        originValue = dataRow.get(COLUMNNAME_NASUID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_NASUID, (String)originValue);

                    if(dataRow.get(COLUMNNAME_FWVERSION) != null) {
                        originValue = dataRow.get(COLUMNNAME_FWVERSION);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_FWVERSION, (String)originValue);

                    if(dataRow.get(COLUMNNAME_FWNUMBER) != null) {
                        originValue = dataRow.get(COLUMNNAME_FWNUMBER);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_FWNUMBER, (String)originValue);

                    if(dataRow.get(COLUMNNAME_FWBUILD) != null) {
                        originValue = dataRow.get(COLUMNNAME_FWBUILD);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_FWBUILD, (String)originValue);

                    if(dataRow.get(COLUMNNAME_MAC0) != null) {
                        originValue = dataRow.get(COLUMNNAME_MAC0);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_MAC0, (String)originValue);

                    if(dataRow.get(COLUMNNAME_MACLIST) != null) {
                        originValue = dataRow.get(COLUMNNAME_MACLIST);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_MACLIST, (String)originValue);

                    // The four internal and external HTTP(S) port texts fall back to "-1" when
                    // absent.
                    if(dataRow.get(COLUMNNAME_INTERNALHTTPPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_INTERNALHTTPPORT);
                    } else {
                        originValue = "-1";
                    }
                    values.put(COLUMNNAME_INTERNALHTTPPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_INTERNALHTTPSPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_INTERNALHTTPSPORT);
                    } else {
                        originValue = "-1";
                    }
                    values.put(COLUMNNAME_INTERNALHTTPSPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_EXTERNALHTTPPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_EXTERNALHTTPPORT);
                    } else {
                        originValue = "-1";
                    }
                    values.put(COLUMNNAME_EXTERNALHTTPPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_EXTERNALHTTPSPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_EXTERNALHTTPSPORT);
                    } else {
                        originValue = "-1";
                    }
                    values.put(COLUMNNAME_EXTERNALHTTPSPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_LASTCONNECTADDRESS) != null) {
                        originValue = dataRow.get(COLUMNNAME_LASTCONNECTADDRESS);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_LASTCONNECTADDRESS, (String)originValue);

                    if(dataRow.get(COLUMNNAME_LASTCONNECTPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_LASTCONNECTPORT);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_LASTCONNECTPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_ALREADYTRYADDRESSLIST) != null) {
                        originValue = dataRow.get(COLUMNNAME_ALREADYTRYADDRESSLIST);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_ALREADYTRYADDRESSLIST, (String)originValue);

                    if(dataRow.get(COLUMNNAME_CONNECTLIST) != null) {
                        originValue = dataRow.get(COLUMNNAME_CONNECTLIST);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_CONNECTLIST, (String)originValue);

                    // Last connect type and the remembered priority both fall back to "0".
                    if(dataRow.get(COLUMNNAME_LASTCONNECTTYPE) != null) {
                        originValue = dataRow.get(COLUMNNAME_LASTCONNECTTYPE);
                    } else {
                        originValue = "0";
                    }
                    values.put(COLUMNNAME_LASTCONNECTTYPE, (String)originValue);

                    if(dataRow.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) != null) {
                        originValue = dataRow.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY);
                    } else {
                        originValue = "0";
                    }
                    values.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, (String)originValue);

                    // The fallback "0" flows into the rewrite below; being numeric and not 3, it
                    // is stored unchanged.
                    if(dataRow.get(COLUMNNAME_LOGINFIRSTPRIORITY) != null) {
                        originValue = dataRow.get(COLUMNNAME_LOGINFIRSTPRIORITY);
                    } else {
                        originValue = "0";
                    }

                    // priority 3 from older versions is migrated to 7
                    String loginFirstPriority = (String)originValue;
                    // Empty text skips parsing. A non-numeric value makes parseInt throw; the
                    // inner catch prints the stack trace and keeps the text as it was, so one bad
                    // value does not end the migration. For example "3" is stored as "7", "5"
                    // stays "5" and "abc" stays "abc".
                    if(!TextUtils.isEmpty(loginFirstPriority)) {
                        try {
                            if(Integer.parseInt(loginFirstPriority) == 3){
                                loginFirstPriority = String.valueOf(7);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Writes the possibly rewritten text rather than originValue, which still
                    // holds the value before the rewrite.
                    values.put(COLUMNNAME_LOGINFIRSTPRIORITY, loginFirstPriority);

                    // The flag arrives as the string read by getString; only "1" counts as true,
                    // and a missing value defaults to true.
                    if(dataRow.get(COLUMNNAME_USEAUTOPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_USEAUTOPORT);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_USEAUTOPORT, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_USERINPUTINTERNALPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_USERINPUTINTERNALPORT);
                    } else {
                        originValue = "-1";
                    }
                    values.put(COLUMNNAME_USERINPUTINTERNALPORT, (String)originValue);

                    if(dataRow.get(COLUMNNAME_USERINPUTEXTERNALPORT) != null) {
                        originValue = dataRow.get(COLUMNNAME_USERINPUTEXTERNALPORT);
                    } else {
                        originValue = "-1";
                    }
                    values.put(COLUMNNAME_USERINPUTEXTERNALPORT, (String)originValue);

                    // Parsed because beforeUpgradeVersion carried this INTEGER column as a String;
                    // for example "2" becomes 2, while text that is not a number throws into the
                    // outer catch and stops all remaining inserts.
                    if(dataRow.get(COLUMNNAME_USERINPUTPORTMODE) != null) {
                        originValue = Integer.parseInt((String)dataRow.get(COLUMNNAME_USERINPUTPORTMODE));
                    } else {
                        originValue = 0;
                    }
                    values.put(COLUMNNAME_USERINPUTPORTMODE, (Integer) originValue);

                    if(dataRow.get(COLUMNNAME_MODELNAME) != null) {
                        originValue = dataRow.get(COLUMNNAME_MODELNAME);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_MODELNAME, (String)originValue);

                    if(dataRow.get(COLUMNNAME_INTERNALMODELNAME) != null) {
                        originValue = dataRow.get(COLUMNNAME_INTERNALMODELNAME);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_INTERNALMODELNAME, (String)originValue);

                    if(dataRow.get(COLUMNNAME_DISPLAYMODELNAME) != null) {
                        originValue = dataRow.get(COLUMNNAME_DISPLAYMODELNAME);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_DISPLAYMODELNAME, (String)originValue);

                    // From here on, each string flag becomes true only when it equals "1"; only
                    // the fallback for a missing value differs from column to column.
                    if(dataRow.get(COLUMNNAME_ISQGENIE) != null) {
                        originValue = dataRow.get(COLUMNNAME_ISQGENIE);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_ISQGENIE, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_ISGUESTLOGIN) != null) {
                        originValue = dataRow.get(COLUMNNAME_ISGUESTLOGIN);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_ISGUESTLOGIN, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION) != null) {
                        originValue = dataRow.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED) != null) {
                        originValue = dataRow.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, (Boolean)originValue);

                    // Unlike most flags, user home and the two flags that follow default to true
                    // when the old table did not have them.
                    if(dataRow.get(COLUMNNAME_USER_HOME) != null) {
                        originValue = dataRow.get(COLUMNNAME_USER_HOME);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_USER_HOME, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_QSYNC) != null) {
                        originValue = dataRow.get(COLUMNNAME_QSYNC);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_QSYNC, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_QSYNC_FOLDER) != null) {
                        originValue = dataRow.get(COLUMNNAME_QSYNC_FOLDER);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_QSYNC_FOLDER, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_QSYNC_VER) != null) {
                        originValue = dataRow.get(COLUMNNAME_QSYNC_VER);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_QSYNC_VER, (String)originValue);

                    if(dataRow.get(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD) != null) {
                        originValue = dataRow.get(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD, (Boolean)originValue);

                    // Status values are Integers from getInt, so they are cast directly; a missing
                    // status becomes 0.
                    if(dataRow.get(COLUMNNAME_PAIR_STATUS) != null) {
                        originValue = dataRow.get(COLUMNNAME_PAIR_STATUS);
                    } else {
                        originValue = 0;
                    }
                    values.put(COLUMNNAME_PAIR_STATUS, (Integer)originValue);

                    if(dataRow.get(COLUMNNAME_UNPAIR_STATUS) != null) {
                        originValue = dataRow.get(COLUMNNAME_UNPAIR_STATUS);
                    } else {
                        originValue = 0;
                    }
                    values.put(COLUMNNAME_UNPAIR_STATUS, (Integer)originValue);

                    if(dataRow.get(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN) != null) {
                        originValue = dataRow.get(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_QTOKEN) != null) {
                        originValue = dataRow.get(COLUMNNAME_QTOKEN);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_QTOKEN, (String)originValue);

                    if(dataRow.get(COLUMNNAME_GROUPUID) != null) {
                        originValue = dataRow.get(COLUMNNAME_GROUPUID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_GROUPUID, (String)originValue);


                    // The schema allows NULL here, but this step always writes true or false,
                    // defaulting to false.
                    if(dataRow.get(COLUMNNAME_IS_TV_REMOTE_SERVER) != null) {
                        originValue = dataRow.get(COLUMNNAME_IS_TV_REMOTE_SERVER);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_IS_TV_REMOTE_SERVER, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_ISOPENINNAS) != null) {
                        originValue = dataRow.get(COLUMNNAME_ISOPENINNAS);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_ISOPENINNAS, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_OPENIN_UPLOAD_PATH) != null) {
                        originValue = dataRow.get(COLUMNNAME_OPENIN_UPLOAD_PATH);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_OPENIN_UPLOAD_PATH, (String)originValue);

                    if(dataRow.get(COLUMNNAME_HAS_SSL_LOGIN_PASS) != null) {
                        originValue = dataRow.get(COLUMNNAME_HAS_SSL_LOGIN_PASS);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_HAS_SSL_LOGIN_PASS, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_NAS_USER_ID) != null) {
                        originValue = dataRow.get(COLUMNNAME_NAS_USER_ID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_NAS_USER_ID, (String)originValue);

                    // Defaults to true when missing, unlike the sleep mode and check-file-system
                    // flags that follow it.
                    if(dataRow.get(COLUMNNAME_IS_NEWSERVER) != null) {
                        originValue = dataRow.get(COLUMNNAME_IS_NEWSERVER);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_IS_NEWSERVER, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_IS_SUPPORT_SLEEP_MODE) != null) {
                        originValue = dataRow.get(COLUMNNAME_IS_SUPPORT_SLEEP_MODE);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_IS_SUPPORT_SLEEP_MODE, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN) != null) {
                        originValue = dataRow.get(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN, (Boolean)originValue);



                    if(dataRow.get(COLUMNNAME_ISMONITORFOLDER_NAS) != null) {
                        originValue = dataRow.get(COLUMNNAME_ISMONITORFOLDER_NAS);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_ISMONITORFOLDER_NAS, (Boolean)originValue);

                    if(dataRow.get(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH) != null) {
                        originValue = dataRow.get(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH, (String)originValue);


                    if(dataRow.get(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH) != null) {
                        originValue = dataRow.get(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH, (String)originValue);

                    if(dataRow.get(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH) != null) {
                        originValue = dataRow.get(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH, (String)originValue);


                    if(dataRow.get(COLUMNNAME_CLOUD_QID) != null) {
                        originValue = dataRow.get(COLUMNNAME_CLOUD_QID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_CLOUD_QID, (String)originValue);

                    if(dataRow.get(COLUMNNAME_CLOUD_DEVICE_ID) != null) {
                        originValue = dataRow.get(COLUMNNAME_CLOUD_DEVICE_ID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_CLOUD_DEVICE_ID, (String)originValue);

                    // Missing device type is written as -1, so the not-null integer column always
                    // gets a value.
                    if(dataRow.get(COLUMNNAME_CLOUD_DEVICE_TYPE) != null) {
                        originValue = dataRow.get(COLUMNNAME_CLOUD_DEVICE_TYPE);
                    } else {
                        originValue = -1;
                    }
                    values.put(COLUMNNAME_CLOUD_DEVICE_TYPE, (Integer)originValue);

                    if(dataRow.get(COLUMNNAME_CLOUD_ACCESS_TOKEN) != null) {
                        originValue = dataRow.get(COLUMNNAME_CLOUD_ACCESS_TOKEN);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_CLOUD_ACCESS_TOKEN, (String)originValue);

                    if(dataRow.get(COLUMNNAME_CLOUD_REFRESH_TOKEN) != null) {
                        originValue = dataRow.get(COLUMNNAME_CLOUD_REFRESH_TOKEN);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_CLOUD_REFRESH_TOKEN, (String)originValue);


                    // Same "1" as the schema default, written explicitly because ContentValues
                    // here covers every column.
                    if(dataRow.get(COLUMNNAME_CLOUD_ACCESS_PERMISSION) != null) {
                        originValue = dataRow.get(COLUMNNAME_CLOUD_ACCESS_PERMISSION);
                    } else {
                        originValue = "1";
                    }
                    values.put(COLUMNNAME_CLOUD_ACCESS_PERMISSION, (String)originValue);


                    // Written after the cloud columns rather than next to the other display paths;
                    // column order in ContentValues does not affect the insert.
                    if(dataRow.get(COLUMNNAME_OPENIN_DISPLAYPATH) != null) {
                        originValue = dataRow.get(COLUMNNAME_OPENIN_DISPLAYPATH);
                    } else {
                        originValue = "";
                    }

                    values.put(COLUMNNAME_OPENIN_DISPLAYPATH, (String)originValue);


                    // The fallback is cast to long so it boxes to Long; a plain 0 would box to
                    // Integer and the (Long) cast below would throw.
                    if(dataRow.get(COLUMNNAME_FUNCTION_BIT) != null) {
                        originValue = dataRow.get(COLUMNNAME_FUNCTION_BIT);
                    } else {
                        originValue = (long)0;
                    }

                    values.put(COLUMNNAME_FUNCTION_BIT, (Long)originValue);


                    if(dataRow.get(COLUMNNAME_CUID) != null) {
                        originValue = dataRow.get(COLUMNNAME_CUID);
                    } else {
                        originValue = "";
                    }
                    values.put(COLUMNNAME_CUID, (String)originValue);


                    if(dataRow.get(COLUMNNAME_RECYCLE) != null) {
                        originValue = dataRow.get(COLUMNNAME_RECYCLE);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_RECYCLE, (Boolean)originValue);

                    // A present value is already a byte array from getBlob; absence gives a
                    // zero-length array, so the column holds an empty blob instead of NULL.
                    if(dataRow.get(COLUMNNAME_METADATA) != null) {
                        originValue = dataRow.get(COLUMNNAME_METADATA);

                    } else {
                        originValue = new byte[]{};
                    }

                    values.put(COLUMNNAME_METADATA, (byte[])originValue);

                    if(dataRow.get(COLUMNNAME_IS_QTS_HERO_SERVER) != null) {
                        originValue = dataRow.get(COLUMNNAME_IS_QTS_HERO_SERVER);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = false;
                    }
                    values.put(COLUMNNAME_IS_QTS_HERO_SERVER, (Boolean)originValue);

                    // Read into a local because it drives both the device name and the ddns merge,
                    // while the column itself is written as empty.
                    String mycloudnas = "";
                    if(dataRow.get(COLUMNNAME_SERVERMYCLOUDNAS) != null) {
                        mycloudnas = (String) dataRow.get(COLUMNNAME_SERVERMYCLOUDNAS);
                    }

                    // A stored device name, when present and not empty, wins over both derivations
                    // below.
                    String deviceName = "";
                    if(dataRow.get(COLUMNNAME_NAS_DEVICE_NAME) != null) {
                        deviceName = (String) dataRow.get(COLUMNNAME_NAS_DEVICE_NAME);
                    }

                    // First fallback: derive the name from the old mycloudnas value, used only
                    // when the stored name is empty and that value exists.
                    if((TextUtils.isEmpty(deviceName)) && (!TextUtils.isEmpty(mycloudnas))){
                        deviceName = QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(mycloudnas);
                    }

                    // Second fallback: use the host address as the name only when the helper
                    // accepts it; otherwise the column is written as an empty string.
                    if(TextUtils.isEmpty(deviceName)){
                        if(QCL_QNAPCommonResource.checkIsDeviceName(hostIp)){
                            deviceName = hostIp;
                        }

                    }
                    values.put(COLUMNNAME_NAS_DEVICE_NAME, deviceName);


                    // the myQNAPcloud address is merged into the ddns column
                    String ddns = "";
                    // Starts from the old ddns text, or empty when it was missing.
                    if(dataRow.get(COLUMNNAME_SERVERDDNS) != null) {
                        ddns = (String)dataRow.get(COLUMNNAME_SERVERDDNS);
                    }
                    // Appends rather than replaces: for example ddns "a" and mycloudnas "b" give
                    // "a;b", an empty ddns with "b" gives "b", and an empty mycloudnas leaves ddns
                    // unchanged.
                    if(!TextUtils.isEmpty(mycloudnas)){
                        if(!TextUtils.isEmpty(ddns)){
                            ddns = ddns + ";" + mycloudnas;
                        } else {
                            ddns = mycloudnas;
                        }
                    }

                    values.put(COLUMNNAME_SERVERDDNS, ddns);
                    // Cleared because its value now lives in ddns; every migrated row therefore
                    // has an empty mycloudnas column.
                    values.put(COLUMNNAME_SERVERMYCLOUDNAS, "");

                    // A not-null flag that defaults to true when the old table did not have it;
                    // otherwise only "1" gives true.
                    if(dataRow.get(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE) != null) {
                        originValue = dataRow.get(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE);
                        originValue = ((String) originValue).equals("1");
                    } else {
                        originValue = true;
                    }
                    values.put(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE, (Boolean)originValue);


                    // The result of insert is not checked, so a rejected row, such as one with a
                    // duplicate unique id, is skipped silently and the loop goes on.
                    db.insert(TABLENAME_SERVERTABLE, null, values);
                }


            } catch (Exception e) {
                // Rows inserted before the failure stay in the table, since this method opens no
                // transaction of its own; the caller only sees false.
                DebugLog.log(e);
                return false;
            }
        } else {
            // Reached for an empty list: the table was created above but holds no rows, and the
            // method still reports false.
            return false;
        }

        // Reached only after every map was processed without an exception, whether or not each
        // insert succeeded.
        return true;
    }

    /**
     * Returns the password encoding version kept in the globalvalue table, which
     * beforeUpgradeVersion needs to decode stored passwords; 0 is returned for an empty table, a
     * stored -1, or any error while reading the cursor.
     */
    private int getSecurityVersion(SQLiteDatabase db){
        int security_version = 0;
        // The query sits outside the try, so a missing globalvalue table throws out of this method
        // into the caller's catch instead of returning 0.
        Cursor cursor = db.query("globalvalue", null, null, null, null, null, null);

        // Only the first row is read, whatever number of rows the table holds.
        if(cursor != null){
            try {
                if (cursor.moveToFirst()) {
                    security_version = cursor.getInt(cursor.getColumnIndex("security_version"));
                }
                // A stored -1 is treated the same as no version, so the decoder receives 0.
                if (security_version == -1) {
                    security_version = 0;
                }
            } catch (Exception e) {
                // Any failure while reading the cursor is logged and gives 0; the finally block
                // still closes the cursor before that value is returned.
                DebugLog.log(e);
                return 0;
            } finally {
                cursor.close();
            }
        }

        // Either the value from the first row, with -1 mapped to 0, or the initial 0 when the
        // cursor was null or had no rows.
        return security_version;
    }
}
