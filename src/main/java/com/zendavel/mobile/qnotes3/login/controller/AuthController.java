/*
 * Logs in to a NAS through its CGI endpoints over HTTP or HTTPS. It also handles the follow-up
 * two-step verification, the security question and the mailed code, and checks, ends or probes
 * sessions and the Qsync status. login walks the candidate addresses in the auth info and sends an
 * authLogin.cgi request for each untried host and port through the private setRequest overloads.
 * It parses the XML reply with CommonFunctions and, on success, builds a new QCL_Session and
 * updates the QCL_Server record with ports, firmware, model names, qtoken and identity. Outcomes
 * travel through the shared QBW_CommandResultController as error codes, continue and break flags
 * and the last connection address, port and type; loginTwoStepVerification, sendSecurityCodeByMail
 * and getSecurityQuestion read those last-connection fields, so they must follow a login that set
 * them. The static port fields and the supportZfs field hold state across calls.
 */
package com.zendavel.mobile.qnotes3.login.controller;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.login.common.CommonFunctions;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.component.CuidInfo;
import com.zendavel.mobile.qnotes3.login.common.component.SystemInfo;
import com.zendavel.mobile.qnotes3.login.controller.common.XMLGettersSettersGetAllMacAddress;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides the basic user authentication API.
 */
public class AuthController implements QBW_AuthenticationAPI{
	/**
	 * Results of verifyQsyncSid. WMF2_SUCCESS means both the function and user flags read back as
	 * 1. WMF2_FAILED is the starting value and the result for errors. WMF2_QSYNC_NOT_ENABLE comes
	 * from a function flag of 0 or a hidden status, and WMF2_NOT_QSYNC_USER from a user flag of 0
	 * alone.
	 */
	public static final int WMF2_SUCCESS          = 0;
	public static final int WMF2_FAILED          = 1;
	public static final int WMF2_QSYNC_NOT_ENABLE   = -1;
	public static final int WMF2_NOT_QSYNC_USER    = -2;
	
	private static final int MAX_LOGIN_RETRY_COUNT = 5;
	/**
	 * Protocol prefixes picked from the server's SSL setting, where only the string "1" selects
	 * SSLON; setRequest's isHttp argument must agree with the chosen prefix or the cast to the
	 * HTTPS or HTTP connection type fails.
	 */
	public static final String SSLON = "https://";
	public static final String SSLOFF = "http://";

	/**
	 * SSLON_NUMBER and SSLOFF_NUMBER become the server's system SSL or plain port after a login
	 * through a cloud link or the loopback address when the cloud connection info gave no positive
	 * internal port.
	 */
	private static final String SSLON_NUMBER = "443";
	private static final String SSLON_NUMBER_CHINA = "5001";
	private static final String SSLOFF_NUMBER = "8080";
	private static final String SSLOFF_NUMBER_CHINA = "5000";
	/**
	 * Sent as the User-Agent header only by the setRequest overload that takes a connect type; the
	 * shorter overload sends no such header.
	 */
	private static final String AGENT_NAME = "QNAP Qphoto for Android v2.0.0";
	/**
	 * Same query suffix that the authLogin.cgi URLs in this class write out inline after the
	 * credential parameter.
	 */
	private static final String loginSubTag = "&service=1&serviceKey=1&force_to_check_2sv=1&from=gphone";

	/**
	 * Static, so one set of port values is shared by all instances; the four getters below only
	 * return them.
	 */
	public static int	mInternalHttpPort;
	public static int	mInternalHttpsPort;

	public static int	mExternalHttpPort;
	public static int	mExternalHttpsPort;
	/**
	 * Values for loginTwoStepVerification's mode: BY_CODE sends security_code, BY_NORMAL repeats a
	 * plain credential login with no security parameter and no remme flag, and BY_ANSWER, like any
	 * other value, sends security_answer.
	 */
	public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
	public static final int TWO_STEP_VERIFY_BY_CODE = 1;
	public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;

	/**
	 * Results of getQsyncCgiStatus, which verifyQsyncSid turns into its CGI path choice;
	 * getQsyncCgiStatus never returns QSYNC_UNKNOWN, which serves only as an input telling
	 * verifyQsyncSid to look the status up live.
	 */
	public static final int QSYNC_HIDDEN = 0;
	public static final  int QSYNC_UTILREQUEST = 1;
	public static final int QSYNC_QSYNCCSRV = 2;
	public static final int QSYNC_UNKNOWN = 3;
	
	/**
	 * Instance state rewritten by each successful reply parse from the is_zfs tag, with an empty
	 * tag giving "0", and then copied into the new session; the last value stays on this instance
	 * between calls.
	 */
	protected String supportZfs = "0";//0:not support , 1:support_zfs
	
	public static int getInternalHttpPort(){
		return mInternalHttpPort;
	}
	
	public static int getInternalHttpsPort(){
		return mInternalHttpsPort;
	}
	
	public static int getExternalHttpPort(){
		return mExternalHttpPort;
	}
	
	public static int getExternalHttpsPort(){
		return mExternalHttpsPort;
	}
	
	/**
	 * Asks utilRequest.cgi on the session's host for its version and returns the JSON "version"
	 * string, or "" when the session is null, the field is absent, or the request or JSON parsing
	 * throws. The URL joins the session's SSL prefix, host and port with no separator added here.
	 */
	public static String getFileStationAppVersion(QCL_Session session, QBW_CommandResultController controller){
		String host 		= "";
		String retValue		= "";
		
		try{
			if(session != null)
				host = session.getServerHost();
			
			if(host != ""){
				String destUrl 	= session.getSSL()+host+session.getPort()+"/cgi-bin/filemanager/utilRequest.cgi";
				DebugLog.log("destUrl: "+ destUrl);
				String xmlString;
				if(session.getSSL().equals("http://"))
				    xmlString = AuthController.setRequest(session, null, destUrl, true, controller);
				else
					xmlString = AuthController.setRequest(session, null, destUrl, false, controller);
					
				DebugLog.log("response: "+ xmlString.toString());
				// An empty or non-JSON reply makes the JSONObject constructor throw; the catch
				// below logs it and the empty default is returned.
				JSONObject jsonObj = new JSONObject(xmlString);
	            
	            if (jsonObj.has("version"))
	            {
		            retValue = jsonObj.getString("version");
	            }
			}
		} catch(Exception e){
			DebugLog.log(e);
		}
		
		if(controller != null)
			controller.setErrorCode(2); 
		
		return retValue;
	}

	/**
	 * Reports the address being tried to the listener. Cloud-link placeholder names are first
	 * turned into the loopback address, and for loopback the shown text comes from
	 * QCL_PrivacyUtil.getTutkConnectType with the item's connect type and version instead of the
	 * address; either value then passes through transferHostNameToIP. No listener, or an empty
	 * address or port, skips the report, and any exception is only printed so the login loop
	 * carries on.
	 */
	private void updateLoginStatusToUI(QBW_LoginStatusListener listener, String addr, String port, int connectVer, int connectType) {
		if (listener != null && !TextUtils.isEmpty(addr) && !TextUtils.isEmpty(port) && listener != null) {
			try {
				if (addr.equalsIgnoreCase("my_qnap_cloud_link") || addr.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
					addr = "127.0.0.1";
				}
				DebugLog.log("0916 ------------------------------");
				DebugLog.log("0916 addr : " + addr);
				DebugLog.log("0916 connectVersion : " + connectVer);
				DebugLog.log("0916 connectType : " + connectType);
				String displayAddr = QCL_BoxServerUtil.transferHostNameToIP(addr.equalsIgnoreCase("127.0.0.1")
						? QCL_PrivacyUtil.getTutkConnectType(connectType, connectVer) : addr);
				DebugLog.log("0916 display : " + displayAddr);
				listener.notifyConnectionTypeChange(displayAddr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tries each address of the auth info's IP list in order until one logs in, and returns the
	 * filled session. Every failure also returns a session, often the empty one created first, and
	 * leaves the reason in the controller's error code. The controller carries the continue-login
	 * flag, reset per address and set when the caller may try further, plus the last connection
	 * address, port and type read later by the two-step calls. The controller is used at the top
	 * of the loop before any null check, so callers must pass a non-null one.
	 */
	@Override
	public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller) {
		QCL_Session resultSession = new QCL_Session();
		VlinkController1_1 vlinkController = authInfo.getVlinkController();
		QCL_Server server = authInfo.getServer();
		HashMap<String, String> mapPort = new HashMap<String, String>();
		// Credential parameter for the URL, starting as the encoded password; it is declared
		// outside the loop, so a qtoken or sid swap made for one address stays in effect for the
		// later ones.
		String strEZ64 = "&pwd="+QCL_PasswordEncode.ezEncode(server.getPassword());
		QBW_LoginStatusListener listener = authInfo.getLoginStatusListener();
		String protocol;
		if(server.getSSL().equals("1")){
			protocol = SSLON;
		}
		else{
			protocol = SSLOFF;
		}
		
		// Passed as setRequest's isHttp argument, so it is true exactly when the SSL setting is
		// not "1" and the plain HTTP branch is used.
		boolean isConnectFailure = (server.getSSL().equals("1") == false);
		try {
			// True when the stored record has no firmware version and also lacks a MAC0 or a Qid;
			// it feeds the credential-error branch below together with the tgb model check.
			boolean bServerInfoNull = ( server.getFWversion().isEmpty() && (server.getMAC0()==null || server.getMAC0().isEmpty() || server.getQid()==null || server.getQid().isEmpty()) );
			server.getPort();

			// The first address that passes authentication and the identity check returns at once;
			// later ones are not tried.
			Iterator<QCL_IPInfoItem> it = authInfo.getIPInfoList().iterator();
			boolean bSSLConnectError = false;
			while( it.hasNext() )
			{					
				QCL_IPInfoItem item = it.next();
				// Reset for each address; only the branches that skip or give up on this address
				// set it back to true.
				controller.setContinueLogin(false);
				mapPort.clear();
				
				if( controller != null && controller.isCancelled() )
				{
					return resultSession;
				}
				
				String host = item.getAddress().toLowerCase();
				int iConnectIP = item.getConnectIPType();
				int connectType = item.getMyQNAPcloudLinkConnectType();
				String port = item.getPort();
				// A port below 1 falls back to the server's stored port, so an item with port "0"
				// is tried on the server port; a non-numeric port throws and ends the whole login
				// through the outer catch with code 2.
				if (1 > Integer.valueOf(port) ) {
					port = server.getPort();
				}
				
				// An address already recorded as tried is skipped, with continue-login set, unless
				// the item asks for one more try or is the cloud-link retry type.
				if(!item.getOneTry() && server.isAlreadyTry(host, port) && iConnectIP != QCL_IPInfoItem.CloudLinkRetry) {
					controller.setContinueLogin(true);
					continue;
				}			
			
				if( controller != null && controller.isCancelled() )
				{
					return resultSession;
				}			
				
				// cloud link addresses are reached through the local host
				int loginMethod = 0;
				// loginMethod 6 marks the cloud-link retry and 5 the first cloud-link attempt; it
				// is passed to setRequest as the connect type, which chooses the timeouts, and
				// stored on the session after a success.
				if (host.equalsIgnoreCase("my_qnap_cloud_link") || host.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
					if (iConnectIP == QCL_IPInfoItem.CloudLinkRetry) {
						loginMethod = 6;
					} else {
						loginMethod = 5;
					}
					host = "127.0.0.1";
				}				

				// update UI
				updateLoginStatusToUI(listener, host, port, item.getMyQNAPcloudLinkVersion(), connectType);
				
				if( controller != null && controller.isCancelled() )
				{
					return resultSession;
				}
				
				String strVlinkClientPublicIp = "";
				// For loopback connections the client public IP from the cloud connection info
				// goes on the session, and setRequest sends it as the X-Forwarded-For header.
				if (host.equalsIgnoreCase("127.0.0.1") && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
					strVlinkClientPublicIp = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
				
				// The stored CUID is captured before the request so the identity check after a
				// success compares it with what the NAS returns.
				String strOldMAC0 = server.getMAC0();
				String strNewMAC0 = "";		
				String strOldCuid =  server.getCuid();
				String strNewCuid = "";
				DebugLog.log("0824cuid oldCuid :" + strOldCuid);
				DebugLog.log("0824cuid oldMAC0 :" + strOldMAC0);
				DebugLog.log("==== setRequest start ==");
				DebugLog.log("0824cuid strNewCuid :" + strNewCuid);
				DebugLog.log("0824cuid strNewMAC0 :" + strNewMAC0);
				DebugLog.log("server.getDoRememberPassword() = " + server.getDoRememberPassword());
				// Only whether a qtoken or sid exists is logged, never its value.
				DebugLog.log("server.getQtoken() = " + (server.getQtoken() != null && !server.getQtoken().isEmpty() ? "<set>" : "<empty>"));
				Log.d("Qnotes3", "[login] remember= " + server.getDoRememberPassword() + ", sid= " + (AppController.getInstance().getSid() != null && !AppController.getInstance().getSid().isEmpty() ? "<set>" : "<empty>"));
				// Credential choice: with remember "1" and a stored qtoken the URL carries qtoken,
				// with remember "0" and a non-empty application sid it carries sid, and otherwise
				// it keeps the encoded password. For example remember "1" with an empty qtoken
				// still sends pwd.
				if(server.getDoRememberPassword().equals("1") && server.getQtoken().length()>0){
					strEZ64 = "&qtoken="+server.getQtoken();
				}
				else if(server.getDoRememberPassword().equals("0")){
					if(AppController.getInstance().getSid() != null && !AppController.getInstance().getSid().equals(""))
						strEZ64 = "&sid="+AppController.getInstance().getSid();
				}
				
				resultSession.setXForwardIp(strVlinkClientPublicIp);
				
				// URLEncoder turns a space into "+", which replaceBlank rewrites as "%20"; a
				// literal plus is already "%2B" by then, so "a b" becomes "a%20b" while "a+b"
				// stays "a%2Bb".
				String encodedUserName = URLEncoder.encode(server.getUsername(), "UTF-8");
				encodedUserName = replaceBlank(encodedUserName);
				
				String xmlString;
				// Only a non-empty address not yet tried gets a request; it is then recorded as
				// tried, so the same host and port met again later in the list yields an empty
				// reply and is handled as a connection failure.
				if(!host.isEmpty()) {
					if(!server.isAlreadyTry(host, port)){
						String destUrl = protocol +  QCL_BoxServerUtil.transferHostNameToIP(host)  +":"+port+ "/cgi-bin/authLogin.cgi?user="+ encodedUserName +strEZ64+"&service=1&serviceKey=1&force_to_check_2sv=1&from=gphone";
						// hideQuery cuts the URL at "?", so the user, pwd, qtoken or sid
						// parameters never reach the log.
						DebugLog.log("destUrl: "+ hideQuery(destUrl));
						
						xmlString = setRequest(resultSession, server, destUrl, isConnectFailure, loginMethod, controller);	
						
						server.addAlreadyTryAddress(host, port);
						mapPort.put( port, port  );
						
					} else {
						xmlString = "";
					}
				} else {
					xmlString = "";
				}
				
				
				// Code 41 comes from setRequest on an SSL handshake failure or a "not verified"
				// I/O error; with SSL on, the login stops here and records the host, leaving 41
				// for the caller.
				if (controller.getErrorCode() == 41 && server.getSSL().equals("1")) {
					controller.setLastConnectionIP(host);
					return resultSession;
				}
				
				// Code 129 is set by setRequest when a plain HTTP request is redirected to https
				// on the same host; the redirect host and port are already stored in the
				// controller.
				if (controller.getErrorCode() == 129 ) {
					// the NAS redirected to its SSL port
					controller.setLastConnectionIP(host);
					return resultSession;
				}
				
				// A refusal from a device whose model name starts with tgb, for the guest user,
				// stops the login at once with code 39, before the general empty-reply handling
				// below.
				if (xmlString.length() > 0)
				{
					CommonFunctions common = new CommonFunctions(xmlString.toString());
					String xmlStatus = common.getTagValue("authPassed");
					if(xmlString.contains("need_2sv") ){
						common.getTagValue("need_2sv");
					}
					String deviceModelName = common.getTagValue("DeviceModelName");
					
					// a guest account has no permission on a QGenie box
					if (deviceModelName != null && deviceModelName.toLowerCase().startsWith("tgb") && xmlStatus.equals("0") && encodedUserName.equalsIgnoreCase("guest")) {
						controller.setErrorCode(39);
						DebugLog.log("====Login fail LOGIN_QGENIE_GUEST_NO_PERMISSION===");
						return resultSession;
					}
				}
				
				DebugLog.log("==== setRequest end ==");
				DebugLog.log("xmlstring length: "+ xmlString.length());
				// Empty reply: the SSL handshake case is remembered in bSSLConnectError because
				// code 2 now overwrites 41, and that flag restores 41 after the loop. Without the
				// break flag the next address is tried; with it the login stops here.
				if(xmlString.length() <= 0){
					if (controller.getErrorCode() == 41 && server.getSSL().equals("1")) {
						bSSLConnectError = true;						
					} 
					controller.setErrorCode(2);
					DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
					if( !controller.getBreakFlag())
					{
						controller.setContinueLogin(true);
						continue;
					}
					if( controller.getBreakFlag() || controller.getErrorCode() == 3 )
					{
						controller.setContinueLogin(false);
						return resultSession;
					}
					continue;
				}
				
				// need_2sv, qtoken and force_2sv are read only when the reply text contains their
				// name, else "0", "" and "0" stand; a missing or non-numeric authPassed makes
				// parseInt throw into the outer catch, giving code 2.
				CommonFunctions common = new CommonFunctions(xmlString.toString());
				String status = common.getTagValue("authPassed");
				
				String str2Sv = "0";
				if(xmlString.contains("need_2sv") ){
					str2Sv = common.getTagValue("need_2sv");
				}
				
				String strQtoken = "";
				if(xmlString.contains("qtoken") ){
					strQtoken = common.getTagValue("qtoken");
				}
				
				String strForce2Sv = "0";
				if(xmlString.contains("force_2sv") ){
				    strForce2Sv = common.getTagValue("force_2sv");
				}
				
				// authPassed 0 is a refusal, checked in this order: force_2sv 1 gives 137,
				// need_2sv 1 gives 49, a stored qtoken leads to a fresh password login, and
				// otherwise a credential error. Both two-step cases store the emergency counts,
				// the lost-phone flag and the last connection fields so the two-step calls reach
				// the same address.
				if(Integer.parseInt(status) == 0){
					if (Integer.parseInt(status) == 0 && Integer.parseInt(strForce2Sv) == 1) {
						String lostPhone = "0";							
						String emergencyTryCount = "0";
						String emergencyTryLimit = "0";
						if(xmlString.contains("lost_phone") ){
						    lostPhone = common.getTagValue("lost_phone");
						} 
						if(xmlString.contains("emergency_try_count") ){
							emergencyTryCount = common.getTagValue("emergency_try_count");
						}
						if(xmlString.contains("emergency_try_limit") ){
							emergencyTryLimit = common.getTagValue("emergency_try_limit");
						}
						controller.setErrorCode(137);										
						controller.setEmergencyTryCount(emergencyTryCount);
						controller.setEmergencyTryLimit(emergencyTryLimit);
						controller.setLostPhone(Integer.parseInt(lostPhone));		
						controller.setLastConnectionIP(host);
						controller.setLastConnectionPort(port);
						controller.setLastConnectIPType(iConnectIP);
						return resultSession;
					} else if (Integer.parseInt(status) == 0 && Integer.parseInt(str2Sv) == 1) {
						String lostPhone = "0";							
						String emergencyTryCount = "0";
						String emergencyTryLimit = "0";
						if(xmlString.contains("lost_phone") ){
						    lostPhone = common.getTagValue("lost_phone");
						} 
						if(xmlString.contains("emergency_try_count") ){
							emergencyTryCount = common.getTagValue("emergency_try_count");
						}
						if(xmlString.contains("emergency_try_limit") ){
							emergencyTryLimit = common.getTagValue("emergency_try_limit");
						}
						controller.setErrorCode(49);
						controller.setLostPhone(Integer.valueOf(lostPhone));
						controller.setEmergencyTryCount(emergencyTryCount);
						controller.setEmergencyTryLimit(emergencyTryLimit);
						controller.setLastConnectionIP(host);
						controller.setLastConnectionPort(port);
						controller.setLastConnectIPType(item.getConnectIPType());
						return resultSession;
					} else if (Integer.parseInt(status) == 0 && Integer.parseInt(str2Sv) == 0 && !server.getQtoken().isEmpty()) {
						// the stored qtoken is no longer accepted, log in again with the password
						server.setQtoken("");	
						// These fields must be set before the call below, since
						// loginTwoStepVerification builds its URL from the controller's last
						// connection address and port and rebuilds the pwd parameter from the
						// stored password.
						controller.setLastConnectionIP(host);
						controller.setLastConnectionPort(port);
						controller.setLastConnectIPType(item.getConnectIPType());
						return loginTwoStepVerification(authInfo, controller, TWO_STEP_VERIFY_BY_NORMAL);						
					} else if (controller != null) {
						// A stored qtoken with remember on gives 144; otherwise a guest on a tgb
						// device gets 39 and every other refusal gets 3.
						if (server.getDoRememberPassword().equals("1") && server.getQtoken().length() > 0) {
							controller.setErrorCode(144);
							DebugLog.log("[QNAP]---====Login fail LOGIN_CONNECT_TO_SERVER_FAILED_TWO_STEP===");
						} else {
							String strDeviceModelName = common.getTagValue("DeviceModelName");
							boolean isQGenieBox = false;
							if (strDeviceModelName != null && strDeviceModelName.toLowerCase().startsWith("tgb")) {
								isQGenieBox = true;
							}
							
							if (!bServerInfoNull && !isQGenieBox) {
								// the NAS answered and refused the user name or password
								controller.setErrorCode(3);
								DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
							} else if (isQGenieBox) {
								if (encodedUserName.equalsIgnoreCase("guest")) {
									controller.setErrorCode(39);
									DebugLog.log("====Login fail LOGIN_QGENIE_GUEST_NO_PERMISSION===");
								} else {
									controller.setErrorCode(3);
									DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
								}
							} else {
								controller.setErrorCode(3);
								DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
							}
						}
					}
					
					// Code 3 or the break flag ends the whole login; other failure codes, such as
					// 39 or 144, move on to the next address.
					if( controller.getBreakFlag() || controller.getErrorCode() == 3 )
					{
						controller.setContinueLogin(false);
						return resultSession;
					}
					continue;
				}
				
				DebugLog.log("====Login success  Integer.parseInt(status)==");
				
				// Success: the admin flag, sid, model names, CUID and firmware version are all
				// read from the same parsed reply.
				boolean isAdmin = common.getTagValue("isAdmin").equals("1");
				String strAuthSid = common.getTagValue("authSid");
				// When the NAS returns no authSid and remember is "0", the application's existing
				// sid is used for the session instead.
				if(strAuthSid.isEmpty() && server.getDoRememberPassword().equals("0") && AppController.getInstance().getSid() != null && !AppController.getInstance().getSid().isEmpty()){
					strAuthSid = AppController.getInstance().getSid();
				}
				String	strDeviceModelName = common.getTagValue("DeviceModelName");
				String strInternalModelName = common.getTagValue("internalModelName");
				String strDisplayModelName = common.getTagValue("displayModelName");
				String strModelName = common.getTagValue("modelName");
				String strCuid = common.getTagValue("cuid");
				supportZfs = common.getTagValue("is_zfs").equals("")?"0":common.getTagValue("is_zfs");
				// parseFirmwareVersion returns the trimmed text of the first firmware/version
				// element, or "" when any level is missing.
				String strRealFwVer = parseFirmwareVersion(common.getDoc());
				resultSession.setDeviceModelName( strDeviceModelName);

				// Firmware that validNASFWversion does not accept against the minimum "4.3.0" is
				// refused with code 11 after a logout attempt, and no further address is tried.
				if (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", strRealFwVer)) {
					logout(resultSession, controller);
					
					if (controller != null) {
						controller.setErrorCode(11);
					}
					DebugLog.log("====Login fail LOGIN_QNOTES3_FW_LIMIT===");
					return resultSession;
				}
				
				String strQWebPort = common.getTagValue("QWebPort");
				String strQWebSSLPort = common.getTagValue("QWebSSLPort");
				String strWFMPort = common.getTagValue("wfmPort");
				String strWFMSSLPort = common.getTagValue("wfmSSLPort");
				
				// getIPAddress(true) is tried first and getIPAddress(false) only when it returns
				// an empty string.
				String ipAddress = QCL_NetworkCheck.getIPAddress(true);
				if (ipAddress.isEmpty()) {
					ipAddress = QCL_NetworkCheck.getIPAddress(false);
				}
				
				//save session information								
				resultSession = new QCL_Session( server.getName(), host, server.getUsername(), server.getPassword(), isAdmin, strAuthSid, port, server.getSSL(), strRealFwVer, ipAddress);
				
				// From here resultSession is the newly built session holding host, port, sid and
				// firmware, replacing the one used for the request.
				resultSession.setConnectiveType(QCL_NetworkCheck.getConnectiveType());	
				
				// A device whose model name starts with tgb is treated as a to-go box: its web
				// port comes from AWebPort, the admin flag follows the guest status rather than
				// isAdmin, and battery and charging values go to the listener and the server,
				// where a Charging of "0" means not charging and any other non-empty value means
				// charging.
				boolean isQGenieBox = false;
				if (strDeviceModelName != null && strDeviceModelName.toLowerCase().startsWith("tgb")) {
					isQGenieBox = true;
				}				
				
				if (isQGenieBox) {
					resultSession.setIsToGoBox(true);
					strQWebPort = common.getTagValue("AWebPort");
					server.setIsQGenie(true);

					if ( server.isGuestLogin() || server.getUsername().toLowerCase().equals("guest") ){
						resultSession.setAdmin(false);	
					} else {
						resultSession.setAdmin(true);	
					}
					
					//update battery
					String Battery = common.getTagValue("Battery");	
					String Charging = common.getTagValue("Charging");
					
					if (listener != null) {
						listener.notifyBatteryInfo(Battery, Charging);
					}
					
					if (Battery != null && !Battery.isEmpty()) {
						server.setBattery(Integer.parseInt(Battery));
					}
					
					if (Charging != null && !Charging.isEmpty()) {
						server.setCharging(Charging.equals("0") != true);
					}								
				} else {
					resultSession.setIsToGoBox(false);
					server.setIsQGenie(false);	
				}
				// The verify time uses SystemClock.uptimeMillis, the same clock verify uses when
				// it refreshes the session.
				resultSession.setVerifiedPeriod(SystemClock.uptimeMillis());
				
				resultSession.setLoginMethod(loginMethod);
				// The live cloud connection info, when present, supplies the vlink id; otherwise
				// the server's stored id is used.
				if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
					resultSession.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());							
				else
					resultSession.setVlinkId(server.getVlinkId());
				
				resultSession.setQWebPort(strQWebPort);
	            resultSession.setQWebSSLPort(strQWebSSLPort);	
	            resultSession.setWfmPort(strWFMPort);
	            resultSession.setWfmSSLPort(strWFMSSLPort);	
	            resultSession.setSupportZfs(supportZfs);
	            
	            if (strCuid == null) {
	            	strCuid = "";
	            }
	            
				// verify the NAS by its CUID when both the stored and the returned one are known
	            boolean bCheckMAC0Success;
	            boolean compareCUID;
				// Identity check: only when both the stored and the returned CUID are non-empty
				// must they match, ignoring case, and a match counts as a confirmed same NAS. With
				// either side empty the login passes unconfirmed, so a first login with no stored
				// CUID passes.
				if(strOldCuid != null && !strOldCuid.isEmpty() && !strCuid.isEmpty()){
					if (strCuid.equalsIgnoreCase(strOldCuid)) {				
						bCheckMAC0Success = true;
						compareCUID = true;
					}
					else{
						bCheckMAC0Success = false;
						compareCUID = false;
					}
				} else {
					bCheckMAC0Success = true;
					compareCUID = false;
				}
				
				if (bCheckMAC0Success)
				{
				    // The returned CUID is stored only when the server has none yet, and MAC0 is
				    // taken from AMac only for to-go boxes and only when no MAC0 is stored, so
				    // this block keeps an identity already on record.
				    if(((server.getCuid() == null || server.getCuid().isEmpty()) ) && strCuid != null && !strCuid.isEmpty()) 	{
				    	server.setCuid(strCuid);
					}
				    if (resultSession.isToGoBox() ) {
						strNewMAC0 = common.getTagValue("AMac");
				    }
				    if(!strNewMAC0.isEmpty() && server.getMAC0().isEmpty())
                    {
                        server.setMAC0(strNewMAC0);
                    }

					DebugLog.log("====Login success  (bCheckMAC0Success == true)==");								

					resultSession.setServer(server);
					
					// The successful address, type and port become the server's last connection,
					// which enableStation later reads to build its URL.
					server.setLastConnectAddr(host);
					server.setLastConnectType(item.getConnectIPType());
					server.setLastConnectPort(port);
						
					server.cleanLoginRelatedList();
					
					server.setFWversoin(strRealFwVer);
					server.setModelName(strModelName);
					server.setInternalModelName(strInternalModelName);
					server.setDisplayModelName(strDisplayModelName);

					// A display model name starting with TAS_DEVICE marks the server as a TV
					// remote server.
					if(strDisplayModelName.startsWith(QCL_BoxServerUtil.TAS_DEVICE))
			    	{
			    		server.setTVRemoteServer(true);
			    	}
				
					boolean bIsTVRemoteByAuto = server.isTVRemoteByAuto();
					// The server is renamed to the display model name only when auto naming is on,
					// this is a TAS device and the current name is empty or still the default.
					if ( bIsTVRemoteByAuto == true  && QCL_BoxServerUtil.isTASDevice() 
							&& (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME )) ) {
						server.setName(strDisplayModelName);
					}
						
					// A returned qtoken is kept only when remember is "1"; with any other value
					// the stored qtoken is cleared, so the next login uses pwd or sid.
					if(server.getDoRememberPassword().equals("1")){
						if(strQtoken != null && strQtoken.length()>0){
						server.setQtoken(strQtoken);
						}
					}
					else{
						server.setQtoken("");
					}
					
					if(resultSession.getSSL().equals("https://")){
		    			server.setHasSSLLoginPass(true);
					}
					
					// Loopback connections count as the same NAS; direct ones count only when the
					// CUIDs matched.
					server.setSameNasConfirmSuccess(host.equalsIgnoreCase("127.0.0.1") ? true : compareCUID);
					
					//Update port info here
					if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
						if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0)
							server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
						
						if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0)
							server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
					}	
					
					if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
						if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0)
							server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
						
						if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0)
							server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
					}								
					
					// System port: a known internal HTTP port wins; otherwise, only with SSL "0",
					// cloud-link types or loopback use 8080 and a direct address keeps the port
					// just connected to. For example SSL "0", a direct item on port 8081 and no
					// internal port give system port 8081.
					if ( server.getInternalHttpPort() > 0 ) {
						server.setSystemPort(Integer.toString(server.getInternalHttpPort()));	
					} else if ( server.getSSL().equals("0") ) {
						if ( item.getConnectIPType() == QCL_IPInfoItem.CloudLink || item.getConnectIPType() == QCL_IPInfoItem.CloudLinkRelay || item.getConnectIPType() == QCL_IPInfoItem.CloudLinkRetry 
								|| host.equalsIgnoreCase("127.0.0.1") )
						{
							server.setSystemPort(SSLOFF_NUMBER);									
						} else {										
							server.setSystemPort(port); //inside IP, set system port same as connect port
						}								
					}								
							
					// The SSL system port follows the same rule with 443 for cloud links and
					// loopback, and is set only when an internal SSL port is known or the SSL
					// setting is "1".
					if (server.getInternalHttpsPort() > 0) {
						server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
					} else if (server.getSSL().equals("1")) {
						if ( item.getConnectIPType() == QCL_IPInfoItem.CloudLink || item.getConnectIPType() == QCL_IPInfoItem.CloudLinkRelay || item.getConnectIPType() == QCL_IPInfoItem.CloudLinkRetry 
								|| host.equalsIgnoreCase("127.0.0.1"))
						{
							server.setSystemSSLPort(SSLON_NUMBER);
						} else {										
							server.setSystemSSLPort(port);
						}								
					}
					
					// After an SSL login the server's unique ID is added to CertificateHelper's
					// white list.
					if (server.getSSL().equals("1")) {							
						CertificateHelper.addWhiteList(server.getUniqueID());
					}
					
					resultSession.setServer(server);
					// A cancellation at this last step returns the filled session without setting
					// code 0, so the caller sees whatever code was set before.
					if( controller != null )
					{
						if( controller.isCancelled() )
						{
							return resultSession;
						}
						controller.setErrorCode(0);
					}

					DebugLog.log("====Login SUCCESS===");
					return resultSession;
				}
				
				// force logout, the NAS could not be verified
				logout(resultSession, controller);								
				// CUID mismatch: the new session is logged out, code 12 is set, and the next
				// address is tried only when there is no break flag and the controller's new IP is
				// empty.
				controller.setErrorCode(12);
				DebugLog.log("====Login fail:MAC0 error===");
				if(!controller.getBreakFlag() && controller.getNewIP().isEmpty())
				{
					controller.setContinueLogin(true);
					continue;
				}
				return resultSession;
			}
			
			// After all addresses: an SSL handshake failure seen on an empty reply is reported as
			// 41 and stops further tries, and a final code 3 clears continue-login. Otherwise the
			// session comes back with the last code set inside the loop.
			if (bSSLConnectError == true) {
				controller.setErrorCode(41);
				controller.setContinueLogin(false);							
				return resultSession;
			}
			if (controller.getErrorCode() == 3 ) {					
				controller.setContinueLogin(false);					
			}
			return resultSession;
		
		} catch (Exception e) {
			// Any exception in the loop, including parse errors of ports or status values, ends
			// with code 2 and continue-login cleared unless the request was cancelled.
			if (controller != null) {
				if (!controller.isCancelled()) {
					controller.setErrorCode(2);
					controller.setContinueLogin(false);
				}
			}
			DebugLog.log(e);
		}		
		
		return resultSession;
	}
	
	/**
	 * Repeats the login at the controller's last connection address and port, adding a security
	 * answer or code unless the mode is TWO_STEP_VERIFY_BY_NORMAL, and on success fills the
	 * session and server much as login does. It must follow a login that stored those fields.
	 * Unlike login it sends a single request, fetches the system status, and falls back to a MAC0
	 * check when no CUID is stored.
	 */
	@Override
	public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int twoVerifyMode){
		QCL_Session resultSession = new QCL_Session();
    	QCL_Server hdServer = authInfo.getServer();
    	VlinkController1_1 vlinkController = authInfo.getVlinkController();
		// The password is always sent here as pwd; qtoken and sid are not used on this path.
		String strEZ64 = "&pwd="+QCL_PasswordEncode.ezEncode(hdServer.getPassword());
		
		String strConnectAddr = controller.getLastConnectionIP();
		String strConnectPort = controller.getLastConnectionPort();
		
		QBW_LoginStatusListener listener = authInfo.getLoginStatusListener();

	    try {	        
	    	if (strConnectAddr.equalsIgnoreCase("my_qnap_cloud_link") || strConnectAddr.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
				strConnectAddr = "127.0.0.1";
			}
	    	
	    	// The remme flag is appended only in the security-answer and security-code URLs.
	    	String remember;
	    	if (hdServer.getDoRememberPassword().equals("1")) {
	    		remember = "&remme=1";
	    	} else {
	    		remember = "&remme=0";
	    	}
			if (strConnectAddr.equalsIgnoreCase("my_qnap_cloud_link") || strConnectAddr.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
				strConnectAddr = "127.0.0.1";
			}				

	        // The answer is encoded even in code mode, where the security parameter is then
	        // replaced; the security code itself is appended as given, with no encoding.
	        String encodedSecAnswer = URLEncoder.encode(controller.getSecurityAnswer(), "UTF-8");
            encodedSecAnswer = replaceBlank(encodedSecAnswer);
	        String security = "security_answer=" + encodedSecAnswer;
	        if ( twoVerifyMode == TWO_STEP_VERIFY_BY_CODE ) {
	            security = "security_code=" + controller.getSecurityCode();
	        }
	    	
			boolean bServerInfoNull = ( hdServer.getFWversion().isEmpty() && (hdServer.getMAC0()==null || hdServer.getMAC0().isEmpty() || hdServer.getQid()==null || hdServer.getQid().isEmpty()) );
	    	
	        String encodedUsername = URLEncoder.encode(hdServer.getUsername(), "UTF-8");
	        encodedUsername = replaceBlank(encodedUsername);
	        
	        String protocol;
	        if (hdServer.getSSL().equals("1")) {
				protocol = SSLON;
			} else {
				protocol = SSLOFF;
			}
			// Same isHttp meaning as in login: true when the SSL setting is not "1".
			boolean isConnectFailure = (hdServer.getSSL().equals("1") == false);
		   
			String xmlString;
	        if( !strConnectAddr.isEmpty() )
	        {   
	        	String strVlinkClientPublicIp = "";
	        	if (strConnectAddr.equalsIgnoreCase("127.0.0.1") && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
	        		strVlinkClientPublicIp = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
	        	
	        	String destUrl;
	        	// BY_NORMAL builds user, pwd and the fixed flags only; the other modes put
	        	// security_answer or security_code first and remme last, as in
	        	// ".../authLogin.cgi?security_code=123456&user=...&remme=1".
	        	if (twoVerifyMode == TWO_STEP_VERIFY_BY_NORMAL) {
	        		destUrl = protocol +QCL_BoxServerUtil.transferHostNameToIP(strConnectAddr)+":" + strConnectPort +
		    	            "/cgi-bin/authLogin.cgi?user=" + encodedUsername +
		    	            strEZ64 + "&service=1" + "&serviceKey=1" + "&force_to_check_2sv=1" + "&from=gphone";
	        	} else {
	        		destUrl = protocol +QCL_BoxServerUtil.transferHostNameToIP(strConnectAddr)+":" + strConnectPort +
	        				"/cgi-bin/authLogin.cgi?"+ security + "&user=" + encodedUsername +
	                        strEZ64 + "&service=1" + "&serviceKey=1" + "&force_to_check_2sv=1" + "&from=gphone" + remember; 
	        	}
	        	
			    DebugLog.log("destUrl: "+ hideQuery(destUrl));
			    resultSession.setXForwardIp(strVlinkClientPublicIp);
			    
				// Connect type 0 gives setRequest's standard 30-second timeouts.
				xmlString = setRequest(resultSession, hdServer, destUrl, isConnectFailure, 0, controller);
	        } else {
	        	xmlString = "";
	        }
	        
	        DebugLog.log("loginTwoStepVerification xmlstring: "+ xmlString);
	        
			// An empty reply returns the empty session and leaves the controller's code as
			// setRequest set it, for example 48 for a timeout.
			if(xmlString.length() <= 0){
				return resultSession;
			}
			
			CommonFunctions common = new CommonFunctions(xmlString.toString());
			String status = common.getTagValue("authPassed");
			String str2Sv = "0";
			if(xmlString.contains("need_2sv") ){
				str2Sv = common.getTagValue("need_2sv");
			}
			String strQtoken = "";
			if(xmlString.contains("qtoken") ){
				strQtoken = common.getTagValue("qtoken");
			}
			
			String emergencyTryCount = "0";
			String emergencyTryLimit = "0";
			if(xmlString.contains("emergency_try_count") ){
				emergencyTryCount = common.getTagValue("emergency_try_count");
			}
			if(xmlString.contains("emergency_try_limit") ){
				emergencyTryLimit = common.getTagValue("emergency_try_limit");
			}
			DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryCount:" + emergencyTryCount);
			DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryLimit:" + emergencyTryLimit);
			// Emergency counts are stored on every non-empty reply, success or failure.
			controller.setEmergencyTryCount(emergencyTryCount);
			controller.setEmergencyTryLimit(emergencyTryLimit);
			
			// Any non-zero authPassed counts as success here; a missing or non-numeric value
			// throws NumberFormatException, which this method does not catch.
			if(Integer.parseInt(status) != 0){
				DebugLog.log("====Login success  Integer.parseInt(status)==");
				
				boolean isAdmin = common.getTagValue("isAdmin").equals("1");
				String strAuthSid = common.getTagValue("authSid");
				String	strDeviceModelName = common.getTagValue("DeviceModelName");
				String strModelName = common.getTagValue("modelName");
				String strInternalModelName = common.getTagValue("internalModelName");
				String strDisplayModelName = common.getTagValue("displayModelName");	
				String strCuid = common.getTagValue("cuid");
				supportZfs = common.getTagValue("is_zfs").equals("")?"0":common.getTagValue("is_zfs");
				String strRealFwVer = parseFirmwareVersion(common.getDoc());
				
				// Same "4.3.0" firmware minimum as login, answered with code 11.
				if (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", strRealFwVer)) {
					logout(resultSession, controller);
					
					if(controller != null)
						controller.setErrorCode(11);
					DebugLog.log("====Login fail LOGIN_QNOTES3_FW_LIMIT===");
					return resultSession;
				}
				
				String QWebPort = common.getTagValue("QWebPort");
				String QWebSSLPort = common.getTagValue("QWebSSLPort");
				String strWFMPort = common.getTagValue("wfmPort");
				String strWFMSecPort = common.getTagValue("wfmSSLPort");
				// The local IP uses the same true-then-false fallback as login.
				String ipAddress = QCL_NetworkCheck.getIPAddress(true);
				String localIp = ipAddress.isEmpty() ? QCL_NetworkCheck.getIPAddress(false) : ipAddress;
				
				resultSession = new QCL_Session( hdServer.getName(), strConnectAddr, hdServer.getUsername(), hdServer.getPassword(), isAdmin, strAuthSid, strConnectPort, hdServer.getSSL(), strRealFwVer, localIp);				
				resultSession.setConnectiveType(QCL_NetworkCheck.getConnectiveType());
				
				// To-go box handling matches login: AWebPort, admin by guest status, battery and
				// charging pushed to the listener and stored.
				if (strDeviceModelName != null && strDeviceModelName.toLowerCase().startsWith("tgb")) {
					resultSession.setIsToGoBox(true);
					QWebPort = common.getTagValue("AWebPort");
					hdServer.setIsQGenie(true);

					if ( hdServer.isGuestLogin() || hdServer.getUsername().toLowerCase().equals("guest") ){
						resultSession.setAdmin(false);	
					} else {
						resultSession.setAdmin(true);	
					}
					
					//update battery
					String Battery = common.getTagValue("Battery");	
					String Charging = common.getTagValue("Charging");
					
					if (listener != null) {
						listener.notifyBatteryInfo(Battery, Charging);
					}
					
					if (Battery != null && !Battery.isEmpty()) {
						hdServer.setBattery(Integer.parseInt(Battery));
					}
					
					if (Charging != null && !Charging.isEmpty()) {
						hdServer.setCharging(Charging.equals("0") != true);
					}
				} else {
					resultSession.setIsToGoBox(false);
					hdServer.setIsQGenie(false);
				}
				resultSession.setVerifiedPeriod(SystemClock.uptimeMillis());
				resultSession.setLoginMethod(0);
				if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
					resultSession.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
				else
					resultSession.setVlinkId(hdServer.getVlinkId());
		        
				resultSession.setQWebPort(QWebPort);
				resultSession.setQWebSSLPort(QWebSSLPort);
				resultSession.setWfmPort(strWFMPort);
				resultSession.setWfmSSLPort(strWFMSecPort);
				resultSession.setSupportZfs(supportZfs);
				
				if(strCuid == null)
					strCuid = "";
				
				// verify the NAS by its CUID, or by its MAC0 when no CUID is stored
				boolean compareCUID = false;
				// verifyMAC is 1 for pass and 0 for fail. With a stored CUID, an empty returned
				// CUID passes unconfirmed, an equal one passes confirmed, and a different one
				// fails.
				int verifyMAC = 0;  //0:Fail, 1:Success
				String strMAC0 = "";
				String strOldCuid = hdServer.getCuid();
				if ( strOldCuid != null && !strOldCuid.isEmpty()) 
				{
					if ( strCuid.isEmpty() ) {
						verifyMAC = 1;
						compareCUID = false;
					} else if ( strCuid.equalsIgnoreCase(strOldCuid) ) { 
						verifyMAC = 1;						
						compareCUID = true;
					} else {
						verifyMAC = 0;
						compareCUID = false;
					}						
				} else {
					// Without a stored CUID a MAC0 is fetched: AMac for to-go boxes,
					// qsyncPrepare.cgi through getMAC0BeforeLogin for non-admins on firmware
					// accepted against "4.0.0", nothing for older firmware, and net_setting
					// through getNASMac0Info with the new session's sid for admins.
					if (resultSession.isToGoBox()) {
						strMAC0 = common.getTagValue("AMac");
					} else if (!isAdmin) {
						if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", strRealFwVer)) {
							strMAC0 = getMAC0BeforeLogin(hdServer, strConnectAddr, 0, strConnectPort, controller);
						} else {
							strMAC0 = "";
						}
					} else {
						strMAC0 = getNASMac0Info(resultSession, controller);
					}
					
					// An empty MAC0 passes unconfirmed, a first MAC0 is stored and passes
					// unconfirmed, an equal one passes confirmed, and a different one fails; the
					// comparison ignores case, so "ab:cd" and "AB:CD" match.
					if (strMAC0.isEmpty()) {
						verifyMAC = 1;
						compareCUID = false;
					} else if ( hdServer.getMAC0().isEmpty() ) {
						hdServer.setMAC0(strMAC0);
						verifyMAC = 1;
						compareCUID = false;
					} else if (strMAC0.equalsIgnoreCase(hdServer.getMAC0())) {
						verifyMAC = 1;
						compareCUID = true;
					} else {
						verifyMAC = 0;
						compareCUID = false;
					}
				}
			
				if (verifyMAC == 1) {
					// For to-go boxes AMac is read again here, since the MAC0 lookup above runs
					// only when no CUID is stored.
					if (resultSession.isToGoBox() )
					   strMAC0 = common.getTagValue("AMac");
					
					if (!strMAC0.isEmpty() && hdServer.getMAC0().isEmpty()) 
						hdServer.setMAC0(strMAC0);
					if ((hdServer.getCuid() == null || hdServer.getCuid().isEmpty()) && strCuid != null && !strCuid.isEmpty()) {
					    	hdServer.setCuid(strCuid); 
					}
					
					DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
					resultSession.setServer(hdServer);
					// Only this path asks SystemController for the system status; when it returns
					// null the stored Qsync values, transcode status and function bits stay as
					// they were.
					SystemInfo info = SystemController.getSystemStatus(resultSession);
					if(info != null ){													
						hdServer.setQsyncVersion(info.getQsync_version());
						hdServer.setQsyncFolderEnable(info.getShow_qsync() != 0);
						resultSession.setTranscodeServerStatus(info.getTranscode_server_status());
						hdServer.setFunctionBit(info.getFuncBits());
					}						

					// The last connection type comes from the controller, as login stored it
					// before handing over.
					hdServer.setLastConnectAddr( strConnectAddr );
		        	hdServer.setLastConnectType( controller.getLastConnectIPType() );
		        	hdServer.setLastConnectPort( strConnectPort );

		        	hdServer.cleanLoginRelatedList();
		        	
		        	hdServer.setFWversoin(strRealFwVer );
				    hdServer.setModelName(strModelName);							
					hdServer.setInternalModelName(strInternalModelName);
					hdServer.setDisplayModelName(strDisplayModelName);
					
					DebugLog.log("qtoken: " + (strQtoken != null && !strQtoken.isEmpty() ? "<set>" : "<empty>"));
					if(hdServer.getDoRememberPassword().equals("1")){
						
						if(strQtoken != null && strQtoken.length()>0){
							hdServer.setQtoken(strQtoken);
						}
					}
					else{
						hdServer.setQtoken("");
					}
					
					if(resultSession.getSSL().equals("https://")){
			    		hdServer.setHasSSLLoginPass(true);
					}
            		
					// Same-NAS rule as login: loopback counts as confirmed, otherwise only a CUID
					// or MAC0 match does.
					hdServer.setSameNasConfirmSuccess(strConnectAddr.equalsIgnoreCase("127.0.0.1") ? true : compareCUID);

					if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
						if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0)
							hdServer.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
						
						if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0)
							hdServer.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
					}						
					
					int exPort;
					if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
						if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
							exPort = vlinkController.getCloudDeviceConnectionInfo().getExternalPort(); 
							hdServer.setExternalHttpPort(exPort);
						}
						
						if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
							exPort = vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort(); 
							hdServer.setExternalHttpsPort(exPort);
						}
					}		

					if (hdServer.getInternalHttpPort() > 0) {
					    hdServer.setSystemPort(Integer.toString(hdServer.getInternalHttpPort()));
					} else if (hdServer.getSSL().equals("0")) {
						// Unlike login, only the loopback address, not the connect type, selects
						// 8080 or 443 as the fallback system port.
						if (strConnectAddr.equals("127.0.0.1"))
							hdServer.setSystemPort(SSLOFF_NUMBER);
						else
							hdServer.setSystemPort(strConnectPort);
					}
					
					if (hdServer.getInternalHttpsPort() > 0) {
					    hdServer.setSystemSSLPort(Integer.toString(hdServer.getInternalHttpsPort()));
					} else if (hdServer.getSSL().equals("1")) {
						if (strConnectAddr.equals("127.0.0.1"))
								hdServer.setSystemSSLPort(SSLON_NUMBER);
						else
								hdServer.setSystemSSLPort(strConnectPort);
					}						
					
					if (hdServer.getSSL().equals("1")) {							
						CertificateHelper.addWhiteList(hdServer.getUniqueID());
					}
					
			    	resultSession.setServer(hdServer);	    	   
			    	// A cancellation here returns the filled session without code 0.
			    	if( controller != null )
					{
						if( controller.isCancelled() )
						{
							return resultSession;
						}
						controller.setErrorCode(0);
					}
			    	DebugLog.log("====Login SUCCESS===");
			    	return resultSession;
				}
				
				// Identity mismatch: logout, code 12, and continue-login set when there is no
				// break flag and no new IP; this method itself makes no further attempt.
				logout(resultSession, controller);
				controller.setErrorCode(12);
				DebugLog.log("====Login fail:MAC0 error===");
				if( !controller.getBreakFlag() && controller.getNewIP().isEmpty() )
				{
					controller.setContinueLogin(true);
				}
				return resultSession;
			}
			
			//auth fail
			if(Integer.parseInt(status) == 0 && Integer.parseInt(str2Sv) == 1) {
				// authPassed 0 with need_2sv 1 means the answer or code was not accepted: code 49
				// with the lost-phone flag and the emergency counts.
				String strLostPhone = "0";
				if( xmlString.contains("lost_phone") )
				{
					strLostPhone = common.getTagValue("lost_phone");
				}
				controller.setErrorCode(49);
				controller.setLostPhone(Integer.valueOf(strLostPhone));
				controller.setEmergencyTryCount(emergencyTryCount);
				controller.setEmergencyTryLimit(emergencyTryLimit);
				return resultSession;
			}
			
			// Other refusals: code 3 for a known server that is not a tgb device, 39 for a guest
			// on a tgb device, and 3 for everything else.
			if( controller != null)
			{
				String strDeviceModelName = common.getTagValue("DeviceModelName");
				boolean isQGenieBox = false;
			    if (strDeviceModelName != null && strDeviceModelName.toLowerCase().startsWith("tgb")) {
					isQGenieBox = true;
				}
			    
			    if (!bServerInfoNull && !isQGenieBox) {
					controller.setErrorCode(3);
					DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
					return resultSession;
			    }
			    
			    if (isQGenieBox) {
			    	if (encodedUsername.equalsIgnoreCase("guest")) {
						controller.setErrorCode(39);
						DebugLog.log("====Login fail LOGIN_QGENIE_GUEST_NO_PERMISSION===");
						return resultSession;
			    	}
					controller.setErrorCode(3);
					DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
					return resultSession;
			    }
			    
				controller.setErrorCode(3);
				DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
				return resultSession;
			}
			return resultSession;
	    }
	    catch (UnsupportedEncodingException e)
	    {
	        // Only UnsupportedEncodingException is caught; any other exception, such as a number
	        // parse error, reaches the caller.
	        e.printStackTrace();
	    }
	    
	    return resultSession;
	}

	/**
	 * Asks the NAS at the controller's last connection address to mail a security code
	 * (send_mail=1) and returns send_result as an int. 0 comes back when the reply is empty, has
	 * no send_result, or any step throws. Emergency counts from a non-empty reply are stored on
	 * the controller.
	 */
	@Override
	public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController controller)
	{
		int ecode = 0;
		String xmlString = "";
		
		String strRemme;
		if(server.getDoRememberPassword().equals("1")){
			strRemme = "&remme=1";
		}
		else{
			strRemme = "&remme=0";
		}
	    String strEZ64 = "&pwd="+QCL_PasswordEncode.ezEncode(server.getPassword());
	    // Address and port come from the controller, so a login must have recorded them first.
	    String addr = controller.getLastConnectionIP();
		String port = controller.getLastConnectionPort();
	    String sendResult = "";
	    String	protocol    = server.getSSL().equals("1") ? SSLON : SSLOFF;
		boolean isConnectFailure 	= (server.getSSL().equals("1") == false);
		
		String strVlinkClientPublicIp = "";
		VlinkController1_1 vlinkController = controller.getVlinkController();
		
		if(server == null)
		{
			return ecode;
		}
	    
	    try{
			// Loopback connections send the cloud client public IP as X-Forwarded-For through a
			// session made only for this request.
			if(addr.equalsIgnoreCase("127.0.0.1") == true && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
				strVlinkClientPublicIp = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
			
			String encodedUsername = URLEncoder.encode(server.getUsername(), "UTF-8");
            encodedUsername = replaceBlank(encodedUsername);
            String destUrl = protocol + QCL_BoxServerUtil.transferHostNameToIP(addr)+":"+port+ "/cgi-bin/authLogin.cgi?send_mail=1&user="+ encodedUsername +strEZ64+"&service=1&serviceKey=1&force_to_check_2sv=1&from=gphone"+strRemme;

			DebugLog.log("destUrl: "+ hideQuery(destUrl));
			
			QCL_Session session = new QCL_Session();
			session.setXForwardIp(strVlinkClientPublicIp);
			
			xmlString = AuthController.setRequest(session, server, destUrl, isConnectFailure, 0, controller);
			
			if (xmlString.length() > 0) {
				CommonFunctions common = new CommonFunctions(xmlString.toString());
				
				if(xmlString.contains("send_result") ){
					sendResult = common.getTagValue("send_result");
				}
				
				String emergencyTryCount = "0";
				String emergencyTryLimit = "0";
				if(xmlString.contains("emergency_try_count") ){
					emergencyTryCount = common.getTagValue("emergency_try_count");
				}
				if(xmlString.contains("emergency_try_limit") ){
					emergencyTryLimit = common.getTagValue("emergency_try_limit");
				}
				DebugLog.log(" sendSecurityCodeByMail emergencyTryCount:" + emergencyTryCount);
				DebugLog.log(" sendSecurityCodeByMail emergencyTryLimit:" + emergencyTryLimit);
				controller.setEmergencyTryCount(emergencyTryCount);
				controller.setEmergencyTryLimit(emergencyTryLimit);
				
				// A non-numeric send_result throws in parseInt and is caught below, leaving ecode
				// at 0.
				if (	sendResult != null && !sendResult.isEmpty()) {
					ecode = Integer.parseInt(sendResult);
				}
				
			}
	    }
	    catch (Exception e) {
	    	DebugLog.log(e);
	    }		
		
	    return ecode;
	}

	/**
	 * Fetches the security question (get_question=1) in the language from
	 * securityQuestionLanguageMapping. Question number "4" returns security_question_text; any
	 * other number, including the default "0" when absent, returns system_question_text. An empty
	 * reply or any exception returns "".
	 */
	@Override
	public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController controller) {
	    String strEZ64 = "&pwd="+QCL_PasswordEncode.ezEncode(server.getPassword());
	    String addr = controller.getLastConnectionIP();
		String port = controller.getLastConnectionPort();
	    String response = "";
	    String	protocol    = server.getSSL().equals("1") ? SSLON : SSLOFF;
		boolean isConnectFailure 	= (server.getSSL().equals("1") == false);
		String strRemme;
		if(server.getDoRememberPassword().equals("1")){
			strRemme = "&remme=1";
		}
		else{
			strRemme = "&remme=0";
		}
		if (server != null) {
		    try{			
				String encodedUsername = URLEncoder.encode(server.getUsername(), "UTF-8");
	            encodedUsername = replaceBlank(encodedUsername);
		    	String qLang = securityQuestionLanguageMapping();
				String destUrl = protocol +QCL_BoxServerUtil.transferHostNameToIP(addr)+":"+port+ "/cgi-bin/authLogin.cgi?get_question=1&user="+ encodedUsername  +strEZ64 + strRemme+"&service=1&serviceKey=1&force_to_check_2sv=1&from=gphone&q_lang="+qLang ;
	
				DebugLog.log("destUrl: "+ hideQuery(destUrl));
				
				// No session is passed, so no X-Forwarded-For header is sent and the HTTPS
				// settings come from the server record.
				response = AuthController.setRequest(null, server, destUrl, isConnectFailure, 0, controller);
				if (response.length() > 0) {
					CommonFunctions common = new CommonFunctions(response.toString());
					common.getTagValue("authPassed");
					String securityQNo = response.contains("security_question_no") ? common.getTagValue("security_question_no") : "0";
					String securityText = response.contains("security_question_text") ? common.getTagValue("security_question_text") : "";
					String systemText = response.contains("system_question_text") ? common.getTagValue("system_question_text") : "";
					// question number 4 is the user's own question
					if (securityQNo.equalsIgnoreCase("4")) {
						return securityText;
					}
					return systemText;
				}
		    }
		    catch (Exception e) {
		    	DebugLog.log(e);
		    	return "";
			}
		}
			
		return "";
	}
	
	/**
	 * Maps the device language to the language code of the NAS security questions.
	 * @return language code
	 */
	public static String securityQuestionLanguageMapping() {
		
		String systemOsMachine;
		String country = "";
		try {
			// Language and country come from the default Locale; if reading them throws, the
			// language is set to "ENG", which no branch matches, so the result is still "ENG".
			systemOsMachine = Locale.getDefault().getLanguage();
			DebugLog.log("language = " + systemOsMachine);
			country = Locale.getDefault().getCountry();
			DebugLog.log("country is " + country);
		} catch (Exception e) {
			DebugLog.log("e = " + e);
			systemOsMachine = "ENG";
		}
		
		String defaultLanguage = "ENG";
		// Chinese splits by country: TW gives TCH and any other country SCH. Other languages map
		// one to one, so "de" gives GER, and an unlisted language such as "vi" keeps the default
		// ENG.
		if(systemOsMachine.equals("zh")) {
			if (country.equalsIgnoreCase("TW")) {
				defaultLanguage = "TCH";
			} else {
				defaultLanguage = "SCH";
			}
		} else if(systemOsMachine.equalsIgnoreCase("ja")) {
			defaultLanguage = "JPN";
		} else if(systemOsMachine.equalsIgnoreCase("ro")) {
			defaultLanguage = "ROM";
		} else if(systemOsMachine.equalsIgnoreCase("el")) {
			defaultLanguage = "GRK";
		} else if(systemOsMachine.equalsIgnoreCase("de")) {
			defaultLanguage = "GER";
		} else if(systemOsMachine.equalsIgnoreCase("es")) {
			defaultLanguage = "SPA";
		} else if(systemOsMachine.equalsIgnoreCase("pl")) {
			defaultLanguage = "POL";
		} else if(systemOsMachine.equalsIgnoreCase("nl")) {
			defaultLanguage = "DUT";
		} else if(systemOsMachine.equalsIgnoreCase("cs")) {
			defaultLanguage = "CZE";
		} else if(systemOsMachine.equalsIgnoreCase("it")) {
			defaultLanguage = "ITA";
		} else if(systemOsMachine.equalsIgnoreCase("pt")) {
			defaultLanguage = "POR";
		} else if(systemOsMachine.equalsIgnoreCase("hu")) {
			defaultLanguage = "HUN";
		} else if(systemOsMachine.equalsIgnoreCase("fi")) {
			defaultLanguage = "FIN";
		} else if(systemOsMachine.equalsIgnoreCase("fr")) {
			defaultLanguage = "FRE";
		} else if(systemOsMachine.equalsIgnoreCase("ko")) {
			defaultLanguage = "KOR";
		} else if(systemOsMachine.equalsIgnoreCase("th")) {
			defaultLanguage = "THA";
		} else if(systemOsMachine.equalsIgnoreCase("ru")) {
			defaultLanguage = "RUS";
		} else if(systemOsMachine.equalsIgnoreCase("da")) {
			defaultLanguage = "DAN";
		} else if(systemOsMachine.equalsIgnoreCase("nb")) {
			defaultLanguage = "NOR";
		} else if(systemOsMachine.equalsIgnoreCase("tr")) {
			defaultLanguage = "TUR";
		} else if(systemOsMachine.equalsIgnoreCase("sv")) {
			defaultLanguage = "SWE";
		} else if(systemOsMachine.equalsIgnoreCase("es")) {
			defaultLanguage = "ESM";
		} else if(systemOsMachine.equalsIgnoreCase("en")) {
			defaultLanguage = "ENG";
		}
		
		return defaultLanguage;
	}

	/**
	 * Checks the session's sid with authLogin.cgi?sid=. authPassed exactly 1 updates the admin
	 * flag and verified time and returns true with code 0; any other value returns false with code
	 * 3; an empty reply, a missing host or an exception returns false with code 2.
	 */
	@Override
	public boolean verify(QCL_Session session,
			QBW_CommandResultController controller) {
		boolean bolRetFlag	= false;
		
		try{
			String host = "";
			String destUrl = "";
			if(session!=null)
				host = session.getServerHost();
			if(host != null && !host.isEmpty()){
				// Host and port are joined with nothing added between them, as in the other
				// session-based URLs in this class.
				destUrl=session.getSSL()+host+session.getPort()+ "/cgi-bin/authLogin.cgi?sid="+session.getSid();
				DebugLog.log("destUrl: "+ hideQuery(destUrl));
				String retData = "";
				if(session.getSSL().equals("http://"))
					retData = AuthController.setRequest(session, null, destUrl, true, controller);
				else
					retData = AuthController.setRequest(session, null, destUrl, false, controller);
					
				DebugLog.log("response: "+ retData.toString());
				if(retData!=null && retData.length()>0){
					CommonFunctions crReaderHD = new CommonFunctions(retData.toString());
					String status = crReaderHD.getTagValue("authPassed");
					if(Integer.parseInt(status)==1){
						String isAdmin = crReaderHD.getTagValue("isAdmin");
						session.setAdmin(isAdmin.equals("1"));
						session.setVerifiedPeriod(SystemClock.uptimeMillis());
						bolRetFlag	= true;
						if(controller != null)
							controller.setErrorCode(0);
						return bolRetFlag;
					}
					else{
						if(controller != null)
							controller.setErrorCode(3);
						return bolRetFlag;
					}
				}
			
			}
		} catch(Exception e){
			DebugLog.log(e);
		}
		if(controller != null)
			controller.setErrorCode(2);
		
		return bolRetFlag;
	}


	
	/**
	 * Calls authLogout.cgi with the session's sid. Any non-empty reply counts as success: the sid
	 * is cleared, code 0 is set and true returned. A null session returns false without touching
	 * the controller; other failures set code 2 unless the request was cancelled.
	 */
	@Override
	public boolean logout(QCL_Session session,
			QBW_CommandResultController controller) {
		boolean bolRetFlag	= false;
		if (session == null) {
			return bolRetFlag;
		}	
		
		try{
			String destUrl = "";
			if(session.getServerHost() != ""){
				   DebugLog.log("user.getServerHost(): "+ session.getServerHost());
				   DebugLog.log("user.getPort(): "+ session.getPort());
				destUrl=session.getSSL()+session.getServerHost()+session.getPort()+
				"/cgi-bin/authLogout.cgi?sid="+session.getSid()+"&logout=1";	
				DebugLog.log("destUrl: "+ hideQuery(destUrl));
				String retData = "";
				if(session.getSSL().equals("http://"))
					retData = AuthController.setRequest(session, null, destUrl, true, controller);
				else
					retData = AuthController.setRequest(session, null, destUrl, false, controller);
					
				DebugLog.log("response: "+ retData.toString());
				if(retData!=null && retData.length()>0){
					session.setSid("");
					bolRetFlag	= true;
					if(controller != null)
						controller.setErrorCode(0);
					return bolRetFlag;
				}
			
			}
		} catch(Exception e){
			DebugLog.log(e);
		}
		if(controller != null && controller.isCancelled() == false)
			controller.setErrorCode(2);
		
		return bolRetFlag;
	}
	
	 /**
	  * Reads the network settings (sysRequest.cgi, subfunc net_setting) with the session's sid and
	  * returns the first MAC in the parsed list, upper-cased, or "" when the session is null, the
	  * list is empty or parsing throws.
	  */
	 public static String getNASMac0Info(QCL_Session session, QBW_CommandResultController controller) {		
		if (session == null) {
			return "";
		}		
		
		String destUrl = "";
		String mac0 = "";
		String xmlString = "";
		
		try{		
  			if (session.getServerHost() != ""){				
  				// The random count between 0 and 99999 makes each request URL different.
  				destUrl=session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting"
					+"&count=" +(int)(Math.random() * 100000)+"&sid="+session.getSid();
			    DebugLog.log("destUrl: "+ hideQuery(destUrl));				    
			    			    
			    if (session.getSSL().equals("http://"))
					xmlString = AuthController.setRequest(session, null, destUrl, true, controller);	
					else
					xmlString = AuthController.setRequest(session, null, destUrl, false, controller);
			    	DebugLog.log("response: "+ xmlString.toString());
		    } 
			
			XMLGettersSettersGetAllMacAddress XMLData = new XMLGettersSettersGetAllMacAddress();	
			QCL_SaxXMLParser parserGetUsr = new QCL_SaxXMLParser(xmlString,XMLData);
  		
		    XMLData = (XMLGettersSettersGetAllMacAddress) parserGetUsr.getParseData();
		
  			ArrayList<String> resultList = new ArrayList<String>();
  			resultList = XMLData.getAllMacAddressList();
  			
  			if(resultList != null && resultList.size() > 0){
  				mac0 = resultList.get(0);
  				DebugLog.log("check mac0 = " + mac0);
  			}
  		} catch(Exception e){
  			DebugLog.log(e);
  			return "";
  		}
		
		if(mac0 == null)
		    return "";
		
		return (!mac0.isEmpty() ? mac0.toUpperCase() : mac0);
 	}

	 /**
	  * Queries qsyncsrvPrepare.cgi with the user name, without a session, and returns a CuidInfo
	  * holding the JSON CUID and MAC0 values. A key is read only when its name appears in the
	  * reply text; a missing key, an empty reply or any error leaves "" in that field. SSL "0"
	  * uses HTTP, any other value HTTPS.
	  */
	 public static CuidInfo getCuidBeforeLogin(QCL_Server server, String addr, int connectType,String port, QBW_CommandResultController controller){
		 
		 CuidInfo item = new CuidInfo();
		 String mac0 = "";
		 String cuid = "";
		 String xmlString = "";
		 String destUrl = "";
		 boolean  isHttp = false;
		 
		 try {
			String	protocol = SSLOFF; 
			if (server.getSSL().equals("0")) {
				protocol = SSLOFF;
				isHttp = true;
			} else {
				protocol = SSLON;
				isHttp = false;
			}
			destUrl = protocol+addr+":"+port+"/cgi-bin/qsync/qsyncsrvPrepare.cgi"
						+"?user="+server.getUsername();
			DebugLog.log("0824cuid destUrl: "+ destUrl);
			xmlString = AuthController.setRequest(null, server, destUrl, isHttp, connectType, controller);
			
			DebugLog.log("0824cuid xmlString: "+ xmlString);
			if (xmlString.isEmpty() == false) {
				JSONObject jsonObj = new JSONObject(xmlString);
				cuid = xmlString.contains("CUID")?jsonObj.getString("CUID"):"";
				mac0 = xmlString.contains("MAC0")?jsonObj.getString("MAC0"):"";			
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}					
		item.setCuid(cuid);
		item.setMac0(mac0);
		
		return item;
	 }
	 
	/**
	 * Sends the web file management apply request (appRequest.cgi, subfunc web_file_mgmt) to the
	 * server's last connection address and port with the session's sid, and returns true when
	 * authPassed is non-zero. The session argument must be a QCL_Session. An empty reply returns
	 * false.
	 */
	@Override
	public boolean enableStation(Object session,
			QBW_CommandResultController controller) {		
		QCL_Session user = (QCL_Session) session;
		QCL_Server server = user.getServer();
		String connectURL = "";	
		String xmlString = "";
		boolean  isHttp = false;
		
		int connectType = 0;
		// A last address of loopback selects connect type 5, giving setRequest's 60-second
		// timeouts.
		if ( server.getLastConnectAddr().equalsIgnoreCase("127.0.0.1") ) {
			connectType = 5;
		}
		
		if(server.getSSL().equals("1")){				 				
			connectURL = SSLON+server.getLastConnectAddr()+":"+ server.getLastConnectPort()+ "/cgi-bin/application/appRequest.cgi?&subfunc=web_file_mgmt&apply=1&chk_Webfs=1&chk_Port=0&chk_LogoWebfs=1&sid="+ user.getSid();
			xmlString = setRequest(user, server, connectURL, isHttp, connectType, controller);
		} else{	
			connectURL ="http://"+server.getLastConnectAddr()+":"+ server.getLastConnectPort()+ "/cgi-bin/application/appRequest.cgi?&subfunc=web_file_mgmt&apply=1&chk_Webfs=1&chk_Port=0&chk_LogoWebfs=1&sid="+ user.getSid();	
			DebugLog.log("destUrl: "+ hideQuery(connectURL));
			isHttp = true;
			xmlString = setRequest(user, server, connectURL, isHttp, connectType, controller);
		}		
		if(xmlString.length()<=0)
			return false;
		CommonFunctions common = new CommonFunctions(xmlString.toString());
		String status = common.getTagValue("authPassed");
		// A missing or non-numeric authPassed throws NumberFormatException to the caller.
		return Integer.parseInt(status) != 0;
	}
	
	@Override
	public boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller) {
		return false;
	}
	
	/**
	 * Fetches MAC0 from qsyncPrepare.cgi without a session and formats the hex digits as
	 * colon-separated pairs, upper-cased, so "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6". SSL "0"
	 * uses HTTP, any other value HTTPS. An empty reply, a missing key or a JSON error returns "".
	 */
	public static String getMAC0BeforeLogin(QCL_Server server, String addr, int connectType,String port, QBW_CommandResultController controller){
		 String mac0 = "";
		 String tempMac = "";
		 String xmlString = "";
		 String destUrl = "";
		 boolean  isHttp = false;
		 
		 try {
			String	protocol = SSLOFF; 
			if (server.getSSL().equals("0")) {
				protocol = SSLOFF;
				isHttp = true;
			} else {
				protocol = SSLON;
				isHttp = false;
			}
			destUrl = protocol+addr+":"+port+"/cgi-bin/filemanager/qsyncPrepare.cgi"
						+"?user="+server.getUsername();
			DebugLog.log("0824cuid destUrl: "+ destUrl);
			xmlString = AuthController.setRequest(null, server, destUrl, isHttp, connectType, controller);
			
			DebugLog.log("0824cuid xmlString: "+ xmlString);
			if (xmlString.isEmpty() == false) {
				JSONObject jsonObj = new JSONObject(xmlString);
				mac0 = xmlString.contains("MAC0")?jsonObj.getString("MAC0"):"";			
				// A value shorter than ten characters throws inside substring and the catch
				// returns the raw, unformatted MAC0; characters past the tenth all go into the
				// last group.
				if(mac0.isEmpty() == false){
					tempMac = mac0.substring(0, 2)+":"+mac0.substring(2, 4)+":"+
							mac0.substring(4, 6)+":"+mac0.substring(6, 8)+":"+
							mac0.substring(8, 10)+":"+mac0.substring(10)
							;
					return tempMac.toUpperCase();
				}
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}	
		
		return mac0;
	 }
	
	@Override
	public boolean installStation(Object session, String volume,
			QBW_CommandResultController controller, Handler handler) {
		return false;
	}

	
	@Override
	public boolean enableWebServer(Object session,
			QBW_CommandResultController controller) {
		return false;	
	}

	@Override
	public QCL_Session loginWithSystemSession(QCL_Session session, QBW_CommandResultController controller) {
		return null;
	}

	@Override
	public void updateQDKServerInfo(QCL_Session session) {
	}

	@Override
	public boolean qsyncLogout(QCL_Session session,
			QBW_CommandResultController controller) {
		 return false;
	}

	@Override
	public int getStationInstallStatus(final QBW_CommandResultController controller) {
		return 0;
	}
	
	public int getQsyncSid(QCL_Session session, int strongKeyPairFlag,
			int localSidFlag, QBW_CommandResultController controller) {
		return 0;
	}

	@Override
	public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller) {
		return true;
	}

	@Override
	public int getQsyncSid(QCL_Session session,
			QBW_CommandResultController controller) {
		return 0;
	}
	
	/**
	 * With needFwCheck the live system status decides; otherwise the server's stored Qsync flag
	 * and version do, and with no session or server the defaults (shown, empty version) apply.
	 * Hidden when the flag is off, QSYNC_UTILREQUEST when the version is empty or not accepted
	 * against "4.0.0", QSYNC_QSYNCCSRV otherwise. Any exception, such as a null status, gives
	 * QSYNC_UTILREQUEST.
	 */
	public static int getQsyncCgiStatus(QCL_Session	session, boolean needFwCheck, QBW_CommandResultController controller){		
		try {
			boolean showQsync = true;
			String qsyncVersion = "";
			if (needFwCheck) {
				SystemInfo info = SystemController.getSystemStatus(session);
				showQsync = info.getShow_qsync() != 0;
				qsyncVersion = info.getQsync_version();
			} else if (session != null && session.getServer() != null) {
				showQsync = session.getServer().isQsyncFolderEnable();
				qsyncVersion = session.getServer().getQsyncVersion();
			}
			
			if (showQsync == false)
				return  QSYNC_HIDDEN; //show_qsync == 0
			
			if (qsyncVersion == null || qsyncVersion.isEmpty() || QCL_FirmwareParserUtil.validNASFWversion("4.0.0", qsyncVersion) == false)
				return QSYNC_UTILREQUEST;
			
			return QSYNC_QSYNCCSRV;
		} catch (Exception e) {
			e.printStackTrace();
			return QSYNC_UTILREQUEST;
		}	
	}
	
	/**
	 * Passes QSYNC_UNKNOWN so the CGI status is fetched live before the check.
	 */
	public static int verifyQsyncSid(QCL_Session session, QBW_CommandResultController controller){
		return verifyQsyncSid(session, controller, QSYNC_UNKNOWN);
	}
	
	/**
	 * Checks the session's Qsync sid with qbox_get_qbox_info and returns one of the WMF2 codes. A
	 * hidden status returns WMF2_QSYNC_NOT_ENABLE without any request. Whenever the check does not
	 * succeed, the session's Qsync sid is cleared.
	 */
	public static int verifyQsyncSid(QCL_Session session, QBW_CommandResultController controller, int qsyncCgiStatus){		
		int result = WMF2_FAILED;
		
		try {
			if (qsyncCgiStatus == QSYNC_UNKNOWN) {
				qsyncCgiStatus = getQsyncCgiStatus(session, true, controller);			
			}
									
			boolean useQsyncCsrvCGI = false;		
			if (qsyncCgiStatus == QSYNC_HIDDEN) {
				return WMF2_QSYNC_NOT_ENABLE;
			} else if (qsyncCgiStatus == QSYNC_QSYNCCSRV) {
				useQsyncCsrvCGI = true;				
			} 		
			
			// getCgiConnectPath picks the path by whether QSYNC_QSYNCCSRV was reported; its text
			// is placed directly before the func parameter.
			String cgiConnectPath = CommonResource.getCgiConnectPath(useQsyncCsrvCGI);
		
			String destUrl = "";
			String retData = "";
			JSONObject jsonObj = null;
			
			// The Qsync sid, not the login sid, is sent.
			destUrl = session.getSSL()+session.getServerHost()+session.getPort()
						    +"/cgi-bin/"+cgiConnectPath+"func=qbox_get_qbox_info&sid="+session.getQsyncSid();
							    
			DebugLog.log("destUrl: "+ hideQuery(destUrl));
			if(session.getSSL().equals("http://"))
				retData = AuthController.setRequest(session, null, destUrl, true, controller);
			else
				retData = AuthController.setRequest(session, null, destUrl, false, controller);						
			
			DebugLog.log("response: "+ retData);
			jsonObj = new JSONObject(retData);
			
		 	// Both flags default to 0 when absent. Both 1 gives success; otherwise function 0
		 	// gives -1, else user 0 gives -2, and other values such as 2 leave WMF2_FAILED.
		 	int function_enable = 0;
	        if (jsonObj.has("qbox_function_enable"))
	        {
	        	function_enable = jsonObj.getInt("qbox_function_enable");
	        }

	        int user_enable = 0;
	        if (jsonObj.has("qbox_user_enable"))
	        {
	        	user_enable = jsonObj.getInt("qbox_user_enable");
	        }
	        
	        // 0 : service off
	        // 1 : service on
	        if (function_enable != 1 || user_enable != 1) {
	        	session.setQsyncSid("");
		        if (function_enable == 0) {
			        result = WMF2_QSYNC_NOT_ENABLE;
		        } else if (user_enable == 0) {
			        result = WMF2_NOT_QSYNC_USER;
		        }			        
		    } else {
		    	result = WMF2_SUCCESS;
		    }		        
		}
		catch (Exception e) {
			DebugLog.log(e);
			// An empty or non-JSON reply throws in the JSONObject constructor, which also lands
			// here, clearing the Qsync sid and returning WMF2_FAILED.
			session.setQsyncSid("");
		}		
		
		return result;
	}
	
	/**
	 * Sends a GET and returns the reply text with a newline after each line, or "" on failure or
	 * cancel. Uses 10-second connect and 15-second read timeouts and adds no headers. The
	 * connection is put on the controller while the request runs and cleared in the finally block.
	 * Errors set code 48 for a timeout, 41 for a handshake failure or a "not verified" message,
	 * and 2 for other I/O errors.
	 */
	private static String setRequest(QCL_Session session, QCL_Server hdServer, String destUrl, boolean isHttp, QBW_CommandResultController controller) {
		StringBuilder builder = null;
	    try {
	        URL url;
			BufferedReader in = null;
	        HttpsURLConnection httpsConn = null;
	        HttpURLConnection httpConn = null;
	        
	        if (isHttp) {
	        	url = new URL(destUrl);
	  
	        	httpConn = (HttpURLConnection) url.openConnection();
	        	
	        	httpConn.setUseCaches(false);
	        	httpConn.setDoOutput(false);
	        	httpConn.setDoInput(true);
	        	httpConn.setRequestMethod("GET");
	        	
	        	httpConn.setConnectTimeout(10000);
				httpConn.setReadTimeout(15000);
				
	            if (controller != null)
	                controller.setHttpUrlConnection(httpConn);
	          
				in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				
	        }
	        else {
	            url = new URL(destUrl);
	            httpsConn = (HttpsURLConnection)url.openConnection();
	            
	        	String uniqueID = "";
	        	boolean isVerifyHostname = false;
	        	if( hdServer  != null)
	        	{
	        		uniqueID = hdServer.getUniqueID();
	        		isVerifyHostname =  hdServer.isSslCertificatePass();
	        	}
	        	else if( session != null )
	        	{
	        		uniqueID = session.getServer().getUniqueID();
	        		isVerifyHostname =  session.getServer().isSslCertificatePass();
	        	}
	        	// The unique ID and certificate-pass flag come from hdServer when given, else from
	        	// the session's server, and CommonResource.setConnectionInfo applies them to the
	        	// HTTPS connection.
	        	CommonResource.setConnectionInfo(httpsConn, uniqueID, isVerifyHostname, null);
	        	
	        	httpsConn.setUseCaches(false);
	        	httpsConn.setDoOutput(false);
	        	httpsConn.setDoInput(true);
	        	httpsConn.setRequestMethod("GET");
	        	
	        	httpsConn.setConnectTimeout(10000);
	        	httpsConn.setReadTimeout(15000);
	        	
	            if (controller != null)
	            	controller.setHttpUrlConnection(httpsConn);

				in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
	        }
	        
	        // The redirect check runs only for plain HTTP URLs and only when the request was not
	        // cancelled.
	        if (isHttp && httpConn != null && destUrl != null && destUrl.startsWith("http:")) {
	        	boolean isCancelled = false;
	        	if (controller != null && controller.isCancelled() == true) {
	        		isCancelled = true;
	        	}
	        	
	        	if (isCancelled == false) {
		        	int responseCode = httpConn.getResponseCode();

					if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307 || responseCode == 308) {
						String location = httpConn.getHeaderField("Location");
						String redirectUrl = location.substring(6);
						int separatePos = redirectUrl.indexOf(":");
						String redirectIP = "";
						String redirectPort = "";
						if (separatePos > 0) {
							redirectIP = redirectUrl.substring(2, separatePos);
							redirectUrl = redirectUrl.substring(separatePos);
							int slashPos = redirectUrl.indexOf("/");
							redirectPort = redirectUrl.substring(1, slashPos);
						}

						if (redirectUrl != null && redirectUrl.isEmpty() == false && location != null && location.startsWith("https:") && destUrl.contains(redirectIP)) {
							// the NAS redirects to its SSL port, report host and port to the caller
							controller.setErrorCode(129);
							controller.setRedirectIpAddress(redirectIP);
							controller.setRedirectPort(redirectPort);
							return "";
						}
					}
	        	}
	        }
	        
	        String inputLine;
	        builder = new StringBuilder();
	        // A cancel seen after any line disconnects and discards everything read, so the caller
	        // gets "".
	        while ((inputLine = in.readLine()) != null){
	            builder.append(inputLine + "\n");
	            if (controller != null && controller.isCancelled() == true) {
	            	if (isHttp)
	            	{
	            		httpConn.disconnect();
	            		httpConn = null;
	            	}
	            	else
	            	{
	            		httpsConn.disconnect();
	            		httpsConn = null;
	            	}	
	            	builder = null;
	            	break;
	            }
	        }        
	        in.close();
	   
	    } catch (SocketTimeoutException ex) {
	    	if (controller != null && controller.isCancelled() == false)
	    		controller.setErrorCode(48);
	        DebugLog.log(ex);
	        return "";
	    } catch (SSLHandshakeException sslEx) {
	    	if (controller != null && controller.isCancelled() == false)
	            controller.setErrorCode(41);
	        DebugLog.log(sslEx);
	        return "";
	    }
		catch (IOException e) {
			// A "not verified" message is reported like a handshake failure with 41; other I/O
			// errors give 2.
			if (e.getMessage().contains("not verified")) {	
				if(controller.isCancelled() == false)
					controller.setErrorCode(41);
			} else {
				if(controller.isCancelled() == false) {
					controller.setErrorCode(2);
				}
			}

    		DebugLog.log(e);
    		return "";
    	}
	    finally {
	    	 if (controller != null)
	         {
	             controller.setHttpUrlConnection(null);
	         }
	    }
		
	    return builder != null ? builder.toString(): "";
	}
	
	/**
	 * Same GET as the other overload, plus the X-Forwarded-For header when the session carries a
	 * forward IP, the User-Agent header, an explicit connect, and timeouts chosen by connectType.
	 * It also maps an EOF to code 4 and logs any other exception without a code. Because builder
	 * is kept after a caught exception, a failure part-way through reading returns the lines
	 * already received rather than "".
	 */
	private static String setRequest(QCL_Session session, QCL_Server hdServer, String destUrl, boolean isHttp, int connectType, QBW_CommandResultController controller) {
	    String retVal = "";
	    StringBuilder builder = null;
	    try {
	        URL url;
	        BufferedReader in = null;
	        HttpsURLConnection httpsConn = null;
	        HttpURLConnection httpConn = null;
	        
	        if (isHttp) {
	            url = new URL(destUrl);       
	            
	            httpConn = (HttpURLConnection) url.openConnection();
	                        
	            httpConn.setUseCaches(false);
	            httpConn.setDoOutput(false);
	            httpConn.setDoInput(true);
	            httpConn.setRequestMethod("GET");
	            
				if (session != null && session.getXForwardIp() != null && session.getXForwardIp().length() > 0) {
					httpConn.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
				}
				
				httpConn.setRequestProperty("User-Agent", AGENT_NAME);
				
				if ( connectType == 6 ) {
					DebugLog.log("loginMethod: " + connectType);
					httpConn.setConnectTimeout(60000);
					httpConn.setReadTimeout(60000);
				}
				
				// Type 5 ends with 60-second connect and read timeouts; every other value ends
				// with 30 seconds.
				if ( connectType == 5 ) {
					DebugLog.log("loginMethod: " + connectType);
					httpConn.setConnectTimeout(60000);
					httpConn.setReadTimeout(60000);
				} else {
					httpConn.setConnectTimeout(30000);
					httpConn.setReadTimeout(30000);
				}
				
	            if (controller != null)
	                controller.setHttpUrlConnection(httpConn);

	            httpConn.connect();
	            in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
	        }
	        else {
	            url = new URL(destUrl);
	            httpsConn = (HttpsURLConnection)url.openConnection();
	            
	        	String uniqueID = "";
	        	boolean isVerifyHostname = false;
	        	if( hdServer  != null)
	        	{
	        		uniqueID = hdServer.getUniqueID();
	        		isVerifyHostname =  hdServer.isSslCertificatePass();
	        	}
	        	else if( session != null )
	        	{
	        		uniqueID = session.getServer().getUniqueID();
	        		isVerifyHostname =  session.getServer().isSslCertificatePass();
	        	}
	        	CommonResource.setConnectionInfo(httpsConn, uniqueID, isVerifyHostname, null);

	            httpsConn.setUseCaches(false);
	            httpsConn.setDoOutput(false);
	            httpsConn.setDoInput(true);
	            httpsConn.setRequestMethod("GET");
	            
				if (session != null && session.getXForwardIp() != null && session.getXForwardIp().length() > 0) {
					httpsConn.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
				}
				
				httpsConn.setRequestProperty("User-Agent", AGENT_NAME);
				
				if ( connectType == 6 ) {
					DebugLog.log("loginMethod: " + connectType);
					httpsConn.setConnectTimeout(60000);
					httpsConn.setReadTimeout(60000);
				}
				
				if ( connectType == 5 ) {
					DebugLog.log("loginMethod: " + connectType);
					httpsConn.setConnectTimeout(60000);
					httpsConn.setReadTimeout(60000);
				} else {
					httpsConn.setConnectTimeout(30000);
					httpsConn.setReadTimeout(30000);
				}
				
	            if (controller != null)
	            	controller.setHttpUrlConnection(httpsConn);

	            httpsConn.connect();
	            in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
	        }
	        
	        if (isHttp && httpConn != null && destUrl != null && destUrl.startsWith("http:")) {
	        	boolean isCancelled = false;
	        	if (controller != null && controller.isCancelled() == true) {
	        		isCancelled = true;
	        	}
	        	
	        	if (isCancelled == false) {
		        	int responseCode = httpConn.getResponseCode();
		        	
					// Redirect parsing works as in the other overload; retVal is still "" when it
					// is returned here.
					if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307 || responseCode == 308) {
						String location = httpConn.getHeaderField("Location");
						String redirectUrl = location.substring(6);
						int separatePos = redirectUrl.indexOf(":");
						String redirectIP = "";
						String redirectPort = "";
						if (separatePos > 0) {
							redirectIP = redirectUrl.substring(2, separatePos);
							redirectUrl = redirectUrl.substring(separatePos);
							int slashPos = redirectUrl.indexOf("/");
							redirectPort = redirectUrl.substring(1, slashPos);
						}

						if (redirectUrl != null && redirectUrl.isEmpty() == false && location != null && location.startsWith("https:") && destUrl.contains(redirectIP)) {
							// the NAS redirects to its SSL port, report host and port to the caller
							controller.setErrorCode(129);
							controller.setRedirectIpAddress(redirectIP);
							controller.setRedirectPort(redirectPort);
							
							return retVal;
						}
					}
	        	}
	        }	
	        
	        String inputLine;
	        builder = new StringBuilder();
	        // Cancelling during the read sets builder to null, so "" is returned.
	        while ((inputLine = in.readLine()) != null){
	            builder.append(inputLine + "\n");
	            if (controller != null && controller.isCancelled() == true) {
	            	if (isHttp) {
	            		httpConn.disconnect();
	            		httpConn = null;
	            	} else {
	            		httpsConn.disconnect();
	            		httpsConn = null;
	            	}	
	            	builder = null;
	            	break;
	            }
	        }
	            
	        in.close();		   
	    }
	    catch (SocketTimeoutException ex) {
	    	if (controller != null && controller.isCancelled() == false)
	    		controller.setErrorCode(48);
	        DebugLog.log(ex);
	    }
	    catch (EOFException ex) {
	    	if (controller != null && controller.isCancelled() == false)
	    		controller.setErrorCode(4);
	        DebugLog.log(ex);
	    }
	    catch (SSLHandshakeException sslEx) {
	    	if (controller != null && controller.isCancelled() == false)
	            controller.setErrorCode(41);
	        DebugLog.log(sslEx);
	    }
		catch (IOException e) {
			if (controller != null) {
				if (e.getMessage().contains("not verified")) {
					if(controller.isCancelled() == false) {				
						controller.setErrorCode(41);	
					}
				} else {
					if(controller.isCancelled() == false) {
						controller.setErrorCode(2);
					}
				}
			}

    		DebugLog.log(e);
    	}
		catch (Exception e) {
			DebugLog.log(e);
		}
	    finally {
	    	 if (controller != null)
	         {
	             controller.setHttpUrlConnection(null);
	         }
	    }
		
	    // builder stays null when the request failed before reading started, giving "".
	    if(builder != null)
	    {
	    	retVal = builder.toString();
	    }
	    return retVal;
	}

	
	/**
	 * Walks doc to the first firmware element, its first version child and that child's first text
	 * node, returning the trimmed text; a null document, a firmware element with no children or
	 * any other missing level gives "". normalize merges adjacent text nodes so item(0) holds the
	 * whole value: <firmware><version> 4.3.0 </version></firmware> gives "4.3.0".
	 */
	public static String parseFirmwareVersion(Document doc)
	{
		if (doc == null) {
			DebugLog.log("doc is null! wth!?");
			return "";
		}
		
		doc.getDocumentElement().normalize();
		DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
		String retString = "";

		NodeList fwNodeList = doc.getElementsByTagName("firmware");
		if (fwNodeList == null) {
			return retString;
		}
		
		Element fwElement = (Element) fwNodeList.item(0);
		if (fwElement == null || fwElement.hasChildNodes() == false) {
			return retString;
		}
		
		NodeList versionNodeList = fwElement.getElementsByTagName("version");
		if (versionNodeList == null) {
			DebugLog.log("versionNodeList is null! wth!?");
			return retString;
		}
		
		Element versionNode = (Element)versionNodeList.item(0);
		if (versionNode == null) {
			DebugLog.log("versionNode is null! wth!?");
			return retString;
		}		
		
		NodeList versionNodeList2 = versionNode.getChildNodes();				
		if (versionNodeList2 == null || versionNodeList2.item(0) == null) {
			DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
			return retString;
		}			
		retString = versionNodeList2.item(0).getNodeValue();
		DebugLog.log("Firmware Version: " + retString);
		if (retString != null) {
			retString = retString.trim();
		} else {
			retString = "";
		}
		
		return retString;
	}

	/**
	 * Same walk as parseFirmwareVersion for model/modelName, returning the trimmed model name or
	 * "".
	 */
	public static String parseModelName(Document doc)
	{
		if (doc == null) {
			DebugLog.log("doc is null! wth!?");
			return "";
		}
		
		doc.getDocumentElement().normalize();
		DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
		String retString = "";
		
		NodeList modelNodeList = doc.getElementsByTagName("model");
		if (modelNodeList == null) {
			DebugLog.log("modelNodeList is null! wth!?");
			return retString;
		}
		
		Element modelElement = (Element)modelNodeList.item(0);
		if (modelElement == null || modelElement.hasChildNodes() == false) {
			DebugLog.log("modelElement is null or has no child nodes! wth!?");
			return retString;
		}	
		
		NodeList modelNameNodeList = modelElement.getElementsByTagName("modelName");
		if (modelNameNodeList == null) {
			DebugLog.log("modelNameNodeList is null! wth!?");
			return retString;
		}		
		
		Element modelNameElement = (Element)modelNameNodeList.item(0);
		if (modelNameElement == null) {
			DebugLog.log("modelNameElement is null! wth!?");	
			return retString;
		}		
		
		NodeList nameNodeList = modelNameElement.getChildNodes();				
		if (nameNodeList == null || nameNodeList.item(0) == null) {
			DebugLog.log("nameNodeList or versionNodeList.item(0) is null! wth!?");
			return retString;
		}			
		retString = nameNodeList.item(0).getNodeValue();
		DebugLog.log("modelName: " + retString);
		if (retString != null) {
			retString = retString.trim();
		} else {
			retString = "";
		}		
		
		return retString;
	}
	
	/**
	 * Probes the root URL of addr and strPort with setUrlRequest and returns the elapsed
	 * milliseconds; an IllegalArgumentException gives -1 and code 67. Code 66 is set first and
	 * stays when nothing overwrites it. The controller must be non-null. Only the exact first
	 * cloud-link placeholder, not the retry one, is turned into loopback.
	 */
	private static int checkUrlIsExist(String addr, String strPort,boolean ssl, String uniqueID , boolean isVerifyHostname, QBW_CommandResultController controller) {
		controller.setErrorCode(66);
        
        Date curdate = new Date();
		
        int diff;
        
        if(addr.equalsIgnoreCase("my_qnap_cloud_link"))
        	addr = "127.0.0.1";
        
		try {
	        if(ssl){
	        	  setUrlRequest("https://" + addr + ":" + strPort,ssl, controller, uniqueID , isVerifyHostname );
	        } else{
	        	  setUrlRequest("http://" + addr + ":" + strPort,ssl, controller, uniqueID , isVerifyHostname );
	        }

			// The elapsed time is measured even when setUrlRequest failed, since it catches its
			// own errors.
			diff = (int) ((new Date()).getTime() - curdate.getTime());
		} catch (IllegalArgumentException e) {
			System.out.println("Problem, timeout was invalid:");
			e.printStackTrace();
			controller.setErrorCode(67);
			diff = -1;
		}

		controller.getErrorCode();
		return diff;
	}
	
	/**
	 * GETs url with 3-second connect and read timeouts and returns the text, or "" on error or
	 * cancel. HTTPS is set up by HttpRequestSSLUtil with the unique ID and hostname flag. It sets
	 * 64 after a full read, 66 on timeout, 65 on a handshake or "not verified" error, and 67 on
	 * EOF and other failures.
	 */
	private static String setUrlRequest(String url, boolean isSSL, QBW_CommandResultController controller, String uniqueID , boolean isVerifyHostname) {
		StringBuilder builder = null;
		
		try {
			    BufferedReader in = null;
			    HttpsURLConnection httpsConn = null;
			    HttpURLConnection httpConn = null;
			    
			    if (!isSSL) {
			        httpConn = (HttpURLConnection) new URL(url).openConnection();
			        httpConn.setUseCaches(false);
			        httpConn.setDoOutput(false);
			        httpConn.setDoInput(true);
			        httpConn.setRequestMethod("GET");
			        httpConn.setConnectTimeout(3000);
			        httpConn.setReadTimeout(3000);
			        
			        if (controller != null) {	
			            controller.setHttpUrlConnection(httpConn);
			        }

					in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			    }
			    else {
			        httpsConn = (HttpsURLConnection) new URL(url).openConnection();
			        new HttpRequestSSLUtil(null, uniqueID , isVerifyHostname).setConnectionInfo(httpsConn);
			        httpsConn.setUseCaches(false);
				    httpsConn.setDoOutput(false);
				    httpsConn.setDoInput(true);
				    httpsConn.setRequestMethod("GET");
				    httpsConn.setConnectTimeout(3000);
				    httpsConn.setReadTimeout(3000);
				    
				    if (controller != null) {	
				        controller.setHttpUrlConnection(httpsConn);
				    }
				    
					in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
			    }
			    
			    String inputLine;
			    builder = new StringBuilder();
			    while ((inputLine = in.readLine()) != null){
			        builder.append(inputLine + "\n");
			        if (controller != null && controller.isCancelled() == true) {
			        	if (!isSSL)
			        		httpConn.disconnect();
			        	else
			        		httpsConn.disconnect();
			        	builder = null;
			        	break;
			        }		        	
			    }
			    // 64 marks a full read only when the request was not cancelled.
			    if (controller != null) {
			    	if (controller.isCancelled() == false) {
			    		controller.setErrorCode(64);	
			    	}			    	
			    }
			    in.close();
    	} catch (SocketTimeoutException ex) {
    		if (controller != null && controller.isCancelled() == false)
    			controller.setErrorCode(66);
            DebugLog.log(ex);
    	} catch (EOFException ex) {
    		if (controller != null && controller.isCancelled() == false)
    			controller.setErrorCode(67);
            DebugLog.log(ex);
    	} catch (SSLHandshakeException sslEx) {
    		if (controller != null && controller.isCancelled() == false)
                controller.setErrorCode(65);
            DebugLog.log(sslEx);
    	} catch (IOException e) {
    		if(controller != null) {
    			if (e.getMessage().contains("not verified")) {	
					if(controller.isCancelled() == false) {
						controller.setErrorCode(65);
					}
					
				} else {
					if(controller.isCancelled() == false) {
						controller.setErrorCode(67);
					}
				}
    		}
    		
    		DebugLog.log(e);
		} catch (Exception e) {
            DebugLog.log(e);
			
			if (controller.isCancelled() == false) {
                controller.setErrorCode(67);
            }
		}

		finally {
	         if (controller != null) {
	         	controller.setHttpUrlConnection(null);
	         }
	    }
		
		return builder != null ? builder.toString() : "";
	}

	/**
	 * Replaces every "+" with "%20", so the URL-encoded "a+b" becomes "a%20b"; a string without
	 * "+" is returned unchanged.
	 */
	public static String replaceBlank(String str)
	{
		String dest = "";
		if (str.contains("+"))
		{
			dest = str.replace("+", "%20");
			return dest;
		}
		return str;
	}

	// Drops the query string so that credentials and session ids are not logged.
	private static String hideQuery(String url)
	{
		if (url == null)
			return null;
		int queryPos = url.indexOf('?');
		return queryPos >= 0 ? url.substring(0, queryPos) : url;
	}
}
