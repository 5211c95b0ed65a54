/*
 * Models one saved server connection profile: identity, credentials, candidate addresses, port
 * settings, firmware and model details, cloud account data, feature flags and free-form metadata.
 * Objects are created through the Builder, through one of several positional constructors that
 * parse semicolon-separated address strings, through the copy constructor, or from an Android
 * Parcel. writeToParcel and the Parcel constructor must stay in the same field order. Helper
 * methods turn address maps and lists to and from semicolon strings. They also filter dynamic DNS
 * names, record which address and port pairs a login has tried, and test bitmask flags held in
 * functionBit and hostType.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements Parcelable so a server can be handed between Android components. Two equals methods
 * exist: the Object override compares ID plus connection fields, and the QCL_Server overload skips
 * ID and adds the manual-port settings. Which one runs depends on the static type of the argument
 * at the call site.
 */
public class QCL_Server implements Parcelable {
    /**
     * Values for stationType, which starts at STATION_TYPE_NONE. This class only stores and copies
     * the number; it never branches on it.
     */
    static public final int STATION_TYPE_NONE = 0;
    static public final int STATION_TYPE_FILE_STATION = 1;
    static public final int STATION_TYPE_PHOTO_STATION = 2;
    static public final int STATION_TYPE_VIDEO_STATION = 3;
    static public final int STATION_TYPE_MUSIC_STATION = 4;
    static public final int STATION_TYPE_DOWNLOAD_STATION = 5;
    static public final int STATION_TYPE_MAIL_STATION = 6;
    static public final int STATION_TYPE_QSYNC_STATION = 7;
    static public final int STATION_TYPE_SYSTEM = 8;
    static public final int STATION_TYPE_QUMAGIE_STATION = 9;
    /**
     * Values for cloudDeviceBelongType. resetQIDInfo(false) maps each enabled kind to its paired
     * disabled kind (0 to 2, 1 to 3, 4 to 5) and sends everything else to CLOUD_DEVICE_TYPE_NONE.
     */
    static public final int CLOUD_DEVICE_TYPE_NONE = -1;
    static public final int CLOUD_DEVICE_TYPE_MINE = 0;
    static public final int CLOUD_DEVICE_TYPE_SHARED_TO_ME = 1;
    static public final int CLOUD_DEVICE_TYPE_MINE_DISABLE = 2;
    static public final int CLOUD_DEVICE_TYPE_SHARED_TO_ME_DISABLE = 3;
    static public final int CLOUD_DEVICE_TYPE_ORGANIZATION = 4;
    static public final int CLOUD_DEVICE_TYPE_ORGANIZATION_DISABLE = 5;
    /**
     * Single-bit masks (1, 2 and 4) combined into functionBit. isSupport tests them and
     * setFunctionBitSupportState sets or clears them, so each new flag must use a bit not already
     * taken.
     */
    static public final long FUNC_BIT_STREAMING_UPLOAD = 0x1;
    static public final long FUNC_BIT_VIEW_360_CONTENT = 0x1 << 1;
    static public final long FUNC_BIT_HLS_STREAMING = 0x1 << 2;
    /**
     * Static and not final, so assigning it changes what isTVRemoteByAuto compares the host
     * against for every instance at once.
     */
    static public String QTS_HOST = "localhost";
    /**
     * Folder names appended to getQsyncPath by getMonitorDefaultCameraUploadPath and
     * getQsyncDefaultCameraUploadPath.
     */
    static public final String MONITOR_DEFAULT_FOLDERNAME = "Auto Upload";
    static public final String CAMERAUPLOAD_DEFAULT_FOLDERNAME = "Camera Uploads";
    static public final String TUTK_IP = "127.0.0.1";
    static public final int EXTERNAL_PORT_FIRST = 1;
    static public final int INTERNAL_PORT_FIRST = 0;
    static public final int EXTERNAL_PORT_ONLY = 3;
    static public final int INTERNAL_PORT_ONLY = 2;
    static public final int EXTRA_MODEL_QTS_HERO = 101;
    /**
     * getUniqueID returns ID whenever uniqueID is empty, so callers get a usable key before a
     * unique ID is ever assigned.
     */
    private String ID = "";
    private String uniqueID = "";
    private String pairID = "";
    private String name = "";
    private String host = "";
    private String username = "";
    private String password = "";
    /**
     * Kept as a String. getPortInt parses it on demand and throws if it is not a plain integer.
     */
    private String port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String webDavPort = "80";
    /**
     * Both flags are strings. isSSL treats only the exact text "1" as true, so "true" or " 1"
     * count as no SSL.
     */
    private String doRememberPassword = "1";
    private String useSSL = "0";
    /**
     * Each address is stored as both key and value, so adding the same address twice leaves one
     * entry. It is serialized by joining the values with ";", so its order follows hash iteration
     * order, not insertion order.
     */
    private HashMap<String , String> local_ips = new HashMap<String , String>();
    private String mycloudnas = "";
    /**
     * The constructors, setDdnsList, setAllDdnsToList, addDdns and filterDDNSList all pass entries
     * through isValidDDNS, which drops empty names, duplicates and names containing either of the
     * two excluded cloud domain suffixes.
     */
    private ArrayList<String> ddnsList = new ArrayList<String>();
    private String external_ip = "";
    private String loginRefresh = "";
    private boolean enableAutoUpload = false;
    private int songCacheNumber = 500;
    private String dateModified = "";
    private String photoAutoUploadPath = "";
    private boolean isConfigured = false;
    private String vlinkId = "";
    private int mappedLocalPort = -1;
    private String preamble = "";
    private String nasUid = "";
    private String firmwareVersion = "";
    private String firmwareNumber = "";
    private String firmwareBuild = "";
    private String mac0 = "";
    private ArrayList<String> macList = new ArrayList<String>();
    /**
     * The four port numbers use -1 for "unknown". resetLastConnectionInfo(true) puts them back to
     * -1.
     */
    private int internalHttpPort = -1;
    private int internalHttpsPort = -1;
    private int externalHttpPort = -1;
    private int externalHttpsPort = -1;
    private String lastConnectAddr = "";
    private String lastConnectPort = "";
    /**
     * Starts at -1, but resetLastConnectionInfo sets it to 0, not back to -1, so callers should
     * not rely on -1 meaning "never connected".
     */
    private int lastConnectType = -1;
    /**
     * Holds two key forms: a bare address keyed by itself, or "address:port" mapped to the bare
     * address. The isAlreadyTry overloads search the values and the keys respectively.
     */
    private HashMap<String , String> alreadyTryAddressList = new HashMap<>();
    /**
     * Ordered, and may hold duplicates, unlike local_ips. It is serialized by joining its entries
     * with ";".
     */
    private ArrayList<String> connectAddressList = new ArrayList<String>();
    private boolean rememberLoginFirstPriority = false;
    private int loginFirstPriority = 0;
    private String tutkTunnelIP = TUTK_IP;
    private String systemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String systemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
    private String webPort = "80";
    private String webSSLPort = "8081";
    private String fileStationAppVersion = "";
    private String musicStationAppVersion = "";
    private String photoStationAppVersion = "";
    private String qumagieStationAppVersion = "";
    private boolean isSecureWebEnable = false;
    private boolean isSecureAdminEnable = false;
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private boolean isQGenie = false;
    private boolean isGuestLogin = false;
    private int battery = 100;
    private boolean charging = true;
    /**
     * When false, the user-entered ports and hostUseInputPortMode take part in equals(QCL_Server).
     * When true they are ignored there.
     */
    private boolean useAutoPort = true;
    private String userInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String userInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private int hostUseInputPortMode = 0;
    private boolean unknownDomainIP = true;
    private boolean sameNasConfirmSuccess = false;
    private boolean systemCmdProcessFailed = false;
    private boolean userHome = true;
    private boolean isOpeninServer = false;
    private String openinUploadPath = "";
    private boolean sslCertificatePass = false;
    private boolean recycle = false;
    private int pairStatus = 0;
    private int unpairStatus = 0;
    private boolean needToUpdatePairAtNextLogin = false;
    private boolean hasSSLLoginPass = false;
    private String qtoken = "";
    private String groupUID = "";
    private String platform = "";
    private boolean isTVRemoteServer = false;
    private String nasUserId = "";
    private boolean isQsyncFolderEnable = false;
    private String qsyncVersion = "";
    private boolean deviceWiped = false;
    private boolean isNewServer = true;
    private boolean isSupportSleepMode = false;
    private boolean isCheckFileSystemRemind = false;
    private boolean isQtsHeroServer = false;
    /**
     * The fields from mSettingID through isTrialVersion are not written to the Parcel and not
     * copied by the copy constructor, so a parceled or copied server starts them at these
     * defaults.
     */
    private int mSettingID = -1;
    private String mHappyGetList = "";
    private String nasAuthSid = "";
    private String dsAuthSid = "";
    private boolean isTrialVersion = false;
    private boolean isMonitorFolderServer = false;
    private String monitorFolderAutoUploadPath = "";
    private int stationType = STATION_TYPE_NONE;
    private String photoAutoUploadDisplayPath = "";
    private String monitorFolderAutoUploadDisplayPath = "";
    private String openinUploadDisplayPath = "";
    private String qid = "";
    private int cloudDeviceBelongType = CLOUD_DEVICE_TYPE_NONE;
    private String deviceId = "";
    private String organizationId = "";
    private String organizationName = "";
    private String mOauth_accessToken = "";
    private String mOauth_refreshToken = "";
    private String mOauth_tokenType = "";
    /**
     * Bitmask of FUNC_BIT values. A server reports a feature only when every requested bit is set
     * here.
     */
    private long functionBit = 0;
    private String cuid = "";
    private boolean tryDefaultPort = false;
    private boolean isDemoSite = false;
    /**
     * Free-form values attached to the server. writeToParcel passes the map to Parcel.writeMap, so
     * values must be types a Parcel can write. getBytesFromMetaData uses Java serialization, so
     * values must also be Serializable for that call to succeed.
     */
    private Map<String, Object> mMetaData = new HashMap<String, Object>();
    private String qumagieVersion = "";
    private boolean isLoggedOut = false;
    /**
     * Bitmask checked by isThisHostType. A value of 0 means no type bit is set, which
     * isThisHostType(0) tests for explicitly.
     */
    private long hostType = 0;
    private String loginFirstPriorityAddress = "";
    private int myQNAPcloudLinkVersion = 1;
    private int myQNAPcloudLinkConnectType = -99;
    private boolean isPWInputUIShow = false;
    private String deviceName = "";
    private boolean isMyqnapcloudLinkEnable = false;

    /**
     * Collects field values with chainable setters, then build() hands them to the private
     * constructor in one step. Defaults mirror the outer class's field initializers. Collections
     * passed to setters are stored by reference, not copied.
     */
    public static class Builder {
        private String ID = "";
        private String uniqueID = "";
        private String pairID = "";
        private String name = "";
        private String host = "";
        private String username = "";
        private String password = "";
        private String port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        private String webDavPort = "80";
        private String doRememberPassword = "1";
        private String useSSL = "0";
        private HashMap<String , String> local_ips = new HashMap<String , String>();
        private String mycloudnas = "";
        private ArrayList<String> ddnsList = new ArrayList<String>();
        private String external_ip = "";
        private String loginRefresh = "";
        private boolean enableAutoUpload = false;
        private int songCacheNumber = 500;
        private String dateModified = "";
        private String photoAutoUploadPath = "";
        private boolean isConfigured = false;
        private String vlinkId = "";
        private int mappedLocalPort = -1;
        private String preamble = "";
        private String nasUid = "";
        private String firmwareVersion = "";
        private String firmwareNumber = "";
        private String firmwareBuild = "";
        private String mac0 = "";
        private ArrayList<String> macList = new ArrayList<String>();
        private int internalHttpPort = -1;
        private int internalHttpsPort = -1; 
        private int externalHttpPort = -1;
        private int externalHttpsPort = -1; 
        private String lastConnectAddr = "";
        private String lastConnectPort = "";
        private HashMap<String , String> alreadyTryAddressList = new HashMap<String , String>();
        private ArrayList<String> connectAddressList = new ArrayList<String>();
        private int lastConnectType = -1;
        private boolean rememberLoginFirstPriority = false;
        private int loginFirstPriority = 0;
        private String tutkTunnelIP = TUTK_IP;
        private String systemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        private String systemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
        private String webPort = "80";
        private String webSSLPort = "8081";
        private String fileStationAppVersion = "";
        private String musicStationAppVersion = "";
        private String photoStationAppVersion = "";
        private String qumagieStationAppVersion = "";
        private boolean isSecureWebEnable = false;
        private boolean isSecureAdminEnable = false;
        private String modelName = "";
        private String internalModelName = "";
        private String displayModelName = "";
        private boolean isQGenie = false;
        private boolean isGuestLogin = false;
        private int battery = 100;
        private boolean charging = true;
        private boolean useAutoPort= true;
        private String userInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        private String userInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        private int hostUseInputPortMode = 0;
        private boolean unknownDomainIP = true;
        private boolean sameNasConfirmSuccess = false;
        private boolean systemCmdProcessFailed = false;
        private boolean userHome = true;
        private boolean isOpeninServer = false;
        private String openinUploadPath = "";
        private boolean sslCertificatePass = false;
        private boolean recycle = false;
        private int pairStatus = 0;
        private int unpairStatus = 0;
        private boolean needToUpdatePairAtNextLogin = false;
        private boolean hasSSLLoginPass = false;
        private String qtoken = "";
        private String groupUID = "";
        private String platform = "";
        private boolean isTVRemoteServer = false;
        private String nasUserId = "";
        private boolean isQsyncFolderEnable = false;
        private String qsyncVersion = "";
        private boolean deviceWiped = false;
        private boolean isNewServer = true;
        private boolean isSupportSleepMode = false;
        private boolean isCheckFileSystemRemind = false;
        private boolean isMonitorFolderServer = false;
        private String monitorFolderAutoUploadPath = "";
        private int stationType = STATION_TYPE_NONE;
        private String photoAutoUploadDisplayPath = "";
        private String monitorFolderAutoUploadDisplayPath = "";
        private String openinUploadDisplayPath = "";
        private String qid = "";
        private int cloudDeviceBelongType = CLOUD_DEVICE_TYPE_NONE;
        private String deviceId = "";
        private Long functionBit = 0L;
        private String cuid = "";
        boolean isDemoSite = false;
        private Map<String, Object> mMetaData = new HashMap<String, Object>();
        private boolean tryDefaultPort = false;
        private boolean isQtsHeroServer = false;
        private Long hostType = 0L;
        private String mOauth_accessToken = "";
        private String mOauth_refreshToken = "";
        private String mOauth_tokenType = "";
        private Boolean isLoggedOut = false;
        private String loginUserPreferMethod = "";
        private int myQNAPcloudLinkVersion = 1;
        private int myQNAPcloudLinkConnectType = -99;
        private boolean isPWInputUIShow = false;
        private String organizationId = "";
        private String organizationName = "";
        private String qumagieVersion = "";
        private String deviceName = "";
        private boolean isMyqnapcloudLinkEnable = false;
        /**
         * Reassigns the later-added fields to the same values their declarations already gave, so
         * a new Builder starts from the defaults either way.
         */
        public Builder() {
            functionBit = 0L;
            cuid = "";
            isDemoSite = false;
            mMetaData = new HashMap<String, Object>();
            tryDefaultPort = false;
            isQtsHeroServer = false;
            hostType = 0L;
            mOauth_accessToken = "";
            mOauth_refreshToken = "";
            mOauth_tokenType = "";
            isLoggedOut = false;
            loginUserPreferMethod = "";
            myQNAPcloudLinkVersion = 1;
            myQNAPcloudLinkConnectType = -99;
            isPWInputUIShow = false;
            organizationId = "";
            organizationName = "";
            qumagieVersion = "";
            deviceName = "";
            isMyqnapcloudLinkEnable = false;
        }

        public Builder setID(String ID) {
            this.ID = ID;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setPort(String port) {
            this.port = port;
            return this;
        }

        public Builder setWebDavPort(String webDavPort) {
            this.webDavPort = webDavPort;
            return this;
        }

        public Builder setDoRememberPassword(String doRememberPassword) {
            this.doRememberPassword = doRememberPassword;
            return this;
        }

        public Builder setUseSSL(String useSSL) {
            this.useSSL = useSSL;
            return this;
        }

        /**
         * The map is kept by reference and becomes the built server's local_ips, so later changes
         * to it by the caller show up in that server.
         */
        public Builder setLocal_ips(HashMap<String, String> local_ips) {
            this.local_ips = local_ips;
            return this;
        }

        /**
         * Rebuilds the builder's own list rather than keeping the caller's. The argument must not
         * be null, since the loop iterates it directly. Example: ["x", "", "x", "y"] yields ["x",
         * "y"].
         */
        public Builder setDdnsList(ArrayList<String> ddnsOfServer) {
            if (this.ddnsList == null) this.ddnsList = new ArrayList<>();
            else this.ddnsList.clear();

            for (String ddns : ddnsOfServer) {
                // isValidDDNS checks against the list built so far, so the first copy of a name is
                // kept and later repeats are skipped.
                if (!QCL_Server.isValidDDNS(ddns, this.ddnsList)) continue;
                this.ddnsList.add(ddns);
            }
            return this;
        }

        public Builder setExternal_ip(String external_ip) {
            this.external_ip = external_ip;
            return this;
        }

        public Builder setLoginRefresh(String loginRefresh) {
            this.loginRefresh = loginRefresh;
            return this;
        }

        public Builder setEnableAutoUpload(boolean enableAutoUpload) {
            this.enableAutoUpload = enableAutoUpload;
            return this;
        }

        public Builder setSongCacheNumber(int songCacheNumber) {
            this.songCacheNumber = songCacheNumber;
            return this;
        }

        public Builder setDateModified(String dateModified) {
            this.dateModified = dateModified;
            return this;
        }

        public Builder setPhotoAutoUploadPath(String photoAutoUploadPath) {
            this.photoAutoUploadPath = photoAutoUploadPath;
            return this;
        }

        public Builder setPhotoAutoUploadDisplayPath(String path) {
            this.photoAutoUploadDisplayPath = path;
            return this;
        }

        public Builder setConfigured(boolean configured) {
            isConfigured = configured;
            return this;
        }

        public Builder setVlinkId(String vlinkId) {
            this.vlinkId = vlinkId;
            return this;
        }

        public Builder setMappedLocalPort(int mappedLocalPort) {
            this.mappedLocalPort = mappedLocalPort;
            return this;
        }

        public Builder setPreamble(String preamble) {
            this.preamble = preamble;
            return this;
        }

        public Builder setNasUid(String nasUid) {
            this.nasUid = nasUid;
            return this;
        }

        public Builder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public Builder setFirmwareNumber(String firmwareNumber) {
            this.firmwareNumber = firmwareNumber;
            return this;
        }

        public Builder setFirmwareBuild(String firmwareBuild) {
            this.firmwareBuild = firmwareBuild;
            return this;
        }

        public Builder setMac0(String mac0) {
            this.mac0 = mac0;
            return this;
        }

        /**
         * Stored by reference; the built server shares this list.
         */
        public Builder setMacList(ArrayList<String> macList) {
            this.macList = macList;
            return this;
        }

        public Builder setInternalHttpPort(int internalHttpPort) {
            this.internalHttpPort = internalHttpPort;
            return this;
        }

        public Builder setInternalHttpsPort(int internalHttpsPort) {
            this.internalHttpsPort = internalHttpsPort;
            return this;
        }

        public Builder setExternalHttpPort(int externalHttpPort) {
            this.externalHttpPort = externalHttpPort;
            return this;
        }

        public Builder setExternalHttpsPort(int externalHttpsPort) {
            this.externalHttpsPort = externalHttpsPort;
            return this;
        }

        public Builder setLastConnectAddr(String lastConnectAddr) {
            this.lastConnectAddr = lastConnectAddr;
            return this;
        }

        public Builder setLastConnectPort(String lastConnectPort) {
            this.lastConnectPort = lastConnectPort;
            return this;
        }

        /**
         * Shared by reference with the built server. Keys must follow the bare-address or
         * "address:port" forms that the isAlreadyTry overloads expect.
         */
        public Builder setAlreadyTryAddressList(HashMap<String, String> alreadyTryAddressList) {
            this.alreadyTryAddressList = alreadyTryAddressList;
            return this;
        }

        public Builder setConnectAddressList(ArrayList<String> connectAddressList) {
            this.connectAddressList = connectAddressList;
            return this;
        }

        public Builder setLastConnectType(int lastConnectType) {
            this.lastConnectType = lastConnectType;
            return this;
        }

        public Builder setRememberLoginFirstPriority(boolean rememberLoginFirstPriority) {
            this.rememberLoginFirstPriority = rememberLoginFirstPriority;
            return this;
        }

        public Builder setLoginFirstPriority(int loginFirstPriority) {
            this.loginFirstPriority = loginFirstPriority;
            return this;
        }

        public Builder setTutkTunnelIP(String tutkTunnelIP) {
            this.tutkTunnelIP = tutkTunnelIP;
            return this;
        }

        public Builder setSystemPort(String systemPort) {
            this.systemPort = systemPort;
            return this;
        }

        public Builder setSystemSSLPort(String systemSSLPort) {
            this.systemSSLPort = systemSSLPort;
            return this;
        }

        public Builder setWebPort(String webPort) {
            this.webPort = webPort;
            return this;
        }

        public Builder setWebSSLPort(String webSSLPort) {
            this.webSSLPort = webSSLPort;
            return this;
        }

        public Builder setFileStationAppVersion(String fileStationAppVersion) {
            this.fileStationAppVersion = fileStationAppVersion;
            return this;
        }

        public Builder setMusicStationAppVersion(String musicStationAppVersion) {
            this.musicStationAppVersion = musicStationAppVersion;
            return this;
        }

        public Builder setPhotoStationAppVersion(String photoStationAppVersion) {
            this.photoStationAppVersion = photoStationAppVersion;
            return this;
        }

        public Builder setQuMagieStationAppVersion(String qumagieStationAppVersion) {
            this.qumagieStationAppVersion = qumagieStationAppVersion;
            return this;
        }

        public Builder setIsSecureWebEnable(boolean isSecureWebEnable) {
            this.isSecureWebEnable = isSecureWebEnable;
            return this;
        }

        public Builder setIsSecureAdminEnable(boolean isSecureAdminEnable) {
            this.isSecureAdminEnable = isSecureAdminEnable;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setInternalModelName(String internalModelName) {
            this.internalModelName = internalModelName;
            return this;
        }

        public Builder setDisplayModelName(String displayModelName) {
            this.displayModelName = displayModelName;
            return this;
        }

        public Builder setIsQGenie(boolean isQGenie) {
            this.isQGenie = isQGenie;
            return this;
        }

        public Builder setIsGuestLogin(boolean isGuestLogin) {
            this.isGuestLogin = isGuestLogin;
            return this;
        }

        public Builder setBattery(int battery) {
            this.battery = battery;
            return this;
        }

        public Builder setCharging(boolean charging) {
            this.charging = charging;
            return this;
        }

        public Builder setUseAutoPort(boolean useAutoPort) {
            this.useAutoPort = useAutoPort;
            return this;
        }

        public Builder setUserInputInternalPort(String p) {
            this.userInputInternalPort = p;
            return this;
        }

        public Builder setUserInputExternalPort(String p) {
            this.userInputExternalPort = p;
            return this;
        }

        public Builder setHostUseInputPortMode(int mode) {
            this.hostUseInputPortMode = mode;
            return this;
        }

        public Builder setUnknownDomainIP(boolean unknownDomainIP) {
            this.unknownDomainIP = unknownDomainIP;
            return this;
        }

        public Builder setSameNasConfirmSuccess(boolean success) {
            this.sameNasConfirmSuccess = success;
            return this;
        }

        public Builder setSystemCmdProcessFailed(boolean systemCmdProcessFailed) {
            this.systemCmdProcessFailed = systemCmdProcessFailed;
            return this;
        }

        public Builder setUserHome(boolean userHome) {
            this.userHome = userHome;
            return this;
        }

        public Builder setIsOpeninServer(boolean openinServer) {
            this.isOpeninServer = openinServer;
            return this;
        }

        public Builder setOpeninUploadPath(String path) {
            this.openinUploadPath = path;
            return this;
        }

        public Builder setSslCertificatePass(boolean sslCertificatePass) {
            this.sslCertificatePass = sslCertificatePass;
            return this;
        }

        public Builder setUniqueID(String uniqueID) {
            this.uniqueID = uniqueID;
            return this;
        }

        public Builder setPairID(String pairID) {
            this.pairID = pairID;
            return this;
        }

        public Builder setRecycle(boolean recycle) {
            this.recycle = recycle;
            return this;
        }

        public Builder setPairStatus(int pairStatus) {
            this.pairStatus = pairStatus;
            return this;
        }

        public Builder setUnpairStatus(int unpairStatus) {
            this.unpairStatus = unpairStatus;
            return this;
        }

        public Builder setUpdatePairAtNextLogin(boolean needToUpdatePairAtNextLogin) {
            this.needToUpdatePairAtNextLogin = needToUpdatePairAtNextLogin;
            return this;
        }

        public Builder setHasSSLLoginPass(boolean hasSSLLoginPass) {
            this.hasSSLLoginPass = hasSSLLoginPass;
            return this;
        }

        public Builder setQtoken(String qtoken) {
            this.qtoken = qtoken;
            return this;
        }

        public Builder setGroupUID(String groupUID) {
            this.groupUID = groupUID;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setTVRemoteServer(boolean isTVRemoteServer) {
            this.isTVRemoteServer = isTVRemoteServer;
            return this;
        }

        public Builder setQtsHeroServer(boolean isQtsHeroServer) {
            this.isQtsHeroServer = isQtsHeroServer;
            return this;
        }

        public Builder setNasUserId(String nasUserId) {
            this.nasUserId = nasUserId;
            return this;
        }

        public Builder setQsyncFolderEnable(boolean enable) {
            this.isQsyncFolderEnable = enable;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot sit inside a setter chain and must
         * be called as its own statement.
         */
        public void setQsyncVersion(String qsyncVersion) {
            this.qsyncVersion = qsyncVersion;
        }

        public Builder setDeviceWiped(boolean deviceWiped) {
            this.deviceWiped = deviceWiped;
            return this;
        }

        public Builder setIsNewServer(boolean isNewServer) {
            this.isNewServer = isNewServer;
            return this;
        }

        public Builder setIsSupportSleepMode(boolean isSupportSleepMode) {
            this.isSupportSleepMode = isSupportSleepMode;
            return this;
        }

        public Builder setCheckFileSystemRemind(boolean isCheckFileSystemRemind) {
            this.isCheckFileSystemRemind = isCheckFileSystemRemind;
            return this;
        }

        public Builder setIsMonitorFolderServer(boolean isMonitorFolderServer) {
            this.isMonitorFolderServer = isMonitorFolderServer;
            return this;
        }

        public Builder setMonitorFolderAutoUploadPath(String monitorFolderAutoUploadPath) {
            this.monitorFolderAutoUploadPath = monitorFolderAutoUploadPath;
            return this;
        }

        public Builder setMonitorFolderAutoUploadDisplayPath(String monitorFolderAutoUploadDisplayPath) {
            this.monitorFolderAutoUploadDisplayPath = monitorFolderAutoUploadDisplayPath;
            return this;
        }

        public Builder setOpeninUploadDisplayPath(String openinUploadDisplayPath) {
            this.openinUploadDisplayPath = openinUploadDisplayPath;
            return this;
        }

        public Builder setStationType(int stationType) {
            this.stationType = stationType;
            return this;
        }

        /**
         * The field is a boxed Long and the private constructor unboxes it into a primitive long.
         */
        public Builder setFunctionBit(long functionBit) {
            this.functionBit = functionBit;
            return this;
        }

        public Builder setCuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        public Builder setTryDefaultPort(boolean tryDefaultPort) {
            this.tryDefaultPort = tryDefaultPort;
            return this;
        }

        public Builder setisDemoSite(boolean isDemoSite) {
            this.isDemoSite = isDemoSite;
            return this;
        }

        public Builder setHostType(long type) {
            this.hostType = type;
            return this;
        }

        public Builder setOauth_accessToken(String mOauth_accessToken) {
            this.mOauth_accessToken = mOauth_accessToken;
            return this;
        }

        public Builder setOauth_refreshToken(String mOauth_refreshToken) {
            this.mOauth_refreshToken = mOauth_refreshToken;
            return this;
        }

        public Builder setOauth_tokenType(String mOauth_tokenType) {
            this.mOauth_tokenType = mOauth_tokenType;
            return this;
        }

        /**
         * Takes a boxed Boolean. build() unboxes it into a primitive boolean, so passing null here
         * makes build() throw NullPointerException.
         */
        public Builder setLoggedOut(Boolean isLoggedOut) {
            this.isLoggedOut = isLoggedOut;
            return this;
        }

        public Builder setQumagieVersion(String qumagieVersion) {
            this.qumagieVersion = qumagieVersion;
            return this;
        }

        public Builder setMyQNAPcloudLinkVersion(int myQNAPcloudLinkVersion) {
            this.myQNAPcloudLinkVersion = myQNAPcloudLinkVersion;
            return this;
        }

        public Builder setMyQNAPcloudLinkConnectType(int myQNAPcloudLinkConnectType) {
            this.myQNAPcloudLinkConnectType = myQNAPcloudLinkConnectType;
            return this;
        }

        public Builder setPWUIShow(boolean isPWUIShow) {
            this.isPWInputUIShow = isPWUIShow;
            return this;
        }

        /**
         * The two organization getters let callers read back values set on the builder before
         * calling build().
         */
        public String getOrganizationId() {
            return organizationId;
        }

        public Builder setOrganizationId(String organizationId) {
            this.organizationId = organizationId;
            return this;
        }

        public String getOrganizationName() {
            return organizationName;
        }

        public Builder setOrganizationName(String organizationName) {
            this.organizationName = organizationName;
            return this;
        }

        public Builder setDeviceName(String name) {
            this.deviceName = name;
            return this;
        }

        public Builder setMyqnapcloudLinkEnable(boolean enable) {
            this.isMyqnapcloudLinkEnable = enable;
            return this;
        }

        /**
         * Creates a new server on every call, but all servers built from one builder share its map
         * and list instances, including the metadata map.
         */
        public QCL_Server build() {
            return new QCL_Server(this);
        }
    }

    /**
     * Copies every builder field by plain assignment, so collections are shared with the builder.
     * loginFirstPriorityAddress takes the builder's loginUserPreferMethod value.
     */
    private QCL_Server(Builder builder) {
        this.ID = builder.ID;
        this.uniqueID = builder.uniqueID;
        this.pairID = builder.pairID;
        this.name = builder.name;
        this.host = builder.host;
        this.username = builder.username;
        this.password = builder.password;
        this.port = builder.port;
        this.webDavPort = builder.webDavPort;
        this.doRememberPassword = builder.doRememberPassword;
        this.useSSL = builder.useSSL;
        this.local_ips = builder.local_ips;
        this.mycloudnas = builder.mycloudnas;
        this.ddnsList = builder.ddnsList;
        this.external_ip = builder.external_ip;
        this.loginRefresh = builder.loginRefresh;
        this.enableAutoUpload = builder.enableAutoUpload;
        this.songCacheNumber = builder.songCacheNumber;
        this.dateModified = builder.dateModified;
        this.photoAutoUploadPath = builder.photoAutoUploadPath;
        this.isConfigured = builder.isConfigured;
        this.vlinkId = builder.vlinkId;
        this.mappedLocalPort = builder.mappedLocalPort;
        this.preamble = builder.preamble;
        this.nasUid = builder.nasUid;
        this.firmwareVersion = builder.firmwareVersion;
        this.firmwareNumber = builder.firmwareNumber;
        this.firmwareBuild = builder.firmwareBuild;
        this.mac0 = builder.mac0;
        this.macList = builder.macList;
        this.internalHttpPort = builder.internalHttpPort;
        this.internalHttpsPort = builder.internalHttpsPort;
        this.externalHttpPort = builder.externalHttpPort;
        this.externalHttpsPort = builder.externalHttpsPort;
        this.lastConnectAddr = builder.lastConnectAddr;
        this.lastConnectPort = builder.lastConnectPort;
        this.alreadyTryAddressList = builder.alreadyTryAddressList;
        this.connectAddressList = builder.connectAddressList;
        this.lastConnectType = builder.lastConnectType;
        this.rememberLoginFirstPriority = builder.rememberLoginFirstPriority;
        this.loginFirstPriority = builder.loginFirstPriority;
        this.tutkTunnelIP = builder.tutkTunnelIP;
        this.systemPort = builder.systemPort;
        this.systemSSLPort = builder.systemSSLPort;
        this.webPort = builder.webPort;
        this.webSSLPort = builder.webSSLPort;
        this.fileStationAppVersion = builder.fileStationAppVersion;
        this.musicStationAppVersion = builder.musicStationAppVersion;
        this.photoStationAppVersion = builder.photoStationAppVersion;
        this.qumagieStationAppVersion = builder.qumagieStationAppVersion;
        this.isSecureWebEnable = builder.isSecureWebEnable;
        this.isSecureAdminEnable = builder.isSecureAdminEnable;
        this.modelName = builder.modelName;
        this.internalModelName = builder.internalModelName;
        this.displayModelName = builder.displayModelName;
        this.isQGenie = builder.isQGenie;
        this.isGuestLogin = builder.isGuestLogin;
        this.battery = builder.battery;
        this.charging = builder.charging;
        this.useAutoPort = builder.useAutoPort;
        this.userInputInternalPort = builder.userInputInternalPort;
        this.userInputExternalPort = builder.userInputExternalPort;
        this.hostUseInputPortMode = builder.hostUseInputPortMode;
        this.unknownDomainIP = builder.unknownDomainIP;
        this.sameNasConfirmSuccess = builder.sameNasConfirmSuccess;
        this.systemCmdProcessFailed = builder.systemCmdProcessFailed;
        this.userHome = builder.userHome;
        this.isOpeninServer = builder.isOpeninServer;
        this.openinUploadPath = builder.openinUploadPath;
        this.sslCertificatePass = builder.sslCertificatePass;
        this.recycle = builder.recycle;
        this.pairStatus = builder.pairStatus;
        this.unpairStatus = builder.unpairStatus;
        this.needToUpdatePairAtNextLogin = builder.needToUpdatePairAtNextLogin;
        this.hasSSLLoginPass = builder.hasSSLLoginPass;
        this.qtoken = builder.qtoken;
        this.groupUID = builder.groupUID;
        this.platform = builder.platform;
        this.isTVRemoteServer = builder.isTVRemoteServer;
        this.nasUserId = builder.nasUserId;
        this.isQsyncFolderEnable = builder.isQsyncFolderEnable;
        this.qsyncVersion = builder.qsyncVersion;
        this.deviceWiped = builder.deviceWiped;
        this.isNewServer = builder.isNewServer;
        this.isSupportSleepMode = builder.isSupportSleepMode;
        this.isCheckFileSystemRemind = builder.isCheckFileSystemRemind;
        this.isMonitorFolderServer = builder.isMonitorFolderServer;
        this.monitorFolderAutoUploadPath = builder.monitorFolderAutoUploadPath;
        this.stationType = builder.stationType;
        this.photoAutoUploadDisplayPath = builder.photoAutoUploadDisplayPath;
        this.monitorFolderAutoUploadDisplayPath = builder.monitorFolderAutoUploadDisplayPath;
        this.openinUploadDisplayPath = builder.openinUploadDisplayPath;
        this.qid = builder.qid;
        this.cloudDeviceBelongType = builder.cloudDeviceBelongType;
        this.deviceId = builder.deviceId;
        this.functionBit = builder.functionBit;
        this.cuid = builder.cuid;
        this.isDemoSite = builder.isDemoSite;
        this.mMetaData = builder.mMetaData;
        this.tryDefaultPort = builder.tryDefaultPort;
        this.isQtsHeroServer = builder.isQtsHeroServer;
        this.hostType = builder.hostType;
        this.mOauth_accessToken = builder.mOauth_accessToken;
        this.mOauth_refreshToken = builder.mOauth_refreshToken;
        this.mOauth_tokenType = builder.mOauth_tokenType;
        this.isLoggedOut = builder.isLoggedOut;
        this.loginFirstPriorityAddress = builder.loginUserPreferMethod;
        this.myQNAPcloudLinkVersion = builder.myQNAPcloudLinkVersion;
        this.myQNAPcloudLinkConnectType = builder.myQNAPcloudLinkConnectType;
        this.isPWInputUIShow = builder.isPWInputUIShow;
        this.organizationId = builder.organizationId;
        this.organizationName = builder.organizationName;
        this.qumagieVersion = builder.qumagieVersion;
        this.deviceName = builder.deviceName;
        this.isMyqnapcloudLinkEnable = builder.isMyqnapcloudLinkEnable;
    }

    /**
     * Leaves every field at its declared default: empty strings, empty collections and -1 for the
     * port numbers.
     */
    public QCL_Server() {

    }

    /**
     * A null src yields a server with all defaults. Collections (local_ips, ddnsList, macList,
     * both address lists and the metadata map) are shared with src by reference, so changing one
     * server's list changes the other's. Fields not assigned here, such as preamble, keep their
     * declared defaults.
     */
    public QCL_Server(QCL_Server src) {
        if (src != null) {
            this.ID = src.ID;
            this.uniqueID = src.uniqueID;
            this.pairID = src.pairID;
            this.name = src.name;
            this.host = src.host;
            this.username = src.username;
            this.password = src.password;
            this.doRememberPassword = src.doRememberPassword;
            this.port = src.port;
            this.useSSL = src.useSSL;
            this.local_ips = src.local_ips;
            this.mycloudnas = src.mycloudnas;
            this.ddnsList = src.ddnsList;
            this.external_ip = src.external_ip;
            this.loginRefresh = src.loginRefresh;
            this.webDavPort = src.webDavPort;
            this.dateModified = src.dateModified;
            this.enableAutoUpload = src.enableAutoUpload;
            this.songCacheNumber = src.songCacheNumber;
            this.photoAutoUploadPath = src.photoAutoUploadPath;
            this.isConfigured = src.isConfigured;
            this.vlinkId = src.vlinkId;
            this.mappedLocalPort = src.mappedLocalPort;
            this.nasUid = src.nasUid;
            this.firmwareVersion = src.firmwareVersion;
            this.firmwareNumber = src.firmwareNumber;
            this.firmwareBuild = src.firmwareBuild;
            this.mac0 = src.mac0;
            this.macList = src.macList;
            this.internalHttpPort = src.internalHttpPort;
            this.internalHttpsPort = src.internalHttpsPort;
            this.externalHttpPort = src.externalHttpPort;
            this.externalHttpsPort = src.externalHttpsPort;
            this.lastConnectAddr = src.lastConnectAddr;
            this.lastConnectPort = src.lastConnectPort;
            this.alreadyTryAddressList = src.alreadyTryAddressList;
            this.connectAddressList = src.connectAddressList;
            this.lastConnectType = src.lastConnectType;
            this.rememberLoginFirstPriority = src.rememberLoginFirstPriority;
            this.loginFirstPriority = src.loginFirstPriority;
            this.tutkTunnelIP = src.tutkTunnelIP;
            this.systemPort = src.systemPort;
            this.systemSSLPort = src.systemSSLPort;
            this.webPort = src.webPort;
            this.webSSLPort = src.webSSLPort;
            this.fileStationAppVersion = src.fileStationAppVersion;
            this.musicStationAppVersion = src.musicStationAppVersion;
            this.photoStationAppVersion = src.photoStationAppVersion;
            this.qumagieStationAppVersion = src.qumagieStationAppVersion;
            this.modelName = src.getModelName();
            this.internalModelName = src.getInternalModelName();
            this.displayModelName = src.getDisplayModelName();
            this.isQGenie = src.isQGenie();
            this.isGuestLogin = src.isGuestLogin();
            this.battery = src.getBattery();
            this.charging = src.isCharging();
            this.useAutoPort = src.isUseAutoPort();
            this.userInputInternalPort = src.getUserInputInternalPort();
            this.userInputExternalPort = src.getUserInputExternalPort();
            this.hostUseInputPortMode = src.getHostUseInputPortMode();
            this.unknownDomainIP = src.isUnknownDomainIP();
            this.sameNasConfirmSuccess = src.isSameNasConfirmSuccess();
            this.systemCmdProcessFailed = src.isSystemCmdProcessFailed();
            this.userHome = src.isUserHome();
            this.isOpeninServer = src.isOpeninServer();
            this.openinUploadPath = src.openinUploadPath;
            this.sslCertificatePass = src.isSslCertificatePass();
            this.recycle = src.isRecycle();
            this.pairStatus = src.getPairStatus();
            this.unpairStatus = src.getUnpairStatus();
            this.needToUpdatePairAtNextLogin = src.isNeedToUpdatePairAtNextLogin();
            this.hasSSLLoginPass = src.isHasSSLLoginPass();
            this.qtoken = src.getQtoken();
            this.groupUID = src.getGroupUID();
            this.platform = src.platform;
            this.isTVRemoteServer = src.isTVRemoteServer();
            this.nasUserId = src.getNasUserId();
            this.isQsyncFolderEnable = src.isQsyncFolderEnable();
            this.qsyncVersion = src.getQsyncVersion();
            this.deviceWiped = src.isDeviceWiped();
            this.isNewServer = src.isNewServer();
            this.isSupportSleepMode = src.isSupportSleepMode();
            this.isCheckFileSystemRemind = src.isCheckFileSystemRemind();
            this.isMonitorFolderServer = src.isMonitorFolderServer();
            this.monitorFolderAutoUploadPath = src.getMonitorFolderUploadPath();
            this.stationType = src.getStationType();
            this.photoAutoUploadDisplayPath = src.photoAutoUploadDisplayPath;
            this.monitorFolderAutoUploadDisplayPath = src.getMonitorFolderUploadDisplayPath();
            this.openinUploadDisplayPath = src.getOpeninUploadDisplayPath();
            this.qid = src.getQid();
            this.cloudDeviceBelongType = src.getCloudDeviceBelongType();
            this.deviceId = src.getDeviceId();
            this.functionBit = src.getFunctionBit();
            this.cuid = src.getCuid();
            this.isDemoSite = src.getIsDemoSite();
            // getMetaData creates an empty map on src when its map is null, so copying can give
            // src a new map, which both servers then share.
            this.mMetaData = src.getMetaData();
            this.tryDefaultPort = src.getTryDefaultPort();
            this.isQtsHeroServer = src.isQtsHeroServer();
            this.hostType = src.getHostType();
            this.mOauth_accessToken = src.getOauth_accessToken();
            this.mOauth_refreshToken = src.getOauth_refreshToken();
            this.mOauth_tokenType = src.getOauth_tokenType();
            this.isLoggedOut = src.isLoggedOut();
            this.loginFirstPriorityAddress = src.getLoginFirstPriorityAddress();
            this.myQNAPcloudLinkVersion = src.getMyQNAPcloudLinkVersion();
            this.myQNAPcloudLinkConnectType = src.getMyQNAPcloudLinkConnectType();
            this.isPWInputUIShow = src.isPWUIShown();
            this.organizationId = src.getOrganizationId();
            this.organizationName = src.getOrganizationName();
            this.qumagieVersion = src.qumagieVersion;
            this.deviceName = src.getDeviceName();
            this.isMyqnapcloudLinkEnable = src.isMyqnapcloudLinkEnable();
        }
    }

    /**
     * Positional constructor that takes its collections as semicolon or comma separated strings
     * and parses them. Fields not listed keep their declared defaults.
     */
    public QCL_Server(String ID, String name, String host, String username,
                      String doRememberPassword, String port, String useSSL,
                      String password, String local_ips, String ddns,
                      String mycloudnas, String external_ip, String loginRefresh,
                      String webDavPort, String modifiedTime,
                      String photoAutoUpLoadPath, String nasUid,
                      String firmwareVersion, String mac0,
                      int InHttpPort, int InHttpsPort, int exHttpPort,
                      int exHttpsPort, String lastConnectAddr, String lastConnectPort,
                      String alreadyTryAddress, String connectAddress, int lastConnectType,
                      boolean rememberLoginFirstPriority,
                      int loginFirstPriority) {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.port = port;
        this.doRememberPassword = doRememberPassword;
        this.useSSL = useSSL;
        this.local_ips = converStringToIPList(local_ips);
        // The mycloudnas argument is parsed as the semicolon list that seeds ddnsList, and the
        // separate ddns argument is appended only if isValidDDNS accepts it. The mycloudnas field
        // itself stays at its default.
        this.ddnsList = converStringToDDNSList(mycloudnas);
        if (isValidDDNS(ddns, this.ddnsList)) this.ddnsList.add(ddns);
        this.external_ip = external_ip;
        this.loginRefresh = loginRefresh;
        this.webDavPort = webDavPort;
        this.dateModified = modifiedTime;
        this.photoAutoUploadPath = photoAutoUpLoadPath;
        this.nasUid = nasUid;
        this.firmwareVersion = firmwareVersion;
        this.mac0 = mac0;
        this.internalHttpPort = InHttpPort;
        this.internalHttpsPort = InHttpsPort;
        this.externalHttpPort = exHttpPort;
        this.externalHttpsPort = exHttpsPort;
        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;
        // Each address in the string becomes a bare-address key. Entries in "address:port" form
        // therefore cannot be rebuilt from a string.
        this.alreadyTryAddressList = converStringToIPList(alreadyTryAddress);
        this.connectAddressList = converStringToIPArrayList(connectAddress);
        this.lastConnectType = lastConnectType;
        this.rememberLoginFirstPriority = rememberLoginFirstPriority;
        this.loginFirstPriority = loginFirstPriority;
    }

    /**
     * Sets only the display fields plus isConfigured and preamble. Credentials and ID stay empty.
     */
    public QCL_Server(String name, String host, boolean isConfigured, String port,
                      String preamble) {
        this.name = name;
        this.host = host;
        this.isConfigured = isConfigured;
        this.port = port;
        this.preamble = preamble;
    }

    public QCL_Server(String ID, String name, String host, String username,
                      String password) {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
    }
    
    /**
     * Same as the five-argument constructor, plus an explicit song cache size in place of the
     * default 500.
     */
    public QCL_Server(String ID, String name, String host, String username,
                      String password, int songCacheNumber) {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.songCacheNumber = songCacheNumber;
    }
    
    public QCL_Server(String ID, String name, String host,
                      String external_ip, String local_ips, String mycloudnas,
                      String ddns, String username, String password,
                      String useSSL, String doRememberPassword,
                      String port) {
        // Delegates to the eleven-argument constructor, which runs setServerInfo, then sets ID
        // afterwards because the delegate never touches it.
        this(name, host, external_ip, local_ips, mycloudnas, ddns, username, password,
                useSSL, doRememberPassword, port);
        this.ID = ID;
    }
    
    public QCL_Server(String name, String host,
                      String external_ip, String local_ips, String mycloudnas,
                      String ddns, String username, String password,
                      String useSSL, String doRememberPassword,
                      String port) {
        // All parsing and the null-to-empty defaults for external_ip and mycloudnas happen inside
        // setServerInfo.
        setServerInfo(name, host, external_ip, local_ips, mycloudnas, ddns, username, password,
                useSSL, doRememberPassword, port);
        
    }

    public QCL_Server(String name, String host, String external_ip, String username, String password,
                      String useSSL, String doRememberPassword,
                      String port) {
        // Passes null for the local address, mycloudnas and ddns strings. The parsers turn null
        // into an empty map and an empty list, and setServerInfo turns the null mycloudnas into
        // "".
        setServerInfo(name, host, external_ip, null, null, null, username, password,
                useSSL, doRememberPassword, port);

    }
    
    /**
     * Like the long positional constructor but without connection-history fields. The mycloudnas
     * argument again seeds ddnsList, and ddns is appended when valid.
     */
    public QCL_Server(String ID, String name, String host, String username,
                      String password, String doRememberPassword,
                      String port, String useSSL, String local_ips,
                      String ddns, String mycloudnas, String external_ip,
                      int songCacheNumber) {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = converStringToIPList(local_ips);
        this.ddnsList = converStringToDDNSList(mycloudnas);
        if (isValidDDNS(ddns, this.ddnsList)) this.ddnsList.add(ddns);
        this.external_ip = external_ip;
        this.songCacheNumber = songCacheNumber;
    }
    
    /**
     * The fullest positional form. It adds enableAutoUpload and the song cache size to the set
     * handled by the earlier long constructor, and parses the same semicolon strings the same way.
     */
    public QCL_Server(String ID, String name, String host, String username,
                      String password, String doRememberPassword,
                      String port, String useSSL, String local_ips,
                      String ddns, String mycloudnas, String external_ip,
                      int songCacheNumber, String loginRefresh, String webDavPort,
                      String modifiedTime, boolean enableAutoUpload,
                      String photoAutoUpLoadPath, String nasUid,
                      String firmwareVersion, String mac0,
                      int InHttpPort, int InHttpsPort, int exHttpPort,
                      int exHttpsPort, String lastConnectAddr, String lastConnectPort,
                      String alreadyTryAddress, String connectAddress, int lastConnectType,
                      boolean rememberLoginFirstPriority,
                      int loginFirstPriority) {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = converStringToIPList(local_ips);
        this.ddnsList = converStringToDDNSList(mycloudnas);
        if (isValidDDNS(ddns, this.ddnsList)) this.ddnsList.add(ddns);
        this.external_ip = external_ip;
        this.songCacheNumber = songCacheNumber;
        this.loginRefresh = loginRefresh;
        this.webDavPort = webDavPort;
        this.dateModified = modifiedTime;
        this.enableAutoUpload = enableAutoUpload;
        this.photoAutoUploadPath = photoAutoUpLoadPath;
        this.nasUid = nasUid;
        this.firmwareVersion = firmwareVersion;
        this.mac0 = mac0;
        this.internalHttpPort = InHttpPort;
        this.internalHttpsPort = InHttpsPort;
        this.externalHttpPort = exHttpPort;
        this.externalHttpsPort = exHttpsPort;
        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;
        this.alreadyTryAddressList = converStringToIPList(alreadyTryAddress);
        this.connectAddressList = converStringToIPArrayList(connectAddress);
        this.lastConnectType = lastConnectType;
        this.rememberLoginFirstPriority = rememberLoginFirstPriority;
        this.loginFirstPriority = loginFirstPriority;
    }

    // Deprecated by setServerInfo and QCL_Server.Builder
    @Deprecated
    public void setServerInfo(String name, String host, String username,
                              String password, String doRememberPassword,
                              String port, String useSSL, HashMap<String, String> local_ips,
                              String ddns, String mycloudnas, String external_ip,
                              String loginRefresh, boolean enableAutoUpload,
                              String photoAutoUpLoadPath, String nasUid,
                              String firmwareVersion, String mac0,
                              int InHttpPort, int InHttpsPort, int exHttpPort,
                              int exHttpsPort, String lastConnectAddr, String lastConnectPort,
                              HashMap<String, String> alreadyTryAddress,
                              ArrayList<String> connectAddress, int lastConnectType) {
        // Parses the mycloudnas string into a list and then delegates to the list-based overload,
        // which filters it again and appends ddns.
        setServerInfo(name, host, username,
                password, doRememberPassword,
                port, useSSL, local_ips,
                ddns, converStringToDDNSList(mycloudnas), external_ip,
                loginRefresh, enableAutoUpload,
                photoAutoUpLoadPath, nasUid,
                firmwareVersion, mac0,
                InHttpPort, InHttpsPort, exHttpPort,
                exHttpsPort, lastConnectAddr, lastConnectPort,
                alreadyTryAddress, connectAddress, lastConnectType);

    }

    /**
     * Overwrites only the listed fields. The maps and connectAddress list are stored by reference,
     * while the DDNS list is rebuilt. ID, ports such as webDavPort, and cloud fields are left
     * unchanged.
     */
    public void setServerInfo(String name, String host, String username,
                              String password, String doRememberPassword,
                              String port, String useSSL, HashMap<String, String> local_ips,
                              String ddns, ArrayList<String> mycloudnas, String external_ip,
                              String loginRefresh, boolean enableAutoUpload,
                              String photoAutoUpLoadPath, String nasUid,
                              String firmwareVersion, String mac0,
                              int InHttpPort, int InHttpsPort, int exHttpPort,
                              int exHttpsPort, String lastConnectAddr, String lastConnectPort,
                              HashMap<String, String> alreadyTryAddress,
                              ArrayList<String> connectAddress, int lastConnectType) {
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = local_ips;
        // filterDDNSList returns a new list, so the caller's mycloudnas list is not kept. The
        // extra ddns name is then appended only if it is not already present and is otherwise
        // valid.
        this.ddnsList = filterDDNSList(mycloudnas);
        if (isValidDDNS(ddns, this.ddnsList)) this.ddnsList.add(ddns);
        this.external_ip = external_ip;
        this.loginRefresh = loginRefresh;
        this.enableAutoUpload = enableAutoUpload;
        this.photoAutoUploadPath = photoAutoUpLoadPath;
        this.nasUid = nasUid;
        this.firmwareVersion = firmwareVersion;
        this.mac0 = mac0;
        this.internalHttpPort = InHttpPort;
        this.internalHttpsPort = InHttpsPort;
        this.externalHttpPort = exHttpPort;
        this.externalHttpsPort = exHttpsPort;
        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;
        this.alreadyTryAddressList = alreadyTryAddress;
        this.connectAddressList = connectAddress;
        this.lastConnectType = lastConnectType;
    }

    /**
     * Null external_ip and mycloudnas become empty strings, while null username, password, port or
     * SSL flags are stored as null. The ddnsList string is parsed with duplicates and excluded
     * suffixes removed.
     */
    public void setServerInfo(String name, String host, String external_ip,
                              String local_ips, String mycloudnas,
                              String ddnsList, String username, String password,
                              String useSSL, String doRememberPassword,
                              String port) {
        this.name = name;
        this.host = host;
        this.external_ip = external_ip != null ? external_ip : "";
        this.local_ips = converStringToIPList(local_ips);
        this.mycloudnas = mycloudnas != null ? mycloudnas : "";
        this.ddnsList = converStringToDDNSList(ddnsList);
        this.username = username;
        this.password = password;
        this.useSSL = useSSL;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Example: with ID "7" and uniqueID "", this returns "7". Once uniqueID is set, ID is no
     * longer consulted.
     */
    public String getUniqueID() {
        if (uniqueID.isEmpty()) return ID;
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getPairID() {
        return this.pairID;
    }

    public void setPairID(String pairID) {
        this.pairID = pairID;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public void setPairStatus(int status) {
        pairStatus = status;
    }

    public int getUnpairStatus() {
        return unpairStatus;
    }

    public void setUnpairStatus(int status) {
        unpairStatus = status;
    }

    public boolean isNeedToUpdatePairAtNextLogin() {
        return this.needToUpdatePairAtNextLogin;
    }

    public void setNeedToUpdatePairAtNextLogin(boolean value) {
        this.needToUpdatePairAtNextLogin = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Throws NumberFormatException when port is empty, non-numeric or out of int range. Callers
     * that accept user-entered ports should validate first.
     */
    public int getPortInt() {
        return Integer.parseInt(this.port);
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSSL() {
        return this.useSSL;
    }

    public void setSSL(String useSSL) {
        this.useSSL = useSSL;
    }

    public String getDoRememberPassword() {
        return this.doRememberPassword;
    }

    public void setRememberPassword(String doRememberPassword) {
        this.doRememberPassword = doRememberPassword;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * The full host name is built by the shared helper getFullHostName from this server's fields;
     * nothing is cached here.
     */
    public String getFullHost() {
        return QCL_QNAPCommonResource.getFullHostName(this);
    }
    
    public void setHost(String host) {
        this.host = host;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public HashMap<String, String> getLocalIP() {
        return this.local_ips;
    }

    /**
     * Example: a map holding addresses a and b gives "a;b;" or "b;a;", depending on hash order,
     * always with a trailing separator.
     */
    public String getLocalIPstring() {
        return converIPListToString(this.getLocalIP());
    }

    /**
     * Replaces the whole map with a newly parsed one, so commas and semicolons are both accepted
     * as separators.
     */
    public void setLocalIPstring(String addr) {
        this.local_ips = converStringToIPList(addr);
    }

    /**
     * Returns the first non-empty value in HashMap iteration order, which is unspecified, so
     * "first" does not mean first added. Returns "" when the map is empty or holds only empty
     * strings.
     */
    public String getFirstLocalIP() {
        Iterator iterator = this.local_ips.entrySet().iterator();
        Map.Entry mapEntry;
        while (iterator.hasNext()) {
            mapEntry = (Map.Entry) iterator.next();
            String s = (String) mapEntry.getValue();
            if (!s.isEmpty())
                return s;
        }
        return "";
    }

    /**
     * Fixed server-side prefix, including its trailing slash, that the default upload folder paths
     * are built on.
     */
    public String getQsyncPath() {
        return "/home/.Qsync/";
    }

    /**
     * Never returns null, even if a setter stored null.
     */
    public String getPhotoAutoUploadPath() {
        if (photoAutoUploadPath != null) return this.photoAutoUploadPath;

        return "";
    }

    public String getPhotoAutoUploadDisplayPath() {
        return this.photoAutoUploadDisplayPath;
    }

    public String getNASUid() {
        return this.nasUid;
    }

    public String getFWversion() {
        return firmwareVersion;
    }

    public String getFirmwareNumber() {
        return firmwareNumber;
    }

    public String getFirmwareBuild() {
        return firmwareBuild;
    }

    public String getLastConnectAddr() {
        return lastConnectAddr;
    }

    public int getLastConnectType() {
        return lastConnectType;
    }

    public String getLastConnectPort() {
        return lastConnectPort;
    }

    public String getMAC0() {
        return mac0;
    }

    public ArrayList<String> getMacList() {
        return macList;
    }

    public int getInternalHttpPort() {
        return internalHttpPort;
    }

    public int getInternalHttpsPort() {
        return internalHttpsPort;
    }

    public int getExternalHttpPort() {
        return externalHttpPort;
    }

    public int getExternalHttpsPort() {
        return externalHttpsPort;
    }

    /**
     * The stored display path wins whenever it is non-empty. Otherwise the raw path is shown with
     * "/home/.Qsync" rewritten. Example: raw "/home/.Qsync/Auto Upload" with an empty display path
     * gives "/Qsync/Auto Upload". A null raw path gives "".
     */
    public String getDisplayMonitorFolderUploadPath() {
        String autoUpLoadPath = "";
        String autoUploadDisplayPath = "";

        if (monitorFolderAutoUploadPath != null) {
            autoUpLoadPath = monitorFolderAutoUploadPath.replace("/home/.Qsync", "/Qsync");
        }

        if (monitorFolderAutoUploadDisplayPath != null &&
                !monitorFolderAutoUploadDisplayPath.isEmpty()) {
            autoUploadDisplayPath = monitorFolderAutoUploadDisplayPath;
        } else {
            autoUploadDisplayPath = autoUpLoadPath;
        }

        return autoUploadDisplayPath;
    }

    /**
     * Same rule as the monitor-folder version. Example: raw "/home/.Qsync/Camera Uploads" and
     * display path "" gives "/Qsync/Camera Uploads", while a non-empty display path is returned
     * unchanged.
     */
    public String getDisplayPhotoAutoUploadPath() {
        String autoUpLoadPath = "";
        String autoUploadDisplayPath = "";

        if (photoAutoUploadPath != null) {
            autoUpLoadPath = photoAutoUploadPath.replace("/home/.Qsync", "/Qsync");
        }

        if (photoAutoUploadDisplayPath != null &&
                !photoAutoUploadDisplayPath.isEmpty()) {
            autoUploadDisplayPath = photoAutoUploadDisplayPath;
        } else {
            autoUploadDisplayPath = autoUpLoadPath;
        }
        return autoUploadDisplayPath;
    }

    /**
     * Yields "/home/.Qsync/Auto Upload", the server-side form before the display rewrite.
     */
    public String getMonitorDefaultCameraUploadPath() {
        return getQsyncPath() + MONITOR_DEFAULT_FOLDERNAME;
    }

    /**
     * Yields "/home/.Qsync/Camera Uploads".
     */
    public String getQsyncDefaultCameraUploadPath() {
        return getQsyncPath() + CAMERAUPLOAD_DEFAULT_FOLDERNAME;
    }

    /**
     * Builds the already-rewritten "/Qsync/Camera Uploads" form directly instead of rewriting the
     * server path.
     */
    public String getQGenieQsyncDefaultCameraUploadPath() {
        return "/Qsync/" + CAMERAUPLOAD_DEFAULT_FOLDERNAME;
    }

    public boolean isEnableAutoUpload() {
        return this.enableAutoUpload;
    }

    public void setEnableAutoUpload(boolean isEnable) {
        this.enableAutoUpload = isEnable;
    }

    public String getVlinkId() {
        return this.vlinkId;
    }

    public void setVlinkId(String vlinkId) {
        // new String(vlinkId) throws NullPointerException for null, and it stores a distinct
        // String object equal to the argument.
        this.vlinkId = new String(vlinkId);
    }

    public int getMappedLocalPort() {
        return this.mappedLocalPort;
    }

    public void setMappedLocalPort(int mappedLocalPort) {
        this.mappedLocalPort = mappedLocalPort;
    }

    public void setPhotoAutoUploadDisplayPath(String path) {
        photoAutoUploadDisplayPath = path;
    }

    public void setPhotoAutoUploadPath(String path) {
        photoAutoUploadPath = path;
    }

    /**
     * Sets the raw and display paths together so getDisplayPhotoAutoUploadPath does not pair a new
     * raw path with an old display path.
     */
    public void setPhotoAutoUploadAllPath(String path, String displayPath) {
        photoAutoUploadPath = path;
        photoAutoUploadDisplayPath = displayPath;
    }

    public void setNASUid(String uid) {
        nasUid = uid;
    }

    public void setFWversoin(String version) {
        firmwareVersion = version;
    }

    public void setFirmwareNumber(String firmwareNumber) {
        this.firmwareNumber = firmwareNumber;
    }

    public void setFirmwareBuild(String firmwareBuild) {
        this.firmwareBuild = firmwareBuild;
    }

    public void setLastConnectAddr(String addr) {
        lastConnectAddr = addr;
    }

    public void setLastConnectType(int type) {
        lastConnectType = type;
    }

    public void setLastConnectPort(String Port) {
        lastConnectPort = Port;
    }

    public void setMAC0(String mac) {
        mac0 = mac;
    }

    public void setMacList(ArrayList<String> list) {
        macList = list;
    }

    public void setInternalHttpPort(int port) {
        internalHttpPort = port;
    }

    public void setInternalHttpsPort(int port) {
        internalHttpsPort = port;
    }

    public void setExternalHttpPort(int port) {
        externalHttpPort = port;
    }

    public void setExternalHttpsPort(int port) {
        externalHttpsPort = port;
    }

    /**
     * A null or empty map is ignored and the previous addresses stay. To clear them, use
     * clearAllConnectionAdressInfo or setLocalIPstring("").
     */
    public void setLocalIP(HashMap<String, String> local_ips) {
        if (local_ips != null && local_ips.size() > 0)
            this.local_ips = local_ips;
    }

    @Deprecated
    public String getDDNS() {
        // only get the first one
        return ddnsList.isEmpty() ? "" : ddnsList.get(0);
    }

    /**
     * Returns the live list, so edits by the caller change this server. When the field is null, a
     * fresh empty list is returned but not stored, so edits to it are lost.
     */
    public ArrayList<String> getDdnsList() {
        if (ddnsList != null) return ddnsList;

        return new ArrayList<>();
    }
    
    /**
     * Silently ignores names rejected by isValidDDNS (empty, already present, or carrying an
     * excluded suffix). Otherwise it appends to the end of the list.
     */
    public void addDdns(String ddns) {
        if (!isValidDDNS(ddns, ddnsList)) return;
        if (ddnsList == null) ddnsList = new ArrayList<>();
        ddnsList.add(ddns);
    }

    /**
     * Clears the existing list in place, so any other holder of the same list object, such as a
     * copy made by the copy constructor, also sees it emptied. A null or empty argument leaves the
     * list empty.
     */
    public void setAllDdnsToList(ArrayList<String> ddnsOfServer) {
        if (ddnsList == null) ddnsList = new ArrayList<>();
        else ddnsList.clear();

        if (ddnsOfServer == null || ddnsOfServer.size() == 0) return;

        for (String ddns : ddnsOfServer) {
            addDdns(ddns);
        }
    }

    /**
     * Exact, case-sensitive match. Null or empty input always returns false.
     */
    public boolean containsDDNS(String s) {
        if (s == null || s.isEmpty()) return false;
        if (ddnsList != null) return ddnsList.contains(s);
        return false;
    }

    /**
     * Empty entries are skipped and each kept name is followed by ";". Example: ["x", "y"] gives
     * "x;y;".
     */
    public String getDdnsListString() {
        return convertStringListToString(this.ddnsList);
    }
    
    /**
     * Replaces the list with a newly parsed and filtered one, so the string may hold spaces, which
     * the parser strips.
     */
    public void setDdnsListString(String ddnsListString) {
        this.ddnsList = converStringToDDNSList(ddnsListString);
    }

    public String getExternalIP() {
        return this.external_ip;
    }

    /**
     * A null address is ignored and the previous value stays; an empty string is stored.
     */
    public void setExternalIP(String ip) {
        if (ip != null) {
            external_ip = ip;
        }
    }

    public String getLoginRefresh() {
        return this.loginRefresh;
    }

    public void setLoginRefresh(String isloginRefresh) {
        this.loginRefresh = isloginRefresh;
    }

    public void setSongCacheNumber(int sondCacheNumber) {
        this.songCacheNumber = sondCacheNumber;
    }

    public int getSongCacheNumber() {
        return this.songCacheNumber;
    }

    public void setWebDavPort(String port) {
        this.webDavPort = port;
    }

    public String getWebDavPort() {
        return this.webDavPort;
    }

    public void resetLastConnectionInfo() {
        resetLastConnectionInfo(true);
    }

    /**
     * With resetAllPort false, the four discovered port numbers survive and only the
     * last-connection address, type and port are cleared. Note that the port becomes the string
     * "-1" and the type becomes 0.
     */
    public void resetLastConnectionInfo(boolean resetAllPort) {
        if(resetAllPort){
            internalHttpPort = -1;
            internalHttpsPort = -1;
            externalHttpPort = -1;
            externalHttpsPort = -1;
        }
        this.lastConnectType = 0;
        this.lastConnectAddr = "";
        this.lastConnectPort = "-1";
    }

    /**
     * Stamps the current time in the "yyyy/MM/dd HH:mm:ss" pattern using the device's default time
     * zone. A new formatter is made per call because SimpleDateFormat is not thread-safe.
     */
    public void updateModifiedTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateModified = sdf.format(date);
    }

    public String getModifiedTime() {
        return this.dateModified;
    }

    public void setModifiedTime(String dateModified) {
        this.dateModified = dateModified;
    }
    
    public void setIsConfigured(boolean isConfigured) {
        this.isConfigured = isConfigured;
    }
    
    public boolean getIsConfigured() {
        return this.isConfigured;
    }
    
    public void setPreamble(String preamble) {
        this.preamble = preamble;
    }

    public String getPreamble() {
        return this.preamble;
    }
    
    /**
     * Stored by reference; later edits through getConnectList or cleanConnectList affect the
     * caller's list too.
     */
    public void setConnectList(ArrayList<String> connectAddress) {
        this.connectAddressList = connectAddress;
    }
    
    public ArrayList<String> getConnectList () {
        return this.connectAddressList;
    }
    
    public String getConnectListString () {
        return converIPListToString(this.getConnectList());
    }
    
    /**
     * Empties the list in place rather than replacing it, so any other holder of the same list
     * sees it emptied.
     */
    public void cleanConnectList () {
        this.connectAddressList.clear();
    }
    
    public void setAlreadyTryAddress(HashMap<String, String> alreadyTryAddress) {
        this.alreadyTryAddressList = alreadyTryAddress;
    }
    
    /**
     * Bare form: key and value are both the address. isAlreadyTry(address) finds it, but
     * isAlreadyTry(address, port) does not, because no "address:port" key exists.
     */
    public void addAlreadyTryAddress (String address) {
        this.alreadyTryAddressList.put(address, address);
    }

    public void addAlreadyTryAddress (String address, String port) {
        // Example: address "h" and port "443" store key "h:443" with value "h". Afterwards
        // isAlreadyTry("h") is true through the value, isAlreadyTry("h", "443") is true, and
        // isAlreadyTry("h", "80") is false.
        String key = address + ":" + port;

        this.alreadyTryAddressList.put(key, address);

    }
    
    public void cleanAlreadyConnectList () {
        this.alreadyTryAddressList.clear();
    }
    
    /**
     * Removes by key only, so it clears the bare form but leaves any "address:port" entries for
     * the same address.
     */
    public void removeAlreadyTryAddress (String address) {
        this.alreadyTryAddressList.remove(address);
    }

    public void removeAlreadyTryAddress (String address, String port) {
        String key = address + ":" + port;

        if (this.alreadyTryAddressList.containsKey(key))
            this.alreadyTryAddressList.remove(key);

    }
    
    public HashMap<String, String> getAlreadytryList () {
        return this.alreadyTryAddressList;
    }
    
    /**
     * Joins values only. Because "address:port" entries hold the bare address as value, a parcel
     * round trip turns them into bare-address entries and the port part is gone.
     */
    public String getAlreadyTryListString () {
        return converIPListToString(this.getAlreadytryList());
    }
    
    /**
     * Scans values, so it matches both the bare entries and the "address:port" entries for that
     * address. Example: after adding ("h", "443"), isAlreadyTry("h") returns true.
     */
    public boolean isAlreadyTry(String address) {
        Iterator iterator = this.alreadyTryAddressList.entrySet().iterator();

        Map.Entry mapEntry;

        while (iterator.hasNext()) {
            mapEntry = (Map.Entry) iterator.next();
            String s = (String) mapEntry.getValue();

            if (s.equals(address))
                return true;
        }

        return false;
    }

    /**
     * Builds the same "address:port" key as addAlreadyTryAddress and scans the keys for an exact,
     * case-sensitive match.
     */
    public boolean isAlreadyTry(String address, String port) {
        String key = address + ":" + port;

        Iterator iterator = this.alreadyTryAddressList.entrySet().iterator();

        Map.Entry mapEntry;
        while (iterator.hasNext()) {
            mapEntry = (Map.Entry) iterator.next();
            String s = (String) mapEntry.getKey();

            if (s.equals(key))
                return true;
        }

        return false;
    }

    /**
     * Each value is followed by ";", so an empty map gives "" and one entry "a" gives "a;". Order
     * follows HashMap iteration.
     */
    public String converIPListToString(HashMap<String, String> IPList) {
        String returnText = "";
        String separateWord = ";";

        Iterator iterator = IPList.entrySet().iterator();

        Map.Entry mapEntry;
        while (iterator.hasNext()) {
            mapEntry = (Map.Entry) iterator.next();
            String s = (String) mapEntry.getValue();

            returnText += s + separateWord;
        }

        return returnText;
    }

    /**
     * Keeps list order and includes empty entries. Example: ["a", "", "b"] gives "a;;b;".
     */
    public String converIPListToString(ArrayList<String> IPList) {
        String returnText = "";
        String separateWord = ";";

        for (String s : IPList) {
            returnText += s + separateWord;
        }

        return returnText;
    }

    /**
     * Commas are turned into semicolons before splitting, so both work as separators. Example:
     * "a,b;c;" yields keys a, b and c. Java's split drops trailing empty pieces, but a leading
     * separator still produces an empty-string entry.
     */
    public HashMap<String, String> converStringToIPList(String IPStirng) {
        HashMap<String, String> returnList = new HashMap<String, String>();

        if (IPStirng != null && !IPStirng.isEmpty()) {
            IPStirng = IPStirng.replaceAll(",", ";");
            String[] ipListArray = IPStirng.split(";");

            for (int count = 0; count < ipListArray.length; count++) {
                returnList.put(ipListArray[count], ipListArray[count]);
            }

            // split returns nothing only when the text consists solely of separators. Stripping
            // them then leaves "", so no entry is added in that case.
            if (returnList.size() == 0) {
                String ipBuffer = IPStirng.replaceAll(";", "");
                if (!ipBuffer.equals("")) {
                    returnList.put(ipBuffer, ipBuffer);
                }
            }
        }

        return returnList;
    }

    /**
     * Same splitting as the map version, but it keeps order and duplicates. Example: "a,b;a"
     * yields [a, b, a].
     */
    public ArrayList<String> converStringToIPArrayList(String IPStirng) {

        ArrayList<String> returnList = new ArrayList<String>();

        if (IPStirng != null && !IPStirng.isEmpty()) {
            IPStirng = IPStirng.replaceAll(",", ";");
            String[] ipListArray = IPStirng.split(";");

            for (int count = 0; count < ipListArray.length; count++) {
                returnList.add(ipListArray[count]);
            }

            // Only a string made entirely of separators splits to nothing. Example: ";;" is then
            // stored whole as one entry.
            if (returnList.size() == 0) {
                returnList.add(IPStirng);
            }
        }

        return returnList;
    }

    /**
     * A name is accepted only if it is non-empty, not already in the given list, and does not
     * contain either excluded cloud domain suffix. The list argument must not be null.
     */
    private static boolean isValidDDNS(String ddns, ArrayList<String> ddnsList) {
        return !TextUtils.isEmpty(ddns) && !ddnsList.contains(ddns) &&
                !ddns.contains(".myqnapcloud.cn") &&
                !ddns.contains(".alpha-myqnapcloud.cn");
    }

    /**
     * Splits on ";", strips spaces, then filters. Example: "x; y;x" becomes ["x", "y"].
     */
    public ArrayList<String> converStringToDDNSList(String ddnsTabString) {
        return filterDDNSList(converStringToStringList(ddnsTabString));
    }

    /**
     * Builds a new list and checks each name against the names kept so far, so order is preserved
     * and only the first copy of a duplicate survives. Null or empty input gives an empty list.
     */
    public ArrayList<String> filterDDNSList(ArrayList<String> originDdnsList) {
        ArrayList<String> resultDdnsList = new ArrayList<>();

        if (originDdnsList == null || originDdnsList.size() == 0) return resultDdnsList;

        for (String ddns : originDdnsList) {
            if (!isValidDDNS(ddns, resultDdnsList)) {
                continue;
            }
            resultDdnsList.add(ddns);
        }
        return resultDdnsList;
    }

    /**
     * Splits on ";" and removes every space inside each piece, not just at the ends. Example: "a
     * b;c" gives ["ab", "c"].
     */
    public ArrayList<String> converStringToStringList(String StringList) {
        ArrayList<String> returnList = new ArrayList<>();

        if (StringList != null && !StringList.isEmpty()) {
            String StringListArray[] = StringList.split(";");
            for (int i = 0; i < StringListArray.length; i++) {
                returnList.add(StringListArray[i].replace(" ", ""));
            }

            if (returnList.size() == 0) {
                returnList.add(StringList);
            }

        }

        return returnList;
    }

    /**
     * Skips null or empty entries, so ["x", "", "y"] gives "x;y;". The list itself must not be
     * null.
     */
    public String convertStringListToString(ArrayList<String> stringList) {
        String returnText = "";
        String separateWord = ";";

        for (String string : stringList) {
            if (TextUtils.isEmpty(string)) continue;
            returnText += string + separateWord;
        }

        return returnText;
    }

    public boolean isRememberLoginFirstPriority() {
        return rememberLoginFirstPriority;
    }

    public void setRememberLoginFirstPriority(boolean rememberLoginFirstPriority) {
        this.rememberLoginFirstPriority = rememberLoginFirstPriority;
    }

    public int getLoginFirstPriority(){
        return loginFirstPriority;
    }

    public void setLoginFirstPriority(int loginFirstPriority) {
        this.loginFirstPriority = loginFirstPriority;
    }

    /**
     * Reports whether the entered host already appears among the server's known addresses: a local
     * address, the device name when the host looks like one, a DDNS name (compared
     * case-insensitively), or the external address.
     */
    public boolean hasDuplicateHostInfo() {
        String host = this.host;
        // IPv6 hosts are rewritten by appendIPV6 before comparing, so they match entries stored in
        // that form.
        if (!host.isEmpty() && QCL_QNAPCommonResource.isIPV6(host))
            host = QCL_QNAPCommonResource.appendIPV6(this.host);

        if (getLocalIP() != null) {
            for (Map.Entry<String, String> entry : getLocalIP().entrySet()) {
                if (entry.getValue().equals(host)) return true;
            }
        }

        // When the host looks like a device name, an unknown (empty) stored device name also
        // counts as a match.
        if (QCL_QNAPCommonResource.checkIsDeviceName(host)) {
            if (host.equalsIgnoreCase(getDeviceName()) || TextUtils.isEmpty(getDeviceName())) return true;
        }

        if (ddnsList != null)
            for (String s : ddnsList) {
                if (host.equalsIgnoreCase(s)) return true;
            }

        if (host.compareTo(external_ip) == 0) return true;

        return false;
    }

    /**
     * Same checks as hasDuplicateHostInfo in the same order, but it returns which one matched: 1
     * for a local address, 4 for the device name, 7 for DDNS, 2 for the external address, and 0
     * for none.
     */
    public int getDuplicateHostInfoType() {
        String host = this.host;
        if (!host.isEmpty() && QCL_QNAPCommonResource.isIPV6(host))
            host = QCL_QNAPCommonResource.appendIPV6(this.host);

        if (getLocalIP() != null) {
            for (Map.Entry<String, String> entry : getLocalIP().entrySet()) {
                if (entry.getValue().compareTo(host) == 0) return 1;
            }
        }

        if (QCL_QNAPCommonResource.checkIsDeviceName(host)) {
            if (host.equalsIgnoreCase(getDeviceName()) || TextUtils.isEmpty(getDeviceName()))
                return 4;
        }

        if (ddnsList != null)
            for (String s : ddnsList) {
                // Unlike hasDuplicateHostInfo, this also returns 7 when the host passes
                // checkIsDDNS even if no list entry equals it, as long as the DDNS list has at
                // least one entry.
                if (host.equalsIgnoreCase(s) || QCL_QNAPCommonResource.checkIsDDNS(host))
                    return 7;
            }

        if (host.compareTo(external_ip) == 0) return 2;
        return 0;
    }
    public void setTutkTunnelIP(String tutkTunnelIP) {
        this.tutkTunnelIP = tutkTunnelIP;
    }

    public String getTutkTunnelIP() {
        return this.tutkTunnelIP;
    }

    public void setSystemPort(String systemPort) {
        this.systemPort = systemPort;
    }

    public String getSystemPort() {
        return this.systemPort;
    }

    public void setSystemSSLPort(String systemSSLPort) {
        this.systemSSLPort = systemSSLPort;
    }

    public String getSystemSSLPort() {
        return this.systemSSLPort;
    }

    public void setWebPort(String webPort) {
        this.webPort = webPort;
    }

    public String getWebPort() {
        return this.webPort;
    }

    public void setWebSSLPort(String webSSLPort) {
        this.webSSLPort = webSSLPort;
    }

    public String getWebSSLPort() {
        return this.webSSLPort;
    }

    /**
     * Example: useSSL "1" returns true, while "0", "" or "true" return false.
     */
    public boolean isSSL() {
        String strLogintype = this.useSSL;
        if (strLogintype.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both names come from getDeviceNameFromServer. An empty name on this server never matches,
     * while the other server's name may be anything.
     */
    public boolean hasSameDeviceName(QCL_Server server) {
        if (server == null) return false;

        String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
        String current_deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(this);
        if (!TextUtils.isEmpty(current_deviceName) && current_deviceName.equalsIgnoreCase(deviceName))
            return true;

        return false;
    }

    /**
     * True when either MAC is empty, so a server with an unknown MAC is treated as possibly the
     * same device. Otherwise the two MACs must be exactly equal, including case.
     */
    public boolean hasEmptyOrSameMacAddress(QCL_Server server) {
        if (server == null) return false;

        if (this.getMAC0().isEmpty()) return true;

        if (server.getMAC0().isEmpty()) return true;

        if (server.getMAC0().length() > 0 && this.getMAC0().length() > 0) {
            if (server.getMAC0().equals(this.getMAC0())) return true;
        }

        return false;
    }

    public String getFileStationAppVersion() {
        return fileStationAppVersion;
    }
    public void setFileStationAppVersion(String appVersion) {
        this.fileStationAppVersion = appVersion;
    }

    public String getMusicStationAppVersion() {
        return musicStationAppVersion;
    }
    public void setMusicStationAppVersion(String appVersion) {
        this.musicStationAppVersion = appVersion;
    }

    public String getPhotoStationAppVersion() {
        return photoStationAppVersion;
    }
    public void setPhotoStationAppVersion(String appVersion) {
        this.photoStationAppVersion = appVersion;
    }

    public String getQuMagieStationAppVersion() {
        return qumagieStationAppVersion;
    }
    public void setQuMagieStationAppVersion(String appVersion) {
        this.qumagieStationAppVersion = appVersion;
    }

    public boolean getIsSecureWebEnable() {
        return isSecureWebEnable;
    }
    public void setIsSecureWebEnable(boolean isEnable) {
        this.isSecureWebEnable = isEnable;
    }

    public boolean getIsSecureAdminEnable() {
        return isSecureAdminEnable;
    }
    public void setIsSecureAdminEnable(boolean isEnable) {
        this.isSecureAdminEnable = isEnable;
    }

    public String getModelName() {
        return this.modelName;
    }
    public void setModelName(String name) {
        this.modelName = name;
    }

    public String getInternalModelName() {
        return this.internalModelName;
    }
    public void setInternalModelName(String name) {
        this.internalModelName = name;
    }

    public String getDisplayModelName() {
        return this.displayModelName;
    }
    public void setDisplayModelName(String name) {
        this.displayModelName = name;
    }

    public boolean isQGenie() {
        return this.isQGenie;
    }
    public void setIsQGenie(boolean flag) {
        this.isQGenie = flag;
    }

    public boolean isGuestLogin() {
        return this.isGuestLogin;
    }
    public void setIsGuestLogin(boolean flag) {
        this.isGuestLogin = flag;
    }

    public int getBattery() {
        return this.battery;
    }
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isCharging() {
        return this.charging;
    }
    public void setCharging(boolean flag) {
        this.charging = flag;
    }

    public boolean isUseAutoPort() {
        return this.useAutoPort;
    }
    public void setUseAutoPort(boolean useAutoPort) {
        this.useAutoPort = useAutoPort;
    }

    public String getUserInputInternalPort() {
        return this.userInputInternalPort;
    }
    public void setUserInputInternalPort(String port) {
        this.userInputInternalPort = port;
    }

    public String getUserInputExternalPort() {
        return this.userInputExternalPort;
    }
    public void setUserInputExternalPort(String port) {
        this.userInputExternalPort = port;
    }

    public int getHostUseInputPortMode() {
        return this.hostUseInputPortMode;
    }
    public void setHostUseInputPortMode(int mode) {
        this.hostUseInputPortMode = mode;
    }

    public boolean isUnknownDomainIP() {
        return this.unknownDomainIP;
    }
    public void setUnknownDomainIP(boolean flag) {
        this.unknownDomainIP = flag;
    }

    /**
     * A demo-site server always reports success, whatever sameNasConfirmSuccess holds.
     */
    public boolean isSameNasConfirmSuccess() {
        return this.sameNasConfirmSuccess || this.isDemoSite;
    }
    public void setSameNasConfirmSuccess(boolean flag) {
        this.sameNasConfirmSuccess = flag;
    }

    public boolean isSystemCmdProcessFailed() {
        return this.systemCmdProcessFailed;
    }
    public void setSystemCmdProcessFailed(boolean flag) {
        this.systemCmdProcessFailed = flag;
    }

    public boolean isUserHome() {
        return this.userHome;
    }
    public void setUserHome(boolean flag) {
        this.userHome = flag;
    }

    public boolean isOpeninServer() {
        return this.isOpeninServer;
    }
    public void setOpeninServer(boolean flag) {
        this.isOpeninServer = flag;
    }

    public String getOpeninUploadPath() {
        return this.openinUploadPath;
    }

    /**
     * The display path wins when non-empty; otherwise the raw path is shown with "/home/.Qsync"
     * rewritten to "/Qsync". The raw path must not be null here.
     */
    public String getDisplayOpeninUploadPath() {
        String autoUpLoadPath = "";
        String autoUploadDisplayPath = "";

        autoUpLoadPath = openinUploadPath.replace("/home/.Qsync", "/Qsync");

        if (openinUploadDisplayPath != null &&
                !openinUploadDisplayPath.isEmpty()) {
            autoUploadDisplayPath = openinUploadDisplayPath;
        } else {
            autoUploadDisplayPath = autoUpLoadPath;
        }
        return autoUploadDisplayPath;
    }

    public void setOpeninUploadPath(String path) {
        this.openinUploadPath = path;
    }

    public boolean isSslCertificatePass() {
        return this.sslCertificatePass;
    }

    public void setSslCertificatePass(boolean flag) {
        this.sslCertificatePass = flag;
    }

    public boolean isHasSSLLoginPass() {
        return this.hasSSLLoginPass;
    }
    public void setHasSSLLoginPass(boolean flag) {
        this.hasSSLLoginPass = flag;
    }

    public boolean isRecycle() {
        return this.recycle;
    }
    public void setRecycle(boolean flag) {
        this.recycle = flag;
    }

    public String getQtoken() {
        return this.qtoken;
    }
    public void setQtoken(String qtoken) {
        this.qtoken = qtoken;
    }

    public String getGroupUID() {
        return this.groupUID;
    }
    public void setGroupUID(String groupUID) {
        this.groupUID = groupUID;
    }

    public String getPlatform() {
        return this.platform;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isTVRemoteServer() {
        return this.isTVRemoteServer;
    }
    public void setTVRemoteServer(boolean value) {
        this.isTVRemoteServer = value;
    }

    /**
     * The QTS hero flag is kept in its own boolean, separate from the EXTRA_MODEL_QTS_HERO
     * constant.
     */
    public boolean isQtsHeroServer() { return this.isQtsHeroServer; }
    public void setQtsHeroServer(boolean value) { this.isQtsHeroServer = value; }

    public String getQuMagieVersion() {
        return this.qumagieVersion;
    }
    public void setQuMagieVersion(String appVersion) {
        this.qumagieVersion = appVersion;
    }

    public String getNasUserId() {
        return this.nasUserId;
    }
    public void setNasUserId(String userId) {
        this.nasUserId = userId;
    }

    /**
     * Empties both the tried-address map and the connect list in place, in preparation for a fresh
     * login attempt.
     */
    public void cleanLoginRelatedList() {
        cleanAlreadyConnectList();
        cleanConnectList();
    }

    /**
     * Replaces the collections with new empty instances instead of clearing them, so copies that
     * shared the old map or list keep their contents.
     */
    public void clearAllConnectionAdressInfo() {
        local_ips = new HashMap<String , String>();
        external_ip = "";
        ddnsList = new ArrayList<String>();
        mycloudnas = "";
    }

    public boolean isQsyncFolderEnable() {
        return this.isQsyncFolderEnable;
    }
    public void setQsyncFolderEnable(boolean flag) {
        this.isQsyncFolderEnable = flag;
    }

    public String getQsyncVersion() {
        return this.qsyncVersion;
    }
    public void setQsyncVersion(String qsyncVersion) {
        this.qsyncVersion = qsyncVersion;
    }

    public boolean isDeviceWiped() { return this.deviceWiped; }
    public void setDeviceWiped(boolean flag) { this.deviceWiped = flag;  }

    /**
     * Both conditions are required: the TV-remote flag and a host exactly equal to the current
     * static QTS_HOST.
     */
    public boolean isTVRemoteByAuto() {
        if (isTVRemoteServer && host.equals(QTS_HOST)) return true;
        else return false;
    }

    public boolean isNewServer() {
        return this.isNewServer;
    }
    public void setIsNewServer(boolean flag) {
        this.isNewServer = flag;
    }

    public boolean isSupportSleepMode() {
        return this.isSupportSleepMode;
    }
    public void setIsSupportSleepMode(boolean flag) {
        this.isSupportSleepMode = flag;
    }

    public boolean isCheckFileSystemRemind() {
        return this.isCheckFileSystemRemind;
    }
    public void setCheckFileSystemRemind(boolean flag) {
        this.isCheckFileSystemRemind = flag;
    }

    public int getSettingID() {
        return this.mSettingID;
    }
    public void setSettingID(int ID) {
        this.mSettingID = ID;
    }

    public String getHappyGetList() {
        return this.mHappyGetList;
    }
    public void setHappyGetList(String list) {
        this.mHappyGetList = list;
    }

    public String getNasAuthSid() {
        return this.nasAuthSid;
    }
    public void setNasAuthSid(String sid) {
        this.nasAuthSid = sid;
    }

    public String getDsAuthSid() {
        return this.dsAuthSid;
    }
    public void setDsAuthSid(String sid) {
        this.dsAuthSid = sid;
    }

    public boolean isTrialVersion() {
        return this.isTrialVersion;
    }
    public void setTrialVersion(boolean flag) {
        this.isTrialVersion = flag;
    }

    public boolean isMonitorFolderServer() {
        return isMonitorFolderServer;
    }
    public void setMonitorFolderServer(boolean isMonitorFolderServer) {
        this.isMonitorFolderServer = isMonitorFolderServer;
    }

    public String getMonitorFolderUploadPath() {
        return this.monitorFolderAutoUploadPath;
    }

    public void setMonitorFolderUploadPath(String path) {
        this.monitorFolderAutoUploadPath = path;
    }

    public void setMonitorFolderUploadAllPath(String path, String displayPath) {
        this.monitorFolderAutoUploadPath = path;
        this.monitorFolderAutoUploadDisplayPath = displayPath;
    }

    public String getMonitorFolderUploadDisplayPath() {
        return this.monitorFolderAutoUploadDisplayPath;
    }

    public void setMonitorFolderUploadDisplayPath(String path) {
        this.monitorFolderAutoUploadDisplayPath = path;
    }

    public String getOpeninUploadDisplayPath() {
        return this.openinUploadDisplayPath;
    }

    public void setOpeninUploadDisplayPath(String path) {
        this.openinUploadDisplayPath = path;
    }

    public int getStationType() {
        return this.stationType;
    }
    public void setStationType(int type) {
        this.stationType = type;
    }

    public String getDeviceId() { return this.deviceId; }
    public void setDeviceId(String q) { this.deviceId = q; }

    public int getCloudDeviceBelongType() { return this.cloudDeviceBelongType; }
    public void setCloudDeviceBelongType(int type) { this.cloudDeviceBelongType = type; }

    public String getQid() { return this.qid; }
    public void setQid(String q) { this.qid = q; }

    /**
     * The boxed argument is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setFunctionBit(Long bit) { functionBit = bit; }
    public long getFunctionBit() { return functionBit; }

    public void setHostType(long type) { this.hostType = type; }
    /**
     * Only adds bits and never clears any. "QNE" ORs in 32 and "QUWAKEUP" ORs in 16
     * (case-insensitive). Any other text, or an empty value, leaves hostType unchanged.
     */
    public void setHostType(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase("QNE"))
                setThisHostType(true, 32L);
            else if (type.equalsIgnoreCase("QUWAKEUP"))
                setThisHostType(true, 16L);
        }
    }
    public long getHostType() { return this.hostType; }

    public String getCuid() { return cuid; }
    public boolean getTryDefaultPort() { return tryDefaultPort; }

    public void setIsDemoSite(boolean value){
        isDemoSite = value;
    }

    public boolean getIsDemoSite(){
        return isDemoSite;
    }

    /**
     * Serializes the metadata map with Java object serialization. It returns null when writing
     * fails, for example when a value is not Serializable. A null map is first replaced by an
     * empty one, so the result is never null for that reason.
     */
    public byte[] getBytesFromMetaData(){
        if(mMetaData == null) mMetaData = new HashMap<String, Object>();

        try {
            ByteArrayOutputStream objOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objOutputfile = new ObjectOutputStream(objOutputStream);

            objOutputfile.writeObject(mMetaData);
            objOutputfile.close();
            objOutputStream.close();

            return objOutputStream.toByteArray();
        }catch (IOException ex){
            return null;
        }
    }

    /**
     * Returns the live map, creating it first if null, so callers can add entries directly.
     */
    public Map<String, Object> getMetaData(){
        if(mMetaData == null) mMetaData = new HashMap<String, Object>();
        return mMetaData;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object getMetaData(String key){
        try {
            if(mMetaData == null) mMetaData = new HashMap<String, Object>();
            return mMetaData.get(key);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A null argument installs a new empty map. Otherwise the caller's map is kept by reference,
     * not copied.
     */
    public void setMetaData(Map<String, Object> metaData){
        try {
            if(metaData == null) mMetaData = new HashMap<String, Object>();
            else mMetaData = metaData;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates the map on first use, so calling this before any other metadata call is fine.
     */
    public void setMetaData(String key, Object data){
        try {
            if(mMetaData == null) mMetaData = new HashMap<String, Object>();
            mMetaData.put(key, data);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setCuid(String cuid) { this.cuid = cuid; }
    public void setTryDefaultPort(boolean tryDefaultPort) { this.tryDefaultPort = tryDefaultPort; }

    /**
     * Source-only marker for arguments that should be FUNC_BIT constants. Nothing enforces it at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FuncBit {}
    /**
     * Every given bit must be fully present. Example: functionBit 0x5 with the streaming-upload
     * bit (0x1) passes, but adding the 360-content bit (0x2) fails because 0x2 & 0x5 is 0. Called
     * with no arguments, it returns true.
     */
    public boolean isSupport(@FuncBit long ... bit){
        for(long bitcode: bit){
            if((bitcode & functionBit) != bitcode) return false;
        }

        return true;
    }

    public void setFunctionBitSupportState(boolean isSupport, @FuncBit long ... bit){
        for(long bitcode: bit){
            // Each mask is applied in turn: OR to set it, or AND with its complement to clear it.
            // Example: functionBit 0x7 with isSupport false and bit 0x2 leaves 0x5.
            functionBit = isSupport ? functionBit | bitcode:functionBit & (~bitcode);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HostType {}

    /**
     * Each argument must share at least one bit with hostType. An argument of 0 instead asks
     * whether hostType is exactly 0 and returns at once, ignoring any later arguments. Example:
     * hostType 48 gives true for (32) and (16, 32), but false for (0) and for (32, 0).
     */
    public boolean isThisHostType (@HostType long ... type) {
        for (long bit : type) {
            if (bit == 0L){
                if (this.hostType == 0L) return true;
                return false;
            }
            if ((bit & this.hostType) == 0) return false;
        }
        return true;
    }

    /**
     * Same set-or-clear loop as setFunctionBitSupportState, applied to hostType.
     */
    public void setThisHostType(boolean isSupport, @HostType long ... bit){
        for(long bitType: bit){
            this.hostType = isSupport ? this.hostType | bitType: this.hostType & (~bitType);
        }
    }

    public void resetHostType(){
        this.hostType = 0;
    }

    /** The myQNAPcloud name that the cloud lookup gave for this device. */
    public void setMyqnapCloudFromCloud(String myqnapcloud) {
        // Stores "" instead of null so later reads of mycloudnas never see null.
        setMycloudnas(myqnapcloud == null ? "" : myqnapcloud);
    }

    public String getMycloudnas() {
        return mycloudnas;
    }

    public void setMycloudnas(String mycloudnas) {
        this.mycloudnas = mycloudnas;
    }

    public String getOauth_accessToken() {
        return mOauth_accessToken;
    }

    public void setOauth_accessToken(String oauth_accessToken) {
        this.mOauth_accessToken = oauth_accessToken;
    }

    public String getOauth_refreshToken() {
        return mOauth_refreshToken;
    }

    public void setOauth_refreshToken(String oauth_refreshToken) {
        this.mOauth_refreshToken = oauth_refreshToken;
    }

    public String getOauth_tokenType() {
        return mOauth_tokenType;
    }

    public void setOauth_tokenType(String oauth_tokenType) {
        this.mOauth_tokenType = oauth_tokenType;
    }

    public boolean isLoggedOut() {
        return isLoggedOut;
    }

    public void setLoggedOut (Boolean isLoggedOut) {
        this.isLoggedOut = isLoggedOut;
    }

    public String getLoginFirstPriorityAddress() {
        return loginFirstPriorityAddress;
    }

    public void setLoginFirstPriorityAddress(String loginFirstPriorityAddress) {
        this.loginFirstPriorityAddress = loginFirstPriorityAddress;
    }

    public int getMyQNAPcloudLinkVersion() {
        return myQNAPcloudLinkVersion;
    }

    public void setMyQNAPcloudLinkVersion(int version) {
        this.myQNAPcloudLinkVersion = version;
    }

    public int getMyQNAPcloudLinkConnectType() {
        return myQNAPcloudLinkConnectType;
    }

    public void setMyQNAPcloudLinkConnectType(int connectType) {
        this.myQNAPcloudLinkConnectType = connectType;
    }

    public boolean isPWUIShown() {
        return this.isPWInputUIShow;
    }
    public void setPWUIShown(boolean isShown) {
        this.isPWInputUIShow = isShown;
    }

    public String getDeviceName() { return this.deviceName; }
    public void setDeviceName(String name) { this.deviceName = name; }

    public boolean isMyqnapcloudLinkEnable() {
        return this.isMyqnapcloudLinkEnable;
    }
    public void setMyqnapcloudLinkEnable(boolean isMyqnapcloudLinkEnable) {
        this.isMyqnapcloudLinkEnable = isMyqnapcloudLinkEnable;
    }

    /**
     * Clears the access token, refresh token and token type together, leaving the other login
     * fields alone.
     */
    public void resetOauthInfo() {
        setOauth_accessToken("");
        setOauth_refreshToken("");
        setOauth_tokenType("");
    }

    public String getOrganizationId() { return this.organizationId; }
    public String getOrganizationName() { return this.organizationName; }
    /**
     * Null is stored as "", so these getters never return null once a setter has run.
     */
    public void setOrganizationId(String organizationId) { this.organizationId = organizationId == null ? "" : organizationId; }
    public void setOrganizationName(String organizationName) { this.organizationName = organizationName == null ? "" : organizationName; }

    public void resetQIDInfo() { resetQIDInfo(true); }
    /**
     * With true, the belong type becomes NONE. With false, an enabled kind moves to its disabled
     * twin (for example SHARED_TO_ME 1 becomes 3), and any other value, including an
     * already-disabled one, becomes NONE. qid, deviceId and both organization fields are cleared
     * either way.
     */
    public void resetQIDInfo(boolean isReplaceDeviceBelongType) {
        this.qid = "";
        this.deviceId = "";
        if (isReplaceDeviceBelongType) this.cloudDeviceBelongType = CLOUD_DEVICE_TYPE_NONE;
        else {
            if (this.cloudDeviceBelongType == CLOUD_DEVICE_TYPE_MINE)
                this.cloudDeviceBelongType = CLOUD_DEVICE_TYPE_MINE_DISABLE;
            else if (this.cloudDeviceBelongType == CLOUD_DEVICE_TYPE_SHARED_TO_ME)
                this.cloudDeviceBelongType = CLOUD_DEVICE_TYPE_SHARED_TO_ME_DISABLE;
            else if (this.cloudDeviceBelongType == CLOUD_DEVICE_TYPE_ORGANIZATION)
                this.cloudDeviceBelongType = CLOUD_DEVICE_TYPE_ORGANIZATION_DISABLE;
            else
                this.cloudDeviceBelongType = CLOUD_DEVICE_TYPE_NONE;
        }
            this.organizationId = "";
            this.organizationName = "";
    }

    /**
     * 	For Parcelable
     */
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Required static factory for Parcelable. It rebuilds a server through the Parcel constructor
     * and allocates typed arrays.
     */
    public static final Creator<QCL_Server> CREATOR
            = new Creator<QCL_Server>() {
        public QCL_Server createFromParcel(Parcel in) {
            return new QCL_Server(in);
        }

        public QCL_Server[] newArray(int size) {
            return new QCL_Server[size];
        }
    };
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read. Booleans arrive as ints,
     * and only 1 reads as true.
     */
    public QCL_Server(Parcel p) {
        ID = p.readString();
        uniqueID = p.readString();
        pairID = p.readString();  
        name = p.readString();
        host = p.readString();        
        username = p.readString();
        password = p.readString();
        port = p.readString();
        webDavPort = p.readString();
        doRememberPassword = p.readString();        
        useSSL = p.readString();        
        // local_ips travels as a ";" string of values and is rebuilt with each address as its own
        // key.
        local_ips = converStringToIPList(p.readString());        
        mycloudnas = p.readString();
        // Matches writeStringList. A list written as null comes back null, which getDdnsList
        // tolerates.
        ddnsList = p.createStringArrayList();
        external_ip = p.readString();
        loginRefresh = p.readString();
        enableAutoUpload = (p.readInt() == 1)?true:false;
        songCacheNumber = p.readInt();
        dateModified = p.readString();        
        photoAutoUploadPath = p.readString();
        isConfigured = (p.readInt() == 1)?true:false;
        vlinkId = p.readString();
        mappedLocalPort = p.readInt();
        preamble = p.readString();
        nasUid = p.readString();
        firmwareVersion = p.readString();
        firmwareNumber = p.readString();
        firmwareBuild = p.readString();
        mac0 = p.readString();
        // macList travels as a ";" string with empty entries dropped, and spaces inside entries
        // are stripped on the way back in.
        macList = converStringToStringList(p.readString());
        internalHttpPort = p.readInt();
        internalHttpsPort = p.readInt();
        externalHttpPort = p.readInt();
        externalHttpsPort = p.readInt();
        lastConnectAddr = p.readString();
        lastConnectPort = p.readString();
        // Only the values were written, so "address:port" keys come back as bare-address keys.
        alreadyTryAddressList = converStringToIPList(p.readString());
        connectAddressList = converStringToIPArrayList(p.readString());
        lastConnectType = p.readInt();
        rememberLoginFirstPriority = (p.readInt() == 1)?true:false;
        loginFirstPriority = p.readInt();
        tutkTunnelIP = p.readString();
        systemPort = p.readString();
        systemSSLPort = p.readString();
        webPort = p.readString();
        webSSLPort = p.readString();

        fileStationAppVersion = p.readString();
        musicStationAppVersion = p.readString();
        photoStationAppVersion = p.readString();
        qumagieStationAppVersion = p.readString();
        isSecureWebEnable = (p.readInt() == 1)?true:false;
        isSecureAdminEnable = (p.readInt() == 1)?true:false;
        modelName = p.readString();
        internalModelName = p.readString();
        displayModelName = p.readString();
        isQGenie = (p.readInt() == 1)?true:false;
        isGuestLogin = (p.readInt() == 1)?true:false;
        battery = p.readInt();
        charging = (p.readInt() == 1)?true:false;
        useAutoPort = (p.readInt() == 1)?true:false;
        userInputInternalPort = p.readString();
        userInputExternalPort = p.readString();
        hostUseInputPortMode = p.readInt();
        unknownDomainIP = (p.readInt() == 1)?true:false;
        sameNasConfirmSuccess = (p.readInt() == 1)?true:false;
        systemCmdProcessFailed = (p.readInt() == 1)?true:false;
        userHome = (p.readInt() == 1)?true:false;
        isOpeninServer = (p.readInt() == 1)?true:false;
        openinUploadPath = p.readString();
        sslCertificatePass = (p.readInt() == 1)?true:false;
        recycle = (p.readInt() == 1)?true:false;

        pairStatus = p.readInt();
        unpairStatus = p.readInt();
        needToUpdatePairAtNextLogin = (p.readInt() == 1)?true:false;
        hasSSLLoginPass = (p.readInt() == 1)?true:false;
        qtoken = p.readString();
        groupUID = p.readString();
        platform = p.readString();
        isTVRemoteServer = (p.readInt() == 1)?true:false;
        nasUserId = p.readString();
        isQsyncFolderEnable = (p.readInt() == 1)?true:false;
        qsyncVersion = p.readString();
        deviceWiped = (p.readInt() == 1)?true:false;
        isNewServer = (p.readInt() == 1) ? true : false;
        isSupportSleepMode = (p.readInt() == 1)?true:false;
        isCheckFileSystemRemind = (p.readInt() == 1)?true:false;
        isMonitorFolderServer = (p.readInt() == 1)?true:false;
        monitorFolderAutoUploadPath = p.readString();
        stationType = p.readInt();

        photoAutoUploadDisplayPath = p.readString();
        monitorFolderAutoUploadDisplayPath = p.readString();
        openinUploadDisplayPath = p.readString();
        qid = p.readString();
        cloudDeviceBelongType = p.readInt();
        deviceId = p.readString();
        functionBit = p.readLong();
        cuid = p.readString();
        isDemoSite = (p.readInt() == 1)?true:false;
        // A map written as null reads back as null, and the metadata accessors then recreate an
        // empty map on demand.
        mMetaData = (Map<String, Object>) p.readHashMap(HashMap.class.getClassLoader());
        tryDefaultPort = (p.readInt() == 1)?true:false;
        isQtsHeroServer = (p.readInt() == 1)?true:false;
        hostType = p.readLong();
        mOauth_accessToken = p.readString();
        mOauth_refreshToken = p.readString();
        mOauth_tokenType = p.readString();
        isLoggedOut = (p.readInt() == 1) ? true : false;
        loginFirstPriorityAddress = p.readString();
        myQNAPcloudLinkVersion = p.readInt();
        myQNAPcloudLinkConnectType = p.readInt();
        isPWInputUIShow = (p.readInt() == 1) ? true : false;
        organizationId = p.readString();
        organizationName = p.readString();
        qumagieVersion = p.readString();
        deviceName = p.readString();
        isMyqnapcloudLinkEnable = (p.readInt() == 1) ? true : false;
    }
    
    /**
     * Must mirror the Parcel constructor field for field. Collections are flattened to ";" strings
     * except ddnsList, which uses a string list, and mMetaData, which uses writeMap.
     */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(ID);
        p.writeString(uniqueID);
        p.writeString(pairID);
        p.writeString(name);
        p.writeString(host);
        p.writeString(username);
        p.writeString(password);
        p.writeString(port);
        p.writeString(webDavPort);
        p.writeString(doRememberPassword);
        p.writeString(useSSL);        
        // Values only, joined with ";", so order follows HashMap iteration.
        p.writeString(converIPListToString(local_ips));
        p.writeString(mycloudnas);
        p.writeStringList(ddnsList);
        p.writeString(external_ip);
        p.writeString(loginRefresh);
        p.writeInt((enableAutoUpload == true)?1:0);
        p.writeInt(songCacheNumber);
        p.writeString(dateModified);        
        p.writeString(photoAutoUploadPath);
        p.writeInt((isConfigured == true)?1:0);
        p.writeString(vlinkId);
        p.writeInt(mappedLocalPort);
        p.writeString(preamble);
        p.writeString(nasUid);
        p.writeString(firmwareVersion);
        p.writeString(firmwareNumber);
        p.writeString(firmwareBuild);
        p.writeString(mac0);
        // Empty MAC entries are skipped when joined, so they do not come back after reading.
        p.writeString(convertStringListToString(macList));
        p.writeInt(internalHttpPort);
        p.writeInt(internalHttpsPort);
        p.writeInt(externalHttpPort);
        p.writeInt(externalHttpsPort);
        p.writeString(lastConnectAddr);
        p.writeString(lastConnectPort);
        // The map's values are written, not its keys.
        p.writeString(converIPListToString(alreadyTryAddressList));
        p.writeString(converIPListToString(connectAddressList));
        p.writeInt(lastConnectType);
        p.writeInt((rememberLoginFirstPriority == true)?1:0);
        p.writeInt(loginFirstPriority);
        p.writeString(tutkTunnelIP);
        p.writeString(systemPort);
        p.writeString(systemSSLPort);
        p.writeString(webPort);
        p.writeString(webSSLPort);
        p.writeString(fileStationAppVersion);
        p.writeString(musicStationAppVersion);
        p.writeString(photoStationAppVersion);
        p.writeString(qumagieStationAppVersion);
        p.writeInt((isSecureWebEnable == true)?1:0);
        p.writeInt((isSecureAdminEnable == true)?1:0);
        p.writeString(modelName);
        p.writeString(internalModelName);
        p.writeString(displayModelName);
        p.writeInt((isQGenie == true)?1:0);
        p.writeInt((isGuestLogin == true)?1:0);
        p.writeInt(battery);
        p.writeInt((charging == true)?1:0);
        p.writeInt((useAutoPort == true)?1:0);
        p.writeString(userInputInternalPort);
        p.writeString(userInputExternalPort);
        p.writeInt(hostUseInputPortMode);
        p.writeInt((unknownDomainIP == true)?1:0);
        p.writeInt((sameNasConfirmSuccess == true)?1:0);
        p.writeInt((systemCmdProcessFailed == true)?1:0);
        p.writeInt((userHome == true)?1:0);
        p.writeInt((isOpeninServer == true)?1:0);
        p.writeString(openinUploadPath);
        p.writeInt((sslCertificatePass == true)?1:0);
        p.writeInt((recycle == true)?1:0);
        p.writeInt(pairStatus);
        p.writeInt(unpairStatus);
        p.writeInt((needToUpdatePairAtNextLogin == true) ? 1 : 0);
        p.writeInt((hasSSLLoginPass == true)?1:0);
        p.writeString(qtoken);
        p.writeString(groupUID);
        p.writeString(platform);
        p.writeInt((isTVRemoteServer == true)?1:0);
        p.writeString(nasUserId);
        p.writeInt((isQsyncFolderEnable == true)?1:0);
        p.writeString(qsyncVersion);
        p.writeInt((deviceWiped == true)?1:0);
        p.writeInt((isNewServer == true)?1:0);
        p.writeInt((isSupportSleepMode == true)?1:0);
        p.writeInt((isCheckFileSystemRemind == true)?1:0);
        p.writeInt((isMonitorFolderServer == true)?1:0);
        p.writeString(monitorFolderAutoUploadPath);
        p.writeInt(stationType);

        p.writeString(photoAutoUploadDisplayPath);
        p.writeString(monitorFolderAutoUploadDisplayPath);
        p.writeString(openinUploadDisplayPath);
        p.writeString(qid);
        p.writeInt(cloudDeviceBelongType);
        p.writeString(deviceId);
        p.writeLong(functionBit);
        p.writeString(cuid);
        p.writeInt((isDemoSite == true)?1:0);
        // Every metadata value must be a type Parcel.writeMap can handle, or this call throws at
        // run time.
        p.writeMap(mMetaData);
        p.writeInt((tryDefaultPort == true)?1:0);
        p.writeInt((isQtsHeroServer == true)?1:0);
        p.writeLong(hostType);
        p.writeString(mOauth_accessToken);
        p.writeString(mOauth_refreshToken);
        p.writeString(mOauth_tokenType);
        p.writeInt((isLoggedOut == true) ? 1 : 0);
        p.writeString(loginFirstPriorityAddress);
        p.writeInt(myQNAPcloudLinkVersion);
        p.writeInt(myQNAPcloudLinkConnectType);
        p.writeInt((isPWInputUIShow == true) ? 1 : 0);
        p.writeString(organizationId);
        p.writeString(organizationName);
        p.writeString(qumagieVersion);
        p.writeString(deviceName);
        p.writeInt((isMyqnapcloudLinkEnable == true) ? 1 : 0);
    }
    
    /**
     * The argument is cast to QCL_Server before the null check, so only QCL_Server or null may be
     * passed. Compared fields are ID, uniqueID, pairID, host, username, password, port and useSSL,
     * all case-sensitive.
     */
    @Override
    public boolean equals(Object o){
        QCL_Server server = (QCL_Server) o;
        if(server == null) return false;

        if(!ID.equals(server.ID)) return false;
        if(!uniqueID.equals(server.uniqueID)) return false;
        if(!pairID.equals(server.pairID)) return false;
        if(!host.equals(server.host)) return false;
        if(!username.equals(server.username)) return false;
        if(!password.equals(server.password)) return false;
        if(!port.equals(server.port)) return false;
        if(!useSSL.equals(server.useSSL)) return false;
        return true;
    }

    // compare without ID
    public boolean equals (QCL_Server server) {
        if (server == null) return false;

        if (!uniqueID.equals(server.uniqueID)) return false;
        if (!pairID.equals(server.pairID)) return false;
        if (!host.equals(server.host)) return false;
        if (!username.equals(server.username)) return false;
        if (!password.equals(server.password)) return false;
        if (!port.equals(server.port)) return false;
        if (useAutoPort != server.useAutoPort) return false;
        // User-entered ports are compared only in manual mode, so stale values left over while
        // auto port is on do not make two servers differ.
        if (!useAutoPort) {
            if (!userInputInternalPort.equals(server.userInputInternalPort)) return false;
            if (!userInputExternalPort.equals(server.userInputExternalPort)) return false;
            if (hostUseInputPortMode != server.hostUseInputPortMode) return false;
        }
        if (!useSSL.equals(server.useSSL)) return false;
        return true;
    }
}
