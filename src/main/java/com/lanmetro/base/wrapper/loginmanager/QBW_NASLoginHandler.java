package com.lanmetro.base.wrapper.loginmanager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import java.util.HashMap;

/**
 * Drives a NAS login from the UI, showing loading and progress dialogs, two-step verification
 * input and error dialogs, and reports the outcome to a login status listener with one of the
 * LOGIN_* codes.
 */
public class QBW_NASLoginHandler
{	
	private static final String LOGIN_HOST_NAME_INFO = "host_name";
	private static final String LOGIN_METHOD = "login_method";
	
	// from login UI flag define
	public static final int FROM_APP_LOGIN = 1;
	public static final int FROM_EDIT_SERVER = 2;
	public static final int FROM_MANUAL_LOGIN = 3;
	public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;
	public static final int FROM_RELOGIN = 5;
	
	// Qcloud domain
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
	
	// login return status
	public static final int LOGIN_SUCCESS = 50;
	public static final int LOGIN_FAIL = 51;
	public static final int LOGIN_CANCEL = 52;
	public static final int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
	public static final int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
	public static final int LOGIN_SAVE_ANYWAY = 55;
	public static final int LOGIN_QSYNC_DEVICE_WIPED = 56;
	
	/**
	 * Failure codes that need a different follow-up (a web view login, or a fresh token) sit at 60
	 * and above, apart from the 50-56 group.
	 */
	public static final int LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN = 60;
	public static final int LOGIN_FAIL_TOKEN_EXPIRED = 61;
	
	// loading dialog messages
	private static final int LOADING_DIALOG_DISMISS = 0;
	private static final int LOADING_DIALOG_SHOW = 1;
	
	// progress dialog messages
	private static final int PROGRESS_DIALOG_SHOW = 1;
	private static final int PROGRESS_DIALOG_DISMISS = 2;
	private static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;
	private static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
	private static final int PROGRESS_DIALOG_SEND_REQUEST = 5;
	private static final int PROGRESS_DIALOG_INSTALLING_STATION = 6;
	private static final int PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME = 7;
	private static final int PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME = 8;
	private static final int PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION = 9;
	public static final int PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS = 10;
	
	public static final int TWO_STEP_VERIFY_BY_CODE = 0;
	public static final int TWO_STEP_VERIFY_BY_ANSWER = 1;
	
	private static int buildOemType = 1;
	
	public static final int showconfirmdlg = 1;
	
	public interface doSelectConnectType
	{
		public void connect();
	}
	private QBW_LoginStatusListener mLoginStatusListener;
	
	private AlertDialog mLoginDialog = null;
	private Thread mLoginThread = null;
	private HandlerThread mParsePacketHandlerThread = null;
	private Handler mParsePacketHandler = null;
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	private View mView = null;
	private Context mContext = null;
	private QCL_Server mSelServer = null;
	private QCL_Session mNewSession = null;
	private QCL_Session mNewSessionTwoStepVerification = null;
	private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
	private QBW_LoginStatusListener mLoginListener = null;
	private EditText mUserNameEditText = null;
	private EditText mUserPasswordEditText = null;
	private Dialog mEditDialog = null;
	/**
	 * Defaults to true; mNewIP starts empty, so code reading it has to handle the empty case.
	 */
	boolean mUseNewIP = true;
	private String mNewIP = "";
	private Handler mHandler = new Handler();
	private QCL_UDPControllPoint mUDPControllPoint = null;
	private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<>();
	private TextView mTextViewConnectionType = null;
	private TextView mTextViewConnectTo = null;
	private long mStartTime = 0L;
	private long mEndTime = 0L;
	private QBW_AuthenticationAPI mAuthAPI = null;
	private QCL_IPInfoItem mIPInfoItem = null;
	private String hostFullName = "";

	private int mLaunchFrom = FROM_APP_LOGIN;
	
	private boolean mIsUserNamePasswordError = false;
	
	private AlertDialog mLoginErrorAlertDlg = null;
	
	private AlertDialog mQidSuggestLoginDialog = null;
	
	private boolean mLoginTryTutkOnly = false;
	
	//2FA
	private EditText mEditTextSecurityCode = null;
	private TextView mTextViewSecurityQuestion = null;
	private EditText mEditTextSecurityAnswer = null;
	private String securityQuestion = "";
	/**
	 * Starts true so the first two-step verification attempt can be told apart from a retry.
	 */
	private boolean isFirstTryTwoStep = true;
	private String lastDisplayMessage = "";
	
	//Select Volume
	private String mSelectVolumeNo = "";
	
	boolean supportRedirect = false;
	private boolean relogin = false;
	
	/**
	 * Posted as a timeout: when it runs, the UDP search is stopped so waiting for device replies
	 * ends even if no result arrives.
	 */
	private Runnable waitResultRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			stopUDPthread();
		}
	};
	
	/**
	 * Cancel stops the UDP search, cancels the pending command and interrupts the login thread
	 * before reporting LOGIN_CANCEL, so no late result from those paths should follow the cancel.
	 * mLoginThread is dereferenced without a null check, so this listener must only be reachable
	 * after the login thread has been created.
	 */
	private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			stopUDPthread();
			if(mCommandResultController != null)
			{
				mCommandResultController.cancel();
			}
			mLoginThread.interrupt();
			progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
			mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
		}
	};

    private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();
}
