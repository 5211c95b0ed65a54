/*
 * Reach data for one cloud device: a tunnel id and a flag, the client's public address, four ports
 * and five address lists. The scalars change through setters. The lists are final and created
 * empty, and each getter returns the field itself, so callers fill and read them in place and
 * every holder of this object sees the same content.
 */
package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;

/**
 * How a cloud device can be reached: its addresses and service ports as the cloud reports them,
 * the client's public address, and whether the cloud-link tunnel (vlinkId) is to be used. Ports
 * start at -1, meaning none reported.
 */
public class CloudDeviceConnectionInfo {
    /**
     * Empty string while no tunnel id has been set.
     */
    private String vlinkId = "";
    private boolean connectByQUTK = false;
    private String clientPublicIp = "";
    /**
     * -1 means no port was reported. Check for it before building an address, since -1 is not a
     * usable TCP port.
     */
    private int internalPort = -1;
    private int internalSslPort = -1;
    private int externalPort = -1;
    private int externalSslPort = -1;
    /**
     * Final, so the list object never changes. With no setter, content only changes through add or
     * clear on the list a getter returns.
     */
    private final ArrayList<String> lanIpV4List = new ArrayList<>();
    private final ArrayList<String> lanIpV6List = new ArrayList<>();
    private final ArrayList<String> wanIpV4List = new ArrayList<>();
    private final ArrayList<String> wanIpV6List = new ArrayList<>();
    private final ArrayList<String> ddnsList = new ArrayList<>();

    public String getVlinkId() {
        return vlinkId;
    }

    public void setVlinkId(String vlinkId) {
        this.vlinkId = vlinkId;
    }

    public boolean isConnectByQUTK() {
        return connectByQUTK;
    }

    public void setConnectByQUTK(boolean connectByQUTK) {
        this.connectByQUTK = connectByQUTK;
    }

    public String getClientPublicIp() {
        return clientPublicIp;
    }

    public void setClientPublicIp(String clientPublicIp) {
        this.clientPublicIp = clientPublicIp;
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

    /**
     * Returns the stored list, not a copy, so an element a caller adds appears in this object at
     * once.
     */
    public ArrayList<String> getLanIpV4List() {
        return lanIpV4List;
    }

    public ArrayList<String> getLanIpV6List() {
        return lanIpV6List;
    }

    public ArrayList<String> getWanIpV4List() {
        return wanIpV4List;
    }

    public ArrayList<String> getWanIpV6List() {
        return wanIpV6List;
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }
}
