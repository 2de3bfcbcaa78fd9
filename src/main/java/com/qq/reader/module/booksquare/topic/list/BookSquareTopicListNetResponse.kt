/*
 * Gson-mapped topic list reply: the JSON field "data" fills topicList, which may be null,
 * alongside code and msg.
 */
package com.qq.reader.module.booksquare.topic.list

import com.google.gson.annotations.SerializedName
import com.qq.reader.module.booksquare.data.BaseBean
import com.qq.reader.module.booksquare.topic.TopicData

data class BookSquareTopicListNetResponse(
    val code: Int = -1,
    val msg: String = "",
    @SerializedName("data") val topicList: List<TopicData>? = null
) : BaseBean()
