/*
 * Holds what the LAN search learned about one NAS. Instances come only from Builder.build(), since
 * the one constructor is private and takes a Builder. A caller fills a Builder through chained
 * setters, each returning that Builder, then calls build(), which copies the Builder's fields
 * across. The Builder's string setters turn null into "", and setDdnsList turns null into a new
 * empty list, so the strings and the list a built object gets from its Builder are never null.
 * Only nasCuid can be changed after build, and the Builder has no field for it.
 */
package com.lanmetro.qdk.qtsudp;

import java.util.ArrayList;

/** A NAS found by the LAN search (from its UDP reply). */
public class QtsUdpRemoteNAS {
    /**
     * The constructor overwrites each of these from the Builder, so an object's values are the
     * Builder's; the Builder starts from the same empty defaults.
     */
    private String serverName = "";
    private String ipAddress = "";
    private boolean configured;
    /**
     * Ports are kept as the text that was set, with "" meaning none, so a caller must check for
     * empty before parsing one into a number.
     */
    private String systemPort = "";
    private String secureSystemPort = "";
    private String webServerPort = "";
    private String secureWebServerPort = "";
    private String macAddress = "";
    private String identifiedMACValue = "";
    private String firmwareVersion = "";
    private boolean isSecureWebEnable;
    private boolean isSecureAdminEnable;
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private String mycloudnas = "";
    private boolean isQneServer;
    private boolean isForceSSL;
    private boolean isCloudlinkEnable;
    private String devideName = "";
    /**
     * This field is the Builder's list object itself, not a copy: the list passed to setDdnsList,
     * or the Builder's own empty list. Later changes to that list, or to the one getDdnsList
     * returns, are seen here.
     */
    private ArrayList<String> ddnsList = new ArrayList<>();
    /**
     * The constructor does not set this field, so it stays "" until setNasCuid is called;
     * setNasCuid stores null as given.
     */
    private String nasCuid = "";

    /**
     * Copies every Builder field; nasCuid is left out because the Builder has none. Two build()
     * calls on one Builder give two objects that share one ddns list.
     */
    private QtsUdpRemoteNAS(Builder b) {
        this.serverName = b.serverName;
        this.ipAddress = b.ipAddress;
        this.configured = b.configured;
        this.systemPort = b.systemPort;
        this.secureSystemPort = b.secureSystemPort;
        this.webServerPort = b.webServerPort;
        this.secureWebServerPort = b.secureWebServerPort;
        this.macAddress = b.macAddress;
        this.identifiedMACValue = b.identifiedMACValue;
        this.firmwareVersion = b.firmwareVersion;
        this.isSecureWebEnable = b.isSecureWebEnable;
        this.isSecureAdminEnable = b.isSecureAdminEnable;
        this.modelName = b.modelName;
        this.internalModelName = b.internalModelName;
        this.displayModelName = b.displayModelName;
        this.mycloudnas = b.mycloudnas;
        this.isQneServer = b.isQneServer;
        this.isForceSSL = b.isForceSSL;
        this.isCloudlinkEnable = b.isCloudlinkEnable;
        this.devideName = b.devideName;
        this.ddnsList = b.ddnsList;
    }

    public String getServerName() {
        return serverName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isConfigured() {
        return configured;
    }

    public String getSystemPort() {
        return systemPort;
    }

    public String getSecureSystemPort() {
        return secureSystemPort;
    }

    public String getWebServerPort() {
        return webServerPort;
    }

    public String getSecureWebServerPort() {
        return secureWebServerPort;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIdentifiedMACValue() {
        return identifiedMACValue;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isSecureWebEnable() {
        return isSecureWebEnable;
    }

    public boolean isSecureAdminEnable() {
        return isSecureAdminEnable;
    }

    public String getModelName() {
        return modelName;
    }

    public String getInternalModelName() {
        return internalModelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public String getMycloudnas() {
        return mycloudnas;
    }

    public boolean isQneServer() {
        return isQneServer;
    }

    public boolean isForceSSL() {
        return isForceSSL;
    }

    public boolean isCloudlinkEnable() {
        return isCloudlinkEnable;
    }

    public String getDevideName() {
        return devideName;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object and any other object
     * built from the same Builder.
     */
    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public String getNasCuid() {
        return nasCuid;
    }

    /**
     * The only setter on a built object. The value is stored as passed, so getNasCuid returns null
     * only after this is called with null.
     */
    public void setNasCuid(String nasCuid) {
        this.nasCuid = nasCuid;
    }

    /**
     * Collects the fields before build(). Every setter returns this Builder so calls chain, e.g.
     * new Builder().setIpAddress(ip).setModelName(m).build().
     */
    public static class Builder {
        private String serverName = "";
        private String ipAddress = "";
        /**
         * A flag whose setter is never called stays false in the built object.
         */
        private boolean configured;
        private String systemPort = "";
        private String secureSystemPort = "";
        private String webServerPort = "";
        private String secureWebServerPort = "";
        private String macAddress = "";
        private String identifiedMACValue = "";
        private String firmwareVersion = "";
        private boolean isSecureWebEnable;
        private boolean isSecureAdminEnable;
        private String modelName = "";
        private String internalModelName = "";
        private String displayModelName = "";
        private String mycloudnas = "";
        private boolean isQneServer;
        private boolean isForceSSL;
        private boolean isCloudlinkEnable;
        private String devideName = "";
        /**
         * Each Builder starts with a fresh empty list, so an object built without a setDdnsList
         * call still returns a non-null, empty list.
         */
        private ArrayList<String> ddnsList = new ArrayList<>();

        public Builder setServerName(String serverName) {
            // Null becomes "", so getServerName on the built object never returns null; the
            // Builder's other string setters follow the same rule.
            this.serverName = serverName == null ? "" : serverName;
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress == null ? "" : ipAddress;
            return this;
        }

        public Builder setConfigured(boolean configured) {
            this.configured = configured;
            return this;
        }

        public Builder setSystemPort(String systemPort) {
            this.systemPort = systemPort == null ? "" : systemPort;
            return this;
        }

        public Builder setSecureSystemPort(String secureSystemPort) {
            this.secureSystemPort = secureSystemPort == null ? "" : secureSystemPort;
            return this;
        }

        public Builder setWebServerPort(String webServerPort) {
            this.webServerPort = webServerPort == null ? "" : webServerPort;
            return this;
        }

        public Builder setSecureWebServerPort(String secureWebServerPort) {
            this.secureWebServerPort = secureWebServerPort == null ? "" : secureWebServerPort;
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            this.macAddress = macAddress == null ? "" : macAddress;
            return this;
        }

        public Builder setIdentifiedMACValue(String identifiedMACValue) {
            this.identifiedMACValue = identifiedMACValue == null ? "" : identifiedMACValue;
            return this;
        }

        public Builder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion == null ? "" : firmwareVersion;
            return this;
        }

        public Builder setIsSecureWebEnable(boolean isSecureWebEnable) {
            this.isSecureWebEnable = isSecureWebEnable;
            return this;
        }

        public Builder setIsSecureAdminEnable(boolean isSecureAdminEnable) {
            this.isSecureAdminEnable = isSecureAdminEnable;
            return this;
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName == null ? "" : modelName;
            return this;
        }

        public Builder setInternalModelName(String internalModelName) {
            this.internalModelName = internalModelName == null ? "" : internalModelName;
            return this;
        }

        public Builder setDisplayModelName(String displayModelName) {
            this.displayModelName = displayModelName == null ? "" : displayModelName;
            return this;
        }

        public Builder setMycloudnas(String mycloudnas) {
            this.mycloudnas = mycloudnas == null ? "" : mycloudnas;
            return this;
        }

        public Builder setIsQneServer(boolean isQneServer) {
            this.isQneServer = isQneServer;
            return this;
        }

        public Builder setIsForceSSL(boolean isForceSSL) {
            this.isForceSSL = isForceSSL;
            return this;
        }

        public Builder setIsCloudlinkEnable(boolean isCloudlinkEnable) {
            this.isCloudlinkEnable = isCloudlinkEnable;
            return this;
        }

        public Builder setDevideName(String devideName) {
            this.devideName = devideName == null ? "" : devideName;
            return this;
        }

        public Builder setDdnsList(ArrayList<String> ddnsList) {
            // Null becomes a new empty list; a non-null list is kept as the same object.
            this.ddnsList = ddnsList == null ? new ArrayList<>() : ddnsList;
            return this;
        }

        public QtsUdpRemoteNAS build() {
            // Each call makes a new object from the Builder's current values, so a Builder can be
            // changed and built again.
            return new QtsUdpRemoteNAS(this);
        }
    }
}
