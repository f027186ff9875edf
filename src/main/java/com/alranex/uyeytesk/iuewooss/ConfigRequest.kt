package com.alranex.uyeytesk.iuewooss

/**
 * Asks the server for the config value stored under configKey.
 */
class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
