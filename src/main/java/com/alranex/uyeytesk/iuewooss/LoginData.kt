package com.alranex.uyeytesk.iuewooss

/**
 * The server's answer to a login with the right code.
 */
class LoginData {
    var token: String? = null
}
