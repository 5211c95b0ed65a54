/*
 * Gathers the settings of a plain dialog, meaning title, message, cancel behaviour and two
 * buttons, through chained setters and turns them into a QBU_DialogDef.DialogData. Each setter
 * overwrites one field and returns this builder, so calls chain in any order; unset values stay
 * null, false or 0. createDialogData, which the getDialogData override also calls, passes the
 * current field values into a new object each time it runs.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogDataBuilder extends QBU_DialogBuilderBase
{
	private String title;
	private String message;
	/**
	 * Both cancel flags default to false and reach the data object as false unless set.
	 */
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private int customViewResId;
	/**
	 * The button resource ids default to 0 when no setter is called.
	 */
	private int positiveBtnStringResId;
	private int negativeBtnStringResId;
	/**
	 * The button listeners stay null unless set; they are passed on as given.
	 */
	private DialogInterface.OnClickListener positiveBtnClickListener;
	private DialogInterface.OnClickListener negativeBtnClickListener;
	public ArrayList<HashMap<String, Object>> arrayItemList;
	public ArrayList<Integer> arrayItemIconList;
	
	/**
	 * Both show flags start false, so a button is flagged for display only after its setter is
	 * called with true.
	 */
	private boolean showPositiveBtn;
	private boolean showNegativeBtn;	

	/**
	 * Passes the context, dialog class and manager interface straight to the base builder.
	 */
	public DialogDataBuilder(Context context, Class dialogClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
	{
		super(context, dialogClass, dialogManagerInterface);
	}
	public DialogDataBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}
	public DialogDataBuilder setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	public DialogDataBuilder setCustomViewResId(int customViewResId)
	{
		this.customViewResId = customViewResId;
		return this;
	}
	public DialogDataBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}
	public DialogDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId)
	{
		this.positiveBtnStringResId = positiveBtnStringResId;
		return this;
	}	
	public DialogDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
	{
		this.negativeBtnStringResId = negativeBtnStringResId;
		return this;
	}	
	public DialogDataBuilder setArrayItemList(ArrayList<HashMap<String, Object>> arrayItemList)
	{
		this.arrayItemList = arrayItemList;
		return this;
	}	
	
	public DialogDataBuilder setArrayItemIconList(ArrayList<Integer> arrayItemIconList)
	{
		this.arrayItemIconList = arrayItemIconList;
		return this;
	}
	public DialogDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
	{
		this.positiveBtnClickListener = positiveBtnClickListener;
		return this;
	}
	public DialogDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
	{
		this.negativeBtnClickListener = negativeBtnClickListener;
		return this;
	}
	/**
	 * Delegates to createDialogData, so the base hook and a direct call produce equal data from
	 * the same builder state.
	 */
	@Override
	protected QBU_DialogDef.DialogData getDialogData()
	{
		return createDialogData();
	}
	public DialogDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
	{
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}
	public DialogDataBuilder setShowPositiveBtn(boolean showPositiveBtn)
	{
		this.showPositiveBtn = showPositiveBtn;
		return this;
	}
	public DialogDataBuilder setShowNegativeBtn(boolean showNegativeBtn)
	{
		this.showNegativeBtn = showNegativeBtn;
		return this;
	}	
	/**
	 * Each call builds a new object from the fields as they are now. Example:
	 * setTitle("Info").setShowPositiveBtn(true).setPositiveBtnStringResId(r) then this method
	 * gives title "Info", showPositiveBtn true, positive id r, message null, negative id 0 and
	 * showNegativeBtn false.
	 */
	public QBU_DialogDef.DialogData createDialogData()
	{
		// Arguments are positional; the two ints, two listeners and two trailing booleans each
		// share a type, so swapping a pair compiles but mixes up the buttons.
		QBU_DialogDef.DialogData data = new QBU_DialogDef.DialogData(this.title, 
											this.message, 
											this.cancelable, 
											this.canceledOnTouchOutside,
											this.positiveBtnStringResId,
											this.negativeBtnStringResId, 
											this.positiveBtnClickListener, 
											this.negativeBtnClickListener,
											this.showPositiveBtn,
											this.showNegativeBtn
										);		
		return data;
	}
}
