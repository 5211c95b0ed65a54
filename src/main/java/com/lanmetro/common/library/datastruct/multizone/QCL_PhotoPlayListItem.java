package com.lanmetro.common.library.datastruct.multizone;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;

/** One item of a render device's photo play list. */
public class QCL_PhotoPlayListItem {
    private QCL_MediaEntry mediaEntry = null;

    /**
     * May return null, because the field starts null and nothing here sets it.
     */
    public QCL_MediaEntry getMediaEntry() {
        return mediaEntry;
    }
}
