/*
 * A mutable holder for one pre-download row: four string fields, each starting as "" and each read
 * and written only through its own getter and setter, with no checks or conversions, so a getter
 * returns null only after its setter was given null.
 */
package com.lanmetro.common.library.database.data;

/** One row of the pre-download (cache) list: a NAS file and the times of its NAS and cached copies. */
public class QCL_PreDownloadInfo {
    private String fileName = "";
    private String mServeruniqueId = "";
    /**
     * The two times are kept as text exactly as set; nothing here parses or compares them.
     */
    private String mLastNASFileTime = "";
    private String mLastCacheFileTime = "";

    public QCL_PreDownloadInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getmServeruniqueId() {
        return mServeruniqueId;
    }

    public void setmServeruniqueId(String serveruniqueId) {
        this.mServeruniqueId = serveruniqueId;
    }

    public String getmLastNASFileTime() {
        return mLastNASFileTime;
    }

    public void setmLastNASFileTime(String lastNASFileTime) {
        this.mLastNASFileTime = lastNASFileTime;
    }

    public String getmLastCacheFileTime() {
        return mLastCacheFileTime;
    }

    public void setmLastCacheFileTime(String lastCacheFileTime) {
        this.mLastCacheFileTime = lastCacheFileTime;
    }
}
