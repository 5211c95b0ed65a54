/*
 * ViewPager whose swiping follows isLock. While isLock is true, which is the default, touches are
 * handled normally; when it is false, the pager neither handles nor intercepts touches, so the
 * page cannot be swiped.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MutiMediaViewPager extends ViewPager {

    private boolean isLock = true;

    public MutiMediaViewPager(Context context) {
        super(context);
    }

    public MutiMediaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isLock) {
            return super.onTouchEvent(ev);
        }
        // Returning false leaves the touch unconsumed, so it goes back to the parent views.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLock) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
}
