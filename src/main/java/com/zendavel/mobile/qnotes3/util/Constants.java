/*
 * Holds the literal values the rest of the app shares: preference, bundle and cache keys,
 * broadcast action names, numeric and string codes for sharing, sorting, theme and sync state,
 * minimum server version strings and error codes. Nothing here computes anything; other classes
 * read these fields, so each string or number is the agreement between the code that writes a
 * value and the code that reads it. Different groups often reuse the same numbers with different
 * meanings, so a value must be matched against its own group. Most fields are static final with
 * constant initializers, which Java inlines into the classes that read them, so changing one means
 * rebuilding those classes; NS3_NAME, USER_PROFILE_URL and darkModeMap are not final and are read
 * at run time.
 */
package com.zendavel.mobile.qnotes3.util;

import com.zendavel.mobile.qnotes3.R;

import java.util.HashMap;

public class Constants {
    /**
     * Action strings start with the app package, as MOUNT_BROADCAST and SYNC_TRIGGER also do, so
     * they stay apart from other apps' intents; BROADCAST_MESSAGE is an extra key, not an action.
     */
    public static final String BROADCAST_ACTION = "com.zendavel.mobile.qnotes3.broadcast";
    public static final String BROADCAST_MESSAGE = "broadcast_message";


    /**
     * The package name, version code and version name form one set describing a single WebView
     * build, so updating one without the others leaves the set out of step.
     */
    public static final String WEBVIEW_PACKAGE_NAME = "com.google.android.webview";
    public static final int WEBVIEW_VERSION_CODE = 278512400;
    public static final String WEBVIEW_VERSION_NAME = "53.0.2785.124";
    public static final String TAG = "Qnotes3";
    public static final String QNOTES3_PACKAGE_NAME = "com.zendavel.mobile.qnotes3";
    public static final String CONTAINER_STATION_NAME = "container-station";
    /**
     * Keys are matched by their string value, not by the field name, so editing a literal such as
     * the one in SYNC_MESSAGE changes the key, and data saved under the old key is no longer
     * found.
     */
    public static final String PREFERENCES_NAME = "qnotes3_preferences";
    public static final String GOOGLE_ANALYTICS_TRACKING_STR = "google_analytics_tracking";
    public static final String CRASH_REPORT_TRACKING_STR = "crash_report_tracking";
    public static final String SHOW_SOCKET_DIALOG = "show_socket_dialog";
    /**
     * Held as a String rather than an int, so it joins an address string directly but must be
     * parsed before any numeric use.
     */
    public static final String SOCKET_PORT = "8081";
    public static final String IS_MOUNT = "is_mount";
    public static final String MULTI_SHARE_DATA_POSITION = "multi_share_data_position";
    public static final String CHECK_WEBVIEW_VERSION_SHOW_AGAIN = "check_webview_version_show_again";
    public static final String SYNC_SERVICE = "sync_service";
    public static final String MYQNAPCLOUD_PASSWORD = "myqnapcloud_password";
    public static final String MYQNAPCLOUD_ACCOUNT = "myqnapcloud_account";
    public static final String EDITOR_VERSION = "editor_version";
    public static final String NOTESTATION3_VERSION = "ns3_version";
    public static final String SYNC_STATUS = "sync_status";
    public static final String SYNC_MESSAGE = "sync_messge";
    public static final String SYNC_STATUS_ACTION = "sync_status_action";
    public static final String SYNC_START = "sync_start";

    public static final String REQUEST_RETURN = "request_return";
    public static final int GET_COOKIE_PERIOD = 1800;
    public static final int LOCATION_UPDATE_TIME = 120;
    public static final int ACTIVITY_DELAY = 300;
    public static final String CLICK_WIFI = "click_wifi";
    public static final String CLICK_GA = "click_ga";
    //sid saving place
    public static final String BUNDLE_KEY_SERVER = "server";
    public static final String SID = "sid";
    public static final String HOSTNAME = "hostname";
    public static final String USE_SSL = "use_ssl";
    public static final int MOUNT_CALLBACK = 2;

    ///Limit
    public static final String NOTESTATION3_MIN_VERSION = "3.6.1";
    /**
     * Minimum versions are dotted strings, so they need comparing part by part; plain
     * String.compareTo would rank "4.10.0" below "4.3.0" because the character '1' sorts before
     * '3'.
     */
    public static final String QPKG_FW_LIMIT = "4.3.0";
    public static final int NAME_MAX_LENGTH = 191;

    public static final int FAB_CALLBACK = 90;
    public static final int SWIPE_DISTANCE = 500;
    public static final int TAG_COUNT_IN_PHONE = 5;
    public static final int TAG_COUNT_IN_TABLET = 7;
    /**
     * Starts and ends with a slash, so it can sit between a base directory and a file name without
     * adding separators.
     */
    public static final String LOCAL_FILE_PATH = "/com.zendavel.mobile.qnotes3/files/share/";
    public static final String USER_PROFILE_PIC = "userprofilepic";
    public static final String USER_NAME = "username";
    public static final String USER_DISPLAYNAME = "userdisplayname";
    public static final String USER_EMAIL = "useremail";
    public static final String USER_ID = "userid";
    /**
     * Same text as MOUNT_CLOUD, so an equals check cannot tell which of the two constants produced
     * a value.
     */
    public static final String USER_SITE_CLOUD = "Cloud";
    public static final String SITE_SUMMARY = "site_summary";
    public static final String CLOUD_SITE = "cloud_site";
    /**
     * Login type codes: 0 for the cloud account and 1 for a direct NAS login.
     */
    public static final int MYQNAPCLOUD_LOGIN_TYPE = 0;
    public static final int NAS_LOGIN_TYPE = 1;
    //saving data
    public static final String SHARE_DATA = "share_data";
    public static final String TASK_DATA = "task_data";
    public static final String SYNC_SHARE_DATA = "sync_share_list";
    public static final String SYNC_NOTES_LIST = "sync_notes_list";
    public static final String SYNC_TRIGGER_TYPE = "sync_trigger_type";
    public static final String SHOW_NOTEBOOK = "show_notebook";
    public static final String RELOAD_NOTEBOOK = "reload_notebook";
    public static final String RELOAD_TAG = "reload_tag";
    public static final String SYNC_ACTION = "sync_action";
    /**
     * Item type IDs and levels number the same three kinds in opposite orders: a notebook is ID
     * type "1" but level "3", a section is "2" in both, and a note is ID type "3" but level "1".
     */
    public static final String SHARE_INFO_ID_NOTEBOOK_TYPE = "1";
    public static final String SHARE_INFO_ID_SECTION_TYPE = "2";
    public static final String SHARE_INFO_ID_NOTE_TYPE = "3";
    /**
     * Share type: "0" not shared, "1" shared by the user to others, "2" shared with the user by
     * someone else.
     */
    public static final String SHARE_INFO_TYPE_NORMAL = "0";
    public static final String SHARE_INFO_TYPE_SHARE_TO_SOMEONE = "1";
    public static final String SHARE_INFO_TYPE_SHARED_FOR_YOU = "2";
    public static final String SHARE_INFO_LEVEL_NOTEBOOK = "3";
    public static final String SHARE_INFO_LEVEL_SECTION = "2";
    public static final String SHARE_INFO_LEVEL_NOTE = "1";
    /**
     * Write ("2") is the higher code, so for these two values a numeric greater-or-equal test on
     * the parsed code also admits write wherever read is needed.
     */
    public static final String SHARE_INFO_PERMISSION_WRITE = "2";
    public static final String SHARE_INFO_PERMISSION_READ = "1";
    /**
     * Theme codes 0 to 2 are the keys of darkModeMap, and the default of 0 equals
     * DARK_THEME_LIGHT.
     */
    public static final int DARK_THEME_LIGHT = 0;
    public static final int DARK_THEME_DARK = 1;
    public static final int DARK_THEME_SYSTEM = 2;
    public static final int PREFERENCES_DARK_THEME_DEFAULT = 0;
    public static final boolean PREFERENCES_IS_SYNC_SETTING_CONTINUE_DEFAULT = false;
    public static final String SINGLE_SHARE_NOTE_ID = "single_share_note_id";
    public static final String FROM_APP_SHORTCUT = "from_app_shortcut";
    public static final String DEBUG_TAG = "===";
    /**
     * Begins with '?', so it can only be appended to a URL that has no query string yet.
     */
    public static final String TYPE_SMALL = "?type=sqr-small";
    public static final String MOUNT_DEFAULT = "Default";
    public static final String MOUNT_NAS = "NAS";
    public static final String MOUNT_CLOUD = "Cloud";
    public static final String MOUNT_BROADCAST = "com.zendavel.mobile.qnotes3.mount_broadcast";
    public static final String PREFERENCES_IS_SYNC_SETTING_CONTINUE = "preferences_is_sync_setting_continue";
    public static final String PREFERENCES_DARK_THEME_SETTING = "preference_dark_theme_setting";
    public static final String PREFERENCES_TRIGGER_LOGOUT = "trigger_logout";
    public static final String MYQNAPCLOUDURL = "https://account.cloudportal.example/signup";
    public static final String MYQNAPCLOUDURL_FORGOTPWD = "https://account.cloudportal.example/forgetpassword";
    /**
     * Enabled flags for notes, notebooks and sections are the strings "1" and "0", not booleans or
     * ints, so they must be compared with equals.
     */
    public static final String NOTE_ENABLED = "1";
    public static final String NOTE_DISABLED = "0";
    public static final String NOTEBOOK_ENABLED = "1";
    public static final String NOTEBOOK_DISABLED = "0";
    public static final String SECTION_ENABLED = "1";
    public static final String SECTION_DISABLED = "0";
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    /**
     * Not final, so code that assigns it changes the name every later reader sees.
     */
    public static String NS3_NAME = "Notes Station 3";
    public static final String TASK_SOURCE_SETTING = "task_source_setting";
    public static final String TASK_SOURCE_SETTING_NB = "task_source_setting_NB";
    public static final String TASK_SOURCE_SETTING_SEC = "task_source_setting_SECTION";
    public static final String TASK_SOURCE_SETTING_NOTE = "task_source_setting_NOTE";
    public static final String Qnotes3_PREFERENCES_TASK_SORT_ORDER = "qnotes3_sort_order";
    public static final String Qnotes3_PREFERENCES_NOTE_SORT_ORDER = "qnotes3_note_sort_order";
    public static final String Qnotes3_PREFERENCES_TASK_SORT_OPTION = "qnotes3_sort_options";
    public static final String Qnotes3_PREFERENCES_NOTE_SORT_OPTION = "qnotes3_note_sort_options";
    public static final String Qnotes3_PREFERENCES_NOTE_VIEW_TYPE = "qnotes3_note_view_type";
    public static final String NOTE_STATUS_CREATE = "create";
    public static final String NOTE_STATUS_CREATE_DUPLICATE = "create_duplicate";
    public static final String NOTE_STATUS_SYNC_CREATE = "sync_create";
    public static final String NOTE_STATUS_EDIT = "edit";
    public static final String NOTE_STATUS_UPDATE = "update";
    public static final String NOTE_STATUS_SYNC_UPDATE = "sync_update";
    public static final String NOTE_STATUS_PARSER = "parser";
    public static final String NOTE_STATUS_SYNC_PARSER = "sync_parser";
    public static final String NOTE_STATUS_NEED_PARSER = "need_parser";
    public static final String NOTE_STATUS_NEED_SYNC = "need_sync";
    /**
     * Each feature gate is the lowest server or editor version that has the feature, and several
     * gates share the same value ("3.7.0", "3.9.0").
     */
    public static final String SUPPORT_SUPERSCRIPT_SUBSCRIPT_MIN_VERSION = "3.7.0";
    public static final String SUPPORT_EXTRA_FONT_SIZE_MIN_VERSION = "3.7.0";
    public static final String SUPPORT_NOTE_SORTING_MIN_WEB_VERSION = "3.7.2";
    public static final String BUILT_IN_EDITOR_VERSION = "3.9.0";
    public static final String SUPPORT_NOTE_MULTIPLE_OPERATION_WEB_VERSION = "3.9.0";
    /**
     * Fallback version strings used when no stored version is present.
     */
    public static final String DEFAULT_NOTESTATION3_VERSION = "3.6.0";
    public static final String DEFAULT_EDITOR_VERSION = "3.6.0";
    public static final String NOTESTATION3_STRING = "NotesStation3";
    public static final String NOTESTATION2_STRING = "NotesStation";
    /**
     * NOTESTATION3_URL and NOTESTATION3_DQV_URL hold the same text.
     */
    public static final String NOTESTATION3_URL = "https://dqv.notesportal.example";
    public static final String NOTESTATION3_PRODUCT_URL = "https://www.notesportal.example";
    public static final String NOTESTATION3_DQV_URL = "https://dqv.notesportal.example";
    public static final int SYNCED = 1;
    public static final int NON_SYNC = 0;

    public static String USER_PROFILE_URL = "%s%s:%d/cgi-bin/userConfig.cgi?func=outputBgImgTh&imgbgName=portrait.jpg&sid=%s";

    /**
     * Note and task sort options use the same values: 0 update time, 1 create time, 2 name.
     */
    public static final int NOTE_SORT_OPTION_UPDATE_TIME = 0;
    public static final int NOTE_SORT_OPTION_CREATE_TIME = 1;
    public static final int NOTE_SORT_OPTION_NOTE_NAME = 2;

    /**
     * View type and note sort order both use 1 and 16 instead of 0 and 1.
     */
    public static final int NOTE_VIEW_TYPE_GRID = 1;
    public static final int NOTE_VIEW_TYPE_LIST = 16;
    /**
     * For notes, DESC is 1 and ASC is 16, but for tasks ASC is 1 and DESC is 0, so a stored 1
     * means opposite orders in the two groups.
     */
    public static final int NOTE_SORT_ORDER_DESC = 1;
    public static final int NOTE_SORT_ORDER_ASC = 16;

    public static final int TASK_SORT_OPTION_UPDATE_TIME = 0;
    public static final int TASK_SORT_OPTION_CREATE_TIME = 1;
    public static final int TASK_SORT_OPTION_TASK_NAME = 2;

    public static final int TASK_SORT_ORDER_ASC = 1;
    public static final int TASK_SORT_ORDER_DESC = 0;

    public static final int NORMAL_TYPE = 60002;
    public static final int TRASH_TYPE = 60008;

    /**
     * Cache keys start with "sync_", and CACHE_SITE's value differs from its field name.
     */
    public static final String CACHE_SITE = "sync_site";
    public static final String CACHE_NOTEBOOK = "sync_notebook";
    public static final String CACHE_SECTION = "sync_section";

    /**
     * A boolean flag, unlike GOOGLE_ANALYTICS_TRACKING_STR, which is the preference key of the
     * same name.
     */
    public static final boolean GOOGLE_ANALYTICS_TRACKING = true;

    /**
     * Built through an anonymous HashMap subclass whose instance initializer puts three entries,
     * mapping each theme code 0, 1 and 2 to its label string resource; any other code returns null
     * from get.
     */
    public static HashMap<Integer,Integer> darkModeMap = new HashMap<Integer,Integer>(){
        {
            put(Constants.DARK_THEME_LIGHT, R.string.str_setting_dark_mode_light);
            put(Constants.DARK_THEME_DARK, R.string.str_setting_dark_mode_dark);
            put(Constants.DARK_THEME_SYSTEM, R.string.str_setting_dark_mode_system);
        }
    };
    /**
     * A shared monitor: every block that synchronizes on this one object runs one at a time, so
     * code touching the sync note list must use this same object for the guard to hold.
     */
    public static final Object SYNC_NOTES_LIST_LOCK = new Object();

    // sync trigger network
    public static final String SYNC_TRIGGER = "com.zendavel.mobile.qnotes3.sync_trigger";
    /**
     * Records what started a sync: 0 a network change, 1 a button press.
     */
    public static final int SYNC_TRIGGER_FROM_NETWORK = 0;
    public static final int SYNC_TRIGGER_FROM_BTN = 1;


    /**
     * Login and server error codes run from 0 to 8, and NO_ERROR is -1 so that success stays
     * outside that range.
     */
    public static class Error {
        public static final int NO_ERROR = -1;
        public static final int WRONG_PASSWORD = 0;
        public static final int SERVER_ERROR = 1;
        public static final int CONTAINER_NOT_INSTALL = 2;
        public static final int STATION_NOT_INSTALL = 3;
        public static final int STATION_NOT_COMPATIBLE_ADMIN = 4; // user is admin
        public static final int STATION_NOT_COMPATIBLE_NON_ADMIN = 5; // user is other user
        public static final int APP_UPDATE = 6;
        public static final int QPKG_START_FAIL = 7;
        public static final int NAS_VOLUME_FULL = 8;
    }

    /**
     * Bundle and intent extra keys, kept in their own nested class apart from the preference keys
     * above.
     */
    public static class Key {
        public static final String DATA = "data";
        public static final String NAS_COUNT = "nas_count";
        public static final String SELECT_SESSIONS = "select_sessions";
        public static final String QID = "qid";
        public static final String QUERY = "query";
        public static final String CHECKED_POSITION = "checked_position";
        public static final String FILTER_LISTENER = "filter_listener";
        public static final String CUSTOM_DATE = "custom_date";
        public static final String FILTERS = "filters";
        public static final String FILTERS_REQUEST = "filters_request";
        public static final String TOTAL_COUNT_MAP = "total_count_map";
        public static final String FROM_MULTIPLE_SEARCH_NAS_SCREEN = "from_multiple_search_nas_screen";
        public static final String RESET_SEARCH_RESULT = "reset_search_result";
        public static final String SORT_TYPE = "sort_type";
        public static final String SORT_BY = "sort_by";
    }

    /**
     * String status values used to report success, failure or waiting.
     */
    public static class SystemStatus {
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
        public static final String WAITING = "waiting";
    }

    /**
     * Modes for list actions; changing a constant's name also changes the string returned by
     * name() and valueOf for it.
     */
    public static enum ActionMode {
        CREATE, SELECT, START, DESTORY, DELETE, MOVE, SHARE
    }

    /**
     * Here 0 means success, whereas in Error, 0 is WRONG_PASSWORD, so the two code sets cannot be
     * mixed.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
}
