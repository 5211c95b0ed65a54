package com.zendavel.mobile.qnotes3.login.common;

/**
 * Result codes: zero or positive means success, negative means a failure cause.
 */
public class ResultValue {
	public final static int S_OK  					  		      =  0;
	public final static int S_OK_APPVERSION_SUPPORT    =  1;
	//Error Code
	public final static int E_FAILED 						      = -1;   //default error
	public final static int E_NO_CONSTRUCT 				          = -2;   //SDK not initial
	public final static int E_PERMISSION_ERROR 			    	  = -3;
	public final static int E_CONNECTION_FAIL 				      = -4;
	public final static int E_NETWORK_DISCONNECTED 			      = -5;   //Network disconnected
	public final static int E_PARAMETER_INVALID 			      = -6;   //invalid parameter
	public final static int E_CANCELLED						      = -7;
	public final static int E_NO_ENABLE_STATION			          = -8;   //no enable station
	public final static int E_CONTROLLER_IS_NULL 			      = -9;   //controller is null
	public final static int E_NOT_SYSTEM_ADMIN_USER               = -10;  //the user is not admin
	public final static int E_NO_ENABLE_WEB                       = -11;   //Web is disabled
	public final static int E_FIRMWARE_NOT_SUPPORTED			  = -12;   //Nas Firmware is not supported   
	public final static int E_APPVERSION_GREATER_THAN_MAXVERSION  = -13;   //maxVersion  <  NasAppVersion
	public final static int E_APPVERSION_NOT_SUPPORT              = -14;   //CURRENT APP VERSION  < Min Version
}
