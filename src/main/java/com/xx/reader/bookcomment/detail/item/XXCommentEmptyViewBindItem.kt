/*
 * Provides a list item with a fixed empty-comment layout; binding does nothing with the holder and
 * always returns true.
 */
package com.xx.reader.bookcomment.detail.item

import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R

class XXCommentEmptyViewBindItem: BaseCommonViewBindItem<String>(){
    override fun getLayoutId(): Int  = R.layout.xx_layout_para_comment_empty

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean  = true
    
}
