package com.lanmetro.qdk.qtsudp;

/** A LAN search for NAS devices. */
public interface QtsUdpInterface {
    boolean startSearchNAS();

    boolean stopSearchNAS();

    /**
     * Sorts a found NAS into one of the QtsUdpRemoteNASType values.
     */
    QtsUdpRemoteNASType GetRemoteNASType(QtsUdpRemoteNAS nas);
}
