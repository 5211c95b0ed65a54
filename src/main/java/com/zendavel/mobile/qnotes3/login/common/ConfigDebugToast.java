/*
 * Shows a toast only when the debug-toast config flag equals 1 and both the context and the
 * message are non-null.
 */
package com.zendavel.mobile.qnotes3.login.common;

import android.content.Context;
import android.widget.Toast;

public class ConfigDebugToast {
	public static void show(Context ct, String msg, int imsgLength){
		if(1 == SystemConfig.ENABLE_DEBUG_TOAST && null != ct && null != msg){
			Toast.makeText(ct, msg, imsgLength).show();
		}
	}
}
