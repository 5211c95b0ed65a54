/*
 * Keeps update settings (an auto-update flag, the name of a downloaded package file and a stored
 * version string) in one private SharedPreferences file, and runs the download, install and
 * cleanup work in two AsyncTasks. DownloadAndInstallTask fetches the URL in params[0] into the
 * external "download" folder, first as a ".tmp" file, while a progress dialog shows a percentage.
 * It renames the file and starts the system installer only when the written length equals the
 * server's Content-Length. installApp saves the final file name through setSoftwareName.
 * deleteFileTask removes a named file from the same folder and resets that saved name to "" only
 * when the delete succeeds.
 */
package com.lanmetro.common.library.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.lanmetro.common.library.R;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Desc: download new software and auto upgrade
 */
public class QCL_SoftwareUpdateHelper{
    public static final String DEBUG_TAG = "[SOFWARE UPDATE HELPER]--- ";
    /**
     * Name of the one preferences file that every getter and setter below reads or writes; mode 0
     * passed with it is Context.MODE_PRIVATE.
     */
    public static final String PREFERENCE_SOFTWARE_UPDATE_NAME = "QBU_SOFTWARE_UPDATE_PROPERTY";
    public static final String PREFERENCE_SOFTWARE_UPDATE_KEY_AUTO_UPDATE = "QBU_SOFTWARE_UPDATE_AUTO_UPDATE";
    public static final String PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_NAME = "QBU_SOFTWARE_UPDATE_SOFTWARE_NAME";
    public static final String PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_OLD_VERSION = "QBU_SOFTWARE_UPDATE_SOFTWARE_OLD_VERSION";

    /**
     * Returns false for a null context or when the edit throws; commit() writes synchronously, but
     * its own boolean is not read, so true only means no exception was raised.
     */
    public static boolean setAutoSoftwareUpdate(Context context,boolean isautoupdate){
        if(context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(PREFERENCE_SOFTWARE_UPDATE_KEY_AUTO_UPDATE,isautoupdate);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * An unset key reads as true, so auto-update is on until something stores false; a null
     * context throws inside the try and returns false instead.
     */
    public static boolean isAutoSoftwareUpdateEnabled(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, 0);
            return prefs.getBoolean(PREFERENCE_SOFTWARE_UPDATE_KEY_AUTO_UPDATE,true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setSoftwareName(Context context, String name){
        if(context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_NAME, name);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns "" both when no name was stored and when the read fails, so callers cannot tell
     * those two cases apart.
     */
    public static String getSoftwareName(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, 0);
            return prefs.getString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_NAME,"");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Stored under the OLD_VERSION key in the same preferences file as the name and the flag.
     */
    public static boolean setSoftwareVersion(Context context, String version){
        if(context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_OLD_VERSION, version);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    public static String getSoftwareVersion(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, 0);
            return prefs.getString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_OLD_VERSION,"");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Expects a file name, not a path, as the first argument; only softwareName[0] is used and it
     * is resolved against the external "download" folder.
     */
    public static class deleteFileTask extends AsyncTask<String, String, Boolean> {

        private Context context;
        private boolean isCancel = false;

        public deleteFileTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... softwareName) {
            try {
                DebugLog.log(DEBUG_TAG+"softwareName = "+ softwareName);
                File file = new File(Environment.getExternalStorageDirectory().getPath()+"/download/"+softwareName[0]);
                // Yields true only if the file existed and File.delete() succeeded; a missing file
                // gives false, so the stored name is left unchanged.
                if(file.exists()) {
                    boolean delete = file.delete();
                    if (delete) {
                        return true;
                    }
                }
            } catch (Exception e) {
                DebugLog.log(DEBUG_TAG + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread after doInBackground, and clears the saved name only after a
            // successful delete.
            if(true == aBoolean){
                setSoftwareName(context,"");
            }
        }
    }

    /**
     * params[0] must be the full download URL. The result string is always null, so onPostExecute
     * judges success by comparing sourceSize with downloadSize.
     */
    public static class DownloadAndInstallTask extends AsyncTask <String, String, String>{

        private ProgressDialog progressDialog;
        private Context context;

        /**
         * Set by the dialog's cancel button on the UI thread and checked by the download loop and
         * the install steps.
         */
        private boolean isCancel = false;
        /**
         * Holds the server's Content-Length, which is -1 when the server does not send one;
         * downloadSize holds the length of the file found on disk.
         */
        private int sourceSize = 0;
        private int downloadSize = 0;

        public DownloadAndInstallTask(Context context){
            this.context = context;
        }

        /**
         * The dialog cannot be dismissed with back or an outside tap, so its negative button is
         * the only way to cancel; progress runs from 0 to 100.
         */
        public void onPreExecute(){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.str_download_file_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCancel = true;
                    dialog.dismiss();
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                InputStream is = null;
                OutputStream output;
                HttpURLConnection urlConnection = null;
                HttpsURLConnection httpsURLConnection = null;
                boolean isHttps = false;
                // Chooses HttpsURLConnection when "https" appears anywhere in the URL string, not
                // just in its scheme.
                if(params[0].contains("https")){
                    isHttps = true;
                }

                DebugLog.log(DEBUG_TAG+"url = "+ params);

                // The URL is split on "/" only to build a local name: the last segment is swapped
                // for a fixed .apk name, so any URL lands in download/<fixed name>. installApp
                // reads only that last element.
                String[] urls = params[0].split("/");
                DebugLog.log("ori fileName = "+urls[urls.length-1]);
                urls[urls.length-1] = "qnotes3.apk";
                DebugLog.log("new fileName = "+urls[urls.length-1]);

                //set the download URL, a url that points to a file on the internet
                //this is the file to be downloaded
                URL url = new URL(params[0]);
                if (isHttps) {
                    //create the new connection
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();

                    //set up some things on the connection
                    httpsURLConnection.setRequestMethod("GET");

                    //and connect!
                    httpsURLConnection.connect();
                    sourceSize = httpsURLConnection.getContentLength();
                } else {
                    //create the new connection
                    urlConnection = (HttpURLConnection) url.openConnection();

                    //set up some things on the connection
                    urlConnection.setRequestMethod("GET");

                    //and connect!
                    urlConnection.connect();
                    sourceSize = urlConnection.getContentLength();
                }
                DebugLog.log(DEBUG_TAG+"sourceSize = "+sourceSize);

                // If a file with the final name already exists and its length equals
                // Content-Length, it is installed with no download. For example, a 5,242,880-byte
                // file against Content-Length 5242880 goes straight to installApp. A missing file
                // has length 0, and a length above Integer.MAX_VALUE makes parseInt throw.
                File file = new File(Environment.getExternalStorageDirectory()+"/download/"+urls[urls.length-1]);
                long length = file.length();
                downloadSize = (Integer.parseInt(String.valueOf(length)));
                if(file.exists() && downloadSize == sourceSize){
                    if(isCancel){
                        return null;
                    }
                    installApp(urls);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return null;
                }

                String cacheFolder = Environment.getExternalStorageDirectory()+ "/download/";
                File file2 = new File(cacheFolder);
                file2.mkdirs();
                // Bytes go to a ".tmp" name first, so a partial download never matches the final
                // name used by the check above.
                file = new File(file2, urls[urls.length-1]+".tmp");
                // On API levels above Q, output goes to a new MediaStore Downloads row named after
                // the .tmp file; on lower levels it goes straight to the file. The length check
                // below reads the .tmp path directly in both cases.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                    Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    output = context.getContentResolver().openOutputStream(uri);
                } else {
                    output = new FileOutputStream(file);
                }

                if (isHttps) {
                    //this will be used in reading the data from the internet
                    is = httpsURLConnection.getInputStream();
                } else {
                    //this will be used in reading the data from the internet
                    is = urlConnection.getInputStream();
                }

                // Reads in 1 KB chunks and publishes total*100/sourceSize after each one; total is
                // a long, so the product does not overflow int. For example, 512,000 of 2,048,000
                // bytes gives "25".
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    // Cancel stops the loop before the current chunk is written; the partial .tmp
                    // is kept and the streams are still closed below.
                    if (isCancel) {
                        break;
                    }
                    total += count;
                    //publishing the progress....
                    publishProgress("" + (int) ((total * 100) / sourceSize));

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                is.close();

                // The .tmp is renamed to the final name only when its length exactly equals
                // Content-Length, so a short download is never installed.
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/download/"+urls[urls.length-1]+".tmp");
                long length2 = file.length();
                downloadSize = Integer.parseInt(String.valueOf(length2));
                boolean renamed = false;
                if(file.exists() && downloadSize == sourceSize) {
                    renamed = file.renameTo(new File(Environment.getExternalStorageDirectory().getPath()+"/download/"+urls[urls.length-1]));
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Nothing is installed after a cancel or a failed size check or rename;
                // onPostExecute then reports the mismatch unless the user cancelled.
                if (isCancel || !renamed) {
                    return null;
                }

                installApp(urls);
            } catch (FileNotFoundException e) {
                DebugLog.log(DEBUG_TAG + e);
            } catch (Exception e) {
                DebugLog.log(DEBUG_TAG + e);
            }
            return null;
        }

        private void installApp(String[] urls){
            setSoftwareName(context,urls[urls.length-1]);
            Intent intent;
            try {
                if (QCL_AndroidVersion.isNougatOrLatter()) {
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    // setFlags replaces all flags, so this intent carries only the read grant,
                    // with no FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File file = new File(Environment.getExternalStorageDirectory() + "/download/", urls[urls.length - 1]);
                    Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext()
                            .getPackageName() + ".SoftwareUpdateFileProvider", file);
                    intent.setData(contentUri);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + urls[urls.length - 1])),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + urls[urls.length - 1])),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(String... values){
            if (progressDialog != null) {
                progressDialog.setProgress(Integer.parseInt(values[0]));
            }
        }

        /**
         * No dialog appears when the sizes match, as after a successful download or an install of
         * an existing file. If the connection drops after 3,000,000 of 5,000,000 bytes, the sizes
         * differ and the retry message is shown.
         */
        @Override
        protected void onPostExecute(String result)
        {
            if (progressDialog != null) {
                progressDialog.dismiss();
                if(sourceSize != downloadSize) {
                    if(isCancel){
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.connect_fail_try_again);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // BadTokenException is thrown when the context's window is already gone; it is
                    // logged instead of crashing.
                    try {
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }catch (WindowManager.BadTokenException e){
                        DebugLog.log(e);
                    }
                }
            }
        }

        /**
         * Uses or creates "cachefolder" on external storage when it is mounted, and falls back to
         * the app's own cache directory if it is not mounted or the folder could not be made.
         */
        public File getCacheFolder(Context context) {
            File cacheDir = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File sdCard = Environment.getExternalStorageDirectory();

                cacheDir = new File(sdCard, "cachefolder");

                if (!cacheDir.isDirectory())
                {
                    cacheDir.mkdirs();
                }
            }

            if (cacheDir == null || !cacheDir.isDirectory())
            {
                cacheDir = context.getCacheDir();
            }
            return cacheDir;
        }
    }
}
