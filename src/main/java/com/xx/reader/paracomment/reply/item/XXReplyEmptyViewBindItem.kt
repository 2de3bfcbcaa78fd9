/*
 * Binds a static list row: it supplies one fixed layout and does no per-item work, so bindItem
 * returns true without touching the holder or the activity.
 */
package com.xx.reader.paracomment.reply.item

import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R

class XXReplyEmptyViewBindItem : BaseCommonViewBindItem<String>() {
    override fun getLayoutId(): Int {
        return R.layout.xx_layout_para_comment_empty
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        return true
    }

}
