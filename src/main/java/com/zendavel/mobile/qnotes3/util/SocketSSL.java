/*
 * Builds an OkHttpClient whose TLS server checks run through one custom X509TrustManager: it first
 * asks the platform's default trust managers, and if they reject the chain it accepts only when
 * CertificateHelper reports the leaf certificate as accepted for serverId. The trust manager
 * writes its outcome to verifyStatus, which the hostname verifier from setConnectionInfo reads
 * afterwards, so during each connection the handshake check must run before host name
 * verification. When keepCertificate is set, the first certificate seen for a server id is stored
 * through CertificateHelper. Each check also collects the leaf's CN and subject alternative names
 * into commonNameList, which isValidHostName matches against.
 */
package com.zendavel.mobile.qnotes3.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.cerificate.SslCertification;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;

public class SocketSSL {
    /**
     * Values of verifyStatus: CERTIFICATE_VALID means the default trust store accepted the chain,
     * WHITE_LIST means the chain was accepted or just stored through CertificateHelper, and FAIL
     * is both the start value and the result of a rejection.
     */
    public final static int STATE_VERIFY_NONE = 0;
    public final static int STATE_VERIFY_CERTIFICATE_VALID = 1;
    public final static int STATE_VERIFY_WHITE_LIST = 2;
    public final static int STATE_VERIFY_FAIL = 3;

    private boolean keepCertificate = false;  // true: store the server certificate in the certificate white list, when none is kept yet
    /**
     * Key under which certificates are stored and looked up in CertificateHelper; a null or empty
     * value disables storing, and a null value makes checkChain reject.
     */
    private String  serverId = "";
    /**
     * Keys and values are the same name, so a duplicate name collapses to one entry; the map is
     * rebuilt on every server check.
     */
    private HashMap<String, String> commonNameList = new HashMap<>();
    /**
     * Shared by the trust manager and the hostname verifier of every client built from this
     * instance, so it holds the outcome of the most recent handshake.
     */
    private int verifyStatus = STATE_VERIFY_FAIL;
    /**
     * Only passed to CertificateHelper.addCertification; stays null when the constructor gets
     * null.
     */
    private Context context;

    // Trust manager that checks the system trust store and falls back to the certificate white list
    @SuppressLint("CustomX509TrustManager")
    private final TrustManager[] trustAllCerts = new TrustManager[]  {
            new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Logs and returns without throwing, so every client chain is accepted.
                    DebugLog.log(" checkClientTrusted() called");
                }

                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkServerTrusted (X509Certificate[] chain, String authType) throws CertificateException {
                    DebugLog.log(" checkServerTrusted() called");
                    if(verifyStatus == STATE_VERIFY_NONE){
                        return;
                    }
                    // A null chain fails with IllegalArgumentException rather than
                    // CertificateException.
                    if(chain == null){
                        verifyStatus = STATE_VERIFY_FAIL;
                        throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
                    }

                    // Stores only the leaf certificate and only when nothing is stored yet for
                    // this server id; the WHITE_LIST status set here is later overwritten to
                    // CERTIFICATE_VALID if the default trust store accepts the chain.
                    if (keepCertificate && (serverId != null && !serverId.isEmpty()) && !CertificateHelper.hasCertificate(serverId)){
                        SslCertification certification = new SslCertification();
                        certification.setServerUid(serverId);
                        certification.setIssuerDN(chain[0].getIssuerDN().toString());
                        certification.setNotAfter(chain[0].getNotAfter().toString());
                        certification.setNotBefore(chain[0].getNotBefore().toString());
                        certification.setPublicKey(CertificateHelper.publicKey(chain[0]));
                        certification.setSubjectDN(chain[0].getSubjectDN().toString());
                        CertificateHelper.addCertification(serverId, certification, context);
                        verifyStatus = STATE_VERIFY_WHITE_LIST;
                    }
                    // Clearing drops names left from an earlier handshake.
                    if (commonNameList != null) {
                        commonNameList.clear();
                    }else{
                        commonNameList = new HashMap<>();
                    }

                    // Getting CommonName to commonNameList
                    String certDN = chain[0].getSubjectDN().toString();
                    if(certDN != null && !certDN.isEmpty()){
                        // Only the first "CN=" is read: for "CN=host.example, O=Org" the text
                        // after it is "host.example, O=Org", and cutting at the comma leaves
                        // "host.example"; when CN is last, no comma is found and the rest is kept.
                        int cnStart = certDN.indexOf("CN=");
                        if(cnStart >= 0){
                            certDN = certDN.substring(cnStart+3);
                            int end = certDN.indexOf(",");
                            if(end >= 0){
                                certDN = certDN.substring(0, end);
                            }
                            commonNameList.put(certDN, certDN);
                        }
                    }

                    // Setting the SAN in X509 certification to commonNamelist
                    List<String> subAltNames = getSubjectAlternativeNames(chain[0]);
                    // Names already present from the CN are not added again.
                    if(subAltNames != null && subAltNames.size() > 0){
                        for(int k = 0; k<subAltNames.size(); k++){
                            if(commonNameList.get(subAltNames.get(k)) == null){
                                commonNameList.put(subAltNames.get(k),subAltNames.get(k));
                            }
                        }
                    }

                    // Check Certificate chain
                    if(chain.length > 0){
                        try{
                            // Initializing with a null KeyStore makes the factory use the
                            // platform's default trust store.
                            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                            trustManagerFactory.init((KeyStore)null);
                            TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
                            // Every returned manager must accept the chain; the first one that
                            // throws ends the loop.
                            for (TrustManager tm : trustManagers) {
                                X509TrustManager x509TrustManager = (X509TrustManager) tm;
                                x509TrustManager.checkServerTrusted(chain, authType);
                            }
                        }catch (CertificateException e){
                            // A rejection by the default store is rescued only by the stored
                            // certificate; success returns early with WHITE_LIST so the hostname
                            // verifier skips its check.
                            if(checkChain(chain)){
                                verifyStatus = STATE_VERIFY_WHITE_LIST;
                            }else{
                                verifyStatus = STATE_VERIFY_FAIL;
                                DebugLog.log(e);
                                throw new CertificateException(e);
                            }
                            return;
                        }catch(Exception e){
                            verifyStatus = STATE_VERIFY_FAIL;
                            DebugLog.log(e);
                            throw new CertificateException(e);
                        }
                    }else{
                        verifyStatus = STATE_VERIFY_FAIL;
                        throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                    }

                    // The chain is valid in the system trust store, so host name verification still applies
                    verifyStatus = STATE_VERIFY_CERTIFICATE_VALID;
                }

                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };

    /**
     * petTrust becomes keepCertificate; serverUid is kept as given, including null.
     */
    public SocketSSL(final Context context, String serverUid, boolean petTrust){
        if (context != null) {
            this.context = context;
        }
        this.keepCertificate = petTrust;
        this.serverId = serverUid;
    }

    /**
     * If SSLContext.getInstance fails, the error is only logged and sslContext stays null, so the
     * getSocketFactory call below throws NullPointerException.
     */
    public OkHttpClient setConnectionInfo(){
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
        }  catch (NoSuchAlgorithmException e) {
            DebugLog.log(e);
        }catch (KeyManagementException e) {
            DebugLog.log(e);
        }catch (Exception e){
            DebugLog.log(e);
        }
        // Create an ssl socket factory with our trust manager
        return new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Servers kept in the certificate white list are accepted by the user for this server id
                        if (verifyStatus == STATE_VERIFY_NONE || verifyStatus == STATE_VERIFY_WHITE_LIST) {
                            return true;
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .sslSocketFactory(sslContext.getSocketFactory(),(X509TrustManager)trustAllCerts[0]).build();
    }

    /**
     * Returns false for a null host name or an empty name list; otherwise matches
     * case-insensitively, either exactly or by suffix against a "*." name: "*.example.com" becomes
     * "example.com", which "a.b.example.com" and "example.com" both end with, so both match.
     */
    private boolean isValidHostName(String hostname){
        if((commonNameList == null) || (commonNameList.size() == 0)){
            return false;
        }
        if(hostname == null){
            return false;
        }
        hostname = hostname.toLowerCase();
        Iterator<String> iterator = commonNameList.keySet().iterator();
        while(iterator.hasNext()){
            String value = commonNameList.get(iterator.next());
            if(value.equalsIgnoreCase(hostname)){
                return true;
            }else{
                if(value.startsWith("*.")){
                    if(hostname.equalsIgnoreCase(value)){
                        return true;
                    }else{
                        value = value.substring(2).toLowerCase();
                        if(hostname.endsWith(value)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each SAN entry is a list of type and value: String values are added directly, and byte[]
     * values are parsed as ASN.1. A bad entry is logged and skipped, and a
     * CertificateParsingException returns the names gathered so far.
     */
    private List<String> getSubjectAlternativeNames(X509Certificate certificate) {
        List<String> result = new ArrayList<>();
        try {
            Collection<List<?>> sans = certificate.getSubjectAlternativeNames();
            // apparently this is allowed: a value of null signals that no values are provided.
            if(sans == null){
                // An immutable empty list; the caller only reads it.
                return Collections.emptyList();
            }
            for(List<?> san : sans) {
                final Integer sanType = (Integer) san.get(0);

                // only otherName (0) and dNSName (2) entries are used
                if (sanType != 0 && sanType != 2) {
                    Log.d("SSL","SubjectAltName of invalid type found: " + certificate);
                    continue;
                }

                try {
                    ASN1InputStream sanInputStream = null;
                    if (san.toArray()[1] instanceof byte[])
                        sanInputStream = new ASN1InputStream((byte[]) san.toArray()[1]);
                    else if (san.toArray()[1] instanceof String)
                        result.add((String) san.toArray()[1]);

                    if (sanInputStream == null)
                        continue;

                    ASN1Sequence o = (ASN1Sequence) sanInputStream.readObject();
                    // The second element of the sequence is a tagged object wrapping another
                    // tagged object around a UTF8String; any other shape fails a cast and the
                    // entry is skipped by the catch below.
                    String subjectAltName = ((ASN1UTF8String) ((ASN1TaggedObject) ((ASN1TaggedObject) o.getObjectAt(1)).getBaseObject()).getBaseObject()).getString();
                    result.add(subjectAltName);
                }catch (UnsupportedEncodingException e){
                    Log.d("SSL","Error decoding subjectAltName" + e.getLocalizedMessage());
                } catch(Exception e){
                    Log.d("SSL","Error decoding subjectAltName" + e.getLocalizedMessage());
                }
            }
        } catch (CertificateParsingException e) {
            Log.d("SSL","Error parsing SubjectAltName in certificate: " + certificate + "\r\nerror:" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Only the leaf certificate is compared with what CertificateHelper holds for serverId.
     */
    private boolean checkChain(X509Certificate[] chain){
        boolean result = false;
        if(serverId != null && CertificateHelper.isAccepted(serverId, chain[0])){
            result = true;
        }
        return result;
    }
}
