package com.alranex.uyeytesk.iuewooss

/**
 * The newest version as the server describes it (the JSON in version_message_info's configValue).
 */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
