// Stand-in for the P2P tunnel over the native IOTC library (which can't be had here): no tunnel opens, so no local port is mapped.
package com.zendavel.tutkcontroller;

import android.content.Context;

public class TutkTunnelWrapper {
    private static final TutkTunnelWrapper instance = new TutkTunnelWrapper();

    public static TutkTunnelWrapper acquireSingletonObject() {
        return instance;
    }

    public static void releaseSingletonObject() {
    }

    public void reconnect(String vlinkId) {
    }

    /** The local port mapped to port on the device vlinkId; -1: no tunnel, nothing mapped. */
    public int add(String vlinkId, int port, Object server, Context context) {
        return -1;
    }
}
