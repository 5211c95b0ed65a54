package com.lanmetro.common.library.datastruct;

/** A NAS volume (or, for a ZFS NAS, a storage pool) that an app can be installed on. */
public class QCL_VolumeInfo {
    /**
     * Fixed at construction. Label and number start as "" until they are set.
     */
    private final boolean isPool;
    private String volumeLabel = "";
    private String volumeNumber = "";

    public QCL_VolumeInfo(boolean isPool) {
        this.isPool = isPool;
    }

    public String getVolumeLabel() {
        return volumeLabel;
    }

    public void setVolumeLabel(String volumeLabel) {
        this.volumeLabel = volumeLabel;
    }

    public String getVolumeNumber() {
        return volumeNumber;
    }

    public void setVolumeNumber(String volumeNumber) {
        this.volumeNumber = volumeNumber;
    }
}
