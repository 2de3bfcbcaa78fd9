/*
 * Turns an author homepage response into an ordered list of view-bind items. It adds a main-info
 * item when author info exists, then, only for a non-empty book list, one all-works header item
 * followed by one item per book in list order. It returns null when the response carries no data,
 * and an empty list when the data has neither part.
 */
package com.xx.reader.author

import com.xx.reader.author.viewbinditems.XXAuthorAllWorksHeaderItem
import com.xx.reader.author.viewbinditems.XXAuthorMainInfoItem
import com.xx.reader.author.viewbinditems.XXAuthorSingleWorkItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXAuthorHomePageItemBuilder: IViewBindItemBuilder<XXAuthorHomePageBean> {
    override fun buildViewBindItem(
        rootBean: XXAuthorHomePageBean
    ): MutableList<BaseViewBindItem<*, *>>? {
        rootBean.data?.apply {
            val items= mutableListOf<BaseViewBindItem<*,*>>()
            authorInfo?.run{
                items.add(XXAuthorMainInfoItem(authorInfo?:return@run))
            }

            bookList?.run {
                if (isNotEmpty()){
                    items.add(XXAuthorAllWorksHeaderItem(this))
                    for (book in this){
                        items.add(XXAuthorSingleWorkItem(book))
                    }
                }
            }
            return items

        }
        return null
    }

}
