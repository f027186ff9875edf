package app.datasource.remote.session

import com.faerqwr.rqwrwe.cxarerw.AppHolder
import com.zj.camera.haiyu.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service for the app's server; the base URL is the string resource base_url.
 * host names the server the caller means (2 is the app's own server, the only one known).
 */
class ApiServiceFactory(private val host: Int) {
    fun build(): ApiService {
        return Retrofit.Builder()
            .baseUrl(AppHolder.appContext().getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
