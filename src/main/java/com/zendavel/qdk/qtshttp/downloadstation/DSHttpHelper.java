/*
 * Sends files to a server as multipart/form-data POST requests over HttpURLConnection and returns
 * the response body as text. uplaodFile chooses plain HTTP or HTTPS from the session. For HTTPS it
 * passes the connection through setSSLConnectionInfo before use, then streams the file between a
 * fixed multipart head and tail. The static serverID and keepCertificateInDB set by
 * setConnectionInfo are shared by every caller and read only by the shorter setSSLConnectionInfo
 * overloads. uploadFileTest posts a per-pixel byte array built from a decoded image to a URL given
 * in full.
 */
package com.zendavel.qdk.qtshttp.downloadstation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class DSHttpHelper {
    /**
     * Shared process-wide; stays empty and false until setConnectionInfo runs, and a later call
     * replaces both values for every caller.
     */
    private static String serverID = "";
    private static boolean keepCertificateInDB = false;

    public static void setConnectionInfo(String serverID, boolean keepCertificateInDB){
        DSHttpHelper.serverID = serverID;
        DSHttpHelper.keepCertificateInDB = keepCertificateInDB;
    }

    /**
     * Returns a response with code 0 and the joined body lines when the server answers 200, or an
     * empty body for any other status; timeout, EOF, handshake and other I/O errors are rethrown,
     * while any other exception is only logged and also yields an empty body.
     */
    public static QtsHttpResponse uplaodFile(QtsHttpSession session, String cgiPath, String filePath, QtsHttpCancelController cancelController) throws Exception{
        // The boundary is 40 characters, so the opening delimiter line is 44 bytes and the closing
        // tail is 50 bytes.
        String BOUNDARY = "------WebKitFormBoundary" + "giDSO8qQfJyuOPMm";

        HttpURLConnection conn             = null;
        DataOutputStream dos                 = null;

        StringBuilder response = null;
        int res = 0;
        BufferedReader inputStream = null;
        try
        {
            if( !session.isSecureConnection()){
                String urlString = "http://" + session.getHostName()+":" + Integer.toString(session.getPortNum())+ "/" + cgiPath;
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
            }else{
                String urlString = "https://" + session.getHostName()+":" + Integer.toString(session.getSSLPortNum())+ "/" + cgiPath;
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();
                // Uses the session's own server ID and certificate flag, not the static values
                // from setConnectionInfo.
                setSSLConnectionInfo((HttpsURLConnection)conn,session.getServerID(),session.isKeepCertificate());
            }

            String                 entityBoundaryString         = BOUNDARY;

            int maxBufferSize = 4096;
            // Takes the text after the last separator, so /sdcard/a.torrent gives a.torrent; with
            // no separator lastIndexOf is -1 and the whole path is used.
            String  fileName=filePath.substring(filePath.lastIndexOf(File.separatorChar)+1, filePath.length());

            String requestHeaderContent = String.format("Content-Disposition: form-data; name=\"file\"; filename=\"%s\"", fileName);
            requestHeaderContent = requestHeaderContent + "\r\n" + "Content-Type: application/x-bittorrent" + "\r\n\r\n";

            String requestHeader = "--" + BOUNDARY + "\r\n" ;
            File srcFile = new File(filePath) ;

            String requestTailer = "\r\n--" + BOUNDARY + "--\r\n\r\n";

            DebugLog.log("requestHeader : " + requestHeader) ;
            DebugLog.log("requestHeaderContent : " + requestHeaderContent) ;
            DebugLog.log("requestTailer : " + requestTailer) ;
            long src_length=srcFile.length();

            byte[] buffer = new byte[maxBufferSize];
            int  byteRead = 0;
            long byteReadCount=0;

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setReadTimeout(session.getTimeOutMilliseconds());
            conn.setConnectTimeout(session.getTimeOutMilliseconds());
            // Declares the body size before writing: 44 delimiter bytes plus the UTF-8 disposition
            // block plus the file length plus 50 tail bytes, which has to equal what is written
            // below.
            conn.setRequestProperty("Content-Length", String.valueOf(requestHeader.getBytes("UTF-8").length+requestHeaderContent.getBytes("UTF-8").length+(int) src_length+requestTailer.getBytes("UTF-8").length));
            conn.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8;boundary=" + entityBoundaryString);
            conn.setRequestProperty("User-agent", session.getAgentName());
            conn.setRequestProperty("Connection", "Keep-Alive");

            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(requestHeader.getBytes("UTF-8"));
            dos.write(requestHeaderContent.getBytes("UTF-8"));

            // Reads the file in 4096-byte chunks; the loop ends at end of file, once the counted
            // bytes reach the length measured earlier, or when the cancel controller reports
            // cancellation, and the tail is written after the loop in each of these cases.
            RandomAccessFile file=new RandomAccessFile(srcFile,"r");
            file.seek(0);

            while (!cancelController.isCancelled())   {
                byteRead = file.read(buffer);
                if(byteRead == -1 || byteReadCount >= src_length) {
                    break;
                }
                byteReadCount+=byteRead;
                dos.write(buffer, 0, byteRead);
            }
            file.close();

            dos.write(requestTailer.getBytes("UTF-8"));
            dos.flush() ;
            dos.close() ;

            res = conn.getResponseCode() ;

            if( res == HttpURLConnection.HTTP_OK )
            {
                DebugLog.log("HTTP_OK : ") ;
                inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream())) ;
                response = new StringBuilder() ;
                String line;
                // readLine drops line breaks, so a multi-line reply comes back joined into one
                // string with no separators.
                while ((line = inputStream.readLine()) != null) {
                    response.append(line) ;
                }
                DebugLog.log("response : " + response.toString().trim()) ;
            }
        }
        catch (SocketTimeoutException e){
            e.printStackTrace();
            throw e;
        }
        catch (EOFException e){
            e.printStackTrace();
            throw e;
        }
        catch (SSLHandshakeException e){
            e.printStackTrace();
            throw e;
        }
        catch (IOException e){
            e.printStackTrace();
            throw e;
        }
        catch (Exception e){
            DebugLog.log(e.getMessage());
        }finally {
            try {
                if (inputStream != null) inputStream.close();
                if (dos != null) dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(conn!=null)conn.disconnect();
        }

        String strReturn = "";
        if(response!=null)strReturn = response.toString();

        return new QtsHttpResponse(0,strReturn);

    }
    /**
     * Applies SSL settings using the static serverID and keepCertificateInDB, so setConnectionInfo
     * needs to run first or the empty and false defaults are used.
     */
    public static void setSSLConnectionInfo(HttpsURLConnection conn){ setSSLConnectionInfo(conn, keepCertificateInDB); }

    /**
     * Any exception from building or applying HttpRequestSSLUtil is logged and swallowed, so the
     * connection goes on with whatever settings it already had.
     */
    public static void setSSLConnectionInfo(HttpsURLConnection conn, boolean keepCertificate){
        try {
            HttpRequestSSLUtil ssl = new HttpRequestSSLUtil(null,serverID,keepCertificate);
            ssl.setConnectionInfo(conn);
        }catch (Exception e){
            DebugLog.log(e);
        }
    }
    public static void setSSLConnectionInfo(HttpsURLConnection conn, String serverID, boolean keepCertificate){
        try {
            HttpRequestSSLUtil ssl = new HttpRequestSSLUtil(null,serverID,keepCertificate);
            ssl.setConnectionInfo(conn);
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Returns the reply lines, each followed by a newline, or an empty string if anything fails;
     * cgiPath is used here as the complete URL, and none of this class's SSL setup is applied.
     */
    public static String uploadFileTest(QtsHttpSession session, String cgiPath, String filePath, QtsHttpCancelController cancelController) throws Exception{
        // decodeFile returns null for a missing or undecodable file; the first getWidth call then
        // throws inside the try, and the method returns an empty string.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        String tempName = "*****",  attachmentName = "attachments[]", attachmentFileName;
        String crlf = "\r\n";
        String twoHyphens = "--";
        String boundary = tempName;



        HttpURLConnection connection = null;
        String serverResponseMessage="";
        InputStream responseStream = null;
            try {

                attachmentFileName = filePath.substring(filePath.lastIndexOf(File.separatorChar)+1, filePath.length());
                URL url = new URL(cgiPath);
                connection = (HttpURLConnection) url.openConnection();

                connection.setUseCaches(false);
                connection.setDoOutput(true);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
                request.writeBytes(crlf);
                // one byte per pixel: bit 7 of the pixel's blue channel
                int size = bitmap.getWidth() * bitmap.getHeight();
                byte[] byteArray = new byte[size];
                // Stores pixels row by row at y * width + x, each as 0 or 1; for a width of 3,
                // pixel (2,1) lands at index 5, and a pixel value of 0xFF0000FF gives (0xFF0000FF
                // & 0x80) >> 7 = 1.
                for(int x = 0;x < bitmap.getWidth(); x++){
                    for( int y = 0;y < bitmap.getHeight(); y++){
                        byteArray[y * bitmap.getWidth() + x] = (byte)((bitmap.getPixel(x,y)& 0x80)>>7);
                    }
                }

                // Writes the raw pixel bytes, then CRLF, then the closing delimiter, whose two
                // trailing hyphens end the multipart body.
                request.write(byteArray);
                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + boundary +twoHyphens + crlf);

                request.flush();
                request.close();

                responseStream = new BufferedInputStream(connection.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                String line = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();

                serverResponseMessage = stringBuilder.toString();

            } catch (Exception e) {
                DebugLog.log(e.getMessage());
            } finally {
                // Closing the response stream here can itself throw an IOException, which reaches
                // the caller because the method declares throws Exception.
                if(responseStream!=null)responseStream.close();
                if(connection!=null)connection.disconnect();
            }
            return serverResponseMessage;
    }

}
