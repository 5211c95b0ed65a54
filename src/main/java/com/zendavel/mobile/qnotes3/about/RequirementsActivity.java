/*
 * Static requirements screen. It inflates its layout, sets the title and up button when an action
 * bar exists, and closes itself when that up button is pressed.
 */
package com.zendavel.mobile.qnotes3.about;

import android.os.Bundle;
import android.view.MenuItem;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.naslogin.BaseActivity;

public class RequirementsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_requirement);
		if(mActionBar!=null){
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);

			mActionBar.setTitle(R.string.qbu_requirement);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button just finishes this screen, returning to whichever activity lies
            // beneath it.
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
