/*
 * Mutable holder of the settings one NAS connection is made with. Every field has a default and is
 * replaced through its setter, and no value is checked or tied to another. QtsHttpConnection reads
 * the server id and keep-certificate flag for https connections, the agent name for the User-Agent
 * header, and the timeout for both the connect and read waits.
 */
package com.zendavel.qdk.qtshttp;

import android.content.Context;

/**
 * The connection settings of one NAS that the QtsHttp requests are sent with: host, ports,
 * secure mode, session id and the account.
 */
public class QtsHttpSession {

	private String hostName = "";
	/**
	 * The plain port defaults to 8080 and the secure port to 443. Nothing in this class picks
	 * between them by secureConnection.
	 */
	private int portNum = 8080;
	private int sslPortNum = 443;
	private boolean secureConnection = false;
	private String sid = "";
	/**
	 * Passed with keepCertificate to the SSL setup of each https request.
	 */
	private String serverID = "";
	private boolean keepCertificate = false;
	private String computerName = "";
	private String userName = "";
	private String password = "";
	private String agentName = "";
	/**
	 * Defaults to 30 000 ms. It is applied separately as the connect timeout and as the read
	 * timeout, so a whole request can take longer than this.
	 */
	private int timeOutMilliseconds = 30 * 1000;
	private Context context;
	private boolean remember = false;
	private String qtoken = "";

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNum() {
		return portNum;
	}

	public void setPortNum(int portNum) {
		this.portNum = portNum;
	}

	public int getSSLPortNum() {
		return sslPortNum;
	}

	public void setSSLPortNum(int sslPortNum) {
		this.sslPortNum = sslPortNum;
	}

	public boolean isSecureConnection() {
		return secureConnection;
	}

	public void setSecureConnection(boolean secureConnection) {
		this.secureConnection = secureConnection;
	}

	public String getSID() {
		return sid;
	}

	public void setSID(String sid) {
		this.sid = sid;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public boolean isKeepCertificate() {
		return keepCertificate;
	}

	public void setIsKeepCertificate(boolean keepCertificate) {
		this.keepCertificate = keepCertificate;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public int getTimeOutMilliseconds() {
		return timeOutMilliseconds;
	}

	/**
	 * No range check. Zero means wait without limit, and a negative value makes HttpURLConnection
	 * throw, which QtsHttpConnection turns into the failed code 84.
	 */
	public void setTimeOutMilliseconds(int timeOutMilliseconds) {
		this.timeOutMilliseconds = timeOutMilliseconds;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setIsRemember(boolean remember) {
		this.remember = remember;
	}

	public void setQtoken(String qtoken) {
		this.qtoken = qtoken;
	}
}
