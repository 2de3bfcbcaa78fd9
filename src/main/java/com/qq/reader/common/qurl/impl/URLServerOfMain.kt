/*
 * Routes main-page actions: bookStore goes to openBookStore and virtualCharacter to
 * openVirtualCharacter, each through JumpActivityUtil with a null second argument. parserURL
 * returns true for these two and false for any other action.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity

import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil

/**
 *
 * 这里存放跟主页面相关的urlServer
 *
 */
class URLServerOfMain(activity : Activity?, serverAction : String?, params : String?):URLServer(activity, serverAction, params) {
    companion object{
        private const val ACTION_BOOKSTORE = "bookStore"
        private const val ACTION_VIRTUAL_CHARACTER = "virtualCharacter"
    }

    /**
     * A null pool is allowed and leaves nothing registered.
     */
    override fun initValidActions(mMatchServerActionPool: MutableList<String>?) {
        mMatchServerActionPool?.run {
            add(ACTION_BOOKSTORE)
            add(ACTION_VIRTUAL_CHARACTER)
        }
    }

    override fun parserURL(): Boolean {
        return when (getServerAction()) {
            ACTION_BOOKSTORE -> {
                // 跳转到书城
                JumpActivityUtil.openBookStore(getBindActivity(), null)
                true
            }
            ACTION_VIRTUAL_CHARACTER -> {
                JumpActivityUtil.openVirtualCharacter(getBindActivity(), null)
                true
            }
            else -> false
        }
    }
}
