/*
 * Acts as the startup screen and chooses which screen comes first. onCreate closes a second
 * launcher start on an existing task. It then copies stored preferences into static config fields
 * while a background thread initializes the server controller, and joins that thread before the
 * final auto-login decision. When getNextPageIntent is called, Lollipop and later devices go
 * through the generated permission dispatcher, and older ones skip it. Whether permissions are
 * granted or denied, goToNextPage sends a first launch to the tutorial and other launches to the
 * main or login-choice screen, forwarding the "server" extra.
 */
package com.zendavel.mobile.qnotes3.login.naslogin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.activity.ChoiceLoginActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.ServerControlManager;
import com.zendavel.mobile.qnotes3.login.common.SystemConfig;
import com.zendavel.mobile.qnotes3.login.controller.FileController;
import com.zendavel.mobile.qnotes3.login.util.Constants;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashActivity extends QBU_Splash {

    /**
     * Holds the parcelable "server" extra of the launching intent, or null when there is none, and
     * is passed unchanged to the next screen.
     */
    protected QCL_Server SelServer = null;
    private SharedPreferences mPreferences;
    private QBW_ServerController mServerController;
    private String preLanguage = null;

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.splash_qnote;
    }

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.splash_qnote;
    }

    @Override
    protected void getNextPageIntent() {
        // On API 21 and above the dispatcher either calls initAllPermissions at once or shows the
        // system request, and the answer returns through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SplashActivityPermissionsDispatcher.initAllPermissionsWithCheck(this);
        }  else {
            goToNextPage();
        }
    }

    /**
     * Runs when all five permissions are already held or have just been granted.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE})
    public void initAllPermissions() {
        goToNextPage();
    }

    /**
     * A denial of any of the permissions still continues to the next screen, so the app goes on
     * without them.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE})
    public void onPermissionDenied() {
        goToNextPage();
    }

    private void goToNextPage(){
        Intent intent = new Intent();

        intent.putExtra("server", SelServer);
        // isFirstLaunchApp reads "bFirstIn", which defaults to true on a fresh install, giving 0
        // and the tutorial. After the tutorial clears the flag, the result is 1 and login state
        // decides the screen.
        Constants.secondLaunch = TutorialActivity.isFirstLaunchApp(this) ? 0 : 1;
        if (Constants.secondLaunch == 1) {
            if(AppController.getInstance().isLogin()){
                intent.setClass(this, com.zendavel.mobile.qnotes3.activity.BaseActivity.class);
            }else{
                // The login-choice screen receives the action "navigatelogin" together with the
                // server extra.
                intent.setAction("navigatelogin");
                intent.setClass(this, ChoiceLoginActivity.class);
            }
        } else {
            intent.setClass(this, TutorialActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which only acts on its own request code and ignores
        // others.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the static value is already set when the base class's
        // onCreate runs.
        VlinkController1_1.mCloudServerSiteType = 3;

        super.onCreate(savedInstanceState);

        // Phones are held in portrait, flipping only with the sensor. Tablets keep the default
        // orientation.
        if( !BaseActionBarActivity.isTablet(this) ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            SelServer = intent.getParcelableExtra("server");
        }
        // a second launcher start on top of an existing task just closes itself
        if (!isTaskRoot()) {
            intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        DebugLog.setEnable(getApplicationContext(), false);
        DebugToast.setEnable(false);

        // mServerController is written on this thread and read after join(), and join makes that
        // write visible to the main thread.
        Thread serverInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a background thread while initSystemConfig runs. onCreate waits for
                // it to finish before checking its status below.
                mServerController = ServerControlManager.getInstance(SplashActivity.this);
                mServerController.init();
            }
        });
        serverInitThread.start();

        initSystemConfig();
        // Must follow initSystemConfig, which loads AUTO_LOGIN from the "auto_login" preference
        // (default false).
        if (SystemConfig.AUTO_LOGIN) {
            ServerLogin.useAutoLogin = true;
        } else {
            ServerLogin.useAutoLogin = false;
        }
        try {
            serverInitThread.join();
        } catch (InterruptedException e) {
            // If interrupted, the flag is restored and the code goes on without waiting, so
            // mServerController may still be null, which the check below allows for.
            Thread.currentThread().interrupt();
        }
        // auto login is disabled in multiple-server mode
        if (mServerController != null &&
                mServerController.getStatus() == 2) {
            ServerLogin.useAutoLogin = false;
        }

        // Tests the FLAG_DEBUGGABLE bit of the application flags. Any nonzero result means a
        // debuggable build.
        boolean isApkDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (isApkDebuggable) {
            SharedPreferences sp = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
            // Debuggable builds take the toast level from the stored "debug_toast" int, 0 when
            // absent. Other builds are forced to 0.
            SystemConfig.ENABLE_DEBUG_TOAST = sp.getInt("debug_toast", 0);
        } else {
            SystemConfig.ENABLE_DEBUG_TOAST = 0;
        }
    }

    /**
     * Runs on the main thread while the server controller initializes in parallel. It fills
     * SystemConfig and Constants static fields from "qvideo_preferences", requests folders,
     * applies device-specific resets and loads certificates.
     */
    private void initSystemConfig() {
        mPreferences = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);

        DebugLog.log("[QNAP]---Constants.GRID_ROW_NUMBER_LANDSCAPE:" + Constants.GRID_ROW_NUMBER_LANDSCAPE);
        Constants.SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER = Constants.GRID_ROW_NUMBER_LANDSCAPE;
        getScreenDpi();

        // The index is stored as a string. The default "0" gives index 0, and a non-numeric stored
        // value makes Integer.valueOf throw NumberFormatException, which nothing here catches.
        int nPos = Integer.valueOf(mPreferences.getString("video_resolution", "0"));

        SystemConfig.VIDEO_PLAYBACK_RESOLUTION_VALUE = SystemConfig.getVideoPlaybackResolutionString(nPos);

        DebugLog.log("[QNAP]---SystemConfig.VIDEO_PLAYBACK_RESOLUTION_VALUE: " + SystemConfig.VIDEO_PLAYBACK_RESOLUTION_VALUE);
        SystemConfig.ENABLE_HARDWARE_ACCELERATED = mPreferences.getBoolean("enable_iomx", false);
        SystemConfig.AUTO_LOGIN = mPreferences.getBoolean("auto_login", false);
        // The parent folder is requested before its "localfolder" child.
        FileController.mkdir("SplashActivity");
        FileController.mkdir("SplashActivity/localfolder");
        DebugLog.log("[QNAP]---createTMP"+ FileController.createTempDirectory());
        SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE = FileController.checkExternalStorageMount();
        Locale locale = getResources().getConfiguration().locale;
        // Records the current locale as text, e.g. "en_US" for language en and country US.
        preLanguage = locale.toString();
        QCL_NetworkCheck.networkIsAvailable(SplashActivity.this);
        DebugLog.log("[QNAP]---Fri-OnCreate" + preLanguage);
        Constants.HAS_SERVERLOGIN_PAGE = mPreferences.getBoolean("serverlogin_page", false);
        DebugLog.log("[QNAP]---HAS_SERVERLOGIN_PAGE:" + Constants.HAS_SERVERLOGIN_PAGE);

        SystemConfig.appUserAgentName = QCL_CommandHelper.getAPPUserAgentName(SplashActivity.this);

        // On TAS devices the download folder size and auto login are reset, and "wifi_only" is
        // forced to false. commit writes synchronously before startup continues.
        if(QCL_BoxServerUtil.isTASDevice()){
            CommonResource.resetTASDownloadFolderSize(SplashActivity.this);
            CommonResource.resetTASAutoLogin(SplashActivity.this);

            SharedPreferences prefs = SplashActivity.this.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("wifi_only", false).commit();
        }
        // load stored certificates into memory
        CertificateHelper.setContext(getApplicationContext());
        CertificateHelper.loadCertificateFromDB(SplashActivity.this);
    }

    /**
     * density is the scale relative to the 160 dpi baseline, e.g. 2.0 on a 320 dpi screen.
     */
    private float getScreenDpi() {
        float density = getResources().getDisplayMetrics().density;
        DebugLog.log("[QNAP]---getScreenDpi density:" + density);
        return density;
    }

    /**
     * Fills a DisplayMetrics from the default display and returns the absolute dpi, e.g. 320,
     * rather than the scale factor.
     */
    private int getScreenDensity() {
        DisplayMetrics metricsHD = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsHD);
        int screenDensity = metricsHD.densityDpi;
        DebugLog.log("[QNAP]---getScreenDensity screenDensity:" + screenDensity);

        return screenDensity;
    }
}
