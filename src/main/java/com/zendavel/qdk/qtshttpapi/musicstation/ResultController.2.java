package com.zendavel.qdk.qtshttpapi.musicstation;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Locale;

public class ResultController {
    /**
     * Default timeout of -1 is passed by the overloads without a timeout argument.
     */
    private int timeout = -1;

    //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    ////// medialist_api.php //////
    //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    private QTSHttpMusicAPIResult getMediaList(String command, QCL_Session session, QBW_CommandResultController controller, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        // Codes used here: 80 no response, 81 success, 88 exception, 89 status other than "1", 90
        // bad arguments, 91 response lacks the QDocRoot element.
        int ironicErrorCode = 80;
        // An empty or null command, or no session, is rejected before any network call.
        if (session == null || command == null || command.equals("")) {
            ironicErrorCode = 90;
        } else {
            try {
                QCL_AudioListInfo audioListInfo;
                // The command strings begin with "://", so the scheme is chosen here from the
                // session's SSL prefix and passed on separately.
                boolean useHTTPS = session.getSSL().equals("https://");
                DebugLog.log("Command msg -> " + command);
                String[] result = Command_Execution(command, timeout, controller, useHTTPS, session.getServer());
                //Get page XML files.
                if (result == null) {
                    ironicErrorCode = 80;
                } else {
                    DebugLog.log("result[0]: " + result[0]);
                    if (result[0] == null) {
                        ironicErrorCode = 80;
                    } else if (!result[0].contains("QDocRoot")) {
                        ironicErrorCode = 91;
                    } else {
                        apiResult = new QTSHttpMusicAPIResult();
                        XMLGettersSettersMediaList xmlGS = new XMLGettersSettersMediaList();
                        QCL_SaxXMLParser parserSax = new QCL_SaxXMLParser(result[0].getBytes(), xmlGS);
                        xmlGS = (XMLGettersSettersMediaList) parserSax.getParseData();

                        // Only status "1" counts as success; the entry list is built only then.
                        if (xmlGS.getStatus().equals("1")) {
                            int iTotals = xmlGS.getDataCount(); //item count
                            audioListInfo = new QCL_AudioListInfo();
                            int totalCounts = 0;
                            int curPage = 0;
                            int pageSize = 0;
                            // Missing or empty paging values stay 0; a non-numeric value throws
                            // NumberFormatException and ends as error 88.
                            if (xmlGS.getTotalCounts() != null && !xmlGS.getTotalCounts().equals("")) {
                                totalCounts = Integer.parseInt(xmlGS.getTotalCounts());
                            }

                            if (xmlGS.getCurrentPage() != null && !xmlGS.getCurrentPage().equals("")) {
                                curPage = Integer.parseInt(xmlGS.getCurrentPage());
                            }

                            if (xmlGS.getPageSize() != null && !xmlGS.getPageSize().equals("")) {
                                pageSize = Integer.parseInt(xmlGS.getPageSize());
                            }

                            //audioList per item
                            ArrayList<QCL_AudioEntry> audioList = new ArrayList<>();
                            if (iTotals > 0) {
                                for (int i = 0; i < iTotals; i++) {
                                    // Fields guarded by "size() > 0" assume every non-empty list
                                    // has at least iTotals items; a shorter list throws
                                    // IndexOutOfBoundsException, caught below as error 88.
                                    String filename = (xmlGS.getFileName().size() > 0 ? xmlGS.getFileName().get(i) : "");
                                    String fileType = (xmlGS.getFileType().size() > 0 ? xmlGS.getFileType().get(i) : "");
                                    String extension = (xmlGS.getExtension().size() > 0 ? xmlGS.getExtension().get(i) : "");
                                    String linkID = (xmlGS.getLinkID().size() > 0 ? xmlGS.getLinkID().get(i) : "");
                                    String songID = (xmlGS.getSongID().size() > 0 ? xmlGS.getSongID().get(i) : "");
                                    String imagePath = String.format(Locale.US, (useHTTPS ? "https" : "http") + "://%s:%d/musicstation/" + (xmlGS.getImagePath().size() > 0 ? xmlGS.getImagePath().get(i) : ""), session.getServerHost(), session.getPortInt());
                                    // The formatted URL built just above is discarded here; the
                                    // entry stores the raw image path from the XML.
                                    imagePath = (xmlGS.getImagePath().size() > 0 ? xmlGS.getImagePath().get(i) : "");

                                    String audioPlayTime = (xmlGS.getAudioPlayTime().size() > 0  ? xmlGS.getAudioPlayTime().get(i) : "");
                                    String title = (xmlGS.getTitle().size() > 0 ? xmlGS.getTitle().get(i) : "");
                                    String artist = (xmlGS.getArtist().size() > 0 ? xmlGS.getArtist().get(i) : "");
                                    String album = (xmlGS.getAlbum().size() > 0  ? xmlGS.getAlbum().get(i) : "");
                                    String trackNumber = (xmlGS.getTrackNumber().size() > 0 ? xmlGS.getTrackNumber().get(i) : "");
                                    String genre = (xmlGS.getGenre().size() > 0 ? xmlGS.getGenre().get(i) : "");
                                    String year = (xmlGS.getYear().size() > 0 ? xmlGS.getYear().get(i) : "");
                                    String favorite = (xmlGS.getFavorite().size() > 0 ? xmlGS.getFavorite().get(i) : "");
                                    // The stream path is built locally from the session and the
                                    // item's link ID and extension, not taken from the XML, and
                                    // carries the session id in the query.
                                    String path = String.format(Locale.US, (useHTTPS ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, extension);

                                    String albumArtist = (xmlGS.getAlbumArtist().size() > 0 ? xmlGS.getAlbumArtist().get(i) : "");
                                    String url = (xmlGS.getURL().size() > 0 ? xmlGS.getURL().get(i) : "");
                                    String formatID = (xmlGS.getFormatId().size() > 0 ? xmlGS.getFormatId().get(i) : "");
                                    String mediaType = (xmlGS.getMediaType().size() > 0 ? xmlGS.getMediaType().get(i) : "");
                                    String filePath = (xmlGS.getFilePath().size() > 0 ? xmlGS.getFilePath().get(i) : "");
                                    // Fields guarded by "size() > i" tolerate short lists and fall
                                    // back to an empty string per item.
                                    String did = (xmlGS.getDid().size() > i ? xmlGS.getDid().get(i) : "");
                                    String rattings = (xmlGS.getRating().size() > i ? xmlGS.getRating().get(i) : "");
                                    String iOrderNr = (xmlGS.getIOrderNr().size() > i ? xmlGS.getIOrderNr().get(i) : "");
                                    String useCount = (xmlGS.getUseCount().size() > i ? xmlGS.getUseCount().get(i) : "");
                                    String publicVlue = (xmlGS.getPublicValue().size() > 0 ? xmlGS.getPublicValue().get(i) : "");
                                    String disc = (xmlGS.getDisc().size() > i ? xmlGS.getDisc().get(i) : "");
                                    String order = (xmlGS.getOrder().size() > i ? xmlGS.getOrder().get(i) : "");
                                    String prefix = (xmlGS.getPrefix().size() > i ? xmlGS.getPrefix().get(i) : "");
                                    String fileSize = (xmlGS.getFileSize().size() > i ? xmlGS.getFileSize().get(i) : "");
                                    String realPath = (xmlGS.getRealPath().size() > i ? xmlGS.getRealPath().get(i) : "");

                                    QCL_AudioEntry tmpEntry = new QCL_AudioEntry();
                                    tmpEntry.setFileName(filename);
                                    tmpEntry.setFileType(fileType);
                                    tmpEntry.setExtension(extension);
                                    tmpEntry.setLinkID(linkID);
                                    tmpEntry.setSongID(songID);
                                    tmpEntry.setImagePath(imagePath);
                                    tmpEntry.setAudioPlayTime(audioPlayTime);
                                    tmpEntry.setTitle(title);
                                    tmpEntry.setArtist(artist);
                                    tmpEntry.setAlbum(album);
                                    tmpEntry.setTrackNumber(trackNumber);
                                    tmpEntry.setGenre(genre);
                                    tmpEntry.setYear(year);
                                    tmpEntry.setFavorite(favorite);
                                    tmpEntry.setPath(path);
                                    tmpEntry.setAlbumArtist(albumArtist);
                                    tmpEntry.setUrl(url);
                                    tmpEntry.setFormatID(formatID);
                                    tmpEntry.setMediaType(mediaType);
                                    tmpEntry.setFilePath(filePath);
                                    tmpEntry.setDid(did);
                                    tmpEntry.setRating(rattings);
                                    tmpEntry.setiOrderNr(iOrderNr);
                                    tmpEntry.setUseCount(useCount);
                                    tmpEntry.setPublicValue(publicVlue);
                                    tmpEntry.setDisc(disc);
                                    tmpEntry.setOrder(order);
                                    tmpEntry.setPrefix(prefix);
                                    tmpEntry.setFileSize(fileSize);
                                    tmpEntry.setRealPath(realPath);
                                    audioList.add(tmpEntry);
                                }
                            }
                            // When the response omits a total, or sends zero, the count falls back
                            // to the items on this page, so a 25-item page with no total reports
                            // 25.
                            if (totalCounts == 0) {
                                totalCounts = audioList.size();
                            }
                            audioListInfo.setTotalCounts(totalCounts);
                            audioListInfo.setCurPage(curPage);
                            audioListInfo.setPageSize(pageSize);
                            audioListInfo.setAudioEntryList(audioList);
                            apiResult.setResultData(audioListInfo);
                            ironicErrorCode = 81;
                        } else {
                            ironicErrorCode = 89;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                ironicErrorCode = 88;
            }
        }
        // Code 80 is the initial value and marks a missing response; it is never written to the
        // controller, so the controller keeps whatever code it already had.
        if (controller != null && ironicErrorCode != 80) {
            controller.setErrorCode(ironicErrorCode);
        }
        return apiResult;
    }

    /**
     * Requests counts random songs; counts is sent as given with no range check.
     */
    public QTSHttpMusicAPIResult getRandomSongList(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomSongList(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomSongList(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        // Every command uses Locale.US so the port and counts format with ASCII digits in any
        // device locale.
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Asks for songs of one random artist; the server picks how many.
     */
    public QTSHttpMusicAPIResult getRandomOneArtistSongList(QCL_Session session, QBW_CommandResultController controller) {
        return getRandomOneArtistSongList(session, controller, timeout);
    }

    public QTSHttpMusicAPIResult getRandomOneArtistSongList(QCL_Session session, QBW_CommandResultController controller, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist_songs&sid=%s",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid());

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Asks for songs of one random album; the server picks how many.
     */
    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(QCL_Session session, QBW_CommandResultController controller) {
        return getRandomOneAlbumSongList(session, controller, timeout);
    }

    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(QCL_Session session, QBW_CommandResultController controller, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=album_songs&sid=%s",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid());

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Requests counts random artists through the same medialist parser as songs.
     */
    public QTSHttpMusicAPIResult getRandomArtists(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomArtists(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomArtists(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Requests counts random albums through the same medialist parser as songs.
     */
    public QTSHttpMusicAPIResult getRandomAlbums(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomAlbums(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomAlbums(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=album&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Requests counts random genres through the same medialist parser as songs.
     */
    public QTSHttpMusicAPIResult getRandomGenre(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomGenre(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomGenre(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=genre&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Searches the user's home collection; the URL template carries q, qt and sid placeholders
     * filled by getSearchSongList.
     */
    public QTSHttpMusicAPIResult getSearchPrivateCollectionSongList(QCL_Session session, QBW_CommandResultController controller,
                                                                    int page, int pageSize, String search, String searchType) {
        return getSearchSongList(session, controller, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=userhome&q=%s&qt=%s&sid=%s", page, pageSize, search, searchType, timeout);
    }

    /**
     * Searches the Qsync collection with the same placeholders as the other searches.
     */
    public QTSHttpMusicAPIResult getSearchQsyncSongList(QCL_Session session, QBW_CommandResultController controller,
                                                        int page, int pageSize, String search, String searchType) {
        return getSearchSongList(session, controller, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=qsync&q=%s&qt=%s&sid=%s", page, pageSize, search, searchType, timeout);
    }

    /**
     * Searches the public collection using the default timeout.
     */
    public QTSHttpMusicAPIResult getSearchSongList(QCL_Session session, QBW_CommandResultController controller, int page, int pageSize, String search, String searchType) {
        return getSearchSongList(session, controller, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=public&q=%s&qt=%s&sid=%s", page, pageSize, search, searchType, timeout);
    }

}
