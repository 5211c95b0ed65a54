package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;

/**
 * Row holder of the shared lists: the check icon (action mode), the info icon, the title, and
 * a tag with the row's item.
 */
public class QBU_BaseViewHolder extends RecyclerView.ViewHolder {

    public Object mTag = null;
    public ImageView mCheckIcon;
    public ImageView mInfoIcon;
    public TextView mTittle;

    public QBU_BaseViewHolder(View itemView) {
        super(itemView);
        // Each field is null when the row layout lacks that view, so a layout may leave out either
        // icon.
        mCheckIcon = itemView.findViewById(R.id.qbu_base_item_check);
        mInfoIcon = itemView.findViewById(R.id.qbu_base_item_info);
        mTittle = itemView.findViewById(R.id.qbu_base_item_title);
    }

    /**
     * Subclasses override this so a new holder has the same type as the one it is called on.
     */
    public QBU_BaseViewHolder createNewHolder(View view) {
        return new QBU_BaseViewHolder(view);
    }

    /** Binds what the subclass shows beyond the title and icons. */
    public void extraDataBind(Object attached) {
    }
}
