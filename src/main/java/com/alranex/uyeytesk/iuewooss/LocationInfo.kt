package com.alranex.uyeytesk.iuewooss

/**
 * Result of a location request: state 1 with the place, state 0 without a fix.
 */
class LocationInfo {
    var state: Int = 0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var aoiName: String? = null
    var code: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
