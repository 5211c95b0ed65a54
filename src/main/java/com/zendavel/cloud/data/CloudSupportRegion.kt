package com.zendavel.cloud.data

/** The regions where the account can have storage. */
data class CloudSupportRegion(val regions: List<String> = emptyList())
