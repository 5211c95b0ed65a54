/*
 * Wraps the cloud API so that calls run with a checked or refreshed access token, and publishes
 * the session's state as a StateFlow. The credential, storage and common interfaces are served by
 * delegate implementations, and every facade property returns this same object. verifyToken checks
 * the stored token; if the server reports it invalid, it clears the access token and starts or
 * joins one shared refresh job. ensureValidToken first waits for any verify or refresh in
 * progress, then runs the caller's API call, and on an invalid-token result refreshes and retries
 * the call once. Two Deferred fields, each guarded by a lock, let concurrent callers find the job
 * that is already running.
 */
package com.zendavel.cloud

import android.content.Context
import android.util.Log
import com.zendavel.cloud.impl.QnapCloudCommonApiImpl
import com.zendavel.cloud.impl.QnapCloudCredentialImpl
import com.zendavel.cloud.impl.QnapCloudStorageImpl
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo
import com.lanmetro.common.library.util.QCL_NetworkCheck
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

class QnapCloudApiWrapper(
    private val context: Context,
    private val qid: String = "",
    private val cloudCommonHeaderProperties: Map<String, String>,
    private val deviceInfo: QCL_VlinkInfo,
    private val credentialModel: QnapCloudCredentialModel = QnapCloud.getCredentialModel(context),
) : QnapCloudApi.AllWithoutCredential,
    QnapCloudApi.All,
    QnapCloudApi.Credential by QnapCloudCredentialImpl(context, qid, deviceInfo, cloudCommonHeaderProperties),
    QnapCloudApi.Storage by QnapCloudStorageImpl(context, qid, cloudCommonHeaderProperties, deviceInfo),
    QnapCloudApi.Common by QnapCloudCommonApiImpl(context, qid, cloudCommonHeaderProperties, deviceInfo) {
    /**
     * All three facades point back to this wrapper, so a call made through any of them reaches the
     * delegate for that interface.
     */
    override val credential: QnapCloudApiWrapper = this

    override val common: QnapCloudApiWrapper = this

    override val storage: QnapCloudApiWrapper = this

    /**
     * The state starts as Valid before any check has run; verifyToken, refreshToken results and
     * the completion handlers overwrite it later.
     */
    private val _state = MutableStateFlow<CloudState>(CloudState.Valid(qid))

    val state: StateFlow<CloudState> = _state

    private val refreshLock = ReentrantReadWriteLock()

    /**
     * Holds the refresh job that is running, or null when there is none; it is only created under
     * the write lock and is cleared to null in a completion handler.
     */
    @Volatile
    private var tokenRefreshDeferred: Deferred<CloudState>? = null

    private val verifyLock = ReentrantLock()

    /**
     * Set by verifyToken while a verify job exists; ensureValidToken reads it to wait for that job
     * instead of calling the API straight away.
     */
    @Volatile
    private var tokenVerifyDeferred: Deferred<CloudState>? = null

    /**
     * Because withContext waits for the async children it starts, this function returns only after
     * the verify job has finished, and the Deferred it returns is already complete.
     */
    suspend fun verifyToken(): Deferred<CloudState> =
        withContext(Dispatchers.IO) {
            val currentState = _state.value
            val tRefreshDeferred = refreshLock.read {
                tokenRefreshDeferred?.takeIf { it.isActive }
            }
            // If a refresh is already running, its job is returned and no verify starts, so the
            // caller receives the refreshed state.
            if (tRefreshDeferred != null && tRefreshDeferred.isActive) {
                return@withContext tRefreshDeferred
            }
            verifyLock.withLock {
                val tVerifyDeferred = async {
                    _state.value = CloudState.Verifying(qid)
                    val tCloudState = verifyTokenInternal()
                    // Valid, NoNetwork, TokenExpired and Error are published and returned as they
                    // are; only InvalidToken goes on to a refresh.
                    if (tCloudState !is CloudState.InvalidToken) {
                        _state.value = tCloudState
                        return@async tCloudState
                    }
                    credentialModel.invalidateAccessToken(qid)

                    // A refresh started by another caller is awaited and its result is reused,
                    // instead of starting a second refresh.
                    val tRefreshState = refreshLock.read {
                        tokenRefreshDeferred?.takeIf { it.isActive }
                    }?.await()
                    if (tRefreshState != null) {
                        _state.value = tRefreshState
                        return@async tRefreshState
                    }
                    // The check and the creation happen under one write lock, so two callers
                    // cannot both start a refresh; the second caller gets the first caller's job.
                    val tStateDeferred = refreshLock.write {
                        tokenRefreshDeferred?.takeIf { it.isActive }
                            ?: async { refreshToken() }.also { tokenRefreshDeferred = it }
                    }

                    tStateDeferred.invokeOnCompletion { throwable ->
                        if (throwable is CancellationException && _state.value !is CloudState.Error) {
                            _state.value = CloudState.Error(qid)
                        }
                        refreshLock.write {
                            tokenRefreshDeferred = null
                        }
                    }
                    val tVerifyState = tStateDeferred.await()
                    _state.value = tVerifyState
                    tVerifyState
                }

                tokenVerifyDeferred = tVerifyDeferred

                // Any exception or cancellation of the verify job, including one passed up from
                // the refresh it awaited, is published as Error.
                tVerifyDeferred.invokeOnCompletion { throwable ->
                    // 인증 실패시, 토큰 리프래시 중 어떤 에러가 나던 간에 에러 = 로그인 실패
                    if (throwable != null) {
                        _state.value = CloudState.Error(qid)
                    }
                    verifyLock.withLock {
                        tokenVerifyDeferred = null
                    }
                }

                return@withLock tVerifyDeferred
            }
        }

    /**
     * Non-public credentials are checked with supportRegion and public ones with tokenInfo;
     * Success maps to Valid, InvalidToken maps to InvalidToken, and anything else maps to Error.
     */
    private suspend fun verifyTokenInternal(): CloudState {
        if (!QCL_NetworkCheck.isNetworkAvailable(context)) {
            return CloudState.NoNetwork(qid)
        }

        val credential = credentialModel.getCredentialSuspend(qid)

        // -1) credential 무효
        if (credential == null || credential.isInvalid) {
            return CloudState.TokenExpired(qid)
        }

        // 1) accessToken 존재 & 유효
        val verifyResult = if (!credential.isPublic) {
            supportRegion()
        } else {
            tokenInfo()
        }

        if (verifyResult is CloudResult.Success) {
            return CloudState.Valid(qid)
        }

        // 2) 토큰 만료
        if (verifyResult is CloudResult.InvalidToken) {
            return CloudState.InvalidToken(qid)
        }

        // 3) 기타 에러
        return CloudState.Error(qid)
    }

    /**
     * Non-public credentials use their stored refresh token; public ones ask for a new public
     * token instead.
     */
    private suspend fun refreshToken(): CloudState {
        if (!QCL_NetworkCheck.isNetworkAvailable(context)) {
            return CloudState.NoNetwork(qid)
        }
        val credential = credentialModel.getCredential(qid)
        // -1) credential 무효
        if (credential == null || credential.isInvalid) {
            return CloudState.TokenExpired(qid)
        }
        val verifyResult = if (!credential.isPublic) {
            this.credential.refreshToken(credential.refreshToken)
        } else {
            this.credential.getPublicToken()
        }
        when (verifyResult) {
            is CloudResult.Success<String> -> {
                val accessToken = verifyResult.data
                // A public token is stored under an empty qid with no refresh token, while a
                // non-public credential is saved again under its own qid with the new access token.
                if (credential.isPublic) {
                    credentialModel.setCloudCredentialSuspend("", QnapCloud.Credential(accessToken = accessToken, refreshToken = ""))
                } else {
                    credentialModel.setCloudCredentialSuspend(qid, credential.copy(accessToken = accessToken))
                }
                // Unlike the Valid state set at construction, this one carries the time of the
                // refresh.
                return CloudState.Valid(qid, System.currentTimeMillis())
            }
            is CloudResult.InvalidToken -> {
                // 3. refreshToken 만료 -> 로그인 필요
                return CloudState.InvalidToken(qid)
            }
            is CloudResult.TokenExpired -> {
                // 4. credential expired
                credentialModel.invalidateCloudCredentialSuspend(qid)
                // An expired credential is wiped completely, while InvalidToken above leaves the
                // stored credential untouched.
                return CloudState.TokenExpired(qid)
            }
            is CloudResult.Exception -> {
                // 4. 통신 에러
                return CloudState.Error(qid)
            }
            else -> return CloudState.Error(qid)
        }
    }

    /*** 공통 API용: Credential 없이 호출 ***/
    suspend fun <T : Any> ensureValidToken(
        call: suspend (QnapCloudApi.AllWithoutCredential) -> CloudResult<T>,
    ): CloudResult<T> = withContext(Dispatchers.IO) {
        // 1) 기존 토큰 읽기
        val credential = credentialModel.getCredentialSuspend(qid)

        // 2) 하드 에러 체크
        if (credential == null || credential.isInvalid) {
            // A missing or invalid credential fails at once without calling the API or starting a
            // refresh.
            _state.value = CloudState.TokenExpired(qid)
            return@withContext CloudResult.TokenExpired(qid)
        }

        // 3) 진행 중인 verifyToken/refreshToken이 있다면, 예외 없이 대기
        val pastVerifyState = refreshLock.read {
            tokenVerifyDeferred?.takeIf { it.isActive }
        }?.await()
        if (pastVerifyState is CloudState.InvalidToken) {
            delay(50)
        }
        // Any refresh still running is awaited too, so the call uses the newest stored token.
        refreshLock.read {
            tokenRefreshDeferred?.takeIf { it.isActive }
        }?.await()

        // 4) 최소 한 번 API 호출 (AllWithoutCredential 경로)
        val result = call(this@QnapCloudApiWrapper)

        // 5) 여전히 invalid 토큰 에러면 토큰 갱신 시도
        if (result is CloudResult.InvalidToken) {

            // 진행 중인 검증이 있으면 그 결과를 기다리고, 없으면 새로 시작하며 예외는 던지지 않음
            val validateDeferred: Deferred<CloudState> = refreshLock.read {
                // A verify job in progress is joined whatever state it ends in; only a Valid
                // result leads to the retry below.
                tokenVerifyDeferred?.takeIf { it.isActive }
            } ?: run {
                _state.value = CloudState.Verifying(qid)
                // 이 suspend 함수 내부에서 async 생성/시작
                val dfd = refreshLock.write {
                    tokenRefreshDeferred?.takeIf { it.isActive }
                        ?: async { refreshToken().also { _state.value = it } }.also { tokenRefreshDeferred = it }
                }
                dfd.invokeOnCompletion {
                    Log.i("HKTEST", "ensureValidToken, onComplete $it")
                    if (it is CancellationException && _state.value !is CloudState.Error) {
                        _state.value = CloudState.Error(qid)
                    }
                    refreshLock.write {
                        tokenRefreshDeferred = null
                    }
                }
                dfd
            }

            val ensureValidState = validateDeferred.await()
            // The call is retried at most once; if the refresh did not end Valid, the first
            // InvalidToken result is returned, and a second failure is returned as it is.
            if (ensureValidState is CloudState.Valid) {
                // 6) 한 번 더 호출 (Credential 없는 경로)
                return@withContext call(this@QnapCloudApiWrapper)
            }

        }

        return@withContext result
    }
}
