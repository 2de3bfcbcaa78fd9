/*
 * Turns an enjoy card response into the ordered list of items for a recycler adapter. activeStatus
 * alone picks the header and rights item types, and whether a coupon item is added. A response
 * with null data, or with a status other than 1, 2 or 3, yields an empty list.
 */
package com.xx.reader.main.enjoycard

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.enjoycard.bean.EnjoyCardResult
import com.xx.reader.main.enjoycard.item.HeaderViewBindItem
import com.xx.reader.main.enjoycard.item.HeaderVipViewBindItem
import com.xx.reader.main.enjoycard.item.ReadCouponViewBindItem
import com.xx.reader.main.enjoycard.item.RightsViewBindItem
import com.xx.reader.main.enjoycard.item.RightsVipViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class EnjoyCardViewBindItemBuilder : IViewBindItemBuilder<EnjoyCardResult> {

    override fun buildViewBindItem(input: EnjoyCardResult): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val result = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        val dataBean = input.data
        if (dataBean != null) {
            val activeStatus = dataBean.activeStatus
            // Status 2 gives the plain header and rights. Status 3 gives the VIP header with true
            // and the plain rights. Status 1 gives the VIP header with false, the VIP rights and
            // possibly a coupon.
            when (activeStatus) {
                2 -> {
                    result.add(HeaderViewBindItem(dataBean.header))
                    result.add(RightsViewBindItem(dataBean.rights))
                }
                1 -> {
                    result.add(HeaderVipViewBindItem(dataBean.header, false))
                    result.add(RightsVipViewBindItem(dataBean.rights))
                    // The coupon item is built first and kept only when its own isEnabled check
                    // passes, so it is the one optional entry.
                    val couponItem = ReadCouponViewBindItem(dataBean.readCoupon)
                    if (couponItem.isEnabled()) {
                        result.add(couponItem)
                    }
                }
                3 -> {
                    result.add(HeaderVipViewBindItem(dataBean.header, true))
                    result.add(RightsViewBindItem(dataBean.rights))
                }
                else -> Unit
            }
        }
        return result
    }

}
