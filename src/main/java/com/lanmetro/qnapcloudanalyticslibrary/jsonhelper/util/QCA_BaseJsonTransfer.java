/*
 * Turns a list of QCA_RecordDataMap records into one JSON string. The top-level object carries OS
 * name and version, app version, language, device model and the hashed device id, plus a "records"
 * array with one object per record. Any failure gives null, which
 * CloudLinkInfoManager.SendAnalyticData treats as nothing to send.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import android.content.Context;
import android.os.Build;

import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.definevalue.QCA_DataDefine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the JSON batch of analytics records, with the device and app fields once at its top.
 */
public class QCA_BaseJsonTransfer {

    public static final String KEY_RECORDS = "records";

    public static String getJsonData(Context context, List<QCA_RecordDataMap> records) {
        // With no records there is nothing to send, so null is returned instead of a batch with an
        // empty array.
        if (records == null || records.isEmpty()) {
            return null;
        }
        try {
            JSONObject batch = new JSONObject();
            batch.put(QCA_DataDefine.KEY_OS_NAME, QCA_DataDefine.OS_NAME_ANDROID);
            batch.put(QCA_DataDefine.KEY_OS_VERSION, Build.VERSION.RELEASE);
            String appVersion = "";
            try {
                // If the package lookup fails, the app version is left as ""; versionName can also
                // be null, which is handled when it is stored.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            batch.put(QCA_DataDefine.KEY_APP_VERSION, appVersion == null ? "" : appVersion);
            batch.put(QCA_DataDefine.KEY_APP_LANGUAGE, Locale.getDefault().toLanguageTag());
            batch.put(QCA_DataDefine.KEY_DEVICE_NAME, Build.MODEL);
            batch.put(QCA_DataDefine.KEY_DEVICE_UUID, QCA_AnalyticsHelper.getEncodeAndroidId(context));
            JSONArray array = new JSONArray();
            for (QCA_RecordDataMap record : records) {
                JSONObject item = new JSONObject();
                for (Map.Entry<String, Object> field : record.entrySet()) {
                    // JSONObject.put with a null value would drop the key, so null becomes "" and
                    // every field of the record keeps its key.
                    item.put(field.getKey(), field.getValue() == null ? "" : field.getValue());
                }
                array.put(item);
            }
            batch.put(KEY_RECORDS, array);
            return batch.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
