package com.lanmetro.base.wrapper.loginmanager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

public class QBW_NASLoginHandler {
	private Thread mLoginThread = null;
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	private View mView = null;
	private Context mContext = null;
	private QCL_Server mSelServer = null;
	private QCL_Session mNewSession = null;
	private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
	private QBW_LoginStatusListener mLoginListener = null;
	private String mNewIP = "";
	private long mStartTime = 0 , mEndTime = 0;
	private String hostFullName = "";
	private int mLaunchFrom = 1;
	private boolean mIsUserNamePasswordError = false;
	private boolean mLoginTryTutkOnly = false;
	private boolean relogin = false;
	private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();

	private void NASLogin(final LoginServerStatusListener listener, final QCL_Server server, final QCL_IPInfoItem addr) {
		if (server == null) {
			return;
		}
		try {
			mStartTime = System.currentTimeMillis();

			// During relogin the progress dialog is not shown.
			if (!relogin)
				progressDialogHandler.sendEmptyMessage(1);

			// Cancelling the previous controller and interrupting the previous thread stops an
			// earlier login from reporting results after this one starts.
			mCommandResultController.cancel();
			if(this.mLoginThread!=null){
				this.mLoginThread.interrupt();
				this.mLoginThread = null;
			}
			mNewSession = new QCL_Session();

			String strIP = "";
			String strPort = "";
			// The redirect address and port are carried over only when the server uses SSL with
			// automatic ports; they are read from the old controller before it is replaced below,
			// so reordering these steps would lose them.
			if (mCommandResultController.getRedirectIpAddress() != null &&
					mCommandResultController.getRedirectPort() != null &&
					server.getSSL().equals("1") &&
					server.isUseAutoPort()) {

				strIP = mCommandResultController.getRedirectIpAddress();
				strPort = mCommandResultController.getRedirectPort();

			}

			// A fresh controller per attempt keeps error codes, cancel state and vlink codes from
			// an earlier attempt from leaking into this one; the redirect values are then copied
			// back in.
			mCommandResultController = new QBW_CommandResultController();

			// A new status listener is registered with the session manager for every attempt, so
			// callbacks go to this attempt's listener.
			mNASLoginHandlerListener = new LoginServerStatusListener();
			QBW_SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);
			mCommandResultController.setBreakFlag(this.mLoginTryTutkOnly);

			mCommandResultController.resetCancel();
			mCommandResultController.resetVlinkErrorCode();

			mCommandResultController.setRedirectIpAddress(strIP);
			mCommandResultController.setRedirectPort(strPort);

			mSelServer = server;

			final String vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
			this.mLoginThread = new Thread(){
				@Override
				public void run(){
					try{
						// When the server has no Qid but a device name is known, the Qid is looked
						// up from the cloud device list first, so the acquisition below can use
						// it.
						if (mSelServer.getQid().isEmpty() && !vlinkDeviceName.isEmpty()){
							updateServerQidInfoFromCloudDeviceList();
						}

						// The controller is captured locally so the checks inside this thread keep
						// using this attempt's controller even if another login replaces the
						// field.
						QBW_CommandResultController commandResult = mCommandResultController;

						if (mLoginListener!=null){
							mLoginListener.notifyOnNasLoginStart(server, addr);
						}

						// With an explicit address, that address is tried first; otherwise the
						// server's known names and addresses decide how to connect.
						if (addr != null && !addr.getAddress().isEmpty()) {
							mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, addr, commandResult);

							// A cancelled attempt returns without notifying login end or reporting
							// any result.
							if (commandResult.isCancelled())
								return;

							// For these results a second attempt with forced session verification is skipped
							if (commandResult.getErrorCode() != 20 &&
									commandResult.getErrorCode() != 21 &&
									commandResult.getErrorCode() != 37 &&
									commandResult.getErrorCode() != 98 &&
									commandResult.getErrorCode() != 32 &&
									commandResult.getErrorCode() != 33 &&
									commandResult.getErrorCode() != 35 &&
									commandResult.getErrorCode() != 87 &&
									commandResult.getErrorCode() != 17 &&
									commandResult.getErrorCode() != 18 &&
									commandResult.getErrorCode() != 36 &&
									commandResult.getErrorCode() != 97 &&
									commandResult.getErrorCode() != 23 &&
									commandResult.getErrorCode() != 24 &&
									commandResult.getErrorCode() != 40 &&
									commandResult.getErrorCode() != 41 &&
									commandResult.getErrorCode() != 129 &&
									commandResult.getErrorCode() != 49 &&
									commandResult.getErrorCode() != 86 &&
									commandResult.getErrorCode() != 137 &&
									commandResult.getErrorCode() != 72 &&
									commandResult.getErrorCode() != 84 &&
									commandResult.getErrorCode() != 85 &&
									commandResult.getErrorCode() != 43 &&
									commandResult.getErrorCode() != 88 &&
									commandResult.getErrorCode() != 89 &&
									commandResult.getErrorCode() != 83 &&
									commandResult.getErrorCode() != 82 &&
									commandResult.getErrorCode() != 81 &&
									commandResult.getErrorCode() != 99 &&
									commandResult.getErrorCode() != 51 &&
									commandResult.getErrorCode() != 101 &&
									commandResult.getErrorCode() != 100 &&
									commandResult.getErrorCode() != 112 &&
									commandResult.getErrorCode() != 113 &&
									commandResult.getErrorCode() != 115 &&
									commandResult.getErrorCode() != 63 &&
									!commandResult.getBreakFlag()) {

								// The retry with forced verification runs only when the first
								// attempt produced no session or an empty sid.
								if (mNewSession == null || mNewSession.getSid().length() <= 0) {
									QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
									mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, commandResult, true);
								}
							}
						} else {
							hostFullName = QCL_QNAPCommonResource.getFullHostName(mSelServer);
							boolean acquireSession = false;
							// Forced session verification is used when the host is a device name
							// or the server has any LAN address, external address or DDNS entry;
							// only otherwise is a single connection item built from the host name.
							if (QCL_QNAPCommonResource.checkIsDeviceName(hostFullName)
									|| mSelServer.getLocalIP().size() != 0
									|| !mSelServer.getExternalIP().equals("")
									|| !mSelServer.getDdnsList().isEmpty()) {
								acquireSession = true;
							}

							if (acquireSession) {
								QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
								mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, commandResult, true);
							} else {
								QCL_IPInfoItem connItem;

								// DDNS, LAN IP and other hosts each get their own connection item;
								// with automatic ports the item is built directly from the server
								// port, otherwise the login utility chooses it.
								if (QCL_QNAPCommonResource.checkIsDDNS(hostFullName)) {
									if (!mSelServer.isUseAutoPort()) {
										connItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 7, false);
									} else {
										connItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1, 7, 2, true, false);
									}
								} else if (QCL_QNAPCommonResource.checkIsLanIP(hostFullName)) {
									if (!mSelServer.isUseAutoPort()) {
										connItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
									} else {
										connItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1, 1, 1, true, false);
									}
								} else {
									if (!mSelServer.isUseAutoPort()) {
										connItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
									} else {
										connItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1, 0, 1, true, false);
									}
								}

								mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, connItem, commandResult);
							}

						}
						if (mLoginListener!=null){
							mLoginListener.notifyOnNasLoginEnd(server, addr);
						}

						// Results are reported only when not cancelled; success needs a non-empty
						// sid and error code 0.
						if (!commandResult.isCancelled()) {
							mIsUserNamePasswordError = false;
							if (mNewSession != null && mNewSession.getSid().length() > 0 &&
									mCommandResultController.getErrorCode() == 0) {
								listener.loginFinished(50, mNewSession, mCommandResultController);

								mEndTime = System.currentTimeMillis();
								DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
								QBW_NASLoginHandler.this.mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);

							} else {
								progressDialogHandler.sendEmptyMessage(2);

								mEndTime = System.currentTimeMillis();
								DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
								QBW_NASLoginHandler.this.mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);

								String strPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
								String appName = getAppNameByPackageName();

								// Error 41 becomes 2 when the server's SSL certificate has already
								// been accepted, so the certificate prompt is not shown again.
								if (mCommandResultController.getErrorCode() == 41) {
									if (mSelServer.isSslCertificatePass()) {
										mCommandResultController.setErrorCode(2);
									}
								}

								switch (mCommandResultController.getErrorCode()) {
									case 1:
										listener.loginFinished(51, mNewSession, mCommandResultController);
										break;
									case 3:
									case 53: {
										// Shows the username/password error, deferred until the vlink status is known when needed
										Thread loginThread = new Thread() {
											@Override
											public void run() {
												super.run();
												mLoadingDialogHandler.sendEmptyMessage(0);
												// useVlink is computed inside the deferred thread,
												// so it reflects the vlink status at the time the
												// thread runs rather than when the error arrived.
												boolean useVlink = (!TextUtils.isEmpty(vlinkDeviceName) && mCommandResultController.getCloudWithVlinkStatus() == 1
														&& TextUtils.isEmpty(mSelServer.getQid()) && !mSelServer.isSameNasConfirmSuccess());
												// mLaunchFrom picks the dialog: 2 edit mode, 1 app
												// login, 3 reports 51 without a dialog, 5 relogin
												// dialog, any other value the generic dialog.
												if (mLaunchFrom == 2) {
													showEditModeUsernamePasswordErrorDlg(listener, mSelServer, useVlink);
												} else if (mLaunchFrom == 1) {
													showLoginUsernamePasswordErrorDlg(listener, mSelServer, useVlink);
												} else if (mLaunchFrom == 3) {
													mNewSession.setServer(mSelServer);
													listener.loginFinished(51, mNewSession, mCommandResultController);
												} else if (mLaunchFrom == 5) {
													showReloginErrorDialog(listener, mSelServer, false);
												} else {
													showUsernamePasswordErrorDlg(listener, mSelServer, useVlink);
												}
											}
										};

										// When a device name exists, the vlink status is still 0
										// and same-NAS confirmation has not succeeded, the error
										// dialog waits for the vlink status; the same thread is
										// given to the loading dialog so cancelling it still runs
										// the thread. Otherwise the thread starts at once.
										if (!TextUtils.isEmpty(vlinkDeviceName) && mCommandResultController.getCloudWithVlinkStatus() == 0 && !mSelServer.isSameNasConfirmSuccess()) {
											mCommandResultController.setAfterVlinkStatusInitedThread(loginThread);
											mLoadingDialogHandler.setOnCanceledThread(loginThread);
											mLoadingDialogHandler.sendEmptyMessage(1);
										} else {
											loginThread.start();
										}
										break;
									}
									case 11: {
										String firmwareVersion = null;
										// For error 11, only the listed packages get a minimum
										// firmware message; other packages report result 51.
										if (strPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
											firmwareVersion = "4.0.0";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
											firmwareVersion = "4.1.0";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
											firmwareVersion = "4.0.0";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.qmanager")) {
											firmwareVersion = "4.0.0";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.qmanagerhd")) {
											firmwareVersion = "4.0.0";
										} else if (strPackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
											firmwareVersion = "4.0.0";
										} else if (strPackageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
											firmwareVersion = "3.8.0";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.qmail")) {
											firmwareVersion = "4.2.2";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
											firmwareVersion = "4.2.0";
										} else if (strPackageName.equalsIgnoreCase("com.zendavel.mobile.qnotes3")) {
											firmwareVersion = "4.3.0";
										}
										if (firmwareVersion != null) {
											String notSupportedAppMsg = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), firmwareVersion);
											alarm(listener, notSupportedAppMsg, R.string.dismiss, true, mView);
										} else {
											listener.loginFinished(51, mNewSession, mCommandResultController);
										}
										break;
									}
									case 49: {
										String twoStepMsg = "";
										show2StepVerificationDlg(listener, mSelServer, twoStepMsg);
										break;
									}
									case 63:
										showInstallStationConfirmDlg(listener, mSelServer, "");
										break;
									case 129:
										showForceSSLRedirectDlg(listener, mSelServer);
										break;
									case 137: {
										String twoStepSetupMsg = mContext.getResources().getString(R.string.login_should_setup_two_step_login);
										alarm(listener, twoStepSetupMsg, R.string.dismiss, true, mView);
										break;
									}
									// Error 144 clears the stored Qtoken and starts the whole
									// login again with the same listener and address; each retry
									// replaces this thread.
									case 144: {
										mSelServer.setQtoken("");
										NASLogin(listener, mSelServer, addr);
										break;
									}
									case 72: {
										String error = String.format(mContext.getResources().getString(R.string.str_media_Library_should_be_enabled), mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
										alarm(listener, error, R.string.dismiss, true, mView);
										break;
									}
									case 73: {
										String firmwareMsg = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), "1.1.2");
										alarm(listener, firmwareMsg, R.string.dismiss, true, mView);
										break;
									}
									case 131: {
										String notSupportedQnotesMsg = mContext.getResources().getString(R.string.not_supported_qnotes3);
										alarm(listener, notSupportedQnotesMsg, R.string.ok, true, mView);
										break;
									}
									case 132: {
										String deviceAppCenterErrMsg = mContext.getResources().getString(R.string.device_appcenter_error);
										alarm(listener, deviceAppCenterErrMsg, R.string.ok, true, mView);
										break;
									}
									case 13:
									case 17:
									case 20:
									case 32:
									case 51:
									case 83:
									case 84:
									case 112: {
										String enableStationMsg = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), getStationNameByPackageName());
										showEnableStationConfirmDlg(listener, mSelServer, enableStationMsg);
										break;
									}
									case 14:
									case 18:
									case 21:
									case 33:
									case 82:
									case 85:
									case 101:
									case 113: {
										String notEnableAppMsg = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), getStationNameByPackageName());
										alarm(listener, notEnableAppMsg, R.string.dismiss, true, mView);
										break;
									}
									case 15:
									case 19:
									case 22:
									case 34:
									case 42:
									case 114: {
										String noPermissionMsg = String.format(mContext.getResources().getString(R.string.user_no_permission), getStationNameByPackageName());
										alarm(listener, noPermissionMsg, R.string.dismiss, true, mView);
										break;
									}
									case 16:
										listener.loginFinished(51, mNewSession, mCommandResultController);
										break;
									case 23: {
										String enableWebServer = mContext.getResources().getString(R.string.web_is_not_enable);
										showEnableWebServerConfirmDlg(listener, mSelServer, enableWebServer);
										break;
									}
									case 24: {
										String webServerNotEnable = mContext.getResources().getString(R.string.web_server_is_disable);
										alarm(listener, webServerNotEnable, R.string.dismiss, true, mView);
										break;
									}
									case 25: {
										String updateAppMsg = String.format(mContext.getResources().getString(R.string.please_update_the_app_to_the_latest_version), appName);
										alarm(listener, updateAppMsg, R.string.dismiss, true, mView);
										break;
									}
									case 35:
									case 36:
									case 37:
									case 43:
									case 81:
									case 100:
									case 115: {
										String installMsg = String.format(mContext.getResources().getString(R.string.station_not_install_user_is_admin), getStationNameByPackageName());
										showInstallStationConfirmDlg(listener, mSelServer, installMsg);
										break;
									}
									case 39:
										showQGenieGuestErrorDlg(listener, mSelServer);
										break;
									case 40: {
										String isAdminErrorMsg = mContext.getResources().getString(R.string.str_isadmin_error);
										alarm(listener, isAdminErrorMsg, R.string.dismiss, true, mView);
										break;
									}
									case 41: {
										String errorMsg = mContext.getResources().getString(R.string.cannot_confirm_address_is_secure);
										showVerifyCertificateConfirmDlgV3(listener, mSelServer, errorMsg, addr);
										break;
									}
									case 52: {
										String noPermissionQRS = mContext.getResources().getString(R.string.you_are_not_a_qsync_user);
										alarm(listener, noPermissionQRS, R.string.dismiss, true, mView);
										break;
									}
									case 54: {
										String errorMsg = mContext.getResources().getString(R.string.failed_to_initialize);
										alarm(listener, errorMsg, R.string.str_dismiss, true, mView);
										break;
									}
									case 55: {
										String errorMsg4 = mContext.getResources().getString(R.string.failed_to_access_the_nas_home_folder);
										alarm(listener, errorMsg4, R.string.str_dismiss, true, mView);
										break;
									}
									case 56: {
										String errorMsg4 = mContext.getResources().getString(R.string.this_device_is_blocked_by_the_nas_administrator);
										alarm(listener, errorMsg4, R.string.str_dismiss, true, mView);
										break;
									}
									case 57: {
										String errorMsg4 = mContext.getResources().getString(R.string.this_device_is_wiped_by_the_nas_administrator);
										alarm(listener, errorMsg4, R.string.str_dismiss, true, mView);
										break;
									}
									case 58: {
										String errorMsg4 = mContext.getResources().getString(R.string.force_ssl_redirect);
										alarm(listener, errorMsg4, R.string.str_dismiss, true, mView);
										break;
									}
									case 59: {
										String errorMsg2 = mContext.getResources().getString(R.string.qsync_is_not_compatible_with_the_firmware);
										alarm(listener, errorMsg2, R.string.str_dismiss, true, mView);
										break;
									}
									case 60: {
										String errorMsg2 = mContext.getResources().getString(R.string.your_nas_account_authentication_failed);
										alarm(listener, errorMsg2, R.string.str_dismiss, true, mView);
										break;
									}
									case 61: {
										String errorMsg2 = mContext.getResources().getString(R.string.the_qsync_client_is_not_compatible_with_the_firmware_of_the_nas, "4.2.0");
										alarm(listener, errorMsg2, R.string.str_dismiss, true, mView);
										break;
									}
									case 86:
										show2StepBeforeEnableInstallConfirmDlg(listener, mSelServer);
										break;
									case 87:
									case 88:
									case 89:
									case 97:
									case 98:
									case 99:
										showInstallStationConfirmDlg(listener, mSelServer, "");
										break;
									default:
										// commandResult and mCommandResultController are the same
										// object here unless another login has replaced the field.
										if (commandResult.getErrorCode() == 3) {
											mIsUserNamePasswordError = true;
										}

										// An empty mNewIP means the connection failed; otherwise
										// the IP change dialog is shown.
										if (mNewIP.equals("")) {
											DebugLog.log("QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED");
											// Vlink codes 9000001 and 1013001 lead to the token
											// expired dialog, and 9000002 to the cloud server
											// error dialog.
											if (mCommandResultController.getVlinkErrorCode() == 9000001 ||
													mCommandResultController.getVlinkErrorCode() == 1013001) {
												showTokenExpiredConfirmDlg(listener, mSelServer);
											} else if (mCommandResultController.getVlinkErrorCode() == 9000002) {
												showCloudServerErrorConfirmDlg(listener, mSelServer);
											} else if (!TextUtils.isEmpty(vlinkDeviceName) && mCommandResultController.getCloudWithVlinkStatus() == 1 && mSelServer.getQid().isEmpty()) {
												DebugLog.log("(Alex)QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED: is myQNAPcloud");
												if (mSelServer.getQid().isEmpty()) {
													// When the server cannot be updated from the cloud
													// device list, relogin reports 51 and a normal login
													// asks for a Qid login; when it can, login is
													// retried over UDP.
													if (!updateServerFromCloudDeviceList()) {
														if(relogin){
															mNewSession.setServer(mSelServer);
															listener.loginFinished(51, mNewSession, mCommandResultController);
														}else {
															showQidLoginConfirmDlg(listener, mSelServer);
														}
													} else {
														NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, new QCL_IPInfoItem(), true);
													}
												} else {
													showTokenExpiredConfirmDlg(listener, mSelServer);
												}
											} else if (mLaunchFrom == 2) {
												showEditModeConnectErrorDlg(listener, mSelServer);
											} else if (mLaunchFrom == 1) {
												showAPPLoginConnectErrorDlg(listener, mSelServer);
											} else if (mLaunchFrom == 3) {
												mNewSession.setServer(mSelServer);
												listener.loginFinished(51, mNewSession, mCommandResultController);
											} else if (mLaunchFrom == 5) {
												// Launch mode 5 closes the progress dialog again and
												// reports result 54.
												progressDialogHandler.sendEmptyMessage(2);
												listener.loginFinished(54, mNewSession, mCommandResultController);
											} else if (mCommandResultController.getErrorCode() == 2) {
												listener.loginFinished(2, mNewSession, mCommandResultController);
											} else {
												// During relogin no dialog is shown; result 51 is
												// reported with the server attached to the session.
												if(relogin){
													mNewSession.setServer(mSelServer);
													listener.loginFinished(51, mNewSession, mCommandResultController);
												}else {
													showConnectErrorDlg(listener, mSelServer);
												}
											}
										} else {
											showIPchangeDlg(listener, mSelServer);
										}
										break;
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			};
			// The login runs on its own thread; results and dialogs are reached through the
			// listener and handlers.
			this.mLoginThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
