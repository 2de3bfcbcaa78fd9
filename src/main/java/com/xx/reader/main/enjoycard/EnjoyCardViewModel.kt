/*
 * Loads the card page data and sends two purchase-related network requests. loadLiveData reads the
 * load signal from the bundle and picks either the main card page request or a paged book-list
 * request, each handed to Zebra with its own item builder. purchaseEnjoyCard and
 * purchaseEnjoyCardConfirmInfo each create a new MutableLiveData and queue a JSON task on
 * ReaderTaskHandler. The task's callbacks later post the parsed NetResult, or an error result with
 * code -1, into that LiveData. Calls share no state apart from the log tag.
 */
package com.xx.reader.main.enjoycard

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.enjoycard.bean.EnjoyCardBookResult
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseConfirm
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseResult
import com.xx.reader.main.enjoycard.bean.EnjoyCardResult
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class EnjoyCardViewModel : BasePageFrameViewModel() {
    private val tag = EnjoyCardViewModel::class.java.simpleName
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        // The signal and the load-info bundle both come out of params through LoadSignal. The same
        // signal is passed on to load() in both branches.
        val signal = LoadSignal.getSignal(params)
        val loadInfo = LoadSignal.getLoadInfo(params)
        Logger.i(tag, "getZebraLiveData | signal: $signal loadInfo: $loadInfo", true)
        // signals 0 and 1 load the card page itself, any other signal loads a further page of books
        return if (signal == 0 || signal == 1) {
            Zebra.with(EnjoyCardResult::class.java)
                .url(ServerUrl.EnjoyCard.mainPageUrl)
                .itemBuilder(EnjoyCardViewBindItemBuilder())
                .load(signal)
        } else {
            // The page index comes from EnjoyCardFragment reading loadInfo. The page size falls
            // back to 20 when KEY_PAGE_SIZE is absent, so page 2 with no size gives
            // indexUrl?page=2&pageSize=20.
            val pageIndex = EnjoyCardFragment.getPageIndex(loadInfo)
            val pageSize =
                loadInfo.getInt("KEY_PAGE_SIZE", 20)
            Zebra.with(EnjoyCardBookResult::class.java)
                .url(
                    ServerUrl.EnjoyCard.indexUrl + "?page=" + pageIndex + "&pageSize=" + pageSize
                )
                .itemBuilder(BookViewBindItemBuilder(pageIndex))
                .load(signal)
        }
    }

    /**
     * Sends a purchase request for the coupon and gift type. It returns at once with an empty
     * LiveData, which gets a value only when the task's listener fires: either the parsed reply or
     * error code -1.
     */
    fun purchaseEnjoyCard(
        couponId: String,
        giftType: Int
    ): LiveData<NetResult<EnjoyCardPurchaseResult>> {
        val debugInfoDataLiveData =
            MutableLiveData<NetResult<EnjoyCardPurchaseResult>>()
        val readerProtocolJSONTask =
            ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
                override fun onConnectionError(
                    task: ReaderProtocolTask?,
                    e: Exception?
                ) {
                    // postValue may be called from any thread, so this works whichever thread the
                    // task handler calls back on.
                    debugInfoDataLiveData.postValue(
                        NetResult.error(
                            -1,
                            "网络异常，请稍后再试"
                        )
                    )
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask?,
                    jsonObject: String?,
                    s: Long
                ) {
                    var result: NetResult<EnjoyCardPurchaseResult>?
                    try {
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // builds NetResult<EnjoyCardPurchaseResult> rather than an erased type. A
                        // null body makes fromJson return null, and that null is posted as is.
                        val resultType = object : TypeToken<NetResult<EnjoyCardPurchaseResult>>() {}
                        val gson = Gson()
                        result =
                            gson.fromJson(jsonObject, resultType.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result = NetResult.error(-1, "网络异常，请稍后再试")
                    }
                    debugInfoDataLiveData.postValue(result)
                }
            })
        // For example, couponId "7" and giftType 1 give buyUrl?couponId=7&giftType=1.
        val url = ServerUrl.EnjoyCard.buyUrl + "?couponId=" + couponId + "&giftType=" + giftType
        readerProtocolJSONTask.setUrl(url)
        // The task is only queued here, and the caller gets the still-empty LiveData back right
        // away.
        ReaderTaskHandler.getInstance().addTask(readerProtocolJSONTask)
        return debugInfoDataLiveData
    }

    /**
     * Works the same way as purchaseEnjoyCard but takes no parameters. It fetches the confirmation
     * popup data from confirmPopupUrl and parses it as NetResult<EnjoyCardPurchaseConfirm>.
     */
    fun purchaseEnjoyCardConfirmInfo(): LiveData<NetResult<EnjoyCardPurchaseConfirm>> {
        val debugInfoDataLiveData =
            MutableLiveData<NetResult<EnjoyCardPurchaseConfirm>>()
        val readerProtocolJSONTask =
            ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
                override fun onConnectionError(
                    task: ReaderProtocolTask?,
                    e: Exception?
                ) {
                    debugInfoDataLiveData.postValue(
                        NetResult.error(
                            -1,
                            "网络异常，请稍后再试"
                        )
                    )
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask?,
                    jsonObject: String?,
                    s: Long
                ) {
                    var result: NetResult<EnjoyCardPurchaseConfirm>?
                    try {
                        val resultType =
                            object :
                                TypeToken<NetResult<EnjoyCardPurchaseConfirm>>() {}
                        val gson = Gson()
                        result =
                            gson.fromJson(jsonObject, resultType.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // As in purchaseEnjoyCard, a parse exception and a connection error both
                        // end up as the same -1 result.
                        result = NetResult.error(-1, "网络异常，请稍后再试")
                    }
                    debugInfoDataLiveData.postValue(result)
                }
            })
        val url = ServerUrl.EnjoyCard.confirmPopupUrl
        readerProtocolJSONTask.setUrl(url)
        ReaderTaskHandler.getInstance().addTask(readerProtocolJSONTask)
        return debugInfoDataLiveData
    }
}
