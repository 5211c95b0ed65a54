/*
 * Turns each storage call of one account into a single HTTPS request to the storage host, and
 * turns the reply into a CloudResult. Calls that return a value go through call, which reads the
 * body as a CloudStorageResponse and keeps its data. Calls that only report completion go through
 * done, which answers true on any success. Both build the URL from the storage domain on port 443,
 * and send the default headers with a bearer token read for qid on every request. They add a JSON
 * content type only when there is a body. The helpers query, sorts, kinds and ids format
 * arguments, and spaces returned are stamped with qid.
 */
package com.zendavel.cloud.impl

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo
import com.lanmetro.common.library.util.QCL_JacksonUtil
import com.zendavel.cloud.CloudLayer
import com.zendavel.cloud.CloudResult
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.QnapCloudApi
import com.zendavel.cloud.QnapCloudCredentialModel
import com.zendavel.cloud.data.CloudObject
import com.zendavel.cloud.data.CloudObjectPath
import com.zendavel.cloud.data.CloudSort
import com.zendavel.cloud.data.CloudSpace
import com.zendavel.cloud.data.CloudStorageResponse
import com.zendavel.cloud.data.CloudSupportRegion
import com.zendavel.cloud.toCloudResult
import com.zendavel.cloud.util.ConnectUtil
import com.zendavel.cloud.util.RequestResult
import com.zendavel.cloud.util.toCloudResult
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cloud storage REST API of one account (spaces, objects, recycle bin) on the storage host:
 * paths under /v1/space and /v1/object, JSON bodies, replies in the {data, message} envelope.
 */
internal class QnapCloudStorageImpl(
    val context: Context,
    val qid: String,
    private val headers: Map<String, String>,
    private val deviceInfo: QCL_VlinkInfo,
    private val credentialModel: QnapCloudCredentialModel = QnapCloud.getCredentialModel(context),
) : QnapCloudApi.Storage {

    /**
     * The token is looked up for qid on every call rather than kept here. With no credential, the
     * bearer prefix is sent with an empty token. Map plus lets this Authorization entry replace
     * any of the same key in headers.
     */
    fun defaultHeaderMap(): Map<String, String> =
        headers + mapOf(QnapCloud.REQUEST_PROPERTY_AUTHORIZATIOIN to QnapCloud.REQUEST_PROPERTY_BEARER + (credentialModel.getCredential(qid)?.accessToken ?: ""))

    /**
     * The single place where a transport outcome becomes a CloudResult. On success, onSuccess
     * parses the body; both a null from it and a thrown parse error become CloudResult.Exception,
     * so a malformed reply never escapes as a thrown exception. An error reply is converted
     * together with the account's credential. If that lookup or conversion throws, the plain
     * conversion is used instead.
     */
    suspend fun <T> handleRequestResult(result: RequestResult, onSuccess: (String) -> CloudResult<T>?): CloudResult<T> =
        when (result) {
            is RequestResult.Success -> try {
                onSuccess(result.data) ?: CloudResult.Exception(Exception("request success but no data"))
            } catch (e: Exception) {
                CloudResult.Exception(e)
            }
            is RequestResult.Error -> try {
                result.toCloudResult<T>(qid, credentialModel.getCredentialSuspend(qid)) { null }
            } catch (e: Exception) {
                result.toCloudResult()
            }
            is RequestResult.Exception -> CloudResult.Exception(result.exception)
        }

    /**
     * Inline with reified T, so the anonymous TypeReference captures the concrete type at each
     * call site. Jackson then sees, for example, CloudStorageResponse<CloudSpace> instead of an
     * erased type. A reply whose data is null or missing ends as "request success but no data".
     */
    private suspend inline fun <reified T> call(method: String, path: String, body: JSONObject? = null): CloudResult<T> {
        val url = "https://${QnapCloud.getStorageDomain(context)}:443$path"
        // Only requests with a body get the JSON content type. Without a body, an empty string is
        // sent.
        val headerMap = if (body == null) defaultHeaderMap() else defaultHeaderMap() + mapOf("Content-Type" to "application/json")
        return handleRequestResult(ConnectUtil.request(url, headerMap, body?.toString() ?: "", method)) {
            // Only the envelope's data field becomes the result; its message is not read on
            // success.
            QCL_JacksonUtil.getJsonMapper().readValue(it, object : TypeReference<CloudStorageResponse<T>>() {}).data?.let { data -> CloudResult.Success(data) }
        }
    }

    /**
     * The reply body is never parsed; any successful request yields Success(true). Error replies
     * take the same handleRequestResult path as in call.
     */
    private suspend fun done(method: String, path: String, body: JSONObject? = null): CloudResult<Boolean> {
        val url = "https://${QnapCloud.getStorageDomain(context)}:443$path"
        val headerMap = if (body == null) defaultHeaderMap() else defaultHeaderMap() + mapOf("Content-Type" to "application/json")
        return handleRequestResult(ConnectUtil.request(url, headerMap, body?.toString() ?: "", method)) { CloudResult.Success(true) }
    }

    /**
     * Drops every pair whose value prints as empty, so an empty cursor, parent id or sort list is
     * left out. Numbers and booleans always stay, since 0 and false print as "0" and "false".
     * Values are URL-encoded as UTF-8 but names are not. Example: cursor "", offset 0, limit 50
     * gives "?offset=0&limit=50"; with every value empty the result is a bare "?".
     */
    private fun query(vararg params: Pair<String, Any>): String =
        params.filter { it.second.toString().isNotEmpty() }
            .joinToString("&", prefix = "?") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }

    /**
     * A descending field gets a leading "-". Example: "name" ascending then "size" descending
     * gives "name,-size", which query then encodes.
     */
    private fun sorts(sortList: List<CloudSort>) = sortList.joinToString(",") { (if (it.ascending) "" else "-") + it.field }

    /**
     * Enum names are lowercased and joined with commas. An empty list gives "", which query leaves
     * out.
     */
    private fun kinds(kindList: List<CloudObject.Kind>) = kindList.joinToString(",") { it.name.lowercase() }

    /**
     * Batch endpoints take the ids as a JSON array in the body.
     */
    private fun ids(objectIdList: List<String>) = JSONArray(objectIdList)

    /**
     * Only a successful result is stamped with the account's qid.
     */
    override suspend fun getSpace(spaceId: String): CloudResult<CloudSpace> =
        call<CloudSpace>("GET", "/v1/space/$spaceId").also { if (it is CloudResult.Success) it.data.qid = qid }

    /**
     * Every space in the returned page carries the account's qid.
     */
    override suspend fun getSpaceLayer(cursor: String, offset: Int, limit: Int, sortList: List<CloudSort>): CloudResult<out CloudLayer<CloudSpace>> =
        call<CloudLayer<CloudSpace>>("GET", "/v1/space" + query("cursor" to cursor, "offset" to offset, "limit" to limit, "sort" to sorts(sortList)))
            .also { if (it is CloudResult.Success) it.data.list.forEach { space -> space.qid = qid } }

    override suspend fun getPath(objectId: String): CloudResult<CloudObjectPath> = call("GET", "/v1/object/$objectId/path")

    /**
     * Unlike the space listing, no limit is sent here. Empty parentId or cursor values are left
     * out of the query.
     */
    override suspend fun getObjectLayer(spaceId: String, parentId: String, cursor: String, offset: Int, sortList: List<CloudSort>, kindList: List<CloudObject.Kind>): CloudResult<out CloudLayer<CloudObject>> =
        call<CloudLayer<CloudObject>>("GET", "/v1/space/$spaceId/object" + query("parent_id" to parentId, "cursor" to cursor, "offset" to offset, "sort" to sorts(sortList), "kind" to kinds(kindList)))

    /**
     * All keywords go in one keyword parameter, separated by spaces, which URLEncoder sends as
     * "+". recycled is always sent as "true" or "false".
     */
    override suspend fun searchObjects(spaceId: String, keywords: List<String>, parentId: String, cursor: String, offset: Int, isRecycled: Boolean, sortList: List<CloudSort>, kindList: List<CloudObject.Kind>): CloudResult<out CloudLayer<CloudObject>> =
        call<CloudLayer<CloudObject>>("GET", "/v1/space/$spaceId/search" + query("keyword" to keywords.joinToString(" "), "parent_id" to parentId, "cursor" to cursor, "offset" to offset, "recycled" to isRecycled, "sort" to sorts(sortList), "kind" to kinds(kindList)))

    override suspend fun supportRegion(): CloudResult<CloudSupportRegion> = call("GET", "/v1/region")

    /**
     * show_ver is always sent. An empty spaceId or verId is dropped from the query.
     */
    override suspend fun getObject(objectId: String, spaceId: String, verId: String, isShowVer: Boolean): CloudResult<CloudObject> =
        call("GET", "/v1/object/$objectId" + query("space_id" to spaceId, "ver_id" to verId, "show_ver" to isShowVer))

    /**
     * The kind is lowercased the same way kinds does it. Every field, part_size included, is sent
     * whether or not multipart is set.
     */
    override suspend fun createObject(spaceId: String, parentId: String, name: String, kind: CloudObject.Kind, size: Long, mime: String, modifiedDate: Long, isMultiPart: Boolean, multiPartSize: Long): CloudResult<CloudObject> =
        call("POST", "/v1/space/$spaceId/object", JSONObject().put("parent_id", parentId).put("name", name).put("kind", kind.name.lowercase())
            .put("size", size).put("mime", mime).put("modified_date", modifiedDate).put("multipart", isMultiPart).put("part_size", multiPartSize))

    /**
     * Unlike query parameters, empty strings are sent in the body as they are. metaData becomes a
     * nested JSON object.
     */
    override suspend fun updateObject(objectId: String, spaceId: String, newName: String, toParentId: String, mimeType: String, metaData: Map<String, String>): CloudResult<CloudObject> =
        call("PATCH", "/v1/object/$objectId", JSONObject().put("space_id", spaceId).put("name", newName).put("parent_id", toParentId).put("mime", mimeType).put("metadata", JSONObject(metaData)))

    override suspend fun deleteObject(objectId: String, verId: String): CloudResult<Boolean> = done("DELETE", "/v1/object/$objectId" + query("ver_id" to verId))

    /**
     * A batch delete is a POST to the space, since the ids travel in the body.
     */
    override suspend fun deleteObjects(spaceId: String, objectIdList: List<String>): CloudResult<Boolean> =
        done("POST", "/v1/space/$spaceId/object/delete", JSONObject().put("ids", ids(objectIdList)))

    override suspend fun copyObject(objectId: String, newName: String, toParentId: String, toSpaceId: String): CloudResult<CloudObject> =
        call("POST", "/v1/object/$objectId/copy", JSONObject().put("name", newName).put("parent_id", toParentId).put("space_id", toSpaceId))

    /**
     * The source space is in the path; the destination parent and space are in the body.
     */
    override suspend fun copyObjects(objectIdList: List<String>, fromSpaceId: String, toParentId: String, toSpaceId: String): CloudResult<Boolean> =
        done("POST", "/v1/space/$fromSpaceId/object/copy", JSONObject().put("ids", ids(objectIdList)).put("parent_id", toParentId).put("space_id", toSpaceId))

    /**
     * The destination space is in the path and only the parent id is in the body. No source space
     * is sent.
     */
    override suspend fun moveObjects(objectIdList: List<String>, toParentId: String, toSpaceId: String): CloudResult<Boolean> =
        done("POST", "/v1/space/$toSpaceId/object/move", JSONObject().put("ids", ids(objectIdList)).put("parent_id", toParentId))

    override suspend fun recycleObject(objectId: String): CloudResult<Boolean> = done("POST", "/v1/object/$objectId/recycle")

    override suspend fun recycleObjects(objectIdList: List<String>, spaceId: String): CloudResult<Boolean> =
        done("POST", "/v1/space/$spaceId/object/recycle", JSONObject().put("ids", ids(objectIdList)))

    override suspend fun updateSpace(spaceId: String, newName: String): CloudResult<CloudSpace> = updateSpaceRequest(spaceId, newName)

    override suspend fun recoverObject(objectId: String): CloudResult<Boolean> = done("POST", "/v1/object/$objectId/recover")

    override suspend fun recoverObjects(objectIdList: List<String>, spaceId: String): CloudResult<Boolean> =
        done("POST", "/v1/space/$spaceId/object/recover", JSONObject().put("ids", ids(objectIdList)))

    override suspend fun clearRecycleBin(spaceId: String): CloudResult<Boolean> = done("DELETE", "/v1/space/$spaceId/recyclebin")

    /**
     * The etags go as a JSON array in the order given. The finished object is returned.
     */
    override suspend fun completeUpload(objectId: String, uploadId: String, etagList: List<String>): CloudResult<CloudObject> =
        call("POST", "/v1/object/$objectId/upload/complete", JSONObject().put("upload_id", uploadId).put("etags", JSONArray(etagList)))

    override suspend fun abortUpload(objectId: String): CloudResult<Boolean> = done("DELETE", "/v1/object/$objectId/upload")

    override suspend fun getRecycleBin(spaceId: String, cursor: String, offset: Int, sortList: List<CloudSort>, kindList: List<CloudObject.Kind>): CloudResult<out CloudLayer<CloudObject>> =
        call<CloudLayer<CloudObject>>("GET", "/v1/space/$spaceId/recyclebin" + query("cursor" to cursor, "offset" to offset, "sort" to sorts(sortList), "kind" to kinds(kindList)))
}
