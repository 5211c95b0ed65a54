// Stand-in for ThinDownloadManager's DownloadRequest: where to fetch from, where to write, extra headers, listener.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {
    private final Uri uri;
    private Uri destinationUri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private DownloadStatusListenerV1 listener;
    private int downloadId;

    /**
     * This stub accepts any Uri, null included, while ThinDownloadManager's constructor throws for
     * a null Uri or for a scheme other than http or https.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationUri;
    }

    public Map<String, String> getCustomHeaders() {
        return headers;
    }

    public DownloadStatusListenerV1 getStatusListener() {
        return listener;
    }

    public int getDownloadId() {
        return downloadId;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
