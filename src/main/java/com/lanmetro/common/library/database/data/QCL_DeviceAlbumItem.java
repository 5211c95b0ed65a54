/*
 * A mutable holder for one entry in a device media listing. Through itemType, the entry is an
 * album, a photo or a video. Every field starts as an empty string, zero or false, and reset()
 * returns most of them to those defaults so an instance can be reused.
 */
package com.lanmetro.common.library.database.data;

public class QCL_DeviceAlbumItem {
    /**
     * These values are stored in itemType, and ITEM_TYPE_ALBUM is both the initial value and the
     * value after reset().
     */
    public static final int ITEM_TYPE_ALBUM = 0;
    public static final int ITEM_TYPE_PHOTO = 1;
    public static final int ITEM_TYPE_VIDEO = 2;
    private String albumName = "";
    private String bucketId = "";
    private String albumId = "";
    private String dbId = "";
    private boolean select = false;
    private String fullPath = "";
    private String prefix = "";
    /**
     * Neither reset() nor any other method except setTransferStatus changes this field, so it
     * survives reuse of the instance.
     */
    private int mTransferStatus = 0;
    private int count = 0;
    private String thumbnailPath = "";
    private String date = "";
    private String mimeType = "";
    /**
     * Height and width are kept as strings. Their setters turn null or "" into "0", but the
     * initial and reset value is "", so a caller can still read "" before any setter runs.
     */
    private String height = "";
    private String width = "";
    private int orientation = 0;
    private int itemType = ITEM_TYPE_ALBUM;

    /**
     * reset() leaves prefix, mTransferStatus and orientation unchanged. It sets height and width
     * to "" directly, bypassing the setters' "0" substitution.
     */
    public void reset() {
        albumName = "";
        bucketId = "";
        albumId = "";
        dbId = "";
        fullPath = "";
        count = 0;
        thumbnailPath = "";
        itemType = ITEM_TYPE_ALBUM;
        date = "";
        mimeType = "";
        height = "";
        width = "";
        setSelect(false);
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int it) {
        this.itemType = it;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTransferStatus(int status) {
        mTransferStatus = status;
    }

    public int getTransferStatus() {
        return mTransferStatus;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        // For example, setHeight(null) and setHeight("") both store "0", while setHeight("480")
        // stores "480".
        this.height = (height == null || height.isEmpty()) ? "0" : height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        // This follows the same rule as setHeight: an empty or null width is stored as "0", so
        // after this call the getter never returns null.
        this.width = (width == null || width.isEmpty()) ? "0" : width;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
