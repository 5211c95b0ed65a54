package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip of a note's media; a click on an item goes to the OnItemClickListener.
 */
public class MutiMediaHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view);
    }

    public MutiMediaHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * This (Context, AttributeSet) constructor is the one the layout inflater calls when the view
     * is declared in XML.
     */
    public MutiMediaHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
