/*
 * Binds the plain header row that shows how much the card saves per month.
 */
package com.xx.reader.main.enjoycard.item

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.Header

internal class HeaderViewBindItem(header: Header?) : BaseCommonViewBindItem<Header>(header) {

    private val tag = HeaderViewBindItem::class.java.simpleName

    override fun getLayoutId(): Int {
        return R.layout.enjoy_card_home_header
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // No header or amount means no binding. The row is refused instead of showing an empty amount.
        if (itemData == null || itemData.saveMoney == null) {
            return false
        }
        // The amount gets a per-month yuan suffix, so a saveMoney of 15 reads 15元/月.
        holder.getView<TextView>(R.id.save_money_tv)?.text = "${itemData.saveMoney}元/月"
        return true
    }

}
