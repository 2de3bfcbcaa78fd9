/*
 * Binds a user-center list item whose read-area view, when tapped, attaches a button statistic to
 * itself, opens ReadAreaActivity and reports the click. The response type parameter is never read
 * here.
 */
package com.xx.reader.main.usercenter.item

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.module.bookstore.qnative.activity.ReadAreaActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.XXUserCenterNetResponse

/**
 * 个人中心 阅读区 Item
 */
class XXUserCenterReadItem : BaseCommonViewBindItem<XXUserCenterNetResponse>() {

    override fun getLayoutId(): Int = R.layout.layout_item_read_area

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val readAreaView = holder.getView<View>(R.id.read_area_item)
        readAreaView.setOnClickListener {
            // The statistic is bound inside the listener. It is first attached on the first tap,
            // is bound again on every later tap, and each time comes before the onClick report
            // below.
            StatisticsBinder.bindStatistical(readAreaView, AppStaticButtonStat("changdu"))
            activity.startActivity(Intent(activity, ReadAreaActivity::class.java))
            EventTrackAgent.onClick(it)
        }
        return true
    }

    companion object

}
