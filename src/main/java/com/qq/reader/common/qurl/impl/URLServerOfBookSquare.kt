/*
 * Handles two book-square actions, topiclist and postdetail. initValidActions registers both
 * names, and parserURL dispatches them, returning true for these two and false otherwise.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity

import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil

/**
 *
 * 书友广场上qurl
 *
 */
class URLServerOfBookSquare(activity : Activity, serverAction : String, params : String?):URLServer(activity, serverAction, params) {

    companion object {
        const val ACTION_TOPICLIST = "topiclist"
        const val ACTION_POSTDETAIL = "postdetail"
    }

    override fun initValidActions(actionPool: MutableList<String>) {
        actionPool.run {
            add(ACTION_TOPICLIST)
            add(ACTION_POSTDETAIL)
        }
    }

    override fun parserURL(): Boolean {
        return when (getServerAction()) {
            ACTION_TOPICLIST -> {
                jumpToTopicList()
                true
            }
            ACTION_POSTDETAIL -> {
                jumpToPostDetail()
                true
            }
            else -> false
        }
    }

    private fun jumpToTopicList() {
        val activity : Activity = getBindActivity()
        JumpActivityUtil.openTopicList(activity)
    }

    /**
     * Nothing opens when getParameterMap returns null. tid and pid pass through as found, possibly
     * null, and a missing floorIndex becomes -1: a map holding only tid=5 calls openPostDetail
     * with tid 5, pid null and floorIndex -1.
     */
    private fun jumpToPostDetail() {
        getParameterMap()?.let { map ->
            val tid = map["tid"]
            val pid = map["pid"]
            val floorIndex = map["floorIndex"]?.let {
                it.toInt()
            } ?: -1
            JumpActivityUtil.openPostDetail(getBindActivity(), tid ,pid ,floorIndex)
        }

    }
}
