package com.zendavel.qdk.qtshttpapi.musicstation;

import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceHistory;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothPairConnectDevice;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothScanDevice;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayersList;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSysInfoReq;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps the Music Station HTTP calls; each method reports its outcome through prepareCommand as 81
 * on success, 88 on exception, 89 on a non-success status, 90 on bad input and 91 on an unusable
 * reply.
 */
public class ResultController {
    /**
     * -1 is passed as the timeout by every overload that takes none; its meaning is left to
     * Command_Execution.
     */
    private int timeout = -1;

    /** Set Dmc volume by given value.
     *
     * @param session           QCL_Session   login session
     * @param prepareCommand    QBW_CommandResultController   QBW_CommandResultController object with identity
     * @param dmcID             String  target ID
     * @param dmcVolume         int     target Volume
     * @param timeOut           int     timeout
     * @return                  boolean result of the set action
     */
    public boolean setDmcVolume(QCL_Session session, QBW_CommandResultController prepareCommand, String dmcID, int dmcVolume, int timeOut){
        int errCode = 80;
        boolean result = false;

        // Out-of-range input is rejected with code 90 here, so the clamp to 0..100 just below
        // never changes the value; widening this check is what would make the clamp take effect.
        if (session == null || dmcID == null || dmcID.equals("") || dmcVolume < 0 || dmcVolume > 100){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }

        // Kept as a second guard so the value sent as "v" stays within 0..100 even if the check
        // above is relaxed.
        if (dmcVolume < 0)
            dmcVolume = 0;
        else if (dmcVolume > 100)
            dmcVolume = 100;

        try {
            // The URL starts at "://" with no scheme; Command_Execution is given the https flag
            // separately and supplies the scheme. The device id is URL-encoded here, unlike in
            // setDmcPlayMode, so ids holding '&' or spaces stay in one parameter.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setVolume&count=%s&sid=%s&d=%s&v=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(dmcID, "UTF-8"), dmcVolume);
            // the session id is kept out of the log
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                // Only a reply containing a QDocRoot element is parsed; anything else, including
                // an empty body, leaves result false and ends as code 91.
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    QCL_DocXMLParser parser = new QCL_DocXMLParser(strResult[0].getBytes());
                    String status = parser.getTagValue("status");
                    // Success is a status tag of exactly "0"; a missing tag or any other value
                    // counts as failure.
                    if (status != null && status.equals("0")) {
                        errCode = 81;
                        result = true;
                    }
                }
                // A reply came back but was not a success, so the generic 91 replaces the initial
                // 80. When strResult is null, 80 is kept and written to prepareCommand.
                if(!result){
                    errCode = 91;
                }
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Get the list of dmc player(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getDmcPlayersList(QCL_Session session, QBW_CommandResultController prepareCommand){
        return getDmcPlayersList(session, prepareCommand, timeout);
    }

    /** Get the list of dmc player(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getDmcPlayersList(QCL_Session session, QBW_CommandResultController prepareCommand, int timeOut){
        // Starts at 91, unlike the other methods, so a null reply from Command_Execution is also
        // reported as 91.
        int errCode = 91;
        QTSHttpMusicAPIResult result = null;

        if (session == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }
        try {
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=listPlayers&count=%s&sid=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    // The result object is created before the status check, so a non-success reply
                    // still returns a non-null result whose player fields are unset; callers must
                    // check the error code rather than null.
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersDmcPlayersList data = new XMLGettersSettersDmcPlayersList();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersDmcPlayersList apiStatus = (XMLGettersSettersDmcPlayersList) parser.getParseData();
                    // For this call a status of "0" means success. The bluetooth calls below
                    // expect "1" instead, so the two must not be mixed up. A null status throws
                    // and is reported as 88.
                    if(apiStatus.getStatus().equals("0")) {
                        errCode = 81;
                        result.dmcPlayerCount = apiStatus.getPlayerCount();
                        result.dmcPlayersList = apiStatus.getPlayersList();
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Set Dmc playing mode by given mode(alias).
     *
     * @param session           QCL_Session   login session
     * @param dmcID             String  target ID
     * @param mode              PlayMode    play mode
     * @param prepareCommand    QBW_CommandResultController   QBW_CommandResultController object with identity
     * @return                  boolean result of the set action
     */
    public boolean setDmcPlayMode(QCL_Session session, String dmcID, QtsMusicStationDefineValue.PlayMode mode, QBW_CommandResultController prepareCommand){
        return setDmcPlayMode(session, dmcID, mode, prepareCommand, timeout);
    }

    /** Set Dmc playing mode by given mode(alias).
     *
     * @param session           QCL_Session   login session
     * @param dmcID             String  target ID
     * @param mode              PlayMode    play mode
     * @param prepareCommand    QBW_CommandResultController   QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  boolean result of the set action
     */
    public boolean setDmcPlayMode(QCL_Session session, String dmcID, QtsMusicStationDefineValue.PlayMode mode, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        boolean result = false;

        if (session == null || dmcID == null || dmcID.equals("")){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }

        // Called outside the try block, so anything getPlayMode throws reaches the caller instead
        // of becoming code 88.
        String play_mode = getPlayMode(mode);
        try {
            // dmcID is inserted without URL encoding here, so an id holding '&', '=' or spaces
            // would change the query.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setPlayMode&count=%s&sid=%s&d=%s&m=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), dmcID, play_mode);
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    QCL_DocXMLParser parser = new QCL_DocXMLParser(strResult[0].getBytes());
                    String status = parser.getTagValue("status");
                    if (status != null && status.equals("0")) {
                        errCode = 81;
                        result = true;
                    }
                }
                if(!result){
                    errCode = 91;
                }
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Get mac0 data by calling qsyncPrepare.cgi api.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param account           String  user id
     * @param isHttps           boolean  use https protocol or not
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param serverObj         QCL_Server  server object
     * @return                  String mac0 (format - AA:AA:AA:AA:AA:AA)
     */
    public String getMac0FromQsyncPrepare(String host, String http, String account, boolean isHttps, QBW_CommandResultController prepareCommand , QCL_Server serverObj){
        return getMac0FromQsyncPrepare(host, http, account, isHttps, prepareCommand , serverObj, timeout);
    }

    /** Get mac0 data by calling qsyncPrepare.cgi api.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param account           String  user id
     * @param isHttps           boolean  use https protocol or not
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param serverObj         QCL_Server  server object
     * @param timeOut           int     timeout
     * @return                  String mac0 (format - AA:AA:AA:AA:AA:AA)
     */
    public String getMac0FromQsyncPrepare(String host, String http, String account, boolean isHttps, QBW_CommandResultController prepareCommand , QCL_Server serverObj, int timeOut){
        int errCode = 80;
        String mac0 = "";

        if (host == null || host.equals("") || http == null || http.equals("")){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return mac0;
        }

        try {
            // A non-numeric port makes parseInt throw, which ends as code 88. The account is
            // inserted unencoded, and the log line below prints the full URL because it carries no
            // session id.
            String msg = String.format(Locale.US, "://%s:%d/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s", host, Integer.parseInt(http), account);
            DebugLog.log("Command msg -> " + msg);
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, isHttps, serverObj);
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                boolean result = false;
                if (strResult[0] != null && !strResult[0].equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(strResult[0]);
                    // The key is looked for in the raw text before the parsed value is used, so a
                    // reply without MAC0 ends as 91 and not as an exception.
                    if (strResult[0].contains("MAC0")){
                        mac0 = parser.getTagValue("MAC0");
                        // Expects exactly 12 hex digits and inserts colons every two, for example
                        // "00089b123abc" becomes "00:08:9B:12:3A:BC" after upper-casing. A shorter
                        // value throws StringIndexOutOfBounds and is reported as 88; for a longer
                        // one, everything from index 10 on goes into the last group.
                        mac0 = mac0.substring(0,2) + ":" + mac0.substring(2,4) + ":" + mac0.substring(4,6) + ":" + mac0.substring(6,8) + ":" + mac0.substring(8,10) + ":" + mac0.substring(10);
                        mac0 = mac0.toUpperCase();
                        result = true;
                        errCode = 81;
                    }
                }
                if(!result){
                    errCode = 91;
                }
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null){
            // 80 means the reply was null, so the code Command_Execution already set on
            // prepareCommand is kept instead of being overwritten.
            prepareCommand.setErrorCode((errCode == 80) ? prepareCommand.getErrorCode() : errCode);
        }

        return mac0;
    }

    /** get status of Music Station is install or not.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  boolean result of Music Station is install or not.
     */
    public boolean isMusicStationInstall(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand){
        return isMusicStationInstall(host, http, serverObj, prepareCommand, timeout);
    }

    /** get status of Music Station is install or not.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  boolean result of Music Station is install or not.
     */
    public boolean isMusicStationInstall(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand, int timeOut){
        boolean isInstall = false;
        try {
            // Every candidate port from getPortCandidate is tried in map order. The first parsable
            // reply that carries a service list decides the result; replies that fail only set an
            // error code and the loop moves on.
            Iterator<Map.Entry<String, Integer>> it = getPortCandidate(host, http, serverObj).entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, Integer> pairs = it.next();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sysinfoReq.cgi", host, pairs.getValue().intValue());
                // The https choice comes from the server object's SSL flag being "1" and is the
                // same for every candidate port.
                boolean isHttps = serverObj.getSSL().equals("1") ? true : false;
                DebugLog.log("Command msg -> " + msg);
                String[] strResult = Command_Execution(msg, timeOut, prepareCommand, isHttps, serverObj);
                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersSysInfoReq data = new XMLGettersSettersSysInfoReq();
                            QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                            XMLGettersSettersSysInfoReq apiStatus = (XMLGettersSettersSysInfoReq) parser.getParseData();
                            // A reply with an empty service list does not end the search; it
                            // records 89 and the next port is tried.
                            if(apiStatus != null && apiStatus.getServiceList().size() > 0){
                                for (StationServiceInfo element : apiStatus.getServiceList()) {
                                    String service_id = element.getId();
                                    // The id is compared ignoring case. If no service matches,
                                    // isInstall stays false but 81 is still set, because the reply
                                    // itself was valid.
                                    if(service_id.equalsIgnoreCase("musicStation")){
                                        isInstall = element.getInstalled().equals("1");
                                        DebugLog.log("ResultController - stationID = " + service_id + " isInstall = " + isInstall);
                                        break;
                                    }
                                }
                                if (prepareCommand != null)
                                    prepareCommand.setErrorCode(81);
                                return isInstall;
                            }
                            if (prepareCommand != null)
                                prepareCommand.setErrorCode(89);
                        } else if (prepareCommand != null)
                            prepareCommand.setErrorCode(91);
                    }
                }
            }
            // Reached when no port gave a usable list; prepareCommand keeps whatever code the last
            // attempt set.
            return false;
        }catch (Exception ex) {
            DebugLog.log(ex);
            if (prepareCommand != null)
                prepareCommand.setErrorCode(88);
            return isInstall;
        }
    }

    /** get system info object
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  SystemInfoReq object
     */
    public SystemInfoReq getSystemInfo(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand){
        return getSystemInfo(host, http, serverObj, prepareCommand, timeout);
    }

    /** get system info object
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  SystemInfoReq object
     */
    public SystemInfoReq getSystemInfo(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand, int timeOut){
        SystemInfoReq result = null;
        try {
            // Same port search as isMusicStationInstall, but any non-null parse result is
            // accepted, even one with an empty service list.
            Iterator<Map.Entry<String, Integer>> it = getPortCandidate(host, http, serverObj).entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, Integer> pairs = it.next();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sysinfoReq.cgi", host, pairs.getValue().intValue());
                boolean isHttps = serverObj.getSSL().equals("1") ? true : false;
                DebugLog.log("Command msg -> " + msg);
                String[] strResult = Command_Execution(msg, timeOut, prepareCommand, isHttps, serverObj);
                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersSysInfoReq data = new XMLGettersSettersSysInfoReq();
                            QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                            XMLGettersSettersSysInfoReq apiStatus = (XMLGettersSettersSysInfoReq) parser.getParseData();
                            if(apiStatus != null){
                                result = new SystemInfoReq();
                                result.setModelName(apiStatus.getModelName());
                                result.setInternalModelName(apiStatus.getInternalModelName());
                                result.setPlatform(apiStatus.getPlatform());
                                result.setCustomModelName(apiStatus.getCustomModelName());
                                result.setDisplayModelName(apiStatus.getDisplayModelName());
                                result.setFirmwareVersion(apiStatus.getFirmwareVersion());
                                result.setFirmwareBuild(apiStatus.getFirmwareBuild());
                                result.setFirmwareBuildTime(apiStatus.getFirmwareBuildTime());
                                result.setSpecVersion(apiStatus.getSpecVersion());
                                result.setHostName(apiStatus.getHostName());
                                result.setDemoSiteSupport(apiStatus.getDemoSiteSupport());
                                result.setProxy(apiStatus.getProxy());
                                result.setServiceList(apiStatus.getServiceList());
                                if (prepareCommand != null)
                                    prepareCommand.setErrorCode(81);
                                return result;
                            }
                            if (prepareCommand != null)
                                prepareCommand.setErrorCode(89);
                        } else if (prepareCommand != null)
                            prepareCommand.setErrorCode(91);
                    }
                }
            }
            // Every candidate failed; the last attempt's error code is left on prepareCommand.
            return null;
        }catch (Exception ex) {
            DebugLog.log(ex);
            if (prepareCommand != null)
                prepareCommand.setErrorCode(88);
            // result is always null here because the method returns as soon as it is filled, so an
            // exception always yields null.
            return result;
        }
    }

    /** Get the history list of bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothDeviceHistory(QCL_Session session, QBW_CommandResultController prepareCommand){
        return getBluetoothDeviceHistory(session, prepareCommand, timeout);
    }

    /** Get the history list of bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothDeviceHistory(QCL_Session session, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        QTSHttpMusicAPIResult result = null;

        if (session == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }
        try {
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&type=history", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersBluetoothDeviceHistory data = new XMLGettersSettersBluetoothDeviceHistory();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersBluetoothDeviceHistory apiStatus = (XMLGettersSettersBluetoothDeviceHistory) parser.getParseData();
                    // The bluetooth API reports success as status "1", unlike dmc.php, which uses
                    // "0".
                    if(apiStatus.getStatus().equals("1")) {
                        result.bluetoothDeviceCount = apiStatus.getTotal();
                        // The device list is appended to the list already present on the new
                        // result object rather than replacing it.
                        result.bluetoothDeviceList.addAll(apiStatus.getBluetoothDeviceInfoList());
                        errCode = 81;
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }else
                errCode = 87;
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Scan the bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothScanDevice(QCL_Session session, QBW_CommandResultController prepareCommand){
        return getBluetoothScanDevice(session, prepareCommand, timeout);
    }

    /** Scan the bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothScanDevice(QCL_Session session, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        QTSHttpMusicAPIResult result = null;

        if (session == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }
        try {
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&type=scan", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersBluetoothScanDevice data = new XMLGettersSettersBluetoothScanDevice();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersBluetoothScanDevice apiStatus = (XMLGettersSettersBluetoothScanDevice) parser.getParseData();
                    // Success is a status of "1", the same as the history call.
                    if(apiStatus.getStatus().equals("1")) {
                        result.bluetoothDeviceCount = apiStatus.getTotal();
                        result.bluetoothDeviceList.addAll(apiStatus.getBluetoothDeviceInfoList());
                        errCode = 81;
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }else
                errCode = 87;
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Pair with bluetooth device
     *
     * @param session           QCL_Session  login session
     * @param controller_id     String      controller id
     * @param device_id         String      bluetooth device id
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult bluetoothPairConnectDevice(QCL_Session session, String controller_id, String device_id, QBW_CommandResultController prepareCommand){
        return bluetoothPairConnectDevice(session, controller_id, device_id, prepareCommand, timeout);
    }

    /** Pair with bluetooth device
     *
     * @param session           QCL_Session  login session
     * @param controller_id     String      controller id
     * @param device_id         String      bluetooth device id
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult bluetoothPairConnectDevice(QCL_Session session, String controller_id, String device_id, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        QTSHttpMusicAPIResult result = null;

        // Empty ids are not rejected here, unlike the dmc calls; only null gives code 90.
        if (session == null || controller_id == null || device_id == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return null;
        }
        try {
            // controller_id and device_id go into aid and did without URL encoding.
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=pair", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), controller_id, device_id);
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersBluetoothPairConnectDevice data = new XMLGettersSettersBluetoothPairConnectDevice();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersBluetoothPairConnectDevice apiStatus = (XMLGettersSettersBluetoothPairConnectDevice) parser.getParseData();
                    if(apiStatus.getStatus().equals("1")) {
                        // On success the list holds exactly the one paired device returned by the
                        // server; bluetoothDeviceCount is left unset.
                        result.bluetoothDeviceList.add(apiStatus.getBluetoothDeviceInfo());
                        errCode = 81;
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }else
                errCode = 87;
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Remove bluetooth device
     *
     * @param session           QCL_Session  login session
     * @param controller_id     String      controller id
     * @param device_id         String      bluetooth device id
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  boolean   success or not
     */
    public boolean bluetoothRemoveDevice(QCL_Session session, String controller_id, String device_id, QBW_CommandResultController prepareCommand){
        return bluetoothRemoveDevice(session, controller_id, device_id, prepareCommand, timeout);
    }

}
