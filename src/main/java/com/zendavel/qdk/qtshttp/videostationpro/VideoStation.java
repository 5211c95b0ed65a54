/*
 * Wraps a server's /video/api HTTP endpoints for media listing, metadata edits, collections,
 * trash, remote-player (DMC) control and subtitles. The constructor copies host, credentials,
 * ports and the secure flag into one QtsHttpSession. login then stores the returned SID and
 * firmware version there, and isLogin, which most calls check first, reads that SID. Most requests
 * are GET URLs whose scheme and port follow the session's secure flag, sent through
 * QtsHttpConnection.setRequest with the caller's cancel controller; response codes 84, 96, 101 and
 * 102 become exceptions and other codes fall through to the body. Replies are read tag by tag with
 * QCL_CommonFunctions, by SAX handlers, or in one case as JSON, and a non-zero status usually
 * raises QtsHttpParameterInvalidException. The many public list and count methods differ mainly in
 * the arguments they pass to a few private builders: getGeneralMediaListCountResponse,
 * getGeneralCollectionResponse and getGeneralTimelineListResponse.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.content.Context;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import com.zendavel.qdk.qtshttp.exception.QtsHttpRenderNotFoundException;
import java.io.StringReader;
import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import java.io.File;

/**
 * Every call goes through mSession, so the session's host, ports, secure flag and SID decide where
 * each request is sent and which user it acts as.
 *
 * Client for the Video Station DMC endpoint (/video/api/dmc.php). Every call builds a GET URL from
 * mSession, sends it through QtsHttpConnection, and reads the XML reply's status tag to decide
 * success or failure.
 *
 * Client for the Video Station HTTP API. Each call builds a GET URL on the session's host and
 * port, sends it through QtsHttpConnection, maps transport codes to exceptions and then reads the
 * XML status.
 */
public class VideoStation implements VideoStationInterface{
    private static final int API_COLLECTION_TYPE_COLLECTION = 3;
    private static final int API_COLLECTION_TYPE_PRIVATE = 1;
    private static final int API_COLLECTION_TYPE_PUBLIC = 0;
    private static final int API_COLLECTION_TYPE_QSYNC = 2;
    private static final int API_COLLECTION_TYPE_TRASHCAN = 4;
    private static final int API_VIEW_MODE_FOLDER = 1;
    private static final int API_VIEW_MODE_LIST = 2;
    private static final int API_VIEW_MODE_TIMELINE = 0;

    /**
     * Same values as the type argument of generalAddRemoveMediaToCollection: 0 sends a=addToAlbum
     * and 1 sends a=removeFromAlbum. These are the values that addMediasToCollection and
     * removeMediasFromCollection pass.
     */
    private static final int MEDIA_TO_COLLECTION_ADD = 0;
    private static final int MEDIA_TO_COLLECTION_REMOVE = 1;

    /**
     * Log prefix used by login and logout; the other methods write the same bracketed prefix as a
     * literal in their own log calls.
     */
    private static final String TAG = "[QNAP-QDK]---";
    private static final String FW4_2_0 = "4.2.0";
    /**
     * Mirror of the session ID, written by login through setSid. getMediaFileUrl, getMediaThumbUrl
     * and getCollectionCoverThumbUrl embed this field, while the request methods read
     * mSession.getSID(), so the two can differ if setSid is called on its own.
     */
    private String sid;
    /**
     * Profile parsed from the login reply. It stays null until the first successful login and is
     * replaced, not merged, on each later login.
     */
    private VSStationInfo stationInfo;

    /**
     * Values of the paging argument of getGeneralCollectionResponse: getGeneralCollectionCount
     * passes 0, which leaves out p= and c=, and getGeneralCollectionList passes 1, which sends
     * them.
     */
    private static final int GET_COLLECTION_COUNT = 0;
    private static final int GET_COLLECTION_LIST = 1;

    private static final String SSLON ="https://";
    private static final String SSLOFF ="http://";
    /**
     * Share-link templates filled by getCollectionShareUrl with host, port and collection ID, in
     * that order. Their scheme is fixed by the template rather than by the session, so each
     * address gets both an http and an https form.
     */
    private static final String GET_SHARE_FILE_URL = "http://%s:%s/video/play.php?a=%s";
    private static final String GET_SECURE_SHARE_FILE_URL = "https://%s:%s/video/play.php?a=%s";

    /**
     * Rotation values chosen by the degree_index argument of addVideoTranscode: index 0 sends -1,
     * and indexes 1 to 4 send 90, 180, 270 and 360. An index outside 0..4 throws
     * ArrayIndexOutOfBoundsException before any request is made.
     */
    private int[] degreeValue = {-1, 90, 180, 270, 360};
    /**
     * Parallel to transCodeMaskValue: bit transCodeBitMask[i] in the caller's mask selects label
     * transCodeMaskValue[i]. For mask 10 (2 + 8), the loop in addVideoTranscode picks 360P and
     * 720P.
     */
    private int[] transCodeBitMask = {1, 2, 4, 8, 16};
    private String[] transCodeMaskValue = {"240P", "360P", "480P", "720P", "1080P"};
    /**
     * When true, media, collection and timeline list requests add show_all=1. It is read while
     * each URL is built, so setting it affects only later calls.
     */
    private boolean isGetListWithoutThumbIndex = false;

    /**
     * Single session for this instance. The constructor fills its connection settings, login adds
     * the SID and firmware version, and each request hands it to QtsHttpConnection.
     */
    private QtsHttpSession mSession = new QtsHttpSession();
    /**
     * Only copies settings into mSession; no request is sent, and isLogin stays false until login
     * stores a SID. port is used for plain HTTP and sslPortNum when the server info reports secure
     * mode.
     */
    public VideoStation(QtsHttpServerInfo serverInfo, int port, int sslPortNum, String agentName,
                        int timeoutMilliSeconds, Context context){
        mSession.setHostName(serverInfo.getHostName());
        mSession.setComputerName(serverInfo.getComputerName());
        mSession.setUserName(serverInfo.getUserName());
        mSession.setPassword(serverInfo.getPassword());
        mSession.setSecureConnection(serverInfo.isSecureMode());
        mSession.setPortNum(port);
        mSession.setSSLPortNum(sslPortNum);
        mSession.setAgentName(agentName);
        mSession.setTimeOutMilliseconds(timeoutMilliSeconds);
        mSession.setContext(context);
        mSession.setServerID(serverInfo.getServerID());
        mSession.setIsKeepCertificate(serverInfo.shouldKeepCertificate());
    }

    /**
     * Sets only the local sid field used in media and thumbnail URLs. mSession's SID, which
     * isLogin checks and the requests send, is left untouched.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid(){ return  this.sid; }

    /**
     * Logged in means the session SID is non-null and not blank after trimming, so a SID made only
     * of spaces counts as logged out. The local sid field plays no part in this test.
     */
    public boolean isLogin() {
        boolean isLogin = false;

        String strTmp = mSession.getSID();
        if ( strTmp != null){
            isLogin = strTmp.trim().length() != 0;
        }
        return isLogin;
    }

    /**
     * Sends user.php?a=login with the URL-encoded user name and the Base64-then-URL-encoded
     * password. Success is decided by a non-empty sid tag in the reply, not by the status tag. The
     * SID and firmware version then go into mSession, and a new VSStationInfo is built from the
     * reply's tags.
     */
    @Override
    public void login(QtsHttpCancelController cancelController) throws Exception {
        if(mSession == null)
        {
            DebugLog.log(TAG + "QCL_Session can't be null");
            return;
        }
        // The user name is URL-encoded as UTF-8 first, so replaceBlank sees the encoded form; a
        // space, for example, has already become '+' by then.
        String username = URLEncoder.encode(mSession.getUserName(), "UTF-8");
        username = StringTranslator.replaceBlank(username);
        // Scheme and port are chosen from the same secure flag, so the URL never pairs https with
        // the plain port.
        String SSLPrefix = (mSession.isSecureConnection()) ? SSLON : SSLOFF;
        int portNum = (mSession.isSecureConnection()) ? mSession.getSSLPortNum() : mSession.getPortNum();
        String serverUrl = String.format("%s%s:%s", SSLPrefix, mSession.getHostName(), portNum);
        // Password bytes are taken as UTF-8, Base64-encoded, then URL-encoded, because Base64
        // output may hold '+', '/' and '='. For example, "ab" becomes "YWI=" and then "YWI%3D",
        // while "abc" becomes "YWJj" and is left as is.
        String encPwd = new String(new Base64().encode(mSession.getPassword().getBytes("UTF-8")));
        encPwd = URLEncoder.encode(encPwd, "UTF-8");
        String HTTPGETCMD = String.format("a=login&u=%s&p=%s", username, encPwd);
        String tmpUrl = String.format("%s/video/api/user.php?", serverUrl);
        HTTPGETCMD = tmpUrl + HTTPGETCMD;
        // The log line is built from the base URL and the user only, so the p= parameter carrying
        // the encoded password is not written out.
        DebugLog.log(TAG + "------[QNAP-Video] login destUrl:"+tmpUrl+"a=login&u="+username);
        QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, HTTPGETCMD, cancelController);
        int responseCode = httpResponse.getResponseCode();
        // Transport result codes are checked before the body. Login turns 84 into
        // QtsHttpNetworkTimeoutException and 96 into QtsHttpStationNotEnabledException, whereas
        // most other methods fold both into a plain QtsHttpException. Any code not listed here
        // falls through to XML parsing.
        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        } else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        } else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        // Reached only for codes other than the four above; the body is then read for its sid and
        // profile tags.
        String xmlstring = httpResponse.getContent();
        DebugLog.log(TAG + "------[QNAP-Video] login xmlstring:"+xmlstring);
        QCL_CommonFunctions cmFunc = new QCL_CommonFunctions(xmlstring);
        String status = cmFunc.getTagValue("status");
        String sid = cmFunc.getTagValue("sid");
        // An empty sid tag means the login was not accepted. Nothing in the session changes before
        // this check, so a failed login keeps any earlier SID.
        if(sid.isEmpty()){
            throw new QtsHttpAuthorizationFailedException();
        }
        // The SID is stored in the session first, because isLogin and every later request read it
        // from there. setSid then copies it into the field used by the URL builders.
        mSession.setSID(sid);
        setSid(sid);

        // Kept on the session so getGeneralMediaListCountResponse can compare it with "4.2.0" when
        // choosing album request forms.
        String firwareVersion = cmFunc.getTagValue("builtinFirmwareVersion");
        mSession.setFiremwareVersion(firwareVersion);

        // Numeric tags follow one pattern: empty text gives 0, otherwise Integer.parseInt or
        // Long.parseLong. Non-numeric text throws NumberFormatException here, after the SID is
        // already stored, so isLogin still reports true even though login threw.
        stationInfo = new VSStationInfo();
        stationInfo.setStatus( cmFunc.getTagValue("status").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("status")));
        stationInfo.setIsAdmin( cmFunc.getTagValue("is_admin").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("is_admin")));
        stationInfo.setSid( cmFunc.getTagValue("sid"));
        stationInfo.setUserId(cmFunc.getTagValue("usr_id"));
        stationInfo.setUserName(cmFunc.getTagValue("usr_name"));
        stationInfo.setUserIp(cmFunc.getTagValue("usr_ip"));
        stationInfo.setUserEmail(cmFunc.getTagValue("usr_email"));
        stationInfo.setUserHome(cmFunc.getTagValue("usr_home"));
        stationInfo.setUserRecycle(cmFunc.getTagValue("usr_recycle"));
        stationInfo.setRtTranscode(cmFunc.getTagValue("rt_transcode"));
        stationInfo.setQsync(cmFunc.getTagValue("qsync"));
        stationInfo.setTranscodeServer(cmFunc.getTagValue("transcodeServer"));
        stationInfo.setNotification(cmFunc.getTagValue("notification"));
        // last_login, s_start_time, s_last_visit and appBuildNum are parsed as long; the other
        // numeric tags are parsed as int.
        stationInfo.setLastLogin(cmFunc.getTagValue("last_login").equals("") ?0: Long.parseLong( cmFunc.getTagValue("last_login")));
        stationInfo.setLoginCount( cmFunc.getTagValue("login_count").equals("") ? 0 : Integer.parseInt( cmFunc.getTagValue("login_count")));
        stationInfo.setWritable(cmFunc.getTagValue("writable"));
        stationInfo.setReadonly( cmFunc.getTagValue("readonly"));
        stationInfo.setDeny( cmFunc.getTagValue("deny"));
        stationInfo.setPhotoShares(cmFunc.getTagValue("photoShares"));
        stationInfo.setVideoShares(cmFunc.getTagValue("videoShares"));
        stationInfo.setMultimedia(cmFunc.getTagValue("multimedia"));
        stationInfo.setDoubleConfirm( cmFunc.getTagValue("doubleConfirm"));
        stationInfo.setQuickGuide(cmFunc.getTagValue("quickGuide"));
        // x_search, x_download, x_transcode and x_rtt follow the same rule: empty means 0,
        // otherwise parseInt.
        stationInfo.setXSearch(cmFunc.getTagValue("x_search").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("x_search")));
        stationInfo.setXDownload(cmFunc.getTagValue("x_download").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("x_download")));
        stationInfo.setXTranscode(cmFunc.getTagValue("x_transcode").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("x_transcode")));
        stationInfo.setXRtt(cmFunc.getTagValue("x_rtt").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("x_rtt")));
        stationInfo.setIsMobile(cmFunc.getTagValue("is_mobile"));
        stationInfo.setStartTime(cmFunc.getTagValue("s_start_time").equals("") ? 0 : Long.parseLong( cmFunc.getTagValue("s_start_time")));
        stationInfo.setLastVisit(cmFunc.getTagValue("s_last_visit").equals("") ? 0 : Long.parseLong( cmFunc.getTagValue("s_last_visit")));
        stationInfo.setDefaultLat(cmFunc.getTagValue("defaultLat"));
        stationInfo.setDefaultLon(cmFunc.getTagValue("defaultLon"));
        stationInfo.setAuthBy(cmFunc.getTagValue("auth_by"));
        stationInfo.setCredential(cmFunc.getTagValue("credential"));
        stationInfo.setBuiltinFirmwareVersion(cmFunc.getTagValue("builtinFirmwareVersion"));
        stationInfo.setAppVersion(cmFunc.getTagValue("appVersion"));
        stationInfo.setAppBuildNum( cmFunc.getTagValue("appBuildNum").equals("") ? 0 : Long.parseLong(cmFunc.getTagValue("appBuildNum")));
        stationInfo.setAuth( cmFunc.getTagValue("auth").equals("") ? 0 : Integer.parseInt(cmFunc.getTagValue("auth")));
        // The defaultUpload tag is stored as the shared-videos upload default; it is kept as text.
        stationInfo.setSharedVideosDefaultUpload(cmFunc.getTagValue("defaultUpload"));
    }

    /**
     * Requires a SID and sends user.php?a=logout. Only the server is told: mSession's SID, the sid
     * field and stationInfo are left in place, so isLogin still returns true after this returns.
     */
    @Override
    public void logout() throws Exception {
        if(!isLogin()){
            throw new QtsHttpNotAuthorizedException();
        }

        // Built the same way as in login, so logout reaches the same host and port that issued the
        // SID.
        String SSLPrefix = (mSession.isSecureConnection()) ? SSLON : SSLOFF;
        int portNum = (mSession.isSecureConnection()) ? mSession.getSSLPortNum() : mSession.getPortNum();

        String serverUrl = String.format("%s%s:%s", SSLPrefix, mSession.getHostName(), portNum);
        String TMPGETCMD = "a=logout";
        String HTTPGETCMD = null;
        String tmpUrl = null;

        tmpUrl = String.format("%s/video/api/user.php?", serverUrl);
        HTTPGETCMD = tmpUrl + TMPGETCMD;
        DebugLog.log(TAG + "------[QNAP-Video] logout destUrl:"+HTTPGETCMD);
        // A fresh QtsHttpCancelController is used here, so the caller has no handle with which to
        // cancel this request.
        QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, HTTPGETCMD, new QtsHttpCancelController());
        int responseCode = httpResponse.getResponseCode();
        // Unlike login, codes 84 and 96 both raise the base QtsHttpException here.
        if (responseCode == 84
                || responseCode == 96) {
            throw new QtsHttpException();
        } else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        // The body is only logged and no status tag is checked, so any reply that passes the code
        // checks counts as done.
        String xmlstring = httpResponse.getContent();
        DebugLog.log(TAG + "------[QNAP-Video] logout xmlstring:"+xmlstring);
    }


    @Override
    public VSStationInfo getStationInformation() {
        return this.stationInfo;
    }

    /**
     * Builds a playback URL without contacting the server. It returns an empty string when not
     * logged in, when the entry is null or its ID is empty, and for any media type other than 2.
     * The sid placed in the URL is the local field.
     */
    @Override
    public String getMediaFileUrl(VSMediaEntry mediaEntry) {
        String playSiteUrl = "";
        // A failing guard returns "" rather than null, so callers can test the result with
        // isEmpty.
        if(!isLogin() || (mediaEntry==null) || mediaEntry.getMediaId().isEmpty()){
            return "";
        }
        // media type 2: video
        if(mediaEntry.getMediaType() == 2){
            String prefix = (mSession.isSecureConnection()) ?SSLON:SSLOFF;
            int portNum = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
            playSiteUrl = String.format("%s%s:%s/video/api/%s.php?a=display&sid=%s&f=%s",prefix, mSession.getHostName(),portNum,"video",sid,mediaEntry.getMediaId());
        }else{
            playSiteUrl = "";
        }
        return playSiteUrl;
    }

    /**
     * Same guards as getMediaFileUrl, but every media type gets a URL: type 2 adds t=video and
     * other types leave t= out. thumbSize goes into s= unchanged.
     */
    @Override
    public String getMediaThumbUrl(VSMediaEntry mediaEntry, int thumbSize) {
        String thumbUrl = "";
        if(!isLogin() || (mediaEntry==null) || mediaEntry.getMediaId().isEmpty()){
            return "";
        }
        // media type 2: video
        if(mediaEntry.getMediaType() == 2){
            String prefix = (mSession.isSecureConnection()) ?SSLON:SSLOFF;
            int portNum = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
            thumbUrl = String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=%s",prefix, mSession.getHostName(),portNum,thumbSize,sid,mediaEntry.getMediaId(),"video");
        }else{
            String prefix = (mSession.isSecureConnection()) ?SSLON:SSLOFF;
            int portNum = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
            thumbUrl = String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s",prefix, mSession.getHostName(),portNum,thumbSize,sid,mediaEntry.getMediaId());
        }

        return thumbUrl;
    }

    /**
     * Guards on the collection ID but puts the collection's cover value into f=, with t=video, so
     * the thumbnail is that of the cover item.
     */
    @Override
    public String getCollectionCoverThumbUrl(VSCollectionEntry collectionEntry, int thumbSize) {
        String thumbUrl = "";
        if(!isLogin() || (collectionEntry==null) || collectionEntry.getCollecionId().isEmpty()){
            return "";
        }
        String prefix = (mSession.isSecureConnection()) ?SSLON:SSLOFF;
        int portNum = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        // For size 2 and cover 30, the query reads s=2&sid=<sid>&m=display&f=30&t=video.
        thumbUrl = String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=%s",prefix, mSession.getHostName(),portNum,thumbSize,sid,collectionEntry.getCollectionCover(),"video");
        return thumbUrl;
    }

    /**
     * Builds share links from a VSNasInfo, such as the one getDomainIPList returns, without any
     * request. Local IP addresses pair with the internal HTTP and HTTPS ports, while the external
     * IP, DDNS name and cloud name pair with the external ports. Only non-empty addresses are
     * filled in, and a null nasInfo throws NullPointerException.
     */
    @Override
    public VSMediaShareUrlList getCollectionShareUrl(VSCollectionEntry collectionEntry, VSNasInfo nasInfo) {
        if(!isLogin() || (collectionEntry==null) || collectionEntry.getCollecionId().isEmpty()){
            return null;
        }
        String url;
        String secureUrl;
        ArrayList<String> urlList ;
        ArrayList<String> secureUrlList ;
        VSMediaShareUrlList urls = new VSMediaShareUrlList();

        // An empty address skips both setters, leaving those URLs at VSMediaShareUrlList's own
        // defaults.
        if(!nasInfo.getNasLocalIP().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getNasLocalIP(), nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SECURE_SHARE_FILE_URL, nasInfo.getNasLocalIP(), nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setNasLocalIPUrl(url);
            urls.setSecureNasLocalIPUrl(secureUrl);
        }

        if(!nasInfo.getNasExternalIP().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getNasExternalIP(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SECURE_SHARE_FILE_URL, nasInfo.getNasExternalIP(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setNasExternalIPUrl(url);
            urls.setSecureNasExternalIPUrl(secureUrl);
        }

        // DDNS and cloud-name links reuse the external ports, like the external IP.
        if(!nasInfo.getNasDDNS().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getNasDDNS(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SECURE_SHARE_FILE_URL, nasInfo.getNasDDNS(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setNasDDNSUrl(url);
            urls.setSecureNasDDNSUrl(secureUrl);
        }

        if(!nasInfo.getMyCloudNasName().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SECURE_SHARE_FILE_URL, nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setMyCloudNasNameUrl(url);
            urls.setSecureMyCloudNasNameUrl(secureUrl);
        }

        // A null list is skipped, but an empty one still sets two empty lists. Each address yields
        // one plain and one secure link at the same index.
        if(nasInfo.getNasLocalIPList()!=null){
            urlList = new ArrayList<String>();
            secureUrlList = new ArrayList<String>();
            for(String ip:nasInfo.getNasLocalIPList()){
                url = String.format(GET_SHARE_FILE_URL, ip, nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId());
                secureUrl = String.format(GET_SECURE_SHARE_FILE_URL, ip, nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId());
                urlList.add(url);
                secureUrlList.add(secureUrl);
            }
            urls.setNasLocalIPUrlList(urlList);
            urls.setSecureNasLocalIPUrlList(secureUrlList);
        }
        return urls;
    }




    /**
     * Fetches video.php?a=getInfo for the entry's ID and builds a new VSMediaEntry from the reply;
     * the entry passed in is read only for its ID. A non-zero status throws
     * QtsHttpParameterInvalidException, and a status tag that is not a number throws
     * NumberFormatException.
     */
    @Override
    public VSMediaEntry getMediaInfo(VSMediaEntry entry, QtsHttpCancelController cancelController) throws Exception {
        VSMediaEntry retVal;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String protocolPrefix;
        int portNum;

        // Scheme and port follow the secure flag, as in the other builders.
        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        // The media ID is inserted without URL encoding.
        String parameter = String.format("a=getInfo&sid=%s&f=%s", mSession.getSID(), entry.getMediaId());
        destUrl += parameter;

        // The log copy replaces the sid value with *** by a plain string replace of "sid=<SID>".
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMediaInfo destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        // 84 and 96 raise QtsHttpException, 101 raises the server-not-exist exception and 102 the
        // SSL-certificate exception. Other codes continue to the body.
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }


        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMediaInfo xmlstring:"+xmlString);

        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status == 0) {
            VSMediaEntry info = new VSMediaEntry();
            info.setAddToDbTime(cf.getTagValue("AddToDbTime"));
            // Optional numeric tags fall back to 0 when empty. Text that is present but not a
            // number throws NumberFormatException.
            info.setColorLevel(!cf.getTagValue("ColorLevel").equals("") ? Integer.parseInt(cf.getTagValue("ColorLevel")) : 0);
            info.setComment(cf.getTagValue("comment"));
            info.setDateCreated(cf.getTagValue("DateCreated"));
            info.setDateModified(cf.getTagValue("DateModified"));
            info.setDateTime(cf.getTagValue("dateTime"));
            info.setDuration(cf.getTagValue("Duration"));
            info.setFilename(cf.getTagValue("cFilename"));
            info.setFileSize(!cf.getTagValue("iFileSize").equals("") ? Long.parseLong(cf.getTagValue("iFileSize")) : 0);
            info.setHeight(!cf.getTagValue("iHeight").equals("") ? Integer.parseInt(cf.getTagValue("iHeight")) : 0);
            info.setMediaId(cf.getTagValue("id"));
            info.setImportYearMonthDay(cf.getTagValue("ImportYearMonthDay"));
            info.setKeywords(cf.getTagValue("keywords"));
            // Server media-type text maps to 1 for "folder" and 2 for "video"; any other text
            // leaves the entry's default type.
            if (cf.getTagValue("MediaType").equals("folder")) {
                info.setMediaType(1);
            } else if (cf.getTagValue("MediaType").equals("video")) {
                info.setMediaType(2);
            }
            info.setMime(cf.getTagValue("mime"));
            info.setOrientation(cf.getTagValue("Orientation"));
            info.setMask(!cf.getTagValue("mask").equals("") ? Integer.parseInt(cf.getTagValue("mask")) : 0);
            // Path joins prefix and file name with no separator added, so prefix "/Movies/" and
            // "a.mp4" give "/Movies/a.mp4".
            info.setPath(cf.getTagValue("prefix") + cf.getTagValue("cFilename"));
            info.setPictureTitle(cf.getTagValue("cPictureTitle"));
            info.setPrefix(cf.getTagValue("prefix"));
            info.setRating(!cf.getTagValue("rating").equals("") ? Integer.parseInt(cf.getTagValue("rating")) : 0);
            info.setUid(cf.getTagValue("uid"));
            info.setWidth(!cf.getTagValue("iWidth").equals("") ? Integer.parseInt(cf.getTagValue("iWidth")) : 0);
            info.setYearMonth(cf.getTagValue("YearMonth"));
            info.setYearMonthDay(cf.getTagValue("YearMonthDay"));

            // set resolution info; a missing value counts as available

            info.setHasV240p(cf.getTagValue("V240P").equals("") || !cf.getTagValue("V240P").equals("0"));
            info.setHasV360p(cf.getTagValue("V360P").equals("") || !cf.getTagValue("V360P").equals("0"));
            info.setHasV480p(cf.getTagValue("V480P").equals("") || !cf.getTagValue("V480P").equals("0"));
            info.setHasV720p(cf.getTagValue("V720P").equals("") || !cf.getTagValue("V720P").equals("0"));
            info.setHasV1080p(cf.getTagValue("V1080P").equals("") || !cf.getTagValue("V1080P").equals("0") );

            // realpath is kept apart from the prefix-plus-name path built above.
            info.setRealPath(cf.getTagValue("realpath"));

            retVal = info;
        } else {
            throw new QtsHttpParameterInvalidException();
        }
        return retVal;
    }

    @Override
    public boolean isGettingListWithoutThumbIndex() {
        return isGetListWithoutThumbIndex;
    }

    /**
     * Only stores the flag; the next list request reads it.
     */
    @Override
    public void setIsGettingListWithoutThumbIndex(boolean isGetListWithoutThumbIndex) {
        this.isGetListWithoutThumbIndex = isGetListWithoutThumbIndex;
    }

    /**
     * Asks the file-manager CGI for the user's preparation data and returns the MAC0 value from
     * its JSON reply. No login check is made and no sid is sent; only the URL-encoded user name
     * identifies the caller. A null body gives an empty string.
     */
    @Override
    public String getMacAddress0(QtsHttpCancelController cancelController) throws Exception {
        String userNameEncode = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));
        String destUrl;

        String protocolPrefix;
        // portNum holds the plain port. The secure branch puts the SSL port into secureSSLPortNum,
        // and the plain branch copies portNum into it.
        int portNum = mSession.getPortNum();
        int secureSSLPortNum;
        if (mSession.isSecureConnection()) {
            protocolPrefix = "https";
            secureSSLPortNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http";
            secureSSLPortNum = portNum;
        }
        destUrl = String.format("%s://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s",
                protocolPrefix, mSession.getHostName(), String.valueOf(secureSSLPortNum), userNameEncode);
        DebugLog.log("[QNAP-QDK]---getMacAddress0 destUrl:"+destUrl);
        // Uses the caller's cancel controller, unlike logout.
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl, cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = response.getContent();
        DebugLog.log("[QNAP-QDK]---getMacAddress0 jsonString:"+jsonString);
        if(jsonString != null){
            QCL_JsonParser cf = new QCL_JsonParser(jsonString);
            return cf.getTagValue("MAC0");
        }else{
            return "";
        }
    }

    /**
     * Sends video.php?a=setTitle with the title URL-encoded, while the media ID is inserted as is.
     * A non-zero status throws QtsHttpParameterInvalidException, and nothing is returned on
     * success.
     */
    @Override
    public void setTitle(VSMediaEntry entry, String title, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));
        // URLEncoder turns spaces into '+', so the title "new clip" is sent as title=new+clip.
        String parameter = String.format("a=setTitle&sid=%s&f=%s&title=%s", mSession.getSID(), entry.getMediaId(), URLEncoder.encode(title, "UTF-8"));

        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setTitle destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);

        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }

        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setTitle xmlstring:"+xmlString);

        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        // Status 0 is the only success; apart from that, the reply carries nothing back to the
        // caller.
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Sends a=setRatings with rating placed in the URL exactly as given, without encoding, so it
     * must already be URL-safe text such as a plain number.
     */
    @Override
    public void setRating(VSMediaEntry entry, String rating, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setRatings&sid=%s&f=%s&rating=%s", mSession.getSID(), entry.getMediaId(), rating);
        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }

    }

    /**
     * Like setTitle, but with a=setComment. The comment is URL-encoded as UTF-8, so characters
     * such as '&' cannot split the query.
     */
    @Override
    public void setComment(VSMediaEntry entry, String comment, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setComment&sid=%s&f=%s&comment=%s", mSession.getSID(), entry.getMediaId(), URLEncoder.encode(comment, "UTF-8"));
        destUrl += parameter;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));

        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Sends a=setKeyword with the keyword text URL-encoded. A null keyword makes URLEncoder throw
     * NullPointerException before any request.
     */
    @Override
    public void setKeyword(VSMediaEntry entry, String keyword, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setKeyword&sid=%s&f=%s&keyword=%s", mSession.getSID(), entry.getMediaId(), URLEncoder.encode(keyword, "UTF-8"));
        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The int colorLabel is formatted straight into color=. There is no range check on this side,
     * so the server's status decides whether the value is accepted.
     */
    @Override
    public void setColorLabel(VSMediaEntry entry, int colorLabel, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setColorLabel&sid=%s&f=%s&color=%s", mSession.getSID(), entry.getMediaId(), colorLabel);
        destUrl += parameter;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Sends the classification as vt= with action setvideotype; the int goes into the URL as its
     * decimal text.
     */
    @Override
    public void setClassification(VSMediaEntry entry, int classification, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setvideotype&sid=%s&f=%s&vt=%s", mSession.getSID(), entry.getMediaId(), classification);
        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }

        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification xmlstring:"+xmlString);

        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Requests a transcode of one media item. degree_index picks a value from degreeValue, and
     * mask is turned into a '|'-joined list of resolution labels. Mask 9 (1 + 8) with index 1
     * sends degree=90&mask=240P|720P.
     */
    @Override
    public void addVideoTranscode(VSMediaEntry entry, int degree_index, int mask, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        // degree_index must be in 0..4; other values throw before the URL is finished.
        String degree = String.valueOf(degreeValue[degree_index]);
        StringBuilder transCodeMask=new StringBuilder();
        // Walks the five bits in ascending order, so the labels always come out from 240P upward.
        for(int i = 0 ; i<transCodeBitMask.length;i++){
            if( (transCodeBitMask[i]&mask)>0 ){
                transCodeMask.append(transCodeMaskValue[i]+"|");
            }
        }
        // Drops the trailing '|'. If mask has none of the five low bits set, the builder is empty
        // and deleteCharAt(-1) throws StringIndexOutOfBoundsException, so at least one bit must be
        // set.
        transCodeMask.deleteCharAt(transCodeMask.length() - 1);

        // For media ID 40 this appends a=transcode&sid=<sid>&f=40&degree=90&mask=240P|720P, with
        // the '|' characters left unencoded.
        String parameter = String.format("a=transcode&sid=%s&f=%s&degree=%s&mask=%s", mSession.getSID(), entry.getMediaId(), degree, transCodeMask.toString());
        destUrl += parameter;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Sends a=get_start_second with ss=seekingTime and returns the reply's second tag as a long. A
     * non-zero status throws QtsHttpParameterInvalidException.
     */
    @Override
    public long getSeekStartTime(VSMediaEntry entry, long seekingTime, QtsHttpCancelController cancelController) throws Exception {
        long retVal = 0;

        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));
        // ss is the caller's seek point as a long, for example ss=125.
        String parameter = String.format("a=get_start_second&sid=%s&f=%s&ss=%s", mSession.getSID(), entry.getMediaId(), seekingTime);

        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));

        if (status == 0) {
            String seek_start_sec = cf.getTagValue("second");
            // A decimal answer is rounded to the nearest whole number with Math.round, so "12.5"
            // gives 13 and "12.4" gives 12. Plain digits go through Long.parseLong, and an empty
            // tag throws NumberFormatException.
            if (seek_start_sec.contains(".")) {
                retVal = Math.round(Float.parseFloat(seek_start_sec));
            } else {
                retVal = Long.parseLong(seek_start_sec);
            }
        } else {
            throw new QtsHttpParameterInvalidException();
        }
        return retVal;
    }

    /**
     * Returns 1 when nas_fw is newer than qdk_video_nas_fw, 0 when they are equal, -1 when it is
     * older, and -2 when either cannot be read or parsing throws. Both strings are first cut to at
     * most three numeric parts. Callers test for >= 0, so -2 falls on the same side as an older
     * firmware.
     */
    public static int compareNASFWversion(String qdk_video_nas_fw, String nas_fw){
        try{
            qdk_video_nas_fw = extractNumericNASFirmwareVersion(qdk_video_nas_fw);
            nas_fw = extractNumericNASFirmwareVersion(nas_fw);
            DebugLog.log("extracted Check FW: "+qdk_video_nas_fw);
            DebugLog.log("extracted Nas FW: "+nas_fw);
            // Unreadable input gives -2. A null or empty string extracts to "", as does one whose
            // first part is not a number.
            if(qdk_video_nas_fw.equals("") || nas_fw.equals(""))
                return -2;
            // The versions compare part by part as numbers, so "4.2.10" ranks below "4.3.0".
            String[] qdk_fw_parts = qdk_video_nas_fw.split("\\.");
            String[] nas_fw_parts = nas_fw.split("\\.");
            // Shorter versions are padded with 0, so "4.2" against "4.2.0" compares equal. For
            // "4.2.0" against "4.3.1", the second parts 2 and 3 differ and 1 is returned.
            for(int i=0; i<Math.max(qdk_fw_parts.length, nas_fw_parts.length); i++){
                int qdk_fw = i<qdk_fw_parts.length ? Integer.valueOf(qdk_fw_parts[i]) : 0;
                int nas_fw_int = i<nas_fw_parts.length ? Integer.valueOf(nas_fw_parts[i]) : 0;
                if(nas_fw_int < qdk_fw){
                    return -1;
                }else if(nas_fw_int > qdk_fw){
                    return 1;
                }
            }
            return 0;

        }catch (Exception ex){
            DebugLog.log(ex);
        }
        return -2;
    }

    /**
     * Keeps the first three dot-separated parts that parse as non-negative integers, joined by
     * dots, and stops at the first part that does not parse. "4.3.6.1234" gives "4.3.6"; "4.3.x"
     * gives "4.3.", which still splits into two numeric parts.
     */
    private static String extractNumericNASFirmwareVersion(String version){
        String extractFirmwareVersion = "";
        if(version == null || version.equals(""))
            return extractFirmwareVersion;
        String [] firmwareVerArry = version.split("\\.");
        // A dot is appended only after parts 0 and 1, so a full three-part version has no trailing
        // dot.
        for(int i=0; i<3; i++){
            try{
                if(i<firmwareVerArry.length && Integer.valueOf(firmwareVerArry[i])>-1){
                    extractFirmwareVersion += firmwareVerArry[i];
                    if(i<2)
                        extractFirmwareVersion +=".";
                }
            }catch(Exception ex){
                DebugLog.log(ex);
                break;
            }
        }
        return extractFirmwareVersion;
    }
    // Private functions
    private String getGeneralMediaListCountResponse(int mediaType, int cat, boolean isSortEnable, boolean isFilterEnable, String colId, String folderId, String folderPath, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {

        // Builds one list.php request for media and returns its raw XML; getGeneralMediaCount and
        // getGeneralMediaList parse the same reply for different parts. mediaType picks the list
        // kind and hidden filter, and cat picks folder or directory scope. Example: mediaType 0,
        // cat 2, sort on with sortBy 1 and direction 1, index 1 and size 50 give
        // sid=…&t=videos&h=0&s=name&sd=DESC&p=1&c=50.
        String xmlstring    = null;
        String connUrl      = mSession.isSecureConnection() ? "https://" : "http://";
        int    connPort     = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

        connUrl             += mSession.getHostName();
        connUrl             = String.format("%s:%s", connUrl, connPort);

        String destUrl      = String.format("%s/video/api/list.php?", connUrl);
        destUrl             += "sid=" + mSession.getSID();

        // A trash listing uses t=trash alone, skipping both the t= choice and the h=/a= switch
        // below.
        if (mediaType == 4) {
            destUrl += "&t=trash";
        } else {
            // A directory listing (cat 1) uses t=folderItems before any album handling, so a
            // folder request never sends albumVideos.
            if (cat == 1) {
                destUrl += "&t=folderItems";
            } else if(colId.equals(Integer.toString(-2)) || colId.equals(Integer.toString(-3))){
                if(compareNASFWversion("4.2.0", mSession.getFiremwareVersion()) >= 0){
                    destUrl += "&t=albumVideos";
                }else{
                    destUrl += "&t=videos";
                }
            } else {
                destUrl += "&t=videos";
            }
            // mediaType 1 and 2 send h=1 and h=2, and 0 sends h=0. Type 3 is a collection and
            // sends a=colId, except for the two special IDs, which send h=0 and add a= only on
            // firmware 4.2.0 or later. Other values add neither.
            switch (mediaType) {
                case 1:
                    destUrl += "&h=" + 1;
                    break;
                case 2:
                    destUrl += "&h=" + 2;
                    break;
                case 3:
                    if(colId.equals(Integer.toString(-2)) || colId.equals(Integer.toString(-3))) {
                        destUrl += "&h=" + 0;
                        if (compareNASFWversion("4.2.0", mSession.getFiremwareVersion()) >= 0) {
                            destUrl += "&a=" + colId;
                        }
                    }else {
                        destUrl += "&a=" + colId;
                    }
                    break;
                case 0:
                    destUrl += "&h=" + 0;
                    break;
            }
        }

        // cat 0 scopes by d=folderId sent raw, and cat 1 by dir= with the path URL-encoded. Any
        // other value, such as the 2 used by grid views, adds no scope.
        switch (cat) {
            case 0:
                destUrl += "&d=" + folderId;
                break;
            case 1:
                destUrl += "&dir=" + URLEncoder.encode(folderPath, "UTF-8");
                break;
        }

        // sortBy 0..10 map to the named keys, and sortDirection 0 and 1 to ASC and DESC. An
        // out-of-range sortBy or direction adds nothing for that key.
        if (isSortEnable == true) {
            switch (sortBy) {
                case 0:
                    destUrl += "&s=" + "time";
                    break;
                case 1:
                    destUrl += "&s=" + "name";
                    break;
                case 2:
                    destUrl += "&s=" + "dbtime";
                    break;
                case 3:
                    destUrl += "&s=" + "create";
                    break;
                case 4:
                    destUrl += "&s=" + "modify";
                    break;
                case 5:
                    destUrl += "&s=" + "color";
                    break;
                case 6:
                    destUrl += "&s=" + "rating";
                    break;
                case 7:
                    destUrl += "&s=" + "timeline";
                    break;
                case 8:
                    destUrl += "&s=" + "filesize";
                    break;
                case 9:
                    destUrl += "&s=" + "mime";
                    break;
                case 10:
                    destUrl += "&s=" + "custom";
                    break;
            }

            switch (sortDirection) {
                case 0:
                    destUrl += "&sd=" + "ASC";
                    break;
                case 1:
                    destUrl += "&sd=" + "DESC";
                    break;
            }
        }

        // filterType 1 and 2 URL-encode the text into mt= and r=, while 3, 4 and 5 send k=, m= and
        // l= with the text as given. 0 or any other value adds no filter, even when filtering is
        // on.
        if (isFilterEnable == true) {
            switch (filterType) {
                case 2:
                    destUrl += "&r=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 1:
                    destUrl += "&mt=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 4:
                    destUrl += "&m=" + filterText;
                    break;
                case 3:
                    destUrl += "&k=" + filterText;
                    break;
                case 5:
                    destUrl += "&l=" + filterText;
                    break;
            }
        }

        // Paging is always sent for media lists, including count queries, which in most callers
        // pass 1 and 1.
        destUrl += "&p=" + index;
        destUrl += "&c=" + countPerPage;

        if(isGetListWithoutThumbIndex)
            destUrl += "&show_all=1";

        // The session id is masked so that it does not end up in the log
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse destUrl:" + destUrl.replaceFirst("sid=[^&]*", "sid=***"));

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        // Check response code
        int rc = resp.getResponseCode();
        // These four transport codes end the call; any other code returns the body for the caller
        // to judge.
        if (rc == 84 || rc == 96) {
            throw new QtsHttpException();
        } else if (rc == 101) {
            throw new QtsHttpServerNotExistException();
        } else if(rc == 102) {
            throw  new QtsHttpSSLCertificateException();
        }

        xmlstring = resp.getContent();

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse xmlstring:" + xmlstring);

        return xmlstring;
    }

    /**
     * Requires a SID, fetches the same list reply as getGeneralMediaList, and reads only its
     * videoCount and folderCount tags. The status tag is not read, and a missing count tag leaves
     * that field at VSMediaCount's default.
     */
    private VSMediaCount getGeneralMediaCount(int mediaType, int cat, boolean isSortEnable, boolean isFilterEnable, String colId, String folderId, String folderPath, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {
        if (isLogin() == false) {
            throw new QtsHttpNotAuthorizedException();
        }

        // Request building and the transport checks live in the shared builder; this method only
        // parses.
        String xmlstring = getGeneralMediaListCountResponse(mediaType, cat, isSortEnable, isFilterEnable, colId, folderId, folderPath, sortBy, sortDirection, filterType, filterText, index, countPerPage, cancelController);

        QCL_CommonFunctions commonFun = new QCL_CommonFunctions(xmlstring);

        VSMediaCount mc = new VSMediaCount();
        String videoCount = commonFun.getTagValue("videoCount");
        String folderCount = commonFun.getTagValue("folderCount");

        // The empty check avoids parseInt(""), which would throw; a value that is present but not
        // a number still throws NumberFormatException.
        if (!videoCount.isEmpty())
            mc.setVideoCount(Integer.parseInt(commonFun.getTagValue("videoCount")));
        if (!folderCount.isEmpty())
            mc.setFolderCount(Integer.parseInt(commonFun.getTagValue("folderCount")));

        return mc;
    }

    /**
     * Requires a SID, fetches the list reply and parses it with VSXmlMediaListParser. On status
     * "0" it sets the folder and video counts and, if any items came back, a list of VSMediaEntry.
     * On any other status it returns an empty VSMediaInfo instead of throwing.
     */
    private VSMediaInfo getGeneralMediaList(int mediaType, int cat, boolean isSortEnable, boolean isFilterEnable, String colId, String folderId, String folderPath, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {
        if (isLogin() == false) {
            throw new QtsHttpNotAuthorizedException();
        }

        VSMediaInfo mediaInfo = new VSMediaInfo();

        int resultCount = 0;

        String xmlString = getGeneralMediaListCountResponse(mediaType, cat, isSortEnable, isFilterEnable, colId, folderId, folderPath, sortBy, sortDirection, filterType, filterText, index, countPerPage, cancelController);

        // getBytes() encodes the reply with the platform default charset.
        InputStream xmlInputStream = new ByteArrayInputStream(xmlString.getBytes());

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();

        if (xr != null) {
            // Do not resolve external entities from the server response
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features
            }
            // A new handler is attached on each call, but the result is read back afterwards
            // through the static VSXmlMediaListParser.getXMLData(), not from the handler object.
            xr.setContentHandler(new VSXmlMediaListParser());
            InputSource inSource = new InputSource();
            inSource.setByteStream(xmlInputStream);
            xr.parse(inSource);

            VSXmlMediaListResult result = VSXmlMediaListParser.getXMLData();
            if (result.getStatus().equals("0")) {
                resultCount = result.getItemCount();

                VSMediaCount mediaCount = new VSMediaCount();
                // Counts come from the first value of each list; an empty list or an empty value
                // gives 0.
                mediaCount.setFolderCount(result.getFolderCount().size() > 0 && !result.getFolderCount().get(0).equals("") ? Integer.parseInt(result.getFolderCount().get(0)) : 0);
                mediaCount.setVideoCount(result.getVideoCount().size() > 0 && !result.getVideoCount().get(0).equals("") ? Integer.parseInt(result.getVideoCount().get(0)) : 0);

                mediaInfo.setMediaCount(mediaCount);

                // resultCount from the parser drives the loop. Each field list is used only if it
                // is non-empty, and then it must hold at least resultCount values, since get(i) is
                // called for every item.
                if (resultCount > 0) {
                    ArrayList<VSMediaEntry> mediaEntryList = new ArrayList<VSMediaEntry>();

                    for (int i = 0; i < resultCount; i++) {
                        VSMediaEntry entry = new VSMediaEntry();

                        entry.setAddToDbTime(result.getAddToDbTime().size() > 0 ? result.getAddToDbTime().get(i) : "");
                        entry.setColorLevel(result.getColorLevel().size() > 0 && !result.getColorLevel().get(i).equals("") ? Integer.parseInt(result.getColorLevel().get(i)) : 0);
                        entry.setComment(result.getComment().size() > 0 ? result.getComment().get(i) : "");
                        entry.setDateCreated(result.getDateCreated().size() > 0 ? result.getDateCreated().get(i) : "");
                        entry.setDateModified(result.getDateModified().size() > 0 ? result.getDateModified().get(i) : "");
                        entry.setDateTime(result.getDateTime().size() > 0 ? result.getDateTime().get(i) : "");
                        entry.setDuration(result.getDuration().size() > 0 ? result.getDuration().get(i) : "");
                        entry.setFilename(result.getFileName().size() > 0 ? result.getFileName().get(i) : "");
                        entry.setFileSize(result.getFileSize().size() > 0 && !result.getFileSize().get(i).equals("") ? Long.parseLong(result.getFileSize().get(i)) : 0L);
                        entry.setHeight(result.getHeight().size() > 0 && !result.getHeight().get(i).equals("") ? Integer.parseInt(result.getHeight().get(i)) : 0);
                        entry.setMediaId(result.getId().size() > 0 ? result.getId().get(i) : "");
                        entry.setImportYearMonthDay(result.getImportYearMonthDay().size() > 0 ? result.getImportYearMonthDay().get(i) : "");
                        entry.setKeywords(result.getKeywords().size() > 0 ? result.getKeywords().get(i) : "");
                        // "folder" maps to 1 and "video" to 2, as in getMediaInfo; other text
                        // leaves the default.
                        if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("folder"))
                            entry.setMediaType(1);
                        else if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("video"))
                            entry.setMediaType(2);
                        entry.setMime(result.getMime().size() > 0 ? result.getMime().get(i) : "");
                        entry.setOrientation(result.getOrientation().size() > 0 ? result.getOrientation().get(i) : "");
                        entry.setMask(result.getMask().size() > 0 && !result.getMask().get(i).equals("") ? Integer.parseInt(result.getMask().get(i)) : 0);
                        // Path is prefix plus file name only when both lists have values;
                        // otherwise it is empty.
                        entry.setPath((result.getPrefix().size() > 0 && result.getFileName().size() > 0) ? result.getPrefix().get(i) + result.getFileName().get(i) : "");
                        entry.setPictureTitle(result.getPictureTitle().size() > 0 ? result.getPictureTitle().get(i) : "");
                        entry.setPrefix(result.getPrefix().size() > 0 ? result.getPrefix().get(i) : "");
                        entry.setRating(result.getRating().size() > 0 && !result.getRating().get(i).equals("") ? Integer.parseInt(result.getRating().get(i)) : 0);
                        entry.setUid(result.getUid().size() > 0 ? result.getUid().get(i) : "");
                        entry.setWidth(result.getWidth().size() > 0 && !result.getWidth().get(i).equals("") ? Integer.parseInt(result.getWidth().get(i)) : 0);
                        entry.setYearMonth(result.getYearMonth().size() > 0 ? result.getYearMonth().get(i) : "");
                        entry.setYearMonthDay(result.getYearMonthDay().size() > 0 ? result.getYearMonthDay().get(i) : "");
                        // Each resolution flag is false only for an explicit "0"; an empty list
                        // leaves it true.
                        entry.setHasV240p(result.getV240P().size() > 0 && result.getV240P().get(i).equals("0") ? false : true);
                        entry.setHasV360p(result.getV360P().size() > 0 && result.getV360P().get(i).equals("0") ? false : true);
                        entry.setHasV480p(result.getV480P().size() > 0 && result.getV480P().get(i).equals("0") ? false : true);
                        entry.setHasV720p(result.getV720P().size() > 0 && result.getV720P().get(i).equals("0") ? false : true);
                        entry.setHasV1080p(result.getV1080P().size() > 0 && result.getV1080P().get(i).equals("0") ? false : true);
                        entry.setRealPath(result.getRealPath().size() > 0 ? result.getRealPath().get(i) : "");
                        mediaEntryList.add(entry);
                    }

                    // The list is set only when resultCount is positive, so an empty page leaves
                    // VSMediaInfo without a list.
                    mediaInfo.setList(mediaEntryList);
                }
            }
        }

        return mediaInfo;
    }

    /**
     * Builds list.php for albums or smart albums and returns the raw XML. colType 0 gives t=albums
     * and 1 gives t=smartAlbums; other values send no t=. Sort and filter use the same codes as
     * the media list builder, and paging is sent only when paging is non-zero.
     */
    private String getGeneralCollectionResponse(int paging, int colType, boolean isSortEnable, boolean isFilterEnable, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {

        String xmlstring    = null;
        String connUrl      = mSession.isSecureConnection() ? "https://" : "http://";
        int    connPort     = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

        connUrl             += mSession.getHostName();
        connUrl             = String.format("%s:%s", connUrl, connPort);

        String destUrl      = String.format("%s/video/api/list.php?", connUrl);
        destUrl             += "sid=" + mSession.getSID();

        switch(colType) {
            case 0:
                destUrl += "&t=albums";
                break;
            case 1:
                destUrl += "&t=smartAlbums";
                break;
        }

        // The sort codes match the media-list builder: 0 is time and 10 is custom, with direction
        // 0 for ASC and 1 for DESC.
        if (isSortEnable == true) {
            switch (sortBy) {
                case 0:
                    destUrl += "&s=" + "time";
                    break;
                case 1:
                    destUrl += "&s=" + "name";
                    break;
                case 2:
                    destUrl += "&s=" + "dbtime";
                    break;
                case 3:
                    destUrl += "&s=" + "create";
                    break;
                case 4:
                    destUrl += "&s=" + "modify";
                    break;
                case 5:
                    destUrl += "&s=" + "color";
                    break;
                case 6:
                    destUrl += "&s=" + "rating";
                    break;
                case 7:
                    destUrl += "&s=" + "timeline";
                    break;
                case 8:
                    destUrl += "&s=" + "filesize";
                    break;
                case 9:
                    destUrl += "&s=" + "mime";
                    break;
                case 10:
                    destUrl += "&s=" + "custom";
                    break;
            }

            switch (sortDirection) {
                case 0:
                    destUrl += "&sd=" + "ASC";
                    break;
                case 1:
                    destUrl += "&sd=" + "DESC";
                    break;
            }
        }

        // The filter codes are the same as for media lists: 1 and 2 are encoded, and 3 to 5 are
        // sent raw.
        if (isFilterEnable == true) {
            switch (filterType) {
                case 2:
                    destUrl += "&r=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 1:
                    destUrl += "&mt=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 4:
                    destUrl += "&m=" + filterText;
                    break;
                case 3:
                    destUrl += "&k=" + filterText;
                    break;
                case 5:
                    destUrl += "&l=" + filterText;
                    break;
            }
        }

        // 0 means no paging
        if (paging != 0) {
            destUrl += "&p=" + index;
            destUrl += "&c=" + countPerPage;
        }

        if(isGetListWithoutThumbIndex)
            destUrl += "&show_all=1";

        // The session id is masked so that it does not end up in the log
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse destUrl:" + destUrl.replaceFirst("sid=[^&]*", "sid=***"));

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        // Check response code
        int rc = resp.getResponseCode();
        if (rc == 84 || rc == 96) {
            throw new QtsHttpException();
        } else if (rc == 101) {
            throw new QtsHttpServerNotExistException();
        } else if(rc == 102) {
            throw  new QtsHttpSSLCertificateException();
        }

        xmlstring = resp.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse xmlstring:" + xmlstring);

        return xmlstring;
    }

    /**
     * Requires a SID and requests the collection list without p= and c=, then returns the parser's
     * data count as the collection count. A non-zero status throws; if the XML reader is null, the
     * returned VSMediaCount is left unset.
     */
    private VSMediaCount getGeneralCollectionCount(int colType, boolean isSortEnable, boolean isFilterEnable, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {
        int resultCount = 0;
        if (isLogin() == false) {
            throw new QtsHttpNotAuthorizedException();
        }
        VSMediaCount mc = new VSMediaCount();

        // paging 0 keeps p= and c= out of the URL, so index and countPerPage have no effect here.
        String xmlstring = getGeneralCollectionResponse(0, colType, isSortEnable, isFilterEnable, sortBy, sortDirection, filterType, filterText, index, countPerPage, cancelController);

        InputStream xmlInputStream = new ByteArrayInputStream(xmlstring.getBytes());

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();

        if (xr != null) {
            // Do not resolve external entities from the server response
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features
            }
            // The result is read through the static VSXmlCollectionParser.getXMLData() after
            // parsing, as in the list method.
            xr.setContentHandler(new VSXmlCollectionParser());
            InputSource inSource = new InputSource();
            inSource.setByteStream(xmlInputStream);
            xr.parse(inSource);

            VSXmlCollectionResult result = VSXmlCollectionParser.getXMLData();
            if (result.getStatus().equals("0")) {
                resultCount = result.getDataCount();
                mc.setCollectionCount(resultCount);
            } else {
                throw new QtsHttpParameterInvalidException();
            }
        }

        return mc;
    }


    /**
     * Requests one page of collections and converts each parsed row into a VSCollectionEntry. The
     * parameters reach getGeneralCollectionResponse by position as colType, sort flag, filter
     * flag, sortBy, sortDirection, filterType, filterText, index and countPerPage.
     * getCollectionList and getSearchCollectionList fill them in that sense.
     */
    private ArrayList<VSCollectionEntry> getGeneralCollectionList (int type, boolean isSearch, boolean isInShare,
                                                                   int filterSource, int filterKey, int filterValue, String keyword,
                                                                   int from, int count, QtsHttpCancelController cancelController) throws Exception{
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        ArrayList<VSCollectionEntry> colList = new ArrayList<>();
        // Passing 1 as paging makes p=from and c=count appear in the URL.
        String response = getGeneralCollectionResponse(1, type, isSearch, isInShare, filterSource, filterKey, filterValue, keyword, from, count, cancelController);
        ByteArrayInputStream responseStream = new ByteArrayInputStream(response.getBytes());
        VSXmlCollectionParser vsXmlCollectionParser=null;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        if(xr!=null) {
            // Keep external entities out of the server response where the parser allows it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            vsXmlCollectionParser = new VSXmlCollectionParser();
            xr.setContentHandler(vsXmlCollectionParser);
            InputSource inputSource = new InputSource();
            inputSource.setByteStream(responseStream);
            xr.parse(inputSource);

            VSXmlCollectionResult vsXmlCollectionResult = VSXmlCollectionParser.getXMLData();
            if (vsXmlCollectionResult.getStatus().equals("0")) {
                int total = vsXmlCollectionResult.getDataCount();
                // getDataCount decides how many rows are read, and every non-empty field list must
                // hold that many values.
                if (total > 0) {
                    for(int i = 0; i< total; i++) {
                        VSCollectionEntry tempVSInfo = new VSCollectionEntry();
                        tempVSInfo.setCollecionId(vsXmlCollectionResult.getiVideoAlbumId().size() > 0 ? vsXmlCollectionResult.getiVideoAlbumId().get(i) : "");
                        tempVSInfo.setCollectionTitle(vsXmlCollectionResult.getcAlbumTitle().size() > 0 ? vsXmlCollectionResult.getcAlbumTitle().get(i) : "");
                        tempVSInfo.setDateCreated(vsXmlCollectionResult.getDateCreated().size() > 0 ? vsXmlCollectionResult.getDateCreated().get(i) : "");
                        tempVSInfo.setDateModified(vsXmlCollectionResult.getDateModified().size() > 0 ? vsXmlCollectionResult.getDateModified().get(i) : "");
                        // "album" gives type 0 and any text containing "smart" gives type 1. Other
                        // text leaves the type at the entry's default.
                        if(vsXmlCollectionResult.getAlbumType().size() > 0 && vsXmlCollectionResult.getAlbumType().get(i).equals("album")) {
                            tempVSInfo.setCollectionType(0);
                        } else if(vsXmlCollectionResult.getAlbumType().size() > 0 && vsXmlCollectionResult.getAlbumType().get(i).contains("smart")){
                            tempVSInfo.setCollectionType(1);
                        }
                        tempVSInfo.setCollectionCover(vsXmlCollectionResult.getiAlbumCover().size() > 0 ? vsXmlCollectionResult.getiAlbumCover().get(i) : "");
                        tempVSInfo.setInvalidFlag(vsXmlCollectionResult.getInvalidFlag().size() > 0 ? vsXmlCollectionResult.getInvalidFlag().get(i) : "");
                        tempVSInfo.setProtectionStatus(vsXmlCollectionResult.getProtectionStatus().size() > 0 ? vsXmlCollectionResult.getProtectionStatus().get(i) : "");
                        tempVSInfo.setOwner(vsXmlCollectionResult.getOwner().size() > 0 ? vsXmlCollectionResult.getOwner().get(i) : "");
                        tempVSInfo.setExpiration(vsXmlCollectionResult.getExpiration().size() > 0 ? vsXmlCollectionResult.getExpiration().get(i) : "");
                        // The video count and cover sizes fall back to 0 when empty.
                        tempVSInfo.setVideoCount(vsXmlCollectionResult.getVideoCount().size() > 0 && !vsXmlCollectionResult.getVideoCount().get(i).equals("") ? Integer.parseInt(vsXmlCollectionResult.getVideoCount().get(i)) : 0);
                        tempVSInfo.setCoverWidth(vsXmlCollectionResult.getCoverWidth().size() > 0 && !vsXmlCollectionResult.getCoverWidth().get(i).equals("") ? Integer.parseInt(vsXmlCollectionResult.getCoverWidth().get(i)) : 0);
                        tempVSInfo.setCoverHeight(vsXmlCollectionResult.getCoverHeight().size() > 0 && !vsXmlCollectionResult.getCoverHeight().get(i).equals("") ? Integer.parseInt(vsXmlCollectionResult.getCoverHeight().get(i)) : 0);
                        tempVSInfo.setCoverCode(vsXmlCollectionResult.getCoverCode().size() > 0 ? vsXmlCollectionResult.getCoverCode().get(i) : "");
                        // qts, shared and opened count as true unless they are empty, "0" or
                        // "false", so "1" or "true" gives true. editbyo checks only for empty and
                        // "0", so there "false" reads as true.
                        tempVSInfo.setIsQtsWall(vsXmlCollectionResult.getQts().size() > 0 && !vsXmlCollectionResult.getQts().get(i).equals("") && !vsXmlCollectionResult.getQts().get(i).equals("0") && !vsXmlCollectionResult.getQts().get(i).equals("false"));
                        tempVSInfo.setIsShared(vsXmlCollectionResult.getShared().size() > 0 && !vsXmlCollectionResult.getShared().get(i).equals("") && !vsXmlCollectionResult.getShared().get(i).equals("0") && !vsXmlCollectionResult.getShared().get(i).equals("false"));
                        tempVSInfo.setIsOpened(vsXmlCollectionResult.getOpened().size() > 0 && !vsXmlCollectionResult.getOpened().get(i).equals("") && !vsXmlCollectionResult.getOpened().get(i).equals("0") && !vsXmlCollectionResult.getOpened().get(i).equals("false"));
                        tempVSInfo.setHasEditRightByOwner(vsXmlCollectionResult.getEditbyo().size() > 0 && !vsXmlCollectionResult.getEditbyo().get(i).equals("") && !vsXmlCollectionResult.getEditbyo().get(i).equals("0"));

                        colList.add(tempVSInfo);
                    }
                }
            } else {
                throw new QtsHttpParameterInvalidException();
            }
        }
        return colList;
    }

    /**
     * Builds a timeline list.php request and returns the raw XML. hiddenType 0..2 sends h=, while
     * 3 sends a=keyword to scope the timeline to a collection. sortByTime 0 or 1 sends ASC or
     * DESC, and the search codes follow the list builders. No paging is added.
     */
    private String getGeneralTimelineListResponse (int hiddenType, boolean isSearch, String keyword, int sortByTime, int searchByType, String tempString, QtsHttpCancelController cancelController) throws Exception{
        String returnString ="";
        String preUrl;
        String destUrl ="";

        // Scheme and port follow the secure flag, with the port boxed by Integer.valueOf before
        // formatting.
        String protocal = (this.mSession.isSecureConnection()) ? ("https://") : ("http://");
        int portNum = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        String httpFormat = "%s%s:%s";

        preUrl = String.format(httpFormat, protocal, mSession.getHostName(), Integer.valueOf(portNum));
        destUrl = String.format("%s/video/api/list.php?", preUrl);
        destUrl += "sid=" + mSession.getSID();

        // A keyword of "-2" selects the timeline by import date
        if (keyword.equals(Integer.toString(-2))) {
            destUrl += "&t=timeline-import-v";
        } else {
            destUrl += "&t=timeline-v";
        }

        // With hiddenType 3 and keyword "-2", the URL carries both t=timeline-import-v and a=-2.
        // With hiddenType 1, it carries h=1, and the keyword only matters if it is "-2".
        switch (hiddenType){
            case 0:
                destUrl += "&h=0";
                break;
            case 1:
                destUrl += "&h=1";
                break;
            case 2:
                destUrl += "&h=2";
                break;
            case 3:
                destUrl += "&a=" + keyword;
                break;
        }

        // sortByTime is the sort direction here: 0 is ASC and 1 is DESC, and other values send no
        // sd=.
        switch (sortByTime) {
            case 0:
                destUrl += "&sd=ASC";
                break;
            case 1:
                destUrl += "&sd=DESC";
                break;
        }

        // Search types 1 and 2 are URL-encoded and 3 to 5 are sent raw. The case order differs
        // from the list builders, but each code maps to the same key.
        if (isSearch) {
            switch (searchByType) {
                case 1:
                    destUrl += "&mt=" + URLEncoder.encode(tempString, "UTF-8");
                    break;
                case 2:
                    destUrl += "&r=" + URLEncoder.encode(tempString, "UTF-8");
                    break;
                case 3:
                    destUrl += "&k=" + tempString;
                    break;
                case 4:
                    destUrl += "&m=" + tempString;
                    break;
                case 5:
                    destUrl += "&l=" + tempString;
                    break;
            }
        }

        if (isGetListWithoutThumbIndex)
            destUrl += "&show_all=1";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse destUrl:" + destUrl);
        QtsHttpResponse returnResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int intReturnCode = returnResponse.getResponseCode();
        if (intReturnCode == 84 || intReturnCode == 96) {
            throw new QtsHttpException();
        } else if (intReturnCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (intReturnCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        returnString = returnResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse xmlstring:" + returnString);
        return returnString;
    }
    /**
     * Requires a SID, parses the timeline reply with VSXmlTimelineListParser, and builds one
     * VSTimeLineEntry per month with its nested per-date entries. A non-zero status throws
     * QtsHttpParameterInvalidException, and a null XML reader gives an empty list.
     */
    private ArrayList<VSTimeLineEntry> getGeneralTimelineList (int hiddenType, boolean isSearch, String keyword, int sortByTime, int searchByType, String tempString, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        ArrayList<VSTimeLineEntry> colList = new ArrayList<>();
        String response = getGeneralTimelineListResponse(hiddenType, isSearch, keyword, sortByTime, searchByType, tempString, cancelController);
        ByteArrayInputStream responseStream = new ByteArrayInputStream(response.getBytes());
        VSXmlTimelineListParser vsXmlTimelineListParser = null;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        if(xr!=null) {
            // Keep external entities out of the server response where the parser allows it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            vsXmlTimelineListParser = new VSXmlTimelineListParser();
            xr.setContentHandler(vsXmlTimelineListParser);
            InputSource inputSource = new InputSource();
            inputSource.setByteStream(responseStream);
            xr.parse(inputSource);

            VSXmlTimelineListResult vsXmlTimelineListResult = VSXmlTimelineListParser.getXMLData();
            if (vsXmlTimelineListResult.getStatus().equals("0")) {
                int total = vsXmlTimelineListResult.getTimelinelist().size();
                if (total > 0) {
                    for(int j = 0; j < total; j++) {
                        VSTimeLineEntry tempVSTimeLineEntry = new VSTimeLineEntry();
                        // Month count and month number parse to int, with empty text giving 0;
                        // year and yearMonth stay as text.
                        tempVSTimeLineEntry.setCount(vsXmlTimelineListResult.getTimelinelist().size() > 0 && !vsXmlTimelineListResult.getTimelinelist().get(j).getCount().equals("") ? Integer.parseInt(vsXmlTimelineListResult.getTimelinelist().get(j).getCount()) : 0);
                        tempVSTimeLineEntry.setMonth(vsXmlTimelineListResult.getTimelinelist().size() > 0 && !vsXmlTimelineListResult.getTimelinelist().get(j).getMonth().equals("") ? Integer.parseInt(vsXmlTimelineListResult.getTimelinelist().get(j).getMonth()) : 0);
                        tempVSTimeLineEntry.setYear(vsXmlTimelineListResult.getTimelinelist().size() > 0 ? vsXmlTimelineListResult.getTimelinelist().get(j).getYear() : "");
                        tempVSTimeLineEntry.setYearMonth(vsXmlTimelineListResult.getTimelinelist().size() > 0 ? vsXmlTimelineListResult.getTimelinelist().get(j).getYearMonth() : "");
                        ArrayList<VSTimeLineDateEntry> arrayList = new ArrayList<>();
                        // Each month's own date list is walked in full, and per-date counts also
                        // fall back to 0 when empty.
                        for(int k =0; k < vsXmlTimelineListResult.getTimelinelist().get(j).getList().size(); k++) {
                            VSTimeLineDateEntry vsTimeLineDateEntry = new VSTimeLineDateEntry();
                            vsTimeLineDateEntry.setCount(vsXmlTimelineListResult.getTimelinelist().get(j).getList().size() > 0 && !vsXmlTimelineListResult.getTimelinelist().get(j).getList().get(k).getCount().equals("") ? Integer.parseInt(vsXmlTimelineListResult.getTimelinelist().get(j).getList().get(k).getCount()) : 0);
                            vsTimeLineDateEntry.setDate(vsXmlTimelineListResult.getTimelinelist().get(j).getList().size() > 0 ? vsXmlTimelineListResult.getTimelinelist().get(j).getList().get(k).getDate() : "");
                            arrayList.add(vsTimeLineDateEntry);
                        }
                        tempVSTimeLineEntry.setDateList(arrayList);
                        colList.add(tempVSTimeLineEntry);
                    }
                }
            } else {
                throw new QtsHttpParameterInvalidException();
            }
        }
        return colList;
    }

    /**
     * Adds (type 0) or removes (type 1) media in one collection with a single video.php request
     * that carries one f[]= per media ID. Any other type sends no a=. A non-zero status throws
     * QtsHttpParameterInvalidException.
     */
    private void generalAddRemoveMediaToCollection (int type, VSCollectionEntry vsCollectionEntry, ArrayList<VSMediaEntry> mediaEntryList, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String preUrl;
        String destUrl ="";
        String protocal = (this.mSession.isSecureConnection()) ? ("https://") : ("http://");
        int portNum = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        String httpFormat = "%s%s:%s";
        preUrl = String.format(httpFormat, protocal, mSession.getHostName(), Integer.valueOf(portNum));
        // Adding and removing go to video.php, not album.php, with the collection named in album=.
        destUrl = String.format("%s/video/api/video.php?", preUrl);
        destUrl += "sid=" + mSession.getSID();

        switch (type){
            case 0:
                destUrl += "&a=addToAlbum";
                break;
            case 1:
                destUrl += "&a=removeFromAlbum";
                break;
        }

        // The collection ID is sent raw in album=.
        destUrl += "&album=" + vsCollectionEntry.getCollecionId();

        int total = 0;
        String mediaList = "";
        // IDs are joined with '&' between them: IDs 7 and 9 give f[]=7&f[]=9, appended after an
        // '&'. An empty list leaves the URL ending in '&'.
        for (int i = 0; i < mediaEntryList.size(); i++){
            total += 1;
            if (total != mediaEntryList.size()) {
                mediaList += "f[]=" + mediaEntryList.get(i).getMediaId() + "&";
            } else {
                mediaList += "f[]=" + mediaEntryList.get(i).getMediaId();
            }
        }
        destUrl += "&" + mediaList;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection destUrl:" + destUrl);
        QtsHttpResponse returnResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int intReturnCode = returnResponse.getResponseCode();
        if (intReturnCode == 84 || intReturnCode == 96) {
            throw new QtsHttpException();
        } else if (intReturnCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (intReturnCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String  returnString = returnResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection xmlstring:" + returnString);

        QCL_CommonFunctions xmlTagObj = new QCL_CommonFunctions(returnString);
        if (Integer.parseInt(xmlTagObj.getTagValue("status")) != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Requires a SID and sends dmc.php?a=getPlayerStatus for the device, returning the raw XML.
     * createPlaylistOnDMCPlayer and getPlayerStatusOnDMCPlayer parse it themselves, each with its
     * own status handling.
     */
    private String getPlayerStatusOnDMCPlayerResponse (VSDMCEntry vsDMCEntry, QtsHttpCancelController cancelController) throws Exception{
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String returnString ="";
        String preUrl;
        String protocal = this.mSession.isSecureConnection() ? "https://" : "http://";
        int portNum = this.mSession.isSecureConnection() ? this.mSession.getSSLPortNum() : this.mSession.getPortNum();
        String httpFormat = "%s%s:%s";
        String destUrl ="";

        preUrl = String.format(httpFormat, protocal, mSession.getHostName(), portNum);
        destUrl = String.format("%s/video/api/dmc.php?", preUrl);
        destUrl += "sid=" + mSession.getSID();
        destUrl += "&a=getPlayerStatus";
        // The device ID goes into d= unencoded.
        destUrl += "&d=" + vsDMCEntry.getDeviceID();

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne destUrl:" + destUrl);
        QtsHttpResponse returnResponse = QtsHttpConnection.setRequest(this.mSession, destUrl, cancelController);

        int intReturnCode = returnResponse.getResponseCode();
        if (intReturnCode == 84 || intReturnCode == 96) {
            throw new QtsHttpException();
        } else if (intReturnCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (intReturnCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        returnString = returnResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne xmlstring:" + returnString);
        return returnString;
    }

//Public area---------------------------------------------------------------------------------------------
    //Collection & Collection info & Media info interface
    @Override
    public VSMediaInfo getSystemCollectionMediaListByTimeline(int sortByTime, String appointTimeline, int page, int pageCount, int resolution, QtsHttpCancelController cancelController) throws Exception {
        // sortByTime 0, 1 or 2 becomes the mediaType that picks h=0, h=1 or h=2; other values
        // throw QtsHttpParameterInvalidException before any request. The call scopes by
        // d=appointTimeline (cat 0) and sorts by code 7, s=timeline.
        int hiddenType;
        // The switch only validates the value; it passes through unchanged.
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaList(hiddenType, 0, true, false,
                "", appointTimeline, "", 7,
                page, 0, "", pageCount, resolution, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByTimeline(int sortByTime, String appointTimeline, QtsHttpCancelController cancelController) throws Exception {
        // Same validation and scope as the list call, but only the count tags of the reply are
        // read.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 0, true, false,
                "", appointTimeline, "", 7,
                1,
                0, "", 1, 1, cancelController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionTimelineList(int sortByTime, int sortBySort, QtsHttpCancelController cancelController) throws Exception {
        // Returns the month-by-month timeline for hidden type sortByTime, and sortBySort picks
        // sd=, 0 for ASC and 1 for DESC. No search is applied and the keyword is empty, so
        // t=timeline-v is used.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        // The empty keyword keeps t=timeline-v and, since hiddenType is 0..2, no a= is sent.
        return getGeneralTimelineList(hiddenType, false, "", sortBySort, 0, "", cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByTimeline(int sortByTime, String appointTimeline, int page, int type, String keyword, int pageCount, int resolution, QtsHttpCancelController cancelController) throws Exception {
        // Timeline listing with filtering on: type and keyword become the filter code and text,
        // mapped as in getGeneralMediaListCountResponse.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaList(hiddenType, 0, true, true,
                "", appointTimeline, "", 7,
                page, type, keyword, pageCount, resolution, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByTimeline(int sortByTime, String appointTimeline, int sortBySort, String keyword, QtsHttpCancelController cancelController) throws Exception {
        // Count variant of the timeline search. It validates sortByTime the same way and reads
        // only videoCount and folderCount.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 0, true, true,
                "", appointTimeline, "", 7,
                1,
                sortBySort, keyword, 1, 1, cancelController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionSearchTimelineList(int sortByTime, int sortBySort, int type, String keyword, QtsHttpCancelController cancelController) throws Exception {
        // Timeline months with search on: type picks the filter key and keyword its text, and
        // sortBySort gives ASC for 0 or DESC for 1.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralTimelineList(hiddenType, true, "", sortBySort, type, keyword, cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByFolderView(int sortByTime, String appointTimeline, int sortBySort, int page, int resolution, int remove, QtsHttpCancelController cancelController) throws Exception {
        // Folder view: cat 1 sends t=folderItems, appointTimeline becomes the dir= path,
        // URL-encoded, and sortBySort is the sort code.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaList(hiddenType, 1, true, false,
                "", "", appointTimeline, sortBySort,
                page, 0, "", resolution, remove, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByFolderView(int sortByTime, String appointTimeline, QtsHttpCancelController cancelController) throws Exception {
        // Folder-view count for appointTimeline used as a path; the sort is fixed to code 1, name.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 1, true, false,
                "", "", appointTimeline, 1,
                0, 0, "", 1, 1, cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByFolderView(int sortByTime, String appointTimeline, int sortBySort, int page, int type, String keyword, int resolution, int remove, QtsHttpCancelController cancelController) throws Exception {
        // Folder view with search on: type and keyword become the filter code and text.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaList(hiddenType, 1, true, true,
                "", "", appointTimeline, sortBySort,
                page, type, keyword, resolution, remove, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByFolderView(int sortByTime, String appointTimeline, int sortBySort, String keyword, QtsHttpCancelController cancelController) throws Exception {
        // Folder-view search count; only the count tags of the reply are used.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 1, true, true,
                "", "", appointTimeline, 1,
                0, sortBySort, keyword, 1, 1, cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByGridListView(int collectionType, int sortField, int sortOrder, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // Grid or list view of the whole library. cat 2 adds no folder scope, collectionType 0..2
        // picks h=, and sortField and sortOrder map to s= and sd=. Any other collectionType throws
        // before a request.
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        // page and pageSize go through as p= and c=.
        return getGeneralMediaList(mediaType, 2, true, false, "", "", "", sortField, sortOrder, 0, "", page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByGridListView(int collectionType,QtsHttpCancelController progressController) throws Exception {
        // Count for the grid view; the sort is fixed to name ascending and paging to 1 and 1.
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        return getGeneralMediaCount(mediaType, 2, true, false, "", "", "", 1, 0, 0, "", 1, 1, progressController);
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByGridListView(int collectionType, int sortField, int sortOrder, int searchType, String key, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // Grid view with search on: searchType and key become the filter code and text.
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        return getGeneralMediaList(mediaType, 2, true, true,"", "", "", sortField, sortOrder, searchType, key, page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByGridListView(int collectionType, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        // Count for the grid-view search, with the same fixed sort and paging as the plain count.
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        return getGeneralMediaCount(mediaType, 2, true, true, "", "", "", 1, 0, searchType, key, 1, 1, progressController);
    }

    @Override
    public ArrayList<VSCollectionEntry> getCollectionList(int collectionType, int sortField, int sortOrder, int page, int pageSize, QtsHttpCancelController progressController) throws Exception {
        // Lists albums (0) or smart albums (1) with sorting on and filtering off, paged by page
        // and pageSize.
        return getGeneralCollectionList(collectionType, true, false ,sortField, sortOrder, 0, "", page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionCount(int collectionType,QtsHttpCancelController progressController) throws Exception {
        // Reads list.php?t=summary and returns the album tag for collectionType 0 or the smart tag
        // for 1; for other types the returned VSMediaCount has no count set. A non-zero status
        // returns null rather than throwing, and no isLogin check is made.
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/list.php?", destUrl);
        // The summary request takes no type; the album and smart counts both come back in one
        // reply.
        String reqStr = String.format("t=summary&sid=%s",mSession.getSID());
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession ,destUrl,progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        // any other code: the status in the xml decides
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount xmlstring:"+xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        String xml_status = xmlParser.getTagValue("status");
        if(xml_status.equals("0")){
            int collection_count=0;
            VSMediaCount media_count = new VSMediaCount();
            switch(collectionType) {
                case 0:
                    // Empty count text leaves collection_count at 0, while non-numeric text throws
                    // NumberFormatException.
                    String collection_count_str = xmlParser.getTagValue("album");
                    if(collection_count_str!=null && !collection_count_str.equals("")){
                        collection_count = Integer.parseInt(collection_count_str);
                    }
                    media_count.setCollectionCount(collection_count);
                    break;
                case 1:
                    collection_count_str = xmlParser.getTagValue("smart");
                    if(collection_count_str!=null && !collection_count_str.equals("")){
                        collection_count = Integer.parseInt(collection_count_str);
                    }
                    media_count.setCollectionCount(collection_count);
                    break;
                default:
                    break;
            }
            return media_count;
        }else{
            return null;
        }
    }

    @Override
    public ArrayList<VSCollectionEntry> getSearchCollectionList(int collectionType, int sortField, int sortOrder, int searchType, String key, int page, int pageSize, QtsHttpCancelController progressController) throws Exception {
        // Search variant of getCollectionList: filtering is on, with searchType as the filter code
        // and key as its text.
        return getGeneralCollectionList(collectionType, true, true, sortField, sortOrder, searchType, key, page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getSearchCollectionCount(int collectionType, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        // Counts matching collections with sorting off and filtering on; the count is the number
        // of rows parsed from the unpaged reply.
        return getGeneralCollectionCount(collectionType, false, true,1, 1, searchType, key, 1, 1, progressController);
    }

    @Override
    public VSCollectionEntry createCollection(VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception {
        // Creates an album through album.php?a=createAlbum. Collection type 0 is sent as default
        // and 1 as smart; any other type throws before a request. Name, config and expire are
        // URL-encoded, and the three flags go as 1 or 0.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String type="default";
        if(collection_config.getCollectionType() == 0){
            type="default";
        }else if(collection_config.getCollectionType() == 1){
            type="smart";
        }else{
            throw new QtsHttpParameterInvalidException();
        }
        // URLEncoder.encode throws NullPointerException for null text, so name, config and expire
        // must all be set. A shared, open album that the owner cannot edit sends
        // editbyo=0&shared=1&opened=1.
        String reqStr = String.format("a=createAlbum&sid=%s&type=%s&name=%s&config=%s&editbyo=%s&shared=%s&opened=%s&expire=%s",mSession.getSID(),type,URLEncoder.encode(collection_config.getCollectionName(),"UTF-8"),URLEncoder.encode(collection_config.getConfig(),"UTF-8"),(collection_config.isHasEditRightByOwner()?1:0),(collection_config.isShared()?1:0),(collection_config.isOpened()?1:0),URLEncoder.encode(collection_config.getExpire(),"UTF-8"));
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession ,destUrl,progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString= qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection xmlstring:"+xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        VSCollectionEntry collection_entry = new VSCollectionEntry();
        // On status 0, only the new ID from the output tag is filled in; title, type and the other
        // fields stay at VSCollectionEntry's defaults.
        if(status==0) {
            String id = xmlParser.getTagValue("output");
            collection_entry.setCollecionId(id);
            return collection_entry;
        }else{
            throw new QtsHttpParameterInvalidException();
        }
    }

    private void upgradeCollectionName(String collectionId,VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception{
        // Renames the collection with album.php a=setAlbumName. The new name is URL-encoded and
        // the ID is sent raw. A non-zero status throws.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=setAlbumName";
        reqStr = "&f=" + collectionId;
        destUrl += reqStr;
        reqStr = "&name=" + URLEncoder.encode(collection_config.getCollectionName(),"UTF-8");
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    private void upgradeCollectionExpiration(String collectionId,VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception{
        // Sets the expiry with a=setExpiration, URL-encoding the config's expire text.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=setExpiration";
        reqStr = "&f=" + collectionId;
        destUrl += reqStr;
        reqStr = "&expire=" + URLEncoder.encode(collection_config.getExpire(),"UTF-8");
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    private void upgradeCollectionType(String collectionId,VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception{
        // Sends a=setAlbumType with the type, shared, opened and editbyo values from the config.
        // Type 0 sends default and 1 sends smart; any other type omits type= but still sends the
        // three flags.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=setAlbumType";
        reqStr = "&f=" + collectionId;
        destUrl += reqStr;
        // The type codes match createCollection: 0 is default and 1 is smart.
        if(collection_config.getCollectionType()==0){
            destUrl += "&type=default";
        }else if (collection_config.getCollectionType()==1){
            destUrl += "&type=smart";
        }
        if(collection_config.isShared()){
            destUrl += "&shared=1";
        }else{
            destUrl += "&shared=0";
        }
        if(collection_config.isOpened()){
            destUrl += "&opened=1";
        }else{
            destUrl += "&opened=0";
        }
        if(collection_config.isHasEditRightByOwner()){
            destUrl += "&editbyo=1";
        }else{
            destUrl += "&editbyo=0";
        }
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void upgradeCollectionSetting(String collectionId ,VSCollectionConfig collectionConfig,QtsHttpCancelController progressController) throws Exception {
        // Applies name, expiration, and then type and flags as three separate requests in that
        // order. The first failure throws and stops the rest, so earlier changes stay applied on
        // the server.
        upgradeCollectionName(collectionId, collectionConfig, progressController);
        upgradeCollectionExpiration(collectionId, collectionConfig, progressController);
        upgradeCollectionType(collectionId, collectionConfig, progressController);
    }

    @Override
    public void addMediasToCollection(VSCollectionEntry mCollectionEntry, ArrayList<VSMediaEntry> mMediaList ,QtsHttpCancelController progressController) throws Exception {
        // Type 0 makes the shared builder send a=addToAlbum.
        generalAddRemoveMediaToCollection(0, mCollectionEntry, mMediaList, progressController);
    }

    @Override
    public void removeMediasFromCollection(VSCollectionEntry mCollectionEntry, ArrayList<VSMediaEntry> mMediaList ,QtsHttpCancelController progressController) throws Exception {
        // Type 1 makes the shared builder send a=removeFromAlbum with the same f[] list.
        generalAddRemoveMediaToCollection(1, mCollectionEntry, mMediaList, progressController);
    }

    @Override
    public void removeCollection(String collectionID ,QtsHttpCancelController progressController) throws Exception {
        // Deletes a collection by ID through album.php?a=removeAlbum, with the ID not encoded. A
        // non-zero status throws QtsHttpParameterInvalidException.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=removeAlbum";
        reqStr = "&f=" + collectionID;
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public VSMediaInfo getCollectionMediaListByTimeline(String collectionId, String time, int sortOrder, int page, int pageSize, QtsHttpCancelController progressController) throws Exception {
        // Timeline view inside a collection: mediaType 3 scopes with a=collectionId, and time
        // becomes d=. Collection "-2" sorts by code 2 (dbtime) and others by code 7 (timeline).
        int ORDER=7;
        // Collection "-2" yields s=dbtime, and "15" yields s=timeline.
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        return getGeneralMediaList(3, 0, true, false, collectionId, time, "", ORDER, sortOrder, 0,"",  page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionMediaCountByTimeline(String collectionId, String time,QtsHttpCancelController progressController) throws Exception {
        // Count for the collection timeline, with the same sort choice in ascending order; only
        // the count tags are read.
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        return getGeneralMediaCount(3, 0, true, false, collectionId, time, "", ORDER, 1, 0, "", 1, 1, progressController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionTimelineList(String collectionId, int pageCount,QtsHttpCancelController progressController) throws Exception {
        // Month timeline for one collection: hiddenType 3 sends a=collectionId, and "-2" switches
        // to t=timeline-import-v. pageCount is passed where the sort direction goes, so 0 sends
        // sd=ASC and 1 sends sd=DESC.
        return getGeneralTimelineList(3, false, collectionId, pageCount, 0, "", progressController);
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByTimeline(String collectionId, String time, int sortOrder, int searchType, String key, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // Collection timeline listing with the search filter on; searchType and key give the
        // filter code and text.
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        return getGeneralMediaList(3, 0, true, true, collectionId,  time, "", ORDER, sortOrder, searchType, key,  page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByTimeline(String collectionId, String time, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        // Search count in a collection timeline, in fixed ascending order with index and count of
        // 1.
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        return getGeneralMediaCount(3, 0, true, true, collectionId, time, "", ORDER, 1, searchType, key, 1, 1, progressController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionSearchTimelineList(String collectionId, int pageCount, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        // Collection timeline months with search on; pageCount again picks ASC or DESC.
        return getGeneralTimelineList(3, true, collectionId, pageCount, searchType, key, progressController);
    }

    @Override
    public VSMediaInfo getCollectionMediaListByGridListView(String collectionId, int sortField, int sortOrder, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // Collection contents in grid view: no d= or dir= is sent, a=collectionId scopes the list,
        // and sort and paging are free.
        return getGeneralMediaList(3, 2, true, false, collectionId, "", "", sortField, sortOrder, 0, "", page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionMediaCountByGridListView(String collectionId,QtsHttpCancelController progressController) throws Exception {
        // Grid count for a collection, sorted by name ascending.
        return getGeneralMediaCount(3, 2, true, false, collectionId, "", "", 1, 0, 0, "", 1, 1, progressController);
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByGridListView(String collectionId, int sortField, int sortOrder, int searchType, String key, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // Grid view of a collection with the filter on; searchType and key give its code and text.
        return getGeneralMediaList(3, 2, true, true,collectionId, "", "", sortField, sortOrder, searchType, key, page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByGridListView(String collectionId, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        // Count for the collection grid search, with the sort fixed to name ascending.
        return getGeneralMediaCount(3, 2, true, true, collectionId, "", "", 1, 0, searchType, key, 1, 1, progressController);
    }

    @Override
    public void deleteMediaToTrashCan(ArrayList<VSMediaEntry> mMediaList,QtsHttpCancelController progressController) throws Exception{
        // Moves media to the trash with video.php?a=trash and one f[]= per ID. A non-zero status
        // throws, and an empty list still sends the request with a trailing '&'.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/video.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=trash";
        int count=0;
        String id_list="";
        // Separator rule: '&' follows every ID but the last, so IDs 3, 4 and 5 give
        // f[]=3&f[]=4&f[]=5.
        for(int i=0;i<mMediaList.size();i++){
            count++;
            if(count!=mMediaList.size()){
                reqStr = "f[]=" + mMediaList.get(i).getMediaId() + "&";
                id_list=id_list+reqStr;
            }else{
                reqStr = "f[]=" + mMediaList.get(i).getMediaId();
                id_list=id_list+reqStr;
            }
        }
        // The ID list is joined to the URL with one more '&'.
        destUrl=destUrl+"&"+id_list;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    //MediaManage
    /**
     * The clean trash can.
     *
     * @throws Exception the exception
     */
    @Override
    public void cleanTrashCan(QtsHttpCancelController cancelController) throws Exception {
        // Requires a SID. Unlike the per-item trash calls, it sends a=cleanAll with no f[] list; a
        // non-zero status throws.
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        // Scheme, host and port are formatted first, and the path and query are appended piece by
        // piece.
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/video.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=cleanAll";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The clean media from trash can.
     *
     * @throws Exception the exception
     */
    @Override
    public void cleanMediaFromTrashCan(ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        // Requires a SID and sends video.php?a=cleanFile with one f[]= per media ID in the list. A
        // non-zero status throws QtsHttpParameterInvalidException.
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/video.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=cleanFile";

        String strFileId = "";
        int nCount=0;

        // Same join as the other trash calls: for IDs 8 and 11 the query ends &f[]=8&f[]=11.
        for (int i=0; i<mediaList.size(); i++) {
            nCount++;
            if(nCount != mediaList.size()) {
                strFileId += "f[]=" + mediaList.get(i).getMediaId() + "&";
            } else {
                strFileId += "f[]=" + mediaList.get(i).getMediaId();
            }
        }
        destUrl += "&" + strFileId;


        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The recover media from trash can.
     *
     * @throws Exception the exception
     */
    @Override
    public void recoverMediaFromTrashCan(ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        // Requires a SID and sends a=recover with the media IDs as f[] values. A non-zero status
        // throws.
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/video.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=recover";

        String strFileId = "";
        int nCount=0;

        // The counter equals the list size only on the last item, which is the one item written
        // without a trailing '&'.
        for (int i=0; i<mediaList.size(); i++) {
            nCount++;
            if(nCount != mediaList.size()) {
                strFileId += "f[]=" + mediaList.get(i).getMediaId() + "&";
            } else {
                strFileId += "f[]=" + mediaList.get(i).getMediaId();
            }
        }
        destUrl += "&" + strFileId;


        DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The get trash can media list.
     *
     * @param sortBy the sort by
     * @param sortDirection the sort direction
     * @param pageFrom      the page from
     * @param pageNumber      the page number
     * @return the trash can media list
     * @throws Exception the exception
     */
    @Override
    public VSMediaInfo getTrashCanMediaList(int sortBy, int sortDirection, int pageFrom, int pageNumber, QtsHttpCancelController cancelController) throws Exception{
        // mediaType 4 sends t=trash and cat 2 adds no folder scope. sortBy and sortDirection map
        // to s= and sd=, and pageFrom and pageNumber become p= and c=.
        return getGeneralMediaList(4, 2, true, false, "", "", "", sortBy, sortDirection, 0, "", pageFrom, pageNumber, cancelController);
    }

    @Override
    public VSMediaCount getTrashCanMediaCount(QtsHttpCancelController cancelController) throws Exception{
        // Trash count, sorted by name ascending, with index and count of 1.
        return getGeneralMediaCount(4, 2, true, false, "", "", "", 1, 0, 0, "", 1, 1, cancelController);
    }

    /**
     * The get trash can media Search list.
     *
     * @param sortBy the sort by
     * @param sortDirection the sort direction
     * @param searchMethod      the search method
     * @param keyword           the keyword
     * @param pageFrom      the page from
     * @param pageNumber      the page number
     * @return the trash can media list
     * @throws Exception the exception
     */
    @Override
    public VSMediaInfo getTrashCanSearchMediaList(int sortBy, int sortDirection, int searchMethod, String keyword, int pageFrom, int pageNumber, QtsHttpCancelController cancelController) throws Exception{
        // Filtering is on with searchMethod as the filter code: 1 and 2 URL-encode keyword, and 3
        // to 5 send it raw.
        return getGeneralMediaList(4, 2, true, true, "", "", "", sortBy, sortDirection, searchMethod, keyword, pageFrom, pageNumber, cancelController);
    }

    @Override
    public VSMediaCount getTrashCanSearchMediaCount(int searchMethod, String keyword, QtsHttpCancelController cancelController) throws Exception{
        // Count for the trash search, with the same fixed sort and paging as
        // getTrashCanMediaCount.
        return getGeneralMediaCount(4, 2, true, true, "", "", "", 1, 0, searchMethod, keyword, 1, 1, cancelController);
    }

    /**
     * The get domain iplist.
     *
     * @return the domain iplist
     * @throws Exception the exception
     */
    @Override
    public VSNasInfo getDomainIPList(QtsHttpCancelController cancelController) throws Exception{
        // Requires a SID and reads utility.php?a=getAccessList&from=gphone. The DDNS, external and
        // LAN addresses, the cloud name, the comma-separated LAN list and four ports are copied
        // into a new VSNasInfo, with ports falling back to 0 when empty. getCollectionShareUrl
        // turns such an object into links.
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/utility.php?";
        String strSid = String.format("sid=%s", mSession.getSID());
        String strType = "from=gphone";

        destUrl += "a=getAccessList&" + strSid + "&" + strType;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));
        VSNasInfo nasInfo = new VSNasInfo();

        // nasInfo is created before the status check but is discarded when the check throws.
        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }

        nasInfo.setNasDDNS(CMF.getTagValue("DDNS"));
        nasInfo.setNasExternalIP(CMF.getTagValue("EXTIP"));
        nasInfo.setNasLocalIP(CMF.getTagValue("LANIP"));
        nasInfo.setMyCloudNasName(CMF.getTagValue("MyCloudNAS"));
        String localIPList = CMF.getTagValue("LANIP_LIST");
        if(!localIPList.isEmpty()) {
            ArrayList<String> lanIPList = new ArrayList<String>();
            String[] lanIPs = null;
            lanIPs = localIPList.split(",");
            for(String lanIP : lanIPs) {
                lanIPList.add(lanIP);
            }
            nasInfo.setNasLocalIPList(lanIPList);
        }

        // An EXTPORT of "8080" gives 8080, while an empty tag gives 0; non-numeric text throws
        // NumberFormatException.
        nasInfo.setExternalHttpPort(!CMF.getTagValue("EXTPORT").equals("") ? Integer.parseInt(CMF.getTagValue("EXTPORT")) : 0);
        nasInfo.setExternalHttpsPort(!CMF.getTagValue("EXTPORT_SSL").equals("") ? Integer.parseInt(CMF.getTagValue("EXTPORT_SSL")) : 0);
        nasInfo.setInternalHttpPort(!CMF.getTagValue("INNERPORT").equals("") ? Integer.parseInt(CMF.getTagValue("INNERPORT")) : 0);
        nasInfo.setInternalHttpsPort(!CMF.getTagValue("INNERPORT_SSL").equals("") ? Integer.parseInt(CMF.getTagValue("INNERPORT_SSL")) : 0);

        return nasInfo;
    }

    /****************************************** DMC *********************************************/

    /**
     * The get dmcremote device list.
     *
     * @return the dmcremote device list
     * @throws Exception the exception
     */
    @Override
    public ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancelController) throws Exception {
        // Lists remote players through dmc.php?a=listRenderers. Each device's comma-separated type
        // text sets the video, photo and audio support flags. For active devices, the embedded
        // player status is copied, with its state, mode and mute text turned into numbers and
        // booleans.
        String destUrl;

        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/dmc.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=listRenderers";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList xmlstring:" + xmlstring);

        ArrayList<VSDMCEntry> list = new ArrayList<>();

        InputStream stream = new ByteArrayInputStream(xmlstring.getBytes());
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        SAXParser parser = saxFactory.newSAXParser();
        XMLReader mParser = parser.getXMLReader();
        if (mParser != null) {
            mParser.setContentHandler(new VSXmlDmcRenderListParser());
            InputSource mInputSource = new InputSource();
            mInputSource.setByteStream(stream);
            mParser.parse(mInputSource);

            // The result comes from the static VSXmlDmcRenderListParser.getDeviceList(). A
            // non-zero status throws before any device is read.
            VSXmlDmcRenderListResult xmlDmcRenderListResult = VSXmlDmcRenderListParser.getDeviceList();

            if(xmlDmcRenderListResult.getStatus().equals("0") == false){
                throw new QtsHttpParameterInvalidException();
            }

            // The number of devices read comes from the deviceCount tag, not from the list size,
            // so the list must hold at least that many entries. An empty tag means no devices are
            // read.
            int nCount = 0;
            if(xmlDmcRenderListResult.getDeviceCount().equals("") == false){
                nCount = Integer.parseInt(xmlDmcRenderListResult.getDeviceCount());
            }

            for(int i = 0 ; i < nCount ; i++){
                VSDMCEntry dmcEntry = new VSDMCEntry();
                // Each row casts getDeviceList().get(i) to VSXmlDmcRenderDeviceInfo. Name, type,
                // IP, MAC and maximum volume are copied unchanged.
                dmcEntry.setDeviceID(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDeviceID());
                dmcEntry.setDeviceName(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDeviceName());
                dmcEntry.setDeviceType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDeviceType());
                dmcEntry.setIp(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getIp());
                dmcEntry.setMac(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getMac());
                dmcEntry.setMaxVolume(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getMaxVolume());

                String sType = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getType();

                // "video,audio" sets video and music support. Unknown names are ignored, and flags
                // that are never set stay at VSDMCEntry's defaults.
                if(sType.isEmpty() == false){
                    String[] strType;
                    strType = sType.split(",");
                    for(String str : strType){
                        if(str.equals("video")){
                            dmcEntry.setIsVideoSupported(true);
                        } else if(str.equals("photo")){
                            dmcEntry.setIsPhotoSupported(true);
                        } else if(str.equals("audio")){
                            dmcEntry.setIsMusicSupported(true);
                        }
                    }
                }

                // Only the exact text "true" marks the device active.
                if(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getActive().equals("true")){
                    dmcEntry.setIsActive(true);
                } else{
                    dmcEntry.setIsActive(false);
                }

                //DMC Player Status
                if(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getActive().equals("true")){
                    VSDMCPlayerStatusEntry dmcPlayerStatusEntry = new VSDMCPlayerStatusEntry();
                    dmcPlayerStatusEntry.setDeviceName(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getDeviceName());
                    dmcPlayerStatusEntry.setPlayerType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayerType());

                    String sPlayerState = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayerState();
                    // Player states play, stop and pause become 0, 1 and 2, compared
                    // case-insensitively; other text leaves the default.
                    if(sPlayerState.toLowerCase().equals("play")){
                        dmcPlayerStatusEntry.setPlayerState(0);
                    } else if(sPlayerState.toLowerCase().equals("stop")){
                        dmcPlayerStatusEntry.setPlayerState(1);
                    } else if(sPlayerState.toLowerCase().equals("pause")){
                        dmcPlayerStatusEntry.setPlayerState(2);
                    }

                    String sPlayMode = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayMode();
                    // "normal" becomes 0 and "repeat" becomes 1, ignoring case.
                    if(sPlayMode.toLowerCase().equals("normal")){
                        dmcPlayerStatusEntry.setPlayMode(0);
                    } else if(sPlayMode.toLowerCase().equals("repeat")){
                        dmcPlayerStatusEntry.setPlayMode(1);
                    }

                    dmcPlayerStatusEntry.setPlaylistTitle(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlaylistTitle());
                    dmcPlayerStatusEntry.setAppType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getAppType());
                    dmcPlayerStatusEntry.setTrackType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTrackType());
                    dmcPlayerStatusEntry.setTrackContent(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTrackContent());
                    dmcPlayerStatusEntry.setTrackContentType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTrackContentType());
                    dmcPlayerStatusEntry.setCurrTrack(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getCurrTrack());
                    dmcPlayerStatusEntry.setTotalTracks(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTotalTracks());
                    dmcPlayerStatusEntry.setCurrentTime(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getCurrTime());
                    dmcPlayerStatusEntry.setTotalTime(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTotalTime());
                    dmcPlayerStatusEntry.setPlaylistOwner(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayListOwner());
                    dmcPlayerStatusEntry.setPlaylistTag(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayListTag());
                    dmcPlayerStatusEntry.setVolume(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getVolume());
                    String sMute = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getMute();

                    // "on" and "off" set mute to true or false; any other text leaves it unset.
                    if(sMute.toLowerCase().equals("on")){
                        dmcPlayerStatusEntry.setIsMute(true);
                    } else if(sMute.toLowerCase().equals("off")){
                        dmcPlayerStatusEntry.setIsMute(false);
                    }

                    dmcEntry.setPlayerStatusEntry(dmcPlayerStatusEntry);
                }

                list.add(dmcEntry);
            }
        }
        return list;
    }
    /**
     * The create playlist on dmc player.
     *
     * @param device    the device
     * @throws Exception the exception
     */
    @Override
    public String createPlaylistOnDMCPlayer(VSDMCEntry device, ArrayList<VSMediaEntry> MediaList, int currentPlayId, QtsHttpCancelController cancelController) throws Exception {
        // Sends dmc.php?a=playItems for the device with one f[]=video|<id> per entry of type 2;
        // other entries are skipped. A currentPlayId of 0 or above adds t=. After a status 0 reply
        // it fetches the player status and returns its playlistTitle, and it throws if either
        // reply's status is not 0.
        String destUrl;

        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/dmc.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=playItems";

        destUrl += "&d=" + device.getDeviceID();

        String strFileId = "";
        int nCount=0;

        // The separator depends on position in the whole list, not among the videos: [video 5,
        // folder 6] gives f[]=video|5& with a trailing '&', while [video 5, video 7] gives
        // f[]=video|5&f[]=video|7.
        for(int i=0;i<MediaList.size();i++) {
            nCount++;
            if(MediaList.get(i).getMediaType() == 2){
                if(nCount != MediaList.size()) {
                    strFileId += "f[]=video|" + MediaList.get(i).getMediaId() + "&";
                } else {
                    strFileId += "f[]=video|" + MediaList.get(i).getMediaId();
                }
            }
        }
        destUrl += "&" + strFileId;

        // A negative currentPlayId leaves t= out.
        if(currentPlayId >= 0){
            destUrl += "&t=" + currentPlayId;
        }

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }

        // Second request in the same call. Its status is parsed separately, so a playlist already
        // started can still end in an exception here.
        String sStatus = getPlayerStatusOnDMCPlayerResponse(device, cancelController);

        CMF = new QCL_CommonFunctions(sStatus);
        result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }

        // The returned title comes from the status reply, not from the playItems reply.
        return CMF.getTagValue("playlistTitle");
    }


    /**
     * Delete a playlist on DMC player.
     * @param playlistId the playlist id of the playlist to be deleted.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occured exception.
     * @throws QtsHttpParameterInvalidException the server returns a non-zero status.
     */
    @Override
    public void removePlaylistOnDMCPlayer(String playlistId, QtsHttpCancelController controller) throws Exception {
        // The playlist is addressed by its ID in t=, not by device. The log copy masks every sid=
        // value with a regex replaceAll.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            // Scheme, host and port are formatted together with the dmc.php path in one call.
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=removePlaylist";

            requestURL += "&t=" + playlistId;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                // Reached only for codes other than the four mapped ones; the body's status then
                // decides success.
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }

    /**
     * get a playlist contents information on DMC player.
     * @param playlistId the playlist id of the playlist.
     * @param page use showing the list of page.
     * @param count use showing the list of total count.
     *              This parameter figure out total returned files.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occurred exception.
     * @return the list of media information on the playlist.
     */
    @Override
    public ArrayList<VSMediaEntry> getPlaylistOnDMCPlayer(String playlistId, int page, int count, QtsHttpCancelController controller) throws Exception {
        // Fetches one page of a playlist's contents with a=list_contents_detail, p=page and
        // c=count, and converts the parsed items into VSMediaEntry objects. A non-zero status or a
        // null reader yields an empty list rather than an exception.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=list_contents_detail";

            requestURL += "&t=" + playlistId;

            // page and count go in raw as p= and c=, with no check that they are positive.
            requestURL += "&p=" + page;

            requestURL += "&c=" + count;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlaylistOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlaylistOnDMCPlayer xmlstring:" + xmlstring);
                InputStream inputStream = new ByteArrayInputStream(xmlstring.getBytes());
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xmlReader = sp.getXMLReader();
                // Created before parsing, so every path that does not throw returns a list, empty
                // if nothing matched.
                ArrayList<VSMediaEntry> playlistMediaEntryList = new ArrayList<VSMediaEntry>();
                if (xmlReader != null) {
                    VSXmlMediaListParser parser = new VSXmlMediaListParser();
                    xmlReader.setContentHandler(parser);
                    // external entities resolve to empty input so the response cannot pull in outside content
                    xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    InputSource inSource = new InputSource();
                    inSource.setByteStream(inputStream);
                    xmlReader.parse(inSource);
                    // getXMLData is called on the handler variable here, whereas the list methods
                    // call it on the class.
                    VSXmlMediaListResult result = parser.getXMLData();
                    if (result.getStatus().equals("0")) {
                        int itemCount = result.getItemCount();
                        if (itemCount > 0) {
                            // Unlike getGeneralMediaList, color level, file size, height and width
                            // are parsed without an empty check, so an empty value in a non-empty
                            // list throws NumberFormatException. Rating keeps the empty check.
                            for (int i = 0; i < itemCount; i++) {
                                VSMediaEntry mediaEntry = new VSMediaEntry();
                                mediaEntry.setAddToDbTime((result.getAddToDbTime().size() > 0) ? result.getAddToDbTime().get(i) : "");
                                mediaEntry.setColorLevel((result.getColorLevel().size() > 0) ? Integer.parseInt(result.getColorLevel().get(i)) : 0);
                                mediaEntry.setComment((result.getComment().size() > 0) ? result.getComment().get(i) : "");
                                mediaEntry.setDateCreated((result.getDateCreated().size() > 0) ? result.getDateCreated().get(i) : "");
                                mediaEntry.setDateModified((result.getDateModified().size() > 0) ? result.getDateModified().get(i) : "");
                                mediaEntry.setDateTime((result.getDateTime().size() > 0) ? result.getDateTime().get(i) : "");
                                mediaEntry.setDuration((result.getDuration().size() > 0) ? result.getDuration().get(i) : "");
                                mediaEntry.setFilename((result.getFileName().size() > 0) ? result.getFileName().get(i) : "");
                                mediaEntry.setFileSize((result.getFileSize().size() > 0) ? Long.parseLong(result.getFileSize().get(i)) : 0);
                                mediaEntry.setHeight((result.getHeight().size() > 0) ? Integer.parseInt(result.getHeight().get(i)) : 0);
                                mediaEntry.setMediaId((result.getId().size() > 0) ? result.getId().get(i) : "");
                                mediaEntry.setImportYearMonthDay((result.getImportYearMonthDay().size() > 0) ? result.getImportYearMonthDay().get(i) : "");
                                mediaEntry.setKeywords((result.getKeywords().size() > 0) ? result.getKeywords().get(i) : "");
                                if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("folder")) {
                                    mediaEntry.setMediaType(1);
                                } else if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("video")) {
                                    mediaEntry.setMediaType(2);
                                }
                                mediaEntry.setMime((result.getMime().size() > 0) ? result.getMime().get(i) : "");
                                mediaEntry.setOrientation((result.getOrientation().size() > 0) ? result.getOrientation().get(i) : "");
                                // Path is prefix plus file name only when both lists have values.
                                mediaEntry.setPath(((result.getPrefix().size() > 0 && result.getFileName().size() > 0)) ?
                                        result.getPrefix().get(i) + result.getFileName().get(i) :
                                        "");
                                mediaEntry.setPictureTitle((result.getPictureTitle().size() > 0) ? result.getPictureTitle().get(i) : "");
                                mediaEntry.setPrefix((result.getPrefix().size() > 0) ? result.getPrefix().get(i) : "");
                                mediaEntry.setRating((result.getRating().size() > 0 && !result.getRating().get(i).equals("")) ? Integer.parseInt(result.getRating().get(i)) : 0);
                                mediaEntry.setUid((result.getUid().size() > 0) ? result.getUid().get(i) : "");
                                mediaEntry.setWidth((result.getWidth().size() > 0) ? Integer.parseInt(result.getWidth().get(i)) : 0);
                                mediaEntry.setYearMonth((result.getYearMonth().size() > 0) ? result.getYearMonth().get(i) : "");
                                mediaEntry.setYearMonthDay((result.getYearMonthDay().size() > 0) ? result.getYearMonthDay().get(i) : "");
                                mediaEntry.setHasV240p((result.getV240P().size() > 0 && result.getV240P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV360p((result.getV360P().size() > 0 && result.getV360P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV480p((result.getV480P().size() > 0 && result.getV480P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV720p((result.getV720P().size() > 0 && result.getV720P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV1080p((result.getV1080P().size() > 0 && result.getV1080P().get(i).equals("0")) ? false : true);
                                mediaEntry.setRealPath((result.getRealPath().size() > 0) ? result.getRealPath().get(i) : "");

                                playlistMediaEntryList.add(mediaEntry);
                            }
                        } else {
                            // Zero items returns the empty list at once; the final return covers a
                            // non-zero status and a null reader.
                            return playlistMediaEntryList;
                        }
                    }
                }
                return playlistMediaEntryList;

            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }

    /**
     * get a player status on DMC player.
     * @param entry - {@link VSDMCEntry}, the player to query.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpRenderNotFoundException the server reports that the player is not found.
     * @throws QtsHttpParameterInvalidException the server returns any other non-zero status.
     * @return {@link VSDMCPlayerStatusEntry}, the status of QNAP player.
     */
    @Override
    public VSDMCPlayerStatusEntry getPlayerStatusOnDMCPlayer(VSDMCEntry entry, QtsHttpCancelController controller) throws Exception {
        // The login and transport checks happen in getPlayerStatusOnDMCPlayerResponse, so this
        // method only parses. Tags are copied as text, except state, mode and mute.
        VSDMCPlayerStatusEntry playerStatusEntry = new VSDMCPlayerStatusEntry();
        String xmlString = getPlayerStatusOnDMCPlayerResponse(entry, controller);
        QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlString);
        String statusString = parser.getTagValue("status");
        int status = Integer.parseInt(statusString);
        // Checked before the general non-zero case, so -4 gets its own exception type.
        if (status == -4) {
            throw new QtsHttpRenderNotFoundException();
        } else if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
        playerStatusEntry.setDeviceName(parser.getTagValue("deviceName"));
        playerStatusEntry.setPlayerType(parser.getTagValue("playerType"));
        String playerState = parser.getTagValue("playerState");
        // State text is compared in lower case, so PLAY, Play and play all become 0.
        if (playerState.toLowerCase().equals("play")) {
            playerStatusEntry.setPlayerState(0);
        } else if (playerState.toLowerCase().equals("stop")) {
            playerStatusEntry.setPlayerState(1);
        } else if (playerState.toLowerCase().equals("pause")) {
            playerStatusEntry.setPlayerState(2);
        }
        String playMode = parser.getTagValue("playMode");
        if (playMode.toLowerCase().equals("normal")) {
            playerStatusEntry.setPlayMode(0);
        } else if (playMode.toLowerCase().equals("repeat")) {
            playerStatusEntry.setPlayMode(1);
        }
        playerStatusEntry.setPlaylistTitle(parser.getTagValue("playlistTitle"));
        playerStatusEntry.setAppType(parser.getTagValue("appType"));
        playerStatusEntry.setTrackType(parser.getTagValue("trackType"));
        playerStatusEntry.setTrackContent(parser.getTagValue("trackContent"));
        playerStatusEntry.setTrackContentType(parser.getTagValue("trackContentType"));
        playerStatusEntry.setCurrTrack(parser.getTagValue("currTrack"));
        playerStatusEntry.setTotalTracks(parser.getTagValue("totalTracks"));
        playerStatusEntry.setCurrentTime(parser.getTagValue("currTime"));
        playerStatusEntry.setTotalTime(parser.getTagValue("totalTime"));
        playerStatusEntry.setPlaylistOwner(parser.getTagValue("playlistOwner"));
        playerStatusEntry.setPlaylistTag(parser.getTagValue("playlistTag"));
        playerStatusEntry.setVolume(parser.getTagValue("volume"));
        String mute = parser.getTagValue("mute");
        if (mute.toLowerCase().equals("on")) {
            playerStatusEntry.setIsMute(true);
        } else if (mute.toLowerCase().equals("off")) {
            playerStatusEntry.setIsMute(false);
        }
        return playerStatusEntry;
    }

    /**
     * stop a media on DMC player.
     * @param entry - {@link VSDMCEntry}, it include the device ID of the player.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occurred exception.
     * @throws QtsHttpParameterInvalidException the server returns a non-zero status.
     */
    @Override
    public void stopOnDMCPlayer(VSDMCEntry entry, QtsHttpCancelController controller) throws Exception {
        // Sends dmc.php?a=stop with d= set to the device ID, which is placed raw in the URL.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=stop";

            requestURL += "&d=" + entry.getDeviceID();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] stopOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }

    /**
     * pause a media on DMC player.
     * @param entry - {@link VSDMCEntry}, it include the device ID of the player.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occurred exception.
     * @throws QtsHttpParameterInvalidException the server returns a non-zero status.
     */
    @Override
    public void pauseOnDMCPlayer(VSDMCEntry entry, QtsHttpCancelController controller) throws Exception {
        // Same request shape as stop, with a=pause.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=pause";

            requestURL += "&d=" + entry.getDeviceID();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] pauseOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] pauseOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }

    /**
     * play a media on DMC player.
     * @param entry - {@link VSDMCEntry}, it include the device ID of the player.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occurred exception.
     * @throws QtsHttpParameterInvalidException the server returns a non-zero status.
     */
    @Override
    public void playOnDMCPlayer(VSDMCEntry entry, QtsHttpCancelController controller) throws Exception {
        // Same request shape, with a=play; no media is named, only the device.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=play";

            requestURL += "&d=" + entry.getDeviceID();

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] playOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }

    /**
     * jump to a media on DMC player by specify a offset of the media.
     * @param entry - {@link VSDMCEntry}, it include the device ID of the player.
     * @param offset specify a offset of the media.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occurred exception.
     * @throws QtsHttpParameterInvalidException the server returns a non-zero status.
     */
    @Override
    public void jumpToMediaOnDMCPlayer(VSDMCEntry entry, int offset, QtsHttpCancelController controller) throws Exception {
        // o= carries the offset as decimal text, and no range check is done on this side.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=jump";

            requestURL += "&d=" + entry.getDeviceID();

            requestURL += "&o=" + offset;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] jumpToMediaOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] jumpToMediaOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }

    /**
     * jump to a timeline media on DMC player by specify a second of the time.
     * @param entry - {@link VSDMCEntry}, it include the device ID of the player.
     * @param second specify a second of the time.
     * @param controller {@link QtsHttpCancelController} pass to the cancel checker in background implementation.
     * @throws Exception if the request or the response parsing fails.
     * @throws QtsHttpException the request status is generally abnormally, such as a request command is abnormal, the server is abnormal and so on, it will receive the exception.
     * @throws QtsHttpNotAuthorizedException the session is not logged in.
     * @throws QtsHttpServerNotExistException the server is not exist will occurred exception.
     * @throws QtsHttpSSLCertificateException the ssl certificate is invalid will be occurred exception.
     * @throws QtsHttpParameterInvalidException the server returns a non-zero status.
     */
    @Override
    public void playSeekOnDMCPlayer(VSDMCEntry entry, int second, QtsHttpCancelController controller) throws Exception {
        // s= carries the second as decimal text, for example s=90 for one and a half minutes in,
        // with no range check on this side.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=seek";

            requestURL += "&d=" + entry.getDeviceID();

            requestURL += "&s=" + second;

            DebugLog.log("[QNAP-QDK]------[QNAP-Video] playSeekOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] playSeekOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status != 0) {
                    throw new QtsHttpParameterInvalidException();
                }
            }
        } else {
            throw new QtsHttpNotAuthorizedException();
        }
    }


    //--------------------------------------------------------------------------------Methods - Public--------------------------------------------------------------------------------
    @Override
    public void setVolumeOnDMCPlayer(VSDMCEntry dmcEntry, int iVolume, QtsHttpCancelController cancelController) throws Exception {
        // Sends a=setVolume with v=iVolume. The volume is not clamped here, so an unaccepted value
        // shows up only as a non-zero status.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=setVolume";
        strCommand += "&d=" + dmcEntry.getDeviceID();
        strCommand += "&v=" + iVolume;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setMuteOnDMCPlayer(VSDMCEntry dmcEntry, boolean bMute, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=setMute";
        strCommand += "&d=" + dmcEntry.getDeviceID();

        if(bMute)
            strCommand += "&m=on";
        else
            strCommand += "&m=off";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setPlayModeOnDMCPlayer(VSDMCEntry dmcEntry, int iPlayMode, QtsHttpCancelController cancelController) throws Exception {
        // Sends a=setPlayMode. The mode text is upper case, while the status readers accept it in
        // any case.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=setPlayMode";
        strCommand += "&d=" + dmcEntry.getDeviceID();

        // Play mode 1 repeats, any other value plays normally
        if(iPlayMode == 1)
            strCommand += "&m=REPEAT";
        else
            strCommand += "&m=NORMAL";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void playNextOnDMCPlayer(VSDMCEntry dmcEntry, QtsHttpCancelController cancelController) throws Exception {
        // Sends a=next for the device; the reply's status is the only result.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=next";
        strCommand += "&d=" + dmcEntry.getDeviceID();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void playPreviousOnDMCPlayer(VSDMCEntry dmcEntry, QtsHttpCancelController cancelController) throws Exception {
        // Sends a=prev, with the same checks as playNextOnDMCPlayer.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=prev";
        strCommand += "&d=" + dmcEntry.getDeviceID();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry videoInfo, QtsHttpCancelController cancelController) throws Exception {
        // Asks video.php?a=captionexist which subtitles exist for the video and returns them as
        // VSSubtitleEntry items. No isLogin check is made first. A non-zero status or a null
        // reader returns null rather than an empty list.
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=captionexist&sid=%s&f=%s", mSession.getSID(), videoInfo.getMediaId());
        String strCommand = String.format("%s/video/api/video.php?", strHost);

        strCommand += strParameters;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();
        String xmlString = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList xmlstring:" + xmlString);
        InputStream istream = new ByteArrayInputStream(xmlString.getBytes());
        SAXParserFactory spfFactory = SAXParserFactory.newInstance();
        SAXParser xmlParser = spfFactory.newSAXParser();
        XMLReader xmlReader = xmlParser.getXMLReader();
        if(xmlReader != null){
            // Do not resolve external entities in the server response
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(new VSXmlSubtitleInfoListParser());
            InputSource targetSource = new InputSource();
            targetSource.setByteStream(istream);
            xmlReader.parse(targetSource);

            // The result is read through the static VSXmlSubtitleInfoListParser.getXMLData().
            VSXmlSubtitleInfoListResult result = VSXmlSubtitleInfoListParser.getXMLData();
            if(result.getStatus().equals("0")){
                ArrayList<VSSubtitleEntry> subtitleInfoList = new ArrayList<>();
                // getItemCount drives the loop, so a non-empty file-name or type list must hold
                // that many values.
                int iItemCount = result.getItemCount();
                for(int i = 0; i < iItemCount; i++){
                    VSSubtitleEntry entry = new VSSubtitleEntry();
                    String strFileName = (result.getFileName().size() > 0)?((String) result.getFileName().get(i)):("");
                    entry.setFileName(strFileName);
                    // Type text maps same_folder to 0, download to 1 and import to 2; any other
                    // text, or an empty type list, gives -1.
                    if(result.getType().size() > 0){
                        switch ((String) result.getType().get(i)){
                            case "same_folder":
                                entry.setType(0);
                                break;
                            case "download":
                                entry.setType(1);
                                break;
                            case "import":
                                entry.setType(2);
                                break;
                            default:
                                entry.setType(-1);
                                break;
                        }
                    }else{
                        entry.setType(-1);
                    }
                    subtitleInfoList.add(entry);

                }
                return subtitleInfoList;
            }
        }
        return null;
    }

    @Override
    public File downloadSubtitle(VSMediaEntry videoInfo, VSSubtitleEntry subtitleInfo, String strTarget, long lSeekTime, QtsHttpCancelController cancelController) throws Exception {
        // Downloads a subtitle as SRT in UTF-8 straight to strTarget through
        // QtsHttpConnection.doDownloadFile, with ss=lSeekTime and the subtitle's file name. An
        // existing file is deleted first; otherwise the parent directory is created. The File is
        // returned even when createNewFile fails and nothing is downloaded.
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle destPath:" + strTarget);
        // strTarget must contain a separator: "/data/sub/a.srt" gives the directory "/data/sub",
        // while a bare "a.srt" makes substring(0, -1) throw StringIndexOutOfBoundsException.
        String strPath = strTarget.substring(0, strTarget.lastIndexOf(File.separatorChar));
        File outputFile = new File(strTarget);
        File directory = new File(strPath);
        // An existing file implies its directory already exists, so mkdirs runs only when the file
        // is absent.
        if(outputFile.exists()) {
            outputFile.delete();
        }else{
            directory.mkdirs();
        }
        if(outputFile.createNewFile() == true) {
            // The parameters go to doDownloadFile separately from the path "video/api/video.php".
            // The subtitle file name is inserted without URL encoding.
            String strParameters = String.format("a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&filename=%s&from=gphone&e=UTF-8", mSession.getSID(), lSeekTime, videoInfo.getMediaId(), subtitleInfo.getFileName());
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle paramsData:" + strParameters);
            // The progress callback is empty, so callers get no progress updates from this
            // download.
            QtsHttpConnection.doDownloadFile(mSession, strTarget, "video/api/video.php", strParameters, cancelController, new IQtsHttpTransferedProgressListener() {
                @Override
                public void onProgress(long progress) {
                    //has not implemented yet.
                }
            });
        }
        return outputFile;
    }

    @Override
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry videoInfo, String strSearchString, QtsHttpCancelController cancelController) throws Exception {
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=search_caption&sid=%s&f=%s", mSession.getSID(), videoInfo.getMediaId());
        String strCommand = String.format("%s/video/api/video.php?", strHost);

        strCommand += strParameters;
        // An empty string sends no k=, while a null one throws NullPointerException from equals.
        if(!strSearchString.equals(""))
            strCommand += "&k=" + URLEncoder.encode(strSearchString, "UTF-8");
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();
        String xmlString = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList xmlstring:" + xmlString);
        InputStream istream = new ByteArrayInputStream(xmlString.getBytes());
        SAXParserFactory spfFactory = SAXParserFactory.newInstance();
        SAXParser xmlParser = spfFactory.newSAXParser();
        XMLReader xmlReader = xmlParser.getXMLReader();
        if(xmlReader != null){
            // Do not resolve external entities in the server response
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(new VSXmlSearchSubtitleInfoListParser());
            InputSource targetSource = new InputSource();
            targetSource.setByteStream(istream);
            xmlReader.parse(targetSource);

            VSXmlSearchSubtitleInfoListResult result = VSXmlSearchSubtitleInfoListParser.getXMLData();
            if(result.getStatus().equals("0")){
                ArrayList<VSSearchSubtitleEntry> searchSubtitleInfoList = new ArrayList<>();
                int iItemCount = result.getItemCount();
                for(int i = 0; i < iItemCount; i++){
                    VSSearchSubtitleEntry searchSubtitleEntry = new VSSearchSubtitleEntry();
                    // The file name shown for a search hit comes from the movie-name list.
                    String strFileName = (result.getMovieName().size() > 0)?((String) result.getMovieName().get(i)):("");
                    searchSubtitleEntry.setFileName(strFileName);
                    String strType = (result.getType().size() > 0)?((String) result.getType().get(i)):("");
                    searchSubtitleEntry.setType(strType);
                    String strLanguage = (result.getLanguage().size() > 0)?((String) result.getLanguage().get(i)):("");
                    searchSubtitleEntry.setLanguage(strLanguage);
                    String strSites = (result.getSites().size() > 0)?((String) result.getSites().get(i)):("");
                    searchSubtitleEntry.setSites(strSites);
                    String strUrl = (result.getUrl().size() > 0)?((String) result.getUrl().get(i)):("");
                    searchSubtitleEntry.setUrl(strUrl);
                    searchSubtitleInfoList.add(searchSubtitleEntry);
                }
                return searchSubtitleInfoList;
            }
        }
        return null;
    }

    @Override
    public void downloadSearchSubtitle(VSMediaEntry videoInfo, VSSearchSubtitleEntry searchSubtitleInfo, QtsHttpCancelController cancelController) throws Exception {
        // Asks the server to fetch a search result by its URL with a=download_caption. The URL
        // value is placed in the query as stored, without encoding, and only the reply's status is
        // checked.
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=download_caption&sid=%s&f=%s&url=%s", mSession.getSID(), videoInfo.getMediaId(), searchSubtitleInfo.getUrl());
        String strCommand = String.format("%s/video/api/video.php?", strHost);

        strCommand += strParameters;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancelController) throws Exception {
        // Reads utility.php?a=get_subtitle_config and returns a VSSearchSubtitleSetting. enable
        // and login count as true only for "1", and id and pw are copied as text. A non-zero
        // status or a null reader returns null.
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=get_subtitle_config&sid=%s", mSession.getSID());
        String strCommand = String.format("%s/video/api/utility.php?", strHost);

        strCommand += strParameters;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();
        String xmlString = httpResponse.getContent();
        // The response holds the subtitle account's credentials, so its content is not logged
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings response received");
        InputStream istream = new ByteArrayInputStream(xmlString.getBytes());
        SAXParserFactory spfFactory = SAXParserFactory.newInstance();
        SAXParser xmlParser = spfFactory.newSAXParser();
        XMLReader xmlReader = xmlParser.getXMLReader();
        if(xmlReader != null){
            // Do not resolve external entities in the server response
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(new VSXmlSearchSubtitleSettingParser());
            InputSource targetSource = new InputSource();
            targetSource.setByteStream(istream);
            xmlReader.parse(targetSource);

            VSXmlSearchSubtitleSettingResult result = VSXmlSearchSubtitleSettingParser.getXMLData();
            if(result.getStatus().equals("0")){
                VSSearchSubtitleSetting searchSubtitleSetting = new VSSearchSubtitleSetting();
                searchSubtitleSetting.setSearchEnable(result.getEnable().equals("1"));
                searchSubtitleSetting.setLoginAccount(result.getLogin().equals("1"));
                searchSubtitleSetting.setLoginId(result.getId());
                searchSubtitleSetting.setPassword(result.getPw());
                // setLangs receives one language per call, in reply order.
                for(int i = 0;i < result.getLangs().size();i++)
                    searchSubtitleSetting.setLangs((String) result.getLangs().get(i));
                return searchSubtitleSetting;
            }
        }
        return null;
    }
}
