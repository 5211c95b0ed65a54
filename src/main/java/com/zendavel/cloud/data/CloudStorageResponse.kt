package com.zendavel.cloud.data

/** The envelope of a cloud storage reply: its data, or a message when it failed. */
data class CloudStorageResponse<T>(val data: T? = null, val message: String? = null)
