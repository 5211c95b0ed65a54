/*
 * Shows one helpdesk ticket's detail in a list. init finds the list view, wraps it in a
 * QHL_TicketDetailHelper with an item-click listener, and turns on the host's loading indicator.
 * Every onResume fetches the detail on a new thread through the host's FragCallBack and refills
 * the helper's reply records. setupReplyUI then builds the list on the UI thread and clears the
 * indicator. The host must call setTicket and setFragCallBack before the fragment is shown.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.QBU_NoDividerGridListView;
import com.zendavel.helpdesk.base.basic.ReplyRecord;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.zendavel.helpdesk.base.basic.TicketDetail;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class QHL_TicketDetailFrag extends QBU_BaseFragment {

    /**
     * Set through setTicket. Its caseNo is the action bar title and its caseId is the key passed
     * to the callback, so it must be set before the fragment shows.
     */
    private Ticket ticket;
    private TicketDetail ticketDetail;
    private QBU_NoDividerGridListView gridListView;
    private QHL_TicketDetailHelper helper;
    /**
     * Host-supplied source of ticket details and handler of the reply action; getTicketDetail and
     * ItemClick use it without a null check.
     */
    private FragCallBack mCallBack;

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public void setFragCallBack(FragCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_ticket_detail_frag;
    }

    @Override
    public String getActionBarTitleString() {
        return ticket.caseNo;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Turns the host's loading indicator on, which requires the host activity to be a
     * QHL_HelpdeskBaseActivity; setupReplyUI turns it off once the list is built. The helper owns
     * the list contents, and ItemClick receives taps on its rows.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        ((QHL_HelpdeskBaseActivity)getActivity()).nowLoading(true);
        gridListView = rootView.findViewById(R.id.qbu_hglv_help_request_ticket_detail);
        helper = new QHL_TicketDetailHelper(getActivity(), gridListView, new ItemClick(), null);
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from a fresh getTicketDetail result on each resume, not only the
        // first.
        getTicketDetail();
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Runs the fetch off the UI thread. Any exception is caught and logged, leaving the list as it
     * was; this includes the one from requireNonNull when the fragment has no activity.
     */
    public void getTicketDetail() {
        new Thread(() -> {
            try {
                ticketDetail = mCallBack.getTicketDetail(ticket.caseId);
                // A null detail is treated as a connection failure and shows the host's alert
                // instead of the list.
                if(ticketDetail != null) {
                    // Clears earlier records first, so a repeated resume doesn't append the same
                    // replies twice.
                    helper.clearAllReplyRecord();
                    try {
                        // The pattern expects a timestamp with a zone offset such as +08:00 or Z.
                        // Any other form, or a null close date, throws here and is caught below,
                        // leaving canReply untouched.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());

                        Date closeDate = sdf.parse(ticketDetail.caseClosedDate);
                        DebugLog.log("closeDate = " + closeDate);

                        Calendar calendar = Calendar.getInstance();
                        // compareDate is one calendar month before now, taken in the device's
                        // default time zone.
                        calendar.add(Calendar.MONTH, -1);

                        Date compareDate = calendar.getTime();
                        DebugLog.log("compareDate = " + compareDate);

                        // Tickets closed more than a month ago can no longer be replied to
                        int result = compareDate.compareTo(closeDate);
                        DebugLog.log("result = " + result);
                        // For a case closed 40 days ago, compareDate (about 30 days ago) is later,
                        // so compareTo returns 1 and canReply becomes false. A case closed 10 days
                        // ago gives -1 and leaves it unchanged; canReply is only ever cleared
                        // here, never set true.
                        if(result > 0) {
                            helper.canReply = false;
                        }

                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    // Reply records are still added when the date check failed.
                    for (ReplyRecord replyRecord : ticketDetail.replyRecordList) {
                        helper.addReplyRecord(replyRecord);
                    }
                    setupReplyUI();
                } else {
                    ((QHL_HelpdeskBaseActivity) Objects.requireNonNull(getActivity())).connectionFailedAlert(true);
                }
            }catch (Exception e){
                DebugLog.log(e);
            }
        }).start();
    }


    /**
     * Posts to the UI thread because it is called from the fetch thread and setupList works on
     * views. If the fragment has no activity, the exception from requireNonNull is only logged.
     */
    public void setupReplyUI() {
        try {
            Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                helper.setupList();
                ((QHL_HelpdeskBaseActivity)Objects.requireNonNull(getActivity())).nowLoading(false);
            });
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Taps on ReplyRecord rows are ignored; a tap on any other row asks the host to open the
     * response page for this ticket.
     */
    class ItemClick implements QBU_RecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position, Object object) {
            if (object instanceof ReplyRecord) {
                return;
            }
            mCallBack.responseTicket(QHL_SubmitTicketFrag.PAGE_TYPE_RESPONSE, ticket);

        }
    }

    /**
     * Implemented by the host. A null from getTicketDetail is shown as a connection failure, and
     * responseTicket receives a page type and the ticket.
     */
    public interface FragCallBack {
        TicketDetail getTicketDetail(String id);

        void responseTicket(int pageType, Ticket ticket);
    }
}
