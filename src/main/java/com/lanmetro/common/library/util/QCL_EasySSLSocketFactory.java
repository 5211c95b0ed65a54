/*
 * An HttpClient layered socket factory whose TLS sockets trust a chain the system store trusts
 * and, failing that, any certificate stored as accepted through CertificateHelper. The SSLContext
 * is built on first use and then shared by plain and layered sockets from the same factory
 * instance. After a socket connects, its host name is checked with the browser-compatible verifier
 * unless the session's leaf certificate is an accepted one, in which case no name check is made.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.cerificate.CertificateHelper;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An HttpClient https socket factory that accepts the NAS's own (self-signed) certificate once the
 * user has accepted it (CertificateHelper), for the image loader's connections to the NAS that the
 * user logged in to.
 */
public class QCL_EasySSLSocketFactory implements LayeredSocketFactory {
    private SSLContext sslContext = null;

    /**
     * Any failure from getInstance or init becomes an IOException carrying only the message;
     * sslContext then stays null, so the next call tries again.
     */
    private SSLContext getSSLContext() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        CertificateHelper.checkServerTrusted(chain, authType);
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                sslContext = context;
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        // A socket passed in from createSocket is reused; the cast needs it to be an SSLSocket.
        SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            // Binds only when a local address or port is asked for; a negative port becomes 0,
            // meaning any free port.
            sslsock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        sslsock.connect(new InetSocketAddress(host, port), connTimeout);
        // The read timeout is set after connect, so the connect itself is limited by connTimeout
        // alone.
        sslsock.setSoTimeout(soTimeout);
        return verified(sslsock, host);
    }

    /** The host name is checked unless the certificate is one that the user accepted. */
    private SSLSocket verified(SSLSocket sslsock, String host) throws IOException {
        // getSession starts the handshake if it has not run yet; verify throws on a name mismatch,
        // so such a socket is never returned.
        if (!CertificateHelper.isAccepted(sslsock.getSession())) new BrowserCompatHostnameVerifier().verify(host, sslsock);
        return sslsock;
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket from this factory is a TLS socket, so true is returned for any.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already open connection, with the same trust and host name checks as
        // connectSocket.
        return verified((SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose), host);
    }
}
