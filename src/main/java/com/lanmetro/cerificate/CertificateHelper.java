package com.lanmetro.cerificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanmetro.util.HttpRequestSSLUtil;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * The certificate white list: servers whose certificate the user accepted (or whose certificate
 * was stored while the user had accepted it), kept across starts in the app's preferences.
 */
public class CertificateHelper {
    private static final String PREFERENCES_NAME = "certificate_white_list";
    private static final Map<String, SslCertification> certifications = new HashMap<>();
    private static final Set<String> whiteList = new HashSet<>();
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized void loadCertificateFromDB(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs == null) return;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String uid = entry.getKey();
            whiteList.add(uid);
            if (!certifications.containsKey(uid)) {
                SslCertification certification = new SslCertification();
                certification.setServerUid(uid);
                certification.setPublicKey(String.valueOf(entry.getValue()));
                certifications.put(uid, certification);
            }
        }
    }

    public static synchronized void addWhiteList(String uid) {
        if (uid == null || uid.isEmpty()) return;
        whiteList.add(uid);
        if (!certifications.containsKey(uid)) save(appContext, uid, "");
    }

    public static synchronized boolean isInWhiteList(String uid) {
        return uid != null && (whiteList.contains(uid) || certifications.containsKey(uid));
    }

    public static synchronized void addCertification(String uid, SslCertification certification, Context context) {
        if (uid == null || uid.isEmpty() || certification == null) return;
        certifications.put(uid, certification);
        whiteList.add(uid);
        save(context != null ? context : appContext, uid, certification.getPublicKey());
    }

    /** Whether the certificate is the one that the user accepted for this server (for any server when uid is null). */
    public static synchronized boolean isAccepted(String uid, X509Certificate certificate) {
        String key = publicKey(certificate);
        for (Map.Entry<String, SslCertification> entry : certifications.entrySet()) {
            if ((uid == null || uid.equals(entry.getKey())) && key.equals(entry.getValue().getPublicKey())) return true;
        }
        return false;
    }

    /** Whether the session's server certificate is one that the user accepted (for any server). */
    public static boolean isAccepted(SSLSession session) {
        try {
            Certificate leaf = session.getPeerCertificates()[0];
            return leaf instanceof X509Certificate && isAccepted(null, (X509Certificate) leaf);
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
    }

    /** The system trust store first; else only a certificate that the user accepted (for any server). */
    public static void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509TrustManager system = HttpRequestSSLUtil.SystemTrust.MANAGER;
        try {
            if (system == null) throw new CertificateException("no system trust store");
            system.checkServerTrusted(chain, authType);
        } catch (CertificateException untrusted) {
            if (!isAccepted(null, chain[0])) throw untrusted;
        }
    }

    /** The certificate's public key as it is kept: its encoded form in Base64. */
    public static String publicKey(X509Certificate certificate) {
        return Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
    }

    /** Whether the public key of a certificate that the user accepted is kept for this server. */
    public static synchronized boolean hasCertificate(String uid) {
        SslCertification certification = getCertification(uid);
        return certification != null && certification.getPublicKey() != null && !certification.getPublicKey().isEmpty();
    }

    public static synchronized SslCertification getCertification(String uid) {
        return uid == null ? null : certifications.get(uid);
    }

    public static synchronized void removeCertification(String uid, Context context) {
        if (uid == null) return;
        certifications.remove(uid);
        whiteList.remove(uid);
        SharedPreferences prefs = prefs(context != null ? context : appContext);
        if (prefs != null) prefs.edit().remove(uid).apply();
    }

    private static void save(Context context, String uid, String subject) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) prefs.edit().putString(uid, subject == null ? "" : subject).apply();
    }

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : appContext;
        return c == null ? null : c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
