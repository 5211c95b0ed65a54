/*
 * Logs a user in to one server's CGI interface through authLogin.cgi and keeps the session id and
 * device details from the reply. The login can use a password, a remembered qtoken, or a two-step
 * answer or code. Later requests that carry the session id check stations, enable, install and
 * query app packages, and list volumes and storage pools. All requests share one QtsHttpSession
 * built in the constructor: each method picks scheme and port from its secure flag, sends the URL
 * with QtsHttpConnection.setRequest, and turns response codes 84/96, 101 and (in most methods) 102
 * into exceptions. The XML reply is then read by tag lookup, a DOM walk or a SAX handler. Methods
 * that put mSession.getSID() in their URL need login or loginBy2Step to have succeeded first, and
 * getSystemInformation clears that id again.
 */
package com.zendavel.qdk.qtshttp.system;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationUnsupportedException;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGettersSettersAuthLogin;
import com.zendavel.qdk.qtshttpapi.photostation.XMLHandlerAuthLogin;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements both the request interface and Parcelable. Only the login results travel through a
 * parcel, so a restored instance has a null mSession and cannot build request URLs.
 */
public class QtsHttpSystem implements IQtsHttpSystem, Parcelable {
	private static final String TAG = "[QNAP-QDK]---";
	/**
	 * Scheme prefixes. Each URL is one of these followed by a format string that begins with
	 * "://".
	 */
	private static final String SSLOFF = "http";
	private static final String SSLON = "https";
	/**
	 * When login targets one of these two ports and its first request ends with code 84, 96, 101
	 * or 102, it retries once: 5000 becomes 8080 and 5001 becomes 443.
	 */
	private static final int SSLON_NUMBER_CHINA = 5001;
	private static final int SSLOFF_NUMBER_CHINA = 5000;

	/**
	 * Public status values for callers. The numbering skips 6, 10 and 11, so treat them as fixed
	 * codes rather than a range.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = 0;
	public static final int STATUS_FAILURE_FILE_EXISTS = 2;
	public static final int STATUS_FAILURE_SID_INVALID = 3;
	public static final int STATUS_FAILURE_PERMISSION_DENIED = 4;
	public static final int STATUS_FAILURE_FILE_NOT_EXIST = 5;
	public static final int STATUS_FAILURE_OPEN_FILE_FAIL = 7;
	public static final int STATUS_FAILURE_WFM_DISABLED = 8;
	public static final int STATUS_FAILURE_QUOTA_ERROR = 9;
	public static final int STATUS_FAILURE_ILLEGAL_NAME = 12;

	public static final String SYSTEM_BASE = "://%s:%s/cgi-bin/";
	/**
	 * Path-only form with just a sid placeholder. Unlike the neighbouring constants it has no
	 * scheme separator, host or port.
	 */
	public static final String COMMAND_SYSTEM_INFO = "/cgi-bin/sysinfoReq.cgi?subfunc=info&sid=%s";
	/**
	 * Used by getFWVersion. It calls authLogin.cgi with no credentials, the same URL
	 * getSystemInformation builds inline.
	 */
	public static final String COMMAND_SYSTEM_GET_FW = "://%s:%s/cgi-bin/authLogin.cgi?from=gphone";
	public static final String COMMAND_SYSTEM_GET_STATION_INFO = "://%s:%s/cgi-bin/sysinfoReq.cgi";
	/**
	 * Four placeholders, in order: host, port, a per-call random count from getMathRandom, and the
	 * session id.
	 */
	public final static String COMMAND_SYSTEM_COMMAND_NETWORK_SETTING_NAS_INFO = "://%s:%s/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s";
	/**
	 * Package names sent as qname and compared with reply items. getQPKGName and enableQPKG map
	 * type numbers 0 to 5 onto six of these constants.
	 */
	public static final String PHOTO_STATION_STATUS = "PhotoStation";
	public static final String MUSIC_STATION_STATUS = "MusicStation";
	public static final String VIDEO_STATION_STATUS = "VideoStationPro";
	public static final String QCONTACTZ_STATION_STATUS = "qcontactz";
	public static final String MAIL_STATION_STATUS = "qmail";
	public static final String DOWNLOAD_STATION_STATUS = "DownloadStation";
	public static final String QSIRCH_STATION_STATUS = "Qsirch";

	/**
	 * Charset for URL-encoding the user name and answers, and for the password bytes in the mail
	 * and question requests.
	 */
	private final static String ENC = "UTF-8";
	/**
	 * Shared by every request: it holds host, credentials, both ports, the secure flag and the
	 * session id. Login writes the sid and, on fallback, a new port into it.
	 */
	private QtsHttpSession mSession;
	/**
	 * Starts as "1". A successful login replaces it with the reply's isAdmin tag, and
	 * getSystemInformation sets it to "0".
	 */
	private String isAdmin = "1";
	/**
	 * Kept as strings as the server sent them. They become ints only when copied into exceptions,
	 * where null or empty turns into 0.
	 */
	private String mEmergencyTryCount = "0";
	private String mEmergencyTryLimit = "0";
	/**
	 * Filled only by get2StepSecurityQuestion; empty until then.
	 */
	private String mSecurityQuestion = "";
	/**
	 * Reset to "0" on each failed login attempt, then replaced by the lost_phone tag when the
	 * reply has one.
	 */
	private String mLostPhone = "";
	/**
	 * Created only when DeviceModelName starts with "tgb" (any case). Otherwise it keeps whatever
	 * an earlier login left, or null.
	 */
	private SYSQgenieInfo mQgenieInfo = null;
	/**
	 * Taken from a login reply when the text contains "qtoken". It is separate from the session's
	 * qtoken, which the constructor copies from the server info and login reads.
	 */
	private String mQtoken = "";
	/**
	 * Rebuilt on each successful login and by getSystemInformation. It is null before either has
	 * run.
	 */
	private SYSSystemInfo mSystemInfo = null;
	/**
	 * Null until a login succeeds, and not restored from a parcel.
	 */
	private SYSServicePorts mServicePorts = null;
	/**
	 * Copy of the session id taken at login success. Unlike the session itself it is parceled.
	 */
	private String mSid;
	/**
	 * Raw is_zfs tag value from the last successful login. isZfsSupport treats only "1" as true.
	 */
	protected String supportZfs = "0";

	/**
	 * Copies the server's host, names, credentials, flags and qtoken into a new session. The plain
	 * and SSL ports are given separately, and the secure flag later picks between them. No sid is
	 * set, so isLogin is false until a login succeeds.
	 */
	public QtsHttpSystem(QtsHttpServerInfo server, int portNum, int sslPortNum, String agentName, int timeOutMilliseconds, Context context) {
		mSession = new QtsHttpSession();
		mSession.setHostName(server.getHostName());
		mSession.setComputerName(server.getComputerName());
		mSession.setUserName(server.getUserName());
		mSession.setPassword(server.getPassword());
		mSession.setSecureConnection(server.isSecureMode());
		mSession.setPortNum(portNum);
		mSession.setSSLPortNum(sslPortNum);
		mSession.setAgentName(agentName);
		mSession.setTimeOutMilliseconds(timeOutMilliseconds);
		mSession.setContext(context);
		mSession.setServerID(server.getServerID());
		mSession.setIsKeepCertificate(server.shouldKeepCertificate());
		mSession.setIsRemember(server.isRemember());
		mSession.setQtoken(server.getQtoken());
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every value. mSession, mServicePorts, mQgenieInfo and supportZfs are not read, so they stay
	 * null, null, null and "0".
	 */
	protected QtsHttpSystem(Parcel in) {
		isAdmin = in.readString();
		mEmergencyTryCount = in.readString();
		mEmergencyTryLimit = in.readString();
		mSecurityQuestion = in.readString();
		mLostPhone = in.readString();
		mQtoken = in.readString();
		mSystemInfo = in.readParcelable(SYSSystemInfo.class.getClassLoader());
		mSid = in.readString();
	}

	/**
	 * Value captured at the last successful login. It survives parceling, whereas the session's
	 * own sid does not.
	 */
	public String getSid() {
		return mSid;
	}

	public SYSServicePorts getmServicePorts() {
		return mServicePorts;
	}

	public SYSSystemInfo getSystemInfo() {
		return mSystemInfo;
	}

	public String getQtoken() {
		return mQtoken;
	}

	/**
	 * Null unless a login reported a device model starting with "tgb".
	 */
	public SYSQgenieInfo getQgenieInfo() {
		return mQgenieInfo;
	}

	public String getLostPhone() {
		return mLostPhone;
	}

	public String getEmergencyTryCount() {
		return mEmergencyTryCount;
	}

	public String getEmergencyTryLimit() {
		return mEmergencyTryLimit;
	}

	public QtsHttpSession getmSession() {
		return mSession;
	}

	/**
	 * The null check lets this be called on a parcel-restored instance, where mSession is null.
	 */
	public void setXForwardIp(String ip) {
		if (mSession != null) {
			mSession.setXForwardIp(ip);
		}
	}

	/**
	 * Logged in means the session holds a non-empty sid. A successful login sets it,
	 * getSystemInformation empties it, and logout leaves it alone.
	 */
	public boolean isLogin() {
		boolean bStatus = false;
		if (mSession != null) {
			String sid = mSession.getSID();
			if (sid != null && sid.length() > 0) { // sid not null, then login
				bStatus = true;
			}
		}
		return bStatus;
	}

	/**
	 * Sends one authLogin.cgi request, or two with the port fallback, and reads the XML reply. On
	 * success it stores the sid, admin flag, system info, service ports and optionally Qgenie
	 * info. On failure it throws an exception that carries the emergency try counts and lost-phone
	 * flag so callers can drive two-step verification.
	 */
	public void login(QtsHttpCancelController cancelController) throws Exception {
		// The user name is URL-encoded as UTF-8 first, and replaceBlank then runs over that
		// encoded text.
		String tmpUserName = URLEncoder.encode(mSession.getUserName(), ENC);
		String userName = StringTranslator.replaceBlank(tmpUserName);
		String password = null;
		QtsHttpResponse response;
		String xmlstring;
		String authPassed;
		String destUrl;
		String protocol = SSLOFF;
		String pwdStringbase64;

		int portNum;

		try {
			// The secure flag picks both the port (SSL or plain) and the scheme, so the two always
			// agree.
			portNum = mSession.getPortNum();

			if (mSession.isSecureConnection()) {
				portNum = mSession.getSSLPortNum();
			}

			if (mSession.isSecureConnection())
				protocol = SSLON;

			// the password is sent base64-encoded
			Base64 base64 = new Base64();
			// The password travels as Base64 of its UTF-8 bytes; "abc", for example, becomes
			// "YWJj".
			pwdStringbase64 = new String(base64.encode(mSession.getPassword().getBytes("UTF-8")));
			password = pwdStringbase64;
			// With the remember flag set and a non-empty session qtoken, the token replaces the
			// password in the query. Otherwise the Base64 password is sent as pwd.
			if (mSession.isRemember() && !mSession.getQtoken().equals("")) {
				destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&qtoken=%s&serviceKey=1&service=1&force_to_check_2sv=1", mSession.getHostName(), String.valueOf(portNum), userName, mSession.getQtoken());
			} else {
				destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1", mSession.getHostName(), String.valueOf(portNum), userName, password);
			}

			DebugLog.log(TAG + "login host:" + mSession.getHostName() + " port:" + portNum);
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

			// on the 5000/5001 ports, retry once with 8080/443 when the connection fails
			if (portNum == SSLON_NUMBER_CHINA || portNum == SSLOFF_NUMBER_CHINA) {
				int responseCode = response.getResponseCode();
				// Any other code, including a successful one, skips the retry.
				if (responseCode == 84 || responseCode == 96 || responseCode == 101 || responseCode == 102) {
					if (portNum == SSLOFF_NUMBER_CHINA) {
						portNum = 8080;
						mSession.setPortNum(portNum);
					} else {
						portNum = 443;
						mSession.setSSLPortNum(portNum);
					}
					if (mSession.isRemember() && !mSession.getQtoken().equals("")) {
						destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&qtoken=%s&serviceKey=1&service=1&force_to_check_2sv=1", mSession.getHostName(), String.valueOf(portNum), userName, mSession.getQtoken());
					} else {
						destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1", mSession.getHostName(), String.valueOf(portNum), userName, password);
					}
					response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				}
			}

			// Checks whichever response came last. If the retry also fails, 84/96 give
			// QtsHttpException, 101 QtsHttpServerNotExistException and 102
			// QtsHttpSSLCertificateException.
			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			xmlstring = response.getContent();
			DebugLog.log(TAG + "login xmlstring:" + xmlstring);
			// Null content leaves all state unchanged and returns without an exception, so isLogin
			// stays false.
			if (xmlstring != null) {
				// Tag values are looked up by name. Each optional tag is first checked with
				// contains on the raw text, so a tag absent from the reply keeps its default or
				// previous value.
				QCL_CommonFunctions commonFunc = new QCL_CommonFunctions(xmlstring);
				authPassed = commonFunc.getTagValue("authPassed");

				String need2sv = "0";
				if (xmlstring.contains("need_2sv")) {
					need2sv = commonFunc.getTagValue("need_2sv");
				}

				if (xmlstring.contains("qtoken")) {
					mQtoken = commonFunc.getTagValue("qtoken");
				}

				// When these tags are missing, the fields keep the counts from an earlier reply
				// rather than being reset.
				if (xmlstring.contains("emergency_try_count")) {
					mEmergencyTryCount = commonFunc.getTagValue("emergency_try_count");
				}
				if (xmlstring.contains("emergency_try_limit")) {
					mEmergencyTryLimit = commonFunc.getTagValue("emergency_try_limit");
				}
				DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryCount:" + mEmergencyTryCount);
				DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryLimit:" + mEmergencyTryLimit);
				String force2sv;
				if (xmlstring.contains("force_2sv")) {
					force2sv = commonFunc.getTagValue("force_2sv");
				} else {
					force2sv = "0";
				}

				// authPassed must parse as an integer; otherwise NumberFormatException reaches the
				// catch and is rethrown. Failure cases are checked in order: need_2sv=1 gives
				// QtsHttpAuthorizationFailedException, then force_2sv=1 gives
				// QtsHttpForceTwoStepException, and anything else gives
				// QtsHttpNotAuthorizedException.
				if (Integer.parseInt(authPassed) == 0) {
					if (Integer.parseInt(authPassed) == 0 && Integer.parseInt(need2sv) == 1) {
						QtsHttpAuthorizationFailedException authorizationFailedException = new QtsHttpAuthorizationFailedException();
						// Empty or null counts become 0. For example, a reply with
						// emergency_try_count "2" and no limit tag yields count 2 and the previous
						// limit, or 0 on a first attempt.
						authorizationFailedException.setEmergencyTryCount(mEmergencyTryCount != null && !mEmergencyTryCount.equals("") ? Integer.parseInt(mEmergencyTryCount) : 0);
						authorizationFailedException.setEmergencyTryLimit(mEmergencyTryLimit != null && !mEmergencyTryLimit.equals("") ? Integer.parseInt(mEmergencyTryLimit) : 0);

						// Reset first so a lost_phone value from an earlier reply is not reported
						// again.
						mLostPhone = "0";
						if (xmlstring.contains("lost_phone")) {
							mLostPhone = commonFunc.getTagValue("lost_phone");
						}
						authorizationFailedException.setLostPhone(mLostPhone != null && !mLostPhone.equals("") ? Integer.parseInt(mLostPhone) : 0);

						throw authorizationFailedException;
					} else if (Integer.parseInt(authPassed) == 0 && Integer.parseInt(force2sv) == 1) {
						throw new QtsHttpForceTwoStepException();
					} else {
						QtsHttpNotAuthorizedException e = new QtsHttpNotAuthorizedException();
						e.setEmergencyTryCount(mEmergencyTryCount != null && !mEmergencyTryCount.equals("") ? Integer.parseInt(mEmergencyTryCount) : 0);
						e.setEmergencyTryLimit(mEmergencyTryLimit != null && !mEmergencyTryLimit.equals("") ? Integer.parseInt(mEmergencyTryLimit) : 0);
						mLostPhone = "0";
						if (xmlstring.contains("lost_phone")) {
							mLostPhone = commonFunc.getTagValue("lost_phone");
						}
						e.setLostPhone(mLostPhone != null && !mLostPhone.equals("") ? Integer.parseInt(mLostPhone) : 0);
						throw e;
					}
				} else {
					// Success path: the sid from authSid goes into the session, which other
					// methods read, and is mirrored into mSid for parceling.
					isAdmin = commonFunc.getTagValue("isAdmin");
					mSession.setSID(commonFunc.getTagValue("authSid"));
					mSid = mSession.getSID();

					String deviceModelName = commonFunc.getTagValue("DeviceModelName");
					// Login successful, generate SystemInfo
					mSystemInfo = new SYSSystemInfo();
					mSystemInfo.setStatus(authPassed);
					mSystemInfo.setUserId(commonFunc.getTagValue("usr_id"));
					mSystemInfo.setModelName(commonFunc.getTagValue("modelName"));
					mSystemInfo.setAppVersion(commonFunc.getTagValue("appVersion"));
					mSystemInfo.setRtTranscode(commonFunc.getTagValue("rt_transcode"));
					mSystemInfo.setDeviceModelName(commonFunc.getTagValue("DeviceModelName"));
					mSystemInfo.setQsync(commonFunc.getTagValue("qsync"));
					mSystemInfo.setWritable(commonFunc.getTagValue("writable"));
					mSystemInfo.setUserHome(commonFunc.getTagValue("usr_home"));
					mSystemInfo.setInternalModelName(commonFunc.getTagValue("internalModelName"));
					mSystemInfo.setDisplayModelName(commonFunc.getTagValue("displayModelName"));
					// Read from the parsed DOM rather than by tag lookup, because the version sits
					// inside a firmware element.
					mSystemInfo.setFirmwareVersion(parseFirmwareVersion(commonFunc.getDoc()));
					mSystemInfo.setPlatform(commonFunc.getTagValue("platform"));
					// "1" maps to true; empty or any other value maps to false.
					mSystemInfo.setHAL(commonFunc.getTagValue("storage_v2").equals("") ? false : (commonFunc.getTagValue("storage_v2").equals("1") ? true : false));
					supportZfs = commonFunc.getTagValue("is_zfs");

					mServicePorts = new SYSServicePorts();
					// An empty tag gives port 0, and a non-numeric value throws
					// NumberFormatException.
					mServicePorts.setWebPort(!commonFunc.getTagValue("QWebPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("QWebPort")) : 0);
					mServicePorts.setWebSSLPort(!commonFunc.getTagValue("QWebSSLPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("QWebSSLPort")) : 0);
					mServicePorts.setWebFileStationPort(!commonFunc.getTagValue("wfmPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("wfmPort")) : 0);
					mServicePorts.setWebFileStationSSLPort(!commonFunc.getTagValue("wfmSSLPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("wfmSSLPort")) : 0);

					if (deviceModelName != null) {
						if (deviceModelName.toLowerCase().startsWith("tgb")) {
							mQgenieInfo = new SYSQgenieInfo();
							mQgenieInfo.setWebPort(!commonFunc.getTagValue("AWebPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("AWebPort")) : 0);
							mQgenieInfo.setBattery(!commonFunc.getTagValue("Battery").equals("") ? Integer.parseInt(commonFunc.getTagValue("Battery")) : 0);
							// Only the exact string "1" counts as charging.
							mQgenieInfo.setCharging(commonFunc.getTagValue("Charging").equals("1") ? true : false);
							mQgenieInfo.setMacAddress(commonFunc.getTagValue("AMac"));
						}
					}
				}
			}
		} catch (Exception e) {
			// The same exception is rethrown, so callers still see the specific subclasses thrown
			// above.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Completes a two-step login. The answer or code from input goes into security_answer or
	 * security_code, with remme set to 1 when the session is marked remember. Compared with login
	 * there is no port fallback, no qtoken route, no force_2sv branch, and fewer system info
	 * fields are stored on success.
	 */
	public void loginBy2Step(QtsHttpVerifyType type, String input, QtsHttpCancelController cancelController) throws Exception {
		String tmpUserName = URLEncoder.encode(mSession.getUserName(), ENC);
		String userName = StringTranslator.replaceBlank(tmpUserName);
		// The answer is encoded the same way as the user name: URL-encoded as UTF-8, then passed
		// through replaceBlank.
		String tmpAnswer = URLEncoder.encode(input, ENC);
		String securityAnswer = StringTranslator.replaceBlank(tmpAnswer);
		String password = null;
		QtsHttpResponse response;
		String xmlstring;
		String authPassed;
		// Filled only for the two verify types handled below; for any other type it stays empty.
		String destUrl = "";
		String protocol = SSLOFF;
		String pwdStringbase64;

		int portNum;

		try {
			portNum = mSession.getPortNum();

			if (mSession.isSecureConnection()) {
				portNum = mSession.getSSLPortNum();
			}

			if (mSession.isSecureConnection())
				protocol = SSLON;

			// the password is sent base64-encoded
			Base64 base64 = new Base64();
			pwdStringbase64 = new String(base64.encode(mSession.getPassword().getBytes("UTF-8")));
			password = pwdStringbase64;
			if (type == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER) {
				destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?security_answer=%s&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1&remme=%d", mSession.getHostName(), String.valueOf(portNum), securityAnswer, userName, password,
						(mSession.isRemember() ? 1 : 0));
			} else if (type == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE) {
				destUrl = protocol
						+ String.format("://%s:%s/cgi-bin/authLogin.cgi?security_code=%s&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1&remme=%d", mSession.getHostName(), String.valueOf(portNum), securityAnswer, userName, password,
								(mSession.isRemember() ? 1 : 0));
			}
			DebugLog.log(TAG + "login host:" + mSession.getHostName() + " port:" + portNum);
			// Uses the current session port, which may already be the fallback port a previous
			// login stored.
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			xmlstring = response.getContent();
			DebugLog.log(TAG + "login xmlstring:" + xmlstring);
			// An empty reply returns without changing the sid or raising an exception.
			if (xmlstring.length() > 0) {
				QCL_CommonFunctions commonFunc = new QCL_CommonFunctions(xmlstring);
				authPassed = commonFunc.getTagValue("authPassed");

				String need2sv = "0";
				if (xmlstring.contains("need_2sv")) {
					need2sv = commonFunc.getTagValue("need_2sv");
				}

				if (xmlstring.contains("qtoken")) {
					mQtoken = commonFunc.getTagValue("qtoken");
				}

				if (xmlstring.contains("emergency_try_count")) {
					mEmergencyTryCount = commonFunc.getTagValue("emergency_try_count");
				}
				if (xmlstring.contains("emergency_try_limit")) {
					mEmergencyTryLimit = commonFunc.getTagValue("emergency_try_limit");
				}
				DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryCount:" + mEmergencyTryCount);
				DebugLog.log(" loginTwoStepVerificationSecurityAnswer emergencyTryLimit:" + mEmergencyTryLimit);

				// A failed check gives QtsHttpAuthorizationFailedException when need_2sv is 1,
				// otherwise QtsHttpNotAuthorizedException; both carry the try counts and
				// lost-phone flag.
				if (Integer.parseInt(authPassed) == 0) {
					if (Integer.parseInt(authPassed) == 0 && Integer.parseInt(need2sv) == 1) {
						QtsHttpAuthorizationFailedException authorizationFailedException = new QtsHttpAuthorizationFailedException();
						authorizationFailedException.setEmergencyTryCount(mEmergencyTryCount != null && !mEmergencyTryCount.equals("") ? Integer.parseInt(mEmergencyTryCount) : 0);
						authorizationFailedException.setEmergencyTryLimit(mEmergencyTryLimit != null && !mEmergencyTryLimit.equals("") ? Integer.parseInt(mEmergencyTryLimit) : 0);
						mLostPhone = "0";
						if (xmlstring.contains("lost_phone")) {
							mLostPhone = commonFunc.getTagValue("lost_phone");
						}
						authorizationFailedException.setLostPhone(mLostPhone != null && !mLostPhone.equals("") ? Integer.parseInt(mLostPhone) : 0);
						throw authorizationFailedException;
					} else {
						QtsHttpNotAuthorizedException notAuthorizedException = new QtsHttpNotAuthorizedException();
						notAuthorizedException.setEmergencyTryCount(mEmergencyTryCount != null && !mEmergencyTryCount.equals("") ? Integer.parseInt(mEmergencyTryCount) : 0);
						notAuthorizedException.setEmergencyTryLimit(mEmergencyTryLimit != null && !mEmergencyTryLimit.equals("") ? Integer.parseInt(mEmergencyTryLimit) : 0);
						mLostPhone = "0";
						if (xmlstring.contains("lost_phone")) {
							mLostPhone = commonFunc.getTagValue("lost_phone");
						}
						notAuthorizedException.setLostPhone(mLostPhone != null && !mLostPhone.equals("") ? Integer.parseInt(mLostPhone) : 0);
						throw notAuthorizedException;
					}
				} else {
					// Same sid, admin and port handling as login. Status, user id, app version,
					// platform and the other login-only fields are not set on this fresh
					// SYSSystemInfo.
					isAdmin = commonFunc.getTagValue("isAdmin");
					mSession.setSID(commonFunc.getTagValue("authSid"));
					mSid = mSession.getSID();

					String deviceModelName = commonFunc.getTagValue("DeviceModelName");

					mSystemInfo = new SYSSystemInfo();

					mSystemInfo.setModelName(commonFunc.getTagValue("modelName"));

					mSystemInfo.setDeviceModelName(commonFunc.getTagValue("DeviceModelName"));

					mSystemInfo.setInternalModelName(commonFunc.getTagValue("internalModelName"));

					mSystemInfo.setDisplayModelName(commonFunc.getTagValue("displayModelName"));

					mSystemInfo.setFirmwareVersion(parseFirmwareVersion(commonFunc.getDoc()));

					mSystemInfo.setHAL(commonFunc.getTagValue("storage_v2").equals("") ? false : (commonFunc.getTagValue("storage_v2").equals("1") ? true : false));

					supportZfs = commonFunc.getTagValue("is_zfs");

					mServicePorts = new SYSServicePorts();
					mServicePorts.setWebPort(!commonFunc.getTagValue("QWebPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("QWebPort")) : 0);
					mServicePorts.setWebSSLPort(!commonFunc.getTagValue("QWebSSLPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("QWebSSLPort")) : 0);
					mServicePorts.setWebFileStationPort(!commonFunc.getTagValue("wfmPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("wfmPort")) : 0);
					mServicePorts.setWebFileStationSSLPort(!commonFunc.getTagValue("wfmSSLPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("wfmSSLPort")) : 0);

					if (deviceModelName != null) {
						if (deviceModelName.toLowerCase().startsWith("tgb")) {
							mQgenieInfo = new SYSQgenieInfo();
							mQgenieInfo.setWebPort(!commonFunc.getTagValue("AWebPort").equals("") ? Integer.parseInt(commonFunc.getTagValue("AWebPort")) : 0);
							mQgenieInfo.setBattery(!commonFunc.getTagValue("Battery").equals("") ? Integer.parseInt(commonFunc.getTagValue("Battery")) : 0);
							mQgenieInfo.setCharging(commonFunc.getTagValue("Charging").equals("1") ? true : false);
							mQgenieInfo.setMacAddress(commonFunc.getTagValue("AMac"));
						}
					}
				}
			}
		} catch (Exception e) {
			// Prints the stack trace and rethrows the original exception unchanged.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Asks authLogin.cgi to send the emergency mail (send_mail=1) with the stored credentials. A
	 * send_result of 0 throws QtsHttp2StepMailFailedToSendException, 1 returns normally, any other
	 * number throws QtsHttp2StepMailFailedServiceDisabledException, and a missing result returns
	 * normally.
	 */
	public void send2StepEmergencyMail(QtsHttpCancelController cancelController) throws Exception {
		QtsHttpResponse response;
		String xmlstring;
		String protocol = SSLOFF;
		String tmpUserName, userName;
		String pwdStringbase64, password;

		int portNum;

		try {

			portNum = mSession.getPortNum();

			if (mSession.isSecureConnection()) {
				portNum = mSession.getSSLPortNum();
			}

			if (mSession.isSecureConnection())
				protocol = SSLON;

			// Credentials are rebuilt from the session on each call, in the same form login uses.
			tmpUserName = URLEncoder.encode(mSession.getUserName(), ENC);
			userName = StringTranslator.replaceBlank(tmpUserName);
			Base64 base64 = new Base64();
			pwdStringbase64 = new String(base64.encode(mSession.getPassword().getBytes(ENC)));
			password = pwdStringbase64;

			String destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?send_mail=1&user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1", mSession.getHostName(), String.valueOf(portNum), userName, password);
			DebugLog.log(TAG + "login host:" + mSession.getHostName() + " port:" + portNum);
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			xmlstring = response.getContent();
			if (xmlstring.length() > 0) {
				QCL_CommonFunctions commonFunc = new QCL_CommonFunctions(xmlstring.toString());
				String send_result = "";
				if (xmlstring.contains("send_result")) {
					send_result = commonFunc.getTagValue("send_result");
				}
				// Unlike login, both counts default to "0" on every call, so a reply without the
				// tags resets the stored values.
				String emergencyTryCount = "0";
				if (xmlstring.contains("emergency_try_count")) {
					emergencyTryCount = commonFunc.getTagValue("emergency_try_count");
				}

				String emergencyTryLimit = "0";
				if (xmlstring.contains("emergency_try_limit")) {
					emergencyTryLimit = commonFunc.getTagValue("emergency_try_limit");
				}
				DebugLog.log(" sendSecurityCodeByMail emergencyTryCount:" + emergencyTryCount);
				DebugLog.log(" sendSecurityCodeByMail emergencyTryLimit:" + emergencyTryLimit);

				mEmergencyTryCount = emergencyTryCount;
				mEmergencyTryLimit = emergencyTryLimit;
				if (send_result != null && !send_result.isEmpty()) {
					// For example, send_result "2" lands in the default branch and throws the
					// service-disabled exception; a non-numeric value throws NumberFormatException
					// instead.
					switch (Integer.parseInt(send_result)) {
					case 0:
						throw new QtsHttp2StepMailFailedToSendException();
					case 1:
						break;
					default:
						throw new QtsHttp2StepMailFailedServiceDisabledException();
					}
				}
			}
		} catch (Exception e) {
			// Logs and rethrows the original exception.
			DebugLog.log(e);
			throw e;
		}
	}

	/**
	 * Fetches the security question text in the language given by lang (sent as q_lang) and stores
	 * it in mSecurityQuestion for getSecurityQuestion. Question number "4" selects
	 * security_question_text; any other number, including the default "0", selects
	 * system_question_text.
	 */
	public void get2StepSecurityQuestion(QtsHttpCancelController cancelController, String lang) throws Exception {
		QtsHttpResponse response;
		String xmlstring;
		String protocol = SSLOFF;
		String tmpUserName, userName;
		String pwdStringbase64, password;

		int portNum;

		try {

			portNum = mSession.getPortNum();

			if (mSession.isSecureConnection()) {
				portNum = mSession.getSSLPortNum();
			}

			if (mSession.isSecureConnection())
				protocol = SSLON;

			tmpUserName = URLEncoder.encode(mSession.getUserName(), ENC);
			userName = StringTranslator.replaceBlank(tmpUserName);
			Base64 base64 = new Base64();
			pwdStringbase64 = new String(base64.encode(mSession.getPassword().getBytes(ENC)));
			password = pwdStringbase64;

			// lang is inserted into the query as given, without URL-encoding.
			String destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?get_question=1&user=%s&pwd=%s&q_lang=%s&serviceKey=1&service=1&force_to_check_2sv=1", mSession.getHostName(), String.valueOf(portNum), userName, password, lang);
			DebugLog.log(TAG + "login host:" + mSession.getHostName() + " port:" + portNum);
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			xmlstring = response.getContent();
			if (xmlstring.length() > 0) {
				QCL_CommonFunctions commonFunc = new QCL_CommonFunctions(xmlstring.toString());
				commonFunc.getTagValue("authPassed");
				String questionNo = "0";
				if (xmlstring.contains("security_question_no")) {
					questionNo = commonFunc.getTagValue("security_question_no");
				}

				String securityQuestion = "";
				if (xmlstring.contains("security_question_text")) {
					securityQuestion = commonFunc.getTagValue("security_question_text");
				}

				String systemQuestion = "";
				if (xmlstring.contains("system_question_text")) {
					systemQuestion = commonFunc.getTagValue("system_question_text");
				}

				// For example, a reply with security_question_no "2" stores the system question
				// text; an absent text tag stores "".
				if (questionNo.equalsIgnoreCase("4")) {
					mSecurityQuestion = securityQuestion;
				} else {
					mSecurityQuestion = systemQuestion;
				}

			}
		} catch (Exception e) {
			DebugLog.log(e);
			throw e;
		}
	}

	/**
	 * Empty until get2StepSecurityQuestion has stored a question.
	 */
	public String getSecurityQuestion() {
		return mSecurityQuestion;
	}

	/**
	 * String flag as the server sent it. It starts at "1" and becomes "0" after
	 * getSystemInformation.
	 */
	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * These three getters return "" rather than null while no system info exists.
	 */
	public String getModelName() {
		if (mSystemInfo != null) {
			return mSystemInfo.getModelName();
		}
		return "";
	}

	public String getDisPlayModelName() {
		if (mSystemInfo != null) {
			return mSystemInfo.getDisplayModelName();
		}
		return "";
	}

	public String getFWversion() {
		if (mSystemInfo != null) {
			return mSystemInfo.getFirmwareVersion();
		}
		return "";
	}

	/**
	 * Reads model name, display model name and firmware version from an unauthenticated
	 * authLogin.cgi request using a SAX handler. When parsing yields data, it also sets isAdmin to
	 * "0" and empties the session sid, so isLogin turns false. Calling it after login therefore
	 * discards that login.
	 */
	public void getSystemInformation(QtsHttpCancelController cancelController) throws Exception {
		QtsHttpResponse response;
		String xmlstring;

		String destUrl;
		String protocol = SSLOFF;
		int portNum;

		try {
			portNum = mSession.getPortNum();

			if (mSession.isSecureConnection()) {
				portNum = mSession.getSSLPortNum();
			}

			if (mSession.isSecureConnection())
				protocol = SSLON;
			// No user name or password goes into this URL.
			destUrl = protocol + String.format("://%s:%s/cgi-bin/authLogin.cgi?from=gphone", mSession.getHostName(), String.valueOf(portNum));

			DebugLog.log(TAG + "getSystemInformation destUrl:" + destUrl);
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			xmlstring = response.getContent();
			DebugLog.log(TAG + "getSystemInformation xmlstring:" + xmlstring);
			if (xmlstring != null) {
				// The reply is turned back into bytes with the platform default charset before SAX
				// parsing.
				InputStream is = new ByteArrayInputStream(xmlstring.getBytes());
				XMLHandlerSysytemInfo myXMLHander = new XMLHandlerSysytemInfo();

				// Get a SAXParser from the SAXPArserFactory.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;
				try {
					sp = spf.newSAXParser();
					// Get the XMLReader of the SAXParser we created.
					XMLReader xr;
					xr = sp.getXMLReader();
					// If the reader is null, parsing is skipped and the stored state stays
					// unchanged.
					if (xr != null) {
						// Create a new ContentHandler and apply it to the XML-Reader
						xr.setContentHandler(myXMLHander);
						// Parse the xml-data from our URL.
						InputSource inputSource = new InputSource();
						inputSource.setByteStream(is);
						xr.parse(inputSource);
						// Parsing has finished.
						XmlSystemInfo xmlSystemInfo = myXMLHander.getXMLData();

						if (xmlSystemInfo != null) {
							// not logged in: no admin rights and no session id
							isAdmin = "0";
							mSession.setSID("");

							// Store new data into SYSSystemInfo
							mSystemInfo = new SYSSystemInfo();
							mSystemInfo.setModelName(!xmlSystemInfo.getModelName().isEmpty() ? xmlSystemInfo.getModelName() : "");
							mSystemInfo.setDisplayModelName(!xmlSystemInfo.getDisplayModelName().isEmpty() ? xmlSystemInfo.getDisplayModelName() : "");
							mSystemInfo.setFirmwareVersion(!xmlSystemInfo.getFirmwareVersion().isEmpty() ? xmlSystemInfo.getFirmwareVersion() : "");
						}
					}

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					throw e;
				} catch (SAXException e) {
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Requests the network settings and returns the macAddress tag in upper case. Any exception
	 * inside, including the specific ones mapped from response codes, is replaced by a plain
	 * QtsHttpException, so callers cannot tell failure kinds apart.
	 */
	@Override
	public String getNASMac0Info(QtsHttpCancelController cancelController) throws Exception {
		QtsHttpResponse response;
		String destUrl;
		try {
			String strProtocol = mSession.isSecureConnection() ? "https" : "http";
			int nPort = mSession.getPortNum();
			if (mSession.isSecureConnection()) {
				nPort = mSession.getSSLPortNum();
			}
			// The count parameter gets a fresh random decimal string on each call, so two calls
			// never build the same URL text.
			destUrl = strProtocol + String.format(COMMAND_SYSTEM_COMMAND_NETWORK_SETTING_NAS_INFO, mSession.getHostName(), String.valueOf(nPort), getMathRandom(), mSession.getSID());

			DebugLog.log(TAG + "getNASMac0Info destUrl:" + destUrl);
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			// Upper-casing normalises the address, so "aa:bb" comes back as "AA:BB".
			String mac0Info = (new QCL_CommonFunctions(response.getContent().toString()).getTagValue("macAddress")).toUpperCase();
			DebugLog.log(TAG + "getNASMac0Info mac0Info:" + mac0Info);
			return mac0Info;
		} catch (Exception e) {
			throw new QtsHttpException();
		}
	}

	/**
	 * Reads the firmware version from the unauthenticated authLogin.cgi reply using
	 * XMLHandlerAuthLogin and returns the first listed version, or "" when there is none. Every
	 * exception inside, including the code-mapped ones, is rethrown as a plain QtsHttpException.
	 */
	@Override
	public String getFWVersion(QtsHttpCancelController cancelController) throws Exception {
		cancelController.getCommandResultController();
		QtsHttpResponse response;
		try {
			String strProtocol = mSession.isSecureConnection() ? "https" : "http";
			int nPort = mSession.getPortNum();
			if (mSession.isSecureConnection()) {
				nPort = mSession.getSSLPortNum();
			}
			// The port goes in as an int through %s, which formats it as plain decimal.
			String destUrl = strProtocol + String.format(COMMAND_SYSTEM_GET_FW, mSession.getHostName(), nPort);

			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			// Only codes 84, 96 and 101 are checked here; code 102 falls through to parsing.
			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			}

			String xmlStirng = response.getContent();
			// Null content returns "" rather than raising an exception.
			if (null == xmlStirng)
				return "";
			InputStream is = new ByteArrayInputStream(xmlStirng.getBytes());

			XMLHandlerAuthLogin myXMLHander = new XMLHandlerAuthLogin();

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created.

				XMLReader xr;
				xr = sp.getXMLReader();
				if (xr != null) {
					// Create a new ContentHandler and apply it to the XML-Reader
					xr.setContentHandler(myXMLHander);

					// Parse the xml-data from our URL.
					InputSource inputSource = new InputSource();
					inputSource.setByteStream(is);
					xr.parse(inputSource);

					// Parsing has finished.

					XMLGettersSettersAuthLogin xmlSetAuthLogin = XMLHandlerAuthLogin.getXMLData();
					// The parsed data is read through the handler class's static accessor, not
					// from the instance created above.
					if (xmlSetAuthLogin != null) {
						// The version list may hold several entries; only the first is returned.
						if (xmlSetAuthLogin.getFwVersion().size() > 0) {
							return (String) xmlSetAuthLogin.getFwVersion().get(0);
						}
					}
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw e;
			} catch (SAXException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

			return "";
		} catch (Exception e) {
			throw new QtsHttpException();
		}
	}

	/**
	 * Reads the unauthenticated sysinfoReq.cgi station list and looks up stationName
	 * case-insensitively. It returns the station's enabled flag, and throws
	 * QtsHttpStationUnsupportedException when the station is missing or not installed. Failures
	 * inside the try become QtsHttpException; the unsupported check sits outside it, so that
	 * exception reaches callers unchanged.
	 */
	@Override
	public boolean isStationEnable(String stationName, QtsHttpCancelController cancelController) throws Exception {
		boolean isInstall = false;
		boolean isEnable = false;
		try {
			String strProtocol = mSession.isSecureConnection() ? "https" : "http";
			int nPort = mSession.getPortNum();
			if (mSession.isSecureConnection()) {
				nPort = mSession.getSSLPortNum();
			}
			String destUrl = strProtocol + String.format(COMMAND_SYSTEM_GET_STATION_INFO, mSession.getHostName(), nPort);
			DebugLog.log(TAG + "isStationEnable destUrl:" + destUrl);
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			String xmlString = response.getContent();
			DebugLog.log(TAG + "isStationEnable xmlstring:" + xmlString);
			if (xmlString != null) {
				// Replies without the QDocRoot marker are not parsed, which leaves isInstall false
				// and leads to the unsupported exception.
				if (xmlString.contains("QDocRoot")) {
					SystemInfoEntry systemInfoDataSet = new SystemInfoEntry();
					QCL_SaxXMLParser parser = new QCL_SaxXMLParser(xmlString.getBytes(), systemInfoDataSet);
					// SystemInfoEntry holds parallel lists of ids, installed flags and enabled
					// flags, indexed by station position up to getDataCount.
					SystemInfoEntry entry = (SystemInfoEntry) parser.getParseData();
					int stationCount = entry.getDataCount();
					if (stationCount > 0) {
						for (int i = 0; i < stationCount; i++) {
							String roomId = "";
							if (entry.getId().size() > 0) {
								roomId = (String) entry.getId().get(i);
							}
							// For example, stationName "qsirch" matches id "Qsirch". With
							// installed "1" and enabled "0" the method returns false; with
							// installed "0" it throws unsupported.
							if (roomId.equalsIgnoreCase(stationName)) {
								DebugLog.log(TAG + "isStationEnable stationId:" + roomId);
								isInstall = false;
								if (entry.getId().size() > 0) {
									// Only the exact string "1" counts as true for both flags.
									isInstall = entry.getInstalled().get(i).equals("1") ? true : false;
								}
								DebugLog.log(TAG + "isStationEnable isInstall:" + isInstall);
								isEnable = false;
								if (entry.getId().size() > 0) {
									isEnable = entry.getEnabled().get(i).equals("1") ? true : false;
								}
								DebugLog.log(TAG + "isStationEnable isEnable:" + isEnable);
								// Stops at the first matching id, so later duplicates are ignored.
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new QtsHttpException();
		}

		// Reached after the loop or after a swallowed failure. An isInstall still false for either
		// reason ends in the unsupported exception.
		if (!isInstall) {
			throw new QtsHttpStationUnsupportedException();
		}

		return isEnable;
	}

	// Methods of QtsHttpSystem
	@Override
	public boolean enableQpkg(String qpkgName, QtsHttpCancelController cancelController) throws Exception {
		// Enables the package named qpkgName (apply=3) and returns true only when the reply has
		// QDocRoot and authPassed "1"; any other reply returns false. Any exception, including the
		// specific ones mapped from response codes, is replaced by a plain QtsHttpException.
		cancelController.getCommandResultController();
		QtsHttpResponse response;
		try {
			String strProtocol = mSession.isSecureConnection() ? "https" : "http";
			int nPort = mSession.getPortNum();
			if (mSession.isSecureConnection()) {
				nPort = mSession.getSSLPortNum();
			}
			// SYSTEM_BASE is joined before formatting, so host and port fill the first two
			// placeholders, then qpkgName and the sid. The name is inserted without URL-encoding.
			String destUrl = strProtocol + String.format(SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=3&qname=%s&sid=%s", mSession.getHostName(), nPort, qpkgName, mSession.getSID());
			DebugLog.log(TAG + "enableQpkg destUrl:" + destUrl);
			response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			int responseCode = response.getResponseCode();
			if (responseCode == 84 || responseCode == 96) {
				throw new QtsHttpException();
			} else if (responseCode == 101) {
				throw new QtsHttpServerNotExistException();
			} else if (responseCode == 102) {
				throw new QtsHttpSSLCertificateException();
			}

			String xmlString = response.getContent();
			if (xmlString != null) {
				if (xmlString.contains("QDocRoot")) {
					byte[] xmlBuffer = xmlString.getBytes();
					QCL_DocXMLParser parser = new QCL_DocXMLParser(xmlBuffer);
					String authPassed = parser.getTagValue("authPassed");
					DebugLog.log(TAG + "enableQpkg authPassed:" + authPassed);
					if (authPassed != null && authPassed.equals("1")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			throw new QtsHttpException();
		}
		return false;
	}

	/**
	 * Same enable request as enableQpkg, but the package name comes from the entry's type number.
	 * An unknown type throws QtsHttpParameterInvalidException before any request is sent. Unlike
	 * enableQpkg, the mapped exceptions reach callers unchanged.
	 */
	@Override
	public boolean enableQPKG(SYSAppCenterQPKGEntry qpkgInfo, QtsHttpCancelController cancelController) throws Exception {
		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		QtsHttpResponse response;
		String qpkgName;
		// Same type-to-name table as getQPKGName, except that here an unmatched type throws
		// instead of yielding "".
		switch (qpkgInfo.getQpkgType()) {
		case 0:
			qpkgName = VIDEO_STATION_STATUS;
			break;
		case 1:
			qpkgName = PHOTO_STATION_STATUS;
			break;
		case 2:
			qpkgName = MUSIC_STATION_STATUS;
			break;
		case 3:
			qpkgName = DOWNLOAD_STATION_STATUS;
			break;
		case 4:
			qpkgName = MAIL_STATION_STATUS;
			break;
		case 5:
			qpkgName = QSIRCH_STATION_STATUS;
			break;
		default:
			throw new QtsHttpParameterInvalidException();
		}

		String destUrl = strProtocol + String.format(SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=3&qname=%s&sid=%s", mSession.getHostName(), nPort, qpkgName, mSession.getSID());
		DebugLog.log(TAG + "enableQpkg destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		if (xmlString != null) {
			if (xmlString.contains("QDocRoot")) {
				byte[] xmlBuffer = xmlString.getBytes();
				QCL_DocXMLParser parser = new QCL_DocXMLParser(xmlBuffer);
				String authPassed = parser.getTagValue("authPassed");
				DebugLog.log(TAG + "enableQpkg authPassed:" + authPassed);
				// True only for authPassed exactly "1"; a reply without QDocRoot or with another
				// value returns false.
				if (authPassed != null && authPassed.equals("1")) {
					return true;
				}
			}
		}

		return false;
	}

	// Methods of QtsHttpSystem
	@Override
	public SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry qpkgInfo, QtsHttpCancelController cancelController) throws Exception {
		// Requires a non-empty sid, otherwise it throws QtsHttpNotAuthorizedException. It fetches
		// every package's status (apply=10) and returns a new entry for the type in qpkgInfo. The
		// result is null when the reply or parsed data is missing. When no item matches, the entry
		// carries only the platform and type.
		if (!isLogin()) {
			throw new QtsHttpNotAuthorizedException();
		}
		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		SYSAppCenterQPKGEntry output = null;
		QtsHttpResponse response;

		// Status for all packages comes back in one reply, and the wanted one is picked out by
		// name below.
		String destUrl = strProtocol + String.format(SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=10&sid=%s", mSession.getHostName(), nPort, mSession.getSID());
		DebugLog.log(TAG + "getQPKGStatus destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		DebugLog.log(TAG + "getQPKGStatus xmlstring:" + xmlString);
		if (xmlString != null) {
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			SYSXmlQpkgStatusParser handler = new SYSXmlQpkgStatusParser();

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();

				XMLReader xr;
				xr = sp.getXMLReader();
				if (xr != null) {
					// Create a new ContentHandler and apply it to the XML-Reader
					xr.setContentHandler(handler);

					// Parse the xml-data from our URL.
					InputSource inputSource = new InputSource();
					inputSource.setByteStream(is);
					xr.parse(inputSource);

					// Parsing has finished.

					SYSXmlQpkgStatus xmlSetQpkgStatus = handler.getXMLData();
					if (xmlSetQpkgStatus != null) {
						output = new SYSAppCenterQPKGEntry();
						output.setPlatformType(xmlSetQpkgStatus.getPlatform());
						output.setQpkgType(qpkgInfo.getQpkgType());

						int itemCount = xmlSetQpkgStatus.getItemCount();
						// An unknown type is detected only after parsing; the exception is thrown
						// inside the try and rethrown by its catch.
						String qpkgName = getQPKGName(qpkgInfo.getQpkgType());
						if (qpkgName.equals("")) {
							throw new QtsHttpParameterInvalidException();
						}
						for (int i = 0; i < itemCount; i++) {
							// Names are compared case-insensitively. When several items match, the
							// last one's values remain in output.
							if (qpkgName.equalsIgnoreCase((String) xmlSetQpkgStatus.getName().get(i))) {
								output.setQpkgName(qpkgName);
								output.setDisplayName((String) xmlSetQpkgStatus.getDisplayName().get(i));
								// enable is compared with upper-case "TRUE", while installed uses
								// "1", following the reply's own formats.
								output.setEnabled(xmlSetQpkgStatus.getEnable().get(i).equals("TRUE") ? true : false);
								output.setInstalled(xmlSetQpkgStatus.getInstalled().get(i).equals("1") ? true : false);
								output.setInstallPath((String) xmlSetQpkgStatus.getInstallPath().get(i));

								// Maps the status string to a number: queue 0, download 1, install
								// 2, the literal text "null" 3, complete 4, and anything else -1.
								// For example, "install" gives 2.
								switch ((String) xmlSetQpkgStatus.getStatus().get(i)) {
								case "queue":
									output.setQpkgStatus(0);
									break;
								case "download":
									output.setQpkgStatus(1);
									break;
								case "install":
									output.setQpkgStatus(2);
									break;
								case "null":
									output.setQpkgStatus(3);
									break;
								case "complete":
									output.setQpkgStatus(4);
									break;
								default:
									output.setQpkgStatus(-1);
								}
							}
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw e;
			} catch (SAXException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}

		return output;
	}

	// Methods of QtsHttpSystem
	@Override
	public boolean installQPKG(SYSAppCenterQPKGEntry qpkgInfo, String volumeId, QtsHttpCancelController cancelController) throws Exception {
		// Requires a sid and a non-empty platform type. It refreshes the remote package list,
		// finds the download location for that package and platform, and then asks the server to
		// install it (apply=8, isZip=1). It returns true only when the reply has authPassed "1".
		if (!isLogin()) {
			throw new QtsHttpNotAuthorizedException();
		}
		if (qpkgInfo.getPlatformType().equals("")) {
			throw new QtsHttpParameterInvalidException();
		}
		// The refresh runs before the catalogue is read, the same order getAvailableAppsList uses.
		getQPKGRSS(cancelController);
		// Returns "" when no catalogue entry matches the platform; that empty value is then sent
		// as location. An unknown type can already throw QtsHttpParameterInvalidException here,
		// before the check below.
		String installPath = getAllQPKGInstallPath(qpkgInfo, cancelController);
		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		QtsHttpResponse response;
		String qpkgName = getQPKGName(qpkgInfo.getQpkgType());
		// For an unknown type this throws QtsHttpStationUnsupportedException, unless the lookup
		// above has already thrown.
		if (qpkgName.equals(""))
			throw new QtsHttpStationUnsupportedException();
		String destUrl;

		// An empty volumeId leaves vol_id out of the query; any other value is inserted as given.
		if (volumeId.equals("")) {
			destUrl = strProtocol + String.format(SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=8&location=%s&qname=%s&isZip=1&sid=%s",
					mSession.getHostName(), nPort, installPath, qpkgName, mSession.getSID());
		} else {
			destUrl = strProtocol + String.format(SYSTEM_BASE + "application/appRequest.cgi?subfunc=qpkg&apply=8&location=%s&qname=%s&vol_id=%s&isZip=1&sid=%s",
					mSession.getHostName(), nPort, installPath, qpkgName, volumeId, mSession.getSID());
		}

		DebugLog.log(TAG + "installQPKG destUrl:" + destUrl);

		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		if (xmlString != null) {
			if (xmlString.contains("QDocRoot")) {
				byte[] xmlBuffer = xmlString.getBytes();
				QCL_DocXMLParser parser = new QCL_DocXMLParser(xmlBuffer);
				String authPassed = parser.getTagValue("authPassed");
				DebugLog.log(TAG + "installQPKG authPassed:" + authPassed);
				if (authPassed != null && authPassed.equals("1")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lists volumes from disk_manage.cgi with volumeID fixed at 0. It returns one entry per parsed
	 * item, or null when the reply or the parsed data is missing.
	 */
	@Override
	public ArrayList<SYSVolumeInfo> getVolumeInfo(QtsHttpCancelController cancelController) throws Exception {
		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		ArrayList<SYSVolumeInfo> output = null;
		QtsHttpResponse response;

		// The store, func, Volume_Info and qpkg_list values are fixed; only host, port and sid
		// vary.
		String destUrl = strProtocol + String.format(SYSTEM_BASE + "disk/disk_manage.cgi?store=localVolumeInfo&func=extra_get&Volume_Info=1&qpkg_list=2&volumeID=0&sid=%s", mSession.getHostName(),
				nPort, mSession.getSID());

		DebugLog.log(TAG + "getVolumeInfo destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		DebugLog.log(TAG + "getVolumeInfo xmlstring:" + xmlString);
		if (xmlString != null) {
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			SYSXmlVolumeInfoParser handler = new SYSXmlVolumeInfoParser();

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created.

				XMLReader xr = sp.getXMLReader();
				if (xr != null) {
					// Create a new ContentHandler and apply it to the XML-Reader
					xr.setContentHandler(handler);

					// Parse the xml-data from our URL.
					InputSource inputSource = new InputSource();
					inputSource.setByteStream(is);
					xr.parse(inputSource);

					// Parsing has finished.

					SYSXmlVolumeInfo xmlSetVolumeInfo = handler.getXMLData();
					if (xmlSetVolumeInfo != null) {
						output = new ArrayList<SYSVolumeInfo>();
						for (int i = 0; i < xmlSetVolumeInfo.getItemCount(); i++) {
							SYSVolumeInfo tmp = new SYSVolumeInfo();
							tmp.setVolumeNumber((String) xmlSetVolumeInfo.getVolumeNo().get(i));
							tmp.setVolumeLabel((String) xmlSetVolumeInfo.getVolumeLabel().get(i));
							// A null or empty status becomes -1, and a non-numeric one throws
							// NumberFormatException. For example, "0" gives 0 and "" gives -1.
							if (xmlSetVolumeInfo.getVolumeStatus().get(i) != null && !xmlSetVolumeInfo.getVolumeStatus().get(i).equals("")) {
								tmp.setVolumeStatus(Integer.parseInt((String) xmlSetVolumeInfo.getVolumeStatus().get(i)));
							} else {
								tmp.setVolumeStatus(-1);
							}
							output.add(tmp);
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw e;
			} catch (SAXException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}

		return output;
	}

	/**
	 * Returns an entry for each package in the catalogue document, with its name, display name,
	 * version and volume-select flag. It returns null when the reply or the parsed data is
	 * missing.
	 */
	@Override
	public ArrayList<SYSAvailableAppEntry> getAvailableAppsList(QtsHttpCancelController cancelController) throws Exception {
		// Connect to server, refresh all installable apps
		getQPKGRSS(cancelController);

		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		QtsHttpResponse response;

		// Always reads the English catalogue file, whatever the device language.
		String destUrl = strProtocol + String.format("://%s:%s/RSS/rssdoc/qpkgcenter_eng.xml?sid=%s", mSession.getHostName(), nPort, mSession.getSID());
		DebugLog.log(TAG + "getAvailableAppsList destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		ArrayList<SYSAvailableAppEntry> output = null;
		DebugLog.log(TAG + "getAvailableAppsList xmlstring:" + xmlString);
		if (xmlString != null) {
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			// Same handler as getAllQPKGInstallPath, so both read the catalogue the same way.
			SYSXmlQpkgInstallPathParser handler = new SYSXmlQpkgInstallPathParser();

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created.

				XMLReader xr;
				xr = sp.getXMLReader();
				if (xr != null) {
					// Create a new ContentHandler and apply it to the XML-Reader
					xr.setContentHandler(handler);

					// Parse the xml-data from our URL.
					InputSource inputSource = new InputSource();
					inputSource.setByteStream(is);
					xr.parse(inputSource);

					// Parsing has finished.

					SYSXmlQpkgInstallPath xmlSetQpkgInstallPath = handler.getXMLData();
					if (xmlSetQpkgInstallPath != null) {
						output = new ArrayList<SYSAvailableAppEntry>();
						// The loop bound is the name list, and the display name, version and
						// volume-select lists are read at the same index, so they must be at least
						// as long.
						for (int i = 0; i < xmlSetQpkgInstallPath.getQpkgname().size(); i++) {
							SYSAvailableAppEntry tmp = new SYSAvailableAppEntry();
							tmp.setQpkgName((String) xmlSetQpkgInstallPath.getQpkgname().get(i));
							tmp.setDisplayName((String) xmlSetQpkgInstallPath.getDisplayName().get(i));
							tmp.setVersion((String) xmlSetQpkgInstallPath.getVersion().get(i));
							// An empty volume-select value becomes 0; other values must parse as
							// integers.
							tmp.setInstallToVolumeSelectable(!xmlSetQpkgInstallPath.getVolumeSelect().get(i).equals("") ? Integer.parseInt((String) xmlSetQpkgInstallPath.getVolumeSelect().get(i)) : 0);

							output.add(tmp);
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw e;
			} catch (SAXException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}

		return output;
	}

	/**
	 * Asks the server to fetch the remote package RSS (apply=9, English). Only the mapped response
	 * codes raise exceptions. The authPassed value is logged, but the method returns normally
	 * whether it is "1" or not.
	 */
	private void getQPKGRSS(QtsHttpCancelController cancelController) throws Exception {
		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		QtsHttpResponse response;
		String destUrl;
		// lang=eng matches the English catalogue file that the callers read next.
		destUrl = strProtocol + String.format(SYSTEM_BASE + "application/appRequest.cgi?action=getRemoteRSS&apply=9&lang=eng&subfunc=qpkg&sid=%s", mSession.getHostName(), nPort, mSession.getSID());
		DebugLog.log(TAG + "getQPKGRSS destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		DebugLog.log(TAG + "getQPKGRSS xmlstring:" + xmlString);
		if (xmlString != null) {
			if (xmlString.contains("QDocRoot")) {
				byte[] xmlBuffer = xmlString.getBytes();
				QCL_DocXMLParser parser = new QCL_DocXMLParser(xmlBuffer);
				String authPassed = parser.getTagValue("authPassed");
				DebugLog.log(TAG + "getQPKGRSS authPassed:" + authPassed);
				if (authPassed != null && authPassed.equals("1")) {
					return;
				}
			}
		}

	}

	/**
	 * Reads the catalogue and returns the download location for the entry's package on the entry's
	 * platform. The platform id must equal the entry's platform type exactly, case included. It
	 * returns "" when the reply, the parsed data or a matching platform is missing.
	 */
	private String getAllQPKGInstallPath(SYSAppCenterQPKGEntry qpkgInfo, QtsHttpCancelController cancelController) throws Exception {
		String strProtocol = mSession.isSecureConnection() ? "https" : "http";
		int nPort = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			nPort = mSession.getSSLPortNum();
		}
		QtsHttpResponse response;
		String destUrl = strProtocol + String.format("://%s:%s/RSS/rssdoc/qpkgcenter_eng.xml?sid=%s", mSession.getHostName(), nPort, mSession.getSID());
		DebugLog.log(TAG + "getAllQPKGInstallPath destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);

		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}

		String xmlString = response.getContent();
		DebugLog.log(TAG + "getAllQPKGInstallPath xmlstring:" + xmlString);
		if (xmlString != null) {
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			SYSXmlQpkgInstallPathParser handler = new SYSXmlQpkgInstallPathParser();

			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created.

				XMLReader xr;
				xr = sp.getXMLReader();
				if (xr != null) {
					// Create a new ContentHandler and apply it to the XML-Reader
					xr.setContentHandler(handler);

					// Parse the xml-data from our URL.
					InputSource inputSource = new InputSource();
					inputSource.setByteStream(is);
					xr.parse(inputSource);

					// Parsing has finished.

					SYSXmlQpkgInstallPath xmlSetQpkgInstallPath = handler.getXMLData();
					if (xmlSetQpkgInstallPath != null) {
						// An unknown type throws QtsHttpParameterInvalidException, which the final
						// catch rethrows unchanged.
						String qpkgName = getQPKGName(qpkgInfo.getQpkgType());
						if (qpkgName.equals("")) {
							throw new QtsHttpParameterInvalidException();
						}

						// Install info is looked up by package name. Each value is treated as a
						// list of per-platform entries, which is why the cast is unchecked.
						@SuppressWarnings("unchecked")
						ArrayList<SYSXmlQpkgInstallInfo> installInfo = (ArrayList<SYSXmlQpkgInstallInfo>) xmlSetQpkgInstallPath.getInstallInfo().get(qpkgName);
						for (int i = 0; i < installInfo.size(); i++) {
							// The first matching platform wins. For example, platform type "x86"
							// returns the location of the first "x86" entry and ignores later
							// ones.
							if (installInfo.get(i).getPlatformID().equals(qpkgInfo.getPlatformType())) {
								return installInfo.get(i).getLocation();
							}
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw e;
			} catch (SAXException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}
		return "";
	}

	/**
	 * Maps type 0 to 5 onto the station name constants, for example 2 to MUSIC_STATION_STATUS. Any
	 * other type gives "", which callers check to reject the type.
	 */
	private String getQPKGName(int type) {
		String strResult = "";
		switch (type) {
		case 0:
			strResult = VIDEO_STATION_STATUS;
			break;
		case 1:
			strResult = PHOTO_STATION_STATUS;
			break;
		case 2:
			strResult = MUSIC_STATION_STATUS;
			break;
		case 3:
			strResult = DOWNLOAD_STATION_STATUS;
			break;
		case 4:
			strResult = MAIL_STATION_STATUS;
			break;
		case 5:
			strResult = QSIRCH_STATION_STATUS;
			break;
		default:
			break;
		}

		return strResult;
	}

	/**
	 * Each call gives a new decimal string in [0, 1), such as "0.42…", used as the count query
	 * value.
	 */
	private String getMathRandom() {
		return Double.toString(Math.random());
	}

	/**
	 * Walks the DOM to the first firmware element, then its first version descendant, and returns
	 * that element's first child text, trimmed. For example, a version text of " 4.3 " gives
	 * "4.3". Any missing step, or a null document, gives "".
	 */
	private String parseFirmwareVersion(Document doc) {
		String result = "";

		if (null != doc) {
			// Normalising merges adjacent text nodes, so item(0) below holds the whole version
			// text rather than a fragment.
			doc.getDocumentElement().normalize();

			DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());

			NodeList firmwareNodeList = doc.getElementsByTagName("firmware");
			if (null != firmwareNodeList) {
				Node firmwareNode = firmwareNodeList.item(0);
				// Checking hasChildNodes avoids searching an empty firmware element, and the node
				// is cast to Element to search its descendants.
				if (null != firmwareNode && firmwareNode.hasChildNodes()) {
					NodeList versionNodeList = ((Element) firmwareNode).getElementsByTagName("version");
					if (versionNodeList != null) {
						Node versionNode = versionNodeList.item(0);
						if (versionNode != null) {
							NodeList versionChildNodes = versionNode.getChildNodes();
							if (versionChildNodes != null && versionChildNodes.item(0) != null) {
								String firmwareVersion = versionChildNodes.item(0).getNodeValue();
								DebugLog.log("Firmware Version: " + firmwareVersion);
								if (null != firmwareVersion) {
									result = firmwareVersion.trim();
								}
							} else {
								DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
							}
						} else {
							DebugLog.log("versionNode is null! wth!?");
						}
					} else {
						DebugLog.log("versionNodeList is null! wth!?");
					}
				}
			}
		} else {
			DebugLog.log("doc is null! wth!?");
		}

		return result;
	}

	/**
	 * No file descriptors are written, so no flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor's read order exactly. A new field has to
	 * go into both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(isAdmin);
		dest.writeString(mEmergencyTryCount);
		dest.writeString(mEmergencyTryLimit);
		dest.writeString(mSecurityQuestion);
		dest.writeString(mLostPhone);
		dest.writeString(mQtoken);
		// mSystemInfo may be null before login; writeParcelable records the null and the
		// constructor reads it back as null.
		dest.writeParcelable(mSystemInfo, flags);
		dest.writeString(mSid);
	}

	/**
	 * Android finds this static field by name to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<QtsHttpSystem> CREATOR = new Parcelable.Creator<QtsHttpSystem>() {
		@Override
		public QtsHttpSystem createFromParcel(Parcel source) {
			return new QtsHttpSystem(source);
		}

		@Override
		public QtsHttpSystem[] newArray(int size) {
			return new QtsHttpSystem[size];
		}
	};

	/**
	 * Only the exact string "1" returns true. The default "0", an empty tag or a parcel-restored
	 * instance return false.
	 */
	public boolean isZfsSupport() {
		if (supportZfs != null && supportZfs.equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * Leaves the session sid in place, so isLogin still returns true afterwards.
	 */
	public void logout() {
		// Nothing to do
	}

	/**
	 * Fetches the pool ids first, then sends one request per id and keeps the first pool entry
	 * parsed from each reply. It returns an empty list when there are no pools, and skips replies
	 * without QDocRoot. For example, ids "1" and "2" mean two requests and at most two entries.
	 */
	@Override
	public ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController cancelController) throws Exception {
		ArrayList<StorageSnapshotsPoolInfo> poolInfoArrayList = new ArrayList<StorageSnapshotsPoolInfo>();
		try {
			// A failure here or in any per-pool request stops the whole method; the catch logs the
			// exception and rethrows it.
			ArrayList<String> poolIdList = getPoolIdList(cancelController);

			String strProtocol = mSession.isSecureConnection() ? "https" : "http";
			int nPort = mSession.getPortNum();
			if (mSession.isSecureConnection()) {
				nPort = mSession.getSSLPortNum();
			}
			for (int i = 0; i < poolIdList.size(); i++) {
				// The sid is the one stored at login, so a logged-out session sends an empty sid.
				String destUrl = strProtocol + String.format(SYSTEM_BASE + "disk/disk_manage.cgi?&store=poolInfo&func=extra_get&Pool_Info=1&poolID=%s&sid=%s", mSession.getHostName(), String.valueOf(nPort),
						poolIdList.get(i), mSession.getSID());
				DebugLog.log(TAG + "getStorageSnapshotsPoolInfoList " + i + " destUrl:" + destUrl);
				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				int responseCode = response.getResponseCode();
				if (responseCode == 84 || responseCode == 96) {
					throw new QtsHttpException();
				} else if (responseCode == 101) {
					throw new QtsHttpServerNotExistException();
				} else if (responseCode == 102) {
					throw new QtsHttpSSLCertificateException();
				}
				String xmlstring = response.getContent();
				if (xmlstring != null) {
					if (xmlstring.contains("QDocRoot")) {
						// parse xml data
						StorageSnapshotsPoolInfoParser dataSet = new StorageSnapshotsPoolInfoParser();
						StorageSnapshotsPoolInfoParser entry = ((StorageSnapshotsPoolInfoParser) new QCL_SaxXMLParser(xmlstring.getBytes(), dataSet).getParseData());

						if (entry.getPoolInfoArrayList().size() > 0) {
							// Only the first parsed pool per reply is kept; a reply with no pool
							// adds nothing.
							poolInfoArrayList.add((StorageSnapshotsPoolInfo) entry.getPoolInfoArrayList().get(0));
						}
						DebugLog.log(TAG + "getStorageSnapshotsPoolInfoList poolInfoArrayList = " + poolInfoArrayList);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(TAG + e);
			throw e;
		}
		return poolInfoArrayList;
	}

	/**
	 * Requests the pool list and returns the ids the parser extracts. It returns an empty list
	 * when the reply is missing or lacks the QDocRoot marker.
	 */
	public ArrayList<String> getPoolIdList(QtsHttpCancelController cancelController) throws Exception {
		ArrayList<String> pooIdList = new ArrayList<String>();
		QtsHttpResponse response;
		String xmlstring;
		String destUrl;
		String protocol = SSLOFF;
		int portNum;
		portNum = mSession.getPortNum();
		if (mSession.isSecureConnection()) {
			portNum = mSession.getSSLPortNum();
		}
		if (mSession.isSecureConnection())
			protocol = SSLON;
		destUrl = protocol + String.format(SYSTEM_BASE + "/disk/disk_manage.cgi?store=poolList&func=extra_get&extra_pool_index=1&sid=%s", mSession.getHostName(), String.valueOf(portNum), mSession.getSID());
		DebugLog.log(TAG + "getPoolIdList destUrl:" + destUrl);
		response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
		int responseCode = response.getResponseCode();
		if (responseCode == 84 || responseCode == 96) {
			throw new QtsHttpException();
		} else if (responseCode == 101) {
			throw new QtsHttpServerNotExistException();
		} else if (responseCode == 102) {
			throw new QtsHttpSSLCertificateException();
		}
		xmlstring = response.getContent();
		if (xmlstring != null) {
			if (xmlstring.contains("QDocRoot")) {
				// parse xml data
				PoolIdListParser poolIDListDataSet = new PoolIdListParser();
				PoolIdListParser poolIdListEntry = ((PoolIdListParser) new QCL_SaxXMLParser(xmlstring.getBytes(), poolIDListDataSet).getParseData());
				// Replaces the empty starting list with whatever list the parser built.
				pooIdList = poolIdListEntry.getPoolIdList();
				DebugLog.log(TAG + "getPoolIdList = " + pooIdList);
			}
		}
		return pooIdList;
	}
}
