/*
 * Backs a passcode settings screen: init binds the QBW_PASSCODE_INFO preferences, the biometric
 * and keyguard services and the row and switch click listeners, and updateAllUI then loads the
 * stored flags into the two switches. Turning the passcode on opens QBW_PasscodeInputActivity to
 * set one, while turning it off first goes through QBW_PasscodeVerifyRemoveActivity, whose result
 * comes back through updateVerifyClosePasscode. The lastIsDisable and closePasscodeVerifyType
 * fields decide whether a toggle opens another screen or only writes preferences. init must run
 * before updateAllUI, since the switches it dereferences are found there.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

public class QBW_PasscodeSettingPage {
    @SuppressWarnings("unused")
	private static final String TAG = "QBW_PasscodeSettingPage";
    private Context mContext = null;
    private Activity mActivity = null;
	private View mRootView = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor edit = null;
	private int passcodeEnable = 0; // 0 disable 1 enable
	private int touchIdEnable = 0; // 0 disable 1 enable
	private SwitchCompat passcodeEnableBtn = null;
	private SwitchCompat touchIdEbanleBtn = null;
	/**
	 * True while the passcode is off; updatePasscodeEnableUI opens the passcode input screen only
	 * on the off-to-on transition, so a second enable without a disable in between does not reopen
	 * it.
	 */
	private boolean lastIsDisable = true;
	private BiometricManager biometricManager = null;
	private KeyguardManager keyguardManager = null;
	/**
	 * Set to 11 by updateVerifyClosePasscode; while it differs from 10, the next switch click runs
	 * updatePasscodeEnableUI instead of asking for verification, then resets it to 10.
	 */
	private int closePasscodeVerifyType = 10; // 10 is default
    public QBW_PasscodeSettingPage(Context context){
        mContext= context;
    }
	
	public boolean init(View rootView){   
		mRootView = rootView;
		// Assumes the constructor's context is an Activity; if the cast throws, the catch below
		// leaves every field unset, yet init still returns true.
		mActivity = (Activity)mContext;
		try{
            /**
             * set preference key is QBW_PASSCODE_INFO, mode is private
             */
			preferences = mActivity != null ? mActivity.getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE) : null;
			edit = preferences != null ? preferences.edit() : null;
			try {
				// Below Marshmallow both managers stay null, so isFingerPrintEnable returns false
				// and the touch ID row stays hidden.
				if (QCL_AndroidVersion.isMarshMallowOrLater()) {
					biometricManager = BiometricManager.from(mContext);
					keyguardManager = mActivity.getSystemService(KeyguardManager.class);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			if(mRootView != null){					
				passcodeEnableBtn = mRootView.findViewById(R.id.passcode_enable_Btn);
				touchIdEbanleBtn = mRootView.findViewById(R.id.touch_id_Btn);

				int[] ids = new int[]{R.id.change_passcode_area, R.id.passcode_enable, R.id.touch_id_area};
				for(int i = 0; i < ids.length; i++){
					View item = mRootView.findViewById(ids[i]);
					if(item != null){
						item.setOnClickListener(listItemClickEvent);
					}
				}
				
				// The switches get their own listener, so a direct tap on a switch is handled
				// differently from a tap on its row.
				ids = new int[]{R.id.passcode_enable_Btn, R.id.touch_id_Btn};
				for(int i = 0; i < ids.length; i++){
					SwitchCompat item = mRootView.findViewById(ids[i]);
					if(item != null){
						item.setOnClickListener(switchClickEvent);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	/*
	 * update the switches from the stored passcode settings.
	 */
	public void updateAllUI(){
		if(preferences != null){
			int enable = preferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
			/*
			 * check whether passcode stored in shared preference is invalid.
			 */
			if(enable == 1){
				String passcode = this.getDecodePassword();
				// A stored flag of 1 with a decoded passcode shorter than four characters, e.g.
				// "123", is treated as invalid: flag and data are both cleared and the switch
				// shows off.
				if(passcode == null || passcode.isEmpty() || passcode.length() < 4){
					if(edit != null){
						edit.putInt("QBW_PASSCODE_SETTING_ENABLE", 0);
						edit.commit();
						edit.putString("QBW_PASSCODE_DATA", "");
						edit.commit();
					}
					enable = 0;
				}
			}
			lastIsDisable = enable == 0;
			passcodeEnableBtn.setChecked(enable == 1);
			
			// Fingerprint unlock defaults to on (1) when the key has never been written.
			int ebnableTouchId = preferences.getInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 1);
			touchIdEbanleBtn.setChecked(ebnableTouchId == 1);
		}
		updatePasscodeEnableUI();
	}	

	private String getDecodePassword(){
		String passcode = preferences.getString("QBW_PASSCODE_DATA", "");
		// Null or empty data is returned as it is; only non-empty data is passed to ezDecode.
		return passcode == null || passcode.isEmpty() ? passcode : QCL_PasswordEncode.ezDecode(passcode);
	}

	private void showTouchIdArea(boolean show){
		if(mRootView.findViewById(R.id.touch_id_area) != null){
			mRootView.findViewById(R.id.touch_id_area).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private void handleVerifyRemovePasscode(){
		// Removal needs a stored passcode to verify against; with none stored, no screen opens.
		if(preferences.getString("QBW_PASSCODE_DATA", "").isEmpty())
			return;
		try {
				Intent intent = new Intent(mActivity, QBW_PasscodeVerifyRemoveActivity.class);
                mActivity.startActivityForResult(intent, 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void updateVerifyClosePasscode(int type){
		// Type 10 puts the switch back on, 11 records the type and runs the disable path that
		// clears the stored passcode, and 12 opens the input screen in change mode; other values
		// do nothing.
		switch (type){
			case 10:
				passcodeEnableBtn.setChecked(true);
		    	break;
			case 11:
				closePasscodeVerifyType = 11;
				passcodeEnableBtn.setChecked(false);
				updatePasscodeEnableUI();
				break;
			case 12:
				gotoPasscodeChangePage();
		    	break;
			default:
				break;
		}
	}
	
	private void gotoPasscodeInputPage(){
		try {
			Intent intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
			mContext.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try{
				if(view.getId() == R.id.change_passcode_area ||
					view.getId() == R.id.changepasscode_text){ // change passcode row click event
					handleChangePassword();
				} else if(view.getId() == R.id.passcode_enable){ // passcode Enable row click event
					// Tapping the row of an enabled passcode only starts verification, and the
					// switch stays on until updateVerifyClosePasscode receives 11; tapping the row
					// while disabled turns it on.
					if(passcodeEnableBtn.isChecked()){
						handleVerifyRemovePasscode();
					}else{
						passcodeEnableBtn.setChecked(!passcodeEnableBtn.isChecked());
						closePasscodeVerifyType = 10;
						updatePasscodeEnableUI();
					}					
				} else if(view.getId() == R.id.touch_id_area){ // touch id or Fingerprint enable row click event
					touchIdEbanleBtn.setChecked(!touchIdEbanleBtn.isChecked());
					updateTouchIdEnableUI();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	};
	
	private View.OnClickListener switchClickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try{
				if(view.getId() == R.id.passcode_enable_Btn){ // passcode Enable input button click event
					// Example: a tap switching from on to off with the type at 10 gives isChecked
					// false, so the verification screen opens and preferences are untouched; a tap
					// to on runs the UI update, which opens the input page if the passcode was
					// disabled.
					if(passcodeEnableBtn.isChecked() || closePasscodeVerifyType != 10){
						updatePasscodeEnableUI();
						closePasscodeVerifyType = 10;
					}
					else{
						handleVerifyRemovePasscode();
					}
				} else if(view.getId() == R.id.touch_id_Btn){ // touch id or Fingerprint enable input button click event
					updateTouchIdEnableUI();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	};

	private void handleChangePassword() {
		try {
			Intent intent = new Intent(mActivity, QBW_PasscodeVerifyRemoveActivity.class);
			// VERIFY_TYPE 12 and request code 12 mark this verification as a change rather than a
			// removal.
			intent.putExtra(QBW_PasscodeVerifyRemoveFragment.VERIFY_TYPE, 12);
			mActivity.startActivityForResult(intent, 12);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	private void gotoPasscodeChangePage() {
		try {
			Intent intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
			// Unlike gotoPasscodeInputPage, this passes input_mode 1; it is reached only after a
			// verification result of type 12.
			intent.putExtra("input_mode", 1);
			mContext.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
    }
	
	private void updatePasscodeEnableUI(){
		passcodeEnable = passcodeEnableBtn.isChecked() ? 1 : 0;
		if(passcodeEnable == 1){
			if(lastIsDisable){
				lastIsDisable = false;
				gotoPasscodeInputPage(); // use for setting the Passcode for the first time.
			}
		}else{
			// stop auto lock screen feature at here.
			if(edit != null){
				edit.putInt("QBW_PASSCODE_SETTING_ENABLE", 0);
				edit.commit();
				edit.putString("QBW_PASSCODE_DATA", "");
				edit.commit();
			}
			// setChecked does not fire the click listener, so the fingerprint switch shows on here
			// while its preference is left as it was.
			touchIdEbanleBtn.setChecked(true);
			lastIsDisable = true;
		}
		updateUI(passcodeEnable == 1);
	}
	
	private void updateUI(boolean enable){
		if(mRootView == null)
			return;
		try{
			if(mRootView.findViewById(R.id.change_passcode_area) != null){
				mRootView.findViewById(R.id.change_passcode_area).setVisibility(enable ? View.VISIBLE : View.GONE);
			}
			if(mRootView.findViewById(R.id.change_passcode_divider) != null){
				mRootView.findViewById(R.id.change_passcode_divider).setVisibility(enable ? View.VISIBLE : View.GONE);
			}
			// This visibility is overridden right away by showTouchIdArea, which additionally
			// requires fingerprint support.
			if(mRootView.findViewById(R.id.touch_id_area) != null){
				mRootView.findViewById(R.id.touch_id_area).setVisibility(enable ? View.VISIBLE : View.GONE);
			}

			if(biometricManager != null) {
				showTouchIdArea(isFingerPrintEnable() && enable);
			}else{
				showTouchIdArea(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private boolean isFingerPrintEnable(){
		if (keyguardManager == null || biometricManager == null) {return false;}
		if (!keyguardManager.isKeyguardSecure()) {
			return false;
		}

		// only reject when the permission is granted and biometrics cannot authenticate
		if (mActivity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
			if (biometricManager != null &&
				biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) {
				return false;
			}
		}
		return true;
	}

	private void updateTouchIdEnableUI(){
		// Mirrors the switch into QBW_PASSCODE_FINGERPRINT_ENABLE as 1 or 0, written with a
		// synchronous commit.
		touchIdEnable = touchIdEbanleBtn.isChecked() ? 1 : 0;
		if(touchIdEnable == 1){
			if(edit != null){
				edit.putInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 1);
				edit.commit();
			}
		}else{
			if(edit != null){
				edit.putInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0);
				edit.commit();
			}
		}
	}

}
