/*
 * Fragment that shows one recommended book on the reader's end page: its title, an
 * author/category/status/word-count line, an optional rank badge, and the first chapter's title
 * and body. initView reads the book from the fragment's hash arguments and wires the click jumps.
 * loadDateFromServer fetches the first chapter and caches it in two fields. Both paths post
 * message 80000004 to mHandler, and handleMessageImp answers it by copying the cached text into
 * the views. getReadOffset turns a scroll offset into a character position within the chapter
 * body.
 */
package com.qq.reader.module.bookstore.qnative.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.monitor.Log
import com.qq.reader.common.qurl.JumpActivityParameter
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.utils.CountFormatter
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager
import com.qq.reader.module.readpage.business.endpage.presenter.EndPageRecommendPresenter
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog.RecommendBook
import com.qq.reader.module.readerui.view.ThemeTextView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.R.id as ResIds
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

class ReaderEndPageChildFragment : NativePageFragment() {
    private var root: View? = null
    /**
     * Stays null until initView reads it from the arguments, and the title, page id and rank click
     * all read it.
     */
    var book: RecommendBook? = null
    //缓存第一章的具体内容
    var fistChapterTitle: String? = null
    var fistChapterContent: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToRoot false, so the view is returned and is not added to the
        // container here.
        this.root = inflater.inflate(getLayoutResourceId(), container, false)
        return this.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the stored root rather than the view parameter, and initView uses requireView,
        // which throws if no view exists.
        initView(root)
    }

    //内容区距离顶部的距离
    fun getContentTitlePosition(): Float {
        // Returns the chapter title's y position minus 20dp.
        val title = requireView().findViewById<TextView>(ResIds.chapter_title)
        return title.y - YWCommonUtil.dpToPx(20f)
    }

    //获取当前的标题
    fun getTitleText(): String {
        // With no book, a null title becomes the string "null" through the nullable toString.
        return book?.getTitle().toString()
    }

    //获取书籍offset
    fun getReadOffset(offset: Float) :Long{
        //内容距离屏幕顶部的距离
        val topDistance = getContentTitlePosition() + offset
        //正文控件的y坐标
        val titleTopDistance = requireView().findViewById<TextView>(ResIds.chapter_content).y
        //默认传递最小的偏移值
        var minOffset = 0F
        // Extra scroll counts only when the shifted title position is below the body's top. For
        // example, a title position of 240px plus an offset of 100 is 340, and with the body at y
        // 350 the difference is negative, so minOffset stays 0.
        if (topDistance - titleTopDistance > 0) {
            minOffset = offset
        }
        // The fixed 68dp is added in every case, so with minOffset 0 at density 3 the value
        // becomes 204px.
        minOffset += YWCommonUtil.dpToPx(68F)

        val line = (minOffset / requireView().findViewById<TextView>(ResIds.chapter_content).lineHeight).toInt()

        //第一行的offset坐标
        val lineStart = requireView().findViewById<TextView>(ResIds.chapter_content).layout.getLineStart(line)

        // Takes the character index where that line starts and multiplies it by 3.
        return lineStart.toLong()*3
    }

    fun initView(view: View?) {
        // Forces wrap-content height whenever layout params are already set.
        root?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val hashArguments = hashArguments
        // Without arguments the method returns early, so book stays null and no views or listeners
        // are set up.
        if (hashArguments == null) {
            Logger.e("ReaderEndPageChildFragment", "hashArguments 数据丢失")
            return
        }
        book = hashArguments["bookdata"] as RecommendBook?
        var index = hashArguments["index"] as Int?
        InnerNestedViewPager.viewCache[index] = view
        requireView().findViewById<TextView>(ResIds.title).text = book?.getTitle()
        // Title click opens the book detail page in simple mode with CLEAR_TOP and reports
        // event_P100. The intro line below does the same but reports event_P101.
        requireView().findViewById<TextView>(ResIds.title)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val bundle = Bundle()
                        bundle.putBoolean("BOOK_IS_SHOW_SIMPLE_DETAIL", true)
                        JumpActivityUtil.jumpToBookDetail(
                                activity as Activity?,
                                book?.getBookId().toString(),
                                -1,
                                -1,
                                -1,
                                -1,
                                bundle,
                                JumpActivityParameter().setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                        RDM.stat("event_P100", null, ReaderApplication.getApplicationImp())
                        EventTrackAgent.onClick(v)
                    }
                })
        // Joins the parts with "·", where finish status 1 reads 完结 and any other status reads 连载.
        // With no book, each null part appends as "null", giving "null·null·连载·null".
        val categoryStr = StringBuffer()
                .append(book?.getAuthor()).append("·")
                .append(book?.getCategory()).append("·")
                .append(if (book?.getFinishStatus() == 1) "完结" else "连载").append("·")
                .append(book?.getWordCount()?.let { CountFormatter.formatCount(it) })

        requireView().findViewById<ThemeTextView>(ResIds.intro).text = categoryStr.toString()
        requireView().findViewById<ThemeTextView>(ResIds.intro)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val bundle = Bundle()
                        bundle.putBoolean("BOOK_IS_SHOW_SIMPLE_DETAIL", true)
                        JumpActivityUtil.jumpToBookDetail(
                                activity as Activity?,
                                book?.getBookId().toString(),
                                -1,
                                -1,
                                -1,
                                -1,
                                bundle,
                                JumpActivityParameter().setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                        RDM.stat("event_P101", null, ReaderApplication.getApplicationImp())
                        EventTrackAgent.onClick(v)
                    }
                })
        val rankInfo = book?.getRankInfo()
        // optInt returns 0 for a missing rank, so a rank object without one still shows the badge.
        // For example, actionTag "boy", actionName "X" and rank 5 give the text 男生X第5名.
        if (rankInfo != null && rankInfo.optInt("rank") < 100) {
            requireView().findViewById<TextView>(ResIds.rank).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ResIds.rank_arr).visibility = View.VISIBLE
            val stringBuffer = StringBuffer()
            when (rankInfo.optString("actionTag")) {
                "boy" -> stringBuffer.append("男生")
                "girl" -> stringBuffer.append("女生")
                else -> { }
            }
            stringBuffer
                    .append(rankInfo.optString("actionName"))
                    .append("第")
                    .append(rankInfo.optInt("rank"))
                    .append("名")

            requireView().findViewById<TextView>(ResIds.rank).text = stringBuffer.toString()

            Utility.BookRankTagUtils.setRankTag(requireView().findViewById<TextView>(ResIds.rank_icon), rankInfo)

            // Maps boy to 1, girl to 2 and pub to 3, and any other tag to "". Only pub gets a ref
            // without a text prefix.
            var ref = ""
            val actionTag = rankInfo.optString("actionTag")
            if (actionTag == "boy") {
                ref = "1"
            } else if (actionTag == "girl") {
                ref = "2"
            } else if (actionTag == "pub") {
                ref = "3"
            }
            val actionId = rankInfo.optString("actionId")
            requireView().findViewById<TextView>(ResIds.rank)
                .setOnClickListener(RankClickListener(ref, actionId, this))
        }
        //通过判断缓存数据，处理事件
        if (!TextUtils.isEmpty(fistChapterContent) && !TextUtils.isEmpty(fistChapterContent)) {
            mHandler.sendEmptyMessage(80000004)
        }

        //绑定统计
        StatisticsBinder.bindStatistical(requireView().findViewById(ResIds.rank), IStatistical { })
    }


    /**
     * The page id is the book id as text, or "null" when there is no book.
     */
    override fun getDynamicPageId(): String {
        return book?.getBookId().toString()
    }


    /**
     * Click listener for the rank badge. It opens the rank list for the stored ref and actionId
     * with the fragment's book id, passes 100 and CLEAR_TOP, and reports event_P102.
     */
    private class RankClickListener(private val ref: String,
                                    private val actionId: String,
                                    private val fragment: ReaderEndPageChildFragment) : View.OnClickListener {

        override fun onClick(v: View?) {
            JumpActivityUtil.jumpToRankList(
                fragment.context as Activity,
                ref,
                actionId,
                fragment.book?.getBookId()!!,
                100,
                JumpActivityParameter().setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            RDM.stat("event_P102", null, ReaderApplication.getApplicationImp())
            EventTrackAgent.onClick(v)
        }

    }

    /**
     * Returns at once when both title and content are cached, only posting the refresh message. It
     * also returns with no request when there is no book id. On a successful response the cached
     * fields are updated and the refresh is posted again. Errors are only logged, so the fields
     * keep their earlier values.
     */
    fun loadDateFromServer() {

        //如果已经有相关缓存，不需要重新掉用
        if (!TextUtils.isEmpty(fistChapterTitle) && !TextUtils.isEmpty(fistChapterContent)) {
            mHandler.sendEmptyMessage(80000004)
            return
        }
        val bookID = book?.getBookId() ?: return
        val task = EndPageRecommendPresenter.EndPageRecommendNetTask(
            bookID,
            1,
            object : NetTaskListener {
                override fun onConnectionRecieveData(task: ReaderProtocolTask?, json: String?, statusCode: Long) {
                    val jSONObject = JSONObject(json)
                    // A missing "data" object sets both cached fields to null, and a present
                    // object lacking a key gives "" through optString. Either way the next setText
                    // clears those views.
                    var data:JSONObject?  =  jSONObject.optJSONObject("data")
                    fistChapterTitle = data?.optString("title")
                    fistChapterContent = data?.optString("content")
                    mHandler.sendEmptyMessage(80000004)
                }

                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    Log.error("error", e.toString())
                }

            })
       ReaderTaskHandler.getInstance().addTask(task)

    }


    //首章内容就绪后刷新文本
    override fun handleMessageImp(message: Message?): Boolean {
        // Message 80000004 is the only code handled here, and every message is still passed to the
        // superclass.
        when (message?.what) {
            80000004 -> {
                setText()
            }
        }

        return super.handleMessageImp(message)
    }

    /**
     * Uses the nullable view, so it does nothing once the fragment's view is gone.
     */
    private fun setText() {
        view?.findViewById<TextView>(ResIds.chapter_title)?.text = fistChapterTitle
        view?.findViewById<TextView>(ResIds.chapter_content)?.text = fistChapterContent
    }

    private fun getLayoutResourceId(): Int {
        return R.layout.layout_read_end_page_child_fragment
    }

}
