/*
 * Tracks whether any activity of the app is resumed, through one process-wide instance registered
 * on the Application. A resume cancels any pending background check and, if the app counted as
 * background, tells each listener it came to the foreground with that activity. A pause posts a
 * check on the main looper CHECK_DELAY ms later, and only if no activity resumed in between does
 * the app flip to background and notify the listeners. Lifecycle callbacks and the posted check
 * all run on the main thread, so the two flags need no locking.
 */
package com.lanmetro.base.ui.activity.passcode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app as a whole comes to the foreground (the first activity resumes)
 * and goes to the background (no activity stays resumed for a short moment after the last pause).
 */
public class QBU_ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground(Activity activity);

        void onBecameBackground();
    }

    /** Pause-to-background delay, so switching between two activities of the app is no change. */
    public static final long CHECK_DELAY = 500;

    /**
     * Set only by init; get throws until init has run.
     */
    private static QBU_ForegroundCallbacks sInstance;

    private boolean mForeground = false;
    /**
     * Starts true, so the app counts as paused until the first resume.
     */
    private boolean mPaused = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener added while the listeners are being notified does not break the
     * loop.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * The single pending background check, or null; kept so that a later resume or pause can
     * cancel it.
     */
    private Runnable mCheck;

    /**
     * Registers at most once; later calls return the same instance and ignore their argument.
     */
    public static QBU_ForegroundCallbacks init(Application application) {
        if (sInstance == null) {
            sInstance = new QBU_ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static QBU_ForegroundCallbacks get() {
        if (sInstance == null) {
            throw new IllegalStateException("QBU_ForegroundCallbacks is not initialised");
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Example: A pauses at 0 ms and posts a check for 500 ms, B resumes at 120 ms, the check
        // is removed and wasBackground is false, so the listeners hear nothing.
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
            mCheck = null;
        }
        if (wasBackground) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        // Only the latest pause's check should run, so an older one is removed before a new one is
        // posted.
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mHandler.postDelayed(mCheck = new Runnable() {
            @Override
            public void run() {
                // mForeground is re-read so background is announced only once per foreground
                // period, and mPaused so a resume in between cancels the change.
                if (mForeground && mPaused) {
                    mForeground = false;
                    for (Listener listener : mListeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
