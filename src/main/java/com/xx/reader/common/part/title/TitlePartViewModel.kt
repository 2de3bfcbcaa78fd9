package com.xx.reader.common.part.title

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * A null type takes the category-icon style, the same as any value other than 0 or 1.
 */
class TitlePartViewModel constructor(
    val title: CharSequence? = null,
    val subTitle: CharSequence? = null,
    val moreText: CharSequence? = null,
    val time: Long? = null,
    val imageUrl: CharSequence? = null,
    //0 normal title, 1 title with background, anything else: title with category icon
    val type: Int? = 0
) : IPartViewModel
