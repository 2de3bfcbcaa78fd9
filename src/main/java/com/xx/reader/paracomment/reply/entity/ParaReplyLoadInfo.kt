/*
 * Carries reply-list paging state between screens and into a request body: toBundle writes only
 * the values supplied, fromBundle rebuilds an instance with -1 for any missing number, and toJson
 * adds only positive numbers, so those -1 values never reach the request.
 */
package com.xx.reader.paracomment.reply.entity

import android.os.Bundle
import org.json.JSONObject

/**
 * 日论回复列表加载所需数据
 */
class ParaReplyLoadInfo(private val page: Int? = null,
                        private val pageSize: Int? = null,
                        private val count: Int? = null,
                        val curType: String? = null,
                        private val createTime: Long? = null,
                        val isAnchorAllReply:Boolean = false){
    /**
     * Fills the caller's JSONObject in place and returns it; a null or non-positive page,
     * pageSize, count or createTime is skipped, curType is added whenever non-null, and
     * isAnchorAllReply is never written.
     */
    fun toJson(jsonObj:JSONObject):JSONObject{
        page?.let {
            if (it > 0) jsonObj.put("page", it)
        }
        pageSize?.let {
            if (it > 0) jsonObj.put("pageSize", it)
        }
        count?.let {
            if (it > 0) jsonObj.put("count", it)
        }
        curType?.let {
            jsonObj.put("curType",it)
        }
        createTime?.let {
            if (it > 0) jsonObj.put("createTime",it)
        }
        return jsonObj
    }

    companion object {
        /**
         * @param page 页码
         * @param pageSize 请求评论个数
         * @param count 当前已经请求了的评论个数
         * @param curType 榜单类型
         * @param createTime 上一个评论的创建时间
         * @param isAnchorAllReply 是否锚定回复列表
         */
        fun toBundle(page: Int? = null, pageSize: Int? = null, count: Int? = null,
                     curType: String? = null, createTime: Long? = null,
                     isAnchorAllReply: Boolean = false): Bundle = Bundle().also {
            page?.let { p -> it.putInt("page", p) }
            pageSize?.let { ps -> it.putInt("pageSize", ps) }
            count?.let { c -> it.putInt("count", c) }
            curType?.let { type -> it.putString("curType", type) }
            createTime?.let { ct -> it.putLong("createTime", ct) }
            it.putBoolean("isAnchorAllReply", isAnchorAllReply)
        }
        /**
         * Example: a bundle without "page" gives page = -1, which toJson then omits; a missing
         * curType stays null and is also omitted.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle):ParaReplyLoadInfo = ParaReplyLoadInfo(
            bundle.getInt("page",-1), bundle.getInt("pageSize",-1),
            bundle.getInt("count",-1), bundle.getString("curType"),
            bundle.getLong("createTime",-1), bundle.getBoolean("isAnchorAllReply", false))
    }
}
