/*
 * Mutable holder for a parsed release feed: a new-version flag, version and build-number strings
 * that start empty, and download links added one at a time.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import java.util.ArrayList;
import java.util.List;

/** What the software release feed says: is there a newer version, which, and where to get it. */
public class QBW_XmlSoftwareReleaseResult {
    private boolean hasNewVersion;
    private String newVersion = "";
    private String newBuildNumber = "";
    /**
     * getDownloadUrlList returns this list itself, and addDownloadUrl appends without checking for
     * null or duplicates, so the order of the adds is kept.
     */
    private final List<String> downloadUrlList = new ArrayList<>();

    public boolean isHasNewVersion() { return hasNewVersion; }
    public void setHasNewVersion(boolean hasNewVersion) { this.hasNewVersion = hasNewVersion; }
    public String getNewVersion() { return newVersion; }
    public void setNewVersion(String newVersion) { this.newVersion = newVersion; }
    public String getNewBuildNumber() { return newBuildNumber; }
    public void setNewBuildNumber(String newBuildNumber) { this.newBuildNumber = newBuildNumber; }
    public void addDownloadUrl(String url) { downloadUrlList.add(url); }
    public List<String> getDownloadUrlList() { return downloadUrlList; }
}
