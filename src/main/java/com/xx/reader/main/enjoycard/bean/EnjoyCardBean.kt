/*
 * Models the enjoy card status; isShowAnimate builds on isVip, so the animation shows only for
 * inactive users.
 */
package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

data class EnjoyCardBean(
    val activeStatus: Int? = null,
    val header: Header? = null,
    val rights: Rights? = null,
    val readCoupon: ReadCoupon? = null,
    val buy: Buy? = null,
    val helpQurl: String? = null,
): IgnoreProguard() {
    fun isVip(): Boolean {
        // True only for status 1; null, 2 or 3 give false.
        return activeStatus == 1
    }
    fun isShowAnimate():Boolean{
        // A null buy or discountCoupon yields null, which is not 1, so the result is false.
        return !isVip() && buy?.discountCoupon?.isShowAnimate==1
    }
    companion object{
        const val ACTIVE_STATUS_OPENED=1 //!----> 已开通
        const val ACTIVE_STATUS_NOT_OPENED=2//----> 未开通
        const val ACTIVE_STATUS_EXPIRED=3//----> 过期
    }
}
