/*
 * Gson-mapped reply list for a post, holding a status code, a message and a Data payload with two
 * optional reply lists and a cursor string for the next page.
 */
package com.qq.reader.module.booksquare.reply.list

import com.google.gson.annotations.SerializedName
import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.reply.ReplyData

data class BookSquarePostReplyListNetResponse(
    val code: Int = -1,
    val msg: String = "",
    val data: Data = Data.empty
) : BaseBean() {

    data class Data(
        @SerializedName("hotReplies")
        val hotReplyList: List<ReplyData>? = null,
        @SerializedName("postReplies")
        val allReplyList: List<ReplyData>? = null,
        val nextCursor: String = ""
    ) : BaseBean() {
        companion object {
            /**
             * Default for the outer data field, so a response built without data has null lists
             * and an empty cursor.
             */
            val empty = Data()
        }
    }
}
