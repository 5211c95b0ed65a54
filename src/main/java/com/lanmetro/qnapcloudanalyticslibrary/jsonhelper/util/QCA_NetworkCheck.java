/*
 * Sorts the active network into the kinds that analytics records report.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.definevalue.QCA_DataDefine;

/**
 * The network kind reported in analytics records: "Wifi", "Cellular", or "" when unknown.
 */
public class QCA_NetworkCheck {

    @SuppressWarnings("deprecation")
    public static String getNetWorkStatus(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Ethernet is reported as Wifi. A connected network of any other type, such as
                // VPN, falls through to "".
                if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return QCA_DataDefine.NETWORK_INFO_WIFI;
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return QCA_DataDefine.NETWORK_INFO_CELLULAR;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when nothing is connected, when there is no ConnectivityManager, or when a
        // call throws.
        return "";
    }
}
