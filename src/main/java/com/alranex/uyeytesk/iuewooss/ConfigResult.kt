package com.alranex.uyeytesk.iuewooss

/**
 * A config value from the server; configValue is JSON text (VersionInfo for version_message_info).
 */
class ConfigResult {
    var configKey: String? = null
    var configValue: String? = null
    var status: Int? = null
}
