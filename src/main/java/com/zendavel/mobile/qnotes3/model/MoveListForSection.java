package com.zendavel.mobile.qnotes3.model;

import java.util.ArrayList;

/**
 * Sections a note may be moved into.
 */
public class MoveListForSection extends BaseModel {
    private ArrayList<Section> section_list;

    public ArrayList<Section> getSection_list() {
        return section_list;
    }

    public void setSection_list(ArrayList<Section> section_list) {
        this.section_list = section_list;
    }
}
