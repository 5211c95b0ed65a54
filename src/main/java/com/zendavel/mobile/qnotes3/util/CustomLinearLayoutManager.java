package com.zendavel.mobile.qnotes3.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose vertical scrolling can be switched off (while a list reloads).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollable(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must allow scrolling. Turning the flag on never makes a horizontal
        // manager scroll vertically.
        return isScrollEnabled && super.canScrollVertically();
    }
}
