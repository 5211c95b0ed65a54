/*
 * Mutable holder for a server id string and three integer policy values, read and replaced through
 * plain getters and setters that perform no validation.
 */
package com.zendavel.mobile.qnotes3.login.common.component;

public class ServerExtraInfo
{
    private String serverUniqueId = "";

    /**
     * The three policies start at different values (999, 1 and 0), so a caller that never sets
     * them reads these back unchanged.
     */
    private int copymovePolicy = 999;
    private int uploadPolicy = 1;
    private int downloadPolicy = 0;

    public String getServerUniqueId()
    {
        return serverUniqueId;
    }

    public void setServerUniqueId(String serverUniqueId)
    {
        this.serverUniqueId = serverUniqueId;
    }

    public int getCopymovePolicy()
    {
        return copymovePolicy;
    }

    public void setCopymovePolicy(int copymovePolicy)
    {
        this.copymovePolicy = copymovePolicy;
    }

    public int getUploadPolicy()
    {
        return uploadPolicy;
    }

    public void setUploadPolicy(int uploadPolicy)
    {
        this.uploadPolicy = uploadPolicy;
    }

    public int getDownloadPolicy()
    {
        return downloadPolicy;
    }

    public void setDownloadPolicy(int downloadPolicy)
    {
        this.downloadPolicy = downloadPolicy;
    }
}
