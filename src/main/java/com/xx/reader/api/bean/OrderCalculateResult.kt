/*
 * Serializable result of pricing an order. It holds integer amounts for price, remaining balance,
 * charge and discounts, flags for coupon handling, the applied coupon, and optional activity card
 * details with dialog text.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class OrderCalculateResult : Serializable {
    //扣费总额
    var price = 0
    //剩余书币
    var remain = 0
    //充值后本次订单余额
    var charge = 0
    var cost = 0
    var costFreeBalance = 0
    var doPayDirect = false
    //充值广告
    var chargeAd: String? = null
    //被优惠券抵消的钱
    var discountedPrice = 0
    //满减优惠金额
    var disPrice = 0
    //满减文案
    var disMsg: String? = null
    //是否取消优惠券
    var canceledCoupon = false
    //额外的书券信息
    var freeBalance = 0
    //额外书券使用情况利用用户态文案话
    var freeBalanceUaDesc: String? = null
    //true表示 使用了优惠券之后不足 需要提示用户更换优惠券
    var switchCoupon = false
    //优惠券相关信息
    var coupon: CouponListModel.CouponModel? = null
    //活动相关信息简易版
    var enjoyCard: EnjoyCard? = null
    /**
     * This dialog is separate from the one nested inside enjoyCard, though both use
     * EnjoyCardDialog.
     */
    var dialog: EnjoyCardDialog? = null

    /**
     * Unlike the outer fields, status and dialog are non-nullable constructor parameters, so every
     * card must carry a dialog.
     */
    data class EnjoyCard(var text:String?, var status:Int, var dialog:EnjoyCardDialog):Serializable

    data class EnjoyCardDialog(var title:String?,var text:String?):Serializable
}
