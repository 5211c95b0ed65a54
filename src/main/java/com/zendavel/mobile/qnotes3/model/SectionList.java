/*
 * Gson result listing a notebook's sections. The list is null when the answer has no sections key.
 */
package com.zendavel.mobile.qnotes3.model;

import java.util.ArrayList;

/**
 * A notebook's sections from the server.
 */
public class SectionList extends BaseModel {
    private ArrayList<Section> sections;

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }
}
