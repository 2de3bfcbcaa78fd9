package com.xx.reader.common.part.horbook

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * Plain holder of text fields for a part view. Every field is optional and defaults to null.
 */
class OldHorBookPartViewModel(
    var title: CharSequence? = null,
    var author: CharSequence? = null,
    var coverUrl: CharSequence? = null,
    var tag: CharSequence? = null,
    val score: CharSequence? = null,
    var subTitle: CharSequence? = null,
    val intro: CharSequence? = null,
    var label: CharSequence? = null,
    val extra: CharSequence? = null,
    val strikeThroughText: CharSequence? = null,
) : IPartViewModel {

}
