package com.zendavel.cloud.impl

import android.content.ContentValues
import android.content.Context
import com.zendavel.cloud.QnapCloud
import com.zendavel.cloud.QnapCloudCredentialModel
import com.lanmetro.common.library.login.QCL_CloudUtil
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Default implementation of the Cloud Credential Model.
 * This class is thread-safe and persists credentials by saving them
 * into the database whenever they change.
 *
 * Credentials are cached in memory using soft-references, so they may be
 * garbage collected when memory needs to be reclaimed.
 *
 * @param ctx An Android Context.
 */
internal class QnapCloudCredentialModelImpl(private val ctx: Context) : QnapCloudCredentialModel {
    // authentication information.
    private val qidToCredentialMap = mutableMapOf<String, SoftReference<QnapCloud.Credential>>()

    // make sure that there is only one thread that can access authentication model.
    private val accessMutex = Mutex()

    /**
     * Blocks the calling thread until the IO work finishes; avoid calling it from the main thread.
     */
    override fun getCredential(qid:String): QnapCloud.Credential = runBlocking { getCredentialSuspend(qid) }

    override suspend fun getCredentialSuspend(qid:String): QnapCloud.Credential = withContext(Dispatchers.IO) {
        // Cache lookup and reload run under one lock, so two callers for the same qid never both
        // read the database and race to store the result.
        accessMutex.withLock {
            // A collected soft reference reads as null, the same as a missing entry, so both
            // reload from the database.
            var cred = qidToCredentialMap[qid]?.get()
            if( cred == null ) {
                // the soft reference doesn't hold the cloud credential,
                // let's get new one from database...
                cred = QnapCloud.getCredentialInfo(ctx, qid)

                // add the credential to memory.
                qidToCredentialMap[qid] = SoftReference(cred)
            }

            return@withContext cred
        }
    }

    override fun invalidateAccessToken(qid:String) = runBlocking { invalidateAccessTokenSuspend(qid) }
    @Throws(InterruptedException::class)
    override fun invalidateCloudCredential(qid:String) = runBlocking { invalidateCloudCredentialSuspend(qid) }

    override suspend fun invalidateAccessTokenSuspend(qid:String) = withContext(Dispatchers.IO) {
        accessMutex.withLock {
            val curCredential = qidToCredentialMap[qid]?.get()
            // Only a cached credential is cleared; if its soft reference was collected, nothing is
            // written and the database keeps its token until the next getCredential reloads it.
            if( curCredential != null && curCredential.accessToken.isNotEmpty()) {
                // database will be also updated
                if( qid.isEmpty()) {
                    QCL_CloudUtil.setPublicAccessToken(ctx, "")
                } else {
                    val updateValues = ContentValues()
                    updateValues.put("access_token", "")
                    QCL_CloudUtil.updateQidInfoIntoDB(ctx, qid, updateValues, false)
                }

                // The map is replaced only after the database write, so a throwing write leaves
                // the cached token in place and the in-memory copy never shows a state the
                // database lacks.
                qidToCredentialMap[qid] = SoftReference(curCredential.copy(accessToken = ""))
            }

            return@withContext
        }
    }

    override suspend fun invalidateCloudCredentialSuspend(qid:String) = withContext(Dispatchers.IO) {
        accessMutex.withLock {
            val curCredential = qidToCredentialMap[qid]?.get()
            // Skipped when both tokens are already empty, which avoids a needless database write.
            if( curCredential != null &&
                    (curCredential.accessToken.isNotEmpty() ||
                            curCredential.refreshToken.isNotEmpty())) {
                // database will be also updated
                if( qid.isEmpty()) {
                    QCL_CloudUtil.setPublicAccessToken(ctx, "")
                } else {
                    val updateValues = ContentValues()
                    updateValues.put("access_token", "")
                    updateValues.put("refresh_token", "")
                    QCL_CloudUtil.updateQidInfoIntoDB(ctx, qid, updateValues, false)
                }

                qidToCredentialMap[qid] = SoftReference(curCredential.copy(
                        accessToken = "",
                        refreshToken = ""
                ))
            }
        }
    }

    override fun setCloudCredential(qid:String, credential: QnapCloud.Credential) = runBlocking { setCloudCredentialSuspend(qid, credential) }

    override suspend fun setCloudCredentialSuspend(qid:String, credential: QnapCloud.Credential) = withContext(Dispatchers.IO) {
        accessMutex.withLock {
            qidToCredentialMap[qid] = SoftReference(credential)

            // update credential to database
            if (qid.isEmpty()) {
                QCL_CloudUtil.setPublicAccessToken(ctx, credential.accessToken)
            } else {
                // The map key is qid but the database row is chosen by credential.qid; if the two
                // differ, memory and database fall out of step.
                QCL_CloudUtil.updateQidInfoIntoDB(
                    ctx,
                    credential.qid,
                    credential.accessToken,
                    credential.refreshToken
                )
            }
        }
    }
}
