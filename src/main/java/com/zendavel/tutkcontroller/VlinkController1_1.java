/*
 * Talks to the cloud account and device services over HTTPS to sign a user in, keep OAuth-style
 * tokens fresh, read profile and organization data, list owned, shared and organization devices,
 * and resolve how to reach one device. Host names come from the static site type plus a
 * China-region flag, and the HTTP requests go through connector (GET) or connectorByPost (POST),
 * which retry 5xx replies and return the body text. Tokens live in an external credential model:
 * getToken reads them and refreshes through signInQid, and on server code 1013001 the fetch
 * methods drop the access token, refresh and call themselves again (the two profile fetches only
 * when they looked the token up themselves). Results land in instance fields such as the device
 * lists, mErrorCode, mAccessToken and mCloudDeviceConnectionInfo, which callers read through
 * getters right after the fetch that filled them. The Context constructor must be used for
 * anything that needs the app id, client key, version, region or database.
 */
package com.zendavel.tutkcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cloudlinkP2P.CloudlinkP2P;

import com.zendavel.cloud.QnapCloud;
import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.zendavel.tutkcontroller.definevalue.organization.OrganizationInfo;
import com.zendavel.tutkcontroller.definevalue.organization.OrganizationUser;
import com.zendavel.tutkcontroller.exception.CloudHttp4XxException;
import com.zendavel.tutkcontroller.exception.CloudHttp5XxException;
import com.zendavel.tutkcontroller.util.ParserHelper;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_VlinkInfoHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VlinkController1_1 {
    // 0: dev, 1: qa, 2: alpha, 3: production
    public static int                                          mCloudServerSiteType                    = 3;
    
    /**
     * These three maps are keyed by mPackageName. Only the Context constructor puts entries into
     * them, one each, and generateRequestProperties reads the app id back from mAppIdMap with that
     * same key, so with the no-argument constructor the lookup finds nothing.
     */
    private HashMap<String,String>                              mAppNameMap                             = new HashMap<String, String>();
    private HashMap<String,String>                              mAppIdMap                               = new HashMap<String, String>();
    private HashMap<String,String>                              mAppKeyMap                              = new HashMap<String, String>();
    /**
     * Copied from the asset's package name in the Context constructor rather than from
     * context.getPackageName(); it stays empty with the no-argument constructor.
     */
    private String                                              mPackageName                            = "";
    
    /**
     * Null after the no-argument constructor. Region checks, credential model lookups, the Android
     * id header, the analytics calls and the server list database all read it.
     */
    private Context                                             mContext                                = null;
    /**
     * The installed package's versionName, sent as the app version header on every request built
     * by generateRequestProperties.
     */
    private String                                              mAppVersion                             = "";
    
    private String                                              mAppPackageName                         = "";
    private String                                              mAppName                                = "";
    private String                                              mAppId                                  = "";
    private String                                              mAppKey                                 = "";
    /**
     * Sent as redirect_uri, but only in the authorization_code grant of signInQid.
     */
    private String                                              mRedUrl                                 = "";
    /**
     * Defaults to 3 and is replaced by the asset value when loadDataFromAsset succeeds; this class
     * only hands it out through its getter.
     */
    private int                                         mFetchQidInfoVerion                 = 3;
    
    /**
     * Set to the profile's user_id by fetchQidMeInfo and cleared at the start of each call of it,
     * so it is empty after a failed profile fetch.
     */
    private String                                             mQid                                    = "";
    /**
     * Filled in response order by fetchQidMeInfo. The single-value getters return element 0 as the
     * primary entry, and the list getters join the whole list.
     */
    private ArrayList<String>                                  mPhoneList                              = new ArrayList<String>();
    private ArrayList<String>                                  mEmailList                              = new ArrayList<String>();
    private String                                             mQIDDisplayName                         = "";
    private String                                             mQIDUserId                              = "";
    /**
     * Holds the token most recently sent or received: the fetch methods store the token they are
     * about to send, signInQid stores the one it receives, and a failed sign-in leaves it empty.
     */
    private String                                             mAccessToken                            = "";
    /**
     * Device id taken from the first result of the search in fetchSearchAllInfo; reset to empty at
     * the start of each search that gets past the permission check.
     */
    private String                                             mSearchDeviceId                         = "";
    /**
     * Unlike the other profile fields, fetchQidMeInfo does not reset this, so it keeps the last
     * site seen when a later profile lacks one.
     */
    private String                                             mQIDSite                                = "";
    
    /**
     * Replaced by a fresh empty object at the start of each device search and by the parsed result
     * only when parseDeviceInfo succeeds.
     */
    private CloudDeviceConnectionInfo                           mCloudDeviceConnectionInfo              = null;
    /**
     * Created once in the constructor and then cleared and refilled, not replaced, by the fetch
     * methods, so a reference obtained from a getter also shows later fetches.
     */
    private ArrayList<CloudDeviceInfo>                          mMyDeviceList                           = null;
    private ArrayList<CloudDeviceInfo>                          mSharedToMeDeviceList                   = null;

    /**
     * Filled by fetchQidMeOrganization, which clears it only when a successful reply carries a
     * result array.
     */
    private ArrayList<OrganizationInfo>                          mOrganizationList                     = null;
    private ArrayList<CloudDeviceInfo>                          mOrganizationDeviceList              = null;

    /**
     * Holds the code field of the last parsed reply, or a local code: 9000001 after a 4xx with an
     * empty body, 9000002 after the final 5xx, 1013001 when no access token is available, 1000004
     * when a device search returns no entries, and -1 where a device-list reply has no code.
     */
    private int                                                 mErrorCode                              = 0;
	/**
	 * Refers only to the connection of the request in flight. connector and connectorByPost set it
	 * and null it in their finally blocks, and cancelRequest disconnects it.
	 */
	private HttpURLConnection                                   mConnection;

	
    /**
     * In connector and connectorByPost it allows four attempts in all, the first plus three
     * retries. In fetchSearchAllInfo it caps the failCount at which a 5xx stops the restarts.
     */
    private static final int                                    MAX_API_RETRY                           = 3;
    
    /**
     * Milliseconds. Thirty seconds is the read timeout of every request and the connect timeout
     * unless a caller passes a shorter one such as the 3 s or 10 s values.
     */
    public static final int                                     CONNECT_TIMEOUT                         = 30000;
    public static final int                                     CONNECT_TIMEOUT_3SECOND                 = 3000;
    public static final int                                     CONNECT_TIMEOUT_10SECOND                = 10000;
    
    /**
     * Marker stored as the vlink id when the network info lists a cloud_link_p2p resource;
     * fetchSearchAllInfo reads the geo IP only when the vlink id is non-empty.
     */
    public static final String                                  VLINKID_QNAP_CLOUDLINKP2P               = "USE_QNAP_CLOUDLINKP2P";
    
    private static final String                                 VLINK_HOST_DEV_SITE                     = "core2.dev.cloudsvc.example";
    private static final String                                 VLINK_HOST_DEV_SITE_CHINA               = "core2.api.dev.cloudsvc-cn.example";
    
    private static final String                                 VLINK_HOST_QA_SITE                      = "core2.qa-nr.cloudsvc.example";
    private static final String                                 VLINK_HOST_QA_SITE_CHINA                = "core2.api.qa-nr.cloudsvc-cn.example";

    private static final String                                 VLINK_HOST_PRODUCTION_SITE              = "core2.cloudsvc.example";
    private static final String                                 VLINK_HOST_PRODUCTION_SITE_CHINA        = "core2.api.cloudsvc-cn.example";
    
    private static final String                                 VLINK_HOST_ALPHA_SITE                   = "core2.alpha.cloudsvc.example";
    private static final String                                 VLINK_HOST_ALPHA_SITE_CHINA             = "core2.api.alpha.cloudsvc-cn.example";
    
    private static final String                                 UTILITY_HOST_DEV_SITE                   = "edge.dev.cloudsvc.example";
    private static final String                                 UTILITY_HOST_DEV_SITE_CHINA             = "edge.api.dev.cloudsvc-cn.example";
    private static final String                                 UTILITY_HOST_QA_SITE                    = "edge.qa-nr.cloudsvc.example";
    private static final String                                 UTILITY_HOST_QA_SITE_CHINA              = "edge.api.qa-nr.cloudsvc-cn.example";
    private static final String                                 UTILITY_HOST_ALPHA_SITE                 = "edge.alpha.cloudsvc.example";
    private static final String                                 UTILITY_HOST_ALPHA_SITE_CHINA           = "edge.api.alpha.cloudsvc-cn.example";
    private static final String                                 UTILITY_HOST_PRODUCTION_SITE            = "edge.cloudsvc.example";
    private static final String                                 UTILITY_HOST_PRODUCTION_SITE_CHINA      = "edge.api.cloudsvc-cn.example";
    
    private static final String                                 ACCOUNT_HOST_DEV_SITE                   = "auth.dev.cloudsvc.example";
    private static final String                                 ACCOUNT_HOST_DEV_SITE_CHINA             = "auth.api.dev.cloudsvc-cn.example";
    private static final String                                 ACCOUNT_HOST_QA_SITE                    = "auth.qa-nr.cloudsvc.example";
    private static final String                                 ACCOUNT_HOST_QA_SITE_CHINA              = "auth.api.qa-nr.cloudsvc-cn.example";
    private static final String                                 ACCOUNT_HOST_PRODUCTION_SITE            = "auth.cloudsvc.example";
    private static final String                                 ACCOUNT_HOST_PRODUCTION_SITE_CHINA      = "auth.api.cloudsvc-cn.example";
    private static final String                                 ACCOUNT_HOST_ALPHA_SITE                 = "auth.alpha.cloudsvc.example";
    private static final String                                 ACCOUNT_HOST_ALPHA_SITE_CHINA           = "auth.api.alpha.cloudsvc-cn.example";
    
    /**
     * Written after the host in the account and device URLs; the geo search URL carries no
     * explicit port and so uses the HTTPS default.
     */
    private static final String                                 VLINK_PORT                              = "443";
    
    private static final String                                 VLINK_UTILITY_GEO_SEARCH                = "/v1.1/utility/geo/search";
    private static final String                                 OAUTH_SIGNOUT                           = "/oauth/signout";
    private static final String                                 OAUTH_TOKEN                             = "/oauth/token";
    /**
     * Paths ending in '?' have their query string appended directly, as the device-list URLs do
     * with OFFSET_LIMIT.
     */
    private static final String                                 OAUTH_TOKENINFO                         = "/oauth/tokeninfo?";
    private static final String                                 ME_INFO                                 = "/v1.2/me?";
    private static final String                                 ME_ORGANIZATION_INFO                    = "/v1.2/me/organization?";


    private static final String                                 VLINK_MY_DEVICE_LIST                    = "/v1.2/device?";
    private static final String                                 VLINK_SHARED_DEVICE_LIST                = "/v1.2/device/sharedtome?";
    private static final String                                 VLINK_DEVICE_INFO                       = "/v1.2/device/search/";
    private static final String                                 VLINK_DEVICE_SEARCH                     = "/v1.2/device/search?";
    private static final String                                 VLINK_DEVICE_CONNECTION_INFO            = "/v1.2/device/%s/network?";
    private static final String                                 VLINK_GET_DEVICE_LIST_V12               = "/v1.2/device?";
    private static final String                                 VLINK_INFO_PATH                         = "/v1/services/vlink/";
    private static final String                                 VLINK_SERVICE_PORTS_PATH                = "/v1/devices/services/portMapping/";
    /**
     * These begin with '&' so they can follow OFFSET_LIMIT directly, for example
     * offset=0&limit=200&organization_id=all.
     */
    private static final String                                 ORGANIZATION_ID_ALL = "&organization_id=all";

    private static final String 								ORGANIZATION_ID					= "&organization_id=%s";
    private static final String                                 OFFSET_LIMIT                            = "offset=%s&limit=%s";
    private static final String 								DEVICE_NAME							= "device_name=%s";

    /**
     * Header names used by generateRequestProperties; the device host name, time and check headers
     * below are not put into that map.
     */
    private static final String                                 REQUEST_PROPERTY_APP_ID                 = "X-QNAP-APP-ID";
    private static final String                                 REQUEST_PROPERTY_APP_VER                = "X-QNAP-APP-VER";
    private static final String                                 REQUEST_PROPERTY_FIRMWARE_VERSION       = "X-QNAP-FIRMWARE";
    private static final String                                 REQUEST_PROPERTY_DEVICE_HARDWARE_ID     = "X-QNAP-DIGEST";
    private static final String                                 REQUEST_PROPERTY_DEVICE_MODEL           = "X-QNAP-MODEL";

    private static final String                                 REQUEST_PROPERTY_DEVICE_NAME            = "X-QNAP-DEVICE-HOSTNAME";
    private static final String                                 REQUEST_PROPERTY_TIMESTAMP              = "X-QNAP-TIME";
    private static final String                                 REQUEST_PROPERTY_CHECKSUM               = "X-QNAP-CHECK";
    
    /**
     * The Authorization value is this Bearer prefix, trailing space included, followed directly by
     * the token.
     */
    private static final String                                 REQUEST_PROPERTY_AUTHORIZATIOIN         = "Authorization";
    private static final String                                 REQUEST_PROPERTY_BEARER                 = "Bearer ";
    
    /**
     * Device types compared case-insensitively against info.device_type of the first search result
     * to set isQNELogin.
     */
    private static final String                                 DEVICETYPE_QNE                          = "QNE";
    private static final String                                 DEVICETYPE_QNE_ADRA                     = "QGD";

    /**
     * Set to false whenever a device search returns a non-empty result array, then to true when
     * the first entry's device type matches either device-type constant; searches that fail
     * earlier leave it unchanged.
     */
    public boolean isQNELogin = false;
    /**
     * Public IP from the last getGeoInfo call, the IPv6 value when no IPv4 came back, and empty
     * after any failure.
     */
    private String mDeviceIp = "";

    /**
     * Creates the empty result holders that the fetch methods later clear and fill. Nothing is
     * loaded here, so app id, key, version and context stay empty or null unless the Context
     * constructor runs it first.
     */
    public VlinkController1_1()   {
        DebugLog.setEnable(true);
        mCloudDeviceConnectionInfo = new CloudDeviceConnectionInfo();
        mMyDeviceList = new ArrayList<CloudDeviceInfo>();
        mSharedToMeDeviceList = new ArrayList<CloudDeviceInfo>();
        mOrganizationList = new ArrayList<OrganizationInfo>();
        mOrganizationDeviceList = new ArrayList<CloudDeviceInfo>();
    }

    /**
     * Copies the package name, app name, redirect URL, client id, client key and fetch version
     * from the bundled asset through QCL_VlinkInfoHelper. Any exception is only logged, and the
     * fields keep their defaults of empty strings and version 3.
     */
    private void loadDataFromAsset(Context context){
        try {
            QCL_VlinkInfo obj = QCL_VlinkInfoHelper.loadDataFromAsset(context);
            mAppPackageName = obj.mAppPackageName;
            mAppName = obj.mAppName;
            mRedUrl = obj.mRedUrl;
            mAppId = obj.mAppId;
            mAppKey = obj.mAppKey;
            mFetchQidInfoVerion = obj.mFetchQidInfoVerion;
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    
    public int getmFetchQidInfoVerion() {
		return mFetchQidInfoVerion;
	}
    
    /**
     * Decides the region from mContext on each call; the overload below lets a caller supply the
     * region instead.
     */
    public String getVlinkConnectDomain()
    {
    	return getVlinkConnectDomain(QCL_RegionUtil.isInChina(mContext));
    }
    /**
     * Chooses the device-service host from the static site type and the region; for example type 3
     * outside China gives the production host and type 0 inside China the dev China host. Any
     * other type returns an empty string, which leaves a URL with no host.
     */
    public String getVlinkConnectDomain(boolean isInChina)
    {
        String vlinkConnectDomain = "";
        if (mCloudServerSiteType == 2) {
            if (isInChina) {
                vlinkConnectDomain = VLINK_HOST_ALPHA_SITE_CHINA;
            } else {
                vlinkConnectDomain = VLINK_HOST_ALPHA_SITE;
            }
        } else if (mCloudServerSiteType == 3) {
            if(isInChina) {
                vlinkConnectDomain = VLINK_HOST_PRODUCTION_SITE_CHINA;
            } else {
                vlinkConnectDomain = VLINK_HOST_PRODUCTION_SITE;
            }
        } else if (mCloudServerSiteType == 0) {
            if(isInChina) {
            	vlinkConnectDomain = VLINK_HOST_DEV_SITE_CHINA;
            } else {
            	vlinkConnectDomain = VLINK_HOST_DEV_SITE;
            }
        } else if (mCloudServerSiteType == 1) {
            if(isInChina) {
            	vlinkConnectDomain = VLINK_HOST_QA_SITE_CHINA;
            } else {
            	vlinkConnectDomain = VLINK_HOST_QA_SITE;
            }
        }
        return vlinkConnectDomain;
    }

    /**
     * Only alpha (2) and production (3) have a login host here; dev, qa and any other type return
     * an empty string. The region is read from mContext on every call.
     */
    public String getQIDLoginDomain() {
    	String qidLoginDomain = "";
        if (mCloudServerSiteType == 2) {
            if (QCL_RegionUtil.isInChina(mContext)) {
            	qidLoginDomain = "alpha-account.vendor-cn.example";
            } else {
            	qidLoginDomain = "alpha-account.vendor.example";
            }
            
        } else if (mCloudServerSiteType == 3) {
            if(QCL_RegionUtil.isInChina(mContext)) {
            	qidLoginDomain = "account.vendor-cn.example";
            } else {
            	qidLoginDomain = "account.vendor.example";
            }
        }
        return qidLoginDomain;
    }

    /**
     * Host for the oauth and me endpoints. The site and region choice matches
     * getVlinkConnectDomain, but the region always comes from mContext.
     */
    public String getAccountConnectionDomain() {
        String accountConnectionDomain = "";
        if (mCloudServerSiteType == 2) {
            if (QCL_RegionUtil.isInChina(mContext)) {
                accountConnectionDomain = ACCOUNT_HOST_ALPHA_SITE_CHINA;
            } else {
                accountConnectionDomain = ACCOUNT_HOST_ALPHA_SITE;
            }
        } else if (mCloudServerSiteType == 3) {
            if(QCL_RegionUtil.isInChina(mContext)) {
                accountConnectionDomain = ACCOUNT_HOST_PRODUCTION_SITE_CHINA;
            } else {
                accountConnectionDomain = ACCOUNT_HOST_PRODUCTION_SITE;
            }
        } else if (mCloudServerSiteType == 0) {
            if(QCL_RegionUtil.isInChina(mContext)) {
                accountConnectionDomain = ACCOUNT_HOST_DEV_SITE_CHINA;
            } else {
                accountConnectionDomain = ACCOUNT_HOST_DEV_SITE;
            }
        } else if (mCloudServerSiteType == 1) {
            if(QCL_RegionUtil.isInChina(mContext)) {
                accountConnectionDomain = ACCOUNT_HOST_QA_SITE_CHINA;
            } else {
                accountConnectionDomain = ACCOUNT_HOST_QA_SITE;
            }
        }
        return accountConnectionDomain;
    }
        
    /**
     * Host for the geo search that getGeoInfo calls, chosen the same way as the other domain
     * getters from the site type and the region passed in.
     */
    private String getUtilityDomain(boolean isInChina)
    {
        String utilityDomain = "";
        if (mCloudServerSiteType == 2) {
            if (isInChina) {
                utilityDomain = UTILITY_HOST_ALPHA_SITE_CHINA ;
            } else {
                utilityDomain = UTILITY_HOST_ALPHA_SITE;
            }
        } else if (mCloudServerSiteType == 3) {
            if(isInChina) {
                utilityDomain = UTILITY_HOST_PRODUCTION_SITE_CHINA;
            } else {
                utilityDomain = UTILITY_HOST_PRODUCTION_SITE;
            }
        } else if (mCloudServerSiteType == 0) {
            if(isInChina) {
                utilityDomain = UTILITY_HOST_DEV_SITE_CHINA;
            } else {
                utilityDomain = UTILITY_HOST_DEV_SITE;
            }
        } else if (mCloudServerSiteType == 1) {
            if(isInChina) {
                utilityDomain = UTILITY_HOST_QA_SITE_CHINA;
            } else {
                utilityDomain = UTILITY_HOST_QA_SITE;
            }
        }
        return utilityDomain;
    }

    /**
     * The prefix test is case-sensitive. Example: manufacturer "maker" with model "M20" gives
     * "Maker M20"; with model "maker m20" the model alone is capitalized to "Maker M20", so the
     * maker is not repeated.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases the first letter at the start and the first letter after each whitespace,
     * leaving every other character as it was. Non-letters before a letter keep the flag set, so
     * "9abc de" becomes "9Abc De". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s)
    {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();

        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Runs the no-argument constructor first so the lists exist, then enables debug logging and
     * toasts according to DebugLog's setting, passing whether the app is debuggable. App data
     * comes from the asset and the version from the package manager; a missing package is only
     * logged. The maps are filled last, so with a null context they map the empty package name to
     * empty strings.
     */
    public VlinkController1_1(Context context) {
        this();
        this.mContext = context;
        if (context != null) {
			boolean enableDebugMode = DebugLog.isEnableDebugMode(context,
					(context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			DebugLog.setEnable(context, enableDebugMode);
			DebugToast.setEnable(enableDebugMode);
        	loadDataFromAsset(context);
        	// The asset's package name, not the running package's, keys the three maps and
        	// therefore the app id header.
        	this.mPackageName = mAppPackageName;
        	
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(
                        context.getPackageName(), 0);
                mAppVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.log(e);
            }
        }
        DebugLog.log("App Version: " + mAppVersion);
        DebugLog.log("App Package name: " + mPackageName);
        DebugLog.log("App Name: " + mAppName);
        mAppNameMap.put(mPackageName, mAppName);
        mAppIdMap.put(mPackageName, mAppId);
        mAppKeyMap.put(mPackageName, mAppKey);
    }
    
    public String getQid() {
        return mQid;
    }

    public String getQIDDisplayName() {
        return mQIDDisplayName;
    }

    public String getQIDUserId() {
        return mQIDUserId;
    }

	/**
	 * The first phone in response order, or an empty string when fetchQidMeInfo has not filled
	 * any.
	 */
	public String getQIDPhone() {
	    if(mPhoneList != null && mPhoneList.size() > 0)
	    {
	        return mPhoneList.get(0);
	    }
		return "";
	}

    /**
     * Joins all phones with QCL_CloudUtil.converDataListToString; an empty or null list returns an
     * empty string without calling it.
     */
    public String getQIDPhoneList() {
        if(mPhoneList != null && mPhoneList.size() > 0)
        {
            return QCL_CloudUtil.converDataListToString(mPhoneList);
        }
        return "";
    }

	/**
	 * The first email in response order, or an empty string when none was stored.
	 */
	public String getQIDEmail() {
	    if(mEmailList != null && mEmailList.size() > 0)
	    {
	        return mEmailList.get(0);
	    }
		return "";
	}

    /**
     * Joins every stored email in the same way as the phone list; an empty list gives an empty
     * string.
     */
    public String getQIDEmailList() {
        if(mEmailList != null && mEmailList.size() > 0)
        {
            return QCL_CloudUtil.converDataListToString(mEmailList);
        }
        return "";
    }

    public String getQIDSite() {
        return mQIDSite;
    }

    public String getSearchDeviceId()
    {
        return mSearchDeviceId;
    }
	public String getAccessToken() {
        return mAccessToken;
    }

    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo()
    {
        return mCloudDeviceConnectionInfo;
    }

    /**
     * Returns the live list, which the next fetchMyDeviceList clears and refills in place.
     */
    public ArrayList<CloudDeviceInfo> getMyDeviceList()
    {
        return mMyDeviceList;
    }

    public ArrayList<CloudDeviceInfo> getSharedToMeDeviceList()
    {
        return mSharedToMeDeviceList;
    }


    /**
     * Reflects only the last call that set it; see mErrorCode for the local codes.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * These return fixed values and do not read mCloudServerSiteType.
     */
    public static boolean useAlphaSite() {
        return false;
    }

    public static boolean useProductionSite() {
        return true;
    }

    // Keeps token values out of the debug log
    private static String maskToken(String token) {
        return TextUtils.isEmpty(token) ? "(empty)" : "(hidden)";
    }

    /**
     * Builds the header map for a request: app version, app id looked up by mPackageName, Android
     * release, Android id and model name. An empty or null token leaves out Authorization, which
     * is how signInQid and the CloudAPIController setup in fetchSearchAllInfo get a header map
     * without a bearer.
     */
    public HashMap<String, String> generateRequestProperties(String accessToken) {
        HashMap<String, String> requestProperties = new HashMap<String, String>();
        requestProperties.put(REQUEST_PROPERTY_APP_VER, mAppVersion);
        requestProperties.put(REQUEST_PROPERTY_APP_ID, mAppIdMap.get(mPackageName));
        requestProperties.put(REQUEST_PROPERTY_FIRMWARE_VERSION, android.os.Build.VERSION.RELEASE);
        requestProperties.put(REQUEST_PROPERTY_DEVICE_HARDWARE_ID, QCL_AndroidDevice.getAndroidId(mContext));
        requestProperties.put(REQUEST_PROPERTY_DEVICE_MODEL, getDeviceModelName());
        if(!TextUtils.isEmpty(accessToken)){
            requestProperties.put(REQUEST_PROPERTY_AUTHORIZATIOIN,  REQUEST_PROPERTY_BEARER + accessToken);
        }
        return  requestProperties;
    }
    /**
     * Reads the organizations of the signed-in user into mOrganizationList and returns how many
     * there are; 0 covers both an empty answer and every failure, so mErrorCode tells them apart.
     * With both qid and token empty it returns 0 without a request and without touching
     * mErrorCode.
     */
    public int fetchQidMeOrganization(String qid, String accessToken) {
        if( TextUtils.isEmpty(qid) && TextUtils.isEmpty(accessToken)) {
            return 0;
        }
        DebugLog.log("fetchQidMeOrganization() called" );
        boolean needToRetry = false;
        // With no token given, one is taken from the credential store (getToken may refresh it
        // first), and only then is a retry after an invalid-token reply allowed; a token supplied
        // by the caller is used once.
        if( TextUtils.isEmpty(accessToken))
        {
            accessToken = (getToken(new QCL_CloudInfo("", qid, ""))).getAccessToken();
            needToRetry = true;
        }
        mAccessToken = accessToken;
        if (accessToken != null && accessToken.length() > 0) {
            DebugLog.log("access_token: " + maskToken(accessToken));
        }
        try {
            // Account host, explicit port and the organization path, whose trailing '?' carries no
            // parameters.
            String httpURL = "https://" + getAccountConnectionDomain() + ":" + VLINK_PORT + ME_ORGANIZATION_INFO;
            DebugLog.log("fetchQidMeOrganization httpURL = " + httpURL);
            String response = connector(httpURL, generateRequestProperties(accessToken), true, CONNECT_TIMEOUT_10SECOND);
            DebugLog.log("fetchQidMeOrganization response: " + response);
            JSONObject jsonResponse = new JSONObject(response);
            mErrorCode = jsonResponse.getInt("code");
            DebugLog.log("fetchQidMeOrganization response: " + response);
            JSONArray resultArray;
            if (mErrorCode == 0) {
                if (jsonResponse.has("result")) {
                    // A single map is handed to the parser for all entries of this reply and
                    // dropped when the method returns.
                    HashMap<String, ArrayList<OrganizationUser>> tempOrganizationUserMap = new HashMap<>();
                    // The list is cleared only here, when the reply has code 0 and a result; a
                    // code-0 reply without result returns the size of the previous list.
                    mOrganizationList.clear();
                    resultArray = jsonResponse.getJSONArray("result");
                    for (int i = 0; i < resultArray.length(); i++) {
                        OrganizationInfo tempOrgInfo = ParserHelper.organizationResultParser(resultArray.getJSONObject(i), tempOrganizationUserMap);
                        DebugLog.log("fetchQidMeOrganization organizationResult = " + tempOrgInfo);
                        mOrganizationList.add(tempOrgInfo);
                    }
                }
                DebugLog.log("fetchQidMeOrganization size: " + mOrganizationList.size());
                return mOrganizationList.size();
            } else {
                if (needToRetry) {
                    // Code 1013001 is handled as an expired access token: the stored token is
                    // dropped, a refresh_token sign-in is tried, and on success the method runs
                    // again with an empty token so it reloads the new one from the store. The
                    // rerun may retry in turn, so the chain ends on success, a failed refresh,
                    // another code or an exception.
                    if (mErrorCode == 1013001) {
                        if (qid != null && !qid.isEmpty()) {
                            QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken(qid);
                        }
                        boolean ret = signInQid("refresh_token", "", "", "", new QCL_CloudInfo("", qid, ""));
                        if (ret) {
                            return fetchQidMeOrganization(qid, "");
                        }
                    }
                }
            }
        } catch (CloudHttp4XxException e) {
            // An empty 4xx body maps to 9000001 and the last 5xx retry to 9000002; other
            // exceptions are only logged. All of these return 0 below.
            mErrorCode = 9000001;

        }catch (CloudHttp5XxException e) {
            mErrorCode = 9000002;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }

    /**
     * Reads the signed-in user's profile into the qid, display name, user id, site, phone and
     * email fields and returns true when a non-empty user_id came back. Empty qid and token
     * together return false at once without touching mErrorCode.
     */
    public boolean fetchQidMeInfo(String qid, String accessToken) {
        if( TextUtils.isEmpty(qid) && TextUtils.isEmpty(accessToken)) {
            return false;
        }
        DebugLog.log("fetchQidMeInfo() called" );
        boolean needToRetry = false;
        if( TextUtils.isEmpty(accessToken))
        {
            accessToken = (getToken(new QCL_CloudInfo("", qid, ""))).getAccessToken();
            needToRetry = true;
        }
        mAccessToken = accessToken;
        // With no token after the lookup it sets 1013001, the same code an expired token produces,
        // and returns before clearing the profile fields.
        if (accessToken == null || accessToken.isEmpty()) {
            mErrorCode = 1013001;
            return false;
        }
        // Profile fields are cleared before the request, so any failure below leaves them empty
        // rather than stale.
        mQid = "";
        if(mPhoneList == null) {
            mPhoneList = new ArrayList<String>();
        } else {
            mPhoneList.clear();
        }
        if(mEmailList == null) {
            mEmailList = new ArrayList<String>();
        } else {
            mEmailList.clear();
        }
        mQIDDisplayName = "";
        mQIDUserId = "";
        try {
            if (accessToken == null || accessToken.length() <= 0) {
                return false;
            }
            DebugLog.log("access_token: " + maskToken(accessToken));
            String httpURL = "https://" + getAccountConnectionDomain() + ":" + VLINK_PORT + ME_INFO;
            DebugLog.log("fetchQidMeInfo httpURL = " + httpURL);
            String response = connector(httpURL, generateRequestProperties(accessToken), true, CONNECT_TIMEOUT_10SECOND);
            JSONObject jsonResponse = new JSONObject(response);
            mErrorCode = jsonResponse.getInt("code");
            DebugLog.log("fetchQidMeInfo mErrorCode: " + mErrorCode);
            if (mErrorCode == 0) {
                JSONObject resultObject = jsonResponse.getJSONObject("result");
                if (resultObject.has("emails")) {
                    // The value is read as text and parsed again as an array; getString would
                    // throw if the key were absent, which the has check avoids.
                    String emails_string = resultObject.getString("emails");
                    JSONArray emails_array = new JSONArray(emails_string);
                    for (int k = 0; k < emails_array.length(); k++) {
                        JSONObject email_json = emails_array.getJSONObject(k);
                        if(email_json.has("is_primary")){
                            email_json.getBoolean("is_primary");
                        }
                        if(email_json.has("is_verified")){
                            email_json.getBoolean("is_verified");
                        }
                        String qid_email = "";
                        if(email_json.has("email")){
                            qid_email = email_json.getString("email");
                        }
                        if(email_json.has("added_on")){
                            email_json.getString("added_on");
                        }
                        // Only entries with a non-empty email are kept, so the list follows the
                        // array order minus those entries.
                        if(qid_email != null && !qid_email.isEmpty())
                            mEmailList.add(qid_email);
                    }
                }

                if(resultObject.has("phones")) {
                    String phones_string = resultObject.getString("phones");
                    JSONArray phones_array = new JSONArray(phones_string);
                    for (int k = 0; k < phones_array.length(); k++) {
                        JSONObject phone_json = phones_array.getJSONObject(k);
                        if(phone_json.has("is_primary")){
                            phone_json.getBoolean("is_primary");
                        }
                        if(phone_json.has("is_verified")){
                            phone_json.getBoolean("is_verified");
                        }
                        String qid_phone = "";
                        if(phone_json.has("number")){
                            qid_phone = phone_json.getString("number");
                        }
                        if(phone_json.has("country_code")){
                            phone_json.getString("country_code");
                        }
                        if(phone_json.has("added_on")){
                            phone_json.getString("added_on");
                        }
                        // Only entries with a non-empty number are kept; the country code is not
                        // stored with the number.
                        if(qid_phone != null && !qid_phone.isEmpty())
                            mPhoneList.add(qid_phone);
                    }

                }

                if(resultObject.has("display_name")) {
                    mQIDDisplayName = resultObject.getString("display_name");
                }

                if(resultObject.has("user_id")) {
                    mQIDUserId = resultObject.getString("user_id");
                }

                if(resultObject.has("site")) {
                    mQIDSite = resultObject.getString("site");
                }


                DebugLog.log("fetchQidMeInfo mQIDSite: " + mQIDSite);
                // mQid mirrors user_id, so a code-0 reply without user_id still returns false.
                mQid = mQIDUserId;
                DebugLog.log("fetchQidMeInfo qid: " + mQid);
                return ( mQid != null && !mQid.isEmpty());
            } else {
                if (needToRetry) {
                    // Same invalid-token handling as fetchQidMeOrganization: only when the token
                    // was looked up here, drop it, refresh and rerun with an empty token; a failed
                    // refresh returns false.
                    if (mErrorCode == 1013001) {
                        DebugLog.log("fetchQidMeInfo invalid access token");
                        if (qid != null && !qid.isEmpty()) {
                            QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken(qid);
                        }
                        boolean ret = signInQid("refresh_token", "", "", "", new QCL_CloudInfo("", qid, ""));
                        if (ret) {
                            return fetchQidMeInfo(qid, "");
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        } catch (CloudHttp4XxException e) {
            // Transport errors map to 9000001 for an empty 4xx body and 9000002 after the last
            // 5xx; every exception path returns false.
            mErrorCode = 9000001;
        }catch (CloudHttp5XxException e) {
            mErrorCode = 9000002;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Revokes the stored access token of the account's qid with a form POST and returns true
     * unless an exception occurs; the server's reply is only logged, not checked. The finally
     * block deletes the qid's database row whenever deleteDb is set, including after a failed
     * request or when no token was stored and nothing was sent.
     */
    public boolean signOutQid(QCL_CloudInfo qclCloudInfo, boolean deleteDb) {
        DebugLog.log("signOutQid() called" );
        try {
            String accessToken = QnapCloud.Companion.getCredentialModel(mContext).getCredential(qclCloudInfo.getQid()).getAccessToken();

            if (accessToken != null && accessToken.length() > 0) {
                DebugLog.log("access_token: " + maskToken(accessToken));
                String httpURL = "https://" + getAccountConnectionDomain() + ":" + VLINK_PORT + OAUTH_SIGNOUT;
                DebugLog.log("httpURL = " + httpURL);
                // The sign-out POST carries no app headers; the token travels only in the form
                // body.
                HashMap<String, String> requestProperties = new HashMap<String, String>();
                ContentValues params = new ContentValues();
                params.put("access_token", accessToken);
                String response = connectorByPost(httpURL, requestProperties, getQuery(params), true);
                DebugLog.log("response: " + response);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if(deleteDb) {
                QCL_CloudUtil.deleteQidInfoFromDB(mContext, qclCloudInfo.getQid());
            }
        }
        return true;
    }

    /**
     * Obtains a token through the given grant type (authorization_code, client_credentials,
     * exchange_token, password or refresh_token) and saves it in the credential store under the
     * account's qid. Returns true only when the reply contains a non-empty access_token; a null
     * qclCloudInfo returns false without a request.
     */
    public boolean signInQid(String grantType, String username, String password, String code, QCL_CloudInfo qclCloudInfo) {
        DebugLog.log("signInQid() called" );
        if(qclCloudInfo == null) {
            return false;
        }
        QnapCloud.Credential credential = QnapCloud.Companion.getCredentialModel(mContext).getCredential(qclCloudInfo.getQid());
        // mAccessToken is seeded with the stored token because the exchange_token grant sends it.
        mAccessToken = credential.getAccessToken();
        String refreshToken = credential.getRefreshToken();

        long before = System.currentTimeMillis();
        boolean result = false;
        try {
            DebugLog.log("signInQid access_token: " + maskToken(mAccessToken));
            DebugLog.log("signInQid refresh_token: " + maskToken(refreshToken));
            DebugLog.log("signInQid grantType: " + grantType);

            // A refresh grant without a stored refresh token returns before any request, leaving
            // mAccessToken as the stored value.
            if(grantType.equals("refresh_token") && TextUtils.isEmpty(refreshToken)){
                return result;
            }
            String httpURL = "https://" + getAccountConnectionDomain() + ":" + VLINK_PORT + OAUTH_TOKEN;
            ContentValues params = new ContentValues();

            // client_id and client_secret go with every grant; an unrecognized grantType sends
            // only these two.
            params.put("client_id", mAppId);
            params.put("client_secret", mAppKey);
            if(grantType.equals("authorization_code")) {
                params.put("grant_type", "authorization_code");
                params.put("code", code);
                params.put("redirect_uri", mRedUrl);
            } else if(grantType.equals("client_credentials")) {
                params.put("grant_type", "client_credentials");
            } else if(grantType.equals("exchange_token")) {
                params.put("grant_type", "exchange_token");
                params.put("access_token", mAccessToken);
            } else if(grantType.equals("password")) {
                params.put("grant_type", "password");
                params.put("username", username);
                params.put("password", password);
            } else if(grantType.equals("refresh_token")) {
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", refreshToken);
            }

            DebugLog.log("signInQid httpURL = " + httpURL);
            before = System.currentTimeMillis();
            // Called with an empty token so the headers carry no Authorization; the grant data
            // goes in the encoded form body.
            String response = connectorByPost(httpURL, generateRequestProperties(""), getQuery(params), true);
            DebugLog.log("signInQid response: " + maskToken(response));
            JSONObject jsonResponse = new JSONObject(response);
            // optString yields an empty string when access_token is missing, which sends the
            // method to the failure branch.
            mAccessToken = jsonResponse.optString("access_token");
            DebugLog.log("signInQid mAccessToken: " + maskToken(mAccessToken));

            if (mAccessToken != null && !mAccessToken.isEmpty()) {
                // The new credential keeps the old refresh token unless the reply brings a new
                // one. With an empty qid the token is stored under the empty key, which is where
                // the client_credentials token of processInvalidAccessToken ends up.
                if (qclCloudInfo.getQid() != null && !qclCloudInfo.getQid().isEmpty()) {
                    if( jsonResponse.has("refresh_token")) {
                        refreshToken = jsonResponse.getString("refresh_token");
                    }
                    DebugLog.log("signInQid refreshToken: " + maskToken(refreshToken));

                    QnapCloud.Companion.getCredentialModel(mContext).setCloudCredential(qclCloudInfo.getQid(), new QnapCloud.Credential(qclCloudInfo.getQid(), mAccessToken, refreshToken));
                } else {
                    QnapCloud.Companion.getCredentialModel(mContext).setCloudCredential("", new QnapCloud.Credential("", mAccessToken, refreshToken));
                    
                }

                return true;
            } else {
                String errorMessage = jsonResponse.optString("error_description");
                DebugLog.log("signInQid error_description: " + errorMessage);
                // Only an error description containing this text drops the whole credential,
                // refresh token included; other errors keep it for a later attempt.
                if (errorMessage.contains("Invalid refresh token")) {
                    QnapCloud.Companion.getCredentialModel(mContext).invalidateCloudCredential(qclCloudInfo.getQid());
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Every failure that gets past the early return, exceptions included, ends with
        // mAccessToken empty.
        mAccessToken = "";
        return false;
    }

    /**
     * Clears the last error code; each fetch method overwrites it only on the paths that set it,
     * so a stale value can survive otherwise.
     */
    public void resetTokenErrorCode() {
        mErrorCode = 0;
    }


    /**
     * An empty organization id asks for the devices of all organizations.
     */
    public boolean fetchOrganizationDeviceList(QCL_CloudInfo qclCloudInfo)
	{
		return fetchOrganizationDeviceList(qclCloudInfo, "");
	}
	
	/**
	 * Lists the organization devices visible to the account, all of them or those of one
	 * organization, into mOrganizationDeviceList, marking each with belong type 4.
	 */
	public boolean fetchOrganizationDeviceList(QCL_CloudInfo qclCloudInfo, String organizationId)
	{
		DebugLog.log("fetchOrganizationDeviceList() called : " + organizationId);
		
		if(qclCloudInfo == null)
			return false;
		
		// getToken may itself refresh. An empty token sets 1013001 and returns false before the
		// list is cleared.
		String sAccessToken = (getToken(qclCloudInfo)).getAccessToken();
		mAccessToken = sAccessToken;
        if (sAccessToken == null || sAccessToken.isEmpty()) {
            mErrorCode = 1013001;
            return false;
        }
        // Cleared before the request, so after any failure below the list is empty.
        if( mOrganizationDeviceList != null )
		    mOrganizationDeviceList.clear();
        else
            mOrganizationDeviceList = new ArrayList<CloudDeviceInfo>();

		try {
			if (sAccessToken == null || sAccessToken.length() <= 0) {
				return false;
			}
			ArrayList<CloudDeviceInfo> cloudDeviceList = new ArrayList<CloudDeviceInfo>();
			DebugLog.log("fetchOrganizationDeviceList access_token: " + maskToken(sAccessToken));
            JSONObject jsonResponse;
            // Only the first page of up to 200 devices is requested; there is no loop over further
            // offsets.
            String pageParamsFormat = String.format(OFFSET_LIMIT, "0", "200");
			String organizationParamsFormat = "";

			// Example: organizationId "42" gives the device path followed by
			// offset=0&limit=200&organization_id=42; an empty id gives organization_id=all.
			if (TextUtils.isEmpty(organizationId)) {
				organizationParamsFormat = ORGANIZATION_ID_ALL;  //取得全部組織下的資料
			}else{
				organizationParamsFormat = String.format(ORGANIZATION_ID,organizationId);
			}
			
            String httpURL = "https://" + getVlinkConnectDomain() + ":" + VLINK_PORT + VLINK_GET_DEVICE_LIST_V12 + pageParamsFormat + organizationParamsFormat;
            DebugLog.log("fetchOrganizationDeviceList httpURL = " + httpURL);
            // Uses the 30 s connect timeout of the three-argument connector.
            String response = connector(httpURL,generateRequestProperties(sAccessToken), true);
            DebugLog.log("fetchOrganizationDeviceList response: " + response);
            jsonResponse = new JSONObject(response);
            // A reply without code becomes -1, and one without result leaves nothing to add.
            mErrorCode = jsonResponse.has("code") ? jsonResponse.getInt("code") : -1;
            JSONArray jsonArray = jsonResponse.has("result") ? jsonResponse.getJSONArray("result") : null;
            DebugLog.log("fetchOrganizationDeviceList mErrorCode: " + mErrorCode);
            
            if (mErrorCode == 0) {
                if(jsonArray != null) {
                    for (int k = 0 ; k < jsonArray.length() ; k++) {
                    	String jsonStr = jsonArray.getString(k);
                        CloudDeviceInfo cloudDeviceInfoResult = ParserHelper.cloudDeviceInfoParser(jsonStr);
                        if (cloudDeviceInfoResult != null) {
                            // organization device
                            cloudDeviceInfoResult.setBelongType(4);
                            mOrganizationDeviceList.add(cloudDeviceInfoResult);
                        }
                    }
                }
            } else {
                // On 1013001 the stored access token is dropped and a refresh_token sign-in is
                // tried; success reruns the fetch with the same organization id, failure returns
                // false.
                if (mErrorCode == 1013001) {
                    QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken(qclCloudInfo.getQid());
                    boolean ret = signInQid("refresh_token", "", "", "", qclCloudInfo);
                    if (ret) {
                        return fetchOrganizationDeviceList(qclCloudInfo, organizationId);
                    } else {
                        return false;
                    }
                }
            }
        } catch (CloudHttp4XxException e) {
            // The local transport codes are set here and false is returned, with the list already
            // cleared.
            mErrorCode = 9000001;
            return false;
        }catch (CloudHttp5XxException e) {
            mErrorCode = 9000002;
            return false;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
		
		// Reached for code 0 and for any other code except 1013001, so callers check getErrorCode
		// to tell an empty success from a rejected request.
		return true;
	}

	
	/**
	 * Returns the live list, which the next fetchOrganizationDeviceList clears and refills.
	 */
	public ArrayList<CloudDeviceInfo> getOrganizationDeviceList() {
		return mOrganizationDeviceList;
	}


	/**
	 * Returns the live list filled by fetchQidMeOrganization.
	 */
	public ArrayList<OrganizationInfo> getOrganizationList() {
		return mOrganizationList;
	}

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }


	/**
	 * Lists the devices owned by the account into mMyDeviceList, marking each with belong type 0.
	 * Returns true only when the reply has code 0 and a result array; code 0 without result
	 * returns false with an empty list.
	 */
	public boolean fetchMyDeviceList(QCL_CloudInfo qclCloudInfo) {
        DebugLog.log("fetchMyDeviceList() called" );
        if(qclCloudInfo == null) {
            return false;
        }
        // An empty token after the lookup sets 1013001 and returns false before the list is
        // cleared.
        String sAccessToken = (getToken(qclCloudInfo)).getAccessToken();
        mAccessToken = sAccessToken;
        if (sAccessToken == null || sAccessToken.isEmpty()) {
            mErrorCode = 1013001;
            return false;
        }
        // Cleared before the request so that a failed fetch leaves no stale devices.
        if (mMyDeviceList != null)
            mMyDeviceList.clear();

        long before = System.currentTimeMillis(), after;
        try {
            if (sAccessToken == null || sAccessToken.length() <= 0) {
                after = System.currentTimeMillis();
                return false;
            }
            DebugLog.log("access_token: " + maskToken(sAccessToken));
            String pageParamsFormat = String.format(OFFSET_LIMIT, "0", "200");
            // Same single page of up to 200 devices as the organization list, without any
            // organization parameter.
            String httpURL = "https://" + getVlinkConnectDomain() + ":" + VLINK_PORT + VLINK_GET_DEVICE_LIST_V12 + pageParamsFormat;
            DebugLog.log("httpURL = " + httpURL);
            before = System.currentTimeMillis();
            String response = connector(httpURL, generateRequestProperties(sAccessToken), true);
            after = System.currentTimeMillis();
            DebugLog.log("response: " + response);
            JSONObject jsonResponse = new JSONObject(response);
            mErrorCode = jsonResponse.has("code") ? jsonResponse.getInt("code") : -1;
            JSONArray jsonArray = jsonResponse.has("result") ? jsonResponse.getJSONArray("result") : null;
            if (mErrorCode == 0) {
                // 成功
                if (jsonArray != null) {
                    for (int k = 0; k < jsonArray.length(); k++) {
                        String jsonStr = jsonArray.getString(k);
                        CloudDeviceInfo cloudDeviceInfoResult = ParserHelper.cloudDeviceInfoParser(jsonStr);
                        if (cloudDeviceInfoResult != null) {
                            // my device
                            cloudDeviceInfoResult.setBelongType(0);
                            mMyDeviceList.add(cloudDeviceInfoResult);
                        }
                    }
                    return true;
                }
            } else if (mErrorCode == 1013001) {
                // On 1013001 the stored token is dropped and refreshed; success reruns this fetch,
                // failure returns false.
                QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken(qclCloudInfo.getQid());
                boolean ret = signInQid("refresh_token", "", "", "", qclCloudInfo);
                if (ret) {
                    return fetchMyDeviceList(qclCloudInfo);
                } else {
                    return false;
                }
            }
        } catch (CloudHttp4XxException e) {
            // Transport errors set 9000001 or 9000002 and fall through to return false; other
            // exceptions are only logged.
            mErrorCode = 9000001;
        }catch (CloudHttp5XxException e) {
            mErrorCode = 9000002;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Lists devices shared with the account into mSharedToMeDeviceList, marking each with belong
     * type 1. Unlike the owned-device list, a reply without code or result throws, which ends in
     * the generic catch and returns false.
     */
    public boolean fetchSharedDeviceList(QCL_CloudInfo qclCloudInfo) {
        DebugLog.log("getSharedDeviceList() called" );
        if(qclCloudInfo == null) {
            return false;
        }
        // An empty token after the lookup sets 1013001 and returns false before the list is
        // cleared.
        String sAccessToken = (getToken(qclCloudInfo)).getAccessToken();
        mAccessToken = sAccessToken;
        if (sAccessToken == null || sAccessToken.isEmpty()) {
            mErrorCode = 1013001;
            return false;
        }
        if( mSharedToMeDeviceList != null )
            mSharedToMeDeviceList.clear();

        long before = System.currentTimeMillis(), after;
        try {
            if (sAccessToken == null || sAccessToken.length() <= 0) {
                after = System.currentTimeMillis();
                return false;
            }
            DebugLog.log("access_token: " + maskToken(sAccessToken));
            String pageParamsFormat = String.format(OFFSET_LIMIT, "0", "200");
            String httpURL = "https://" + getVlinkConnectDomain() + ":" + VLINK_PORT + VLINK_SHARED_DEVICE_LIST + pageParamsFormat;
            DebugLog.log("httpURL = " + httpURL);
            before = System.currentTimeMillis();
            String response = connector(httpURL,generateRequestProperties(sAccessToken), true);
            after = System.currentTimeMillis();
            DebugLog.log("response: " + response);
            final JSONObject jsonResponse = new JSONObject(response);
            mErrorCode = jsonResponse.getInt("code");
            if (mErrorCode == 0) {
                // 成功
                final JSONArray jsonArray = jsonResponse.getJSONArray("result");
                for (int k = 0 ; k < jsonArray.length() ; k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    // Entries carrying an error key are skipped rather than failing the whole
                    // list.
                    if (jsonObject.has("error")) {
                        continue;
                    }
                    // The entry is passed to the parser as its JSON text, the same way as in the
                    // other device lists.
                    String jsonStr = jsonArray.getString(k);
                    CloudDeviceInfo cloudDeviceInfoResult = ParserHelper.cloudDeviceInfoParser(jsonStr);
                    if (cloudDeviceInfoResult != null) {
                        // shared-to-me device
                        cloudDeviceInfoResult.setBelongType(1);
                        mSharedToMeDeviceList.add(cloudDeviceInfoResult);
                    }
                }
                return true;
            } else {
                // On 1013001 the token is dropped and refreshed and the fetch reruns; any other
                // nonzero code returns false with an empty list.
                if (mErrorCode == 1013001) {
                    QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken(qclCloudInfo.getQid());
                    boolean ret = signInQid("refresh_token", "", "", "", qclCloudInfo);
                    if (ret) {
                        return fetchSharedDeviceList(qclCloudInfo);
                    } else {
                        return false;
                    }
                }
                return false;
            }
        } catch (CloudHttp4XxException e) {
            mErrorCode = 9000001;
        }catch (CloudHttp5XxException e) {
            mErrorCode = 9000002;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        after = System.currentTimeMillis();
        return false;
    }

    /**
     * Returns the stored credential of the account's qid. When only the refresh token is present
     * it first runs a refresh_token sign-in and rereads the store, so the returned access token is
     * still empty if that failed. A stored non-empty access token is returned as is even if
     * expired; callers notice that from code 1013001.
     */
    private QnapCloud.Credential getToken(QCL_CloudInfo qclCloudInfo) {
        QnapCloud.Credential credential = QnapCloud.Companion.getCredentialModel(mContext).getCredential(qclCloudInfo.getQid());
        if(TextUtils.isEmpty(credential.getAccessToken()) && !TextUtils.isEmpty(credential.getRefreshToken())) {
            DebugLog.log("checkToken() access token empty, try to get access token from refresh token");
            signInQid("refresh_token","","","", qclCloudInfo);
            //reload credential
            credential = QnapCloud.Companion.getCredentialModel(mContext).getCredential(qclCloudInfo.getQid());
            DebugLog.log("checkToken() new access token :" + maskToken(credential.getAccessToken()));
            DebugLog.log("checkToken() new refresh token :" + maskToken(credential.getRefreshToken()));
        }

        return credential;
    }

    /**
     * Resolves how to reach one device: checks that the server entry may use the cloud, asks the
     * P2P library for device, network and geo_info sections in one call, takes the first device
     * result and parses its network resources into mCloudDeviceConnectionInfo. failCount counts
     * 5xx restarts. Each exit closes the database manager and, when enableCgi is set, records one
     * analytics entry with start and end times; nested restarts record their own.
     */
    public boolean fetchSearchAllInfo(QCL_CloudInfo qclCloudInfo, int failCount, boolean enableCgi) {
        DebugLog.log("P2PSessionJob - fetchSearchAllInfo() retryCount:" + failCount);
        // Gives the library setup a header map without Authorization before the P2P call.
        CloudAPIController.getInstance().initSetting(mContext, generateRequestProperties(""));
        boolean result = false;
        DebugLog.logLoginTimeStart("Get Cloud Device Connect Info");
        String connectType = "Failure";
        long before = System.currentTimeMillis();
        long after = before;
        String errorMessage = "Unknown Error";
        JSONArray jsonArray = null;
        QCL_ServerListDatabaseManager serverListDataManager= new QCL_ServerListDatabaseManager(mContext);
        String serverUniqueId = qclCloudInfo.getServerUniqueID();
        String qid = "";
        try {
            // A server entry with a stored cloud qid skips the permission check; one without needs
            // its cloud-access permission flag set.
            qid = serverListDataManager.getColumnValueByUniqueId(serverUniqueId, "cloud_qid");
            if(TextUtils.isEmpty(qid)) {
                boolean hasCloudAccessPermission;
                try {
                    // If reading the flag throws, the method reports failure and returns false.
                    hasCloudAccessPermission = serverListDataManager.hasCloudAccessPermission(serverUniqueId);
                } catch (Exception e) {
                    e.printStackTrace();
                    after = System.currentTimeMillis();
                    DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                    if (enableCgi && qclCloudInfo != null) {
                        QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                    }
                    serverListDataManager.close();
                    return result;
                }
                // serverUniqueId is only checked on this no-qid path.
                if(serverUniqueId == null || serverUniqueId.isEmpty() || !hasCloudAccessPermission) {
                    DebugLog.log("210913 - fetchSearchDeviceId() not hasCloudAccessPermission, serverUniqueId:" + serverUniqueId);
                    after = System.currentTimeMillis();
                    DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                    if (enableCgi && qclCloudInfo != null) {
                        QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                    }
                    serverListDataManager.close();
                    return result;
                }
            }
            DebugLog.log("P2PSessionJob - fetchSearchAllInfo qid:" + qclCloudInfo.getQid());
            // Reset before the token lookup, so any early return below leaves an empty device id
            // and empty connection info.
            mSearchDeviceId = "";
            mCloudDeviceConnectionInfo = new CloudDeviceConnectionInfo();
            QnapCloud.Credential credential = getToken(qclCloudInfo);
            String sAccessToken = credential.getAccessToken();
            String refreshToken = credential.getRefreshToken();
            String deviceName = qclCloudInfo.getDeviceName();
            mAccessToken = sAccessToken;
            // Same 1013001 marker as the other fetches when no token can be obtained.
            if (sAccessToken == null || sAccessToken.isEmpty()) {
                mErrorCode = 1013001;
                after = System.currentTimeMillis();
                DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                if (enableCgi) {
                    QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", connectType, errorMessage, qclCloudInfo.getServerUniqueID());
                }
                serverListDataManager.close();
                return result;
            }
            
            // A device name is needed because it is the search key passed to the library.
            if (sAccessToken == null || sAccessToken.length() <= 0 || deviceName == null || deviceName.length() <= 0) {
                after = System.currentTimeMillis();
                DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                if (enableCgi) {
                    QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", connectType, errorMessage, qclCloudInfo.getServerUniqueID());
                }
                serverListDataManager.close();
                return result;
            }

            DebugLog.log("P2PSessionJob -  fetchSearchAllInfo access_token: " + maskToken(sAccessToken));
            DebugLog.log("P2PSessionJob -  fetchSearchAllInfo deviceName: " + deviceName);

            // The library returns JSON with device, geo_info and network members, each a JSON
            // string holding status_code and data; optString gives empty text for a missing
            // member.
            String response = CloudlinkP2P.cloudlink_p2p_get_cloud_info(deviceName, sAccessToken);

            DebugLog.log("P2PSessionJob - response: " + response);
            JSONObject jsonResponse = new JSONObject(response);
            String deviceData = jsonResponse.optString("device");
            String geoInfoData = jsonResponse.optString("geo_info");
            String networkData = jsonResponse.optString("network");
            after = System.currentTimeMillis();
            int deviceStausCodeData, networkStatusCodeData, geoinfoStatusCodData;
            String resultData ="";

            String networkResultData ="";
            DebugLog.log("P2PSessionJob - deviceData: " + deviceData);
            DebugLog.log("P2PSessionJob - geo_info: " + geoInfoData);
            DebugLog.log("P2PSessionJob - network: " + networkData);
            // An empty device section skips all parsing and reaches the common exit below with
            // result false.
            if(!TextUtils.isEmpty(deviceData)) {
                JSONObject jsonDeviceData = new JSONObject(deviceData);
                resultData = jsonDeviceData.optString("data");
                deviceStausCodeData = jsonDeviceData.optInt("status_code");
                DebugLog.log("P2PSessionJob - deviceData: " + resultData);
                DebugLog.log("P2PSessionJob - deviceStatusCode: " + deviceStausCodeData);
                // A 4xx status without data containing code is final. A 4xx whose data does
                // contain code falls through and is judged by that code below, so an invalid-token
                // reply still triggers a refresh.
                if((deviceStausCodeData >= 400 && deviceStausCodeData <= 417)){
                    if(TextUtils.isEmpty(resultData) || !resultData.contains("code")) {
                        errorMessage = "Cloud 4xx Error";
                        mErrorCode = 9000001;
                        after = System.currentTimeMillis();
                        DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                        if (enableCgi && qclCloudInfo != null) {
                            QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                        }
                        serverListDataManager.close();
                        return result;
                    }
                }
                else if((deviceStausCodeData >= 500 && deviceStausCodeData <= 510)){
                    if(failCount >= MAX_API_RETRY) {
                        errorMessage = "Cloud 5xx Error";
                        mErrorCode = 9000002;
                        after = System.currentTimeMillis();
                        DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                        if (enableCgi && qclCloudInfo != null) {
                            QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                        }
                        serverListDataManager.close();
                        return result;
                    }
                    result = fetchSearchAllInfo( qclCloudInfo, ++failCount, enableCgi);
                    after = System.currentTimeMillis();
                    DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                    if (enableCgi && qclCloudInfo != null) {
                        QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", connectType, errorMessage, qclCloudInfo.getServerUniqueID());
                    }
                    serverListDataManager.close();
                    return result;
                }
                else if(deviceStausCodeData != 200 || TextUtils.isEmpty(resultData) || resultData.equals("null") || !resultData.contains("code")) {
                    // No usable device data
                    after = System.currentTimeMillis();
                    DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                    if (enableCgi && qclCloudInfo != null) {
                        QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                    }
                    serverListDataManager.close();
                    return result;
                }

                jsonResponse = new JSONObject(resultData);
                mErrorCode = jsonResponse.optInt("code");
                DebugLog.log("P2PSessionJob - deviceData mErrorCode: " + mErrorCode);
                // processInvalidAccessToken refreshes and restarts the whole search from failCount
                // 0 and its result is returned, while this call's own analytics entry still
                // records Failure.
                if(mErrorCode == 1013001) {
                    errorMessage = "Invalid Access Token";
                    result = processInvalidAccessToken(qclCloudInfo, refreshToken, enableCgi);
                    after = System.currentTimeMillis();
                    DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                    if (enableCgi && qclCloudInfo != null) {
                        QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                    }
                    serverListDataManager.close();
                    return result;
                } else if(mErrorCode == 1020027) {
                    DebugLog.log("210913 - mErrorCode is 1020027");
                    serverListDataManager.setCloudAccessPermission(serverUniqueId,false);
                } else if(mErrorCode == 0) {
                    jsonArray = jsonResponse.getJSONArray("result");
                    // Only the first result entry is used, both for the device type and for the
                    // device id.
                    if (jsonArray.length() != 0) {
                        isQNELogin = false;
                        if (jsonArray.getJSONObject(0).has("info")) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0).getJSONObject("info");
                            if (jsonObject.has("device_type")) {
                                String deviceType = jsonObject.getString("device_type");
                                if (deviceType.equalsIgnoreCase(DEVICETYPE_QNE) || deviceType.equalsIgnoreCase(DEVICETYPE_QNE_ADRA)) {
                                    isQNELogin = true;
                                }
                            }
                        }
                        if (jsonArray.getJSONObject(0).has("device_id"))
                            mSearchDeviceId = jsonArray.getJSONObject(0).getString("device_id");

                        DebugLog.log("P2PSessionJob - deviceData mSearchDeviceId: " + mSearchDeviceId);

                        // Without a device id the network section is not read and false is
                        // returned.
                        if (TextUtils.isEmpty(mSearchDeviceId)) {
                            after = System.currentTimeMillis();
                            DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                            if (enableCgi && qclCloudInfo != null) {
                                QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                            }
                            serverListDataManager.close();
                            return false;
                        }
                        // An empty network member makes this constructor throw, ending in the
                        // outer catch with result false.
                        JSONObject jsonNetworkData = new JSONObject(networkData);
                        networkResultData = jsonNetworkData.optString("data");
                        networkStatusCodeData = jsonNetworkData.optInt("status_code");
                        DebugLog.log("P2PSessionJob - networkData : " + networkResultData);
                        DebugLog.log("P2PSessionJob - networkStatusCodeData : " + networkStatusCodeData);
                        if((deviceStausCodeData >= 400 && deviceStausCodeData <= 417)){
                            if(TextUtils.isEmpty(networkResultData) || !networkResultData.contains("code")) {
                                errorMessage = "Cloud 4xx Error";
                                mErrorCode = 9000001;
                                after = System.currentTimeMillis();
                                DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                                if (enableCgi && qclCloudInfo != null) {
                                    QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                                }
                                serverListDataManager.close();
                                return result;
                            }
                        }
                        else if((deviceStausCodeData >= 500 && deviceStausCodeData <= 510)){
                            if(failCount >= MAX_API_RETRY) {
                                errorMessage = "Cloud 5xx Error";
                                mErrorCode = 9000002;
                                after = System.currentTimeMillis();
                                DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                                if (enableCgi && qclCloudInfo != null) {
                                    QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                                }
                                serverListDataManager.close();
                                return result;
                            }
                            result = fetchSearchAllInfo( qclCloudInfo, ++failCount, enableCgi);
                            after = System.currentTimeMillis();
                            DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                            if (enableCgi && qclCloudInfo != null) {
                                QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", connectType, errorMessage, qclCloudInfo.getServerUniqueID());
                            }
                            serverListDataManager.close();
                            return result;
                        }
                        else if(networkStatusCodeData != 200 || TextUtils.isEmpty(networkResultData) || resultData.equals("null") || !resultData.contains("code")) {
                            // No usable network data
                            after = System.currentTimeMillis();
                            DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                            if (enableCgi && qclCloudInfo != null) {
                                QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", "Failure", errorMessage, qclCloudInfo.getServerUniqueID());
                            }
                            serverListDataManager.close();
                            return result;
                        }

                        // parseDeviceInfo replaces mCloudDeviceConnectionInfo only on success. On
                        // failure the fresh empty object set earlier is kept and connectType stays
                        // Failure.
                        boolean parsed = parseDeviceInfo(networkResultData, qclCloudInfo, refreshToken, enableCgi);
                        String publicIp = "";
                        if (parsed && mCloudDeviceConnectionInfo != null) {
                            connectType = "Success";
                            errorMessage = "";
                            // Geo data is read only when the network info had a P2P resource,
                            // since the vlink id is set just in that case. The client public IP
                            // goes into the connection info, IPv4 first and IPv6 when public_ip is
                            // empty; a geo code other than 0 stores an empty IP.
                            if (!TextUtils.isEmpty(mCloudDeviceConnectionInfo.getVlinkId())){
                                JSONObject jsonGeoInfoData = new JSONObject(geoInfoData);
                                resultData = jsonGeoInfoData.optString("data");
                                geoinfoStatusCodData = jsonGeoInfoData.optInt("status_code");
                                DebugLog.log("P2PSessionJob - geoinfoData : " + resultData);
                                DebugLog.log("P2PSessionJob - geoinfoStatusCodeData : " + geoinfoStatusCodData);
                                if(!TextUtils.isEmpty(resultData)){
                                    int code;
                                    jsonResponse = new JSONObject(resultData);
                                    code = jsonResponse.optInt("code", -1);
                                    if (0 == code) {
                                        jsonResponse = jsonResponse.getJSONObject("result");
                                        publicIp = jsonResponse.optString("public_ip", "");
                                        if (publicIp.isEmpty()) {
                                            publicIp = jsonResponse.optString("public_ipv6", "");
                                        }
                                    }
                                    DebugLog.log("P2PSessionJob - public_ip : " + publicIp);
                                    mCloudDeviceConnectionInfo.setClientPublicIp(publicIp);
                                }
                            }
                            DebugLog.log("P2PSessionJob - vlinkid  : " + mCloudDeviceConnectionInfo.getVlinkId());
                            // Success does not depend on the geo lookup; a missing public IP still
                            // returns true.
                            result = true;
                        }
                    } else {
                        // A code-0 reply with an empty result array is reported as 1000004.
                        mErrorCode = 1000004;
                        errorMessage = "Json Parse Fail";
                        DebugLog.log("P2PSessionJob - resultArray.length() = 0");
                    }
                    after = System.currentTimeMillis();
                    DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
                    if (enableCgi && qclCloudInfo != null) {
                        QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", connectType, errorMessage, qclCloudInfo.getServerUniqueID());
                    }
                    serverListDataManager.close();
                    return result;
                }
            }
        } catch (Exception e) {
            // Any JSON or library exception lands here; the common exit below then reports
            // whatever connectType and errorMessage were reached.
            e.printStackTrace();
        }
        after = System.currentTimeMillis();
        DebugLog.logLoginTimeEnd("Get Cloud Device Connect Info");
        if (enableCgi && qclCloudInfo != null) {
            QCL_PrivacyUtil.addCgiAnalytics(mContext, "myQNAPcloud", "Get Connect Info", before, after, "", connectType, errorMessage, qclCloudInfo.getServerUniqueID());
        }
        serverListDataManager.close();
        return result;
    }

    /**
     * For an account without a qid an app-level token is fetched with the client_credentials
     * grant; otherwise the qid's access token is dropped and a refresh_token sign-in is tried.
     * Either way success restarts fetchSearchAllInfo from failCount 0 with the same enableCgi, and
     * failure returns false. The restart can meet 1013001 again and come back here, so the chain
     * ends on success, a failed sign-in or another outcome.
     */
    private boolean processInvalidAccessToken( QCL_CloudInfo qclCloudInfo, String refreshToken, boolean enableCgi)
    {
        DebugLog.log("P2PSessionJob - try to use refresh token to exchange new access token ");
        if( qclCloudInfo != null && qclCloudInfo.getQid().isEmpty()) {
            QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken("");
            boolean ret = signInQid("client_credentials", "", "", "", qclCloudInfo);
            if (ret) {
                return fetchSearchAllInfo(qclCloudInfo, 0, enableCgi);
            } else {
                return false;
            }
        }
        if (qclCloudInfo != null) {
            QnapCloud.Companion.getCredentialModel(mContext).invalidateAccessToken(qclCloudInfo.getQid());
        }
        DebugLog.log("1128 - P2PSessionJob - try to use refresh token to exchange new access token ");
        boolean ret = signInQid("refresh_token", "", "", "", qclCloudInfo);
        if (ret) {
            DebugLog.log("1128 - P2PSessionJob - signInQid success, try to fetchSearchAllInfo again");
            return fetchSearchAllInfo(qclCloudInfo, 0, enableCgi);
        } else {
            return false;
        }
    }

    /**
     * Builds a new CloudDeviceConnectionInfo from the result.resources array of the network reply
     * and installs it only when the code is 0 and every entry parsed; a JSON error returns false
     * and leaves mCloudDeviceConnectionInfo as it was. Code 1013001 restarts the whole search
     * through processInvalidAccessToken and returns its result, and any other code returns false.
     */
    private boolean parseDeviceInfo(String networkResult, QCL_CloudInfo qclCloudInfo, String refreshToken, boolean enableCgi)
    {
        if(TextUtils.isEmpty(networkResult))
            return false;
        CloudDeviceConnectionInfo cloudDeviceConnectionInfo = new CloudDeviceConnectionInfo();

        JSONArray jsonArray;
        try {
            JSONObject jsonResponse = new JSONObject(networkResult);
            // mErrorCode is overwritten with the network reply's code.
            mErrorCode = jsonResponse.getInt("code");
            if (mErrorCode == 0) {
                // success
                jsonResponse = jsonResponse.getJSONObject("result");
                jsonArray = jsonResponse.getJSONArray("resources");

                // Example: resources [{wan_ip, http, port 8080, ipv4 A}, {wan_ip, https, port
                // 8081}, {wan_ip, http, port 8080, ipv4 A}] give external port 8080, SSL port 8081
                // and a WAN IPv4 list holding A once. Ports go through plain setters, so a later
                // entry of the same kind replaces an earlier port.
                for (int k = 0; k < jsonArray.length(); k++) {
                    // Entries without type are skipped, and unknown types are ignored.
                    if(jsonArray.getJSONObject(k).has("type")) {
                        if(jsonArray.getJSONObject(k).getString("type").equals("wan_ip")) {

                            // protocol and port are read with get methods, so an entry missing
                            // them throws and aborts the whole parse; protocols other than http
                            // and https are ignored.
                            if(jsonArray.getJSONObject(k).getString("protocol").equalsIgnoreCase("http") ) {
                                cloudDeviceConnectionInfo.setExternalPort(jsonArray.getJSONObject(k).getInt("port"));
                                // An entry carrying both addresses contributes only its IPv4.
                                if(jsonArray.getJSONObject(k).has("ipv4")) {

                                    // Duplicates are skipped by a linear scan, keeping first-seen
                                    // order; the same rule applies to every address and host list
                                    // below.
                                    if(cloudDeviceConnectionInfo.getWanIpV4List().size() == 0) {
                                        cloudDeviceConnectionInfo.getWanIpV4List().add(jsonArray.getJSONObject(k).getString("ipv4"));
                                    } else {
                                        boolean isSameIP = false;
                                        for(int m = 0; m < cloudDeviceConnectionInfo.getWanIpV4List().size(); m++) {
                                            if(cloudDeviceConnectionInfo.getWanIpV4List().get(m).equals(jsonArray.getJSONObject(k).getString("ipv4"))){
                                                isSameIP = true;
                                            }
                                        }
                                        if(isSameIP == false)
                                            cloudDeviceConnectionInfo.getWanIpV4List().add(jsonArray.getJSONObject(k).getString("ipv4"));
                                    }
                                }
                                else if(jsonArray.getJSONObject(k).has("ipv6")) {
                                    if(cloudDeviceConnectionInfo.getWanIpV6List().size() == 0) {
                                        cloudDeviceConnectionInfo.getWanIpV6List().add(jsonArray.getJSONObject(k).getString("ipv6"));
                                    } else {
                                        boolean isSameIP = false;
                                        for(int m = 0; m < cloudDeviceConnectionInfo.getWanIpV6List().size(); m++) {
                                            if(cloudDeviceConnectionInfo.getWanIpV6List().get(m).equals(jsonArray.getJSONObject(k).getString("ipv6"))){
                                                isSameIP = true;
                                            }
                                        }
                                        if(isSameIP == false)
                                            cloudDeviceConnectionInfo.getWanIpV6List().add(jsonArray.getJSONObject(k).getString("ipv6"));
                                    }

                                }
                            } else if(jsonArray.getJSONObject(k).getString("protocol").equalsIgnoreCase("https")) {
                                cloudDeviceConnectionInfo.setExternalSslPort(jsonArray.getJSONObject(k).getInt("port"));
                            }
                        }
                        else if(jsonArray.getJSONObject(k).getString("type").equals("lan_ip")) {

                            // lan_ip entries are handled like wan_ip but fill the internal port,
                            // internal SSL port and LAN address lists.
                            if(jsonArray.getJSONObject(k).getString("protocol").equalsIgnoreCase("http")) {
                                cloudDeviceConnectionInfo.setInternalPort(jsonArray.getJSONObject(k).getInt("port"));
                                if(jsonArray.getJSONObject(k).has("ipv4")) {
                                    if(cloudDeviceConnectionInfo.getLanIpV4List().size() == 0) {
                                        cloudDeviceConnectionInfo.getLanIpV4List().add(jsonArray.getJSONObject(k).getString("ipv4"));
                                    } else {
                                        boolean isSameIP = false;
                                        for(int m = 0; m < cloudDeviceConnectionInfo.getLanIpV4List().size(); m++) {
                                            if(cloudDeviceConnectionInfo.getLanIpV4List().get(m).equals(jsonArray.getJSONObject(k).getString("ipv4"))){
                                                isSameIP = true;
                                            }
                                        }
                                        if(isSameIP == false)
                                            cloudDeviceConnectionInfo.getLanIpV4List().add(jsonArray.getJSONObject(k).getString("ipv4"));
                                    }
                                }
                                else if(jsonArray.getJSONObject(k).has("ipv6")) {
                                    if(cloudDeviceConnectionInfo.getLanIpV6List().size() == 0) {
                                        cloudDeviceConnectionInfo.getLanIpV6List().add(jsonArray.getJSONObject(k).getString("ipv6"));
                                    } else {
                                        boolean isSameIP = false;
                                        for(int m = 0; m < cloudDeviceConnectionInfo.getLanIpV6List().size(); m++) {
                                            if(cloudDeviceConnectionInfo.getLanIpV6List().get(m).equals(jsonArray.getJSONObject(k).getString("ipv6"))){
                                                isSameIP = true;
                                            }
                                        }
                                        if(isSameIP == false)
                                            cloudDeviceConnectionInfo.getLanIpV6List().add(jsonArray.getJSONObject(k).getString("ipv6"));
                                    }

                                }
                            } else if(jsonArray.getJSONObject(k).getString("protocol").equalsIgnoreCase("https")) {
                                cloudDeviceConnectionInfo.setInternalSslPort(jsonArray.getJSONObject(k).getInt("port"));
                            }

                        }
                        else if(jsonArray.getJSONObject(k).getString("type").equals("ddns")) {

                            // ddns http entries set the external port that wan_ip entries also set
                            // and add distinct host names; a missing host throws and aborts the
                            // parse.
                            if(jsonArray.getJSONObject(k).getString("protocol").equalsIgnoreCase("http")) {
                                cloudDeviceConnectionInfo.setExternalPort(jsonArray.getJSONObject(k).getInt("port"));
                                if(cloudDeviceConnectionInfo.getDdnsList().size() == 0) {
                                    cloudDeviceConnectionInfo.getDdnsList().add(jsonArray.getJSONObject(k).getString("host"));
                                } else {
                                    boolean isSameDDNS = false;
                                    for(int m = 0; m < cloudDeviceConnectionInfo.getDdnsList().size(); m++) {
                                        if(cloudDeviceConnectionInfo.getDdnsList().get(m).equals(jsonArray.getJSONObject(k).getString("host"))){
                                            isSameDDNS = true;
                                        }
                                    }
                                    if(isSameDDNS == false)
                                        cloudDeviceConnectionInfo.getDdnsList().add(jsonArray.getJSONObject(k).getString("host"));
                                }
                            } else if(jsonArray.getJSONObject(k).getString("protocol").equalsIgnoreCase("https")) {
                                cloudDeviceConnectionInfo.setExternalSslPort(jsonArray.getJSONObject(k).getInt("port"));
                            }

                        } else if(jsonArray.getJSONObject(k).getString("type").equals("cloud_link_p2p")){
                            // A cloud_link_p2p entry only raises the P2P flag; its other fields
                            // are not read.
                            cloudDeviceConnectionInfo.setConnectByQUTK(true);
                        }
                    }
                }

                // The vlink id is the P2P marker constant when such an entry was seen and empty
                // otherwise; fetchSearchAllInfo keys the geo lookup on it.
                cloudDeviceConnectionInfo.setVlinkId(cloudDeviceConnectionInfo.isConnectByQUTK()? VLINKID_QNAP_CLOUDLINKP2P : "");
                DebugLog.log("P2PSessionJob isConnectByQUTK :" + cloudDeviceConnectionInfo.isConnectByQUTK());

                mCloudDeviceConnectionInfo = cloudDeviceConnectionInfo;
                return true;
            } else if(mErrorCode == 1013001) {
                return processInvalidAccessToken( qclCloudInfo, refreshToken, enableCgi);
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Encodes the pairs as application/x-www-form-urlencoded text joined by '&', in ContentValues
     * iteration order. URLEncoder turns spaces into '+' and reserved characters into %XX, so
     * refresh_token "r&1" becomes refresh_token=r%261. The output is ASCII, which connectorByPost
     * relies on when it uses the string length as the byte count. A null value throws from
     * toString.
     */
    private String getQuery(ContentValues params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.valueSet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Does nothing when no request is open, since both connectors null the field when they finish.
     */
    public void cancelRequest() {
        if (mConnection != null)
            mConnection.disconnect();
    }
    
    /**
     * Uses the 30 s connect timeout. The catch blocks log again and rethrow, and other exceptions
     * such as CloudHttp4XxException pass through unchanged.
     */
    private String connector(String urlString, HashMap<String, String> requestPropertyMap, boolean withSsl) throws Exception {
		try {
			return connector(urlString, requestPropertyMap, withSsl, CONNECT_TIMEOUT);
		} catch (MalformedURLException exception) {
			DebugLog.log(exception);
			throw exception;
		} catch (IOException exception) {
			DebugLog.log(exception);
			throw exception;
		}
	}
    
    /**
     * Performs a GET and returns the body text, each line followed by a newline. Replies with
     * status 500 to 510 are retried after waits of 1, 2 and 3 seconds, and a fourth throws
     * CloudHttp5XxException. A 400 to 417 reply returns its error body so the caller can read the
     * server's code. Any other status besides 200 returns an empty string, which the callers' JSON
     * parsing rejects.
     */
    private String connector(String urlString, HashMap<String, String> requestPropertyMap, boolean withSsl, int connect_timeout) throws Exception {
        int retryCount = 0;
        StringBuilder sb = null;
        mConnection = null;
        try {
            // The URL text passes through QCL_CloudUtil.toCloudSite before it is parsed; a
            // malformed result throws MalformedURLException, which is logged and rethrown.
            URL url = new URL(QCL_CloudUtil.toCloudSite(urlString));
            while(retryCount <= MAX_API_RETRY){
                mConnection = (HttpURLConnection) url.openConnection();
                if (withSsl)
                    mConnection = (HttpsURLConnection) url.openConnection();
                mConnection.setRequestMethod("GET");
                mConnection.setUseCaches(false);
                mConnection.setDoInput(true);
                mConnection.setDoOutput(false);
            
                // The read timeout stays at 30 s whatever connect_timeout is; connect_timeout only
                // bounds connecting.
                mConnection.setReadTimeout(CONNECT_TIMEOUT);
                mConnection.setConnectTimeout(connect_timeout);
            
                // A null or empty map sends no extra headers, as getGeoInfo does.
                if (requestPropertyMap != null && requestPropertyMap.size() > 0) {
                    for (Map.Entry<String, String> property : requestPropertyMap.entrySet()) {
                        mConnection.addRequestProperty(property.getKey(), property.getValue());
                    }
                }
                // Each try opens a new connection, so a retry after a 5xx sends the request again.
                int responseCode = mConnection.getResponseCode();
                DebugLog.log("connector response code: " + responseCode);
                if((responseCode >= 500 && responseCode <= 510)){
                    if(retryCount == MAX_API_RETRY) {
                        throw new CloudHttp5XxException();
                    }
                    retryCount++;
                    // The backoff grows linearly, 1000 ms after the first 5xx, 2000 ms after the
                    // second and 3000 ms after the third, about 6 s in all. The calling thread is
                    // blocked meanwhile, and Android forbids this network work on the main thread
                    // anyway.
                    Thread.sleep(retryCount*1000);
                    DebugLog.log("connector Max try test: " + retryCount);
                    // The failed connection is closed before the next attempt opens a new one.
                    mConnection.disconnect();
                }
                else if((responseCode >= 400 && responseCode <= 417)){
                    InputStream is = mConnection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String resultData ="";
                    sb = new StringBuilder();
                    while (null != (resultData = reader.readLine())) {
                        sb.append(resultData + "\n");
                    }
                    DebugLog.log("4xx StringBuilder: " + sb);
                    if(sb==null || sb.toString().equals("")) {
                        // A 4xx with an empty error body becomes CloudHttp4XxException, which
                        // callers map to 9000001.
                        throw new CloudHttp4XxException();
                    }
                    break;
                }
                else if(responseCode == HttpURLConnection.HTTP_OK){
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                    String resultData ="";
                    sb = new StringBuilder();
                    while (null != (resultData = reader.readLine())) {
                        sb.append(resultData + "\n");
                    }
                    break;
                }
                else {
                    // Any other status has no body to read
                    break;
                }
            }
        
        } catch (MalformedURLException exception) {
			DebugLog.log(exception);
			throw exception;
		} catch (IOException exception) {
			DebugLog.log(exception);
			throw exception;
		} finally {
            // Runs on success, error and exception alike, so mConnection is null again once the
            // call returns.
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
        return(sb!=null)?sb.toString():"";
    }
 
    /**
     * Performs a form POST of query with the same retry and status handling as connector, but
     * always with the 30 s connect timeout; each retry writes the whole body again on a new
     * connection.
     */
    private String connectorByPost(String urlString, HashMap<String, String> requestPropertyMap, String query, boolean withSsl) throws Exception {
        int retryCount = 0;
        StringBuilder sb = null;
        mConnection = null;
        
        try {
            URL url = new URL(QCL_CloudUtil.toCloudSite(urlString));
            while(retryCount <= MAX_API_RETRY){
                // Each try opens a new connection and writes the body, so a retry after a 5xx
                // sends the request again.
                mConnection = (HttpURLConnection) url.openConnection();
                if (withSsl)
                        mConnection = (HttpsURLConnection) url.openConnection();
                mConnection.setRequestMethod("POST");
                mConnection.setUseCaches(false);
                mConnection.setDoInput(true);
                mConnection.setDoOutput(true);
                mConnection.setReadTimeout(CONNECT_TIMEOUT);
                mConnection.setConnectTimeout(CONNECT_TIMEOUT);

                if (requestPropertyMap != null && requestPropertyMap.size() > 0) {
                    for (Map.Entry<String, String> property : requestPropertyMap.entrySet()) {
                        mConnection.addRequestProperty(property.getKey(), property.getValue());
                    }
                }
                if (query != null) {
                    // Fixed-length streaming needs the byte count up front; query.length() equals
                    // it only for ASCII text, which getQuery produces, and writeBytes writes the
                    // low byte of each character.
                    mConnection.setFixedLengthStreamingMode(query.length());
                }
                DataOutputStream writer = new DataOutputStream(mConnection.getOutputStream());

                if (query != null) {
                    writer.writeBytes(query);
                }

                int responseCode = mConnection.getResponseCode();
                DebugLog.log("connector response code: " + responseCode);
                if((responseCode >= 500 && responseCode <= 510)){
                    if(retryCount == MAX_API_RETRY) {
                        throw new CloudHttp5XxException();
                    }
                    retryCount++;
                    Thread.sleep(retryCount*1000);
                    DebugLog.log("connectorByPost Max try test: " + retryCount);
                    mConnection.disconnect();
                }
                else if((responseCode >= 400 && responseCode <= 417)){
                    InputStream is = mConnection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String resultData ="";
                    sb = new StringBuilder();
                    while (null != (resultData = reader.readLine())) {
                        sb.append(resultData + "\n");
                    }
                    DebugLog.log("4xx StringBuilder: " + sb);
                    if(sb==null || sb.toString().equals("")) {
                        throw new CloudHttp4XxException();
                    }
                    break;
                }
                else if(responseCode == HttpURLConnection.HTTP_OK){
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                    String resultData ="";
                    sb = new StringBuilder();
                    while (null != (resultData = reader.readLine())) {
                        sb.append(resultData + "\n");
                    }
                    break;
                }
                else {
                    // Any other status has no body to read
                    break;
                }
            }
        
    	} catch (MalformedURLException exception) {
			DebugLog.log(exception);
			throw exception;
    	} catch (IOException exception) {
			DebugLog.log(exception);
			throw exception;
		} finally {
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
        return (sb!=null)?sb.toString():"";
    }

    /**
     * Asks the utility host for the caller's public IP with a GET that carries no headers. Returns
     * true when the reply's code is 0, even if it held no IP. mDeviceIp gets public_ip, or
     * public_ipv6 when that is empty, and becomes empty after any failure.
     */
    public boolean getGeoInfo(boolean isInChina, int connect_timeout) {
        boolean result = false;
        String urlString = "https://" + getUtilityDomain(isInChina) + VLINK_UTILITY_GEO_SEARCH;
        String publicIp = "";
        try {
            DebugLog.log("getGeoInfo: " + urlString);

            String response = connector(urlString, null, true, connect_timeout);

            int code;
            JSONObject jsonResponse = new JSONObject(response);
            DebugLog.log("getGeoInfo: " + response);
            code = jsonResponse.optInt("code", -1);
            if (0 == code) {
                result = true;
                jsonResponse = jsonResponse.getJSONObject("result");
                publicIp = jsonResponse.optString("public_ip", "");
                publicIp = (publicIp.isEmpty()) ? jsonResponse.optString("public_ipv6", "") : publicIp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDeviceIp = publicIp;
        return result;
    }

    /**
     * Runs a blocking geo lookup with the region from mContext and the 30 s connect timeout, then
     * returns the IP it stored, which is empty when the lookup failed.
     */
    private String getClientPublicIp(){
        getGeoInfo(QCL_RegionUtil.isInChina(mContext), CONNECT_TIMEOUT);
        return mDeviceIp;
    }
}
