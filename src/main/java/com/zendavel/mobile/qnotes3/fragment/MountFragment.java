package com.zendavel.mobile.qnotes3.fragment;

/**
 * Mini drawer "mount" pane of BaseActivity. Mounting another site goes through the cloud sign-in
 * (a stand-in here), so the pane holds no screen of its own and its drawer item stays hidden.
 */
public class MountFragment extends BaseFragment {
}
