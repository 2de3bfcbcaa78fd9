package com.xx.reader.common.part.verbook

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * What an OldVerBookPartView shows: the cover, the book name (line 1), a hint such as the author
 * (line 2, in the tag style when style is 1) and the corner tag. Null fields are hidden.
 */
class OldVerBookPartViewModel(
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
