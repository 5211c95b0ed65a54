package com.lanmetro.common.library.search.udpsearch;

/** The LAN search control point that the login code uses: the broadcast search on UDP port 8097. */
public class QCL_UDPControllPoint extends QCL_UDPBaseControl {
    /**
     * All search behaviour comes from QCL_UDPBaseControl; nothing is added here.
     */
    public QCL_UDPControllPoint() {
        super();
    }
}
