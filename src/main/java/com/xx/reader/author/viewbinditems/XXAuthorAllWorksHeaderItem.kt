/*
 * Fills a header row with how many works the author has; only the size of the bound book list is
 * used, so an empty list shows 0.
 */
package com.xx.reader.author.viewbinditems

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.author.BookInfo

class XXAuthorAllWorksHeaderItem(bookList: List<BookInfo>) :
    BaseCommonViewBindItem<List<BookInfo>>(bookList) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val allWorksNumView = holder.getView(R.id.author_all_works_num) as TextView
        // Same typeface call as the word and fan counts in the author info row.
        allWorksNumView.typeface = Utility.getTypeface("100", true)
        allWorksNumView.text = data.size.toString()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_author_all_works_header_item
    }

}
