package com.zendavel.mobile.qnotes3.model;

/**
 * Sections a note may be moved into.
 */
public class MoveListForSection extends BaseModel {
    /**
     * Null when the answer has no section_list.
     */
    private Section[] section_list;

    public Section[] getSection_list() {
        return section_list;
    }

    public void setSection_list(Section[] section_list) {
        this.section_list = section_list;
    }
}
