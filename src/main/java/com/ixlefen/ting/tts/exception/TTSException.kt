package com.ixlefen.ting.tts.exception

/**
 * @des 所有异常统一封装到这个类，返回给开发者
 */
data class TTSException(
    var code: Int = 0,
    var msg: String = "",
    val exception: Exception? = null,
    var data: Any? = null
)
