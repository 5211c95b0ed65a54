/*
 * Reads image and video albums, and the items in them, from the Android MediaStore into
 * QCL_DeviceAlbumItem lists. Album queries return one row per bucket along with a row count.
 * detectAlbumInDevice merges image and video rows for the same bucket by adding their counts, and
 * sortAlbum orders the result with Camera first, then Screenshots, then by name. Photo queries
 * read every image and video row of one bucket through detectPhotoInDevice, tagging each row as
 * type 1 or 2, and sortPhotos orders the items newest first by date string. The detect methods
 * close the cursor they are given, and the query methods catch exceptions and return whatever was
 * collected up to that point.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * To get device album list and photo list from MediaStore
 */

public class QBW_DeviceAlbumHelper {

    /**
     * Builds the full album list from one grouped query for images and one for videos. The rows
     * are merged by bucket, so a folder holding both kinds of media appears once with the combined
     * count, and the list is then sorted. On any exception the list collected so far is returned.
     */
    public static ArrayList<QCL_DeviceAlbumItem> getAlbumListFromDevice(Context context) {
        ArrayList<QCL_DeviceAlbumItem> deviceAlbumList = new ArrayList<QCL_DeviceAlbumItem>();
        Cursor cursor = null;
        try {
            // count(_id) must stay the seventh column, because detectAlbumInDevice reads the count
            // by position 6.
            String[] strColumnsImage = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, "count(" + MediaStore.Images.Media._ID + ")" };
            // The selection closes the WHERE clause early to append a GROUP BY on the bucket id
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strColumnsImage, " 1=1) group by (" + MediaStore.Images.Media.BUCKET_ID, null, "");
            detectAlbumInDevice(cursor, deviceAlbumList);

            // These column names resolve to the same strings for images and videos, which lets
            // detectAlbumInDevice read the video cursor through the Images constants.
            String[] strColumnsVideo = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA, "count(" + MediaStore.Video.Media._ID + ")" };
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strColumnsVideo, " 1=1) group by (" + MediaStore.Video.Media.BUCKET_ID, null, "");
            detectAlbumInDevice(cursor, deviceAlbumList);
            sortAlbum(deviceAlbumList);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return deviceAlbumList;
    }

    /**
     * Runs the same image and video queries filtered to one bucket id through a bound selection
     * argument instead of a GROUP BY, then merges and sorts the rows the same way.
     */
    public static QCL_DeviceAlbumItem getDeviceAlbumByBucketId(Context context, String bucketId) {
        ArrayList<QCL_DeviceAlbumItem> deviceAlbumList = new ArrayList<QCL_DeviceAlbumItem>();
        Cursor cursor = null;
        try {
            String[] strColumnsImage = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, "count(" + MediaStore.Images.Media._ID + ")" };
            String strSelection = MediaStore.Images.Media.BUCKET_ID + "=?";
            String[] selectionArgs = new String[] { bucketId };
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strColumnsImage, strSelection, selectionArgs, "");
            detectAlbumInDevice(cursor, deviceAlbumList);

            String[] strColumnsVideo = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA, "count(" + MediaStore.Video.Media._ID + ")" };
            strSelection = MediaStore.Video.Media.BUCKET_ID + "=?";
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strColumnsVideo, strSelection, selectionArgs, "");
            detectAlbumInDevice(cursor, deviceAlbumList);
            sortAlbum(deviceAlbumList);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        // Returns null when nothing was collected, including when a query failed before any entry
        // was added.
        if( deviceAlbumList.size() > 0 ) {
            return deviceAlbumList.get(0);
        }
        return null;
    }

    /**
     * Linear search by bucket id that returns the index of the first match, or -1; with a
     * non-empty list a null bucketId throws inside the try and also yields -1.
     */
    public static int conflictAlbumIdx(String bucketId, ArrayList<QCL_DeviceAlbumItem> alreadyList) {
        try {
            for (int i = 0; i < alreadyList.size(); i++) {
                if (bucketId.equals(alreadyList.get(i).getBucketId())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Gathers each album's prefix, which detectAlbumInDevice sets to the directory above the album
     * folder, and passes them to QCL_FileUtils to find the common part.
     */
    public static String findLongestCommonPrefix(ArrayList<QCL_DeviceAlbumItem> tempAlbumList) {
        ArrayList<String> pathArray = new ArrayList<String>();
        for( QCL_DeviceAlbumItem temp : tempAlbumList ) {
            pathArray.add(temp.getPrefix());
        }
        return QCL_FileUtils.findLongestCommonPrefix(pathArray);
    }

    /**
     * Appends one item per cursor row, or adds the row's count to an existing item with the same
     * bucket id, so calling it once for images and once for videos merges the two. The count is
     * read by position 6, so the projection must put count(_id) there. The cursor is closed when
     * done, and an exception stops reading but keeps the rows already added.
     */
    public static void detectAlbumInDevice(Cursor cursor, ArrayList<QCL_DeviceAlbumItem> tempAlbumList) {
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QCL_DeviceAlbumItem albumInfo = new QCL_DeviceAlbumItem();
                    albumInfo.setBucketId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
                    String pathname = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    albumInfo.setAlbumName(pathname);

                    albumInfo.setAlbumId(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))));

                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String strData = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Strips "/album/file" from the full path to leave the directory above the
                    // album folder; for example /storage/emulated/0/DCIM/Camera/IMG_1.jpg, with
                    // album Camera and file IMG_1.jpg, gives /storage/emulated/0/DCIM.
                    String prefix = strData.replace("/" + pathname + "/" + displayName, "");
                    albumInfo.setPrefix(prefix);
                    albumInfo.setThumbnailPath(strData);
                    String date = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    // Column 6 is the count(_id) aggregate
                    int photoCount = cursor.getInt(6);
                    albumInfo.setCount(photoCount);
                    int idx = conflictAlbumIdx(albumInfo.getBucketId(), tempAlbumList);
                    if (idx == -1) {
                        // 0: album item
                        albumInfo.setItemType(0);
                        tempAlbumList.add(albumInfo);
                    } else {
                        // For example, an image row with count 12 and a video row with count 3 for
                        // the same bucket leave a single item with count 15.
                        if (idx < tempAlbumList.size()) {
                            int count = photoCount + tempAlbumList.get(idx).getCount();
                            tempAlbumList.get(idx).setCount(count);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor != null ) {
                cursor.close();
            }
        }
    }

    /**
     * Sorts in place: an album named exactly Camera goes before any other, Screenshots goes before
     * any other except Camera, and the rest follow QCL_HelperUtil.compareString on the names. Null
     * or empty lists are left unchanged.
     */
    public static void sortAlbum(ArrayList<QCL_DeviceAlbumItem> deviceAlbumList) {
        if( deviceAlbumList != null ) {
            if( deviceAlbumList.size() > 0 ) {
                Collections.sort(deviceAlbumList, new Comparator() {
                    @Override
                    public int compare(final Object object1, final Object object2) {
                        QCL_DeviceAlbumItem content1 = ((QCL_DeviceAlbumItem) object1);
                        QCL_DeviceAlbumItem content2 = ((QCL_DeviceAlbumItem) object2);
                        String albumName1 = content1.getAlbumName();
                        String albumName2 = content2.getAlbumName();
                        if( albumName1.equals("Camera") || albumName2.equals("Camera") ) {
                            if( albumName1.equals("Camera") ) {
                                return -1;
                            }
                            return 1;
                        }
                        else if( albumName1.equals("Screenshots") || albumName2.equals("Screenshots") ) {
                            if( albumName1.equals("Screenshots") ) {
                                return -1;
                            }
                            return 1;
                        }
                        return QCL_HelperUtil.compareString(content1.getAlbumName(), content2.getAlbumName());
                    }
                });
            }
        }
    }

    /**
     * Lists every image and then every video in one bucket, each query ordered by _id, and then
     * re-sorts the combined list newest first by date. The video query reuses the selection built
     * from the Images BUCKET_ID name because the column name is the same. On failure the items
     * collected so far are returned.
     */
    public static ArrayList<QCL_DeviceAlbumItem> getPhotoListFromDevice(Context context, String bucketId) {
        ArrayList<QCL_DeviceAlbumItem> deviceAlbumList = new ArrayList<QCL_DeviceAlbumItem>();
        Cursor cursor = null;
        try {
            String[] strColumnsImage = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.ORIENTATION };
            String[] strColumnsVideo = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH };

            String strSelection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            String[] selectionArgs = new String[] { bucketId };
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strColumnsImage, strSelection, selectionArgs, MediaStore.Images.Media._ID);
            // 1: photo item
            detectPhotoInDevice(cursor, 1, bucketId, deviceAlbumList);

            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strColumnsVideo, strSelection, selectionArgs, MediaStore.Video.Media._ID);
            // 2: video item
            detectPhotoInDevice(cursor, 2, bucketId, deviceAlbumList);

            sortPhotos(deviceAlbumList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceAlbumList;
    }

    /**
     * Turns every row into an item of the given type, holding the path, modified date, bucket,
     * album name, MIME type and size as strings; the Images column constants work on video cursors
     * because the names match. The cursor is closed afterwards, and on an exception the rows read
     * so far stay in the list.
     */
    public static void detectPhotoInDevice(Cursor cursor, int itemType, String bucketId, ArrayList<QCL_DeviceAlbumItem> tempPhotoList) {
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QCL_DeviceAlbumItem albumInfo = new QCL_DeviceAlbumItem();

                        String strData = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String date = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                        String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                        String height = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        String width = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        albumInfo.setThumbnailPath(strData);
                        albumInfo.setItemType(itemType);
                        albumInfo.setDate(date);
                        albumInfo.setBucketId(bucketId);
                        albumInfo.setAlbumName(bucketDisplayName);
                        albumInfo.setMimeType(mimeType);
                        albumInfo.setHeight(height);
                        albumInfo.setWidth(width);

                        // Only photos have an orientation column
                        if( itemType == 1 ) {
                            int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                            // When the stored value is -1, no orientation is set on the item.
                            if( orientation != -1 ) {
                                albumInfo.setOrientation(orientation);
                            }
                        }

                        tempPhotoList.add(albumInfo);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Orders items by their date strings, reversing the order of QCL_HelperUtil.compareString by
     * negating its result, so the most recent modified dates come first. Null or empty lists are
     * left unchanged.
     */
    public static void sortPhotos(ArrayList<QCL_DeviceAlbumItem> photoList) {
        if( photoList !=null ) {
            if( photoList.size() > 0 ) {
                Collections.sort(photoList, new Comparator() {
                    @Override
                    public int compare(final Object object1, final Object object2) {
                        QCL_DeviceAlbumItem content1 = ((QCL_DeviceAlbumItem) object1);
                        QCL_DeviceAlbumItem content2 = ((QCL_DeviceAlbumItem) object2);

                        return (-1) * QCL_HelperUtil.compareString(content1.getDate(), content2.getDate());
                    }
                });
            }
        }
    }
}
