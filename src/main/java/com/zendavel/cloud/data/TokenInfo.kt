package com.zendavel.cloud.data

/** The signed-in cloud account as the account service describes it. */
data class TokenInfo(
    val qid: String,
    val name: String,
    val emails: List<String>,
    val phones: List<String>,
    val userId: String,
    val site: String = "",
)
