/*
 * Builds the JSON request body for a comments-and-replies query. It takes a cbid, a content type,
 * page and page size, and a type. The constructor fields are private, so toJson in the companion
 * reads them and puts each into a JSONObject under a key of the same name.
 */
package com.xx.reader.main.usercenter.comment.postparmas

import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * 评论和评论的回复
 */
class CommentAndReplyPostBodyInfo(private val cbid: String,
                                  private val contentType: Int,
                                  private val page: Int,
                                  private val pageSize: Int,
                                  private val type: Int
) {
    companion object {
        @JvmStatic
        fun toJson(postBodyInfo: CommentAndReplyPostBodyInfo):String?{
            val json=JSONObject()
            try {
                json.put("cbid",postBodyInfo.cbid)
                json.put("contentType",postBodyInfo.contentType)
                json.put("page",postBodyInfo.page)
                json.put("pageSize",postBodyInfo.pageSize)
                json.put("type",postBodyInfo.type)
            } catch (e: JSONException) {
                // A failing put is printed and skipped, so the string built below holds only the
                // fields put before the failure.
                e.printStackTrace()
            }
            return json.toString()
        }
    }
}
