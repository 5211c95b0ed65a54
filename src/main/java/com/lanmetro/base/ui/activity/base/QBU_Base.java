/*
 * Base activity with the same startup sequence as the action-bar base. It flattens the support
 * action bar, runs initBase and preLoadLayout, sets the content layout, then runs initBaseControl
 * and initControl. If any step returns false or throws, it shows a toast and finishes the
 * activity. It adds helpers that set the action bar's title, subtitle and home button; each
 * returns false without acting when there is no action bar.
 */
package com.lanmetro.base.ui.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.ui.R;

public abstract class QBU_Base extends AppCompatActivity {

	protected ActionBar mActionBar = null;

	/**
	 * Minus one means unset; getDefaultThemeColor turns it into opaque black on first read.
	 */
	static protected int m_nDefaultThemeColor = -1;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	public static void setDefaultThemeColor( int nColor )
	{
		m_nDefaultThemeColor = nColor;
	}

	public static int getDefaultThemeColor()
	{
		if( m_nDefaultThemeColor == -1 )
			m_nDefaultThemeColor = 0xFF000000;

		return m_nDefaultThemeColor;
	}

	public void DoFeedback(Context context) {

	}

	protected void showToast(String text) {
		Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
	}

	public boolean setActionBarTitle(int nResId) {

		// Resource ids of zero or below count as absent and are rejected before getString is
		// called.
		if( mActionBar == null || nResId <= 0 )
			return false;

		return setActionBarTitle(getString(nResId));
	}

	public boolean setActionBarTitle(String text) {

		if( mActionBar == null || text == null )
			return false;

		mActionBar.setTitle(text);
		return true;
	}

	public boolean setActionBarSubtitle(int nResId) {

		if( mActionBar == null || nResId <= 0 )
			return false;

		return setActionBarSubtitle(getString(nResId));
	}

	public boolean setActionBarSubtitle(String text) {

		if( mActionBar == null || text == null )
			return false;

		mActionBar.setSubtitle(text);
		return true;
	}

	public boolean setActionBarDisplayHomeAsUpEnabled(boolean bEnable) {

		if( mActionBar == null )
			return false;

		mActionBar.setDisplayHomeAsUpEnabled(bEnable);

		return true;
	}

	public boolean setActionBarDisplayHomeAsCrossEnabled(boolean bEnable) {

		if( mActionBar == null )
			return false;

		// Swaps the up arrow for a close icon; the icon is set even when bEnable is false.
		mActionBar.setHomeAsUpIndicator( R.drawable.qbu_ic_actionbar_close );
		mActionBar.setDisplayHomeAsUpEnabled(bEnable);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			mActionBar = getSupportActionBar();
			if(mActionBar != null){
				mActionBar.setElevation(0);
			}

			if( !initBase() ) {
				Toast.makeText(getApplication(), "initBase() failed", Toast.LENGTH_LONG).show();
			}
			else if( !preLoadLayout() ) {
				Toast.makeText(getApplication(), "preLoadLayout() failed", Toast.LENGTH_LONG).show();
			}
			else {
				int nResId = getIdContentLayout();
				// Calls the superclass directly rather than this class's setContentView, so any
				// subclass override of it is skipped during startup; zero or below selects the
				// default layout.
				super.setContentView( nResId > 0 ? nResId : R.layout.qbu_activity_base );
				if( !initBaseControl() ) {
					Toast.makeText(getApplication(), "initBaseControl() failed", Toast.LENGTH_LONG).show();
				}
				else if( !initControl() ) {
					Toast.makeText(getApplication(), "initControl() failed", Toast.LENGTH_LONG).show();
				}
				else {
					return;
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Reached only when a step failed or threw, so the activity never stays open
		// half-initialised.
		finish();
	}

	protected boolean initBase() {
		return true;
	}

	protected boolean preLoadLayout() {
		return true;
	}

	abstract protected int getIdContentLayout();

	protected boolean initBaseControl() {
		return true;
	}

	protected boolean initControl() {
		return true;
	}
}
