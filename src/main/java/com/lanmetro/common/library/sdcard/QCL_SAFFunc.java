/*
 * Maps storage volumes and storage-access-framework grants to file paths, and works on documents
 * inside a granted folder tree by turning a plain path into a walk down that tree.
 * getExternalStoragePermissionInfo turns each persisted writable tree grant into a path prefix
 * ending in "/" plus its tree uri. The document methods take such an info, check that the target
 * path starts with that prefix, and step down from the tree root one path segment at a time.
 * Renaming, moving, deleting, creating folders, listing and opening streams all go through
 * findDocument, so a path outside the grant or a missing segment gives null or false. The internal
 * storage root is read once, cached, and also used for the "primary" volume.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** File work on storage that is reached through the storage access framework (granted folder trees). */
public class QCL_SAFFunc {
    /**
     * Null until the first call of getInternalStorageRoot, then reused by every later call.
     */
    private static String sInternalStorageRoot = null;

    /**
     * The internal root always comes first, marked emulated. Each app-specific files dir then adds
     * its volume root, found by cutting the path at "/Android/":
     * "/storage/1A2B-3C4D/Android/data/pkg/files" gives "/storage/1A2B-3C4D".
     */
    public static List<QCL_StorageInfo> getStorageInfo(Context context) {
        List<QCL_StorageInfo> list = new ArrayList<>();
        QCL_StorageInfo internal = new QCL_StorageInfo();
        internal.mAbsolutePath = getInternalStorageRoot();
        internal.mIsEmulated = "Yes";
        list.add(internal);
        if (context != null) {
            File[] dirs = context.getExternalFilesDirs(null);
            for (File dir : dirs) {
                // getExternalFilesDirs can hold null entries for volumes that are not available,
                // so those are skipped.
                if (dir == null) continue;
                String path = dir.getAbsolutePath();
                int android = path.indexOf("/Android/");
                String root = android > 0 ? path.substring(0, android) : path;
                // The primary volume's files dir cuts back to the internal root, so it is skipped
                // and not listed twice.
                if (root.equals(internal.mAbsolutePath)) continue;
                QCL_StorageInfo info = new QCL_StorageInfo();
                info.mAbsolutePath = root;
                info.mIsEmulated = "No";
                list.add(info);
            }
        }
        return list;
    }

    public static String getInternalStorageRoot() {
        if (sInternalStorageRoot == null) {
            sInternalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sInternalStorageRoot;
    }

    public static boolean isInternalStorageRoot(String path) {
        if (path == null) return false;
        // Only one trailing slash is dropped before the compare, so "/storage/emulated/0/" matches
        // a root of "/storage/emulated/0".
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.equals(getInternalStorageRoot());
    }

    /** The folder trees that the app holds a persisted grant for. */
    public static List<QCL_ExternalStoragePermissionInfo> getExternalStoragePermissionInfo(Context context) {
        List<QCL_ExternalStoragePermissionInfo> list = new ArrayList<>();
        if (context == null) return list;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Read-only grants are left out of the list.
            if (!permission.isWritePermission()) continue;
            String path = getAbsolutePath(context, permission.getUri(), true);
            if (path == null) continue;
            QCL_ExternalStoragePermissionInfo info = new QCL_ExternalStoragePermissionInfo();
            // The trailing "/" makes findDocument's startsWith test match whole segments: the
            // prefix "/storage/X/dir/" does not match "/storage/X/dirB/a".
            info.mAbsolutePath = path.endsWith("/") ? path : path + "/";
            info.mTreeUri = permission.getUri();
            list.add(info);
        }
        return list;
    }

    /**
     * The file path of a document uri: "primary:dir/a" lies under the internal storage root, any
     * other volume id "XXXX-XXXX:dir/a" under /storage/XXXX-XXXX. isTree reads the uri's tree id.
     */
    public static String getAbsolutePath(Context context, Uri uri, boolean isTree) {
        if (uri == null) return null;
        String docId;
        try {
            // A uri whose path holds "/document/" is read by its document id, any other by its
            // tree id; isTree forces the tree id.
            boolean isDocument = !isTree && uri.getPath() != null && uri.getPath().contains("/document/");
            docId = isDocument ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return uri.getPath();
        }
        int colon = docId.indexOf(':');
        // An id with no colon gives null, and getExternalStoragePermissionInfo then skips that
        // grant.
        if (colon < 0) return null;
        String volume = docId.substring(0, colon);
        String rel = docId.substring(colon + 1);
        String root = volume.equalsIgnoreCase("primary") ? getInternalStorageRoot() : "/storage/" + volume;
        // An empty part after the colon, as in "1A2B-3C4D:", gives the volume root
        // "/storage/1A2B-3C4D" with no trailing slash.
        return rel.isEmpty() ? root : root + "/" + rel;
    }

    /** The document at fullPath inside the granted tree, or null. */
    private static DocumentFile findDocument(Context context, QCL_ExternalStoragePermissionInfo info, String fullPath) {
        if (context == null || info == null || info.mTreeUri == null || fullPath == null) return null;
        DocumentFile doc = DocumentFile.fromTreeUri(context, info.mTreeUri);
        String base = info.mAbsolutePath;
        // The slash is added so that the tree root's own path, given without one, still passes
        // startsWith and yields an empty rel, which returns the tree root itself.
        String p = fullPath.endsWith("/") ? fullPath : fullPath + "/";
        if (!p.startsWith(base)) return null;
        String rel = p.substring(base.length());
        // Empty parts from doubled or trailing slashes are skipped; a child not found makes doc
        // null, which returns null on the next part or at the end.
        for (String part : rel.split("/")) {
            if (part.isEmpty()) continue;
            if (doc == null) return null;
            doc = doc.findFile(part);
        }
        return doc;
    }

    private static String join(String path, String name) {
        return path.endsWith("/") ? path + name : path + "/" + name;
    }

    public static boolean renameExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String sourcePath, String targetPath, String sourceName, String targetName) {
        DocumentFile doc = findDocument(context, info, join(sourcePath, sourceName));
        if (doc == null) return false;
        // Same folder: a plain rename in place, with no move.
        if (sourcePath.equals(targetPath)) return doc.renameTo(targetName);
        DocumentFile target = findDocument(context, info, targetPath);
        // moveDocument needs API 24, so on older devices a rename across folders returns false;
        // the target folder must also already resolve.
        if (target == null || Build.VERSION.SDK_INT < 24) return false;
        try {
            Uri moved = DocumentsContract.moveDocument(context.getContentResolver(), doc.getUri(), doc.getParentFile().getUri(), target.getUri());
            // The rename after the move runs only when the name changes; if it fails, the file
            // stays moved under its old name and false is returned.
            return moved != null && (sourceName.equals(targetName) || DocumentsContract.renameDocument(context.getContentResolver(), moved, targetName) != null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean existExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String fullPath, String name) {
        DocumentFile doc = findDocument(context, info, fullPath);
        return doc != null && doc.exists();
    }

    public static boolean deleteExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String path, String name) {
        DocumentFile doc = findDocument(context, info, path);
        // When path is a folder that does not end with name, name is taken as its child: path
        // "/x/dir" with "a.txt" deletes "/x/dir/a.txt", while path "/x/dir/a.txt" with "a.txt"
        // deletes the file at path itself.
        if (doc != null && doc.isDirectory() && name != null && !path.endsWith(name)) doc = doc.findFile(name);
        return doc != null && doc.delete();
    }

    public static boolean mkdirExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String fullPath, String name) {
        String p = fullPath.endsWith("/") ? fullPath.substring(0, fullPath.length() - 1) : fullPath;
        // fullPath may come with or without the new folder's name at its end: "/x/dir/new" with
        // "new" gives parent "/x/dir", and "/x/dir" with "new" keeps "/x/dir".
        String parentPath = p.endsWith("/" + name) ? p.substring(0, p.length() - name.length() - 1) : p;
        DocumentFile parent = findDocument(context, info, parentPath);
        if (parent == null) return false;
        DocumentFile existing = parent.findFile(name);
        // An existing entry counts as success only when it is a folder; a file of the same name
        // gives false.
        if (existing != null) return existing.isDirectory();
        return parent.createDirectory(name) != null;
    }

    public static DocumentFile[] listFile(Context context, QCL_ExternalStoragePermissionInfo info, String path) {
        DocumentFile doc = findDocument(context, info, path);
        // Null means the path was not found, unlike an empty array for an empty folder.
        return doc == null ? null : doc.listFiles();
    }

    public static OutputStream openExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String path, boolean append) throws IOException {
        // -1 means no seek, so the stream is opened in plain write or append mode.
        return openExternalStorageDocumentFile(context, info, path, append, -1L);
    }

    public static OutputStream openExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String path, boolean append, long filePos) throws IOException {
        DocumentFile doc = findDocument(context, info, path);
        if (doc == null) {
            // A missing file is created in its parent folder: the parent path is everything before
            // the last "/", the new name everything after it.
            int slash = path.lastIndexOf('/');
            DocumentFile parent = findDocument(context, info, path.substring(0, slash));
            if (parent == null) return null;
            doc = parent.createFile("application/octet-stream", path.substring(slash + 1));
            if (doc == null) return null;
        }
        // A positive position opens the file read-write and moves the channel there, so the bytes
        // before filePos are kept and append is ignored.
        if (filePos > 0) {
            FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(context.getContentResolver().openFileDescriptor(doc.getUri(), "rw"));
            out.getChannel().position(filePos);
            return out;
        }
        // "wa" writes after the existing content, "w" from the start.
        return context.getContentResolver().openOutputStream(doc.getUri(), append ? "wa" : "w");
    }

    public static InputStream openExternalStorageDocumentFileInputStream(Context context, QCL_ExternalStoragePermissionInfo info, String path, long seekPos) throws IOException {
        DocumentFile doc = findDocument(context, info, path);
        if (doc == null) return null;
        InputStream in = context.getContentResolver().openInputStream(doc.getUri());
        if (in != null && seekPos > 0) {
            long skipped = 0;
            // skip may move fewer bytes than asked, so it is repeated until seekPos is reached; a
            // return of zero or less stops early and leaves the stream where it got to.
            while (skipped < seekPos) {
                long n = in.skip(seekPos - skipped);
                if (n <= 0) break;
                skipped += n;
            }
        }
        return in;
    }
}
