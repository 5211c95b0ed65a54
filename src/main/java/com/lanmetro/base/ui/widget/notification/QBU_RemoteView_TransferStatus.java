/*
 * Builds the transfer-status notification view and the text it shows. createRemoteView fills a
 * fixed layout with a title string, the caller's message and an icon, and returns null if building
 * fails. The two getTransferStatusMessageString overloads build that message from download, upload
 * and auto-upload counts, joining the parts that are present with a comma and two spaces.
 */
package com.lanmetro.base.ui.widget.notification;

import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.lanmetro.base.ui.R;

public class QBU_RemoteView_TransferStatus {
    public static RemoteViews createRemoteView(@NonNull Context context, @NonNull String message, int resIconID) {
        // Stays null if construction throws, so callers must handle a null view; if a later setter
        // throws instead, the partly filled view is still returned.
        RemoteViews remoteView = null;
        try {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.qbu_notification_base_transfer_status_summary);
            remoteView.setTextViewText(R.id.qbu_base_notification_transferStatus_textView_Title, context.getString(R.string.str_transfer_status));
            remoteView.setTextViewText(R.id.qbu_base_notification_transferStatus_textView_Message, message);
            remoteView.setImageViewResource(R.id.qbu_base_notification_transferStatus_imageView_Qicon, resIconID);
        } catch (Exception e) {
            Log.e("QBU_TransferStatusView", "Create Fail, Exception :" + e);
        }
        return remoteView;
    }

    public static String getTransferStatusMessageString(@NonNull Context context, int dlTotal, int dlFinish, int ulTotal, int ulFinish, int autoULTotal, int autoULFinish) {
        String message = "";
        // A part appears only with a positive total and a non-negative finish count; e.g. dlTotal
        // 5, dlFinish 2 and ulTotal 0 yield the download label, the comma string and " 2/5" alone,
        // and all totals at zero give an empty string.
        if ((dlTotal > 0) && (dlFinish >= 0)) {
            message += (context.getResources().getString(R.string.download) + context.getResources().getString(R.string.comma) + " " + dlFinish + "/" + dlTotal);
        }

        if ((ulTotal > 0) && (ulFinish >= 0)) {
            String ulMsg = context.getResources().getString(R.string.upload) + context.getResources().getString(R.string.comma) + " " + ulFinish + "/" + ulTotal;
            if (!message.equals("")) message += ",  ";
            message += ulMsg;
        }

        if ((autoULTotal > 0) && (autoULFinish >= 0)) {
            String autoULMsg = context.getResources().getString(R.string.auto_upload) + context.getResources().getString(R.string.comma) + " " + autoULFinish + "/" + autoULTotal;
            if (!message.equals("")) message += ",  ";
            message += autoULMsg;
        }

        return message;
    }

    public static String getTransferStatusMessageString(@NonNull Context context, int dlFinish, int ulFinish, int autoULFinish) {
        String message = "";
        // Counts-only variant: a part appears only when its count is above zero and has no total,
        // e.g. the label, the comma string and " 3".
        if (dlFinish > 0) {
            message += (context.getResources().getString(R.string.download) + context.getResources().getString(R.string.comma) + " " + dlFinish);
        }

        if (ulFinish > 0) {
            String ulMsg = context.getResources().getString(R.string.upload) + context.getResources().getString(R.string.comma) + " " + ulFinish;
            if (!message.equals("")) message += ",  ";
            message += ulMsg;
        }

        if (autoULFinish > 0) {
            String autoULMsg = context.getResources().getString(R.string.auto_upload) + context.getResources().getString(R.string.comma) + " " + autoULFinish;
            if (!message.equals("")) message += ",  ";
            message += autoULMsg;
        }

        return message;
    }

}
