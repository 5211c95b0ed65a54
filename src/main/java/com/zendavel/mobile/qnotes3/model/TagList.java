package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;

/**
 * This <code>TagList</code> is created for getting tag details in a list.
 */
public class TagList extends BaseModel {

    /**
     * The JSON key tag_list maps to this array; it stays null when the response omits it.
     */
    @SerializedName("tag_list")
    private TagInfo[] tagLists;

    public TagInfo[] getTagLists() {
        return tagLists;
    }

    public void setTagLists(TagInfo[] tagLists) {
        this.tagLists = tagLists;
    }
}
