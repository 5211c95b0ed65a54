package com.lanmetro.common.library.search.udpsearch;

/** Called with each LAN search reply that a control point receives. */
public interface QCL_PacketReceivedEvent {
    /**
     * Called once for each received reply; param holds the sender and the raw bytes.
     */
    void fire(QCL_PacketReceivedEventParam param);
}
