package com.zendavel.cloud

/** The failure of one object in an operation on several objects. */
data class MultiOperationError(val id: String = "", val code: String = "", val message: String = "")
