/*
 * Builds a QBU_DialogDef.DialogSortData for a sorting dialog from values set through chained
 * setters, each storing one field and returning this builder. createDialogSortData packs the
 * fields into the data object, and the getDialogData override delegates to it, so both paths give
 * the same result. Values are not checked here, and unset fields arrive as null, false or 0.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

public class DialogSortDataBuilder extends QBU_DialogBuilderBase{
    private String title;
    private String message;
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    /**
     * Typed as QBU_SortingDialogOnClickListener rather than DialogInterface.OnClickListener,
     * unlike the positive and negative button listeners.
     */
    private QBU_SortingDialogOnClickListener singChoiceClickListener;
    /**
     * Kept as the caller's array reference, not a copy.
     */
    private String[] sortingOptionList;
    /**
     * Both default to 0 when their setters are not called. No check here keeps defaultSelectIndex
     * inside sortingOptionList or limits defaultDirection to particular values.
     */
    private int defaultSelectIndex;
    private int defaultDirection;
    private boolean showPositiveBtn = false;
    private boolean showNegativeBtn = false;

    public DialogSortDataBuilder(Context context, Class cls, QBU_DialogMgr.QBU_DialogManagerInterface dialogEntityInterface) {
        super(context, cls, dialogEntityInterface);
    }

    public DialogSortDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogSortDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogSortDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogSortDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogSortDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogSortDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogSortDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogSortDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogSortDataBuilder setSortingOptionList(String[] sortingOptionList) {
        this.sortingOptionList = sortingOptionList;
        return this;
    }

    public DialogSortDataBuilder setDefaultSelectIndex(int defaultSelectIndex) {
        this.defaultSelectIndex = defaultSelectIndex;
        return this;
    }

    public DialogSortDataBuilder setDefaultDirection(int defaultDirection) {
        this.defaultDirection = defaultDirection;
        return this;
    }

    public DialogSortDataBuilder setSingChoiceClickListener(QBU_SortingDialogOnClickListener singChoiceClickListener) {
        this.singChoiceClickListener = singChoiceClickListener;
        return this;
    }

    /**
     * Returns a new DialogSortData built from the current fields each time it is called.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogSortData();
    }

    public DialogSortDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogSortDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    /**
     * The arguments are positional. defaultSelectIndex and defaultDirection are both int and sit
     * next to each other, so their order must match the DialogSortData constructor or index and
     * direction would be exchanged without any compile error.
     */
    public QBU_DialogDef.DialogSortData createDialogSortData(){
        return new QBU_DialogDef.DialogSortData(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId,
                negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn,
                sortingOptionList, defaultSelectIndex, defaultDirection, singChoiceClickListener);
    }
}
