package com.zendavel.helpdesk.base;

import android.content.Context;

import com.zendavel.helpdesk.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;

/**
 * What the help desk's lists share: the header grid list in list mode, one row layout (held by
 * the holder class given), the click listeners, and a rebuild of all rows in one group.
 */
abstract class QHL_BaseListHelper {
    protected final Context mContext;
    protected final QBU_HeaderGridListViewV2 mListView;
    private final int mRowViewType;

    /**
     * The list is prepared and put in list mode before the row layout is registered; the holder
     * class binds every row.
     */
    QHL_BaseListHelper(Context context, QBU_HeaderGridListViewV2 listView, Class<?> holderClass,
                       QBU_RecycleView.OnItemClickListener itemClickListener,
                       QBU_RecycleView.OnItemInfoClickListener itemInfoClickListener) {
        mContext = context;
        mListView = listView;
        mListView.prepare();
        mListView.setDisPlayMode(QBU_HeaderGridListViewV2.VIEW_MODE_LIST);
        int pair = mListView.registerLayoutPair(holderClass, R.layout.qhl_helpdesk_list_item);
        // The same pair in both places, so rows use one layout whatever the display mode.
        mRowViewType = mListView.registerViewModeLayoutMapping(pair, pair);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemInfoClickListener(itemInfoClickListener);
    }

    /** Clears the list and starts the one group that the rows go in; returns its id. */
    protected int startRows() {
        // Every call drops all rows, so callers rebuild the whole list each time.
        mListView.clearAll();
        return mListView.addHeaderGroup("", mRowViewType, new QBU_DisplayConfig(), null);
    }

    /**
     * attached rides with the row: an int item code, a Ticket, a ReplyRecord or null in the
     * helpers here.
     */
    protected void addRow(int groupId, String text, Object attached, boolean hasInfoIcon) {
        QBU_DisplayConfig config = new QBU_DisplayConfig();
        config.hasInfoIcon = hasInfoIcon;
        mListView.addItem(text, attached, config, groupId);
    }

    protected void showRows() {
        // Rows added since startRows appear only after this.
        mListView.notifyDataSetChanged();
    }
}
