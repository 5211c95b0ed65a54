/*
 * Decides whether an app update is offered and drives the update flow, by one of two routes. When
 * Google Play services are present, the Play in-app update API is queried and its state is turned
 * into a status code string ("0" none, "1" available, "2" error, "3" in progress, "4" downloaded).
 * Otherwise a release XML file is downloaded, checked against the device SDK with Jackson and
 * scanned by a SAX handler, giving "0", "2" or the first download URL. getSoftwareUpdateStatus
 * runs that check on a worker thread and saves the result in a static field, which
 * checkSoftwareUpdateOrNewFeatureIsShowing later reads to decide whether to show a dialog or
 * report a pending update. The Play route also keeps the last AppUpdateInfo in a static field,
 * which startUpdateApp needs, and all state here is static and shared by every caller.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lanmetro.base.ui.activity.about.QBU_SoftwareUpdateManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.debugver.TestSpecificVersion;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Adds the Play and release-file update checks on top of QBU_SoftwareUpdateManager; every member
 * is static, so the class is used without instances.
 */
public class QBW_SoftwareUpdateManager extends QBU_SoftwareUpdateManager {
    public static final String TAG = "QBW_SoftwareUpdateManager";
    /**
     * Last status saved by setSoftwareUpdateStatus; it starts empty, which
     * checkSoftwareUpdateOrNewFeatureIsShowing maps to unknown, so nothing is reported until a
     * background check has finished.
     */
    private static String softwareUpdateStatus = "";
    /**
     * One-shot flag: while true, the next checkSoftwareUpdateOrNewFeatureIsShowing call on a
     * device with Play services starts a Play update check; it is cleared only when auto update is
     * enabled.
     */
    private static boolean AppInitLaunch = true;

    /**
     * Re-arms that one-shot Play check so the next status query starts it again.
     */
    public static void setAppInitLaunch() {
        AppInitLaunch = true;
    }
    /**
     * Release file address taken from the test settings; once non-empty it overrides the regional
     * addresses in getDestUrl for as long as the process lives.
     */
    private static String mCustomSoftwareReleaseSite = "";

    public static final String DEBUG_TAG = "[QBW][SOFWARE UPDATE MANAGER]--- ";
    /**
     * Milliseconds, used for both the connect timeout and the read timeout of the release file
     * request.
     */
    public static final int TIMEOUT = 5000;
    /**
     * Result of the last SDK range check on the release file; it starts true and is rewritten on
     * each fallback check that gets a non-empty response.
     */
    private static boolean mIsValidAndroidVersion = true;

    /**
     * Not assigned anywhere in this class, so it keeps the int default 0 when passed to
     * AppUpdateOptions.newBuilder.
     */
    private static int mAppUpdateType;
    /**
     * Info from the latest successful Play query; startUpdateApp starts the flow with it, so it
     * stays null until one of the check methods succeeds.
     */
    private static AppUpdateInfo mAppUpdateInfo;

    /**
     * Set only when the release file reports a newer version with a usable download URL; later
     * checks that find nothing do not clear it.
     */
    private static String newVersion = "";
    public static String getNewVersion() {
        return newVersion;
    }

    /**
     * Holds the last non-null launcher passed to checkGooglePlayAppUpdateWhenResume.
     */
    public static ActivityResultLauncher<IntentSenderRequest> mActivityResultLauncher;
    /**
     * Makes the downloading toast and store page appear once per download; it is reset when the
     * download finishes, is cancelled or fails.
     */
    private static boolean mShowDownloadingMsg = false;

    /**
     * Returns a status code or a URL. On the Play route join() blocks until a Task listener
     * completes the future; those listeners run on the main thread by default, so this must be
     * called off the main thread, as getSoftwareUpdateStatus does. On the fallback route the
     * result is "0" when the SDK range rejects the device or no usable new version is found, "2"
     * on an empty response, a missing reader, no parser result or any exception, and otherwise the
     * first download URL.
     */
    public static String checkSoftwareUpdateStatus(Context context, String applicationName){
        if (QCL_AndroidDevice.isGooglePlayServicesAvailable(context)) {
            DebugLog.log("google play service available");
            // A Play result, including "2" for a failed query, is returned here, so the release
            // file is never consulted when Play services are present.
            return checkAppUpdateWithGoogleService(context).join();
        } else {
            DebugLog.log("google play service not available or ENABLE_GOOGLE_IN_APP_UPDATE flag is false");
        }
        // Test settings: when the first entry is "1", the second entry becomes the release site,
        // or a built-in test address when it is empty; otherwise any site set earlier stays in
        // place.
        TestSpecificVersion testSpecificVersion = new TestSpecificVersion(context);
        String[] inTestWeb = testSpecificVersion.getTestWeb();
        if(inTestWeb != null){
            DebugLog.log("checkSoftwareVersion() called, IS_SW_UPDATE_USE_TEST_WEB:" + inTestWeb[0] + ", " + inTestWeb[1]);
            if("1".equals(inTestWeb[0])){
                setCustomSoftwareReleaseSite(inTestWeb[1].isEmpty()? "http://203.0.113.240/SoftwareReleaseSSS.xml":inTestWeb[1]);
            }
        }else {
            DebugLog.log("checkSoftwareVersion() called, IS_SW_UPDATE_USE_TEST_WEB is null");
        }
        // Local that shadows the static field of the same name; the static one is only written
        // through setSoftwareUpdateStatus.
        String softwareUpdateStatus = "2";
        try {
            String destUrl = getDestUrl(context);
            DebugLog.log(DEBUG_TAG +  destUrl);
            String softwareUpdateInfoStr = getRequest(destUrl, context.getApplicationContext());
            DebugLog.log(DEBUG_TAG + softwareUpdateInfoStr);
            // getRequest returns "" rather than null on failure, so the empty check is what
            // catches a failed download.
            if(softwareUpdateInfoStr != null && !TextUtils.isEmpty(softwareUpdateInfoStr)) {
                SoftwareUpdateInfo softwareUpdateInfo = null;
                // A mapping failure leaves softwareUpdateInfo null, which isValidAndroidVersion
                // treats as valid, so the SAX pass below still runs.
                try
                {
                    softwareUpdateInfo = getXmlObjectMapper().readValue(softwareUpdateInfoStr,SoftwareUpdateInfo.class);
                }
                catch(Exception e)
                {
                    DebugLog.log(e);
                }
                // An SDK range that excludes this device reports "no update" even when the file
                // lists a newer version.
                mIsValidAndroidVersion = isValidAndroidVersion(context, softwareUpdateInfo);
                if(!mIsValidAndroidVersion) {
                    softwareUpdateStatus = "0";
                    return softwareUpdateStatus;
                }
                // The same text is parsed a second time, now with SAX; getBytes() encodes it with
                // the platform default charset.
                InputStream is = new ByteArrayInputStream(softwareUpdateInfoStr.getBytes());
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true); // the release parser reads local names
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // With no reader the local stays "2" and that is returned.
                if (xr != null) {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    QBW_XmlSoftwareReleaseParser xmlPullParser = new QBW_XmlSoftwareReleaseParser();
                    // An empty applicationName falls back to the package name, which the handler
                    // uses to find this app's entry.
                    xmlPullParser.setmApplicationName(applicationName.isEmpty() ? packageInfo.packageName : applicationName);
                    xmlPullParser.setmPlatformName("Android");
                    // The version handed to the handler always contains a dot: versionName "3"
                    // with versionCode 120 becomes "3.120", while "3.1.0" is used as is.
                    xmlPullParser.setOriVersion(
                            packageInfo.versionName.contains(".") ? packageInfo.versionName : packageInfo.versionName + "." + packageInfo.versionCode);
                    xr.setContentHandler(xmlPullParser);

                    InputSource xmlIs = new InputSource();
                    xmlIs.setByteStream(is);
                    xr.parse(xmlIs);
                    // Read only after parse() returns, since the handler fills the result while
                    // parsing.
                    QBW_XmlSoftwareReleaseResult result = xmlPullParser.getXMLData();
                    if (result != null) {
                        // A new version counts only if the first URL in the list is non-empty;
                        // that URL itself becomes the status, which
                        // checkSoftwareUpdateOrNewFeatureIsShowing recognises by its "http" text.
                        if (result.isHasNewVersion() && result.getDownloadUrlList() != null && !result.getDownloadUrlList().isEmpty() && !result.getDownloadUrlList().get(0).isEmpty()) {
                            newVersion = result.getNewVersion();
                            softwareUpdateStatus = result.getDownloadUrlList().get(0);
                        } else {
                            softwareUpdateStatus = "0";
                        }
                        return softwareUpdateStatus;
                    }
                }
            }
        } catch (Exception e) {
            // Covers package lookup, parser setup and XML errors alike.
            softwareUpdateStatus = "2";
            DebugLog.log(DEBUG_TAG + e);
        }
        return softwareUpdateStatus;
    }

    /**
     * Picks the address by priority: the custom site if set, then the China address when
     * QCL_RegionUtil.isInChina says so, then the global address.
     */
    private static String getDestUrl(Context context){
        String destUrl;
        if(mCustomSoftwareReleaseSite != null && !mCustomSoftwareReleaseSite.isEmpty()){
            destUrl = mCustomSoftwareReleaseSite;
        }else  if (QCL_RegionUtil.isInChina(context)) {
            destUrl = "https://update-cn.vendor.example/SoftwareReleaseS.xml";
        } else {
            destUrl = "https://update.vendor.example/SoftwareReleaseS.xml";
        }
        return destUrl;
    }

    /**
     * Reads the whole body as text, adding "\n" after each line. An exception before the builder
     * exists gives "", and one thrown while reading returns the lines read so far.
     */
    private static String getRequest(String url, Context context){
        StringBuilder stringBuilder = null;
        try{
            BufferedReader bf;
            // Any address containing "https" is opened through HttpsURLConnection; plain http
            // addresses go through HttpURLConnection.
            if(url.contains("https")){
                URL destUrl = new URL(url);
                HttpsURLConnection httpsCon = (HttpsURLConnection) destUrl.openConnection();
                httpsCon.setUseCaches(false);
                httpsCon.setDoOutput(false);
                httpsCon.setDoInput(true);
                httpsCon.setRequestMethod("GET");
                httpsCon.setConnectTimeout(TIMEOUT);
                httpsCon.setReadTimeout(TIMEOUT);
                httpsCon.connect();
                bf = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
            }else{
                URL destUrl = new URL(url);
                HttpURLConnection httpCon = (HttpURLConnection) destUrl.openConnection();
                httpCon.setUseCaches(false);
                httpCon.setDoOutput(false);
                httpCon.setDoInput(true);
                httpCon.setRequestMethod("GET");
                httpCon.setConnectTimeout(TIMEOUT);
                httpCon.setReadTimeout(TIMEOUT);
                httpCon.connect();
                // The response code is logged only on this branch; getInputStream throws for an
                // error status, which the catch below turns into "".
                DebugLog.log("Connection_response_code" + httpCon.getResponseCode());
                bf = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
            }
            stringBuilder = new StringBuilder();

            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            bf.close();
        }catch(Exception e){
            e.printStackTrace();
            DebugLog.log("getRequest failed : " + e);
        }
        if(stringBuilder != null){
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Returns true when a dialog was shown or an update is pending. The new-feature dialog wins
     * first; with Play services, status "1", "3" or "4" gives true while "5" and any URL do not;
     * without Play services a URL status shows the release dialog only when auto update is on and
     * the SDK check passed.
     */
    public static boolean checkSoftwareUpdateOrNewFeatureIsShowing(Activity activity){
        int result;
        int UPDATE_AVAILABLE = 0;
        int IN_PROGRESS = 1;
        int UPDATE_DOWNLOADED = 2;
        int UPDATE_NOT_AVAILABLE = 3;
        int UPDATE_CHECKING_ERROR = 4;
        int UPDATE_APP_SHOW_NOTIFY = 5;
        int UNKNOWN = -1;
        // Snapshot of the static status, which the worker thread from getSoftwareUpdateStatus may
        // replace at any time.
        String updateStatus = softwareUpdateStatus;
        DebugLog.log("updateStatus:" + updateStatus);
        if(isShowSoftwareUpdateNewFeatureDialog(activity)){
            return true;
        }else if(QCL_AndroidDevice.isGooglePlayServicesAvailable(activity)){
            // Starts the Play check at most once per setAppInitLaunch while auto update is
            // enabled; the null launcher means an in-progress developer update is not resumed from
            // here.
            if (AppInitLaunch)
                if (QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(activity)) {
                    checkGooglePlayAppUpdateWhenResume(activity, null);
                    AppInitLaunch = false;
                }
            switch (updateStatus){
                case "0":
                    result = UPDATE_NOT_AVAILABLE;
                    break;
                case "1":
                    result = UPDATE_AVAILABLE;
                    break;
                case "2":
                    result = UPDATE_CHECKING_ERROR;
                    break;
                case "3":
                    result = IN_PROGRESS;
                    break;
                case "4":
                    result = UPDATE_DOWNLOADED;
                    break;
                case "5":
                    result = UPDATE_APP_SHOW_NOTIFY;
                    break;
                default:
                    result = UNKNOWN;
                    break;
            }
            // A URL status never gives true on this branch, since the switch maps it to UNKNOWN.
            return result == UPDATE_AVAILABLE || result == IN_PROGRESS || result == UPDATE_DOWNLOADED;
        } else if (QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(activity) && (softwareUpdateStatus != null && softwareUpdateStatus.contains("http")) && mIsValidAndroidVersion){
            QBU_DialogManagerV2.showNewVersionReleaseDialog(activity, softwareUpdateStatus, getNewVersion(), true);
            return true;
        }
        return false;
    }

    /**
     * Shows the feature dialog when the installed versionName sorts after the stored one. The
     * comparison is plain String.compareTo: installed "2.3.0" against stored "2.2.5" gives a
     * positive value and the dialog appears. Any exception, including missing package info, yields
     * false.
     */
    private static boolean isShowSoftwareUpdateNewFeatureDialog(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        }catch (Exception e){
            DebugLog.log(e);
        }
        boolean isShow = false;
        try {
            DebugLog.log("[SoftUpdate] - mIsValidAndroidVersion:" + mIsValidAndroidVersion);
            // Holds the version stored by the helper; oldVersion below is the installed
            // versionName.
            String newVersion = QCL_SoftwareUpdateHelper.getSoftwareVersion(activity);
            String oldVersion = packageInfo.versionName;
            // An empty stored version means first run: the installed version is stored, so the
            // comparison below cannot be positive.
            if(newVersion.isEmpty()) {
                QCL_SoftwareUpdateHelper.setSoftwareVersion(activity, oldVersion);
                newVersion = oldVersion;
            }
            if(!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion) && oldVersion.compareTo(newVersion) > 0){
                QBU_DialogManagerV2.showSoftwareFeatureDialog(activity, oldVersion);
                isShow = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return isShow;
    }

    /**
     * Returns false only when this package's entry has system requirements and the device SDK
     * falls outside the range, both ends included. Example: androidSDK "21" and maxAndroidSDK "33"
     * on SDK 34 gives false. An unparsable minimum gives true, and no matching entry, missing
     * requirements or any exception also give true. The first matching entry that has requirements
     * decides.
     */
    private static boolean isValidAndroidVersion(Context context, SoftwareUpdateInfo softwareUpdateInfo) {
        if (softwareUpdateInfo == null) {
            DebugLog.log("[SoftUpdate] - softwareUpdateInfo is null");
            return true;
        }
        try {
            // A null utility or application list throws here and is caught, giving true.
            for (SoftwareUpdateInfo.Utility.Application application : softwareUpdateInfo.getUtility().getApplication()) {
                if (application.getApplicationName().equals(context.getPackageName())) {
                    if (application.getPlatform().getSoftware().getSystemRequirements()  != null) {
                        DebugLog.log("[SoftUpdate] - DeviceSDK:" + Build.VERSION.SDK_INT);
                        DebugLog.log("[SoftUpdate] - androidSDK:" + application.getPlatform().getSoftware().getSystemRequirements().getAndroidSDK());
                        DebugLog.log("[SoftUpdate] - maxAndroidSDK:" + application.getPlatform().getSoftware().getSystemRequirements().getMaxAndroidSDK());
                        int minAndroidSdkVersion;
                        try {
                            minAndroidSdkVersion = Integer.parseInt(application.getPlatform().getSoftware().getSystemRequirements().getAndroidSDK());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                        int maxAndroidSdkVersion;
                        try {
                            maxAndroidSdkVersion = Integer.parseInt(application.getPlatform().getSoftware().getSystemRequirements().getMaxAndroidSDK());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing maxAndroidSDK is null, which parseInt rejects, so the
                            // range has no upper bound.
                            maxAndroidSdkVersion = Integer.MAX_VALUE;
                        }
                        boolean result = false;
                        if (Build.VERSION.SDK_INT >= minAndroidSdkVersion && Build.VERSION.SDK_INT <= maxAndroidSdkVersion) {
                            result = true;
                        }
                        DebugLog.log("[SoftUpdate] - result:" + result);
                        return result;
                    } else {
                        DebugLog.log("[SoftUpdate] - androidSDK is null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Jackson binding target for the release XML, keeping only the SDK range per application. On
     * this outer class only, fields are detected directly and accessors ignored; the nested
     * classes rely on their public getters and setters.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class SoftwareUpdateInfo {
        private Utility utility;

        public Utility getUtility() {
            return utility;
        }

        public void setUtility(Utility utility) {
            this.utility = utility;
        }

        public static class Utility {
            /**
             * Without wrapping, repeated application elements sit directly under utility and all
             * collect into this list.
             */
            @JacksonXmlElementWrapper(useWrapping = false)
            private List<Application> application;

            public List<Application> getApplication() {
                return application;
            }

            public void setApplication(List<Application> application) {
                this.application = application;
            }

            public static class Application {
                private String applicationName;
                private Platform platform;

                public String getApplicationName() {
                    return applicationName;
                }

                public void setApplicationName(String applicationName) {
                    this.applicationName = applicationName;
                }

                public Platform getPlatform() {
                    return platform;
                }

                public void setPlatform(Platform platform) {
                    this.platform = platform;
                }

                public static class Platform {
                    private String platformName;
                    private Software software;

                    public String getPlatformName() {
                        return platformName;
                    }

                    public void setPlatformName(String platformName) {
                        this.platformName = platformName;
                    }

                    public Software getSoftware() {
                        return software;
                    }

                    public void setSoftware(Software software) {
                        this.software = software;
                    }

                    public static class Software {
                        private SystemRequirements systemRequirements;

                        public SystemRequirements getSystemRequirements() {
                            return systemRequirements;
                        }

                        public void setSystemRequirements(SystemRequirements systemRequirements) {
                            this.systemRequirements = systemRequirements;
                        }

                        /**
                         * Both limits are kept as text and parsed in isValidAndroidVersion.
                         */
                        public static class SystemRequirements {
                            private String androidSDK;
                            private String maxAndroidSDK;

                            public String getAndroidSDK() {
                                return androidSDK;
                            }

                            public void setAndroidSDK(String androidSDK) {
                                this.androidSDK = androidSDK;
                            }

                            public String getMaxAndroidSDK() {
                                return maxAndroidSDK;
                            }

                            public void setMaxAndroidSDK(String maxAndroidSDK) {
                                this.maxAndroidSDK = maxAndroidSDK;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * A new mapper per call; unknown elements are skipped so the model needs only the fields it
     * reads, and element names match regardless of case.
     */
    private static ObjectMapper getXmlObjectMapper() {
        ObjectMapper xmlMapper = new XmlMapper();
        xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        xmlMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        return xmlMapper;
    }

    /**
     * Turns the Play AppUpdateInfo into a status code and stores it for startUpdateApp. Checks run
     * in order: a finished download gives "4" whatever the availability; an available update
     * allowed as immediate or flexible gives "1"; a developer-triggered update in progress gives
     * "3"; anything else "0"; a failed query "2".
     */
    private static CompletableFuture<String> checkAppUpdateWithGoogleService(Context context) {
        CompletableFuture<String> completableFuture = new CompletableFuture<>();

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            mAppUpdateInfo = appUpdateInfo;
            int vc = mAppUpdateInfo.availableVersionCode();
            DebugLog.log("updateAvailability= " + mAppUpdateInfo.updateAvailability() + ""
                    + ",  availableVersionCode= " + vc + ",  installStatus= " + mAppUpdateInfo.installStatus()
                    + ", cur app ver code= " + getInstallAppInfo(context, context.getPackageName()).versionCode
                    + ", cur app ver name= " + getInstallAppInfo(context, context.getPackageName()).versionName);
            if (mAppUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) { // check if download completed
                DebugLog.log("Update app downloaded");
                completableFuture.complete("4");
            } else if (mAppUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && (mAppUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                    || mAppUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))) {
                DebugLog.log("Update available, ver= " + vc);
                completableFuture.complete("1");
            } else if (mAppUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                DebugLog.log("Update in progress");
                completableFuture.complete("3");
            } else {
                DebugLog.log("Update not available, ver= " + vc);
                completableFuture.complete("0");
            }
        }).addOnFailureListener(ex -> {
            DebugLog.log(ex.getMessage());
            completableFuture.complete("2");
            // Check of update info failed
        });

        return completableFuture;
    }

    private static void setCustomSoftwareReleaseSite(String customSite){ mCustomSoftwareReleaseSite = customSite; }

    /**
     * Returns null instead of throwing when the package lookup fails.
     */
    private static PackageInfo getInstallAppInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks Play to install the update downloaded earlier, the case reported as status "4".
     */
    public static void startInstallDownloadedApp(Context context) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateManager.completeUpdate();
    }

    /**
     * Registers an install listener, then starts the Play flow on mAppUpdateInfo with request code
     * 0, only when the context is an Activity; for other contexts the listener stays registered
     * but no flow starts. A check method must have stored mAppUpdateInfo first.
     */
    public static void startUpdateApp(Context context) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                switch (state.installStatus()) {
                    case InstallStatus.PENDING:
                        DebugLog.log("PENDING");
                        break;
                    // On the first DOWNLOADING event the toast shows and the Play Store page
                    // opens; later progress events are ignored until the flag is reset.
                    case InstallStatus.DOWNLOADING:
                        DebugLog.log("DOWNLOADING");
                        if (!mShowDownloadingMsg) {
                            mShowDownloadingMsg = true;
                            Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                            openGooglePlayAppPage(context);
                        }
                        break;
                    // The listener stays registered here so it can still see INSTALLING and
                    // INSTALLED.
                    case InstallStatus.DOWNLOADED:
                        DebugLog.log("DOWNLOADED");
                        mShowDownloadingMsg = false;
                        break;
                    case InstallStatus.INSTALLING:
                        DebugLog.log("INSTALLING");
                        break;
                    case InstallStatus.INSTALLED:
                        DebugLog.log("INSTALLED");
                        appUpdateManager.unregisterListener(this);
                        break;
                    // These outcomes reset the flag and remove the listener, so a later download
                    // shows the toast again.
                    case InstallStatus.CANCELED:
                    case InstallStatus.FAILED:
                    case InstallStatus.UNKNOWN:
                        DebugLog.log("installStatus= " + state.installStatus());
                        mShowDownloadingMsg = false;
                        appUpdateManager.unregisterListener(this);
                        break;
                }
            }
        });

        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                // Options use mAppUpdateType; a SendIntentException is only logged.
                appUpdateManager.startUpdateFlowForResult(
                        /*info = */mAppUpdateInfo,
                        /*activity = */a,
                        /*options = */AppUpdateOptions.newBuilder(mAppUpdateType).build(),
                        /*requestCode= */0);
            } catch (IntentSender.SendIntentException ex) {
                DebugLog.log(ex);
            }
        }
    }

    /**
     * Opens this package's store listing through a market: URI with ACTION_VIEW.
     */
    private static void openGooglePlayAppPage(Context context) {
        final Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
        final Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(storeIntent);
    }

    /**
     * Resume hook for the Play flow; without Play services it returns at once. A downloaded update
     * is installed, a developer-triggered update in progress resumes through the launcher passed
     * in this call, and every other state, including no update available, goes to startUpdateApp
     * via CompletableFuture.runAsync. A failed query is ignored, since only a success listener is
     * added.
     */
    public static void checkGooglePlayAppUpdateWhenResume(Context context, ActivityResultLauncher<IntentSenderRequest> resultLauncher) {
        if (QCL_AndroidDevice.isGooglePlayServicesAvailable(context)) {
            DebugLog.log("google play service available");
        } else {
            return;
        }
        // A null launcher keeps the previously stored one.
        if (resultLauncher != null) mActivityResultLauncher = resultLauncher;
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            mAppUpdateInfo = appUpdateInfo;
            DebugLog.log("updateAvailability= " + mAppUpdateInfo.updateAvailability() + ", " +
                    "mAppUpdateType = " + mAppUpdateType + ", installStatus= " + mAppUpdateInfo.installStatus());
            if (mAppUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            } else if (mAppUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Only the launcher given in this call is used, not mActivityResultLauncher, so a
                // null argument skips resuming.
                if (resultLauncher != null) {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            resultLauncher,
                            AppUpdateOptions.newBuilder(mAppUpdateType).build());
                }
            } else {
                CompletableFuture.runAsync(() -> startUpdateApp(context));
            }
        });
    }

    /**
     * Deletes the file the helper reports, if any, through its task, then starts a thread that
     * runs checkSoftwareUpdateStatus and saves the result. It returns before the check ends, so
     * the status field keeps its old value until the thread finishes.
     */
    public static void getSoftwareUpdateStatus(Context context, String applicationName) {
        try {
            String filePath = QCL_SoftwareUpdateHelper.getSoftwareName(context);
            if (!TextUtils.isEmpty(filePath)) (new QCL_SoftwareUpdateHelper.deleteFileTask(context)).execute(filePath);
            (new Thread(() -> setSoftwareUpdateStatus(QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(context, applicationName)))).start();
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Written from the worker thread started in getSoftwareUpdateStatus and read by
     * checkSoftwareUpdateOrNewFeatureIsShowing on its caller's thread.
     */
    public static void setSoftwareUpdateStatus(String status) {
        softwareUpdateStatus = status;
    }
}
