/*
 * Builds four static lookup tables once, at class load, each mapping an extension to a single kind
 * name.
 */
package com.lanmetro.common.library.datastruct;

import java.util.HashMap;

/** File extensions (lower case) of each media kind, each mapped to its kind name. */
public class QCL_FileListDefineValue {
    /**
     * Keys are lower case only and HashMap lookups are case-sensitive, so "JPG" finds nothing
     * unless the caller lowercases it first.
     */
    public static final HashMap<String, String> PHOTO_TYPE_LIST = map("photo",
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff");
    public static final HashMap<String, String> VIDEO_TYPE_LIST = map("video",
            "mp4", "m4v", "mov", "avi", "mkv", "wmv", "3gp", "mpg", "mpeg", "ts", "webm", "flv");
    public static final HashMap<String, String> AUDIO_TYPE_LIST = map("audio",
            "mp3", "m4a", "aac", "wav", "flac", "ogg", "wma", "ape", "aiff");
    public static final HashMap<String, String> DOCUMENT_TYPE_LIST = map("document",
            "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "rtf", "html", "htm");

    /**
     * Puts every given extension as a key with the same kind value; no extensions gives an empty
     * map.
     */
    private static HashMap<String, String> map(String type, String... extensions) {
        HashMap<String, String> result = new HashMap<>();
        for (String extension : extensions) result.put(extension, type);
        return result;
    }
}
