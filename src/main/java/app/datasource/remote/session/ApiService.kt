/*
 * The Retrofit interface for the server. Every call is a suspend function that returns the
 * BaseResponse envelope, so callers check code before they use data.
 */
package app.datasource.remote.session

import com.alranex.uyeytesk.iuewooss.ConfigRequest
import com.alranex.uyeytesk.iuewooss.ConfigResult
import com.alranex.uyeytesk.iuewooss.FeedbackRequest
import com.alranex.uyeytesk.iuewooss.LoginData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every call the app makes to its server.
 */
@JvmSuppressWildcards
interface ApiService {
    @GET("agreement/list")
    suspend fun getAgreementList(): BaseResponse<List<AgreementItem?>?>

    /**
     * The caller builds the header map for each call; phone and template go as query parameters.
     */
    @POST("sms/send")
    suspend fun sendSms(
        @HeaderMap headers: Map<String, Any>,
        @Query("phone") phone: String,
        @Query("template") template: String
    ): BaseResponse<Any?>

    /**
     * Phone and SMS code travel in the query string, while the device description goes in the JSON
     * body.
     */
    @POST("user/login")
    suspend fun login(
        @Query("phone") phone: String,
        @Query("code") code: String,
        @Body deviceInfo: Map<String, Any>
    ): BaseResponse<LoginData>

    @POST("config/get")
    suspend fun updateStatu(@Body body: ConfigRequest): BaseResponse<ConfigResult>

    @POST("feedback")
    suspend fun feedback(@Body body: FeedbackRequest): BaseResponse<String?>
}
