/*
 * Holds the mutable state that one login or server command shares with its caller: a cancel flag,
 * error codes, the live HTTP and cloud-link connections, two-step verification input, redirect and
 * port details, and Station install progress. A caller creates or resets the controller, passes it
 * into a command, and may call cancel from another thread; cancellation sets the flag and error
 * code, then onCancel disconnects the HTTP connection, ends the cloud-link session and request,
 * and runs registered callbacks in order. setVlinkController derives cloudWithVlinkStatus and can
 * start one deferred thread. Cancel, error-code, connection and extra-info members lock on the
 * instance; the remaining plain accessors do not.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_ProbeUserInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.qm_authlogin_role_delegation;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBW_CommandResultController {

    /**
     * Set by cancel and cancelBlocking; cleared by reset, resetCancel and resetCancelRelatedFlag,
     * which lets one controller be reused for a later command.
     */
    private boolean cancel = false;
    /**
     * Starts at 80; reset and resetCancelRelatedFlag set it to 2, and each cancel path sets it to
     * 94.
     */
    private int errorCode = 80;
    /**
     * Kept apart from errorCode; cancel(boolean) sets it to 2, while cancelBlocking leaves it as
     * it is.
     */
    private int errorCodeTemp = 80;
    /**
     * The connection onCancel disconnects; it is nulled afterwards, so a second cancel does not
     * disconnect it again.
     */
    private HttpURLConnection httpURLConnection = null;
    /**
     * Set through setVlinkController, which also decides cloudWithVlinkStatus; onCancel uses it to
     * end the session and the pending request.
     */
    private VlinkController1_1 vlinkController = null;
    private String newIP = "";
    private long progressTime = 0;
    /**
     * Stays -1 until a caller stores a code.
     */
    private int networkStatusCode = -1;
    private String lastConnectionIP = "";
    private String lastConnectionPort = "";
    /**
     * Defaults to 1; getLastConnectPortType maps this value through QBW_LoginHelper.getPortType.
     */
    private int lastConnectIPType = 1;
    /**
     * Free-form key/value store; a second put with the same key replaces the earlier value, and
     * reset does not clear it.
     */
    private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();
    private boolean mBreakLogin = false;
    /**
     * Stays -1 until setLostPhone is called.
     */
    private int lostPhone = -1;

    // login info
    private String securityCode = "";
    private String emergencyCode = "";
    private String securityAnswer = "";
    private String emergencyTryCount = "";
    private String emergencyTryLimit = "";

    private boolean isContinueLogin = false;
    /**
     * Cleared by resetCancelRelatedFlag together with the cancel flag; reset leaves it unchanged.
     */
    private boolean returnNow = false;

    private boolean getNewIPs = false;

    // QDK
    private Object qdkSystem = null;

    // Station
    private int stationStatus = STATION_STATUS_NONE;
    /**
     * Only grows: setVolumeInfoArrayList appends, and the getter hands out this same list, so
     * changes the caller makes to it show up here.
     */
    private ArrayList<QCL_VolumeInfo> volumeInfoArrayList = new ArrayList<>();

    // Station installation status
    private int stationInstallStatus = STATION_INSTALL_STATUS_UNKNOWN;
    private int stationInstallingProgress = 0;
    private int stationDownloadingProgress = 0;

    // is Admin User
    private boolean isAdminUser = false;

    private QCL_IPInfoItem lastConnectItem = null;

    private QBW_ProbeUserInfo probeUserInfo = null;


    /**
     * Both original ports default to the SSL-off system port until a caller stores others.
     */
    private String orgInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String orgExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

    /**
     * Starts at NONE and only setVlinkController changes it; no code here sets it back to NONE.
     */
    private int cloudWithVlinkStatus = CLOUD_VLINK_STATUS_NONE;

    private String redirectIpAddress = "";
    private String redirectPort = "";
    private boolean isQNE = false;
    /**
     * Run at most once: setVlinkController starts it only when the status was still NONE, then
     * drops the reference.
     */
    private Thread afterVlinkStatusInitedThread = null;
    private Map<Integer, CancelCallback> cancelCallbackMap = new HashMap<>();
    /**
     * Callbacks run by onCancel, in the order they were added; null entries are never added.
     */
    private List<CancelCallback> cancelCallbackList = new ArrayList<>();

    private boolean isCallByUi = false;
    private long startTime = 0;

    private boolean needRelogin = false;


    private boolean needVerificationCodeWithForceQRCodeLogin = false;
    private boolean isSupportQRCodeLogin = false;
    private qm_authlogin_role_delegation authloginRoleDelegation = null;
    private int lastMyQNAPcloudLinkVersion = 1;
    private int lastMyQNAPcloudLinkConnectType = -99;
    /**
     * onCancel needs this server for the mapped port and the unique ID; while it is null, the
     * session cancel is skipped.
     */
    private QCL_Server connectServer = null;


    /**
     * The two kinds of two-step verification input.
     */
    public final static int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public final static int TWO_STEP_VERIFY_BY_CODE = 1;
    /**
     * Station state; STATION_STATUS_NONE is the initial value.
     */
    public final static int STATION_STATUS_NONE = 0;
    public final static int STATION_STATUS_NOT_ENABLE = 1;
    public final static int STATION_STATUS_NOT_INSTALL = 2;

    /**
     * Station install stages, from preparing through installing; UNKNOWN is the default.
     */
    public final static int STATION_INSTALL_STATUS_UNKNOWN = 0;
    public final static int STATION_INSTALL_STATUS_PREPARING = 1;
    public final static int STATION_INSTALL_STATUS_QUEUEING = 2;
    public final static int STATION_INSTALL_STATUS_DOWNLOADING = 3;
    public final static int STATION_INSTALL_STATUS_DOWNLOAD_COMPLETE = 4;
    public final static int STATION_INSTALL_STATUS_INSTALLING = 5;

    /**
     * Results that setVlinkController records for the cloud-link lookup; NONE means it has not run
     * yet.
     */
    public final static int CLOUD_VLINK_STATUS_NONE = 0;
    public final static int CLOUD_VLINK_STATUS_FAILED = 1;
    public final static int CLOUD_VLINK_STATUS_SUCCESS_NO_VLINK = 2;
    public final static int CLOUD_VLINK_STATUS_SUCCESS_HAS_VLINK = 3;

    /**
     * Leaves isCallByUi false and connectServer null, so a cancel skips the cloud-link session
     * cancel until setConnectServer is called.
     */
    public QBW_CommandResultController() {
    }

    public QBW_CommandResultController(boolean isCallByUi) {
        this.isCallByUi = isCallByUi;
    }

    public QBW_CommandResultController(boolean isCallByUi, QCL_Server connectServer) {
        this.isCallByUi = isCallByUi;
        this.connectServer = connectServer;
    }

    public void setConnectServer(QCL_Server connectServer){
        this.connectServer = connectServer;
    }

    /**
     * Returns the controller to its state for a new command: clears cancel, sets error code 2,
     * drops the connection, cloud-link controller, last connect item and probe info, and empties
     * the callback list. Login inputs, extra info and Station state are kept.
     */
    public synchronized void reset() {
        DebugLog.log("reset()");
        cancel = false;
        errorCode = 2;
        httpURLConnection = null;
        vlinkController = null;
        lastConnectItem = null;
        probeUserInfo = null;
        clearCancelCallbackMap();
    }

    /**
     * Clears only the cancel flag; error code, callbacks and connections stay as they are.
     */
    public synchronized void resetCancel() {
        cancel = false;
    }

    /**
     * Unlike reset, keeps the connections and probe info, but also clears returnNow.
     */
    public synchronized void resetCancelRelatedFlag() {
        cancel = false;
        returnNow = false;
        errorCode = 2;
        clearCancelCallbackMap();
    }

    public synchronized boolean isCancelled() {
        return cancel;
    }

    /**
     * Same as cancel(true): the cleanup runs on a new thread, so this returns without waiting for
     * the disconnect.
     */
    public synchronized void cancel() {
        cancel(true);
    }


    /**
     * The flag and error codes are set while holding the lock, before any cleanup, so isCancelled
     * is already true for other threads. With async false, onCancel runs on the caller's thread
     * while holding the lock, so other synchronized calls wait until the disconnect finishes.
     */
    public synchronized void cancel(boolean async) {
        cancel = true;
        errorCode = 94;
        errorCodeTemp = 2;

        if (async) {
            // The new thread calls onCancel without the lock, so it reads the connection fields
            // unsynchronized.
            new Thread() {
                @Override
                public void run() {
                    onCancel();
                }
            }.start();
        } else {
            onCancel();
        }

    }

    /**
     * Has the same effect as cancel(false), except that errorCodeTemp keeps its previous value.
     */
    public synchronized void cancelBlocking() {
        // Runs the cancel work on the calling thread.
        cancel = true;
        errorCode = 94;
        onCancel();
    }


    public synchronized int getErrorCode() {
        return errorCode;
    }

    public synchronized void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public synchronized int getErrorCodeTemp() {
        return errorCodeTemp;
    }

    public synchronized void setErrorCodeTemp(int errorCodeTemp) {
        this.errorCodeTemp = errorCodeTemp;
    }

    public synchronized void setHttpUrlConnection(HttpURLConnection urlConnection) {
        this.httpURLConnection = urlConnection;
    }

    public synchronized VlinkController1_1 getVlinkController() {
        return this.vlinkController;
    }

    /**
     * Example: device ID "abc" with connection info whose vlink ID is "" gives SUCCESS_NO_VLINK;
     * an empty device ID gives FAILED. A null controller throws inside the try and also gives
     * FAILED.
     */
    public synchronized void setVlinkController(VlinkController1_1 controller) {
        int lastStatus = this.cloudWithVlinkStatus;
        this.vlinkController = controller;
        try {
            if (vlinkController.getSearchDeviceId() == null || vlinkController.getSearchDeviceId().equals("")) {
                this.cloudWithVlinkStatus = CLOUD_VLINK_STATUS_FAILED;
            } else {
                if (this.vlinkController.getCloudDeviceConnectionInfo() == null ||
                        this.vlinkController.getCloudDeviceConnectionInfo().getVlinkId() == null ||
                        this.vlinkController.getCloudDeviceConnectionInfo().getVlinkId().equals("")) {

                    this.cloudWithVlinkStatus = CLOUD_VLINK_STATUS_SUCCESS_NO_VLINK;
                } else {
                    this.cloudWithVlinkStatus = CLOUD_VLINK_STATUS_SUCCESS_HAS_VLINK;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cloudWithVlinkStatus = CLOUD_VLINK_STATUS_FAILED;

        }
        // The deferred thread starts only on the first call, when the status was still NONE; later
        // calls never start it.
        if (afterVlinkStatusInitedThread != null && lastStatus == CLOUD_VLINK_STATUS_NONE) {
            afterVlinkStatusInitedThread.start();
            afterVlinkStatusInitedThread = null;
        }
        DebugLog.log(String.format("171011 - setVlinkController, status:%s", cloudWithVlinkStatus));
    }

    public synchronized String getNewIP() {
        return newIP;
    }

    public synchronized void setNewIP(String newIP) {
        this.newIP = newIP;
    }

    // Record the total login process time
    public synchronized void setLoginProcessTime(long processTime) {
        // Stored as given; nothing here measures the time.
        this.progressTime = processTime;
    }

    public synchronized long getLoginProcessTime() {
        return this.progressTime;
    }

    public synchronized void setNetworkStatusCode(int code) {
        this.networkStatusCode = code;
    }

    public synchronized int getNetworkStatusCode() {
        return this.networkStatusCode;
    }


    public synchronized void setLastConnectionIP(String ip) {
        this.lastConnectionIP = ip;
    }

    public synchronized String getLastConnectionIP() {
        return this.lastConnectionIP;
    }

    public synchronized void setLastConnectionPort(String port) {
        this.lastConnectionPort = port;
    }

    public synchronized String getLastConnectionPort() {
        return this.lastConnectionPort;
    }

    public synchronized boolean getBreakFlag() {
        return mBreakLogin;
    }

    public synchronized void setBreakFlag(boolean breakFlag) {
        this.mBreakLogin = breakFlag;
    }

    public synchronized Object getExtraInfo(String key) {
        // Returns null both for a missing key and for a key stored with null.
        return this.mMapExtraInfo.get(key);
    }

    public synchronized void setExtraInfo(String key, Object value) {
        this.mMapExtraInfo.put(key, value);
    }

    public synchronized void removeExtraInfo(String key) {
        this.mMapExtraInfo.remove(key);
    }

    /**
     * The accessors from here on do not lock, so values written on one thread and read on another
     * have no ordering guarantee from this class.
     */
    public int getLostPhone() {
        return lostPhone;
    }

    public void setLostPhone(int lostPhone) {
        this.lostPhone = lostPhone;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getEmergencyCode() {
        return emergencyCode;
    }

    public void setEmergencyCode(String emergencyCode) {
        this.emergencyCode = emergencyCode;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public String getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public void setEmergencyTryCount(String emergencyTryCount) {
        this.emergencyTryCount = emergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return emergencyTryLimit;
    }

    public void setEmergencyTryLimit(String emergencyTryLimit) {
        this.emergencyTryLimit = emergencyTryLimit;
    }

    /** The port type (1 LAN, 2 external, 3 cloud link) of the address type that answered last. */
    public int getLastConnectPortType() {
        return QBW_LoginHelper.getPortType(getLastConnectIPType());
    }

    public int getLastConnectIPType() {
        return lastConnectIPType;
    }

    public void setLastConnectIPType(int ipType) {
        this.lastConnectIPType = ipType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isContinueLogin() {
        return isContinueLogin;
    }

    public void setContinueLogin(boolean isContinueLogin) {
        this.isContinueLogin = isContinueLogin;
    }

    public boolean isReturnNow() {
        return returnNow;
    }

    public void setReturnNow(boolean returnNow) {
        this.returnNow = returnNow;
    }

    public String getOrgInternalPort() {
        return orgInternalPort;
    }

    public void setOrgInternalPort(String orgInternalPort) {
        this.orgInternalPort = orgInternalPort;
    }

    public String getOrgExternalPort() {
        return orgExternalPort;
    }

    public void setOrgExternalPort(String orgExternalPort) {
        this.orgExternalPort = orgExternalPort;
    }

    public boolean isGetNewIPs() {
        return getNewIPs;
    }

    public void setGetNewIPs(boolean getNewIPs) {
        this.getNewIPs = getNewIPs;
    }

    public int getVlinkErrorCode() {
        // Returns 0 when no cloud-link controller has been set, so 0 also stands for "no
        // controller".
        if (vlinkController != null) {
            return vlinkController.getErrorCode();
        } else {
            return 0;
        }
    }

    public void resetVlinkErrorCode() {
        // Does nothing when no cloud-link controller has been set.
        if (vlinkController != null) {
            vlinkController.resetTokenErrorCode();
        }
    }

    public int getCloudWithVlinkStatus() {
        return cloudWithVlinkStatus;
    }

    public Object getQdkSystem() {
        return qdkSystem;
    }

    public void setQdkSystem(Object qdkSystem) {
        this.qdkSystem = qdkSystem;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<QCL_VolumeInfo> getVolumeInfoArrayList() {
        return volumeInfoArrayList;
    }

    /**
     * Appends rather than replaces; adding the same volume twice stores it twice.
     */
    public void setVolumeInfoArrayList(QCL_VolumeInfo volume) {
        volumeInfoArrayList.add(volume);
    }

    public int getStationStatus() {
        return stationStatus;
    }

    public void setStationStatus(int stationStatus) {
        this.stationStatus = stationStatus;
    }

    public String getRedirectIpAddress() {
        return redirectIpAddress;
    }

    public void setRedirectIpAddress(String redirectIpAddress) {
        this.redirectIpAddress = redirectIpAddress;
    }

    public boolean isQNE() {
        return isQNE;
    }

    public void setQNE(boolean QNE) {
        isQNE = QNE;
    }

    public String getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }

    public boolean isCallByUi() {
        return isCallByUi;
    }

    public void setCallByUi(boolean callByUi) {
        isCallByUi = callByUi;
    }

    /**
     * Has effect only if called before the first setVlinkController; after that the status is no
     * longer NONE, so the thread is never started here.
     */
    public void setAfterVlinkStatusInitedThread(Thread thread) {
        afterVlinkStatusInitedThread = thread;
    }

    public int getStationInstallStatus() {
        return stationInstallStatus;
    }

    public void setStationInstallStatus(int stationInstallStatus) {
        this.stationInstallStatus = stationInstallStatus;
    }

    public int getStationInstallingProgress() {
        return stationInstallingProgress;
    }

    public void setStationInstallingProgress(int stationInstallingProgress) {
        this.stationInstallingProgress = stationInstallingProgress;
    }

    public int getStationDownloadingProgress() {
        return stationDownloadingProgress;
    }

    public void setStationDownloadingProgress(int stationDownloadingProgress) {
        this.stationDownloadingProgress = stationDownloadingProgress;
    }

    /**
     * Null is ignored; the same callback added twice is stored and run twice.
     */
    public synchronized void addCancelCallback(CancelCallback cancelCallback) {
        if (cancelCallback != null) {
            cancelCallbackList.add(cancelCallback);
        }
    }


    public synchronized void removeCancelCallback(CancelCallback cancelCallback) {
        // Removes only the first matching entry.
        cancelCallbackList.remove(cancelCallback);
    }

    public synchronized void clearCancelCallbackMap() {
        // Empties the callback list; reset and resetCancelRelatedFlag call this, so callbacks must
        // be registered again for each command.
        cancelCallbackList.clear();
    }

    public interface CancelCallback {
        /**
         * Called from onCancel, possibly on a background thread when cancel(true) is used.
         */
        void onCancel();
    }

    public boolean isNeedRelogin() {
        return needRelogin;
    }

    public void setNeedRelogin(boolean needRelogin) {
        this.needRelogin = needRelogin;
    }

    public boolean isAdminUser() {
        return isAdminUser;
    }

    public void setAdminUser(boolean adminUser) {
        isAdminUser = adminUser;
    }

    public boolean isNeedVerificationCodeWithForceQRCodeLogin() {
        return needVerificationCodeWithForceQRCodeLogin;
    }

    public void setNeedVerificationCodeWithForceQRCodeLogin(boolean needVerificationCodeWithForceQRCodeLogin) {
        this.needVerificationCodeWithForceQRCodeLogin = needVerificationCodeWithForceQRCodeLogin;
    }

    public boolean isSupportQRCodeLogin() {
        return isSupportQRCodeLogin;
    }

    public void setSupportQRCodeLogin(boolean supportQRCodeLogin) {
        isSupportQRCodeLogin = supportQRCodeLogin;
    }

    public qm_authlogin_role_delegation getAuthloginRoleDelegation() {
        return authloginRoleDelegation;
    }

    public void setAuthloginRoleDelegation(qm_authlogin_role_delegation authloginRoleDelegation) {
        this.authloginRoleDelegation = authloginRoleDelegation;
    }

    public QCL_IPInfoItem getLastConnectItem() {
        return lastConnectItem;
    }

    public void setLastConnectItem(QCL_IPInfoItem lastConnectItem) {
        this.lastConnectItem = lastConnectItem;
    }

    public QBW_ProbeUserInfo getProbeUserInfo() {
        return probeUserInfo;
    }

    public void setProbeUserInfo(QBW_ProbeUserInfo probeUserInfo) {
        this.probeUserInfo = probeUserInfo;
    }

    /**
     * Order matters: the HTTP connection is closed first; cloud-link errors are caught in their
     * own try, so callbacks still run. An exception thrown by a callback ends the loop, and later
     * callbacks are skipped.
     */
    private void onCancel() {
        try {
            if (httpURLConnection != null) {
                DebugLog.log("Connection closed:" + httpURLConnection.getURL());
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
            try {
                if (vlinkController != null) {
                    // 於 cancel 時呼叫 cancelSession
                    if(vlinkController.getCloudDeviceConnectionInfo() != null && connectServer != null) {
                        // Whether the session is cancelled depends on this flag; the vlink ID and
                        // port are read here for logging and the cancel call.
                        boolean useQUTK = vlinkController.getCloudDeviceConnectionInfo().isConnectByQUTK();
                        String vlinkid = vlinkController.getCloudDeviceConnectionInfo().getVlinkId();
                        // Port on the device side, worked out from the server and the current
                        // cloud-link controller.
                        int intInternalPort = QBW_LoginHelper.getMappedInitPort(connectServer,vlinkController);

                        DebugLog.log("20210707 docancel cancelBlocking start");
                        DebugLog.log("20210707 docancel cancelBlocking useQUTK : " + useQUTK);
                        DebugLog.log("20210707 docancel cancelBlocking intInternalPort : " + intInternalPort);
                        DebugLog.log("20210707 docancel cancelBlocking vlinkid : " + vlinkid);

                        // Only QUTK connections get an explicit session cancel through
                        // CloudAPIController; other connection types go straight to cancelRequest.
                        if (useQUTK) {
                            DebugLog.log("P2PSessionJob - docancel intInternalPort : " + intInternalPort);
                            CloudAPIController.getInstance().cancelSession(vlinkController.getSearchDeviceId(), intInternalPort, connectServer.getUniqueID());
                        }
                        DebugLog.log("20210707 docancel cancelBlocking end");
                    }
                    // Runs whenever a cloud-link controller is set, even without connection info
                    // or a connect server.
                    vlinkController.cancelRequest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(cancelCallbackList != null) {
                // Index loop over the live list; onCancel does not lock on the async path, so a
                // callback added or removed meanwhile can change which ones run.
                for (int i = 0; i < cancelCallbackList.size(); i++) {
                    if (cancelCallbackList.get(i) != null)
                        cancelCallbackList.get(i).onCancel();
                }
            }

        } catch (Exception er) {
            // Any failure, including one thrown by a callback, is logged here and never reaches
            // the caller of cancel.
            DebugLog.log(er);
        }
    }

    /**
     * Defaults to 1 until a caller stores the version last used.
     */
    public int getLastMyQNAPcloudLinkVersion() {
        return lastMyQNAPcloudLinkVersion;
    }

    public void setLastMyQNAPcloudLinkVersion(int lastMyQNAPcloudLinkVersion) {
        this.lastMyQNAPcloudLinkVersion = lastMyQNAPcloudLinkVersion;
    }

    /**
     * Defaults to -99 until a caller stores a connect type.
     */
    public int getLastMyQNAPcloudLinkConnectType() {
        return lastMyQNAPcloudLinkConnectType;
    }

    public void setLastMyQNAPcloudLinkConnectType(int lastMyQNAPcloudLinkConnectType) {
        this.lastMyQNAPcloudLinkConnectType = lastMyQNAPcloudLinkConnectType;
    }
}
