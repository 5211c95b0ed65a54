/*
 * Lists a ticket's messages from the records gathered by addReplyRecord, then a final reply row
 * when canReply is set. The list methods are synchronized on the helper, so records added from
 * another thread can't change the list while setupList walks it. ReplyHolder fills in the text
 * below each title from the row's attached object.
 */
package com.zendavel.helpdesk.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.ReplyRecord;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import java.util.ArrayList;

/**
 * A ticket's conversation, one row a message (who and when, then the text and the attached files),
 * and last a row to reply while the ticket can still be replied to.
 */
public class QHL_TicketDetailHelper extends QHL_BaseListHelper {
    /**
     * Read only when setupList runs, so a changed value shows only after the next setupList call.
     */
    public boolean canReply = true;
    private final ArrayList<ReplyRecord> mReplyRecords = new ArrayList<>();

    public QHL_TicketDetailHelper(Context context, QBU_HeaderGridListViewV2 listView,
                                  QBU_RecycleView.OnItemClickListener itemClickListener,
                                  QBU_RecycleView.OnItemInfoClickListener itemInfoClickListener) {
        super(context, listView, ReplyHolder.class, itemClickListener, itemInfoClickListener);
    }

    public synchronized void addReplyRecord(ReplyRecord replyRecord) {
        mReplyRecords.add(replyRecord);
    }

    public synchronized void clearAllReplyRecord() {
        mReplyRecords.clear();
    }

    public synchronized void setupList() {
        int group = startRows();
        for (ReplyRecord record : mReplyRecords) {
            addRow(group, record.author + "  " + record.createdDate, record, false);
        }
        if (canReply) {
            // The reply row has no attached object, so ReplyHolder hides its text view.
            addRow(group, mContext.getString(R.string.qbu_helpdesk_response), null, false);
        }
        showRows();
    }

    /** A message row: the title line, then the text and the attached files' names below it. */
    public static class ReplyHolder extends QBU_BaseViewHolder {
        private final TextView mText;

        public ReplyHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.qhl_tv_item_text);
        }

        @Override
        public void extraDataBind(Object attached) {
            // The layout may lack the text view; then only the title line shows.
            if (mText == null) {
                return;
            }
            if (attached instanceof ReplyRecord) {
                ReplyRecord record = (ReplyRecord) attached;
                String text = record.content;
                // Example: content Thanks with attachments a.png and b.log gives three lines:
                // Thanks, a.png, b.log.
                if (!record.attachmentNames.isEmpty()) {
                    text += "\n" + TextUtils.join("\n", record.attachmentNames);
                }
                mText.setText(text);
                mText.setVisibility(View.VISIBLE);
            } else {
                // Holders are reused, so a row without a record must hide text left by an earlier
                // message row.
                mText.setVisibility(View.GONE);
            }
        }
    }
}
