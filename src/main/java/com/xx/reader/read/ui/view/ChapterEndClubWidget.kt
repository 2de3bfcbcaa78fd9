/*
 * Shows a chapter-end block that invites the reader into the book's discussion. The constructor
 * inflates the layout, binds page and click statistics, and makes a tap open the comment editor.
 * During setup it reads the current chapter id from the activity-scoped ReaderViewModel for the
 * statistics payload. It also asks the ugc service for club list data, whose description fills the
 * count text. onThemeChanged redraws the tinted bubble background and makes the count text open
 * the same editor.
 */
package com.xx.reader.read.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ReadPageClubListBean
import com.xx.reader.api.listener.BookClubListForReadPageListener
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme

/**
 * The only constructor takes a Context and a BookInfo, so the widget is built in code rather than
 * from XML. The context must be a ReaderActivity because initView casts it.
 */
@SuppressLint("ViewConstructor")
class ChapterEndClubWidget(context: Context, val bookInfo: BookInfo?) : HookLinearLayout(context), ILineLayerFactory.IOnThemeChangeListener {

    private var rootView: ViewGroup? =null
    private lateinit var readerViewModel: ReaderViewModel
    private var clubContainer: ViewGroup? = null
    private var clubCountView: TextView? = null
    private var userGroup: Group? = null
    private var clubTitleView: TextView? = null

    init {
        // attachToRoot is true, so the inflated layout is added as a child of this widget, and the
        // returned root is this view itself cast to ViewGroup.
        rootView = LayoutInflater.from(context).inflate(R.layout.xx_layout_chapter_end_club_widget, this, true) as ViewGroup
        StatisticsBinder.bindPageStatistical(rootView, AppStaticPageStat("new_read_page"))
        initView()
    }

    private fun initView(){

        // Throws ClassCastException for any other context. The ViewModel is scoped to the
        // activity, so this is the same instance other callers get from that activity.
        val activity = context as ReaderActivity
        readerViewModel = ViewModelProvider(activity).get(
            ReaderViewModel::class.java
        )
        rootView?.let {
            clubContainer = it.findViewById(R.id.xx_reader_book_end_club)
            clubCountView = it.findViewById(R.id.club_count)
            clubTitleView = it.findViewById(R.id.club_title)
            clubTitleView?.setTextSize(16f)
            userGroup = it.findViewById(R.id.read_user_group)

            clubContainer?.setOnClickListener {view ->

                if(userGroup?.context is ReaderActivity){
                    // A null bookInfo opens the editor with book id 0.
                    ReaderModule.ugcService?.openCommentEditor(
                        userGroup?.context as ReaderActivity,
                        bookInfo?.id ?: 0L,
                        0,
                        false
                    )
                }
                EventTrackAgent.onClick(view)
            }

            // The bubble fill is the neutral content resource color at 4% opacity.
            val bgColor2 = adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content), 0.04f)

            clubContainer?.setBackground(BubbleDrawable(bgColor2, 16.toDimensionInt()))

        }

        // Falls back to 0 when the ViewModel holds no chapter yet, so the statistics are still
        // bound.
        val chapterId = readerViewModel.chapterInfo.value?.ccid ?: 0L
        clubContainer?.let {
            bindBookCommentStat(it, "book_comment", chapterId)

        }
        val service = ReaderModule.ugcService

        // The book id is passed as a string, or as null when bookInfo is null. A failure leaves
        // the count text unchanged.
        service?.openBookClubList(bookInfo?.id?.toString(),2,object: BookClubListForReadPageListener{
            override fun onSuccess(data: ReadPageClubListBean.Data?) {
                // post queues the update on this view's message queue, so it runs on the UI thread
                // whichever thread calls the listener.
                post {
                    val desc = data?.desc ?: ""
                    val sb = StringBuffer()
                    // An empty or null description falls back to a fixed prompt text.
                    if (TextUtils.isEmpty(desc)) {
                        sb.append("与书友一起讨论")
                    } else {
                        sb.append(desc)
                    }
                    clubCountView?.setText(sb.toString())
                }
            }

            override fun onFailed(msg: String) {

            }

        })
    }


    /**
     * Attaches a statistics payload to the view: element type button, the given id, and the book
     * and chapter ids as JSON. With a null bookInfo the book id becomes the text "null".
     */
    fun bindBookCommentStat(view: View, did: String, chapterId: Long) {
        StatisticsBinder.bindStatistical(view) {
            it.put("dt", "button")
            it.put("did", did)
            it.put("x2", "3")
            it.put("x5", StatisticsUtils.buildChapterJson(bookInfo?.id.toString(), chapterId))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Logger.i("ChapterEndClubWidget","onMeasure ${measuredHeight}", true)
    }
    /**
     * Null themes are ignored. The background is rebuilt from the resource color. The views are
     * then looked up again, and the count text gets its own click listener that opens the comment
     * editor, replacing any earlier listener on that view.
     */
    override fun onThemeChanged(theme: YWReaderTheme?) {
        if (theme == null) return
        val bgColor2 = adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content), 0.04f)
        clubContainer?.setBackground(BubbleDrawable(bgColor2, 16.toDimensionInt()))
        clubContainer = rootView?.findViewById(R.id.xx_reader_book_end_club)
        clubCountView = rootView?.findViewById(R.id.club_count)
        clubCountView?.setOnClickListener {
            if (it.context is ReaderActivity) {
                ReaderModule.ugcService?.openCommentEditor(
                    it.context as ReaderActivity,
                    bookInfo?.id ?: 0L,
                    0,
                    false
                )
            }
            EventTrackAgent.onClick(it)
        }
    }

    companion object

}
