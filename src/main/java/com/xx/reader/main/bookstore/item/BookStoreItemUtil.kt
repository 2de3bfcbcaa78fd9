/*
 * Shared helpers for bookstore cards. bindTitle fills a TitlePartView from a TitleConfigEntry and
 * wires its "more" action to open moreUrl and then record the click. buildSubtitle and
 * buildTagSummary join book facts into one string separated by '·'. Both apply the same status and
 * tag rules.
 */
package com.xx.reader.main.bookstore.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.R
import com.xx.reader.common.part.title.TitlePartView
import com.xx.reader.common.part.title.TitlePartViewModel
import com.xx.reader.main.bookstore.bean.BookInfo

object BookStoreItemUtil {

    /**
     * A null title is shown as empty. moreStatistical and moreTextColor are applied only when set,
     * so a reused view otherwise keeps its earlier values.
     */
    @JvmStatic
    fun bindTitle(holder: CommonViewHolder, activity: FragmentActivity, titleEntry: TitleConfigEntry) {
        val titlePartView = holder.getView<TitlePartView>(R.id.titlePartView)
        titlePartView.setPartViewModel(
            TitlePartViewModel(
                getTitleOrEmpty(titleEntry), titleEntry.subtitle, titleEntry.moreText, titleEntry.count,
                titleEntry.tags?.run {
                    // tags is "light,dark"; dark mode reads index 1, and a value without both
                    // parts gives no tag there.
                    val values = this.split(",")
                    values.getOrNull(if (NightModeUtil.isDarkMode()) 1 else 0)
                },
                titleEntry.rank
            )
        )
        // Each bind replaces the listener, so a click always uses the entry from the latest bind.
        titlePartView.setMoreClickListener {
            onMoreClick(activity, titleEntry, it)
        }
        titleEntry.moreStatistical?.let {
            titlePartView.setMoreIStatistical(it)
        }
        titleEntry.moreTextColor?.let {
            titlePartView.setMoreTextColor(it)
        }
    }

    private fun onMoreClick(activity: FragmentActivity, titleEntry: TitleConfigEntry, it: View) {
        // The URL is opened before the click is tracked.
        URLCenter.excuteURL(activity, titleEntry.moreUrl)
        EventTrackAgent.onClick(it)
    }

    private fun getTitleOrEmpty(entry: TitleConfigEntry): CharSequence = entry.title?:""

    /**
     * Example: author "A", finished 1, tags [x, y, z] gives "A·完结·<count>字·x·y". A pre-collect
     * book shows 待开更 whatever hideFinishInfo says. A missing word total counts as 0.
     */
    fun buildSubtitle(bookInfo: BookInfo, hideFinishInfo: Boolean = false): CharSequence {
        val subtitleBuilder = StringBuilder()
        subtitleBuilder.append(bookInfo.authorName)
        subtitleBuilder.append("·")
        if (bookInfo.isPreCollect == true) {
            subtitleBuilder.append("待开更·")
        } else if (!hideFinishInfo) {
            subtitleBuilder.append(if (bookInfo.finished == 1) "完结" else "连载")
            subtitleBuilder.append("·")
        }
        subtitleBuilder.append(StringFormatUtil.formatWordCount(bookInfo.totalWords ?: 0L))
        subtitleBuilder.append("字")
        subtitleBuilder.append("·")
        // Only tag positions 0 and 1 are looked at. A null tagName there is skipped without
        // pulling in a later tag.
        bookInfo.tagList?.forEachIndexed { index, tagInfo ->
            if (index <= 1) {
                tagInfo.tagName?.let {
                    subtitleBuilder.append(it)
                    subtitleBuilder.append("·")
                }
            }
        }
        val lastIndex = subtitleBuilder.length - 1
        if (lastIndex < 0) {
            return ""
        }
        // Each part appends its own separator, so the one after the last part is dropped here.
        if (subtitleBuilder[lastIndex] == '·') {
            subtitleBuilder.deleteCharAt(lastIndex)
        }
        return subtitleBuilder.toString()
    }

    /**
     * Uses the same status and tag rules as buildSubtitle, but leaves out the author and word
     * count.
     */
    fun buildTagSummary(bookInfo: BookInfo, hideFinishInfo: Boolean): CharSequence {
        val tagSummaryBuilder = StringBuilder()
        if (bookInfo.isPreCollect == true) {
            tagSummaryBuilder.append("待开更·")
        } else if (!hideFinishInfo) {
            tagSummaryBuilder.append(if (bookInfo.finished == 1) "完结" else "连载")
            tagSummaryBuilder.append("·")
        }
        bookInfo.tagList?.forEachIndexed { index, tagInfo ->
            if (index <= 1) {
                tagInfo.tagName?.let {
                    tagSummaryBuilder.append(it)
                    tagSummaryBuilder.append("·")
                }
            }
        }
        val lastIndex = tagSummaryBuilder.length - 1
        // This case is reachable here: a book that is not pre-collect, with hideFinishInfo true
        // and no named tags, yields an empty builder and returns "".
        if (lastIndex < 0) {
            return ""
        }
        if (tagSummaryBuilder[lastIndex] == '·') {
            tagSummaryBuilder.deleteCharAt(lastIndex)
        }
        return tagSummaryBuilder.toString()
    }

    /**
     * Every field is optional. rank defaults to 0 while the others default to null.
     */
    class TitleConfigEntry(
        val title: String? = null,
        val subtitle: String? = null,
        val tags: String? = null, // 明亮,暗黑
        val moreText: String? = null,
        val moreUrl: String? = null,
        val count: Long? = null,
        val rank: Int? = 0,
        val moreStatistical: IStatistical? = null,
        val moreTextColor: Int? = null
    )
}
