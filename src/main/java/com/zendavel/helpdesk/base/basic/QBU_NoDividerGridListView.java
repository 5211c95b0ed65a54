/*
 * Replaces the parent list's vertical item decoration with one that keeps ItemDecoration's
 * defaults, which add no offsets and draw nothing, so the rows sit directly one under another.
 */
package com.zendavel.helpdesk.base.basic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;

/**
 * The header grid list without the divider lines between the rows of list mode.
 */
public class QBU_NoDividerGridListView extends QBU_HeaderGridListViewV2 {

    public QBU_NoDividerGridListView(Context context) {
        super(context);
    }

    public QBU_NoDividerGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_NoDividerGridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RecyclerView.ItemDecoration createVerticalItemDecorator() {
        // An empty anonymous subclass is enough: returning it takes the place of whatever
        // decorator the parent would create.
        return new RecyclerView.ItemDecoration() {
        };
    }
}
