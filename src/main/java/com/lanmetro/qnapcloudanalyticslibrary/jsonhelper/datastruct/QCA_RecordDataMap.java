package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.definevalue.QCA_DataDefine;

import java.util.LinkedHashMap;

/**
 * One analytics record: its type and time, then its fields in the order they were put.
 */
public class QCA_RecordDataMap extends LinkedHashMap<String, Object> {

    /**
     * Type and time go in first, so iteration starts with them. Putting either key again changes
     * its value, not its place.
     */
    public QCA_RecordDataMap(String recordType, String recordTime) {
        put(QCA_DataDefine.KEY_RECORDTYPE, recordType);
        put(QCA_DataDefine.KEY_RECORDTIME, recordTime);
    }
}
