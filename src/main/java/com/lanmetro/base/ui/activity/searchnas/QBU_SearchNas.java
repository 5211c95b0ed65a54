/*
 * Base of the NAS search screen. It starts a named worker thread whose looper hands every message
 * sent through mMsgThreadHandler to onHandleThreadMessage, shows the QID button only when
 * isNeedQidLogin says so, adds refresh and about menu items, and stops the thread when the screen
 * is destroyed.
 */
package com.lanmetro.base.ui.activity.searchnas;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Base of the NAS search screen: the server list layout (list, "not found" and progress panes,
 * manual-add and QID buttons), the refresh and about menu items, and a worker thread whose
 * messages go to onHandleThreadMessage.
 */
public abstract class QBU_SearchNas extends QBU_Toolbar {

    private HandlerThread mHandlerThread = null;
    /**
     * Null until initMainFrameControl runs; messages sent here are handled off the main thread, so
     * the handler code must not touch views directly.
     */
    protected Handler mMsgThreadHandler = null;

    protected abstract boolean isNeedQidLogin();

    /** Runs on the worker thread. */
    public abstract void onHandleThreadMessage(Message msg);

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mHandlerThread = new HandlerThread("QBU_SearchNas");
        mHandlerThread.start();
        // The thread has to be started first: getLooper waits until its looper is ready and has
        // none for a thread that was never started.
        mMsgThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandleThreadMessage(msg);
            }
        };
        View qidLogin = findViewById(R.id.Qid_login);
        // A subclass's layout may lack the button, so a missing view is skipped.
        if (qidLogin != null) {
            qidLogin.setVisibility(isNeedQidLogin() ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mMsgThreadHandler != null) {
            // Queued messages are dropped first so no pending work runs after the screen is gone,
            // and then the looper is quit.
            mMsgThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    /**
     * Ids that have no view in the current layout are skipped.
     */
    protected void setOnClickListenerForViews(int[] viewIds, View.OnClickListener listener) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refresh shows in the bar when there is room and about stays in the overflow; orders 0
        // and 1 keep refresh first.
        menu.add(Menu.NONE, R.id.qbu_action_refresh, 0, R.string.qbu_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.qbu_action_about, 1, R.string.qbu_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_search_nas;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
