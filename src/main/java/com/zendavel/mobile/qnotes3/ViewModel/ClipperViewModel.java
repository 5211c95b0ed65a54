/*
 * Holds a tag list for a clipper screen and writes the chosen notebook and section into the
 * clip-path object that AppController shares. getNotebookList and getSectionList have empty
 * bodies.
 */
package com.zendavel.mobile.qnotes3.ViewModel;

import android.content.Context;

import com.zendavel.mobile.qnotes3.application.AppController;

public class ClipperViewModel {
    private static String TAG = ClipperViewModel.class.getSimpleName();
    Context mContext;

    public ClipperViewModel(Context context) {
        mContext = context;
    }

    public interface View {
        void setTagList(String[] tagList);
    }

    String[] tagList;

    public String[] getTagList() {
        return tagList;
    }

    public void setTagList(String[] tagList) {
        this.tagList = tagList;
    }

    /**
     * Writes all four values into the one clip-path instance held by AppController, so every other
     * reader of that instance sees them.
     */
    public void updateClipPath(String nbID, String secID, String nbName, String secName){
        AppController.getInstance().getClipPathInstance().setClipNbID(nbID);
        AppController.getInstance().getClipPathInstance().setClipNbName(nbName);
        AppController.getInstance().getClipPathInstance().setClipSecID(secID);
        AppController.getInstance().getClipPathInstance().setClipSecName(secName);
    }

    public void getNotebookList(){
    }

    public void getSectionList(int nbPosition){
    }

}
