/*
 * Wraps a RewardGiftData payload with a numeric code; both may be null.
 */
package com.qq.reader.rewardvote.bean.vote

import com.qq.reader.rewardvote.bean.BaseRootBean

class RewardGiftResponse : BaseRootBean() {
    var data: RewardGiftData? = null
    var code: Int? = null
}
