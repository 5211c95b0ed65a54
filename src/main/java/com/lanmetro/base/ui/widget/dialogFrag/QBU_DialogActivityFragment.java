/*
 * Builds and shows a custom dialog whose class is chosen at runtime, either inside
 * QBU_DialogActivity through this fragment or directly by QBU_DialogMgr. The fragment creates the
 * given DialogBase subclass by reflection through its (Context) constructor and connects it to the
 * host activity's listener and to two internal operation objects. It then lets the dialog build
 * its view from the supplied data. In newDialogInstance, DialogBase subclasses fill in a
 * BuilderExt. show() then creates the visible AlertDialog from that builder, tracks whether it is
 * shown, and reports show and dismiss events to the listener. The fragment's mIsDialogShowing flag
 * is set through DialogSetOperation when the dialog appears, and it keeps DialogBase.show() from
 * showing a second copy.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.InvocationTargetException;

public final class QBU_DialogActivityFragment extends DialogFragment 
{
	/**
	 * Callbacks the host activity must implement; onAttach enforces this with a cast.
	 */
	interface NoticeDialogListener 
	{
		void onDialogPositiveClick(DialogInterface dialog,int which);
		void onDialogNegativeClick(DialogInterface dialog,int which);
		void onDialogMiddleClick(DialogInterface dialog,int which);
		void onDialogDismiss();
		void onDialogShow(Dialog dialog);
	}

	/**
	 * Read-only view of fragment state handed to DialogBase: whether its dialog has appeared, plus
	 * the root and footer views.
	 */
	public interface DialogOperation
	{
		boolean isDialogShow();
		View getDialogView();
		View getDialogFootView();
	}
	
	/**
	 * Private write side, so that only DialogBase's show listener can mark the dialog as shown.
	 */
	private interface DialogSetOperation
	{
		void onDialogShow();
	}
	
	private DialogOperation mDialogOperation=new DialogOperation()
	{
		@Override
		public boolean isDialogShow()
		{
			return mIsDialogShowing;
		}

		@Override
		public View getDialogView()
		{
			return mDialogRootView;
		}

		@Override
		public View getDialogFootView()
		{
			return mDialogFootView;
		}
	};
	
	private DialogSetOperation mDialogSetOperation=new DialogSetOperation()
	{
		@Override
		public void onDialogShow()
		{
			mIsDialogShowing=true;
		}
	};
	
    private NoticeDialogListener mListener;
    private DialogBase mCustomDialog=null;
    private Class mCustomDialogClass=null;
    private Object mCustomDialogData=null;
    private View mDialogFootView=null;
    private View mDialogRootView=null;
    /**
     * Reset to false on every onCreateDialog and onDestroy, and set to true by
     * mDialogSetOperation.
     */
    private boolean mIsDialogShowing=false;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
        try 
        {
            mListener = (NoticeDialogListener) activity;
        } 
        catch (ClassCastException e) 
        {
            // Rethrown with the activity's name so the failure says which class lacks the
            // interface.
            throw new ClassCastException(activity.toString()+ " must implement NoticeDialogListener");
        }
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mIsDialogShowing=false;
	}

	public static QBU_DialogActivityFragment newInstance(int titleId) 
	{
        QBU_DialogActivityFragment frag = new QBU_DialogActivityFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        frag.setArguments(args);
        // The retained instance survives activity recreation, so the class and data given by
        // setCustomDialog are still there when the dialog is rebuilt.
        frag.setRetainInstance(true);
        return frag;
    }
    
    @SuppressWarnings("rawtypes")
	protected void setCustomDialog(Class className,Object data)
    {
    	mCustomDialogClass=className;
    	mCustomDialogData=data;
    }
    
    protected void showHideMultiItemDialogListItemFootView(boolean show,String title,String subTitle)
    {
    	Activity actInst=getActivity();
    	if(mDialogRootView==null)
    	{
    		return;
    	}
    	// Only dialogs whose root view contains R.id.listView_Items get a footer; others return
    	// silently.
    	ListView listview=(ListView) mDialogRootView.findViewById(R.id.listView_Items);
        if(listview==null)
        {
        	return;
        }
        // A new footer is inflated on every call, including hide calls, where it is then
        // discarded.
        View footView=View.inflate(actInst, R.layout.qbu_choice_twoline_title,null);
        TextView text1=(TextView) footView.findViewById(R.id.txtTitle);
        TextView text2=(TextView) footView.findViewById(R.id.txtSubTitle);
        // A footer is added only if at least one text is non-empty; for example, show=true, title
        // "A" and subTitle "" hide the subtitle line and add a one-line footer.
        boolean isNeedAddFootView=false;
        if(title==null || title.isEmpty())
        {
        	text1.setVisibility(View.GONE);
        }
        else
        {
        	text1.setText(title);
        	isNeedAddFootView=true;
        }
        if(subTitle==null || subTitle.isEmpty())
        {
        	text2.setVisibility(View.GONE);
        }
        else
        {
        	text2.setText(subTitle);
        	isNeedAddFootView=true;
        }
    	if(show)
    	{
    		if(isNeedAddFootView)
    		{
	    		listview.addFooterView(footView);
	    		mDialogFootView=footView;
    		}
    	}
    	else
    	{
    		// Hiding removes only the footer recorded in mDialogFootView and forgets it; with none
    		// recorded, it does nothing.
    		if(mDialogFootView!=null)
    		{
    			listview.removeFooterView(mDialogFootView);
    		}
    		mDialogFootView=null;
    	}

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	// Cleared so the newly created dialog passes the isDialogShow check in DialogBase.show.
    	mIsDialogShowing=false;
    	if(mCustomDialogClass!=null)
    	{
    		try 
    		{
    			// The class must declare a constructor taking only a Context; otherwise the
    			// exception is printed and no custom dialog is made.
    			mCustomDialog=(DialogBase) mCustomDialogClass.getDeclaredConstructor(Context.class).newInstance(getActivity());
    			if(mCustomDialog!=null)
    			{
    				mCustomDialog.setCallbackListener(mListener);
    				mCustomDialog.setDialogOperation(mDialogOperation);
    				mCustomDialog.setDialogSetOperation(mDialogSetOperation);
    				// Without data, newDialogInstance is skipped and mDialogRootView is not set,
    				// so footer calls find no list.
    				if(mCustomDialogData!=null)
    				{
    					mDialogRootView=mCustomDialog.newDialogInstance(mCustomDialogData,mDialogOperation);
    				}
    			}
			}
    		catch (java.lang.InstantiationException e) 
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
    	// The DialogBase is returned as the fragment's dialog; when the fragment shows it, the
    	// overridden DialogBase.show() displays the AlertDialog built from its builder.
    	if(mCustomDialog!=null)
    	{
    		return mCustomDialog;
    	}
        return null;
    }
    

    /**
     * Only drops the fragment's reference; it does not dismiss any window itself.
     */
    protected void closeDialog()
    {
    	if(mCustomDialog!=null)
    	{
    		mCustomDialog=null;
    	}
    }

    /**
     * show() does not display this AlertDialog itself. It displays a separate one created from
     * builder and kept in mAlertDialog, and dismiss and cancel close both.
     */
    public abstract static class DialogBase extends AlertDialog
    {
        protected Context context;
    	protected BuilderExt builder=null;
    	protected NoticeDialogListener mListener;
    	protected DialogOperation dialogOperation=null;
    	private DialogSetOperation dialogSetOperation=null;
		private QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback=null;
		/**
		 * True from show until dismiss or cancel; QBU_DialogMgr reads it so it does not build a
		 * second main-thread dialog.
		 */
		private boolean isShow=false;
		/**
		 * Listeners a subclass set on BuilderExt are saved here because the listeners installed in
		 * show() replace them on the created dialog and must call them on.
		 */
		private OnDismissListener dialogBaseOnDismissListener=null;
		private OnCancelListener dialogBaseOnCancelListener=null;
		private AlertDialog mAlertDialog=null;

        protected DialogBase(Context context)
        {
            super(context);
            this.context=context;
        }

        private void setCallbackListener(NoticeDialogListener listener) 
    	{
			mListener = (NoticeDialogListener) listener;
		}
        
        private void setDialogOperation(DialogOperation dialogOperation) 
    	{
			this.dialogOperation=dialogOperation;
		}
        
        private void setDialogSetOperation(DialogSetOperation op) 
    	{
			dialogSetOperation=op;
		}
        
        public void setOnDialogShowInstCallback(QBU_DialogBuilderBase.OnDialogInstCallback cb)
        {
        	onDialogInstCallback=cb;
        }
        
    	public boolean isShow() 
    	{
    		return isShow;
    	}
    	
    	protected AlertDialog getDialog()
    	{
    		return mAlertDialog;
    	}
        
		public void show()
		{
			// Nothing appears until a subclass has assigned builder, normally inside
			// newDialogInstance.
			if(builder==null)
			{
				return;
			}
			AlertDialog dialog=builder.create();
			mAlertDialog=dialog;
			try
			{
				// These are set after create(), so they override any builder listeners, which are
				// chained through the saved fields.
				dialog.setOnDismissListener(new AlertDialog.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(mListener!=null)
						{
							mListener.onDialogDismiss();
						}
						isShow=false;
						if(dialogBaseOnDismissListener!=null)
						{
							dialogBaseOnDismissListener.onDismiss(dialog);
						}
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if(mListener!=null)
						{
							mListener.onDialogDismiss();
						}
						isShow=false;
						if(dialogBaseOnCancelListener!=null)
						{
							dialogBaseOnCancelListener.onCancel(dialog);
						}
					}
				});
				dialog.setOnShowListener(new AlertDialog.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						if(dialogSetOperation!=null)
						{
							dialogSetOperation.onDialogShow();
						}
						isShow=true;
					}
				});
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}
			if(dialog!=null)
			{
				// dialogOperation is set only by the fragment in onCreateDialog, so null means
				// QBU_DialogMgr shows this dialog directly; it reports to onDialogInstCallback
				// rather than the activity listener.
				if(dialogOperation==null)
				{
					dialog.show();
					if(onDialogInstCallback!=null)
					{
						onDialogInstCallback.onShowDialog(dialog);
					}
					isShow=true;
				}
				else
				{
					// In the fragment path, the dialog is shown only if the fragment has not yet
					// recorded one as shown; a later show() call after onShow set that flag does
					// nothing.
					if(dialogOperation!=null && dialogOperation.isDialogShow()==false)
					{
						dialog.show();
						isShow=true;
						if(mListener!=null)
						{
							mListener.onDialogShow(dialog);
						}
					}
				}
			}
		}

		@Override
		public void dismiss()
		{
			super.dismiss();
			isShow=false;
			if(mListener!=null)
			{
				// The listener hears of this call and also of the visible dialog's own dismiss
				// listener, so onDialogDismiss can fire twice; QBU_DialogActivity.finish returns
				// early on the repeat.
				mListener.onDialogDismiss();
			}
			/* Avoid "Can't create handler inside thread that has not called Looper.prepare()",
			   because this API might be called inside a background thread.
			*/
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				if(mAlertDialog!=null)
				{
					mAlertDialog.dismiss();
					mAlertDialog=null;
				}
			}
		}

		@Override
		public void cancel()
		{
			// Same sequence as dismiss(), but it cancels the visible dialog so its cancel listener
			// runs.
			super.cancel();
			isShow=false;
			if(mListener!=null)
			{
				mListener.onDialogDismiss();
			}
			/* Avoid "Can't create handler inside thread that has not called Looper.prepare()",
			   because this API might be called inside a background thread.
			*/
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				if(mAlertDialog!=null)
				{
					mAlertDialog.cancel();
					mAlertDialog=null;
				}
			}
		}

		/**
		 * Subclasses build content here, assign builder and return the root view; operation is
		 * null when QBU_DialogMgr shows the dialog directly.
		 */
		public abstract View newDialogInstance(Object data,DialogOperation operation);
        
        protected class BuilderExt extends Builder
    	{
    		/**
    		 * Applied in create(); the default false means a touch outside the dialog does not
    		 * cancel it.
    		 */
    		private boolean canceledOnTouchOutside=false;
    		
    		public BuilderExt(Context context) 
    		{
    			super(context);
    		}
    		
    		public void setCanceledOnTouchOutside(boolean canceled)
    		{
    			canceledOnTouchOutside=canceled;
    		}

    		@Override
			public Builder setOnDismissListener(OnDismissListener dismissListener)
			{
				dialogBaseOnDismissListener=dismissListener;
				return super.setOnDismissListener(dismissListener);
			}

			@Override
			public Builder setOnCancelListener(OnCancelListener cancelListener)
			{
				dialogBaseOnCancelListener=cancelListener;
				return super.setOnCancelListener(cancelListener);
			}

			@Override
    		public final AlertDialog create() 
    		{
    			// create is final so the outside-touch setting is applied to every dialog this
    			// builder makes.
    			final AlertDialog dialog=super.create();
    			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    			return dialog;
    		}
    	};
    }
}
