/*
 * Holds minimum version strings in major.minor.patch form, one per feature or login check, grouped
 * by app, with no methods or state. Each has the dotted form that QCL_FirmwareParserUtil's
 * comparisons read, taking up to three parts as numbers, so 4.10.0 counts above 4.9.0.
 */
package com.lanmetro.common.library.util;

public class QCL_FirmwareLimit {

    /**
     * qfile app limit
     */
    public static final String LOGIN_QFILE_PREMISSION = "3.8.0";
    /**
     * qfile app limit
     */
    public static final String LOGIN_QFILE_ES_FW_LIMIT = "1.1.2";
    /**
     * Equals the 3.8.0 value above it, so with validNASFWversion both checks pass or fail together
     * for any firmware.
     */
    public static final String LOGIN_QFILE_GENERIC_FW_LIMIT = "3.8.0";
    public static final String LOGIN_QFILE_FUJITSU_FW_LIMIT = "3.8.0";

    /**
     * qmanager app limit
     */
    public static final String LOGIN_QMANAGER_FW_LIMIT = "4.0.0";
    /**
     * Lower than the 4.0.0 limit above it, so firmware 3.9.0 meets this check but not that one,
     * because 3 is below 4 in the first part.
     */
    public static final String LOGIN_QMANAGER_GERERIC_FW_LIMIT = "3.8.0";
    public static final String LOGIN_QMANAGER_FUJITSU_FW_LIMIT = "4.0.0";

    /**
     * Qmail app limit
     */
    public static final String LOGIN_QMAIL_FW_LIMIT = "4.2.2";
    /**
     * Compared part by part, a current version of 1.0.9 fails this limit while 1.1.0 and 1.10.0
     * meet it, since 10 counts above 1.
     */
    public static final String QMAIL_INSTANT_BACKUP_SWITCH_LIMIT = "1.1.0";
    public static final String QMAIL_DRAFT_CONTENT_STATION_LIMIT = "1.0.2";

    /**
     * QNotes app limit
     */
    public static final String LOGIN_QNOTES3_FW_LIMIT = "4.3.0";

    /**
     * qget app limit
     */
    public static final String LOGIN_QGET_FW_LIMIT = "4.0.0";
    public static final String LOGIN_QGET_2_2_0_FW_LIMIT = "4.2.0";

    /**
     * qphotolite app limit
     */
    public static final String LOGIN_QPHOTOLITE_FW_LIMIT = "3.8.0";
    /**
     * Sits above the 3.8.0 limit before it, so a 3.8.0 version meets that one yet fails this.
     */
    public static final String QPHOTO_VERSION_CONTROL = "4.0.0";

    /**
     * qphoto app limit
     */
    public static final String LOGIN_QPHOTO_FW_LIMIT = "4.0.0";
    @Deprecated
    public static final String LOGIN_QPHOTO_WEBSOCKET_FW_LIMIT = "4.3.0";
    @Deprecated
    public static final String LOGIN_QPHOTO_WEBSOCKET_EX_FW_LIMIT = "4.3.3";
    public static final String QPHOTO_VERSION_CONTROL_FW4_1 = "4.1.0";
    public static final String QPHOTO_VERSION_CONTROL_FW4_2 = "4.2.0";
    public static final String QPHOTO_DMC_SUPPORT = "4.2.0";
    public static final String QPHOTO_VERSION_CONTROL_FW5_4 = "5.4.0";
    public static final String QPHOTO_VIEDO_REALTIME_TRANSCODING_SEEK_AND_SUBTITLE_SUPPORT_VERSION = "4.2.0";

    /**
     * QVideo app limit
     */
    public static final String LOGIN_QVIDEO_FW_LIMIT = "4.1.0";
    public static final String QVIDEO_RECENTLY_CHECK_FW_LIMIT_FW4_2 = "4.2.0";
    /**
     * Differs from the 2.3.1 value on the next line only in the patch part, so version 2.3.0 meets
     * this limit and not that one.
     */
    public static final String QVIDEO_ADVANCED_SUBTITLE_STATION_LIMIT = "2.3.0";
    public static final String QVIDEO_ADVANCED_SUBTITLE_APP_LIMIT = "2.3.1";
    public static final String QVIDEO_DETAIL_CLASSIFICATION_ADD_KTV_STATION_LIMIT = "2.4.2";
    public static final String QVIDEO_MULTIZONE_PLAY_WITH_JUMP_STATION_LIMIT = "2.5.2";
    /**
     * This and the next three share 5.0.0; any 4.x version fails all four, and any 5.x meets all
     * four.
     */
    public static final String QVIDEO_KICK_OFF_RECENTLY_STATION_LIMIT = "5.0.0";
    public static final String QVIDEO_DEFAULT_UPLOAD_PATH_NO_SLASH_STATION_LIMIT = "5.0.0";
    public static final String QVIDEO_VIDEO_STATION_5_SUPPORT_STATION_LIMIT = "5.0.0";
    public static final String QVIDEO_VIDEO_STATION_5_SHARE_LINK_STATION_LIMIT = "5.0.0";

    /**
     * QMusic app limit
     */
    public static final String LOGIN_QMUSIC_FW_LIMIT = "4.0.0";
    public static final String QMUSIC_PUBLIC_PLAYLIST_MANAGER_CONTROL_LIMIT = "4.1.0";
    public static final String QMUSIC_BLUETOOTH_SUPPORT_LIMIT = "4.2.0";
    public static final String QMUSIC_AIRPLAY_DLNA_SUPPORT_LIMIT = "4.2.0";
    public static final String QMUSIC_SORTING_SUPPORT_LIMIT = "4.0.0";
    /**
     * The WAV and MP3 limits are 4.1.2 while the FLV one is 3.8.0, so firmware 4.0.0 meets only
     * the FLV check.
     */
    public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_WAV_LIMIT = "4.1.2";
    public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_MP3_LIMIT = "4.1.2";
    public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_FLV_LIMIT = "3.8.0";
    public static final String QMUSIC_RATING_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FREQUENTLY_PLAY_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_DELETE_FILE_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_CLEAR_TRASH_CAN_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_MOVE_TO_PUBLIC_AREA_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_MOVE_TO_PRIVATE_COLLECTION_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_RECOVERY_FILE_SUPPORT_LIMIT = "4.0.0";

    // file station
    public static final String FILE_STATION_VIDEO_STREAMING_LIMIT = "3.8.0";

    /**
     * QSync app limit
     */
    public static final String LOGIN_QSYNC_STATION_LIMIT = "3.0.0";
    public static final String LOGIN_QSYNC_FW_LIMIT = "4.2.0";

    /**
     * Transcode use limit
     */
    public static final String VIDEO_REALTIME_TRANSCODE_MULTI_RESOLUTION_FW_LIMIT = "4.1.1";
    /**
     * 4.1.2 orders after the 4.1.1 on the line above by the patch part alone, so firmware 4.1.1
     * meets the multi-resolution check but not this one.
     */
    public static final String VIDEO_REALTIME_TRANSCODE_SUPPORT_SEEK_FW_LIMIT = "4.1.2";
    /**
     * Below the 4.1.0 limit on the next line, so 4.0.9 meets this but not that; 4.0.10 also orders
     * below 4.1.0, since the second parts are compared first.
     */
    public static final String VIDEO_TRANSCODE_MULTI_RESOLUTION_FW_LIMIT = "4.0.2";
    public static final String VIDEO_TRANSCODE_MORE_MULTI_RESOLUTION_FW_LIMIT = "4.1.0";
    public static final String VIDEO_TRANSCODE_NORMAL_USER_SHARE_LINK_FW_LIMIT = "4.1.0";

    // Tutk limit
    public static final String LOGIN_TUTK_FW_LIMIT = "4.0.0";

    /**
     * file station search limit
     */
    public static final String FILE_STATION_SEARCH_FW_LIMIT = "4.0.0";
    /**
     * file station rename limit<br/>
     * support file and folder rename
     */
    public static final String FILE_STATION_RENAME_FW_LIMIT = "4.3.0";
    /**
     * login station use system port fw
     */
    public static final String LOGIN_STATION_USE_SYSTEM_PORT_FW_LIMIT = "4.0.0";
    /**
     * file station sort support natural type with filename
     */
    public static final String FILE_STATION_SORT_NATURAL_SUPPORT_FW_LIMIT = "4.1.0";

    /**
     * file station support 360 fw
     */
    public static final String FILE_STATION_SUPPORT360_FW_LIMIT = "4.3.4";

    /**
     * file Share link support mutiple file fw
     */
    public static final String SHARE_LINK_MULTIPLE_FILE_SUPPORT_FW_LIMIT = "4.1.0";

    /**
     * get transcodeTask status fw
     */
    public static final String SUPPORT_TRANSCODE_GET_STATUS_FW_LIMIT = "4.2.1";

    /**
     * support select volume to install station
     */
    public static final String SUPPORT_SELECT_VOLUME_INSTALL_STATION_FW_LIMIT = "4.2.1";


    /**
     * support multi zone play
     */
    public static final String SYSTEM_MULTI_ZONE_VERSION_LIMIT = "4.2.0";

    /**
     * Shares 4.3.0 with the rename limit; with validNASFWversion a trailing letter in the NAS
     * version, as in 4.3.0a, is stripped before comparing, so that version still meets this.
     */
    public static final String SYSTEM_QSYNC_NEWVERSION_LIMIT = "4.3.0";


    /* VSS */

    /**
     * 支持HLS协议（buffer）的Video Station最低版本
     */

    public static final String VIDEO_STATION_HLS_SUPPORT_STATION_LIMIT = "5.2.0";
}
