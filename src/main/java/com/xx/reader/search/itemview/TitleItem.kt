/*
 * Section header row that puts the given title, which may be null, into tv_title of the title
 * layout and always reports a successful bind.
 */
package com.xx.reader.search.itemview

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R

class TitleItem(private val title: String?) :
    BaseCommonViewBindItem<String>(title) {

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        (holder.getView(R.id.tv_title) as TextView).text = this.title
        return true
    }

    override fun getLayoutId() = R.layout.xx_search_item_title
}
