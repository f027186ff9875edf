package com.alranex.uyeytesk.iuewooss

/**
 * One watermark entry of the lists and the picker sheet: its type, name and selected mark.
 */
class CameraConfig(val itemType: Int, val isVip: Boolean, val stamperName: String) {
    val type: Int
        get() = itemType

    var select = false
}
