/*
 * Sends a PATCH to the space endpoint for spaceId on the storage domain, with a JSON body that
 * carries the new name. The reply goes to handleRequestResult, and the parser turns the reply into
 * a CloudSpace tagged with this instance's qid.
 */
package com.zendavel.cloud.impl

import com.fasterxml.jackson.core.type.TypeReference
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.data.CloudSpace
import com.zendavel.cloud.data.CloudStorageResponse
import com.zendavel.cloud.util.ConnectUtil
import com.lanmetro.common.library.util.QCL_JacksonUtil
import com.lanmetro.debugtools.DebugLog
import org.json.JSONObject

internal suspend fun QnapCloudStorageImpl.updateSpaceRequest(spaceId:String, newName:String): CloudResult<CloudSpace> {
    val path = "/v1/space/${spaceId}"
    val url = "https://${QnapCloud.getStorageDomain(context)}:443${path}"
    val paramObj = JSONObject()

    // An empty newName leaves the body as {}, so the PATCH is sent with no name field.
    if(newName.isNotEmpty()) paramObj.put("name",newName)

    val parameter = paramObj.toString()
    DebugLog.log("patchObject url:"+url)
    //create header map
    val headerMap = defaultHeaderMap()+mapOf("Content-Type" to "application/json")

    val result = ConnectUtil.request(url, headerMap, parameter, "PATCH")
    return handleRequestResult(result) {
        // A response whose data is null makes this parser return null instead of a Success.
        QCL_JacksonUtil.getJsonMapper().readValue(it, object : TypeReference<CloudStorageResponse<CloudSpace>>() {}).data?.let { data ->
            data.qid = this@updateSpaceRequest.qid
            CloudResult.Success(data)
        }
    }
}
