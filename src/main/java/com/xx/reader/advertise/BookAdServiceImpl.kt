/*
 * Gives the reader's ad features a single service object covering four jobs: claiming task rewards
 * over the network, opening the points-collection dialog, deciding whether an ad may be shown
 * under its frequency rule, and fetching ad configs or jumping to an ad's target URL. The network
 * calls return at once and deliver later, either through a LiveData or on the main thread through
 * a CommonCallback. canShowAd reads and writes the last show time kept by ReaderAdConfig, so
 * whether it returns true depends on earlier calls for the same position and ad id.
 */
package com.xx.reader.advertise

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.Mission
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.RewardReceiveResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.service.IBookAdvService
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.ad.ReaderAdConfig
import com.xx.reader.net.NetReq
import com.xx.reader.newuser.ui.PointsCollectionOpenDialog
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * As a Kotlin object it has one shared instance and no fields other than the log tag, so
 * concurrent callers share nothing but ReaderAdConfig's stored times.
 */
object BookAdServiceImpl : IBookAdvService {

    private const val TAG = "BookAdServiceImpl"

    override fun receiveReward(taskId: List<Int>): MutableLiveData<NetResult<RewardReceiveResult>> {
        Logger.i(TAG, "[receiveReward] invoked. taskId = $taskId",true)
        // The LiveData is returned before the request finishes, and exactly one value is posted to
        // it later: the parsed result, or NetResult.failure() on a connection error or a null
        // parse.
        val liveData = MutableLiveData<NetResult<RewardReceiveResult>>()
        val netTaskListener = object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                liveData.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                retData: String?,
                time: Long
            ) {
                // A TypeToken keeps the generic type for Gson; a null or empty retData makes
                // fromJson return null, which takes the failure branch.
                val type = object : TypeToken<NetResult<RewardReceiveResult>>() {}.type
                val resultData = Gson().fromJson<NetResult<RewardReceiveResult>?>(retData, type)
                if (resultData != null) {
                    liveData.postValue(resultData)
                } else {
                    liveData.postValue(NetResult.failure())
                }
            }
        }
        val readerNetTask: ReaderNetTask =
            object : ReaderProtocolJSONTask(netTaskListener) {
                // For taskId [1, 2] the body is {"typeList":[1,2]}, and an empty list still sends
                // {"typeList":[]}.
                override fun getRequestContent(): String {
                    val jsonObject = JSONObject()
                    val jsonArray = JSONArray()
                    try {
                        for (task in taskId) {
                            jsonArray.put(task)
                        }
                        jsonObject.put("typeList",jsonArray)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return jsonObject.toString()
                }

                override fun getContentType(): String {
                    return "application/json"
                }

                override fun getRequestMethod(): String {
                    return "POST";
                }
            }
        readerNetTask.setUrl(ServerUrl.NewUserExclusivePage.batchTaskObtainUrl)
        // The task is queued with ReaderTaskHandler, which runs the request and calls back into
        // netTaskListener; this method does not wait for it.
        ReaderTaskHandler.getInstance().addTask(readerNetTask)
        return liveData
    }

    override fun openMissionAd(
        activity: FragmentActivity,
        isNewUserAd: Boolean,
        missionBean: Mission?,
        adid: String
    ) {
        // The dialog reads its inputs from the arguments bundle. The "bean" key is left out when
        // missionBean is null, and "type" is 1 for a new-user ad and 0 otherwise.
        val openDialog = PointsCollectionOpenDialog()
        val bundle = Bundle()
        if (missionBean != null) {
            bundle.putSerializable("bean", missionBean)
        }
        bundle.putSerializable("adid", adid)
        bundle.putInt("type", if (isNewUserAd) 1 else 0)
        openDialog.arguments = bundle
        // Any exception from show() is caught and only printed, so a failed show leaves no dialog
        // and reports nothing to the caller.
        try {
            activity.supportFragmentManager?.let {
                openDialog.show(
                    it,
                    "PointsCollectionOpenDialog"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false for a null bean or when showControl is off, and otherwise picks a case from
     * showConfig, where unknown values give false. Cases 1 and 4–7 save the current time when they
     * return true, so a second call right away for the same position and ad id returns false.
     */
    override fun canShowAd(bean: BookAdConfigBean?): Boolean {
        if (bean == null) {
            return false
        }
        val showConfig = bean.showConfig
        val showControl = bean.showControl
        val positionId = bean.positionId ?: 0
        // A missing endTime falls back to the current time before it is passed to saveAdShowTime.
        // Missing positionId or adId fall back to 0, so such beans share one stored time.
        val endTime = bean.endTime ?: System.currentTimeMillis()
        val adId = bean.adId ?: 0
        val result = if (!showControl) {
            false
        } else {
            // The stored time is keyed by both positionId and adId and is compared with the
            // current time in the cases below.
            val lastTime = ReaderAdConfig.getAdLastShowTime(positionId, adId)
            Logger.d(
                TAG,
                "checkShowAdWithConfigBean lastTime " + lastTime + " showConfig:" + showConfig,true
            )
            val currTime = System.currentTimeMillis()
            when (showConfig) {
                0 -> false
                1 -> // 1 每天展示一次
                    if (YWTimeUtil.isSameDayMillis(lastTime, currTime)) {
                        false
                    } else {
                        ReaderAdConfig.saveAdShowTime(
                            positionId,
                            adId,
                            currTime,
                            endTime
                        )
                        true
                    }
                // Returns true only while the stored last time is 0. This case saves no time
                // itself, unlike cases 1 and 4–7.
                2 -> // 2 生命周期展示一次
                    lastTime == 0L
                3 -> // 3 每次都展示
                    true
                4 -> // 4 每小时展示一次
                    if (YWTimeUtil.isSameHourMillis(lastTime, currTime)) {
                        false
                    } else {
                        ReaderAdConfig.saveAdShowTime(
                            positionId,
                            adId,
                            currTime,
                            endTime
                        )
                        true
                    }
                // Cases 5–7 differ only in the hour count passed to isWithinHours (2, 3 or 4). The
                // ad is refused while that call says lastTime lies within the window.
                5 -> // 5 每两小时展示一次
                    if (YWTimeUtil.isWithinHours(2, lastTime, currTime)) {
                        false
                    } else {
                        ReaderAdConfig.saveAdShowTime(
                            positionId,
                            adId,
                            currTime,
                            endTime
                        )
                        true
                    }
                6 -> // 6 每三小时展示一次
                    if (YWTimeUtil.isWithinHours(3, lastTime, currTime)) {
                        false
                    } else {
                        ReaderAdConfig.saveAdShowTime(
                            positionId,
                            adId,
                            currTime,
                            endTime
                        )
                        true
                    }
                7 -> // 7 每四小时展示一次
                    if (YWTimeUtil.isWithinHours(4, lastTime, currTime)) {
                        false
                    } else {
                        ReaderAdConfig.saveAdShowTime(
                            positionId,
                            adId,
                            currTime,
                            endTime
                        )
                        true
                    }
                else ->
                    false
            }
        }
        // Logs the raw bean.positionId, which may be null even though 0 was used for the lookup.
        Logger.d(TAG, "checkShowAdWithConfigBean 是否需要展示广告 $result 广告位id ${bean.positionId}",true)
        return result
    }

    /**
     * The configs of the given ad positions, not tied to a book.
     */
    fun getAdConfigs(positionIds: List<Int>, callback: CommonCallback<List<BookAdConfigBean>>?) {
        // Passes a null cbid, which the URL template turns into the literal text "cbid=null".
        queryAdConfig(null, positionIds.toIntArray(), callback)
    }

    override fun queryAdConfig(
        cbid: Long?,
        positionIds: IntArray,
        callback: CommonCallback<List<BookAdConfigBean>>?
    ) {
        // Runs in GlobalScope, so the request is not cancelled when a caller's screen goes away.
        // Every callback is switched to Dispatchers.Main.
        GlobalScope.launch {
            // For positionIds [3, 7] and cbid 42 the query is "positionIds=3,7&cbid=42", appended
            // directly to readerAdConfigUrl.
            val url = ServerUrl.readerAdConfigUrl + "positionIds=${positionIds.joinToString(",")}&cbid=${cbid}"
            Logger.i(TAG, "getBookAdConfig url $url",true)
            val xXBookAdNetResponse = NetReq(String::class.java).setUrl(url).loadSuspend()
            val xXBookAdNetResponseStr = xXBookAdNetResponse.responseString
            Logger.i(TAG, "xXBookAdNetResponseStr $xXBookAdNetResponseStr",true)
            // A null or blank body fails with code -1 before any parsing is tried.
            if (xXBookAdNetResponseStr.isNullOrBlank()) {
                withContext(Dispatchers.Main){
                    Logger.d(TAG,"onFailed1",true)
                    callback?.onFailed(-1,"response parse exception.")
                }
                return@launch
            }
            val type = object : TypeToken<NetResult<List<BookAdConfigBean>>?>() {}.type
            val failedMessage = "response parse exception."
            // A body that is not JSON (an error page) counts as a null result.
            val response = try {
                Gson().fromJson<NetResult<List<BookAdConfigBean>>?>(xXBookAdNetResponseStr, type)
            } catch (e: Exception) {
                null
            }
            // There are three outcomes: a null parse gives -1, server code 0 gives onSuccess with
            // data (which may itself be null), and any other code is passed through to onFailed.
            // With a null callback, nothing is delivered.
            withContext(Dispatchers.Main){
                if (response == null) {
                    Logger.d(TAG,"onFailed2",true)
                    callback?.onFailed(-1,failedMessage)
                } else {
                    if (response.code == 0) {
                        callback?.onSuccess(response.data)
                    } else {
                        Logger.d(TAG,"onFailed3",true)
                        callback?.onFailed(response.code,failedMessage)
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the app has a current top activity, the bean is non-null and destUrl is
     * non-empty. The URL is then handed to URLCenter for routing.
     */
    override fun showAd(bean: BookAdConfigBean?) {
        val topAct = ReaderApplication.getInstance().topAct
        if (topAct != null && bean != null) {
            val jumpUrl = bean.destUrl
            if (!TextUtils.isEmpty(jumpUrl)) {
                Logger.d("jumpAdDetail", " url " + jumpUrl)
                URLCenter.excuteURL(topAct, jumpUrl)
            }
        }
    }
}
