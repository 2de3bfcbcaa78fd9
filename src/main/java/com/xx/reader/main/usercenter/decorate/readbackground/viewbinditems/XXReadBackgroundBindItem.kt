/*
 * Binds one reading-background section row: it finds the row's RecyclerView, gives it a new list
 * adapter tagged with the source tag and filled with the row data's items, and lays the items out
 * in a three-column grid with 12dp spacing. The adapter and RecyclerView fields are set only
 * inside bindItem, so refreshData can run only after the first bind.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.viewbinditems

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.view.votedialogfragment.SpaceItemDecoration
import com.xx.reader.R
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundDataBean
import com.xx.reader.main.usercenter.decorate.readbackground.list.adapter.XXReadBackgroundListAdapter
import com.ixlefen.baseutil.YWResUtil

class XXReadBackgroundBindItem(dataBean: XXReadBackgroundDataBean, private var sourceTag: String?) :
    BaseCommonViewBindItem<XXReadBackgroundDataBean>(dataBean) {

    private lateinit var recyclerView: RecyclerView

    /**
     * A new adapter is created on every bind, so no adapter state carries over when the same view
     * holder is reused.
     */
    private lateinit var listAdapter: XXReadBackgroundListAdapter
    override fun getLayoutId(): Int {
        return R.layout.xx_my_decorate_read_background_list_container
    }

    private fun refreshData() {
        listAdapter.setDressList(itemData.items)
        listAdapter.notifyDataSetChanged()
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        recyclerView = holder.getView(R.id.read_background_list_recycler) as RecyclerView
        listAdapter = XXReadBackgroundListAdapter()
        listAdapter.setTabId(sourceTag)
        listAdapter.setActivity(activity)
        recyclerView.adapter = listAdapter
        refreshData()

        recyclerView.layoutManager = GridLayoutManager(activity, 3)

        // A recycled holder can bring back a RecyclerView that still has its decoration; the count
        // check stops the spacing from being added again on each rebind.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                SpaceItemDecoration(
                    YWResUtil.getDimensionPixelOffset2(activity, R.dimen.common_dp_12), 3
                )
            )
        }
        return true
    }
}
