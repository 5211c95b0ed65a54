// Stand-in for the patched Volley's OkHttpHurlStack: runs Volley requests through OkHttp (which, unlike
// the JDK's HttpURLConnection, sends PATCH).
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpHurlStack extends BaseHttpStack {
    /** Only for OkHttp's certificate-pinning chain cleaner, which no request here uses. */
    private static final X509TrustManager SYSTEM_TRUST = okhttp3.internal.platform.Platform.get().platformTrustManager();
    private final OkHttpClient client;

    public OkHttpHurlStack() {
        this(new OkHttpClient());
    }

    public OkHttpHurlStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // as a HurlStack, HTTPS trusts what HttpsURLConnection trusts (the app's NukeSSLCerts sets that for the NAS)
        OkHttpClient c = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .sslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory(), SYSTEM_TRUST).build();
        okhttp3.Request.Builder b = new okhttp3.Request.Builder()
                .url(okhttp3.HttpUrl.get(request.getUrl()).uri().toString()); // {, [, " of raw JSON queries percent-encoded
        Map<String, String> headers = new HashMap<>(additionalHeaders);
        headers.putAll(request.getHeaders());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            b.header(h.getKey(), h.getValue());
        }
        byte[] body = request.getBody();
        RequestBody rb = body == null ? null : RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
            case Request.Method.GET: b.get(); break;
            case Request.Method.DELETE: b.method("DELETE", rb); break;
            case Request.Method.POST: b.post(rb != null ? rb : RequestBody.create(new byte[0], null)); break;
            case Request.Method.PUT: b.put(rb != null ? rb : RequestBody.create(new byte[0], null)); break;
            case Request.Method.HEAD: b.head(); break;
            case Request.Method.OPTIONS: b.method("OPTIONS", null); break;
            case Request.Method.TRACE: b.method("TRACE", null); break;
            case Request.Method.PATCH: b.patch(rb != null ? rb : RequestBody.create(new byte[0], null)); break;
            default: throw new IllegalStateException("Unknown method type.");
        }
        try (Response r = c.newCall(b.build()).execute()) {
            List<Header> out = new ArrayList<>();
            for (String name : r.headers().names()) {
                for (String v : r.headers(name)) {
                    out.add(new Header(name, v));
                }
            }
            byte[] data = r.body() == null ? new byte[0] : r.body().bytes();
            return new HttpResponse(r.code(), out, data.length, new ByteArrayInputStream(data));
        }
    }
}
