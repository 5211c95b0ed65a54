package com.lanmetro.common.library.datastruct.multizone;

/** What every playback target of the multizone (play-on-device) feature has: its name, id and kind. */
public class QCL_BaseMultizoneInfo {
    /**
     * Protected so subclasses fill them in. All three start as "", not null.
     */
    protected String deviceName = "";
    protected String deviceID = "";
    protected String deviceType = "";
}
