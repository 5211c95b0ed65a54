/*
 * Stores the user's privacy consent as an int in a private SharedPreferences file, reports it to
 * one static listener, and picks locale-specific EULA and privacy-notice addresses.
 * setUserAcceptListener reports the stored state at once, and setUserSelect reports each new
 * choice after saving it, so the listener sees the initial value and every later change.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.Locale;

public class QCL_NewPrivacyUtil {
	public static final String NEW_PRIVACY_PREFERENCES_NAME = "QNAP_NEW_PRIVACY_PROPERTY";
	public static final String PRIVACY_USER_PREFERENCE_KEY_CHECKSTATUS = "privacy_user_check_status";
	public static final int PRIVACY_USER_REJECT = 0;
	public static final int PRIVACY_USER_ACCEPT = 1;

	private static UserAcceptListener mListener;

	public static void setUserAcceptListener(Context context, UserAcceptListener listener) {
		mListener = listener;
		if (mListener != null) {
			mListener.onUserAcceptResult(isUserAccept(context));
		}
	}

	/**
	 * Any value other than PRIVACY_USER_ACCEPT counts as not accepted, as do the missing-key
	 * default, a read error and a null context.
	 */
	public static boolean isUserAccept(Context context) {
		if (context == null) {
			return false;
		} else {
			int userChecked = PRIVACY_USER_REJECT;
			try {
				SharedPreferences preferences = context.getSharedPreferences(NEW_PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
				userChecked = preferences.getInt(PRIVACY_USER_PREFERENCE_KEY_CHECKSTATUS, PRIVACY_USER_REJECT);
			} catch(Exception e) {
				e.printStackTrace();
			}

			return userChecked == PRIVACY_USER_ACCEPT;
		}
	}
	
	/**
	 * commit() writes synchronously before the listener is told, so a listener that calls
	 * isUserAccept reads the new value. A select value that is neither constant is still stored,
	 * and the listener receives false.
	 */
	public static void setUserSelect(Context context, int select) {
		if(context == null) {
			return;
		} else {
			try {
				SharedPreferences preferences = context.getSharedPreferences(NEW_PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
				preferences.edit().putInt(PRIVACY_USER_PREFERENCE_KEY_CHECKSTATUS, select).commit();
				if (mListener != null) {
					mListener.onUserAcceptResult(select == PRIVACY_USER_ACCEPT);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Russian gets an English path with a Russian parameter. Chinese with a country other than TW
	 * or HK, for example zh_CN or zh with no country, gets a separate host. All other locales use
	 * QCL_HelperUtil.getLanguageString() as the path segment.
	 */
	public static String getEULAlink() {
		String language = "ENG";
		String country = "";
		try {
			language = Locale.getDefault().getLanguage();
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String eulaLink = "";
		if (language.equals(new Locale("ru").getLanguage())) {
			eulaLink = "https://www.vendor.example/en/eula/app?mode=mobile-app&lang=rus";
		} else if (language.equals(new Locale("zh").getLanguage()) &&
				!(country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk"))) {
			eulaLink = "https://www.vendor-cn.example/zh-cn/eula/app?mode=mobile-app";
		} else {
			eulaLink = "https://www.vendor.example/" + QCL_HelperUtil.getLanguageString() + "/eula/app?mode=mobile-app";
		}

		DebugLog.log("getTermsOfUselink :" + eulaLink);
		return eulaLink;
	}

	/**
	 * Applies the same locale rules as getEULAlink with privacy-notice paths, so keep the two
	 * methods in step.
	 */
	public static String getPrivacylink() {
		String language = "ENG";
		String country = "";
		try {
			language = Locale.getDefault().getLanguage();
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String privacyLink = "";
		if (language.equals(new Locale("ru").getLanguage())) {
			privacyLink = "https://www.vendor.example/en/privacy-policy/app?mode=mobile-app&lang=rus";
		} else if (language.equals(new Locale("zh").getLanguage()) &&
				!(country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk"))) {
			privacyLink = "https://www.vendor-cn.example/zh-cn/privacy-notice/app?mode=mobile-app";
		} else {
			privacyLink = "https://www.vendor.example/" + QCL_HelperUtil.getLanguageString() + "/privacy-notice/app?mode=mobile-app";
		}

		DebugLog.log("privacyLink :" + privacyLink);
		return privacyLink;
	}

	public interface UserAcceptListener {
		void onUserAcceptResult(boolean isAccept);
	}
}
