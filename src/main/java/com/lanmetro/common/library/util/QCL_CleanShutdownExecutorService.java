/*
 * Wraps a fixed-size ThreadPoolExecutor as an ExecutorService and keeps the futures handed out by
 * the submit overloads, so that shutting down can cancel those still pending. Every method is
 * synchronized on this object and first checks that the pool and the list exist. execute,
 * invokeAll and invokeAny pass straight to the pool and are not tracked. As an Observer, update()
 * lets another object remove a future from the list. finalize shuts the pool down if the wrapper
 * is collected.
 */
package com.lanmetro.common.library.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QCL_CleanShutdownExecutorService implements ExecutorService, Observer {

    final public static int DEFAULT_THREAD_POOL_SIZE = 5;
    
    private ThreadPoolExecutor mThreadPoolDelegate = null;

    
    /**
     * Grows with each submit. Entries leave only through update() or the clear in shutdown and
     * shutdownNow, so finished futures stay listed until then.
     */
    private ArrayList<Future<?>> mFutureList = null;

    public QCL_CleanShutdownExecutorService() {

        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
        mThreadPoolDelegate = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
        mFutureList = new ArrayList<Future<?>>();
    }
    
    public QCL_CleanShutdownExecutorService(int threadpoolSize) {

        // newFixedThreadPool throws IllegalArgumentException for a size of zero or less.
        mThreadPoolDelegate = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadpoolSize);
        mFutureList = new ArrayList<Future<?>>();
    }

    @Override
    protected void finalize() throws Throwable {
        
        shutdownNow();
        
        super.finalize();
    }

    @Override
    public synchronized void execute(Runnable command) throws RejectedExecutionException, NullPointerException
    {
        if (mThreadPoolDelegate == null) {
            return;
        }
        
        if (mFutureList == null) {
            return;
        }
        
        // No Future is recorded for a task passed here, so shutdown cannot cancel it.
        mThreadPoolDelegate.execute(command);
    }

    @Override
    public synchronized boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        if (mThreadPoolDelegate == null) {
            return false;
        }
        
        if (mFutureList == null) {
            return false;
        }
        
        // The wait runs while holding this object's lock, so submit, update and the other methods
        // here block until it ends.
        return mThreadPoolDelegate.awaitTermination(timeout , unit);
    }

    @Override
    public synchronized <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        // Blocks until every task completes and holds the lock the whole time; the overloads below
        // behave the same way.
        return mThreadPoolDelegate.invokeAll(tasks);
    }

    @Override
    public synchronized <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        return mThreadPoolDelegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public synchronized <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        
        return mThreadPoolDelegate.invokeAny(tasks);
    }

    @Override
    public synchronized <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        
        return mThreadPoolDelegate.invokeAny(tasks, timeout, unit);
    }

    @Override
    public synchronized boolean isShutdown() {
        if (mThreadPoolDelegate == null) {
            return false;
        }
        
        if (mFutureList == null) {
            return false;
        }
        
        return mThreadPoolDelegate.isShutdown();
    }

    @Override
    public synchronized boolean isTerminated() {
        if (mThreadPoolDelegate == null) {
            return false;
        }
        
        if (mFutureList == null) {
            return false;
        }
        
        return mThreadPoolDelegate.isTerminated();
    }

    @Override
    public synchronized void shutdown() {
        if (mThreadPoolDelegate == null) {
            return;            
        }
        if (mFutureList == null) {
            return;            
        }
        
        // cancel(false) keeps tracked tasks that have not started from running but lets running
        // ones finish. The pool's shutdown then refuses new work while the queue drains, and
        // cancelled entries return at once.
        for (Future<?> object : mFutureList) {
            
            if (object.isCancelled() == true) {

                continue;
            }
            
            if (object.isDone() == true) {
                
                continue;
            }
            
            object.cancel(false);
        }
        
        mFutureList.clear();
        
        mThreadPoolDelegate.shutdown(); 
    }

    @Override
    public synchronized List<Runnable> shutdownNow() {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        if (mFutureList == null) {
            return null;            
        }
        
        for (Future<?> object : mFutureList) {
            
            if (object.isCancelled() == true) {

                continue;
            }
            
            if (object.isDone() == true) {
                
                continue;
            }
            
            // cancel(true) also interrupts tracked tasks that are running. shutdownNow then
            // interrupts the workers and returns the queued tasks that never started, which can
            // include the futures just cancelled.
            object.cancel(true);
        }
        
        mFutureList.clear();

        return mThreadPoolDelegate.shutdownNow();
    }

    @Override
    public synchronized <T> Future<T> submit(Callable<T> task) {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        
        Future<T> future = mThreadPoolDelegate.submit(task);
        // Each future is recorded so shutdown can cancel it; the other two submit overloads do the
        // same.
        mFutureList.add(future);
        
        return future;
    }

    @Override
    public synchronized Future<?> submit(Runnable task) {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        
        Future<?> future = mThreadPoolDelegate.submit(task);
        mFutureList.add(future);
        
        return future;
    }

    @Override
    public synchronized <T> Future<T> submit(Runnable task, T result)   {
        if (mThreadPoolDelegate == null) {
            return null;
        }
        
        if (mFutureList == null) {
            return null;
        }
        
        Future<T> future = mThreadPoolDelegate.submit(task, result);
        mFutureList.add(future);
        
        return future;
    }

    // Drops a future passed in by an observable from the tracked list.
    @Override
    public synchronized void update(Observable observable, Object data)
    {
        if (mThreadPoolDelegate == null) {
            return;
        }
        
        if (mFutureList == null) {
            return;
        }
        
        // Data that is not a Future throws ClassCastException here. indexOf matches by equals,
        // which for the pool's task futures is identity.
        Future<?> future = (Future<?>)data;
        if (future != null) {
            int shutdownIndex = mFutureList.indexOf(future);
            if (shutdownIndex >= 0) {
                mFutureList.remove(shutdownIndex);
            }
        }
    }
}
