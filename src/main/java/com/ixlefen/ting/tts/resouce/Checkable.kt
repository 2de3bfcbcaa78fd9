package com.ixlefen.ting.tts.resouce

/**
 * 定义一些对象能力的接口
 */
interface Checkable {
    /**
     * 判断目标文件是否存在
     */
    fun checkExists(fileDir: String):Boolean
}
