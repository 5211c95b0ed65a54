// Stand-in for ThinDownloadManager: downloads each request over HTTP on a background thread into its
// destination file and reports to its listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int ERROR_DOWNLOAD_FAILED = 1008;
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    public int add(final DownloadRequest request) {
        final int id = IDS.incrementAndGet();
        request.setDownloadId(id);
        EXECUTOR.execute(() -> download(request));
        return id;
    }

    /** The stand-in's download threads are shared by all its managers, so there is nothing to release. */
    public void release() {
    }

    private void download(final DownloadRequest request) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Map.Entry<String, String> h : request.getCustomHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            final int code = conn.getResponseCode();
            if (code / 100 != 2) {
                conn.disconnect();
                fail(request, code, "HTTP " + code);
                return;
            }
            File dest = new File(request.getDestinationURI().getPath());
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            final long total = conn.getContentLengthLong();
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                }
            }
            final long downloaded = done;
            if (listener != null) {
                main.post(() -> {
                    // This stub reports progress only once, at 100, after the whole body is
                    // written, while ThinDownloadManager calls onProgress repeatedly as bytes
                    // arrive.
                    listener.onProgress(request, total, downloaded, 100);
                    listener.onDownloadComplete(request);
                });
            }
        } catch (Exception e) {
            fail(request, ERROR_DOWNLOAD_FAILED, String.valueOf(e));
        }
    }

    private void fail(final DownloadRequest request, final int code, final String message) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener != null) {
            main.post(() -> listener.onDownloadFailed(request, code, message));
        }
    }
}
