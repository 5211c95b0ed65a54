/*
 * Gson maps one volume record onto this holder: each field is filled from the JSON key in its
 * @SerializedName annotation, whatever the Java field is called. The getters and setters only read
 * and write the fields, with no checks or conversion. A key missing from the JSON leaves the field
 * at its Java default: 0 for the ints and null for the two strings.
 */
package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

public class VolumeModel {
    /**
     * The JSON key, not this field name, decides the mapping. So volume_id can be renamed without
     * breaking parsing, as long as the annotation stays.
     */
    @SerializedName("volume_id")
    int volume_id;

    @SerializedName("volume_unit")
    String volumeUnit;

    @SerializedName("volume_name")
    String volumeName;

    @SerializedName("volume_status")
    int volumeStatus;

    @SerializedName("volume_avail")
    int volumeAvail;

    @SerializedName("volume_ui_type")
    int volumeUiType;

    /**
     * The three sizes are plain ints taken exactly as parsed. Nothing here checks that used plus
     * free equals capacity.
     */
    @SerializedName("capacity")
    int capacity;

    @SerializedName("free_size")
    int freeSize;

    @SerializedName("used_size")
    int usedSize;

    @SerializedName("volume_lock")
    int volumeLock;

    public int getVolumeId() {
        return volume_id;
    }

    public void setVolumeId(int volume_id) {
        this.volume_id = volume_id;
    }

    public int getVolumeUiType() {
        return volumeUiType;
    }

    public void setVolumeUiType(int volumeUiType) {
        this.volumeUiType = volumeUiType;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public int getVolumeStatus() {
        return volumeStatus;
    }

    public void setVolumeStatus(int volumeStatus) {
        this.volumeStatus = volumeStatus;
    }

    public int getVolumeAvail() {
        return volumeAvail;
    }

    public void setVolumeAvail(int volumeAvail) {
        this.volumeAvail = volumeAvail;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getFreeSize() {
        return freeSize;
    }

    public void setFreeSize(int freeSize) {
        this.freeSize = freeSize;
    }

    public int getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(int usedSize) {
        this.usedSize = usedSize;
    }

    public int getVolumeLock() {
        return volumeLock;
    }

    public void setVolumeLock(int volumeLock) {
        this.volumeLock = volumeLock;
    }
}
