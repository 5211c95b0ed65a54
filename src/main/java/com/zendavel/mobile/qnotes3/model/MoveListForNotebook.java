package com.zendavel.mobile.qnotes3.model;

/**
 * Notebooks a section or note may be moved into.
 */
public class MoveListForNotebook extends BaseModel {
    /**
     * Null when the answer has no notebook_list.
     */
    private Notebook[] notebook_list;

    public Notebook[] getNotebook_list() {
        return notebook_list;
    }

    public void setNotebook_list(Notebook[] notebook_list) {
        this.notebook_list = notebook_list;
    }
}
