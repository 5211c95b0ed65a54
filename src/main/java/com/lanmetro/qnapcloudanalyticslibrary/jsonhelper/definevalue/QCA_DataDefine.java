/*
 * Holds the fixed string vocabulary for analytics records: the KEY_ constants give lowercase field
 * names, and the other groups give display-style values such as record types, connection types,
 * request types, providers, result codes and device details. It has no state or logic. Every
 * member is a public static final String literal, so the compiler copies each value into the
 * classes that use it, and a changed value reaches them only when they are recompiled.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.definevalue;

public class QCA_DataDefine {
    /**
     * Record type values are lowercase with underscores, the same style as the KEY_ names, unlike
     * the other value groups.
     */
    public final static String RECORDTYPE_LOGINPROCESS = "login_process";
    public final static String RECORDTYPE_CGIINFO = "cgi_information";

    /*ConnectType*/
    public final static String CONNECT_TYPE_LAN = "Lan";
    /**
     * Values carry spaces and mixed case, so they must match exactly, including case, when
     * compared with equals.
     */
    public final static String CONNECT_TYPE_WAN = "Wan";
    /**
     * Holds the same string as CGI_PROVIDER_MYQNAPCLOUD, so a bare value cannot tell a connection
     * type from a provider without knowing which field it came from.
     */
    public final static String CONNECT_TYPE_MYQNAPCLOUD = "myQNAPcloud";
    public final static String CONNECT_TYPE_DDNS = "DDNS";
    public final static String CONNECT_TYPE_CLOUDLINK_LAN = "Cloudlink Lan";
    public final static String CONNECT_TYPE_CLOUDLINK_P2P = "Cloudlink P2P";
    public final static String CONNECT_TYPE_CLOUDLINK_RELAY = "Cloudlink Relay";
    public final static String CONNECT_TYPE_CLOUDLINK_NONE = "Cloudlink None";
    public static final String CONNECT_TYPE_NO_AVAILABLE_IP = "No available ip";
    /**
     * Each V2 value is the matching earlier value with a "V2 " prefix; for example
     * contains("Cloudlink Lan") is true for both this and CONNECT_TYPE_CLOUDLINK_LAN, so tell them
     * apart with equals or startsWith("V2 ").
     */
    public final static String CONNECT_TYPE_CLOUDLINK_LAN_V2 = "V2 Cloudlink Lan";
    public final static String CONNECT_TYPE_CLOUDLINK_P2P_V2 = "V2 Cloudlink P2P";
    public final static String CONNECT_TYPE_CLOUDLINK_RELAY_V2 = "V2 Cloudlink Relay";
    public final static String CONNECT_TYPE_CLOUDLINK_NONE_V2 = "V2 Cloudlink None";
    /*LoginProcessType*/
    public final static String LOGIN_PROCESS_TYPE_UI = "UI";
    public final static String LOGIN_PROCESS_TYPE_BACKGROUND = "Background";
    /*CGIType*/
    public final static String CGI_TYPE_NONE = "None";
    public final static String CGI_TYPE_GETPERMISSION = "Get Premission";
    /**
     * The QUTK and TUTK pairs differ only in that one word of their values, so a check on the
     * trailing part, such as endsWith("Mappedport"), matches both.
     */
    public final static String CGI_TYPE_QUTK_GETMAPPEDPORT = "QUTK Mappedport";
    public final static String CGI_TYPE_QUTK_CONNECT = "QUTK Connect";
    public final static String CGI_TYPE_TUTK_INIT = "TUTK Initialize";
    public final static String CGI_TYPE_TUTK_GETMAPPEDPORT = "TUTK Mappedport";
    public final static String CGI_TYPE_TUTK_CONNECT = "TUTK Connect";
    public final static String CGI_TYPE_CERTIFICATE = "Check Certificate";
    public final static String CGI_TYPE_PING = "Ping";
    public final static String CGI_TYPE_QSYNCSTATUS = "Qsync Status";
    public final static String CGI_TYPE_QSYNCSID = "Qsync SID";
    public final static String CGI_TYPE_LOGIN = "Login";
    public final static String CGI_TYPE_CUID = "Cuid";
    public final static String CGI_TYPE_LOGIN_TWO_STEP = "Two Step Login";
    public final static String CGI_TYPE_MAC0 = "Mac0";
    public final static String CGI_TYPE_GETFILELIST = "Get File List";
    public static final String  CGI_TYPE_GETSHAREFOLDER = "Get Share Folder";
    public final static String CGI_TYPE_GETTEAMFOLDERLIST = "Get Team Folder List";
    public final static String CGI_TYPE_GETMYFAVORITELIST = "Get My Favorite List";
    public final static String CGI_TYPE_GETEXTERNALSTORAGELIST = "Get External Storage List";
    public final static String CGI_TYPE_GETEXTERNALSTORAGEBYINDEX = "Get External Storage By Index";
    public final static String CGI_TYPE_GETEXTERNALSTORAGELISTSMB = "Get External Storage List SMB";
    public final static String CGI_TYPE_CHECK_QSYNC_FOLDER = "Check Qsync Folder";
    public final static String CGI_TYPE_GETREMOTEVOLUMELIST = "Get Remote Volume List";
    public final static String CGI_TYPE_GETREMOTEVOLUMEICONLIST = "Get Remote Volume Icon List";
    /**
     * The value does not echo the constant name: this one holds "Get Cache Mount List", so match
     * recorded data by value, not by name.
     */
    public final static String CGI_TYPE_GETREMOTEVOLUMELISTBYCACHEMOUNT = "Get Cache Mount List";
    public final static String CGI_TYPE_GETREMOTEVOLUMEICONLISTBYCACHEMOUNT = "Get Cache Mount Volume Icon List";

    /*Station*/
    public final static String CGI_TYPE_STATION_CHANGE_SID = "Station Change SID";

    /**
     * The CLOUD_ prefix exists only in the constant names; values such as "Password" and "Device
     * Id" carry no such marker, so the text alone does not show which group they belong to.
     */
    public final static String CGI_TYPE_CLOUD_MYDEVICELIST = "My Device List";
    public final static String CGI_TYPE_CLOUD_DEVICEID= "Device Id";
    public final static String CGI_TYPE_CLOUD_PASSWORD= "Password";
    public final static String CGI_TYPE_CLOUD_AUTHORIZATIOIN= "Authorization";
    public final static String CGI_TYPE_CLOUD_CLIENT_CREDENTIALS= "Client Credentials";
    public final static String CGI_TYPE_CLOUD_EXCHANGE_TOKEN= "Exchange Token";
    public final static String CGI_TYPE_CLOUD_TOKEN_VALIDATE= "Token Validate";
    public final static String CGI_TYPE_CLOUD_REFRESH_TOKEN= "Refresh Token";
    public final static String CGI_TYPE_CLOUD_GETCONNECTIONINFO = "Get Connect Info";
    public final static String CGI_TYPE_CLOUD_SHAREDEVICELIST = "Share Device List";


    /*AutoPort*/
    public final static String AUTOPORT_YES = "Yes";
    /**
     * Yes and No are stored as strings, not booleans, so readers compare text rather than testing
     * a flag.
     */
    public final static String AUTOPORT_NO = "No";


    /*Region*/
    public final static String REGION_CHINA = "China";
    public final static String REGION_GLOBAL = "Global";
    /*ResultCode*/
    public final static String RESULT_CODE_SUCCESS = "";
    /**
     * Result codes are a separate group from RESULT_SUCCESS and RESULT_FAILURE; nothing in this
     * class links a code to either outcome.
     */
    public final static String RESULT_CODE_CANCEL = "Cancel";
    public final static String RESULT_CODE_TIMEOUT = "Timeout";
    public final static String RESULT_CODE_CERTIFICATE = "No Certificate";
    public final static String RESULT_CODE_COMPARE_NAS_UUID_FAIL = "Compare NAS UUID Fail";
    public final static String RESULT_CODE_APPVERSION_ERROR = "APP Version Error";
    public final static String RESULT_CODE_NONETWORK = "No Network";
    public final static String RESULT_CODE_MAPPEDPORT_FAIL = "Mappedport Fail";
    public final static String RESULT_CODE_UNKNOWN_ERROR = "Unknown Error";
    public  final static String RESULT_CODE_FW_ERROR = "FW Error";
    public final static String RESULT_CODE_QSYNCSID_FAIL = "Qsync SID Fail";
    public final static String RESULT_CODE_QSYNC_DEVICE_WIPED = "Qsync Device Wiped";
    public final static String RESULT_CODE_QSYNC_DEVICE_BLOCKED = "Qsync Device Blocked";
    public final static String RESULT_CODE_LOGIN_ERROR = "Login Error";
    public final static String RESULT_CODE_USERNAMEPASSWORD_ERROR = "Username Pwd Error";
    public final static String RESULT_CODE_JSON_FAILED = "Json Parse Fail";
    public final static String RESULT_CODE_EXCEPTION = "Exception Error";
    public static final String RESULT_CODE_NO_QID = "Need QID Login";
    public static final String RESULT_CODE_SSL_REDIRECT = "SSL Redirect";
    public static final String RESULT_CODE_STATION_NOT_INSTALL = "Station No Install";
    public static final String RESULT_CODE_STATION_NOT_ENABLE = "Station No Enable";
    public static final String RESULT_CODE_STATION_INSTALLING = "Station Is Installing";
    public static final String RESULT_CODE_QSYNC_INIT_FAILURE = "Qsync Init Fail";
    public static final String RESULT_CODE_NOT_QSYNCUSER= "Not Qsync User";
    public static final String  RESULT_CODE_INVALID_ACCESS_TOKEN = "Invalid Access Token";
    /**
     * This is not the same text as RESULT_CODE_INVALID_ACCESS_TOKEN despite the similar name; the
     * two codes hold different strings and compare unequal.
     */
    public static final String  RESULT_CODE_4xx_INVALID_ACCESS_TOKEN = "Cloud 4xx Error";
    public static final String  RESULT_CODE_5xx_CONNECT_SERVER_FAILED = "Cloud 5xx Error";
    public static final String  RESULT_CODE_GET_ACCESS_TOKEN_ERROR = "Get Access Token Error";
    public static final String  RESULT_CODE_TWO_STEP_ERROR = "Need Two Step";
    public final static String RESULT_CODE_NO_PERMISSION = "FS Permission Deny";
    public final static String RESULT_CODE_HOME_FOLDER_DISABLE  = "Home Folder Disable";
    public final static String RESULT_CODE_VOLUME_READ_DELETABLE = "Volume Read Deletable";


    /*Result*/
    public final static String RESULT_SUCCESS = "Success";
    /**
     * Together with RESULT_SUCCESS above, this group has just these two values.
     */
    public final static String RESULT_FAILURE = "Failure";
    /*Os name*/
    public final static String OS_NAME_ANDROID = "Android";
    public final static String OS_NAME_IOS = "iOS";
    public final static String OS_NAME_WINDOWS = "Windows";
    public final static String OS_NAME_MAC = "Mac";
    /*Network Info*/
    public final static String NETWORK_INFO_WIFI = "Wifi";
    /**
     * Network info has just two values here, so any other connection kind has no constant of its
     * own.
     */
    public final static String NETWORK_INFO_CELLULAR = "Cellular";


    /*KEY*/
    public final static String KEY_RECORDTYPE = "record_type";
    /**
     * Key names are lowercase with underscores; a record that spells a field differently or in
     * another case would not match these keys.
     */
    public final static String KEY_RECORDTIME = "record_time";
    public final static String KEY_LOGINPROCESSTYPE = "login_process_type";
    public final static String KEY_NETWORKINFO = "network_info";
    public final static String KEY_CONNECTTYPE = "connect_type";
    public final static String KEY_OS_NAME = "os_name";
    public final static String KEY_OS_VERSION = "os_version";
    public final static String KEY_APP_VERSION = "app_version";
    /**
     * This key, KEY_NASMODELNAME and KEY_NAS_UUID share the qproduct_ prefix in their values, even
     * though the constant names do not.
     */
    public final static String KEY_FWVERSION = "qproduct_fw_version";
    public final static String KEY_AUTOPORT = "autoport";
    public final static String KEY_NASMODELNAME = "qproduct_model_name";
    public final static String KEY_STATIONVERSION = "station_version";
    public final static String KEY_USE_SSL = "use_ssl";
    public final static String KEY_REGION = "region";
    public final static String KEY_APP_LANGUAGE = "app_language";
    public final static String KEY_DEVICE_NAME = "device_name";
    public final static String KEY_DEVICE_UUID = "device_uuid";
    public final static String KEY_NAS_UUID = "qproduct_nas_uuid";
    public final static String KEY_RESULTCODE = "result_code";
    public final static String KEY_RESULT = "result";
    public final static String KEY_STARTTIME = "start_time";
    /**
     * Start, total and end times are separate keys; nothing here checks that a total equals end
     * minus start.
     */
    public final static String KEY_TOTALTIME = "total_time";
    public final static String KEY_ENDTIME = "end_time";
    public final static String KEY_CGITYPE = "cgi_type";
    public final static String KEY_CGIPROVIDER = "cgi_provider";
    public final static String KEY_UITIME = "ui_time";
    /*CGIProvider*/
    public final static String CGI_PROVIDER_MYQNAPCLOUD = "myQNAPcloud";
    /**
     * Provider values follow the display style of the other value groups, not the lowercase style
     * of the keys.
     */
    public final static String CGI_PROVIDER_QUTK = "QUTK";
    public final static String CGI_PROVIDER_TUTK = "TUTK";
    /**
     * A value parsed from JSON is a different String object from these literals, so == against
     * these constants can be false even when the text matches, and equals is needed.
     */
    public final static String CGI_PROVIDER_SYSTEM = "NAS System";
    public final static String CGI_PROVIDER_QSYNC = "QsyncServer";
    public final static String CGI_PROVIDER_PHOTOSTATION = "Photo Station";
    public final static String CGI_PROVIDER_MUSICSTATION = "Music Station";
    public final static String CGI_PROVIDER_VIDEOSTATION = "Video Station";
    public final static String CGI_PROVIDER_FILESTATION = "File Station";
    /**
     * This text also appears inside the cache-mount CGI type values, so substring matching on it
     * would hit those too.
     */
    public static final String CGI_PROVIDER_CACHEMOUNT = "Cache Mount";
}
