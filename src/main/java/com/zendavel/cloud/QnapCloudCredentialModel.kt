/*
 * Declares per-account storage of QnapCloud.Credential keyed by qid. Each operation comes as a
 * blocking call and a suspend twin, and dropping the whole credential is separate from dropping
 * only its access token.
 */
package com.zendavel.cloud

interface QnapCloudCredentialModel {

    fun getCredential(qid: String): QnapCloud.Credential?
    suspend fun getCredentialSuspend(qid: String): QnapCloud.Credential?
    fun setCloudCredential(qid: String, credential: QnapCloud.Credential)
    suspend fun setCloudCredentialSuspend(qid: String, credential: QnapCloud.Credential)

    /**
     * Only this blocking invalidation declares InterruptedException, so Java callers of it must
     * handle that exception.
     */
    @Throws(InterruptedException::class)
    fun invalidateCloudCredential(qid: String)
    suspend fun invalidateCloudCredentialSuspend(qid: String)
    fun invalidateAccessToken(qid: String)

    suspend fun invalidateAccessTokenSuspend(qid: String)
}
