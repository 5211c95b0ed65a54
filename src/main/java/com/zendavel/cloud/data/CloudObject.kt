package com.zendavel.cloud.data

/** A file or folder in a cloud space. */
data class CloudObject(
    val id: String = "",
    val spaceId: String = "",
    val parentId: String = "",
    val name: String = "",
    val kind: Kind = Kind.FILE,
    val size: Long = 0L,
    val mime: String = "",
    val modifiedDate: Long = 0L,
    val uploadId: String = "",
) {
    /**
     * Sent to the server in lower case ("file", "folder"); see QnapCloudStorageImpl.kinds.
     */
    enum class Kind { FILE, FOLDER }
}
