package app.datasource.remote.session

/**
 * The server's envelope around every answer: code 200 is success, message explains otherwise.
 */
class BaseResponse<T>(val code: Int, val message: String?, val data: T)
