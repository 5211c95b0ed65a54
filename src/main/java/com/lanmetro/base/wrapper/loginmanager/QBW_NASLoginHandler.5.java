package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * Drives the NAS sign-in dialogs: two-step verification by code or security question,
 * wrong-credential prompts and connection-failure choices. Every dialog is built inside
 * runOnUiThread on mContext cast to Activity, so the context passed in must be an Activity or each
 * show method throws ClassCastException.
 */
public class QBW_NASLoginHandler {

	private AlertDialog mLoginDialog = null;
	private Thread mLoginThread = null;
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	private View mView = null;
	private Context mContext = null;
	private QCL_Session mNewSession = null;
	private Dialog mEditDialog = null;

	private EditText mEditTextSecurityCode = null;
	private TextView mTextViewSecurityQuestion = null;
	private EditText mEditTextSecurityAnswer = null;
	private String securityQuestion = "";

	/**
	 * Cleared the first time the code dialog is shown and never set back to true in this class, so
	 * it records whether two-step verification has been offered before.
	 */
	private boolean isFirstTryTwoStep = true;

	public static class Builder {
		private QBW_AuthenticationAPI authAPI = null;
		/**
		 * Defaults of 1 hold until the matching setter is called; create() passes the whole
		 * builder to the handler.
		 */
		private int launchFrom = 1;
		private int buildOemType = 1;
		boolean supportRedirect = false;
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI) {
			this.authAPI = authAPI;
			return this;
		}

		public Builder setOemType(int buildOemType) {
			this.buildOemType = buildOemType;
			return this;
		}

		public Builder setLaunchBehavior(int launchFrom) {
			this.launchFrom = launchFrom;
			return this;
		}

		public Builder setSupportRedirect(boolean supportRedirect) {
			this.supportRedirect = supportRedirect;
			return this;
		}

		public QBW_NASLoginHandler create() {
			return new QBW_NASLoginHandler(this);
		}
	}

	/**
	 * Cancels any running command, interrupts the login thread and drops the login dialog before
	 * asking for a security code, so a late result from the earlier attempt cannot act on a dialog
	 * that has been replaced.
	 */
	protected void show2StepVerificationDlg(final LoginServerStatusListener listener, final QCL_Server server,
											final String password) {
		if (mCommandResultController != null)
			mCommandResultController.cancel();
		if (mLoginThread != null)
			mLoginThread.interrupt();
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		if (isFirstTryTwoStep)
			isFirstTryTwoStep = false;

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(
						R.layout.qbu_login_dialog_two_step_verification, null);

				// Only one verification dialog is kept at a time; the previous one is dismissed
				// before mEditDialog is replaced.
				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(layout);
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
				mEditTextSecurityCode = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput);

				// The extra hint is shown only when the server stores the string "1" for
				// remembered passwords; any other value hides it.
				if (server.getDoRememberPassword().equals("1"))
					((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.VISIBLE);
				else
					((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.GONE);

				// Tells the listener a verification dialog is on screen; the Login button sends
				// false again after it closes.
				if (null != listener)
					listener.notifyTwoStepVerification(true);

				Button buttonLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				buttonLogin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String strAlarmText = "";
						boolean bAllHasValue = true;
						String code = "";

						// An empty field still counts as having a value and sends an empty code;
						// only a missing EditText shows the alarm.
						if (mEditTextSecurityCode != null) {
							if (String.valueOf(mEditTextSecurityCode.getText()).length() > 0) {
								code = String.valueOf(mEditTextSecurityCode.getText());
							}
						} else {
							bAllHasValue = false;
							strAlarmText = mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n";
						}

						if (bAllHasValue) {
							// The last argument 1 marks the input as a security code; the question
							// dialog passes 0 for an answer.
							NASLoginWithTwoStepVerification(listener, server, password, code, 1);
						} else {
							alarm(listener, strAlarmText,
									R.string.confirm,
									false, mView);
						}

						// The dialog is dismissed and the listener told after either branch, so a
						// failed check does not leave this dialog open.
						QCL_ScreenUtil.hideSoftInput(mContext,
								mEditTextSecurityCode.getWindowToken());
						mEditDialog.dismiss();
						if (null != listener)
							listener.notifyTwoStepVerification(false);
					}
				});

				final Button VerifyAnotherWayButton = (Button) mEditDialog
						.findViewById(R.id.button_VerifyAnotherWay);
				VerifyAnotherWayButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Try count and limit are kept as strings and parsed here; a non-numeric
						// value throws NumberFormatException from this click handler. Once count
						// reaches the limit, e.g. 3 of 3, no other way is offered.
						if (Integer.parseInt(mCommandResultController
								.getEmergencyTryCount()) >= Integer
								.parseInt(mCommandResultController
										.getEmergencyTryLimit())) {

							String strAlarmText = mContext.getResources().getString(
									R.string.have_reached_maximum);
							alarm(listener, strAlarmText,
									R.string.confirm,
									false, mView);
							return;
						}

						if (mCommandResultController.getLostPhone() == 1) {
							// Send a security code by email
							DebugLog.log("sendSecurityCodeByMail");
							// Asks before emailing a code, because sending one uses up an
							// emergency try on the server side.
							new AlertDialog.Builder(mContext)
									.setMessage(mContext.getResources().getString(R.string.are_you_sure_that_you_want_to_email_a_security_code))
									.setCancelable(false)
									.setPositiveButton(mContext.getResources().getString(R.string.confirm),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													sendSecurityCodeByMail();
													dialog.dismiss();
												}

											})
									.setNegativeButton(mContext.getResources().getString(R.string.cancel),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}

											}).create().show();
						} else if (mCommandResultController.getLostPhone() == 2) {
							// Verify by security question
							mEditDialog.dismiss();
							// Loads the question before its dialog is shown; securityQuestion is
							// read when show2StepVerificationQuestionDlg builds its text.
							getSecurityQuestion(listener, server, password);
						}
					}
				});

				int lostPhone = mCommandResultController
						.getLostPhone();
				DebugLog.log("lostPhone = " + lostPhone);
				// 1: email a security code
				// 2: security question
				// Any other value hides this button.
				if (lostPhone == 1 || lostPhone == 2) {
					VerifyAnotherWayButton.setVisibility(View.VISIBLE);
				} else {
					VerifyAnotherWayButton.setVisibility(View.GONE);
				}

				Button buttonGetSecurityCode = (Button) mEditDialog
						.findViewById(R.id.button_GetSecurityCode);
				// The button to fetch a code is shown only when the authenticator app with this
				// package name is installed.
				boolean isQnapAuthenticatorInstalled = QCL_HelperUtil.isApplicationInstalled(
						mContext, "com.zendavel.qnapauthenticator");
				buttonGetSecurityCode
						.setVisibility(isQnapAuthenticatorInstalled ? View.VISIBLE
								: View.GONE);
				buttonGetSecurityCode
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								launchQnapAuthenticator();
							}
						});

				Button buttonCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext,
								mEditTextSecurityCode.getWindowToken());
						if (listener != null)
							listener.loginFinished(52, mNewSession, mCommandResultController);
						mEditDialog.dismiss();
					}
				});
				mEditDialog.show();

				try {
					int width, height;
					// Dialog width is 80% of the screen, e.g. 1080 px gives 864 px; integer
					// division drops any fraction.
					int columnSize = QCL_ScreenUtil
							.getScreenWidth((Activity) mContext);
					width = columnSize * 8 / 10; // 80%
					height = ViewGroup.LayoutParams.WRAP_CONTENT;
					// Layout failures are only logged so the dialog stays up at its default size.
					mEditDialog.getWindow().setLayout(width, height);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
	}

	/**
	 * Same teardown as the code dialog before showing the security question.
	 */
	protected void show2StepVerificationQuestionDlg(final LoginServerStatusListener listener, final QCL_Server server,
													final String password) {
		if (mCommandResultController != null)
			mCommandResultController.cancel();
		if (mLoginThread != null)
			mLoginThread.interrupt();
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(
						R.layout.qbu_login_dialog_two_step_verification_security_answer, null);

				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(layout);
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
				mTextViewSecurityQuestion = (TextView) mEditDialog.findViewById(R.id.textview_security_question);

				DebugLog.log("securityQuestion = " + securityQuestion);
				// Insert the security question into the TextView's text
				String strTVSecurityQuestion = String.format(
						mTextViewSecurityQuestion.getText().toString(),
						securityQuestion);
				// With an empty question the layout text is left as it is, without the formatted
				// version.
				if (mTextViewSecurityQuestion != null && securityQuestion.length() > 0) {
					mTextViewSecurityQuestion.setText(strTVSecurityQuestion);
				}

				mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);

				Button buttonLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				buttonLogin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the answer is checked; the retry paths below
						// open a new dialog instead of keeping this one.
						if (mEditDialog != null)
							mEditDialog.dismiss();

						String strAlarmText = "";
						boolean bAllHasValue = true;
						String answer = "";

						if (mEditTextSecurityAnswer != null) {
							if (String.valueOf(mEditTextSecurityAnswer.getText()).length() > 0) {
								answer = String.valueOf(mEditTextSecurityAnswer.getText());
							}
						} else {
							bAllHasValue = false;
							strAlarmText = mContext.getResources().getString(R.string.failed_to_check_security_answer) + "\n";
						}

						QCL_ScreenUtil.hideSoftInput(mContext,
								mEditTextSecurityAnswer.getWindowToken());

						if (bAllHasValue) {
							NASLoginWithTwoStepVerification(listener, server, password, answer, 0);
						} else {
							// Reached only when the answer field is missing. At the try limit,
							// confirming returns to the code dialog instead of showing a plain
							// alarm.
							if (Integer.parseInt(mCommandResultController
									.getEmergencyTryCount()) >= Integer
									.parseInt(mCommandResultController
											.getEmergencyTryLimit())) {
								strAlarmText = mContext.getResources().getString(
										R.string.have_reached_maximum);

								AlertDialog.Builder builder = new AlertDialog.Builder(
										mContext);
								builder.setMessage(strAlarmText)
										.setPositiveButton(mContext.getResources().getString(R.string.confirm),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														show2StepVerificationDlg(
																listener,
																server,
																password);
														dialog.dismiss();
														return;
													}
												}).setCancelable(false)
										.create().show();
								// Stops here so the generic alarm is not shown on top of the limit
								// message.
								return;
							}
							alarm(listener, strAlarmText, R.string.confirm, false, mView);
						}
					}
				});

				Button buttonBack = (Button) mEditDialog.findViewById(R.id.button_Back);
				buttonBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mEditDialog != null)
							mEditDialog.dismiss();
						// Back rebuilds the code dialog, which again cancels pending work and
						// hides the login dialog.
						show2StepVerificationDlg(listener, server, password);
					}
				});

				Button buttonCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext,
								mEditTextSecurityAnswer.getWindowToken());
						if (listener != null)
							listener.loginFinished(52, mNewSession, mCommandResultController);
						if (mEditDialog != null)
							mEditDialog.dismiss();
					}
				});

				mEditDialog.show();

				try {
					int width, height;
					int columnSize = QCL_ScreenUtil.getScreenWidth((Activity) mContext);
					width = columnSize * 8 / 10; // 80%
					height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mEditDialog.getWindow().setLayout(width, height);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
	}

	protected void showLoginUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew,
													 final boolean showQID) {
		// The QID form appends a help line joined with "<br>", so this message is expected to be
		// read as HTML.
		String errorMsg = (showQID) ? (mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>" + mContext.getResources().getString(R.string.what_is_qid)) : (mContext.getResources().getString(R.string.incorrect_username_or_password));

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// CREATE ARRAY OF ITEMS
				CharSequence[] choice1 = new CharSequence[]{
						mContext.getResources().getString(R.string.modifynasinfo)
				};
				CharSequence[] choice2 = new CharSequence[]{
						mContext.getResources().getString(R.string.modifynasinfo),
						mContext.getResources().getString(R.string.qid_signin),
				};
				// The list indexes match the switch below: 0 edits the NAS info, giving 54, and 1,
				// offered only with QID, signs in with QID, giving 60.
				CharSequence[] choiceFinal = (showQID) ? (choice2) : (choice1);

				QBU_DialogManager.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
						errorMsg, showQID, choiceFinal, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The session passed back holds serverNew so the caller can edit
								// or retry with it. Back and cancel pass mNewSession instead.
								QCL_Session newLoginSession = new QCL_Session();
								newLoginSession.setServer(serverNew);
								switch (which) {
									case 0:
										if (listener != null)
											listener.loginFinished(54, newLoginSession, mCommandResultController);
										break;
									case 1:
										if (listener != null)
											listener.loginFinished(60, newLoginSession, mCommandResultController);
										break;
								}
							}
						}, new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// This runs on every key event and returns false, so one back
								// press may call loginFinished(52) more than once before the
								// dialog closes.
								if (listener != null)
									listener.loginFinished(52, mNewSession, mCommandResultController);
								return false;
							}
						}, false, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel( DialogInterface dialog) {
								if (listener != null)
									listener.loginFinished(52, mNewSession, mCommandResultController);
							}
						});
			}
		});
	}

	protected void showConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Item 0 offers another connection and item 1 edits the user name and password;
				// the switch below depends on this order.
				CharSequence[] cs = new CharSequence[]{mContext.getResources().getString(R.string.other_connection),
						mContext.getResources().getString(R.string.edit_user_pwd)};

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.connect_fail_recommend_you_use_other_connection));
				builder.setItems(cs, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								showSelectConnectDlg(listener, serverNew);
								break;
							case 1:
								showEditUserPsdDlg(listener, serverNew);
								break;
						}
					}
				});

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						DebugLog.log("onKey() called");
						// Only the back key's release closes the dialog and reports 52; returning
						// true stops the default cancel, so onCancel does not report it a second
						// time for the same press.
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							if (listener != null)
								listener.loginFinished(52, mNewSession, mCommandResultController);
							return true;
						}

						return false;
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (listener != null)
							listener.loginFinished(52, mNewSession, mCommandResultController);
					}
				});

				// show() can fail if the Activity is already finishing; the failure is only logged
				// and no result is sent to the listener.
				try {
					builder.create().show();
				} catch (Exception ex) {
					DebugLog.log("Exception: " + ex.toString());
				}
			}
		});
	}
}
