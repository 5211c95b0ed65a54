/*
 * Integer result codes as plain constants: LOGIN_ codes for login outcomes and URL_STATUS_ codes
 * for URL check outcomes. Declaration order does not follow numeric order and the numbers have
 * gaps, for example 26 to 31 and 44 to 47, but every value in the class is distinct, so any two
 * constants can sit in the same switch or map without clashing. A new code needs a number checked
 * against the whole list, not just its neighbour in the file.
 */
package com.lanmetro.common.library.definevalue;

/**
 *
 * this file is for login result codes
 *
 */
public class QCL_LoginResult {
    /**
     * Zero marks success; 0 through 25 form one unbroken run.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_NO_NETWORK = 1;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED = 2;
    public static final int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD = 3;
    public static final int LOGIN_SETREQUEST_EOFEXCEPTION = 4;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED_TUTK_EOFEXCEPTION = 5;
    public static final int LOGIN_CANCELLED = 6;
    public static final int LOGIN_CHECK_MAC0_FAILED = 7;
    public static final int LOGIN_NAS_NOT_FOUND = 8;
    public static final int LOGIN_USER_NOT_FOUND = 9;
    public static final int LOGIN_SHOW_SELECT_DLG = 10;
    public static final int LOGIN_NAS_FW_ERROR = 11;
    public static final int LOGIN_MAC0_ERROR = 12;
    public static final int LOGIN_FILE_STATION_NOT_ENABLE_ADMIN = 13;
    public static final int LOGIN_FILE_STATION_NOT_ENABLE_NO_ADMIN = 14;
    public static final int LOGIN_FILE_STATION_NO_PERMISSION = 15;
    public static final int LOGIN_PHOTO_STATION_PERMISSION_DENY = 16;
    public static final int LOGIN_PHOTO_STATION_NOT_ENABLE_ADMIN = 17;
    public static final int LOGIN_PHOTO_STATION_NOT_ENABLE_NO_ADMIN = 18;
    public static final int LOGIN_PHOTO_STATION_NO_PERMISSION = 19;
    public static final int LOGIN_MUSIC_STATION_NOT_ENABLE_ADMIN = 20;
    public static final int LOGIN_MUSIC_STATION_NOT_ENABLE_NO_ADMIN = 21;
    public static final int LOGIN_MUSIC_STATION_NO_PERMISSION = 22;
    public static final int LOGIN_WEB_SERVER_NOT_ENABLE_ADMIN = 23;
    public static final int LOGIN_WEB_SERVER_NOT_ENABLE_NO_ADMIN = 24;
    public static final int LOGIN_NOT_SUPPORT_MAX_APPVERSION = 25;
    /**
     * 36 to 43 continue after the VIDEO_STATION codes 32 to 35, which are declared further down.
     */
    public static final int LOGIN_PHOTO_STATION_NOT_INSTALL = 36;
    public static final int LOGIN_MUSIC_STATION_NOT_INSTALL = 37;
    public static final int LOGIN_STATION_NOT_ENABLE = 38;
    public static final int LOGIN_QGENIE_GUEST_NO_PERMISSION = 39;
    public static final int LOGIN_QMANAGER_NO_PERMISSION = 40;
    public static final int LOGIN_CERTIFICATE_EXCEPTION = 41;
    public static final int LOGIN_DOWNLOAD_STATION_NO_PERMISSION = 42;
    public static final int LOGIN_DOWNLOAD_STATION_NOT_INSTALL = 43;
    /**
     * 51 is declared before 50; placement in the file carries no meaning.
     */
    public static final int LOGIN_QSYNC_STATION_NOT_ENABLE_ADMIN = 51;
    public static final int LOGIN_TWO_STEP_VERIFICATION_HAVE_REACHED_MAXIMUM = 50;
    public static final int LOGIN_CONFIRM_NEED_TWO_STEP_VERIFICATION = 86;
    /**
     * These four fill 32 to 35, the run just before the PHOTO_STATION_NOT_INSTALL value of 36.
     */
    public static final int LOGIN_VIDEO_STATION_NOT_ENABLE_ADMIN = 32;
    public static final int LOGIN_VIDEO_STATION_NOT_ENABLE_NO_ADMIN = 33;
    public static final int LOGIN_VIDEO_STATION_NO_PERMISSION = 34;
    public static final int LOGIN_VIDEO_STATION_NOT_INSTALL = 35;
    public static final int LOGIN_CONNECT_TIMEOUT = 48;
    public static final int LOGIN_NEED_TWO_STEP_VERIFICATION = 49;
    public static final int LOGIN_FORCE_HTTPS_REDIRECT = 58;
    /**
     * Sits at 129, directly after URL_STATUS_FAIL_SSL_REDIRECT_ERROR at 128 at the end of the
     * class.
     */
    public static final int LOGIN_SSL_REDIRECT_ERROR = 129;
    public static final int LOGIN_VOLUME_READ_DELETABLE = 130;
    public static final int LOGIN_DEVICE_NOT_SUPPORT = 131;
    public static final int LOGIN_DEVICE_APPCENTER_ERROR = 132;
    public static final int LOGIN_NEED_SETUP_TWO_STEP_VERIFICATION = 137;
    /**
     * The INSTALLING codes are scattered: 87, 88, 89, 97, 98 and 99.
     */
    public static final int LOGIN_MUSIC_STATION_INSTALLING = 98;
    public static final int LOGIN_PHOTO_STATION_INSTALLING = 97;
    public static final int LOGIN_VIDEO_STATION_INSTALLING = 87;
    public static final int LOGIN_QMAIL_AGENT_INSTALLING = 89;
    /**
     * The QMAIL_AGENT codes use 81, 82, 83 and 89, with 84 to 88 taken by other stations.
     */
    public static final int LOGIN_QMAIL_AGENT_NOT_ENABLE_ADMIN = 83;
    public static final int LOGIN_QMAIL_AGENT_NOT_INSTALL  = 81;
    public static final int LOGIN_QMAIL_AGENT_NOT_ENABLE_NO_ADMIN  = 82;
    public static final int LOGIN_DOWNLOAD_STATION_NOT_ENABLE_ADMIN = 84;
    public static final int LOGIN_DOWNLOAD_STATION_NOT_ENABLE_NO_ADMIN  = 85;
    public static final int LOGIN_DOWNLOAD_STATION_INSTALLING = 88;
    public static final int LOGIN_QSYNC_STATION_NOT_ENABLE_NO_ADMIN  = 101;
    public static final int LOGIN_QSYNC_STATION_INSTALLING = 99;
    public static final int LOGIN_QSYNC_STATION_NOT_INSTALL = 100;
    public static final int LOGIN_ES_NAS_FW_ERROR = 73;
    public static final int LOGIN_MEDIALIB_NOT_ENABLE = 72;
    public static final int LOGIN_HOME_FOLDER_DISABLED = 55;
    public static final int LOGIN_QSYNC_DEVICE_BLOCKED = 56;
    public static final int LOGIN_QSYNC_DEVICE_WIPED = 57;
    /**
     * Together with 256 to 258 declared below, these make the block 256 to 261; 512 is the largest
     * value in the class.
     */
    public static final int LOGIN_VERIFICATION_CODE_WITH_FORCE_QR_CODE = 259;
    public static final int LOGIN_PASSWORD_EXPIRY = 260;
    public static final int LOGIN_SECURITY_NEED_UI_INPUT = 261;
    public static final int LOGIN_NO_SYSTEM_SESSION = 512;

    /**
     * A generic four-code set, 112 to 115, following the same not-enabled admin, not-enabled
     * no-admin, no-permission, not-installed pattern as the per-station codes.
     */
    public static final int LOGIN_STATION_NOT_ENABLE_ADMIN = 112;
    public static final int LOGIN_STATION_NOT_ENABLE_NO_ADMIN = 113;
    public static final int LOGIN_STATION_NO_PERMISSION = 114;
    public static final int LOGIN_STATION_NOT_INSTALL = 115;

    public static final int LOGIN_WAITING_STATION_ENABLE = 63;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED_TWO_STEP = 144;

    public static final int LOGIN_USER_NOT_EXIST = 53;
    public static final int LOGIN_QSYNC_INIT_FAILURE = 54;

    public static final int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD_NO_CUID = 256;

    public static final int LOGIN_NOT_QSYNC_USER = 52;

    public static final int LOGIN_APP_VERSION_NOT_COMPATIBLE_WITH_THE_FIRMWARE = 59;
    public static final int LOGIN_NAS_ACCOUNT_AUTHENTICATION_FAILED = 60;
    public static final int LOGIN_NAS_FIRMWARE_NOT_COMPATIBLE_WITH_APP_VERSION = 61;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED_CONTINUE = 62;
    public static final int LOGIN_QUERY_INSTALL_STATION_NO_NETWORK = 257;

    public static final int LOGIN_QID_EXPIRE_ERROR = 96;

    public static final int LOGIN_PRECONDITION_INVALID = 258;

    /**
     * URL_STATUS_ codes share one numeric space with the LOGIN_ codes and occupy 64 to 71; since
     * both families are plain ints, nothing but the value tells them apart. By name, 64, 68 and 69
     * are successes and the rest failures.
     */
    public static final int URL_STATUS_SUCCESS_HAS_RESPONSE = 64;
    public static final int URL_STATUS_FAIL_INVALID_CERTIFICATE = 65;
    public static final int URL_STATUS_FAIL_TIMEOUT = 66;
    public static final int URL_STATUS_FAIL_RESPONSE_ERROR = 67;
    public static final int URL_STATUS_SUCCESS_INVALID_CERTIFICATE_NAME = 68;
    public static final int URL_STATUS_SUCCESS_WHITELIST = 69;
    public static final int URL_STATUS_FAIL_CONNECTION_EXCEPTION = 70;
    public static final int URL_STATUS_FAIL_SKIP = 71;

    /**
     * Placed apart from the 64 to 71 block at 128, next to LOGIN_SSL_REDIRECT_ERROR at 129.
     */
    public static final int URL_STATUS_FAIL_SSL_REDIRECT_ERROR = 128;
}
