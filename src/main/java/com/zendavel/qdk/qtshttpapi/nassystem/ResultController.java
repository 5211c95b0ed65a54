/*
 * Sends GET requests to a server's cgi-bin endpoints and turns the XML replies into typed result
 * objects. The endpoints cover system, health, disk, volume and bandwidth data, backup job lists,
 * push-notification pairing, two-step-verification mail and security questions, and pausing,
 * resuming or stopping background tasks. Most request methods follow one path: take host, port,
 * scheme and sid from a QCL_Session, format a URL without a scheme, pass it with an isHttps flag
 * to HelperFunction.Command_Execution, parse element 0 of the returned array with
 * QCL_SaxXMLParser, and report through executeFinished with 1 and the object or 8 and null. An
 * optional QBW_CommandResultController is polled for cancellation before and after the network
 * call and gets an error code at the end. setRequest is a separate path that opens the connection
 * itself, applies setConnectionInfo for HTTPS and returns the raw body text.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import android.content.Context;

import com.zendavel.qdk.qtshttpapi.util.Command;
import com.zendavel.qdk.qtshttpapi.util.Command_SSL;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class ResultController {
    /**
     * Charset name passed to URLEncoder.encode for the push-notification, device and media-library
     * parameters. UTF-8 is a charset every Java platform must support, so the
     * UnsupportedEncodingException handlers around those calls are not expected to run in
     * practice.
     */
    private static final String ENC = "UTF-8";
    private Command command;
    private long time_getsid = 0;
    private String session_id;
    private static final String HEADER_TYPE_SET = "application/text; charset=utf-8";
    private static final String HEADER_TYPE_SET_2 = "application/xml";
    public static final String HEADER_TYPE = "Content-Type";
    public static final String HEADER_TYPE_2 = "Accept";

    /**
     * Login-route codes compared against the firstLogin argument of setRequest. Only
     * METHOD_TUTK_TUNNEL (5) and METHOD_TUTK_TUNNEL_RETRY (6) change behaviour there, by
     * lengthening the timeouts. Every other value, including the ones from 0 to 4, gets the
     * default TIMEOUT.
     */
    public static final int METHOD_HOST = 0;
    public static final int METHOD_LOCAL = 1;
    public static final int METHOD_MYCLOUDNAS = 2;
    public static final int METHOD_DDNS = 3;
    public static final int METHOD_EXTERNAL = 4;
    public static final int METHOD_TUTK_TUNNEL = 5;
    public static final int METHOD_TUTK_TUNNEL_RETRY = 6;
    /**
     * The precondition states are distinct powers of two (1, 2, 4, 8), so several can be OR-ed
     * into one int and tested bit by bit. For example, 2 | 8 = 10 carries both the host-IP bit and
     * the password bit, and 10 & 4 = 0 shows the user-id bit is clear.
     */
    public static final int STATE_PRECONDITION_PASS = 1;
    public static final int STATE_HOSTIP_INVALID = 2;
    public static final int STATE_USERID_INVALID = 4;
    public static final int STATE_USERPWD_INVALID = 8;

    public static final String KEY_SORT_ITEM = "SortItem";
    public static final String KEY_SORT_ORDER = "SortOrder";

    /**
     * Passed unchanged to setConnectionInfo and to every Command_Execution call. It stays null
     * when the constructor received null, and those calls then get null as their context.
     */
    private Context context;
    private String serverUserId = "";
    private Command_SSL commandSSL;
    /**
     * Filled only by setLoginInfo or the six-argument constructor and returned by getSession. The
     * request methods in this class never read it and always use the session passed to them, so
     * changing mSession has no effect on a request already being built.
     */
    private QCL_Session mSession;
    private static final int USER_ACCOUNT_SYSTEM = 1;
    private static final int USER_ACCOUNT_STATION = 2;
    private int loginAccountSetting = USER_ACCOUNT_SYSTEM;

    /**
     * Used as milliseconds where it reaches URLConnection.setConnectTimeout and setReadTimeout in
     * setRequest, which gives 30 seconds. The request methods pass the same number to
     * Command_Execution, and the unit that applies there is decided inside that helper.
     */
    public final static int TIMEOUT = 30000;
    /**
     * 3600000 is 60 × 60 × 1000, one hour if read as milliseconds. getBackgroundTaskList uses the
     * same number as a literal for its plain-HTTP timeout.
     */
    public final static int TIMEOUT_SOCKET = 3600000;
    public final static int TIMEOUT_CONECTION = 3600000;

    /**
     * Stores the context only when it is non-null. A null argument leaves the field at its default
     * of null, so later SSL setup and command execution receive null as their context.
     */
    public ResultController(Context context){
        if(context != null){
            this.context = context;
        }
    }

    /**
     * Returns null until setLoginInfo or the six-argument constructor has run. Otherwise it
     * returns the object those methods created, not a copy, so changes made through the returned
     * session are seen by later getSession calls.
     */
    public QCL_Session getSession(){
        return mSession;
    }
    public void setLoginInfo(String serverHost, int portInt, boolean isSSL, String fw, String sid){
        this.mSession = new QCL_Session();
        this.mSession.setServerHost(serverHost);
        this.mSession.setPortInt(portInt);
        this.mSession.setSid(sid);
        this.mSession.setFirmwareVersion(fw);
        if(isSSL){
            this.mSession.setSSL("https://");
        }else{
            this.mSession.setSSL("http://");
        }
    }

    /**
     * Chains to the one-argument constructor so the context rule applies, then builds the session
     * the same way setLoginInfo does. The sid and firmware version are not set here and keep
     * whatever a fresh QCL_Session holds until setLoginInfo replaces the session.
     */
    public ResultController(Context context, String serverUri, int serverPort, boolean isSSL, String fw, String sid){
        this(context);
        this.mSession = new QCL_Session();
        this.mSession.setServerHost(serverUri);
        this.mSession.setPortInt(serverPort);
        if(isSSL){
            this.mSession.setSSL("https://");
        }else{
            this.mSession.setSSL("http://");
        }

    }

    /**
     * Delegates with TIMEOUT. The private overload only inspects the session and the controller;
     * it sends nothing over the network.
     */
    public void Authentication(QCL_Session session, QBW_CommandResultController controller){
        Authentication(session,controller, TIMEOUT);
    }

    /**
     * The result is carried only by the controller's error code. A null session yields 90, and any
     * non-null session yields 80 without its contents being checked. A null controller makes the
     * call a no-op either way.
     */
    private void Authentication(QCL_Session session, QBW_CommandResultController controller, int timeout){
        if(session == null){
            if(controller != null)
                controller.setErrorCode(90);
            return;
        }

        if(controller != null)
            controller.setErrorCode(80);
    }


    /**
     * Performs one GET on the complete URL in query and returns the body as text, with each line
     * followed by a newline. Example: a reply with the lines "a" and "b" comes back as "a\nb\n". A
     * timeout, I/O failure or cancel returns "" and is reported only through the controller's
     * error code; none of these are thrown to the caller.
     */
    public String setRequest(QCL_Session session, QCL_Server server, String query, boolean isJsonFormat, int firstLogin, QBW_CommandResultController controller){
        // Starts as "" so that every failure or cancel path returns an empty string rather than
        // null. Callers should test for emptiness, not for null.
        String reqResult = "";
        HttpURLConnection conn = null;
        HttpsURLConnection connSSL  = null;
        BufferedReader rd = null;
        StringBuilder sb = null;
        String readline = "";

        try {
            // isJsonFormat selects a plain HTTP connection, otherwise HTTPS is used.
            if(!isJsonFormat) {
                // On this branch query must be an https URL, because openConnection's result is
                // cast to HttpsURLConnection. An http URL makes the cast throw ClassCastException,
                // which none of the IOException handlers catch, so it reaches the caller after the
                // finally block has run.
                URL url = new URL(query);
                connSSL = (HttpsURLConnection) url.openConnection();
                // An explicit server takes priority over the session's server. When both are null,
                // the id becomes "" and the certificate flag on the next line becomes false. A
                // non-null session must return a non-null getServer() here, or this line throws.
                String uniqueID = server!=null?server.getUniqueID():session!=null?session.getServer().getUniqueID():"";
                boolean isCertificatePass = server!=null?server.isSslCertificatePass():session!=null?session.getServer().isSslCertificatePass():false;
                DebugLog.log("isCertificatePass = " + isCertificatePass);
                // The SSL settings are applied before the timeouts and before connect, so they are
                // already in place when the handshake runs during connect or getResponseCode.
                setConnectionInfo(connSSL, uniqueID, isCertificatePass, this.context);
                connSSL.setUseCaches(false);
                connSSL.setDoOutput(false);
                connSSL.setDoInput(true);
                connSSL.setRequestMethod("GET");
                // The timeout is chosen from firstLogin. With METHOD_TUTK_TUNNEL_RETRY (6), both
                // the connect and read timeouts are 120000 ms (2 minutes). With METHOD_TUTK_TUNNEL
                // (5), they are 60000 ms. Any other value, such as METHOD_LOCAL (1), uses TIMEOUT,
                // which is 30000 ms.
                if (firstLogin == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + firstLogin);
                    connSSL.setConnectTimeout(120000);
                    connSSL.setReadTimeout(120000);
                } else if (firstLogin == METHOD_TUTK_TUNNEL) {
                    DebugLog.log("loginMethod: " + firstLogin);
                    connSSL.setConnectTimeout(60000);
                    connSSL.setReadTimeout(60000);
                } else {
                    connSSL.setConnectTimeout(TIMEOUT);
                    connSSL.setReadTimeout(TIMEOUT);
                }

                if(controller!=null){
                    // The controller receives the live connection before connect. The finally
                    // block sets it back to null, so the controller holds this connection only
                    // while this method runs, whether the method succeeds, fails or is cancelled.
                    controller.setHttpUrlConnection(connSSL);
                }
                connSSL.connect();
                // getResponseCode sends the request and waits for the status line. If the status
                // is 400 or above, the getInputStream call that follows throws an IOException,
                // which is handled by the general IOException handler below.
                DebugLog.log("SSL responseCode = " + connSSL.getResponseCode());

                // InputStreamReader is given no charset, so the body is decoded with the platform
                // default, which is UTF-8 on Android.
                rd = new BufferedReader(new InputStreamReader(connSSL.getInputStream()));
                sb = new StringBuilder();
            }else {
                URL url = new URL(query);
                // HttpsURLConnection extends HttpURLConnection, so this cast also accepts an https
                // URL. On this branch, however, setConnectionInfo is never called, so the
                // connection gets no server-specific SSL settings.
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");

                // This uses the same timeout table as the HTTPS branch. Changing a value in one
                // branch without the other makes the two transports behave differently for the
                // same firstLogin.
                if (firstLogin == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + firstLogin);
                    conn.setConnectTimeout(120000);
                    conn.setReadTimeout(120000);
                } else if (firstLogin == METHOD_TUTK_TUNNEL) {
                    DebugLog.log("loginMethod: " + firstLogin);
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                } else {
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                }
                if (controller != null) {
                    controller.setHttpUrlConnection(conn);
                }

                conn.connect();
                DebugLog.log("responseCode = " + conn.getResponseCode());

                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                sb = new StringBuilder();
            }
            // readLine removes line terminators, which is why a newline is appended after each
            // line. Cancellation is checked only between lines, so a read that is blocked first
            // waits for data or for the read timeout.
            while((readline = rd.readLine()) != null){
                sb.append(readline + "\n");
                if(controller!=null && controller.isCancelled()) {
                    // Setting sb to null makes the method return "" instead of a partial body.
                    // Only the connection this call actually opened is disconnected: conn when
                    // isJsonFormat is true, connSSL otherwise. This matches the branch that
                    // created it, so neither reference is null here.
                    sb = null;
                    if(isJsonFormat)
                        conn.disconnect();
                    else
                        connSSL.disconnect();
                    break;
                }
            }
            rd.close();
        } catch (SocketTimeoutException ioe) {

            // SocketTimeoutException, EOFException and SSLHandshakeException are subclasses of
            // IOException. They must be caught before the general IOException handler to get their
            // own codes (2, 4 and 41). Each handler skips setting a code when the controller is
            // already cancelled, so a failure caused by the cancel does not overwrite that state.
            if(controller!=null && !controller.isCancelled()) {
                controller.setErrorCode(2);
            }
            ioe.printStackTrace();DebugLog.log(ioe);
            sb = null;
        }
        catch (EOFException eof){
            // Reached when a stream ends before the data a read expected. It maps to code 4, and
            // the partly read body is discarded.
            if(controller!=null && !controller.isCancelled()) {
                controller.setErrorCode(4);
            }
            sb = null;
            eof.printStackTrace();
            DebugLog.log(eof);
        }
        catch (javax.net.ssl.SSLHandshakeException sslex){
            // A failed TLS handshake maps to code 41, the same code the general handler gives to
            // "not verified" messages.
            if(controller!=null && !controller.isCancelled()) {
                controller.setErrorCode(41);
            }
            sb = null;
            sslex.printStackTrace();
            DebugLog.log(sslex);
        }
        catch (IOException ioe) {
            if(controller!=null){
                // The remaining IOExceptions are told apart only by message text. A message
                // containing "not verified" gets code 41, the same as a handshake failure; any
                // other message gets code 2, the same as a timeout. With a null controller nothing
                // is recorded, and only the log shows the cause.
                if(ioe.getMessage().contains("not verified")){
                    if(!controller.isCancelled()){
                        controller.setErrorCode(41);
                    }
                }else{
                    if(!controller.isCancelled()){
                        controller.setErrorCode(2);
                    }
                }
            }
            ioe.printStackTrace();DebugLog.log(ioe);
            sb = null;
        }
        finally {
            // Runs after success, after any caught exception, and after an uncaught
            // ClassCastException or runtime error. The controller never keeps a reference to a
            // finished connection.
            if(controller!=null) controller.setHttpUrlConnection(null);
        }

        // sb is null after every caught exception and after a cancel, which leaves reqResult as
        // "". Only a read that completes normally produces text.
        if(sb != null) {
            reqResult = sb.toString();
        }
        return reqResult;
    }
    // Applies the SSL settings for the given server to the connection.
    public static void setConnectionInfo(HttpsURLConnection connection, String serverUniqueID, boolean isCertificatePass, Context context) {
        // Any exception thrown while building HttpRequestSSLUtil or applying it is logged and
        // swallowed. The caller then goes on to connect with whatever SSL settings the connection
        // already had, and sees no error from this step.
        try {
            HttpRequestSSLUtil httpRequestSSLUtil = null;
            httpRequestSSLUtil = new HttpRequestSSLUtil(context, serverUniqueID, isCertificatePass);
            httpRequestSSLUtil.setConnectionInfo(connection);
        }catch(Exception ex){
            ex.printStackTrace();
            DebugLog.log(ex);
        }
    }


    /**
     * Public entry point that passes TIMEOUT. The private overload replaces the timeout with
     * TIMEOUT on HTTPS, so both schemes end up using TIMEOUT when called through here.
     */
    public void getSystemInfomation(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        getSystemInfomation(session, ResultEvent, controller, TIMEOUT);
    }

    /**
     * session must be non-null and return a non-null scheme string. Its getters run before the try
     * block, so a null throws straight to the caller, with no listener call and no error code set.
     */
    private void getSystemInfomation(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, int timeout) {
        // Returns right away for an already-cancelled controller. Like the later cancel checks,
        // this leaves the listener uncalled and the error code unchanged, so the caller has to
        // rely on isCancelled itself.
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
            timeout = ResultController.TIMEOUT;
        }else{
            isHttps = false;
        }
        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // The URL has no scheme and starts at "://". The isHttps flag passed next to it is the
            // only scheme information Command_Execution receives. Example: host nas1, port 8080
            // and sid s1 give
            // "://nas1:8080/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=0&sid=s1".
            // The sid is inserted without URL-encoding.
            destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=%d&sid=%s",
                    serverHost, String.valueOf(port), 0, session.getSid());
            DebugLog.log("get system destUrl = " + destUrl);
            // A cancel that arrives while the URL is being built still stops the method before any
            // network traffic.
            if(controller != null && controller.isCancelled()) {
                return;
            }

            // Only element 0 of the returned array is read, either as the reply body or as null. A
            // null array makes the reqResult[0] access below throw, which ends in the outer catch
            // with code 88 and no listener call.
            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, timeout, controller,session.getServer());

            // Checked again after the blocking call, so a reply that arrives after a cancel is
            // dropped without notifying the listener or setting a code.
            if(controller!=null && controller.isCancelled()) {
                return;
            }
            // A null body and a body that fails to parse both report 8 with a null object. The
            // listener cannot tell these two cases apart; only the log differs.
            if(reqResult[0] != null) {
                DebugLog.log("get system result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersSystemInformation cmd = new XMLGettersSettersSystemInformation();
                    // The parser receives the reply bytes, encoded in the platform default charset
                    // (UTF-8 on Android), together with a fresh target object. getParseData
                    // returns the filled object, which is cast back to the same class. If the
                    // listener throws during the call with 1, the exception lands in this same
                    // catch, and the listener is called a second time, with 8 and null.
                    cmd = (XMLGettersSettersSystemInformation) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("get system displaymodelname = " + cmd.getDisplaymodelname());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            // Code 80 is set whenever the method gets past the request without an outer exception,
            // whether the listener received 1 or 8. Callers must read the listener's status to
            // know whether data arrived.
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            // Reached for failures outside the parse block, such as a null array from
            // Command_Execution. On this path the listener is never called, so callers waiting on
            // it must also watch for code 88.
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Same request shape as getSystemInfomation, plus a sysHealth parameter, and the reply is
     * parsed into XMLGettersSettersSystemHealth. It has no timeout overload and always passes
     * TIMEOUT, whichever scheme the session uses.
     */
    public void getSystemHealth(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // sysHealth is filled from the string "1", so with host nas1, port 8080 and sid s1 the
            // query ends "...count=0&sid=s1&sysHealth=1". The parameter comes after sid, unlike in
            // the other URLs in this class.
            destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=%d&sid=%s&sysHealth=%s",
                    serverHost, String.valueOf(port), 0, session.getSid(), "1");
            DebugLog.log("get system destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("get system result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersSystemHealth cmd = new XMLGettersSettersSystemHealth();
                    cmd = (XMLGettersSettersSystemHealth) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("get system  status = " + cmd.getStatus());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Fetches the per-disk data from qsmart.cgi and parses it into XMLGettersSettersHddHealth. It
     * follows the same cancel, null-body and error-code rules as the other request methods, and
     * does not log the session values first.
     */
    public void getHddHealth(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // Example: host nas1, port 443 and sid s1 give
            // "://nas1:443/cgi-bin/disk/qsmart.cgi?func=all_hd_data&sid=s1". With HTTPS, the port
            // must be one the server accepts TLS on, because the scheme is never written into this
            // string.
            destUrl = String.format("://%s:%s/cgi-bin/disk/qsmart.cgi?func=all_hd_data&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getHddHealth destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("get system result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersHddHealth cmd = new XMLGettersSettersHddHealth();
                    cmd = (XMLGettersSettersHddHealth) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Requests the bandwidth chart from chartReq.cgi and parses the reply into
     * XMLGettersSettersNetworkUtilization. The listener receives that object with status 1, or
     * null with status 8.
     */
    public void getBandwidthInformation(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // Only host, port and sid vary in this URL. chart_func is fixed to bandwidth, so a
            // different chart needs a different format string, like the one in getDiskUsageAll.
            destUrl = String.format("://%s:%s/cgi-bin/management/chartReq.cgi?chart_func=bandwidth&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("get system destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("get system result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersNetworkUtilization cmd = new XMLGettersSettersNetworkUtilization();
                    cmd = (XMLGettersSettersNetworkUtilization) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Uses the sysmonitor subfunction of manaRequest.cgi and parses the reply into
     * XMLGettersSettersVolumeList. getBackgroundTaskList calls the same subfunction with
     * taskNowProcessing=1 added and parses the reply into a different class.
     */
    public void getVolumeList(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // Example: host nas1, port 8080 and sid s1 give
            // "://nas1:8080/cgi-bin/management/manaRequest.cgi?subfunc=sysmonitor&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysmonitor&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getVolumeList destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("getVolumeList result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersVolumeList cmd = new XMLGettersSettersVolumeList();
                    cmd = (XMLGettersSettersVolumeList) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Requests disk usage for every disk from chartReq.cgi and parses the reply into
     * XMLGettersSettersDiskUsageAll. It follows the same cancel and status flow as
     * getBandwidthInformation, which calls the same CGI with a different chart_func.
     */
    public void getDiskUsageAll(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // disk_select and include are both fixed to all, so only host, port and sid come from
            // the session. A per-disk query would need its own format string.
            destUrl = String.format("://%s:%s/cgi-bin/management/chartReq.cgi?&chart_func=disk_usage&disk_select=all&include=all&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getDiskUsageAll destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("getDiskUsageAll result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersDiskUsageAll cmd = new XMLGettersSettersDiskUsageAll();
                    cmd = (XMLGettersSettersDiskUsageAll) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Calls the sysinfo subfunction with hd=no instead of count=0 and parses the reply into
     * XMLGettersSettersHardwareInfo. getSystemInfomation calls the same subfunction but fills a
     * different result class.
     */
    public void getHardwareInfo(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // Example: host nas1, port 8080 and sid s1 give
            // "://nas1:8080/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&hd=no&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&hd=no&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getHardwareInfo url = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("getHardwareInfo result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersHardwareInfo cmd = new XMLGettersSettersHardwareInfo();
                    cmd = (XMLGettersSettersHardwareInfo) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Lists remote replication jobs from backupRequest.cgi. getBackupRTRRInfo and
     * getBackupExtDriveInfo also parse into XMLGettersSettersBackupJobList, so a shared listener
     * has to remember which call it made in order to tell the three lists apart.
     */
    public void getBackupNasToNasAndRsyncInfo(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // subfunc=remote_rep is the same value the stop requests for rsync and NAS-to-NAS jobs
            // send to this CGI, where bk_pid picks the job.
            destUrl = String.format("://%s:%s/cgi-bin/backup/backupRequest.cgi?subfunc=remote_rep&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getBackupNasToNasInfo destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("getBackupNasToNasInfo result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackupJobList cmd = new XMLGettersSettersBackupJobList();
                    cmd = (XMLGettersSettersBackupJobList) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Lists jobs from qsyncrequest.cgi and parses them into the shared
     * XMLGettersSettersBackupJobList. Its log lines use the text "getBackupNasToNasInfo", so log
     * searches for this call have to match that label.
     */
    public void getBackupRTRRInfo(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // qs_act=loading_joblist_serverlist is also sent by getBackupExtDriveInfo, but to
            // extdriverequest.cgi with subfunc=back_to_ext. The CGI path and the subfunc are what
            // separate the two lists.
            destUrl = String.format("://%s:%s/cgi-bin/backup/qsyncrequest.cgi?subfunc=remote_rep&qs_act=loading_joblist_serverlist&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getBackupNasToNasInfo destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("getBackupNasToNasInfo result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackupJobList cmd = new XMLGettersSettersBackupJobList();
                    cmd = (XMLGettersSettersBackupJobList) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Lists external-drive backup jobs and parses them into XMLGettersSettersBackupJobList.
     * backgroundTaskStopExternal sends job_stop to the same CGI and subfunc to stop one of these
     * jobs.
     */
    public void getBackupExtDriveInfo(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // Example: host nas1, port 8080 and sid s1 give
            // "://nas1:8080/cgi-bin/backup/extdriverequest.cgi?subfunc=back_to_ext&qs_act=loading_joblist_serverlist&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/backup/extdriverequest.cgi?subfunc=back_to_ext&qs_act=loading_joblist_serverlist&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("getBackupExtDriveInfo destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                DebugLog.log("getBackupExtDriveInfo result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackupJobList cmd = new XMLGettersSettersBackupJobList();
                    cmd = (XMLGettersSettersBackupJobList) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Queries the notification subfunction of sysRequest.cgi without an apply action and parses
     * the reply into XMLGettersSettersPushNotification. That is the same result class the create,
     * update, query and delete pair calls use.
     */
    public void getServerCreatePairStatus(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // The query string starts with "?&", as do the other notification URLs in this class.
            // With no apply parameter, only subfunc and sid are sent.
            destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            if(reqResult[0] != null) {
                // The whole reply body is written to the debug log before parsing, in addition to
                // its length.
                DebugLog.log("get system result[0] = " + reqResult[0]);
                DebugLog.log("get system result[0] length = " + reqResult[0].length());
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersPushNotification cmd = new XMLGettersSettersPushNotification();
                    cmd = (XMLGettersSettersPushNotification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Registers a push-notification pair. Seven arguments are URL-encoded first: deviceType,
     * osType, osVersion, appId, appVersion, userName and deviceName. deviceAndAppId, language and
     * enable are inserted as given, so callers must pass them already URL-safe. All of the encoded
     * arguments must be non-null.
     */
    public void createPNPair(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller,
                               String deviceType, String osType, String osVersion, String appId, String appVersion, String userName, String deviceAndAppId, String language, String enable, String deviceName) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        // Each encoded value starts as "", so if encoding fails, that parameter is sent empty
        // rather than aborting the request. The encoding steps run before the outer try, so
        // exceptions other than UnsupportedEncodingException reach the caller.
        String devType = "";
        try {
            // URLEncoder writes spaces as "+", and replaceBlank turns those into "%20". Example:
            // "Pixel 7" becomes "Pixel+7" and then "Pixel%20Pixel" is not produced; the result is
            // "Pixel%207". A literal "+" in the input is encoded as "%2B" first, so it is never
            // turned into a space.
            devType = URLEncoder.encode(deviceType, ENC);
            devType = replaceBlank(devType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String oType = "";
        try {
            oType = URLEncoder.encode(osType, ENC);
            oType = replaceBlank(oType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String oVersion = "";
        try {
            oVersion = URLEncoder.encode(osVersion, ENC);
            oVersion = replaceBlank(oVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String _appId = "";
        try {
            _appId = URLEncoder.encode(appId, ENC);
            _appId = replaceBlank(_appId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String aVersion = "";
        try {
            aVersion = URLEncoder.encode(appVersion, ENC);
            aVersion = replaceBlank(aVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String uName = "";
        try {
            uName = URLEncoder.encode(userName, ENC);
            uName = replaceBlank(uName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // deviceName is encoded last but inserted after language and enable. The variable order
        // here does not match the parameter order in the URL; the format arguments decide the
        // order.
        String devName = "";
        try {
            devName = URLEncoder.encode(deviceName, ENC);
            devName = replaceBlank(devName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        try {
            // The arguments fill the placeholders in order: host, port, the six encoded device and
            // app values, the raw deviceAndAppId, language and enable, the encoded device name,
            // and the sid. Adding a parameter means placing its argument at the matching position
            // in this list.
            destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationCreate&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&sid=%s",
                    serverHost, String.valueOf(port), devType, oType, oVersion, _appId, aVersion, uName, deviceAndAppId, language, enable, devName, session.getSid());
            DebugLog.log("get system destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            // The raw reply is logged in full before parsing. On success, the listener receives
            // the parsed XMLGettersSettersPushNotification with status 1.
            if(reqResult[0] != null) {
                DebugLog.log("create pair result[0] = " + reqResult[0]);
                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersPushNotification cmd = new XMLGettersSettersPushNotification();
                    cmd = (XMLGettersSettersPushNotification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }


    /**
     * Same encoding rules and request shape as createPNPair, with apply=pushNotificationUpdate and
     * an extra pairId. pairId is inserted without encoding, just like deviceAndAppId, language and
     * enable.
     */
    public void updatePNPair(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller,
                               String deviceType, String osType, String osVersion, String appId, String appVersion, String userName, String deviceAndAppId, String language, String enable, String deviceName, String pairId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        String devType = "";
        try {
            devType = URLEncoder.encode(deviceType, ENC);
            devType = replaceBlank(devType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String oType = "";
        try {
            oType = URLEncoder.encode(osType, ENC);
            oType = replaceBlank(oType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String oVersion = "";
        try {
            oVersion = URLEncoder.encode(osVersion, ENC);
            oVersion = replaceBlank(oVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String _appId = "";
        try {
            _appId = URLEncoder.encode(appId, ENC);
            _appId = replaceBlank(_appId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String aVersion = "";
        try {
            aVersion = URLEncoder.encode(appVersion, ENC);
            aVersion = replaceBlank(aVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String uName = "";
        try {
            uName = URLEncoder.encode(userName, ENC);
            uName = replaceBlank(uName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String devName = "";
        try {
            devName = URLEncoder.encode(deviceName, ENC);
            devName = replaceBlank(devName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        try {
            // pair_id comes right before sid. The format string has thirteen placeholders: host,
            // port, ten request values and the sid. The argument list must keep that exact order
            // and count.
            destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationUpdate&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&pair_id=%s&sid=%s",
                    serverHost, String.valueOf(port), devType, oType, oVersion, _appId, aVersion, uName, deviceAndAppId, language, enable, devName, pairId, session.getSid());
            DebugLog.log("update pair destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            // reqResult[0] is logged before the null check, so the log shows "null" when
            // Command_Execution returned no body.
            DebugLog.log(" result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersPushNotification cmd = new XMLGettersSettersPushNotification();
                    cmd = (XMLGettersSettersPushNotification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("XMLGettersSettersPushNotification data pair id = " + cmd.getPairID());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Looks up one pair by pairId using apply=pushNotificationQuery. pairId goes into the URL
     * without encoding, so it must already be URL-safe.
     */
    public void queryPNPair(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String pairId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());

        try {
            // Example: host nas1, port 8080, pairId 12 and sid s1 give
            // "://nas1:8080/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationQuery&pair_id=12&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationQuery&pair_id=%s&sid=%s",
                    serverHost, String.valueOf(port), pairId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("query pair result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersPushNotification cmd = new XMLGettersSettersPushNotification();
                    cmd = (XMLGettersSettersPushNotification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("XMLGettersSettersPushNotification data = " + cmd);
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Removes one pair with apply=pushNotificationDelete. The reply is parsed into the same
     * XMLGettersSettersPushNotification class, and its pair id is logged. Unlike the other pair
     * calls, the session values are not logged first.
     */
    public void deletePNPair(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String pairId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            // pairId is inserted raw, exactly as in queryPNPair. Only the apply value differs
            // between the two URLs.
            destUrl = String.format("://%s:%s/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationDelete&pair_id=%s&sid=%s",
                    serverHost, String.valueOf(port), pairId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " +reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersPushNotification cmd = new XMLGettersSettersPushNotification();
                    cmd = (XMLGettersSettersPushNotification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("XMLGettersSettersPushNotification data pair id = " + cmd.getPairID());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Works from a QCL_Server instead of a session, so no sid is sent; the user name and password
     * go in the query instead. The host and port come from the controller's last connection, so
     * the controller must be non-null. With a null controller, the call throws inside the try, is
     * logged, and neither the listener nor an error code follows.
     */
    public void sendEmergencyCodeByEmail(QCL_Server server, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        boolean isSSL = server.isSSL();
        String destUrl = "";
        if(isSSL){
            isHttps = true;
        }else{
            isHttps = false;
        }

        try {
            DebugLog.log("server.getUsername() = " + server.getUsername());
            // The user name is inserted as given. The password is passed through
            // PasswordEncode.ezEncode and then replaceBlank, so any "+" in the encoded result is
            // sent as "%20". The last connection port fills the second %s, in whatever form
            // getLastConnectionPort returns it.
            destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?send_mail=1&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1",
                    controller.getLastConnectionIP(), controller.getLastConnectionPort(), server.getUsername(), replaceBlank(PasswordEncode.ezEncode(server.getPassword())));
            // The URL contains the encoded password, so it is logged only through maskPassword,
            // which replaces the pwd value with "***".
            DebugLog.log("destUrl = " + maskPassword(destUrl));
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            // The server object, not a session's server, is passed as the last argument, so any
            // per-server SSL settings the helper applies come from this object.
            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,server);

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersTwoStepVerification cmd = new XMLGettersSettersTwoStepVerification();
                    cmd = (XMLGettersSettersTwoStepVerification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("passed is" + cmd.getAuthPassed());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Same authentication request as sendEmergencyCodeByEmail, with get_question=1 and a q_lang
     * value in place of send_mail=1. The same rule applies: the controller must be non-null, or
     * the call ends silently in the outer catch.
     */
    public void getSecurityQuestion(QCL_Server server, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String qLang) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        boolean isSSL = server.isSSL();
        String destUrl = "";
        if(isSSL){
            isHttps = true;
        }else{
            isHttps = false;
        }


        try {
            DebugLog.log("server.getUsername() = " + server.getUsername());
            // qLang is inserted without encoding, so it must already be URL-safe. Example: qLang
            // "en" adds "&q_lang=en" right after the pwd parameter.
            destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?get_question=1&user=%s&pwd=%s&q_lang=%s&serviceKey=1&service=1&force_to_check_2sv=1",
                    controller.getLastConnectionIP(), controller.getLastConnectionPort(), server.getUsername(), replaceBlank(PasswordEncode.ezEncode(server.getPassword())), qLang);
            DebugLog.log("destUrl = " + maskPassword(destUrl));
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            // The reply is parsed into XMLGettersSettersTwoStepVerification, the same class
            // sendEmergencyCodeByEmail fills, and the security question number is logged.
            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, ResultController.TIMEOUT, controller,server);

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersTwoStepVerification cmd = new XMLGettersSettersTwoStepVerification();
                    cmd = (XMLGettersSettersTwoStepVerification) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("Security Question No. is " + cmd.getSecurity_question_no());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Returns null for a null url. Otherwise it replaces each pwd value that follows "?" or "&",
     * up to the next "&" or the end of the string. Example: "...&user=admin&pwd=abc123&q_lang=en"
     * becomes "...&user=admin&pwd=***&q_lang=en". A parameter whose name only ends in "pwd", such
     * as "xpwd=", is left unmasked.
     */
    private static String maskPassword(String url) {
        return url == null ? null : url.replaceAll("([?&]pwd=)[^&]*", "$1***");
    }

    /**
     * orgString must be non-null, because contains is called on it. When the input has no "+", the
     * same string object is returned unchanged.
     */
    private String replaceBlank(String orgString) {
        String output = orgString;
        // Every "+" becomes "%20". This is meant to follow URLEncoder output, where a "+" can only
        // come from a space. Example: "a+b+c" becomes "a%20b%20c".
        if(orgString.contains("+")){
            output = orgString.replace("+", "%20");
        }
        return output;
    }

    /**
     * Lists the tasks currently being processed, using the sysmonitor subfunction with
     * taskNowProcessing=1, and parses them into XMLGettersSettersBackgroundTaskList. The stop,
     * pause and resume methods that follow act on entries from this list.
     */
    public void getBackgroundTaskList(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        // 3600000 is kept for plain HTTP. For HTTPS it is replaced by TIMEOUT (30000). The value
        // only goes to Command_Execution, which decides how to apply it.
        int timeout = 3600000;
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
            timeout = ResultController.TIMEOUT;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // Example: host nas1, port 8080 and sid s1 give
            // "://nas1:8080/cgi-bin/management/manaRequest.cgi?subfunc=sysmonitor&taskNowProcessing=1&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/management/manaRequest.cgi?subfunc=sysmonitor&taskNowProcessing=1&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, timeout, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskList cmd = new XMLGettersSettersBackgroundTaskList();
                    cmd = (XMLGettersSettersBackgroundTaskList) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Resumes media-library thumbnail generation by sending ml_gen_thumb_pause=0. The reply is
     * parsed into XMLGettersSettersBackgroundTaskControl, and its isAuthpassed value is logged.
     */
    public void backgroundTaskResumeMedialibScaning(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String none) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // This URL contains no caller-supplied values other than host, port and sid. The
            // resume request is fully fixed by the format string.
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=medialib&apply=1&ml_gen_thumb_pause=0&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("isAuthpassed = " + cmd.isAuthpassed());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Transcode counterpart of backgroundTaskResumeMedialibScaning. It uses subfunc=transcode with
     * ml_ts_pause=0 and parses the reply into the same control class.
     */
    public void backgroundTaskResumeMedialibTranscode(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String none) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // Example: host nas1, port 8080 and sid s1 give
            // "://nas1:8080/cgi-bin/application/appRequest.cgi?subfunc=transcode&apply=1&ml_ts_pause=0&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=transcode&apply=1&ml_ts_pause=0&sid=%s",
                    serverHost, String.valueOf(port), session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("isAuthpassed = " + cmd.isAuthpassed());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Pauses thumbnail generation with ml_gen_thumb_pause=1 and a delay taken from pauseTime. This
     * is the reverse of backgroundTaskResumeMedialibScaning, which sends 0 and no delay.
     */
    public void backgroundTaskPauseMedialibScaning(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String pauseTime) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // pauseTime is inserted as given into ml_gen_thumb_delay, without encoding. Example:
            // pauseTime "30" with sid s1 gives
            // "...ml_gen_thumb_pause=1&ml_gen_thumb_delay=30&sid=s1". The server decides the unit
            // of the delay.
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=medialib&apply=1&ml_gen_thumb_pause=1&ml_gen_thumb_delay=%s&sid=%s",
                    serverHost, String.valueOf(port), pauseTime, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("isAuthpassed = " + cmd.isAuthpassed());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Pauses transcoding with ml_ts_pause=1 and a delay from pauseTime. This mirrors
     * backgroundTaskPauseMedialibScaning but uses subfunc=transcode.
     */
    public void backgroundTaskPauseMedialibTranscode(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String pauseTime) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // pauseTime is inserted raw into ml_ts_delay. Example: "60" gives
            // "...ml_ts_pause=1&ml_ts_delay=60&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=transcode&apply=1&ml_ts_pause=1&ml_ts_delay=%s&sid=%s",
                    serverHost, String.valueOf(port), pauseTime, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    DebugLog.log("isAuthpassed = " + cmd.isAuthpassed());
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops one external-drive backup job by sending qs_act=job_stop to the same CGI and subfunc
     * that getBackupExtDriveInfo lists from. The reply is parsed into
     * XMLGettersSettersBackgroundTaskControl.
     */
    public void backgroundTaskStopExternal(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String jobName) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // jobName is placed into name_hidden_job_id without encoding. A name containing "&",
            // "=" or spaces must be encoded by the caller, or it will split or break the query.
            destUrl = String.format("://%s:%s/cgi-bin/backup/extdriverequest.cgi?subfunc=back_to_ext&qs_act=job_stop&name_hidden_job_id=%s&sid=%s",
                    serverHost, String.valueOf(port), jobName, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops one job of the kind getBackupRTRRInfo lists, through qsyncrequest.cgi with
     * qs_act=job_stop. The identifier goes into the same name_hidden_job_id parameter the
     * external-drive stop uses.
     */
    public void backgroundTaskStopRTRR(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String jobName) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // Example: jobName "job1" with host nas1, port 8080 and sid s1 gives
            // "://nas1:8080/cgi-bin/backup/qsyncrequest.cgi?subfunc=remote_rep&qs_act=job_stop&name_hidden_job_id=job1&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/backup/qsyncrequest.cgi?subfunc=remote_rep&qs_act=job_stop&name_hidden_job_id=%s&sid=%s",
                    serverHost, String.valueOf(port), jobName, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops a job identified by its process id, using backupRequest.cgi with stop_start=1 and
     * action=0. backgroundTaskStopNasToNas builds exactly the same URL from its PID argument.
     */
    public void backgroundTaskStopRsync(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String PID) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // PID is inserted raw into bk_pid. Example: PID "4321" gives
            // "...stop_start=1&action=0&bk_pid=4321&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/backup/backupRequest.cgi?subfunc=remote_rep&stop_start=1&action=0&bk_pid=%s&sid=%s",
                    serverHost, String.valueOf(port), PID, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Sends the same request as backgroundTaskStopRsync, including the same CGI, subfunc,
     * stop_start, action and bk_pid parameters. The only difference between the two is the method
     * name the caller uses.
     */
    public void backgroundTaskStopNasToNas(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String PID) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // The server can only tell which job to stop from the bk_pid value, so the PID must
            // belong to the NAS-to-NAS job being stopped.
            destUrl = String.format("://%s:%s/cgi-bin/backup/backupRequest.cgi?subfunc=remote_rep&stop_start=1&action=0&bk_pid=%s&sid=%s",
                    serverHost, String.valueOf(port), PID, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops a LUN backup job through lunbackup.cgi with subfunc=iscsi and act=job_stop. The reply
     * is parsed into the shared background-task control class.
     */
    public void backgroundTaskStopLUN(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String lunId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // lunId is inserted raw into the Job parameter. Example: lunId "2" gives
            // "...act=job_stop&Job=2&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/disk/lunbackup.cgi?subfunc=iscsi&act=job_stop&Job=%s&sid=%s",
                    serverHost, String.valueOf(port), lunId ,session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops a cloud backup job by connection name, using backupRequest.cgi with
     * subfunc=cloudbackup and the stop value fixed in the format string.
     */
    public void backgroundTaskStopAMAZON3(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String connectName) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // connectName is inserted raw into name. A connection name containing spaces or "&"
            // must be encoded by the caller before this call.
            destUrl = String.format("://%s:%s/cgi-bin/backup/backupRequest.cgi?subfunc=cloudbackup&amazons3=stop&name=%s&sid=%s",
                    serverHost, String.valueOf(port), connectName, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Cancels an app package download through appRequest.cgi with subfunc=qpkg, apply=7 and
     * action=cancel_download. The package name is passed as qname.
     */
    public void backgroundTaskStopAppCenter(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String qpkgName) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // Example: qpkgName "pkgA" with host nas1, port 8080 and sid s1 gives
            // "://nas1:8080/cgi-bin/application/appRequest.cgi?subfunc=qpkg&apply=7&action=cancel_download&qname=pkgA&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=qpkg&apply=7&action=cancel_download&qname=%s&sid=%s",
                    serverHost, String.valueOf(port), qpkgName, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops a running volume check through disk_manage.cgi with func=volume_check_stop. The result
     * is parsed into XMLGettersSettersBackgroundTaskControl.
     */
    public void backgroundTaskStopVolume(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String volumeId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // volumeId is inserted raw into volumeID. The capital letters in the parameter name
            // are part of the fixed format string.
            destUrl = String.format("://%s:%s/cgi-bin/disk/disk_manage.cgi?func=volume_check_stop&volumeID=%s&sid=%s",
                    serverHost, String.valueOf(port), volumeId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops an antivirus job through appRequest.cgi with subfunc=antivirus and to_do=stop_job.
     */
    public void backgroundTaskStopAntivirus(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String jobId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // jobId is inserted raw into JobID. Example: jobId "7" gives
            // "...to_do=stop_job&JobID=7&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=antivirus&to_do=stop_job&JobID=%s&sid=%s",
                    serverHost, String.valueOf(port), jobId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Removes one file from the media-library queue through ml_queue_del_file. This is the only
     * stop method that URL-encodes its argument.
     */
    public void backgroundTaskStopMediaLib(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String fullPath) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        // _fullPath starts as "", so if encoding fails, the request is still sent with an empty
        // ml_queue_del_file value. Here the encoding runs inside the outer try, unlike in the pair
        // methods.
        String _fullPath = "";
        try {
            try {
                // The path is encoded in full, including "/". Example: "/Multimedia/a b.jpg"
                // becomes "%2FMultimedia%2Fa+b.jpg" and then, through replaceBlank,
                // "%2FMultimedia%2Fa%20b.jpg".
                _fullPath = URLEncoder.encode(fullPath, ENC);
                _fullPath = replaceBlank(_fullPath);
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
            }
            // fullPath must be non-null for the encode step to work. The encoded value is the only
            // caller-supplied part of this URL.
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=medialib&apply=1&ml_queue_del_file=%s&sid=%s",
                    serverHost, String.valueOf(port), _fullPath, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Ends a media-library task by sending kill_rtt_task with the given fileName. Unlike
     * backgroundTaskStopMediaLib, the value is not URL-encoded.
     */
    public void backgroundTaskStopMediaLibRTT(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String fileName) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());

        try {
            // fileName is inserted raw. A name containing spaces, "&" or "#" must be encoded by
            // the caller, or the query will be cut short or split.
            destUrl = String.format("://%s:%s/cgi-bin/application/appRequest.cgi?subfunc=medialib&apply=1&kill_rtt_task=%s&sid=%s",
                    serverHost, String.valueOf(port), fileName, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops a bad-block scan through disk_manage.cgi with func=scan_bad_block and enable=0. The
     * disk is chosen by diskID.
     */
    public void backgroundTaskStopBlockScanning(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String diskId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // Example: diskId "1" with host nas1, port 8080 and sid s1 gives
            // "://nas1:8080/cgi-bin/disk/disk_manage.cgi?func=scan_bad_block&enable=0&diskID=1&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/disk/disk_manage.cgi?func=scan_bad_block&enable=0&diskID=%s&sid=%s",
                    serverHost, String.valueOf(port), diskId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Stops a SMART test through qsmart.cgi with func=stoptest and type=2. The disk is identified
     * by hdno. backgroundTaskStopHDSmartStorageV2 takes the same kind of argument but sends it
     * under a different parameter name.
     */
    public void backgroundTaskStopHDSmart(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String hdId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // hdId is inserted raw into hdno. Example: "3" gives
            // "...func=stoptest&type=2&hdno=3&sid=s1".
            destUrl = String.format("://%s:%s/cgi-bin/disk/qsmart.cgi?func=stoptest&type=2&hdno=%s&sid=%s",
                    serverHost, String.valueOf(port), hdId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }

    /**
     * Variant of backgroundTaskStopHDSmart that sends kick=1, type=1 and the id as dev_id instead
     * of hdno. Choose between the two methods based on which identifier the caller holds.
     */
    public void backgroundTaskStopHDSmartStorageV2(QCL_Session session, ResultEventObjectListener ResultEvent, QBW_CommandResultController controller, String hdId) {
        if(controller!=null && controller.isCancelled()) {
            return;
        }
        String[] reqResult = null;
        boolean isHttps = true;
        String serverHost = session.getServerHost();
        int port = session.getPortInt();
        String destUrl = "";
        if(session.getSSL().equals("https://")){
            isHttps = true;
        }else{
            isHttps = false;
        }

        DebugLog.log("session.getServerHost() = " + session.getServerHost());
        DebugLog.log("session.getPortInt() = " + session.getPortInt());
        DebugLog.log("session.getSid() = " + session.getSid());
        try {
            // hdId goes raw into dev_id. Example: "0:1" gives
            // "...func=stoptest&kick=1&type=1&dev_id=0:1&sid=s1", because no encoding is applied
            // to the colon.
            destUrl = String.format("://%s:%s/cgi-bin/disk/qsmart.cgi?func=stoptest&kick=1&type=1&dev_id=%s&sid=%s",
                    serverHost, String.valueOf(port), hdId, session.getSid());
            DebugLog.log("destUrl = " + destUrl);
            if(controller != null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("");

            reqResult = com.zendavel.qdk.qtshttpapi.photostation.HelperFunction.Command_Execution(destUrl, isHttps, context, TIMEOUT, controller,session.getServer());

            if(controller!=null && controller.isCancelled()) {
                return;
            }
            DebugLog.log("result[0] = " + reqResult[0]);
            if(reqResult[0] != null) {

                ByteArrayInputStream bis = new ByteArrayInputStream(reqResult[0].getBytes());
                try {
                    XMLGettersSettersBackgroundTaskControl cmd = new XMLGettersSettersBackgroundTaskControl();
                    cmd = (XMLGettersSettersBackgroundTaskControl) new QCL_SaxXMLParser(reqResult[0].getBytes(), cmd).getParseData();
                    ResultEvent.executeFinished(1, cmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ResultEvent.executeFinished(8, null);
                }
            }else{
                ResultEvent.executeFinished(8, null);
            }
            if (controller != null)
                controller.setErrorCode(80);
        } catch(Exception ex){
            DebugLog.log(ex);
            if(controller!=null) controller.setErrorCode(88);
        }
    }
}
