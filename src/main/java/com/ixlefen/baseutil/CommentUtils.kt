package com.ixlefen.baseutil

import android.text.Editable

/**
 * Text helpers of the comment/post editors: length counted with each emoji as one character,
 * cutting to a length, and tidying the text before it is sent.
 */
object CommentUtils {

    /** Characters of [text], each emoji (with its modifiers) counted as one. */
    @JvmStatic
    fun getWordCount(text: String?): Int = if (text.isNullOrEmpty()) 0 else EmojiUtil.countEmojis(text)

    /** Cuts [editable] from its end, one code point at a time, until it counts at most [max]. */
    @JvmStatic
    fun limitLength(editable: Editable?, max: Int) {
        if (editable == null) return
        while (editable.isNotEmpty() && getWordCount(editable.toString()) > max) {
            val end = editable.length
            val start = Character.offsetByCodePoints(editable, end, -1)
            editable.delete(start, end)
        }
    }

    /** Trims [content] and folds runs of blank lines into one empty line. */
    @JvmStatic
    fun processContent(content: String?): String? {
        if (content == null) return null
        return content.trim().replace(Regex("\\n\\s*\\n(\\s*\\n)+"), "\n\n")
    }
}
