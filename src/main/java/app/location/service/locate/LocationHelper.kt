/*
 * Wraps one AMap location client that takes a single high-accuracy, address-resolving fix per
 * request and reports it through a callback. requestLocation stores the caller's callback and
 * restarts the client. The listener then copies the fix into one shared LocationInfo, calls the
 * stored callback and stops the client. The lazily created singleton builds and configures the
 * client once, on first access.
 */
package app.location.service.locate

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.alranex.uyeytesk.iuewooss.LocationInfo
import com.faerqwr.rqwrwe.cxarerw.AppHolder

class LocationHelper private constructor() {

    companion object {
        /**
         * The synchronized lazy init builds the client only once, even if several threads read
         * instance first.
         */
        val instance: LocationHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LocationHelper() }
    }

    /**
     * The same object is reused for every fix, so fields a later fix does not write keep their old
     * values; for example, province stays from an earlier general-branch fix when a later fix
     * matches a fixed city name.
     */
    private var locationInfo = LocationInfo()

    lateinit var mLocationClient: AMapLocationClient

    private val locationListener = AMapLocationListener { location: AMapLocation? ->
        location?.let {
            if (it.errorCode == 0) {
                Log.e(
                    "123:",
                    "province:" + it.province.toString() + "=city:" + it.city.toString() + "=district" + it.district.toString()
                )
                Log.e("123:", "poiName:" + it.poiName.toString() + "=aoiName:" + it.aoiName)
                Log.e("123:", "amapLocation:$it")
                // An empty adCode sets state to 0 even when errorCode is 0, and the callback still
                // fires.
                if (TextUtils.isEmpty(it.adCode)) {
                    locationInfo.state = 0
                } else if (it.city.contains("香港")) {
                    locationInfo.city = it.city
                    locationInfo.state = 1
                    // A fixed code replaces adCode for this city-name match, and province and
                    // district are not written.
                    locationInfo.code = "810000"
                    locationInfo.latitude = it.latitude
                    locationInfo.longitude = it.longitude
                } else if (it.city.contains("澳门")) {
                    locationInfo.city = it.city
                    locationInfo.state = 1
                    locationInfo.code = "820000"
                    locationInfo.latitude = it.latitude
                    locationInfo.longitude = it.longitude
                } else {
                    locationInfo.province = it.province
                    locationInfo.city = it.city
                    locationInfo.district = it.district
                    locationInfo.aoiName = it.aoiName
                    locationInfo.latitude = it.latitude
                    locationInfo.longitude = it.longitude
                    locationInfo.state = 1
                    locationInfo.code = it.adCode
                }
            } else {
                locationInfo.state = 0
            }
            // The callback receives the shared instance, so a reference kept by the caller will
            // see later fixes' changes.
            callback?.onLocationInfo(locationInfo)
        }
        // The client is stopped even when location is null, so a null fix ends the request without
        // any callback.
        mLocationClient.stopLocation()
    }
    lateinit var mLocationOption: AMapLocationClientOption

    init {
        // This must run in init because the listener and requestLocation use the lateinit client.
        initLocation()
    }

    private fun initLocation() {

        mLocationClient = AMapLocationClient(AppHolder.appContext())
        mLocationClient.setLocationListener(locationListener)

        mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.isOnceLocation = true
        mLocationOption.isOnceLocationLatest = true
        mLocationOption.isNeedAddress = true
        // The timeout is 10000 ms.
        mLocationOption.httpTimeOut = 10000

        mLocationClient.setLocationOption(mLocationOption)
    }

    private var callback: LocationCallback? = null

    fun requestLocation(listener: LocationCallback) {
        mLocationClient.let {
            // Only one callback is kept, so a second request before the first fix replaces it and
            // the first caller gets nothing.
            callback = listener
            // Stopping before starting restarts any fix already in progress.
            it.stopLocation()
            it.startLocation()
        }
    }

    interface LocationCallback {
        fun onLocationInfo(loctionInfo: LocationInfo)
    }

}
