/*
 * Decodes the bytes of one online txt chapter by handing them, with the chapter id and file path
 * given at construction, to the reader module's content service, logging before and after.
 */
package com.xx.reader.read.internal

import com.qq.reader.component.logger.Logger
import com.xx.reader.read.ReaderModule
import com.ixlefen.reader.engine.fileparse.IOnlineFileDecrypt

/**
 * description : 用于在线txt章节内容解密
 */
class TxtOnlineFileDecrypt(private val chapterId: Long,private val filePath:String) : IOnlineFileDecrypt {

    private val logTag = "TxtOnlineFileDecrypt"

    override fun decode(src: ByteArray): ByteArray? {
        Logger.i(logTag, "decryptChapter start...ccid = $chapterId filePath = $filePath",true)
        // Yields null when no content service is registered, because the safe call then skips
        // transformContent.
        val ret = ReaderModule.contentService?.transformContent(chapterId,filePath,src)
        Logger.i(logTag,"decryptChapter end...",true)
        return ret
    }
}
