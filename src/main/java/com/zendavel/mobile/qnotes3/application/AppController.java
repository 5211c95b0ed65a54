/*
 * Sets up app-wide state when the process starts and hands it to the rest of the app through a
 * single static instance. Network calls go through one lazily made Volley queue, and each queued
 * request is stamped with the current server id. The image loader and a storage check wait until
 * the user accepts the privacy prompt. Most login, sync, clipping and display settings are read
 * and written one key at a time in a private preferences file, with two inner helpers grouping the
 * notebook and section keys. A few selection ids and flags live only in memory, and a foreground
 * listener decides whether to show the passcode screen each time the app returns.
 */
package com.zendavel.mobile.qnotes3.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.OkHttpHurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.PasscodeVerifyActivity;
import com.zendavel.mobile.qnotes3.login.activity.SplashActivity;
import com.zendavel.mobile.qnotes3.login.common.SystemConfig;
import com.zendavel.mobile.qnotes3.login.controller.FileController;
import com.zendavel.mobile.qnotes3.util.CustomDefaultUncaughtHandler;
import com.zendavel.mobile.qnotes3.util.LruBitmapCache;
import com.lanmetro.base.ui.activity.passcode.QBU_ForegroundCallbacks;
import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateManager;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private ImageLoader imageLoader;
    public MutableLiveData<Boolean> mUserAcceptLiveData = new MutableLiveData<>();

    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application object
     * has been created.
     */
    private static AppController mInstance;
    /**
     * Opened in onCreate. Every persisted getter and setter below, including those of the two
     * inner classes, goes through this one file, so none of them may run before onCreate.
     */
    private SharedPreferences preferences;

    private static final String COOKIES = "cookies";
    private static final String SESSION = "session";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LOGIN_IP = "login_ip";
    private static final String LOGIN_PORT = "login_port";
    private static final String IS_LOGIN = "is_login";

    private static final String CLIP_MODE = "clip_mode";
    private static final String CLIP_NB_ID = "clip_nb_id";
    private static final String CLIP_SEC_ID = "clip_sec_id";
    private static final String CLIP_NB_NAME = "clip_nb_name";
    private static final String CLIP_SEC_NAME = "clip_sec_name";
    private static final String IS_FIRST_TIME_CLIP = "is_first_time_clip";

    private static final String DEFAULT_NB_ID = "default_nb_id";
    private static final String DEFAULT_SEC_ID = "default_sec_id";
    private static final String DEFAULT_NB_NAME = "default_nb_name";
    private static final String DEFAULT_SEC_NAME = "default_sec_name";

    @ClipMode
    private int loginType;
    private String loginCookie;
    /**
     * Copied onto every request queued through the add methods below. It is null until setServerId
     * is called.
     */
    private String serverId;

    private boolean reload = false;

    private Bitmap defaultNoteBitmap;
    private Context baseActivityContext;
    /**
     * One-shot flag: when set, the next return to the foreground waits 2000 ms before the passcode
     * check and then clears the flag.
     */
    private static boolean showSplash;
    /**
     * Starts true, so isForeground reports foreground before the first callback arrives; the
     * foreground listener flips it both ways.
     */
    private static boolean foreground = true;
    private boolean showPermissionDeniedMsg = false;

    /**
     * The same constants annotate the login type as well as the clip mode, so both stored ints
     * read back as FULL (0) when unset.
     */
    @IntDef({ClipMode.FULL, ClipMode.URL})
    public @interface ClipMode {
        int FULL = 0;
        int URL = 1;
    }

    /**
     * Public and in memory only; it stays -1 until setAppErrorCode stores a code.
     */
    public int errorCode = -1;

    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        // Set before anything else, because the bitmap decode below reads resources through
        // mInstance and other components may call getInstance during startup.
        AppController.mInstance = this;
        // The request queue and image loader are only built once the user accepts, so
        // getImageLoader returns null until then; the storage check also starts from here.
        QCL_NewPrivacyUtil.setUserAcceptListener(this, accept -> {
            DebugLog.log("240201 - UserAcceptListener callback, accept:" + accept);
            if (accept) {
                mRequestQueue = getRequestQueue();
                // The bitmap cache size comes from LruBitmapCache.getCacheSize for the application
                // context, and the loader shares the one request queue.
                imageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(LruBitmapCache.getCacheSize(getApplicationContext())));
                runSplashInitAfterAccept();
            }
        });

        preferences = getSharedPreferences("qnotes3_preferences", Activity.MODE_PRIVATE);
        defaultNoteBitmap = BitmapFactory.decodeResource(mInstance.getResources(), R.drawable.note_bg);
        // Replaces the default handler for uncaught exceptions on every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new CustomDefaultUncaughtHandler());
        QnapDeviceIcon.initContext(this);
        // Must be initialised before the get() call below registers the listener.
        QBU_ForegroundCallbacks.init(this);
        QBU_ForegroundCallbacks.get().addListener(new QBU_ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground(final Activity activity) {
                Log.e(TAG, "[onBecameForeground], showSplash= " + showSplash);
                // The software update check runs only when the activity coming forward is the
                // splash screen and automatic updates are enabled.
                if (activity instanceof SplashActivity && QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(AppController.getInstance())) {
                    QBW_SoftwareUpdateManager.setAppInitLaunch();
                    QBW_SoftwareUpdateManager.getSoftwareUpdateStatus(getInstance(), "");
                }
                foreground = true;
                // For example, after setShowSplash(true) the first return to the foreground waits
                // 2000 ms and clears the flag, so later returns check the passcode after 0 ms.
                int passcodeVerifyDelay = showSplash ? 2000 : 0;
                if (showSplash) {
                    showSplash = false;
                }
                // The Handler is bound to the calling thread's looper. The runnable reads the
                // passcode setting when it runs, not when it is posted, so a change made during
                // the delay still counts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ask for the passcode whenever passcode protection is enabled
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE);
                        // Only the value 1 turns the check on; a missing key reads as 0 and skips
                        // it.
                        if (prefs.getInt("QBW_PASSCODE_SETTING_ENABLE", 0) == 1) {
                            Intent intent = new Intent(activity, PasscodeVerifyActivity.class);
                            // SINGLE_TOP keeps the verify screen from being started again when it
                            // is already on top, so repeated returns don't stack copies of it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("input_mode", 2);
                            activity.startActivity(intent);
                        }

                    }
                }, passcodeVerifyDelay);
            }

            @Override
            public void onBecameBackground() {
                Log.d(TAG, "[onBecameBackground]");
                // isForeground reads this flag; it stays false until the next foreground callback.
                foreground = false;
            }
        });
    }

    /**
     * These selection ids live only in memory: they are null until set and are lost when the
     * process ends, unlike the persisted settings.
     */
    private String selectLocalSectionID;
    private String selectConnectionID;
    private String selectMountUserID;
    private String selectTagID;

    public static boolean isForeground() {
        return foreground;
    }

    public static void setShowSplash(boolean isShow) {
        showSplash = isShow;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built once with an OkHttp-backed stack. The accept listener and every add method share
        // this one queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new OkHttpHurlStack());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
        // requests. This variant keeps the request's own retry policy, unlike the two below.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setServerId(serverId);
        getRequestQueue().add(req);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setServerId(serverId);
        req.setTag(TAG);
        // With a backoff multiplier of 1.0, Volley doubles the timeout on each retry: 30 s, 60 s,
        // 120 s and 240 s, for up to four attempts.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        getRequestQueue().add(req);
    }

    public <T> void addToLongWaitRequestQueue(Request<T> req) {
        req.setServerId(serverId);
        req.setTag(TAG);
        // With a 25000 ms timeout, two retries and a multiplier of 1.0, the attempts wait 25 s, 50
        // s and 100 s.
        req.setRetryPolicy(new DefaultRetryPolicy(25000, 2, 1.0f));
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Checks the field rather than calling getRequestQueue, so cancelling before the user
        // accepts does not create a queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        // Null until the user accepts the privacy prompt.
        return imageLoader;
    }

    public boolean containsPreference(String key) {
        return preferences.contains(key);
    }

    public void clearSharedPreferences() {
        // Clears every key in the file, including the session, cookies and both clip path groups.
        preferences.edit().clear().apply();
    }

    /**
     * Reads the stored session in two ways: first as plain JSON, and if Gson rejects that, as text
     * encoded the way setLoginSession writes it.
     */
    public QCL_Session getLoginSession() {
        String jsonString = preferences.getString(SESSION, "");
        try {
            // Plain JSON parses here directly. A missing key yields an empty string, and Gson
            // returns null for it.
            return new Gson().fromJson(jsonString, QCL_Session.class);
        } catch (JsonSyntaxException e) {
            DebugLog.log("JsonSyntaxException due to incorrect format, decode different way later.");
        }

        // not plain json: undo the encoding applied by setLoginSession
        String decodedString = "";
        try {
            // Reverses setLoginSession: URL-decode first, then Base64-decode with the same flags.
            // If either step fails, decodedString stays empty and the final parse returns null.
            String urlDecodedString = URLDecoder.decode(jsonString, "UTF-8");
            decodedString = new String(Base64.decode(urlDecodedString.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return new Gson().fromJson(decodedString, QCL_Session.class);
    }

    public void setLoginSession(QCL_Session session) {
        // Writes JSON, then Base64 with no padding or wrapping, then URL encoding. If a step
        // throws, the string reached so far is stored, which the two-way read above has to handle.
        String jsonString = new Gson().toJson(session);
        try {
            jsonString = new String(Base64.encode(jsonString.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
            jsonString = URLEncoder.encode(jsonString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences.edit().putString(SESSION, jsonString).apply();
    }

    public String getLoginCookie() {
        // Returns an empty string when no cookie has been stored.
        return preferences.getString(COOKIES, "");
    }

    public void setLoginCookie(String cookies) {
        preferences.edit().putString(COOKIES, cookies).apply();
    }

    @ClipMode
    public int getLoginType() {
        // Returns 0 (FULL) when no login type has been stored.
        return preferences.getInt(LOGIN_TYPE, 0);
    }

    public void setLoginType(@ClipMode int loginType) {
        preferences.edit().putInt(LOGIN_TYPE, loginType).apply();
    }

    public void setIsLogin(boolean isLogin) {
        preferences.edit().putBoolean(IS_LOGIN, isLogin).apply();
    }

    public DefaultClipPath getDefaultValueInstance() {
        // Each call returns a fresh wrapper with no state of its own; all values live in the
        // shared preferences, so instances can be dropped freely.
        return new DefaultClipPath();
    }

    public ClipPath getClipPathInstance() {
        return new ClipPath();
    }

    /**
     * Getters and setters for the default notebook and section, each under its own key; every
     * getter returns an empty string when its key is unset.
     */
    public class DefaultClipPath {
        public void setDefaultNbID(String nbId) {
            preferences.edit().putString(DEFAULT_NB_ID, nbId).apply();
        }

        public void setDefaultSecID(String secId) {
            preferences.edit().putString(DEFAULT_SEC_ID, secId).apply();
        }

        public String getDefaultNbId() {
            return preferences.getString(DEFAULT_NB_ID, "");
        }

        public String getDefaultSecId() {
            return preferences.getString(DEFAULT_SEC_ID, "");
        }

        public void setDefaultNbName(String nbName) {
            preferences.edit().putString(DEFAULT_NB_NAME, nbName).apply();
        }

        public void setDefaultSecName(String secName) {
            preferences.edit().putString(DEFAULT_SEC_NAME, secName).apply();
        }

        public String getDefaultNbName() {
            return preferences.getString(DEFAULT_NB_NAME, "");
        }

        public String getDefaultSecName() {
            return preferences.getString(DEFAULT_SEC_NAME, "");
        }
    }

    /**
     * Uses separate keys from DefaultClipPath, so setting the clip target never overwrites the
     * default target.
     */
    public class ClipPath {
        public void setClipNbID(String nbId) {
            preferences.edit().putString(CLIP_NB_ID, nbId).apply();
        }

        public void setClipSecID(String secId) {
            preferences.edit().putString(CLIP_SEC_ID, secId).apply();
        }

        public String getClipNbId() {
            return preferences.getString(CLIP_NB_ID, "");
        }

        public String getClipSecId() {
            return preferences.getString(CLIP_SEC_ID, "");
        }

        public void setClipNbName(String nbName) {
            preferences.edit().putString(CLIP_NB_NAME, nbName).apply();
        }

        public void setClipSecName(String secName) {
            preferences.edit().putString(CLIP_SEC_NAME, secName).apply();
        }

        public String getClipNbName() {
            return preferences.getString(CLIP_NB_NAME, "");
        }

        public String getClipSecName() {
            return preferences.getString(CLIP_SEC_NAME, "");
        }
    }

    @ClipMode
    public int getClipMode() {
        // Returns 0 (FULL) when no clip mode has been stored.
        return preferences.getInt(CLIP_MODE, 0);
    }

    public void setClipMode(@ClipMode int clipMode) {
        preferences.edit().putInt(CLIP_MODE, clipMode).apply();
    }

    public void setFirstTimeClip(boolean isFirstTime) {
        preferences.edit().putBoolean(IS_FIRST_TIME_CLIP, isFirstTime).apply();
    }

    public boolean isFirstTimeClip() {
        // Reads true until setFirstTimeClip(false) is stored.
        return preferences.getBoolean(IS_FIRST_TIME_CLIP, true);
    }

    public boolean isLogin() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    public void setLastSyncTime(String lastSyncTime) {
        Log.d("Qnotes3", lastSyncTime);
        // The key "site_summary" must match the one getLastSyncTime reads.
        preferences.edit().putString("site_summary", lastSyncTime).apply();
    }

    public String getLastSyncTime() {
        // Null when no sync time has been stored.
        return preferences.getString("site_summary", null);
    }

    public void setMyUserID(String userID) {

        preferences.edit().putString("userid", userID).apply();
    }

    public String getMyUserID() {
        return preferences.getString("userid", null);
    }

    public void setNASIP(String ip) {

        preferences.edit().putString(LOGIN_IP, ip).apply();
    }

    public String getNASIP() {
        return preferences.getString(LOGIN_IP, "");
    }

    public void setNASPort(String port) {

        preferences.edit().putString(LOGIN_PORT, port).apply();
    }

    public String getNASPort() {
        // Returns "8080" when no port has been stored.
        return preferences.getString(LOGIN_PORT, "8080");
    }

    public int getSecondLauch() {
        // Returns 0 when the value has never been set.
        return preferences.getInt("second_launch", 0);
    }

    public void setSecondLauch(int lauch) {

        preferences.edit().putInt("second_launch", lauch).apply();
    }

    public void setUsername(String email) {

        preferences.edit().putString("username", email).apply();
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public void setUserProfilePic(String pic) {

        preferences.edit().putString("userprofilepic", pic).apply();
    }

    public String getUserProfilePic() {
        return preferences.getString("userprofilepic", null);
    }

    public void setUserEmail(String email) {

        preferences.edit().putString("useremail", email).apply();
    }

    public String getUserEmail() {
        return preferences.getString("useremail", null);
    }

    public void setUserDisplayName(String email) {

        preferences.edit().putString("userdisplayname", email).apply();
    }

    public String getUserDisplayName() {
        return preferences.getString("userdisplayname", null);
    }

    public Bitmap getDefaultNoteBitmap() {
        return defaultNoteBitmap;
    }

    public void setDefaultNoteBitmap(Bitmap bitmap) {
        this.defaultNoteBitmap = bitmap;
    }

    public void setSyncType(int type) {
        preferences.edit().putInt("sync_trigger_type", type).apply();
    }

    public int getSyncType() {
        return preferences.getInt("sync_trigger_type", 0);
    }

    public void setSyncStatus(boolean isSyncing) {
        // Persisted, so a value written before the process ends is read back after a restart.
        preferences.edit().putBoolean("sync_status", isSyncing).apply();
    }

    public boolean isSyncing() {
        return preferences.getBoolean("sync_status", false);
    }

    public void setShowSocketDialog(boolean isHideDialog) {
        preferences.edit().putBoolean("show_socket_dialog", isHideDialog).apply();
    }

    public boolean getShowSocketDialog() {
        // Reads true when the key has never been written.
        return preferences.getBoolean("show_socket_dialog", true);
    }

    public void setReloadNotebook(boolean isReload) {
        preferences.edit().putBoolean("reload_notebook", isReload).apply();
    }

    public boolean getReloadNotebook() {
        return preferences.getBoolean("reload_notebook", false);
    }

    public void setSid(String sid) {
        preferences.edit().putString("sid", sid).apply();
    }

    public String getSid() {
        return preferences.getString("sid", null);
    }

    public void setSSL(String sslPort) {
        preferences.edit().putString("use_ssl", sslPort).apply();
    }

    public String getSSL() {
        return preferences.getString("use_ssl", "");
    }

    public void setHostname(String hostname) {
        preferences.edit().putString("hostname", hostname).apply();
    }

    public String getHostname() {
        return preferences.getString("hostname", null);
    }

    public void setReloadTag(boolean isReload) {
        preferences.edit().putBoolean("reload_tag", isReload).apply();
    }

    public boolean getReloadTag() {
        return preferences.getBoolean("reload_tag", false);
    }

    public void setMyQNAPCloudAccount(String account) {
        preferences.edit().putString("myqnapcloud_account", account).apply();
    }

    public String getMyQNAPCloudAccount() {
        return preferences.getString("myqnapcloud_account", null);
    }

    public void setMyQNAPCloudPassword(String password) {
        preferences.edit().putString("myqnapcloud_password", password).apply();
    }

    public String getMyQNAPCloudPassword() {
        return preferences.getString("myqnapcloud_password", null);
    }

    public void setCheckWebviewVersionShowAgain(boolean isCheckWebviewVersionShowAgain) {
        preferences.edit().putBoolean("check_webview_version_show_again", isCheckWebviewVersionShowAgain).apply();
    }

    public boolean getCheckWebviewVersionShowAgain() {
        return preferences.getBoolean("check_webview_version_show_again", true);
    }

    public boolean isCrashReportTracking() {
        return false;
    }

    public void setCrashReportTracking(boolean isCrashReportTracking) {
        preferences.edit().putBoolean("crash_report_tracking", isCrashReportTracking).apply();
    }

    public boolean isGoogleAnalyticsTracking() {
        return false;
    }

    public void setGoogleAnalyticsTracking(boolean isGoogleAnalyticsTracking) {
        preferences.edit().putBoolean("google_analytics_tracking", isGoogleAnalyticsTracking).apply();
    }

    private Tracker mTracker;

    /**
     * The analytics tracker of the app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // Made on first use; the method is synchronized, so concurrent first callers get the same
        // tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }

    public boolean isSyncHandlingContinueSync() {
        return preferences.getBoolean("preferences_is_sync_setting_continue", false);
    }

    public void setSyncHandlingContinueSync(boolean isSyncHandlingContinueSync) {
        preferences.edit().putBoolean("preferences_is_sync_setting_continue", isSyncHandlingContinueSync).apply();
    }

    public int getDarkThemeSetting() {
        // When unset, returns 2 on API level 29 (Q) and above and 0 below; any stored value takes
        // precedence.
        return preferences.getInt("preference_dark_theme_setting", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q?2:0);
    }

    public void setDarkThemeSetting(int position) {
        preferences.edit().putInt("preference_dark_theme_setting", position).apply();
    }

    public void setTriggerLogout(boolean isTriggerLogout) {
        preferences.edit().putBoolean("trigger_logout", isTriggerLogout).apply();
    }

    public boolean isTriggerLogout() {
        return preferences.getBoolean("trigger_logout", false);
    }

    public Context getBaseActivityContext() {
        return baseActivityContext;
    }

    public void setBaseActivityContext(Context mContext) {
        baseActivityContext = mContext;
    }

    public String getNowCloudSite(){
        // Returns a fixed default site address when none is stored.
        return preferences.getString("cloud_site", "https://www.qnapnotes.com");
    }

    public void setNowCloudSite(String cloud) {
        preferences.edit().putString("cloud_site", cloud).apply();
    }

    public void setSelectLocalSectionID(String section) {
        selectLocalSectionID = section;
    }

    public String getSelectLocalSectionID() {
        return selectLocalSectionID;
    }

    public void setSelectConnectionID(String connect) {
        selectConnectionID = connect;
    }

    public String getSelectConnectionID() {
        return selectConnectionID;
    }

    public void setSelectMountUserID(String userID) {
        selectMountUserID = userID;
    }

    public String getSelectMountUserID() {
        return selectMountUserID;
    }

    public void setSelectTagID(String tagID) {
        selectTagID = tagID;
    }

    public String getSelectTagID() {
        return selectTagID;
    }

    public boolean isReload() {
        // Held in memory only, unlike the persisted reload flags for notebooks and tags.
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        // Read by the add methods when a request is queued, so a new id applies only to requests
        // queued afterwards.
        this.serverId = serverId;
    }

    public boolean isShowPermissionDeniedMsg() {
        return showPermissionDeniedMsg;
    }

    public void setShowPermissionDeniedMsg(boolean showPermissionDeniedMsg) {
        this.showPermissionDeniedMsg = showPermissionDeniedMsg;
    }

    public void setEditorVersion(String version) {
        preferences.edit().putString("editor_version", version).apply();
    }

    public String getEditorVersion() {
        // Returns a built-in default version string when none is stored.
        return preferences.getString("editor_version", "3.6.0");
    }

    public void setNS3Version(String version) {
        preferences.edit().putString("ns3_version", version).apply();
    }

    public String getNS3Version() {
        // Returns an empty string when no version has been stored.
        return preferences.getString("ns3_version", "");
    }

    public void setAppErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getAppErrorCode() {
        return errorCode;
    }

    private void runSplashInitAfterAccept() {
        // Runs the storage mount check off the calling thread and writes the result to a static
        // flag. Readers may still see the old value until the thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE = FileController.checkExternalStorageMount();
            }
        }).start();
    }

}
