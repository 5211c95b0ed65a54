/*
 * Process-wide singleton that caches one VlinkController1_1 per server unique ID. getVlinkInfo
 * runs a cloud search for a server and caches the controller only when the search succeeds. Later
 * lookups by server return the cached controller, and getServerCloudLinkInfo copies its four ports
 * into a new server object. Only the map access is done under the map's lock.
 */
package com.lanmetro.base.wrapper.loginmanager.cloud;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;

import java.util.HashMap;

/** Cache of the cloud-link lookups (device id, ports, addresses) made for each server. */
public class QBW_CloudLinkInfoManager {
    private static final QBW_CloudLinkInfoManager INSTANCE = new QBW_CloudLinkInfoManager();
    /**
     * Keyed by QCL_Server.getUniqueID() and holds only controllers whose search succeeded; entries
     * are replaced on refresh and never removed here.
     */
    private final HashMap<String, VlinkController1_1> vlinkControllers = new HashMap<>();

    public static QBW_CloudLinkInfoManager getInstance() {
        return INSTANCE;
    }

    /** Looks the server up through the cloud (or reuses the last answer unless refresh is asked). */
    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration configuration, QBW_CommandResultController controller, boolean refresh) {
        QCL_Server server = configuration.getServer();
        if (server == null) return null;
        String uid = server.getUniqueID();
        synchronized (vlinkControllers) {
            // With refresh false, a cached controller is returned with no network work; with
            // refresh true, the cache is bypassed and overwritten if the new search succeeds.
            if (!refresh && vlinkControllers.containsKey(uid)) return vlinkControllers.get(uid);
        }
        VlinkController1_1 vlinkController = new VlinkController1_1(configuration.getContext());
        // The search uses the server's unique ID, its cloud ID and its vlink host name. On failure
        // the error code goes to the caller's controller and nothing is cached, so an earlier
        // cached entry stays.
        if (!vlinkController.fetchSearchAllInfo(new QCL_CloudInfo(uid, server.getQid(), QCL_QNAPCommonResource.getVlinkHostName(server)), 0, true)) {
            if (controller != null) controller.setErrorCode(vlinkController.getErrorCode());
            return null;
        }
        synchronized (vlinkControllers) {
            vlinkControllers.put(uid, vlinkController);
        }
        return vlinkController;
    }

    public VlinkController1_1 getVlinkControllerByServer(QCL_Server server) {
        if (server == null) return null;
        synchronized (vlinkControllers) {
            return vlinkControllers.get(server.getUniqueID());
        }
    }

    /** The ports that the last cloud lookup gave for this server, as a server; null if none. */
    public QCL_Server getServerCloudLinkInfo(QCL_Server server) {
        VlinkController1_1 vlinkController = getVlinkControllerByServer(server);
        if (vlinkController == null || vlinkController.getCloudDeviceConnectionInfo() == null) return null;
        CloudDeviceConnectionInfo info = vlinkController.getCloudDeviceConnectionInfo();
        // Only the four port fields are set; every other field keeps QCL_Server's defaults.
        QCL_Server mapInfo = new QCL_Server();
        mapInfo.setInternalHttpPort(info.getInternalPort());
        mapInfo.setInternalHttpsPort(info.getInternalSslPort());
        mapInfo.setExternalHttpPort(info.getExternalPort());
        mapInfo.setExternalHttpsPort(info.getExternalSslPort());
        return mapInfo;
    }
}
