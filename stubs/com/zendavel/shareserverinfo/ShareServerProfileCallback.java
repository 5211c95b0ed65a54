// Stand-in for the vendor's server-profile sharing library (no other vendor app shares profiles here).
package com.zendavel.shareserverinfo;

public interface ShareServerProfileCallback {
    void newAppServerInfo(ServerInfo serverInfo);

    void updateAppServerInfo(ServerInfo serverInfo);

    void deleteAppServerInfo(String groupUID, ProcessListenerInterface listener);
}
