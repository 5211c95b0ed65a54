package com.zendavel.qdk.qtshttp.system;

public class SYSDefineValue {
	//---Volume Status Value---------------------------------------------------------------------------------------------------
	public static final int VOLUME_STATUS_UNKNOWN = -1;
	public static final int VOLUME_STATUS_READY	 	= 0;
	
	//---VOLUME TO QPKG CHOOSE CODE Value-------------------------------------------------------------------------------------------------
	/**
	 * Install APP only on default volume 
	 */
	public static final int QPKG_TO_VOLUME_CHOOSE_TO_DEFAULT_ONLY	= 0;
	/**
	 * Install APP on SSD RAID1 or user-chosen volume
	 */
	public static final int QPKG_TO_VOLUME_CHOOSE_TO_INSTALL			= 1;
	/**
	 * Migrate APP to SSD RAID1, then install to other volume.
	 */
	public static final int QPKG_TO_VOLUME_CHOOSE_TO_MIGRATE			= 2;
	/**
	 * Install APP to both other volume and SSD RAID1
	 */
	public static final  int QPKG_TO_VOLUME_CHOOSE_TO_INSTALL_MIGRATE =3;
	//---APP Center QPKG Status Value---------------------------------------------------------------------------------------------------
	/**
	 * Unknown status
	 */
	public static final int APP_CENTER_QPKG_STATUS_UNKNOWN = -1;
	/**
	 * Download in queue
	 */
	public static final int APP_CENTER_QPKG_STATUS_QUEUE 		= 0;
	
	/**
	 * Downloading 
	 */
	public static final int APP_CENTER_QPKG_STATUS_DOWNLOAD  = 1;
	
	/**
	 * Downloading is completed , APP is installing
	 */
	public static final int APP_CENTER_QPKG_STATUS_INSTALL   = 2;
	
	/**
	 * APP is not installed
	 */
	public static final int APP_CENTER_QPKG_STATUS_NULL 		= 3;
	/**
	 * Download and Install complete
	 */
	public static final int APP_CENTER_QPKG_STATUS_COMPLETE	= 4;
	
	//---APP Center QPKG Type Value---------------------------------------------------------------------------------------------------
	/**
	 * Unknown type
	 */
	public static final int APP_CENTER_QPKG_TYPE_NONE			= -1;
	/**
	 * QPKG is VIDEO_STATION
	 */
	public static final int APP_CENTER_QPKG_TYPE_VIDEO_STATION	= 0;
	/**
	 * Qpkg is PHOTO_STATION
	 */
	public static final int APP_CENTER_QPKG_TYPE_PHOTO_STATION	= 1;
	/**
	 * Qpkg is MUSIC_STATION
	 */
	public static final int APP_CENTER_QPKG_TYPE_MUSIC_STATION	= 2;
	/**
	 * Qpkg is DOWNLOAD_STATION
	 */
	public static final int APP_CENTER_QPKG_TYPE_DOWNLOAD_STATION  = 3;
	/**
	 * Qpkg is QMAIL_AGENT
	 */
	public static final int APP_CENTER_QPKG_TYPE_QMAIL_AGENT		= 4;
	/**
	 * Qpkg is QSIRCH_AGENT
	 */
	public static final int APP_CENTER_QPKG_TYPE_QSIRCH_AGENT     = 5;
}
