package com.zendavel.qdk.qtshttp.videostationpro;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VideoStation implements VideoStationInterface{

    // True if getting media list or collection without thumb index
    private boolean isGetListWithoutThumbIndex = false;
    private QtsHttpSession                  mSession = new QtsHttpSession();

    /**
     * Compares the NAS firmware against a required version and returns -1 if the NAS is older, 1
     * if it is newer, 0 if they are equal, and -2 if either version cannot be read. Every caller
     * here checks for ">= 0", meaning "at least the required version".
     */
    public static int compareNASFWversion(String qdk_video_nas_fw, String nas_fw){
        try{
            qdk_video_nas_fw = extractNumericNASFirmwareVersion(qdk_video_nas_fw);
            nas_fw = extractNumericNASFirmwareVersion(nas_fw);
            DebugLog.log("extracted Check FW: "+qdk_video_nas_fw);
            DebugLog.log("extracted Nas FW: "+nas_fw);
            if(qdk_video_nas_fw.equals("") || nas_fw.equals(""))
                return -2;
            // Each dot becomes a "0" so the version compares as one integer. For example, "4.2.0"
            // becomes 40200 and "4.3.3" becomes 40303, so the second ranks higher.
            qdk_video_nas_fw = qdk_video_nas_fw.replace(".", "0");
            nas_fw = nas_fw.replace(".", "0");
            int qdk_fw = Integer.valueOf(qdk_video_nas_fw);
            int nas_fw_int = Integer.valueOf(nas_fw);
            if(nas_fw_int < qdk_fw){
                return -1;
            }else if(nas_fw_int > qdk_fw){
                return 1;
            }
            return 0;

        }catch (Exception ex){
            DebugLog.log(ex);
        }
        // Reached only when parsing throws. The -2 result matches the unreadable-input result
        // above, so callers see one failure value.
        return -2;
    }

    /**
     * Keeps at most the first three dot-separated parts and stops at the first part that is not a
     * number, keeping the parts gathered so far. Null or empty input gives an empty string, which
     * makes compareNASFWversion return -2.
     */
    private static String extractNumericNASFirmwareVersion(String version){
        String extractFirmwareVersion = "";
        if(version == null || version.equals(""))
            return extractFirmwareVersion;
        String [] firmwareVerArry = version.split("\\.");
        for(int i=0; i<3; i++){
            try{
                if(i<firmwareVerArry.length && Integer.valueOf(firmwareVerArry[i])>-1){
                    extractFirmwareVersion += firmwareVerArry[i];
                    // A dot follows each of the first two kept parts, so three numeric parts give
                    // "a.b.c".
                    if(i<2)
                        extractFirmwareVersion +=".";
                }
            }catch(Exception ex){
                DebugLog.log(ex);
                break;
            }
        }
        return extractFirmwareVersion;
    }
    // Private functions
    private String getGeneralMediaListCountResponse(int mediaType, int cat, boolean isSortEnable, boolean isFilterEnable, String colId, String folderId, String folderPath, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {

        String xmlstring    = null;
        String connUrl      = mSession.isSecureConnection() ? "https://" : "http://";
        int    connPort     = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

        connUrl             += mSession.getHostName();
        connUrl             = String.format("%s:%s", connUrl, connPort);

        String destUrl      = String.format("%s/video/api/list.php?", connUrl);
        destUrl             += "sid=" + mSession.getSID();

        // Trash listing (mediaType 4) sends only t=trash and skips the t/h/a type selection below.
        if (mediaType == 4) {
            destUrl += "&t=trash";
        } else {
            if (cat == 1) {
                destUrl += "&t=folderItems";
            } else if(colId.equals(Integer.toString(-2)) || colId.equals(Integer.toString(-3))){
                if(compareNASFWversion("4.2.0", mSession.getFiremwareVersion()) >= 0){
                    destUrl += "&t=albumVideos";
                }else{
                    destUrl += "&t=videos";
                }
            } else {
                destUrl += "&t=videos";
            }
            switch (mediaType) {
                case 1:
                    destUrl += "&h=" + 1;
                    break;
                case 2:
                    destUrl += "&h=" + 2;
                    break;
                case 3:
                    // For ids -2 and -3, h is 0 and the album id goes out only on firmware 4.2.0
                    // or later, in step with the albumVideos choice above. Other collection ids
                    // always send a.
                    if(colId.equals(Integer.toString(-2)) || colId.equals(Integer.toString(-3))) {
                        destUrl += "&h=" + 0;
                        if (compareNASFWversion("4.2.0", mSession.getFiremwareVersion()) >= 0) {
                            destUrl += "&a=" + colId;
                        }
                    }else {
                        destUrl += "&a=" + colId;
                    }
                    break;
                case 0:
                    destUrl += "&h=" + 0;
                    break;
            }
        }

        // cat 0 selects by folder id and cat 1 by folder path. The path is URL-encoded because it
        // can hold characters that are not allowed in a query string.
        switch (cat) {
            case 0:
                destUrl += "&d=" + folderId;
                break;
            case 1:
                destUrl += "&dir=" + URLEncoder.encode(folderPath, "UTF-8");
                break;
        }

        // Sort codes outside 0..10 and directions outside 0..1 add nothing to the query.
        if (isSortEnable == true) {
            switch (sortBy) {
                case 0:
                    destUrl += "&s=" + "time";
                    break;
                case 1:
                    destUrl += "&s=" + "name";
                    break;
                case 2:
                    destUrl += "&s=" + "dbtime";
                    break;
                case 3:
                    destUrl += "&s=" + "create";
                    break;
                case 4:
                    destUrl += "&s=" + "modify";
                    break;
                case 5:
                    destUrl += "&s=" + "color";
                    break;
                case 6:
                    destUrl += "&s=" + "rating";
                    break;
                case 7:
                    destUrl += "&s=" + "timeline";
                    break;
                case 8:
                    destUrl += "&s=" + "filesize";
                    break;
                case 9:
                    destUrl += "&s=" + "mime";
                    break;
                case 10:
                    destUrl += "&s=" + "custom";
                    break;
            }

            switch (sortDirection) {
                case 0:
                    destUrl += "&sd=" + "ASC";
                    break;
                case 1:
                    destUrl += "&sd=" + "DESC";
                    break;
            }
        }

        // The r and mt values are URL-encoded here, while m, k and l are appended exactly as
        // given. Filter types outside 1..5 add nothing.
        if (isFilterEnable == true) {
            switch (filterType) {
                case 2:
                    destUrl += "&r=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 1:
                    destUrl += "&mt=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 4:
                    destUrl += "&m=" + filterText;
                    break;
                case 3:
                    destUrl += "&k=" + filterText;
                    break;
                case 5:
                    destUrl += "&l=" + filterText;
                    break;
            }
        }

        // Paging is always sent for media lists, unlike collections, where paging 0 leaves it out.
        destUrl += "&p=" + index;
        destUrl += "&c=" + countPerPage;

        // show_all=1 is sent only when isGetListWithoutThumbIndex is set.
        if(isGetListWithoutThumbIndex)
            destUrl += "&show_all=1";

        // The session id is masked so that it does not end up in the log
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse destUrl:" + destUrl.replaceFirst("sid=[^&]*", "sid=***"));

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        // Check response code
        int rc = resp.getResponseCode();
        // Response codes 84 and 96 map to a generic failure, 101 to an unreachable server, and 102
        // to a certificate problem. Any other code falls through, and the body is returned as is.
        if (rc == 84 || rc == 96) {
            throw new QtsHttpException();
        } else if (rc == 101) {
            throw new QtsHttpServerNotExistException();
        } else if(rc == 102) {
            throw  new QtsHttpSSLCertificateException();
        }

        xmlstring = resp.getContent();

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralMediaListCountResponse xmlstring:" + xmlstring);

        return xmlstring;
    }

    /**
     * Requires a login and throws QtsHttpNotAuthorizedException before any request is made.
     */
    private VSMediaCount getGeneralMediaCount(int mediaType, int cat, boolean isSortEnable, boolean isFilterEnable, String colId, String folderId, String folderPath, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {
        if (isLogin() == false) {
            throw new QtsHttpNotAuthorizedException();
        }

        String xmlstring = getGeneralMediaListCountResponse(mediaType, cat, isSortEnable, isFilterEnable, colId, folderId, folderPath, sortBy, sortDirection, filterType, filterText, index, countPerPage, cancelController);

        QCL_CommonFunctions commonFun = new QCL_CommonFunctions(xmlstring);

        VSMediaCount mc = new VSMediaCount();
        String videoCount = commonFun.getTagValue("videoCount");
        String folderCount = commonFun.getTagValue("folderCount");

        // An empty or missing tag leaves that count at the VSMediaCount default. A non-numeric
        // value throws NumberFormatException to the caller.
        if (!videoCount.isEmpty())
            mc.setVideoCount(Integer.parseInt(commonFun.getTagValue("videoCount")));
        if (!folderCount.isEmpty())
            mc.setFolderCount(Integer.parseInt(commonFun.getTagValue("folderCount")));

        return mc;
    }

    /**
     * Returns an empty VSMediaInfo when the reader is null or the status is not "0". Only
     * HTTP-level failures and parse errors throw.
     */
    private VSMediaInfo getGeneralMediaList(int mediaType, int cat, boolean isSortEnable, boolean isFilterEnable, String colId, String folderId, String folderPath, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {
        if (isLogin() == false) {
            throw new QtsHttpNotAuthorizedException();
        }

        VSMediaInfo mediaInfo = new VSMediaInfo();

        int resultCount = 0;

        String xmlString = getGeneralMediaListCountResponse(mediaType, cat, isSortEnable, isFilterEnable, colId, folderId, folderPath, sortBy, sortDirection, filterType, filterText, index, countPerPage, cancelController);

        InputStream xmlInputStream = new ByteArrayInputStream(xmlString.getBytes());

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();

        if (xr != null) {
            // Do not resolve external entities from the server response
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features
            }
            // A fresh handler is set for each call, but the result is read back through the static
            // VSXmlMediaListParser.getXMLData() right after parse.
            xr.setContentHandler(new VSXmlMediaListParser());
            InputSource inSource = new InputSource();
            inSource.setByteStream(xmlInputStream);
            xr.parse(inSource);

            VSXmlMediaListResult result = VSXmlMediaListParser.getXMLData();
            if (result.getStatus().equals("0")) {
                resultCount = result.getItemCount();

                VSMediaCount mediaCount = new VSMediaCount();
                // Only the first folderCount and videoCount values are used. A missing or empty
                // value counts as 0.
                mediaCount.setFolderCount(result.getFolderCount().size() > 0 && !result.getFolderCount().get(0).equals("") ? Integer.parseInt(result.getFolderCount().get(0)) : 0);
                mediaCount.setVideoCount(result.getVideoCount().size() > 0 && !result.getVideoCount().get(0).equals("") ? Integer.parseInt(result.getVideoCount().get(0)) : 0);

                mediaInfo.setMediaCount(mediaCount);

                if (resultCount > 0) {
                    ArrayList<VSMediaEntry> mediaEntryList = new ArrayList<VSMediaEntry>();

                    // Each non-empty field list is indexed up to itemCount. A list that is present
                    // but shorter than itemCount throws IndexOutOfBoundsException. An empty list
                    // gives the default value for every entry.
                    for (int i = 0; i < resultCount; i++) {
                        VSMediaEntry entry = new VSMediaEntry();

                        entry.setAddToDbTime(result.getAddToDbTime().size() > 0 ? result.getAddToDbTime().get(i) : "");
                        entry.setColorLevel(result.getColorLevel().size() > 0 && !result.getColorLevel().get(i).equals("") ? Integer.parseInt(result.getColorLevel().get(i)) : 0);
                        entry.setComment(result.getComment().size() > 0 ? result.getComment().get(i) : "");
                        entry.setDateCreated(result.getDateCreated().size() > 0 ? result.getDateCreated().get(i) : "");
                        entry.setDateModified(result.getDateModified().size() > 0 ? result.getDateModified().get(i) : "");
                        entry.setDateTime(result.getDateTime().size() > 0 ? result.getDateTime().get(i) : "");
                        entry.setDuration(result.getDuration().size() > 0 ? result.getDuration().get(i) : "");
                        entry.setFilename(result.getFileName().size() > 0 ? result.getFileName().get(i) : "");
                        entry.setFileSize(result.getFileSize().size() > 0 && !result.getFileSize().get(i).equals("") ? Long.parseLong(result.getFileSize().get(i)) : 0L);
                        entry.setHeight(result.getHeight().size() > 0 && !result.getHeight().get(i).equals("") ? Integer.parseInt(result.getHeight().get(i)) : 0);
                        entry.setMediaId(result.getId().size() > 0 ? result.getId().get(i) : "");
                        entry.setImportYearMonthDay(result.getImportYearMonthDay().size() > 0 ? result.getImportYearMonthDay().get(i) : "");
                        entry.setKeywords(result.getKeywords().size() > 0 ? result.getKeywords().get(i) : "");
                        // "folder" maps to 1 and "video" to 2. Any other value leaves the entry's
                        // media type at its default.
                        if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("folder"))
                            entry.setMediaType(1);
                        else if (result.getMediaType().size() > 0 && result.getMediaType().get(i).equals("video"))
                            entry.setMediaType(2);
                        entry.setMime(result.getMime().size() > 0 ? result.getMime().get(i) : "");
                        entry.setOrientation(result.getOrientation().size() > 0 ? result.getOrientation().get(i) : "");
                        entry.setMask(result.getMask().size() > 0 && !result.getMask().get(i).equals("") ? Integer.parseInt(result.getMask().get(i)) : 0);
                        // The path is the prefix joined to the file name, for example
                        // "/Multimedia/" plus "a.mp4" gives "/Multimedia/a.mp4". It is set only
                        // when both lists are present.
                        entry.setPath((result.getPrefix().size() > 0 && result.getFileName().size() > 0) ? result.getPrefix().get(i) + result.getFileName().get(i) : "");
                        entry.setPictureTitle(result.getPictureTitle().size() > 0 ? result.getPictureTitle().get(i) : "");
                        entry.setPrefix(result.getPrefix().size() > 0 ? result.getPrefix().get(i) : "");
                        entry.setRating(result.getRating().size() > 0 && !result.getRating().get(i).equals("") ? Integer.parseInt(result.getRating().get(i)) : 0);
                        entry.setUid(result.getUid().size() > 0 ? result.getUid().get(i) : "");
                        entry.setWidth(result.getWidth().size() > 0 && !result.getWidth().get(i).equals("") ? Integer.parseInt(result.getWidth().get(i)) : 0);
                        entry.setYearMonth(result.getYearMonth().size() > 0 ? result.getYearMonth().get(i) : "");
                        entry.setYearMonthDay(result.getYearMonthDay().size() > 0 ? result.getYearMonthDay().get(i) : "");
                        // A resolution flag is false only when its value is exactly "0". A missing
                        // list or any other value marks the resolution as available.
                        entry.setHasV240p(result.getV240P().size() > 0 && result.getV240P().get(i).equals("0") ? false : true);
                        entry.setHasV360p(result.getV360P().size() > 0 && result.getV360P().get(i).equals("0") ? false : true);
                        entry.setHasV480p(result.getV480P().size() > 0 && result.getV480P().get(i).equals("0") ? false : true);
                        entry.setHasV720p(result.getV720P().size() > 0 && result.getV720P().get(i).equals("0") ? false : true);
                        entry.setHasV1080p(result.getV1080P().size() > 0 && result.getV1080P().get(i).equals("0") ? false : true);
                        entry.setRealPath(result.getRealPath().size() > 0 ? result.getRealPath().get(i) : "");
                        mediaEntryList.add(entry);
                    }

                    mediaInfo.setList(mediaEntryList);
                }
            }
        }

        return mediaInfo;
    }

    /**
     * Builds and sends the album (colType 0) or smart album (colType 1) list request. Other
     * colType values send no t parameter.
     */
    private String getGeneralCollectionResponse(int paging, int colType, boolean isSortEnable, boolean isFilterEnable, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {

        String xmlstring    = null;
        String connUrl      = mSession.isSecureConnection() ? "https://" : "http://";
        int    connPort     = mSession.isSecureConnection() ? mSession.getSSLPortNum() : mSession.getPortNum();

        connUrl             += mSession.getHostName();
        connUrl             = String.format("%s:%s", connUrl, connPort);

        String destUrl      = String.format("%s/video/api/list.php?", connUrl);
        destUrl             += "sid=" + mSession.getSID();

        switch(colType) {
            case 0:
                destUrl += "&t=albums";
                break;
            case 1:
                destUrl += "&t=smartAlbums";
                break;
        }

        if (isSortEnable == true) {
            switch (sortBy) {
                case 0:
                    destUrl += "&s=" + "time";
                    break;
                case 1:
                    destUrl += "&s=" + "name";
                    break;
                case 2:
                    destUrl += "&s=" + "dbtime";
                    break;
                case 3:
                    destUrl += "&s=" + "create";
                    break;
                case 4:
                    destUrl += "&s=" + "modify";
                    break;
                case 5:
                    destUrl += "&s=" + "color";
                    break;
                case 6:
                    destUrl += "&s=" + "rating";
                    break;
                case 7:
                    destUrl += "&s=" + "timeline";
                    break;
                case 8:
                    destUrl += "&s=" + "filesize";
                    break;
                case 9:
                    destUrl += "&s=" + "mime";
                    break;
                case 10:
                    destUrl += "&s=" + "custom";
                    break;
            }

            switch (sortDirection) {
                case 0:
                    destUrl += "&sd=" + "ASC";
                    break;
                case 1:
                    destUrl += "&sd=" + "DESC";
                    break;
            }
        }

        if (isFilterEnable == true) {
            switch (filterType) {
                case 2:
                    destUrl += "&r=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 1:
                    destUrl += "&mt=" + URLEncoder.encode(filterText, "UTF-8");
                    break;
                case 4:
                    destUrl += "&m=" + filterText;
                    break;
                case 3:
                    destUrl += "&k=" + filterText;
                    break;
                case 5:
                    destUrl += "&l=" + filterText;
                    break;
            }
        }

        // 0 means no paging
        if (paging != 0) {
            destUrl += "&p=" + index;
            destUrl += "&c=" + countPerPage;
        }

        if(isGetListWithoutThumbIndex)
            destUrl += "&show_all=1";

        // The session id is masked so that it does not end up in the log
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse destUrl:" + destUrl.replaceFirst("sid=[^&]*", "sid=***"));

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        // Check response code
        int rc = resp.getResponseCode();
        // Uses the same response-code mapping as the media list request.
        if (rc == 84 || rc == 96) {
            throw new QtsHttpException();
        } else if (rc == 101) {
            throw new QtsHttpServerNotExistException();
        } else if(rc == 102) {
            throw  new QtsHttpSSLCertificateException();
        }

        xmlstring = resp.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralCollectionResponse xmlstring:" + xmlstring);

        return xmlstring;
    }

    /**
     * index and countPerPage are passed through but never sent, because paging is forced to 0.
     */
    private VSMediaCount getGeneralCollectionCount(int colType, boolean isSortEnable, boolean isFilterEnable, int sortBy, int sortDirection, int filterType, String filterText, int index, int countPerPage, QtsHttpCancelController cancelController) throws Exception {
        int resultCount = 0;
        if (isLogin() == false) {
            throw new QtsHttpNotAuthorizedException();
        }
        VSMediaCount mc = new VSMediaCount();

        String xmlstring = getGeneralCollectionResponse(0, colType, isSortEnable, isFilterEnable, sortBy, sortDirection, filterType, filterText, index, countPerPage, cancelController);

        InputStream xmlInputStream = new ByteArrayInputStream(xmlstring.getBytes());

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();

        if (xr != null) {
            // Do not resolve external entities from the server response
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features
            }
            // As with media lists, the result is read from the static
            // VSXmlCollectionParser.getXMLData() straight after parsing.
            xr.setContentHandler(new VSXmlCollectionParser());
            InputSource inSource = new InputSource();
            inSource.setByteStream(xmlInputStream);
            xr.parse(inSource);

            VSXmlCollectionResult result = VSXmlCollectionParser.getXMLData();
            // A non-zero status is treated as a rejected request and throws
            // QtsHttpParameterInvalidException instead of returning a zero count.
            if (result.getStatus().equals("0")) {
                resultCount = result.getDataCount();
                mc.setCollectionCount(resultCount);
            } else {
                throw new QtsHttpParameterInvalidException();
            }
        }

        return mc;
    }

}
