/*
 * Builds the help desk's first list from the tickets collected through addTickets. setupList opens
 * one row group, puts the two fixed entry rows first, then adds a row for each stored ticket in
 * the order it was added, and shows them. Tickets stay stored until clearTickets, so a caller
 * refilling the list clears first.
 */
package com.zendavel.helpdesk.base;

import android.content.Context;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import java.util.ArrayList;

/**
 * The help desk's first page: the two ways to open a ticket (10: report a problem, 11: provide
 * feedback, as QHL_HelpdeskFrag reads them) and then the account's tickets.
 */
public class QHL_HelpdeskHelper extends QHL_BaseListHelper {
    /**
     * Row tags for the two fixed rows. Ticket rows carry their Ticket instead, so an int tag marks
     * an entry row.
     */
    public static final int ITEM_REPORT_PROBLEM = 10;
    public static final int ITEM_PROVIDE_FEEDBACK = 11;

    private final ArrayList<Ticket> mTickets = new ArrayList<>();

    public QHL_HelpdeskHelper(Context context, QBU_HeaderGridListViewV2 listView,
                              QBU_RecycleView.OnItemClickListener itemClickListener,
                              QBU_RecycleView.OnItemInfoClickListener itemInfoClickListener) {
        super(context, listView, QBU_BaseViewHolder.class, itemClickListener, itemInfoClickListener);
    }

    public void addTickets(Ticket ticket) {
        mTickets.add(ticket);
    }

    public void clearTickets() {
        mTickets.clear();
    }

    public void setupList() {
        int group = startRows();
        addRow(group, mContext.getString(R.string.qhl_helpdesk_report_problem), ITEM_REPORT_PROBLEM, false);
        addRow(group, mContext.getString(R.string.qhl_helpdesk_provide_feedback), ITEM_PROVIDE_FEEDBACK, false);
        for (Ticket ticket : mTickets) {
            // Example: caseNo 00123, subject Sync fails and status Open give the label 00123  Sync
            // fails  (Open).
            addRow(group, ticket.caseNo + "  " + ticket.subject + "  (" + ticket.status + ")", ticket, false);
        }
        showRows();
    }
}
