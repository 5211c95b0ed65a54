package com.zendavel.cloud.data

/** One sort key of a listing. */
data class CloudSort(val field: String = "", val ascending: Boolean = true)
