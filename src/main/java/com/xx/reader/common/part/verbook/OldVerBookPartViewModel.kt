package com.xx.reader.common.part.verbook

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * The older vertical book cell: cover, title (line1), a second line and the corner mark shown as
 * the cover tag. Style 1 shows line2 in the tag style.
 */
class OldVerBookPartViewModel(
    val coverUrl: String? = null,
    val line1: String? = null,
    val line2: String? = null,
    cornerMark: String? = null,
    val style: Int = 0
) : IPartViewModel {
    val coverTag: String? = cornerMark
}
