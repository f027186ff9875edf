/*
 * Sends a FeedbackRequest to the AuthRepository held in feedbackDataSource and returns that call's
 * ApiResult<String?> unchanged, success or not.
 */
package app.datasource

import app.auth.remote.session.AuthRepository
import com.alranex.uyeytesk.iuewooss.ApiResult
import com.alranex.uyeytesk.iuewooss.FeedbackRequest

class FeedbackRepository(
    private val feedbackDataSource: AuthRepository
) {
    /**
     * The caller gets the same result object that came back, so handling each ApiResult variant is
     * left to the caller.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String?> {
        val result = feedbackDataSource.feedback(request)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
