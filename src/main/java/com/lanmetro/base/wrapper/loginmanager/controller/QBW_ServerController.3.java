package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * Persists server profiles for the login manager; the public entry points write only when
 * usingDatabase is true and otherwise return false without touching storage.
 */
public class QBW_ServerController implements ShareServerProfileCallback { // Server data model controller
    private Context context;
    private boolean usingDatabase = false;
    private String databaseName = "";
    private int databaseVersion = 1;

    /**
     * Rewrites almost every column of an existing row. Returns false when uniqueID is null or
     * empty, when data is null, when no stored server has that ID, or when any step throws; true
     * only after the main write and the follow-up role updates have run.
     */
    private boolean updateServerToDB(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            QCL_Server oldData = getServerByUniqueID(uniqueID);
            // Only existing rows are rewritten here; an unknown ID is never inserted by this
            // method.
            if (oldData == null) return false;
            try {
                ContentValues updateValues = new ContentValues();
                // An empty or null qsync version is left out of the values so the stored version
                // is kept rather than blanked.
                String qsyncVersion = data.getQsyncVersion();
                if (qsyncVersion != null && !qsyncVersion.isEmpty()) {
                    updateValues.put("qsync_ver", qsyncVersion);
                }
                updateValues.put("name", data.getName());
                updateValues.put("hostip", data.getHost());
                updateValues.put("internetip", data.getExternalIP());
                updateValues.put("localip", data.getLocalIPstring());
                updateValues.put("ddns", data.getDdnsListString());
                updateValues.put("login_id", data.getUsername());
                String pw = data.getPassword();
                // The password column holds an encoded value only when remember-password is "1";
                // any other value, including "0", stores an empty string. A null
                // getDoRememberPassword() throws here and the whole update returns false.
                if (data.getDoRememberPassword().equals("1")) {
                    updateValues.put("login_password", QCL_DatabaseUtil.passwordEncode(pw, getSecurityVersion()));
                } else {
                    updateValues.put("login_password", "");
                }
                updateValues.put("remember_password", data.getDoRememberPassword().equals("1"));
                // Flags stored as strings "1"/"0" on the model are turned into booleans for these
                // columns; getSSL() must not be null or the update fails.
                updateValues.put("ssl_login", data.getSSL().equals("1"));

                // These five ports must be numeric strings; an empty or non-numeric value makes
                // parseInt throw, which is caught below, so nothing is written and false is
                // returned.
                updateValues.put("port", Integer.parseInt(data.getPort()));
                updateValues.put("system_port", Integer.parseInt(data.getSystemPort()));
                updateValues.put("system_ssl_port", Integer.parseInt(data.getSystemSSLPort()));
                updateValues.put("web_port", Integer.parseInt(data.getWebPort()));
                updateValues.put("web_ssl_port", Integer.parseInt(data.getWebSSLPort()));
                updateValues.put("webdav_port", data.getWebDavPort());

                updateValues.put("login_refresh", data.getLoginRefresh());
                updateValues.put("song_cache_number", String.valueOf(data.getSongCacheNumber()));
                updateValues.put("photo_auto_upload_path", data.getPhotoAutoUploadPath());
                updateValues.put("nas_uid", data.getNASUid());
                updateValues.put("fw_version", data.getFWversion());
                updateValues.put("fw_number", data.getFirmwareNumber());
                updateValues.put("fw_build", data.getFirmwareBuild());
                updateValues.put("mac0", data.getMAC0());
                updateValues.put("mac_list", ConverMacListToString(data.getMacList()));
                // Unlike the ports above, these are stored as text via String.valueOf, so a value
                // of 0 is written as "0".
                updateValues.put("internal_http_port", String.valueOf(data.getInternalHttpPort()));
                updateValues.put("internal_https_port", String.valueOf(data.getInternalHttpsPort()));
                updateValues.put("external_http_port", String.valueOf(data.getExternalHttpPort()));
                updateValues.put("external_https_port", String.valueOf(data.getExternalHttpsPort()));
                updateValues.put("last_connect_address", data.getLastConnectAddr());
                updateValues.put("last_connect_port", data.getLastConnectPort());
                updateValues.put("already_try_address_list", data.getAlreadyTryListString());
                updateValues.put("connect_list", data.getConnectListString());
                updateValues.put("last_connect_type", String.valueOf(data.getLastConnectType()));
                // This column is written as the text "1" or "0", not as a boolean.
                updateValues.put("remember_login_first_priority", data.isRememberLoginFirstPriority() ? "1" : "0");
                updateValues.put("login_first_priority", String.valueOf(data.getLoginFirstPriority()));
                updateValues.put("use_auto_port", data.isUseAutoPort());
                updateValues.put("user_input_internal_port", data.getUserInputInternalPort());
                updateValues.put("user_input_external_port", data.getUserInputExternalPort());
                updateValues.put("user_input_port_mode", data.getHostUseInputPortMode());

                updateValues.put("model_name", data.getModelName());
                updateValues.put("internal_model_name", data.getInternalModelName());
                updateValues.put("display_model_name", data.getDisplayModelName());
                updateValues.put("is_qgenie", data.isQGenie());
                updateValues.put("is_guest_login", data.isGuestLogin());
                updateValues.put("unknown_domainip", data.isUnknownDomainIP());
                updateValues.put("system_cmd_process_failed", data.isSystemCmdProcessFailed());

                // userHome and Qsync field management
                updateValues.put("user_home", data.isUserHome());
                updateValues.put("qsync", data.isEnableAutoUpload());
                updateValues.put("qsync_folder", data.isQsyncFolderEnable());
                updateValues.put("ssl_certificate_stored", data.isSslCertificatePass());

                updateValues.put("pair_id", data.getPairID());
                updateValues.put("pair_status", data.getPairStatus());
                updateValues.put("unpair_status", data.getUnpairStatus());
                updateValues.put("need_to_update_pair_at_next_login", data.isNeedToUpdatePairAtNextLogin());
                updateValues.put("qtoken", data.getQtoken());

                updateValues.put("group_uid", data.getGroupUID());
                updateValues.put("tv_remote_devices", data.isTVRemoteServer());
                updateValues.put("is_openin_nas", data.isOpeninServer());
                updateValues.put("openin_upload_path", data.getOpeninUploadPath());
                updateValues.put("has_ssl_login_pass", data.isHasSSLLoginPass());
                updateValues.put("NasUserUid", data.getNasUserId());
                updateValues.put("is_newserver", data.isNewServer());
                updateValues.put("is_support_sleep_mode", data.isSupportSleepMode());
                updateValues.put("is_monitorfolder_nas", data.isMonitorFolderServer());
                updateValues.put("monitorfolder_upload_path", data.getMonitorFolderUploadPath());
                updateValues.put("monitorfolder_upload_displaypath", data.getMonitorFolderUploadDisplayPath());
                updateValues.put("photo_auto_upload_displaypath", data.getPhotoAutoUploadDisplayPath());
                updateValues.put("openin_upload_displaypath", data.getOpeninUploadDisplayPath());

                updateValues.put("cloud_qid", data.getQid());
                updateValues.put("cloud_device_id", data.getDeviceId());
                updateValues.put("cloud_device_type", data.getCloudDeviceBelongType());

                updateValues.put("func_bit", data.getFunctionBit());
                updateValues.put("cuid", data.getCuid());
                updateValues.put("recycle", data.isRecycle());
                updateValues.put("nas_device_name", data.getDeviceName());
                updateValues.put("myqnapcloudlink_enable", data.isMyqnapcloudLinkEnable());
                updateValues.put("metadata", data.getBytesFromMetaData());

                // A fresh manager is opened per call and closed right after, so no connection is
                // held between updates.
                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();

                // Only when the host package is com.zendavel.qsync is the same set of values also
                // written to the monitor-server table, keyed by unique ID, NAS UID and NAS user
                // ID. This must run before the role updates below, since they rely on the row
                // already being saved.
                if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
                    QCL_MonitorServerDatabaseManager monitorServerDatabaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
                    monitorServerDatabaseManager.update(updateValues, data.getUniqueID(), data.getNASUid(), data.getNasUserId());
                    monitorServerDatabaseManager.close();
                }

                // Auto upload is routed by device kind: a QGenie server becomes the QGenie
                // auto-upload target, any other becomes the Qsync server. Each role setter runs
                // only when its flag is set; a cleared flag does not unset the role here.
                if(data.isEnableAutoUpload()) {
                    if (data.isQGenie()) {
                        setQGenieAutoUploadServerByServerIDToDB(uniqueID);
                    } else {
                        setQsyncServerByServerIDToDB(uniqueID);
                    }
                }
                if(data.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToDB(uniqueID);
                }
                if(data.isMonitorFolderServer()) {
                    setMonitorFolderUploadServerByServerID(uniqueID);
                }

                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Copies a profile's fields onto the stored entry or entries that share a group. Unlike
     * updateServerToDB it does not check that the server exists first, always writes the qsync
     * version field set without it, forces group_uid to uniqueID and also stores time_used.
     */
    private boolean updateCopyServerToDB(String uniqueID, QCL_Server copyServerData) {
        if (uniqueID != null && !uniqueID.equals("") && copyServerData != null) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put("name", copyServerData.getName());
                updateValues.put("hostip", copyServerData.getHost());
                updateValues.put("internetip", copyServerData.getExternalIP());
                updateValues.put("localip", copyServerData.getLocalIPstring());
                updateValues.put("ddns", copyServerData.getDdnsListString());
                updateValues.put("login_id", copyServerData.getUsername());
                String pw = copyServerData.getPassword();
                if (copyServerData.getDoRememberPassword().equals("1")) {
                    updateValues.put("login_password", QCL_DatabaseUtil.passwordEncode(pw, getSecurityVersion()));
                } else {
                    updateValues.put("login_password", "");
                }
                updateValues.put("remember_password", copyServerData.getDoRememberPassword().equals("1"));
                updateValues.put("ssl_login", copyServerData.getSSL().equals("1"));

                updateValues.put("port", Integer.parseInt(copyServerData.getPort()));
                updateValues.put("system_port", Integer.parseInt(copyServerData.getSystemPort()));
                updateValues.put("system_ssl_port", Integer.parseInt(copyServerData.getSystemSSLPort()));
                updateValues.put("web_port", Integer.parseInt(copyServerData.getWebPort()));
                updateValues.put("web_ssl_port", Integer.parseInt(copyServerData.getWebSSLPort()));
                updateValues.put("webdav_port", copyServerData.getWebDavPort());

                updateValues.put("login_refresh", copyServerData.getLoginRefresh());
                updateValues.put("song_cache_number", String.valueOf(copyServerData.getSongCacheNumber()));
                updateValues.put("photo_auto_upload_path", copyServerData.getPhotoAutoUploadPath());
                updateValues.put("nas_uid", copyServerData.getNASUid());
                updateValues.put("fw_version", copyServerData.getFWversion());
                updateValues.put("fw_number", copyServerData.getFirmwareNumber());
                updateValues.put("fw_build", copyServerData.getFirmwareBuild());
                updateValues.put("mac0", copyServerData.getMAC0());
                updateValues.put("mac_list", ConverMacListToString(copyServerData.getMacList()));
                updateValues.put("internal_http_port", String.valueOf(copyServerData.getInternalHttpPort()));
                updateValues.put("internal_https_port", String.valueOf(copyServerData.getInternalHttpsPort()));
                updateValues.put("external_http_port", String.valueOf(copyServerData.getExternalHttpPort()));
                updateValues.put("external_https_port", String.valueOf(copyServerData.getExternalHttpsPort()));
                updateValues.put("last_connect_address", copyServerData.getLastConnectAddr());
                updateValues.put("last_connect_port", copyServerData.getLastConnectPort());
                updateValues.put("already_try_address_list", copyServerData.getAlreadyTryListString());
                updateValues.put("connect_list", copyServerData.getConnectListString());
                updateValues.put("last_connect_type", String.valueOf(copyServerData.getLastConnectType()));
                updateValues.put("remember_login_first_priority", copyServerData.isRememberLoginFirstPriority() ? "1" : "0");
                updateValues.put("login_first_priority", String.valueOf(copyServerData.getLoginFirstPriority()));
                updateValues.put("use_auto_port", copyServerData.isUseAutoPort());
                updateValues.put("user_input_internal_port", copyServerData.getUserInputInternalPort());
                updateValues.put("user_input_external_port", copyServerData.getUserInputExternalPort());
                updateValues.put("user_input_port_mode", copyServerData.getHostUseInputPortMode());

                updateValues.put("model_name", copyServerData.getModelName());
                updateValues.put("internal_model_name", copyServerData.getInternalModelName());
                updateValues.put("display_model_name", copyServerData.getDisplayModelName());
                updateValues.put("is_qgenie", copyServerData.isQGenie());
                updateValues.put("is_guest_login", copyServerData.isGuestLogin());
                updateValues.put("unknown_domainip", copyServerData.isUnknownDomainIP());
                updateValues.put("system_cmd_process_failed", copyServerData.isSystemCmdProcessFailed());

                // userHome and Qsync related fields management
                updateValues.put("user_home", copyServerData.isUserHome());
                updateValues.put("qsync", copyServerData.isEnableAutoUpload());
                updateValues.put("qsync_folder", copyServerData.isQsyncFolderEnable());
                updateValues.put("ssl_certificate_stored", copyServerData.isSslCertificatePass());

                updateValues.put("pair_status", copyServerData.getPairStatus());
                updateValues.put("unpair_status", copyServerData.getUnpairStatus());
                updateValues.put("need_to_update_pair_at_next_login", copyServerData.isNeedToUpdatePairAtNextLogin());
                updateValues.put("pair_id", copyServerData.getPairID());
                updateValues.put("qtoken", copyServerData.getQtoken());
                // The group UID is set to the target ID, so every entry updated here is tied to
                // that group.
                updateValues.put("group_uid", uniqueID);
                updateValues.put("time_used", copyServerData.getModifiedTime());
                updateValues.put("tv_remote_devices", copyServerData.isTVRemoteServer());
                updateValues.put("is_openin_nas", copyServerData.isOpeninServer());
                updateValues.put("openin_upload_path", copyServerData.getOpeninUploadPath());
                updateValues.put("has_ssl_login_pass", copyServerData.isHasSSLLoginPass());
                updateValues.put("NasUserUid", copyServerData.getNasUserId());
                updateValues.put("is_newserver", copyServerData.isNewServer());
                updateValues.put("is_support_sleep_mode", copyServerData.isSupportSleepMode());
                updateValues.put("is_monitorfolder_nas", copyServerData.isMonitorFolderServer());
                updateValues.put("monitorfolder_upload_path", copyServerData.getMonitorFolderUploadPath());
                updateValues.put("monitorfolder_upload_displaypath", copyServerData.getMonitorFolderUploadDisplayPath());
                updateValues.put("photo_auto_upload_displaypath", copyServerData.getPhotoAutoUploadDisplayPath());
                updateValues.put("openin_upload_displaypath", copyServerData.getOpeninUploadDisplayPath());

                updateValues.put("cloud_qid", copyServerData.getQid());
                updateValues.put("cloud_device_id", copyServerData.getDeviceId());
                updateValues.put("cloud_device_type", copyServerData.getCloudDeviceBelongType());
                updateValues.put("func_bit", copyServerData.getFunctionBit());
                updateValues.put("cuid", copyServerData.getCuid());
                updateValues.put("recycle", copyServerData.isRecycle());
                updateValues.put("nas_device_name", copyServerData.getDeviceName());
                updateValues.put("myqnapcloudlink_enable", copyServerData.isMyqnapcloudLinkEnable());
                updateValues.put("metadata", copyServerData.getBytesFromMetaData());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

                Cursor c = databaseManager.queryByGroupUID(uniqueID); //  Note: Use GroupUID
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // From here on copyServerData refers to the stored row, so the role
                            // checks below follow the saved flags, not the caller's object. When
                            // the cursor is null or empty the caller's object is kept.
                            copyServerData = getServerInfo(c);
                            // getGroupUID() must not be null here, or the exception is caught
                            // below and the row is left unchanged.
                            if (copyServerData.getGroupUID().equals("")) {
                                // Entries without a group UID are updated by unique ID.
                                if (databaseManager.queryByUniqueId(uniqueID) != null) {
                                    databaseManager.update(updateValues, uniqueID, false);
                                }
                            } else {
                                // Otherwise every entry of the group is updated.
                                databaseManager.updateByGroupUID(updateValues, uniqueID, false);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    } finally {
                        c.close();
                    }
                } else {
                    // With no cursor from the group query, fall back to updating the single row by
                    // unique ID if it can be found.
                    if (databaseManager.queryByUniqueId(uniqueID) != null) {
                        databaseManager.update(updateValues, uniqueID, false);
                    }
                }

                if(copyServerData.isEnableAutoUpload()) {
                    if (copyServerData.isQGenie()) {
                        setQGenieAutoUploadServerByServerIDToDB(uniqueID);
                    } else {
                        setQsyncServerByServerIDToDB(uniqueID);
                    }
                }
                if(copyServerData.isOpeninServer()) {
                    setOpenInUploadServerByServerIDToDB(uniqueID);
                }
                if(copyServerData.isMonitorFolderServer()) {
                    setMonitorFolderUploadServerByServerID(uniqueID);
                }
                // The manager is closed only on the success path; an exception thrown before this
                // line skips the close.
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Writes only the four pairing columns, leaving every other column of the row as it was. The
     * update flag is passed unchanged to the database manager.
     */
    private boolean updateServerPairInfoToDB(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put("pair_id", data.getPairID());
                updateValues.put("pair_status", data.getPairStatus());
                updateValues.put("unpair_status", data.getUnpairStatus());
                updateValues.put("need_to_update_pair_at_next_login", data.isNeedToUpdatePairAtNextLogin());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Returns false without writing when database storage is off.
     */
    public synchronized boolean updateServerTryDefaultPort(String uniqueID, boolean tryDefault) {
        if (usingDatabase) {
            return updateServerTryDefaultPortToDB(uniqueID, tryDefault);
        } else {
            return false;
        }
    }

    /**
     * Stores whether the default port should be tried for this server. An empty or null ID returns
     * false.
     */
    private boolean updateServerTryDefaultPortToDB(String uniqueID, boolean tryDefault) {
        if (uniqueID != null && !uniqueID.equals("")) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put("try_default_port", tryDefault);

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, false);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * Always passes true as the update flag to the database write.
     */
    public synchronized boolean updateServerDomainList(String uniqueID, QCL_Server data) {
        if (usingDatabase) {
            return updateServerDomainListToDB(uniqueID, data, true);
        } else {
            return false;
        }
    }

    /**
     * Refreshes the password and address-related columns only: the domain-unknown flag, login
     * refresh, external IP, local IPs and DDNS list. The password is re-encoded with the current
     * security version, or cleared when remember-password is not "1".
     */
    private boolean updateServerDomainListToDB(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            try {
                ContentValues updateValues = new ContentValues();
                String pw = data.getPassword();
                if (data.getDoRememberPassword().equals("1")) {
                    updateValues.put("login_password", QCL_DatabaseUtil.passwordEncode(pw, getSecurityVersion()));
                } else {
                    updateValues.put("login_password", "");
                }

                updateValues.put("unknown_domainip", data.isUnknownDomainIP());
                updateValues.put("login_refresh", data.getLoginRefresh());

                updateValues.put("internetip", data.getExternalIP());
                updateValues.put("localip", data.getLocalIPstring());
                updateValues.put("ddns", data.getDdnsListString());

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    /**
     * The public overload always passes true as the update flag and returns false without writing
     * when database storage is off.
     */
    public synchronized boolean updateServerIsSupportSleepMode(String uniqueID, QCL_Server data) {
        if (usingDatabase) {
            return updateServerIsSupportSleepMode(uniqueID, data, true);
        } else {
            return false;
        }
    }

    /**
     * Writes only the sleep-mode support flag; the value is logged before it is stored.
     */
    private boolean updateServerIsSupportSleepMode(String uniqueID, QCL_Server data, boolean update) {
        if (uniqueID != null && !uniqueID.equals("") && data != null) {
            try {
                ContentValues updateValues = new ContentValues();
                boolean isSupportSleepMode = data.isSupportSleepMode();
                DebugLog.log("isSupportSleepMode = " + isSupportSleepMode);
                updateValues.put("is_support_sleep_mode", isSupportSleepMode);

                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                databaseManager.update(updateValues, uniqueID, update);
                databaseManager.close();
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }
}
