/*
 * Starts a site sync when it receives a broadcast that has extras. A background thread loads every
 * stored site, sets siteCount to their number, resets notifyCount and sends one SITE_SUMMARY
 * request per site. Failure results are forwarded as sync_action broadcasts on the main thread.
 * Unlike NetworkChangeReceiver.startSync, no login request comes first. checkNotify ends a run
 * like its counterpart but works on this class's own static counters, and it logs both counters
 * before comparing them.
 */
package com.zendavel.mobile.qnotes3.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

public class SyncTriggerReceiver extends BroadcastReceiver {
    /**
     * Compared with siteCount in checkNotify, and reset to 0 when a run starts and when it ends.
     */
    public static int notifyCount = 0;
    public static int siteCount = 0;
    @Override
    public void onReceive(final Context context, Intent intent) {
        // A broadcast with no extras is ignored; the extras themselves are never read.
        if(intent.getExtras()!=null){
            // The database read and the request loop run off the main thread, so onReceive returns
            // before any request is sent.
            new Thread(() -> {
                SiteListForInfo[] siteListForInfo = DBUtility.getAllSite(context);
                int siteSize = siteListForInfo.length;
                // With 4 sites, siteCount is 4 and notifyCount 0, so checkNotify finishes the run
                // when notifyCount reaches 4.
                siteCount = siteSize;
                notifyCount = 0;
                for (SiteListForInfo site:siteListForInfo) {
                    SyncParameters syncParameters = new SyncParameters();
                    syncParameters.setMountUserID(site.getMount_userid());
                    syncParameters.setConnectionID(site.getConnectionid());
                    // Bound to the main looper because this worker thread has no Looper, and new
                    // Handler() with no arguments would throw there.
                    ResultReceiver resultReceiver= new ResultReceiver(new Handler(Looper.getMainLooper())) {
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
            }).start();
        }
    }

    public static void checkNotify(Context context,boolean isSuccess,boolean needShowNetworkError) {
        // Logs both counters on every call, including calls that do not end the run.
        Log.d("Qnotes3","notifyCount:"+notifyCount+" siteCount:"+siteCount);
        // Resets both counters to 0 on completion, so the check holds again until a new run sets
        // siteCount.
        if(notifyCount == siteCount) {
            notifyCount = 0;
            siteCount = 0;

            Log.d("Qnotes3","finish sync");
            AppController.getInstance().setLastSyncTime(String.valueOf(FunctionUtils.getCurrentUTCTime()));
            DBUtility.notifyNotebookTable(context);
            DBUtility.notifySectionTable(context);
            DBUtility.notifyNoteTable(context);

            Bundle bundle = new Bundle();
            // Success wins over needShowNetworkError; with isSuccess false, the flag chooses
            // between the network and station error strings.
            if(isSuccess){
                bundle.putString("sync_messge",context.getString(R.string.sync_success));
            }else if(needShowNetworkError){
                bundle.putString("sync_messge",context.getString(R.string.sync_error_network));
            }else{
                bundle.putString("sync_messge",context.getString(R.string.sync_error_station));
            }


            // Uses the same action and sync_messge key as the per-site failure broadcasts above.
            Intent intentBC = new Intent("sync_action");
            intentBC.putExtras(bundle);
            context.sendBroadcast(intentBC);
        }
    }
}
