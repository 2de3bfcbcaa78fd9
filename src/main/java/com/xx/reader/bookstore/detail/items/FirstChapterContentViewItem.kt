/*
 * Shows the book's first chapter title and body along with a continue-reading button that opens
 * the reader. The button also posts a loading state to the view model and records a click
 * statistic. isEnabled keeps the item only for books not yet on the shelf.
 */
package com.xx.reader.bookstore.detail.items

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookstore.detail.BookDetailViewModel
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.ixlefen.component.router.YWRouter

class FirstChapterContentViewItem(bookDetailData: BookDetailData, private val viewModel:
BookDetailViewModel):
    BaseCommonViewBindItem<BookDetailData>(bookDetailData) {
    private val bookDetail = bookDetailData
    override fun getLayoutId(): Int {
        return R.layout.book_detail_first_chapter_content_item
    }

    override fun isEnabled(): Boolean {
        // The provider may be absent. In that case the elvis gives false, so the item stays
        // enabled, the same as for a book that is not on the shelf.
        val mBookShelfApi =
                YWRouter.getProvider(IBookshelfApi::class.java)
        return !(mBookShelfApi?.isBookOnShelf(getItemData().cbid) ?: false)
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // A null cbid becomes 0. It is then passed to the reader and to the statistic as the
        // string "0".
        val bookId = bookDetail.cbid ?: 0
        val chapterName = bookDetail.firstChapter?.title
        // Title and content may each be null when there is no first chapter. They are passed to
        // the text views unchanged.
        val chapterContent = bookDetail.firstChapter?.content
        val tvChapterName = (holder.getView(R.id.chapter_name) as TextView).apply {
            setText(chapterName)
        }
        val tvChapterContent = (holder.getView(R.id.chapter_content) as TextView).apply {
            setText(chapterContent)
        }
        val tvKeepChapter = (holder.getView(R.id.tv_keep_chapter) as TextView).apply {
            setOnClickListener {
                // the reader is opened with different arguments depending on whether the book already has an online tag
                if(OnlineTagHandle.getInstance().getTag("$bookId") != null){
                    JumpActivityUtil.openBookReader(activity, bookId.toString(), -1,-1L,null)
                }else{
                    JumpActivityUtil.openBookReader(activity, bookId.toString(), 1,1L,null)
                }
                // Posted right after the reader is asked to open, so the view model can show
                // loading while the reader starts.
                viewModel.getLoadingState().postValue(true)
                EventTrackAgent.onClick(it)
            }
        }

        // Records clicks on the continue-reading button, with the same book id the reader is
        // opened with.
        StatisticsBinder.bindStatistical(
            tvKeepChapter, AppStaticButtonStat(
                "continue_reading",
                AppStaticUtils.buildBidJson(bookId.toString()),
            )
        )
        return true
    }
}
