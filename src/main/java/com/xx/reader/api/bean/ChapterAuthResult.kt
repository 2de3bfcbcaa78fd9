/*
 * Models a chapter's authorization and pricing result: status, prices, balances, coupon and
 * promotion data. The nested enums wrap raw string values. needRefreshPayView compares a newer
 * result with this one to decide whether the pay view must be redrawn.
 */
package com.xx.reader.api.bean

import com.xx.reader.api.bean.medialine.MediaTextImageBean
import java.io.Serializable

class ChapterAuthResult : Serializable {

    /**
     * Each constant wraps a raw string code, so compare the code against value and not against the
     * name.
     */
    enum class ChapterAuthCode(val value: String) {
        //充值返回成功
        PASS("0"),
        // 没有登录
        NO_LOGIN("-1"),
        //本章不收费
        CHAPTER_NO_PASS("-9"),
        //验证不通过则提示开通vip
        OPEN_VIP("-7"),
        SYSTEMERROR("-99"),
        YOUNGER_PAY_LIMIT("-99819"),
        READ_48_HOUR_LIMIT("1071"),
        CHAPTER_FILE_PARSE_FAILED("-99999");

    }

    /**
     * DEFAULT is "-1"; the other modes run from "0" to "7" in declaration order.
     */
    enum class ChapterPayCheckMode(val value: String) {
        DEFAULT("-1"),
        FREE_BOOK("0"),
        VIP_BOOK("1"),
        PAY_FOR_WHOLE_BOOK("2"),
        PAY_FOR_CHAPTER("3"),
        PROMOTION_PACKAGE("4"),
        LIMITED_FREE("5"),
        NO_NEED_PAY("6"),
        ADV_AUTH("7")
    }

    var code: String? = null//状态码

    var message: String? = null

    var risk: Boolean = false//风控标识


    var isCost = 0 //该章节是否收费 0:不收费, 1:收费

    var extra48Desc: String? = null

    var disPrice: String? = null//折扣后的费用，动态计算优惠后收费 单位：元

    var discountDesc: String? = null//折扣活动描述

    var paycheckmode: String? = null//收费类型，见 ChapterPayCheckMode

    var pulishTime: String? = null//该本书最后更新时间

    var wordCount = 0//查询章节的字数

    var coupon: Coupon? = null

    var discountedPrice = 0

    var favorablePrice: String? = null

    var chapterprice: String? = null//章节真实价格，默认收费价格 单位：元

    var chapterTitle: String? = null//所查询章节的章节标题

    var previewStr: String? = null

    var chapterUuid: String? = null//章节uuId

    var chapterId: String? = null//	根据该章节ID返回该章节信息

    var balance = 0

    var discountRatio = 0//该书收费折扣

    var freeBalance = 0//网站限免余额

    var freeBalanceUaDesc: String? = null//UA维度限免余额倒计时

    var costFreeBalance = 0//cost维度限免余额

    var disMsg: String? = null

    var tips: String? = null

    var updateTime: String? = null

    var chapterType: String? = null

    /**
     * 返图图文
     */
    var imageContentList: List<MediaTextImageBean>? = null

    /**
     * 下次付款
     */
    var enjoyCard: EnjoyCard? = null

    /**
     * This is nullable but starts as false, so readers must also handle null.
     */
    var publish48hourChapter: Boolean? = false

    /**
     * 购买-广告&免费阅读-"x次"
     */
    var couponUseCountDesc: String? = null

    /**
     * 广告次数用完。 点击“x解锁”  弹出广告 看完广告解锁章节
     */
    var autopaycode: String? = null


    /**
     * 批割弹窗信息
     */
    var batchTips: String? = null


    /**
     * thresHold and discount have no defaults, so every construction must pass both.
     */
    data class Coupon(
        var id: String? = null,
        var name: String? = null,
        var thresHold: Int,
        var discount: Int,
    ) : Serializable

    /**
     * As a data class its equality compares text and status, and needRefreshPayView relies on
     * that.
     */
    data class EnjoyCard(
        var text: String? = null,
        var status: Int = 0,
    ) : Serializable


    /**
     * Returns true for a null argument, or when chapterId, disPrice, chapterTitle or enjoyCard
     * differ. Other fields, such as coupon or balance, are not compared.
     */
    fun needRefreshPayView(newAuthResponse: ChapterAuthResult?): Boolean {
        if (newAuthResponse == null) {
            return true
        }
        // Strings compare by content. For example, the same chapter with disPrice "0.5" against
        // "0.3" gives true, while two null enjoyCards count as equal.
        return chapterId != newAuthResponse.chapterId ||
                disPrice != newAuthResponse.disPrice ||
                chapterTitle != newAuthResponse.chapterTitle ||
                enjoyCard != newAuthResponse.enjoyCard
    }


}
