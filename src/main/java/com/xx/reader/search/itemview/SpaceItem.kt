/*
 * Search-result row that inflates xx_search_item_nothing and binds nothing into it. bindItem
 * always returns true, and key and from are only stored.
 */
package com.xx.reader.search.itemview

import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.search.model.SearchResultResponse

class SpaceItem(
    info: SearchResultResponse.Info,
    private val key: String,
    private val from: String
) : BaseCommonViewBindItem<SearchResultResponse.Info>(info) {

    override fun getLayoutId() = R.layout.xx_search_item_nothing

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        return true
    }


}
