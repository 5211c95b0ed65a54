package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.common.library.search.udpsearch.QCL_UDPBaseControl;

import java.net.SocketException;

/** The broadcast LAN search on the given UDP port (QCL_UDPBaseControl's search). */
public class QtsUdpControllPoint extends QCL_UDPBaseControl {
    public QtsUdpControllPoint(int port) {
        super(port);
    }

    /**
     * Takes the qdk event type, whose default fire turns base replies into qdk params.
     */
    public void asyncStartEx(QtsUdpPacketReceivedEvent event) throws SocketException {
        super.asyncStartEx(event);
    }
}
