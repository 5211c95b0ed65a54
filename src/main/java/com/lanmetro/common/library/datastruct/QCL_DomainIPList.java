/*
 * Holds the ways a NAS can be reached: LAN IPs, a cloud name and link, DDNS names, a WAN IP, and
 * inner and external ports, each plain and SSL. The fields are filled by setters or copied from
 * another list with setDomainIPList. getDomainIPList flattens the main ones into a four-slot array
 * and joins the lists with commas. LAN IPs accumulate, because setLanIPs and setDomainIPList
 * append to the list instead of replacing it.
 */
package com.lanmetro.common.library.datastruct;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * QCL_DomainIPList.java: LAN IPs, domains, external IP and ports of a NAS<br>
 * 
 */
public class QCL_DomainIPList {
	
	private String status = "";
	/**
	 * The lists start empty, not null. The getters return the live list, so a caller that changes
	 * it changes this object.
	 */
	private ArrayList<String> lanIPs = new ArrayList<String>();
	private String innerPort = "";
	private String innerPortSsl = "";
	private String myCloudNas = "";
	private String cloudLink = "";
	private ArrayList<String> ddnsList = new ArrayList<String>();
	private String extIP = "";// WAN IP
	private String externalPort = "";
	private String externalPortSsl = "";
	private String myqnapcloudDeviceName = "";
	
	public QCL_DomainIPList() {
	}
	
	// get/set(public)
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Maps each LAN IP to itself for membership checks. Duplicate IPs collapse to one key, so [a,
	 * b, a] gives two entries.
	 */
	public HashMap<String, String> getLanIPsHashMap() {
		HashMap<String, String> lanhash = new HashMap<String, String>();
		for (int i = 0; i < lanIPs.size(); i++) {
			lanhash.put(lanIPs.get(i), lanIPs.get(i));
		}
		return lanhash;
	}
	
	public ArrayList<String> getLanIPs() {
		return lanIPs;
	}
	
	/**
	 * Appends: calling this twice with [x] leaves [x, x]. A null input makes addAll throw
	 * NullPointerException.
	 */
	public void setLanIPs(ArrayList<String> input) {
		lanIPs.addAll(input);
	}
	
	public String getMyCloudNas() {
		return myCloudNas;
	}
	
	public void setMyCloudNas(String myCloudNas) {
		this.myCloudNas = myCloudNas;
	}
	
	@Deprecated
	public String getDDNS() {
		// Returns the first DDNS name, or "" when the list is empty.
		String firstDDNS = "";
		if (!ddnsList.isEmpty()) {
			firstDDNS = ddnsList.get(0);
		}
		return firstDDNS;
	}
	
	/**
	 * => just only one ddns add inside<br>
	 * if want to use multiDDNS please use setDdnsList()<br>
	 * 
	 */
	@Deprecated
	public void setDDNS(String ddnsInput) {
		if (ddnsInput == null || ddnsInput.isEmpty()) {
			return;
		}
		// A fresh list is made first, so the call leaves the list holding only ddnsInput. A list
		// given earlier through setDdnsList is dropped, not changed.
		ddnsList = new ArrayList<String>();
		if (ddnsList.size() == 0) {
			ddnsList.add(ddnsInput);
			return;// only first add ddnsAddr to ddnsList
		}
		// duplicate checking
		Iterator<String> iterator = ddnsList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().equalsIgnoreCase(ddnsInput)) {
				return;
			}
		}
		ddnsList.add(ddnsInput);
	}
	
	public ArrayList<String> getDdnsList() {
		return ddnsList;
	}
	
	public void setDdnsList(ArrayList<String> list) {
		// Stores the caller's list object itself, so later changes by the caller show here. A null
		// list makes getDDNS throw, and getDomainIPList returns four null slots.
		this.ddnsList = list;
	}
	
	public String getExtIP() {
		return extIP;
	}
	
	public void setExtIP(String extIP) {
		this.extIP = extIP;
	}
	
	public String getInnerPort() {
		return innerPort;
	}
	
	public void setInnerPort(String innerPort) {
		this.innerPort = innerPort;
	}
	
	public String getInnerPortSsl() {
		return innerPortSsl;
	}
	
	public void setInnerPortSsl(String innerPortSsl) {
		this.innerPortSsl = innerPortSsl;
	}
	
	public String getExternalPort() {
		return externalPort;
	}
	
	public void setExternalPort(String externalPort) {
		this.externalPort = externalPort;
	}
	
	public String getExternalPortSsl() {
		return externalPortSsl;
	}
	
	public void setExternalPortSsl(String externalPortSsl) {
		this.externalPortSsl = externalPortSsl;
	}
	
	/**
	 * Returns the first LAN IP, or "" when there is none.
	 * 
	 */
	public String getFirstLanIP() {
		String ip = "";
		if (lanIPs != null && lanIPs.size() > 0) {
			ip = lanIPs.get(0);
		}
		return ip;
	}
	
	public void setDomainIPList(QCL_DomainIPList list) {
		// Copies the scalar values and shares the source's DDNS list object, but appends its LAN
		// IPs instead of replacing them. A null list throws NullPointerException.
		this.status = list.getStatus();
		lanIPs.addAll(list.getLanIPs());
		this.myCloudNas = list.getMyCloudNas();
		this.cloudLink = list.getCloudLink();
		this.ddnsList = list.getDdnsList();
		this.extIP = list.getExtIP();
		this.innerPort = list.getInnerPort();
		this.innerPortSsl = list.getInnerPortSsl();
		this.externalPort = list.getExternalPort();
		this.externalPortSsl = list.getExternalPortSsl();
		this.myqnapcloudDeviceName = list.getMyqnapcloudDeviceName();
	}
	
	/**
	 * LAN IPs and DDNS domains are each joined with ','.
	 * 
	 * @return String[0]=lanip,String[1]=mycloudnas,String[2]=ddns,String[3]=extip
	 * 
	 */
	public String[] getDomainIPList() {
		// All four slots are assigned only after both joins, so an exception caught below leaves
		// every slot null.
		String[] iplist = new String[4];
		try {
			//---lanip---
			String lanIPValue = "";
			for (int i = 0; i < lanIPs.size(); i++) {
				lanIPValue += lanIPs.get(i);
				if (i < (lanIPs.size() - 1)) {
					lanIPValue += ",";
				}
			}
			//---ddns---
			String ddns = "";
			for (String ddnsAddr : ddnsList) {
				// Each name gets a leading comma, and the first comma is removed afterwards: [a.x,
				// b.x] becomes ",a.x,b.x" and then "a.x,b.x".
				ddns += "," + ddnsAddr;
			}
			if (!ddns.isEmpty()) {
				ddns = ddns.replaceFirst(",", "");
			}
			iplist[0] = lanIPValue;
			iplist[1] = this.myCloudNas;
			iplist[2] = ddns;
			iplist[3] = this.extIP;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return iplist;
	}
	
	public String getCloudLink() {
		return cloudLink;
	}
	
	public void setCloudLink(String link) {
		this.cloudLink = link;
	}
	
	public String getMyqnapcloudDeviceName() {
		return myqnapcloudDeviceName;
	}
	
	public void setMyqnapcloudDeviceName(String deviceName) {
		this.myqnapcloudDeviceName = deviceName;
	}
	
}
