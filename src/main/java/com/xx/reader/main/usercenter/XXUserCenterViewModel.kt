/*
 * Feeds the user-center screen: loadLiveData starts a separate check for new messages, then asks
 * Zebra to fetch the personal-info response, which UserCenterViewBindItemBuilder turns into an
 * ordered list of bind items. The new-message result arrives through newMsgLiveData, so observers
 * of getNewMsgLiveData get it apart from the page list. emptyItemBuilder builds a similar list
 * from a blank response with no network call. The avatar observer is only stored through its
 * setter.
 */
package com.xx.reader.main.usercenter

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.qq.reader.utils.YoungerModeUtil
import com.xx.pay.common.PayConfig
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.item.EnjoyCardViewItem
import com.xx.reader.main.usercenter.item.XXUserCenterAccountBindItem
import com.xx.reader.main.usercenter.item.XXUserCenterAdvBindItem
import com.xx.reader.main.usercenter.item.XXUserCenterFunctionBindItem
import com.xx.reader.main.usercenter.item.XXUserCenterReadItem
import com.xx.reader.main.usercenter.item.XXUserCenterUserInfoBindItem
import com.xx.reader.main.usercenter.mymsg.entity.HasNewMsgResponse
import com.xx.reader.utils.XXNetworkTask
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXUserCenterViewModel : BasePageFrameViewModel() {

    /**
     * Only refreshNewMsgState writes this, posting from the task callback, so it holds no value
     * until a successful response arrives.
     */
    private val newMsgLiveData = MutableLiveData<HasNewMsgResponse>()
    private var uploadAvatarObserver: UploadAvatarObserver? = null

    companion object {
        private const val TAG = "UserCenterViewModel"
    }

    private fun refreshNewMsgState() {
        Logger.i("UserCenterViewModel", "refreshNewMsgState invoked.")
        val task = XXNetworkTask<Any, HasNewMsgResponse>(ServerUrl.MsgCenter.hasNewUrl, HasNewMsgResponse::class.java)
        // A null body or a non-zero code posts nothing, so the previous value stays;
        // observeForever watches the task result without a lifecycle owner.
        task.execute().observeForever { responseBody ->
            if (responseBody != null && responseBody.code == 0) {
                newMsgLiveData.postValue(responseBody.data)
            }

        }
    }

    override fun loadLiveData(extra: Bundle): ZebraLiveData {
        // Every page load, refreshes included, also re-queries the new-message flag.
        refreshNewMsgState()
        var signal = LoadSignal.getSignal(extra)
        val url =
            ServerUrl.UserAuth.personalUrl + "payChannel=" + PayConfig.getChannelId()
        // The cache call gets 4 only when the load signal is 0 and 0 for any other signal; its
        // lambda returns Long.MAX_VALUE whatever it is given.
        val dataLiveData = Zebra.with(XXUserCenterNetResponse::class.java)
            .url(url)
            .itemBuilder(UserCenterViewBindItemBuilder())
            .cache(
                if (signal == 0) 4 else 0,
                {
                    return@cache Long.MAX_VALUE
                })
            .load(signal)
        return dataLiveData
    }

    /**
     * Builds a placeholder list from a blank response in this order: user info, account, the ad
     * item only if it reports itself enabled, then functions; unlike the network builder it never
     * adds the enjoy card or the read item.
     */
    fun emptyItemBuilder(): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        Logger.d(TAG, "emptyItemBuilder")
        val viewItems =
            ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {

                val response = XXUserCenterNetResponse()

                add(
                    XXUserCenterUserInfoBindItem(
                        response
                    )
                )
                add(
                    XXUserCenterAccountBindItem(
                        response
                    )
                )
                val advBindItem = XXUserCenterAdvBindItem(
                    response
                )
                if (advBindItem.isEnabled()) {
                    add(advBindItem)
                }
                add(
                    XXUserCenterFunctionBindItem(
                        response
                    )
                )
            }
        return viewItems
    }

    fun getNewMsgLiveData(): MutableLiveData<HasNewMsgResponse> {
        return newMsgLiveData
    }

    fun setUploadAvatarObserver(observer: UploadAvatarObserver?) {
        uploadAvatarObserver = observer
    }

    /**
     * Sets the item order for a loaded response, with optional items placed between the fixed
     * ones.
     */
    class UserCenterViewBindItemBuilder : IViewBindItemBuilder<XXUserCenterNetResponse> {

        override fun buildViewBindItem(data: XXUserCenterNetResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            Logger.d(TAG, "buildViewBindItem : $data")
            val viewItems =
                ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {

                    add(
                        XXUserCenterUserInfoBindItem(
                            data
                        )
                    )
                    // The enjoy card needs card data present and younger mode off; if either check
                    // fails, the card is left out.
                    if (data.data.enjoyCard != null && YoungerModeUtil.isYoungerModeOn().not()) {
                        add(EnjoyCardViewItem(data))
                    }
                    add(
                        XXUserCenterAccountBindItem(
                            data
                        )
                    )
                    val advBindItem = XXUserCenterAdvBindItem(
                        data
                    )
                    if (advBindItem.isEnabled()) {
                        add(advBindItem)
                    }
                    // Comparing with true means a null readPermiss counts as no permission.
                    if (data.data.userInfo.readPermiss == true) {
                        add(
                            XXUserCenterReadItem()
                        )
                    }
                    add(
                        XXUserCenterFunctionBindItem(
                            data
                        )
                    )
                }
            return viewItems
        }
    }
}
