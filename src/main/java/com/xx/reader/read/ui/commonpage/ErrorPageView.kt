/*
 * Shows a reader page for load failures, with a title, a tip, a back control and an action button
 * whose labels and analytics depend on the error code. createContentView inflates the views, and
 * setPageInfo then reads an ErrorPageInfoEx to fill the texts, bind analytics and toast any auth
 * message. The button either finishes the activity or clears the page cache and posts the stored
 * value to the view model's lastCcid. Theme changes and content refreshes reapply the button's
 * background and highlight tint.
 */
package com.xx.reader.read.ui.commonpage

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.model.DefaultItemStat
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.Utils
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.entity.reader.PageInfoEx
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.specialpage.ErrorPageInfoEx
import com.ixlefen.reader.framework.theme.YWReaderTheme
import com.ixlefen.reader.framework.view.pager.BasePageView

class ErrorPageView : BasePageView, View.OnClickListener {
    companion object

    private var contentView: View? = null
    private var titleView: TextView? = null
    private var tipsView: TextView? = null
    private var retryButton: TextView? = null
    /**
     * Receives the error info's timestamp in setPageInfo; onClick posts it to lastCcid when the
     * button is not the back button.
     */
    private var bookId2: Long? = 0L
    private var backView: View? = null
    private var activity: ComponentActivity? = null
    private var viewModel: ReaderViewModel? = null

    /**
     * Binding happens in the constructor, so the activity and view model are ready before any
     * click or page info arrives.
     */
    constructor(context: Context?, type: Int, setting: ReaderSetting) : super(
        context,
        type,
        setting
    ) {
        bindActivity(context)
    }

    /**
     * Binds page and button analytics only for BOOK_OFF and 10003; any other code binds nothing.
     * It relies on initViews having already set contentView and retryButton.
     */
    private fun initStaticsBinder(errorCode : Int) {
        // Without a view model, an empty bid is used.
        val bookId = viewModel?.startParams?.bookId ?: ""
        val bids = StatisticsUtils.buildBidJson(bookId.toString())

        when (errorCode) {
            BookAuthResult.BookAuthCode.BOOK_OFF.value -> {
                StatisticsBinder.bindStatistical(contentView, object : DefaultItemStat() {
                    override fun collect(dataSet: DataSet) {
                        super.collect(dataSet)
                        dataSet.put("pdid", "book_removed_page")
                        dataSet.put("x2", "0")
                        dataSet.put("x5", bids)
                    }
                })

                StatisticsBinder.bindStatistical(
                    retryButton,
                    AppStaticButtonStat(
                        "return", bids
                    )
                )
            }
            // 10003 is the code that setPageInfo shows as a network error, so the button is
            // tracked as retry.
            10003 -> {
                StatisticsBinder.bindStatistical(contentView, object : DefaultItemStat() {
                    override fun collect(dataSet: DataSet) {
                        super.collect(dataSet)
                        dataSet.put("pdid", "network_exception")
                        dataSet.put("x2", "0")
                        dataSet.put("x5", bids)
                    }
                })

                StatisticsBinder.bindStatistical(
                    retryButton,
                    AppStaticButtonStat(
                        "retry", bids
                    )
                )
            }
        }

    }


    private fun initViews() {
        // Inflated with no parent, then added below with -1 by -1, which is MATCH_PARENT for both
        // width and height.
        val view = LayoutInflater.from(context).inflate(R.layout.xx_reader_page_error, null)
        contentView = view
        titleView = view.findViewById<View>(R.id.reader_page_error_msg) as TextView
        titleView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tipsView = view.findViewById(R.id.reader_page_error_tips)
        backView = view.findViewById(R.id.reader_page_back)
        // Back leaves the reader by finishing the bound activity; with no activity it only reports
        // the click.
        backView?.setOnClickListener { v ->
            activity?.finish()
            EventTrackAgent.onClick(v)
        }
        retryButton = view.findViewById(R.id.reader_page_error_btn)
        retryButton?.setOnClickListener(this)

        // 设置提示文字颜色
        val textColor = context.resources.getColor(R.color.neutral_content_medium)
        // Tip text uses the medium neutral color with alpha 122.
        tipsView?.setTextColor(Utils.withAlpha(textColor, 122))

        addView(view, -1, -1)
    }

    /**
     * Only a ComponentActivity context is kept. With any other context, activity and viewModel
     * stay null, and every use of them below becomes a safe-call no-op.
     */
    private fun bindActivity(context: Context?) {
        if (context is ComponentActivity) {
            this.activity = context
            this.viewModel =
                ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }

    /**
     * With no activity the background becomes null. The tint is then always resolved from the
     * current reader theme's styleRes and id through the colorHighlight attribute.
     */
    private fun refreshButtonStyle() {
        retryButton?.background = activity?.let {
            ContextCompat.getDrawable(
                it, R.drawable.selector_round_solid_r10_primary_content
            )
        }

        val resUtils = ReadResUtils
        val ctx = context
        val config = ReaderConfig
        val dayId = config.readerTheme.styleRes
        val nightId = config.readerTheme.id

        val tintColor = resUtils.resolveColor(ctx, dayId, nightId, R.attr.colorHighlight)
        retryButton?.backgroundTintList = ColorStateList.valueOf(tintColor)
    }

    /**
     * All view fields stay null until this builds the layout.
     */
    override fun createContentView() {
        initViews()
    }

    /**
     * Theme changes reapply the button style, because the tint depends on the current reader
     * theme.
     */
    override fun applyTheme(theme: YWReaderTheme?) {
        super.applyTheme(theme)
        refreshButtonStyle()
    }

    override fun refreshContent(dirtyArea: Rect?) {
        super.refreshContent(dirtyArea)
        // 刷新按钮样式
        refreshButtonStyle()
    }


    /**
     * The retry button's label decides the action. "返回" is set only in the BOOK_OFF branch of
     * setPageInfo, so changing either string breaks this match.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.reader_page_error_btn -> {
                // 书籍下架时按钮为“返回”，直接退出阅读页；否则清缓存后重新加载
                if (retryButton?.text == "返回") {
                    activity?.finish()
                } else {
                    // Clearing the page cache before posting the value means the reload cannot be
                    // served from stale pages.
                    bookId2?.let {
                        viewModel?.bookReader?.readController?.removeAllPageCache()
                        viewModel?.lastCcid?.postValue(it)
                    }
                }

            }
        }
        // Every click is reported, including ids other than the retry button.
        EventTrackAgent.onClick(v)
    }


    override fun setPageInfo(pageInfo: ReadPageInfo<*>?) {
        super.setPageInfo(pageInfo)
        super.setPageInfo(pageInfo)
        Logger.d("ReaderPageView", "updatePageInfo")
        try {
            val errorPageInfoEx: PageInfoEx? = pageInfo?.pageInfoEx
            // Page info of any other type leaves the texts and analytics from the previous call
            // unchanged.
            if (errorPageInfoEx is ErrorPageInfoEx) {

                bookId2 = errorPageInfoEx.timestamp

                initStaticsBinder(errorPageInfoEx.errorCode)

                // extra becomes null if it is not a BookAuthResult, so both the log and the toast
                // handle a missing auth result.
                val authResult = errorPageInfoEx.extra as? BookAuthResult
                Logger.e(
                    "ReaderPageView",
                    "ErrorPageView updatePageInfo auth code = " + (authResult?.code)
                        .toString() + ", message = " + authResult?.message,
                    true
                )
                if (authResult != null && !TextUtils.isEmpty(authResult.message)) {
                    ReaderToast.makeTextWithMessage(context, authResult.message, 0)
                        .show()
                }
                // Three cases: BOOK_OFF shows removed-book texts and a back label, 10003 shows
                // network texts, and every other code shows a generic failure with retry.
                val errorCode = errorPageInfoEx.errorCode
                if (errorCode == BookAuthResult.BookAuthCode.BOOK_OFF.value) {
                    titleView?.text = "书籍已下架"
                    tipsView?.text = "相关内容暂时无法观看"
                    retryButton?.text = "返回"
                } else if (errorCode == 10003) {
                    titleView?.text = "网络加载异常"
                    tipsView?.text = "请稍后再试"
                    retryButton?.text = "点击重试"
                } else {
                    titleView?.text = "内容加载失败"
                    tipsView?.text = "请稍后重试"
                    retryButton?.text = "点击重试"
                }
            }
        } catch (e: Exception) {
            // Any exception while filling the page is printed and the page keeps whatever texts it
            // already had.
            e.printStackTrace()
        }
    }

}
