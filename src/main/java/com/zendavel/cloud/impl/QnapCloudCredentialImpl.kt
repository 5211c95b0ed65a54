/*
 * Asks the account service's /oauth/token endpoint for an access token. The request is a
 * form-encoded POST of the app's client id and secret plus a grant. Both public methods go through
 * token(), so a 400 or 401 reply becomes TokenExpired(qid) for the public token too. A success
 * without an access_token is reported as an error, and a body that does not parse becomes an
 * exception result.
 */
package com.zendavel.cloud.impl

import android.content.Context
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.QnapCloudApi
import com.zendavel.cloud.toCloudResult
import com.zendavel.cloud.util.ConnectUtil
import com.zendavel.cloud.util.RequestResult
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Gets access tokens from the account service's OAuth token endpoint with the app's client id and
 * secret: a public token (client_credentials) or a fresh one for a refresh token. A refused
 * refresh token (400/401) means the sign-in has expired.
 */
internal class QnapCloudCredentialImpl(
    private val context: Context,
    private val qid: String,
    private val deviceInfo: QCL_VlinkInfo,
    private val headers: Map<String, String>,
) : QnapCloudApi.Credential {

    override suspend fun getPublicToken(): CloudResult<String> = token("grant_type=client_credentials")

    override suspend fun refreshToken(refreshToken: String): CloudResult<String> =
        token("grant_type=refresh_token&refresh_token=" + encode(refreshToken))

    private suspend fun token(grant: String): CloudResult<String> {
        // The domain comes from QnapCloud.getCloudDomain for this context, and the URL fixes port
        // 443.
        val url = "https://${QnapCloud.getCloudDomain(context)}:443/oauth/token"
        val body = "client_id=${encode(deviceInfo.mAppId)}&client_secret=${encode(deviceInfo.mAppKey)}&$grant"
        // With Kotlin's map +, the right-hand entry wins, so this Content-Type replaces any
        // Content-Type in the caller's headers.
        val result = ConnectUtil.request(url, headers + mapOf("Content-Type" to "application/x-www-form-urlencoded"), body, "POST")
        return when (result) {
            is RequestResult.Success -> try {
                val accessToken = JSONObject(result.data).optString("access_token")
                // optString returns "" for a missing key, so a 2xx reply without a token becomes
                // Error(200, "", "no access token").
                if (accessToken.isEmpty()) CloudResult.Error(200, "", "no access token") else CloudResult.Success(accessToken)
            } catch (e: Exception) {
                CloudResult.Exception(e)
            }
            is RequestResult.Error ->
                if (result.httpCode == 400 || result.httpCode == 401) CloudResult.TokenExpired(qid) else result.toCloudResult()
            is RequestResult.Exception -> CloudResult.Exception(result.exception)
        }
    }

    /**
     * URLEncoder encodes for forms, turning a space into '+' and '&' into %26, so a value cannot
     * split the body into extra fields.
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
