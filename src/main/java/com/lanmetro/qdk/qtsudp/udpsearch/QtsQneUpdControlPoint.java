package com.lanmetro.qdk.qtsudp.udpsearch;

/** The LAN search for QNE-based devices: the same broadcast request and replies on the given port. */
public class QtsQneUpdControlPoint extends QtsUdpControllPoint {
    /**
     * Same search as QtsUdpControllPoint; only the port is chosen.
     */
    public QtsQneUpdControlPoint(int port) {
        super(port);
    }
}
