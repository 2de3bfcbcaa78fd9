/*
 * Handles the "detail" action by opening the reviewer detail page through MainBridge.
 * initValidActions adds that name to the given pool, and parserURL returns false for any other
 * action.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity

import com.qq.reader.common.qurl.URLServer
import com.xx.reader.MainBridge

/**
 *
 * 导读页
 *
 */
class URLServerOfBookReviewer(activity : Activity, serverAction : String, params : String?):URLServer(activity, serverAction, params) {

    companion object {
        const val ACTION_DETAIL = "detail"
    }

    override fun initValidActions(mMatchServerActionPool: MutableList<String>) {
        mMatchServerActionPool.run {
            add(ACTION_DETAIL)
        }

    }

    override fun parserURL(): Boolean {
        return when (getServerAction()) {
            ACTION_DETAIL -> {
                MainBridge.jumpToReviewerDetail(getBindActivity())
                true
            }
            else -> false
        }
    }
}
