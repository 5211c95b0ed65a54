/*
 * Abstract activity that finds devices on the local network by UDP search and lists them, then
 * lets the user open an edit page for one, add one by hand, log in by QID or view an about page;
 * subclasses supply the page classes and two background resources. onClickRefresh resets the views
 * and posts a start message to the base class's thread handler, whose onHandleThreadMessage starts
 * the search on a new thread. Results and the timeout stop arrive on mMsgHandler, which rebuilds
 * mServerList and swaps the progress bar for the list or the not-found view. Every stop releases
 * the multicast lock taken for the search.
 */
package com.lanmetro.base.wrapper.searchnas;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.activity.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.activity.searchnas.QBU_SearchNas;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.adapter.QBW_ServerListAdapter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;

import java.util.ArrayList;

public abstract class QBW_SearchNas extends QBU_SearchNas implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    protected static final int REQUEST_CODE_ADD_SERVER = 0;
    protected static final int REQUEST_CODE_QID_LOGIN = 10;

    private static final int MSG_UPDATE_SERVER_LIST = 0;
    private static final int MSG_STOP_TO_SEARCH_SERVER = 1;
    /**
     * Sent to the base class's thread handler, not to mMsgHandler, so it cannot clash with the two
     * codes above.
     */
    protected static final int MSG_THREAD_START_TO_SEARCH_SERVER = 0xfff;
    /**
     * Milliseconds before a stop message ends a search: 10 * 1000 = 10 seconds. It is not final,
     * so a subclass can change it before a search starts.
     */
    protected int						TIMEOUT_SEARCH_SERVER = 10 * 1000;
    protected static final int REQUEST_REGION = 20;
    protected QBW_ServerListAdapter mServerListAdapter = null;
    protected ArrayList<QCL_Server> mServerList = null;
    protected QtsUdpSearchController mSearchController = null;
    /**
     * Set only while a search runs: acquired in startToSearchServer and released on every stop.
     */
    private WifiManager.MulticastLock mMulticastLock = null;

    protected abstract Class<?> getServerEditPageClass();

    protected abstract Class<?> getQidLoginPageClass();

    protected abstract Class<?> getAboutPageClass();

    protected abstract Class<?> getRegionSettingPageClass();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        // Leaving this page reports a cancel unless something later sets another result.
        setResult(RESULT_CANCELED);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.qbu_add_nas);
        }

        mServerListAdapter = new QBW_ServerListAdapter(this, 2);

        mServerListAdapter.setNextFocusRightId(R.id.IDTV_MANUAL);

        // A value of 0 or less means the subclass gives no background, and the adapter keeps its
        // own.
        if (getServerStateBackground() > 0 && mServerListAdapter != null) {
            mServerListAdapter.setBackgroundColorId(getServerStateBackground());
        }

        if (getBottomBottonStateBackground() > 0) {
            TextView textView = (TextView) findViewById(R.id.IDTV_MANUAL);

            if (textView != null) {
                textView.setBackgroundResource(getBottomBottonStateBackground());
            }
        }

        ListView lv_servers = (ListView) findViewById(R.id.IDLV_SERVERS);

        if (lv_servers != null) {
            lv_servers.setAdapter(mServerListAdapter);
            lv_servers.setOnItemClickListener(this);
        }

        // The QID login view gets a click listener only when the base class says QID login is
        // needed.
        if (isNeedQidLogin()) {
            setOnClickListenerForViews(new int[]{R.id.IDTV_MANUAL, R.id.Qid_login}, this);
        } else {
            setOnClickListenerForViews(new int[]{R.id.IDTV_MANUAL}, this);
        }

        // The returned class is only tested for null; checkRegionPage opens
        // QBU_RegionSettingActivity itself. Without a region page the search starts at once.
        if (getRegionSettingPageClass() != null) {
            checkRegionPage();
        } else {
            onClickRefresh();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends any running search and frees the multicast lock; false skips updating the views of
        // a page that is going away.
        stopToSearchServer(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            // The bounds check guards against a click on a position the adapter no longer has
            // after a list reset.
            if (position >= 0 && position < mServerListAdapter.getCount()) {
                QCL_Server server = (QCL_Server) mServerListAdapter.getItem(position);

                if (server != null) {
                    stopToSearchServer(false);

                    goToEditNASPage(server);
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.qbu_action_refresh) {
            onClickRefresh();
        }
        else if (id == R.id.qbu_action_about) {
            onActionAbout();
        } else {

            return super.onOptionsItemSelected(item);
        }


        return true;
    }

    private void onActionAbout() {
        try {
            Class<?> classObject = getAboutPageClass();

            if (classObject != null) {
                Intent intent = new Intent(this, classObject);

                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(
                    getApplication(),
                    "Something error happens (get about page)!",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void checkRegionPage() {
        try {
            // On a first launch the region page opens and the search waits for its result in
            // onActivityResult; otherwise the search starts now.
            if (QCL_RegionUtil.isRegionFirstLaunch(this)) {
                Intent intent = new Intent(this, QBU_RegionSettingActivity.class);
                intent.putExtra("QBU_REGION_TYPE", 1);

                startActivityForResult(intent, REQUEST_REGION);

                QCL_RegionUtil.setAlreadyCheckRegion(this);
            } else {
                onClickRefresh();
            }
        } catch (Exception e) {
            // If this throws, no search is started and the progress state stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the region page, including a cancel, starts the search; other request
        // codes are not acted on here.
        if (requestCode == REQUEST_REGION) {
            onClickRefresh();
        }
    }

    protected void onClickRefresh() {
        // Drops a pending start message, so repeated taps queue at most one new search.
        mMsgThreadHandler.removeMessages(MSG_THREAD_START_TO_SEARCH_SERVER);

        // Only the progress bar stays visible while searching; serverListChanged hides it later.
        int[] residArray = new int[]{R.id.IDLV_SERVERS, R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND, R.id.IDRELATIVELAYOUT_PROGRESS_BAR};

        for (int i = 0; i < residArray.length; i++) {
            View view = (View) findViewById(residArray[i]);

            if (view != null) {
                view.setVisibility(residArray[i] == R.id.IDRELATIVELAYOUT_PROGRESS_BAR ? View.VISIBLE : View.GONE);
            }
        }

        // false ends the old search without updating the views, so the progress bar just shown
        // stays up.
        stopToSearchServer(false);

        if (mServerList != null && mServerList.size() > 0) {
            synchronized (mServerList) {
                // Clearing and passing the empty list empties the adapter at once, so old devices
                // disappear before new results arrive.
                mServerList.clear();

                mServerListAdapter.resetServerList(mServerList, true);
            }
        }

        mMsgThreadHandler.sendEmptyMessage(MSG_THREAD_START_TO_SEARCH_SERVER);
    }

    @Override
    public void onClick(View view) {
        // The manual path stops the search before leaving; the QID login path leaves it running.
        if (view.getId() == R.id.IDTV_MANUAL) {
            stopToSearchServer(false);

            onClickManual();
        } else if (view.getId() == R.id.Qid_login) {
            onClickQidLogin();
        }
    }

    protected void onClickManual() {
        try {
            goToEditNASPage(null);
        } catch (Exception e) {
            Toast.makeText(
                    getApplication(),
                    "Something error happens !",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    protected void onClickQidLogin() {
        try {
            Class<?> classObject = getQidLoginPageClass();

            if (classObject != null) {
                Intent intent = new Intent(this, classObject);

                startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
            }
        } catch (Exception e) {
            Toast.makeText(
                    getApplication(),
                    "Something error happens !",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    protected void goToEditNASPage(QCL_Server server) {
        Class<?> classObject = getServerEditPageClass();

        if (classObject != null) {
            Intent intent = new Intent(this, classObject);
            // server is null when reached from onClickManual and a found device when reached from
            // onItemClick.
            intent.putExtra("server", server);

            startActivityForResult(intent, REQUEST_CODE_ADD_SERVER);
        }
    }

    /**
     * The progress bar is hidden every time; the list shows when it has entries, and the not-found
     * view when the list is null or empty. Example: a search that ended with 3 devices leaves only
     * the list visible.
     */
    protected void serverListChanged() {
        int[] residArray = new int[]{R.id.IDLV_SERVERS, R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND, R.id.IDRELATIVELAYOUT_PROGRESS_BAR};

        for (int i = 0; i < residArray.length; i++) {
            View view = (View) findViewById(residArray[i]);

            if (view != null) {
                int visibility = View.GONE;

                if (residArray[i] == R.id.IDLV_SERVERS) {
                    if (mServerList != null && !mServerList.isEmpty()) {
                        visibility = View.VISIBLE;
                    }
                } else if (residArray[i] == R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND) {
                    if (mServerList == null || mServerList.isEmpty()) {
                        visibility = View.VISIBLE;
                    }
                }

                view.setVisibility(visibility);
            }
        }

        mServerListAdapter.resetServerList(mServerList, true);
    }

    /**
     * Created with the thread that builds the activity, so its messages are handled there. The
     * search controller is given this handler; an update message is used only when its obj is an
     * ArrayList.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_SERVER_LIST:
                    if (msg.obj != null && msg.obj instanceof ArrayList) {
                        updateServerList((ArrayList<QtsUdpRemoteNAS>) msg.obj);
                    }
                    break;

                case MSG_STOP_TO_SEARCH_SERVER:
                    // true makes the views switch from the progress bar to the result after a
                    // timeout or failure.
                    stopToSearchServer(true);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Runs on a worker thread. The lock is taken before the controller starts, and the delayed
     * stop limits the search to TIMEOUT_SEARCH_SERVER.
     */
    protected void startToSearchServer() {
        DebugLog.log("startToSearchServer");

        try {
            acquireMulticastLock();

            mSearchController = new QtsUdpSearchController(this, 3, mMsgHandler);

            mSearchController.startSearchNAS();

            mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER,
                    TIMEOUT_SEARCH_SERVER);

        } catch (Exception e) {
            DebugLog.log(e);

            // On failure the stop is sent at once, so the views leave the progress bar without
            // waiting for the full timeout.
            mMsgHandler.sendEmptyMessage(MSG_STOP_TO_SEARCH_SERVER);
        }
    }

    protected void stopToSearchServer(boolean listChanged) {
        DebugLog.log("stopToSearchServer");

        // Removing pending messages keeps a stale update or stop from acting on a later search.
        mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
        mMsgHandler.removeMessages(MSG_STOP_TO_SEARCH_SERVER);

        if (mSearchController != null) {
            mSearchController.stopSearchNAS();

            mSearchController = null;
        }

        releaseMulticastLock();

        if (listChanged) {
            serverListChanged();
        }
    }

    /**
     * A null or empty result keeps the previous mServerList and only refreshes the views; a
     * non-empty one replaces it. Example: 2 results turn an older 5-entry list into 2 entries.
     */
    protected void updateServerList(ArrayList<QtsUdpRemoteNAS> searchList) {
        if (searchList != null && searchList.size() > 0) {
            if (mServerList != null) {
                mServerList.clear();
            } else {
                mServerList = new ArrayList<QCL_Server>();
            }

            for (int i = 0; i < searchList.size(); i++) {
                QCL_Server server = QCL_HelperUtil.convertServerInfo(searchList.get(i));
                // check whether the device is a QGenie
                if (mSearchController != null) {
                    // This check runs only while a controller exists; after a stop it is null and
                    // entries keep their default QGenie flag.
                    QtsUdpRemoteNASType remoteNASType = mSearchController.GetRemoteNASType(searchList.get(i));
                    if (remoteNASType == QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE) {
                        server.setIsQGenie(true);
                    }
                }

                mServerList.add(server);
            }
        }

        serverListChanged();
    }

    @Override
    public void onHandleThreadMessage(Message msg) {
        switch (msg.what) {
            case MSG_THREAD_START_TO_SEARCH_SERVER:
                // Each start creates a new thread, keeping the search off the handler's thread; an
                // uncaught failure schedules a stop after the full timeout.
                new Thread(new Runnable()

                {
                    @Override
                    public void run() {
                        try {
                            startToSearchServer();
                        } catch (Exception e) {
                            DebugLog.log(e);

                            mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER,
                                    TIMEOUT_SEARCH_SERVER);
                        }
                    }
                }).start();
                break;

            default:
                break;
        }
    }

    private void acquireMulticastLock() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi != null) {
            mMulticastLock = wifi.createMulticastLock("for receiving broadcast udp packets");

            // Without reference counting, a single release undoes any number of acquires on this
            // lock.
            mMulticastLock.setReferenceCounted(false);

            mMulticastLock.acquire();
        }
    }

    private void releaseMulticastLock() {
        // The null check makes repeated stops harmless, and clearing the field lets the next
        // search take a new lock.
        if (mMulticastLock != null) {
            mMulticastLock.release();

            mMulticastLock = null;
        }
    }

    /**
     * Return a drawable resource for the manual-add view's background, or 0 or less for none.
     */
    protected abstract int getBottomBottonStateBackground();

    /**
     * Return a background resource for the adapter's entries, or 0 or less to leave them as they
     * are.
     */
    protected abstract int getServerStateBackground();
}
