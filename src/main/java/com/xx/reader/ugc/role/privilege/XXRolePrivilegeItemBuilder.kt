/*
 * Turns a loaded privilege response into the list items the page shows. There is always a header
 * first when data exists, followed by a popularity item only when privilegeList is present.
 */
package com.xx.reader.ugc.role.privilege

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.ugc.role.privilege.bean.XXRolePrivilegeBean
import com.xx.reader.ugc.role.privilege.item.XXRolePrivilegeHeaderItem
import com.xx.reader.ugc.role.privilege.item.XXRolePrivilegePopularityItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXRolePrivilegeItemBuilder : IViewBindItemBuilder<XXRolePrivilegeBean> {

    override fun buildViewBindItem(rootBean: XXRolePrivilegeBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // With no data, null is returned instead of an empty list.
        val mData = rootBean.data ?: return null

        val data = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        // The order items are added here is the order they appear on screen.
        val header = XXRolePrivilegeHeaderItem(mData)
        data.add(header)

        val popularityContent = mData.privilegeList
        if (popularityContent != null) {
            val popularityItem = XXRolePrivilegePopularityItem(popularityContent)
            data.add(popularityItem)
        }

        return data
    }
}
