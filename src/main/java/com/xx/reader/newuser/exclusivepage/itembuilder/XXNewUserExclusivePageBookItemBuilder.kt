/*
 * Turns a book bean into the ordered view items for the exclusive page's book section. Nothing is
 * built unless both the bean's data and its column info list are non-null. When both are present,
 * the list gets an ad item if that item is enabled, then an exchange item if the exchange is set,
 * then a tag group item every time, and finally one big book item for each column holding at least
 * four books. The ad, exchange and tag items all receive the view model given at construction.
 */
package com.xx.reader.newuser.exclusivepage.itembuilder

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveColumnInfo
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBookBean
import com.xx.reader.newuser.exclusivepage.item.NewUserAdViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserArbitraryViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserBigBookViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserBookTagGroupViewItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

/**
 * 书籍信息的Builder
 */
class XXNewUserExclusivePageBookItemBuilder(newViewModel: XXNewUserExclusivePageViewModel) : IViewBindItemBuilder<XXNewUserExclusivePageBookBean> {
    private var viewModel: XXNewUserExclusivePageViewModel = newViewModel

    override fun buildViewBindItem(data: XXNewUserExclusivePageBookBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val list = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        data.data?.apply bookData@{
            columnGroups?.columnInfos?.apply {
                // 广告位
                val adViewItem = NewUserAdViewItem(viewModel, this@bookData)
                if (adViewItem.isEnabled()) {
                    list.add(adViewItem)
                }
                // 换一换按钮
                if (this@bookData.exchange != null) {
                    list.add(NewUserArbitraryViewItem(viewModel, this@bookData.exchange!!))
                }
                // 书籍标签
                val tagViewItem = NewUserBookTagGroupViewItem(viewModel, this@bookData)
                list.add(tagViewItem)
                // 根据列表创建书籍对应的UI组件（至少4本书才展示）
                for (index in 0 until size) {
                    this[index]?.bookList?.let {
                        if (it.size >= 4) {
                            this[index]?.let { columnInfo -> createBigBookItem(columnInfo) }
                        } else {
                            null
                        }
                    }?.apply {
                        // Only a non-null item reaches this line, because the null-safe apply runs
                        // on the result of let, which is null for skipped columns.
                        list.add(this)
                    }
                }
            }
        }
        return list
    }


    private fun createBigBookItem(columnInfo: NewUserExclusiveColumnInfo): BaseViewBindItem<*, out RecyclerView.ViewHolder> = NewUserBigBookViewItem(columnInfo)

}
