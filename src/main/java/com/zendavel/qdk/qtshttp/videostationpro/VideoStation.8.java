package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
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
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Client for the Video Station HTTP API. Each call builds a GET URL on the session's host and
 * port, sends it through QtsHttpConnection, maps transport codes to exceptions and then reads the
 * XML status.
 */
public class VideoStation implements VideoStationInterface{

    //--------------------------------------------------------------------------------Members - Private-------------------------------------------------------------------------------
    private QtsHttpSession mSession = new QtsHttpSession();

    //--------------------------------------------------------------------------------Methods - Public--------------------------------------------------------------------------------
    @Override
    public void setVolumeOnDMCPlayer(VSDMCEntry dmcEntry, int iVolume, QtsHttpCancelController cancelController) throws Exception {
        // DMC commands are refused before any URL is built when the session is not logged in.
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        // Secure sessions use https with the SSL port, others use http with the plain port. Both
        // choices read the same flag, so scheme and port always match.
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=setVolume";
        strCommand += "&d=" + dmcEntry.getDeviceID();
        strCommand += "&v=" + iVolume;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        // Codes 84 and 96 become a generic QtsHttpException, 101 becomes server-not-exist and 102
        // becomes an SSL certificate error. Any other code goes on to XML parsing.
        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setVolumeOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        // A status that is not a number makes parseInt throw NumberFormatException rather than the
        // parameter exception below. Only a status of 0 counts as success.
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setMuteOnDMCPlayer(VSDMCEntry dmcEntry, boolean bMute, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=setMute";
        strCommand += "&d=" + dmcEntry.getDeviceID();

        // The server expects the literal values on and off, not true and false.
        if(bMute)
            strCommand += "&m=on";
        else
            strCommand += "&m=off";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setMuteOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void setPlayModeOnDMCPlayer(VSDMCEntry dmcEntry, int iPlayMode, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=setPlayMode";
        strCommand += "&d=" + dmcEntry.getDeviceID();

        // Play mode 1 repeats, any other value plays normally
        if(iPlayMode == 1)
            strCommand += "&m=REPEAT";
        else
            strCommand += "&m=NORMAL";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] setPlayModeOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void playNextOnDMCPlayer(VSDMCEntry dmcEntry, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=next";
        strCommand += "&d=" + dmcEntry.getDeviceID();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playNextOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    @Override
    public void playPreviousOnDMCPlayer(VSDMCEntry dmcEntry, QtsHttpCancelController cancelController) throws Exception {
        if(!isLogin())
            throw new QtsHttpNotAuthorizedException();
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strCommand = String.format("%s/video/api/dmc.php?", strHost);
        strCommand += "sid=" + mSession.getSID();
        strCommand += "&a=prev";
        strCommand += "&d=" + dmcEntry.getDeviceID();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] playPreviousOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Unlike the DMC calls, this sends the request without checking the login first. Returns null
     * when the reader is unavailable or the status is not "0". Otherwise it returns a list, which
     * may be empty.
     */
    @Override
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry videoInfo, QtsHttpCancelController cancelController) throws Exception {
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=captionexist&sid=%s&f=%s", mSession.getSID(), videoInfo.getMediaId());
        String strCommand = String.format("%s/video/api/video.php?", strHost);

        strCommand += strParameters;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();
        String xmlString = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSubtitleInfoList xmlstring:" + xmlString);
        InputStream istream = new ByteArrayInputStream(xmlString.getBytes());
        SAXParserFactory spfFactory = SAXParserFactory.newInstance();
        SAXParser xmlParser = spfFactory.newSAXParser();
        XMLReader xmlReader = xmlParser.getXMLReader();
        // If the reader is null, nothing is parsed and the method falls through to return null.
        if(xmlReader != null){
            // Do not resolve external entities in the server response
            try {
                // A reader that rejects these features throws SAXException. That is ignored, so
                // parsing still goes ahead with the reader's default behaviour.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(new VSXmlSubtitleInfoListParser());
            InputSource targetSource = new InputSource();
            targetSource.setByteStream(istream);
            xmlReader.parse(targetSource);

            // The result comes from a static accessor on the parser class rather than from the
            // handler instance just set. It therefore reflects the most recent parse done by that
            // parser class.
            VSXmlSubtitleInfoListResult result = VSXmlSubtitleInfoListParser.getXMLData();
            if(result.getStatus().equals("0")){
                ArrayList<VSSubtitleEntry> subtitleInfoList = new ArrayList<>();
                // Each per-item list is indexed with the same i up to the item count. A list that
                // is entirely empty yields the default for every item. A list that is non-empty
                // but shorter than the count throws IndexOutOfBoundsException.
                int iItemCount = result.getItemCount();
                for(int i = 0; i < iItemCount; i++){
                    VSSubtitleEntry entry = new VSSubtitleEntry();
                    String strFileName = (result.getFileName().size() > 0)?((String) result.getFileName().get(i)):("");
                    entry.setFileName(strFileName);
                    if(result.getType().size() > 0){
                        // Maps the server's type names to ints: same_folder is 0, download is 1
                        // and import is 2. Unknown names or a missing type list give -1.
                        switch ((String) result.getType().get(i)){
                            case "same_folder":
                                entry.setType(0);
                                break;
                            case "download":
                                entry.setType(1);
                                break;
                            case "import":
                                entry.setType(2);
                                break;
                            default:
                                entry.setType(-1);
                                break;
                        }
                    }else{
                        entry.setType(-1);
                    }
                    subtitleInfoList.add(entry);

                }
                return subtitleInfoList;
            }
        }
        return null;
    }

    @Override
    public File downloadSubtitle(VSMediaEntry videoInfo, VSSubtitleEntry subtitleInfo, String strTarget, long lSeekTime, QtsHttpCancelController cancelController) throws Exception {
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle destPath:" + strTarget);
        // The parent directory is everything before the last separator. A target with no separator
        // makes lastIndexOf return -1, and substring then throws.
        String strPath = strTarget.substring(0, strTarget.lastIndexOf(File.separatorChar));
        File outputFile = new File(strTarget);
        File directory = new File(strPath);
        // An existing file is deleted so that createNewFile can succeed. The directories are
        // created only when the file did not exist.
        if(outputFile.exists()) {
            outputFile.delete();
        }else{
            directory.mkdirs();
        }
        // If createNewFile returns false, no download happens and the returned File may not exist.
        if(outputFile.createNewFile() == true) {
            // The seek time is sent as ss, and the subtitle is requested as srt in UTF-8. The file
            // name is inserted without URL encoding.
            String strParameters = String.format("a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&filename=%s&from=gphone&e=UTF-8", mSession.getSID(), lSeekTime, videoInfo.getMediaId(), subtitleInfo.getFileName());
            DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSubtitle paramsData:" + strParameters);
            // Unlike the other calls, this passes the path and parameters separately and lets
            // doDownloadFile write the body to strTarget. The progress callback does nothing.
            QtsHttpConnection.doDownloadFile(mSession, strTarget, "video/api/video.php", strParameters, cancelController, new IQtsHttpTransferedProgressListener() {
                @Override
                public void onProgress(long progress) {
                    //has not implemented yet.
                }
            });
        }
        // The same File is returned whether or not the download ran.
        return outputFile;
    }

    @Override
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry videoInfo, String strSearchString, QtsHttpCancelController cancelController) throws Exception {
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=search_caption&sid=%s&f=%s", mSession.getSID(), videoInfo.getMediaId());
        String strCommand = String.format("%s/video/api/video.php?", strHost);

        strCommand += strParameters;
        // An empty search string leaves out the k parameter altogether. A non-empty one is
        // URL-encoded as UTF-8, so spaces and symbols reach the server intact.
        if(!strSearchString.equals(""))
            strCommand += "&k=" + URLEncoder.encode(strSearchString, "UTF-8");
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();
        String xmlString = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleInfoList xmlstring:" + xmlString);
        // getBytes uses the platform default charset, and the parser decodes those bytes.
        InputStream istream = new ByteArrayInputStream(xmlString.getBytes());
        SAXParserFactory spfFactory = SAXParserFactory.newInstance();
        SAXParser xmlParser = spfFactory.newSAXParser();
        XMLReader xmlReader = xmlParser.getXMLReader();
        if(xmlReader != null){
            // Do not resolve external entities in the server response
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(new VSXmlSearchSubtitleInfoListParser());
            InputSource targetSource = new InputSource();
            targetSource.setByteStream(istream);
            xmlReader.parse(targetSource);

            // As with the subtitle list, the static result of the last parse is read here.
            VSXmlSearchSubtitleInfoListResult result = VSXmlSearchSubtitleInfoListParser.getXMLData();
            if(result.getStatus().equals("0")){
                ArrayList<VSSearchSubtitleEntry> searchSubtitleInfoList = new ArrayList<>();
                int iItemCount = result.getItemCount();
                for(int i = 0; i < iItemCount; i++){
                    VSSearchSubtitleEntry searchSubtitleEntry = new VSSearchSubtitleEntry();
                    // Each field falls back to "" only when its whole list is empty. The same
                    // index rule applies as in getSubtitleInfoList.
                    String strFileName = (result.getMovieName().size() > 0)?((String) result.getMovieName().get(i)):("");
                    searchSubtitleEntry.setFileName(strFileName);
                    String strType = (result.getType().size() > 0)?((String) result.getType().get(i)):("");
                    searchSubtitleEntry.setType(strType);
                    String strLanguage = (result.getLanguage().size() > 0)?((String) result.getLanguage().get(i)):("");
                    searchSubtitleEntry.setLanguage(strLanguage);
                    String strSites = (result.getSites().size() > 0)?((String) result.getSites().get(i)):("");
                    searchSubtitleEntry.setSites(strSites);
                    String strUrl = (result.getUrl().size() > 0)?((String) result.getUrl().get(i)):("");
                    searchSubtitleEntry.setUrl(strUrl);
                    searchSubtitleInfoList.add(searchSubtitleEntry);
                }
                return searchSubtitleInfoList;
            }
        }
        return null;
    }

    @Override
    public void downloadSearchSubtitle(VSMediaEntry videoInfo, VSSearchSubtitleEntry searchSubtitleInfo, QtsHttpCancelController cancelController) throws Exception {
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        // The URL from the search result is inserted as is, without encoding.
        String strParameters = String.format("a=download_caption&sid=%s&f=%s&url=%s", mSession.getSID(), videoInfo.getMediaId(), searchSubtitleInfo.getUrl());
        String strCommand = String.format("%s/video/api/video.php?", strHost);

        strCommand += strParameters;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();

        String xmlstring = httpResponse.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] downloadSearchSubtitle xmlstring:" + xmlstring);
        QCL_CommonFunctions commonFunctions = new QCL_CommonFunctions(xmlstring);
        // Success means only that the server accepted the request. The return carries no data, and
        // a non-zero status becomes a parameter exception.
        int iStatus = Integer.parseInt(commonFunctions.getTagValue("status"));
        if(iStatus != 0){
            //Common error
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * Returns null when the reader is unavailable or the status is not "0".
     */
    @Override
    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancelController) throws Exception {
        String strProtocol = (mSession.isSecureConnection())?("https://"):("http://");
        int iPort = (mSession.isSecureConnection())?(mSession.getSSLPortNum()):(mSession.getPortNum());

        String strHost = String.format("%s%s:%s", strProtocol, mSession.getHostName(), iPort);
        String strParameters = String.format("a=get_subtitle_config&sid=%s", mSession.getSID());
        // Settings come from utility.php rather than from video.php, which serves the other
        // subtitle calls.
        String strCommand = String.format("%s/video/api/utility.php?", strHost);

        strCommand += strParameters;
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings destUrl:" + strCommand);

        QtsHttpResponse httpResponse =  QtsHttpConnection.setRequest(mSession, strCommand,cancelController);

        if(httpResponse.getResponseCode() == 84 || httpResponse.getResponseCode() == 96)
            throw new QtsHttpException();
        else if(httpResponse.getResponseCode() == 101)
            throw new QtsHttpServerNotExistException();
        else if(httpResponse.getResponseCode() == 102)
            throw new QtsHttpSSLCertificateException();
        String xmlString = httpResponse.getContent();
        // The response holds the subtitle account's credentials, so its content is not logged
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getSearchSubtitleSettings response received");
        InputStream istream = new ByteArrayInputStream(xmlString.getBytes());
        SAXParserFactory spfFactory = SAXParserFactory.newInstance();
        SAXParser xmlParser = spfFactory.newSAXParser();
        XMLReader xmlReader = xmlParser.getXMLReader();
        if(xmlReader != null){
            // Do not resolve external entities in the server response
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xmlReader.setContentHandler(new VSXmlSearchSubtitleSettingParser());
            InputSource targetSource = new InputSource();
            targetSource.setByteStream(istream);
            xmlReader.parse(targetSource);

            VSXmlSearchSubtitleSettingResult result = VSXmlSearchSubtitleSettingParser.getXMLData();
            if(result.getStatus().equals("0")){
                VSSearchSubtitleSetting searchSubtitleSetting = new VSSearchSubtitleSetting();
                // The enable and login flags are true only for the exact string "1". Any other
                // value, including "", gives false.
                searchSubtitleSetting.setSearchEnable(result.getEnable().equals("1"));
                searchSubtitleSetting.setLoginAccount(result.getLogin().equals("1"));
                searchSubtitleSetting.setLoginId(result.getId());
                searchSubtitleSetting.setPassword(result.getPw());
                // setLangs is called once per language in list order, so the setting object
                // receives each language separately.
                for(int i = 0;i < result.getLangs().size();i++)
                    searchSubtitleSetting.setLangs((String) result.getLangs().get(i));
                return searchSubtitleSetting;
            }
        }
        return null;
    }
}
