/*
 * Turns one background-list response into list rows. A response whose data is present becomes
 * exactly one XXReadBackgroundBindItem that also carries the query type; a null data field gives
 * an empty list rather than null.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.list

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundResponse
import com.xx.reader.main.usercenter.decorate.readbackground.viewbinditems.XXReadBackgroundBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

public class XXMyReadBackgroundBindItemBuilder(private var queryType: String?) :
  IViewBindItemBuilder<XXReadBackgroundResponse> {
  override fun buildViewBindItem(data: XXReadBackgroundResponse): MutableList<BaseViewBindItem<out Any, out RecyclerView.ViewHolder>>? {
    val bindItems = mutableListOf<BaseViewBindItem<out Any, out RecyclerView.ViewHolder>>()

    if (null != data.data) {
      bindItems.add(XXReadBackgroundBindItem(data.data!!, queryType))
    }

    return bindItems
  }

}
