package com.xx.reader.api.bean

/**
 * Coupons the user can pick when buying chapters.
 */
class CouponListModel {
    var list: List<CouponModel>? = null

    class CouponModel
}
