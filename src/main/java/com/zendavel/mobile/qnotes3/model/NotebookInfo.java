package com.zendavel.mobile.qnotes3.model;

/**
 * Answer of the notebook info request: the notebook.
 */
public class NotebookInfo extends BaseModel {
    /**
     * Gson fills this from the notebook member of the answer; it stays null when the answer has
     * none.
     */
    private Notebook notebook;

    public Notebook getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
    }
}
