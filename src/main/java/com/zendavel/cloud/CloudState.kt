/*
 * Sealed set of six token states, each carrying the qid of its account, so an exhaustive when must
 * handle all six.
 */
package com.zendavel.cloud

/** Where the token of a cloud account stands. */
sealed class CloudState {
    abstract val qid: String

    /**
     * time defaults to 0L when no value is given.
     */
    data class Valid(override val qid: String, val time: Long = 0L) : CloudState()
    data class Verifying(override val qid: String) : CloudState()
    data class InvalidToken(override val qid: String) : CloudState()
    data class TokenExpired(override val qid: String) : CloudState()
    data class NoNetwork(override val qid: String) : CloudState()
    data class Error(override val qid: String) : CloudState()
}
