/*
 * Loads a named native library through System.loadLibrary, logging the name beforehand; a link
 * failure is caught and logged with its message instead of being thrown to the caller.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.lanmetro.debugtools.DebugLog;

public class LoadLibrary {
	
	public static final String TAG = "LoadLibrary";
	public static final boolean TRACE = false;
	
	public static void load(String libraryName) {
		try {
			System.out.println("library TRACE:" + TRACE);
			DebugLog.log("210621 - loadLib:"+ libraryName);
			System.loadLibrary(libraryName);
		}
		catch (UnsatisfiedLinkError ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
}
