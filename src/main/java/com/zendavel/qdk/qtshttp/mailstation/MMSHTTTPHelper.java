/*
 * Sends HTTP POST requests that upload a file as multipart form data or download a response into a
 * local file, choosing a plain or TLS connection from the session's secure flag. TLS connections
 * are set up through HttpRequestSSLUtil. The server ID and certificate flag come either from
 * static fields stored by setConnectionInfo or from the session itself. uploadFile streams the
 * file in chunks that a cancel controller can stop, then reads the status code on a worker thread
 * whose Future it hands to that controller. doDownloadFile posts a body and copies the reply to
 * disk, reporting the running byte count to an optional listener.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendavel.qdk.qtshttp.IQtsHttpTransferedProgressListener;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class MMSHTTTPHelper {
	/**
	 * Shared by every caller in the process and read only by the setSSLConnectionInfo overloads
	 * that take no server ID, so each upload through uploadFile uses whatever setConnectionInfo
	 * stored last.
	 */
	private static boolean keepCertificateInDB = false;
	private static String serverID = "";
	/**
	 * Builds the TLS helper with the stored serverID and the given certificate flag, applies it to
	 * the connection and sets the verifier state to 0. Any exception is logged and swallowed, and
	 * the caller then goes on with the connection as it is.
	 */
	public static void setSSLConnectionInfo(HttpsURLConnection httpsConnection,boolean isKeepCertificateInDB){
		try{
			HttpRequestSSLUtil httpReqSSLUtil = new HttpRequestSSLUtil(null,serverID,isKeepCertificateInDB);
			httpReqSSLUtil.setConnectionInfo(httpsConnection);
			httpReqSSLUtil.setVerifierState(0);
		}catch (Exception e) {
			DebugLog.log(e);
		}
	}
	/**
	 * Path used by uploadFile: both the server ID and the certificate flag come from the static
	 * fields.
	 */
	public static void setSSLConnectionInfo(HttpsURLConnection httpsConnection){
		setSSLConnectionInfo(httpsConnection, keepCertificateInDB);
	}
	/**
	 * Path used by doDownloadFile with values taken from the session; unlike the first overload,
	 * it does not call setVerifierState.
	 */
	public static void setSSLConnectionInfo(HttpsURLConnection httpsConnection, String sslServerID, boolean isKeepCertificate){
		try{
			new HttpRequestSSLUtil(null, sslServerID, isKeepCertificate).setConnectionInfo(httpsConnection);
		}catch (Exception e) {
			DebugLog.log(e);
		}
	}
	/**
	 * Replaces the process-wide values rather than per-session ones, so a later call changes TLS
	 * setup for every later upload.
	 */
	public static void setConnectionInfo(String serverID,boolean keepCertificateInDB){
		MMSHTTTPHelper.serverID = serverID;
		MMSHTTTPHelper.keepCertificateInDB = keepCertificateInDB;
	}
	/**
	 * Posts the image at srcPath as one multipart part whose body holds one byte per pixel, and
	 * returns the reply with each line ended by a newline. Any exception in the try block is
	 * logged and gives an empty string. The session and controller arguments are not read.
	 */
	public static String uploadFileTest(QtsHttpSession qtsHttpSession, String uploadUrl, String srcPath, QtsHttpCancelController controller) throws Exception{
		String boundary =  "*****";
		InputStream is = null;
		URL url = null;
		// If the file cannot be decoded this is null, and the NullPointerException at the first
		// getWidth call is caught below, so the method returns an empty string.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		HttpURLConnection connection = null;
		try {

			String end = "\r\n"; 
			String twoHyphens = "--"; 
			int index=srcPath.lastIndexOf (File.separatorChar);
			String srcFileName = srcPath.substring(index + 1,srcPath.length());
			 url = new URL( uploadUrl );

			 connection = (HttpURLConnection) url.openConnection();
			  connection.setUseCaches(false);
			  connection.setDoOutput(true);
			  connection.setRequestMethod("POST");
			  connection.setRequestProperty("Connection", "Keep-Alive");
			  connection.setRequestProperty("Cache-Control", "no-cache");
			  connection.setRequestProperty("Content-Type","multipart/form-data;boundary=" +boundary);

			  DataOutputStream ds = new DataOutputStream(connection.getOutputStream());

			  ds.writeBytes(twoHyphens + boundary + end);
			  ds.writeBytes("Content-Disposition: form-data; ");
			  ds.writeBytes("name=\"attachments[]\";filename=\"" + srcFileName +"\"" + end);
			  ds.writeBytes( end);  
				
			  // Pixels are stored row-major: in a 4-pixel-wide image, pixel (i=1, j=2) goes to
			  // index 2*4+1 = 9. Each byte is 0 or 1, taken from bit 7 of the ARGB int: 0xFF0000C0
			  // & 0x80 = 0x80, shifted right by 7 gives 1.
			  byte[] compressed = new byte[bitmap.getWidth()*bitmap.getHeight()];
              for(int i=0; i<bitmap.getWidth(); i++) {
                  for(int j=0; j<bitmap.getHeight(); j++) {
                   int bw = ( bitmap.getPixel(i, j) & 0x80) >> 7; //or some other appropriate way to rgb value to bw
                   compressed[j*bitmap.getWidth()+i]= (byte) bw;
                  }
              }  
			  ds.write(compressed);

			  ds.writeBytes(end);
			  // The closing delimiter "--*****--" ends the multipart body, so the server stops
			  // looking for more parts.
			  ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			  ds.flush();
			  ds.close();

			  is = new BufferedInputStream(connection.getInputStream());
		
			  BufferedReader br = new BufferedReader(new InputStreamReader(is));            
	            	
	          StringBuilder sb2 = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb2.append(line).append("\n"); 
            }
            br.close();
            return sb2.toString();
			  
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
			return "";

		} finally {			
			if(is != null){is.close();is = null;}
			if (connection != null) {
				connection.disconnect();
			}
			
		}
	}
		
	/**
	 * Uploads srcPath as the "attachments[]" part of a multipart POST with a precomputed
	 * Content-Length. A 200 reply gives code 0 with the reply lines joined without separators. Any
	 * other status, and any non-I/O exception (logged and dropped), gives code 0 with an empty
	 * body. I/O exceptions, including timeouts and TLS handshake failures, are logged and
	 * rethrown.
	 */
	public static QtsHttpResponse uploadFile(QtsHttpSession qtsHttpSession, String uploadUrl, String srcPath, QtsHttpCancelController controller) throws Exception{
		
		String twoHyphens = "--";
		String end = "\r\n";
		String boundary = "----WebKitFormBoundarykCf4Umj9A8lfTCEM";
		String requestHeader = twoHyphens + boundary + "\r\n";
		String requestTailer = end + twoHyphens + boundary + twoHyphens
				+ end + end;
		String fileName = null;
		String requestHeaderContent = null;
		byte[] buffer;
		int bufferSize;
		long uploadFileSize;
		
		HttpURLConnection connection = null;
		RandomAccessFile raf;
		DataOutputStream output = null;
		File uploadFile;
		BufferedReader bufReader = null;
		
		try {
			// Keeps the text after the last separator, so "/sdcard/a.jpg" becomes "a.jpg". With no
			// separator, lastIndexOf gives -1 and the whole path is kept.
			fileName = srcPath.substring(
					srcPath.lastIndexOf(File.separatorChar) + 1,
					srcPath.length());

			int index = fileName.lastIndexOf(".");
			if (index >= 0 && index < fileName.length() - 1) {
				fileName.substring(index + 1);
			}

			requestHeaderContent = String
					.format("Content-Disposition: form-data; name=\"attachments[]\"; filename=\"%s\"",
							fileName);

			requestHeaderContent = requestHeaderContent + "\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\n\r\n";

			uploadFile = new File(srcPath);
			DebugLog.log("requestHeader : " + requestHeader);
			DebugLog.log("requestHeaderContent : " + requestHeaderContent);
			DebugLog.log("requestTailer : " + requestTailer);
			uploadFileSize = uploadFile.length();
			bufferSize = 4096;
			buffer = new byte[bufferSize];
			
			// The cast to HttpsURLConnection only succeeds for an https URL, so the session's
			// secure flag must match the scheme of uploadUrl; otherwise the ClassCastException
			// lands in the generic handler and an empty response is returned.
			if (qtsHttpSession.isSecureConnection() == false) {
				URL url = new URL(uploadUrl);
				connection = (HttpURLConnection) url.openConnection();
				  
			}else{
				HttpsURLConnection httpsConnection = (HttpsURLConnection) new URL(uploadUrl).openConnection();
				connection =httpsConnection; 
				setSSLConnectionInfo(httpsConnection);
			}
				connection.setDoInput(true); 
				connection.setDoOutput(true); 
				connection.setUseCaches(false); 
				connection.setRequestMethod("POST");
				connection.setReadTimeout(qtsHttpSession.getTimeOutMilliseconds());
				connection.setConnectTimeout(qtsHttpSession.getTimeOutMilliseconds());

				byte[] top = requestHeader.getBytes("UTF-8");
				byte[] nextHeader = requestHeaderContent.getBytes("UTF-8");

				// The delimiter line is 42 bytes and the tail is 48, so a 1000-byte file with a
				// 120-byte part header declares 42+120+1000+48 = 1210. The tail is ASCII, so its
				// char count equals its byte count.
				int totalContentLength = top.length + nextHeader.length + (int) uploadFileSize + requestTailer.length();
	
				connection.setRequestProperty("Content-Length", String.valueOf(totalContentLength));
                connection.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8;boundary="+ boundary);
				connection.setRequestProperty("User-agent", qtsHttpSession.getAgentName());
				connection.setRequestProperty("Connection", "Keep-Alive");

				output = new DataOutputStream(connection.getOutputStream());
				//send top content
				output.write(requestHeader.getBytes("UTF-8"));
				//send content
				output.write(requestHeaderContent.getBytes("UTF-8"));
				
				raf = new RandomAccessFile(uploadFile, "r");
				raf.seek(0);
				long imgSize=0;
				// Reads up to 4096 bytes at a time and stops at end of file, once uploadFileSize
				// bytes have gone out, or when the controller reports cancellation. After a
				// cancel, the tail is still written after the bytes sent so far.
				while (!controller.isCancelled()) {

					int count = raf.read(buffer);
					if (count == -1 || imgSize >= uploadFileSize ) {

						break;
					}
					
					output.write(buffer, 0, count);
					imgSize += count;
				}
				raf.close();				
				output.write(requestTailer.getBytes());
				output.flush();				
				output.close();
				output = null;
				
				int responseCode;
				// getResponseCode runs on a pooled thread instead of this one, so the controller
				// can hold a Future for the blocking wait.
				ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
				final HttpURLConnection connectionInFuture = connection;
                Future<Integer> future = executor.submit(new Callable<Integer>(){
                    @Override
                    public Integer call() throws IOException {
                    	int responseCode= -1;
                    	try {
                    		responseCode = connectionInFuture.getResponseCode();
		    			} catch (IOException e) {
		    			    e.printStackTrace();
		    			    throw e;
		    			}
	    			    DebugLog.log("getResponseCode : "+ responseCode);
                        return responseCode;
                    }
                });
                controller.setObject(future);
                // Blocks until the worker thread has read the status line. Because the Future is
                // handed to the controller first, a canceller can reach it while this thread
                // waits; an IOException thrown inside the worker is unwrapped and rethrown to the
                // I/O handlers below.
                try {
                    responseCode = future.get();
                } catch (ExecutionException ee) {
                    if (ee.getCause() instanceof IOException) throw (IOException) ee.getCause();
                    throw ee;
                }
                DebugLog.log("getResponseCode : "+responseCode);
				// The worker has already read the status line, so HttpURLConnection returns the
				// stored code here without reading the stream again.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bufReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null;			
					try {
						// readLine strips line endings and lines are appended directly, so a
						// multi-line reply arrives as one line.
						while ((line = bufReader.readLine()) != null) {
							sb.append(line);
						}
						DebugLog.log("response : " + sb.toString().trim());
					} catch (RuntimeException e) {		
						DebugLog.log(e.getMessage());
					}		
                return new QtsHttpResponse(0, (sb != null ? sb.toString() : ""));
                }
			
		} catch (SocketTimeoutException e) {
			DebugLog.log(e.getMessage());
		    throw e;
		} catch (EOFException e) {
			DebugLog.log(e.getMessage());
		    throw e;
		} catch (SSLHandshakeException e) {			
			DebugLog.log(e.getMessage()); 
			throw e;
		} catch (IOException ioe) {
			DebugLog.log(ioe.getMessage()); 
			throw ioe;
			

		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		} finally {			
			// Runs on every path; output is already null after a completed write, so only an
			// interrupted upload closes it here. The connection is always disconnected.
			try {
				if (bufReader != null ) bufReader.close();
				if (output != null ) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return new QtsHttpResponse(0, "");
	}
		
	/**
	 * Posts body with fixed-length streaming, then copies the reply to fullPath in 8192-byte
	 * reads, calling progressListener with the running total after each write. Copying stops at
	 * end of stream or when the controller reports cancellation. Any exception propagates to the
	 * caller.
	 */
	public static void doDownloadFile(QtsHttpSession qtsHttpSession, String fullPath, String url, String body, QtsHttpCancelController controller, IQtsHttpTransferedProgressListener progressListener) throws Exception{
		byte [] bodyBytes = body.getBytes();
		// Create URL object
		HttpURLConnection connection = null;
	if (qtsHttpSession.isSecureConnection() == false) {
			 connection = (HttpURLConnection)new URL(url).openConnection();
		}else{
			HttpsURLConnection httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
			setSSLConnectionInfo(httpsConnection, qtsHttpSession.getServerID(), qtsHttpSession.isKeepCertificate());
			connection =httpsConnection; 
		}
		
	    // Enable POST method
		connection.setDoInput(true);
		connection.setDoOutput(true);
		// Disable post cache
		connection.setUseCaches(false);
		// Set POST method
		connection.setRequestMethod("POST");
		// Set timeout
		connection.setReadTimeout(qtsHttpSession.getTimeOutMilliseconds());
		connection.setConnectTimeout(qtsHttpSession.getTimeOutMilliseconds());

		
		// The request must carry exactly bodyBytes.length bytes, which the single write below
		// supplies; the request is streamed instead of buffered whole.
		connection.setFixedLengthStreamingMode(bodyBytes.length);
		
		// Set HTTP header information
		connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		connection.setRequestProperty("User-agent", qtsHttpSession.getAgentName());
		connection.setRequestProperty("Connection", "Keep-Alive");
		
		// Send parameters
		DataOutputStream output = new DataOutputStream(connection.getOutputStream());
		output.write(bodyBytes);
		
		// This sends the request and waits for the reply. For an error status, HttpURLConnection
		// throws an IOException here, which reaches the caller before the target file is created.
		InputStream in = connection.getInputStream();
		
		final int BUFFER_SIZE = 8192;
		
		OutputStream os = new FileOutputStream(fullPath);
		byte[] buffer = new byte[BUFFER_SIZE];
		int count = 0;
		long progress = 0l;
		// For a 20000-byte reply with full reads, progress reports 8192, 16384 and then 20000.
		// Cancellation is checked after each write, so a cancelled download leaves the bytes
		// received so far in the file.
		do {
			count = in.read(buffer);
			progress +=count;
			if(count > 0){
				os.write(buffer, 0, count);
				if(progressListener != null){
					progressListener.onProgress(progress);
				}
			}

		} while (count > 0 && controller.isCancelled() == false);

		os.flush();
		os.close();
		in = null;
		os = null;

	}

}
