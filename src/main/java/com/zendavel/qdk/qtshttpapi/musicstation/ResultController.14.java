package com.zendavel.qdk.qtshttpapi.musicstation;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceStatus;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ResultController {
    /**
     * -1 is passed through as the timeout of the overloads that take no timeout. Its meaning is
     * decided by Command_Execution.
     */
    private int timeout = -1;

    public boolean setBluetoothStop(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController) {
        return setBluetoothStop(session, aid, did, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getBluetoothPlaylist(QCL_Session session, String did, QBW_CommandResultController commandResultController) {
        return getBluetoothPlaylist(session, did, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getBluetoothPlaylist(QCL_Session session, String did, QBW_CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult ret = null;
        // A null or empty did is rejected with 90 before any request is made, and the method
        // returns null.
        if (session == null || did == null || did.equals("")) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            ret = null;
        } else {
            int error_code;
            try {
                // count carries getMathRandom(), so each request URL differs. Only did is
                // URL-encoded, while sid and the host are inserted as they are.
                String strMediaListPath = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=bluetooth&type=nowplaying", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(did, "UTF-8"));
                QTSHttpMusicAPIResult mediaList = getMediaList(strMediaListPath, session, commandResultController, timeout);
                ret = mediaList;
                // Before firmware 4.0.0, a playlist whose first entry lies under /share/HDA_DATA is dropped
                if (mediaList != null && session.getFirmwareVersion().compareTo("4.0.0") < 0) {
                    QCL_AudioListInfo mediaListInfo = (QCL_AudioListInfo) mediaList.getResultData();
                    if (mediaListInfo != null) {
                        ArrayList<QCL_AudioEntry> resultList = mediaListInfo.getAudioEntryList();
                        if (resultList != null && resultList.size() > 0 && resultList.get(0).getFilePath().contains("/share/HDA_DATA"))
                            ret = null;
                    }
                }
                // With a controller, the code getMediaList left in it is reported again unchanged.
                // Without one, the local code is 81 when data came back and 89 otherwise, but it
                // is never stored anywhere.
                if (commandResultController != null) {
                    error_code = commandResultController.getErrorCode();
                } else {
                    error_code = 89;
                    if (ret != null && ret.getResultData() != null)
                        error_code = 81;
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                error_code = 88;
                ret = null;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return ret;
    }

    public boolean setBluetoothPlay(QCL_Session session, String aid, String did, String file, int repeat, int attenuation, int speed, int shuffle, QBW_CommandResultController commandResultController) {
        return setBluetoothPlay(session, aid, did, file, repeat, attenuation, speed, shuffle, commandResultController, timeout);
    }

    public boolean setBluetoothPlay(QCL_Session session, String aid, String did, String file, int repeat, int attenuation, int speed, int shuffle, QBW_CommandResultController commandResultController, int timeout) {
        int error_code = 80;
        boolean result = false;
        if (session == null || aid == null || aid.equals("") || did == null || did.equals("") || file == null || file.equals("")) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            result = false;
        } else {
            try {
                // repeat is kept within 1 to 3 and shuffle within 0 to 1. Values out of range fall
                // back to 1 and 0. attenuation and speed are sent unchecked.
                if (repeat < 1 || repeat > 3)
                    repeat = 1;
                if (shuffle < 0 || shuffle > 1)
                    shuffle = 0;
                // file and aid go into the query without URL-encoding, so callers must pass values
                // that are already safe for a URL. did is encoded.
                String strBluetoothPlay = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&f=%s&r=%s&s=%s&v=%s&type=play&shuffle=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), aid, URLEncoder.encode(did, "UTF-8"), file, repeat, attenuation, speed, shuffle);
                DebugLog.log("Command msg -> " + strBluetoothPlay);
                String values[] = Command_Execution(strBluetoothPlay, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                if (values != null) {
                    DebugLog.log("result[0]: " + values[0]);
                    if (values[0] != null && values[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(values[0].getBytes());
                        String status = xmlParser.getTagValue("status");
                        // Success is only a QDocRoot reply with status "1". Any other reply gives
                        // 91, and a null reply leaves the starting code of 80.
                        if (status != null && status.equals("1")) {
                            error_code = 81;
                            result = true;
                        }
                    }
                    if (!result)
                        error_code = 91;
                }
            } catch (Exception e2) {
                DebugLog.log(e2);
                error_code = 88;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return result;
    }

    public QTSHttpMusicAPIResult getBluetoothDeviceStatus(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController) {
        return getBluetoothDeviceStatus(session, aid, did, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getBluetoothDeviceStatus(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult ret = null;
        int error_code = 88;
        // Empty aid or did is not rejected here, unlike in setBluetoothPlay. Neither value is
        // URL-encoded in the request.
        if (session == null || aid == null || did == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            ret = null;
        } else {
            try {
                String strBluetoothDeviceStatus = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&aid=%s&did=%s&type=get_one", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), aid, did);
                DebugLog.log("Command msg -> " + strBluetoothDeviceStatus);
                String values[] = Command_Execution(strBluetoothDeviceStatus, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                if (values != null) {
                    DebugLog.log("result[0]: " + values[0]);
                    if (values[0] != null && values[0].contains("QDocRoot")) {
                        ret = new QTSHttpMusicAPIResult();
                        XMLGettersSettersBluetoothDeviceStatus xmlGetSetBluetoothDeviceStatus = new XMLGettersSettersBluetoothDeviceStatus();
                        QCL_SaxXMLParser xmlParser = new QCL_SaxXMLParser(values[0].getBytes(), xmlGetSetBluetoothDeviceStatus);
                        xmlGetSetBluetoothDeviceStatus = (XMLGettersSettersBluetoothDeviceStatus) xmlParser.getParseData();
                        // A parsed reply with a null status throws a NullPointerException. That
                        // exception is caught as 88, but ret stays a non-null result that carries
                        // no device info.
                        if (xmlGetSetBluetoothDeviceStatus.getStatus().equals("1")) {
                            error_code = 81;
                            ret.bluetoothDeviceStatus = xmlGetSetBluetoothDeviceStatus.getBluetoothDeviceInfo();
                        } else {
                            error_code = 89;
                        }
                    } else {
                        error_code = 91;
                        ret = null;
                    }
                } else {
                    // A null reply from Command_Execution is reported as 87 here. setBluetoothPlay
                    // leaves it at 80 instead.
                    error_code = 87;
                    ret = null;
                }
            } catch (Exception e1) {
                DebugLog.log(e1);
                error_code = 88;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return ret;
    }

    public boolean setBluetoothPlayList(QCL_Session session, ArrayList<QCL_AudioEntry> playList, String did, QBW_CommandResultController commandResultController) {
        return setBluetoothPlayList(session, playList, did, commandResultController, timeout);
    }

    public boolean setBluetoothPlayList(QCL_Session session, ArrayList<QCL_AudioEntry> playList, String did, QBW_CommandResultController commandResultController, int timeout) {
        int error_code = 80;
        boolean result = false;
        // A null or empty did passes this check. URLEncoder.encode then throws on null, and that
        // exception is caught per chunk and reported as 88.
        if (session == null || playList == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            result = false;
        } else {
            // The playlist is sent in chunks of at most 600 entries
            ArrayList<ArrayList<QCL_AudioEntry>> playListArray = new ArrayList<ArrayList<QCL_AudioEntry>>();
            // Splits the list into ceil(size / 600) chunks. For example, 1250 entries give times =
            // 2 + 1 = 3 chunks of 600, 600 and 50. Lists of 600 or fewer are sent as one chunk, as
            // the same list object.
            if (playList.size() > 600) {
                int times = playList.size() / 600;
                if (playList.size() % 600 > 0)
                    times++;
                List<QCL_AudioEntry> subList;
                ArrayList<QCL_AudioEntry> playListSerializable = new ArrayList<QCL_AudioEntry>();
                playListSerializable.addAll(playList);
                int i = 0;
                while (i < times) {
                    ArrayList<QCL_AudioEntry> arrList = new ArrayList<QCL_AudioEntry>();
                    // Every chunk but the last spans exactly 600 entries. The last one runs to the
                    // end of the list, so it may be shorter. Its start is never past size, because
                    // times is rounded up only when there is a remainder.
                    if (i < times - 1)
                        subList = playListSerializable.subList(i * 600, i * 600 + 600);
                    else
                        subList = playListSerializable.subList(i * 600, playList.size());
                    // subList is a view of playListSerializable, so each chunk is copied into its
                    // own list before it is stored.
                    arrList.addAll(subList);
                    playListArray.add(arrList);
                    i++;
                }
            } else {
                playListArray.add(playList);
            }
            Iterator<ArrayList<QCL_AudioEntry>> iter = playListArray.iterator();
            // Each chunk is a separate save request, sent in order. The error code is written
            // after every chunk, so the controller ends up holding the code of the last chunk
            // tried. The first failing chunk stops the loop, and any chunks already saved stay
            // saved.
            while (iter.hasNext()) {
                try {
                    StringBuilder strBulder = new StringBuilder();
                    ArrayList<QCL_AudioEntry> currPlayList = iter.next();
                    strBulder.append("<datas>");
                    int i = 0;
                    for (i = 0; i < currPlayList.size(); i++) {
                        String strFileNameEncode = currPlayList.get(i).getFileName();
                        String strFileTypeEncode = currPlayList.get(i).getFileType();
                        String strExtensionEncode = currPlayList.get(i).getExtension();
                        String strIDEncode = currPlayList.get(i).getLinkID();
                        String strSongID = currPlayList.get(i).getSongID();
                        String strImageEncode = currPlayList.get(i).getImagePath();
                        String strAudioPlaytimeEncode = currPlayList.get(i).getAudioPlayTime();
                        String strTitle = currPlayList.get(i).getTitle();
                        String strArtist = currPlayList.get(i).getArtist();
                        String strAlbum = currPlayList.get(i).getAlbum();
                        String strTracknumber = currPlayList.get(i).getTrackNumber();
                        String strGenre = currPlayList.get(i).getGenre();
                        String strYear = currPlayList.get(i).getYear();
                        String strFavorite = currPlayList.get(i).getFavorite();
                        String strUrl = currPlayList.get(i).getUrl();
                        String strFormatid = currPlayList.get(i).getFormatID();
                        String strMediaType = currPlayList.get(i).getMediaType();
                        String strAlbumArtist = currPlayList.get(i).getAlbumArtist();
                        String filePath = currPlayList.get(i).getFilePath();

                        // Every field is wrapped in CDATA, so markup characters in titles or paths
                        // need no escaping. A value that itself contains "]]>" would end its CDATA
                        // section early.
                        strBulder.append("<data>").append("<FileName>").append("<![CDATA[").append(strFileNameEncode).append("]]>").append("</FileName>")
                                .append("<FileType>").append("<![CDATA[").append(strFileTypeEncode).append("]]>").append("</FileType>")
                                .append("<Extension>").append("<![CDATA[").append(strExtensionEncode).append("]]>").append("</Extension>")
                                .append("<SongID>").append("<![CDATA[").append(strSongID).append("]]>").append("</SongID>")
                                .append("<LinkID>").append("<![CDATA[").append(strIDEncode).append("]]>").append("</LinkID>")
                                .append("<ImagePath>").append("<![CDATA[").append(strImageEncode).append("]]>").append("</ImagePath>")
                                .append("<audio_playtime>").append("<![CDATA[").append(strAudioPlaytimeEncode).append("]]>").append("</audio_playtime>")
                                .append("<Title>").append("<![CDATA[").append(strTitle).append("]]>").append("</Title>")
                                .append("<Artist>").append("<![CDATA[").append(strArtist).append("]]>").append("</Artist>")
                                .append("<Album>").append("<![CDATA[").append(strAlbum).append("]]>").append("</Album>")
                                .append("<Albumartist>").append("<![CDATA[").append(strAlbumArtist).append("]]>").append("</Albumartist>")
                                .append("<Tracknumber>").append("<![CDATA[").append(strTracknumber).append("]]>").append("</Tracknumber>")
                                .append("<Genre>").append("<![CDATA[").append(strGenre).append("]]>").append("</Genre>")
                                .append("<Year>").append("<![CDATA[").append(strYear).append("]]>").append("</Year>")
                                .append("<favorite>").append("<![CDATA[").append(strFavorite).append("]]>").append("</favorite>")
                                .append("<Formatid>").append("<![CDATA[").append(strFormatid).append("]]>").append("</Formatid>")
                                .append("<FilePath>").append("<![CDATA[").append(filePath).append("]]>").append("</FilePath>")
                                .append("<url>").append("<![CDATA[").append(strUrl).append("]]>").append("</url>")
                                .append("<MediaType>").append("<![CDATA[").append(strMediaType).append("]]>").append("</MediaType>")
                                .append("</data>");
                    }
                    strBulder.append("</datas>");

                    // The whole XML body is URL-encoded into the postxml parameter, and did is
                    // encoded as well.
                    String strBluetoothSetPlaylist = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=3&type=currplaylist", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(did, "UTF-8"), URLEncoder.encode(strBulder.toString(), "UTF-8"));
                    if (strBluetoothSetPlaylist != null && !strBluetoothSetPlaylist.equals("")) {
                        // The query part is sent separately from the address
                        String[] doms = strBluetoothSetPlaylist.split("\\?");
                        DebugLog.log("Command msg -> " + doms[0]);
                        String values[] = Command_Execution(doms[0], doms[1], timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                        if (values != null) {
                            DebugLog.log("result[0]: " + values[0]);
                            if (values[0] != null && values[0].contains("QDocRoot")) {
                                QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(values[0].getBytes());
                                String status = xmlParser.getTagValue("status");
                                // This save call counts status "0" as success. The bluetooth_api
                                // calls in this class count "1" instead.
                                if (status != null && status.equals("0")) {
                                    error_code = 81;
                                    result = true;
                                }
                            }
                            // A reply that is missing, is not a QDocRoot document, or has any
                            // other status gives 91. If Command_Execution returns null, the code
                            // stays at 80 and result stays false, which still stops the loop.
                            if (!result)
                                error_code = 91;
                        }
                    }
                } catch (UnsupportedEncodingException e2) {
                    DebugLog.log(e2);
                    // An encoding failure gets its own code, 99, in this method. The other methods
                    // use 88.
                    error_code = 99;
                    result = false;
                } catch (Exception e2) {
                    DebugLog.log(e2);
                    error_code = 88;
                    result = false;
                }
                if (commandResultController != null)
                    commandResultController.setErrorCode(error_code);
                if (result == false)
                    break;
            }

        }

        return result;
    }

    public boolean bluetoothRemoveDevice(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController, int timeout) {
        // Starts at 88, so any path that sets no other code is reported as a general failure.
        int error_code = 88;
        boolean result = false;
        if (session == null || aid == null || did == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            result = false;
        } else {
            try {
                String strBluetoothPlayList = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=remove", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), aid, did);
                DebugLog.log("Command msg -> " + strBluetoothPlayList);
                String values[] = Command_Execution(strBluetoothPlayList, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                if (values != null) {
                    DebugLog.log("result[0]: " + values[0]);
                    if (values[0] != null && values[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(values[0].getBytes());
                        String status = xmlParser.getTagValue("status");
                        // The remove command counts status "1" as success, as the play command
                        // does.
                        if (status != null && status.equals("1")) {
                            error_code = 81;
                            result = true;
                        }
                    }
                    if (!result)
                        error_code = 91;
                } else {
                    error_code = 87;
                }
            } catch (Exception e1) {
                DebugLog.log(e1);
                error_code = 88;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return result;
    }


}
