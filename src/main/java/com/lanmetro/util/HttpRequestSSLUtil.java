/*
 * Sets up one HttpsURLConnection with its own SSLContext and host name verifier for a given server
 * id. The trust manager accepts a chain the system store trusts; failing that, with
 * keepCertificate and no certificate stored yet for that server, it stores the leaf through
 * CertificateHelper and accepts it, and otherwise accepts only a leaf whose public key matches the
 * one stored for that server. The trust manager records whether the system store trusted the
 * chain, and the verifier reads that flag after the handshake to decide whether the host name is
 * checked. setConnectionInfo must therefore run before the connection connects.
 */
package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.cerificate.SslCertification;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Per-server TLS setup for one connection: the system trust store first, then the certificate
 * white list of that server; with keepCertificate the presented certificate is stored as
 * accepted (the user said yes to it) when none is kept for that server yet. Verifier state 0
 * checks nothing.
 */
public class HttpRequestSSLUtil {
    public static final int STATE_VERIFY_NONE = 0;
    public static final int STATE_VERIFY_CERTIFICATE = 1;

    private final Context context;
    private final String serverUniqueId;
    private final boolean keepCertificate;
    /**
     * Read by both the trust manager and the verifier at handshake time, so a change after
     * setConnectionInfo still applies to handshakes that follow.
     */
    private int verifierState = STATE_VERIFY_CERTIFICATE;

    public HttpRequestSSLUtil(Context context, String serverUniqueId, boolean keepCertificate) {
        this.context = context;
        // A null id becomes "", which the trust manager treats as no server, so nothing is stored
        // for it.
        this.serverUniqueId = serverUniqueId == null ? "" : serverUniqueId;
        this.keepCertificate = keepCertificate;
    }

    public void setVerifierState(int state) {
        verifierState = state;
    }

    public void setConnectionInfo(HttpsURLConnection connection) throws Exception {
        // A new context per call gives each connection its own ServerTrustManager and
        // systemTrusted flag.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        final ServerTrustManager trustManager = new ServerTrustManager();
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The default name check runs only when the system store trusted the chain, or when
        // neither keepCertificate nor the white list applies. Example: a self-signed certificate
        // for a white-listed server leaves systemTrusted false, so the session passes without a
        // name check.
        connection.setHostnameVerifier((hostname, session) -> verifierState == STATE_VERIFY_NONE
                || ((keepCertificate || CertificateHelper.isInWhiteList(serverUniqueId)) && !trustManager.systemTrusted)
                || defaultVerifier.verify(hostname, session));
    }

    private class ServerTrustManager implements X509TrustManager {
        /**
         * The shared system manager; null when the platform store could not be loaded, which makes
         * the system check fail for every chain.
         */
        private final X509TrustManager system = SystemTrust.MANAGER;
        /**
         * Set only on a system-trusted chain and never reset.
         */
        private volatile boolean systemTrusted;

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (system != null) system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (verifierState == STATE_VERIFY_NONE) return;
            if (chain == null || chain.length == 0) throw new CertificateException("no server certificate");
            try {
                if (system == null) throw new CertificateException("no system trust store");
                system.checkServerTrusted(chain, authType);
                // Marks the chain as system-trusted, so the verifier still checks the host name.
                systemTrusted = true;
                return;
            } catch (CertificateException untrusted) {
                // hasCertificate is also false when the stored key is empty, as after
                // addWhiteList. Once a key is stored, a different certificate for the same server
                // skips this branch and is rejected unless its key matches.
                if (keepCertificate && !serverUniqueId.isEmpty() && !CertificateHelper.hasCertificate(serverUniqueId)) {
                    SslCertification certification = new SslCertification();
                    certification.setServerUid(serverUniqueId);
                    certification.setIssuerDN(chain[0].getIssuerDN().toString());
                    certification.setSubjectDN(chain[0].getSubjectDN().toString());
                    certification.setNotAfter(chain[0].getNotAfter().toString());
                    certification.setNotBefore(chain[0].getNotBefore().toString());
                    // The public key is what isAccepted compares later; the names and dates are
                    // kept as display strings.
                    certification.setPublicKey(CertificateHelper.publicKey(chain[0]));
                    CertificateHelper.addCertification(serverUniqueId, certification, context);
                    return;
                }
                // Accepted only when the leaf's key equals the key stored under this server id.
                if (CertificateHelper.isAccepted(serverUniqueId, chain[0])) return;
                throw untrusted;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Empty when the system store is unavailable.
            return system == null ? new X509Certificate[0] : system.getAcceptedIssuers();
        }
    }

    /** The system trust store's manager, made once, on first use. */
    public static class SystemTrust {
        /**
         * Being a static field of a nested class, it is built on the first access to SystemTrust
         * and shared with CertificateHelper.
         */
        public static final X509TrustManager MANAGER = systemTrustManager();
    }

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                // The first X509 manager found is used; on any failure the error is logged and
                // null is returned.
                if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
            }
        } catch (Exception e) {
            android.util.Log.e("HttpRequestSSLUtil", "no system trust store", e);
        }
        return null;
    }
}
