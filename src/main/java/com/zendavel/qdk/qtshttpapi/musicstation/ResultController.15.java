package com.zendavel.qdk.qtshttpapi.musicstation;

import android.content.Context;
import com.zendavel.qdk.qtshttpapi.util.Command;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared helper for the Music Station Bluetooth and media-list calls. Each call reports its
 * outcome through the optional QBW_CommandResultController and also returns a boolean or a result
 * object.
 */
public class ResultController {
    /**
     * Used by the overloads that take no timeout. It stays -1 unless something else assigns it,
     * and it is passed on unchanged to the command layer.
     */
    private int timeout = -1;
    private Context context;

    /**
     * Per-server state holder. Only the verified period has synchronized access, so the other
     * fields should be set before the holder is shared between threads.
     */
    private static class ResultControllerInfo
    {
        private QCL_Server server = null;
        private int nasFirmwareVersion = 0;
        private String systemSID = "";
        private boolean isSystemAdmin = false;
        /**
         * -1 marks a period that has not been set yet.
         */
        private long verfiedPeriod = -1;

        public QCL_Server getServer() {
            return server;
        }

        public void setServer(QCL_Server server) {
            this.server = server;
        }

        public int getNasFirmwareVersion() {
            return nasFirmwareVersion;
        }

        public void setNasFirmwareVersion(int nasFirmwareVersion) {
            this.nasFirmwareVersion = nasFirmwareVersion;
        }

        public String getSystemSID() {
            return systemSID;
        }

        public void setSystemSID(String systemSID) {
            this.systemSID = systemSID;
        }

        public boolean isSystemAdmin() {
            return isSystemAdmin;
        }

        public void setSystemAdmin(boolean systemAdmin) {
            isSystemAdmin = systemAdmin;
        }

        public synchronized long getVerfiedPeriod() {
            return verfiedPeriod;
        }

        public synchronized void setVerfiedPeriod(long verfiedPeriod) {
            this.verfiedPeriod = verfiedPeriod;
        }
    }

    /**
     * Sends the "stop" controller action for one device on one adapter. Error codes: 90 for
     * missing or empty arguments (nothing is sent), 88 when any exception is thrown, 91 when a
     * response arrives without status 1, 81 on success, and 80 when the command returns no
     * response array.
     */
    public boolean setBluetoothStop(QCL_Session session,
                                    String adapterAddress, String deviceAddress,
                                    QBW_CommandResultController resultController,
                                    int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        // Both addresses must be non-null and non-empty. Otherwise no request is made and only
        // code 90 is reported.
        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")))
        {
            try
            {
                // The URL has no scheme. Command_Execution gets the HTTPS choice as a separate
                // flag taken from the session. Only the device address is URL-encoded; the adapter
                // address and sid go in as given. The count parameter gets a new getMathRandom()
                // value on every call.
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=stop",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),session.getSid(),
                        adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"));
                DebugLog.log("Command msg -> " + msg);
                // A null array leaves the error code at 80 and the result false. This is the only
                // outcome where 91 is not reported after a request was sent.
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null)
                {
                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    // The status is read only from a QDocRoot XML body. Any other body, a missing
                    // status tag, or any status other than "1" counts as failure.
                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    // A response that arrived but did not confirm success is reported as 91, not
                    // 80.
                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            // The controller is optional. A null one just means the error code is dropped.
            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);

            }
            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothVolume(QCL_Session session,
                                      String adapterAddress, String deviceAddress,
                                      int valume,
                                      QBW_CommandResultController resultController)
    {
        return setBluetoothVolume(session, adapterAddress, deviceAddress, valume, resultController, timeout);
    }

    /**
     * Sets the device volume. Values outside 0..100 are rejected with code 90 before anything is
     * sent, so the clamp below never changes a value that reaches it. The result codes are the
     * same as for setBluetoothStop.
     */
    public boolean setBluetoothVolume(QCL_Session session,
                                      String adapterAddress, String deviceAddress,
                                      int valume,
                                      QBW_CommandResultController resultController,
                                      int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                    (deviceAddress != null && !deviceAddress.equals("")) &&
                    (valume >= 0 && valume <= 100)
        )
        {
            try
            {
                int middVolume = valume;
                if(middVolume < 0)
                {
                    middVolume = 0;
                }
                else if(middVolume > 100)
                {
                    middVolume = 100;
                }

                // The volume is sent as the v parameter. For example, 35 becomes "&v=35".
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&v=%s&type=setvolume",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),
                    session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"),
                    middVolume);
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothRepeatMode(QCL_Session session,
                                          String adapterAddress, String deviceAddress,
                                          int repeat,
                                          QBW_CommandResultController resultController)
    {
        return setBluetoothRepeatMode(session, adapterAddress, deviceAddress, repeat, resultController, timeout);
    }

    /**
     * Sets the repeat mode. Only 1, 2 or 3 pass the guard; anything else gets code 90 and no
     * request. The result codes are the same as for setBluetoothStop.
     */
    public boolean setBluetoothRepeatMode(QCL_Session session,
                                          String adapterAddress, String deviceAddress,
                                          int repeat,
                                          QBW_CommandResultController resultController,
                                          int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")) &&
                (repeat >= 1 && repeat <= 3)
        )
        {
            try
            {
                int repeatMode = repeat;
                if(repeat <= 0)
                {
                    repeatMode = 1;
                }

                // The repeat mode goes out as the r parameter. For example, 2 becomes "&r=2".
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&r=%s&type=setrepeatmode",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),
                        session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"),
                        repeatMode);
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothShuffleMode(QCL_Session session,
                                           String adapterAddress, String deviceAddress,
                                           int shuffle,
                                           QBW_CommandResultController resultController)
    {
        return setBluetoothShuffleMode(session, adapterAddress, deviceAddress, shuffle, resultController, timeout);
    }

    /**
     * Sets the shuffle mode. Unlike volume and repeat, the value is not part of the guard, so
     * out-of-range input is still sent, as 0.
     */
    public boolean setBluetoothShuffleMode(QCL_Session session,
                                           String adapterAddress, String deviceAddress,
                                           int shuffle,
                                           QBW_CommandResultController resultController,
                                           int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals(""))
        )
        {
            try
            {
                // Out-of-range values fall back to shuffle off
                int shuffleMode = shuffle;
                if(shuffle < 0 || shuffle > 1)
                {
                    shuffleMode = 0;
                }

                // The shuffle mode is sent as the shuffle parameter. For example, 5 becomes
                // "&shuffle=0".
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&shuffle=%s&type=setshufflemode",
                        session.getServerHost(), session.getPortInt(), getMathRandom(),
                        session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"),
                        shuffleMode);
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothConnectDevice(QCL_Session session,
                                             String adapterAddress, String deviceAddress,
                                             QBW_CommandResultController resultController)
    {
        return setBluetoothConnectDevice(session, adapterAddress, deviceAddress, resultController, timeout);
    }

    /**
     * Asks the server to connect the device ("conn"). The result codes are the same as for
     * setBluetoothStop.
     */
    public boolean setBluetoothConnectDevice(QCL_Session session,
                                             String adapterAddress, String deviceAddress,
                                             QBW_CommandResultController resultController,
                                             int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")))
        {
            try
            {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=conn",
                        session.getServerHost(), session.getPortInt(), getMathRandom(),
                        session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"));
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothDisconnectDevice(QCL_Session session,
                                                String adapterAddress, String deviceAddress,
                                                QBW_CommandResultController resultController)
    {
        return setBluetoothDisconnectDevice(session, adapterAddress, deviceAddress, resultController, timeout);
    }

    /**
     * Asks the server to disconnect the device ("disconn"). The result codes are the same as for
     * setBluetoothStop.
     */
    public boolean setBluetoothDisconnectDevice(QCL_Session session,
                                                String adapterAddress, String deviceAddress,
                                                QBW_CommandResultController resultController,
                                                int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")))
        {
            try
            {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=disconn",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),session.getSid(),
                        adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"));
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Fetches song info for a list of link ids using the class-level timeout. Returns null and
     * reports 90 when the session or the list is null.
     */
    public QTSHttpMusicAPIResult getSongsInfo(QCL_Session session,
                                              ArrayList<String> linkidIdList,
                                              QBW_CommandResultController resultController)
    {
        if(session != null && linkidIdList != null)
        {
            // Ids are joined with commas and no trailing comma. For example, ["a","b","c"] becomes
            // "a,b,c". An empty list still sends a request with an empty linkidlist. The ids are
            // not URL-encoded.
            String linkidlist = "";
            for(int i = 0; i < linkidIdList.size(); i++)
            {
                linkidlist += linkidIdList.get(i);
                if(i < linkidIdList.size() - 1)
                {
                    linkidlist += ",";
                }
            }

            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs_info&sid=%s&linkidlist=%s",
                    session.getServerHost(), session.getPortInt(), session.getSid(), linkidlist);
            return getMediaList(msg, session, resultController, timeout);
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return null;
    }

    // Ports to try: the system port, the given port and a default one for the protocol
    private HashMap<String, Integer> getPortCandidate(String httpProtocol,String portValue, QCL_Server server)
    {
        int systemPort = getSystemPort(httpProtocol,portValue, server);
        HashMap<String, Integer> portCandidates = new HashMap<String, Integer>();

        portCandidates.put(Integer.toString(systemPort), systemPort);

        if(!Integer.toString(systemPort).equals(portValue))
        {
            // portValue must be a decimal integer here, or parseInt throws NumberFormatException.
            // It is added only when it differs from the system port's text.
            portCandidates.put(portValue, Integer.parseInt(portValue));
        }

        // SSL servers ("1") get 443 as a fallback; all others get 8080. Neither is added when the
        // same key is already present.
        if((server.getSSL()).equals("1"))
        {
            if(portCandidates.get("443") == null)
            {
                portCandidates.put("443", 443);
            }
        }
        else
        {
            if(portCandidates.get("8080") == null)
            {
                portCandidates.put("8080", 8080);
            }
        }

        return portCandidates;
    }

    /**
     * URLEncoder turns spaces into "+". This rewrites every "+" as "%20". For example, "a+b"
     * becomes "a%20b". A literal "+" in the original text is encoded as "%2B" by URLEncoder, so it
     * is not affected when the input is already encoded.
     */
    private String replaceBlank(String origin)
    {
        if(origin.contains("+"))
        {
            return origin.replace("+", "%20");
        }

        return origin;
    }

    /**
     * Builds a fresh Command for each call with the shared context, and returns whatever size that
     * Command reports.
     */
    private int getFileSize(String msg, int timeout, QBW_CommandResultController resultController, QCL_Server server)
    {
        Command cmd = new Command(context, msg, timeout,server);
        return cmd.getFileSize(resultController);
    }

    public void cancelGetFileFromServer()
    {
    }

    /**
     * Maps a play mode to the text sent to the server. The combined shuffle modes drop the shuffle
     * part: SHUFFLE_REPEAT sends "REPEAT" and SHUFFLE_REPEAT_ONE sends "REPEAT_ONE". Any other
     * value falls back to "NORMAL".
     */
    private String getPlayMode(QtsMusicStationDefineValue.PlayMode playMode)
    {
        String mode = "NORMAL";
        switch (playMode)
        {
            case NORMAL:
                mode = "NORMAL";
                break;

            case SHUFFLE:
                mode = "SHUFFLE";
                break;

            case REPEAT:
                mode = "REPEAT";
                break;

            case REPEAT_ONE:
                mode = "REPEAT_ONE";
                break;

            case SHUFFLE_REPEAT:
                mode = "REPEAT";
                break;

            case SHUFFLE_REPEAT_ONE:
                mode = "REPEAT_ONE";
                break;

            default:
                mode = "NORMAL";
                break;
        }

        return mode;
    }
}
