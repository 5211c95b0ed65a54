package com.zendavel.qdk.qtshttp;

import com.zendavel.qdk.qtshttp.mailstation.MMSHTTTPHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Sends a request to the NAS with the session's settings. The response code tells the outcome:
 * 0 the NAS answered (the body is the content), 84 the request failed (an HTTP error status, a
 * broken connection or cancellation), 96 it timed out, 101 the NAS could not be reached, 102 its
 * certificate was refused.
 */
public class QtsHttpConnection {
	private static final int OK = 0;
	private static final int FAILED = 84;
	private static final int TIMEOUT = 96;
	private static final int SERVER_NOT_EXIST = 101;
	private static final int SSL_CERTIFICATE = 102;

	/**
	 * Daemon threads never keep the process alive. The cached pool grows to run concurrent
	 * requests side by side.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "QtsHttpConnection");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * A GET of url. The request runs on a worker thread whose Future is handed to the cancel
	 * controller, so setCancel() ends the wait.
	 */
	public static QtsHttpResponse setRequest(QtsHttpSession session, String url, QtsHttpCancelController cancelController) {
		// A controller that is already cancelled gets FAILED, and nothing is sent.
		if (cancelController != null && cancelController.isCancelled()) {
			return new QtsHttpResponse(FAILED, "");
		}
		Future<QtsHttpResponse> future = executor.submit(() -> get(session, url));
		if (cancelController != null) {
			// If the controller cancels this Future, future.get() throws CancellationException and
			// the caller gets FAILED.
			cancelController.setObject(future);
		}
		try {
			return future.get();
		} catch (ExecutionException | InterruptedException | CancellationException e) {
			return new QtsHttpResponse(FAILED, "");
		}
	}

	private static QtsHttpResponse get(QtsHttpSession session, String url) {
		HttpURLConnection connection = null;
		// The catches below go from most specific to least. Timeouts, unreachable-host errors and
		// SSLException are all IOExceptions and would otherwise fall through to FAILED.
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection instanceof HttpsURLConnection) {
				MMSHTTTPHelper.setSSLConnectionInfo((HttpsURLConnection) connection, session.getServerID(), session.isKeepCertificate());
			}
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(session.getTimeOutMilliseconds());
			connection.setReadTimeout(session.getTimeOutMilliseconds());
			connection.setRequestProperty("User-Agent", session.getAgentName());
			// Any status other than 200 counts as FAILED, including other 2xx codes such as 204.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new QtsHttpResponse(FAILED, "");
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				// The body is always decoded as UTF-8, whatever charset the response header names.
				return new QtsHttpResponse(OK, body.toString(StandardCharsets.UTF_8.name()));
			}
		} catch (SocketTimeoutException e) {
			return new QtsHttpResponse(TIMEOUT, "");
		} catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
			return new QtsHttpResponse(SERVER_NOT_EXIST, "");
		} catch (SSLException e) {
			return new QtsHttpResponse(SSL_CERTIFICATE, "");
		} catch (IOException | RuntimeException e) {
			return new QtsHttpResponse(FAILED, "");
		} finally {
			// Runs on every path, including the early FAILED return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
