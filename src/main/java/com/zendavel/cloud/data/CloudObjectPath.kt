package com.zendavel.cloud.data

/** The folders from a space's root down to an object. */
data class CloudObjectPath(val path: List<CloudObject> = emptyList())
