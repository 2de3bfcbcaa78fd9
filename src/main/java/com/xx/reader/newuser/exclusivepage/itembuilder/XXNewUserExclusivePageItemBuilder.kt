/*
 * Builds the part of the page that does not depend on book data. From the bean's data it picks
 * either a not-logged-in item or a logged-in item, and returns that item in a one-element list
 * only if it is enabled. If the data is null or the chosen item is disabled, the list comes back
 * empty.
 */
package com.xx.reader.newuser.exclusivepage.itembuilder

import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveData
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBean
import com.xx.reader.newuser.exclusivepage.item.NewUserLoginViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserNotLoginViewItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

/**
 * 构建独立于书籍信息的内容，主要包括：
 * 1、已经登录的信息
 * 2、展示未登录信息
 */
class XXNewUserExclusivePageItemBuilder(private var viewModel: XXNewUserExclusivePageViewModel) : IViewBindItemBuilder<XXNewUserExclusivePageBean> {
    override fun buildViewBindItem(data: XXNewUserExclusivePageBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val list = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        data.data?.apply {
            // ========= 用户登录信息 =======
            val loginViewItem = createLoginItem(this@apply)
            if (loginViewItem.isEnabled()) {
                list.add(loginViewItem)
            }
        }
        return list
    }

    /**
     * Only an isLogin of exactly 0 gives the not-logged-in item. Any other value, such as 1 or a
     * negative number, gives the logged-in item, and only that item also receives the view model.
     */
    private fun createLoginItem(data: NewUserExclusiveData): BaseCommonViewBindItem<NewUserExclusiveData> = if (data.isLogin == 0) {
        NewUserNotLoginViewItem(data)
    } else {
        NewUserLoginViewItem(viewModel, data)
    }

}
