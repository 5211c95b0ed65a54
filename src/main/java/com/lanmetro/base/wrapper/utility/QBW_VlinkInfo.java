/*
 * Holds public, directly assigned app identity, key and URL strings, plus two integer settings
 * that default to 3 and 1.
 */
package com.lanmetro.base.wrapper.utility;

public class QBW_VlinkInfo {
    public String mAppPackageName = "";
    public String mAppName = "";
    public String mAppId = "";
    public String mAppKey = "";
    public String mRedUrl = "";
    public int mFetchQidInfoVerion = 3;
    public int cloudManagementMode = 1;
}
