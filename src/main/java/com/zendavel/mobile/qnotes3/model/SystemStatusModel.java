package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

/**
 * Start-up state of the notes server: status success, waiting or failed, with its progress.
 */
public class SystemStatusModel {
    @SerializedName("status")
    private String serverStatus;
    /**
     * Stays 0 when the answer has no progress, which is the default of an int field.
     */
    private int progress;

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
