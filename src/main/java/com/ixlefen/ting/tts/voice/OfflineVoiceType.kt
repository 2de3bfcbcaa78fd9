/*
 * Describes an offline voice stored as one downloadable file and checks a local copy against the
 * expected MD5.
 */
package com.ixlefen.ting.tts.voice

import com.ixlefen.ting.tts.resouce.OfflineResource
import com.ixlefen.ting.tts.utils.MD5Utils
import java.io.File

/**
 * 离线音色信息
 */
class OfflineVoiceType(
        type: Int, name: String, desc: String, val speed: Float,
        charDuration: Int, sdkType: Int, override val fileName: String,
        override val fileLength: Long, override val md5: String,
        override val downloadUrl: String
) : VoiceType(type, name, desc, charDuration, sdkType), OfflineResource {

    /**
     * True only when dir/fileName exists as a regular file whose computed MD5 equals md5; a
     * missing file, a directory or a mismatch gives false.
     */
    override fun checkExists(dir: String): Boolean {
        val srcFile = File(dir, fileName)
        if (srcFile.exists() && srcFile.isFile) {
            val srcMD5 = MD5Utils.getFileMD5(srcFile)
            return this.md5 == srcMD5
        }
        return false
    }

    override val resourceType: Int
        get() = 2

    fun getFileCheckList(): List<String> {
        return listOf(fileName)
    }
}
