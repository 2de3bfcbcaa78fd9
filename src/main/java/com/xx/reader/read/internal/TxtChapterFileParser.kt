package com.xx.reader.read.internal

import com.qq.reader.component.logger.Logger
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrc
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import format.txt.book.ChapterFormatInfo
import format.txt.book.TxtChapter
import java.nio.charset.Charset

class TxtChapterFileParser(
    private val readConfigAdapter: ReadConfigAdapter,
    private val authorWordsSrcManager: AuthorWordsSrcManager,
    private val chapterId: Long,
    encoding: String
) : TxtChapter.IFileParser {

    private var charsetName: String = encoding

    private val tag = "TxtChapterFileParser"

    private class OnlineBookInfo {
        var hasAuthorWords = false
        var authorContent = ""
        var bodyContent = ""
        var authorTail = ""
    }

    /**
     * 用特殊字符（\u3000\u2029）分隔正文和作者的话，标记之后的内容为作者的话。
     * 最后一个 \n 会被替换为 \r，其后的内容作为结尾部分单独保存。
     */
    private fun splitAuthorWords(id: Long, content: String): OnlineBookInfo {
        val info = OnlineBookInfo()
        val buffer = StringBuilder(content)
        // For ids of zero or less every field stays empty and hasAuthorWords stays false.
        if (id <= 0L) {
            return info
        }

        info.hasAuthorWords = true
        var body: String
        var tail: String
        val lastPos = buffer.lastIndexOf("\n")
        if (lastPos >= 0) {
            // Turning the last \n into \r makes the later lastIndexOf calls find the newline
            // before it.
            buffer.setCharAt(lastPos, '\r')
        }
        val indexOfChar2 = buffer.indexOf("\u3000\u2029")
        if (indexOfChar2 > 0) {
            // If no \n follows the marker, end is the marker's second char. The author words are
            // then empty and everything after the marker goes to the tail.
            val end = maxOf(buffer.lastIndexOf("\n"), indexOfChar2 + 1)
            val start = indexOfChar2 + 2
            val content = buffer.substring(start, end + 1)
            info.authorContent = content
            body = buffer.substring(0, start)
            tail = buffer.substring(end + 1)
            info.authorTail = tail
        } else {
            // Without a marker the body ends at the last remaining \n and authorContent stays
            // empty. With no newline at all, the body is empty and the tail is the whole text.
            body = buffer.substring(0, buffer.lastIndexOf("\n") + 1)
            tail = buffer.substring(buffer.lastIndexOf("\n") + 1)
            info.authorTail = tail
        }
        info.bodyContent = body
        return info
    }

    override fun parse(content: String?): ChapterFormatInfo {
        // Disabled handling or null content returns the text unchanged.
        if (!authorWordsSrcManager.enabled || content == null) {
            return ChapterFormatInfo(true, content)
        }
        val onlineBookInfo = splitAuthorWords(chapterId, content)
        val body = onlineBookInfo.bodyContent
        val tail = onlineBookInfo.authorContent

        if (tail.isNotEmpty()) {
            // An unknown encoding name is logged and falls back to the platform default charset,
            // which then decides the byte offsets.
            val charset = try {
                Charset.forName(charsetName)
            } catch (e: Exception) {
                Logger.e(tag, " charset(encoding) failed ${charsetName}  ${e.message}", true)
                e.printStackTrace()
                null
            } ?: Charset.defaultCharset()
            val startBytePos = body.toByteArray(charset).size.toLong()
            val endBytePos = startBytePos + tail.toByteArray(charset).size
            val startCharPos = body.length.toLong()
            val endCharPos = startCharPos + tail.length
            val authorWordsSrc = AuthorWordsSrc(chapterId, startBytePos, endBytePos, startCharPos, endCharPos, tail)
            authorWordsSrcManager.upsertAuthorWordsSrc(chapterId, authorWordsSrc)
        }

        return if (authorWordsSrcManager.persistent) {
            ChapterFormatInfo(true, body + onlineBookInfo.authorTail)
        } else {
            ChapterFormatInfo(true, body).apply {
                applyLineBreakParams(readConfigAdapter, this, chapterId)
            }
        }
    }

    private fun applyLineBreakParams(adapter: ReadConfigAdapter, info: ChapterFormatInfo, chapterId: Long) {
        // Without overrideFlag the params stay as ChapterFormatInfo set them. Otherwise they are
        // built from the current reader's setting, which is null when no reader exists, and
        // lineCount is set to the header offset.
        if (!adapter.layoutParamsProvider.overrideFlag) return
        info.lineBreakParams = adapter.createLineBreakParams(ReaderModule.bookReader?.readerSetting).copy()
        info.lineBreakParams!!.lineCount = adapter.layoutParamsProvider.getHeaderOffset()
    }

}
