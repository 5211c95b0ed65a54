package com.zendavel.qdk.qtshttpapi.musicstation;

import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList_Playlist;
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
import java.util.Locale;

public class ResultController {
    /**
     * -1 is the timeout the overloads without a timeout argument pass on.
     */
    private int timeout = -1;

    public QTSHttpMusicAPIResult getPlaylist(QCL_Session session, QBW_CommandResultController result, int currpage, int pagesize, String sortBy, String desc, int timeout) {
        QTSHttpMusicAPIResult qtshttpmusicapiresult = null;
        // A null session reports 90 and stops before any URL is built.
        if (session == null) {
            if (result != null) {
                result.setErrorCode(90);
            }
            return null;
        }
        String str_currpage = currpage > 0 ? Integer.toString(currpage) : "";
        String str_pagesize = pagesize > 0 ? Integer.toString(pagesize) : "";
        // No scheme is in this URL; Command_Execution gets isSSL and the server separately to
        // complete it. A non-positive currpage or pagesize is sent as an empty parameter, not left
        // out. Here currpage=0 and pagesize=20 give "currpage=&pagesize=20". count carries the
        // value of getMathRandom().
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), getMathRandom(), str_currpage, str_pagesize, session.getSid()});
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        int errorCode;
        try {
            boolean isSSL = session.getSSL().equals("https://");
            DebugLog.log("Command msg -> " + str_dest);
            String[] response = Command_Execution(str_dest, timeout, result, isSSL, session.getServer());
            if (response == null) {
                errorCode = 80;
            } else {
                DebugLog.log("result[0]: " + response[0]);
                if (response[0] == null) {
                    errorCode = 80;
                } else if (!response[0].contains("QDocRoot")) {
                    errorCode = 91;
                } else {
                    // The result object exists before parsing, so the 89 path and any exception
                    // after this line return a non-null result that has no data set. Callers must
                    // check the error code, not just null.
                    qtshttpmusicapiresult = new QTSHttpMusicAPIResult();
                    XMLGettersSettersMediaList_Playlist parseData = (XMLGettersSettersMediaList_Playlist) new QCL_SaxXMLParser(response[0].getBytes(), new XMLGettersSettersMediaList_Playlist()).getParseData();
                    // The parsed status must be exactly "1". Any other value, including a status
                    // the parser left null, fails here.
                    if (!parseData.getStatus().equals("1")) {
                        errorCode = 89;
                    } else {
                        int dataCount = parseData.getDataCount();
                        QCL_AudioListInfo info = new QCL_AudioListInfo();
                        // With dataCount 0 the empty info is still attached and the call reports
                        // 81. A successful empty listing therefore has totalCounts, curPage and
                        // pageSize at their defaults and no entry list set.
                        if (dataCount > 0) {
                            int totalCounts = 0;
                            if (parseData.getTotalCounts() != null && !parseData.getTotalCounts().equals("")) {
                                // An empty or missing count stays 0. A non-numeric value makes
                                // parseInt throw, which ends in error 88. The same holds for the
                                // page and page-size parses below.
                                totalCounts = Integer.parseInt(parseData.getTotalCounts());
                            }
                            int curPage = 0;
                            if (parseData.getCurrentPage() != null && !parseData.getCurrentPage().equals("")) {
                                curPage = Integer.parseInt(parseData.getCurrentPage());
                            }
                            int pageSize = 0;
                            if (parseData.getPageSize() != null && !parseData.getPageSize().equals("")) {
                                pageSize = Integer.parseInt(parseData.getPageSize());
                            }
                            ArrayList<QCL_AudioEntry> list = new ArrayList<>();
                            for (int index = 0; index < dataCount; index++) {
                                // Each field list is either empty, which gives "" for every entry,
                                // or indexed by position. A non-empty list shorter than dataCount
                                // throws inside the loop, which the outer catch turns into error
                                // 88. The entries gathered so far are then dropped.
                                String fileName = parseData.getFileName().size() > 0 ? (String) parseData.getFileName().get(index) : "";
                                String fileType = parseData.getFileType().size() > 0 ? (String) parseData.getFileType().get(index) : "";
                                String title = parseData.getTitle().size() > 0 ? (String) parseData.getTitle().get(index) : "";
                                String linkID = parseData.getLinkID().size() > 0 ? (String) parseData.getLinkID().get(index) : "";
                                String imagePath = parseData.getImagePath().size() > 0 ? (String) parseData.getImagePath().get(index) : "";
                                // Full image URL is built here but not used; the entry keeps the relative path
                                String.format(Locale.US, (isSSL ? "https" : "http") + "://%s:%d/musicstation/" + imagePath, new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt())});
                                String expiration = parseData.getExpiration().size() > 0 ? (String) parseData.getExpiration().get(index) : "";
                                String isExpired = parseData.getIsExpired().size() > 0 ? (String) parseData.getIsExpired().get(index) : "";
                                String owner = parseData.getOwner().size() > 0 ? (String) parseData.getOwner().get(index) : "";
                                String shared = parseData.getShared().size() > 0 ? (String) parseData.getShared().get(index) : "";
                                String publicValue = parseData.getPublicValue().size() > 0 ? (String) parseData.getPublicValue().get(index) : "";
                                String editbyo = parseData.getEditbyo().size() > 0 ? (String) parseData.getEditbyo().get(index) : "";
                                String plType = parseData.getPlType().size() > 0 ? (String) parseData.getPlType().get(index) : "";
                                String dateCreated = parseData.getDateCreated().size() > 0 ? (String) parseData.getDateCreated().get(index) : "";
                                QCL_AudioEntry entry = new QCL_AudioEntry();
                                entry.setFileName(fileName);
                                entry.setFileType(fileType);
                                entry.setTitle(title);
                                entry.setLinkID(linkID);
                                entry.setImagePath(imagePath);
                                entry.setExpiration(expiration);
                                entry.setIsExpired(isExpired);
                                entry.setOwner(owner);
                                entry.setShared(shared);
                                entry.setPublicValue(publicValue);
                                entry.setEditbyo(editbyo);
                                entry.setPlType(plType);
                                entry.setDateCreated(dateCreated);
                                list.add(entry);
                            }
                            info.setTotalCounts(totalCounts);
                            info.setCurPage(curPage);
                            info.setPageSize(pageSize);
                            info.setAudioEntryList(list);
                        }
                        qtshttpmusicapiresult.setResultData(info);
                        errorCode = 81;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        // A missing response is not reported to the controller
        if (result != null && errorCode != 80) {
            result.setErrorCode(errorCode);
        }
        return qtshttpmusicapiresult;
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(QCL_Session session, QBW_CommandResultController result, String linkID, int pages, int sectionIndex, String orderName, String orderType) {
        // The arguments are passed by position, so pages becomes pagesize, sectionIndex becomes
        // currpage, orderName becomes sortBy and orderType becomes desc. The instance timeout, -1
        // unless changed, is used.
        return getPlaylistDetail(session, result, linkID, pages, sectionIndex, orderName, orderType, this.timeout);
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(QCL_Session session, QBW_CommandResultController result, String linkID, int pagesize, int currpage, String sortBy, String desc, int timeout) {
        String str_currpage;
        String str_pagesize;
        String str_linkid = "";
        String str_dest = "";
        // A null or empty linkID reports 90 and sends nothing. session is not checked and must be
        // non-null past this point.
        if (linkID != null && !linkID.equals(str_linkid)) {
            if (currpage > 0) {
                str_currpage = Integer.toString(currpage);
            } else {
                str_currpage = "";
            }
            if (pagesize > 0) {
                str_pagesize = Integer.toString(pagesize);
            } else {
                str_pagesize = "";
            }
            // This request differs from getPlaylist by carrying the linkid and lacking the from
            // parameter. It is parsed by getMediaList instead of the inline playlist parser.
            str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), getMathRandom(), str_currpage, linkID, str_pagesize, session.getSid()});
            if (sortBy != null) {
                str_dest = str_dest + "&sortBy=" + sortBy;
            }
            if (desc != null) {
                str_dest = str_dest + "&desc=" + desc;
            }
            return getMediaList(str_dest, session, result, timeout);
        } else if (result == null) {
            return null;
        } else {
            result.setErrorCode(90);
            return null;
        }
    }

    public boolean savePlaylist(QCL_Session session, QBW_CommandResultController result, String plid, PlaylistConfig playlist) {
        return savePlaylist(session, result, plid, playlist, this.timeout);
    }

    public boolean savePlaylist(QCL_Session session, QBW_CommandResultController result, String plid, PlaylistConfig playlist, int timeout) {
        String str_dest;
        String str_plid;
        // A null session, plid or playlist reports 90 and returns false without a request.
        if (session != null && plid != null && playlist != null) {
            try {
                Object[] strArr = new Object[13];
                strArr[0] = session.getServerHost();
                strArr[1] = Integer.valueOf(session.getPortInt());
                // config is always sent empty.
                strArr[2] = "";
                strArr[3] = getMathRandom();
                strArr[4] = playlist.getEditBy();
                // The expiry and the trimmed playlist name are URL-encoded because they may hold
                // spaces or reserved characters. The other values are inserted as given. A null
                // expiry or name throws here and ends in error 88.
                strArr[5] = URLEncoder.encode(playlist.getExpire(), "UTF-8");
                strArr[6] = playlist.getOpened();
                strArr[7] = plid;
                strArr[8] = playlist.getPlayListType();
                strArr[9] = URLEncoder.encode(playlist.getPlaylistName().trim(), "UTF-8");
                strArr[10] = playlist.getQtswall();
                strArr[11] = playlist.getShare();
                strArr[12] = session.getSid();
                str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone", strArr);
                if (str_dest == null || str_dest.equals("")) {
                    return false;
                }
                DebugLog.log("Command msg -> " + str_dest);
                // The format string holds exactly one '?', so dest[0] is the path and dest[1] the
                // query. The two-part Command_Execution overload takes them separately.
                String[] dest = str_dest.split("\\?");
                if (dest[0] != null) {
                    str_plid = dest[0];
                } else {
                    str_plid = "";
                }
                String tmp = "";
                if (dest[1] != null) {
                    tmp = dest[1];
                }
                String[] result2 = Command_Execution(str_plid, tmp, timeout, result, session.getSSL().equals("https://"), session.getServer());
                if (result2 == null) {
                    return false;
                }
                DebugLog.log("result[0]: " + result2[0]);
                if (result2[0] == null) {
                    return false;
                }
                // Only this success path sets 81. A reply without QDocRoot sets 91 and falls
                // through to return false.
                if (result2[0].contains("QDocRoot")) {
                    String status = new QCL_DocXMLParser(result2[0].getBytes()).getTagValue("status");
                    // A reply whose status is missing or not "1" returns false without setting an
                    // error code. The controller keeps whatever value it had.
                    if (status == null || !status.equals("1")) {
                        return false;
                    }
                    if (result != null) {
                        result.setErrorCode(81);
                    }
                    return true;
                } else if (result != null) {
                    result.setErrorCode(91);
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (result != null) {
                    result.setErrorCode(99);
                }
            } catch (Exception e2) {
                DebugLog.log(e2);
                if (result != null) {
                    result.setErrorCode(88);
                }
            }
            return false;
        } else if (result == null) {
            return false;
        } else {
            result.setErrorCode(90);
            return false;
        }
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, String sortBy, String desc) {
        return getMyFavorite(session, result, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, String sortBy, String desc, int timeout) {
        // This variant sends no paging parameters, so the server's default paging applies. session
        // must be non-null.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        QTSHttpMusicAPIResult qtshttpmusicapiresult = getMediaList(str_dest, session, result, timeout);
        return qtshttpmusicapiresult;
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getMyFavorite(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        // Paging parameters are added only when pages is positive, and a negative sectionIndex is
        // sent as 0. With pages=50 and sectionIndex=-1 this gives "&pagesize=50&currpage=0".
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getFrequentelyPlay(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        // This follows the myfavorite listing rules, with type get_play_ranking.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=get_play_ranking&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getTrashCan(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getTrashCan(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getTrashCan(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        // This follows the same paging and sorting rules, with type recycle.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recycle&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollection(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getPrivateCollection(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollection(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        // This follows the same paging and sorting rules, with type personalcollection.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=personalcollection&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getQsync(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        // This forwards with the instance timeout, -1 unless changed.
        return getQsync(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }
}
