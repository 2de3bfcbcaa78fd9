package com.xx.reader.api.bean

import java.io.Serializable

/**
 * Counters are non-null Ints starting at 0; only qurl and txt may be null.
 */
class RewardReceiveResult : Serializable {
    var experience = 0 //领奖之后可以获得的经验值
    var level = 0// 书粉等级
    var score = 0 //后台根据当前用户的收礼物数量实时计算的，领取奖励奖励为1，fangcan时为0
    var totalExperience = 0 //当前总经验值
    var isEnd =  0// 是否可领取 0：领取按钮为灰色。 1：领取按钮为正常。
    var qurl: String? = null  //引导链接，部分情况下为空
    var txt: String? = null //引导文案，部分情况下为空
}
