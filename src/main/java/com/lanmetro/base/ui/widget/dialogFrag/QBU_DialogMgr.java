/*
 * Acts as a process-wide singleton entry point for custom dialogs. createDialog builds a builder
 * class from a QBU_DialogDef.Mode by reflection and gives it a QBU_DialogManagerInterface. That
 * interface's showDialog does one of two things. On the main thread with an Activity, it builds
 * and shows a DialogBase directly. Otherwise it stores the data and callback under a time-based id
 * and starts QBU_DialogActivity, which removes them by that id. The manager also keeps the
 * registered dialog activity and its IDialogMethod, which closeDialog and the footer toggle use,
 * and a top activity that callers set and read.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public final class QBU_DialogMgr
{
	public interface QBU_DialogManagerInterface
	{
		void showDialog(Context context,Class<?> dialogClass,Object data);
		void showDialog(Context context,Class<?> dialogClass,Object data,QBU_DialogBuilderBase.OnDialogInstCallback instCB);
	};

	private static QBU_DialogMgr sInstance=null;
	/**
	 * The singleton is created lazily; because the method is synchronized, concurrent first calls
	 * still produce a single instance.
	 */
	public static synchronized QBU_DialogMgr getInstance()
	{
		if(sInstance==null)
		{
			sInstance=new QBU_DialogMgr();
		}
		return sInstance;
	}
	
	/**
	 * Entries stay here from showDialog until QBU_DialogActivity reads them with the same id.
	 */
	private HashMap<Long,Object> mDialogDataHashMap=new HashMap<Long,Object>();
	private HashMap<Long,QBU_DialogBuilderBase.OnDialogInstCallback> mDialogInstCallbackHashMap=new HashMap<Long,QBU_DialogBuilderBase.OnDialogInstCallback>();
	private Activity mTopActivity=null;
	private Activity mDialogActivity=null;
	private QBU_DialogActivity.IDialogMethod mIDialogMethod=null;
	private QBU_DialogActivityFragment.DialogBase mCustomMainLooperDialog=null;
	
	protected Object getDialogData(Long dataId)
	{
		Object data =null;
		if(mDialogDataHashMap!=null)
		{
			// remove makes each entry single-use; a second lookup with the same id returns null.
			data=mDialogDataHashMap.remove(dataId);
		}
		return data;
	}
	
	protected QBU_DialogBuilderBase.OnDialogInstCallback getDialogInstCallback(Long dataId)
	{
		QBU_DialogBuilderBase.OnDialogInstCallback cb = null;
		if(mDialogInstCallbackHashMap!=null)
		{
			cb=mDialogInstCallbackHashMap.remove(dataId);
		}
		return cb;
	}
	
	public <T extends QBU_DialogBuilderBase> T createDialog(Context context,QBU_DialogDef.Mode<T> mode)
	{
		T t=null;
		try
		{
			// The builder class needs a (Context, Class, QBU_DialogManagerInterface) constructor;
			// on any reflection failure the trace is printed and null is returned.
			t=(T)mode.dialogDataBuilder.getDeclaredConstructor(Context.class,Class.class,QBU_DialogManagerInterface.class).newInstance(context,mode.dialogClass,mQBU_DialogManagerInterface);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		return t;
	}
	
	protected void setDialogActivity(Activity activity,QBU_DialogActivity.IDialogMethod dialogMethod)
	{
		mDialogActivity=activity;
		mIDialogMethod=dialogMethod;
	}
	
	public boolean isDialogFragmentShow()
	{
		// True only while a QBU_DialogActivity is registered; a dialog shown directly on the main
		// thread does not count.
		return (mDialogActivity!=null);
	}
	
	public void closeDialog()
	{
		// With no dialog activity registered, dismisses the directly shown main-thread dialog, if
		// there is one.
		if(mDialogActivity==null)
		{
			if(mCustomMainLooperDialog!=null)
			{
				mCustomMainLooperDialog.dismiss();
				mCustomMainLooperDialog=null;
			}
			return;
		}
		if(mDialogActivity!=null)
		{
			// Finishing the activity also clears this registration through setDialogActivity(null,
			// null).
			mDialogActivity.finish();
		}
		
		if(mIDialogMethod!=null)
		{
			mIDialogMethod=null;
		}
	}
	
	public Activity getTopActivity()
	{
		return mTopActivity;
	}
	
	public void setTopActivity(Activity activity)
	{
		mTopActivity=activity;
	}
	
	public void showHideMultiItemDialogListItemFootView(boolean show,String title,String subTitle)
	{
		if(mIDialogMethod!=null)
		{
			mIDialogMethod.showHideMultiItemDialogListItemFootView(show, title, subTitle);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private QBU_DialogManagerInterface mQBU_DialogManagerInterface=new QBU_DialogManagerInterface()
	{
		@Override
		public void showDialog(Context context, Class<?> dialogClass,Object data)
		{
			showDialog(context,dialogClass,data,null);
		}

		@Override
		public void showDialog(Context context, Class<?> dialogClass, Object data,QBU_DialogBuilderBase.OnDialogInstCallback cb)
		{
			if(context==null)
			{
				return;
			}
			// Both conditions are needed for the direct path; a background thread or a
			// non-Activity context, such as an Application, goes through QBU_DialogActivity
			// instead.
			if(Looper.myLooper() == Looper.getMainLooper() && context instanceof Activity)
			{
				DebugLog.log("Caller is from main looper");
				try
				{
					// If the previous direct dialog is still shown, no new one is built, and the
					// callback receives the visible AlertDialog that already exists.
					if(mCustomMainLooperDialog!=null && mCustomMainLooperDialog.isShow()==true)
					{
						DebugLog.log("CustomMainLooperDialog is showing");
						if(cb!=null)
						{
							cb.onShowDialog(mCustomMainLooperDialog.getDialog());
						}
					}
					else
					{
						mCustomMainLooperDialog=(QBU_DialogActivityFragment.DialogBase)dialogClass.getDeclaredConstructor(Context.class).newInstance(context);
						// With null data, the new instance is kept but is neither built nor shown.
						if(mCustomMainLooperDialog!=null && data!=null)
						{
							mCustomMainLooperDialog.newDialogInstance(data,null);
							mCustomMainLooperDialog.setOnDialogShowInstCallback(cb);
							mCustomMainLooperDialog.show();
						}
					}
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Intent intent= QBU_DialogActivity.getPreparedIntent(context);
				// A null dialogClass prepares the intent but starts nothing.
				if(dialogClass!=null)
				{
					// The current time in milliseconds keys both maps; QBU_DialogActivity reads it
					// back from INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID.
					Long id=System.currentTimeMillis();
					mDialogDataHashMap.put(id,data);
					if(cb!=null)
					{
						mDialogInstCallbackHashMap.put(id,cb);
					}
					intent.putExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_CLASS,dialogClass);
					intent.putExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID,id);
					context.startActivity(intent);
				}
			}
		}
	};
}
