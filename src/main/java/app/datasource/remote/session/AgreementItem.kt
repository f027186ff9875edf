package app.datasource.remote.session

/**
 * One entry of the agreement list: its type (1 privacy, 2 user, 7 SDK list, 8 detailed list) and page.
 */
class AgreementItem(val protocolType: Int = 0, val protocolUrl: String = "")
