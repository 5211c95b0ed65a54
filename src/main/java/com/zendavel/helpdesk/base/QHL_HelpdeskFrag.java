/*
 * Lists help tickets together with report-a-problem and feedback entries, loading them through a
 * FragCallBack on a background thread. init turns on the host's loading indicator, wires
 * pull-to-refresh to getUpdateInfo(true), and builds a QHL_HelpdeskHelper around the grid.
 * getUpdateInfo fetches tickets off the main thread and triggers region or language detection when
 * the activity's values are invalid. It then rebuilds the helper's list and clears the loading and
 * refresh indicators on the UI thread. Item clicks and info clicks both go through onClickProcess,
 * which routes by the type of the clicked object.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;
import java.util.Objects;

public class QHL_HelpdeskFrag extends QBU_BaseFragment {
    public QBU_HeaderGridListViewV2 gridListView;
    public QHL_HelpdeskHelper ticketsHelper;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Written on the worker thread in getUpdateInfo and read in the UI-thread runnable that
     * follows.
     */
    private List<Ticket> ticketList;
    private QHL_HelpdeskBaseActivity mActivity;
    private FragCallBack mCallBack;

    public void setFragCallBack(FragCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_frag;
    }

    @Override
    protected boolean init(ViewGroup contentView) {
        mActivity = (QHL_HelpdeskBaseActivity) getActivity();
        if (mActivity != null)
            mActivity.nowLoading(true);
        swipeRefreshLayout = contentView.findViewById(R.id.qbu_srl_help_request);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(true);
                getUpdateInfo(true);
            }
        });
        gridListView = contentView.findViewById(R.id.qbu_hglv_help_request);
        // Both listeners send their clicks to onClickProcess, so a tap on an item and a tap on its
        // info area act the same way.
        ticketsHelper = new QHL_HelpdeskHelper(getActivity(), gridListView, new ItemClick(), new ItemInfoClick());
        setActionBarDisplayHomeAsCrossEnabled(true);
        return true;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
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

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_helpdesk);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        // Back always finishes the host activity.
        Objects.requireNonNull(getActivity()).finish();
        return true;
    }

    // Event
    protected void onClickProcess(int position, Object obj) {

        // A null item is ignored. So is any object that is neither a Ticket nor an Integer.
        if (obj == null)
            return;

        if (obj instanceof Ticket) {
            Ticket ticket = (Ticket) obj;
            mCallBack.onGotoTicketDetail(ticket);
        } else if (obj instanceof Integer) {
            Integer i = (Integer) obj;
            // 10: report a problem, 11: provide feedback
            if (i == 10) {
                mCallBack.onGotoReportProblem();
            } else if (i == 11) {
                mCallBack.onGotoProvideFeedback();
            }
        }
    }

    class ItemClick implements QBU_RecycleView.OnItemClickListener {
        @Override
        public void onItemClick(int position, Object item) {
            onClickProcess(position, item);
        }
    }

    class ItemInfoClick implements QBU_RecycleView.OnItemInfoClickListener {
        @Override
        public void OnItemInfoClick(final int position, View view, final Object item) {
            onClickProcess(position, item);
        }
    }

    public void getUpdateInfo(boolean forceToUpdate) {
        // Runs on a new thread so the callback's ticket fetch does not block the UI thread.
        new Thread(() -> {
            try {
                ticketList = mCallBack.getTicketList(forceToUpdate);
                if (mActivity != null) {
                    // For example, an invalid region calls autoDetectRegion on this worker thread
                    // before the list is shown.
                    if (mActivity.isInvalidValue(mActivity.environmentInfo.region))
                        mCallBack.autoDetectRegion(); // to get region if not designation
                    if (mActivity.isInvalidValue(mActivity.environmentInfo.language))
                        mCallBack.autoDetectLanguage(); // to get language if not designation
                }
                // If the fragment has been detached, this throws. The catch below logs it, and the
                // indicators are never cleared.
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                    // A null list keeps the tickets already shown, but the loading and refresh
                    // indicators are still cleared.
                    if (ticketList != null) {
                        // Clearing before adding keeps a refresh from showing each ticket twice.
                        ticketsHelper.clearTickets();
                        for (Ticket ticket : ticketList) {
                            ticketsHelper.addTickets(ticket);
                        }
                        ticketsHelper.setupList();
                    }
                    if (mActivity != null)
                        mActivity.nowLoading(false);
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                });
            } catch (Exception e) {
                // Any failure from the callback is only logged. The UI step is skipped, so the
                // loading indicator and refresh spinner stay on.
                DebugLog.log(e);
            }
        }).start();
    }

    /**
     * getTicketList is called on a worker thread, with forceToUpdate set to true when refresh is
     * triggered by pull-to-refresh. The detection methods also run on that thread.
     */
    public interface FragCallBack {

        List<Ticket> getTicketList(boolean forceToUpdate);

        void onGotoTicketDetail(Ticket ticket);

        void onGotoReportProblem();

        void onGotoProvideFeedback();

        void autoDetectRegion();

        void autoDetectLanguage();
    }
}
