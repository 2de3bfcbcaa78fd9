/*
 * Binds the medal grid row. It sets the section title, attaches a fresh adapter to the recycler
 * view, and fills it with one model per medal, three to a row. Each model holds the level to show,
 * whether the medal is earned, its icon and name, and one page entry per level. The page entries
 * come from the medal's children, sorted by level.
 */
package com.xx.reader.honor.viewbinditems

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.qq.reader.common.Init
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.honor.MedalInfoBean
import com.xx.reader.honor.MedalInfoChildBean
import com.xx.reader.honor.XXBookHonorDataBean
import com.xx.reader.honor.adapter.XXMedalListAdapter
import com.xx.reader.honor.adapter.XXMedalModel
import com.xx.reader.main.usercenter.medal.bean.XXViewPagerBean

class XXMedalBindItem(medal: XXBookHonorDataBean) : BaseCommonViewBindItem<XXBookHonorDataBean>(medal) {
    /**
     * Both fields are reassigned on every bind. fillMedalList reads medalListAdapter, so the
     * adapter must be assigned before that call or the lateinit access throws.
     */
    private lateinit var recycleView: RecyclerView
    private lateinit var medalListAdapter: XXMedalListAdapter

    override fun getLayoutId(): Int {
        return R.layout.xx_book_honor_list_container
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val medalTitle: TextView = holder.getView(R.id.honor_list_title)
        val medalTitleText: String = Init.applicationContext.resources.getString(R.string.book_honor_medal_title)
        medalTitle.text = medalTitleText

        recycleView = holder.getView(R.id.honor_list_recycler)
        medalListAdapter = activity.let { it1 ->
            XXMedalListAdapter(it1)
        }
        recycleView.adapter = medalListAdapter
        fillMedalList()
        // Three medals per grid row.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        recycleView.layoutManager = gridLayoutManager
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun fillMedalList() {
        val xxMedalModels: MutableList<XXMedalModel> = ArrayList()
        val medal = data.medal
        if (medal != null) {
            // Medals are ordered by their sort value. A null medal or info list leaves the model
            // list empty, and that empty list is still passed to the adapter.
            medal.infos?.sortedBy { it: MedalInfoBean -> it.sort }?.forEach { xxMedalItemInfoModel ->
                val xxMedalModel = XXMedalModel()
                val list: MutableList<XXViewPagerBean> = ArrayList<XXViewPagerBean>()

                val bookInfo = data.bookInfo

                xxMedalModel.cbid = bookInfo?.cbid
                // A medal without its own level id counts as not earned and takes the level id of
                // its first child in server order, not level order.
                if (xxMedalItemInfoModel.honorLevelId == null) {
                    xxMedalModel.honorLevelId = xxMedalItemInfoModel.children?.firstOrNull()?.honorLevelId
                    xxMedalModel.have = false
                } else {
                    xxMedalModel.honorLevelId = xxMedalItemInfoModel.honorLevelId
                    xxMedalModel.have = true
                }

                // Children are walked in ascending level, and each becomes one page entry. The
                // child whose level id matches the medal's supplies the display icon and name.
                xxMedalItemInfoModel.children?.sortedBy { it: MedalInfoChildBean -> it.level }?.forEach { bean ->
                    if (xxMedalItemInfoModel.honorLevelId == bean.honorLevelId) {
                        xxMedalModel.icon = bean.icon
                        xxMedalModel.name = bean.name
                    }
                    val model = XXViewPagerBean()
                    model.title = bean.name
                    model.iconUrl = bean.icon
                    model.iconDes = bean.des
                    model.have = bean.have
                    list.add(model)
                }

                // When no child matched, as for an unearned medal, the icon and name fall back to
                // the first child in its unsorted order.
                if (xxMedalModel.icon == null) {
                    xxMedalModel.icon = xxMedalItemInfoModel.children?.firstOrNull()?.icon
                }

                if (xxMedalModel.name == null) {
                    xxMedalModel.name = xxMedalItemInfoModel.children?.firstOrNull()?.name
                }
                xxMedalModel.viewPagers = list
                xxMedalModels.add(xxMedalModel)
            }
        }
        // The whole list is replaced and the grid is redrawn, because each bind rebuilds every
        // model.
        medalListAdapter.setMedals(xxMedalModels)
        medalListAdapter.notifyDataSetChanged()
    }
}
