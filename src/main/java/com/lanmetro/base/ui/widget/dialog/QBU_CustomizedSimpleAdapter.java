/*
 * A list adapter that inflates one row layout per item, copies each item's values into the row's
 * text views and shows an optional icon. getView creates a QBU_UtilViewHolder only when it
 * inflates a new row and keeps it as the row's tag, so a recycled row is filled again without
 * looking its views up a second time. The mFrom keys and mTo view ids are paired by index, and
 * mIcons is read by row position. The click listener is set on every bound row, so whatever the
 * listener was when a row was last bound is the one that row uses.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter that fills the row layout's text views (to) with the item's values (from), an
 * optional icon per row, and sends row clicks to one listener (the row's tag is its
 * QBU_UtilViewHolder).
 */
public class QBU_CustomizedSimpleAdapter extends BaseAdapter {

    /**
     * The item list, icon list and key and id arrays are kept as given and read on each getView,
     * so changes made to them later show up on the next bind.
     */
    private final Context mContext;
    private final List<HashMap<String, Object>> mItems;
    private final List<Integer> mIcons;
    private final int mLayoutResId;
    private final String[] mFrom;
    private final int[] mTo;
    private View.OnClickListener mClickListener = null;
    /**
     * Only a positive gravity is applied; the default of -1 leaves each text view with the gravity
     * set in its layout.
     */
    private int mTextViewGravity = -1;

    public QBU_CustomizedSimpleAdapter(Context context, List<HashMap<String, Object>> items, List<Integer> icons,
                                       int layoutResId, String[] from, int[] to) {
        mContext = context;
        mItems = items;
        mIcons = icons;
        mLayoutResId = layoutResId;
        mFrom = from;
        mTo = to;
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setTextViewGravity(int gravity) {
        mTextViewGravity = gravity;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        QBU_UtilViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
            holder = new QBU_UtilViewHolder();
            // mTo.length slots are made, and an id the layout does not contain leaves a null slot,
            // which the bind loop below skips.
            holder.textViews = new TextView[mTo.length];
            for (int i = 0; i < mTo.length; i++) {
                holder.textViews[i] = row.findViewById(mTo[i]);
            }
            // The icon is not looked up by id: the first ImageView found in the inflated row, the
            // row itself included, becomes the icon.
            holder.icon = findImageView(row);
            row.setTag(holder);
        } else {
            holder = (QBU_UtilViewHolder) row.getTag();
        }
        // The position is stored on every bind because a recycled holder still carries the
        // position of the row it showed before.
        holder.position = position;
        HashMap<String, Object> item = mItems.get(position);
        // The loop runs over the shorter of the two arrays. For example, with from
        // {"name","size"}, to {a, b} and an item that holds only "name" = "x", view a shows "x"
        // and view b is emptied and set to GONE.
        for (int i = 0; i < mTo.length && i < mFrom.length; i++) {
            TextView textView = holder.textViews[i];
            if (textView != null) {
                Object value = item.get(mFrom[i]);
                textView.setText(value == null ? "" : value.toString());
                textView.setVisibility(value == null ? View.GONE : View.VISIBLE);
                if (mTextViewGravity > 0) {
                    textView.setGravity(mTextViewGravity);
                }
            }
        }
        if (holder.icon != null) {
            // Icons are matched by row position, not by key. With 3 icons, rows 0 to 2 show theirs
            // and row 5 hides its image view, as does any row whose entry is null.
            if (mIcons != null && position < mIcons.size() && mIcons.get(position) != null) {
                holder.icon.setImageResource(mIcons.get(position));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }
        row.setOnClickListener(mClickListener);
        return row;
    }

    /**
     * Searches depth first in child order and returns the first ImageView it meets, or null when
     * the tree holds none.
     */
    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
