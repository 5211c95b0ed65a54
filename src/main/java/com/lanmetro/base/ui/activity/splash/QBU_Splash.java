/*
 * Base splash screen that goes fullscreen, hides the action bar, picks a portrait or landscape
 * background from subclass resource ids, and after a delay runs mainRunnable. That runnable calls
 * the mainTask hook and, if it succeeds, may ask the user about diagnostic logging before calling
 * gotoNextPage, which defers to the subclass's getNextPageIntent. The delayed callback is posted
 * in initControl and removed in onDestroy, so a still-pending callback does not run after the
 * activity is destroyed.
 */
package com.lanmetro.base.ui.activity.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.debugtools.LogReporter;

public abstract class QBU_Splash extends QBU_Base {

    protected LinearLayout m_llSplash;
    /**
     * Delay in milliseconds before mainRunnable runs; setTimeout only affects it if called before
     * initControl posts the callback.
     */
    protected int m_nTimeout = 2000;
    protected Handler m_Handler = new Handler();
    protected Point m_pointDisplaySize = new Point();

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_activity_splash;
    }

    @Override
    protected boolean preLoadLayout() {
        // A failure to set the fullscreen flags is reported by returning false rather than thrown.
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean initControl() {
        if (!super.initControl()) {
            return false;
        }

        try {
            // When this activity is not the task root and the start came from the launcher's MAIN
            // intent, the splash finishes itself; the steps below still run, including posting the
            // delayed task.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }
            if (mActionBar != null)
                mActionBar.hide();
            m_llSplash = (LinearLayout) findViewById(R.id.qbu_ll_Splash);
            getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);
            if (m_llSplash != null) {
                int nRid = 0;
                // Width greater than height counts as landscape, e.g. 1920x1080 uses the landscape
                // image while 1080x1920 or a square display uses the portrait one.
                if (m_pointDisplaySize.x > m_pointDisplaySize.y) {
                    nRid = getIDimgLandscapeSplash();
                } else {
                    nRid = getIDimgProtraitSplash();
                }
                m_llSplash.setBackgroundResource(nRid);
            }
            m_Handler.postDelayed(mainRunnable, m_nTimeout);
            return true;
        } catch(Exception ex) {
            // Any failure during setup shows a generic toast, finishes the activity and returns
            // false.
            Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
            finish();
            return false;
        }
    }

    public int getTimeout() {
        return m_nTimeout;
    }

    public void setTimeout(int nTimeout) {
        this.m_nTimeout = nTimeout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending mainRunnable so it cannot show dialogs or navigate after the activity is
        // gone.
        m_Handler.removeCallbacks(mainRunnable);
        if (m_llSplash != null) {
            m_llSplash = null;
        }
    }

    /**
     * Hook for work done before navigation; returning false stops the runnable with no dialog and
     * no next page.
     */
    protected boolean mainTask() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Display size is re-read so the background follows a rotation handled without recreating
        // the activity.
        getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);
        try {
            if (m_llSplash != null) {
                int nRid = 0;
                if (m_pointDisplaySize.x > m_pointDisplaySize.y) {
                    nRid = getIDimgLandscapeSplash();
                } else {
                    nRid = getIDimgProtraitSplash();
                }
                m_llSplash.setBackgroundResource(nRid);
            }
        } catch(Exception ex) {
            Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
            finish();
        }
    }

    protected abstract Intent getPrivacyPageIntent();

    protected abstract int getIDimgProtraitSplash();

    protected abstract int getIDimgLandscapeSplash();

    protected abstract void getNextPageIntent();

    /**
     * Single point that every path in mainRunnable uses to leave the splash; the actual navigation
     * is whatever getNextPageIntent does.
     */
    protected void gotoNextPage() {
        getNextPageIntent();
    }

    protected Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {

                // do main task
                if (mainTask())
                {

                    String filter = getApplicationContext().getString(R.string.DEBUG_LOG_FILTER);
                    // When diagnostic logging is on for the resource-defined filter, the user is
                    // asked to disable it; both buttons continue to the next page, and the dialog
                    // cannot be cancelled, so one of them must be pressed.
                    if (LogReporter.isLogReorterEnabled(getApplicationContext(), filter))
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(QBU_Splash.this, R.style.qbu_AlertDialogStyle);
                        builder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        builder.setMessage(getString(R.string.qbu_message_diagnostic));
                        builder.setPositiveButton(getString(R.string.qbu_disable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Turns off both the log reporter and the icon library's debug
                                // mode before moving on.
                                LogReporter.setLogReorter(QBU_Splash.this, false);
                                Setting.changeNASIconDebugMode(QBU_Splash.this, false);
                                gotoNextPage();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                gotoNextPage();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else if (LogReporter.isExistLoggerFile(getApplicationContext()))
                    {
                        // With logging off but a log file left over, the user is offered to delete
                        // it; either answer continues to the next page.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(QBU_Splash.this, R.style.qbu_AlertDialogStyle);
                        builder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        builder.setMessage(getString(R.string.qbu_message_clean_logger));
                        builder.setPositiveButton(getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                LogReporter.cleanLoggerFile(QBU_Splash.this);
                                gotoNextPage();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                gotoNextPage();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else
                    {
                        gotoNextPage();
                    }

                }
            } catch (Exception ex)
            {
                // An exception here only shows a toast; the activity stays on the splash without
                // navigating.
                Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    };
}
