/*
 * Base activity that runs a fixed startup sequence in onCreate. It flattens the support action
 * bar, then calls the overridable hooks initBase and preLoadLayout, sets the content layout, and
 * calls initBaseControl and initControl, in that order. If any hook returns false or any step
 * throws, it shows a toast and finishes the activity; only a full pass returns without finishing.
 */
package com.lanmetro.base.ui.activity.actionbar;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.ui.R;

public abstract class QBU_Actionbar extends AppCompatActivity {

	protected ActionBar mActionBar = null;

	/**
	 * Minus one marks the colour as unset; getDefaultThemeColor replaces it with opaque black on
	 * first read.
	 */
	static protected int m_nDefaultThemeColor = -1;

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
				// A layout id of zero or below falls back to the library's default base layout, so
				// subclasses may return 0.
				setContentView( nResId > 0 ? nResId : R.layout.qbu_activity_base );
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
		finish();
	}

	protected boolean initBase() {
		return true;
	}

	protected boolean preLoadLayout() {
		return true;
	}

	protected abstract int getIdContentLayout();

	protected boolean initBaseControl() {
		return true;
	}

	protected boolean initControl() {
		return true;
	}

}
