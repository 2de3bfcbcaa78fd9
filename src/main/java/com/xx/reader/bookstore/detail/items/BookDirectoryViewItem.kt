/*
 * Builds the book-detail directory card: a status line with the chapter count, up to two
 * latest-chapter rows, and a tap area that opens the full chapter list. bindItem first looks up
 * every view from the holder. It then fills the status text from the finished flag and chapSize.
 * Row one is filled from the first LastChapDetailInfo, and row two from the second when the list
 * holds more than one. Each row's click runs the chapter's qurl and posts true to the view model's
 * loading state. The container click looks up the book through ContentServiceImpl and shows its
 * chapter list, whose item click opens the reader at the chosen chapter.
 */
package com.xx.reader.bookstore.detail.items

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.bookstore.detail.BookDetailViewModel
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.xx.reader.bookstore.detail.data.LastChapDetailInfo
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.adjustColorAlpha
import org.json.JSONException
import org.json.JSONObject

/**
 * 书籍目录视图项
 */
class BookDirectoryViewItem(private val mBookDetailData: BookDetailData, private val mViewModel: BookDetailViewModel) :
    BaseCommonViewBindItem<BookDetailData>(mBookDetailData) {
    /**
     * View references cached by bindItem; they stay null until bindItem has run on a holder.
     */
    private var mDirectoryContainer: RelativeLayout? = null
    private var mDirectoryStatus: TextView? = null

    /**
     * Fields ending in 1 belong to the first latest-chapter row and fields ending in 2 to the
     * second.
     */
    private var mChapterLayout1: LinearLayout? = null
    private var mChapterLayout2: LinearLayout? = null

    private var mChapterEpisode1: View? = null
    private var mChapterEpisode2: View? = null

    private var mChapterTitle1: TextView? = null
    private var mChapterTitle2: TextView? = null

    private var mChapterTime1: TextView? = null
    private var mChapterTime2: TextView? = null

    private var mChapterLatest1: View? = null
    private var mChapterLatest2: View? = null
    override fun getLayoutId(): Int {
        return R.layout.book_detail_directory_item
    }

    /**
     * Binds views, text, clicks and statistics tags in one pass and always returns true.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        mDirectoryContainer = holder.getView(R.id.book_detail_dir_container)
        mDirectoryStatus = holder.getView(R.id.book_detail_dir_status)
        mChapterLayout1 = holder.getView(R.id.book_detail_chapter_1)
        mChapterLayout2 = holder.getView(R.id.book_detail_chapter_2)
        mChapterEpisode1 = holder.getView(R.id.book_detail_chapter_episode_1)
        mChapterEpisode2 = holder.getView(R.id.book_detail_chapter_episode_2)
        mChapterTitle1 = holder.getView(R.id.book_detail_chapter_title_1)
        mChapterTitle2 = holder.getView(R.id.book_detail_chapter_title_2)
        mChapterTime1 = holder.getView(R.id.book_detail_chapter_time_1)
        mChapterTime2 = holder.getView(R.id.book_detail_chapter_time_2)
        mChapterLatest1 = holder.getView(R.id.book_detail_chapter_latest_1)
        mChapterLatest2 = holder.getView(R.id.book_detail_chapter_latest_2)

        // 绑定数据：目录状态
        val isFinished = (mBookDetailData.finished == 1)
        var updateChapterCount = mBookDetailData.chapinfo?.chapSize ?: 0
        var totalChapterCount = mBookDetailData.chapinfo?.chapSize ?: 0
        // Only finished == 1 counts as finished. Both counts come from chapSize, so with chapSize
        // 120 the text reads 完结共120章 for a finished book and 连载至120章 otherwise. A missing chapinfo
        // shows 0.
        mDirectoryStatus?.text = if (isFinished) "完结共${totalChapterCount}章" else "连载至${updateChapterCount}章"

        // 绑定数据：最新章节列表
        val latestChapters = mBookDetailData.lastChapterDetailInfoList
        if (latestChapters != null) {
            // An empty list binds neither row, so both rows keep whatever visibility the layout or
            // an earlier bind gave them.
            if (!latestChapters.isNullOrEmpty()) {
                mChapterLayout1?.visibility = View.VISIBLE
                latestChapters[0].let { chapter ->
                    mChapterEpisode1?.visibility = if (chapter.episode) View.VISIBLE else View.GONE
                    // The latest marker appears only when publish48hourChapter is set, and the
                    // episode marker only when episode is set.
                    mChapterLatest1?.visibility = if (chapter.publish48hourChapter) View.VISIBLE else View.GONE
                    val cbid = mBookDetailData.cbid
                    // Stat params are built only when cbid is non-null; otherwise the row's
                    // statistics tag gets a null json.
                    val json = cbid?.let { buildStatParams(it, chapter.episode) }
                    StatisticsBinder.bindStatistical(mChapterLayout1, AppStaticButtonStat("chapter", json))
                    mChapterLayout1?.setOnClickListener {
                        onChapter1Click(activity, chapter, this, it)
                    }
                    mChapterTitle1?.text = chapter.chapterTitle
                    mChapterTime1?.text = chapter.chapterUpdateTimeStr
                    // The update time uses neutral_content_medium with its alpha adjusted by 0.48
                    // through adjustColorAlpha.
                    mChapterTime1?.setTextColor(
                        ResourcesCompat.getColor(
                            activity.resources,
                            R.color.neutral_content_medium,
                            null
                        ).adjustColorAlpha(0.48f)
                    )
                    mChapterTitle1?.apply {
                        // This must run after the title text is set, because fitTitleWidth checks
                        // the laid-out text for an ellipsis.
                        fitTitleWidth(this)
                    }
                }
            }
            // The second row is bound only when there are at least two entries, with the same
            // steps as row one.
            if (latestChapters.size > 1) {
                mChapterLayout2?.visibility = View.VISIBLE
                latestChapters[1].let { chapter ->
                    mChapterEpisode2?.visibility = if (chapter.episode) View.VISIBLE else View.GONE
                    mChapterLatest2?.visibility = if (chapter.publish48hourChapter) View.VISIBLE else View.GONE
                    val cbid = mBookDetailData.cbid
                    val json = cbid?.let { buildStatParams(it, chapter.episode) }
                    StatisticsBinder.bindStatistical(mChapterLayout2, AppStaticButtonStat("chapter", json))
                    mChapterLayout2?.setOnClickListener {
                        onChapter2Click(activity, chapter, this, it)
                    }
                    mChapterTitle2?.text = chapter.chapterTitle
                    mChapterTime2?.text = chapter.chapterUpdateTimeStr
                    mChapterTime2?.setTextColor(
                        ResourcesCompat.getColor(
                            activity.resources,
                            R.color.neutral_content_medium,
                            null
                        ).adjustColorAlpha(0.48f)
                    )
                    mChapterTitle2?.apply {
                        fitTitleWidth(this)
                    }
                }
            }
        }

        // 绑定事件：点击目录区域
        val bid = mBookDetailData.cbid?.toLong()
        // bid comes from cbid converted to Long and is null when cbid is null; onDirectoryClick
        // receives it as is.
        mDirectoryContainer?.setOnClickListener {
            onDirectoryClick(bid, activity, it)
        }
        // 埋点
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "view_catalog", AppStaticUtils.buildBidJson(bid.toString())
            )
        )
        return true
    }

    /**
     * Runs the chapter's qurl and posts true to the loading state, so the page can show progress
     * while the target opens, then records the click.
     */
    private fun onChapter1Click(
        activity: FragmentActivity,
        chapter1: LastChapDetailInfo,
        bookDirectoryViewItem: BookDirectoryViewItem,
        view: View
    ) {
        URLCenter.excuteURL(activity, chapter1.qurl, null)
        bookDirectoryViewItem.mViewModel.getLoadingState().postValue(true)
        EventTrackAgent.onClick(view)
    }

    /**
     * Same steps as onChapter1Click, for the second row's chapter.
     */
    private fun onChapter2Click(
        activity: FragmentActivity,
        chapter2: LastChapDetailInfo,
        bookDirectoryViewItem: BookDirectoryViewItem,
        view: View
    ) {
        URLCenter.excuteURL(activity, chapter2.qurl, null)
        bookDirectoryViewItem.mViewModel.getLoadingState().postValue(true)
        EventTrackAgent.onClick(view)
    }

    /**
     * When getBookInfo returns nothing for the id, only the click is recorded. Otherwise the
     * chapter list is shown, and picking an entry opens the reader with the book's id and the
     * entry's ccid, which is null when the callback gets a null info. The click is recorded on
     * both paths.
     */
    private fun onDirectoryClick(bookId: Long?, activity: FragmentActivity, view: View) {
        Logger.i("BookDirectoryViewItem", "showXXDirectory invoke!!", true)
        val bookInfo = ContentServiceImpl.getBookInfo(bookId)
        if (bookInfo == null) {
            // 埋点
            EventTrackAgent.onClick(view)
            return
        }
        BookstoreServiceImpl.showChapterList(
            activity, bookInfo, 0L, 2, object : IOnItemClickListener<ChapterInfo> {
                override fun onItemClick(info: ChapterInfo?) {
                    val params = StartParams()
                    params.bookId = bookInfo.id
                    params.ccid = info?.ccid
                    ReaderModule.openReader(activity, params)
                }
            }
        )
        // 埋点
        EventTrackAgent.onClick(view)
    }

    /**
     * Produces a JSON string such as {"bid":"123","is_djfw":1} for an episode chapter and is_djfw
     * 0 otherwise. A JSONException is swallowed, so the string holds whatever was put before it.
     */
    private fun buildStatParams(bid: String, isDjfw: Boolean): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bid", bid)
            if (isDjfw) {
                jsonObject.put("is_djfw", 1)
            } else {
                jsonObject.put("is_djfw", 0)
            }
        } catch (e: JSONException) {
            // ignore
        }
        return jsonObject.toString()
    }

    /**
     * 标题被省略时，改为按权重占满剩余宽度
     */
    private fun fitTitleWidth(titleView: TextView?) {
        // post delays the check until after layout, because layout is null before the view is
        // measured; a null layout counts as no ellipsis.
        titleView?.post {
            // 检查是否有缩略
            if (titleView.layout?.getEllipsisCount(0) ?: 0 > 0) {
                val layoutParams = titleView.layoutParams as? LinearLayout.LayoutParams
                layoutParams?.width = 0
                layoutParams?.weight = 1f
                titleView.maxWidth = Integer.MAX_VALUE
                titleView.layoutParams = layoutParams
            }
        }
    }

    companion object
}
