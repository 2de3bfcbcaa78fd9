/*
 * A list row that only inflates a fixed layout. bindItem binds no data and always returns true, so
 * the row shows only static layout content.
 */
package com.xx.reader.main.usercenter.mymsg.item

import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R

class XXMyMsgLatestViewItem() : BaseCommonViewBindItem<String>() {

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_my_msg_latest
    }
}
