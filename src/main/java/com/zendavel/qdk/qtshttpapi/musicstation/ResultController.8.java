package com.zendavel.qdk.qtshttpapi.musicstation;

import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ResultController {
    /**
     * -1 is passed through as the timeout to the execution helpers by every overload that takes no
     * explicit timeout.
     */
    private int timeout = -1;
    /**
     * Starts false and is never set in this class, so canMusicRemote() returns false unless it is
     * changed elsewhere.
     */
    private boolean canMusicRemote = false;

    /**
     * Adds the given link IDs to My Favorite in one request. Returns true only when the reply is a
     * QDocRoot document whose status tag is "1".
     */
    public boolean addMyFavoriteMethod2(QCL_Session session, QBW_CommandResultController resultController, int[] audioIdList, int timeout) {
        // A null array fails with code 90 before any request. An empty array still sends a request
        // with an empty linkidlist.
        if (audioIdList == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String linkidlist = "";
            // Joins the IDs with commas and no trailing separator; for example, {3, 7, 12} becomes
            // "3,7,12".
            for (int i = 0; i < audioIdList.length; i++) {
                linkidlist += audioIdList[i];

                if (i < (audioIdList.length - 1)) {
                    linkidlist += ",";
                }
            }

            final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), linkidlist);

            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, session.getServer());

            // A null result, or a null first element, returns false without setting any error code
            // here. Only a non-QDocRoot reply sets 91.
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null) {
                    // A QDocRoot reply whose status is not "1" also returns false and leaves the
                    // error code as it was.
                    if (strResult[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                        String tempValue = xmlParser.getTagValue("status");
                        if (tempValue != null && tempValue.equals("1")) {
                            if (resultController != null) {
                                resultController.setErrorCode(81);
                            }
                            return true;
                        }
                    } else {
                        if (resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * Uses the instance timeout, which starts at -1 and is never changed in this class.
     */
    public boolean removeMyFavorite(QCL_Session session, QBW_CommandResultController resultController, String xml) {
        return removeMyFavorite(session, resultController, xml, timeout);
    }

    /**
     * The xml argument is inserted into the query as given, with no URL encoding, so the caller
     * has to supply it already encoded.
     */
    public boolean removeMyFavorite(QCL_Session session, QBW_CommandResultController resultController, String xml, int timeout) {
        if (xml == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), xml);

            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, session.getServer());

            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null) {
                    if (strResult[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                        String tempValue = xmlParser.getTagValue("status");
                        if (tempValue != null && tempValue.equals("1")) {
                            if (resultController != null) {
                                resultController.setErrorCode(81);
                            }
                            return true;
                        }
                    } else {
                        if (resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * This array overload goes through removeMyFavoriteMethod2, which takes link IDs, and not
     * through the XML variant above.
     */
    public boolean removeMyFavorite(QCL_Session session, QBW_CommandResultController resultController, int[] audioIdList) {
        return removeMyFavoriteMethod2(session, resultController, audioIdList, timeout);
    }

    /**
     * Same request as the add operation, but with act=delete. The null, empty and status handling
     * are identical.
     */
    public boolean removeMyFavoriteMethod2(QCL_Session session, QBW_CommandResultController resultController, int[] audioIdList, int timeout) {
        if (audioIdList == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String linkidlist = "";
            for (int i = 0; i < audioIdList.length; i++) {
                linkidlist += audioIdList[i];

                if (i < (audioIdList.length - 1)) {
                    linkidlist += ",";
                }
            }

            final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), linkidlist);

            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, session.getServer());

            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null) {
                    if (strResult[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                        String tempValue = xmlParser.getTagValue("status");
                        if (tempValue != null && tempValue.equals("1")) {
                            if (resultController != null) {
                                resultController.setErrorCode(81);
                            }
                            return true;
                        }
                    } else {
                        if (resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * Downloads the file into saveFile and returns whatever getFile_Execution returns. It returns
     * -1 with code 90 when any required argument is null, and -1 with code 88 on an exception.
     */
    public int getFileFromServer(QCL_Session session, QBW_CommandResultController resultController, File saveFile, String source, String filepath, QCL_PercentageListener listener, boolean transcode) {
        if (session == null || saveFile == null || source == null || filepath == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return -1;
        }
        try {
            final String msg = "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone";
            // The argument order is intentional: filepath fills f= and source fills ext=. Neither
            // is URL-encoded here.
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), filepath, source);
            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            return getFile_Execution(strUrl, timeout, saveFile, listener, resultController, useSSL, transcode, session.getServer());
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
            return -1;
        }
    }

    /**
     * Uses the same URL as the download, but no SSL flag is passed to getFileSize.
     */
    public int getFileSizeFromServer(QCL_Session session, QBW_CommandResultController resultController, String source, String filepath) {
        if (session == null || source == null || filepath == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return -1;
        }
        try {
            final String msg = "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), filepath, source);
            DebugLog.log("Command msg -> " + strUrl);
            return getFileSize(strUrl, timeout, resultController, session.getServer());
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
            return -1;
        }
    }

    public boolean canMusicRemote() {
        return canMusicRemote;
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackList(QCL_Session session, QBW_CommandResultController resultController) {
        return getMusicRemotePlaybackList(session, null, resultController, timeout);
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackList(QCL_Session session, String deviceName, QBW_CommandResultController resultController) {
        return getMusicRemotePlaybackList(session, deviceName, resultController, timeout);
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackList(QCL_Session session, String deviceName, QBW_CommandResultController resultController, int timeout) {
        // Unlike the other requests, this method does not check session for null, so a null
        // session throws a NullPointerException from here.
        final String msg = "://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s";
        String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid());

        // A non-empty device name is appended as did=. A name containing "HDMI" also switches the
        // source from usb to alsa_hdmi. A null or empty name leaves the default usb source.
        if (deviceName != null && !deviceName.equals("")) {
            strUrl += "&did=" + deviceName;
            if (deviceName.contains("HDMI")) {
                strUrl = strUrl.replace("&source=usb", "&source=alsa_hdmi");
            }
        }

        QTSHttpMusicAPIResult qtsHttpAPIResult =getMediaList(strUrl, session, resultController, timeout);
        // On firmware below 4.0.0, a now-playing list whose first entry lies under /share/HDA_DATA
        // is reported as null, the same as a failed request. Only the first entry is checked.
        if(qtsHttpAPIResult != null && session.getFirmwareVersion().compareTo("4.0.0") < 0) {
            Object object = qtsHttpAPIResult.getResultData();
            if(object != null){
                // The result data is assumed to be a QCL_AudioListInfo. Any other type throws
                // ClassCastException here, and nothing in this method catches it.
                QCL_AudioListInfo audioListInfo = (QCL_AudioListInfo)object;
                ArrayList<QCL_AudioEntry> audioEntryList = audioListInfo.getAudioEntryList();
                if(audioEntryList != null && audioEntryList.size()>0){
                    if(audioEntryList.get(0).getFilePath().contains("/share/HDA_DATA")){
                        return null;
                    }
                }
            }
        }
        return qtsHttpAPIResult;
    }

    public boolean setMusicRemotePlaybackList(QCL_Session session, QBW_CommandResultController resultController, ArrayList<QCL_AudioEntry> audioEntryList) {
        return setMusicRemotePlaybackList(session, resultController, audioEntryList, timeout);
    }

    public boolean setMusicRemotePlaybackList(QCL_Session session, QBW_CommandResultController resultController, ArrayList<QCL_AudioEntry> audioEntryList, int timeout) {
        if (session == null || audioEntryList == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        boolean ret = false;
        ArrayList<ArrayList<QCL_AudioEntry>> audioEntryLists = new ArrayList<>();
        int sendMax = 600;
        // Lists of more than 600 entries are split into chunks of at most 600, each sent as its
        // own request. For 1300 entries: 1300 / 600 = 2 with remainder 100, so sendTimes becomes 3
        // and the chunks are [0,600), [600,1200) and [1200,1300). For exactly 1200 there is no
        // remainder, so there are two full chunks. A list of 600 or fewer is sent as one unchanged
        // chunk.
        if (audioEntryList.size() > sendMax) {
            int sendTimes = audioEntryList.size() / sendMax;
            if ((audioEntryList.size() % 600) > 0) {
                sendTimes += 1;
            }
            // The chunks are copied from a separate copy of the caller's list, so each sendList
            // owns its entries rather than being a subList view.
            ArrayList<QCL_AudioEntry> allList = new ArrayList<>();
            allList.addAll(audioEntryList);
            ArrayList<QCL_AudioEntry> sendList;
            for (int i = 0; i < sendTimes; i++) {
                sendList = new ArrayList<>();
                // Every chunk except the last takes a full 600 entries. The last one runs to the
                // end of the list, so it holds the remainder, or a full 600 when the size divides
                // evenly.
                if (i < sendTimes - 1) {
                    sendList.addAll(allList.subList((i * sendMax), ((i * sendMax) + sendMax)));
                } else {
                    sendList.addAll(allList.subList((i * sendMax), audioEntryList.size()));
                }
                audioEntryLists.add(sendList);
            }
        } else {
            audioEntryLists.add(audioEntryList);
        }

        // An empty input list still yields one chunk, which posts an empty <datas></datas>
        // document.
        for (ArrayList<QCL_AudioEntry> sendList : audioEntryLists) {
            // each chunk has to succeed on its own
            ret = false;
            try {
                StringBuilder songList = new StringBuilder();
                songList.append("<datas>");

                for (int i = 0; i < sendList.size(); i++) {
                    DebugLog.log("setMusicRemotePlaybackList: fileName = " + sendList.get(i).getFileName());
                    String songID = sendList.get(i).getSongID();
                    String linkID = sendList.get(i).getLinkID();
                    songList.append("<data>")
                            .append("<SongID>")
                            .append("<![CDATA[")
                            .append(songID)
                            .append("]]>")
                            .append("</SongID>")
                            .append("<LinkID>")
                            .append("<![CDATA[")
                            .append(linkID)
                            .append("]]>")
                            .append("</LinkID>")
                            .append("</data>");
                }
                songList.append("</datas>");

                String version = session.getFirmwareVersion();
                // Firmware below 4.0.0 gets savetoserver=1 and newer firmware gets 2. The
                // comparison is lexicographic on strings, so it is only exact while the version
                // parts being compared have the same number of digits.
                String saveToServer = "2";
                if (version.compareTo("4.0.0") < 0) {
                    saveToServer = "1";
                }

                final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s";
                // The whole XML playlist is URL-encoded in UTF-8 before it goes into the query
                // string. Encoding a literal "UTF-8" can still be declared to throw
                // UnsupportedEncodingException, which is why that exception gets its own catch
                // below.
                String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(), saveToServer, URLEncoder.encode(songList.toString(), "UTF-8"));

                if (strUrl != null && !strUrl.equals("")) {
                    String post;
                    // The formatted URL is split at the first '?' into the endpoint and a POST
                    // body, so the long postxml is sent as the body rather than in the URL. The
                    // URL-encoded XML contains no literal '?', so temp has exactly two parts.
                    String[] temp = strUrl.split("\\?");
                    strUrl = temp[0];
                    strUrl = (strUrl != null ? strUrl : "");
                    post = temp[1];
                    post = (post != null ? post : "");

                    boolean useSSL = session.getSSL().equals("https://");
                    DebugLog.log("Command msg -> " + strUrl);
                    String[] strResult = Command_Execution(strUrl, post, timeout, resultController, useSSL, session.getServer());

                    if (strResult != null) {
                        DebugLog.log("result[0]: " + strResult[0]);
                        if (strResult[0] != null) {
                            if (strResult[0].contains("QDocRoot")) {
                                QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                                String tempValue = xmlParser.getTagValue("status");
                                if (tempValue != null && tempValue.equals("1")) {
                                    ret = true;
                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                }
                            }
                        }
                        // Any response that arrives but lacks a QDocRoot document with status "1"
                        // overwrites the success code with 91, even if 81 was set by an earlier
                        // chunk.
                        if (!ret && resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(99);
                }
                ret = false;
            } catch (Exception e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(88);
                }
                ret = false;
            }

            // The loop stops at the first chunk that fails, so earlier chunks may already be saved
            // on the server while later ones are never sent. The error code left on
            // resultController comes from the chunk that failed.
            if(ret == false){
                return ret;
            }
        }

        return ret;
    }



    /**
     * Tries each candidate port in turn with a system session ID obtained from the given
     * credentials. The first QDocRoot reply with a non-empty authPassed value ends the loop, and
     * the method returns true only if that value is "1".
     */
    public boolean musicStationEnable(String user, String password, QCL_Server server, QBW_CommandResultController resultController) {
        return musicStationEnable(user, password, server, resultController, timeout);
    }

    public boolean musicStationEnable(String user, String password, QCL_Server server, QBW_CommandResultController resultController, int timeout) {
        if (server == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String sysAuthSession = getSystemAuthSID(user, password, server, resultController);

            HashMap<String, Integer> portCandidate = getPortCandidate(user, password, server);
            // HashMap iteration order is unspecified, so the order in which ports are tried is not
            // fixed.
            for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
                final String msg = "://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s";
                String strUrl = String.format(Locale.US, msg, user, entry.getValue().intValue(), sysAuthSession);

                DebugLog.log("Command msg -> " + strUrl);
                boolean useSSL = server.getSSL().equals("1");
                String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, server);

                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersAPPRequest getterSetters = new XMLGettersSettersAPPRequest();
                            QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(strResult[0].getBytes(), getterSetters);
                            Object tmpParsedData = saxXMLParser.getParseData();
                            getterSetters = (XMLGettersSettersAPPRequest) tmpParsedData;

                            // A QDocRoot reply with an empty authPassed sets code 89 and moves on
                            // to the next port. If every port ends this way, the method returns
                            // false with 89 left set.
                            if (!(getterSetters.getAuthPassed().equals(""))) {
                                String ret = getterSetters.getAuthPassed();
                                if (resultController != null) {
                                    resultController.setErrorCode(81);
                                }
                                return ret.equals("1");
                            } else {
                                if (resultController != null) {
                                    resultController.setErrorCode(89);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * This overload calls musicStationEnable, not the five-argument musicStationEnable2.
     */
    public boolean musicStationEnable2(String user, String password, QCL_Server server, QBW_CommandResultController resultController) {
        return musicStationEnable(user, password, server, resultController, timeout);
    }

    /**
     * Same flow as musicStationEnable, but with the qpkg subfunction, apply=3 and
     * qname=MusicStation.
     */
    public boolean musicStationEnable2(String user, String password, QCL_Server server, QBW_CommandResultController resultController, int timeout) {
        if (server == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String sysAuthSession = getSystemAuthSID(user, password, server, resultController);

            HashMap<String, Integer> portCandidate = getPortCandidate(user, password, server);
            for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
                final String msg = "://%s:%d/cgi-bin/application/appRequest.cgi?&sid=%s&subfunc=qpkg&apply=3&qname=MusicStation";
                String strUrl = String.format(Locale.US, msg, user, entry.getValue().intValue(), sysAuthSession);

                DebugLog.log("Command msg -> " + strUrl);
                boolean useSSL = server.getSSL().equals("1");
                String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, server);

                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersAPPRequest getterSetters = new XMLGettersSettersAPPRequest();
                            QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(strResult[0].getBytes(), getterSetters);
                            Object tmpParsedData = saxXMLParser.getParseData();
                            getterSetters = (XMLGettersSettersAPPRequest) tmpParsedData;

                            if (!(getterSetters.getAuthPassed().equals(""))) {
                                String ret = getterSetters.getAuthPassed();
                                if (resultController != null) {
                                    resultController.setErrorCode(81);
                                }
                                return ret.equals("1");
                            } else {
                                if (resultController != null) {
                                    resultController.setErrorCode(89);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    public boolean saveID3Info(QCL_Session session, QBW_CommandResultController resultController, String saveInfoXmlData, QCL_AudioEntry newAudioEntry) {
        return saveID3Info(session, resultController, saveInfoXmlData, newAudioEntry, timeout);
    }
}
