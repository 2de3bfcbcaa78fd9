package com.xx.reader.api.bean

/**
 * Coupons the user can pick when buying chapters.
 */
class CouponListModel {
    var list: List<CouponModel>? = null

    class CouponModel {
        /** The coupon's id, sent with an order that uses it. */
        var id: String? = null

        /** True when the coupon applies to the order being priced. */
        var canUse: Boolean = false

        /** True when the user chose to use it for this order. */
        var using: Boolean = false
    }
}
