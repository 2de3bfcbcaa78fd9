/*
 * Loads book detail data and the book's comment list through Zebra loaders and returns each as
 * ZebraLiveData for the page frame. loadLiveData builds the detail URL from the BID in the
 * PAGE_INFO bundle and picks search keys and a cache option by load signal. It also hands the
 * signal, bid and commentKey to XXBookDetailBindItemBuilder. getCommentLiveData loads comments
 * without caching, keeps the first result as commentLiveData and forwards later results into it.
 * getInstance shares one instance per ViewModelStoreOwner.
 */
package com.xx.reader.bookdetail

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.qq.reader.appconfig.Config
import com.xx.reader.appconfig.ServerUrl
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.ReaderApplication
import com.xx.reader.bookcomment.list.BookCommentListUtil
import com.xx.reader.bookcomment.list.CommonLoadInfo
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IGetExpiredTime
import com.ixlefen.reader.zebra.loader.ObserverEntity

class XXBookDetailViewModel : BasePageFrameViewModel() {

    var bid: String? = null
    var notifyItem: IBookDetailNotifyItem? = null
    var commentLiveData : ZebraLiveData? = null
        private set
    /**
     * Read when loadLiveData builds the item builder, so it must be set before a detail load to
     * take effect.
     */
    var commentKey: String? = null

    companion object {

        /**
         * ViewModelProvider returns the same instance for the same owner, so every caller passing
         * one owner shares bid, commentKey and commentLiveData.
         */
        @JvmStatic
        fun getInstance(owner: ViewModelStoreOwner): XXBookDetailViewModel {
            return ViewModelProvider(owner).get(XXBookDetailViewModel::class.java)
        }

    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(params)
        val bid =
            params.getBundle("PAGE_INFO")?.getLong("BID")
        var url = ServerUrl.BookDetail.detailByBookIdUrl + bid + "&searchKey=1,2,8"
        var expiredOption = 4
        // Signal 2 widens the query: when getNightMode returns 0 the keys are 3,4,6,7, otherwise
        // 3,4,5,6,7, and expiredOption drops from 4 to 0. Any other signal keeps 1,2,8 with option
        // 4.
        if (signal == 2) {
            val isNight =
                Config.UserConfig.getNightMode(ReaderApplication.getApplicationImp()) == 0
            url = if (isNight) {
                ServerUrl.BookDetail.detailByBookIdUrl + bid + "&searchKey=3,4,6,7"
            } else {
                ServerUrl.BookDetail.detailByBookIdUrl + bid + "&searchKey=3,4,5,6,7"
            }
            expiredOption = 0
        }
        return Zebra.with(XXBookDetailResponseBean::class.java)
            .url(url)
            .itemBuilder(
                XXBookDetailBindItemBuilder(
                    signal,
                    bid.toString(),
                    commentKey
                )
            )
            .cache(expiredOption, IGetExpiredTime<XXBookDetailResponseBean> {
                // The cache expiry comes from the response itself, falling back to 0 when data or
                // expireTime is absent.
                it.data?.expireTime ?: 0L
            })
            .load(signal)
    }

    fun getCommentLiveData(owner: LifecycleOwner, params: Bundle) : ZebraLiveData {
        val url = CommonLoadInfo.fromBundle(LoadSignal.getLoadInfo(params)).getUrl()
        BookCommentListUtil.log("url: $url")
        val loadSignal = LoadSignal.getSignal(params)
        val zebraLiveData = Zebra.with(BookCommentListBean.RootBean::class.java).itemBuilder(XXBookDetailCommentItemBuilder())
            .url(url)
            .disableCache()
            .load(loadSignal)
        // The first call stores its own live data. Each later call forwards every emission into
        // that first object, tied to owner's lifecycle, so observers of commentLiveData receive
        // reloads.
        if (commentLiveData != null)
            zebraLiveData.observe(owner, Observer<ObserverEntity<*>> { commentLiveData?.value = it })
        else commentLiveData = zebraLiveData
        return zebraLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the notify item so it is not held after the view model is cleared.
        notifyItem = null
    }

}
