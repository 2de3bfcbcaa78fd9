/*
 * Callback that receives one CouponModel from a CouponListModel when it is selected.
 */
package com.xx.reader.api.listener

import com.xx.reader.api.bean.CouponListModel

interface CouponSelectedListener {
    fun onCouponSelected(coupon: CouponListModel.CouponModel)
}
