/*
 * Implements the account query of the common cloud API. tokenInfo fetches the signed-in user for
 * one qid on the IO dispatcher and sends the shared headers plus a bearer header built from the
 * access token that the credential model holds for that qid. The device's mFetchQidInfoVerion
 * picks both the endpoint and the parser: 2 and above use the v1.2 me endpoint with
 * parseV1_2MeInfoJson, and lower values use tokeninfo with parseTokenInfoJson. Request failures
 * and parse exceptions come back as CloudResult values instead of being thrown.
 */
package com.zendavel.cloud.impl

import android.content.Context
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.QnapCloudApi
import com.zendavel.cloud.QnapCloudCredentialModel
import com.zendavel.cloud.data.TokenInfo
import com.zendavel.cloud.toCloudResult
import com.zendavel.cloud.util.ConnectUtil
import com.zendavel.cloud.util.RequestResult
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo
import com.lanmetro.debugtools.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The credential model is read again on every tokenInfo call, so a token that is updated in it is
 * used by the next request.
 */
internal class QnapCloudCommonApiImpl(
    private val context: Context,
    private val qid: String,
    private val cloudCommonHeaderProperties: Map<String, String>,
    private val deviceInfo: QCL_VlinkInfo,
    private val credentialModel: QnapCloudCredentialModel = QnapCloud.getCredentialModel(context)
): QnapCloudApi.Common {
    override suspend fun tokenInfo(): CloudResult<TokenInfo> = withContext(Dispatchers.IO) {
        val urlName: String
        if (deviceInfo.mFetchQidInfoVerion >= 2) {
            urlName = "https://${QnapCloud.getCloudDomain(context)}:443/v1.2/me"
        }else{
            urlName = "https://${QnapCloud.getCloudDomain(context)}:443/oauth/tokeninfo"
        }
        // Map plus lets right-hand entries win, so this Authorization replaces any Authorization
        // entry already in the common headers.
        val urlConnHeader = cloudCommonHeaderProperties + mapOf(
            "Authorization" to "Bearer ${credentialModel.getCredential(qid)?.accessToken}"
        )
        val result = ConnectUtil.request(urlName, urlConnHeader)
        when(result){
            is RequestResult.Success -> {
                // Logging and parsing both sit inside this try, so malformed JSON or a missing
                // required key becomes CloudResult.Exception.
                try {
                    DebugLog.log(result.data)
                    if (deviceInfo.mFetchQidInfoVerion < 2) {
                        val tokenInfo = parseTokenInfoJson(result.data)
                        // A legacy reply with neither an email nor a user_id gives an empty qid,
                        // which is reported as an error carrying 200 even though the request
                        // itself succeeded.
                        if (tokenInfo.qid.isNotEmpty()) {
                            return@withContext CloudResult.Success(tokenInfo)
                        } else {
                            return@withContext CloudResult.Error(200, "Error unhandled")
                        }
                    } else {
                        val ret = parseV1_2MeInfoJson(result.data)
                        return@withContext when (ret.first) {
                            0 -> {
                                // When the code is 0 but user_id is missing, the parser returns
                                // null, so this !! throws and the catch below reports
                                // CloudResult.Exception.
                                val tokenInfo = ret.second!!
                                CloudResult.Success(tokenInfo)
                            }
                            // server code for a token that is no longer accepted
                            1013001 -> {
                                CloudResult.InvalidToken(qid)
                            }
                            else -> {
                                CloudResult.Error(200, "Error unhandled")
                            }
                        }
                    }
                } catch (e: Exception) {
                    return@withContext CloudResult.Exception(e)
                }
            }
            is RequestResult.Error -> {
                return@withContext result.toCloudResult()
            }
            is RequestResult.Exception -> {
                return@withContext CloudResult.Exception(result.exception)
            }
        }
    }

    /**
     * Parses the legacy reply, where the profile sits under user and user_id sits at the top
     * level. display_name is required, while email and phone are optional single values. The qid
     * takes the email first and then the user_id: with an email E it is E, and without one but
     * with user_id u1 it is u1.
     */
    private fun parseTokenInfoJson(jsonString: String): TokenInfo {
        val resultLayerJsonObj = JSONObject(jsonString)
        val resultContentObj = resultLayerJsonObj.getJSONObject("user")
        val emails = if(resultContentObj.has("email"))listOf(resultContentObj.getString("email")) else emptyList()
        val phones = if (resultContentObj.has("phone")) listOf(resultContentObj.getString("phone")) else emptyList()
        val name = resultContentObj.getString("display_name")
        val userId = if (resultLayerJsonObj.has("user_id")) resultLayerJsonObj.getString("user_id") else ""
        val qid = when {
            emails.isNotEmpty() -> emails.first()
            userId.isNotEmpty() -> userId
            else -> ""
        }
        return TokenInfo(qid, name, emails, phones, userId)
    }

    /**
     * Returns the server code, plus a TokenInfo only when the code is 0 and the result has a
     * non-empty user_id. That user_id fills both the qid and the userId, unlike the legacy parser,
     * which prefers the email.
     */
    private fun parseV1_2MeInfoJson(jsonString: String): Pair<Int, TokenInfo?> {
        val resultLayerJsonObj = JSONObject(jsonString)
        val errorCode = resultLayerJsonObj.getInt("code")
        val emails = ArrayList<String>()
        val phones = ArrayList<String>()

        if(errorCode == 0){
            val resultContentObj = resultLayerJsonObj.getJSONObject("result")
            if (resultContentObj.has("emails")) {
                // Reading the field with getString and reparsing it accepts either a nested array
                // or a string that holds array JSON.
                val emailArray = JSONArray(resultContentObj.getString("emails"))
                for (i in 0 until emailArray.length()) {
                    val emailObj = emailArray.getJSONObject(i)
                    // An entry without an email key adds an empty string, so the list keeps one
                    // slot per array element. Phones below follow the same rule.
                    emails.add(
                        if (emailObj.has("email")) emailObj.getString("email") else ""
                    )
                }
            }

            if (resultContentObj.has("phones")) {
                val phoneArray = JSONArray(resultContentObj.getString("phones"))
                for (i in 0 until phoneArray.length()) {
                    val phoneObj = phoneArray.getJSONObject(i)
                    phones.add(
                        if (phoneObj.has("number")) phoneObj.getString("number") else ""
                    )
                }
            }

            val name = if (resultContentObj.has("display_name")) resultContentObj.getString("display_name") else ""
            val userId = if (resultContentObj.has("user_id")) resultContentObj.getString("user_id") else ""
            val site = if (resultContentObj.has("site")) resultContentObj.getString("site") else ""
            return if (userId.isEmpty()) {
                Pair(errorCode, null)
            } else {
                Pair(errorCode, TokenInfo(userId, name, emails, phones, userId, site))
            }
        }else{
            return Pair(errorCode, null)
        }
    }

    override suspend fun myDevices(): CloudResult<out List<CloudDeviceInfo>> {
        TODO("Not yet implemented")
    }

    override suspend fun sharedDevices(): CloudResult<out List<CloudDeviceInfo>>  {
        TODO("Not yet implemented")
    }

    override suspend fun organizationDevices(): CloudResult<out List<CloudDeviceInfo>>  {
        TODO("Not yet implemented")
    }

}
