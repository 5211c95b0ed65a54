package com.zendavel.qdk.qtshttpapi.musicstation;

import android.os.SystemClock;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_MusicRemotePlaybackStatus;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;

public class ResultController
{
    private int timeout = -1;
    private boolean canPublicPlaylistManager = false;
    private ConcurrentHashMap<String, ResultControllerInfo>	serverUidToResultControllerInfoMap = new ConcurrentHashMap<>();

    /**
     * Returns true only when the login reply says isAdmin is "1", or right away when the user name
     * is "admin" in any case.
     */
    public boolean isSystemAdmin(String account, String password, QCL_Server server, QBW_CommandResultController result){
        boolean retV = true;
        String isAdmin = "", resultContent[] = null;
        String command = "";
        try{
            if(server.getUsername().equalsIgnoreCase("admin")) return true;
            Base64 base64 = new Base64();
            String encodedPWD = "";
            try {
                encodedPWD = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
            }

            String host = server.getHost();
            // A non-empty account replaces the server host in the login URL.
            if(account != null && !account.equals("")) host = account;
            HashMap<String, Integer> candidate = getPortCandidate(account, password, server);

            // Every candidate port is tried; a later XML reply overwrites isAdmin from an earlier
            // one, while a non-XML or empty reply keeps the earlier value.
            for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                int systemPort = entry.getValue();

                command = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", host, systemPort, server.getUsername(),
                                                    encodedPWD);

                // the password is masked in the log
                DebugLog.log("Command msg -> " + String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", host, systemPort,
                                                    server.getUsername(), "***"));

                boolean useHTTPs = server.getSSL().equals("1");

                resultContent = Command_Execution(command, this.timeout,result, useHTTPs, server);

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null && resultContent[0].indexOf("QDocRoot")>-1){
                        XMLGettersSettersAuthLogin authLoginInfo = new XMLGettersSettersAuthLogin();
                        QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), authLoginInfo);
                        authLoginInfo = (XMLGettersSettersAuthLogin) handler.getParseData();
                        isAdmin = authLoginInfo.getIsAdmin();
                    }
                }

            }
        }catch (Exception e){
            DebugLog.log(e);
        }

        if(isAdmin == null || !isAdmin.equals("1"))
            retV = false;
        return retV;
    }


    /**
     * Reports whether the music web service is reachable. Exceptions are logged and leave retV at
     * its value so far, which starts as true.
     */
    public boolean isWebServiceEnable(String account, String password, QCL_Server server, QBW_CommandResultController result){
        boolean retV = true;
        boolean useHTTPs = false;
        try{
            QTSHttpMusicAPIResult systemAuthLoginInfo;
            systemAuthLoginInfo = getSystemAuthLoginInfo(account, password, server, result);

            if(systemAuthLoginInfo != null) {
                // Over plain HTTP the answer comes from the web flags; over SSL only the SSL web
                // flag is checked and retV stays true unless it is not "1".
                if (!server.isSSL()) {
                    // The version is compared as a string, so it orders by characters rather than
                    // by numeric parts; from "4.1.0" on the web flag is read from getWebEnable,
                    // before that from getMsv2WebEnabled.
                    if (((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getVersion().compareToIgnoreCase("4.1.0") >= 0) {
                        retV = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebEnable().equals("1");
                    } else {
                        retV = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getMsv2WebEnabled().equals("1");
                    }
                } else {
                    if (!((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebSSLEnable().equals("1")) {
                        retV = false;
                    }
                }
            }else{
                String command = "", resultContent[] = null;
                command = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?", account, Integer.parseInt(password));

                DebugLog.log("Command msg -> " + command);
                useHTTPs = server.getSSL().equals("1");
                resultContent = Command_Execution(command, this.timeout,result, useHTTPs, server);
                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                }
                if(result.getErrorCode() == 97
                        && result.getNetworkStatusCode() == 404){
                    retV = false;
                }

            }



            // The outcome is reported to the caller as a network status code: 404 when disabled,
            // 200 otherwise.
            if(!retV){
                result.setNetworkStatusCode(404);
            }else{
                result.setNetworkStatusCode(200);
            }

        }catch (Exception e){
            DebugLog.log(e);

        }
        return retV;
    }


    public boolean webServerEnable(String account, String password, QCL_Server server, QBW_CommandResultController result){
        return webServerEnable(account, password, server, result, this.timeout);
    }

    /**
     * Turns on the web server and its SSL variant on the NAS, then stores the ports on the server
     * object. Ports default to 80 and 8081 unless the login info supplies its own.
     */
    public boolean webServerEnable(String account, String password, QCL_Server server, QBW_CommandResultController result, int timeOut){
        boolean retV = false;
        String resultContent[] = null, systemSID = "";
        String command = "";
        String webServerPort = "80", webServerSSLPort = "8081";
        try{
            systemSID = getSystemAuthSID(account, password, server, result);
            QTSHttpMusicAPIResult systemAuthLoginInfo = null;
            systemAuthLoginInfo = getSystemAuthLoginInfo(account, password, server, result);

            if(systemAuthLoginInfo != null && systemAuthLoginInfo.getResultData() != null){
                webServerPort = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebPort();
                webServerSSLPort = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebSSLPort();
            }

            HashMap<String, Integer> candidate = getPortCandidate(account, password, server);

            // The first candidate port whose reply has authPassed "1" ends the loop with success;
            // a reply that is not XML sets 91 and the next port is tried.
            for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                int systemPort = entry.getValue();
                command = String.format(Locale.US, "://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1" +
                                "&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s",
                                            account, systemPort, webServerPort, webServerSSLPort, systemSID);

                DebugLog.log("Command msg -> " + command);

                boolean useHTTPs = server.getSSL().equals("1");
                resultContent = Command_Execution(command, timeOut,result, useHTTPs, server);

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null){
                        if(resultContent[0].indexOf("QDocRoot")>-1){
                            XMLGettersSettersNetworkRequest networkReq = new XMLGettersSettersNetworkRequest();
                            QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), networkReq);
                            networkReq = (XMLGettersSettersNetworkRequest) handler.getParseData();
                            if(networkReq.getAuthPassed().equals("1")){
                                server.setWebPort(webServerPort);
                                server.setWebSSLPort(webServerSSLPort);
                                // The active port follows the connection type, so later requests
                                // go to the web server port just enabled.
                                if(useHTTPs) server.setPort(webServerSSLPort);
                                else server.setPort(webServerPort);
                                retV = true;
                                if(result != null) result.setErrorCode(81);
                                return true;
                            }
                        }else{
                            if(result != null)
                                result.setErrorCode(91);
                        }
                    }
                }

            }



        }catch (Exception e){
            DebugLog.log(e);
            if(result != null) result.setErrorCode(88);
        }


        return retV;
    }

    private int getSystemPort(String account, String password, QCL_Server server){
        int systemPort = 0;
        systemPort = Integer.parseInt(server.getSystemPort());

        if(server.isSSL()) systemPort = Integer.parseInt(server.getSystemSSLPort());

        // This returns before the DDNS and external/internal checks, and parseInt throws when
        // password is not a number.
        if(account.equalsIgnoreCase("127.0.0.1")) return Integer.parseInt(password);

        if(server.containsDDNS(account) || account.equalsIgnoreCase(server.getExternalIP())) {
            if(server.isSSL()) {
                if (server.getExternalHttpsPort() > 0) systemPort = server.getExternalHttpsPort();
            }else{
                if (server.getExternalHttpPort() > 0) systemPort = server.getExternalHttpPort();

            }
        }else{
            if(server.isSSL()){
                if (server.getInternalHttpsPort() > 0) systemPort = server.getInternalHttpsPort();
            }else{
                if (server.getInternalHttpPort() > 0) systemPort = server.getInternalHttpPort();
            }
        }
        return systemPort;
    }


    /**
     * Returns a login SID for the server, from the per-server cache when still fresh, else by
     * logging in on each candidate port until one answers with XML. Sets error code 81 on success
     * and 88 on exception; returns null when no candidate yields an XML answer.
     */
    private String getSystemAuthSID(String account, String password, QCL_Server server, QBW_CommandResultController result){
        String authSid = null, resultContent[] = null;
        String command = "";
        try {
            ResultControllerInfo cInfo = null;

            // Lookup and insert happen under one lock so two threads asking for the same server
            // end up sharing one ResultControllerInfo instead of each putting their own.
            synchronized (serverUidToResultControllerInfoMap) {
                cInfo = serverUidToResultControllerInfoMap.get(server.getUniqueID());
                if(cInfo == null){
                    DebugLog.log("info is null");
                    cInfo = new ResultControllerInfo();
                    cInfo.setServer(server);
                    serverUidToResultControllerInfoMap.put(server.getUniqueID(), cInfo);
                }
            }

            // reuse the cached SID for up to 600 seconds
            if(cInfo.getServer().equals(server) && !cInfo.getSystemSID().equals("") &&
                    cInfo.getVerfiedPeriod() >= 0 && ((int)((SystemClock.uptimeMillis() - cInfo.getVerfiedPeriod())/1e3f)) <= 600){
                if(result != null) result.setErrorCode(81);
                return cInfo.getSystemSID();
            }

            Base64 base64 = new Base64();
            String encodedPWD = "";
            try {
                encodedPWD = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
            }

            HashMap<String, Integer> candidate = getPortCandidate(account, password, server);

            for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                int systemPort = entry.getValue();

                command = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", account, systemPort, server.getUsername(),
                        encodedPWD);
                // the password is masked in the log
                DebugLog.log("Command msg -> " + String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", account, systemPort,
                        server.getUsername(), "***"));
                boolean useHTTPs = server.getSSL().equals("1");
                resultContent = Command_Execution(command, this.timeout,result, useHTTPs, server);

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null && resultContent[0].indexOf("QDocRoot")>-1){
                        XMLGettersSettersAuthLogin authLoginInfo = new XMLGettersSettersAuthLogin();
                        QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), authLoginInfo);
                        authLoginInfo = (XMLGettersSettersAuthLogin) handler.getParseData();
                        authSid = authLoginInfo.getAuthSid();

                        if(cInfo != null){
                            cInfo.setSystemSID(authSid);
                        }
                        // The SID and its timestamp are stored together, so the cache check above
                        // sees both as fresh on the next call; a blank SID stored here is never
                        // reused, because the check requires a non-empty one.
                        cInfo.setVerfiedPeriod(SystemClock.uptimeMillis());
                        if(result != null) result.setErrorCode(81);
                        return authSid;
                    }
                }
            }

        }catch (Exception e){
            DebugLog.log(e);
            if(result != null) result.setErrorCode(88);
        }
        DebugLog.log("getSystemAuthSID: " + authSid);
        return authSid;
    }

    /**
     * Runs one as_localplayback command and wraps the reply. Returns null when there is no reply
     * or it holds no content. An XML reply becomes a map of playback fields with error code 81;
     * any other text is stored as is with code 91. A null session or command sets 90.
     */
    private QTSHttpMusicAPIResult getAsLocalPlaybackInfo(String command, QCL_Session session, QBW_CommandResultController result, int timeoutCount){
        QTSHttpMusicAPIResult musicAPIResult = null;
        try{
            if(session != null && command != null){
                DebugLog.log("Command msg -> " + command);
                String resultContent[] = Command_Execution(command, timeoutCount,result, session.getSSL().equals("https://"), session.getServer());

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null){
                        musicAPIResult = new QTSHttpMusicAPIResult();
                        HashMap<String, String> resultData = new HashMap<>();
                        if(resultContent[0].indexOf("QDocRoot")>-1){
                            XMLGettersSettersAsLocalPlayback localPlayback = new XMLGettersSettersAsLocalPlayback();
                            QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), localPlayback);
                            localPlayback = (XMLGettersSettersAsLocalPlayback) handler.getParseData();
                            String status = localPlayback.getStatus();
                            String action = localPlayback.getAction();
                            String volume = localPlayback.getVolume();
                            String sourcepath = localPlayback.getSourcePath();
                            String filepath = localPlayback.getFilePath();
                            // Empty time fields become "0" so callers can parse them as numbers
                            // without special-casing blank values.
                            String lastplayedtime = localPlayback.getLastPlayedTime().equals("")? "0":localPlayback.getLastPlayedTime();
                            String checksoundenable = localPlayback.getCheckSoundEnable();
                            String nextmusic = localPlayback.getNextMusic();
                            String repeatmode = localPlayback.getRepeatMode();
                            String pausetime = localPlayback.getPauseTime().equals("")? "0":localPlayback.getPauseTime();
                            String totaltime = localPlayback.getTotalTime().equals("")? "0":localPlayback.getTotalTime();
                            String errcode = localPlayback.getErrorCode();

                            resultData.put("status", status);
                            resultData.put("action", action);
                            resultData.put("volume", volume);
                            resultData.put("sourcepath", sourcepath);
                            resultData.put("filepath", filepath);
                            resultData.put("lastplayedtime", lastplayedtime);
                            resultData.put("checksoundenable", checksoundenable);
                            resultData.put("nextmusic", nextmusic);
                            resultData.put("repeatmode", repeatmode);
                            resultData.put("pausetime", pausetime);
                            resultData.put("totaltime", totaltime);
                            resultData.put("errorcode", errcode);

                            musicAPIResult.setResultData(resultData);

                            if(result != null) result.setErrorCode(81);
                        }else{
                            musicAPIResult.setResultData(resultContent[0]);
                            if(result != null)
                                result.setErrorCode(91);
                        }
                    }
                }
            }else{
                if(result != null)
                    result.setErrorCode(90);
            }
        }catch (Exception e){
            DebugLog.log(e);
            if(result != null) result.setErrorCode(88);
        }

        return musicAPIResult;
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(QCL_Session session, QBW_CommandResultController comm_result){
        return getMusicRemotePlaybackStatus(session, null, comm_result, this.timeout);
    }
    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result){
        return getMusicRemotePlaybackStatus(session, requestedDevice, comm_result, this.timeout);
    }
    /**
     * The device id is added only when non-empty; without it the request carries no did parameter.
     */
    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s",
                session.getServerHost(), session.getPortInt(), session.getSid());

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult musicRemotePlay(QCL_Session session, QBW_CommandResultController comm_result, QCL_MusicRemotePlaybackStatus status){
        return musicRemotePlay(session, null, comm_result, status, this.timeout);
    }
    public QTSHttpMusicAPIResult musicRemotePlay(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, QCL_MusicRemotePlaybackStatus status){
        return musicRemotePlay(session, requestedDevice, comm_result, status, this.timeout);
    }
    /**
     * A null status sets error code 90 and returns null without sending anything. The values are
     * put into the URL as given, with p left empty and ss fixed at 0.
     */
    public QTSHttpMusicAPIResult musicRemotePlay(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, QCL_MusicRemotePlaybackStatus status, int timeoutCount){
        if(status == null) {
            if(comm_result != null) comm_result.setErrorCode(90);
            return null;
        }
        String lastplayedtime = String.valueOf(status.getLastPlayedTime());
        String sourcepath = status.getSourcePath();
        String volume = String.valueOf(status.getVolume());
        String repeatmode = String.valueOf(status.getRepeatMode());
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s",
                session.getServerHost(), session.getPortInt(), session.getSid(), lastplayedtime, volume, sourcepath, session.getServerUserID(), repeatmode);

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult musicRemoteStop(QCL_Session session, QBW_CommandResultController comm_result){
        return musicRemoteStop(session, null, comm_result, this.timeout);
    }
    public QTSHttpMusicAPIResult musicRemoteStop(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result){
        return musicRemoteStop(session, requestedDevice, comm_result, this.timeout);
    }
    public QTSHttpMusicAPIResult musicRemoteStop(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s",
                session.getServerHost(), session.getPortInt(), session.getSid());

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult setMusicRemoteVolume(QCL_Session session, QBW_CommandResultController comm_result, int volume){
        return setMusicRemoteVolume(session, null, comm_result, volume, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteVolume(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int volume){
        return setMusicRemoteVolume(session, requestedDevice, comm_result, volume, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteVolume(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int volume, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s",
                session.getServerHost(), session.getPortInt(), session.getSid(), String.valueOf(volume));

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(QCL_Session session, QBW_CommandResultController comm_result, int repeatMode){
        return setMusicRemoteRepeatMode(session, null, comm_result, repeatMode, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int repeatMode){
        return setMusicRemoteRepeatMode(session, requestedDevice, comm_result, repeatMode, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int repeatMode, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s",
                session.getServerHost(), session.getPortInt(), session.getSid(), repeatMode);

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public boolean canPublicPlaylistManager() {
        return canPublicPlaylistManager;
    }

    /**
     * Reads the MAC address from the NAS network settings using the login SID. The returned object
     * is never null; its data stays unset when no login info or SID is found. With null arguments
     * error code 90 is set.
     */
    public QTSHttpMusicAPIResult getNASMac0Info(String account, String password, QCL_Server server, QBW_CommandResultController result){
        String resultContent[]  = null;
        String command = "";
        QTSHttpMusicAPIResult  macInfo;
        macInfo = new QTSHttpMusicAPIResult();
        try {
            if(server != null && account != null && password != null) {
                QTSHttpMusicAPIResult systemAuthLoginInfo;
                systemAuthLoginInfo = getSystemAuthLoginInfo(account, password, server, result);

                if(systemAuthLoginInfo != null) {

                    String authSid = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getAuthSid();
                    if (authSid != null && !authSid.equals("")) {
                        HashMap<String, Integer> candidate = getPortCandidate(account, password, server);
                        int systemPort;

                        // All candidate ports are queried, and the last reply with content decides
                        // the stored MAC and error code.
                        for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                            systemPort = entry.getValue();
                            // The count parameter takes a fresh random value on each request.
                            command = String.format(Locale.US, "://%s:%d/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s", account, systemPort, getMathRandom(), authSid);
                            DebugLog.log("Command msg -> " + command);
                            boolean useHTTPs = server.getSSL().equals("1");
                            resultContent = Command_Execution(command, this.timeout, result, useHTTPs, server);

                            if (resultContent != null) {
                                DebugLog.log("result[0]: " + resultContent[0]);
                                if (resultContent[0] != null) {
                                    if (resultContent[0].indexOf("QDocRoot") > -1) {
                                        QCL_DocXMLParser docXMLController = new QCL_DocXMLParser(resultContent[0].getBytes());
                                        macInfo.setResultData(docXMLController.parser("macAddress"));
                                        if(result != null) result.setErrorCode(81);
                                    } else {
                                        macInfo.setResultData("");
                                        if(result != null) result.setErrorCode(91);
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                if(result != null) {
                    result.setErrorCode(90);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            if(result != null)
                result.setErrorCode(88);
        }

        return macInfo;
    }

}
