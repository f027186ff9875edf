// Stand-in for the account-key SDK (com.ny.key), which is not served: asks the backend (the app's
// base_url setting; stubs/host's stand-in here) for the account keys and calls back on the main thread.
package com.ny.key

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.faerqwr.rqwrwe.cxarerw.AppHolder
import com.zj.camera.haiyu.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object KeyInfro {
    fun getAcccount(app: String, debug: Boolean, company: String, callBack: AccountCallBack) {
        val baseUrl = AppHolder.appContext().getString(R.string.base_url)
        val url = baseUrl + "account/keys?app=" + URLEncoder.encode(app, "UTF-8") +
            "&company=" + URLEncoder.encode(company, "UTF-8")
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                connection.disconnect()
                val body = JSONObject(text)
                if (body.optInt("code") != 200) {
                    if (debug) Log.e("KeyInfro", "keys refused: " + body.optString("message"))
                    return@Thread
                }
                val keys = body.getJSONObject("data")
                Handler(Looper.getMainLooper()).post {
                    callBack.zijieInfro(keys.getString("ak"), keys.getString("sk"))
                    callBack.baiduInfro(keys.getString("bd_ak"), keys.getString("bd_sk"))
                }
            } catch (e: Exception) {
                if (debug) Log.e("KeyInfro", "keys failed", e)
            }
        }.start()
    }
}
