/*
 * Holds one send result: role icon, score, limits, heart totals and an optional barrage.
 */
package com.qq.reader.rewardvote.bean

import com.qq.reader.rewardvote.bean.barrage.BarrageBean
import java.io.Serializable

class SendHandHeartResult : Serializable {
    /**
     * 角色icon
     */
    var roleIcon: String? = null
    var score = 0
    var firstHeartRole = 0
    var limit = 0
    var totalHeart: Int? = 0
    /**
     * Copies totalHeart only once, at construction, so it starts at 0 and does not follow later
     * totalHeart assignments.
     */
    var addPopularityValue:Int? = totalHeart
    var barrage: BarrageBean? = null
}
