package com.zendavel.cloud

/** One page of a cloud listing, with the cursor that fetches the next page. */
data class CloudLayer<T>(val list: List<T> = emptyList(), val cursor: String = "", val total: Int = 0)
