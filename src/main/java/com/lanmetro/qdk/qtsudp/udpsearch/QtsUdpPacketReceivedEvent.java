/*
 * Lets qdk listeners receive QtsUdpPacketReceivedEventParam from a base control point that fires
 * plain QCL_PacketReceivedEventParam objects.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEvent;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;

/** Called with each LAN search reply that a qdk control point receives. */
public interface QtsUdpPacketReceivedEvent extends QCL_PacketReceivedEvent {
    void fire(QtsUdpPacketReceivedEventParam param);

    @Override
    default void fire(QCL_PacketReceivedEventParam param) {
        if (param instanceof QtsUdpPacketReceivedEventParam) {
            fire((QtsUdpPacketReceivedEventParam) param);
            return;
        }
        // A plain param is copied into the subclass, taking only its local address and data, so
        // fromMulticast is false unless a wrapper sets it.
        QtsUdpPacketReceivedEventParam p = new QtsUdpPacketReceivedEventParam();
        p.setLocalAddress(param.getLocalAddress());
        p.setByteArrayData(param.getByteArrayData());
        fire(p);
    }
}
