package com.lanmetro.qdk.qtsudp.udpsearch;

import java.net.SocketException;

/**
 * The LAN search whose replies are marked as from multicast (isFromMulticast): the search request
 * on the default port, with replies flagged for the caller.
 */
public class QtsMulticastControllPoint extends QtsUdpControllPoint {
    public static final int DEFAULT_PORT = 8097;

    /**
     * Always listens on DEFAULT_PORT; no other port can be given.
     */
    public QtsMulticastControllPoint() {
        super(DEFAULT_PORT);
    }

    @Override
    public void asyncStartEx(final QtsUdpPacketReceivedEvent event) throws SocketException {
        // Every reply is flagged before reaching the caller. With a null event, replies are
        // flagged and then dropped.
        super.asyncStartEx(new QtsUdpPacketReceivedEvent() {
            @Override
            public void fire(QtsUdpPacketReceivedEventParam param) {
                param.setFromMulticast(true);
                if (event != null) event.fire(param);
            }
        });
    }
}
