/*
 * Hosts a custom dialog inside its own dialog-themed activity, which is the path QBU_DialogMgr
 * takes when showDialog is called off the main thread or without an Activity context. On creation
 * it reads the dialog class and a numeric id from the intent. It takes the matching data and show
 * callback out of the QBU_DialogMgr singleton, hands them to a QBU_DialogActivityFragment and
 * shows that fragment. It then registers itself and a forwarding IDialogMethod with the manager so
 * the manager can close it or toggle the list footer, and it unregisters both in finish(). Each
 * button click and each dismissal reported by the dialog ends the activity.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

public final class QBU_DialogActivity extends Activity
	implements QBU_DialogActivityFragment.NoticeDialogListener
{
	/**
	 * Holds the Class of the DialogBase subclass to instantiate, stored as a Serializable extra.
	 */
	public static final String INTENT_EXTRA_CUSTOM_DIALOG_CLASS="intent_extra_custom_dialog_class";
	/**
	 * Holds the long id under which QBU_DialogMgr stored the dialog data and the optional show
	 * callback.
	 */
	public static final String INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID="intent_extra_custom_dialog_data";
	
	/**
	 * Lets QBU_DialogMgr reach the fragment without holding it; the activity passes an instance in
	 * setDialogActivity.
	 */
	interface IDialogMethod
	{
		void showHideMultiItemDialogListItemFootView(boolean show,String title,String subTitle);
	}

    private QBU_DialogActivityFragment dialogFragment=null;
    private QBU_DialogBuilderBase.OnDialogInstCallback mOnDialogInstCallback=null;

    private IDialogMethod mIDialogMethod=new IDialogMethod()
    {
		@Override
		public void showHideMultiItemDialogListItemFootView(boolean show,String title, String subTitle)
		{
			// The fragment is only created in onCreate, so calls that arrive earlier are logged
			// and dropped.
			if(dialogFragment==null)
			{
				DebugLog.log("DialogFragment is null");
				return;
			}
			dialogFragment.showHideMultiItemDialogListItemFootView(show, title, subTitle);
		}
    };
    
    @Override
    public void onDialogPositiveClick(DialogInterface dialogInterface,int which) 
    {
        DebugToast.show(this, "onDialogPositiveClick", Toast.LENGTH_LONG);
        // Every click and dismissal ends in finish(), which drops the fragment's dialog and
        // unregisters from the manager.
        finish();
    }
    
    @Override
    public void onDialogNegativeClick(DialogInterface dialogInterface,int which) 
    {
        DebugToast.show(this, "onDialogNegativeClick", Toast.LENGTH_LONG);
        finish();
    }

    @Override
    public void onDialogMiddleClick(DialogInterface dialogInterface,int which) 
    {
        DebugToast.show(this, "onDialogMiddleClick", Toast.LENGTH_LONG);
        finish();
    }

	@Override
	public void onDialogDismiss()
	{
		finish();
	}

	@Override
	public void onDialogShow(Dialog dialog)
	{
		// Set only when the caller passed a callback to showDialog; the manager removes it on
		// read, so only this activity receives it.
		if(mOnDialogInstCallback!=null)
		{
			mOnDialogInstCallback.onShowDialog(dialog);
		}
	}

    @SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Material_Light_Dialog);
		setContentView(R.layout.qbu_activity_dialog_frag);
        dialogFragment = QBU_DialogActivityFragment.newInstance(R.string.ok);
        @SuppressWarnings("rawtypes")
		Class className=(Class)getIntent().getSerializableExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_CLASS);
		// A missing extra gives 0, and the lookups below then find nothing unless something was
		// stored under 0.
		Long dataId=getIntent().getLongExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID, 0);
		Object data=QBU_DialogMgr.getInstance().getDialogData(dataId);
		mOnDialogInstCallback=QBU_DialogMgr.getInstance().getDialogInstCallback(dataId);
		dialogFragment.setCustomDialog(className, data);
        dialogFragment.show(getFragmentManager().beginTransaction(),String.valueOf(System.currentTimeMillis()));
        // Registered after the fragment exists, so footer calls forwarded by the manager can reach
        // it.
        QBU_DialogMgr.getInstance().setDialogActivity(this,mIDialogMethod);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void finish()
	{
		// Returns early once the activity is already finishing, so repeated dismiss and click
		// callbacks do not repeat the teardown.
		if(isFinishing())
		{
			return;
		}
		if(dialogFragment!=null)
		{
			dialogFragment.closeDialog();
		}
		// Clearing the registration makes QBU_DialogMgr.isDialogFragmentShow return false and
		// stops footer calls from being forwarded here.
		QBU_DialogMgr.getInstance().setDialogActivity(null,null);
		super.finish();
	}
	
	/**
	 * The intent has no extras yet; QBU_DialogMgr adds both INTENT_EXTRA keys before starting it.
	 */
	public static Intent getPreparedIntent(Context context)
	{
		return new Intent(context,QBU_DialogActivity.class);
	}
}
