/*
 * Runs the app's launch sequence before the splash screen hands off. In onCreate it drops
 * duplicate launcher instances and sets up debug logging. It starts server-controller setup and
 * QID info sync on a background thread, loads preferences and device flags in initSystemConfig,
 * and may install a Conscrypt security provider. When the base splash asks for the next page,
 * goToNextPage opens the tutorial or NAS login, stacks the privacy page on top if it is not yet
 * accepted, and finishes. goToNextPage reads mPreferences, so initSystemConfig must have run
 * first.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.system.OsConstants;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.ServerControlManager;
import com.zendavel.mobile.qnotes3.login.common.SystemConfig;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class SplashActivity extends QBU_Splash {
    /**
     * Preference file and key that mark the tutorial as seen; goToNextPage sets the key to true
     * when it routes to the tutorial.
     */
    public static final String PREFERENCE_TUTORIAL_NAME = "QBU_TUTORIAL_PROPERTY";
    public static final String PREFERENCE_TUTORIAL_KEY = "bFirstIn";
    /**
     * Assigned on the background thread started in onCreate, which onCreate does not wait for.
     */
    private QBW_ServerController mServerController;
    protected QCL_Server SelServer = null;
    private String preLanguage = null;
    /**
     * Set by initSystemConfig; it stays null if onCreate returns early for a duplicate launch.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void getNextPageIntent() {
        goToNextPage();
    }

    private void goToNextPage(){
        Intent nextPageIntent = new Intent();
        nextPageIntent.putExtra("server", SelServer);
        // A missing "second_launch" value counts as 0, which routes to the tutorial.
        if (mPreferences.getInt("second_launch", 0) == 0) {
            try {
                SharedPreferences strictModePref = this.getSharedPreferences(PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor strictModeEditor = strictModePref.edit();
                strictModeEditor.putBoolean(PREFERENCE_TUTORIAL_KEY, true);
                strictModeEditor.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
            // This action string equals WelcomActivity.ACTION_WELCOME_PAGE.
            nextPageIntent.setAction("welcomepage");
            nextPageIntent.setClass(SplashActivity.this, TutorialWithCommActivity.class);
        }else {
            //Go to nas login page
            nextPageIntent.putExtra("fromeSplash", true);
            // CLEAR_TOP removes any activities above an existing NasLogin in the task, so login is
            // not stacked twice.
            nextPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextPageIntent.setClass(this, NasLogin.class);
        }
        // Sets the sync-continue default to false only when the user has never stored a choice, so
        // an existing setting is kept.
        if (!AppController.getInstance().containsPreference("preferences_is_sync_setting_continue")) {
            AppController.getInstance().setSyncHandlingContinueSync(false);
        }
        AppController.getInstance().setTriggerLogout(false);
        startActivity(nextPageIntent);

        // Started after the next page, so the privacy page sits on top of it; finish then removes
        // the splash from the back stack.
        Intent privacyPageIntent = getPrivacyPageIntent();
        if (privacyPageIntent != null){
            startActivity(privacyPageIntent);
        }
        finish();
    }

    @Override
    protected Intent getPrivacyPageIntent() {
        // Returning null tells goToNextPage to skip the privacy page.
        if (QCL_NewPrivacyUtil.isUserAccept(this)){
            return null;
        }else{
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, QBU_NewPrivacyActivity.class);
            return intent;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Splash", "[oncreate]");
        // Phones are held in portrait, in either sensor direction; tablets keep free rotation.
        if (!com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null) {
            SelServer = intent.getParcelableExtra("server");
        }
        // Finish this instance if it was started from the launcher while not being the task root.
        if (!isTaskRoot()) {
            Intent intentt = getIntent();
            String intentActionn = intentt.getAction();
            // Only a launcher MAIN intent ends early; any other intent continues when this is not
            // the task root.
            final boolean isCorrectIntentt = intentt.hasCategory(Intent.CATEGORY_LAUNCHER) && intentActionn != null && intentActionn.equals(Intent.ACTION_MAIN);

            if (isCorrectIntentt) {
                finish();
                return;
            }
        }
        // The current flag is passed in as the fallback value; logging is turned on for debuggable
        // builds or when internal debug mode is on.
        SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = DebugLog.isEnableDebugMode(this.getApplicationContext(),SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
        DebugLog.setEnable(this.getApplicationContext(),(this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
        LogReporter.isLogReorterEnabled(this, getString(R.string.DEBUG_LOG_FILTER));

        // Server-controller setup and the QID sync run here so they do not block the UI thread
        // during the splash.
        Thread qbwQidTask = new Thread(new Runnable() {
            @Override
            public void run() {
                mServerController = ServerControlManager.getInstance(SplashActivity.this);
                mServerController.init();
                // sync qid info when splash first run
                QBW_QidHelper.updateAllQIDInfo(SplashActivity.this, null);
            }
        });
        qbwQidTask.start();

        // The region result is given to the device-icon library before any icons are requested.
        boolean inChina = QCL_RegionUtil.isInChina(this);
        QnapDeviceIcon.setChina(inChina);

        // Must come before the auto_login read below, because it assigns mPreferences.
        initSystemConfig();
        // Copies the stored auto_login choice, defaulting to false, into the static flag that
        // NasLogin reads.
        if (mPreferences.getBoolean("auto_login", false)) {
            NasLogin.useAutoLogin = true;
        } else {
            NasLogin.useAutoLogin = false;
        }

        // The debug toast setting is read only in debuggable builds; release builds always get 0.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            SharedPreferences preferences = getSharedPreferences("qnotes3_preferences", 0);
            SystemConfig.ENABLE_DEBUG_TOAST = preferences.getInt("debug_toast", 0);
        } else
            SystemConfig.ENABLE_DEBUG_TOAST = 0;

        Log.e("Splash", "[oncreate] set show splash");
        AppController.setShowSplash(true);
        // Install the bundled Conscrypt provider on Android 10 and below when the page size is 4KB.
        try {
            // sysconf returns bytes, so 4096 means 4 KB pages; a 16 KB device skips the provider.
            long pageSize = Os.sysconf(OsConstants._SC_PAGESIZE) ;
            DebugLog.log("pageSize = "  + pageSize);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && pageSize <= 4096) {
                // Position 1 gives Conscrypt the highest priority among security providers; any
                // failure is caught so the splash goes on with the system providers.
                Security.insertProviderAt(Conscrypt.newProvider(), 1);
                DebugLog.log("Conscrypt provider loaded (v2.5.3)");
            } else {
                DebugLog.log("Skip Conscrypt: system provider already TLS 1.3 / or 16KB page-size");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resets the box device's download folder size and auto login, and on that device turns
     * off the "wifi_only" preference with a synchronous commit. getScreenDpi and the network check
     * are called only for their effects, and their results are not used.
     */
    private void initSystemConfig(){
        mPreferences = getSharedPreferences("qnotes3_preferences", 0);
        getScreenDpi();
        SystemConfig.ENABLE_HARDWARE_ACCELERATED = mPreferences.getBoolean("enable_iomx", false);
        preLanguage = getResources().getConfiguration().locale.toString();
        QCL_NetworkCheck.networkIsAvailable(this);

        DebugLog.log("[QNAP]---Fri-OnCreate" + preLanguage);
        if (QCL_BoxServerUtil.isTASDevice()) {
            CommonResource.resetTASDownloadFolderSize();
            CommonResource.resetTASAutoLogin();
            SharedPreferences preferences = getSharedPreferences("qnotes3_preferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("wifi_only", false);
            editor.commit();
        }

        // Certificates are loaded only after the helper has the application context rather than
        // the activity.
        CertificateHelper.setContext(getApplicationContext());
        CertificateHelper.loadCertificateFromDB(this);
    }

    private float getScreenDpi() {
        float density = getResources().getDisplayMetrics().density;
        DebugLog.log("[QNAP]---getScreenDpi density:" + density);
        return density;
    }

    /**
     * densityDpi is dots per inch, whereas getScreenDpi returns the scale factor, for example 320
     * dpi against 2.0.
     */
    private int getScreenDensity(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int density = displayMetrics.densityDpi;
        DebugLog.log("[QNAP]---getScreenDensity screenDensity:" + density);
        return density;
    }

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.ic_landscape_splash;
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.ic_portrait_splash;
    }
}
