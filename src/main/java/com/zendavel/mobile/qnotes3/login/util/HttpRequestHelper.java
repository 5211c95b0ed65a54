/*
 * Sends blocking HTTP and HTTPS GET and POST requests and either returns the response body as text
 * or hands back an open POST connection for the caller to read. Each request method first picks
 * plain or TLS handling from a session or server's getSSL string, a URL prefix or an explicit
 * flag. Only the TLS path calls CommonResource.setConnectionInfo, passing a server unique ID (or,
 * in one overload, the URL) and a certificate-pass flag. The string-returning methods share one
 * shape: configure, connect or write the body, read the response line by line, log any exception
 * through DebugLog and disconnect in finally. String-returning overloads without a time argument
 * use 30 seconds, and session-based ones raise that to 60 for login methods 5 and 6.
 */
package com.zendavel.mobile.qnotes3.login.util;

import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds only static methods and two final constants, so there is no per-call state here beyond
 * local variables.
 */
public class HttpRequestHelper {

    /**
     * Integer tags for the two request kinds; the methods below choose GET or POST by which method
     * is called, not by these values.
     */
    public final static int GET=0;
    public final static int POST=1;

    /**
     * Issues a GET with 30-second timeouts, choosing TLS by server.getSSL() rather than by the
     * URL's scheme. Returns the body with each line ending in \n, an empty string when nothing was
     * read, or partial text if reading failed midway.
     */
    public static String get(String url, QCL_Server server){
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;
        try
        {
            if (server.getSSL().equals("https://")) {
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                // Called right after openConnection and before connect, so whatever it sets on the
                // connection is in place before the connection is opened.
                CommonResource.setConnectionInfo(urlConnInsecure, server.getUniqueID(), server.isSslCertificatePass(), null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(false);
                urlConnInsecure.setRequestMethod("GET");
                // 30 * 1000 = 30000 ms, applied both to establishing the connection and to each
                // blocking read.
                urlConnInsecure.setConnectTimeout(30 * 1000);
                urlConnInsecure.setReadTimeout(30 * 1000);
                urlConnInsecure.connect();
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            } else {
                // The plain branch skips CommonResource; an https URL here still opens, since
                // HttpsURLConnection extends HttpURLConnection, but gets no setConnectionInfo
                // call.
                urlConn = (HttpURLConnection) new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(false);
                urlConn.setRequestMethod("GET");
                urlConn.setConnectTimeout(30 * 1000);
                urlConn.setReadTimeout(30 * 1000);
                urlConn.connect();
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }

            strBuilder = new StringBuilder();
            String inputLine = null;
            // readLine strips \r\n, \n or \r and each line gets \n back, so "a\r\nb" becomes
            // "a\nb\n"; a last line without a terminator gains one.
            while ((inputLine = in.readLine()) != null) {
                strBuilder.append(inputLine + "\n");
            }

            in.close();
        }
        catch (Exception exp)
        {
            // Any failure, including a timeout or an HTTP status of 400 or above (getInputStream
            // throws IOException for those), is only logged; the caller sees just the returned
            // text.
            DebugLog.log(exp);
        }
        finally
        {
            // Only one of the two connections is non-null per call, decided by the branch taken.
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        // strBuilder stays null only if an exception came before the read loop, which yields "";
        // an empty response body also yields "" from an empty builder.
        return (strBuilder != null) ? strBuilder.toString() : "";
    }

    /**
     * Delegates with a 30-second timeout.
     */
    public static String get(String url, String uniqueID){
        return get(url,uniqueID,30);
    }

    /**
     * Variant keyed by a bare unique ID: TLS is chosen by the URL prefix and the certificate-pass
     * argument is fixed to true. time is in seconds, so time = 15 gives 15000 ms for connect and
     * read; 0 means no timeout under HttpURLConnection's rules, and a negative value throws inside
     * the try and returns "".
     */
    public static String get(String url, String uniqueID,int time){
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;
        try
        {
            if (url.startsWith("https")) {
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                CommonResource.setConnectionInfo(urlConnInsecure, uniqueID, true, null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(false);
                urlConnInsecure.setRequestMethod("GET");
                urlConnInsecure.setConnectTimeout(time * 1000);
                urlConnInsecure.setReadTimeout(time * 1000);
                urlConnInsecure.connect();
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            } else {
                urlConn = (HttpURLConnection) new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(false);
                urlConn.setRequestMethod("GET");
                urlConn.setConnectTimeout(time * 1000);
                urlConn.setReadTimeout(time * 1000);
                urlConn.connect();
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }

            strBuilder = new StringBuilder();
            String inputLine = null;
            while ((inputLine = in.readLine()) != null) {
                strBuilder.append(inputLine + "\n");
            }

            in.close();
        }
        catch (Exception exp)
        {
            DebugLog.log(exp);
        }
        finally
        {
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        return (strBuilder != null) ? strBuilder.toString() : "";
    }

    /**
     * Delegates with a 30-second timeout, which the callee replaces with 60 for login methods 5
     * and 6.
     */
    public static String get(String url,QCL_Session session){
        return get(url,session,30);
    }

    /**
     * Session-based GET; TLS choice and certificate settings come from the session and its server,
     * and time applies only outside login methods 5 and 6. For example, method 2 with time = 10
     * gets 10000 ms, while method 5 gets 60000 ms whatever time is.
     */
    public static String get(String url,QCL_Session session,int time){
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;
        try
        {
            if(session.getSSL().equals("https://")){
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(false);
                urlConnInsecure.setRequestMethod("GET");
                // login methods 5 and 6 always get a 60 second timeout
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6) {
                    urlConnInsecure.setConnectTimeout(60 * 1000);
                    urlConnInsecure.setReadTimeout(60 * 1000);
                }else {
                    urlConnInsecure.setConnectTimeout(time * 1000);
                    urlConnInsecure.setReadTimeout(time * 1000);
                }
                urlConnInsecure.connect();
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            }else{
                urlConn = (HttpURLConnection) new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(false);
                urlConn.setRequestMethod("GET");
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
                    urlConn.setConnectTimeout(60 * 1000);
                    urlConn.setReadTimeout(60 * 1000);
                }else {
                    urlConn.setConnectTimeout(time * 1000);
                    urlConn.setReadTimeout(time * 1000);
                }
                urlConn.connect();
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }

            strBuilder = new StringBuilder();
            String inputLine = null;
            while ((inputLine = in.readLine()) != null)
            {
                strBuilder.append(inputLine + "\n");
            }

            in.close();
        }
        catch (Exception exp)
        {
            DebugLog.log(exp);
        }
        finally
        {
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        return (strBuilder != null) ? strBuilder.toString() : "";
    }

    /**
     * Like the session GET, but the caller's isSsl flag picks the branch instead of
     * session.getSSL(), and the timeout outside login methods 5 and 6 is fixed at 30 seconds.
     */
    public static String get(String url,QCL_Session session,boolean isSsl){
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;
        try
        {
            // With isSsl true, url must open an HttpsURLConnection; a plain http URL makes the
            // cast throw ClassCastException, which is caught and turns into "".
            if(isSsl){
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(false);
                urlConnInsecure.setRequestMethod("GET");
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6) {
                    urlConnInsecure.setConnectTimeout(60 * 1000);
                    urlConnInsecure.setReadTimeout(60 * 1000);
                }else {
                    urlConnInsecure.setConnectTimeout(30 * 1000);
                    urlConnInsecure.setReadTimeout(30 * 1000);
                }
                urlConnInsecure.connect();
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            }else{
                urlConn = (HttpURLConnection)new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(false);
                urlConn.setRequestMethod("GET");
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
                    urlConn.setConnectTimeout(60 * 1000);
                    urlConn.setReadTimeout(60 * 1000);
                }else {
                    urlConn.setConnectTimeout(30 * 1000);
                    urlConn.setReadTimeout(30 * 1000);
                }
                urlConn.connect();
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }
            strBuilder = new StringBuilder();
            String inputLine = null;
            while ((inputLine = in.readLine()) != null)
            {
                strBuilder.append(inputLine + "\n");
            }

            in.close();
        }
        catch (Exception exp)
        {
            DebugLog.log(exp);
        }
        finally
        {
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        return (strBuilder != null) ? strBuilder.toString() : "";
    }


    /**
     * Delegates with a 30-second timeout.
     */
    public static String post(String url, QCL_Session session, String postData){
        return post(url,session,postData,30);
    }

    /**
     * Session-based POST of postData encoded as UTF-8. A null postData still sends a POST with an
     * empty body: the output stream is opened either way, but nothing is written and no fixed
     * length is set.
     */
    public static String post(String url, QCL_Session session, String postData, int time){
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;

        // Logs the length in UTF-16 chars, not bytes sent: "héllo" logs 5 but sends 6 UTF-8 bytes.
        if(postData != null){
            int postLen = postData.length();
            DebugLog.log("postData.length(): " + postLen);
        }

        try
        {
            if(session.getSSL().equals("https://")){
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(true);
                urlConnInsecure.setRequestMethod("POST");
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
                    urlConnInsecure.setConnectTimeout(60 * 1000);
                    urlConnInsecure.setReadTimeout(60 * 1000);
                }else {
                    urlConnInsecure.setConnectTimeout(time * 1000);
                    urlConnInsecure.setReadTimeout(time * 1000);
                }
                // Encoding comes before setFixedLengthStreamingMode because the declared length
                // must equal the byte count, not postData.length(); a mismatch makes the request
                // fail when the body is written or completed.
                byte[] sendData = (postData != null) ? postData.getBytes("UTF-8") : null;
                if(postData != null){
                    // Must be set before getOutputStream, which connects; once connected,
                    // HttpURLConnection rejects this call with IllegalStateException.
                    urlConnInsecure.setFixedLengthStreamingMode(sendData.length);
                }

                // getOutputStream implicitly connects, which is why POST paths have no explicit
                // connect call; it needs the setDoOutput(true) above or it throws.
                DataOutputStream printout = new DataOutputStream(urlConnInsecure.getOutputStream());
                // The body is written before getInputStream on the next lines, which completes the
                // request and blocks until the response arrives.
                if(postData != null){
                    printout.write(sendData);
                }
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            }else{
                urlConn = (HttpURLConnection)new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
                    urlConn.setConnectTimeout(60 * 1000);
                    urlConn.setReadTimeout(60 * 1000);
                }else {
                    urlConn.setConnectTimeout(time * 1000);
                    urlConn.setReadTimeout(time * 1000);
                }
                byte[] sendData = (postData != null) ? postData.getBytes("UTF-8") : null;
                if(postData != null){
                    urlConn.setFixedLengthStreamingMode(sendData.length);
                }

                DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
                if(postData != null){
                    printout.write(sendData);
                }
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }

            strBuilder = new StringBuilder();
            String inputLine = null;
            while ((inputLine = in.readLine()) != null)
            {
                strBuilder.append(inputLine + "\n");
            }

            in.close();
        }
        catch (Exception exp)
        {
            DebugLog.log(exp);
        }
        finally
        {
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        return (strBuilder != null) ? strBuilder.toString() : "";
    }

    /**
     * POST whose encoding is chosen by utf8: true gives UTF-8, and false gives the platform
     * default charset via getBytes(). Unlike the timed overload, a null postData returns ""
     * without any network call, and timeouts are 30 seconds outside login methods 5 and 6.
     */
    public static String post(String url, QCL_Session session, String postData, boolean utf8){
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;

        if(postData == null){
            return "";
        }

        try
        {
            byte[] sendData = null;
            if(utf8){
                sendData = postData.getBytes("UTF-8");
            } else {
                sendData = postData.getBytes();
            }

            if(sendData == null){
                return "";
            }

            if(session.getSSL().equals("https://")){
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(true);
                urlConnInsecure.setRequestMethod("POST");
                if(session.getLoginMethod() == 5 || session.getLoginMethod()==6){
                    urlConnInsecure.setConnectTimeout(60 * 1000);
                    urlConnInsecure.setReadTimeout(60 * 1000);
                }else {
                    urlConnInsecure.setConnectTimeout(30 * 1000);
                    urlConnInsecure.setReadTimeout(30 * 1000);
                }
                if(postData != null){
                    // The length is the encoded byte count, so with utf8 true a single "€" counts
                    // as 3 bytes.
                    urlConnInsecure.setFixedLengthStreamingMode(sendData.length);
                }

                DataOutputStream printout = new DataOutputStream(urlConnInsecure.getOutputStream());
                if(postData != null){
                    printout.write(sendData);
                }
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            }else{
                urlConn = (HttpURLConnection)new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");
                if(session.getLoginMethod() == 5 || session.getLoginMethod()==6){
                    urlConn.setConnectTimeout(60 * 1000);
                    urlConn.setReadTimeout(60 * 1000);
                }else {
                    urlConn.setConnectTimeout(30 * 1000);
                    urlConn.setReadTimeout(30 * 1000);
                }
                if(postData != null){
                    urlConn.setFixedLengthStreamingMode(sendData.length);
                }

                DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
                if(postData != null){
                    printout.write(sendData);
                }
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }

            strBuilder = new StringBuilder();
            String inputLine = null;
            while ((inputLine = in.readLine()) != null)
            {
                strBuilder.append(inputLine + "\n");
            }

            in.close();
        }
        catch (Exception exp)
        {
            DebugLog.log(exp);
        }
        finally
        {
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        return (strBuilder != null) ? strBuilder.toString() : "";
    }

    /**
     * POST with the branch forced by isSsl and the body always UTF-8; a null postData returns ""
     * before any connection is opened.
     */
    public static String post(String url, QCL_Session session, boolean isSsl, String postData)
    {
        BufferedReader in = null;
        HttpsURLConnection urlConnInsecure = null;
        HttpURLConnection urlConn = null;
        StringBuilder strBuilder = null;

        if(postData == null){
            return "";
        }

        try
        {
            byte[] sendData = postData.getBytes("UTF-8");
            if(sendData == null){
                return "";
            }

            if(isSsl){
                urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
                CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                urlConnInsecure.setUseCaches(false);
                urlConnInsecure.setDoInput(true);
                urlConnInsecure.setDoOutput(true);
                urlConnInsecure.setRequestMethod("POST");
                if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
                    urlConnInsecure.setConnectTimeout(60 * 1000);
                    urlConnInsecure.setReadTimeout(60 * 1000);
                }else {
                    urlConnInsecure.setConnectTimeout(30 * 1000);
                    urlConnInsecure.setReadTimeout(30 * 1000);
                }
                // Set unconditionally here because postData was checked non-null; the length is in
                // bytes, so "ab" gives 2.
                urlConnInsecure.setFixedLengthStreamingMode(sendData.length);
                DataOutputStream printout = new DataOutputStream(urlConnInsecure.getOutputStream());
                printout.write(sendData);
                in = new BufferedReader(new InputStreamReader(urlConnInsecure.getInputStream()));
            }else{
                urlConn = (HttpURLConnection)new URL(url).openConnection();
                urlConn.setUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setRequestMethod("POST");
                if(session.getLoginMethod() == 5 || session.getLoginMethod()==6){
                    urlConn.setConnectTimeout(60 * 1000);
                    urlConn.setReadTimeout(60 * 1000);
                }else {
                    urlConn.setConnectTimeout(30 * 1000);
                    urlConn.setReadTimeout(30 * 1000);
                }
                urlConn.setFixedLengthStreamingMode(sendData.length);
                DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
                printout.write(sendData);
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }

            strBuilder = new StringBuilder();
            String inputLine = null;
            while ((inputLine = in.readLine()) != null)
            {
                strBuilder.append(inputLine + "\n");
            }
            in.close();
        }
        catch (Exception exp)
        {
            DebugLog.log(exp);
        }
        finally
        {
            if(urlConn != null){
                urlConn.disconnect();
            }
            if(urlConnInsecure != null) {
                urlConnInsecure.disconnect();
            }
        }
        return (strBuilder != null) ? strBuilder.toString() : "";
    }

    /**
     * Opens a POST, writes the body and returns the live connection without reading the response,
     * so the caller must read it (getResponseCode or getInputStream) and disconnect. Returns null
     * for a null postData, and IOExceptions propagate to the caller instead of being logged.
     */
    public static HttpURLConnection postAndGetConnection(String url, String postData) throws IOException{
        if(postData == null){
            return null;
        }

        // getBytes() with no argument uses the platform default charset, even though the Charset
        // header below names UTF-8.
        byte[] sendData = postData.getBytes();
        if(sendData == null){
            return null;
        }

        HttpURLConnection urlConn = null;
        HttpsURLConnection urlConnInsecure = null;

        // Only a URL starting with "http:" goes plain; every other URL is cast to
        // HttpsURLConnection, so a scheme whose connection is not HTTPS throws ClassCastException
        // to the caller.
        if(url.startsWith("http:")) {
            urlConn = (HttpURLConnection) new URL(url).openConnection();

        }else{
            urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
            // Passes the URL itself where other methods pass a server unique ID, with the
            // certificate-pass flag fixed to true.
            CommonResource.setConnectionInfo(urlConnInsecure, url, true, null);
            // Both branches converge on urlConn, so the shared setup below configures either kind
            // of connection.
            urlConn = urlConnInsecure;
        }
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestMethod("POST");
        // Timeouts are fixed at 60 seconds because this overload takes no time argument.
        urlConn.setReadTimeout(60 * 1000);
        urlConn.setConnectTimeout(60 * 1000);
        // Like the other fixed-length calls, this must come before getOutputStream connects.
        urlConn.setFixedLengthStreamingMode(sendData.length);
        urlConn.setRequestProperty("Charset", "UTF-8");
        // Declares the body as form data, so the server parses postData as key=value pairs joined
        // by &.
        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        // Connects and sends the body; the request completes when the caller reads the response.
        DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
        printout.write(sendData);
        return urlConn;
    }

    /**
     * Session variant: the branch is chosen by session.getSSL(), with certificate settings taken
     * from the session's server.
     */
    public static HttpURLConnection postAndGetConnection(String url,QCL_Session session,String postData) throws IOException{
        if(postData == null){
            return null;
        }

        byte[] sendData = postData.getBytes();
        if(sendData == null){
            return null;
        }

        HttpURLConnection urlConn = null;
        HttpsURLConnection urlConnInsecure = null;

        if(session.getSSL().equals("http://")) {
            urlConn = (HttpURLConnection) new URL(url).openConnection();

        }else{
            urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
            CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
            urlConn = urlConnInsecure;
        }
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestMethod("POST");
        // Both branches set 60 seconds, so the timeout is 60000 ms whatever the login method.
        if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
            urlConn.setReadTimeout(60 * 1000);
            urlConn.setConnectTimeout(60 * 1000);
        }else {
            urlConn.setReadTimeout(60 * 1000);
            urlConn.setConnectTimeout(60 * 1000);
        }
        urlConn.setFixedLengthStreamingMode(sendData.length);
        urlConn.setRequestProperty("Charset", "UTF-8");
        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConn.setRequestProperty("Connection", "Keep-Alive");

        DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
        printout.write(sendData);
        return urlConn;    }

    /**
     * Like the URL-based variant, but setConnectionInfo receives uniqueID, and a non-null header
     * map replaces the three default headers entirely.
     */
    public static HttpURLConnection postAndGetConnection(String url, String postData, String uniqueID, HashMap<String,String> header) throws IOException{
        if(postData == null){
            return null;
        }

        byte[] sendData = postData.getBytes();
        if(sendData == null){
            return null;
        }

        HttpURLConnection urlConn = null;
        HttpsURLConnection urlConnInsecure = null;

        if(url.startsWith("http:")) {
            urlConn = (HttpURLConnection) new URL(url).openConnection();

        }else{
            urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
            CommonResource.setConnectionInfo(urlConnInsecure, uniqueID, true, null);
            urlConn = urlConnInsecure;
        }
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestMethod("POST");
        urlConn.setReadTimeout(60 * 1000);
        urlConn.setConnectTimeout(60 * 1000);
        urlConn.setFixedLengthStreamingMode(sendData.length);
        // When header is given, Charset, Content-Type and Connection are sent only if the map
        // includes them; keys are applied in HashMap iteration order.
        if(header != null) {
            for (String data : header.keySet()) {
                urlConn.setRequestProperty(data, header.get(data));
            }
        }else{
            urlConn.setRequestProperty("Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
        }

        DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
        printout.write(sendData);
        return urlConn;
    }

    /**
     * Combines the inverted getSSL() test of the session overload with the header-replacement rule
     * of the uniqueID overload.
     */
    public static HttpURLConnection postAndGetConnection(String url,QCL_Session session,String postData, HashMap<String,String> header) throws IOException{
        if(postData == null){
            return null;
        }
        byte[] sendData = postData.getBytes();
        if(sendData == null){
            return null;
        }

        HttpURLConnection urlConn = null;
        HttpsURLConnection urlConnInsecure = null;
        if(session.getSSL().equals("http://")) {
            urlConn = (HttpURLConnection) new URL(url).openConnection();
        }else{
            urlConnInsecure = (HttpsURLConnection) new URL(url).openConnection();
            CommonResource.setConnectionInfo(urlConnInsecure, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
            urlConn = urlConnInsecure;
        }

        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestMethod("POST");
        // Both branches set 60 seconds, so the login method does not change the timeout.
        if(session.getLoginMethod()== 5 || session.getLoginMethod()==6){
            urlConn.setReadTimeout(60 * 1000);
            urlConn.setConnectTimeout(60 * 1000);
        }else {
            urlConn.setReadTimeout(60 * 1000);
            urlConn.setConnectTimeout(60 * 1000);
        }
        urlConn.setFixedLengthStreamingMode(sendData.length);
        if(header != null) {
            for (String data : header.keySet()) {
                urlConn.setRequestProperty(data, header.get(data));
            }
        }else{
            urlConn.setRequestProperty("Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
        }

        DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
        printout.write(sendData);
        return urlConn;    }

    /**
     * Turns each "+" into "%20", so "a+b+c" becomes "a%20b%20c"; other characters pass through,
     * and str must be non-null or contains throws NullPointerException.
     */
    public static String replaceBlank(String str)
    {
        String repl = str;
        // A string without "+" is returned as the same instance it came in as.
        if (repl.contains("+"))
        {
            repl = repl.replace("+","%20");
        }
        return repl;
    }
}
