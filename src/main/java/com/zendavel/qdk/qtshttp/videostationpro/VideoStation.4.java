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
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VideoStation implements VideoStationInterface {

    private boolean isGetListWithoutThumbIndex = false;
    private QtsHttpSession mSession = new QtsHttpSession();

    /**
     * Requires a logged-in session. It fetches one page of collections (from/count) and turns the
     * XML reply into entries, in server order.
     */
    private ArrayList<VSCollectionEntry> getGeneralCollectionList (int type, boolean isSearch, boolean isInShare,
                                                                   int filterSource, int filterKey, int filterValue, String keyword,
                                                                   int from, int count, QtsHttpCancelController cancelController) throws Exception{
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        ArrayList<VSCollectionEntry> colList = new ArrayList<>();
        // The first argument is passed as 1 for every call from this method.
        String response = getGeneralCollectionResponse(1, type, isSearch, isInShare, filterSource, filterKey, filterValue, keyword, from, count, cancelController);
        ByteArrayInputStream responseStream = new ByteArrayInputStream(response.getBytes());
        VSXmlCollectionParser vsXmlCollectionParser=null;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // When the reader is null nothing is parsed, and the empty list is returned without any
        // error.
        if(xr!=null) {
            // Keep external entities out of the server response where the parser allows it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            vsXmlCollectionParser = new VSXmlCollectionParser();
            xr.setContentHandler(vsXmlCollectionParser);
            InputSource inputSource = new InputSource();
            inputSource.setByteStream(responseStream);
            xr.parse(inputSource);

            // The result is read through a static accessor on the parser class rather than from
            // this instance, so it reflects whatever that class last parsed.
            VSXmlCollectionResult vsXmlCollectionResult = VSXmlCollectionParser.getXMLData();
            // A status of "0" means success. Any other status is reported as an invalid parameter,
            // even when the HTTP exchange itself succeeded.
            if (vsXmlCollectionResult.getStatus().equals("0")) {
                int total = vsXmlCollectionResult.getDataCount();
                if (total > 0) {
                    for(int i = 0; i< total; i++) {
                        VSCollectionEntry tempVSInfo = new VSCollectionEntry();
                        // Each field is read only when its parsed list is non-empty, and falls
                        // back to "" otherwise. The loop runs to getDataCount(), so every
                        // non-empty list is indexed up to that count.
                        tempVSInfo.setCollecionId(vsXmlCollectionResult.getiVideoAlbumId().size() > 0 ? vsXmlCollectionResult.getiVideoAlbumId().get(i) : "");
                        tempVSInfo.setCollectionTitle(vsXmlCollectionResult.getcAlbumTitle().size() > 0 ? vsXmlCollectionResult.getcAlbumTitle().get(i) : "");
                        tempVSInfo.setDateCreated(vsXmlCollectionResult.getDateCreated().size() > 0 ? vsXmlCollectionResult.getDateCreated().get(i) : "");
                        tempVSInfo.setDateModified(vsXmlCollectionResult.getDateModified().size() > 0 ? vsXmlCollectionResult.getDateModified().get(i) : "");
                        // Album type "album" maps to collection type 0, and any type containing
                        // "smart" maps to 1. Any other value leaves the entry's type unset, so it
                        // keeps whatever default VSCollectionEntry starts with.
                        if(vsXmlCollectionResult.getAlbumType().size() > 0 && vsXmlCollectionResult.getAlbumType().get(i).equals("album")) {
                            tempVSInfo.setCollectionType(0);
                        } else if(vsXmlCollectionResult.getAlbumType().size() > 0 && vsXmlCollectionResult.getAlbumType().get(i).contains("smart")){
                            tempVSInfo.setCollectionType(1);
                        }
                        tempVSInfo.setCollectionCover(vsXmlCollectionResult.getiAlbumCover().size() > 0 ? vsXmlCollectionResult.getiAlbumCover().get(i) : "");
                        tempVSInfo.setInvalidFlag(vsXmlCollectionResult.getInvalidFlag().size() > 0 ? vsXmlCollectionResult.getInvalidFlag().get(i) : "");
                        tempVSInfo.setProtectionStatus(vsXmlCollectionResult.getProtectionStatus().size() > 0 ? vsXmlCollectionResult.getProtectionStatus().get(i) : "");
                        tempVSInfo.setOwner(vsXmlCollectionResult.getOwner().size() > 0 ? vsXmlCollectionResult.getOwner().get(i) : "");
                        tempVSInfo.setExpiration(vsXmlCollectionResult.getExpiration().size() > 0 ? vsXmlCollectionResult.getExpiration().get(i) : "");
                        // An empty or missing video count becomes 0. Any other text goes to
                        // Integer.parseInt, so a non-numeric value throws NumberFormatException
                        // out of this method.
                        tempVSInfo.setVideoCount(vsXmlCollectionResult.getVideoCount().size() > 0 && !vsXmlCollectionResult.getVideoCount().get(i).equals("") ? Integer.parseInt(vsXmlCollectionResult.getVideoCount().get(i)) : 0);
                        tempVSInfo.setCoverWidth(vsXmlCollectionResult.getCoverWidth().size() > 0 && !vsXmlCollectionResult.getCoverWidth().get(i).equals("") ? Integer.parseInt(vsXmlCollectionResult.getCoverWidth().get(i)) : 0);
                        tempVSInfo.setCoverHeight(vsXmlCollectionResult.getCoverHeight().size() > 0 && !vsXmlCollectionResult.getCoverHeight().get(i).equals("") ? Integer.parseInt(vsXmlCollectionResult.getCoverHeight().get(i)) : 0);
                        tempVSInfo.setCoverCode(vsXmlCollectionResult.getCoverCode().size() > 0 ? vsXmlCollectionResult.getCoverCode().get(i) : "");
                        // Qts, shared and opened count as true unless the value is missing, empty,
                        // "0" or "false". For example, "1", "yes" or "2" all give true.
                        tempVSInfo.setIsQtsWall(vsXmlCollectionResult.getQts().size() > 0 && !vsXmlCollectionResult.getQts().get(i).equals("") && !vsXmlCollectionResult.getQts().get(i).equals("0") && !vsXmlCollectionResult.getQts().get(i).equals("false"));
                        tempVSInfo.setIsShared(vsXmlCollectionResult.getShared().size() > 0 && !vsXmlCollectionResult.getShared().get(i).equals("") && !vsXmlCollectionResult.getShared().get(i).equals("0") && !vsXmlCollectionResult.getShared().get(i).equals("false"));
                        tempVSInfo.setIsOpened(vsXmlCollectionResult.getOpened().size() > 0 && !vsXmlCollectionResult.getOpened().get(i).equals("") && !vsXmlCollectionResult.getOpened().get(i).equals("0") && !vsXmlCollectionResult.getOpened().get(i).equals("false"));
                        // Unlike the flags above, edit-by-owner only treats empty and "0" as
                        // false. A value of "false" here gives true.
                        tempVSInfo.setHasEditRightByOwner(vsXmlCollectionResult.getEditbyo().size() > 0 && !vsXmlCollectionResult.getEditbyo().get(i).equals("") && !vsXmlCollectionResult.getEditbyo().get(i).equals("0"));

                        colList.add(tempVSInfo);
                    }
                }
            } else {
                throw new QtsHttpParameterInvalidException();
            }
        }
        return colList;
    }

    /**
     * Builds the timeline list URL from the session's scheme, host and port, with the SSL port
     * when the connection is secure, then returns the raw XML body.
     */
    private String getGeneralTimelineListResponse (int hiddenType, boolean isSearch, String keyword, int sortByTime, int searchByType, String tempString, QtsHttpCancelController cancelController) throws Exception{
        String returnString ="";
        String preUrl;
        String destUrl ="";

        String protocal = (this.mSession.isSecureConnection()) ? ("https://") : ("http://");
        int portNum = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        String httpFormat = "%s%s:%s";

        preUrl = String.format(httpFormat, protocal, mSession.getHostName(), Integer.valueOf(portNum));
        destUrl = String.format("%s/video/api/list.php?", preUrl);
        destUrl += "sid=" + mSession.getSID();

        // A keyword of "-2" selects the timeline by import date
        if (keyword.equals(Integer.toString(-2))) {
            destUrl += "&t=timeline-import-v";
        } else {
            destUrl += "&t=timeline-v";
        }

        // Hidden types 0 to 2 become the "h" parameter. Any other value except 3 adds nothing to
        // the URL.
        switch (hiddenType){
            case 0:
                destUrl += "&h=0";
                break;
            case 1:
                destUrl += "&h=1";
                break;
            case 2:
                destUrl += "&h=2";
                break;
            case 3:
                destUrl += "&a=" + keyword;
                break;
        }

        // Sort 0 is ascending and 1 is descending. Any other value leaves the sort direction to
        // the server.
        switch (sortByTime) {
            case 0:
                destUrl += "&sd=ASC";
                break;
            case 1:
                destUrl += "&sd=DESC";
                break;
        }

        // Search types 1 and 2 URL-encode the term as UTF-8. Types 3 to 5 append it as given, and
        // other types add no search filter.
        if (isSearch) {
            switch (searchByType) {
                case 1:
                    destUrl += "&mt=" + URLEncoder.encode(tempString, "UTF-8");
                    break;
                case 2:
                    destUrl += "&r=" + URLEncoder.encode(tempString, "UTF-8");
                    break;
                case 3:
                    destUrl += "&k=" + tempString;
                    break;
                case 4:
                    destUrl += "&m=" + tempString;
                    break;
                case 5:
                    destUrl += "&l=" + tempString;
                    break;
            }
        }

        // When set, the server is asked to list every item, via show_all=1.
        if (isGetListWithoutThumbIndex)
            destUrl += "&show_all=1";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse destUrl:" + destUrl);
        QtsHttpResponse returnResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        // Codes 84 and 96 come back from the connection layer as generic failures, 101 means the
        // server could not be reached, and 102 means an SSL certificate problem. Any other code
        // falls through and the content is returned.
        int intReturnCode = returnResponse.getResponseCode();
        if (intReturnCode == 84 || intReturnCode == 96) {
            throw new QtsHttpException();
        } else if (intReturnCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (intReturnCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        returnString = returnResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getGeneralTimelineListResponse xmlstring:" + returnString);
        return returnString;
    }
    /**
     * Requires login. Each month entry carries its year, month, count and a per-date list. Empty
     * count or month text becomes 0.
     */
    private ArrayList<VSTimeLineEntry> getGeneralTimelineList (int hiddenType, boolean isSearch, String keyword, int sortByTime, int searchByType, String tempString, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        ArrayList<VSTimeLineEntry> colList = new ArrayList<>();
        String response = getGeneralTimelineListResponse(hiddenType, isSearch, keyword, sortByTime, searchByType, tempString, cancelController);
        ByteArrayInputStream responseStream = new ByteArrayInputStream(response.getBytes());
        VSXmlTimelineListParser vsXmlTimelineListParser = null;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        if(xr!=null) {
            // Keep external entities out of the server response where the parser allows it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            vsXmlTimelineListParser = new VSXmlTimelineListParser();
            xr.setContentHandler(vsXmlTimelineListParser);
            InputSource inputSource = new InputSource();
            inputSource.setByteStream(responseStream);
            xr.parse(inputSource);

            VSXmlTimelineListResult vsXmlTimelineListResult = VSXmlTimelineListParser.getXMLData();
            if (vsXmlTimelineListResult.getStatus().equals("0")) {
                // The loop is bounded by the timeline list size, so a successful reply with no
                // months yields an empty list.
                int total = vsXmlTimelineListResult.getTimelinelist().size();
                if (total > 0) {
                    for(int j = 0; j < total; j++) {
                        VSTimeLineEntry tempVSTimeLineEntry = new VSTimeLineEntry();
                        tempVSTimeLineEntry.setCount(vsXmlTimelineListResult.getTimelinelist().size() > 0 && !vsXmlTimelineListResult.getTimelinelist().get(j).getCount().equals("") ? Integer.parseInt(vsXmlTimelineListResult.getTimelinelist().get(j).getCount()) : 0);
                        tempVSTimeLineEntry.setMonth(vsXmlTimelineListResult.getTimelinelist().size() > 0 && !vsXmlTimelineListResult.getTimelinelist().get(j).getMonth().equals("") ? Integer.parseInt(vsXmlTimelineListResult.getTimelinelist().get(j).getMonth()) : 0);
                        tempVSTimeLineEntry.setYear(vsXmlTimelineListResult.getTimelinelist().size() > 0 ? vsXmlTimelineListResult.getTimelinelist().get(j).getYear() : "");
                        tempVSTimeLineEntry.setYearMonth(vsXmlTimelineListResult.getTimelinelist().size() > 0 ? vsXmlTimelineListResult.getTimelinelist().get(j).getYearMonth() : "");
                        ArrayList<VSTimeLineDateEntry> arrayList = new ArrayList<>();
                        // The inner day list is rebuilt for each month, so entries never share a
                        // date list.
                        for(int k =0; k < vsXmlTimelineListResult.getTimelinelist().get(j).getList().size(); k++) {
                            VSTimeLineDateEntry vsTimeLineDateEntry = new VSTimeLineDateEntry();
                            vsTimeLineDateEntry.setCount(vsXmlTimelineListResult.getTimelinelist().get(j).getList().size() > 0 && !vsXmlTimelineListResult.getTimelinelist().get(j).getList().get(k).getCount().equals("") ? Integer.parseInt(vsXmlTimelineListResult.getTimelinelist().get(j).getList().get(k).getCount()) : 0);
                            vsTimeLineDateEntry.setDate(vsXmlTimelineListResult.getTimelinelist().get(j).getList().size() > 0 ? vsXmlTimelineListResult.getTimelinelist().get(j).getList().get(k).getDate() : "");
                            arrayList.add(vsTimeLineDateEntry);
                        }
                        tempVSTimeLineEntry.setDateList(arrayList);
                        colList.add(tempVSTimeLineEntry);
                    }
                }
            } else {
                throw new QtsHttpParameterInvalidException();
            }
        }
        return colList;
    }

    /**
     * Type 0 adds the media to the collection and type 1 removes it. Any other type sends the
     * request with no action parameter.
     */
    private void generalAddRemoveMediaToCollection (int type, VSCollectionEntry vsCollectionEntry, ArrayList<VSMediaEntry> mediaEntryList, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String preUrl;
        String destUrl ="";
        String protocal = (this.mSession.isSecureConnection()) ? ("https://") : ("http://");
        int portNum = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        String httpFormat = "%s%s:%s";
        preUrl = String.format(httpFormat, protocal, mSession.getHostName(), Integer.valueOf(portNum));
        destUrl = String.format("%s/video/api/video.php?", preUrl);
        destUrl += "sid=" + mSession.getSID();

        switch (type){
            case 0:
                destUrl += "&a=addToAlbum";
                break;
            case 1:
                destUrl += "&a=removeFromAlbum";
                break;
        }

        destUrl += "&album=" + vsCollectionEntry.getCollecionId();

        int total = 0;
        String mediaList = "";
        // Joins the ids as f[]=a&f[]=b with no trailing '&'. For example, three ids give
        // "f[]=1&f[]=2&f[]=3". An empty list leaves just a trailing "&" on the URL.
        for (int i = 0; i < mediaEntryList.size(); i++){
            total += 1;
            if (total != mediaEntryList.size()) {
                mediaList += "f[]=" + mediaEntryList.get(i).getMediaId() + "&";
            } else {
                mediaList += "f[]=" + mediaEntryList.get(i).getMediaId();
            }
        }
        destUrl += "&" + mediaList;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection destUrl:" + destUrl);
        QtsHttpResponse returnResponse = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int intReturnCode = returnResponse.getResponseCode();
        if (intReturnCode == 84 || intReturnCode == 96) {
            throw new QtsHttpException();
        } else if (intReturnCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (intReturnCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String  returnString = returnResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] generalAddRemoveMediaToCollection xmlstring:" + returnString);

        QCL_CommonFunctions xmlTagObj = new QCL_CommonFunctions(returnString);
        // A reply whose status tag is not numeric makes parseInt throw NumberFormatException
        // instead of the invalid-parameter exception.
        if (Integer.parseInt(xmlTagObj.getTagValue("status")) != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Requires login. It asks the server for the status of the media renderer identified by the
     * entry's device id and returns the raw XML.
     */
    private String getPlayerStatusOnDMCPlayerResponse (VSDMCEntry vsDMCEntry, QtsHttpCancelController cancelController) throws Exception{
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String returnString ="";
        String preUrl;
        String protocal = this.mSession.isSecureConnection() ? "https://" : "http://";
        int portNum = this.mSession.isSecureConnection() ? this.mSession.getSSLPortNum() : this.mSession.getPortNum();
        String httpFormat = "%s%s:%s";
        String destUrl ="";

        preUrl = String.format(httpFormat, protocal, mSession.getHostName(), portNum);
        destUrl = String.format("%s/video/api/dmc.php?", preUrl);
        destUrl += "sid=" + mSession.getSID();
        destUrl += "&a=getPlayerStatus";
        destUrl += "&d=" + vsDMCEntry.getDeviceID();

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne destUrl:" + destUrl);
        QtsHttpResponse returnResponse = QtsHttpConnection.setRequest(this.mSession, destUrl, cancelController);

        int intReturnCode = returnResponse.getResponseCode();
        if (intReturnCode == 84 || intReturnCode == 96) {
            throw new QtsHttpException();
        } else if (intReturnCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (intReturnCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        returnString = returnResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getPlayerStatueOnDMCPlayerResposne xmlstring:" + returnString);
        return returnString;
    }

//Public area---------------------------------------------------------------------------------------------
    //Collection & Collection info & Media info interface
    @Override
    public VSMediaInfo getSystemCollectionMediaListByTimeline(int sortByTime, String appointTimeline, int page, int pageCount, int resolution, QtsHttpCancelController cancelController) throws Exception {
        // Only values 0 to 2 are accepted, and each passes through unchanged as the hidden type.
        // Anything else is rejected before any request is made. The same mapping is repeated in
        // every public method below.
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        // Timeline listing uses view mode 0 with the timeline string in the timeline slot and sort
        // code 7.
        return getGeneralMediaList(hiddenType, 0, true, false,
                "", appointTimeline, "", 7,
                page, 0, "", pageCount, resolution, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByTimeline(int sortByTime, String appointTimeline, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        // A count request passes fixed page values of 1, since only the total is needed.
        return getGeneralMediaCount(hiddenType, 0, true, false,
                "", appointTimeline, "", 7,
                1,
                0, "", 1, 1, cancelController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionTimelineList(int sortByTime, int sortBySort, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        // Without search, the keyword is empty, so the "-2" import-date switch in the URL builder
        // is never taken from here.
        return getGeneralTimelineList(hiddenType, false, "", sortBySort, 0, "", cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByTimeline(int sortByTime, String appointTimeline, int page, int type, String keyword, int pageCount, int resolution, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaList(hiddenType, 0, true, true,
                "", appointTimeline, "", 7,
                page, type, keyword, pageCount, resolution, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByTimeline(int sortByTime, String appointTimeline, int sortBySort, String keyword, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 0, true, true,
                "", appointTimeline, "", 7,
                1,
                sortBySort, keyword, 1, 1, cancelController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getSystemCollectionSearchTimelineList(int sortByTime, int sortBySort, int type, String keyword, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        // The search term travels as tempString, not keyword, so it becomes the search filter
        // chosen by type.
        return getGeneralTimelineList(hiddenType, true, "", sortBySort, type, keyword, cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionMediaListByFolderView(int sortByTime, String appointTimeline, int sortBySort, int page, int resolution, int remove, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        // Folder view uses view mode 1 and puts the path string in the folder slot instead of the
        // timeline slot.
        return getGeneralMediaList(hiddenType, 1, true, false,
                "", "", appointTimeline, sortBySort,
                page, 0, "", resolution, remove, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByFolderView(int sortByTime, String appointTimeline, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 1, true, false,
                "", "", appointTimeline, 1,
                0, 0, "", 1, 1, cancelController);
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByFolderView(int sortByTime, String appointTimeline, int sortBySort, int page, int type, String keyword, int resolution, int remove, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaList(hiddenType, 1, true, true,
                "", "", appointTimeline, sortBySort,
                page, type, keyword, resolution, remove, cancelController);
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByFolderView(int sortByTime, String appointTimeline, int sortBySort, String keyword, QtsHttpCancelController cancelController) throws Exception {
        int hiddenType;
        switch (sortByTime){
            case 0:
                hiddenType = 0;
                break;
            case 1:
                hiddenType = 1;
                break;
            case 2:
                hiddenType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }

        return getGeneralMediaCount(hiddenType, 1, true, true,
                "", "", appointTimeline, 1,
                0, sortBySort, keyword, 1, 1, cancelController);
    }
}
