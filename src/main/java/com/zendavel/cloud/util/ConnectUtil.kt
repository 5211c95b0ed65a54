package com.zendavel.cloud.util

import kotlinx.coroutines.coroutineScope

/** Sends one request to the cloud (GET unless a method is given) and hands back its outcome. */
object ConnectUtil {
    /**
     * coroutineScope runs the request in the caller's scope, so the caller's cancellation reaches
     * it. The headers are copied into a HashMap with nullable types for requestConnection.
     */
    suspend fun request(url: String, headers: Map<String, String>, body: String = "", method: String = "GET"): RequestResult =
        coroutineScope { requestConnection(url, method, HashMap<String?, String?>(headers), body) }
}
