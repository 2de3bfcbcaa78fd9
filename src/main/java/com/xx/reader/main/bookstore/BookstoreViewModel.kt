/*
 * Picks the data source for each bookstore list load and offers two background network calls.
 * loadLiveData reads the load signal from the params: signals 0 and 1 fetch the main page, from
 * the younger-mode ad endpoint or the normal index endpoint, while any other signal fetches a
 * block of the recommendation stream and passes the load info along. Each branch pairs a response
 * bean with the item builder that turns it into list rows. The companion functions launch on
 * GlobalScope, so they are not tied to any screen's lifecycle.
 */
package com.xx.reader.main.bookstore

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.XXBookStorePartBean
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.xx.reader.main.bookstore.bean.XXYoungerAdsResponse
import com.xx.reader.net.NetReq
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class BookstoreViewModel : BasePageFrameViewModel() {

    private val tag = this::class.java.simpleName

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(params)
        val loadInfo = LoadSignal.getLoadInfo(params)

        Logger.i(tag, "getZebraLiveData | signal: $signal loadInfo: $loadInfo", true)

        if (signal == 0 || signal == 1) {
            // 首屏加载、下拉刷新：分 年轻模式 / 普通书城接口
            if (YoungerModeUtil.isYoungerModeOn()) {
                // Younger mode is checked on every load, so switching it between loads changes
                // which endpoint and builder the next load uses.
                return Zebra.with(
                    XXYoungerAdsResponse::class.java
                ).url(
                    ServerUrl.BookStore.youngAdUrl
                ).itemBuilder(
                    XXBookstoreYoungerBuilder()
                ).cache(
                    1,
                    null
                ).load(signal)
            } else {
                return Zebra.with(
                    XXBookStoreResponseBean::class.java
                ).url(
                    ServerUrl.BookStore.bookstoreIndexUrl
                ).itemBuilder(
                    XXBookstoreSectionItemBuilder()
                ).cache(
                    1,
                    null
                ).load(signal)
            }
        } else {
            //调用无限追书部分接口，接口分 年轻模式 / 普通书城接口
            val type = if (YoungerModeUtil.isYoungerModeOn()) 4 else 1
            // For example, in younger mode the URL ends with ?type=4, otherwise with ?type=1.
            val infoStreamPartUrl = ServerUrl.BookStore.recommendQueryUrl + "?type=" + type
            return Zebra
                .with(XXBookStorePartBean::class.java)
                .url(infoStreamPartUrl)
                .itemBuilder(XXBookstoreRecommendItemBuilder())
                .cache(0, null)
                .load(signal, loadInfo)
        }

    }

    companion object {
        /**
         * 取消推荐书籍
         * @param bid 取消推荐书籍的bookId
         * */
        @JvmStatic
        fun recommendDislike(activity: FragmentActivity, bid: Long) {
            // The reply is not read, so the caller gets neither a result nor an error.
            GlobalScope.launch {
                val infoStreamDislikeUrl = ServerUrl.BookStore.recommendCancelUrl + "?cbid=$bid"
                NetReq(
                    JSONObject::class.java
                ).setUrl(
                    infoStreamDislikeUrl
                ).loadSuspend()
            }
        }

        /**
         * 刷新无限大卡
         * @param listener 回调接口
         * */
        @JvmStatic
        fun refreshLimit(cardType: Int, listener: OnRefreshLimitListener) {
            GlobalScope.launch {
                val limitUrl = ServerUrl.BookStore.indexRefreshLimitUrl + "?type=$cardType"
                // launch is given no dispatcher, so this code and the listener calls below run on
                // a Dispatchers.Default worker, not the main thread.
                val netResp = NetReq(CardRootBean::class.java).setUrl(limitUrl).loadSuspend()
                val data = netResp.data
                // Success depends only on data being non-null; code and msg are read only on the
                // failure path.
                if (data != null) {
                    listener.onSuccess(data)
                } else {
                    listener.onFail(netResp.code, netResp.msg)
                }
            }
        }
    }

    /**
     * refreshLimit 结果回调
     * */
    interface OnRefreshLimitListener {
        /**
         * Called with the refreshed card when the response carries data.
         */
        fun onSuccess(bean: CardRootBean)
        /**
         * Called with the response code and message when data is null.
         */
        fun onFail(resultCode: Int, msg: String)
    }
}
