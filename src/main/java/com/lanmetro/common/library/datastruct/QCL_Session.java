/*
 * Holds the connection and login state for one server session and moves it between Android
 * components through Parcel. It keeps the host, port, scheme prefix, credentials, session ids,
 * OAuth tokens, device details and an open-ended extra-info map. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, or every later field is read into
 * the wrong slot. The constructors set up a session from its parts, from a Parcel, or as a copy of
 * another session. Most of the remaining methods read or write one field each. getServer and
 * setServer copy the held server object, so callers never share it.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

/**
 * QCL_Session to store information required by API Call
 * 
 */
public class QCL_Session implements Parcelable {

    /**
     * Always replaced with a new copy in setServer and the copy constructor, and handed out only
     * as a copy by getServer, so callers cannot change the session's server through a reference
     * they hold.
     */
    private QCL_Server mServer = new QCL_Server();

    /**
     * String flags for on and off, matching the "1" test that the port-string constructors apply
     * to sslFlag.
     */
    public static final String requestON = "1";

    public static final String requestOFF = "0";

    //connect type
    public static final int METHOD_HOST = 0;
    public static final int METHOD_LOCAL = 1;
    public static final int METHOD_MYCLOUDNAS = 2;
    public static final int METHOD_DDNS = 3;
    public static final int METHOD_EXTERNAL = 4;
    public static final int METHOD_TUTK_TUNNEL = 5;
    public static final int METHOD_TUTK_TUNNEL_RETRY = 6;

    /**
     * Boxed values for apiType. They compare by value only through equals or unboxing, not through
     * reference identity.
     */
    public static final Integer LOGIN_TYPE_SYSTEM = 0;
    public static final Integer LOGIN_TYPE_QSYNC = 1;
    public static final Integer LOGIN_TYPE_PHOTO = 2;
    public static final Integer LOGIN_TYPE_VIDEO = 3;
    public static final Integer LOGIN_TYPE_MUSIC = 4;
    public static final Integer LOGIN_TYPE_QSIRCH = 5;

    private String serverName = "";
    private String serverHost = "";
    private String serverPort = "";
    private String username = "";
    private String password = "";
    private String serverWebDavPort = "";
    private String useSSL = "http://";

    private boolean isAdmin = false;
    private String sid = "";
    private String qsyncSid = "";
    private String firmwareVersion = "";

    /**
     * Numeric port. It starts at the library's non-SSL system port while serverPort starts empty,
     * so getPortInt and getPort disagree until setPortInt or a port-string constructor runs.
     */
    private int mPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;

    private long mVerifiedPeriod = 0;
    private int mLoginMethod = 0;
    private String mVlinkId = "";
    private String mVlinkHost = "";
    private String mDeviceIP = "";
    private String mQWebPort = "";
    private String mQWebSSLPort = "";
    private String mWfmPort = "";
    private String mWfmSSLPort = "";
    private boolean mIsToGoBox = false;
    private int mConnectiveType = 2;
    private String mServerUserID = "";
    private String mNASAppVersion = "";
    /**
     * Free-form per-session values used through the synchronized getExtraInfo and setExtraInfo. It
     * is parcelled with writeMap, so the stored values must be types that Parcel can write.
     */
    private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();
    private String mWritable = "";
    private String mDefaultUploadPath = "";
    private boolean mRtTranscode = false;
    private String photoShares = "";
    private String videoShares = "";
    private String mDeviceModelName = "";
    private int transcodeServerStatus = 1;
    private String displayModelName = "";
    private String supportZfs = "0";

    private String mXForwardIp= "";
    private String mSystemSid = "";

    private String mOauth_accessToken = "";
    private String mOauth_refreshToken = "";
    private String mOauth_tokenType= "";

    private int myQNAPcloudLinkVersion = 1;
    private int myQNAPcloudLinkConnectType = -99;
    /**
     * Starts as LOGIN_TYPE_SYSTEM. It is written to the parcel with writeInt, so it is unboxed at
     * that point.
     */
    private Integer apiType = LOGIN_TYPE_SYSTEM;

    public final static int CLOUDLINK_TIMEOUT = 60000;

    /**
     * These match the literal prefixes that setSSL(boolean) and the port-string constructors store
     * in useSSL.
     */
    public static final String SSLON = "https://";
    public static final String SSLOFF = "http://";

    /**
     * Required by Parcelable. It rebuilds a session through the Parcel constructor and sizes
     * arrays for typed-array reads.
     */
    public static final Parcelable.Creator<QCL_Session> CREATOR = new Parcelable.Creator<QCL_Session>() {
        @Override
        public QCL_Session createFromParcel(Parcel source) {
            return new QCL_Session(source);
        }

        @Override
        public QCL_Session[] newArray(int size) {
            return new QCL_Session[size];
        }
    };

    /**
     * Leaves every field at its declared default: empty strings, the default port number, the
     * non-SSL prefix and an empty extra-info map.
     */
    public QCL_Session(){ }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Booleans come back as ints
     * where 1 means true, and the server object and the map are read with QCL_Server's class
     * loader. Adding a field means adding it at the same position in both methods.
     */
    public QCL_Session(Parcel in){
        this.mServer = in.readParcelable(QCL_Server.class.getClassLoader());
        this.serverName = in.readString();
        this.serverHost = in.readString();
        this.serverPort = in.readString();
        this.username = in.readString();
        this.password = in.readString();
        this.serverWebDavPort = in.readString();
        this.useSSL = in.readString();

        this.isAdmin = (in.readInt() == 1);
        this.sid = in.readString();
        this.qsyncSid = in.readString();
        this.firmwareVersion = in.readString();
        this.mPort = in.readInt();
        this.mVerifiedPeriod = in.readLong();
        this.mLoginMethod = in.readInt();

        this.mVlinkId = in.readString();
        this.mVlinkHost = in.readString();
        this.mDeviceIP = in.readString();
        this.mQWebPort = in.readString();
        this.mQWebSSLPort = in.readString();
        this.mWfmPort = in.readString();
        this.mWfmSSLPort = in.readString();

        this.mIsToGoBox = (in.readInt() == 1);
        this.mConnectiveType = in.readInt();
        this.mServerUserID = in.readString();
        this.mNASAppVersion = in.readString();
        // Passing a class loader lets custom value types stored in the map be found when the map
        // is unparcelled.
        this.mMapExtraInfo = in.readHashMap(QCL_Server.class.getClassLoader());
        this.mWritable = in.readString();
        this.mRtTranscode = (in.readInt() == 1) ? true : false;
        this.mDefaultUploadPath = in.readString();
        this.photoShares = in.readString();
        this.videoShares = in.readString();
        this.mDeviceModelName = in.readString();
        this.transcodeServerStatus = in.readInt();
        this.mXForwardIp = in.readString();
        this.mSystemSid = in.readString();
        this.mOauth_accessToken = in.readString();
        this.mOauth_refreshToken = in.readString();
        this.mOauth_tokenType = in.readString();
        this.myQNAPcloudLinkVersion = in.readInt();
        this.myQNAPcloudLinkConnectType = in.readInt();
        // The int read here is autoboxed into the Integer field.
        this.apiType = in.readInt();
        this.displayModelName = in.readString();
        this.supportZfs = in.readString();
    }

    /**
     * Returns 0 because no field of this session holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in the fixed order the Parcel constructor reads it back. Booleans are
     * written as 1 or 0, and the password and the tokens are written as they stand.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mServer, flags);
        dest.writeString(this.serverName);
        dest.writeString(this.serverHost);
        dest.writeString(this.serverPort);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.serverWebDavPort);
        dest.writeString(this.useSSL);

        dest.writeInt(this.isAdmin ? 1 : 0);
        dest.writeString(this.sid);
        dest.writeString(this.qsyncSid);
        dest.writeString(this.firmwareVersion);
        dest.writeInt(this.mPort);
        dest.writeLong(this.mVerifiedPeriod);
        dest.writeInt(this.mLoginMethod);

        dest.writeString(this.mVlinkId);
        dest.writeString(this.mVlinkHost);
        dest.writeString(this.mDeviceIP);
        dest.writeString(this.mQWebPort);
        dest.writeString(this.mQWebSSLPort);
        dest.writeString(this.mWfmPort);
        dest.writeString(this.mWfmSSLPort);

        dest.writeInt(this.mIsToGoBox ? 1 : 0);
        dest.writeInt(this.mConnectiveType);
        dest.writeString(this.mServerUserID);
        dest.writeString(this.mNASAppVersion);
        // Every value in the extra-info map must be a type Parcel can write, or this call fails at
        // runtime.
        dest.writeMap(this.mMapExtraInfo);
        dest.writeString(this.mWritable);
        dest.writeInt(this.mRtTranscode ? 1 : 0);
        dest.writeString(this.mDefaultUploadPath);
        dest.writeString(this.photoShares);
        dest.writeString(this.videoShares);
        dest.writeString(this.mDeviceModelName);
        dest.writeInt(this.transcodeServerStatus);
        dest.writeString(this.mXForwardIp);
        dest.writeString(this.mSystemSid);
        dest.writeString(this.mOauth_accessToken);
        dest.writeString(this.mOauth_refreshToken);
        dest.writeString(this.mOauth_tokenType);
        dest.writeInt(this.myQNAPcloudLinkVersion);
        dest.writeInt(this.myQNAPcloudLinkConnectType);
        // Unboxes apiType. Because setAPIType takes a primitive, the setter never stores null
        // here.
        dest.writeInt(this.apiType);
        dest.writeString(this.displayModelName);
        dest.writeString(this.supportZfs);
    }

    public String getWritable() {
        return this.mWritable;
    }

    public void setWritable(String writeable) {
        this.mWritable = writeable;
    }

    public String getDeviceIP() {
        return this.mDeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.mDeviceIP = deviceIP;
    }

    public boolean isRtTranscode() {
        return this.mRtTranscode;
    }

    /**
     * Sets the port through setPortInt so that mPort and serverPort stay in step. For example,
     * 8080 gives mPort 8080 and serverPort ":8080". Every field not passed in keeps its default.
     */
    public QCL_Session(String serverName, String serverHost, int port, String username, String password) {
        super();
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.setPortInt(port);
        this.username = username;
        this.password = password;
    }
    /**
     * Same as the next constructor, but it also stores the writable value. It sets the port and
     * scheme from strings.
     */
    public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin, String sid,
                       String port, String sslFlag, String firmwareVersion, String deviceIP, String writable) {
        super();
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.isAdmin = isAdmin;
        this.sid = sid;
        this.firmwareVersion = firmwareVersion;
        // The colon is added before parsing, so a port that does not parse still shows up in
        // serverPort. For example, an empty port gives ":" while mPort keeps its default.
        this.serverPort = ":" + port;
        // A port that does not parse only logs a message. mPort then keeps its earlier value
        // instead of the constructor failing.
        try {
            this.mPort = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            DebugLog.log("port is empty while init session");
        }

        // Only the exact string "1" selects https; any other value, such as "0" or "true", selects
        // http.
        if (sslFlag.equals("1"))
            this.useSSL = "https://";
        else
            this.useSSL = "http://";
        this.mDeviceIP = deviceIP;
        this.mWritable = writable;
    }

    /**
     * Builds a session from login-response style values. The port and SSL flag come as strings,
     * and mWritable stays at its empty default.
     */
    public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin, String sid,
            String port, String sslFlag, String firmwareVersion, String deviceIP) {
        super();
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.isAdmin = isAdmin;
        this.sid = sid;
        this.firmwareVersion = firmwareVersion;
        this.serverPort = ":" + port;
        try {
            this.mPort = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            DebugLog.log("port is empty while init session");
        }

        if (sslFlag.equals("1"))
            this.useSSL = "https://";
        else
            this.useSSL = "http://";
        this.mDeviceIP = deviceIP;
    }

    /**
     * Copies every field from the given session, and a null source leaves all defaults. Most
     * strings are either copied with new String or shared; since strings are immutable, either way
     * behaves the same.
     */
    public QCL_Session(QCL_Session cQnapSession) {
        super();
        if (cQnapSession != null) {
            // getServer already returns a copy, and the QCL_Server copy constructor makes a second
            // one, so the two sessions never share a server object.
            mServer = new QCL_Server(cQnapSession.getServer());
            this.serverName = new String(cQnapSession.serverName);
            this.serverHost = new String(cQnapSession.serverHost);
            this.isAdmin = cQnapSession.isAdmin;
            this.sid = new String(cQnapSession.sid);
            this.qsyncSid = new String(cQnapSession.qsyncSid);
            this.serverPort = new String(cQnapSession.serverPort);
            this.serverWebDavPort = cQnapSession.serverWebDavPort;
            this.useSSL = new String(cQnapSession.useSSL);
            this.username = new String(cQnapSession.username);
            this.password = new String(cQnapSession.password);
            this.firmwareVersion = new String(cQnapSession.firmwareVersion);
            this.mPort = cQnapSession.mPort;
            this.mVerifiedPeriod = cQnapSession.mVerifiedPeriod;
            this.mLoginMethod = cQnapSession.mLoginMethod;

            this.mVlinkId = cQnapSession.mVlinkId;
            this.mVlinkHost = cQnapSession.mVlinkHost;
            this.mDeviceIP = cQnapSession.mDeviceIP;
            this.mQWebPort = cQnapSession.mQWebPort;
            this.mQWebSSLPort = cQnapSession.mQWebSSLPort;
            this.mWfmPort = cQnapSession.mWfmPort;
            this.mWfmSSLPort = cQnapSession.mWfmSSLPort;

            this.mIsToGoBox = cQnapSession.mIsToGoBox;
            this.mConnectiveType = cQnapSession.mConnectiveType;
            this.mServerUserID = cQnapSession.mServerUserID;
            this.mNASAppVersion = cQnapSession.mNASAppVersion;
            // The map is assigned by reference, so both sessions see later setExtraInfo calls made
            // on either one.
            this.mMapExtraInfo = cQnapSession.mMapExtraInfo;
            this.mWritable = cQnapSession.mWritable;
            this.mRtTranscode = cQnapSession.mRtTranscode;
            this.mDefaultUploadPath = cQnapSession.mDefaultUploadPath;
            this.photoShares = cQnapSession.photoShares;
            this.videoShares = cQnapSession.videoShares;
            this.mDeviceModelName = cQnapSession.mDeviceModelName;
            this.transcodeServerStatus = cQnapSession.transcodeServerStatus;
            this.supportZfs = cQnapSession.supportZfs;
            this.displayModelName = cQnapSession.displayModelName;
            this.mXForwardIp = cQnapSession.mXForwardIp;
            this.mSystemSid = cQnapSession.mSystemSid;
            this.mOauth_accessToken = cQnapSession.mOauth_accessToken;
            this.mOauth_refreshToken = cQnapSession.mOauth_refreshToken;
            this.mOauth_tokenType = cQnapSession.mOauth_tokenType;
            this.myQNAPcloudLinkVersion = cQnapSession.myQNAPcloudLinkVersion;
            this.myQNAPcloudLinkConnectType = cQnapSession.myQNAPcloudLinkConnectType;
            this.apiType = cQnapSession.apiType;
        }
    }

    public boolean isAdmin() {
        return this.isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Returns a fresh copy, so changes to the result do not reach this session until they are
     * passed back through setServer.
     */
    public QCL_Server getServer() {
        QCL_Server server = new QCL_Server(this.mServer);
        return server;
    }

    /**
     * Stores a copy of the argument, so later changes the caller makes to its object do not affect
     * the session.
     */
    public void setServer(QCL_Server server) {
        this.mServer = new QCL_Server(server);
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

    public String getSid() {
        return this.sid;
    }

    /**
     * A null sid is ignored and the current value is kept, so a failed lookup that returns null
     * does not wipe an existing sid.
     */
    public void setSid(String sid) {
        if(sid == null)
            return;

        this.sid = sid;
    }

    public String getQsyncSid() {
        return this.qsyncSid;
    }

    public void setQsyncSid(String qsyncSid) {
        this.qsyncSid = qsyncSid;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        this.firmwareVersion = version;
    }

    public String getSSL() {
        return this.useSSL;
    }

    public void setSSL(String useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * Maps the flag to one of the two prefix strings, the same ones SSLON and SSLOFF hold.
     */
    public void setSSL(boolean sslFlag) {
        if (sslFlag)
            this.useSSL = "https://";
        else
            this.useSSL = "http://";
    }

    /**
     * Returns the port with a leading colon, such as ":443", ready to add after a host. It is
     * empty until a port is set.
     */
    public String getPort() {
        return this.serverPort;
    }

    /**
     * Updates both the numeric port and its colon-prefixed string form. For example, 443 gives
     * mPort 443 and serverPort ":443".
     */
    public void setPortInt(int new_port) {
        this.mPort = new_port;
        this.serverPort = ":" + new_port;
    }

    public int getPortInt() {
        return this.mPort;
    }
    /**
     * Built from mPort, so it has no colon, and it shows the default port number even when
     * serverPort is still empty.
     */
    public String getPortString(){
        return Integer.toString(this.mPort);
    }

    public void setServerHost(String serverHost){
        this.serverHost = serverHost;
    }

    public boolean isConnectByCloudlink(){
        if( TextUtils.isEmpty(this.serverHost)){
            return false;
        }else {
            return this.serverHost.equals("127.0.0.1") && !QCL_BoxServerUtil.isTASDevice();
        }
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setWebDavPort(String webdavPort) {
        this.serverWebDavPort = webdavPort;
    }

    public String getWebDavPort() {
        return this.serverWebDavPort;
    }

    public long getVerifiedPeriod() {
        return this.mVerifiedPeriod;
    }

    public void setVerifiedPeriod(long verifiedPeriod) {
        this.mVerifiedPeriod = verifiedPeriod;
    }

    public void setLoginMethod(int loginMethod) {
        this.mLoginMethod = loginMethod;
    }

    public int getLoginMethod() {
        return this.mLoginMethod;
    }

    public void setVlinkId(String id) {
        this.mVlinkId = id;
    }

    public String getVlinkId() {
        return this.mVlinkId;
    }

    public void setVlinkHost(String host) {
        this.mVlinkHost = host;
    }

    public String getVlinkHost() {
        return this.mVlinkHost;
    }

    public void setServerUserID(String id) {
        this.mServerUserID = id;
    }

    public String getServerUserID() {
        return this.mServerUserID;
    }

    public String getNASAppVersion() {
        return this.mNASAppVersion;
    }

    public void setNASAppVersion(String version) {
        this.mNASAppVersion = version;
    }

    public void setRtTranscode(boolean isRtTranscode) {
        this.mRtTranscode = isRtTranscode;
    }

    /**
     * Synchronized on the session, like setExtraInfo, so threads using these two methods do not
     * touch the HashMap at the same time. It returns null for a missing key.
     */
    public synchronized Object getExtraInfo(String key) {
        return mMapExtraInfo.get(key);
    }

    /**
     * Replaces any earlier value stored under the same key.
     */
    public synchronized void setExtraInfo(String key, Object value) {
        mMapExtraInfo.put(key, value);
    }

    public String getQWebPort() {
        return this.mQWebPort;
    }

    public void setQWebPort(String port) {
        this.mQWebPort = port;
    }

    public String getQWebSSLPort() {
        return this.mQWebSSLPort;
    }

    public void setQWebSSLPort(String port) {
        this.mQWebSSLPort = port;
    }

    public String getWfmPort() {
        return this.mWfmPort;
    }
    public void setWfmPort(String port) {
        this.mWfmPort = port;
    }

    public String getWfmSSLPort() {
        return this.mWfmSSLPort;
    }

    public void setWfmSSLPort(String port) {
        this.mWfmSSLPort = port;
    }

    public boolean isToGoBox() {
        return this.mIsToGoBox;
    }

    public void setIsToGoBox(boolean isToGoBox) {
        this.mIsToGoBox = isToGoBox;
    }

    public int getConnectiveType() {
        return this.mConnectiveType;
    }

    public void setConnectiveType(int conType) {
        this.mConnectiveType = conType;
    }

    public String getDefaultUploadPath(){
        return mDefaultUploadPath;
    }

    public void setDefaultUploadPath(String path) {
        mDefaultUploadPath = path;
    }

    public String getDeviceModelName() {
        return mDeviceModelName;
    }

    public void setDeviceModelName(String deviceName) {
        this.mDeviceModelName = deviceName;
    }

    public int getTranscodeServerStatus(){
        return this.transcodeServerStatus;
    }

    public void setTranscodeServerStatus(int serverStatus){
        this.transcodeServerStatus = serverStatus;
    }

    public String getPhotoShares(){
        return this.photoShares;
    }

    public void setPhotoShares(String photoShares){
        this.photoShares = photoShares;
    }

    public String getVideoShares(){
        return this.videoShares;
    }

    public void setVideoShares(String videoShares){
        this.videoShares = videoShares;
    }

    public String getDisplayModelName(){
        return displayModelName;
    }

    public void setDisplayModelName(String deviceName) {
        displayModelName = deviceName;
    }

    public String getSupportZfs(){
        return supportZfs;
    }

    public void setSupportZfs(String support){
        supportZfs = support;
    }

    /**
     * A session counts as valid once it has a non-empty sid. Sids set through setSid are never
     * null, because that setter ignores null.
     */
    public boolean isValid(){
        return !sid.isEmpty();
    }

    public String getXForwardIp(){
        return mXForwardIp;
    }

    public void setXForwardIp(String xForwardIp) {
        mXForwardIp = xForwardIp;
    }

    public String getSystemSid(){
        return mSystemSid;
    }

    public void setSystemSid(String sid) {
        this.mSystemSid = sid;
    }

    public String getOauth_accessToken(){
        return mOauth_accessToken;
    }

    public void setOauth_accessToken(String accessToken) {
        this.mOauth_accessToken = accessToken;
    }

    public String getOauth_refreshToken(){
        return mOauth_refreshToken;
    }

    public void setOauth_refreshToken(String refreshToken) {
        this.mOauth_refreshToken = refreshToken;
    }

    public String getOauth_tokenType(){
        return mOauth_tokenType;
    }

    public void setOauth_tokenType(String tokenType) {
        this.mOauth_tokenType = tokenType;
    }

    /**
     * Joins the token type and the access token with one space. For example, a type "Bearer" and a
     * token "abc" give "Bearer abc". With both fields empty, as after resetOauth, the result is a
     * single space.
     */
    public String getOauthSid(){
        return mOauth_tokenType + " " +mOauth_accessToken;
    }

    public int getMyQNAPcloudLinkVersion() {
        return myQNAPcloudLinkVersion;
    }

    public void setMyQNAPcloudLinkVersion(int myQNAPcloudLinkVersion) {
        this.myQNAPcloudLinkVersion = myQNAPcloudLinkVersion;
    }

    public int getMyQNAPcloudLinkConnectType() {
        return myQNAPcloudLinkConnectType;
    }

    public void setMyQNAPcloudLinkConnectType(int myQNAPcloudLinkConnectType) {
        this.myQNAPcloudLinkConnectType = myQNAPcloudLinkConnectType;
    }

    /**
     * True only when the cloud-link version field equals 2. The default of 1 gives false.
     */
    public boolean isConnectWithQUTK(){
        return (myQNAPcloudLinkVersion == 2);
    }

    /**
     * Clears only the three OAuth fields. The sid, the system sid and the other credentials are
     * kept.
     */
    public void resetOauth(){
        this.mOauth_accessToken = "";
        this.mOauth_refreshToken = "";
        this.mOauth_tokenType = "";
    }

    public Integer getAPIType() {
        return apiType;
    }

    /**
     * Takes a primitive, so the stored apiType is autoboxed and never null when set here.
     */
    public void setAPIType(int type) {
        this.apiType = type;
    }
}
