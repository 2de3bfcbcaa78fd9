package com.xx.reader.api.bean

/**
 * Coupons the user can pick when buying chapters.
 */
class CouponListModel {
    var list: List<CouponModel>? = null

    /** Coupons that apply to the order being priced. */
    var availableList: List<CouponModel>? = null

    /** Coupons that don't apply to it; each carries its reasons in unavailableReason. */
    var unavailableList: List<CouponModel>? = null

    class CouponModel {
        /** The coupon's id, sent with an order that uses it. */
        var id: String? = null

        /** True when the coupon applies to the order being priced. */
        var canUse: Boolean = false

        /** True when the user chose to use it for this order. */
        var using: Boolean = false

        var name: String? = null

        /** 1: a full-free coupon (reading for a period); getDiscountType(): coins off an order. */
        var type: Int = 0

        /** Coins taken off by a discount coupon. */
        var discount: Int = 0

        /** The order price, in coins, from which a discount coupon can be used. */
        var thresHold: Int = 0

        /** Coins more the user has to pick before a discount coupon applies ("再选 N 币"). */
        var tipsThreshold: Int = 0

        /** How long a full-free coupon lasts, in units of periodTimeType. */
        var period: Int = 0

        var periodTimeType: Int = 0

        /** Validity, as timestamps in milliseconds. */
        var startTime: Long? = null
        var endTime: Long? = null

        var descs: List<String>? = null

        var unavailableReason: List<String>? = null

        var useDesc: String? = null

        /** Whether the user picked this coupon in the list. */
        var selected: Boolean = false

        companion object {
            private const val DISCOUNT_TYPE = 2

            @JvmStatic
            fun getDiscountType(): Int = DISCOUNT_TYPE

            /**
             * The unit text of a full-free coupon's period: 1 hours, 2 days, 3 months; any other
             * value is days.
             */
            @JvmStatic
            fun getPeriodTimeUnit(periodTimeType: Int): String {
                return when (periodTimeType) {
                    1 -> "小时"
                    3 -> "个月"
                    else -> "天"
                }
            }
        }
    }
}
