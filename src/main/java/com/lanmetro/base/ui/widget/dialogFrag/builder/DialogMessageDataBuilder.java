/*
 * Gathers the settings of a message dialog and builds a QBU_DialogDef.DialogMessageData. Besides
 * the title, message and positive and negative buttons, the dialog may carry a neutral button, an
 * icon resource, a custom View, and cancel and key listeners. Each setter writes one field and
 * returns the builder, so a chain of calls fills it in any order and repeated calls keep the last
 * value. Unset values go through as null, false or 0. createDialogMessageData, also used by the
 * getDialogData override, builds a new data object from the current fields each time.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogMessageDataBuilder extends QBU_DialogBuilderBase
{
	private String title;
	private String message;
	/**
	 * Both cancel flags stay false unless set.
	 */
	private boolean cancelable;
	/**
	 * Button resource ids default to 0 and their listeners to null.
	 */
	private int positiveBtnStringResId;
	private int negativeBtnStringResId;
	private DialogInterface.OnClickListener positiveBtnClickListener;
	private DialogInterface.OnClickListener negativeBtnClickListener;
	/**
	 * Stored by reference, so the builder passes the same View instance to every data object it
	 * creates; it is null unless set.
	 */
	private View customView;
	private boolean canceledOnTouchOutside;
	/**
	 * The neutral button's id defaults to 0 and its listener to null; whether it is flagged for
	 * display depends only on showNeutralBtn.
	 */
	private int neutralBtnStringResId;
	private DialogInterface.OnClickListener neutralBtnClickListener;

	/**
	 * Defaults to 0 when setIconResID is never called.
	 */
	private int iconResID;
	/**
	 * All three show flags start false, and each is independent of whether an id or listener was
	 * set for that button.
	 */
	private boolean showPositiveBtn;
	private boolean showNegativeBtn;
	private boolean showNeutralBtn;

	/**
	 * The cancel and key listeners stay null unless set and are forwarded unchanged.
	 */
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnKeyListener onKeyListener;

	/**
	 * Passes the context, dialog class and manager interface straight to the base builder.
	 */
	public DialogMessageDataBuilder(Context context, Class dialogClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
	{
		super(context, dialogClass, dialogManagerInterface);
	}
	public DialogMessageDataBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}
	public DialogMessageDataBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}
	public DialogMessageDataBuilder setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	public DialogMessageDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId)
	{
		this.positiveBtnStringResId = positiveBtnStringResId;
		return this;
	}	
	public DialogMessageDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
	{
		this.negativeBtnStringResId = negativeBtnStringResId;
		return this;
	}	
	public DialogMessageDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
	{
		this.positiveBtnClickListener = positiveBtnClickListener;
		return this;
	}
	public DialogMessageDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
	{
		this.negativeBtnClickListener = negativeBtnClickListener;
		return this;
	}	
	public DialogMessageDataBuilder setCustomView(View customView)
	{
		this.customView = customView;
		return this;
	}
	/**
	 * Delegates to createDialogMessageData and returns the result as its DialogData supertype.
	 */
	@Override
	protected QBU_DialogDef.DialogData getDialogData()
	{
		return createDialogMessageData();
	}
	public DialogMessageDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
	{
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}
	public DialogMessageDataBuilder setNeutralBtnStringResId(int neutralBtnStringResId)
	{
		this.neutralBtnStringResId = neutralBtnStringResId;
		return this;
	}	
	public DialogMessageDataBuilder setNeutralBtnClickListener(DialogInterface.OnClickListener neutralBtnClickListener)
	{
		this.neutralBtnClickListener = neutralBtnClickListener;
		return this;
	}
	public DialogMessageDataBuilder setIconResID(int iconResID)
	{
		this.iconResID = iconResID;
		return this;
	}
	public DialogMessageDataBuilder setShowPositiveBtn(boolean showPositiveBtn)
	{
		this.showPositiveBtn = showPositiveBtn;
		return this;
	}
	public DialogMessageDataBuilder setShowNegativeBtn(boolean showNegativeBtn)
	{
		this.showNegativeBtn = showNegativeBtn;
		return this;
	}
	public DialogMessageDataBuilder setShowNeutralBtn(boolean showNeutralBtn)
	{
		this.showNeutralBtn = showNeutralBtn;
		return this;
	}

	public DialogMessageDataBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener)
	{
		this.cancelListener = cancelListener;
		return this;
	}

	public DialogMessageDataBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
	{
		this.onKeyListener = onKeyListener;
		return this;
	}

	/**
	 * Builds a new object on every call from the fields at that moment. Example:
	 * setMessage("Saved").setIconResID(i).setShowNeutralBtn(true) then this method gives message
	 * "Saved", icon i, showNeutralBtn true, a null title and View, and all button ids 0.
	 */
	public QBU_DialogDef.DialogMessageData createDialogMessageData()
	{
		// Arguments follow the constructor's order, not the field order: the cancel and key
		// listeners come before showNeutralBtn and iconResID. Several arguments also share a type,
		// so a misordering can compile yet swap settings.
		QBU_DialogDef.DialogMessageData data = new QBU_DialogDef.DialogMessageData(this.title,
															this.message, 
															this.cancelable, 
															this.canceledOnTouchOutside,
															this.positiveBtnStringResId,
															this.negativeBtnStringResId, 
															this.positiveBtnClickListener, 
															this.negativeBtnClickListener,
															this.showPositiveBtn,
															this.showNegativeBtn,
															this.customView,
															this.neutralBtnStringResId,
															this.neutralBtnClickListener,
															this.cancelListener,
															this.onKeyListener,
															this.showNeutralBtn,
															this.iconResID
														);
		
		return data;
	}
}
