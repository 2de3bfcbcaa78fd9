/*
 * Holds the nullable result fields of a gift reward, carried as the data of RewardGiftResponse.
 */
package com.qq.reader.rewardvote.bean.vote

import com.qq.reader.rewardvote.bean.BaseRootBean

class RewardGiftData : BaseRootBean() {
    var uuid: String? = null
    var author: String? = null
    var resMsg1: String? = null
    var resMsg2: String? = null
    var firstRewardRole: Int? = null
}
