/*
 * Stores the folders chosen for auto-upload monitoring in a single database, reusing
 * QCL_DeviceAlbumItem with albumName carrying folder_name and fullPath carrying folder_fullpath.
 * Each synchronized method opens its own QCL_AutoUploadMonitorFolderSelectDatabaseManager, does
 * one read or write, and closes it. The write methods log any exception and return false.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QCL_AutoUploadMonitorFolderSelectController {
    public static final String DATABASENAME_SERVER_AUTOUPLOAD_MONITERFOLDER = "autouploadmonitorfolder_db";
    public static final int DATABASEVERSION_SERVER_AUTOUPLOAD_MONITERFOLDER = 1;
    private int databaseVersion=1;
    private String databaseName="";
    private Context context = null;

    /**
     * There is no device choice here, so every instance uses the same database name and version.
     */
    public QCL_AutoUploadMonitorFolderSelectController(Context tempContext) {
        this.context = tempContext;
        this.databaseName = DATABASENAME_SERVER_AUTOUPLOAD_MONITERFOLDER;
        this.databaseVersion = DATABASEVERSION_SERVER_AUTOUPLOAD_MONITERFOLDER;
    }

    /**
     * Returns null if the query yields no cursor and an empty list if it has no rows; otherwise it
     * returns one item per row, with _id turned from int to text and any missing column left as an
     * empty string. Bucket and album ids are not set on these items here. If a row fails to read,
     * the error is logged and the items gathered so far are returned.
     */
    public synchronized ArrayList<QCL_DeviceAlbumItem> getAlbumItemListFromDB() {
        ArrayList<QCL_DeviceAlbumItem> data =null;
        QCL_AutoUploadMonitorFolderSelectDatabaseManager databaseManager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
        Cursor cursor =  databaseManager.query();
        if(cursor!=null) {
            try {
                data =new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String dbid= "";
                        if (cursor.getColumnIndex("_id") != -1) {
                            dbid= String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                        }
                        String full_path= "";
                        if (cursor.getColumnIndex("folder_fullpath") != -1) {
                            full_path= cursor.getString(cursor.getColumnIndex("folder_fullpath"));
                        }
                        String folder_name= "";
                        if (cursor.getColumnIndex("folder_name") != -1) {
                            folder_name= cursor.getString(cursor.getColumnIndex("folder_name"));
                        }
                        QCL_DeviceAlbumItem albumItem = new QCL_DeviceAlbumItem();
                        albumItem.setDbId(dbid);
                        albumItem.setFullPath(full_path);
                        albumItem.setAlbumName(folder_name);
                        data.add(albumItem);
                    } while (cursor.moveToNext() && !cursor.isAfterLast());
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        databaseManager.close();
        return data;
    }

    /**
     * Clears every monitored folder row; true means only that the manager calls did not throw.
     */
    public synchronized boolean deleteAllMonitorFolderFromDB() {
        try {
            QCL_AutoUploadMonitorFolderSelectDatabaseManager databaseManager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            databaseManager.deleteAll();
            databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * A null item returns false without touching the database; otherwise the item's album name and
     * full path become one new row, and its dbId is not used.
     */
    public synchronized boolean newMonitorFolderToDB(QCL_DeviceAlbumItem albumItem) {
        if(albumItem==null){
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("folder_name", albumItem.getAlbumName());
            values.put("folder_fullpath", albumItem.getFullPath());
            QCL_AutoUploadMonitorFolderSelectDatabaseManager databaseManager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            databaseManager.insert(values);
            databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }

    }
}
