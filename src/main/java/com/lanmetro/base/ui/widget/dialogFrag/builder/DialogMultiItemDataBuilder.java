/*
 * Collects the settings of a multi-item dialog through chained setters and packs them into a
 * QBU_DialogDef.DialogMultiItemData. Each setter stores one value and returns this builder. The
 * data object is built when createDialogMultiItemData runs, or when the getDialogData override
 * delegates to it. The context, class and manager interface go straight to QBU_DialogBuilderBase
 * through the constructor. Setters may be called in any order and more than once, and the last
 * value written to a field is the one used. Nothing is validated here, so fields that are never
 * set reach the data object as null, false or 0.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogMultiItemDataBuilder extends QBU_DialogBuilderBase {
    private String title;
    private String message;
    /**
     * Both cancel flags start false, so the built data is non-cancelable unless setCancelable or
     * setCanceledOnTouchOutside is called with true.
     */
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    /**
     * Resource ids stay 0 when their setters are not called, and that 0 is passed on unchanged.
     */
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private String subMessage;
    /**
     * Each element maps String keys to arbitrary objects. The builder holds the caller's list
     * reference rather than a copy, so changes the caller makes before the data is built show up
     * in what is passed on.
     */
    private ArrayList<HashMap<String, Object>> arrayItemList;
    private ArrayList<Integer> arrayItemIconList;
    /**
     * rememberSettingShow and isRememberSetting are independent flags. Both start false and go to
     * the data object side by side with rememberSettingChangeListener and checkboxDescriptor.
     */
    private boolean rememberSettingShow = false;
    private boolean isRememberSetting = false;
    private String checkboxDescriptor;
    private boolean cancelBtnShow = false;
    private String cancelBtnDescriptor;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private boolean showPositiveBtn = false;
    private boolean showNegativeBtn = false;
    private CompoundButton.OnCheckedChangeListener rememberSettingChangeListener;
    private View.OnClickListener listViewItemClickListener;
    private View.OnClickListener cancelBtnClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Passed through as a raw int and stays 0 unless setTextViewGravity is called.
     */
    private int textViewGravity;

    public DialogMultiItemDataBuilder(Context context, Class cls, QBU_DialogMgr.QBU_DialogManagerInterface dialogEntityInterface) {
        super(context, cls, dialogEntityInterface);
    }

    public DialogMultiItemDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Supplies the data object to the base class by delegating to createDialogMultiItemData, so
     * each call builds a new instance from the current field values.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogMultiItemData();
    }

    public DialogMultiItemDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogMultiItemDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogMultiItemDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogMultiItemDataBuilder setArrayItemList(ArrayList<HashMap<String, Object>> arrayItemList) {
        this.arrayItemList = arrayItemList;
        return this;
    }

    public DialogMultiItemDataBuilder setArrayItemIconList(ArrayList<Integer> arrayItemIconList) {
        this.arrayItemIconList = arrayItemIconList;
        return this;
    }

    public DialogMultiItemDataBuilder setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return this;
    }

    public DialogMultiItemDataBuilder setRememberSettingShow(boolean rememberSettingShow) {
        this.rememberSettingShow = rememberSettingShow;
        return this;
    }

    public DialogMultiItemDataBuilder setIsRememberSetting(boolean isRememberSetting) {
        this.isRememberSetting = isRememberSetting;
        return this;
    }

    public DialogMultiItemDataBuilder setCheckboxDescriptor(String checkboxDescriptor) {
        this.checkboxDescriptor = checkboxDescriptor;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelBtnShow(boolean cancelBtnShow) {
        this.cancelBtnShow = cancelBtnShow;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelBtnDescriptor(String cancelBtnDescriptor) {
        this.cancelBtnDescriptor = cancelBtnDescriptor;
        return this;
    }

    public DialogMultiItemDataBuilder setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public DialogMultiItemDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogMultiItemDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogMultiItemDataBuilder setRememberSettingChangeListener(CompoundButton.OnCheckedChangeListener rememberSettingChangeListener) {
        this.rememberSettingChangeListener = rememberSettingChangeListener;
        return this;
    }

    public DialogMultiItemDataBuilder setCancelBtnClickListener(View.OnClickListener cancelBtnClickListener) {
        this.cancelBtnClickListener = cancelBtnClickListener;
        return this;
    }

    public DialogMultiItemDataBuilder setListViewItemClickListener(View.OnClickListener listViewItemClickListener) {
        this.listViewItemClickListener = listViewItemClickListener;
        return this;
    }

    public DialogMultiItemDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogMultiItemDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogMultiItemDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }
    public DialogMultiItemDataBuilder setTextViewGravity(int textViewGravity) {
        this.textViewGravity = textViewGravity;
        return this;
    }

    /**
     * Arguments are positional and several share a type: two ints, many booleans, and the String
     * descriptors. The order here must therefore match the DialogMultiItemData constructor
     * exactly. A swap would still compile but would, for example, put the negative button text id
     * in the positive slot.
     */
    public QBU_DialogDef.DialogMultiItemData createDialogMultiItemData(){
        return new QBU_DialogDef.DialogMultiItemData(title, message, cancelable,  canceledOnTouchOutside,
                positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                showPositiveBtn, showNegativeBtn, subMessage, arrayItemList, arrayItemIconList,
                rememberSettingShow, isRememberSetting, rememberSettingChangeListener, cancelBtnClickListener,
                cancelBtnShow, listViewItemClickListener, checkboxDescriptor, cancelBtnDescriptor, textViewGravity);
    }
}
