package app.util.common.helper

import app.location.service.locate.DefinitionFactory

/**
 * What the app keeps of the user: the login that LoginActivity stores.
 */
class UserManager private constructor() {

    fun clear() {
        DefinitionFactory.put("is_login", false)
        DefinitionFactory.put("login_token", "")
        DefinitionFactory.put("login_phone", "")
    }

    companion object {
        private val instance = UserManager()

        fun get(): UserManager = instance
    }
}
