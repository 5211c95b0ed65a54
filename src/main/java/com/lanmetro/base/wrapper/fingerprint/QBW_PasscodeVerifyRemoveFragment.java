/*
 * Shows a four-digit passcode keypad, checks what the user types against a passcode decoded from
 * private SharedPreferences, and finishes the host activity with a result code. init reads the
 * expected result from the activity's intent, loads the preferences, wires the keypad and decodes
 * the stored passcode. Every key press goes through processInputPasscode, which adds or removes a
 * digit, redraws the four dots and compares the input once it has four digits. A match posts a
 * short delayed close; a mismatch shows error visuals and posts a reset that counts failures,
 * leading to a dialog and the home screen after ten. onDestroy clears every handler so no posted
 * runnable runs once the fragment is gone.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

public class QBW_PasscodeVerifyRemoveFragment extends QBU_BaseFragment{
    protected Activity              mActivity       = null;
    protected ImageView             mImageView      = null;
    protected TextView              mTitle          = null;
    protected TextView              mDescription    = null;
    protected TextView              mCancel         = null;
    protected SharedPreferences.Editor            edit    = null;
    protected SharedPreferences                   preferences;

    protected String                password                = "";
    protected String                passwordConfirm         = "";
    //handler for closing the activity, show keyboard, and show error message
    protected Handler               closeActiviyHandler     = new Handler();
    protected Handler               showKeyboardHandler     = new Handler();
    protected Handler               processErrorHandler     = new Handler();
    protected Handler               gotoConfirmStepHandler  = new Handler();
    //current passcode mode
    protected int                   mode                    = 0;
    /**
     * Read from preferences in init; a missing key counts as enabled because the default is 1, and
     * any other stored value disables it.
     */
    protected boolean               enableTouchId           = false;
    /**
     * Digits typed so far; it is cleared after a mismatch and trimmed by backspace, and rotation
     * redraws the dots from it.
     */
    protected String                currentInput            = "";
    //the latest password is correct or not
    protected boolean               showCorrectImage        = true;
    protected String                mAppName                = null;
    protected View                  mRootView               = null;
    /**
     * Counts failed attempts, but only when a posted error reset actually runs; it goes back to 0
     * on a match or after the tenth failure.
     */
    protected int                   errorCount              = 0;
    /**
     * These constants are passed to Activity.setResult as result codes; CLOSE_TYPE_NO_VALUE is
     * also the default when the intent carries no verify type.
     */
    public final static int         CLOSE_TYPE_NO_VALUE         = -1;
    public final static int         CLOSE_TYPE_VERIFY_CANCEL    = 10;
    public final static int         CLOSE_TYPE_VERIFY_PASS      = 11;
    public final static int         CLOSE_TYPE_VERIFY_CHANGE    = 12;
    /**
     * Key of the intent extra from which init reads the result code to return when the passcode
     * matches.
     */
    public static String VERIFY_TYPE;
    /**
     * Result code used on success; if it is CLOSE_TYPE_NO_VALUE, closeActivityRunnable sends
     * CLOSE_TYPE_VERIFY_PASS instead.
     */
    private int mVerifyType;

    /**
     * One listener serves the whole keypad. Each digit has two possible view ids, and both map to
     * the same value; any exception is printed and the click is dropped.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                if(v.getId() == R.id.number_inputcancel){
                    // Cancel finishes the activity right away with CLOSE_TYPE_VERIFY_CANCEL,
                    // whatever has been typed.
                    closeInputPasscodePage(CLOSE_TYPE_VERIFY_CANCEL);
                }else if(v.getId() == R.id.number_inputdelete){
                    //delete the existing digit
                    processInputPasscode(-1);
                }else if(
                        v.getId() == R.id.number0               ||
                        v.getId() == R.id.number_input0
                ){
                    processInputPasscode(0);
                }else if(
                        v.getId() == R.id.number1               ||
                        v.getId() == R.id.number_input1
                ){
                    processInputPasscode(1);
                }else if(
                        v.getId() == R.id.number2               ||
                        v.getId() == R.id.number_input2
                ){
                    processInputPasscode(2);
                }else if(
                        v.getId() == R.id.number3               ||
                        v.getId() == R.id.number_input3
                ){
                    processInputPasscode(3);
                }else if(
                        v.getId() == R.id.number4               ||
                        v.getId() == R.id.number_input4
                ){
                    processInputPasscode(4);
                }else if(
                        v.getId() == R.id.number5               ||
                        v.getId() == R.id.number_input5
                ){
                    processInputPasscode(5);
                }else if(
                        v.getId() == R.id.number6               ||
                        v.getId() == R.id.number_input6
                ){
                    processInputPasscode(6);
                }else if(
                        v.getId() == R.id.number7               ||
                        v.getId() == R.id.number_input7
                ){
                    processInputPasscode(7);
                }else if(
                        v.getId() == R.id.number8               ||
                        v.getId() == R.id.number_input8
                ){
                    processInputPasscode(8);
                }else if(
                        v.getId() == R.id.number9               ||
                        v.getId() == R.id.number_input9
                ){
                    processInputPasscode(9);
                }
            }catch(Exception e){
                e.printStackTrace();

            }
        }
    };
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_psscode_input;
    }

    @Override
    protected boolean init(ViewGroup rootView){
        try {
            mRootView = rootView;
            mActivity = getActivity();
            errorCount = 0;
            //get the verify type passed by the caller
            Intent intent = mActivity.getIntent();
            //verify mode
            mode = 4;
            // With no extra present, mVerifyType stays -1 (CLOSE_TYPE_NO_VALUE).
            mVerifyType = intent.getIntExtra(VERIFY_TYPE,CLOSE_TYPE_NO_VALUE);

            // The file QBW_PASSCODE_INFO holds the encoded passcode, the fingerprint flag and the
            // enable flag that setPasswordToKey writes.
            preferences = mActivity != null ? mActivity.getSharedPreferences("QBW_PASSCODE_INFO", Activity.MODE_PRIVATE) : null;
            edit = preferences != null ? preferences.edit() : null;
            //has the finger print function ?
            if(preferences != null){
                enableTouchId = preferences.getInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 1) == 1 ? true : false;
            }

            // Reads the application's label resource; any failure here is caught below along with
            // the rest of the setup.
            mAppName = getString(mActivity.getApplicationContext().getApplicationInfo().labelRes);

            // initUI has to run before initDisplayString, because the latter writes into the title
            // and description views that initUI looks up.
            initUI();
            initDisplayString();
            password = getDecodePassword();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when a setup step threw and was caught.
        return true;
    }
    /**
     * init the string on the informaion window
     */
    private void initDisplayString(){
        // Clears the description and sets the title back to enter_passcode; updateTitle also turns
        // the title black again after an error.
        if(mDescription != null){
            mDescription.setText("");
        }

        if(mTitle != null) {
            updateTitle(R.string.enter_passcode);
        }
    }
    private void initUI(){
        // Also called after a rotation re-inflates the layout, so it looks the views up again and
        // reattaches the click listener to the new ones.
        mDescription = (TextView) mRootView.findViewById(R.id.enterpasscode_description);
        mTitle = (TextView) mRootView.findViewById(R.id.enterpasscode);
        mCancel = (TextView) mRootView.findViewById(R.id.number_inputcancel);
        if(mCancel != null){
            mCancel.setVisibility(View.VISIBLE);
        }
        mImageView = (ImageView) mRootView.findViewById(R.id.qbu_imgIcon);

        // Ids come in pairs, a cancel/delete pair and then each digit under both of its ids; an id
        // absent from the layout is skipped.
        int idArray[] = {R.id.number_inputcancel,   R.id.number_inputdelete,
                R.id.number0,               R.id.number_input0,
                R.id.number1,               R.id.number_input1,
                R.id.number2,               R.id.number_input2,
                R.id.number3,               R.id.number_input3,
                R.id.number4,               R.id.number_input4,
                R.id.number5,               R.id.number_input5,
                R.id.number6,               R.id.number_input6,
                R.id.number7,               R.id.number_input7,
                R.id.number8,               R.id.number_input8,
                R.id.number9,               R.id.number_input9

        };
        View v = null;
        for(int i=0; i < idArray.length; i++){
            v = mRootView.findViewById(idArray[i]);
            if(v != null){
                v.setOnClickListener(listItemClickEvent);
            }
        }
    }

    private void updateDot(String currentInput){
        // A null or empty input draws zero filled dots.
        if(currentInput == null || currentInput.isEmpty()){
            updateDot(0);
            return;
        }
        updateDot(currentInput.length());
    }

    /**
     * update the image of the digite level
     * @param len, the length of the digite
     */
    private void updateDot(int len){
        // Fills the first len slots and shows the rest as empty; for example len 2 gives two
        // filled dots and two empty ones, and any len of 4 or more fills all four.
        int idArray[] = {R.id.password_input1, R.id.password_input2, R.id.password_input3, R.id.password_input4 };
        ImageButton ib = null;
        for(int i=0; i < idArray.length; i++){
            ib = (ImageButton)mRootView.findViewById(idArray[i]);
            if(ib != null){
                ib.setImageResource(i < len ? com.lanmetro.base.ui.R.drawable.qbu_passcode_step_d : com.lanmetro.base.ui.R.drawable.qbu_passcode_step_a);
            }
        }
    }
    private void showEorrorDot(){
        // Marks all four slots with the error drawable, whatever the input length.
        int idArray[] = {R.id.password_input1, R.id.password_input2, R.id.password_input3, R.id.password_input4 };
        ImageButton ib = null;
        for(int i=0; i < idArray.length; i++){
            ib = (ImageButton)mRootView.findViewById(idArray[i]);
            if(ib != null){
                ib.setImageResource(com.lanmetro.base.ui.R.drawable.qbu_dot_error);
            }
        }
    }

    private void updateTitle(int resId){
        // Ids of 0 or below are ignored; only invalid_passcode turns the title red, and every
        // other id sets it back to black.
        if(resId > 0 && mTitle != null){
            if (resId == R.string.invalid_passcode) {
                mTitle.setTextColor(Color.RED);
            } else {
                mTitle.setTextColor(Color.BLACK);
            }
            mTitle.setText(getString(resId));
        }
    }

    /**
     * process the event of the button clicking
     * @param digit. the -1 presents the backspace, 0~9 presents the digit
     */
    private void processInputPasscode(int digit){
        //ignore values out of range
        if(!(digit >= -1 && digit <= 9)) return;

        //init null to empty sentence
        if(currentInput == null) currentInput = "";

        //process the backspace key
        if( digit == -1){
            // Backspace drops the last digit, for example "12" becomes "1" and "1" becomes ""; on
            // empty input it stays "" and the dots are redrawn.
            String currentTmepString = currentInput;
            currentInput = (currentTmepString ==null ? "" :
                    currentTmepString.length() > 1 ? currentTmepString.substring(0, currentTmepString.length() - 1) : "");
            updateDot(currentInput);
            return;
        }else{
            //get the string from input
            String digitChar = String.valueOf(digit);
            // Adding a digit also resets the title and description, so an error message goes away
            // as soon as typing starts again.
            currentInput += digitChar;
            //the string of the information panel
            initDisplayString();

            //show the digit
            updateDot(currentInput);
            //four digits and compare it
            if(currentInput.length() == 4 && isInputType()) {

                // Compares with the decoded stored passcode. On a match, errorCount is reset and
                // the activity closes 20 ms later through closeActivityRunnable.
                if(password.equalsIgnoreCase(currentInput)){
                    //show the correct image
                    showCorrectIcon();
                    //close the page after a short delay
                    closeActiviyHandler.postDelayed(closeActivityRunnable, 20);
                    //init the count of the input error
                    errorCount = 0;
                }else{
                    //show the error image
                    showErrorIcon();
                    //init current password
                    currentInput = "";
                    //error message will be disappeared after 800ms
                    processErrorHandler.removeCallbacksAndMessages(null);
                    processErrorHandler.postDelayed(errorProcessInInputRunnable, 800);
                }
            }
        }
    }


    @Override
    protected void deinit(){

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater){

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu){

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item){

        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig){
        //reinit view on screen when the screen setting is changed.
        populateViewForOrientation(LayoutInflater.from(getActivity()),
                (ViewGroup) getView());
    }

    /**
     * Rebuilds the screen for the new configuration and restores the dots from currentInput and
     * the icon from showCorrectImage; title and description go back to their defaults, so error
     * text is not restored.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        inflater.inflate(R.layout.qbu_fragment_psscode_input,viewGroup);
        initUI();
        initDisplayString();
        updateDot(currentInput);
        if(showCorrectImage){
            showCorrectIcon();
        }else{
            showErrorIcon();
        }
    }

    /**
     * get decode password from SharedPreferences
     * @return
     */
    private String getDecodePassword(){
        // With no stored value, the default is returned as it is and no decoding is attempted.
        String encStr = preferences.getString("QBW_PASSCODE_DATA", "");
        String password = "";
        if(encStr != null && !encStr.isEmpty()){
            password = QCL_PasswordEncode.ezDecode(encStr);
        }
        return password;
    }
    /**
     * set encode password to SharedPreferences
     * @param source
     */
    private void setPasswordToKey(String source){
        // Nothing is written if the source is null or shorter than four characters, or if init
        // could not create an editor.
        if(source == null)          return;
        if(source.length() < 4)     return;
        if(edit == null)               return;

        // Stores the encoded passcode and then sets QBW_PASSCODE_SETTING_ENABLE to 1, with a
        // synchronous commit after each write.
        String password = QCL_PasswordEncode.ezEncode(source);
        edit.putString("QBW_PASSCODE_DATA", password);
        edit.commit();
        //flag in SharedPreferences for knowing if the application still enable using passcode
        edit.putInt("QBW_PASSCODE_SETTING_ENABLE",1);
        edit.commit();
    }
    /**
     * the method that let the screen to show the correct message
     */
    private void showCorrectIcon() {
        try{
            // Records the state so a configuration change can redraw the same icon.
            showCorrectImage = true;
            //the imageView on screen
            if (mImageView != null) {
                mImageView.setImageResource(R.drawable.qbu_img_passcode_normal);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * the method that let the screen to show the error message
     */
    private void showErrorIcon() {
        try{
            showCorrectImage = false;
            // Error dots replace the filled ones until errorProcessInInputRunnable redraws them as
            // empty.
            showEorrorDot();
            //the imageView on screen
            if (mImageView != null) {
                mImageView.setImageResource(R.drawable.qbu_img_passcode_error);
            }
            //update the text information
            if (mTitle != null) {
                updateTitle(R.string.invalid_passcode);
            }
            //update the text infpormation
            if (mDescription != null) {
                // init always sets mode to 4, so this screen shows str_try_again.
                if (mode == 0 ||
                        mode == 1) {
                    mDescription.setText(getString(R.string.passcode_do_not_match));
                } else {
                    mDescription.setText(getString(R.string.str_try_again));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //handler of reinput password
    private Runnable gotoConfirmStepRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the input, empties the dots, restores the normal icon and asks for the
            // passcode again in the description.
            currentInput = "";
            updateDot(0);
            showCorrectIcon();
            if(mDescription != null){
                mDescription.setText(getString(R.string.confirm_your_passcode));
            }
        }

    };

    private Runnable closeActivityRunnable = new Runnable() {
        @Override
        public void run() {
            //close current page with the verify result
            closeInputPasscodePage(mVerifyType == CLOSE_TYPE_NO_VALUE? CLOSE_TYPE_VERIFY_PASS : mVerifyType);
        }

    };
    private Runnable errorProcessInInputRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 800 ms after a mismatch: it counts the failure, empties the dots and restores
            // the normal icon and text.
            errorCount++;
            updateDot(0);
            //show correct icon and information
            showCorrectIcon();
            initDisplayString();
            if(errorCount>=10){
                // The counter restarts before the dialog is shown, so after dismissing it the user
                // gets ten more attempts.
                errorCount = 0;
                //show fail message
                QBU_DialogManagerV2.showMessageDialog(mActivity,
                        mActivity.getResources().getString(R.string.too_many_attempts_title),
                        mActivity.getResources().getString(R.string.too_many_attempts_data),
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    showCorrectIcon();
                                    initDisplayString();
                                    //jump to the homepage
                                    bringAPPtoHome();
                                }catch(Exception e){
                                    DebugLog.log(e);
                                }
                            }
                        });
            }
        }
    };
    private Runnable errorProcessInNewRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the dots, icon and text like the input reset, but does not change errorCount.
            updateDot(0);
            //show Correct state
            showCorrectIcon();
            initDisplayString();
        }
    };
    /**
     * bring the current APP to backend
     */
    private void bringAPPtoHome() {
        //bring to home
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        //stop the handler process
        if(showKeyboardHandler != null){
            showKeyboardHandler.removeCallbacksAndMessages(null);
        }
        if(closeActiviyHandler != null){
            closeActiviyHandler.removeCallbacksAndMessages(null);
        }
        if(processErrorHandler != null){
            processErrorHandler.removeCallbacksAndMessages(null);
        }
        if(gotoConfirmStepHandler != null){
            gotoConfirmStepHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void closeInputPasscodePage(int resId){
        try{
            // The argument is the result code for Activity.setResult, not a resource id; the
            // activity then finishes.
            mActivity.setResult(resId);
            mActivity.finish();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean processBackPressed(){
        // Back is always consumed: mode 3 finishes the activity, and any other mode, including the
        // 4 set by init, sends the app to the home screen, so back cannot skip the check.
        if(isInputType()) {
            //reject the BACK KEY pressed by user on mode of INPUT
            if (mode == 3) {
                mActivity.finish();
            } else {
                bringAPPtoHome();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu(){
        return false;
    }

    @Override
    public String getActionBarTitleString(){
        return null;
    }

    @Override
    public String getActionBarSubtitleString(){
        return null;
    }

    /**
     * the process flag is "fill in the passcord" action or not
     * @return
     */
    private boolean isInputType(){
        // Always returns true, so the four-digit comparison and the back-key handling always
        // apply.
        return true;
    }
}
