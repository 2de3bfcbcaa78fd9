/*
 * Routes user-center URL actions to screens: initValidActions registers the three action names
 * this server accepts, and parserURL matches serverAction against them. A match opens its screen
 * on bindActivity and returns true; any other action returns false.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity
import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil
import com.xx.reader.MainBridge
import com.xx.reader.main.usercenter.decorate.XXDecorateSpaceTabsActivity
import com.ixlefen.baseutil.YWCastUtil

class URLServerOfUserCenter(
    activity: Activity,
    serverAction: String,
    s: String?
) : URLServer(activity, serverAction, s) {
    private fun openDecorateSpaceTabs() {
        // When parameterMap is null nothing opens, yet parserURL still returns true for
        // decorateRoom.
        parameterMap?.let { arg ->
            val tabId = YWCastUtil.toInt(arg["tab"])
            // A missing or non-numeric type becomes -1, while tab goes through toInt with no
            // default given here.
            val type = YWCastUtil.toIntOrDefault(arg["type"], -1)
            val activity = bindActivity
            XXDecorateSpaceTabsActivity.jumpToDecorateSpace(activity, "装扮空间", tabId, type)
        }
    }

    private fun openFreeBooks() {
        val activity = bindActivity
        JumpActivityUtil.jumpToFreeBooks(activity)
    }

    private fun openMyFollow() {
        val activity = bindActivity
        MainBridge.jumpToFollowList(activity)
    }

    /**
     * Each name added here also needs a branch in parserURL, or parserURL returns false for it.
     */
    override fun initValidActions(mMatchServerActionPool: MutableList<String>) {
        mMatchServerActionPool.add("freeBooks")
        mMatchServerActionPool.add("myFollow")
        mMatchServerActionPool.add("decorateRoom")
    }

    override fun parserURL(): Boolean {
        when (serverAction) {
            "freeBooks" -> {
                openFreeBooks()
                return true
            }
            "myFollow" -> {
                openMyFollow()
                return true
            }
            "decorateRoom" -> {
                openDecorateSpaceTabs()
                return true
            }
        }
        return false
    }

    companion object
}
