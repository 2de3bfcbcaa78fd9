/*
 * Supplies the paged list of followed authors and sends follow actions and reminder-clearing
 * requests to the server. The list goes through Zebra with a URL built from the load info's page
 * values and rows made by XXFollowItemBuilder. followAction first checks login. If the user is
 * logged out, it starts login and calls itself again once the login state is 1. Both network calls
 * run in the activity's lifecycleScope, so they are cancelled when that activity is destroyed.
 */
package com.xx.reader.main.usercenter.follow

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.qq.reader.common.web.js.JSLogin
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import kotlinx.coroutines.launch
import org.json.JSONObject

class XXFollowViewModel : BasePageFrameViewModel() {

    companion object

    /**
     * Callback for followAction: one method is called when the server returns code 0 and the other
     * on failure.
     */
    interface OnFollowActionListener {
        fun onSuccess(msg: String)
        fun onError(msg: String)
    }

    override fun loadLiveData(
        params: Bundle
    ): ZebraLiveData {
        val url = buildListUrl(params)
        return Zebra.with(XXFollowBean::class.java)
            .url(url)
            .itemBuilder(XXFollowItemBuilder())
            .cache(0, null)
            .load(LoadSignal.getSignal(params))
    }

    fun followAction(
        activity: FragmentActivity,
        uguid: Long,
        actionType: Int,
        listener: OnFollowActionListener,
        from: Int
    ) {
        // If the user is logged out, this call sends no request and does not call the listener.
        // Only a later login with state 1 repeats the action with the same arguments.
        if (!LoginManager.isLogin()) {
            JSLogin(activity).apply {
                // Retry the follow action once login succeeds
                setNextLoginTask { state ->
                    if (state == 1) {
                        followAction(activity, uguid, actionType, listener, from)
                    }
                }
                loginWithFrom(from)
            }
            return
        }
        val url = StringBuilder(ServerUrl.UserAuth.followActionUrl)
            .append("?uguid=$uguid")
            .append("&actionType=$actionType")
            .toString()

        activity.lifecycleScope.launch {
            val result = NetReq(JSONObject::class.java)
                .setUrl(url)
                .loadWithCoroutine()
            // A null result, meaning no parsed JSON, falls to the error branch below.
            val json = result.data as JSONObject?
            if (json?.optInt("code") == 0) {
                json.optJSONObject("data")?.optString("msg")?.let(listener::onSuccess)
            } else {
                // The server's top-level msg is used when a body exists. Otherwise the fixed
                // fallback text is passed.
                listener.onError(json?.optString("msg") ?: "网络异常")
            }
        }
    }

    fun clearFollowAuthorReminder(
        activity: FragmentActivity,
        uguid: Long
    ) {
        val url = StringBuilder(ServerUrl.UserAuth.clearFollowReminderUrl)
            .append("?uguid=$uguid")
            .toString()
        // The request is fire-and-forget: its result and any server error are discarded.
        activity.lifecycleScope.launch {
            NetReq(JSONObject::class.java)
                .setUrl(url)
                .loadSuspend()
            // ignore
        }
    }

    /**
     * The page index defaults to 0 and the page size to 50. For example, empty load info gives
     * "?pageIndex=0&pageSize=50".
     */
    private fun buildListUrl(bundle: Bundle): String {
        val loadBundle = LoadSignal.getLoadInfo(bundle)
        val pageIndex = loadBundle.getInt("pageIndex")
        val pageSize = loadBundle.getInt("pageSize", 50)

        return StringBuilder(ServerUrl.UserAuth.followAuthorListUrl)
            .append("?pageIndex=$pageIndex")
            .append("&pageSize=$pageSize")
            .toString()
    }

}
