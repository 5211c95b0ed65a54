/*
 * Collects the settings of a dialog with an optional checkbox through chained setters and packs
 * them into a QBU_DialogDef.DialogCheckBoxData. Each setter stores one value and returns the same
 * builder, so calls chain in any order and a repeated call for one setting keeps the last value.
 * Settings never set keep Java defaults: null for strings and listeners, false for flags and 0 for
 * resource ids. createDialogCheckBoxData, which the getDialogData override also calls, reads the
 * fields at the moment it runs, so every data object it returns reflects the builder's state at
 * that call.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogCheckBoxDataBuilder extends QBU_DialogBuilderBase
{
	private String title;
	private String message;
	/**
	 * Stays false unless setCancelable(true) is called, and the data object then receives false.
	 */
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	/**
	 * Both button resource ids stay 0 until their setters run, and 0 is what the data object
	 * receives in that case.
	 */
	private int positiveBtnStringResId;
	private int negativeBtnStringResId;
	/**
	 * The button listeners stay null unless set and are handed on unchanged.
	 */
	private DialogInterface.OnClickListener positiveBtnClickListener;
	private DialogInterface.OnClickListener negativeBtnClickListener;
	/**
	 * Both show flags start false, so a button is flagged for display only after its setShow call
	 * with true.
	 */
	private boolean showPositiveBtn;
	private boolean showNegativeBtn;
	
	/**
	 * Checkbox settings: the two flags default to false, and the descriptor and change listener
	 * default to null.
	 */
	private boolean checkboxShow;
	private boolean checkboxIsChecked;	
	private String checkboxDescriptor;
	private CompoundButton.OnCheckedChangeListener checkboxChangeListener;	
	
	/**
	 * The custom-title flag and the two button strings are passed along with the resource ids; the
	 * builder passes both kinds of button label without choosing between them.
	 */
	private boolean useCustomTitle;	
	private String positiveBtnString;
	private String negativeBtnString;	
	private boolean isSetCustomTitle;

	/**
	 * Hands all three arguments unchanged to QBU_DialogBuilderBase; this class keeps none of them
	 * in its own fields.
	 */
	public DialogCheckBoxDataBuilder(Context context, Class dialogClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
	{
		super(context, dialogClass, dialogManagerInterface);
	}
	public DialogCheckBoxDataBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}
	public DialogCheckBoxDataBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}
	public DialogCheckBoxDataBuilder setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	public DialogCheckBoxDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId)
	{
		this.positiveBtnStringResId = positiveBtnStringResId;
		return this;
	}	
	public DialogCheckBoxDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
	{
		this.negativeBtnStringResId = negativeBtnStringResId;
		return this;
	}	
	public DialogCheckBoxDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
	{
		this.positiveBtnClickListener = positiveBtnClickListener;
		return this;
	}
	public DialogCheckBoxDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
	{
		this.negativeBtnClickListener = negativeBtnClickListener;
		return this;
	}	
	public DialogCheckBoxDataBuilder setCheckboxShow(boolean checkboxShow)
	{
		this.checkboxShow = checkboxShow;
		return this;
	}
	public DialogCheckBoxDataBuilder setCheckboxIsChecked(boolean checkboxIsChecked)
	{
		this.checkboxIsChecked = checkboxIsChecked;
		return this;
	}
	public DialogCheckBoxDataBuilder setCheckboxDescriptor(String checkboxDescriptor)
	{
		this.checkboxDescriptor = checkboxDescriptor;
		return this;
	}	
	public DialogCheckBoxDataBuilder setCheckboxChangeListener(CompoundButton.OnCheckedChangeListener checkboxChangeListener)
	{
		this.checkboxChangeListener = checkboxChangeListener;
		return this;
	}
	/**
	 * Builds a fresh DialogCheckBoxData and returns it as its DialogData supertype, which is what
	 * lets the base builder's hook accept it.
	 */
	@Override
	protected QBU_DialogDef.DialogData getDialogData()
	{
		return createDialogCheckBoxData();
	}
	public DialogCheckBoxDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
	{
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}
	
	public DialogCheckBoxDataBuilder setUseCustomTitle(boolean useCustomTitle)
	{
		this.useCustomTitle = useCustomTitle;
		return this;
	}
	
	public DialogCheckBoxDataBuilder setPositiveBtnString(String positiveBtnString)
	{
		this.positiveBtnString = positiveBtnString;
		return this;
	}
	
	public DialogCheckBoxDataBuilder setNegativeBtnString(String negativeBtnString)
	{
		this.negativeBtnString = negativeBtnString;
		return this;
	}	
	public DialogCheckBoxDataBuilder setShowPositiveBtn(boolean showPositiveBtn)
	{
		this.showPositiveBtn = showPositiveBtn;
		return this;
	}
	public DialogCheckBoxDataBuilder setShowNegativeBtn(boolean showNegativeBtn)
	{
		this.showNegativeBtn = showNegativeBtn;
		return this;
	}	
	/**
	 * Each call creates a new object from the current fields, so two calls with a setter between
	 * them give objects that differ only in that setting. Example:
	 * setTitle("Keep?").setCheckboxShow(true) then this method gives title "Keep?", checkboxShow
	 * true, message null, checkboxIsChecked false and both button ids 0.
	 */
	public QBU_DialogDef.DialogCheckBoxData createDialogCheckBoxData()
	{
		// Arguments are matched by position, and many share a type, such as four booleans in a row
		// and three strings at the end, so reordering them still compiles but swaps settings.
		QBU_DialogDef.DialogCheckBoxData data = new QBU_DialogDef.DialogCheckBoxData(this.title, 
															this.message, 
															this.cancelable, 
															this.canceledOnTouchOutside,
															this.positiveBtnStringResId,
															this.negativeBtnStringResId, 
															this.positiveBtnClickListener, 
															this.negativeBtnClickListener,
															this.showPositiveBtn,
															this.showNegativeBtn,
															this.checkboxShow,
															this.checkboxIsChecked,
															this.checkboxDescriptor,
															this.checkboxChangeListener,
	                                                        this.useCustomTitle,
	                                                        this.positiveBtnString,
	                                                        this.negativeBtnString
														);
		
		return data;
	}
}
