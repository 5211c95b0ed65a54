package com.lanmetro.base.wrapper.loginmanager.controller;

import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QBW_ServerController implements ShareServerProfileCallback {

    /**
     * Builds a QCL_Server from a DOM node by reading each child element's text and converting it
     * to the matching type. A parse error stops reading, and the server is built from what was read.
     */
    private QCL_Server getServerInfoFromNode(Node profile) {
        String id = "";
        String serverName = "";
        String serverUrl = "";
        String serverUsername = "";
        String serverPassword = "";
        String serverAutoLogin = "";
        String serverPort = "";
        String serverUseSSL = "";
        String localIP = "";
        String serverMyCloudNAS = "";
        String serverDDNS = "";
        String serverExternalIP = "";
        int serverSongCacheNumber = 0;
        // These defaults remain when the matching element is absent. The port defaults are
        // webDavPort "80", webPort 80, webSSLPort 8081, sysPort "8080" and sysSSLPort "443", and
        // the user input ports use "-1".
        String webDavPort = "80";
        String serverLoginRefresh = "";
        String serverModifiedTime = "";
        String photoAutoUploadPath = "";
        String nasuid = "";
        String fwVersion = "";
        String mac0 = "";
        int internalHttpPort = 0;
        int internalHttpsPort = 0;
        int externalHttpPort = 0;
        int externalHttpsPort = 0;
        String lastConnectAddr = "";
        String lastConnectPort = "";
        String alreadyTryAddressList = "";
        String connectList = "";
        int lastConnectType = 0;
        boolean rememberLoginFirstPriority = false;
        int loginFirstPriority = 0;
        String fileStationAppVersion = "";
        String modelName = "";
        String internalModelName = "";
        String displayModelName = "";
        boolean isQGenie = false;
        boolean isGuestLogin = false;
        boolean useAutoPort = true;
        int hostUseInputPortMode = 0;
        String userInputInternalPort = "-1";
        String userInputExternalPort = "-1";
        boolean hasUnknownDomainIP = false;
        int setUnknownDomainIP = 0;
        String openinUploadPath = "";

        boolean sslCertificatePass = false;
        String uniqueID = "";
        int webPort = 80;
        int webSSLPort = 8081;
        boolean hasSSLLoginPass = false;
        String pairID = "";
        String macList = "";
        String groupUID = "";
        String sysPort = "8080";
        String sysSSLPort = "443";
        boolean isTVRemoteServer = false;
        boolean isOpeninServer = false;
        String qtoken = "";

        try {
            // For a node that is not an element, no child is read, and the server is built
            // entirely from the defaults declared above.
            if (profile.getNodeType() == Node.ELEMENT_NODE) {
                NodeList childNodeList = profile.getChildNodes();
                // These assignments give the same values as the declarations above, so every read
                // starts from empty strings and from useAutoPort true.
                id = "";
                serverName = "";
                serverUrl = "";
                serverUsername = "";
                serverPassword = "";
                serverAutoLogin = "";
                serverPort = "";
                serverUseSSL = "";
                localIP = "";
                serverMyCloudNAS = "";
                serverDDNS = "";
                serverExternalIP = "";
                serverLoginRefresh = "";
                serverModifiedTime = "";
                photoAutoUploadPath = "";
                nasuid = "";
                fwVersion = "";
                mac0 = "";
                lastConnectAddr = "";
                lastConnectPort = "";
                alreadyTryAddressList = "";
                connectList = "";
                fileStationAppVersion = "";
                modelName = "";
                internalModelName = "";
                displayModelName = "";
                openinUploadPath = "";

                uniqueID = "";
                pairID = "";
                macList = "";
                groupUID = "";
                useAutoPort = true;

                // These temporaries keep their value between children, so a numeric child without
                // usable text reuses the last value read into them.
                String songCacheNumber = "";
                String tmpNumberValue = "";

                // Children are matched by exact, case-sensitive node name, for example "ID",
                // "username" and "SystemPort". An unrecognised name is ignored. If a name appears
                // more than once, the last usable value wins.
                for (int i = 0; i < childNodeList.getLength(); i++) {
                    if (childNodeList.item(i).getNodeName().equals("ID")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            // Only the first child node of an element is read. An element whose
                            // text is split across several child nodes gives only the first part.
                            if (childNodeList.item(i).getFirstChild() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                id = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ServerName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ServerHost")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverUrl = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("username")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverUsername = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("password")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                // The password text is the only string value stored without
                                // trim(), so leading and trailing spaces reach passwordDecode
                                // unchanged.
                                serverPassword = childNodeList.item(i).getFirstChild().getNodeValue();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("autoLogin")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverAutoLogin = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("port")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("useSSL")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverUseSSL = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("localip")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                localIP = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("mycloudnas")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverMyCloudNAS = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ddns")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverDDNS = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("externalip")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverExternalIP = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("loginRefresh")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverLoginRefresh = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("SongCacheNumber")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                songCacheNumber = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            // An empty value for a numeric element leaves the previous number
                            // unchanged instead of resetting it to 0.
                            if (songCacheNumber != null && !songCacheNumber.equals("")) {
                                serverSongCacheNumber = Integer.parseInt(songCacheNumber);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("WebDavPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                webDavPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ModifiedTime")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                serverModifiedTime = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("PhotoAutoUploadPath")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                photoAutoUploadPath = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("NASUID")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                nasuid = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("FWversion")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                fwVersion = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("MAC0")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                mac0 = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("InternalHttpPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                internalHttpPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("InternalHttpsPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                internalHttpsPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ExternalHttpPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                externalHttpPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ExternalHttpsPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                externalHttpsPort = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LastConnectAddr")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                lastConnectAddr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LastConnectPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                lastConnectPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("AlreadyTryAddressList")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                alreadyTryAddressList = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("connectList")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                connectList = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LastConnectType")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                lastConnectType = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("RememberLoginFirstPriority")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String remember = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                remember = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (remember != null && !remember.equals("")) {
                                // Only the exact text "1" counts as true. Any other non-empty
                                // text, such as "true" or "yes", stores false and overrides the
                                // default.
                                rememberLoginFirstPriority = remember.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("LoginFirstPriority")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String firstPriority = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                firstPriority = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (firstPriority != null && !firstPriority.equals("")) {
                                // Non-numeric text here throws an exception, and reading stops, as
                                // described at the catch below.
                                loginFirstPriority = Integer.parseInt(firstPriority);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("FileStationAppVersion")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                fileStationAppVersion = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("ModelName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                modelName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("InternalModelName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                internalModelName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("DisplayModelName")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                displayModelName = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("isQGenie")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String isQGenieStr = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                isQGenieStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (isQGenieStr != null && !isQGenieStr.equals("")) {
                                // This flag uses the same "1"-only rule, so "0", "true" or "false"
                                // all give false.
                                isQGenie = isQGenieStr.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("isGuestLogin")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String isguest = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                isguest = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (isguest != null && !isguest.equals("")) {
                                isGuestLogin = isguest.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("useAutoPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String useAutoPortStr = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                useAutoPortStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (useAutoPortStr != null && !useAutoPortStr.equals("")) {
                                // useAutoPort defaults to true, so only a present, non-empty value
                                // other than "1" turns it off.
                                useAutoPort = useAutoPortStr.equals("1");
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("userInputInternalPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                userInputInternalPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("userInputExternalPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                userInputExternalPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("userInputPortMode")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                tmpNumberValue = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (tmpNumberValue != null && !tmpNumberValue.equals("")) {
                                // The element name is userInputPortMode, but the value is stored
                                // through setHostUseInputPortMode.
                                hostUseInputPortMode = Integer.parseInt(tmpNumberValue);
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("SystemPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                sysPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("SystemSSLPort")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                sysSSLPort = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else if (childNodeList.item(i).getNodeName().equals("unknownDomainIP")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            String unknownDomainStr = null;
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                unknownDomainStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if (unknownDomainStr != null && !unknownDomainStr.equals("")) {
                                hasUnknownDomainIP = unknownDomainStr.equals("1");
                                // This marks that the profile held a usable unknownDomainIP value.
                                // After the loop, it stops hasUnknownDomainIP from being derived
                                // from localIP.
                                setUnknownDomainIP = 1;
                            }
                        }
                    }else if (childNodeList.item(i).getNodeName().equals("openinUploadPath")) {
                        if (childNodeList.item(i).hasChildNodes()) {
                            if (childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0) {
                                openinUploadPath = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("sslCertificatePass")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String certPassStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                certPassStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(certPassStr != null && !certPassStr.equals("")){
                                sslCertificatePass = certPassStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("uniqueID")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                uniqueID = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("webPort")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String webPortStr = "";
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                webPortStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(webPortStr != null && !webPortStr.equals("")){
                                // webPort and webSSLPort are parsed as int here and turned back
                                // into strings when set on the server. For example, "0443" becomes
                                // 443 and is stored as "443".
                                webPort = Integer.parseInt(webPortStr);
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("webSSLPort")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String webPortStr = "";
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                webPortStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(webPortStr != null && !webPortStr.equals("")){
                                webSSLPort = Integer.parseInt(webPortStr);
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("pairID")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                pairID = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("macList")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                macList = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("groupUID")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                groupUID = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("hasSSLLoginPass")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String hasSSLPassStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                hasSSLPassStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(hasSSLPassStr != null && !hasSSLPassStr.equals("")){
                                hasSSLLoginPass = hasSSLPassStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("isTVRemoteServer")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String hasTvRemoteStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                hasTvRemoteStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(hasTvRemoteStr != null && !hasTvRemoteStr.equals("")){
                                isTVRemoteServer = hasTvRemoteStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("isOpeninServer")){
                        if(childNodeList.item(i).hasChildNodes()){
                            String hasOpeninServerStr = null;
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                hasOpeninServerStr = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                            if(hasOpeninServerStr != null && !hasOpeninServerStr.equals("")){
                                isOpeninServer = hasOpeninServerStr.equals("1");
                            }
                        }
                    }else if(childNodeList.item(i).getNodeName().equals("qtoken")){
                        if(childNodeList.item(i).hasChildNodes()){
                            if(childNodeList.item(i).getFirstChild().getNodeValue() != null && childNodeList.item(i).getFirstChild().getNodeValue().length() != 0){
                                qtoken = childNodeList.item(i).getFirstChild().getNodeValue().trim();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while reading, such as NumberFormatException from
            // Integer.parseInt on text like "80a", ends the whole loop. Fields already read keep
            // their values, and every later child is skipped, so those fields keep the defaults
            // declared above.
            DebugLog.log(e);
        }

        // The stored password text is passed through QCL_DatabaseUtil.passwordDecode together with
        // getSecurityVersion(), so the password on the returned server is the decoded form and not
        // the raw element text.
        QCL_Server server = new QCL_Server(id, serverName, serverUrl, serverUsername, QCL_DatabaseUtil.passwordDecode(serverPassword, getSecurityVersion()), serverAutoLogin, serverPort, serverUseSSL, localIP, serverMyCloudNAS, serverDDNS,
                serverExternalIP, serverSongCacheNumber, serverLoginRefresh, webDavPort, serverModifiedTime, false, photoAutoUploadPath,
                nasuid, fwVersion, mac0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort,
                lastConnectAddr, lastConnectPort, alreadyTryAddressList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
        server.setFileStationAppVersion(fileStationAppVersion);
        server.setModelName(modelName);
        server.setInternalModelName(internalModelName);
        server.setDisplayModelName(displayModelName);
        server.setIsQGenie(isQGenie);
        server.setIsGuestLogin(isGuestLogin);
        server.setUseAutoPort(useAutoPort);
        server.setUserInputInternalPort(userInputInternalPort);
        server.setUserInputExternalPort(userInputExternalPort);
        server.setHostUseInputPortMode(hostUseInputPortMode);
        server.setSystemPort(sysPort);
        server.setSystemSSLPort(sysSSLPort);
        // Without a stored flag, the domain counts as unknown when no local IP is known
        if (setUnknownDomainIP == 0) {
            hasUnknownDomainIP = localIP.isEmpty();
        }
        server.setUnknownDomainIP(hasUnknownDomainIP);
        server.setOpeninUploadPath(openinUploadPath);

        server.setSslCertificatePass(sslCertificatePass);
        server.setUniqueID(uniqueID);
        server.setWebPort(String.valueOf(webPort));
        server.setWebSSLPort(String.valueOf(webSSLPort));
        server.setPairID(pairID);
        // macList is stored as one string in the profile and is converted into a list only when it
        // is set on the server.
        server.setMacList(ConverStringToMacArrayList(macList));
        server.setGroupUID(groupUID);
        server.setHasSSLLoginPass(hasSSLLoginPass);
        server.setTVRemoteServer(isTVRemoteServer);
        server.setOpeninServer(isOpeninServer);
        server.setQtoken(qtoken);
        return server;
    }
}
