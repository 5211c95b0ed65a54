package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uris of local files handed to other apps (camera capture): through the app's FileProvider
 * ("<package>.fileprovider") when it declares one, else a file uri; getPath maps them back.
 */
public class QCL_Uri {
    /**
     * Maps each content uri made here back to its file path. Entries are never removed, and the
     * map is shared across threads.
     */
    private static final ConcurrentHashMap<String, String> PATHS = new ConcurrentHashMap<>();

    public static Uri fromFile(File file, Context context, Intent intent) {
        try {
            // The authority must match a provider declared by the app. A missing provider, or a
            // file outside its paths, throws IllegalArgumentException, and a file uri is used
            // instead.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            if (intent != null) {
                // Lets the receiving app read and write the file through the content uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            PATHS.put(uri.toString(), file.getAbsolutePath());
            return uri;
        } catch (IllegalArgumentException e) {
            // This fallback gets no grant flags and no map entry, so getPath reads its path
            // directly.
            return Uri.fromFile(file);
        }
    }

    /** The file path of a uri made by fromFile (or any file uri); null when unknown. */
    public static String getPath(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        return PATHS.get(uri.toString());
    }
}
