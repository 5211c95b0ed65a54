/*
 * Holds audio metadata as strings on top of a QCL_FileItem and moves it through copies and Android
 * Parcels. Many fields shadow a base-class field: their setters write both copies, and their
 * getters return this class's value unless it is null or empty, in which case they return the
 * base-class value. An entry can start empty, be copied from another entry, be filled from a plain
 * QCL_FileItem, or be rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and audioEntry must also list any field that is added.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QCL_AudioEntry.java : Encapsulate audio information
 * 
 */
public class QCL_AudioEntry extends QCL_FileItem implements Parcelable {

	/**
	 * Every field starts as an empty string, so the fallback getters report the base-class value
	 * until a setter, a copy or a Parcel fills the local one.
	 */
	private String fileName = "";
	private String fileType = "";
	private String extension = "";
	private String linkID = "";
	private String songID = "";
	private String imagePath = "";
	private String audioPlayTime = "";
	private String title = "";
	private String artist = "";
	private String album = "";
	private String trackNumber = "";
	private String genre = "";
	private String year = "";
	private String favorite = "";
	private String path = "";
	private String url = "";
	private String publicValue = "";
	private String albumArtist = "";
	private String useCount = "";
	/**
	 * The QCL_FileItem constructor builds this from path and name, but setPath and setFileName do
	 * not rebuild it, so it can fall out of step with them.
	 */
	private String filePath = "";
	private String formatID = "";
	private String mediaType = "";
	private String iOrderNr = "";
	private String did = "";
	private String rating = "";
	private String expiration = "";
	private String isExpired = "";
	private String owner = "";
	private String shared = "";
	private String editbyo = "";
	private String plType = "";
	private String dateCreated = "";
	private String disc = "";
	private String order = "";
	private String prefix = "";
	private String fileSize = "";
	private String realPath = "";

	/**
	 * The filter settings travel with the entry through audioEntry and the Parcel. They are never
	 * filled from a QCL_FileItem and have no base-class counterpart.
	 */
	private String filterFolder = "";
	private String filterTitle = "";
	private String filterArtist = "";
	private String filterAlbum = "";
	private String filterGenre = "";
	private String filterYear = "";
	private String filterRating = "";
	private String filterYearOperator = "";
	private String filterRatingOperator = "";

	/**
	 * Creates an entry whose own fields are all empty strings.
	 */
	public QCL_AudioEntry() {

	}// end of QCL_AudioEntry()

	/**
	 * Copies through audioEntry, which reads src's getters, so fallback values become this entry's
	 * own values. Example: if src has fileName "" and base name "a.mp3", the copy's fileName is
	 * "a.mp3". A null src leaves an empty entry.
	 */
	public QCL_AudioEntry(QCL_AudioEntry src) {
		audioEntry(src);
	}// end of QCL_AudioEntry()

	/**
	 * Copies the base-class state with fileItem, then fills only the audio fields a QCL_FileItem
	 * carries. Fields such as songID, title, rating and every filter keep "". A null source gives
	 * an empty entry.
	 */
	public QCL_AudioEntry(QCL_FileItem src) {
		if (src == null) {
			return;
		}
		fileItem(src);
		// getExtention is the base-class method of that spelling, not this class's getExtension.
		fileName = src.getName();
		extension = src.getExtention();
		// fall back to the duration when no play time is given
		if ((src.getAudioPlaytime() == null) || (src.getAudioPlaytime().equals(""))) {
			audioPlayTime = src.getDuration();
		} else {
			audioPlayTime = src.getAudioPlaytime();
		}
		artist = src.getArtist();
		album = src.getAlbum();
		trackNumber = src.getTrackNumber();
		genre = src.getGenre();
		path = src.getPath();
		linkID = src.getLinkID();
		year = src.getYear();
		albumArtist = src.getAlbumArtist();
		// discNumber has no declaration in this class, so this assigns a field inherited from
		// QCL_FileItem.
		discNumber = src.getDiscNumber();
		// Example: path "/Music" and name "a.mp3" give "/Music/a.mp3". Through string
		// concatenation, a null path gives "null/a.mp3".
		filePath = src.getPath() + "/" + src.getName();
		fileSize = src.getSize();
	}// end of QCL_AudioEntry()

	/**
	 * Parcelable support
	 */
	@Override
	public int describeContents() {
		// Zero tells Android that the flattened data holds no file descriptors or other special
		// objects.
		return 0;
	}// end of describeContents()

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base-class data goes first, and the Parcel constructor calls super.fileItem(in) at
		// the same point. Parcel values are read back only by position, so any reordering or
		// insertion here must be mirrored in that constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(fileName);
		dest.writeString(fileType);
		dest.writeString(extension);
		dest.writeString(linkID);
		dest.writeString(songID);
		dest.writeString(imagePath);
		dest.writeString(audioPlayTime);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(trackNumber);
		dest.writeString(genre);
		dest.writeString(year);
		dest.writeString(favorite);
		dest.writeString(path);
		dest.writeString(url);
		dest.writeString(publicValue);
		dest.writeString(albumArtist);
		dest.writeString(useCount);
		dest.writeString(filePath);
		dest.writeString(formatID);
		dest.writeString(mediaType);
		dest.writeString(iOrderNr);
		dest.writeString(did);
		dest.writeString(rating);
		dest.writeString(expiration);
		dest.writeString(isExpired);
		dest.writeString(owner);
		dest.writeString(shared);
		dest.writeString(editbyo);
		dest.writeString(plType);
		dest.writeString(dateCreated);
		dest.writeString(disc);
		dest.writeString(order);
		dest.writeString(prefix);
		dest.writeString(fileSize);
		dest.writeString(realPath);

		// The filter fields come last, after realPath, in the exact order the Parcel constructor
		// reads them.
		dest.writeString(filterFolder);
		dest.writeString(filterTitle);
		dest.writeString(filterArtist);
		dest.writeString(filterAlbum);
		dest.writeString(filterGenre);
		dest.writeString(filterYear);
		dest.writeString(filterRating);
		dest.writeString(filterYearOperator);
		dest.writeString(filterRatingOperator);
	}// end of writeToParcel()

	// must add follow code for implements Parcelable
	public static final Parcelable.Creator<QCL_AudioEntry> CREATOR = new Parcelable.Creator<QCL_AudioEntry>() {
		// 必須實作的方法
		public QCL_AudioEntry createFromParcel(Parcel in) {
			// Android finds this static CREATOR by name to rebuild entries, and each entry is then
			// read by the Parcel constructor.
			return new QCL_AudioEntry(in);
		}// end of creatFromParcel()

		// 必須實作的方法
		public QCL_AudioEntry[] newArray(int size) {
			// Used by Android to size arrays of entries. The slots start as null.
			return new QCL_AudioEntry[size];
		}// end of newArray()
	};// end of CREATOR

	/**
	 * A null Parcel returns before any read and leaves every field as "". readString gives null
	 * for a string that was written as null, and the fallback getters treat that the same as
	 * empty.
	 */
	public QCL_AudioEntry(Parcel in) {
		if (in == null) {
			return;
		}
		super.fileItem(in);
		// Each read matches one write in writeToParcel. Swapping two reads would load each value
		// into the other's field, and a missing read would shift every later field.
		this.fileName = in.readString();
		this.fileType = in.readString();
		this.extension = in.readString();
		this.linkID = in.readString();
		this.songID = in.readString();
		this.imagePath = in.readString();
		this.audioPlayTime = in.readString();
		this.title = in.readString();
		this.artist = in.readString();
		this.album = in.readString();
		this.trackNumber = in.readString();
		this.genre = in.readString();
		this.year = in.readString();
		this.favorite = in.readString();
		this.path = in.readString();
		this.url = in.readString();
		this.publicValue = in.readString();
		this.albumArtist = in.readString();
		this.useCount = in.readString();
		this.filePath = in.readString();
		this.formatID = in.readString();
		this.mediaType = in.readString();
		this.iOrderNr = in.readString();
		this.did = in.readString();
		this.rating = in.readString();
		this.expiration = in.readString();
		this.isExpired = in.readString();
		this.owner = in.readString();
		this.shared = in.readString();
		this.editbyo = in.readString();
		this.plType = in.readString();
		this.dateCreated = in.readString();
		this.disc = in.readString();
		this.order = in.readString();
		this.prefix = in.readString();
		this.fileSize = in.readString();
		this.realPath = in.readString();

		this.filterFolder = in.readString();
		this.filterTitle = in.readString();
		this.filterArtist = in.readString();
		this.filterAlbum = in.readString();
		this.filterGenre = in.readString();
		this.filterYear = in.readString();
		this.filterRating = in.readString();
		this.filterYearOperator = in.readString();
		this.filterRatingOperator = in.readString();
	}// end of constructor QCL_AudioEntry

	/**
	 * Copies the file item data and all audio fields from another entry.
	 * 
	 */
	public void audioEntry(QCL_AudioEntry src) {
		if (src == null) {
			return;
		}
		// Fields are assigned directly after super.fileItem(src), so none of the values taken
		// through the fallback getters is written back into this entry's base-class copies.
		super.fileItem(src);
		this.fileName = src.getFileName();
		this.fileType = src.getFileType();
		// This calls the inherited getExtention, which has no local fallback, unlike getExtension
		// in this class.
		this.extension = src.getExtention();
		this.linkID = src.getLinkID();
		this.songID = src.getSongID();
		this.imagePath = src.getImagePath();
		this.audioPlayTime = src.getAudioPlayTime();
		this.title = src.getTitle();
		this.artist = src.getArtist();
		this.album = src.getAlbum();
		this.trackNumber = src.getTrackNumber();
		this.genre = src.getGenre();
		this.year = src.getYear();
		this.favorite = src.getFavorite();
		this.path = src.getPath();
		this.url = src.getUrl();
		this.publicValue = src.getPublicValue();
		this.albumArtist = src.getAlbumArtist();
		this.useCount = src.getUseCount();
		this.filePath = src.getFilePath();
		this.formatID = src.getFormatID();
		this.mediaType = src.getMediaType();
		this.iOrderNr = src.getiOrderNr();
		this.did = src.getDid();
		this.rating = src.getRating();
		this.expiration = src.getExpiration();
		this.isExpired = src.getIsExpired();
		this.owner = src.getOwner();
		this.shared = src.getShared();
		this.editbyo = src.getEditbyo();
		this.plType = src.getPlType();
		this.dateCreated = src.getDateCreated();
		this.disc = src.getDisc();
		this.order = src.getOrder();
		this.prefix = src.getPrefix();
		this.fileSize = src.getFileSize();
		this.realPath = src.getRealPath();

		this.filterFolder = src.getFilterFolder();
		this.filterTitle = src.getFilterTitle();
		this.filterArtist = src.getFilterArtist();
		this.filterAlbum = src.getFilterAlbum();
		this.filterGenre = src.getFilterGenre();
		this.filterYear = src.getFilterYear();
		this.filterRating = src.getFilterRating();
		this.filterYearOperator = src.getFilterYearOperator();
		this.filterRatingOperator = src.getFilterRatingOperator();
	}// end of audioEntry()

	/**
	 * Returns fileName unless it is null or "", and otherwise returns the base name, so an entry
	 * filled only through the base class still reports a name.
	 */
	public String getFileName() {
		if ((fileName != null) && (!fileName.equals(""))) {
			return fileName;
		} else {
			return super.name;
		}
	}// end of getFileName()

	/**
	 * Both copies are written, so passing "" makes getFileName fall back to super.name, which is
	 * then "" as well.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		super.name = fileName;
	}// end of setFileName()

	public String getFileType() {
		if ((fileType != null) && (!fileType.equals(""))) {
			return fileType;
		} else {
			return super.type;
		}
	}// end of getFileType()

	public void setFileType(String fileType) {
		this.fileType = fileType;
		super.type = fileType;
	}// end of setFileType()

	/**
	 * Uses the same fallback, here to the base field spelled extention.
	 */
	public String getExtension() {
		if ((extension != null) && (!extension.equals(""))) {
			return extension;
		} else {
			return super.extention;
		}
	}// end of getExtension()

	public void setExtension(String extension) {
		this.extension = extension;
		super.extention = extension;
	}// end of setExtension()

	/**
	 * The local field and the base field share the name linkID, so super is needed to reach the
	 * hidden base copy.
	 */
	public String getLinkID() {
		if ((linkID != null) && (!linkID.equals(""))) {
			return linkID;
		} else {
			return super.linkID;
		}
	}// end of getLinkID()

	public void setLinkID(String linkID) {
		this.linkID = linkID;
		super.linkID = linkID;
	}// end of setLinkID()

	/**
	 * songID has no base-class counterpart. After a Parcel read it can be null.
	 */
	public String getSongID() {
		return songID;
	}// end of getSongID()

	public void setSongID(String songID) {
		this.songID = songID;
	}// end of setSongID()

	public String getImagePath() {
		return imagePath;
	}// end of getImagePath()

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}// end of setImagePath()

	/**
	 * Falls back to the base audioPlaytime, not to the duration. The duration is used only by the
	 * QCL_FileItem constructor.
	 */
	public String getAudioPlayTime() {
		if ((audioPlayTime != null) && (!audioPlayTime.equals(""))) {
			return audioPlayTime;
		} else {
			return super.audioPlaytime;
		}
	}// end of getAudioPlayTime()

	public void setAudioPlayTime(String audioPlayTime) {
		this.audioPlayTime = audioPlayTime;
		super.audioPlaytime = audioPlayTime;
	}// end of setAudioPlayTime()

	public String getTitle() {
		if ((title != null) && (!title.equals(""))) {
			return title;
		} else {
			return super.title;
		}
	}// end of getTitle()

	public void setTitle(String title) {
		this.title = title;
		super.title = title;
	}// end of setTitle()

	public String getArtist() {
		if ((artist != null) && (!artist.equals(""))) {
			return artist;
		} else {
			return super.artist;
		}
	}// end of getArtist()

	public void setArtist(String artist) {
		this.artist = artist;
		super.artist = artist;
	}// end of setArtist()

	/**
	 * setAlbum writes both copies, but this returns only the local field with no fallback.
	 */
	public String getAlbum() {
		return album;
	}// end of getAlbum()

	public void setAlbum(String album) {
		this.album = album;
		super.album = album;
	}// end of setAlbum()

	public String getTrackNumber() {
		if ((trackNumber != null) && (!trackNumber.equals(""))) {
			return trackNumber;
		} else {
			return super.trackNumber;
		}
	}// end of getTrackNumber()

	public void setTrackNumber(String trackNumber) {
		this.trackNumber = trackNumber;
		super.trackNumber = trackNumber;
	}// end of setTrackNumber()

	public String getGenre() {
		if ((genre != null) && (!genre.equals(""))) {
			return genre;
		} else {
			return super.genre;
		}
	}// end of getGenre()

	public void setGenre(String genre) {
		this.genre = genre;
		super.genre = genre;
	}// end of setGenre()

	/**
	 * As with album, the setter writes both copies but this reads only the local field.
	 */
	public String getYear() {
		return year;
	}// end of getYear()

	public void setYear(String year) {
		this.year = year;
		super.year = year;
	}// end of setYear()

	public String getFavorite() {
		return favorite;
	}// end of getFavorite()

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}// end of setFavorite()

	public String getPath() {
		if ((path != null) && (!path.equals(""))) {
			return path;
		} else {
			return super.path;
		}
	}// end of getPath()

	/**
	 * Does not rebuild filePath, so after a call the two can disagree.
	 */
	public void setPath(String path) {
		this.path = path;
		super.path = path;
	}// end of setPath()

	public String getUrl() {
		return url;
	}// end of getUrl()

	public void setUrl(String url) {
		this.url = url;
	}// end of setUrl()

	public String getPublicValue() {
		return publicValue;
	}// end of getPublicValue()

	public void setPublicValue(String publicValue) {
		this.publicValue = publicValue;
	}// end of setPublicValue()

	/**
	 * Only the QCL_FileItem constructor and audioEntry fill this from a source. The setter touches
	 * only this field.
	 */
	public String getAlbumArtist() {
		return albumArtist;
	}// end of getAlbumArtist()

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}// end of setAlbumArtist()

	public String getUseCount() {
		return useCount;
	}// end of getUseCount()

	public void setUseCount(String useCount) {
		this.useCount = useCount;
	}// end of setUseCount()

	/**
	 * Returned as stored and not derived from path and fileName when read.
	 */
	public String getFilePath() {
		return filePath;
	}// end of getFilePath()

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}// end of setFilePath()

	public String getFormatID() {
		return formatID;
	}// end of getFormatID()

	public void setFormatID(String formatID) {
		this.formatID = formatID;
	}// end of setFormatID()

	public String getMediaType() {
		return mediaType;
	}// end of getMediaType()

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}// end of setMediaType()

	public String getiOrderNr() {
		return iOrderNr;
	}// end of getiOrderNr()

	public void setiOrderNr(String iOrderNr) {
		this.iOrderNr = iOrderNr;
	}// end of setiOrderNr()

	public String getDid() {
		return did;
	}// end of getDid()

	public void setDid(String did) {
		this.did = did;
	}// end of setDid()

	public String getRating() {
		return rating;
	}// end of getRating()

	public void setRating(String rating) {
		this.rating = rating;
	}// end of setRating()

	public String getExpiration() {
		return expiration;
	}// end of getExpiration()

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}// end of setExpiration()

	public String getIsExpired() {
		return isExpired;
	}// end of getIsExpired()

	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}// end of setIsExpired()

	public String getOwner() {
		return owner;
	}// end of getOwner()

	public void setOwner(String owner) {
		this.owner = owner;
	}// end of setOwner()

	public String getShared() {
		return shared;
	}// end of getShared()

	public void setShared(String shared) {
		this.shared = shared;
	}// end of setShared()

	public String getEditbyo() {
		return editbyo;
	}// end of getEditbyo()

	public void setEditbyo(String editbyo) {
		this.editbyo = editbyo;
	}// end of setEditbyo()

	public String getPlType() {
		return plType;
	}// end of getPlType()

	public void setPlType(String plType) {
		this.plType = plType;
	}// end of setPlType()

	public String getDateCreated() {
		return dateCreated;
	}// end of getDateCreated()

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}// end of setDateCreated()

	public String getDisc() {
		return disc;
	}// end of getDisc()

	public void setDisc(String disc) {
		this.disc = disc;
	}// end of setDisc()

	public String getOrder() {
		return order;
	}// end of getOrder()

	public void setOrder(String order) {
		this.order = order;
	}// end of setOrder()

	public String getPrefix() {
		return prefix;
	}// end of getPrefix()

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}// end of setPrefix()

	/**
	 * Falls back to the base size. For example, an empty fileSize with super.size "1024" returns
	 * "1024".
	 */
	public String getFileSize() {
		if ((fileSize != null) && (!fileSize.equals(""))) {
			return fileSize;
		} else {
			return super.size;
		}
	}// end of getFileSize()

	/**
	 * Both copies are written, so getFileSize and base-class readers agree after this call.
	 */
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
		super.size = fileSize;
	}// end of setFileSize()

	public String getRealPath() {
		return realPath;
	}// end of getRealPath()

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}// end of setRealPath()

	/**
	 * The filter getters and setters keep plain values with no base-class link, and this class
	 * applies no filtering itself.
	 */
	public String getFilterFolder() {
		return filterFolder;
	}

	public void setFilterFolder(String filterFolder) {
		this.filterFolder = filterFolder;
	}

	public String getFilterTitle() {
		return filterTitle;
	}

	public void setFilterTitle(String filterTitle) {
		this.filterTitle = filterTitle;
	}

	public String getFilterArtist() {
		return filterArtist;
	}

	public void setFilterArtist(String filterArtist) {
		this.filterArtist = filterArtist;
	}

	public String getFilterAlbum() {
		return filterAlbum;
	}

	public void setFilterAlbum(String filterAlbum) {
		this.filterAlbum = filterAlbum;
	}

	public String getFilterGenre() {
		return filterGenre;
	}

	public void setFilterGenre(String filterGenre) {
		this.filterGenre = filterGenre;
	}

	public String getFilterYear() {
		return filterYear;
	}

	public void setFilterYear(String filterYear) {
		this.filterYear = filterYear;
	}

	public String getFilterRating() {
		return filterRating;
	}

	public void setFilterRating(String filterRating) {
		this.filterRating = filterRating;
	}

	public String getFilterYearOperator() {
		return filterYearOperator;
	}

	public void setFilterYearOperator(String filterYearOperator) {
		this.filterYearOperator = filterYearOperator;
	}

	/**
	 * The operator is stored as given, and nothing here checks it against filterRating.
	 */
	public String getFilterRatingOperator() {
		return filterRatingOperator;
	}

	public void setFilterRatingOperator(String filterRatingOperator) {
		this.filterRatingOperator = filterRatingOperator;
	}

}// end of QCL_AudioEntry
