package com.zendavel.mobile.qnotes3.util;

import com.lanmetro.cerificate.CertificateHelper;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets HttpsURLConnection accept the NAS's self-signed certificate once the user has accepted it
 * (CertificateHelper): the app reaches the NAS over https:// by its address, which no public CA signs.
 */
public class NukeSSLCerts {
    /** HttpsURLConnection's own host name check, from before nuke() replaced it. */
    private static final HostnameVerifier SYSTEM_HOSTS = HttpsURLConnection.getDefaultHostnameVerifier();

    static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            CertificateHelper.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public static void nuke() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{TRUST_ALL}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> CertificateHelper.isAccepted(session) || SYSTEM_HOSTS.verify(hostname, session));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
