package com.alranex.uyeytesk.iuewooss

/**
 * The feedback form as sent to the server.
 */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
