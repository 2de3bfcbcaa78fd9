package com.ixlefen.ting.tts.resouce

/**
 * description ： 离线资源定义
 */
interface OfflineResource : Checkable {
    /**
     * 获取文件名
     */
    fun getFileName(): String

    /**
     * 获取文件的MD5
     */
    fun getMd5(): String

    /**
     * 获取离线文件的下载链接
     */
    fun getDownloadUrl(): String

    /**
     * 获取离线文件大小
     */
    fun getFileLength(): Long

    /**
     * 获取SDK类型
     */
    fun getSdkType(): Int

    /**
     * 获取音发音人的类型
     */
    fun getResourceType(): Int
}
