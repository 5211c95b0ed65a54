/*
 * Sends tag rename and delete requests through SyncManager.sendRequest, each with a SyncParameters
 * object that carries the mount user, the connection and the tag data; results come back through
 * the caller's ResultReceiver.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.os.ResultReceiver;

import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;

public class TagUtil {

    public static void renameTag(
            final Context context,
            final String originTag,
            final String newTag,
            final String mUID,
            final String connID,final ResultReceiver resultReceiver) {
        SyncParameters parameters = new SyncParameters();
        parameters.setMountUserID(mUID);
        parameters.setConnectionID(connID);
        // Rename uses the two generic parameter slots: the first holds the current tag and the
        // second the replacement.
        parameters.setFirstParameter(originTag);
        parameters.setSecondParameter(newTag);
        SyncManager.sendRequest(context, SyncManager.Action.RENAME_TAG, parameters,resultReceiver);
    }

    public static void deleteTag(
            final Context context,
            final String tagID,
            final String mUID,
            final String connID,final ResultReceiver resultReceiver) {
        SyncParameters parameters = new SyncParameters();
        parameters.setMountUserID(mUID);
        parameters.setConnectionID(connID);
        // Delete names the tag through the dedicated tag-ID field, not the generic parameter
        // slots.
        parameters.setTagID(tagID);
        SyncManager.sendRequest(context, SyncManager.Action.DELETE_TAG, parameters,resultReceiver);
    }
}
