/*
 * Queries a server over HTTP for its SSL and system settings, and reads SSL flags and a firmware
 * version out of XML documents. getIsSslStatus fetches an XML reply and checks its authPassed tag.
 * It then calls parseSslStatus twice on the same Document to fill the SSLForce and SSL flags.
 * getSystemStatus fetches a JSON reply instead and copies whichever known keys are present. Both
 * return a SystemInfo even on failure, and any field not reached keeps its starting value.
 */
package com.zendavel.mobile.qnotes3.login.controller;

import com.zendavel.mobile.qnotes3.login.common.CommonFunctions;
import com.zendavel.mobile.qnotes3.login.common.component.SystemInfo;
import com.zendavel.mobile.qnotes3.login.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemController {
    /**
     * Returns a fresh SystemInfo whose SSLForce and SSL are set to 1 or 0 only when the reply is
     * non-empty and authenticated. A null or empty reply, a failed check or any exception returns
     * it untouched.
     */
    public static SystemInfo getIsSslStatus(QCL_Session session){
        SystemInfo sslInfo = new SystemInfo();
        try {
            // The parts are joined with no separators, so any scheme delimiter or port colon must
            // already be part of the session values.
            String request = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/sys/sysRequest.cgi?subfunc=sys_setting&sid=" + session.getSid();
            DebugLog.log("httpURL: " + request);
            String response = HttpRequestHelper.get(request,session);
            if (response != null && response.length() > 0) {
                DebugLog.log("response: " + response);
                CommonFunctions commonFunctions = new CommonFunctions(response.toString());
                String authPassed = commonFunctions.getTagValue("authPassed");
                // authPassed must parse to exactly 1. A reply with authPassed 0, or with no such
                // tag, returns the defaults. A non-numeric value makes parseInt throw, and the
                // catch below turns that into the same default result.
                if (authPassed == null || Integer.parseInt(authPassed) != 1) return sslInfo;
                // Each flag gets its own walk of the same Document. A missing element yields false
                // and therefore 0, rather than leaving the field unset.
                sslInfo.setSSLForce((parseSslStatus(commonFunctions.getDoc(), "SSLForce"))?1:0);
                sslInfo.setSSL((parseSslStatus(commonFunctions.getDoc(), "SSL"))?1:0);
            }
        } catch (Exception e) {
            // Network, parse and number-format failures are only logged, so the caller cannot tell
            // them apart from a reply that lacked the settings.
            DebugLog.log(e);
        }
        return sslInfo;
    }

    /**
     * Reads the same SSL flags plus cloud, sync, search, transcode, video and feature-bit settings
     * from a JSON reply. Every key is optional, and an absent key leaves its SystemInfo field
     * untouched.
     */
    public static SystemInfo getSystemStatus(QCL_Session session) {
        SystemInfo sysInfo = new SystemInfo();
        try {
            String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_sys_setting&sid=" + session.getSid();
            DebugLog.log("0824cuid httpURL: " + httpURL);
            String response = HttpRequestHelper.get(httpURL, session);
            if (response != null && response.length() > 0) {
                DebugLog.log("0824cuid response: " + response);
                // A reply that is not a JSON object throws here and yields an all-default result.
                // Keys are copied in the order below, so if getInt or getLong cannot convert a
                // present value, the exception skips every later key while earlier ones stay set.
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("cloud_link_enable")){
                    sysInfo.setCloud_link_enable(jsonObject.getInt("cloud_link_enable"));
                }
                if(jsonObject.has("SSL")){
                    sysInfo.setSSL(jsonObject.getInt("SSL"));
                }
                if(jsonObject.has("SSLForce")){
                    sysInfo.setSSLForce(jsonObject.getInt("SSLForce"));
                }
                if(jsonObject.has("rtt_support")){
                    sysInfo.setRtt_support(jsonObject.getInt("rtt_support"));
                }
                if(jsonObject.has("show_qsync")){
                    sysInfo.setShow_qsync(jsonObject.getInt("show_qsync"));
                }
                if(jsonObject.has("qsync_version")){
                    sysInfo.setQsync_version(jsonObject.getString("qsync_version"));
                }
                if(jsonObject.has("qsirch_enable")){
                    sysInfo.setQsirch_enable(jsonObject.getString("qsirch_enable"));
                }
                if(jsonObject.has("transcode_server_status")){
                    sysInfo.setTranscode_server_status(jsonObject.getInt("transcode_server_status"));
                }
                if(jsonObject.has("video_enable")){
                    sysInfo.setVideoEnable(jsonObject.getInt("video_enable"));
                }
                if(jsonObject.has("video_version")){
                    sysInfo.setVideoVersion(jsonObject.getString("video_version"));
                }
                // func_bits is read as a long, so values beyond the int range are kept intact.
                if(jsonObject.has("func_bits")){
                    sysInfo.setFuncBits(jsonObject.getLong("func_bits"));
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return sysInfo;
    }

    /**
     * Returns the trimmed text of the first version element under the first firmware element, or
     * an empty string when the document, either element or its text is missing. For example,
     * <firmware><version> 1.2 </version></firmware> gives "1.2".
     */
    public static String parseFirmwareVersion(Document doc) {
        if (doc != null) {
            // Normalizing merges adjacent text nodes, so the first child read below holds an
            // element's whole text rather than only its first piece.
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            NodeList packageNodeList = doc.getElementsByTagName("firmware");
            if (packageNodeList != null) {
                Element packageNode = (Element) packageNodeList.item(0);
                if (packageNode != null && packageNode.hasChildNodes()) {
                    // getElementsByTagName matches descendants at any depth, so a version nested
                    // deeper inside firmware is also accepted.
                    NodeList versionNodeList = packageNode.getElementsByTagName("version");
                    if (versionNodeList != null) {
                        Element versionNode = (Element) versionNodeList.item(0);
                        if (versionNode != null) {
                            NodeList versionNameNodeList = versionNode.getChildNodes();
                            if (versionNameNodeList != null && versionNameNodeList.item(0) != null) {
                                String versionName = versionNameNodeList.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: " + versionName);
                                if(versionName != null){
                                    return versionName.trim();
                                }
                            } else {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");

                            }
                        } else {
                            DebugLog.log("versionNode is null! wth!?");

                        }
                    } else {
                        DebugLog.log("versionNodeList is null! wth!?");

                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return "";
    }

    /**
     * Walks to the first func, then its first ownContent, then its first system, then the first
     * element named by sslStatus. Returns true only when that element's first child text equals
     * "1", and false when any link in the chain is missing.
     */
    public static boolean parseSslStatus(Document doc, String sslStatus) {
        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            NodeList funcNodeList = doc.getElementsByTagName("func");
            if (funcNodeList != null) {
                Element funcElement = (Element) funcNodeList.item(0);
                if (funcElement != null && funcElement.hasChildNodes()) {
                    NodeList ownContentNodeList = funcElement.getElementsByTagName("ownContent");
                    if (ownContentNodeList != null) {
                        Element ownContentElement = (Element) ownContentNodeList.item(0);
                        if (ownContentElement != null && ownContentElement.hasChildNodes()) {
                            NodeList systemNodeList = ownContentElement.getElementsByTagName("system");
                            if (systemNodeList != null) {
                                Element systemElement = (Element) systemNodeList.item(0);
                                if (systemElement != null && systemElement.hasChildNodes()) {
                                    NodeList systemStatusNodeList = systemElement.getElementsByTagName(sslStatus);
                                    if (systemStatusNodeList != null) {
                                        Element systemStatusNode = (Element) systemStatusNodeList.item(0);
                                        if (systemStatusNode != null) {
                                            NodeList systemStatusNameNodeList = systemStatusNode.getChildNodes();
                                            if (systemStatusNameNodeList != null && systemStatusNameNodeList.item(0) != null) {
                                                String systemStatusName = systemStatusNameNodeList.item(0).getNodeValue();
                                                if (systemStatusName != null) {
                                                    DebugLog.log("sslForce: " + systemStatusName);
                                                    // The comparison is exact and untrimmed: "1" gives
                                                    // true, while " 1" or "true" gives false.
                                                    return systemStatusName.equals("1");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                DebugLog.log("systemNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("ownContentElement is null! wth!?");
                        }
                    } else {
                        DebugLog.log("ownContentNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return false;
    }
}
