package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;

/** A received LAN search reply, and whether it came through the multicast control point. */
public class QtsUdpPacketReceivedEventParam extends QCL_PacketReceivedEventParam {
    /**
     * Set true by QtsMulticastControllPoint's listener. Params built from base replies stay false.
     */
    private boolean fromMulticast = false;

    public boolean isFromMulticast() {
        return fromMulticast;
    }

    public void setFromMulticast(boolean fromMulticast) {
        this.fromMulticast = fromMulticast;
    }
}
