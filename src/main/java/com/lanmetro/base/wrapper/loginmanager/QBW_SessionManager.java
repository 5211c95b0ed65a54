/*
 * Caches logged-in sessions per server and obtains new ones by probing a server's addresses in
 * parallel and logging in on whichever answers first. acquireSession reuses a cached session
 * verified within 180 seconds, re-verifies older ones, and on a changed network can re-verify the
 * same sid on all addresses at once; otherwise createNewSession logs in anew. Probe threads from
 * putValidAddressToQueue and quickLogin feed mLoginPriorityQueue and hasResponseAddressCount,
 * which getValidSession or processQueueTask drain under the queue's lock until success, a final
 * error code or a deadline. init supplies the context, auth API and listener, and the release
 * methods log out and drop cached sessions.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class is main class of the Session Manager
 * It's responsible for managing and performing all the actions of server and session.
 * 
 */
public class QBW_SessionManager {
    /**
     * Status codes returned by the release and remove methods. releaseSession and
     * releaseAllSessions return INVALID_PARAM for a null server, NOT_FOUND when the server has no
     * cached sessions, and releaseSession also returns it for an unknown sid; removeAll and
     * releaseAll return SUCCESS whatever happens inside them.
     */
    public static final int FAILED = 1;
    public static final int INVALID_PARAM = 3;
    public static final int NOT_FOUND = 2;
    public static final int SUCCESS = 0;
    /**
     * Selects the login flavour for the whole class. When it is 1, the vlink controller lookups,
     * the TutkTunnelWrapper port mapping and the CloudLink connect item take part in logins. Any
     * other value skips those steps and passes a null vlink controller to every login call.
     * Because the field is static and changed only through setBuildOemType, one value applies to
     * every caller.
     */
    private static int buildOemType = 1;
    /**
     * When true, acquireSession neither reuses nor re-verifies the matching cached session it
     * reaches, so that session stays unverified, is removed as expired and a fresh login follows.
     * The flag is cleared after it has acted on one session, so it forces a single new login
     * rather than every later one.
     */
    private static boolean mForceLogin = false;
    /**
     * When true, a cached session younger than VERIFY_SESSION_INTERVAL_IN_SECONDS is checked with
     * the server through verify instead of being reused as it stands. It is cleared right after
     * that one verification, and also on the quick IP change path.
     */
    private static boolean mForceSessionVerify = false;
    /**
     * Raised by acquireSingletonObject and lowered by releaseSingletonObject, both under the class
     * lock because both methods are static synchronized.
     */
    private static int mReferenceCount = 0;
    /**
     * Lazily created single instance. It is assigned only inside getSingletonObject, whose static
     * synchronized modifier makes the null check and the creation one atomic step, so concurrent
     * first calls still build a single manager.
     */
    private static QBW_SessionManager mThis = null;
    /**
     * Decides what acquireSession does with a cached session whose recorded device IP fails
     * sameDomain. When true, searchAvailableIpAndUpdateSession tries to keep the same sid by
     * reaching the server on another address; when false the session is left unverified, removed,
     * and a new login follows.
     */
    private static boolean mSupportQuickChangeIp;

    /**
     * Session cache keyed by getSessiomMapKey, the unique ID plus the station type when that is
     * zero or more. Each value maps sid to session in insertion order, and readers copy and
     * reverse the keys so the newest session is examined first. The inner LinkedHashMap has no
     * locking of its own, so the walking code synchronizes on it before iterating.
     */
    private ConcurrentHashMap<String, LinkedHashMap<String, QCL_Session>> mServerUidToSessionsMap = new ConcurrentHashMap<>();
    /**
     * Shared between probe threads and the draining loops. quickLogin and the tunnel thread add an
     * item as soon as its address answers, so the order here is answer order, not list order, and
     * the first reachable address is the first one logged into.
     */
    private ConcurrentLinkedQueue<QCL_IPInfoItem> mLoginPriorityQueue = new ConcurrentLinkedQueue<>();
    /**
     * Number of addresses in the current round that have reported, whether they answered, failed
     * or were skipped. The draining loops keep waiting while it is at most the expected count;
     * once it equals that count they raise it by one, which lets the loop make one last pass and
     * then stop. It is reset to zero with the queue before and after each round.
     */
    private int hasResponseAddressCount = 0;
    /**
     * Probe timeouts and drain deadlines in seconds. LAN_WAIT_TIME is the ordinary probe timeout
     * and the default deadline of the draining loops; when the server has a vlink host name the
     * deadline becomes INTERNET_TUTK_WAIT_TIME on CONNECTIVE_TYPE_3G and INTERNAL_TUTK_WAIT_TIME
     * otherwise, and the latter is also the probe timeout of the CloudLink item.
     */
    private static final int LAN_WAIT_TIME = 30;
    private static final int INTERNAL_TUTK_WAIT_TIME = 120;
    private static final int INTERNET_WAIT_TIME = 30;
    private static final int INTERNET_TUTK_WAIT_TIME = 360;
    /**
     * mContext, mAuthAPI and mStatusListener are copied from the configuration by init; the
     * listener can be replaced later through setLoginStatusListener, and the others stay as first
     * set.
     */
    private Context mContext = null;
    private QBW_AuthenticationAPI mAuthAPI = null;
    private QBW_LoginStatusListener mStatusListener = null;
    private QBW_SessionManagerConfiguration mConfiguration = null;
    /**
     * Items of the current putValidAddressToQueue round that need the tunnel controller before
     * they can be probed. It is cleared at the start of each round, and adding the first item
     * starts one background thread that resolves the controller and then handles every item in
     * this list.
     */
    private ArrayList<QCL_IPInfoItem> mNeedVlinkItem = new ArrayList<>();
    /**
     * Default port pairs for quickLogin: when an auto-port server answers without firmware on one
     * port of a pair, the other port of the same pair is probed once, SSLON_NUMBER with
     * SSLON_NUMBER_CHINA and SSLOFF_NUMBER with SSLOFF_NUMBER_CHINA.
     */
    private static final String SSLON_NUMBER = "443";
    private static final String SSLOFF_NUMBER = "8080";
    private static final String SSLOFF_NUMBER_CHINA = "5000";
    private static final String SSLON_NUMBER_CHINA = "5001";
    /**
     * Age limit for reusing a cached session without asking the server. With a begin time of
     * 500000 ms and a verified period of 400000 ms the age is 100 s and the session is reused;
     * with 200 s it is verified again.
     */
    public static final int VERIFY_SESSION_INTERVAL_IN_SECONDS = 180;
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "QBW_SessionManager configuration can not be initialized with null";
    /**
     * Result of the last two-step login. It outlives the call, so
     * createNewSessionTwoStepVerification returns the previous value when it exits before logging
     * in, for example on a cancelled controller.
     */
    private QCL_Session sessionTwoStep = new QCL_Session();
    /**
     * Shows toasts on the main looper, since login and probe code runs on worker threads and calls
     * showToastInDebugMode from there. The message bundle carries the text and whether it goes
     * through DebugToast only.
     */
    private Handler mShowToastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = msg.getData().getString("message");
            boolean onlyShowingInDebugMode = msg.getData().getBoolean("onlyShowingInDebugMode", false);
            // No toast is shown before init has supplied a context; the message is simply dropped.
            if (mContext != null) {
                if (onlyShowingInDebugMode) {
                    DebugToast.show(mContext, message, Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * This method is used to get the singleton object
     * 
     * @return the singleton object
     */
    public synchronized static QBW_SessionManager getSingletonObject() {
        // Created on the first call of either accessor; later calls return the same object.
        if (mThis == null) {
            mThis = new QBW_SessionManager();
        }
        return mThis;
    }

    /**
     * This method is used to add a reference count
     *
     * @return the singleton object
     */
    public synchronized static QBW_SessionManager acquireSingletonObject() {
        // The counter is raised before the shared instance is returned; the count never changes
        // which instance comes back.
        ++mReferenceCount;
        return getSingletonObject();
    }

    /**
     * This method is used to remove a reference count
     *
     */
    public synchronized static void releaseSingletonObject() {
        // Only the counter changes here; the instance in mThis stays in place.
        --mReferenceCount;
        int i = mReferenceCount;
    }

    /**
     * Static, so the setting applies to every later acquireSession call of every caller, not only
     * to one manager.
     */
    public static void setSupportQuickChangeIp(boolean mSupportQuickChangeIp) {
        QBW_SessionManager.mSupportQuickChangeIp = mSupportQuickChangeIp;
    }

    /**
     * This method initializes the manager once with the given configuration:
     * the Context, the QBW_AuthenticationAPI and the QBW_LoginStatusListener.
     * 
     * @param configuration the configuration, must not be null.
     * 
     */
    public void init(QBW_SessionManagerConfiguration configuration) {
        // A null configuration is rejected even when the manager is already initialised, because
        // this check runs before the one below.
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // Later calls are ignored, so the first configuration's context, auth API and listener
        // stay for the life of the singleton.
        if (this.mConfiguration != null) {
            return;
        }
        this.mConfiguration = configuration;
        this.mContext = configuration.getContext();
        this.mAuthAPI = configuration.getAuthAPI();
        this.mStatusListener = configuration.getStatusListener();
        QCL_NetworkCheck.networkIsAvailable(this.mContext);
    }
    
    public boolean isInited() {
        return this.mConfiguration != null;
    }

    /**
     * Reports whether any cached session, newest first, belongs to this server with the same
     * username, password and SSL mode, as judged by isUserSessionCreated. It never contacts the
     * server and never creates a session, and the controller is not consulted. Any exception, such
     * as the one thrown by getUniqueID on a null server, is logged and gives false.
     */
    public boolean checkSession(QCL_Server server, QBW_CommandResultController controller) {
        try {
            server.getUniqueID();
            LinkedHashMap<String, QCL_Session> sessions;
            // The outer lock makes the get-or-create of the per-server map atomic, so two callers
            // for the same server end up sharing one inner map instead of each storing its own.
            synchronized (mServerUidToSessionsMap) {
                String sessionId = getSessiomMapKey(server);
                sessions = mServerUidToSessionsMap.get(sessionId);
                if (sessions == null) {
                    sessions = new LinkedHashMap<>();
                    mServerUidToSessionsMap.put(sessionId, sessions);
                }
            }
            synchronized (sessions) {
                List<String> keys = new ArrayList<>(sessions.keySet());
                // Keys come in insertion order; reversing the copy checks the most recently added
                // session first, and the copy lets the map change without disturbing this loop.
                Collections.reverse(keys);
                for (String key : keys) {
                    QCL_Session session = sessions.get(key);
                    if (session == null) {
                        continue;
                    }
                    if (isUserSessionCreated(server, session)) {
                        return true;
                    }
                    DebugLog.log("isUserSessionCreated fail");
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return false;
    }
    
    /**
     * Logs in on one address taken from a redirect, or through the tunnel for a CloudLink item,
     * and returns a copy of the matching cached session. After the login the stored server record
     * is merged in, and on success a debug toast and a ConnectionChangedAction broadcast announce
     * the connection. A null server, cancellation, failure or exception gives an empty
     * QCL_Session.
     */
    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem itemFromRedirect, QBW_CommandResultController controller) {
        if (server == null) {
            return new QCL_Session();
        }
        try {
            String serverUid = server.getUniqueID();
            LinkedHashMap<String, QCL_Session> sessions;
            synchronized (mServerUidToSessionsMap) {
                String sessionId = getSessiomMapKey(server);
                sessions = mServerUidToSessionsMap.get(sessionId);
                if (sessions == null) {
                    sessions = new LinkedHashMap<>();
                    mServerUidToSessionsMap.put(sessionId, sessions);
                }
            }
            // createNewSession caches a successful session in sessions under its sid; the lookup
            // further down then finds it there.
            QCL_Session newSession = createNewSession(server, itemFromRedirect, sessions, controller);
            if ((controller == null) || !controller.isCancelled()) {
                QBW_ServerController serverController = new QBW_ServerController(this.mContext);
                QCL_Server serverInDB = serverController.getServer(serverUid);
                // Only a stored record equal to this server is merged: its non-empty DDNS is
                // added, its non-empty external IP and Mycloudnas overwrite the in-memory values,
                // its local IPs are taken only when this server has none, and the merged server is
                // written back under the same unique ID.
                if ((serverInDB != null) && server.equals(serverInDB)) {
                    if (!serverInDB.getDDNS().equals("")) {
                        server.addDdns(serverInDB.getDDNS());
                    }
                    if (!serverInDB.getExternalIP().equals("")) {
                        server.setExternalIP(serverInDB.getExternalIP());
                    }
                    if ((server.getLocalIP().size() == 0) && (serverInDB.getLocalIP().size() > 0)) {
                        server.setLocalIP(serverInDB.getLocalIP());
                    }
                    if (!serverInDB.getMycloudnas().equals("")) {
                        server.setMycloudnas(serverInDB.getMycloudnas());
                    }
                    serverController.updateServer(serverUid, server);
                }
                // The key is computed again after the merge and the same inner map is stored under
                // it, so the cache entry follows the merged server.
                String sessionId = getSessiomMapKey(server);
                mServerUidToSessionsMap.put(sessionId, sessions);
                // A sid on the new session is not returned directly: the cache is searched again
                // with isUserSessionCreated, so what comes back is a session filed for this server
                // with matching credentials and SSL mode.
                if ((newSession != null) && (newSession.getSid().length() > 0)) {
                    synchronized (sessions) {
                        List<String> keys = new ArrayList<>(sessions.keySet());
                        Collections.reverse(keys);
                        for (String key : keys) {
                            QCL_Session session = sessions.get(key);
                            if (isUserSessionCreated(server, session)) {
                                session.setServer(server);
                                if (this.mContext != null) {
                                    showToastInDebugMode("Login with IP:" + session.getServerHost());    
                                    // The broadcast is limited to this app's package and carries
                                    // the merged server object.
                                    Intent intent = new Intent("com.lanmetro.base.ui.ConnectionChangedAction");
                                    intent.putExtra("qbu connection changed SERVER", server);
                                    intent.setPackage(this.mContext.getPackageName());
                                    this.mContext.sendBroadcast(intent);
                                }
                                // A new QCL_Session built from the cached one is returned, not the
                                // cached object itself.
                                return new QCL_Session(session);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return new QCL_Session();
    }

    /**
     * Same flow as the redirect overload, but the login is the two-step verification call with
     * verifyType, made on the controller's last connection address without probing. On success the
     * matching cached session is returned as a copy; no toast or broadcast is sent here.
     */
    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController controller, int verifyType) {
        if (server == null) {
            return new QCL_Session();
        }
        try {
            String serverUid = server.getUniqueID();
            LinkedHashMap<String, QCL_Session> sessions;
            synchronized (mServerUidToSessionsMap) {
                String sessionId = getSessiomMapKey(server);
                sessions = mServerUidToSessionsMap.get(sessionId);
                if (sessions == null) {
                    sessions = new LinkedHashMap<>();
                    mServerUidToSessionsMap.put(sessionId, sessions);
                }
            }
            QCL_Session newSession = createNewSessionTwoStepVerification(server, sessions, controller, verifyType);
            DebugLog.log("newSession = " + newSession);
            if ((controller == null) || !controller.isCancelled()) {
                QBW_ServerController serverController = new QBW_ServerController(this.mContext);
                QCL_Server serverInDB = serverController.getServer(serverUid);
                if ((serverInDB != null) && server.equals(serverInDB)) {
                    if (!serverInDB.getDDNS().equals("")) {
                        server.addDdns(serverInDB.getDDNS());
                    }
                    if (!serverInDB.getExternalIP().equals("")) {
                        server.setExternalIP(serverInDB.getExternalIP());
                    }
                    if ((server.getLocalIP().size() == 0) && (serverInDB.getLocalIP().size() > 0)) {
                        server.setLocalIP(serverInDB.getLocalIP());
                    }
                    if (!serverInDB.getMycloudnas().equals("")) {
                        server.setMycloudnas(serverInDB.getMycloudnas());
                    }
                    serverController.updateServer(serverUid, server);
                }
                String sessionId = getSessiomMapKey(server);
                mServerUidToSessionsMap.put(sessionId, sessions);
                if ((newSession != null) && (newSession.getSid().length() > 0)) {
                    synchronized (sessions) {
                        List<String> keys = new ArrayList<>(sessions.keySet());
                        Collections.reverse(keys);
                        for (String key : keys) {
                            QCL_Session session = sessions.get(key);
                            DebugLog.log("isUserSessionCreated = " + isUserSessionCreated(server, session));
                            if (isUserSessionCreated(server, session)) {
                                session.setServer(server); 
                                return new QCL_Session(session);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return new QCL_Session();
    }
    
    /**
     * This method is used to get Session, if one does not exist, it
     * create a new session
     * 
     * @param server Server object.
     * 
     * @return a copy of the session, or an empty QCL_Session if the process failed.
     */    
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController controller) {
        // Delegates with station check and certificate check off and no configuration. If the
        // manager was never initialised, init(null) throws inside the main overload's try and an
        // empty session is returned.
        return acquireSession(server, false, false, controller, null);
    }

    /**
     * This method is used to get Session, if one does not exist, it
     * create a new session
     *
     * @param server Server object.
     *
     * @return a copy of the session, or an empty QCL_Session if the process failed.
     */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController controller, boolean checkStationAvaiable) {
        // Delegates with only the station check chosen by the caller; the same initialisation rule
        // as the other short overloads applies.
        return acquireSession(server, checkStationAvaiable, false, controller, null);
    }
    /**
     * This method is used to get Session, if one does not exist, it
     * create a new session
     * 
     * @param server Server object.
     * 
     * @return a copy of the session, or an empty QCL_Session if the process failed.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean checkCert, QBW_CommandResultController controller) {
        // Delegates with only the certificate flag chosen by the caller, which is passed on to
        // createNewSession.
        return acquireSession(server, false, checkCert, controller, null);
    }
    /**
     * Returns a session for server in three stages. Matching cached sessions, newest first, are
     * reused when verified less than 180 seconds ago, re-verified when older or forced, or, on
     * another network with quick IP change on, re-verified on all addresses at once; failures are
     * removed. If none is kept, createNewSession logs in anew. Finally the stored record is merged
     * in and the matching session returned as a copy with broadcast and analytics; otherwise
     * failure analytics are recorded and an empty session returned.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean checkStationAvaiable, boolean checkCert, QBW_CommandResultController controller, QBW_SessionManagerConfiguration configuration) {
        try {
            if (!isInited()) {
                // Initialisation happens here only when a configuration is passed; with null and
                // no earlier init, init throws and the outer catch returns an empty session.
                init(configuration);
            }
            if (server == null) {
                return new QCL_Session();
            }
            // beginTime comes from the uptime clock and is what the session's verified period is
            // subtracted from; the wall-clock startTime is handed to the controller for the
            // analytics records.
            long beginTime = SystemClock.uptimeMillis();
            String serverUid = server.getUniqueID();
            String sessionId = getSessiomMapKey(server);
            ArrayList<String> expiredSessionIds = new ArrayList<>();

            long startTime = System.currentTimeMillis();
            if (controller != null) {
                controller.setStartTime(startTime);
            }

            boolean isUserVerified = false;
            LinkedHashMap<String, QCL_Session> sessions;
            synchronized (mServerUidToSessionsMap) {
                sessions = mServerUidToSessionsMap.get(sessionId);
                if (sessions == null) {
                    sessions = new LinkedHashMap<>();
                    mServerUidToSessionsMap.put(sessionId, sessions);
                }
            }
            synchronized (sessions) {
                List<String> keys = new ArrayList<>(sessions.keySet());
                Collections.reverse(keys);
                QCL_Session session = null;
                for (String key : keys) {
                    session = sessions.get(key);
                    if (session == null) {
                        continue;
                    }
                    if (isUserSessionCreated(server, session)) {
                        // Sessions without a sid are skipped and left in the cache untouched.
                        if (session.getSid().length() > 0) {
                            // sameDomain is given the device IP recorded for this session; when it
                            // fails, the session can only be kept through the quick IP change
                            // search in the branch below.
                            if (QCL_NetworkCheck.sameDomain(session.getDeviceIP())){

                                // With checkStationAvaiable set, a session whose station fails
                                // validateStationStatus is neither reused nor verified, so it ends
                                // up in the expired list.
                                if(!checkStationAvaiable || mAuthAPI.validateStationStatus(session, controller)){
                                    // Age in whole seconds, truncated by the int cast: 180999 ms
                                    // gives 180 and the session is still reused, 181000 ms gives
                                    // 181 and it is verified again.
                                    int timePassed = (int) ((beginTime - session.getVerifiedPeriod()) / 1000.0f);
                                    if (!mForceLogin) {
                                        if (timePassed <= VERIFY_SESSION_INTERVAL_IN_SECONDS && !mForceSessionVerify) {
                                           
                                            if (controller != null)
                                                controller.setErrorCode(0);
                                            // update server name if needed
                                            if( !session.getServerName().equals(server.getName()) )
                                                session.setServerName(server.getName());

                                            session.setServer(server);
                                            return new QCL_Session(session);
                                        } else {
                                            // verify asks the server whether the sid is still
                                            // valid; the force-verify flag is cleared only after
                                            // this call.
                                            isUserVerified = mAuthAPI.verify(session, controller);
                                            mForceSessionVerify = false;
                                        }
                                    }
                                    // Also reached when mForceLogin is set; clearing it here
                                    // limits the forced login to this one session, which then
                                    // counts as expired.
                                    mForceLogin = false;
                                }
                            } else if( mSupportQuickChangeIp ) {
                                if (!mForceLogin) {
                                    // Tries to keep the same sid by reaching the server on another
                                    // of its addresses; with mForceLogin set the search is skipped
                                    // and the session expires.
                                    isUserVerified = searchAvailableIpAndUpdateSession(session, server, controller);
                                }
                                DebugLog.log("180321 - isUserVerified:" + isUserVerified);
                                mForceSessionVerify = false;
                                mForceLogin = false;
                            }


                            // Unverified sessions are only collected here; they are removed from
                            // the map after the loop, before a new login starts.
                            if (!isUserVerified) {
                                expiredSessionIds.add(session.getSid());
                            } else {
                                if (controller != null)
                                    controller.setErrorCode(0);
                                // update server name if needed
                                if( !session.getServerName().equals(server.getName()) )
                                    session.setServerName(server.getName());
                                
                                // setSameNasConfirmSuccess is set only when a cached session was
                                // verified; the fresh-login path below does not set it.
                                server.setSameNasConfirmSuccess(true);
                                session.setServer(server);
                                return new QCL_Session(session);
                            }
                        }
                    }
                }
                for (String sid : expiredSessionIds) {
                    sessions.remove(sid);
                }
                expiredSessionIds.clear();

                // createNewSession runs while this inner map is locked, so another caller for the
                // same server waits for the whole login instead of starting a parallel one.
                session = createNewSession(server, sessions, controller, checkCert);
            }
            // When every address in the connect list has already been tried, the tried list is
            // reset so the next call starts over; an empty connect list also counts as all tried.
            boolean needCleanAllAlreadyConnect = true;
            for (String connectItem : server.getConnectList()) {
                if (!server.getAlreadytryList().containsValue(connectItem)) {
                    needCleanAllAlreadyConnect = false;
                    break;
                }
            }
            if(needCleanAllAlreadyConnect){
                server.cleanAlreadyConnectList();
            }
            // Without a controller the merge runs only when no cached session was verified; with a
            // controller it runs unless the call was cancelled.
            if (((controller == null) && !isUserVerified) || ((controller != null) && !controller.isCancelled())) {
                QBW_ServerController serverController = new QBW_ServerController(this.mContext);
                QCL_Server serverInDB = serverController.getServer(serverUid);
                if ((serverInDB != null) && server.equals(serverInDB)) {
                    if (!serverInDB.getDDNS().equals("")) {
                        server.addDdns(serverInDB.getDDNS());
                    }
                    if (!serverInDB.getExternalIP().equals("")) {
                        server.setExternalIP(serverInDB.getExternalIP());
                    }
                    if ((server.getLocalIP().size() == 0) && (serverInDB.getLocalIP().size() > 0)) {
                        server.setLocalIP(serverInDB.getLocalIP());
                    }
                    if (!serverInDB.getMycloudnas().equals("")) {
                        server.setMycloudnas(serverInDB.getMycloudnas());
                    }
                    serverController.updateServer(serverUid, server);
                }
                sessionId = getSessiomMapKey(server);
                mServerUidToSessionsMap.put(sessionId, sessions);
                synchronized (sessions) {
                    List<String> keys = new ArrayList<>(sessions.keySet());
                    Collections.reverse(keys);
                    for (String key : keys) {
                        QCL_Session session = sessions.get(key);
                        if (isUserSessionCreated(server, session)) {
                            session.setServer(server);
                            // The toast and broadcast are skipped when the controller holds a
                            // non-zero error code, although the session is still returned below.
                            if ((controller == null || controller.getErrorCode() == 0) && this.mContext != null) {
                                showToastInDebugMode("Login with IP:" + session.getServerHost());
                                Intent intent = new Intent("com.lanmetro.base.ui.ConnectionChangedAction");
                                intent.putExtra("qbu connection changed SERVER", server);
                                intent.setPackage(this.mContext.getPackageName());
                                this.mContext.sendBroadcast(intent);
                            }
                            // Success analytics are recorded here only for calls not flagged
                            // isCallByUi, with the connect type derived from the session's host.
                            if(controller != null && !controller.isCallByUi())
                                QCL_PrivacyUtil.addLoginProcessAnalytics(mContext, controller.getStartTime(), QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())),
                                    "Success", "", server.getUniqueID(), server.isUseAutoPort(), session.getFirmwareVersion(), session.getServer().getDisplayModelName(), "Background", server.isSSL());
                            return new QCL_Session(session);
                        }
                    }
                }
            }
            // Reached when no matching session was found. The recorded reason is Cancel or the
            // text for the controller's error code, and the connect type is taken from the
            // controller's last connection IP.
            if( controller != null &&  ! controller.isCallByUi() ) {

                // Record the failed login process in analytics
                QCL_PrivacyUtil.addLoginProcessAnalytics(mContext, controller.getStartTime(), QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(controller.getLastConnectionIP())),
                        "Failure",
                        controller.isCancelled() ? "Cancel" : QCL_PrivacyUtil.getLoginErrorResultString(controller.getErrorCode()),
                        server.getUniqueID(), server.isUseAutoPort(), server.getFWversion(), server.getDisplayModelName(), "Background", server.isSSL());

            }

        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return new QCL_Session();
    }

    private boolean searchAvailableIpAndUpdateSession(QCL_Session currentSession, QCL_Server currentServer,
                                                      QBW_CommandResultController controller) throws InterruptedException {
        if(currentServer == null){
            return false;
        }

        boolean needWakeup = false;
        boolean hasExternalIp = false;
        boolean hasMycloudnas = false;
        boolean hasDdns = false;
        boolean hasLocalhostPort = false;
        // sessionLength becomes the latch count, so it must equal the number of tasks started plus
        // any slot released by hand; a mismatch would make the await below run into its 30 second
        // limit.
        int sessionLength = 0;

        // Local IPs are probed only on CONNECTIVE_TYPE_WIFI_ETHERENT or without a context.
        if( mContext == null || QCL_NetworkCheck.getConnectiveType(mContext) == QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI_ETHERENT){
            needWakeup = true;
            sessionLength += currentServer.getLocalIP().size();
        }

        if(currentServer.getExternalIP() != null && !currentServer.getExternalIP().isEmpty()){
            hasExternalIp = true;
            sessionLength++;
        }

        if(currentServer.getMycloudnas() != null && !currentServer.getMycloudnas().isEmpty()){
            hasMycloudnas = true;
            sessionLength++;
        }

        if(currentServer.getDDNS() != null && !currentServer.getDDNS().isEmpty()){
            hasDdns = true;
            sessionLength++;
        }
        if(currentSession != null && currentSession.getServerHost() != null &&
                currentSession.getServerHost().equalsIgnoreCase("127.0.0.1") &&
                currentSession.getPort() != null && !currentSession.getPort().isEmpty()){
            hasLocalhostPort = true;
            sessionLength++;
        }

        List<VerifySessionTask> verifiedTaskList = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(sessionLength);
        // External IP, Mycloudnas and DDNS are verified on the WAN port and local IPs on the LAN
        // port; both follow the server's SSL flag as described at getVerifyPort.
        int wanHttpPort = getVerifyPort(currentServer, currentServer.getSSL().equals("1") , true);
        int lanPort = getVerifyPort(currentServer, currentServer.getSSL().equals("1") , false);

        if (needWakeup && currentServer.getLocalIP() != null) {
            for (Map.Entry<String, String> entry : currentServer.getLocalIP().entrySet()) {
                verifiedTaskList.add(new VerifySessionTask(countDownLatch, currentSession, entry.getValue(), lanPort));
            }
        }
        if(hasExternalIp){
                verifiedTaskList.add(new VerifySessionTask(countDownLatch, currentSession, currentServer.getExternalIP(), wanHttpPort));
        }
        if( hasMycloudnas ){
            verifiedTaskList.add(new VerifySessionTask(countDownLatch, currentSession, currentServer.getMycloudnas(), wanHttpPort));
        }

        if( hasDdns ){
            verifiedTaskList.add(new VerifySessionTask(countDownLatch, currentSession, currentServer.getDDNS(), wanHttpPort));
        }

        if( hasLocalhostPort ){
            try {
                String localhostPort = "";
                // A stored port such as ":12345" has its leading colon stripped before parsing. A
                // port that still fails to parse starts no task, and its latch slot is released by
                // hand so the count stays right.
                if(currentSession.getPort().startsWith(":")){
                    localhostPort = currentSession.getPort().substring(1);
                } else {
                    localhostPort = currentSession.getPort();
                }
                DebugLog.log("ping check cloudlink!!! > " + localhostPort);
                verifiedTaskList.add(new VerifySessionTask(countDownLatch, currentSession, currentSession.getServerHost(),
                        Integer.parseInt(localhostPort)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                countDownLatch.countDown();
            }
        }

        // All tasks run concurrently. Each counts the latch down once when its verify call ends,
        // and a successful one drains the latch so the await below returns at once.
        for( int i = 0; i < verifiedTaskList.size(); i++ )
            verifiedTaskList.get(i).start();

        final List<VerifySessionTask> taskList = verifiedTaskList;

        // Cancelling the controller interrupts every task, and each task's interrupt also cancels
        // that task's own controller.
        QBW_CommandResultController.CancelCallback cancelCallback = new QBW_CommandResultController.CancelCallback() {
            @Override
            public void onCancel() {
                DebugLog.log("Cancel all verify session tasks");
                if(taskList != null) {
                    for( int i = 0; i < taskList.size(); i++ ){
                        taskList.get(i).interrupt();
                    }
                }
            }
        };
        if (controller != null)
            controller.addCancelCallback(cancelCallback);

        boolean isAnyBodyVerified = false;

        long startToAwait = System.currentTimeMillis();
        // The await result is not checked: after at most 30 seconds the tasks are inspected as
        // they stand, and one that has not finished counts as not verified.
        countDownLatch.await(30, TimeUnit.SECONDS);

        DebugLog.log("Verifying - countDownLatch is over, size:" + sessionLength);
        DebugLog.log("180321 - await lock time:" + (System.currentTimeMillis() - startToAwait) + ", sid:"+ ((currentSession != null)?currentSession.getSid():""));

        // Only the first verified task in list order is used, so with several successes local IPs
        // win over external IP, Mycloudnas, DDNS and localhost in that order. Every other task,
        // finished or not, is interrupted.
        for( int i = 0; i < verifiedTaskList.size(); i++ ) {
            VerifySessionTask task = verifiedTaskList.get(i);
            if( !isAnyBodyVerified && task.isUserVerified() && !task.isInterrupted() ){

                // The address from QCL_NetworkCheck.getIPAddress(true), or from
                // getIPAddress(false) when that is empty, becomes the session's device IP, which
                // acquireSession later passes to sameDomain.
                String ipaddr = QCL_NetworkCheck.getIPAddress(true);
                if(ipaddr.equals(""))
                    ipaddr = QCL_NetworkCheck.getIPAddress(false);

                QCL_Session verifiedSession = task.getVerifiedSession();
                currentSession.setServerHost(verifiedSession.getServerHost());
                currentSession.setPortInt(verifiedSession.getPortInt());
                currentSession.setDeviceIP(ipaddr);
                currentServer.setLastConnectAddr(verifiedSession.getServerHost());
                currentServer.setLastConnectType(task.getLastConnectedType());
                if(mContext != null){
                    DebugLog.log("180321 - Get new ip with the same sid: " + currentSession.getServerHost());
                    showToastInDebugMode("Only Change IP to:" + currentSession.getServerHost());

                    Intent intent = new Intent("com.lanmetro.base.ui.ConnectionChangedAction");
                    intent.putExtra("qbu connection changed SERVER", currentServer);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                }
                // The auth layer is told of the session's new host and port so later requests use
                // the address that just verified.
                if(mAuthAPI != null)
                    mAuthAPI.updateQDKServerInfo(currentSession);
                isAnyBodyVerified = true;
            } else {
                task.interrupt();
            }
        }
        // The cancel callback is removed before returning so a later cancel of the controller no
        // longer reaches these tasks.
        verifiedTaskList.clear();
        if (controller != null)
            controller.removeCancelCallback(cancelCallback);

        return isAnyBodyVerified;
    }

    /**
     * With manual ports it returns the user's external or internal port. With auto port it picks
     * the stored external or internal HTTPS or HTTP port matching isSsl and falls back to the user
     * port when that value is zero or less. Example: SSL on, WAN, stored external HTTPS port 0 and
     * user external port "8443" gives 8443. A non-numeric user port throws NumberFormatException
     * to the caller.
     */
    private int getVerifyPort(QCL_Server currentServer, boolean isSsl, boolean isWanPort){
        if( !currentServer.isUseAutoPort() ){
            return (isWanPort)? Integer.parseInt(currentServer.getUserInputExternalPort()) : Integer.parseInt(currentServer.getUserInputInternalPort());
        }
        int port = -1;

        if( isSsl ) {
            if(isWanPort)
                port = (currentServer.getExternalHttpsPort() > 0)?currentServer.getExternalHttpsPort() : port;
            else
                port  = (currentServer.getInternalHttpsPort() > 0)?currentServer.getInternalHttpsPort() : port;
        }else { // non ssl
            if(isWanPort)
                port = (currentServer.getExternalHttpPort() > 0)?currentServer.getExternalHttpPort() : port;
            else
                port  = (currentServer.getInternalHttpPort() > 0)?currentServer.getInternalHttpPort() : port;
        }
        if(port <= 0)
            port = (isWanPort)? Integer.parseInt(currentServer.getUserInputExternalPort()) : Integer.parseInt(currentServer.getUserInputInternalPort());
        return port;
    }

    /**
     * Drops one session from the cache by sid without logging out. The map is found through the
     * session's own server, so a session whose server is null maps to the empty key.
     */
    public void removeSession(QCL_Session session) {
        if (session == null) {
            return;
        }
        try {
            LinkedHashMap<String, QCL_Session> sessions;
            sessions = mServerUidToSessionsMap.get(getSessiomMapKey(session.getServer()));
            if((sessions != null)) {
                sessions.remove(session.getSid());
                mServerUidToSessionsMap.put(getSessiomMapKey(session.getServer()), sessions);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Forgets every cached session of the server without logging out. When the server's entry is
     * missing or already empty nothing changes, so an empty inner map can stay in the cache.
     */
    public void removeAllSession(QCL_Server server) {
        if (server == null) {
            return;
        }
        try {
            LinkedHashMap<String, QCL_Session>  sessions = mServerUidToSessionsMap.get(getSessiomMapKey(server));
            if( sessions != null && sessions.size() != 0){
                sessions.clear();
                mServerUidToSessionsMap.remove(getSessiomMapKey(server));
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }
    /**
     * This method is used to remove all session and Station
     * 
     * @return Status code: SUCCESS.
     */
    public int removeAll(QBW_CommandResultController controller) {
        // Clears each inner map and then the outer map without logging out; an exception is
        // printed and SUCCESS is still returned.
        try {
            Iterator<ConcurrentHashMap.Entry<String, LinkedHashMap<String, QCL_Session>>> it = mServerUidToSessionsMap.entrySet().iterator();
            while (it.hasNext()) {
                LinkedHashMap<String, QCL_Session> sessions = ((ConcurrentHashMap.Entry<String, LinkedHashMap<String, QCL_Session>>) it.next()).getValue();
                sessions.clear();
            }
            if (mServerUidToSessionsMap != null) {
                mServerUidToSessionsMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SUCCESS;
    }

    /**
     * This method is used to release the given session of a server by doing logout from the session.
     * 
     * @param server Server object.
     * @param session the session to release.
     * 
     * @return Status code: INVALID_PARAM, NOT_FOUND, SUCCESS.
     */
    
    public synchronized int releaseSession(QCL_Server server, QCL_Session session, QBW_CommandResultController controller) {
        // Synchronized on the manager, so concurrent releases run one after another. A session
        // with a sync sid is logged out of that first, then logged out by sid, then dropped from
        // the cache; the server's entry is removed once its last session is gone. The sid of the
        // passed session is what is looked up, so a different object with the same sid releases
        // the cached one.
        if (server == null) {
            return INVALID_PARAM;
        }
        LinkedHashMap<String, QCL_Session> sessions = mServerUidToSessionsMap.get(getSessiomMapKey(server));
        if ((sessions != null) && sessions.size() != 0) {
            QCL_Session session2 = sessions.get(session.getSid());
            if (session2 == null) {
                return NOT_FOUND;
            }
            if ((session2.getQsyncSid() != null) && (session2.getQsyncSid().length() > 0)) {
                this.mAuthAPI.qsyncLogout(session2, controller);
            }
            if (session2.getSid() != null) {
                this.mAuthAPI.logout(session2, controller);
            }
            sessions.remove(session2.getSid());
            if (sessions.size() == 0) {
                mServerUidToSessionsMap.remove(getSessiomMapKey(server));
            }
            return SUCCESS;
        }
        return NOT_FOUND;
    }

    /**
     * Logs out every cached session of the server, newest first, the sync sid before the sid and
     * skipping empty ids, then clears and removes the server's entry; NOT_FOUND when the server
     * has no cached sessions.
     */
    public int releaseAllSessions(QCL_Server server, QBW_CommandResultController controller) {
        if (server == null) {
            return INVALID_PARAM;
        }
        LinkedHashMap<String, QCL_Session> sessions = mServerUidToSessionsMap.get(getSessiomMapKey(server));
        if ((sessions != null) && sessions.size() != 0) {
            synchronized (sessions) {
                List<String> keys = new ArrayList<>(sessions.keySet());
                Collections.reverse(keys);
                for (String key : keys) {
                    QCL_Session session = sessions.get(key);
                    if ((session != null) && (session.getQsyncSid() != null) && (session.getQsyncSid().length() > 0)) {
                        this.mAuthAPI.qsyncLogout(session, controller);
                    }
                    if ((session != null) && (session.getSid() != null) && (session.getSid().length() > 0)) {
                        this.mAuthAPI.logout(session, controller);
                    }
                }
            }
            sessions.clear();
            mServerUidToSessionsMap.remove(getSessiomMapKey(server));
            return SUCCESS;
        }
        return NOT_FOUND;
    }

    /**
     * This method is used to release all sessions of all servers.
     * 
     * @return Status code: SUCCESS.
     */
    public int releaseAll(QBW_CommandResultController controller) {
        // Holding the outer map's lock makes the get-or-create steps of checkSession and the
        // acquire methods wait until every session of every server has been logged out and
        // cleared.
        synchronized (mServerUidToSessionsMap) {
            Iterator<ConcurrentHashMap.Entry<String, LinkedHashMap<String, QCL_Session>>> it = mServerUidToSessionsMap.entrySet().iterator();
            while (it.hasNext()) {
                LinkedHashMap<String, QCL_Session> sessions = ((ConcurrentHashMap.Entry<String, LinkedHashMap<String, QCL_Session>>) it.next()).getValue();
                synchronized (sessions) {
                    List<String> keys = new ArrayList<>(sessions.keySet());
                    Collections.reverse(keys);
                    for (String key : keys) {
                        QCL_Session session = sessions.get(key);
                        if ((session != null) && (session.getQsyncSid() != null) && (session.getQsyncSid().length() > 0)) {
                            this.mAuthAPI.qsyncLogout(session, controller);
                        }
                        if ((session != null) && (session.getSid() != null) && (session.getSid().length() > 0)) {
                            this.mAuthAPI.logout(session, controller);
                        }
                    }
                }
                sessions.clear();
                continue;
            }
        }
        mServerUidToSessionsMap.clear();
        return SUCCESS;
    }

    private boolean isUserSessionCreated(QCL_Server server, QCL_Session session) {
        if (server == null) {
            return false;
        }
        if (session == null) {
            return false;
        }
        if (!server.getUsername().equals(session.getUsername())) {
            return false;
        }
        if (!server.getPassword().equals(session.getPassword())) {
            return false;
        }
        if (server.getSSL().equals("1") && session.getSSL().equals("http://")) {
            return false;
        }
        if (server.getSSL().equals("0") && session.getSSL().equals("https://")) {
            return false;
        }
        QCL_Server sessionServer = session.getServer();
        if (sessionServer == null) {
            return false;
        }
        if (server.equals(sessionServer)) {
            return true;
        }
        return false;
    }

    /**
     * This overload is used after a redirect: it logs in on the given item, or through the tunnel
     * for CloudLink items.
     */
    private QCL_Session createNewSession(QCL_Server server, QCL_IPInfoItem itemFromRedirect, LinkedHashMap<String, QCL_Session> sessions, QBW_CommandResultController controller) {
        // This empty session is what every early exit of the method returns.
        QCL_Session newSession = new QCL_Session();
        ArrayList<QCL_IPInfoItem> connectList = new ArrayList<>();
        if (sessions == null) {
            return newSession;
        }

        // With buildOemType 1 and a CloudLink item the address is a tunnel: the vlink controller
        // is fetched when the controller has none with a vlink ID, the device ID and cloud name
        // are copied into server, and the item keeps its given port or gets a freshly mapped local
        // port from TutkTunnelWrapper. Any other item goes through getValidConnectList, which
        // builds the list from that item.
        if (buildOemType == 1) {
            String hostNameVlink = QCL_QNAPCommonResource.getVlinkHostName(server);
            if (itemFromRedirect.getConnectIPType() == QCL_IPInfoItem.CloudLink) {
                if ((controller.getVlinkController() == null
                        || controller.getVlinkController().getCloudDeviceConnectionInfo() == null
                        || controller.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() <= 0)
                        && hostNameVlink != null && hostNameVlink.length() > 0) {
                    VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(server)
                            .setLoginStatusListener(this.mStatusListener).setContext(this.mContext).build(), controller, true);
                    if (vlinkController != null) {
                        controller.setVlinkController(vlinkController);
                    }
                }
                if (controller.getVlinkController() != null) {
                    server.setDeviceId(controller.getVlinkController().getSearchDeviceId());
                    if (controller.getVlinkController().getCloudDeviceConnectionInfo() != null) {
                        server.setMyqnapCloudFromCloud(QCL_QNAPCommonResource.getMyqnapcloudFromList(
                                controller.getVlinkController().getCloudDeviceConnectionInfo().getDdnsList()));
                    }
                    QBW_ServerController scontroller = new QBW_ServerController(this.mContext);
                    if (server.getMycloudnas() != null && !server.getMycloudnas().isEmpty()) {
                        scontroller.updateServerMyqnapcloudDDNS(server.getUniqueID(), server);
                    }
                }
                // The server's own port is what the tunnel maps; a non-numeric port throws
                // NumberFormatException into the caller's catch.
                int orgPort = Integer.parseInt(server.getPort());
                if (controller.getVlinkController() != null
                        && controller.getVlinkController().getCloudDeviceConnectionInfo() != null
                        && controller.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() > 0) {
                    if (itemFromRedirect.getPort() != null && !itemFromRedirect.getPort().isEmpty()) {
                        connectList.add(itemFromRedirect);
                    } else {
                        String vlinkId = controller.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId();
                        // Each tunnel call is wrapped in its own acquireSingletonObject and
                        // releaseSingletonObject pair. A mapped port of zero or less adds nothing,
                        // so the connect list stays empty and the empty session is returned below.
                        TutkTunnelWrapper.acquireSingletonObject().reconnect(vlinkId);
                        TutkTunnelWrapper.releaseSingletonObject();
                        int mappedPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkId, orgPort, server, this.mContext);
                        TutkTunnelWrapper.releaseSingletonObject();
                        if (mappedPort > 0) {
                            server.setVlinkId(controller.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId());
                            server.setMappedLocalPort(mappedPort);
                            itemFromRedirect.setPort(Integer.toString(mappedPort));
                            connectList.add(itemFromRedirect);
                        }
                    }
                }
            } else {
                connectList = getValidConnectList(server, null, false, itemFromRedirect, controller);
            }
        } else {
            connectList = getValidConnectList(server, null, false, itemFromRedirect, controller);
        }

        if (connectList.size() == 0) {
            return newSession;
        }
        if ((controller != null) && controller.isCancelled()) {
            return newSession;
        }

        // The whole probe-and-drain round holds mLoginPriorityQueue's monitor, so two logins
        // cannot mix their addresses in the shared queue and counter; both are reset before the
        // lock is released.
        synchronized (mLoginPriorityQueue) {
        VlinkController1_1 vlinkController = null;
        // Several addresses are probed in parallel and drained by processQueueTask, with a fresh
        // controller passed only to stop the probe threads; a single address is logged into
        // directly without probing.
        if (connectList.size() > 1) {
            int connectiveType = QCL_NetworkCheck.getConnectiveType(this.mContext);
            int maxCount = connectList.size();
            putValidAddressToQueue(server, connectList, LAN_WAIT_TIME, false, controller, new QBW_CommandResultController());
            newSession = processQueueTask(server,
                    (buildOemType == 1 && controller != null && controller.getVlinkController() != null) ? controller.getVlinkController() : null,
                    connectiveType, LAN_WAIT_TIME, maxCount, controller);
        } else {
            DebugLog.log("createNewSession2 QBW_SessionManager.login start");
            if (buildOemType == 1 && controller != null && controller.getVlinkController() != null) {
                vlinkController = controller.getVlinkController();
            }
            if (controller != null) {
                controller.reset();
            }
            newSession = this.mAuthAPI.login(new QBW_AuthInfo.Builder(this.mContext).setServer(server)
                    .setIPInfoList(connectList).setLoginStatusListener(this.mStatusListener).setVlinkController(vlinkController)
                    .setCheckUrl(false).build(), controller);
        }

        mLoginPriorityQueue.clear();
        hasResponseAddressCount = 0;
        }
        synchronized (sessions) {
            // On success the try-default-port flag is cleared on the returned server, on this
            // server and in the database, and the forwarded IP is filled in for tunnel sessions.
            if ((newSession != null) && (newSession.getSid().length() > 0)) {
                QCL_Server newServer = newSession.getServer();
                if (newServer != null) {
                    QBW_ServerController scontroller = new QBW_ServerController(this.mContext);
                    newServer.setTryDefaultPort(false);
                    server.setTryDefaultPort(false);
                    scontroller.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                }
                fillXForwardIpFromCloud(newSession, controller.getVlinkController());
            }

            DebugLog.log("createNewSession2 QBW_SessionManager.login end");

            // Codes in checkLoginError and checkhttpRequestError skip the sync-sid step and
            // caching; the code is passed through convertSpecialErrorcode before the session is
            // returned.
            if (!checkLoginError(controller.getErrorCode()) && !checkhttpRequestError(controller.getErrorCode())) {
                if ((controller != null) && controller.isCancelled()) {
                    return newSession;
                }

                // Error code 13 after login suppresses the reset and the getQsyncSid call, and is
                // set again afterwards so callers still see 13.
                boolean isFirmwareNeedToGetNewProtocol = true;
                if (controller != null && controller.getErrorCode() == 13)
                    isFirmwareNeedToGetNewProtocol = false;

                if ((newSession != null) && (newSession.getSid().length() > 0)) {
                    if ((controller != null) && controller.isCancelled()) {
                        return newSession;
                    }
                    // Firmware accepted by validNASFWversion against "4.0.0" gets a sync sid
                    // before the session is cached.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", newSession.getFirmwareVersion()) && isFirmwareNeedToGetNewProtocol) {
                        if (controller != null) {
                            controller.reset();
                            controller.setErrorCode(0);
                        }
                        (this.mAuthAPI).getQsyncSid(newSession, controller);
                    }
                    if (!isFirmwareNeedToGetNewProtocol)
                        controller.setErrorCode(13);

                    // Only sessions with a sid are cached, keyed by that sid; a repeated sid
                    // replaces the earlier entry.
                    sessions.put(newSession.getSid(), newSession);
                }
                return newSession;
            }
            controller.setErrorCode(convertSpecialErrorcode(server, controller.getErrorCode()));
            return newSession;
        }
    }

    /**
     * Tries to log in with the addresses that the ping threads put into the priority queue,
     * until one succeeds, a fatal error occurs, or the waiting time is over.
     */
    private QCL_Session processQueueTask(QCL_Server server, VlinkController1_1 vlinkController, int connectiveType,
                                         int waitSecMaxCount, int concurrentThreadSize, QBW_CommandResultController controller) {
        // returnSession is what comes back on timeout or exception; on cancel, on a final error
        // code or on success the login result itself is returned instead.
        QCL_Session returnSession = new QCL_Session();
        try {
            Date dateLogInit = new Date();
            long beginTime, endTime;
            // A cancelled controller sets returnNow so callers up the chain stop as well.
            if(controller != null && controller.isCancelled()){
                controller.setReturnNow(true);
                return returnSession;
            }
            if (controller != null) {
                controller.reset();
            }
            beginTime = dateLogInit.getTime();
            Date dateLog;
            DebugLog.log("QBW_SessionManager. start check queue -> ");
            boolean continueCheckQueue = true;

            String hostNameVlink = QCL_QNAPCommonResource.getVlinkHostName(server);
            // A server reachable through vlink waits longer: 360 seconds on CONNECTIVE_TYPE_3G and
            // 120 seconds otherwise, replacing the passed value.
            if ((hostNameVlink != null) && (!hostNameVlink.isEmpty()))
                waitSecMaxCount = (connectiveType == QCL_NetworkCheck.CONNECTIVE_TYPE_3G) ? INTERNET_TUTK_WAIT_TIME : INTERNAL_TUTK_WAIT_TIME;
            // The deadline is in milliseconds plus one. For example, 30 seconds gives 30001 ms,
            // and a vlink host on CONNECTIVE_TYPE_3G gives 360001 ms.
            int processTime = waitSecMaxCount * 1000 + 1;
            // vlinkControllertmp starts as the passed controller and takes the controller's vlink
            // controller once a probe thread has stored one there.
            VlinkController1_1 vlinkControllertmp = vlinkController;

            // Each pass takes at most one answered address. Status 128, when redirects are
            // supported, ends with code 129 and the redirect address and port on the controller;
            // status 65 ends with code 41 unless the server has isSslCertificatePass, in which
            // case the item is skipped; status 71 is skipped. Any other item is logged into on its
            // own.
            while (continueCheckQueue == true) {
                if ((controller != null) && controller.isCancelled()) {
                    controller.setReturnNow(true);
                    return returnSession;
                }
                continueCheckQueue = true;
                if (!mLoginPriorityQueue.isEmpty()) {
                    ArrayList<QCL_IPInfoItem> queueCheckIPList = new ArrayList<>();
                    QCL_IPInfoItem tempItem = mLoginPriorityQueue.poll();
                    if (tempItem == null)
                        continue;

                    if (needRedirect(tempItem.getUrlStatus())) {
                        controller.setErrorCode(129);
                        DebugLog.log("0824  Redirect!! :" + tempItem.getAddress());
                        controller.setReturnNow(true);
                        controller.setRedirectIpAddress(tempItem.getRedirectIpAddress());
                        controller.setRedirectPort(tempItem.getRedirectPort());
                        return new QCL_Session();
                    } else if(tempItem.getUrlStatus() == 65){
                        if( server.isSslCertificatePass() )
                            continue;
                        else {
                            controller.setErrorCode(41);
                            DebugLog.log("0824  CERTIFICATE!! :" + tempItem.getAddress());
                            controller.setReturnNow(true);
                            return new QCL_Session();
                        }
                    } else if(tempItem.getUrlStatus() == 71){
                        continue;
                    }

                    queueCheckIPList.add(tempItem);

                    if ((buildOemType == 1) && (controller.getVlinkController() != null) && (vlinkControllertmp == null)) {
                        vlinkControllertmp = controller.getVlinkController();
                    }
                    DebugLog.log("0824 ****************");
                    DebugLog.log("0824 QBW_SessionManager. login start by : " + tempItem.getAddress());
                    QCL_Session loginSession;
                    // Only buildOemType 1 passes a vlink controller to login; other values pass
                    // null.
                    if (buildOemType == 1) {
                        loginSession = this.mAuthAPI.login(new QBW_AuthInfo.Builder(this.mContext).setServer(server)
                            .setIPInfoList(queueCheckIPList).setLoginStatusListener(this.mStatusListener).setVlinkController(vlinkControllertmp).setCheckUrl(false).build(),
                            controller);
                    } else {
                        loginSession = this.mAuthAPI.login(new QBW_AuthInfo.Builder(this.mContext).setServer(server)
                            .setIPInfoList(queueCheckIPList).setLoginStatusListener(this.mStatusListener).setVlinkController(null).setCheckUrl(false).build(),
                            controller);
                    }
                    if ((loginSession != null) && (loginSession.getSid().length() > 0)) {
                        QCL_Server newServer = loginSession.getServer();
                        if(newServer != null) {
                            QBW_ServerController scontroller = new QBW_ServerController(this.mContext);
                            newServer.setTryDefaultPort(false);
                            server.setTryDefaultPort(false);
                            scontroller.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                        }

                        fillXForwardIpFromCloud(returnSession, controller.getVlinkController());
                    }
                    DebugLog.log("0824 QBW_SessionManager.login end by : " + tempItem.getAddress());
                    DebugLog.log("0824 ****************");
                    // Codes in checkLoginError, and 144, end the search at once with the failed
                    // session; any other failure moves on to the next answered address.
                    if ((controller != null) && controller.isCancelled()) {
                        controller.setReturnNow(true);
                        return loginSession;
                    } else if ((loginSession != null) && (checkLoginError(controller.getErrorCode()) ||
                            controller.getErrorCode() == 144)) {
                        DebugLog.log("0824 QBW_SessionManager.login false get error code return, errorCode:" + controller.getErrorCode());
                        controller.setReturnNow(true);
                        return loginSession;
                    } else if (loginSession != null && loginSession.getSid().length() > 0) {
                        DebugLog.log("QBW_SessionManager.login succeed!!!!!!!!!!   > break: " + tempItem.getAddress() + ":" + tempItem.getPort());
                        return loginSession;
                    }
                }
                dateLog = new Date();
                endTime = dateLog.getTime();
                // Keeps looping while isContinueLogin holds and items remain, or while the
                // deadline has not passed and not every probe has reported. Example: 3 addresses
                // and 30 s. After all 3 report the counter goes to 4 and one more pass runs; at
                // the next check the loop ends unless isContinueLogin is set and items remain,
                // even well before 30 s.
                if (((controller.isContinueLogin() && !mLoginPriorityQueue.isEmpty()) || (((int) (endTime - beginTime) < processTime) && (hasResponseAddressCount <= concurrentThreadSize)))) {
                    if (hasResponseAddressCount == concurrentThreadSize) {
                        hasResponseAddressCount++;
                    }

                    // While nothing has answered, each pass sleeps 50 ms and shows the preparing
                    // text, so the queue is polled about twenty times per second.
                    if (mLoginPriorityQueue.isEmpty()) {
                        SystemClock.sleep(50);
                        if (this.mStatusListener != null) {
                            this.mStatusListener.notifyConnectionTypeChange(this.mContext.getString(R.string.preparing));
                        }
                    }
                    continue;
                } else {
                    DebugLog.log("0824 timeput : processTime> " + processTime);
                    DebugLog.log("0824 timeput : processTimeWaitCount> " + processTime);
                    continueCheckQueue = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnSession;
    }

    /**
     * Completes a two-step login on the controller's last connection IP, port and types, without
     * probing. On success the session gets the try-default-port and forwarded IP handling, a sync
     * sid for firmware from "4.0.0" unless the code is 13, and is cached under its sid. Errors
     * from checkLoginError or checkhttpRequestError are converted by convertSpecialErrorcode and
     * the session returned uncached. The result also stays in sessionTwoStep.
     */
    private QCL_Session createNewSessionTwoStepVerification(QCL_Server server, LinkedHashMap<String, QCL_Session> sessions, QBW_CommandResultController controller, int verifyType) {
        DebugLog.log("createNewSessionTwoStepVerification");
        if (sessions == null)
            return sessionTwoStep;

        DebugLog.log("createNewSessionTwoStepVerification ctx.isCancelled() = " + controller.isCancelled());

        if ((controller != null) && (controller.isCancelled())) {
            return sessionTwoStep;
        }

        DebugLog.log("createNewSessionTwoStepVerification QBW_SessionManager.login start");
        if (controller != null) {
            controller.reset();
        }

        synchronized (sessions) {
            VlinkController1_1 vlinkController = null;
            // The vlink controller comes from the controller when it has one, otherwise from
            // QBW_CloudLinkInfoManager by server.
            if (buildOemType == 1) {
                if (controller.getVlinkController() != null)
                    vlinkController = controller.getVlinkController();
                else
                    vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkControllerByServer(server);
            }

            if (controller != null) {
                controller.reset();
            }

            ArrayList<QCL_IPInfoItem> connectList = new ArrayList<>();
            // The single item reuses the controller's last connection address, port, IP type and
            // port type, so no other address is tried.
            connectList.add(new QCL_IPInfoItem(controller.getLastConnectionIP(), controller.getLastConnectionPort(), -1, controller.getLastConnectIPType(), controller.getLastConnectPortType(), true, false));

            sessionTwoStep = this.mAuthAPI.loginTwoStepVerification(new QBW_AuthInfo.Builder(this.mContext).setServer(server).setIPInfoList(connectList)
                    .setLoginStatusListener(this.mStatusListener).setVlinkController(vlinkController).setCheckUrl(false).build(), controller, verifyType);

            DebugLog.log("sessionTwoStep = " + sessionTwoStep);

            DebugLog.log("createNewSession2 QBW_SessionManager.login end");

            if (sessionTwoStep != null && sessionTwoStep.getSid().length() > 0) {
                QCL_Server newServer = sessionTwoStep.getServer();
                if (newServer !=null) {
                    QBW_ServerController scontroller = new QBW_ServerController(this.mContext);
                    newServer.setTryDefaultPort(false);
                    server.setTryDefaultPort(false);
                    scontroller.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                }
                fillXForwardIpFromCloud(sessionTwoStep, controller.getVlinkController());
            }

            if (checkLoginError(controller.getErrorCode()) || checkhttpRequestError(controller.getErrorCode())){
                controller.setErrorCode(convertSpecialErrorcode(server, controller.getErrorCode()));
                return sessionTwoStep;
            }

            if ((controller != null) && controller.isCancelled()) {
                return sessionTwoStep;
            }

            boolean isFirmwareNeedToGetNewProtocol = true;
            if (controller != null && controller.getErrorCode() == 13)
                isFirmwareNeedToGetNewProtocol = false;

            if ((sessionTwoStep != null) && (sessionTwoStep.getSid().length() > 0)) {

                if ((controller != null) && controller.isCancelled()) {
                    return sessionTwoStep;
                }

                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", sessionTwoStep.getFirmwareVersion()) && isFirmwareNeedToGetNewProtocol) {
                    if (controller != null) {
                        controller.reset();
                        controller.setErrorCode(0);
                    }
                    (this.mAuthAPI).getQsyncSid(sessionTwoStep, controller);
                }
                if (!isFirmwareNeedToGetNewProtocol)
                    controller.setErrorCode(13);

                sessions.put(sessionTwoStep.getSid(), sessionTwoStep);
            }
        }
        return sessionTwoStep;
    }

    /**
     * Logs in on one address chosen by the server's remembered first priority: 1 local IPs on
     * WIFI_ETHERENT, or the host if it is a LAN-side external IP; 3 Mycloudnas; 7 DDNS; 2 the
     * external IP; 4, with buildOemType 1, the CloudLink item on a freshly mapped port; 0 the host
     * itself. Manual-port servers get items from QCL_LoginUtil.getConnetItem, auto-port ones use
     * server.getPort(). Items are appended to the caller's connectList; null comes back when
     * nothing was added.
     */
    private QCL_Session connectFirstPriority(QCL_Server server, VlinkController1_1 vlinkController, ArrayList<QCL_IPInfoItem> connectList, QBW_CommandResultController controller) {
        QCL_Session returnSession = null;
        int connectPriority = server.getLoginFirstPriority();
        String baseHost = server.getHost();
        
        // With buildOemType 1 a non-empty host is replaced by getFullHostName before it is used as
        // an address.
        if (buildOemType == 1 && !baseHost.isEmpty()) {
           baseHost = QCL_QNAPCommonResource.getFullHostName(server);
        }

        if (connectPriority == 1) { // test lan first-> use local IP
            boolean hasLANIP = false;
            for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
                String localip = entry.getValue();
                // Local IPs are used only on CONNECTIVE_TYPE_WIFI_ETHERENT. Otherwise a host that
                // is itself a LAN-side address is tried instead.
                if (QCL_NetworkCheck.getConnectiveType(this.mContext) == QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI_ETHERENT) {
                    if(!server.isUseAutoPort())
                        connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, localip, true, 1, true));
                    else
                        connectList.add(new QCL_IPInfoItem(localip, server.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false));
                    hasLANIP = true;
                }
            }
            // The host is tried as a LAN item only when no local IP was added and
            // checkIsLanExternalIP accepts it.
            if (!hasLANIP &&
                    QCL_QNAPCommonResource.checkIsLanExternalIP(baseHost)) {
                if(!server.isUseAutoPort())
                    connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, baseHost, true, 1, true));
                else
                    connectList.add(new QCL_IPInfoItem(baseHost, server.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false));
            }

        } else if (connectPriority == 3) { // test myqnapcloud first-> use myqnapcloud
            if(!server.isUseAutoPort()) {
                // Mycloudnas is typed as myQNAPcloud only with buildOemType 1; other values type
                // it as DDNS, with 7 in place of 3 for manual ports.
                if(buildOemType == 1)
                    connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, server.getMycloudnas(), true, 3, false));
                else
                    connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, server.getMycloudnas(), true, 7, false));
            } else {
                if(buildOemType == 1)
                    connectList.add(new QCL_IPInfoItem(server.getMycloudnas(), server.getPort(), -1, QCL_IPInfoItem.myQNAPcloud, QCL_IPInfoItem.ExternalPort, true, false));
                else
                    connectList.add(new QCL_IPInfoItem(server.getMycloudnas(), server.getPort(), -1, QCL_IPInfoItem.DDNS, QCL_IPInfoItem.ExternalPort, true, false));
            }
        } else if (connectPriority == 7) {
            if(!server.isUseAutoPort()) {
                connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, server.getDDNS(), true, 7, false));
            } else {
                connectList.add(new QCL_IPInfoItem(server.getDDNS(), server.getPort(), -1, QCL_IPInfoItem.DDNS, QCL_IPInfoItem.ExternalPort, true, false));
            }
        } else if (connectPriority == 2) { // test wan first-> use WAN IP
            if(!server.isUseAutoPort()) {
                connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, server.getExternalIP(), true, 2, false));
            } else {
                connectList.add(new QCL_IPInfoItem(server.getExternalIP(), server.getPort(), -1, QCL_IPInfoItem.WANIP, QCL_IPInfoItem.ExternalPort, true, false));
            }
        } else if (connectPriority == 4 && buildOemType == 1) {
            // test vlink first
            QCL_IPInfoItem item = new QCL_IPInfoItem("myQNAPcloud Link", "", -1, QCL_IPInfoItem.CloudLink, QCL_IPInfoItem.MappedPort, true, false);
            vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(server).setLoginStatusListener(this.mStatusListener).setContext(this.mContext).build(), controller, true);
            if (vlinkController != null)
                server.setDeviceId(vlinkController.getSearchDeviceId());
            int orgPort = Integer.parseInt(server.getPort());
            // -2 marks that no mapping was made; without a vlink ID or with a mapping of zero or
            // less the item keeps its empty port.
            int mappedPort = -2;
            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo().getVlinkId().length() > 0) {
                TutkTunnelWrapper.acquireSingletonObject().reconnect(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                TutkTunnelWrapper.releaseSingletonObject();
                mappedPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkController.getCloudDeviceConnectionInfo().getVlinkId(), orgPort, new QCL_Server(server), this.mContext);
                TutkTunnelWrapper.releaseSingletonObject();
                if (mappedPort > 0) {
                    server.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    server.setMappedLocalPort(mappedPort);
                    item.setPort(Integer.toString(mappedPort));
                }
            }
            connectList.add(item);
        } else {
            // Priorities other than those above add nothing, so no login is attempted and null is
            // returned.
            if (connectPriority == 0) {
                // use the host itself
                if(!server.isUseAutoPort()) {
                    connectList.add(QCL_LoginUtil.getConnetItem(server, baseHost, baseHost, true, 0, false));
                } else {
                    connectList.add(new QCL_IPInfoItem(baseHost, server.getPort(), -1, QCL_IPInfoItem.UNKNOWN, QCL_IPInfoItem.InternalPort, true, false));
                }
            }
        }
        // log in with the prepared connect list
        if (connectList.size() > 0) {
            returnSession = this.mAuthAPI.login(new QBW_AuthInfo.Builder(this.mContext).setServer(server)
                    .setVlinkController(vlinkController).setIPInfoList(connectList).setLoginStatusListener(this.mStatusListener)
                    .setCheckUrl(false).build(), controller);

            // The try-default-port flag is cleared only after a login with a sid, both in memory
            // and in the database.
            if ((returnSession != null) && (returnSession.getSid().length() > 0)) {
                QCL_Server newServer = returnSession.getServer();
                if(newServer != null) {
                    QBW_ServerController scontroller = new QBW_ServerController(this.mContext);
                    newServer.setTryDefaultPort(false);
                    server.setTryDefaultPort(false);
                    scontroller.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                }
                fillXForwardIpFromCloud(returnSession, controller.getVlinkController());
            }
        }
        return returnSession;
    }

    /**
     * Main login path. With a remembered first priority and nothing tried yet,
     * connectFirstPriority runs first and a success is cached and returned after the sync-sid
     * step. Otherwise, or when it fails without a final code, getValidSession probes every
     * address. With buildOemType 1 a tunnel session on WIFI_ETHERENT is retried on LAN only, and a
     * failed login with a vlink host is retried, each only when retryLogin sees new IPs or changed
     * ports. A successful session is cached under its sid.
     */
    private QCL_Session createNewSession(QCL_Server server, LinkedHashMap<String, QCL_Session> sessions, QBW_CommandResultController controller, boolean checkCert) {
        QCL_Session newSession = new QCL_Session();
        if (controller != null) {
            if (controller.isCancelled()) {
                return newSession;
            }
        }else{
            // A missing controller is replaced by a fresh one, so the rest of the method can read
            // error codes and flags without null checks.
            controller = new QBW_CommandResultController();
        }
        if (sessions == null) {
            return newSession;
        }

        // Both locks are held for the whole login: the queue lock keeps other rounds out of the
        // shared queue and counter, and the inner map lock makes other callers for the same server
        // wait.
        synchronized (mLoginPriorityQueue) {
        synchronized (sessions) {
            ArrayList<QCL_IPInfoItem> connectList = new ArrayList<>();
            VlinkController1_1 vlinkController = null;
            if (buildOemType == 1) {
               vlinkController = controller.getVlinkController();
            }

            mLoginPriorityQueue.clear();
            hasResponseAddressCount = 0;
            // A server with nothing tried yet and isRememberLoginFirstPriority gets a direct login
            // on its preferred address before any probing.
            if (server.getAlreadytryList().size() == 0 && server.isRememberLoginFirstPriority()) { // first login
                DebugLog.log("createNewSession - connectFirstPriority");
                newSession = connectFirstPriority(server, vlinkController, connectList, controller);
                // A final login or HTTP error from that attempt ends the call: the converted code
                // is returned without probing other addresses.
                if (controller != null && controller.isCancelled()) {
                    return newSession;
                } else if ((newSession != null) && (checkLoginError(controller.getErrorCode()) ||
                        checkhttpRequestError(controller.getErrorCode()))) {
                    controller.setErrorCode(convertSpecialErrorcode(server, controller.getErrorCode()));
                    return newSession;
                }

                boolean isFirmwareNeedToGetNewProtocol = true;
                if (controller != null && controller.getErrorCode() == 13)
                    isFirmwareNeedToGetNewProtocol = false;

                if ((controller != null) && controller.isCancelled()) {
                    return newSession;
                }

                if ((newSession != null) && (newSession.getSid().length() > 0)) {
                    boolean currentVersion = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", newSession.getFirmwareVersion());
                    if (currentVersion) {
                        if (isFirmwareNeedToGetNewProtocol && (controller != null)) {
                            controller.reset();
                            controller.setErrorCode(0);
                        }
                        (this.mAuthAPI).getQsyncSid(newSession, controller);
                    }
                    if (!isFirmwareNeedToGetNewProtocol)
                        controller.setErrorCode(13);
                    sessions.put(newSession.getSid(), newSession);
                    return newSession;
                }
                // A vlink controller found during the first attempt is carried over to the probe
                // round.
                if ((buildOemType == 1) && controller.getVlinkController() != null && vlinkController == null)
                    vlinkController = controller.getVlinkController();
            }

            if ((controller != null) && controller.isCancelled()) {
                return newSession;
            }

            DebugLog.log("prepareConnectList start");
            if(DebugLog.getEnable() && this.mStatusListener != null){
                this.mStatusListener.notifyConnectionTypeChange("prepare Connect List");
            }
            
            // Cleared before probing; a tunnel thread sets it when the tunnel reports local IPs
            // the server did not have, which makes retryLogin run getValidSession again.
            controller.setGetNewIPs(false);
            // Probes every address of the server and logs into the first one that answers, as
            // described at getValidSession.
            newSession = getValidSession(server, vlinkController, false, true, controller);
            
            // Queue and counter are reset so any retry below starts with an empty queue.
            mLoginPriorityQueue.clear();
            hasResponseAddressCount = 0;

            // returnNow means a cancel, a redirect, a certificate code or a final login error
            // ended the round; that result is returned unchanged.
            if( controller != null && controller.isReturnNow() )
                return newSession;

            if (buildOemType == 1) {
                int connectiveType = QCL_NetworkCheck.getConnectiveType(this.mContext);
                if( controller != null && controller.getVlinkController() != null && vlinkController == null)
                    vlinkController = controller.getVlinkController();

                if ((newSession != null) && (newSession.getSid().length() > 0)) {
                    // A session made through the local tunnel on CONNECTIVE_TYPE_WIFI_ETHERENT is
                    // retried on LAN addresses only, and replaced only if that retry succeeds.
                    if (connectiveType == QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI_ETHERENT &&
                            server.getLastConnectAddr() != null && !server.getLastConnectAddr().isEmpty() &&
                            server.getLastConnectAddr().equals("127.0.0.1")) {
                        QCL_Session tempSession = new QCL_Session();
                        tempSession = retryLogin(server, vlinkController, true, false, controller);
                        if( controller != null && controller.isReturnNow() )
                            return tempSession;
                        if ((tempSession != null) && (tempSession.getSid().length() > 0)) {
                           newSession = tempSession;
                        } 
                    }
                } else {
                    // After a failed round, a server with a vlink host name is retried on all
                    // addresses; without one the failure stands.
                    String hostNameVlink = QCL_QNAPCommonResource.getVlinkHostName(server);
                    if ((hostNameVlink != null) && (hostNameVlink.length() > 0)) {
                        newSession = retryLogin(server, vlinkController, false, false, controller);
                        if( controller != null && controller.isReturnNow() )
                            return newSession;
                    } else {
                        DebugLog.log("second run no vlinkHostName");
                    }
                }
            }

            DebugLog.log("finish login process ========================================!!!");

            // Here getQsyncSid runs for firmware from "4.0.0" whether or not code 13 was seen; 13
            // only prevents the reset before it and is not set again afterwards.
            boolean isFirmwareNeedToGetNewProtocol = true;
            if( controller != null )
                if( controller.getErrorCode() == 13)
                    isFirmwareNeedToGetNewProtocol = false;
                else // if the error code is other, get the new protocol and sid
                    isFirmwareNeedToGetNewProtocol = true;

            if ((newSession != null) && (newSession.getSid().length() > 0)) {
                if( controller != null && controller.isCancelled() ){
                    return newSession;
                } else if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", newSession.getFirmwareVersion())) {
                    if( isFirmwareNeedToGetNewProtocol && controller != null ){
                        controller.reset();
                        controller.setErrorCode(0);
                    }
                    (this.mAuthAPI).getQsyncSid(newSession, controller);
                }
                sessions.put(newSession.getSid(), newSession);
            }
            return newSession;
        }
        }
    }

    /**
     * Runs getValidSession again only when the last round found new IPs, or when, for auto-port
     * servers with buildOemType 1, checkPortChange sees ports different from those the last
     * connect list used; otherwise it returns an empty session.
     */
    private QCL_Session retryLogin(QCL_Server server, VlinkController1_1 vlinkController, boolean onlyLAN, boolean checkStationAvailable, QBW_CommandResultController controller) {
        QCL_Session tempSession = new QCL_Session();
        boolean isPortChanged = false;
        if(server.isUseAutoPort() && (buildOemType == 1)){
            isPortChanged = checkPortChange(server, vlinkController, controller);
        }
        if( controller.isGetNewIPs() || isPortChanged ){
            tempSession = getValidSession(server, vlinkController, onlyLAN, checkStationAvailable, controller);
        }

        return tempSession;
    }

    /**
     * Recomputes the internal and external ports as getValidConnectList does and compares them
     * with the ones stored on the controller. Tunnel-reported ports come first, then the server's
     * stored HTTPS or HTTP ports, then the user ports when the value is zero or less. Example:
     * stored internal "8080" and tunnel internal port 8081 gives true. When no usable vlink
     * controller exists, a lookup result is stored on the controller while this call continues
     * with the server's stored ports.
     */
    private boolean checkPortChange(final QCL_Server server, VlinkController1_1 vlinkController, QBW_CommandResultController controller){
        boolean isPortChanged = true;
        String intrePort = server.getPort();
        String externalPort = intrePort;
        if( !server.isUseAutoPort() ){
            intrePort = server.getUserInputInternalPort();
            externalPort = server.getUserInputExternalPort();

        } else {
            if(buildOemType != 1){
                vlinkController = null;
            } else {
                if (vlinkController == null) {
                    if ( controller.getVlinkController() != null &&
                            controller.getVlinkController().getCloudDeviceConnectionInfo() != null &&
                            controller.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() > 0 )
                        vlinkController = controller.getVlinkController();
                    else {
                        controller.setVlinkController(QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(server).setLoginStatusListener(this.mStatusListener).setContext(this.mContext).build(), controller, true));
                    }
                }
            }

            if (vlinkController != null){
                if(server.getSSL().equals("1")){
                    int tempPort = vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort();
                    if(tempPort > 0)
                        externalPort = Integer.toString(tempPort);
                    else if(server.getExternalHttpsPort() > 0)
                        externalPort = Integer.toString(server.getExternalHttpsPort());

                    tempPort = vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort();
                    if(tempPort > 0)
                        intrePort = Integer.toString(tempPort);
                    else if(server.getInternalHttpsPort() > 0)
                        intrePort = Integer.toString(server.getInternalHttpsPort());

                } else {
                    int tempPort = vlinkController.getCloudDeviceConnectionInfo().getExternalPort();
                    if(tempPort > 0)
                        externalPort = Integer.toString(tempPort);
                    else if(server.getExternalHttpPort() > 0)
                        externalPort = Integer.toString(server.getExternalHttpPort());

                    tempPort = vlinkController.getCloudDeviceConnectionInfo().getInternalPort();
                    if(tempPort > 0)
                        intrePort = Integer.toString(tempPort);
                    else if(server.getInternalHttpPort() > 0)
                        intrePort = Integer.toString(server.getInternalHttpPort());
                }
            } else {
                if(server.getSSL().equals("1")){
                    if(server.getExternalHttpsPort() > 0)
                        externalPort = Integer.toString(server.getExternalHttpsPort());
                    if(server.getInternalHttpsPort() > 0)
                        intrePort = Integer.toString(server.getInternalHttpsPort());
                } else {
                    if(server.getExternalHttpPort() > 0)
                        externalPort = Integer.toString(server.getExternalHttpPort());
                    if(server.getInternalHttpPort() > 0)
                        intrePort = Integer.toString(server.getInternalHttpPort());
                }
            }
            // A non-numeric port throws NumberFormatException to the caller.
            if(Integer.parseInt(intrePort) <= 0)
                intrePort = server.getUserInputInternalPort();
            if(Integer.parseInt(externalPort) <= 0)
                externalPort = server.getUserInputExternalPort();
        }

        isPortChanged = ((!intrePort.equals(controller.getOrgInternalPort())) ||
                        !(externalPort.equals(controller.getOrgExternalPort())))? true : false;
        return isPortChanged;
    }

    /**
     * Builds the connect list, starts a probe per address and logs into answered addresses in
     * answer order until one works, a final code appears or the deadline passes: 30 s, or 120 or
     * 360 s with a vlink host. A server flagged isTVRemoteByAuto skips probing and its host and
     * port are queued directly. Returns the logged-in session, the failed session on a final code,
     * or an empty one on timeout; returnNow is set on every early exit except plain success.
     */
    private QCL_Session getValidSession(QCL_Server server, VlinkController1_1 vlinkController, boolean onlyLAN, boolean checkStationAvailable, QBW_CommandResultController controller) {
        QCL_Session findSession = new QCL_Session();
        int connectiveType = QCL_NetworkCheck.getConnectiveType(this.mContext);
        int maxCount;
        int maxWaitTime = LAN_WAIT_TIME;
 
        try{
            VlinkController1_1 vlinkControllertmp;
            if( server != null && server.isTVRemoteByAuto() ){
                QCL_IPInfoItem tempItem = new QCL_IPInfoItem(server.getHost(), server.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, false, false);
                tempItem.setAddress(server.getHost());
                tempItem.setPort(server.getPort());
                tempItem.setFirmware(QBW_LoginHelper.NO_FIRMWARE_RETURN);
                // Status 80 is not one the loop below treats specially, so this item is logged
                // into directly; NO_FIRMWARE_RETURN is set as its firmware.
                tempItem.setUrlStatus(80);
                mLoginPriorityQueue.add(tempItem);
                hasResponseAddressCount++;
                vlinkControllertmp = vlinkController;
                maxCount = 1;
            } else {
                ArrayList<QCL_IPInfoItem> connectList = new ArrayList<>();

                if( buildOemType != 1){
                    connectList = getValidConnectList(server, null, onlyLAN, null, controller);
                }else {
                    connectList = getValidConnectList(server, vlinkController, onlyLAN, null, controller);
                }

                server.getSSL().equals("1");
                // maxCount is the number of reports expected, which the loop compares with
                // hasResponseAddressCount.
                maxCount = connectList.size();
                putValidAddressToQueue(server, connectList, LAN_WAIT_TIME, checkStationAvailable, controller, new QBW_CommandResultController());

                if(buildOemType == 1 && controller != null && controller.getVlinkController() != null && vlinkController == null)
                    vlinkControllertmp = controller.getVlinkController();
                else
                    vlinkControllertmp = vlinkController;
            }

            Date dateLogInit = new Date();
            long beginTime, endTime;
            if(controller != null && controller.isCancelled()){
                controller.setReturnNow(true);
                return findSession;
            }
            if (controller != null) {
                controller.reset();
            }
            beginTime = dateLogInit.getTime();
            Date dateLog;
            DebugLog.log("QBW_SessionManager. start check queue -> ");
            boolean continueCheckQueue = true;

            String hostNameVlink = QCL_QNAPCommonResource.getVlinkHostName(server);
            if ((hostNameVlink != null) && (!hostNameVlink.isEmpty()))
                maxWaitTime = (connectiveType == QCL_NetworkCheck.CONNECTIVE_TYPE_3G) ? INTERNET_TUTK_WAIT_TIME : INTERNAL_TUTK_WAIT_TIME;
            int processTime = maxWaitTime * 1000 + 1;

            while (continueCheckQueue == true) {
                if ((controller != null) && controller.isCancelled()) {
                    controller.setReturnNow(true);
                    return findSession;
                }
                continueCheckQueue = true;
                if (!mLoginPriorityQueue.isEmpty()) {
                    ArrayList<QCL_IPInfoItem> queueCheckIPList = new ArrayList<>();
                    QCL_IPInfoItem tempItem = mLoginPriorityQueue.poll();
                    if (tempItem == null)
                        continue;

                    // Same per-item rules as in processQueueTask: 128 with redirect support ends
                    // with 129, 65 ends with 41 unless isSslCertificatePass, and 71 is skipped.
                    if (needRedirect(tempItem.getUrlStatus())) {
                        controller.setErrorCode(129);
                        DebugLog.log("0824  Redirect!! :" + tempItem.getAddress());
                        controller.setReturnNow(true);
                        controller.setRedirectIpAddress(tempItem.getRedirectIpAddress());
                        controller.setRedirectPort(tempItem.getRedirectPort());
                        return new QCL_Session();
                    }else if(tempItem.getUrlStatus() == 65){
                        if( server.isSslCertificatePass() )
                            continue;
                        else {
                            controller.setErrorCode(41);
                            DebugLog.log("0824  CERTIFICATE!! :" + tempItem.getAddress());
                            controller.setReturnNow(true);
                            return new QCL_Session();
                        }
                    } else if(tempItem.getUrlStatus() == 71){
                        continue;
                    }

                    queueCheckIPList.add(tempItem);

                    if(buildOemType == 1 && 
                            controller.getVlinkController() != null && 
                            vlinkControllertmp == null){
                         vlinkControllertmp = controller.getVlinkController();                     
                    }
                    DebugLog.log("0824 ****************");
                    DebugLog.log("0824 QBW_SessionManager. login start by : " + tempItem.getAddress());
                    QCL_Session loginSession;
                    if (buildOemType == 1) {
                        loginSession = this.mAuthAPI.login(new QBW_AuthInfo.Builder(this.mContext).setServer(server)
                                .setIPInfoList(queueCheckIPList).setLoginStatusListener(this.mStatusListener).setVlinkController(vlinkControllertmp).setCheckUrl(false).build(),
                                controller);
                    } else{
                        loginSession = this.mAuthAPI.login(new QBW_AuthInfo.Builder(this.mContext).setServer(server)
                            .setIPInfoList(queueCheckIPList).setLoginStatusListener(this.mStatusListener).setVlinkController(null).setCheckUrl(false).build(),
                            controller);  
                    }

                    DebugLog.log("0824 QBW_SessionManager.login end by : " + tempItem.getAddress());
                    DebugLog.log("0824 ****************");
                    if ((controller != null) && controller.isCancelled()) {
                        controller.setReturnNow(true);
                        return loginSession;
                    } else if ((loginSession != null) && (checkLoginError(controller.getErrorCode()))) {
                        DebugLog.log("0824 QBW_SessionManager.login false get error code return, errorCode:" + controller.getErrorCode());
                        controller.setReturnNow(true);
                        return loginSession;
                    } else if (loginSession != null && loginSession.getSid().length() > 0) {
                        DebugLog.log("QBW_SessionManager.login succeed!!!!!!!!!!   > break: " + tempItem.getAddress() + ":" + tempItem.getPort());
                        return loginSession;
                    }
                }
                dateLog = new Date();
                endTime = dateLog.getTime();
                // Same exit rule as processQueueTask, with maxCount as the number of reports to
                // wait for.
                if (((controller.isContinueLogin() && !mLoginPriorityQueue.isEmpty()) || (((int) (endTime - beginTime) < processTime) && (hasResponseAddressCount <= maxCount)))) {
                    if (hasResponseAddressCount == maxCount) {
                        hasResponseAddressCount++;
                    }

                    if (mLoginPriorityQueue.isEmpty()) {
                        SystemClock.sleep(50);
                        if (this.mStatusListener != null) {
                            this.mStatusListener.notifyConnectionTypeChange(this.mContext.getString(R.string.preparing));
                        }
                    }
                    continue;
                } else {
                    DebugLog.log("0824 timeput : processTime> " + processTime);
                    DebugLog.log("0824 timeput : processTimeWaitCount> " + processTime);
                    continueCheckQueue = false;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return findSession;
    }

    /**
     * Checks every address of the list in its own thread and puts the reachable ones into the login priority queue.
     */
    private void putValidAddressToQueue(final QCL_Server server, ArrayList<QCL_IPInfoItem> connectList, final int timeout, final boolean checkDefaultPortOnly, final QBW_CommandResultController ctx, final QBW_CommandResultController ctxForCancel) {
        // Starts one thread per address that calls quickLogin, except tunnel-dependent items,
        // CloudLink or Mycloudnas on auto port with buildOemType 1, which are gathered in
        // mNeedVlinkItem and handled by one shared thread started with the first of them. Returns
        // at once; results arrive through mLoginPriorityQueue and hasResponseAddressCount. ctx
        // carries the shared vlink controller and returnNow, while ctxForCancel only stops the
        // threads.
        if (server == null)
            return;
        try {
            boolean isSSL = server.getSSL().equals("1");
            mNeedVlinkItem.clear();
            DebugLog.log("0824 QBW_SessionManager. start ping----->  address count: " + connectList.size());
            for(int index = 0; index < connectList.size(); index++) {
                final QCL_IPInfoItem itemTemp = connectList.get(index);
                // Null or empty addresses count as answered right away, so the number of reports
                // can still reach the list size the draining loops wait for.
                if(itemTemp == null || itemTemp.getAddress().isEmpty()) {
                    hasResponseAddressCount++;
                    continue;
                }
                DebugLog.log("0824 putValidAddressToQueue. index  : " + index + " , address : " + itemTemp.getAddress());

                if( buildOemType == 1 && ((itemTemp.getConnectIPType() == QCL_IPInfoItem.myQNAPcloud && server.isUseAutoPort())
                        || itemTemp.getConnectIPType() == QCL_IPInfoItem.CloudLink)) {
                        mNeedVlinkItem.add(itemTemp);
                        // Only the first tunnel item starts the thread; later ones are only added
                        // to the list that thread walks.
                        if(mNeedVlinkItem.size() == 1){ // run vlink at first time
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        QBW_CommandResultController ctxTemp = new QBW_CommandResultController();
                                        DebugLog.log("0824 putValidAddressToQueue. TUTK >new VlinkController");
                                        // The vlink controller is fetched only when ctx has none
                                        // with a vlink ID, and a controller left in ctxTemp by the
                                        // lookup replaces the returned one.
                                        if (ctx.getVlinkController() == null ||
                                                ctx.getVlinkController().getCloudDeviceConnectionInfo() == null ||
                                                ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() <= 0) {
                                            ctx.setVlinkController(QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(server).setLoginStatusListener(mStatusListener).setContext(mContext).build(), ctxTemp, true));
                                            if(ctx.getVlinkController() == null) {
                                                DebugLog.log("0824 putValidAddressToQueue. TUTK >ctx.getVlinkController() == null?????");
                                            }
                                            if(ctxTemp.getVlinkController() != null) {
                                                DebugLog.log("0824 putValidAddressToQueue. TUTK >ctxTemp.getVlinkController() != null");
                                                ctx.setVlinkController(ctxTemp.getVlinkController());
                                            }
                                        } else {
                                            DebugLog.log("0824 putValidAddressToQueue. ctx.getVlinkController() != null  1");
                                        }

                                        // The thread stops between slow steps once ctx is
                                        // cancelled or has returnNow set, or ctxForCancel is
                                        // cancelled.
                                        if( ctx != null && (ctx.isCancelled() || ctx.isReturnNow())){
                                            ctx.setReturnNow(true);
                                            return;
                                        }
                                        if( ctxForCancel != null && ctxForCancel.isCancelled() ){
                                            return;
                                        }

                                        // beforeStart stays true when no tunnel is usable, and the
                                        // CloudLink item is then counted as answered without a
                                        // probe.
                                        boolean beforeStart = true;
                                        if (ctx.getVlinkController() != null) {
                                            beforeStart = false;
                                            VlinkController1_1 vlinkController = ctx.getVlinkController();
                                            String hostNameVlink = QCL_QNAPCommonResource.getVlinkHostName(server);
                                            HashMap<String, String> localIpTemp = new HashMap<>();
                                            if ((hostNameVlink != null) && (hostNameVlink.length() > 0)) {
                                                if( vlinkController!= null ){
                                                    ArrayList<String> localIpList = vlinkController.getCloudDeviceConnectionInfo().getLanIpV4List();
                                                    if (localIpList != null && localIpList.size() > 0) {
                                                        for (int indexLocal = 0; indexLocal < localIpList.size(); indexLocal++) {
                                                            localIpTemp.put(String.valueOf(indexLocal), localIpList.get(indexLocal));
                                                        }
                                                    }
                                                    // check if there are new IPs
                                                    boolean needToUpdateIP = false;
                                                    // The tunnel's LAN IPs replace the server's local
                                                    // IPs only when at least one of them is not already
                                                    // known; setGetNewIPs then makes createNewSession
                                                    // run retryLogin.
                                                    if(localIpTemp.size() > 0) {

                                                        for (Map.Entry<String, String> entry1 : localIpTemp.entrySet()) {
                                                            boolean hasTheIP = false;

                                                            for(Map.Entry<String, String> entry : server.getLocalIP().entrySet()){
                                                                if(entry.getValue().equals(entry1.getValue())){
                                                                    hasTheIP = true;
                                                                    break;
                                                                }
                                                            }

                                                            if(!hasTheIP){
                                                                needToUpdateIP = true;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if( needToUpdateIP ){
                                                        server.setLocalIP(localIpTemp);
                                                        ctx.setGetNewIPs(true);//put new ips to ctx, need to do retry next step
                                                        DebugLog.log("0824 putValidAddressToQueue. TUTK > ~~~~~ new ip get!!!!!");
                                                    }
                                                }

                                                if( ctx != null && (ctx.isCancelled() || ctx.isReturnNow())){
                                                    ctx.setReturnNow(true);
                                                    return;
                                                }
                                                if( ctxForCancel != null && ctxForCancel.isCancelled() ){
                                                    return;
                                                }

                                                server.setDeviceId(vlinkController.getSearchDeviceId());
                                                DebugLog.log("0824 putValidAddressToQueue. TUTK  get mapped port!!!!");
                                                // The item's own port is what the tunnel maps; a
                                                // non-numeric port throws into the catch below,
                                                // which counts one report.
                                                int orgPort = Integer.parseInt(itemTemp.getPort());
                                                int mappedLocalPort = 0;
                                                if ((vlinkController != null) && (vlinkController.getCloudDeviceConnectionInfo().getVlinkId().length() > 0)) {
                                                    mappedLocalPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkController.getCloudDeviceConnectionInfo().getVlinkId(), orgPort, server, mContext);
                                                    DebugLog.log("0824 putValidAddressToQueue.mappedLocalPort >" + mappedLocalPort);
                                                    // An add result of 10001 triggers up to two more
                                                    // attempts, stopping at the first other value.
                                                    if(mappedLocalPort == 10001){
                                                        Log.e("SessionManager", "re-fetch tutk port");
                                                        for(int retry = 0; retry < 2; retry++){
                                                            //retry to add again
                                                            mappedLocalPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkController.getCloudDeviceConnectionInfo().getVlinkId(), orgPort, server, mContext);
                                                            DebugLog.log("0824 putValidAddressToQueue.mappedLocalPort >" + mappedLocalPort);
                                                            if(mappedLocalPort != 10001) // only retry on this mapping error
                                                                break;
                                                        }
                                                    }

                                                    // Only a positive mapping is stored on the server;
                                                    // the CloudLink probe below then uses it as its
                                                    // port.
                                                    if (mappedLocalPort > 0) {
                                                        if( server != null ) {
                                                            server.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                                                            server.setMappedLocalPort(mappedLocalPort);
                                                        }
                                                    }
                                                } else {
                                                    beforeStart = true; // TUTK failed
                                                }
                                            }
                                        }

                                        if( ctx != null && (ctx.isCancelled() || ctx.isReturnNow())){
                                            ctx.setReturnNow(true);
                                            return;
                                        }
                                        if( ctxForCancel != null && ctxForCancel.isCancelled() ){
                                            return;
                                        }

                                        DebugLog.log("0824 putValidAddressToQueue. TUTK  prepare ready!!!!!");
                                        DebugLog.log("0824 putValidAddressToQueue. mNeedVlinkItem.size() :" + mNeedVlinkItem.size());
                                        for(int indexVlink = 0; indexVlink < mNeedVlinkItem.size(); indexVlink++) {
                                            final QCL_IPInfoItem itemVlink = mNeedVlinkItem.get(indexVlink);
                                            if(itemVlink == null || itemVlink.getAddress() == null
                                                    || itemVlink.getAddress().isEmpty()) {
                                                continue;
                                            }

                                            // the vlink item has no usable tunnel, count it as answered
                                            if( itemVlink.getAddress().equalsIgnoreCase("myQNAPcloud Link") && beforeStart == true){
                                                hasResponseAddressCount++;
                                            } else {
                                                // With isSslCertificatePass the CloudLink item is
                                                // queued at once on the mapped port with status 80
                                                // and NO_FIRMWARE_RETURN, without a probe.
                                                if(itemVlink.getAddress().equalsIgnoreCase("myQNAPcloud Link") && server.isSslCertificatePass()){
                                                    itemVlink.setPort(Integer.toString(server.getMappedLocalPort()));
                                                    itemVlink.setFirmware(QBW_LoginHelper.NO_FIRMWARE_RETURN);
                                                    itemVlink.setUrlStatus(80);
                                                    mLoginPriorityQueue.add(itemVlink);
                                                    hasResponseAddressCount++;
                                                } else {
                                                    // Every other gathered item gets its own probe
                                                    // thread; the CloudLink item uses the mapped local
                                                    // port when one is set and INTERNAL_TUTK_WAIT_TIME
                                                    // as its timeout.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            int timeOutTemp = timeout;
                                                            if (itemVlink.getAddress().equalsIgnoreCase("myQNAPcloud Link")) {
                                                                if(server != null && server.getMappedLocalPort() != -1) {
                                                                    itemVlink.setPort(Integer.toString(server.getMappedLocalPort()));
                                                                }
                                                                timeOutTemp = INTERNAL_TUTK_WAIT_TIME;
                                                            } else {
                                                                if( ctx.getVlinkController() != null && ctx.getVlinkController().getCloudDeviceConnectionInfo() != null){
                                                                    String externalPort = "";
                                                                    if(server.getSSL().equals("1")){
                                                                        int tempPort = ctx.getVlinkController().getCloudDeviceConnectionInfo().getExternalSslPort();
                                                                        if(tempPort > 0)
                                                                            externalPort = Integer.toString(tempPort);
                                                                    } else {
                                                                        int tempPort = ctx.getVlinkController().getCloudDeviceConnectionInfo().getExternalPort();
                                                                        if(tempPort > 0)
                                                                            externalPort = Integer.toString(tempPort);
                                                                    }

                                                                    if(!externalPort.isEmpty())
                                                                        itemTemp.setPort(externalPort);
                                                                }
                                                            }
                                                            DebugLog.log("0824 putValidAddressToQueue. new thread >>>+" + itemVlink.getAddress()
                                                            + ",port:" + itemVlink.getPort());
                                                            quickLogin(server, timeOutTemp, itemVlink, ctx, ctxForCancel);
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }

                                    }catch (Exception e1){
                                        // A failure anywhere in the tunnel thread counts as one
                                        // report, so the draining loop is not held waiting for
                                        // that report until its deadline.
                                        hasResponseAddressCount++;
                                        DebugLog.log(e1);
                                    }
                                }
                            }).start();
                        }
                } else {
                    // Ordinary addresses are probed straight away with the given timeout.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            quickLogin(server, timeout, itemTemp, ctx, ctxForCancel);
                        }
                    }).start();
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Probes one address with checkUrlIsExist using its own result controller, then reports to the
     * shared queue. An answer with firmware queues the item with the probe's status, its firmware
     * unless NO_FIRMWARE_RETURN, and CUID data; a failure is queued only for a redirect status,
     * with the redirect target, or for status 65. Unless it returns early on a cancel, the report
     * count goes up once.
     */
    private void quickLogin(QCL_Server server, int timeOutTemp,
                            final QCL_IPInfoItem itemTemp, final QBW_CommandResultController ctx, 
                            final QBW_CommandResultController ctxForCancel) {
        try {

            QBW_CommandResultController ctxTemp = new QBW_CommandResultController();
            if( ctx != null && (ctx.isCancelled() || ctx.isReturnNow())){
                ctx.setReturnNow(true);
                return;
            }
            if( ctxForCancel != null && ctxForCancel.isCancelled() ){
                return;
            }

            DebugLog.log("0824 ping itemTemp.getAddress() :" + itemTemp.getAddress() +  ",port : " + itemTemp.getPort() + ", timeOutTemp:" + timeOutTemp);
            QBW_QuickLoginInfo result = new QBW_QuickLoginInfo();

            result = QBW_LoginHelper.checkUrlIsExist(this.mContext, itemTemp, "", server, timeOutTemp, ctxTemp);

            // For auto-port servers whose ctx has a vlink controller with an empty search device
            // ID, an answer without firmware and without status 65 is probed once more on the
            // partner default port: SSLON_NUMBER with SSLON_NUMBER_CHINA, SSLOFF_NUMBER with
            // SSLOFF_NUMBER_CHINA. Any other port gets no second probe.
            if( ctxTemp.getErrorCode() != 65
                    && ctx.getVlinkController() != null
                    && ctx.getVlinkController().getSearchDeviceId().isEmpty() // no tutk
                    && server.isUseAutoPort()
                    && result != null
                    && TextUtils.isEmpty(result.getNasFirmware()) ) {
                // try the other default port
                if (server.isSSL()) {
                    if (itemTemp.getPort().equals(SSLON_NUMBER))
                        result = QBW_LoginHelper.checkUrlIsExist(this.mContext, itemTemp, SSLON_NUMBER_CHINA, server, timeOutTemp, ctxTemp);
                    else if(itemTemp.getPort().equals(SSLON_NUMBER_CHINA))
                        result = QBW_LoginHelper.checkUrlIsExist(this.mContext, itemTemp, SSLON_NUMBER, server, timeOutTemp, ctxTemp);
                } else {
                    if (itemTemp.getPort().equals(SSLOFF_NUMBER))
                        result = QBW_LoginHelper.checkUrlIsExist(this.mContext, itemTemp, SSLOFF_NUMBER_CHINA, server, timeOutTemp, ctxTemp);
                    else if(itemTemp.getPort().equals(SSLOFF_NUMBER_CHINA))
                        result = QBW_LoginHelper.checkUrlIsExist(this.mContext, itemTemp, SSLOFF_NUMBER, server, timeOutTemp, ctxTemp);
                }
            }

            String firmware = "";
            firmware = (result != null)?result.getNasFirmware() : "";
            if ((firmware != null) && !firmware.isEmpty()) {
                DebugLog.log("0824 ping success hasResponseAddressCount >>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress() + ",firmware :" + firmware);
                // The probe's own error code becomes the item's urlStatus, which the draining
                // loops switch on.
                itemTemp.setUrlStatus(ctxTemp.getErrorCode());
                if(!QBW_LoginHelper.NO_FIRMWARE_RETURN.equals(firmware)) {
                    itemTemp.setFirmware(firmware);
                }
                itemTemp.setCheckCuidStatus((result != null)? result.getCheckCuidStatus() : 0);
                itemTemp.setCuid((result != null)? result.getCuid() : "");
                mLoginPriorityQueue.add(itemTemp);
            } else {
                DebugLog.log("0824 ping  fail hasResponseAddressCount->>>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress());
                if (needRedirect(ctxTemp.getErrorCode())) {
                    DebugLog.log("0824 ping  fail set error redirect code ->>>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress());
                    itemTemp.setUrlStatus(ctxTemp.getErrorCode());
                    itemTemp.setCheckCuidStatus((result != null)? result.getCheckCuidStatus() : 0);
                    itemTemp.setCuid((result != null)? result.getCuid() : "");
                    itemTemp.setRedirectIpAddress((result!=null)? result.getRedirectIpAddress() : "");
                    itemTemp.setRedirectPort((result!=null)? result.getRedirectPort() : "");
                    mLoginPriorityQueue.add(itemTemp);
                } else if(ctxTemp.getErrorCode() == 65){
                    DebugLog.log("0824 ping  fail set error CERTIFICATE code ->>>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress());
                    itemTemp.setUrlStatus(ctxTemp.getErrorCode());
                    itemTemp.setCheckCuidStatus((result != null)? result.getCheckCuidStatus() : 0);
                    itemTemp.setCuid((result != null)? result.getCuid() : "");
                    mLoginPriorityQueue.add(itemTemp);
                }
            }
            // Every finished probe counts as answered, whatever its result, once its entry is in
            // the queue. The queue loops use this count to know when all addresses have reported.
            hasResponseAddressCount++;
        }catch (Exception e){
            hasResponseAddressCount++;
            DebugLog.log(e);
        }

    }

    /**
     * True only when all four values are non-null and both address and port match ignoring case,
     * so a null redirect address never blocks an item.
     */
    private boolean isDuplicateIpPort(String firstIp, String firstPort, String secondIp, String secondPort){
        return (firstIp != null && firstPort != null && secondIp != null && secondPort != null
                && firstIp.equalsIgnoreCase(secondIp) && firstPort.equalsIgnoreCase(secondPort));
    }
    
    /**
     * Builds the ordered list of addresses to probe and stores the chosen internal and external
     * ports on the controller. A RedirectIP item or another redirect item yields a short list
     * built from it. Otherwise the order is: controller redirect address, tunnel LAN IPs, server
     * local IPs, the host unless already listed, then, unless onlyLAN, Mycloudnas, DDNS, the
     * CloudLink item and the external IP, with each of these but CloudLink skipped when its
     * address is already present.
     */
    private ArrayList<QCL_IPInfoItem> getValidConnectList(QCL_Server cTXServer, VlinkController1_1 vlinkController, boolean onlyLAN, QCL_IPInfoItem itemFromRedirectIp, QBW_CommandResultController controller) {
        ArrayList<QCL_IPInfoItem> resultList = new ArrayList<>();
        // A RedirectIP item is used alone, on its own port, with nothing else added.
        if (itemFromRedirectIp != null && itemFromRedirectIp.getConnectIPType() == QCL_IPInfoItem.RedirectIP) {
            resultList.add(new QCL_IPInfoItem(itemFromRedirectIp.getAddress(), itemFromRedirectIp.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false));
            return resultList;
        }

        // addressTemp is the server's full host name, compared with the listed items to avoid
        // adding the host twice.
        String addressTemp = QCL_QNAPCommonResource.getFullHostName(cTXServer);

        resultList.clear();
        
        String intrePort = cTXServer.getPort();
        String externalPort = intrePort;
        // For auto-port servers the port starts as server.getPort(), then takes the
        // tunnel-reported port, else the stored HTTPS or HTTP port, else the user port when still
        // zero or less. Example: SSL on, tunnel external SSL port 0 and stored external HTTPS port
        // 8443 gives external "8443".
        if(!cTXServer.isUseAutoPort()){
            intrePort = cTXServer.getUserInputInternalPort();
            externalPort = cTXServer.getUserInputExternalPort();
        } else {
            if( vlinkController == null && controller.getVlinkController() != null)
                vlinkController = controller.getVlinkController();
            
            if (vlinkController != null){
                if(cTXServer.getSSL().equals("1")){
                    int tempPort = vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort();
                    if(tempPort > 0)
                        externalPort = Integer.toString(tempPort);
                    else if(cTXServer.getExternalHttpsPort() > 0)
                        externalPort = Integer.toString(cTXServer.getExternalHttpsPort());

                    tempPort = vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort();
                    if(tempPort> 0)
                        intrePort = Integer.toString(tempPort);
                    else if(cTXServer.getInternalHttpsPort() > 0)
                        intrePort = Integer.toString(cTXServer.getInternalHttpsPort());
                } else {
                    int tempPort = vlinkController.getCloudDeviceConnectionInfo().getExternalPort();
                    if(tempPort > 0)
                        externalPort = Integer.toString(tempPort);
                    else if(cTXServer.getExternalHttpPort() > 0)
                        externalPort = Integer.toString(cTXServer.getExternalHttpPort());

                    tempPort = vlinkController.getCloudDeviceConnectionInfo().getInternalPort();
                    if(tempPort > 0)
                        intrePort = Integer.toString(tempPort);
                    else if(cTXServer.getInternalHttpPort() > 0)
                        intrePort = Integer.toString(cTXServer.getInternalHttpPort());
                }
            } else {
                if(cTXServer.getSSL().equals("1")){
                    if(cTXServer.getExternalHttpsPort() > 0)
                        externalPort = Integer.toString(cTXServer.getExternalHttpsPort());
                    if(cTXServer.getInternalHttpsPort() > 0)
                        intrePort = Integer.toString(cTXServer.getInternalHttpsPort());
                } else {
                    if(cTXServer.getExternalHttpPort() > 0)
                        externalPort = Integer.toString(cTXServer.getExternalHttpPort());
                    if(cTXServer.getInternalHttpPort() > 0)
                        intrePort = Integer.toString(cTXServer.getInternalHttpPort());
                }
            }
            // A non-numeric port throws NumberFormatException to the caller.
            if(Integer.parseInt(intrePort) <= 0)
                intrePort = cTXServer.getUserInputInternalPort();
            if(Integer.parseInt(externalPort) <= 0)
                externalPort = cTXServer.getUserInputExternalPort();
        }

        // These two values are what checkPortChange later compares its recomputed ports against.
        controller.setOrgInternalPort(intrePort);
        controller.setOrgExternalPort(externalPort);

        String hostNameVlink = QCL_QNAPCommonResource.getVlinkHostName(cTXServer);
        if ((hostNameVlink != null) && (!hostNameVlink.isEmpty())) {
            DebugLog.log("0706 ##########get vlinkHostName -> " + hostNameVlink);
        }

        int hostInfoType = cTXServer.getDuplicateHostInfoType();
        boolean isSSL = cTXServer.getSSL().equals("1");
        ArrayList<QCL_IPInfoItem> connectList = new ArrayList<>();
        ArrayList<QCL_IPInfoItem> finalConnectList = new ArrayList<>();
        HashMap<String, String> ipTableCheckList = new HashMap<>();
        HashMap<String, String> localip = new HashMap<>();
        String redirectIp = null; String redirectPort = null;
        // With a redirect item the list holds the controller's redirect address first, if any,
        // then the item on the fitting port, leaving out a copy whose address and port equal the
        // redirect ones.
        if (null != itemFromRedirectIp){ // build the list only from the given item
            if (controller != null && controller.getRedirectIpAddress() != null && !controller.getRedirectIpAddress().isEmpty()
                    && controller.getRedirectPort() != null && !controller.getRedirectPort().isEmpty() ) {
                redirectIp = controller.getRedirectIpAddress();
                redirectPort = controller.getRedirectPort();
                finalConnectList.add(new QCL_IPInfoItem(redirectIp, redirectPort, -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false));
            }

            boolean isLAN = QCL_QNAPCommonResource.checkIsLanIP(itemFromRedirectIp.getAddress());
            // With manual ports and the item being the host itself, it is tried on both user
            // ports, the internal one first for a LAN address and the external one first
            // otherwise.
            if(!cTXServer.isUseAutoPort()) {
                if (addressTemp.equals(itemFromRedirectIp.getAddress())) {
                    QCL_IPInfoItem copy = new QCL_IPInfoItem(itemFromRedirectIp);
                    copy.setPort(cTXServer.getUserInputInternalPort());
                    QCL_IPInfoItem copyWan = new QCL_IPInfoItem(itemFromRedirectIp);
                    copyWan.setPort(cTXServer.getUserInputExternalPort());
                    if( isLAN ) {
                        if(! isDuplicateIpPort(redirectIp, redirectPort, copy.getAddress(), copy.getPort()) )
                            finalConnectList.add(copy);
                        if(! isDuplicateIpPort(redirectIp, redirectPort, copyWan.getAddress(), copyWan.getPort()) )
                            finalConnectList.add(copyWan);
                    } else {
                        if(! isDuplicateIpPort(redirectIp, redirectPort, copyWan.getAddress(), copyWan.getPort()) )
                            finalConnectList.add(copyWan);
                        if(! isDuplicateIpPort(redirectIp, redirectPort, copy.getAddress(), copy.getPort()) )
                            finalConnectList.add(copy);
                    }
                } else {
                    // Port type InternalPort means the internal user port. Any other value takes
                    // the external one.
                    if( itemFromRedirectIp.getPorttype() == QCL_IPInfoItem.InternalPort )
                        itemFromRedirectIp.setPort(cTXServer.getUserInputInternalPort());
                    else {
                        itemFromRedirectIp.setPort(cTXServer.getUserInputExternalPort());
                    }
                    if(! isDuplicateIpPort(redirectIp, redirectPort, itemFromRedirectIp.getAddress(), itemFromRedirectIp.getPort()) )
                        finalConnectList.add(itemFromRedirectIp);
                }

            } else {
                // With auto ports a LAN address takes the internal port and anything else the
                // external port; the passed item itself is changed and added.
                String port = externalPort;
                if (isLAN)
                    port = intrePort;

                itemFromRedirectIp.setPort(port);
                if(! isDuplicateIpPort(redirectIp, redirectPort, itemFromRedirectIp.getAddress(), itemFromRedirectIp.getPort()) )
                    finalConnectList.add(itemFromRedirectIp);
            }
            return finalConnectList;
        }

        ////// from here means, need to rebuild the ipList ////////
        if((vlinkController != null) && (hostNameVlink != null) && (hostNameVlink.length() > 0)){
            DebugLog.log("getConnectList -> setLocalIP????  should not be happen?!!");
            // replace the local and external IPs with the ones reported by vlink
            ArrayList<String> localIpList = vlinkController.getCloudDeviceConnectionInfo().getLanIpV4List();
            if (localIpList != null && localIpList.size() > 0) {
                for (int indexLocal = 0; indexLocal < localIpList.size(); indexLocal++) {
                    localip.put(String.valueOf(indexLocal), localIpList.get(indexLocal));
                }
            }
            cTXServer.setLocalIP(localip);
            ArrayList<String> WANIpList = vlinkController.getCloudDeviceConnectionInfo().getWanIpV4List();
            if (WANIpList != null && WANIpList.size() > 0) {
                cTXServer.setExternalIP(WANIpList.get(0)); // use the first from vlink
            }
        }

        // The controller's redirect address goes first and is recorded so the same address is not
        // listed again among the local IPs.
        if( controller != null && controller.getRedirectIpAddress() != null && !controller.getRedirectIpAddress().isEmpty()
                && controller.getRedirectPort() != null && !controller.getRedirectPort().isEmpty() ) {
            connectList.add(new QCL_IPInfoItem(controller.getRedirectIpAddress(), controller.getRedirectPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false));
            ipTableCheckList.put(controller.getRedirectIpAddress(), controller.getRedirectIpAddress());
        }

        // ipTableCheckList removes duplicates by address, so an IP in both the tunnel list and the
        // server list is added once, from the tunnel list.
        if (localip.size() > 0) {
            for (Map.Entry<String, String> entry : localip.entrySet()) {
                if (!ipTableCheckList.containsValue(entry.getValue())) {
                    if(!cTXServer.isUseAutoPort()) {
                        connectList.add(QCL_LoginUtil.getConnetItem(cTXServer, addressTemp, entry.getValue(), false, 1, true));
                    } else {
                        connectList.add(new QCL_IPInfoItem(entry.getValue(), intrePort, -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, false, false));
                    }
                    ipTableCheckList.put(entry.getValue(), entry.getValue());
                }
            }
        }

        if (cTXServer.getLocalIP().size() > 0) {
            for (Map.Entry<String, String> entry : cTXServer.getLocalIP().entrySet()) {
                if (!ipTableCheckList.containsValue(entry.getValue())) {
                    if(!cTXServer.isUseAutoPort()) {
                        connectList.add(QCL_LoginUtil.getConnetItem(cTXServer, addressTemp, entry.getValue(), false, 1, true));
                    }else {
                        connectList.add(new QCL_IPInfoItem(entry.getValue(), intrePort, -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, false, false));
                    }
                    ipTableCheckList.put(entry.getValue(), entry.getValue());
                }
            }
        }

        // The host is added only when no earlier item has the same address. An unknown host type 0
        // is classified: a cloud name becomes 3, a LAN IP 1, a DDNS name 7, anything else 2; only
        // type 1 counts as LAN.
        if (!checkConflict(connectList, addressTemp)) {
            boolean isLan = (hostInfoType == 1);

            // detect the type of the host when it is unknown
            if (hostInfoType == 0) {
                if (QCL_QNAPCommonResource.checkHasQNAPcloudName(addressTemp)) {
                    hostInfoType = 3;
                    isLan = false;
                } else if (QCL_QNAPCommonResource.checkIsLanIP(addressTemp)) {
                    hostInfoType = 1;
                    isLan = true;
                } else {
                    if ( QCL_QNAPCommonResource.checkIsDDNS(addressTemp)){
                        hostInfoType = 7;
                    } else {
                        hostInfoType = 2;
                    }
                    isLan = false;
                }
            }

            // With onlyLAN a non-LAN host is left out and the list ends with the local addresses.
            if (onlyLAN && (hostInfoType != 1)) {
                finalConnectList = connectList;
                return finalConnectList;
            }else{
                // With manual ports the host is listed twice, once on the internal port and once
                // on the external port with port type ExternalPort.
                if(!cTXServer.isUseAutoPort()) {
                    QCL_IPInfoItem hostConnectIPItem = QCL_LoginUtil.getConnetItem(cTXServer, addressTemp, addressTemp, false, hostInfoType, isLan);
                    connectList.add(hostConnectIPItem); // add addressTemp to list

                    QCL_IPInfoItem hostConnectIPItemWAN = new QCL_IPInfoItem(hostConnectIPItem); // copy addressTemp, change it to WAN and add addressTemp:wan port in to list again
                    hostConnectIPItemWAN.setPort(cTXServer.getUserInputExternalPort());
                    hostConnectIPItemWAN.setPorttype(QCL_IPInfoItem.ExternalPort);
                    connectList.add(hostConnectIPItemWAN);
                } else {
                    if( isLan )
                        connectList.add(new QCL_IPInfoItem(addressTemp, intrePort, -1, hostInfoType, QCL_IPInfoItem.InternalPort, false, false));
                    else
                        connectList.add(new QCL_IPInfoItem(addressTemp, externalPort, -1, hostInfoType, QCL_IPInfoItem.ExternalPort, false, false));
                }
            }
        }

        // onlyLAN stops here, so a LAN-only retry never adds Mycloudnas, DDNS, the CloudLink item
        // or the external IP.
        if (onlyLAN) {
            finalConnectList = connectList;
            return finalConnectList;
        }

        if (!cTXServer.getMycloudnas().isEmpty() && !checkConflict(connectList, cTXServer.getMycloudnas())) {
            if(!cTXServer.isUseAutoPort()) {
                connectList.add(QCL_LoginUtil.getConnetItem(cTXServer, addressTemp, cTXServer.getMycloudnas(), false, 3, false));
            }else {
                connectList.add(new QCL_IPInfoItem(cTXServer.getMycloudnas(), externalPort, -1, QCL_IPInfoItem.myQNAPcloud, QCL_IPInfoItem.ExternalPort, false, false));
            }
        }

        if (!cTXServer.getDDNS().isEmpty() && !checkConflict(connectList, cTXServer.getDDNS())) {
            if(!cTXServer.isUseAutoPort()) {
                connectList.add(QCL_LoginUtil.getConnetItem(cTXServer, addressTemp, cTXServer.getDDNS(), false, 7, false));
            } else {
                connectList.add(new QCL_IPInfoItem(cTXServer.getDDNS(), externalPort, -1, QCL_IPInfoItem.DDNS, QCL_IPInfoItem.ExternalPort, false, false));
            }
        }

        // The CloudLink item is added whenever a vlink host name exists and the server is not
        // isQGenie, with no duplicate check; the tunnel thread later sets the mapped port on it
        // when one exists.
        if (!cTXServer.isQGenie() && !hostNameVlink.isEmpty()) {
            connectList.add(new QCL_IPInfoItem("myQNAPcloud Link", intrePort, -1, QCL_IPInfoItem.CloudLink, QCL_IPInfoItem.MappedPort, false, false));
        }

        if (!cTXServer.getExternalIP().isEmpty() && !checkConflict(connectList, cTXServer.getExternalIP())) {
            if(!cTXServer.isUseAutoPort()) {
                connectList.add(QCL_LoginUtil.getConnetItem(cTXServer, addressTemp, cTXServer.getExternalIP(), false, 2, false));
            } else {
            connectList.add(new QCL_IPInfoItem(cTXServer.getExternalIP(), externalPort, -1, QCL_IPInfoItem.WANIP, QCL_IPInfoItem.ExternalPort, false, false));
            }
        }
        // List order only decides the order in which probe threads start; the login order follows
        // which address answers first.
        finalConnectList = connectList;
        return finalConnectList;
    }

    /**
     * Exact, case-sensitive address match against every listed item; ports are ignored.
     */
    private boolean checkConflict(ArrayList<QCL_IPInfoItem> connectIPTable, String newIpAddress) {
        for (QCL_IPInfoItem ipItem : connectIPTable)
            if (ipItem.getAddress().equals(newIpAddress))
                return true;
        return false;
    }

    /**
     * This method is used to set the listener for callback functions
     * 
     * @param listener Callback when the status is updated in auth layer
     */
    public void setLoginStatusListener(QBW_LoginStatusListener listener) {
        // Replaces the listener set by init; later logins pass the new one to the auth layer and
        // the tunnel lookups.
        this.mStatusListener = listener;
    }


    public boolean getForceSessionVerify() {
        return mForceSessionVerify;
    }

    /**
     * The instance setter writes a static field, so the flag affects the next acquireSession for
     * any server.
     */
    public void setForceSessionVerify(boolean forceSessionVerify) {
        mForceSessionVerify = forceSessionVerify;
    }

    public static int getBuildOemType() {
        return buildOemType;
    }

    /**
     * Affects every later login of every caller, since all login paths read this static value.
     */
    public static void setBuildOemType(int buildOemTypeValue) {
        buildOemType = buildOemTypeValue;
    }

    /**
     * acquireSession clears the flag after acting on it for one cached session.
     */
    public void setForceLogin(boolean forceLogin) {
        QBW_SessionManager.mForceLogin = forceLogin;
    }

    /**
     * The key is the unique ID with the station type appended when it is zero or more: ID "abc"
     * with station type 2 gives "abc2", with -1 gives "abc". A null server or an empty ID gives
     * the empty key, which all such servers share.
     */
    private String getSessiomMapKey(QCL_Server server){
        if(server == null || server.getUniqueID().isEmpty())
            return "";

        String key = "";
        if( server.getStationType() >= 0)
            key = server.getUniqueID() + Integer.toString(server.getStationType());
        else
            key = server.getUniqueID();

        return key;
    }

    /**
     * Only status 128, and only when the configuration supports redirects; before init this is
     * false.
     */
    private boolean needRedirect(int redirectCode) {
        return (mConfiguration != null) && (mConfiguration.isSupportRedirect()) && (redirectCode == 128);
    }

    /**
     * Maps 41 to 2 when the server has isSslCertificatePass, and 129 to 2 when redirects are
     * unsupported; any other code passes through. Example: 129 with redirect support stays 129.
     */
    private int convertSpecialErrorcode(QCL_Server server, int oriErrorCode){
        if( server != null && server.isSslCertificatePass() && oriErrorCode == 41){
            return 2;
        }else if( mConfiguration != null && mConfiguration.isSupportRedirect() == false &&
                oriErrorCode == 129 ){
            return 2;
        }

        return oriErrorCode;
    }

    /**
     * Sends the text to the main-thread handler with onlyShowingInDebugMode set, so it is shown
     * through DebugToast; this lets worker threads trigger a toast.
     */
    private void showToastInDebugMode(String message){
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("onlyShowingInDebugMode", true);
        msg.setData(bundle);
        this.mShowToastHandler.sendMessage(msg);
    }

    private void fillXForwardIpFromCloud(QCL_Session session, VlinkController1_1 vlinkController) {
        try{
            if( session.getServerHost().toLowerCase().contains("127.0.0.1") &&
                    vlinkController != null &&
                    vlinkController.getCloudDeviceConnectionInfo() != null) {
                String clientPublicIp = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
                if (!clientPublicIp.isEmpty()) {
                    session.setXForwardIp(clientPublicIp);
                }
            } else {
                session.setXForwardIp("");
            } }catch (Exception e){
                e.printStackTrace();
        }
    }

    /**
     * Codes in this set make the queue loops stop at once instead of trying the next address, and
     * make the create paths return the session without caching it.
     */
    private boolean checkLoginError(int errorCode){
        boolean hasError = (errorCode == 15 || errorCode == 14 || errorCode == 3 || errorCode == 23
                || errorCode == 24 || errorCode == 20 || errorCode == 21 || errorCode == 37
                || errorCode == 98 || errorCode == 32 || errorCode == 33 || errorCode == 35
                || errorCode == 87 || errorCode == 17 || errorCode == 18 || errorCode == 36
                || errorCode == 97 || errorCode == 25 || errorCode == 40 || errorCode == 84
                || errorCode == 85 || errorCode == 43 || errorCode == 88 || errorCode == 72
                || errorCode == 73 || errorCode == 83 || errorCode == 82 || errorCode == 81
                || errorCode == 89 || errorCode == 51 || errorCode == 101 || errorCode == 100
                || errorCode == 99 || errorCode == 52 || errorCode == 53 || errorCode == 54
                || errorCode == 55 || errorCode == 56 || errorCode == 57 || errorCode == 49
                || errorCode == 86 || errorCode == 137
                );
        return hasError;
    }

    /**
     * Codes 129 and 41 are also treated as final by the create paths, which pass them through
     * convertSpecialErrorcode.
     */
    private boolean checkhttpRequestError(int errorCode){
        boolean hasError = (errorCode == 129 ||
                errorCode == 41 );
        return hasError;
    }

    /**
     * One verify attempt of the shared sid on one address, run on its own thread. It works on its
     * own QCL_Session built from the original with host and port replaced, and its own controller,
     * so parallel tasks do not change the cached session while running. Its finally block counts
     * the latch down once, and a successful task then counts it to zero so the waiting caller
     * wakes at once.
     */
    private class VerifySessionTask extends  Thread{

        private CountDownLatch m_countDownLatch = null;
        private QCL_Session m_copiedSession = null;
        /**
         * Private controller per task; interrupt cancels it, and its last connect IP type is
         * reported through getLastConnectedType.
         */
        private QBW_CommandResultController m_ctx = new QBW_CommandResultController();
        private boolean m_isUserVerified = false;

        public VerifySessionTask(CountDownLatch countDownLatch, QCL_Session session, String ip, int port){
            m_countDownLatch = countDownLatch;
            m_copiedSession = new QCL_Session(session);
            m_copiedSession.setServerHost(ip);
            m_copiedSession.setPortInt(port);
        }

        public void run(){
            super.run();
            try {
                m_isUserVerified = mAuthAPI.verify(m_copiedSession, m_ctx);
                DebugLog.log("Verifying ip:"+m_copiedSession.getServerHost()+", m_isUserVerified:" +m_isUserVerified + ", isCanceled:" + m_ctx.isCancelled());
            } catch (Exception e){
                DebugLog.log(e.toString());
            } finally {
                if(m_countDownLatch != null)
                    m_countDownLatch.countDown();
                // getCount is read after this task's own countDown: with a latch of 4, two tasks
                // done and this one succeeding, one slot is left and the loop counts it down once.
                if(m_isUserVerified){
                    // release the waiting caller at once
                    long count = m_countDownLatch.getCount();
                    for (int i=0; i < count; i++){
                        m_countDownLatch.countDown();
                    }
                }
            }
        }

        /**
         * Besides setting the thread's interrupt flag, cancels the task's own controller; it is
         * called by the cancel callback and for every task that is not picked.
         */
        public void interrupt(){
            super.interrupt();
            m_ctx.cancel();
        }
        public boolean isUserVerified(){
            return m_isUserVerified;
        }
        public QCL_Session getVerifiedSession(){
            return m_copiedSession;
        }
        public int getLastConnectedType(){
            return m_ctx.getLastConnectIPType();
        }
    }

}
