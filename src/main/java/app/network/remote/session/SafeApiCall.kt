package app.network.remote.session

import com.alranex.uyeytesk.iuewooss.ApiResult

/**
 * Runs a server call and turns any exception it throws (network, parsing) into ApiResult.Error.
 */
suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        call()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
