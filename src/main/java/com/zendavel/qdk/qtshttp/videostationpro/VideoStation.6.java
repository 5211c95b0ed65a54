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
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VideoStation implements VideoStationInterface{
        
    private QtsHttpSession mSession = new QtsHttpSession();

    //MediaManage
    /**
     * The clean trash can.
     *
     * @throws Exception the exception
     */
    @Override
    public void cleanTrashCan(QtsHttpCancelController cancelController) throws Exception {
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/video.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=cleanAll";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanTrashCan xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The clean media from trash can.
     *
     * @throws Exception the exception
     */
    @Override
    public void cleanMediaFromTrashCan(ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/video.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=cleanFile";

        String strFileId = "";
        int nCount=0;

        for (int i=0; i<mediaList.size(); i++) {
            nCount++;
            if(nCount != mediaList.size()) {
                strFileId += "f[]=" + mediaList.get(i).getMediaId() + "&";
            } else {
                strFileId += "f[]=" + mediaList.get(i).getMediaId();
            }
        }
        destUrl += "&" + strFileId;


        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] cleanMediaFromTrashCan xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The recover media from trash can.
     *
     * @throws Exception the exception
     */
    @Override
    public void recoverMediaFromTrashCan(ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception {
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/video.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=recover";

        String strFileId = "";
        int nCount=0;

        for (int i=0; i<mediaList.size(); i++) {
            nCount++;
            if(nCount != mediaList.size()) {
                strFileId += "f[]=" + mediaList.get(i).getMediaId() + "&";
            } else {
                strFileId += "f[]=" + mediaList.get(i).getMediaId();
            }
        }
        destUrl += "&" + strFileId;


        DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] recoverMediaFromTrashCan xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }
    }

    /**
     * The get trash can media list.
     *
     * @param sortBy the sort by
     * @param sortDirection the sort direction
     * @param pageFrom      the page from
     * @param pageNumber      the page number
     * @return the trash can media list
     * @throws Exception the exception
     */
    @Override
    public VSMediaInfo getTrashCanMediaList(int sortBy, int sortDirection, int pageFrom, int pageNumber, QtsHttpCancelController cancelController) throws Exception{
        return getGeneralMediaList(4, 2, true, false, "", "", "", sortBy, sortDirection, 0, "", pageFrom, pageNumber, cancelController);
    }

    @Override
    public VSMediaCount getTrashCanMediaCount(QtsHttpCancelController cancelController) throws Exception{
        return getGeneralMediaCount(4, 2, true, false, "", "", "", 1, 0, 0, "", 1, 1, cancelController);
    }

    /**
     * The get trash can media Search list.
     *
     * @param sortBy the sort by
     * @param sortDirection the sort direction
     * @param searchMethod      the search method
     * @param keyword           the keyword
     * @param pageFrom      the page from
     * @param pageNumber      the page number
     * @return the trash can media list
     * @throws Exception the exception
     */
    @Override
    public VSMediaInfo getTrashCanSearchMediaList(int sortBy, int sortDirection, int searchMethod, String keyword, int pageFrom, int pageNumber, QtsHttpCancelController cancelController) throws Exception{
        return getGeneralMediaList(4, 2, true, true, "", "", "", sortBy, sortDirection, searchMethod, keyword, pageFrom, pageNumber, cancelController);
    }

    @Override
    public VSMediaCount getTrashCanSearchMediaCount(int searchMethod, String keyword, QtsHttpCancelController cancelController) throws Exception{
        return getGeneralMediaCount(4, 2, true, true, "", "", "", 1, 0, searchMethod, keyword, 1, 1, cancelController);
    }

    /**
     * The get domain iplist.
     *
     * @return the domain iplist
     * @throws Exception the exception
     */
    @Override
    public VSNasInfo getDomainIPList(QtsHttpCancelController cancelController) throws Exception{
        String destUrl;
        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/utility.php?";
        String strSid = String.format("sid=%s", mSession.getSID());
        String strType = "from=gphone";

        destUrl += "a=getAccessList&" + strSid + "&" + strType;

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDomainIPList xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));
        VSNasInfo nasInfo = new VSNasInfo();

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }

        nasInfo.setNasDDNS(CMF.getTagValue("DDNS"));
        nasInfo.setNasExternalIP(CMF.getTagValue("EXTIP"));
        nasInfo.setNasLocalIP(CMF.getTagValue("LANIP"));
        nasInfo.setMyCloudNasName(CMF.getTagValue("MyCloudNAS"));
        String localIPList = CMF.getTagValue("LANIP_LIST");
        if(!localIPList.isEmpty()) {
            ArrayList<String> lanIPList = new ArrayList<String>();
            String[] lanIPs = null;
            lanIPs = localIPList.split(",");
            for(String lanIP : lanIPs) {
                lanIPList.add(lanIP);
            }
            nasInfo.setNasLocalIPList(lanIPList);
        }

        nasInfo.setExternalHttpPort(!CMF.getTagValue("EXTPORT").equals("") ? Integer.parseInt(CMF.getTagValue("EXTPORT")) : 0);
        nasInfo.setExternalHttpsPort(!CMF.getTagValue("EXTPORT_SSL").equals("") ? Integer.parseInt(CMF.getTagValue("EXTPORT_SSL")) : 0);
        nasInfo.setInternalHttpPort(!CMF.getTagValue("INNERPORT").equals("") ? Integer.parseInt(CMF.getTagValue("INNERPORT")) : 0);
        nasInfo.setInternalHttpsPort(!CMF.getTagValue("INNERPORT_SSL").equals("") ? Integer.parseInt(CMF.getTagValue("INNERPORT_SSL")) : 0);

        return nasInfo;
    }

    /****************************************** DMC *********************************************/

    /**
     * The get dmcremote device list.
     *
     * @return the dmcremote device list
     * @throws Exception the exception
     */
    @Override
    public ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancelController) throws Exception {
        String destUrl;

        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/dmc.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=listRenderers";

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] getDMCRemoteDeviceList xmlstring:" + xmlstring);

        ArrayList<VSDMCEntry> list = new ArrayList<>();

        InputStream stream = new ByteArrayInputStream(xmlstring.getBytes());
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        SAXParser parser = saxFactory.newSAXParser();
        XMLReader mParser = parser.getXMLReader();
        if (mParser != null) {
            mParser.setContentHandler(new VSXmlDmcRenderListParser());
            InputSource mInputSource = new InputSource();
            mInputSource.setByteStream(stream);
            mParser.parse(mInputSource);

            VSXmlDmcRenderListResult xmlDmcRenderListResult = VSXmlDmcRenderListParser.getDeviceList();

            if(xmlDmcRenderListResult.getStatus().equals("0") == false){
                throw new QtsHttpParameterInvalidException();
            }

            int nCount = 0;
            if(xmlDmcRenderListResult.getDeviceCount().equals("") == false){
                nCount = Integer.parseInt(xmlDmcRenderListResult.getDeviceCount());
            }

            for(int i = 0 ; i < nCount ; i++){
                VSDMCEntry dmcEntry = new VSDMCEntry();
                dmcEntry.setDeviceID(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDeviceID());
                dmcEntry.setDeviceName(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDeviceName());
                dmcEntry.setDeviceType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDeviceType());
                dmcEntry.setIp(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getIp());
                dmcEntry.setMac(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getMac());
                dmcEntry.setMaxVolume(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getMaxVolume());

                String sType = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getType();

                if(sType.isEmpty() == false){
                    String[] strType;
                    strType = sType.split(",");
                    for(String str : strType){
                        if(str.equals("video")){
                            dmcEntry.setIsVideoSupported(true);
                        } else if(str.equals("photo")){
                            dmcEntry.setIsPhotoSupported(true);
                        } else if(str.equals("audio")){
                            dmcEntry.setIsMusicSupported(true);
                        }
                    }
                }

                if(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getActive().equals("true")){
                    dmcEntry.setIsActive(true);
                } else{
                    dmcEntry.setIsActive(false);
                }

                //DMC Player Status
                if(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getActive().equals("true")){
                    VSDMCPlayerStatusEntry dmcPlayerStatusEntry = new VSDMCPlayerStatusEntry();
                    dmcPlayerStatusEntry.setDeviceName(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getDeviceName());
                    dmcPlayerStatusEntry.setPlayerType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayerType());

                    String sPlayerState = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayerState();
                    if(sPlayerState.toLowerCase().equals("play")){
                        dmcPlayerStatusEntry.setPlayerState(0);
                    } else if(sPlayerState.toLowerCase().equals("stop")){
                        dmcPlayerStatusEntry.setPlayerState(1);
                    } else if(sPlayerState.toLowerCase().equals("pause")){
                        dmcPlayerStatusEntry.setPlayerState(2);
                    }

                    String sPlayMode = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayMode();
                    if(sPlayMode.toLowerCase().equals("normal")){
                        dmcPlayerStatusEntry.setPlayMode(0);
                    } else if(sPlayMode.toLowerCase().equals("repeat")){
                        dmcPlayerStatusEntry.setPlayMode(1);
                    }

                    dmcPlayerStatusEntry.setPlaylistTitle(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlaylistTitle());
                    dmcPlayerStatusEntry.setAppType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getAppType());
                    dmcPlayerStatusEntry.setTrackType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTrackType());
                    dmcPlayerStatusEntry.setTrackContent(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTrackContent());
                    dmcPlayerStatusEntry.setTrackContentType(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTrackContentType());
                    dmcPlayerStatusEntry.setCurrTrack(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getCurrTrack());
                    dmcPlayerStatusEntry.setTotalTracks(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTotalTracks());
                    dmcPlayerStatusEntry.setCurrentTime(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getCurrTime());
                    dmcPlayerStatusEntry.setTotalTime(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getTotalTime());
                    dmcPlayerStatusEntry.setPlaylistOwner(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayListOwner());
                    dmcPlayerStatusEntry.setPlaylistTag(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getPlayListTag());
                    dmcPlayerStatusEntry.setVolume(((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getVolume());
                    String sMute = ((VSXmlDmcRenderDeviceInfo) xmlDmcRenderListResult.getDeviceList().get(i)).getDmcPlayerStatus().getMute();

                    if(sMute.toLowerCase().equals("on")){
                        dmcPlayerStatusEntry.setIsMute(true);
                    } else if(sMute.toLowerCase().equals("off")){
                        dmcPlayerStatusEntry.setIsMute(false);
                    }

                    dmcEntry.setPlayerStatusEntry(dmcPlayerStatusEntry);
                }

                list.add(dmcEntry);
            }
        }
        return list;
    }
    /**
     * The create playlist on dmc player.
     *
     * @param device    the device
     * @throws Exception the exception
     */
    @Override
    public String createPlaylistOnDMCPlayer(VSDMCEntry device, ArrayList<VSMediaEntry> MediaList, int currentPlayId, QtsHttpCancelController cancelController) throws Exception {
        String destUrl;

        if(isLogin() == false){
            throw new QtsHttpNotAuthorizedException();
        }
        String destScheme = (mSession.isSecureConnection())? "https://" : "http://";
        int destPort = (mSession.isSecureConnection())? mSession.getSSLPortNum() : mSession.getPortNum();
        destUrl = String.format("%s%s:%s", destScheme, mSession.getHostName(), destPort);

        destUrl += "/video/api/dmc.php?";
        destUrl += "sid=";
        destUrl += mSession.getSID();

        destUrl += "&a=playItems";

        destUrl += "&d=" + device.getDeviceID();

        String strFileId = "";
        int nCount=0;

        for(int i=0;i<MediaList.size();i++) {
            nCount++;
            if(MediaList.get(i).getMediaType() == 2){
                if(nCount != MediaList.size()) {
                    strFileId += "f[]=video|" + MediaList.get(i).getMediaId() + "&";
                } else {
                    strFileId += "f[]=video|" + MediaList.get(i).getMediaId();
                }
            }
        }
        destUrl += "&" + strFileId;

        if(currentPlayId >= 0){
            destUrl += "&t=" + currentPlayId;
        }

        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int status_code = response.getResponseCode();
        if (status_code == 84 || status_code == 96) {
            throw new QtsHttpException();
        } else if (status_code == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (status_code == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String xmlstring = response.getContent();
        DebugLog.log("[QNAP-QDK]------[QNAP-Video] createPlaylistOnDMCPlayer xmlstring:" + xmlstring);
        QCL_CommonFunctions CMF = new QCL_CommonFunctions(xmlstring);
        int result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }

        String sStatus = getPlayerStatusOnDMCPlayerResponse(device, cancelController);

        CMF = new QCL_CommonFunctions(sStatus);
        result = Integer.parseInt(CMF.getTagValue("status"));

        if (result != 0) {
            throw new QtsHttpParameterInvalidException();
        }

        return CMF.getTagValue("playlistTitle");
    }

}
