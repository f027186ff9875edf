/*
 * Forwards a ConfigRequest to the AuthRepository's getUpdateStatu call and returns the resulting
 * ApiResult<ConfigResult> as is.
 */
package app.datasource

import app.auth.remote.session.AuthRepository
import com.alranex.uyeytesk.iuewooss.ApiResult
import com.alranex.uyeytesk.iuewooss.ConfigRequest
import com.alranex.uyeytesk.iuewooss.ConfigResult

class MainRepository(private val mainDatasource: AuthRepository) {
    /**
     * Results are not mapped or stored here, so the caller sees whichever ApiResult variant came
     * back.
     */
    suspend fun getUpdate(request: ConfigRequest): ApiResult<ConfigResult> {
        val result = mainDatasource.getUpdateStatu(request)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
