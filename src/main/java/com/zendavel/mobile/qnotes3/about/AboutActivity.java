/*
 * Shows an about screen with the installed version, four tappable entries and a feedback action
 * that builds a prefilled email. onCreate inflates the layout, then ininLayout binds every entry
 * to one shared click listener that picks its target by view id. The feedback menu item, and any
 * other caller, goes through the static sendFeedbackMail. That method reads the package version
 * and device build fields into the mail body and hands the intent to a chooser.
 */
package com.zendavel.mobile.qnotes3.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.login.naslogin.TutorialActivity;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends BaseActionBarActivity {
	/**
	 * Action string set on the intent that opens TutorialActivity from the introduction entry.
	 */
	public static final String ACTION_ABOUT_PAGE = "aboutpage";
	/**
	 * Captures the activity itself in a field so the anonymous click listener can use it as the
	 * context for its intents.
	 */
	private Context mContext = this;
	private final static String	TAG = "AboutActivity -";

	private TextView mTextViewIntroduction;
	private TextView mTextViewRequirements;
	private TextView mTextViewDisclaimer;
	private TextView mTextViewAboutQnap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must run after setContentView, because ininLayout looks views up in the inflated layout;
		// before it, findViewById would return null and setting the listeners would fail.
		ininLayout();
		
	    try {
	    	// The label is the version string resource, the colon resource and versionName joined
	    	// with no added spacing. If the package lookup fails, the error is only logged and the
	    	// version view keeps its layout text.
	    	PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	String versionName = getResources().getString(R.string.version)+ getResources().getString(R.string.colon) + packageInfo.versionName;
			TextView versionInfo = (TextView) findViewById(R.id.versionText);
			versionInfo.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.log(e);
		}
		
		// mActionBar comes from the base class and may be null, so the up button and title are set
		// only when it exists.
		if(mActionBar!=null){
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.about);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	//for action bar menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the feedback item is handled here; every other id, including the home button, goes
		// to the base class.
		switch (item.getItemId()) {
			case R.id.action_feedback: {			    
				sendFeedbackMail(this);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * One listener serves all four entries. The intent created first is used by the disclaimer,
	 * introduction and requirements cases, while the web entry builds its own ACTION_VIEW intent.
	 * A view id not listed does nothing.
	 */
	private View.OnClickListener infoClickEvent = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			DebugLog.log(TAG+"infoClickEvent, v.getId(): " + v.getId());
			Intent intent = new Intent();
			switch(v.getId()){
				case R.id.aboutqnapText:
					final String url = "https://www.vendor.example/about";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					break;
				case R.id.disclaimerText:
					intent.setClass(mContext, DisclaimerActivity.class);
					startActivity(intent);
					break;
				case R.id.introductionText:
					intent.setAction(ACTION_ABOUT_PAGE);
					intent.setClass(mContext, TutorialActivity.class);
					startActivity(intent);
					break;
				case R.id.requirementText:
					intent.setClass(mContext, RequirementsActivity.class);
					startActivity(intent);
					break;
			}
		}
		
	};
	
	/**
	 * Binds the four entries to infoClickEvent and keeps the views in fields.
	 */
	private void ininLayout(){
		mTextViewIntroduction = (TextView)findViewById(R.id.introductionText);
		mTextViewIntroduction.setOnClickListener(infoClickEvent);
		
		mTextViewRequirements = (TextView)findViewById(R.id.requirementText);
		mTextViewRequirements.setOnClickListener(infoClickEvent);
		
		mTextViewDisclaimer = (TextView)findViewById(R.id.disclaimerText);
		mTextViewDisclaimer.setOnClickListener(infoClickEvent);
		
		mTextViewAboutQnap = (TextView)findViewById(R.id.aboutqnapText);
		mTextViewAboutQnap.setOnClickListener(infoClickEvent);
	}
	
	/**
	 * Static, so any context can open the same feedback mail. The subject is the app name, " issue
	 * report " and a bracketed timestamp. The body is a blank line, the request text and another
	 * blank line. Three bracketed lines follow with the app version, manufacturer and model, and
	 * the Android release.
	 */
	public static void sendFeedbackMail(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appVerion = pInfo.versionName;
			DebugLog.log(TAG+"sendFeedbackMail");
			
			Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
            // Locale.ENGLISH keeps the timestamp's digits and format the same whatever the device
            // locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]", Locale.ENGLISH);
            String date = sdf.format(new Date());
            String appname = context.getResources().getString(R.string.app_name);
            String subject = appname +" issue report "+ date;
            
            String mailBody = "\n" + context.getString(R.string.qbu_str_please_provide_detail_information) + "\n\n";  //for mail format
            String infoString = "[" + appname +" Version: " + appVerion + "]\n" +
            "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]\n" +
            "[Android version: " + Build.VERSION.RELEASE + "]\n";
            mailBody += infoString;
            sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendEmailIntent.putExtra(Intent.EXTRA_TEXT , mailBody);
            String[] emailTo = {"support@vendor.example"};

            sendEmailIntent.putExtra(Intent.EXTRA_EMAIL , emailTo);
            // The message/rfc822 type steers the chooser toward mail apps, and the null title
            // leaves the chooser's default heading.
            sendEmailIntent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(sendEmailIntent, null));
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.log(e);
		}
    }
}
