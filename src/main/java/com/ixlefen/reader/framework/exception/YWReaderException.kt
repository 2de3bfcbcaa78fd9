package com.ixlefen.reader.framework.exception

/**
 *  异常, 用作传输错误信息使用
 */
data class YWReaderException(
  var code: Int = 0,
  var msg: String = "",
  var exception: Exception? = null,
  var data: Any? = null
)
