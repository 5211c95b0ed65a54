/*
 * Shared constant values: integer codes for four request methods, a folder path, keys for stored
 * preferences and bundle extras, and a station name. Fields in an interface are implicitly public
 * static final, so a class that implements it can use them without qualification.
 */
package com.zendavel.mobile.qnotes3.login.util;

public interface AppConstants {
    /**
     * The four codes 0 to 3 are distinct, so a caller can switch on them to pick a request method.
     */
    int GET_METHOD = 0;
    int POST_METHOD = 1;
    int PUT_METHOD = 2;
    int DELETE_METHOD = 3;

    /**
     * It starts with a slash, so it can be appended straight to a directory path that has no
     * trailing slash.
     */
    String EXTERNAL_DIR = "/QDJ";

    String PREFERENCES_PLAYER = "player";
    String PREFERENCES_DOWNLOAD_FOLDER_PATH = "download_folder_path";
    String PREFERENCES_LIVE_STREAMING_FOLDER_PATH = "streaming_folder_path";
    String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION = "video_playback_resolution";
    String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION_FROM_MOBILE = "video_res_from_mobile";
    String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION_FOR_STREAMING = "video_res_for_mobile";
    String PREFERENCES_WIFI_ONLY = "wifi_only_status";
    String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION = "transfer_status_notification";
    String PREFERENCES_SHOW_OPEN_VIDEO_MESSAGE = "video_message";
    String PREFERENCE_IMPORT_OPTIONS = "import_options";

    String IS_FIRST_USE = "is_first_use";
    String PREFERENCE_IMPORT_PHONEBOOK_ON = "import_phonebook_on";
    String PREFERENCES_SESSION = "session";
    String PREFERENCES_FOLDER_SIZE = "folder_size";
    String PREFERENCES_SYNC_SIZE = "sync_size";
    String PREFERENCES_PUSH_NOTIFICATION = "push_notification";
    /**
     * This key is mixed case while most others are lower case with underscores, so lookups should
     * use the constant rather than retype the string.
     */
    String PREFERENCES_IS_LOGIN = "isLogin";
    String PREFERENCES_NOTIFICATION_ID = "notification_Id";
    String SYNCTIME = "sync_time";
    String GOOGLE_ACCOUNT_ID = "google_account_id";
    String LAST_ACTIVITY = "last_activity";
    String SPLASH_ACTIVITY = "splash_activity";
    String ABOUT_ACTIVITY = "about_activity";
    String NAS_SID = "nas_sid";

    String BUNDLE_KEY_SERVER = "server";
    String STATION_NAME = "CloudLink";
    String CHANNEL_ID = "channel_id";
    String TRIGGER_BREAK = "trigger_break";

    String IS_AUTO_LOGIN = "is_auto_login";
    String PREFERENCES_GCM_TOKEN = "gcm_token";
    String PREFERENCES_GCM_REG_STATUS = "gcm_reg_status";

    String PREFERENCE_TOKEN = "token";
    String PREFERENCE_DEVICE_ID = "device_id";
    String ALREADY_STORE_NAS = "already_store_nas";
    String FROM_NOTIFICATION = "from_notification";
}
