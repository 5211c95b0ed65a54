/*
 * Handles SAX callbacks for a MAC address reply. It keeps the first macAddress value, the
 * NetworkNumber count, and the values of eth0 up to eth(count-1) that close inside an
 * AllMacAddress element. The getters hand back this state once parsing ends.
 */
package com.zendavel.mobile.qnotes3.login.controller.common;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersGetAllMacAddress implements QCL_BaseSaxXMLParser {

    private int networkNumber = 0;
    private ArrayList<String> allMacAddressList = new ArrayList<String>();
    private String macAddress = "";

    // Set while parsing inside the AllMacAddress element
    private boolean inItem = false;


    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        // Starting an AllMacAddress element replaces the list, so a second such element discards
        // the addresses collected from the first.
        if (localName.equalsIgnoreCase("AllMacAddress")) {
            allMacAddressList = new ArrayList<String>();
            inItem = true;
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        // parseInt throws on a non-numeric NetworkNumber, uncaught here. Only the first non-empty
        // macAddress is kept; an empty one lets the next replace it.
        if (localName.equalsIgnoreCase("NetworkNumber")) {
            setNetworkNumber(Integer.parseInt(value));
        } else if (localName.equalsIgnoreCase("macAddress") && getMacAddress().isEmpty()) {
            setMacAddress(value);
        } else if (localName.equalsIgnoreCase("AllMacAddress")) {
            inItem = false;
        }

        // The eth range comes from NetworkNumber, so that element must close before the eth
        // elements or they are skipped. With NetworkNumber 2, eth0 and eth1 are added and eth2 is
        // ignored.
        if (getNetworkNumber() > 0) {
            for (int i = 0; i < (getNetworkNumber()); i++) {
                if (localName.equalsIgnoreCase("eth" + (String.valueOf(i))) && inItem) {
                    DebugLog.log(localName + " = " + value); // for debug
                    allMacAddressList.add(value);
                }
            }
        }


    }

    public int getNetworkNumber() {
        return networkNumber;
    }

    public void setNetworkNumber(int networkNumber) {
        this.networkNumber = networkNumber;
    }

    public ArrayList<String> getAllMacAddressList() {
        return allMacAddressList;
    }

    public void setAllMacAddressList(ArrayList<String> allMacAddressList) {
        this.allMacAddressList = allMacAddressList;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
