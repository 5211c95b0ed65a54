package com.zendavel.cloud.data

/** A storage space of a cloud account; qid is the account it was fetched for. */
data class CloudSpace(
    var qid: String = "",
    val id: String = "",
    val name: String = "",
    val region: String = "",
    val used: Long = 0L,
    val quota: Long = 0L,
)
