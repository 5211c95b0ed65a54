/*
 * Gathers app-wide constants (log tags, a database version, action and preference key strings)
 * plus mutable static flags and settings that other code reads and may change at runtime.
 */
package com.zendavel.mobile.qnotes3.login.common;

public class SystemConfig {
    public static final String TAG = "[QNAP]---";
    /**
     * A compile-time constant, so the compiler can drop code guarded by it while it is false.
     */
    public static final boolean DEBUG = false;
    public static final String DEBUG_TAG = "0519";
    /**
     * Not final, unlike the tags above, so other code can overwrite the version at runtime.
     */
    public static String APP_VERSION = "2.5.2";

    public static final int DATABASE_VERSION = 1;

    public static final int COPYMOVE_ALWAYSASKME = 999;

    public static final String ACTION_QID_LOGIN = "qidlogin";

    public static final String SELECT_SYNC_CONFLICT_RULE = "select_sync_conflict_rule";

    public static final String PREFERENCES_NAME = "qnotes3_preferences";
    public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
    public static final String PREFERENCES_DB_OVERWRITE_BYSERVER = "db_overwrite_byserver";
    public static final String PREFERENCES_HARDWARE_ACCELERATED = "enable_iomx";
    public static final String PREFERENCES_DOWNLOAD_FOLDER_PATH = "download_folder_path";
    public static final String PREFERENCES_LOCAL_FOLDER_SIZE = "local_folder_size";
    public static final String PREFERENCES_WIFI_ONLY = "wifi_only";
    public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";
    public static final String PREFERENCES_RESET_TAS_FOLDER_SIZE = "reset_tas_folder_size";
    public static final String PREFERENCES_RESET_TAS_AUTO_LOGIN = "reset_tas_auto_login";
    public static final String PREFERENCES_DEBUG_TOAST = "debug_toast";
    public static final String LOCAL_NOTE_ID = "local_note_id";
    public static final String OFFLINE_STEPS = "offline_steps";



    /**
     * Fields from here on are mutable statics with defaults; changes are visible across the whole
     * process but are not synchronized.
     */
    public static int ENABLE_DEBUG_TOAST = 1;
    public static boolean UPDATE_SERVERLIST = false;
    public static int WEBDAV_TURNON = 0;
    /**
     * Held as a string, so callers must parse it before any numeric use.
     */
    public static String WEBDAV_PORT = "80";
    public static boolean ENABLE_HARDWARE_ACCELERATED = false;

    /**
     * Has no initializer, so it starts as false like any unassigned boolean field.
     */
    public static boolean ENABLE_REAL_TIME_TRANSCODE;
    public static boolean ENABLE_INTERNAL_DEBUG_MODE = false;
    public static boolean SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = true;
    public static boolean IS_EXTERNAL_STORAGE_WRITEABLE = false;


}
