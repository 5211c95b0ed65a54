/*
 * Runs posted messages on one lazily started background HandlerThread that stops itself after
 * sitting idle. useHandler creates the thread and its handler when none exists or the old thread
 * has died, so callers should fetch the handler through it each time rather than keep one. Each
 * dispatched user message cancels the pending quit message and, once handled, schedules a new one
 * releaseTimeOut milliseconds later. When that quit message arrives, the thread is stopped and
 * both fields are cleared, so the next useHandler builds a fresh thread. The thread and handler
 * fields are guarded by mThreadCheckLock.
 */
package com.lanmetro.common.library.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 常駐型thread,為了簡化一些程式碼，可以直接使用此類別，來包一些有繼續需要等候的指令需求
 */
public class QCL_EasyHandlerThread
{
    // Constant --------------------------------------------------------------
    private final static int QUIT_DELAY_MILLIS_DEFAULT = 30 * 1000;
    /**
     * What code of the self-quit message; a user message sent with this same value would be
     * swallowed and would stop the thread.
     */
    private final static int QUIT_THREAD_MSG = -1397923927;

    // QCL_EasyHandlerThread:mThreadName
    private String mThreadName = "QCL_EasyHandlerThread";

    private int priority = HandlerThread.NORM_PRIORITY;  // 等同 Thread.NORM_PRIORITY

    // 指定一些時間沒執行到非 quit 的 msg 時, 執行 quit 的指令
    // 未指定, 使用預設的時間： 30*1000 30sec
    private int releaseTimeOut  = 30 * 1000 ;

    private HandlerThread mThread   = null;
    private Handler       mHandler  = null;
    private Handler.Callback mCallback  = null;

    public QCL_EasyHandlerThread(){
    }
    public QCL_EasyHandlerThread(Handler.Callback cb){
        mCallback= cb;
    }
    public QCL_EasyHandlerThread(String name, int priority, int releaseTimeOut){
        mThreadName = name;
        this.priority = priority;
        this.releaseTimeOut= releaseTimeOut;
    }
    public QCL_EasyHandlerThread(String name, int priority, int releaseTimeOut, Handler.Callback cb){
        this(name, priority, releaseTimeOut);
        this.mCallback = cb;
    }

    private void checkThreadAlive()
    {
        synchronized(mThreadCheckLock) {
            if ((mThread == null) || (mThread.isAlive() == false)) {
                // Thread and handler are rebuilt together because a handler bound to a dead looper
                // can no longer deliver messages; getLooper below waits until the new thread's
                // looper is ready.
                mThread = new HandlerThread(mThreadName, priority);
                mThread.start();
                if(mCallback!=null){
                    mHandler = new QCL_CheckRunningHandler(mThread.getLooper(), mCallback);
                }else {
                    mHandler = new QCL_CheckRunningHandler(mThread.getLooper());
                }
            }
        }
    }
    public synchronized Handler useHandler(){
        synchronized(mThreadCheckLock) {
            checkThreadAlive();
            return mHandler;
        }
    }

    private Object mThreadCheckLock = new Object();
    /**
     * Stops the thread at once without running its queued messages; clearing the handler makes the
     * next useHandler start a new thread.
     */
    public synchronized void quit(){
        synchronized(mThreadCheckLock) {
            if(mThread != null){
                mThread.interrupt();
                mThread.quit();
                mThread = null;
            }
            mHandler = null;
        }
    }

    private class QCL_CheckRunningHandler extends Handler
    {
        public QCL_CheckRunningHandler(Looper looper)
        {
            super(looper);
        }
        public QCL_CheckRunningHandler(Looper looper, Callback cb){
        super(looper, cb);
    }

        /**
         *  Handle system messages here.
         * @param msg
         */
        @Override
        public void dispatchMessage(Message msg){
            try {
                // The quit message is never passed to the callback; it only falls through to the
                // shutdown step below.
                if(msg.what != QUIT_THREAD_MSG){
                    this.removeMessages(QUIT_THREAD_MSG);
                    super.dispatchMessage(msg);
                }
            } catch(Throwable e){
                // Even when handling throws, the idle timer is re-armed, or the quit carried out,
                // before the exception is passed on.
                synchronized (mThreadCheckLock) {
                    if ((mThread == null) || (mThread.isAlive() == false)) {
                        // mThread 已被釋放或已停止，不再處理
                        return;
                    }
                }

                if(msg.what == QUIT_THREAD_MSG) {
                    synchronized (mThreadCheckLock) {
                        if(mThread != null) {
                            mThread.quit();
                            mThread = null;
                            mHandler = null;
                        }
                    }
                } else {
                    this.removeMessages(QUIT_THREAD_MSG);
                    this.sendEmptyMessageDelayed(QUIT_THREAD_MSG, releaseTimeOut);
                }
                throw e;
            }

            synchronized (mThreadCheckLock) {
                // A quit() from another thread during handling leaves mThread null or dead, and
                // then nothing more is scheduled.
                if ((mThread == null) || (mThread.isAlive() == false)) {
                    // mThread 已被釋放或已停止，不再處理
                    return;
                }
            }

            if(msg.what == QUIT_THREAD_MSG) {
                synchronized (mThreadCheckLock) {
                    if(mThread != null) {
                        mThread.quit();
                        mThread = null;
                        mHandler = null;
                    }
                }
            } else {
                // Example: with the default 30000 ms, messages handled at 0 s and 20 s leave a
                // single quit message, due at 50 s.
                this.removeMessages(QUIT_THREAD_MSG);
                this.sendEmptyMessageDelayed(QUIT_THREAD_MSG, releaseTimeOut);
            }
        }
    }
}
