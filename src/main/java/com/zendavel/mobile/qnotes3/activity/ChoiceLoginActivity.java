/*
 * Start screen where the user chooses how to sign in, after which control passes to the chosen
 * login screen. onCreate makes the layout draw under a translucent status bar and hides the action
 * bar before inflating the view. initView then wires the buttons. The NAS button always opens
 * ServerLogin and finishes this screen. The cloud button and sign-up link are hidden on creation
 * but keep their listeners. A static instance reference is set in onCreate and cleared in finish.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.dialog.LoginMyQNAPcloudFragment;
import com.zendavel.mobile.qnotes3.login.naslogin.ServerLogin;
import com.zendavel.mobile.qnotes3.util.AnalyticsTracker;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

public class ChoiceLoginActivity extends BaseActionBarActivity {

    private Button signInCloudBtn;
    private Button signInNASBtn;
    private Context mContext = this;
    private long prevTime ;
    private int clickCount;
    private TextView textView8;
    private TextView signupText;

    private static int DELAY_TIME = 250;

    /**
     * Set in onCreate and reset to null in finish, so it points at the screen only between those
     * two calls.
     */
    public static ChoiceLoginActivity instance = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The layout flags let content extend under the status bar. From Lollipop on, the status
        // bar is also tinted a mostly transparent black.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#0A000000"));
        }
        final ActionBar actionBar = getSupportActionBar();
        // Hidden before setContentView so the layout fills the window with no bar above it.
        actionBar.hide();
        setContentView(R.layout.activity_choice_login);

        clickCount = 0;
        prevTime = 0;
        initView();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
    }

    @Override
    public void finish(){
        super.finish();
        instance = null;
    }

    private void initView(){
        signInCloudBtn = (Button) findViewById(R.id.sign_in_cloud_btn);
        signInNASBtn = (Button) findViewById(R.id.sign_in_nas_btn) ;
        // The cloud button starts hidden, so its listener runs only if something makes the button
        // visible again.
        signInCloudBtn.setVisibility(View.GONE);
        signInCloudBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logGeneralEvent(AppController.getInstance(), "Sign in with Cloud");
                // On tablets the cloud login appears as a dialog over this screen, which stays
                // open. On phones it opens LoginMyQNAPcloudActivity with IS_MOUNT false and
                // finishes this screen.
                if(FunctionUtils.isTablet(mContext)) {
                    LoginMyQNAPcloudFragment loginMyQNAPcloudFragment = new LoginMyQNAPcloudFragment();
                    loginMyQNAPcloudFragment.show(getSupportFragmentManager(), "LoginMyQNAPcloudFragment");
                }else{
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginMyQNAPcloudActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean(LoginMyQNAPcloudActivity.IS_MOUNT, false);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Each path that starts another activity finishes this screen afterwards, so pressing back
        // does not return here.
        signInNASBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logGeneralEvent(AppController.getInstance(), "Sign in with NAS");
                Intent intent = new Intent();
                intent.setClass(mContext, ServerLogin.class);
                startActivity(intent);
                finish();
            }
        });
        signupText = (TextView) findViewById(R.id.signup_text);
        // The sign-up link is hidden too; if shown, it opens the sign-up page in a browser.
        signupText.setVisibility(View.GONE);
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.portal.example/signup"));
                startActivity(browserIntent);
            }
        });
        textView8 = (TextView) findViewById(R.id.textView8);

    }
}
