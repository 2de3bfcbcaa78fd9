/*
 * Response wrapper adding code and data to BaseRootBean's status fields.
 */
package com.qq.reader.rewardvote.bean.barrage

import com.qq.reader.rewardvote.bean.BaseRootBean

class BarrageResponse : BaseRootBean() {
    private val code: String? = null
    val data: BarrageData? = null
}
