package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.debugtools.DebugLog;

public class QBW_NASLoginHandler
{
    /**
     * Collects the settings for a QBW_NASLoginHandler. Fields left unset keep their defaults:
     * launchFrom 1, OEM type 1, redirect off and no authentication API.
     */
    public static class Builder
    {
    	private Context context;
    	private QBW_AuthenticationAPI authAPI = null;
    	private int launchFrom = 1;
    	private int buildOemType = 1;
        boolean supportRedirect = false; 

    	/**
    	 * The context passed here is the one the handler uses for dialogs. Case 2 casts it to
    	 * Activity, so an Activity should be passed.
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
        
        public Builder setOemType( int emType )
        {
            this.buildOemType = emType;
            return this;
        }
        
    	/**
    	 * The value is stored as given. No range is checked here.
    	 */
    	public Builder setLaunchBehavior( int launchFrom )
    	{
    		this.launchFrom = launchFrom;
    		return this;
    	}
            
        public Builder setSupportRedirect( boolean bSupportRedirect )
        {
            supportRedirect = bSupportRedirect;
            return this;
        }
        
    	/**
    	 * Every call builds a new handler from the current builder state, so one builder can
    	 * produce several handlers.
    	 */
    	public QBW_NASLoginHandler create()
    	{
    		return new QBW_NASLoginHandler( this );
    	}
    }
    
	/**
	 * Drives every dialog of the login flow. The value of msg.what picks one stage, and each stage
	 * first dismisses the dialog currently held in mLoginDialog so that only one is on screen at a
	 * time.
	 */
	private Handler progressDialogHandler = new Handler()
	{
        public void handleMessage( Message msg )
        {
            // Messages handled on any thread other than the main one are dropped without effect,
            // because every case below creates, shows or dismisses dialogs and touches views.
            if ( Looper.myLooper() == Looper.getMainLooper() ) // Main Thread
            {
            	try
            	{
	            	// The station name is resolved once per message. It is read by cases 3, 6, 7
	            	// and 9.
	            	String stationName = getStationNameByPackageName();
	            	
	                switch( msg.what )
	                {
		                case 1: // connecting to the NAS
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                	{
		                		mLoginDialog.dismiss();
		                		mLoginDialog = null;
		                	} // end if
		                	
		                    View progressDialogView = View.inflate( mContext, R.layout.qbu_login_dialog, null );
		                    String connTo = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    mTextViewConnectTo = ( TextView ) progressDialogView.findViewById( R.id.textView_Loading );
		                    mTextViewConnectTo.setText( connTo );
		                    
		                    Button useOtehrConn = ( Button )progressDialogView.findViewById( R.id.button_UseOtherConnection );
		                    useOtehrConn.setOnClickListener( new View.OnClickListener()
		                    {
		                        public void onClick( View view )
		                        {
		                            createConnectionDialog();
		                        } // end onClick
		                    } ); // end setOnClickListener
		                    
		                    // When the server is flagged for automatic TV remote, switching to
		                    // another connection is not offered.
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
		    						// dialog, drop the session, then report result 52. The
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
		
		        					// The session is removed from the shared manager but the field
		        					// keeps its reference, so loginFinished still receives it.
		        					if ( mNewSession != null )
		        					{
		        						QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
		        					} // end if
		
		                            mNASLoginHandlerListener.loginFinished( 52, mNewSession, mCommandResultController );
		                        }
		                    } ); // end setOnClickListener
		                    
		                    mTextViewConnectionType = ( TextView )progressDialogView.findViewById( R.id.textView_ConnectionType );
		                    mTextViewConnectionType.setText( mContext.getResources().getString( R.string.preparing ) );
		                    
		                    AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder( mContext );
		                    progressDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
		                    {
		                        public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
		                        {
		                            // The back key is acted on only at ACTION_UP, so one press
		                            // fires once. It runs the same teardown as the Cancel button
		                            // and returns true so the dialog's own back handling does not
		                            // also run.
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
		                					
		                					mNASLoginHandlerListener.loginFinished( 52, mNewSession, mCommandResultController );
		                					
		                                    return true;
		                                } // end if
		                            } // end if
		                            
		                            // Every other key, and ACTION_DOWN of back, falls through to
		                            // the default dialog handling.
		                            return false;
		                        } // onKey()
		                    } ); // setOnKeyListener()
		                    
		                    mLoginDialog = progressDialogBuilder.setView( progressDialogView ).create();
		                    // Touching outside the dialog does not close it, so the login can only
		                    // be abandoned through Cancel or the back key, which both run the
		                    // teardown.
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    mLoginDialog.show();
		                break;
		                case 2: // hide the progress dialog
		                	stopUDPthread();
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() )
		                    {
		                		try
		                		{
			                		// The context is cast to Activity here, so this handler
			                		// expects an Activity context. When the Activity is already
			                		// finishing, the dismiss is skipped, but the reference is
			                		// still cleared below.
			                		if( !((Activity)mContext).isFinishing() )
			                			mLoginDialog.dismiss();
		                		}
		                		catch( Exception ex )
		                		{
		                			DebugLog.log( ex );
		                		}
		                    } // end if
		                	// The field is cleared even when nothing was dismissed, so the next
		                	// stage starts with no dialog held.
		                	mLoginDialog = null;
		                break;
		                case 3: // enabling the station
		            		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		            		{
		            			mLoginDialog.dismiss();
		            			mLoginDialog = null;
		            		} // end if
		                	
		                    View enableStationserverView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String enableStationserversMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connectTo = ( TextView )enableStationserverView.findViewById( R.id.textView_Loading );
		                    connectTo.setText( enableStationserversMsg );
		                    
		                    enableStationserversMsg = String.format( mContext.getResources().getString( R.string.enabling_station ), stationName );
		                    TextView connectionType = ( TextView )enableStationserverView.findViewById( R.id.textView_ConnectionType );
		                    connectionType.setText( enableStationserversMsg );
		                    
		                    AlertDialog.Builder progressDialogBuilder1 = new AlertDialog.Builder( mContext );
		                    mLoginDialog = progressDialogBuilder1.setView( enableStationserverView ).create();
		                    mLoginDialog.setCanceledOnTouchOutside( false );
		                    // Stages 3, 4, 5, 7 and 8 cannot be cancelled by the user. They close
		                    // only when the next message replaces them or when case 2 hides them.
		                    mLoginDialog.setCancelable( false );
		                    mLoginDialog.show();
		                    break;
		                case 4: // enabling the web server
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
		                case 5: // loading
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                	{
		                		mLoginDialog.dismiss();
		                		mLoginDialog = null;
		                	} // end if
		                	
		                    View volumeListView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String volumeListMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connectToDialog = ( TextView )volumeListView.findViewById( R.id.textView_Loading );
		                    connectToDialog.setText( volumeListMsg );
		                    // The shared layout is reused here with the "connect to" line hidden,
		                    // so only the loading text shows.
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
		                case 7: // choose the volume to install the station on
		                	if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		                	{
		                		mLoginDialog.dismiss();
		                		mLoginDialog = null;
		                	} // end if
		                	
		                    View chooseVolsumeListView = View.inflate( mContext, R.layout.qbu_volume_select_install_station_dialog, null );
		                    
		                    String selectToMsg = String.format( mContext.getResources().getString( R.string.select_volume_to_install_station ), stationName );
		                    TextView selectMsg = ( TextView )chooseVolsumeListView.findViewById( R.id.select_volume );
		                    selectMsg.setText( selectToMsg );
		                    
		                    ListView selVolList = ( ListView )chooseVolsumeListView.findViewById( R.id.listView_Volume_list );
		                    ArrayAdapter< String > adapter = new ArrayAdapter< String >( mContext, android.R.layout.simple_list_item_1 );
		                    
		                    // One list row is added per entry in the controller's volume list, in
		                    // the same order. The item click listener relies on this to map a row
		                    // position back to a volume. An empty list shows an empty dialog that
		                    // can only be left through Cancel.
		                    for( int index = 0; index < mCommandResultController.getVolumeInfoArrayList().size(); index ++ )
		                    {
		                        adapter.add( ( ( QCL_VolumeInfo ) mCommandResultController.getVolumeInfoArrayList().get( index ) ).getVolumeLabel() );
		                    } // end for
		                    
		                    selVolList.setAdapter( adapter );
		                    selVolList.setChoiceMode( ListView.CHOICE_MODE_NONE );
		                    selVolList.setOnItemClickListener( new ListViewVolumeListOnItemClickListener() );
		                    
		                    Button cancel1 = ( Button )chooseVolsumeListView.findViewById( R.id.button_Cancel );
		                    cancel1.setOnClickListener( new View.OnClickListener()
		                    {
		                        // This cancel path does not stop threads or close the dialog. It
		                        // only drops the session and reports result 52.
		                        public void onClick( View view )
		                        {
									if ( mNewSession != null )
									{
										QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
									} // end if

		                            mNASLoginHandlerListener.loginFinished( 52, mNewSession, mCommandResultController );
		                        }
		                    } ); // end setOnClickListener
		                    
	                    	AlertDialog.Builder progressDialogBuilder5 = new AlertDialog.Builder( mContext );
	                    	mLoginDialog = progressDialogBuilder5.setView( chooseVolsumeListView ).create();
	                    	mLoginDialog.setCanceledOnTouchOutside( false );
	                    	mLoginDialog.setCancelable( false );
	                    	mLoginDialog.show();
		                break;
		                case 8: // getting the volume for the station install
		            		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
		            		{
		            			mLoginDialog.dismiss();
		            			mLoginDialog = null;
		            		} // end if
		                	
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
		                // Cases 6 and 9 build the same cancelable install dialog. Cancelling it
		                // interrupts both install threads, clears their fields, removes the
		                // session and reports result 52 through mLoginStatusListener.
		                case 6: // installing the station (cancelable)
	                		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
	                		{
	                			mLoginDialog.dismiss();
	                			mLoginDialog = null;
	                		} // end if
		                	
		                    View installStationView = View.inflate( mContext, R.layout.qbu_enable_stationserver_dialog, null );
		                    
		                    String installStationMsg = String.format( mContext.getResources().getString( R.string.connect_to ), mSelServer.getName() );
		                    TextView connecToMsg = ( TextView ) installStationView.findViewById( R.id.textView_Loading );
		                    
		                    // The null checks let this view work with a layout that has no such
		                    // text views.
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
		                    	// The status line starts at "preparing". Case 10 later rewrites it
		                    	// in place.
		                    	statusTxtView.setVisibility(View.VISIBLE);
		                    }
		                    
		                    AlertDialog.Builder installStationBuilder = new AlertDialog.Builder( mContext );
		                    mLoginDialog = installStationBuilder.setView( installStationView ).create();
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
									
									// Unlike the other cancel paths, this one removes the session
									// without first checking mNewSession for null.
									QBW_SessionManager.getSingletonObject().removeSession( mNewSession );
									mLoginStatusListener.loginFinished( 52, mNewSession, mCommandResultController );
								}
		                    	
		                    });
		                    mLoginDialog.show();
		                break;
		                case 9: // installing the station (cancelable)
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
									mLoginStatusListener.loginFinished( 52, mNewSession, mCommandResultController );
								}
		                    	
		                    });
		                    mLoginDialog.show();
		                	break;
		                // Case 10 builds no dialog. It only rewrites the status line of the dialog
		                // already showing, so it does nothing unless case 6 or 9 has shown one
		                // with a textView_Status view.
		                case 10: // update the station install status text
		                	
	                		if ( mLoginDialog != null && mLoginDialog.isShowing() ) 
	                		{
	                			TextView statusView = ( TextView ) mLoginDialog.findViewById( R.id.textView_Status );
	                			
	                			if( statusView != null &&  mCommandResultController != null )
	                			{
	                				statusView.setVisibility(View.VISIBLE);
	                				
		                			int status = mCommandResultController.getStationInstallStatus();
									// Install status codes are mapped to text: 2 is preparing, 3
									// is downloading with a progress value, 5 is installing with a
									// progress value, and 4 is processing. Any other code leaves
									// the current text unchanged.
									switch( status )
									{
										case 2: // preparing
											statusView.setText( mContext.getResources().getString( R.string.installing_status_preparing ) );
										break;
										case 3: // downloading
											// The progress value from the controller fills the
											// format argument of the string resource, so the
											// resource must take exactly one argument.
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
            		DebugLog.log( ex );
            	} // end try catch
            } // end if
        } // end handleMessage
    }; // end Handler
    
    /**
     * Handles a tap on a row of the volume list shown in case 7. It records the chosen volume
     * number and starts the station install.
     */
    class ListViewVolumeListOnItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
        {
            // The position is checked against the list size. An out-of-range row stores an empty
            // volume number instead of throwing.
            if ( position < mCommandResultController.getVolumeInfoArrayList().size() )
            {
                mSelectVolumeNo = ( ( QCL_VolumeInfo ) mCommandResultController.getVolumeInfoArrayList().get( position ) ).getVolumeNumber();
            } // end if
            else
            {
                mSelectVolumeNo = "";
            } // end else
            
            // The install starts right after the selection is stored, so mSelectVolumeNo must be
            // set before installStation reads it.
            installStation( 0, false, false, mLoginStatusListener );
        } // end onItemClick()
    } // end ListViewVolumeListOnItemClickListener
    
    /**
     * This is the thread interrupted by the Cancel button and the back key while the connecting
     * dialog is up.
     */
    private Thread mLoginThread = null;

    /**
     * This is the session being built by this login. Every cancel path removes it from
     * QBW_SessionManager before reporting result 52.
     */
    private QCL_Session mNewSession = null;
    private QCL_Server mSelServer = null;
    private Context mContext = null;
    
    private QBW_LoginStatusListener mLoginStatusListener = null;
    
    /**
     * Result 52 is reported here by the connecting and volume dialogs. The install dialogs report
     * through mLoginStatusListener instead.
     */
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    /**
     * This is the only dialog reference. Every stage replaces it, so at most one login dialog is
     * tracked.
     */
    private AlertDialog mLoginDialog = null;
    /**
     * The controller is created with the handler and never reassigned here. Cases 7 and 10 read
     * the volume list and install progress from it.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    
    /**
     * These views are kept from case 1 so that later code can update the connecting dialog text
     * without inflating it again.
     */
    private TextView mTextViewConnectTo = null;
    private TextView mTextViewConnectionType = null;

	/**
	 * Both install threads are interrupted and cleared when the install dialog is cancelled.
	 */
	private Thread mStartInstallStationThread = null;
    private Thread mInstallStationThread = null;
	
}
