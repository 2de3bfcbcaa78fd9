/*
 * Routes four user-behaviour actions (search, mine, history and comment), each to its own screen
 * through JumpActivityUtil or MainBridge, without reading any parameters. parserURL returns true
 * for these four and false for anything else.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity

import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil
import com.xx.reader.MainBridge
import com.xx.reader.R

/**
 * 我的-统计
 *
 * 评论
 * 历史
 * 搜索
 * 我的
 */
class URLServerOfUserBehavior(activity : Activity?, serverAction : String?, params : String?):URLServer(activity, serverAction, params) {

    companion object {
        private const val ACTION_SEARCH = "search"
        private const val ACTION_MINE = "mine"
        private const val ACTION_HISTORY = "history"
        private const val ACTION_COMMENT = "comment"
    }
    override fun initValidActions(list: MutableList<String>?) {
        list?.apply {
            add(ACTION_MINE)
            add(ACTION_COMMENT)
            add(ACTION_HISTORY)
            add(ACTION_SEARCH)
        }
    }

    override fun parserURL(): Boolean {
        return when (getServerAction()) {
            ACTION_SEARCH -> {
                openSearch()
                true
            }
            ACTION_MINE -> {
                openMine()
                true
            }
            ACTION_HISTORY -> {
                showHistory()
                true
            }
            ACTION_COMMENT -> {
                showMyPosts()
                true
            }
            else -> false
        }
    }

    /**
     * Opens the user's posts with the fixed arguments 0 and the title "我的发布".
     */
    private fun showMyPosts() {
        JumpActivityUtil.openMyPosts(getBindActivity(), 0, "我的发布")
    }

    /**
     * The history page title comes from the bookshelf_menu_profile_history string resource of the
     * bound activity.
     */
    private fun showHistory() {
        // 去往浏览历史页面
        MainBridge.jumpToProfileHistory(
            getBindActivity(), getBindActivity().getString(R.string.bookshelf_menu_profile_history))
    }

    private fun openMine() {
        JumpActivityUtil.openMine(getBindActivity(), null)

    }

    /**
     * Search opens with two empty strings as its arguments.
     */
    private fun openSearch() {
        MainBridge.jumpToSearch(getBindActivity(), "", "")
    }
}
