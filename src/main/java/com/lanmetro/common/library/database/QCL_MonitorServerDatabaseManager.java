/*
 * Stores monitor-server connection records, extending QCL_ServerListDatabaseManager and overriding
 * its create, open, delete, insert, update and query steps. Writes go to the MonitorServer table,
 * while reads come from view_monitorServer. Rows are addressed by unique_id, except in the
 * four-argument update, which targets nas_uid and NasUserUid. Each write takes mDatabaseLock,
 * opens a writable database, runs one statement, prints any exception instead of throwing it, and
 * calls the inherited close() in finally. Reads return an open Cursor for the caller to close.
 * insert and the four-argument update first strip keys not found in getValidFieldList, and insert
 * and the two-argument update always stamp time_used.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class QCL_MonitorServerDatabaseManager extends QCL_ServerListDatabaseManager {

    public QCL_MonitorServerDatabaseManager(Context context, String name,
                                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the default database name from QCL_SQLiteDatabaseManager, schema version 5 and no
     * cursor factory.
     */
    public QCL_MonitorServerDatabaseManager(Context context) {
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // None of the not null columns has a default, so an insert must supply unique_id,
            // name, hostip, every INTEGER and every BOOLEAN except tv_remote_devices; insert()
            // supplies only time_used itself. The only uniqueness constraint is the _id primary
            // key.
            db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // The same DDL runs on every open, so a database file that lacks this table gains it.
            // IF NOT EXISTS leaves an existing table unchanged, even if it has older columns, so
            // new columns need their own upgrade path.
            db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );");
        }
    }

    //刪除MonitorServer關聯全部資料
    @Override
    public void deleteAll() {
        // The database is opened inside the lock; close() in finally runs even when the delete
        // throws.
        synchronized (mDatabaseLock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // A null where clause removes every row.
                database.delete("MonitorServer", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    //刪除MonitorServer關聯特定資料
    @Override
    public void delete(String id) {
        synchronized (mDatabaseLock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // Removes every row with this unique_id; there can be several, because unique_id
                // has no UNIQUE constraint.
                String whereClause = "unique_id=?";
                database.delete("MonitorServer",
                        whereClause,
                        new String[]{id});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    //插入MonitorServer關聯新資料
    @Override
    public void insert(ContentValues contentValues) {
        // time_used is set before the filtering below and is in the valid list, so it is always
        // kept.
        contentValues.put("time_used", getDateTimeNow());

        Set<String> removeSet = new HashSet<>();

        // A key is kept when it occurs in the comma-joined field string; the test is a substring
        // search of the whole string, not a comparison against each split name.
        String fieldList = getValidFieldList();
        for (String key : contentValues.keySet()) {
            if (fieldList.contains(key) == false) {
                removeSet.add(key);
            }
        }

        // Keys are collected first and removed afterwards, so the key set is not changed while it
        // is being iterated.
        for (String key : removeSet) {
            contentValues.remove(key);
        }

        synchronized (mDatabaseLock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // REPLACE deletes an existing row with the same _id before inserting; without an
                // _id in contentValues, a new row is added.
                database.insertWithOnConflict("MonitorServer", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Must name every MonitorServer column; a column added to the CREATE TABLE but missing here
     * would be stripped from inserts and from four-argument updates.
     */
    private String getValidFieldList() {
        return "_id,unique_id,pair_id,name,hostip,internetip,localip,mycloudnas,ddns,login_id,login_password,remember_password,ssl_login,port,system_port,system_ssl_port,web_port,web_ssl_port,time_used,webdav_port,login_refresh,song_cache_number,photo_auto_upload_path,nas_uid,fw_version,mac0,mac_list,internal_http_port,internal_https_port,external_http_port,external_https_port,last_connect_address,last_connect_port,already_try_address_list,connect_list,last_connect_type,remember_login_first_priority,use_auto_port,user_input_internal_port,user_input_external_port,user_input_port_mode,model_name,internal_model_name,display_model_name,is_qgenie,is_guest_login,login_first_priority,unknown_domainip,system_cmd_process_failed,user_home,qsync,qsync_folder,qsync_ver,ssl_certificate_stored,pair_status,unpair_status,need_to_update_pair_at_next_login,qtoken,group_uid,tv_remote_devices,is_openin_nas,openin_upload_path,has_ssl_login_pass,NasUserUid,is_newserver,is_support_sleep_mode,is_monitorfolder_nas,monitorfolder_upload_path,monitorfolder_upload_displaypath,photo_auto_upload_displaypath,openin_upload_displaypath";
    }

    //更新MonitorServer關聯特定資料
    @Override
    public void update(ContentValues contentValues, String id) {
        // Keys are not filtered here, so every key must name a real column; otherwise the
        // statement fails and the exception is only printed.
        contentValues.put("time_used", getDateTimeNow());

        synchronized (mDatabaseLock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                String whereClause = "unique_id=?";
                database.updateWithOnConflict("MonitorServer",
                        contentValues,
                        whereClause,
                        new String[]{id}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    @Override
    public void update(ContentValues contentValues, String id, boolean updateTimeUsed) {
        // With false, the stored time_used is kept, so the row keeps its place in time_used DESC
        // order.
        if (updateTimeUsed) {
            contentValues.put("time_used", getDateTimeNow());
        }
        synchronized (mDatabaseLock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                String whereClause = "unique_id=?";
                database.updateWithOnConflict("MonitorServer",
                        contentValues,
                        whereClause,
                        new String[]{id}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Rewrites the rows matched by nas_uid and NasUserUid with the filtered contentValues. The
     * login_id in contentValues is only a check value: it is compared with the login_id stored for
     * the row whose unique_id equals oldNasUID. login_id, nas_uid and NasUserUid are removed
     * first, so none of them is changed. A null contentValues, a missing row or a different login
     * ID leaves the table untouched.
     */
    public void update(ContentValues contentValues, String oldNasUID, String nasUid, String nasUserUid) {
        if (contentValues != null) {
            // This is read before the removals below; if contentValues has no login_id, the value
            // is null and the later equals check cannot pass.
            String oldServerLoginID = contentValues.getAsString("login_id");
            contentValues.remove("login_id");
            contentValues.remove("nas_uid");
            contentValues.remove("NasUserUid");

            Set<String> removeSet = new HashSet<>();

            String fieldList = getValidFieldList();
            for (String key : contentValues.keySet()) {
                if (fieldList.contains(key) == false) {
                    removeSet.add(key);
                }
            }

            for (String key : removeSet) {
                contentValues.remove(key);
            }

            String loginID = null;
            Cursor cursor = null;
            try {
                // query filters on unique_id in view_monitorServer, so oldNasUID is matched
                // against unique_id; with several matches, only the newest row's login_id is read.
                cursor = query(oldNasUID);
                if (cursor != null && cursor.moveToFirst()) {
                    loginID = cursor.getString(cursor.getColumnIndex("login_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Only update when the stored login ID matches the one being written
            if (loginID != null && loginID.equals(oldServerLoginID) == true) {
                // No time_used stamp is added here, so unless the caller supplied one, the row
                // keeps its place in query order.
                String whereClause = "nas_uid=? and NasUserUid=?";
                synchronized (mDatabaseLock) {
                    SQLiteDatabase database = getWritableDatabase();
                    try {
                        database.updateWithOnConflict("MonitorServer",
                                contentValues,
                                whereClause,
                                new String[]{nasUid, nasUserUid}, SQLiteDatabase.CONFLICT_REPLACE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        close();
                    }
                }
            }
        }
    }

    //查詢MonitorServer關聯全部資料
    @Override
    public Cursor query() {
        return query(null);
    }

    //查詢MonitorServer關聯特定或全部資料
    @Override
    public Cursor query(String id) {
        Cursor cursor = null;
        // The readable database is opened outside the try, so a failure to open reaches the
        // caller, while a query failure returns null. The database stays open for the returned
        // Cursor.
        SQLiteDatabase database = getReadableDatabase();
        try {
            if (id == null) {
                // Reads come from view_monitorServer rather than the MonitorServer table, newest
                // time_used first.
                cursor = database.query("view_monitorServer", null, null, null, null, null,
                        "time_used DESC");
            } else {
                String whereClause = "unique_id=?";
                cursor = database.query("view_monitorServer", null, whereClause, new String[]{id}, null, null,
                        "time_used DESC");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    //查詢Table內有幾筆資料
    public int getDataCount() {
        // moveToFirst comes before getCount, so an empty result gives 0, as a null cursor or an
        // exception does. The finally closes the cursor and also calls the inherited close().
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = query(null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return result;
    }

    /**
     * Same fixed-width local time text as the folder manager's copy, so ordering by time_used DESC
     * as text returns the newest rows first.
     */
    private String getDateTimeNow() {
        /*MySQL DATETIME 型別的日期資料格式是這樣的: YYYY-MM-DD HH:MM:SS */
        // 格式化字串
        SimpleDateFormat f = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // 回傳格式化後的字串
        return f.format(new Date());

    }

}
