package app.util.common.helper

import app.location.service.locate.DefinitionFactory

/**
 * What the app keeps of fetched configs: the agreement pages and the account keys that the splash
 * stores.
 */
class ConfigCache private constructor() {

    private val keys = listOf(
        "privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement",
        "ak", "sk", "bd_ak", "bd_sk"
    )

    fun clear() {
        for (key in keys) {
            DefinitionFactory.put(key, null)
        }
    }

    companion object {
        private val instance = ConfigCache()

        fun get(): ConfigCache = instance
    }
}
