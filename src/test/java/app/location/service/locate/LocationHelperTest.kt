/*
 * Drives LocationHelper's location listener by hand and checks what it passes on to a
 * LocationCallback. The test first completes the AMap privacy consent and grants both location
 * permissions. It then starts a request on the shared LocationHelper.instance and waits until the
 * SDK has registered a GPS request with Robolectric's LocationManager, after which it stops the
 * client. Finally it reads the private locationListener by reflection and feeds it built
 * AMapLocation fixes, recording each state in received and the latest LocationInfo in last.
 */
package app.location.service.locate

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alranex.uyeytesk.iuewooss.LocationInfo
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.faerqwr.rqwrwe.cxarerw.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    /**
     * States of every LocationInfo delivered, in arrival order; the final assertion compares the
     * whole sequence.
     */
    private val received = mutableListOf<Int>()
    /**
     * Most recent LocationInfo. It is reset to null before the null fix, so a callback that never
     * comes shows up as null.
     */
    private var last: LocationInfo? = null
    private val callback = object : LocationHelper.LocationCallback {
        override fun onLocationInfo(loctionInfo: LocationInfo) {
            received.add(loctionInfo.state)
            last = loctionInfo
        }
    }

    @Test
    fun callbackGetsLocationInfoFollowingTheListenerBranches() {
        // Consent first, as SplashActivity's "agree" does: the AMap client may only be built after it.
        val app = ApplicationProvider.getApplicationContext<AppHolder>()
        AMapLocationClient.updatePrivacyShow(app, true, true)
        AMapLocationClient.updatePrivacyAgree(app, true)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val helper = LocationHelper.instance
        helper.requestLocation(callback)
        // The real SDK starts locating (GPS); here it never reports, so the fixes below go to its listener.
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // The SDK registers its GPS request asynchronously. The loop idles the main looper in 50
        // ms steps for up to 10 s, until one request is seen.
        val end = System.currentTimeMillis() + 10000
        while (manager.getLocationRequests(GPS_PROVIDER).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Exactly one GPS request is expected once the wait ends.
        assertEquals(1, manager.getLocationRequests(GPS_PROVIDER).size)
        // Stopping the client leaves the direct listener calls below as the only source of fixes.
        helper.mLocationClient.stopLocation()

        val field = LocationHelper::class.java.getDeclaredField("locationListener")
        field.isAccessible = true
        val listener = field.get(helper) as AMapLocationListener
        // Builds a fix with fixed province, district, AOI and coordinates. Only city, adCode and
        // errorCode vary, and an errorCode of 0 counts as success.
        fun fix(city: String, adCode: String, errorCode: Int = 0) = AMapLocation("lbs").apply {
            this.errorCode = errorCode
            this.adCode = adCode
            this.city = city
            province = "浙江省"
            district = "西湖区"
            aoiName = "西湖"
            latitude = 30.25
            longitude = 120.15
        }

        listener.onLocationChanged(fix("杭州市", "330106"))
        assertEquals(1, last!!.state)
        assertEquals("330106", last!!.code)
        assertEquals("浙江省", last!!.province)
        assertEquals("西湖区", last!!.district)
        assertEquals("西湖", last!!.aoiName)
        assertEquals(120.15, last!!.longitude, 0.0)

        listener.onLocationChanged(fix("香港特别行政区", "810001"))
        // For adCode 810001 the listener is expected to report the region-level code 810000 while
        // keeping the city name unchanged.
        assertEquals("810000", last!!.code)
        assertEquals("香港特别行政区", last!!.city)
        listener.onLocationChanged(fix("澳门特别行政区", "820001"))
        // Macau follows the same rule: 820001 is reported as 820000.
        assertEquals("820000", last!!.code)

        // No fix: an empty adCode or an error code gives state 0; no location gives no callback.
        listener.onLocationChanged(fix("杭州市", ""))
        assertEquals(0, last!!.state)
        listener.onLocationChanged(fix("杭州市", "330106", errorCode = 12))
        // Five fixes reached the callback. The three good ones carry state 1, then the empty
        // adCode and errorCode 12 both carry state 0.
        assertEquals(listOf(1, 1, 1, 0, 0), received)
        last = null
        // A null location must not reach the callback, so last stays null.
        listener.onLocationChanged(null)
        assertNull(last)
    }
}
