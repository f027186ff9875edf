/*
 * Sends login, SMS, status-update and feedback requests, each through a fresh service from
 * ApiServiceFactory(2), and turns each response envelope into an ApiResult. A code of 200 gives
 * Success with the response data, and any other code gives Error wrapping an IOException. login,
 * getSMS, getUpdateStatu and feedback pass the matching request function to safeApiCall, while the
 * request functions and updateStatu call the service directly.
 */
package app.auth.remote.session

import app.datasource.remote.session.ApiServiceFactory
import app.network.remote.session.safeApiCall
import com.alranex.uyeytesk.iuewooss.ApiResult
import com.alranex.uyeytesk.iuewooss.ConfigRequest
import com.alranex.uyeytesk.iuewooss.ConfigResult
import com.alranex.uyeytesk.iuewooss.FeedbackRequest
import com.alranex.uyeytesk.iuewooss.LoginData
import java.io.IOException

class AuthRepository {
    suspend fun login(deviceInfo: Map<String, Any>,phone:String,code:String): ApiResult<LoginData> {
        return safeApiCall { requestLogin( deviceInfo,phone, code) }
    }

    suspend fun getSMS(headers: Map<String, Any>,phone:String,template:String): ApiResult<Any?> {
        return safeApiCall { requestSMS(headers,phone,template) }
    }
    /**
     * The service takes phone, smsCode and then deviceInfo. Only code 200 counts as success: a
     * 401, for example, returns Error whose text is the server message alone, and a null message
     * becomes the text "null".
     */
    suspend fun requestLogin(deviceInfo: Map<String, Any>,phone:String,smsCode:String): ApiResult<LoginData> {
        val responseData =ApiServiceFactory(2).build().login(phone,smsCode,deviceInfo)
        if (responseData.code == 200) {
            return ApiResult.Success(responseData.data)
        } else {
            return ApiResult.Error(IOException(responseData.message.toString()));
        }
    }

    suspend fun requestSMS(headers: Map<String, Any>,phone:String,template:String): ApiResult<Any?> {
        val responseData =ApiServiceFactory(2).build().sendSms(headers,phone,template)
        if (responseData.code == 200) {
            return ApiResult.Success(responseData.data)
        } else {
            return ApiResult.Error(IOException(responseData.message.toString()));
        }
    }

    /**
     * The error text puts a fixed prefix before the server message instead of using the message
     * alone.
     */
    suspend fun updateStatu(body:ConfigRequest): ApiResult<ConfigResult>{
        val response = ApiServiceFactory(2).build().updateStatu(body)
        if (response.code == 200){
            return ApiResult.Success(response.data)
        }else{
            return ApiResult.Error(IOException("Failed to ad${response.message}"))
        }
    }

    suspend fun getUpdateStatu(body: ConfigRequest): ApiResult<ConfigResult>{
        return safeApiCall {
            updateStatu(body)
        }
    }

    suspend fun feedback(request:FeedbackRequest): ApiResult<String?>{
        return safeApiCall {
            requestFeedback(request)
        }
    }
    /**
     * A 200 response still gives Success when its data is null, because the result type allows a
     * nullable String.
     */
    suspend fun requestFeedback( body: FeedbackRequest): ApiResult<String?>{
        val response = ApiServiceFactory(2).build().feedback(body)
        if (response.code == 200){
            return ApiResult.Success(response.data)
        }else{
            return ApiResult.Error(IOException("Failed to get feedback${response.message}"))
        }
    }
}
