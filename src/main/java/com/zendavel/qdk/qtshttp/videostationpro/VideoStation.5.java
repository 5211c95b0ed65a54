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
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Every call goes through mSession, so the session's host, ports, secure flag and SID decide where
 * each request is sent and which user it acts as.
 */
public class VideoStation implements VideoStationInterface {
    private QtsHttpSession mSession = new QtsHttpSession();

    @Override
    public VSMediaInfo getSystemCollectionMediaListByGridListView(int collectionType, int sortField, int sortOrder, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // Collection types 0, 1 and 2 map to the media type with the same number. Any other value
        // is rejected before a request is built.
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        // The positional arguments fix grid/list view (2), leave search off and give no collection
        // id, time or extra filter. Only the sort and paging values come from the caller.
        return getGeneralMediaList(mediaType, 2, true, false, "", "", "", sortField, sortOrder, 0, "", page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getSystemCollectionMediaCountByGridListView(int collectionType,QtsHttpCancelController progressController) throws Exception {
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        // A count needs no real sort or paging, so it sends the fixed values 1/0 for sort and page
        // 1 with a page size of 1.
        return getGeneralMediaCount(mediaType, 2, true, false, "", "", "", 1, 0, 0, "", 1, 1, progressController);
    }

    @Override
    public VSMediaInfo getSystemCollectionSearchMediaListByGridListView(int collectionType, int sortField, int sortOrder, int searchType, String key, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        // This is the same as the non-search list, except that the search flag is true and the
        // caller's searchType and key are passed through.
        return getGeneralMediaList(mediaType, 2, true, true,"", "", "", sortField, sortOrder, searchType, key, page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getSystemCollectionSearchMediaCountByGridListView(int collectionType, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        int mediaType;
        switch (collectionType) {
            case 0:
                mediaType = 0;
                break;
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                throw new QtsHttpParameterInvalidException();
        }
        // This is the search version of the count above. The fixed sort and paging values match
        // it, so both counts describe the same set.
        return getGeneralMediaCount(mediaType, 2, true, true, "", "", "", 1, 0, searchType, key, 1, 1, progressController);
    }

    @Override
    public ArrayList<VSCollectionEntry> getCollectionList(int collectionType, int sortField, int sortOrder, int page, int pageSize, QtsHttpCancelController progressController) throws Exception {
        // The first boolean passed here is true, while the search count below passes false in that
        // position.
        return getGeneralCollectionList(collectionType, true, false ,sortField, sortOrder, 0, "", page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionCount(int collectionType,QtsHttpCancelController progressController) throws Exception {
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        // The port follows the secure flag: the SSL port with https and the plain port with http.
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/list.php?", destUrl);
        String reqStr = String.format("t=summary&sid=%s",mSession.getSID());
        destUrl += reqStr;
        // The SID is masked before logging so the session id never reaches the debug log.
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession ,destUrl,progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        // These transport-level codes are turned into exceptions before the body is read. Any
        // other code falls through to the XML status check.
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        // any other code: the status in the xml decides
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getCollectionCount xmlstring:"+xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        String xml_status = xmlParser.getTagValue("status");
        // A status other than "0" returns null rather than throwing, so callers must handle null.
        if(xml_status.equals("0")){
            int collection_count=0;
            VSMediaCount media_count = new VSMediaCount();
            // Only types 0 ("album") and 1 ("smart") read a count. Any other type returns an
            // object whose collection count was never set.
            switch(collectionType) {
                case 0:
                    String collection_count_str = xmlParser.getTagValue("album");
                    // A missing or empty tag leaves the count at 0 instead of failing the parse.
                    if(collection_count_str!=null && !collection_count_str.equals("")){
                        collection_count = Integer.parseInt(collection_count_str);
                    }
                    media_count.setCollectionCount(collection_count);
                    break;
                case 1:
                    collection_count_str = xmlParser.getTagValue("smart");
                    if(collection_count_str!=null && !collection_count_str.equals("")){
                        collection_count = Integer.parseInt(collection_count_str);
                    }
                    media_count.setCollectionCount(collection_count);
                    break;
                default:
                    break;
            }
            return media_count;
        }else{
            return null;
        }
    }

    @Override
    public ArrayList<VSCollectionEntry> getSearchCollectionList(int collectionType, int sortField, int sortOrder, int searchType, String key, int page, int pageSize, QtsHttpCancelController progressController) throws Exception {
        return getGeneralCollectionList(collectionType, true, true, sortField, sortOrder, searchType, key, page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getSearchCollectionCount(int collectionType, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        return getGeneralCollectionCount(collectionType, false, true,1, 1, searchType, key, 1, 1, progressController);
    }

    @Override
    public VSCollectionEntry createCollection(VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception {
        // The check is done before any URL is built, so no request is sent without a login.
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String type="default";
        // Only types 0 and 1 are accepted, and they are sent as "default" and "smart". Anything
        // else throws before a request is made.
        if(collection_config.getCollectionType() == 0){
            type="default";
        }else if(collection_config.getCollectionType() == 1){
            type="smart";
        }else{
            throw new QtsHttpParameterInvalidException();
        }
        // Free-text fields (name, config, expire) are URL-encoded as UTF-8. The boolean flags are
        // sent as 1 or 0, so for example a shared, unopened collection gives shared=1&opened=0.
        String reqStr = String.format("a=createAlbum&sid=%s&type=%s&name=%s&config=%s&editbyo=%s&shared=%s&opened=%s&expire=%s",mSession.getSID(),type,URLEncoder.encode(collection_config.getCollectionName(),"UTF-8"),URLEncoder.encode(collection_config.getConfig(),"UTF-8"),(collection_config.isHasEditRightByOwner()?1:0),(collection_config.isShared()?1:0),(collection_config.isOpened()?1:0),URLEncoder.encode(collection_config.getExpire(),"UTF-8"));
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession ,destUrl,progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString= qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createCollection xmlstring:"+xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        // A missing or non-numeric status makes Integer.parseInt throw, so the call fails instead
        // of returning an entry.
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        VSCollectionEntry collection_entry = new VSCollectionEntry();
        if(status==0) {
            // The only value filled into the new entry is the id from the "output" tag.
            String id = xmlParser.getTagValue("output");
            collection_entry.setCollecionId(id);
            return collection_entry;
        }else{
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * This sends one "setAlbumName" request. Any status other than 0 throws.
     */
    private void upgradeCollectionName(String collectionId,VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception{
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        // Unlike createCollection, the collection id here is appended without encoding. Only the
        // name is encoded.
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=setAlbumName";
        reqStr = "&f=" + collectionId;
        destUrl += reqStr;
        reqStr = "&name=" + URLEncoder.encode(collection_config.getCollectionName(),"UTF-8");
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionName xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * This sends one "setExpiration" request. The expire string is URL-encoded as UTF-8.
     */
    private void upgradeCollectionExpiration(String collectionId,VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception{
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=setExpiration";
        reqStr = "&f=" + collectionId;
        destUrl += reqStr;
        reqStr = "&expire=" + URLEncoder.encode(collection_config.getExpire(),"UTF-8");
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionExpiration xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * This sends one "setAlbumType" request, which carries the type together with the shared,
     * opened and editbyo flags.
     */
    private void upgradeCollectionType(String collectionId,VSCollectionConfig collection_config,QtsHttpCancelController progressController) throws Exception{
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=setAlbumType";
        reqStr = "&f=" + collectionId;
        destUrl += reqStr;
        // A type other than 0 or 1 leaves the type parameter out, while the three flags are still
        // sent.
        if(collection_config.getCollectionType()==0){
            destUrl += "&type=default";
        }else if (collection_config.getCollectionType()==1){
            destUrl += "&type=smart";
        }
        if(collection_config.isShared()){
            destUrl += "&shared=1";
        }else{
            destUrl += "&shared=0";
        }
        if(collection_config.isOpened()){
            destUrl += "&opened=1";
        }else{
            destUrl += "&opened=0";
        }
        if(collection_config.isHasEditRightByOwner()){
            destUrl += "&editbyo=1";
        }else{
            destUrl += "&editbyo=0";
        }
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] upgradeCollectionType xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void upgradeCollectionSetting(String collectionId ,VSCollectionConfig collectionConfig,QtsHttpCancelController progressController) throws Exception {
        // The three requests run in this fixed order, and each one throws on failure. If a later
        // step fails, the earlier changes have already been applied on the server and are not
        // rolled back.
        upgradeCollectionName(collectionId, collectionConfig, progressController);
        upgradeCollectionExpiration(collectionId, collectionConfig, progressController);
        upgradeCollectionType(collectionId, collectionConfig, progressController);
    }

    @Override
    public void addMediasToCollection(VSCollectionEntry mCollectionEntry, ArrayList<VSMediaEntry> mMediaList ,QtsHttpCancelController progressController) throws Exception {
        // The mode value 0 selects adding media; removeMediasFromCollection passes 1 to the same
        // helper.
        generalAddRemoveMediaToCollection(0, mCollectionEntry, mMediaList, progressController);
    }

    @Override
    public void removeMediasFromCollection(VSCollectionEntry mCollectionEntry, ArrayList<VSMediaEntry> mMediaList ,QtsHttpCancelController progressController) throws Exception {
        generalAddRemoveMediaToCollection(1, mCollectionEntry, mMediaList, progressController);
    }

    @Override
    public void removeCollection(String collectionID ,QtsHttpCancelController progressController) throws Exception {
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/album.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=removeAlbum";
        // The collection id is appended as given, without encoding.
        reqStr = "&f=" + collectionID;
        destUrl += reqStr;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] removeCollection xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public VSMediaInfo getCollectionMediaListByTimeline(String collectionId, String time, int sortOrder, int page, int pageSize, QtsHttpCancelController progressController) throws Exception {
        // The collection id "-2" selects order 2. Every other id uses order 7. The same rule is
        // repeated in each timeline list and count method below and must be kept in step with
        // them.
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        // Media type 3 and view 0 select the collection timeline. The caller's time value narrows
        // the result to one timeline slot.
        return getGeneralMediaList(3, 0, true, false, collectionId, time, "", ORDER, sortOrder, 0,"",  page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionMediaCountByTimeline(String collectionId, String time,QtsHttpCancelController progressController) throws Exception {
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        // The count uses the same order rule as the list, so both describe the same set of media.
        return getGeneralMediaCount(3, 0, true, false, collectionId, time, "", ORDER, 1, 0, "", 1, 1, progressController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionTimelineList(String collectionId, int pageCount,QtsHttpCancelController progressController) throws Exception {
        // Media type 3 with the search flag false gives the plain collection timeline, with no
        // search type or key.
        return getGeneralTimelineList(3, false, collectionId, pageCount, 0, "", progressController);
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByTimeline(String collectionId, String time, int sortOrder, int searchType, String key, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        return getGeneralMediaList(3, 0, true, true, collectionId,  time, "", ORDER, sortOrder, searchType, key,  page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByTimeline(String collectionId, String time, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        int ORDER=7;
        if(Integer.toString(-2).equals(collectionId)){
            ORDER = 2;
        }
        return getGeneralMediaCount(3, 0, true, true, collectionId, time, "", ORDER, 1, searchType, key, 1, 1, progressController);
    }

    @Override
    public ArrayList<VSTimeLineEntry> getCollectionSearchTimelineList(String collectionId, int pageCount, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        // This is the same timeline request with the search flag set and the caller's search type
        // and key.
        return getGeneralTimelineList(3, true, collectionId, pageCount, searchType, key, progressController);
    }

    @Override
    public VSMediaInfo getCollectionMediaListByGridListView(String collectionId, int sortField, int sortOrder, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        // This is the collection's grid/list view (2) with no time filter. Only sort and paging
        // come from the caller.
        return getGeneralMediaList(3, 2, true, false, collectionId, "", "", sortField, sortOrder, 0, "", page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionMediaCountByGridListView(String collectionId,QtsHttpCancelController progressController) throws Exception {
        return getGeneralMediaCount(3, 2, true, false, collectionId, "", "", 1, 0, 0, "", 1, 1, progressController);
    }

    @Override
    public VSMediaInfo getCollectionSearchMediaListByGridListView(String collectionId, int sortField, int sortOrder, int searchType, String key, int page, int pageSize,QtsHttpCancelController progressController) throws Exception {
        return getGeneralMediaList(3, 2, true, true,collectionId, "", "", sortField, sortOrder, searchType, key, page, pageSize, progressController);
    }

    @Override
    public VSMediaCount getCollectionSearchMediaCountByGridListView(String collectionId, int searchType, String key,QtsHttpCancelController progressController) throws Exception {
        return getGeneralMediaCount(3, 2, true, true, collectionId, "", "", 1, 0, searchType, key, 1, 1, progressController);
    }

    @Override
    public void deleteMediaToTrashCan(ArrayList<VSMediaEntry> mMediaList,QtsHttpCancelController progressController) throws Exception{
        if(!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String Host=(mSession.isSecureConnection())?"https://":"http://";
        int port = (mSession.isSecureConnection())?mSession.getSSLPortNum():mSession.getPortNum();
        String destUrl = String.format("%s%s:%s", Host, mSession.getHostName(),port);
        destUrl = String.format("%s/video/api/video.php?", destUrl);
        String reqStr = "sid=" + mSession.getSID();
        destUrl += reqStr;
        destUrl += "&a=trash";
        // The ids are joined as repeated f[] parameters separated by '&', with no '&' after the
        // last one. For example, ids 5, 8 and 9 give "f[]=5&f[]=8&f[]=9".
        int count=0;
        String id_list="";
        for(int i=0;i<mMediaList.size();i++){
            count++;
            if(count!=mMediaList.size()){
                reqStr = "f[]=" + mMediaList.get(i).getMediaId() + "&";
                id_list=id_list+reqStr;
            }else{
                reqStr = "f[]=" + mMediaList.get(i).getMediaId();
                id_list=id_list+reqStr;
            }
        }
        // With an empty list the URL ends in "&a=trash&" and carries no f[] parameter.
        destUrl=destUrl+"&"+id_list;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan destUrl:" + destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse qtsHttpResponse = QtsHttpConnection.setRequest(mSession, destUrl, progressController);
        int httpCode = qtsHttpResponse.getResponseCode();
        if ((httpCode == 84)||(httpCode == 96)) {
            throw new QtsHttpException();
        } else if (httpCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (httpCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = qtsHttpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] deleteMediaToTrashCan xmlstring:" + xmlString);
        QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
        // Any status other than 0 throws, so a partial failure reported by the server cannot be
        // told apart from a full one.
        int status = Integer.parseInt(xmlParser.getTagValue("status"));
        if (status != 0){
            throw new QtsHttpParameterInvalidException();
        }
    }
}
