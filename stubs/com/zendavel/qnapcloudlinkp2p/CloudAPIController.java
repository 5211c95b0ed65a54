// Stand-in for the cloud-link P2P session manager (a native library that can't be had here): no tunnel sessions exist, so no port is a tunnel port.
package com.zendavel.qnapcloudlinkp2p;

import android.content.Context;

import java.util.HashMap;

public class CloudAPIController {
    private static final CloudAPIController instance = new CloudAPIController();

    public static CloudAPIController getInstance() {
        return instance;
    }

    public void initSetting(Context context, HashMap<String, String> headers) {
    }

    public boolean isQUTKPortValid(int port) {
        return false;
    }

    /** With no tunnel the port is reached as it is. */
    public int getMappedPort(String vlinkId, int port) {
        return port;
    }

    public void cancelSession(String deviceId, int port, String serverUniqueId) {
    }
}
