/*
 * Holds fixed folder path constants and integer list-type codes, and builds the local folder path
 * from the app name string resource, using a fixed path when no Context is given.
 */
package org.talraren.util;

import android.content.Context;

import com.zendavel.qtshttp.R;

public class UtilString {
	public static final String SYNC_FOLDER_PATH = "/SplashActivity/syncfolder/";
	public static final String LOCAL_FOLDER_PATH = "/SplashActivity/localfolder/";
	public static final String FB_FOLDER_PATH = "/SplashActivity/FBfolder/";
	public static final int SYNC_LIST = 2;
	public static final int LOCAL_LIST = 1;
	public static final int PICK_FOLDER = 0;

	/**
	 * Without a Context the returned path equals LOCAL_FOLDER_PATH; with one, it matches that
	 * constant only when app_name is "SplashActivity".
	 */
	public static String getLocalFolderPath(Context c){
		if(c!=null){
			return "/" + c.getString(R.string.app_name) + "/localfolder/";
		}
		else
			return "/SplashActivity/localfolder/";
		
	}

}
