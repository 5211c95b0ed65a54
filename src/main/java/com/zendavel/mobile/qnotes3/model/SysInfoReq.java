/*
 * Holds four strings: cuid, a model name, a display model name and a firmware version. The empty
 * constructor leaves all four null until their setters run.
 */
package com.zendavel.mobile.qnotes3.model;

public class SysInfoReq {
    String cuid;
    String modelName;
    String displayModelName;
    String fwVersion;

    public SysInfoReq() {
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }
}
