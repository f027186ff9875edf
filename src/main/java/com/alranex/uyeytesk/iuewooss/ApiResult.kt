package com.alranex.uyeytesk.iuewooss

/**
 * Outcome of a server call: the data on success, the exception on failure.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
