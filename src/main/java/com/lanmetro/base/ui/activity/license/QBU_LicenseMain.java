package com.lanmetro.base.ui.activity.license;

/**
 * A screen that can show the text of a licence chosen in the licence list.
 */
public interface QBU_LicenseMain {
    /**
     * title is for the licence page; licenseUrl is the value from QBU_LicenseInfo.getLicenseUrl.
     */
    void gotoLicensePage(String title, String licenseUrl);
}
