/*
 * An EditText that turns a finger lift over its left or right compound drawable into a callback
 * naming that side. Other touches, and every touch while no listener is set, get the normal
 * text-field handling. The listener stored by setDrawableClickListener is the only state the touch
 * handler reads.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports taps on its compound drawables (the show/hide password eye).
 */
public class PasswordEditText extends AppCompatEditText {

    /**
     * Callback for a tap on a compound drawable. onTouchEvent only ever passes LEFT or RIGHT.
     */
    public interface DrawableClickListener {
        enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener clickListener;

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts, so a tap reports once. With no listener, the event goes
        // straight to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
            // drawable and index 0 the left.
            Drawable right = drawables[2];
            Drawable left = drawables[0];
            // Measured from the right edge: in a 600 px view with 20 px right padding and a 48 px
            // icon, x from 532 up hits. Right is tested first, so where both areas overlap on a
            // narrow view, RIGHT wins and the event is consumed.
            if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            }
            // The mirror test on the left: with 20 px padding and a 48 px icon, x up to 68 hits.
            if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
