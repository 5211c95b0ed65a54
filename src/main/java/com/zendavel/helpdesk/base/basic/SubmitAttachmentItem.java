package com.zendavel.helpdesk.base.basic;

import android.net.Uri;

/**
 * A file to send with a ticket or a reply. fileName may be empty; then the last part of filePath
 * names it.
 */
public class SubmitAttachmentItem {
    public String fileName = "";
    public Uri filePath = null;

    /**
     * For an empty fileName and a path ending in "/docs/report.pdf" this gives "report.pdf"; with
     * neither set, "".
     */
    public String getDisplayName() {
        if (fileName != null && !fileName.isEmpty()) {
            return fileName;
        }
        if (filePath != null && filePath.getLastPathSegment() != null) {
            return filePath.getLastPathSegment();
        }
        return "";
    }
}
