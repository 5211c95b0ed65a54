/*
 * Implements the mail-station client over HTTP. Each public method builds a URL from the host,
 * port and scheme held in one QtsHttpSession, pointing at /qmail/mailapi/api.php,
 * /qmail/mailapi/filemanager.php or a cgi-bin script. It sends the request through
 * QtsHttpConnection.setRequest (parameters in the URL), QtsHttpConnection.doPost (parameters
 * passed separately) or MMSHTTTPHelper, then turns the transport response code and the JSON
 * "status" field into exceptions or result objects. login has to run first: it stores the returned
 * sid on the session, and most other requests append that sid as a query parameter. The session's
 * timeout is shared state that several methods raise for slow operations, and getMailContent and
 * getDownloadFileURL only assemble a URL without sending anything.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import android.content.Context;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.Qmail.QtsMailAccountNotFoundException;
import com.zendavel.qdk.qtshttp.exception.Qmail.QtsMailFolderNotFoundException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsSendMailException;
import com.zendavel.qdk.util.JsonParser;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all connection settings in one QtsHttpSession for the object's lifetime. login and the
 * slow-request methods change the sid and the timeout on that session, and later requests read
 * them back, so two calls running at once on one instance share those values.
 */
public class MailStation implements MailStationInterface {
    /**
     * Prefix put in front of some DebugLog lines (login, getMacAddress0, logout, composeMail).
     */
    private static final String TAG = "[QNAP]---";
    /**
     * Set only when login gets status 1 with a usable sid, so getStationInformation returns null
     * before a successful login.
     */
    private MMSStationInfo stationInfo;
    /**
     * Copy of the sid taken from the login reply. Requests read the sid from mSession, so setmSid
     * changes this field but not what later requests send.
     */
    private String mSid;
    private QtsHttpSession mSession;
    private boolean isGetListWithoutThumbIndex;
    /**
     * Timeout in milliseconds (120000 ms = 2 minutes). getGeneralMailList writes it onto the
     * shared session before list and search requests.
     */
    private int longTimeout = 120000; // 2 min
    /**
     * Scheme prefix used when the session is in secure mode; it is paired with the SSL port
     * number.
     */
    private static final String SSLON = "https://";
    /**
     * Scheme prefix used when the session is not in secure mode; it is paired with the plain port
     * number.
     */
    private static final String SSLOFF = "http://";
    /**
     * Charset name passed to URLEncoder in getGeneralMailList; the other methods spell out "UTF-8"
     * inline.
     */
    private static final String ENC = "UTF-8";
    /**
     * 3*60*1000 = 180000 ms. composeMail and sendDraftMail switch the session to this value when
     * they carry attachment IDs, and restore the earlier value afterwards.
     */
    private static final int WITH_ATTACHMENT_TIMEOUT = 3*60*1000;

    /**
     * Copies host, computer name, credentials, secure flag, server ID and certificate-keeping flag
     * from serverInfo into a fresh session. Both port numbers are stored, and the secure flag
     * later decides which one each request URL uses. No sid is set here, so isLogin depends on a
     * later successful login.
     */
    public MailStation(QtsHttpServerInfo serverInfo, int portNum, int sslPortNum, String agentName, int timeout, Context context) {
        isGetListWithoutThumbIndex = false;
        mSession = new QtsHttpSession();
        mSession.setHostName(serverInfo.getHostName());
        mSession.setComputerName(serverInfo.getComputerName());
        mSession.setUserName(serverInfo.getUserName());
        mSession.setPassword(serverInfo.getPassword());
        mSession.setSecureConnection(serverInfo.isSecureMode());
        mSession.setPortNum(portNum);
        mSession.setSSLPortNum(sslPortNum);
        mSession.setAgentName(agentName);
        // This is the base timeout. getGeneralMailList, attachNasFile, composeMail and
        // sendDraftMail overwrite it on this same session object.
        mSession.setTimeOutMilliseconds(timeout);
        mSession.setContext(context);
        mSession.setServerID(serverInfo.getServerID());
        mSession.setIsKeepCertificate(serverInfo.shouldKeepCertificate());
    }

    /**
     * Logs in by sending the URL-encoded user name and the Base64 form of the UTF-8 password as
     * query parameters. On JSON status 1 it stores the returned sid on the session and builds
     * stationInfo from the nested "model" object. Status 3, or a null, empty or literal "null"
     * sid, raises QtsHttpAuthorizationFailedException. Any other status, and a null or empty body,
     * return normally without setting a sid, so isLogin keeps its earlier answer.
     */
    @Override
    public void login(QtsHttpCancelController cancelController) throws Exception {
        String result = "";
        // The user name is URL-encoded first so characters such as '@' or '&' cannot split the
        // query, and StringTranslator.replaceBlank then post-processes the encoded text.
        String userEncoded = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));
        Base64 base64 = new Base64();
        // Base64 of the password's UTF-8 bytes; for example the password "ab" (bytes 0x61 0x62)
        // encodes to "YWI=".
        String pwdEncoded = new String(base64.encode(mSession.getPassword().getBytes("UTF-8")));
        String strIP, strServerURL;

        if (mSession.isSecureConnection()) {
            strIP = SSLON;
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strIP = SSLOFF;
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=login&user=%s&pwd=%s", userEncoded, pwdEncoded);
        // the password is masked in the logged URL
        String logUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=login&user=%s&pwd=%s", userEncoded, "********");
        DebugLog.log("destUrl: "+logUrl);

        DebugLog.log(TAG + "login destUrl:" + logUrl);

        // Uses the caller's cancel controller, so the caller can abort a login in progress.
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int responseCode = resp.getResponseCode();

        // In login, codes 84 and 96 both become a plain QtsHttpException. Most data methods below
        // map 84 to QtsHttpNetworkTimeoutException and 96 to QtsHttpStationNotEnabledException
        // instead.
        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        result = resp.getContent();
        DebugLog.log(TAG + "login JsonString:" + result);
        // This if has no braces, so it governs the whole try statement that follows: a null body
        // skips parsing entirely and login returns normally with no sid stored.
        if (result != null)
        try {
            if (!result.isEmpty()) {
                JsonParser parser = new JsonParser(result);
				// A status that is not an integer makes parseInt throw NumberFormatException; the
				// general catch below logs it and rethrows it to the caller.
				int status = Integer.parseInt(parser.getTagValue("status"));

                if(status == 1) {
                    mSid = parser.getTagValue("sid");
                    // Three forms count as no session: a null sid, an empty string, and the
                    // four-character text "null".
                    if (mSid == null || mSid.equals("null") || mSid.isEmpty()) {
                         throw new QtsHttpAuthorizationFailedException();
                    }
                    // The "model" value is parsed again as a separate JSON object. If that throws,
                    // mSid is already assigned but the session sid is not, so isLogin still
                    // reports false.
                    parser = new JsonParser(parser.getTagValue("model"));
                    // From here on, every request that calls mSession.getSID() carries this sid.
                    mSession.setSID(mSid);
                    stationInfo = new MMSStationInfo();
                    stationInfo.setSid(mSid);
                    stationInfo.setModelName(parser.getTagValue("modelName"));
                    stationInfo.setDisplayModelName(parser.getTagValue("displayModelName"));
                }else if(status == 3) {
                    throw new QtsHttpAuthorizationFailedException();
                }
            }
        } catch (QtsHttpAuthorizationFailedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Needs a non-blank session sid (checked through isLogin) and sends func=logout with it. Only
     * JSON status 0 counts as failure; other statuses and an empty body return normally. The
     * session sid is not cleared here, so isLogin still answers true after a successful logout.
     */
    @Override
    public void logout() throws Exception {
        if (!isLogin()) {
            throw new QtsHttpNotAuthorizedException();
        }

        String strIP;
        // The scheme and the host:port pair are chosen by two separate checks of the same flag, so
        // they always agree; this same pattern repeats in each request method below.
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=logout&sid=%s",mSession.getSID());

        DebugLog.log(TAG + "---[QNAP-Mail] logout destUrl:" + destUrl);

        // A fresh cancel controller is created here, so nothing the caller holds can cancel the
        // logout request.
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, new QtsHttpCancelController());
        int responseCode = resp.getResponseCode();

        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String result = resp.getContent();

        DebugLog.log(TAG + "---[QNAP-Mail] logout jsonString:" + result);

        // A null or empty reply is taken as success.
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));

            if(status == 0) {
                throw new QtsHttpAuthorizationFailedException();
            }

        }
    }

    /**
     * Fetches the account list. Status 0 is accepted only when "total" is 0 and returns an empty
     * list; status 0 with a non-zero total throws QtsHttpException. Status 1 parses each account,
     * status 3 throws an authorization failure, and any other status or an empty body returns
     * null.
     */
    @Override
    public MMSMailAccountInfo getAccountInfoList(QtsHttpCancelController cancelController) throws Exception {
        MMSMailAccountInfo listResult = new MMSMailAccountInfo();

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=get_account_list&sid=%s",mSession.getSID());

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int responseCode = resp.getResponseCode();

        // Transport codes: 84 becomes QtsHttpNetworkTimeoutException, 96
        // QtsHttpStationNotEnabledException, 101 QtsHttpServerNotExistException and 102
        // QtsHttpSSLCertificateException. Any other code falls through to reading the body.
        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String result = resp.getContent();

        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));

            JSONArray accountArray;
            if (status == 0) {
                // "total" has to be an integer even on status 0, otherwise parseInt throws before
                // the zero check.
                int total = Integer.parseInt(parser.getTagValue("total"));
                if(total != 0){
                    throw new QtsHttpException();
                }
                listResult.setTotal(total);
                ArrayList<MMSMailAccountEntry> mailList = new ArrayList<MMSMailAccountEntry>();
                listResult.setAccountList(mailList);
                return listResult;
            }else if (status == 1) {
                int total = Integer.parseInt(parser.getTagValue("total"));
                listResult.setTotal(total);
                ArrayList<MMSMailAccountEntry> mailList = new ArrayList<MMSMailAccountEntry>();
                // With no accounts the reply carries no default account, so the method returns
                // before trying to read "default_account_id".
                if (total == 0) {
                    listResult.setAccountList(mailList);
                    return listResult;
                }
                // Required once total is above 0. A missing or non-numeric value throws
                // NumberFormatException to the caller.
                int default_account_id = Integer.parseInt(parser.getTagValue("default_account_id"));
                listResult.setDefaultAccountID(default_account_id);
                // The list length follows the "datas" array, not "total". Each element needs an
                // integer account_id and string account_name and display_name, or org.json throws
                // JSONException.
                accountArray = parser.getJsonArray("datas");
                for (int i = 0; i < accountArray.length(); i++) {
                    MMSMailAccountEntry mailEntry = new MMSMailAccountEntry();
                    JSONObject obj = accountArray.getJSONObject(i);
                    mailEntry.setAccountID(obj.getInt("account_id"));
                    mailEntry.setAccountName(obj.getString("account_name"));
                    mailEntry.setDisplayName(obj.getString("display_name"));
                    mailList.add(mailEntry);
                }
                listResult.setAccountList(mailList);
                return listResult;
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }
        }

        // Reached for a null or empty body or for a status other than 0, 1 and 3.
        return null;
    }

    /**
     * Asks the server for its address and port settings and copies nine keys from the nested
     * "domain_ip" object into a map. Status 0, 4 and 6 throw QtsHttpException, 2 throws
     * QtsHttpParameterInvalidException and 3 throws an authorization failure. Any other status
     * besides 1 returns the empty map.
     */
    @Override
    public Map<String,String> getDomainList(QtsHttpCancelController cancelController) throws Exception {
        Map<String, String> returnResult = new HashMap<String, String>();
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=get_domain_ip&sid=%s",mSession.getSID());

        DebugLog.log("destUrl: "+destUrl);

        // The cancelController argument is not passed on; the request uses a new controller, so
        // the caller cannot cancel it.
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, new QtsHttpCancelController());
        int responseCode = resp.getResponseCode();

        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        // An empty body is an error here, unlike most list methods, which return null for it.
        if (result.isEmpty()) {
            throw new QtsHttpException();
        }
        JsonParser parser = new JsonParser(result);
        int intStatus = Integer.parseInt(parser.getTagValue("status"));
        if (intStatus == 0) {
            throw new QtsHttpException();
        }
        if (intStatus != 1) {
            if (intStatus == 2) {
                throw new QtsHttpParameterInvalidException();
            }
            if (intStatus == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }
            if (intStatus == 4) {
                throw new QtsHttpException();
            }
            if (intStatus == 6) {
                throw new QtsHttpException();
            }
            return returnResult;
        }
        String tagName = "domain_ip";
        String domain_ip = parser.getTagValue(tagName);
        // "domain_ip" is itself a JSON object, so a second parser reads the individual fields from
        // it.
        parser = new JsonParser(domain_ip);
        // Each key is copied with the same name as in the reply, so callers look up "LANIP",
        // "DDNS", "EXTPORT_SSL" and so on directly.
        returnResult.put("LANIP", parser.getTagValue("LANIP"));
        returnResult.put("LANIP_LIST", parser.getTagValue("LANIP_LIST"));
        returnResult.put("MyCloudNAS", parser.getTagValue("MyCloudNAS"));
        returnResult.put("DDNS", parser.getTagValue("DDNS"));
        returnResult.put("EXTIP", parser.getTagValue("EXTIP"));
        returnResult.put("INNERPORT", parser.getTagValue("INNERPORT"));
        returnResult.put("INNERPORT_SSL", parser.getTagValue("INNERPORT_SSL"));
        returnResult.put("EXTPORT", parser.getTagValue("EXTPORT"));
        returnResult.put("EXTPORT_SSL", parser.getTagValue("EXTPORT_SSL"));

        return returnResult;
    }

    /**
     * Plain listing: delegates with isSearchMail false, an empty keyword, a null filter entry and
     * scope 1. Scope 1 matches neither 0 nor 2 in getGeneralMailList, so no scope parameter is
     * sent. filterType becomes the filter tab index.
     */
    @Override
    public MMSMailInfo getMailList(int accountID, int page, int pageSize, int mailDateSince, int filterType,
                                   String folder, QtsHttpCancelController cancelController) throws Exception {
        return getGeneralMailList(false, accountID, folder, filterType, "", null, mailDateSince, 1, page, pageSize, cancelController);
    }

    /**
     * Lists the attachments of one mail, named by uid, account and folder. Status 1 returns every
     * entry of "datas", status 2 throws a parameter error, 3 an authorization failure, and 0, 4
     * and 6 a plain QtsHttpException. Any other status or an empty body returns null.
     */
    @Override
    public MMSMailAttachmentInfo getMailAttachmentList(long uid, int accountID, String foldername, QtsHttpCancelController cancelController) throws Exception {
        MMSMailAttachmentInfo attachResult = new MMSMailAttachmentInfo();
        // The folder name is URL-encoded because folder names can contain spaces, slashes or
        // non-ASCII text.
        String folder = StringTranslator.replaceBlank(URLEncoder.encode(foldername, "UTF-8"));

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        // Example: uid 42, account 3, folder "INBOX" gives "&uid=42&account_id=3&folder=INBOX";
        // the long uid prints through %s as its decimal digits.
        String params = String.format("&uid=%s&account_id=%d&folder=%s", uid, accountID, folder);
        String urlSubString = String.format("func=get_attachment_list&sid=%s",mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                urlSubString +params;

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            JSONArray attachArray;
            if (status == 0) {
                throw new QtsHttpException();
            }else if (status == 1) {
                // The key names come from Constants, so the reply format is defined there rather
                // than here.
                int total = Integer.parseInt(parser.getTagValue(Constants.TOTAL));
                attachResult.setTotal(total);
                attachArray = parser.getJsonArray("datas");
                ArrayList<MMSMailAttachmentEntry> mailList = new ArrayList<MMSMailAttachmentEntry>();
                for (int i = 0; i < attachArray.length(); i++) {
                    MMSMailAttachmentEntry attachEntry = new MMSMailAttachmentEntry();
                    JSONObject obj = attachArray.getJSONObject(i);
                    attachEntry.setFileName(obj.getString(Constants.FILE_NAME));
                    // The attachment ID is read from the MIME_ID key as an int. It is this number
                    // that getDownloadFileURL later sends as "part".
                    attachEntry.setAttachmentID(obj.getInt(Constants.MIME_ID));
                    attachEntry.setMimeType(obj.getString(Constants.MIME_TYPE));
                    attachEntry.setCharset(obj.getString(Constants.CHARSET));
                    // Sizes are read as long, so attachments larger than 2 GB do not overflow.
                    attachEntry.setSize(obj.getLong(Constants.SIZE));
                    attachEntry.setEncoding(obj.getString(Constants.ENCODING));
                    mailList.add(attachEntry);
                }
                attachResult.setMailList(mailList);
                return attachResult;
            }else if (status == 2) {
                throw new QtsHttpParameterInvalidException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpException();
            }else if (status == 6) {
                throw new QtsHttpException();
            }
        }

        return null;
    }

    /**
     * Lists the folders of one account. boolSubscribed is put into the URL as given, without
     * encoding. Status 1 returns the folders; 2 and 3 both throw QtsHttpParameterInvalidException,
     * 4 throws an authorization failure and 0 a plain QtsHttpException. Other statuses and an
     * empty body return null.
     */
    @Override
    public MMSAccountFolderInfo getAccountFolderList(int accountID, String boolSubscribed,
                                                     QtsHttpCancelController cancelController) throws Exception {
        MMSAccountFolderInfo folderResult = new MMSAccountFolderInfo();

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        // Example: account 3 with boolSubscribed "true" gives "&account_id=3&subscribed=true".
        String params = String.format("&account_id=%d&subscribed=%s", accountID, boolSubscribed);

        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=get_folder_list&sid=%s",mSession.getSID())+params ;

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String result = resp.getContent();

        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            JSONArray folderArray;
            if (status == 0) {
                throw new QtsHttpException();
            }else if (status == 1) {
                int total = Integer.parseInt(parser.getTagValue(Constants.TOTAL));
                folderResult.setTotal(total);
                folderArray = parser.getJsonArray("datas");
                ArrayList<MMSAccountFolderEntry> mailList = new ArrayList<MMSAccountFolderEntry>();
                for (int i = 0; i < folderArray.length(); i++) {
                    MMSAccountFolderEntry folderEntry = new MMSAccountFolderEntry();
                    JSONObject obj = folderArray.getJSONObject(i);
                    // Each folder needs a display name, an integer size, a folder name and an
                    // integer unread count, or JSONException ends the call.
                    folderEntry.setDisplayNam(obj.getString(Constants.DISPLAY_NAME));
                    folderEntry.setSize(obj.getInt(Constants.SIZE));
                    // The folder name read here is the value other methods send back as their
                    // "folder" or "target_folder" parameter.
                    folderEntry.setFolderName(obj.getString(Constants.FOLDER_NAME));
                    folderEntry.setUnReadSize(obj.getInt(Constants.UN_READ_COUNT));
                    mailList.add(folderEntry);
                }
                folderResult.setFolderList(mailList);
                return folderResult;
            }else if (status == 2) {
                throw new QtsHttpParameterInvalidException();
            }else if (status == 3) {
                throw new QtsHttpParameterInvalidException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }
        }
        return null;
    }

    /**
     * Search: delegates with isSearchMail true, passing the keyword, filter entry and scope
     * through. filterEntry must not be null, because getGeneralMailList calls
     * filterEntry.isSearchAll() on every search.
     */
    @Override
    public MMSMailInfo searchMail(int accountID, String folder, int mailDateSince, int filterType,
                                  String keyword, MMSSearchFilterEntry filterEntry, int scope, int page, int pageSize,
                                  QtsHttpCancelController cancelController) throws Exception {
        return getGeneralMailList(true, accountID, folder, filterType, keyword, filterEntry, mailDateSince, scope, page, pageSize, cancelController);
    }

    /**
     * Shared by getMailList and searchMail. It builds one query string from paging, folder, filter
     * tab, optional search fields, date and scope, raises the session timeout, and parses "datas"
     * into MMSMailEntry objects. Statuses 0, 3, 4 and 16 throw, 5 returns an empty result, and
     * other statuses or an empty body return null.
     */
    private MMSMailInfo getGeneralMailList(boolean isSearchMail, int accountID, String speFolder, int tabType,
                                           String keyWord, MMSSearchFilterEntry filterEntry, int mailDateSince, int scope,
                                           int page, int pageSize, QtsHttpCancelController cancelController) throws Exception {
        MMSMailInfo generalResult = new MMSMailInfo();

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String destUrl;
        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL);
        destUrl += String.format("&sid=%s", mSession.getSID());
        if (isSearchMail) {
            // URLEncoder leaves letters and underscores as they are, so both function names are
            // sent unchanged.
            destUrl += String.format("&func=%s", URLEncoder.encode("search_mail", ENC));
        } else {
            destUrl += String.format("&func=%s", URLEncoder.encode("get_mail_list", ENC));
        }
        // account_id, page and page_size are formatted with %s, which for ints prints the same
        // digits as %d.
        destUrl += String.format("&account_id=%s", accountID);
        destUrl += String.format("&page=%s", page);
        destUrl += String.format("&page_size=%s", pageSize);
        destUrl += String.format("&folder=%s", StringTranslator.replaceBlank(URLEncoder.encode(speFolder, ENC)));
        // tabType chooses one filter value: 0 ALL, 1 FLAGGED, 2 UNSEEN, 3 UNANSWERED, 4 DELETED, 5
        // UNDELETED, 6 to 10 the five priority levels from highest to lowest, and 11
        // With_Attachment. Any other number sends no filter parameter at all.
        switch (tabType) {
            case 0:
                destUrl += String.format("&filter=ALL");
                break;
            case 1:
                destUrl += String.format("&filter=FLAGGED");
                break;
            case 2:
                destUrl += String.format("&filter=UNSEEN");
                break;
            case 3:
                destUrl += String.format("&filter=UNANSWERED");
                break;
            case 4:
                destUrl += String.format("&filter=DELETED");
                break;
            case 5:
                destUrl += String.format("&filter=UNDELETED");
                break;
            case 6:
                destUrl += String.format("&filter=Hightest_Priority");
                break;
            case 7:
                destUrl += String.format("&filter=Hight_Priority");
                break;
            case 8:
                destUrl += String.format("&filter=Normal_Priority");
                break;
            case 9:
                destUrl += String.format("&filter=Low_Priority");
                break;
            case 10:
                destUrl += String.format("&filter=Lowest_Priority");
                break;
            case 11:
                destUrl += String.format("&filter=With_Attachment");
                break;
            default:
                break;
        }
        // Only searches add the keyword and the header list. Plain listings leave both out, which
        // is why getMailList can pass an empty keyword and a null filter entry.
        if (isSearchMail) {
            destUrl += String.format("&str=%s", URLEncoder.encode(keyWord, "UTF-8"));
            // Search-all sends header=text and ignores the individual field switches.
            if (filterEntry.isSearchAll()) {
                destUrl += String.format("&header=text");
            } else {
                // comma separated list of the header fields to search in
                String header = "";
                // count records whether a field has been added yet, so that the next field gets a
                // leading comma. The fields come in a fixed order: subject, body, from, to, cc,
                // bcc. Picking subject and from gives "subject,from"; picking only cc gives "cc".
                int count = 0;
                if (filterEntry.isSearchSubject()) {
                    header += "subject";
                    count++;
                }
                if (filterEntry.isSearchContent()) {
                    if (count > 0) {
                        header += ",body";
                    } else {
                        header += "body";
                    }
                    count++;
                }
                if (filterEntry.isSearchFrom()) {
                    if (count > 0) {
                        header += ",from";
                    } else {
                        header += "from";
                    }
                    count++;
                }
                if (filterEntry.isSearchTo()) {
                    if (count > 0) {
                        header += ",to";
                    } else {
                        header += "to";
                    }
                    count++;
                }
                if (filterEntry.isSearchCc()) {
                    if (count > 0) {
                        header += ",cc";
                    } else {
                        header += "cc";
                    }
                    count++;
                }
                if (filterEntry.isSearchBcc()) {
                    if (count > 0) {
                        header += ",bcc";
                    } else {
                        header += "bcc";
                    }
                    count++;
                }
                // With no field picked the search falls back to header=text, the same as
                // search-all.
                if (count == 0) {
                    destUrl += String.format("&header=text");
                } else {
                    destUrl += String.format("&header=%s", header);
                }
            }
        }
        // The date limit is sent only when positive; 0 or a negative value means no date limit.
        if (mailDateSince > 0) {
            destUrl += String.format("&since=%d", mailDateSince);
        }
        // Scope 0 sends "all" and 2 sends "sub". Any other value, including the 1 that getMailList
        // passes, adds nothing.
        if (scope == 0) {
            destUrl += String.format("&scope=all");
        } else if (scope == 2) {
            destUrl += String.format("&scope=sub");
        }

        // Writes the 2-minute timeout onto the shared session before sending. The session keeps
        // that value afterwards, so later requests made through this instance use it as well.
        mSession.setTimeOutMilliseconds(longTimeout);
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }
        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            JSONArray mailArray;

            // Reply status: 0 is a general error, 1 a page of mails, 3 an authorization failure, 4
            // an unknown account (QtsMailAccountNotFoundException), 5 an empty result with total
            // 0, and 16 an unknown folder (QtsMailFolderNotFoundException).
            if (status == 0) {
                throw new QtsHttpException();
            }else if (status == 1) {
                // "total" is the server's overall count, which can be larger than this page; the
                // list itself holds only the entries in "datas".
                int total = Integer.parseInt(parser.getTagValue("total"));
                generalResult.setTotal(total);
                mailArray = parser.getJsonArray("datas");
                ArrayList<MMSMailEntry> mailList = new ArrayList<MMSMailEntry>();
                for (int i = 0; i < mailArray.length(); i++) {
                    MMSMailEntry mailEntry = new MMSMailEntry();
                    JSONObject obj = mailArray.getJSONObject(i);
                    // id and uid are read as int, and every field read with getString or getLong
                    // must be present, or JSONException aborts the whole page.
                    mailEntry.setId(obj.getInt(Constants.ID));
                    mailEntry.setUid(obj.getInt(Constants.UID));
                    mailEntry.setSubject(obj.getString(Constants.SUBJECT));
                    mailEntry.setFrom(obj.getString(Constants.FROM));
                    mailEntry.setTo(obj.getString(Constants.TO));
                    mailEntry.setCc(obj.getString(Constants.CC));
                    mailEntry.setBcc(obj.getString(Constants.BCC));
                    mailEntry.setReplyTo(obj.getString(Constants.REPLY_TO));
                    mailEntry.setDate(obj.getString(Constants.DATE));
                    mailEntry.setSize(obj.getLong(Constants.SIZE));
                    mailEntry.setEncoding(obj.getString(Constants.ENCODING));
                    mailEntry.setCharset(obj.getString(Constants.CHARSET));
                    mailEntry.setContentType(obj.getString(Constants.CONTENT_TYPE));
                    mailEntry.setTimeStamp(obj.getLong(Constants.TIMESTAMP));
                    mailEntry.setPriority(obj.getString(Constants.PRIORITY));
                    mailEntry.setFolder(obj.getString(Constants.FOLDER));

                    // "flags" is a nested object. has_attachment is required, while seen and
                    // flagged are optional and keep the MMSMailEntry defaults when absent.
                    JSONObject jsonObject = obj.getJSONObject("flags");
                    mailEntry.setHasAttachment(jsonObject.getBoolean(Constants.HAS_ATTACHMENT));
                    if (jsonObject.has(Constants.IS_SEEN))
                        mailEntry.setIsSeen(jsonObject.getBoolean(Constants.IS_SEEN));
                    if (jsonObject.has(Constants.IS_FLAGGED))
                        mailEntry.setIsFlagged(jsonObject.getBoolean(Constants.IS_FLAGGED));

                    // Selection starts cleared for each freshly parsed entry.
                    mailEntry.setIsSelected(false);
                    mailList.add(mailEntry);
                }
                generalResult.setMailList(mailList);
                return generalResult;
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsMailAccountNotFoundException();
            }else if (status == 5) {
                // Status 5 is turned into an empty page with total 0 instead of an error.
                generalResult.setTotal(0);
                ArrayList<MMSMailEntry> mailList = new ArrayList<MMSMailEntry>();
                generalResult.setMailList(mailList);
                return generalResult;
            }else if (status == 16) {
                throw new QtsMailFolderNotFoundException();
            }
        }
        return null;
    }

    /**
     * Lists the top-level shared folders through filemanager.php with node=share_root. The reply
     * must be a JSON array. An entry is kept only when its iconCls is "folder", "external" or
     * "iso" and its "cls" is not "x" (compared ignoring case). Every exception inside the try,
     * including those thrown for the transport codes, is caught and dropped, so on failure the
     * caller receives the empty info object created at the start.
     */
    @Override
    public MMSNASFileInfo getNASShareRootFolderList(QtsHttpCancelController cancelController) throws Exception {
        String result = null;
        MMSNASFileInfo nasFileInfo = new MMSNASFileInfo();
        try {
            String strIP;
            if (mSession.isSecureConnection()) {
                strIP = SSLON;
            }
            else {
                strIP = SSLOFF;
            }

            String strServerURL;
            if (mSession.isSecureConnection()) {
                strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
            }
            else {
                strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
            }
            String destUrl = String.format("%s/qmail/mailapi/filemanager.php?", strServerURL) +
                    String.format("func=get_tree&sid=%s&is_iso=0&node=share_root",mSession.getSID());

            QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = resp.getResponseCode();

            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            }else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            }else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            }else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            result = resp.getContent();
            if (result != null && !result.isEmpty()) {
                String rootFileName = "", filePath = "";
                boolean isFolder = false;
                String realPath = "";
                ArrayList<QCL_FileItem> fileList = new ArrayList<QCL_FileItem>();
                JSONArray arr = new JSONArray(result);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    rootFileName = obj.getString("text");
                    // Entries without a "cls" key count as usable; only an explicit "x" marks one
                    // to skip.
                    boolean cls = true;
                    if (obj.has("realpath")) realPath = obj.getString("realpath");
                    if (obj.has("cls")) {
                        String none = obj.getString("cls");
                        cls = !none.equalsIgnoreCase("x");
                    }
                    String iconCls = obj.getString("iconCls");
                    // iso and external entries count as folders here, so they are listed and can
                    // be opened like normal folders.
                    if (iconCls.equals("folder")
                            || iconCls.equals("external")
                            || iconCls.equals("iso"))
                        isFolder = true;
                    else
                        isFolder = false;
                    if (isFolder && cls) {
                        String nodeId = obj.getString("id");
                        // Each kept folder's path is a ready-made get_tree URL for that node,
                        // including the current sid, so the stored path works only while this
                        // session stays valid.
                        filePath = strServerURL + "/qmail/mailapi/filemanager.php?" +
                                String.format("func=get_tree&sid=%s&is_iso=0&node=%s",mSession.getSID(), nodeId);
                        QCL_FileItem item = new QCL_FileItem(rootFileName,"", "",
                                filePath, nodeId,"", isFolder,
                                "Folder","","","","");
                        fileList.add(item);
                    }
                }
                nasFileInfo.setNasFileList(fileList);
                // total is set from the number of kept entries, not from the length of the reply
                // array.
                nasFileInfo.setTotal(fileList.size());
                return nasFileInfo;
            }
        } catch (Exception e) {
        }
        return nasFileInfo;
    }

    /**
     * Lists one NAS folder a page at a time, using start as the offset and limit as the page size,
     * with optional hidden files and a sort order. It returns an info object whose list holds
     * folders (with an empty path) and files (with folder + separator + name as path). Exceptions
     * are printed and dropped, so on failure the caller gets whatever was filled in before the
     * error.
     */
    @Override
    public MMSNASFileInfo getNASFileListInFolder(String strFolder, int start, int limit, int orderOption, int ascOption, boolean bGetHidden, QtsHttpCancelController cancelController) throws Exception {
        String result;
        MMSNASFileInfo nasFileInfo = new MMSNASFileInfo();
        try {
            String strlistMode = "all";
            // The folder path is URL-encoded, so "/Public/My Docs" travels as a single parameter
            // value.
            String encodedFolder = StringTranslator.replaceBlank(URLEncoder.encode(strFolder, "UTF-8"));
            String strIP;
            if (mSession.isSecureConnection()) {
                strIP = SSLON;
            }
            else {
                strIP = SSLOFF;
            }

            String strServerURL;
            if (mSession.isSecureConnection()) {
                strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
            }
            else {
                strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
            }
            String destUrl = String.format("%s/qmail/mailapi/filemanager.php?", strServerURL) +
                    String.format("func=get_list&sid=%s&is_iso=0&list_mode=%s&path=%s&limit=%d&start=%d",mSession.getSID(), strlistMode, encodedFolder, limit, start);

            // Hidden files are requested only when bGetHidden is true; otherwise hidden_file=0 is
            // sent.
            if (bGetHidden) destUrl += "&hidden_file=1";
            else destUrl += "&hidden_file=0";

            // orderOption 0 sorts by name, 1 by modification time, 2 by size and 3 by type. Any
            // other value sends no sort parameter.
            switch (orderOption) {
                case 0: //By name
                    destUrl = destUrl + "&sort=natural";
                    break;
                case 1: //By date
                    destUrl = destUrl + "&sort=mt";
                    break;
                case 2: //By Size
                    destUrl = destUrl + "&sort=filesize";
                    break;
                case 3:
                    destUrl = destUrl + "&sort=filetype";
                    break;
            }
            // Only ascOption 0 means ascending; every other value sends DESC.
            if (ascOption == 0) destUrl = destUrl + "&dir=ASC";
            else destUrl = destUrl + "&dir=DESC";

            QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
            int responseCode = resp.getResponseCode();

            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            }else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            }else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            }else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            result = resp.getContent();
            if (result != null && !result.isEmpty()) {
                String rootFileName = "";
                boolean isFolder = false;
                int total = 0;
                ArrayList<QCL_FileItem> fileList = new ArrayList<QCL_FileItem>();
                JSONObject arrObj = new JSONObject(result);
                // A reply without "total" returns with no list set and total left at the object's
                // default.
                if (arrObj.has("total")) {
                    total = arrObj.getInt("total");
                } else {
                    return nasFileInfo;
                }
                nasFileInfo.setTotal(total);
                // An empty folder returns an empty list rather than null, so callers can iterate
                // it directly.
                if (total == 0) {
                    nasFileInfo.setNasFileList(fileList);
                    return nasFileInfo;
                }

                // "datas" is fetched as text and parsed again as a JSONArray.
                JSONArray dataArray = new JSONArray(arrObj.getString("datas").toString());
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    rootFileName = obj.getString("filename");
                    String modifyTime = obj.getString("mt");
                    // epochmt is in seconds and is multiplied by 1000 for Date. When present it
                    // replaces the "mt" text. For example epochmt 60 becomes 60000 ms, which
                    // formats as "1970/01/01 00:01:00" in a UTC time zone; the device's default
                    // zone is used.
                    if (obj.has("epochmt")) {
                        long timeStr = obj.getLong("epochmt") * 1000;
                        Date date = new Date(timeStr);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        modifyTime = df.format(date).toString();
                    }
                    String filesize = obj.getString("filesize");
                    // isfolder is compared as the string "1"; any other value marks a file.
                    if (obj.getString("isfolder").equals("1"))
                        isFolder = true;
                    else
                        isFolder = false;

                    if (isFolder) {
                        QCL_FileItem item = new QCL_FileItem(rootFileName,"", "",
                                "", "",modifyTime, isFolder,
                                "Folder","","","","",filesize,null);
                        fileList.add(item);
                    } else {
                        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole
                        // name, so "report.pdf" yields type "pdf" while "README" yields "README".
                        int extIndex = rootFileName.lastIndexOf(".");
                        String fileType = rootFileName.substring(extIndex + 1);
                        // Only files get a path; it joins the folder given by the caller and the
                        // file name with the platform separator.
                        String filePath = strFolder + File.separator + rootFileName;
                        QCL_FileItem item = new QCL_FileItem(rootFileName, fileType, fileType,
                                filePath, "",modifyTime, isFolder,
                                "","","","","",filesize, null);
                        fileList.add(item);
                    }
                }
                nasFileInfo.setNasFileList(fileList);
                return nasFileInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nasFileInfo;
    }

    /**
     * Builds and returns the get_mail_content URL for one mail; no request is sent and
     * cancelController is not used. mimeType is inserted without encoding, while the folder name
     * is encoded. The URL can be passed to fetchMailContent, which requests it with this session.
     */
    @Override
    public String getMailContent(long uid, int accountID, String mimeType, int unread, String folderName,
            QtsHttpCancelController cancelController) throws Exception {
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }
        // Example: uid 42, account 3, mimetype "html", unread 1, folder "INBOX" gives
        // "&uid=42&account_id=3&mimetype=html&unread=1&folder=INBOX".
        String params = String.format("&uid=%s&account_id=%d&mimetype=%s&unread=%d&folder=%s", uid, accountID, mimeType, unread, StringTranslator.replaceBlank(URLEncoder.encode(folderName, "UTF-8")));
        String url = String.format("%s/qmail/mailapi/api.php?", strServerURL) +
                String.format("func=get_mail_content&sid=%s", mSession.getSID()) + params;

        return url;
    }

    @Override
    public MMSStationInfo getStationInformation() {
        return stationInfo;
    }

    /**
     * Reads the "MAC0" value from the cgi-bin qsyncPrepare.cgi script. This request sends only the
     * user name and no sid. A null body returns an empty string, and the 84 and 96 codes map to a
     * plain QtsHttpException, as in login.
     */
    @Override
    public String getMacAddress0(QtsHttpCancelController cancelController) throws Exception{
        String result = "";

        String userEncoded = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));

        String protocol;
        if (mSession.isSecureConnection()) {
            protocol = "https";
        }
        else {
            protocol = "http";
        }

        // Starts from the plain port and switches to the SSL port only in secure mode, matching
        // the https/http choice above.
        int port = mSession.getPortNum();
        if (mSession.isSecureConnection() )
            port = mSession.getSSLPortNum();

        String destUrl = protocol + String.format("://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s", mSession.getHostName(), String.valueOf(port), userEncoded);

        DebugLog.log(TAG + "getMacAddress0 destUrl:" + destUrl);

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        int responseCode = resp.getResponseCode();

        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        result = resp.getContent();
        DebugLog.log(TAG + "getMacAddress0 jsonString:" + result);

        String macno = "";
        if ( result != null )
        {
            JsonParser parser = new JsonParser(result);
            macno = parser.getTagValue("MAC0");
        }
        return macno;
    }

    /**
     * Returns the save_attachment URL for one attachment part; no request is sent and the
     * controller is not used. partId is expected to be the attachment ID from
     * getMailAttachmentList, and download is sent as an integer flag.
     */
    @Override
    public String getDownloadFileURL(long uId, int accountID, int partId, int download, String foldername,
            QtsHttpCancelController contoller) throws Exception {
        String folder = StringTranslator.replaceBlank(URLEncoder.encode(foldername, "UTF-8"));

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        // Example: uid 42, account 3, part 2, download 1, folder "INBOX" gives
        // "&uid=42&account_id=3&part=2&download=1&folder=INBOX".
        String params = String.format("&uid=%s&account_id=%d&part=%d&download=%d&folder=%s", uId, accountID, partId, download, folder);
        String urlSubString = String.format("func=save_attachment&sid=%s",mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + urlSubString + params;

        return destUrl;
    }

    /**
     * Sends a reply to oldMail with new recipients, subject and content. The compose ID and
     * attachment list are appended as given. Status 0 throws QtsHttpException, 3, 4, 6, 8 and 9
     * throw an authorization failure, and 10 throws QtsSendMailException. Any other status,
     * including 1, and an empty body return normally.
     */
    @Override
    public void replyMail(MMSMailEntry oldMail, int accountID, String replyAll, boolean isTakeSource, MMSBasicMailEntry newMail, String optNewAttachmentID, String attachedFiles,
                          QtsHttpCancelController cancelController) throws Exception {
        // Subject and content are encoded before use, so a null subject or content makes
        // URLEncoder throw NullPointerException; composeMail, by contrast, swaps nulls for empty
        // text.
        String subject = StringTranslator.replaceBlank(URLEncoder.encode(newMail.getSubject(), "UTF-8"));
        String content = StringTranslator.replaceBlank(URLEncoder.encode(newMail.getContent(), "UTF-8"));

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String sourceMail = String.format("%s-%s", oldMail.getUid(), oldMail.getFolder());
        // replyAll is inserted as given, and take_source is 1 when isTakeSource is true, otherwise
        // 0. The folder is URL-encoded but not passed through replaceBlank.
        String params = String.format("&reply_uid=%d&account_id=%d&all=%s&take_source=%d&subject=%s&content=%s&folder=%s", oldMail.getUid(), accountID, replyAll, (isTakeSource ? 1 : 0), subject, content, URLEncoder.encode(oldMail.getFolder(), "UTF-8"));
        // Each recipient field is URL-encoded, so a comma-separated list such as "a@x,b@y" becomes
        // "a%40x%2Cb%40y".
        String toMail = String.format("&to=%s&cc=%s&bcc=%s", URLEncoder.encode(newMail.getToEmailId(), "UTF-8"), URLEncoder.encode(newMail.getCcEamilId(), "UTF-8"), URLEncoder.encode(newMail.getBccEmailId(), "UTF-8"));
        String subUrl = String.format("func=reply_mail&sid=%s",mSession.getSID());
        // compose_id and attachment_id are added without encoding; a null for either is written by
        // String.format as the text "null".
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params + String.format("&compose_id=%s&attachment_id=%s", optNewAttachmentID, attachedFiles) + toMail;
        DebugLog.log("destUrl Reply mail :" + destUrl);
        DebugLog.log("recipientParams :" + toMail);

        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if( result != null && !result.isEmpty() ) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 0) {
                throw new QtsHttpException();
            }
            if (status == 6) {
                throw new QtsHttpAuthorizationFailedException();
            }
            if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }
            if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }
            // 8 and 9 join the authorization failures, while 10 is the one status reported as a
            // sending failure.
            switch (status) {
                case 8:
                    throw new QtsHttpAuthorizationFailedException();
                case 9:
                    throw new QtsHttpAuthorizationFailedException();
                case 10:
                    throw new QtsSendMailException();
                default:
                    break;
            }
        }
    }

    /**
     * Deletes the selected mails with one POST. The selection is sent as a comma-separated list of
     * "uid-folder" pairs, with func and sid in the URL and uid and account_id passed as the params
     * string. Status 2 throws QtsHttpException, and 3, 4, 13 and 16 throw an authorization
     * failure. Other statuses and an empty body return normally.
     */
    @Override
    public void deleteMail(ArrayList<MMSMailEntry> selectList, int accountID,
                           QtsHttpCancelController cancelController) throws Exception {
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String params = "";
        // count equals i + 1, so only the last element skips the trailing comma. Mails with uid 5
        // in INBOX and uid 9 in Sent give "5-INBOX,9-Sent", and an empty selection gives an empty
        // uid value.
        int count = 0;
        for (int i = 0; i < selectList.size(); ++i) {
            ++count;
            if (count != selectList.size()) {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder() + ",";
            }
            else {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder();
            }
        }
        // The whole list is encoded once, so "5-INBOX,9-Sent" is sent as "5-INBOX%2C9-Sent", and a
        // folder containing '-' or ',' stays inside its own pair.
        params = String.format("&uid=%s&account_id=%d", URLEncoder.encode(params, "UTF-8"), accountID);

        String subUrl = String.format("func=delete_mail&sid=%s", mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl;

        // POST carries the list, so a large selection does not lengthen the request URL.
        QtsHttpResponse resp = QtsHttpConnection.doPost(mSession, destUrl, params, cancelController);

        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 2) {
                throw new QtsHttpException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 13) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 16) {
                throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Archives the selected mails with one POST, using the same "uid-folder" list format as
     * deleteMail. Status 2 throws QtsHttpException, and 3, 4, 14 and 16 throw an authorization
     * failure; other statuses return normally.
     */
    @Override
    public void archiveMail(ArrayList<MMSMailEntry> selectList, int accountID,
                            QtsHttpCancelController cancelController) throws Exception {
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String params = "";
        int count = 0;
        for (int i = 0; i < selectList.size(); ++i) {
            ++count;
            // Same joining rule as deleteMail: a comma after every pair except the last.
            if (count != selectList.size()) {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder() + ",";
            }
            else {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder();
            }
        }
        // The list is encoded as a whole and paired with the account ID, as in deleteMail.
        params = String.format("&uid=%s&account_id=%d", URLEncoder.encode(params, "UTF-8"), accountID);

        String subUrl = String.format("func=archive_mail&sid=%s", mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl;

        QtsHttpResponse resp = QtsHttpConnection.doPost(mSession,destUrl,params,cancelController);
        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 2) {
                throw new QtsHttpException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 14) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 16) {
                throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Moves the selected mails to targetFolder with one POST. It builds the same "uid-folder" list
     * as deleteMail and adds the encoded target folder. The status handling matches archiveMail.
     */
    @Override
    public void moveMail(ArrayList<MMSMailEntry> selectList, int accountID,
                         String targetFolder, QtsHttpCancelController cancelController) throws Exception {
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String params = "";
        int count = 0;
        for (int i = 0; i < selectList.size(); ++i) {
            ++count;
            if (count != selectList.size()) {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder() + ",";
            }
            else {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder();
            }
        }
        // Example: the selection "5-INBOX" to folder "Old Mail" gives
        // "&uid=5-INBOX&account_id=3&target_folder=Old+Mail" before replaceBlank is applied to the
        // folder part.
        params = String.format("&uid=%s&account_id=%d&target_folder=%s", URLEncoder.encode(params, "UTF-8"), accountID, StringTranslator.replaceBlank(URLEncoder.encode(targetFolder, "UTF-8")));

        String subUrl = String.format("func=move_mail&sid=%s", mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl;

        QtsHttpResponse resp = QtsHttpConnection.doPost(mSession,destUrl,params,cancelController);

        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 2) {
                throw new QtsHttpException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 14) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 16) {
                throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Copies the selected mails to targetFolder. The request and status handling are the same as
     * moveMail, differing only in func=copy_mail.
     */
    @Override
    public void copyMail(ArrayList<MMSMailEntry> selectList, int accountID,
                         String targetFolder, QtsHttpCancelController cancelController) throws Exception {
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String params = "";
        int count = 0;
        for (int i = 0; i < selectList.size(); ++i) {
            ++count;
            if (count != selectList.size()) {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder() + ",";
            }
            else {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder();
            }
        }
        // Source pairs and target folder are built in the same way as in moveMail.
        params = String.format("&uid=%s&account_id=%d&target_folder=%s", URLEncoder.encode(params, "UTF-8"), accountID, StringTranslator.replaceBlank(URLEncoder.encode(targetFolder, "UTF-8")));

        String subUrl = String.format("func=copy_mail&sid=%s", mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl;

        QtsHttpResponse resp = QtsHttpConnection.doPost(mSession, destUrl, params, cancelController);
        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 2) {
                throw new QtsHttpException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 14) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 16) {
                throw new QtsHttpAuthorizationFailedException();
            }
        }
    }

    /**
     * Asks the server to attach files that are already on the NAS, by path, to a draft identified
     * by compose_id, optionally as cloud links. It returns one MMSMailAttachmentEntry per returned
     * attachment ID. Every exception in the try, including the transport and status exceptions
     * thrown inside it, is caught and logged, so callers get null on any failure and on statuses
     * other than 1. The progress listener is not used.
     */
    @Override
    public ArrayList<MMSMailAttachmentEntry> attachNasFile(int accountID, String compose_id,
                                                           ArrayList<QCL_FileItem> attachList, String cloudLinkType,
                                                           QtsHttpCancelController contoller, IQtsHttpTransferedProgressListener progressListener) throws Exception
    {
        ArrayList<MMSMailAttachmentEntry> entryList = new ArrayList<MMSMailAttachmentEntry>();
        String accountId  = String.format("&account_id=%d", accountID);
        String composeId = "";
        String strAttachIDArr = "";
        // 0 means a regular attachment. The cloudLinkType handling below changes it to 1 for a
        // host link or 2 for the "ByGoogleDrive" link type, and it is copied into every returned
        // entry.
        int attachmentType = 0;                                     // Regular Attachment

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        // The compose ID is sent only when non-empty; without it the reply's compose_id is what
        // ties later calls to the new draft.
        if (compose_id != null && !compose_id.isEmpty()) {              // If Compose id is there then only send it
            composeId = String.format("&compose_id=%s",compose_id);
        }

        if (cloudLinkType != null && !cloudLinkType.isEmpty()) {

            // The parameter variable is reused to hold the query fragment. "ByGoogleDrive" becomes
            // "&link_type=1"; any other non-empty value v becomes "&link_type=0&link_host=v", with
            // v not encoded. Null or empty sends no link parameters.
            if (cloudLinkType.equals("ByGoogleDrive")) {
                cloudLinkType = String.format("&link_type=%s","1");
                attachmentType = 2;
            }else {
                cloudLinkType = String.format("&link_type=%s", "0") + String.format("&link_host=%s", cloudLinkType);
                attachmentType = 1;
            }
        }else{
            cloudLinkType = "";
        }

        String subURL = String.format("func=gen_cloudlink&sid=%s",mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subURL;
        String params = accountId+composeId+cloudLinkType ;
        try {
            // Each path is encoded and followed by a comma. "/Public/a.txt" and "/Public/b.txt"
            // give "&path=%2FPublic%2Fa.txt,%2FPublic%2Fb.txt," before the trim below.
            params += "&path=";
            for (QCL_FileItem item : attachList) {
                params += StringTranslator.replaceBlank(URLEncoder.encode(item.getPath(), "UTF-8")) + ",";
            }
            // drop the trailing comma
            params = params.substring(0, params.length() - 1).replaceAll(" ", "%20");

            // The old timeout is saved, the request gets 4*60*1000 = 240000 ms, and the saved
            // value is written back as soon as the request returns.
            int timeout = mSession.getTimeOutMilliseconds();
            mSession.setTimeOutMilliseconds(4*60*1000);
            QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl + params, contoller);
            mSession.setTimeOutMilliseconds(timeout);
            int responseCode = resp.getResponseCode();

            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            }else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            }else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            }else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            String result = resp.getContent();

            if (result != null && !result.isEmpty()) {
                JsonParser parser = new JsonParser(result);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status == 0) {
                    throw new QtsHttpException();
                }else if (status == 1) {
                    String newComposeId;
                    // Keys are checked by searching the raw reply text, so a missing compose_id
                    // becomes "" instead of a parser result.
                    if (result.contains("compose_id"))
                        newComposeId = parser.getTagValue("compose_id");
                    else
                        newComposeId = "";

                    if (result.contains("attachment_id"))
                        strAttachIDArr = parser.getTagValue("attachment_id");

                    if (strAttachIDArr != null && !strAttachIDArr.isEmpty())
                    {
                        // The IDs are matched to attachList by position, so this relies on the
                        // server returning them in the same order as the paths. More IDs than
                        // files makes attachList.get throw, and the catch below turns that into a
                        // null result.
                        JSONArray attachIdArray = parser.getJsonArray("attachment_id");

                        for(int id = 0; id < attachIdArray.length(); id++)
                        {
                            QCL_FileItem attachedFile = attachList.get(id);
                            MMSMailAttachmentEntry entry = new MMSMailAttachmentEntry();
                            entry.setUploadAttachmentId(attachIdArray.get(id).toString());
                            entry.setComposeID(newComposeId);
                            entry.setIsUploaded(true);
                            entry.setFileName(attachedFile.getName());
                            // The size comes from the file item's size string. A non-numeric value
                            // throws NumberFormatException, which also ends in a null result.
                            entry.setSize(Long.parseLong(attachedFile.getSize()));
                            entry.setAttachmentType(attachmentType);
                            entryList.add(entry);
                        }
                    }
                    return entryList;
                }else if (status == 2) {
                    throw new QtsHttpParameterInvalidException();
                }else if (status == 3) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 4) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 6) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 16) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 8) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 9) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 10) {
                    throw new QtsHttpAuthorizationFailedException();
                }
            }
        }catch (Exception e) {
            DebugLog.log("UploadError : " + e.getMessage());
        }
        return null;
    }

    /**
     * Downloads url to localPath through MMSHTTTPHelper.doDownloadFile, using this session's
     * settings and passing the caller's cancel controller and progress listener along. The URL can
     * come from getDownloadFileURL.
     */
    @Override
    public void downloadFile(String url,String localPath, QtsHttpCancelController contoller,
            IQtsHttpTransferedProgressListener progressListener) throws Exception {
        MMSHTTTPHelper.doDownloadFile(mSession, localPath, url, "", contoller, progressListener);
    }

    /**
     * Forwards mailEntry to new recipients with a new subject and content. Compose and attachment
     * parameters are added only when compose_id and attachmentID are both non-empty, and mime-id
     * only when mimeId is non-empty, giving four URL variants. Status 0 throws QtsHttpException, 2
     * a parameter error, 3, 4, 6, 8, 9 and 16 an authorization failure, and 10
     * QtsSendMailException; other statuses return normally.
     */
    @Override
    public void forwardMail(MMSMailEntry mailEntry, int accountID, boolean isTakeSource, MMSBasicMailEntry newMailEntry,
                            String compose_id, String attachmentID, String mimeId, QtsHttpCancelController cancelController) throws Exception
    {
        boolean isAttachmentExist = false;
        boolean hasMimeId = false;
        try {
            // Both values must be non-empty. A compose ID without attachment IDs, or the reverse,
            // sends neither parameter.
            if (compose_id != null && attachmentID != null && !compose_id.isEmpty() && !attachmentID.isEmpty()) {
                isAttachmentExist = true;
            }
        }catch (NullPointerException e ){
            isAttachmentExist = false;
        }
        try{
            if (mimeId != null && !mimeId.isEmpty()) {
                hasMimeId = true;
            }
        }catch (NullPointerException e) {
            hasMimeId = false;
        }

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String sourceMail = String.format("%s-%s", mailEntry.getUid(), mailEntry.getFolder());
        // Recipients are URL-encoded; folder, subject and content are URL-encoded and then passed
        // through replaceBlank. A null recipient, subject or content makes URLEncoder throw
        // NullPointerException.
        String params = String.format("&forward_uid=%d&account_id=%d&take_source=%d&to=%s&cc=%s&bcc=%s&folder=%s&subject=%s&content=%s",
                mailEntry.getUid(),
                accountID,
                (isTakeSource ? 1 : 0),
                URLEncoder.encode(newMailEntry.getToEmailId(), "UTF-8"),
                URLEncoder.encode(newMailEntry.getCcEamilId(), "UTF-8"),
                URLEncoder.encode(newMailEntry.getBccEmailId(), "UTF-8"),
                StringTranslator.replaceBlank(URLEncoder.encode(mailEntry.getFolder(), "UTF-8")),
                StringTranslator.replaceBlank(URLEncoder.encode(newMailEntry.getSubject(), "UTF-8")),
                StringTranslator.replaceBlank(URLEncoder.encode(newMailEntry.getContent(), "UTF-8")));
        String subUrl = String.format("func=forward_mail&sid=%s",mSession.getSID());
        // The attachment ID list is encoded when non-null, so "11,12" is sent as "11%2C12"; the
        // compose ID is inserted as given.
        String param_compose =  String.format("&compose_id=%s&attachment_id=%s", compose_id, ((attachmentID != null) ? StringTranslator.replaceBlank(URLEncoder.encode(attachmentID, "UTF-8")) : attachmentID));
        // mimeId is inserted without encoding and is used only when the hasMimeId check below
        // passed.
        String mimeParam = String.format("&mime-id=%s",mimeId);
        String destUrl;
        // The optional pieces always come in the same order: base parameters, then
        // compose/attachment, then mime-id.
        if (isAttachmentExist && hasMimeId) {
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL)+subUrl+params+param_compose+mimeParam;
        }else if (isAttachmentExist){
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params + param_compose;
        }else if (hasMimeId) {
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params + mimeParam;
        }else{
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params;
        }
        DebugLog.log("forwardMail : destUrl > "+destUrl);
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
        DebugLog.log("retRequest:" + resp);

        int responseCode = resp.getResponseCode();

        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if( result != null && !result.isEmpty() ) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 0) {
                throw new QtsHttpException();
            }else if (status == 6) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 16) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 2) {
                throw new QtsHttpParameterInvalidException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }
            // Reached only for statuses not handled above; 8 and 9 are authorization failures and
            // 10 a sending failure.
            switch (status) {
                case 8:
                    throw new QtsHttpAuthorizationFailedException();
                case 9:
                    throw new QtsHttpAuthorizationFailedException();
                case 10:
                    throw new QtsSendMailException();
                default:
                    break;
            }
        }
    }

    /**
     * Sets a flag on the selected mails with one POST, using the same "uid-folder" list as
     * deleteMail plus the URL-encoded flag text. Status 0 throws QtsHttpException, 2 a parameter
     * error, and 3, 4, 6, 8, 9, 10 and 16 an authorization failure. In this method 10 is an
     * authorization failure, not a send failure.
     */
    @Override
    public void markMail(ArrayList<MMSMailEntry> selectList, int accountID,String flag,
                         QtsHttpCancelController cancelController) throws Exception {
        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String params = "";
        int count = 0;
        for (int i = 0; i < selectList.size(); ++i) {
            ++count;
            if (count != selectList.size()) {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder() + ",";
            }
            else {
                params += selectList.get(i).getUid() + "-" + selectList.get(i).getFolder();
            }
        }

        // Example: two mails and flag "seen" give "&uid=5-INBOX%2C9-Sent&account_id=3&flag=seen".
        params = String.format("&uid=%s&account_id=%d&flag=%s", URLEncoder.encode(params, "UTF-8"), accountID, URLEncoder.encode(flag, "UTF-8"));

        String subUrl = String.format("func=mark_mail&sid=%s",mSession.getSID());
        String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl;

        QtsHttpResponse resp = QtsHttpConnection.doPost(mSession,destUrl, params, cancelController);
        int responseCode = resp.getResponseCode();
        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if( result != null && !result.isEmpty() ) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 0) {
                throw new QtsHttpException();
            }else if (status == 6) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 16) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 2) {
                throw new QtsHttpParameterInvalidException();
            }else if (status == 3) {
                throw new QtsHttpAuthorizationFailedException();
            }else if (status == 4) {
                throw new QtsHttpAuthorizationFailedException();
            }
            switch (status) {
                case 8:
                    throw new QtsHttpAuthorizationFailedException();
                case 9:
                    throw new QtsHttpAuthorizationFailedException();
                case 10:
                    throw new QtsHttpAuthorizationFailedException();
                default:
                    break;
            }
        }
    }

    /**
     * Sends a new mail, with optional compose ID and attachment IDs, as one request. A null
     * subject or content is sent as empty text, but recipients are encoded directly, so none of
     * the three may be null. Status 1 or an empty body is success, 10 throws QtsSendMailException,
     * and 2, 3, 4, 6, 8, 9 and 16 map as in forwardMail. Any other status throws QtsHttpException.
     */
    @Override
    public void composeMail(int accountID, MMSBasicMailEntry sentMail, String compose_id, String attachmentID,
                            QtsHttpCancelController cancelController) throws Exception {
        String destUrl = "";
        String subject = "";
        String content = "";
        if (sentMail.getSubject() != null) {
            subject = sentMail.getSubject();
        }
        if (sentMail.getContent() != null) {
            content = sentMail.getContent();
        }

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String params = String.format("&account_id=%d&to=%s&cc=%s&bcc=%s&subject=%s&content=%s",
                accountID,
                URLEncoder.encode(sentMail.getToEmailId(), "UTF-8"),
                URLEncoder.encode(sentMail.getCcEamilId(), "UTF-8"),
                URLEncoder.encode(sentMail.getBccEmailId(), "UTF-8"),
                StringTranslator.replaceBlank(URLEncoder.encode(subject,"UTF-8")),
                StringTranslator.replaceBlank(URLEncoder.encode(content, "UTF-8")));

        String subUrl = String.format("func=compose_mail&sid=%s",mSession.getSID());

        // Unlike forwardMail, both compose parameters are always present; a null compose_id or
        // attachmentID is written as the text "null".
        String param_compose =  String.format("&compose_id=%s&attachment_id=%s", compose_id, ((attachmentID != null) ? StringTranslator.replaceBlank(URLEncoder.encode(attachmentID, "UTF-8")) : attachmentID));
        destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl  + params  + param_compose  ;
        DebugLog.log(TAG + "---[QDK-Qmail] composeMail destUrl:" + destUrl);

        // The current timeout is saved so the finally block can put it back after the response has
        // been checked.
        int timeOut = mSession.getTimeOutMilliseconds();
        // TextUtils.split returns an empty array for an empty string. So attachmentID "" keeps the
        // normal timeout, while "7" or "7,8" switches to 180000 ms.
        if(attachmentID != null && TextUtils.split(attachmentID, ",").length > 0){

            mSession.setTimeOutMilliseconds(WITH_ATTACHMENT_TIMEOUT);
        }
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

        try {
            int responseCode = resp.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            String result = resp.getContent();
            if (result != null && !result.isEmpty()) {
                JsonParser parser = new JsonParser(result);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status == 0) {
                    throw new QtsHttpException();
                }
                // Here any status other than 1 is an error: statuses with no branch of their own
                // reach the default case and throw QtsHttpException.
                if (status != 1) {
                    if (status == 2) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    if (status == 3) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    if (status == 4) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    if (status == 6) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    if (status == 16) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    switch (status) {
                        case 8:
                            throw new QtsHttpAuthorizationFailedException();
                        case 9:
                            throw new QtsHttpAuthorizationFailedException();
                        case 10:
                            throw new QtsSendMailException();
                        default:
                            throw new QtsHttpException();
                    }
                }
            }
        }finally {
            // Runs whether the checks above throw or not, so the longer attachment timeout does
            // not remain on the shared session after a normal response.
            mSession.setTimeOutMilliseconds(timeOut);
        }
    }

    /**
     * Sends an existing draft, named by uid, with updated recipients, subject and content.
     * Optional compose/attachment and mime-id parameters follow the same rules as forwardMail, and
     * "&draft=1" is appended when isKeepDraft is true. The attachment timeout and the status
     * handling are the same as in composeMail.
     */
    @Override
    public void sendDraftMail(String uid, int accountID, MMSBasicMailEntry sentMail,
                              String compose_id, String attachmentID, String mimeId , boolean isKeepDraft,QtsHttpCancelController contoller) throws Exception {
        String subject = "";
        String content = "";
        if ( sentMail.getSubject() != null) {
            subject = sentMail.getSubject();
        }
        if ( sentMail.getContent() != null) {
            content = sentMail.getContent();
        }

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        // uid is a String here and goes in without encoding, while the recipients, subject and
        // content are encoded.
        String params = String.format("&draft_uid=%s&account_id=%d&to=%s&cc=%s&bcc=%s&subject=%s&content=%s", 	uid,
                accountID,
                URLEncoder.encode(sentMail.getToEmailId(), "UTF-8"),
                URLEncoder.encode(sentMail.getCcEamilId(), "UTF-8"),
                URLEncoder.encode(sentMail.getBccEmailId(), "UTF-8"),
                StringTranslator.replaceBlank(URLEncoder.encode(subject,"UTF-8")),
                StringTranslator.replaceBlank(URLEncoder.encode(content,"UTF-8")) );

        String keepDraft = String.format("&draft=%d",1);

        String subUrl = String.format("func=send_draft_mail&sid=%s",mSession.getSID());

        String param_compose =  String.format("&compose_id=%s&attachment_id=%s", compose_id, ((attachmentID != null) ? StringTranslator.replaceBlank(URLEncoder.encode(attachmentID,"UTF-8")) : attachmentID));
        String mimeParam = String.format("&mime-id=%s",mimeId);
        String destUrl="";
        boolean isAttachmentExist = false;
        boolean hasNImeId = false;
        try {
            // TextUtils.isEmpty treats null and "" alike, so a missing compose ID or attachment
            // list leaves both compose parameters out.
            if (!TextUtils.isEmpty(compose_id) && !TextUtils.isEmpty(attachmentID)) {
                isAttachmentExist = true;
            }
        }catch (NullPointerException e ){
            isAttachmentExist = false;
        }
        try{
            if (!TextUtils.isEmpty(mimeId)) {
                hasNImeId = true;
            }
        }catch (NullPointerException e) {
            hasNImeId = false;
        }

        if (isAttachmentExist && hasNImeId) {
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL)+subUrl+params+param_compose+mimeParam;
        }else if (isAttachmentExist){
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params + param_compose;
        }else if (hasNImeId) {
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params + mimeParam;
        }else{
            destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subUrl + params;
        }

        // The keep-draft marker is added last, after whichever of the four URL variants was
        // chosen.
        if(isKeepDraft){
            destUrl += keepDraft;
        }

        int timeOut = mSession.getTimeOutMilliseconds();

        // Same rule as composeMail: a non-null attachmentID that splits into at least one piece
        // raises the timeout to 180000 ms.
        if(attachmentID != null && TextUtils.split(attachmentID, ",").length > 0){

            mSession.setTimeOutMilliseconds(WITH_ATTACHMENT_TIMEOUT);
        }
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession,destUrl, contoller);

        try {
            int responseCode = resp.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            } else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            } else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            } else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            String result = resp.getContent();
            if (result != null && !result.isEmpty()) {
                JsonParser parser = new JsonParser(result);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status == 0) {
                    throw new QtsHttpException();
                }
                // Any status other than 0 and 1 throws; those without a branch of their own become
                // a plain QtsHttpException.
                if (status != 1) {
                    if (status == 2) {
                        throw new QtsHttpParameterInvalidException();
                    }
                    if (status == 3) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    if (status == 4) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    if (status == 6) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    if (status == 16) {
                        throw new QtsHttpAuthorizationFailedException();
                    }
                    switch (status) {
                        case 8:
                            throw new QtsHttpAuthorizationFailedException();
                        case 9:
                            throw new QtsHttpAuthorizationFailedException();
                        case 10:
                            throw new QtsSendMailException();
                        default:
                            throw new QtsHttpException();
                    }
                }
            }
        }finally {
            mSession.setTimeOutMilliseconds(timeOut);
        }

    }

    /**
     * Saves a mail as a draft with func=draft_mail. Compose ID and attachment IDs are always
     * included, with a null written as the text "null". A null subject or content becomes empty
     * text. Status 1 or an empty body is success; 2 throws a parameter error, 3, 4, 6, 8, 9, 10
     * and 16 an authorization failure, and any other status QtsHttpException. The session timeout
     * is left unchanged.
     */
    @Override
    public void saveMailToDraft(int account_id, MMSBasicMailEntry mailEntry, String compose_id, String attachment_id,
                                QtsHttpCancelController contoller) throws Exception {

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        String subject = "";
        String content = "";
        if ( mailEntry.getSubject() != null) {
            subject = mailEntry.getSubject();
        }
        if ( mailEntry.getContent() != null) {
            content = mailEntry.getContent();
        }

        String params = String.format("&account_id=%d&to=%s&cc=%s&bcc=%s&subject=%s&content=%s", account_id,
                URLEncoder.encode(mailEntry.getToEmailId(), "UTF-8"),
                URLEncoder.encode(mailEntry.getCcEamilId(), "UTF-8"),
                URLEncoder.encode(mailEntry.getBccEmailId(), "UTF-8"),
                StringTranslator.replaceBlank(URLEncoder.encode(subject,"UTF-8")),
                StringTranslator.replaceBlank(URLEncoder.encode(content,"UTF-8")));

        String keepDraft = String.format("&draft=%d",1 );

        String subUrl = String.format("func=draft_mail&sid=%s",mSession.getSID());

        // The attachment ID list is encoded when present, so "11,12" becomes "11%2C12", as in
        // composeMail.
        String param_compose =  String.format("&compose_id=%s&attachment_id=%s", compose_id, ((attachment_id != null) ? StringTranslator.replaceBlank(URLEncoder.encode(attachment_id,"UTF-8")) : attachment_id) );

        String destUrl ;
        destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL)+subUrl+params+param_compose;
        QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession,destUrl, contoller);

        int responseCode = resp.getResponseCode();
        if (responseCode == 84) {
            throw new QtsHttpNetworkTimeoutException();
        }else if (responseCode == 96) {
            throw new QtsHttpStationNotEnabledException();
        }else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        }else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String result = resp.getContent();
        if (result != null && !result.isEmpty()) {
            JsonParser parser = new JsonParser(result);
            int status = Integer.parseInt(parser.getTagValue("status"));
            if (status == 0) {
                throw new QtsHttpException();
            }
            if (status != 1) {
                if (status == 2) {
                    throw new QtsHttpParameterInvalidException();
                }
                if (status == 3) {
                    throw new QtsHttpAuthorizationFailedException();
                }
                if (status == 4) {
                    throw new QtsHttpAuthorizationFailedException();
                }
                if (status == 6) {
                    throw new QtsHttpAuthorizationFailedException();
                }
                if (status == 16) {
                    throw new QtsHttpAuthorizationFailedException();
                }
                switch (status) {
                    case 8:
                        throw new QtsHttpAuthorizationFailedException();
                    case 9:
                        throw new QtsHttpAuthorizationFailedException();
                    case 10:
                        throw new QtsHttpAuthorizationFailedException();
                    default:
                        throw new QtsHttpException();
                }
            }
        }
    }

    /**
     * Uploads one local file as an attachment through MMSHTTTPHelper.uploadFile. Account, optional
     * compose ID, optional cloud-link parameters and an optional temp_dir taken from users go in
     * the URL. A missing local file returns null, and status 1 returns an entry with the first
     * returned attachment ID. Every exception inside the try is caught and logged, so any failure,
     * including the status and transport exceptions thrown there, returns null.
     */
    @Override
    public MMSMailAttachmentEntry uploadAttachment(int accountID, String compose_id, String cloudLinkType,String users,
                                                   String localPath, QtsHttpCancelController contoller, IQtsHttpTransferedProgressListener progressListener) throws Exception {
        String accountId = String.format("&account_id=%d",accountID);
        String composeId = "";
        String destUrl;
        int attachmentType = 0;

        String strIP;
        if (mSession.isSecureConnection()) {
            strIP = SSLON;
        }
        else {
            strIP = SSLOFF;
        }

        String strServerURL;
        if (mSession.isSecureConnection()) {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
        }
        else {
            strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
        }

        if (compose_id != null && !compose_id.isEmpty()) {              // If Compose id is there then only send it
            composeId = String.format("&compose_id=%s",compose_id);
        }

        // Same mapping as attachNasFile: "ByGoogleDrive" gives link_type=1 and attachment type 2,
        // any other non-empty value gives link_type=0 plus link_host and type 1, and null or empty
        // gives type 0.
        if (cloudLinkType != null && !cloudLinkType.isEmpty()) {
            if (cloudLinkType.equals("ByGoogleDrive")) {
                cloudLinkType = String.format("&link_type=%s","1");
                attachmentType = 2;
            }else{
                cloudLinkType = String.format("&link_type=%s", "0") + String.format("&link_host=%s", cloudLinkType);
                attachmentType = 1;
            }
        }else{
            cloudLinkType = "";
        }

        String tempDir = "";

        // users is inserted as temp_dir without encoding, and only when non-null; an empty string
        // still sends "&temp_dir=".
        if( users != null) {
            tempDir    = String.format("&temp_dir=%s",users);
        }

        String subURL = String.format("func=upload_attachment&sid=%s",mSession.getSID());
        destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subURL;
        destUrl += accountId + composeId + cloudLinkType + tempDir ;

        try {
            File localFile = new File(localPath);
            if ( !localFile.exists())
                return null;
            // The file name is everything after the last separator. "/sdcard/x/photo.jpg" gives
            // "photo.jpg", and a path with no separator gives -1 + 1 = 0, so the whole path is
            // used.
            int lastDirectoryPos = localPath.lastIndexOf(File.separatorChar);
            String fileName = localPath.substring(lastDirectoryPos + 1, localPath.length());

            QtsHttpResponse resp = MMSHTTTPHelper.uploadFile(mSession, destUrl, localPath, contoller);
            int responseCode = resp.getResponseCode();
            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            }else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            }else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            }else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            String result = resp.getContent();
            if (result != null && !result.isEmpty()) {
                JsonParser parser = new JsonParser(result);
                int status = Integer.parseInt(parser.getTagValue("status"));

                if (status == 0) {
                    throw new QtsHttpException();
                }else if (status == 1) {
                    DebugLog.log("Response : "+result);
                    MMSMailAttachmentEntry entry = new MMSMailAttachmentEntry();
                    entry.setIsUploaded(true);
                    JSONArray attachIdArray = parser.getJsonArray("attachment_id");
                    // Only the first ID of the returned array is kept, since one file is uploaded
                    // per call.
                    if (attachIdArray != null) {
                        entry.setUploadAttachmentId(attachIdArray.getString(0));
                    }
                    entry.setAttachmentType(attachmentType);
                    entry.setComposeID(parser.getTagValue("compose_id"));
                    entry.setFileName(fileName);
                    // The size comes from the local file's length in bytes, not from the reply.
                    entry.setSize(localFile.length());
                    return entry;
                }else if (status == 2) {
                    throw new QtsHttpParameterInvalidException();
                }else if (status == 3) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 4) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 6) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 16) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 8) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 9) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 10) {
                    throw new QtsHttpAuthorizationFailedException();
                }
            }
        } catch (Exception e) {
            DebugLog.log("UploadError : " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the server's cloud-link settings for an account and returns them. Status 1 fills an
     * MMSCloudLinkInfo; fields absent from the reply keep the defaults: disabled, 10 MB maximum
     * and an empty host list. Any other status throws inside the try, and every exception is
     * caught and printed. So on any failure, and for an empty body, the caller gets a new
     * MMSCloudLinkInfo with its own defaults instead of an exception.
     */
    @Override
    public MMSCloudLinkInfo getCloudLinkStatus(int accountID, QtsHttpCancelController contoller) throws Exception {
        try {
            String strIP;
            if (mSession.isSecureConnection()) {
                strIP = SSLON;
            }
            else {
                strIP = SSLOFF;
            }

            String strServerURL;
            if (mSession.isSecureConnection()) {
                strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getSSLPortNum());
            }
            else {
                strServerURL = String.format("%s%s:%s", strIP, mSession.getHostName(), mSession.getPortNum());
            }

            String subURL = String.format("func=get_cloudlink_status&sid=%s",mSession.getSID());
            String destUrl = String.format("%s/qmail/mailapi/api.php?", strServerURL) + subURL;
            // The account is sent only for a positive ID; 0 or a negative value asks without
            // naming an account.
            if (accountID > 0) destUrl += String.format("&account_id=%d",accountID);
            DebugLog.log("getCloudLinkStatus:" + destUrl);

            QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, destUrl, contoller);
            int responseCode = resp.getResponseCode();

            if (responseCode == 84) {
                throw new QtsHttpNetworkTimeoutException();
            }else if (responseCode == 96) {
                throw new QtsHttpStationNotEnabledException();
            }else if (responseCode == 101) {
                throw new QtsHttpServerNotExistException();
            }else if (responseCode == 102) {
                throw new QtsHttpSSLCertificateException();
            }

            String result = resp.getContent();
            if (result != null && !result.isEmpty()) {
                DebugLog.log("getCloudLinkStatus  jsonString:" + result);

                JsonParser parser = new JsonParser(result);
                int status = Integer.parseInt(parser.getTagValue("status"));
                if (status == 0) {
                    throw new QtsHttpException();
                }else if (status == 1) {
                    boolean cloudLinkEnabled = false;
                    int maxFileSize = 10;
                    ArrayList<String> listAddr = new ArrayList<String>();
                    // Presence is tested on the raw reply text, so the key name appearing anywhere
                    // in the reply passes the check. Boolean.parseBoolean returns true only for
                    // "true", ignoring case.
                    if (result.contains("cloudlink_enabled")) {
                        cloudLinkEnabled = Boolean.parseBoolean(parser.getTagValue("cloudlink_enabled"));
                    }
                    if (result.contains("max_filesize")) {
                        // max_filesize is parsed as an integer and stored through
                        // setMaxFileSizeMB. A non-integer value throws, and the catch below turns
                        // that into the default result.
                        maxFileSize = Integer.parseInt(parser.getTagValue("max_filesize"));
                    }
                    String arrAddr = "";
                    if (result.contains("host_list")) {
                        arrAddr = parser.getTagValue("host_list");
                    }
                    // The host list is read only when the tag text is non-empty and not the word
                    // "null"; each element is stored as a string.
                    if (arrAddr != null && !arrAddr.isEmpty() && !arrAddr.equals("null")) {
                        JSONArray arrAttach = parser.getJsonArray("host_list");
                        if ( arrAttach != null ) {
                            for (int i = 0; i < arrAttach.length(); i++) {
                                String ip = arrAttach.getString(i);
                                listAddr.add(ip);
                            }
                        }
                    }

                    MMSCloudLinkInfo cloudLinkInfo = new MMSCloudLinkInfo();
                    cloudLinkInfo.setCloudlinkEnabled(cloudLinkEnabled);
                    cloudLinkInfo.setMaxFileSizeMB(maxFileSize);
                    cloudLinkInfo.setHostList(listAddr);

                    // The Drive-support flag is set only when the key is present; otherwise the
                    // info object keeps its own default.
                    if (result.contains("support_google_drive")) {
                        String isEnabled = parser.getTagValue("support_google_drive");
                        cloudLinkInfo.setHasGoogleAccout(Boolean.parseBoolean(isEnabled));
                    }
                    return cloudLinkInfo;
                }else if (status == 2) {
                    throw new QtsHttpParameterInvalidException();
                }else if (status == 3) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 4) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 6) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 16) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 8) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 9) {
                    throw new QtsHttpAuthorizationFailedException();
                }else if (status == 10) {
                    throw new QtsHttpAuthorizationFailedException();
                }else {
                    throw new QtsHttpException();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MMSCloudLinkInfo();
    }

    /**
     * Requests url with this session, passes the body through AESHelper.encrypt and writes the
     * result to a file in the app's external files directory. It returns false for a null
     * argument, an empty body, a failed write or any exception; a null body also ends in the catch
     * and returns false.
     */
    public boolean fetchMailContent(Context context,String url, String name, QtsHttpCancelController contoller) {
        if (context == null || url == null || name == null) return false;
        String content = null;
        String encrypted = null;
        try {
            QtsHttpResponse resp = QtsHttpConnection.setRequest(mSession, url, contoller);
            content = resp.getContent();
            // An empty body is not written, so no empty cache file is created for it.
            if (content.equals("")) {
                return false;
            }
            encrypted = AESHelper.encrypt(content);
            return writeStringAsFile(context, encrypted, name);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the text to fileName inside context.getExternalFilesDir(null), replacing any existing
     * file of that name. FileWriter uses the platform default charset, which is UTF-8 on Android.
     * It returns true once the writer is closed and false after an IOException.
     */
    public boolean writeStringAsFile(Context context,String fileContents, String fileName) {
        try {
            File cacheFile = new File(context.getExternalFilesDir(null), fileName);
            FileWriter out = new FileWriter(cacheFile);
            out.write(fileContents);
            out.close();
            return true;
        } catch (IOException e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Changes only this object's copy; requests keep using the sid stored on the session.
     */
    public void setmSid(String mSid) {
        this.mSid = mSid;
    }

    /**
     * Returns the copy set by login or setmSid, which can differ from the session's sid.
     */
    public String getmSid() {
        return mSid;
    }

    /**
     * True only when the session sid is non-null and still has characters after trimming. For
     * example "abc" gives true, while null, "" and "   " give false.
     */
    public boolean isLogin(){
        String sid = mSession.getSID();
        if (sid != null) {
            if (sid.trim().length() != 0) {
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

}
