package com.zendavel.mobile.qnotes3.adapter;

import android.view.View;

/**
 * Tap and long press on a RecyclerView row, reported by RecyclerTouchListener.
 */
public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
