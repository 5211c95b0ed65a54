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

/**
 * Wraps Music Station mediatool_api.php calls for playlists and favorites. Every call reports
 * through resultControl, which may be null: 90 for missing input, 81 for success, 91 for a reply
 * without status 1, 88 for any exception and 99 for a failed UTF-8 encode.
 */
public class ResultController
{
    /**
     * Passed as reTryCount by the overloads that take no count, so those calls always use -1.
     */
    private int timeout = -1;


    /**
     * Adds songs to a playlist in batches of at most 600 entries, one request per batch. It
     * returns true only if every batch gets status 1, and it stops at the first failed batch.
     * Batches sent before that failure stay applied on the server.
     */
    public boolean addToPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, ArrayList<QCL_AudioEntry> playlistSongList, int reTryCount) {
        // session is not checked here, unlike in removePlaylistSongs, so a null session fails
        // inside the try and reports 88.
        if (playlist_id == null || playlistSongList == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        // This is the batch size. For example, 1300 songs give 1300/600 = 2 full batches plus a
        // remainder of 100, so 3 requests: [0,600), [600,1200), [1200,1300).
        int maximum = 600;

        ArrayList<ArrayList<QCL_AudioEntry>> requestList = new ArrayList<ArrayList<QCL_AudioEntry>>();
        // A list of exactly 600 or fewer songs is sent as a single request. An empty list still
        // sends one request with an empty <datas></datas> body.
        if(playlistSongList.size() > maximum){
            int totalPackage = playlistSongList.size()/maximum;

            // Rounds up so the remainder gets its own batch. A size that is an exact multiple adds
            // no batch.
            if(playlistSongList.size()%maximum > 0){
                totalPackage += 1;
            }

            // Batches are copied from this snapshot into new lists, so no batch is a subList view
            // of the caller's list.
            ArrayList<QCL_AudioEntry> allAppList = new ArrayList<QCL_AudioEntry>();
            allAppList.addAll(playlistSongList);

            for (int count = 0; count < totalPackage; count++){

                List<QCL_AudioEntry> tempAppList = new ArrayList<QCL_AudioEntry>();

                // Every batch but the last spans exactly maximum entries. The last one runs to the
                // end of the list, so it can be shorter.
                if(count < totalPackage-1){
                    tempAppList.addAll(allAppList.subList(count * maximum, (count * maximum) + maximum));
                }else{
                    tempAppList.addAll(allAppList.subList(count * maximum, playlistSongList.size()));
                }

                // The cast holds because tempAppList is always built as an ArrayList.
                requestList.add((ArrayList<QCL_AudioEntry>) tempAppList);
            }
        }else {
            requestList.add(playlistSongList);
        }

        boolean returnResult = false;

        // returnResult is only set to true inside this loop, so it stays false if no batch gets a
        // status 1 reply.
        for(ArrayList<QCL_AudioEntry> packageSongList : requestList){
            try {
                StringBuilder postUserXMLSB=new StringBuilder();
                postUserXMLSB.append("<datas>");
                for (int i=0 ;i < packageSongList.size();i++)
                {
                    String _FileName = packageSongList.get(i).getFileName();
                    String _FileType = packageSongList.get(i).getFileType();
                    String _Extension = packageSongList.get(i).getExtension();
                    String _LinkID = packageSongList.get(i).getLinkID();
                    String _SongID = packageSongList.get(i).getSongID();
                    String _ImagePath = packageSongList.get(i).getImagePath();
                    String _audio_playtime = packageSongList.get(i).getAudioPlayTime();
                    String _Title = packageSongList.get(i).getTitle();
                    String _Artist = packageSongList.get(i).getArtist();
                    String _Album = packageSongList.get(i).getAlbum();
                    String _Tracknumber = packageSongList.get(i).getTrackNumber();
                    String _Genre = packageSongList.get(i).getGenre();
                    String _Year = packageSongList.get(i).getYear();
                    String _Favorite = packageSongList.get(i).getFavorite();
                    packageSongList.get(i).getUrl();
                    String _Formatid = packageSongList.get(i).getFormatID();
                    String _MediaType = packageSongList.get(i).getMediaType();
                    String _AlbumArtist = packageSongList.get(i).getAlbumArtist();
                    String _FilePath = packageSongList.get(i).getFilePath();
                    String _Disc = packageSongList.get(i).getDisc();
                    String _UseCount = packageSongList.get(i).getUseCount();

                    final String start = "<data>";
                    final String end = "</data>";
                    final String start_FileName = "<FileName>";
                    final String start_FileType = "<FileType>";
                    final String start_Extension = "<Extension>";
                    final String start_LinkID = "<LinkID>";
                    final String start_SongID = "<SongID>";
                    final String start_ImagePath = "<ImagePath>";
                    final String start_audio_playtime = "<audio_playtime>";
                    final String start_Title = "<Title>";
                    final String start_Artist = "<Artist>";
                    final String start_Album = "<Album>";
                    final String start_Tracknumber = "<Tracknumber>";
                    final String start_Genre = "<Genre>";
                    final String start_Year = "<Year>";
                    final String start_Favorite = "<favorite>";
                    final String start_Formatid = "<Formatid>";
                    final String start_MediaType = "<MediaType>";
                    final String start_AlbumArtist = "<Albumartist>";
                    final String start_FilePath = "<FilePath>";
                    final String start_Disc = "<Disc>";
                    final String start_UseCount = "<UseCount>";

                    final String end_FileName = "</FileName>";
                    final String end_FileType = "</FileType>";
                    final String end_Extension = "</Extension>";
                    final String end_LinkID = "</LinkID>";
                    final String end_SongID = "</SongID>";
                    final String end_ImagePath = "</ImagePath>";
                    final String end_audio_playtime = "</audio_playtime>";
                    final String end_Title = "</Title>";
                    final String end_Artist = "</Artist>";
                    final String end_Album = "</Album>";
                    final String end_Tracknumber = "</Tracknumber>";
                    final String end_Genre = "</Genre>";
                    final String end_Year = "</Year>";
                    final String end_Favorite = "</favorite>";
                    final String end_Formatid = "</Formatid>";
                    final String end_MediaType = "</MediaType>";
                    final String end_AlbumArtist = "</Albumartist>";
                    final String end_FilePath = "</FilePath>";
                    final String end_Disc = "</Disc>";
                    final String end_UseCount = "</UseCount>";

                    // Each value is wrapped in CDATA, so characters like < and & in titles or
                    // paths reach the server unescaped. A value that contains "]]>" would end the
                    // section early. A null getter result is appended as the text "null".
                    final String data_head = "<![CDATA[";
                    final String data_end = "]]>";

                    // Fields are written in this fixed order, which is not the order the tags are
                    // declared above.
                    postUserXMLSB.append(start);
                    postUserXMLSB.append(start_FileName).append(data_head).append(_FileName).append(data_end).append(end_FileName);
                    postUserXMLSB.append(start_FileType).append(data_head).append(_FileType).append(data_end).append(end_FileType);
                    postUserXMLSB.append(start_Extension).append(data_head).append(_Extension).append(data_end).append(end_Extension);
                    postUserXMLSB.append(start_SongID).append(data_head).append(_SongID).append(data_end).append(end_SongID);
                    postUserXMLSB.append(start_LinkID).append(data_head).append(_LinkID).append(data_end).append(end_LinkID);
                    postUserXMLSB.append(start_ImagePath).append(data_head).append(_ImagePath).append(data_end).append(end_ImagePath);
                    postUserXMLSB.append(start_audio_playtime).append(data_head).append(_audio_playtime).append(data_end).append(end_audio_playtime);
                    postUserXMLSB.append(start_Title).append(data_head).append(_Title).append(data_end).append(end_Title);
                    postUserXMLSB.append(start_Artist).append(data_head).append(_Artist).append(data_end).append(end_Artist);
                    postUserXMLSB.append(start_Album).append(data_head).append(_Album).append(data_end).append(end_Album);
                    postUserXMLSB.append(start_AlbumArtist).append(data_head).append(_AlbumArtist).append(data_end).append(end_AlbumArtist);
                    postUserXMLSB.append(start_Tracknumber).append(data_head).append(_Tracknumber).append(data_end).append(end_Tracknumber);
                    postUserXMLSB.append(start_Disc).append(data_head).append(_Disc).append(data_end).append(end_Disc);
                    postUserXMLSB.append(start_Genre).append(data_head).append(_Genre).append(data_end).append(end_Genre);
                    postUserXMLSB.append(start_Year).append(data_head).append(_Year).append(data_end).append(end_Year);
                    postUserXMLSB.append(start_UseCount).append(data_head).append(_UseCount).append(data_end).append(end_UseCount);
                    postUserXMLSB.append(start_Favorite).append(data_head).append(_Favorite).append(data_end).append(end_Favorite);
                    postUserXMLSB.append(start_Formatid).append(data_head).append(_Formatid).append(data_end).append(end_Formatid);
                    postUserXMLSB.append(start_FilePath).append(data_head).append(_FilePath).append(data_end).append(end_FilePath);
                    postUserXMLSB.append(start_MediaType).append(data_head).append(_MediaType).append(data_end).append(end_MediaType);
                    postUserXMLSB.append(end);
                }

                postUserXMLSB.append("</datas>");
                // The whole XML body goes in the query string, URL-encoded as UTF-8. Request
                // length therefore grows with the batch size. The scheme is left off here and
                // comes from session.getSSL().
                String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&count=%s&pl_id=%s&postxml=%s&sid=%s&type=playlist_songs&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        getMathRandom(),
                        playlist_id,
                        URLEncoder.encode(postUserXMLSB.toString(), "UTF-8"),
                        session.getSid());

                // The path and query are split at the first "?". The format always contains one,
                // so cmd[1] exists. The query is passed separately to Command_Execution, and only
                // the path is logged because the query carries the session id.
                if (url != null && !url.equals("")) {
                    String[] cmd = url.split("\\?");
                    String result_url = cmd[0];
                    if (result_url == null) {
                        result_url = "";
                    }
                    String result_authen = cmd[1];
                    if (result_authen == null) {
                        result_authen = "";
                    }
                    boolean isSupport = false;
                    String URLPrefix = session.getSSL();
                    if (URLPrefix.equals("https://")) {
                        isSupport = true;
                    }

                    DebugLog.log("Command msg -> " + result_url);
                    String[] result = Command_Execution(result_url, result_authen, reTryCount, resultControl, isSupport, session.getServer());
                    // A null result sets no error code here and does not stop the loop through
                    // this branch. returnResult stays false, though, so the check after the try
                    // still ends the loop.
                    if (result != null) {

                        DebugLog.log("result[0]: " + result[0]);

                        // Only a reply containing QDocRoot is parsed, and only a status of exactly
                        // "1" counts as success.
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());
                            String status = xmlParser.getTagValue("status");
                            if (status != null && status.equals("1")) {
                                returnResult = true;
                                if (resultControl != null) {
                                    resultControl.setErrorCode(81);
                                }
                            }
                        }

                        // Any reply that is not a success marks the whole call failed with 91. The
                        // 81 set by earlier batches is overwritten.
                        if(returnResult == false){
                            if (resultControl != null) {
                                resultControl.setErrorCode(91);
                            }
                            break;
                        }
                    }
                }
            } catch (UnsupportedEncodingException eString) {
                DebugLog.log(eString);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(88);
                }
            }

            // This ends the batch loop after an exception or a failed reply, so later batches are
            // never sent.
            if(returnResult == false){
                break;
            }
        }


        return returnResult;
    }

    public boolean removePublicPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid)
    {
        return removePublicPlaylist(session, resultControl, linkid, timeout);
    }

    /**
     * Deletes a public playlist by its linkid. A reply without QDocRoot reports 91. A QDocRoot
     * reply whose status is not "1" returns false with no error code set.
     */
    public boolean removePublicPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid, int reTryCount)
    {
        if (linkid == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {

            // linkid is inserted as given, without URL encoding.
            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    linkid);

            boolean isSupport = false;
            String URLPrefix = session.getSSL();
            if(URLPrefix.equals("https://")){
                isSupport = true;
            }

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            // This overload receives the full URL, including the query, rather than a separate
            // path and query.
            String[] result = Command_Execution(url, reTryCount, resultControl, isSupport,session.getServer());
            if (result != null)
            {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {
                    if (result[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                        String status = xmlParser.getTagValue("status");
                        if (status != null && status.equals("1")) {
                            if(resultControl != null){
                                resultControl.setErrorCode(81);
                            }
                            return true;
                        }
                    }else
                    {
                        if(resultControl != null){
                            resultControl.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }


    public boolean removeUserPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid) {
        return removeUserPlaylist(session, resultControl, linkid,timeout);
    }

    /**
     * Deletes a user playlist by linkid. The reply rules are the same as for removePublicPlaylist.
     */
    public boolean removeUserPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid, int reTryCount)
    {
        if (linkid == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {

            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    linkid);

            boolean isSupport = false;
            String URLPrefix = session.getSSL();
            if(URLPrefix.equals("https://")){
                isSupport = true;
            }

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            String[] result = Command_Execution(url, reTryCount, resultControl, isSupport,session.getServer());
            if (result != null)
            {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {
                    if (result[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                        String status = xmlParser.getTagValue("status");
                        if (status != null && status.equals("1")) {
                            if(resultControl != null){
                                resultControl.setErrorCode(81);
                            }
                            return true;
                        }
                    }else
                    {
                        if(resultControl != null){
                            resultControl.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }


    public boolean removePlaylistSongs(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, ArrayList<QCL_AudioEntry> playlistSongList) {
        return removePlaylistSongs(session, resultControl, playlist_id, playlistSongList, timeout);
    }

    /**
     * Removes songs from a playlist in batches of at most 50, one request per batch. It stops at
     * the first batch that fails, and earlier batches stay removed.
     */
    public boolean removePlaylistSongs(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, ArrayList<QCL_AudioEntry> playlistSongList, int reTryCount) {

        if (session == null || playlist_id == null || playlistSongList == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        // This is the batch size. For example, 120 songs give 120/50 = 2 plus a remainder of 20,
        // so 3 requests: [0,50), [50,100), [100,120).
        int maximum = 50;

        ArrayList<ArrayList<QCL_AudioEntry>> requestList = new ArrayList<ArrayList<QCL_AudioEntry>>();
        // A list of exactly 50 or fewer songs is sent as one request, and an empty list sends an
        // empty <datas></datas>.
        if(playlistSongList.size() > maximum){
            int totalPackage = playlistSongList.size()/maximum;

            if(playlistSongList.size()%maximum > 0){
                totalPackage += 1;
            }

            ArrayList<QCL_AudioEntry> allAppList = new ArrayList<QCL_AudioEntry>();
            allAppList.addAll(playlistSongList);

            for (int count = 0; count < totalPackage; count++){

                List<QCL_AudioEntry> tempAppList = new ArrayList<QCL_AudioEntry>();

                if(count < totalPackage-1){
                    tempAppList.addAll(allAppList.subList(count * maximum, (count * maximum) + maximum));
                }else{
                    tempAppList.addAll(allAppList.subList(count * maximum, playlistSongList.size()));
                }

                requestList.add((ArrayList<QCL_AudioEntry>) tempAppList);
            }
        }else {
            requestList.add(playlistSongList);
        }

        boolean returnResult = false;

        for(ArrayList<QCL_AudioEntry> packageSongList : requestList){

            try
            {
                StringBuilder postSB = new StringBuilder();
                postSB.append("<datas>");
                // Each entry is identified by SongID, LinkID and Order. No other field is sent.
                for(int i=0;i<packageSongList.size();i++)
                {
                    final String start = "<data>";
                    final String end = "</data>";

                    final String start_song_id = "<SongID>";
                    final String end_song_id = "</SongID>";
                    final String start_linkID = "<LinkID>";
                    final String end_linkID = "</LinkID>";
                    final String start_order = "<Order>";
                    final String end_order = "</Order>";

                    final String data_head = "<![CDATA[";
                    final String data_end = "]]>";

                    String song_ID=packageSongList.get(i).getSongID();
                    String songLinkID=packageSongList.get(i).getLinkID();
                    String songOder=packageSongList.get(i).getOrder();
                    postSB.append(start);
                    postSB.append(start_song_id).append(data_head).append(song_ID).append(data_end).append(end_song_id);
                    postSB.append(start_linkID).append(data_head).append(songLinkID).append(data_end).append(end_linkID);
                    postSB.append(start_order).append(data_head).append(songOder).append(data_end).append(end_order);
                    postSB.append(end);
                }
                postSB.append("</datas>");
                // The playlist id goes in the linkid parameter here, while addToPlaylist sends it
                // as pl_id.
                String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        playlist_id,
                        URLEncoder.encode(postSB.toString(),"UTF-8"));
                if (url != null && !url.equals(""))
                {
                    String[] cmd = url.split("\\?");
                    String result_url = cmd[0];
                    if (result_url == null)
                    {
                        result_url = "";
                    }

                    String result_authen = cmd[1];
                    if (result_authen == null)
                    {
                        result_authen = "";
                    }

                    boolean isSupport = false;
                    String URLPrefix = session.getSSL();
                    if(URLPrefix.equals("https://")){
                        isSupport = true;
                    }
                    DebugLog.log("Command msg -> "+result_url);
                    String[] result = Command_Execution(result_url, result_authen, reTryCount, resultControl, isSupport,session.getServer());
                    if (result != null)
                    {
                        DebugLog.log("result[0]: " + result[0]);

                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                            String status = xmlParser.getTagValue("status");
                            if (status != null && status.equals("1")) {
                                returnResult = true;
                                if(resultControl != null){
                                    resultControl.setErrorCode(81);
                                }
                            }
                        }

                        // A reply that is not a success sets 91 and stops here, before the check
                        // after the try.
                        if(returnResult == false){
                            if (resultControl != null) {
                                resultControl.setErrorCode(91);
                            }
                            break;
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException eString) {
                DebugLog.log(eString);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(88);
                }
            }

            if(returnResult == false){
                break;
            }
        }
        return returnResult;
    }


    public boolean deletePlaylist(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id)
    {
        return deletePlaylist(session, resultControl, playlist_id, timeout);
    }

    /**
     * Deletes a playlist by sending playlist_id as linkidlist in a single request. It uses the
     * same reply rules as removePublicPlaylist.
     */
    public boolean deletePlaylist(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, int reTryCount)
    {
        if (playlist_id == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {
            // count is filled from getMathRandom() in the same way as in addToPlaylist.
            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&count=%s&linkidlist=%s&sid=%s&type=playlist&from=gphone",
                    session.getServerHost(),
                    session.getPortInt(),
                    getMathRandom(),
                    playlist_id,
                    session.getSid());

            boolean isSupport = false;
            String URLPrefix = session.getSSL();
            if(URLPrefix.equals("https://")){
                isSupport = true;
            }

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            String[] result = Command_Execution(url, reTryCount, resultControl, isSupport,session.getServer());
            if (result != null)
            {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {
                    if (result[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                        String status = xmlParser.getTagValue("status");
                        if (status != null && status.equals("1")) {
                            if(resultControl != null){
                                resultControl.setErrorCode(81);
                            }
                            return true;
                        }
                    }else
                    {
                        if(resultControl != null){
                            resultControl.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }

    public boolean addMyFavorite(QCL_Session session, QBW_CommandResultController resultControl, String song_linkid)
    {
        return addMyFavorite(session, resultControl, song_linkid, timeout);
    }

    /**
     * Adds one song to the favorites. song_linkid is placed directly in postxml, not wrapped in
     * XML and not URL-encoded.
     */
    public boolean addMyFavorite(QCL_Session session, QBW_CommandResultController resultControl, String song_linkid, int reTryCount)
    {
        if (song_linkid == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {
            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    song_linkid);

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            // url comes from String.format and is never null or empty here, so this branch always
            // runs.
            if (url != null && !url.equals(""))
            {
                String[] cmd = url.split("\\?");
                String result_url = cmd[0];
                if (result_url == null)
                {
                    result_url = "";
                }

                String result_authen = cmd[1];
                if (result_authen == null)
                {
                    result_authen = "";
                }

                boolean isSupport = false;
                String URLPrefix = session.getSSL();
                if(URLPrefix.equals("https://")){
                    isSupport = true;
                }

                String[] result = Command_Execution(result_url, result_authen, reTryCount, resultControl, isSupport,session.getServer());

                if (result != null)
                {
                    DebugLog.log("result[0]: " + result[0]);
                    if (result[0] != null) {
                        if (result[0].contains("QDocRoot")) {
                            QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                            String status = xmlParser.getTagValue("status");
                            if (status != null && status.equals("1")) {
                                if(resultControl != null){
                                    resultControl.setErrorCode(81);
                                }
                                return true;
                            }
                        }else
                        {
                            if(resultControl != null){
                                resultControl.setErrorCode(91);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * This overload takes an int array of song ids and hands it to addMyFavoriteMethod2 with the
     * default retry count.
     */
    public boolean addMyFavorite(QCL_Session session, QBW_CommandResultController resultControl, int[] song_id_list)
    {
        return addMyFavoriteMethod2(session, resultControl, song_id_list, timeout);
    }
}
