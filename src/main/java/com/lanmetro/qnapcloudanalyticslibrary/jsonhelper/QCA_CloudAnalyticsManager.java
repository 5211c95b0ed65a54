/*
 * Batches analytics records in memory and sends them in bulk. One shared instance collects records
 * through addAnalyticsTask. A full queue sends at once; otherwise a delayed send is rescheduled on
 * the main-looper handler, so the batch goes out once additions pause for the delay. Each send
 * runs on one worker thread, which snapshots and clears the list under the instance lock, builds
 * JSON with the context and passes it to CloudLinkInfoManager.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.controller.CloudLinkInfoManager;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_BaseJsonTransfer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QCA_CloudAnalyticsManager {

    static QCA_CloudAnalyticsManager instance = null;
    /**
     * Record count at or above which addAnalyticsTask sends at once instead of waiting; with 10,
     * the tenth queued record triggers a send.
     */
    private int mQueueSize = 10;
    private int delayTimer = 1000*60*1;    //60 secs;
    List<QCA_RecordDataMap> analyticsTaskList = new ArrayList<>();
    CloudLinkInfoManager cloudLinkInfoManager = null;
    private Context mContext = null;
    /**
     * Bound to the main looper, so the manager may first be built on any thread (a login worker).
     */
    private Handler mHandlerSend = new Handler(Looper.getMainLooper());
    private Thread mThread = null;

    Runnable runnableSend = new Runnable() {
        @Override
        public void run() {
            startSendData();
        }
    };


    private QCA_CloudAnalyticsManager(Context context){
        if (context == null)
            return;

        mContext = context;
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static QCA_CloudAnalyticsManager getInstance(Context context)
    {
        if(instance == null)
            instance = new QCA_CloudAnalyticsManager(context);

        return instance;
    }

    public void setQueueSize(int queueSize) {
        mQueueSize = queueSize;
    }

    public void setDelayTimer(int  delayTimer){
        this.delayTimer = delayTimer;
    }

    /**
     * Cancels only a pending delayed send; queued records stay in the list and a worker already
     * running still finishes.
     */
    public void deinit() {

        if(mHandlerSend != null)
            mHandlerSend.removeCallbacks(runnableSend);
    }

    public void addAnalyticsTask(QCA_RecordDataMap recordDataMap) {

        if (recordDataMap == null)
            return;

        try {
            if (analyticsTaskList == null) {
                analyticsTaskList = new LinkedList<>();
            }

            synchronized (this) {
                analyticsTaskList.add(recordDataMap);
            }

            // Example: with size 10 and a 60000 ms delay, three records added seconds apart each
            // restart the timer, so one send happens 60 s after the third.
            if (analyticsTaskList.size() >= mQueueSize) {
                startSendData();
            }
            else{
                mHandlerSend.removeCallbacks(runnableSend);
                mHandlerSend.postDelayed(runnableSend, delayTimer);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void startSendData() {
        try {
            // A non-null mThread means a send is in flight, so this call does nothing and the
            // records wait for the next trigger.
            if (mThread == null) {
                mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if(mHandlerSend != null)
                                mHandlerSend.removeCallbacks(runnableSend);
                            else
                                mHandlerSend = new Handler();

                            startTransfer();
                            // Cleared so that a later trigger can start a new worker.
                            mThread = null;
                        }
                });

                mThread.start();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            mThread = null;
        }
    }

    private void startTransfer(){

        if (analyticsTaskList == null || analyticsTaskList.size() ==0)
            return;

        if (mContext == null)
            return;

        try {
            List<QCA_RecordDataMap> recordList;
            // Copying and clearing under the same lock that add uses keeps records added during
            // the upload in the list for the next batch.
            synchronized (this) {
                recordList = new ArrayList<>(analyticsTaskList);
                analyticsTaskList.clear();
            }

            String jsonString = QCA_BaseJsonTransfer.getJsonData(mContext, recordList);
            // Nothing is sent for a null or empty string, and the records taken above are not put
            // back.
            if(jsonString != null && !jsonString.isEmpty()) {
                if (cloudLinkInfoManager == null)
                    cloudLinkInfoManager = CloudLinkInfoManager.getInstance(mContext);
                if (cloudLinkInfoManager != null)
                    cloudLinkInfoManager.SendAnalyticData(jsonString);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
