package com.ixlefen.ting.tts.resouce

/**
 * description ： 离线资源定义
 */
interface OfflineResource : Checkable {
    /**
     * 获取文件名
     */
    val fileName: String

    /**
     * 获取文件的MD5
     */
    val md5: String

    /**
     * 获取离线文件的下载链接
     */
    val downloadUrl: String

    /**
     * 获取离线文件大小
     */
    val fileLength: Long

    /**
     * 获取SDK类型
     */
    val sdkType: Int

    /**
     * 获取音发音人的类型
     */
    val resourceType: Int
}
