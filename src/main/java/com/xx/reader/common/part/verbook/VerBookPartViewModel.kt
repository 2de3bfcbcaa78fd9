package com.xx.reader.common.part.verbook

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * What a VerBookPartView shows: the cover, the book name (line 1), a hint such as the author or a
 * price (line 2) and the corner tag. Style 1 shows the tag and line 2 as one marked-down price text.
 * Null fields are hidden.
 */
class VerBookPartViewModel(
    bookCover: String? = null,
    bookName: String? = null,
    hint: String? = null,
    cornerMark: String? = null,
    val style: Int = 0
) : IPartViewModel {
    val coverUrl: String? = bookCover
    val line1: String? = bookName
    val line2: String? = hint
    val coverTag: String? = cornerMark
}
