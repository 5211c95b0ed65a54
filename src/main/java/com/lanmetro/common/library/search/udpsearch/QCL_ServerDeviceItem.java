/*
 * An immutable description of one found NAS, made only through its nested Builder: a caller sets
 * any of thirteen values, build() copies them into final fields, and only the preamble has a
 * getter here. Values left unset keep the Builder's defaults, "" for text, 0 for numbers and an
 * empty list for MACs.
 */
package com.lanmetro.common.library.search.udpsearch;

import java.util.ArrayList;

/** A NAS found by QCL_UDPBaseControl's search; the preamble holds its MAC (the key of the list). */
public class QCL_ServerDeviceItem {
    private final String serverName;
    private final String localAddress;
    /**
     * This and the other int flags are kept as given; nothing here limits them to 0 and 1.
     */
    private final int isConfigured;
    private final int adminPortNumber;
    private final int adminSecurePortNumber;
    private final int webPort;
    private final int webSecurePort;
    /**
     * The final modifier fixes only the reference: the list and its byte arrays are the ones set
     * on the Builder, so changes made to them afterwards also show here.
     */
    private final ArrayList<byte[]> macList;
    private final String preamble;
    private final String firmwareVersion;
    private final int isSecureWebEnable;
    private final int isSecureAdminEnable;
    private final String myqnapCloud;

    /**
     * Reads the Builder's private fields directly, which Java allows because the Builder is nested
     * in this class.
     */
    private QCL_ServerDeviceItem(Builder b) {
        this.serverName = b.serverName;
        this.localAddress = b.localAddress;
        this.isConfigured = b.isConfigured;
        this.adminPortNumber = b.adminPortNumber;
        this.adminSecurePortNumber = b.adminSecurePortNumber;
        this.webPort = b.webPort;
        this.webSecurePort = b.webSecurePort;
        this.macList = b.macList;
        this.preamble = b.preamble;
        this.firmwareVersion = b.firmwareVersion;
        this.isSecureWebEnable = b.isSecureWebEnable;
        this.isSecureAdminEnable = b.isSecureAdminEnable;
        this.myqnapCloud = b.myqnapCloud;
    }

    public String getPreamble() {
        return preamble;
    }

    public static class Builder {
        private String serverName = "";
        private String localAddress = "";
        private int isConfigured = 0;
        private int adminPortNumber = 0;
        private int adminSecurePortNumber = 0;
        private int webPort = 0;
        private int webSecurePort = 0;
        /**
         * Each Builder starts with its own empty list, so builders never share a default list;
         * setMacList replaces it with the caller's list, null included.
         */
        private ArrayList<byte[]> macList = new ArrayList<>();
        private String preamble = "";
        private String firmwareVersion = "";
        private int isSecureWebEnable = 0;
        private int isSecureAdminEnable = 0;
        private String myqnapCloud = "";

        public Builder setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder setLocalAddress(String localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        public Builder setIsConfigured(int isConfigured) {
            this.isConfigured = isConfigured;
            return this;
        }

        public Builder setAdminPortNumber(int adminPortNumber) {
            this.adminPortNumber = adminPortNumber;
            return this;
        }

        public Builder setAdminSecurePortNumber(int adminSecurePortNumber) {
            this.adminSecurePortNumber = adminSecurePortNumber;
            return this;
        }

        public Builder setWebPort(int webPort) {
            this.webPort = webPort;
            return this;
        }

        public Builder setWebSecurePort(int webSecurePort) {
            this.webSecurePort = webSecurePort;
            return this;
        }

        public Builder setMacList(ArrayList<byte[]> macList) {
            this.macList = macList;
            return this;
        }

        public Builder setPreamble(String preamble) {
            this.preamble = preamble;
            return this;
        }

        public Builder setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public Builder setIsSecureWebEnable(int isSecureWebEnable) {
            this.isSecureWebEnable = isSecureWebEnable;
            return this;
        }

        public Builder setIsSecureAdminEnable(int isSecureAdminEnable) {
            this.isSecureAdminEnable = isSecureAdminEnable;
            return this;
        }

        public Builder setMyqnapCloud(String myqnapCloud) {
            this.myqnapCloud = myqnapCloud;
            return this;
        }

        /**
         * Each call makes a new item from the Builder's current values, but the MAC list reference
         * is passed along, so items built from one Builder share that list unless setMacList is
         * called between builds.
         */
        public QCL_ServerDeviceItem build() {
            return new QCL_ServerDeviceItem(this);
        }
    }
}
