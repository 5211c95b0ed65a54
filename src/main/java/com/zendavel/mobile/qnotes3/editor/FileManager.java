/*
 * Static helpers that the editor calls directly, with no instance state apart from one shared HTTP
 * client. The four upload entry points all funnel into upload, which builds a multipart form
 * holding either the file's bytes or a URL. It posts the form to the note's site and reports back
 * through UpLoadFileCallback on OkHttp's worker thread, never the main thread. downloadEditorFile
 * starts two downloads at once and shares a countdown between them, so the editor version is
 * recorded only after both report success. The remaining methods are independent one-step wrappers
 * over java.io, MimeTypeMap, BitmapFactory, InputMethodManager and the image-capture intent.
 */
package com.zendavel.mobile.qnotes3.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.zendavel.mobile.qnotes3.api.BaseApi;
import com.zendavel.mobile.qnotes3.api.EditorApi;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.util.APICallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Files of the editor and of notes: folders under the app's files, copies, types and sizes, the
 * uploads of a note's images and attachments to the notes server (POST .../note/{id}/image or
 * /file; the answer {"url", "fileName"} goes to UpLoadFileCallback), the editor bundle download,
 * the camera and the soft keyboard.
 */
public class FileManager {
    /** Largest attachment and image, in MB. */
    public static final float ATTACHMENT_LIMIT_SIZE = 50;
    /**
     * Compared against getFileSize's MB value when a picked image is inserted, so a 25 MB picture
     * is refused while a 25 MB non-image attachment passes the 50 MB limit.
     */
    public static final float IMAGE_LIMIT_SIZE = 20;
    /**
     * Request code given to startActivityForResult in openCamera; the onActivityResult that
     * receives the photo must match it.
     */
    public static final int REQUEST_CAMERA = 5;

    /**
     * One client for every upload, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Both methods run on OkHttp's callback thread, so an implementation that touches views must
     * post to the main thread itself. localPath echoes the file path or URL that was uploaded,
     * which lets a caller tell concurrent uploads apart.
     */
    public interface UpLoadFileCallback {
        void onSucceed(String result, String localPath);

        void onFailed(String error, String localPath);
    }

    /**
     * mkdirs also creates missing parents; its result is not checked, so the returned File can
     * name a folder that does not exist if creation failed.
     */
    public static File createFolder(File parent, String name) {
        File folder = new File(parent, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File createFolder(String parent, String name) {
        return createFolder(new File(parent), name);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory;
     * listFiles returns null for a plain file, which ends the recursion. Failed deletes are not
     * reported.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * The target folder is created if missing and an existing target file is overwritten. An
     * IOException is printed and not rethrown, so the caller gets no sign that the copy failed.
     */
    public static void copyFile(String source, String targetFolder, String targetName) {
        File target = new File(createFolder(targetFolder, ""), targetName);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream; the loop writes only the bytes actually read on
            // each pass.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the last dot, lower-cased: "Photo.JPG" gives "jpg", "a.tar.gz" gives
     * "gz", and a name with no dot, or null, gives "".
     */
    public static String getExtensionFromFilename(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
    }

    /** "image", "audio", "video" or "file", from the extension. */
    public static String getFileType(String extension) {
        // The platform MIME map decides first; the switch below is used only when the map has no
        // entry for the extension.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        if (mime == null) {
            switch (extension == null ? "" : extension.toLowerCase()) {
                case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                    return "image";
                default:
                    return "file";
            }
        }
        // For example "mp3" maps to audio/mpeg and gives "audio", while "pdf" maps to
        // application/pdf and falls through to "file".
        if (mime.startsWith("image/")) return "image";
        if (mime.startsWith("audio/")) return "audio";
        if (mime.startsWith("video/")) return "video";
        return "file";
    }

    /** A size in bytes, in MB. */
    public static float getFileSize(long bytes) {
        // Divides by 1,048,576, so 5,242,880 bytes gives 5.0 and 512 KB gives 0.5.
        return bytes / (1024f * 1024f);
    }

    public static Bitmap getImageFromUri(Context context, Uri uri) throws IOException {
        // The stream is closed by the try block; decodeStream returns null when the data is not a
        // decodable image, and an unreadable URI throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Always written as JPEG at quality 90, whatever extension the target file has,
            // replacing any earlier content.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static File getRecordFolder() {
        File folder = new File(AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "record");
        // mkdirs on every call so a folder removed since the last call is created again.
        folder.mkdirs();
        return folder;
    }

    public static boolean isStoragePresent() {
        // True only when shared storage is mounted read-write; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void hideKeyboard(Activity activity) {
        // The keyboard is tied to the focused view's window token; with nothing focused there is
        // no token and the call is skipped.
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        // showSoftInput acts on the view that has focus, so focus is requested first;
        // SHOW_IMPLICIT lets the system decline.
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void openCamera(Activity activity) {
        // No EXTRA_OUTPUT is set, so the camera app returns only a small bitmap in the result's
        // "data" extra. The result goes to the given activity's onActivityResult, and the intent
        // is sent only when some app can handle it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /** Fetches the editor (editor.js and css/editor.css) of that version into files/editor; the version is kept once both arrived. */
    public static void downloadEditorFile(Context context, final String version) {
        // Folders are made first because the downloads write straight into files/editor and
        // files/editor/css.
        File folder = createFolder(context.getFilesDir(), "editor");
        createFolder(folder, "css");
        final String base = BaseApi.getURL() + "/api/v2/editor/" + version + "/";
        // A one-element array so both anonymous-callback calls can decrement one shared count; it
        // starts at the number of files requested.
        final int[] left = {2};
        APICallback done = new APICallback() {
            @Override
            public void onSuccess(String result) {
                // Only the second success reaches zero. If either download fails, onError does
                // nothing and the previously stored editor version stays in place.
                if (--left[0] == 0) {
                    AppController.getInstance().setEditorVersion(version);
                }
            }

            @Override
            public void onError(String error) {
            }
        };
        // Both requests start without waiting for each other, and their completion order does not
        // matter to the countdown.
        EditorApi.getEditorFile(base + "editor.js", new File(folder, "editor.js").getPath(), done);
        EditorApi.getEditorFile(base + "css/editor.css", new File(folder, "css/editor.css").getPath(), done);
    }

    public static void upLoadImage(Context context, File file, String noteID, String connectionID, boolean isCover,
                                   UpLoadFileCallback callback) {
        upload(context, "image", noteID, connectionID, file, null, isCover, callback);
    }

    /** The server takes the image from that URL. */
    public static void upLoadImage(Context context, String url, String noteID, String connectionID, UpLoadFileCallback callback) {
        // No file bytes are sent, only the URL in a "url" form field, and the image is never
        // marked as a cover.
        upload(context, "image", noteID, connectionID, null, url, false, callback);
    }

    public static void upLoadFile(Context context, File file, String noteID, String connectionID, boolean isCover,
                                  UpLoadFileCallback callback) {
        upload(context, "file", noteID, connectionID, file, null, isCover, callback);
    }

    public static void upLoadFile(Context context, String url, String noteID, String connectionID, UpLoadFileCallback callback) {
        upload(context, "file", noteID, connectionID, null, url, false, callback);
    }

    /**
     * Exactly one of file and url is expected to be set; the form then carries either a "file"
     * part or a "url" field.
     */
    private static void upload(Context context, String kind, String noteID, String connectionID, File file, String url,
                               boolean isCover, final UpLoadFileCallback callback) {
        // Echoed to both callback methods so the caller knows which insertion the answer belongs
        // to.
        final String localPath = file != null ? file.getPath() : url;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("note_id", noteID).addFormDataPart("is_cover", isCover ? "1" : "0");
        if (file != null) {
            // The file's bytes are read from disk when the request is sent, under the file's own
            // name and a generic binary type.
            body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
        } else {
            body.addFormDataPart("url", url);
        }
        // For a site base B, note "42" and kind "image", the request goes to B +
        // "/api/v2/note/42/image".
        Request.Builder request = new Request.Builder()
                .url(BaseApi.getURL(context, connectionID) + "/api/v2/note/" + noteID + "/" + kind)
                .header("Cookie", "Set-Cookie:" + AppController.getInstance().getLoginCookie())
                .post(body.build());
        // A site record is looked up only when a connection id is given. The two extra headers are
        // added only when that record has a mount user id, with the connection id itself sent as
        // the token.
        SiteListForInfo site = connectionID == null ? null : DBUtility.getSiteInfo(context, connectionID);
        if (site != null && site.getMount_userid() != null) {
            request.header("X-Auth-Token", connectionID).header("X-Auth-Userid", site.getMount_userid());
        }
        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null, in which case String.valueOf passes the text "null".
                callback.onFailed(String.valueOf(e.getMessage()), localPath);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read before the status is checked, so on a non-2xx answer the
                // server's text becomes the error passed to onFailed.
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    callback.onSucceed(text, localPath);
                } else {
                    callback.onFailed(text, localPath);
                }
            }
        });
    }
}
