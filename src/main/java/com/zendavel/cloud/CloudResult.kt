package com.zendavel.cloud

/**
 * Wrapper for data provided from the QNAP Cloud
 */
sealed class CloudResult<out R> {

    /**
     * The request is successfully completed and [data] is the response data
     */
    data class Success<out T>(val data: T): CloudResult<T>()

    /**
     * The request is failed and below data contains information about cloud error and http Code
     */
    data class Error(
        val httpCode: Int,
        val code: String,
        val errorMsg: String? = null,
        val multiOpErrors: List<MultiOperationError>? = null) : CloudResult<Nothing>()

    /**
     * The request is finished and the received HTTP code is 4xx
     */
    data class CloudHttp4xx(val httpCode: Int, val errorMsg: String? = null) : CloudResult<Nothing>()

    /**
     * The request is finished and the received HTTP code is 5xx
     */
    data class CloudHttp5xx(val httpCode: Int, val errorMsg: String? = null) : CloudResult<Nothing>()

    /**
     * The request is finished and an exception occur when request the cloud. The detail is in [e]
     */
    data class Exception(val e: Throwable) : CloudResult<Nothing>()

    /**
     * The API requires a valid token but the tokens are all expired
     */
    data class TokenExpired(val qid:String) : CloudResult<Nothing>()

    /**
     * The API requires a valid token but the tokens are invalid
     */
    data class InvalidToken(val qid:String) : CloudResult<Nothing>()
}
