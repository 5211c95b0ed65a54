/*
 * Gathers settings for a single-choice dialog through chained setters and turns them into a
 * QBU_DialogDef.DialogSingleChoiceData in createDialogSingleChoiceData, which the getDialogData
 * override also calls. Each setter overwrites one field and returns this builder, so calls can be
 * chained in any order. No argument is checked, so unset references arrive as null and unset
 * numbers as 0.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

public class DialogSingleChoiceDataBuilder extends QBU_DialogBuilderBase {
    private String title;
    private String message;
    private boolean cancelable = false;
    private int positiveBtnStringResId;
    private int negativeBtnStringResId;
    private DialogInterface.OnClickListener positiveBtnClickListener;
    private DialogInterface.OnClickListener negativeBtnClickListener;
    private String subtitle;
    /**
     * Holds the option texts; the array reference is kept as given, not copied.
     */
    private String[] messageList;
    /**
     * Defaults to 0, so index 0 is what gets passed as selected unless setSelectIndex says
     * otherwise. Nothing here ties it to the length of messageList.
     */
    private int selectIndex;
    private boolean canceledOnTouchOutside = false;
    private boolean showPositiveBtn = false;
    private boolean showNegativeBtn = false;
    /**
     * Written by both setSingChoiceClickListener and setSingleChoiceClickListener, so whichever of
     * the two is called last decides the listener.
     */
    private DialogInterface.OnClickListener singleChoiceClickListener;

    public DialogSingleChoiceDataBuilder(Context context, Class cls, QBU_DialogMgr.QBU_DialogManagerInterface dialogEntityInterface) {
        super(context, cls, dialogEntityInterface);
    }

    public DialogSingleChoiceDataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogSingleChoiceDataBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogSingleChoiceDataBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogSingleChoiceDataBuilder setPositiveBtnStringResId(int positiveBtnStringResId) {
        this.positiveBtnStringResId = positiveBtnStringResId;
        return this;
    }

    public DialogSingleChoiceDataBuilder setNegativeBtnStringResId(int negativeBtnStringResId) {
        this.negativeBtnStringResId = negativeBtnStringResId;
        return this;
    }

    public DialogSingleChoiceDataBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
        return this;
    }

    public DialogSingleChoiceDataBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
        return this;
    }

    public DialogSingleChoiceDataBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public DialogSingleChoiceDataBuilder setMessageList(String[] messageList) {
        this.messageList = messageList;
        return this;
    }

    public DialogSingleChoiceDataBuilder setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        return this;
    }

    public DialogSingleChoiceDataBuilder setSingChoiceClickListener(DialogInterface.OnClickListener singChoiceClickListener) {
        this.singleChoiceClickListener = singChoiceClickListener;
        return this;
    }

    public DialogSingleChoiceDataBuilder setShowPositiveBtn(boolean showPositiveBtn) {
        this.showPositiveBtn = showPositiveBtn;
        return this;
    }

    public DialogSingleChoiceDataBuilder setShowNegativeBtn(boolean showNegativeBtn) {
        this.showNegativeBtn = showNegativeBtn;
        return this;
    }

    /**
     * Builds a fresh data object on every call from the fields as they are at that moment.
     */
    @Override
    protected QBU_DialogDef.DialogData getDialogData() {
        return createDialogSingleChoiceData();
    }

    public DialogSingleChoiceDataBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogSingleChoiceDataBuilder setSingleChoiceClickListener(DialogInterface.OnClickListener singleChoiceClickListener) {
        this.singleChoiceClickListener = singleChoiceClickListener;
        return this;
    }

    /**
     * The argument order must match the DialogSingleChoiceData constructor. The two int resource
     * ids have the same type, as do the boolean pairs, so the compiler would not catch them being
     * swapped.
     */
    public QBU_DialogDef.DialogSingleChoiceData createDialogSingleChoiceData() {
        return new QBU_DialogDef.DialogSingleChoiceData(title, message, cancelable, canceledOnTouchOutside,
                positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener
                , showPositiveBtn, showNegativeBtn, subtitle, messageList, selectIndex, singleChoiceClickListener);
    }

}
