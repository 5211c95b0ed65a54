/*
 * Holds the metadata for one file or folder entry and carries it between Android components as a
 * Parcelable: names, local and remote paths, media tags, transcoding info, transfer progress,
 * thumbnail and selection state. Static factories build entries from a File, a path string, or a
 * source and destination pair. They derive the type text through filterType, which looks the
 * lower-cased extension up in the QCL_FileListDefineValue tables. writeToParcel and
 * fileItem(Parcel) must handle the fields in exactly the same order, with videoSupportInfo
 * flattened to a "key,value;" string between them. The copy constructor duplicates the support map
 * but shares the thumbnail Bitmap, and equals compares identity only.
 */
package com.lanmetro.common.library.datastruct;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class QCL_FileItem implements Parcelable {
	/**
	 * String fields start as "" rather than null, so getters return "" until a value is set;
	 * actionTodo and serverName are the exceptions and start as null.
	 */
	protected String name = "";
	protected String extention = "";
	protected String image = "";
	protected String path = "";
	protected String webDavPath = "";
	protected String httpPath = "";
	protected String time = "";
	protected String insertTime = "";
	protected String completeTime = "";
	protected String type = "";
	protected String searchPath = "";
	protected String destName = "";
	protected String album = "";
	protected String artist = "";
	protected String title = "";
	protected String trackNumber = "";
	protected String did = "";
	protected String audioPlaytime = "";
	protected String size = "";
	protected String convertStatus = "";
	protected String length = "";
	protected String description = "";
	protected String originalPath = "";
	protected String targetPath = "";
	protected String newLocalPath = "";
	protected String newRemotePath = "";
	protected String downloadDestPath = "";
	protected String displayPath = "";
	protected String airplayPath = ""; 
	protected String duration = "";
	protected String bitrate = "";
	protected String videoCodec = "";
	protected String audioCodec = "";
	protected String rotate = "";
	protected String folderPath = "";
	protected String genre = "";
	protected String linkID = "";
	protected String year = "";
	protected String albumArtist = "";
	protected String discNumber = "";
	protected String serverUniqueId = "";
	protected String localLastModifyTime = "";
	/**
	 * Starts as null, unlike most of the other strings; Parcel.writeString and readString carry a
	 * null value through as null.
	 */
	protected String actionTodo = null;
	protected boolean hasSubFolder = false;
	protected boolean convertFileExist = false;
	protected boolean videoSupport = false;
	protected boolean downloadThumbFail = false;
	protected boolean isAlbumReady = false;
	protected boolean isReady = false;
	protected boolean isLocalFile = false;
	protected int height = 0;
	protected int width = 0;
	protected int listType = 0;
	protected int transferStatus = 0;
	protected int thumbRetryCount = 0;
	protected int subthumbnail = 0;
	/**
	 * progress, projectionType and itemId use -1 as their unset value; is360File returns true only
	 * when projectionType is exactly 1.
	 */
	protected int progress = -1;
	protected int projectionType = -1;
	protected int itemId = -1;
	/**
	 * Keyed by labels such as "rtt_support" and "mp4_720", which the getVideoTranscoded getters
	 * read. It is null when no info was supplied, but an item rebuilt from a Parcel carries an
	 * empty map instead.
	 */
	protected HashMap<String, String> videoSupportInfo = null;
	/**
	 * Shared by reference between an item and copies made with the copy constructor, and written
	 * into a Parcel with writeValue.
	 */
	protected Bitmap thumbnail = null;
	
	/**
	 * These have no initializers: serverName starts null and the transfer counters start at zero
	 * until something sets them.
	 */
	protected String serverName;
	protected float transferRate;
	protected long transferredSize;
	protected long transferTotalSize;

	protected boolean isSelected = false;

	public String getName(){
		return this.name;
	}
	
	public void setName(String name){
		this.name = name;
	}

	public String getExtention(){
		return this.extention;
	}
	
	/**
	 * Also overwrites type with the category filterType derives from the new extension, so any
	 * type set earlier is lost; call setType afterwards to keep a different one. A null extension
	 * throws NullPointerException inside filterType's toLowerCase.
	 */
	public void setExtention(String extention){
		this.extention = extention;
		this.type = filterType(extention);
	}
	
	public String getImage(){
		return this.image;
	}
	
	public void setImage(String image){
		this.image = image;
	}
	
	public String getPath(){
		return this.path;
	}
	
	public void setPath(String path){
		this.path = path;
	}
	
	public String getHttpPath(){
		return this.httpPath;
	}
	
	public void setHttpPath(String httpPath){
		this.httpPath = httpPath;
	}
	
	public String getTime(){
		return this.time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

	public String getInsertTime() {
		return this.insertTime;
	}

	public void setInsertTime(String time) {
		this.insertTime = time;
	}

	public String getCompleteTime() {
		return this.completeTime;
	}

	public void setCompleteTime(String time) {
		this.completeTime = time;
	}

	public String getType(){
		return this.type;
	}
	
	/**
	 * isFolderType treats the item as a folder when this text starts with "Folder", which is what
	 * the static factories write for directories.
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	public String getSearchPath() {
		return this.searchPath;
	}
	
	public void setSearchPath(String searchPath) {
		this.searchPath = searchPath;
	}
	
	public void setHasSubFolder(boolean hasSubFolder) {
		this.hasSubFolder = hasSubFolder;
	}
	
	public boolean isHasSubFolder() {
		return this.hasSubFolder;
	}
	
	public void setReady(boolean value) {
		this.isReady = value;
	}
	
	public boolean isReady() {
		return this.isReady;
	}
	
	public String getAlbum() {
		return this.album;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist(){
		return this.artist;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTrackNumber(){
		return this.trackNumber;
	}
	
	public void setTrackNumber(String trackNumber){
		this.trackNumber = trackNumber;
	}
	
	public void setDid(String did) {
		this.did = did;
	}
	
	public String getDid() {
		return this.did;
	}
	
	public void setAudioPlaytime(String audioPlaytime) {
		this.audioPlaytime = audioPlaytime;
	}
	
	public String getAudioPlaytime() {
		return this.audioPlaytime;
	}
	
	public void setLocalFile(boolean value) {
		this.isLocalFile = value;
	}
	
	public boolean isLocalFile() {
		return this.isLocalFile;
	}	
	
	public void setSize(String value){
		this.size = value;
	}
	
	public String getSize(){
		return this.size;
	}
	
	public void setConvertStatus(String converttatus){
		this.convertStatus = converttatus;
	}
	
	public String getConvertStatus(){
		return this.convertStatus;
	}

    public void setLength(String length){
        this.length = length;
    }

    public String getLength(){
        return this.length;
    }
	
	public void setConvertFileExist(boolean convertFileExist) {
		this.convertFileExist = convertFileExist;
	}
	
	public boolean isConvertFileExist() {
		return this.convertFileExist;
	}
	
	public void setVideoSupport(boolean videoSupport) {
		this.videoSupport = videoSupport;
	}
	
	public boolean isVideoSupport() {
		return this.videoSupport;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight(){
		return this.height;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth(){
		return this.width;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription(){
		return this.description;
	}
	
	
	public void setAlbumReady(boolean isAlbumReady) {
		this.isAlbumReady = isAlbumReady;
	}
	public boolean isAlbumReady(){
		return this.isAlbumReady;
	}
	
	public void setOriginalPath(String originalPath){
		this.originalPath = originalPath;
	}
	
	public String getOriginalPath(){
		return this.originalPath;
	}
	
	public void setWebDavPath(String webDavPath) {
		this.webDavPath = webDavPath;
	}
	
	public String getWebDavPath(){
		return this.webDavPath;
	}
	
	public void setDownloadDestPath(String downloadDestPath) {
		this.downloadDestPath = downloadDestPath;
	}
	public String getDownloadDestPath(){
		return this.downloadDestPath;
	}
	
	public String getDisplayPath(){
		return this.displayPath;
	}
	
	// The display path is only taken over for qtf:// targets
	public void setTargetPathAndDisplayPath(String targetPath, String displayPath) {
		this.targetPath = targetPath;
		if (targetPath != null && targetPath.startsWith("qtf://")){
			this.displayPath = displayPath;
		}
	}
	
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTargetPath(){
		return this.targetPath;
	}
	
	public String getNewLocalPath() {
		return this.newLocalPath;
	}
	
	public void setNewLocalPath(String newLocalPath) {
		this.newLocalPath = newLocalPath;
	}
	
	public String getNewRemotePath() {
		return this.newRemotePath;
	}
	
	public void setNewRemotePath(String newRemotePath) {
		this.newRemotePath = newRemotePath;
	}	
	
	/**
	 * The result is "" only when the support map itself is null; a map that lacks the
	 * "rtt_support" key yields null, so callers must handle both. The transcoding getters below
	 * follow the same rule with their own keys.
	 */
	public String getSupportRealTimeTranscoding() {
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("rtt_support");
		return result;
	}
	
	public String getVideoTranscoded240P() {
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("mp4_240");
		return result;	
	}
	
	public String getVideoTranscoded360P()	{
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("mp4_360");
		return result;
	}

	public String getVideoTranscoded480P()	{
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("mp4_480");
		return result;
	}

	public String getVideoTranscoded720P()	{
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("mp4_720");
		return result;
	}	

	public String getVideoTranscoded1080P()	{
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("mp4_1080");
		return result;
	}	
	
	public String getVideoTranscodedFLV720P(){
		String result = "";
		if (videoSupportInfo != null)
			result = videoSupportInfo.get("flv_720");
		return result;
	}	
	
	public HashMap<String, String> getVideoSupportInfo() {
		return videoSupportInfo;
	}
	
	/**
	 * Stores the caller's map itself, so later changes to that map show through this item until
	 * the copy constructor or a Parcel round trip detaches it.
	 */
	public void setVideoSupportInfo(HashMap<String, String> videoSupportInfo){
		this.videoSupportInfo = videoSupportInfo;
	}
	
	/**
	 * Writes the same destName field as setDestName.
	 */
	public void setDestFileName(String destName) {
		this.destName = destName;
	}
	
	public String getDestFileName(){
		return this.destName;
	}
	
	public void setListType(int type) {
		listType = type;
	}
	
	public int getListType() {
		return listType;
	}

	public String getAirplayPath() {
		return airplayPath;
	}

	public void setAirplayPath(String value) {
		this.airplayPath = value;
	}
	
	/**
	 * Creates an item for a photo or video file.
	 * @param path file absolute path.
	 * @return the item, or null for folders and other file types
	 */
	public static QCL_FileItem convertToMediaFileItem(String path){
		QCL_FileItem item = null;
		File f = new File(path);
		// Directories return null before any name parsing; a path that does not exist is not a
		// directory, so it still goes through the extension lookup.
		if(f.isDirectory()){
			return item;
		}
		String name = f.getName();
		String extention = "";
		
		// For "IMG_01.JPG" the dot is at index 6 of a 10-character name, so the extension is
		// "jpg"; ".nomedia" (dot at index 0) and "clip." (dot last) both keep extension "".
		int dot = name.lastIndexOf('.');
		if ((dot >0) && (dot < (name.length() - 1))) {
			extention = (name.substring(dot+1)).toLowerCase();
		}
		if(QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(extention)!=null){
			//Photo
			String type = QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(extention);
			// This constructor marks the item as a local file and stores the parent directory as
			// originalPath; a path with no parent leaves originalPath null.
			item = new QCL_FileItem(name, extention, type, f.getAbsolutePath(), f.getParent());
		}else if(QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(extention)!=null){
			String type = QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(extention);
			item = new QCL_FileItem(name, extention, type, f.getAbsolutePath(), f.getParent());
		}
		return item;
	}
	
	/**
	 * Returns null when the file does not exist. Directories get type "Folder", and files get
	 * filterType's category for the commons-io extension, which is the text after the last dot or
	 * "" when there is none. size holds File.length() as a decimal string.
	 */
	public static QCL_FileItem valueOf(File file) {
		if (file.exists()) {
			String type = file.isDirectory() ? "Folder" : filterType(FilenameUtils.getExtension(file.getName()));
			QCL_FileItem fileItem = new QCL_FileItem(file.getName(), FilenameUtils.getExtension(file.getName()), type, file.getAbsolutePath(), file.getParent());
			fileItem.setSize(Long.toString(file.length()));
			return fileItem;
		} else {
			return null;
		}
	}
	
	/**
	 * Works on the text alone, without touching the disk. A path ending in a separator is its own
	 * full path, so "/a/b/" becomes a "Folder" item with an empty name. "/a/b/song.mp3" yields
	 * name "song.mp3", extension "mp3" and originalPath "/a/b/".
	 */
	public static QCL_FileItem valueOf(String path) {
		String paretPath = FilenameUtils.getFullPath(path);
		boolean isFolder = path.equals(paretPath);
		String name = FilenameUtils.getName(path);
		String extention = FilenameUtils.getExtension(name);
		String type = isFolder ? "Folder" : filterType(extention);
		QCL_FileItem fileItem = new QCL_FileItem(name, extention, type, path, paretPath);
		return fileItem;
	}
	
	/**
	 * Builds an item describing a copy or move. path is fromPath, downloadDestPath is the
	 * directory part of fromPath, and targetPath is the directory part of toDir. For folders, both
	 * inputs first get a trailing '/' through formatDir, so their directory part is the folder
	 * itself: toDir "/dst/sub" becomes targetPath "/dst/sub/". For a file, "/src/a.txt" to
	 * "/dst/sub" gives name "a.txt", downloadDestPath "/src/" and targetPath "/dst/".
	 */
	public static QCL_FileItem newFileItem(boolean isFolder, String fromPath, String toDir) {
		if (isFolder) {
			fromPath = formatDir(fromPath);
			toDir = formatDir(toDir);
		}
		String fromParentPath = FilenameUtils.getFullPath(fromPath);
		String toParentPath = FilenameUtils.getFullPath(toDir);
		String name;
		// An empty or null fromPath takes the item's name from toDir instead.
		if (fromPath == null || fromPath.isEmpty()) {
			name = FilenameUtils.getName(toDir);
		} else {
			name = FilenameUtils.getName(fromPath);
		}
		
		String extention = FilenameUtils.getExtension(name);
		String type = isFolder ? "Folder" : filterType(extention);
		// originalPath is "" here, and the constructor marks the item as local.
		QCL_FileItem fileItem = new QCL_FileItem(name, extention, type, fromPath, "");
		fileItem.setDownloadDestPath(fromParentPath);
		fileItem.setTargetPath(toParentPath);
		return fileItem;
	}
	
	/**
	 * True for "Folder" or any type text beginning with it; a null or empty type counts as not a
	 * folder.
	 */
	public boolean isFolderType() {
		if (type == null || type.isEmpty() || !type.startsWith("Folder")) {
		  return false;
		} else {
		  return true;
		}
	}
	
	public boolean is360File() {
		return projectionType == 1;
	}
	
	/**
	 * Appends '/' only when it is missing: "/a/b" becomes "/a/b/", "/a/b/" stays as it is, and
	 * null or "" gives "". A trailing backslash is not treated as a separator here.
	 */
	public static String formatDir(String value) {
		if (value == null || value.isEmpty()) {
			return "";
		} else {
			char lastChar = value.charAt(value.length() - 1);
			if (lastChar != '/') {
			  value += "/";
			}
			return value;
		}
	}
	
	public QCL_FileItem(){
		
	}

	/**
	 * Unlike the other field constructors, this one sets isLocalFile to true; each of the static
	 * factories builds its item through it.
	 */
	public QCL_FileItem(String name, String extention, String type, String path, String originalPath){
		this.name = name;
		this.extention = extention;
		this.type = type;
		this.path = path;
		this.originalPath = originalPath;
		this.isLocalFile = true;
	}
	
	/**
	 * Fields not passed keep their defaults, so isLocalFile stays false and originalPath stays "".
	 */
	public QCL_FileItem(String name, String extention, String image, String path, String time, boolean hasSubFolder, String type) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
	}

	public QCL_FileItem(String name, String extention, String path, String time, boolean hasSubFolder, String size) {
		this.name = name;
		this.extention = extention;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.size = size;
	}
	
	/**
	 * Audio-track form: extension and type stay "", so isFolderType returns false and no category
	 * is derived.
	 */
	public QCL_FileItem(String did, String name, String path, String originalPath, String time, String audioPlaytime, 
			String album, String artist, String title, String trackNumber) {
		this.setDid(did);
		this.name = name;
		this.path = path;
		this.time = time;		
		this.setAudioPlaytime(audioPlaytime);
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;	
		this.originalPath = originalPath;
	}

	public QCL_FileItem(String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, 
				String type, String album, String artist, String title, String trackNumber) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
	}
	
	/**
	 * videoSupportInfo is stored by reference, not copied.
	 */
	public QCL_FileItem(String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder,
							String type, String album, String artist, String title, String trackNumber, String size, HashMap<String, String> videoSupportInfo) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
		this.size = size;
		this.videoSupportInfo = videoSupportInfo;
	}
	
	/**
	 * Differs from the overload above by taking searchPath first; with no size argument, size
	 * stays "".
	 */
	public QCL_FileItem(String searchPath, String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, 
			String type, String album, String artist, String title, String trackNumber) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
		this.searchPath = searchPath;
	}
	
	public QCL_FileItem(String searchPath, String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, 
			String type, String album, String artist, String title, String trackNumber, String size) {
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time;
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
		this.size = size;
		this.searchPath = searchPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in fileItem(Parcel). A field added, removed or moved
	 * in one method must change identically in the other, or every later value is read into the
	 * wrong field. Booleans go out as 1 or 0 ints.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.extention);
		dest.writeString(this.image);
		dest.writeString(this.path);
		dest.writeString(this.webDavPath);
		dest.writeString(this.httpPath);
		dest.writeString(this.time);
		dest.writeString(this.insertTime);
		dest.writeString(this.completeTime);
		dest.writeString(this.type);
		dest.writeString(this.searchPath);
		dest.writeString(this.destName);
		dest.writeString(this.album);
		dest.writeString(this.artist);
		dest.writeString(this.title);
		dest.writeString(this.trackNumber);
		dest.writeString(this.did);
		dest.writeString(this.audioPlaytime);
		dest.writeString(this.size);
		dest.writeString(this.convertStatus);
		dest.writeString(this.length);
		dest.writeString(this.description);
		dest.writeString(this.originalPath);
		dest.writeString(this.targetPath);
		dest.writeString(this.newLocalPath);
		dest.writeString(this.newRemotePath);
		dest.writeString(this.downloadDestPath);
		dest.writeString(this.displayPath);
		dest.writeString(this.airplayPath);
		dest.writeString(this.duration);
		dest.writeString(this.bitrate);
		dest.writeString(this.videoCodec);
		dest.writeString(this.audioCodec);
		dest.writeString(this.rotate);
		dest.writeString(this.folderPath);
		dest.writeString(this.genre);
		dest.writeString(this.linkID);
		dest.writeString(this.year);
		dest.writeString(this.albumArtist);
		dest.writeString(this.discNumber);
		dest.writeString(this.serverUniqueId);
		dest.writeString(this.localLastModifyTime);
		dest.writeString(this.actionTodo);
		dest.writeInt(this.hasSubFolder ? 1 : 0);
		dest.writeInt(this.convertFileExist ? 1 : 0);
		dest.writeInt(this.videoSupport ? 1 : 0);
		dest.writeInt(downloadThumbFail ? 1 : 0);
		dest.writeInt(isAlbumReady ? 1 : 0);
		dest.writeInt(isReady ? 1 : 0);
		dest.writeInt(isLocalFile ? 1 : 0);
		dest.writeInt(height);
		dest.writeInt(width);
		dest.writeInt(listType);
		dest.writeInt(transferStatus);
		dest.writeInt(thumbRetryCount);
		// A null map is written as "", which reads back as an empty HashMap rather than null.
		// After a round trip, the getVideoTranscoded getters therefore return null instead of ""
		// for a missing key.
		dest.writeString(ConverHashMapToString(videoSupportInfo));
		// writeValue accepts null and writes a Bitmap as a Parcelable; the reader must pass a
		// class loader that can resolve Bitmap.
		dest.writeValue(thumbnail);
		dest.writeInt(subthumbnail);
		dest.writeInt(progress);
		dest.writeInt(projectionType);
		dest.writeInt(itemId);
		dest.writeString(serverName);
		dest.writeFloat(transferRate);
		dest.writeLong(transferredSize);
		dest.writeLong(transferTotalSize);
		dest.writeInt(isSelected ? 1 : 0);
	}
	
	/**
	 * Parcel uses this to rebuild items and typed arrays when unparceling; newArray only
	 * allocates, leaving null slots.
	 */
	public static final Parcelable.Creator<QCL_FileItem> CREATOR = new Parcelable.Creator<QCL_FileItem>() {
		@Override
		public QCL_FileItem createFromParcel(Parcel source) {
			return new QCL_FileItem(source);
		}
		
		@Override
		public QCL_FileItem[] newArray(int size) {
			return new QCL_FileItem[size];
		}
	};
	
	/**
	 * The decoding lives in the protected fileItem(Parcel), which subclasses can call as well.
	 */
	public QCL_FileItem(Parcel in){
		fileItem(in);
	}
	
	/**
	 * A null source leaves every field at its default value.
	 */
	public QCL_FileItem(QCL_FileItem item){
		fileItem(item);
	}
	
	/**
	 * Copies each field of the source. The support map is rebuilt, so later puts on either item do
	 * not affect the other, while the thumbnail Bitmap is the same object in both.
	 */
	protected void fileItem(QCL_FileItem item){
		if (item == null) {
			return;
		}
		this.name = item.name;
		this.extention = item.extention;
		this.image = item.image;
		this.path = item.path;
		this.webDavPath = item.webDavPath;
		this.httpPath = item.httpPath;
		this.time = item.time;
		this.insertTime = item.insertTime;
		this.completeTime = item.completeTime;
		this.type = item.type;
		this.searchPath = item.searchPath;
		this.destName = item.destName;
		this.album = item.album;
		this.artist = item.artist;
		this.title = item.title;
		this.trackNumber = item.trackNumber;
		this.did = item.did;
		this.audioPlaytime = item.audioPlaytime;
		this.size = item.size;
		this.convertStatus = item.convertStatus;
		this.length = item.length;
		this.description = item.description;
		this.originalPath = item.originalPath;
		this.targetPath = item.targetPath;
		this.newLocalPath = item.newLocalPath;
		this.newRemotePath = item.newRemotePath;
		this.downloadDestPath = item.downloadDestPath;
		this.displayPath = item.displayPath;
		this.airplayPath = item.airplayPath;
		this.duration = item.duration;
		this.bitrate = item.bitrate;
		this.videoCodec = item.videoCodec;
		this.audioCodec = item.audioCodec;
		this.rotate = item.rotate;
		this.folderPath = item.folderPath;
		this.genre = item.genre;
		this.linkID = item.linkID;
		this.year =  item.year;
		this.albumArtist = item.albumArtist;
		this.discNumber = item.discNumber;
		this.serverUniqueId = item.serverUniqueId;
		this.localLastModifyTime = item.localLastModifyTime;
		this.actionTodo = item.actionTodo;
		this.hasSubFolder = item.hasSubFolder;
		this.convertFileExist = item.convertFileExist;
		this.videoSupport = item.videoSupport;
		this.downloadThumbFail = item.downloadThumbFail;
		this.isAlbumReady = item.isAlbumReady;
		this.isReady = item.isReady;
		this.isLocalFile = item.isLocalFile;
		this.height = item.height;
		this.width = item.width;
		this.listType = item.listType;
		this.transferStatus = item.transferStatus;
		this.thumbRetryCount = item.thumbRetryCount;
		// When the source has no map, this field is left as it was, which is null on a freshly
		// constructed object.
		if (item.videoSupportInfo != null) { 
			this.videoSupportInfo = new HashMap<String, String>();
			this.videoSupportInfo.putAll(item.videoSupportInfo);
		}
		this.thumbnail = item.thumbnail;
		this.subthumbnail = item.subthumbnail;
		this.progress = item.progress;
		this.projectionType = item.projectionType;
		this.itemId = item.itemId;
		this.serverName = item.serverName;
		this.transferRate = item.transferRate;
		this.transferredSize = item.transferredSize;
		this.transferTotalSize = item.transferTotalSize;
		this.isSelected = item.isSelected;
	}
	
	// Reads the fields in the order written by writeToParcel
	protected void fileItem(Parcel in){
		this.name = in.readString();
		this.extention = in.readString();
		this.image = in.readString();
		this.path = in.readString();
		this.webDavPath = in.readString();
		this.httpPath = in.readString();
		this.time = in.readString();
		this.insertTime = in.readString();
		this.completeTime = in.readString();
		this.type = in.readString();
		this.searchPath = in.readString();
		this.destName = in.readString();
		this.album = in.readString();
		this.artist = in.readString();
		this.title = in.readString();
		this.trackNumber = in.readString();
		this.did = in.readString();
		this.audioPlaytime = in.readString();
		this.size = in.readString();
		this.convertStatus = in.readString();
		this.length = in.readString();
		this.description = in.readString();
		this.originalPath = in.readString();
		this.targetPath = in.readString();
		this.newLocalPath = in.readString();
		this.newRemotePath = in.readString();
		this.downloadDestPath = in.readString();
		this.displayPath = in.readString();
		this.airplayPath = in.readString();
		this.duration = in.readString();
		this.bitrate = in.readString();
		this.videoCodec = in.readString();
		this.audioCodec = in.readString();
		this.rotate = in.readString();
		this.folderPath = in.readString();
		this.genre = in.readString();
		this.linkID = in.readString();
		this.year = in.readString();
		this.albumArtist = in.readString();
		this.discNumber = in.readString();
		this.serverUniqueId = in.readString();
		this.localLastModifyTime = in.readString();
		this.actionTodo = in.readString();
		this.hasSubFolder = (in.readInt() == 1);
		this.convertFileExist = (in.readInt() == 1);
		this.videoSupport = (in.readInt() == 1);
		this.downloadThumbFail = (in.readInt() == 1);
		this.isAlbumReady = (in.readInt() == 1);
		this.isReady = (in.readInt() == 1);
		this.isLocalFile = (in.readInt() == 1);
		this.height = in.readInt();
		this.width = in.readInt();
		this.listType = in.readInt();
		this.transferStatus = in.readInt();
		this.thumbRetryCount = in.readInt();
		// ConverStringToHashMap does not return null, so after unparceling videoSupportInfo is at
		// least an empty map.
		this.videoSupportInfo = ConverStringToHashMap(in.readString());
		// readValue needs a class loader to resolve the Bitmap that writeValue stored; a null
		// thumbnail comes back as null.
		this.thumbnail = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
		this.subthumbnail = in.readInt();
		this.progress = in.readInt();
		this.projectionType = in.readInt();
		this.itemId = in.readInt();
		this.serverName = in.readString();
		this.transferRate = in.readFloat();
		this.transferredSize = in.readLong();
		this.transferTotalSize = in.readLong();
		this.isSelected = (in.readInt() == 1);
	}
	
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}
	
	public String getAudioCodec() {
		return audioCodec;
	}
	
	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}
	
	public String getRotate() {
		return rotate;
	}

	public void setRotate(String rotate) {
		this.rotate = rotate;
	}
	
	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}
	
	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public String getDiscNumber() {
		return discNumber;
	}

	public void setDiscNumber(String discNumber) {
		this.discNumber = discNumber;
	}

	public int getTransferStatus() {
		return transferStatus;
	}
	
	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

	public boolean isDownloadThumbFail() {
		return downloadThumbFail;
	}

	public void setDownloadThumbFail(boolean downloadThumbFail) {
		this.downloadThumbFail = downloadThumbFail;
	}
	
	public int getThumbRetryCount() {
		return thumbRetryCount;
	}
	
	public void setThumbRetryCount(int count) {
		this.thumbRetryCount = count;
	}
	
	public int getSubthumbnail() {
		return subthumbnail;
	}

	public void setSubthumbnail(int subthumbnail) {
		this.subthumbnail = subthumbnail;
	}
	
	/**
	 * Counts thumbnail attempts. Nothing here caps the count, and it travels through the Parcel
	 * and the copy constructor.
	 */
	public void addThumbRetryCount() {
		this.thumbRetryCount = this.thumbRetryCount + 1;
	}
   
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
   
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
   
	public int getProjectionType() {
		return projectionType;
	}

	public void setProjectionType(int projectionType) {
		this.projectionType = projectionType;
	}
	
	public String getServerUniqueId() {
		return serverUniqueId;
	}

	public void setServerUniqueId(String serverUniqueId) {
		this.serverUniqueId = serverUniqueId;
	}
	public String getLocalLastModifyTime() {
		return localLastModifyTime;
	}

	public void setLocalLastModifyTime(String localLastModifyTime) {
		this.localLastModifyTime = localLastModifyTime;
	}
	
	public String getActionTodo() {
		return actionTodo;
	}

	public void setActionTodo(String actionTodo) {
		this.actionTodo = actionTodo;
	}
	
	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public long getTransferTotalSize() {
		return transferTotalSize;
	}
	
	public void setTransferTotalSize(long transferTotalSize) {
		this.transferTotalSize = transferTotalSize;
	}
	
	public float getTransferRate() {
		return transferRate;
	}

	public void setTransferRate(float transferRate) {
		this.transferRate = transferRate;
	}
	
	public long getTransferredSize() {
		return transferredSize;
	}
	
	public void setTransferredSize(long transferredSize) {
		this.transferredSize = transferredSize;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
   
	public boolean isSelected() {
	   return this.isSelected;
	}
	 
	/**
	 * Lower-cases the extension, then checks the audio, video, photo and document tables in that
	 * order and returns the first matching category. An extension listed in more than one table
	 * takes the earlier category, and an unknown extension gives "". A null extension throws
	 * NullPointerException.
	 */
	private static String filterType(String extention){
		String result = "";
		extention = extention.toLowerCase();
		if (QCL_FileListDefineValue.AUDIO_TYPE_LIST.get(extention) != null){
			result = "audio";
		}else if (QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(extention) != null){
			result = "video";
		}else if (QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(extention) != null){
			result = "image";
		}else if (QCL_FileListDefineValue.DOCUMENT_TYPE_LIST.get(extention) != null){
			result = "document";
		}
		return result;
	}

	/**
	 * Identity only: a copy made with the copy constructor or rebuilt from a Parcel is not equal
	 * to its source, so list lookups such as contains and remove match only the same instance.
	 * hashCode is inherited from Object, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		return (this == obj);
	}
	
	private String converFileManagerPathToWebDavPath(String fmPath, String davPath) {
		if (fmPath == null || fmPath.equals("")) {
			return "";
		} else {
			String[] assemblyParms = fmPath.split(":");
			String[] params = fmPath.split("&");
			String sourcePath = "";
			String sourceFile = "";
			for (int i = 0; i < params.length; i++) {
				if (params[i].contains("source_path")) {
					sourcePath = params[i].substring("source_path".length() + 1);
					
					if (sourcePath.contains("%2F")) {
						sourcePath = sourcePath.replace("%2F", "/");
					}					
				}
				
				if (params[i].contains("source_file")) {
					sourceFile = params[i].substring("source_file".length() + 1);
				}				
			}
			if (assemblyParms.length > 1) {
				return assemblyParms[0] + ":" + assemblyParms[1] + ":" + davPath + sourcePath + "/" + sourceFile;
			} else {
				return "";
			}
		}		
	}
	
	// Serialized as "key,value;key,value;..."
	private String ConverHashMapToString(HashMap<String, String> videoSupportInfo) {
		String result = "";
		if (videoSupportInfo != null) {
			for (Map.Entry<String, String> entry : videoSupportInfo.entrySet()) {
				result += entry.getKey() + "," + entry.getValue() + ";";
			}	
		}
		return result;	
	}
	
	/**
	 * Splits the text into entries at ';', then each entry at ','; the first part is the key and
	 * the second the value. "mp4_240,1;rtt_support,0;" yields two entries, because split drops the
	 * trailing empty piece. An entry with no comma throws ArrayIndexOutOfBoundsException, and null
	 * or "" gives an empty map.
	 */
	private HashMap<String, String> ConverStringToHashMap(String dataString) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (dataString != null && !dataString.isEmpty()) {
			String[] data = dataString.split(";");
			for (int i = 0; i < data.length; i++) {
				// The -1 limit keeps a trailing empty value, so "k," maps "k" to "" instead of
				// leaving kv with one element.
				String[] kv = data[i].split(",", -1);
				hashMap.put(kv[0], kv[1]);
			}
			
			// The map can be empty here only when every piece was empty, as for ";;": split drops
			// trailing empty strings and returns an empty array. The whole text is then stored as
			// both key and value, giving {";;"=";;"}.
			if (hashMap.size() == 0) {
				hashMap.put(dataString, dataString);
			}
		} 
	
		return hashMap;
	}
}
