/*
 * Parsed post-detail reply holding a code, a message and a post, with defaults -1, empty text and
 * an empty post.
 */
package com.qq.reader.module.booksquare.post.main

import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.post.PostData

data class BookSquarePostDetailNetResponse(
    val code: Int = -1,
    val msg: String = "",
    val data: PostData = PostData.getEmpty()
): BaseBean()
