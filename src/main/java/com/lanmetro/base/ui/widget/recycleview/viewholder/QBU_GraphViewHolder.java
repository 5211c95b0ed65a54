package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.lanmetro.base.ui.R;

/**
 * Row holder with a picture, which the list's image loading listener fills.
 */
public class QBU_GraphViewHolder extends QBU_BaseViewHolder {
    public ImageView mItemGraph;

    public QBU_GraphViewHolder(View itemView) {
        super(itemView);
        mItemGraph = itemView.findViewById(R.id.qbu_base_item_graph);
    }

    /**
     * Returns this type, so holders made through createNewHolder keep the picture view.
     */
    @Override
    public QBU_BaseViewHolder createNewHolder(View view) {
        return new QBU_GraphViewHolder(view);
    }
}
