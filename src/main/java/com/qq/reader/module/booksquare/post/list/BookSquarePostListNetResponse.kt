/*
 * Response model for one post-list page. The fragment treats code 0 as success and an empty
 * nextCursor as the last page.
 */
package com.qq.reader.module.booksquare.post.list

import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.post.PostData

data class BookSquarePostListNetResponse(
    val code: Int = -1,
    val msg: String = "",
    val data: Data = Data.emptyData()
) : BaseBean() {

    data class Data(val postList: List<PostData> = emptyList(), val nextCursor: String = "") : BaseBean() {
        companion object {
            /**
             * A single shared empty instance, returned as the default data.
             */
            private val empty = Data()
            fun emptyData(): Data {
                return empty
            }
        }
    }

}
