/*
 * Reconciles saved server entries with cloud device records kept in a local database, and stores
 * account tokens and device lists keyed by a qid. Matching runs through calculateSimilarScore,
 * which gives 4 points for an equal cluster UID and 2 for an equal device name, and maxScoreIndex,
 * which picks the first highest score if it is above 1. An updateSimilarCloudDeviceToServer
 * overload then copies the chosen record's fields onto the server in place. The list-based
 * overload also turns unclaimed records into new servers and persists every result through the
 * shared QBW_ServerController.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendavel.cloud.QnapCloud;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class QBW_QidController {


    /**
     * Shared server store: the list-based merge reads the current server list from it and writes
     * every merged entry back through it.
     */
    protected QBW_ServerController mServerController;
    /**
     * Passed to every database helper and to the server controller created in the constructor.
     */
    private Context context;

    public QBW_QidController(Context context)
    {
        this.context = context;
        mServerController = new QBW_ServerController(context);
    }

    /**
     * Prefix for DebugLog messages, used by writeQidInfoIntoDB.
     */
    public final static String DEBUG_TAG = "[QBW]---";
    /**
     * Scores the server against each record from QBW_QidHelper.getDeviceListFromDB. When one
     * scores at least 2, only identity fields are copied onto the server: name, DDNS, qid, belong
     * type, device id and organization. With no match or no records the server comes back
     * untouched, unlike the single-argument updateSimilarCloudDeviceToServer, which clears the qid
     * fields. The same object is returned after in-place changes.
     */
    public QCL_Server updateSimilarCloudDeviceQidInfoToServer(QCL_Server server)
    {
        ArrayList<CloudDeviceInfo> cloudDeviceInfoArrayList = QBW_QidHelper.getDeviceListFromDB(context);
        if(cloudDeviceInfoArrayList == null || cloudDeviceInfoArrayList.size() == 0)
            return server;
        ArrayList<Integer> similar_score_array = new ArrayList<>();
        for(int i=0;i<cloudDeviceInfoArrayList.size();i++)
        {
            similar_score_array.add(calculateSimilarScore(server,cloudDeviceInfoArrayList.get(i)));
        }
        int max_score_index = maxScoreIndex(similar_score_array);
        if(max_score_index > -1)
        {
            updateSimilarCloudDeviceToServer(server,cloudDeviceInfoArrayList.get(max_score_index));
        }
        return server;
    }

    /**
     * Same matching as above, but the winner is applied by the three-argument overload with detail
     * off. Model, MAC, cluster UID, host type and firmware are copied, but ports and IP addresses
     * are not. When records exist but none reaches a score of 2, the server's cloud link is
     * cleared.
     */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server)
    {
        ArrayList<CloudDeviceInfo> cloudDeviceInfoArrayList = QBW_QidHelper.getDeviceListFromDB(context);
        if(cloudDeviceInfoArrayList == null || cloudDeviceInfoArrayList.size() == 0)
            return server;
        ArrayList<Integer> similar_score_array = new ArrayList<>();
        for(int i=0;i<cloudDeviceInfoArrayList.size();i++)
        {
            similar_score_array.add(calculateSimilarScore(server,cloudDeviceInfoArrayList.get(i)));
        }
        int max_score_index = maxScoreIndex(similar_score_array);
        if(max_score_index > -1) {
            updateSimilarCloudDeviceToServer(server, cloudDeviceInfoArrayList.get(max_score_index), false);
        }else{
            clearServerQidInfo(server);
        }
        return server;
    }

    /**
     * Convenience form that passes is_update_detail as true, so ports and IPs are written and
     * unmatched devices may be added as new servers.
     */
    public void updateSimilarCloudDeviceToServer(String qid, ArrayList<CloudDeviceInfo> qid_cloud_device_list)
    {
        updateSimilarCloudDeviceToServer(qid, qid_cloud_device_list, true);
    }

    /**
     * Merges one account's devices into the saved server list. A null list means the records are
     * read from the database for that qid, and matched servers then get the lighter update without
     * ports or IPs. There are three cases: no devices clears the account's link from matching
     * servers, no servers turns every device into a new server, and otherwise each server is
     * paired with its best device.
     */
    public void updateSimilarCloudDeviceToServer(String qid, ArrayList<CloudDeviceInfo> qid_cloud_device_list, Boolean is_update_detail)
    {
        ArrayList<QCL_Server> server_array = mServerController.getServerList();

        ArrayList<QCL_Server> result = new ArrayList();
        ArrayList<CloudDeviceInfo> device_array;

        if(qid_cloud_device_list == null){
            device_array = getDeviceListFromDB(qid);
        }else{
            device_array = qid_cloud_device_list;
        }

        if(device_array == null || device_array.size() == 0){
            for(int i=0;i<server_array.size();i++){
                if(QCL_CloudUtil.compareTwoQidInfo(context, server_array.get(i).getQid(),qid)){
                    server_array.get(i).resetQIDInfo(false);
                }
                result.add(server_array.get(i));
            }
        }else if(server_array.size() == 0)
        {
            for(int i=0;i<device_array.size();i++)
            {
                result.add(copyCloudDeviceToServer(new QCL_Server(),device_array.get(i)));
            }
        }else{
            // Marks devices claimed by some server, so the unclaimed ones can be appended as new
            // server entries after the loop.
            Boolean[] device_used_flag = new Boolean[device_array.size()];
            Arrays.fill(device_used_flag, false);
            ArrayList<Integer> similar_score_array = new ArrayList<>();
            for(int i=0;i<server_array.size();i++)
            {
                similar_score_array.clear();
                for(int j=0;j<device_array.size();j++)
                {
                    // Only servers already bound to this qid, or with an empty qid, are scored.
                    // Servers of another account get 0 for every device and so can never match.
                    if(QCL_CloudUtil.compareTwoQidInfo(context, server_array.get(i).getQid(),qid) ||
                            (server_array.get(i).getQid().equals("")))
                    {
                        similar_score_array.add(calculateSimilarScore(server_array.get(i),device_array.get(j)));
                    }else{
                        similar_score_array.add(0);
                    }
                }
                int max_score_index = maxScoreIndex(similar_score_array);
                if(max_score_index > -1)
                {
                    device_used_flag[max_score_index] = true;
                    // Ports and IPs are applied only when the caller supplied the device list
                    // itself.
                    result.add(updateSimilarCloudDeviceToServer(server_array.get(i), device_array.get(max_score_index), qid_cloud_device_list != null));
                }else{
                    // No device matched: a server tied to this qid has its qid info reset, and any
                    // other server passes through unchanged.
                    if(QCL_CloudUtil.compareTwoQidInfo(context, server_array.get(i).getQid(),qid)){
                        server_array.get(i).resetQIDInfo(false);
                    }
                    result.add(server_array.get(i));
                }
            }
            for(int i=0;i<device_array.size();i++)
            {
                if(device_used_flag[i] == false)
                {
                    result.add(copyCloudDeviceToServer(new QCL_Server(),device_array.get(i)));
                }
            }
        }

        // Walks the results from last to first. Entries whose unique ID already exists are updated
        // without changing their order. Other entries are inserted as new servers only when
        // is_update_detail is true, otherwise they are dropped.
        for(int i=result.size()-1;i>=0;i--)
        {
            if(mServerController.getServerByUniqueID(result.get(i).getUniqueID())!=null) {
                mServerController.updateServerNoChangeOrderToDB(result.get(i).getUniqueID(), result.get(i));
                continue;
            }
            if(is_update_detail)
            {
                mServerController.newServer(result.get(i));
            }
        }

    }

    /**
     * Delegates removal of the stored device rows for this qid to QCL_CloudUtil.
     */
    public void deleteCloudDeviceListFromDB(String qid)
    {
        QCL_CloudUtil.deleteCloudDeviceListFromDB(context, qid);
    }

    /**
     * Inserts one row per device, each repeating the account's qid and both tokens. Rows already
     * stored are left in place; deleteCloudDeviceListFromDB removes them. The method is
     * synchronized on this controller, sharing the lock with writeQidInfoIntoDB.
     */
    public synchronized void writeCloudDeviceIntoDB(String qid, String access_token, String refresh_token, ArrayList<CloudDeviceInfo> cloudDeviceArray)
    {
        // Rows are looked up by qid later, so a null or empty qid writes nothing.
        if(qid == null || qid.equals(""))
        {
            DebugLog.log("qid is null or empty");
            return;
        }
        QCL_CloudDeviceListDatabaseManager mDatabaseManager = new QCL_CloudDeviceListDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        for(int i = 0;i<cloudDeviceArray.size();i++)
        {
            ContentValues cv = new ContentValues();
            cv.put("qid",qid);
            cv.put("access_token",access_token);
            cv.put("refresh_token",refresh_token);
            cv.put("model_name",cloudDeviceArray.get(i).getModelName());
            cv.put("display_model_name",cloudDeviceArray.get(i).getDisplayModelName());
            cv.put("device_name",cloudDeviceArray.get(i).getDeviceName());
            cv.put("device_id",cloudDeviceArray.get(i).getDeviceId());
            cv.put("mac0",cloudDeviceArray.get(i).getMac0());
            cv.put("myqnapcloud",cloudDeviceArray.get(i).getMyQNAPcloudAddress());
            cv.put("belongtype",cloudDeviceArray.get(i).getBelongType());
            mDatabaseManager.insert(cv);
        }
        // The manager is opened per call and closed once all inserts are done.
        mDatabaseManager.close();
    }

    /**
     * Unlinks a server from its cloud account by blanking the qid, device id and organization
     * fields and setting the belong type to -1; a null server is ignored.
     */
    private void clearServerQidInfo(QCL_Server server)
    {
        if(server != null) {
            server.setQid("");
            server.setDeviceId("");
            server.setCloudDeviceBelongType(-1);
            server.setOrganizationId("");
            server.setOrganizationName("");
        }
    }

    /**
     * Returns the stored device records belonging to the account. A record matches if its qid
     * equals the given qid, the account's first stored email or its user id, checked in that
     * order. The result is null only when the query yields no cursor; otherwise it is a list that
     * may be empty.
     */
    private ArrayList<CloudDeviceInfo> getDeviceListFromDB(String qid)
    {
        ArrayList<CloudDeviceInfo> cloudDeviceInfoArrayList = null;
        QCL_CloudDeviceListDatabaseManager mDatabaseManager = new QCL_CloudDeviceListDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        // These fallback values stay in place when getQidInfoFromDB finds no account row for the
        // qid.
        String qnap_id = "-999";
        String qnap_email = "-1";
        ContentValues cv_qid = QCL_CloudUtil.getQidInfoFromDB(context,qid);
        if(cv_qid != null)
        {
            qnap_id = cv_qid.getAsString("qid_user_id");
            // The email column holds a list, and only its first entry is compared.
            ArrayList<String> email_array = QCL_CloudUtil.converStringToDataArrayList(cv_qid.getAsString("qid_email"));
            if(email_array != null && email_array.size()>0)
            {
                qnap_email = email_array.get(0);
            }
        }
        Cursor cursor = mDatabaseManager.query();
        if(cursor != null) {
            cloudDeviceInfoArrayList = new ArrayList<>();
            try{
                if (cursor.moveToFirst()) {
                    do{
                        // Built only for the comparison; a second object is read from the same row
                        // when the record is kept.
                        CloudDeviceInfo cloudDeviceInfo = QBW_QidHelper.getCloudDeviceInfo(cursor);
                        boolean is_add = false;
                        //qid first
                        if (cloudDeviceInfo.getQid().equals(qid)) {
                            is_add = true;
                        }
                        //qnap_email second
                        else if (cloudDeviceInfo.getQid().equals(qnap_email)) {
                            is_add = true;
                        }
                        //qnapid third
                        else if (cloudDeviceInfo.getQid().equals(qnap_id)) {
                            is_add = true;
                        }
                        if (is_add) {
                            cloudDeviceInfoArrayList.add(QBW_QidHelper.getCloudDeviceInfo(cursor));
                        }
                        cursor.moveToNext();
                    }while(!cursor.isAfterLast());
                }
            }
            catch(Exception e)
            {
                // Any error while reading ends the scan, and the records collected so far are
                // still returned.
                DebugLog.log(e);
            }
            finally{
                if(cursor != null)
                    cursor.close();
            }
        }
        mDatabaseManager.close();
        return cloudDeviceInfoArrayList;
    }

    /**
     * Identity-only copy used by updateSimilarCloudDeviceQidInfoToServer; it does nothing when
     * either argument is null.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server, CloudDeviceInfo cloudDeviceInfo)
    {
        if(server != null && cloudDeviceInfo != null)
        {
            server.setDeviceName(cloudDeviceInfo.getDeviceName());
            server.addDdns(cloudDeviceInfo.getMyQNAPcloudAddress());
            server.setQid(cloudDeviceInfo.getQid());
            server.setCloudDeviceBelongType(cloudDeviceInfo.getBelongType());
            server.setDeviceId(cloudDeviceInfo.getDeviceId());
            server.setOrganizationId(cloudDeviceInfo.getOrganizationId());
            server.setOrganizationName(cloudDeviceInfo.getOrganizationName());
        }
        return server;
    }

    /**
     * Copies device fields onto the server in place. Cluster UID and firmware are overwritten only
     * by non-empty values, so a record lacking them keeps the server's earlier values. Ports and
     * addresses are copied only when is_update_detail is true.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server, CloudDeviceInfo cloudDeviceInfo, boolean is_update_detail)
    {
        if(server != null && cloudDeviceInfo != null)
        {
            server.setModelName(cloudDeviceInfo.getModelName());
            server.setDisplayModelName(cloudDeviceInfo.getDisplayModelName());
            server.setMAC0(cloudDeviceInfo.getMac0());
            server.setDeviceName(cloudDeviceInfo.getDeviceName());
            server.addDdns(cloudDeviceInfo.getMyQNAPcloudAddress());
            server.setQid(cloudDeviceInfo.getQid());
            server.setCloudDeviceBelongType(cloudDeviceInfo.getBelongType());
            server.setOrganizationId(cloudDeviceInfo.getOrganizationId());
            server.setOrganizationName(cloudDeviceInfo.getOrganizationName());
            server.setDeviceId(cloudDeviceInfo.getDeviceId());
            if(!TextUtils.isEmpty(cloudDeviceInfo.getClusterUid()))
                server.setCuid(cloudDeviceInfo.getClusterUid());
            server.setHostType(cloudDeviceInfo.getDeviceType());
            if (!TextUtils.isEmpty(cloudDeviceInfo.getFirmwareVersion())) {
                server.setFWversoin(cloudDeviceInfo.getFirmwareVersion());
            }
            if (!TextUtils.isEmpty(cloudDeviceInfo.getFirmwareNumber())) {
                server.setFirmwareNumber(cloudDeviceInfo.getFirmwareNumber());
            }

            if(is_update_detail)
            {
                server.setInternalHttpPort(cloudDeviceInfo.getInternalPort());
                server.setInternalHttpsPort(cloudDeviceInfo.getInternalSslPort());
                server.setExternalHttpPort(cloudDeviceInfo.getExternalPort());
                server.setExternalHttpsPort(cloudDeviceInfo.getExternalSslPort());

                String lan_string = "";
                for(int i=0;i<cloudDeviceInfo.getLanIpV4List().size();i++)
                {
                    if(i == cloudDeviceInfo.getLanIpV4List().size()-1)
                    {
                        lan_string += cloudDeviceInfo.getLanIpV4List().get(i);
                    }else{
                        lan_string += cloudDeviceInfo.getLanIpV4List().get(i) + ";";
                    }
                }

                server.setLocalIPstring(lan_string);
                // Each WAN address is passed to setExternalIP in list order.
                for(int i=0;i<cloudDeviceInfo.getWanIpV4List().size();i++)
                {
                    server.setExternalIP(cloudDeviceInfo.getWanIpV4List().get(i));
                }
            }
        }
        return server;
    }

    /**
     * Fills a fresh server from a device record, including ports and addresses, for devices no
     * saved server claimed. The display name prefers the host name and falls back to the device
     * name. The host field gets the device name and the password is marked as remembered.
     */
    private QCL_Server copyCloudDeviceToServer(QCL_Server server, CloudDeviceInfo cloudDeviceInfo)
    {
        
        server.setName(!TextUtils.isEmpty(cloudDeviceInfo.getHostName())?cloudDeviceInfo.getHostName():cloudDeviceInfo.getDeviceName());
        server.setHost(cloudDeviceInfo.getDeviceName());
        server.setModelName(cloudDeviceInfo.getModelName());
        server.setDisplayModelName(cloudDeviceInfo.getDisplayModelName());
        server.setMAC0(cloudDeviceInfo.getMac0());
        server.setDeviceName(cloudDeviceInfo.getDeviceName());
        server.addDdns(cloudDeviceInfo.getMyQNAPcloudAddress());
        server.setQid(cloudDeviceInfo.getQid());
        server.setCloudDeviceBelongType(cloudDeviceInfo.getBelongType());
        server.setOrganizationId(cloudDeviceInfo.getOrganizationId());
        server.setOrganizationName(cloudDeviceInfo.getOrganizationName());
        server.setRememberPassword("1");
        server.setDeviceId(cloudDeviceInfo.getDeviceId());
        if(!TextUtils.isEmpty(cloudDeviceInfo.getClusterUid()))
            server.setCuid(cloudDeviceInfo.getClusterUid());
        server.setHostType(cloudDeviceInfo.getDeviceType());

        if (!TextUtils.isEmpty(cloudDeviceInfo.getFirmwareVersion())) {
            server.setFWversoin(cloudDeviceInfo.getFirmwareVersion());
        }
        if (!TextUtils.isEmpty(cloudDeviceInfo.getFirmwareNumber())) {
            server.setFirmwareNumber(cloudDeviceInfo.getFirmwareNumber());
        }

        server.setInternalHttpPort(cloudDeviceInfo.getInternalPort());
        server.setInternalHttpsPort(cloudDeviceInfo.getInternalSslPort());
        server.setExternalHttpPort(cloudDeviceInfo.getExternalPort());
        server.setExternalHttpsPort(cloudDeviceInfo.getExternalSslPort());
        String lan_string = "";
        for(int i=0;i<cloudDeviceInfo.getLanIpV4List().size();i++)
        {
            if(i == cloudDeviceInfo.getLanIpV4List().size()-1)
            {
                lan_string += cloudDeviceInfo.getLanIpV4List().get(i);
            }else{
                lan_string += cloudDeviceInfo.getLanIpV4List().get(i) + ";";
            }
        }
        server.setLocalIPstring(lan_string);
        for(int i=0;i<cloudDeviceInfo.getWanIpV4List().size();i++)
        {
            server.setExternalIP(cloudDeviceInfo.getWanIpV4List().get(i));
        }

        // Firmware fields are written again here without the emptiness check, so the record's
        // values are stored even when empty.
        server.setFWversoin(cloudDeviceInfo.getFirmwareVersion());
        server.setFirmwareNumber(cloudDeviceInfo.getFirmwareNumber());
        return server;
    }

    /**
     * Scores how likely a server and a record describe the same device. An equal cluster UID adds
     * 4 and an equal device name adds 2, both compared case-insensitively and only when both sides
     * are non-empty. For example, cuid "abc" vs "ABC" plus name "nas1" vs "NAS1" gives 6. Null
     * inputs score 0, and an exception keeps whatever was added before it.
     */
    public int calculateSimilarScore(QCL_Server server, CloudDeviceInfo cloudDeviceInfo)
    {
        int score = 0;
        if(server != null && cloudDeviceInfo != null)
        {
            try {
                if (!TextUtils.isEmpty(server.getCuid()) && !TextUtils.isEmpty(cloudDeviceInfo.getClusterUid())) {
                    if (server.getCuid().equalsIgnoreCase(cloudDeviceInfo.getClusterUid())) {
                        score = score + 4;
                    }
                }
                // The server's device name comes from QCL_QNAPCommonResource rather than a direct
                // getter on the server.
                String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
                if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(cloudDeviceInfo.getDeviceName())) {
                    if (deviceName.equalsIgnoreCase(cloudDeviceInfo.getDeviceName())) {
                        score = score + 2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return score;
    }

    /**
     * Returns the index of the first highest score if that score exceeds 1, otherwise -1. Ties go
     * to the earliest index because the comparison is strict. For example, [0,2,6,6] gives 2;
     * [0,0] leaves index 0 with score 0 and gives -1; null or empty input also gives -1.
     */
    public int maxScoreIndex(ArrayList<Integer> score)
    {
        if(score != null && score.size() != 0)
        {
            int max_index = 0;
            int max_score = 0;
            for(int i=0;i<score.size();i++)
            {
                if(score.get(i) > max_score)
                {
                    max_score = score.get(i);
                    max_index = i;
                }
            }
            if(score.get(max_index) > 1)
                return max_index;
        }
        return  -1;
    }


    /**
     * Delegates the count of stored device rows to QCL_CloudUtil.
     */
    public int getCloudDeviceListCount()
    {
        return QCL_CloudUtil.getCloudDeviceListCount(context);
    }





    /**
     * Stores the account row through QCL_CloudUtil, then registers the same qid and token pair
     * with QnapCloud's credential model, keyed by qid. It is synchronized on this controller
     * together with writeCloudDeviceIntoDB.
     */
    public synchronized void writeQidInfoIntoDB(String qid, String access_token, String refresh_token, String user_id, String qid_email, String qid_nick_name, String qid_avatar, String qid_locale)
    {
        DebugLog.log(DEBUG_TAG+"QBW_QidController writeFileInfoIntoDB()");
        QCL_CloudUtil.updateQidInfoIntoDB(context,qid,access_token,refresh_token,user_id,qid_email,qid_nick_name,qid_avatar,qid_locale);
        QnapCloud.Companion.getCredentialModel(context).setCloudCredential(qid, new QnapCloud.Credential(qid,access_token,refresh_token));

    }

    /**
     * This and the following getters delegate to QCL_CloudUtil with the stored context and return
     * its results as they are.
     */
    public ArrayList<String> getQidListFromDB()
    {
        return QCL_CloudUtil.getQidListFromDB(context);
    }

    public ArrayList<String> getUserIdListFromDB()
    {
        return QCL_CloudUtil.getUserIdListFromDB(context);
    }

    public ArrayList<String> getEmailListFromDB()
    {
        return QCL_CloudUtil.getEmailListFromDB(context);
    }

    public ContentValues getQidInfoFromDB(String qid)
    {
        return QCL_CloudUtil.getQidInfoFromDB(context,qid);
    }

}
