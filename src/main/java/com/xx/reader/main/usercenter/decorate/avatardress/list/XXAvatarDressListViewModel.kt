/*
 * Loads avatar dress list pages for the page frame and separately fetches the user part of the
 * same endpoint. Both requests go through buildUrl, so they share one URL shape and differ only in
 * their query values.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListData
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListUser
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressListBean
import com.xx.reader.net.NetReq
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import kotlinx.coroutines.launch

class XXAvatarDressListViewModel: BasePageFrameViewModel() {

    /**
     * For queryType 2, pageNum 1 and pageSize 12, this yields the base URL followed by
     * ?queryType=2&pageNum=1&pageSize=12.
     */
    private fun buildUrl(queryType: Int,pageNum: Int, pageSize: Int): String {
        return StringBuilder(ServerUrl.MyDecorateSpace.avatarDressListUrl)
            .append("?queryType=$queryType")
            .append("&pageNum=$pageNum")
            .append("&pageSize=$pageSize")
            .toString()
    }


    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val signal = LoadSignal.getLoadInfo(params)
        // Missing load info values fall back to queryType -1, pageNum 0 and pageSize 12, and the
        // parsed bean is turned into list items by XXAvatarDressListItemBuilder.
        val queryType = signal.getInt("queryType", -1)
        val pageNum = signal.getInt("pageNum", 0)
        val pageSize = signal.getInt("pageSize", 12)
        return Zebra.with(XXAvatarDressListBean::class.java)
            .url(buildUrl(queryType, pageNum, pageSize))
            .itemBuilder(XXAvatarDressListItemBuilder())
            .cache(0, null)
            .load(LoadSignal.getSignal(params))
    }

    interface OnRequestUserListener {
        fun onUserLoaded(data: AvatarDressListUser?)
        fun onFailed(code: Int?, msg: String?)
    }

    fun requestUser(activity: FragmentActivity?, queryType: Int, listener: OnRequestUserListener?) {
        // With a null activity nothing is requested and the listener is never called; otherwise
        // the request runs in the activity's lifecycleScope, always for page 1 with 12 entries.
        activity?.let {
            it.lifecycleScope.launch {
                val response = NetReq(AvatarDressListData::class.java)
                    .setUrl(buildUrl(queryType, 1, 12))
                    .loadSuspend()
                // Only code 0 counts as success and passes on the possibly null user part; any
                // other code goes to onFailed with the response message.
                if (response.code == 0) {
                    listener?.onUserLoaded(response.data?.user)
                } else {
                    listener?.onFailed(response.code, response.msg)
                }
            }
        }
    }

    companion object
}
