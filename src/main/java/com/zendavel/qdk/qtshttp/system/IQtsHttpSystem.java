/*
 * Declares the system-level calls a client makes against the NAS: reading and enabling app
 * packages, either from an entry or from a name, installing a package from a path, listing
 * available apps, volumes and snapshot pools, and reading version and MAC strings. Every method
 * takes a QtsHttpCancelController and declares a checked Exception, so each caller must handle
 * failure.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;

import java.util.ArrayList;

public interface IQtsHttpSystem {
    SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry qpkgEntry, QtsHttpCancelController cancelHttpController)throws Exception;
    boolean isStationEnable(String stationName, QtsHttpCancelController http_cancel_controller) throws Exception;

    boolean enableQPKG(SYSAppCenterQPKGEntry qpkgEntry, QtsHttpCancelController cancelHttpController) throws Exception;
    boolean enableQpkg(String qpkgName, QtsHttpCancelController cancelHttpController) throws Exception;

    ArrayList<SYSAvailableAppEntry> getAvailableAppsList(QtsHttpCancelController http_cancel_controller)throws Exception;
    String getFWVersion(QtsHttpCancelController tokenHttpCancelController) throws Exception;

    ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController tokenHttpCancelController) throws Exception;

    ArrayList<SYSVolumeInfo> getVolumeInfo(QtsHttpCancelController http_cancel_controller) throws Exception;
    String getNASMac0Info(QtsHttpCancelController httpCancelController) throws Exception;
    boolean installQPKG(SYSAppCenterQPKGEntry qpkgEntry, String qpkgPath, QtsHttpCancelController cancelHttpController) throws Exception;
}
