/*
 * Collects the settings of a dialog that shows a list of items to pick from, together with the
 * usual title, message and two buttons, and builds a QBU_DialogDef.DialogListChoiceData from them.
 * Each setter replaces one field and returns the builder for chaining; unset fields reach the data
 * object as null, false or 0. Besides the button listeners it carries an item click listener, a
 * key listener and a cancel listener, all passed on unchanged. createDialogListChoiceData, to
 * which the getDialogData override delegates, builds a new object from the current fields on each
 * call.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogListChoiceDataBuilder extends QBU_DialogBuilderBase
{
	private String title;
	private String message;
	/**
	 * Both cancel flags default to false unless their setters are called.
	 */
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	
	/**
	 * Button resource ids default to 0 and button listeners to null.
	 */
	private int positiveBtnStringResId;	
	private int negativeBtnStringResId;	
	private DialogInterface.OnClickListener positiveBtnClickListener;
	private DialogInterface.OnClickListener negativeBtnClickListener;
	/**
	 * Only a flag handed to the data object; the builder itself leaves the message text as given.
	 * It defaults to false.
	 */
	private boolean isShowMessageAsHtmlFormat;
	/**
	 * Show flags start false, so a button is flagged for display only after its setter is called
	 * with true.
	 */
	private boolean showPositiveBtn;
	private boolean showNegativeBtn;
	/**
	 * Holds the caller's array itself rather than a copy, so changes made to that array before
	 * createDialogListChoiceData runs are seen by the data object. It is null if setItemList is
	 * never called.
	 */
	private CharSequence[] itemList;
	/**
	 * Stays null unless set; it has the same type as the two button listeners.
	 */
	private DialogInterface.OnClickListener itemClickListener;
	/**
	 * The key and cancel listeners stay null unless set and are forwarded as given.
	 */
	private DialogInterface.OnKeyListener onKeyListener;
	private DialogInterface.OnCancelListener onCancelListener;
	
	
	/**
	 * Passes all three arguments to the base builder unchanged.
	 */
	public DialogListChoiceDataBuilder(Context context, Class dialogClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
	{
		super(context, dialogClass, dialogManagerInterface);
	}

	public DialogListChoiceDataBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}
	public DialogListChoiceDataBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}
	public DialogListChoiceDataBuilder setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	public DialogListChoiceDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
	{
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}	
	public DialogListChoiceDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId)
	{
		this.positiveBtnStringResId = positiveBtnStringResId;
		return this;
	}	
	public DialogListChoiceDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
	{
		this.negativeBtnStringResId = negativeBtnStringResId;
		return this;
	}	
	public DialogListChoiceDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
	{
		this.positiveBtnClickListener = positiveBtnClickListener;
		return this;
	}
	public DialogListChoiceDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
	{
		this.negativeBtnClickListener = negativeBtnClickListener;
		return this;
	}	
	public DialogListChoiceDataBuilder setIsShowMessageAsHtmlFormat(boolean isShowMessageAsHtmlFormat)
	{
		this.isShowMessageAsHtmlFormat = isShowMessageAsHtmlFormat;
		return this;
	}
	public DialogListChoiceDataBuilder setItemList(CharSequence[] itemList)
	{
		this.itemList = itemList;
		return this;
	}	
	public DialogListChoiceDataBuilder setItemClickListener(DialogInterface.OnClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
		return this;
	}
	public DialogListChoiceDataBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
	{
		this.onKeyListener = onKeyListener;
		return this;
	}
	public DialogListChoiceDataBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
	{
		this.onCancelListener = onCancelListener;
		return this;
	}	
	/**
	 * Returns the result of createDialogListChoiceData as its DialogData supertype for the base
	 * builder's hook.
	 */
	@Override
	protected QBU_DialogDef.DialogData getDialogData()
	{
		return createDialogListChoiceData();
	}
	public DialogListChoiceDataBuilder setShowPositiveBtn(boolean showPositiveBtn)
	{
		this.showPositiveBtn = showPositiveBtn;
		return this;
	}
	public DialogListChoiceDataBuilder setShowNegativeBtn(boolean showNegativeBtn)
	{
		this.showNegativeBtn = showNegativeBtn;
		return this;
	}	
	/**
	 * Builds a new object from the current fields on each call. Example:
	 * setTitle("Pick").setItemList(items).setItemClickListener(l) then this method gives title
	 * "Pick", the same items array, listener l, a null message, both show flags false and both
	 * button ids 0.
	 */
	public QBU_DialogDef.DialogListChoiceData createDialogListChoiceData()
	{
		// Arguments are positional: the two show flags and the HTML flag are three booleans in a
		// row, and the item listener shares its type with both button listeners, so misordering
		// any of these compiles but mixes up the settings.
		QBU_DialogDef.DialogListChoiceData data = new QBU_DialogDef.DialogListChoiceData(this.title, 
															this.message, 
															this.cancelable, 
															this.canceledOnTouchOutside,
															this.positiveBtnStringResId,
															this.negativeBtnStringResId, 
															this.positiveBtnClickListener, 
															this.negativeBtnClickListener,
															this.showPositiveBtn,
															this.showNegativeBtn,
															this.isShowMessageAsHtmlFormat,
															this.itemList,
															this.itemClickListener,
															this.onKeyListener,
															this.onCancelListener
														);
		
		return data;
	}
}
