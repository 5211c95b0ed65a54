/*
 * Holds the chosen attachments in memory and draws them through the base list helper. Callers add
 * or remove items and then call setupList, which rebuilds the single group with one row per item,
 * each with the info icon. Adding or removing alone does not change the screen; reset clears the
 * items and redraws at once.
 */
package com.zendavel.helpdesk.base;

import android.content.Context;

import com.zendavel.helpdesk.base.basic.SubmitAttachmentItem;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import java.util.ArrayList;

/**
 * The files to send with a ticket or a reply, one row each, with an info icon that asks to remove
 * the file.
 */
public class QHL_AttachmentListHelper extends QHL_BaseListHelper {
    /**
     * Row order follows the order of adding. Duplicates are kept, and remove drops only the first
     * entry equal to the item.
     */
    private final ArrayList<SubmitAttachmentItem> mItems = new ArrayList<>();

    public QHL_AttachmentListHelper(Context context, QBU_HeaderGridListViewV2 listView,
                                    QBU_RecycleView.OnItemClickListener itemClickListener,
                                    QBU_RecycleView.OnItemInfoClickListener itemInfoClickListener) {
        super(context, listView, QBU_BaseViewHolder.class, itemClickListener, itemInfoClickListener);
    }

    public void addAttachment(SubmitAttachmentItem item) {
        mItems.add(item);
    }

    public void removeAttachment(SubmitAttachmentItem item) {
        mItems.remove(item);
    }

    /**
     * Redraws straight away, leaving the list with an empty group.
     */
    public void reset() {
        mItems.clear();
        setupList();
    }

    public void setupList() {
        int group = startRows();
        for (SubmitAttachmentItem item : mItems) {
            addRow(group, item.getDisplayName(), item, true);
        }
        showRows();
    }
}
