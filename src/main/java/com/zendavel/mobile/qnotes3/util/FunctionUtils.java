/*
 * Static helpers used across the app: date and UTC conversions, dotted version checks, list
 * membership tests by id, tag spans for a TextView, cache sizing and clearing, and small dialog,
 * snackbar and store-link helpers. Most methods stand alone. getCacheDirSize relies on folderSize
 * and round, clearAllCache relies on deleteDir, and showCheckWebViewVersionDialog relies on
 * checkWebViewVersion and linkToApp. Two paths leave the UI thread: getCacheDirSize runs on a
 * plain thread and posts back through the Activity, and saveWebImage runs an AsyncTask that
 * downloads an image, writes a PNG and records it in the database.
 */
package com.zendavel.mobile.qnotes3.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.api.NoteAPI;
import com.zendavel.mobile.qnotes3.api.SectionAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.DialogWithCheckboxCallback;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithCheckBox;
import com.zendavel.mobile.qnotes3.editor.FileManager;
import com.zendavel.mobile.qnotes3.model.ImageCache;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteForNoteInfo;
import com.zendavel.mobile.qnotes3.model.NoteList;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.SectionList;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.SyncData;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FunctionUtils {

    /**
     * Only a "Cloud" type that also has a non-null cloudid yields 2. Every other case yields 1,
     * including "Cloud" with a null cloudid.
     */
    public static int getSiteType(String cloudid, String type) {
        if (type.equals("Cloud")) {
            if (cloudid == null) {
                return 1;
            }
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Parses with one pattern and formats with another. If parsing fails, the exception is logged
     * and the initial empty string is returned, so callers get "" rather than null.
     */
    public static String convertDateFormat(String Old_Date, String inFormat, String outFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inFormat, Locale.ENGLISH);
        Date newDate = null;
        String date = "";
        try {
            newDate = sdf.parse(Old_Date);
            sdf = new SimpleDateFormat(outFormat, Locale.ENGLISH);
            date = sdf.format(newDate);
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
        return date;
    }


    public static void setTagView(Context context, LinearLayout tagview, String[] tags) {

    }

    /**
     * Builds one spannable string of padded tags. Each tag becomes two spaces, the tag, and two
     * spaces. From the second tag on, two separator spaces go in front. For ["a","b"] the text is
     * "  a    b  ": spans cover 0–5 and 7–12, and the gap at 5–7 stays unstyled.
     */
    public static void setTagListSpan(Context context, TextView textView, String[] tagList) {
        String tagSplit = "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String tag : tagList) {
            builder.append(tagSplit);
            if (tagSplit.length() == 0)
                tagSplit = "  ";
            tag = "  " + tag + "  ";
            builder.append(tag);
            ReplacementSpan widthSpan = new RoundedBackgroundSpan(context);
            // The end index reduces to builder.length(), so each span covers exactly the padded
            // tag just appended and never the separator.
            builder.setSpan(widthSpan, builder.length() - tag.length(), builder.length() - tag.length() + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(builder);
    }

    /**
     * Same layout as the String[] overload, but the text of each tag comes from
     * TagInfo.getTag_name().
     */
    public static void setTagListSpan(Context context, TextView textView, ArrayList<TagInfo> tagList) {
        String tagSplit = "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (TagInfo ti : tagList) {
            builder.append(tagSplit);
            if (tagSplit.length() == 0)
                tagSplit = "  ";
            String tag = "  " + ti.getTag_name() + "  ";
            builder.append(tag);
            ReplacementSpan widthSpan = new RoundedBackgroundSpan(context);
            builder.setSpan(widthSpan, builder.length() - tag.length(), builder.length() - tag.length() + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(builder);
    }

    public static void loadCover(NoteList noteList) {
    }

    /**
     * Uses the device's default time zone, so the same instant gives different strings on devices
     * in different zones.
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    /**
     * time is in seconds and is multiplied by 1000 for Date, for example 60 becomes 60000 ms. The
     * result is formatted in the device's default zone.
     */
    public static String getDate(long time) {
        String timeResult;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = new Date(time * 1000);
            timeResult = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return timeResult;
    }

    /**
     * Hex-encodes the digest through a positive BigInteger. That drops leading zero nibbles, so a
     * digest starting with byte 0x0f would give 31 digits before padding. The input bytes use the
     * platform default charset.
     */
    public static String getMD5(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("no md5！");
        }
        byte[] byteArray = inStr.getBytes();
        byte[] md5Bytes = md5.digest(byteArray);
        BigInteger bigInteger = new BigInteger(1, md5Bytes);
        StringBuilder hexValue = new StringBuilder(bigInteger.toString(16));
        // left-pad to the full 32 hex digits
        while (hexValue.length() < 32) {
            hexValue.insert(0, "0");
        }
        return hexValue.toString();
    }

    /* 
     * MB = mega byte
     * string formatter: usage = 17311326KB, 129.4MB, 10.9KB, 0B
     */
    public static int splitUsageInMB(String SpaceUsedUI) {
        int usage;
        if (SpaceUsedUI.equals("0B")) {
            usage = 0;
        } else if (SpaceUsedUI.endsWith("KB")) {
            SpaceUsedUI = SpaceUsedUI.replaceAll("[GMK]B", "");
            // Math.round returns a long, so the division by 1000 truncates before the int cast.
            usage = (int) (Math.round(Double.parseDouble(SpaceUsedUI)) / 1000);
        } else {
            SpaceUsedUI = SpaceUsedUI.replaceAll("[GMK]B", "");
            usage = (int) Math.round(Double.parseDouble(SpaceUsedUI));
        }
        return usage;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all, and that case returns false instead of
        // calling isConnected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    public static boolean containsSite(ArrayList<SiteListForInfo> siteList, SiteListForInfo site) {
        for (int i = 0; i < siteList.size(); i++) {
            // Two sites whose connection ids are both null count as the same site. A null id never
            // matches a non-null one.
            if (siteList.get(i).getConnectionid() == null && site.getConnectionid() == null) {
                return true;
            } else if (siteList.get(i).getConnectionid() != null && site.getConnectionid() != null) {
                if (siteList.get(i).getConnectionid().equals(site.getConnectionid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Membership is by local notebook id through equals, not by object identity, so a freshly
     * built copy with the same id is found.
     */
    public static boolean containsNotebook(ArrayList<Notebook> notebookList, Notebook notebook) {
        for (int i = 0; i < notebookList.size(); i++) {
            if (notebookList.get(i).getLocalNbId().equals(notebook.getLocalNbId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSection(ArrayList<Section> sectionList, Section section) {
        for (int i = 0; i < sectionList.size(); i++) {
            if (sectionList.get(i).getLocalSecId().equals(section.getLocalSecId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by note id through equals. The first hit ends the scan.
     */
    public static boolean containsNote(ArrayList<Note> noteList, Note note) {
        for (int i = 0; i < noteList.size(); i++) {
            if (noteList.get(i).getNote_id().equals(note.getNote_id())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsTag(ArrayList<TagInfo> tagList, TagInfo tag) {
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).getTag_id().equals(tag.getTag_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a new thread. It sums the "share" folder under the files dir, which createFolder
     * ensures exists, and the database file. It converts the bytes to MB with two decimals, for
     * example 5,242,880 bytes gives 5.0, and delivers the value on the UI thread. The context must
     * be an Activity because of the cast below.
     */
    public static void getCacheDirSize(Context context, GetCacheSizeCallback cacheSizeCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context pContext = context;
                String shareFolder = "share";
                File file = FileManager.createFolder(pContext.getFilesDir(), shareFolder);
                long size = 0L;
                size += folderSize(file);

                size += new File(DBUtility.getDatabase(context).getPath()).length();

                double sizeValue = size / 1024.0 / 1024.0;
                sizeValue = round(sizeValue, 2);

                final double pSizeValue = sizeValue;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeCallback.finish(pSizeValue);
                    }
                });
            }
        }).start();
    }

    /**
     * Rounds HALF_UP through BigDecimal built from the exact binary value of the double, so a
     * decimal stored just below a half rounds down. If BigDecimal throws, as for NaN or infinity,
     * the input is returned unchanged. A negative scale throws before that.
     */
    public static double round(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException();
        }
        try {
            BigDecimal bd = new BigDecimal(value);
            BigDecimal bd1 = bd.setScale(scale, RoundingMode.HALF_UP);
            value = bd1.doubleValue();
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Recurses depth-first: files add their length, and directories add the total of their own
     * contents.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }


    /**
     * Formats the current instant in UTC and parses it back to a Date. It then keeps the first ten
     * digits of the millisecond value, which turns a 13-digit millisecond count into whole
     * seconds.
     */
    public static long getCurrentUTCTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date UTC = null;
        try {
            String UTCString = sdf.format(new Date());
            UTC = sdf.parse(UTCString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String strUTCTime = Long.toString(UTC.getTime());
        strUTCTime = strUTCTime.substring(0, 10);//trim the long time format to int.
        return Integer.parseInt(strUTCTime);
    }

    /**
     * Reads the MediaStore DATA column from the first row the resolver returns for the Uri, then
     * closes the cursor.
     */
    public static String getPathFromLocalImage(Context context, Uri imageuri) {
        String imgurl = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor mCursor = context.getContentResolver().query(imageuri, proj, null, null, null);
        int column_index = mCursor.getColumnIndex(proj[0]);
        mCursor.moveToFirst();
        imgurl = mCursor.getString(column_index);
        mCursor.close();

        return imgurl;
    }

    public static String getCurrentUTCTimeStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCString = sdf.format(new Date());
        return UTCString;
    }

    /**
     * Parses the string as a UTC "yyyy-MM-dd HH:mm:ss" time. It converts to seconds the same way
     * getCurrentUTCTime does, by keeping the first ten digits of the millisecond value.
     */
    public static long convertTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date serverUTC = null;
        try {
            serverUTC = sdf.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date = Long.toString(serverUTC.getTime());
        date = date.substring(0, 10);

        return Integer.parseInt(date);
    }

    /**
     * A null or empty enabled value defaults to "1". All other fields are copied as given.
     */
    public static SyncData genSyncData(String LocalID, String ServerID, String enabled, String type, String sync_type) {

        SyncData syncData = new SyncData();
        syncData.setLocalID(LocalID);
        syncData.setServerID(ServerID);
        syncData.setType(type);
        if (enabled == null || enabled.isEmpty()) {
            enabled = "1";
        }
        syncData.setEnabled(enabled);
        syncData.setSyncType(sync_type);
        return syncData;
    }

    /**
     * densityDpi / 160 is the pixels-per-dp factor. At 480 dpi the factor is 3, so 10dp becomes
     * 30px. convertPixelsToDp divides by the same factor.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Deletes the internal and external cache directories and recreates an empty "share" folder.
     * It then clears shared preferences while keeping a few chosen values, and finally empties all
     * database tables. Any exception is printed, and the remaining steps are skipped.
     */
    public static void clearAllCache(Context context) {
        try {
            deleteDir(context.getCacheDir());
            deleteDir(context.getExternalCacheDir());

            String shareFolder = context.getFilesDir().getPath() + "/share";
            FileManager.deleteFile(shareFolder);
            FileManager.createFolder(context.getFilesDir(), "share");

            // These values must be read before clearSharedPreferences. Otherwise the stored
            // account, password, site, sync flag and launch counter would be lost and could not be
            // written back.
            int secondLaunch = AppController.getInstance().getSecondLauch();
            boolean isAnalyTracking = AppController.getInstance().isGoogleAnalyticsTracking();
            String account = AppController.getInstance().getMyQNAPCloudAccount();
            String password = AppController.getInstance().getMyQNAPCloudPassword();
            String site = AppController.getInstance().getNowCloudSite();
            boolean sync = AppController.getInstance().isSyncHandlingContinueSync();

            AppController.getInstance().clearSharedPreferences();

            AppController.getInstance().setSecondLauch(secondLaunch);
            AppController.getInstance().setMyQNAPCloudAccount(account);
            AppController.getInstance().setMyQNAPCloudPassword(password);
            AppController.getInstance().setNowCloudSite(site);
            AppController.getInstance().setSyncHandlingContinueSync(sync);

            DBUtility.clearAllTableData(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The context must be an Activity, since the metrics come from its window's default display.
     * getScreenHeight has the same requirement.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Compares the masked screen-size bits against LARGE, so both large and xlarge layouts count
     * as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the warning only when the system WebView is judged too old and the user has not opted
     * out. In either button the checked box turns off future prompts, and the positive button also
     * opens the WebView store listing.
     */
    public static void showCheckWebViewVersionDialog(final Context context) {
        if (FunctionUtils.checkWebViewVersion(context) && AppController.getInstance().getCheckWebviewVersionShowAgain()) {//System WebView versionCode is too Low. Encouraging user to update WebView for Editor working
            MessageDialogWithCheckBox dialog;
            dialog = new MessageDialogWithCheckBox(context,
                    context.getString(R.string.warning), context.getString(R.string.webview_version_too_old), true);
            dialog.show(new DialogWithCheckboxCallback() {
                @Override
                public void onPositiveButtonClick(boolean isCheckboxChecked) {
                    AppController.getInstance().setCheckWebviewVersionShowAgain(!isCheckboxChecked);
                    FunctionUtils.linkToApp(context, "com.google.android.webview");
                }

                @Override
                public void onNegativeButtonButtonClick(boolean isCheckboxChecked) {
                    AppController.getInstance().setCheckWebviewVersionShowAgain(!isCheckboxChecked);
                }
            });
        }
    }

    /**
     * Returns true when the WebView is too old. A missing WebView package counts as too old, and
     * any versionCode below the fixed threshold counts as too old.
     */
    public static boolean checkWebViewVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode;
        try {
            versionCode = packageManager.getPackageInfo("com.google.android.webview", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;//check too old
        }
        if (versionCode < 278512400) {
            return true;
        }
        return false;
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, the method falls back
     * to the web listing for the same package id.
     */
    public static void linkToApp(Context context, String APP_package_name) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_package_name)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_package_name)));
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails to delete, leaving the rest in
     * place. A null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Chains asynchronous calls. One section-list request leads to one note-list request per
     * section, and each note leads to one note-info request. Every onError handler does nothing,
     * so a failure at any level silently ends that branch.
     */
    public static void syncNotebook(final Context context, String notebookId) {
        SectionAPI.getSectionList(context, notebookId, null, null, new APICallback() {
            @Override
            public void onSuccess(String sectionResponse) {
                for (Section section : new Gson().fromJson(sectionResponse, SectionList.class).getSections()) {
                    NoteAPI.getAllNoteList(context, section.getSec_id(), null, null, new APICallback() {
                        @Override
                        public void onSuccess(String noteListResponse) {
                            for (Note note : new Gson().fromJson(noteListResponse, NoteList.class).getNote()) {
                                NoteAPI.getNoteInfo(context, note.getNote_id(), null, null, new APICallback() {
                                    @Override
                                    public void onSuccess(String noteInfoResponse) {
                                        NoteForNoteInfo noteInfo = new Gson().fromJson(noteInfoResponse, NoteForNoteInfo.class);
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    //determine which is supposed to be compatible with current version of App.
    public static boolean checkQPKGVersion(Context context, String qpkgVersion) {
        boolean isCompatible = false;

        if (qpkgVersion == null)
            return false;

        try {
            String requireVersion = "3.6.1"; // minimum required qpkg version
            String requireV[] = requireVersion.split("\\.");
            String currentV[] = qpkgVersion.split("\\.");

            if (Integer.parseInt(currentV[0]) > Integer.parseInt(requireV[0])) {
                isCompatible = true;
            } else if (Integer.parseInt(currentV[0]) == Integer.parseInt(requireV[0])) {
                if (Integer.parseInt(currentV[1]) > Integer.parseInt(requireV[1])) {
                    isCompatible = true;
                } else if (Integer.parseInt(currentV[1]) == Integer.parseInt(requireV[1])) {
                    if (Integer.parseInt(currentV[2]) >= Integer.parseInt(requireV[2])) {
                        isCompatible = true;
                    } else {
                        isCompatible = false;
                    }
                } else {
                    isCompatible = false;
                }
            } else {
                isCompatible = false;
            }
        } catch (NumberFormatException e) {
            DebugLog.logE(e.getMessage());
            isCompatible = false;
        }
        return isCompatible;
    }

    /**
     * Same part-by-part check as checkQPKGVersion, against a caller-supplied minimum. It is true
     * when currentVersion is greater than or equal to requiredVersion, so "2.0.0" vs "2.0.0" is
     * true.
     */
    public static boolean featureCompatibleCheck(String requiredVersion, String currentVersion) {
        boolean isCompatible = false;

        if (currentVersion == null)
            return false;

        try {
            String requireV[] = requiredVersion.split("\\.");
            String currentV[] = currentVersion.split("\\.");

            if (Integer.parseInt(currentV[0]) > Integer.parseInt(requireV[0])) {
                isCompatible = true;
            } else if (Integer.parseInt(currentV[0]) == Integer.parseInt(requireV[0])) {
                if (Integer.parseInt(currentV[1]) > Integer.parseInt(requireV[1])) {
                    isCompatible = true;
                } else if (Integer.parseInt(currentV[1]) == Integer.parseInt(requireV[1])) {
                    if (Integer.parseInt(currentV[2]) >= Integer.parseInt(requireV[2])) {
                        isCompatible = true;
                    } else {
                        isCompatible = false;
                    }
                } else {
                    isCompatible = false;
                }
            } else {
                isCompatible = false;
            }
        } catch (NumberFormatException e) {
            DebugLog.logE(e.getMessage());
            isCompatible = false;
        }
        return isCompatible;
    }

    /**
     * True when the installed app's versionName is at least serverVersion. With server "2.1.0" and
     * app "2.0.5", the middle part 1 > 0 makes it false. With app "2.1.0" it is true.
     */
    public static boolean checkAndroidVersion(Context context, String serverVersion) {
        boolean isCompateble = false;

        if (serverVersion == null) {
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String androdVersion = packageInfo.versionName;

            String requireV[] = serverVersion.split("\\.");
            String currentV[] = androdVersion.split("\\.");

            if (Integer.parseInt(requireV[0]) > Integer.parseInt(currentV[0])) {
                isCompateble = false;
            } else if (Integer.parseInt(requireV[0]) == Integer.parseInt(currentV[0])) {
                if (Integer.parseInt(requireV[1]) > Integer.parseInt(currentV[1])) {
                    isCompateble = false;
                } else if (Integer.parseInt(requireV[1]) == Integer.parseInt(currentV[1])) {
                    if (Integer.parseInt(requireV[2]) > Integer.parseInt(currentV[2])) {
                        isCompateble = false;
                    } else {
                        isCompateble = true;
                    }
                } else {
                    isCompateble = true;
                }
            } else {
                isCompateble = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isCompateble = false;
        }

        return isCompateble;
    }

    /**
     * A null argument on either side returns true. Otherwise the result is true only when
     * editorVersion is strictly greater than requiredVersion: "1.3.0" vs "1.2.9" is true, and
     * equal versions are false.
     */
    public static boolean checkEditorVersion(String editorVersion, String requiredVersion) {
        boolean isCompatible = false;

        if (editorVersion == null || requiredVersion == null)
            return true;

        try {
            String required[] = editorVersion.split("\\.");
            String current[] = requiredVersion.split("\\.");

            if (Integer.parseInt(required[0]) > Integer.parseInt(current[0])) {
                isCompatible = true;
            } else if (Integer.parseInt(required[0]) == Integer.parseInt(current[0])) {
                if (Integer.parseInt(required[1]) > Integer.parseInt(current[1])) {
                    isCompatible = true;
                } else if (Integer.parseInt(required[1]) == Integer.parseInt(current[1])) {
                    if (Integer.parseInt(required[2]) > Integer.parseInt(current[2])) {
                        isCompatible = true;
                    } else {
                        isCompatible = false;
                    }
                } else {
                    isCompatible = false;
                }
            } else {
                isCompatible = false;
            }
        } catch (NumberFormatException e) {
            DebugLog.logE(e.getMessage());
            isCompatible = false;
        }
        return isCompatible;
    }

    /**
     * The sign is inverted from the usual offset notation: UTC+8 gives "-8", UTC-5 gives "+5", and
     * UTC gives "+0". A positive offset with leftover minutes switches to a decimal hour, so
     * UTC+5:30 gives "-5.5".
     */
    public static String getTimeZone() {
        int Hour = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
        int Min = TimeZone.getDefault().getRawOffset() % (60 * 60 * 1000);
        String timeZone = "";
        if (Hour > 0) {
            timeZone = timeZone + "-" + Math.abs(Hour);
        } else {
            timeZone = timeZone + "+" + Math.abs(Hour);
        }
        if (Min > 0) {
            if (Hour > 0) {
                timeZone = "-" + Math.abs((float) TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
            } else {
                timeZone = "+" + Math.abs((float) TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
            }
        }
        return timeZone;

    }

    public static String getErrorMessage(Context context) {
        String errorMessage = "";
        try {

            // The no-network text is only a starting value. Any recognised app error code below
            // replaces it, and only the default case keeps it.
            if (!isNetworkConnected(context)) {
                errorMessage = context.getString(R.string.no_network);
            }

            switch (AppController.getInstance().getAppErrorCode()) {
                case 2:
                    errorMessage = String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.container_station));
                    break;
                case 3:
                    errorMessage = String.format(context.getResources().getString(R.string.station_not_install), context.getResources().getString(R.string.ns3_name));
                    break;
                case 4:
                    errorMessage = context.getString(R.string.qpkg_not_compatible_admin_string);
                    break;
                case 5:
                    errorMessage = context.getString(R.string.qpkg_not_compatible_non_admin_string);
                    break;
                case 0:
                    errorMessage = context.getString(R.string.wrong_user_password_enter_again);
                    break;
                case 6:
                    errorMessage = context.getString(R.string.app_not_compatible_string);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
        DebugLog.log(errorMessage);
        return errorMessage;
    }

    public static void showMessage(View view, String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Uses a long-duration snackbar and raises the text line limit to 3 so longer messages are
        // not cut to the default. Empty or null messages show nothing.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        snackbar.show();
    }

    /**
     * Logs every frame at debug level. The list includes getStackTrace and this method itself
     * before the real callers.
     */
    public static void printCallStack() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : elements) {
            Log.d("[StackTrace]", e.toString());
        }
    }

    /**
     * The OK button's listener is empty. It relies on the dialog's default behaviour of dismissing
     * when a button is pressed.
     */
    public static void showDialog(Context context, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    /**
     * Matches by fully qualified class name against every running service the ActivityManager
     * reports.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void saveWebImage(Context context, ImageView view, String note_id, String imageUrl) {
        new SaveWebImageTask(context, view, note_id, imageUrl).execute();
    }

    /**
     * Downloads the image on a background thread. It saves it as a PNG in the external cache,
     * named by the current millisecond time, and stores a URL, path and note id row through
     * DBUtility.
     */
    static private class SaveWebImageTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ImageView imageView = null;
        private String note_id = null;
        private String imageUrl = null;

        public SaveWebImageTask(Context context, ImageView imageView, String note_id, String imageUrl) {
            this.context = context;
            this.imageView = imageView;
            this.note_id = note_id;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                // A stream that does not decode to a bitmap skips the file write and the database
                // insert entirely.
                if (myBitmap != null) {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (!externalCacheDir.exists()) {
                        externalCacheDir.mkdirs();
                    }
                    long time = System.currentTimeMillis();

                    File tempFile = new File(context.getExternalCacheDir(), String.valueOf(time));
                    tempFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(tempFile);
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
                    fos.flush();
                    fos.close();

                    ImageCache imageCache = new ImageCache();
                    imageCache.setImageURL(imageUrl);
                    imageCache.setImagePath(tempFile.getAbsolutePath());
                    imageCache.setNote_id(note_id);
                    DBUtility.insertImageCache(context, imageCache);
                }
            } catch (IOException e) {

            }
            return null;
        }

        /**
         * Runs on the UI thread even when the download failed, because IOException is caught in
         * doInBackground. The view's tag is always reset to false.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            imageView.setTag(false);
        }
    }

    private void prepareUseString(Context context) {
        context.getString(R.string.time_out);
        context.getString(R.string.processing_failed);
        context.getString(R.string.user);
        context.getString(R.string.section);
        context.getString(R.string.please_input_the_user_account);
        context.getString(R.string.offline_reading);
    }

}
