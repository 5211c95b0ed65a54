/*
 * Lets the user type feedback or an issue description and hands it to an email app through a
 * system chooser, with an app and device header and, when one can be built, a zipped log
 * attachment. init sets the description text and the send button, and keeps the edit box at half
 * the layout height. The send button, or any options item other than home, runs sendData.
 * sendData, onStop, onResume and onActivityResult share two flags that track whether the chooser
 * took the screen, so returning from it can close the page when it was opened from help and
 * feedback.
 */
package com.lanmetro.base.ui.activity.userfeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QBU_FeedbackEditFragment extends QBU_BaseFragment implements View.OnClickListener {
    /**
     * Application label, resolved in init and used in the email header and subject.
     */
    private String mAppName = null;
    protected EditText  mEditText = null;
    /**
     * True for feedback, false for an issue report; it picks the description text, the action bar
     * title and the subject word, and only affects the description text if set before init runs.
     */
    private boolean     mIsGotoFeedback = true;
    private Activity mFragActivity = null;
    /**
     * Set when the chooser is launched and cleared on resume or on the request 1000 result; if it
     * is still set when the page stops, onStop takes that as the chooser having covered the page.
     */
    private boolean mHookChooserResult = false;
    /**
     * Marks that the page stopped while the chooser was pending; onResume consumes it.
     */
    private boolean mChooserStarted = false;
    /**
     * When true, coming back from the chooser finishes the page through the activity's back
     * handling.
     */
    private boolean mFromHelpAndFeedback = true;
    /**
     * Last layout bottom applied to the edit box, so the height is only recomputed when the layout
     * height changes.
     */
    private int windowHeight = 0;

    public boolean isChooserStarted() {
        return mChooserStarted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the one sendData uses for the chooser.
        if(requestCode == 1000){
            if(mChooserStarted){
                mHookChooserResult = false;
            }
        }
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        mFragActivity = getActivity();
        mAppName = getString(mFragActivity.getApplicationContext().getApplicationInfo().labelRes);

        TextView descriptionText = mFragActivity.findViewById(R.id.descriptionText);
        descriptionText.setText(mIsGotoFeedback?R.string.qbu_please_share_your_ideas_with_us:R.string.qbu_please_provide_detailed_descriptions_of_the_issue);

        // The listener can fire before mEditText is found below, so it checks for null and leaves
        // windowHeight unchanged until the edit box exists, letting a later layout pass apply the
        // size. For example, a layout bottom of 1600 pixels gives an edit box 800 pixels high; a
        // bottom of 0 is ignored.
        viewGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    // Keep the edit box at half of the layout height
                    if (windowHeight != bottom && bottom != 0) {
                        if(mEditText != null) {
                            windowHeight = bottom;
                            ViewGroup.LayoutParams lp = mEditText.getLayoutParams();
                            lp.height = windowHeight  / 2;
                            mEditText.setLayoutParams(lp);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            // Activities implementing QBU_INASDetailInfo do not get the up arrow from this
            // fragment.
            if(mFragActivity != null && !(mFragActivity instanceof QBU_INASDetailInfo)) {
                setActionBarDisplayHomeAsUpEnabled(true);
            }
            mEditText = mFragActivity.findViewById(R.id.editText);
            mEditText.requestFocus();
        }catch (Exception e){
            DebugLog.log(e);
        }
        // The send view is optional in the layout; without it, sending is only reachable through
        // the options menu.
        View viewSend = viewGroup.findViewById(R.id.qbu_send);
        if(viewSend != null)
            viewSend.setOnClickListener(this);
        return true;
    }

    public void setIsGoToFeedback(boolean isGoToFeedback){
        mIsGotoFeedback = isGoToFeedback;
    }

    public void setIsFromHelpFeedback(boolean fromHelpFeedback){
        mFromHelpAndFeedback = fromHelpFeedback;
    }

    @Override
    public String getActionBarTitleString() {
        // Reads mFragActivity, which is set in init, so this is only usable after init.
        return mFragActivity.getString(mIsGotoFeedback?R.string.qbu_feedback:R.string.qbu_contact_support);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_issue_feedback_base_activity;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void deinit() {

    }
    @Override
    public boolean processBackPressed() {
        dismissKeyboard();
        // Returns false so the back press is not reported as handled; only the keyboard is hidden.
        return false;
    }

    @Override
    public void onPause() {
        dismissKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any resume means the chooser is no longer pending.
        if(mHookChooserResult){
            mHookChooserResult = false;
        }
        // Returning from the mail chooser closes this page when opened from help & feedback
        if(mChooserStarted && mFromHelpAndFeedback){
            mChooserStarted = false;
            mFragActivity.onBackPressed();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Stopping while the chooser is pending means the chooser came to the front, which
        // onResume then turns into closing the page.
        if(mHookChooserResult){
            mChooserStarted = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            dismissKeyboard();
            // The up button only hides the keyboard here; every other item sends the feedback.
            if (item.getItemId() == android.R.id.home) {

            } else {
                sendData();
            }
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.log(e);
        }
        return true;
    }

    private void sendData(){
        try {
            dismissKeyboard();
            // An absent edit box counts as empty input and leads to the warning dialog below.
            String description = "";
            if(mEditText != null){
                description = String.valueOf(mEditText.getText());
            }
            Log.i("Sendmail", "Text:"+description);
            if(description == null || description.isEmpty()){
                AlertDialog.Builder builder = new AlertDialog.Builder(mFragActivity);
                builder.setCancelable(true);
                builder.setMessage(R.string.qbu_you_have_not_provided_any_information_regarding);
                builder.setPositiveButton(R.string.qbu_ok, null);
                builder.show();
                return;
            }
            // A null attachment leaves the intent as a plain email with no stream.
            Uri uri = getEmailAttachment();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getEmailTitle());
            intent.putExtra(Intent.EXTRA_TEXT, getEmailData() + "\n" + description);
            intent.putExtra(Intent.EXTRA_EMAIL, getEmail());
            // message/rfc822 steers the chooser toward email apps; with an attachment the type
            // becomes text/plain, and read permission on the zipped log URI is granted to the
            // receiving app.
            intent.setType("message/rfc822");
            if (uri != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                Log.i("Sendmail", "Log File:"+uri.toString());
            }
            // Arms the chooser tracking read by onStop, onResume and onActivityResult.
            mHookChooserResult = true;
            mChooserStarted = false;
            if(mFragActivity.getCurrentFocus() != null){
                QCL_ScreenUtil.hideSoftInput(mFragActivity, mFragActivity.getCurrentFocus().getWindowToken());
            }
            // Started from the activity, with request code 1000 and a null chooser title.
            mFragActivity.startActivityForResult(Intent.createChooser(intent, null), 1000);
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.log(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any exception while hiding the keyboard is printed and ignored, so callers never fail here.
     */
    private void dismissKeyboard(){
        try {
            InputMethodManager inputMgr = (InputMethodManager) mFragActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one bracketed line each for the app version, the device maker and model, and the
     * Android release. It then adds firmware, NAS model and station lines only when the activity
     * implements QBU_INASDetailInfo and the value is present; the station line needs a non-empty
     * name and a non-null version. It ends with a separator line asking for a screenshot. On an
     * exception, the lines built so far are returned.
     */
    protected String getEmailData(){
        String emailData = "";
        try {
            PackageInfo pInfo = mFragActivity.getPackageManager().getPackageInfo(mFragActivity.getPackageName(), 0);
            emailData += "["+mAppName + " Version: " + pInfo.versionName+"]\n";
            emailData += "[Device Information: " + Build.MANUFACTURER+" "+Build.MODEL+"]\n";
            emailData += "[Android Version: "+ Build.VERSION.RELEASE+"]\n";
            if(mFragActivity != null && mFragActivity instanceof QBU_INASDetailInfo){
                String firmwareVersion = ((QBU_INASDetailInfo)mFragActivity).getFirmwareVersion();
                if(firmwareVersion != null && !firmwareVersion.isEmpty()){
                    emailData += "[Firmware Version: " + firmwareVersion+"]\n";
                }
                String nasModel = ((QBU_INASDetailInfo)mFragActivity).getNASModel();
                if(nasModel != null && !nasModel.isEmpty()) {
                    emailData += "[NAS Model: " + nasModel + "]\n";
                }
                String stationName = ((QBU_INASDetailInfo) mFragActivity).getStationName();
                String stationVersion = ((QBU_INASDetailInfo) mFragActivity).getStationVersion();
                if(stationName != null && !stationName.isEmpty() && stationVersion != null) {
                    emailData += "[" + stationName + ": " + stationVersion + "]\n";
                }
            }
            emailData += "\n---"+mFragActivity.getString(R.string.qbu_please_attach_screenshot)+"---\n";
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return emailData;
    }

    protected String getEmailTitle(){
        // The subject is the app label, "Android - ", Feedback or IssueReport, and the current
        // time in brackets, formatted in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
        String currentDateandTime = sdf.format(new Date());
        return mAppName + " Android - " + (mIsGotoFeedback?"Feedback ":"IssueReport ") + currentDateandTime;
    }

    /**
     * Zips the logs through LogReporter. It returns null when there is no activity or zipping
     * throws, so sending goes on without an attachment.
     */
    protected Uri getEmailAttachment(){
        if(mFragActivity == null)
            return null;
        Uri uri = null;
        try {
            uri = LogReporter.zipLogger(mFragActivity);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return uri;
    }

    /**
     * Fixed recipient list placed in EXTRA_EMAIL; subclasses can override it.
     */
    protected String[] getEmail(){
        String[] email = {"feedback@company.example"};
        return email;
    }


    /**
     * Only the send view is handled; it takes the same sendData path as the options menu.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.qbu_send) {
                sendData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
