package com.lanmetro.common.library.datastruct;

/** The app's cloud identity as read from its asset: package, name, redirect URL, client id and key, and the account-info API version. */
public class QCL_VlinkInfo {
    public String mAppPackageName = "";
    public String mAppName = "";
    public String mRedUrl = "";
    public String mAppId = "";
    public String mAppKey = "";
    /**
     * Starts at 3 and the other fields start empty until they are set.
     */
    public int mFetchQidInfoVerion = 3;
}
