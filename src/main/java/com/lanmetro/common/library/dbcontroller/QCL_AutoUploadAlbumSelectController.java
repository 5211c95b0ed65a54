/*
 * Reads and writes the album rows selected for auto upload, each row holding _id, display_name,
 * bucket_id and album_id, and converts them to and from QCL_DeviceAlbumItem. The constructor picks
 * one of two database names and versions by device. Each method then opens its own
 * QCL_AutoUploadAlbumSelectDatabaseManager with those values, runs one query or change, and closes
 * it, so no connection is held between calls. The methods are synchronized on the controller
 * instance, which serializes calls on one object but not calls made through two controllers for
 * the same database.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_AutoUploadAlbumSelectDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QCL_AutoUploadAlbumSelectController {
    public static final String DATABASENAME_SERVER_AUTOUPLOAD_SELECTALBUM = "serverautouploadalbum_db";
    public static final int DATABASEVERSION_SERVER_AUTOUPLOAD_SELECTALBUM = 1;
    public static final String DATABASENAME_QGENIE_AUTOUPLOAD_SELECTALBUM = "genieautouploadalbum_db";
    public static final int DATABASEVERSION_QGEINE_AUTOUPLOAD_SELECTALBUM = 1;
    public static final int DEVICE_NAS=1;
    public static final int DEVICE_QGENIE = 2;
    /**
     * Set once by the constructor and passed unchanged to every database manager created here.
     */
    private int databaseVersion=1;
    private String databaseName="";
    private Context context = null;

    /**
     * DEVICE_NAS selects the server database; any other value, DEVICE_QGENIE or not, selects the
     * genie database, so an unexpected device code silently uses the genie store.
     */
    public QCL_AutoUploadAlbumSelectController(Context tempContext,int device) {
        this.context = tempContext;
        if(device==DEVICE_NAS){
            this.databaseName = DATABASENAME_SERVER_AUTOUPLOAD_SELECTALBUM;
            this.databaseVersion = DATABASEVERSION_SERVER_AUTOUPLOAD_SELECTALBUM;
        }else {
            this.databaseName = DATABASENAME_QGENIE_AUTOUPLOAD_SELECTALBUM;
            this.databaseVersion = DATABASEVERSION_QGEINE_AUTOUPLOAD_SELECTALBUM;
        }
    }

    /**
     * Returns null when the query gives no cursor, an empty list when the cursor has no rows, and
     * otherwise one item per row. A column missing from the cursor leaves that field as an empty
     * string, and _id is read as an int and turned into text, so 7 becomes "7". If reading a row
     * throws, the exception is logged and the rows read so far are still returned.
     */
    public synchronized ArrayList<QCL_DeviceAlbumItem> getAlbumItemListFromDB() {
        ArrayList<QCL_DeviceAlbumItem> data =null;
        QCL_AutoUploadAlbumSelectDatabaseManager databaseManager = new QCL_AutoUploadAlbumSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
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
                        String album_name= "";
                        if (cursor.getColumnIndex("display_name") != -1) {
                            album_name= cursor.getString(cursor.getColumnIndex("display_name"));
                        }
                        String bucket_id= "";
                        if (cursor.getColumnIndex("bucket_id") != -1) {
                            bucket_id= cursor.getString(cursor.getColumnIndex("bucket_id"));
                        }
                        String album_id= "";
                        if (cursor.getColumnIndex("album_id") != -1) {
                            album_id= cursor.getString(cursor.getColumnIndex("album_id"));
                        }
                        QCL_DeviceAlbumItem albumItem = new QCL_DeviceAlbumItem();
                        albumItem.setDbId(dbid);
                        albumItem.setAlbumName(album_name);
                        albumItem.setBucketId(bucket_id);
                        albumItem.setAlbumId(album_id);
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
     * A null or empty id returns null without opening the database. Only the first row of the
     * result is examined, and it is accepted only if its bucket_id, read as an int and printed
     * back as text, equals the argument. For example, a stored 123 matches "123" but not "0123",
     * and a mismatch or a missing bucket_id column yields null.
     */
    public synchronized QCL_DeviceAlbumItem getAlbumSelectFromDB(String album_bucket_id) {
        if(album_bucket_id==null||album_bucket_id.equals("")){
            return null;
        }
        QCL_DeviceAlbumItem albumItem = null;
        QCL_AutoUploadAlbumSelectDatabaseManager databaseManager = new QCL_AutoUploadAlbumSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
        Cursor cursor = databaseManager.query(album_bucket_id);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    //only one data
                    String bucket_id= "";
                    if (cursor.getColumnIndex("bucket_id") != -1) {
                        bucket_id= String.valueOf(cursor.getInt(cursor.getColumnIndex("bucket_id")));
                    }
                    if(bucket_id.equals(album_bucket_id)){
                        String dbId= "";
                        if (cursor.getColumnIndex("_id") != -1) {
                            // Unlike the list method, _id is read here with getString, so its text
                            // comes straight from the cursor.
                            dbId= cursor.getString(cursor.getColumnIndex("_id"));
                        }
                        String album_name= "";
                        if (cursor.getColumnIndex("display_name") != -1) {
                            album_name= cursor.getString(cursor.getColumnIndex("display_name"));
                        }

                        String album_id= "";
                        if (cursor.getColumnIndex("album_id") != -1) {
                            album_id= cursor.getString(cursor.getColumnIndex("album_id"));
                        }
                        albumItem = new QCL_DeviceAlbumItem();
                        albumItem.setBucketId(bucket_id);
                        albumItem.setAlbumName(album_name);
                        albumItem.setDbId(dbId);
                        albumItem.setAlbumId(album_id);
                    }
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
        return albumItem;
    }

    /**
     * Returns true whenever the manager's delete returns without throwing, whether or not a row
     * with that id existed; the id is passed on as given.
     */
    public synchronized boolean deleteAlbumItemFromDB(String id) {
        try {
            QCL_AutoUploadAlbumSelectDatabaseManager databaseManager = new QCL_AutoUploadAlbumSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            databaseManager.delete(id);
            databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Removes every row of the database chosen in the constructor; true means only that no
     * exception was thrown.
     */
    public synchronized boolean deleteAllAlbumItemFromDB() {
        try {
            QCL_AutoUploadAlbumSelectDatabaseManager databaseManager = new QCL_AutoUploadAlbumSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            databaseManager.deleteAll();
            databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Rejects a null or empty dbId or a null item with false before opening the database. The
     * three album columns are written from the item, and a null getter value is put as null. The
     * item's own dbId is not read, so the dbId argument alone decides which row changes, and
     * isDelta is handed to the manager unchanged.
     */
    public synchronized boolean updateAlbumItemToDB(String dbId, QCL_DeviceAlbumItem albumItem,boolean isDelta)  {
        if(dbId==null||dbId.equals("")||albumItem==null){
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("display_name", albumItem.getAlbumName());
            values.put("bucket_id", albumItem.getBucketId());
            values.put("album_id", albumItem.getAlbumId());
            QCL_AutoUploadAlbumSelectDatabaseManager databaseManager = new QCL_AutoUploadAlbumSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            databaseManager.update(values, dbId, isDelta);
            databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }

    }

    /**
     * Inserts the three album columns taken from the item; no _id value is put, so the item's dbId
     * plays no part in the stored row.
     */
    public synchronized boolean newAlbumItemToDB(QCL_DeviceAlbumItem albumItem) {
        if(albumItem==null){
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("display_name", albumItem.getAlbumName());
            values.put("bucket_id", albumItem.getBucketId());
            values.put("album_id", albumItem.getAlbumId());
            QCL_AutoUploadAlbumSelectDatabaseManager databaseManager = new QCL_AutoUploadAlbumSelectDatabaseManager(context, this.databaseName, null, this.databaseVersion);
            databaseManager.insert(values);
            databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }

    }
}
