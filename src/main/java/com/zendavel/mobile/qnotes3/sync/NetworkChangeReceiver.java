/*
 * Reacts to connectivity broadcasts and starts a sync when the device comes online. The sticky
 * broadcast that is replayed at registration can only turn the no-network UI on. Later broadcasts
 * that report CONNECTED start a sync and refresh the visible tag or task list. Any other later
 * broadcast shows the no-network UI. A sync starts either through the current BaseActivity's
 * doSync or through startSync here, which sends a login request and then one site-summary request
 * per site. The static notifyCount and siteCount are shared with checkNotify, which ends a run
 * when the two are equal.
 */
package com.zendavel.mobile.qnotes3.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.fragment.BaseFragment;
import com.zendavel.mobile.qnotes3.fragment.TagListFragment;
import com.zendavel.mobile.qnotes3.fragment.TaskListFragment;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Compared with siteCount in checkNotify, and set back to 0 when a run starts and when it
     * ends; public and static, so every instance and any caller sees one value, separate from the
     * SyncTriggerReceiver fields of the same name.
     */
    public static int notifyCount = 0;
    /**
     * Number of sites in the current run, set by startSync after a successful login.
     */
    public static int siteCount = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // True only for the current sticky value that is delivered when the receiver is
        // registered; this branch never starts a sync, it can only show the no-network UI.
        if(this.isInitialStickyBroadcast())
        {
            if(intent.getExtras()!=null){
                NetworkInfo ni=(NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Both the reported state and QCL_NetworkCheck must say there is no network before
                // the UI is shown; a null NetworkInfo does nothing here.
                if(ni!=null && ni.getState()!= NetworkInfo.State.CONNECTED && !QCL_NetworkCheck.isNetworkAvailable(context)) {
                    // instanceof is also false for a null context, so no UI call is made then.
                    if(AppController.getInstance().getBaseActivityContext() instanceof BaseActivity) {
                        ((BaseActivity) AppController.getInstance().getBaseActivityContext()).showNoNetworkUI(true);
                    }
                }
            }
        }else{
            if(intent.getExtras()!=null){
                NetworkInfo ni=(NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A null NetworkInfo or any state other than CONNECTED goes to the else branch and
                // shows the no-network UI.
                if(ni!=null && ni.getState()== NetworkInfo.State.CONNECTED) {
                    // Login type 1 hands the sync to the activity and hides the no-network UI;
                    // every other type logs in and syncs through startSync.
                    if(AppController.getInstance().getLoginType()==1) {
                        if(AppController.getInstance()!=null && AppController.getInstance().getBaseActivityContext() instanceof BaseActivity)
                        {
                            ((BaseActivity) AppController.getInstance().getBaseActivityContext()).doSync(true);
                            ((BaseActivity) AppController.getInstance().getBaseActivityContext()).showNoNetworkUI(false);
                        }
                    }else {
                        startSync(context);
                    }
                    // The list refresh below runs for both login types right after the sync is
                    // requested, not after it finishes.
                    BaseActivity baseActivity = (BaseActivity)AppController.getInstance().getBaseActivityContext();
                    BaseFragment baseFragment = BaseActivity.getNowFragment();
                    // Only a tag list or task list fragment is refreshed, by calling its swipe
                    // listener directly as if the user had pulled to refresh.
                    if(baseFragment instanceof TagListFragment){
                        TagListFragment tagListFragment = (TagListFragment)baseFragment;
                        tagListFragment.getSwipeRefreshListener().onRefresh();
                    }else if(baseFragment instanceof TaskListFragment){
                        TaskListFragment taskListFragment = (TaskListFragment)baseFragment;
                        taskListFragment.getSwipeRefreshListener().onRefresh();
                    }
                }
                else
                {
                    if(AppController.getInstance().getBaseActivityContext() instanceof BaseActivity) {
                        ((BaseActivity) AppController.getInstance().getBaseActivityContext()).showNoNetworkUI(true);
                    }
                }
            }
        }
    }

    /**
     * Runs in two stages: a LOGINID request first, then, only on result 0, a sync_start broadcast
     * and one SITE_SUMMARY request per stored site; Handler() binds to the calling thread's
     * looper, so results are delivered on that thread.
     */
    private void startSync(final Context context){
        ResultReceiver resultReceiver= new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // 0 means the login request succeeded
                if(resultCode== 0)
                {
                    AppController.getInstance().setSyncType(0);
                    // The sync_start broadcast carries an empty bundle; listeners get only the
                    // action.
                    final Bundle bundle= new Bundle();
                    Intent intentBC = new Intent("sync_start");
                    intentBC.putExtras(bundle);
                    context.sendBroadcast(intentBC);
                    SiteListForInfo[] siteListForInfo = DBUtility.getAllSite(context);
                    // With 3 stored sites siteCount becomes 3 and checkNotify finishes the run
                    // once notifyCount reaches 3; with no sites no requests are sent and siteCount
                    // is 0.
                    int siteSize = siteListForInfo.length;

                    // notifyCount is reset here, as in SyncTriggerReceiver, so a count left from
                    // an earlier run does not carry over.
                    notifyCount = 0;
                    siteCount = siteSize;
                    for (SiteListForInfo site:siteListForInfo) {
                        SyncParameters syncParameters = new SyncParameters();
                        syncParameters.setMountUserID(site.getMount_userid());
                        syncParameters.setConnectionID(site.getConnectionid());
                        // Each site gets its own receiver, and only result 1 is acted on; the
                        // server text under request_return is forwarded as sync_messge, and other
                        // codes are ignored here.
                        ResultReceiver resultReceiver= new ResultReceiver(new Handler())
                        {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData)
                            {
                                // 1 means the request failed; forward its message
                                if(resultCode== 1)
                                {
                                    Bundle bundle= new Bundle();
                                    bundle.putString("sync_messge",resultData.getString("request_return"));
                                    Intent intentBC = new Intent("sync_action");
                                    intentBC.putExtras(bundle);
                                    context.sendBroadcast(intentBC);
                                }
                            }
                        };
                        SyncManager.sendRequest(context,SyncManager.Action.SITE_SUMMARY,syncParameters,resultReceiver);
                    }
                }
            }
        };
        // The login request carries an empty SyncParameters with every field null.
        SyncParameters syncParameters = new SyncParameters();
        SyncManager.sendRequest(context,SyncManager.Action.LOGINID,syncParameters,resultReceiver);
    }

    /**
     * Ends a run only when notifyCount equals siteCount: it resets both to 0, stores the current
     * UTC time as the last sync time, notifies the notebook, section and note tables, and
     * broadcasts one result message.
     */
    public static void checkNotify(Context context,boolean isSuccess,boolean needShowNetworkError) {
        if(notifyCount == siteCount) {
            notifyCount = 0;
            siteCount = 0;

            Log.d("Qnotes3","finish sync");
            AppController.getInstance().setLastSyncTime(String.valueOf(FunctionUtils.getCurrentUTCTime()));
            DBUtility.notifyNotebookTable(context);
            DBUtility.notifySectionTable(context);
            DBUtility.notifyNoteTable(context);

            Bundle bundle = new Bundle();
            // isSuccess takes priority, so true with needShowNetworkError also true still gives
            // sync_success; false and true gives sync_error_network; false and false gives
            // sync_error_station.
            if(isSuccess){
                bundle.putString("sync_messge",context.getString(R.string.sync_success));
            }else if(needShowNetworkError){
                bundle.putString("sync_messge",context.getString(R.string.sync_error_network));
            }else{
                bundle.putString("sync_messge",context.getString(R.string.sync_error_station));
            }


            // The same sync_action action and sync_messge key are used for per-site failures, so a
            // listener must read this exact key.
            Intent intentBC = new Intent("sync_action");
            intentBC.putExtras(bundle);
            context.sendBroadcast(intentBC);
        }
    }
}
