package com.lanmetro.common.library.sdcard;

import android.net.Uri;

/** A folder tree that the user granted through the storage access framework. */
public class QCL_ExternalStoragePermissionInfo {
    /** The tree's path, ending in "/". */
    public String mAbsolutePath = "";
    /**
     * Null until set; findDocument then finds nothing.
     */
    public Uri mTreeUri = null;
}
