/*
 * Extends the support drawer so that a gesture moving more vertically than horizontally is not
 * intercepted and stays with the child views, while other gestures still go through the drawer's
 * own intercept logic. The position saved on ACTION_DOWN is the reference point for every later
 * ACTION_MOVE of that gesture.
 */
package com.lanmetro.base.ui.widget.drawerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class QBU_DrawerLayout extends DrawerLayout {
    private float mDownX = 0f;
    private float mDownY = 0f;

    public QBU_DrawerLayout(Context context) {
        super(context);
    }

    public QBU_DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100,100) and a move to (110,140) give dx 10 and dy 40, so the
                // drawer does not intercept; an exact tie still goes to the superclass.
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Leave mostly vertical drags to the child views
                if (Math.abs(dy) > Math.abs(dx)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
