/*
 * Keeps a cookie fresh by sending GET_COOKIE requests. startGetCookie posts the runnable 30
 * minutes ahead, and the runnable sends a request whose result, success or failure, calls
 * startGetCookie again, so the cycle repeats until removeRunnable clears the pending post.
 * getCookieImmediately sends one request, ignores its result and schedules nothing. The handler
 * binds to the looper of the thread that creates the object, so construction needs a thread with a
 * Looper.
 */
package com.zendavel.mobile.qnotes3.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class SyncCookieHandler {
    private Context context;

    public SyncCookieHandler(Context context){
        this.context = context;
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        public void run() {
            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // reschedule on success (0) and on failure (1)
                    if(resultCode==0){
                        startGetCookie();
                    }else if(resultCode==1){
                        startGetCookie();
                    }

                }
            };
            SyncParameters syncParameters = new SyncParameters();
            SyncManager.sendRequest(context,SyncManager.Action.GET_COOKIE,syncParameters,resultReceiver);
        }
    };

    public void getCookieImmediately(){
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

            }
        };
        SyncParameters syncParameters = new SyncParameters();
        SyncManager.sendRequest(context,SyncManager.Action.GET_COOKIE,syncParameters,resultReceiver);
    }

    public void startGetCookie(){
        // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes and well within int range before it
        // widens to long.
        long delayTime = 30*60*1000;
        // Each call adds one more post, so two calls without removeRunnable queue the runnable
        // twice.
        handler.postDelayed(runnable,delayTime);
    }

    public void removeRunnable() {
        // Removes every pending post of the runnable; a request that is already in flight can
        // still call startGetCookie when its result arrives.
        handler.removeCallbacks(runnable);
    }
}
