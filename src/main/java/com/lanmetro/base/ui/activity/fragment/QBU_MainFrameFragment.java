package com.lanmetro.base.ui.activity.fragment;

/**
 * The parent fragment that fills a screen's main container; its back stack drives the action
 * bar's up button.
 */
public abstract class QBU_MainFrameFragment extends QBU_ParentFragment {
}
