/*
 * Migrates the stored monitor-server rows across a schema upgrade in two steps.
 * beforeUpgradeVersion makes sure the MonitorServer table and its joined view exist, copies each
 * row into a map keyed by column name (decoding the password with the security version read from
 * globalvalue), and then drops the table. afterUpgradeVersion recreates the table and view and
 * inserts one row per map, putting in a default wherever a key is missing or null. The caller must
 * pass the same list to both hooks, in that order, because between the drop and the re-insert the
 * rows exist only in that list. Both hooks return a boolean and log exceptions instead of
 * rethrowing them.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overrides both upgrade hooks inherited from QCL_ServerListDatabase; the list parameter is the
 * only state the two hooks share.
 */
public class QCL_MonitorServerDatabase extends QCL_ServerListDatabase {
    /**
     * Every column marked not null must get a value in afterUpgradeVersion, so that method
     * supplies a default for each. Adding a not null column here without a matching default there
     * makes each insert be rejected. _id is autoincrement and is never copied, so rows receive
     * fresh ids when they are re-inserted.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );";
    /**
     * Used by the query and the insert, but the DROP statement in beforeUpgradeVersion spells the
     * name out literally, so renaming the table means changing both.
     */
    public static final String TABLENAME = "MonitorServer";
    public static final String TABLENAME_VIEW = "view_monitorServer";
    /**
     * Inner join on unique_id, so a MonitorServer row with no serverlist row of the same unique_id
     * does not appear in the view. SELECT * exposes the columns of both tables, including both _id
     * columns.
     */
    public static final String CREATE_VIEW_MONITERSERVER_SQL = String.format("CREATE VIEW if not exists %s AS SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s", TABLENAME_VIEW, TABLENAME, "serverlist", TABLENAME, "unique_id", "serverlist", "unique_id");

    // Reads every stored row into the list, then drops the table so it can be recreated.
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase sqLiteDatabase, Context context, ArrayList<HashMap<String, Object>> arrayList, int i, int i2) {
        // With no database, or no list to fill, the hook fails at once and leaves the schema
        // untouched.
        if (sqLiteDatabase == null || arrayList == null) {
            return false;
        }
        // Creating the table and view first, with if not exists, lets the query below run even
        // when the table never existed; it then returns no rows, the empty table is dropped and
        // the method reports true.
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(CREATE_VIEW_MONITERSERVER_SQL);
        // Declared outside the try so the finally block can close it on every path.
        Cursor query = null;
        try {
            // Rows come back newest time_used first, and afterUpgradeVersion inserts them in list
            // order, so the most recently used server receives the lowest new _id.
            query = sqLiteDatabase.query(TABLENAME, null, null, null, null, null, "time_used DESC");
            // moveToFirst returns false on an empty result, which skips the loop and goes straight
            // to the drop.
            if (query != null && query.moveToFirst()) {
                do {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // Queries globalvalue again for every row. The version returned decides how
                    // login_password is decoded below, and a missing globalvalue table throws
                    // here, which the catch turns into a false result.
                    int securityVersion = getSecurityVersion(sqLiteDatabase);
                    // Holds the row's _id as text so it can stand in for unique_id when an older
                    // schema lacks that column; with neither column, unique_id becomes the empty
                    // string.
                    String str = "";
                    // Each column is read only when getColumnIndex finds it, so rows from an older
                    // schema that lacks newer columns still load. An absent column leaves its key
                    // out of the map, and afterUpgradeVersion then applies that column's default.
                    if (query.getColumnIndex("_id") != -1) {
                        str = query.getString(query.getColumnIndex("_id"));
                        hashMap.put("_id", str);
                    }
                    if (query.getColumnIndex("unique_id") != -1) {
                        hashMap.put("unique_id", query.getString(query.getColumnIndex("unique_id")));
                    } else {
                        hashMap.put("unique_id", str);
                    }
                    if (query.getColumnIndex("pair_id") != -1) {
                        hashMap.put("pair_id", query.getString(query.getColumnIndex("pair_id")));
                    }
                    if (query.getColumnIndex("name") != -1) {
                        hashMap.put("name", query.getString(query.getColumnIndex("name")));
                    }
                    if (query.getColumnIndex("hostip") != -1) {
                        hashMap.put("hostip", query.getString(query.getColumnIndex("hostip")));
                    }
                    if (query.getColumnIndex("internetip") != -1) {
                        hashMap.put("internetip", query.getString(query.getColumnIndex("internetip")));
                    }
                    if (query.getColumnIndex("localip") != -1) {
                        hashMap.put("localip", query.getString(query.getColumnIndex("localip")));
                    }
                    if (query.getColumnIndex("mycloudnas") != -1) {
                        hashMap.put("mycloudnas", query.getString(query.getColumnIndex("mycloudnas")));
                    }
                    if (query.getColumnIndex("ddns") != -1) {
                        hashMap.put("ddns", query.getString(query.getColumnIndex("ddns")));
                    }
                    if (query.getColumnIndex("login_id") != -1) {
                        hashMap.put("login_id", query.getString(query.getColumnIndex("login_id")));
                    }
                    if (query.getColumnIndex("login_password") != -1) {
                        // Kept decoded in the map so afterUpgradeVersion can re-encode it under
                        // security version 1, whatever version it was stored under.
                        hashMap.put("login_password", QCL_DatabaseUtil.passwordDecode(query.getString(query.getColumnIndex("login_password")), securityVersion));
                    }
                    if (query.getColumnIndex("remember_password") != -1) {
                        // Stored as an Integer because afterUpgradeVersion casts this key to
                        // Integer and compares it with 1. A BOOLEAN column holds 1 or 0, so a true
                        // flag reads as 1.
                        hashMap.put("remember_password", Integer.valueOf(query.getInt(query.getColumnIndex("remember_password"))));
                    }
                    if (query.getColumnIndex("ssl_login") != -1) {
                        hashMap.put("ssl_login", Integer.valueOf(query.getInt(query.getColumnIndex("ssl_login"))));
                    }
                    if (query.getColumnIndex("port") != -1) {
                        // port, the system and web ports, pair_status and unpair_status go in as
                        // Integer to match the Integer casts in afterUpgradeVersion. getInt on a
                        // null cell yields 0, so a null port is migrated as 0 and the default is
                        // not applied.
                        hashMap.put("port", Integer.valueOf(query.getInt(query.getColumnIndex("port"))));
                    }
                    if (query.getColumnIndex("time_used") != -1) {
                        // Kept as text and written back unchanged, so the DESC ordering of the
                        // query still holds after the migration.
                        hashMap.put("time_used", query.getString(query.getColumnIndex("time_used")));
                    }
                    if (query.getColumnIndex("system_port") != -1) {
                        hashMap.put("system_port", Integer.valueOf(query.getInt(query.getColumnIndex("system_port"))));
                    }
                    if (query.getColumnIndex("system_ssl_port") != -1) {
                        hashMap.put("system_ssl_port", Integer.valueOf(query.getInt(query.getColumnIndex("system_ssl_port"))));
                    }
                    if (query.getColumnIndex("web_port") != -1) {
                        hashMap.put("web_port", Integer.valueOf(query.getInt(query.getColumnIndex("web_port"))));
                    }
                    if (query.getColumnIndex("web_ssl_port") != -1) {
                        hashMap.put("web_ssl_port", Integer.valueOf(query.getInt(query.getColumnIndex("web_ssl_port"))));
                    }
                    if (query.getColumnIndex("webdav_port") != -1) {
                        hashMap.put("webdav_port", query.getString(query.getColumnIndex("webdav_port")));
                    }
                    if (query.getColumnIndex("login_refresh") != -1) {
                        hashMap.put("login_refresh", query.getString(query.getColumnIndex("login_refresh")));
                    }
                    if (query.getColumnIndex("song_cache_number") != -1) {
                        hashMap.put("song_cache_number", query.getString(query.getColumnIndex("song_cache_number")));
                    }
                    if (query.getColumnIndex("photo_auto_upload_path") != -1) {
                        hashMap.put("photo_auto_upload_path", query.getString(query.getColumnIndex("photo_auto_upload_path")));
                    }
                    if (query.getColumnIndex("nas_uid") != -1) {
                        hashMap.put("nas_uid", query.getString(query.getColumnIndex("nas_uid")));
                    }
                    if (query.getColumnIndex("fw_version") != -1) {
                        hashMap.put("fw_version", query.getString(query.getColumnIndex("fw_version")));
                    }
                    if (query.getColumnIndex("mac0") != -1) {
                        hashMap.put("mac0", query.getString(query.getColumnIndex("mac0")));
                    }
                    if (query.getColumnIndex("mac_list") != -1) {
                        hashMap.put("mac_list", query.getString(query.getColumnIndex("mac_list")));
                    }
                    if (query.getColumnIndex("internal_http_port") != -1) {
                        hashMap.put("internal_http_port", query.getString(query.getColumnIndex("internal_http_port")));
                    }
                    if (query.getColumnIndex("internal_https_port") != -1) {
                        hashMap.put("internal_https_port", query.getString(query.getColumnIndex("internal_https_port")));
                    }
                    if (query.getColumnIndex("external_http_port") != -1) {
                        hashMap.put("external_http_port", query.getString(query.getColumnIndex("external_http_port")));
                    }
                    if (query.getColumnIndex("external_https_port") != -1) {
                        hashMap.put("external_https_port", query.getString(query.getColumnIndex("external_https_port")));
                    }
                    if (query.getColumnIndex("last_connect_address") != -1) {
                        hashMap.put("last_connect_address", query.getString(query.getColumnIndex("last_connect_address")));
                    }
                    if (query.getColumnIndex("last_connect_port") != -1) {
                        hashMap.put("last_connect_port", query.getString(query.getColumnIndex("last_connect_port")));
                    }
                    if (query.getColumnIndex("already_try_address_list") != -1) {
                        hashMap.put("already_try_address_list", query.getString(query.getColumnIndex("already_try_address_list")));
                    }
                    if (query.getColumnIndex("connect_list") != -1) {
                        hashMap.put("connect_list", query.getString(query.getColumnIndex("connect_list")));
                    }
                    if (query.getColumnIndex("last_connect_type") != -1) {
                        hashMap.put("last_connect_type", query.getString(query.getColumnIndex("last_connect_type")));
                    }
                    if (query.getColumnIndex("remember_login_first_priority") != -1) {
                        hashMap.put("remember_login_first_priority", query.getString(query.getColumnIndex("remember_login_first_priority")));
                    }
                    if (query.getColumnIndex("use_auto_port") != -1) {
                        // use_auto_port and most BOOLEAN flags below are read with getString, so a
                        // true flag arrives as the text "1". afterUpgradeVersion casts these keys
                        // to String and tests equals("1"), so they must stay strings and must not
                        // become Integer.
                        hashMap.put("use_auto_port", query.getString(query.getColumnIndex("use_auto_port")));
                    }
                    if (query.getColumnIndex("user_input_internal_port") != -1) {
                        hashMap.put("user_input_internal_port", query.getString(query.getColumnIndex("user_input_internal_port")));
                    }
                    if (query.getColumnIndex("user_input_external_port") != -1) {
                        hashMap.put("user_input_external_port", query.getString(query.getColumnIndex("user_input_external_port")));
                    }
                    if (query.getColumnIndex("user_input_port_mode") != -1) {
                        // An INTEGER column read as text, so a mode of 2 reaches
                        // afterUpgradeVersion as "2" and is parsed back there with
                        // Integer.parseInt.
                        hashMap.put("user_input_port_mode", query.getString(query.getColumnIndex("user_input_port_mode")));
                    }
                    if (query.getColumnIndex("model_name") != -1) {
                        hashMap.put("model_name", query.getString(query.getColumnIndex("model_name")));
                    }
                    if (query.getColumnIndex("internal_model_name") != -1) {
                        hashMap.put("internal_model_name", query.getString(query.getColumnIndex("internal_model_name")));
                    }
                    if (query.getColumnIndex("display_model_name") != -1) {
                        hashMap.put("display_model_name", query.getString(query.getColumnIndex("display_model_name")));
                    }
                    if (query.getColumnIndex("is_qgenie") != -1) {
                        hashMap.put("is_qgenie", query.getString(query.getColumnIndex("is_qgenie")));
                    }
                    if (query.getColumnIndex("is_guest_login") != -1) {
                        hashMap.put("is_guest_login", query.getString(query.getColumnIndex("is_guest_login")));
                    }
                    if (query.getColumnIndex("login_first_priority") != -1) {
                        hashMap.put("login_first_priority", query.getString(query.getColumnIndex("login_first_priority")));
                    }
                    if (query.getColumnIndex("unknown_domainip") != -1) {
                        hashMap.put("unknown_domainip", query.getString(query.getColumnIndex("unknown_domainip")));
                    }
                    if (query.getColumnIndex("system_cmd_process_failed") != -1) {
                        hashMap.put("system_cmd_process_failed", query.getString(query.getColumnIndex("system_cmd_process_failed")));
                    }
                    if (query.getColumnIndex("user_home") != -1) {
                        hashMap.put("user_home", query.getString(query.getColumnIndex("user_home")));
                    }
                    if (query.getColumnIndex("qsync") != -1) {
                        hashMap.put("qsync", query.getString(query.getColumnIndex("qsync")));
                    }
                    if (query.getColumnIndex("qsync_folder") != -1) {
                        hashMap.put("qsync_folder", query.getString(query.getColumnIndex("qsync_folder")));
                    }
                    if (query.getColumnIndex("qsync_ver") != -1) {
                        hashMap.put("qsync_ver", query.getString(query.getColumnIndex("qsync_ver")));
                    }
                    if (query.getColumnIndex("ssl_certificate_stored") != -1) {
                        hashMap.put("ssl_certificate_stored", query.getString(query.getColumnIndex("ssl_certificate_stored")));
                    }
                    if (query.getColumnIndex("pair_status") != -1) {
                        // Unlike the flags around it, the two status columns are read with getInt,
                        // matching their Integer casts in afterUpgradeVersion.
                        hashMap.put("pair_status", Integer.valueOf(query.getInt(query.getColumnIndex("pair_status"))));
                    }
                    if (query.getColumnIndex("unpair_status") != -1) {
                        hashMap.put("unpair_status", Integer.valueOf(query.getInt(query.getColumnIndex("unpair_status"))));
                    }
                    if (query.getColumnIndex("need_to_update_pair_at_next_login") != -1) {
                        hashMap.put("need_to_update_pair_at_next_login", query.getString(query.getColumnIndex("need_to_update_pair_at_next_login")));
                    }
                    if (query.getColumnIndex("qtoken") != -1) {
                        hashMap.put("qtoken", query.getString(query.getColumnIndex("qtoken")));
                    }
                    if (query.getColumnIndex("group_uid") != -1) {
                        hashMap.put("group_uid", query.getString(query.getColumnIndex("group_uid")));
                    }
                    if (query.getColumnIndex("tv_remote_devices") != -1) {
                        hashMap.put("tv_remote_devices", query.getString(query.getColumnIndex("tv_remote_devices")));
                    }
                    if (query.getColumnIndex("is_openin_nas") != -1) {
                        hashMap.put("is_openin_nas", query.getString(query.getColumnIndex("is_openin_nas")));
                    }
                    if (query.getColumnIndex("openin_upload_path") != -1) {
                        hashMap.put("openin_upload_path", query.getString(query.getColumnIndex("openin_upload_path")));
                    }
                    if (query.getColumnIndex("has_ssl_login_pass") != -1) {
                        hashMap.put("has_ssl_login_pass", query.getString(query.getColumnIndex("has_ssl_login_pass")));
                    }
                    if (query.getColumnIndex("NasUserUid") != -1) {
                        hashMap.put("NasUserUid", query.getString(query.getColumnIndex("NasUserUid")));
                    }
                    if (query.getColumnIndex("is_newserver") != -1) {
                        hashMap.put("is_newserver", query.getString(query.getColumnIndex("is_newserver")));
                    }
                    if (query.getColumnIndex("is_support_sleep_mode") != -1) {
                        hashMap.put("is_support_sleep_mode", query.getString(query.getColumnIndex("is_support_sleep_mode")));
                    }
                    if (query.getColumnIndex("is_monitorfolder_nas") != -1) {
                        hashMap.put("is_monitorfolder_nas", query.getString(query.getColumnIndex("is_monitorfolder_nas")));
                    }
                    if (query.getColumnIndex("monitorfolder_upload_path") != -1) {
                        hashMap.put("monitorfolder_upload_path", query.getString(query.getColumnIndex("monitorfolder_upload_path")));
                    }
                    if (query.getColumnIndex("monitorfolder_upload_displaypath") != -1) {
                        hashMap.put("monitorfolder_upload_displaypath", query.getString(query.getColumnIndex("monitorfolder_upload_displaypath")));
                    }
                    if (query.getColumnIndex("photo_auto_upload_displaypath") != -1) {
                        hashMap.put("photo_auto_upload_displaypath", query.getString(query.getColumnIndex("photo_auto_upload_displaypath")));
                    }
                    if (query.getColumnIndex("openin_upload_displaypath") != -1) {
                        hashMap.put("openin_upload_displaypath", query.getString(query.getColumnIndex("openin_upload_displaypath")));
                    }
                    // The map is appended only after all its columns are read, so the list keeps
                    // the query's order.
                    arrayList.add(hashMap);
                    // The cursor advances before the isAfterLast test; the moveToFirst check above
                    // ensures there is a current row on the first pass.
                    query.moveToNext();
                } while (!query.isAfterLast());
            }
            // Reached only after every row has been copied. If any read throws, control jumps to
            // the catch first, so the old table survives and the method reports false, although
            // the list keeps any maps added before the failure. The view is not dropped here.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS MonitorServer");
            return true;
        } catch (Exception e) {
            // Logged and reported as false; the table drop above is skipped in this case.
            DebugLog.log(e);
            return false;
        } finally {
            if (query != null) {
                // Runs on every path, including the true return and the exception path.
                query.close();
            }
        }
    }

    // Recreates the table and inserts the rows saved by beforeUpgradeVersion, filling in defaults for missing values.
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, Context context, ArrayList<HashMap<String, Object>> arrayList, int i, int i2) {
        // A null database or list skips all work and falls through to the false return at the end.
        if (sqLiteDatabase != null && arrayList != null) {
            // Recreates, with the current schema, the table dropped in beforeUpgradeVersion; the
            // view statement has no effect when the view already exists.
            sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
            sqLiteDatabase.execSQL(CREATE_VIEW_MONITERSERVER_SQL);
            if (arrayList != null) {
                try {
                    // An empty list inserts nothing and ends at the false return, even when
                    // beforeUpgradeVersion reported true for an empty table.
                    if (arrayList.size() > 0) {
                        int i3 = 0;
                        do {
                            HashMap<String, Object> hashMap = arrayList.get(i3);
                            ContentValues contentValues = new ContentValues();
                            // Empty-string fallback for text columns whose key is missing or null;
                            // most not null text columns depend on it to satisfy their constraint.
                            String str = "";
                            // unique_id gets the saved unique_id, or else the _id put in its place
                            // by beforeUpgradeVersion, or else the empty string when the value is
                            // null.
                            contentValues.put("unique_id", hashMap.get("unique_id") != null ? (String) hashMap.get("unique_id") : str);
                            contentValues.put("pair_id", hashMap.get("pair_id") != null ? (String) hashMap.get("pair_id") : str);
                            contentValues.put("name", hashMap.get("name") != null ? (String) hashMap.get("name") : str);
                            contentValues.put("hostip", hashMap.get("hostip") != null ? (String) hashMap.get("hostip") : str);
                            contentValues.put("internetip", hashMap.get("internetip") != null ? (String) hashMap.get("internetip") : str);
                            contentValues.put("localip", hashMap.get("localip") != null ? (String) hashMap.get("localip") : str);
                            contentValues.put("mycloudnas", hashMap.get("mycloudnas") != null ? (String) hashMap.get("mycloudnas") : str);
                            contentValues.put("ddns", hashMap.get("ddns") != null ? (String) hashMap.get("ddns") : str);
                            contentValues.put("login_id", hashMap.get("login_id") != null ? (String) hashMap.get("login_id") : str);
                            // Re-encodes the decoded password with security version 1; a missing
                            // password is stored as the empty string without encoding.
                            contentValues.put("login_password", hashMap.get("login_password") != null ? QCL_DatabaseUtil.passwordEncode((String) hashMap.get("login_password"), 1) : str);
                            // Defaults to true when the key is absent; otherwise true only for the
                            // value 1. Example: Integer 1 stores true, Integer 0 stores false.
                            contentValues.put("remember_password", Boolean.valueOf(hashMap.get("remember_password") == null || ((Integer) hashMap.get("remember_password")).intValue() == 1));
                            // The opposite default to remember_password: an absent key gives
                            // false.
                            contentValues.put("ssl_login", Boolean.valueOf(hashMap.get("ssl_login") != null && ((Integer) hashMap.get("ssl_login")).intValue() == 1));
                            // Port defaults apply only when the key is absent: port 8080,
                            // system_port 8080, system_ssl_port 443, web_port 80, web_ssl_port
                            // 8081. A value in the map, even 0, is kept as it is.
                            contentValues.put("port", Integer.valueOf(hashMap.get("port") != null ? ((Integer) hashMap.get("port")).intValue() : 8080));
                            contentValues.put("system_port", Integer.valueOf(hashMap.get("system_port") != null ? ((Integer) hashMap.get("system_port")).intValue() : 8080));
                            contentValues.put("system_ssl_port", Integer.valueOf(hashMap.get("system_ssl_port") != null ? ((Integer) hashMap.get("system_ssl_port")).intValue() : 443));
                            contentValues.put("web_port", Integer.valueOf(hashMap.get("web_port") != null ? ((Integer) hashMap.get("web_port")).intValue() : 80));
                            contentValues.put("web_ssl_port", Integer.valueOf(hashMap.get("web_ssl_port") != null ? ((Integer) hashMap.get("web_ssl_port")).intValue() : 8081));
                            // An absent time_used becomes the empty string, which satisfies the
                            // not null DATETIME column.
                            contentValues.put("time_used", hashMap.get("time_used") != null ? (String) hashMap.get("time_used") : str);
                            // webdav_port defaults to the text "80" and song_cache_number to "0";
                            // both columns are text, so the defaults are strings.
                            contentValues.put("webdav_port", hashMap.get("webdav_port") != null ? (String) hashMap.get("webdav_port") : "80");
                            contentValues.put("login_refresh", hashMap.get("login_refresh") != null ? (String) hashMap.get("login_refresh") : str);
                            contentValues.put("song_cache_number", hashMap.get("song_cache_number") != null ? (String) hashMap.get("song_cache_number") : "0");
                            contentValues.put("photo_auto_upload_path", hashMap.get("photo_auto_upload_path") != null ? (String) hashMap.get("photo_auto_upload_path") : str);
                            contentValues.put("nas_uid", hashMap.get("nas_uid") != null ? (String) hashMap.get("nas_uid") : str);
                            contentValues.put("fw_version", hashMap.get("fw_version") != null ? (String) hashMap.get("fw_version") : str);
                            contentValues.put("mac0", hashMap.get("mac0") != null ? (String) hashMap.get("mac0") : str);
                            contentValues.put("mac_list", hashMap.get("mac_list") != null ? (String) hashMap.get("mac_list") : str);
                            // The four internal and external port fields, and the two user-input
                            // ports further down, default to the text "-1".
                            contentValues.put("internal_http_port", hashMap.get("internal_http_port") != null ? (String) hashMap.get("internal_http_port") : "-1");
                            contentValues.put("internal_https_port", hashMap.get("internal_https_port") != null ? (String) hashMap.get("internal_https_port") : "-1");
                            contentValues.put("external_http_port", hashMap.get("external_http_port") != null ? (String) hashMap.get("external_http_port") : "-1");
                            contentValues.put("external_https_port", hashMap.get("external_https_port") != null ? (String) hashMap.get("external_https_port") : "-1");
                            contentValues.put("last_connect_address", hashMap.get("last_connect_address") != null ? (String) hashMap.get("last_connect_address") : str);
                            contentValues.put("last_connect_port", hashMap.get("last_connect_port") != null ? (String) hashMap.get("last_connect_port") : str);
                            contentValues.put("already_try_address_list", hashMap.get("already_try_address_list") != null ? (String) hashMap.get("already_try_address_list") : str);
                            contentValues.put("connect_list", hashMap.get("connect_list") != null ? (String) hashMap.get("connect_list") : str);
                            // last_connect_type, remember_login_first_priority and
                            // login_first_priority all default to the text "0".
                            contentValues.put("last_connect_type", hashMap.get("last_connect_type") != null ? (String) hashMap.get("last_connect_type") : "0");
                            contentValues.put("remember_login_first_priority", hashMap.get("remember_login_first_priority") != null ? (String) hashMap.get("remember_login_first_priority") : "0");
                            contentValues.put("login_first_priority", hashMap.get("login_first_priority") != null ? (String) hashMap.get("login_first_priority") : "0");
                            // True when the key is absent, otherwise true only for exactly "1".
                            // Example: "1" gives true, while "0" or "true" gives false.
                            contentValues.put("use_auto_port", Boolean.valueOf(hashMap.get("use_auto_port") != null ? ((String) hashMap.get("use_auto_port")).equals("1") : true));
                            contentValues.put("user_input_internal_port", hashMap.get("user_input_internal_port") != null ? (String) hashMap.get("user_input_internal_port") : "-1");
                            contentValues.put("user_input_external_port", hashMap.get("user_input_external_port") != null ? (String) hashMap.get("user_input_external_port") : "-1");
                            // Integer.parseInt throws NumberFormatException on text that is not a
                            // whole number, for example the empty string. The catch then ends the
                            // loop, rows inserted earlier stay, later rows are not inserted, and
                            // the method returns false.
                            contentValues.put("user_input_port_mode", Integer.valueOf(hashMap.get("user_input_port_mode") != null ? Integer.parseInt((String) hashMap.get("user_input_port_mode")) : 0));
                            contentValues.put("model_name", hashMap.get("model_name") != null ? (String) hashMap.get("model_name") : str);
                            contentValues.put("internal_model_name", hashMap.get("internal_model_name") != null ? (String) hashMap.get("internal_model_name") : str);
                            contentValues.put("display_model_name", hashMap.get("display_model_name") != null ? (String) hashMap.get("display_model_name") : str);
                            // The flags below share one pattern: exactly "1" gives true, any other
                            // text gives false, and an absent key gives that column's default,
                            // which is false here.
                            contentValues.put("is_qgenie", Boolean.valueOf(hashMap.get("is_qgenie") != null ? ((String) hashMap.get("is_qgenie")).equals("1") : false));
                            contentValues.put("is_guest_login", Boolean.valueOf(hashMap.get("is_guest_login") != null ? ((String) hashMap.get("is_guest_login")).equals("1") : false));
                            contentValues.put("unknown_domainip", Boolean.valueOf(hashMap.get("unknown_domainip") != null ? ((String) hashMap.get("unknown_domainip")).equals("1") : false));
                            contentValues.put("system_cmd_process_failed", Boolean.valueOf(hashMap.get("system_cmd_process_failed") != null ? ((String) hashMap.get("system_cmd_process_failed")).equals("1") : false));
                            // user_home, qsync and qsync_folder default to true when absent,
                            // unlike most flags.
                            contentValues.put("user_home", Boolean.valueOf(hashMap.get("user_home") != null ? ((String) hashMap.get("user_home")).equals("1") : true));
                            contentValues.put("qsync", Boolean.valueOf(hashMap.get("qsync") != null ? ((String) hashMap.get("qsync")).equals("1") : true));
                            contentValues.put("qsync_folder", Boolean.valueOf(hashMap.get("qsync_folder") != null ? ((String) hashMap.get("qsync_folder")).equals("1") : true));
                            contentValues.put("qsync_ver", hashMap.get("qsync_ver") != null ? (String) hashMap.get("qsync_ver") : str);
                            contentValues.put("ssl_certificate_stored", Boolean.valueOf(hashMap.get("ssl_certificate_stored") != null ? ((String) hashMap.get("ssl_certificate_stored")).equals("1") : false));
                            // pair_status and unpair_status default to 0 and otherwise keep the
                            // Integer read in beforeUpgradeVersion.
                            contentValues.put("pair_status", Integer.valueOf(hashMap.get("pair_status") != null ? ((Integer) hashMap.get("pair_status")).intValue() : 0));
                            contentValues.put("unpair_status", Integer.valueOf(hashMap.get("unpair_status") != null ? ((Integer) hashMap.get("unpair_status")).intValue() : 0));
                            contentValues.put("need_to_update_pair_at_next_login", Boolean.valueOf(hashMap.get("need_to_update_pair_at_next_login") != null ? ((String) hashMap.get("need_to_update_pair_at_next_login")).equals("1") : false));
                            contentValues.put("qtoken", hashMap.get("qtoken") != null ? (String) hashMap.get("qtoken") : str);
                            contentValues.put("group_uid", hashMap.get("group_uid") != null ? (String) hashMap.get("group_uid") : str);
                            // tv_remote_devices is the one BOOLEAN column without not null, yet it
                            // still always gets a value here, false by default.
                            contentValues.put("tv_remote_devices", Boolean.valueOf(hashMap.get("tv_remote_devices") != null ? ((String) hashMap.get("tv_remote_devices")).equals("1") : false));
                            contentValues.put("is_openin_nas", Boolean.valueOf(hashMap.get("is_openin_nas") != null ? ((String) hashMap.get("is_openin_nas")).equals("1") : false));
                            contentValues.put("openin_upload_path", hashMap.get("openin_upload_path") != null ? (String) hashMap.get("openin_upload_path") : str);
                            contentValues.put("has_ssl_login_pass", Boolean.valueOf(hashMap.get("has_ssl_login_pass") != null ? ((String) hashMap.get("has_ssl_login_pass")).equals("1") : false));
                            contentValues.put("NasUserUid", hashMap.get("NasUserUid") != null ? (String) hashMap.get("NasUserUid") : str);
                            // is_newserver defaults to true when absent.
                            contentValues.put("is_newserver", Boolean.valueOf(hashMap.get("is_newserver") != null ? ((String) hashMap.get("is_newserver")).equals("1") : true));
                            contentValues.put("is_support_sleep_mode", Boolean.valueOf(hashMap.get("is_support_sleep_mode") != null ? ((String) hashMap.get("is_support_sleep_mode")).equals("1") : false));
                            contentValues.put("is_monitorfolder_nas", Boolean.valueOf(hashMap.get("is_monitorfolder_nas") != null ? ((String) hashMap.get("is_monitorfolder_nas")).equals("1") : false));
                            contentValues.put("monitorfolder_upload_path", hashMap.get("monitorfolder_upload_path") != null ? (String) hashMap.get("monitorfolder_upload_path") : str);
                            contentValues.put("monitorfolder_upload_displaypath", hashMap.get("monitorfolder_upload_displaypath") != null ? (String) hashMap.get("monitorfolder_upload_displaypath") : str);
                            contentValues.put("photo_auto_upload_displaypath", hashMap.get("photo_auto_upload_displaypath") != null ? (String) hashMap.get("photo_auto_upload_displaypath") : str);
                            contentValues.put("openin_upload_displaypath", hashMap.get("openin_upload_displaypath") != null ? (String) hashMap.get("openin_upload_displaypath") : str);
                            // SQLiteDatabase.insert signals a rejected row by returning -1 instead
                            // of throwing, so such a row does not reach the catch and the loop
                            // continues with the next map.
                            sqLiteDatabase.insert(TABLENAME, null, contentValues);
                            i3++;
                        } while (i3 < arrayList.size());
                        // Reached once every map has been processed, which happens only for a
                        // non-empty list.
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception stops the loop, including a ClassCastException from a map
                    // value of an unexpected type. Rows already inserted stay in the table, and
                    // control falls through to return false.
                    DebugLog.log(e);
                }
            }
        }
        return false;
    }

    /**
     * Reads security_version from the first row of globalvalue. It returns 0 when the table has no
     * rows, when the stored value is -1, or when the read throws, and it closes the cursor
     * afterwards. The query itself sits outside the try, so a missing globalvalue table throws to
     * the caller.
     */
    private int getSecurityVersion(SQLiteDatabase sQLiteDatabase) {
        Cursor query = sQLiteDatabase.query("globalvalue", null, null, null, null, null, null);
        int securityVersion = 0;
        if (query != null) {
            try {
                // getColumnIndex returns -1 when the column is missing, and getInt then throws,
                // which the catch below turns into a result of 0.
                int i = query.moveToFirst() ? query.getInt(query.getColumnIndex("security_version")) : 0;
                // Only -1 is mapped to 0; any other value passes through. Example: a stored 2
                // returns 2, and a stored -1 returns 0.
                securityVersion = i != -1 ? i : 0;
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                query.close();
            }
        }
        return securityVersion;
    }
}
