/*
 * Runs submitted jobs on a ThreadPoolExecutor while keeping its own ordered list of waiting and
 * running futures, so a job or a group can be moved to the front or cancelled by id. SubmitJob
 * wraps each job in a TaskJob; newTaskFor then wraps the executor's future in a PriorityFuture and
 * records it in mExecList, and beforeExecute and afterExecute track the running future and drop
 * finished ones. Promoting a job sorts mExecList by priority and rebuilds the executor's work
 * queue from it. It then cancels the running job with a resubmit, so that job requeues behind the
 * promoted one. With self-shutdown on, an empty queue after a job arms a delayed message on a
 * helper handler thread whose callback calls shutdownNow, and the next job to start disarms it.
 */
package com.lanmetro.common.library.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
    Thread pool whose queued tasks can be moved to the front by id or group id,
    and which can shut itself down after its tasks are completed.
 */
public class QCL_ThreadPool extends ThreadPoolExecutor {
    /**
     * Lower values sort first; promotion sets jobs to -1 and demotes any other job that held it.
     */
    public static final int PRIORITY_FIRST = -1;
    public static final int PRIORITY_NORMAL = 0;
    private static final int SHUTDOWN_NOW_DELAY = (3);
    /**
     * Futures in queue order, including the running one until afterExecute removes it; iterators
     * walk a snapshot, so entries can be removed while looping, and writes happen under
     * mExecListObj.
     */
    private CopyOnWriteArrayList<PriorityFuture> mExecList = new CopyOnWriteArrayList();
    /**
     * Set in beforeExecute and not cleared in afterExecute, so it can point at a finished future;
     * hasThreadById and setUICallback check isDone before relying on it.
     */
    private Runnable mCurrentRunnable = null;
    private BlockingQueue<Runnable> mWorkQueue = null;
    private boolean mSelfShutdownAfterTasksCompleted = false;
    private String mPoolName = null;

    /**
     * Contract for pool work: call produces the result, interrupt(true) asks the job to stop and
     * interrupt(false) clears that request before each run.
     */
    public interface JobCallable extends Callable<Long> {
        void interrupt(boolean bFlag);
        default<T > void setCallback(T callback) {
        }
    }

    /**
     * Callable actually handed to the executor; carries the id, group id and priority used for
     * lookup and ordering, and forwards call to the user job.
     */
    private class TaskJob implements Callable<Long> {
        private long pId = 0;
        private int gId = 0;
        private int priority = PRIORITY_NORMAL;
        private JobCallable mCallable = null;

        public TaskJob(long id, int pri, JobCallable callable) {
            pId = id;
            gId = 0;
            priority = pri;
            mCallable = callable;
        }

        public TaskJob(long id, int gId, int pri, JobCallable callable) {
            pId = id;
            this.gId = gId;
            priority = pri;
            mCallable = callable;
        }

        @Override
        public Long call() throws Exception {
            // Clears a cancel flag left by a skipped run, so a resubmitted job starts fresh.
            this.resetInterruptCancel();

            if ((mCallable != null) && (mCallable instanceof QCL_Job)) {
                ((QCL_Job) mCallable).onThreadStart(pId, gId, priority);
            }
            if (mPoolName != null) {
                Thread.currentThread().setName("qPool-" + mPoolName);
            }
            // mExecList still holds this job's own future here, so a size of 1 or less means no
            // other job is waiting.
            if (QCL_ThreadPool.this.mExecList != null) {
                if (QCL_ThreadPool.this.mExecList.size() <= 1) {
                    if (mCallable instanceof QCL_Job) {
                        ((QCL_Job) mCallable).setLastTask(true);
                    }
                }
            }
            return (mCallable != null) ? mCallable.call() : null;
        }

        public long getId() {
            return pId;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        public void setInterruptCancel() {
            if (mCallable != null) {
                mCallable.interrupt(true);
            }
        }

        public void resetInterruptCancel() {
            if (mCallable != null)
                mCallable.interrupt(false);
        }
    }

    /**
     * Ascending priority with nulls first, so PRIORITY_FIRST (-1) sorts ahead of PRIORITY_NORMAL
     * (0); Collections.sort is stable, so jobs of equal priority keep their list order.
     */
    private static class ComparePriority implements Comparator<Runnable> {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if( lhs == null && rhs == null) { return 0; }
            if( lhs == null) { return -1; }
            if( rhs == null) { return 1; }
            int l_pri = ((PriorityFuture) lhs).getPriority();
            int r_pri = ((PriorityFuture) rhs).getPriority();

            if (l_pri > r_pri) {
                return 1;}
            else if (l_pri == r_pri) {
                return 0;}
            else {
                return -1;}
        }
    }

    /**
     * Wraps the executor's FutureTask so that the queue and mExecList hold objects exposing the
     * job's id, group id and priority; running and results are delegated to src.
     */
    private class PriorityFuture<T> implements RunnableFuture<T> {
        private RunnableFuture<T> src;
        private Callable<T> mCallable = null;
        private int priority;
        private long pId;
        private int gId;
        private long insetTime;

        public PriorityFuture(RunnableFuture<T> other, Callable<T> cb) {
            TaskJob tJob = (TaskJob) cb;
            src = other;
            mCallable = cb;
            pId = tJob.getId();
            gId = tJob.getgId();
            priority = tJob.getPriority();
            insetTime = System.currentTimeMillis();
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        public long getpId() {
            return pId;
        }

        public long getInsetTime() {
            return insetTime;
        }

        public void setInsetTime(long iTime) {
            insetTime = iTime;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return cancel(mayInterruptIfRunning, false);
        }

        /**
         * With interruption, this id is dropped from mExecList first, because the resubmit goes
         * through newTaskFor, whose duplicate-id check would otherwise find the old entry and
         * leave the new future untracked. The job's priority is reset to normal, so a skipped job
         * rejoins behind promoted work, and its cancel flag is set after the FutureTask is
         * cancelled. A finished task falls through to src.cancel, which returns false.
         */
        public boolean cancel(boolean mayInterruptIfRunning, boolean bNeedResubmit) {

            if (mayInterruptIfRunning) {
                removeItemFromExecListById(pId);
                if (src.isDone() == false) {
                    TaskJob tJob = (TaskJob) mCallable;
                    tJob.setPriority(PRIORITY_NORMAL);
                    if (bNeedResubmit) {
                        QCL_ThreadPool.this.submit(mCallable);
                    }
                    src.cancel(true);
                    tJob.setInterruptCancel();
                    return true;
                }
            }
            return src.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return src.isCancelled();
        }

        @Override
        public boolean isDone() {
            return src.isDone();
        }

        @Override
        public void run() {
            src.run();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return src.get();
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return src.get(timeout, unit);
        }
    }


    private Object mExecListObj = new Object();

    /**
     * One core thread over an unbounded queue, so the executor never adds a second worker and jobs
     * run one at a time; the empty rejection handler silently drops refused tasks, such as submits
     * after shutdown.
     */
    public QCL_ThreadPool(String name, boolean bSelfDestroy) {
        super(1, Integer.MAX_VALUE, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        });

        // Kept so that the queue can be cleared and refilled in priority order.
        mWorkQueue = getQueue();
        mPoolName = name;
        mSelfShutdownAfterTasksCompleted = bSelfDestroy;
        if (mSelfShutdownAfterTasksCompleted) {
            // The helper thread quits after DESTROY_PERIOD ms without handling a message;
            // useHandler restarts it when needed.
            mDelayShutdownThread = new QCL_EasyHandlerThread("qPool-" + mPoolName + "-SDThread", HandlerThread.NORM_PRIORITY, DESTROY_PERIOD, mHandlerCallback);
        }
    }

    public QCL_ThreadPool(String name, boolean bSelfDestroy, int corePoolSz, int maxPoolSz, long keepAliveTm, TimeUnit timeUnit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSz, maxPoolSz, keepAliveTm, timeUnit, workQueue, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        });
        mWorkQueue = workQueue;
        mPoolName = name;
        mSelfShutdownAfterTasksCompleted = bSelfDestroy;
        if (mSelfShutdownAfterTasksCompleted) {
            mDelayShutdownThread = new QCL_EasyHandlerThread("DelayShutdownThread", HandlerThread.NORM_PRIORITY, DESTROY_PERIOD, mHandlerCallback);
        }
    }

    /**
     * Called by submit for each job. Every future is returned and queued, but an id already in
     * mExecList is not recorded a second time, so lookups by that id find the earlier future. A
     * callable that is not a TaskJob fails in PriorityFuture's cast, and the method then logs and
     * returns null.
     */
    @Override
    protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        PriorityFuture<T> priorityFuture = null;
        try {
            RunnableFuture<T> runnFuture = super.newTaskFor(callable);
            priorityFuture = new PriorityFuture<>(runnFuture, callable);

            boolean isExist = false;
            for (PriorityFuture inExec : mExecList) {
                if (inExec != null) {
                    if (inExec.getpId() == priorityFuture.pId) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist == false) {
                synchronized (mExecListObj) {
                    mExecList.add(priorityFuture);
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return priorityFuture;
    }

    /**
     * Gives the matching job PRIORITY_FIRST and demotes any other job that held it, then re-sorts
     * and skips the running job so the promoted one starts next. Example: with A running and B, C
     * waiting, promoting C runs C, then B, then a fresh copy of A; the old A future left in the
     * queue is cancelled, so running it does nothing. The running job only stops once its code
     * honours the interrupt or the cancel flag.
     */
    private void changePriorityById(int id, int priority) {
        try {
            synchronized (mExecListObj) {
                for (PriorityFuture inExec : mExecList) {
                    if (inExec != null) {
                        if (inExec.getpId() == id) {
                            TaskJob tJob = (TaskJob) inExec.mCallable;
                            tJob.setPriority(priority);
                            inExec.setPriority(priority);
                            inExec.setInsetTime(System.currentTimeMillis());
                            DebugLog.log("change priority, id:" + inExec.pId + ", pri:" + inExec.priority);
                        } else {
                            if ((priority == PRIORITY_FIRST) && (inExec.getPriority() == PRIORITY_FIRST)) {
                                inExec.setPriority(PRIORITY_NORMAL);
                            }
                        }
                    }
                }
                sortByPriority();
            }

            // Skipped only when another job is tracked and the running job is not the promoted
            // one; promoting the running job just reorders the rest.
            if ((mExecList.size() > 1) && ((mCurrentRunnable == null) || (((PriorityFuture) mCurrentRunnable).getpId() != id)))
                skipCurrentThread( true);

        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Same as changePriorityById for every job in the group. It returns after sorting when one or
     * no future is tracked, and otherwise skips the running job unless that job belongs to the
     * group.
     */
    private void changePriorityByGroupId(int gId, int priority) {
        try {
            synchronized (mExecListObj) {
                for (PriorityFuture inExec : mExecList) {
                    if (inExec != null) {
                        if (inExec.getgId() == gId) {
                            TaskJob tJob = (TaskJob) inExec.mCallable;
                            tJob.setPriority(priority);
                            inExec.setPriority(priority);
                            inExec.setInsetTime(System.currentTimeMillis());
                            DebugLog.log("change Group priority, id:" + inExec.pId + ", pri:" + inExec.priority);
                        } else {
                            if ((priority == PRIORITY_FIRST) && (inExec.getPriority() == PRIORITY_FIRST)) {
                                inExec.setPriority(PRIORITY_NORMAL);
                            }
                        }
                    }
                }
                sortByPriority();

                if ((mExecList != null) && (mExecList.size() <= 1))
                    return;
            }

            if ((mCurrentRunnable == null) || (((PriorityFuture) mCurrentRunnable).getgId() != gId))
                skipCurrentThread( true);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public void setPriorityFirstById(int id) {
        changePriorityById(id, PRIORITY_FIRST);
    }

    public void setPriorityFirstByGroupId(int groupId) {
        changePriorityByGroupId(groupId, PRIORITY_FIRST);
    }

    /**
     * Sorts a copy, swaps it into mExecList under the lock, then refills the executor queue in
     * that order. The running future is re-added too, but a FutureTask that is finished, cancelled
     * or already running returns from run without calling its job.
     */
    private void sortByPriority() {
        try {
            ArrayList tmpList = new ArrayList<PriorityFuture>(mExecList);
            Collections.sort(tmpList, new ComparePriority());
            synchronized (mExecListObj) {
                mExecList.clear();
                mExecList.addAll(tmpList);
            }
            tmpList.clear();
            mWorkQueue.clear();
            mWorkQueue.addAll(mExecList);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }


    public int getExecutingSize() {
        synchronized (mExecListObj) {
            return mExecList.size();
        }
    }

    private QCL_EasyHandlerThread mDelayShutdownThread = null;
    private static final int DESTROY_PERIOD = 30 * 1000;

    /**
     * Any message reaching this callback shuts the pool down; only what 0 is ever sent, and the
     * helper thread's own quit message never reaches a callback.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            shutdownNow();
            return false;
        }
    };

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        try {
            super.beforeExecute(thread, runnable);
            // Recorded before the job runs, so priority changes and cancels by id can reach it.
            mCurrentRunnable = runnable;

            // 停止自動關閉 thread pool 的倒數
            if (mDelayShutdownThread != null) {
                Handler hd = mDelayShutdownThread.useHandler();
                // Cancels a pending self-shutdown, since work has resumed.
                hd.removeMessages(0);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            mCurrentRunnable = null;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        try {
            super.afterExecute(r, t);
            // Drops one copy of r that a queue rebuild may have left behind.
            mWorkQueue.remove(r);

            synchronized (mExecListObj) {
                mExecList.remove(r);
                if (mSelfShutdownAfterTasksCompleted) {
                    try {
                        Handler hd = mDelayShutdownThread.useHandler();
                        hd.removeMessages(0);
                        // sure thread pool is empty ?
                        if (mWorkQueue.size() == 0) {
                            // 180000 ms is three minutes; if no job starts in that time,
                            // shutdownNow runs on the helper thread.
                            hd.sendEmptyMessageDelayed(0, 180000L);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                        // sure thread pool is empty ?
                        if (mWorkQueue.size() == 0) {
                            // If the helper handler cannot be used, an empty pool shuts down at
                            // once instead.
                            shutdownNow();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        // shutdown first stops new submissions; shutdownNow then interrupts the worker and returns
        // the queued tasks that never started.
        super.shutdown();
        List<Runnable> awaitingList = super.shutdownNow();
        try {
            if (mExecList != null) {
                synchronized (mExecListObj) {
                    // cancel(true, false) removes each entry from mExecList during the loop, which
                    // the snapshot iterator allows, and nothing is resubmitted.
                    for (PriorityFuture inExec : mExecList) {
                        inExec.cancel(true, false);
                    }
                    mExecList.clear();
                    if (mCurrentRunnable != null) {
                        PriorityFuture runningRunnable = (PriorityFuture) mCurrentRunnable;
                        runningRunnable.cancel(true, false);
                    }
                }
            }
            mWorkQueue.clear();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        DebugLog.log("180930 - ThreadPool was shutdown, name:" + Thread.currentThread().getName());
        return awaitingList;
    }

    /**
     * Names map to ids through String.hashCode, matching SubmitJob(String, ...); two names with
     * equal hash codes share an id.
     */
    public boolean hasThreadByName(String name) {
        return hasThreadById(name.hashCode());
    }

    /**
     * True when the running job has this id and is unfinished, or when any tracked future carries
     * it.
     */
    public boolean hasThreadById(long id) {
        if (mExecList == null)
            return false;

        synchronized (mExecListObj) {
            if ((mCurrentRunnable != null) && (((PriorityFuture) mCurrentRunnable).getpId() == id) && (((PriorityFuture) mCurrentRunnable).isDone() == false)) {
                return true;
            } else {
                for (PriorityFuture inExec : mExecList) {
                    if (inExec != null) {
                        if (inExec.getpId() == id) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives the callback only to the running job while it is unfinished, otherwise to every
     * tracked job; JobCallable.setCallback does nothing unless the job overrides it.
     */
    public <T> void setUICallback(T callback) {
        if (mExecList == null)
            return;

        synchronized (mExecListObj) {
            if ((mCurrentRunnable != null) && (((PriorityFuture) mCurrentRunnable).isDone() == false)) {
                TaskJob tJob = (TaskJob) ((PriorityFuture) mCurrentRunnable).mCallable;
                tJob.mCallable.setCallback(callback);
        } else {
            for (PriorityFuture inExec : mExecList) {
                TaskJob tJob = (TaskJob) inExec.mCallable;
                tJob.mCallable.setCallback(callback);
            }
        }

        }
    }

    public boolean shutdownNowByName(String taskName) {
        return shutdownNowById(taskName.hashCode());
    }


    /**
     * A running job with this id is cancelled without resubmit; otherwise the first tracked entry
     * with the id is removed and the queue is rebuilt without it.
     */
    public boolean shutdownNowById(long id) {
        boolean bRemoved = false;

        try {
            if (mExecList != null) {
                synchronized (mExecListObj) {
                    if ((mCurrentRunnable != null) && (((PriorityFuture) mCurrentRunnable).getpId() == id)) {
                        ((PriorityFuture) mCurrentRunnable).cancel(true, false);
                        bRemoved = true;
                    } else {
                        bRemoved = removeJobById(id);
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
            bRemoved = false;
        }
        if (bRemoved) {
            DebugLog.log("Thread was shutdown, name:" + Thread.currentThread().getName() + ", pId:" + id);
        }
        return bRemoved;
    }

    /**
     * Works like shutdownNowById on the group id, so each call removes one member: the running job
     * if it is in the group, otherwise the first tracked one.
     */
    public void shutdownNowByGroupId(long groupId) {
        boolean bRemoved = false;
        try {
            if (mExecList != null) {
                synchronized (mExecListObj) {
                    if ((mCurrentRunnable != null) && (((PriorityFuture) mCurrentRunnable).getgId() == groupId)) {
                        ((PriorityFuture) mCurrentRunnable).cancel(true, false);
                        bRemoved = true;
                    } else {
                        bRemoved = removeJobByGroupId(groupId);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            bRemoved = false;
        }

        if (bRemoved) {
            DebugLog.log("Thread was shutdown, name:" + Thread.currentThread().getName() + ", gId:" + groupId);
        }
    }

    /**
     * Cancels the running job with interruption; with bNeedResubmit it is queued again at normal
     * priority, behind the jobs already waiting.
     */
    public void skipCurrentThread(boolean bNeedResubmit) {
        synchronized (mExecListObj) {
            try {
                if (mCurrentRunnable != null) {
                    PriorityFuture runningRunnable = (PriorityFuture) mCurrentRunnable;
                    runningRunnable.cancel(true, bNeedResubmit);
                    DebugLog.log( "--skipCurrentThread, id:" + runningRunnable.pId );
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Only updates mExecList; the work queue is left as it is.
     */
    private void removeItemFromExecListById(long id)
    {
        synchronized (mExecListObj) {
            try {
                Iterator<PriorityFuture> it = mExecList.iterator();
                while (it.hasNext()) {
                    PriorityFuture next = it.next();
                    if ((next != null) && (next.getpId() == id)) {
                        mExecList.remove(next);
                        break;
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Removes only the first tracked future with this id, then rebuilds the queue from mExecList
     * so that the job will not be run.
     */
    public boolean removeJobById(long id) {
        boolean bRemoved = false;
        synchronized (mExecListObj) {
            Iterator<PriorityFuture> it = mExecList.iterator();
            while (it.hasNext()) {
                PriorityFuture next = it.next();
                if ((next != null) && (next.getpId() == id)) {
                    mExecList.remove(next);
                    bRemoved = true;
                    break;
                }
            }

            if (bRemoved) {
                mWorkQueue.clear();
                mWorkQueue.addAll(mExecList);
            }
        }
        return bRemoved;
    }

    public boolean removeJobByGroupId(long gId) {
        boolean bRemoved = false;
        synchronized (mExecListObj) {
            Iterator<PriorityFuture> it = mExecList.iterator();
            while (it.hasNext()) {
                PriorityFuture next = it.next();
                if ((next != null) && (next.getgId() == gId)) {
                    mExecList.remove(next);
                    bRemoved = true;
                    break;
                }
            }

            if (bRemoved) {
                mWorkQueue.clear();
                mWorkQueue.addAll(mExecList);
            }
        }
        return bRemoved;
    }

    public void SubmitJob(String taskName, int groupId, JobCallable callable) {

        SubmitJob(taskName.hashCode(), groupId, callable);
    }

    /**
     * Returns without effect for a null job or a shut-down pool. Every job starts at
     * PRIORITY_NORMAL, and prestartCoreThread starts the core worker if none is running yet.
     */
    public void SubmitJob(long id, int groupId, JobCallable callable) {
        if (callable == null)
            return;

        if (isShutdown()) {
            DebugLog.log("NOTE!! Thread pool is isShutdown, please create a new instance of ThreadPool");
            return;
        }

        TaskJob job = new TaskJob(id, groupId, PRIORITY_NORMAL, callable);
        DebugLog.log("Scheduling: id:" + id + ", groupId:" + groupId + ", pri:0");
        this.submit(job);
        this.prestartCoreThread();
    }

    /**
     * Pool jobs run through call on the pool's worker thread. interrupt(boolean) only sets
     * isCanceled, which the job's own code must poll to stop early, and isLastTask tells it
     * whether other jobs were waiting when it began.
     */
    public abstract static class QCL_Job extends Thread implements JobCallable {
        protected boolean isCanceled = false;
        private boolean isLastTask = false;

        @Override
        public void interrupt(boolean bFlag) {
            isCanceled = bFlag;
        }

        /**
         * Called on the worker thread before call, with the job's id, group id and priority.
         */
        public abstract void onThreadStart(long id, int gId, int pri);
        public boolean isLastTask() { return isLastTask; }
        public void setLastTask( boolean needOpt) {
            isLastTask = needOpt;
        }
    }
}
