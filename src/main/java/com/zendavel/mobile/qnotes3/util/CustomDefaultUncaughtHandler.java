/*
 * Logs every uncaught throwable to standard output, the debug log and the stack trace, then passes
 * it on to the handler that was the process default when the instance was built, but only when the
 * crash happens on the main looper thread.
 */
package com.zendavel.mobile.qnotes3.util;

import android.os.Looper;

import com.lanmetro.debugtools.DebugLog;

public class CustomDefaultUncaughtHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public CustomDefaultUncaughtHandler() {
        // Reads the default at construction time, so the instance must be built before it is
        // installed, or it would capture itself.
        this.defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        System.out.println("You crashed thread " + thread.getName());
        System.out.println("Exception was: " + e);

        DebugLog.log(e);
        e.printStackTrace();

        // Only the main thread hands the crash on to the previous default handler
        if (Looper.myLooper()==Looper.getMainLooper()){
            if(null != defaultUncaughtExceptionHandler){
                defaultUncaughtExceptionHandler.uncaughtException(thread, e);
            }
        }
    }
}
