/*
 * A mutable data class that carries an error code, a message, an optional cause and a payload.
 * errorCode, errorMsg and extra add no state: they read and write code, msg and data.
 */
package com.ixlefen.ting.tts.exception

/**
 * @des 所有异常统一封装到这个类，返回给开发者
 */
data class TTSException(
    var code: Int = 0,
    var msg: String = "",
    val exception: Exception? = null,
    var data: Any? = null
) {
    var errorCode: Int
        get() = code
        set(value) {
            code = value
        }

    var errorMsg: String
        get() = msg
        set(value) {
            msg = value
        }

    var extra: Any?
        get() = data
        set(value) {
            data = value
        }
}
