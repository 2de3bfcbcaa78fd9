package com.xx.reader.api.constant

/**
 * 文件的后缀名相关
 */
object FileSuffix {

}
