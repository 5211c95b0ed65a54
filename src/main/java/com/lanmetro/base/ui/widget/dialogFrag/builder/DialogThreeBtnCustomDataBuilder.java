/*
 * Collects settings for a dialog that shows a caller-supplied View and up to three extra buttons,
 * then builds a QBU_DialogDef.DialogThreeBtnCustomData from them. Chained setters each store one
 * field and return this builder. createDialogThreeBtnCustomData copies every field into the data
 * object's constructor, and the getDialogData override calls it. The positive and negative button
 * settings live alongside the left, center and right button settings, each with its own show flag
 * and listener. All show flags begin false, references begin null and resource ids begin 0 until
 * set.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogThreeBtnCustomDataBuilder extends QBU_DialogBuilderBase {
    private String title;
    private String message;
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private boolean showPositiveBtn = false;
    private boolean showNegativeBtn = false;
    /**
     * The View is stored as given and handed on in the data object; the builder neither inflates
     * nor copies it.
     */
    private View customView;
    /**
     * Starts false and is passed straight through to the data object with no handling here.
     */
    private boolean isNoRemindShow = false;
    /**
     * These take View.OnClickListener, while the positive and negative listeners take
     * DialogInterface.OnClickListener, so the two groups of buttons receive different callback
     * types.
     */
    private View.OnClickListener leftBtnListener;
    private View.OnClickListener centerBtnListener;
    private View.OnClickListener rightBtnListener;
    /**
     * The show flags for the three extra buttons are separate from their listeners; setting a
     * listener does not turn its flag on.
     */
    private boolean showLeftBtn = false;
    private boolean showCenterBtn = false;
    private boolean showRightBtn = false;

    public DialogThreeBtnCustomDataBuilder(Context context, Class cls, QBU_DialogMgr.QBU_DialogManagerInterface dialogEntityInterface) {
        super(context, cls, dialogEntityInterface);
    }

    public DialogThreeBtnCustomDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    /**
     * Delegates to createDialogThreeBtnCustomData, so each call yields a new data object from the
     * current field values.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogThreeBtnCustomData();
    }

    public DialogThreeBtnCustomDataBuilder setIsNoRemindShow(boolean isNoRemindShow) {
        this.isNoRemindShow = isNoRemindShow;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setLeftBtnListener(View.OnClickListener leftBtnListener) {
        this.leftBtnListener = leftBtnListener;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setCenterBtnListener(View.OnClickListener centerBtnListener) {
        this.centerBtnListener = centerBtnListener;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setRightBtnListener(View.OnClickListener rightBtnListener) {
        this.rightBtnListener = rightBtnListener;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setShowLeftBtn(boolean showLeftBtn) {
        this.showLeftBtn = showLeftBtn;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setShowCenterBtn(boolean showCenterBtn) {
        this.showCenterBtn = showCenterBtn;
        return this;
    }

    public DialogThreeBtnCustomDataBuilder setShowRightBtn(boolean showRightBtn) {
        this.showRightBtn = showRightBtn;
        return this;
    }

    /**
     * The constructor takes eighteen positional arguments. The three View.OnClickListener values
     * share a type, as do the eight booleans, so any change in their order against the
     * DialogThreeBtnCustomData constructor still compiles but attaches a listener or flag to the
     * wrong button.
     */
    public QBU_DialogDef.DialogThreeBtnCustomData createDialogThreeBtnCustomData(){
        return new QBU_DialogDef.DialogThreeBtnCustomData(title, message, cancelable, canceledOnTouchOutside,
                positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                showPositiveBtn, showNegativeBtn, customView, isNoRemindShow, leftBtnListener, centerBtnListener,
                rightBtnListener, showLeftBtn, showCenterBtn, showRightBtn);
    }


}
