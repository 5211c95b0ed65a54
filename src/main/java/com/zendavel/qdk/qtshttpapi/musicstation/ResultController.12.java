package com.zendavel.qdk.qtshttpapi.musicstation;

import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayerStatus;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class ResultController {

    /**
     * Default passed by every overload that takes no timeout. It reaches Command_Execution
     * unchanged, except in the play-now-playing call, which replaces any negative value with 60000
     * ms.
     */
    private int timeout = -1;

    /**
     * Get the DLNA now playing list of a device
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return the now playing list, or null if it could not be fetched
     */
    public QTSHttpMusicAPIResult getDlnaPlaybackList(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        QTSHttpMusicAPIResult result = null;
        // Fails fast with 90 when there is no session or device id, before any request is built.
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return null;
        }
        int status;
        try {
            // The count parameter takes a fresh random value on each call, so two identical
            // requests never produce the same URL. The device id is URL-encoded, and the source is
            // fixed to "dlna".
            String getListCmd = String.format(
                    Locale.US,
                    "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying",
                    session.getServerHost(),
                    session.getPortInt(),
                    getMathRandom(),
                    session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"),
                    "dlna");
            result = getMediaList(getListCmd, session, statusController, timeoutMilliSeconds);
            if(null != result){
                // The firmware check compares version strings, not numbers. For example, "3.8.1"
                // sorts before "4.0.0", so the path filter below applies only to older firmware.
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0){
                    // The parsed media list is expected to be a map holding an array of per-file
                    // maps under "GetFileList". Each entry is read through its "FilePath" key.
                    HashMap<String, Object> nowPlayingMap = (HashMap<String, Object>) result.getResultData();
                    HashMap<String, String>[] nowPlayingList = (HashMap<String, String>[]) nowPlayingMap.get("GetFileList");
                    // firmware before 4.0.0: drop a list whose first entry lies under /share/HDA_DATA
                    if(nowPlayingList.length > 0 && nowPlayingList[0].get("FilePath").contains("/share/HDA_DATA")){
                        result = null;
                    }
                }
            }
            // Reaching this line means the request was built and sent, even if result is null. A
            // null from getMediaList or from the filter above still leaves status at 80.
            status = 80;
        } catch (UnsupportedEncodingException ex) {
            DebugLog.log(ex);
            status = 88;
        }

        // In this method status 80 is never written to the controller, so a code set earlier, such
        // as one from getMediaList, is left in place.
        if ((statusController != null) && (status != 80)) {
            statusController.setErrorCode(status);
        }
        return result;
    }

    /**
     * Get the AirPlay now playing list of a device
     *
     * @param session
     * @param statusController
     * @param deviceID the id of the player
     * @return the now playing list, or null if it could not be fetched
     */
    public QTSHttpMusicAPIResult getAirplayPlaybackList(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return getAirplayPlaybackList(session, statusController, deviceID, timeout);
    }

    /**
     * Get the AirPlay now playing list of a device
     *
     * @param session
     * @param statusController
     * @param deviceID the id of the player
     * @param timeoutMilliSeconds
     * @return the now playing list, or null if it could not be fetched
     */
    public QTSHttpMusicAPIResult getAirplayPlaybackList(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        QTSHttpMusicAPIResult result = null;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return null;
        }
        int status;
        try {
            // Same request as the DLNA list except that source is "airplay".
            String getListCmd = String.format(
                    Locale.US,
                    "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying",
                    session.getServerHost(),
                    session.getPortInt(),
                    getMathRandom(),
                    session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"),
                    "airplay");
            result = getMediaList(getListCmd, session, statusController, timeoutMilliSeconds);
            if(null != result){
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0){
                    HashMap<String, Object> nowPlayingMap = (HashMap<String, Object>) result.getResultData();
                    HashMap<String, String>[] nowPlayingList = (HashMap<String, String>[]) nowPlayingMap.get("GetFileList");
                    // firmware before 4.0.0: drop a list whose first entry lies under /share/HDA_DATA
                    if(nowPlayingList.length > 0 && nowPlayingList[0].get("FilePath").contains("/share/HDA_DATA")){
                        result = null;
                    }
                }
            }
            // Reaching this line means the request was built and sent, even if result is null.
            status = 80;
        } catch (UnsupportedEncodingException ex) {
            DebugLog.log(ex);
            status = 88;
        }

        // Unlike the DLNA variant, this method writes every status, so 80 overwrites whatever
        // getMediaList may have set on the controller.
        if (statusController != null) {
            statusController.setErrorCode(status);
        }
        return result;
    }


    /**
     * Get DMC player status by string
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return QTSHttpMusicAPIResult object if get dmc player status success, Otherwise return null
     */
    public QTSHttpMusicAPIResult getDmcPlayerStatus(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1, which is passed to Command_Execution unchanged.
        return getDmcPlayerStatus(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id get DMC player status by string
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return QTSHttpMusicAPIResult object if a reply was parsed, Otherwise return null
     */
    public QTSHttpMusicAPIResult getDmcPlayerStatus(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        QTSHttpMusicAPIResult result = null;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return null;
        }
        int status;
        try {
            // The device id is URL-encoded with UTF-8. That encoding is always present in Java, so
            // the catch below covers other failures.
            String getStatusCmd = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            // The session id is masked before logging, so the sid value never reaches the log
            // output from this line.
            DebugLog.log("Command msg -> " + getStatusCmd.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(getStatusCmd,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Starts as 91 and stays there when there is no reply, or when the reply lacks a
            // QDocRoot element.
            int resultCode = 91;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    // The result object is created as soon as a QDocRoot reply arrives. A reply
                    // with a non-zero status therefore still returns a non-null result, but its
                    // dmcPlayerStatus is not filled in, and the code is set to 89.
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersDmcPlayerStatus dmcPlayerStatus = new XMLGettersSettersDmcPlayerStatus();
                    QCL_SaxXMLParser xmlController = new QCL_SaxXMLParser(
                            responseMsg[0].getBytes(),
                            dmcPlayerStatus);

                    dmcPlayerStatus = (XMLGettersSettersDmcPlayerStatus) xmlController
                            .getParseData();

                    // The player status is copied only when the parsed status string is exactly
                    // "0".
                    if (dmcPlayerStatus.getStatus().equals("0")) {
                        resultCode = 81;
                        result.dmcPlayerStatus = dmcPlayerStatus.getDmcPlayerStatus();
                    } else {
                        resultCode = 89;
                    }
                }
            }
            // A null reply leaves the code at 91. This differs from the command methods below,
            // which report 80 in that case.
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use now playing list to play dmc
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode play mode
     * @param volume play with specified dmc player volume
     * @return true if success. false if failed
     */
    public boolean setDmcPlayNowPlaying(QCL_Session session, QBW_CommandResultController statusController, String deviceID,
                                        String filePath, QtsMusicStationDefineValue.PlayMode mode, int startMS, int volume) {
        // Uses the class default timeout. That negative value becomes 60000 ms in the full
        // overload.
        return setDmcPlayNowPlaying(session, statusController, deviceID, filePath, mode, startMS, volume, timeout);
    }

    /**
     * Use now playing list to play dmc
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode play mode
     * @param volume play with specified dmc player volume
     * @return true if success. false if failed
     */
    public boolean setDmcPlayNowPlaying(QCL_Session session, QBW_CommandResultController statusController, String deviceID,
                                        String filePath, QtsMusicStationDefineValue.PlayMode mode, int startMS, int volume, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }
        // A file path is required here in addition to the session and device id checks. A null or
        // empty path gives 90 without sending anything.
        if ((filePath == null) || filePath.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        // The play mode is turned into its request string before the try block, so it is worked
        // out even if the request is never sent.
        String playModeStr = getPlayMode(mode);
        int status;

        try {
            // Unlike deviceID, filePath is inserted into the URL exactly as given. startMS and
            // volume are formatted as decimal integers.
            String setPlayNowPlaying = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"),
                    filePath, playModeStr, startMS, volume);

            DebugLog.log("Command msg -> " + setPlayNowPlaying.replace("sid=" + session.getSid(), "sid=***"));
            // a negative timeout falls back to 60 seconds
            String[] responseMsg = Command_Execution(setPlayNowPlaying,
                    timeoutMilliSeconds < 0 ? 60000 : timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Stays 80 only when responseMsg is null. Any non-null reply ends as 81 on success or
            // 91 otherwise.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                // Success requires both a QDocRoot reply and a status tag equal to "0".
                if (responseMsg[0].contains("QDocRoot")) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(responseMsg[0].getBytes());
                    String statusStr = docXmlParser.getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                // A reply that arrived but did not confirm success is reported as 91, whatever its
                // content was.
                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;
    }

    /**
     * Use now playing list to play dmc
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode play mode
     * @param volume play with specified dmc player volume
     * @return true if success. false if failed
     */
    public boolean setDmcPlay(QCL_Session session, QBW_CommandResultController statusController, String deviceID,
                              String filePath, QtsMusicStationDefineValue.PlayMode mode, int startMS, int volume) {
        // The seven-argument setDmcPlay sends the same play-now-playing request as
        // setDmcPlayNowPlaying, using the default timeout.
        return setDmcPlayNowPlaying(session, statusController, deviceID, filePath, mode, startMS, volume, timeout);
    }

    /**
     * Use dmc player id let dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcPlay(QCL_Session session, QBW_CommandResultController statusController, String deviceID){
        // Uses the class default timeout of -1.
        return setDmcPlay(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcPlay(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {

            String setPlay = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=play&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setPlay.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setPlay,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // 80 is kept only when no reply array comes back. In that case the method still
            // returns false.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    // Only a status tag of exactly "0" counts as success. A missing tag or any
                    // other value falls through to 91.
                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            // Any exception, including one from the encoding step, is reported as 88 with a false
            // return.
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id stop dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcStop(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcStop(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id stop dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcStop(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setStop = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=stop&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setStop.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setStop,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id let dmc player pause
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcPause(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcPause(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player pause
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcPause(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setPause = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=pause&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setPause.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setPause,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }

            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }


    /**
     * Use dmc player id let dmc player set next
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcNext(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcNext(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player set next
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcNext(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setNext = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=next&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setNext.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setNext,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id let dmc player set previous
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcPrevious(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcPrevious(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player set previous
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcPrevious(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setPrev = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=prev&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setPrev.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setPrev,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }
        return result;
    }


    /**
     * Use dmc player id do seek action
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param seekTime the time to do seek
     * @return true if success. false if failed
     */
    public boolean setDmcSeek(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int seekTime) {
        // Uses the class default timeout of -1.
        return setDmcSeek(session, statusController, deviceID, seekTime, timeout);
    }

    /**
     * Use dmc player id do seek action
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param seekTime the time to do seek
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcSeek(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int seekTime, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        // Negative seek times are clamped to 0, so for example -5 is sent as s=0. Values above the
        // track length are sent as given.
        if (seekTime <= 0) {
            seekTime = 0;
        }

        int status;

        try {
            // The seek time is sent in the s parameter as a plain decimal integer.
            String setSeek = String
                    .format(Locale.US,
                            "://%s:%d/musicstation/api/dmc.php?a=seek&count=%s&sid=%s&d=%s&s=%s",
                            session.getServerHost(), session.getPortInt(),
                            getMathRandom(), session.getSid(),
                            URLEncoder.encode(deviceID, "UTF-8"), seekTime);

            DebugLog.log("Command msg -> " + setSeek.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setSeek,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id do play jump function
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param offset the start position from now playing list
     * @return true if success. false if failed
     */
    public boolean setDmcJump(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int offset) {
        // Uses the class default timeout of -1.
        return setDmcJump(session, statusController, deviceID, offset, timeout);
    }

    /**
     * Use dmc player id do play jump function
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param offset the start position from now playing list
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcJump(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int offset, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            // The offset is sent in the o parameter as given, with no range check, so negative
            // values reach the server unchanged.
            String setjump = String
                    .format(Locale.US,
                            "://%s:%d/musicstation/api/dmc.php?a=jump&count=%s&sid=%s&d=%s&o=%s",
                            session.getServerHost(), session.getPortInt(),
                            getMathRandom(), session.getSid(),
                            URLEncoder.encode(deviceID, "UTF-8"), offset);

            DebugLog.log("Command msg -> " + setjump.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setjump,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id set dmc repeat mode
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode dmc repeat mode, 1 to 3
     * @return true if success. false if failed
     */
    public boolean setDmcRepeatMode(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int mode) {
        // Uses the class default timeout of -1.
        return setDmcRepeatMode(session, statusController, deviceID, mode, timeout);
    }

    /**
     * Use dmc player id set dmc repeat mode
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode dmc repeat mode, 1 to 3
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcRepeatMode(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int mode, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        // Modes outside 1 to 3 are rejected with 90 before any request is sent. A value of 0 or 4,
        // for example, returns false at once.
        if (mode < 1 || mode > 3) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int finalMode = mode;

        if (finalMode <= 0) {
            finalMode = 1;
        }

        int status;

        try {
            // The validated mode goes in the r parameter as a decimal integer.
            String setRepeatMode = String
                    .format(Locale.US,
                            "://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&r=%s",
                            session.getServerHost(), session.getPortInt(),
                            getMathRandom(), session.getSid(),
                            URLEncoder.encode(deviceID, "UTF-8"), finalMode);

            DebugLog.log("Command msg -> " + setRepeatMode.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setRepeatMode,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id set dmc volume
     *
     * @param session
     * @param statusController
     * @param deviceID the device id of dlna
     * @param volume the volume setting of dlna
     * @return true if success. false if failed
     */
    public boolean setDmcVolume(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int volume) {
        // Uses the class default timeout, like the other short overloads.
        return setDmcVolume(session, statusController, deviceID, volume, timeout);
    }

}
