package com.lanmetro.base.wrapper.loginmanager.controller;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.shareserverinfo.ShareServerProfileCallback;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Implements ShareServerProfileCallback and turns stored server rows into QCL_Server objects.
 * Context stays null until something assigns it, and getAppName checks for that.
 */
public class QBW_ServerController implements ShareServerProfileCallback
{
    private Context context;

    /**
     * Maps the package name from QCL_HelperUtil.getVlinkAppPackageName to a localized app label.
     * The match ignores case. An unknown package, or a null context, gives the empty string.
     */
    private String getAppName()
    {
        if (context != null)
        {
            String mType = QCL_HelperUtil.getVlinkAppPackageName(context);
            // Calls equalsIgnoreCase on mType directly, so a null package name throws here.
            // Nothing in this method catches that.
            if(mType.equalsIgnoreCase("com.zendavel.qmusic"))
                return context.getString(R.string.qmusic);
            else if(mType.equalsIgnoreCase("com.zendavel.qphoto"))
                return context.getString(R.string.qphoto);
            else if(mType.equalsIgnoreCase("com.zendavel.qvideo"))
                return context.getString(R.string.qvideo);
            else if(mType.equalsIgnoreCase("com.zendavel.qmanager"))
                return context.getString(R.string.qmanager);
            else if(mType.equalsIgnoreCase("com.fujitsu.fujitsumanager"))
                return context.getString(R.string.qmanager_fuijitsu);
            else if(mType.equalsIgnoreCase("com.mynasapp.genericqmanager"))
                return context.getString(R.string.qmanager_generic);
            else if(mType.equalsIgnoreCase("com.zendavel.qfile"))
                return context.getString(R.string.qfile);
            else if(mType.equalsIgnoreCase("com.zendavel.qphotohd"))
                return context.getString(R.string.qphotohd);
        }
        return "";
    }

    /**
     * Builds a QCL_Server from the cursor's current row. The caller must have moved the cursor
     * onto a row already. Each column is read only if it exists, so rows from older or smaller
     * schemas still load, and any missing column keeps the default written beside it.
     */
    private QCL_Server getServerInfo(Cursor session)
    {
        // This empty server is returned if any read below throws. The filled server is only
        // assigned at the end, so a failure partway gives this blank object, not a half-filled
        // one.
        QCL_Server server = new QCL_Server();

        // The whole read is wrapped, so a non-numeric port, a null in a flag column, or a bad
        // cursor is logged and never reaches the caller.
        try
        {
            String row_id = "";
            // The numeric _id is turned into a string, because the QCL_Server constructor takes
            // the row id as text.
            if (session.getColumnIndex("_id") != -1)
                row_id = String.valueOf(session.getInt(session.getColumnIndex("_id")));
            String unique_id = "";
            if (session.getColumnIndex("unique_id") != -1)
                unique_id = session.getString(session.getColumnIndex("unique_id"));
            String pair_id = "";
            if (session.getColumnIndex("pair_id") != -1)
                pair_id = session.getString(session.getColumnIndex("pair_id"));
            String name = "";
            if (session.getColumnIndex("name") != -1)
                name = session.getString(session.getColumnIndex("name"));
            String hostip = "";
            if (session.getColumnIndex("hostip") != -1)
                hostip = session.getString(session.getColumnIndex("hostip"));
            String internetip = "";
            if (session.getColumnIndex("internetip") != -1)
                internetip = session.getString(session.getColumnIndex("internetip"));
            String localip = "";
            if (session.getColumnIndex("localip") != -1)
                localip = session.getString(session.getColumnIndex("localip"));
            String domain = "";
            if (session.getColumnIndex("ddns") != -1)
                domain = session.getString(session.getColumnIndex("ddns"));
            String user_id = "";
            if (session.getColumnIndex("login_id") != -1)
                user_id = session.getString(session.getColumnIndex("login_id"));
            String password = "";
            if (session.getColumnIndex("login_password") != -1)
                password = session.getString(session.getColumnIndex("login_password"));
            String remember_password = "";
            if (session.getColumnIndex("remember_password") != -1)
                remember_password = session.getString(session.getColumnIndex("remember_password"));
            // A missing ssl_login column means "0", which is not SSL.
            String is_ssl = "0";
            if (session.getColumnIndex("ssl_login") != -1)
                is_ssl = session.getString(session.getColumnIndex("ssl_login"));
            // Port fallbacks are fixed per field: 8080 for port, system_port and the
            // internal/external ports, 443 for system_ssl_port, 80 for web_port and webdav_port,
            // and 8081 for web_ssl_port.
            String port = "8080";
            if (session.getColumnIndex("port") != -1)
                port = session.getString(session.getColumnIndex("port"));
            String time_used = "";
            if (session.getColumnIndex("time_used") != -1)
                time_used = session.getString(session.getColumnIndex("time_used"));
            String system_port = "8080";
            if (session.getColumnIndex("system_port") != -1)
                system_port = session.getString(session.getColumnIndex("system_port"));
            String system_ssl_port = "443";
            if (session.getColumnIndex("system_ssl_port") != -1)
                system_ssl_port = session.getString(session.getColumnIndex("system_ssl_port"));
            String web_port = "80";
            if (session.getColumnIndex("web_port") != -1)
                web_port = session.getString(session.getColumnIndex("web_port"));
            String web_ssl_port = "8081";
            if (session.getColumnIndex("web_ssl_port") != -1)
                web_ssl_port = session.getString(session.getColumnIndex("web_ssl_port"));
            String webdav_port = "80";
            if (session.getColumnIndex("webdav_port") != -1)
                webdav_port = session.getString(session.getColumnIndex("webdav_port"));
            String login_refresh = "";
            if (session.getColumnIndex("login_refresh") != -1)
                login_refresh = session.getString(session.getColumnIndex("login_refresh"));
            // read but not used
            if (session.getColumnIndex("song_cache_number") != -1)
                session.getString(session.getColumnIndex("song_cache_number"));
            String photo_auto_upload_path = "";
            if (session.getColumnIndex("photo_auto_upload_path") != -1)
                photo_auto_upload_path = session.getString(session.getColumnIndex("photo_auto_upload_path"));
            String nas_uid = "";
            if (session.getColumnIndex("nas_uid") != -1)
                nas_uid = session.getString(session.getColumnIndex("nas_uid"));
            String fw_version = "";
            if (session.getColumnIndex("fw_version") != -1)
                fw_version = session.getString(session.getColumnIndex("fw_version"));
            String fw_number = "";
            if (session.getColumnIndex("fw_number") != -1)
                fw_number = session.getString(session.getColumnIndex("fw_number"));
            String fw_build = "";
            if (session.getColumnIndex("fw_build") != -1)
                fw_build = session.getString(session.getColumnIndex("fw_build"));
            String mac_0 = "";
            if (session.getColumnIndex("mac0") != -1)
                mac_0 = session.getString(session.getColumnIndex("mac0"));
            String mac_list = "";
            if (session.getColumnIndex("mac_list") != -1)
                mac_list = session.getString(session.getColumnIndex("mac_list"));
            // Integer.parseInt throws on null, empty or non-digit text. That aborts the whole row,
            // so the caller gets the blank server from the top of the method.
            int internal_http_port = 8080;
            if (session.getColumnIndex("internal_http_port") != -1)
                internal_http_port = Integer.parseInt(session.getString(session.getColumnIndex("internal_http_port")));
            int internal_https_port = 8080;
            if (session.getColumnIndex("internal_https_port") != -1)
                internal_https_port = Integer.parseInt(session.getString(session.getColumnIndex("internal_https_port")));
            int external_http_port = 8080;
            if (session.getColumnIndex("external_http_port") != -1)
                external_http_port = Integer.parseInt(session.getString(session.getColumnIndex("external_http_port")));
            int external_https_port = 8080;
            if (session.getColumnIndex("external_https_port") != -1)
                external_https_port = Integer.parseInt(session.getString(session.getColumnIndex("external_https_port")));
            String last_connect_address = "";
            if (session.getColumnIndex("last_connect_address") != -1)
                last_connect_address = session.getString(session.getColumnIndex("last_connect_address"));
            String last_connect_port = "";
            if (session.getColumnIndex("last_connect_port") != -1)
                last_connect_port = session.getString(session.getColumnIndex("last_connect_port"));
            String already_try_address_list = "";
            if(session.getColumnIndex("already_try_address_list") != -1)
                already_try_address_list = session.getString(session.getColumnIndex("already_try_address_list"));
            String connect_list = "";
            if(session.getColumnIndex("connect_list") != -1)
                connect_list = session.getString(session.getColumnIndex("connect_list"));
            // -1 is the default when last_connect_type is missing. It is also used for
            // cloud_device_type below.
            int last_connect_type = -1;
            if (session.getColumnIndex("last_connect_type") != -1)
                last_connect_type = Integer.parseInt(session.getString(session.getColumnIndex("last_connect_type")));
            boolean remember_login_first_priority = false;
            // Flag columns hold "1" for true, and any other text is false. A null value throws a
            // NullPointerException here, which also aborts the row. Only qtoken, recycle and
            // myqnapcloudlink_enable guard against null.
            if(session.getColumnIndex("remember_login_first_priority") != -1)
                remember_login_first_priority = session.getString(session.getColumnIndex("remember_login_first_priority")).equals("1");
            boolean use_auto_port = false;
            if(session.getColumnIndex("use_auto_port") != -1)
                use_auto_port = session.getString(session.getColumnIndex("use_auto_port")).equals("1");
            String host_input_internal_port = "8080";
            if (session.getColumnIndex("user_input_internal_port") != -1)
                host_input_internal_port = session.getString(session.getColumnIndex("user_input_internal_port"));
            String host_input_external_port = "8080";
            if (session.getColumnIndex("user_input_external_port") != -1)
                host_input_external_port = session.getString(session.getColumnIndex("user_input_external_port"));
            int host_input_port_mode = 0;
            if (session.getColumnIndex("user_input_port_mode") != -1)
                host_input_port_mode = Integer.parseInt(session.getString(session.getColumnIndex("user_input_port_mode")));
            String model_name = "";
            if (session.getColumnIndex("model_name") != -1)
                model_name = session.getString(session.getColumnIndex("model_name"));
            String internal_model_name = "";
            if (session.getColumnIndex("internal_model_name") != -1)
                internal_model_name = session.getString(session.getColumnIndex("internal_model_name"));
            String disaplay_model_name = "";
            if (session.getColumnIndex("display_model_name") != -1)
                disaplay_model_name = session.getString(session.getColumnIndex("display_model_name"));
            boolean is_qgenie = false;
            if (session.getColumnIndex("is_qgenie") != -1)
                is_qgenie = session.getString(session.getColumnIndex("is_qgenie")).equals("1");
            boolean is_guest_login = false;
            if (session.getColumnIndex("is_guest_login") != -1)
                is_guest_login = session.getString(session.getColumnIndex("is_guest_login")).equals("1");
            int login_first_priority = 0;
            if (session.getColumnIndex("login_first_priority") != -1)
                login_first_priority = Integer.parseInt(session.getString(session.getColumnIndex("login_first_priority")));
            // unknown_domainip, user_home and is_newserver default to true when their columns are
            // missing. The other flags default to false.
            boolean unknown_domainip = true;
            if(session.getColumnIndex("unknown_domainip") != -1)
                unknown_domainip = session.getString(session.getColumnIndex("unknown_domainip")).equals("1");
            boolean system_cmd_process_failed = false;
            if(session.getColumnIndex("system_cmd_process_failed") != -1)
                system_cmd_process_failed = session.getString(session.getColumnIndex("system_cmd_process_failed")).equals("1");
            boolean user_home = true;
            if(session.getColumnIndex("user_home") != -1)
                user_home = session.getString(session.getColumnIndex("user_home")).equals("1");
            boolean qsync = false;
            if(session.getColumnIndex("qsync") != -1)
                qsync = session.getString(session.getColumnIndex("qsync")).equals("1");
            boolean qsync_folder = false;
            if(session.getColumnIndex("qsync_folder") != -1)
                qsync_folder = session.getString(session.getColumnIndex("qsync_folder")).equals("1");
            String qsync_ver = "";
            if(session.getColumnIndex("qsync_ver") != -1)
                qsync_ver = session.getString(session.getColumnIndex("qsync_ver"));
            boolean ssl_certificate_stored = false;
            if(session.getColumnIndex("ssl_certificate_stored") != -1)
                ssl_certificate_stored = session.getString(session.getColumnIndex("ssl_certificate_stored")).equals("1");
            int pair_status = 0;
            if(session.getColumnIndex("pair_status") != -1)
                pair_status = Integer.parseInt(session.getString(session.getColumnIndex("pair_status")));
            int unpair_status = 0;
            if(session.getColumnIndex("unpair_status") != -1)
                unpair_status = Integer.parseInt(session.getString(session.getColumnIndex("unpair_status")));
            boolean need_to_update_pair_at_next_login = false;
            if(session.getColumnIndex("need_to_update_pair_at_next_login") != -1)
                need_to_update_pair_at_next_login = session.getString(session.getColumnIndex("need_to_update_pair_at_next_login")).equals("1");
            String group_uid = "";
            if(session.getColumnIndex("group_uid") != -1)
                group_uid = session.getString(session.getColumnIndex("group_uid"));
            String qtoken = "";
            // A null qtoken is kept as the empty string, so setQtoken never gets null from this
            // method.
            if(session.getColumnIndex("qtoken") != -1) {
                String qt = session.getString(session.getColumnIndex("qtoken"));
                if(qt != null)
                    qtoken = qt;
            }
            boolean isTVRemote = false;
            if(session.getColumnIndex("tv_remote_devices") != -1)
                isTVRemote = session.getString(session.getColumnIndex("tv_remote_devices")).equals("1");
            boolean is_openin = false;
            if(session.getColumnIndex("is_openin_nas") != -1)
                is_openin = session.getString(session.getColumnIndex("is_openin_nas")).equals("1");
            String openin_path = "";
            if(session.getColumnIndex("openin_upload_path") != -1)
                openin_path = session.getString(session.getColumnIndex("openin_upload_path"));
            boolean has_ssl_login_pass = false;
            if(session.getColumnIndex("has_ssl_login_pass") != -1)
                has_ssl_login_pass = session.getString(session.getColumnIndex("has_ssl_login_pass")).equals("1");
            String nas_user_id = "";
            if(session.getColumnIndex("NasUserUid") != -1)
                nas_user_id = session.getString(session.getColumnIndex("NasUserUid"));
            boolean is_newServer = true;
            if(session.getColumnIndex("is_newserver") != -1)
                is_newServer = session.getString(session.getColumnIndex("is_newserver")).equals("1");
            boolean is_support_sleep_mode = false;
            if(session.getColumnIndex("is_support_sleep_mode") != -1)
                is_support_sleep_mode = session.getString(session.getColumnIndex("is_support_sleep_mode")).equals("1");
            boolean is_monitorfolder = false;
            if(session.getColumnIndex("is_monitorfolder_nas") != -1)
                is_monitorfolder = session.getString(session.getColumnIndex("is_monitorfolder_nas")).equals("1");
            String monitorFolder_path = "";
            if(session.getColumnIndex("monitorfolder_upload_path") != -1)
                monitorFolder_path = session.getString(session.getColumnIndex("monitorfolder_upload_path"));
            String monitorfolder_displaypath = "";
            if(session.getColumnIndex("monitorfolder_upload_displaypath") != -1)
                monitorfolder_displaypath = session.getString(session.getColumnIndex("monitorfolder_upload_displaypath"));
            String photoautoupload_displaypath = "";
            if(session.getColumnIndex("photo_auto_upload_displaypath") != -1)
                photoautoupload_displaypath = session.getString(session.getColumnIndex("photo_auto_upload_displaypath"));
            String openin_displaypath = "";
            if(session.getColumnIndex("openin_upload_displaypath") != -1)
                openin_displaypath = session.getString(session.getColumnIndex("openin_upload_displaypath"));
            String qid = "";
            if(session.getColumnIndex("cloud_qid") != -1)
                qid = session.getString(session.getColumnIndex("cloud_qid"));
            String deviceID = "";
            if(session.getColumnIndex("cloud_device_id") != -1)
                deviceID = session.getString(session.getColumnIndex("cloud_device_id"));
            int cloudDeviceBelongType = -1;
            // This column is read with getInt instead of parsing a string, so a non-numeric value
            // does not throw a NumberFormatException here.
            if(session.getColumnIndex("cloud_device_type") != -1)
                cloudDeviceBelongType = session.getInt(session.getColumnIndex("cloud_device_type"));
            // read but not used
            if(session.getColumnIndex("cloud_access_token") != -1)
                session.getString(session.getColumnIndex("cloud_access_token"));
            if(session.getColumnIndex("cloud_refresh_token") != -1)
                session.getString(session.getColumnIndex("cloud_refresh_token"));
            long func_bit = 0;
            // func_bit is read as a long, so all 64 bits survive.
            if(session.getColumnIndex("func_bit") != -1)
                func_bit = session.getLong(session.getColumnIndex("func_bit"));
            String cuid = "";
            if(session.getColumnIndex("cuid") != -1)
                cuid = session.getString(session.getColumnIndex("cuid"));
            boolean recycle = false;
            if(session.getColumnIndex("recycle") != -1)
            {
                String recycle_string = session.getString(session.getColumnIndex("recycle"));
                if(recycle_string != null && recycle_string.equals("1"))
                    recycle = true;
            }
            String deviceName = "";
            if(session.getColumnIndex("nas_device_name") != -1)
                deviceName = session.getString(session.getColumnIndex("nas_device_name"));
            // This defaults to true only when the column is missing. If the column exists, null or
            // anything other than "1" gives false.
            boolean myqnapcloudlink_enable = true;
            if(session.getColumnIndex("myqnapcloudlink_enable") != -1)
            {
                String myqnapcloudlink = session.getString(session.getColumnIndex("myqnapcloudlink_enable"));
                if(myqnapcloudlink != null && myqnapcloudlink.equals("1"))
                    myqnapcloudlink_enable = true;
                else
                    myqnapcloudlink_enable = false;

            }
            // Starts as an empty map, so setMetaData always gets a non-null map, even when the
            // column is missing or the blob cannot be read.
            HashMap<String, Object> metadata_map = new HashMap<String, Object>();
            // load metadata
            if(session.getColumnIndex("metadata") != -1)
            {
                // The blob is expected to be a Java-serialized HashMap<String, Object>. If the
                // blob is null, the stream constructor throws, and the generic catch below handles
                // it.
                byte[] btClassName = session.getBlob(session.getColumnIndex("metadata"));
                //byte to object
                try
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(btClassName);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // The cast is unchecked. A serialized object of another type causes a
                    // ClassCastException, which is printed and ignored.
                    metadata_map = (HashMap<String, Object>) ois.readObject();
                    //clean
                    ois.close();
                    bais.close();
                }
                catch(EOFException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The constructor is positional, so the argument order must match QCL_Server's
            // parameter list exactly. Swapping two strings here compiles but stores wrong fields.
            // The stored password goes through QCL_DatabaseUtil.passwordDecode with
            // getSecurityVersion() before it is passed in.
            server = new QCL_Server(row_id, name, hostip, user_id, remember_password,
                    port, is_ssl, QCL_DatabaseUtil.passwordDecode(password,getSecurityVersion()),
                    localip, "",domain, internetip,
                    login_refresh, webdav_port, time_used, photo_auto_upload_path, nas_uid, fw_version,
                    mac_0,
                    internal_http_port, internal_https_port,
                    external_http_port,external_https_port,
                    last_connect_address, last_connect_port, already_try_address_list, connect_list, last_connect_type, remember_login_first_priority, login_first_priority);
            server.setFirmwareNumber(fw_number);
            server.setFirmwareBuild(fw_build);
            server.setUniqueID(unique_id);
            server.setPairID(pair_id);
            // mac_list is stored as one string and is split into a list by
            // ConverStringToMacArrayList.
            server.setMacList(ConverStringToMacArrayList(mac_list));
            server.setSystemPort(system_port);
            server.setSystemSSLPort(system_ssl_port);
            server.setWebPort(web_port);
            server.setWebSSLPort(web_ssl_port);
            server.setUseAutoPort(use_auto_port);
            server.setUserInputInternalPort(host_input_internal_port);
            server.setUserInputExternalPort(host_input_external_port);
            server.setHostUseInputPortMode(host_input_port_mode);
            server.setModelName(model_name);
            server.setInternalModelName(internal_model_name);
            server.setDisplayModelName(disaplay_model_name);
            server.setIsQGenie(is_qgenie);
            server.setIsGuestLogin(is_guest_login);
            server.setUnknownDomainIP(unknown_domainip);
            server.setSystemCmdProcessFailed(system_cmd_process_failed);
            server.setUserHome(user_home);
            // The qsync column sets setEnableAutoUpload, not a field named after qsync.
            server.setEnableAutoUpload(qsync);
            server.setQsyncFolderEnable(qsync_folder);
            server.setQsyncVersion(qsync_ver);
            server.setSslCertificatePass(ssl_certificate_stored);
            server.setPairStatus(pair_status);
            server.setUnpairStatus(unpair_status);
            server.setNeedToUpdatePairAtNextLogin(need_to_update_pair_at_next_login);
            server.setQtoken(qtoken);
            server.setGroupUID(group_uid);
            server.setTVRemoteServer(isTVRemote);
            server.setOpeninServer(is_openin);
            server.setOpeninUploadPath(openin_path);
            server.setHasSSLLoginPass(has_ssl_login_pass);
            server.setNasUserId(nas_user_id);
            server.setIsNewServer(is_newServer);
            server.setIsSupportSleepMode(is_support_sleep_mode);
            server.setMonitorFolderServer(is_monitorfolder);
            server.setMonitorFolderUploadPath(monitorFolder_path);
            server.setMonitorFolderUploadDisplayPath(monitorfolder_displaypath);
            server.setPhotoAutoUploadDisplayPath(photoautoupload_displaypath);
            server.setOpeninUploadDisplayPath(openin_displaypath);
            server.setQid(qid);
            server.setDeviceId(deviceID);
            server.setCloudDeviceBelongType(cloudDeviceBelongType);
            server.setFunctionBit(func_bit);
            server.setCuid(cuid);
            server.setRecycle(recycle);
            server.setMetaData(metadata_map);
            server.setDeviceName(deviceName);
            server.setMyqnapcloudLinkEnable(myqnapcloudlink_enable);
        }
        catch (Exception e)
        {
            // Errors are only logged. The return value gives no sign that the row failed to load.
            DebugLog.log(e);
        }
        // Never returns null. It returns either the filled server or the blank one created at the
        // top.
        return server;
    }

}
