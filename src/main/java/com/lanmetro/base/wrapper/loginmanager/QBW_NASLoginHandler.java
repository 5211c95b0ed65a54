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
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import java.util.HashMap;
import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEvent;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import java.util.Map;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import java.util.Iterator;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import android.view.Window;
import android.widget.CheckBox;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_WakeOnLan;
import java.util.ArrayList;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import android.text.TextUtils;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import android.util.Base64;
import android.widget.SimpleAdapter;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.util.HttpRequestSSLUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;

/**
 * Drives a NAS login from the UI, showing loading and progress dialogs, two-step verification
 * input and error dialogs, and reports the outcome to a login status listener with one of the
 * LOGIN_* codes.
 *
 * Drives the NAS sign-in dialogs: two-step verification by code or security question,
 * wrong-credential prompts and connection-failure choices. Every dialog is built inside
 * runOnUiThread on mContext cast to Activity, so the context passed in must be an Activity or each
 * show method throws ClassCastException.
 */
public class QBW_NASLoginHandler
{	
	/**
	 * These two strings match the map keys that createConnectionDialog writes for each connection
	 * row and that its SimpleAdapter reads. Those places use the literal strings, so editing these
	 * constants does not change the rows.
	 */
	private static final String LOGIN_HOST_NAME_INFO = "host_name";
	private static final String LOGIN_METHOD = "login_method";
	
	// from login UI flag define
	public static final int FROM_APP_LOGIN = 1;
	/**
	 * The failure paths compare mLaunchFrom with literal numbers rather than with these names: 2
	 * picks the edit-mode dialogs, 1 the app-login dialogs, 3 reports LOGIN_FAIL without a dialog
	 * and 5, set by setLoginFrom, picks the relogin handling. Any other value falls to the generic
	 * dialogs.
	 */
	public static final int FROM_EDIT_SERVER = 2;
	public static final int FROM_MANUAL_LOGIN = 3;
	public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;
	public static final int FROM_RELOGIN = 5;
	
	// Qcloud domain
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
	
	// login return status
	public static final int LOGIN_SUCCESS = 50;
	/**
	 * Result codes passed as the first argument of loginFinished. The default failure branch can
	 * also pass the raw value 2 when the controller's error code is 2 and no launch mode matched,
	 * so a listener can receive a value outside this set.
	 */
	public static final int LOGIN_FAIL = 51;
	public static final int LOGIN_CANCEL = 52;
	public static final int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
	public static final int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
	public static final int LOGIN_SAVE_ANYWAY = 55;
	public static final int LOGIN_QSYNC_DEVICE_WIPED = 56;
	
	/**
	 * Reported when the user picks the Qid sign-in choice in an error dialog or accepts the Qid
	 * suggestion. The session sent with it is a new QCL_Session that holds only the server.
	 */
	public static final int LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN = 60;
	/**
	 * Reported from the OK button of showTokenExpiredConfirmDlg, also with a new session that
	 * holds only the server.
	 */
	public static final int LOGIN_FAIL_TOKEN_EXPIRED = 61;
	
	// loading dialog messages
	private static final int LOADING_DIALOG_DISMISS = 0;
	/**
	 * Same values as LoadingDialogHandler.MSG_DISMISS and MSG_SHOW_DIALOG_INDETERMINATE, which
	 * that handler's switch tests. Only the failure path for error codes 3 and 53 sends them.
	 */
	private static final int LOADING_DIALOG_SHOW = 1;
	
	// progress dialog messages
	private static final int PROGRESS_DIALOG_SHOW = 1;
	/**
	 * Message codes for progressDialogHandler. They start at 1, so a message with what 0 reaches
	 * the default case and changes nothing.
	 */
	private static final int PROGRESS_DIALOG_DISMISS = 2;
	private static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;
	private static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
	private static final int PROGRESS_DIALOG_SEND_REQUEST = 5;
	private static final int PROGRESS_DIALOG_INSTALLING_STATION = 6;
	private static final int PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME = 7;
	private static final int PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME = 8;
	private static final int PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION = 9;
	public static final int PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS = 10;
	
	/**
	 * NASLoginWithTwoStepVerification does not use these names. It compares its verifyBy argument
	 * with literal numbers: 1 stores the input as a security code and any other value stores it as
	 * a security answer. The code dialog passes 1 and the question dialog passes 0.
	 */
	public static final int TWO_STEP_VERIFY_BY_CODE = 0;
	public static final int TWO_STEP_VERIFY_BY_ANSWER = 1;
	
	/**
	 * Static, so it is shared by every instance. The constructor overwrites it with the Builder's
	 * value, so the most recently created handler decides whether the cloud-link row appears in
	 * createConnectionDialog and whether the certificate retry in
	 * showVerifyCertificateConfirmDlgV2 uses the cloud link.
	 */
	private static int buildOemType = 1;
	
	public static final int showconfirmdlg = 1;
	
	/**
	 * One entry of the connection chooser. createConnectionDialog stores an implementation per
	 * list position in mSelectMap, and connect() starts NASLogin toward that address. When the
	 * server remembers its first priority, each implementation records its own number first: 0
	 * host, 1 LAN IP, 2 external IP, 3 doConnectmyqnapcloud, 4 cloud link and 7 DDNS.
	 */
	public interface doSelectConnectType
	{
		public void connect();
	}
	/**
	 * Set by getVolumeForInstallStation before the volume picker opens and by
	 * showInstallStationConfirmDlg. The volume-list tap and the cancel listeners of the install
	 * dialog report through this field, not through mLoginListener.
	 */
	private QBW_LoginStatusListener mLoginStatusListener;
	
	/**
	 * The single dialog slot shared by every PROGRESS_DIALOG_* stage and by the connection
	 * chooser. Each new stage dismisses and clears the dialog already in the slot before creating
	 * its own, so at most one of these dialogs is tracked at a time.
	 */
	private AlertDialog mLoginDialog = null;
	/**
	 * The running login or two-step request thread. NASLogin interrupts and replaces it, and the
	 * cancel paths interrupt it. The login code itself watches the controller's cancel flag rather
	 * than the interrupt.
	 */
	private Thread mLoginThread = null;
	/**
	 * This thread and mParsePacketHandler are created once in the constructor. stopUDPthread quits
	 * the looper and clears both fields, and after that mUDPPacketReceivedEvent finds no handler
	 * and drops incoming packets.
	 */
	private HandlerThread mParsePacketHandlerThread = null;
	private Handler mParsePacketHandler = null;
	/**
	 * Carries the error code, redirect address, two-step data, volume list and install progress
	 * between this class, mAuthAPI and the session manager. NASLogin cancels the current instance
	 * and replaces it with a new one for each attempt, so a thread that captured the old instance
	 * sees isCancelled() return true.
	 */
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	private View mView = null;
	private Context mContext = null;
	/**
	 * The server being signed in to. Several paths change it directly, such as credentials, SSL
	 * flag, priority and Qid, and save it through QBW_ServerController.
	 * updateServerQidInfoFromCloudDeviceList and updateServerFromCloudDeviceList can replace it
	 * with the object returned by QBW_QidController.
	 */
	private QCL_Server mSelServer = null;
	/**
	 * NASLogin sets this to an empty QCL_Session before the attempt starts, so cancel paths have a
	 * session to pass, and then replaces it with the result of acquireSession, which the code
	 * checks for null before reading the sid.
	 */
	private QCL_Session mNewSession = null;
	/**
	 * Holds the result of acquireSessionTwoStepVerification, kept apart from mNewSession. It is
	 * the session reported with LOGIN_SUCCESS after a verification code or answer is accepted.
	 */
	private QCL_Session mNewSessionTwoStepVerification = null;
	/**
	 * Internal listener that forwards results to mLoginListener. NASLogin creates a new one for
	 * each attempt and registers it with the session manager, while connectors built earlier keep
	 * a reference to the instance that existed when they were built.
	 */
	private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
	/**
	 * The caller's listener, set by the public entry points. The internal listener drops
	 * loginFinished and the other callbacks when it is null.
	 */
	private QBW_LoginStatusListener mLoginListener = null;
	private EditText mUserNameEditText = null;
	private EditText mUserPasswordEditText = null;
	private Dialog mEditDialog = null;
	/**
	 * Written by the packet-parsing handler. mUseNewIP tells whether the last matching reply came
	 * from an address the server does not list, and mNewIP holds that address or "". A non-empty
	 * mNewIP makes the default failure branch show showIPchangeDlg instead of the usual error
	 * dialog.
	 */
	boolean mUseNewIP = true;
	private String mNewIP = "";
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object. checkMACandUDP posts the 30-second search timeout here.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The running UDP search, if any. checkMACandUDP stops any previous one before it creates a
	 * new one, and stopUDPthread stops and clears it.
	 */
	private QCL_UDPControllPoint mUDPControllPoint = null;
	/**
	 * Maps a row position of the connection chooser to the connector that row runs.
	 * showSelectConnectDlg clears it before createConnectionDialog fills it with keys 0, 1, 2 and
	 * so on in row order.
	 */
	private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<>();
	private TextView mTextViewConnectionType = null;
	private TextView mTextViewConnectTo = null;
	/**
	 * Both times use System.currentTimeMillis. NASLogin resets mStartTime, and the difference is
	 * stored in the controller through setLoginProcessTime. After two-step verification the
	 * difference includes the time spent in the dialog.
	 */
	private long mStartTime = 0L;
	private long mEndTime = 0L;
	/**
	 * The authentication back end given to the Builder. Station enable and install calls, the web
	 * server call and the two-step helper calls go through it, and it is passed to the session
	 * manager configuration.
	 */
	private QBW_AuthenticationAPI mAuthAPI = null;
	/**
	 * The address last passed to a public NASLoginWithUDP overload. After a station or web server
	 * is enabled or installed, the login is retried over UDP with this same address.
	 */
	private QCL_IPInfoItem mIPInfoItem = null;
	/**
	 * Written by NASLogin only when no explicit address was given, so it holds the previous value,
	 * "" at first, until then. The LAN, DDNS, external and doConnectmyqnapcloud connectors pass it
	 * to QCL_LoginUtil.getConnetItem when the server does not use the automatic port.
	 */
	private String hostFullName = "";

	/**
	 * One of the FROM_* values. The Builder sets it and setLoginFrom changes it to 5. It is read
	 * when a failure is turned into a dialog.
	 */
	private int mLaunchFrom = FROM_APP_LOGIN;
	
	/**
	 * NASLogin resets it to false each time an attempt finishes without being cancelled. The
	 * default failure branch sets it when the attempt's error code is 3. The Modify buttons use it
	 * to choose between LOGIN_GOTO_EDIT_USERPASSWORD_ERROR and LOGIN_GOTO_EDIT_UNKNOWN_ERROR.
	 */
	private boolean mIsUserNamePasswordError = false;
	
	/**
	 * Holds the custom connection-error dialog so that its own buttons can dismiss it.
	 */
	private AlertDialog mLoginErrorAlertDlg = null;
	
	/**
	 * Shared by the token-expired and cloud-server-error dialogs. It is assigned only, and nothing
	 * else shown here reads it.
	 */
	private AlertDialog mQidSuggestLoginDialog = null;
	
	/**
	 * Set by NASLoginWithTUTK and copied into each new controller as its break flag. A set break
	 * flag makes NASLogin skip the second forced-verification attempt. doConnectTUTK clears it
	 * after NASLogin has already copied it.
	 */
	private boolean mLoginTryTutkOnly = false;
	
	//2FA
	private EditText mEditTextSecurityCode = null;
	/**
	 * The question view of the security-answer dialog. Its layout text is used as a format string
	 * for securityQuestion.
	 */
	private TextView mTextViewSecurityQuestion = null;
	private EditText mEditTextSecurityAnswer = null;
	/**
	 * Written by the getSecurityQuestion worker thread just before it opens the question dialog,
	 * which inserts it into the question text.
	 */
	private String securityQuestion = "";
	/**
	 * show2StepVerificationDlg clears this on its first call. It is not read anywhere else here.
	 */
	private boolean isFirstTryTwoStep = true;
	/**
	 * The last text given to notifyConnectionTypeChange, used to skip a UI post when the same text
	 * arrives again.
	 */
	private String lastDisplayMessage = "";
	
	//Select Volume
	private String mSelectVolumeNo = "";
	
	/**
	 * Copied from the Builder and passed to the session manager configuration. It is not read
	 * anywhere else here.
	 */
	boolean supportRedirect = false;
	/**
	 * Set to true only by ReNASLoginWithUDP, so once set it stays on for this handler. While it is
	 * on, NASLogin shows no progress dialog, and some failure paths report LOGIN_FAIL instead of
	 * showing a dialog.
	 */
	private boolean relogin = false;
	
	/**
	 * Posted by checkMACandUDP to run 30 seconds later. It stops the UDP search and the parse
	 * thread whether or not any reply came.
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
	 * Cancel sequence for a DialogInterface button: stop the search, cancel the controller,
	 * interrupt the login thread, close the progress dialog through the handler, then report
	 * LOGIN_CANCEL. Unlike the progress dialog's own Cancel button, it leaves mNewSession
	 * registered with the session manager.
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

    /**
     * Shows a transparent waiting dialog while the error 3 or 53 handling waits for the cloud
     * status. Like the other handlers it binds to the thread that builds this object.
     */
    private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();

    /**
     * Collects the constructor options. The defaults are launch mode 1, OEM type 1 and no redirect
     * support, and create() hands the collected values to the private constructor.
     */
    public static class Builder
    {
    	private Context context;
    	private QBW_AuthenticationAPI authAPI = null;
    	/**
    	 * 1 is FROM_APP_LOGIN. OEM type 1 enables the cloud-link row and the cloud-link
    	 * certificate retry.
    	 */
    	private int launchFrom = 1;
    	private int buildOemType = 1;
        boolean supportRedirect = false; 

    	/**
    	 * The context passed here is the one the handler uses for dialogs. The
    	 * PROGRESS_DIALOG_DISMISS case casts it to Activity, so an Activity should be passed.
    	 */
    	public Builder(Context context)
    	{
    		this.context = context;
    	}
    	
    	/**
    	 * Set a instance of QBW_AuthenticationAPI.
    	 * @param authAPI The instance of QBW_AuthenticationAPI.
    	 * @return current Builder object itself.
    	 */
    	public Builder setQBW_AuthenticationAPI( QBW_AuthenticationAPI authAPI )
    	{
    		this.authAPI = authAPI;
    		return this;
    	}
        
        /**
         * The value ends up in the static buildOemType when create() runs, so it affects every
         * instance, including ones built earlier.
         */
        public Builder setOemType( int emType )
        {
            this.buildOemType = emType;
            return this;
        }
        
    	/**
    	 * Expects one of the FROM_* values. Values other than 1, 2, 3 and 5 lead to the generic
    	 * error dialogs.
    	 */
    	public Builder setLaunchBehavior( int launchFrom )
    	{
    		this.launchFrom = launchFrom;
    		return this;
    	}
            
        /**
         * Passed to the session manager configuration in the constructor.
         */
        public Builder setSupportRedirect( boolean bSupportRedirect )
        {
            supportRedirect = bSupportRedirect;
            return this;
        }
        
    	/**
    	 * Each call re-initializes the shared QBW_SessionManager singleton with the new handler's
    	 * listener and settings, and overwrites the static buildOemType.
    	 */
    	public QBW_NASLoginHandler create()
    	{
    		return new QBW_NASLoginHandler( this );
    	}
    }
    
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the thread that creates
	 * this object. Its handleMessage acts only when that thread is the main thread, so worker
	 * threads can post dialog stages here safely. Any exception in a stage is logged and the stage
	 * is left without a dialog.
	 */
	private Handler progressDialogHandler = new Handler()
	{
        public void handleMessage( Message msg )
        {
            // On any other looper the message is ignored, so no dialog changes if the object was
            // created off the main thread.
            if ( Looper.myLooper() == Looper.getMainLooper() ) // Main Thread
            {
            	try
            	{
	            	// The station name is resolved once per message. It is read by the cases
	            	// PROGRESS_DIALOG_ENABLEING_STATION, PROGRESS_DIALOG_INSTALLING_STATION,
	            	// PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME and
	            	// PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION.
	            	String stationName = getStationNameByPackageName();
	            	
	                switch( msg.what )
	                {
		                case PROGRESS_DIALOG_SHOW: // connecting to the NAS
		                	// Closes any earlier stage or chooser before the connecting dialog
		                	// replaces it in mLoginDialog.
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                	{
		                		mLoginDialog.dismiss();
		                		mLoginDialog = null;
		                	} // end if
		                	
		                    // The connect-to and connection-type text views are kept in fields, so
		                    // notifyConnectionTypeChange can later rewrite the connection-type
		                    // line of this dialog from other threads.
		                    View progressDialogView = View.inflate( mContext, R.layout.qbu_login_dialog, null );
		                    String connTo = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    mTextViewConnectTo = ( TextView ) progressDialogView.findViewById( R.id.textView_Loading );
		                    mTextViewConnectTo.setText( connTo );
		                    
		                    // "Use other connection" calls createConnectionDialog, which cancels
		                    // the running attempt, closes this dialog and opens the chooser in the
		                    // same mLoginDialog slot.
		                    Button useOtehrConn = ( Button )progressDialogView.findViewById( R.id.button_UseOtherConnection );
		                    useOtehrConn.setOnClickListener( new View.OnClickListener()
		                    {
		                        public void onClick( View view )
		                        {
		                            createConnectionDialog();
		                        } // end onClick
		                    } ); // end setOnClickListener
		                    
		                    // Servers flagged isTVRemoteByAuto get no choice of connection, so the
		                    // button is removed from the layout.
		                    if ( mSelServer != null && mSelServer.isTVRemoteByAuto() == true )
		                    {
		                    	useOtehrConn.setVisibility( View.GONE );
		                    } // end if
		                    
		                    Button cancel = ( Button )progressDialogView.findViewById( R.id.button_Cancel );
		                    cancel.setOnClickListener( new View.OnClickListener()
		                    {
		                        public void onClick( View view )
		                        {
		    						// Cancelling follows a fixed order: stop the UDP thread,
		    						// cancel the controller, interrupt the login thread, close the
		    						// dialog, drop the session, then report LOGIN_CANCEL. The
		    						// listener is told last, so it sees the session already
		    						// removed.
		    						stopUDPthread();
		                        	if( mCommandResultController != null )
		                        	{
		                        		mCommandResultController.cancel();
		                        	}
		                            mLoginThread.interrupt();
		                            
		        					if ( mLoginDialog != null && mLoginDialog.isShowing() )
		        					{
		        						mLoginDialog.dismiss();
		        						mLoginDialog = null;
		        					} // end if
		
		        					if ( mNewSession != null )
		        					{
		        						QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
		        					} // end if
		
		                            mNASLoginHandlerListener.loginFinished( LOGIN_CANCEL, mNewSession, mCommandResultController );
		                        }
		                    } ); // end setOnClickListener
		                    
		                    // Starts at "preparing".
		                    // LoginServerStatusListener.notifyConnectionTypeChange replaces the
		                    // text as the session manager reports progress.
		                    mTextViewConnectionType = ( TextView )progressDialogView.findViewById( R.id.textView_ConnectionType );
		                    mTextViewConnectionType.setText( mContext.getResources().getString( R.string.preparing ) );
		                    
		                    AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder( mContext );
		                    // Back is acted on only when it is released, so one press runs the
		                    // cancel sequence once. Returning true also stops the default cancel
		                    // from running.
		                    progressDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
		                    {
		                        public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
		                        {
		                            if ( event.getAction() == KeyEvent.ACTION_UP )
		                            {
		                                if ( keyCode == KeyEvent.KEYCODE_BACK )
		                                {
		                            		stopUDPthread();
		                                	if( mCommandResultController != null )
		                                	{
		                                		mCommandResultController.cancel();
		                                	}
		                                    mLoginThread.interrupt();
		
		                					if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                					{
		                						mLoginDialog.dismiss();
		                						mLoginDialog = null;
		                					} // end if
		                					
		                					if ( mNewSession != null )
		                					{
		                						QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
		                					} // end if
		                					
		                					mNASLoginHandlerListener.loginFinished( LOGIN_CANCEL, mNewSession, mCommandResultController );
		                					
		                                    return true;
		                                } // end if
		                            } // end if
		                            
		                            return false;
		                        } // onKey()
		                    } ); // setOnKeyListener()
		                    
		                    // Touches outside do not close the connecting dialog. It closes
		                    // through Cancel, Back, the next stage or PROGRESS_DIALOG_DISMISS.
		                    mLoginDialog = progressDialogBuilder.setView( progressDialogView ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    mLoginDialog.show();
		                break;
		                case PROGRESS_DIALOG_DISMISS: // hide the progress dialog
		                	// Every dismiss request also stops the UDP address search and its
		                	// parse thread, even when no dialog is showing.
		                	stopUDPthread();
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() )
		                    {
		                		try
		                		{
			                		// Dismiss is skipped while the Activity is finishing, and any
			                		// exception from it is logged rather than passed on.
			                		if( !((Activity)mContext).isFinishing() )
			                			mLoginDialog.dismiss();
		                		}
		                		catch( Exception ex )
		                		{
		                			DebugLog.log( ex );
		                		}
		                    } // end if
		                	// The field is cleared in every case, so the next stage starts without
		                	// a stale dialog.
		                	mLoginDialog = null;
		                break;
		                case PROGRESS_DIALOG_ENABLEING_STATION: // enabling the station
		            		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		            		{
		            			mLoginDialog.dismiss();
		            			mLoginDialog = null;
		            		} // end if
		                	
		                    // The enable and progress stages share one layout: the upper line
		                    // names the server and the lower line names the current task.
		                    View enableStationserverView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    // mSelServer is read without a null check here. A null server throws,
		                    // the catch at the end of handleMessage logs it, and no dialog is left
		                    // on screen.
		                    String enableStationserversMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connectTo = ( TextView )enableStationserverView.findViewById( R.id.textView_Loading );
		                    connectTo.setText( enableStationserversMsg );
		                    
		                    enableStationserversMsg = String.format( mContext.getResources().getString( R.string.enabling_station ), stationName );
		                    TextView connectionType = ( TextView )enableStationserverView.findViewById( R.id.textView_ConnectionType );
		                    connectionType.setText( enableStationserversMsg );
		                    
		                    AlertDialog.Builder progressDialogBuilder1 = new AlertDialog.Builder( mContext );
		                    mLoginDialog = progressDialogBuilder1.setView( enableStationserverView ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    // The stages PROGRESS_DIALOG_ENABLEING_STATION, _ENABLEING_WEB_SERVER,
		                    // _SEND_REQUEST, _INSTALLING_STATION_SELECT_VOLUME and
		                    // _SUPPORT_SELECT_VOLUME cannot be cancelled by the user. They close
		                    // only when the next message replaces them or when
		                    // PROGRESS_DIALOG_DISMISS hides them.
		                    mLoginDialog.setCancelable( false );
		                    mLoginDialog.show();
		                    break;
		                case PROGRESS_DIALOG_ENABLEING_WEB_SERVER: // enabling the web server
		            		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		            		{
		            			mLoginDialog.dismiss();
		            			mLoginDialog = null;
		            		} // end if
		            		
		                	View enableStationserverView1 = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String enableStationserversMsg1 = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connToStation2 = ( TextView )enableStationserverView1.findViewById( R.id.textView_Loading );
		                    connToStation2.setText( enableStationserversMsg1 );
		                    
		                    String enableStationserversMsg2 = mContext.getResources().getString( R.string.enabling_web );
		                    TextView enablePrompt22 = ( TextView )enableStationserverView1.findViewById( R.id.textView_ConnectionType );
		                    enablePrompt22.setText( enableStationserversMsg2 );
		                    
		                    AlertDialog.Builder progressDialogBuilder2 = new AlertDialog.Builder( mContext );
		                    mLoginDialog = progressDialogBuilder2.setView( enableStationserverView1 ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    mLoginDialog.setCancelable( false );
		                    mLoginDialog.show();
		                break;
		                case PROGRESS_DIALOG_SEND_REQUEST: // loading
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                	{
		                		mLoginDialog.dismiss();
		                		mLoginDialog = null;
		                	} // end if
		                	
		                    // Used while a two-step request, an email request or a
		                    // security-question request is in flight. The connect-to line is
		                    // filled in but hidden, so only the "loading" text shows.
		                    View volumeListView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String volumeListMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connectToDialog = ( TextView )volumeListView.findViewById( R.id.textView_Loading );
		                    connectToDialog.setText( volumeListMsg );
		                    connectToDialog.setVisibility( View.GONE );
		                    
		                    String VolmeListPrompt = mContext.getResources().getString( R.string.loading );
		                    TextView loadingPrompt = ( TextView )volumeListView.findViewById( R.id.textView_ConnectionType );
		                    loadingPrompt.setText( VolmeListPrompt );
		                    
		                    AlertDialog.Builder progressDialogBuilder3 = new AlertDialog.Builder( mContext );
		                    mLoginDialog = progressDialogBuilder3.setView( volumeListView ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    mLoginDialog.setCancelable( false );
		                    mLoginDialog.show();
		                break;
		                case PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME: // choose the volume to install the station on
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                	{
		                		mLoginDialog.dismiss();
		                		mLoginDialog = null;
		                	} // end if
		                	
		                    // Lists the volumes the controller returned. Row n shows the label of
		                    // element n of getVolumeInfoArrayList, and the tap listener reads the
		                    // same list by position.
		                    View chooseVolsumeListView = View.inflate( mContext, R.layout.qbu_volume_select_install_station_dialog, null );
		                    
		                    String selectToMsg = String.format( mContext.getResources().getString( R.string.select_volume_to_install_station ), stationName );
		                    TextView selectMsg = ( TextView )chooseVolsumeListView.findViewById( R.id.select_volume );
		                    selectMsg.setText( selectToMsg );
		                    
		                    ListView selVolList = ( ListView )chooseVolsumeListView.findViewById( R.id.listView_Volume_list );
		                    ArrayAdapter< String > adapter = new ArrayAdapter< String >( mContext, android.R.layout.simple_list_item_1 );
		                    
		                    // Reads the list from the controller on each pass, so if the list is
		                    // empty the picker shows no rows and only Cancel can end the stage.
		                    for( int index = 0; index < mCommandResultController.getVolumeInfoArrayList().size(); index ++ )
		                    {
		                        adapter.add( ( ( QCL_VolumeInfo ) mCommandResultController.getVolumeInfoArrayList().get( index ) ).getVolumeLabel() );
		                    } // end for
		                    
		                    selVolList.setAdapter( adapter );
		                    selVolList.setChoiceMode( ListView.CHOICE_MODE_NONE );
		                    // A tap records the volume number and starts installStation at once,
		                    // with no confirmation step.
		                    selVolList.setOnItemClickListener( new ListViewVolumeListOnItemClickListener() );
		                    
		                    Button cancel1 = ( Button )chooseVolsumeListView.findViewById( R.id.button_Cancel );
		                    cancel1.setOnClickListener( new View.OnClickListener()
		                    {
		                        // This cancel path does not stop threads or close the dialog. It
		                        // only drops the session and reports LOGIN_CANCEL.
		                        public void onClick( View view )
		                        {
									// Removes the pending session from the session manager before
									// reporting, so the listener gets a session that is no longer
									// registered.
									if ( mNewSession != null )
									{
										QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
									} // end if

		                            mNASLoginHandlerListener.loginFinished( LOGIN_CANCEL, mNewSession, mCommandResultController );
		                        }
		                    } ); // end setOnClickListener
		                    
	                    	AlertDialog.Builder progressDialogBuilder5 = new AlertDialog.Builder( mContext );
	                    	mLoginDialog = progressDialogBuilder5.setView( chooseVolsumeListView ).create();
	                    	mLoginDialog.setCanceledOnTouchOutside( false );
	                    	mLoginDialog.setCancelable( false );
	                    	mLoginDialog.show();
		                break;
		                case PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME: // getting the volume for the station install
		            		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		            		{
		            			mLoginDialog.dismiss();
		            			mLoginDialog = null;
		            		} // end if
		                	
		                    // Shown by getVolumeForInstallStation while it asks mAuthAPI whether
		                    // the install volume can be chosen.
		                    View stationSettingView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String stationSettingMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connectToStationDialog = ( TextView )stationSettingView.findViewById( R.id.textView_Loading );
		                    connectToStationDialog.setText( stationSettingMsg );
		                    
		                    String stationSettingPrompt = mContext.getResources().getString( R.string.get_volume_installing_station );
		                    TextView downloadUpdate = ( TextView )stationSettingView.findViewById( R.id.textView_ConnectionType );
		                    downloadUpdate.setText( stationSettingPrompt );
		                    
		                    AlertDialog.Builder stationSettingBuilder = new AlertDialog.Builder( mContext );
		                    mLoginDialog = stationSettingBuilder.setView( stationSettingView ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    mLoginDialog.setCancelable( false );
		                    mLoginDialog.show();
		                break;
		                // The cases PROGRESS_DIALOG_INSTALLING_STATION and
		                // PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION build the same cancelable
		                // install dialog. Cancelling it interrupts both install threads, clears
		                // their fields, removes the session and reports LOGIN_CANCEL through
		                // mLoginStatusListener.
		                case PROGRESS_DIALOG_INSTALLING_STATION: // installing the station (cancelable)
	                		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
	                		{
	                			mLoginDialog.dismiss();
	                			mLoginDialog = null;
	                		} // end if
		                	
		                    // This layout has an extra status line. The stage handler checks each
		                    // looked-up view for null, so a layout without one of these ids still
		                    // shows the dialog.
		                    View installStationView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String installStationMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connecToMsg = ( TextView ) installStationView.findViewById( R.id.textView_Loading );
		                    
		                    if( connecToMsg != null)
		                    	connecToMsg.setText( installStationMsg );
		                    
		                    String message = String.format( mContext.getResources().getString( R.string.installing_station ), stationName );
		                    String statusMsg = mContext.getResources().getString( R.string.installing_status_preparing);
		                    
		                    TextView connectionTypeMsg = ( TextView ) installStationView.findViewById( R.id.textView_ConnectionType );
		                    
		                    if( connectionTypeMsg != null)
		                    	connectionTypeMsg.setText( message );
		                    
		                    TextView statusTxtView = ( TextView ) installStationView.findViewById( R.id.textView_Status );
		                    if( statusTxtView != null)
		                    {
		                    	statusTxtView.setText(statusMsg);
		                    	// The status line starts at "preparing".
		                    	// PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS later rewrites it in place.
		                    	statusTxtView.setVisibility(View.VISIBLE);
		                    }
		                    
		                    AlertDialog.Builder installStationBuilder = new AlertDialog.Builder( mContext );
		                    mLoginDialog = installStationBuilder.setView( installStationView ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    // Unlike the other stages, this dialog can be closed with Back, which
		                    // runs the cancel listener below.
		                    mLoginDialog.setCancelable( true );
		                    mLoginDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
		                    {
								@Override
								public void onCancel(DialogInterface dialog) 
								{
									// Setting the thread fields to null is how the install threads
									// learn of the cancel: installStation's thread tests
									// mStartInstallStationThread for null before it reports
									// anything.
									if( mInstallStationThread != null )
									{
										mInstallStationThread.interrupt();
										mInstallStationThread = null;
									}
									
									if( mStartInstallStationThread != null )
									{
										mStartInstallStationThread.interrupt();
										mStartInstallStationThread = null;
									}
									
									// The session is removed without a null check, and the result
									// goes to mLoginStatusListener rather than the internal
									// listener.
									QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
									mLoginStatusListener.loginFinished( LOGIN_CANCEL, mNewSession, mCommandResultController );
								}
		                    	
		                    });
		                    mLoginDialog.show();
		                break;
		                // Sent by showInstallStationConfirmDlg when an install is already under
		                // way on the NAS. The dialog is the same as the install stage.
		                case PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION: // installing the station (cancelable)
	                		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
	                		{
	                			mLoginDialog.dismiss();
	                			mLoginDialog = null;
	                		} // end if
		                	
		                    View installStationView1 = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String installStationMsg1 = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connectToSeverTxtView = ( TextView ) installStationView1.findViewById( R.id.textView_Loading );
		                    
		                    if( connectToSeverTxtView != null)
		                    	connectToSeverTxtView.setText( installStationMsg1 );
		                    
		                    String message1 = String.format( mContext.getResources().getString( R.string.installing_station ), stationName );
		                    String statusMsg1 = mContext.getResources().getString( R.string.installing_status_preparing);
		                    
		                    TextView connectionTypeTxtView = ( TextView ) installStationView1.findViewById( R.id.textView_ConnectionType );
		                    
		                    if( connectionTypeTxtView != null)
		                    	connectionTypeTxtView.setText( message1 );
		                    
		                    TextView statusTxtView1 = ( TextView ) installStationView1.findViewById( R.id.textView_Status );
		                    if( statusTxtView1 != null)
		                    {
			            		statusTxtView1.setText( statusMsg1 );
			            		statusTxtView1.setVisibility(View.VISIBLE);
		                    }
		                    
		                    AlertDialog.Builder installStationBuilder1 = new AlertDialog.Builder( mContext );
		                    mLoginDialog = installStationBuilder1.setView( installStationView1 ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    mLoginDialog.setCancelable( true );
		                    mLoginDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
		                    {
								@Override
								public void onCancel(DialogInterface dialog) 
								{
									if( mInstallStationThread != null )
									{
										mInstallStationThread.interrupt();
										mInstallStationThread = null;
									}
									
									if( mStartInstallStationThread != null )
									{
										mStartInstallStationThread.interrupt();
										mStartInstallStationThread = null;
									}
									
									QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
									mLoginStatusListener.loginFinished( LOGIN_CANCEL, mNewSession, mCommandResultController );
								}
		                    	
		                    });
		                    mLoginDialog.show();
		                	break;
		                // PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS builds no dialog. It only rewrites
		                // the status line of the dialog already showing, so it does nothing unless
		                // PROGRESS_DIALOG_INSTALLING_STATION or
		                // PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION has shown one with a
		                // textView_Status view.
		                case PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS: // update the station install status text
		                	
	                		// Looks up textView_Status in whatever dialog is showing, so on stages
	                		// without that view the message changes nothing.
	                		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
	                		{
	                			TextView statusView = ( TextView ) mLoginDialog.findViewById( R.id.textView_Status );
	                			
	                			if( statusView != null &&  mCommandResultController != null )
	                			{
	                				statusView.setVisibility(View.VISIBLE);
	                				
		                			// Only status values 2 to 5 change the text. Values 3 and 5
		                			// insert a progress figure from the controller, for example a
		                			// figure of 40 formatted into the downloading string, and any
		                			// other value leaves the text as it was.
		                			int status = mCommandResultController.getStationInstallStatus();
									switch( status )
									{
										case 2: // preparing
											statusView.setText( mContext.getResources().getString( R.string.installing_status_preparing ) );
										break;
										case 3: // downloading
											statusView.setText( String.format( mContext.getResources().getString( R.string.installing_status_downloading ), mCommandResultController.getStationDownloadingProgress() ) );
										break;
										case 5: // installing
											statusView.setText( String.format( mContext.getResources().getString( R.string.installing_status_installing ), mCommandResultController.getStationInstallingProgress() ) );
										break;
										case 4: // processing
											statusView.setText( mContext.getResources().getString( R.string.dialogProcessing ) );
										break;
										default:
										break;
									}
	                			}
	                		} // end if
		                	break;
		                default:
		                	break;
	                } // end switch
            	}
            	catch( Exception ex )
            	{
            		// The catch covers every stage, so a failed stage logs the error instead of
            		// crashing the main thread.
            		DebugLog.log( ex );
            	} // end try catch
            } // end if
        } // end handleMessage
    }; // end Handler
    
    /**
     * Handles a tap on a row of the volume list shown by
     * PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME. It records the chosen volume number and
     * starts the station install.
     */
    class ListViewVolumeListOnItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Starts the install on the chosen volume and reports through mLoginStatusListener, which
         * getVolumeForInstallStation set before the picker appeared.
         */
        public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
        {
            // Guards against a position beyond the list. In that case the volume number becomes ""
            // and the install still starts.
            if ( position < mCommandResultController.getVolumeInfoArrayList().size() )
            {
                mSelectVolumeNo = ( ( QCL_VolumeInfo ) mCommandResultController.getVolumeInfoArrayList().get( position ) ).getVolumeNumber();
            } // end if
            else
            {
                mSelectVolumeNo = "";
            } // end else
            
            // installStation with status 0 and both flags false always runs the install branch,
            // then retries over UDP, reports success, or shows an error depending on the outcome.
            installStation( 0, false, false, mLoginStatusListener );
        } // end onItemClick()
    } // end ListViewVolumeListOnItemClickListener

	/**
	 * Threads of the station install. showInstallStationConfirmDlg sets mInstallStationThread and
	 * installStation sets mStartInstallStationThread. The install dialog's cancel listener
	 * interrupts both and sets them to null, which the install thread reads as a cancel.
	 */
	private Thread mStartInstallStationThread = null;
    private Thread mInstallStationThread = null;
	
    /**
     * Callback of the UDP search. Each non-null packet is wrapped in a message with what 0, the
     * same code that checkMACandUDP clears before a new search, and sent to the parse handler if
     * that handler still exists.
     */
    private QCL_PacketReceivedEvent mUDPPacketReceivedEvent = new QCL_PacketReceivedEvent() {
        @Override
        public void fire(QCL_PacketReceivedEventParam obj) {
            if (obj == null)
                return;


            Message msg = Message.obtain();
            if (msg == null)
                return;
            // Message code 0 is what checkMACandUDP removes with removeMessages(0) before it
            // starts a new search.
            msg.what = 0x00;
            msg.obj = obj;

            if (mParsePacketHandler != null)
                mParsePacketHandler.sendMessage(msg);
        }
    };

    /**
     * Copies the Builder values, then initializes the session manager singleton with this
     * handler's current internal listener. NASLogin later swaps in a new listener for each attempt
     * through setLoginStatusListener.
     */
    private QBW_NASLoginHandler(Builder builder) {
        mContext = builder.context;
        mAuthAPI = builder.authAPI;
        mLaunchFrom = builder.launchFrom;
        buildOemType = builder.buildOemType;
        supportRedirect = builder.supportRedirect;
        // Runs on every construction, so the singleton's configuration is that of the most
        // recently created handler.
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(mContext)
                .setAuthenticationAPI(mAuthAPI)
                .setSupportRedirect(supportRedirect)
                .seLoginStatusListener(mNASLoginHandlerListener).build());
        if (mParsePacketHandlerThread == null && mParsePacketHandler == null) {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            // Runs on mParsePacketHandlerThread, so reading the packet and comparing addresses
            // stays off the UI thread and off the search thread.
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    QCL_PacketReceivedEventParam obj = (QCL_PacketReceivedEventParam) msg.obj;
                    if (obj == null)
                        return;
                    byte packetData[] = obj.getByteArrayData();
                    if (packetData == null)
                        return;
                    String newIP = obj.getLocalAddress();
                    newIP = newIP.substring(newIP.indexOf("/") + 1, newIP.length());


                    // The MAC in the packet header is converted from dashes to colons, for example
                    // "00-11-22-33-44-55" to "00:11:22:33:44:55", and compared with getMAC0
                    // ignoring case.
                    String mac = QCL_Protocols.getCmdHeaderMacAddress(packetData);
                    mac = mac.replaceAll("-", ":");
                    // Replies from other devices are ignored, so only the selected server can
                    // change mNewIP.
                    if (mSelServer.getMAC0().compareToIgnoreCase(mac) == 0) {
                        // The result is reset first. If the sender's address is already one of the
                        // server's local IPs, nothing has changed, the search is stopped and
                        // mNewIP stays "".
                        mNewIP = "";
                        mUseNewIP = false;

                        // Only the map values are compared. The keys are not read here.
                        Map<String, String> localIp = mSelServer.getLocalIP();
                        for (Map.Entry<String, String> entry : localIp.entrySet()) {
                            if (entry.getValue().equals(newIP)) {

                                if (mUDPControllPoint != null) {
                                    mUDPControllPoint.asyncStop();
                                    mUDPControllPoint = null;
                                }

                                return;
                            }
                        }

                        // An address the server does not list is stored in mNewIP and passed to
                        // the controller through setNewIP, so the failure path can offer to
                        // reconnect there.
                        mUseNewIP = true;

                        mNewIP = newIP;
                        if (mCommandResultController != null)
                            mCommandResultController.setNewIP(mNewIP);

                        DebugLog.log("!!!!!! get new IP " + mNewIP);
                    }
                }
            };
        }
    }

    /**
     * Only clears the context. Methods that cast or use mContext without a null check fail after
     * this, so call it once the login flow has ended.
     */
    public void release() {
        if (mContext != null)
            mContext = null;
    }

    /**
     * Only marks the controller as cancelled. The login thread checks the flag after
     * acquireSession and stops without reporting a result. Threads are not interrupted and dialogs
     * stay open.
     */
    public void cancel() {
        if (mCommandResultController.isCancelled() == false) {
            mCommandResultController.cancel();
        }
    }

    /**
     * Reads from the current controller, which NASLogin replaces for each attempt, so the value
     * belongs to the latest attempt.
     */
    public int getErrorCode() {
        return mCommandResultController.getErrorCode();
    }

    public long getLoginProcessTime() {
        return mCommandResultController.getLoginProcessTime();
    }

    /**
     * Can be called any number of times: each step is guarded by a null check, and the fields are
     * cleared as they are released.
     */
    public void stopUDPthread() {
        if (mUDPControllPoint != null) {
            mUDPControllPoint.asyncStop();
            mUDPControllPoint = null;
        }

        // removeCallbacks is given the HandlerThread as the Runnable to remove. Quitting the
        // looper afterwards discards any packet messages still queued.
        if (mParsePacketHandler != null && mParsePacketHandlerThread != null) {
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            mParsePacketHandler = null;

            // The field is cleared before the looper quits, so a packet callback arriving at this
            // point finds no handler and drops the packet.
            HandlerThread dummy = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            dummy.getLooper().quit();
        }
    }

    /**
     * Posts a one-button dialog to the UI thread, so worker threads may call it. The title is
     * shown only when it is not null or empty. With retFail set, the button also ends the login
     * with LOGIN_CANCEL.
     */
    private void alarmWithTitle(final LoginServerStatusListener listener, final String title, final String message, final int btnString, final boolean retFail,
                                View v) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        mContext);

                // set title
                if (title != null && !title.isEmpty())
                    alertDialogBuilder.setTitle(title);

                // set dialog message
                alertDialogBuilder
                        .setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(btnString), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // When retFail is set, dismissing the dialog reports LOGIN_CANCEL
                                // to the listener, ending the login as failed.
                                if (retFail) {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
    }

    /**
     * Same as alarmWithTitle without a title.
     */
    private void alarm(final LoginServerStatusListener listener, final String message, final int btnString, final boolean retFail,
                       View v) {
        alarmWithTitle(listener, "", message, btnString, retFail, v);
    }

    /**
     * Picks between the volume picker and a direct install. Two file-app packages skip the volume
     * question and go straight to installStation, which uses the session-based install call for
     * them.
     */
    public void getVolumeForInstallStation(int stationStatus, boolean isShowErrorMsg, boolean isReLogin, QBW_LoginStatusListener loginStatusListener) {

        // The package name comes from QCL_HelperUtil.getVlinkAppPackageName and is compared
        // ignoring case.
        String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        if (packageName.equalsIgnoreCase("com.zendavel.qfile") ||
                packageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
            installStation(stationStatus, isShowErrorMsg, isReLogin, loginStatusListener);
            return;
        }

        // The check calls mAuthAPI, so it runs on a new thread while the "getting volume" stage is
        // shown.
        Thread getVolumeThread = new Thread() {
            public void run() {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME); // install station.... preparing

                // If a volume can be chosen, the listener is kept and
                // PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME hands control to the volume
                // picker. The install is then not started from this thread.
                if (mAuthAPI.isInstallStationVolumeSelectable(mCommandResultController)) {
                    // the user can select the volume to install on
                    mLoginStatusListener = loginStatusListener;
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME);
                    return;
                } else
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS); // finished...

                // Reached only when the volume is not selectable. mSelectVolumeNo then holds
                // whatever value it had before, "" if no volume was ever picked.
                installStation(stationStatus, isShowErrorMsg, isReLogin, loginStatusListener);
            }
        };
        getVolumeThread.start();
    }

    /**
     * Runs on a new thread kept in mStartInstallStationThread. The thread reports once at the end:
     * it retries the login over UDP after a successful install, reports LOGIN_SUCCESS, or shows an
     * error alarm whose dismissal reports LOGIN_CANCEL.
     */
    public void installStation(int stationStatus, boolean isShowErrorMsg, boolean isReLogin, QBW_LoginStatusListener loginStatusListener) {
        mStartInstallStationThread = new Thread() {
            boolean reLogin = false;
            boolean showErrorMsg = false;

            public void run() {
                // The thread copies the caller's flags into its own fields so that the install
                // result can change them.
                reLogin = isReLogin;
                showErrorMsg = isShowErrorMsg;
                String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

                // The install runs only for a plain request. Status 5, showErrorMsg or reLogin
                // skip it and go straight to reporting. For example, showInstallStationConfirmDlg
                // calls with status 5 and reLogin true after an install finished, which leads
                // straight to a UDP relogin.
                if (stationStatus != 5 && !showErrorMsg && !reLogin) {
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_INSTALLING_STATION); // preparing

                    // For the two file-app packages the install result is not checked: both flags
                    // stay false and the thread reports LOGIN_SUCCESS.
                    if (packageName.equalsIgnoreCase("com.zendavel.qfile") == true
                            || packageName.equalsIgnoreCase("com.zendavel.qfilehd") == true) {
                        // The file-app call receives progressDialogHandler, so the install back
                        // end can post stage and status messages to it.
                        mAuthAPI.installStation(mNewSession, mSelectVolumeNo, mCommandResultController, progressDialogHandler);
                    } else {
                        QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                                .setConnectionIp(mCommandResultController.getLastConnectionIP())
                                .setConnectionPort(mCommandResultController.getLastConnectionPort())
                                .setServer(mSelServer)
                                .build();

                        // The other packages install through a control info built from the last
                        // connection IP and port of the controller and the selected server.
                        // Success marks the login for a retry.
                        if (mAuthAPI.installStation(nasControlInfo, mSelectVolumeNo, mCommandResultController, progressDialogHandler) == true) {
                            reLogin = true;
                        } else {
                            // A null thread field is taken as cancellation. The login ends with
                            // LOGIN_CANCEL instead of showing an install error.
                            if (mStartInstallStationThread == null) { // cancel
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS); // finished...
                                loginStatusListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                return;
                            }

                            showErrorMsg = true;
                        }
                    }
                    // The install stage dialog is closed before any result is reported.
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS); // finished...
                }

                // A null field means the install dialog was cancelled. Its cancel listener has
                // already reported LOGIN_CANCEL, so this thread reports nothing more.
                if (mStartInstallStationThread != null) {
                    if (reLogin == true) {
                        // The already-connected list is cleared so that the retry can try
                        // addresses that were used before the install.
                        mSelServer.cleanAlreadyConnectList();
                        NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                    } else if (showErrorMsg == false) {
                        loginStatusListener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                    } else if (showErrorMsg == true) {
                        String szStationName = getStationNameByPackageName();
                        String szMsg = "";
                        // Error code 104 selects the no-network message. Any other code gives the
                        // generic install failure message, both with the station name inserted.
                        if (mCommandResultController.getErrorCode() == 104) {
                            szMsg = mContext.getResources().getString(R.string.query_installing_station_status_no_network);
                            szMsg = String.format(szMsg, szStationName);
                        } else {
                            szMsg = mContext.getResources().getString(R.string.failed_install_station);
                            szMsg = String.format(szMsg, szStationName);
                        }
                        // retFail is true, so dismissing this alarm ends the login with
                        // LOGIN_CANCEL through the internal listener.
                        alarm(mNASLoginHandlerListener, szMsg, R.string.dismiss, true, mView);
                    }
                }
            }
        };
        mStartInstallStationThread.start();
    }

    /**
     * Same shape as installStation without the volume step. It runs on a new thread, shows the
     * enabling stage, and then retries over UDP, reports success, or shows an error alarm.
     */
    public void enableStation(QBW_LoginStatusListener loginStatusListener) {
        Thread enableStationThread = new Thread() {
            public void run() {
                // For the two file-app packages, both flags stay 0. The result of enableStation is
                // not checked, and LOGIN_SUCCESS is reported.
                int is_Installed = 0;
                int is_Error = 0;
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_STATION); // enabling...
                String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

                if (packageName.equalsIgnoreCase("com.zendavel.qfile") == true
                        || packageName.equalsIgnoreCase("com.zendavel.qfilehd") == true) {
                    // The file-app result is not checked, so these packages always report
                    // LOGIN_SUCCESS afterwards.
                    mAuthAPI.enableStation(mNewSession, mCommandResultController);
                } else {
                    QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                            .setConnectionIp(mCommandResultController.getLastConnectionIP())
                            .setConnectionPort(mCommandResultController.getLastConnectionPort())
                            .setServer(mSelServer)
                            .build();

                    // The other packages send the control info built from the controller's last
                    // connection address, and the return value sets the two flags.
                    if (mAuthAPI.enableStation(nasControlInfo, mCommandResultController) == true) {
                        is_Installed = 1;
                        is_Error = 0;
                    } else {
                        is_Error = 1;
                        is_Installed = 0;
                    }
                }
                // The enabling dialog is closed before either outcome.
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS); // enabling finished...

                // After a successful enable, the login is repeated over UDP with the stored
                // address so a new session is made with the station running.
                if (is_Installed == 1) {
                    mSelServer.cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                } else {
                    if (is_Error == 0) {
                        // enable station success
                        loginStatusListener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                    } else if (is_Error == 1) {
                        // The station name is passed inside an Object array as the format
                        // argument. This gives the same result as passing it directly.
                        String stationName = getStationNameByPackageName();

                        Object[] stationObj = new Object[1];
                        stationObj[0] = stationName;

                        String szMsg = mContext.getResources().getString(R.string.failed_enable_station);
                        szMsg = String.format(szMsg, stationObj);
                        alarm(mNASLoginHandlerListener, szMsg, R.string.dismiss, true, mView);
                    }

                }
            }
        };

        enableStationThread.start();
    }

    /**
     * Starts a thread that first reads the install status. If an install is already under way, the
     * thread waits for it to finish. Otherwise it asks the user on the UI thread to confirm a new
     * install. The listener is also kept in mLoginStatusListener for the install dialog's cancel
     * listener.
     */
    protected void showInstallStationConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        mLoginStatusListener = listener;
        mInstallStationThread = new Thread() {
            boolean reLogin = false;
            boolean showErrorMsg = false;
            int stationStatus = 0;

            public void run() {
                // The status comes from mAuthAPI.getStationInstallStatus using the current
                // controller.
                stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                // Status values 1, 2 and 3 take the waiting branch. Any other first value, 0
                // included, goes to the confirmation dialog.
                if (stationStatus == 1 || stationStatus == 3 || stationStatus == 2) {
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION);

                    // poll the install status until it leaves the pending states
                    do {
                        DebugLog.log("showInstallStationConfirmDlg: " + stationStatus);
                        // The loop keeps reading while the status is 0, 1, 2 or 3 and ends on any
                        // other value. For example, the sequence 3, 3, 5 ends on 5 and leads to a
                        // relogin, while the sequence 3, 4 ends on 4 and leads to an install
                        // error.
                        if (stationStatus == 1 ||
                                stationStatus == 3 || stationStatus == 2 ||
                                stationStatus == 0) {
                            stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                        } else {
                            break;
                        }

                        // Status 5 ends the loop before the status text is updated or the thread
                        // sleeps.
                        if (stationStatus == 5)
                            break;

                        // Refreshes the status line, then waits 3 seconds before the next read. An
                        // exception from the sleep, including an interrupt from the cancel
                        // listener, is swallowed, so the loop keeps polling until the status
                        // leaves those values.
                        try {
                            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS);
                            sleep(3 * 1000);
                        } catch (Exception e) {

                        }
                    } while (true);
                    // Status 5 goes to installStation with reLogin true, which skips the install
                    // and logs in again. Any other final status forces the error branch.
                    if (stationStatus == 5) {
                        reLogin = true;
                        installStation(stationStatus, showErrorMsg, reLogin, listener);
                    } else {
                        showErrorMsg = true;
                        installStation(stationStatus, true, reLogin, listener);
                    }
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS); // finished...
                } else if (mInstallStationThread != null) {
                    boolean isSelectable = false;

                    // The volume can be chosen only when the server reports a firmware version and
                    // QCL_FirmwareParserUtil.validNASFWversion accepts it against "4.2.1". An
                    // empty version skips the check and means no choice.
                    if (!server.getFWversion().isEmpty())
                        isSelectable = QCL_FirmwareParserUtil.validNASFWversion("4.2.1", server.getFWversion());

                    final boolean isSelectable2 = isSelectable;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setMessage(message)
                                    .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The controller is reset before the install so that
                                            // state from the failed login does not carry into it.
                                            mCommandResultController.reset();
                                            dialog.dismiss();

                                            if (isSelectable2)
                                                getVolumeForInstallStation(stationStatus, showErrorMsg, reLogin, listener);
                                            else
                                                installStation(stationStatus, showErrorMsg, reLogin, listener);
                                        }
                                    })
                                    .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Declining the install drops the new session and ends
                                            // the login with LOGIN_CANCEL.
                                            QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                        }
                                    })
                                    .create().show();
                        }
                    });
                }
            }
        };
        mInstallStationThread.start();
    }

    /**
     * Connects through the cloud link. It is used from the chooser, from NASLoginWithTUTK, and
     * from the force-SSL and certificate retries when the address is a loopback or cloud-link
     * name.
     */
    private class doConnectTUTK implements doSelectConnectType{

        LoginServerStatusListener listener = null;

        public doConnectTUTK(LoginServerStatusListener listener){
            super();
            this.listener = listener;

        }
        @Override
        public void connect() {
            // Priority 4 is written only when the server remembers its first priority.
            if(mSelServer.isRememberLoginFirstPriority()){
                mSelServer.setLoginFirstPriority(4);
            }
            // Retry through the myQNAPcloud link (CloudLink, MappedPort)
            QCL_IPInfoItem connectAddr = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, QCL_IPInfoItem.CloudLink, QCL_IPInfoItem.MappedPort, true, false);
            // The placeholder address carries no port and the CloudLink and MappedPort kinds,
            // which the session manager uses to pick the path.
            NASLogin(this.listener, mSelServer, connectAddr);
            // Cleared after NASLogin has already copied the flag into the new controller, so the
            // flag affects only this one attempt.
            mLoginTryTutkOnly = false;
        }

    }

    /**
     * The address passed in is stored but not used in connect(). The login starts with no address,
     * so NASLogin builds one from the server's host information.
     */
    private class doConnectHost implements doSelectConnectType{
        LoginServerStatusListener listener = null;
        String mConnectIP = null;
        public doConnectHost(LoginServerStatusListener listener, String connectIP) {
            super();
            this.mConnectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if(mSelServer.isRememberLoginFirstPriority()){
                mSelServer.setLoginFirstPriority(0);
            }
            // Passing null makes NASLogin take the branch that derives addresses from the server
            // itself.
            NASLogin(this.listener, mSelServer, null);
        }

    }

    /**
     * Starts a login with a default QCL_IPInfoItem. NASLogin treats an item whose getAddress() is
     * empty like no item at all and picks addresses from the server.
     */
    private class doAutoConnect implements doSelectConnectType{

        LoginServerStatusListener listener = null;

        public doAutoConnect(LoginServerStatusListener listener){
            super();
            this.listener = listener;
        }

        @Override
        public void connect() {
            // No priority is recorded for this choice.
            NASLogin(this.listener, mSelServer, new QCL_IPInfoItem());
        }

    }

    /**
     * Asks on the UI thread whether to enable the station. Confirm resets the controller and calls
     * enableStation with the same listener.
     */
    protected void showEnableStationConfirmDlg(LoginServerStatusListener listener, QCL_Server server, String message){
        final LoginServerStatusListener tmplistener = listener;
        final String tmpMessage = message;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setMessage(tmpMessage)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reset clears the failed login's state before the enable
                                // request uses the controller.
                                mCommandResultController.reset();
                                dialog.dismiss();
                                enableStation(tmplistener);
                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On cancel, the pending session is removed from the session
                                // manager before LOGIN_CANCEL is reported with it. The listener
                                // therefore receives a session that is no longer registered.
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                // LOGIN_CANCEL is the result used by every cancel or dismiss path in
                                // this class.
                                tmplistener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }).create();
                dlg.show();
            }
        });

    }
    /**
     * Asks whether to enable the web server. Confirm calls enableWebServer, and Cancel drops the
     * pending session and reports LOGIN_CANCEL.
     */
    protected void showEnableWebServerConfirmDlg(LoginServerStatusListener listener, QCL_Server server, String message){
        final LoginServerStatusListener tmplistener = listener;
        final String tmpMessage = message;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setMessage(tmpMessage)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Unlike the station path, the controller is not reset first.
                                enableWebServer(tmplistener);

                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                tmplistener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }).create();
                dlg.show();
            }
        });

    }

    /**
     * Runs on a new thread: shows the web-server stage, calls mAuthAPI.enableWebServer, closes the
     * stage, then retries over UDP or shows an error alarm that ends with LOGIN_CANCEL.
     */
    public void enableWebServer(final QBW_LoginStatusListener enableWebServerListener) {
        new Thread(){
            @Override
            public void run() {
                // 4 shows the progress bar, 2 dismisses it
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_WEB_SERVER);
                // Passes the same text to the internal listener. That listener rewrites
                // mTextViewConnectionType, which still points at the view of the last connecting
                // dialog rather than at this stage's dialog.
                mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));
                // The request and the retry use new QCL_Server(mSelServer), so the UDP relogin
                // runs against this object and not against mSelServer itself.
                QCL_Server tmpsever = new QCL_Server(mSelServer);
                QCL_NASControlInfo nasControlInfo = (new QCL_NASControlInfo.Builder())
                        .setConnectionIp(mCommandResultController.getLastConnectionIP())
                        .setConnectionPort(mCommandResultController.getLastConnectionPort())
                        .setServer(tmpsever)
                        .build();

                // The result is turned into "1" or "0" and compared as a string. The first value
                // is always overwritten by the call result.
                String requestResultSuccessFlag = "1";
                if(mAuthAPI.enableWebServer(nasControlInfo, mCommandResultController)) {
                    requestResultSuccessFlag = "1";
                }else{
                    requestResultSuccessFlag = "0";
                }
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                // "1" clears the already-connected list and logs in again with the stored address.
                if(requestResultSuccessFlag.equalsIgnoreCase("1")){
                    nasControlInfo.getServer().cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, nasControlInfo.getServer(), mIPInfoItem);
                }else{
                    String tmpMessage = String.format(mContext.getResources().getString(R.string.enable_station_or_server_failed), mContext.getResources().getString(R.string.web_server));
                    alarm(mNASLoginHandlerListener, tmpMessage, R.string.dismiss, true, mView);
                }
            }
        }.start();
    }

    /**
     * Offers to switch the server to SSL after a redirect. OK saves the server, tells the listener
     * through updateServerAsForceSSL, and logs in again at the redirect address.
     */
    protected void showForceSSLRedirectDlg(final LoginServerStatusListener listener, final QCL_Server server){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK path saves the server as SSL and then retries on a new thread so the
                // network call stays off the UI thread. Cancel reports LOGIN_CANCEL only when a
                // listener is given.
                String title = getAppNameByPackageName();
                String message = mContext.getResources().getString(R.string.https_is_enable_on_your_nas);
                QBU_DialogManager.showMessageDialog2(mContext,
                        title,
                        message,
                        false,
                        "",
                        null,
                        mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // copiedServer is the same object as server, so setSSL("1") and
                                // the later changes apply to the caller's server too.
                                QCL_Server copiedServer = server;
                                copiedServer.setSSL("1");
                                QBW_ServerController serverController = new QBW_ServerController(mContext);
                                // The SSL flag is saved before the retry, so the server stays
                                // marked SSL even if the retry fails.
                                serverController.updateServer(copiedServer.getUniqueID(), copiedServer);
                                if(listener!=null){
                                    listener.updateServerAsForceSSL(copiedServer);
                                }

                                copiedServer.cleanAlreadyConnectList();
                                // The redirect address and port are read from the controller now,
                                // before the retry's NASLogin replaces that controller.
                                final String connectIP = mCommandResultController.getRedirectIpAddress();
                                final String connectPort = mCommandResultController.getRedirectPort();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A loopback redirect means the cloud link is in use
                                        if (connectIP.equalsIgnoreCase("127.0.0.1")){
                                            doConnectTUTK myQnapLinkConnector = new doConnectTUTK(mNASLoginHandlerListener);
                                            myQnapLinkConnector.connect();
                                        } else {
                                            // With the automatic port, the redirect address and
                                            // port become an explicit RedirectIP address.
                                            // Otherwise the port is stored as both user-input
                                            // ports and NASLogin chooses the address itself.
                                            if(server.isUseAutoPort()){
                                                QCL_IPInfoItem connectAddr = new QCL_IPInfoItem(connectIP, connectPort, -1, QCL_IPInfoItem.RedirectIP, QCL_IPInfoItem.InternalPort, true, false);
                                                NASLogin(listener, server, connectAddr);
                                            } else {
                                                server.setUserInputInternalPort(connectPort);
                                                server.setUserInputExternalPort(connectPort);
                                                NASLogin(listener, server, null);
                                            }
                                        }

                                    }
                                }).start();

                            }
                        },
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        });
            }
        });
    }

    /**
     * A dialog with only OK, for a certificate message. It reports LOGIN_CANCEL when a listener is
     * given.
     */
    protected void showVerifyCertificateConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // This dialog has only an OK button, so it always ends the login
                                // with LOGIN_CANCEL.
                                if(listener!=null){
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        })
                        .create();
                dlg.show();
            }
        });

    }

    /**
     * After the user accepts a certificate, retries the same kind of connection that failed,
     * judged by comparing lastAddress with the server's DDNS list, external IP, cloud-link names,
     * local IPs and host, in that order.
     */
    protected void showVerifyCertificateConfirmDlgV2(final LoginServerStatusListener listener, final QCL_Server server, final String message, final String lastAddress){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // copiedServer is the caller's server object, so the pass flag and the cleared
                // list stay on it.
                QCL_Server copiedServer =  server;
                String title = getAppNameByPackageName();
                QBU_DialogManager.showMessageDialog2(mContext, title, message, false,
                        "",
                        null,
                        mContext.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCommandResultController.setErrorCode(2);
                                // The already-connected list is cleared so the retry can try
                                // addresses that failed the certificate check. The pass flag is
                                // set, and any certificate kept before is dropped, so the retry
                                // keeps the certificate that the user has just accepted.
                                copiedServer.cleanAlreadyConnectList();
                                copiedServer.setSslCertificatePass(true);
                                CertificateHelper.removeCertification(copiedServer.getUniqueID(), mContext);
                                // The order of the checks matters: an address found in the DDNS
                                // list wins even if it also equals the external IP or the host.
                                if(copiedServer.containsDDNS(lastAddress)){
                                    doConnectDDNS ddnsConnector = new doConnectDDNS(mNASLoginHandlerListener, lastAddress);
                                    ddnsConnector.connect();
                                }else if(lastAddress.equals(copiedServer.getExternalIP())){
                                    doConnectExternal externalConnector = new doConnectExternal(mNASLoginHandlerListener, lastAddress);
                                    externalConnector.connect();
                                }else if ((lastAddress.equalsIgnoreCase("127.0.0.1") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link_retry")) && buildOemType == 1){
                                    doConnectTUTK tutkConnector = new doConnectTUTK(mNASLoginHandlerListener);
                                    tutkConnector.connect();
                                }else if(!lastAddress.isEmpty()){
                                    boolean establishLocalConnect = false;
                                    Map localIPDic = copiedServer.getLocalIP();
                                    Iterator localIPItemInterator = localIPDic.entrySet().iterator();
                                    Map.Entry localIPModal;
                                    while (localIPItemInterator.hasNext()){
                                        localIPModal = (Map.Entry)localIPItemInterator.next();
                                        if(lastAddress.equals(localIPModal.getValue())){
                                            doConnectLanIP localIPConnector= new doConnectLanIP(mNASLoginHandlerListener, lastAddress);
                                            localIPConnector.connect();
                                            establishLocalConnect = true;
                                            break;
                                        }
                                    }
                                    // When no local IP matched, an address equal to the host
                                    // retries by host, and any other non-empty address retries
                                    // with automatic selection.
                                    if(establishLocalConnect) return;

                                    if (lastAddress.equals(copiedServer.getHost())){
                                        doConnectHost hostConnector = new doConnectHost(mNASLoginHandlerListener, lastAddress);
                                        hostConnector.connect();
                                    }else{
                                        doAutoConnect autoConnector = new doAutoConnect(mNASLoginHandlerListener);
                                        autoConnector.connect();
                                    }
                                }else{
                                    doAutoConnect autoConnector = new doAutoConnect(mNASLoginHandlerListener);
                                    autoConnector.connect();
                                }

                            }
                        },
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        });
            }
        });

    }
    /**
     * Same acceptance steps as showVerifyCertificateConfirmDlgV2, but it retries with the exact
     * address item of the failed attempt, or with automatic selection when that item is null.
     */
    protected void showVerifyCertificateConfirmDlgV3(final LoginServerStatusListener listener, final QCL_Server server, final String message, final QCL_IPInfoItem lastAddress){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCL_Server copiedServer =  server;
                String title = getAppNameByPackageName();
                QBU_DialogManager.showMessageDialog2(mContext, title, message, false,
                        "",
                        null,
                        mContext.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copiedServer.cleanAlreadyConnectList();
                                copiedServer.setSslCertificatePass(true);
                                CertificateHelper.removeCertification(copiedServer.getUniqueID(), mContext);
                                // Reusing the original item keeps its address kind and port, so
                                // the retry goes to the same place that failed the certificate
                                // check.
                                if(lastAddress != null){
                                    NASLogin(listener, copiedServer, lastAddress);
                                } else {
                                    doAutoConnect autoConnector = new doAutoConnect(mNASLoginHandlerListener);
                                    autoConnector.connect();
                                }
                            }
                        },
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Asks the user to confirm two-step verification before a station can be enabled or installed.
     * Confirm sets error code 49 on the controller and opens the code dialog with an empty
     * password.
     */
    private void show2StepBeforeEnableInstallConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.two_step_verification))
                        .setMessage(String.format(mContext.getResources().getString(R.string.confirm_two_step_enable_install_station_msg), getStationNameByPackageName()))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The code is set on the current controller, which is then
                                // cancelled again as soon as show2StepVerificationDlg runs.
                                mCommandResultController.setErrorCode(49);
                                show2StepVerificationDlg(listener, server, "");
                                dialog.dismiss();
                            }
                        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(listener!=null){
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        }).create();
                dlg.show();
            }
        });

    }





	/**
	 * Stops the current attempt and opens the code dialog on the UI thread. Login sends the code
	 * through NASLoginWithTwoStepVerification, "another way" offers email or a security question,
	 * and Cancel reports LOGIN_CANCEL.
	 */
	protected void show2StepVerificationDlg(final LoginServerStatusListener listener, final QCL_Server server,
											final String password) {
		// The attempt is cancelled and its thread interrupted before the dialog opens.
		// NASLoginWithTwoStepVerification later clears the cancel flag again before sending the
		// code.
		if (mCommandResultController != null)
			mCommandResultController.cancel();
		if (mLoginThread != null)
			mLoginThread.interrupt();
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		// Clearing this flag has no effect elsewhere, because nothing else reads it.
		if (isFirstTryTwoStep)
			isFirstTryTwoStep = false;

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(
						R.layout.qbu_login_dialog_two_step_verification, null);

				// A code or credential dialog already open in mEditDialog is closed, so only one
				// of them is shown.
				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(layout);
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
				mEditTextSecurityCode = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput);

				// The hint appears when the server has remember-password set to "1".
				if (server.getDoRememberPassword().equals("1"))
					((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.VISIBLE);
				else
					((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.GONE);

				// Tells the caller that verification input is shown. The Login button later sends
				// false, while Cancel sends no false notice.
				if (null != listener)
					listener.notifyTwoStepVerification(true);

				Button buttonLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				buttonLogin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String strAlarmText = "";
						boolean bAllHasValue = true;
						String code = "";

						// An empty code is allowed and sent as "". Only a missing input view
						// blocks the request and shows an alarm instead.
						if (mEditTextSecurityCode != null) {
							if (String.valueOf(mEditTextSecurityCode.getText()).length() > 0) {
								code = String.valueOf(mEditTextSecurityCode.getText());
							}
						} else {
							bAllHasValue = false;
							strAlarmText = mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n";
						}

						// verifyBy 1 makes the request send the text as a security code.
						if (bAllHasValue) {
							NASLoginWithTwoStepVerification(listener, server, password, code, 1);
						} else {
							alarm(listener, strAlarmText,
									R.string.confirm,
									false, mView);
						}

						// The keyboard is hidden and the dialog closed whether the request started
						// or the alarm was shown.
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
						// The counts are strings parsed as integers. When the count reaches the
						// limit, for example 3 of 3, only the "maximum reached" alarm is shown and
						// no other way is offered.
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

						// Value 1 asks for confirmation and then emails a code. Value 2 closes
						// this dialog and fetches the security question. Any other value does
						// nothing, and the button is hidden for those values anyway.
						if (mCommandResultController.getLostPhone() == 1) {
							// Send a security code by email
							DebugLog.log("sendSecurityCodeByMail");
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
							// The question is fetched on a worker thread, which opens the question
							// dialog when it gets an answer and shows an alarm ending the login
							// when it does not.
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
				// The button that opens the authenticator app is shown only when QCL_HelperUtil
				// finds that package installed.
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

				// Cancel reports LOGIN_CANCEL before closing the dialog and does not notify that
				// verification input ended.
				Button buttonCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext,
								mEditTextSecurityCode.getWindowToken());
						if (listener != null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						mEditDialog.dismiss();
					}
				});
				mEditDialog.show();

				// The dialog is widened after show(), because the window layout set here applies
				// to a shown dialog. A failure is logged and the default width kept.
				try {
					int width, height;
					int columnSize = QCL_ScreenUtil
							.getScreenWidth((Activity) mContext);
					// 80 percent of the screen width, with integer math. For example, 1080 pixels
					// gives 1080 * 8 / 10 = 864.
					width = columnSize * 8 / 10; // 80%
					height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mEditDialog.getWindow().setLayout(width, height);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
	}

	/**
	 * Stops the current attempt like the code dialog does, then shows the security-question
	 * dialog. Login sends the answer with verifyBy 0, Back returns to the code dialog, and Cancel
	 * reports LOGIN_CANCEL.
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

				// The question view's layout text is used as the format string, so
				// securityQuestion appears only where that text has a placeholder. When the
				// question is empty, the layout text is kept as it is.
				DebugLog.log("securityQuestion = " + securityQuestion);
				// Insert the security question into the TextView's text
				String strTVSecurityQuestion = String.format(
						mTextViewSecurityQuestion.getText().toString(),
						securityQuestion);
				if (mTextViewSecurityQuestion != null && securityQuestion.length() > 0) {
					mTextViewSecurityQuestion.setText(strTVSecurityQuestion);
				}

				mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);

				Button buttonLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				buttonLogin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the answer is checked, so an error alarm shows
						// with no dialog behind it.
						if (mEditDialog != null)
							mEditDialog.dismiss();

						String strAlarmText = "";
						boolean bAllHasValue = true;
						String answer = "";

						// As with the code, an empty answer is sent as "". Only a missing input
						// view counts as a failure.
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

						// verifyBy 0 makes the request store the text as a security answer rather
						// than a code.
						if (bAllHasValue) {
							NASLoginWithTwoStepVerification(listener, server, password, answer, 0);
						} else {
							// This limit check runs only on the failure branch, that is, when the
							// answer view is missing. When the limit is reached, the user is sent
							// back to the code dialog instead of seeing an alarm.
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
								return;
							}
							alarm(listener, strAlarmText, R.string.confirm, false, mView);
						}
					}
				});

				// Back returns to the code dialog. show2StepVerificationDlg cancels the controller
				// again, which the next request undoes.
				Button buttonBack = (Button) mEditDialog.findViewById(R.id.button_Back);
				buttonBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mEditDialog != null)
							mEditDialog.dismiss();
						show2StepVerificationDlg(listener, server, password);
					}
				});

				// Cancel hides the keyboard, reports LOGIN_CANCEL and then closes the dialog.
				Button buttonCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext,
								mEditTextSecurityAnswer.getWindowToken());
						if (listener != null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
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

	/**
	 * Error choice after wrong credentials in app-login mode. Without Qid it offers only "modify
	 * NAS info"; with Qid it adds Qid sign-in.
	 */
	protected void showLoginUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew,
													 final boolean showQID) {
		// The message is built on the calling thread. With Qid, two strings are joined with
		// "<br>", and showQID is passed on to showChoiceDialog.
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
				// The list indexes match the switch below: 0 edits the NAS info, giving
				// LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, and 1, offered only with QID, signs in with
				// QID, giving LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN.
				CharSequence[] choiceFinal = (showQID) ? (choice2) : (choice1);

				QBU_DialogManager.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
						errorMsg, showQID, choiceFinal, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each choice gets a new session holding only this server, not
								// mNewSession.
								QCL_Session newLoginSession = new QCL_Session();
								newLoginSession.setServer(serverNew);
								switch (which) {
									case 0:
										if (listener != null)
											listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newLoginSession, mCommandResultController);
										break;
									case 1:
										if (listener != null)
											listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newLoginSession, mCommandResultController);
										break;
								}
							}
						}, new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// This runs on every key event and returns false, so one back
								// press may call loginFinished(LOGIN_CANCEL) more than once before the
								// dialog closes.
								if (listener != null)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								return false;
							}
						}, false, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel( DialogInterface dialog) {
								if (listener != null)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
			}
		});
	}

	/**
	 * Offers "other connection", which opens the connection chooser, or "edit user and password",
	 * which opens the credential dialog.
	 */
	protected void showConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The item order fixes the indexes tested in the click switch: 0 for the chooser
				// and 1 for the credential dialog.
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
						// Only the back key's release closes the dialog and reports LOGIN_CANCEL;
						// returning true stops the default cancel, so onCancel does not report it a
						// second time for the same press.
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							if (listener != null)
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							return true;
						}

						return false;
					}
				});

				// Runs when the dialog is cancelled by a route other than the Back release handled
				// above, and also reports LOGIN_CANCEL.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (listener != null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});

				try {
					builder.create().show();
				} catch (Exception ex) {
					DebugLog.log("Exception: " + ex.toString());
				}
			}
		});
	}

    /**
     * Asks on the UI thread whether to reconnect using mNewIP. Yes logs in again at that address;
     * No either offers the connection chooser or reports LOGIN_FAIL; Back reports LOGIN_CANCEL.
     * mContext must be an Activity, because of the cast.
     */
    protected void showIPchangeDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            // Builds the dialog on the UI thread. The message inserts mNewIP through the resource
            // format.
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The new address is saved on the server only when the packet
                                // handler still marks it as new. A server where isQGenie is true
                                // keeps it as the external IP, and others add it to the local IP
                                // map under itself as key.
                                dialog.dismiss();
                                //new IP
                                if (mUseNewIP && !mNewIP.equals("")) {
                                    if (serverNew.isQGenie()) {
                                        serverNew.setExternalIP(mNewIP);
                                    } else {
                                        serverNew.getLocalIP().put(mNewIP, mNewIP);
                                    }
                                }
                                // Clears the lists of addresses tried before, so NASLogin does not
                                // skip them on the retry.
                                serverNew.cleanLoginRelatedList();
                                //use the user-input port unless automatic port is enabled
                                QCL_IPInfoItem selectedConnection =
                                        !mSelServer.isUseAutoPort() ? serverNew.isQGenie()
                                                ? new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputExternalPort(), -1, QCL_IPInfoItem.WANIP, QCL_IPInfoItem.ExternalPort, true, true)
                                                : new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, true)
                                                : serverNew.isQGenie()
                                                ? new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, QCL_IPInfoItem.WANIP, QCL_IPInfoItem.ExternalPort, true, false)
                                                : new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false);
                                // The address kind follows the server: WAN with the external port
                                // when isQGenie is true, LAN with the internal port otherwise.
                                // Without the automatic port, the user-input port is used and the
                                // last flag is true. For example, a manual-port non-QGenie server
                                // gets a LAN item with its user internal port.
                                NASLogin(listener, serverNew, selectedConnection);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining turns off the new-IP flag, but mNewIP keeps its value.
                                mUseNewIP = false;
                                dialog.dismiss();
                                // Declining the new IP only offers the connection chooser when the
                                // server has more than one candidate connection; with one or none,
                                // login ends at once with LOGIN_FAIL.
                                if (serverNew.getConnectList().size() > 1) {
                                    showSelectConnectDlg(listener, serverNew);
                                } else {
                                    //Login Result
                                    listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                }
                            }
                        });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is handled only on ACTION_UP, so one press reports LOGIN_CANCEL
                        // once, not once for the down event and again for the up event.
                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            //Login Result
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });

                try {
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });

    }
    /**
     * Opens the credential dialog with no title and a connector to run after saving. It reports
     * through a new LoginServerStatusListener, which forwards to mLoginListener.
     */
    protected void showEditUserPsDlg(doSelectConnectType select) {
        showEditUserPsdDlg(new LoginServerStatusListener(), select, mSelServer, false);
    }
    /**
     * Opens the titled credential dialog without a connector, so saving starts an
     * automatic-address login.
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final QCL_Server server) {
        showEditUserPsdDlg(listener, null, server, true);
    }
    /**
     * Builds the credential dialog on the UI thread. The fields are filled from mSelServer, not
     * from the server argument, and OK saves the new credentials and logs in again.
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final doSelectConnectType select, final QCL_Server server, final boolean showTitle) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater2 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflate the layout from XML and return the root View object.
                final View myview2 = inflater2.inflate(R.layout.qbu_edit_user_pwd_dialog, null);

                // Closes any open verification or credential dialog so that mEditDialog holds only
                // this one.
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mEditDialog.setContentView(myview2);

                // The input views are kept in fields so the OK listener reads the text typed at
                // click time.
                mUserNameEditText = (EditText) mEditDialog.findViewById(R.id.editText_username);
                mUserPasswordEditText = (EditText) mEditDialog.findViewById(R.id.editText_userpassword);

                Button okButton = (Button) mEditDialog.findViewById(R.id.btn_ok);
                if (!showTitle) {
                    TextView title = (TextView) mEditDialog.findViewById(R.id.title);
                    View titleLine = (View) mEditDialog.findViewById(R.id.titleLine);
                    if (title != null) title.setVisibility(View.GONE);
                    if (titleLine != null) titleLine.setVisibility(View.GONE);
                }
                final CheckBox checkBoxRememberPassword =
                        (CheckBox) mEditDialog.findViewById(R.id.checkBox_RememberPassword);
                // The remember checkbox starts from mSelServer's flag "1". The password box starts
                // empty, so the user must type the password again.
                boolean doRemember = mSelServer.getDoRememberPassword().equals("1");
                checkBoxRememberPassword.setChecked(doRemember);
                mUserNameEditText.setText(mSelServer.getUsername());
                mUserPasswordEditText.setText("");
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        boolean parseOk = true;
                        String username = "";
                        String password = "";
                        String errorString = "";
                        // The username must not be empty. The password may be empty, and only a
                        // missing password view counts as an error.
                        if (mUserNameEditText != null && String.valueOf(mUserNameEditText.getText()).length() > 0) {
                            username = String.valueOf(mUserNameEditText.getText());
                        } else {
                            parseOk = false;
                            errorString = mContext.getResources().getString(R.string.no_username) + "\n";
                        }
                        // An empty password box gives the password "".
                        if (mUserPasswordEditText != null) {
                            // an empty password is allowed
                            if (String.valueOf(mUserPasswordEditText.getText()).length() > 0) {
                                password = String.valueOf(mUserPasswordEditText.getText());
                            }
                        } else {
                            parseOk = false;
                            errorString += mContext.getResources().getString(R.string.no_password) + "\n";
                        }


                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());

                        // The dialog closes before the input is checked, so after an error alarm
                        // the user has to open it again.
                        mEditDialog.dismiss();
                        if (parseOk) {

                            // The credentials and remember flag go on mSelServer. The stored copy
                            // from getServerByUniqueID receives only the username and password
                            // before it is saved.
                            mSelServer.setUsername(username);
                            mSelServer.setPassword(password);
                            boolean saveCHeck = checkBoxRememberPassword != null ? checkBoxRememberPassword.isChecked() : false;
                            mSelServer.setRememberPassword(saveCHeck ? "1" : "0");
                            // Saving through QBW_ServerController keeps the new credentials if the
                            // app restarts, even if the next login fails.
                            QBW_ServerController mServerController = new QBW_ServerController(mContext);
                            QCL_Server tmp = mServerController.getServerByUniqueID(mSelServer.getUniqueID());
                            tmp.setUsername(username);
                            tmp.setPassword(password);
                            mServerController.updateServer(mSelServer.getUniqueID(), tmp);
                            if(mCommandResultController != null) {
                                // The reset and cleared lists make the retry start without the
                                // failed attempt's error state or tried addresses.
                                mCommandResultController.reset();
                            }
                            mSelServer.cleanLoginRelatedList();
                            // A chooser entry resumes that connection choice. Otherwise the login
                            // starts with automatic address selection.
                            if(select != null) {
                                select.connect();
                            } else {
                                NASLogin(listener, mSelServer, new QCL_IPInfoItem());
                            }
                        } else {
                            alarm(listener, errorString, R.string.confirm, false, mView);
                        }

                    }
                });

                Button cancelButton = (Button) mEditDialog.findViewById(R.id.btn_cancel);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        // Cancel only closes the dialog and reports no login result, unlike Back,
                        // which reports LOGIN_CANCEL.
                        mEditDialog.cancel();
                    }
                });


                mEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });
                mEditDialog.show();
            }
        });

    }
    /**
     * Public entry that records the caller's listener and opens the chooser, which reports through
     * the internal listener.
     */
    public void showSelectConnectDlg(final QBW_LoginStatusListener listener, final QCL_Server myserver) {
        mLoginListener = listener;
        showSelectConnectDlg(mNASLoginHandlerListener, myserver);
    }
    /**
     * Clears the connector map before createConnectionDialog rebuilds it, so the row positions
     * match the new list.
     */
    protected void showSelectConnectDlg(final LoginServerStatusListener listener, final QCL_Server myserver) {
        mSelectMap.clear();
        mSelServer = myserver;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                createConnectionDialog();

            }
        });
    }
    /**
     * Suggests signing in with a Qid after a failure. The message joins two strings with "<br>"
     * and the choice dialog gets true for the flag that showQID carries elsewhere.
     */
    protected void showQidLoginConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        String msg = mContext.getResources().getString(R.string.qid_suggest_to_login_message) + "<br>"
                + mContext.getResources().getString(R.string.what_is_qid);
        final String errorMsg = msg;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                CharSequence[] items = {
                        mContext.getResources().getString(R.string.yes),
                        mContext.getResources().getString(R.string.no)
                };

                // The two items are yes and no, in that order, which fixes indexes 0 and 1 in the
                // switch below.
                QBU_DialogManager.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
                        errorMsg, true, items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);
                                // Index 0 is "yes" and reports LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN
                                // with a fresh session for serverNew. Index 1 is "no" and falls
                                // back to the error path chosen by mLaunchFrom (2 edit, 1 app
                                // login, 3 manual login, else generic).
                                switch (which) {
                                    case 0:
                                        if (listener != null) {
                                            listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                                        }
                                        break;
                                    case 1:
                                        if (mLaunchFrom == 2) {
                                            DebugLog.log("FROM_EDIT_SERVER");
                                            showEditModeConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == 1) {
                                            DebugLog.log("FROM_APP_LOGIN");
                                            showAPPLoginConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == 3) {
                                            DebugLog.log("FROM_MANUAL_LOGIN");
                                            // Manual login reports LOGIN_FAIL on mNewSession, after
                                            // pointing the session at mSelServer.
                                            mNewSession.setServer(mSelServer);
                                            listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                        } else {
                                            showConnectErrorDlg(listener, mSelServer);
                                        }
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // This key listener reports LOGIN_CANCEL for every key event, not
                                // only Back, and returns false so the dialog still handles the key
                                // as usual.
                                if (listener != null) {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                                return false;
                            }
                        }, false,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null) {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        });

            }
        });
    }
    /**
     * Tells the user the Qid token has expired. OK reports LOGIN_FAIL_TOKEN_EXPIRED with a new
     * session for the server, and Cancel falls back to the error path of the launch mode.
     */
    protected void showTokenExpiredConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.qid_expired);
                // The message inserts the nickname that QCL_CloudUtil.getNickInfo returns for
                // mSelServer's Qid.
                builder.setMessage(String.format(mContext.getResources().getString(R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(mContext, mSelServer.getQid())));
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (listener != null) {
                            listener.loginFinished(LOGIN_FAIL_TOKEN_EXPIRED, session, mCommandResultController);
                        }
                    }
                });

                // Cancel uses the same launch-mode fallback as the Qid suggestion dialog: 2 edit
                // mode, 1 app login, 3 LOGIN_FAIL, and otherwise the generic connect error.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mLaunchFrom == 2) {
                            DebugLog.log("(Alex)FROM_EDIT_SERVER");
                            showEditModeConnectErrorDlg(listener, mSelServer);
                        } else if (mLaunchFrom == 1) {
                            DebugLog.log("(Alex)FROM_APP_LOGIN");
                            showAPPLoginConnectErrorDlg(listener, mSelServer);
                        } else if (mLaunchFrom == 3) {
                            DebugLog.log("(Alex)FROM_MANUAL_LOGIN");
                            mNewSession.setServer(mSelServer);
                            // all server is unable connect
                            listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                        } else {
                            showConnectErrorDlg(listener, mSelServer);
                        }

                    }
                });

                // Shown only while the Activity is not finishing, so no result is reported if it
                // is not shown.
                mQidSuggestLoginDialog = builder.create();
                if (!((Activity) mContext).isFinishing()) {
                    mQidSuggestLoginDialog.show();
                }
            }
        });
    }
    /**
     * One-button dialog for a cloud sign-in server error. OK ends the login with LOGIN_CANCEL.
     */
    protected void showCloudServerErrorConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.qid_signin_failed_server_error);
                builder.setMessage(mContext.getResources().getString(R.string.qid_signin_failed_server_error_message));
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // A session is built here, but the listener receives mNewSession with
                        // LOGIN_CANCEL.
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (listener != null) {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    }
                });

                mQidSuggestLoginDialog = builder.create();
                if (!((Activity) mContext).isFinishing()) {
                    mQidSuggestLoginDialog.show();
                }
            }
        });
    }

    /**
     * Custom connection-error dialog for app-login mode, with "other connection" and "modify"
     * buttons. Wake-on-LAN is added for one package when the server has extra MACs. "Save anyway"
     * is hidden.
     */
    protected void showAPPLoginConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    View createKV = mInflater.inflate(R.layout.qbu_widget_login_error_dialog, null);

                    /**
                     * show error messages
                     */
                    TextView textView_error_info;
                    textView_error_info = (TextView) createKV.findViewById(R.id.textView_error_info);
                    textView_error_info.setText(R.string.connect_fail_recommend_you_use_other_connection);

                    /**
                     * Use Other Connection
                     */
                    Button button_use_other_connection;
                    // Closes this dialog and opens the connection chooser for the same server.
                    button_use_other_connection = (Button) createKV.findViewById(R.id.button_UseOtherConnection);
                    button_use_other_connection.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLoginErrorAlertDlg.dismiss();
                            showSelectConnectDlg(listener, serverNew);
                        }
                    });

                    /**
                     * Modify
                     */
                    Button button_modify;
                    // Modify reports one of two edit codes, chosen by mIsUserNamePasswordError,
                    // with a new session holding the server.
                    button_modify = (Button) createKV.findViewById(R.id.button_Modify);
                    button_modify.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLoginErrorAlertDlg.dismiss();
                            QCL_Session session = new QCL_Session();
                            session.setServer(serverNew);
                            if (listener != null) {
                                if (mIsUserNamePasswordError)
                                    listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                                else
                                    listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, session, mCommandResultController);
                            }
                        }
                    });

                    /**
                     * Save anyway
                     */
                    Button button_save_anyway;
                    // Hidden in app-login mode, so a failed server cannot be saved from here.
                    button_save_anyway = (Button) createKV.findViewById(R.id.button_Save_anyway);
                    button_save_anyway.setVisibility(View.GONE); // APP Mode
                                                                 // don't
                                                                 // allow to save
                                                                 // when login
                                                                 // failed.

                    /**
                     * Connect error dialog build
                     */
                    AlertDialog.Builder AlertDLG = new AlertDialog.Builder(mContext);
                    // Not cancelable, so Back goes through the key listener only.
                    AlertDLG.setTitle(R.string.connection_failure);
                    AlertDLG.setCancelable(false);
                    // The listener tests only the key code, not the action, so the down and the up
                    // event of one Back press can each dismiss and report LOGIN_CANCEL.
                    AlertDLG.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            DebugLog.log("onKey() called");
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                            return false;
                        }
                    });
                    // Reports without a listener null check, unlike the key listener.
                    AlertDLG.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    });
                    // The Wake-on-LAN button appears for one package only, and only when the
                    // server has a non-empty MAC list.
                    if (QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qmanager")) {
                        if (serverNew != null && serverNew.getMacList() != null && serverNew.getMacList().size() > 0) {
                            Button button_WOL;
                            button_WOL = (Button) createKV.findViewById(R.id.button_WOL);
                            button_WOL.setText(R.string.wol);
                            button_WOL.setVisibility(View.VISIBLE);
                            button_WOL.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The list holds the bytes of MAC0 followed by the bytes
                                        // of each MAC in getMacList, so a list of two extra MACs
                                        // gives three entries.
                                        final ArrayList<byte[]> macList = new ArrayList<byte[]>();
                                        macList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMAC0()));
                                        for (int i = 0; i < serverNew.getMacList().size(); i++) {
                                            DebugLog.log("mac " + i + " = " + serverNew.getMacList().get(i));
                                            macList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMacList().get(
                                                    i)));
                                            DebugLog.log("macList = " + macList.get(i));
                                        }
                                        // The packets are sent from a new thread, off the UI
                                        // thread.
                                        Thread WOLThread = new Thread(new Runnable() {
                                            public void run() {
                                                QCL_WakeOnLan mQNAPWoL = new QCL_WakeOnLan();
                                                // Five rounds of two wakeUp calls send the whole
                                                // list ten times.
                                                for (int i = 0; i < 5; i++) {
                                                    DebugLog.log("start " + i);
                                                    mQNAPWoL.wakeUp(macList);
                                                    mQNAPWoL.wakeUp(macList);
                                                    DebugLog.log("End " + i);
                                                }
                                                DebugLog.log("It Work!! :" + macList);
                                            }
                                        });

                                        WOLThread.start();
                                        // The dialog closes right after the thread starts, and no
                                        // login result is reported for this choice.
                                        mLoginErrorAlertDlg.dismiss();
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }

                                }
                            });
                        }
                    }
                    // The dialog is kept in mLoginErrorAlertDlg so the button listeners above can
                    // dismiss it.
                    mLoginErrorAlertDlg = AlertDLG.setView(createKV).create();
                    if (!((Activity) mContext).isFinishing()) {
                        mLoginErrorAlertDlg.show();
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Error choice for relogin mode. It is called from the login thread in NASLogin, which passes
     * false, so there only the relogin item, which opens the credential dialog, is offered.
     */
    protected void showReloginErrorDialog(final LoginServerStatusListener listener, final QCL_Server serverNew,
            boolean showQID) {
        // The item arrays fix the indexes tested below: 0 opens the credential dialog and 1,
        // present only with Qid, asks for Qid sign-in.
        CharSequence[] modifyItem = { mContext.getResources().getString(R.string.str_relogin_btn), };
        CharSequence[] modifyItemWithQbox = { mContext.getResources().getString(R.string.edit_user_pwd),
                mContext.getResources().getString(R.string.qid_signin), };
        String error_msg = null;
        CharSequence[] items = null;

        // With Qid the message joins two strings with "<br>"; without it the plain relogin message
        // is used.
        if (showQID) {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
            items = modifyItemWithQbox;
        } else {
            error_msg = mContext.getResources().getString(R.string.str_relogin_msg);
            items = modifyItem;
        }
        try {
            QBU_DialogManager.showChoiceDialog(mContext, mContext.getResources().getString(R.string.str_relogin_title),
                    error_msg, showQID, items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 opens the credential dialog, index 1 reports
                            // LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN with a new session.
                            switch (which) {
                                case 0: {
                                    showEditUserPsdDlg(listener, serverNew);
                                }
                                    break;
                                case 1:
                                    QCL_Session session = new QCL_Session();
                                    session.setServer(serverNew);
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                                    break;
                            }
                        }
                    }, new DialogInterface.OnKeyListener() {
                        // Returns false and reports LOGIN_CANCEL on any key event, so one press
                        // can report more than once.
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return false;
                        }
                    }, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    });
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    /**
     * Generic wrong-credential choice, used when the launch mode is not 1, 2, 3 or 5. The item
     * indexes work as in showReloginErrorDialog.
     */
    protected void showUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew,
            boolean showQID) {
        CharSequence[] modifyItem = { mContext.getResources().getString(R.string.edit_user_pwd), };
        CharSequence[] modifyItemWithQbox = { mContext.getResources().getString(R.string.edit_user_pwd),
                mContext.getResources().getString(R.string.qid_signin), };
        String error_msg = null;
        CharSequence[] items = null;

        // showQID selects both the message and the item list.
        if (showQID) {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
            items = modifyItemWithQbox;
        } else {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password);
            items = modifyItem;
        }
        try {
            QBU_DialogManager.showChoiceDialog(mContext,
                    mContext.getResources().getString(R.string.connection_failure), error_msg, showQID, items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    showEditUserPsdDlg(listener, serverNew);
                                }
                                    break;
                                case 1:
                                    QCL_Session session = new QCL_Session();
                                    session.setServer(serverNew);
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                                    break;
                            }
                        }
                    }, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return false;
                        }
                    }, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    });
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    /**
     * Tells the user that guest access is turned off on the device. OK ends with LOGIN_CANCEL.
     */
    protected void showQGenieGuestErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder AlertDLG = new AlertDialog.Builder(mContext);
                AlertDLG.setTitle(mContext.getResources().getString(R.string.connection_failure))
                        .setMessage(
                                mContext.getResources().getString(R.string.guest_access_has_been_disabled_on_this_qgenie))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });
                // Reports LOGIN_CANCEL on any key event and dismisses only for Back, returning
                // false so the dialog still handles the key.
                AlertDLG.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            dialog.dismiss();

                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);

                        return false;
                    }
                });
                AlertDialog alert = AlertDLG.create();
                alert.show();
            }
        });

    }

    /**
     * Wrong-credential choice for edit mode. The item list depends on showQID and on whether the
     * app is the mail package, which gets no "save this connection" item.
     */
    protected void showEditModeUsernamePasswordErrorDlg(final LoginServerStatusListener listener,
            final QCL_Server serverNew, final boolean showQID) {
        // The package name decides whether saving a failed connection is offered.
        String app_name = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        CharSequence[] modifyItem = { mContext.getResources().getString(R.string.edit_this_connect), };
        CharSequence[] modifyItemWithSave = { mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.save_this_connection), };
        CharSequence[] modifyItemWithQbox = { mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.qid_signin), };
        CharSequence[] modifyItemWithSaveAndQbox = { mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.qid_signin),
                mContext.getResources().getString(R.string.save_this_connection), };
        String error_msg = null;
        CharSequence[] items = null;

        if (showQID) {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
        } else {
            error_msg = mContext.getResources().getString(R.string.incorrect_username_or_password);
        }

        // The mail package gets only edit and, with Qid, Qid sign-in. Every other package also
        // gets a save item at the end of the list.
        if (!app_name.equalsIgnoreCase("com.zendavel.qmail")) {
            if (showQID)
                items = modifyItemWithSaveAndQbox;
            else
                items = modifyItemWithSave;
        } else {
            if (showQID) {
                items = modifyItemWithQbox;
            } else
                items = modifyItem;
        }

        // Built directly by the calling thread, without runOnUiThread.
        QBU_DialogManager.showChoiceDialog(mContext,
                mContext.getResources().getString(R.string.connection_failure), error_msg, showQID, items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        // An index means different things depending on showQID. Without Qid, 1 is
                        // "save anyway". With Qid, 1 is Qid sign-in and 2 is "save anyway". For
                        // the mail package without Qid, index 1 is not offered.
                        if (!showQID) {
                            switch (which) {
                                case 0:
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                                    break;
                                case 1:
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
                                    break;
                            }
                        } else {
                            switch (which) {
                                case 0:
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                                    break;
                                case 1:
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                                    break;
                                case 2:
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
                                    break;
                            }
                        }

                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        return false;
                    }
                }, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });
    }

    /**
     * Connection-error dialog for edit mode. "Other connection" is hidden, Modify reports an edit
     * code, and "Save anyway", hidden for the mail package, reports LOGIN_SAVE_ANYWAY.
     */
    protected void showEditModeConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                View createKV = mInflater.inflate(R.layout.qbu_widget_login_error_dialog, null);

                /**
                 * show error messages
                 */
                TextView textView_error_info;
                textView_error_info = (TextView) createKV.findViewById(R.id.textView_error_info);
                textView_error_info.setText(R.string.connect_fail_try_again);

                /**
                 * Use Other Connection
                 */
                Button button_use_other_connection;
                button_use_other_connection = (Button) createKV.findViewById(R.id.button_UseOtherConnection);
                // In edit mode the user fixes the entry rather than trying another address, so
                // this button is removed.
                button_use_other_connection.setVisibility(View.GONE);

                /**
                 * Modify
                 */
                Button button_modify;
                button_modify = (Button) createKV.findViewById(R.id.button_Modify);
                button_modify.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        QCL_Session session = new QCL_Session();
                        session.setServer(serverNew);
                        if (listener != null) {
                            if (mIsUserNamePasswordError)
                                listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                            else
                                listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, session, mCommandResultController);
                        }
                    }
                });
                String app_name = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                button_modify.setText(R.string.edit_this_connect);

                /**
                 * Save Anyway
                 */
                Button button_save_anyway;
                button_save_anyway = (Button) createKV.findViewById(R.id.button_Save_anyway);
                // The mail package cannot save a failed connection, so the button is hidden and
                // gets no listener.
                if (app_name.equalsIgnoreCase("com.zendavel.qmail")) {
                    button_save_anyway.setVisibility(View.GONE);
                } else {
                    button_save_anyway.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mLoginErrorAlertDlg.dismiss();
                            QCL_Session session = new QCL_Session();
                            session.setServer(serverNew);
                            if (listener != null)
                                listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
                        }
                    });
                }
                /**
                 * Connect error dialog build
                 */
                AlertDialog.Builder AlertDLG = new AlertDialog.Builder(mContext);
                AlertDLG.setTitle(R.string.connection_failure);
                // Not cancelable, so Back goes through the key listener, which tests only the key
                // code like the app-login dialog does.
                AlertDLG.setCancelable(false);
                AlertDLG.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        DebugLog.log("onKey() called");
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();

                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                        return false;
                    }
                });
                AlertDLG.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });

                try {
                    mLoginErrorAlertDlg = AlertDLG.setView(createKV).create();
                    if (!((Activity) mContext).isFinishing()) {
                        mLoginErrorAlertDlg.show();
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Posts the dismiss stage, so the dialog closes later on the main thread and the UDP search
     * stops with it.
     */
    public void disableProgressDialog() {
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
    }

    /**
     * Posts the connecting stage, so the dialog appears after this call returns, once the main
     * thread handles the message.
     */
    public void showProgressDialog() {
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
    }

    /**
     * Reads the shared field directly. Because stages are posted, a stage that was requested but
     * not yet handled is not seen here.
     */
    public boolean progressDialogIsShowing() {
        return mLoginDialog != null && mLoginDialog.isShowing();
    }


    /**
     * 5 is FROM_RELOGIN. It changes which error dialogs later failures use.
     */
    public void setLoginFrom() {
        mLaunchFrom = 5;
    }

    /**
     * Connects only through the cloud link. The server is set to remember its first priority, so
     * doConnectTUTK records priority 4, and the break flag stops the forced-verification retry.
     */
    public void NASLoginWithTUTK(QBW_LoginStatusListener mLoginListener, QCL_Server mSelServer,
            QCL_IPInfoItem mIPInfoItem) {

        try {
            // The server's remember-priority flag is changed before the attempt and is not
            // restored afterwards.
            mSelServer.setRememberLoginFirstPriority(true);
            this.mSelServer = mSelServer;
            this.mLoginListener = mLoginListener;
            this.mIPInfoItem = mIPInfoItem;

            // Read into the new controller by NASLogin during connect() and cleared again inside
            // connect().
            mLoginTryTutkOnly = true;

            doConnectTUTK doConnectTUTK = new doConnectTUTK(mNASLoginHandlerListener);
            doConnectTUTK.connect();

        } catch (Exception e) {
            // A failure stops the UDP search if one is running and ends without reporting a
            // result.
            DebugLog.log(e);
            if (this.mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
            return;
        }
    }

    /**
     * Public entry that records the listener and address, then starts the login and the UDP
     * address search together.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener mLoginListener, QCL_Server server,
            QCL_IPInfoItem connectAddr) {
        this.mLoginListener = mLoginListener;
        this.mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr);
    }

    /**
     * Sets the relogin field to true whatever the boolean argument is, which turns off the
     * progress dialog for this handler from now on.
     */
    public void ReNASLoginWithUDP(QBW_LoginStatusListener mLoginListener, QCL_Server server,
            QCL_IPInfoItem connectAddr, boolean relogin) {
        this.mLoginListener = mLoginListener;
        this.mIPInfoItem = connectAddr;
        // The argument is passed on to the private overload, which does not read it.
        this.relogin = true;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, relogin);
    }

    /**
     * Same as the other public overload. The relogin argument does not change the relogin field
     * here.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener mLoginListener, QCL_Server server,
            QCL_IPInfoItem connectAddr, boolean relogin) {
        this.mLoginListener = mLoginListener;
        this.mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, relogin);
    }

    /**
     * NASLogin returns once its thread has started, so the UDP search starts while the login is
     * still running.
     */
    private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server server,
            QCL_IPInfoItem connectAddr) {
        try {
            // A failure in NASLogin or in the search setup is printed and not reported to the
            // listener.
            NASLogin(listener, server, connectAddr);
            this.checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server server,
            QCL_IPInfoItem connectAddr, boolean relogin) {
        try {
            NASLogin(listener, server, connectAddr);
            this.checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a 30-second UDP search for the server's MAC, used to notice a changed LAN address. It
     * needs a MAC, at least one local IP and a Wi-Fi or Ethernet connection.
     */
    private void checkMACandUDP(QCL_Server server) {
        try {
            // A server without MAC0 cannot be matched against replies, so no search starts.
            if (!server.getMAC0().isEmpty()) {

                String localIP = "";
                // Keeps the first value the map's iterator returns. The value is used only to
                // confirm that a local IP exists.
                Map<String, String> localMap = server.getLocalIP();
                if (localMap.size() > 0) {
                    for (Map.Entry<String, String> entry : localMap.entrySet()) {
                        if (localIP.isEmpty()) {
                            localIP = entry.getValue();
                        }
                    }
                }

                // A server with no local IP has no LAN address that could change, so it is
                // skipped.
                if (!localIP.equals("")) {
                    // The search runs only when the connection type reported is
                    // CONNECTIVE_TYPE_WIFI_ETHERENT.
                    if (QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI_ETHERENT) {
                        // Any previous search is stopped before a new control point replaces it.
                        if (mUDPControllPoint != null) {
                            mUDPControllPoint.asyncStop();
                        }

                        // Packet messages still queued from a previous search are removed so they
                        // are not parsed against this attempt.
                        if (mParsePacketHandler != null) {
                            mParsePacketHandler.removeMessages(0);
                        }

                        // Replies arrive through mUDPPacketReceivedEvent, which forwards them to
                        // the parse thread.
                        mUDPControllPoint = new QCL_UDPControllPoint();
                        mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);

                        // The timeout runs on mHandler, so it fires on the thread whose looper
                        // built this object.
                        mHandler.postDelayed(waitResultRunnable, 30000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
        }
    }

    /**
     * Sends the code or answer typed in the two-step dialogs and handles the reply. Success
     * reports LOGIN_SUCCESS with the two-step session, and a failure shows station dialogs, an
     * alarm, or a retry dialog that reopens the matching two-step dialog.
     */
    public void NASLoginWithTwoStepVerification(final LoginServerStatusListener listener,
            final QCL_Server server, final String message, final String data, final int verifyBy) {
        // PROGRESS_DIALOG_SEND_REQUEST is sent before the thread starts and
        // PROGRESS_DIALOG_DISMISS right after the session call returns, so the progress handler gets both messages on success and on failure alike.
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
        mLoginThread = new Thread() {
            @Override
            public void run() {
                // The two-step dialogs cancel the controller when they open, so the cancel flag
                // must be cleared before the request or the session manager would see it
                // cancelled.
                mCommandResultController.resetCancel();
                // Starts from error code 2, so a request that sets no code does not leave an older
                // code behind.
                mCommandResultController.setErrorCode(2);
                // 1 stores the input as a security code and any other value stores it as a
                // security answer.
                if (verifyBy == 1) {
                    mCommandResultController.setSecurityCode(data);
                } else {
                    mCommandResultController.setSecurityAnswer(data);
                }
                mCommandResultController.resetCancel();
                // The request runs on this thread and blocks until the session manager answers.
                mNewSessionTwoStepVerification = QBW_SessionManager.getSingletonObject()
                        .acquireSessionTwoStepVerification(mSelServer, mCommandResultController, verifyBy);
                // The progress dialog is closed before any result dialog or report.
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                DebugLog.log("mNewSessionTwoStepVerification sid received = "
                        + (mNewSessionTwoStepVerification != null
                                && mNewSessionTwoStepVerification.getSid().length() > 0));
                // Success needs a non-null session with a non-empty sid. An empty sid counts as a
                // failure even with error code 0.
                if (mNewSessionTwoStepVerification != null
                        && mNewSessionTwoStepVerification.getSid().length() > 0) {
                    listener.loginFinished(LOGIN_SUCCESS, mNewSessionTwoStepVerification, mCommandResultController);
                    // The time is measured from the mStartTime of the last NASLogin, so it
                    // includes the time the user spent in the verification dialog.
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                } else {
                    // Only codes in isStationNotEnableInstall take this branch. Any other code
                    // goes to the admin alarm for 40 or to the wrong-input dialogs.
                    if (isStationNotEnableInstall(mCommandResultController.getErrorCode())) {
                        String stationName = getStationNameByPackageName();
                        String showMessage = "";
                        // Several codes share handling. For example, 13, 17 and 20 offer to enable
                        // the station, while 87 to 89 and 97 to 99 go to the install check with no
                        // message.
                        switch (mCommandResultController.getErrorCode()) {
                            case 14:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_not_admin),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 15:
                                showMessage = String.format(
                                        mContext.getResources().getString(R.string.user_no_permission),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 13:
                            case 17:
                            case 20:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_admin),
                                        stationName);
                                showEnableStationConfirmDlg(listener, mSelServer, showMessage);
                                break;
                            case 18:
                            case 21:
                                showMessage = String
                                        .format(mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_not_admin),
                                                stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 19:
                            case 22:
                                showMessage = String.format(
                                        mContext.getResources().getString(R.string.user_no_permission),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 87:
                            case 88:
                            case 89:
                            case 97:
                            case 98:
                            case 99:
                                showInstallStationConfirmDlg(listener, mSelServer, "");
                                break;
                            case 35:
                            case 36:
                            case 37:
                            case 43:
                            case 81:
                            case 100:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_install_user_is_admin),
                                        stationName);
                                showInstallStationConfirmDlg(listener, mSelServer, showMessage);
                                break;
                            case 32:
                            case 51:
                            case 83:
                            case 84:
                                showMessage = String.format(
                                        mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_admin),
                                        stationName);
                                showEnableStationConfirmDlg(listener, mSelServer, showMessage);
                                break;
                            case 33:
                            case 82:
                            case 85:
                            case 101:
                                showMessage = String
                                        .format(mContext.getResources().getString(
                                                R.string.station_not_enable_user_is_not_admin),
                                                stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                            case 34:
                            case 42:
                                showMessage = String.format(
                                        mContext.getResources().getString(R.string.user_no_permission),
                                        stationName);
                                alarm(listener, showMessage,
                                        R.string.dismiss, true, mView);
                                break;
                        }
                    } else {
                        // Code 40 shows the admin error alarm, which ends the login with
                        // LOGIN_CANCEL when dismissed.
                        if (mCommandResultController.getErrorCode() == 40) {
                            String message = mContext.getResources().getString(
                                    R.string.str_isadmin_error);

                            alarm(listener, message,
                                    R.string.dismiss, true, mView);
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A wrong code reopens the code dialog. The message argument
                                    // is passed back as the password parameter of the dialog.
                                    if (verifyBy == 1) {
                                        String errorMessage = mContext.getResources().getString(
                                                R.string.incorrect_security_code_please_try_again);
                                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                .setMessage(errorMessage)
                                                .setPositiveButton(mContext.getResources().getString(
                                                        R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick
                                                                    (DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                show2StepVerificationDlg(listener, server, message);
                                                            }
                                                        })
                                                .setCancelable(false)
                                                .create();
                                        dialog.show();
                                    } else {
                                        // For a wrong answer, the parsed try count is compared
                                        // with the limit. At the limit the code dialog reopens;
                                        // below it the question dialog reopens with the same
                                        // securityQuestion.
                                        if (Integer.parseInt(mCommandResultController.getEmergencyTryCount()) >=
                                                Integer.parseInt(mCommandResultController.getEmergencyTryLimit())) {
                                            String errorMessage = mContext.getResources().getString(
                                                    R.string.have_reached_maximum);
                                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                    .setMessage(errorMessage)
                                                    .setPositiveButton(mContext.getResources().getString(
                                                            R.string.confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                    show2StepVerificationDlg(listener, server, message);
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .create();
                                            dialog.show();
                                        } else {
                                            String errorMessage = mContext.getResources().getString(
                                                    R.string.incorrect_answer);
                                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                    .setMessage(errorMessage)
                                                    .setPositiveButton(mContext.getResources().getString(
                                                            R.string.confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                    show2StepVerificationQuestionDlg(listener, server, message);
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .create();
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        mLoginThread.start();
    }


	/**
	 * Starts one login attempt on a new mLoginThread. It cancels the old attempt, builds a fresh
	 * controller and listener, gets a session for the given or derived address, then reports
	 * success or turns the controller's error code into a dialog or a follow-up action.
	 */
	private void NASLogin(final LoginServerStatusListener listener, final QCL_Server server, final QCL_IPInfoItem addr) {
		// A null server returns before anything is shown or cancelled.
		if (server == null) {
			return;
		}
		try {
			// Reset on every call, including the internal retries for codes 144 and the cloud-list
			// relogin, so the measured time covers only the last attempt.
			mStartTime = System.currentTimeMillis();

			// In relogin mode no connecting dialog is shown for this or later attempts.
			if (!relogin)
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);

			// The old controller is cancelled before it is replaced, so a thread still using it
			// stops at its next cancel check instead of reporting.
			mCommandResultController.cancel();
			if(this.mLoginThread!=null){
				this.mLoginThread.interrupt();
				this.mLoginThread = null;
			}
			// An empty session is in place before the thread starts, so cancel paths have a
			// session object to pass to the listener.
			mNewSession = new QCL_Session();

			// These stay "" unless the carry-over below applies, which clears the redirect values
			// in the new controller.
			String strIP = "";
			String strPort = "";
			// Redirect values are carried into the new controller only when the old one has both,
			// the server is SSL "1" and the server uses the automatic port. For example, after
			// showForceSSLRedirectDlg marks the server SSL, the retry keeps the redirect address.
			if (mCommandResultController.getRedirectIpAddress() != null &&
					mCommandResultController.getRedirectPort() != null &&
					server.getSSL().equals("1") &&
					server.isUseAutoPort()) {

				strIP = mCommandResultController.getRedirectIpAddress();
				strPort = mCommandResultController.getRedirectPort();

			}

			// A fresh controller and listener for each attempt keep the old attempt's state and
			// callbacks from leaking into the new one.
			mCommandResultController = new QBW_CommandResultController();

			// The session manager is told about the new listener, so its progress callbacks reach
			// the internal listener of this attempt.
			mNASLoginHandlerListener = new LoginServerStatusListener();
			QBW_SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);
			// A true break flag from NASLoginWithTUTK skips the second attempt with forced session
			// verification below.
			mCommandResultController.setBreakFlag(this.mLoginTryTutkOnly);

			mCommandResultController.resetCancel();
			mCommandResultController.resetVlinkErrorCode();

			mCommandResultController.setRedirectIpAddress(strIP);
			mCommandResultController.setRedirectPort(strPort);

			mSelServer = server;

			// The device name gates the Qid lookup here and the cloud-status checks on the failure
			// path.
			final String vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
			this.mLoginThread = new Thread(){
				@Override
				public void run(){
					try{
						// A server without a Qid but with a device name first tries to take Qid
						// data from the cloud device list. That call may replace mSelServer.
						if (mSelServer.getQid().isEmpty() && !vlinkDeviceName.isEmpty()){
							updateServerQidInfoFromCloudDeviceList();
						}

						// Local reference to this attempt's controller. The field may be replaced
						// by a later NASLogin call while this thread runs.
						QBW_CommandResultController commandResult = mCommandResultController;

						// mLoginListener hears about the start and end of the network phase. The
						// internal listener ignores both notices.
						if (mLoginListener!=null){
							mLoginListener.notifyOnNasLoginStart(server, addr);
						}

						// An explicit non-empty address is tried first. If that attempt gives no
						// session and its code is not in the list below, a second attempt with
						// forced verification lets the session manager choose the address.
						if (addr != null && !addr.getAddress().isEmpty()) {
							mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, addr, commandResult);

							// A cancelled attempt returns at once without notifying the end or
							// reporting a result.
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

								// The forced attempt runs only when the first one gave no session
								// or an empty sid.
								if (mNewSession == null || mNewSession.getSid().length() <= 0) {
									QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
									mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, commandResult, true);
								}
							}
						} else {
							// With no explicit address, the full host name is derived from the
							// server and kept in hostFullName for the connectors.
							hostFullName = QCL_QNAPCommonResource.getFullHostName(mSelServer);
							// A device name, a local IP, an external IP or a DDNS entry lets the
							// session manager choose among the server's addresses with forced
							// verification.
							boolean acquireSession = false;
							// For example, a server with only a host name that is a LAN IP and no
							// other entries skips the full acquire and gets one item built from
							// that host below.
							if (QCL_QNAPCommonResource.checkIsDeviceName(hostFullName)
									|| mSelServer.getLocalIP().size() != 0
									|| !mSelServer.getExternalIP().equals("")
									|| !mSelServer.getDdnsList().isEmpty()) {
								acquireSession = true;
							}

							// The forced flag is set on the singleton and stays set for later
							// calls.
							if (acquireSession) {
								QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
								mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, commandResult, true);
							} else {
								// A single address is built from hostFullName, and its kind
								// follows what the name looks like: DDNS, LAN IP or unknown.
								QCL_IPInfoItem connItem;

								// A DDNS name uses the external port. Without the automatic port,
								// getConnetItem is asked with type 7, the same number
								// doConnectDDNS records as its priority.
								if (QCL_QNAPCommonResource.checkIsDDNS(hostFullName)) {
									if (!mSelServer.isUseAutoPort()) {
										// The last argument is false for DDNS and true for the LAN
										// and unknown kinds below.
										connItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 7, false);
									} else {
										connItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1, QCL_IPInfoItem.DDNS, QCL_IPInfoItem.ExternalPort, true, false);
									}
								} else if (QCL_QNAPCommonResource.checkIsLanIP(hostFullName)) {
									// A LAN address uses the internal port and type 0 when the
									// user set the port.
									if (!mSelServer.isUseAutoPort()) {
										connItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
									} else {
										connItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false);
									}
								} else {
									// Any other name is treated like a LAN address with an unknown
									// kind.
									if (!mSelServer.isUseAutoPort()) {
										connItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
									} else {
										connItem = new QCL_IPInfoItem(hostFullName, mSelServer.getPort(), -1, QCL_IPInfoItem.UNKNOWN, QCL_IPInfoItem.InternalPort, true, false);
									}
								}

								// acquireSession is given this one address, so no other address of
								// the server is tried here.
								mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, connItem, commandResult);
							}

						}
						if (mLoginListener!=null){
							mLoginListener.notifyOnNasLoginEnd(server, addr);
						}

						// A cancelled attempt reports nothing, because whoever cancelled it has
						// already reported a result.
						if (!commandResult.isCancelled()) {
							// Cleared before the outcome is judged, so only this attempt's default
							// branch can set it again.
							mIsUserNamePasswordError = false;
							// Success needs a non-empty sid and error code 0. A session with a sid
							// but a non-zero code takes the failure path.
							if (mNewSession != null && mNewSession.getSid().length() > 0 &&
									mCommandResultController.getErrorCode() == 0) {
								listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);

								// The measured time is stored on the controller held by the field,
								// which is this attempt's unless another NASLogin replaced it.
								mEndTime = System.currentTimeMillis();
								DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
								QBW_NASLoginHandler.this.mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);

							} else {
								// The connecting dialog is closed first, so every failure dialog
								// appears with no progress dialog behind it.
								progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

								mEndTime = System.currentTimeMillis();
								DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
								QBW_NASLoginHandler.this.mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);

								// The package and app names choose firmware and update messages
								// below.
								String strPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
								String appName = getAppNameByPackageName();

								// Error 41 after the user already accepted the certificate is
								// changed to 2, so the certificate prompt is not shown again and
								// the failure goes to the default branch.
								if (mCommandResultController.getErrorCode() == 41) {
									if (mSelServer.isSslCertificatePass()) {
										mCommandResultController.setErrorCode(2);
									}
								}

								// Each case chooses one response: a direct LOGIN_FAIL, an alarm
								// that ends with LOGIN_CANCEL, a confirmation dialog, or a retry.
								switch (mCommandResultController.getErrorCode()) {
									// Code 1 reports LOGIN_FAIL with no dialog.
									case 1:
										listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
										break;
									// Codes 3 and 53 show a credential error dialog. Its Qid
									// choice depends on the cloud status, so the dialog can wait
									// until that status is known.
									case 3:
									case 53: {
										// Shows the username/password error, deferred until the vlink status is known when needed
										Thread loginThread = new Thread() {
											@Override
											public void run() {
												// Thread.run does nothing for a subclass without a
												// target, so the work starts on the next line.
												super.run();
												mLoadingDialogHandler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
												// The Qid choice is offered only when the server has
												// a device name, the cloud status is 1, the server
												// has no Qid and isSameNasConfirmSuccess is false.
												boolean useVlink = (!TextUtils.isEmpty(vlinkDeviceName) && mCommandResultController.getCloudWithVlinkStatus() == 1
														&& TextUtils.isEmpty(mSelServer.getQid()) && !mSelServer.isSameNasConfirmSuccess());
												// mLaunchFrom picks the dialog: 2 edit mode, 1 app
												// login, 3 reports LOGIN_FAIL without a dialog, 5 relogin
												// dialog, any other value the generic dialog.
												if (mLaunchFrom == 2) {
													showEditModeUsernamePasswordErrorDlg(listener, mSelServer, useVlink);
												} else if (mLaunchFrom == 1) {
													showLoginUsernamePasswordErrorDlg(listener, mSelServer, useVlink);
												} else if (mLaunchFrom == 3) {
													mNewSession.setServer(mSelServer);
													listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
												} else if (mLaunchFrom == 5) {
													showReloginErrorDialog(listener, mSelServer, false);
												} else {
													showUsernamePasswordErrorDlg(listener, mSelServer, useVlink);
												}
											}
										};

										// With cloud status 0 the dialog waits. The thread is
										// handed to the controller and to the loading dialog, and
										// pressing Back on the loading dialog starts it at once.
										// When these conditions do not hold, it starts now.
										if (!TextUtils.isEmpty(vlinkDeviceName) && mCommandResultController.getCloudWithVlinkStatus() == 0 && !mSelServer.isSameNasConfirmSuccess()) {
											// setAfterVlinkStatusInitedThread gives the controller
											// the thread to run once the cloud status is known.
											mCommandResultController.setAfterVlinkStatusInitedThread(loginThread);
											mLoadingDialogHandler.setOnCanceledThread(loginThread);
											mLoadingDialogHandler.sendEmptyMessage(LOADING_DIALOG_SHOW);
										} else {
											// Started at once when no cloud status is pending, so
											// the dialog appears without the loading step.
											loginThread.start();
										}
										break;
									}
									case 11: {
										// Code 11 shows a minimum firmware message for the listed
										// packages, for example "4.0.0" inserted into the message.
										// Other packages get LOGIN_FAIL without a dialog.
										String firmwareVersion = null;
										// For error 11, only the listed packages get a minimum
										// firmware message; other packages report LOGIN_FAIL.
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
										// A null version means the package is not listed.
										if (firmwareVersion != null) {
											String notSupportedAppMsg = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), firmwareVersion);
											alarm(listener, notSupportedAppMsg, R.string.dismiss, true, mView);
										} else {
											listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
										}
										break;
									}
									// Code 49 opens the code dialog with an empty password.
									case 49: {
										String twoStepMsg = "";
										show2StepVerificationDlg(listener, mSelServer, twoStepMsg);
										break;
									}
									// Code 63 checks the install status with no message, so if no
									// install is under way the confirmation dialog shows an empty
									// message.
									case 63:
										showInstallStationConfirmDlg(listener, mSelServer, "");
										break;
									// Code 129 offers the switch to SSL at the redirect address
									// kept in the controller.
									case 129:
										showForceSSLRedirectDlg(listener, mSelServer);
										break;
									case 137: {
										String twoStepSetupMsg = mContext.getResources().getString(R.string.login_should_setup_two_step_login);
										alarm(listener, twoStepSetupMsg, R.string.dismiss, true, mView);
										break;
									}
									// Code 144 clears the stored token and starts the same attempt
									// again on a new thread.
									case 144: {
										mSelServer.setQtoken("");
										// The retry builds a new controller, so its own result
										// replaces this one.
										NASLogin(listener, mSelServer, addr);
										break;
									}
									// The message inserts the app's own label from the package
									// manager.
									case 72: {
										String error = String.format(mContext.getResources().getString(R.string.str_media_Library_should_be_enabled), mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
										alarm(listener, error, R.string.dismiss, true, mView);
										break;
									}
									// The minimum version string "1.1.2" is inserted into the
									// message.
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
									// These codes offer to enable the station. 112 is included
									// here but is not in isStationNotEnableInstall.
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
									// These codes show the "not admin" alarm, which ends with
									// LOGIN_CANCEL.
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
									// These codes show the "no permission" alarm, which ends with
									// LOGIN_CANCEL.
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
									// Code 16 reports LOGIN_FAIL with no dialog.
									case 16:
										listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
										break;
									// Code 23 offers to enable the web server, and code 24 only
									// reports that it is off.
									case 23: {
										String enableWebServer = mContext.getResources().getString(R.string.web_is_not_enable);
										showEnableWebServerConfirmDlg(listener, mSelServer, enableWebServer);
										break;
									}
									// Code 24 shows an alarm and the login ends with LOGIN_CANCEL.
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
									// These codes offer a station install with the admin message.
									// 115 is included here but is not in
									// isStationNotEnableInstall.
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
									// Code 39 shows the guest-access dialog.
									case 39:
										showQGenieGuestErrorDlg(listener, mSelServer);
										break;
									case 40: {
										String isAdminErrorMsg = mContext.getResources().getString(R.string.str_isadmin_error);
										alarm(listener, isAdminErrorMsg, R.string.dismiss, true, mView);
										break;
									}
									// Code 41 asks the user to accept the certificate and retries
									// with the same address item.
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
									// Any code not listed above ends up here.
									default:
										// The test reads the local controller's code, while the
										// switch read the field's code.
										if (commandResult.getErrorCode() == 3) {
											mIsUserNamePasswordError = true;
										}

										// An empty mNewIP means the UDP search did not find the
										// server at a new address before this point.
										if (mNewIP.equals("")) {
											DebugLog.log("QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED");
											// These two cloud error codes show the token-expired
											// dialog, and 9000002 shows the cloud-server error.
											if (mCommandResultController.getVlinkErrorCode() == 9000001 ||
													mCommandResultController.getVlinkErrorCode() == 1013001) {
												showTokenExpiredConfirmDlg(listener, mSelServer);
											} else if (mCommandResultController.getVlinkErrorCode() == 9000002) {
												showCloudServerErrorConfirmDlg(listener, mSelServer);
											} else if (!TextUtils.isEmpty(vlinkDeviceName) && mCommandResultController.getCloudWithVlinkStatus() == 1 && mSelServer.getQid().isEmpty()) {
												// The lookup in the cloud device list can replace
												// mSelServer with an updated object.
												DebugLog.log("(Alex)QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED: is myQNAPcloud");
												if (mSelServer.getQid().isEmpty()) {
													// When the server cannot be updated from the cloud
													// device list, relogin reports LOGIN_FAIL and a normal login
													// asks for a Qid login; when it can, login is
													// retried over UDP.
													if (!updateServerFromCloudDeviceList()) {
														if(relogin){
															mNewSession.setServer(mSelServer);
															listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
														}else {
															showQidLoginConfirmDlg(listener, mSelServer);
														}
													} else {
														// The retry uses the relogin overload, which does
														// not change the relogin field.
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
												listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
											} else if (mLaunchFrom == 5) {
												// Launch mode 5 closes the progress dialog again and
												// reports LOGIN_GOTO_EDIT_USERPASSWORD_ERROR.
												progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
												listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, mNewSession, mCommandResultController);
											} else if (mCommandResultController.getErrorCode() == 2) {
												// The raw code 2 is passed as the result code.
												listener.loginFinished(2, mNewSession, mCommandResultController);
											} else {
												// During relogin no dialog is shown; LOGIN_FAIL is
												// reported with the server attached to the session.
												if(relogin){
													mNewSession.setServer(mSelServer);
													listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
												}else {
													showConnectErrorDlg(listener, mSelServer);
												}
											}
										} else {
											// A new address found by the UDP search makes the
											// dialog ask whether to reconnect there.
											showIPchangeDlg(listener, mSelServer);
										}
										break;
								}
							}
						}
					}catch(Exception e){
						// An exception in the thread is printed and the listener is not told, so
						// the caller can be left waiting with no result.
						e.printStackTrace();
					}

				}
			};
			this.mLoginThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Runs the connector for the tapped chooser row. When the server does not remember the
     * password or has no username, the credential dialog opens first and runs the connector after
     * saving.
     */
    class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position with no connector in the map is ignored.
            if(position<mSelectMap.size())
            {
                // Remember flag "0" or an empty username means the credentials must be entered
                // again before connecting.
                if(mSelServer.getDoRememberPassword().equals("0")||mSelServer.getUsername().isEmpty())
                    showEditUserPsDlg(mSelectMap.get(position));
                else
                {
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                }
            }
        }
    }
    /**
     * The public entry records the caller's listener and starts the attempt. synchronized covers
     * only these two steps, since the attempt runs on its own thread.
     */
    public synchronized void NASLogin(QBW_LoginStatusListener listener, QCL_Server selServer, QCL_IPInfoItem selAddr)
    {
        mLoginListener=listener;
        NASLogin(mNASLoginHandlerListener,selServer,selAddr);
    }

    /**
     * Sets error 131 or 132 on the controller from the NAS platform and model. When the session's
     * server has no platform, it first asks the NAS for it over HTTP. It then compares the model
     * with the list in the raw resource support_nas_model.
     */
    private void checkNotSupportNASModel()
    {
        // Each value prefers the session server's own data and falls back to mSelServer when that
        // is "". For example, an empty last-connect port uses mSelServer.getPort().
        String host = mNewSession.getServer().getLastConnectAddr().equals("")?mSelServer.getHost():mNewSession.getServer().getLastConnectAddr();
        String port = mNewSession.getServer().getLastConnectPort().equals("")?mSelServer.getPort():mNewSession.getServer().getLastConnectPort();
        String username = mNewSession.getServer().getUsername().equals("")?mSelServer.getUsername():mNewSession.getServer().getUsername();
        String password = mNewSession.getServer().getPassword().equals("")?mSelServer.getPassword():mNewSession.getServer().getPassword();
        // Any SSL value other than "0" selects HTTPS, for example "1" or "".
        boolean must_ssl = mNewSession.getServer().getSSL().equals("0")?false:true;
        String protocol = mNewSession.getServer().getSSL().equals("0")?"http://":"https://";

        if(TextUtils.isEmpty(mNewSession.getServer().getPlatform()))
        {
            // The URL joins protocol, host and port with the authLogin path. The password is
            // Base64-encoded with NO_WRAP from the bytes of the default charset. doGet returns ""
            // when the request fails.
            String result = doGet(String.format(protocol+host+":"+port+"/cgi-bin/authLogin.cgi?user=%s&pwd=%s&serviceKey=1&service=1&force_to_check_2sv=1",username,new String(Base64.encode(password.getBytes(),Base64.NO_WRAP))), must_ssl);
            // The platform and model name are read from tags of the reply text and stored on the
            // session's server.
            QCL_CommonFunctions cf = new QCL_CommonFunctions(result);
            String platform = cf.getTagValue("platform");
            String modelName = cf.getTagValue("modelName");
            QCL_Server tmpServer = mNewSession.getServer();
            tmpServer.setPlatform(platform);
            tmpServer.setModelName(modelName);
            mNewSession.setServer(tmpServer);
        }
        // The model check runs only when a platform is known, after the request above or from
        // earlier data.
        if(!TextUtils.isEmpty(mNewSession.getServer().getPlatform()))
        {
            long time1 = System.currentTimeMillis();
            // The raw file is read into one buffer sized by available().
            InputStream is= mContext.getResources().openRawResource(R.raw.support_nas_model);
            String tmpStringBuilder = "";
            try {
                // A single read call fills the buffer. An IOException is printed and leaves the
                // text empty, which leads to error 132.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                String text = new String(buffer);
                tmpStringBuilder = tmpStringBuilder.concat(text);
            } catch (IOException e) {
                e.printStackTrace();
            }
            long time2 = System.currentTimeMillis();
            DebugLog.log("[checkNotSupportNASModel] read raw file time: "+(time2-time1)+"ms");
            long time3 = System.currentTimeMillis();
            // Empty text means the file could not be read, and the method sets error code 132.
            if(!tmpStringBuilder.equals(""))
            {
                QCL_CommonFunctions xml_parsing = new QCL_CommonFunctions(tmpStringBuilder);
                Document doc = xml_parsing.getDoc();
                // Each item element holds one app name and its platforms.
                NodeList list = doc.getElementsByTagName("item");
                List<String> model_list = new ArrayList<String>();
                outsideloop:
                for(int i=0;i<list.getLength();i++)
                {
                    // Children are read by fixed index, which includes text nodes, so the file's
                    // exact node layout decides what is read. The loop stops at the first item
                    // whose name matches the literal.
                    if(list.item(i).getChildNodes().item(1).getFirstChild().getTextContent().equals("Notes Station 3"))
                    {
                        NodeList child_list = list.item(i).getChildNodes();
                        for(int j=0;j<child_list.getLength();j++)
                        {
                            // A platform child that matches the server's platform adds its model
                            // list, read from that child's node 3.
                            if(child_list.item(j).getNodeName().equals("platform") && child_list.item(j).getChildNodes().item(1).getTextContent().equals(mNewSession.getServer().getPlatform()))
                            {
                                // The list is split on commas without trimming, so "A, B" gives
                                // "A" and " B", and " B" does not match a model named "B".
                                model_list.addAll(Arrays.asList(child_list.item(j).getChildNodes().item(3).getTextContent().split(",")));
                            }
                        }
                        break outsideloop;
                    }
                }
                // 131 is set for a listed model, any model whose name begins with "QB", a server
                // where isQGenie is true, or a model named "QGenie".
                if(model_list.contains(mNewSession.getServer().getModelName())||
                        mNewSession.getServer().getModelName().startsWith("QB")||
                        mNewSession.getServer().isQGenie()||
                        mNewSession.getServer().getModelName().equals("QGenie"))
                {
                    mCommandResultController.setErrorCode(131);
                }
                long time4 = System.currentTimeMillis();
                DebugLog.log("[checkNotSupportNASModel] API parsing time: "+(time4-time3)+"ms");
            }
            else
            {
                // No readable list sets 132, which the login switch turns into the app-center
                // error alarm.
                mCommandResultController.setErrorCode(132);
            }
        }
    }

    /**
     * Maps the package name to a display name used as a dialog title and in the update message. An
     * unknown package or a null context gives "".
     */
    private String getAppNameByPackageName()
    {

        if(mContext!=null)
        {
            String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

            if(appPackageName.equalsIgnoreCase("com.zendavel.qfile"))
                return mContext.getResources().getString(R.string.qfile);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
                return mContext.getResources().getString(R.string.qfilehd);
            else if(appPackageName.equalsIgnoreCase("com.fujitsu.nasexplorer"))
                return mContext.getResources().getString(R.string.qfile_fuijitsu);
            else if(appPackageName.equalsIgnoreCase("com.mynasapp.genericqfile"))
                return mContext.getResources().getString(R.string.qfile_generic);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                return mContext.getResources().getString(R.string.qmusic);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
                return mContext.getResources().getString(R.string.qphoto);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmanager"))
                return mContext.getResources().getString(R.string.qmanager);
            else if(appPackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager"))
                return mContext.getResources().getString(R.string.qmanager_fuijitsu);
            else if(appPackageName.equalsIgnoreCase("com.mynasapp.genericqmanager"))
                return mContext.getResources().getString(R.string.qmanager_generic);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qremote"))
                return mContext.getResources().getString(R.string.qremote);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                return mContext.getResources().getString(R.string.qphotohd);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
                return mContext.getResources().getString(R.string.qvideo);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qsync"))
                return mContext.getResources().getString(R.string.qsync);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmail"))
                return mContext.getResources().getString(R.string.qmailclient);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro"))
                return mContext.getResources().getString(R.string.qget);
        }
        // The empty title makes the dialog helpers show the dialog without a title text.
        return "";
    }
    /**
     * Maps the package name to the name of its server-side station for the messages. An unknown
     * package or a null context gives "station".
     */
    private String getStationNameByPackageName()
    {
        if(mContext!=null)
        {
            String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

            if(appPackageName.equalsIgnoreCase("com.zendavel.qfile"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.fujitsu.nasexplorer"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.mynasapp.genericqfile"))
                return mContext.getResources().getString(R.string.file_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                return mContext.getResources().getString(R.string.music_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
                return mContext.getResources().getString(R.string.photo_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                return mContext.getResources().getString(R.string.photo_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qsync"))
                return mContext.getResources().getString(R.string.qsync_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qmail"))
                return mContext.getResources().getString(R.string.qmail_agent);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
                return mContext.getResources().getString(R.string.video_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro"))
                return mContext.getResources().getString(R.string.download_station);
            else if(appPackageName.equalsIgnoreCase("com.zendavel.qvrproclient"))
                return mContext.getResources().getString(R.string.qvr_pro);
        }
        // Returned when no package matches, so messages still read with a generic station word.
        return "station";
    }
    /**
     * Cancels the running attempt and shows the chooser in mLoginDialog. Rows are added in order:
     * host, LAN IPs, cloud link, DDNS entries, external IP. Each row's index is its key in
     * mSelectMap.
     */
    private void createConnectionDialog()
    {
        // The attempt is cancelled first, so a result arriving during the choice is dropped.
        if(mCommandResultController!=null)
            mCommandResultController.cancel();

        if(mLoginThread!=null)
            mLoginThread.interrupt();

        if(mLoginDialog!=null&&mLoginDialog.isShowing())
        {
            mLoginDialog.dismiss();
            mLoginDialog=null;
        }
        // Built directly on the calling thread, which must be the UI thread: showSelectConnectDlg
        // posts it there, and the connecting dialog calls it from a click.
        View pkgView = View.inflate(mContext, R.layout.qbu_login_method_dialog, null);
        final ListView listView=(ListView)pkgView.findViewById(R.id.listView_LoginMethod);
        listView.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());
        final CheckBox checkBox=(CheckBox)pkgView.findViewById(R.id.checkBox_LoginPriority);
        // The checkbox shows whether the server remembers its first connection choice.
        checkBox.setChecked(mSelServer.isRememberLoginFirstPriority());
        // Tapping the whole row toggles both the checkbox and the server's flag. The flag is saved
        // when the chooser is dismissed.
        pkgView.findViewById(R.id.LoginPriority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled=!checkBox.isChecked();
                checkBox.setChecked(enabled);
                mSelServer.setRememberLoginFirstPriority(enabled);
            }
        });
        // Worked order: a server with a host, two LAN IPs, a device name under OEM type 1, one
        // DDNS entry and an external IP gets rows 0 host, 1 and 2 LAN, 3 cloud link, 4 DDNS and 5
        // external.
        List<Map<String,Object>> listItems= new ArrayList<Map<String,Object>>();
        int i=0;
        // The host row is left out when hasDuplicateHostInfo reports that the host repeats another
        // entry.
        if(!mSelServer.hasDuplicateHostInfo())
        {
            Map<String,Object> hostItem = new HashMap<String,Object>();
            hostItem.put("login_method", mContext.getResources().getString(R.string.by_host));
            hostItem.put("host_name", mSelServer.getHost());
            listItems.add(hostItem);
            mSelectMap.put(i, new doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
            i++;
        }

        // One row per local IP value, in the map's iteration order.
        Iterator<Entry<String, String>> iterLan=mSelServer.getLocalIP().entrySet().iterator();
        while (iterLan.hasNext()) {
            Map<String,Object> lanIPitem = new HashMap<String,Object>();
            Entry<String, String> entry=iterLan.next();
            lanIPitem.put("login_method", mContext.getResources().getString(R.string.by_lan_ip));
            lanIPitem.put("host_name", entry.getValue());
            listItems.add(lanIPitem);
            mSelectMap.put(i, new doConnectLanIP(mNASLoginHandlerListener, entry.getValue()));
            i++;
        }
        // The cloud-link row needs OEM type 1 and a non-empty device name.
        if(buildOemType == 1)
        {
            String serverX = QCL_QNAPCommonResource.getDeviceNameFromServer(mSelServer);
            if (!TextUtils.isEmpty(serverX)) {
                Map<String, Object> wanIPItem = new HashMap<String, Object>();
                wanIPItem.put("login_method", mContext.getResources().getString(R.string.by_cloudlink));
                wanIPItem.put("host_name", serverX);
                listItems.add(wanIPItem);
                mSelectMap.put(i, new doConnectTUTK(mNASLoginHandlerListener));
                i++;
            }
        }

        // One row per DDNS entry, in list order.
        Iterator<String> iterDDNS=mSelServer.getDdnsList().iterator();
        while (iterDDNS.hasNext()) {
            Map<String,Object> ddnsItem = new HashMap<String,Object>();
            String ddnsURL=iterDDNS.next();
            ddnsItem.put("login_method", mContext.getResources().getString(R.string.by_ddns));
            ddnsItem.put("host_name", ddnsURL);
            listItems.add(ddnsItem);
            mSelectMap.put(i, new doConnectDDNS(mNASLoginHandlerListener, ddnsURL));
            i++;
        }
        // The external row is added last, so the counter is not needed after it.
        if(!mSelServer.getExternalIP().isEmpty())
        {
            Map<String, Object> wanIPItem = new HashMap<String, Object>();
            wanIPItem.put("login_method", mContext.getResources().getString(R.string.by_wan_ip));
            wanIPItem.put("host_name", mSelServer.getExternalIP());
            listItems.add(wanIPItem);
            mSelectMap.put(i, new doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
        }
        // Cancel closes the chooser through the progress handler, which also stops the UDP search.
        // It then drops the session and reports LOGIN_CANCEL.
        final Button btCancel = (Button) pkgView.findViewById(R.id. button_Cancel);
        btCancel.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if (mNewSession != null) {
                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                }
				mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
			}
		});
        // The adapter shows the method text and the address for each row from the two map keys.
        SimpleAdapter loginAdapter=new SimpleAdapter(mContext,listItems, R.layout.qbu_listview_item_login_method, new String[]{"login_method","host_name"}, new int[]{R.id.textView_MethodDescriptor,R.id.textView_HostNameInfo});
        listView.setAdapter(loginAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The chooser takes the mLoginDialog slot, so the next progress stage dismisses it.
        mLoginDialog=new AlertDialog.Builder(mContext).setView(pkgView).create();
        // Dismissal saves mSelServer. For example, tapping a row starts NASLogin, whose connecting
        // stage dismisses the chooser, and this saves the priority recorded by the connector.
        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				QBW_ServerController controller = new QBW_ServerController(mContext);
				controller.updateServer(mSelServer.getUniqueID(), mSelServer);
			}
		});

        // Back on release runs the full cancel sequence and consumes the key.
        mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
                if ((e.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    stopUDPthread();
                    if (mCommandResultController != null) {
                        mCommandResultController.cancel();
                    }
                    if (mLoginThread != null) {
                        mLoginThread.interrupt();
                    }

                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }

                    if (mNewSession != null) {
                        QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                    }
                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    return true;
                }
                return false;
            }
        });

        // Shown at once, since this method runs on the UI thread.
        mLoginDialog.show();

    }

    /**
     * Connects to one local IP. It records priority 1 when the server remembers its priority and
     * builds a LAN item with the internal port.
     */
    private class doConnectLanIP implements doSelectConnectType {
        String connectIP;
        LoginServerStatusListener listener;

        public doConnectLanIP(LoginServerStatusListener listener, String connectIP) {
            this.connectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // Priority 1 marks the LAN IP choice.
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(1);
            QCL_IPInfoItem itemMyCloudCo = null;
            // A user-set port goes through getConnetItem with type 1 and the last hostFullName.
            // The automatic port uses the server port with a LAN item.
            if (!mSelServer.isUseAutoPort()) {
                itemMyCloudCo = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1, true);
            } else {
                itemMyCloudCo = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, QCL_IPInfoItem.LANIP, QCL_IPInfoItem.InternalPort, true, false);
            }
            NASLogin(listener, mSelServer, itemMyCloudCo);
        }
    }

    /**
     * Forwards the login callbacks to mLoginListener and updates the connecting dialog's text on
     * the UI thread. NASLogin creates a new instance for each attempt.
     */
    class LoginServerStatusListener implements QBW_LoginStatusListener {
        @Override
        public void notifyConnectionTypeChange(final String connectionType) {

            // The UI is updated only when the text differs from the previous one, and the previous
            // text is stored whether or not it changed.
            if (!lastDisplayMessage.equals(connectionType)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTextViewConnectionType != null && connectionType != null) {
                            mTextViewConnectionType.setText(connectionType);
                            DebugToast.show(mContext, connectionType, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
            // Stored after the check, so the next identical text is skipped.
            lastDisplayMessage = connectionType;

        }

        /**
         * Shows the message as a debug toast on the UI thread.
         */
        @Override
        public void sendInformation(final String message) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugToast.show(mContext, message, Toast.LENGTH_SHORT);
                }
            });

        }

        /**
         * Left empty so the caller's listener gets these notices directly from NASLogin and not
         * twice.
         */
        @Override
        public void notifyOnNasLoginStart(QCL_Server nasLoginServer, QCL_IPInfoItem connectAddr) {
            // do nothing.
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server nasLoginServer, QCL_IPInfoItem connectAddr) {
            // do nothing.
        }

        /**
         * Results are dropped when no caller listener is set.
         */
        @Override
        public void loginFinished(final int errorCode, QCL_Session session, QBW_CommandResultController commandResultController) {
            if (mLoginListener != null)
                mLoginListener.loginFinished(errorCode, session, commandResultController);
        }

        /**
         * Forwards whether two-step input is being shown.
         */
        @Override
        public void notifyTwoStepVerification(final boolean isOnlyOpt) {
            if (mLoginListener != null)
                mLoginListener.notifyTwoStepVerification(isOnlyOpt);
        }

        /**
         * Forwards the server changed to SSL so the caller can update its own copy.
         */
        @Override
        public void updateServerAsForceSSL(QCL_Server newServer) {
            if (mLoginListener != null)
                mLoginListener.updateServerAsForceSSL(newServer);
        }

        /**
         * Shows a low-battery warning when not charging. For example, level "15" with status "0"
         * gives the remaining-battery message, "5" gives the no-copy warning, and status "1" shows
         * nothing.
         */
        @Override
        public void notifyBatteryInfo(String batteryLevel, String batteryStatus) {
            try {
                boolean boolIsCharging = false;
                int intBatteryLevel = 0;
                // An empty level stays 0, so with status "0" it shows the 7 percent warning. A
                // non-numeric level throws, and the catch logs it.
                if (batteryLevel != null && !batteryLevel.equals(""))
                    intBatteryLevel = Integer.parseInt(batteryLevel);
                // Status "0" means not charging. Any other non-empty value means charging, and an
                // empty status keeps the default of not charging.
                if (batteryStatus != null && !batteryStatus.equals("")) {
                    if (batteryStatus.equals("0")) {
                        boolIsCharging = false;
                    } else {
                        boolIsCharging = true;
                    }
                }

                // A null context skips both warnings.
                if (boolIsCharging == false && mContext != null) {
                    if (intBatteryLevel <= 20 && intBatteryLevel > 7) {
                        QBU_DialogManager.showMessageDialog(mContext,
                                mContext.getString(R.string.low_battery_please_connect_your_charger),
                                String.format(mContext.getString(R.string.battery_remaining), batteryLevel));

                    } else if (intBatteryLevel <= 7) {
                        QBU_DialogManager.showMessageDialog(mContext,
                                mContext.getString(R.string.low_battery_please_connect_your_charger),
                                mContext.getString(R.string.you_cannot_copy_or_upload_when_there_is_less_than_7_of_battery_remaining));
                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
    }


    /**
     * Runs the network call on a worker thread; the progress dialog is shown by
     * PROGRESS_DIALOG_SEND_REQUEST and dismissed by PROGRESS_DIALOG_DISMISS on
     * progressDialogHandler before the result alert.
     */
    public void sendSecurityCodeByMail() {

        // The worker thread keeps the mail request off the UI thread.
        new Thread() {
            @Override
            public void run() {

                String strResult = "";
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);

                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                // Clears the cancel flag that the two-step dialog set, so the request is not seen
                // as cancelled.
                mCommandResultController.resetCancel();

                int result = mAuthAPI.sendSecurityCodeByMail(mSelServer, mCommandResultController);

                DebugLog.log("sendResult = " + result);

                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

                // The title string used in the messages is R.string.qmanager for every package.
                String strTitle = mContext.getResources().getString(R.string.qmanager);
                // Result 1 means the mail was sent and 0 that it failed. Any other value gives the
                // "email service disabled" message. The alarm does not end the login, so the code
                // dialog path stays open.
                if (result == 1)
                    strResult = String.format(mContext.getResources().getString(R.string.a_security_code_has_been_emailed_to_you), strTitle);
                else if (result == 0)
                    strResult = String.format(mContext.getResources().getString(R.string.failed_to_email_the_security_code), strTitle);
                else {
                    strResult = String.format(mContext.getResources().getString(R.string.the_email_notification_service_is_currently_disabled), strTitle);
                }
                alarm(mNASLoginHandlerListener, strResult, R.string.confirm, false, mView);
            }
        }.start();
    }

    /**
     * Fetches the security question on a worker thread. A non-null question opens the question
     * dialog, and null shows an alarm that ends the login with LOGIN_CANCEL.
     */
    public void getSecurityQuestion(final LoginServerStatusListener listener, final QCL_Server nasLoginServer, final String message) {


        DebugLog.log("getSecurityQuestion");

        new Thread() {
            @Override
            public void run() {
                // The starting value is always overwritten by the null test below.
                int result = 5;
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);

                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                mCommandResultController.resetCancel();

                // The question is stored in the shared field before the dialog that reads it is
                // shown.
                securityQuestion = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
                if (securityQuestion == null)
                    result = 1;
                else
                    result = 0;

                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                String strTitle = mContext.getResources().getString(R.string.qmanager);
                // The title string is loaded but not used in either branch.
                if (result == 0) {

                    show2StepVerificationQuestionDlg(listener, nasLoginServer, message);
                } else if (result == 1) {
                    String strMsg = mContext.getResources().getString(R.string.failed_to_get_security_question);
                    alarm(mNASLoginHandlerListener, strMsg, R.string.confirm, true, mView);
                }
            }
        }.start();
    }

    /**
     * Opens the authenticator app's activity by its component name. The button that calls this is
     * shown only when the package is installed.
     */
    private void launchQnapAuthenticator() {

        if (mContext != null) {

            Intent intent = new Intent();
            // An explicit component means no chooser appears. If the activity cannot be started,
            // the exception is logged.
            intent.setComponent(new ComponentName("com.zendavel.qnapauthenticator", "com.zendavel.qnapauthenticator.OTP.ui.OTPActivity"));
            try {
                mContext.startActivity(intent);

            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Fills the code field of the open code dialog. Before the dialog has been created the value
     * is only logged.
     */
    public void setSecurtiyCode(String code) {
        if (mEditTextSecurityCode != null)
            mEditTextSecurityCode.setText(code);
        else
            DebugLog.log("mEditTextSecurityCode = " + mEditTextSecurityCode);
    }

    /**
     * Built with the no-argument Handler constructor on the thread that builds the outer object,
     * and it acts only when that thread is the main thread.
     */
    private class LoadingDialogHandler extends Handler {
        public static final int MSG_DISMISS = 0;
        public static final int MSG_SHOW_DIALOG_INDETERMINATE = 1;
        /**
         * The transparent waiting dialog, if one is showing.
         */
        private Dialog loadingDialog = null;
        /**
         * The deferred error-dialog thread. A Back press on the waiting dialog starts it, and a
         * dismiss clears it.
         */
        private Thread onCanceledThread = null;

        public void setOnCanceledThread(Thread onCanceledThread) {
            this.onCanceledThread = onCanceledThread;
        }

        @Override
        public void handleMessage(Message mes) {
            // Messages handled on any other looper are ignored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (mes.what) {
                    case MSG_DISMISS:
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        // Clearing the thread on dismiss means a later Back press cannot start it
                        // a second time.
                        loadingDialog = null;
                        onCanceledThread = null;
                        break;

                    case MSG_SHOW_DIALOG_INDETERMINATE:
                        // A second show request is ignored while the dialog is visible.
                        if (loadingDialog != null && loadingDialog.isShowing())
                            break;
                        loadingDialog = QBU_DialogManager.showTransparentDialog(mContext, false, true, "", new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back starts the deferred thread once. If the controller already
                                // started it, the IllegalThreadStateException is ignored, and the
                                // field is cleared either way.
                                if (keyCode == KeyEvent.KEYCODE_BACK && onCanceledThread != null) {
                                    try {
                                        onCanceledThread.start();
                                    } catch (IllegalThreadStateException e) {

                                    } finally {
                                        onCanceledThread = null;
                                    }
                                }
                                return false;
                            }

                        });
                        // showTransparentDialog's result is checked for null before it is shown.
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        break;

                }

            }

        }
    }

    /**
     * Fills in Qid data from the cloud device list. It returns false when the list is empty or the
     * merged server still has no Qid, and otherwise saves the server and returns true.
     */
    private boolean updateServerQidInfoFromCloudDeviceList() {
        QBW_QidController qidController = new QBW_QidController(mContext);

        // An empty cloud device list returns false without touching mSelServer.
        if (qidController.getCloudDeviceListCount() == 0) {
            return false;
        } else {
            // mSelServer may now be a different object from the server the caller passed to
            // NASLogin.
            mSelServer = qidController.updateSimilarCloudDeviceQidInfoToServer(mSelServer);
            if (mSelServer.getQid() != null && !mSelServer.getQid().isEmpty()) {
                QBW_ServerController mServerController = new QBW_ServerController(mContext);
                mServerController.updateServer(mSelServer.getUniqueID(), mSelServer);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same as updateServerQidInfoFromCloudDeviceList, but it merges the whole matching cloud
     * device through updateSimilarCloudDeviceToServer.
     */
    private boolean updateServerFromCloudDeviceList() {
        QBW_QidController qidController = new QBW_QidController(mContext);

        if (qidController.getCloudDeviceListCount() == 0) {
            return false;
        } else {
            // The result replaces mSelServer even when false is returned afterwards.
            mSelServer = qidController.updateSimilarCloudDeviceToServer(mSelServer);
            if (mSelServer.getQid() != null && !mSelServer.getQid().isEmpty()) {
                QBW_ServerController mServerController = new QBW_ServerController(mContext);
                mServerController.updateServer(mSelServer.getUniqueID(), mSelServer);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sends a GET and returns the body as text with each line ending in "\n", for example lines
     * "a" and "b" give "a\nb\n". A failure before reading starts gives "". A failure while reading
     * returns the lines read so far.
     */
    public String doGet(String string, boolean bSSL) {
        String result = null;
        HttpsURLConnection httpsURLConnection = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        StringBuilder sBuilder = null;
        try {
            // The SSL flag, not the URL scheme, decides which connection class the URL is cast to.
            if (bSSL) {
                httpsURLConnection = (HttpsURLConnection) new URL(string).openConnection();
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(false);
                // The HTTPS connection is set up by HttpRequestSSLUtil for this server's unique id
                // before it connects.
                HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(mContext, mSelServer.getUniqueID(), true);
                sslUtil.setConnectionInfo(httpsURLConnection);
                httpsURLConnection.setRequestMethod("GET");
                // Both paths use 10-second connect and read timeouts.
                httpsURLConnection.setConnectTimeout(10000);
                httpsURLConnection.setReadTimeout(10000);
                httpsURLConnection.connect();

                inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());


            } else {
                httpURLConnection = (HttpURLConnection) new URL(string).openConnection();
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.connect();
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());

            }

            // The reader uses the platform default charset.
            bufferedReader = new BufferedReader(inputStreamReader);
            String readLine = null;
            sBuilder = new StringBuilder();
            // Each line gets a "\n", including the last one.
            while ((readLine = bufferedReader.readLine()) != null) {
                sBuilder.append(readLine + "\n");
            }
            bufferedReader.close();
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            // Both connections are disconnected whether the request worked or not.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }

        // A null builder means the failure came before reading started.
        result = (sBuilder != null) ? sBuilder.toString() : "";
        return result;
    }

    /**
     * The codes that NASLoginWithTwoStepVerification answers with station dialogs. Codes 112 to
     * 115 are handled in NASLogin's switch but not listed here, so after two-step verification
     * they lead to the wrong-code or wrong-answer dialogs.
     */
    private boolean isStationNotEnableInstall(int stationType) {
        boolean result = false;
        if (stationType == 13
                || stationType == 14
                || stationType == 15
                || stationType == 17
                || stationType == 18
                || stationType == 19
                || stationType == 36
                || stationType == 97
                || stationType == 20
                || stationType == 21
                || stationType == 22
                || stationType == 37
                || stationType == 98
                || stationType == 32
                || stationType == 33
                || stationType == 35
                || stationType == 34
                || stationType == 87
                || stationType == 83
                || stationType == 82
                || stationType == 81
                || stationType == 89
                || stationType == 84
                || stationType == 85
                || stationType == 43
                || stationType == 42
                || stationType == 88
                || stationType == 51
                || stationType == 101
                || stationType == 100
                || stationType == 99)
            result = true;

        return result;
    }

    /**
     * Connects to one DDNS name. It records priority 7 when the server remembers its priority.
     */
    private class doConnectDDNS implements doSelectConnectType {

        String mConnectIP;
        LoginServerStatusListener listener;

        public doConnectDDNS(LoginServerStatusListener listener, String mConnectIP) {
            this.mConnectIP = mConnectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(7);
            }
            QCL_IPInfoItem item;
            // The automatic port uses the server port with a DDNS item on the external port. A
            // user-set port goes through getConnetItem with type 7.
            if (mSelServer.isUseAutoPort()) {
                item = new QCL_IPInfoItem(mConnectIP, mSelServer.getPort(), -1, QCL_IPInfoItem.DDNS, QCL_IPInfoItem.ExternalPort, true, false);
            } else {
                item = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7, false);
            }
            NASLogin(listener, mSelServer, item);
        }
    }

    /**
     * Connects to the external IP. It records priority 2 and uses a WAN item, or getConnetItem
     * with type 2 when the user set the port.
     */
    private class doConnectExternal implements doSelectConnectType {

        String connectIP;
        LoginServerStatusListener listener;

        public doConnectExternal(LoginServerStatusListener listener, String connectIP) {
            this.connectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(2);
            }
            QCL_IPInfoItem item;
            if (mSelServer.isUseAutoPort()) {
                item = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, QCL_IPInfoItem.WANIP, QCL_IPInfoItem.ExternalPort, true, false);
            } else {
                item = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 2, false);
            }
            NASLogin(listener, mSelServer, item);
        }
    }

    /**
     * Connects to a given address as the myQNAPcloud kind, recording priority 3. With a user-set
     * port it uses getConnetItem with type 3.
     */
    private class doConnectmyqnapcloud implements doSelectConnectType {

        String connectIP;
        LoginServerStatusListener listener;

        public doConnectmyqnapcloud(LoginServerStatusListener listener, String connectIP) {
            this.connectIP = connectIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            if (mSelServer.isRememberLoginFirstPriority()) {
                mSelServer.setLoginFirstPriority(3);
            }
            QCL_IPInfoItem item;
            if (mSelServer.isUseAutoPort()) {
                item = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, QCL_IPInfoItem.myQNAPcloud, QCL_IPInfoItem.ExternalPort, true, false);
            } else {
                item = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 3, false);
            }
            NASLogin(listener, mSelServer, item);
        }
    }

}
