package app.user.common.login

import app.location.service.locate.DefinitionFactory

object LoginState {

    fun isLoggedIn(): Boolean = DefinitionFactory.getBoolean("is_login")

    /** Hides the middle four digits of an 11-digit number: 138****5678. Other input is returned as is. */
    fun maskPhone(phone: String?): String {
        if (phone == null || phone.length != 11) {
            return phone ?: ""
        }
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }
}
