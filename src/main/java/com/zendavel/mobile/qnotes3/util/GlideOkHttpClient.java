package com.zendavel.mobile.qnotes3.util;

import android.content.Context;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;

/**
 * OkHttp client for Glide's image requests to the NAS (note covers, images), which accepts the
 * NAS's self-signed certificate as NukeSSLCerts does for HttpsURLConnection.
 */
public class GlideOkHttpClient {

    public static OkHttpClient getSignedOkHttpClient(Context context, String serverId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{NukeSSLCerts.TRUST_ALL}, new java.security.SecureRandom());
            builder.sslSocketFactory(sc.getSocketFactory(), NukeSSLCerts.TRUST_ALL);
            builder.hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call builds a new client with its own connection pool.
        return builder.build();
    }
}
