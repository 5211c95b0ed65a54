/*
 * Toolbar activity that hosts a single QBW_PasscodeVerifyRemoveFragment in its content container
 * and hides the action bar each time it resumes.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;

public class QBW_PasscodeVerifyRemoveActivity extends QBU_Toolbar {

	public static final String KEY_INTENT = "Intent";
	private QBW_PasscodeVerifyRemoveFragment mAPasscodeInputFragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActionBar = getSupportActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mActionBar is fetched in onCreate; hiding it on every resume keeps the bar off after
		// returning from another screen.
		if(mActionBar.isShowing())
			mActionBar.hide();
	}
	
	@Override
	protected boolean initMainFrameControl(Bundle savedInstance) {
		mAPasscodeInputFragment = new QBW_PasscodeVerifyRemoveFragment();
		// The new fragment replaces whatever the main container currently holds.
		replaceFragmentToMainContainer(mAPasscodeInputFragment);
		this.setActionBarDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.qbu_activity_fragment;
	}

	@Override
	public int getIdMainContainerView() {
		return R.id.content_container;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean processBackPressed() {
		return false;
	}
}
