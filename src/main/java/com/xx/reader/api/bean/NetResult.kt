/*
 * Wraps a server answer in a status code, a message and a payload. The companion builds instances.
 * Its error, failure and fail helpers give code -1, the default network-error text and no payload
 * unless they are passed other values, and the three default helpers all go through error().
 */
package com.xx.reader.api.bean

/**
 * The server's JSON answer: code 0 is success, msg the server's text, data the payload.
 */
class NetResult<T> {
    /**
     * Starts at -1, so a result whose code is never set reads as not successful.
     */
    var code: Int = -1
    var msg: String? = null
    var data: T? = null

    val isSuccess: Boolean
        get() = code == 0

    companion object {
        const val DEFAULT_ERROR_MSG = "网络异常，请稍后再试"

        @JvmStatic
        @JvmOverloads
        fun <T> create(code: Int, msg: String?, data: T? = null): NetResult<T> {
            val result = NetResult<T>()
            result.code = code
            result.msg = msg
            result.data = data
            return result
        }

        @JvmStatic
        @JvmOverloads
        fun <T> error(code: Int = -1, msg: String? = DEFAULT_ERROR_MSG): NetResult<T> = create(code, msg)

        @JvmStatic
        @JvmOverloads
        fun <T> failure(code: Int = -1, msg: String? = DEFAULT_ERROR_MSG): NetResult<T> = create(code, msg)

        @JvmStatic
        @JvmOverloads
        fun <T> fail(code: Int = -1, msg: String? = DEFAULT_ERROR_MSG): NetResult<T> = create(code, msg)

        @JvmStatic
        fun <T> defaultError(): NetResult<T> = error()

        @JvmStatic
        fun <T> defaultFailure(): NetResult<T> = error()

        @JvmStatic
        fun <T> genDefaultErrorResult(): NetResult<T> = error()
    }
}
