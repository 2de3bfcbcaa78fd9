/*
 * Backs the reward and vote screen: it builds request URLs from jumpParam, queues them on
 * ReaderTaskHandler, and hands parsed responses to the UI through LiveData posted from the task
 * callbacks. Barrage and bottom info live in LiveData that is created on the first load and reused
 * by later loads, so a refresh reaches observers that are already attached. Bottom info also goes
 * through a disk cache keyed by the MD5 of its request URL. A local broadcast receiver registered
 * at construction lets callers force both to reload from the network, and onCleared unregisters
 * it.
 */
package com.qq.reader.rewardvote.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.rewardvote.RVLogger
import com.qq.reader.rewardvote.RewardVoteActivity
import com.qq.reader.rewardvote.ServerUrl
import com.qq.reader.rewardvote.bean.BaseRootBean
import com.qq.reader.rewardvote.bean.HandHeartResponse
import com.qq.reader.rewardvote.bean.SendHandHeartResponse
import com.qq.reader.rewardvote.bean.barrage.BarrageResponse
import com.qq.reader.rewardvote.bean.bottom.BottomInfoResponse
import com.qq.reader.rewardvote.bean.vote.RewardGiftResponse
import com.qq.reader.rewardvote.bean.vote.VoteTicketResponse
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.qq.reader.rewardvote.model.WorldBarrageModel
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.component.task.ordinal.ReaderNetTask
import com.ixlefen.reader.zebra.cache.CacheController
import com.ixlefen.reader.zebra.utils.MD5Utils

class RewardVoteViewModel : ViewModel() {

    /**
     * 弹幕数据LiveData
     */
    var barrageLiveData: MutableLiveData<BarrageResponse>? = null
        /**
         * Null until loadBarrageInfo first runs; after that the same instance is kept and
         * re-posted, so observers survive forced refreshes.
         */
        private set

    /**
     * 广播刷新强制从网络获取新数据
     */
    private var refreshReceiver: BroadcastReceiver

    /**
     * Read every time a URL is built, so it must be set before the first load or send call; bid,
     * roleId, cid, from and giveToRole all come from here.
     */
    var jumpParam: RewardVoteActivity.JumpParam? = null

    /**
     * 底部弹窗数据
     */
    var bottomInfoLiveData: MutableLiveData<BottomInfoResponse>? = null
        /**
         * Same lifecycle as barrageLiveData: created by the first loadBottomInfo and then reused.
         */
        private set

    /**
     * 投票返回数据
     */
    val voteTicketLiveData = MutableLiveData<VoteTicketResponse>()

    /**
     * 打赏弹窗数据
     */
    val rewardGiftLiveData = MutableLiveData<RewardGiftResponse>()

    /**
     * This callback, bubbleBarrageCallback and drawable are set to null in onCleared so they are
     * not held past the ViewModel's end.
     */
    var worldBarrageCallback:((Int, WorldBarrageModel) -> Unit)? = null

    var bubbleBarrageCallback:((Int, RVBubbleBarrageItemModel) -> Unit)? = null

    var drawable: Drawable? = null
    private val logTag = "RewardVoteViewModel"

    /**
     * 获取弹幕数据
     */
    private fun loadBarrageInfo(reConnect: Boolean): LiveData<BarrageResponse> {
        // Example: a first call with reConnect false finds barrageLiveData null and sends a
        // request; a second call with false skips the network and only re-posts the held value.
        val isNeedRequest = reConnect || barrageLiveData == null
        val liveData = barrageLiveData ?: MutableLiveData()
        RVLogger.logInfo("RewardVoteViewModel", "getBarrageLiveData | isNeedRequest: $isNeedRequest")
        if (isNeedRequest) {
            val task = ReaderProtocolJSONTask()
            // Gifts to a role use a separate endpoint with roleId and cbid as query parameters;
            // otherwise bid is appended directly to the barrage URL.
            if (jumpParam?.giveToRole == true) {
                // 礼物赠送给角色，请求专门的弹幕接口
                task.url = "${ServerUrl.getRoleBarrageUrl()}?roleId=${jumpParam?.roleId}&cbid=${jumpParam?.bid}"
            } else {
                task.url = "${ServerUrl.getBarrageUrl()}${jumpParam?.bid}"
            }
            task.registerNetTaskListener(RVCommonTaskListener(BarrageResponse::class.java) {
                liveData.postValue(it)
            })
            ReaderTaskHandler.getInstance().addTask(task)
        } else {
            // If no response has arrived yet there is nothing to re-post, and the earlier pending
            // request will fill the LiveData.
            liveData.value?.let {
                liveData.postValue(it)
            }
        }
        // Storing the instance here is what sends later non-forced calls down the re-post branch.
        barrageLiveData = liveData
        return liveData
    }

    /**
     * 获取底部礼物信息，非手动刷新时同时读取缓存
     */
    private fun loadBottomInfo(reConnect: Boolean): LiveData<BottomInfoResponse> {
        val isNeedRequest = reConnect || bottomInfoLiveData == null
        val liveData = bottomInfoLiveData ?: MutableLiveData()
        RVLogger.logInfo("RewardVoteViewModel", "getBottomInfoLiveData | isNeedRequest: $isNeedRequest")
        if (isNeedRequest) {
            val task = ReaderProtocolJSONTask()
            task.url = "${ServerUrl.getPopupUrl()}${jumpParam?.bid}"
            // Overwrites the URL from the line above to add roleId; this final URL is also the
            // cache key.
            if (jumpParam?.giveToRole == true) {
                // 礼物赠送给角色，附带角色ID
                task.url = "${ServerUrl.getPopupUrl()}${jumpParam?.bid}&roleId=${jumpParam?.roleId}"
            }
            task.registerNetTaskListener(RVCommonTaskListener(BottomInfoResponse::class.java) {
                // Checked when the response arrives, against the MD5 of the same URL that
                // writeCache and readCache use.
                val hasCache = CacheController.getInstance().has(MD5Utils.getMD5(task.url))
                // Example: a failed response, or one whose code is not "0", is dropped when a
                // cached copy exists, so the UI keeps the cached data; with no cache the error
                // response is posted so the UI can react to it.
                if (it.isSuccess && it.code == "0") {
                    // 请求成功，写入缓存，并刷新数据
                    writeCache(task.url, it.originStr)
                    liveData.postValue(it)
                } else {
                    // 请求失败，若无缓存则刷新错误码
                    if (!hasCache) {
                        liveData.postValue(it)
                    }
                }
            })
            ReaderTaskHandler.getInstance().addTask(task)
            // A forced refresh skips the cache read so that only network data reaches observers; a
            // normal load can fill the screen from disk while the request is in flight.
            if (!reConnect) {
                // 非手动刷新时先读取缓存
                readCacheAsync(task.url, BottomInfoResponse::class.java, liveData)
            }
        } else {
            liveData.value?.let {
                liveData.postValue(it)
            }
        }
        bottomInfoLiveData = liveData
        return liveData
    }

    /**
     * 读取缓存数据,非主线程
     */
    private fun <T : BaseRootBean?> readCacheAsync(url: String, clazz: Class<T>, liveData: MutableLiveData<T>) {
        // Runs the disk read and JSON parse on an IO task, which is why readCache posts with
        // postValue.
        val task = ReaderIOTask {
            readCache(url, clazz, liveData)
        }
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 读取缓存数据
     */
    private fun<T : BaseRootBean?> readCache(url: String, clazz: Class<T> ,liveData: MutableLiveData<T>) {
        // Any read or parse failure is only printed, and the LiveData is left untouched.
        try {
            val content = CacheController.getInstance().read(MD5Utils.getMD5(url))
            val bean = Gson().fromJson(content, clazz)
            // A missing entry parses to null and is skipped; isSuccess and isDiskCache are forced
            // true so observers accept the bean as valid data and can still tell it came from
            // disk.
            if(bean != null){
                bean.isSuccess = true
                bean.isDiskCache = true
                liveData.postValue(bean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 写入缓存数据
     */
    private fun writeCache(key: String, data: String?) {
        // Blank bodies are not saved, so any earlier cached copy stays in place.
        if (data.isNullOrBlank()) return
        // Hashing the URL gives the same key that readCache and the has check in loadBottomInfo
        // compute.
        val md5 = MD5Utils.getMD5(key)
        CacheController.getInstance().save(md5, data)
    }

    /**
     * 赠送礼物
     * @param num 赠送数量
     */
    fun sendRewardGift(pid: Int, num: Long): LiveData<RewardGiftResponse> {
        val task = ReaderProtocolJSONTask()
        task.url =
            "${ServerUrl.getRewardPayUrl()}cbid=${jumpParam?.bid}&num=${num}&origin=${jumpParam?.from}&roleId=${jumpParam?.roleId}"
        RVLogger.logInfo("RewardVoteViewModel", "doRewardGift | task.url: ${task.url}")
        // Every gift result goes to the shared rewardGiftLiveData, which is also the return value,
        // so one observer sees the results of all gift calls.
        task.registerNetTaskListener(RVCommonTaskListener(RewardGiftResponse::class.java) {
            rewardGiftLiveData.postValue(it)
        })
        ReaderTaskHandler.getInstance().addTask(task)
        return rewardGiftLiveData
    }

    /**
     * @param num 票数
     * @return 投月票结果
     */
    fun sendMonthTicket(num: Int): LiveData<VoteTicketResponse> {
        // A fresh LiveData for each call carries only this vote's result; the callback also posts
        // to the shared voteTicketLiveData for observers of every month-ticket vote.
        val ticketLiveData = MutableLiveData<VoteTicketResponse>()
        val task = ReaderProtocolJSONTask()
        task.url =
            "${ServerUrl.getVoteUrl()}cbid=${jumpParam?.bid}&num=${num}&origin=${jumpParam?.from}"
        RVLogger.logInfo("RewardVoteViewModel", "doVoteMonthTicket | task.url: ${task.url}")
        task.registerNetTaskListener(RVCommonTaskListener(VoteTicketResponse::class.java) {
            voteTicketLiveData.postValue(it)
            ticketLiveData.postValue(it)
        })
        ReaderTaskHandler.getInstance().addTask(task)
        return ticketLiveData
    }

    /**
     * @param num 票数
     * @return 投推荐票结果
     */
    fun sendRecommendTicket(num: Int): LiveData<VoteTicketResponse> {
        val ticketLiveData = MutableLiveData<VoteTicketResponse>()
        // Unlike the month ticket, the result goes only to the LiveData for this call, and the
        // query uses bid and count instead of cbid and num.
        val task = ReaderProtocolJSONTask()
        task.url =
            "${ServerUrl.getSendTicketUrl()}bid=${jumpParam?.bid}${jumpParam?.let { "&cid=${it.cid}" }}&count=${num}&origin=${jumpParam?.from}"
        RVLogger.logInfo("RewardVoteViewModel", "doVoteRecommendTicket | task.url: ${task.url}")
        task.registerNetTaskListener(RVCommonTaskListener(VoteTicketResponse::class.java) {
            ticketLiveData.postValue(it)
        })
        ReaderTaskHandler.getInstance().addTask(task)
        return ticketLiveData
    }

    /**
     * 发送请求弹幕数据广播
     */
    fun sendBarrageRefreshBroadcast() {
        val localBroadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(Init.b)
        val intent = Intent()
        // Must match an action added to the filter in init; the receiver then calls
        // loadBarrageInfo(true).
        intent.action = "force_refresh_barrage_info"
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * 发送请求底部信息广播
     */
    fun sendBottomRefreshBroadcast() {
        val localBroadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(Init.b)
        val intent = Intent()
        // Matches the second action in the init filter and triggers loadBottomInfo(true).
        intent.action = "force_refresh_bottom_info"
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * 获取弹幕数据
     */
    fun getBarrageInfo(): LiveData<BarrageResponse> {
        return loadBarrageInfo(false)
    }

    /**
     * 获取底部礼物信息
     */
    fun getBottomInfo(): LiveData<BottomInfoResponse> {
        return loadBottomInfo(false)
    }

    init {
        // Both actions take the reConnect=true path, which always goes to the network and, for
        // bottom info, skips the cache read.
        refreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    // 从网络刷新弹幕
                    "force_refresh_barrage_info" -> {
                        loadBarrageInfo(true)
                    }
                    // 从网络刷新底部信息
                    "force_refresh_bottom_info" -> {
                        loadBottomInfo(true)
                    }
                }
            }
        }
        // Registration happens at construction, so a broadcast sent from any instance reaches
        // every instance that is still registered.
        LocalBroadcastManager.getInstance(Init.b).apply {
            val intent = IntentFilter()
            intent.addAction("force_refresh_barrage_info")
            intent.addAction("force_refresh_bottom_info")
            registerReceiver(refreshReceiver, intent)
        }
    }

    override fun onCleared() {
        super.onCleared()
        RVLogger.logInfo("RewardVoteViewModel", "onCleared")
        worldBarrageCallback = null
        bubbleBarrageCallback = null
        drawable = null
        // Unregistering balances the registration in init; without it the broadcast manager would
        // keep this ViewModel reachable after it is cleared.
        ReceiverMonitor.unregisterReceiver(LocalBroadcastManager.getInstance(Init.b), refreshReceiver)
    }

    /**
     * Each call creates its own LiveData and request, so repeated calls do not share results.
     */
    fun getHandHeartLevelInfo(): LiveData<HandHeartResponse> {
        val handHeartLiveData = MutableLiveData<HandHeartResponse>()
        val task: ReaderNetTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                // Connection errors post null, so observers of this LiveData must handle a null
                // value.
                handHeartLiveData.postValue(null)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                result: String?,
                size: Long
            ) {
                if(result == null) {
                    handHeartLiveData.postValue(null)
                }
                // Parsed directly with Gson; any check of the response code is left to the
                // observer.
                val handHeartResponse = Gson().fromJson(result, HandHeartResponse::class.java)
                handHeartLiveData.postValue(handHeartResponse)
            }
        })
        Logger.i(logTag, "getHandHeartLevelInfo cbid = ${jumpParam?.bid} roleId = ${jumpParam?.roleId}", true)
        task.url = "${ServerUrl.getHeartPopupUrl()}?cbid=${jumpParam?.bid}&roleId=${jumpParam?.roleId}"
        ReaderTaskHandler.getInstance().addTask(task)
        return handHeartLiveData
    }

    fun sendHandHeart(heartNumber: Int): LiveData<SendHandHeartResponse> {
        Logger.i(logTag, "sendHandHeart cbid = ${jumpParam?.bid} roleId = ${jumpParam?.roleId} heartNumber=${heartNumber}", true)
        val liveData = MutableLiveData<SendHandHeartResponse>()
        val task: ReaderNetTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                liveData.postValue(null)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                result: String?,
                size: Long
            ) {
                if(result == null) {
                    liveData.postValue(null)
                }
                val handHeartResponse = Gson().fromJson(result, SendHandHeartResponse::class.java)
                liveData.postValue(handHeartResponse)
            }
        })
        // heartNumber is sent as the number parameter, alongside cbid and roleId from jumpParam.
        task.url = "${ServerUrl.getHeartUrl()}?cbid=${jumpParam?.bid}&roleId=${jumpParam?.roleId}&number=${heartNumber}"
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }
}
