/*
 * Parent fragment that hosts child fragments in a container view inside its own layout and keeps
 * their back stack on the child fragment manager. Every add and replace overload funnels into the
 * seven-argument replaceChildFragment, which checks the container, trims or clears the back stack,
 * builds one transaction and commits it while allowing state loss. processBackPressed first offers
 * the back press to the topmost visible child and then pops one back stack entry itself. In a
 * QBU_MainFrameFragment, both paths also update the action bar up arrow from the stack depth. A
 * positive container id must be set before adding children, because the default -1 makes every
 * overload that relies on getContainerViewId return false.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public abstract class QBU_ParentFragment extends QBU_BaseFragment {

    /**
     * -1 means unset; the setter ignores non-positive ids, so once set the id can only change to
     * another positive value.
     */
    protected int mContainerViewId = -1;

    @Override
    public boolean processBackPressed() {
        // Before attach or after detach the back press is reported as not handled.
        if(!mAttached){
            return false;
        }

        Fragment visibleFragment = getVisibleChildFragment();
        // The visible child handles the back press first; a child that is itself a
        // QBU_ParentFragment repeats this step at its own level.
        if( visibleFragment != null
                && visibleFragment instanceof QBU_BaseFragment
                && (((QBU_BaseFragment)visibleFragment).processBackPressed()) ){
            return true;
        }

        // Check whether need to pop fragment stack manually
        int currStackEntryCount = getChildFragmentBackStackEntryCount();
        if(currStackEntryCount <= 0){
            return false;
        }

        popChildFragmentBackStack();

        // The count was read before the pop, so a count above 1 means entries remain: with 2
        // entries, the pop leaves 1 and the arrow stays; with 1 entry, the pop leaves 0 and the
        // arrow is hidden.
        if(this instanceof QBU_MainFrameFragment){
            setActionBarDisplayHomeAsUpEnabled( currStackEntryCount > 1 );
        }
        return true;

    }

    public int getContainerViewId(){
        return mContainerViewId;
    }

    public void setContainerViewId(int containerViewId){
        if(containerViewId > 0){
            mContainerViewId = containerViewId;
        }
    }

    /**
     * Replaces everything inside the fragment's root view with the inflated layout. Returns false
     * for a non-positive id, a missing activity, view or inflater, or any exception, which is
     * logged.
     */
    public boolean addViewToFragmentContainer(int layoutId){
        if(layoutId <= 0){
            return false;
        }

        try {

            Activity theActivity = getActivity();
            if(theActivity == null){
                return false;
            }

            ViewGroup fragmentViewGroup = getFragmentView();
            if(fragmentViewGroup == null){
                return false;
            }

            // In order to keep only one view in ViewGroup, we need to remove all previous views.
            removeAllViewsFromFragmentContainer();

            LayoutInflater inflater = (LayoutInflater) theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater == null){
                return false;
            }

            // Inflating with attachToRoot false applies the root's layout params, and the view is
            // then added explicitly on the next step.
            View theContentView = inflater.inflate(layoutId, fragmentViewGroup, false);
            if(theContentView == null){
                return false;
            }

            fragmentViewGroup.addView(theContentView);
            return true;
        }
        catch(Exception ex){
            DebugLog.log(ex);
            return false;
        }
    }

    public boolean removeViewFromFragmentContainer(View targetView){

        if(targetView == null){
            return false;
        }

        ViewGroup fragmentViewGroup = getFragmentView();
        if(fragmentViewGroup == null){
            return false;
        }

        fragmentViewGroup.removeView(targetView);

        return true;
    }

    public boolean removeAllViewsFromFragmentContainer(){
        ViewGroup fragmentViewGroup = getFragmentView();
        if(fragmentViewGroup == null){
            return false;
        }

        fragmentViewGroup.removeAllViews();

        return true;
    }

    /**
     * Scans the manager's list from the end, so the last visible fragment wins; with the
     * add-and-hide mode this is the most recently shown child.
     */
    public Fragment getVisibleChildFragment(){
        List<Fragment> fragList = getChildFragmentManager().getFragments();
        if(fragList != null) {
            for (int i = (fragList.size() - 1); i >= 0; i--) {
                Fragment childFragment = fragList.get(i);
                if (childFragment != null && childFragment.isVisible()) {
                    return childFragment;
                }
            }
        }
        return null;
    }

    public List<Fragment> getAllChildFragmentList(){
        List<Fragment> fragList = getChildFragmentManager().getFragments();
        // The manager's list is returned as is.
        return (fragList != null) ? fragList : null;
    }

    public int getChildFragmentBackStackEntryCount(){
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public void popChildFragmentBackStack(){
        if(getChildFragmentBackStackEntryCount() <= 0){
            return;
        }
        getChildFragmentManager().popBackStack();
    }

    public void popAllChildFragmentsBackStack(){
        FragmentManager fragmentManager = getChildFragmentManager();
        if(fragmentManager != null && !fragmentManager.isDestroyed()){
            int backStackCount = getChildFragmentBackStackEntryCount();
            // The count is read once before the loop because popBackStack only queues the pop, so
            // the live count would not drop inside the loop.
            while(backStackCount > 0){
                fragmentManager.popBackStack();
                backStackCount--;
            }
        }
    }

    public boolean addChildFragment(Fragment childFragmentChild){
        return addChildFragment(childFragmentChild, false);
    }

    public boolean addChildFragment(Fragment childFragmentChild, boolean resetFragmentBackStack){
        // Add mode with the parent's container; the new child goes on the back stack unless the
        // stack is being reset.
        return replaceChildFragment(getContainerViewId(), true, childFragmentChild, null, resetFragmentBackStack, null, (resetFragmentBackStack==false));
    }

    public boolean replaceChildFragment(Fragment childFragment){

        return replaceChildFragment(childFragment, false);
    }

    public boolean replaceChildFragment(Fragment childFragment, boolean resetFragmentBackStack){
        // Replace mode with the parent's container; the new child goes on the back stack unless
        // the stack is being reset.
        return replaceChildFragment(getContainerViewId(), false, childFragment, null, resetFragmentBackStack, null, (resetFragmentBackStack==false));
    }

    public boolean replaceChildFragment(Fragment childFragment, boolean resetFragmentBackStack, boolean addToBackStack){
        return replaceChildFragment(getContainerViewId(), false, childFragment, null, resetFragmentBackStack, null, addToBackStack);
    }

    public boolean replaceChildFragment(int containerViewId, boolean needAddNewFragment, Fragment childFragment, String fragmentTag, boolean resetFragmentBackStack, String addToBackStackTag, boolean addToBackStack){

        ViewGroup fragmentViewGroup = getFragmentView();
        // Fails when there is no view, the id is not positive, the container is not found inside
        // this fragment's view, or the child is null.
        if(fragmentViewGroup == null || containerViewId <= 0 || fragmentViewGroup.findViewById(containerViewId) == null || childFragment == null){
            return false;
        }

        // When stacking is not requested but entries exist, the top entry is popped and the new
        // child is pushed instead, so the depth stays the same: with 2 entries, the pop leaves 1
        // and the push makes 2 again.
        if(resetFragmentBackStack) {
            popAllChildFragmentsBackStack();
        }
        else if(!addToBackStack){
            // For the situation that we need pop last fragment that is put on Fragment Back Stack.
            int currStackCount= getChildFragmentBackStackEntryCount();
            if(currStackCount > 0){
                popChildFragmentBackStack();
                addToBackStack = true;
            }
        }

        FragmentTransaction fragmentTrans = getChildFragmentManager().beginTransaction();
        if(!needAddNewFragment){
            fragmentTrans.replace(containerViewId, childFragment, fragmentTag);
        }
        else {
            // To add new fragment, we need hide all previous fragments before adding new one.
            if(addToBackStack || resetFragmentBackStack){
                List<Fragment> currentFragmentList = getChildFragmentManager().getFragments();
                int fragListCount = currentFragmentList.size();
                for(int idx = 0; idx < fragListCount; ++idx){
                    Fragment fragElement = currentFragmentList.get(idx);
                    if(fragElement != null && (resetFragmentBackStack || !fragElement.isHidden())){
                        fragmentTrans.hide(fragElement);
                    }
                }

            }
            fragmentTrans.add(containerViewId, childFragment, fragmentTag);
        }

        if(addToBackStack) {
            String backStackName = null;

            // An empty or null tag falls back to the child's class name, so every stack entry has
            // a name.
            if(addToBackStackTag != null && addToBackStackTag.length() > 0){
                backStackName = addToBackStackTag;
            }
            if(backStackName == null){
                backStackName = childFragment.getClass().getName();
            }

            fragmentTrans.addToBackStack(backStackName);
        }

        // Allowing state loss lets the commit run after the activity saved its state, at the cost
        // that this change may be missing after a restore.
        fragmentTrans.commitAllowingStateLoss();

        // Only changes in the main container affect the up arrow, which is shown exactly when the
        // new child went on the back stack.
        if(this instanceof QBU_MainFrameFragment){
            if( containerViewId ==getContainerViewId()) {
                setActionBarDisplayHomeAsUpEnabled(addToBackStack);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions while popping during destruction are printed and do not stop the teardown.
        try {
            // Clear the child back stack when this fragment is destroyed.
            if (getChildFragmentBackStackEntryCount() > 0) {
                popAllChildFragmentsBackStack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Default hooks do nothing so subclasses override only the ones they need.
     */
    @Override
    protected void deinit(){

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public String getActionBarTitleString(){

        // A null title leaves the action bar text unchanged in refreshActionBarTitle.
        return null;
    }

    @Override
    public String getActionBarSubtitleString(){

        return null;
    }

    @Override
    protected boolean init(ViewGroup topViewGroup) {
        // Returning true keeps the root view, which the container helpers and replaceChildFragment
        // require.
        return true;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        // With no options menu, the base class never forwards menu callbacks to the empty hooks
        // above.
        return false;
    }



}
