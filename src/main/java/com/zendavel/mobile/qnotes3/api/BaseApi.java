/*
 * Builds the base service address that API requests go to, and checks whether the device has a
 * network. The address is the current cloud site, or a scheme, host and port from the saved login,
 * with "/ns" appended. A site saved in the local database can be looked up by name and override
 * the login settings. Values come from the AppController singleton, so login state must be set
 * before these methods are called.
 */
package com.zendavel.mobile.qnotes3.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;

public class BaseApi {
    /**
     * These login types are compared with AppController's login type; any other value makes both
     * URL methods return an empty string.
     */
    public static int MOUNT_MYQNAPCLOUD = 0;
    public static int MOUNT_NAS = 1;

    public static boolean networkIsAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this returns false; a network that is still connecting counts as
        // available.
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }

    public static String getURL(){
        int type = AppController.getInstance().getLoginType();
        String url = "";

        if (type == MOUNT_MYQNAPCLOUD){
            url = AppController.getInstance().getNowCloudSite()+"/ns";
        } else if (type == MOUNT_NAS){
            String ssl = AppController.getInstance().getSSL();
            String host = AppController.getInstance().getNASIP();
            String port = AppController.getInstance().getNASPort();
            // Without a saved host the result stays empty rather than becoming "null:port/ns".
            if (host != null){
                url =  ssl + host + ":" + port +"/ns";
            }
        }

        return url;
    }

    public static String getURL(Context context,String siteName){
        String url = "";
        SiteListForInfo siteListForInfo = null;
        if(siteName != null) {
            siteListForInfo = DBUtility.getSiteInfo(context, siteName);
            // A stored NAS site always uses https with its own host and port, ignoring the saved
            // SSL prefix.
            if (siteListForInfo != null && siteListForInfo.getType().equals("NAS")) {
                url = "https://" + siteListForInfo.getHost() + ":" + siteListForInfo.getPort() + "/ns";
                return url;
            } else if ((siteListForInfo != null && siteListForInfo.getType().equals("Cloud"))) {
                url = AppController.getInstance().getNowCloudSite() + "/ns";
                return url;
            }
        }
        // A null name, a name with no stored site, or a site of another type falls back to the
        // same login-based rule as getURL().
        int type = AppController.getInstance().getLoginType();
        if (type == MOUNT_MYQNAPCLOUD){
            url = AppController.getInstance().getNowCloudSite()+"/ns";
        } else if (type == MOUNT_NAS){
            String ssl = AppController.getInstance().getSSL();
            String host = AppController.getInstance().getNASIP();
            String port = AppController.getInstance().getNASPort();
            if (host != null){
                url =  ssl + host + ":" + port +"/ns";
            }
        }

        return url;
    }
}
