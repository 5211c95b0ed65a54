/*
 * Callback for an overflow button tap, giving the anchor view and item position.
 */
package com.zendavel.mobile.qnotes3.util;

import android.view.View;

public interface OnOverflowButtonClickListener {
    void onClick(View anchorView, int pos);
}
