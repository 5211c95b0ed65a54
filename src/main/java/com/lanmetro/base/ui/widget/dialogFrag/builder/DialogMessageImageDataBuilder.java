/*
 * Collects the settings of a message dialog with an icon, an optional custom View, up to three
 * buttons, and cancel and key listeners, and builds a QBU_DialogDef.DialogMessageImageData. It has
 * the same settings as DialogMessageDataBuilder plus positive and negative button texts given as
 * strings alongside the resource ids. Setters overwrite one field and return the builder for
 * chaining; anything unset goes through as null, false or 0. createDialogMessageImageData, also
 * reached through the getDialogData override, makes a new data object from the current fields on
 * each call.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogMessageImageDataBuilder extends QBU_DialogBuilderBase
{
	private String title;
	private String message;
	/**
	 * Stays false unless setCancelable(true) is called; canceledOnTouchOutside below behaves the
	 * same way.
	 */
	private boolean cancelable;
	/**
	 * Button resource ids default to 0, and the button listeners to null.
	 */
	private int positiveBtnStringResId;
	private int negativeBtnStringResId;
	private DialogInterface.OnClickListener positiveBtnClickListener;
	private DialogInterface.OnClickListener negativeBtnClickListener;
	/**
	 * Kept by reference, so every data object built by this builder receives the same View
	 * instance; it is null unless set.
	 */
	private View customView;
	private boolean canceledOnTouchOutside;
	/**
	 * The neutral button's id defaults to 0 and its listener to null, independent of
	 * showNeutralBtn.
	 */
	private int neutralBtnStringResId;
	private DialogInterface.OnClickListener neutralBtnClickListener;

	/**
	 * Defaults to 0 when setIconResID is never called.
	 */
	private int iconResID;
	/**
	 * All three show flags start false until their setters are called with true.
	 */
	private boolean showPositiveBtn;
	private boolean showNegativeBtn;
	private boolean showNeutralBtn;

	/**
	 * Sent to the data object together with the resource ids; the builder passes both kinds of
	 * label without choosing between them.
	 */
	private String positiveBtnString;
	private String negativeBtnString;

	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * Set through setKeyListener, unlike setOnKeyListener in the other builders; along with
	 * cancelListener it stays null unless set.
	 */
	private DialogInterface.OnKeyListener keyListener;

	/**
	 * Hands all three arguments unchanged to the base builder.
	 */
	public DialogMessageImageDataBuilder(Context context, Class dialogClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface)
	{
		super(context, dialogClass, dialogManagerInterface);
	}
	
	public DialogMessageImageDataBuilder setTitle(String title) 
	{
		this.title = title;
		return this;
	}

	public DialogMessageImageDataBuilder setMessage(String message) 
	{
		this.message = message;
		return this;
	}

	public DialogMessageImageDataBuilder setCancelable(boolean cancelable) 
	{
		this.cancelable = cancelable;
		return this;
	}
	
	public DialogMessageImageDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
	{
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}
	
	public DialogMessageImageDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) 
	{
		this.positiveBtnStringResId = positiveBtnStringResId;
		return this;
	}

	public DialogMessageImageDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId)
	{
		this.negativeBtnStringResId = negativeBtnStringResId;
		return this;
	}

	public DialogMessageImageDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener)
	{
		this.positiveBtnClickListener = positiveBtnClickListener;
		return this;
	}

	public DialogMessageImageDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener)
	{
		this.negativeBtnClickListener = negativeBtnClickListener;
		return this;
	}

	public DialogMessageImageDataBuilder setCustomView(View customView)
	{
		this.customView = customView;
		return this;
	}

	public DialogMessageImageDataBuilder setNeutralBtnStringResId(int neutralBtnStringResId)
	{
		this.neutralBtnStringResId = neutralBtnStringResId;
		return this;
	}	
	
	public DialogMessageImageDataBuilder setNeutralBtnClickListener(DialogInterface.OnClickListener neutralBtnClickListener)
	{
		this.neutralBtnClickListener = neutralBtnClickListener;
		return this;
	}
	
	public DialogMessageImageDataBuilder setPositiveBtnString(String positiveBtnString)
	{
		this.positiveBtnString = positiveBtnString;
		return this;
	}
	
	public DialogMessageImageDataBuilder setNegativeBtnString(String negativeBtnString)
	{
		this.negativeBtnString = negativeBtnString;
		return this;
	}

	/**
	 * Returns createDialogMessageImageData's result as its DialogData supertype, so the base hook
	 * and a direct call see the same builder state.
	 */
	@Override
	protected QBU_DialogDef.DialogData getDialogData()
	{
		return createDialogMessageImageData();
	}
	
	public DialogMessageImageDataBuilder setIconResID(int iconResID) {
		this.iconResID = iconResID;
		return this;
	}
	
	public DialogMessageImageDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
		this.showPositiveBtn = showPositiveBtn;
		return this;
	}

	public DialogMessageImageDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
		this.showNegativeBtn = showNegativeBtn;
		return this;
	}
	
	public DialogMessageImageDataBuilder setShowNeutralBtn(boolean showNeutralBtn)
	{
		this.showNeutralBtn = showNeutralBtn;
		return this;
	}

	public DialogMessageImageDataBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener)
	{
		this.cancelListener = cancelListener;
		return this;
	}

	public DialogMessageImageDataBuilder setKeyListener(DialogInterface.OnKeyListener keyListener)
	{
		this.keyListener = keyListener;
		return this;
	}

	/**
	 * Each call builds a new object from the current fields. Example:
	 * setTitle("Update").setPositiveBtnString("OK").setShowPositiveBtn(true) then this method
	 * gives title "Update", positive string "OK", showPositiveBtn true, positive id 0, a null
	 * negative string and a null View.
	 */
	public QBU_DialogDef.DialogMessageImageData createDialogMessageImageData()
	{
		// Arguments follow the constructor's order: the listeners come before showNeutralBtn and
		// iconResID, and the two button strings come last, positive first. Both strings are of
		// type String, so swapping them compiles but exchanges the labels.
		QBU_DialogDef.DialogMessageImageData data = new QBU_DialogDef.DialogMessageImageData(this.title,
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
				this.keyListener,
				this.showNeutralBtn,
				this.iconResID,
				this.positiveBtnString,
				this.negativeBtnString
			);
		
		return data;
	}
}
