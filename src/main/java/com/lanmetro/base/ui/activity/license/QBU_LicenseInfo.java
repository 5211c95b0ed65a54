package com.lanmetro.base.ui.activity.license;

/**
 * One licence of the licence list: its kind, the name shown and where its text is.
 */
public class QBU_LicenseInfo {
    private final int mLicense;
    private final String mLicenseDisplayName;
    private final String mLicenseUrl;

    /**
     * Values are kept as given; none are checked for null.
     */
    public QBU_LicenseInfo(int license, String licenseDisplayName, String licenseUrl) {
        mLicense = license;
        mLicenseDisplayName = licenseDisplayName;
        mLicenseUrl = licenseUrl;
    }

    public String getLicenseDisplayName() {
        return mLicenseDisplayName;
    }

    /**
     * Where the text of this licence is.
     */
    public String getLicenseUrl() {
        return mLicenseUrl;
    }
}
