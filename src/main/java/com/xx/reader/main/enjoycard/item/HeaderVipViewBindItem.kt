/*
 * Binds the member header row: the saved amount, a background picked by the isGray flag, and a
 * validity text that opens the header's qurl when tapped. Unlike HeaderViewBindItem it refuses
 * only a null header and shows the amount with no unit.
 */
package com.xx.reader.main.enjoycard.item

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.Header

internal class HeaderVipViewBindItem(
    header: Header?,
    private val isGray: Boolean
) : BaseCommonViewBindItem<Header>(header) {
    private val tag = HeaderVipViewBindItem::class.java.simpleName

    override fun getLayoutId(): Int {
        return R.layout.enjoy_card_home_header_vip
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        if (itemData == null) {
            return false
        }
        holder.getView<TextView>(R.id.save_money_tv)?.text = "${itemData.saveMoney}"

        val bgIv = holder.getView<ImageView>(R.id.bg_iv)
        if (isGray) {
            bgIv.setImageResource(R.drawable.enjoy_card_home_header_bg_gray)
        } else {
            bgIv.setImageResource(R.drawable.enjoy_card_home_header_bg)
        }

        val validTime = holder.getView<TextView>(R.id.valid_time_tv)
        validTime.text = itemData.text


        // The click runs the qurl through URLCenter and then reports the click to event tracking.
        validTime.setOnClickListener {
            URLCenter.excuteURL(activity, itemData.qurl)
            EventTrackAgent.onClick(it)
        }

        return true
    }
}
