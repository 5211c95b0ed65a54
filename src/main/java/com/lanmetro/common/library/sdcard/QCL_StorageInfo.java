package com.lanmetro.common.library.sdcard;

/** One storage volume: its root path and whether it is the emulated (internal) one ("Yes"/"No"). */
public class QCL_StorageInfo {
    public String mAbsolutePath = "";
    /**
     * A text flag, not a boolean: "Yes" for the internal volume, and "No" for the others and by
     * default.
     */
    public String mIsEmulated = "No";
}
