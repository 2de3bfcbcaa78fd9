package com.xx.reader.common.part.verbook

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * A vertical book cell: cover, title (line1), a second line and the corner tag on the cover.
 * Style 1 shows line2 highlighted after the tag; any other style shows them apart.
 */
class VerBookPartViewModel(
    val coverUrl: String? = null,
    val line1: String? = null,
    val line2: String? = null,
    val coverTag: String? = null,
    val style: Int = 0
) : IPartViewModel
