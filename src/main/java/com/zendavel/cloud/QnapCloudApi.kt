/*
 * Declares the client contract for the cloud service, split into three facets: account and device
 * queries, token issue and refresh, and storage of spaces and objects. Every call is a suspend
 * function that returns a CloudResult, so callers run it from a coroutine and branch on the
 * result. All and AllWithoutCredential merge the facets in two ways, by inheritance and by
 * exposing each facet as a property, so a caller can pass one object around or hand out a single
 * facet.
 */
package com.zendavel.cloud

import com.zendavel.cloud.data.CloudObject
import com.zendavel.cloud.data.CloudObjectPath
import com.zendavel.cloud.data.CloudSort
import com.zendavel.cloud.data.CloudSpace
import com.zendavel.cloud.data.CloudSupportRegion
import com.zendavel.cloud.data.TokenInfo
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo

interface QnapCloudApi  {


    interface Common {
        suspend fun tokenInfo(): CloudResult<TokenInfo>

        /**
         * The out projection lets an implementation return a result typed on any subtype of List
         * without casting.
         */
        suspend fun myDevices(): CloudResult<out List<CloudDeviceInfo>>

        suspend fun sharedDevices(): CloudResult<out List<CloudDeviceInfo>>

        suspend fun organizationDevices(): CloudResult<out List<CloudDeviceInfo>>

    }
    interface Credential {
        suspend fun getPublicToken(): CloudResult<String>
        suspend fun refreshToken(refreshToken: String): CloudResult<String>
    }

    interface Storage {
        suspend fun getSpace(spaceId: String): CloudResult<CloudSpace>
        /**
         * Only this listing takes an explicit limit, which defaults to 100. The other paging
         * arguments default to an empty cursor, offset 0 and no sort entries.
         */
        suspend fun getSpaceLayer(
            cursor: String = "",
            offset: Int = 0,
            limit: Int = 100,
            sortList: List<CloudSort> = emptyList(),
        ): CloudResult<out CloudLayer<CloudSpace>>

        suspend fun getPath(objectId: String): CloudResult<CloudObjectPath>
        suspend fun getObjectLayer(
            spaceId: String,
            parentId: String = "",
            cursor: String = "",
            offset: Int = 0,
            sortList: List<CloudSort> = emptyList(),
            kindList: List<CloudObject.Kind> = emptyList(),
        ): CloudResult<out CloudLayer<CloudObject>>

        /**
         * Takes the same paging, sort and kind arguments as getObjectLayer, plus the keyword list
         * and an isRecycled flag that defaults to false.
         */
        suspend fun searchObjects(
            spaceId: String,
            keywords: List<String>,
            parentId: String = "",
            cursor: String = "",
            offset: Int = 0,
            isRecycled: Boolean = false,
            sortList: List<CloudSort> = emptyList(),
            kindList: List<CloudObject.Kind> = emptyList(),
        ): CloudResult<out CloudLayer<CloudObject>>

        suspend fun supportRegion(): CloudResult<CloudSupportRegion>
        suspend fun getObject(objectId: String, spaceId: String, verId: String = "", isShowVer: Boolean = false): CloudResult<CloudObject>
        /**
         * Only spaceId, name and kind have no default. size, modifiedDate and multiPartSize
         * default to -1L, and the string arguments default to empty.
         */
        suspend fun createObject(spaceId: String, parentId: String = "", name: String, kind: CloudObject.Kind, size: Long = -1L, mime: String = "", modifiedDate: Long = -1L, isMultiPart: Boolean = false, multiPartSize: Long = -1L): CloudResult<CloudObject>
        suspend fun updateObject(objectId: String, spaceId: String, newName: String = "", toParentId: String = "", mimeType: String = "", metaData: Map<String, String> = emptyMap()): CloudResult<CloudObject>
        /**
         * The single-object delete, recycle and recover calls take no spaceId, while their list
         * variants require one.
         */
        suspend fun deleteObject(objectId: String, verId: String = ""): CloudResult<Boolean>
        suspend fun deleteObjects(spaceId: String, objectIdList: List<String>): CloudResult<Boolean>
        suspend fun copyObject(objectId: String, newName: String, toParentId: String, toSpaceId: String): CloudResult<CloudObject>
        suspend fun copyObjects(objectIdList: List<String>, fromSpaceId: String, toParentId: String, toSpaceId: String): CloudResult<Boolean>
        suspend fun moveObjects(objectIdList: List<String>, toParentId: String, toSpaceId: String): CloudResult<Boolean>
        suspend fun recycleObject(objectId: String): CloudResult<Boolean>
        suspend fun recycleObjects(objectIdList: List<String>, spaceId: String): CloudResult<Boolean>
        suspend fun updateSpace(spaceId: String, newName: String = ""): CloudResult<CloudSpace>
        suspend fun recoverObject(objectId: String): CloudResult<Boolean>
        suspend fun recoverObjects(objectIdList: List<String>, spaceId: String): CloudResult<Boolean>
        suspend fun clearRecycleBin(spaceId: String): CloudResult<Boolean>
        suspend fun completeUpload(objectId: String, uploadId: String = "", etagList: List<String> = emptyList()): CloudResult<CloudObject>

        suspend fun abortUpload(objectId: String): CloudResult<Boolean>
        suspend fun getRecycleBin(spaceId: String, cursor: String = "", offset: Int = 0, sortList: List<CloudSort> = emptyList(), kindList: List<CloudObject.Kind> = emptyList()): CloudResult<out CloudLayer<CloudObject>>

    }

    /**
     * An implementation may delegate each inherited group to the object held in the matching
     * property.
     */
    interface All: Common, Credential, Storage {
        val storage: Storage
        val common: Common
        val credential: Credential
    }

    /**
     * Has the same shape as All but without the Credential facet, so holders of this type cannot
     * issue or refresh tokens through it.
     */
    interface AllWithoutCredential: Common, Storage {
        val storage: Storage
        val common: Common
    }
}
