package com.lanmetro.common.library.login;

/** Which server and cloud account a cloud lookup is for: the server's unique id, the QID and the server's cloud device name. */
public class QCL_CloudInfo {
    private final String serverUniqueID;
    private final String qid;
    private final String deviceName;

    /**
     * Values are stored as given, null included, and cannot change afterwards. Together they name
     * one server under one QID.
     */
    public QCL_CloudInfo(String serverUniqueID, String qid, String deviceName) {
        this.serverUniqueID = serverUniqueID;
        this.qid = qid;
        this.deviceName = deviceName;
    }

    public String getServerUniqueID() {
        return serverUniqueID;
    }

    public String getQid() {
        return qid;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
