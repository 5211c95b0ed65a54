/*
 * Launches the system document picker for one or more local files, starting in a chosen storage
 * folder and optionally filtered by one file extension, and turns the picked content URIs into
 * file paths. A caller starts the picker through openChooser or the Intent from getChooser, then
 * passes the activity result to onActivityResult, which returns the paths. A URI that resolves to
 * no filesystem path is copied into the app's external cache directory, and the copy's path is
 * returned instead. The singleton keeps a path-to-URI map that onActivityResult and setUriPath
 * fill, and getUriByPath hands each URI back once.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.debugtools.DebugLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCL_FileChooser {
    /**
     * Request code passed to startActivityForResult by each openChooser overload; onActivityResult
     * returns an empty list for any other code.
     */
    public final static int REQUEST_OPEN_FILE_CHOOSER = 25879;
    /**
     * Maps each returned path to the content URI it came from, so a caller holding only the path
     * can reach the source; all users of the singleton share it.
     */
    private HashMap<String, Uri> mPathToUriMap = new HashMap<>();
    private static QCL_FileChooser sInstance;

    public static synchronized QCL_FileChooser getInstance() {
        if (sInstance == null)
            sInstance = new QCL_FileChooser();
        return sInstance;
    }

    /**
     * Any exception from building or starting the picker, such as no activity able to handle it,
     * is swallowed, so the caller simply never receives a result.
     */
    public void openChooser(final Activity activity, final String pDir, final String pMimeTypes) {
        try {
            activity.startActivityForResult(getChooser(activity.getApplicationContext(), pDir, pMimeTypes), REQUEST_OPEN_FILE_CHOOSER);
        } catch (Exception e) {
        }
    }

    public void openChooser(final Activity activity, final String pMimeTypes) {
        try {
            activity.startActivityForResult(getChooser(activity.getApplicationContext(), null, pMimeTypes), REQUEST_OPEN_FILE_CHOOSER);
        } catch (Exception e) {
        }
    }

    /**
     * The result goes to this fragment's onActivityResult, and the fragment's own context is used
     * to build the Intent.
     */
    public void openChooser(final Fragment fragment, final String pMimeTypes) {
        try {
            fragment.startActivityForResult(getChooser(fragment.getContext(), null, pMimeTypes), REQUEST_OPEN_FILE_CHOOSER);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the entry while returning it, so each path yields its URI once; a second lookup, or
     * a path never recorded, returns null.
     */
    public Uri getUriByPath(String pathStr) {
        return mPathToUriMap.remove(pathStr);
    }

    public void setUriPath(String pathStr, Uri uri) {
        if (mPathToUriMap == null)
            mPathToUriMap = new HashMap<>();
        mPathToUriMap.put(pathStr, uri);
    }

    /**
     * resultCode is not read; a null data Intent makes data.getData() throw into the catch, so the
     * list comes back empty, as it also does when no URI yields a path.
     */
    public ArrayList<String> onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        ArrayList<String> pathList = new ArrayList<String>();
        if (requestCode != REQUEST_OPEN_FILE_CHOOSER)
            return pathList;
        try {
            Uri uri = data.getData();
            // A single pick arrives in getData; because getChooser sets EXTRA_ALLOW_MULTIPLE, a
            // multi-pick arrives instead as ClipData, one item per document.
            if (uri != null) {//单个文件路径的获取
                setPathToUriMap(context, pathList, uri, QCL_SAFFunc.getAbsolutePath(context, uri, false));
            } else {//多个文件路径的获取
                if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        uri = item.getUri();
                        setPathToUriMap(context, pathList, uri, QCL_SAFFunc.getAbsolutePath(context, uri, false));
                    }
                }
            }
            DebugLog.log("pathList:" + pathList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathList;
    }

    /**
     * Uses the resolved filesystem path if there is one, else the path of a cache copy; when both
     * are empty the URI is dropped and neither the list nor the map changes.
     */
    private void setPathToUriMap(Context context, ArrayList<String> pathList, Uri uri, String filePath) {
        String absPath;
        if(TextUtils.isEmpty(filePath)){
            QCL_File writeFile = writeFileFromUri(context, uri);
            if (writeFile != null) {
                absPath = writeFile.getPath();
            }else {
                absPath = "";
            }
        }else{
            absPath = filePath;
        }
        if (TextUtils.isEmpty(absPath))
            return;
        pathList.add(absPath);
        // The URI is keyed by the path handed to the caller, which for a copied file is the cache
        // copy rather than the source; picking the same document twice appends its path twice but
        // leaves one map entry.
        mPathToUriMap.put(absPath, uri);
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the provider returns; a null or empty cursor,
     * or any exception while reading it, yields null.
     */
    private String getFileDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                DebugLog.log("Display Name {}" + displayName);
                return displayName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the document's bytes into the external cache directory under its display name and
     * returns the copy, or null when the source cannot be opened or an I/O error occurs.
     */
    private QCL_File writeFileFromUri(Context context, Uri uri) {
        QCL_File result = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            // 获取文件名
            String fileDisplayName = getFileDisplayName(context, uri);
            // keep only the last path segment so the name cannot leave the cache directory
            if (fileDisplayName != null) {
                fileDisplayName = fileDisplayName.substring(fileDisplayName.lastIndexOf('/') + 1);
            }
            //创建新的文件：使用displayName，放到外部私有路径里面
            QCL_File cacheDir = new QCL_File(context, context.getExternalCacheDir());
            result = new QCL_File(context, cacheDir.getAbsolutePath() + "/" + fileDisplayName);
            input = context.getContentResolver().openInputStream(uri);
            output = result.getOutputStream(false);
            int readLength;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            while ((readLength = input.read(buffer)) != -1) {
                output.write(buffer, 0, readLength);
            }
        } catch (FileNotFoundException e) {
            DebugLog.log("File not found");
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public Intent getChooser(Context context, String pDir) {
        return getChooser(context, pDir, null);
    }

    private Intent getChooser(Context context, String pDir, String pMimeTypes) {
        Intent target = new Intent("android.intent.action.OPEN_DOCUMENT");
        QCL_SAFFunc.getStorageInfo(context);
        String newDir = pDir;
        if (newDir == null || newDir.isEmpty())
            newDir = QCL_SAFFunc.getInternalStorageRoot();
        // The trailing slash lets the root prefix be stripped below even when pDir is the root
        // itself: root R becomes R/, the replace leaves an empty path, and the URI ends in
        // primary%3A.
        newDir = formatDir(newDir);

        //拆分出内置和外置两种小路径，分别处理
        Uri newUri = null;
        Uri externalStorageUri;
        Uri internalStorageUri;
        if (QCL_SAFFunc.isInternalStorageRoot(newDir)) {
            String dirName = QCL_SAFFunc.getInternalStorageRoot() + "/";
            // Removes every occurrence of the root plus slash; for R/Download/ this leaves
            // Download/, which Uri.encode turns into Download%2F after the primary%3A prefix.
            String realDir = newDir.replace(dirName, "");
            internalStorageUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + Uri.encode(realDir));
            newUri = internalStorageUri;
        } else {
            // Any other path must look like /storage/VOL/rest: /storage/VOL/Music/ gives volume
            // VOL and the encoded path Music%2F, while a path that does not match leaves newUri
            // null and no start folder is set.
            Pattern expression = Pattern.compile("/storage/([^/]+)/(.*)");
            Matcher matcher = expression.matcher(newDir);
            if (matcher.matches()) {
                externalStorageUri = Uri.parse("content://com.android.externalstorage.documents/document/" + matcher.group(1) + "%3A" + Uri.encode(matcher.group(2)));
                newUri = externalStorageUri;
            }
        }

        target.addCategory(Intent.CATEGORY_OPENABLE);
        target.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Allows several picks, which come back as ClipData rather than through getData.
        target.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        String accept = "*/*";
        if (!TextUtils.isEmpty(pMimeTypes) && !pMimeTypes.contains("/")) {
            try {
                // pMimeTypes is one file extension, not a list (text with a slash, such as "*/*",
                // is no extension and keeps "*/*"); an unknown extension yields a null type.
                accept = MimeTypeMap.getSingleton().getMimeTypeFromExtension(pMimeTypes.toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
                //错误的情况下，给定默认的参数
                accept = "*/*";
            }
        }
        DebugLog.log("getChooser type: "+accept);
        target.setDataAndType(newUri, accept);
        target.putExtra(DocumentsContract.EXTRA_INITIAL_URI, newUri);
        return target;
    }

    private static String formatDir(String dir) {
        if (dir == null || dir.isEmpty()) {
            return "";
        }
        if (dir.charAt(dir.length() - 1) != '/') {
            return dir + "/";
        }
        return dir;
    }
}
