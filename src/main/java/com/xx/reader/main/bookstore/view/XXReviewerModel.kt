package com.xx.reader.main.bookstore.view

import com.qq.reader.pageframe.part.IPartViewModel

/**
 * Display texts for one reviewer entry. Every field is an optional CharSequence defaulting to
 * null, so callers set only the fields they have.
 */
class XXReviewerModel(
    val name: CharSequence? = null,
    val desc: CharSequence? = null,
    val time: CharSequence? = null,
    val score: CharSequence? = null,
    val tag: CharSequence? = null,
    val content: CharSequence? = null,
    val likeCount: CharSequence? = null,
    val replyCount: CharSequence? = null,
    val source: CharSequence? = null
) : IPartViewModel
