/*
 * Describes the user's limited-free coupon balance, its display texts and the recent chapters it
 * applies to. Every field starts null, so absent data shows up as null rather than as zero or an
 * empty list.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class CouponFreeBalanceModel : Serializable {

    /**
     * freeBalance : 157
     * freeBalanceDesc : 剩余限免卷数量：157张
     * couponAndFreeCheckDesc : 限免卷：免费阅读所有 VIP 章节\n限时免费券：该数量字段统计了距离付费章已经积攒了多少限时免费券
     * recentChapters : [{"name":"第484章：接客（3）","cost":1,"remainStr":"","ccid":1137810123},{"name":"第485章：接客（4）","cost":1,"remainStr":"","ccid":1137810139},{"name":"第487章：天衣阁和它的女王（2）","cost":2,"remainStr":"还差10章可获得","ccid":1137810922}]
     * recentChapterDesc : 限免卷抵扣章节逻辑：
     正常章节，消耗1张限免卷\n1XX字符以上的章节（字面约2.4k+），按倍数消耗4-7张限免卷
     */

    var freeBalance: Int? = null
    var freeBalanceDesc: String? = null
    var couponAndFreeCheckDesc: String? = null
    var recentChapterDesc: String? = null
    var recentChapters: List<ChapterModel>? = null

    /**
     * One recent chapter: cost is how many coupons it takes, and remainStr may be empty, as in the
     * sample above.
     */
    class ChapterModel : Serializable {
        /**
         * name : 第484章：接客（3）
         * cost : 1
         * remainStr :
         * ccid : 1137810123
         */

        var name: String? = null
        var cost: Long? = null
        var remainStr: String? = null
        var ccid: Long? = null
    }
}
