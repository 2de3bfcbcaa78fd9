package com.xx.reader.launch.splash.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 开屏广告的广告内容Item子项
 * 拉取展示是独立开的。开屏展示只要最新拉下来的文件不断更新就行
 * */
class SplashAdItemBean : IgnoreProguard() {
    /**
     * A null id is counted under frequency key 0.
     */
    var id: Int? = null
    var title: String? = null
    var content: String? = null// 展示文案
    var resourceType: Int? = null// 资源类型
    var resourceUrl: String? = null// 资源地址
    var linkType: Int? = null// 链接类型
    var destUrl: String? = null// 广告链接
    /**
     * Epoch seconds; the ad shows only strictly inside beginTime and endTime.
     */
    var beginTime: Int? = null// 广告开始时间 int >--< int 拉下来的 广告 展示的时候 取区间符合的那个
    var endTime: Int? = null// 广告结束时间 int >--< int 拉下来的 广告 展示的时候 取区间符合的那个
    /**
     * getCurSplashAd picks by list order and does not read this value.
     */
    var priority: Int? = null// 优先级序号
    var destIntro: String? = null// 目标描述
    var last: Int = 0//持续展示时长
    var frequency: Frequency? = null// 频次
    override fun toString(): String {
        return "SplashAdItemBean(id=$id, title=$title, content=$content, resourceType=$resourceType, resourceUrl=$resourceUrl, linkType=$linkType, destUrl=$destUrl, beginTime=$beginTime, endTime=$endTime, priority=$priority, destIntro=$destIntro, frequency=$frequency, last=$last)"
    }
}
