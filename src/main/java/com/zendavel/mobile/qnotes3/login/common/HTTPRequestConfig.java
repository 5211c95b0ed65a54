/*
 * Each constant is a String.format template with no scheme. A caller prepends one, then fills host
 * and port first, then the remaining slots in the order they appear.
 */
package com.zendavel.mobile.qnotes3.login.common;

/**
 * URL templates for requests to the video API on the NAS.
 */
public interface HTTPRequestConfig {
//for control connection with QNAP Video Station in NAS 
	public final static String PS_FW4_BASE = "://%s:%s/video/api/";  
	/**
	 * Every template built on PS_FW4_BASE starts with host and port, so this one takes host, port
	 * and then sid.
	 */
	public final static String PS_COMMAND_FW4_VERIFY_SID					= PS_FW4_BASE+"list.php?sid=%s&t=albums&s=name&sd=ASC";
	public final static String PS_COMMAND_FW4_PLAY_VIDEO_BY_REALTIME_TRANSCODE  = PS_FW4_BASE+"video.php?a=display&f=%s&s=%s&sid=%s&rt=1&from=gphone";  //for transcode on the fly
	public final static String PS_COMMAND_FW4_GET_SMALL_THUMBNAIL_VIDEO		= PS_FW4_BASE+"thumb.php?s=2&m=display&t=video&f=%s&sid=%s&from=gphone";
	public final static String PS_COMMAND_FW4_GET_LARGE_THUMBNAIL_VIDEO		= PS_FW4_BASE+"thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone";
	public final static String PS_COMMAND_FW4_GET_VIDEO_FILE_BY_RESOLUTION	= PS_FW4_BASE+"video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone";  //for download to play
	
	public final static String COMMAND_GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS   = PS_FW4_BASE+"mediatool_api.php?act=get_ip_list&sid=%s&from=gphone";
	public final static String COMMAND_GET_DOMAIN_IP_LIST_FW4				  = PS_FW4_BASE+"utility.php?a=getAccessList&sid=%s&from=gphone";
	
	/**
	 * The argument order differs from its neighbours: sid comes before the file id here, while the
	 * video and thumbnail templates take the file id first.
	 */
	public final static String PS_COMMAND_FW4_DOWNLOAD_FILE					  = PS_FW4_BASE+"video.php?a=download&sid=%s&f=%s&from=gphone&h=0";

	public final static String PS_COMMAND_FW4_UPLOAD_FILE_TO_FOLDER				= PS_FW4_BASE+"upload.php?d=%s&sid=%s&from=gphone";
	/**
	 * Takes sid and then an h value, and adds no from parameter, unlike the folder and collection
	 * upload forms.
	 */
	public final static String PS_COMMAND_FW4_UPLOAD_FILE						= PS_FW4_BASE+"upload.php?sid=%s&h=%s";
	public final static String PS_COMMAND_FW4_UPLOAD_FILE_TO_COLLECTION       = PS_FW4_BASE+"upload.php?album=%s&sid=%s&from=gphone";
	
	public final static String PS_COMMAND_SHARE_VIDEO_LINK = "://%s:%s/video/play.php?a=%s";
	/**
	 * Five slots in order: host, port, sid, the ss value and the file id. The path is written out
	 * rather than built on PS_FW4_BASE.
	 */
	public final static String PS_COMMAND_GET_SUBTITLE = "://%s:%s/video/api/video.php?a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&from=gphone&e=UTF-8";
	/**
	 * Not built on PS_FW4_BASE, and its fourth slot is %d, so that argument must be an integer
	 * type or format throws.
	 */
	public final static String PS_COMMAND_IMAGE_LOADER_VIDEO_FILEID = "%sv&f=%s&s=%s&t=%d&n=%s&mt=%s";
}
