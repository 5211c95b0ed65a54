/*
 * Queries the server's get_domain_ip_list CGI function with the session id and turns the reply
 * into address lists: getDomainList builds a full QCL_DomainIPList through Jackson, while
 * getLocalIpList reads only the local IP field through org.json. Both fetch the body through
 * getRequest. Its overloads open a GET connection, choose HTTPS from the session's scheme prefix
 * or from the URL itself, read the body line by line, and return an empty string on failure, so
 * callers treat "" as no data. The xmlParser overloads read a tag's text from a DOM Document and
 * also fall back to an empty string.
 */
package com.zendavel.mobile.qnotes3.login.controller;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.controller.common.get_domain_ip_list;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListController {

    /**
     * Scheme prefix compared against QCL_Session.getSSL() to decide whether the session-based
     * getRequest overloads open an HttpsURLConnection; any other session prefix takes the plain
     * HTTP path.
     */
    private static final String SSLON = "https://";

    /**
     * Never returns null: an empty reply or a parse error returns the freshly made
     * QCL_DomainIPList with none of the setters below applied.
     */
    public static com.lanmetro.common.library.datastruct.QCL_DomainIPList getDomainList(com.lanmetro.common.library.datastruct.QCL_Session dsession) {
        com.lanmetro.common.library.datastruct.QCL_DomainIPList domainIPList = new com.lanmetro.common.library.datastruct.QCL_DomainIPList();
        String destUrl = "";
        try {
            // The URL is plain concatenation of the session's scheme prefix, host and port values,
            // so the port value must already carry any separator the host needs; the sid query
            // parameter ties the call to the logged-in session.
            destUrl = dsession.getSSL() + dsession.getServerHost() + dsession.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + dsession.getSid();
            com.lanmetro.debugtools.DebugLog.log("destUrl: " + destUrl);
            String xmlString = getRequest(destUrl, dsession);
            com.lanmetro.debugtools.DebugLog.log("xmlString: " + xmlString);
            // getRequest reports both a network error and an empty body as an empty string, so
            // this one check covers both.
            if (TextUtils.isEmpty(xmlString)) {
                return domainIPList;
            }
            get_domain_ip_list domain_ip_list = null;
            ObjectMapper json_objectMapper = getJsonObjectMapper();
            try {
                String myCloudNas = "";
                String externalIP = "";
                // The lenient mapper ignores extra reply fields and matches names regardless of
                // case; a malformed body throws here and lands in the inner catch before any
                // setter runs.
                domain_ip_list =  json_objectMapper.readValue(xmlString, get_domain_ip_list.class);
                com.lanmetro.debugtools.DebugLog.log("Local IP: "+domain_ip_list.getLocal_ip_list());
                LinkedHashSet<String> localIPs = new LinkedHashSet<>();
                LinkedHashSet<String> ddnsList = new LinkedHashSet<>();

                String myqnapcloudDeviceName = "";

                // Structured response with a data object, otherwise flat comma-separated lists
                get_domain_ip_list.Data data = domain_ip_list.getData();
                if (data != null) {
                    get_domain_ip_list.Data dataObj = domain_ip_list.getData();
                    if (null != dataObj.ip_list) {
                        // Entries are sorted by ip_type: local addresses accumulate, but
                        // external_ip holds a single value, so if several external entries arrive
                        // the last one wins; other types are only logged.
                        for (get_domain_ip_list.IP ip : dataObj.ip_list) {
                            switch (ip.ip_type) {
                                case "local_ip":
                                    localIPs.add(ip.ip_addr);
                                    break;

                                case "external_ip":
                                    externalIP = ip.ip_addr;
                                    break;
                                default:
                                    com.lanmetro.debugtools.DebugLog.log("Unexpected ipType:" + ip.ip_type);
                                    break;
                            }
                        }
                    }
                    if (null != dataObj.ddns_list) {
                        for (get_domain_ip_list.DDNS dd : dataObj.ddns_list) {
                            ddnsList.add(dd.hostname);
                        }
                    }

                    // Only one of the two host names comes from the reply: this branch fills the
                    // device name and leaves myCloudNas empty, the flat branch does the reverse.
                    myqnapcloudDeviceName = dataObj.myqnapcloud_device_name;

                } else {
                    if (!TextUtils.isEmpty(domain_ip_list.getLocal_ip_list())) {
                        // The split pattern swallows whitespace after each comma, so "a, b" gives
                        // "a" and "b"; IPv4 and IPv6 addresses end up in the same set, IPv4
                        // entries first.
                        String[] ips = domain_ip_list.getLocal_ip_list().split(",\\s*");
                        localIPs.addAll(Arrays.asList(ips));
                    }
                    if (!TextUtils.isEmpty(domain_ip_list.getLocal_ipv6_list())) {
                        String[] ips = domain_ip_list.getLocal_ipv6_list().split(",\\s*");
                        localIPs.addAll(Arrays.asList(ips));
                    }
                    externalIP = domain_ip_list.getExternal_ip();
                    if (!TextUtils.isEmpty(domain_ip_list.getDdns_hn_list())) {
                        String[] stringIPs = domain_ip_list.getDdns_hn_list().split(",\\s*");
                        ddnsList.addAll(Arrays.asList(stringIPs));
                    }
                    myCloudNas = domain_ip_list.getMycloudnas_hn();
                }

                // Status and all four ports come from the top-level reply fields in both formats,
                // not from the data object.
                domainIPList.setStatus(domain_ip_list.getStatus());
                domainIPList.setMyCloudNas(myCloudNas);
                domainIPList.setDdnsList(new ArrayList<String>(ddnsList));
                domainIPList.setLanIPs(new ArrayList<String>(localIPs));
                domainIPList.setExtIP(externalIP);
                domainIPList.setInnerPort(domain_ip_list.getPort());
                domainIPList.setInnerPortSsl(domain_ip_list.getSslPort());
                domainIPList.setExternalPort(domain_ip_list.getExtPort());
                domainIPList.setExternalPortSsl(domain_ip_list.getExtSslPort());
                domainIPList.setMyqnapcloudDeviceName(myqnapcloudDeviceName);

                 com.lanmetro.debugtools.DebugLog.log("domainIPList: " + domainIPList);

            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } catch (Exception exc) {
            com.lanmetro.debugtools.DebugLog.log(exc);
        }
        return domainIPList;
    }

    /**
     * A new mapper is built on each call; with FAIL_ON_UNKNOWN_PROPERTIES off, replies may carry
     * fields the model lacks, and case-insensitive matching maps "Local_IP_List" onto the same
     * property as "local_ip_list".
     */
    public static ObjectMapper getJsonObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        return objectMapper;
    }

    /**
     * Returns only the flat local_ip_list entries. A missing key makes JSONObject.getString throw,
     * which the catch turns into an empty list.
     */
    public static ArrayList<String> getLocalIpList(QCL_Session dsession) {
        String destUrl = "";
        ArrayList<String> ips = new ArrayList<>();
        try {
            destUrl = dsession.getSSL() + dsession.getServerHost() + dsession.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + dsession.getSid();
            com.lanmetro.debugtools.DebugLog.log("destUrl: " + destUrl);
            String xmlString = getRequest(destUrl, dsession);
            com.lanmetro.debugtools.DebugLog.log("xmlString: " + xmlString);
            if (!xmlString.equals("")) {
                JSONObject json = new JSONObject(xmlString);
                String ipList = json.getString("local_ip_list");
                if (ipList != null) {
                    // Splits on bare commas without trimming, unlike getDomainList, so "a, b"
                    // keeps the leading space in " b"; empty pieces such as the middle of "a,,b"
                    // are skipped.
                    String[] ipArray = ipList.split(",");
                    if (ipArray != null && ipArray.length > 0) {
                        for (int i = 0; i < ipArray.length; ++i) {
                            String ip = ipArray[i];
                            if (ip != null && !ip.isEmpty()) {
                                ips.add(ip);
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            com.lanmetro.debugtools.DebugLog.log(exc);
        }
        return ips;
    }

    /**
     * Returns the value of the first child of the index-th element with this tag, or of the first
     * match when index is past the end. No match or no child gives an empty string; a first child
     * that is an element rather than text yields its DOM node value, which is null.
     */
    private static String xmlParser(Document document, String tagString, int index) throws DOMException {
        NodeList nodes = document.getElementsByTagName(tagString);
        Node node = null;
        try {
            if (nodes != null) {
                node = (index < nodes.getLength()) ? nodes.item(index) : nodes.item(0);
            }
            if (node != null) {
                return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup fixed at the first match of tagString.
     */
    public static String xmlParser(Document document, String tagString) throws DOMException {
        NodeList nodes = document.getElementsByTagName(tagString);
        Node node = null;
        try {
            if (nodes != null) {
                node = nodes.item(0);
            }
            if (node != null) {
                return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return "";
    }

    /**
     * Two-level lookup: takes the index-th tagString element, or the first if index is out of
     * range, then returns the text of the first tagString2 descendant. A null or empty tagString2,
     * a childless element, or a non-Element node (the cast throws and is caught) all give an empty
     * string.
     */
    private static String xmlParser(Document document, String tagString, int index, String tagString2) throws DOMException {
        Element element = null;
        NodeList nodes = document.getElementsByTagName(tagString);
        try {
            if (nodes != null) {
                element = (index < nodes.getLength()) ? (Element) nodes.item(index) : (Element) nodes.item(0);
            }
            if (element != null && element.hasChildNodes() && tagString2 != null && !tagString2.equals("")) {
                NodeList node_list = element.getElementsByTagName(tagString2);
                if (node_list != null) {
                    Node node = node_list.item(0);
                    if (node != null) {
                        return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return "";
    }

    /**
     * A 30-second default, which the next overload turns into 30000 ms to connect and 60000 ms to
     * read.
     */
    public static String getRequest(String url, QCL_Session dsession) {
        return getRequest(url, dsession, 30);
    }

    /**
     * timeout is in seconds, and the read timeout is twice the connect timeout.
     */
    public static String getRequest(String url, QCL_Session dsession, int timeout) {
        StringBuilder sb = null;

        try {
            BufferedReader reader;
            HttpURLConnection httpConnection;
            HttpsURLConnection httpsConn;
            // HTTPS is picked from the session's prefix, not from the URL. An http URL with an
            // https session fails the cast below and returns "", while an https URL with a plain
            // session still connects but skips the CommonResource setup.
            if (dsession.getSSL().equals(SSLON)) {
                URL nasUrl = new URL(url);
                httpsConn = (HttpsURLConnection) nasUrl.openConnection();
                // With a known server, CommonResource configures the connection from that server's
                // unique ID and certificate-pass flag; without one, setConnectionPass is used
                // instead.
                if (dsession.getServer() != null) {
                    CommonResource.setConnectionInfo(httpsConn, dsession.getServer().getUniqueID(), dsession.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(httpsConn, null);
                }
                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);
                httpsConn.setDoInput(true);
                httpsConn.setRequestMethod("GET");
                httpsConn.setConnectTimeout(timeout * 1000);
                httpsConn.setReadTimeout(timeout * 2000);
                httpsConn.connect();
                // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply ends in the
                // catch and returns an empty string.
                reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
            } else {
                URL nasUrl = new URL(url);
                httpConnection = (HttpURLConnection) nasUrl.openConnection();
                httpConnection.setUseCaches(false);
                httpConnection.setDoOutput(false);
                httpConnection.setDoInput(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(timeout * 1000);
                httpConnection.setReadTimeout(timeout * 2000);
                httpConnection.connect();
                reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            }
            // sb is created only once a stream is open, so a connect failure returns "", while a
            // failure partway through reading returns the lines read so far.
            sb = new StringBuilder();
            String line = null;
            String NL = "\n";
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is re-terminated with "\n" and any
                // non-empty result ends with a newline.
                sb.append(line + NL);
            }
            reader.close();
        } catch (Exception exc) {
            com.lanmetro.debugtools.DebugLog.log(exc);
        }
        return (sb != null) ? sb.toString() : "";
    }

    /**
     * Here HTTPS is chosen from the URL scheme rather than from a session, and the URL itself is
     * passed as the identifier with the pass flag set to false. The url != null test is always true
     * at that point, because startsWith would already have thrown on null.
     */
    public static String getRequest(String url, int timeout) {
        StringBuilder sb = null;

        try {
            BufferedReader reader;
            HttpURLConnection httpConnection;
            HttpsURLConnection httpsConn;
            // The prefix test is case-sensitive, so a URL starting "HTTPS:" goes down the plain
            // branch.
            if (url.startsWith("https:")) {
                URL nasUrl = new URL(url);
                httpsConn = (HttpsURLConnection) nasUrl.openConnection();
                if (url != null) {
                    CommonResource.setConnectionInfo(httpsConn, url, false, null);
                } else {
                    CommonResource.setConnectionPass(httpsConn, null);
                }
                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);
                httpsConn.setDoInput(true);
                httpsConn.setRequestMethod("GET");
                httpsConn.setConnectTimeout(timeout * 1000);
                httpsConn.setReadTimeout(timeout * 2000);
                httpsConn.connect();
                reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
            } else {
                URL nasUrl = new URL(url);
                httpConnection = (HttpURLConnection) nasUrl.openConnection();
                httpConnection.setUseCaches(false);
                httpConnection.setDoOutput(false);
                httpConnection.setDoInput(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(timeout * 1000);
                httpConnection.setReadTimeout(timeout * 2000);
                httpConnection.connect();
                reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            }
            sb = new StringBuilder();
            String line = null;
            String NL = "\n";
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            reader.close();
        } catch (Exception exc) {
            // Unlike the session overloads, failures here are printed to the stack trace rather
            // than sent to DebugLog.
            exc.printStackTrace();
        }

        return (sb != null) ? sb.toString() : "";
    }

    /**
     * Both timeouts are used as milliseconds directly, unlike the seconds-based overload; for
     * example, 5000 and 10000 give a 5 s connect and a 10 s read limit.
     */
    public static String getRequest(String url, QCL_Session dsession,int connect_timeout , int read_timeout) {
        StringBuilder sb = null;

        try {
            BufferedReader reader;
            HttpURLConnection httpConnection;
            HttpsURLConnection httpsConn;
            if (dsession.getSSL().equals(SSLON)) {
                URL nasUrl = new URL(url);
                httpsConn = (HttpsURLConnection) nasUrl.openConnection();
                if (dsession.getServer() != null) {
                    CommonResource.setConnectionInfo(httpsConn, dsession.getServer().getUniqueID(), dsession.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(httpsConn, null);
                }
                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);
                httpsConn.setDoInput(true);
                httpsConn.setRequestMethod("GET");
                httpsConn.setConnectTimeout(connect_timeout);
                httpsConn.setReadTimeout(read_timeout);
                httpsConn.connect();
                reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
            } else {
                URL nasUrl = new URL(url);
                httpConnection = (HttpURLConnection) nasUrl.openConnection();
                httpConnection.setUseCaches(false);
                httpConnection.setDoOutput(false);
                httpConnection.setDoInput(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(connect_timeout);
                httpConnection.setReadTimeout(read_timeout);
                httpConnection.connect();
                // Only the plain HTTP path logs the status. getResponseCode already performs the
                // request, and getInputStream then reads that same response.
                com.lanmetro.debugtools.DebugLog.log("Connection_response_code"+httpConnection.getResponseCode());
                reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            }
            sb = new StringBuilder();
            String line = null;
            String NL = "\n";
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            reader.close();
        } catch (Exception exc) {
            com.lanmetro.debugtools.DebugLog.log(exc);
        }
        return (sb != null) ? sb.toString() : "";
    }
}
