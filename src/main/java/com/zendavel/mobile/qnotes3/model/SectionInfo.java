package com.zendavel.mobile.qnotes3.model;

/**
 * Answer of the section info request: the section.
 */
public class SectionInfo extends BaseModel {
    /**
     * Gson fills this from the section member of the answer; it stays null when that member is
     * absent.
     */
    private Section section;

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
