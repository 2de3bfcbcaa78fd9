/*
 * Callback for a coupon list request: the model on success, a message on failure.
 */
package com.xx.reader.api.listener

import com.xx.reader.api.bean.CouponListModel

interface CouponListListener {
    fun onSuccess(model: CouponListModel)
    fun onFailed(msg: String)
}
