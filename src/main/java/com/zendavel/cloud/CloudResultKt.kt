/*
 * Turns a failed request into a cloud result chosen by HTTP code, and reads data out of any cloud
 * result.
 */
package com.zendavel.cloud

import com.zendavel.cloud.util.RequestResult

/**
 * Codes in neither QnapCloud range become a generic Error that keeps the same code and message.
 */
internal fun RequestResult.Error.toCloudResult() = when(this.httpCode) {
    in QnapCloud.CLOUD_4XX_ERROR_RANGE ->
        CloudResult.CloudHttp4xx(this.httpCode, errorMsg = this.errorMsg)
    in QnapCloud.CLOUD_5XX_ERROR_RANGE ->
        CloudResult.CloudHttp5xx(this.httpCode, errorMsg = this.errorMsg)
    else ->
        CloudResult.Error(this.httpCode, "", errorMsg = this.errorMsg)
}

/**
 * Every case other than Success, errors and token failures alike, yields null.
 */
val <T> CloudResult<T>.dataOrNull : T?
    get() = when(this) {
        is CloudResult.Success -> this.data
        else -> null
    }
