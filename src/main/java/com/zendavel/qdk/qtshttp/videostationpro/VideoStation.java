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

public class VideoStation implements VideoStationInterface{
    private static final int API_COLLECTION_TYPE_COLLECTION = 3;
    private static final int API_COLLECTION_TYPE_PRIVATE = 1;
    private static final int API_COLLECTION_TYPE_PUBLIC = 0;
    private static final int API_COLLECTION_TYPE_QSYNC = 2;
    private static final int API_COLLECTION_TYPE_TRASHCAN = 4;
    private static final int API_VIEW_MODE_FOLDER = 1;
    private static final int API_VIEW_MODE_LIST = 2;
    private static final int API_VIEW_MODE_TIMELINE = 0;

    private static final int MEDIA_TO_COLLECTION_ADD = 0;
    private static final int MEDIA_TO_COLLECTION_REMOVE = 1;

    private static final String TAG = "[QNAP-QDK]---";
    private static final String FW4_2_0 = "4.2.0";
    private String sid;
    private VSStationInfo stationInfo;

    private static final int GET_COLLECTION_COUNT = 0;
    private static final int GET_COLLECTION_LIST = 1;

    private static final String SSLON ="https://";
    private static final String SSLOFF ="http://";
    private static final String GET_SHARE_FILE_URL = "http://%s:%s/video/play.php?a=%s";
    private static final String GET_SECURE_SHARE_FILE_URL = "http://%s:%s/video/play.php?a=%s";

    private int[] degreeValue = {-1, 90, 180, 270, 360};
    private int[] transCodeBitMask = {1, 2, 4, 8, 16};
    private String[] transCodeMaskValue = {"240P", "360P", "480P", "720P", "1080P"};
    private boolean isGetListWithoutThumbIndex = false;

    private QtsHttpSession mSession = new QtsHttpSession();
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

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid(){ return  this.sid; }

    public boolean isLogin() {
        boolean isLogin = false;

        String strTmp = mSession.getSID();
        if ( strTmp != null){
            isLogin = strTmp.trim().length() != 0;
        }
        return isLogin;
    }

    @Override
    public void login(QtsHttpCancelController cancelController) throws Exception {
        if(mSession == null)
        {
            DebugLog.log(TAG + "QCL_Session can't be null");
            return;
        }
        String username = URLEncoder.encode(mSession.getUserName(), "UTF-8");
        username = StringTranslator.replaceBlank(username);
        String SSLPrefix = (mSession.isSecureConnection()) ? SSLON : SSLOFF;
        int portNum = (mSession.isSecureConnection()) ? mSession.getSSLPortNum() : mSession.getPortNum();
        String serverUrl = String.format("%s%s:%s", SSLPrefix, mSession.getHostName(), portNum);
        String encPwd = new String(new Base64().encode(mSession.getPassword().getBytes("UTF-8")));
        encPwd = URLEncoder.encode(encPwd, "UTF-8");
        String HTTPGETCMD = String.format("a=login&u=%s&p=%s", username, encPwd);
        String tmpUrl = String.format("%s/video/api/user.php?", serverUrl);
        HTTPGETCMD = tmpUrl + HTTPGETCMD;
        DebugLog.log(TAG + "------[QNAP-Video] login destUrl:"+tmpUrl+"a=login&u="+username);
        QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, HTTPGETCMD, cancelController);
        int responseCode = httpResponse.getResponseCode();
        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        } else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        } else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = httpResponse.getContent();
        DebugLog.log(TAG + "------[QNAP-Video] login xmlstring:"+xmlstring);
        QCL_CommonFunctions cmFunc = new QCL_CommonFunctions(xmlstring);
        String status = cmFunc.getTagValue("status");
        String sid = cmFunc.getTagValue("sid");
        if(sid.isEmpty()){
            throw new QtsHttpAuthorizationFailedException();
        }
        mSession.setSID(sid);
        setSid(sid);

        String firwareVersion = cmFunc.getTagValue("builtinFirmwareVersion");
        mSession.setFiremwareVersion(firwareVersion);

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
        stationInfo.setSharedVideosDefaultUpload(cmFunc.getTagValue("defaultUpload"));
    }

    @Override
    public void logout() throws Exception {
        if(!isLogin()){
            throw new QtsHttpNotAuthorizedException();
        }

        String SSLPrefix = (mSession.isSecureConnection()) ? SSLON : SSLOFF;
        int portNum = (mSession.isSecureConnection()) ? mSession.getSSLPortNum() : mSession.getPortNum();

        String serverUrl = String.format("%s%s:%s", SSLPrefix, mSession.getHostName(), portNum);
        String TMPGETCMD = "a=logout";
        String HTTPGETCMD = null;
        String tmpUrl = null;

        tmpUrl = String.format("%s/video/api/user.php?", serverUrl);
        HTTPGETCMD = tmpUrl + TMPGETCMD;
        DebugLog.log(TAG + "------[QNAP-Video] logout destUrl:"+HTTPGETCMD);
        QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, HTTPGETCMD, new QtsHttpCancelController());
        int responseCode = httpResponse.getResponseCode();
        if (responseCode == 84
                || responseCode == 96) {
            throw new QtsHttpException();
        } else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = httpResponse.getContent();
        DebugLog.log(TAG + "------[QNAP-Video] logout xmlstring:"+xmlstring);
    }


    @Override
    public VSStationInfo getStationInformation() {
        return this.stationInfo;
    }

    @Override
    public String getMediaFileUrl(VSMediaEntry mediaEntry) {
        String playSiteUrl = "";
        if(isLogin() || (mediaEntry==null) || mediaEntry.getMediaId().isEmpty()){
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

    @Override
    public String getMediaThumbUrl(VSMediaEntry mediaEntry, int thumbSize) {
        String thumbUrl = "";
        if(isLogin() || (mediaEntry==null) || mediaEntry.getMediaId().isEmpty()){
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

    @Override
    public String getCollectionCoverThumbUrl(VSCollectionEntry collectionEntry, int thumbSize) {
        String thumbUrl = "";
        if(isLogin() || (collectionEntry==null) || collectionEntry.getCollecionId().isEmpty()){
            return "";
        }
        String prefix = (mSession.isSecureConnection()) ?SSLON:SSLOFF;
        int portNum = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        thumbUrl = String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=%s",prefix, mSession.getHostName(),portNum,thumbSize,sid,collectionEntry.getCollectionCover(),"video");
        return thumbUrl;
    }

    @Override
    public VSMediaShareUrlList getCollectionShareUrl(VSCollectionEntry collectionEntry, VSNasInfo nasInfo) {
        if(isLogin() || (collectionEntry==null) || collectionEntry.getCollecionId().isEmpty()){
            return null;
        }
        String url;
        String secureUrl;
        ArrayList<String> urlList ;
        ArrayList<String> secureUrlList ;
        VSMediaShareUrlList urls = new VSMediaShareUrlList();

        if(!nasInfo.getNasLocalIP().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getNasLocalIP(), nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SHARE_FILE_URL, nasInfo.getNasLocalIP(), nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setNasLocalIPUrl(url);
            urls.setSecureNasLocalIPUrl(secureUrl);
        }

        if(!nasInfo.getNasExternalIP().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getNasExternalIP(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SHARE_FILE_URL, nasInfo.getNasExternalIP(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setNasExternalIPUrl(url);
            urls.setSecureNasExternalIPUrl(secureUrl);
        }

        if(!nasInfo.getNasDDNS().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getNasDDNS(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SHARE_FILE_URL, nasInfo.getNasDDNS(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setNasDDNSUrl(url);
            urls.setSecureNasDDNSUrl(secureUrl);
        }

        if(!nasInfo.getMyCloudNasName().isEmpty()){
            url = String.format(GET_SHARE_FILE_URL, nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
            secureUrl = String.format(GET_SHARE_FILE_URL, nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
            urls.setMyCloudNasNameUrl(url);
            urls.setSecureMyCloudNasNameUrl(secureUrl);
        }

        if(nasInfo.getNasLocalIPList()!=null){
            urlList = new ArrayList<String>();
            secureUrlList = new ArrayList<String>();
            for(String ip:nasInfo.getNasLocalIPList()){
                url = String.format(GET_SHARE_FILE_URL, ip, nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId());
                secureUrl = String.format(GET_SHARE_FILE_URL, ip, nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId());
                urlList.add(url);
                secureUrlList.add(secureUrl);
            }
            urls.setNasLocalIPUrlList(urlList);
            urls.setSecureNasLocalIPUrlList(secureUrlList);
        }
        return urls;
    }



}
