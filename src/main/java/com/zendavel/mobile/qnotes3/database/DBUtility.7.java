package com.zendavel.mobile.qnotes3.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import com.zendavel.mobile.qnotes3.model.MySharedDataModel;
import com.zendavel.mobile.qnotes3.model.PublicLinkModel;
import com.zendavel.mobile.qnotes3.model.ShareDataModel;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.model.ShareWithMeModel;
import com.zendavel.mobile.qnotes3.model.SyncData;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Static helpers over the app's content provider tables. Each call opens and closes its own
 * cursor, so no cursor outlives the method that created it.
 */
public class DBUtility {
    /**
     * Most methods reassign this from the helper on every call, but only clearAllTableData uses it
     * directly. The others go through the ContentResolver.
     */
    private static SQLiteDatabase db;

    /**
     * Values for a note's encryption state: 0 not encrypted, 1 encrypted, 2 decrypted.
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
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");

        // Both values are bound as selection arguments, so quotes in an id cannot change the
        // query.
        Cursor cursorCount = context.getContentResolver().query(Qnotes3Provider.SYNC_TABLE_URI, null, filter.toString(), new String[]{localID, type}, null);

        int count = cursorCount.getCount();
        cursorCount.close();
        return count;
    }

    public static long insertSyncData(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("local_id", localID);
        cv.put("type", type);
        // The time is stored as text. getSyncData parses it back with Long.parseLong, so it must
        // stay a plain decimal number.
        cv.put("update_time", String.valueOf(FunctionUtils.getCurrentUTCTime()));
        // parseId reads the trailing row id from the returned Uri.
        return ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.SYNC_TABLE_URI, cv));
    }

    /**
     * Rewrites every row matching the local id and type with a fresh update time. The return value
     * is the number of rows changed, not a row id.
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
     * Returns the number of deleted rows. This is zero when nothing matched.
     */
    public static long deleteSyncData(Context context, String localID, String type) {
        db = Qnotes3DBHelper.getDatabase(context);

        StringBuffer filter = new StringBuffer();
        filter.append("local_id =?");
        filter.append(" and type=?");
        return context.getContentResolver().delete(Qnotes3Provider.SYNC_TABLE_URI, filter.toString(), new String[]{localID, type});
    }

    /**
     * Expects at least one matching row; only the first is read. With no match, the cursor sits
     * past the end and the column reads fail. A null or non-numeric update_time makes parseLong
     * throw. Check getSyncDataCount first when the row may be absent.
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
     * Same filter and result as getSyncDataCount.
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
     * Collects the local ids of every sync row with the given type, in cursor order. Duplicates
     * are kept as they appear.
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
     * Stores one share row. Which extra columns are filled depends on the runtime subclass. A
     * model of any other class gets only the common columns.
     */
    public static long insertShareData(Context context, ShareDataModel shareData, String mountUserID, String connectionID, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("share_name", shareData.getName());
        cv.put("shar_account", shareData.getAccount());
        cv.put("share_user_site", shareData.getUserSite());
        cv.put("share_create_time", shareData.getCreateTime());
        // An empty or null account key is stored as the literal "empty". The readers below map
        // empty input the same way, so both sides match. Changing this marker on one side only
        // would hide existing rows.
        cv.put("share_mount_user_id", TextUtils.isEmpty(mountUserID) ? "empty" : mountUserID);
        cv.put("share_connection_id", TextUtils.isEmpty(connectionID) ? "empty" : connectionID);
        cv.put("share_type", shareData.getType());

        // These checks are plain instanceof tests. If one model type ever extends another, the
        // first matching branch wins, so keep the order in mind.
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
            // getLink() is wrapped as a list and stored as JSON array text. For example, links "a"
            // and "b" become ["a","b"].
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

        // The not-notify Uri lets bulk inserts avoid firing observers for every row.
        return ContentUris.parseId(context.getContentResolver().insert(isNotify ? Qnotes3Provider.SHARE_TABLE_URI : Qnotes3Provider.SHARE_TABLE_URI_NOT_NOTIFY, cv));
    }

    /**
     * Reads rows with share_type 0. isNotify is accepted but not used in this query.
     */
    public static ArrayList<ShareWithMeModel> getSharedWithMeData(Context context, String mountUserID, String connectionID, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);

        ArrayList<ShareWithMeModel> shareDataList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("share_mount_user_id=?");
        sb.append(" and ");
        sb.append("share_connection_id=?");
        sb.append(" and ");
        // The type code is concatenated, not bound. This only works because it is a fixed integer
        // constant. Type 0 is share-with-me, 1 is my-shared, 2 is public link, matching the three
        // readers here.
        sb.append("share_type=" + 0);
        // Empty keys become "empty", the same marker insertShareData writes.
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
     * Reads rows with share_type 2 and builds each model from the cursor. isNotify is not used.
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
     * Reads rows with share_type 1. isNotify is not used.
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
     * Removes every share row with this name, whatever its type or account.
     */
    public static long deleteShareData(Context context, String shareName, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        return context.getContentResolver().delete(isNotify ? Qnotes3Provider.SHARE_TABLE_URI : Qnotes3Provider.SHARE_TABLE_URI_NOT_NOTIFY, "share_name=?", new String[]{shareName});
    }


    /**
     * Deletes all share rows for every account.
     */
    public static long clearShareTable(Context context, boolean isNotify) {
        db = Qnotes3DBHelper.getDatabase(context);
        return context.getContentResolver().delete(isNotify ? Qnotes3Provider.SHARE_TABLE_URI : Qnotes3Provider.SHARE_TABLE_URI_NOT_NOTIFY, null, null);
    }


    /**
     * Stores the raw connection id, with no "empty" substitution, so a null id is saved as SQL
     * NULL. The lookups below rely on this.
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
     * Matches on local id, id type and connection id. The local and server ids are also rewritten
     * in the matched rows.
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
        // SQL "= NULL" never matches, so a null connection id needs IS NULL and one fewer bound
        // argument. For example, a null id gives two arguments; a real id gives three.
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
     * Returns null when no row matches. When several match, only the first is used.
     */
    public static ShareInfo getShareInfo(Context context, String localID, String idType, String connectionID) {
        StringBuilder sb = new StringBuilder("share_info_local_id=?");
        sb.append(" and share_info_id_type=?");
        sb.append(" and ");
        String[] selectionArgs;
        // Same NULL handling as updateShareInfo. It must stay aligned with how insertShareInfo
        // stores the connection id.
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
     * Links a local notebook to one account. One notebook can have rows for several accounts.
     */
    public static long insertNotebookAccountList(Context context, String localNotebookID, String mountId, String connectId) {
        ContentValues cv = new ContentValues();
        cv.put("local_notebook_id", localNotebookID);
        cv.put("mount_id", mountId);
        cv.put("connection_id", connectId);
        return ContentUris.parseId(context.getContentResolver().insert(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, cv));
    }

    /**
     * Lists the notebook ids linked to the connection; a null connection matches rows stored with
     * NULL. On a query failure, the error is logged and the list is empty. It is null only if the
     * failure happens before the list is created.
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
            // The null check covers a provider that returns no cursor. In that case the result is
            // an empty list.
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
     * Returns the matching notebook id once for each matching row. This is an empty list when the
     * notebook is not linked to the connection.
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
     * Counts the account links of one notebook across all connections.
     */
    public static int getNotebookCountByNotebookID(Context context, String localID) {
        String filter =  "local_notebook_id=?";
        Cursor cursor = context.getContentResolver().query(Qnotes3Provider.ACCOUNT_LIST_TABLE_URI, null, filter, new String[]{localID}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Removes only the link between this notebook and this connection. The notebook itself is
     * kept.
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
     * Notebooks linked only to this connection, with a count of exactly one, are deleted before
     * the links are removed. Notebooks shared with other accounts survive. The links must be
     * counted before the delete below, or every count would read zero.
     */
    public static long deleteNotebookIDAccountList(Context context, String connectId) {
        db = Qnotes3DBHelper.getDatabase(context);
        ArrayList<String> list = getNotebookIDAccountList(context, connectId);
        // Any exception in the lookup is swallowed there, so the loop runs over whatever list came
        // back.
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
     * Deletes directly through the database, which bypasses the provider. Observers are therefore
     * told afterwards, and only for the notebook, section, note and tag tables. Listeners on other
     * Uris get no notice.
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

        notifyNotebookTable(context);
        notifySectionTable(context);
        notifyNoteTable(context);
        notifyTagTable(context);
    }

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
