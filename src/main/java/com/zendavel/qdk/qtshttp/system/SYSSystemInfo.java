/*
 * Carries NAS system details as strings plus one HAL flag, and lets Android pass them between
 * components as a Parcelable. writeToParcel writes thirteen strings and one byte in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence. Adding, removing or reordering a field means changing both methods together, or every
 * later field is read into the wrong place.
 */
package com.zendavel.qdk.qtshttp.system;

import android.os.Parcel;
import android.os.Parcelable;

public class SYSSystemInfo implements Parcelable {
    /**
     * The NAS's model name.
     */
    private String modelName = "";
    /**
     * The NAS's device model name.
     */
    private String deviceModelName = "";
    /**
     * Formated value for GUI display.
     */
    private String displayModelName = "";
    /**
     * The NAS's internal model name.
     */
    private String internalModelName = "";
    /**
     * The NAS's firmware version.
     */
    private String firmwareVersion = "";
    /**
     * The NAS's platform.
     */
    private String platform = "";
    /**
     * Whether the NAS is HAL.
     */
    private boolean isHAL=false;
    /**
     * The NAS's status.
     */
    private String status;


    /**
     * Like the fields above except status, these start as empty strings, so their getters return
     * non-null until a setter or a parcel read supplies null.
     */
    private String userId="";


    private String appVersion="";

    private String rtTranscode="";

    private String qsync="";

    private String writable="";

    private String userHome="";
    /**
     * Android calls createFromParcel to rebuild an instance from data written by writeToParcel,
     * and newArray to size arrays of this type; that array holds only nulls.
     */
    public static final Creator<SYSSystemInfo> CREATOR = new Creator<SYSSystemInfo>() {
        @Override
        public SYSSystemInfo createFromParcel(Parcel in) {
            return new SYSSystemInfo(in);
        }

        @Override
        public SYSSystemInfo[] newArray(int size) {
            return new SYSSystemInfo[size];
        }
    };

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getInternalModelName() {
        return internalModelName;
    }

    public void setInternalModelName(String internalModelName) {
        this.internalModelName = internalModelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isHAL() {
        return isHAL;
    }

    public void setHAL(boolean HAL) {
        isHAL = HAL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRtTranscode() {
        return rtTranscode;
    }

    public void setRtTranscode(String rtTranscode) {
        this.rtTranscode = rtTranscode;
    }

    public String getQsync() {
        return qsync;
    }

    public void setQsync(String qsync) {
        this.qsync = qsync;
    }

    public String getWritable() {
        return writable;
    }

    public void setWritable(String writable) {
        this.writable = writable;
    }

    public String getUserHome() {
        return userHome;
    }

    public void setUserHome(String userHome) {
        this.userHome = userHome;
    }

    /**
     * Leaves every field at its declared default, which makes status null while the other strings
     * are empty and isHAL is false.
     */
    public SYSSystemInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; a field that was written as null comes back
     * as null here rather than the empty default.
     */
    protected SYSSystemInfo(Parcel in) {
        modelName = in.readString();
        deviceModelName = in.readString();
        displayModelName = in.readString();
        internalModelName = in.readString();
        firmwareVersion = in.readString();
        platform = in.readString();
        // Any nonzero byte means true; writeToParcel only ever writes 1 or 0.
        isHAL = in.readByte() != 0;
        status = in.readString();
        userId = in.readString();
        appVersion = in.readString();
        rtTranscode = in.readString();
        qsync = in.readString();
        writable = in.readString();
        userHome = in.readString();
    }


    @Override
    public int describeContents() {
        // Zero signals that the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelName);
        dest.writeString(deviceModelName);
        dest.writeString(displayModelName);
        dest.writeString(internalModelName);
        dest.writeString(firmwareVersion);
        dest.writeString(platform);
        // The flag goes out as a byte, 1 for true and 0 for false, in the seventh slot between
        // platform and status.
        dest.writeByte((byte) (isHAL ? 1 : 0));
        dest.writeString(status);
        dest.writeString(userId);
        dest.writeString(appVersion);
        dest.writeString(rtTranscode);
        dest.writeString(qsync);
        dest.writeString(writable);
        dest.writeString(userHome);
    }
}
