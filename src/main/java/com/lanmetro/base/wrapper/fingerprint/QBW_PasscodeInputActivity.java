/*
 * Each digit tap appends to mInput. When four digits are in, the entry is taken out and mInput is
 * reset before the entry is judged. In verify modes the stored value is read from the preferences
 * named by QBW_PasscodeUtil.PREFERENCES_NAME, decoded with QCL_PasswordEncode and compared. In the
 * other modes mFirstEntry holds the first entry until the second one confirms it. Subclasses can
 * override onPasscodePass to act on a match.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

/**
 * The 4-digit passcode keypad. input_mode 2 and 3 check the stored passcode and call
 * onPasscodePass when it matches (2 is the lock shown when the app comes to the front, so back
 * leaves the app instead); any other mode (none, 1 = change) asks for a new passcode twice and
 * stores it, which turns the lock on.
 */
public class QBW_PasscodeInputActivity extends AppCompatActivity {
    private static final int LENGTH = 4;
    private static final int[] DIGITS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
    private static final int[] DOTS = {R.id.password_input1, R.id.password_input2, R.id.password_input3, R.id.password_input4};

    /**
     * This is read once from the input_mode extra in onCreate, and 0 is used when the extra is
     * absent.
     */
    private int mInputMode;
    private String mInput = "";
    /**
     * This is null while waiting for the first of the two entries in the set modes. A mismatch
     * sets it back to null.
     */
    private String mFirstEntry;
    private SharedPreferences mPreferences;
    private TextView mTitle;
    private TextView mDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbu_fragment_psscode_input);
        mInputMode = getIntent().getIntExtra("input_mode", 0);
        mPreferences = getSharedPreferences(QBW_PasscodeUtil.PREFERENCES_NAME, Context.MODE_PRIVATE);
        mTitle = findViewById(R.id.enterpasscode);
        mDescription = findViewById(R.id.enterpasscode_description);
        for (int i = 0; i < DIGITS.length; i++) {
            final String digit = String.valueOf(i);
            findViewById(DIGITS[i]).setOnClickListener(v -> onDigit(digit));
        }
        findViewById(R.id.number_inputdelete).setOnClickListener(v -> {
            // Delete on an empty entry changes nothing, but the dots are still redrawn.
            if (!mInput.isEmpty()) mInput = mInput.substring(0, mInput.length() - 1);
            updateDots();
        });
        findViewById(R.id.number_inputcancel).setOnClickListener(v -> onBackPressed());
        // The cancel key is hidden only in mode 2. Mode 3 keeps it, so that check can be left with
        // back.
        findViewById(R.id.number_inputcancel).setVisibility(isVerifyMode() && mInputMode == 2 ? View.GONE : View.VISIBLE);
    }

    private boolean isVerifyMode() {
        return mInputMode == 2 || mInputMode == 3;
    }

    private void onDigit(String digit) {
        // Taps after the fourth digit are ignored. In practice the entry is cleared as soon as it
        // reaches four.
        if (mInput.length() >= LENGTH) return;
        mInput += digit;
        updateDots();
        if (mInput.length() < LENGTH) return;
        String entered = mInput;
        // The entry is cleared before it is judged, so every result, match or not, leaves an empty
        // row of dots ready for the next try.
        mInput = "";
        updateDots();
        if (isVerifyMode()) {
            String stored = mPreferences.getString("QBW_PASSCODE_DATA", "");
            // An empty stored value never matches, so with no passcode saved every verify attempt
            // shows the invalid message.
            if (!stored.isEmpty() && entered.equals(QCL_PasswordEncode.ezDecode(stored))) {
                onPasscodePass();
            } else {
                mDescription.setText(R.string.invalid_passcode);
            }
        } else if (mFirstEntry == null) {
            mFirstEntry = entered;
            mTitle.setText(R.string.confirm_your_passcode);
            mDescription.setText("");
        } else if (mFirstEntry.equals(entered)) {
            // The enable flag is written in the same edit as the passcode, so either both are
            // applied or neither is.
            mPreferences.edit().putString("QBW_PASSCODE_DATA", QCL_PasswordEncode.ezEncode(entered))
                    .putInt("QBW_PASSCODE_SETTING_ENABLE", 1).apply();
            setResult(RESULT_OK);
            finish();
        } else {
            mFirstEntry = null;
            mTitle.setText(R.string.enter_passcode);
            mDescription.setText(R.string.passcode_do_not_match);
        }
    }

    private void updateDots() {
        // The number of filled dots equals the number of digits entered: after two digits, the
        // first two dots use the filled image and the other two the empty one.
        for (int i = 0; i < DOTS.length; i++) {
            ((ImageButton) findViewById(DOTS[i])).setImageResource(i < mInput.length()
                    ? com.lanmetro.base.ui.R.drawable.qbu_passcode_step_d : com.lanmetro.base.ui.R.drawable.qbu_passcode_step_a);
        }
    }

    /** The passcode matched: by default this page closes with RESULT_OK. */
    public void onPasscodePass() {
        // This is the same result the set modes return after a confirmed passcode, so the caller
        // cannot tell the two outcomes apart by the result code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mInputMode == 2) {
            // the lock cannot be skipped: back leaves the app
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }
}
