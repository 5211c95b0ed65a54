package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sites (NAS or cloud accounts) the notes server serves to this user.
 */
public class SiteInfo extends BaseModel {
    /**
     * Takes the JSON sites array. It stays null, not empty, when the answer has no sites.
     */
    @SerializedName("sites")
    private SiteListForInfo[] siteListForInfos;

    public SiteListForInfo[] getSiteListForInfos() {
        return siteListForInfos;
    }

    public void setSiteListForInfos(SiteListForInfo[] siteListForInfos) {
        this.siteListForInfos = siteListForInfos;
    }
}
