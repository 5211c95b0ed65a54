/*
 * Probes a device address with one GET to /cgi-bin/authLogin.cgi and turns the XML reply into a
 * QBW_QuickLoginInfo holding firmware, CUID match state and any redirect target. checkUrlIsExist
 * builds the URL, calls setUrlRequest, then reads the outcome back from the shared
 * QBW_CommandResultController. That controller carries the state both methods share: the error
 * code, redirect address and port, the live connection and the cancel flag. The rest resolves
 * internal and external ports from user input, cloud-link data and the controller's connection
 * info, and maps numeric types to port groups or analytics names.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.definevalue.QCA_DataDefine;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QBW_LoginHelper {

    /**
     * Returned as the firmware string when the reply is non-empty but has no firmware tag, so a
     * host that answered still gets a non-empty firmware value.
     */
    public static String NO_FIRMWARE_RETURN = "no firmware info";
    public static String PROBE_USER_INFO = "ProbeUserInfo";

    /**
     * Tag names looked for in the reply; each check first tests the raw text for the substring and
     * only then parses it.
     */
    private static String RESPONSE_TAG_FIRMWARE = "firmware";
    private static String RESPONSE_TAG_VERSION = "version";
    private static String RESPONSE_TAG_NAME = "name";
    private static String RESPONSE_TAG_HA_AS_ROLE = "ha_as_role";
    private static String RESPONSE_VALUE_HA_ROLE_PASSIVE = "passive";
    private static String RESPONSE_TAG_CUID = "cuid";

    private static String RESPONSE_TAG_PASSWORDLESS_LOGIN = "passwordless_login";
    private static String RESPONSE_TAG_FUNCTION_SUPPORT = "function_support";


    /**
     * Same probe with the login-time logging turned on.
     */
    public static QBW_QuickLoginInfo checkUrlIsExist(Context context,
                                                  QCL_IPInfoItem ipInfoItem, String httpPort, QCL_Server qcl_server, int checkTimeout,QBW_CommandResultController ctx) {
        return checkUrlIsExist(context,ipInfoItem,httpPort,qcl_server,checkTimeout,ctx,true);
    }

    /**
     * Presets the controller's error code, sends the request, and then takes one of two paths. A
     * non-empty reply is checked for HA role, firmware and CUID. An empty reply is turned into a
     * message from the error code the request left behind.
     */
    public static QBW_QuickLoginInfo checkUrlIsExist(Context context,
                                         QCL_IPInfoItem ipInfoItem, String httpPort, QCL_Server qcl_server,int checkTimeout,QBW_CommandResultController ctx,boolean showPingTime) {
        QBW_QuickLoginInfo nasInfo = new QBW_QuickLoginInfo();
        String firmwareVersion = "";
        String url = "";
        String returnMsg = "Unknown Error";
        String ipAddress = ipInfoItem.getAddress();
        String port = httpPort;
        // An empty httpPort falls back to the port stored on the address item.
        if(TextUtils.isEmpty(port)){
            port = ipInfoItem.getPort();
        }
        long startTime = new Date().getTime();
        long nodeTime = 0;

        try {
            boolean isHttps = qcl_server.getSSL().equals("1");
            String uuid = qcl_server.getUniqueID();
            boolean certificate = qcl_server.isSslCertificatePass();

            // 2 is the starting CUID check state; it becomes 1 only when the reply's CUID matches
            // the server's stored one.
            nasInfo.setCheckCuidStatus(2);
            // Preset to 66, which the empty-reply branch reads as "Timeout". setUrlRequest writes
            // no code once cancelled, so a cancelled probe also reports "Timeout".
            ctx.setErrorCode(66);
            startTime = new Date().getTime();

            url = "http" + (isHttps? "s":"") + "://";

            // Either cloud-link host name is sent to the loopback address, on the same port,
            // instead.
            if(ipAddress.equalsIgnoreCase("my_qnap_cloud_link") || ipAddress.equalsIgnoreCase("my_qnap_cloud_link_retry")){
                ipAddress = "127.0.0.1";
            }

            if(showPingTime)
                DebugLog.logLoginTimeStart(String.format("Ping %s",ipAddress));

            url += ipAddress + ":" + port + "/cgi-bin/authLogin.cgi?";

            DebugLog.log("0824 checkUrlIsExist => timeout:"+checkTimeout);
            // Returns the body text. On failure, redirect or cancellation it returns an empty
            // string, and the reason is left in ctx's error code.
            String data = setUrlRequest(context, url,isHttps, ctx,uuid,certificate,checkTimeout);

            if(data != null && data.length() > 0){
                // The role check runs before firmware parsing, so a passive node returns early
                // with its CUID status still at 2.
                if(data.contains(RESPONSE_TAG_HA_AS_ROLE)){
                    QCL_CommonFunctions parser = new QCL_CommonFunctions(data);
                    String roleName = parser.getTagValue(RESPONSE_TAG_HA_AS_ROLE);
                    DebugLog.log("0824 putValidAddressToQueue. HA Role => "+roleName +" ,ip: "+ipAddress);
                    if(roleName.equalsIgnoreCase(RESPONSE_VALUE_HA_ROLE_PASSIVE)){
                        DebugLog.log("0824 putValidAddressToQueue. HA Role is passive ,treat as ping fail => "+url );
                        // a passive HA node is left without firmware info
                        return nasInfo;
                    }
                }

                // A reply without a firmware tag still counts as an answer and is marked with
                // NO_FIRMWARE_RETURN; clearing returnMsg below records success for the timing log.
                if (data.contains(RESPONSE_TAG_FIRMWARE)) {
                    QCL_CommonFunctions parser = new QCL_CommonFunctions(data);
                    Document doc = parser.getDoc();
                    firmwareVersion = parseFirmwareVersion(doc);
                    DebugLog.log("0824 putValidAddressToQueue. ping success => "+url+" , firmware: "+firmwareVersion +",processTime : -1");
                }else{
                    firmwareVersion = NO_FIRMWARE_RETURN;
                }
                returnMsg = "";

                nodeTime = new Date().getTime();

                // A CUID found in the reply is always stored on the result, but it is compared
                // only when the server already has one. A mismatch blanks the firmware and sets a
                // failure message; a missing stored CUID leaves the status at 2.
                if (data.contains(RESPONSE_TAG_CUID)) {
                    QCL_CommonFunctions parser = new QCL_CommonFunctions(data.toString());
                    String cuid = parser.getTagValue(RESPONSE_TAG_CUID);
                    if(cuid!=null && !cuid.isEmpty()) {
                        nasInfo.setCuid(cuid);
                        if(qcl_server.getCuid()!=null && !qcl_server.getCuid().isEmpty())
                            if(cuid.equalsIgnoreCase(qcl_server.getCuid()))
                                nasInfo.setCheckCuidStatus(1);
                            else {
                                firmwareVersion = "";
                                returnMsg = "Compare NAS UUID Fail";

                            }
                    }
                }
            }else {
                // setUrlRequest writes 64 after a completed read, so an empty body with code 64
                // matches no branch and keeps "Unknown Error".
                if (ctx.getErrorCode() == 67 || ctx.getErrorCode() == 70) {
                    returnMsg = "Exception Error";
                } else if (ctx.getErrorCode() == 66) {
                    returnMsg = "Timeout";
                } else if (ctx.getErrorCode() == 128) {
                    // On 128, the redirect target found on the plain-HTTP connection is copied
                    // onto the result for the caller.
                    DebugLog.log("0824 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_SSL_REDIRECT_ERROR=> " + url);
                    nasInfo.setRedirectIpAddress(ctx.getRedirectIpAddress());
                    nasInfo.setRedirectPort(ctx.getRedirectPort());
                    returnMsg = "SSL Redirect";
                } else if (ctx.getErrorCode() == 65) {
                    returnMsg = "No Certificate";
                    DebugLog.log("0824 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_INVALID_CERTIFICATE=> " + url);
                }
                DebugLog.log("0824 putValidAddressToQueue. ping fail => " + url);
            }

        } catch (IllegalArgumentException e) {
            // Records code 67, the same value the empty-reply branch reads as "Exception Error".
            DebugLog.log("0824 putValidAddressToQueue. ping fail => " + url);
            System.out.println("Problem, timeout was invalid:");
            e.printStackTrace();
            ctx.setErrorCode(67);
            returnMsg = "Exception Error";
        } catch (Exception e){
            DebugLog.log("putValidAddressToQueue. Exception" + e.getMessage());
            returnMsg = "Exception Error";
        } finally {
            // Runs on every path, including the passive-node return, so each started timing entry
            // is closed. In that passive case the message logged is still "Unknown Error".
            if(showPingTime)
                DebugLog.logLoginTimeEnd(String.format("Ping %s",ipAddress + " > " + returnMsg));
        }
        nasInfo.setNasFirmware(firmwareVersion);
        return nasInfo;
    }

    /**
     * Performs one GET, registers the connection on ctx while it runs, and returns the body with a
     * newline after each line. The outcome goes into ctx's error code: 64 after a completed read,
     * 66 on socket timeout, 65 on handshake failure or an IOException mentioning "not verified",
     * 70 on ConnectException, 67 for other I/O errors and exceptions, and 128 on redirect. No code
     * is written once ctx is cancelled.
     */
    private static String setUrlRequest(Context context, String http, boolean isHttps, QBW_CommandResultController ctx,String uuid,boolean sslCertificatePass,int checkTimeout) {
        String result = "";
        String appUserAgentName = QCL_CommandHelper.getAPPUserAgentName(context);
        String versionName = "";

        try {
            // If the package lookup fails, the version part stays empty and the User-Agent becomes
            // the app name followed by a single space.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BufferedReader br = null;
        HttpURLConnection conn = null;
        HttpsURLConnection httpsConnection = null;
        StringBuilder sb = null;

        try {

            String line;

            if(!isHttps) {

                URL url = new URL(http);
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", appUserAgentName + " " + versionName);
                // checkTimeout is in seconds; 5 becomes 5000 ms, used for both the connect and the
                // read timeout.
                int timeout = checkTimeout * 1000;
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                if (ctx != null)
                    ctx.setHttpUrlConnection(conn);
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }else{

                URL url = new URL(http);
                httpsConnection = (HttpsURLConnection) url.openConnection();

                // The SSL helper configures the HTTPS connection from the server's unique ID and
                // certificate flag before the request properties are set.
                HttpRequestSSLUtil httpRequestSSLUtil = new HttpRequestSSLUtil(context,uuid,sslCertificatePass);
                httpRequestSSLUtil.setConnectionInfo(httpsConnection);

                httpsConnection.setUseCaches(false);
                httpsConnection.setDoOutput(false);
                httpsConnection.setDoInput(true);
                httpsConnection.setRequestMethod("GET");
                httpsConnection.setRequestProperty("User-Agent", appUserAgentName + " " + versionName);
                int timeout = checkTimeout * 1000;
                httpsConnection.setConnectTimeout(timeout);
                httpsConnection.setReadTimeout(timeout);
                if (ctx != null)
                    ctx.setHttpUrlConnection(httpsConnection);
                br = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
            }

            // The redirect check runs only for plain HTTP, after the response is opened and before
            // the body is read. When a target is found, the body is skipped and an empty string is
            // returned with code 128.
            if (conn != null && !isHttps && http!=null && http.startsWith("http:") && !ctx.isCancelled()) {

                QCL_RedirectInfo redirectInfo = QCL_HelperUtil.getRedirectAddress(conn,http);

                if(redirectInfo!=null){
                    ctx.setErrorCode(128);
                    ctx.setRedirectIpAddress(redirectInfo.getRedirectIp());
                    ctx.setRedirectPort(redirectInfo.getRedirectPort());
                    return result;
                }
            }

            sb = new StringBuilder();
            while((line = br.readLine()) !=null ){

                sb.append(line + "\n");

                // Cancellation is checked after each line read. It disconnects and drops the
                // partial text, so the method returns an empty string.
                if(ctx != null ){
                    if(ctx.isCancelled()){

                        if(!isHttps)
                            conn.disconnect();
                        else
                            httpsConnection.disconnect();

                        sb = null;
                        break;
                    }
                }
            }
            // 64 is written only if not cancelled, so a cancel after the last line keeps whatever
            // code was set before.
            if(ctx != null)
                if(!ctx.isCancelled())
                ctx.setErrorCode(64);
            br.close();

        } catch (SocketTimeoutException e) {
            if(ctx != null) {
                if(!ctx.isCancelled())
                ctx.setErrorCode(66);
            }
            DebugLog.log(e);
        } catch (EOFException e) {
            if(ctx != null) {
                if(!ctx.isCancelled())
                ctx.setErrorCode(67);
            }
            DebugLog.log(e);
        } catch (SSLHandshakeException e) {
            if(ctx!=null) {
                if(!ctx.isCancelled())
                ctx.setErrorCode(65);
            }
            DebugLog.log(e);
        } catch (ConnectException e) {
            if(ctx!=null) {
                if(!ctx.isCancelled())
                ctx.setErrorCode(70);
            }
            DebugLog.log(e);
        } catch (IOException e) {
            if(ctx != null){
                // Certificate failures that arrive as a plain IOException are told apart only by
                // their message text, and are reported with the handshake code.
                if(e.getMessage() != null && e.getMessage().contains("not verified")){
                    if(!ctx.isCancelled())
                        ctx.setErrorCode(65);
                }else{
                    if(!ctx.isCancelled())
                        ctx.setErrorCode(67);
                }
            }
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
            if(!ctx.isCancelled())
            ctx.setErrorCode(67);
        }finally {
            // Unregisters the connection on every path, so ctx does not hold it after this method
            // returns.
            if(ctx != null){
                ctx.setHttpUrlConnection(null);
            }
        }
        if(sb!=null)
            result = sb.toString();
        return result;
    }



    /**
     * Walks to the first <firmware> element, then to its first <version> element, and returns that
     * element's first child value, trimmed. For example, <firmware><version> ab
     * </version></firmware> yields "ab". A null document, a missing step or a null value each give
     * an empty string.
     */
    public static String parseFirmwareVersion(Document doc)
    {
        if(doc != null)
        {
            doc.getDocumentElement().normalize();
            NodeList firmwareNodeList = doc.getElementsByTagName(RESPONSE_TAG_FIRMWARE);
            if(firmwareNodeList != null)
            {
                Element fwNode = (Element)firmwareNodeList.item(0);
                // A firmware element with no children cannot hold a version, so it goes straight
                // to the empty result.
                if(fwNode != null && fwNode.hasChildNodes())
                {
                    NodeList versionNodeList = fwNode.getElementsByTagName(RESPONSE_TAG_VERSION);
                    if(versionNodeList != null)
                    {
                        Element firmwareVersion = (Element)versionNodeList.item(0);
                        if(firmwareVersion != null)
                        {
                            NodeList fNodes = firmwareVersion.getChildNodes();
                            if(fNodes != null && fNodes.item(0) != null)
                            {
                                String version= fNodes.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: "+ version );

                                if(version!=null)
                                    return version.trim();
                            }
                            else
                            {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                                return "";
                            }
                        }
                        else
                        {
                            DebugLog.log("versionNode is null! wth!?");
                            return "";
                        }
                    }
                    else
                    {
                        DebugLog.log("versionNodeList is null! wth!?");
                    }
                }
            }
        }
        else
        {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }

    /**
     * Same walk as parseFirmwareVersion but for the <name> element. Missing elements are not
     * checked one by one here: the resulting NullPointerException, or one from a null node value,
     * is caught and an empty string returned.
     */
    public static String parseFirmwareName(Document doc)
    {
        if(doc != null)
        {
            try {

                doc.getDocumentElement().normalize();
                Element firmwareEle = (Element)doc.getElementsByTagName(RESPONSE_TAG_FIRMWARE).item(0);

                Element nameEle = (Element)firmwareEle.getElementsByTagName(RESPONSE_TAG_NAME).item(0);

                NodeList fNodes = nameEle.getChildNodes();
                if(fNodes != null && fNodes.item(0) != null)
                {
                    String name= fNodes.item(0).getNodeValue();
                    DebugLog.log("Firmware Version: "+ name );
                    return name.trim();
                }
                else
                {
                    DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
        else
        {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }



    /**
     * Holds the internal and external port strings; both start empty until getPortInfo fills them.
     */
    public static class PortInfo {
        private String internalPort = "";
        private String externalPort = "";

        public PortInfo(){
            super();
        }

        public String getInternalPort() {
            return internalPort;
        }

        public void setInternalPort(String internalPort) {
            this.internalPort = internalPort;
        }

        public String getExternalPort() {
            return externalPort;
        }

        public void setExternalPort(String externalPort) {
            this.externalPort = externalPort;
        }
    }

    /**
     * Picks the internal port in priority order. A null server gets SYSTEM_PORT_SSL_OFF_INT. A
     * manual server with a positive numeric user port uses that port. Next comes the cloud-link
     * internal port for the current scheme, if positive, then getPortInfo's internal port. Last is
     * the server's own port number. Example: manual mode with user port "0" skips the first source
     * and moves on.
     */
    public static int getMappedInitPort(QCL_Server server,VlinkController1_1 tutkController) {

        if(server == null )
            return QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;

        // Cloud-link port data comes from the manager singleton, looked up for this server.
        QBW_CloudLinkInfoManager cloudLinkManager = QBW_CloudLinkInfoManager.getInstance();
        QCL_Server cloudLinkMapInfo = cloudLinkManager.getServerCloudLinkInfo(server);

        int internalPort = 0;

        if(!server.isUseAutoPort()) {
            try {
                internalPort = Integer.parseInt(server.getUserInputInternalPort());
                if(internalPort > 0)
                    return internalPort;
            } catch (NumberFormatException e) {
                // fall through to the other port sources
            }
        }

        if(cloudLinkMapInfo!=null){

            if(server.isSSL()){
                if(cloudLinkMapInfo.getInternalHttpsPort()>0){
                    return cloudLinkMapInfo.getInternalHttpsPort();
                }
            }else{
                if(cloudLinkMapInfo.getInternalHttpPort()>0){
                    return cloudLinkMapInfo.getInternalHttpPort();
                }
            }
        }

        // Any exception, including a NumberFormatException from an empty or non-numeric string,
        // falls back to getPortInt.
        try {
            String defaultPort = QBW_LoginHelper.getPortInfo(server,tutkController).internalPort;
            DebugLog.log("getMappedInitPort getPortInfo:"+defaultPort);
            return Integer.parseInt(defaultPort);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("getMappedInitPort default server.getPortInt"+server.getPortInt());
            return server.getPortInt();
        }
    }

    /**
     * Manual servers use the user-entered ports unchanged. Auto-port servers start from the system
     * port for the current scheme. Positive values then override it in order: first the server's
     * internal and external cloud-link ports, then the controller's connection info, so the last
     * positive source wins. Example: SSL, system SSL port "443", external HTTPS port 8081 and no
     * controller give internal "443" and external "8081".
     */
    public static PortInfo getPortInfo(QCL_Server server,VlinkController1_1 tutkController) {
        PortInfo portInfo = new PortInfo();

        // Both start as the stored port, which is kept when no usable system port exists.
        String mappedInitPort = server.getPort();
        String port = server.getPort();
        boolean isSSL = server.getSSL().equals("1");
        String internalPort = "";
        String externalPort = "";

        if(!server.isUseAutoPort()) {
            internalPort = server.getUserInputInternalPort();
            externalPort = server.getUserInputExternalPort();

        }else {

            // Empty, "0" and "-1" count as no system port; in that case both values keep
            // getPort().
            if (isSSL)
                mappedInitPort = server.getSystemSSLPort();
            else
                mappedInitPort = server.getSystemPort();

            // a valid system port is used for both the internal and the external port
            if (TextUtils.isEmpty(mappedInitPort) || mappedInitPort.equals("0") || mappedInitPort.equals("-1"))
                mappedInitPort = port;
            else
                port = mappedInitPort;

            //cloud link port update
            if (isSSL) {
                if (server.getInternalHttpsPort() > 0) {
                    mappedInitPort = Integer.toString(server.getInternalHttpsPort());
                }
            } else {
                if (server.getInternalHttpPort() > 0) {
                    mappedInitPort = Integer.toString(server.getInternalHttpPort());
                }
            }

            if (isSSL) {
                if (server.getExternalHttpsPort() > 0) {
                    port = Integer.toString(server.getExternalHttpsPort());
                }
            } else {
                if (server.getExternalHttpPort() > 0) {
                    port = Integer.toString(server.getExternalHttpPort());
                }
            }

            // Controller connection info is applied last, so its positive ports replace the
            // cloud-link values set above.
            if (tutkController != null) {
                CloudDeviceConnectionInfo vLinkInfo = tutkController.getCloudDeviceConnectionInfo();
                int vLinkPort ;

                if(isSSL) {
                    vLinkPort = vLinkInfo.getInternalSslPort();
                    if (vLinkPort > 0)
                        mappedInitPort = Integer.toString(vLinkPort);
                }else {
                    vLinkPort = vLinkInfo.getInternalPort();
                    if (vLinkPort > 0)
                        mappedInitPort = Integer.toString(vLinkPort);
                }

                int vLinkExternalPort;
                if(isSSL){
                    vLinkExternalPort = vLinkInfo.getExternalSslPort();
                    if(vLinkExternalPort>0)
                        port = Integer.toString(vLinkExternalPort);
                }else{
                    vLinkExternalPort = vLinkInfo.getExternalPort();
                    if(vLinkExternalPort>0)
                        port = Integer.toString(vLinkExternalPort);
                }
            }

            internalPort = mappedInitPort;
            externalPort = port;
            // A non-positive result falls back to the user input. A non-numeric value makes
            // Integer.parseInt throw out of this method.
            if (!internalPort.isEmpty() && Integer.parseInt(internalPort) <= 0){
                internalPort = server.getUserInputInternalPort();
            }
            if (!externalPort.isEmpty() && Integer.parseInt(externalPort) <= 0){
                externalPort = server.getUserInputExternalPort();
            }

        }

        portInfo.setInternalPort(internalPort);
        portInfo.setExternalPort(externalPort);

        return portInfo;
    }


    /**
     * Delegates the check to the CloudAPIController singleton.
     */
    public static boolean isQUTKPortValid(int port) {
        boolean result = CloudAPIController.getInstance().isQUTKPortValid(port);
        return result;
    }

    /**
     * Asks the CloudAPIController singleton for the port mapped to this key and port.
     */
    public static int getQUTKNewMappedPort(String boundCloudKey, int mappedPort) {
        int newMappedPort = CloudAPIController.getInstance().getMappedPort(boundCloudKey, mappedPort);
        return newMappedPort;
    }

    /**
     * Groups user port types: 2, 3 and 7 map to 2; 4 and 5 map to 3; any other value, including 0
     * and negatives, maps to 1.
     */
    public static int getPortType(int userPortType) {

        switch (userPortType) {
            case 2:
            case 3:
            case 7: {
                return 2;
            }

            case 4:
            case 5: {
                return 3;
            }

            default: {
                return 1;
            }
        }

    }

    /** The analytics name of an address type (1 LAN, 2 WAN, 4 cloud link, 7 DDNS, 0 none). */
    public static String getConnectType(int ipConnectType) {
        // Any value not listed, 2 among them, falls to the WAN name.
        switch (ipConnectType) {
            case 0:
                return QCA_DataDefine.CONNECT_TYPE_NO_AVAILABLE_IP;
            case 1:
                return QCA_DataDefine.CONNECT_TYPE_LAN;
            case 4:
                return QCA_DataDefine.CONNECT_TYPE_CLOUDLINK_LAN;
            case 7:
                return QCA_DataDefine.CONNECT_TYPE_DDNS;
            default:
                return QCA_DataDefine.CONNECT_TYPE_WAN;
        }
    }

}
