package com.zendavel.cloud.util

import com.fasterxml.jackson.core.type.TypeReference
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.data.CloudStorageResponse
import com.lanmetro.common.library.util.QCL_JacksonUtil
import com.lanmetro.debugtools.DebugLog
import java.net.HttpURLConnection

/**
 * A missing or invalid credential wins over the request outcome, so even a successful response
 * becomes TokenExpired.
 */
fun <T> RequestResult.toCloudResult(qid: String, credentialCb: QnapCloud.Credential?, onSuccess: (String) -> T?): CloudResult<T> {
    //Check if Access token available
    if (credentialCb == null || credentialCb.isInvalid) {
        return CloudResult.TokenExpired(qid)
    }

    return when (this) {
        is RequestResult.Success -> {
            val data = onSuccess(data)
            if (data != null) {
                CloudResult.Success(data)
            } else {
                DebugLog.log("Request success but no data")
                CloudResult.Exception(Exception("getPath request success but no data"))
            }
        }
        is RequestResult.Error -> {
            // The error body is parsed as JSON before the status is checked; a body that is not
            // JSON leaves the response null.
            val response = try {
                QCL_JacksonUtil.getJsonMapper().readValue(errorMsg?: "", object : TypeReference<CloudStorageResponse<Any>>() {})
            } catch (e: Exception) {
                DebugLog.log("error body not parsed: $e")
                null
            }
            DebugLog.log("error response: $response")
            when (httpCode) {
                // A 401 maps to InvalidToken with the credential's qid, not the qid argument.
                HttpURLConnection.HTTP_UNAUTHORIZED -> CloudResult.InvalidToken(credentialCb.qid)
                in QnapCloud.CLOUD_4XX_ERROR_RANGE,
                in QnapCloud.CLOUD_5XX_ERROR_RANGE -> CloudResult.Error(httpCode, "", response?.message ?: "")
                else -> CloudResult.Exception(Exception("Unexpected error:$this"))
            }
        }
        is RequestResult.Exception -> {
            CloudResult.Exception(exception)
        }
    }
}

/** The outcome of one HTTP request to the cloud: the body of a 200, an error status with its body, or the exception that stopped it. */
sealed class RequestResult {
    data class Success(val data: String) : RequestResult()
    data class Error(val httpCode: Int, val errorMsg: String?) : RequestResult()
    data class Exception(val exception: Throwable) : RequestResult()
}
