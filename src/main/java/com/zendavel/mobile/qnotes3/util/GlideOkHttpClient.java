package com.zendavel.mobile.qnotes3.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * OkHttp client for Glide's image requests to the NAS (note covers, images), which accepts the
 * NAS's self-signed certificate, once the user has accepted it, as NukeSSLCerts does for HttpsURLConnection.
 */
public class GlideOkHttpClient {

    public static OkHttpClient getSignedOkHttpClient(Context context, String serverId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{NukeSSLCerts.TRUST_ALL}, new java.security.SecureRandom());
            builder.sslSocketFactory(sc.getSocketFactory(), NukeSSLCerts.TRUST_ALL);
            builder.hostnameVerifier((hostname, session) -> CertificateHelper.isAccepted(session) || OkHostnameVerifier.INSTANCE.verify(hostname, session));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }
}
