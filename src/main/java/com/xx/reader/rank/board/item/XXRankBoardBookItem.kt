/*
 * Binds one ranked book row: a cover, a title prefixed with its precomputed rank, a subtitle
 * joined from author, word count and tags, and an optional metric label. Clicking the row opens
 * the book's detail page and records the click. Each bind also attaches statistics that read the
 * category id and tab name from the hosting XXRankBoardFragment.
 */
package com.xx.reader.rank.board.item

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.rank.bean.RankBoardBookInfo
import com.xx.reader.rank.board.XXRankBoardFragment
import com.ixlefen.component.imageloader.YWImageLoader

import java.text.DecimalFormat

class XXRankBoardBookItem(private val bean: RankBoardBookInfo, private val position: Int) :
    BaseCommonViewBindItem<RankBoardBookInfo>(bean) {

    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        holder.apply {
            getView<ImageView>(R.id.rank_board_book_item_cover).apply {
                // A missing cbid falls back to 0 for the cover URL, the same fallback onItemClick
                // uses.
                YWImageLoader.displayImageWithConfigAndProgress(
                    this,
                    UniteCover.getCoverUrl(bean.cbid ?: 0L),
                    YWImageOptionUtil.getInstance().defaultConfig()
                )
            }
            getView<TextView>(R.id.rank_board_book_item_title).text = "$position." + bean.title
            getView<TextView>(R.id.rank_board_book_item_intro).text = buildSubtitle()
            getView<TextView>(R.id.rank_board_book_item_unit).apply {
                val test = buildUnit()
                // The label is set visible explicitly because a recycled holder may still be GONE
                // from an earlier bind.
                if (test != null) {
                    text = test
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            // 事件处理
            itemView.setOnClickListener {
                onItemClick(activity, it)
            }
            // 打点上报
            bindStatistics(this)
        }
        return true
    }

    private fun onItemClick(activity: FragmentActivity, view: View) {
        val bid = bean.cbid ?: 0L
        MainBridge.jumpToBookDetail(activity, bid, bean.statParams)
        EventTrackAgent.onClick(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_bookstore_rank_board_book_item
    }

    private fun bindStatistics(holder: CommonViewHolder) {
        // Tags the row as a book with x2 set to 2, x5 as JSON of the book id, the fixed cate key
        // and the tab name, and cl as the category id, which is 0 outside XXRankBoardFragment.
        StatisticsBinder.bindStatistical(holder.itemView) {
            it?.put("dt", "bid")
            it?.put("x2", "2")
            it?.put(
                "x5",
                AppStaticUtils.buildBidKeyValueJson(
                    bean.cbid.toString(),
                    "cate",
                    getFragmentTabName(holder)
                )
            )
            it?.put("cl", getFragmentCId(holder).toString())
        }
    }

    private fun buildSubtitle(): String {
        // Each part is followed by a middle dot: the author, the word count only when form is not
        // 1, and at most the first two tags. The trailing dot is then trimmed, so author A with
        // form 1 and tags x, y, z gives A·x·y.
        val sb = StringBuilder()
        bean.author?.also {
            sb.append(it).append("·")
        }
        if (bean.form != 1) {
            sb.append(StringFormatUtil.formatNumber(bean.totalWords ?: 0L)).append("字")
                .append("·")
        }

        bean.bookTagInfo?.also {
            it.forEachIndexed { index, tag ->
                if (index <= 1) {
                    sb.append(tag.tagName).append("·")
                }
            }
        }

        val start = sb.length - 1
        // If nothing was appended, start is -1 and an empty subtitle is returned.
        if (start < 0) return ""
        if (sb[start] == '·') {
            sb.deleteCharAt(start)
        }
        return sb.toString()
    }

    private fun buildUnit(): String? {
        // A non-empty tvRankTagName wins outright; otherwise a label needs both ext.unit and num,
        // or null is returned.
        if (!TextUtils.isEmpty(bean.tvRankTagName)) {
            return bean.tvRankTagName
        }
        val ext = bean.ext
        val unit = ext?.unit
        unit?.also {
            return bean.num?.toLong()?.let {
                when {
                    unit == "time" -> {
                        // num is treated as seconds and converted to milliseconds before
                        // formatting.
                        DateTimeUtil.formatTime(it * 1000)
                    }
                    unit == "留存" -> {
                        "${DecimalFormat("#.#").format(it.toDouble() / 10000)}%$unit"
                    }
                    else -> {
                        "${StringFormatUtil.formatNumber(it)}${unit}"
                    }
                }
            }
        }
        return null
    }

    private fun getFragmentCId(holder: CommonViewHolder) =
        (holder.fragment as? XXRankBoardFragment)?.cId ?: 0

    private fun getFragmentTabName(holder: CommonViewHolder) =
        (holder.fragment as? XXRankBoardFragment)?.getTabName() ?: ""

}
