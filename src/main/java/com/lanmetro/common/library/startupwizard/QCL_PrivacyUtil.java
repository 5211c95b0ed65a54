/*
 * Keeps the startup privacy choices in one private SharedPreferences file and uses them to gate
 * analytics. A long bit mask under PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH records which privacy
 * pages have been seen, one bit per FUNC_BIT_ constant. Two int keys hold the enable status for
 * the FUNC_BIT_PRIVACY_MYQNAPCLOUD data and for crash reports. isMyQNAPcloudPrivacyEnable and
 * isCrashReportEnable combine the seen bit with the stored status. The timed
 * addLoginProcessAnalytics and addCgiAnalytics overloads check that gate before they build a
 * QCA_RecordDataMap and queue it with QCA_CloudAnalyticsManager. The remaining helpers map numeric
 * connection types, IP addresses and login error codes to the strings written into those records.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_CgiInformation;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_LoginProcessInfo;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_AnalyticsHelper;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_NetworkCheck;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QCL_PrivacyUtil {
    public static final String PRIVACY_PREFERENCES_NAME = "QNAP_PRIVACY_PROPERTY";

    /**
     * Key of the seen-pages bit mask; each FUNC_BIT_ constant below is one bit in it, so a stored
     * value of 3 means both pages have been shown.
     */
    public static final String PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH = "privacy_list_second_launch";
    /**
     * SOURCE retention means this marker only documents which long parameters take FUNC_BIT_
     * values; nothing checks those values at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrivacyFuncBit {}
    /**
     * Distinct single bits, so several can be ORed together into the stored mask without clashing.
     */
    public static final long FUNC_BIT_PRIVACY_MYQNAPCLOUD = 1;
    public static final long FUNC_BIT_PRIVACY_CRASHREPORT = 1<<1;

    /**
     * Returns true when at least one given bit is still missing from the stored mask, that is,
     * some listed page is unconfirmed. Example: stored mask 1, called with 1 and 2; bit 1 passes,
     * then 2 & 1 = 0, so the result is true. No bits, a null context or a read failure all give
     * false.
     */
    public static boolean isAmyPrivacyFirstLaunch(Context context, @PrivacyFuncBit long... funcBits){
        boolean bReturn = false;//Default
        if (context == null)return false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (funcBits!=null && funcBits.length != 0) {
                // A missing key reads as 0, so on a fresh install every bit counts as unseen.
                long currentBits = sharedPreferences.getLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0);
                for (long funcBit : funcBits) {
                    if (!isPrivacyShown(funcBit, currentBits)) {
                        bReturn = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bReturn;
    }

    /**
     * Marks pages as seen by ORing their bits into the stored mask, so bits from earlier calls are
     * kept; a stored 1 plus bit 2 writes 3.
     */
    public static void setAlreadyCheckPrivacy(Context context,@PrivacyFuncBit long... funcBits){
        if (context == null || funcBits==null || funcBits.length==0)return;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            long currentBits = sharedPreferences.getLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0);
            for (long funcBit : funcBits) {
                currentBits|=funcBit;
            }
            // commit() writes synchronously, so a check made right after this call already sees
            // the new bits; its boolean result is ignored.
            sharedPreferences.edit().putLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, currentBits).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if every showBit shares at least one bit with funcBit; with no showBits
     * the loop never runs and the result is true. The callers here pass the single stored mask, so
     * this reduces to (mask & funcBit) != 0.
     */
    public static boolean isPrivacyShown(long funcBit, long... showBits){
        for(long showBit : showBits){
            long bit = showBit & funcBit;
            if( bit ==0){
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the whole mask, so every page counts as unseen again and isCrashReportEnable returns
     * false until its bit is set again.
     */
    public static void resetAlreadyCheckPrivacy(Context context){
        if (context == null)return;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS = "privacy_enable_status";
    /**
     * Only 1 counts as enabled when read back, so any other stored int reads as disabled.
     */
    public static final int PRIVACY_MYQNAPCLOUD_ENABLE  =1;
    public static final int PRIVACY_MYQNAPCLOUD_DISABLE =0;

    /**
     * Stays false until the myQNAPcloud privacy page has been confirmed or the privacy page
     * (QCL_NewPrivacyUtil) accepted, even though the stored status defaults to enabled. Every
     * analytics call below depends on this gate.
     */
    public static boolean isMyQNAPcloudPrivacyEnable(Context context){
        if (context == null)return false;
        if(isAmyPrivacyFirstLaunch(context, FUNC_BIT_PRIVACY_MYQNAPCLOUD) && !QCL_NewPrivacyUtil.isUserAccept(context)) {
            return false;
        }
        // Used only if reading the preferences throws; a missing key yields ENABLE through the
        // default on the read below.
        int status =PRIVACY_MYQNAPCLOUD_DISABLE;//default
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            status = sharedPreferences.getInt(PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS, PRIVACY_MYQNAPCLOUD_ENABLE);//default enable
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (status==PRIVACY_MYQNAPCLOUD_ENABLE);
    }

    /**
     * Stores the int as given, without checking it; anything other than PRIVACY_MYQNAPCLOUD_ENABLE
     * later reads as disabled.
     */
    public static void setPrivacyEnableStatus(Context context, int enableStatus){
        if (context == null)return;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt(PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS, enableStatus).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static final String PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS = "privacy_crashreport_enable_status";
    public static final int PRIVACY_CRASHREPORT_ENABLE  =1;
    public static final int PRIVACY_CRASHREPORT_DISABLE =0;

    /**
     * False while the crash-report bit is unseen, and QCL_NewPrivacyUtil acceptance does not
     * override this. Once the bit is seen, a missing status key counts as enabled. The result is
     * false only when the read throws or a value other than 1 is stored.
     */
    public static boolean isCrashReportEnable(Context context){
        if (context == null)return false;
        if(isAmyPrivacyFirstLaunch(context, FUNC_BIT_PRIVACY_CRASHREPORT)) {
            return false;
        }
        int status =PRIVACY_CRASHREPORT_DISABLE;//default
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            status = sharedPreferences.getInt(PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS, PRIVACY_CRASHREPORT_ENABLE);//default enable
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (status==PRIVACY_CRASHREPORT_ENABLE);
    }

    /**
     * Stores the int as given; only PRIVACY_CRASHREPORT_ENABLE reads back as enabled.
     */
    public static void setCrashReportEnableStatus(Context context, int enableStatus){
        if (context == null)return;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt(PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS, enableStatus).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns raw values into a QCA_LoginProcessInfo and hands it to the info overload, which queues
     * it. The times are epoch milliseconds formatted by QCA_AnalyticsHelper, and total_time is
     * derived from the same two values. The model name must not be null, because it is trimmed
     * here outside any try block.
     */
    public static boolean addLoginProcessAnalytics(Context context,long startTime,long endTime,String connectType,String result,String resultCode,String qproduct_nas_uuid,boolean autoport,String mLoginQproduct_fw_version,String mLoginQproduct_model_name,String login_process_type,boolean ssl){
        QCA_LoginProcessInfo info =null;
        if (!isMyQNAPcloudPrivacyEnable(context))return false;
        String total_time = QCA_AnalyticsHelper.getTotalTime(startTime,endTime);
        info=new QCA_LoginProcessInfo();
        info.setStart_time(QCA_AnalyticsHelper.getDateTime(startTime));
        info.setEnd_time(QCA_AnalyticsHelper.getDateTime(endTime));
        info.setConnect_type(connectType);
        info.setTotal_time(total_time);
        info.setResult(result);
        info.setResult_code(resultCode);
        info.setQproduct_nas_uuid(qproduct_nas_uuid);
        info.setAutoport(autoport);
        info.setQproduct_fw_version(mLoginQproduct_fw_version);
        info.setQproduct_model_name(mLoginQproduct_model_name.trim());
        info.setLogin_process_type(login_process_type);
        // The region is read from QCL_RegionUtil when this call runs and is "China" or "Global".
        info.setRegion(QCL_RegionUtil.getCurrentRegion(context));
        info.setUserSSL(ssl);
        return addLoginProcessAnalytics(context,info);
    }

    /**
     * Same as above, with the end time taken as now. The privacy gate is checked here and again in
     * each overload this call reaches, so the preferences are read several times.
     */
    public static boolean addLoginProcessAnalytics(Context context,long startTime,String connectType,String result,String resultCode,String qproduct_nas_uuid,boolean autoport,String mLoginQproduct_fw_version,String mLoginQproduct_model_name,String login_process_type,boolean ssl){
        if (!isMyQNAPcloudPrivacyEnable(context))return false;
        return addLoginProcessAnalytics(context,startTime, System.currentTimeMillis(),connectType,result,resultCode,qproduct_nas_uuid,autoport,mLoginQproduct_fw_version,mLoginQproduct_model_name,login_process_type, ssl);
    }

    /**
     * Flattens info into a "login_process" record stamped with the current time, then queues it,
     * with booleans written as "Yes"/"No". Returns false only when the privacy gate fails. Once
     * past the gate it returns true even if building or queuing throws, because that exception is
     * caught and only printed.
     */
    public static boolean addLoginProcessAnalytics(Context context,QCA_LoginProcessInfo info) {
        if (!isMyQNAPcloudPrivacyEnable(context))return false;
        try {
            QCA_RecordDataMap data = new QCA_RecordDataMap("login_process", QCA_AnalyticsHelper.getDateTimeNow());
            data.put("start_time", info.getStart_time());
            data.put("end_time", info.getEnd_time());
            data.put("total_time", info.getTotal_time());
            data.put("result", info.getResult());
            data.put("result_code", info.getResult_code());
            data.put("connect_type", info.getConnect_type());
            data.put("autoport", info.getAutoport()?"Yes":"No");
            data.put("qproduct_model_name", info.getQproduct_model_name());
            data.put("qproduct_fw_version", info.getQproduct_fw_version());
            data.put("station_version", info.getStation_version());
            data.put("region", info.getRegion());
                data.put("login_process_type", info.getLogin_process_type());
            data.put("qproduct_nas_uuid", info.getQproduct_nas_uuid());
            // Network status is sampled when the record is built, not at the login's start or end
            // time.
            data.put("network_info", QCA_NetworkCheck.getNetWorkStatus(context));
            data.put("ui_time","");
            data.put("use_ssl", info.isUserSSL()?"Yes":"No");
            QCA_CloudAnalyticsManager.getInstance(context).addAnalyticsTask(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Ends the timing at the current time and delegates to the overload below.
     */
    public static boolean addCgiAnalytics(Context context,String cgi_provider,String cgi_type,long startTime,String connect_type,String result,String resultCode,String qproduct_nas_uuid){
        if (!isMyQNAPcloudPrivacyEnable(context))return false;
        return addCgiAnalytics(context,cgi_provider, cgi_type, startTime, System.currentTimeMillis(), connect_type, result, resultCode, qproduct_nas_uuid);
    }

    /**
     * After the gate, packs the values into a QCA_CgiInformation and passes it on. The object
     * overload's result is ignored, and true is returned.
     */
    public static boolean addCgiAnalytics(Context context,String cgi_provider,String cgi_type,long startTime,long endTime,String connect_type,String result,String resultCode,String qproduct_nas_uuid){
        if (!isMyQNAPcloudPrivacyEnable(context))return false;
        String total_time = QCA_AnalyticsHelper.getTotalTime(startTime,endTime);
        QCA_CgiInformation cgiInformation = new QCA_CgiInformation();
        cgiInformation.setCgi_provider(cgi_provider);
        cgiInformation.setCgi_type(cgi_type);
        cgiInformation.setConnect_type(connect_type);
        cgiInformation.setStart_time(QCA_AnalyticsHelper.getDateTime(startTime));
        cgiInformation.setEnd_time(QCA_AnalyticsHelper.getDateTime(endTime));
        cgiInformation.setTotal_time(total_time);
        cgiInformation.setResult(result);
        cgiInformation.setResult_code(resultCode);
        cgiInformation.setQproduct_nas_uuid(qproduct_nas_uuid);
        addCgiAnalytics(context,cgiInformation);
        return true;
    }

    /**
     * This overload does not call isMyQNAPcloudPrivacyEnable itself, so the gate applies only when
     * it is reached through the overloads above. It returns true in every case, with any exception
     * caught and printed.
     */
    public static boolean addCgiAnalytics(Context context,QCA_CgiInformation cgiInformation){
        try {
            QCA_RecordDataMap data = new QCA_RecordDataMap("cgi_information", QCA_AnalyticsHelper.getDateTimeNow());
            data.put("cgi_provider", cgiInformation.getCgi_provider());
            data.put("cgi_type", cgiInformation.getCgi_type());
            data.put("connect_type", cgiInformation.getConnect_type());
            data.put("start_time", cgiInformation.getStart_time());
            data.put("end_time", cgiInformation.getEnd_time());
            data.put("total_time", cgiInformation.getTotal_time());
            data.put("result", cgiInformation.getResult());
            data.put("result_code", cgiInformation.getResult_code());
            data.put("qproduct_nas_uuid", cgiInformation.getQproduct_nas_uuid());
            data.put("network_info", QCA_NetworkCheck.getNetWorkStatus(context));
            QCA_CloudAnalyticsManager.getInstance(context).addAnalyticsTask(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Maps a numeric connect type to its analytics label. 4 and 5 both give P2P and 6 gives Relay,
     * with a "V2 " prefix for any protocol version other than 1; for example, (6, 2) gives "V2
     * Cloudlink Relay". Any unlisted value, including the 0 that getIPConnectType returns for an
     * empty address, gives "No available ip".
     */
    public static String getConnectType(int connect_type, int tutk_protocol_version){
        if(connect_type==1){
            return "Lan";
        }else if(connect_type==2){
            return "Wan";
        }else if(connect_type==7){
            return "DDNS";
        }else if(connect_type==3){
            return "myQNAPcloud";
        }else if(connect_type==4 ||
                connect_type==5){
            if (tutk_protocol_version == 1) {
                return "Cloudlink P2P";
            } else {
                return "V2 Cloudlink P2P";
            }
        }else if(connect_type==6){
            if (tutk_protocol_version == 1) {
                return "Cloudlink Relay";
            } else {
                return "V2 Cloudlink Relay";
            }
        }else{
            return "No available ip";
        }
    }

    /**
     * Matches only the unprefixed labels built for protocol version 1, so "V2 Cloudlink P2P" and
     * the other V2 labels return false, as does null.
     */
    public static boolean isCloudlinkConnect(String connect_type){
        if(connect_type != null) {
            if (connect_type.equals("Cloudlink P2P") ||
                    connect_type.equals("Cloudlink Relay") ||
                    connect_type.equals("Cloudlink Lan") ||
                    connect_type.equals("Cloudlink None")) {
                return true;
            }
        }
        return false;
    }

    public static int getIPConnectType(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return 0;
        } else if (QCL_QNAPCommonResource.checkIsLanIP(ip)) {
            return 1;
        } else if (QCL_QNAPCommonResource.checkIsDDNS(ip)) {
            return 7;
        } else if (ip.contains("127.0.0.1")) {
            return 4;
        } else {
            return 2;
        }
    }

    /**
     * Groups numeric login error codes into coarse result labels for analytics; several codes
     * share a label, and any unlisted code, such as 2, gives "Login Error".
     */
    public static String getLoginErrorResultString(int errorCode){
        String loginErrorResultString;
        switch (errorCode){
            case 1:
                loginErrorResultString="No Network";
                break;
            case 3:
            case 53:
                loginErrorResultString="Username Pwd Error";
                break;
            case 11:
            case 73:
                loginErrorResultString="FW Error";
                break;
            case 13:
            case 14:
            case 17:
            case 18:
            case 20:
            case 21:
            case 23:
            case 24:
            case 32:
            case 33:
            case 51:
            case 72:
            case 82:
            case 83:
            case 84:
            case 85:
            case 101:
            case 112:
            case 113:
                loginErrorResultString="Station No Enable";
                break;
            case 15:
            case 16:
            case 19:
            case 22:
            case 34:
            case 39:
            case 40:
            case 42:
            case 114:
                loginErrorResultString="FS Permission Deny";
                break;
            case 25:
            case 59:
            case 61:
                loginErrorResultString="APP Version Error";
                break;
            case 35:
            case 36:
            case 37:
            case 43:
            case 81:
            case 100:
            case 115:
                loginErrorResultString="Station No Install";
                break;
            case 41:
                loginErrorResultString="No Certificate";
                break;
            case 49:
            case 86:
            case 137:
                loginErrorResultString="Need Two Step";
                break;
            case 52:
                loginErrorResultString="Not Qsync User";
                break;
            case 54:
                loginErrorResultString="Qsync Init Fail";
                break;
            case 55:
                loginErrorResultString="Home Folder Disable";
                break;
            case 56:
                loginErrorResultString="Qsync Device Blocked";
                break;
            case 57:
                loginErrorResultString="Qsync Device Wiped";
                break;
            case 58:
            case 129:
                loginErrorResultString="SSL Redirect";
                break;
            case 63:
            case 87:
            case 88:
            case 89:
            case 97:
            case 98:
            case 99:
                loginErrorResultString="Station Is Installing";
                break;
            case 130:
                loginErrorResultString="Volume Read Deletable";
                break;
            default:
                loginErrorResultString="Login Error";
        }
        return loginErrorResultString;
    }

    public static String getConnectType(int connect_type,String ip,int tutk_protocol_version){
        String connectTypeString = getConnectType(connect_type,tutk_protocol_version);
        //Without a known connect type, derive it from the IP
        if(connectTypeString!=null && ip!=null){
            try {
                if(!ip.isEmpty() && connectTypeString.equals("No available ip")){
                    int nasIpConnectType = getIPConnectType(ip);
                    connectTypeString = getConnectType(nasIpConnectType,tutk_protocol_version);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return connectTypeString;
    }

    /**
     * Labels tunnel types 0, 1, 2 and -1 as P2P, Relay, Lan and None, adding the "V2 " prefix when
     * the protocol version is not 1. Any other type gives "Cloudlink None" without the prefix,
     * whatever the version.
     */
    public static String getTutkConnectType(int tutk_type, int tutk_protocol_version){
        String connectType =null;
        switch (tutk_type){
            case 0:
                if(tutk_protocol_version==1){
                    connectType = "Cloudlink P2P";
                }else{
                    connectType = "V2 Cloudlink P2P";
                }
                break;
            case 1:
                if(tutk_protocol_version==1){
                    connectType = "Cloudlink Relay";
                }else{
                    connectType = "V2 Cloudlink Relay";
                }
                break;
            case 2:
                if(tutk_protocol_version==1){
                    connectType = "Cloudlink Lan";
                }else{
                    connectType = "V2 Cloudlink Lan";
                }
                break;
            case -1:
                if(tutk_protocol_version==1){
                    connectType = "Cloudlink None";
                }else{
                    connectType = "V2 Cloudlink None";
                }
                break;
            default:
                connectType = "Cloudlink None";
                break;
        }
        return connectType;
    }
}
