/*
 * Picks cloud host names by site and region, reads stored or public account tokens, and hands out
 * cached API wrappers per account id. The companion holds process-wide state: one lazily created
 * credential model shared by all callers, plus host and header constants. Each instance lazily
 * builds its device info and common request headers on the first getApi call and passes them to
 * every wrapper it creates. Wrappers sit in a map of soft references keyed by qid, so a wrapper
 * cleared by the garbage collector is rebuilt on the next call.
 */
package com.zendavel.cloud

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.zendavel.cloud.impl.QnapCloudCredentialModelImpl
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo
import com.lanmetro.common.library.login.QCL_CloudUtil
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil
import com.lanmetro.common.library.util.QCL_VlinkInfoHelper
import com.lanmetro.debugtools.DebugLog
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_AnalyticsHelper
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  This is a basic Qnap Cloud delegator,
 *  will manage all cloud apis.
 * */
class QnapCloud (private val context: Context) {
    /**
     * Tokens for one account, where an empty qid marks public access; for example Credential("",
     * "abc", "") is public but not invalid, since it still has an access token.
     */
    data class Credential(val qid: String = "", val accessToken: String, val refreshToken: String) {
        val isPublic get() =  qid.isEmpty()
        /**
         * Invalid only when both tokens are empty, so a credential holding only a refresh token
         * still counts as usable.
         */
        val isInvalid get() =  accessToken.isEmpty() && refreshToken.isEmpty()
    }
    companion object {
        const val VLINK_PORT = "443"
        private const val VLINK_MY_DEVICE_LIST = "/v1.2/device?"

        // Cloud backend site
        private const val ACCOUNT_HOST_DEV_SITE = "auth.dev.myqnapcloud.io"
        private const val ACCOUNT_HOST_DEV_SITE_CHINA = "auth.api.dev.myqnapcloud.cn"
        private const val ACCOUNT_HOST_QA_SITE = "auth.qa-nr.myqnapcloud.io"
        private const val ACCOUNT_HOST_QA_SITE_CHINA = "auth.api.qa-nr.myqnapcloud.cn"
        private const val ACCOUNT_HOST_PRODUCTION_SITE = "auth.myqnapcloud.io"
        private const val ACCOUNT_HOST_PRODUCTION_SITE_CHINA = "auth.api.myqnapcloud.cn"
        private const val ACCOUNT_HOST_ALPHA_SITE = "auth.alpha.myqnapcloud.io"
        private const val ACCOUNT_HOST_ALPHA_SITE_CHINA = "auth.api.alpha.myqnapcloud.cn"

        private const val VLINK_HOST_DEV_SITE = "core2.dev.myqnapcloud.io"
        private const val VLINK_HOST_DEV_SITE_CHINA = "core2.api.dev.myqnapcloud.cn"
        private const val VLINK_HOST_QA_SITE = "core2.qa-nr.myqnapcloud.io"
        private const val VLINK_HOST_QA_SITE_CHINA = "core2.api.qa-nr.myqnapcloud.cn"
        private const val VLINK_HOST_PRODUCTION_SITE = "core2.myqnapcloud.io"
        private const val VLINK_HOST_PRODUCTION_SITE_CHINA = "core2.api.myqnapcloud.cn"
        private const val VLINK_HOST_ALPHA_SITE = "core2.alpha.myqnapcloud.io"
        private const val VLINK_HOST_ALPHA_SITE_CHINA = "core2.api.alpha.myqnapcloud.cn"

        private const val STORAGE_HOST_PRODUCTION_SITE = "q2.myqnapcloud.io"
        private const val STORAGE_HOST_ALPHA_SITE = "q2.alpha.myqnapcloud.io"

        // private value
        private var instance:QnapCloudCredentialModel?=null
        /**
         * Both ranges are inclusive, so 417 is treated as a 4xx error but 418 is not.
         */
        val CLOUD_4XX_ERROR_RANGE = 400..417
        val CLOUD_5XX_ERROR_RANGE = 500..510

        // http properties
        private const val REQUEST_PROPERTY_TIMESTAMP = "X-QNAP-TIME"
        private const val REQUEST_PROPERTY_CHECKSUM = "X-QNAP-CHECK"
        private const val REQUEST_PROPERTY_FIRMWARE_VERSION = "X-QNAP-FIRMWARE"
        private const val REQUEST_PROPERTY_DEVICE_HARDWARE_ID = "X-QNAP-DIGEST"

        private const val REQUEST_PROPERTY_DEVICE_MODEL = "X-QNAP-MODEL"
        private const val REQUEST_PROPERTY_APP_VER = "X-QNAP-APP-VER"
        private const val REQUEST_PROPERTY_DEVICE_NAME = "X-QNAP-DEVICE-HOSTNAME"
        private const val REQUEST_PROPERTY_APP_ID = "X-QNAP-APP-ID"
        const val REQUEST_PROPERTY_AUTHORIZATIOIN = "Authorization"
        const val REQUEST_PROPERTY_BEARER = "Bearer "

        const val STORAGE_404_RESOURCE_NOT_FOUND = 404

        // storage custom error code
        const val STORAGE_400_CLIENT_ERROR = 400
        const val STORAGE_ERROR_QUOTA_NOT_ENOUGH = "space_quota_not_enough"
        const val STORAGE_MULTI_OPERATION_ERROR = "multi_operation_error"

        /**
         *  Used to get singleton instance for QnapCloudCredentialModel,
         *  so the credential information can be shared
         *
         *  @param ctx:you could pass application context
         *  @return QnapCloudCredentialModel instance
         * */
        fun getCredentialModel(ctx: Context): QnapCloudCredentialModel =
            with(instance){
                // The first call creates the model with that call's context, and every later call
                // returns the same object and ignores its context.
                this?: QnapCloudCredentialModelImpl(ctx).also { instance = it }
            }

        /**
         *  Used to get current cloud domain url by site and region
         *
         *  @param context:you could pass application context
         *  @param site: used to get specific site url
         *  @return current site URL
         * */
        fun getCloudDomain(context: Context, site: Int = 3): String  =
            when(site){
                // Site 0 selects dev hosts, 1 QA, 2 alpha and 3 (the default) production, each
                // with a separate host for China; any other value throws.
                0 -> if(QCL_RegionUtil.isInChina(context)) ACCOUNT_HOST_DEV_SITE_CHINA else ACCOUNT_HOST_DEV_SITE
                1 -> if(QCL_RegionUtil.isInChina(context))ACCOUNT_HOST_QA_SITE_CHINA else ACCOUNT_HOST_QA_SITE
                2 -> if(QCL_RegionUtil.isInChina(context))ACCOUNT_HOST_ALPHA_SITE_CHINA else ACCOUNT_HOST_ALPHA_SITE
                3 -> if(QCL_RegionUtil.isInChina(context))ACCOUNT_HOST_PRODUCTION_SITE_CHINA else ACCOUNT_HOST_PRODUCTION_SITE
                else -> throw IllegalArgumentException("You should create buildConfigField 'CLOUD_SERVER_SITE' in your gradle file.")
            }

        @VisibleForTesting
        fun getStorageDomain(context: Context, site: Int = 3): String {
            // China is only logged here, and the global storage host is still returned.
            if(QCL_RegionUtil.isInChina(context)) DebugLog.logE("ChinaSite detected, Currently myQnapCloud doesn't support China site!")
            return when(site){
                2 -> STORAGE_HOST_ALPHA_SITE
                3 -> STORAGE_HOST_PRODUCTION_SITE
                else -> throw IllegalArgumentException("You should create buildConfigField 'CLOUD_SERVER_SITE' in your gradle file.")
            }
        }

        @VisibleForTesting
        fun getDeviceModelName():String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids printing the maker twice: manufacturer "acme" with model "acme X1" gives
            // "Acme X1", and manufacturer "acme" with model "X1" also gives "Acme X1".
            return if (model.startsWith(manufacturer)) model.replaceFirstChar { it.titlecase() }
            else manufacturer.replaceFirstChar { it.titlecase() } + " " + model
        }

        suspend fun getCredentialInfo(
            context: Context,
            qid: String
        ): Credential = withContext(Dispatchers.IO) {
            // Get normal qid, fall back to the public access token
            val tempContentValues = QCL_CloudUtil.getQidInfoByUserIDFromDB(context, qid)
            // A stored row for the qid supplies both tokens, and a missing column becomes an empty
            // string rather than null.
            tempContentValues?.run {
                val accessToken = getAsString("access_token") ?: ""
                val refreshToken = getAsString("refresh_token") ?: ""
                Credential(qid, accessToken, refreshToken)
            } ?: run {
                // With no stored row, the app-wide public token is used, and the qid is blanked so
                // the result reports isPublic.
                val accessToken = QCL_CloudUtil.getPublicAccessToken(context)
                Credential("", accessToken, "")
            }
        }

    }
    /**
     * Soft references let cached wrappers be reclaimed under memory pressure instead of living as
     * long as this object.
     */
    private val apiMap = mutableMapOf<String, SoftReference<QnapCloudApiWrapper>>()

    private val deviceInfo:QCL_VlinkInfo by lazy {
        QCL_VlinkInfoHelper.loadDataFromAsset(context)
    }

    /**
     * Built once per instance, on the first getApi call, and then shared unchanged by every
     * wrapper this instance creates.
     */
    private val cloudCommonHeaderProperties by lazy {

        val param = mapOf(
            REQUEST_PROPERTY_APP_VER to ((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }).versionName?:""),
            REQUEST_PROPERTY_APP_ID to deviceInfo.mAppId,
            REQUEST_PROPERTY_FIRMWARE_VERSION to Build.VERSION.RELEASE,
            REQUEST_PROPERTY_DEVICE_HARDWARE_ID to QCA_AnalyticsHelper.getEncodeAndroidId(context),
            REQUEST_PROPERTY_DEVICE_MODEL to getDeviceModelName(),
        )
        param
    }

    /**
     *  Used to get the cached api wrapper for a qid, creating it when missing
     *
     *  @param qid: cloud account id, empty for public access
     *  @return api wrapper for the qid
     * */
    suspend fun getApi(qid: String = ""): QnapCloudApiWrapper =
        apiMap[qid]?.get() ?: QnapCloudApiWrapper(context, qid, cloudCommonHeaderProperties, deviceInfo).also {
            // Also replaces an entry whose reference was cleared, so each qid keeps at most one
            // live wrapper at a time.
            apiMap[qid] = SoftReference(it)
        }
}
