package com.zendavel.qdk.qtshttp.videostationpro;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpRenderNotFoundException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Client for the Video Station DMC endpoint (/video/api/dmc.php). Every call builds a GET URL from
 * mSession, sends it through QtsHttpConnection, and reads the XML reply's status tag to decide
 * success or failure.
 */
public class VideoStation implements VideoStationInterface {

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
        // A session that is not logged in is rejected before any URL is built or any network
        // traffic happens.
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            // sid must come first, right after '?'. Every later parameter is appended with a
            // leading '&'.
            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=removePlaylist";

            // playlistId is appended exactly as given, with no URL encoding. It must not contain
            // '&', '#' or spaces.
            requestURL += "&t=" + playlistId;

            // The regex masks everything from "sid=" up to the next '&', so the logged URL never
            // shows the session id. This only works while sid stays a separate query parameter.
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer destUrl:" + requestURL.replaceAll("sid=[^&]*", "sid=***"));
            QtsHttpResponse httpResponse = QtsHttpConnection.setRequest(mSession, requestURL, controller);
            int responseCode = httpResponse.getResponseCode();
            // Only these connection result codes become specific exceptions. Any other code,
            // including ordinary HTTP codes, falls through and the body is parsed as XML.
            if (responseCode == 84 || responseCode == 96) {
                throw new QtsHttpException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            } else {
                String xmlstring = httpResponse.getContent();
                DebugLog.log("[QNAP-QDK]------[QNAP-Video] removePlaylistOnDMCPlayer xmlstring:" + xmlstring);
                QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlstring);
                // Integer.parseInt throws NumberFormatException when the status tag is missing or
                // not numeric. That surfaces to the caller as a plain Exception, not a Qts
                // exception.
                int status = Integer.parseInt(parser.getTagValue("status"));
                // Any non-zero status counts as failure, with no distinction between server error
                // codes.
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
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=list_contents_detail";

            requestURL += "&t=" + playlistId;

            // page and count are sent as given, with no range check. The server decides how
            // out-of-range values are handled.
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
                // The SAX parser reads from bytes, so the string is re-encoded before parsing.
                InputStream inputStream = new ByteArrayInputStream(xmlstring.getBytes());
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xmlReader = sp.getXMLReader();
                ArrayList<VSMediaEntry> playlistMediaEntryList = new ArrayList<VSMediaEntry>();
                // If no XMLReader is available, the method returns the empty list without parsing.
                if (xmlReader != null) {
                    // VSXmlMediaListParser collects each tag into its own list. The list result's
                    // getters read those lists back by index.
                    VSXmlMediaListParser parser = new VSXmlMediaListParser();
                    xmlReader.setContentHandler(parser);
                    // external entities resolve to empty input so the response cannot pull in outside content
                    xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    InputSource inSource = new InputSource();
                    inSource.setByteStream(inputStream);
                    // A malformed reply makes parse throw, and no partial list is returned.
                    xmlReader.parse(inSource);
                    VSXmlMediaListResult result = parser.getXMLData();
                    // A non-zero status returns an empty list instead of throwing, unlike the
                    // other DMC calls. Callers cannot tell a failure from an empty playlist.
                    if (result.getStatus().equals("0")) {
                        int itemCount = result.getItemCount();
                        // With zero items the empty list is returned early. The result is the same
                        // as the fall-through return below.
                        if (itemCount > 0) {
                            for (int i = 0; i < itemCount; i++) {
                                VSMediaEntry mediaEntry = new VSMediaEntry();
                                // Each field list is either empty, meaning the tag never appeared
                                // and a default is used, or is read at index i. A non-empty list
                                // shorter than itemCount throws IndexOutOfBoundsException.
                                mediaEntry.setAddToDbTime((result.getAddToDbTime().size() > 0) ? result.getAddToDbTime().get(i) : "");
                                // Numeric fields go through parseInt or parseLong, so an empty or
                                // non-numeric value throws and aborts the whole list. Only rating
                                // is guarded against "".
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
                                // Only "folder" maps to 1 and "video" maps to 2. Any other value
                                // leaves the entry's default media type unchanged.
                                if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("folder")) {
                                    mediaEntry.setMediaType(1);
                                } else if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("video")) {
                                    mediaEntry.setMediaType(2);
                                }
                                mediaEntry.setMime((result.getMime().size() > 0) ? result.getMime().get(i) : "");
                                mediaEntry.setOrientation((result.getOrientation().size() > 0) ? result.getOrientation().get(i) : "");
                                // The path is prefix plus file name. For example, "/Multimedia/" +
                                // "a.mp4" gives "/Multimedia/a.mp4". If either list is empty, the
                                // path is "".
                                mediaEntry.setPath(((result.getPrefix().size() > 0 && result.getFileName().size() > 0)) ?
                                        result.getPrefix().get(i) + result.getFileName().get(i) :
                                        "");
                                mediaEntry.setPictureTitle((result.getPictureTitle().size() > 0) ? result.getPictureTitle().get(i) : "");
                                mediaEntry.setPrefix((result.getPrefix().size() > 0) ? result.getPrefix().get(i) : "");
                                // An empty rating string maps to 0 before parsing, so unrated
                                // items do not throw.
                                mediaEntry.setRating((result.getRating().size() > 0 && !result.getRating().get(i).equals("")) ? Integer.parseInt(result.getRating().get(i)) : 0);
                                mediaEntry.setUid((result.getUid().size() > 0) ? result.getUid().get(i) : "");
                                mediaEntry.setWidth((result.getWidth().size() > 0) ? Integer.parseInt(result.getWidth().get(i)) : 0);
                                mediaEntry.setYearMonth((result.getYearMonth().size() > 0) ? result.getYearMonth().get(i) : "");
                                mediaEntry.setYearMonthDay((result.getYearMonthDay().size() > 0) ? result.getYearMonthDay().get(i) : "");
                                // The flag is false only when the tag is present and equals "0". A
                                // missing tag or any other value gives true.
                                mediaEntry.setHasV240p((result.getV240P().size() > 0 && result.getV240P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV240p((result.getV360P().size() > 0 && result.getV360P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV240p((result.getV480P().size() > 0 && result.getV480P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV240p((result.getV720P().size() > 0 && result.getV720P().get(i).equals("0")) ? false : true);
                                mediaEntry.setHasV240p((result.getV1080P().size() > 0 && result.getV1080P().get(i).equals("0")) ? false : true);
                                mediaEntry.setRealPath((result.getRealPath().size() > 0) ? result.getRealPath().get(i) : "");

                                playlistMediaEntryList.add(mediaEntry);
                            }
                        } else {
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
        // This method does not call isLogin itself. It parses whatever XML
        // getPlayerStatusOnDMCPlayerResponse returns.
        VSDMCPlayerStatusEntry playerStatusEntry = new VSDMCPlayerStatusEntry();
        String xmlString = getPlayerStatusOnDMCPlayerResponse(entry, controller);
        QCL_CommonFunctions parser = new QCL_CommonFunctions(xmlString);
        String statusString = parser.getTagValue("status");
        // A missing or non-numeric status throws NumberFormatException before any field is set.
        int status = Integer.parseInt(statusString);
        // Status -4 is checked first so that a missing renderer gets its own exception. All other
        // non-zero values become QtsHttpParameterInvalidException.
        if (status == -4) {
            throw new QtsHttpRenderNotFoundException();
        } else if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
        playerStatusEntry.setDeviceName(parser.getTagValue("deviceName"));
        playerStatusEntry.setPlayerType(parser.getTagValue("playerType"));
        String playerState = parser.getTagValue("playerState");
        // Comparison ignores case. States other than play, stop and pause leave the entry's
        // default state unchanged.
        if (playerState.toLowerCase().equals("play")) {
            playerStatusEntry.setPlayerState(0);
        } else if (playerState.toLowerCase().equals("stop")) {
            playerStatusEntry.setPlayerState(1);
        } else if (playerState.toLowerCase().equals("pause")) {
            playerStatusEntry.setPlayerState(2);
        }
        String playMode = parser.getTagValue("playMode");
        // Only "normal" (0) and "repeat" (1) are mapped. Other modes keep the default.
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
        // Track numbers, times and volume are stored as the raw strings from the reply, without
        // parsing.
        playerStatusEntry.setCurrTrack(parser.getTagValue("currTrack"));
        playerStatusEntry.setTotalTracks(parser.getTagValue("totalTracks"));
        playerStatusEntry.setCurrentTime(parser.getTagValue("currTime"));
        playerStatusEntry.setTotalTime(parser.getTagValue("totalTime"));
        playerStatusEntry.setPlaylistOwner(parser.getTagValue("playlistOwner"));
        playerStatusEntry.setPlaylistTag(parser.getTagValue("playlistTag"));
        playerStatusEntry.setVolume(parser.getTagValue("volume"));
        String mute = parser.getTagValue("mute");
        // Only "on" and "off" set the mute flag. Any other value leaves it at its default.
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
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=stop";

            // The player is chosen by device ID alone, appended without URL encoding.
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
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=pause";

            // Same request shape as stop, with only the action parameter changed.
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
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=play";

            // Same request shape as stop and pause, with action "play".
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
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=jump";

            requestURL += "&d=" + entry.getDeviceID();

            // The offset is sent as the "o" parameter without range checks. How it selects a media
            // item is up to the server.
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
        if (isLogin() == true) {
            String ws = (mSession.isSecureConnection() == true) ? "https://" : "http://";
            int port = (mSession.isSecureConnection() == true) ? mSession.getSSLPortNum() : mSession.getPortNum();
            String requestURL = String.format("%s%s:%s" + "/video/api/dmc.php?", ws, mSession.getHostName(), port);

            requestURL += "sid=" + mSession.getSID();

            requestURL += "&a=seek";

            requestURL += "&d=" + entry.getDeviceID();

            // The position in seconds is sent as the "s" parameter without range checks. Negative
            // or oversized values go to the server as they are.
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

    /**
     * Every request reads host, ports, secure flag and sid from this session at call time. Changes
     * to it apply to the next call.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

}
