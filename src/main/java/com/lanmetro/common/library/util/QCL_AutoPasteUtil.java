/*
 * Tracks whether the clipboard changed while the activity was away, and reads its first text item.
 * activityOnPause clears the flag and registers this listener, onPrimaryClipChanged sets the flag,
 * and activityOnResume unregisters. Callers then check isClipboardChanged before calling
 * getClipboardText.
 */
package com.lanmetro.common.library.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class QCL_AutoPasteUtil implements  ClipboardManager.OnPrimaryClipChangedListener{
    private Context mContext = null;
    private ClipboardManager mClipboardManager = null;
    
    private boolean mClipboardChanged = false;
    
    /**
     * Returns null for a null context, so callers must check before using the other methods, which
     * assume a manager exists.
     */
    static public QCL_AutoPasteUtil build(Context ctx) {
        QCL_AutoPasteUtil obj = null;

        if (ctx != null) {
            obj = new QCL_AutoPasteUtil();
            obj.mContext = ctx;

            obj.mClipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        
        return obj;
    }
    
    public void release() {
        mClipboardManager.removePrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        mClipboardChanged = true;
    }
    
    public void activityOnPause() {
        mClipboardChanged = false;
        
        mClipboardManager.addPrimaryClipChangedListener(this);
    }
    
    public void activityOnResume() {
        mClipboardManager.removePrimaryClipChangedListener(this);
    }
    
    public boolean isClipboardChanged() {
        // Above API 28 this reports true whatever the flag holds, so callers always read the
        // clipboard there.
        if (Build.VERSION.SDK_INT > 28) {
            return true;
        } else {
            return mClipboardChanged;
        }
    }
    
    public String getClipboardText() {

        if (mClipboardManager == null) {
            return "";
        }

        if (mClipboardManager.hasPrimaryClip() == false) {
            return "";
        }

        try {
            ClipData clipData = mClipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);

            // A non-text item returns null from getText(), which throws here and ends in the
            // catch, giving "".
            if (item != null)
                return item.getText().toString();
            else
                return "";
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    
    
}
