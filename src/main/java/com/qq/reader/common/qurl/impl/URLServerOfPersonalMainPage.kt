/*
 * Routes personal-page actions: space opens a personal space from the id and from parameters, and
 * edit opens profile editing for a logged-in user. parserURL returns false for unknown actions and
 * for edit when logged out.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity

import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.login.client.api.define.LoginManager

class URLServerOfPersonalMainPage(activity : Activity?, serverAction : String?, params : String?):URLServer(activity, serverAction, params) {

    companion object{
        private const val ACTION_SPACE = "space"
        private const val ACTION_EDIT = "edit"
    }
    override fun initValidActions(list: MutableList<String>?) {
        list?.apply {
            add(ACTION_SPACE)
            add(ACTION_EDIT)
        }
    }

    override fun parserURL(): Boolean {
        val action = getServerAction()
        return when (action) {
            // Returns true even when the parameter map or id is missing and nothing opens; from
            // may be passed as null.
            ACTION_SPACE -> {
                getParameterMap()?.let {
                    val id = it["id"]
                    val from = it["from"]
                    id?.let {
                        JumpActivityUtil.openPersonalSpace(getBindActivity(), id, from)
                    }
                }
                true
            }
            ACTION_EDIT -> {
                // 登录状态跳转到编辑页面，未登录时不处理
                if (LoginManager.isLogin()) {
                    jumpToEditProfile()
                    true
                } else {
                    // Logged out, edit returns false just as an unknown action does.
                    false
                }
            }
            else -> false
        }
    }

    private fun jumpToEditProfile() {
        JumpActivityUtil.openEditProfile(getBindActivity())
    }
}
