/*
 * Base fragment that turns the Android fragment lifecycle into template hooks for subclasses.
 * onCreateView inflates the layout id a subclass supplies, onViewCreated passes the root view to
 * init and keeps it only if init succeeds, and onDestroyView calls deinit and then drops the view.
 * The ready flag is set in onActivityCreated and cleared on view destruction or detach, while an
 * optional listener hears of view and activity creation and is released in onDestroy. Menu
 * callbacks reach the subclass hooks only when the fragment is not marked UI-only and declares an
 * options menu. Resuming or being shown again pushes the subclass title and subtitle to whichever
 * action bar the host activity exposes.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithFixLeftRight;

public abstract class QBU_BaseFragment extends Fragment {

    /** custom listener to communicate between fragment and activity **/
    public static interface OnFragmentListener{
        /**
         * Called from onViewCreated only when init returned true, with the same view that init
         * received.
         */
        void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState);
        /**
         * Called from onActivityCreated right after the fragment has been marked ready.
         */
        void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);
    }

    protected Context mContext = null;
    /**
     * Set by both onAttach overloads and cleared in onDetach; QBU_ParentFragment reads it before
     * handling a back press.
     */
    protected boolean mAttached = false;

    /**
     * Holds the root view only between a successful init and onDestroyView; while it is null, the
     * container helpers in QBU_ParentFragment return false.
     */
    private ViewGroup mFragmentView = null;
    /**
     * True from onActivityCreated until onDestroyView or onDetach, whichever comes first.
     */
    private boolean mReady = false;

    /**
     * When true, onResume skips the title refresh and every menu hook is bypassed.
     */
    private boolean mIsUIFragmentOnly = false;

    private OnFragmentListener mOnFragmentListener = null;

    public QBU_BaseFragment() {
        super();
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not resume it, so onResume is called directly to refresh
        // the action bar title; any subclass override of onResume also runs at that point.
        if(!hidden){
            onResume();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttached = true;
        mContext = context;
    }

    /**
     * The deprecated overload only marks the fragment attached; mContext is set by the Context
     * overload.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int idFragmentContentLayout = getIdFragmentContentLayout();
        // A non-positive id leaves the fragment without a view, so the framework does not call
        // onViewCreated and init is never reached.
        if(idFragmentContentLayout <= 0){
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(idFragmentContentLayout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // deinit runs while mFragmentView still points at the old view, so subclasses can still
        // reach it through getFragmentView during cleanup.
        deinit();
        mFragmentView = null;
        mReady = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttached = false;
        mReady = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The cast requires the layout root to be a ViewGroup; any other root type throws
        // ClassCastException here.
        mFragmentView = (ViewGroup)view;

        boolean isSuccess = init(mFragmentView);

        if(isSuccess){
            // The options menu is registered only after a successful init, so a fragment whose
            // init failed never gets menu callbacks.
            setHasOptionsMenu(hasFragmentOptionsMenu());
            if(mOnFragmentListener != null){
                mOnFragmentListener.onFragmentViewCreated(this, view, savedInstanceState);
            }
        }
        else{
            // reset mFragmentView to null
            mFragmentView = null;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ready means both the view and the host activity exist, which is what isReady reports to
        // callers.
        mReady = true;

        if(mOnFragmentListener != null){
            mOnFragmentListener.onFragmentActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isUIFragmentOnly()) {
            refreshActionBarTitle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        doConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both conditions are needed: setHasOptionsMenu alone is not enough to bypass the hook
        // once the fragment has been marked UI-only.
        if(!isUIFragmentOnly() && hasFragmentOptionsMenu()) {
            doCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if(!isUIFragmentOnly() && hasFragmentOptionsMenu()) {
            doPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true only when the subclass consumed the item; otherwise the default handling
        // decides.
        if(!isUIFragmentOnly() && hasFragmentOptionsMenu() && doOptionsItemSelected(item)){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean isUIFragmentOnly(){
        return mIsUIFragmentOnly;
    }

    public void setUIFragmentOnly(boolean isUIFragmentOnly){
        mIsUIFragmentOnly = isUIFragmentOnly;
    }

    public ViewGroup getFragmentView() {
        return mFragmentView;
    }

    /**
     * Host types are checked in order and the first match wins. A null title or subtitle leaves
     * the current text untouched rather than clearing it.
     */
    public void refreshActionBarTitle(){

        Activity theActivity = getActivity();

        if(theActivity != null){

            String _strActionBarTitle = getActionBarTitleString();
            String _strActionBarSubTitle = getActionBarSubtitleString();

            if(theActivity instanceof QBU_Base){
                if(_strActionBarTitle != null)
                    ((QBU_Base)theActivity).setActionBarTitle(_strActionBarTitle);
                if(_strActionBarSubTitle != null)
                    ((QBU_Base)theActivity).setActionBarSubtitle(_strActionBarSubTitle);
            }
            else if(theActivity instanceof AppCompatActivity){
                ActionBar actionBar = ((AppCompatActivity) theActivity).getSupportActionBar();
                if(actionBar != null) {
                    if(_strActionBarTitle != null)
                        actionBar.setTitle(_strActionBarTitle);
                    if(_strActionBarSubTitle != null)
                        actionBar.setSubtitle(_strActionBarSubTitle);
                }
            }
            else{
                android.app.ActionBar actionBar = theActivity.getActionBar();
                if(actionBar != null) {
                    if(_strActionBarTitle != null)
                        actionBar.setTitle(_strActionBarTitle);
                    if(_strActionBarSubTitle != null)
                        actionBar.setSubtitle(_strActionBarSubTitle);
                }
            }
        }
    }

    public void setActionBarDisplayHomeAsUpEnabled(boolean isEnabled){
        Activity theActivity = getActivity();
        if(theActivity != null) {
            // QBU_DrawerWithFixLeftRight is checked before QBU_Base, so an activity of both types
            // uses the drawer version.
            if(theActivity instanceof QBU_DrawerWithFixLeftRight){
                ((QBU_DrawerWithFixLeftRight)theActivity).setActionBarDisplayHomeAsUpEnabled(isEnabled);
            }
            else if(theActivity instanceof QBU_Base){
                ((QBU_Base)theActivity).setActionBarDisplayHomeAsUpEnabled(isEnabled);
            }
            else if(theActivity instanceof AppCompatActivity){
                ActionBar actionBar = ((AppCompatActivity) theActivity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isEnabled);
                }
            }
            else{
                android.app.ActionBar actionBar = theActivity.getActionBar();
                if(actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isEnabled);
                }
            }
        }
    }

    public void setActionBarDisplayHomeAsCrossEnabled(boolean isEnabled){
        Activity theActivity = getActivity();
        if(theActivity != null) {
            if(theActivity instanceof QBU_DrawerWithFixLeftRight){
                ((QBU_DrawerWithFixLeftRight)theActivity).setActionBarDisplayHomeAsCrossEnabled(isEnabled);
            }
            else if(theActivity instanceof QBU_Base){
                ((QBU_Base)theActivity).setActionBarDisplayHomeAsCrossEnabled(isEnabled);
            }
            else if(theActivity instanceof AppCompatActivity){
                ActionBar actionBar = ((AppCompatActivity) theActivity).getSupportActionBar();
                if (actionBar != null) {
                    // The support bar swaps the up indicator for the close drawable, while the
                    // platform bar (below) sets its icon instead; the drawable is set even when
                    // isEnabled is false.
                    actionBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
                    actionBar.setDisplayHomeAsUpEnabled(isEnabled);
                }
            }
            else{
                android.app.ActionBar actionBar = theActivity.getActionBar();
                if(actionBar != null) {
                    actionBar.setIcon(R.drawable.qbu_ic_actionbar_close);
                    actionBar.setDisplayHomeAsUpEnabled(isEnabled);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is dropped so the host is no longer referenced once the fragment is
        // destroyed.
        mOnFragmentListener = null;
    }

    abstract public String getActionBarTitleString();
    abstract public String getActionBarSubtitleString();
    /**
     * Returns true when the back press was consumed; QBU_ParentFragment relies on this to stop at
     * the first child that handles it.
     */
    abstract public boolean processBackPressed();
    /**
     * A value of zero or less means the fragment has no view.
     */
    abstract protected int getIdFragmentContentLayout();
    /**
     * Returning false discards the root view and skips menu setup and the view-created callback.
     */
    abstract protected boolean init(ViewGroup topViewGroup);
    abstract protected void deinit();
    abstract protected boolean hasFragmentOptionsMenu();
    abstract protected void doConfigurationChanged(Configuration newConfig);
    abstract protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater);
    abstract protected void doPrepareOptionsMenu(Menu menu);
    abstract protected boolean doOptionsItemSelected(MenuItem item);
    public boolean isReady() {
        return mReady;
    }

    public void setOnFragmentListener(OnFragmentListener listener){
        mOnFragmentListener = listener;
    }

}
