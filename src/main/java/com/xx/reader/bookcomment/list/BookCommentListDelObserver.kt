/*
 * Single-method callback that takes a CommentDelHelper.Entity; the operator invoke lets callers
 * write observer(entity).
 */
package com.xx.reader.bookcomment.list

import com.xx.reader.bookcomment.helper.CommentDelHelper

fun interface BookCommentListDelObserver {

   operator fun invoke(entity: CommentDelHelper.Entity)
}
