package com.lanmetro.base.ui.activity.userfeedback;

/**
 * NAS and station details that a host screen gives to the feedback and support pages.
 */
public interface QBU_INASDetailInfo {
    /**
     * The host screen implements these; each value is a string as the host reports it.
     */
    String getFirmwareVersion();

    String getNASModel();

    String getNASDisplay();

    String getStationName();

    String getStationVersion();
}
