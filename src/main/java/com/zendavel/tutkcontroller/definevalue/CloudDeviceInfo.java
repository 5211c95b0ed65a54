/*
 * Holds the details parsed for one cloud-registered device: model names, local and external ports,
 * MAC, cloud address, ownership category, firmware, organization, tokens and four IP address
 * lists. String fields start empty, ports start at -1 and belongType starts at
 * CLOUD_DEVICE_TYPE_NONE. An absent value in the source data therefore shows up as these defaults
 * rather than as null. The parser fills an instance through the setters and appends addresses
 * directly to the lists returned by the getters.
 */
package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceInfo {
    /**
     * Values stored in belongType; NONE (-1) is the default until a caller sets one of the others.
     */
    public final static int CLOUD_DEVICE_TYPE_MINE = 0;
    public final static int CLOUD_DEVICE_TYPE_SHARED_TO_ME = 1;
    public final static int CLOUD_DEVICE_TYPE_ORGANIZATION = 4;
    public final static int CLOUD_DEVICE_TYPE_NONE = -1;
    private String modelName = "";
    private String displayModelName = "";
    /**
     * -1 marks a port that was never found; the parser overwrites it only when a matching service
     * entry carries that port.
     */
    private int internalPort = -1;
    private int internalSslPort = -1;
    private int externalPort = -1;
    private int externalSslPort = -1;
    private String Mac0 = "";
    private String deviceName = "";
    private String deviceId = "";
    /**
     * Either the domain_name from the response or an address the parser builds from the device
     * name when no domain was given.
     */
    private String myQNAPcloudAddress = "";
    private int belongType = CLOUD_DEVICE_TYPE_NONE;
    private String clusterUid = "";
    private String deviceType = "";
    private String firmwareVersion = "";
    private String firmwareNumber = "";
    private String hostName = "";
    private String organization_id = "";
    private String organization_name = "";
    private String accessToken = "";
    private String refreshToken = "";
    private String qid = "";
    /**
     * The lists start empty rather than null, so the parser can append to them through the getters
     * without checking first.
     */
    private ArrayList<String> lanIpV4List = new ArrayList<>();
    private ArrayList<String> lanIpV6List = new ArrayList<>();
    private ArrayList<String> wanIpV4List = new ArrayList<>();
    private ArrayList<String> wanIpV6List = new ArrayList<>();

    public CloudDeviceInfo() {

    }

    /**
     * Holds the info object's model_name, while modelName holds fw_model_name; the two can differ.
     */
    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }


    public int getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(int externalPort) {
        this.externalPort = externalPort;
    }


    public int getExternalSslPort() {
        return externalSslPort;
    }

    public void setExternalSslPort(int externalSslPort) {
        this.externalSslPort = externalSslPort;
    }


    public int getInternalPort() {
        return internalPort;
    }

    public void setInternalPort(int internalPort) {
        this.internalPort = internalPort;
    }


    public int getInternalSslPort() {
        return internalSslPort;
    }

    public void setInternalSslPort(int internalSslPort) {
        this.internalSslPort = internalSslPort;
    }


    public String getMac0() {
        return Mac0;
    }

    public void setMac0(String mac0) {
        Mac0 = mac0;
    }


    /**
     * The parser passes this firmware model name to the QuWake check that decides whether to build
     * a cloud address.
     */
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }


    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    /**
     * Returns the stored list itself rather than a copy, so adding to it changes this object; the
     * LAN getters are typed List while the WAN getters are typed ArrayList.
     */
    public List<String> getLanIpV4List() {
        return lanIpV4List;
    }

    /**
     * Replaces the whole list reference; passing null makes the matching getter return null.
     */
    public void setLanIpV4List(ArrayList<String> lanIpV4List) {
        this.lanIpV4List = lanIpV4List;
    }


    public List<String> getLanIpV6List() {
        return lanIpV6List;
    }

    public void setLanIpV6List(ArrayList<String> lanIpV6List) {
        this.lanIpV6List = lanIpV6List;
    }


    public ArrayList<String> getWanIpV4List() {
        return wanIpV4List;
    }

    public void setWanIpV4List(ArrayList<String> wanIpV4List) {
        this.wanIpV4List = wanIpV4List;
    }


    public ArrayList<String> getWanIpV6List() {
        return wanIpV6List;
    }

    public void setWanIpV6List(ArrayList<String> wanIpV6List) {
        this.wanIpV6List = wanIpV6List;
    }


    public String getMyQNAPcloudAddress() {
        return myQNAPcloudAddress;
    }

    public void setMyQNAPcloudAddress(String myQNAPcloudAddress) {
        this.myQNAPcloudAddress = myQNAPcloudAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getBelongType() {
        return belongType;
    }

    /**
     * Accepts any int without checking it against the CLOUD_DEVICE_TYPE constants.
     */
    public void setBelongType(int belongType) {
        this.belongType = belongType;
    }

    /**
     * cloudDeviceInfoParser never sets the access token, the refresh token or qid, so these stay
     * empty unless another caller sets them.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getClusterUid() {
        return clusterUid;
    }

    public void setClusterUid(String clusterUid) {
        this.clusterUid = clusterUid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareNumber() {
        return firmwareNumber;
    }

    public void setFirmwareNumber(String firmwareNumber) {
        this.firmwareNumber = firmwareNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Filled from the top-level organization_id and organization_name keys of the device response.
     */
    public String getOrganizationId() {
        return organization_id;
    }

    public void setOrganizationId(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getOrganizationName() {
        return organization_name;
    }

    public void setOrganizationName(String organization_name) {
        this.organization_name = organization_name;
    }
}
