/*
 * Collects pool IDs from SAX callbacks: a "row" start opens a record and clears the pending ID, a
 * "poolID" end inside a row stores its text, and the "row" end appends that ID and closes the
 * record. A row without a poolID adds an empty string, and a repeated poolID keeps the last value.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

/**
 * Parser XML storage poolID list.
 */
public class PoolIdListParser implements QCL_BaseSaxXMLParser {
    boolean inRow = false;
    private ArrayList<String> poolIdList;
    //------------------------------
    //for pool info
    private String poolID = "";
    public PoolIdListParser(){

    }

    @Override
    public void parserStartElement(String uri, String localName,
                                   String qName, String value) {
        if (value != null && localName != null) {
            if (localName.equalsIgnoreCase("row")) {
                inRow = true;
                poolID = "";
            }
            // The list is created only on the first start event with a non-null value and name, so
            // getPoolIdList returns null if no such event arrived.
            if (poolIdList == null) {
                poolIdList = new ArrayList<String>();
            }
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if (value != null && localName != null) {
            if (localName.equalsIgnoreCase("poolID")) {
                if (inRow) {
                    poolID = value;
                }
            }
            else if (localName.equalsIgnoreCase("row") && inRow) {
                poolIdList.add(poolID);
                inRow = false;
            }
        }
    }
    public ArrayList<String> getPoolIdList(){
        return poolIdList;
    }
}
