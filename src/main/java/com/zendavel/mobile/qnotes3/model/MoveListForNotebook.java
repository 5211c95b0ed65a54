package com.zendavel.mobile.qnotes3.model;

import java.util.ArrayList;

/**
 * Notebooks a section or note may be moved into.
 */
public class MoveListForNotebook extends BaseModel {
    private ArrayList<Notebook> notebook_list;

    public ArrayList<Notebook> getNotebook_list() {
        return notebook_list;
    }

    public void setNotebook_list(ArrayList<Notebook> notebook_list) {
        this.notebook_list = notebook_list;
    }
}
