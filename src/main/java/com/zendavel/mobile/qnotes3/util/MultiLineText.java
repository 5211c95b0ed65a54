/*
 * EditText that rewrites its IME options so the keyboard offers "next" where certain actions were
 * requested, and so the enter key keeps its action.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultiLineText extends EditText {

    public MultiLineText(Context context) {
        super(context);
    }

    public MultiLineText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Replace the action with "next" and keep the enter key action enabled
        int imeActions = outAttrs.imeOptions & 255;
        // 255 covers the action bits. The test checks for any overlap with IME_ACTION_NEXT (5), so
        // DONE (6) passes since 6 & 5 = 4, while GO (2) does not. XOR then clears exactly those
        // action bits before NEXT is set.
        if ((outAttrs.imeOptions & EditorInfo.IME_ACTION_NEXT) != 0) {
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // Clearing this flag lets the enter key perform the action instead of being left with
            // no action.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }

}
