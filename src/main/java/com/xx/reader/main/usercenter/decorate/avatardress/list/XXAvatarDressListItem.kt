/*
 * Shows a user's avatar dress entries as a three-column grid nested inside one page-frame item.
 * Each bind maps the item's AvatarDressListItem list into XXAvatarDressListSingleModel rows and
 * feeds them to an adapter that is kept across binds, while taps are routed back to the hosting
 * XXAvatarDressListFragment. updateDress later swaps one entry in both the backing list and the
 * adapter, so bindItem must have run first for the adapter change to show.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.view.votedialogfragment.SpaceItemDecoration
import com.xx.reader.R
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListItem
import com.xx.reader.main.usercenter.decorate.avatardress.list.adapter.XXAvatarDressListAdapter
import com.xx.reader.main.usercenter.decorate.avatardress.list.adapter.XXAvatarDressListSingleModel
import com.ixlefen.baseutil.YWResUtil

class XXAvatarDressListItem(itemData: MutableList<AvatarDressListItem>? = null) :
    BaseCommonViewBindItem<MutableList<AvatarDressListItem>>(itemData) {

    private var recyclerView: RecyclerView? = null
    private var adapter: XXAvatarDressListAdapter? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {

        recyclerView = holder.getView(R.id.avatar_dress_list_recycler) as RecyclerView?
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        val list = arrayListOf<XXAvatarDressListSingleModel>()
        // The selection flag is true only when userStatus is 1; a status of 0 or any other value
        // gives false.
        itemData.forEach {
            list.add(
                XXAvatarDressListSingleModel(
                    it.type,
                    it.dressId,
                    it.dressUrl,
                    it.dressName,
                    it.dressStatusDesc,
                    it.userStatus == 1
                )
            )
        }
        // The first bind creates the adapter with the list; later binds keep the same adapter and
        // force a full refresh with the new rows.
        if (adapter == null) {
            adapter = XXAvatarDressListAdapter().apply {
                setDataList(list)
            }
        } else {
            adapter?.setDataList(list)
            adapter?.notifyDataSetChanged()
        }
        // The listener is set again on every bind so that it uses the current holder's fragment.
        adapter?.setOnItemClickListener(object : XXAvatarDressListAdapter.OnItemClickListener {
            override fun onItemClick(isSelected: Boolean, position: Int) {
                // Positions outside itemData are ignored, as are clicks when the holder's fragment
                // is not an XXAvatarDressListFragment.
                if (position >= 0 && position < itemData.size && holder.fragment is XXAvatarDressListFragment) {
                    val fragment: XXAvatarDressListFragment = holder.fragment as XXAvatarDressListFragment
                    val item: AvatarDressListItem = itemData[position]
                    fragment.onClickDress(isSelected, item)
                }
            }
        })
        recyclerView?.adapter = adapter
        // Binds can repeat on the same RecyclerView, so the 12dp spacing for three columns is
        // added only while no decoration exists, which keeps gaps from stacking.
        if (recyclerView?.itemDecorationCount == 0) {
            recyclerView?.addItemDecoration(
                SpaceItemDecoration(
                    YWResUtil.getDimensionPixelOffset2(
                        activity,
                        R.dimen.common_dp_12
                    ), 3
                )
            )
        }

        return true
    }

    fun updateDress(item: AvatarDressListItem) {
        // Last entry with the same dressId is replaced
        var index = -1
        // Entries with a null dressId never match; if nothing matches, itemData is left as is but
        // the adapter is still asked to replace its model.
        itemData.forEachIndexed { i, it ->
            if (it.dressId != null && it.dressId == item.dressId) {
                index = i
            }
        }
        if (index != -1) {
            itemData[index] = item
        }
        adapter?.replaceModel(
            XXAvatarDressListSingleModel(
                item.type,
                item.dressId,
                item.dressUrl,
                item.dressName,
                item.dressStatusDesc,
                item.userStatus == 1
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_avatar_dress_list_item
    }
}
