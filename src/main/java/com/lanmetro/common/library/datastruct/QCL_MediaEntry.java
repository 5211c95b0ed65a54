/*
 * Holds the metadata of one media item (file name, dates, camera details, location, resolution
 * flags, playback URLs and some UI state) as plain fields with getters and setters. Most values
 * are kept as strings, and defaults are set so that a fresh entry returns empty strings rather
 * than null. Width, height and projection type start at "0" instead. Entries cross Android
 * component boundaries through Parcelable: writeToParcel writes every field in a fixed sequence,
 * and the Parcel constructor reads them back in that exact sequence, so both methods must always
 * be edited together. The copy constructor makes a shallow copy, so the quality array and URL map
 * are shared between the copies.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class QCL_MediaEntry implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild entries from a Parcel.
     * createFromParcel delegates to the protected Parcel constructor. newArray returns an array of
     * the requested size whose slots are all null.
     */
    public static final Creator<QCL_MediaEntry> CREATOR = new Creator<QCL_MediaEntry>() {
        @Override
        public QCL_MediaEntry createFromParcel(Parcel parcel) {
            return new QCL_MediaEntry(parcel);
        }

        @Override
        public QCL_MediaEntry[] newArray(int size) {
            return new QCL_MediaEntry[size];
        }
    };

    /**
     * String fields default to "" so callers can call methods such as isEmpty without a null
     * check. That only holds until a setter or the Parcel constructor stores null.
     */
    private String mId = "";
    private String mFileName = "";
    private String mPictureTitle = "";
    private String mComment = "";
    private String mMime = "";
    private String mFileSize = "";
    /**
     * Width and height are numeric values stored as text, so their default is the string "0"
     * rather than an empty string.
     */
    private String mWidth = "0";
    private String mHeight = "0";
    private String mDuration = "";

    private String mYearMonth = "";
    private String mYearMonthDay = "";

    private String mDateTime = "";
    private String mDateCreated = "";
    private String mDateModified = "";
    private String mAddToDbTime = "";
    private String mColorLevel = "";
    private String mLongitude = "";
    private String mLatitude = "";
    private String mLocation = "";

    private String mOrientation = "";
    private String mProtectionStatus = "";
    private String mLensInfo = "";
    private String mAperture = "";
    private String mExposure = "";
    private String mISO = "";
    private String mMaker = "";
    private String mModel = "";
    private String mFocalLength = "";
    private String mWhiteBalance = "";
    private String mFlashFiring = "";
    private String mMeteringMode = "";


    private String mPrefix = "";
    private String mKeywords = "";
    private String mRating = "";
    private String mMediaType = "";
    private String mUid = "";

    private String mImportYearMonthDay = "";
    /**
     * Resolution flags have no initializer and so start false. They are carried as 1/0 ints in a
     * Parcel.
     */
    private boolean mV1080P;
    private boolean mV720P;
    private boolean mV480P;
    private boolean mV360P;
    private boolean mV240P;
    private String mCode = "";
    private String mNew = "";
    private String mAlbumCover = "";

    private String mFolderImage = "";
    private String mImageUrl = "";
    private String mImageloader_FileID = "";


    /**
     * volatile makes a write to the selection flag visible to reads on other threads without
     * locking. No other field in the class has this guarantee.
     */
    private volatile boolean mIsSelect = false;


    private boolean mIsLocalFile = false;

    private String mPath = "";

    /**
     * -1 is the default position, before setPos assigns one.
     */
    private int mPos = -1;


    private String mPlayUrl = "";
    /**
     * The two counts are updated only by setQualityList and setQualityPlayUrlMap. They are written
     * into the Parcel just before their collections and read back into the same fields.
     */
    private int mQualityListSize = 0;
    private int mQualityUrlMapSize = 0;
    /**
     * Starts null, unlike the string fields. A Parcel round trip keeps null as null, because
     * writeStringArray and createStringArray carry their own length.
     */
    private String[] mQualityList;
    /**
     * Starts as an empty map and travels through a Parcel by Java serialization, not as individual
     * entries.
     */
    private HashMap<String, String> mQualityUrlMap = new HashMap<String, String>();

    /**
     * Starts true. The Parcel constructor treats any nonzero int as true.
     */
    private boolean isScanned = true;

    private String mDimension = "";
    private String mRealPath = "";
    private String mBucketId = "";
    /**
     * Projection type defaults to the string "0", like width and height.
     */
    private String mProjectionType = "0";

    /**
     * Leaves every field at its declared default.
     */
    public QCL_MediaEntry() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Parcel data has no field
     * names, so one extra, missing or reordered read shifts every later value into the wrong
     * field. For example, reading mComment before mPictureTitle would swap their contents. Field
     * initializers run first but are then overwritten here.
     */
    protected QCL_MediaEntry(Parcel parcel) {
        mId = parcel.readString();
        mFileName = parcel.readString();
        mPictureTitle = parcel.readString();
        mComment = parcel.readString();
        mMime = parcel.readString();
        mFileSize = parcel.readString();
        mWidth = parcel.readString();
        mHeight = parcel.readString();
        mDuration = parcel.readString();
        mYearMonth = parcel.readString();
        mYearMonthDay = parcel.readString();
        mDateTime = parcel.readString();
        mDateCreated = parcel.readString();
        mDateModified = parcel.readString();
        mAddToDbTime = parcel.readString();
        mColorLevel = parcel.readString();
        mLongitude = parcel.readString();
        mLatitude = parcel.readString();
        mLocation = parcel.readString();
        mOrientation = parcel.readString();
        mProtectionStatus = parcel.readString();
        mLensInfo = parcel.readString();
        mAperture = parcel.readString();
        mExposure = parcel.readString();
        mISO = parcel.readString();
        mMaker = parcel.readString();
        mModel  = parcel.readString();
        mFocalLength = parcel.readString();
        mWhiteBalance = parcel.readString();
        mFlashFiring = parcel.readString();
        mMeteringMode = parcel.readString();
        mPrefix = parcel.readString();
        mKeywords = parcel.readString();
        mRating = parcel.readString();
        mMediaType = parcel.readString();
        mUid = parcel.readString();
        mImportYearMonthDay = parcel.readString();
        // Booleans are decoded from the 1/0 ints that writeToParcel writes. Here only exactly 1
        // counts as true.
        mV1080P = parcel.readInt() == 1;
        mV720P = parcel.readInt() == 1;
        mV480P = parcel.readInt() == 1;
        mV360P = parcel.readInt() == 1;
        mV240P = parcel.readInt() == 1;
        mCode = parcel.readString();
        mNew = parcel.readString();
        mAlbumCover = parcel.readString();
        mFolderImage = parcel.readString();
        mImageUrl = parcel.readString();
        mImageloader_FileID = parcel.readString();
        mIsSelect = parcel.readInt() == 1;
        mIsLocalFile = parcel.readInt() == 1;
        mPath = parcel.readString();
        // The position is the only int field besides the two counts, and it is read at the same
        // point where writeToParcel writes it.
        mPos = parcel.readInt();
        mPlayUrl = parcel.readString();
        // The count is read before the array it describes, matching the write order.
        // createStringArray reads its own length, so it does not use this value.
        mQualityListSize = parcel.readInt();
        mQualityList = parcel.createStringArray();
        mQualityUrlMapSize = parcel.readInt();
        // The cast is unchecked: readSerializable returns a plain Serializable, and the map's type
        // parameters cannot be verified at runtime.
        mQualityUrlMap = (HashMap<String, String>) parcel.readSerializable();
        // Uses != 0 instead of == 1. For the 1/0 values writeToParcel produces, both tests give
        // the same result.
        isScanned = parcel.readInt() != 0;
        mDimension = parcel.readString();
        mRealPath = parcel.readString();
        mBucketId = parcel.readString();
        mProjectionType = parcel.readString();
    }

    /**
     * A null source leaves the new entry with all defaults instead of throwing. Strings are
     * immutable, so copying their references is harmless. mQualityList and mQualityUrlMap,
     * however, are the same objects as in the source afterwards.
     */
    public QCL_MediaEntry(QCL_MediaEntry src) {
        if (src == null)
            return;

        mId = src.mId;
        mFileName = src.mFileName;
        mPictureTitle = src.mPictureTitle;
        mComment = src.mComment;
        mMime = src.mMime;
        mFileSize = src.mFileSize;
        mWidth = src.mWidth;
        mHeight = src.mHeight;
        mDuration = src.mDuration;
        mYearMonth = src.mYearMonth;
        mYearMonthDay = src.mYearMonthDay;
        mDateTime = src.mDateTime;
        mDateCreated = src.mDateCreated;
        mDateModified = src.mDateModified;
        mAddToDbTime = src.mAddToDbTime;
        mColorLevel = src.mColorLevel;
        mLongitude = src.mLongitude;
        mLatitude = src.mLatitude;
        mLocation = src.mLocation;
        mOrientation = src.mOrientation;
        mProtectionStatus = src.mProtectionStatus;
        mLensInfo = src.mLensInfo;
        mAperture = src.mAperture;
        mExposure = src.mExposure;
        mISO = src.mISO;
        mMaker = src.mMaker;
        mModel  = src.mModel;
        mFocalLength = src.mFocalLength;
        mWhiteBalance = src.mWhiteBalance;
        mFlashFiring = src.mFlashFiring;
        mMeteringMode = src.mMeteringMode;
        mPrefix = src.mPrefix;
        mKeywords = src.mKeywords;
        mRating = src.mRating;
        mMediaType = src.mMediaType;
        mUid = src.mUid;
        mImportYearMonthDay = src.mImportYearMonthDay;
        mV1080P = src.mV1080P;
        mV720P = src.mV720P;
        mV480P = src.mV480P;
        mV360P = src.mV360P;
        mV240P = src.mV240P;
        mCode = src.mCode;
        mNew = src.mNew;
        mImageUrl = src.mImageUrl;
        mImageloader_FileID = src.mImageloader_FileID;
        mAlbumCover = src.mAlbumCover;
        mFolderImage = src.mFolderImage;
        mIsSelect = src.mIsSelect;
        mIsLocalFile = src.mIsLocalFile;
        mPath = src.mPath;
        mPos = src.mPos;
        mPlayUrl = src.mPlayUrl;
        mQualityListSize = src.mQualityListSize;
        // The array reference is shared: changing an element through either entry changes it for
        // both.
        mQualityList = src.mQualityList;
        mQualityUrlMapSize = src.mQualityUrlMapSize;
        // The map reference is shared: a put or remove through either entry's getQualityPlayUrlMap
        // affects both.
        mQualityUrlMap = src.mQualityUrlMap;
        isScanned = src.isScanned;
        mDimension = src.mDimension;
        mRealPath = src.mRealPath;
        mBucketId = src.mBucketId;
        mProjectionType = src.mProjectionType;
    }

    public int getPos() {
        return mPos;
    }

    public void setPos(int pos) {
        this.mPos = pos;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public  void  setLocalFile (boolean isLocalFile){
        this.mIsLocalFile = isLocalFile;
    }
    public boolean isLocalFile ()
    {
        return mIsLocalFile;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    /**
     * The write goes to the volatile flag, so another thread calling isSelect sees the new value.
     */
    public void setSelect(boolean select) {
        mIsSelect = select;
    }

    public String getAlbumCover() {
        return mAlbumCover;
    }

    public void setAlbumCover(String albumCover) {
        mAlbumCover = albumCover;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getPictureTitle() {
        return mPictureTitle;
    }

    public void setPictureTitle(String pictureTitle) {
        mPictureTitle = pictureTitle;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        mFileSize = fileSize;
    }

    public String getWidth() {
        return mWidth;
    }

    public void setWidth(String width) {
        mWidth = width;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String height) {
        mHeight = height;
    }

    public String getYearMonth() {
        return mYearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.mYearMonth = yearMonth;
    }

    public String getYearMonthDay() {
        return mYearMonthDay;
    }

    public void setYearMonthDay(String yearMonthDay) {
        this.mYearMonthDay = yearMonthDay;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(String dateCreated) {
        mDateCreated = dateCreated;
    }

    public String getDateModified() {
        return mDateModified;
    }

    public void setDateModified(String dateModified) {
        mDateModified = dateModified;
    }

    public String getAddToDbTime() {
        return mAddToDbTime;
    }

    public void setAddToDbTime(String addToDbTime) {
        mAddToDbTime = addToDbTime;
    }

    public String getColorLevel() {
        return mColorLevel;
    }

    public void setColorLevel(String colorLevel) {
        mColorLevel = colorLevel;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

    public String getProtectionStatus() {
        return mProtectionStatus;
    }

    public void setProtectionStatus(String protectionStatus) {
        this.mProtectionStatus = protectionStatus;
    }

    public String getLensInfo() {
        return mLensInfo;
    }

    public void setLensInfo(String lensInfo) {
        this.mLensInfo = lensInfo;
    }

    public String getAperture() {
        return mAperture;
    }

    public void setAperture(String aperture) {
        this.mAperture = aperture;
    }

    public String getExposure() {
        return mExposure;
    }

    public void setExposure(String exposure) {
        this.mExposure = exposure;
    }

    public String getISO() {
        return mISO;
    }

    public void setISO(String ISO) {
        this.mISO = ISO;
    }

    public String getMaker() {
        return mMaker;
    }

    public void setMaker(String maker) {
        this.mMaker = maker;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getFocalLength() {
        return mFocalLength;
    }

    public void setFocalLength(String focalLength) {
        this.mFocalLength = focalLength;
    }

    public String getWhiteBalance() {
        return mWhiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.mWhiteBalance = whiteBalance;
    }

    public String getFlashFiring() {
        return mFlashFiring;
    }

    public void setFlashFiring(String flashFiring) {
        this.mFlashFiring = flashFiring;
    }

    public String getMeteringMode() {
        return mMeteringMode;
    }

    public void setMeteringMode(String meteringMode) {
        this.mMeteringMode = meteringMode;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    /**
     * An empty rating is reported as "0", so callers always get a value they can show or parse.
     * For example, a stored "" returns "0" and a stored "4" returns "4". If null was stored
     * through setRating or a Parcel, the isEmpty call throws NullPointerException.
     */
    public String getRating() {
        if (mRating.isEmpty()) {
            return "0";
        }
        return mRating;
    }

    /**
     * Stores the raw value. Only getRating maps "" to "0", so the Parcel still carries the empty
     * string.
     */
    public void setRating(String rating) {
        mRating = rating;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getImportYearMonthDay() {
        return mImportYearMonthDay;
    }

    public void setImportYearMonthDay(String importYearMonthDay) {
        this.mImportYearMonthDay = importYearMonthDay;
    }

    public boolean hasV1080P() {
        return mV1080P;
    }

    public void setV1080P(boolean v1080P) {
        mV1080P = v1080P;
    }

    public boolean hasV720P() {
        return mV720P;
    }

    public void setV720P(boolean v720P) {
        mV720P = v720P;
    }

    public boolean hasV480P() {
        return mV480P;
    }

    public void setV480P(boolean v480P) {
        mV480P = v480P;
    }

    public boolean hasV360P() {
        return mV360P;
    }

    public void setV360P(boolean v360P) {
        mV360P = v360P;
    }

    public boolean hasV240P() {
        return mV240P;
    }

    public void setV240P(boolean v240P) {
        mV240P = v240P;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getNew() {
        return mNew;
    }

    public void setNew(String aNew) {
        mNew = aNew;
    }

    public String getFolderImage() {
        return mFolderImage;
    }

    public void setFolderImage(String folderImage) {
        mFolderImage = folderImage;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String imageloader_FileID) {
        mImageloader_FileID = imageloader_FileID;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }

    /**
     * Returns the live map, not a copy, so a caller that mutates it also changes this entry. The
     * caller's change does not update mQualityUrlMapSize.
     */
    public HashMap<String, String> getQualityPlayUrlMap() {
        return mQualityUrlMap;
    }

    /**
     * Assigns the map first, then records its size. For a map with three entries the size becomes
     * 3. A null argument stores null and then throws NullPointerException on size().
     */
    public void setQualityPlayUrlMap(HashMap<String, String> QualityUrlMap) {
        this.mQualityUrlMap = QualityUrlMap;
        this.mQualityUrlMapSize = mQualityUrlMap.size();

    }

    public String[] getQualityList() {
        return mQualityList;
    }

    /**
     * Records the array length alongside the array. Passing {"1080P","720P"} sets the size to 2. A
     * null argument stores null and then throws NullPointerException on length.
     */
    public void setQualityList(String[] QualityList) {
        this.mQualityList = QualityList;
        this.mQualityListSize = mQualityList.length;
    }

    public void setScanned (boolean scanned) {
        isScanned = scanned;
    }

    public boolean isScanned () {
        return isScanned;
    }

    public void setDimension (String dimension) {
        this.mDimension = dimension;
    }

    public String getDimension () {
        return mDimension;
    }

    public void setRealPath (String realPath) {
        this.mRealPath = realPath;
    }

    public String getRealPath () {
        return mRealPath;
    }

    public String getBucketId () {
        return mBucketId;
    }

    public  void setBucketId (String bucketId) { this.mBucketId = bucketId; }


    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String mProjectionType) {
        this.mProjectionType = mProjectionType;
    }

    /**
     * 0 means the written data contains no file descriptors that need special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors. Adding a field
     * means adding a write here and a read there at the same position. The flags argument i is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mFileName);
        parcel.writeString(mPictureTitle);
        parcel.writeString(mComment);
        parcel.writeString(mMime);
        parcel.writeString(mFileSize);
        parcel.writeString(mWidth);
        parcel.writeString(mHeight);
        parcel.writeString(mDuration);
        parcel.writeString(mYearMonth);
        parcel.writeString(mYearMonthDay);
        parcel.writeString(mDateTime);
        parcel.writeString(mDateCreated);
        parcel.writeString(mDateModified);
        parcel.writeString(mAddToDbTime);
        parcel.writeString(mColorLevel);
        parcel.writeString(mLongitude);
        parcel.writeString(mLatitude);
        parcel.writeString(mLocation);
        parcel.writeString(mOrientation);
        parcel.writeString(mProtectionStatus);
        parcel.writeString(mLensInfo);
        parcel.writeString(mAperture);
        parcel.writeString(mExposure);
        parcel.writeString(mISO);
        parcel.writeString(mMaker);
        parcel.writeString(mModel);
        parcel.writeString(mFocalLength);
        parcel.writeString(mWhiteBalance);
        parcel.writeString(mFlashFiring);
        parcel.writeString(mMeteringMode);
        parcel.writeString(mPrefix);
        parcel.writeString(mKeywords);
        parcel.writeString(mRating);
        parcel.writeString(mMediaType);
        parcel.writeString(mUid);
        parcel.writeString(mImportYearMonthDay);
        // Booleans are encoded as 1 for true and 0 for false, so the reader can decode them with
        // readInt.
        parcel.writeInt(mV1080P ? 1 : 0);
        parcel.writeInt(mV720P ? 1 : 0);
        parcel.writeInt(mV480P ? 1 : 0);
        parcel.writeInt(mV360P ? 1 : 0);
        parcel.writeInt(mV240P ? 1 : 0);
        parcel.writeString(mCode);
        parcel.writeString(mNew);
        parcel.writeString(mAlbumCover);
        parcel.writeString(mFolderImage);
        parcel.writeString(mImageUrl);
        parcel.writeString(mImageloader_FileID);
        // The selection and local-file flags are written here, so UI state also survives the round
        // trip.
        parcel.writeInt(mIsSelect ? 1 : 0);
        parcel.writeInt(mIsLocalFile ? 1 : 0);
        parcel.writeString(mPath);
        parcel.writeInt(mPos);
        parcel.writeString(mPlayUrl);
        // Each count goes just before its collection. The reader expects an int, then the array,
        // then an int, then the map.
        parcel.writeInt(mQualityListSize);
        parcel.writeStringArray(mQualityList);
        parcel.writeInt(mQualityUrlMapSize);
        // writeSerializable uses Java serialization on the HashMap, so its keys and values must
        // stay serializable. Strings already are.
        parcel.writeSerializable(mQualityUrlMap);
        // The scanned flag is written as 1/0, like the other booleans, and is decoded on the other
        // side with a nonzero test.
        parcel.writeInt(isScanned ? 1 : 0);
        parcel.writeString(mDimension);
        parcel.writeString(mRealPath);
        parcel.writeString(mBucketId);
        // The projection type is the last field written. New fields appended after it must also be
        // read after mProjectionType in the Parcel constructor.
        parcel.writeString(mProjectionType);
    }


}
