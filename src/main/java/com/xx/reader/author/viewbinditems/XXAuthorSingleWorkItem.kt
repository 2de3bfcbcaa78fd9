/*
 * Binds one of the author's books into a horizontal book view: a cover from the book id, title and
 * intro from the data, and two tag lines built from the book's tags. collectTagNames gathers up to
 * a limit of tag names of one type, each followed by "·". buildTagSummary joins several types into
 * one line, and buildSubtitle takes one type-1 tag. Both drop the trailing "·" and space out the
 * rest. A click opens the book's qurl.
 */
package com.xx.reader.author.viewbinditems

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.author.BookInfo
import com.xx.reader.common.part.horbook.OldHorBookPartView
import com.xx.reader.common.part.horbook.OldHorBookPartViewModel

class XXAuthorSingleWorkItem(bookInfo: BookInfo) :
    BaseCommonViewBindItem<BookInfo>(bookInfo) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val horBookView = holder.getView(R.id.horBookView) as OldHorBookPartView
        // A null bid asks for the cover of id 0.
        val coverUrl = UniteCover.getCoverUrl(data.bid?.toLong() ?: 0)
        val partViewModel = OldHorBookPartViewModel(
            coverUrl, data.title, data.intro, null, null,
            buildTagSummary(), null, null, buildSubtitle()
        )
        horBookView.setPartViewModel(partViewModel)
        horBookView.setOnClickListener { view: View? -> onItemClick(this, activity, view) }
        StatisticsBinder.bindStatistical(
            horBookView,
            AppStaticButtonStat("books", AppStaticUtils.buildBidJson(data.bid))
        )
        return true
    }

    private fun buildTagSummary(): String {
        val sb = StringBuilder()
        sb.append(collectTagNames(6, 1))
        sb.append(collectTagNames(2, 1))
        sb.append(collectTagNames(3, 1))
        // Fixed order and caps: one tag each of types 6, 2 and 3, then up to two of type 4. Names
        // A (6), B (2), C and D (4) give "A·B·C·D·", returned as "A · B · C · D".
        sb.append(collectTagNames(4, 2))
        val lastIndex = sb.length - 1
        if (lastIndex < 0) {
            return ""
        }
        // 去掉末尾的 "·"
        if (sb[lastIndex] == '·') {
            sb.deleteCharAt(lastIndex)
        }
        return sb.toString().replace("·", " · ")
    }

    private fun buildSubtitle(): String? {
        val tag = collectTagNames(1, 1)
        if (TextUtils.isEmpty(tag)) {
            return null
        }
        // 去掉末尾 "·"
        var result = tag
        val last = result.length - 1
        // tag is not empty here, so last is at least 0.
        if (result[last] == '·') {
            result = result.substring(0, last)
        }
        return result.replace("·", " · ")
    }

    private fun collectTagNames(type: Int, limit: Int): String {
        val sb = StringBuilder()
        val tags = data.tags
        if (tags != null) {
            var count = 0
            val size = tags.size
            for (i in 0 until size) {
                if (tags[i].type != null && tags[i].type == type) {
                    val name = tags[i].name
                    if (name != null) {
                        sb.append(name)
                        sb.append("·")
                        count++
                    }
                }
                // The limit is checked after each tag, so tags of other types, or with a null type
                // or name, never count toward it.
                if (count >= limit) {
                    break
                }
            }
        }
        return sb.toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_author_single_work_item
    }

    companion object {
        private fun onItemClick(
            item: XXAuthorSingleWorkItem,
            activity: FragmentActivity,
            view: View?
        ) {
            // Without a bid the qurl is not opened, but the click is still tracked.
            if (item.data.bid != null) {
                URLCenter.excuteURL(activity, item.data.qurl)
            }
            EventTrackAgent.onClick(view)
        }
    }
}
