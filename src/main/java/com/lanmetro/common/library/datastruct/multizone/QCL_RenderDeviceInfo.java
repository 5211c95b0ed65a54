/*
 * Holds the description of one render device as string fields, most of them plain get/set pairs,
 * plus a QCL_DmcPlayerStatus object and a flat copy of player status values in separate strings.
 * Three setters also write same-named fields in QCL_BaseMultizoneInfo: the device name and ID are
 * copied as given, and the raw device type is mapped to a descriptive label there. These subclass
 * fields hide the base fields, so the getters here return the raw values while code reading
 * through the base type sees the mirrored or mapped ones. Those three values must therefore be
 * changed only through their setters.
 */
package com.lanmetro.common.library.datastruct.multizone;

public class QCL_RenderDeviceInfo extends QCL_BaseMultizoneInfo {
    /**
     * Every String field starts as an empty string, so an instance read before any setter runs
     * returns "" rather than null; every setter except setDeviceType stores a null argument as
     * given.
     */
    private String deviceName = "";
    private String deviceID = "";
    private String ip = "";
    private String type = "";
    private String maxVolume = "";
    private String mac = "";
    private String protovers = "";
    private String model = "";
    private String deviceType = "";
    private String deviceSubtype = "";
    /**
     * Starts null, unlike the string fields, so callers of getDmcPlayerStatus must handle null
     * until setDmcPlayerStatus has been given an object.
     */
    private QCL_DmcPlayerStatus playerStatus = null;
    private String location = "";
    private String apiType = "";
    private String active = "";
    private String installed = "";
    private String icon = "";
    private String sampleRateAllowValue = "";
    private String sampleRateSettingValue = "";
    private String dsdPassAllowValue = "";
    private String dsdPassSettingValue = "";
    /**
     * These playerStatus strings are kept apart from the playerStatus object; no setter here
     * copies values between them, so each must be set on its own.
     */
    private String playerStatusPlayerType = "";
    private String playerStatusPlayerState = "";
    private String playerStatusAppType = "";
    private String playerStatusTrackType = "";
    private String playerStatusTrackContentType = "";
    private String playerStatusCurrTime = "";
    private String playerStatusVolume = "";
    private String playerStatusRepeatMode = "";

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Writes both this class's field and the hidden base field, so getDeviceName and code reading
     * the base field see the same value, null included.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        super.deviceName = deviceName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Mirrors the ID into the base field in the same way as setDeviceName.
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        super.deviceID = deviceID;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(String maxVolume) {
        this.maxVolume = maxVolume;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProtovers() {
        return protovers;
    }

    public void setProtovers(String protovers) {
        this.protovers = protovers;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * A null argument is ignored entirely, so both this field and the base field keep their
     * previous values. Otherwise the raw string is kept here, and a label for the base field is
     * chosen by case-insensitive whole-string match; for example, "alsa_usb" gives "Nas alsa usb
     * device".
     */
    public void setDeviceType(String deviceType) {
        if(deviceType!=null){
            this.deviceType = deviceType;
            //Device Type
            if(deviceType.equalsIgnoreCase("DLNA")){
                super.deviceType = "Nas dlna device";
            }else if(deviceType.equalsIgnoreCase("Airplay")){
                super.deviceType = "Nas Airplay device";
            }else if(deviceType.equalsIgnoreCase("Chromecast")){
                super.deviceType = "Nas chromecast device";
            }else if(deviceType.equalsIgnoreCase("ALSA_HDMI")){
                super.deviceType = "Nas alsa hdmi device";
            }else if(deviceType.equalsIgnoreCase("ALSA_USB")){
                super.deviceType = "Nas alsa usb device";
            }else if(deviceType.equalsIgnoreCase("ALSA_ANALOG")){
                super.deviceType = "Nas alsa analog device";
            }else if(deviceType.equalsIgnoreCase("ALSA")){
                super.deviceType = "Nas alsa device";
            }else if(deviceType.equalsIgnoreCase("USB")){
                super.deviceType = "Nas usb device";
            }else if(deviceType.equalsIgnoreCase("ANALOG")){
                super.deviceType = "Nas analog device";
            }else if(deviceType.equalsIgnoreCase("HDPLAYER")){
                super.deviceType = "Nas hdplayer device";
            }else{
                super.deviceType = "Nas dlna device";
            }
        }
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getInstalled() {
        return installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    public QCL_DmcPlayerStatus getDmcPlayerStatus() {
        return playerStatus;
    }

    /**
     * Stores the reference without copying, so changes made to that object through other
     * references show up through getDmcPlayerStatus.
     */
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSampleRateAllowValue() {
        return sampleRateAllowValue;
    }

    public void setSampleRateAllowValue(String sampleRateAllowValue) {
        this.sampleRateAllowValue = sampleRateAllowValue;
    }

    public String getSampleRateSettingValue() {
        return sampleRateSettingValue;
    }

    public void setSampleRateSettingValue(String sampleRateSettingValue) {
        this.sampleRateSettingValue = sampleRateSettingValue;
    }

    public String getDsdPassAllowValue() {
        return dsdPassAllowValue;
    }

    public void setDsdPassAllowValue(String dsdPassAllowValue) {
        this.dsdPassAllowValue = dsdPassAllowValue;
    }

    public String getDsdPassSettingValue() {
        return dsdPassSettingValue;
    }

    public void setDsdPassSettingValue(String dsdPassSettingValue) {
        this.dsdPassSettingValue = dsdPassSettingValue;
    }

    public String getPlayerStatusPlayerType() {
        return playerStatusPlayerType;
    }

    public void setPlayerStatusPlayerType(String playerStatusPlayerType) {
        this.playerStatusPlayerType = playerStatusPlayerType;
    }

    public String getPlayerStatusPlayerState() {
        return playerStatusPlayerState;
    }

    public void setPlayerStatusPlayerState(String playerStatusPlayerState) {
        this.playerStatusPlayerState = playerStatusPlayerState;
    }

    public String getPlayerStatusAppType() {
        return playerStatusAppType;
    }

    public void setPlayerStatusAppType(String playerStatusAppType) {
        this.playerStatusAppType = playerStatusAppType;
    }

    public String getPlayerStatusTrackType() {
        return playerStatusTrackType;
    }

    public void setPlayerStatusTrackType(String playerStatusTrackType) {
        this.playerStatusTrackType = playerStatusTrackType;
    }

    public String getPlayerStatusTrackContentType() {
        return playerStatusTrackContentType;
    }

    public void setPlayerStatusTrackContentType(String playerStatusTrackContentType) {
        this.playerStatusTrackContentType = playerStatusTrackContentType;
    }

    public String getPlayerStatusCurrTime() {
        return playerStatusCurrTime;
    }

    public void setPlayerStatusCurrTime(String playerStatusCurrTime) {
        this.playerStatusCurrTime = playerStatusCurrTime;
    }

    public String getPlayerStatusVolume() {
        return playerStatusVolume;
    }

    public void setPlayerStatusVolume(String playerStatusVolume) {
        this.playerStatusVolume = playerStatusVolume;
    }

    public String getPlayerStatusRepeatMode() {
        return playerStatusRepeatMode;
    }

    public void setPlayerStatusRepeatMode(String playerStatusRepeatMode) {
        this.playerStatusRepeatMode = playerStatusRepeatMode;
    }
}
