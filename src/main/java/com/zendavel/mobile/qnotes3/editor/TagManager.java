/*
 * Sends a note's tags to the server and then mirrors them in the local database. The constructor
 * and setters hold the note ids, tag names, connection and mount user. addTag calls TagAPI, and on
 * either outcome SyncTagList asks SyncManager to refresh the tag list for the matching site. When
 * that result arrives, the note's tags are relinked on a background thread. The callbacks read the
 * fields when they run, so setters called after addTag affect that sync.
 */
package com.zendavel.mobile.qnotes3.editor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.zendavel.mobile.qnotes3.api.TagAPI;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.SiteListForInfo;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.zendavel.mobile.qnotes3.sync.SyncManager;
import com.zendavel.mobile.qnotes3.sync.SyncParameters;
import com.zendavel.mobile.qnotes3.util.APICallback;

import java.util.ArrayList;
import java.util.Arrays;

public class TagManager {
    private Context context;
    private String noteId;
    private String[] tagList;
    private String localNoteId;
    private String connectionID;
    private String mountUserID;

    public TagManager(Context context,
                      String noteId,
                      String[] tagList,
                      String localNoteId,
                      String connectionID,
                      String mountUserID){
        this.context = context;
        this.noteId = noteId;
        this.tagList = tagList;
        this.localNoteId = localNoteId;
        this.connectionID = connectionID;
        this.mountUserID = mountUserID;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String[] getTagList() {
        return tagList;
    }

    public void setTagList(String[] tagList) {
        this.tagList = tagList;
    }

    public String getLocalNoteId() {
        return localNoteId;
    }

    public void setLocalNoteId(String localNoteId) {
        this.localNoteId = localNoteId;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public String getMountUserID() {
        return mountUserID;
    }

    public void setMountUserID(String mountUserID) {
        this.mountUserID = mountUserID;
    }

    /**
     * Sends the whole tagList for noteId; the result string is not read.
     */
    public void addTag(){
        TagAPI.addTags(context, noteId, tagList, connectionID, mountUserID, new APICallback(){
            @Override
            public void onSuccess(String result) {
               SyncTagList();
            }

            @Override
            public void onError(String error) {
                //local tags are updated on error as well
                SyncTagList();
            }
        });
    }

    /**
     * Fetches the tag list from the server, then links each tag to the local note,
     * reusing a known tag or inserting a new one into the DB.
     */

    private void SyncTagList(){
        // Only the first stored site whose connection id equals connectionID starts a request,
        // because the break stops the loop. With no match there is no request and no local change.
        for (SiteListForInfo info : new ArrayList<>(Arrays.asList(DBUtility.getAllSite(context)))) {
            if (TextUtils.equals(info.getConnectionid(), connectionID)) {
                SyncParameters parameters = new SyncParameters();
                parameters.setConnectionID(info.getConnectionid());
                parameters.setMountUserID(info.getMount_userid());
                // new Handler() binds to the calling thread's Looper, so SyncTagList must run on a
                // thread that has one. Results are delivered there, which is why the database work
                // moves to a new thread.
                SyncManager.sendRequest(context, SyncManager.Action.GET_TAG_LIST, parameters, new ResultReceiver(new Handler()){
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                       // The relink runs whatever the result code is; resultCode only decides
                       // below whether unknown tags are inserted.
                       new Thread(()->{
                           try {
                               // Waits one second before reading tags; an interrupt only cuts the
                               // wait short.
                               Thread.sleep(1000);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }
                           // Removes the note's old links first, so that afterwards the note is
                           // linked to exactly the names in tagList.
                           DBUtility.deleteTagFromNoteID(context, localNoteId);
                           ArrayList<TagInfo> tagLists = DBUtility.getTagList(context, connectionID);
                           for(String s : tagList){
                               TagInfo tagInfo = new TagInfo();
                               tagInfo.setConnectionid(connectionID);
                               tagInfo.setMount_userid(mountUserID);
                               tagInfo.setTag_id("");
                               tagInfo.setTag_name(s);
                               // The lookup relies on TagInfo equality against the stored tags for
                               // this connection; a hit swaps in the stored record so that its
                               // local tag id is the one linked.
                               if(tagLists.contains(tagInfo)) {
                                   tagInfo = tagLists.get(tagLists.indexOf(tagInfo));
                               }else if(resultCode != 0) {
                                   tagInfo.setLocalTagID(DBUtility.insertTag(context, tagInfo) + "");
                               }
                               // Links are written only when the note has a local id.
                               if(!TextUtils.isEmpty(localNoteId)) {
                                   DBUtility.insertTagNote(context, tagInfo.getLocalTagID(), localNoteId);
                               }
                           }
                           // Sends one notification after all tags are linked.
                           DBUtility.notifyNoteTable(context);
                       }).start();
                    }
                });
                break;
            }
        }
    }
}
