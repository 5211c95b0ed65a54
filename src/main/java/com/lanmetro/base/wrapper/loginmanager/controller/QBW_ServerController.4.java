package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class QBW_ServerController implements ShareServerProfileCallback {

	private Context context = null;
	private boolean usingDatabase = false;
	private String databaseName = "";
	private int databaseVersion = 1;

	/**
	 * Syncing the shared server info runs even when no database is in use. The result reflects
	 * only the database pass.
	 */
	public synchronized boolean updateServerList() {
		boolean result = false;
		if (usingDatabase) {
			result = updateServerListToDB();
		}
		syncSharedServerInfo();
		return result;
	}

	/**
	 * Writes every server that does not remember its password back with an empty password. Returns
	 * false for an empty or null list, or on any exception. A partial pass may already have
	 * written some rows before the failure.
	 */
	private boolean updateServerListToDB() {
		try {
			ArrayList<QCL_Server> serverList = getServerList();
			if (serverList != null && serverList.size() > 0) {
				for (QCL_Server server : serverList) {
					String serverId = server.getUniqueID();
					String rememberPassword = server.getDoRememberPassword();
					// Clear the stored password of servers that do not remember it
					if (rememberPassword.equals("0") || rememberPassword.equals("")) {
						DebugLog.log("QBW_ServerController - rememberPassword = false, ServerID = " + serverId);
						server.setPassword("");
						updateServerToDB(serverId, server, false);
					}
				}
				return true;
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	public synchronized boolean deleteServerByQid(String qid) {
		if (usingDatabase) {
			return deleteServerByQidFromDB(qid);
		}
		return false;
	}

	public synchronized ArrayList<String> queryServerUniqueIdByQid(String qid) {
		// This manager is never closed here, unlike in the delete paths.
		QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
		return db.queryServerUniqueIdListByQid(qid);
	}

	private boolean deleteServerByQidFromDB(String qid) {
		try {
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			db.deleteByQid(qid);
			db.close();
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	public synchronized boolean deleteServer(String serverId) {
		return deleteServerFromDB(serverId);
	}

	public synchronized boolean deleteMonitorServer(String serverId) {
		try {
			QCL_MonitorServerDatabaseManager db = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
			db.delete(serverId);
			db.close();
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * Monitor rows are removed only for the qsync package, because only that app keeps them. The
	 * server-list row is deleted first either way.
	 */
	private boolean deleteServerFromDB(String serverId) {
		try {
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			db.delete(serverId);
			db.close();

			//delete monitor server by serverID
			if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
				deleteMonitorServer(serverId);
			}
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * Removes every row that shares the group UID, including all copies made by newCopyServerToDB.
	 */
	private boolean deleteCopyServerFromDB(String groupUid) {
		try {
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			db.deleteByGroupUID(groupUid);
			db.close();
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	public synchronized boolean newServer(QCL_Server server) {
		return newServerToDB(server);
	}

	public synchronized boolean newMonitorServer(QCL_Server server) {
		// Any existing monitor row with this id is deleted first, so the insert below does not
		// leave two rows for one server. The monitor row reuses the server's own unique id instead
		// of a new UUID.
		QCL_Server monitorServer = getMonitorServer(server.getUniqueID(), QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal());
		if (monitorServer != null) {
			deleteMonitorServer(server.getUniqueID());
		}
		return newServerToDB(server, server.getUniqueID(), QCL_MonitorServerDatabaseManager.class);
	}

	private boolean newServerToDB(QCL_Server server) {
		return newServerToDB(server, "", QCL_ServerListDatabaseManager.class);
	}

	/**
	 * Shared insert for both tables. An empty or null uniqueId gets a fresh random UUID, and the
	 * same id is passed to the auto-upload, open-in and monitor-folder setters afterwards. Returns
	 * false on a null server or on any exception, so a bad port string fails the whole insert.
	 */
	private boolean newServerToDB(QCL_Server server, String uniqueId, Class<?> dbClass) {
		if (server == null) {
			return false;
		}
		try {

			ContentValues row = new ContentValues();
			// uniqueId is generated only when none is given (server list table)
			if ((uniqueId == null) || uniqueId.isEmpty()) {
				uniqueId = UUID.randomUUID().toString();
			}
			row.put("unique_id", uniqueId);
			row.put("pair_id", server.getPairID());
			row.put("name", server.getName());
			row.put("hostip", server.getHost());
			row.put("internetip", server.getExternalIP());
			row.put("localip", server.getLocalIPstring());
			row.put("ddns", server.getDdnsListString());
			row.put("login_id", server.getUsername());
			// The password is encoded with the current security version, so reading it back
			// depends on that same version.
			row.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), getSecurityVersion()));
			row.put("remember_password", server.getDoRememberPassword().equals("1"));
			row.put("ssl_login", server.getSSL().equals("1"));
			// Integer.parseInt throws on an empty, null or non-numeric port string. This aborts
			// the insert before anything is written.
			row.put("port", Integer.parseInt(server.getPort()));
			row.put("system_port", Integer.parseInt(server.getSystemPort()));
			row.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
			row.put("web_port", Integer.parseInt(server.getWebPort()));
			row.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
			row.put("webdav_port", server.getWebDavPort());
			row.put("login_refresh", server.getLoginRefresh());
			row.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
			row.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
			row.put("nas_uid", server.getNASUid());
			row.put("fw_version", server.getFWversion());
			row.put("fw_number", server.getFirmwareNumber());
			row.put("fw_build", server.getFirmwareBuild());
			String mac0 = server.getMAC0();
			row.put("mac0", mac0);
			row.put("mac_list", ConverMacListToString(server.getMacList()));
			row.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
			row.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
			row.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
			row.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
			row.put("last_connect_address", server.getLastConnectAddr());
			row.put("last_connect_port", server.getLastConnectPort());
			row.put("already_try_address_list", server.getAlreadyTryListString());
			row.put("connect_list", server.getConnectListString());
			row.put("last_connect_type", String.valueOf(server.getLastConnectType()));
			row.put("remember_login_first_priority", (server.isRememberLoginFirstPriority() == true) ? "1" : "0");
			row.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
			row.put("use_auto_port", server.isUseAutoPort());
			row.put("user_input_internal_port", server.getUserInputInternalPort());
			row.put("user_input_external_port", server.getUserInputExternalPort());
			row.put("user_input_port_mode", server.getHostUseInputPortMode());
			row.put("model_name", server.getModelName());
			row.put("internal_model_name", server.getInternalModelName());
			row.put("display_model_name", server.getDisplayModelName());
			row.put("is_qgenie", server.isQGenie());
			row.put("is_guest_login", server.isGuestLogin());
			row.put("unknown_domainip", server.isUnknownDomainIP());
			row.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
			row.put("user_home", server.isUserHome());
			row.put("qsync", server.isEnableAutoUpload());
			row.put("qsync_folder", server.isQsyncFolderEnable());
			row.put("ssl_certificate_stored", server.isSslCertificatePass());
			row.put("pair_status", server.getPairStatus());
			row.put("unpair_status", server.getUnpairStatus());
			row.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
			row.put("qtoken", server.getQtoken());

			// Group UID => MD5(login mac address + current GMT time)
			long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
			String timestamp = Long.toString(currentTime);
			row.put("group_uid", QCL_MD5.getMD5((mac0 + timestamp).getBytes()));
			row.put("tv_remote_devices", server.isTVRemoteServer());
			row.put("is_openin_nas", server.isOpeninServer());
			row.put("openin_upload_path", server.getOpeninUploadPath());
			row.put("has_ssl_login_pass", server.isHasSSLLoginPass());
			row.put("NasUserUid", server.getNasUserId());
			row.put("is_newserver", server.isNewServer());
			row.put("is_support_sleep_mode", server.isSupportSleepMode());
			row.put("is_monitorfolder_nas", server.isMonitorFolderServer());
			row.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
			row.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
			row.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
			row.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
			row.put("cloud_qid", server.getQid());
			row.put("cloud_device_id", server.getDeviceId());
			row.put("cloud_device_type", server.getCloudDeviceBelongType());
			row.put("func_bit", server.getFunctionBit());
			row.put("cuid", server.getCuid());
			row.put("recycle", server.isRecycle());
			row.put("nas_device_name", server.getDeviceName());
			row.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
			row.put("metadata", server.getBytesFromMetaData());
			QCL_ServerListDatabaseManager db = null;
			// Any dbClass other than the two handled here leaves db null, and the insert below
			// then throws. That exception is caught and logged, and the method returns false.
			if (dbClass == QCL_ServerListDatabaseManager.class) {
				db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			} else if (dbClass == QCL_MonitorServerDatabaseManager.class) {
				// The qsync_ver column is written only for the monitor table. The server-list row
				// never carries it.
				row.put("qsync_ver", server.getQsyncVersion());
				db = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
			}
			db.insert(row);
			db.close();

			// These follow-up writes run only after the row is inserted and closed, because they
			// refer to the new uniqueId. A failure in them still returns false, even though the
			// row already exists.
			if (server.isEnableAutoUpload()) {
				if (server.isQGenie()) {
					setQGenieAutoUploadServerByServerIDToDB(uniqueId);
				} else {
					setQsyncServerByServerIDToDB(uniqueId);
				}
			}
			if (server.isOpeninServer()) {
				setOpenInUploadServerByServerIDToDB(uniqueId);
			}

			if (server.isMonitorFolderServer()) {
				setMonitorFolderUploadServerByServerID(uniqueId);
			}

			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

	/**
	 * Copies a server under a new random unique id but keeps its group UID and modified time. This
	 * lets one group UID link copies of the same server. Returns false when the group UID is
	 * already present.
	 */
	private boolean newCopyServerToDB(QCL_Server server) {
		if (server == null) {
			return false;
		}
		try {
			ContentValues row = new ContentValues();
			String uniqueId = UUID.randomUUID().toString();
			row.put("unique_id", uniqueId);
			row.put("pair_id", server.getPairID());
			row.put("name", server.getName());
			row.put("hostip", server.getHost());
			row.put("internetip", server.getExternalIP());
			row.put("localip", server.getLocalIPstring());
			row.put("ddns", server.getDdnsListString());
			row.put("login_id", server.getUsername());
			row.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), getSecurityVersion()));
			row.put("remember_password", server.getDoRememberPassword().equals("1"));
			row.put("ssl_login", server.getSSL().equals("1"));
			row.put("port", Integer.parseInt(server.getPort()));
			row.put("system_port", Integer.parseInt(server.getSystemPort()));
			row.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
			row.put("web_port", Integer.parseInt(server.getWebPort()));
			row.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
			row.put("webdav_port", server.getWebDavPort());
			row.put("login_refresh", server.getLoginRefresh());
			row.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
			row.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
			row.put("nas_uid", server.getNASUid());
			row.put("fw_version", server.getFWversion());
			row.put("fw_number", server.getFirmwareNumber());
			row.put("fw_build", server.getFirmwareBuild());
			row.put("mac0", server.getMAC0());
			row.put("mac_list", ConverMacListToString(server.getMacList()));
			row.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
			row.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
			row.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
			row.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
			row.put("last_connect_address", server.getLastConnectAddr());
			row.put("last_connect_port", server.getLastConnectPort());
			row.put("already_try_address_list", server.getAlreadyTryListString());
			row.put("connect_list", server.getConnectListString());
			row.put("last_connect_type", String.valueOf(server.getLastConnectType()));
			row.put("remember_login_first_priority", (server.isRememberLoginFirstPriority() == true) ? "1" : "0");
			row.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
			row.put("use_auto_port", server.isUseAutoPort());
			row.put("user_input_internal_port", server.getUserInputInternalPort());
			row.put("user_input_external_port", server.getUserInputExternalPort());
			row.put("user_input_port_mode", server.getHostUseInputPortMode());
			row.put("model_name", server.getModelName());
			row.put("internal_model_name", server.getInternalModelName());
			row.put("display_model_name", server.getDisplayModelName());
			row.put("is_qgenie", server.isQGenie());
			row.put("is_guest_login", server.isGuestLogin());
			row.put("unknown_domainip", server.isUnknownDomainIP());
			row.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
			row.put("user_home", server.isUserHome());
			row.put("qsync", server.isEnableAutoUpload());
			row.put("qsync_folder", server.isQsyncFolderEnable());
			row.put("ssl_certificate_stored", server.isSslCertificatePass());
			row.put("pair_status", server.getPairStatus());
			row.put("unpair_status", server.getUnpairStatus());
			row.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
			row.put("qtoken", server.getQtoken());
			String groupUid = server.getGroupUID();
			row.put("group_uid", groupUid);
			row.put("tv_remote_devices", server.isTVRemoteServer());
			String modifyTime = server.getModifiedTime();
			row.put("is_openin_nas", server.isOpeninServer());
			row.put("openin_upload_path", server.getOpeninUploadPath());
			row.put("has_ssl_login_pass", server.isHasSSLLoginPass());
			row.put("NasUserUid", server.getNasUserId());
			row.put("is_newserver", server.isNewServer());
			row.put("is_support_sleep_mode", server.isSupportSleepMode());
			row.put("is_monitorfolder_nas", server.isMonitorFolderServer());
			row.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
			row.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
			row.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
			row.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
			row.put("cloud_qid", server.getQid());
			row.put("cloud_device_id", server.getDeviceId());
			row.put("cloud_device_type", server.getCloudDeviceBelongType());
			row.put("func_bit", server.getFunctionBit());
			row.put("cuid", server.getCuid());
			row.put("nas_device_name", server.getDeviceName());
			row.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
			row.put("recycle", server.isRecycle());
			row.put("metadata", server.getBytesFromMetaData());
			QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			// Skip the insert when a server with the same group UID already exists
			Cursor cursor = db.queryByGroupUID(groupUid);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						QCL_Server qnapServer = getServerInfo(cursor);
						// Only the first row for this group UID is checked. If the cursor query or
						// read throws, the error is logged and the insert still goes ahead.
						if (qnapServer.getGroupUID().equals(groupUid)) {
							// The finally block still closes the cursor on this early return, but
							// the database manager is left open here.
							return false;
						}
					}
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The source's modified time is passed through so the copy keeps it instead of taking
			// the current time.
			db.insert(row, modifyTime);
			db.close();

			if (server.isEnableAutoUpload()) {
				if (server.isQGenie()) {
					setQGenieAutoUploadServerByServerIDToDB(uniqueId);
				} else {
					setQsyncServerByServerIDToDB(uniqueId);
				}
			}
			if (server.isOpeninServer()) {
				setOpenInUploadServerByServerIDToDB(uniqueId);
			}

			if (server.isMonitorFolderServer()) {
				setMonitorFolderUploadServerByServerID(uniqueId);
			}
			return true;
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return false;
	}

}
