/*
 * Keeps the context, dialog class and manager interface that a builder subclass is constructed
 * with. On show, it asks the subclass for its DialogData and passes all four to the manager
 * interface, which does the showing. Because getDialogData is called only at show time, whatever
 * the subclass has set before then is what the dialog gets.
 */
package com.lanmetro.base.ui.widget.dialogFrag.builder;

import android.app.Dialog;
import android.content.Context;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;

/**
 * Base of the dialog data builders: the subclass gathers the fields, show() hands its data and
 * dialog class to the dialog manager.
 */
public abstract class QBU_DialogBuilderBase {

    /**
     * This callback is passed through to the manager interface along with the data, so the caller
     * can reach the Dialog instance once it is shown.
     */
    public interface OnDialogInstCallback {
        void onShowDialog(Dialog dialog);
    }

    protected Context mContext;
    protected Class mDialogClass;
    protected QBU_DialogMgr.QBU_DialogManagerInterface mDialogManagerInterface;

    public QBU_DialogBuilderBase(Context context, Class dialogClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogManagerInterface) {
        mContext = context;
        mDialogClass = dialogClass;
        mDialogManagerInterface = dialogManagerInterface;
    }

    protected abstract QBU_DialogDef.DialogData getDialogData();

    public void show() {
        show(null);
    }

    public void show(OnDialogInstCallback callback) {
        // Without a manager interface, show does nothing and getDialogData is never called.
        if (mDialogManagerInterface != null) {
            mDialogManagerInterface.showDialog(mContext, mDialogClass, getDialogData(), callback);
        }
    }
}
