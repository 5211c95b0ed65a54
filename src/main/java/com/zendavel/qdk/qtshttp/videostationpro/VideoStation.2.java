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
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;

public class VideoStation implements VideoStationInterface {
    /**
     * Indexed by the degree_index argument of addVideoTranscode. Index 0 sends -1 rather than a
     * rotation.
     */
    private int[] degreeValue = {-1,90,180,270,360};
    /**
     * Parallel to transCodeMaskValue. Entry i is the bit in a caller's mask that selects
     * resolution i, so both arrays must keep the same length and order.
     */
    private int[] transCodeBitMask = {1, 2, 4, 8, 16};
    private String[] transCodeMaskValue = {"240P", "360P", "480P", "720P", "1080P"};
    /**
     * Only stored and returned through the accessor pair in this class. None of the requests here
     * read it.
     */
    private boolean isGetListWithoutThumbIndex = false;
    /**
     * All requests read host, ports, security mode and SID from this session, so it must be logged
     * in before any video.php call is made.
     */
    private QtsHttpSession mSession = new QtsHttpSession();

    @Override
    public VSMediaEntry getMediaInfo(VSMediaEntry entry, QtsHttpCancelController cancelController) throws Exception {
        VSMediaEntry retVal;
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String protocolPrefix;
        int portNum;

        // A secure session uses the SSL port. Otherwise the plain port is used. This same host,
        // port and prefix selection repeats in every request method.
        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=getInfo&sid=%s&f=%s", mSession.getSID(), entry.getMediaId());
        destUrl += parameter;

        // The SID is masked before logging. The response body logged below is written in full.
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMediaInfo destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        // These response codes come from QtsHttpConnection. 84 and 96 become a generic
        // QtsHttpException, 101 means the server cannot be reached and 102 is an SSL certificate
        // failure. Any other code falls through to parsing the content.
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }


        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getMediaInfo xmlstring:"+xmlString);

        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        // An empty or non-numeric status tag throws NumberFormatException here rather than
        // QtsHttpParameterInvalidException. Any non-zero status is reported as an invalid
        // parameter.
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status == 0) {
            VSMediaEntry info = new VSMediaEntry();
            info.setAddToDbTime(cf.getTagValue("AddToDbTime"));
            // Numeric tags fall back to 0 when absent (empty string). A present but non-numeric
            // value still throws NumberFormatException.
            info.setColorLevel(!cf.getTagValue("ColorLevel").equals("") ? Integer.parseInt(cf.getTagValue("ColorLevel")) : 0);
            info.setComment(cf.getTagValue("comment"));
            info.setDateCreated(cf.getTagValue("DateCreated"));
            info.setDateModified(cf.getTagValue("DateModified"));
            info.setDateTime(cf.getTagValue("dateTime"));
            info.setDuration(cf.getTagValue("Duration"));
            info.setFilename(cf.getTagValue("cFilename"));
            info.setFileSize(!cf.getTagValue("iFileSize").equals("") ? Long.parseLong(cf.getTagValue("iFileSize")) : 0);
            info.setHeight(!cf.getTagValue("iHeight").equals("") ? Integer.parseInt(cf.getTagValue("iHeight")) : 0);
            info.setMediaId(cf.getTagValue("id"));
            info.setImportYearMonthDay(cf.getTagValue("ImportYearMonthDay"));
            info.setKeywords(cf.getTagValue("keywords"));
            // Any MediaType other than "folder" or "video" leaves the entry's media type at its
            // default.
            if (cf.getTagValue("MediaType").equals("folder")) {
                info.setMediaType(1);
            } else if (cf.getTagValue("MediaType").equals("video")) {
                info.setMediaType(2);
            }
            info.setMime(cf.getTagValue("mime"));
            info.setOrientation(cf.getTagValue("Orientation"));
            info.setMask(!cf.getTagValue("mask").equals("") ? Integer.parseInt(cf.getTagValue("mask")) : 0);
            // Path is prefix followed directly by filename, so prefix is expected to carry its own
            // trailing separator.
            info.setPath(cf.getTagValue("prefix") + cf.getTagValue("cFilename"));
            info.setPictureTitle(cf.getTagValue("cPictureTitle"));
            info.setPrefix(cf.getTagValue("prefix"));
            info.setRating(!cf.getTagValue("rating").equals("") ? Integer.parseInt(cf.getTagValue("rating")) : 0);
            info.setUid(cf.getTagValue("uid"));
            info.setWidth(!cf.getTagValue("iWidth").equals("") ? Integer.parseInt(cf.getTagValue("iWidth")) : 0);
            info.setYearMonth(cf.getTagValue("YearMonth"));
            info.setYearMonthDay(cf.getTagValue("YearMonthDay"));

            // set resolution info; a missing value counts as available

            info.setHasV240p(cf.getTagValue("V240P").equals("") || !cf.getTagValue("V240P").equals("0"));
            info.setHasV360p(cf.getTagValue("V360P").equals("") || !cf.getTagValue("V360P").equals("0"));
            info.setHasV480p(cf.getTagValue("V480P").equals("") || !cf.getTagValue("V480P").equals("0"));
            info.setHasV720p(cf.getTagValue("V720P").equals("") || !cf.getTagValue("V720P").equals("0"));
            info.setHasV1080p(cf.getTagValue("V1080P").equals("") || !cf.getTagValue("V1080P").equals("0") );

            info.setRealPath(cf.getTagValue("realpath"));

            retVal = info;
        } else {
            throw new QtsHttpParameterInvalidException();
        }
        return retVal;
    }

    @Override
    public boolean isGettingListWithoutThumbIndex() {
        return isGetListWithoutThumbIndex;
    }

    @Override
    public void setIsGettingListWithoutThumbIndex(boolean isGetListWithoutThumbIndex) {
        this.isGetListWithoutThumbIndex = isGetListWithoutThumbIndex;
    }

    @Override
    public String getMacAddress0(QtsHttpCancelController cancelController) throws Exception {
        // The user name is URL-encoded as UTF-8 and then has blanks replaced by StringTranslator
        // so it fits in the query string.
        String userNameEncode = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));
        String destUrl;

        String protocolPrefix;
        // Unlike the video.php calls, this method does not check isLogin first. It uses the
        // session user name instead of the SID.
        int portNum = mSession.getPortNum();
        int secureSSLPortNum;
        if (mSession.isSecureConnection()) {
            protocolPrefix = "https";
            secureSSLPortNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http";
            secureSSLPortNum = portNum;
        }
        // The URL is logged unmasked, including the encoded user name.
        destUrl = String.format("%s://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s",
                protocolPrefix, mSession.getHostName(), String.valueOf(secureSSLPortNum), userNameEncode);
        DebugLog.log("[QNAP-QDK]---getMacAddress0 destUrl:"+destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl, cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }

        String jsonString = response.getContent();
        DebugLog.log("[QNAP-QDK]---getMacAddress0 jsonString:"+jsonString);
        // A null body returns an empty string. A body without a MAC0 tag returns whatever
        // QCL_JsonParser yields for a missing tag.
        if(jsonString != null){
            QCL_JsonParser cf = new QCL_JsonParser(jsonString);
            return cf.getTagValue("MAC0");
        }else{
            return "";
        }
    }

    @Override
    public void setTitle(VSMediaEntry entry, String title, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));
        // The title is URL-encoded because it is free text. Comment and keyword are encoded the
        // same way below.
        String parameter = String.format("a=setTitle&sid=%s&f=%s&title=%s", mSession.getSID(), entry.getMediaId(), URLEncoder.encode(title, "UTF-8"));

        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setTitle destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);

        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }

        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setTitle xmlstring:"+xmlString);

        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        // The setters return nothing. Success is a status of 0, and any other status throws
        // QtsHttpParameterInvalidException.
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setRating(VSMediaEntry entry, String rating, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        // The rating string is inserted without URL encoding, so the caller must pass a value that
        // is already query-safe, such as a plain number.
        String parameter = String.format("a=setRatings&sid=%s&f=%s&rating=%s", mSession.getSID(), entry.getMediaId(), rating);
        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setRating xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }

    }

    @Override
    public void setComment(VSMediaEntry entry, String comment, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setComment&sid=%s&f=%s&comment=%s", mSession.getSID(), entry.getMediaId(), URLEncoder.encode(comment, "UTF-8"));
        destUrl += parameter;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setComment xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));

        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setKeyword(VSMediaEntry entry, String keyword, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setKeyword&sid=%s&f=%s&keyword=%s", mSession.getSID(), entry.getMediaId(), URLEncoder.encode(keyword, "UTF-8"));
        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setKeyword xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setColorLabel(VSMediaEntry entry, int colorLabel, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        // The integer label is sent as the color parameter. Classification below is sent as vt to
        // the setvideotype action.
        String parameter = String.format("a=setColorLabel&sid=%s&f=%s&color=%s", mSession.getSID(), entry.getMediaId(), colorLabel);
        destUrl += parameter;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setColorLabel xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setClassification(VSMediaEntry entry, int classification, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        String parameter = String.format("a=setvideotype&sid=%s&f=%s&vt=%s", mSession.getSID(), entry.getMediaId(), classification);
        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }

        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setClassification xmlstring:"+xmlString);

        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void addVideoTranscode(VSMediaEntry entry, int degree_index, int mask, QtsHttpCancelController cancelController) throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));

        // degree_index selects from degreeValue, so 0 sends -1, 1 sends 90 and 4 sends 360. Any
        // index outside 0..4 throws ArrayIndexOutOfBoundsException before a request is made.
        String degree = String.valueOf(degreeValue[degree_index]);
        StringBuilder transCodeMask=new StringBuilder();
        for(int i = 0 ; i<transCodeBitMask.length;i++){
            // Bit i of mask maps to transCodeMaskValue[i]. Bits above 16 are ignored, so mask 24
            // (8|16) yields "720P|1080P".
            if( (transCodeBitMask[i]&mask)>0 ){
                transCodeMask.append(transCodeMaskValue[i]+"|");
            }
        }
        // If mask sets none of the five bits, the builder is empty and this call throws
        // StringIndexOutOfBoundsException. Otherwise it drops the trailing "|", e.g. mask 5 (1|4)
        // gives "240P|480P".
        transCodeMask.deleteCharAt(transCodeMask.length() - 1);

        String parameter = String.format("a=transcode&sid=%s&f=%s&degree=%s&mask=%s", mSession.getSID(), entry.getMediaId(), degree, transCodeMask.toString());
        destUrl += parameter;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] videoTransCode xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));
        if (status != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public long getSeekStartTime(VSMediaEntry entry, long seekingTime, QtsHttpCancelController cancelController) throws Exception {
        long retVal = 0;

        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }
        String protocolPrefix;
        // The seek time is sent in the ss parameter unchanged. The returned second is the server's
        // start point, which is not necessarily equal to seekingTime.
        int portNum;

        if (mSession.isSecureConnection()) {
            protocolPrefix = "https://";
            portNum = mSession.getSSLPortNum();
        } else {
            protocolPrefix = "http://";
            portNum = mSession.getPortNum();
        }

        String destUrl = String.format("%s/video/api/video.php?", String.format("%s%s:%s", protocolPrefix, mSession.getHostName(), portNum));
        String parameter = String.format("a=get_start_second&sid=%s&f=%s&ss=%s", mSession.getSID(), entry.getMediaId(), seekingTime);

        destUrl += parameter;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime destUrl:"+destUrl.replace("sid=" + mSession.getSID(), "sid=***"));
        QtsHttpResponse response = QtsHttpConnection.setRequest(this.mSession, destUrl,cancelController);
        int eCode = response.getResponseCode();
        if((eCode==84) ||(eCode==96)){
            throw new QtsHttpException();
        }else if(eCode==101){
            throw new QtsHttpServerNotExistException();
        }else if(eCode==102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlString = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSeekStartTime xmlstring:"+xmlString);
        QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString);
        int status = Integer.parseInt(cf.getTagValue("status"));

        if (status == 0) {
            String seek_start_sec = cf.getTagValue("second");
            // The server may return the second as a decimal. It is rounded to the nearest whole
            // second, e.g. "12.5" gives 13 and "12.4" gives 12. An empty value reaches
            // Long.parseLong and throws NumberFormatException.
            if (seek_start_sec.contains(".")) {
                retVal = Math.round(Float.parseFloat(seek_start_sec));
            } else {
                retVal = Long.parseLong(seek_start_sec);
            }
        } else {
            throw new QtsHttpParameterInvalidException();
        }
        return retVal;
    }
}
