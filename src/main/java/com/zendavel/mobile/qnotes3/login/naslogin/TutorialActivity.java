/*
 * Shows a paged introduction with a row of dot indicators, keeping the pager, the dots and the
 * start and skip buttons in step. A swipe and a dot tap both reach onPageSelected and setCurDot.
 * Start or skip clears the first-run flags and opens a login screen. The static helpers read and
 * clear "bFirstIn", which SplashActivity uses to decide whether to show this tutorial. Opened with
 * action "aboutpage", it acts as a viewer with an Up button, and the buttons are not toggled.
 */
package com.zendavel.mobile.qnotes3.login.naslogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.ChoiceLoginActivity;
import com.zendavel.mobile.qnotes3.login.util.AppPreferences;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.Arrays;

public class TutorialActivity extends BaseActivity implements View.OnClickListener,
ViewPager.OnPageChangeListener {
	private static final int DIALOG_CONFIRM_EXIT = 0;
    private static final int[] pics1 = { R.drawable.img_introduction_1,
            R.drawable.img_introduction_2, R.drawable.img_introduction_3
    };
    private static final int[] pics2 = { R.drawable.img_introduction_1,
            R.drawable.img_introduction_2, R.drawable.img_introduction_3
    };
	private ViewPager mViewPager;
	private ViewPagerAdapter mVPAdapter;
	private int currentIndex;
	private ImageView[] dots;
	private int secondLaunch = 0;
	/**
	 * Set by the Back key when secondLaunch is not 1. It is read only in onDestroy, where it
	 * causes a log line.
	 */
	private boolean mSystemExit = false;
    private int[] mCurrentPics = null;
    public boolean isFromAboutPage = false;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_tutorial);
        initToolbar();
        setToolbarTitle(getString(R.string.qbu_introduction));
        initControl();
	}

	protected boolean initControl() {
		preferences = TutorialActivity.this.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
        // "second_launch" defaults to 0 and chooses pics1. Any other stored value chooses pics2.
        int secondLaunchTime = preferences.getInt("second_launch", 0);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        if(secondLaunchTime == 0) {
            // Arrays.copyOf gives the adapter its own array, so the static image tables are not
            // shared with it.
            mCurrentPics = Arrays.copyOf(pics1,pics1.length);
        } else {
            mCurrentPics = Arrays.copyOf(pics2,pics2.length);
        }
        DebugLog.log( "[QNAP]---mCurrentPics size:" + mCurrentPics.length );

        mVPAdapter = new ViewPagerAdapter(this, mCurrentPics);
        mViewPager.setAdapter(mVPAdapter);
        mViewPager.setOnPageChangeListener(this);

        View btnStart = findViewById(R.id.button_Start);
		btnStart.setOnClickListener(startbtnEvent);
		View btnSkip  = findViewById(R.id.textInfo);
		btnSkip.setOnClickListener(startbtnEvent);

		// Coming from the about page shows the action bar with Up navigation. Otherwise the action
		// bar is hidden.
		if(getIntent().getAction() != null && getIntent().getAction().equals("aboutpage")){
			isFromAboutPage = true;
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}else {
			getSupportActionBar().hide();
		}
        mSystemExit = false;
        // Must follow the mCurrentPics assignment, because the dot count is taken from its length.
        initDots();
		return true;
	}


	private View.OnClickListener startbtnEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clears both "is_first_use" and "bFirstIn". The latter makes the next SplashActivity
			// start skip the tutorial.
			AppPreferences.getAppPreferences(TutorialActivity.this).putBoolean("is_first_use", false);
            disableFirstTimeRunMode(TutorialActivity.this);
			Intent intent = new Intent();
			// TAS devices go directly to ServerLogin with action "navigatelogin". Other devices
			// open the login-choice screen.
			if (QCL_BoxServerUtil.isTASDevice()) {
				intent.setAction("navigatelogin");
				intent.setClass(TutorialActivity.this, ServerLogin.class);
			} else {
				intent.setClass(TutorialActivity.this, ChoiceLoginActivity.class);
			}

			TutorialActivity.this.startActivity(intent);
			TutorialActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Recycles every bitmap the adapter decoded, then empties the list, so the adapter keeps
		// no references to recycled bitmaps.
		for (int i = 0; i < mVPAdapter.mBitmapList.size(); i++) {
		    mVPAdapter.mBitmapList.get(i).recycle();
		}
		mVPAdapter.mBitmapList.clear();
		
		if(mSystemExit){
			DebugLog.log("[QNAP]---onDestroy   System.exit(0)");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (secondLaunch != 1) {
				mSystemExit = true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Takes the first N children of docFrame as dots, where N is the number of pages. A missing
     * child leaves a null entry that is skipped. Each dot's tag stores its page index for onClick.
     */
    private void initDots()
    {
         LinearLayout ll = (LinearLayout)findViewById(R.id.docFrame);
         dots = new ImageView[mCurrentPics.length];
        for (int i = 0; i < mCurrentPics.length; i++)
        {
            dots[i] = (ImageView) ll.getChildAt(i);

            if(dots[i] != null)
            {
                dots[i].setEnabled(true);
                dots[i].setOnClickListener(this);
                dots[i].setVisibility(View.VISIBLE);
                dots[i].setTag(i);
            }
        }
        currentIndex = 0;
        // Requires docFrame to have a first child, because dots[0] is used without a null check.
        dots[currentIndex].setEnabled(false);
        // setCurDot(0) returns early here, since currentIndex is already 0. The call is made for
        // the initial button visibility.
        onPageSelected(0);
    }

    private void setCurView(int position)
    {
        if (position < 0 || position >= mCurrentPics.length)
        {
            return;
        }
        mViewPager.setCurrentItem(position);
    }
    /**
     * Exactly one dot is disabled, marking the current page. For example, moving from 0 to 2
     * disables dot 2, re-enables dot 0 and sets currentIndex to 2. Out-of-range or unchanged
     * positions do nothing.
     */
    private void setCurDot(int positon)
    {
        if (positon < 0 || positon > mCurrentPics.length - 1 || currentIndex == positon)
        {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }
    @Override
    public void onPageSelected(int arg0)
    {
        setCurDot(arg0);
		// With three pages, only index 2 shows Start and hides the skip text. Earlier pages do the
		// reverse.
		if(!isFromAboutPage) {
			View view = findViewById(R.id.button_Start);
			if (view != null) {
				view.setVisibility(arg0 == mCurrentPics.length - 1?View.VISIBLE : View.GONE);
			}

			view = findViewById(R.id.textInfo);
			if (view != null) {
				view.setVisibility(arg0 == mCurrentPics.length - 1?View.GONE: View.VISIBLE);
			}
		}
    }

    @Override
    public void onClick(View v)
    {

        // The tag is the Integer stored in initDots. Moving the pager also fires onPageSelected,
        // so the second setCurDot call finds the index unchanged.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    /**
     * A missing key counts as a first launch. If reading the preference throws, false is returned,
     * so the app is treated as already launched.
     */
    public static boolean isFirstLaunchApp(Context context)
    {
        boolean isFirstLaunch = false;
        try
        {
            SharedPreferences p = context.getSharedPreferences("QBU_TUTORIAL_PROPERTY", Context.MODE_PRIVATE);
            isFirstLaunch = p.getBoolean("bFirstIn", true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isFirstLaunch;
    }

    /**
     * Returns true once the flag has been committed for a non-null context. It returns false for a
     * null context or when an exception is caught.
     */
    public static boolean disableFirstTimeRunMode(Context context)
    {
        boolean bFirstTimeRunFlagCleared = false;
        try
        {
            if(context != null)
            {
                SharedPreferences settings = context.getSharedPreferences("QBU_TUTORIAL_PROPERTY", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("bFirstIn", false);
                editor.commit();
                bFirstTimeRunFlagCleared = true;
            } else
            {
                bFirstTimeRunFlagCleared = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bFirstTimeRunFlagCleared = false;
        }
        return bFirstTimeRunFlagCleared;
    }
}
