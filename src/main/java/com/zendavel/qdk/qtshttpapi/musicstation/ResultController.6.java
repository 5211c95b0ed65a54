package com.zendavel.qdk.qtshttpapi.musicstation;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultController {
    private int timeout = -1;

    public boolean addToUserPlaylist(QCL_Session session, QBW_CommandResultController resultController, String playlistName, String linkID, ArrayList<QCL_AudioEntry> audioList, int timeout) {
        if (playlistName != null && audioList != null) {
            ArrayList<ArrayList> addPlaylistList = new ArrayList<>();

            // Large lists are posted in packs of 600 entries
            if (linkID != null && !linkID.equals("") && audioList.size() > 600) {
                // Ceiling division of the list size by the pack size. With 1250 entries the count
                // is 2, and the remainder of 50 raises it to 3 packs.
                int count = audioList.size() / 600;
                if (audioList.size() % 600 > 0) {
                    count = count + 1;
                }
                // The packs are sliced from a copy, so each pack holds its own entries rather than
                // a view into the caller's list.
                ArrayList<QCL_AudioEntry> cloneList = new ArrayList<>();
                cloneList.addAll(audioList);

                for (int i = 0; i < count; i++) {
                    List<QCL_AudioEntry> subList = new ArrayList<>();
                    // Every pack but the last is exactly 600 entries. With 1250 entries the packs
                    // cover 0–600, 600–1200 and 1200–1250.
                    if (i < (count - 1)) {
                        subList.addAll(cloneList.subList(i * 600, ((i * 600) + 600)));
                    } else {
                        // The last pack ends at the list size, so a trailing remainder smaller
                        // than 600 is still sent.
                        subList.addAll(cloneList.subList(i * 600, (audioList.size())));
                    }
                    addPlaylistList.add((ArrayList) subList);
                }
            } else {
                // Short lists, or lists without a link ID, go out as one pack, whatever their
                // size.
                addPlaylistList.add(audioList);
            }

            boolean postResult = false;
            // Packs are posted in order. The first pack that fails stops the loop, so earlier
            // packs stay posted and later ones are never sent.
            for (ArrayList audioList_pack : addPlaylistList) {

                try {
                    StringBuilder audioSB = new StringBuilder();
                    // An empty pack sends an empty postxml value instead of an empty <datas>
                    // element.
                    if (audioList_pack.size() > 0) {
                        audioSB.append("<datas>");
                        for (int i = 0; i < audioList_pack.size(); i++) {
                            String fileName = ((QCL_AudioEntry) audioList_pack.get(i)).getFileName();
                            String fileType = ((QCL_AudioEntry) audioList_pack.get(i)).getFileType();
                            String extension = ((QCL_AudioEntry) audioList_pack.get(i)).getExtension();

                            String linkId = ((QCL_AudioEntry) audioList_pack.get(i)).getLinkID();
                            String songId = ((QCL_AudioEntry) audioList_pack.get(i)).getSongID();
                            String imagePath = ((QCL_AudioEntry) audioList_pack.get(i)).getImagePath();
                            String audioPlayTime = ((QCL_AudioEntry) audioList_pack.get(i)).getAudioPlayTime();
                            String ti = ((QCL_AudioEntry) audioList_pack.get(i)).getTitle();
                            String ar = ((QCL_AudioEntry) audioList_pack.get(i)).getArtist();
                            String al = ((QCL_AudioEntry) audioList_pack.get(i)).getAlbum();
                            String tr = ((QCL_AudioEntry) audioList_pack.get(i)).getTrackNumber();
                            String ge = ((QCL_AudioEntry) audioList_pack.get(i)).getGenre();
                            String yr = ((QCL_AudioEntry) audioList_pack.get(i)).getYear();
                            String fav = ((QCL_AudioEntry) audioList_pack.get(i)).getFavorite();
                            String url = ((QCL_AudioEntry) audioList_pack.get(i)).getUrl();
                            String format_id = ((QCL_AudioEntry) audioList_pack.get(i)).getFormatID();
                            String mediaType = ((QCL_AudioEntry) audioList_pack.get(i)).getMediaType();

                            String albuma = ((QCL_AudioEntry) audioList_pack.get(i)).getAlbumArtist();
                            String fp = ((QCL_AudioEntry) audioList_pack.get(i)).getFilePath();

                            // Every field is wrapped in CDATA, so markup characters in titles or
                            // paths do not break the XML. A null field is appended as the text
                            // "null".
                            audioSB.append("<data>").append("<FileName>").append("<![CDATA[").append(fileName).append("]]>")
                                    .append("</FileName>").append("<FileType>").append("<![CDATA[").append(fileType).append("]]>")
                                    .append("</FileType>").append("<Extension>").append("<![CDATA[").append(extension).append("]]>")
                                    .append("</Extension>").append("<SongID>").append("<![CDATA[").append(songId).append("]]>")
                                    .append("</SongID>").append("<LinkID>").append("<![CDATA[").append(linkId).append("]]>")
                                    .append("</LinkID>").append("<ImagePath>").append("<![CDATA[").append(imagePath).append("]]>")
                                    .append("</ImagePath>").append("<audio_playtime>").append("<![CDATA[").append(audioPlayTime).append("]]>")
                                    .append("</audio_playtime>").append("<Title>").append("<![CDATA[").append(ti).append("]]>")
                                    .append("</Title>").append("<Artist>").append("<![CDATA[").append(ar).append("]]>")
                                    .append("</Artist>").append("<Album>").append("<![CDATA[").append(al).append("]]>")
                                    .append("</Album>").append("<Albumartist>").append("<![CDATA[").append(albuma).append("]]>")
                                    .append("</Albumartist>").append("<Tracknumber>").append("<![CDATA[").append(tr).append("]]>")
                                    .append("</Tracknumber>").append("<Genre>").append("<![CDATA[").append(ge).append("]]>")
                                    .append("</Genre>").append("<Year>").append("<![CDATA[").append(yr).append("]]>")
                                    .append("</Year>").append("<favorite>").append("<![CDATA[").append(fav).append("]]>")
                                    .append("</favorite>").append("<Formatid>").append("<![CDATA[").append(format_id).append("]]>")
                                    .append("</Formatid>").append("<FilePath>").append("<![CDATA[").append(fp).append("]]>")
                                    .append("</FilePath>").append("<url>").append("<![CDATA[").append(url).append("]]>")
                                    .append("</url>").append("<MediaType>").append("<![CDATA[").append(mediaType).append("]]>")
                                    .append("</MediaType>").append("</data>");
                        }
                        audioSB.append("</datas>");
                    }

                    // The whole XML body travels URL-encoded inside the query string. The playlist
                    // name is encoded too, but the link ID is inserted as given.
                    String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
                            session.getServerHost(),
                            session.getPortInt(),
                            session.getSid(),
                            session.getServerUserID(),
                            URLEncoder.encode(playlistName, "UTF-8"),
                            URLEncoder.encode(audioSB.toString(), "UTF-8"),
                            linkID);

                    if (msg != null && !msg.equals("")) {
                        // The URL is split at '?' into a path and a query, and the two are handed
                        // to Command_Execution separately. This relies on the first '?' being the
                        // one in the template; encoded values contain no literal '?'.
                        String[] urlParams = msg.split("\\?");

                        String urlPath = urlParams[0];
                        if (urlPath == null) {
                            urlPath = "";
                        }
                        String urlCommand = urlParams[1];
                        if (urlCommand == null) {
                            urlCommand = "";
                        }

                        boolean shSSL = false;
                        if (session.getSSL().equals("https://")) {
                            shSSL = true;
                        }

                        // The result is reset for each pack, so one pack's success cannot carry
                        // over to the next.
                        postResult = false;
                        boolean noFileError = false;
                        DebugLog.log("Command msg -> " + urlPath);
                        String[] result = Command_Execution(urlPath, urlCommand, timeout, resultController, shSSL, session.getServer());
                        // When the reply array is null, no error code is set here. The pack still
                        // counts as failed and stops the loop.
                        if (result != null) {
                            DebugLog.log("result[0]: " + result[0]);
                            // Only a reply containing QDocRoot is parsed. Any other non-null reply
                            // falls through and is reported as code 91.
                            if (result[0] != null && result[0].contains("QDocRoot")) {
                                QCL_DocXMLParser qcl_DocXMLParser = new QCL_DocXMLParser(result[0].getBytes());
                                String status = qcl_DocXMLParser.getTagValue("status");
                                // Status "1" marks success and sets code 81. If it is missing or
                                // has another value, the errorcode tag is checked instead.
                                if (status != null && status.equals("1")) {
                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                    postResult = true;
                                } else {
                                    status = qcl_DocXMLParser.getTagValue("errorcode");
                                    // Errorcode "8" gets its own code, 100, and this keeps the
                                    // generic code 91 from overwriting it below.
                                    if (status != null && status.equals("8")) {
                                        if (resultController != null) {
                                            resultController.setErrorCode(100);
                                        }
                                        noFileError = true;
                                    }
                                }
                            }

                            // Code 91 is set only when neither success nor the errorcode-8 case
                            // applied.
                            if (!postResult && !noFileError) {
                                if (resultController != null) {
                                    resultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    DebugLog.log(e);
                    if (resultController != null) {
                        resultController.setErrorCode(99);
                    }
                    postResult = false;
                } catch (Exception e) {
                    DebugLog.log(e);
                    if (resultController != null) {
                        resultController.setErrorCode(88);
                    }
                    postResult = false;
                }

                if (!postResult) {
                    break;
                }
            }

            return postResult;
        } else {
            // A null name or list is rejected before any request is made, with code 90.
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }
    }

    /**
     * This overload uses the class field timeout, which is always -1.
     */
    public boolean addToUserPlaylist(QCL_Session session, QBW_CommandResultController resultController, String playlistName, int[] linkIDList) {
        return addToUserPlaylistMethod2(session, resultController, playlistName, linkIDList, timeout);
    }

    public boolean addToUserPlaylistMethod2(QCL_Session session, QBW_CommandResultController resultController, String playlistName, int[] linkIDList, int timeout) {
        if (playlistName != null && linkIDList != null) {
            boolean postResult = false;
            try {
                String msg;
                String imputLinkIDList = "";
                // The link IDs are joined with commas and no trailing comma: {3,7,9} becomes
                // "3,7,9". An empty array gives an empty linkidlist.
                if (linkIDList != null && linkIDList.length > 0) {
                    for (int i = 0; i < linkIDList.length; i++) {
                        imputLinkIDList = imputLinkIDList + linkIDList[i];
                        if (i < (linkIDList.length - 1)) {
                            imputLinkIDList = imputLinkIDList + ",";
                        }
                    }
                }

                msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        session.getServerUserID(),
                        URLEncoder.encode(playlistName, "UTF-8"),
                        imputLinkIDList);

                if (msg != null && !msg.equals("")) {
                    boolean shSSL = false;
                    if (session.getSSL().equals("https://")) {
                        shSSL = true;
                    }

                    DebugLog.log("Command msg -> " + msg);
                    // Unlike the pack upload, this call passes the full URL without splitting off
                    // the query.
                    String[] result = Command_Execution(msg, timeout, resultController, shSSL, session.getServer());
                    if (result != null) {
                        DebugLog.log("result[0]: " + result[0]);
                        if (result[0] != null) {
                            // A parsed reply whose status is not "1" sets no error code here. Only
                            // a reply without QDocRoot sets 91.
                            if (result[0].contains("QDocRoot")) {
                                QCL_DocXMLParser qcl_DocXMLParser = new QCL_DocXMLParser(result[0].getBytes());
                                String status = qcl_DocXMLParser.getTagValue("status");
                                if (status != null && status.equals("1")) {
                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                    postResult = true;
                                }
                            } else {
                                if (resultController != null && !postResult) {
                                    resultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(88);
                }
            }
            // This is false on any failure, including a reply that could not be parsed and a
            // thrown exception.
            return postResult;
        } else {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }
    }

    public QTSHttpMusicAPIResult newPlaylist(QCL_Session session, QBW_CommandResultController resultController,
                                             PlaylistConfig config, ArrayList<QCL_AudioEntry> audioList) {
        int timeout = -1;
        if (session != null) {
            // Here a null session skips the timeout choice, but the overload it calls still reads
            // the session when it builds the URL.
            if (!session.getSSL().equals("https://")) {
                timeout = 180000;
            } else {
                timeout = 240000;
            }
        }
        return newPlaylist(session, resultController, config, audioList, timeout);
    }

    public QTSHttpMusicAPIResult newPlaylist(QCL_Session session, QBW_CommandResultController resultController,
                                             PlaylistConfig config, ArrayList<QCL_AudioEntry> audioList, int timeout) {
        // Only the config and the list are checked. The list's entries are not sent: postxml is
        // always an empty <datas> element.
        if (config != null && audioList != null) {
            QTSHttpMusicAPIResult result = null;
            try {
                String editBy = config.getEditBy();
                String playListType = config.getPlayListType();
                String share = config.getShare();
                String opened = config.getOpened();
                String expire = config.getExpire();
                String playlistName = config.getPlaylistName();
                String qtswall = config.getQtswall();

                // The config parameter is always sent empty.
                String optAction = "";
                String msg = String.format(Locale.US,
                        "://%s:%d/musicstation/api/mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        optAction,
                        getMathRandom(), //math random
                        editBy,
                        URLEncoder.encode(expire, "UTF-8"),
                        opened,
                        playListType,
                        URLEncoder.encode(playlistName.trim(), "UTF-8"),
                        URLEncoder.encode("<datas></datas>", "UTF-8"),
                        qtswall,
                        share,
                        session.getSid());

                if (msg != null && !msg.equals("")) {
                    DebugLog.log("Command msg -> " + msg);

                    String[] urlParams = msg.split("\\?");

                    String urlPath = urlParams[0];
                    if (urlPath == null) {
                        urlPath = "";
                    }
                    String urlCommand = urlParams[1];
                    if (urlCommand == null) {
                        urlCommand = "";
                    }

                    boolean shSSL = false;
                    if (session.getSSL().equals("https://")) {
                        shSSL = true;
                    }
                    String[] commandResult = Command_Execution(urlPath, urlCommand, timeout, resultController, shSSL, session.getServer());
                    if (commandResult != null) {
                        DebugLog.log("result[0]: " + commandResult[0]);
                        if (commandResult[0] != null) {
                            if (commandResult[0].contains("QDocRoot")) {
                                QCL_DocXMLParser qcl_DocXMLParser = new QCL_DocXMLParser(commandResult[0].getBytes());

                                String status = qcl_DocXMLParser.getTagValue("status");
                                // On success the playlist ID is taken from the reply and wrapped
                                // with the status, and code 81 is set.
                                if (status != null && status.equals("1")) {
                                    result = new QTSHttpMusicAPIResult();
                                    String playlistID = qcl_DocXMLParser.getTagValue("playlistid");
                                    PlaylistResultInfo info = new PlaylistResultInfo();
                                    info.setStatus(status);
                                    info.setPlaylistID(playlistID);
                                    result.setResultData(info);

                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                } else {
                                    // A parsed reply without status "1" returns null and sets no
                                    // error code.
                                    result = null;
                                }
                            } else {
                                result = null;
                                if (resultController != null) {
                                    resultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(88);
                }
            }
            // This is null whenever no successful reply was parsed, including after an exception.
            return result;
        } else {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return null;
        }
    }

    public boolean addToPlaylist(QCL_Session session, QBW_CommandResultController resultController, String playlistName, ArrayList<QCL_AudioEntry> audioList) {
        // This uses the same scheme-based timeout choice as newPlaylist.
        int timeout = -1;
        if (session != null) {
            if (!session.getSSL().equals("https://")) {
                timeout = 180000;
            } else {
                timeout = 240000;
            }
        }
        return addToPlaylist(session, resultController, playlistName, audioList, timeout);
    }

}
