/*
 * Picks which cached splash ad to show and keeps a show counter for each ad. requestSplashAd
 * fetches ads in the background and stores the raw ads JSON through SplashAdConfig. getCurSplashAd
 * later parses that cache, keeps the ads whose time window contains now, and returns the first one
 * not capped by its frequency rule. The caps only take effect if increaseShowCount is called for
 * each shown ad, because isOverFrequency reads that same per-id counter.
 */
package com.xx.reader.launch.splash

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.component.logger.Logger
import com.xx.reader.ReaderApplication
import com.xx.reader.launch.splash.bean.SplashAdItemBean
import com.xx.reader.launch.splash.config.SplashAdConfig
import com.xx.reader.launch.splash.task.GetSplashAdTask
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

/**
 * 各种需要持久化检查的逻辑，比如频率等Handler，适用于开屏广告类产品形态
 */
object SplashHandler {
    /**
     * 开屏广告位id
     * */
    private val splashPid = 300001

    /**
     * 传进来的广告频次规则是否已经超过最大次数
     * */
    private fun isOverFrequency(adItemBean: SplashAdItemBean): Boolean {
        // With no stored record for this id the ad has never been counted, so it is not capped; a
        // missing id is looked up as 0.
        val pair = SplashAdConfig.getFrequency(adItemBean.id ?: 0) ?: return false
        Logger.i(
            "SplashHandler",
            "isOverFrequency pair = " + pair + " adItemBean = " + adItemBean.id,
            true
        )

        // Missing rule fields default to period 1, which is never capped, and times 1.
        val frequencyPeriod = adItemBean.frequency?.period ?: 1
        val frequencyTimes = adItemBean.frequency?.times ?: 1

        //影响结果的 频次规则项 这里不考虑时效
        var isAccord = false
        val curTimeLong = System.currentTimeMillis()
        // pair.first is the stored count and pair.second a stored time in milliseconds; periods 3
        // to 6 ask whether now falls in the same calendar day, week, month or year as that time,
        // and unknown periods are never capped.
        when (frequencyPeriod) {
            1 -> return false //一直有效
            2 -> isAccord = true //一辈子有效
            3 -> {//每天有效
                isAccord = YWTimeUtil.isSameDayMillis(curTimeLong, pair.second)
            }
            4 -> {//每周有效
                isAccord = YWTimeUtil.isSameWeekMillis(curTimeLong, pair.second)
            }
            5 -> {//每月有效
                isAccord = YWTimeUtil.isSameMonthMillis(curTimeLong, pair.second)
            }
            6 -> {//每年有效
                isAccord = YWTimeUtil.isSameYearMillis(curTimeLong, pair.second)
            }
            else -> return false
        }
        // Example: period 3, times 2, stored count 2 from today gives true; the same record from
        // yesterday writes count 0 back and gives false.
        if (isAccord) {
            return pair.first >= frequencyTimes//大于等于 则不能再展示该广告了
        } else {
            //不在一个自然周期 则 该广告的展示次数属于新的单位了 清零
            SplashAdConfig.recordFrequency(adItemBean.id ?: 0, 0)
            return false
        }
    }

    /**
     * 记录次数+1
     * */
    fun increaseShowCount(adId: Int) {
        // A missing record starts from 0, so the first show stores 1.
        val pair = SplashAdConfig.getFrequency(adId)
        var showCount = pair?.first ?: 0
        showCount++
        SplashAdConfig.recordFrequency(adId, showCount)
    }


    /**
     * 判断下次加载的开屏广告，从本地拉出来的广告里面找出来可以展示的那个广告
     * */
    fun getCurSplashAd(): SplashAdItemBean? {
        // The cache holds the ads JSON array written by requestSplashAd; an empty cache yields
        // null.
        val strContent = SplashAdConfig.getLatestShowAd()
        if (TextUtils.isEmpty(strContent)) {
            Logger.w("SplashHandler", "TextUtils.isEmpty(strContent)", true)
            return null
        }

        var list: List<SplashAdItemBean>? = null
        // A malformed cache is only printed, which leaves list null, so the method returns null.
        try {
            val listType = object : TypeToken<List<SplashAdItemBean>>() {}.type
            list = Gson().fromJson(strContent, listType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (list == null) {
            return null
        }
        // Begin and end times are compared in seconds, with both bounds exclusive; a missing
        // endTime becomes 0, so such an ad is never in range.
        val curTimeInt = (System.currentTimeMillis() / 1000).toInt()
        //筛选出在 期望的有效时效内的列表出来
        val availableAds = ArrayList<SplashAdItemBean>()
        for (adItemBean in list) {
            if ((adItemBean.beginTime ?: 0) < curTimeInt && curTimeInt < (adItemBean.endTime ?: 0)) {
                availableAds.add(adItemBean)
            }
        }
        if (availableAds.isEmpty()) {
            Logger.w("SplashHandler", "availableAds == null", true)
            return null
        }
        //筛选出来次数符合范围的那个广告出来
        val targetAd = availableAds.firstOrNull {
            !isOverFrequency(it)
        }
        Logger.i("SplashHandler", "targetAd = " + targetAd?.toString(), true)

        return targetAd
    }

    /**
     * 拉接口最新广告内容，存在本地备用
     * */
    fun requestSplashAd() {
        val readerProtocolTaskListener = object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask, ex: Exception) {
                Logger.i("SplashViewModel", "onConnectionError = " + ex.message)
            }

            override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask, json: String, apiCostTime: Long) {
                if (TextUtils.isEmpty(json)) {
                    return
                }
                try {
                    // 返回的结构是在 data 下面有一个list，仅取下标为0的唯一一条
                    val jObject = JSONObject(json)
                    val code = jObject.optInt("code")

                    val jArray = jObject.optJSONArray("data")
                    // Only a reply with code 0 and a data array holding exactly one entry for the
                    // splash slot id is accepted; anything else leaves the previous cache in
                    // place.
                    if (code != 0 || jArray == null) {
                        return
                    }
                    val jLength = jArray.length()
                    if (jLength != 1) {
                        return
                    }
                    val jObject2 = jArray.getJSONObject(0) ?: return
                    if (jObject2.optInt("pid") == splashPid) {
                        //开屏广告，取出 ads 列表
                        val jData = jObject2.optJSONArray("ads")
                        if (jData != null) {
                            // This parse only drives image preloading; a failure is printed and
                            // the raw ads JSON is still saved below.
                            try {
                                val listType = object : TypeToken<List<SplashAdItemBean>>() {}.type
                                val result = Gson().fromJson<List<SplashAdItemBean>>(jData.toString(), listType)
                                for (splashAdItemBean in result) {
                                    //数据返回时预缓存图片
                                    YWImageLoader.preloadImage(
                                        ReaderApplication.getApplicationImp(),
                                        splashAdItemBean.resourceUrl,
                                        YWImageOptionUtil.getInstance().sizedCachedConfig(
                                            CommonConstant.d, CommonConstant.c
                                        ),
                                        null
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The whole ads array is stored unfiltered as text, replacing the
                            // previous cache.
                            val content = jData.toString()
                            SplashAdConfig.setLatestShowAd(content)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The task is queued, so the fetch runs asynchronously and only a later getCurSplashAd
        // sees the new cache.
        val mTask = GetSplashAdTask(readerProtocolTaskListener, splashPid)
        ReaderTaskHandler.getInstance().addTask(mTask)
    }
}
