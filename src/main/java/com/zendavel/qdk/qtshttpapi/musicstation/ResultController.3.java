package com.zendavel.qdk.qtshttpapi.musicstation;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds Music Station medialist_api.php request URLs from a session's host, port and sid, and
 * passes each one to getMediaList. Every href starts at "://" with no scheme in front. Each list
 * query has two overloads: one without a timeout uses the field value, and one with a timeout
 * passes the given value through.
 */
public class ResultController {

    /**
     * Default timeout for every overload that takes none. It is handed to getMediaList unchanged,
     * so -1 is whatever getMediaList makes of it.
     */
    private int timeout = -1;

    // format is the request URL template, filled with host, port, encoded query, search type and sid
    public QTSHttpMusicAPIResult getSearchSongList(QCL_Session session, QBW_CommandResultController res, String format, int pageSize, int currPage, String q, String searchType, int timeout){
        QTSHttpMusicAPIResult result=null;
        String href="";
        String encodeQStr="";
        // A null q or searchType sends no request. Error code 90 is set on res when res is given,
        // and the method returns null.
        if(q==null || searchType==null ) {
            if(res!=null) {
                res.setErrorCode(90);
            }
            return result;
        }
        try {
            encodeQStr = URLEncoder.encode(q,"UTF-8");
            // Locale.US keeps the %d port in ASCII digits whatever the device locale is. Only q is
            // URL-encoded. The format string must take its arguments in the order host, port,
            // encoded q, searchType, sid.
            href= String.format(Locale.US, format, session.getServerHost(), session.getPortInt(), encodeQStr, searchType, session.getSid());
            // Paging parameters are added only for a positive pageSize, and a negative page is
            // raised to 0. For example, pageSize 20 with currPage -3 appends
            // "&pagesize=20&currpage=0". A pageSize of 0 or less leaves paging to the server.
            if(pageSize>0){
                if(currPage <0)
                    currPage=0;
                href+="&pagesize="+pageSize+"&currpage="+currPage;
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e);
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getSearchTuneinRadio(QCL_Session session, QBW_CommandResultController res, String q, int timeout){
        QTSHttpMusicAPIResult result=null;
        String href="";
        if(q==null ) {
            if(res!=null) {
                res.setErrorCode(90);
            }
            return result;
        }
        // Unlike getSearchSongList, q goes into the URL exactly as passed, with no encoding
        // applied here.
        href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s", session.getServerHost(), session.getPortInt(), q, session.getSid());
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc) {
        return getFolderList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        // sortBy and desc are appended as given, without encoding, and only when non-null. An
        // empty string still adds the key with an empty value.
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getFolderDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy, String desc){
        return getFolderDetailInfoList(session, res, linkId, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getFolderDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy, String desc, int timeout){
        // Both a null and an empty linkId are rejected before a URL is built. Error code 90 is set
        // on res when present, and null is returned.
        if(linkId==null || linkId.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        // The path segment order is linkid then sid. The album, artist and genre detail URLs put
        // sid first, and the server reads these keys by name.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s", session.getServerHost(), session.getPortInt() ,linkId, session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getPrivateCollectionFolderList(session, res, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        // folder=private selects the private collection. The URL is otherwise the same as in
        // getFolderList.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s&folder=private", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    /**
     * The Qsync-named entry point delegates to getSyncFolderList, using the field timeout.
     */
    public QTSHttpMusicAPIResult getQsyncFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getSyncFolderList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getSyncFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc,int timeout) {
        // folder=qsync selects the sync folder. Paging and sorting follow the same rules as
        // getFolderList.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s&folder=qsync", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getSongList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc) {
        return getSongList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getSongList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getArtistList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc) {
        return getArtistList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getArtistList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getArtistDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy,String desc) {
        return getArtistDetailInfoList(session, res, linkId, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getArtistDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        // Here linkId is not checked, so a null linkId is formatted by String.format as the text
        // "null".
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(),linkId);
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getAlbumList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy,String desc) {
        return getAlbumDetailInfoList(session, res, linkId, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy , String desc, int timeout) {
        if(linkId==null || linkId.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        // Same linkId guard as getFolderDetailInfoList. The URL also carries type=album and the
        // given linkid.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(),linkId);
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getGenreList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getGenreList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getGenreList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(QCL_Session session, QBW_CommandResultController res,  String linkId, int pageSize, int currPage, String sortBy,String desc) {
        return getGenreDetailInfoList(session, res, linkId, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(QCL_Session session, QBW_CommandResultController res,  String linkId, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        // linkId is not checked here either, so a null linkId becomes the text "null" in the URL.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkId);
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getRecentNewList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(QCL_Session session, QBW_CommandResultController res) {
        return getNowPlayingList(session, res, timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(QCL_Session session, QBW_CommandResultController res, int timeout) {

        // There are no paging or sort options. The whole now-playing list is requested.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        return getMediaList(href, session,res, timeout);

    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(QCL_Session session, QBW_CommandResultController res) {
        return getRandomPlayListSongs(session, res, timeout);
    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(QCL_Session session, QBW_CommandResultController res, int timeout) {

        // act=random is used here rather than act=list, and no paging or sort parameters are
        // added.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        return getMediaList(href, session,res, timeout);

    }

    /**
     * Note the argument order: currPage comes before pageSize, the reverse of the non-playlist
     * list methods.
     */
    public QTSHttpMusicAPIResult getPublicPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc) {
        return getPublicPlaylist(session, res, currPage, pageSize, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc, int timeout) {
        String href = "";
        String pageSizeStr = "";
        String currPageStr = "";
        // The playlist queries always carry currpage and pagesize keys. A value of 0 or less
        // becomes an empty string. For example, currPage 0 and pageSize 50 give
        // "&currpage=&pagesize=50". A page of 0 is therefore sent as empty here, while the other
        // lists send "currpage=0".
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr);
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session, res, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc) {
        return getPublicPlaylistDetail(session, res, linkid, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        // Both a null and an empty linkid are rejected with error code 90 on res, and null is
        // returned without a request.
        if(linkid==null || linkid.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        String pageSizeStr = "";
        String currPageStr = "";
        // As in getPublicPlaylist, a non-positive page or size is turned into an empty parameter
        // value rather than being left out.
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr, linkid);
        // When pageSize is positive, this appends a second pagesize/currpage pair after the pair
        // already in the format string. A non-positive currPage is written here as 0.
        if(pageSize >0){
            if(currPage <=0)
                currPage=0;
            href += "&pagesize=" + pageSize +"&currpage=" + currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc) {
        return getUserPlaylist(session, res, currPage, pageSize, sortBy, desc, timeout);
    }

    /**
     * Same URL rules as getPublicPlaylist, with type=user_playlist in place of
     * type=public_playlist.
     */
    public QTSHttpMusicAPIResult getUserPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc, int timeout) {
        String href = "";
        String pageSizeStr = "";
        String currPageStr = "";
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr);
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session, res, timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc) {
        return getUserPlaylistDetail(session, res, linkid, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        // Both a null and an empty linkid are rejected with error code 90 on res, and null is
        // returned without a request.
        if(linkid==null || linkid.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        String pageSizeStr = "";
        String currPageStr = "";
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        // Unlike getPublicPlaylistDetail, the paging keys appear only once, inside the format
        // string.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr, linkid);
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    /**
     * Argument order is currPage then pageSize, matching the other playlist methods. The field
     * timeout is used.
     */
    public QTSHttpMusicAPIResult getPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc) {
        return getPlaylist(session, res, currPage, pageSize, sortBy, desc, timeout);
    }

}
