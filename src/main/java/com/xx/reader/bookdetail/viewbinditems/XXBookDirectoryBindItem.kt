/*
 * Binds the table-of-contents row of a book detail page. The summary line depends on whether the
 * book is finished. Tapping the row loads the local book info for cbid and opens a chapter list.
 * Choosing a chapter from that list launches the reader at the chapter's ccid. A catalog-view
 * statistic keyed by cbid is attached to the whole row.
 */
package com.xx.reader.bookdetail.viewbinditems

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.UIElementIdentify
import com.xx.reader.R
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookdetail.XXBookDetailResponseBean
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams

class XXBookDirectoryBindItem(
    bookDetailResponseBean: XXBookDetailResponseBean,
    private val bookId: String
) :
    BaseCommonViewBindItem<XXBookDetailResponseBean>(
        bookDetailResponseBean
    ) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        UIElementIdentify.setViewId(holder.itemView, "XXBookDirectoryBindItem")
        // A missing finished flag becomes -1, so missing data takes the serialized branch.
        val finished = data.data?.finished ?: -1
        val chapSize = data.data?.chapterInfo?.chapSize?: 0
        val lastChapterUploadTime = data.data?.chapterInfo?.lastChapterUploadTime?: 0
        // This reads the same chapSize field as chapSize above, so both branches report the same
        // chapter count.
        val lastChapter = data.data?.chapterInfo?.chapSize?: 0

        val contentTv = holder.getView(R.id.content_tv) as TextView
        // With finished 1 and chapSize 120, the text is the completed form with 120. Otherwise,
        // with chapSize 45, the text is the serialized form with 45. An update-time suffix from
        // Utility.formatTime is added only when lastChapterUploadTime is positive; a value of 0 or
        // a missing value omits it.
        val contentSpan = if (finished == 1) {
            "完结共${lastChapter}章"
        } else {
            var content = "连载至${chapSize}章"
            if (lastChapterUploadTime > 0) {
                content += "·更新于" + Utility.formatTime(lastChapterUploadTime)
            }
            content
        }
        contentTv.text = contentSpan
        // A missing cbid defaults to 0. Both the click lookup and the statistic use this value.
        val cbid = data.data?.cbid?: 0
        holder.itemView.setOnClickListener {
            // If no book info exists for cbid, the click is still recorded. The handler then
            // returns without showing the chapter list.
            val bookInfo = ContentServiceImpl.getBookInfo(cbid)
            if(bookInfo==null){
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            BookstoreServiceImpl.showChapterList(
                activity, bookInfo, 0L, 2, object : IOnItemClickListener<ChapterInfo> { override fun onItemClick(chapterInfo: ChapterInfo?) {
                // bookId comes from the loaded book info, not from this item's bookId field. ccid
                // is null when the list reports a null chapter.
                val startParams = StartParams().apply {
                    bookId = bookInfo.id
                    ccid = chapterInfo?.ccid
                }
                ReaderModule.openReader(
                    activity,
                    startParams
                )
            } })
            EventTrackAgent.onClick(it)
        }
        // The statistic is bound once at bind time, whatever happens on later clicks.
        StatisticsBinder.bind(
            holder.itemView,
            AppStaticButtonStat("view_catalog", AppStaticUtils.buildBidJson(cbid.toString()))
        )
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_book_detail_binditem_directory_style
    }

    companion object

}
