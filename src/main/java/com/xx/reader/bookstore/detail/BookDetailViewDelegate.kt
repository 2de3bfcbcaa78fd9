/*
 * Holds the views of the book detail screen and tells the page frame which layout parts to use.
 * initRootView looks up each view in the content root, then sets the header gradient for the
 * current theme. createViewParams names the fragment layout, the list, the empty, swipe-refresh
 * and error views, and a load-more footer. Callers reach the views through the public fields or
 * the matching getters. Every field stays null until initRootView has run.
 */
package com.xx.reader.bookstore.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.xx.reader.bookstore.detail.view.LoginForFreeBubble

class BookDetailViewDelegate(private val context: Context?) : BasePageFrameViewDelegate(context) {
    @JvmField var bottomLayout: ViewGroup? = null
    @JvmField var titleBarLayout: ViewGroup? = null

    @JvmField var titleBack: View? = null
    @JvmField var titleMore: View? = null
    @JvmField var titleText: TextView? = null
    @JvmField var addBookshelf: TextView? = null
    @JvmField var readNowText : TextView? = null
    @JvmField var readNowView : View? =null
    @JvmField var startTtsMultiVoice :TextView? = null
    @JvmField var startTts: TextView? =null
    @JvmField var readLimitHint : TextView? =null
    @JvmField var headBackground : View? = null
    @JvmField var loginForFreeBubble: LoginForFreeBubble? =null

    /**
     * findViewById gives null for an id missing from the layout, and that field then stays null;
     * callers must handle null views.
     */
    override fun initRootView(contentRootView: View) {
        bottomLayout = contentRootView.findViewById(R.id.book_detail_bottom_layout)
        titleBarLayout = contentRootView.findViewById(R.id.book_detail_titler_bar_layout)
        titleBack = contentRootView.findViewById(R.id.book_detail_title_back)
        titleMore = contentRootView.findViewById(R.id.book_detail_title_more)
        titleText = contentRootView.findViewById(R.id.book_detail_title_text)
        startTts= contentRootView.findViewById(R.id.book_detail_start_tts)
        readNowView = contentRootView.findViewById(R.id.book_detail_read_now_view)
        addBookshelf = contentRootView.findViewById(R.id.book_detail_add_bookshelf)
        startTtsMultiVoice = contentRootView.findViewById(R.id.book_detail_start_tts_multi_voice)
        readNowText = contentRootView.findViewById(R.id.book_detail_read_now_text)
        readLimitHint = contentRootView.findViewById(R.id.book_detail_read_limit_hint)
        headBackground = contentRootView.findViewById(R.id.book_detail_head_background)
        loginForFreeBubble = contentRootView.findViewById(R.id.book_detail_login_for_free)
        // Must come after headBackground is assigned; before that the safe call does nothing and
        // the header keeps its layout background.
        refreshHeadBackground()
    }

    /**
     * Each getter returns the field as it stands, null before initRootView.
     */
    fun getBottomLayout(): ViewGroup? {
        return bottomLayout
    }

    fun getLoginForFreeBubble(): LoginForFreeBubble?{
        return loginForFreeBubble
    }

    fun getTitleBack(): View? {
        return titleBack
    }

    fun getTitleBarLayout(): ViewGroup? {
        return titleBarLayout
    }

    fun getTitleMore(): View? {
        return titleMore
    }

    fun getTitleText(): TextView? {
        return titleText
    }

    fun getAddBookshelf(): TextView? {
        return addBookshelf
    }

    fun getStartTtsMultiVoice(): TextView? {
        return startTtsMultiVoice
    }

    fun getReadLimitHint(): TextView? {
        return readLimitHint
    }

    fun getReadNowText(): TextView? {
        return readNowText
    }

    fun getStartTts(): TextView?{
        return startTts
    }

    fun getHeadBackground(): View? {
        return headBackground
    }

    fun getReadNowView(): View? {
        return readNowView
    }

    override fun createViewParams(): PageFrameViewParams {
        // The first id is the fragment layout inflated by the frame, the second the list inside
        // it.
        return PageFrameViewParams.Builder(
            R.layout.xx_book_detail_fragment,
            R.id.book_detail_list_layout
        )
            .setEmptyViewId(R.id.book_detail_loading_failed_layout)
            .setSwipeRefreshId(R.id.book_detail_content_layout)
            .setErrorViewId(R.id.book_detail_loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }


    /**
     * Reads dark mode at call time, so calling it again after a theme switch swaps the gradient;
     * it does nothing while headBackground is null.
     */
    fun refreshHeadBackground() {
        if(NightModeUtil.isDarkMode()) {
            headBackground?.setBackgroundResource(R.drawable.bg_gradient_book_detail_head_dark)
        }else {
            headBackground?.setBackgroundResource(R.drawable.bg_gradient_book_detail_head_light)
        }
    }

}
