package com.lanmetro.base.ui.activity.toolbar;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;

/**
 * Base of the screens that show one fragment at a time in a main container under the action bar.
 * Subclasses give the layout, the container id, and put their first fragment in
 * initMainFrameControl. Back goes to the shown fragment first, then to the subclass, then to the
 * fragment back stack.
 */
public abstract class QBU_Toolbar extends QBU_Base {

	/**
	 * Saved for initControl, which gets no bundle of its own. It is set before super.onCreate so
	 * it is already in place.
	 */
	private Bundle mSavedInstanceState = null;
	private QBU_DynamicPermission mQbuDynamicPermission = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getIdContentLayout() {
		return getIdMainContentLayout();
	}

	@Override
	protected boolean initControl() {
		return initMainFrameControl(mSavedInstanceState);
	}

	protected abstract boolean initMainFrameControl(Bundle savedInstanceState);

	protected abstract int getIdMainContentLayout();

	protected abstract int getIdMainContainerView();

	/** True when the subclass handled back itself. */
	protected abstract boolean processBackPressed();

	public void replaceFragmentToMainContainer(Fragment fragment) {
		replaceFragmentToMainContainer(fragment, false);
	}

	public void replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
		// A null fragment is ignored, so subclass getters may return null.
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(getIdMainContainerView(), fragment);
		if (addToBackStack) {
			// The back stack entry is named after the fragment class.
			transaction.addToBackStack(fragment.getClass().getName());
		}
		// Does not throw after onSaveInstanceState. The change may be lost if the activity is then
		// recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Opens the e-mail feedback page: type 1 is feedback, other types (contact support, help
	 * request) ask for an issue report.
	 */
	public void showFeedbackFragment(int feedbackType) {
		QBU_FeedbackEditFragment fragment = new QBU_FeedbackEditFragment();
		fragment.setIsGoToFeedback(feedbackType == 1);
		// Put on the back stack, so Back returns to the previous fragment.
		replaceFragmentToMainContainer(fragment, true);
	}

	public void setQbuDynamicPermission(QBU_DynamicPermission dynamicPermission) {
		mQbuDynamicPermission = dynamicPermission;
	}

	public QBU_DynamicPermission getQbuDynamicPermission() {
		return mQbuDynamicPermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// super runs first, then the result goes to the dynamic permission helper, if one is set.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mQbuDynamicPermission != null) {
			mQbuDynamicPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public Fragment getMainContainerFragment() {
		return getSupportFragmentManager().findFragmentById(getIdMainContainerView());
	}

	@Override
	public void onBackPressed() {
		// Back order: the shown fragment, then the subclass, then the back stack, then closing the
		// activity.
		Fragment fragment = getMainContainerFragment();
		if (fragment instanceof QBU_BaseFragment && ((QBU_BaseFragment) fragment).processBackPressed()) {
			return;
		}
		if (processBackPressed()) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment on the back stack is popped before the activity is closed.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button behaves exactly like Back, including the fragment and back stack steps.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
