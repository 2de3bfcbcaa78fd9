/*
 * Binds a section header in a list: it sets the title and shows or hides the "more" link depending
 * on moreText. Clicking the link opens qurl through the URL center when qurl is set and reports
 * the click in every case, and statId, when given, attaches a button statistic to the link.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.virtualcharacter.R

/**
 * A section header: the title, and on the right an optional "more" link that opens [qurl]
 * (reported as a click on [statId]).
 */
class VCSectionTitleItemView(
    private val title: String,
    private val moreText: String? = null,
    private val qurl: String? = null,
    private val statId: String? = null
) : BaseCommonViewBindItem<String>() {

    override fun getLayoutId(): Int = R.layout.vc_view_holder_section_title

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        (holder.getView(R.id.vc_section_title) as TextView).text = title
        val more = holder.getView(R.id.vc_section_more) as TextView
        // The hide branch also drops the click listener, so a reused holder keeps no listener from
        // an earlier item.
        if (TextUtils.isEmpty(moreText)) {
            more.visibility = View.GONE
            more.setOnClickListener(null)
        } else {
            more.visibility = View.VISIBLE
            more.text = moreText
            more.setOnClickListener {
                // An empty qurl still lets the click be reported; only the navigation is skipped.
                if (!TextUtils.isEmpty(qurl)) URLCenter.excuteURL(activity, qurl)
                EventTrackAgent.onClick(it)
            }
            statId?.let { StatisticsBinder.bindStatistical(more, AppStaticButtonStat(it)) }
        }
        return true
    }
}
