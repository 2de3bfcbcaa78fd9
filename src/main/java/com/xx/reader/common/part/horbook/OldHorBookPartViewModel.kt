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

    /**
     * The single-book row of the second pages: OldHorBookPartView loads the first field as the
     * cover, shows the second as the title, the subTitle as the center text, the score as the
     * first bottom tag and the intro as the cover's corner tag.
     */
    constructor(
        bookCover: CharSequence?,
        title: CharSequence?,
        intro: CharSequence?,
        subtitle: CharSequence?,
        cornerLabel: CharSequence?
    ) : this(title = bookCover, author = title, subTitle = intro, score = subtitle, intro = cornerLabel)
}
