/*
 * Renders one BookBean as a horizontal book row in the feed list. bindItem clears a blank corner
 * mark on the bean and builds the part view model from a cover URL and a composed subtitle. It
 * then wires a click that opens book details and binds exposure statistics to the same view.
 * processingCornerMark changes the bean itself, so it runs before cornerLabel is read.
 */
package com.xx.reader.secondpage

import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.common.part.horbook.OldHorBookPartView
import com.xx.reader.common.part.horbook.OldHorBookPartViewModel

class SingleBookViewBindItem(bean: BookBean?) : BaseCommonViewBindItem<BookBean>(bean) {

    override fun getLayoutId(): Int = R.layout.xx_layout_feed_single_book

    /**
     * Returns false without touching the view when the item has no data, and true once the row is
     * bound.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {

        val dataBean = itemData

        dataBean ?: return false

        val horBookView = holder.getView<OldHorBookPartView>(R.id.horBookView)

        // Must come before the view model is built, so a whitespace-only mark reaches cornerLabel
        // as null rather than as text.
        processingCornerMark(dataBean)

        horBookView.setPartViewModel(
            OldHorBookPartViewModel(
                bookCover = UniteCover.getCoverUrl(dataBean.cbid ?: 0L),
                title = dataBean.title,
                intro = dataBean.intro,
                subtitle = buildSubtitle(dataBean),
                cornerLabel = dataBean.cornerMark
            )
        )

        //做一下 点击的事件
        horBookView.setOnClickListener {
            // A missing cbid opens details with 0; stat_params is forwarded as the raw JSON
            // string.
            MainBridge.jumpToBookDetail(activity, dataBean.cbid ?: 0L, dataBean.stat_params)
            EventTrackAgent.onClick(it)
        }

        //做布局的埋点
        val cbid = dataBean.cbid ?: 0L
        // These values are copied into locals before the lambda, so the statistics callback uses
        // them as they were at bind time.
        val position = dataBean.position
        val statParams = dataBean.stat_params
        StatisticsBinder.bindStatistical(horBookView){ dataSet ->
            run {

                dataSet?.setData("x2", "2")
                // cbid is never null here, so the let always runs and x5 gets the JSON built from
                // its decimal string.
                dataSet?.setData("x5", cbid.toString()?.let {
                    AppStaticUtils.buildBidJson(
                        it
                    )
                })
                dataSet?.setData("cl", position.toString())
                dataSet?.setData("param", "stat_params=" + statParams)
                dataSet?.setData("did", "module")
                dataSet?.setData("dt", "bid")
            }
        }
        return true
    }

    private fun processingCornerMark(dataBean: BookBean) {
        val cornerMark = dataBean.cornerMark ?: ""
        if (cornerMark.isBlank()) {
            dataBean.cornerMark = null
        }
    }

    /**
     * Joins author, status, word count and up to two tags with '·'. For example, finished 1 and
     * tags X, Y, Z give author·完结·<count>字·X·Y. When showWay is true, the finished or serial part
     * is left out unless the book is pre-collect.
     */
    private fun buildSubtitle(dataBean: BookBean, showWay: Boolean = false): CharSequence =
        StringBuilder().apply {
            append(dataBean.author)
            append("·")
            if (dataBean.preCollect == BookBean.STATUS_PRE_COLLECT) {
                append("待开更·")
            } else if(!showWay){
                append(if (dataBean.finished == 1) "完结" else "连载")
                append("·")
            }
            append(StringFormatUtil.formatWordCount(dataBean.totalWords ?: 0L))
            append("字")
            append("·")
            dataBean.bookTagInfo?.forEachIndexed { index, bookTagInfo ->
                if (index <= 1) {
                    append(bookTagInfo.tagName)
                    append("·")
                }
            }
        }.let {
            // Every path above ends with '·', after either the word count or a tag, so this
            // trailing separator is removed.
            val lastIndex = it.length - 1
            if (lastIndex < 0) {
                return@let ""
            }
            // 去掉末尾多余的分隔符
            if (it[lastIndex] == '·') {
                it.deleteCharAt(lastIndex)
            }
            it.toString()
        }

}
